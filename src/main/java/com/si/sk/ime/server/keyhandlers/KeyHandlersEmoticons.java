package com.si.sk.ime.server.keyhandlers;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import RalveNex.com.CoreAdapter;

import CyleVel.com.CoreFacade;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.IInputFieldCallback;
import com.si.sk.ime.server.LongPressView;
import com.si.sk.ime.server.RemoteTextConnector;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.states.UIState;
import com.sk.ime.wearable.R;

/**
 * Handler of the keys of the emoticons layout (handler alias "emoticons"); the emoticon grids
 * themselves are GridViews of Emoticons. The function keys work as on the other layouts: 5 moves
 * the keyboard, 6 is the space bar, 8 comma, 10 dot, 11 enter, whose long press leaves the
 * emoticons, 13 back to letters, 16 shift, 17 keyboard size. A key showing symbols sends the
 * touched one on release and ends the current word. Taps and slides also run the key gestures.
 */
public class KeyHandlersEmoticons extends GenericKeyHandler
{
	public static final String KEY_EMOTICONS_5 = "emoticons.5";
	public static final String KEY_EMOTICONS_6 = "emoticons.6";
	public static final String KEY_EMOTICONS_8 = "emoticons.8";
	public static final String KEY_EMOTICONS_10 = "emoticons.10";
	public static final String KEY_EMOTICONS_11 = "emoticons.11";
	public static final String KEY_EMOTICONS_13 = "emoticons.13";
	public static final String KEY_EMOTICONS_16 = "emoticons.16";
	public static final String KEY_EMOTICONS_17 = "emoticons.17";
	public static final String KEY_EMOTICONS_50 = "emoticons.50";
	public static final String KEY_EMOTICONS_60 = "emoticons.60";
	public static final String KEY_EMOTICONS_100 = "emoticons.100";

	public static IInputFieldCallback sm_InputFieldCallback;

	String m_strName = "";
	Rect destRect = null;
	Rect m_rectKB;

	float m_MoveDistance = 0;
	float m_MoveDx = 0;
	float m_MoveDy = 0;
	/**
	 * Millimeters until the constructor turns it into pixels; a move past it cancels the bar
	 * action.
	 */
	double m_CancelAfterMoveDistance = 3;
	private double movementFilter = 0;

	Paint p_DrawBitMap_BG = new Paint();
	Paint p_DrawBitMap_Bitmap = new Paint();
	Paint p_Letters_text1 = new Paint();

	public KeyHandlersEmoticons(String strName)
	{
		m_strName = strName;
		float xScreenDensity = SKApplication.getInstance().getResources().getDisplayMetrics().xdpi;
		m_CancelAfterMoveDistance = (m_CancelAfterMoveDistance / 25.4f) * xScreenDensity + 0.5;
		movementFilter = SKApplication.getInstance().getResources().getDimension(R.dimen.minimum_gesture_movement_radius);
	}

	boolean distanceMoved()
	{
		return m_MoveDistance > movementFilter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (tryDelegate(v, event))
			return true;
		if (event == null)
			return true;

		byte keyNumber = (byte) Integer.parseInt((String) v.getTag());
		m_currKey = keyNumber;
		trySwipe(v, event, keyNumber);

		CoreAdapter adapt = CoreAdapter.getInstance(null);
		if (!adapt.IsInitialized())
			return true;

		int iAction = event.getAction();
		char touchedSymbol = 0;
		if (iAction == MotionEvent.ACTION_DOWN) {
			sm_MainCallback.stopContinousAction();
			isKeyPressed = true;
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
			m_MoveDistance = 0;
			m_MoveDx = 0;
			m_MoveDy = 0;
			UrgentSharedData.EFFECTS.PlayClick();
			// A locked long-press popup stays; the partial-press popup always goes.
			LongPressView vLongPress = (LongPressView) m_screenManager.getPopupView("longpress.symbols");
			if (vLongPress != null && !vLongPress.getLocked()) {
				try {
					m_screenManager.hideView("longpress.symbols");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				m_screenManager.hideView("partialpress.symbols");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (iAction == MotionEvent.ACTION_MOVE) {
			m_MoveDx = event.getRawX() - startX;
			m_MoveDy = event.getRawY() - startY;
			m_MoveDistance = (float) Math.sqrt(m_MoveDx * m_MoveDx + m_MoveDy * m_MoveDy);
		}
		if (iAction == MotionEvent.ACTION_UP) {
			isKeyPressed = false;
			touchedSymbol = getTouchSymbol(v, currentView.getSymbolString(), event);
			m_symb = touchedSymbol;
		}
		if (iAction == MotionEvent.ACTION_CANCEL)
			isKeyPressed = false;

		if (m_strName.equals(KEY_EMOTICONS_5)) {
			// The keyboard follows the finger from where it was at touch down.
			if (iAction == MotionEvent.ACTION_DOWN)
				m_rectKB = m_screenManager.getKeyboardRectangle();
			if (iAction == MotionEvent.ACTION_MOVE) {
				try {
					if (distanceMoved() && m_rectKB != null) {
						sm_MainCallback.stopContinousAction();
						m_screenManager.RelocateKeyboard(m_rectKB.left + m_MoveDx, m_rectKB.top + m_MoveDy);
					}
				} catch (Exception e) {
				}
				requestInvalidatate();
				return true;
			}
		} else if (m_strName.equals(KEY_EMOTICONS_6)) {
			if (iAction == MotionEvent.ACTION_MOVE && !cancelOnMove())
				return true;
		} else if (m_strName.equals(KEY_EMOTICONS_8)) {
			if (iAction == MotionEvent.ACTION_DOWN)
				sm_MainCallback.CommaBarDown();
			if (iAction == MotionEvent.ACTION_UP)
				sm_MainCallback.CommaBarUp();
			if (iAction == MotionEvent.ACTION_MOVE && !cancelOnMove())
				return true;
		} else if (m_strName.equals(KEY_EMOTICONS_10)) {
			if (iAction == MotionEvent.ACTION_DOWN)
				sm_MainCallback.DotBarDown();
			if (iAction == MotionEvent.ACTION_UP)
				sm_MainCallback.DotBarUp();
			if (iAction == MotionEvent.ACTION_MOVE && !cancelOnMove())
				return true;
		} else if (m_strName.equals(KEY_EMOTICONS_11)) {
			if (iAction == MotionEvent.ACTION_DOWN)
				sm_MainCallback.EnterBarDown();
			if (iAction == MotionEvent.ACTION_UP)
				sm_MainCallback.EnterBarUp();
			if (iAction == MotionEvent.ACTION_MOVE && !cancelOnMove())
				return true;
		} else if (m_strName.equals(KEY_EMOTICONS_13)) {
			if (iAction == MotionEvent.ACTION_DOWN)
				sm_MainCallback.SymbolsBarDown();
			if (iAction == MotionEvent.ACTION_UP)
				sm_MainCallback.SymbolsBarUp();
			if (iAction == MotionEvent.ACTION_MOVE && !cancelOnMove())
				return true;
		} else if (m_strName.equals(KEY_EMOTICONS_16)) {
			if (iAction == MotionEvent.ACTION_DOWN)
				sm_MainCallback.ShiftBarDown();
			if (iAction == MotionEvent.ACTION_UP)
				sm_MainCallback.ShiftBarUp();
			if (iAction == MotionEvent.ACTION_MOVE && !cancelOnMove())
				return true;
		} else if (m_strName.equals(KEY_EMOTICONS_17)) {
			if (iAction == MotionEvent.ACTION_DOWN)
				sm_MainCallback.BigSmallBarDown();
			if (iAction == MotionEvent.ACTION_UP)
				sm_MainCallback.BigSmallBarUp();
			if (iAction == MotionEvent.ACTION_MOVE && !cancelOnMove())
				return true;
		} else if (iAction == MotionEvent.ACTION_UP && touchedSymbol != 0 && !distanceMoved()) {
			// A symbol key: the symbol is committed and the current word ended.
			try {
				RemoteTextConnector.getInstance().finishComposeAndCommit(String.valueOf(touchedSymbol), "emoticons");
				if (sm_InputFieldCallback != null)
					sm_InputFieldCallback.terminate();
				adapt.m_ICoreGate.FinalizeWP("Emoticon symbol touched in KeyHandlersEmoticons");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		requestInvalidatate();
		return true;
	}

	/**
	 * A move within movementFilter is still a tap and returns false; a move past the cancel
	 * distance cancels the bar action.
	 */
	private boolean cancelOnMove()
	{
		if (!distanceMoved()) {
			requestInvalidatate();
			return false;
		}
		if (m_MoveDistance > m_CancelAfterMoveDistance)
			sm_MainCallback.cancelAction();
		return true;
	}

	@Override
	public void onDraw(Canvas cvs)
	{
		destRect = new Rect(0, 0, currentView.getWidth(), currentView.getHeight());
		int keyId = Integer.parseInt((String) currentView.getTag());

		int alphaTransparency = (Integer) UrgentSharedData.sm_StateDescription.accessTransparency().get();
		if (alphaTransparency > 240)
			alphaTransparency = 255;
		alphaTransparency = 255 - alphaTransparency;
		int keyColor = UrgentSharedData.KeyColors.getKeyColor();

		UIState uiState = mCurrentState != null ? mCurrentState : SKApplication.getInstance().getUIStateBuilder().getUiState();
		Bitmap drawBitMap = null;
		String drawStr = null;
		switch (keyId) {
			case 6: {
				String label = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getDetails().m_Specs.get("specifics");
				Bitmap bmp = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_space3);
				drawSpaceBarKey(bmp, destRect, label, alphaTransparency, isKeyPressed, keyColor, cvs);
				return;
			}
			case 11: {
				// The action label of the field, else the enter icon.
				try {
					drawStr = RemoteTextConnector.getInstance().getActionLabel();
				} catch (Exception e) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("dkeys", "SelfDraw Exception=" + e.toString());
				}
				if (drawStr == null || "".equals(drawStr))
					drawBitMap = currentView.getBitmap();
			}
			break;
			case 13:
				// Leaves the emoticons for the letters.
				drawBitMap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_abc_color);
				break;
			case 17:
				if (uiState.getSize().equals(UIState.size.full))
					drawBitMap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_large);
				else
					drawBitMap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_small);
				break;
			default:
				drawStr = currentView.getSymbolString();
				drawBitMap = currentView.getBitmap();
				break;
		}

		// Function key colors: the key color at rest, the lighter one while pressed.
		p_DrawBitMap_BG.setColor(isKeyPressed ? adjustColor(keyColor, 0.14f) : keyColor);
		p_DrawBitMap_BG.setAlpha(alphaTransparency);
		p_DrawBitMap_BG.setAntiAlias(true);
		cvs.drawRect(new RectF(destRect), p_DrawBitMap_BG);

		if (drawBitMap != null) {
			drawBitmapKey(drawBitMap, destRect, cvs);
		} else if (drawStr != null && !"".equals(drawStr)) {
			drawSymbols(drawStr, destRect, alphaTransparency, cvs);
		}
		drawIcons(destRect, alphaTransparency, true, isKeyPressed, Color.GRAY, true, cvs, keyId);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
	}

	/**
	 * The bitmap as a mask in the key font color, in a 0.8 width to height box inside a sixth
	 * margin.
	 */
	private void drawBitmapKey(Bitmap bitmapToDraw, Rect dest, Canvas canvas)
	{
		float BW = dest.width();
		float BH = dest.height();
		float BMW = BW - BW / 3f;
		float BMH = BH - BH / 3f;
		float BMW1 = BMH * 0.8f;
		float BMH1 = BMH;
		if (BMW1 > BMW) {
			BMW1 = BMW;
			BMH1 = BMW1 / 0.8f;
		}
		float left = dest.left + (BW - BMW1) / 2f;
		float top = dest.top + (BH - BMH1) / 2f;

		p_DrawBitMap_Bitmap.setAntiAlias(true);
		p_DrawBitMap_Bitmap.setFilterBitmap(true);
		p_DrawBitMap_Bitmap.setDither(true);
		p_DrawBitMap_Bitmap.setColor(adjustColor(UrgentSharedData.KeyColors.getKeyFontColor(), 0.14f));
		canvas.drawBitmap(bitmapToDraw.extractAlpha(), null, new RectF(left, top, left + BMW1, top + BMH1), p_DrawBitMap_Bitmap);
	}

	/**
	 * One symbol per equal cell, centered in it; the text is squeezed when a cell is too narrow.
	 */
	private void drawSymbols(String symbols, Rect dest, int alphaTransparency, Canvas canvas)
	{
		int numChars = symbols.length();
		float CW = dest.width() / (float) numChars;
		float fontSize = dest.height() * 0.42f;
		p_Letters_text1.setTextSize(fontSize);
		p_Letters_text1.setTextScaleX(1f);
		p_Letters_text1.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
		p_Letters_text1.setAlpha(alphaTransparency);
		p_Letters_text1.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
		p_Letters_text1.setAntiAlias(true);
		float TmW = p_Letters_text1.measureText("w");
		if (TmW > 0.9f * CW)
			p_Letters_text1.setTextScaleX(CW / TmW);
		for (int i = 0; i < numChars; i++) {
			String s = symbols.substring(i, i + 1);
			float w = p_Letters_text1.measureText(s);
			canvas.drawText(s, dest.left + CW / 2f - w / 2f + i * CW, dest.top + dest.height() / 2f + fontSize / 3f, p_Letters_text1);
		}
	}

	/**
	 * Emoticon keys have no long press job.
	 */
	@Override
	boolean hasLongPressJob()
	{
		return false;
	}
}
