/*
 * Registers an IGPNotification receiver for trigger notifications.
 */
package com.si.sk.ime.server;

public interface ITriggsNotification {
void Subscribe(IGPNotification receiver);
}
