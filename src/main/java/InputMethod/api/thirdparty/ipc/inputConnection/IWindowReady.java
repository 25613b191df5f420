/*
 * Told when the hidden input view attaches to or detaches from its window.
 */
package InputMethod.api.thirdparty.ipc.inputConnection;

interface IWindowReady {
	void ready();
	void onDetached();
}
