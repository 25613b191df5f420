package com.si.sk.ime.server.keyhandlers;

import RalveNex.com.CoreAdapter;

import CyleVel.com.CoreFacade;
import CyleVel.com.MotionControlBase;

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
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.si.sk.ime.server.ApplicationConfigData;
import com.si.sk.ime.server.BottomBar;
import com.si.sk.ime.server.IDisplay;
import com.si.sk.ime.server.ITouchActionResult;
import com.si.sk.ime.server.IUnknownManagedView;
import com.si.sk.ime.server.IViewManager;
import com.si.sk.ime.server.MotionControl;
import com.si.sk.ime.server.RemoteTextConnector;
import com.si.sk.ime.server.SkScreenManager;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.states.ISkViewEventHandler;
import com.si.sk.ime.server.states.IUIStateAdditionalInfo;
import com.si.sk.ime.server.states.OverlayViewSK;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.ViewSK;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.reflected.CallRef;
import utils.reflected.ConfigModel;
import utils.reflected.IDynamicAction;
import utils.reflected.InjectEvent;
import utils.reflected.InjectService;
import utils.reflected.InjectWorker;
import utils.reflected.ReflectedClass;

/**
 * Base of the key handlers. It keeps what all of them share: the key view and UI state, the long
 * and partial press operations, the swipe overlay, the key gestures, and the helpers the handlers
 * type and draw with.
 *
 * A key gesture is a tap (position 0) or a slide from the key center towards one of the eight
 * positions 1..8 around it: 1 right, 2 right top, 3 top, 4 left top, 5 left, 6 left bottom, 7
 * bottom, 8 right bottom, the sectors of the motion engine. A position holds an action, the name
 * of a method of the handler or of ISoftKeyEvent, or special symbols, or, for keys that have
 * gestures, the default letters. Tap on key 5 is backSpace and tap on key 6 is space unless the
 * configuration says otherwise. The configuration parameter "key_gestures" adds entries
 * "keyId:position:action[:icon[:help]]", with icon a drawable name, and "key_gesture_symbols" adds
 * "keyId:position:symbols", where keyId * sets the default letters.
 */
public abstract class GenericKeyHandler implements ISkViewEventHandler
{
	static final boolean DEBUG_OVERLAY = false;
	static final boolean DEBUG_WP_COMM = false;
	private static final boolean DEBUG_GESTURES = false;

	/**
	 * Left on the motion of the key by a long press that ran, so the release types nothing.
	 */
	static final String TAG_LONG_PRESS_GENERIC = "operations.long_press.generic";
	static final String CONFIG_GESTURES = "key_gestures";
	static final String CONFIG_GESTURE_SYMBOLS = "key_gesture_symbols";
	/**
	 * Positions 1..8 around the key; 0 is the tap.
	 */
	static final int GESTURE_POSITIONS = 8;
	private static final long LONG_PRESS_TOUT = 600;

	public static ITouchActionResult sm_MainCallback;

	/**
	 * Pending long and partial presses by key id, shared by all handlers.
	 */
	static HashMap<Integer, PressOperation> m_LongPressOperationForKeys = new HashMap<Integer, PressOperation>();
	static HashMap<Integer, PressOperation> m_PartialPressOperationForKeys = new HashMap<Integer, PressOperation>();
	/**
	 * One Handler per key id posts its press operations; keys 0..7 get theirs in the constructor.
	 */
	static HashMap<Integer, Handler> m_longPressExecutor = null;
	static HashMap<Integer, Handler> m_partialPressExecutor = null;
	/**
	 * Set when a swipe was typed; the next tap then reports no pressed symbol.
	 */
	static boolean m_bSwiped = false;

	SkScreenManager m_screenManager = null;
	@InjectEvent
	ISoftKeyEvent m_IEvents = null;
	@InjectService
	IViewManager m_IViewManager = null;
	@InjectWorker(referenceID = "workers.display")
	IDisplay m_IDisplay = null;
	@CallRef(callID = ApplicationConfigData.Calls.Display.getResolution)
	IDynamicAction m_IGetResolution;
	@CallRef(callID = ApplicationConfigData.Calls.ScreenManager.setZeroSectorRad)
	IDynamicAction m_ISetCenterRad;
	@CallRef(callID = ApplicationConfigData.Calls.ScreenManager.resetZeroSectorRad)
	IDynamicAction m_IResetCenterRad;
	/**
	 * Tap radius in pixels set for the pressed gesture key, -1 while none is set.
	 */
	int m_ISetCenterRadValue = -1;

	IUIStateAdditionalInfo m_additionalInfoProvider = null;
	CoreAdapter m_adapter = null;

	ViewSK currentView = null;
	/**
	 * The view whose size and symbols the drawing helpers read.
	 */
	ViewSK m_viewMonitored = null;
	UIState mCurrentState = null;
	/**
	 * The tag of the key view, its key id as text.
	 */
	String m_strTag = "";
	boolean isKeyPressed = false;
	float startX = 0;
	float startY = 0;
	byte m_currKey = -1;
	char m_symb = 0;
	MotionControlBase.MotionVector m_currMotionVector = null;
	OverlayViewSK kbOverlay = null;

	/**
	 * Gesture maps by position, one per gesture key; getMapIndex gives the slot of a key, and the
	 * last slot, always empty, serves keys without gestures.
	 */
	HashMap<Integer, Bitmap>[] m_mapBitmap;
	HashMap<Integer, String>[] m_mapSpecs;
	HashMap<Integer, String>[] m_mapActions;
	HashMap<Integer, String>[] m_mapHelp;
	HashMap<Integer, String> m_mapLetters = new HashMap<Integer, String>();
	ArrayList<Integer> m_listGestureKeys = null;

	Paint p_Icon_Bitmap = new Paint();
	Paint p_Icon_Text = new Paint();
	Paint p_SpaceBar_BG = new Paint();
	Paint p_SpaceBar_Bitmap = new Paint();

	public GenericKeyHandler()
	{
		// Injection and lookup failures are only printed.
		try {
			ConfigModel.manageNonSingletoneObject(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			m_screenManager = ConfigModel.getModelObjectRef(SkScreenManager.class).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_adapter = CoreAdapter.getInstance(null);

		if (m_longPressExecutor == null) {
			m_longPressExecutor = new HashMap<Integer, Handler>();
			m_partialPressExecutor = new HashMap<Integer, Handler>();
			for (int i = 0; i <= 7; i++) {
				m_longPressExecutor.put(i, new Handler());
				m_partialPressExecutor.put(i, new Handler());
			}
		}
	}

	/**
	 * Tells whether a long press on this handler's keys runs a job.
	 */
	abstract boolean hasLongPressJob();

	@Override
	public boolean isInterestedInWpState()
	{
		return false;
	}

	@Override
	public void setView(ViewSK v)
	{
		currentView = v;
		m_viewMonitored = v;
		if (v != null && v.getTag() != null)
			m_strTag = (String) v.getTag();
	}

	@Override
	public void updateViewState(ViewSK view, UIState st)
	{
		mCurrentState = st;
		if (view != null)
			setView(view);
	}

	@Override
	public void setIsKeyPressed(boolean bValue)
	{
		isKeyPressed = bValue;
	}

	/**
	 * The gestures are read again from the new provider on next use.
	 */
	@Override
	public void setAdditionalInfoProvider(IUIStateAdditionalInfo p)
	{
		m_additionalInfoProvider = p;
		m_listGestureKeys = null;
	}

	//region Touch helpers

	/**
	 * Hands the event to the view that currently takes all touches, if any. True means it was
	 * consumed there and the key does nothing.
	 */
	boolean tryDelegate(View v, MotionEvent event)
	{
		if (m_IViewManager == null)
			return false;
		IUnknownManagedView processor = m_IViewManager.getDelegatedProcessor();
		if (processor == null)
			return false;
		return processor.delegateTouchEventProcessing(v, event);
	}

	/**
	 * Feeds the event to the motion engine, keeping the motion in m_currMotionVector. On a gesture
	 * key the press sets the tap radius and the release runs the action of the sector it ended in.
	 * True when an action ran; a slide action cancels the bar action of the key.
	 */
	boolean trySwipe(View v, MotionEvent event, byte keyNumber)
	{
		MotionControlBase control = MotionControlBase.accessInstance();
		if (event == null || !(control instanceof MotionControl))
			return false;
		MotionControlBase.MotionVector vector = ((MotionControl) control).GetMotionInfo(v, event);
		if (vector == null)
			return false;
		m_currMotionVector = vector;

		if (!hasGestures(getMapIndex(keyNumber)))
			return false;

		int iAction = vector.getActionResume();
		if (iAction == MotionControlBase.MotionCodes.iPress) {
			setCenterRadius(v);
		} else if (iAction == MotionControlBase.MotionCodes.iUp) {
			resetCenterRadius();
			if (vector.isCancelled())
				return false;
			int iSector = vector.getCurrentSector();
			if (iSector > 0 && !dealWithIndex(iSector))
				return false;
			if (DEBUG_GESTURES)
				Log.d("key.gesture", String.format("key %d sector %d", keyNumber, iSector));
			if (doGestureAction(iSector, keyNumber)) {
				if (iSector > 0 && sm_MainCallback != null) {
					sm_MainCallback.stopContinousAction();
					sm_MainCallback.cancelAction();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The tap radius is half the icon bounding radius of the key.
	 */
	private void setCenterRadius(View v)
	{
		IconDrawingParams dp = getIconDrawigParams(new Rect(0, 0, v.getWidth(), v.getHeight()));
		m_ISetCenterRadValue = (int) (dp.m_radBounding / 2f);
		try {
			if (m_ISetCenterRad != null)
				m_ISetCenterRad.exec(Integer.valueOf(m_ISetCenterRadValue));
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}
	}

	private void resetCenterRadius()
	{
		if (m_ISetCenterRadValue < 0)
			return;
		m_ISetCenterRadValue = -1;
		try {
			if (m_IResetCenterRad != null)
				m_IResetCenterRad.exec();
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs gesture 0..8 of the key: its action, else its first special symbol, else its first
	 * default letter. False when the position holds nothing.
	 */
	public boolean doGestureAction(int gesture, int keyId)
	{
		int index = getMapIndex(keyId);
		String action = m_mapActions[index].get(gesture);
		if (action != null)
			return invokeAction(action);

		String symbols = m_mapSpecs[index].get(gesture);
		boolean bSpecial = symbols != null;
		if (symbols == null && hasGestures(index))
			symbols = m_mapLetters.get(gesture);
		if (symbols == null || symbols.length() == 0 || m_IEvents == null)
			return false;

		if (bSpecial)
			m_IEvents.swipeSpecialChar(symbols.charAt(0));
		else
			m_IEvents.swipeCharacter(symbols.charAt(0));
		return true;
	}

	/**
	 * Calls the no-argument method of that name on the handler, else on the soft key events.
	 */
	private boolean invokeAction(String action)
	{
		try {
			for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				try {
					Method m = c.getDeclaredMethod(action);
					m.setAccessible(true);
					m.invoke(this);
					return true;
				} catch (NoSuchMethodException e) {
				}
			}
			if (m_IEvents != null) {
				Method m = ISoftKeyEvent.class.getMethod(action);
				m.invoke(m_IEvents);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The symbol under the touch x, the string being split in equal slots over the view width; 0
	 * for no symbols. A touch outside the view gives the nearest end symbol.
	 */
	char getTouchSymbol(View v, String symbols, MotionEvent event)
	{
		if (symbols == null || symbols.length() == 0)
			return 0;
		return symbolAt(symbols, event.getX(), v.getWidth());
	}

	private static char symbolAt(String symbols, float x, int width)
	{
		int len = symbols.length();
		int i = width > 0 ? (int) (x * len / width) : 0;
		if (i < 0)
			i = 0;
		if (i >= len)
			i = len - 1;
		return symbols.charAt(i);
	}

	/**
	 * Key and symbol of the view at x, for the swipe zones; x is on screen when bScreen is true,
	 * else in the view.
	 */
	public TouchInfo getTouchDetails(View view, int iX, boolean bScreen)
	{
		int key = -1;
		try {
			key = Integer.parseInt((String) view.getTag());
		} catch (Exception e) {
		}
		char symb = 0;
		if (view instanceof ViewSK) {
			String symbols = ((ViewSK) view).getSymbolString();
			if (symbols != null && symbols.length() > 0) {
				float x = iX;
				if (bScreen) {
					int[] loc = new int[2];
					view.getLocationOnScreen(loc);
					x -= loc[0];
				}
				symb = symbolAt(symbols, x, view.getWidth());
			}
		}
		return new TouchInfo(key, symb);
	}

	/**
	 * Types the keys a swipe went over as one batch, skipping those without a symbol, then ends
	 * the swipe.
	 */
	protected void handleSwipe(CoreAdapter adapt, List<TouchInfo> pressedButtons)
	{
		if (pressedButtons == null || pressedButtons.isEmpty() || sm_MainCallback == null)
			return;
		if (adapt == null)
			adapt = CoreAdapter.getInstance(null);

		ArrayList<TouchInfo> list = new ArrayList<TouchInfo>();
		for (TouchInfo info : pressedButtons) {
			if (info.symbol() != 0)
				list.add(info);
		}
		if (list.isEmpty())
			return;
		byte[] keys = new byte[list.size()];
		char[] chars = new char[list.size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = toAppendKey(list.get(i).key());
			chars[i] = list.get(i).symbol();
		}
		try {
			if (sm_MainCallback.isWPNeeded())
				adapt.ProcessResponse(adapt.m_IWPCB.Append(keys, chars, 0));
		} catch (CoreFacade.SizeException e) {
			e.printStackTrace();
		}
		m_bSwiped = true;
		if (m_IEvents != null)
			m_IEvents.endSwipe();
		requestInvalidatate();
	}

	/**
	 * Types symb in upper case for the key, the shifted symbol of a swipe over the shift key.
	 */
	void doShiftJob(char symb, int keyId)
	{
		if (symb == 0)
			return;
		char c = Character.toUpperCase(symb);
		CoreAdapter adapt = CoreAdapter.getInstance(null);
		try {
			if (sm_MainCallback != null && sm_MainCallback.isWPNeeded() && adapt.m_IWPCB.isLegalChar(c))
				adapt.ProcessResponse(adapt.m_IWPCB.Append(new byte[]{toAppendKey(keyId)}, new char[]{c}, true));
			else
				RemoteTextConnector.getInstance().finishComposeAndCommit(String.valueOf(c), "shiftJob");
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestInvalidatate();
	}

	/**
	 * The letter keys collapse to the two word processing keys: 1, 3 and 0 give 1, the others 2.
	 */
	static byte toAppendKey(int keyId)
	{
		return (byte) ((keyId == 1 || keyId == 3 || keyId == 0) ? 1 : 2);
	}

	//endregion

	//region Long and partial press

	/**
	 * Schedules the long press of the key: letters and digits go to longPressOnChar, other symbols
	 * show the flying symbols view. Nothing is scheduled without a long press job.
	 */
	void prepareLongPress(int keyId, int key, char symbol)
	{
		if (!hasLongPressJob())
			return;
		final IKeyPressJob job;
		if (Character.isLetterOrDigit(symbol)) {
			job = new GenericKeyPressJob() {
				@Override
				public void run()
				{
					GenericKeyHandler.this.m_currKey = (byte) m_key;
					GenericKeyHandler.this.m_symb = m_symb;
					longPressOnChar();
				}
			};
		} else {
			job = new DisplaySymbolsFlyingView();
		}
		job.setKeySymbol(key, symbol);

		Runnable r = new Runnable() {
			@Override
			public void run()
			{
				if (m_currMotionVector != null)
					m_currMotionVector.setCustomTag(GenericKeyHandler.class, TAG_LONG_PRESS_GENERIC, Boolean.TRUE);
				job.run();
				requestInvalidatate();
			}
		};
		createLongPressOperation(r, keyId, symbol);
	}

	/**
	 * Replaces the long press of the key and posts it after LONG_PRESS_TOUT.
	 */
	void createLongPressOperation(Runnable r, int keyId, char symbol)
	{
		PressOperation op = new LongPressOperation(r);
		op.m_cSymb = symbol;
		op.m_byKeyNumber = m_currKey;
		m_LongPressOperationForKeys.put(keyId, op);
		executorOf(m_longPressExecutor, keyId).postDelayed(op, LONG_PRESS_TOUT);
	}

	private static Handler executorOf(HashMap<Integer, Handler> executors, int keyId)
	{
		Handler h = executors.get(keyId);
		if (h == null) {
			h = new Handler();
			executors.put(keyId, h);
		}
		return h;
	}

	/**
	 * Stops the partial press of the key if it has not shown yet.
	 */
	void cancelPartialPress(int keyId, String label)
	{
		if (m_PartialPressOperationForKeys == null)
			return;
		PressOperation op = m_PartialPressOperationForKeys.get(keyId);
		if (op != null && !op.m_bDone) {
			op.m_bActive = false;
			if (DEBUG_GESTURES)
				Log.d("cancelPartialPress", keyId + " " + label);
		}
	}

	/**
	 * Reports the long press of the current key and symbol.
	 */
	void longPressOnChar()
	{
		if (m_IEvents != null)
			m_IEvents.longPressOnChar(m_currKey, m_symb);
	}

	void language()
	{
		if (m_IEvents != null)
			m_IEvents.language();
	}

	//endregion

	//region Gesture maps

	/**
	 * The slot of the key in the gesture maps, read from the configuration on first use.
	 */
	int getMapIndex(int keyId)
	{
		if (m_listGestureKeys == null)
			loadGestures();
		int index = m_listGestureKeys.indexOf(keyId);
		return index < 0 ? m_listGestureKeys.size() : index;
	}

	public HashMap<Integer, Bitmap> getMapBitmap(int keyId)
	{
		return m_mapBitmap[getMapIndex(keyId)];
	}

	public HashMap<Integer, String> getMapSpecials(int keyId)
	{
		return m_mapSpecs[getMapIndex(keyId)];
	}

	public HashMap<Integer, String> getMapLetters()
	{
		if (m_listGestureKeys == null)
			loadGestures();
		return m_mapLetters;
	}

	/**
	 * Help texts by position for the key of this handler.
	 */
	public HashMap<Integer, String> getMapHelpInfo()
	{
		int keyId = -1;
		try {
			keyId = Integer.parseInt(m_strTag);
		} catch (Exception e) {
		}
		return m_mapHelp[getMapIndex(keyId)];
	}

	boolean hasGestures(int index)
	{
		return !m_mapActions[index].isEmpty() || !m_mapSpecs[index].isEmpty();
	}

	/**
	 * Builds the gesture maps from the defaults and the configuration. Malformed entries are
	 * skipped.
	 */
	@SuppressWarnings("unchecked")
	private void loadGestures()
	{
		ArrayList<String[]> listActions = new ArrayList<String[]>();
		listActions.add(new String[]{"5", "0", "backSpace"});
		listActions.add(new String[]{"6", "0", "space"});
		ArrayList<String[]> listSymbols = new ArrayList<String[]>();
		if (m_additionalInfoProvider != null) {
			String[] values = m_additionalInfoProvider.getConfigParameter(CONFIG_GESTURES);
			if (values != null) {
				for (String s : values)
					listActions.add(s.trim().split(":", 5));
			}
			values = m_additionalInfoProvider.getConfigParameter(CONFIG_GESTURE_SYMBOLS);
			if (values != null) {
				for (String s : values)
					listSymbols.add(s.trim().split(":", 3));
			}
		}

		ArrayList<Integer> keys = new ArrayList<Integer>();
		ArrayList<String[]> all = new ArrayList<String[]>(listActions);
		all.addAll(listSymbols);
		for (String[] entry : all) {
			if (entry.length < 3 || "*".equals(entry[0]))
				continue;
			try {
				Integer key = Integer.valueOf(entry[0].trim());
				if (!keys.contains(key))
					keys.add(key);
			} catch (NumberFormatException e) {
			}
		}

		int n = keys.size() + 1;
		m_mapBitmap = new HashMap[n];
		m_mapSpecs = new HashMap[n];
		m_mapActions = new HashMap[n];
		m_mapHelp = new HashMap[n];
		for (int i = 0; i < n; i++) {
			m_mapBitmap[i] = new HashMap<Integer, Bitmap>();
			m_mapSpecs[i] = new HashMap<Integer, String>();
			m_mapActions[i] = new HashMap<Integer, String>();
			m_mapHelp[i] = new HashMap<Integer, String>();
		}
		m_mapLetters = new HashMap<Integer, String>();

		for (String[] entry : listActions) {
			int index;
			int position;
			try {
				index = keys.indexOf(Integer.valueOf(entry[0].trim()));
				position = Integer.parseInt(entry[1].trim());
			} catch (Exception e) {
				continue;
			}
			if (entry.length < 3 || index < 0 || position < 0 || position > GESTURE_POSITIONS)
				continue;
			m_mapActions[index].put(position, entry[2].trim());
			if (entry.length > 3 && m_screenManager != null) {
				Bitmap bmp = m_screenManager.getBitmap(entry[3]);
				if (bmp != null)
					m_mapBitmap[index].put(position, bmp);
			}
			if (entry.length > 4)
				m_mapHelp[index].put(position, entry[4]);
		}
		for (String[] entry : listSymbols) {
			if (entry.length < 3)
				continue;
			int position;
			try {
				position = Integer.parseInt(entry[1].trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (position < 0 || position > GESTURE_POSITIONS)
				continue;
			if ("*".equals(entry[0].trim())) {
				m_mapLetters.put(position, entry[2]);
				continue;
			}
			int index;
			try {
				index = keys.indexOf(Integer.valueOf(entry[0].trim()));
			} catch (NumberFormatException e) {
				continue;
			}
			if (index >= 0)
				m_mapSpecs[index].put(position, entry[2]);
		}
		m_listGestureKeys = keys;
	}

	//endregion

	//region Drawing helpers

	/**
	 * Lightens the color by the factor in HSL, as BottomBar does.
	 */
	int adjustColor(int color, float lightnessFactor)
	{
		BottomBar.ColorHSL hsl = BottomBar.RgbToHsl(color);
		hsl.Z += lightnessFactor;
		if (hsl.Z > 1)
			hsl.Z = 1;
		if (hsl.Z < 0)
			hsl.Z = 0;
		return BottomBar.HslToRgb(hsl);
	}

	/**
	 * The display resolution, 2 when the display call fails.
	 */
	float getAverageResolution()
	{
		try {
			if (m_IGetResolution != null)
				return (Float) m_IGetResolution.exec();
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}
		return 2;
	}

	void requestInvalidatate()
	{
		if (currentView != null)
			currentView.invalidate();
	}

	/**
	 * Where the icons of a key in rc go: they fit in the circle of m_radBounding around the
	 * center, each m_fIconPartInSize of that radius wide.
	 */
	IconDrawingParams getIconDrawigParams(Rect rc)
	{
		IconDrawingParams dp = new IconDrawingParams();
		dp.m_radBounding = 0.5f * Math.min(rc.width(), rc.height());
		dp.m_fIconPartInSize = 0.3f;
		return dp;
	}

	float shiftCenterX(float centerX)
	{
		return centerX;
	}

	float shiftCenterY(float centerY)
	{
		return centerY;
	}

	/**
	 * Whether this key draws and runs gesture position index.
	 */
	boolean dealWithIndex(int index)
	{
		return true;
	}

	/**
	 * Draws the gesture icons of the key around its (shifted) center: the bitmap of a position as
	 * a mask in color, else its special symbols, else the default letters.
	 */
	protected void drawIcons(Rect dest, int alphaTransparency, boolean isVisible, boolean isKeyPress, int color,
			boolean isUpperCase, Canvas canvas, Integer keyId)
	{
		if (!isVisible)
			return;
		int index = getMapIndex(keyId);
		boolean bGestures = hasGestures(index);
		IconDrawingParams dp = getIconDrawigParams(dest);
		float side = dp.m_radBounding * dp.m_fIconPartInSize;
		float rad = dp.m_radBounding - side / 2f;
		float cX = shiftCenterX(dest.exactCenterX());
		float cY = shiftCenterY(dest.exactCenterY());

		p_Icon_Bitmap.setAntiAlias(true);
		p_Icon_Bitmap.setFilterBitmap(true);
		p_Icon_Bitmap.setColor(color);
		p_Icon_Bitmap.setAlpha(alphaTransparency);
		p_Icon_Text.setAntiAlias(true);
		p_Icon_Text.setColor(color);
		p_Icon_Text.setAlpha(alphaTransparency);
		p_Icon_Text.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));

		for (int position = 1; position <= GESTURE_POSITIONS; position++) {
			if (!dealWithIndex(position))
				continue;
			Bitmap bmp = m_mapBitmap[index].get(position);
			String text = null;
			if (bmp == null) {
				text = m_mapSpecs[index].get(position);
				if (text == null && bGestures) {
					text = m_mapLetters.get(position);
					if (text != null && isUpperCase)
						text = text.toUpperCase();
				}
				if (text == null || text.length() == 0)
					continue;
			}
			// Position 1 is at angle 0, to the right, and the positions go counterclockwise.
			double angle = (position - 1) * Math.PI / 4;
			float x = cX + (float) (rad * Math.cos(angle));
			float y = cY - (float) (rad * Math.sin(angle));
			RectF rc = new RectF(x - side / 2f, y - side / 2f, x + side / 2f, y + side / 2f);
			if (bmp != null) {
				canvas.drawBitmap(bmp.extractAlpha(), null, rc, p_Icon_Bitmap);
			} else {
				p_Icon_Text.setTextScaleX(1f);
				p_Icon_Text.setTextSize(side * 0.8f);
				float w = p_Icon_Text.measureText(text);
				if (w > side) {
					p_Icon_Text.setTextScaleX(side / w);
					w = side;
				}
				canvas.drawText(text, x - w / 2f, y + side * 0.8f / 3f, p_Icon_Text);
			}
		}
	}

	/**
	 * Draws the space bar: background, the bitmap in the upper part, and the label above its
	 * bottom, as BottomBar does. A pressed key gets the lighter color.
	 */
	void drawSpaceBarKey(Bitmap bitmapSpace, Rect dest, String strLabel, int alphaTransparency, boolean isKeyPress,
			int color, Canvas canvas)
	{
		float Bx = dest.left;
		float By = dest.top;
		float BW = dest.width();
		float BH = dest.height();
		float BBy = By + BH;

		int cTop = color;
		int cBottom = color;
		if (isKeyPress) {
			cTop = adjustColor(color, 0.14f);
			cBottom = cTop;
		}
		Shader shader = new LinearGradient(Bx, By, Bx, BBy, new int[]{cTop, cBottom}, new float[]{0, 0.9f},
				Shader.TileMode.CLAMP);
		p_SpaceBar_BG.setShader(shader);
		p_SpaceBar_BG.setAlpha(alphaTransparency);
		p_SpaceBar_BG.setAntiAlias(true);
		canvas.drawRect(new RectF(Bx, By, Bx + BW, BBy), p_SpaceBar_BG);

		// The bitmap box keeps a 0.8 width to height ratio inside a tenth margin; the label sits
		// above its bottom.
		float BMW = BW - BW / 5f;
		float BMH = BH - BH / 5f;
		float BMW1 = BMH * 0.8f;
		float BMH1 = BMH;
		if (BMW1 > BMW) {
			BMW1 = BMW;
			BMH1 = BMW1 / 0.8f;
		}
		float BMy = By + (BH - BMH1) / 2f;
		float barYB = BMy + BMH1;
		RectF rectTop = new RectF(Bx + 0.15f * BW, BMy + 0.1f * BH, Bx + BW - 0.15f * BW, barYB);

		p_SpaceBar_Bitmap.setAntiAlias(true);
		p_SpaceBar_Bitmap.setFilterBitmap(true);
		p_SpaceBar_Bitmap.setDither(true);
		if (bitmapSpace != null) {
			p_SpaceBar_Bitmap.setColor(adjustColor(UrgentSharedData.KeyColors.getKeyFontColor(), 0.14f));
			canvas.drawBitmap(bitmapSpace.extractAlpha(), null, rectTop, p_SpaceBar_Bitmap);
		}

		if (strLabel != null) {
			float fontSize = rectTop.height() * 0.35f;
			Path path = new Path();
			path.moveTo(Bx + 0.15f * BW, barYB - fontSize);
			path.lineTo(Bx + BW - 0.15f * BW, barYB - fontSize);
			p_SpaceBar_Bitmap.setTextAlign(Paint.Align.CENTER);
			p_SpaceBar_Bitmap.setColor(Color.LTGRAY);
			p_SpaceBar_Bitmap.setAlpha(alphaTransparency);
			p_SpaceBar_Bitmap.setTextSize(fontSize);
			p_SpaceBar_Bitmap.setTypeface(Typeface.DEFAULT);
			canvas.drawTextOnPath(strLabel, path, 0, 0, p_SpaceBar_Bitmap);
		}
	}

	//endregion

	/**
	 * A key and the symbol under the touch on it, as the swipe zones report it. Two infos are
	 * equal when their keys are; an info also equals the Integer of its key.
	 */
	public static class TouchInfo
	{
		private final int m_iKey;
		private final char m_cSymbol;

		public TouchInfo(int key, char symbol)
		{
			m_iKey = key;
			m_cSymbol = symbol;
		}

		public int key()
		{
			return m_iKey;
		}

		public char symbol()
		{
			return m_cSymbol;
		}

		/**
		 * False for a view without a numeric key tag.
		 */
		public boolean valid()
		{
			return m_iKey >= 0;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o instanceof TouchInfo)
				return ((TouchInfo) o).m_iKey == m_iKey;
			if (o instanceof Integer)
				return ((Integer) o).intValue() == m_iKey;
			return false;
		}

		@Override
		public int hashCode()
		{
			return m_iKey;
		}

		@Override
		public String toString()
		{
			return String.format("[%d '%c']", m_iKey, m_cSymbol == 0 ? ' ' : m_cSymbol);
		}
	}

	/**
	 * A delayed press action. m_bActive gates the run, and m_bDone records that it ran; an action
	 * that throws leaves it inactive and not done.
	 */
	static class PressOperation implements Runnable
	{
		boolean m_bActive = true;
		boolean m_bDone = false;
		char m_cSymb;
		byte m_byKeyNumber;
		Runnable m_implementer = null;

		PressOperation(Runnable implementer)
		{
			m_implementer = implementer;
		}

		@Override
		public String toString()
		{
			return String.format("Active=%s;done=%s;char=%c;keyNum=%d", String.valueOf(m_bActive),
					String.valueOf(m_bDone), m_cSymb, m_byKeyNumber);
		}

		@Override
		public void run()
		{
			try {
				if (m_bActive) {
					if (m_implementer != null)
						m_implementer.run();
					m_bActive = false;
					m_bDone = true;
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_bActive = false;
		}
	}

	/**
	 * The press operation of a long press, as createLongPressOperation posts it.
	 */
	static class LongPressOperation extends PressOperation
	{
		LongPressOperation(Runnable implementer)
		{
			super(implementer);
		}
	}

	/**
	 * Placement of the gesture icons: the radius of the circle they fit in, and the part of that
	 * radius one icon is wide.
	 */
	static class IconDrawingParams
	{
		float m_radBounding = 0;
		float m_fIconPartInSize = 0;
	}
}
