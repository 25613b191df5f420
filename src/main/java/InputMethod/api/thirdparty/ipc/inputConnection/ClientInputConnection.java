/*
 * Serves as the input connection the input method talks to for the hidden view. Committed text,
 * composing text, finish-composing and key events go to the ITextTransmission given to
 * setTextEvents. A local buffer collects text between commits, and the editable reported to the
 * framework is always null.
 */
package InputMethod.api.thirdparty.ipc.inputConnection;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.si.sk.ime.server.CLog;

public class ClientInputConnection extends BaseInputConnection {
	
	/**
	 * Gathers composing and committed text; commitText swaps in a fresh empty buffer after each
	 * commit, so text appended by setComposingText piles up only until the next commit.
	 */
	SpannableStringBuilder m_Editor = (SpannableStringBuilder)
			Editable.Factory.getInstance().newEditable("");
	ITextTransmission m_ILink;
	
	
	/**
	 * Must be called before the first event, since every forwarding method calls m_ILink directly.
	 */
	public void setTextEvents(ITextTransmission input) {
		m_ILink = input;
	}
	
	public static ClientInputConnection getIC(View target) {
		return  new ClientInputConnection(target, true);
	}
	
	public ClientInputConnection(View targetView, boolean fullEditor) {
		super(targetView, true);
	}
	
	@Override
	public Editable getEditable() {
		return null;
	}
	
	public boolean sendKeyEvent(KeyEvent event) {
		m_ILink.sendKey(event);
		return true;
	}
	public boolean commitText (CharSequence text, int newCursorPosition) {
		m_Editor.append(text);
		try {
		m_ILink.commit(text.toString());
		} catch(Exception ex) {
			CLog.d("debug.exception", "551 Message = "+ex.getMessage());
		}
		m_Editor = (SpannableStringBuilder)Editable.Factory.getInstance().newEditable("");
			return true;
	}
	public boolean setComposingText (CharSequence text, int newCursorPosition) {
		m_Editor.append(text);
		try {
			// The text runs through commit first, and whatever commit returns goes on as composing
			// text; with the SkIMEClient dispatcher that is null for an end-session or motion
			// message, otherwise the same text.
			m_ILink.onCompoisingtext(m_ILink.commit(text.toString()));
		} catch(Exception ex) {
			CLog.d("debug.exception", "552 Message = "+ex.getMessage());
		}

		boolean b = true;
		return b;
	}

	@Override
	public boolean finishComposingText() {
		try {
			m_ILink.finishComposingText();
		} catch(Exception ex) {
			CLog.d("debug.exception", "553 Message = "+ex.getMessage());
		}

		return true;
	}
	
	void SetText(String sText) {
		m_Editor.clear();
		m_Editor.append(sText);
	}
}
