/*
 * Copies an object's fields into Intent extras and back.
 */
package InputMethod.api.thirdparty.ipc;

import android.content.Intent;

public interface IntentMap {
	void UpdateFrom(Intent it) throws Exception;
	void WriteTo(Intent i);
}
