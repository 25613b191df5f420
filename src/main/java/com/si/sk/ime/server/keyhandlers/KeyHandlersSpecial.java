/*
 * Handles touch input and drawing for a bar of special keys, one instance per key, with its
 * behaviour chosen by the name passed to the constructor. onTouch records the raw down position,
 * tracks how far the finger moves, and on release works out the touched character from the view's
 * symbol string. It then dispatches by name: symbol keys commit text or feed word prediction, one
 * key drags the keyboard, and the others send down and up calls to sm_MainCallback, cancelling
 * once the finger travels far enough. onDraw picks an icon or a label from the view tag and UI
 * state and paints it through drawDrawBitMapKey or drawLettersKey. Moves and releases rely on the
 * start coordinates set by the preceding ACTION_DOWN.
 */
package com.si.sk.ime.server.keyhandlers;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import RalveNex.com.CoreAdapter;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.IInputFieldCallback;
import com.si.sk.ime.server.LongPressView;
import com.si.sk.ime.server.RemoteTextConnector;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;

/**
 * This class is for the linear bar key definition. When a user touch a key, the event will pass on the relevant method
 * to do its functionality. Keyboard relocation and hiding of the symbol popups are implemented as well.
 */

public class KeyHandlersSpecial extends GenericKeyHandler{

    /**
     * onTouch matches this with contains rather than equals, so any handler name holding this
     * substring falls into the symbol-row branch. That covers all the symrow names below, and the
     * branch is tested only after every exact-name branch has failed.
     */
    public static final String KEY_SPECIAL_SYMROW = ".symrow.";
    /**
     * onTouch compares a handler name against the same suffix in all three bars at once, so
     * special1.N, special2.N and special3.N always behave alike and the suffix alone selects the
     * branch.
     */
    public static final String KEY_SPECIAL1_0 = "special1.0";
    public static final String KEY_SPECIAL1_1 = "special1.1";
    public static final String KEY_SPECIAL1_2 = "special1.2";
    public static final String KEY_SPECIAL1_3 = "special1.3";
    public static final String KEY_SPECIAL1_4 = "special1.4";
    public static final String KEY_SPECIAL1_5 = "special1.5";
    public static final String KEY_SPECIAL1_6 = "special1.6";
    public static final String KEY_SPECIAL1_7 = "special1.7";
    public static final String KEY_SPECIAL1_8 = "special1.8";
    public static final String KEY_SPECIAL1_10 = "special1.10";
    public static final String KEY_SPECIAL1_11 = "special1.11";
    public static final String KEY_SPECIAL1_13 = "special1.13";
    public static final String KEY_SPECIAL1_16 = "special1.16";
    public static final String KEY_SPECIAL1_17 = "special1.17";
    public static final String KEY_SPECIAL1_19 = "special1.19";

    public static final String KEY_SPECIAL2_0 = "special2.0";
    public static final String KEY_SPECIAL2_1 = "special2.1";
    public static final String KEY_SPECIAL2_2 = "special2.2";
    public static final String KEY_SPECIAL2_3 = "special2.3";
    public static final String KEY_SPECIAL2_4 = "special2.4";
    public static final String KEY_SPECIAL2_5 = "special2.5";
    public static final String KEY_SPECIAL2_6 = "special2.6";
    public static final String KEY_SPECIAL2_7 = "special2.7";
    public static final String KEY_SPECIAL2_8 = "special2.8";
    public static final String KEY_SPECIAL2_10 = "special2.10";
    public static final String KEY_SPECIAL2_11 = "special2.11";
    public static final String KEY_SPECIAL2_13 = "special2.13";
    public static final String KEY_SPECIAL2_16 = "special2.16";
    public static final String KEY_SPECIAL2_17 = "special2.17";
    public static final String KEY_SPECIAL2_19 = "special2.19";

    public static final String KEY_SPECIAL3_0 = "special3.0";
    public static final String KEY_SPECIAL3_1 = "special3.1";
    public static final String KEY_SPECIAL3_2 = "special3.2";
    public static final String KEY_SPECIAL3_3 = "special3.3";
    public static final String KEY_SPECIAL3_4 = "special3.4";
    public static final String KEY_SPECIAL3_5 = "special3.5";
    public static final String KEY_SPECIAL3_6 = "special3.6";
    public static final String KEY_SPECIAL3_7 = "special3.7";
    public static final String KEY_SPECIAL3_8 = "special3.8";
    public static final String KEY_SPECIAL3_10 = "special3.10";
    public static final String KEY_SPECIAL3_11 = "special3.11";
    public static final String KEY_SPECIAL3_13 = "special3.13";
    public static final String KEY_SPECIAL3_16 = "special3.16";
    public static final String KEY_SPECIAL3_17 = "special3.17";
    public static final String KEY_SPECIAL3_19 = "special3.19";
    
	/**
	 * Each of these thirty names contains KEY_SPECIAL_SYMROW, so all of them reach the symbol-row
	 * branch of onTouch, which ends the current word and commits the touched symbol on release.
	 */
	public final static String KEY_SPECIAL1_SYMROW_0 = "special1.symrow.100";
	public final static String KEY_SPECIAL1_SYMROW_1 = "special1.symrow.101";
	public final static String KEY_SPECIAL1_SYMROW_2 = "special1.symrow.102";
	public final static String KEY_SPECIAL1_SYMROW_3 = "special1.symrow.103";
	public final static String KEY_SPECIAL1_SYMROW_4 = "special1.symrow.104";
	public final static String KEY_SPECIAL1_SYMROW_5 = "special1.symrow.105";
	public final static String KEY_SPECIAL1_SYMROW_6 = "special1.symrow.106";
	public final static String KEY_SPECIAL1_SYMROW_7 = "special1.symrow.107";
	public final static String KEY_SPECIAL1_SYMROW_8 = "special1.symrow.108";
	public final static String KEY_SPECIAL1_SYMROW_9 = "special1.symrow.109";

	public final static String KEY_SPECIAL2_SYMROW_0 = "special2.symrow.100";
	public final static String KEY_SPECIAL2_SYMROW_1 = "special2.symrow.101";
	public final static String KEY_SPECIAL2_SYMROW_2 = "special2.symrow.102";
	public final static String KEY_SPECIAL2_SYMROW_3 = "special2.symrow.103";
	public final static String KEY_SPECIAL2_SYMROW_4 = "special2.symrow.104";
	public final static String KEY_SPECIAL2_SYMROW_5 = "special2.symrow.105";
	public final static String KEY_SPECIAL2_SYMROW_6 = "special2.symrow.106";
	public final static String KEY_SPECIAL2_SYMROW_7 = "special2.symrow.107";
	public final static String KEY_SPECIAL2_SYMROW_8 = "special2.symrow.108";
	public final static String KEY_SPECIAL2_SYMROW_9 = "special2.symrow.109";

	public final static String KEY_SPECIAL3_SYMROW_0 = "special3.symrow.100";
	public final static String KEY_SPECIAL3_SYMROW_1 = "special3.symrow.101";
	public final static String KEY_SPECIAL3_SYMROW_2 = "special3.symrow.102";
	public final static String KEY_SPECIAL3_SYMROW_3 = "special3.symrow.103";
	public final static String KEY_SPECIAL3_SYMROW_4 = "special3.symrow.104";
	public final static String KEY_SPECIAL3_SYMROW_5 = "special3.symrow.105";
	public final static String KEY_SPECIAL3_SYMROW_6 = "special3.symrow.106";
	public final static String KEY_SPECIAL3_SYMROW_7 = "special3.symrow.107";
	public final static String KEY_SPECIAL3_SYMROW_8 = "special3.symrow.108";
	public final static String KEY_SPECIAL3_SYMROW_9 = "special3.symrow.109";
	
	/**
	 * Static, so one input-field callback is shared by every instance. While it is null, no symbol
	 * branch in onTouch sends anything, although the touch is still consumed and the view redrawn.
	 */
	public static IInputFieldCallback sm_InputFieldCallback;

    Context context;
    
    /**
     * Rebuilt at the start of every onDraw from the view's current size, which is why
     * onSizeChanged has nothing to do.
     */
    Rect destRect = null;
	/**
	 * Set once by the constructor and compared with the KEY_SPECIAL constants on every touch event
	 * to pick the branch that acts.
	 */
	String m_strName = "";
	int m_counter = 0;
	/**
	 * Keyboard rectangle captured on ACTION_DOWN by the relocation key. Later moves add the total
	 * finger offset to its left and top, so the keyboard follows the drag from its starting place
	 * instead of accumulating small steps.
	 */
	Rect m_rectKB;

    GestureDetector g_detector;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, truncated to whole pixels. Move and release
     * offsets, and getTouchSymbol's fallback when the finger has left the view, are all measured
     * from here.
     */
    private int startX;
    private int startY;

    double m_dMotionRange = 0;
    
	/**
	 * Straight-line travel in pixels from the down point. It is updated on each ACTION_MOVE and
	 * reset to 0 on ACTION_DOWN, and both distanceMoved and the cancel checks compare against it.
	 */
	float m_MoveDistance = 0;
	float m_MoveDx = 0;
	float m_MoveDy = 0;
    /**
     * Given in millimetres and turned into pixels by the constructor. The cancel checks in onTouch
     * fire only when m_MoveDistance also exceeds movementFilter, so the effective cancel distance
     * is the larger of the two.
     */
    double m_CancelAfterMoveDistance = 3; // millimeters
    /**
     * Minimum travel in pixels, read from a dimension resource. Movement below it is treated as a
     * still finger.
     */
    private double movementFilter = 0;
	
	/**
	 * These paints are fields reused on every draw, so each draw method sets every property it
	 * relies on before painting. drawLettersKey also saves and restores the text settings of the
	 * two text paints.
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

    /**
	 * The constructor.
	 */
	public KeyHandlersSpecial (String strName) {
		// Only the name is stored; the name alone decides how this instance reacts to touches.
		m_strName = strName;
        //Calculate the cancel after move distance in pixels
        float xScreenDensity = SKApplication.getInstance().getResources().getDisplayMetrics().xdpi;
        // Converts millimetres to pixels by dividing by 25.4 mm per inch and multiplying by
        // horizontal dots per inch. For example, 3 mm at 254 xdpi gives 3 / 25.4 * 254 = 30, plus
        // 0.5, which is 30.5 pixels. The 0.5 is added to a double and not truncated, so it stays
        // in the threshold.
        m_CancelAfterMoveDistance = (m_CancelAfterMoveDistance / 25.4f) * xScreenDensity + 0.5;
        // getDimension returns the resource value already scaled to pixels for this display.
        movementFilter = SKApplication.getInstance().getResources().getDimension(R.dimen.minimum_gesture_movement_radius);
        
	}
    
    /**
     * The comparison is strict, so travel exactly equal to movementFilter still counts as not
     * moved. With a filter of 10, a 10 px move is still and a 10.5 px move is a drag.
     */
    boolean distanceMoved()
    {
    	if (m_MoveDistance > movementFilter)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    

	
	/**
	 * Returns true on every path, so the view always consumes the event. The view tag must be a
	 * decimal number, because it is parsed into the key number. Motion state is updated per action
	 * first, then exactly one name branch acts. Symbol keys act only on release, callback keys act
	 * on press and release, and several branches return early on a short ACTION_MOVE after only
	 * requesting a redraw.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event){

		m_strTag = (String)v.getTag();

        Log.d("spec.touch", String.format(" %d %d", v.getWidth(), v.getHeight()));
        Log.d("spec.touch", String.format(" parent view %x", ((ViewGroup)v.getParent()).getId()));

		
		MotionEvent vector = event;
		
        // The tag is narrowed to a byte, so it is expected to stay within -128 to 127. The key-2
        // branch hands this number to word prediction.
        byte keyNumber = (byte)Integer.parseInt( (String)v.getTag());
		SKApplication.getInstance().getUIStateBuilder();
		CoreAdapter adapt = CoreAdapter.getInstance(null);
		
		trySwipe(v,event,keyNumber);
		
		// An uninitialised core adapter ends handling here while still consuming the event. No key
		// acts, and no start position is recorded, until the core is ready.
		if (!adapt.IsInitialized() || vector == null)
			return true;
		// A value of 0 means no symbol. Every sending branch checks for it, so a release that
		// cannot be resolved sends nothing.
		char touchedSymbol = 0;
        
        trySwipe(v,event,keyNumber);

		// On release the character comes from the view's symbol string. A one-character string
		// gives that character wherever the finger lifts; a longer string is split by x position
		// in getTouchSymbol. Any exception there leaves the symbol at 0.
		if(vector.getAction() == MotionEvent.ACTION_UP){
            isKeyPressed = false;
            float xchange = (v.getX()-startX);
            float ychange = v.getY()-startY;
            m_dMotionRange =  Math.sqrt( (xchange*xchange) + (ychange*ychange) );
            // The offsets are recomputed from raw coordinates on release, but m_MoveDistance keeps
            // the value from the last ACTION_MOVE.
            m_MoveDx = vector.getRawX() - startX;
            m_MoveDy = vector.getRawY() - startY;

            String drawStr = currentView.getSymbolString();

            if( drawStr !=null && drawStr.length() > 0) {
                if (drawStr.length() == 1) {
                    touchedSymbol = drawStr.charAt(0);
                } else {
                    try {
                        touchedSymbol = getTouchSymbol(v, drawStr, vector);
                    } catch(Exception e){
                    }
                }
            }

    	}

		// Press start: stops any running continuous action, records the raw start point and zeroes
		// every movement value. This prevents a stale distance from the previous touch from
		// triggering a drag or cancel.
		if(vector.getAction() == MotionEvent.ACTION_DOWN){
			this.sm_MainCallback.stopContinousAction();
			isKeyPressed = true;
        	startX = (int)vector.getRawX();
        	startY = (int)vector.getRawY();

			m_dMotionRange = 0.0;
            m_MoveDistance = 0;
            m_MoveDx = 0;
            m_MoveDy = 0;
            UrgentSharedData.EFFECTS.PlayClick();
            // Popups left by an earlier press are closed on each new press, except a long-press
            // popup that reports itself locked.
            LongPressView vLongPress = (LongPressView)m_screenManager.getPopupView("longpress.symbols");
            if( vLongPress != null )
            {
            	if( vLongPress.getLocked() == false )
            	{
	            	try {
	        			m_screenManager.hideView("longpress.symbols");
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
            	}
            }
            // The partial-press popup is hidden regardless of any lock. Failures are only logged,
            // so the press still proceeds.
            try {
				m_screenManager.hideView("partialpress.symbols");
			} catch (Exception e) {
				e.printStackTrace();
			}
            
    	}
        // Both ends use raw screen coordinates, so the offset does not depend on where the key
        // view sits on screen. For example, a start of (100, 200) and a current point of (106,
        // 208) give dx 6, dy 8 and a distance of 10.
        if(vector.getAction() == MotionEvent.ACTION_MOVE){
            m_MoveDx = vector.getRawX() - startX;
            m_MoveDy = vector.getRawY() - startY;
            m_MoveDistance = (float) Math.sqrt((m_MoveDx*m_MoveDx) + (m_MoveDy*m_MoveDy));

        }
        // A cancelled gesture only clears the pressed flag. The branches below act on down, up and
        // move alone, so a cancel just requests a redraw.
        if(vector.getAction() == MotionEvent.ACTION_CANCEL){
    		isKeyPressed = false;			
    	}

    	// Key 1 feeds the symbol through sendPreciseSymbol with a fixed key number of 2 instead of
    	// the number parsed from its own tag.
    	if (      m_strName.equals(KEY_SPECIAL1_1) || m_strName.equals(KEY_SPECIAL2_1) || m_strName.equals(KEY_SPECIAL3_1))	{
			if(vector.getAction() == MotionEvent.ACTION_UP){
				try {
					if( touchedSymbol != 0 ) {
						byte j=2;
						if( sm_InputFieldCallback != null )
							sendPreciseSymbol(j, adapt, touchedSymbol);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			currentView.invalidate();
		}
		else if(m_strName.equals(KEY_SPECIAL1_2) || m_strName.equals(KEY_SPECIAL2_2) || m_strName.equals(KEY_SPECIAL3_2)){
			if(vector.getAction() == MotionEvent.ACTION_UP){
				try {
					if( touchedSymbol != 0 && sm_InputFieldCallback != null ) {
						sendPreciseSymbol(keyNumber, adapt, touchedSymbol);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			currentView.invalidate();			
		}
		else if(      m_strName.equals(KEY_SPECIAL1_3) || m_strName.equals(KEY_SPECIAL2_3) || m_strName.equals(KEY_SPECIAL3_3) ){
			// '@' joins the current word, any other symbol ends it
			if(vector.getAction() == MotionEvent.ACTION_UP){
				try {
					if( touchedSymbol != 0 && sm_InputFieldCallback != null  ) {

                        // '@' is appended to the word being typed and handed back through
                        // setLockWord without committing anything. For example, "john" becomes
                        // "john@".
                        if (touchedSymbol == '@')
                        {
                              String currentWord = sm_InputFieldCallback.getCurrentWord();
                              currentWord += touchedSymbol;
                              sm_InputFieldCallback.setLockWord(currentWord);
                        }
                        else
                        {
                            terminateWordSendSymbol(adapt, touchedSymbol);
                        }

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			currentView.invalidate();			
		}
		else if(      m_strName.equals(KEY_SPECIAL1_4) || m_strName.equals(KEY_SPECIAL2_4) || m_strName.equals(KEY_SPECIAL3_4) ){
			// '-' ends the current word, any other symbol joins it
			if(vector.getAction() == MotionEvent.ACTION_UP){
				try {
					if( touchedSymbol != 0 && sm_InputFieldCallback != null  ) {

                        // Any symbol other than '-' is appended to the current word and handed
                        // back through setLockWord. For example, "well" and an apostrophe give
                        // "well'". A '-' instead commits and ends the word.
                        if (touchedSymbol != '-')
                        {
                              String currentWord = sm_InputFieldCallback.getCurrentWord();
                              currentWord += touchedSymbol;
                              sm_InputFieldCallback.setLockWord(currentWord);
                        }
                        else
                        {
                            terminateWordSendSymbol(adapt, touchedSymbol);
                        }

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			currentView.invalidate();			
		}
		else if(      m_strName.equals(KEY_SPECIAL1_0) || m_strName.equals(KEY_SPECIAL2_0) || m_strName.equals(KEY_SPECIAL3_0)){
			// Keys 0 and 7, like the symbol-row keys, always end the current word before the
			// symbol is committed, through terminateWordSendSymbol.
			if(vector.getAction() == MotionEvent.ACTION_UP){
				try {
					if( touchedSymbol != 0 && sm_InputFieldCallback != null ) {
						terminateWordSendSymbol(adapt, touchedSymbol);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			currentView.invalidate();
		}
		else if(m_strName.equals(KEY_SPECIAL1_7) || m_strName.equals(KEY_SPECIAL2_7) || m_strName.equals(KEY_SPECIAL3_7)){
			if(vector.getAction() == MotionEvent.ACTION_UP){
				try {
					if( touchedSymbol != 0 && sm_InputFieldCallback != null ) {
						terminateWordSendSymbol(adapt, touchedSymbol);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			currentView.invalidate();
		}
		else if(      m_strName.equals(KEY_SPECIAL1_5) || m_strName.equals(KEY_SPECIAL2_5) || m_strName.equals(KEY_SPECIAL3_5) ){
			// keyboard relocation key
			if(vector.getAction() == MotionEvent.ACTION_DOWN){
				m_rectKB = m_screenManager.getKeyboardRectangle();
			}
			try{
				if(vector.getAction() == MotionEvent.ACTION_UP){
				}
				if(vector.getAction() == MotionEvent.ACTION_MOVE){
                    // Below the movement filter the key only redraws. Beyond it, the keyboard
                    // moves to the captured rectangle shifted by the total finger offset. For
                    // example, left 100 and top 400 with dx 30 and dy -20 gives (130, 380). Both
                    // paths return before the final invalidate.
                    if( distanceMoved() )
                    {
                        this.sm_MainCallback.stopContinousAction();
                        m_screenManager.RelocateKeyboard(m_rectKB.left+m_MoveDx,m_rectKB.top + m_MoveDy);
                        currentView.invalidate();
                        return true;
                    }
                    else
                    {
                        currentView.invalidate();
                        return true;
                    }
                }
			}
			catch(Exception e){
			}
			currentView.invalidate();
		}
		else if(      m_strName.equals(KEY_SPECIAL1_6) || m_strName.equals(KEY_SPECIAL2_6) || m_strName.equals(KEY_SPECIAL3_6) ){
			// Key 6 sends no press or release callback here. It only calls cancelAction once the
			// finger travels beyond both movementFilter and m_CancelAfterMoveDistance.
			try{
				if(vector.getAction() == MotionEvent.ACTION_UP){
					currentView.invalidate();
				}
				if(vector.getAction() == MotionEvent.ACTION_MOVE){
		                if( distanceMoved() )
		                {
				                if( m_MoveDistance > m_CancelAfterMoveDistance )
				                {
				                	this.sm_MainCallback.cancelAction();
				                }
		                }
		                else
		                {
		                      currentView.invalidate();
		                      return true;
		                }
                }
			}
			catch(Exception e){
			}
			currentView.invalidate();
		}
		else if(m_strName.equals(KEY_SPECIAL1_8) || m_strName.equals(KEY_SPECIAL2_8) || m_strName.equals(KEY_SPECIAL3_8)){
			// comma key
			if(vector.getAction() == MotionEvent.ACTION_DOWN){
				// The comma, dot, enter, symbols, next-special and big-small keys share one
				// pattern: the Down callback on press, the Up callback on release, and
				// cancelAction on each move past both thresholds. A long drag can therefore call
				// cancelAction several times, and the release still sends the Up callback
				// afterwards.
				this.sm_MainCallback.CommaBarDown();
			}
			try{
				if(vector.getAction() == MotionEvent.ACTION_UP){
					currentView.invalidate();
					this.sm_MainCallback.CommaBarUp();
				}
				if(vector.getAction() == MotionEvent.ACTION_MOVE){
		                if( distanceMoved() )
		                {
				                if( m_MoveDistance > m_CancelAfterMoveDistance )
				                {
				                	this.sm_MainCallback.cancelAction();
				                }
		                }
		                else
		                {
		                      currentView.invalidate();
		                      return true;
		                }
                }
			}
			catch(Exception e){
			}
			currentView.invalidate();
		}
		else if(m_strName.equals(KEY_SPECIAL1_10) || m_strName.equals(KEY_SPECIAL2_10) || m_strName.equals(KEY_SPECIAL3_10)){
			// dot key
			if(vector.getAction() == MotionEvent.ACTION_DOWN){
				// Same pattern as the comma key, using the dot callbacks.
				this.sm_MainCallback.DotBarDown();
			}
			try{
				if(vector.getAction() == MotionEvent.ACTION_UP){
					currentView.invalidate();
					this.sm_MainCallback.DotBarUp();
				}
				if(vector.getAction() == MotionEvent.ACTION_MOVE){
		                if( distanceMoved() )
		                {
				                if( m_MoveDistance > m_CancelAfterMoveDistance )
				                {
				                	this.sm_MainCallback.cancelAction();
				                }
		                }
		                else
		                {
		                      currentView.invalidate();
		                      return true;
		                }
                }
			}
			catch(Exception e){
			}
			currentView.invalidate();
		}
		else if(m_strName.equals(KEY_SPECIAL1_11) || m_strName.equals(KEY_SPECIAL2_11) || m_strName.equals(KEY_SPECIAL3_11)){
			// enter key
			if(vector.getAction() == MotionEvent.ACTION_DOWN){
				// Same pattern, using the enter callbacks; the Up callback runs after the redraw
				// is requested.
				this.sm_MainCallback.EnterBarDown();
			}
			try{
				if(vector.getAction() == MotionEvent.ACTION_UP){
					currentView.invalidate();
					this.sm_MainCallback.EnterBarUp();

				}
				if(vector.getAction() == MotionEvent.ACTION_MOVE){
		                if( distanceMoved() )
		                {
				                if( m_MoveDistance > m_CancelAfterMoveDistance )
				                {
				                	this.sm_MainCallback.cancelAction();
				                }
		                }
		                else
		                {
		                      currentView.invalidate();
		                      return true;
		                }
                }
			}
			catch(Exception e){
			}
			currentView.invalidate();
		}
		else if(m_strName.equals(KEY_SPECIAL1_13) || m_strName.equals(KEY_SPECIAL2_13) || m_strName.equals(KEY_SPECIAL3_13) ){
			// Symbols key
			if(vector.getAction() == MotionEvent.ACTION_DOWN){
				// Same pattern, using the symbols callbacks.
				this.sm_MainCallback.SymbolsBarDown();
			}
			try{
				if(vector.getAction() == MotionEvent.ACTION_UP){
					currentView.invalidate();
					this.sm_MainCallback.SymbolsBarUp();
				}
				if(vector.getAction() == MotionEvent.ACTION_MOVE){
		                if( distanceMoved() )
		                {
				                if( m_MoveDistance > m_CancelAfterMoveDistance )
				                {
				                	this.sm_MainCallback.cancelAction();
				                }
		                }
		                else
		                {
		                      currentView.invalidate();
		                      return true;
		                }
                }
			}	
			catch(Exception e){
			}			
			currentView.invalidate();
		}
		else if(m_strName.equals(KEY_SPECIAL1_16) || m_strName.equals(KEY_SPECIAL2_16) || m_strName.equals(KEY_SPECIAL3_16) ){
			// NextSpecial key
			if(vector.getAction() == MotionEvent.ACTION_DOWN){
				// Same pattern, using the next-special callbacks.
				this.sm_MainCallback.NextSpecialBarDown();
			}
			try{
				if(vector.getAction() == MotionEvent.ACTION_UP){
					currentView.invalidate();
					this.sm_MainCallback.NextSpecialBarUp();
				}
				if(vector.getAction() == MotionEvent.ACTION_MOVE){
		                if( distanceMoved() )
		                {
				                if( m_MoveDistance > m_CancelAfterMoveDistance )
				                {
				                	this.sm_MainCallback.cancelAction();
				                }
		                }
		                else
		                {
		                      currentView.invalidate();
		                      return true;
		                }
                }
			}catch(Exception e){
			}			
			currentView.invalidate();
		}
		else if(m_strName.equals(KEY_SPECIAL1_17) || m_strName.equals(KEY_SPECIAL2_17) || m_strName.equals(KEY_SPECIAL3_17) ){
			// BigSmall key
			if(vector.getAction() == MotionEvent.ACTION_DOWN){
				// Same pattern, using the big-small callbacks.
				this.sm_MainCallback.BigSmallBarDown();
			}
			try{
				if(vector.getAction() == MotionEvent.ACTION_UP){
					currentView.invalidate();
					this.sm_MainCallback.BigSmallBarUp();
				}
				if(vector.getAction() == MotionEvent.ACTION_MOVE){
		                if( distanceMoved() )
		                {
				                if( m_MoveDistance > m_CancelAfterMoveDistance )
				                {
				                	this.sm_MainCallback.cancelAction();
				                }
		                }
		                else
		                {
		                      currentView.invalidate();
		                      return true;
		                }
                }
			}catch(Exception e){
			}			
			currentView.invalidate();
		}
		//symbol row key
		else if(m_strName.contains(KEY_SPECIAL_SYMROW) ){
			if(vector.getAction() == MotionEvent.ACTION_UP){
				try {
					if( touchedSymbol != 0 && sm_InputFieldCallback != null ) {	
										
						terminateWordSendSymbol(adapt, touchedSymbol);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			currentView.invalidate();		
			
			
		}
		else
			currentView.invalidate();	
		
		// Any name matching no branch still gets a redraw and a consumed event.
		return true;
	}

    /**
     * Appends the symbol to the word prediction when it is a legal character and prediction is needed,
     * otherwise commits it directly and finalizes the prediction.
     * @param keyNumber number of the touched key
     * @param adapt the core adapter
     * @param touchedSymbol the touched symbol
     */
    private void sendPreciseSymbol(byte keyNumber, CoreAdapter adapt, char touchedSymbol) {
        try {
            // Prediction is used only when the core accepts the character and the main callback
            // reports that prediction is needed. Otherwise the symbol is committed as plain text
            // and prediction is finalised. A SizeException from Append or ProcessResponse is
            // logged, and the symbol is then not sent at all.
            if (adapt.m_IWPCB.isLegalChar(touchedSymbol) && this.sm_MainCallback.isWPNeeded() == true) {
                // Append takes parallel one-element arrays of key number and character, and its
                // response goes straight to ProcessResponse.
                adapt.ProcessResponse(adapt.m_IWPCB.Append(new byte[]{keyNumber}, new char[]{touchedSymbol}, true));
            } else {
                try {
                    // The symbol is committed before FinalizeWP runs, and an exception from either
                    // call is only logged.
                    RemoteTextConnector.getInstance().finishComposeAndCommit(String.valueOf(touchedSymbol), "spec1");
                    adapt.m_ICoreGate.FinalizeWP("Invalid symbol touched in KeyHandlers-letters");
                    this.sm_MainCallback.getCurrentInputConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (CoreFacade.SizeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits the symbol, then ends the current word in the input field callback, then finalises
     * prediction. The method throws rather than catches, and it uses sm_InputFieldCallback
     * directly. Every caller in onTouch therefore checks that field for null first and wraps the
     * call in a catch.
     */
    public void terminateWordSendSymbol(CoreAdapter adapt, char touchedSymbol) throws Exception {
        RemoteTextConnector.getInstance().finishComposeAndCommit(String.valueOf(touchedSymbol), "spec2");
        sm_InputFieldCallback.terminate();
        adapt.m_ICoreGate.FinalizeWP("Invalid symbol touched in KeyHandlers-letters");
    }


	/**
	 * Content is chosen from the key id in the view tag. Keys 6, 11, 13, 16 and 17 get an icon or
	 * label that depends on state; every other key draws the view's own bitmap or symbol string.
	 */
	@Override
	public void onDraw(Canvas cv) {
		destRect = new Rect(0, 0, this.currentView.getWidth(), this.currentView.getHeight() );
		Integer keyId =Integer.parseInt((String)this.currentView.getTag());// key id from the view tag
		
		Log.d("draw", getClass().toString());

        // Transparency above 240 snaps to fully opaque, and the value passed on is its complement.
        // A setting of 200 gives 55; a setting of 245 becomes 255 and gives 0. The draw methods
        // receive this complement in their alphaKeyBoard parameters.
        int alphaKeyBoard =  (int)UrgentSharedData.sm_StateDescription.accessTransparency().get();
        if( alphaKeyBoard >240 )
        {
        	alphaKeyBoard = 255; 
        }
        int alphaTransperent = 255 - alphaKeyBoard;

        int public_ColorChosen = UrgentSharedData.KeyColors.getKeyColor();
        try
        {
            public_ColorChosen = UrgentSharedData.KeyColors.getKeyColor();
        }catch (Exception e) {}

        UIState.l_case lowerCaseState = this.mCurrentState.getCase();
		Boolean lowerCase = lowerCaseState == UIState.l_case.upper;
        Bitmap Image= null;
        Bitmap Image_BG1 = null;
		String zoneSymbols = null;
		String zoneExtraSymbol = "";
		int posExtraSymbol = 0;

		// Keys outside this list draw whatever bitmap or symbol string the view already holds.
		if (keyId != 6 && keyId != 11 && keyId != 13 && keyId != 16 && keyId != 17) {
			zoneSymbols = this.currentView.getSymbolString();
			Image = this.currentView.getBitmap();
		} else {
			// keys whose icon or label depends on the current state
			UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
			UIState uiState = uiBuilder.getUiState();
			switch(keyId) {
	     	   case 6:	
	     		// space bar
					String names = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getDetails().m_Specs.get("specifics");
					// The space bar is painted entirely by drawSpaceBarKey using the language's
					// "specifics" text. Image and zoneSymbols stay null, so the final draw below
					// paints nothing more for this key.
					Bitmap b_spaceBar = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_space3);
					drawSpaceBarKey(b_spaceBar, destRect, names, alphaTransperent, isKeyPressed, public_ColorChosen, cv);
					
					break;
		       case 0xB:	
	     		// enter key
						String enterLabel = null;
						try {
							// A failing lookup is logged only when debug printing is on. It leaves
							// the label null, so the key falls back to its icon.
							enterLabel = RemoteTextConnector.getInstance().getActionLabel();
						}
						catch(Exception ex)
						{
							if(CoreFacade.DEBUG_PRINT.USE_LOG)
								CLog.d("dkeys", "SelfDraw Exception="+ex.toString());
						}
						
						if (enterLabel == null || "".equals(enterLabel) ) {
							// without an action label the key shows its icon
							Image = this.currentView.getBitmap();
						} else {
							zoneSymbols = enterLabel;
						}
				
					break;
	     	   case 0xD:	
	     		// letters / numbers mode key
						Bitmap b = null;
						if(uiState.getMode().equals(UIState.mode.letters))
							b = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_123_color);
						else
							b = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_abc_color);
				
						Image = b;
					
					break;
	     	   case 0x10:	
	     		// shift key in letters mode, symbols key otherwise
						
						if(uiState.getMode().equals(UIState.mode.letters)){
							// When the core interface is absent, the plain shift icon is shown
							// without asking for the caps state.
							if(UrgentSharedData.INTERFACES.m_IWPCB != null)
							{
								if(UrgentSharedData.INTERFACES.m_IWPCB.get_Caps()){
									b = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_cap_pres);
								}else{
									b = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_shift);
								}
							}
							else
								b = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_shift);					
						}
						else
							b = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_sym);

					Image = b;		
					break;
	     	   case 0x11:	
	     		// change keyboard size key       
						if(uiState.getSize().equals(UIState.size.full)){
							b = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_large);
						}else{
							b = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_small);
						}
					Image = b;
	     		
				break;
	     	   default:
				break;
	     	   }
		}
		// An icon takes precedence over text. Text is drawn only when it is non-null and
		// non-empty, so a key with neither stays blank.
		if(Image != null)
		{
			drawDrawBitMapKey(Image, destRect, alphaTransperent, isKeyPressed, public_ColorChosen, cv, keyId);
		}
		else if("".equals(zoneSymbols) == false && zoneSymbols != null)
		{
			drawLettersKey(zoneSymbols, destRect, zoneExtraSymbol, posExtraSymbol, alphaTransperent, isKeyPressed, public_ColorChosen, lowerCase, Image_BG1, cv, keyId);
		}
	}

	/**
	 * Nothing is cached per size, because onDraw takes every measurement from the view's current
	 * width and height.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
	}
	

	/**
	 * Get the symbol of a x touch position
	 * @param ownView the own view
	 * @param symbols string of all symbols in this view
	 * @param vector MotionEvent
	 * @return the symbol
	 */
	@Override
	char getTouchSymbol(View ownView, String symbols, MotionEvent vector) {
		// A null or empty symbol string yields '\0', which onTouch treats as nothing touched.
		if (symbols == null)
			return '\0';
		if (symbols.length() == 0)
			return '\0';
		double iX = vector.getX();
		// When the x position falls outside the view's width, the down position is converted to
		// view coordinates using the view's screen location. A finger that slid off the key
		// therefore picks the cell where it first landed.
		if (iX < 0 || iX >= ownView.getWidth()) {
			int[] loc = new int[2];
			ownView.getLocationOnScreen(loc);
			iX = this.startX - loc[0];
		}
		int symbolsCount = symbols.length();
		double symbolWidth = ownView.getWidth();
		// Cells are equal width. With a 300 px view and three symbols, x = 250 gives 250 / 300 * 3
		// = 2.5, truncated to index 2, the third symbol; x = 99 gives 0.99, which is index 0.
		int index = (int) (iX / symbolWidth * symbolsCount);
		return symbols.charAt(index);
	}

    /**
     * Draws a key showing an icon.
     */
    private void drawDrawBitMapKey(Bitmap img, Rect l_rectCell, int  alphaKeyBoard,
            boolean isKeyPress, int public_ColorChosen, Canvas cv, Integer keyId) {

        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawDrawBitMapKey : BEGIN");

        // Paints a solid background and then the icon in a box with a margin of one sixth of the
        // cell on each side, keeping the box at a width-to-height ratio of 0.8 and centring it.
        final float Fx = (float) l_rectCell.left;
        final float Fy = (float) l_rectCell.top;
        final float FH = (float) l_rectCell.height();
        final float FW = (float) l_rectCell.width();

        float Bx;
        float By;
        float BW;
        float BH;

        getAverageResolution();

        float borderLineStrokeWidth = 2.0f;
        //Top Zone
        float TTy;
        float TRx;
        float TLx;
        float TBy;

        float BBy;

        //Bitmap Area
        float BMx;
        float BMy;
        float BMW;
        float BMH;
        float BMW1;
        float BMH1;
        float BRx;
        float TMRx;
        float TMLx;
        float TMTy;
        float TMBy;
        float bmRight;
        float bmBottom;

        // All top-zone insets are zero, so the background area equals the whole cell.
        TTy    = (float)0;
        TBy    = (float)0;
        TRx    = (float)0;
        TLx    = (float)0;

        //Initialize Bitmap and Background Zone

        Bx  =Fx + TLx;
        By  = Fy + TTy;

        BW  = (float) l_rectCell.width() - (TRx + TLx);
        BH  = (float) l_rectCell.height() - (TTy + TBy);

        BBy = By + BH;
        BRx = Bx + BW;
        float cornerRadius = (float)0.;   // radius of oval corners

        float TBorderFactor = 6; //factor for the border around drawings

        // Each margin is one sixth of the cell. A 120 x 60 cell gets 10 px at top and bottom and
        // 20 px at left and right, leaving an 80 x 40 area.
        TMTy    = (BH / TBorderFactor);
        TMBy    = (BH / TBorderFactor);
        TMLx    = (BW / TBorderFactor);
        TMRx    = (BW / TBorderFactor);

        BMx     = Bx + TMLx;
        BMy     = By + TMTy;
        BMW     = BW - (TMRx + TMLx);
        BMH     = BH - (TMTy + TMBy);
        bmBottom = BMy + BMH;
        bmRight  = BMx + BMW;

        int normalState = adjustColor(public_ColorChosen, 0.14f);
        Color.rgb(238, 232, 205);
        int keyOverlay = public_ColorChosen;
        int backgroundColor;
        // Keys 5, 8, 10, 11, 13, 16, 17 and 19 rest in the chosen key colour and show the
        // adjustColor variant when pressed. All other keys do the reverse, so a press always swaps
        // between the two colours.
        if(keyId != 5 && keyId != 8 && keyId != 10 && keyId != 11 && keyId != 13 && keyId != 16 && keyId != 17 && keyId != 19 )
        {
            if(isKeyPress)
                backgroundColor = keyOverlay;
            else
                backgroundColor = normalState;
        }
        else
        {
            if(isKeyPress)
                backgroundColor = normalState;
            else
                backgroundColor = keyOverlay;
        }

        p_DrawBitMap_BG.setColor(backgroundColor);
        // The background rectangle extends 10 px below the bottom edge of the cell.
        RectF rectGBBG = new RectF(Bx, By, BRx ,BBy+10);
        p_DrawBitMap_BG.setAntiAlias(true);
        cv.drawRoundRect(rectGBBG, cornerRadius, cornerRadius, p_DrawBitMap_BG);

        p_DrawBitMap_Bitmap.setAntiAlias(true);
        p_DrawBitMap_Bitmap.setFilterBitmap(true);
        p_DrawBitMap_Bitmap.setDither(true);

        p_DrawBitMap_BorderLine.setColor(0xff888888);
        p_DrawBitMap_BorderLine.setStrokeWidth(borderLineStrokeWidth);
        // The border alpha is the complement computed in onDraw.
        p_DrawBitMap_BorderLine.setAlpha(alphaKeyBoard);

        // The box starts at 0.8 of the area height. In the 80 x 40 area a width of 32 fits, so the
        // box is 32 x 40 at (44, 10). In the 20 x 40 area of a 30 x 60 cell, the width is capped
        // at 20 and the height becomes 20 / 0.8 = 25, placed at (5, 17.5).
        BMW1 = BMH*0.8f;
        BMH1 = BMH;

        //Resize the bitmap area by keep ratio
        if( BMW1 > BMW )
        {
            BMW1 = BMW;
            BMH1 = BMW1/0.8f;
        }

        BMx     = Bx + ( (BW - BMW1) / 2.0f );
        BMy     = By + ( (BH - BMH1) / 2.0f );

        RectF rectfTop = new RectF(BMx, BMy, ( BMx + BMW1) , (BMy + BMH1));

        if(img != null){
            p_DrawBitMap_Bitmap.setColor( adjustColor( UrgentSharedData.KeyColors.getKeyFontColor(), 0.14f));
            // Only the icon's alpha channel is drawn, tinted with the adjusted font colour set on
            // the paint, so every icon takes the theme colour whatever colours it was drawn with.
            cv.drawBitmap(img.extractAlpha(), null, rectfTop, p_DrawBitMap_Bitmap);
        }

        // Keys 8, 10, 11, 13, 16, 17 and 19 also get a one-line border along the top edge.
        if(keyId==8 || keyId==10 || keyId==11 || keyId==13 || keyId==16 || keyId==17 || keyId==19 ){
            p_DrawBitMap_BorderLine.setColor(0xff888888);
            cv.drawLine(Fx+0, Fy+0, Fx+FW, Fy+0, p_DrawBitMap_BorderLine);

        }

        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawDrawBitMapKey : END");
    }


    /**
     * Draws a list of symbols, one per equal-width cell.
     */
     private void drawLettersKey(String zoneSymbols, Rect l_rectCell,
              String zoneExtraSymbol, int posExtraSymbol, int alphaKeyBoard,
             boolean isKeyPress, int public_ColorChosen,
             boolean lowerCase, Bitmap Image_BG1, Canvas cv, Integer keyId) {

        //Border

        float frameBorderStrokeWidth = 3.0f;
        float zoneLineStrokeWidth = 2.0f;
        float verticalLineStrokeWidth = 3.0f;
        float borderLineStrokeWidth = 2.0f;

        final float Fx = (float) l_rectCell.left;
        final float Fy = (float) l_rectCell.top;
        final float Fw = (float) l_rectCell.width();
        float Fh = (float) l_rectCell.height();

        //Use for draw the background zone
        float Bx;
        float By;
        float BW;
        float BH;

        //MiddleZone
        float BBy;
        float CW;
        float Hchar;

        float fontSize_ExtraSymbol;
        float YOffset_ExtraSymbol;

        // Size, scale and typeface of both text paints are saved here and restored at the end,
        // because this method changes them on paints shared by every draw.
        float fSize1 = p_Letters_text1.getTextSize(); //save the current text size of P1
        float fScaleX1 = p_Letters_text1.getTextScaleX();
        Typeface ft1 = p_Letters_text1.getTypeface();

        float fSize2 = p_Letters_text2.getTextSize(); //save the current text size of P2
        float fScaleX2 = p_Letters_text2.getTextScaleX();
        Typeface ft2 = p_Letters_text2.getTypeface();

        //PRECISE MODE
        if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys18", "drawZonePreciseMode : DRAW (PRECISE) *** DRAW PRECISE KEYS ***");
        // Each character gets a cell of width BW / numChars. onDraw calls this method only with
        // non-empty text, so the count is never 0.
        float numChars = zoneSymbols.length();

        //Initialize Bitmap and Background Zone

        Bx  =Fx;
        By  = Fy;
        BW  = (float) l_rectCell.width();
        BH  = (float) l_rectCell.height();
        BBy = By + BH;
        float BRx_backgound = Bx + BW;
        Shader shader_Gradient = null;
        float Hfactors = 0.42f; //for height of the middle text
        float Hfactors2 = 0.25f;
        float BYOffset = 0.2f;
        float cornerRadius = (float)0.;   // radius of oval corners
        float fontSize;
        float TBorderFactor = 6; //factor for the border around drawings

        // The main text is 0.42 of the cell height, so a 60 px tall cell gives 25.2 px. The extra
        // symbol uses 0.25 of the height.
        fontSize = (BH * Hfactors);
        fontSize_ExtraSymbol = (BH * Hfactors2);
        YOffset_ExtraSymbol = (BH * BYOffset);
        Hchar = fontSize;
        CW    = (BW / numChars);

        float BBy_factor = 0.2f; // distance between uppper and lower guide lines
        float BBy_Ty = BH * BBy_factor;
        float BBy_By = BH * BBy_factor;

        int normalState = adjustColor(public_ColorChosen, 0.14f);
        Color.rgb(238, 232, 205);
        int keyOverlay = public_ColorChosen;

        RectF rectF1 = new RectF(Fx, Fy, Fx+Fw,Fy+Fh);
        // Keys 0, 1, 2, 3, 4, 7, 8 and 11 rest in the chosen key colour and switch to the adjusted
        // colour when pressed; the others do the opposite. Both stops of each gradient hold the
        // same colour, so the background fills solid.
        if(keyId != 1 && keyId != 2 && keyId != 3 && keyId != 4 && keyId != 0 && keyId != 7 && keyId != 8 && keyId != 11 )
        {
                if(isKeyPress)
                    shader_Gradient = new LinearGradient(Bx, By, Bx,BBy,
                            new int[]{keyOverlay,keyOverlay},
                            new float[]{0, 0.9f},
                            Shader.TileMode.CLAMP);


                else
                    shader_Gradient = new LinearGradient(Bx, By, Bx,BBy,
                            new int[]{normalState,normalState},
                            new float[]{0, 0.9f},
                            Shader.TileMode.CLAMP);
        }
        else 
        {
            if(isKeyPress)
                shader_Gradient = new LinearGradient(Bx, By, Bx,BBy,
                        new int[]{normalState,normalState},
                        new float[]{0, 0.9f},
                        Shader.TileMode.CLAMP);

            else
                 shader_Gradient = new LinearGradient(Bx, By, Bx,BBy,
                            new int[]{keyOverlay,keyOverlay},
                            new float[]{0, 0.9f},
                            Shader.TileMode.CLAMP);
        }

        p_Letters_BG.setShader(shader_Gradient);

        // Setting the alpha after the shader applies the complement alpha on top of the shader's
        // colours.
        p_Letters_BG.setAlpha(alphaKeyBoard);
        p_Letters_BG.setAntiAlias(true);
        cv.drawRoundRect(rectF1, cornerRadius, cornerRadius, p_Letters_BG);

        // An optional background image is fitted the same way as the icon in drawDrawBitMapKey:
        // one-sixth margins, a box of width-to-height ratio 0.8, centred in the cell.
        if(Image_BG1 != null)
        {
            p_Letters_Bitmap.setAntiAlias(true);
            p_Letters_Bitmap.setFilterBitmap(true);
            p_Letters_Bitmap.setDither(true);

            float TMTy    = (BH / TBorderFactor);
            float TMBy    = (BH / TBorderFactor);
            float TMLx    = (BW / TBorderFactor);
            float TMRx    = (BW / TBorderFactor);

            float BMx     = Bx + TMLx;
            float BMy     = By + TMTy;
            float BMW     = BW - (TMRx + TMLx);
            float BMH     = BH - (TMTy + TMBy);
            float bmBottom = BMy + BMH;
            float bmRight  = BMx + BMW;
            float BMW1 = BMH*0.8f;
            float BMH1 = BMH;

            //Resize the bitmap area by keep ratio
            if( BMW1 > BMW )
            {
                BMW1 = BMW;
                BMH1 = BMW1/0.8f;
            }

            BMx     = Bx + ( (BW - BMW1) / 2.0f );
            BMy     = By + ( (BH - BMH1) / 2.0f );
            RectF rectfTop = new RectF(BMx, BMy, ( BMx + BMW1) , (BMy + BMH1));
            cv.drawBitmap(Image_BG1, null, rectfTop, p_Letters_Bitmap);
        }

        int pAlpha = alphaKeyBoard;

        p_Letters_Frame.setColor(0xff000000);
        p_Letters_Frame.setStrokeWidth(frameBorderStrokeWidth);
        p_Letters_Frame.setAlpha(pAlpha);
        p_Letters_ZoneLine.setColor(0xff888888);
        p_Letters_Frame.setStrokeWidth(zoneLineStrokeWidth);

        Shader shader_ZoneLine = new LinearGradient(Bx, By, Bx,BBy,
                0xff888888,
        0xffcccccc,
        Shader.TileMode.CLAMP);

        p_Letters_ZoneLine.setShader(shader_ZoneLine);
        p_Letters_ZoneLine.setAlpha(pAlpha);
        p_VerticalLine.setColor(0xff888888);
        p_VerticalLine.setStrokeWidth(verticalLineStrokeWidth);
        p_VerticalLine.setAlpha(pAlpha);
        p_BorderLine.setColor(0xff888888);
        p_BorderLine.setStrokeWidth(borderLineStrokeWidth);
        p_BorderLine.setAlpha(pAlpha);

        p_Letters_text1.setTextSize(fontSize);
        p_Letters_text1.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
        p_Letters_text1.setAlpha(alphaKeyBoard);
        p_Letters_text1.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
        p_Letters_text1.setAntiAlias(true);
        p_Letters_text2.setTextSize(fontSize_ExtraSymbol);
        p_Letters_text2.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
        p_Letters_text2.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
        p_Letters_text2.setAlpha(alphaKeyBoard);
        p_Letters_text2.setAntiAlias(true);

        Rect rect1 = new Rect();
        String aSymbol = "w";
        p_Letters_text1.getTextBounds(aSymbol, 0, aSymbol.length() - 1, rect1);
        float TmH = rect1.height();
        float TmW = p_Letters_text1.measureText(aSymbol);
        float ratioHWText = TmH / TmW;
        float TtW = BW/numChars;
        // The width of 'w' is used as the widest glyph. If it takes more than 90% of a cell, the
        // main text is squeezed horizontally by the ratio of cell width to that width. For
        // example, a 40 px 'w' in a 30 px cell gives a scale of 0.75.
        float TWfactor = TtW / TmW; //scalex that will fit 'w' with its height (center position)
        float textLineHeight = TmH*(1.0f+ratioHWText); //each line height

        if(TmW > (0.9f)*(TtW)) p_Letters_text1.setTextScaleX(TWfactor);

        Hchar =fontSize;

        for (int i=0;i<numChars;i++){ //Draw each character of the string
              //Computes the place to draw the text per character

              String symbolToDraw = zoneSymbols.substring(i,i+1);
              float symbolWidth = p_Letters_text1.measureText(symbolToDraw);

              // Each character is centred in its own cell, with the baseline a third of the font
              // size below the cell's middle. With BW 300, three characters and BH 60, the second
              // character is centred at x 150 and its baseline sits at 30 + 25.2 / 3 = 38.4.
              float Sx = Bx + (CW/2) - (symbolWidth/2) + (i*CW);
              float Sy = By + (BH/2) + (Hchar/3);
              if(lowerCase){
                  Sy  = By + (BH/2) + (Hchar/3);
              }

                // An apostrophe is lowered by an eighth of the font size.
                if(symbolToDraw.equals("'")  )
                {
                    cv.drawText(symbolToDraw, Sx, Sy + Hchar/8 , p_Letters_text1);
                }
                else
                {
                    // On key 4 only, '@' is drawn at 0.41 of the cell height and raised by a fifth
                    // of the main font size.
                    if(keyId ==4 )
                    {
                        if( symbolToDraw.equals("@") )
                        {
                            fontSize = (BH * 0.41f);
                            p_Letters_text1.setTextSize(fontSize);

                            cv.drawText(symbolToDraw, Sx, Sy - (Hchar/5), p_Letters_text1);

                            p_Letters_text1.setTextSize(fSize1);
                        }
                        else
                        {
                            cv.drawText(symbolToDraw, Sx, Sy , p_Letters_text1);
                        }
                    }
                    else
                    {
                        cv.drawText(symbolToDraw, Sx, Sy , p_Letters_text1);
                    }
                }

                  //Draws the extra symbols
                  if(((posExtraSymbol == 1 && i == 1) || (posExtraSymbol == 2 && i == 3)) || (posExtraSymbol == 3 && i == 2)){

                    symbolToDraw = zoneExtraSymbol;
                    symbolWidth = p_Letters_text2.measureText(symbolToDraw);
                    float ESx = (Bx - (symbolWidth/2) + (i*CW));
                    if(posExtraSymbol == 2) ESx -= (symbolWidth/2);

                    // The vertical offset starts at 0.2 of the cell height. An apostrophe adds
                    // 0.23 of the height, a dot subtracts 0.05 and a dash adds 0.12, each also
                    // switching to bold at the main size plus one. For example, an apostrophe in a
                    // 60 px cell sits at 12 + 13.8 = 25.8 px.
                    if(symbolToDraw.equals("'")  )
                    {
                        p_Letters_text2.setTextSize(fontSize+1);
                        p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);
                        YOffset_ExtraSymbol += 0.23f * BH;
                    }
                    if(symbolToDraw.equals(".")  )
                    {
                        p_Letters_text2.setTextSize(fontSize+1);
                        p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);
                        YOffset_ExtraSymbol -= 0.05f * BH;
                    }
                    if(symbolToDraw.equals("-")  )
                    {
                        p_Letters_text2.setTextSize(fontSize+1);
                        p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);
                        YOffset_ExtraSymbol += 0.12f * BH;
                    }

                    if(CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: symbolToDraw='" + symbolToDraw + "'");
                    if(CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: By="+By+", YOffset_ExtraSymbol="+YOffset_ExtraSymbol+", fontSize="+fontSize);
                    float ESy = By + YOffset_ExtraSymbol;
                    if(CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: ESy="+ESy);
                    cv.drawText(symbolToDraw, ESx, ESy, p_Letters_text2);

                }

          }

          // The bottom border is drawn 5 px above the cell's lower edge.
          float _movedDownPX = 5;
          Fh-= _movedDownPX;

              // border above and below keys 3 and 4
              if(keyId==3 || keyId== 4)
              {
                  // Keys 3 and 4 get lines at the top and at the raised bottom; key 8 gets a top
                  // line only, and all other keys get none.
                  cv.drawLine((Fx+0),(Fy+0),(Fx+Fw),(Fy+0),p_BorderLine);
                  cv.drawLine((Fx+0),(Fy+Fh),(Fx+Fw),(Fy+Fh),p_BorderLine);
              }
              else 
              {
                 if(keyId==8)
                 {
                     p_BorderLine.setColor(0xff888888); //gray
                     cv.drawLine((Fx+0),(Fy+0),(Fx+Fw),(Fy+0),p_BorderLine);
                 }
              }
              

        // Restores the text paints so the next draw starts from the settings saved on entry.
        p_Letters_text1.setTextSize(fSize1);
        p_Letters_text1.setTextScaleX(fScaleX1);
        p_Letters_text1.setTypeface(ft1);
        p_Letters_text2.setTextSize(fSize2);
        p_Letters_text2.setTextScaleX(fScaleX2);
        p_Letters_text2.setTypeface(ft2);

    }



	/**
	 * Returns false, so this handler reports no long-press job; longPressOnChar below is empty to
	 * match.
	 */
	@Override
	boolean hasLongPressJob() {
		return false;
	}

	@Override
	void longPressOnChar() {
	}


	/**
	 * Hides the gesture instructions popup before forwarding the language switch. If hiding fails,
	 * the error is logged and the switch still goes ahead.
	 */
	@Override
	void language() {
		//hide gesture view
		try {
			m_screenManager.hideView("key.gesture.instructions");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		m_IEvents.language();
	}
	
	/**
	 * Forwards straight to m_IEvents with no change to local state; colorpicker below does the
	 * same.
	 */
	void microphone() {
		m_IEvents.microphone();
	}

	void colorpicker() {
		m_IEvents.colorpicker();
	}

}
