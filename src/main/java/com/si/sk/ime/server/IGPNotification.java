/*
 * Receiver for string-identified triggers, with an anchor View and an argument array.
 */
package com.si.sk.ime.server;

import android.view.View;

public interface IGPNotification {

	void Trig(String triggerID, View anchor, Object[] args);
}
