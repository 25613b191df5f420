/*
 * Draws one key symbol inside a rounded, bordered box that fills the view, optionally over a
 * highlighted cell, and supplies RGB/HSL helpers for shading colors. Callers set the symbol, alpha
 * and colors through the setters and mark a cell with setHighlightOfSymbolAtXY or
 * setHighlightOfSymbolAtRC. onDraw then records the view's size in destDrawArea and hands
 * everything to drawSymbolsAccents, which paints border, background, highlight and text in that
 * order. The highlight setters take their cell sizes from the size saved by the previous onDraw,
 * so their rectangle only has a real size once the view has been drawn.
 */
package com.si.sk.ime.server;

import CyleVel.com.CoreFacade.DEBUG_PRINT;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;

class QuickSwipeView extends ManagedView {

	public static ITouchActionResult sm_MainCallback = null;

	private ArrayList<String[]> symbolGroup = null;
	/**
	 * Text drawn by drawSymbolsAccents and returned unchanged by getTouchedSymbol; with the empty
	 * default, drawSymbolsAccents draws nothing.
	 */
	private String symbolID = "";
	/**
	 * Paint alpha from 0 to 255, stored already inverted by setTransparency; the default 0 leaves
	 * every paint fully transparent until that setter is called.
	 */
	private int transparency = 0;
	private int backgroundColor = Color.WHITE;
	private int borderColor = Color.BLACK;
	private int textColor = Color.BLACK;
	/**
	 * Fill color of the highlighted cell, applied in drawSymbolsAccents.
	 */
	private int highlightColorDefault = Color.RED;
	/**
	 * Set by both highlight setters and cleared by dismissHighlighting; drawSymbolsAccents paints
	 * highlightDrawArea only while it is true.
	 */
	private boolean highlightActive = false;
	/**
	 * Reset to the view's full bounds at the start of each onDraw and read by the highlight
	 * setters to size the grid cells.
	 */
	private Rect destDrawArea = null;
	/**
	 * Highlighted cell in view coordinates; it keeps its previous value when a setter's cell falls
	 * outside the grid.
	 */
	private RectF highlightDrawArea = null;

	private Paint paintBG = null;
	private Paint paintBorder = null;
	private Paint paintSymbol = null;
	private Paint paintAccentSymbol = null;
	private Paint paintHL = null;
	Context m_Context = null;
	Paint p_PinKey_Bitmap = new Paint();

	/**
	 * Allocates the rectangles and paints once so each draw reuses them; an exception is only
	 * logged when DEBUG_PRINT.USE_LOG is set, leaving the remaining fields null.
	 */
	public QuickSwipeView(Context context) {
		super(context);
		m_Context = context;
		try {
			destDrawArea = new Rect();
			highlightDrawArea = new RectF();
			paintBG = new Paint();
			paintBorder = new Paint();
			paintSymbol = new Paint();
			paintAccentSymbol = new Paint();
			paintHL = new Paint();

			highlightActive = false;
		} catch (Exception e) {
			if (DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2",
						"PartialLongPressView Constructor: Exception e="
								+ e.toString());
		}
	}

	public void setSymbolGroupID(int accentGroupID) {
	}

	/**
	 * Stores the text to draw; it shows from the next onDraw.
	 */
	public void setSymbols(String p_SymGroupIndex) {
		if (DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2",
					"PartialLongPressView.setsymbolID: accentGroupID ="
							+ p_SymGroupIndex);
		symbolID = p_SymGroupIndex;
	}

	/**
	 * Converts the input into the alpha used by the paints: values above 240 snap to 255, then the
	 * value is inverted, so 0 gives alpha 255, 100 gives 155 and 241 gives 0.
	 */
	public void setTransparency(int invertedTransparency) {
		if (invertedTransparency > 240)
			invertedTransparency = 255;
		invertedTransparency = 255 - invertedTransparency;
		transparency = invertedTransparency;
	}

	public void setBackgroundColor(int Col) {
		backgroundColor = Col;
	}

	public void setBorderColor(int Col) {
		borderColor = Col;
	}

	public void setTextColor(int Col) {
		textColor = Col;
	}

	public void setHighlightColor(int Col) {
		highlightColorDefault = Col;
	}

	/**
	 * Returns the stored symbol regardless of which cell, if any, is highlighted.
	 */
	public String getTouchedSymbol() {
		return symbolID;
	}

	/**
	 * Maps a point in view coordinates onto a three-by-three grid over destDrawArea and stores
	 * that cell's rectangle. For a 300 by 300 view and a touch at (250, 120), rowIndex is (int)
	 * 1.2 = 1 and colIndex is (int) 2.5 = 2, giving the rectangle (200, 100, 300, 200). The cast
	 * truncates toward zero, so a point slightly above or left of the view still lands in row or
	 * column 0.
	 */
	public void setHighlightOfSymbolAtXY(float Xpos, float Ypos, boolean active) {
		if (DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2",
					"PartialLongPressView.setHighlightOfSymbolAtXY: active="
							+ active);

		// The flag is stored even when the point misses the grid, so in that case the previous
		// rectangle stays highlighted.
		highlightActive = active;

		if (highlightActive) {
			int colIndex = 0, rowIndex = 0;
			float rowHeight = 0, colWidth = 0;

			getAverageResolution();

			boolean m_bDrawAccent = false;
			int numOfRows = 3;
			int numOfColumns = 3;
			String drawSymbols = "";
			String drawAccents = null;

			if (!isPortraitDisplayMode())
			{
				drawSymbols = new String();
				if (drawSymbols.length() > 5)
					numOfRows = 2;

				if ((drawSymbols.length() % 2) != 0) {// add space to make it even number
					drawSymbols = drawSymbols + " ";
				}
			}
			if (destDrawArea == null) {
				if (DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2",
							"PartialLongPressView.setHighlightOfSymbolAtXY: *** destDrawArea=null");
			}

			if (DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2",
						"PartialLongPressView.setHighlightOfSymbolAtXY: destDrawArea.width="
								+ destDrawArea.width() + ", height="
								+ destDrawArea.height());

			// tính toán các số liệu kích thước của từng ô cần vẽ
			rowHeight = (float) destDrawArea.height()
					/ ((m_bDrawAccent) ? numOfRows + 1 : numOfRows); // RH: row height, chiều cao mỗi row

			// Xác định row của hàng phím Symbol, Accent...
			rowIndex = (int) (Ypos / destDrawArea.height() * numOfRows);
			// A row past numOfRows wraps to 0, while a row equal to numOfRows, reached when Ypos
			// equals the height, is rejected by the range check below.
			if (rowIndex > numOfRows)
				rowIndex = 0;

			// Xác định column của hàng phím symbol, accent...
			if (numOfRows > 0) {
				if (m_bDrawAccent && (rowIndex == numOfRows - 1)) {
					numOfColumns = drawAccents.length();
					colWidth = (destDrawArea.width() / ((float) numOfColumns));
					colIndex = (int) (Xpos / (float) destDrawArea.width() * (float) numOfColumns);
					if (colIndex > (numOfColumns - 1))
						colIndex = 0;
					if (DEBUG_PRINT.USE_LOG)
						CLog.d("LongPress2",
								"PartialLongPressView.setHighlightOfSymbolAtXY: colIndex="
										+ colIndex + ", rowIndex=" + rowIndex);
				} else {
					colWidth = (float) destDrawArea.width() / numOfColumns;
					colIndex = (int) (Xpos / (float) destDrawArea.width() * numOfColumns);
					if (colIndex > numOfColumns)
						colIndex = 0;
					if (DEBUG_PRINT.USE_LOG)
						CLog.d("LongPress2",
								"PartialLongPressView.setHighlightOfSymbolAtXY: colIndex="
										+ colIndex + ", rowIndex=" + rowIndex);
				}
			}
			// Only a cell inside the grid updates the rectangle, whose edges are the row and
			// column indices multiplied by rowHeight and colWidth.
			if ((rowIndex >= 0 && rowIndex < numOfRows)
					&& (colIndex >= 0 && colIndex < numOfColumns)) {
				highlightDrawArea.left = (float) (colIndex) * colWidth;
				highlightDrawArea.top = (float) (rowIndex) * rowHeight;
				highlightDrawArea.right = (float) (colIndex + 1) * colWidth;
				highlightDrawArea.bottom = (float) (rowIndex + 1) * rowHeight;
			}
		}
	}

	/**
	 * Same as setHighlightOfSymbolAtXY but takes the row and column directly; for a 300 by 300
	 * view, row 0 and column 1 give the rectangle (100, 0, 200, 100).
	 */
	public void setHighlightOfSymbolAtRC(int row, int col, boolean active) {

		if (DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2",
					"PartialLongPressView.setHighlightOfSymbolAtRC: active="
							+ active);

		highlightActive = active;

		if (highlightActive) {
			float rowHeight = 0, colWidth = 0;

			getAverageResolution();

			boolean m_bDrawAccent = false;
			int numOfRows = 3;
			int numOfColumns = 3;
			String drawSymbols = "";
			String drawAccents = null;

			if (!isPortraitDisplayMode()) {
				drawSymbols = new String();
			}
			if (destDrawArea == null) {
				if (DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2",
							"PartialLongPressView.setHighlightOfSymbolAtRC: *** destDrawArea=null");
			}

			if (DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2",
						"PartialLongPressView.setHighlightOfSymbolAtRC: destDrawArea.width="
								+ destDrawArea.width() + ", height="
								+ destDrawArea.height());

			// tính toán các số liệu kích thước của từng ô cần vẽ
			rowHeight = (float) destDrawArea.height()
					/ ((m_bDrawAccent) ? numOfRows + 1 : numOfRows); // RH: row height, chiều cao mỗi row

			// An out-of-range row or column leaves highlightDrawArea unchanged while
			// highlightActive stays set.
			int rowIndex = row, colIndex = col;

			// Xác định column của hàng phím symbol, accent...
			if (numOfRows > 0) {
				if (m_bDrawAccent && (rowIndex == numOfRows - 1)) {
					numOfColumns = drawAccents.length();
					colWidth = (destDrawArea.width() / ((float) numOfColumns));
				} else {
					colWidth = (float) destDrawArea.width() / numOfColumns;
				}
			}
			if ((rowIndex >= 0 && rowIndex < numOfRows)
					&& (colIndex >= 0 && colIndex < numOfColumns)) {
				highlightDrawArea.left = (float) (colIndex) * colWidth;
				highlightDrawArea.top = (float) (rowIndex) * rowHeight;
				highlightDrawArea.right = (float) (colIndex + 1) * colWidth;
				highlightDrawArea.bottom = (float) (rowIndex + 1) * rowHeight;
			}
		}
	}

	/**
	 * Only clears the flag; highlightDrawArea keeps its last value.
	 */
	public void dismissHighlighting() {
		highlightActive = false;
	}

	/**
	 * Both try blocks swallow exceptions, logging them only when DEBUG_PRINT.USE_LOG is set, so a
	 * failure ends this draw early without propagating to the caller.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		try {
			if (DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "PartialLongPressView.onDraw: START");

			getAverageResolution();
			// Drawing fills the whole view, and this is the size that later highlight calls divide
			// into cells.
			destDrawArea.top = 0;
			destDrawArea.bottom = getHeight();
			destDrawArea.left = 0;
			destDrawArea.right = getWidth();
			int keyType = 0;
			try {
				drawSymbolsAccents(destDrawArea, symbolID, transparency, backgroundColor, borderColor, textColor, keyType, canvas);
			} catch (Exception e) {
				if (DEBUG_PRINT.USE_LOG)
					CLog.d("LongPress2",
							"PartialLongPressView.onDraw[1]: Exception e="
									+ e.toString());
				if (DEBUG_PRINT.USE_LOG)
					e.printStackTrace();
			}
		} catch (Exception e) {
			if (DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2",
						"PartialLongPressView.onDraw[2]: Exception e="
								+ e.toString());
			if (DEBUG_PRINT.USE_LOG)
				e.printStackTrace();
		}
		if (DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "PartialLongPressView.onDraw: FINISH");
	} // ::onDraw() [END]

	/**
	 * Paints one rounded key box inside dest: a black round rect, then the background inset by
	 * widthBorder over it so a 3-pixel ring remains, then the highlight if active, then the
	 * centered symbol. Later steps cover earlier ones, so the order matters. Nothing is drawn when
	 * SymbolAccent is empty.
	 */
	private void drawSymbolsAccents(Rect dest, String SymbolAccent,
			int alphaTransparency, int colorBackGround, int colorBorderColor,
			int colorText, int keyType, Canvas canvas) {
		if (DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "*** DRAW SPECIAL SYMBOLS/ACCENTS KEYS [START]***");

		float widthBorder = 3;

		float RH, CW, Sx, Sy;
		float Hchar = 0;

		float cornerRadius = 0;

		int numOfRows = 1;
		int numOfColumns = 1;
		boolean m_bDrawAccent = false;

		String drawSymbols = "" + SymbolAccent;

		if (drawSymbols != null && !"".equals(SymbolAccent))
		{
			numOfRows = 1;
			numOfColumns = 1;

			if (DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2",
						"PartialLongPressView.drawSymbolsAccents numOfRows="
								+ numOfRows + "', numOfColumns=" + numOfColumns);

			float Fx, Fy, FW, FH, TLx, TRx, TTy, TBy, Bx, BW, By, BH, BRx, BBy;

			Fx = ( float ) dest.left;
			Fy = ( float ) dest.top;
			FW = ( float ) dest.width();
			FH = ( float ) dest.height();
			TRx = 2;
			TTy = 2;
			TLx = 2;
			TBy = 2;

			// The box is inset 2 pixels from each side of dest; for a 200 by 100 view, Bx = 2, By
			// = 2, BW = 196 and BH = 96.
			Bx = Fx + TLx;
			By = Fy + TTy;
			BW = FW - (TRx + TLx);
			BH = FH - (TTy + TBy);
			BRx = Bx + BW;
			BBy = By + BH;

			// fixed at 1 row

			// tính toán các số liệu kích thước của từng ô cần vẽ
			RH = BH
					/ ((m_bDrawAccent) ? numOfRows + 0.5f : numOfRows); // RH: row height, chiều cao mỗi row

			float[] RBy = new float[numOfRows]; // RBy: y position of each row

			for (int i = 0; i < numOfRows; i++) {
				RBy[i] = (float) i * RH + By;
			}

			// With one row RH equals BH, so a 96-pixel box gets a 48-pixel font and, below, a
			// corner radius of 0.04 × 96 = 3.84.
			final float fontSize = RH * 0.5f;

			CW = BW / numOfColumns;
			Hchar = RH;

			cornerRadius = 0.04f * BH;

			if (DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2",
						"BW, BH, CW, Hchar, numOfRows, numOfColumns = " + BW
								+ ", " + BH + ", " + CW + ", " + Hchar + ", "
								+ numOfRows + ", " + numOfColumns);

			int colorGradient1 = colorBackGround;
			colorGradient1 = adjustColor(colorBackGround, 0.14f);
			int colorBGAccentKey = Color.rgb(238, 232, 205);
			colorGradient1 = colorBackGround;

			RectF rectBorder = new RectF(Bx, By, BRx, BBy);

			RectF rectBackground = new RectF(Bx + widthBorder, By
					+ widthBorder, BRx - widthBorder, BBy - widthBorder);

			int colorGradient0 = colorGradient1;
			// Both gradient stops use colorBackGround, so the shader fills the background with one
			// color; paintBG takes its fill from this shader rather than from a paint color.
			Shader shader_Background = new LinearGradient(Bx, By, Bx, BBy,
					new int[] { colorGradient0, colorGradient1 }, new float[] {
							0f, 0.90f }, Shader.TileMode.CLAMP);
			// Set shader and paint to draw Border first
			paintBorder.setColor(Color.BLACK);
			paintBorder.setShader(null);
			// setAlpha comes after setColor because setColor replaces the alpha with that of the
			// color.
			paintBorder.setAlpha(alphaTransparency);
            paintBorder.setAntiAlias(true);

			canvas.drawRoundRect(rectBorder, cornerRadius, cornerRadius, paintBorder);

			// Draw the background inside the border
			paintBG.setShader(shader_Background);
			paintBG.setAlpha(alphaTransparency);
            paintBG.setAntiAlias(true);
			canvas.drawRoundRect(rectBackground, cornerRadius, cornerRadius, paintBG);

			if (highlightActive) {
				paintHL.setAlpha(alphaTransparency);
                paintHL.setAntiAlias(true);
				paintHL.setColor(highlightColorDefault);

				// The highlight's corners scale with its own height, at 10 percent of it,
				// independent of the box.
				float cornerRadiusHL = 0.10f * highlightDrawArea.height();
				canvas.drawRoundRect(highlightDrawArea, cornerRadiusHL, cornerRadiusHL,
						paintHL);
			}

			// Draw the symbol
			paintSymbol.setTextSize(fontSize);
			paintSymbol.setColor(colorText);
			paintSymbol.setAlpha(alphaTransparency);
			paintSymbol.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
			paintSymbol.setAntiAlias(true);

			String aSymbol = "w";
			int offset = 0;

			String symbolToDraw = "" + SymbolAccent;

			if (drawSymbols != null) {
				{
					float previousSymbolTextScaleX = paintSymbol.getTextScaleX();
					Rect textBounds = new Rect();

					// The letter w serves as a width reference: when it is wider than 90 percent
					// of the column, the text is squeezed horizontally by column width over that
					// width, whatever symbol is actually drawn.
					paintSymbol.getTextBounds(aSymbol, 0, aSymbol.length() - 1, textBounds);
					float TmH = textBounds.height();
					float TmW = paintSymbol.measureText(aSymbol);
					float ratioHWText = TmH / TmW;
					float TtW = BW / numOfColumns;
					float TWfactor = TtW / TmW;
					Float mLineSpacing = ratioHWText;
					float paddedTextHeight = TmH * (1f + mLineSpacing);

					// squeeze the text horizontally when it is too wide for the column
					if (TmW > 0.9f * TtW) {
						paintSymbol.setTextScaleX(TWfactor);
					}
					float symbolWidth = paintSymbol.measureText(symbolToDraw);
					// Sx centers the symbol in the column using its scaled width; Sy puts the
					// baseline at three quarters of the row below By minus the border, which is 48
					// + 2 + 24 - 3 = 71 for a 96-pixel row.
					Sx = CW / 2.0f + Bx - symbolWidth / 2f + (float) offset * CW;
					Sy = 0.5f * RH + By + Hchar / 4.0f - widthBorder;
					canvas.drawText(symbolToDraw, Sx, Sy, paintSymbol);

					// Restoring the scale keeps the squeeze from carrying over to the next draw,
					// since paintSymbol is a field reused every time.
					paintSymbol.setTextScaleX(previousSymbolTextScaleX);
				}
			}

			if (DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "*** DRAW SPECIAL SYMBOLS/ACCENTS KEYS [FINISH]***");
		}
	}

	/**
	 * Lays out a pin icon inside dest: a 4-pixel inset, then an inner area shrunk by a sixth of
	 * the box on each side, and prepares p_PinKey_Bitmap with a single-color gradient of the given
	 * color.
	 */
	private void drawPinKey(RectF dest, int alphaTransparency, int color, Canvas canvas) {
		if (DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "drawPinKey : DRAW PIN START");

		float Fx = 0, Fy = 0, FW = 0, FH = 0, TLx = 0, TRx = 0, TTy = 0, TBy = 0, Bx = 0, BW = 0, By = 0, BH = 0, BRx = 0, BBy = 0;

		Fx = dest.left;
		Fy = dest.top;
		FH = dest.width();
		FW = dest.height();
		float FHalf = FH / 2f;
		float FWHalf = FW / 2f;

		getAverageResolution();

		float pamT = 4;
		TRx = pamT;
		TTy = pamT;
		TLx = pamT;
		TBy = pamT;

		Bx = Fx + TLx;
		By = Fy + TTy;
		BW = dest.width() - (TRx + TLx);
		BH = dest.height() - (TTy + TBy);
		BBy = By + BH;
		BRx = Bx + BW;
		float cornerRadius = BH * 0.04f;

		float TMRx, TMTy, TMLx, TMBy, BMx, BMW, BMy, BMH, BMBy, BMRx;
		final float TBorderFactor = 6f;
		TMRx = BW / TBorderFactor;
		TMTy = BH / TBorderFactor;
		TMLx = BW / TBorderFactor;
		TMBy = BH / TBorderFactor;

		BMx = Bx + TMLx;
		BMy = By + TMTy;
		BMW = BW - (TMRx + TMLx);
		BMH = BH - (TMTy + TMBy);
		BMBy = BMy + BMH;
		BMRx = BMx + BMW;
		float zoomPin = 0.8f;

		int ColorHL = color;

		adjustColor(ColorHL, 0.14f);
		int colorBGAccentKey = Color.rgb(238, 232, 205);

		int colorGradient1 = ColorHL;
		int colorGradient0 = colorGradient1;
		Shader shader_Background = new LinearGradient(Bx, By, Bx, BBy,
				new int[] { colorGradient0, colorGradient1 }, new float[] {
						0f, 0.90f }, Shader.TileMode.CLAMP);
		p_PinKey_Bitmap.setShader(shader_Background);
		p_PinKey_Bitmap.setAntiAlias(true);
		p_PinKey_Bitmap.setFilterBitmap(true);
		p_PinKey_Bitmap.setDither(true);

		// The icon is 0.8 times as wide as it is tall; if that is wider than the inner area it is
		// narrowed to fit and its height rescaled to keep the ratio. For BMW = 100 and BMH = 150,
		// width 120 is cut to 100 and height becomes 125, and the result is centered in the box.
		float BMW1 = BMH * zoomPin;
		float BMH1 = BMH;
		// scale pinkey icon if bigger than the key blank
		if (BMW1 > BMW) {
			BMW1 = BMW;
			BMH1 = BMW1 / zoomPin;
		}

		BMx = Bx + (BW - BMW1) / 2f;
		BMy = By + (BH - BMH1) / 2f;
		RectF btnPinkeyPos = new RectF(BMx, BMy, BMx
				+ BMW1, BMy + BMH1);

		if (DEBUG_PRINT.USE_LOG)
			CLog.d("LongPress2", "drawPinKey : DRAW PIN FINISH");
	}

	/**
	 * A square display counts as portrait, since only a height strictly below the width returns
	 * false.
	 */
	private boolean isPortraitDisplayMode() {
		boolean isDisplayPortraitMode = true;
		if (UrgentSharedData.sm_iDisplayHeight < UrgentSharedData.sm_iDisplayWidth)
			isDisplayPortraitMode = false;

		return isDisplayPortraitMode;
	}

	// Shifts the HSL lightness by mod (negative darkens, positive brightens), clamped to [0, 1].
	private int adjustColor(int color, float mod) {
		ColorHSL hsl = RgbToHsl(color);
		hsl.Z += mod;

		if (hsl.Z > 1) {
			hsl.Z = 1;
		}

		if (hsl.Z < 0) {
			hsl.Z = 0;
		}

		// HslToRgb builds its result with Color.rgb, which is opaque, so any alpha in the input
		// color is dropped.
		int rgb = HslToRgb(hsl);

		return rgb;
	}

	/**
	 * Converts an HSL triple with hue X, saturation Y and lightness Z, each from 0 to 1, to RGB.
	 * Zero saturation gives a gray of lightness Z. For (0, 1, 0.5), q = 1 and p = 0; red gets q
	 * from hue 1/3, green gets p from hue 0, and blue wraps -1/3 to 2/3 and gets p, giving pure
	 * red.
	 */
	public static int HslToRgb(ColorHSL hsl) {
		float r, g, b;

		if (hsl.Y == 0) {
			r = g = b = hsl.Z;
		} else {
			float q = hsl.Z < 0.5f ? hsl.Z * (1 + hsl.Y) : hsl.Z + hsl.Y
					- hsl.Z * hsl.Y;
			float p = 2 * hsl.Z - q;

			r = HueToRgb(p, q, hsl.X + (1 / 3f));
			g = HueToRgb(p, q, hsl.X);
			b = HueToRgb(p, q, hsl.X - (1 / 3f));
		}

		// Channels are truncated, not rounded, so 0.999 becomes 254.
		return Color.rgb((int) (r * 255), (int) (g * 255), (int) (b * 255));
	}

	/**
	 * Wraps t once into the range 0 to 1, then returns the channel value: rising from p to q below
	 * 1/6, q up to 1/2, falling back to p up to 2/3, and p beyond.
	 */
	private static float HueToRgb(float p, float q, float t) {
		if (t < 0)
			t += 1;
		if (t > 1)
			t -= 1;

		if (t < 1 / 6f) {
			return p + (q - p) * 6 * t;
		} else if (t < 1 / 2f) {
			return q;
		} else if (t < 2 / 3f) {
			return p + (q - p) * (2 / 3f - t) * 6;
		} else {
			return p;
		}
	}

	/**
	 * Works in the opposite direction to HslToRgb, ignoring alpha. Pure red gives max 1 and min 0,
	 * so lightness 0.5, saturation 1 / (1 + 0) = 1 and hue 0, which HslToRgb turns back into red.
	 */
	public static ColorHSL RgbToHsl(int rgb) {
		float h, s, l;

		float r = (float) (Color.red(rgb)) / (float) (255);
		float g = (float) (Color.green(rgb)) / (float) (255);
		float b = (float) (Color.blue(rgb)) / (float) (255);

		float max = r > g && r > b ? r : g > b ? g : b;
		float min = r < g && r < b ? r : g < b ? g : b;

		h = s = l = (max + min) / 2.0f;

		if (max == min) {
			h = s = 0; // achromatic
		} else {
			float d = max - min;
			s = l > 0.5f ? d / (2 - max - min) : d / (max + min);

			// When red ties with another channel for the maximum, the strict comparison sends it
			// to a later branch, which still gives the right hue: red = green = 1 and blue = 0
			// give (0 - 1) / 1 + 2 = 1, one sixth after the division.
			if (r > g && r > b) {
				h = (g - b) / d + (g < b ? 6 : 0);
			} else if (g > b) {
				h = (b - r) / d + 2;
			} else {
				h = (r - g) / d + 4;
			}

			h /= 6;
		}

		return new ColorHSL(h, s, l);
	}

	/**
	 * Holds an HSL triple: X is hue, Y saturation and Z lightness, each from 0 to 1 as produced by
	 * RgbToHsl.
	 */
	public static class ColorHSL {
		public float X, Y, Z;

		public ColorHSL(float x, float y, float z) {
			this.X = x;
			this.Y = y;
			this.Z = z;
		}
	}
}
