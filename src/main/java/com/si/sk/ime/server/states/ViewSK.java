/*
 * A View that hands drawing, size changes and touches to an ISkViewEventHandler, and also stores a
 * bitmap and a symbol string. setEventHandler must run first: until then the callbacks reach a
 * null handler, whose exception is swallowed, and isDepandantOnWP throws.
 */
package com.si.sk.ime.server.states;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.si.sk.ime.server.SKApplication;

public class ViewSK extends View {
	final static boolean DEBUG = false;

	Bitmap m_Bmp;
	String m_strSymbols = "";

	ISkViewEventHandler m_IProcessor;

	public ViewSK(Context context) {
		super(context);
	}

	public ViewSK(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bmp) {
		m_Bmp = bmp;
	}

	public boolean isDepandantOnWP() {
		return m_IProcessor.isInterestedInWpState();
	}

	public Bitmap getBitmap() {
		return m_Bmp;
	}

	public void setSymbolString(String strCharacterSet) {
		m_strSymbols = strCharacterSet;

	}

	public String getSymbolString() {
		boolean bUpper = false;
		UIState state = SKApplication.getInstance().getUIStateBuilder().getUiState();
		if (state != null) {
			// Symbols come out upper-case only when the application's current UI state has upper
			// case; lower, none or no state at all give lower case.
			bUpper = state.getCase().equals(UIState.l_case.upper);
		}
		String strRes = m_strSymbols;

		if (bUpper) {
			strRes = strRes.toUpperCase();
		} else {
			strRes = strRes.toLowerCase();
		}

		return strRes;

	}

	public void setEventHandler(ISkViewEventHandler handler) {
		getTag();

		m_IProcessor = handler;
		// The handler receives this view back, so each side holds the other.
		m_IProcessor.setView(this);
	}

	@Override
	protected void onDraw(Canvas cvs) {
		try {
			if (!isInEditMode()) {
				m_IProcessor.onDraw(cvs);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSizeChanged(int iW, int iH, int iOldW, int iOldH) {
		try {
			if (!isInEditMode()) {
				m_IProcessor.onSizeChanged(iW, iH, iOldW, iOldH);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches count as consumed in edit mode or when the handler throws.
		boolean res = true;
		try {

			if (!isInEditMode()) {
				res = m_IProcessor.onTouch(this, event);
			}
		} catch (Exception e) {
		}
		return res;
	}

}
