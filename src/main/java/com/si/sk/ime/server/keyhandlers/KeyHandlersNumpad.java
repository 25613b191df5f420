/*
 * Handles touches and drawing for one numpad key, chosen by the name passed to the constructor and
 * by the numeric tag on its view. onTouch records where a press starts, maps the finger's
 * horizontal position onto the key's symbol string, and on release commits that symbol through
 * RemoteTextConnector and finalizes the word in the core. The three keys named 605, 506 and 611
 * skip the commit: 605 drags the whole keyboard, 611 forwards press and release to the main
 * callback's enter bar, and 506 only cancels after movement. onDraw picks a bitmap or text
 * rendering and registers the view with the swipe calculator. The swipe helpers share the gesture
 * point list, path and overlay, and need swipeDown to run before swipeMove and swipeUp.
 */
package com.si.sk.ime.server.keyhandlers;

import RalveNex.com.CoreAdapter;

import CyleVel.com.CoreFacade;

import android.gesture.GesturePoint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.IInputFieldCallback;
import com.si.sk.ime.server.LongPressView;
import com.si.sk.ime.server.RemoteTextConnector;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.states.OverlayViewSK;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.si.sk.ime.server.swipe.SwipeCalc;
import com.sk.ime.wearable.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeyHandlersNumpad extends GenericKeyHandler {

	/**
	 * Delay in milliseconds before a posted long press operation runs, used by
	 * createLongPressOperation.
	 */
	private static   final long LONG_PRESS_TOUT = 600;
    private boolean DEBUG = false;
    Rect destRect = null;
    String m_strName = "";
	int m_counter = 0;
	/**
	 * Per-position table of extra symbols, 13 entries, where an empty string means the position
	 * has no extra symbol.
	 */
	public static String[] keysExtraSymbolMapDEQ = {"", "-", "5", "@", "~", "", "", "\u270f", "", "", "", "", ""};
	/**
	 * Shared by all instances; onTouch commits a released symbol only while this is non-null.
	 */
	public static IInputFieldCallback sm_InputFieldCallback;
	
	/**
	 * Names a handler instance can be bound to. Only 605, 611 and 506 get their own branches in
	 * onTouch; any other name takes the commit-on-release path.
	 */
	public static final String KEY_NUMPAD1_11 = "numpad1.11";
	public static final String KEY_NUMPAD1_12 = "numpad1.12";
	public static final String KEY_NUMPAD1_13 = "numpad1.13";
	public static final String KEY_NUMPAD1_14 = "numpad1.14";


	public static final String KEY_NUMPAD1_21 = "numpad1.21";
	public static final String KEY_NUMPAD1_22 = "numpad1.22";
	public static final String KEY_NUMPAD1_23 = "numpad1.23";
	public static final String KEY_NUMPAD1_24 = "numpad1.24";

	public static final String KEY_NUMPAD1_31 = "numpad1.31";
	public static final String KEY_NUMPAD1_32 = "numpad1.32";
	public static final String KEY_NUMPAD1_33 = "numpad1.33";
	public static final String KEY_NUMPAD1_34 = "numpad1.34";

	public static final String KEY_NUMPAD1_41 = "numpad1.41";
	public static final String KEY_NUMPAD1_42 = "numpad1.42";
	public static final String KEY_NUMPAD1_43 = "numpad1.43";
	public static final String KEY_NUMPAD1_44 = "numpad1.44";

	public static final String KEY_NUMPAD1_51 = "numpad1.51";
	public static final String KEY_NUMPAD1_52 = "numpad1.52";
	public static final String KEY_NUMPAD1_53 = "numpad1.53";
	public static final String KEY_NUMPAD1_605 = "numpad1.605"; // invisible key

	public static final String KEY_NUMPAD1_61 = "numpad1.61";
	public static final String KEY_NUMPAD1_62 = "numpad1.62";
	public static final String KEY_NUMPAD1_611 = "numpad1.611"; // invisible key
	public static final String KEY_NUMPAD1_506= "numpad1.506"; // invisible key

	
	/**
	 * Field initializers run before this body, so the conversion below always starts from the 3.0
	 * mm default, and each handler converts it only once.
	 */
	public KeyHandlersNumpad(String strName) {

		m_strName	= strName;
		
        m_LongPressOperationForKeys = new HashMap<Integer, PressOperation>();

        // Test Swipe
        currentGesturePoints = new ArrayList<GesturePoint>();
		swipeMovementValid = false;
        swipePaint = new Paint();
        swipePaint.setStyle(Paint.Style.STROKE);
        swipePaint.setStrokeWidth(8);
        swipePaint.setColor(0xff0000ff);
        swipePaint.setAntiAlias(true);

        // Translate the cancel distance from millimetres to pixels
        float xScreenDensity = SKApplication.getInstance().getResources().getDisplayMetrics().xdpi;
        // Example at an xdpi of 320: 3.0 / 25.4 * 320 + 0.5 gives about 38.3 pixels. The result
        // stays a double, so the 0.5 is added rather than used for rounding, and it is compared
        // against m_MoveDistance in pixels.
        m_CancelAfterMoveDistance = (m_CancelAfterMoveDistance / 25.4f) * xScreenDensity + .5;

	}

	/**
	 * Returns true only when the point lies strictly farther from the recorded start than the
	 * minimum gesture radius resource, which getDimension gives in pixels. For example, with a
	 * start of (100,100), a point at (103,104) and a radius of 8, the distance is 5 and the result
	 * is false.
	 */
	boolean filter(int X, int Y) {
		double dist =Math.sqrt((X - startX)*(X - startX) + (Y - startY)*(Y - startY));
        double filt = SKApplication.getInstance().getResources().getDimension(R.dimen.minimum_gesture_movement_radius);
        boolean res = (dist > filt);
		return res;	
	}
	
	/**
	 * Shared by onTouch, filter and getTouchSymbol. For ordinary keys these hold view-local
	 * coordinates from ACTION_DOWN; the 605 branch overwrites them with raw screen coordinates.
	 */
	private int startX, startY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The view tag must hold a decimal string. A null or non-numeric tag makes parseInt throw
		// before any other handling runs.
		byte tagId = (byte) Integer.parseInt((String)v.getTag());

		SKApplication.getInstance().getUIStateBuilder();
        CoreAdapter adapt = CoreAdapter.getInstance(null);
        // Nothing happens until the core is initialized, but the event is still consumed by the
        // final return.
        if (adapt.IsInitialized()) {
            if (event != null) {
                char touchedSymbol = 0;
                String drawStr = currentView.getSymbolString();
                try {
                    // This runs for every action. If the lookup fails, touchedSymbol stays 0, and
                    // that later blocks the commit on release.
                    touchedSymbol = getTouchSymbol(v, drawStr, event);
                } catch (Exception e) {
                }


                // Swipe tracking in the base handler sees every event before the key-specific
                // handling below.
                trySwipe(v, event, (byte) 2);

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isKeyPressed = false;
                    double dX = v.getX() - startX;
                    double dY = v.getY() - startY;
                    m_dMotionRange = Math.sqrt(dY * dY + dX * dX);
                }

                // A new press stops any continuous action, marks the key pressed for drawing,
                // resets both distance measures, and clears the popups left over from the previous
                // touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sm_MainCallback.stopContinousAction();
                    isKeyPressed = true;

                    //record beginning position
                    startX = (int) event.getX();
                    startY = (int) event.getY();
                    m_dMotionRange = 0;
                    m_MoveDistance = 0;
                    {
                        UrgentSharedData.EFFECTS.PlayClick();
                    }

                    LongPressView vLongPress = (LongPressView) m_screenManager.getPopupView("longpress.symbols");
                    if (vLongPress != null) {
                        // A locked long press popup stays on screen across new presses.
                        if (!vLongPress.getLocked()) {
                            try {
                                m_screenManager.hideView("longpress.symbols");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        m_screenManager.hideView("partialpress.symbols");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // This distance from the press point is what the special key branches compare
                // against m_CancelAfterMoveDistance.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    double dX = event.getX() - startX;
                    double dY = event.getY() - startY;
                    m_MoveDistance = Math.sqrt(dY * dY + dX * dX);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isKeyPressed = false;
                }

				// Ordinary keys commit on release only when a symbol was found and the input field
				// callback is set. The commit is followed by FinalizeWP so that no composition
				// stays open in the core.
				if (!m_strName.equals(KEY_NUMPAD1_605 )
						&& !m_strName.equals(KEY_NUMPAD1_611 )
						&& !m_strName.equals(KEY_NUMPAD1_506 )

						&& event.getAction() == MotionEvent.ACTION_UP) {


                    try {
                        if(touchedSymbol != 0 && sm_InputFieldCallback!=null) {
                            RemoteTextConnector.getInstance().finishComposeAndCommit(String.valueOf(touchedSymbol), "num1");
                            adapt.m_ICoreGate.FinalizeWP("Invalid symbol touched in KeyHandlers-numpad");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

				// Drags the keyboard. On DOWN the start is replaced with raw screen coordinates
				// and the keyboard rectangle is snapshotted. Each MOVE then places the keyboard at
				// that snapshot plus the total offset, so offsets never accumulate. Example:
				// snapshot left 50, top 200, press at (300,400), move to (340,390) gives a
				// relocation to (90,190), once the 41 px movement passes filter.
				if (m_strName.equals(KEY_NUMPAD1_605 )) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						startX = (int) event.getRawX();
						startY = (int) event.getRawY();
						if(!markedInitialPosition){
							markedInitialPosition = true;
						}
						m_rectKB = m_screenManager.getKeyboardRectangle();
					}

					try {

						// Clearing the start in a finally block ensures markedInitialPosition is
						// reset even if the assignments threw.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							try {
								startX = 0;
								startY = 0;
							} finally {
								markedInitialPosition =false;
							}
						}

						if (event.getAction() == MotionEvent.ACTION_MOVE) {


							int posX = (int) event.getRawX();
							int posY = (int) event.getRawY();

							// Movement inside the minimum gesture radius only redraws, so small
							// jitters never move the keyboard.
							if( !filter(posX,posY)) {
								currentView.invalidate();

								return true;

							}
							if (m_MoveDistance > m_CancelAfterMoveDistance) {
								sm_MainCallback.cancelAction();
							}
							sm_MainCallback.stopContinousAction();

							int dX = posX - startX;
							int dY = posY - startY;

							// If no DOWN has set m_rectKB, the exception is swallowed by the catch
							// below and the keyboard stays where it is.
							m_screenManager.RelocateKeyboard(m_rectKB.left + dX,
									m_rectKB.top + dY);
							currentView.invalidate();
							return true;
						}
					} catch (Exception e) {
					}
					currentView.invalidate();
				}
				else if (m_strName.equals(KEY_NUMPAD1_506 )) {

					try {

						if (event.getAction() == MotionEvent.ACTION_UP) {
							try {
								currentView.invalidate();
								startX = 0;
								startY = 0;
							} finally {
								markedInitialPosition =false;
							}
						}

						if (event.getAction() == MotionEvent.ACTION_MOVE) {


							int posX = (int) event.getRawX();
							int posY = (int) event.getRawY();

							if( !filter(posX,posY)) {
								currentView.invalidate();

								return true;

							}
							if (m_MoveDistance > m_CancelAfterMoveDistance) {
								sm_MainCallback.cancelAction();
							}


						}
					} catch (Exception e) {
					}
					currentView.invalidate();
				}

				else if (m_strName.equals(KEY_NUMPAD1_611 )) {

					// Key 611 reports DOWN to EnterBarDown and UP to EnterBarUp, and cancels the
					// action once the finger has moved past the threshold.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						sm_MainCallback.EnterBarDown();
					}

					try {

						if (event.getAction() == MotionEvent.ACTION_UP) {
							try {
								currentView.invalidate();
								sm_MainCallback.EnterBarUp();
								startX = 0;
								startY = 0;
							} finally {
								markedInitialPosition =false;
							}
						}

						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							if (m_MoveDistance > m_CancelAfterMoveDistance) {
								sm_MainCallback.cancelAction();
							}

						}
					} catch (Exception e) {
					}
					currentView.invalidate();
				}


				else {
                    currentView.invalidate();
                }
            }
        }
		// Returning true for every event, even before the core is initialized, keeps the rest of
		// the gesture coming to this view.
		return true; // Support Motion event in this button
    }
	
	void createLongPressOperation(Runnable r, int keyId) {

            // Only key ids 0, 1, 2, 3, 4 and 7 get a long press operation; other ids are ignored.
            // A new operation replaces any earlier map entry for that key before it is posted on
            // that key's executor.
            if(keyId == 1 ||
               keyId == 2 ||
               keyId == 3 ||
               keyId == 4 ||
               keyId == 0 ||
               keyId == 7) {
                LongPressOperation aLongPressOperation = new LongPressOperation(r);
                m_LongPressOperationForKeys.put(keyId, aLongPressOperation);
                m_longPressExecutor.get(keyId).postDelayed(m_LongPressOperationForKeys.get(keyId), LONG_PRESS_TOUT);
            }
    }

	/**
	 * Outputs the symbol only when a long press operation is registered for the key and has not
	 * already run. It marks the operation inactive, then either appends the key number and symbol
	 * to the core for word prediction, or commits the symbol directly and finalizes the word when
	 * the symbol is not legal for prediction or prediction is not needed.
	 */
	public void keyUp(int keyId, CoreAdapter adapt, byte  keyNumber, char touchedSymbol){
        if (m_LongPressOperationForKeys==null ) {
            if (DEBUG) CLog.d("screen_manager", "ToggleShowKeyboard: holder.m_contentView is NULL!!!!");
            return;
        }
        if (m_LongPressOperationForKeys.get(keyId)==null) {
            if (DEBUG) CLog.d("screen_manager","ToggleShowKeyboard: holder.m_contentView is NULL!!!!");
        } else if (!m_LongPressOperationForKeys.get(keyId).m_bDone) {
            m_LongPressOperationForKeys.get(keyId).m_bActive = false;
            if (DEBUG) CLog.d("debug.capture", "numpad: key up");

            try {
                if (adapt.m_IWPCB.isLegalChar(touchedSymbol) && sm_MainCallback.isWPNeeded()) {
                    adapt.ProcessResponse(adapt.m_IWPCB.Append(new byte[]{keyNumber}, new char[]{touchedSymbol}, false));
                }
                else {
                    try {
                        RemoteTextConnector.getInstance().finishComposeAndCommit(String.valueOf(touchedSymbol), "num2");
                        adapt.m_ICoreGate.FinalizeWP("Invalid symbol touched in KeyHandlers-letters");
                        sm_MainCallback.getCurrentInputConnection();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (CoreFacade.SizeException e) {
                e.printStackTrace();
            }
        }
    }

    private void keyDown(int keyId, char touchedSymbol){
    }

    /**
     * Marks a pending long press operation inactive. It does nothing when the map is null, when
     * there is no entry for the key, or when the operation has already run.
     */
    private void cancelLongPress(int keyId) {
        if (m_LongPressOperationForKeys==null ) {
        } else if (m_LongPressOperationForKeys.get(keyId)!=null) {
            if (!m_LongPressOperationForKeys.get(keyId).m_bDone) {
                m_LongPressOperationForKeys.get(keyId).m_bActive = false;
            }
        }
    }

    @Override
    boolean hasLongPressJob() {
        return false;
    }

	@Override
	void longPressOnChar() {

	}

	/**
	 * Redraws the key from the shared keyboard state: transparency, key colour, case and
	 * visibility.
	 */
	@Override
    public void onDraw(Canvas canvas) {

		Log.d("draw", getClass().toString());


		destRect = new Rect(0,0,currentView.getWidth(),currentView.getHeight());
		Integer position = Integer.parseInt((String)currentView.getTag());
		boolean isVisible = true;

		// Registers this view with the swipe zone list on every draw.
		swipeInit(position);

		// The stored value is a transparency, so it is inverted into an alpha. For example, 100
		// becomes alpha 155, while anything above 240 snaps to 255 and gives alpha 0.
		int alphaTransparency = (int)UrgentSharedData.sm_StateDescription.accessTransparency().get();
		if(alphaTransparency>240)
			alphaTransparency=255;
		alphaTransparency = 255 - alphaTransparency;
		int keyColor = UrgentSharedData.KeyColors.getKeyColor();
		UIState.l_case  isUpperCaseSet = mCurrentState.getCase();
		Boolean isUpperCase = isUpperCaseSet == UIState.l_case.upper;
		isVisible = true;
		if(mCurrentState.getVisibility().equals(UIState.visibility.invisible))
			isVisible=false;

		Bitmap drawBitMap = null;
		String drawStr = null;
		// Tag 611 shows the action label when there is one. Every other key uses its symbol
		// string, with an empty string replaced by a space so that the text path still draws the
		// background.
		switch(position) {
			case 611:
				drawBitMap = null;
				drawStr = null;
				String text = null;
				try {
					text = RemoteTextConnector.getInstance().getActionLabel();
				}catch (Exception e) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG) {
						CLog.d("dkeys", "SelfDraw Exception=" + e.toString());
					}
				}
				// Show the action label if there is one, otherwise the key icon
				if(text ==null||"".equals(text)) {
					drawBitMap = currentView.getBitmap();
				}
				else drawStr = text;
				break;
			default:
				drawStr = currentView.getSymbolString();
				if("".equals(drawStr))  drawStr=" ";
				drawBitMap = currentView.getBitmap();
				break;
		}


		// When a bitmap exists it always wins over the text, so keys other than 611 with a bitmap
		// never draw their symbols.
		if(drawBitMap!=null){
			drawDrawBitMapKey(drawBitMap, destRect, alphaTransparency, isVisible, isKeyPressed, keyColor,canvas, position);
		}
		else if(!"".equals(drawStr)&&drawStr!=null){
			// An empty extra symbol at position 0 means the extra-symbol branch in drawLettersKey
			// is never taken from here.
			String zoneExtraSymbol = "";
			int posExtraSymbol = 0;
			Bitmap image = null;
			drawLettersKey(drawStr, destRect, zoneExtraSymbol, posExtraSymbol, alphaTransparency,isVisible, isKeyPressed, keyColor,isUpperCase,image, canvas, position);
		}

	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		
	}
	
	@Override
	char getTouchSymbol(View v, String zoneSymbols, MotionEvent e) {

		char touchedSymbol = 0;

		if(zoneSymbols==null||zoneSymbols.length() == 0)
			return touchedSymbol;
		// Modify the handling of this button, so that the user may "slide" the touch over it
		// This id done by look at the current X position and map it into a relative symbol according to the width

		//
		// Calculate the relative touched position
		//
		int SymbIndex = 0;

		// Get the current position
		double iX = e.getX();

		if(iX < 0 || iX  >= v.getWidth())
			iX = startX;

		double vW = (v.getWidth());

		// Calculate Cell
		SymbIndex = (int)((iX /vW)* zoneSymbols.length());

		touchedSymbol = zoneSymbols.charAt(SymbIndex);

		return touchedSymbol;

	}
	

	private boolean markedInitialPosition = false;// is used to mark the initial position of the main keyboard when move the keyboard is performed for the first time

	int[] posExtraSymbolMap = {2,2,1,2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	Rect m_rectKB;

	double m_dMotionRange = 0;
	double m_MoveDistance = 0;
	double m_CancelAfterMoveDistance = 3.0; // This is the amount of distance moved from the initial location (when touch started) and after this distance, the symbol is not taken as touched symbol
	
    /**
     * The outer borders are all zero, so the background fills the whole destination rectangle. The
     * bitmap is then placed inside a middle rectangle inset by a sixth of the key on every side.
     */
    private void drawDrawBitMapKey(Bitmap bitmapToDraw, Rect dest, int alphaTransparency, boolean isVisible, boolean isKeyPress, int keyboardColor, Canvas canvas, Integer keypos){
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawDrawBitMapKey : BEGIN");
    	
		// Full Rectangle
		float Fx = dest.left;
		float Fy = dest.top;

		getAverageResolution();

		float borderFrameStrokeWidth = 2; // Border between keys

		float BGRadius = 0; // Corner radius
		float TRx = 0; // Right border
		float TTy = 0; // Top border
		float TLx = 0; // Left border
		float TBy = 0; // Bottom border

		float Bx = Fx + TLx;
		float By = Fy + TTy;
		float BW = dest.width() - (TRx+TLx);
		float BH = dest.height() - (TTy+TBy);
		float BBy = By + BH;
		float BRx = Bx + BW;
		
		
		// Middle Rectangle, inset by a sixth of the key on every side
		float TBorderFactor = 6f;
		float TMRx = BW / TBorderFactor;
		float TMTy = BH / TBorderFactor;
		float TMLx = BW / TBorderFactor;
		float TMBy = BH / TBorderFactor;

		float BMx = Bx + TMLx;
		float BMy = By + TMTy;
		float BMW = BW - (TMRx + TMLx);
		float BMH = BH - (TMTy + TMBy);

		int colorBG1 = keyboardColor;
		int colorBG2 = adjustColor(keyboardColor, 0.14f);

		RectF rectBackground = new RectF(Bx, By, BRx, BBy);
		int colorBockground = 0x00000000;
		// An ordinary key shows the base colour while pressed and the adjusted colour while
		// released.
		if (isKeyPress) {
			colorBockground=colorBG1;
			
		}
		else {
			colorBockground=colorBG2;

		}
		int keyId = keypos.intValue();
		// These keys use the inverted pressed / released colours
		if(keyId==506||keyId==605||keyId==611) {
			if(isKeyPress){
				colorBockground = colorBG2;
			}
			else {
				colorBockground = colorBG1;
			}
		}
		p_DrawBitMap_BG.setColor(colorBockground);

		p_DrawBitMap_BG.setAntiAlias(true);
		if (isVisible) {
			// Background
			canvas.drawRoundRect(rectBackground, BGRadius, BGRadius, p_DrawBitMap_BG);
		}
		// Icons are drawn after the background and before the bitmap, so the bitmap paints over
		// them.
		drawIcons( dest,  alphaTransparency,  isVisible,  isKeyPress,0xff888888,true,  canvas,  keypos);

		p_DrawBitMap_Bitmap.setAntiAlias(true);
		p_DrawBitMap_Bitmap.setFilterBitmap(true);
		p_DrawBitMap_Bitmap.setDither(true);

		// Zone Frame
		int BorderColor = 0xff000000;
		p_DrawBitMap_BorderLine.setColor(BorderColor);
		p_DrawBitMap_BorderLine.setStrokeWidth(borderFrameStrokeWidth);
		p_DrawBitMap_BorderLine.setAlpha(alphaTransparency);

		// The bitmap box keeps a width of 0.8 times its height.
		float ratioSHW = 0.8f;

		// Fit the bitmap into the middle rectangle, keeping its width to height ratio
		float sz =ratioSHW * BMH;
		// Example for a 120 x 90 key: the middle box is 80 x 60, so sz is 48 and fits; the result
		// is a 48 x 60 box at (36,15). A 60 x 120 key gives a 40 x 80 middle box, where sz of 64
		// is too wide, so sz becomes 40 and the height becomes 50.
		if( sz > BMW) {
			sz = BMW;
			BMH = sz / ratioSHW;
		}

		BMx = Bx + (BW - sz) / 2f;
		BMy = By + (BH - BMH) / 2f;

		RectF rectTop = new RectF(BMx, BMy, BMx+sz,BMy+BMH);
		// This condition reduces to isVisible or keyId != 5, so the bitmap is hidden only for key
		// 5 when the keyboard is invisible.
		if( bitmapToDraw!=null && (isVisible || (!isVisible && keyId != 5))) {
			canvas.drawBitmap(bitmapToDraw, null, rectTop, p_DrawBitMap_Bitmap);
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawDrawBitMapKey : END");

    }
	
	
    /**
     * Draws each symbol centered in an equal-width cell, with a font 42 percent of the key height.
     * The text paints are shared fields, so their size, scale and typeface are saved on entry and
     * restored at the end.
     */
    private void drawLettersKey(String zoneSymbols, Rect dest, String zoneExtraSymbol, int posExtraSymbol, int alphaTransparency, boolean isVisible, boolean isKeyPress, int keyboardColor,boolean isUpperCase,
                                Bitmap image, Canvas canvas, Integer keypos) {

		float frameBorderStrokeWidth = 3;
		float zoneLineStrokeWidth = 2;
		float verticalLineStrokeWidth = 3;
		float borderFrameStrokeWidth = 2;
		float invisibleOuterLineStrokeWidth = 4;
		float invisibleInnerLineStrokeWidth = 1;

		float fSize1 = p_Letters_text1 .getTextSize();
		float fScaleX1 = p_Letters_text1 .getTextScaleX();
		Typeface ft1 = p_Letters_text1 .getTypeface();

		float fSize2 = p_Letters_text2 .getTextSize();
		float fScaleX2 = p_Letters_text2 .getTextScaleX();
		Typeface ft2 = p_Letters_text2 .getTypeface();

		// Symbols
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys18", "drawZonePreciseMode : DRAW (PRECISE) *** DRAW PRECISE KEYS ***");

		// onDraw never passes an empty string, so numChars is at least 1 and the cell width stays
		// finite.
		float numChars = zoneSymbols.length();

		float Fx = dest.left;
		float Fy = dest.top;
		float Fw = dest.width();
		float Fh = dest.height();

		float BGRadius = 0f; // Corner radius
		float TRx = 0; // Right border
		float TTy = 0; // Top border
		float TLx = 0; // Left border
		float TBy = 0; // Bottom border

		float Bx = Fx + TLx;
		float By = Fy + TTy;
		float BW = dest.width() - (TRx+TLx);
		float BH = dest.height() - (TTy+TBy);
		float BBy = By + BH;
		float BRx = Bx + BW;

		// Symbols
		float BfontHeight = BH * 0.42f;
		float extraSymbolFontHeight = BH * 0.25f;
		float extraSymbolOffsetY = BH * 0.2f;

		float CW = BW / numChars;
		float Hchar = BfontHeight;

		int colorBG1 = keyboardColor;
		int colorBG2 = adjustColor(keyboardColor, 0.14f);

		RectF rectBackground = new RectF(Bx, By, BRx, BBy);
		int colorTop;
		int keyId = keypos.intValue();
		// In every branch colorTop ends up equal to colorBG1, so the gradient paints a single
		// colour. It is the adjusted colour while an ordinary key is pressed and the base colour
		// while it is released; keys 506 and 605 get the reverse.
		if (keyId != 506 && keyId != 605) {
			if (isKeyPress) {
				colorTop = colorBG2;
				colorBG1 = colorBG2;
			}
			else {
				colorTop = colorBG1;
			}
		}
		else {
			// These keys use the inverted pressed / released colours
			if (isKeyPress) {
				colorTop = colorBG1;
			}
			else {
				colorTop = colorBG2;
				colorBG1 = colorBG2;
			}
		}
		Shader shader_Background = new LinearGradient(Bx, By, Bx, BBy, new int[]{colorTop, colorBG1},
				new float[]{0f, 0.9f}, Shader.TileMode.CLAMP);

		p_Letters_BG.setShader(shader_Background);
		p_Letters_BG.setAlpha(alphaTransparency);
		p_Letters_BG.setAntiAlias(true);

		if (isVisible) {
			// Background
			canvas.drawRoundRect(rectBackground, BGRadius, BGRadius, p_Letters_BG);

			if (image != null) {
				p_Letters_Bitmap.setAntiAlias(true);
				p_Letters_Bitmap.setFilterBitmap(true);
				p_Letters_Bitmap.setDither(true);

				// Middle Rectangle, inset by a sixth of the key on every side
				float TBorderFactor = 6f;
				float TMRx = BW / TBorderFactor;
				float TMTy = BH / TBorderFactor;
				float TMLx = BW / TBorderFactor;
				float TMBy = BH / TBorderFactor;

				float BMx = Bx + TMLx;
				float BMy = By + TMTy;
				float BMW = BW - (TMRx + TMLx);
				float BMH = BH - (TMTy + TMBy);

				float ratioSHW = 0.8f;
				float sz = ratioSHW * BMH;
				if (sz > BMW) {
					sz = BMW;
					BMH = sz / ratioSHW;
				}

				BMx = Bx + (BW - sz) / 2f;
				BMy = By + (BH - BMH) / 2f;

				RectF rectTop = new RectF(BMx, BMy, BMx + sz, BMy + BMH);
				canvas.drawBitmap(image, null, rectTop, p_Letters_Bitmap);
			}

			// Zone Frame
			p_Letters_Frame.setColor(0xff000000);
			p_Letters_Frame.setStrokeWidth(frameBorderStrokeWidth);
			p_Letters_Frame.setAlpha(alphaTransparency);

			p_Letters_ZoneLine.setColor(0xff000000);
			p_Letters_Frame.setStrokeWidth(zoneLineStrokeWidth);
			Shader shader_ZoneLine = new LinearGradient(Bx, By, Bx, BBy,
					0xff888888, 0xffcccccc, Shader.TileMode.CLAMP);
			p_Letters_ZoneLine.setShader(shader_ZoneLine);
			p_Letters_ZoneLine.setAlpha(alphaTransparency);

			p_VerticalLine.setColor(0xff888888);
			p_VerticalLine.setStrokeWidth(verticalLineStrokeWidth);
			p_VerticalLine.setAlpha(alphaTransparency);

			p_BorderLine.setColor(0xff888888);
			p_BorderLine.setStrokeWidth(borderFrameStrokeWidth);
			p_BorderLine.setAlpha(alphaTransparency);

			p_Letters_text1.setTextSize(BfontHeight);
			p_Letters_text1.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
			p_Letters_text1.setAlpha(alphaTransparency);
			p_Letters_text1.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
			p_Letters_text1.setAntiAlias(true);

			p_Letters_text2.setTextSize(extraSymbolFontHeight);
			p_Letters_text2.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
			p_Letters_text2.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
			p_Letters_text2.setAlpha(alphaTransparency);
			p_Letters_text2.setAntiAlias(true);

			Rect bounds = new Rect();
			p_Letters_text1.getTextBounds("w", 0, "w".length() - 1, bounds);
			float TmW = p_Letters_text1.measureText("w");

			// Squeeze the text horizontally when a wide letter does not fit into its cell
			float TtW = BW / numChars;
			// Example: three symbols on a 120 px key give 40 px cells. If "w" measures 45 px, that
			// is over 36, so the text is scaled by 40 / 45, about 0.89.
			float TWfactor = TtW /TmW;
			if(TmW > 0.9f * TtW) {
				p_Letters_text1.setTextScaleX(TWfactor);
				Hchar = BfontHeight;
			}

			for (int i=0; i< numChars; i++) {

				String s = zoneSymbols.substring(i,i+1);

				float symbolSize = p_Letters_text1.measureText(s);
				// The symbol is centered in cell i, with the baseline at the key's middle plus a
				// third of the font height. Example: CW 40, Bx 0, a 20 px wide symbol and i 1 give
				// x = 50; BH 90 with a 37.8 px font gives a baseline at 57.6.
				float Sx_Pix = CW/2f + Bx - symbolSize/2f + i * CW;
				float Sy_Pix = BH/2f + By + Hchar / 3f;

				if (isUpperCase) {
					Sy_Pix = BH/2f + By + Hchar / 3f;
				}

				// An apostrophe is drawn lower by an eighth of the font height. On key 4, an "@"
				// is drawn slightly smaller and raised by a fifth of the font height. The size is
				// then set back to the one saved on entry, so any later symbols in that key use
				// that size.
				if(!s.equals("'")) {
					if (keyId != 4) {
						canvas.drawText(s, Sx_Pix, Sy_Pix, p_Letters_text1);
					}
					else if (s.equals("@")) {
						BfontHeight = BH * 0.41f;
						p_Letters_text1.setTextSize(BfontHeight);
						canvas.drawText(s, Sx_Pix, Sy_Pix - Hchar/5f, p_Letters_text1);
						p_Letters_text1.setTextSize(fSize1);
					}
					else {
						canvas.drawText(s, Sx_Pix, Sy_Pix, p_Letters_text1);
					}
				}
				else {
					canvas.drawText(s, Sx_Pix, Hchar/8f + Sy_Pix, p_Letters_text1);
				}

				// Extra Symbols
				if (posExtraSymbol == 1 && i == 1 || posExtraSymbol == 2 && i == 3 || posExtraSymbol == 3 && i == 2) {
					s = zoneExtraSymbol;
					symbolSize = p_Letters_text2.measureText(s);
					float ESx = Bx - symbolSize/2f + i * CW;
					if (posExtraSymbol == 2) {
						ESx -= symbolSize/2f;
					}
					if (s.equals("'")) {
						p_Letters_text2.setTextSize(1f + BfontHeight);
						p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);
						extraSymbolOffsetY += 0.23f * BH;
					}
					if (s.equals(".")) {
						p_Letters_text2.setTextSize(1f + BfontHeight);
						p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);
						extraSymbolOffsetY -= 0.05f * BH;
					}
					if (s.equals("-")) {
						p_Letters_text2.setTextSize(1f + BfontHeight);
						p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);
						extraSymbolOffsetY += 0.12f * BH;
					}
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: symbolToDraw='" + s + "'");
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: By=" + By
							+ ", extraSymbolOffsetY=" + extraSymbolOffsetY + ", fontSize=" + BfontHeight);
					float ESy = By + extraSymbolOffsetY;
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: ESy=" + ESy);
					canvas.drawText(s, ESx, ESy, p_Letters_text2);
				}
			}

			// Separator lines are chosen by key id: top and bottom lines for 3 and 4, a right line
			// for 1, 3 and 0, and a black top line for 8. The border colour is set back to grey at
			// the start of the next call.
			if( keyId == 3 || keyId == 4) {
				canvas.drawLine(Fx + 0,Fy , Fx+Fw, Fy + 0, p_BorderLine);//top
				canvas.drawLine(Fx + 0,Fy + Fh, Fx+Fw, Fy +Fh, p_BorderLine);//bottom
			}

			if( keyId == 1 || keyId == 3 || keyId == 0) {
				canvas.drawLine(Fx + Fw,Fy , Fx+Fw, Fy +Fh, p_VerticalLine);//right

			}

			if( keyId == 8) {
				p_BorderLine.setColor(0xff000000);
				canvas.drawLine(Fx + 0,Fy + 0, Fx+Fw, Fy + 0, p_BorderLine);//top
			}
		}
		else {
			// Invisible keyboard: outline the key with a double line
			p_InvisibleLineOuter.setColor(keyboardColor);
			p_InvisibleLineOuter.setStrokeWidth(invisibleOuterLineStrokeWidth);
			p_InvisibleLineOuter.setAlpha(alphaTransparency);

			p_InvisibleLineInner.setColor(0xffffffff);
			p_InvisibleLineInner.setStrokeWidth(invisibleInnerLineStrokeWidth);
			p_InvisibleLineInner.setAlpha(alphaTransparency);

			canvas.drawLine(Fx + 0, Fy + 0, Fx + Fw, Fy + 0, p_InvisibleLineOuter);
			canvas.drawLine(Fx + Fw, Fy + 0, Fx + Fw, Fy + Fh, p_InvisibleLineOuter);
			// The top and right edges are always outlined. The bottom edge is outlined only for
			// keys 0 and 7, and the left edge only for keys 1, 3 and 0.
			if (keyId == 0 || keyId == 7) {
				canvas.drawLine(Fx + Fw, Fy + Fh, Fx + 0, Fy + Fh, p_InvisibleLineOuter);
			}
			if (keyId == 1 || keyId == 3 || keyId == 0) {
				canvas.drawLine(Fx + 0, Fy + Fh, Fx + 0, Fy + 0, p_InvisibleLineOuter);
			}

			// The inner line is inset by 1 + 4 / 2 = 3 px, so it runs just inside the thicker
			// outer line.
			float sw = invisibleInnerLineStrokeWidth + invisibleOuterLineStrokeWidth / 2f;
			canvas.drawLine(0 + Fx + sw, 0 + Fy + sw, Fx + Fw - sw, 0 + Fy + sw, p_InvisibleLineInner);
			canvas.drawLine(Fx + Fw - sw, 0 + Fy + sw, Fx + Fw - sw, Fy + Fh - sw, p_InvisibleLineInner);
			if (keyId == 0 || keyId == 7) {
				canvas.drawLine(Fx + Fw - sw, Fy + Fh - sw, 0 + Fx + sw, Fy + Fh - sw, p_InvisibleLineInner);
			}
			if (keyId == 1 || keyId == 3 || keyId == 0) {
				canvas.drawLine(0 + Fx + sw, Fy + Fh - sw, 0 + Fx + sw, 0 + Fy + sw, p_InvisibleLineInner);
			}
		}

		// Restoring the saved settings keeps the next draw, which starts from these same paint
		// objects, unaffected by the sizes set in this call.
		p_Letters_text1.setTextSize(fSize1);
		p_Letters_text1.setTextScaleX(fScaleX1);
		p_Letters_text1.setTypeface(ft1);

		p_Letters_text2.setTextSize(fSize2);
		p_Letters_text2.setTextScaleX(fScaleX2);
		p_Letters_text2.setTypeface(ft2);

    }

    // set gesture input parameters
    private ArrayList<GesturePoint> currentGesturePoints = null;
    /**
     * Ensures that only the first DOWN of a gesture records the start point; swipeUp clears it
     * again.
     */
    private boolean swipeMarkedInitialPosition = false;
    /**
     * Becomes true once the gesture leaves the minimum radius. It then gates drawing the path on
     * the overlay and recognizing keys on release.
     */
    private boolean swipeMovementValid = false;

    Paint swipePaint = null;

    /**
     * Records the first point in screen coordinates, the view-local position plus the view's
     * location, and starts a new path in the overlay's coordinates. Drawing stays disabled until
     * the movement becomes valid.
     */
    private void swipeDown(MotionEvent event, int keyId){

        kbOverlay = m_screenManager.getOverlayView();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            swipeStartKeyId = keyId;
            if (!swipeMarkedInitialPosition) {
                swipeMarkedInitialPosition = true;
                if (currentGesturePoints != null) {
                    int[] loc = new int[2];
                    currentView.getLocationOnScreen(loc);
                    GesturePoint point = new GesturePoint(event.getX()+loc[0], event.getY()+loc[1], System.currentTimeMillis());
                    currentGesturePoints.add(point);
                    swipeStartPoint = point;

                    gesturePath = new Path();
                    SKApplication.getInstance().getUIStateBuilder();

                    if (kbOverlay != null) {
                        int[] locKB = new int[2];
                        kbOverlay.getLocationOnScreen(locKB);

                        prevPathPointX = point .x - locKB[0];
                        prevPathPointY = point .y - locKB[1];

                        gesturePath.moveTo(prevPathPointX, prevPathPointY);

                        numPathPoints = 1;

                        if (DEBUG) Log.d("swipe","swipeMove: path[" + numPathPoints + "] = " + (int)point.x + ", " + (int)point.y);

                        kbOverlay.setCanDraw(false,"swipeDown");

                        kbOverlay.setFadeOut(false);
                        kbOverlay.setPath(gesturePath);
                    }
                }
            }
        }
    }

    /**
     * Each MOVE un-presses the key and appends a point. The first point beyond the minimum radius
     * validates the swipe and cancels the pending long press on the start key. The path is
     * extended only after a step of at least TOUCH_TOLERANCE on either axis. Example: previous
     * (100,50) and current (112,54) add a quadratic curve with control point (100,50) ending at
     * (106,52).
     */
    private void swipeMove(MotionEvent event){

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isKeyPressed = false;

            UIStateBuilder builder = SKApplication.getInstance().getUIStateBuilder();
            SwipeCalc swipeCalc = builder.getSwipeCalc();

              if (currentGesturePoints != null) {
                int[] loc = new int[2];
                currentView.getLocationOnScreen(loc);
                GesturePoint point = new GesturePoint(event.getX() + loc[0], event.getY() + loc[1], System.currentTimeMillis());
                currentGesturePoints.add(point);

                if (!swipeMovementValid && swipeStartPoint != null && point != null) {
                    if (swipeCalc.isOutOfMinRadius(swipeStartPoint, point)) {
                        swipeMovementValid = true;
                        cancelLongPress(swipeStartKeyId);
                    }
                }

                if (gesturePath != null) {

                    int[] locKB = new int[2];
                    kbOverlay.getLocationOnScreen(locKB);


                    float currentPointX = point.x - locKB[0];
                    float currentPointY = point.y - locKB[1];

                    float dx = Math.abs(currentPointX - prevPathPointX);
                    float dy = Math.abs(currentPointY - prevPathPointY);
                    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                        float x2 = (prevPathPointX + currentPointX) / 2;
                        float y2 = (prevPathPointY + currentPointY) / 2;

                        // Smoothen the jagged lines with quadTo function
                        gesturePath.quadTo(prevPathPointX, prevPathPointY, x2, y2);
                        // Save the last point
                        prevPathPointX = currentPointX;
                        prevPathPointY = currentPointY;
                        if (swipeMovementValid)
                            kbOverlay.setCanDraw(true,"swipeMove");

                        numPathPoints++;

                        if (DEBUG) Log.d("swipe", "swipeMove: path["+numPathPoints+"] = " + (int)point.x + ", " + (int)point.y);
                    }
                }
            }
        }
    }

    /**
     * Runs only while the core is initialized and the action is UP. For a valid swipe it hides the
     * path with a fade, asks the swipe calculator which buttons were crossed, and appends each one
     * to the core. The finally block resets the swipe state even when recognition throws.
     */
    private void swipeUp(MotionEvent event){

        UIStateBuilder builder = SKApplication.getInstance().getUIStateBuilder();
        SwipeCalc swipeCalc = builder.getSwipeCalc();

        CoreAdapter adapt = CoreAdapter.getInstance(null);

        if (adapt.IsInitialized())
        if (event.getAction() == MotionEvent.ACTION_UP) {
            swipeMarkedInitialPosition = false;

                try {

                    if (swipeMovementValid && swipeCalc != null) {
                        int[] loc = new int[2];
                        currentView.getLocationOnScreen(loc);

                        int[] locKB = new int[2];
                        kbOverlay.getLocationOnScreen(locKB);

                        float currentPointX = event.getX() + loc[0] - locKB[0];
                        float currentPointY = event.getY() + loc[1] - locKB[1];

                        gesturePath.lineTo(currentPointX, currentPointY);
                        gesturePath.reset();

                        kbOverlay.setCanDraw(true,"swipeUp (swipeCalc != null)");
                        kbOverlay.setFadeOut(true);
                        kbOverlay.invalidate();

                        List<TouchInfo> pressedButtons = swipeCalc.getPressedButtons(currentGesturePoints);
                        if (pressedButtons != null && pressedButtons.size() > 0 ) {
                            char keyChar = 'a';
                            int keyNumber = 0;
                            for (TouchInfo info : pressedButtons) {
                                int key = info.key();

                                // Ids 1, 2, 3, 4, 0 and 7 map to a fixed letter and a key number
                                // of 1 or 2. Id 6 is skipped, and any other id reuses the previous
                                // pair, which starts as 'a' and 0.
                                if (key ==   1 )  { keyChar ='q' ; keyNumber = 1 ; }
                                if (key ==   2 )  { keyChar ='t' ; keyNumber = 2 ; }
                                if (key ==   3 )  { keyChar ='a' ; keyNumber = 1 ; }
                                if (key ==   4 )  { keyChar ='g' ; keyNumber = 2 ; }
                                if (key ==   0 )  { keyChar ='z' ; keyNumber = 1 ; }
                                if (key ==   7 )  { keyChar ='b' ; keyNumber = 2 ; }
                                if (key ==   6 )  {
                                    currentView.invalidate();
                                    currentView.invalidate();
                                    continue;
                                }



                                try {
                                    if (sm_MainCallback.isWPNeeded()) {
                                        adapt.ProcessResponse(adapt.m_IWPCB.Append(new byte[]{(byte) keyNumber}, new char[]{keyChar}, 0));
                                    }
                                } catch (CoreFacade.SizeException e) { e.printStackTrace();
                                }
                            }
                        }
                        resetPath = true;
                    }
                } catch (Exception e) { e.printStackTrace();
                } finally {

                    swipeMovementValid = false;
                    currentGesturePoints = new ArrayList<GesturePoint>();

                    swipeMarkedInitialPosition = false;
                }
        }

    }

    /**
     * Adds this handler and its view to the swipe zone list at offset 0,0 whenever a swipe
     * calculator exists.
     */
    private void swipeInit(int keyId){


        UIStateBuilder builder = SKApplication.getInstance().getUIStateBuilder();
        SwipeCalc swipeCalc = builder.getSwipeCalc();

        if (swipeCalc != null) {
            if (currentView != null) {
                swipeCalc.zoneList.addView(this, currentView, 0, 0);
            }
        }
    }


    private int swipeStartKeyId = 0;
    private GesturePoint swipeStartPoint = null;
    public Path gesturePath = null;

    OverlayViewSK kbOverlay = null;

    boolean resetPath = true;
    int numPathPoints = 0;
    float prevPathPointX = 0;
    float prevPathPointY = 0;
    /**
     * Minimum per-axis step, in pixels, before swipeMove adds another curve segment to the path.
     */
    private static final float TOUCH_TOLERANCE = 10;

    /**
     * Paints are allocated once per handler and reconfigured on each draw, so onDraw creates no
     * paint objects.
     */
    Paint p_DrawBitMap_BG = new Paint();
    Paint p_DrawBitMap_BG1 = new Paint();
    Paint p_DrawBitMap_Bitmap = new Paint();
    Paint p_DrawBitMap_BorderLine = new Paint();

    Paint p_Letters_BG = new Paint();
    Paint p_Letters_BG1 = new Paint();
    Paint p_Letters_Bitmap = new Paint();
    Paint p_Letters_Frame = new Paint();
    Paint p_Letters_ZoneLine = new Paint();
	Paint p_Letters_text2 = new Paint();
    Paint p_Letters_text1 = new Paint();
	Paint p_VerticalLine = new Paint();
	Paint p_BorderLine = new Paint();
	Paint p_InvisibleLineOuter = new Paint();
	Paint p_InvisibleLineInner = new Paint();




}
