/*
 * Shows a long-press popup with a grid of extra symbols and a row of accented forms of one letter,
 * plus a pin toggle in a header strip that keeps the popup open. The constructor builds the symbol
 * groups and an accent map from string resources. onDraw sizes destDrawArea and draws through
 * drawSymbolsAccents and drawPinKey. onTouch sends down and move events to getSymbolFromXY, which
 * hit-tests the same layout, toggles the pin, records LastTouchedSymbol and moves the highlight;
 * on release it commits the recorded character and hides the view unless pinned. Lock state, last
 * result, pin bitmap and debounce time are static, so every instance shares them.
 */
package com.si.sk.ime.server;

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
import android.view.MotionEvent;
import android.view.View;

import com.si.sk.ime.server.keyhandlers.ISoftKeyEvent;
import com.sk.ime.wearable.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import utils.reflected.InjectEvent;
import utils.reflected.inject_auto;

public class LongPressView extends ManagedView implements View.OnTouchListener {
	/**
	 * Static callback used on release to decide between the word-processor path and a direct
	 * commit, and to stop grabbing. It must be assigned before any release is handled.
	 */
	public static ITouchActionResult sm_MainCallback;

	/**
	 * Indexed by symbolGroupID; each entry is an array of row strings, with one character per
	 * cell.
	 */
	ArrayList<String[]> symbolGroup = null;
	/**
	 * Maps a letter to its long-press row: the letter itself followed by its language-specific
	 * accented forms.
	 */
	HashMap<Character, String> accents = null;
	private Boolean lockDisplay = false;
	private int symbolGroupID = 0;
	/**
	 * Key into accents; '\0' has no entry, so no accent row appears until setAccentID picks a
	 * letter.
	 */
	private char accentID = '\0';
	/**
	 * Paint alpha applied to the background, the highlight and the text; setTransparency derives
	 * it.
	 */
	private int transparency = 0;
	private int backgroundColor = Color.WHITE;
	private int highlightColorDefault = Color.RED;
	private boolean highlightActive = false;
	/**
	 * Full view bounds, refreshed only in onDraw, so hit-testing always uses the size of the last
	 * draw and sees an empty rect before the first one.
	 */
	private Rect destDrawArea = null;
	/**
	 * Pin header box: header height tall, over the rightmost quarter of the width.
	 */
	private RectF destPinKeyDrawArea = null;
	/**
	 * Highlighted cell in view coordinates, kept between draws; highlightActive decides whether it
	 * is painted.
	 */
	private RectF highlightDrawArea = null;
	private Paint paintBG1 = null;
	private Paint paintBG2 = null;
	private Paint paintSymbol = null;
	private Paint paintAccentSymbol = null;
	private Paint paintHL = null;
	/**
	 * Number of empty placeholder groups created before the real groups are inserted.
	 */
	private int maxNumOfKeys = 16;
	/**
	 * Header height in unscaled units, multiplied by getAverageResolution() wherever it is used.
	 * It is 40 with a pin and 0 for accent-only popups.
	 */
	private float pinKeyHeight = 0;

	/**
	 * Static so the pin state survives the view being recreated; the constructor reapplies it.
	 */
	private static boolean isLocked = false;
	/**
	 * Injected screen manager, used on release to hide the popup by name.
	 */
	@inject_auto
	private SkScreenManager m_screenManager;

	/**
	 * Static icon shared by all instances; setLocked swaps it.
	 */
	private static Bitmap pinKey = null;
	/**
	 * Sentinel returned when the header is touched; onTouch commits nothing for it.
	 */
	public static char LockChar = 0x07;
	/**
	 * Minimum milliseconds between pin toggles, measured from startPressLockKeyTime.
	 */
	final int PRESS_LOCKKEY_TIMEOUT = 330;
	static long startPressLockKeyTime = 0;
	// Set once the pin has toggled during the current gesture, cleared on ACTION_DOWN.
	private boolean lockKeyHandled = false;

	/**
	 * Used to resolve accent strings by resource id in getAccentsStringFromResources.
	 */
	Context m_Context = null;
	/**
	 * Concatenation of every accents value, used only for membership tests in isAccentedCharacter.
	 */
	static String accentedSymbols = null;
	/**
	 * Result of the latest hit test. It is static, read on release, and returned unchanged for
	 * (0,0) queries.
	 */
	private static LongPressResult LastTouchedSymbol = null;
	static String mLanguage = null;
	/**
	 * Injected key handler, notified before a symbol is appended through the word-processor path.
	 */
	@InjectEvent
	ISoftKeyEvent m_IKeyEvents;

	Paint p_PinKey_Bitmap = new Paint();

	/**
	 * Key code passed to Append on commit, where it is narrowed to a byte.
	 */
	int m_key = 1;
	/**
	 * Builds the symbol groups and the accent map, allocates the drawing objects, sets the header
	 * height from _accentsOnly and restores the pin state. Any exception is logged and swallowed,
	 * so state built before the failure remains in place.
	 */
	public LongPressView(Context context, int keyId,
			boolean				_accentsOnly) {
		super(context);

		m_key = keyId;
		m_Context = context;
		// accentsOnly is declared with an initializer further down, but field initializers run
		// right after super(), so they do not overwrite this assignment.
		accentsOnly = _accentsOnly;
		try {
			symbolGroup = new ArrayList<String[]>();
			// ArrayList.add(index, value) inserts and shifts rather than replacing, so the inserts
			// below push the placeholders along. The final list has 22 entries: groups at 0 to 4,
			// the arrow group at 7, and empty arrays everywhere else, including 5 and 6.
			for (int i = 0; i < maxNumOfKeys; i++)
				symbolGroup.add(i, new String[0]);
			symbolGroup
					.add(0, new String[] {
							"♦□●♥¢¥", "▼▲▶◀£€", "©®°±₪₩" });
			symbolGroup.add(1,
					new String[] { "-+*/%", "=#&\\$" });
			symbolGroup.add(2, new String[] {
					"12345", "67890" });
			symbolGroup.add(3, new String[] {
					"\"@:!_", "'.;?|" });
			symbolGroup.add(4, new String[] {
					"[]()~", "{}<>`" });

			symbolGroup.add(7, new String[] { "¿¡¶↑↓", "↕↔Π→←" });

			// The language id selects the resource names. It is read once per construction and
			// stored statically.
			mLanguage = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID;

			accents = new HashMap<Character, String>();

			// Each lowercase entry is the letter plus its accent string, and letters without
			// accents map to themselves. When a resource is missing the helper returns "", so 'a'
			// then maps to just "a".
			accents.put('a', "a" + getAccentsStringFromResources(mLanguage, 'a'));
			accents.put('b', "b");
			accents.put('c', "c" + getAccentsStringFromResources(mLanguage, 'c'));
			accents.put('d', "d" + getAccentsStringFromResources(mLanguage, 'd'));
			accents.put('e', "e" + getAccentsStringFromResources(mLanguage, 'e'));
			accents.put('f', "f");
			accents.put('g', "g");
			accents.put('h', "h");
			accents.put('i', "i" + getAccentsStringFromResources(mLanguage, 'i'));
			accents.put('j', "j");
			accents.put('k', "k");
			accents.put('l', "l" + getAccentsStringFromResources(mLanguage, 'l'));
			accents.put('m', "m");
			accents.put('n', "n" + getAccentsStringFromResources(mLanguage, 'n'));
			accents.put('o', "o" + getAccentsStringFromResources(mLanguage, 'o'));
			accents.put('p', "p");
			accents.put('q', "q");
			accents.put('r', "r" + getAccentsStringFromResources(mLanguage, 'r'));
			accents.put('s', "s" + getAccentsStringFromResources(mLanguage, 's'));
			accents.put('t', "t" + getAccentsStringFromResources(mLanguage, 't'));
			accents.put('u', "u" + getAccentsStringFromResources(mLanguage, 'u'));
			accents.put('v', "v");
			accents.put('w', "w");
			accents.put('x', "x");
			accents.put('y', "y" + getAccentsStringFromResources(mLanguage, 'y'));
			accents.put('z', "z" + getAccentsStringFromResources(mLanguage, 'z'));

			// Uppercase rows reuse the lowercase resource and upper-case it with Locale.US, so the
			// case mapping does not follow the device locale.
			accents.put('A', "A" + getAccentsStringFromResources(mLanguage, 'a')
					.toUpperCase(Locale.US));
			accents.put('B', "B");
			accents.put('C', "C" + getAccentsStringFromResources(mLanguage, 'c')
					.toUpperCase(Locale.US));
			accents.put('D', "D" + getAccentsStringFromResources(mLanguage, 'd')
					.toUpperCase(Locale.US));
			accents.put('E', "E" + getAccentsStringFromResources(mLanguage, 'e')
					.toUpperCase(Locale.US));
			accents.put('F', "F");
			accents.put('G', "G");
			accents.put('H', "H");
			accents.put('I', "I" + getAccentsStringFromResources(mLanguage, 'i')
					.toUpperCase(Locale.US));
			accents.put('J', "J");
			accents.put('K', "K");
			accents.put('L', "L" + getAccentsStringFromResources(mLanguage, 'l')
					.toUpperCase(Locale.US));
			accents.put('M', "M");
			accents.put('N', "N" + getAccentsStringFromResources(mLanguage, 'n')
					.toUpperCase(Locale.US));
			accents.put('O', "O" + getAccentsStringFromResources(mLanguage, 'o')
					.toUpperCase(Locale.US));
			accents.put('P', "P");
			accents.put('Q', "Q");
			accents.put('R', "R" + getAccentsStringFromResources(mLanguage, 'r')
					.toUpperCase(Locale.US));
			accents.put('S', "S" + getAccentsStringFromResources(mLanguage, 's')
					.toUpperCase(Locale.US));
			accents.put('T', "T" + getAccentsStringFromResources(mLanguage, 't')
					.toUpperCase(Locale.US));
			accents.put('U', "U" + getAccentsStringFromResources(mLanguage, 'u')
					.toUpperCase(Locale.US));
			accents.put('V', "V");
			accents.put('W', "W");
			accents.put('X', "X");
			accents.put('Y', "Y" + getAccentsStringFromResources(mLanguage, 'y')
					.toUpperCase(Locale.US));
			accents.put('Z', "Z" + getAccentsStringFromResources(mLanguage, 'z')
					.toUpperCase(Locale.US));

			// HashMap iteration order does not matter here, because the string is only searched.
			accentedSymbols = new String();

			for (String symbol : accents.values()) {
				accentedSymbols += symbol;
			}

			destDrawArea = new Rect();
			highlightDrawArea = new RectF();
			destPinKeyDrawArea = new RectF();
			paintBG1 = new Paint();
			paintBG2 = new Paint();
			paintSymbol = new Paint();
			paintAccentSymbol = new Paint();
			paintHL = new Paint();
			highlightActive = false;
			// Accent-only popups have no header, so the pin area and the pin touch branch drop
			// out. setAccentsOnly does not change this height later.
			if (!accentsOnly) {
				pinKeyHeight = 40;
			}
			else {
				pinKeyHeight = 0;
			}
			// Reapplies the shared lock state, which also loads the matching pin bitmap.
			setLocked(isLocked);

			// Starting the debounce here means a touch within 330 ms of creation cannot toggle the
			// pin, for example a finger still down from the long press.
			startPressLockKeyTime = System.currentTimeMillis();

		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView Constructor: "
						+ "Exception e=" + e.toString());
		}

	}

	/**
	 * Must be a valid index into symbolGroup (0 to 21), because the later symbolGroup.get calls
	 * throw for anything else.
	 */
	public void setSymbolGroupID(int symGroupID) {
		symbolGroupID = symGroupID;
	}

	public void setAccentID(char accentGroupID) {

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.setAccentID: "
					+ "accentGroupID =" + accentGroupID);

		accentID = accentGroupID;
	}

	/**
	 * Inverts the value and stores it: alpha 100 gives paint alpha 155, while anything above 240
	 * is forced to 255 and yields 0, which is fully transparent paint.
	 */
	public void setTransparency(int alpha) {
		if (alpha > 240)
			alpha = 255;
		transparency = 255 - alpha;
	}

	@Override
	public void setBackgroundColor(int color) {

		backgroundColor = color;
	}

	public void setHighlightColor(int color) {
		highlightColorDefault = color;
	}

	/**
	 * Maps a touch in view coordinates to a character using the same rows and columns
	 * drawSymbolsAccents draws, updates the highlight and stores the result in LastTouchedSymbol.
	 * A header touch toggles the pin at most once per gesture and returns LockChar.
	 */
	public LongPressResult getSymbolFromXY(float Xpos, float Ypos) {
		char resultChar = 0;

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.getSymbolFromXY " + "Xpos="
					+ Xpos + ", Ypos=" + Ypos + ", symbolGroupID="
					+ symbolGroupID + ", accentID=" + accentID);

		if (symbolGroup == null) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2",
						"LongPressView.getSymbolFromXY: "
								+ "*** symbolGroup=null");
		}
		if (accents.get(accentID) == null) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.getSymbolFromXY: "
						+ "*** accents=null");
		}

		// (0,0) returns the previous result unchanged, so a touch exactly at the top-left corner
		// never triggers a new hit test.
		if (Xpos == 0 && Ypos == 0)
			return LastTouchedSymbol;

		float screenRes = getAverageResolution();

		String accents_ToDraw = null;

		int numOfRows = 0;
		int numOfColumns = 0;

		String[] currentSymbolGroup = null;

		if (!accentsOnly)
			currentSymbolGroup = symbolGroup.get(symbolGroupID);

		// Portrait layout: one row per group string, as many columns as the longest string, and a
		// last row for accents when accentID has an entry.
		if (isPortraitDisplayMode()) {
			if (!accentsOnly) {
				if (currentSymbolGroup != null) {
					for (String groupElement : currentSymbolGroup) {
						if (groupElement.length() > numOfColumns)
							numOfColumns = groupElement.length();
						++numOfRows;
					}
				}
			}

			if (accents.get(accentID) != null) {
				++numOfRows;// Add one row for accents
				accents_ToDraw = accents.get(accentID);
			}
		}
		else {
			String concatSymbolsAccentsString = new String();

			if (!accentsOnly && currentSymbolGroup != null) {
				for (String groupElement : currentSymbolGroup) {
					concatSymbolsAccentsString += groupElement;
				}
			}

			if (!accentsOnly) {
				if (accents.get(accentID) != null) {
					concatSymbolsAccentsString += accents.get(accentID);
				}

				// Five characters or fewer stay on one row. For example "b" pads to "b ", giving
				// one row of two columns and an empty second string.
				numOfRows = 1;
				if (concatSymbolsAccentsString.length() > 5)
					numOfRows = 2;

				// Force an even number of characters
				if (concatSymbolsAccentsString.length() % 2 != 0) {
					concatSymbolsAccentsString = concatSymbolsAccentsString
							+ " ";
				}

				numOfColumns = (concatSymbolsAccentsString.length())
						/ numOfRows;

				// Split the full string into arrays
				currentSymbolGroup = new String[2];

				currentSymbolGroup[0] = concatSymbolsAccentsString.substring(
						0, numOfColumns);

				currentSymbolGroup[1] = concatSymbolsAccentsString.substring(
						numOfColumns, concatSymbolsAccentsString.length());

				accents_ToDraw = null;
			}
			else {
				// Accent-only popups in landscape keep a single accent row with no merging.
				if (accents.get(accentID) != null) {
					++numOfRows;// Add one row for accents
					accents_ToDraw = accents.get(accentID);
				}
			}
		}

		int rowIndex = -1;

		int colIndex = -1;

		if (destDrawArea == null) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.getSymbolFromXY: "
						+ "*** destDrawArea=null");
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.getSymbolFromXY: "
					+ "destDrawArea.width=" + destDrawArea.width()
					+ ", height=" + destDrawArea.height());

		// Shifts into grid coordinates below the header, so negative values lie in the header.
		// Example: pinKeyHeight 40 at scale 2 gives an 80 px header, and a touch at y=50 becomes
		// -30.
		Ypos -= pinKeyHeight * screenRes;

		// The row is the fraction of the grid height times the row count, truncated. Example: view
		// height 280, header 80, 3 rows, y=230: 150/200×3 = 2.25, so row 2.
		rowIndex = (int) (Ypos / (destDrawArea.height() - pinKeyHeight
				* screenRes) * numOfRows);

		// Clamping lets a drag below or above the grid still select the nearest row.
		if (rowIndex >= numOfRows)
			rowIndex = numOfRows - 1;
		if (rowIndex < 0)
			rowIndex = 0;

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress3", "LongPressView.getSymbolFromXY "
					+ "rowIndex=" + rowIndex + ", Ypos=" + Ypos
					+ ", pinKeyHeight=" + pinKeyHeight + ", screenRes="
					+ screenRes);

		boolean acceptNewKeyPress = false;

		// Check if Pin Key is pressed
		if (Ypos < 0 && rowIndex <= 0) {
			// Debounce: a toggle needs 330 ms since the last toggle or since construction.
			if (System.currentTimeMillis() - startPressLockKeyTime >= PRESS_LOCKKEY_TIMEOUT)
				acceptNewKeyPress = true;
			else
				acceptNewKeyPress = false;

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress3", "LongPressView.getSymbolFromXY "
						+ "Xpos=" + Xpos + ", Ypos=" + Ypos);

			// lockKeyHandled allows one toggle per gesture even when move events keep arriving in
			// the header. The lower bound ignores points above the header strip.
			if (acceptNewKeyPress && !lockKeyHandled
					&& Ypos >= -pinKeyHeight * screenRes) {
				lockKeyHandled = true;
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress3", "LongPressView.getSymbolFromXY "
							+ "acceptNewKeyPress=" + acceptNewKeyPress);

				startPressLockKeyTime = System.currentTimeMillis();

				setLocked(!isLocked);
			}

			// Setting the indices to -1 skips the cell lookup and highlight below, so the result
			// stays LockChar.
			rowIndex = -1;

			colIndex = -1;

			resultChar = LockChar;

		}

		if (numOfRows > 0 && rowIndex >= 0) {

			// The last row holds accents when they are present, and its column count is the accent
			// string length. Example: width 300, three accents, x=250: 250/300×3 = 2.5, so column
			// 2.
			if (rowIndex == numOfRows - 1 && accents_ToDraw != null) {
				float numOfLongPressAccentSymbols = accents_ToDraw.length();

				colIndex = (int) (Xpos / destDrawArea.width() * numOfLongPressAccentSymbols);

				if (colIndex > (int) numOfLongPressAccentSymbols - 1)
					colIndex = (int) numOfLongPressAccentSymbols - 1;
				if (colIndex < 0)
					colIndex = 0;

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2", "LongPressView.getSymbolFromXY: "
							+ "colIndex=" + colIndex + ", rowIndex=" + rowIndex);

				if (currentSymbolGroup == null) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("LongPress2", "LongPressView.getSymbolFromXY: "
								+ "*** currentSymbolGroup=null");
				}
				if (colIndex > -1 && numOfLongPressAccentSymbols > 0) {
					resultChar = accents_ToDraw.charAt(colIndex);
				}
				else {
					resultChar = 0;
				}
			}
			else {
				// Symbol rows use the widest row's column count. A shorter row, or colIndex equal
				// to numOfColumns, fails the length test below and leaves resultChar at 0.
				colIndex = (int) (Xpos / destDrawArea.width() * numOfColumns);

				if (colIndex > numOfColumns)
					colIndex = numOfColumns - 1;
				if (colIndex < 0)
					colIndex = 0;

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2", "LongPressView.getSymbolFromXY: "
							+ "colIndex=" + colIndex + ", rowIndex=" + rowIndex);

				if (currentSymbolGroup == null) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("LongPress2", "LongPressView.getSymbolFromXY: "
								+ "*** currentSymbolGroup=null");
				}
				if (colIndex < currentSymbolGroup[rowIndex].length()
						&& colIndex > -1) {
					resultChar = currentSymbolGroup[rowIndex].charAt(colIndex);
				}
			}

			// Highlights the computed cell so the next invalidate draws it under the finger.
			setHighlightOfSymbolAtRC(rowIndex, colIndex, true);
		}

		// The stored flag is isAccentedCharacter's answer for this character.
		return LastTouchedSymbol = new LongPressResult(resultChar,
				isAccentedCharacter(resultChar));
	}

	/**
	 * Returns the static last result, which is null before any hit test has run.
	 */
	public LongPressResult getTouchedSymbol() {
		return LastTouchedSymbol;
	}

	/**
	 * True only when the character appears nowhere in accentedSymbols; plain letters such as 'b'
	 * are in it and give false.
	 */
	public boolean isAccentedCharacter(char aChar) {
		return !accentedSymbols.contains("" + aChar);
	}

	/**
	 * Returns null for keys outside a–z and A–Z.
	 */
	public String getAccents(char aChar) {
		return accents.get(aChar);
	}

	/**
	 * Uses the same layout as getSymbolFromXY but only positions highlightDrawArea. A row beyond
	 * numOfRows or a column beyond numOfColumns resets to 0 instead of clamping. active=false only
	 * clears the flag and keeps the old rectangle.
	 */
	public void setHighlightOfSymbolAtXY(float Xpos, float Ypos, boolean active) {

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY "
					+ "Xpos=" + Xpos + ", Ypos=" + Ypos + ", symbolGroupID="
					+ symbolGroupID + ", accentID=" + accentID);

		if (symbolGroup == null) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: "
						+ "*** symbolGroup=null");
		}
		if (accents.get(accentID) == null) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: "
						+ "*** accents=null");
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: "
					+ "active=" + active);

		highlightActive = active;

		if (!active)
			return;

		float screenRes = getAverageResolution();

		String accents_ToDraw = null;

		int numOfRows = 0;
		int numOfColumns = 0;

		String[] currentSymbolGroup = null;

		if (!accentsOnly)
			currentSymbolGroup = symbolGroup.get(symbolGroupID);

		float cellWidth = 0;
		float cellHeight = 0;
		int rowIndex = 0;
		int colIndex = 0;

		if (isPortraitDisplayMode()) {
			if (!accentsOnly) {
				if (currentSymbolGroup != null) {
					for (String groupElement : currentSymbolGroup) {
						if (groupElement.length() > numOfColumns)
							numOfColumns = groupElement.length();
						++numOfRows;
					}
				}
			}

			if (accents.get(accentID) != null) {
				++numOfRows;// Add one row for accents
				accents_ToDraw = accents.get(accentID);
			}
		}
		else {
			// Landscape mode
			String concatSymbolsAccentsString = new String();
			if (!accentsOnly && currentSymbolGroup != null) {
				for (String groupElement : currentSymbolGroup) {
					concatSymbolsAccentsString += groupElement;
				}
			}

			if (!accentsOnly) {
				if (accents.get(accentID) != null) {
					concatSymbolsAccentsString += accents.get(accentID);
				}

				numOfRows = 1;
				if (concatSymbolsAccentsString.length() > 5)
					numOfRows = 2;

				// Force an even number of characters
				if (concatSymbolsAccentsString.length() % 2 != 0) {
					concatSymbolsAccentsString = concatSymbolsAccentsString
							+ " ";
				}

				numOfColumns = (concatSymbolsAccentsString.length())
						/ numOfRows;

				// Split the full string into arrays
				currentSymbolGroup = new String[2];

				currentSymbolGroup[0] = concatSymbolsAccentsString.substring(
						0, numOfColumns);

				currentSymbolGroup[1] = concatSymbolsAccentsString.substring(
						numOfColumns, concatSymbolsAccentsString.length());

				accents_ToDraw = null;
			}
			else {
				if (accents.get(accentID) != null) {
					++numOfRows;// Add one row for accents
					accents_ToDraw = accents.get(accentID);
				}
			}
		}

		if (destDrawArea == null) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: "
						+ "*** destDrawArea=null");
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtXY: "
					+ "destDrawArea.width=" + destDrawArea.width()
					+ ", height=" + destDrawArea.height());

		// Cell height excludes the header, and the rectangle's top adds it back. With zero rows
		// this is a float division by zero (infinity), and the range check below then leaves the
		// rectangle untouched.
		cellHeight = (destDrawArea.height() - pinKeyHeight * screenRes)
				/ numOfRows;

		rowIndex = (int) ((Ypos - pinKeyHeight * screenRes) / (destDrawArea
				.height() - pinKeyHeight * screenRes) * numOfRows);
		if (rowIndex > numOfRows)
			rowIndex = 0;
		if (rowIndex < 0)
			rowIndex = 0;

		colIndex = 0;

		if (numOfRows > 0) {
			if (rowIndex == numOfRows - 1 && accents_ToDraw != null) {
				numOfColumns = accents_ToDraw.length();
				float numOfLongPressAccentSymbols = numOfColumns;
				cellWidth = destDrawArea.width() / numOfLongPressAccentSymbols;

				colIndex = (int) (Xpos / destDrawArea.width() * numOfLongPressAccentSymbols);

				if (colIndex > (int) (numOfLongPressAccentSymbols - 1))
					colIndex = 0;
				if (colIndex < 0)
					colIndex = 0;

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2",
							"LongPressView.setHighlightOfSymbolAtXY: "
									+ "colIndex=" + colIndex + ", rowIndex="
									+ rowIndex);
				if (currentSymbolGroup == null) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("LongPress2",
								"LongPressView.setHighlightOfSymbolAtXY: "
										+ "*** currentSymbolGroup=null");
				}
			}
			else {
				cellWidth = (float) destDrawArea.width() / numOfColumns;

				colIndex = (int) (Xpos / destDrawArea.width() * numOfColumns);

				if (colIndex > numOfColumns)
					colIndex = 0;
				if (colIndex < 0)
					colIndex = 0;

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2",
							"LongPressView.setHighlightOfSymbolAtXY: "
									+ "colIndex=" + colIndex + ", rowIndex="
									+ rowIndex);

				if (currentSymbolGroup == null) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("LongPress2",
								"LongPressView.setHighlightOfSymbolAtXY: "
										+ "*** currentSymbolGroup=null");
				}
			}
		}

		// Only a cell inside the grid moves the rectangle; any other index keeps the previous one.
		if (rowIndex >= 0 && rowIndex < numOfRows && colIndex >= 0
				&& colIndex < numOfColumns) {

			highlightDrawArea.left = colIndex * cellWidth;
			highlightDrawArea.top = (rowIndex * cellHeight + pinKeyHeight
					* screenRes);
			highlightDrawArea.right = (colIndex + 1) * cellWidth;
			highlightDrawArea.bottom = (rowIndex + 1) * cellHeight + pinKeyHeight
					* screenRes;
		}
	}

	/**
	 * Positions the highlight for a row and column already computed by getSymbolFromXY. Example:
	 * width 300, 200 px of grid under an 80 px header, 3 rows and 5 columns give 60×66.7 cells;
	 * row 1, column 2 gives left 120, right 180, top 146.7 and bottom 213.3.
	 */
	public void setHighlightOfSymbolAtRC(int row, int col, boolean active) {

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC "
					+ "row=" + row + ", col=" + col + ", symbolGroupID="
					+ symbolGroupID + ", accentID=" + accentID);

		if (symbolGroup == null) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC: "
						+ "*** symbolGroup=null");
		}
		if (accents.get(accentID) == null) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC: "
						+ "*** accents=null");
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC: "
					+ "active=" + active);

		highlightActive = active;

		if (!active)
			return;

		float screenRes = getAverageResolution();

		String accents_ToDraw = null;

		int numOfRows = 0;
		int numOfColumns = 0;

		// The group is read even for accent-only popups; the accentsOnly checks below keep it out
		// of the layout.
		String[] currentSymbolGroup = symbolGroup.get(symbolGroupID);

		float cellWidth = 0;
		float cellHeight = 0;

		if (isPortraitDisplayMode()) {
			if (!accentsOnly) {
				if (currentSymbolGroup != null) {
					for (String groupElement : currentSymbolGroup) {
						if (groupElement.length() > numOfColumns)
							numOfColumns = groupElement.length();
						++numOfRows;
					}
				}
			}

			if (accents.get(accentID) != null) {
				++numOfRows;// Add one row for accents
				accents_ToDraw = accents.get(accentID);
			}
		}
		else {
			// Landscape mode
			String concatSymbolsAccentsString = new String();

			if (!accentsOnly && currentSymbolGroup != null) {
				for (String groupElement : currentSymbolGroup) {
					concatSymbolsAccentsString += groupElement;
				}
			}

			if (!accentsOnly) {
				if (accents.get(accentID) != null) {
					concatSymbolsAccentsString += accents.get(accentID);
				}

				numOfRows = 1;
				if (concatSymbolsAccentsString.length() > 5)
					numOfRows = 2;

				// Force an even number of characters
				if (concatSymbolsAccentsString.length() % 2 != 0) {
					concatSymbolsAccentsString = concatSymbolsAccentsString
							+ " ";
				}

				numOfColumns = (concatSymbolsAccentsString.length())
						/ numOfRows;

				// Split the full string into arrays
				currentSymbolGroup = new String[2];

				currentSymbolGroup[0] = concatSymbolsAccentsString.substring(
						0, numOfColumns);

				currentSymbolGroup[1] = concatSymbolsAccentsString.substring(
						numOfColumns, concatSymbolsAccentsString.length());

				accents_ToDraw = null;
			}
			else {
				if (accents.get(accentID) != null) {
					++numOfRows;// Add one row for accents
					accents_ToDraw = accents.get(accentID);
				}
			}
		}

		if (destDrawArea == null) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC: "
						+ "*** destDrawArea=null");
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.setHighlightOfSymbolAtRC: "
					+ "destDrawArea.width=" + destDrawArea.width()
					+ ", height=" + destDrawArea.height());

		cellHeight = (destDrawArea.height() - pinKeyHeight * screenRes)
				/ numOfRows;

		if (numOfRows > 0) {
			// Accent cells divide the view width by the accent count, so they differ in width from
			// symbol cells.
			if (row == numOfRows - 1 && accents_ToDraw != null) {
				numOfColumns = accents_ToDraw.length();
				float numOfLongPressAccentSymbols = numOfColumns;
				cellWidth = destDrawArea.width() / numOfLongPressAccentSymbols;

				if (currentSymbolGroup == null) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("LongPress2",
								"LongPressView.setHighlightOfSymbolAtRC: "
										+ "*** currentSymbolGroup=null");
				}
			}
			else {
				cellWidth = (float) destDrawArea.width() / numOfColumns;

				if (currentSymbolGroup == null) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("LongPress2",
								"LongPressView.setHighlightOfSymbolAtRC: "
										+ "*** currentSymbolGroup=null");
				}
			}
		}

		if (row >= 0 && row < numOfRows && col >= 0 && col < numOfColumns) {
			highlightDrawArea.left = col * cellWidth;
			highlightDrawArea.top = (row * cellHeight + pinKeyHeight * screenRes);
			highlightDrawArea.right = (col + 1) * cellWidth;
			highlightDrawArea.bottom = (row + 1) * cellHeight + pinKeyHeight
					* screenRes;
		}
	}

	/**
	 * Writes the static flag and decodes a fresh bitmap from resources on every call: the pin_down
	 * icon when unlocked, pin_cancel when locked.
	 */
	public void setLocked(boolean lockedState) {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress3",
					"LongPressView.setLocked lockedState=" + lockedState);
		isLocked = lockedState;

		if (!isLocked)
			setPinKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(),
					R.drawable.bar_icon_pin_down));
		else
			setPinKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(),
					R.drawable.bar_icon_pin_cancel));
	}

	public boolean getLocked() {
		return isLocked;
	}

	/**
	 * Only clears the flag; the rectangle stays for the next activation.
	 */
	public void dismissHighlighting() {
		highlightActive = false;
	}

	/**
	 * Sizes destDrawArea to the view, draws the grid and accents, then draws the pin header unless
	 * the popup is accent-only. Exceptions in either phase are logged, and a failure while drawing
	 * symbols still lets the pin draw.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		try {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.onDraw: " + "START");

			float screenRes = getAverageResolution();

			destDrawArea.top = 0;
			destDrawArea.bottom = getHeight();
			destDrawArea.left = 0;
			destDrawArea.right = getWidth();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.onDraw: "
						+ "destDrawArea-top=" + destDrawArea.top + ", left="
						+ destDrawArea.left + ", bottom="
						+ destDrawArea.bottom + ", right="
						+ destDrawArea.right);
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.onDraw: " + "symbolGroupID="
						+ symbolGroupID + ", accentID=" + accentID);

			if (symbolGroup == null) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2", "LongPressView.onDraw: "
							+ "*** symbolGroup=null");
			}
			else if (symbolGroup.get(symbolGroupID) != null) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2",
							"LongPressView.onDraw: " + "symbolGroup["
									+ symbolGroupID + "].length="
									+ symbolGroup.get(symbolGroupID).length);
			}

			if (accents == null) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2", "LongPressView.onDraw: "
							+ "*** accents=null");
			}
			else {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2",
							"LongPressView.onDraw: " + "accents='"
									+ accents.get(accentID) + "'");
			}

			try {
				String[] symbolsToDraw = null;
				if (!accentsOnly)
					symbolsToDraw = symbolGroup.get(symbolGroupID);

				// The header height is passed in pixels so the grid starts below it.
				drawSymbolsAccents(destDrawArea, symbolsToDraw,
						accents.get(accentID), transparency,
						backgroundColor, symbolGroupID, pinKeyHeight
								* screenRes, canvas);
			} catch (Exception e) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2", "LongPressView.onDraw[1]: "
							+ "Exception e=" + e.toString());
				
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					e.printStackTrace();
			}

			if (!accentsOnly) {
				// Pin box: header height tall at the top, over the rightmost quarter of the width;
				// a width of 300 puts its left edge at 225.
				destPinKeyDrawArea.top = destDrawArea.top;
				destPinKeyDrawArea.bottom = destPinKeyDrawArea.top
						+ pinKeyHeight * screenRes;
				destPinKeyDrawArea.left = destDrawArea.right
						- (int) (destDrawArea.width() / 4.0f);
				destPinKeyDrawArea.right = destDrawArea.right;

				drawPinKey(destPinKeyDrawArea, transparency, backgroundColor,
						canvas);
			}
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "LongPressView.onDraw[2]: " + "Exception e="
						+ e.toString());
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			e.printStackTrace();
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.onDraw: " + "FINISH");

	}

	/**
	 * Recomputes the row and column layout, fills the background, paints the highlight, then draws
	 * the symbol rows and the accent row. headerHeight is already in pixels.
	 */
	private void drawSymbolsAccents(Rect dest, String[] symbols,
			String accents, int alphaTransparency, int color, int keyId,
			float headerHeight, Canvas canvas) {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "*** DRAW SPECIAL SYMBOLS/ACCENTS KEYS [START]***");

		// Nothing to draw
		if (symbols != null) {
			if (symbols.length == 0 && accents == null && !accentsOnly)
				return;
		}
		else if (accents == null || "".equals(accents))
			return;

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.drawSymbolsAccents "
					+ "this.symbolGroupID='"
					+ ((symbols != null) ? (symbols.length > 0 ? symbols[0]
							: "") : "") + "', " + "drawAccents='"
					+ ((accents != null) ? accents : "") + "', "
					+ "alphaTransparency=" + alphaTransparency + ", "
					+ "isPortraitDisplayMode=" + isPortraitDisplayMode()
					+ ", " + "color=" + color + ", keyId=" + keyId);

		String[] symbolsToDraw = symbols;
		String accents_ToDraw = accents;

		int numOfRows = 0;
		int numOfColumns = 0;

		if (isPortraitDisplayMode()) {
			if (symbolsToDraw != null) {
				if (!accentsOnly) {
					for (String groupElement : symbolsToDraw) {
						if (groupElement.length() > numOfColumns)
							numOfColumns = groupElement.length();
						++numOfRows;
					}
				}
			}
			if (accents_ToDraw != null) {
				++numOfRows;// Add one row for accents
			}
		}
		else {
			// Landscape mode
			// Join all symbols and accents to arrange in two rows
			String joinedSymbolsArray = new String();
			if (symbolsToDraw != null) {
				if (!accentsOnly) {
					for (String groupElement : symbolsToDraw) {
						joinedSymbolsArray += groupElement;
					}
				}
			}

			if (!accentsOnly) {
				if (accents_ToDraw != null) {
					joinedSymbolsArray += accents_ToDraw;
				}

				numOfRows = 1;
				if (joinedSymbolsArray.length() > 5)
					numOfRows = 2;

				// Force an even number of characters
				if (joinedSymbolsArray.length() % 2 != 0) {
					joinedSymbolsArray = joinedSymbolsArray + " ";
				}

				numOfColumns = (joinedSymbolsArray.length()) / numOfRows;

				// Split the full string into arrays
				symbolsToDraw = new String[2];

				symbolsToDraw[0] = joinedSymbolsArray.substring(0,
						numOfColumns);

				symbolsToDraw[1] = joinedSymbolsArray.substring(numOfColumns,
						joinedSymbolsArray.length());

				accents_ToDraw = null;
			}
			else {
				if (accents_ToDraw != null) {
					++numOfRows;// Add one row for accents
				}
			}

		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "LongPressView.drawSymbolsAccents "
					+ "numOfRows=" + numOfRows + "', " + "numOfColumns="
					+ numOfColumns);

		// ////// Dynamic layout parameters calculations
		float Fx = dest.left;
		float Fy = dest.top;
		float FH = dest.height();
		float FW = dest.width();

		// scale of border
		float TRx = (float) 2;
		float TTy = (float) 2;
		float TLx = (float) 2;
		float TBy = (float) 2;

		// border + background
		float Bx = Fx + TLx;
		float By = Fy + TTy;
		float BW = FW - (TRx + TLx);
		float BH = FH - (TTy + TBy);

		// each row height
		float RH = (BH - headerHeight) / numOfRows;

		// right and bottom positions
		float BRx = Bx + BW;
		float BBy = By + BH;

		// dynamic positioned rows
		float[] RBy = new float[numOfRows];
		for (int i = 0; i < numOfRows; i++) {
			RBy[i] = i * RH + By;
		}

		// font of buttons
		float fontSize = (float) (RH * 0.5);
		float CW = (BW / numOfColumns);
		float Hchar = RH;
		float accentCharHeight = RH;

		float cornerRadius = 0.04f * BH;

		float borderThickness = 0;

		// Dynamic color calculations

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "BW, BH, CW, Hchar, numOfRows, numOfColumns = "
					+ BW + ", " + BH + ", " + CW + ", " + Hchar + ", "
					+ numOfRows + ", " + numOfColumns);

		adjustColor(color, 0.14f);

		Color.rgb(238, 232, 205);

		 // Both gradient stops use the same color, so the shader gives a flat fill of color.
		 int colorGradient0 = color;
		 int colorGradient1 = color;

		// ////// Background
		new RectF(Bx, headerHeight / 2 + By, BRx, BBy);
		// The background top sits halfway into the header, so its upper edge lies under the lower
		// half of the pin area.
		RectF rectBackground2 = new RectF(Bx + borderThickness,
				headerHeight / 2 + By + borderThickness, BRx
						- borderThickness, BBy - borderThickness);

		// Set vertical gradient shader
		Shader shader_Background = new LinearGradient(Bx, By, Bx, BBy,
					new int[] { colorGradient0, colorGradient1 },
					new float[] { 0, 0.9f }, Shader.TileMode.CLAMP);
		paintBG2.setShader(shader_Background);

		paintBG2.setAlpha(alphaTransparency);
		paintBG2.setAntiAlias(true);

		// draw the rectangle of border and background
		canvas.drawRoundRect(rectBackground2, cornerRadius, cornerRadius,
				paintBG2);

		// Uses the rectangle last set by one of the highlight setters.
		if (highlightActive) {
			paintHL.setAlpha(alphaTransparency);
			paintHL.setAntiAlias(true);
			paintHL.setColor(highlightColorDefault);

			float cornerRadiusHL = 0.04f * highlightDrawArea.height();
			canvas.drawRoundRect(highlightDrawArea, cornerRadiusHL,
					cornerRadiusHL, paintHL);

		}

		// ////// Symbols and Accents
		paintAccentSymbol.setTextSize(fontSize);
		paintAccentSymbol.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
		paintAccentSymbol.setAlpha(alphaTransparency);
		paintAccentSymbol.setTypeface(UrgentSharedData.sm_Fonts
				.getTypeFace("Arial"));
		paintAccentSymbol.setAntiAlias(true);

		paintSymbol.setTextSize(fontSize);
		paintSymbol.setColor(0xFFCCCCCC);
		paintSymbol.setAlpha(alphaTransparency);
		paintSymbol.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
		paintSymbol.setAntiAlias(true);

		// Draw Symbols
		float Sx;
		float Sy;

		String aSymbol = "w";
		String drawSymbol;

		// The accent row is the last row, so there is one fewer symbol row when accents exist.
		int symbolsNumRows = numOfRows;

		if (accents_ToDraw != null)
			--symbolsNumRows;

		if (symbolsToDraw != null && !accentsOnly) {
			// Extract the line height for better line spacing.

			float originalSymbolTextScaleX = paintSymbol.getTextScaleX();

			Rect bounds = new Rect();
			paintSymbol.getTextBounds(aSymbol, 0, aSymbol.length() - 1, bounds);

			float TmH = bounds.height();
			float TmW = paintSymbol.measureText(aSymbol);
			float ratioHWText = TmH / TmW;
			float TtW = BW / numOfColumns;
			float TWfactor = TtW / TmW;
			float lineHeightRate = 1 + ratioHWText;
			float lineHeight = TmH * lineHeightRate;

			// When the reference glyph "w" is wider than 90% of a column, text is squeezed
			// horizontally by column width / glyph width; the original scale is restored after the
			// loop.
			if (TmW > 0.9f * TtW) {
				paintSymbol.setTextScaleX(TWfactor);
			}

			if (symbolsToDraw.length > 0) {
				for (int row = 0; row < symbolsNumRows; row++) {
					for (int col = 0; col < numOfColumns; col++) {
						// Rows shorter than numOfColumns are drawn padded with spaces.
						if (col < symbolsToDraw[row].length())
							drawSymbol = symbolsToDraw[row].substring(col,
									col + 1);
						else
							drawSymbol = " ";

						float symbolWidth = paintSymbol.measureText(drawSymbol);
						Sx = Bx + (CW / 2) - (symbolWidth / 2) + (col * CW);
						// Each baseline sits a quarter row below the row's centre, shifted down by
						// the header height.
						Sy = Hchar / 4 + ((row + 0.5f) * RH + By) + headerHeight;
						canvas.drawText(drawSymbol, Sx, Sy, paintSymbol);

						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("LongPress2", "symbols[" + row + "].substring("
									+ "col=" + col + ", col+1=" + col
									+ "1)" + " = "
									+ symbolsToDraw[row].substring(col, col + 1));
					}
				}
				paintSymbol.setTextScaleX(originalSymbolTextScaleX);
			}
		}

		// Draw Accents
		if (accents_ToDraw != null && accents_ToDraw.length() > 0) {
			// Extract the line height for better line spacing.

			float originalAccentTextScaleX = paintAccentSymbol.getTextScaleX();

			Rect bounds = new Rect();
			paintAccentSymbol.getTextBounds(aSymbol, 0, aSymbol.length() - 1,
					bounds);

			float TmH = bounds.height();
			float TmW = paintAccentSymbol.measureText(aSymbol);
			float ratioHWText = TmH / TmW;
			float TtW = BW / accents_ToDraw.length();
			float TWfactor = TtW / TmW;
			float lineHeightRate = 1 + ratioHWText;
			float lineHeight = TmH * lineHeightRate;

			if (TmW > 0.9f * TtW) {
				paintAccentSymbol.setTextScaleX(TWfactor);
			}

			// Accent cells divide the full width by the accent count, independent of the symbol
			// columns.
			CW = (BW / accents_ToDraw.length());

			for (int col = 0; col < accents_ToDraw.length(); col++) {
				drawSymbol = accents_ToDraw.substring(col, col + 1);
				float symbolWidth = paintAccentSymbol.measureText(drawSymbol);
				Sx = Bx + (CW / 2) - (symbolWidth / 2) + (col * CW);
				// Drawn at row index symbolsNumRows, directly below the symbol rows.
				Sy = accentCharHeight / 4
						+ ((symbolsNumRows + 0.5f) * RH + By) + headerHeight;

				canvas.drawText(drawSymbol, Sx, Sy, paintAccentSymbol);

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2", "accents.substring(" + "col=" + col + ", col+1="
							+ col + "1)" + " = "
							+ accents_ToDraw.substring(col, col + 1));
			}

			paintAccentSymbol.setTextScaleX(originalAccentTextScaleX);
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "*** DRAW SPECIAL SYMBOLS/ACCENTS KEYS [FINISH]***");
	}

	/**
	 * Replaces the static bitmap shared by every instance.
	 */
	public void setPinKeyBitmap(Bitmap ourBitmap) {
		pinKey = ourBitmap;
	}

	/* Draw Key in Fx,Fy (Up, Left) coordinates */
	private void drawPinKey(RectF dest, int alphaTransparency, int color,
			Canvas canvas) {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "drawPinKey : " + "DRAW PIN START");

		// ////// draw pin key
		float Fx = dest.left;
		float Fy = dest.top;
		float FH = dest.width();
		float FW = dest.height();
		float halfFH = FH / 2f;// Use for proportionate shapes
		float halfFW = FW / 2f;// Use for proportionate shapes

		float Fscale = 1f;
		float scale = getAverageResolution();

		// scale of images
		float TRx = Fscale * 4f;
		float TTy = Fscale * 4f;
		float TLx = Fscale * 4f;
		float TBy = Fscale * 4f;

		// border + background
		float Bx = Fx + TLx;
		float By = Fy + TTy;
		float BW = dest.width() - (TRx + TLx);
		float BH = dest.height() - (TTy + TBy);
		float BBy = By + BH;
		float BRx = Bx + BW;

		float cornerRadius = 0.04f * BH;

		// border + background
		float TBorderFactor = 6f;
		float TMRx = BW / TBorderFactor;
		float TMTy = BH / TBorderFactor;
		float TMLx = BW / TBorderFactor;
		float TMBy = BH / TBorderFactor;

		// border + background
		float BMx = Bx + TMLx;
		float BMy = By + TMTy;
		float BMW = BW - (TMRx + TMLx);
		float BMH = BH - (TMTy + TMBy);
		float BMBy = BMy + BMH;
		float BMRx = BMx + BMW;

		// Dynamic color calculations

		adjustColor(color, 0.14f);

		Color.rgb(238, 232, 205);

		 int colorGradient0 = color;
		 int colorGradient1 = color;

		 Shader shader_Background = new
		 LinearGradient(Bx, By, Bx, BBy,
		 new int[] { colorGradient0, colorGradient1 },
		 new float[] { 0, 0.9f }, Shader.TileMode.CLAMP);

		 p_PinKey_Bitmap.setShader(shader_Background);
		
		p_PinKey_Bitmap.setAntiAlias(true);
		p_PinKey_Bitmap.setFilterBitmap(true);
		p_PinKey_Bitmap.setDither(true);

		float pinIconSide = BMW;

		// Width is 0.8 of the inner height; if that exceeds the inner width, width is capped and
		// height becomes width/0.8. Example: inner 40×48 gives 38.4×48, while inner 30×48 gives
		// 30×37.5.
		float pinIconWidth = 0.8f * BMH;
		float pinIconHeight = BMH;
		if (pinIconWidth > pinIconSide) {
			pinIconWidth = pinIconSide;
			pinIconHeight = pinIconWidth / 0.8f;
		}
		float pinIconPadAlign = 0f * scale;// centered
		float pinMidx = (BW / 2f);
		float pinMidy = (BH / 2f);

		BMx = Bx + pinMidx - pinIconWidth / 2 + pinIconPadAlign;
		BMy = By + pinMidy - pinIconHeight / 2;

		RectF rectTop = new RectF(BMx, BMy, BMx + pinIconWidth, BMy
				+ pinIconHeight);
		// Nothing is drawn until setLocked has supplied a bitmap.
		if (pinKey != null) {
			// The circle extends 2 px beyond half the icon height.
			float circleRadius = rectTop.height() / 2 + TRx / 2;

			canvas.drawCircle(rectTop.centerX(), rectTop.centerY(),
					circleRadius, p_PinKey_Bitmap);
			canvas.drawBitmap(pinKey, null, rectTop, p_PinKey_Bitmap);
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "drawPinKey : " + "DRAW PIN FINISH");
	}

	/**
	 * Portrait unless the stored display height is less than the width, so a square display counts
	 * as portrait.
	 */
	private boolean isPortraitDisplayMode() {
		boolean isDisplayPortraitMode = true;

		if (UrgentSharedData.sm_iDisplayHeight < UrgentSharedData.sm_iDisplayWidth) {
			isDisplayPortraitMode = false;
		}

		return isDisplayPortraitMode;
	}

	/**
	 * Adds the factor to HSL lightness and clamps to 0..1; for example, lightness 0.9 plus 0.14
	 * becomes 1.0, which is white.
	 */
	private int adjustColor(int color, float lightnessFactor) {
		ColorHSL coloradjust = RgbToHsl(color);
		coloradjust.Z += lightnessFactor;

		if (coloradjust.Z > 1.0f) {
			coloradjust.Z = 1.0f;
		}

		if (coloradjust.Z < 0.0f) {
			coloradjust.Z = 0.0f;
		}

		return HslToRgb(coloradjust);
	}

	/**
	 * Zero saturation returns a grey of the lightness. Otherwise q and p bound the channel range,
	 * and each channel samples HueToRgb at hue +1/3, hue and hue -1/3. Components are scaled by
	 * 255 and truncated, not rounded.
	 */
	public static int HslToRgb(ColorHSL hsl) {

		float r, g, b, p, q;
		if (hsl.Y == 0)
			r = g = b = hsl.Z; // Achromatic
		else {
			q = hsl.Z < 0.5 ? hsl.Z * (1 + hsl.Y) : hsl.Z + hsl.Y - hsl.Z
					* hsl.Y;
			p = 2 * hsl.Z - q;

			r = HueToRgb(p, q, hsl.X + (float) 0.333333333);
			g = HueToRgb(p, q, hsl.X);
			b = HueToRgb(p, q, hsl.X - (float) 0.333333333);
		}

		return Color.rgb((int) (r * 255), (int) (g * 255), (int) (b * 255));

	}

	/**
	 * Wraps t into 0..1, then ramps from p up to q over the first sixth, holds q until one half,
	 * ramps back down until two thirds, and stays at p after that.
	 */
	private static float HueToRgb(float p, float q, float t) {
		if (t < 0)
			t += 1;
		if (t > 1)
			t -= 1;
		if (t < 0.16666667f)
			return p + (q - p) * 6 * t;
		if (t < 0.5f)
			return q;
		if (t < 0.6666667f)
			return p + (q - p) * (0.6666667f - t) * 6;

		return p;
	}

	/**
	 * Lightness is the mean of the largest and smallest channels, saturation uses the divisor for
	 * the light or dark half, and hue depends on which channel is largest. Pure red gives h 0, s
	 * 1, l 0.5; for yellow (255,255,0) the ternaries pick green, giving h = ((0-1)/1+2)/6 = 1/6.
	 */
	public static ColorHSL RgbToHsl(int rgb) {
		float h = 0, s = 0, l = 0, max, min;

		float rf = Color.red(rgb) / 255F;
		float gf = Color.green(rgb) / 255F;
		float bf = Color.blue(rgb) / 255F;

		max = (rf > gf && rf > bf) ? rf : (gf > bf) ? gf : bf;
		min = (rf < gf && rf < bf) ? rf : (gf < bf) ? gf : bf;
		l = (max + min) / 2;

		if (max == min)
			h = s = 0; // achromatic
		else {
			float d = max - min;
			s = (l > 0.5) ? d / (2 - max - min) : d / (max + min);

			if (rf > gf && rf > bf) {
				// Adding 6 keeps the hue non-negative when blue exceeds green.
				h = (gf - bf) / d + (gf < bf ? 6 : 0);
			}
			else if (gf > bf) {
				h = (bf - rf) / d + 2;
			}
			else {
				h = (rf - gf) / d + 4;
			}

			h /= 6;
		}
		return new ColorHSL(h, s, l);

	}

	/**
	 * Mutable holder; adjustColor changes Z in place.
	 */
	public static class ColorHSL {
		public float X; // hue 0..1
		public float Y; // saturation 0..1
		public float Z; // lightness 0..1

		public ColorHSL(float x, float y, float z) {
			this.X = x;
			this.Y = y;
			this.Z = z;
		}
	}

	/**
	 * Down and move events hit-test and highlight. A release acts on the last recorded result,
	 * commits it and hides the popup unless pinned. It always returns true so the view keeps
	 * receiving the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {// Processing touch
		// events
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "m_LongPressListener: ");

		// Touches are consumed but ignored until the core adapter reports that it is initialized.
		CoreAdapter adapt = CoreAdapter.getInstance(null);
		if (!adapt.IsInitialized()) {
			return true;// Eat touch event to avoid
			// sending backstage events
		}

		if (event == null)
			return true;

		// A release uses LastTouchedSymbol from the preceding down or move event, not the release
		// point.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			char lastTouchedSymbol_char = 0;
			LongPressResult touched = getTouchedSymbol();
			try {
				lastTouchedSymbol_char = touched.char_;

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress3", "m_LongPressListener: " + " tappedChar='"
							+ lastTouchedSymbol_char + "'");

				// A digit typed while a word is being edited takes the direct-commit route.
				boolean isDigit = Character.isDigit(lastTouchedSymbol_char)
						&& adapt.m_IWPCB.isEditingAWord();

				// A header tap only toggled the pin, so it commits nothing.
				if (lastTouchedSymbol_char != LongPressView.LockChar)
					if (adapt.m_IWPCB.isLegalChar(lastTouchedSymbol_char)
							&& sm_MainCallback.isWPNeeded() && (!isDigit)) {

						// Word-processor path: notify the key handler, then append the character
						// with m_key narrowed to a byte and feed the response back to the adapter.
						m_IKeyEvents.pressedSymbol(lastTouchedSymbol_char);
						adapt.ProcessResponse(adapt.m_IWPCB.Append(
								new byte[] { (byte) m_key },
								new char[] { lastTouchedSymbol_char }, true));
					}
					else {
						try {
							// Fallback path: finalize the pending word, commit the character
							// directly through RemoteTextConnector, then stop grabbing input.
							adapt.m_ICoreGate.FinalizeWP("Invalid symbol touched in KeyHandlers-letters");

							sm_MainCallback.getCurrentInputConnection();
							RemoteTextConnector
								.getInstance()
								.finishComposeAndCommit(String.valueOf(lastTouchedSymbol_char),
									"lpView");
							
							sm_MainCallback.PreventGrabbing();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

				// A pinned popup stays visible for more taps; a failure to hide it is ignored.
				if (!getLocked())
					try {
						m_screenManager.hideView("longpress.symbols");
					} catch (Exception e) {
					}
				dismissHighlighting();
			} catch (CoreFacade.SizeException e) {
				e.printStackTrace();
			}
		}
		else {
			// A new gesture allows one more pin toggle.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				lockKeyHandled = false;
			float xPosition = event.getX();
			float yPosition = event.getY();
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "m_LongPressListener: " + " xPosition="
						+ xPosition + ", yPosition=" + yPosition);

			LongPressResult res = getSymbolFromXY(xPosition, yPosition);
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "m_LongPressListener: " + " tappedChar='"
						+ res.char_ + "'");
		}

		// Redraws so the moved highlight or the new pin icon shows.
		invalidate();

		return true;
	}

	/**
	 * Builds a string-resource name, looks up its id in R.string by reflection and loads it
	 * through m_Context; any lookup failure is logged and returns "". Example: language "de" and
	 * 'a' give the field name "de_a_letter_accents".
	 */
	private String getAccentsStringFromResources(String language, Character c)
			throws Exception {

		String res = "";

		String strID = composeAccentStringId(language.toLowerCase(), c);

		try {
			Field field = R.string.class.getDeclaredField(strID);
			Integer id = field.getInt(null);
			res = m_Context.getString(id);
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("states",
						String.format(
								"Accent string resource does not exist for character = %c",
								c));
		}

		return res;
	}

	/**
	 * An empty language drops the prefix, giving for example "a_letter_accents". The character is
	 * always lowercased, so 'A' and 'a' share one name.
	 */
	String composeAccentStringId(String language, Character c) {
		String result;
		if ("".equals(language) || language == null)
			result = String.format("%c_letter_accents",
					Character.toLowerCase(c));
		else
			result = String.format("%s_%c_letter_accents", language,
					Character.toLowerCase(c));
		return result;
	}

	private boolean accentsOnly = false;

	/**
	 * Does not recompute pinKeyHeight; it only changes which layout branches run.
	 */
	void setAccentsOnly(boolean value) {
		accentsOnly = value;
	}

	/**
	 * Inner (non-static) class, so each instance belongs to a LongPressView; it holds the hit
	 * character and the isAccentedCharacter flag.
	 */
	public class LongPressResult {
		char char_;

		public LongPressResult(char aChar, boolean isAccent) {
			char_ = aChar;
			isAccents = isAccent;
		}

		/**
		 * The default result stands for a header (pin) touch.
		 */
		LongPressResult() {
			char_ = LockChar;
			isAccents = false;
		}

		boolean isAccents;

	}
}
