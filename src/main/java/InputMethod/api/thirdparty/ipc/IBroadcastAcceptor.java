/*
 * Handler for one broadcast action, named by a role string.
 */
package InputMethod.api.thirdparty.ipc;

import android.content.Intent;

public interface IBroadcastAcceptor {

	public abstract String getAcceptedAction();

	void accept(Intent it);

	public abstract String role();

}
