/*
 * Turns touches on one key of a compact on-screen keyboard into text input, and draws that key.
 * Each instance is bound to one key by the name it is built with. onTouch routes every event by
 * that name into one of three paths. Letter and symbol-row keys get tap handling plus swipe
 * tracking: a tap appends one character to the word processor on release, while a swipe is
 * collected, traced on the overlay and appended after a short delay. Keys 5, 6 and 10 only watch
 * for movement. onDraw paints a bitmap key or a row of letter slots. The swipe fields carry state
 * from DOWN through MOVE to UP, while isIconShowing is static and shared by every instance.
 */
package com.si.sk.ime.server.keyhandlers;

import RalveNex.com.CoreAdapter;

import CyleVel.com.CoreFacade;
import CyleVel.com.WordProcessingResult;

import android.gesture.GesturePoint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.animation.AnimationUtils;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.IInputFieldCallback;
import com.si.sk.ime.server.LongPressView;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.si.sk.ime.server.swipe.SwipeCalc;
import com.sk.ime.wearable.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;

public class KeyHandlersMini extends GenericKeyHandler
{
    /**
     * Names that onTouch_Int compares with m_strName to choose a branch; each "mini.N" name
     * selects the code for key N.
     */
    public static final String KEY_0 = "mini.0";
    public static final String KEY_1 = "mini.1";
    public static final String KEY_10 = "mini.10";
    public static final String KEY_2 = "mini.2";
    public static final String KEY_3 = "mini.3";
    public static final String KEY_4 = "mini.4";
    public static final String KEY_5 = "mini.5";
    public static final String KEY_6 = "mini.6";
    public static final String KEY_7 = "mini.7";
    /**
     * A fragment, not a full key name: onTouch_Int uses contains(), so any name holding ".symrow."
     * goes to the symbol-row branch, such as the ten names that follow.
     */
    public static final String KEY_SYMROW = ".symrow.";
    public static final String KEY_SYMROW_0 = "mini.symrow.100";
    public static final String KEY_SYMROW_1 = "mini.symrow.101";
    public static final String KEY_SYMROW_2 = "mini.symrow.102";
    public static final String KEY_SYMROW_3 = "mini.symrow.103";
    public static final String KEY_SYMROW_4 = "mini.symrow.104";
    public static final String KEY_SYMROW_5 = "mini.symrow.105";
    public static final String KEY_SYMROW_6 = "mini.symrow.106";
    public static final String KEY_SYMROW_7 = "mini.symrow.107";
    public static final String KEY_SYMROW_8 = "mini.symrow.108";
    public static final String KEY_SYMROW_9 = "mini.symrow.109";

    @CallRef(callID = "ScreenManager.restore")
    IDynamicAction m_IScreenRestore;
    /**
     * Filled from the screen manager on ACTION_DOWN for keys 5, 6 and 10 only; the letter-key
     * branches leave it as it was.
     */
    Rect m_rectKB;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, truncated to whole pixels by the int cast.
     * Move deltas and m_MoveDistance are measured from this point.
     */
    private float startX;
    private float startY;

    /**
     * These switches only gate extra logging and timing; all three are false, so no logging or
     * profiling runs here.
     */
    private boolean DEBUG = false;
    private boolean DEBUG_PROFILE = false;
    private boolean DEBUG_DRAW = false;
	/**
	 * Rebuilt on every onDraw to cover the whole view, from (0,0) to the view's width and height.
	 */
	Rect destRect = null;
	public static IInputFieldCallback sm_InputFieldCallback;
	
	String m_strName = "";
	int m_counter = 0;
	
	/**
	 * Straight-line distance from the DOWN point, recomputed on each ACTION_MOVE and reset to 0 on
	 * ACTION_DOWN; distanceMoved compares it with a threshold. For example, dx=3 and dy=4 give 5.
	 */
	float m_MoveDistance = 0;
	float m_MoveDx = 0;
	float m_MoveDy = 0;
	
	// Swipe elements
	private static final float TOUCH_TOLERANCE = 10;
	private static final long LONG_PRESS_TOUT = 600;
	/**
	 * Set by the first ACTION_DOWN of a gesture so that only that DOWN records the start point;
	 * swipeUp clears it on ACTION_UP.
	 */
	private boolean swipeMarkedInitialPosition = false;
	/**
	 * Becomes true once the finger leaves the minimum radius around the start point. While true,
	 * the tap append in keyUp is skipped and swipeUp runs the swipe path instead.
	 */
	private boolean swipeMovementValid = false;
	/**
	 * Screen-coordinate points gathered from DOWN to UP; every MOVE adds one, whatever the overlay
	 * tolerance. swipeUp swaps in a new empty list in its finally block.
	 */
	private ArrayList<GesturePoint> currentGesturePoints = null;
	Paint swipePaint = null;
	/**
	 * Origin for the minimum-radius test in swipeMove.
	 */
	private GesturePoint swipeStartPoint = null;
	/**
	 * Key whose pending long press is cancelled once the movement counts as a swipe; it is
	 * overwritten on every ACTION_DOWN.
	 */
	private int swipeStartKeyId = 0;
	public Path gesturePath = null;
	boolean resetPath = true;
	/**
	 * Counts the points added to the overlay path; swipeDown resets it to 1 when it sets the first
	 * point.
	 */
	int numPathPoints = 0;
	/**
	 * Last point accepted into the overlay path, in overlay-local coordinates. swipeMove compares
	 * new points with it to apply TOUCH_TOLERANCE.
	 */
	float prevPathPointX = 0;
	float prevPathPointY = 0;

    /**
     * Fallback movement threshold, read from a dimension resource. distanceMoved uses it only when
     * m_ISetCenterRadValue is negative.
     */
    private double movementFilter = 0;

	/**
	 * The name decides which branch of onTouch_Int handles events for this instance. The
	 * long-press map and gesture list start empty, so the null checks in keyUp and swipeMove pass.
	 */
	public KeyHandlersMini(String strName)
	{
		m_strName = strName;
        m_LongPressOperationForKeys = new HashMap<>();
        currentGesturePoints = new ArrayList<GesturePoint>();
        swipeMovementValid = false;
        swipePaint = new Paint();
        swipePaint.setStyle(Paint.Style.STROKE);
        swipePaint.setStrokeWidth(8);
        swipePaint.setColor(Color.BLUE);
        swipePaint.setAntiAlias(true);

        // Movement filter
        movementFilter =
                SKApplication.getInstance().getResources().getDimension(R.dimen.minimum_gesture_movement_radius);

		// isIconShowing is static, so building any instance resets the showInfo toggle for every
		// instance.
		isIconShowing = 0;
	}
	
	/**
	 * Reports whether the finger has left the dead zone. Example: with m_ISetCenterRadValue at -1
	 * and movementFilter at 12, a distance of 13 counts; with m_ISetCenterRadValue at 20, a
	 * distance of 15 does not. The comparison is strict, so a distance equal to the threshold does
	 * not count.
	 */
	boolean	distanceMoved()
	{
		boolean b;
		if (m_ISetCenterRadValue < 0)
			b = m_MoveDistance > movementFilter;
		else
			b = m_MoveDistance > m_ISetCenterRadValue;
		return b;
	}

	/**
	 * Returns a square centred on the view's shifted centre, with a side of 30% of the smaller
	 * view dimension. drawDrawBitMapKey draws the key bitmap into it.
	 */
	protected RectF getMainBmpRectangle()
	{
		float wv = m_viewMonitored.getWidth();
		float hv = m_viewMonitored.getHeight();
		float cX = shiftCenterX(wv/2f);
		float cY = shiftCenterY(hv/2f);
		// Example: a 200x100 view gives a side of 30, so the square spans 15 either way of the
		// shifted centre.
		float fSideRect = Math.min(wv,  hv) * .30f;
							
		RectF rcDest = new RectF(cX - fSideRect/2f, cY - fSideRect/2f, cX + fSideRect/2f, cY + fSideRect/2f);
		return rcDest;
	}

    /**
     * True for every keyboard mode except letters; the letter-key branches pass it to keyUp as the
     * precise flag for Append.
     */
    boolean isPrecise(UIState.mode aMode)
    {
        return (!aMode.equals(UIState.mode.letters));
    }

	/**
	 * Wraps onTouch_Int so that lockOperations(0) runs on every ACTION_UP, even when the inner
	 * method returns early or throws.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
        try
        {
            return onTouch_Int(v, event);
        }
        finally
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                m_screenManager.lockOperations(0);
            }
        }
    }

	/**
	 * Returns true for every event that is handled, so the view always consumes it. The view tag
	 * must parse as an integer, or the parse exception propagates. It must also fall in the byte
	 * range -128..127 to survive the cast unchanged; the symbol-row tags 100..109 do.
	 */
	public boolean onTouch_Int(View v, MotionEvent event)
	{
		// A delegate that takes the event stops all further handling, including swipe tracking.
		if (tryDelegate(v, event)) return true;

		byte keyNumber = (byte) Integer.parseInt((String) v.getTag());
        UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
        CoreAdapter adapt = CoreAdapter.getInstance(null);
        UIState.mode keybrdMode = uiBuilder.getUiState().getMode();
        boolean bPrecise = isPrecise(keybrdMode);

        // Until the core adapter is initialised, events are swallowed without effect.
        if (!adapt.IsInitialized()) return true;

        char touchedSymbol = '\0';
        if (event == null)
            return true;

        String keyId = (String)v.getTag();
        String symbolStr = currentView.getSymbolString();
        // If getTouchSymbol fails, touchedSymbol stays '\0' and m_symb keeps its previous value.
        // It can fail when m_viewMonitored is not yet set by onDraw, or when the symbol string is
        // empty.
        try {
            touchedSymbol = getTouchSymbol(event, keyNumber);
            m_symb = touchedSymbol;
        }catch (Exception e){

        }
        // Runs for every event, before this class's own swipe and key handling.
        trySwipe(v, event, keyNumber);
		// On release, only the final deltas are recorded; m_MoveDistance keeps the value from the
		// last MOVE.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
            isKeyPressed = false;
			
			m_MoveDx = event.getRawX() - startX;
			m_MoveDy = event.getRawY() - startY;
		}
		// A new press stops any continuous action, records the start point and plays the click. It
		// also closes the long-press popup unless that popup is locked, and always tries to close
		// the partial-press popup. Failures to close a popup are printed and ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			sm_MainCallback.stopContinousAction();
			isKeyPressed = true;
			
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
			m_MoveDistance = 0;
			
			m_MoveDx = 0;
			m_MoveDy = 0;
            UrgentSharedData.EFFECTS.PlayClick();
            LongPressView vLongPress = (LongPressView) m_screenManager.getPopupView("longpress.symbols");
            if (vLongPress != null && !vLongPress.getLocked())
                try{
                    m_screenManager.hideView("longpress.symbols");
                }catch ( Exception e)
                {
                    e.printStackTrace();
                }
            try{
                m_screenManager.hideView("partialpress.symbols");
            }catch ( Exception e)
            {
                e.printStackTrace();
            }
		}
		// Example: a start at (100,500) and a move to (106,508) give deltas 6 and 8 and a distance
		// of 10.
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			m_MoveDx = event.getRawX() - startX;
			m_MoveDy = event.getRawY() - startY;
			m_MoveDistance = (float) Math.sqrt((m_MoveDx * m_MoveDx + m_MoveDy * m_MoveDy));
		}
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            isKeyPressed = false;
        }


		// The letter-key branches all use one order: swipeDown, swipeMove, keyDown on DOWN, keyUp
		// on UP unless the movement became a swipe, and swipeUp last. swipeUp must come after
		// keyUp because it clears swipeMovementValid, which keyUp's guard reads.
		if (m_strName.equals("mini.1"))
		{
            int keyId1 = 1;
            swipeDown(event,keyId1);
            swipeMove(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				keyDown(keyId1,touchedSymbol);
			}
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
                // A release after a valid swipe sends no single character; swipeUp sends the
                // swiped keys instead.
                if(!swipeMovementValid)
                    keyUp(keyId1,adapt,keyNumber,touchedSymbol,bPrecise);
			}
            swipeUp(event);
            if (kbOverlay != null) {
            }
		}
		else
		if (m_strName.equals("mini.2"))
		{
            int keyId1 = 2;
            swipeDown(event,keyId1);
            swipeMove(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				keyDown(keyId1,touchedSymbol);
			}
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
                if(!swipeMovementValid)
                    keyUp(keyId1,adapt,keyNumber,touchedSymbol,bPrecise);
			}
            swipeUp(event);
            if (kbOverlay != null) {
            }

		}
		else
		if (m_strName.equals("mini.3"))
		{
            int keyId1 = 3;
            swipeDown(event,keyId1);
            swipeMove(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				keyDown(keyId1,touchedSymbol);
			}
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
                // The key byte given to Append differs by key: mini.1, mini.2 and the symbol row's
                // tag path use the tag value for 1 and 2, mini.3 and mini.0 pass 1, and mini.4,
                // mini.7 and the symbol row pass 2.
                if(!swipeMovementValid)
                    keyUp(keyId1,adapt,(byte) 1,touchedSymbol,bPrecise);
			}
            swipeUp(event);
            if (kbOverlay != null) {
            }

		}
		else
		if (m_strName.equals("mini.4"))
		{
            int keyId1 = 4;
            swipeDown(event,keyId1);
            swipeMove(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				keyDown(keyId1,touchedSymbol);
			}
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
                if(!swipeMovementValid)
                    keyUp(keyId1,adapt,(byte) 2,touchedSymbol,bPrecise);
			}
            swipeUp(event);
            if (kbOverlay != null) {
            }

		}
		else
		if (m_strName.equals("mini.0")) {
            int keyId1 = 0;
            swipeDown(event,keyId1);
            swipeMove(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
				keyDown(keyId1,touchedSymbol);
			}
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if(!swipeMovementValid)
                    keyUp(keyId1,adapt,(byte) 1,touchedSymbol,bPrecise);
            }
            swipeUp(event);
            if (kbOverlay != null) {
            }

        }
        else
		if (m_strName.equals("mini.7")) 
		{
            int keyId1 = 7;
            swipeDown(event,keyId1);
            swipeMove(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				keyDown(keyId1,touchedSymbol);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) 
			{
                if(!swipeMovementValid)
                    keyUp(keyId1,adapt,(byte) 2,touchedSymbol,bPrecise);
			}
            swipeUp(event);
            if (kbOverlay != null) {
            }
		}
		else
		if (m_strName.equals("mini.5")) 
		{
            // Key 5 has no swipe tracking and no long-press setup. A small move returns before
            // invalidation; a move past distanceMoved cancels its long press and stops the
            // continuous action, then also returns. Only DOWN and UP reach invalidateKey(6).
            int keyId1 = 5;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				m_rectKB = m_screenManager.getKeyboardRectangle();
			}
			
			try
			{
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) 
				{
					// Returning here skips the invalidate below, so only moves past the threshold
					// cancel anything.
					if (!distanceMoved())
					{
						return true;
					}
					cancelLongPress(keyId1);
					sm_MainCallback.stopContinousAction();
					return true;
				}
			}
			catch (Exception e){
				
			}
			
			// Keys 5, 6 and 10 all invalidate key 6, not their own key.
			m_screenManager.invalidateKey(6);
		}
		else
		if (m_strName.equals("mini.6"))
		{
            int keyId1 = 6;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				m_rectKB = m_screenManager.getKeyboardRectangle();
			}
			try 
			{
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) 
				{
					if (!distanceMoved()) 
					{
						return true;
					}
					cancelLongPress(keyId1);
					sm_MainCallback.stopContinousAction();
					return true;
				}
			}
			catch (Exception e){
				
			}
			m_screenManager.invalidateKey(6);
		}
		else
		if (m_strName.equals("mini.10"))
		{
            int keyId1 = 10;
			// Key 10 forwards DotDown on press and DotUp on release; a DotUp failure is printed,
			// and other exceptions in this block are dropped.
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				m_rectKB = m_screenManager.getKeyboardRectangle();
				sm_MainCallback.DotDown();		
			}
			try 
			{
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					try 
					{
						sm_MainCallback.DotUp();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) 
				{
					if (!distanceMoved()) {
						return true;
					}
					cancelLongPress(keyId1);
					sm_MainCallback.stopContinousAction();
					return true;
				}
			}
			catch (Exception e){
				
			}
			m_screenManager.invalidateKey(6);
		}
		else
        if (m_strName.contains(KEY_SYMROW)) { //Symbols row
            int keyId1 = keyNumber;
            swipeDown(event, keyId1);
            swipeMove(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                keyDown(keyId1, touchedSymbol);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!swipeMovementValid)
                    keyUp(keyId1, adapt, (byte) 2, touchedSymbol, true); //Symbol's row is always "precise"
            }
            swipeUp(event);
            if (kbOverlay != null) {
            }
        }
		return true;
	}

    /**
     * Sends the tapped character on release. It acts only when the long-press entry for keyId
     * exists and its m_bDone flag is false, and it first sets m_bActive to false. If the callback
     * wants word processing and the character passes, the character is appended and the response
     * processed; otherwise the callback ends the word with it. A SizeException is printed and
     * dropped.
     */
    public void keyUp(int keyId, CoreAdapter adapt, byte keyNumber,char touchedSymbol,boolean bPrecise) {
        if (m_LongPressOperationForKeys == null) {
            if (DEBUG)
                CLog.d("screen_manager", "ToggleShowKeyboard: holder.m_contentView is NULL!!!!");
        } else
        if (m_LongPressOperationForKeys.get(keyId) == null) {
            if (DEBUG)
                CLog.d("screen_manager", "ToggleShowKeyboard: holder.m_contentView is NULL!!!!");
        } else
        if (!m_LongPressOperationForKeys.get(keyId).m_bDone) {
            m_LongPressOperationForKeys.get(keyId).m_bActive = false;
            try {
                Boolean bNeedWP = sm_MainCallback.isWPNeeded();
                Boolean bCallWP = bNeedWP;
                if (bCallWP) {
                    // Besides the legal-character test, '-' and apostrophe are always let through
                    // to word processing.
                    bCallWP = adapt.m_IWPCB.isLegalChar(touchedSymbol) || touchedSymbol == '-' || touchedSymbol == '\'';
                }
                if (DEBUG_WP_COMM)
                    Log.d("debug.wp_comm", String.format("call wp? Need %s result %s", bNeedWP.toString(), bCallWP.toString()));
                if (bCallWP)
                {
                    // m_bSwiped suppresses one pressedSymbol notification and is then cleared, so
                    // the next tap notifies again.
                    if (m_bSwiped == false)
                        m_IEvents.pressedSymbol(touchedSymbol);
                    m_bSwiped = false;

                    long lTime = 0;
                    if (DEBUG_PROFILE) {
                        lTime = System.currentTimeMillis();
                    }

                    WordProcessingResult wpResult = null;
                    // Appends exactly one key byte and one character; handleSwipe uses the same
                    // call with longer arrays and precise set to 0.
                    wpResult = adapt.m_IWPCB.Append(
                            new byte[] {
                                    keyNumber
                            },
                            new char[] {
                                    touchedSymbol
                            },
                            bPrecise
                    );

                    if (DEBUG_PROFILE) {
                        Log.d("profile", "Word search "
                                + (System.currentTimeMillis() - lTime));
                    }

                    // The word-processing result is passed on to the adapter, which handles
                    // whatever the result carries.
                    adapt.ProcessResponse(wpResult);
                }
                else {
                    // Characters refused by the legal test, or any character when word processing
                    // is not needed, end the current word instead of being appended.
                    try {
                        sm_MainCallback.terminateWordWithThisSymbol(touchedSymbol);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (CoreFacade.SizeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the key id for both of the first two arguments of prepareLongPress; the entry it
     * creates is the one keyUp and cancelLongPress look up.
     */
    private void keyDown(int keyId1,char touchedSymbol)
    {
        prepareLongPress(keyId1, keyId1, touchedSymbol);
	}
	
	/**
	 * Uses the same guard as keyUp: only an existing entry whose m_bDone is false gets its
	 * m_bActive flag cleared.
	 */
	private void cancelLongPress(int keyNumber)
	{
		if (m_LongPressOperationForKeys != null && m_LongPressOperationForKeys.get(keyNumber) != null && !m_LongPressOperationForKeys.get(keyNumber).m_bDone)
			m_LongPressOperationForKeys.get(keyNumber).m_bActive = false;
	}
	
	/**
	 * Sets m_viewMonitored here, so getTouchSymbol and getMainBmpRectangle depend on a draw having
	 * happened first. It picks the bitmap path when the view has a bitmap, and the letters path
	 * when it has a non-empty symbol string.
	 */
	@Override
	public void onDraw(Canvas cvs) 
	{
        if (DEBUG_DRAW)
            Log.d("draw", "mini:onDraw : start");

        m_viewMonitored = currentView;
		String     drawStr = currentView.getSymbolString();
		Bitmap  drawBitMap = currentView.getBitmap();
		destRect = new Rect(0, 0, currentView.getWidth(), currentView.getHeight());
		Integer keyNumber = Integer.parseInt((String) currentView.getTag());
        boolean isVisible = true;

        // Registers the view with the swipe zone list on every draw, so swipe hit-testing knows
        // this key.
        swipeInit(keyNumber);

        // The stored transparency becomes alpha by inversion, and values above 240 snap to fully
        // transparent. Example: 100 gives alpha 155, 245 becomes 255 and gives alpha 0, and 0
        // gives 255, fully opaque.
        int alphaTransparency = ((Integer)(UrgentSharedData.sm_StateDescription.accessTransparency().get())).intValue();
        if(alphaTransparency>240) alphaTransparency=255;
        alphaTransparency = 255-alphaTransparency;
        int keyColor = UrgentSharedData.KeyColors.getKeyColor();
        try {
            keyColor = UrgentSharedData.KeyColors.getKeyColor();
        }catch (Exception e){

        }
        UIState.l_case isUpperCaseSet = mCurrentState.getCase();
        Boolean isUpperCase = (isUpperCaseSet == UIState.l_case.upper);
        // An invisible state hides keys only in letters mode; the next check forces every other
        // mode visible.
        if(mCurrentState.getVisibility().equals(UIState.visibility.invisible))
            isVisible=false;
        if(!mCurrentState.getMode().equals((UIState.mode.letters)))
            isVisible=true;

		// A bitmap takes priority over text; a view with neither draws nothing.
		if (drawBitMap != null) {
            drawDrawBitMapKey(drawBitMap, destRect, alphaTransparency,isVisible, isKeyPressed, keyColor, isUpperCase, cvs, keyNumber);
		} else if (!"".equals(drawStr) && drawStr != null) {
            // With an empty extra symbol and position 0, the extra-symbol branch in drawLettersKey
            // is not taken from this call, and the null image skips the icon.
            String zoneExtraSymbol="";
            int posExtraSymbol = 0;
            Bitmap image = null;
			drawLettersKey(drawStr, destRect, zoneExtraSymbol, posExtraSymbol, alphaTransparency, isVisible, isKeyPressed, keyColor, isUpperCase, image, cvs, keyNumber);
		}

        if (DEBUG_DRAW)
            Log.d("draw", "mini:onDraw : end");
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
	}

    /**
     * Splits the monitored view's width into equal slices, one per symbol, and returns the symbol
     * under the touch's x. Example: a width of 300 and "abc" give slices of 100. x=150 returns
     * 'b'; x=100 returns 'a', because the bounds are inclusive and the first match wins. An x
     * outside the view returns the first symbol.
     */
    char getTouchSymbol(MotionEvent motionVector, int keyNumber)
    {
        String zoneSymbols = m_viewMonitored.getSymbolString();
        float fW = m_viewMonitored.getWidth();
        // An empty symbol string makes this slice width infinite, and the charAt(0) fallback then
        // throws; onTouch_Int catches that.
        float dX = fW / zoneSymbols.length();
        float fX = motionVector.getX();
        float fXLeft = 0;
        float fXRight = fXLeft + dX;

        for (int i=0; i < zoneSymbols.length(); i++) {
            if (fX >=fXLeft && fX <= fXRight) {
                return zoneSymbols.charAt(i);
            } else {
                fXLeft = fXRight;
                fXRight += dX;
            }
        }
        return zoneSymbols.charAt(0);
    }

    //region Draw Bitmap Button/Key
	Paint p_DrawBitMap_BG = new Paint();
	/**
	 * These paints are kept as fields and reconfigured on every draw rather than created per
	 * frame.
	 */
	Paint p_DrawBitMap_BG1 = new Paint();
    Paint p_DrawBitMap_Bitmap = new Paint();
	Paint p_BorderLine_BitMap = new Paint();
	Paint p_InvisibleLineOuter_Bitmap = new Paint();
    Paint p_InvisibleLineInner_Bitmap = new Paint();
    Paint p_InvisibleKeyPress_Bitmap = new Paint();

	/**
	 * Draws a key that shows a bitmap. A filled background goes first, then the icons, then the
	 * bitmap tinted with the font colour inside the central square. Key 6 gets top and bottom
	 * lines when visible. Keys 5, 6 and 10 get inset outlines when invisible, plus a thicker inner
	 * line when pressed.
	 */
	protected void drawDrawBitMapKey(Bitmap bitmapToDraw, Rect dest, int alphaTransparency,boolean isVisible, boolean isKeyPress, int color, boolean isUpperCase, Canvas canvas, Integer keyNumber)
	{
	    if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawDrawBitMapKey : BEGIN");

        float borderLineStrokeWidth = 2.0f;
        float invisibleOuterLineStrokeWidth = 6.0f;

        float Fx = (float)dest.left, 
		      Fy = (float)dest.top, 
		      Fh = (float)dest.height(), 
		      Fw = (float)dest.width(),
		      halfHeight = Fh/2f,
		      halfWidth = Fw/2f;

                    getAverageResolution();

                    // All outer margins are zero, so the base rectangle equals dest. The inner
                    // margins are one sixth of each side. Example: a 120x60 dest gives 20-pixel
                    // side margins and 10-pixel top and bottom margins, leaving an 80x40 inner
                    // area.
                    float TRx = 0, //Top right X
                            TTy = 0, //Top top Y
                            TLx = 0, //Top left X
                            TBy = 0, //Top bottom Y

                            Bx = Fx + TLx, //Base key left X
                            By = Fy + TTy, //Base key top Y
                            BW = dest.width() - (TRx + TLx), //Base key max width with margins
                            BH = dest.height() - (TTy + TBy), //Base key max height with margins
                            BBy = By + BH, //Background bottom Y
                            BRx = Bx + BW, //Background right X

                            TBorderFactor = 6.0f,
                            TMRx = BW/TBorderFactor, //Top margin right X
                            TMTy = BH/TBorderFactor, //Top margin top Y
                            TMLx = BW/TBorderFactor, //Top margin left X
                            TMBy = BH/TBorderFactor, //Top margin bottom Y
                            BMx = Bx + TMLx, //Bottom margin left X
                            BMy = By + TMTy, //Bottom margin top Y
                            BMW = BW - (TMRx + TMLx), //Bottom margin width
                            BMH = BH - (TMTy + TMBy), //Bottom margin height
                            BMBottom = BMy + BMH, //Bottom margin bottom Y
                            BMRight = BMx + BMW; //Bottom margin right X




                    // A radius of 0 makes drawRoundRect draw a plain rectangle.
                    float cornerRadius = 0.0f;

                    int color1 = color;
                    int color2 = adjustColor(color, 0.14f);
                    int color3 = Color.rgb(238, 232, 205);

                    int color0 = color;

                    RectF rectBackground = new RectF(Bx, By, BRx, BBy);

                    // Keys 5, 6 and 10 use the base colour at rest and the adjusted colour when
                    // pressed; every other key does the reverse.
                    if ((keyNumber == 5)
                            || (keyNumber == 6)
                            || (keyNumber == 10)
                            )
                    {
                        if(isKeyPress)
                            color0 = color2;
                        else
                            color0 = color1;
                    }else
                    {
                        if(isKeyPress)
                            color0 = color1;
                        else
                            color0 = color2;
                    }

                    p_DrawBitMap_BG.setColor(color0);

                    p_DrawBitMap_BG.setAntiAlias(true);
                    // Invisible keys get no background fill, only the outlines drawn further down.
                    if(isVisible)  canvas.drawRoundRect(rectBackground, cornerRadius, cornerRadius, p_DrawBitMap_BG);

                    // Icons are drawn over the background and under the bitmap, always in gray.
                    drawIcons(dest, alphaTransparency, isVisible, isKeyPress, Color.GRAY, isUpperCase, canvas, keyNumber);

                    p_DrawBitMap_Bitmap.setAntiAlias(true);
                    p_DrawBitMap_Bitmap.setFilterBitmap(true);
                    p_DrawBitMap_Bitmap.setDither(true);

                    p_BorderLine_BitMap.setColor(Color.GRAY);
                    p_BorderLine_BitMap.setStrokeWidth(borderLineStrokeWidth);
                    p_BorderLine_BitMap.setAlpha(alphaTransparency);


					// Fits a 0.8 width-to-height box into the inner area. Example: BMH 40 gives a
					// width of 32, which fits in 80; with BMW 24 the width clamps to 24 and the
					// height becomes 30.
					float BMW1 = BMH * 0.8F, BMH1 = BMH; //Keep the aspect
					if (BMW1 > BMW) {
						BMW1 = BMW;
						BMH1 = BMW1 / 0.8F;
					}


					float bitmapLeft = Bx + (BW - BMW1)/2,
							bitmapTop = By + (BH - BMH1)/2;

					// The bitmap destination comes from getMainBmpRectangle, not from the box
					// computed above.
					RectF rcDest = getMainBmpRectangle();

					if (bitmapToDraw != null && isVisible) {
					p_DrawBitMap_Bitmap.setColor(adjustColor(UrgentSharedData.KeyColors.getKeyFontColor(), 0.14f));
					// extractAlpha keeps only the bitmap's shape, so the paint colour set above
					// decides the colour it is drawn in.
					canvas.drawBitmap(bitmapToDraw.extractAlpha(), null, rcDest, p_DrawBitMap_Bitmap );
					}

					if(isVisible) {
						// Only key 6 gets the top and bottom gray lines in the visible state.
						if (keyNumber == 6) //Draw horizontal lines
                    {
                        p_BorderLine_BitMap.setColor(Color.GRAY);

                        canvas.drawLine(Fx + 0.0f, Fy, Fx + Fw, Fy + 0.0f, p_BorderLine_BitMap); //Top
                        canvas.drawLine(Fx + 0.0f, Fy + Fh, Fx + Fw, Fy + Fh, p_BorderLine_BitMap); //Bottom
                    }

					}

					//Draw the outline of invisible keys
					if(!isVisible && (
							(keyNumber==5)
							|| (keyNumber==6)
                            || (keyNumber==10)
                                    )
                            )
                    {
                        // The inset is taken from the initial width of 6, which gives 3 pixels,
                        // before the outer stroke is narrowed to 1. The inner lines then sit at
                        // 3.5 and 4, and the pressed lines at 6.0 and 6.5.
                        float offsetLine = invisibleOuterLineStrokeWidth/2.0f;

                        invisibleOuterLineStrokeWidth=1.0f;
                        float invisibleInnerLineStrokeWidth = 1.0f;
                        float invisibleKeyPressLineStrokeWidth = 4.0f;

                        p_InvisibleLineOuter_Bitmap.setColor(color);
                        p_InvisibleLineOuter_Bitmap.setStrokeWidth(invisibleOuterLineStrokeWidth);
                        p_InvisibleLineOuter_Bitmap.setAlpha(alphaTransparency);
                        p_InvisibleLineOuter_Bitmap.setAntiAlias(true);

                        p_InvisibleLineInner_Bitmap.setColor(Color.WHITE);
                        p_InvisibleLineInner_Bitmap.setStrokeWidth(invisibleInnerLineStrokeWidth);
                        p_InvisibleLineInner_Bitmap.setAlpha(alphaTransparency);
                        p_InvisibleLineInner_Bitmap.setAntiAlias(true);


                        // Key 5 insets its top and right sides by offsetLine, key 6 insets only
                        // its right side, and key 10 insets its right and bottom sides; the other
                        // sides lie on the view edge.
                        if(keyNumber==5) {
                            canvas.drawLine(Fx + 0.0f,            offsetLine+Fy,  Fx + Fw-offsetLine,       offsetLine+Fy, p_InvisibleLineOuter_Bitmap); //Top
                            canvas.drawLine(Fx + Fw-offsetLine,   offsetLine+Fy,  Fx + Fw-offsetLine,       Fy + Fh, p_InvisibleLineOuter_Bitmap); //Right
                            canvas.drawLine(Fx + Fw-offsetLine,   Fy + Fh,          Fx + 0.0f,            Fy + Fh, p_InvisibleLineOuter_Bitmap); //Bottom
                            canvas.drawLine(Fx + 0.0f,            Fy + Fh,          Fx + 0.0f,           offsetLine+Fy, p_InvisibleLineOuter_Bitmap); //Left
                        }
                        if(keyNumber==6) {
                            canvas.drawLine(Fx + 0.0f,            Fy + 0.0f,        Fx + Fw-offsetLine,       Fy + 0.0f, p_InvisibleLineOuter_Bitmap); //Top
                            canvas.drawLine(Fx + Fw-offsetLine,   Fy + 0.0f,        Fx + Fw-offsetLine,       Fy + Fh, p_InvisibleLineOuter_Bitmap); //Right
                            canvas.drawLine(Fx + Fw-offsetLine,   Fy + Fh,          Fx + 0.0f,            Fy + Fh, p_InvisibleLineOuter_Bitmap); //Bottom
                            canvas.drawLine(Fx + 0.0f,            Fy + Fh,          Fx + 0.0f,            Fy + 0.0f, p_InvisibleLineOuter_Bitmap); //Left
                        }
                        if(keyNumber==10) {
                            canvas.drawLine(Fx + 0.0f,            Fy + 0.0f,        Fx + Fw-offsetLine,       Fy + 0.0f, p_InvisibleLineOuter_Bitmap); //Top
                            canvas.drawLine(Fx + Fw-offsetLine,   Fy + 0.0f,        Fx + Fw-offsetLine,       Fy + Fh-offsetLine, p_InvisibleLineOuter_Bitmap); //Right
                            canvas.drawLine(Fx + Fw-offsetLine,   Fy + Fh-offsetLine,          Fx + 0.0f,            Fy + Fh-offsetLine, p_InvisibleLineOuter_Bitmap); //Bottom
                            canvas.drawLine(Fx + 0.0f,            Fy + Fh-offsetLine,          Fx + 0.0f,            Fy + 0.0f, p_InvisibleLineOuter_Bitmap); //Left
                        }

                        // The edge offset is used for sides that touch the view border, and the
                        // larger offset for inset sides. Example: 3 + 0.5 = 3.5 and 3 + (1+1)/2 =
                        // 4.
                        float offsetLineEdge = offsetLine + invisibleInnerLineStrokeWidth/2.0f;
                        offsetLine += (invisibleOuterLineStrokeWidth+invisibleInnerLineStrokeWidth)/2.0f;

                        if(keyNumber==5) {
                            canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLine, Fx + Fw - offsetLine, Fy + 0.0f + offsetLine, p_InvisibleLineInner_Bitmap); //Top
                            canvas.drawLine(Fx + Fw - offsetLine, Fy + 0.0f + offsetLine, Fx + Fw - offsetLine, Fy + Fh - offsetLineEdge, p_InvisibleLineInner_Bitmap); //Right
                            canvas.drawLine(Fx + Fw - offsetLine, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleLineInner_Bitmap); //Bottom
                            canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLine, p_InvisibleLineInner_Bitmap); //Left
                        }
                        if(keyNumber==10) {
                            canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLine, Fy + 0.0f + offsetLineEdge, p_InvisibleLineInner_Bitmap); //Top
                            canvas.drawLine(Fx + Fw - offsetLine, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLine, Fy + Fh - offsetLineEdge, p_InvisibleLineInner_Bitmap); //Right
                            canvas.drawLine(Fx + Fw - offsetLine, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleLineInner_Bitmap); //Bottom
                            canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleLineInner_Bitmap); //Left
                        }
                        if(keyNumber==6) {
                            canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLine, Fy + 0.0f + offsetLineEdge, p_InvisibleLineInner_Bitmap); //Top
                            canvas.drawLine(Fx + Fw - offsetLine, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLine, Fy + Fh - offsetLine, p_InvisibleLineInner_Bitmap); //Right
                            canvas.drawLine(Fx + Fw - offsetLine, Fy + Fh - offsetLine, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLine, p_InvisibleLineInner_Bitmap); //Bottom
                            canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLine, Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleLineInner_Bitmap); //Left
                        }

                        // The pressed highlight moves inward by half the inner width plus half the
                        // 4-pixel press width, 2.5, so it sits just inside the inner line.
                        if(isKeyPress) {
                            p_InvisibleKeyPress_Bitmap.setColor(color);
                            p_InvisibleKeyPress_Bitmap.setStrokeWidth(invisibleKeyPressLineStrokeWidth);
                            p_InvisibleKeyPress_Bitmap.setAlpha(alphaTransparency);
                            p_InvisibleKeyPress_Bitmap.setAntiAlias(true);
                            p_InvisibleKeyPress_Bitmap.setStrokeCap(Paint.Cap.BUTT);

                            offsetLineEdge += (invisibleInnerLineStrokeWidth+invisibleKeyPressLineStrokeWidth)/2.0f;
                            offsetLine += (invisibleInnerLineStrokeWidth+invisibleKeyPressLineStrokeWidth)/2.0f;

                            if(keyNumber==5) {
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLine, Fx + Fw - offsetLine, Fy + 0.0f + offsetLine, p_InvisibleKeyPress_Bitmap); //Top
                                canvas.drawLine(Fx + Fw - offsetLine, Fy + 0.0f + offsetLine, Fx + Fw - offsetLine, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress_Bitmap); //Right
                                canvas.drawLine(Fx + Fw - offsetLine, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress_Bitmap); //Bottom
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLine, p_InvisibleKeyPress_Bitmap); //Left
                            }
                            if(keyNumber==10) {
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLine, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress_Bitmap); //Top
                                canvas.drawLine(Fx + Fw - offsetLine, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLine, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress_Bitmap); //Right
                                canvas.drawLine(Fx + Fw - offsetLine, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress_Bitmap); //Bottom
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress_Bitmap); //Left
                            }
                            if(keyNumber==6) {
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLine, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress_Bitmap); //Top
                                canvas.drawLine(Fx + Fw - offsetLine, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLine, Fy + Fh - offsetLine, p_InvisibleKeyPress_Bitmap); //Right
                                canvas.drawLine(Fx + Fw - offsetLine, Fy + Fh - offsetLine, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLine, p_InvisibleKeyPress_Bitmap); //Bottom
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLine, Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress_Bitmap); //Left
                            }
                        }
                    }

                if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawDrawBitMapKey : END");
	}
	//endregion

    //region Draw Letter Button/Key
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
    Paint p_InvisibleKeyPress = new Paint();

	/**
	 * Draws a key as a row of equal character slots. It saves the shared text paints' size, scale
	 * and typeface at the start and restores them at the end, because it changes them while
	 * drawing. Visible or pressed keys get a filled background, centred characters, an optional
	 * extra symbol and border lines. Invisible keys get per-key outlines with one side left open.
	 */
	void drawLettersKey(String zoneSymbols, Rect dest, String zoneExtraSymbol, int posExtraSymbol, int alphaTransparency, boolean isVisible, boolean isKeyPress, int color, boolean isUpperCase, Bitmap image, Canvas canvas, Integer keyNumber)
	{
        if (DEBUG_DRAW)
            Log.d("draw", "mini:drawLettersKey : start");

        float frameBorderStrokeWidth = 3.0f;
        float zoneLineStrokeWidth = 2.0f;
        float verticalLineStrokeWidth1 = 3.0f;
        float verticalLineStrokeWidth2 = 3.0f;
        float borderLineStrokeWidth = 2.0f;
        float invisibleOuterLineStrokeWidth = 6.0f;

        // These saved values are restored after drawing, so a later call starts from the same
        // paint settings.
        float fSize1 = p_Letters_text1.getTextSize();
        float fScaleX1 = p_Letters_text1.getTextScaleX();
        Typeface ft1 = p_Letters_text1.getTypeface();

        float fSize2 = p_Letters_text2.getTextSize();
        float fScaleX2 = p_Letters_text2.getTextScaleX();
        Typeface ft2 = p_Letters_text2.getTypeface();

        UIStateBuilder stateBuilder = SKApplication.getInstance().getUIStateBuilder();
        stateBuilder.getUiState();
        stateBuilder.getConfigParameters("state_parameters");
        boolean isWatch = SKApplication.getInstance().getUIStateBuilder().isWatchOrWear();

        {
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys18", "drawZonePreciseMode : DRAW (PRECISE) *** DRAW PRECISE KEYS ***");
			
			// Float character count, so the divisions below are floating-point; an empty string
			// gives 0 and infinite slot widths.
			float numChars = zoneSymbols.length();

            float Fx = (float)dest.left,
              Fy = (float)dest.top,
              Fw = (float)dest.width(),
              Fh = (float)dest.height();


                    float TRx = 0, //Top right X
                            TTy = 0, //Top top Y
                            TLx = 0, //Top left X

                            TBy = 0, //Top bottom Y
                            middleSpaceFactor = 0.07f; //Space towards the middle of the keyboard

                    // Widens the gap on watch-class devices. Example: Fw=200 gives a 14-pixel
                    // margin normally and 18 pixels on a watch.
                    if (isWatch) //Increase Margin
                        middleSpaceFactor = 0.09f;

                    // Keys 1, 3 and 0 get the gap on their right side and keys 2, 4 and 7 on their
                    // left, so the gap always faces the middle.
                    if (keyNumber==1 || keyNumber==3 || keyNumber==0) //Left keys
                        TRx += Fw * middleSpaceFactor;
                    if (keyNumber==2 || keyNumber==4 || keyNumber==7) //Right keys
                        TLx += Fw * middleSpaceFactor;

                    float Bx = Fx + TLx, //Base key left X
                            By = Fy + TTy, //Base key top Y
                            BW = dest.width() - (TRx + TLx), //Base key max width with margins
                            BH = dest.height() - (TTy + TBy), //Base key max height with margins
                            BBy = By + BH, //Background bottom Y
                            BRx = Bx + BW, //Background right X

                            TBorderFactor = 6.0f,
                            TMRx = BW/TBorderFactor, //Top margin right X
                            TMTy = BH/TBorderFactor, //Top margin top Y
                            TMLx = BW/TBorderFactor, //Top margin left X
                            TMBy = BH/TBorderFactor, //Top margin bottom Y
                            BMx = Bx + TMLx, //Bottom margin left X
                            BMy = By + TMTy, //Bottom margin top Y
                            BMW = BW - (TMRx + TMLx), //Bottom margin width
                            BMH = BH - (TMTy + TMBy), //Bottom margin height
                            BMBottom = BMy + BMH, //Bottom margin bottom Y
                            BMRight = BMx + BMW; //Bottom margin right X



                    float cornerRadius = 0.0f;

                    // font size based on height of the first row
                    float fontSize = BH * 0.4f;
                    // Letter keys below 10 shrink to 35% of height in lower case. Example: BH=50
                    // gives 20 in upper case and 17.5 in lower case.
                    if (!isUpperCase && keyNumber < 10)
                    {
                        fontSize = BH * 0.35f;
                    }

                    // Symbol-row keys 100..199 are scaled up from the 40% size. Example: BH=50
                    // gives 20 × 1.8 = 36.
                    if (keyNumber >= 100 && keyNumber < 200) //Symbols or Numbers
                    {
                        fontSize = fontSize * 1.8f;
                    }

                    // The extra symbol uses a quarter of the height, with its baseline 20% of the
                    // height below the top. Example: BH=50 gives size 12.5 and offset 10.
                    float fontSizeExtraSymbol = BH * 0.25f;
                    float extraSymbolOffsetY = BH * 0.2f;

                    // Example: BW=186 and three characters give slots of 62 pixels.
                    float CW = BW / numChars; //Char width
                    float LTy = 0.2f * BH,
                            LBy = 0.2f * BH,
                            Hchar = fontSize;


                    float BMW1 = BMH * 0.8F, BMH1 = BMH; //Keep the aspect
                    if (BMW1 > BMW) {
                        BMW1 = BMW;
                        BMH1 = BMW1 / 0.8F;
                    }
                    //region Background and shaders

					int color1 = color;
					int color2 = adjustColor(color, 0.14f);
					int color3 = Color.rgb(238, 232, 205);

					int color0 = color;

					RectF rectBackground = new RectF(Fx, Fy, Fx+Fw, Fy+Fh);

					// set up gradient
					Shader shader_Background;
					// Every branch ends with both gradient stops equal, so the fill is one solid
					// colour. Letter keys use the adjusted colour when pressed and the base colour
					// at rest; other keys do the reverse.
					if(     (keyNumber == 1)
							|| (keyNumber == 2)
							|| (keyNumber == 3)
							|| (keyNumber == 4)
							|| (keyNumber == 0)
							|| (keyNumber == 7))
					{
						if(isKeyPress)
						{
							color0 = color2;
							color1 = color2;
						}
						else
							color0 =color1;

						shader_Background = new LinearGradient(Bx, By, Bx, BBy, new int[]{color0, color1}, new float[]{ 0f, 0.9f}, Shader.TileMode.CLAMP);
					}else
					{
						if(isKeyPress)
							color0=color1;
						else
						{
							color0 = color2;
							color1 = color2;
						}

						shader_Background = new LinearGradient(Bx, By, Bx, BBy, new int[]{color0, color1}, new float[]{ 0f, 0.9f}, Shader.TileMode.CLAMP);
					}

					// The shader sets the colour, and setAlpha then applies the transparency to
					// it.
					p_Letters_BG.setShader(shader_Background);
					p_Letters_BG.setAlpha(alphaTransparency);

					p_Letters_BG.setAntiAlias(true);

                    //done background
                    //endregion

                if(isWatch)
                    isKeyPress = false;

                // On a watch, pressed is forced to false just above, so invisible keys there fall
                // through to the outline branch.
                if(isVisible || isKeyPress) {
                    //Draw visible keys
                    canvas.drawRoundRect(rectBackground, cornerRadius, cornerRadius, p_Letters_BG);

                    //Draw Icon
                    if (image != null) {
                        // Reached only when a caller passes an image; onDraw passes null.
                        p_Letters_Bitmap.setAntiAlias(true);
                        p_Letters_Bitmap.setFilterBitmap(true);
                        p_Letters_Bitmap.setDither(true);

                        float bitmapLeft = Bx + (BW - BMW1)/2,
                                bitmapTop = By + (BH - BMH1)/2;

                        RectF rectTop = new RectF(bitmapLeft, bitmapTop, bitmapLeft + BMW1, bitmapTop + BMH1);

                        canvas.drawBitmap(image, null, rectTop, p_Letters_Bitmap);
                    }

                    p_Letters_Frame.setColor(Color.BLACK);
                    p_Letters_Frame.setStrokeWidth(frameBorderStrokeWidth);
                    p_Letters_Frame.setAlpha(alphaTransparency);

                    p_Letters_ZoneLine.setColor(Color.BLACK);
                    p_Letters_Frame.setStrokeWidth(zoneLineStrokeWidth);
				// Colours are reused here for the zone-line gradient, running from gray at the top
				// to light gray at the bottom.
				color1 = Color.GRAY;
				color3 = Color.LTGRAY;
                color0 = Color.GRAY;

					Shader shader_ZoneLine;
					shader_ZoneLine = new LinearGradient(Bx, By, Bx, BBy, color0, color3, Shader.TileMode.CLAMP);

                    p_Letters_ZoneLine.setShader(shader_ZoneLine);
                    p_Letters_ZoneLine.setAlpha(alphaTransparency);

                    p_VerticalLine.setColor(Color.GRAY);
                    p_VerticalLine.setStrokeWidth(verticalLineStrokeWidth1);
                    p_VerticalLine.setAlpha(alphaTransparency);

                    p_BorderLine.setColor(Color.GRAY);
                    p_BorderLine.setStrokeWidth(borderLineStrokeWidth);
                    p_BorderLine.setAlpha(alphaTransparency);

                    // The text colour comes from the shared key font colour, and the typeface from
                    // the shared font table by name.
                    p_Letters_text1.setTextSize(fontSize);
                    p_Letters_text1.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
                    p_Letters_text1.setAlpha(alphaTransparency);

                    String typefaceName = "Arial";
                    p_Letters_text1.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace(typefaceName));

                    p_Letters_text1.setAntiAlias(true);

                    p_Letters_text2.setTextSize(fontSizeExtraSymbol);
                    p_Letters_text2.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
                    p_Letters_text2.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace(typefaceName));
                    p_Letters_text2.setAlpha(alphaTransparency);
                    p_Letters_text2.setAntiAlias(true);
                    // calculate font size for the first row
                    Rect textBounds = new Rect();
                    // Uses "w" as the widest reference glyph. When it would take more than 90% of
                    // a slot, the text is squeezed horizontally to fit. Example: a slot of 62 and
                    // a glyph width of 70 give a scale of about 0.886.
                    String aSymbol = "w";
                    p_Letters_text1.getTextBounds(aSymbol, 0, aSymbol.length() - 1, textBounds);
                    float TmH = textBounds.height(); //Height of the highest text
                    float TmW = p_Letters_text1.measureText(aSymbol); //Width of the highest text
                    float ratioHWText = TmH/TmW;
                    float TtW = BW / numChars; // Width available for one symbol
                    float TWfactor = TtW / TmW;
                    float textLineHeight = TmH * (1 + ratioHWText);

                    if (TmW > 0.9F * TtW)
                        p_Letters_text1.setTextScaleX(TWfactor);

                    // Draws one character per slot, centred horizontally in its slot, with the
                    // baseline one third of the font size below the vertical middle.
                    for (int i = 0; i < numChars; i++) {
                        String symbolToDraw = zoneSymbols.substring(i, i + 1);

                        float symbolWidth = p_Letters_text1.measureText(symbolToDraw);
                        // Example: Bx=14, CW=62, i=1 and a glyph width of 20 give Sx = 31 + 14 -
                        // 10 + 62 = 97.
                        float Sx = (CW / 2F) + Bx - (symbolWidth / 2F) + ((float) i * CW); //Symbol X
                        float Sy = (BH / 2F) + By + (Hchar / 3F);  //Symbol Y

                        if(isUpperCase)
                        {
                            Sy = (BH / 2F) + By + (Hchar / 3F);
                        }

                        // An apostrophe is drawn lower by one eighth of the font size than the
                        // other characters.
                        if (!symbolToDraw.equals("'"))
                            canvas.drawText(symbolToDraw, Sx, Sy, p_Letters_text1);
                        else
                            canvas.drawText(symbolToDraw, Sx, Sy + Hchar/8, p_Letters_text1);

                        Location symbolLocation = new Location();

                        symbolLocation.left = (i * CW + Bx);
                        symbolLocation.right = ((i+1) * CW + Bx);
                        symbolLocation.top = Fy;
                        symbolLocation.bottom = Fy + Fh;

                        if (keyNumber==1 || keyNumber==3 || keyNumber==0) { //Left keys
                            if (i == 0)
                                symbolLocation.left = Fx;
                            else if (i == numChars-1)
                                symbolLocation.right = Fx + Fw;
                        }
                        if (keyNumber==2 || keyNumber==4 || keyNumber==7) { //Right keys
                            if (i == 0)
                                symbolLocation.left = Fx;
                            else if (i == numChars-1)
                                symbolLocation.right = Fx + Fw;
                        }

                        p_Letters_text1.setTypeface(Typeface.DEFAULT);

                        float letterLeft = Bx + (i + 1) * CW;
                        float letterTop = By + LTy;
                        float letterBottom = By + BH - LBy;

                        // Maps the extra-symbol position to a slot: 1 goes to slot 1, 2 to slot 3
                        // and 3 to slot 2. No other value draws an extra symbol.
                        if(     (posExtraSymbol == 1 && i == 1)
                                || (posExtraSymbol == 2 && i == 3)
                                || (posExtraSymbol == 3 && i == 2)) {
                            symbolToDraw = zoneExtraSymbol;

                            symbolWidth = p_Letters_text2.measureText(symbolToDraw);
                            // The extra symbol is centred on the left edge of slot i; position 2
                            // moves a further half width left, so its right edge meets that slot
                            // edge.
                            float ESx = Bx - (symbolWidth / 2F)+ ((float) i * CW); //ESx = Extra symbol X
                            if(posExtraSymbol == 2)
                                ESx -= (symbolWidth / 2F);

                            // Apostrophe, dot and dash switch to bold at the main font size plus
                            // one, and shift the baseline. Example: BH=50 gives offsets of 21.5,
                            // 7.5 and 16 from the 10 base.
                            if(symbolToDraw.equals("'")) {
                                p_Letters_text2.setTextSize(1 + fontSize);
                                p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);
								extraSymbolOffsetY = extraSymbolOffsetY + .23f*BH;
                            }
                            if(symbolToDraw.equals(".")) {
                                p_Letters_text2.setTextSize(1 + fontSize);
                                p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);
								extraSymbolOffsetY = extraSymbolOffsetY - .05f*BH;
                            }
                            if(symbolToDraw.equals("-")) {
                                p_Letters_text2.setTextSize(1 + fontSize);
                                p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);
								extraSymbolOffsetY = extraSymbolOffsetY + .12f*BH;
                            }

                            if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: symbolToDraw='" + symbolToDraw + "'");

                            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                                CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: By=" + By + ", extraSymbolOffsetY=" + extraSymbolOffsetY + ", fontSize=" + fontSize);
                            // The extra symbol's baseline is measured from the top of the base
                            // area, not from the character baseline.
                            float ESy = By + extraSymbolOffsetY; //ESy = Extra symbol Y

                            if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: ESy=" + ESy);

                            canvas.drawText(symbolToDraw, ESx, ESy, p_Letters_text2);
                        }
                    }
                    // Reads p_BorderLine and p_VerticalLine, which were configured just above;
                    // inner lines are never drawn from here.
                    drawButtonBounds(canvas, keyNumber, verticalLineStrokeWidth1, verticalLineStrokeWidth2, false, Fx, Fy, Fw, Fh);
                } else {
                    //Draw the outline of invisible keys
                    if (!isVisible) {
                        // Uses the same offsets as the bitmap path: the outer lines are inset 3
                        // pixels, the inner lines sit at 3.5 and 4, and the pressed lines at 6.0
                        // and 6.5.
                        float offsetLine = invisibleOuterLineStrokeWidth/2.0f;

                        invisibleOuterLineStrokeWidth = 1.0f;
                        float invisibleInnerLineStrokeWidth = 1.0f;
                        float invisibleKeyPressLineStrokeWidth = 4.0f;

                        p_InvisibleLineOuter.setColor(color);
                        p_InvisibleLineOuter.setStrokeWidth(invisibleOuterLineStrokeWidth);
                        p_InvisibleLineOuter.setAlpha(alphaTransparency);
                        p_InvisibleLineOuter.setAntiAlias(true);

                        p_InvisibleLineInner.setColor(Color.WHITE);
                        p_InvisibleLineInner.setStrokeWidth(invisibleInnerLineStrokeWidth);
                        p_InvisibleLineInner.setAlpha(alphaTransparency);
                        p_InvisibleLineInner.setAntiAlias(true);

                        // Each letter key leaves open the side that faces the middle: keys 1, 3
                        // and 0 draw no right side and keys 2, 4 and 7 no left side. Keys 1 and 2
                        // inset their top side, and keys 0 and 7 their bottom side.
                        if (keyNumber==1) {
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLine, Fx + Fw, Fy + 0.0f + offsetLine, p_InvisibleLineOuter); //Top
                            canvas.drawLine(Fx + Fw, Fy + Fh, Fx + 0.0f + offsetLine, Fy + Fh, p_InvisibleLineOuter); //Bottom
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + Fh, Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLine, p_InvisibleLineOuter); //Left
                        }
                        if (keyNumber==2) {
                            canvas.drawLine(Fx + 0.0f, Fy + 0.0f + offsetLine, Fx + Fw, Fy + 0.0f + offsetLine, p_InvisibleLineOuter); //Top
                            canvas.drawLine(Fx + Fw, Fy + 0.0f + offsetLine, Fx + Fw, Fy + Fh, p_InvisibleLineOuter); //Right
                            canvas.drawLine(Fx + Fw, Fy + Fh, Fx + 0.0f, Fy + Fh, p_InvisibleLineOuter); //Bottom
                        }
                        if (keyNumber==3) {
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + 0.0f, Fx + Fw, Fy + 0.0f, p_InvisibleLineOuter); //Top
                            canvas.drawLine(Fx + Fw, Fy + Fh, Fx + 0.0f + offsetLine, Fy + Fh, p_InvisibleLineOuter); //Bottom
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + Fh, Fx + 0.0f + offsetLine, Fy + 0.0f, p_InvisibleLineOuter); //Left
                        }
                        if (keyNumber==4) {
                            canvas.drawLine(Fx + 0.0f, Fy + 0.0f, Fx + Fw, Fy + 0.0f, p_InvisibleLineOuter); //Top
                            canvas.drawLine(Fx + Fw, Fy + 0.0f, Fx + Fw, Fy + Fh, p_InvisibleLineOuter); //Right
                            canvas.drawLine(Fx + Fw, Fy + Fh, Fx + 0.0f, Fy + Fh, p_InvisibleLineOuter); //Bottom
                        }
                        if (keyNumber==0) {
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + 0.0f, Fx + Fw, Fy + 0.0f, p_InvisibleLineOuter); //Top
                            canvas.drawLine(Fx + Fw, Fy + Fh - offsetLine, Fx + 0.0f + offsetLine, Fy + Fh - offsetLine, p_InvisibleLineOuter); //Bottom
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + Fh - offsetLine, Fx + 0.0f + offsetLine, Fy + 0.0f, p_InvisibleLineOuter); //Left
                        }
                        if (keyNumber==7) {
                            canvas.drawLine(Fx + 0.0f, Fy + 0.0f, Fx + Fw, Fy + 0.0f, p_InvisibleLineOuter); //Top
                            canvas.drawLine(Fx + Fw, Fy + 0.0f, Fx + Fw, Fy + Fh - offsetLine, p_InvisibleLineOuter); //Right
                            canvas.drawLine(Fx + Fw, Fy + Fh - offsetLine, Fx + 0.0f, Fy + Fh - offsetLine, p_InvisibleLineOuter); //Bottom
                        }

                        // Sides on the view edge use offsetLineEdge, 3.5; sides already inset use
                        // offsetLine, 4.
                        float offsetLineEdge = offsetLine + invisibleInnerLineStrokeWidth/2.0f;
                        offsetLine += (invisibleOuterLineStrokeWidth + invisibleInnerLineStrokeWidth)/2.0f;

                        if (keyNumber==1) {
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLine, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLine, p_InvisibleLineInner); //Top
                            canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLine, Fy + Fh - offsetLineEdge, p_InvisibleLineInner); //Bottom
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLine, p_InvisibleLineInner); //Left
                        }
                        if (keyNumber==2) {
                            canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLine, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLine, p_InvisibleLineInner); //Top
                            canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLine, Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleLineInner); //Right
                            canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleLineInner); //Bottom
                        }
                        if (keyNumber==3) {
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleLineInner); //Top
                            canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLine, Fy + Fh - offsetLineEdge, p_InvisibleLineInner); //Bottom
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLineEdge, p_InvisibleLineInner); //Left
                        }
                        if (keyNumber==4) {
                            canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleLineInner); //Top
                            canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleLineInner); //Right
                            canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleLineInner); //Bottom
                        }
                        if (keyNumber==0) {
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleLineInner); //Top
                            canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLine, Fx + 0.0f + offsetLine, Fy + Fh - offsetLine, p_InvisibleLineInner); //Bottom
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + Fh - offsetLine, Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLineEdge, p_InvisibleLineInner); //Left
                        }
                        if (keyNumber==7) {
                            canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleLineInner); //Top
                            canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + Fh - offsetLine, p_InvisibleLineInner); //Right
                            canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLine, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLine, p_InvisibleLineInner); //Bottom
                        }
                        // Symbol-row keys draw with the outer paint and no inner line; only key
                        // 109 gets a right side, so the row is closed at its end.
                        if (keyNumber >= 100 && keyNumber <= 200) { //Symbols row
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLine, Fx + Fw, Fy + 0.0f + offsetLine, p_InvisibleLineOuter); //Top
                            canvas.drawLine(Fx + Fw, Fy + Fh, Fx + 0.0f + offsetLine, Fy + Fh, p_InvisibleLineOuter); //Bottom
                            canvas.drawLine(Fx + 0.0f + offsetLine, Fy + Fh, Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLine, p_InvisibleLineOuter); //Left
                            if (keyNumber == 109)
                                canvas.drawLine(Fx + Fw, Fy + 0.0f, Fx + Fw, Fy + Fh - offsetLine, p_InvisibleLineOuter); //Right
                        }

                        // The pressed highlight is drawn on all four sides for every letter key,
                        // inside the inner line.
                        if (isKeyPress) {
                            p_InvisibleKeyPress.setColor(color);
                            p_InvisibleKeyPress.setStrokeWidth(invisibleKeyPressLineStrokeWidth);
                            p_InvisibleKeyPress.setAlpha(alphaTransparency);
                            p_InvisibleKeyPress.setAntiAlias(true);
                            p_InvisibleKeyPress.setStrokeCap(Paint.Cap.BUTT);

                            offsetLineEdge += (invisibleInnerLineStrokeWidth + invisibleKeyPressLineStrokeWidth)/2.0f;
                            offsetLine += (invisibleInnerLineStrokeWidth + invisibleKeyPressLineStrokeWidth)/2.0f;

                            if (keyNumber==1) {
                                canvas.drawLine(Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLine, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLine, p_InvisibleKeyPress); //Top
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLine, Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress); //Right
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLine, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress); //Bottom
                                canvas.drawLine(Fx + 0.0f + offsetLine, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLine, p_InvisibleKeyPress); //Left
                            }
                            if (keyNumber==2) {
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLine, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLine, p_InvisibleKeyPress); //Top
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLine, Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress); //Right
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress); //Bottom
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLine, p_InvisibleKeyPress); //Left
                            }
                            if (keyNumber==3) {
                                canvas.drawLine(Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress); //Top
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress); //Right
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLine, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress); //Bottom
                                canvas.drawLine(Fx + 0.0f + offsetLine, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress); //Left
                            }
                            if (keyNumber==4) {
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress); //Top
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress); //Right
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, p_InvisibleKeyPress); //Bottom
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLineEdge, Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress); //Left
                            }
                            if (keyNumber==0) {
                                canvas.drawLine(Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress); //Top
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + Fh - offsetLine, p_InvisibleKeyPress); //Right
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLine, Fx + 0.0f + offsetLine, Fy + Fh - offsetLine, p_InvisibleKeyPress); //Bottom
                                canvas.drawLine(Fx + 0.0f + offsetLine, Fy + Fh - offsetLine, Fx + 0.0f + offsetLine, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress); //Left
                            }
                            if (keyNumber==7) {
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress); //Top
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + 0.0f + offsetLineEdge, Fx + Fw - offsetLineEdge, Fy + Fh - offsetLine, p_InvisibleKeyPress); //Right
                                canvas.drawLine(Fx + Fw - offsetLineEdge, Fy + Fh - offsetLine, Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLine, p_InvisibleKeyPress); //Bottom
                                canvas.drawLine(Fx + 0.0f + offsetLineEdge, Fy + Fh - offsetLine, Fx + 0.0f + offsetLineEdge, Fy + 0.0f + offsetLineEdge, p_InvisibleKeyPress); //Left
                            }
                        }
                    }
                }
        }

        // Puts the shared text paints back to the values saved at the start of the method.
        p_Letters_text1.setTextSize(fSize1);
        p_Letters_text1.setTextScaleX(fScaleX1);
        p_Letters_text1.setTypeface(ft1);

        p_Letters_text2.setTextSize(fSize2);
        p_Letters_text2.setTextScaleX(fScaleX2);
        p_Letters_text2.setTypeface(ft2);
    }
	//endregion

    protected void drawButtonBounds(Canvas canvas, Integer keyNumber, float verticalLineStrokeWidth1, float verticalLineStrokeWidth2, boolean doDrawInnerLines, float fx, float fy, float fw, float fh){
        // Keys 3 and 4 get top and bottom lines, and keys 2, 4 and 7 a right line. Both use paints
        // that drawLettersKey set up before calling, so calling this earlier would draw with stale
        // settings.
        if (keyNumber==3 || keyNumber==4) {
            p_VerticalLine.setColor(Color.GRAY);

            canvas.drawLine(fx+ 0.0f , fy, fx+ fw, fy + 0.0f, p_BorderLine); //Top
            canvas.drawLine(fx+ 0.0f , fy+ fh, fx+ fw, fy+ fh, p_BorderLine); //Bottom
        }

        // The left inner line is drawn only when doDrawInnerLines is true; the stroke width is set
        // back to width1 before the right line either way.
        if (keyNumber==2 || keyNumber==4 || keyNumber==7) {
            p_VerticalLine.setColor(Color.GRAY);
            p_VerticalLine.setStrokeWidth(verticalLineStrokeWidth2);
            if (doDrawInnerLines) canvas.drawLine(fx+ 0.0f, fy, fx+ 0.0f, fy+ fh, p_VerticalLine);
            p_VerticalLine.setStrokeWidth(verticalLineStrokeWidth1);

            canvas.drawLine(fx+ fw, fy, fx+ fw, fy+ fh, p_VerticalLine);   //Right
        }
    }

    //region Swipe Actions / Swipe Elements
    private static int isIconShowing = 0;

    /**
     * Records the start of a gesture. The key id is updated on every ACTION_DOWN, but the start
     * point is recorded only on the first DOWN before swipeUp clears the flag. The first overlay
     * point is the screen point minus the overlay's position on screen.
     */
    private void swipeDown(MotionEvent event, int keyId){
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            swipeStartKeyId = keyId;
            if (swipeMarkedInitialPosition == false) {
                swipeMarkedInitialPosition = true;
                if (currentGesturePoints != null) {
                    int[] loc = new int[2];
                    currentView.getLocationOnScreen(loc);
                    // Converts view-local coordinates to screen coordinates. Example: a view at
                    // (100,500) touched at (20,30) gives (120,530).
                    GesturePoint point = new GesturePoint(
                            event.getX() + loc[0],
                            event.getY() + loc[1],
                            System.currentTimeMillis());
                    currentGesturePoints.add(point);
                    swipeStartPoint = point;

                    UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
                    // kbOverlay is fetched here and reused by swipeMove, swipeUp and handleSwipe
                    // for the same gesture.
                    kbOverlay = m_screenManager.getOverlayView();
                    if (kbOverlay != null) {
                        int[] locKB = new int[2];

                        if (DEBUG_OVERLAY)
                            Log.d("overlay", "start ["+ numPathPoints +"] = "+(int)point.x+", "+(int)point.y);

                        // Example: an overlay at (0,400) turns the screen point (120,530) into
                        // (120,130) in overlay space.
                        kbOverlay.getLocationOnScreen(locKB);
                        prevPathPointX = point.x - locKB[0];
                        prevPathPointY = point.y - locKB[1];
                        kbOverlay.setFirstPoint(prevPathPointX, prevPathPointY, AnimationUtils.currentAnimationTimeMillis());
                        numPathPoints = 1;
                        if (DEBUG)
                            Log.d("swipe", "swipeMove: path["+numPathPoints+"] = "+(int)point.x+", "+(int)point.y);
                    }
                }
            }
        }
    }

    /**
     * Adds every move to the gesture list. It marks the swipe valid the first time the point
     * leaves the minimum radius. It extends the overlay trail only for moves of at least
     * TOUCH_TOLERANCE on either axis, and shows the trail only once the swipe is valid.
     */
    private void swipeMove(MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Any movement clears the pressed state, so the key stops drawing as pressed while the
            // finger moves.
            isKeyPressed = false;
            UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
            SwipeCalc swipeCalc = uiBuilder.getSwipeCalc();
            if (currentGesturePoints != null) {
                int[] loc = new int[2];
                currentView.getLocationOnScreen(loc);
                GesturePoint point = new GesturePoint(
                        event.getX() + loc[0],
                        event.getY() + loc[1],
                        System.currentTimeMillis());
                currentGesturePoints.add(point);
                // Becoming valid happens once per gesture; it cancels the long press of the key
                // where the gesture started.
                if (!swipeMovementValid
                        && (swipeStartPoint != null && point != null)
                        && swipeCalc.isOutOfMinRadius(swipeStartPoint, point)) {
                    swipeMovementValid = true;
                    cancelLongPress(swipeStartKeyId);
                }
                if (kbOverlay != null) {
                    int[] locKB = new int[2];
                    kbOverlay.getLocationOnScreen(locKB);

                    float currentPointX = point.x - locKB[0];
                    float currentPointY = point.y - locKB[1];

                    float dx = Math.abs(currentPointX - prevPathPointX);
                    float dy = Math.abs(currentPointY - prevPathPointY);
                    // Example: from (120,130), a move to (125,138) is skipped because neither
                    // delta reaches 10, while (125,141) is added.
                    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                        float midX = (prevPathPointX + currentPointX) / 2.0f;
                        float midY = (prevPathPointY + currentPointY) / 2.0f;

                        prevPathPointX = currentPointX;
                        prevPathPointY = currentPointY;

                        // The previous point still advances while the swipe is not yet valid, so
                        // the trail starts from where the movement became a swipe.
                        if (swipeMovementValid) {
                            if (DEBUG_OVERLAY)
                                Log.d("overlay", "start => add point");
                            kbOverlay.setVisibility(View.VISIBLE);

                            kbOverlay.addPoint(currentPointX, currentPointY, AnimationUtils.currentAnimationTimeMillis());
                            kbOverlay.setCanDraw(true, "swipeMove");
                        }

                        numPathPoints++;
                        if (DEBUG)
                            Log.d("swipe", "swipeMove: path["+numPathPoints+"] = "+(int)point.x+", "+(int)point.y);
                    }
                }
            }
        }
    }

    /**
     * On release after a valid swipe, adds the final point to the overlay and starts its fade-out.
     * It then converts the gathered points into pressed buttons and hands them to handleSwipe. The
     * finally block always resets the flags and the point list for the next gesture.
     */
    private void swipeUp(MotionEvent event){
        UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
        SwipeCalc swipeCalc = uiBuilder.getSwipeCalc();
        CoreAdapter adapt = CoreAdapter.getInstance(null);
        // When the core is not initialised, this returns before the ACTION_UP reset, so the swipe
        // flags and points stay as they are.
        if (!adapt.IsInitialized())
            return;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Cleared here and again in finally, so a throw in the block below still leaves the
            // next DOWN free to record a start point.
            swipeMarkedInitialPosition = false;
            try {
                if (swipeMovementValid && swipeCalc != null) {

                    int[] loc = new int[2];
                    currentView.getLocationOnScreen(loc);

                    int[] locKB = new int[2];
                    kbOverlay.getLocationOnScreen(locKB);
                    // Uses the release position from the event, mapped from view space into
                    // overlay space in the same way as swipeMove.
                    float currentPointX = event.getX() + loc[0] - locKB[0];
                    float currentPointY = event.getY() + loc[1] - locKB[1];

                    kbOverlay.addPoint(currentPointX, currentPointY, AnimationUtils.currentAnimationTimeMillis());
                    kbOverlay.setCanDraw(true, "swipeUp (swipeCalc != null)");
                    kbOverlay.setFadeOut(true);
                    kbOverlay.invalidate();

                    // The gesture's screen points are converted to an ordered list of touched keys
                    // and symbols.
                    List<TouchInfo> pressedButtons = swipeCalc.getPressedButtons(currentGesturePoints);
                    handleSwipe(adapt, pressedButtons);
                    if (swipeMovementValid == true) {
                        kbOverlay.setCanDraw(true, "swipeUp (swipeMovementValid==true)");
                        kbOverlay.invalidate();
                        kbOverlay.removeGestureGraphics();
                    }
                    resetPath = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when handling throws, so a failed swipe never leaks into the next
                // gesture.
                swipeMovementValid = false;
                currentGesturePoints = new ArrayList<GesturePoint>();
                swipeMarkedInitialPosition = false;
            }
        }
    }

    /**
     * Does nothing for a null or empty list. The shifted path, a two-entry list whose second entry
     * compares equal to 6, applies doShiftJob to the first entry at once. Every other list is sent
     * from a runnable posted 50 milliseconds later on the overlay.
     */
    @Override
    protected void handleSwipe(final CoreAdapter adapt, final List<TouchInfo> pressedButtons) {
        if (pressedButtons != null && pressedButtons.size() > 0) {
            boolean isShiftedCharacter = false;
            // Only a list of exactly two entries can count as shifted; longer lists always take
            // the delayed path.
            if (pressedButtons.size() == 2) {
                if (pressedButtons.get(1).equals(6)) {
                    isShiftedCharacter = true;
                }
            }

            // Process only if the character is swiped and not shifted
            if (!isShiftedCharacter) {
                // Walks the buttons and collects entries that are not key 6. At each key 6 it
                // appends the collected prefix without precise mode and counts both the prefix and
                // the shift as sent. It then resizes the arrays for the rest and, when a key came
                // before, applies doShiftJob. After the loop, whatever remains is appended.
                Runnable sendTextFromSwipe = new Runnable() {
                    @Override
                    public void run() {
                        int numPressedButtons = pressedButtons.size();
                        if (numPressedButtons > 0) {
                            byte keyNumber = 0;
                            byte[] keyNumberList = new byte[numPressedButtons];
                            char[] charList = new char[numPressedButtons];
                            char keyChar = 0;
                            int i = 0;
                            int numCharsSent = 0;
                            int lastKeyId = -1;
                            // Example: keys [2, 6, 3] append [2] at the shift, which leaves one
                            // slot; key 3 then fills index 0 and is appended after the loop.
                            for (GenericKeyHandler.TouchInfo info : pressedButtons) {
                                int keyId = info.key();
                                keyChar = info.symbol();
                                if (keyId == 6) // 6 is the shift key on the mini keyboard
                                {
                                    // Copies only the i entries gathered since the last shift, so
                                    // the slots that were allocated but not yet filled are not
                                    // sent.
                                    byte[] keyNumberListTemp = new byte[i];
                                    char[] charListTemp = new char[i];
                                    for (int j = 0; j < i; j++) {
                                        keyNumberListTemp[j] = keyNumberList[j];
                                        charListTemp[j] = charList[j];
                                    }

                                    try {

                                        if (sm_MainCallback.isWPNeeded()) {
                                            long lTime = 0;
                                            if (DEBUG_PROFILE) {
                                                lTime = System.currentTimeMillis();
                                            }

                                            WordProcessingResult wpResult = null;
                                            wpResult = adapt.m_IWPCB.Append(
                                                    keyNumberListTemp,
                                                    charListTemp,
                                                    0);
                                            if (DEBUG_PROFILE) {
                                                Log.d("profile", "Word search "
                                                        + (System.currentTimeMillis() - lTime));
                                            }
                                            adapt.ProcessResponse(wpResult);

                                            // The prefix counts as sent only when word processing
                                            // ran; otherwise the remaining arrays are sized as if
                                            // it had not been sent.
                                            numCharsSent += i;
                                        }

                                    } catch (CoreFacade.SizeException e) {
                                        e.printStackTrace();
                                    }
                                    // Requests a redraw after each shift, whether or not anything
                                    // was appended.
                                    requestInvalidatate();
                                    // The shift entry itself takes one position in the list, so it
                                    // is counted as sent too.
                                    numCharsSent++;
                                    // Nothing left after the shift leaves both arrays null, and
                                    // the final append below is skipped.
                                    if (numPressedButtons - numCharsSent > 0) {
                                        keyNumberList = new byte[numPressedButtons - numCharsSent];
                                        charList = new char[numPressedButtons - numCharsSent];
                                        // Set to -1 so that the i++ at the end of this pass makes
                                        // the next entry land at index 0.
                                        i = -1;
                                    } else {
                                        keyNumberList = null;
                                        charList = null;
                                    }
                                    // doShiftJob receives the shift entry's symbol and the id of
                                    // the last key before it; a shift first in the list is
                                    // ignored.
                                    if (lastKeyId > -1)
                                        doShiftJob(keyChar,lastKeyId);
                                } else {
                                    // Entries that are not key 6 fill the arrays in order, and
                                    // their key id is remembered for a following shift.
                                    keyNumberList[i] = keyNumber;
                                    charList[i] = keyChar;
                                    lastKeyId = keyId;
                                }
                                i++;
                            }

                            try {

                                // Sends the keys after the last shift, or the whole list when no
                                // shift appeared.
                                if (sm_MainCallback.isWPNeeded() && keyNumberList != null && charList != null) {

                                    long lTime = 0;
                                    if (DEBUG_PROFILE) {
                                        lTime = System.currentTimeMillis();
                                    }

                                    WordProcessingResult wpResult = null;
                                    wpResult = adapt.m_IWPCB.Append(
                                            keyNumberList,
                                            charList,
                                            0);
                                    if (DEBUG_PROFILE) {
                                        Log.d("profile", "Word search "
                                                + (System.currentTimeMillis() - lTime));
                                    }
                                    adapt.ProcessResponse(wpResult);
                                }

                            } catch (CoreFacade.SizeException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // The runnable is posted through the overlay view, so it runs on that view's UI
                // thread after 50 milliseconds and sees pressedButtons as it is then.
                long swipeHandleDelay = 50;
                kbOverlay.postDelayed(sendTextFromSwipe, swipeHandleDelay);
            } else { //Shifted
                // The shifted path handles only the first entry; the second, the shift, is not
                // sent as a character.
                int numPressedButtons = pressedButtons.size();

                if (numPressedButtons > 0)
                {
                    GenericKeyHandler.TouchInfo info = pressedButtons.get(0);
                    int keyId = info.key();
                    byte[] bs = new byte[1];
                    char[] charList = new char[1];
                    char keyChar = info.symbol();
                    bs[0] = (byte) keyId; //0 position
                    charList[0] = keyChar;

                    try {

                        if (sm_MainCallback.isWPNeeded()) {
                            // Key 0 and a '\0' symbol are skipped, so only a real character on a
                            // key above 0 is shifted.
                            if(keyId>0 && keyChar!= '\0') {
                                doShiftJob(keyChar, keyId);
                            }
                        }

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adds this handler and its view to the swipe zone list at offset (0,0) when a swipe
     * calculator and a view both exist; onDraw calls it on every frame.
     */
    void swipeInit(int keyId){
        UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
        SwipeCalc swipeCalc = uiBuilder.getSwipeCalc();
        if (swipeCalc != null) {
            if (currentView != null) {
                swipeCalc.zoneList.addView(this,currentView, 0, 0);
            }
        }
    }
    //endregion

    void enter() {
	    // Closes the gesture instructions popup before forwarding; a failure there is printed and
	    // the action still runs.
	    try{
            m_screenManager.hideView("key.gesture.instructions");
        } catch (Exception e){
	        e.printStackTrace();
        }

        // Only this action checks m_IEvents for null, and it drops any exception from the
        // forwarded call.
        try{
            if(m_IEvents!=null)
                m_IEvents.enter();
        } catch (Exception e){
        }
    }

    /**
     * Hides the gesture instructions, then forwards to m_IEvents; the actions below follow the
     * same pattern, except microphone and colorpicker, which forward directly.
     */
    void shift()
    {
        try{
            m_screenManager.hideView("key.gesture.instructions");
        } catch (Exception e){
            e.printStackTrace();
        }

        m_IEvents.shift();
    }

    @Override
    void language()
    {
        try{
            m_screenManager.hideView("key.gesture.instructions");
        } catch (Exception e){
            e.printStackTrace();
        }

        m_IEvents.language();
    }

    void capslock()
    {
        try{
            m_screenManager.hideView("key.gesture.instructions");
        } catch (Exception e){
            e.printStackTrace();
        }

        m_IEvents.capslock();
    }

    void changeTransparent()
    {
        try{
            m_screenManager.hideView("key.gesture.instructions");
        } catch (Exception e){
            e.printStackTrace();
        }

        m_IEvents.changeTransparent();
    }

    void precise()
    {
        try{
            m_screenManager.hideView("key.gesture.instructions");
        } catch (Exception e){
            e.printStackTrace();
        }

        m_IEvents.precise();
    }

    void special()
    {
        try{
            m_screenManager.hideView("key.gesture.instructions");
        } catch (Exception e){
            e.printStackTrace();
        }

        m_IEvents.special();
    }

    /**
     * Always true for this key set, so long-press handling is always offered.
     */
    @Override
    boolean hasLongPressJob() {
        return true;
    }

    /**
     * Toggles the gesture instructions through the static isIconShowing, so a show from one key
     * and a hide from another share one state. The actions above hide the popup without resetting
     * the flag, so after one of them the next showInfo call still takes the hide branch.
     */
    void showInfo(){
        if(isIconShowing<=0) {
            int keyNumber = Integer.parseInt((String) currentView.getTag());
            m_screenManager.displayInstructionsForKeyGestures(this, currentView.getBitmap(), keyNumber);
            isIconShowing=1;
            requestInvalidatate();
        } else if(isIconShowing>=1) {
            try {
                m_screenManager.hideView("key.gesture.instructions");
            } catch (Exception e) {
                e.printStackTrace();
            }
            isIconShowing=0;
            requestInvalidatate();
        }
    }

    void microphone()
    {
        m_IEvents.microphone();
    }

    void colorpicker()
    {
        Log.d("swipe_action", "color_picker");
        m_IEvents.colorpicker();
    }

    void dismissPreciseHalfKB()
    {
        try{
            m_screenManager.hideView("key.gesture.instructions");
        } catch (Exception e){
            e.printStackTrace();
        }
        m_IEvents.dismissPreciseHalfKB();
    }

    /**
     * Starts from the base parameters, then enlarges the bounding radius by 2% and sets the icon's
     * share of the size to 0.35. Example: a radius of 50 becomes 51.
     */
    @Override
    IconDrawingParams getIconDrawigParams(Rect rc)
    {
        IconDrawingParams dp = super.getIconDrawigParams(rc);
        dp.m_radBounding *= 1.02;
        dp.m_fIconPartInSize = 0.35f;
        return dp;
    }

	/**
	 * Holds a character slot's edges in view coordinates; -1 marks an edge that has not been set.
	 */
	class Location{
		float top = -1;
		float bottom = -1;
		float left = -1;
		float right = -1;
	}
}
