/*
 * Draws one symbol centred on a rounded, bordered panel and can overlay a highlight rectangle on
 * one cell of a grid built from the long-press symbol groups and accent strings. The constructor
 * takes `symbolGroup` and `accents` from a `LongPressView`; setters store the group index, symbol
 * and colours, which `onDraw` then passes to `drawSymbolsAccents`. `onDraw` writes the view's size
 * into `destDrawArea`, and the two highlight methods read that size, so highlight rectangles
 * reflect the most recent draw (zero-sized before the first one). Static helpers convert colours
 * between packed RGB and an HSL triple.
 */
package com.si.sk.ime.server;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.HashMap;


class PartialPressView extends ManagedView
{

	public static ITouchActionResult sm_MainCallback = null;


	/**
	 * One entry per group, selected by `symbolGroupID`; in portrait each string of an entry is one
	 * grid row.
	 */
	private ArrayList<String[] > symbolGroup = null;
	/**
	 * Maps a symbol character to the accent string that forms an extra grid row in portrait, or
	 * extends the combined string in landscape.
	 */
	private HashMap<Character, String> accents = null;
	private int symbolGroupID =  0 ;
	private char symbolID = '\0';

	/**
	 * Used directly as paint alpha: 255 is opaque and 0 is invisible.
	 */
	private int transparency = 0;
	private int backgroundColor = Color.WHITE;
	private int borderColor = Color.BLACK;
	private int textColor = Color.BLACK;
	private int highlightColorDefault = Color.RED;
	private boolean highlightActive = false;

	/**
	 * Set by `onDraw` to 0,0 to view width and height; the highlight methods divide this area into
	 * rows and columns.
	 */
	private Rect  destDrawArea = null;
	/**
	 * Highlight cell in view coordinates, used by `drawSymbolsAccents` only while
	 * `highlightActive` is true.
	 */
	private RectF highlightDrawArea = null;


	private Paint paintBG     = null;
	private Paint paintBorder = null;
	private Paint paintSymbol = null;
	private Paint paintAccentSymbol = null;
	private   Paint paintHL 				= null;
	
	Context  m_Context =  null;

 	Paint p_PinKey_Bitmap = new Paint();
public PartialPressView(Context context)
{
	super(context);
	m_Context =  context;
	try
    {
        destDrawArea = new Rect();
        highlightDrawArea = new RectF();

    	paintBG				= new Paint();
    	paintBorder			= new Paint();
    	paintSymbol			= new Paint();
    	paintAccentSymbol	= new Paint();
    	paintHL			= new Paint();

        // The symbol groups and accents are those of the long press popup.
        LongPressView longPress = new LongPressView(context, 0, true);
        // If building the `LongPressView` throws, the paints and rectangles already exist but
        // `symbolGroup` and `accents` stay null.
        symbolGroup = longPress.symbolGroup;
        accents = longPress.accents;

        highlightActive = false;
    }
    catch(Exception e)
    {
    	if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{	
    		CLog.d("LongPress2", "PartialLongPressView Constructor: Exception e="+e.toString());
		}
    }

}

	public void setSymbolGroupID(int symGroupID)
	{
		symbolGroupID = symGroupID;
	}

	public void setSymbol(char symbol)
	{

		if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{	
			CLog.d("LongPress2", "PartialLongPressView.setsymbolID: accentGroupID ="+symbol);
		}
		symbolID= symbol;
	}

	/**
	 * Inverts the given value into an alpha and snaps values above 240 to fully invisible.
	 * Example: 0 gives alpha 255, 100 gives 155, and 250 is raised to 255 and gives 0.
	 */
	public void setTransparency(int alpha)
	{
		if(alpha>240)
		alpha = 255;
		alpha=255-alpha;
		transparency = alpha;
	}

	@Override
	public void setBackgroundColor(int color)
	{
		backgroundColor = color;
	}

	public void setBorderColor( int color)
	{
		borderColor = color;
	}

	public void setTextColor ( int color)
	{
		textColor = color;
	}

	public void setHighlightColor(int color)
	{
		highlightColorDefault = color;
	}

	public char getTouchedSymbol()
	{
		return symbolID;
	}



	/**
	 * Finds the grid cell under a touch point and stores its rectangle in `highlightDrawArea`;
	 * when `active` is false it only switches highlighting off and leaves the rectangle as it was.
	 */
	public void setHighlightOfSymbolAtXY(float Xpos, float Ypos, boolean active)
	{
		if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{
			CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtXY Xpos="+Xpos+", Ypos="+Ypos+", symbolGroupID="+symbolGroupID+", symbolID="+symbolID);
		}
		if(symbolGroup==null)
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{	
				CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtXY: *** symbolGroup=null");
			}
		}
		// This check only logs; a null accent entry simply means there is no accents row below.
		if(accents.get(symbolID)==null)
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{	
				CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtXY: *** accents=null");
			}
		}


		if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{	
			CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtXY: active="+active);
		}
		highlightActive = active;
		if(active)
		{
			
			
			getAverageResolution();

			// Portrait grid: one row per string in the group, as many columns as the longest
			// string, plus one row for the symbol's accents when it has any.
			int numOfRows = 0;
			int numOfColumns = 0;
			String drawAccents = null;

			String [] currentSymbolGroup = symbolGroup.get(symbolGroupID);
			if (isPortraitDisplayMode())
			{
				for (String currSymbolGrp : currentSymbolGroup)
				{
					String symbolsString = currSymbolGrp;
					if (symbolsString.length() > numOfColumns)
					{
						numOfColumns = symbolsString.length();
					}

					numOfRows++;
				}

				if (accents.get(symbolID) != null)
				{
					numOfRows++;
					drawAccents = accents.get(symbolID);
				}
			}
			else
			{
				// landscape: symbols and accents are laid out on at most two rows
				String landscapeString = new String();
				// Landscape joins every string and the accents into one run; `drawAccents` stays
				// null here, so the accent-row column rule below applies only in portrait.
				for (String currSymbolGrp : currentSymbolGroup)
				{
					String symbolsString = currSymbolGrp;
					landscapeString += symbolsString;
				}
				if (accents.get(symbolID) != null)
				{
					landscapeString += accents.get(symbolID);
				}

				// Example: "abcdefg" has 7 characters, gives 2 rows, is padded to 8 and splits
				// into "abcd" and "efg " with 4 columns. "abcde" stays on 1 row but is still
				// padded to 6 columns.
				numOfRows = 1;
				if (landscapeString.length() > 5)
				{
					numOfRows = 2;
				}

				if (landscapeString.length() % 2 != 0)
				{
					landscapeString += " ";
				}

				numOfColumns = landscapeString.length() / numOfRows;

				String[] splitCustomArr = new String[2];
				splitCustomArr[0] = landscapeString.substring(0, numOfColumns);
				splitCustomArr[1] = landscapeString.substring(numOfColumns, landscapeString.length());
				currentSymbolGroup = splitCustomArr;
			}

			if( destDrawArea == null)
			{
				if(CoreFacade.DEBUG_PRINT.USE_LOG)
				{   
					CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtXY: *** destDrawArea=null");
				}
			}
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d("LongPress2","PartialLongPressView.setHighlightOfSymbolAtXY: destDrawArea.width="+destDrawArea.width()+", height="+destDrawArea.height());
			}


			// Uses the size from the last `onDraw`; before that, `destDrawArea` is empty and every
			// size here is zero.
			float rowHeight = destDrawArea.height() / (float) numOfRows;
			float colWidth = 0;

			int colIndex = 0;
			int rowIndex = 0;

			// Scales the y position to a row and truncates it. Example: height 200 with 3 rows and
			// Ypos 150 gives 2.25, so row 2.
			rowIndex = (int)((Ypos)/destDrawArea.height() * numOfRows);
			if(rowIndex>numOfRows) { rowIndex =0; }

			if(numOfRows>0)
			{
				// In portrait the last row holds the accents, whose count can differ from the
				// symbol rows, so that row gets its own column width and index.
				if(rowIndex == numOfRows-1 && drawAccents!=null)
				{
					// the accents row has its own column count
					int accentGroupSize = drawAccents.length();
					numOfColumns = accentGroupSize;
					colWidth = (float)destDrawArea.width() / (float)accentGroupSize;
					// Example: width 300 with 4 accents and Xpos 160 gives 2.13, so column 2, 75
					// pixels wide.
					colIndex = (int)((Xpos)/destDrawArea.width() * (float)accentGroupSize);
					if(colIndex>accentGroupSize-1) { colIndex =0; }

					if(CoreFacade.DEBUG_PRINT.USE_LOG)
					{
						CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtXY: colIndex="+colIndex+", rowIndex="+rowIndex);
					}
					if(currentSymbolGroup == null)
					{
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{   
							CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtXY: *** currentSymbolGroup=null");
						}
					}
				}
				else
				{
					colWidth = (float)destDrawArea.width() / (float)numOfColumns;
					colIndex = (int)((Xpos)/destDrawArea.width() * (float)numOfColumns);
					if(colIndex>numOfColumns) { colIndex =0; }

					if(CoreFacade.DEBUG_PRINT.USE_LOG)
					{   
						CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtXY: colIndex="+colIndex+", rowIndex="+rowIndex);
					}

	                if(currentSymbolGroup == null)
	                {	
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{
							CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtXY: *** currentSymbolGroup=null");
						}
					}
				}
			}


			// Indices outside the grid leave the previous rectangle unchanged, although
			// `highlightActive` has already been set.
			if(rowIndex>=0&&rowIndex<numOfRows && colIndex>=0&&colIndex<numOfColumns)
			{
				// Edges are whole multiples of the cell size measured from the view's top-left, so
				// cell (1,2) with 75 by 50 cells spans x 150 to 225 and y 50 to 100.
				highlightDrawArea.left  = colIndex*colWidth;
				highlightDrawArea.top   = rowIndex*rowHeight;
				highlightDrawArea.right = (colIndex+1)*colWidth;
				highlightDrawArea.bottom= (rowIndex+1)*rowHeight;
			}
		}
	}

	/**
	 * Uses the same grid layout as `setHighlightOfSymbolAtXY`, but the caller supplies row and
	 * column directly instead of a touch point.
	 */
	public void setHighlightOfSymbolAtRC(int row,int col,boolean active)
	{
		if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{
			CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtRC row="+row+", col="+col+", symbolGroupID="+symbolGroupID+", symbolID="+symbolID);
		}
		if(symbolGroup==null)
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{	
				CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtRC: *** symbolGroup=null");
			}
		}
		if(accents.get(symbolID)==null)
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{	
				CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtRC: *** accents=null");
			}
		}


		if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{	
			CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtRC: active="+active);
		}
		highlightActive = active;
		if(active)
		{

			getAverageResolution();

			int numOfRows = 0;
			int numOfColumns = 0;
			String drawAccents = null;

			String [] currentSymbolGroup = symbolGroup.get(symbolGroupID);
			if (isPortraitDisplayMode())
			{
				for (String currSymbolGrp : currentSymbolGroup)
				{
					String symbolsString = currSymbolGrp;
					if (symbolsString.length() > numOfColumns)
					{
						numOfColumns = symbolsString.length();
					}

					numOfRows++;
				}

				if (accents.get(symbolID) != null)
				{
					numOfRows++;
					drawAccents = accents.get(symbolID);
				}
			}
			else
			{
				// landscape: symbols and accents are laid out on at most two rows
				String landscapeString = new String();
				for (String currSymbolGrp : currentSymbolGroup)
				{
					String symbolsString = currSymbolGrp;
					landscapeString += symbolsString;
				}
				if (accents.get(symbolID) != null)
				{
					landscapeString += accents.get(symbolID);
				}

				numOfRows = 1;
				if (landscapeString.length() > 5)
				{
					numOfRows = 2;
				}

				if (landscapeString.length() % 2 != 0)
				{
					landscapeString += " ";
				}

				numOfColumns = landscapeString.length() / numOfRows;

				String[] splitCustomArr = new String[2];
				splitCustomArr[0] = landscapeString.substring(0, numOfColumns);
				splitCustomArr[1] = landscapeString.substring(numOfColumns, landscapeString.length());
				currentSymbolGroup = splitCustomArr;
			}

			if( destDrawArea == null)
			{
				if(CoreFacade.DEBUG_PRINT.USE_LOG)
				{   
					CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtRC: *** destDrawArea=null");
				}
			}
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d("LongPress2","PartialLongPressView.setHighlightOfSymbolAtRC: destDrawArea.width="+destDrawArea.width()+", height="+destDrawArea.height());
			}

			float rowHeight = destDrawArea.height() / (float) numOfRows;
			float colWidth = 0;

			// A row index equal to the last row selects the accent column count in portrait; in
			// landscape both rows share the count from the split.
			if(numOfRows>0)
			{
				if(row == numOfRows-1 && drawAccents!=null)
				{
					// the accents row has its own column count
					int accentGroupSize = drawAccents.length();
					numOfColumns = accentGroupSize;
					colWidth = (float)destDrawArea.width() / (float)accentGroupSize;
					if(currentSymbolGroup == null)
					{
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{   
							CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtRC: *** currentSymbolGroup=null");
						}
					}
				}
				else
				{
					colWidth = (float)destDrawArea.width() / (float)numOfColumns;

	                if(currentSymbolGroup == null)
	                {	
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{
							CLog.d("LongPress2", "PartialLongPressView.setHighlightOfSymbolAtRC: *** currentSymbolGroup=null");
						}
					}
				}
			}


			// The column limit is the accent count for the accents row, otherwise the widest row
			// or half of the landscape run.
			if(row>=0&&row<numOfRows && col>=0&&col<numOfColumns)
			{
				highlightDrawArea.left  = col*colWidth;
				highlightDrawArea.top   = row*rowHeight;
				highlightDrawArea.right = (col+1)*colWidth;
				highlightDrawArea.bottom= (row+1)*rowHeight;
			}
		}
	}

	public void dismissHighlighting()
    {
        highlightActive = false;
    }

/**
 * Each draw refreshes `destDrawArea` before painting, so later highlight calculations use the
 * current view size. Exceptions from drawing are caught and logged, so a draw failure does not
 * leave this method.
 */
@Override
	public void onDraw(Canvas canvas)
{
	try
	{
		if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{	
			CLog.d("LongPress2", "PartialLongPressView.onDraw: START");
		}




		getAverageResolution();



	    // These are the view's bounds in its own coordinates.
	    destDrawArea.top    = 0;
	    destDrawArea.bottom = getHeight();
	    destDrawArea.left   = 0;
	    destDrawArea.right  = getWidth();
		if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{
			CLog.d("LongPress2","PartialLongPressView.onDraw: destDrawArea-top="+destDrawArea.top+", left="+destDrawArea.left+", bottom="+destDrawArea.bottom+", right="+destDrawArea.right);
			CLog.d("LongPress2", "PartialLongPressView.onDraw: symbolGroupID="+symbolGroupID+", symbolID="+symbolID);
		}
		if(symbolGroup==null)
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{	
				CLog.d("LongPress2", "PartialLongPressView.onDraw: *** symbolGroup=null");
			}
		}
		else if(symbolGroup.get(symbolGroupID)!=null)
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d("LongPress2", "PartialLongPressView.onDraw: symbolGroup[" + symbolGroupID + "].length=" + symbolGroup.get(symbolGroupID).length);
			}
		}
		if(accents==null)
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{	
				CLog.d("LongPress2", "PartialLongPressView.onDraw: *** accents=null");
			}
		}
		else if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{	
			CLog.d("LongPress2","PartialLongPressView.onDraw: accents='"+accents.get(symbolID)+"'");
		}

   
       // This inner catch stops a drawing failure before the FINISH log; the outer catch covers
       // the setup steps above.
       try
       {
			drawSymbolsAccents(destDrawArea, symbolID, transparency, backgroundColor, borderColor, textColor, symbolGroupID,  canvas);


   }

   catch(Exception e)
   {
		if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{
			CLog.d("LongPress2", "PartialLongPressView.onDraw[1]: Exception e="+e.toString());
		}
   	if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{
			e.printStackTrace();
		}
    }
	}
	catch(Exception e)
	{
		if(CoreFacade.DEBUG_PRINT.USE_LOG)
		{
			CLog.d("LongPress2", "PartialLongPressView.onDraw[2]: Exception e="+e.toString());
		}
        if(CoreFacade.DEBUG_PRINT.USE_LOG)
    	{
  			e.printStackTrace();
		}
	}
	if(CoreFacade.DEBUG_PRINT.USE_LOG)
	{
		CLog.d("LongPress2", "PartialLongPressView.onDraw: FINISH");
	}
}


 /**
  * Paints a single-cell panel (rows and columns are fixed at 1): a black rounded border, an inset
  * background, the highlight if active, then the symbol text. Each later layer covers the earlier
  * ones, so the text stays on top of the highlight.
  */
 private void drawSymbolsAccents(Rect dest, char symbols,int alphaTransparency, int colorBackGround, int colorBorderColor, int colorText, int keyId,Canvas canvas)
	{
        
		if(CoreFacade.DEBUG_PRINT.USE_LOG){ CLog.d("LongPress2", "*** DRAW SPECIAL SYMBOLS/ACCENTS KEYS [START]***"); }

			String drawSymbols  = ""+symbols;
			String symbolToDraw = ""+drawSymbols;
			String aSymbol      =  "";

            if(drawSymbols == null || "".equals(symbols)) { return; }
            	if(CoreFacade.DEBUG_PRINT.USE_LOG) { CLog.d("LongPress2", "PartialLongPressView.drawSymbolsAccents this.symbolGroupID='" + drawSymbols + "', alphaTransparency=" + alphaTransparency + ", isPortraitDisplayMode="+ isPortraitDisplayMode()+", color="+colorBackGround+", keyId="+keyId); }

			int numOfColumns = 1;
			int numOfRows = 1;


			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d("LongPress2", "PartialLongPressView.drawSymbolsAccents numOfRows="+numOfRows+"', numOfColumns="+numOfColumns);
			}

		      
		    float fontSize = 0.0f;
		    float Fx=0.0f,Fy=0.0f,FW=0.0f,FH=0.0f;
		    float Bx=0.0f,By=0.0f,BW=0.0f,BH=0.0f;
		    float[] RBy;
		    float Hchar=0.0f,CW=0.0f;
		    float RH=0.0f;
		    float Sx=0.0f,Sy=0.0f;
		    float BBy=0.0f;

		    float TLx= 2.0f;
		    float TTy= 2.0f;
		    float TRx= 2.0f;
		    float TBy= 2.0f;

		    float BRx= 0.0f;
		    float cornerRadius=0.0f;
		    float widthBorder=0.0f;


			 RBy          = new float[numOfRows];
			 // The layout box is inset 2 pixels on each side of `dest`. Example: a 100 by 60 view
			 // gives Bx=2, By=2, BW=96 and BH=56, so RH=56 and the font size is 28.
			 Fx=dest.left; Fy=dest.top;
			 FH=dest.height();
			 FW=dest.width();

			 Bx =(Fx+TLx);BW=(FW-(TRx+TLx));
			 By =(Fy+TTy);BH=(FH-(TTy+TBy));
			 RH =BH/numOfRows;
			 BRx=Bx+BW; BBy=By+BH;
			 for (int row=0;row<numOfRows ;row++)
			 {
				  RBy[row]=(RH*row)+By;
			 }
			 



		    fontSize = RH * 0.5f;
		    CW = BW / numOfColumns;
		    Hchar=RH;
		    // Corner radius follows the panel height, for example 0.04 × 56 = 2.24 pixels.
		    cornerRadius=0.04f*BH;
		    // Width of the black ring left visible where the background rectangle is inset inside
		    // the border rectangle.
		    widthBorder = 3.0f;

		    if(CoreFacade.DEBUG_PRINT.USE_LOG)
		    {
		    	CLog.d("LongPress2", "BW, BH, CW, Hchar, numOfRows, numOfColumns = " + BW + ", " + BH + ", " + CW + ", " + Hchar + ", " + numOfRows + ", " + numOfColumns);
		    }



	      adjustColor(  colorBackGround, 0.14f);
	      Color.rgb(238, 232, 205);
	      int color1= colorBackGround;
       
	      RectF rectBorder =new RectF(Bx,By,BRx,BBy);
		  RectF rectBackground = new RectF(Bx+widthBorder, By+widthBorder, BRx-widthBorder, BBy-widthBorder);
		  int valueColor0 = color1 ;
		  int valueColor1 = color1 ;

	      // Both gradient stops share one colour, so the background fills with a flat
	      // `colorBackGround`.
	      Shader SB =new LinearGradient(Bx, By, Bx, BBy, new int[] {valueColor0,valueColor1}, new float[] {0.0F, 0.9F}, Shader.TileMode.CLAMP);


	      // The border colour is fixed to black here; every paint takes the same alpha, so the
	      // whole panel fades together.
	      paintBorder.setColor(Color.BLACK);
	      paintBorder.setShader(null);
	      paintBorder.setAlpha(alphaTransparency);
	      paintBorder.setAntiAlias(true);
			canvas.drawRoundRect(rectBorder, cornerRadius, cornerRadius, paintBorder);

	      paintBG.setShader(SB);
	      paintBG.setAlpha(alphaTransparency);
	      paintBG.setAntiAlias(true);
		  canvas.drawRoundRect(rectBackground, cornerRadius, cornerRadius, paintBG);
		  if(highlightActive)
		  {
	          paintHL.setAlpha(alphaTransparency);
	          paintHL.setAntiAlias(true);
	          paintHL.setColor(highlightColorDefault);
              // Highlight corners are rounded by a tenth of the highlight height.
              float correction = highlightDrawArea.height()*0.1f;

			  canvas.drawRoundRect(highlightDrawArea, correction, correction, paintHL);
		  }   
	      paintSymbol.setTextSize(fontSize);
	      paintSymbol.setColor(colorText);
	      paintSymbol.setAlpha(alphaTransparency);
	      paintSymbol.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
	      paintSymbol.setAntiAlias(true);


    	 // "w" acts as a wide reference glyph for deciding whether the text must be squeezed.
    	 aSymbol="w";
   		 symbolToDraw      = ""+symbols;

		

		if (drawSymbols != null )
		{
			float TmH = 0;
			float TmW;
			// `paintSymbol` is a field reused on every draw, so its horizontal scale is saved here
			// and restored after the text is drawn.
			float previousSymbolTextScaleX = paintSymbol.getTextScaleX();
			
			Rect  bounds = new Rect();
			paintSymbol.getTextBounds(aSymbol, 0, aSymbol.length() - 1, bounds);
			TmH = bounds.height();
			TmW = paintSymbol.measureText(aSymbol) ;
			float ratioHWText = 		(TmH/TmW)   ;
			float TtW = (BW/ numOfColumns);
			float TWfactor = TtW/TmW;
			float spacing = TmH * (1.0f + ratioHWText );
			// squeeze the text horizontally when a reference glyph nearly fills the cell
			if(TmW>0.90F*TtW){
			    // Example: a cell 40 wide with a reference glyph 38 wide exceeds 36, so the scale
			    // becomes 40/38 ≈ 1.05.
			    paintSymbol  .setTextScaleX(TWfactor);
			}

			float symbolWidth = paintSymbol.measureText(symbolToDraw);
			// Centres the text horizontally in the cell: half the cell width plus the box left
			// edge, minus half the measured text width.
			Sx = CW/2.0f + Bx - symbolWidth/2.0f + 0.0f*CW;
			// Puts the baseline at mid-row plus a quarter of the row height, less the border
			// width. Example: RH=56 and By=2 give 28 + 2 + 14 − 3 = 41.
			Sy = 0.5f*RH + By + Hchar/4.0f - widthBorder;
			canvas.drawText(symbolToDraw, Sx, Sy, paintSymbol);
			paintSymbol.setTextScaleX(previousSymbolTextScaleX);
		}

	if(CoreFacade.DEBUG_PRINT.USE_LOG){ CLog.d("LongPress2", "*** DRAW SPECIAL SYMBOLS/ACCENTS KEYS [FINISH]***"); }

	}


    /**
     * Fits a rectangle with a 0.8 width-to-height ratio, centred, into a box inset 4 pixels and
     * then by a sixth of its size on each side, and gives the shared `p_PinKey_Bitmap` paint a
     * gradient shader.
     */
    private void  drawPinKey(RectF dest, int alphaTransparency, int color, Canvas canvas )
    {
    	if(CoreFacade.DEBUG_PRINT.USE_LOG){ CLog.d("LongPress2", "drawPinKey : DRAW PIN START");}

	    float Fx=dest.left;
	    float Fy=dest.top;
	    float FH=dest.width();
	    float FW=dest.height();

	    float halfHeight=FH/2.0f;
	    float halfWidth=FW/2.0f;
		getAverageResolution();
	    
	    float TLx= 4.0f;
	    float TTy= 4.0f;
	    float TRx= 4.0f;
	    float TBy= 4.0f;

	    float Bx=(Fx+TLx);
	    float By=(Fy+TTy);
	    float BW=(FH-(TRx+TLx));
	    float BH=(FW-(TTy+TBy));
	    float BBy=By+BH;
	    float BRx=Bx+BW;

	    float cornerRadius=0.04f*BH;

	    float TBorderFactor = 6.0f;
	    float TMLx= BW/TBorderFactor;
	    float TMTy= BH/TBorderFactor;
	    float TMRx= BW/TBorderFactor;
	    float TMBy= BH/TBorderFactor;

	    float BMx=Bx+TMLx;
	    float BMy=By+TMTy;
	    float BMW=BW-(TMRx+TMLx);
	    float BMH=BH-(TMTy+TMBy);
	    float BMBy=BMy+BMH;
	    float BMRx=BMx+BMW;

	    adjustColor( color, 0.14f);

	    Color.rgb(238, 232, 205);
	    int color1= color;

		 int valueColor0 = color1 ;
		 int valueColor1 = color1 ;
		Shader SB =new LinearGradient(Bx, By, Bx, BBy, new int[] {valueColor0,valueColor1}, new float[] {0.0F, 0.9F}, Shader.TileMode.CLAMP);

	    p_PinKey_Bitmap.setShader(SB);
	    p_PinKey_Bitmap.setAntiAlias(true);
	    p_PinKey_Bitmap.setFilterBitmap(true);
	    p_PinKey_Bitmap.setDither(true);

		
		// Example: an inset box of 90 by 90 has an inner area of 60 by 60, so the rectangle is 48
		// by 60 and starts 21 pixels right of Bx.
		float imgWidth  = 0.8f*BMH;
		float imgHeight = BMH;
		
		// When the inner area is too narrow, the width is capped and the height recomputed to keep
		// the 0.8 ratio.
		if (imgWidth > BMW)
		{
			imgWidth  = BMW;
			imgHeight = imgWidth/0.80f;
		}
		
		float cX = Bx + (BW-imgWidth)/2.0f;
		float cY = By + (BH-imgHeight)/2.0f;
		
		RectF destF_Key = new RectF(cX, cY, cX+imgWidth, cY+imgHeight);
	    
	    if(CoreFacade.DEBUG_PRINT.USE_LOG){ CLog.d("LongPress2", "drawPinKey : DRAW PIN FINISH"); }
		
    }


	/**
	 * Compares the display sizes held in `UrgentSharedData`; a square display counts as portrait.
	 */
	private boolean isPortraitDisplayMode()
	{
		boolean isDisplayPortraitMode = true;
		if (UrgentSharedData.sm_iDisplayHeight < UrgentSharedData.sm_iDisplayWidth)
			isDisplayPortraitMode = false;

		return isDisplayPortraitMode;
	}

    /**
     * Lightens or darkens a colour by shifting its HSL lightness and clamping it to 0..1. Example:
     * pure red has lightness 0.5 and becomes 0.64 with a factor of 0.14.
     */
    private int adjustColor(int color, float lightnessFactor)
    {
		ColorHSL hsl = RgbToHsl(color);

		hsl.Z += lightnessFactor;

		if (hsl.Z > 1.0f)
			hsl.Z = 1.0f;

		if (hsl.Z < 0.0f)
			hsl.Z = 0.0f;

		return HslToRgb(hsl);
	}

	/**
	 * Hue in `X` as a fraction of a full turn (0 to 1), saturation in `Y` and lightness in `Z`,
	 * all in 0..1, as read and written by the conversion methods.
	 */
	public static class ColorHSL
	{
		 public float X;
		 public float Y;
		 public float Z;

		 public ColorHSL(float h, float s, float l)
		 {
			 this.X = h;
			 this.Y = s;
			 this.Z = l;
		 }
	}

	/**
	 * Rebuilds RGB from HSL. Channels are truncated when scaled to 0..255, so 0.5 becomes 127.
	 */
	public static int HslToRgb(ColorHSL hsl)
	{
		float v1, v2;
		float r, g, b;

		// With zero saturation all three channels equal the lightness, which gives a grey.
		if (hsl.Y == 0.0f)
			r = g = b = hsl.Z;
		else
		{
			// `v2` is the brightest channel level; below half lightness it grows with lightness
			// times saturation, and above half it moves towards 1.
			if (hsl.Z < 0.5f)
				v2 = hsl.Z * (1.0f + hsl.Y);
			else
				v2 = hsl.Z + hsl.Y - hsl.Z * hsl.Y;

			// `v1` is the dimmest channel level, mirrored around the lightness so that the average
			// of `v1` and `v2` is `Z`.
			v1 = 2.0f * hsl.Z - v2;

			// Red and blue read the hue curve a third of a turn ahead and behind green. Example:
			// (0, 1, 0.5) gives v2=1 and v1=0, so red=1 while green and blue are 0.
			r = HueToRgb(v1, v2, hsl.X + (1.0f / 3.0f));
			g = HueToRgb(v1, v2, hsl.X);
			b = HueToRgb(v1, v2, hsl.X - (1.0f / 3.0f));
		}

		return Color.rgb((int)(r*255.0f), (int)(g*255.0f), (int)(b*255.0f));
	}
	/**
	 * Maps a hue position to a channel level between `v1` and `v2`, after wrapping the position
	 * once into 0..1.
	 */
	private static float HueToRgb(float v1, float v2, float vH)
	{
		if (vH < 0.0f)
			vH += 1.0f;

		if (vH > 1.0f)
			vH -= 1.0f;

		// Ramps up from `v1` to `v2` over the first sixth of the turn.
		if (vH < (1.0f / 6.0f))
			return v1 + (v2 - v1) * 6.0f * vH;

		// Stays at `v2` up to half a turn.
		if ((2.0f * vH) < 1.0f)
			return v2;

		// Ramps down back to `v1` between half and two thirds of a turn, and stays at `v1` after
		// that.
		if (vH < (2.0f / 3.0f))
			return v1 + (v2 - v1) * ((2.0f / 3.0f) - vH) * 6.0f;

		return v1;
	}

	/**
	 * Converts a packed colour to HSL with every component in 0..1; alpha is ignored.
	 */
	public static ColorHSL RgbToHsl(int rgb)
	{
		ColorHSL hsl = new ColorHSL(0.0f, 0.0f, 0.0f);
		float r = Color.red(rgb)/255.0f;
		float g = Color.green(rgb)/255.0f;
		float b = Color.blue(rgb)/255.0f;

		// When two channels tie for the highest value, the ternaries fall through to green or
		// blue, so a tie never selects red.
		float maxVal = (r > g && r > b) ? r : ((g > b) ? g : b);
		float minVal = (r < g && r < b) ? r : ((g < b) ? g : b);

		// Lightness is the midpoint of the highest and lowest channel; equal channels give zero
		// hue and saturation.
		hsl.Z = (maxVal + minVal)/2.0f;

		if (maxVal == minVal)
			hsl.X = hsl.Y = 0.0f;
		else
		{
			float d = maxVal - minVal;
			// Saturation divides the channel spread by a denominator that depends on whether
			// lightness is above half. Example: pure red has spread 1 and sum 1, so saturation is
			// 1.
			hsl.Y = (hsl.Z > 0.5f) ? (d/(2.0f - maxVal - minVal)) : (d/(maxVal + minVal));

			// Hue is found in sixths from the largest channel: red near 0, green offset by 2, blue
			// offset by 4. Adding 6 when g<b keeps red hues positive; for example (255,0,128)
			// gives about 5.5.
			if (r > g && r > b)
				hsl.X = (g - b)/d + ((g < b) ? 6.0f : 0.0f);
			else if (g > b)
				hsl.X = (b - r)/d + 2.0f;
			else
				hsl.X = (r - g)/d + 4.0f;

			// Dividing by 6 turns the sixths into a fraction of a turn, for example 5.5/6 ≈ 0.92.
			hsl.X /= 6.0f;
		}

		return hsl;
	}

}
