/*
 * Shows three rows of symbols read from resource settings, maps touches onto them and turns each
 * release into a typed character, a swipe that switches the displayed portion of the layout, or a
 * shift. In onTouch, ACTION_DOWN hit-tests with getSymbolFromXY and schedules a PressOperation
 * that may swap the grid for an accent row, ACTION_MOVE re-tests and cancels that operation after
 * a long move, and ACTION_UP goes to keyUp_imp, which posts a ProcessJob ending in processKey.
 * update() must fill m_arrSymbols before any hit test or draw. Hit tests divide by the bounds that
 * onDraw stores in destDrawArea. Lock state, touched symbols and long-press tables are static and
 * shared by every instance.
 */
package com.si.sk.ime.server;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import RalveNex.com.CoreAdapter;

import CyleVel.com.CoreFacade;
import CyleVel.com.MotionControlBase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.si.sk.ime.server.keyhandlers.ISoftKeyEvent;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;

import java.util.HashMap;
import java.util.Map;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.IMapResourceValues;
import utils.reflected.IResourceSettingsEntry;
import utils.reflected.IUnknown;
import utils.reflected.Initial;
import utils.reflected.InjectEvent;
import utils.reflected.ReflectedClass;
import utils.reflected.creator;
import utils.reflected.inject_auto;
import utils.reflected.propertyRef;
import utils.resources.resourceSettings;
import utils.resources.roleInView;

@roleInView(role = "half_precise")
public class PreciseHalfKBView extends ManagedView implements View.OnTouchListener {
	/**
	 * Delay in milliseconds between ACTION_DOWN and the long-press operation that may show
	 * accents; a move beyond m_MoveDistance or a key up within this time deactivates it.
	 */
	private static final long LONG_PRESS_TOUT = 400;
	static final int TOPICS_IN_THEME = 3;
	/**
	 * Shared callback consulted by processKey; when its isWPNeeded() is false, every character
	 * goes to the terminate-by-symbol action instead of being appended.
	 */
	public static ITouchActionResult sm_MainCallback;
	@InjectEvent
	private ISoftKeyEvent m_IKeyEvents;
    /**
     * Static map holding one Handler under key 1, rebuilt by every init; a no-argument Handler
     * binds to the looper of the thread running init, so long-press operations run on that thread.
     */
    static HashMap<Integer, Handler> m_longPressExecutor = null;
    /**
     * Pending or finished long-press operations, always stored under key 1, so at most one exists
     * at a time; because it is static, every instance shares it.
     */
    static HashMap<Integer, PressOperation> m_LongPressOperationForKeys = new HashMap<Integer, PressOperation>();
	

    /** Flag indicating if the up action was cancelled */
    private static boolean isUpActionCancelled = false;
    /**
     * Set by a sector-3 swipe in keyUp_imp; while it is set, the release types the first touched
     * symbol in upper case, and processKey clears it after calling UnShift.
     */
    private static boolean m_bShiftUpSwipe = false;
    /** Flag indicating if the pin key lock is on */
    private static boolean isLocked = false;
    /** The pin key bitmap */
    private static Bitmap pinKey = null;

    /** The character reported when the pin key area is touched. */
    public static char LockChar = (char) 0x07;


    /** The time of the last accepted pin key press. */ 
    static long startPressLockKeyTime = 0;

    /**
     * Shared UI state, read in update() and onDraw() for the letter case; the casts there assume a
     * UIState is stored.
     */
    @propertyRef(sharingID = "config.properties.uiState")
    IDynamicProperty m_IUIState;
    /**
     * Map from a lower-case character to a key number, loaded in update() and used by keyFromChar
     * to pick the byte passed to Append.
     */
    @propertyRef(sharingID = "States.MapSymbols2Keys")
    IDynamicProperty m_refCharacters;
    /**
     * Invoked by processKey with a single Character for any character that is not appended through
     * the core.
     */
    @CallRef(callID = "Controller.terminateBySymbol")
    IDynamicAction m_ITerminateBySymb;
    /**
     * Settings whose entries "0", "1" and "2" each hold one string per target and portion;
     * update() reads value m_iHalf + 3 * m_iTarget from each.
     */
    @resourceSettings
    IMapResourceValues m_mapSettingsParams;

    /** Symbols of the accent row. */
    static String accentedSymbols = null;

    /**
     * Result of the latest hit test; getSymbolFromXY(0, 0) and getTouchedSymbol() return it, and
     * keyUp_imp types it on an ordinary release.
     */
    private static LongPressResult LastTouchedSymbol = null;
    /**
     * Result of the hit test at ACTION_DOWN; after a sector-3 swipe this symbol is typed rather
     * than the one under the finger at release.
     */
    private static LongPressResult FirstTouchedSymbol = null;

    /** The long press view supplying the accents of a symbol. */
    private LongPressView accents;

    int mm = 0;
    /**
     * Snapshot taken in update(); only its case decides whether the rebuilt rows are upper or
     * lower case.
     */
    UIState m_uiState;
    Map<Character, Integer> m_mapProps;
    /**
     * Rows of the grid, one string per row, rebuilt by update(); onDraw rewrites its entries in
     * place with the current case.
     */
    String [] m_arrSymbols;
    /**
     * When non-null, replaces m_arrSymbols for hit testing and drawing; the long-press runnable
     * sets it to a single row of accents, and update(), keyUp and that runnable clear it.
     */
    String [] m_arrAccents;
    /**
     * Enables the Log.d output in keyUp_imp and processKey.
     */
    boolean DEBUG = false;
	/**
	 * Two groups of key numbers; they hold the same sets that keyFromChar folds into 1 (0, 1, 3)
	 * and 2 (2, 4, 7).
	 */
	int[][] m_arrKeys = new int[2][];
    /**
     * Index of the displayed portion: 0 or 1 when m_iTarget is 0, and 0 to 2 when it is 1; swipes
     * in keyUp_imp step it and setTarget resets it to 0.
     */
    int m_iHalf = 0;
	//
	// Swipe
	//
    float xPositionStart = -1;
    /**
     * Together with xPositionStart, the position of the latest ACTION_DOWN, from which move
     * distances are measured; both return to -1 after a release that reaches keyUp().
     */
    float yPositionStart = -1;
 
    /**
     * Injected manager used by keyUp_imp to hide the "longpress.symbols" view after a release
     * unless the lock is on.
     */
    @inject_auto
    private SkScreenManager m_screenManager;
    
    /**
     * Move threshold, set to 5 millimetres here and converted to pixels in init; a move farther
     * than this from the down position cancels the long press.
     */
    double m_MoveDistance = 5;
    private Boolean lockDisplay = false;
	/**
	 * Both constructors end in init(), which runs after the field initializers, so the objects it
	 * creates are not overwritten by the null defaults declared further down.
	 */
	public PreciseHalfKBView(Context context, AttributeSet attrs)
    {
		super(context, attrs);
		init(context);
	}

	@creator(configProperties = "prop.context")
	public PreciseHalfKBView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Creates the drawing objects and the long-press handler, registers for UI state updates and
	 * converts the move threshold to pixels. The lock flag and pin bitmap are static, so setLocked
	 * here reapplies whatever state an earlier instance left.
	 */
	public void init(Context context)
	{
		m_arrKeys[0] = new int[]{1, 3, 0};
		m_arrKeys[1] = new int[]{2, 4, 7};
		// m_listenState is a field initializer, so it already exists when this registers it; the
		// listener calls update() and invalidate() on each state notification.
		connectEvents();

        destDrawArea = new Rect();
        highlightDrawArea = new RectF();
        destPinKeyDrawArea = new RectF();
        paintBG1 = new Paint();
        paintBG2 = new Paint();
        paintSymbol = new Paint();
        paintAccentSymbol = new Paint();
        paintHL = new Paint();
        m_Context = context;
        highlightActive = false;
        pinKeyHeight = 0.0f;
    	setLocked(isLocked);
    	// Starting the debounce clock now means the pin region cannot toggle the lock within
    	// PRESS_LOCKKEY_TIMEOUT (330 ms) of a view being created.
    	startPressLockKeyTime = System.currentTimeMillis();
    	// Replaces the static map, so every instance posts long presses through the Handler
    	// created by the newest view.
    	m_longPressExecutor = new HashMap<Integer, android.os.Handler>();
		m_longPressExecutor.put(1, new Handler());
		
		try
		{
		    // convert the move distance from millimetres to pixels
		    float xScreenDensity = SKApplication.getInstance().getResources().getDisplayMetrics().xdpi;
		    // Millimetres to pixels: divide by 25.4 to get inches, multiply by xdpi and add 0.5.
		    // For an xdpi of 320 this gives 5 / 25.4 * 320 + 0.5 ≈ 63.5 pixels.
		    m_MoveDistance = ((m_MoveDistance / 25.4f) * xScreenDensity) + 0.5;
			// Source of accents for a symbol, queried by the long-press runnable built in keyDown.
			accents = new LongPressView(context, 0, true);
			m_arrAccents = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	  /**
	   * Registers m_listenState for UI state notifications; a failure is only printed, and the
	   * view is then not refreshed by state changes.
	   */
	  public void connectEvents() {
		    try {
		      SKApplication.getInstance().registerEventListener(UIStateBuilder.STATE_UPDATE_NOTIFICATION, INewStateUpdated.class, m_listenState);
		    }
		    catch (Exception ex) {
		      ex.printStackTrace();
		    }
		  }

	  /**
	   * Listener passed to registerEventListener; queryInterface answers for IUnknown and
	   * INewStateUpdated only, returning null for any other interface.
	   */
	  class NewStateUpdated implements INewStateUpdated
	  {
	    @Override
	    public IUnknown queryInterface(Class clazz) {
	      if (clazz.equals(IUnknown.class) || clazz.equals(INewStateUpdated.class)) {
	        return this;
	      }
	      return null;
	    }

	    @Override
	    public void onNewState(UIState aState, boolean bVewChanged) {
	    	update();
			invalidate();
	    }
	  }

	  
	  NewStateUpdated m_listenState = new NewStateUpdated();

	  /**
	   * Rebuilds m_arrSymbols from the settings and the shared state and drops any accent row. For
	   * each row i from 0 to 2 it takes entry "i" and picks the value at m_iHalf + 3 * m_iTarget,
	   * so target 1 with portion 2 uses value 5. It then substitutes characters and applies the
	   * current case. If reading a shared property fails, the previous m_uiState or m_mapProps is
	   * kept.
	   */
	  @Initial(strPropertiesID="")
	  	void update()
	    {
	    	try {
		    	m_uiState = (UIState) m_IUIState.get();
			} catch (ReflectedClass.CallExceptionWrapper e1) {
				e1.printStackTrace();
			}
	        try {
				m_mapProps = (Map<Character, Integer>)m_refCharacters.get();
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}

	        // Always three rows, one per settings entry; hit testing and drawing take the row
	        // count from this array's length.
	        m_arrSymbols = new  String[3];
	        for (int i = 0; i < 3; ++i)
	        {
	        	String key = String.valueOf(i);
	        	IResourceSettingsEntry en = m_mapSettingsParams.getEntry(key);
	        	String [] values = en.getValues();
	        	// Order matters here. Each '~' becomes ';' first, then each space becomes '~', so
	        	// spaces end up as '~' and the original tildes as ';' instead of both collapsing
	        	// into one character.
	        	String s = (values[m_iHalf + 3 * m_iTarget]).replace('~', ';').replace(' ', '~');
	        	// Only for target 1 or higher is each lower-case 'e' shown as '='. This runs
	        	// before the case change, so an upper-case 'E' in the setting is not replaced.
	        	if (m_iTarget >= 1)
	        		s = s.replace('e', '=');
	        	if (m_uiState.getCase().equals(UIState.l_case.upper))
	        		s = s.toUpperCase();
	        	else
	        		s = s.toLowerCase();
	        	m_arrSymbols[i] = s;
	        }

	        // Every rebuild drops the accent row, so a state change during a long press returns to
	        // the plain grid.
	        m_arrAccents = null;
	    }

	    /**
	     * Turns an input where larger means more transparent into a paint alpha. Inputs above 240
	     * snap to 255 before the reversal, so 241 gives alpha 0; 100 gives 155, and 0 gives 255,
	     * which is opaque.
	     */
	    public void setTransparency(int aTransparency)
	    {
		      if(aTransparency > 240) { aTransparency = 255; }     // round  to fully opaque
		      aTransparency = 255 - aTransparency; // reverse 0 to 240 range
	          transparency = aTransparency;
	    }

	    /**
	     * Use the following method to set the background color.
	     * @method setBackgroundColor
	     * @param  aColorValue  The color value for the background.
	     */
	    @Override
	    public void setBackgroundColor(int aColorValue)
	    {
	    	backgroundColor = aColorValue;
	    }

	    /**
	     * Use the following method to set the highlight color.
	     * @method setHighlightColor
	     * @param  aColorValue  The color value for the highlight.
	     */
	    public void setHighlightColor(int aColorValue)
	    {
	    	highlightColorDefault = aColorValue;
	    }

	    /**
	     * Use the following method to get the character based on the XY position. Touching the
	     * area above the symbols toggles the pin key lock and returns the lock character.
	     * @method getSymbolFromXY
	     * @param  Xpos  The X coordinate of the point that triggers the gesture.
	     * @param  Ypos  The Y coordinate of the point that triggers the gesture.
	     * @return LongPressResult  The character and results of the testing as an LongPressResult object.
	     */
	    public LongPressResult getSymbolFromXY(float Xpos, float Ypos)
	    {
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.getSymbolFromXY Xpos=" + Xpos + ", Ypos=" + Ypos + ", symbolGroupID=" + symbolGroupID + ", accentID=" + accentID);
	        /**
	         * Zero coordinates return the last touched symbol.
	         */
	        if (Xpos == 0 && Ypos == 0)
	        {
	            // Coordinates (0, 0) return the previous result without a new hit test, so a real
	            // touch exactly at the top-left corner is answered the same way.
	            return LastTouchedSymbol;
	        }
	        char char_ = 0;
	        // pinKeyHeight is multiplied by this average resolution wherever it is turned into
	        // pixels, here as in drawing and highlighting.
	        float screenRes = this.getAverageResolution();
	        //
	        // Determine the symbol depending on the targeted group
	        //
	        boolean isVerticalDivide = false;
	        int numOfColumns = 0;
	        int numOfRows = 0;
	        int colIndex = 0;
	        int rowIndex = 0;
	        
	        String[] currentSymbolGroup = m_arrSymbols;
	        if (m_arrAccents != null)
	            currentSymbolGroup = m_arrAccents;
	        
	        // Grid size comes from the active row set: the row count is the number of strings and
	        // the column count is the longest string, so shorter rows have empty cells on the
	        // right.
	        for (String lstr : currentSymbolGroup)
	        {
	            if (lstr.length() > numOfColumns)
	                numOfColumns = lstr.length();
	            numOfRows++;
	        }
	        //
	        // Calculate the numOfColumns and numOfRows dimensions and offsets X,Y
	        //
	        if (destDrawArea == null && CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.getSymbolFromXY: *** destDrawArea=null");
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.getSymbolFromXY: destDrawArea.width=" + destDrawArea.width() + ", height=" + destDrawArea.height());
	        //
	        // Calculate the index for numOfColumns and numOfRows
	        //

	        Ypos = Ypos - pinKeyHeight * screenRes;
	        // Row = Y below the pin strip, divided by the height without the strip, times the row
	        // count. With a height of 300, no pin strip and 3 rows, Y = 150 gives 150 / 300 * 3 =
	        // 1.5, truncated to row 1.
	        rowIndex = (int) (Ypos / ((float) destDrawArea.height() - pinKeyHeight * screenRes) * numOfRows);
	        // Only values above the row count are pulled back. A touch at the very bottom edge can
	        // give exactly numOfRows, which the bounds test before charAt rejects, leaving the
	        // character at 0.
	        if (rowIndex > numOfRows)
	            rowIndex = numOfRows - 1;

	        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            	CLog.d("LongPress3", "LongPressView.getSymbolFromXY rowIndex=" + rowIndex + ", Ypos=" + Ypos + ", pinKeyHeight="+pinKeyHeight+", screenRes="+screenRes);
        	}
	        //Special behavior of pinKey
	        if (Ypos < 0 && rowIndex <= 0)
	        {
	            // Debounce: only a press at least PRESS_LOCKKEY_TIMEOUT (330 ms) after the last
	            // accepted one toggles the lock, so move events arriving over the region within
	            // that time cannot flip it again.
	            boolean acceptNewKeyPress = (((System.currentTimeMillis() - startPressLockKeyTime) >= PRESS_LOCKKEY_TIMEOUT ) ? true : false);
	        	if (CoreFacade.DEBUG_PRINT.USE_LOG) {
	        		CLog.d("LongPress3", "LongPressView.getSymbolFromXY Xpos="
	        				+ Xpos + ", Ypos=" + Ypos);
	        	}
	        	if (acceptNewKeyPress) {
	        		if (CoreFacade.DEBUG_PRINT.USE_LOG) {
		        		CLog.d("LongPress3", "LongPressView.getSymbolFromXY acceptNewKeyPress="+acceptNewKeyPress);
		        	}
	        		startPressLockKeyTime = System.currentTimeMillis();
	                setLocked(!isLocked);
	        	}
	        	// The region reports LockChar whether or not it toggled, and row -1 skips the grid
	        	// lookup and highlight below.
	        	char_ = LockChar;
	        	rowIndex = -1;
	        }
	        if ((numOfRows > 0) && (rowIndex >= 0))
	        {
	            if (rowIndex == (numOfRows - 1) && isVerticalDivide)
	            {
	                float tmpNumOfColumns = (float) accentedSymbols.length();
	                colIndex = (int) (Xpos / (float) destDrawArea.width() * tmpNumOfColumns);
	                if (colIndex > ((int) tmpNumOfColumns - 1))
	                    colIndex = (int) tmpNumOfColumns;

	                if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.getSymbolFromXY: colIndex=" + colIndex + ", rowIndex=" + rowIndex);

	                if (currentSymbolGroup == null)
	                {
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.getSymbolFromXY: *** currentSymbolGroup=null");
	                }
	                char_ = accentedSymbols.charAt(colIndex);
	            }
	            else
	            {
	            	// Column = X / width * columns. With a width of 200 and 4 columns, X = 130
	            	// gives 2.6, which is column 2. A value equal to the column count passes the
	            	// clamp and is caught by the bounds test below.
	            	colIndex = (int) (Xpos / (float) destDrawArea.width() * numOfColumns);
	                if (colIndex > numOfColumns)
	                    colIndex = numOfColumns - 1;
	                if (colIndex < 0)
	                    colIndex = 0;
	                if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.getSymbolFromXY: colIndex=" + colIndex + ", rowIndex=" + rowIndex);
	                if (currentSymbolGroup == null)
	                {
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.getSymbolFromXY: *** currentSymbolGroup=null");
	                }
	                // Keeps char_ at 0 when the cell lies outside the row, including empty cells
	                // at the end of a row shorter than the longest one.
	                if ((rowIndex < currentSymbolGroup.length && rowIndex >-1) && (colIndex < currentSymbolGroup[rowIndex].length()&& colIndex > -1) )
	                   char_ = currentSymbolGroup[rowIndex].charAt(colIndex);
	            }
	            // Highlights the cell even when the lookup left char_ at 0;
	            // setHighlightOfSymbolAtRC leaves the rectangle unchanged for indices outside the
	            // grid.
	            setHighlightOfSymbolAtRC(rowIndex, colIndex, true);
	        }
	        // Each call replaces LastTouchedSymbol, so move events keep it pointing at the cell
	        // under the finger for keyUp_imp.
	        LastTouchedSymbol = new LongPressResult(char_, isAccentedCharacter(char_));
	        return LastTouchedSymbol;
	    }

	    /**
	     * Use the following method to get last returned touch results.
	     * @method getTouchedSymbol
	     * @return LongPressResult  The character and results of the testing 
	     *         as a LongPressResult object.
	     */
	    public LongPressResult getTouchedSymbol()
	    {
	        return LastTouchedSymbol;
	    }
	    
	    /**
	     * Use the following method to get the touch results of the first touch.
	     * @method getFirstTouchedSymbol
	     * @return LongPressResult  The character and results of the testing 
	     *         as a LongPressResult object.
	     */
	    public LongPressResult getFirstTouchedSymbol()
	    {
	        return FirstTouchedSymbol;
	    }

	    /**
	     * Use the following method to test whether a specified Unicode character 
	     * has accents in table.
	     * @method isAccentedCharacter
	     * @param  aChar  The character to test
	     * @return Always false.
	     */
	    private boolean isAccentedCharacter(char aChar)
	    {
	    	// TODO: Need configuration for isAccentedCharacter
	        return false;
	    }

	    /**
	     * Use the following method to change the visibility of a symbol based o X,Y coordinates.
	     * @method setHighlightOfSymbolAtXY
	     * @param  Xpos  The X coordinate of the point that triggers the gesture.
	     * @param  Ypos  The Y coordinate of the point that triggers the gesture.
	     * @param  active  If true then the the symbol at X,Y is highlighted, if 
	     *                 false then highlight is removed.
	     */
	    public void setHighlightOfSymbolAtXY(float Xpos, float Ypos, boolean active)
	    {
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY Xpos=" + Xpos + ", Ypos=" + Ypos + ", symbolGroupID=" + symbolGroupID + ", accentID=" + accentID);
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: active=" + active);
	        // The flag is set even when the point is off the grid; only the rectangle update at
	        // the end depends on the indices.
	        highlightActive = active;
	        if (active)
	        {
	            float screenRes = this.getAverageResolution();
	            boolean isVerticalDivide = false;
	            int numOfColumns = 0;
	            int numOfRows = 0;
	            String[] currentSymbolGroup = m_arrSymbols;
	            if (m_arrAccents != null)
	                currentSymbolGroup = m_arrAccents;
	            for (String lstr : currentSymbolGroup)
	            {
	                if (lstr.length() > numOfColumns) {
	                    numOfColumns = lstr.length();
	                }
	                numOfRows++;
	            }
	            if (destDrawArea == null && CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: *** destDrawArea=null");
	            if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: destDrawArea.width=" + destDrawArea.width() + ", height=" + destDrawArea.height());
	            // Rows share the height left after the pin strip, and the rectangle is pushed down
	            // by the same strip, so it lines up with the row bands of getSymbolFromXY.
	            float rowHeight = (((float) destDrawArea.height() - pinKeyHeight * screenRes) / numOfRows);
	            float colWidth = 0;
	            // Unlike getSymbolFromXY, this resets an overflowing row or column index to 0
	            // instead of clamping it to the last one.
	            int colIndex = 0, rowIndex = (int) ((Ypos - pinKeyHeight * screenRes) / ((float) destDrawArea.height() - pinKeyHeight * screenRes) * numOfRows);
	            if (rowIndex > numOfRows)
	                rowIndex = 0;
	            if (numOfRows > 0)
	            {
	                if (rowIndex == (numOfRows - 1) && isVerticalDivide)
	                {
	                    float tmpNumOfColumns = (float) accentedSymbols.length();
	                    numOfColumns = accentedSymbols.length();
	                    colWidth = ((float) destDrawArea.width() / tmpNumOfColumns);
	                    colIndex = (int) (Xpos / (float) destDrawArea.width() * tmpNumOfColumns);
	                    if (colIndex > ((int) tmpNumOfColumns - 1)) 
	                        colIndex = 0;
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: colIndex=" + colIndex + ", rowIndex=" + rowIndex);
	                    if (currentSymbolGroup == null)
	                    {
	                        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: *** currentSymbolGroup=null");
	                    }
	                }
	                else
	                {
	                    colWidth = (float) destDrawArea.width() / numOfColumns;
	                    colIndex = (int) (Xpos / (float) destDrawArea.width() * numOfColumns);
	                    if (colIndex > numOfColumns)
	                        colIndex = 0;
	                    if (colIndex < 0)
	                        colIndex = 0;
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: colIndex=" + colIndex + ", rowIndex=" + rowIndex);
	                    if (currentSymbolGroup == null)
	                    {
	                        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: *** currentSymbolGroup=null");
	                    }
	                }
	            }
	            // Example: with a height of 300, a width of 200, no pin strip, 3 rows and 4
	            // columns, the point (130, 150) gives row 1 and column 2, so the rectangle is left
	            // 100, top 100, right 150, bottom 200.
	            if (rowIndex >= 0 && rowIndex < numOfRows && colIndex >= 0 && colIndex < numOfColumns)
	            {
	                highlightDrawArea.left = colIndex * colWidth; 
	                highlightDrawArea.top = rowIndex * rowHeight + pinKeyHeight * screenRes;
	                highlightDrawArea.right = (colIndex + 1) * colWidth;
	                highlightDrawArea.bottom = (rowIndex+1)  * rowHeight + pinKeyHeight * screenRes;
	            }
	        }
	    }

	    /**
	     * Use the following method to change the visibility of a symbol 
	     * based on row and column coordinates.
	     * @method setHighlightOfSymbolAtRC
	     * @param  row  The row index of the symbol to highlight.
	     * @param  col  The column index of the symbol to highlight.
	     * @param  active  If true then the the symbol at row and col 
	     *                 is highlighted, if false then highlight is removed.
	     */
	    public void setHighlightOfSymbolAtRC(int row, int col, boolean active)
	    {
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC row=" + row + ", col=" + col + ", symbolGroupID=" + symbolGroupID + ", accentID=" + accentID);
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC: active=" + active);
	        // As in the XY variant, the flag is set first. Indices outside the grid leave the
	        // previous rectangle in place, so an earlier highlight position is drawn again.
	        highlightActive = active;
	        if (active)
	        {
	            float screenRes = this.getAverageResolution();
	            boolean isVerticalDivide = false;
	            int numOfColumns = 0;
	            int numOfRows = 0;
	            String[] currentSymbolGroup = m_arrSymbols;
	            if (m_arrAccents != null)
		                currentSymbolGroup = m_arrAccents;
	            for (String lstr : currentSymbolGroup)
	            {
	                if (lstr.length() > numOfColumns) {
	                    numOfColumns = lstr.length();
	                }
	                numOfRows++;
	            }
	            if (destDrawArea == null && CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC: *** destDrawArea=null");
	            if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC: destDrawArea.width=" + destDrawArea.width() + ", height=" + destDrawArea.height());
	            // Row height and column width come from the same division used by hit testing. The
	            // rectangle is in view coordinates, without the 2-pixel inset that
	            // drawSymbolsAccents applies.
	            float rowHeight = (((float) destDrawArea.height() - pinKeyHeight * screenRes) / numOfRows);
	            float colWidth = 0;
	            if (numOfRows > 0)
	            {
	                if (row == (numOfRows - 1) && isVerticalDivide)
	                {
	                    float tmpNumOfColumns = (float) accentedSymbols.length();
	                    numOfColumns = accentedSymbols.length();
	                    colWidth = ((float) destDrawArea.width() / tmpNumOfColumns);
	                    if (currentSymbolGroup == null)
	                    {
	                        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC: *** currentSymbolGroup=null");
	                    }
	                }
	                else
	                {
	                    colWidth = (float) destDrawArea.width() / numOfColumns;
	                    if (currentSymbolGroup == null)
	                    {
	                        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC: *** currentSymbolGroup=null");
	                    }
	                }
	            }
	            if (row >= 0 && row < numOfRows && col >= 0 && col < numOfColumns)
	            {
	                highlightDrawArea.left = col * colWidth; 
	                highlightDrawArea.top = row * rowHeight + pinKeyHeight * screenRes;
	                highlightDrawArea.right = (col + 1) * colWidth;
	                highlightDrawArea.bottom = (row + 1) * rowHeight + pinKeyHeight * screenRes;
	            }
	        }
	    }

	    /**
	     * Use the following method to set the the locked display.
	     * @method setLocked
	     * @param  lockedState   true if the display is to be set as locked else false.
	     */
	    public void setLocked(boolean lockedState)
	    {
	    	if (CoreFacade.DEBUG_PRINT.USE_LOG) {
        		CLog.d("LongPress3", "LongPressView.setLocked lockedState="+lockedState);
        	}
	    	// Stores the static flag first, then picks the bitmap: the pin-down image when
	    	// unlocked and the pin-cancel image when locked. A decoding failure is only printed,
	    	// which keeps the previous bitmap even though the flag has already changed.
	    	isLocked = lockedState;
	        try
	        {
	            if (!isLocked)
	            {
	                this.setPinKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_pin_down));
	                
	            } else {
	            	this.setPinKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_pin_cancel));
	            }
	        }
	        catch (Exception localException)
	        {
	            localException.printStackTrace();
	        }
	    }
	    
	    /**
	     * Use the following method to get the current state of the locked view.
	     * 
	     * @method getLocked
	     *
	     * @return isLocked
	     *              True if the view is locked, otherwise false is returned.
	     */
	    public boolean getLocked()
	    {
	        return isLocked;
	    }

	    /**
	     * Use the following method to remove the highlighting of symbols in the current view.
	     * @method dismissHighlighting
	     */
	    public void dismissHighlighting()
	    {
	        this.highlightActive = false;
	    }

	    /**
	     * Use the following method to override the standard onDraw of the domain. It calls on a
	     * set of private methods to render the different components of the view.
	     * 
	     * @method onDraw
	     *
	     * @param  canvas  The designated area for customization.
	     */
	    @Override
	    public void onDraw(Canvas canvas) {
	      try {
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.onDraw: START");
	        float screenRes = this.getAverageResolution();
	        // Records the view bounds on each draw. Hit tests and highlights divide by this
	        // rectangle, so their mapping follows the size at the last draw; before the first draw
	        // it is an empty rectangle.
	        destDrawArea.top = 0;
	        destDrawArea.bottom = getHeight();
	        destDrawArea.left = 0;
	        destDrawArea.right = getWidth();
	        String [] currentSymbolGroup = m_arrSymbols;
	        // Reads the case from the shared state rather than from m_uiState, so the drawn case
	        // follows the latest state even if update() has not run since.
	        UIState state = (UIState)m_IUIState.get();
	        boolean bUpper = state.getCase().equals(UIState.l_case.upper);
	        if (m_arrAccents != null)
	          currentSymbolGroup = m_arrAccents;
	        int size = currentSymbolGroup.length;
	        // Rewrites the active array's strings in place, so the case applied here also holds
	        // for later hit tests and for the character that keyUp_imp sends.
	        for (int i = 0; i < size; ++i) {
	          currentSymbolGroup[i] = bUpper ? currentSymbolGroup[i].toUpperCase() : currentSymbolGroup[i].toLowerCase();
	        }
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.onDraw: destDrawArea-top=" + destDrawArea.top + ", left=" + destDrawArea.left + ", bottom=" + destDrawArea.bottom + ", right=" + destDrawArea.right);
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.onDraw: symbolGroupID=" + symbolGroupID + ", accentID=" + accentID);
	        try {
	          // Accents are passed as null; a shown accent row arrives as currentSymbolGroup
	          // itself and is drawn as the only row.
	          drawSymbolsAccents(destDrawArea, currentSymbolGroup, null, transparency, backgroundColor, symbolGroupID, pinKeyHeight*screenRes, canvas);
	        }
	        catch (Exception e) {
	          if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.onDraw[1]: Exception e=" + e.toString());
	          if (CoreFacade.DEBUG_PRINT.USE_LOG) e.printStackTrace();
	        }
	        // Bar layout: target 0 shows two bars, lighting the left one for portion 0 and the
	        // right one otherwise. Target 1 shows three bars, lighting the left for portion 0, the
	        // rightmost for portion 1 and the middle for portion 2. Any other target keeps two
	        // bars with the left one lit.
	        arrowDirection aDir = arrowDirection.left;
	        int numArrows = 2;
	        if(m_iTarget == 0)
	        	if(m_iHalf == 0)
	        		aDir = arrowDirection.left;
	        	else
	        		aDir = arrowDirection.right;
	        if(m_iTarget == 1){
	        	numArrows = 3;
	        	if(m_iHalf == 0)
	        		aDir = arrowDirection.left;
	        	else if(m_iHalf == 1)
	        		aDir = arrowDirection.right;
	        	else
	        		aDir = arrowDirection.middle;
	        }
	        drawArrows(destDrawArea, numArrows, aDir, transparency,  Color.WHITE, canvas);
	      }
	      catch (Exception e) {
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.onDraw[2]: Exception e=" + e.toString());
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) e.printStackTrace();
	      }
	      if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.onDraw: FINISH");
	    }

	    /**
	     * Selects which bar drawArrows lights; with two bars, middle lights none.
	     */
	    enum arrowDirection {
	    	left, 
	    	right,
	    	middle
	    }
	    private int maxNumOfKeys = 16;

	    /** The pin key height. */ 
	    private float pinKeyHeight = 0.0f;

	    /**
	     * Use the following method to draw symbol and special characters in the current view.
	     * 
	     * @method drawSymbolsAccents
	     *
	     * @param  dest         The target rectangle on the canvas to where the bitmap is drawn.
	     * @param  symbols      A parameter specifying the alphabet and special characters to display.
	     * @param  accents      The accents drawn in an extra last row, or null.
	     * @param  alphaTransparency  The alpha value used for the painting.
	     * @param  color        The 'ARGB' color value of the background.
	     * @param  keyId        The id of the key underneath the current view.
	     * @param  headerHeight The height of the header.
	     * @param  canvas       The designated area for customization.
	     */
	    private void drawSymbolsAccents(Rect dest, String[] symbols, String accents, int alphaTransparency, int color, int keyId, float headerHeight, Canvas canvas)
	    {
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "*** DRAW SPECIAL SYMBOLS/ACCENTS KEYS [START]***");
	        
	        String [] drawSymbols = symbols;
	        String drawAccents = accents;
	        // Returns without drawing when there is nothing to show. With symbols given, that
	        // means an empty array and null accents; without symbols, it means null or empty
	        // accents.
	        if ((drawSymbols != null) ? (drawSymbols.length == 0 && drawAccents == null) : (drawAccents == null || "".equals(drawAccents)))
	        {
	            return;
	        }
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.drawSymbolsAccents this.symbolGroupID='" + ((drawSymbols != null) ? ((drawSymbols.length > 0) ? drawSymbols[0] : "") : "") + "', drawAccents='" + ((drawAccents != null) ? drawAccents : "") + "', alphaTransparency=" + alphaTransparency + ", isPortraitDisplayMode=" + isPortraitDisplayMode() + ", color=" + color + ", keyId=" + keyId);
	        
	        int numOfColumns = 0;
	        int numOfRows = 0;
	        if (drawSymbols != null)
	        {
	            for (String lstr : drawSymbols)
	            {
	                if (lstr.length() > numOfColumns)
	                    numOfColumns = lstr.length();
	                numOfRows++;
	            }
	        }
	        // A non-null accent string adds one extra row below the symbol rows.
	        if (drawAccents != null) {
	            numOfRows++;
	        }
	        
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "LongPressView.drawSymbolsAccents numOfRows=" + numOfRows + "', numOfColumns=" + numOfColumns);
	        
	        //
	        // Draw background around the symbols/accents areas
	        //
	        float Fx = dest.left;
	        float Fy = dest.top;
	        float FH = dest.height();
	        float FW = dest.width();
	        // A 2-pixel inset on every side gives the inner box BW by BH.
	        float TLx=2.0f, TTy=2.0f, TRx=2.0f, TBy=2.0f;
	        float Bx = Fx + TLx;
	        float By = Fy + TTy;
	        float BW = (FW - (TRx + TLx));
	        float BH = (FH - (TTy + TBy));
	        // Each row gets an equal share of the height below the header, and the font size is 42
	        // percent of that share. With a height of 308 and no header, BH is 304, so three rows
	        // get about 101.3 each and the font size is about 42.6.
	        float Hchar = (BH-headerHeight)/numOfRows;
	        float BRx = Bx + BW;
	        float BBy = By + BH;
	        float [] RBy = new float [numOfRows];
	        for (int i = 0; i < numOfRows; ++i)
	        {
	            RBy[i] = (i + 0) * Hchar + By;
	        }
	        float Wchar = Hchar * 0.42f;
	        // Column width for the symbol rows; the accent row recomputes it from its own length
	        // further down.
	        float CW = BW / numOfColumns;
	        
	        float fontSize = Wchar;
	        float cornerRadius = 0.04f*BH;
	        float borderThickness = 0.0f;

	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "BW, BH, CW, Hchar, numOfRows, numOfColumns = " + BW + ", " + BH + ", " + CW + ", " + Wchar + ", " + numOfRows + ", " + numOfColumns);
	        int colorLight1 = this.adjustColor(color, 0.14f);
	        int colorDark1 = Color.rgb(238, 232, 205);
	        int colorTopGradient = color;
	        int colorBottomGradient = color;
	        RectF rectBackground1 = new RectF(Bx, headerHeight/2.0f + By, BRx, BBy);
	        RectF rectBackground2 = new RectF(Bx+borderThickness, headerHeight/2.0f + By+borderThickness, BRx-borderThickness, BBy-borderThickness);
	        int[] colorBG = new int[] { colorTopGradient, colorBottomGradient};
	        float[] colorStops = new float[] { 0.0f, 0.90f };
	        // Both gradient stops use the same color, so the background is one flat color at the
	        // given alpha, with corners of 4 percent of the inner height.
	        Shader shader_Background = new LinearGradient(Bx, By, Bx, BBy,colorBG, colorStops, Shader.TileMode.CLAMP);
	       
	        paintBG2.setShader(shader_Background);
	        paintBG2.setAlpha(alphaTransparency);
	        paintBG2.setAntiAlias(true);
	        
	        canvas.drawRoundRect(rectBackground2, cornerRadius, cornerRadius, paintBG2);
	        
	            // The highlight is drawn after the background and before the text, so the symbols
	            // stay visible over it.
	            if (this.highlightActive)
	            {
	                paintHL.setAlpha(alphaTransparency);
	                paintHL.setAntiAlias(true);
	                paintHL.setColor(this.highlightColorDefault);	
	                float cornerRadiusHL = 0.04f*this.highlightDrawArea.height();
	                canvas.drawRoundRect(this.highlightDrawArea, cornerRadiusHL, cornerRadiusHL, paintHL);
	            }
	        paintAccentSymbol.setTextSize(fontSize);
	        paintAccentSymbol.setColor(  UrgentSharedData.KeyColors.getKeyFontColor());  
	        paintAccentSymbol.setAlpha(alphaTransparency);
	        paintAccentSymbol.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
	        paintAccentSymbol.setAntiAlias(true);
	        
	        paintSymbol.setTextSize(fontSize);
	        paintSymbol.setColor(UrgentSharedData.KeyColors.getKeyFontColor());  
	        paintSymbol.setAlpha(alphaTransparency);
	        paintSymbol.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
	        paintSymbol.setAntiAlias(true);
	        
	        Rect tempRect = null;
	        float ar = 0.500f;
	        int tmp  =0;
	        
	        String str = null;
	        String cs  = "w";
	        tmp = numOfRows;
	        if (drawAccents != null)
	            tmp--;
	        if (drawSymbols != null)
	        {
	        	float TmW = 0, TmH = 0, TtW=0, TWfactor=0, THtW=0;
	        	float ratioHWText = 0.5f;

	        	// Compares the measured width of "w" with the column width. If it exceeds 90
	        	// percent, the text is squeezed horizontally by their ratio; for example, a
	        	// 25-pixel "w" in a 20-pixel column gives a scale of 0.8. The original scale kept
	        	// in ar is restored after the rows are drawn.
	        	ar = paintSymbol.getTextScaleX ();
	        	tempRect = new Rect(); 
	        	paintSymbol.getTextBounds (cs, 0, cs.length()-1, tempRect);
	        	TmH = tempRect.height();
	        	TmW = paintSymbol.measureText (cs);
	        	ratioHWText = TmH/TmW;
	        	
	            TtW = BW / (float)numOfColumns;
	            TWfactor = TtW/TmW;
	        	THtW = (1 + ratioHWText)*TmH;       
	        	if (TmW > 0.90f*TtW) {
	                paintSymbol.setTextScaleX(TWfactor);
	        	}

	            if (drawSymbols.length > 0)
	            {
	            	// tmp excludes the accent row, so only symbol rows are drawn here; cells past
	            	// the end of a row are drawn as a space.
	            	for (int r=0; r<tmp; ++r) 
	                {
	            		for (int c=0; c<numOfColumns; c++) 
	            		{
	        	        	if (c < drawSymbols[r].length())
	                		{
	            				str = drawSymbols[r].substring(c, c+1);
	                		}
	        	        	else
	        	        	{
	        	        		str = " ";
	        	        	}
	                        float cw = paintSymbol.measureText (str);	                        
	                        // Centers each character in its column: column start plus half the
	                        // column width, minus half the measured glyph width. The baseline sits
	                        // at the middle of the row plus a third of the font size, shifted down
	                        // by the header.
	                        float Sx = Bx + CW/2 - cw/2 + c * CW;
	                        float Sy = By + (r + 0.5f) * Hchar + Wchar/3.0f + headerHeight;
	                        canvas.drawText(str, Sx, Sy, paintSymbol);
	                        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "symbols[" + r + "].substring(col=" + c + ", col+1=" + c + "1)" + " = " + drawSymbols[r].substring(c, c+1));
	            		}	
	                }
				paintSymbol.setTextScaleX(ar);
	            }
	        }
	        if ((drawAccents != null) && (drawAccents.length() > 0))
	        {
	        	float TmW = 0, TmH = 0, TtW=0, TWfactor=0, THtW=0;
	        	float ratioHWText = 0.5f;
	        	ar = paintAccentSymbol.getTextScaleX ();
	        	paintAccentSymbol.getTextBounds (cs, 0, cs.length()-1, tempRect);
	        	TmH = tempRect.height();
	        	TmW = paintAccentSymbol.measureText (cs);
	        	ratioHWText = TmH/TmW;
	        	
	            TtW = BW / (float)drawAccents.length();
	            TWfactor = TtW/TmW;
	        	THtW = (1 + ratioHWText)*TmH;       
	        	if (TmW > 0.90f*TtW) {
	        		paintAccentSymbol.setTextScaleX(TWfactor);
	        	}
                // The accent row divides the full inner width by its own length, so its cells are
                // evenly spaced regardless of the symbol columns; its baseline is the middle of
                // the last row plus a quarter of a row.
                CW = BW / (float)drawAccents.length();
                for (int c=0; c < drawAccents.length(); c++)
                {
                	str = drawAccents.substring(c, c+1);
                	float cw = paintAccentSymbol.measureText (str);
                	float Sx = Bx + CW/2 - cw/2 + c * CW;
	                float Sy = By + (numOfRows-1+0.5f) * Hchar + Hchar/4.0f + headerHeight;
                    canvas.drawText(str, Sx, Sy, paintAccentSymbol);
	            	if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "accents.substring(col=" + c + ", col+1=" + c + "1)" + " = " + drawAccents.substring(c, c+1));
                }
		        paintAccentSymbol.setTextScaleX(ar);
            }
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "*** DRAW SPECIAL SYMBOLS/ACCENTS KEYS [FINISH]***");
	    }


	    /**
	     * Use the following method to set the pin key 
	     * @method setPinKeyBitmap
	     * 
	     * @param  ourBitmap   The pinkey picture.
	     */ 
	    public void setPinKeyBitmap(Bitmap ourBitmap)
	    {        
	    	pinKey = ourBitmap;
	    }
	    
	    /**
	     * Use the following method to draw the pin key in the current view.
	     * @method drawPinKey
	     * 
	     * @param  dest         The area of the pin key.
	     * @param  alphaTransparency  The amount of alpha transparency for the symbols.
	     * @param  color        The 'ARGB' color value to use on the pin key.
	     * @param  canvas       The designated area for customization.
	     */
	    private void drawPinKey(RectF dest, int alphaTransparency, int color, Canvas canvas)
	    {
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "drawPinKey : DRAW PIN START");

	        float Fx = dest.left;
	        float Fy = dest.top;
	        float FH = dest.width();
	        float FW  = dest.height();
	        float halfH = FH/2.0f;
	        float halfW = FW/2.0f;
	        // Inside a 4-pixel inset, a further margin of one sixth of each side leaves the icon
	        // box. For a 100 by 100 area the inset box is 92 by 92, and the icon box is about 61.3
	        // by 61.3.
	        float TLx=4.0f, TTy=4.0f, TRx=4.0f, TBy=4.0f;
	        float Bx = Fx + TLx;
	        float By = Fy + TTy;
	        float BW = dest.width()-(TRx + TLx);
	        float BH = dest.height()-(TTy + TBy);
	        float BBy = By + BH;
	        float BRx = Bx + BW;
	        
	        float cornerRadius = 0.04f*BH;        
	        
	        float TBorderFactor = 6.0f;
	        float TMRx = BW/TBorderFactor;
	        float TMTy = BH/TBorderFactor;
	        float TMLx = BW/TBorderFactor;        
	        float TMBy = BH/TBorderFactor;        
	        
	        float BMx = Bx + TMLx;
	        float BMy = By + TMTy;
	        float BMW = (BW - (TMRx + TMLx));
	        float BMH = (BH - (TMTy + TMBy));          
	        float BMBy = BMy + BMH;
	        float BMRx = BMx + BMW;            
	  
	        int colorLight1 = this.adjustColor(color, 0.14f);
	        int colorDark1 = Color.rgb(238, 232, 205);
	        int colorTopGradient = color;
	        int colorBottomGradient = color;
	        
	        int[] colorBG = new int[] { colorTopGradient, colorBottomGradient};
	     // Position will make a gradient to use more of the same color OR less
	        float[] colorStops = new float[] { 0.0f, 0.90f };
	        Shader shader_Background = new LinearGradient(Bx, By, Bx, BBy,colorBG, colorStops, Shader.TileMode.CLAMP);
	        p_PinKey_Bitmap.setShader(shader_Background);
	        p_PinKey_Bitmap.setAntiAlias(true);
	        p_PinKey_Bitmap.setFilterBitmap(true);
	        p_PinKey_Bitmap.setDither(true);
	        
	        // Pin icon width is 80% of its height

	        float ratioHW = 0.8f;
	        // Fits an icon 0.8 times as wide as it is tall: the height is BMH and the width is 0.8
	        // times that, unless that width overflows, in which case the width fills the box and
	        // the height follows. In the 61.3 square this gives about 49.1 by 61.3, centered in
	        // the inset area.
	        float w = ratioHW*BMH;
	        float h = BMH;
	        if (w > BMW)
	        {
	            w = BMW;
	            h = w/ratioHW;
	        }
	        BMx = Bx + (BW-w)/2;         
	        BMy = By + (BH-h)/2;  
	        RectF rectTop = new RectF(BMx, BMy, BMx+w, BMy+h);       
	        if (pinKey != null)
	        {
	            // A filled circle with a radius of half the icon height plus 2 pixels is drawn
	            // behind the bitmap with the same gradient paint; nothing is drawn while pinKey is
	            // null.
	            float radius = rectTop.height()/2 +  TRx/2;
	            canvas.drawCircle(rectTop.centerX(), rectTop.centerY(), radius, p_PinKey_Bitmap);
	            canvas.drawBitmap(pinKey, null, rectTop, p_PinKey_Bitmap);           
	        }
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "drawPinKey : DRAW PIN FINISH");
	    }
	    
	    Paint p_PinKey_Bitmap = new Paint();
	    Paint p_Arrows = new Paint(); 

	    /**
	     * Draws one bar per half at the bottom of the view; the bar of the current half is highlighted.
	     */
	    private void drawArrows(Rect dest,  int numberOfArrows, arrowDirection direction,
	                    int alphaTransparency, int color, Canvas canvas)
	    {
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("drawArrows", "drawArrows : DRAW ARROW START");
	        
	        float Fx = dest.left;
	        float Fy = dest.top;
	        float FH = dest.width();
	        float FW  = dest.height();
	        float halfH = FH/2.0f;
	        float halfW = FW/2.0f;
	        this.getAverageResolution();
	        float TLx=4.0f, TTy=4.0f, TRx=4.0f, TBy=4.0f;
	        float Bx  = Fx + TLx;
	        float By  = Fy + TTy;
	        float BW  = dest.width()-(TRx + TLx);
	        float BH  = dest.height()-(TTy + TBy);
	        float BBy = By + BH;
	        float BRx = Bx + BW;	       	          
	        
	        float arrowHWMargin= 0.05f;
	        float BMx  = Bx + arrowHWMargin*BW;
	        // The bars sit in the bottom tenth of the box inset by 4 pixels, with 5 percent side
	        // margins, and cy is the middle of that band.
	        float BMy = By + 0.90f*BH;
	        float BMW  = BW - 2.0f*arrowHWMargin*BW;
	        float BMH  = BH - 0.90f*BH;          	             
	        
	        p_Arrows.setColor(color);
		    p_Arrows.setStrokeWidth(2.0f);
		    p_Arrows.setStyle(Paint.Style.STROKE);
	        p_Arrows.setAntiAlias(true);
	        p_Arrows.setDither(true);

			float cx = (float) (Bx + BW/2.0);       
	        float cy = (float) (BMy + BMH/2.0);

	        // The bars span 39 percent of the band width in total and are 30 percent of the band
	        // height. For a 200 by 300 view the band is 172.8 by 29.2, so each of two bars is
	        // about 33.7 by 8.8.
	        float arrowLength = 0.13f*BMW*3;
	        float arrowHeight = 0.40f*BMH*0.75f;
	        float cornerRadius = 0.04f*dest.height();
	        Paint arrowDraw = new Paint();
	        arrowDraw.setAntiAlias(true);
	        float arrowGap = 10.0f;
	        // Two bars, each half the total length, sit on either side of a 10-pixel gap at the
	        // center; the lit one uses the lighter blue and the other the darker one.
	        if(numberOfArrows == 2){
	            if(direction.equals(arrowDirection.left)){
	                arrowDraw.setColor(Color.rgb(132, 193, 255));
	                RectF r1 = new RectF(cx - arrowGap/2 - arrowLength/2, cy - arrowHeight/2, cx - arrowGap/2, cy+arrowHeight/2);
	                canvas.drawRoundRect(r1, cornerRadius, cornerRadius, arrowDraw);
	                arrowDraw.setColor(Color.rgb(66, 96, 127));
	                RectF r2 = new RectF(cx + arrowGap/2, cy - arrowHeight/2, cx + arrowGap/2+arrowLength/2, cy+arrowHeight/2);
	                canvas.drawRoundRect(r2, cornerRadius, cornerRadius, arrowDraw);
	            }
	            if(direction.equals(arrowDirection.right)){
	                arrowDraw.setColor(Color.rgb(66, 96, 127));
	                RectF r1 = new RectF(cx - arrowGap/2 - arrowLength/2, cy - arrowHeight/2, cx - arrowGap/2, cy+arrowHeight/2);
	                canvas.drawRoundRect(r1, cornerRadius, cornerRadius, arrowDraw);
	                arrowDraw.setColor(Color.rgb(132, 193, 255));
	                RectF r2 = new RectF(cx + arrowGap/2, cy - arrowHeight/2, cx + arrowGap/2+arrowLength/2, cy+arrowHeight/2);
	                canvas.drawRoundRect(r2, cornerRadius, cornerRadius, arrowDraw);
	            }
	        }
	        // Three bars, each a third of the total length: the middle one is centered and the
	        // outer ones are offset so that their edges are a third of the gap away from it.
	        if(numberOfArrows == 3){
	            if(direction.equals(arrowDirection.left)){
	                arrowDraw.setColor(Color.rgb(132, 193, 255));
	                RectF r1 = new RectF(cx - arrowGap/numberOfArrows - 1.5f*arrowLength/numberOfArrows, cy - arrowHeight/2, cx - arrowGap/numberOfArrows - 0.5f*arrowLength/numberOfArrows, cy+arrowHeight/2);
	                canvas.drawRoundRect(r1, cornerRadius, cornerRadius, arrowDraw);
	                arrowDraw.setColor(Color.rgb(66, 96, 127));
	                RectF r2 = new RectF(cx- 0.5f* arrowLength/numberOfArrows, cy - arrowHeight/2, cx+0.5f*arrowLength/numberOfArrows, cy+arrowHeight/2);
	                canvas.drawRoundRect(r2, cornerRadius, cornerRadius, arrowDraw);
	                
	                arrowDraw.setColor(Color.rgb(66, 96, 127));
	                RectF r3 = new RectF(cx + arrowGap/numberOfArrows + 0.5f*arrowLength/numberOfArrows, cy - arrowHeight/2, cx + arrowGap/numberOfArrows+ 1.5f*arrowLength/numberOfArrows, cy+arrowHeight/2);
	                canvas.drawRoundRect(r3, cornerRadius, cornerRadius, arrowDraw);
	            }	    
	            if(direction.equals(arrowDirection.middle)){
	                arrowDraw.setColor(Color.rgb(66, 96, 127));
	                RectF r1 = new RectF(cx - arrowGap/numberOfArrows - 1.5f*arrowLength/numberOfArrows, cy - arrowHeight/2, cx - arrowGap/numberOfArrows - 0.5f*arrowLength/numberOfArrows, cy+arrowHeight/2);
	                canvas.drawRoundRect(r1, cornerRadius, cornerRadius, arrowDraw);
	                arrowDraw.setColor(Color.rgb(132, 193, 255));
	                RectF r2 = new RectF(cx- 0.5f* arrowLength/numberOfArrows, cy - arrowHeight/2, cx+0.5f*arrowLength/numberOfArrows, cy+arrowHeight/2);
	                canvas.drawRoundRect(r2, cornerRadius, cornerRadius, arrowDraw);
	                
	                arrowDraw.setColor(Color.rgb(66, 96, 127));
	                RectF r3 = new RectF(cx + arrowGap/numberOfArrows + 0.5f*arrowLength/numberOfArrows, cy - arrowHeight/2, cx + arrowGap/numberOfArrows+ 1.5f*arrowLength/numberOfArrows, cy+arrowHeight/2);
	                canvas.drawRoundRect(r3, cornerRadius, cornerRadius, arrowDraw);
	            }
	            if(direction.equals(arrowDirection.right)){
	                arrowDraw.setColor(Color.rgb(66, 96, 127));
	                RectF r1 = new RectF(cx - arrowGap/numberOfArrows - 1.5f*arrowLength/numberOfArrows, cy - arrowHeight/2, cx - arrowGap/numberOfArrows - 0.5f*arrowLength/numberOfArrows, cy+arrowHeight/2);
	                canvas.drawRoundRect(r1, cornerRadius, cornerRadius, arrowDraw);
	                arrowDraw.setColor(Color.rgb(66, 96, 127));
	                RectF r2 = new RectF(cx- 0.5f* arrowLength/numberOfArrows, cy - arrowHeight/2, cx+0.5f*arrowLength/numberOfArrows, cy+arrowHeight/2);
	                canvas.drawRoundRect(r2, cornerRadius, cornerRadius, arrowDraw);
	                arrowDraw.setColor(Color.rgb(132, 193, 255));
	                RectF r3 = new RectF(cx + arrowGap/numberOfArrows + 0.5f*arrowLength/numberOfArrows, cy - arrowHeight/2, cx + arrowGap/numberOfArrows+ 1.5f*arrowLength/numberOfArrows, cy+arrowHeight/2);
	                canvas.drawRoundRect(r3, cornerRadius, cornerRadius, arrowDraw);
	            }
	        }
	        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("drawArrows", "drawArrows : DRAW ARROW FINISH");
	    }
	    
	    /**
	     * Builds a right-pointing chevron starting at the origin, with its tip at (length, 0) and
	     * a notch of depth height/2 at the tail. For a length of 40 and a height of 10 the points
	     * are (0,-5), (35,-5), (40,0), (35,5), (0,5) and (5,0).
	     */
	    private Path makeConvexArrow(float length, float height)
	    {
	    	Path p = new Path();	    
	    	p.moveTo(0, -height/2);
	    	p.lineTo(length-height/2, -height/2);
	    	p.lineTo(length,0);
	    	p.lineTo(length-height/2, height/2);
	    	p.lineTo(0, height/2);
	    	p.lineTo(0+height/2, 0);
	    	p.close();
	    	return p;
	    }
	    /**
	    * Use the following method to check if the display is in portrait mode.
	    * 
	    * @method isPortraitDisplayMode
	    *
	    * @return isDisplayPortraitMode
	    *              isDisplayPortraitMode = true (Portrait mode)
	    *              isDisplayPortraitMode = false (Landscape mode)
	    */    
	    private boolean isPortraitDisplayMode()
	    {    	
	        // A square display counts as portrait; only a height strictly below the width gives
	        // landscape.
	        boolean isDisplayPortraitMode = true;	        
	        
	        if (UrgentSharedData.sm_iDisplayHeight < UrgentSharedData.sm_iDisplayWidth) {
	        	isDisplayPortraitMode = false;
	        }
	        
	    	return isDisplayPortraitMode;
	    }
	    /**
	     * Use the following method to change the lightness of the ARGB parameter representing 
	     * a color value.
	     * 
	     * @method adjustColor
	     * 
	     * @param  argbcolor  The 'ARGB' color value to adjust.
	     * @param  lightness  The amount to brighten or darken aColor. Darkens a 
	     *                    color (toward black) if amount defines a negative 
	     *                    value. Lightens(toward white) if amount defines a 
	     *                    positive number.
	     *
	     * @return adjColor
	     *              The calculated adjusted 'ARGB' color value.
	     */    
	    private int adjustColor(int argbcolor, float lightness)
	    {
	        // Shifts the HSL lightness and clamps it to 0..1, so large amounts saturate at black
	        // or white; Color.rgb in the conversion back always gives full alpha. Example: gray
	        // 128 has a lightness of 0.502; adding 0.14 gives 0.642, which converts back to gray
	        // 163.
	        ColorHSL hsl = RgbToHsl(argbcolor);
	        hsl.Z += lightness;
	        if (hsl.Z > 1.0f)
	            hsl.Z = 1.0f;
	        if (hsl.Z < 0.0f)
	            hsl.Z = 0.0f;
	        return HslToRgb(hsl);
	    }
	    /** A color given by the three parameters X,Y,Z, which are H, S and L respectively. */  
	    public static class ColorHSL
	    {
	        /** The a public field which holds the color hue value. */  
	        public float X;
	        /** The a public field which holds the color saturation value. */  
	        public float Y;
	        /** The a public field which holds the color luminance value. */  
	        public float Z;
	        /**
	         * Use the following constructor to instantiate an ColorHSL object.
	         * @constructor
	         * 
	         * @param  h  The color hue value.
	         * @param  s  The color saturation value.
	         * @param  l  The color luminance value.
	         */
	        public ColorHSL(float h, float s, float l)
	        {
	            X = h;
	            Y = s;
	            Z = l;
	        }
	    }

	    /**
	     * Wraps t into 0..1 once, then picks the piecewise channel value: rising from p to q below
	     * 1/6, staying at q up to 1/2, falling back to p until 2/3, and p after that.
	     */
	    private static float HueToRgb(float p, float q, float t)
	    {
	        if (t < 0f) t += 1f;
	        if (t > 1f) t -= 1f;
	        if (t < 1f / 6f) return p + (q - p) * 6f * t;
	        if (t < 1f / 2f) return q;
	        if (t < 2f / 3f) return p + (q - p) * (2f / 3f - t) * 6f;
	        return p;
	    }
	    /**
	     * Use the following method to change the color notation from the HSL to RGB schema.
	     * @param  hsl  An instance of the ColorHSL class encapsulating the 
	     *              components of the composite color: hue, saturation and 
	     *              luminance.
	     *
	     * @return Integer
	     *              The 'ARGB' color value of the composite color.
	     */
	    public static int HslToRgb(ColorHSL hsl)
	    {
	        float r, g, b;
	        // Zero saturation gives a gray at the lightness. Otherwise the channels use hue
	        // offsets of +1/3, 0 and -1/3. The (int) cast truncates rather than rounds, so a
	        // lightness of 0.642 becomes 163, not 164.
	        if (0f == hsl.Y)
	        {
	            r = g = b = hsl.Z;  // achromatic
	        }
	        else
	        {
	            float q = hsl.Z < 0.5f ? hsl.Z * (1f + hsl.Y) : hsl.Z + hsl.Y - hsl.Z * hsl.Y;
	            float p = 2f * hsl.Z - q;
	            r = HueToRgb(p, q, hsl.X + 1f / 3f);
	            g = HueToRgb(p, q, hsl.X);
	            b = HueToRgb(p, q, hsl.X - 1f / 3f);
	        }
	        return Color.rgb((int) (r * 255), (int) (g * 255), (int) (b * 255));
	    }
	    /**
	     * Use the following method to change the color notation from the RGB to HSL schema.
	     * @param  rgb  The 'ARGB' color value to transform into HSL format.
	     * @return ColorHSL  An instance of the ColorHSL class encapsulating the 
	     *                   components of the composite color: hue, saturation 
	     *                   and luminance.
	     */
	    public static ColorHSL RgbToHsl(int rgb)
	    {
	        float X, Y;

	        float r = Color.red(rgb) / 255f;
	        float g = Color.green(rgb) / 255f;
	        float b = Color.blue(rgb) / 255f;

	        // Max and min use strict comparisons; when red ties for the largest value, the later
	        // tests pick green or blue, which holds the same value, so max is unaffected.
	        float max = (r > g && r > b) ? r : (g > b) ? g : b;
	        float min = (r < g && r < b) ? r : (g < b) ? g : b;
	        float l = (max + min) / 2f;
	        if (max == min)
	        {
	            X = Y = 0f;  // achromatic
	        }
	        else
	        {
	            float d = max - min;
	            // Example: rgb(255, 128, 0) has max 1, min 0 and lightness 0.5, so saturation is 1
	            // / (1 + 0) = 1. Red is largest, so the hue is (0.502 - 0) / 1 = 0.502, divided by
	            // 6 to give about 0.084; adding 6 when g < b keeps this hue non-negative.
	            Y = l > 0.5f ? d / (2f - max - min) : d / (max + min);
	            if (r > g && r > b)
	            {
	                X = (g - b) / d + (g < b ? 6f : 0f);
	            }
	            else if (g > b)
	            {
	                X = (b - r) / d + 2f;
	            }
	            else
	            {
	                X = (r - g) / d + 4f;
	            }
	            X /= 6f;
	        }
	        return new ColorHSL(X, Y, l);
	    }

	      /**
	       * Carries one release to processKey after the 20 ms delay set in keyUp_imp; a
	       * SizeException from the core is only printed.
	       */
	      class ProcessJob implements Runnable {
	        CoreAdapter m_adapter;
	        char m_symbol;
	        byte mKey;

	        ProcessJob(CoreAdapter adapter, char symb, byte key) {
	          m_adapter = adapter;
	          m_symbol = symb;
	          mKey = key;
	        }

			@Override
			public void run() {
				try {
					processKey(m_adapter, m_symbol, mKey);
				} catch (CoreFacade.SizeException e) {
					e.printStackTrace();
				}
			}
	      }

	    /**
	     * The color value of the background.
	     */
	    private int backgroundColor = Color.WHITE;
	    private int highlightColorDefault = 0xffff0000; //RED

	    private boolean highlightActive = false;
	    /** The area used for the drawing. */
	    private Rect destDrawArea = null;
	    private RectF destPinKeyDrawArea = null;
	    private RectF highlightDrawArea = null;

	    
	    private Paint paintBG1 = null;
	    /** The paint of the background. */
	    private Paint paintBG2 = null;

	    /** The paint of the symbol text. */
	    private Paint paintSymbol = null;

	    /** The paint of the accent text. */
	    private Paint paintAccentSymbol = null;
	    /** The paint of the highlight. */
	    private Paint paintHL = null;  

	    private int symbolGroupID = 0;
	    private char accentID = 0;
	    /**
	     * Paint alpha for symbols and background, where 255 is opaque; set through
	     * setTransparency.
	     */
	    private int transparency = 255;
	    /** The context the view was created with. */    
	    Context m_Context = null;    
	    
	    /**
	     * Minimum gap in milliseconds between two accepted pin-region presses.
	     */
	    final int PRESS_LOCKKEY_TIMEOUT = 330;

		/**
		 * Key number of the last released symbol, or -1 when keyFromChar could not resolve it; it
		 * is passed on as a byte, so -1 becomes (byte) -1.
		 */
		int m_key = 1;
		/**
		 * Selects which set of values the settings entries supply (index base 3 * m_iTarget) and
		 * how many portions the swipes cycle through.
		 */
		int m_iTarget = 0;
		/**
		 * Looks up the lower-cased character in m_mapProps and folds key numbers 0, 1 and 3 into
		 * 1, and 2, 4 and 7 into 2; other numbers pass through. For a character missing from the
		 * map, unboxing throws, which yields 2 for a digit and -1 otherwise. Example: 'A' becomes
		 * 'a', and if the map gives 3 the result is 1.
		 */
		int keyFromChar(char c) 
		{
			char c1 = Character.toLowerCase(c);
			int key = -1;
			try
			{
				key = m_mapProps.get(c1);
			}
			catch(Exception e)
			{
				if(Character.isDigit(c1))
					return 2;
			}
			
		    switch(key)
		    {
		    	case 0:
		    	case 1:
		    	case 3:
		    	{
		    		key = 1;
		    		break;
		    	}
		    	case 2:
		    	case 4:
		    	case 7:
		    	{
		    		key = 2;
		    		break;
		    	}
		    }
			return key;
		}
		
		/**
		 * Switching to another target restarts at portion 0; setting the same target keeps the
		 * portion. Either way update() rebuilds the rows, but no redraw is requested here.
		 */
		public void setTarget(int aTarget)
		{
			if(m_iTarget != aTarget)
				m_iHalf = 0;
			
			m_iTarget = aTarget;
			update();
		}


		
		int getTarget()
		{
			return m_iTarget;
		}
		

		/**
		 * Pairs a character with an accent flag; char 0 means the touch hit no cell, and LockChar
		 * means it hit the pin region.
		 */
		public class LongPressResult
		{
		    char char_;
		    boolean isAccents;
		    public LongPressResult(char aChar, boolean isAccent)
		    {
		        char_ = aChar;
		        isAccents = isAccent;
		    }
		    /**
		     * Defaults to LongPressView's LockChar, a constant separate from this class's
		     * LockChar.
		     */
		    LongPressResult()
		    {
		        char_ = LongPressView.LockChar;
		        isAccents = false;
		    }
		}
		
        /**
         * Schedules, through createLongPressOperation, a runnable that asks the accent source
         * about the pressed symbol and, if it has accents, shows them as the single active row and
         * redraws. It runs on the long-press Handler after LONG_PRESS_TOUT unless it is
         * deactivated first.
         */
        private void keyDown(final char symbol)
        {
              Runnable r = new Runnable()
              {
                  public void run()
                  {
                	  String val = accents.getAccents(symbol);
                	  // Clears any earlier accent row first, so a symbol without accents returns
                	  // to the plain grid.
                	  m_arrAccents = null;
                	  if(val != null)
                	  {
                		  m_arrAccents = new String[]{val};
                		  invalidate();
                	  }
                  }
              };
              createLongPressOperation(r, symbol);
        }
        
        /** Deactivates the pending long press operation unless it already ran. */
        private void cancelLongPress(String reason)
        {
            if ((m_LongPressOperationForKeys != null) &&
              (m_LongPressOperationForKeys.get(1) != null) &&
                !m_LongPressOperationForKeys.get(1).m_bDone)
            {
                m_LongPressOperationForKeys.get(1).m_bActive = false;
            }
        }
        /** Back to the state of a newly shown view after it is dismissed: no pending press, no highlight, not locked. */
        public void reset()
        {
            keyUp();
            dismissHighlighting();
            setLocked(false);
        }
        /**
         * Drops the accent row and the pending long press. The entry is deactivated before removal
         * because the Handler still holds the posted operation and would otherwise run it. No
         * redraw is requested here; onTouch invalidates after calling it.
         */
        public void keyUp()
        {
        	m_arrAccents = null;
          if ((m_LongPressOperationForKeys != null)
              && (m_LongPressOperationForKeys.get(1) != null))
          {
              m_LongPressOperationForKeys.get(1).m_bActive = false;
              m_LongPressOperationForKeys.remove(1);
          }
        }
        /**
         * Handles a release. With no accent row shown and a nonzero sector, the touch is a swipe:
         * sectors 1, 2, 8 and 4, 5, 6 step m_iHalf, and sector 3 shifts. It returns true unless it
         * shifted, which makes onTouch return before keyUp(). Otherwise it sends the chosen symbol
         * through a delayed ProcessJob and returns false.
         */
        public boolean keyUp_imp(CoreAdapter adapt, int iSector){
			if(DEBUG)
				Log.d("half", "=============================**************==============");
            m_bShiftUpSwipe = false;
			
			if(m_arrAccents == null && iSector > 0)
			{
				boolean bUpdate = false;
				if(iSector == 1 || iSector == 2 || iSector == 8)
				{
					// With two portions both directions just toggle between 0 and 1; with three,
					// these sectors step down and wrap from 0 to 2, giving 0 → 2 → 1 → 0.
					if(m_iTarget == 0)
					{
						if(m_iHalf == 1)
						{
							m_iHalf = 0;
							bUpdate = true;
						}
						else if(m_iHalf == 0)
						{
							m_iHalf = 1;
							bUpdate = true;
						}
					}
					if(m_iTarget == 1)
					{
						--m_iHalf;
						if(m_iHalf < 0)
							m_iHalf = 2;
						bUpdate = true;
					}
				}	
				
				if(iSector == 5 || iSector == 4 || iSector == 6)
				{
					if(m_iTarget == 0)
					{
						if(m_iHalf == 0)
						{
							m_iHalf = 1;
							bUpdate = true;
						}
						else if(m_iHalf == 1)
						{
							m_iHalf = 0;
							bUpdate = true;
						}
					}
					// Steps up and wraps: 0 → 1 → 2 → 0.
					if(m_iTarget == 1)
					{
						++m_iHalf;
						if(m_iHalf > 2)
							m_iHalf = 0;
						bUpdate = true;
					}
				}
				// Sector 3 shifts through the key events and marks the swipe, so that the first
				// touched symbol is typed in upper case below; the result of the builder call is
				// not used.
				if(iSector == 3){
					try
					{
						SKApplication.getInstance().getUIStateBuilder();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					m_IKeyEvents.shift();
					m_bShiftUpSwipe = true;
				}
				
				// Every swipe clears the highlight, but the rows are rebuilt and redrawn only when
				// the portion changed. Sector 7 and unlisted sectors change nothing and still
				// return true.
				dismissHighlighting();

				if(bUpdate)
				{
					update();
					invalidate();
				}
				if(!m_bShiftUpSwipe)
					return true;
			}
			LongPressResult touchedResult = null;
			
			// Symbol choice: normally the last one hit. After a long move it is the same, except
			// that sector 3 then sends nothing. After a shift swipe it is the symbol under the
			// initial press.
			if (!m_bShiftUpSwipe)
            {
                if (!isUpActionCancelled)
                	touchedResult = this.getTouchedSymbol();
                else {
                	if(iSector != 3)
                		touchedResult = this.getTouchedSymbol();
                	else
                		touchedResult = null;
                }
            }
			else
				touchedResult = this.getFirstTouchedSymbol();
			
			if(DEBUG)
				Log.d("half", "symbol= "+ touchedResult);
			
			try
			{
				if (touchedResult != null)
	            {
					char s = touchedResult.char_;
					m_key = -1;
					try
					{
						m_key = keyFromChar(s);
					}
					catch(Exception e)
					{}	
					if(DEBUG)
						Log.d("half", "symbol= "+ s + " key " + m_key + " editing " + adapt.m_IWPCB.isEditingAWord());
					
					// LockChar is not typed. Any other character, including 0 from an empty cell,
					// is posted 20 ms later on a Handler of the current thread, and processKey
					// decides what to do with it.
					if (s != LongPressView.LockChar)
					{
						if (m_bShiftUpSwipe)
	                    {
	                       s = ("" + s).toUpperCase().charAt(0);
	                    }
						
						Handler injectKeyUpHandler = new Handler();
						injectKeyUpHandler.postDelayed(new ProcessJob(adapt, s, (byte) m_key), 20);
	                }
	            }
				// While the lock is on, the "longpress.symbols" view stays visible; otherwise it
				// is hidden, and any failure to hide it is ignored.
				if (!this.getLocked()) {
	                try
	                {
	                	m_screenManager.hideView("longpress.symbols");
	                }
	                catch (Exception e)
	                {
	                }
	            }
	            this.dismissHighlighting();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
        }
        /**
         * Passes the character and its key byte to Append when the core accepts it as legal, the
         * main callback's isWPNeeded() is true and the character is not '-'. Otherwise it hands
         * the character to the terminate-by-symbol action. After a shift-swipe character it calls
         * UnShift and clears the flag.
         */
        public void processKey(CoreAdapter adapt, char key, int k) throws CoreFacade.SizeException
        {
			boolean isInside =  false;
				if (adapt.m_IWPCB.isLegalChar(key) && sm_MainCallback.isWPNeeded() && !isInside && key != '-'){
	      	    	m_IKeyEvents.pressedSymbol(key);
					if(DEBUG)
						Log.d("half", "process addd "+ key + " key " + k);
	      	    	// The core's response to Append is handed straight back to the adapter with
	      	    	// ProcessResponse.
	      	    	adapt.ProcessResponse(adapt.m_IWPCB.Append(new byte[] { (byte) k }, new char[] {key}, true));
	      	    	try
	      	    	{
	      	    		if(m_bShiftUpSwipe)
	      	    		{
	      	    			UIStateBuilder builder = SKApplication.getInstance().getUIStateBuilder();
	      	    			// The flag is cleared even when no builder exists and UnShift is
	      	    			// skipped.
	      	    			if(builder != null)
	      	    				adapt.m_IWPCB.UnShift("minj");
	      	    			m_bShiftUpSwipe = false;
	      	    		}
	      	    	}
	      	    	catch (Exception e)
	      	    	{
	      	    		e.printStackTrace();
	      	    	}
				}
	        else{
	        	try
	        	{
	        		if(DEBUG)
	        			Log.d("half", "terminate "+ key + " key " + k);
	        		m_ITerminateBySymb.exec(new Character[]{ Character.valueOf(key) });
	        	}
	        	catch (Exception ex)
	        	{
	        		ex.printStackTrace();
	        	}
	        }
      }
        /**
         * Use the following method to create a long press operation based on a runnable instnace.
         * @method createLongPressOperation
         *
         * @param  implementer  A runnable with defined "run" method which is part of the operation.
         * @param  touchedSymb  The symbol associated with the long press operation trigger.
         */
        void createLongPressOperation(Runnable implementer, char touchedSymb)
        {
              // Reuses a pending operation if one is still stored, keeping its original runnable
              // and only updating the symbol. keyUp and a long move remove the entry, so the next
              // press after either of them gets a new operation.
              PressOperation aLongPressOperation = m_LongPressOperationForKeys.get(1);
              if (aLongPressOperation == null)
              {
                  aLongPressOperation = new PressOperation(implementer);
              }
              // A zero symbol keeps the previously stored one.
              if (touchedSymb != 0)
              {
                  aLongPressOperation.m_cSymb = touchedSymb;
              }
              aLongPressOperation.m_byKeyNumber = 1;

              m_LongPressOperationForKeys.put(1, aLongPressOperation);
              // Posts the operation after LONG_PRESS_TOUT (400 ms); it is never removed from the
              // Handler, so cancellation works only through m_bActive.
              m_longPressExecutor.get(1).postDelayed(aLongPressOperation, LONG_PRESS_TOUT);
        }
        /** The inner class of PreciseHalfKBView which implements 
         * long press activation.
         */
        class PressOperation implements Runnable
        {
            /**
             * m_bActive gates the single run, and m_bDone records that the run happened, which
             * cancelLongPress checks before deactivating.
             */
            boolean m_bActive = true;
            boolean m_bDone = false;
            char m_cSymb;
            Runnable m_implementer = null;
            public byte m_byKeyNumber;

            PressOperation(Runnable implementer)
            {
                m_implementer = implementer;
            }
            @Override
            public String toString()
            {
                return String.format("Active=%s;done=%s;char=%c;keyNum=%d", String.valueOf(m_bActive), String.valueOf(m_bDone), m_cSymb, m_byKeyNumber);
            }
            @Override
            public void run()
            {
                // Runs the stored runnable once if still active and marks it done; any exception
                // is swallowed, and the operation ends inactive without being marked done.
                try
                {
                    if (m_bActive)
                    {
                        // do the operation 
                        if (m_implementer != null)
                        {
                            m_implementer.run();
                        }
                        m_bActive = false;
                        m_bDone = true;
                        return;
                    }
                }
                catch (Exception ignore)
                {
                }
                m_bActive = false;
            }
        }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "m_LongPressListener: ");
		int iSector = 0;
		// Until the core adapter is initialized, every event is consumed without effect.
		CoreAdapter adapt = CoreAdapter.getInstance(null);
        if (!adapt.IsInitialized())
        {
            return true;
        }
        if(event != null)
        {
	       try
	      {
	      	// The gesture's sector comes from the motion controller; if that fails, sector 0 means
	      	// no swipe, and the release is handled as a tap.
	      	MotionControl ci2 = (MotionControl) MotionControlBase.accessInstance();
	      	MotionControlBase.MotionVector vctr = ci2.GetMotionInfo(v, event);
	      	vctr.getActionResume();
	      	iSector = vctr.getOwnSector();
	      }
	      catch(Exception e)
	      {
	      	
	      }

	        if((event.getAction() == MotionEvent.ACTION_UP) || event.getAction() == MotionEvent.ACTION_CANCEL)
	        {
	        	// A release for which keyUp_imp returns true ends the handling at once, skipping
	        	// keyUp() and the start-position reset below.
	        	if(keyUp_imp(adapt, iSector))
	        		return true;
	            keyUp();
				xPositionStart = -1;
				yPositionStart = -1;
	        }  
	        if(event.getAction() == MotionEvent.ACTION_DOWN)
	        {
	        	 // Each new press clears the long-move flag, so only moves within this gesture can
	        	 // change how its release is handled.
	        	 isUpActionCancelled = false;
	        }
	        float xPosition = event.getX();
	        float yPosition = event.getY();
	        
	        if (event.getAction() == MotionEvent.ACTION_DOWN)
	        {
	        	xPositionStart =  xPosition;
	        	yPositionStart =  yPosition;
	            if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("LongPress2", "m_LongPressListener: " + " xPosition=" + xPosition + ", yPosition=" + yPosition);
	          
	          try
	          {
	          	// The first result is saved for a shift swipe, and its character keys the long
	          	// press. An exception, such as from rows not yet built, leaves the press without a
	          	// long press.
	          	LongPressResult res = getSymbolFromXY(xPosition, yPosition);
	          	FirstTouchedSymbol = res;
	          	char c = res.char_;
	          	keyDown(c);
	          }
	          catch(Exception e)
	          {}
	        }
	        if (event.getAction() == MotionEvent.ACTION_MOVE)
	        {
	            float dx = xPositionStart - xPosition;
	            float dy = yPositionStart - yPosition;
	            float d = (float)Math.sqrt(dx*dx + dy*dy);
	            // Distance is measured from the down position. Beyond the threshold, the long
	            // press is deactivated and removed and the release is marked as coming after a
	            // long move. Moving back toward the start does not clear that mark.
	            if(d > m_MoveDistance)
	            {
	            	cancelLongPress("PreciseHalfKBView.onTouch");
	            	m_LongPressOperationForKeys.remove(1);
	            	isUpActionCancelled = true;
	            }
	            // The hit test still runs on every move, so the highlight and LastTouchedSymbol
	            // follow the finger.
	            getSymbolFromXY(xPosition, yPosition);
	        }  
	        // Since CANCEL is never MOVE, this covers every non-MOVE action, so the highlight set
	        // by the hit test on DOWN is cleared at once and shows only while the finger moves.
	        if(event.getAction() != MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
	        {
	        	this.dismissHighlighting();
	        }
	        invalidate();
        
        }
		return true;
	}
}
