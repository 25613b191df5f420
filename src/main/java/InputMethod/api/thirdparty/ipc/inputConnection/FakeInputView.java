/*
 * Supplies an invisible edit field, added to the parent given to the constructor, that gives the
 * input method a target. It draws nothing and hands out the one ClientInputConnection created at
 * construction. Attach and detach are reported to the IWindowReady, which is how SkIMEClient
 * learns the field is usable.
 */
package InputMethod.api.thirdparty.ipc.inputConnection;

import InputMethod.api.thirdparty.ipc.inputConnection.stub.Utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

class FakeInputView extends EditText {
	ClientInputConnection m_IC;
	Context m_ctx;
	IWindowReady m_IReady;
	
	public FakeInputView(Context ctx, ViewGroup parent, IWindowReady ready) {
		super(ctx);
		m_ctx = ctx;
		// Stored before addView so it is already set whenever onAttachedToWindow runs.
		m_IReady = ready;
		m_IC = ClientInputConnection.getIC(this);
		int id = 0x0FF1;
		boolean bContinue = true;
		int count = parent.getChildCount();
		while(bContinue) {
			bContinue = false;
			for(int i = 0; i < count; i++) {
				if(id == parent.getChildAt(i).getId()) {
					bContinue = true;
					break;
				}
			}
			if(bContinue) {
				id++;
			}
		}
		parent.addView(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		return;
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo edit) {
		// Every connection request gets the same fixed labels, input type and options, then the
		// single shared connection.
		edit.actionLabel = Utilities.ACTION_LABEL_GRAPHICAL_ENTRY;
		edit.label = "sk.transact";
		edit.inputType = 0x00080000;
		edit.imeOptions = 6;
		
		return m_IC;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		m_IReady.ready();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		m_IReady.onDetached();
	}
	
	ClientInputConnection getIC() {
		return m_IC;
	}
}
