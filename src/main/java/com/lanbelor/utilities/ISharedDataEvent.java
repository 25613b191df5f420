/*
 * Callback that receives an object; property listeners are registered through listenSet.
 */
package com.lanbelor.utilities;

public interface ISharedDataEvent {
	public void onChange(Object inst);
}
