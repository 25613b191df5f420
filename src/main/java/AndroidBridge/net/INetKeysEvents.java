/*
 * Listener for external key input: integer codes, a named input source connecting, and
 * disconnection; BlueToothGate looks it up under "EVENT_NET_KEY".
 */
package AndroidBridge.net;

import utils.reflected.IUnknown;

public interface INetKeysEvents extends IUnknown{

	static final String NET_KEY_EVENT = "EVENT_NET_KEY";
	
	public void onNetInputCode(int code);
	public void externalInputConnected(String dev);
	abstract public void disconnected();
	
}
