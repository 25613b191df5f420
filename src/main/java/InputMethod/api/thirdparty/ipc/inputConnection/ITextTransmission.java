/*
 * Receives committed and composing text and key events from the input connection; commit returns
 * text for further use.
 */
package InputMethod.api.thirdparty.ipc.inputConnection;

import android.view.KeyEvent;

public interface ITextTransmission {
	CharSequence commit(CharSequence text);
	void onCompoisingtext (CharSequence text);
	void finishComposingText();	
	void sendKey(KeyEvent down);
}
