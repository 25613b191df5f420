/*
 * Draws a help panel for one keyboard key as a 3-by-3 grid. The eight outer cells show the bitmap,
 * special string or letters that the key handler maps to each gesture position, and the center
 * cell shows the key's own icon under a fixed title line. The constructor pulls the per-key maps
 * from GenericKeyHandler once. onDraw then calls drawIcons for the outer cells and
 * drawDrawBitMapKey for the center, and drawIcons restores the text settings of the shared Paint
 * fields when it ends. Lifting a finger from the view forwards a gesture action for the key to the
 * handler, and a row/column table translates grid cells into the same position numbers the drawing
 * uses.
 */
package com.si.sk.ime.server;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.si.sk.ime.server.keyhandlers.GenericKeyHandler;

import java.util.HashMap;

import utils.reflected.ConfigModel;
import utils.reflected.inject_auto;

/**
 * Helper view which shows the icons and letters mapped to the gestures of a
 * key, with the key's own icon in the center.
 */
public class KeyGestureInstructions extends ManagedView implements
		View.OnTouchListener {
	/**
	 * Id of the key being explained; it is passed to the handler both when the maps are fetched
	 * and when a touch ends.
	 */
	private int keyId = -1;
	private GenericKeyHandler m_genericKeyHandler = null;
	/**
	 * Per-position bitmaps for this key, keyed 1 to 8; a position found here is drawn as a tinted
	 * icon and its text maps are not consulted.
	 */
	private HashMap<Integer, Bitmap> m_mapBitmap = null;
	private HashMap<Integer, String> m_mapSpecs = null;
	private HashMap<Integer, String> m_mapLetters = null;
	/**
	 * Caption text per position, drawn only under a bitmap icon, never under letters.
	 */
	private HashMap<Integer, String> m_mapHelpInfo = null;
	/**
	 * Multiplier for the column in the row/column table key, so column 2 row 1 becomes 21; this
	 * keeps keys distinct only while rows stay below 10.
	 */
	private final int COLUMN_SEPARATOR = 10;
	private Bitmap bitmapCenterIcon = null;

	/**
	 * Reused by onDraw on each frame for the full view bounds instead of allocating a new Rect.
	 */
	private Rect m_dest = new Rect();
	@inject_auto
	private SkScreenManager m_screenManager = null;

	public KeyGestureInstructions(Context context,
			GenericKeyHandler genericHandler, Bitmap bitmap, int keyId) {
		super(context);
		// A failed lookup is only printed, leaving m_screenManager null.
		try {
			m_screenManager = ConfigModel
					.getModelObjectRef(SkScreenManager.class).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.m_genericKeyHandler = genericHandler;
		this.keyId = keyId;
		// Without a handler all four maps stay null and drawIcons skips the outer cells entirely.
		if (this.m_genericKeyHandler != null) {
			m_mapBitmap = m_genericKeyHandler.getMapBitmap(keyId);
			m_mapSpecs = m_genericKeyHandler.getMapSpecials(keyId);
			m_mapLetters = m_genericKeyHandler.getMapLetters();
			m_mapHelpInfo = m_genericKeyHandler.getMapHelpInfo();
		}
		m_mapRowColToGestureNumber = new HashMap<Integer, Integer>();
		initRowColumnGestures();
		this.bitmapCenterIcon = bitmap;
	}

	Paint p_DrawBitMap_Bitmap = new Paint();
	Paint p_Letters_text1 = new Paint();

	@Override
	protected void onDraw(Canvas canvas) {
		m_dest.set(0, 0, this.getWidth(), this.getHeight());

		// The alpha of 0 does not hide the outer cells: drawIcons calls setColor with fontColor
		// before drawing, and Paint.setColor replaces the alpha with that of the color.
		drawIcons(m_dest, 0, true, true, Color.GRAY, true, canvas, keyId);

		if (this.bitmapCenterIcon != null)
			drawDrawBitMapKey(this.bitmapCenterIcon, m_dest, 0, Color.GRAY,
					canvas, keyId);
	}

	Paint p_DrawBitMap_Main = new Paint();
	Paint p_BorderLine_BitMap = new Paint();
	Paint p_TitleText = new Paint();

	/**
	 * Lays out the eight outer cells of a 3-by-3 grid over dest and fills each one from the
	 * handler's maps. Each item is drawn in a box at 70% of a cell's size, centered in that cell;
	 * for a 300x300 view a cell is 100x100 and the box is 70x70. Positions start at the middle of
	 * the right column, run up and leftward through the top row, down the left column and along
	 * the bottom row to the bottom-right cell.
	 */
	protected void drawIcons(Rect dest, int paintAlpha, boolean showLetters,
			boolean checkBitMap, int fontColor, boolean isUpper, Canvas canvas,
			Integer keyId) {
		final float TEXT_AREA = dest.height() / 3F;
		Bitmap drawBitMapKey = null;
		float TEXT_SIZE_RATIO = 0.42F;
		float textSize = (TEXT_AREA) * TEXT_SIZE_RATIO;
		String letters = null;
		float xOffset = 0;
		float yOffset = 0;
		p_DrawBitMap_Bitmap.setAntiAlias(true);
		p_DrawBitMap_Bitmap.setFilterBitmap(true);
		p_DrawBitMap_Bitmap.setDither(true);
		p_DrawBitMap_Bitmap.setAlpha(paintAlpha);

		// The letter Paint is a shared field, so its size, scale and typeface are saved here and
		// put back after the loop.
		float oldTextSize = p_Letters_text1.getTextSize();
		float oldTextScaleX = p_Letters_text1.getTextScaleX();
		Typeface oldtf = p_Letters_text1.getTypeface();
		p_Letters_text1.setAlpha(paintAlpha);
		p_Letters_text1.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
		p_Letters_text1.setAntiAlias(true);

		if (showLetters && m_mapBitmap != null) {

			float w = (dest.width() * 0.33333334f) * 0.7f;
			float h = (dest.height() * 0.33333334f) * 0.7f;
			float x = 0, y = 0;

			// positions 1..8 are laid out clockwise around the center cell
			for (int ii = 1; ii < 9; ii++) {

				RectF keyCharDest = null;
				// A bitmap wins over text for the same position; without one, a special string
				// takes precedence over the shared letters map.
				if (m_mapBitmap.containsKey(ii)) {
					drawBitMapKey = m_mapBitmap.get(ii);
				} else {
					letters = m_mapSpecs.get(ii);
					if (letters == null) {
						letters = m_mapLetters.get(ii);
					}
				}
				if ((drawBitMapKey != null) || (letters != null)) {

					switch (ii) {
					case 1:
						// x is the center of the right column (width/6 + 2*width/3) and y the
						// center of the middle row; the other cases use the same formula with
						// different column and row offsets.
						x = dest.width() * 0.3333333f / 2 + dest.width() * 0.6666667f;
						y = dest.height() * 0.33333334f / 2 + dest.height() * 1F / 3F;
						keyCharDest = new RectF(x - w / 2 + xOffset, y - h / 2
								+ yOffset, x + w / 2 + xOffset, y + h / 2
								- yOffset);
						break;
					case 2:
						x = dest.width() * 0.3333333f / 2 + dest.width() * 0.6666667f;
						y = dest.height() * 0.33333334f / 2;
						keyCharDest = new RectF(x - w / 2 + xOffset, y - h / 2
								+ yOffset, x + w / 2 + xOffset, y + h / 2
								- yOffset);
						break;
					case 3:
						x = dest.width() * 0.33333334f / 2 + dest.width() * 0.33333334f;
						y = dest.height() * 0.33333334f / 2;
						keyCharDest = new RectF(x - w / 2 + xOffset, y - h / 2
								+ yOffset, x + w / 2 + xOffset, y + h / 2
								- yOffset);
						break;
					case 4:
						x = dest.width() * 0.33333334f / 2;
						y = dest.height() * 0.33333334f / 2;
						keyCharDest = new RectF(x - w / 2 + xOffset, y - h / 2
								+ yOffset, x + w / 2 + xOffset, y + h / 2
								- yOffset);
						break;
					case 5:
						x = dest.width() * 0.33333334f / 2;
						y = dest.height() * 0.33333334f / 2 + dest.height() * 1F / 3F;
						keyCharDest = new RectF(x - w / 2 + xOffset, y - h / 2
								+ yOffset, x + w / 2 + xOffset, y + h / 2
								- yOffset);
						break;
					case 6:
						x = dest.width() * 0.33333334f / 2;
						y = dest.height() * 0.3333333f / 2 + dest.height() * 2F
								/ 3F;
						keyCharDest = new RectF(x - w / 2 + xOffset, y - h / 2
								+ yOffset, x + w / 2 + xOffset, y + h / 2
								- yOffset);
						break;
					case 7:
						x = dest.width() * 0.33333334f / 2 + dest.width() * 0.33333334f;
						y = dest.height() * 0.3333333f / 2 + dest.height() * 2F
								/ 3F;
						keyCharDest = new RectF(x - w / 2 + xOffset, y - h / 2
								+ yOffset, x + w / 2 + xOffset, y + h / 2
								- yOffset);
						break;
					case 8:
						x = dest.width() * 0.3333333f / 2 + dest.width() * 0.6666667f;
						y = dest.height() * 0.3333333f / 2 + dest.height() * 2F
								/ 3F;
						keyCharDest = new RectF(x - w / 2 + xOffset, y - h / 2
								+ yOffset, x + w / 2 + xOffset, y + h / 2
								- yOffset);
						break;
					}
					if (keyCharDest != null) {
						if (drawBitMapKey != null) {
							p_DrawBitMap_Bitmap.setColor(fontColor);

							// extractAlpha keeps only the bitmap's shape, so the icon is painted
							// in the Paint's color, fontColor, rather than in its own colors.
							canvas.drawBitmap(drawBitMapKey.extractAlpha(),
									null, keyCharDest, p_DrawBitMap_Bitmap);

							String drawBitMapKeyHelpInfo = m_mapHelpInfo
									.get(ii);
							if (drawBitMapKeyHelpInfo != null) {
								p_DrawBitMap_Bitmap.setColor(Color.WHITE);
								// Caption height is a sixth of the icon box, and its baseline sits
								// that far below the box's bottom edge, which is the cell center y
								// plus h/2.
								float sizeHText = (keyCharDest.height() * 0.33333334f) / 2;
								p_DrawBitMap_Bitmap.setTextSize(sizeHText);
								float tw = p_DrawBitMap_Bitmap
										.measureText(drawBitMapKeyHelpInfo);
								float tx = (keyCharDest.width() - tw) / 2;
								canvas.drawText(drawBitMapKeyHelpInfo,
										keyCharDest.left + tx, y + (h / 2)
												+ sizeHText, p_DrawBitMap_Bitmap);
							}
						} else if ((letters != null) && (!"".equals(letters))) {
							float fontSize = TEXT_AREA * TEXT_SIZE_RATIO;
							p_Letters_text1.setTextSize(fontSize);
							p_Letters_text1.setColor(fontColor);
							int len = letters.length();
							// Each character gets an equal slot of the box width; a 70-pixel box
							// holding 4 letters gives 17.5-pixel slots.
							float average = keyCharDest.width() / len;
							Rect bounds = new Rect();
							String text = "w";
							// The width of "w" serves as the reference character width when
							// deciding whether to squeeze.
							p_Letters_text1.getTextBounds(text, 0, 1, bounds);
							float defByWidth = bounds.height();
							float defBywidth = p_Letters_text1
									.measureText(text);
							float defByRatio = defByWidth / defBywidth;
							float length = keyCharDest.width() / len;
							float averageRatio = length / defBywidth;
							float defaultMinHeight = defByWidth
									* (1 + defByRatio);

							// squeeze the letters horizontally when they do not fit
							if (defBywidth > length * .9f) {
								// The scale is the slot width divided by the width of "w". If "w"
								// measures 20 in a 17.5 slot, 20 exceeds 15.75 and the scale
								// becomes 0.875. This scale stays on the Paint for later positions
								// and is reset only after the loop.
								p_Letters_text1.setTextScaleX(averageRatio);
								fontSize = TEXT_AREA * TEXT_SIZE_RATIO;
							}
							;
							for (int i = 0; i < len; i++) {
								String key = letters.substring(i, i + 1);
								float w1 = p_Letters_text1.measureText(key);
								x = keyCharDest.left + average / 2 - w1 / 2 + i
										* average;
								// The baseline sits a third of textSize below the box center; the
								// isUpper branch computes the same value.
								y = keyCharDest.top + keyCharDest.height() / 2
										+ textSize / 3;
								if (isUpper) {
									y = keyCharDest.top + keyCharDest.height()
											/ 2 + textSize / 3;
								}

								String subletter = key;

								// An apostrophe is lowered by an eighth of textSize.
								if (!subletter.equals("'")) {
									canvas.drawText(subletter, x, y,
											p_Letters_text1);
								} else {
									canvas.drawText(subletter, x, y
											+ (textSize / 8), p_Letters_text1);

								}
							}
						}

					}

				}
				// Both are cleared on every pass because a position without a bitmap never assigns
				// drawBitMapKey, and it would otherwise redraw the previous position's icon.
				drawBitMapKey = null;
				letters = null;
			}
		}

		p_Letters_text1.setTextSize(oldTextSize);
		p_Letters_text1.setTextScaleX(oldTextScaleX);
		p_Letters_text1.setTypeface(oldtf);
	}

	/**
	 * Draws the key's icon in the center cell, a border line and the title
	 * text.
	 */
	private void drawDrawBitMapKey(Bitmap drawBitMapKey, Rect keyCharDest,
			int j, int isDown, Canvas canvas, Integer key) {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("dkeys", "drawDrawBitMapKey : BEGIN");
		// borderWide is 0, so the first inset keeps the full rectangle; the second inset, a third
		// on each side, narrows width and height to the center cell.
		float borderWide = 0;
		float borderLineWidth = 2; // line weight of border line

		float left = keyCharDest.left;
		float top = keyCharDest.top;
		float height = keyCharDest.height();
		float width = keyCharDest.width();

		float borderRight = borderWide;
		float borderTop = borderWide;
		float borderLeft = borderWide;
		float borderBottom = borderWide;

		left += borderLeft;
		top += borderTop;
		width = keyCharDest.width() - (borderRight + borderLeft);
		height = keyCharDest.height() - (borderTop + borderBottom);
		float bottom = top + height;
		float right = left + width;

		borderRight = width / 3;
		borderTop = height / 3;
		borderLeft = width / 3;
		borderBottom = height / 3;

		left += borderLeft;
		top += borderTop;
		width = width - (borderRight + borderLeft);
		height = height - (borderTop + borderBottom);
		bottom = top + height;
		right = left + width;

		p_DrawBitMap_Main.setAntiAlias(true);
		p_DrawBitMap_Main.setFilterBitmap(true);
		p_DrawBitMap_Main.setDither(true);

		p_BorderLine_BitMap.setColor(Color.GRAY);
		p_BorderLine_BitMap.setStrokeWidth(borderLineWidth);

		// The title size is a seventh of the center cell height, about 14.3 for a 300-pixel-tall
		// view; its baseline is later placed 1.2 sizes below the top, about 17.1.
		float textSize = height / 7;

		p_TitleText.setColor(Color.WHITE); // set text color
		p_TitleText.setTextSize(textSize); // set font size for title
		p_TitleText.setAntiAlias(true);
		p_TitleText.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
		p_TitleText.setUnderlineText(true);

		// fit the icon into the center cell with a 0.8 width/height ratio
		float maxTextRectSize = height*.8f;
		float maxTextRectWidth = maxTextRectSize;
		float maxTextRectHeight = height;
		// When 0.8 times the height is wider than the cell, the box is fitted to the cell width
		// instead, keeping the same ratio. For a 300x300 view the cell is 100x100, so the box is
		// 80x100 and is placed at (110, 100).
		if(maxTextRectSize>width){
			maxTextRectWidth = width;
			maxTextRectHeight = width /.8f;
		}
		
		// Centering uses the whole view rectangle rather than the inset left and top computed
		// above; both give the same center because the inset is symmetric.
		left = keyCharDest.left+(keyCharDest.width()-maxTextRectWidth)/2;
		top = keyCharDest.top+(keyCharDest.height()-maxTextRectHeight)/2;
		
		RectF top2top = new RectF( left,top,left+maxTextRectWidth, top+ maxTextRectHeight);
		if (drawBitMapKey != null){
			canvas.drawBitmap(drawBitMapKey, null,
					top2top, p_DrawBitMap_Main);
			
		}

		p_BorderLine_BitMap.setColor(Color.GRAY);

		// vertical line along the right edge of the view
		canvas.drawLine(keyCharDest.left + keyCharDest.width(), keyCharDest.top,
				keyCharDest.left + keyCharDest.width(),
				keyCharDest.top + keyCharDest.height(), p_BorderLine_BitMap);

		// draw title text, centered near the top

		String keyCapture = "---- Slide towards icon on the key ----";

		float measureText = p_TitleText.measureText(keyCapture);
		// If the title is wider than the view, x turns negative and the text runs past both edges.
		float x = (keyCharDest.width() - measureText) / 2;

		float y = textSize * 1.2f;

		canvas.drawText(keyCapture, keyCharDest.left + x, keyCharDest.top + y,
				p_TitleText);
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("dkeys", "drawDrawBitMapKey : END");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only lifting the finger triggers an action, and the handler receives 2 together with the
		// key id. Returning true consumes every event, including the down event that makes the
		// later up event reach this listener.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (this.m_genericKeyHandler != null)
				m_genericKeyHandler.doGestureAction(2, keyId);
		}
		return true;
	}
	
	/**
	 * stores the mapping between each position, i.e. row and column
	 * and the corresponding gesture number
	 */
	private HashMap<Integer, Integer> m_mapRowColToGestureNumber;

	/**
	 * initializes the map of row and column to gesture number
	 */
	private void initRowColumnGestures() {
		// Keys are col * COLUMN_SEPARATOR + row, with rows and columns counted 0 to 2 from the
		// top-left. So 21 (column 2, row 1) is the middle of the right column and maps to gesture
		// 1, the same cell that drawIcons uses for position 1. The center cell, 11, has no entry.
		m_mapRowColToGestureNumber.clear();

		m_mapRowColToGestureNumber.put(21, 1);
		m_mapRowColToGestureNumber.put(20, 2);
		m_mapRowColToGestureNumber.put(10, 3);

		m_mapRowColToGestureNumber.put(0, 4);

		m_mapRowColToGestureNumber.put(1, 5);
		m_mapRowColToGestureNumber.put(2, 6);
		m_mapRowColToGestureNumber.put(12, 7);
		m_mapRowColToGestureNumber.put(22, 8);
	}

	/**
	 * provides the corresponding gesture number when the row and column are
	 * passed
	 */
	private int getGestureNum(int row, int col) {
		// -1 is returned only when the table itself is null; a key with no entry, such as the
		// center (row 1, col 1), yields a null Integer whose unboxing throws NullPointerException.
		int result = -1;

		if (m_mapRowColToGestureNumber != null)
			result = m_mapRowColToGestureNumber.get((col * COLUMN_SEPARATOR)
					+ row);

		return result;
	}
}
