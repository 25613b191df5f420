/*
 * Saves connection state as an opaque Object and restores it from one.
 */
package com.si.sk.ime.server;

public interface IRemoteTextConnectionState {
Object save();
void restore(Object saved);
}
