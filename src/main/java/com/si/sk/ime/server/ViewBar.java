/*
 * Draws a side bar of two stacked buttons, each a bitmap over a half-height coloured band, and
 * picks the left or right layout from the name set with setNameId. onDraw dispatches on that name.
 * drawLeftBar and drawRightBar recompute the button rectangles from the current view size and
 * display resolution on every pass, fill the matching half through drawBackGroundLeft or
 * drawBackGroundRight, then fit and draw the top and bottom bitmaps. The setters store the bitmaps
 * and band colours, and the colour setters call invalidate so the next draw uses them. setNameId
 * must be called before the first draw, or nothing is drawn.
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
import android.util.AttributeSet;
import android.view.View;

public class ViewBar extends View
{
	
	/**
	 * Selects the layout in onDraw; only "LeftBar" and "RightBar" draw anything.
	 */
	private String nameId = null;
	/**
	 * bitmapTop and bitmapBottom are drawn when non-null; in this class bitmapTop2 is only stored
	 * and returned.
	 */
	private Bitmap bitmapTop = null,bitmapTop2 = null,bitmapBottom = null;
	/**
	 * Target box for each icon, rebuilt at the start of every draw as 40 by 50 scaled by the
	 * average resolution, so its width is 0.8 of its height.
	 */
	private Rect bitmapRectDefault = null;
	/**
	 * The alpha fields start at 0 (Color.TRANSPARENT) and are applied after the colour when
	 * painting, so the bands stay invisible until a colour setter supplies a non-zero alpha.
	 */
	private int backgroundColorActive = Color.GRAY,
		backgroundColorTop = Color.TRANSPARENT, backgroundAlphaTop =  Color.TRANSPARENT,
		backgroundColorBottom = Color.TRANSPARENT,  backgroundAlphaBottom = Color.TRANSPARENT;
	
	// for full background
	private RectF rectFFullTop = null,rectFFullBottom = null;
	
	/**
	 * Guards setBackgroundColor so it runs once per view rather than on every draw.
	 */
	private boolean m_bColorSet = false;
	
	public ViewBar(Context context)
	{
		super(context);
	}
	
	public ViewBar(Context ctx, AttributeSet attr)
	{
		super(ctx, attr);
	}	
	
    @Override
    public void onDraw(Canvas canvas)
    {		
    	try
        {
	    	// A null nameId throws here and lands in the catch below, so the view draws nothing.
	    	if(nameId.equals("LeftBar"))
	    		drawLeftBar(canvas);

	    	if(nameId.equals("RightBar"))
	    		drawRightBar(canvas);
        }
    	catch (Exception e)
    	{
    		// Drawing errors stop here and are only logged when logging is on, so they never leave
    		// onDraw.
    		if (CoreFacade.DEBUG_PRINT.USE_LOG)
       			CLog.e("dbars","EXECPTION ViewBar:onDraw (" + nameId + ") = " + e.toString() );
    	}
	}
    
    /**
     * Worked sizes for a 100 by 400 view at res 1: each button is 75 wide and 180 tall, the top
     * one spans y 20 to 200 and the bottom one 220 to 400, leaving a gap of 10% of the height
     * around the centre. Without the one-line flag the buttons sit at the left edge; with it they
     * move to the right edge, as in drawRightBar.
     */
    private void drawLeftBar(Canvas canvas)
    {
    	float FH = getHeight();
		float FW = getWidth();
    	
		float centerFY = FH / 2,centerFX = FW /2;
		
		float res = CDisplay.getInstance().getAverageResolution();

		// If the resolution is so small that a side truncates to 0, the box falls back to the full
		// width and half the height.
		bitmapRectDefault = new Rect(0,0, (int)(40*res), (int)(50*res));
		if(bitmapRectDefault.width() < 1 || bitmapRectDefault.height() < 1)
			bitmapRectDefault = new Rect(0,0, (int)FW, (int)(FH/2));

		// top rectangle
		float tbH = (centerFY - (float)(FH * 0.05));
		float tbW = (0.75f*FW);
		// centerFX - FW/2 is 0, so the button starts at the left edge unless the one-line flag
		// moves it to FW - tbW.
		float tbLeft = (centerFX - FW/2);
		if(UrgentSharedData.OneLineSideBar)
			tbLeft = FW - tbW;
		
		// Both branches give 5% of the height from the top, since centerFY - FH/2 is 0.
		float tbTop = (centerFY - FH/2 + (float)(FH * 0.05));
		if(UrgentSharedData.OneLineSideBar)
			tbTop = (float)(FH * 0.05);
	
		float tbRight = tbLeft + tbW;
		float tbBottom = tbTop + tbH;		
		
		RectF rectTop = new RectF(tbLeft,tbTop,tbRight,tbBottom);
		// bottom rectangle
		float bbH = (centerFY - (float)(FH * 0.05));
		float bbW = (0.75f*FW );
		float bbLeft = (centerFX - FW/2);
		if(UrgentSharedData.OneLineSideBar)
			bbLeft = FW - bbW;
		// The bottom button starts 5% below the centre, and its height of centerFY minus 5%
		// carries it to the bottom edge.
		float bbTop = (centerFY + (float)(FH * 0.05));
		float bbRight = bbLeft + bbW;
		float bbBottom = bbTop + bbH;		
		
		RectF rectBottom = new RectF(bbLeft,bbTop,bbRight,bbBottom);
		

		// for full background aligned with the bar
		rectFFullTop = new RectF(0,getTop(),getRight(),getTop() + centerFY);
		// The two bands span the full width and split at the vertical centre, offset by getTop(),
		// the view's position within its parent.
		rectFFullBottom = new RectF(0,getTop() + centerFY,getRight(),getBottom());
	
		// Makes the view's own background transparent once, so only the bands drawn below colour
		// it.
		if(!m_bColorSet)
		{
			setBackgroundColor(Color.TRANSPARENT);
			m_bColorSet = true;
		}

		Paint paint = null;
	
		// Filtering and dithering smooth the icons as drawBitmap, given a null source rect, scales
		// each whole bitmap into its box.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		    	
    	if(!UrgentSharedData.OneLineSideBar)
    	{
    		// Density-scaled margin that shifts each icon sideways off the centre of its button.
    		int gradientEdge = (int) (8*res);
    		drawBackGroundLeft(canvas,rectTop,true,gradientEdge,res);
    		
		   	// At 100 by 400 and res 1, width 75 > 40, so left becomes (35/2 + 0) - 4 = 13.5 and
		   	// right 53.5: half the margin left of centre.
		   	if(rectTop.width() > bitmapRectDefault.width())
		   	{
		   		// center the image within its frame
		   		rectTop.left = ((Math.abs(tbW - bitmapRectDefault.width()) / 2) + tbLeft) - gradientEdge/2;
		   		rectTop.right = rectTop.left + bitmapRectDefault.width();		   		
		   	}
		   	// Height 180 > 50 gives top 130/2 + 20 = 85 and bottom 135, centred vertically.
		   	if(rectTop.height() > bitmapRectDefault.height())
		   	{
		   		// center the image within its frame
		   		rectTop.top = ((Math.abs(tbH - bitmapRectDefault.height()) / 2) + tbTop);
		   		rectTop.bottom = rectTop.top + bitmapRectDefault.height();
		   	}
		   	// this is to ensure proper aspect ratio after the scaling.
		   	if(rectTop.width() != (.8f*rectTop.height()))
		   		rectTop.right = rectTop.left + (.8f*rectTop.height());
		   	
		   	// The aspect step above keeps the left edge and sets the width to 0.8 of the height; a
		   	// 40 by 50 box already matches, so it does not move. The icon is drawn only once a
		   	// bitmap has been set.
		   	if (bitmapTop != null)
		   		canvas.drawBitmap(bitmapTop, null, rectTop, paint);
		   		
		   	
		   	// -- bottom button --
		   	drawBackGroundLeft(canvas,rectBottom,false,gradientEdge,res);
		   	
		   	// Same fitting as the top icon, measured from the bottom button's own origin bbLeft
		   	// and bbTop.
		   	if(rectBottom.width() > bitmapRectDefault.width())
		   	{
		   		// center the image within its frame
		   		rectBottom.left = ((Math.abs(bbW - bitmapRectDefault.width()) / 2) + bbLeft) - gradientEdge/2;
		   		rectBottom.right = rectBottom.left + bitmapRectDefault.width();		   		
		   	}
		   	if(rectBottom.height() > bitmapRectDefault.height())
		   	{
		   		// center the image within its frame
		   		rectBottom.top = ((Math.abs(bbH - bitmapRectDefault.height()) / 2) + bbTop);
		   		rectBottom.bottom = rectBottom.top + bitmapRectDefault.height();
		   	}		   	
		   	// this is to ensure proper aspect ratio after the scaling.
		   	if(rectBottom.width() != (.8f*rectBottom.height()))
		   		rectBottom.right = rectBottom.left + (.8f*rectBottom.height());
		   	
			if (bitmapBottom != null)
				canvas.drawBitmap(bitmapBottom, null, rectBottom, paint);	
    	}
    	else
    	{
    		// one-line side bar: buttons aligned to the right edge, as in the right bar
    		   		
    		tbH = (centerFY - (float)(FH * 0.05));
    		tbW = (0.75f*FW);
    		// Rebuilds both rectangles anchored to the right edge; for a 100-wide view tbLeft is
    		// 25, so each button spans x 25 to 100.
    		tbLeft = FW - tbW;
    		tbTop = (float)(FH * 0.05);
    		tbRight = tbLeft + tbW;
    		tbBottom = tbTop + tbH;		
    		
    		rectTop = new RectF(tbLeft,tbTop,tbRight,tbBottom);
    		// bottom rectangle
    		bbH = (centerFY - (float)(FH * 0.05));
    		bbW = (0.75f*FW );
    		// tbW equals bbW, so both buttons share the same left edge.
    		bbLeft = FW - tbW;
    		bbTop = (centerFY + (float)(FH * 0.05));
    		bbRight = bbLeft + bbW;
    		bbBottom = bbTop + bbH;		
    		
    		rectBottom = new RectF(bbLeft,bbTop,bbRight,bbBottom);
    		

    		// for full background aligned with the bar
    		rectFFullTop = new RectF(0,getTop(),getRight(),getTop() + centerFY);
    		rectFFullBottom = new RectF(0,getTop() + centerFY,getRight(),getBottom());
    	
    		if(!m_bColorSet)
    		{
    			setBackgroundColor(Color.TRANSPARENT);
    			m_bColorSet = true;
    		}

    		paint = null;
    	
    		paint = new Paint();
    		paint.setAntiAlias(true);
    		paint.setFilterBitmap(true);
    		paint.setDither(true);    	
    		
    		
    		int gradientEdge = (int) (8*res);
    		// Right-aligned buttons fill their bands through drawBackGroundRight, as drawRightBar
    		// does.
    		drawBackGroundRight(canvas,rectTop,true,gradientEdge,res);
    		
		   	// Here half the margin is added, pushing the icon right: (35/2 + 25) + 4 = 46.5, so it
		   	// spans 46.5 to 86.5 in the 100-wide example.
		   	if(rectTop.width() > bitmapRectDefault.width())
		   	{
		   		// center the image within its frame
		   		rectTop.left = ((Math.abs(tbW - bitmapRectDefault.width()) / 2) + tbLeft) + gradientEdge/2;
		   		rectTop.right = rectTop.left + bitmapRectDefault.width();		   		
		   	}
		   	if(rectTop.height() > bitmapRectDefault.height())
		   	{
		   		// center the image within its frame
		   		rectTop.top = ((Math.abs(tbH - bitmapRectDefault.height()) / 2) + tbTop);
		   		rectTop.bottom = rectTop.top + bitmapRectDefault.height();
		   	}
		   	// this is to ensure proper aspect ratio after the scaling.
		   	if(rectTop.width() != (.8f*rectTop.height()))
		   		rectTop.right = rectTop.left + (.8f*rectTop.height());
		   	
		   	if (bitmapTop != null)
		   		canvas.drawBitmap(bitmapTop, null, rectTop, paint);
		   		
		   	
		   	// -- bottom button --
		   	drawBackGroundRight(canvas,rectBottom,false,gradientEdge,res);
		   	
		   	if(rectBottom.width() > bitmapRectDefault.width())
		   	{
		   		// center the image within its frame
		   		rectBottom.left = ((Math.abs(bbW - bitmapRectDefault.width()) / 2) + bbLeft) + gradientEdge/2;
		   		rectBottom.right = rectBottom.left + bitmapRectDefault.width();		   		
		   	}
		   	if(rectBottom.height() > bitmapRectDefault.height())
		   	{
		   		// center the image within its frame
		   		rectBottom.top = ((Math.abs(bbH - bitmapRectDefault.height()) / 2) + bbTop);
		   		rectBottom.bottom = rectBottom.top + bitmapRectDefault.height();
		   	}		   	
		   	// this is to ensure proper aspect ratio after the scaling.
		   	if(rectBottom.width() != (.8f*rectBottom.height()))
		   		rectBottom.right = rectBottom.left + (.8f*rectBottom.height());
		   	
			if (bitmapBottom != null)
				canvas.drawBitmap(bitmapBottom, null, rectBottom, paint);				
    	}

    	
    }
    
    /**
     * Same geometry as the one-line left bar: buttons 75% of the width wide, anchored at the right
     * edge, with a gap of 10% of the height around the centre. The aspect step differs: it keeps
     * the right edge and moves the left one.
     */
    private void drawRightBar(Canvas canvas)
    {
    	float FH = getHeight();
		float FW = getWidth();
    	
		float centerFY = FH / 2,centerFX = FW /2;
		
		float res = CDisplay.getInstance().getAverageResolution();

		// The fallback box here is FW*res wide and a fixed 100 tall, unlike the left bar's full
		// width by half height.
		bitmapRectDefault = new Rect(0,0, (int)(40*res), (int)(50*res));
		if(bitmapRectDefault.width() < 1 || bitmapRectDefault.height() < 1)
			bitmapRectDefault = new Rect(0,0, (int)(FW*res), 100);

		// top rectangle
		float tbH = (centerFY - (float)(FH * 0.05));
		float tbW = (0.75f*FW );
		float tbLeft = (FW - tbW);
		float tbTop = ((float)(FH * 0.05));
		float tbRight = tbLeft + tbW;
		float tbBottom = tbTop + tbH;		
		
		RectF rectTop = new RectF(tbLeft,tbTop,tbRight,tbBottom);
		// bottom rectangle
		float bbH = (centerFY - (float)(FH * 0.05));
		float bbW = (0.75f*FW );
		float bbLeft = (FW - tbW);
		float bbTop = (centerFY + (float)(FH * 0.05));
		float bbRight = bbLeft + bbW;
		float bbBottom = bbTop + bbH;		
		
		RectF rectBottom = new RectF(bbLeft,bbTop,bbRight,bbBottom);
		

		// for full background aligned with the bar
		rectFFullTop = new RectF(0,getTop(),getRight(),getTop() + centerFY);
		rectFFullBottom = new RectF(0,getTop() + centerFY,getRight(),getBottom());
	
		if(!m_bColorSet)
		{
			setBackgroundColor(Color.TRANSPARENT);
			m_bColorSet = true;
		}

		Paint paint = null;
	
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		
		
		// Same margin as in drawLeftBar, added to the centred left edge so the icon sits right of
		// centre.
		int gradientEdge = (int) (8*res);
		drawBackGroundRight(canvas,rectTop,true,gradientEdge,res);
		
	   	if(rectTop.width() > bitmapRectDefault.width())
	   	{
	   		// center the image within its frame
	   		rectTop.left = ((Math.abs(tbW - bitmapRectDefault.width()) / 2) + tbLeft) + gradientEdge/2;
	   		rectTop.right = rectTop.left + bitmapRectDefault.width();		   		
	   	}
	   	if(rectTop.height() > bitmapRectDefault.height())
	   	{
	   		// center the image within its frame
	   		rectTop.top = ((Math.abs(tbH - bitmapRectDefault.height()) / 2) + tbTop);
	   		rectTop.bottom = rectTop.top + bitmapRectDefault.height();
	   	}
	   	// this is to ensure proper aspect ratio after the scaling.
	   	if(rectTop.width() != (.8f*rectTop.height()))
	   		rectTop.left = rectTop.right - (.8f*rectTop.height());
	   	
	   	// The aspect step above recomputes left as right - 0.8 * height; with a 40 by 50 box the
	   	// width already matches, so nothing moves.
	   	if (bitmapTop != null)
	   		canvas.drawBitmap(bitmapTop, null, rectTop, paint);
	   		
	   	
	   	// -- bottom button --
	   	drawBackGroundRight(canvas,rectBottom,false,gradientEdge,res);
	   	
	   	// The bottom icon uses the same fitting, measured from bbLeft and bbTop.
	   	if(rectBottom.width() > bitmapRectDefault.width())
	   	{
	   		// center the image within its frame
	   		rectBottom.left = ((Math.abs(bbW - bitmapRectDefault.width()) / 2) + bbLeft) + gradientEdge /2;
	   		rectBottom.right = rectBottom.left + bitmapRectDefault.width();		   		
	   	}
	   	if(rectBottom.height() > bitmapRectDefault.height())
	   	{
	   		// center the image within its frame
	   		rectBottom.top = ((Math.abs(bbH - bitmapRectDefault.height()) / 2) + bbTop);
	   		rectBottom.bottom = rectBottom.top + bitmapRectDefault.height();
	   	}		   	
	   	// this is to ensure proper aspect ratio after the scaling.
	   	if(rectBottom.width() != (.8f*rectBottom.height()))
	   		rectBottom.left = rectBottom.right - (.8f*rectBottom.height());
	   	
		if (bitmapBottom != null)
			canvas.drawBitmap(bitmapBottom, null, rectBottom, paint);

    	
    }
    
    /**
     * Fills rectFFullTop or rectFFullBottom, chosen by isTopButton, so the calling draw method
     * must compute those rectangles first. setAlpha runs after setColor, so the stored alpha
     * replaces the colour's own alpha.
     */
    private void drawBackGroundLeft(Canvas canvas,RectF rect,boolean isTopButton,int gradientEdge,float res)
    {

    	if (isTopButton)
    	{
    		Paint paintBackground = new Paint();
    		paintBackground.setColor(backgroundColorTop);
			paintBackground.setAlpha(backgroundAlphaTop);
			canvas.drawRect(rectFFullTop,paintBackground);
    	}
    	else
    	{
			Paint paintBackground = new Paint();
			paintBackground.setColor(backgroundColorBottom);
			paintBackground.setAlpha(backgroundAlphaBottom);
			canvas.drawRect(rectFFullBottom,paintBackground);
    	}
    	
    	new Paint();
    }
    
    /**
     * Same band fill as drawBackGroundLeft; both layouts share one set of band rectangles and
     * colours.
     */
    private void drawBackGroundRight(Canvas canvas,RectF rect,boolean isTopButton,int gradientEdge,float res)
    {
    	
    	if (isTopButton)
    	{
    		Paint paintBackground = new Paint();
    		paintBackground.setColor(backgroundColorTop);
			paintBackground.setAlpha(backgroundAlphaTop);
			canvas.drawRect(rectFFullTop,paintBackground);
    	}
    	else
    	{
			Paint paintBackground = new Paint();
			paintBackground.setColor(backgroundColorBottom);
			paintBackground.setAlpha(backgroundAlphaBottom);
			canvas.drawRect(rectFFullBottom,paintBackground);

    	}
    }
    
    public void setNameId(String myName)
    {
    	nameId = myName;
    }

    public String getNameId()
    {
    	return nameId;
    }
    
    public void setBitmapTop2(Bitmap ourBitmap)
    {
    	bitmapTop2 =  ourBitmap;
    }
    
    /**
     * label appears only in the debug log, naming the caller; no invalidate is called, so the
     * bitmap shows on the next redraw.
     */
    public void setBitmapTop(Bitmap ourBitmap,String label)
    {
    	if (CoreFacade.DEBUG_PRINT.USE_LOG)
    		CLog.d("shimi16","in setBitmapTop from " + label);
    	
    	bitmapTop = ourBitmap;
    }
    
    public void setBitmapBottom(Bitmap ourBitmap)
    {
    	bitmapBottom = ourBitmap;
    }
    
    public Bitmap getBitmapTop2()
    {
    	return bitmapTop2;
	}
    
	public Bitmap getBitmapTop()
	{
		return bitmapTop;
	}

    /**
     * Takes no argument and returns bitmapBottom.
     */
    public Bitmap setBitmapBottom()
	{
		return bitmapBottom;
	}
	
	/**
	 * Sets the box to width by height at the origin and creates it if no draw has run yet; each
	 * draw then rebuilds the box from the resolution.
	 */
	public void setBitmapSize(int width,int height)
	{
		if(bitmapRectDefault == null)
			bitmapRectDefault = new Rect();
		bitmapRectDefault.top = 0;
		bitmapRectDefault.left = 0;
		bitmapRectDefault.bottom = bitmapRectDefault.top + height;
		bitmapRectDefault.right = bitmapRectDefault.left + width;
	}
	
	public void setBackgroundColorActive(int setColor)
	{
		this.backgroundColorActive = setColor;
	}
	
	/**
	 * The alpha is kept apart from the colour and applied after it, so passing 0 hides the band
	 * whatever colour is given; invalidate schedules the redraw.
	 */
	public void setBackgroundColorTop(int setBackgroundColor,int setBackgroundTransparencyAlpha)
	{
		backgroundAlphaTop = setBackgroundTransparencyAlpha;
		backgroundColorTop = setBackgroundColor;
		invalidate();
	}
	
	/**
	 * Compares only the colour value, so a colour of 0 counts as transparent whatever alpha was
	 * passed.
	 */
	public boolean isBackgroundColorTransparentTop()
	{
		boolean result = false;
		
		if (backgroundColorTop == Color.TRANSPARENT)
			result = true;
		
		return result;
	}
	
	/**
	 * Bottom-band counterpart of setBackgroundColorTop.
	 */
	public void setBackgroundColorBottom(int setBackgroundColor,int setBackgroundTransparencyAlpha)
	{
		backgroundAlphaBottom =  setBackgroundTransparencyAlpha;
		backgroundColorBottom = setBackgroundColor;
		invalidate();
	}
	
	public boolean isBackgroundColorTransparentBottom()
	{
		boolean result = false;
		
		if (backgroundColorBottom == Color.TRANSPARENT)
			result = true;
		
		return result;
	}

}
