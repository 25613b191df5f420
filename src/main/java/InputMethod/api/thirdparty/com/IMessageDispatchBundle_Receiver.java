/*
 * Receives pairings of a dispatch slot listener with its dispatcher.
 */
package InputMethod.api.thirdparty.com;

public interface IMessageDispatchBundle_Receiver {

	public void RegisterMessageDispatchSlot(IMessageDispatchSlot_Listener msgDispathSlot,IMessageDispatcher dispatcher);
}
