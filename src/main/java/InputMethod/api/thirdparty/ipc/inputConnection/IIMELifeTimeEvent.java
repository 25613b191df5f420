/*
 * Session lifecycle callbacks; Ready supplies the connection that drives the input method.
 */
package InputMethod.api.thirdparty.ipc.inputConnection;

public interface IIMELifeTimeEvent {
	void Ready(ISkIMEConnection connection);
	void away();
	void Hiden();
}
