/*
 * Registers ILayoutChanged subscribers for layout change notifications.
 */
package com.si.sk.ime.server;

public interface IReplicatesLayout {
public void subscribe(ILayoutChanged subscriber);
}
