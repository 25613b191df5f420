/*
 * Draws keys 5, 6 and 10 of this layout itself and hands every other key to the parent's drawing.
 * For those keys draw() reads the current view's bitmap or symbol string and derives alpha, key
 * color, case and visibility from shared state. It then paints either a bitmap key or a letters
 * key. A bitmap key gets a background, a tinted bitmap, icons and, when hidden, layered outline
 * frames. The overrides at the end change icon radius, icon center and which icon indexes each of
 * the three keys accepts.
 */
package com.si.sk.ime.server.keyhandlers;

import CyleVel.com.CoreFacade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.states.UIState;

public class KeyBehaviourRound extends KeyHandlersMini 
{
	private static final boolean DEBUG_PRINT_DRAW = false;

	public KeyBehaviourRound(String strName) 
    {
		super(strName);
	}
	
	/**
	 * Keys are matched by their tag string; any tag other than "5", "6" or "10" uses the parent's
	 * onDraw.
	 */
	@Override
	public void onDraw(Canvas cvs) 
	{
		System.currentTimeMillis();
		
		// keys 5, 6 and 10 are drawn by this class, the others by the parent
		if( 
				     m_strTag.equals("10")  
				  || m_strTag.equals("5") || m_strTag.equals("6") 
				)
			draw(cvs);
		else
		{
			super.onDraw(cvs);
		}
	}
	
	/**
	 * Counts bitmap-key draws on this instance; the post-increment test m_count++>1 is false for
	 * counts 0 and 1, so icons appear only from the third draw on.
	 */
	int m_count = 0;
	
	public void draw(Canvas cvs)
	{
		String drawStr = currentView.getSymbolString();
		Bitmap drawBitMap = currentView.getBitmap();
		destRect = new Rect(0, 0, currentView.getWidth(), currentView.getHeight());
		// The view tag must be a numeric string, otherwise parseInt throws NumberFormatException.
		Integer keyId = Integer.parseInt((String)currentView.getTag());
		boolean isVisible = true;
		
		swipeInit(keyId);
		
		// The shared transparency is clamped, then inverted into a paint alpha: 40 gives alpha
		// 215, and anything above 240 becomes 255 and so alpha 0.
		int alphaTransparency = (Integer) UrgentSharedData.sm_StateDescription.accessTransparency().get();
		if(alphaTransparency > 240){
			alphaTransparency = 255;
		}
		alphaTransparency = 255 - alphaTransparency;
		
	    int keyColor = UrgentSharedData.KeyColors.getKeyColor();

	   UIState.l_case isUpperCaseSet = mCurrentState.getCase();
	   Boolean isUpperCase = (isUpperCaseSet == UIState.l_case.upper);
	   
	   // A key is hidden only in the invisible state while in letters mode; any other mode forces
	   // it visible again.
	   if (mCurrentState.getVisibility().equals(UIState.visibility.invisible )) {
	   	isVisible = false;
	   }
		if (!mCurrentState.getMode().equals(UIState.mode.letters )) {
			isVisible = true;
		}																					  
				
		// A bitmap wins over text; a null or empty symbol string with no bitmap draws nothing.
		if(drawBitMap != null){
			_drawBitMapKey(drawBitMap, destRect, 
					  				   alphaTransparency,
							           isVisible,  isKeyPressed, keyColor, isUpperCase, cvs, keyId, m_count++>1);
		}else if(!"".equals(drawStr) && drawStr != null){
			// Letter keys here get no extra-symbol zone, position 0 and no image.
			String zoneExtraSymbol = "";
			int posExtraSymbol = 0;
			Bitmap image = null;
			drawLettersKey(drawStr, destRect, zoneExtraSymbol , posExtraSymbol, 
												alphaTransparency, 
												isVisible, isKeyPressed, keyColor, isUpperCase, image, cvs, keyId);
		}
	}
	
	/**
	 * Empty body, so any call made on this class draws no button bounds lines.
	 */
	@Override
	protected void drawButtonBounds(Canvas canvas, Integer keyId, float verticalLineStrokeWidth1, 
			float verticalLineStrokeWidth2, boolean doDrawInnerLines,
			float fx, float fy, float fw, float fh)
	{
	}
	
	
	/**
	 * Paints a bitmap key in layers: rectangle background, the bitmap as a tinted alpha mask,
	 * icons in a centered square, and in the hidden state the outline frames for keys 5, 6 and 10.
	 */
	protected void _drawBitMapKey(Bitmap bitmapToDraw, Rect dest,  int alphaTransparency, boolean isVisible, 
			boolean isKeyPress, int color, boolean isUpperCase, Canvas c, Integer keyId, boolean bDrawIcons)
	{
	  	if(CoreFacade.DEBUG_PRINT.USE_LOG)
	  		CLog.d ("dkeys", "drawDrawBitMapKey : BEGIN");
	
		
		float verticalLineStrokeWidth1, verticalLineStrokeWidth2;
		verticalLineStrokeWidth1         = 2.0f;
		verticalLineStrokeWidth2         = 6.0f;
		
		// input definitions
		float Fx = dest.left;
		float Fy = dest.top;
		float Fh = dest.height();
		float Fw = dest.width();
		
		float halfHeight = Fh/2;
		float halfWidth = Fw/2;
		
		getAverageResolution();
		float Bx = Fx;
		float By = Fy;
    			
		float BW = dest.width();
		float BH = dest.height();
		float BBy = 0 + BH;
		float BRx = 0 + BW;
	
		float cornerRadius = 0;
		
		// Margins are one sixth of the key on each side, e.g. a 120x90 key gives insets 20 and 15
		// and a 80x60 inner area.
		float TBorderFactor = 6;
		float TMRx = BW/TBorderFactor;
		float TMTy = BH/TBorderFactor;
		float TMLx = BW/TBorderFactor;
		float TMBy = BH/TBorderFactor;

		float BMx = Bx + TMLx;
		float BMy = By + TMTy;
		float BMW = BW - (TMRx + TMLx);
		float BMH = BH - (TMTy + TMBy);
		float BMBottom = BMy + BMH;
		float BMRx = BMx + BMW;
	
		int colorGradient2 = adjustColor( color, 0.14F ); 
		int colorGradient1 = Color.rgb(238, 232, 205);
		int colorGradient0 = color;

		
		//-------------------------------------------------
		// draw background main rectangle
		//-------------------------------------------------
		
		RectF rectBackground = new RectF(Bx, By, BRx, BBy);
		
		
		// background
		int ShadStart = (isKeyPress) ? colorGradient2 :colorGradient0;
		
		p_DrawBitMap_BG.setColor(ShadStart);
		p_DrawBitMap_BG.setAntiAlias(true);	
       // The background is skipped when hidden, leaving only the bitmap and frames.
       if(isVisible)	
		c.drawRoundRect(rectBackground, cornerRadius, cornerRadius, p_DrawBitMap_BG);

		
		//-------------------------------------------------
		// draw main image insert:start
		//-------------------------------------------------
		
		p_DrawBitMap_Bitmap.setAntiAlias(true);
		p_DrawBitMap_Bitmap.setFilterBitmap(true);
		p_DrawBitMap_Bitmap.setDither(true);
		
		// set drawing color
		p_BorderLine_BitMap.setColor(Color.GRAY);
		p_BorderLine_BitMap.setStrokeWidth(verticalLineStrokeWidth1);
		p_BorderLine_BitMap.setAlpha(alphaTransparency);

		
		float BMW1 = BMW;
		float BMH1 = BMH;
		
		// keep a 0.8 width/height ratio inside the available area
		if(0.8F*BMH > BMW)
		{
			BMW1 = BMW;
			BMH1 = BMW1/0.8F;
		}
		else
		{
			BMW1 = 0.8F*BMH;
			BMH1 = BMH;
		}
		
		BMx = Bx + (BW-BMW1)/2;
		BMy = By + (BH-BMH1)/2;
		
		// Stored before getMainBmpRectangle is called and read below for the icon area size.
		m_viewMonitored = currentView;
		
		RectF destination = getMainBmpRectangle();
		
		p_DrawBitMap_Bitmap.setColor(adjustColor(UrgentSharedData.KeyColors.getKeyFontColor(), 0.14F));
		// extractAlpha keeps only the bitmap's shape, so it is filled with the adjusted font color
		// instead of its own colors.
		c.drawBitmap(bitmapToDraw.extractAlpha(), null, destination, p_DrawBitMap_Bitmap);
		
		
		//========================================================
		//  DRAW ICONS
		//========================================================
       
		float w  = m_viewMonitored.getWidth();
		float h = m_viewMonitored.getHeight(); 
		
		// The icon area is the largest centered square, e.g. a 120x90 view gives side 90 and rect
		// (15, 0, 105, 90).
		int side = (int)Math.min(w, h);
		
		// these are based on the bitmap which is drawn, not based on key area size
		int iconX = (int) (BMW1 /2 + BMRx - side / 2 );
		int iconY = (int) (BMH1 /2 + BMy  - side / 2 );
		
		Rect rect = new Rect(
				(int)(w / 2f - side /2), (int)(h / 2f - side/2),
				(int)(w / 2f + side /2),(int)(h / 2f + side/2)
				);	
		

		if(bDrawIcons)
			drawIcons(rect, 
                alphaTransparency, isVisible, isKeyPress, Color.GRAY, isUpperCase, c, keyId);
		
		
		// setup new color
		if( isVisible && keyId.intValue() == 6 )
			p_BorderLine_BitMap.setColor(Color.GRAY);

		// A hidden key keeps a visible outline: a 1-pixel frame in the key color, a white frame
		// just inside it, and when pressed a 4-pixel frame further in.
		if(!isVisible && ( keyId.intValue() == 5 ||  keyId.intValue() == 6 ||  keyId.intValue() == 10  ))
		{
			float verticalLineStrokeWidth1_ = 1f;
			float verticalLineStrokeWidth2_ = 1f ;
			float verticalLineStrokeWidth3  = 4.0f;
			// The first inset uses the 6-pixel width, not the 1-pixel outer width, so offset
			// starts at 3.
			float offset =  (verticalLineStrokeWidth2)/2;
			
			// OUTER frame
			p_InvisibleLineOuter_Bitmap.setColor( color );
			p_InvisibleLineOuter_Bitmap.setStrokeWidth(verticalLineStrokeWidth1_);
			p_InvisibleLineOuter_Bitmap.setAlpha(alphaTransparency);
			p_InvisibleLineOuter_Bitmap.setAntiAlias(true);

			// INNER will be drawn above the main bitmap
			p_InvisibleLineInner_Bitmap.setColor(Color.WHITE);
			p_InvisibleLineInner_Bitmap.setStrokeWidth(verticalLineStrokeWidth2_);
			p_InvisibleLineInner_Bitmap.setAlpha(alphaTransparency);
			p_InvisibleLineInner_Bitmap.setAntiAlias(true);
				
			// Fy can be 0
			if(keyId.intValue() == 5)
			{				
				c.drawLine(Fx+ 0, Fy+ 0+offset, Fx+Fw-offset, Fy+ 0+offset, p_InvisibleLineOuter_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+ 0+offset, Fx+Fw-offset, Fy+Fh, p_InvisibleLineOuter_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+Fh, Fx+ 0, Fy+Fh, p_InvisibleLineOuter_Bitmap);
				c.drawLine(Fx+ 0, Fy+Fh, Fx+ 0, Fy+ 0+offset, p_InvisibleLineOuter_Bitmap);
			}
			if(keyId.intValue() == 6)
			{
				c.drawLine(Fx+ 0, Fy+ 0, Fx+Fw-offset, Fy+ 0, p_InvisibleLineOuter_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+ 0, Fx+Fw-offset, Fy+Fh, p_InvisibleLineOuter_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+Fh, Fx+ 0, Fy+Fh, p_InvisibleLineOuter_Bitmap);
				c.drawLine(Fx+ 0, Fy+Fh, Fx+ 0, Fy+ 0, p_InvisibleLineOuter_Bitmap);
			}
			//KEY 10
			if(keyId.intValue() == 10)
			{
				c.drawLine(Fx+ 0, Fy+ 0, Fx+Fw-offset, Fy+ 0, p_InvisibleLineOuter_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+ 0, Fx+Fw-offset, Fy+Fh-offset, p_InvisibleLineOuter_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+Fh-offset, Fx+ 0, Fy+Fh-offset, p_InvisibleLineOuter_Bitmap);
				c.drawLine(Fx+ 0, Fy+Fh-offset, Fx+ 0, Fy+ 0, p_InvisibleLineOuter_Bitmap);
			}
			// INNER frame
			float offsetEdge = offset + verticalLineStrokeWidth2_/2;
			offset +=  (verticalLineStrokeWidth1_ + verticalLineStrokeWidth2_)/2;
			
			if(keyId.intValue() == 5)
			{				
				c.drawLine(Fx+ 0+offsetEdge, Fy+ 0+offset, Fx+Fw-offset, Fy+ 0+offset, p_InvisibleLineInner_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+ 0+offset, Fx+Fw-offset, Fy+Fh-offsetEdge, p_InvisibleLineInner_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+Fh-offsetEdge, Fx+ 0+offsetEdge, Fy+Fh-offsetEdge, p_InvisibleLineInner_Bitmap);
				c.drawLine(Fx+ 0+offsetEdge, Fy+Fh-offsetEdge, Fx+ 0+offsetEdge, Fy+ 0+offset, p_InvisibleLineInner_Bitmap);
			}
					
			if(keyId.intValue() == 10)
			{
				c.drawLine(Fx+ 0+offsetEdge, Fy+ 0+offsetEdge, Fx+Fw-offset, Fy+ 0+offsetEdge, p_InvisibleLineInner_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+ 0+offsetEdge, Fx+Fw-offset, Fy+Fh-offsetEdge, p_InvisibleLineInner_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+Fh-offsetEdge, Fx+ 0+offsetEdge, Fy+Fh-offsetEdge, p_InvisibleLineInner_Bitmap);
				c.drawLine(Fx+ 0+offsetEdge, Fy+Fh-offsetEdge, Fx+ 0+offsetEdge, Fy+ 0+offsetEdge, p_InvisibleLineInner_Bitmap);
			}
			
			if(keyId.intValue() == 6)
			{
				c.drawLine(Fx+ 0+offsetEdge, Fy+ 0+offsetEdge, Fx+Fw-offset, Fy+ 0+offsetEdge, p_InvisibleLineInner_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+ 0+offsetEdge, Fx+Fw-offset, Fy+Fh-offset, p_InvisibleLineInner_Bitmap);
				c.drawLine(Fx+Fw-offset, Fy+Fh-offset, Fx+ 0+offsetEdge, Fy+Fh-offset, p_InvisibleLineInner_Bitmap);
				c.drawLine(Fx+ 0+offsetEdge, Fy+Fh-offset, Fx+ 0+offsetEdge, Fy+ 0+offsetEdge, p_InvisibleLineInner_Bitmap);	
			}
			
			
			if(isKeyPress)
			{
				p_InvisibleKeyPress_Bitmap.setColor(color);
				p_InvisibleKeyPress_Bitmap.setStrokeWidth(verticalLineStrokeWidth3);
				p_InvisibleKeyPress_Bitmap.setAlpha(alphaTransparency);
				p_InvisibleKeyPress_Bitmap.setAntiAlias(true);
				// Butt caps end each stroke exactly at its endpoints, so the thick segments do not
				// run past the frame corners.
				p_InvisibleKeyPress_Bitmap.setStrokeCap(Paint.Cap.BUTT);
	
				// Moves both insets by 2.5, to offsetEdge 6 and offset 6.5, so the 4-pixel frame
				// sits beside the white one.
				offsetEdge += (verticalLineStrokeWidth2_ + verticalLineStrokeWidth3)/2;
				offset += (verticalLineStrokeWidth2_ + verticalLineStrokeWidth3)/2;
				
				if(keyId.intValue() == 5)
				{
					c.drawLine(Fx+ 0+offsetEdge, Fy+ 0+offset, Fx+Fw-offset, Fy+ 0+offset, p_InvisibleKeyPress_Bitmap);
					c.drawLine(Fx+Fw-offset, Fy+ 0+offset, Fx+Fw-offset, Fy+Fh-offsetEdge, p_InvisibleKeyPress_Bitmap);
					c.drawLine(Fx+Fw-offset, Fy+Fh-offsetEdge, Fx+ 0+offsetEdge, Fy+Fh-offsetEdge, p_InvisibleKeyPress_Bitmap);
					c.drawLine(Fx+ 0+offsetEdge, Fy+Fh-offsetEdge, Fx+ 0+offsetEdge, Fy+ 0+offset, p_InvisibleKeyPress_Bitmap);
				}

				if(keyId.intValue() == 10)
				{
					c.drawLine(Fx+ 0+offsetEdge, Fy+ 0+offsetEdge, Fx+Fw-offset, Fy+ 0+offsetEdge, p_InvisibleKeyPress_Bitmap);
					c.drawLine(Fx+Fw-offset, Fy+ 0+offsetEdge, Fx+Fw-offset, Fy+Fh-offsetEdge, p_InvisibleKeyPress_Bitmap);
					c.drawLine(Fx+Fw-offset, Fy+Fh-offsetEdge, Fx+ 0+offsetEdge, Fy+Fh-offsetEdge, p_InvisibleKeyPress_Bitmap);
					c.drawLine(Fx+ 0+offsetEdge, Fy+Fh-offsetEdge, Fx+ 0+offsetEdge, Fy+ 0+offsetEdge, p_InvisibleKeyPress_Bitmap);
				}
				
				if(keyId.intValue() == 6)
				{
					c.drawLine(Fx+ 0+offsetEdge, Fy+ 0+offsetEdge, Fx+Fw-offset, Fy+ 0+offsetEdge, p_InvisibleKeyPress_Bitmap);
					c.drawLine(Fx+Fw-offset, Fy+ 0+offsetEdge, Fx+Fw-offset, Fy+Fh-offset, p_InvisibleKeyPress_Bitmap);
					c.drawLine(Fx+Fw-offset, Fy+Fh-offset, Fx+ 0+offsetEdge, Fy+Fh-offset, p_InvisibleKeyPress_Bitmap);
					c.drawLine(Fx+ 0+offsetEdge, Fy+Fh-offset, Fx+ 0+offsetEdge, Fy+ 0+offsetEdge, p_InvisibleKeyPress_Bitmap);	
				}
			
			}
		}
		
		if(CoreFacade.DEBUG_PRINT.USE_LOG)
	  		CLog.d ("dkeys", "drawDrawBitMapKey : END");
	}

		
	/**
	 * The icon ring radius is 0.7 of the shorter side, e.g. 63 for a 90-pixel square, with icons
	 * taking 0.65 of their slot.
	 */
	@Override
	IconDrawingParams getIconDrawigParams(Rect rc) 
    {
		IconDrawingParams rv = super.getIconDrawigParams(rc);
		rv.m_radBounding = (0.7f*Math.min(rc.width(), rc.height()));
	    rv.m_fIconPartInSize = 0.65f;
		return rv;
	}
	/**
	 * Key 5 moves its icon center right by 1.6 and key 10 left by 0.4, e.g. 60 becomes 96 or 24;
	 * other keys keep it.
	 */
	@Override
	float shiftCenterX(float centerX) 
    {
		if(m_strTag.equals("5")){
            centerX *= 1.6f;
        }else if(m_strTag.equals("10")){
        	centerX *= 0.4f;
        }
		return centerX;
	}
	/**
	 * Only key 6 moves its icon center, down by a factor of 1.6.
	 */
	@Override
	float shiftCenterY(float centerY) 
    {
		if(m_strTag.equals("6"))
			centerY *= 1.6f;
		return centerY;
	}
	/**
	 * Key 5 accepts indexes 3 to 7, key 6 any index up to 5, key 10 up to 3 or from 7 on; any
	 * other key accepts every index.
	 */
	@Override
	boolean dealWithIndex(int index) 
    {
		boolean rv = true;
		if(m_strTag.equals("5"))
			 rv = index>=3 && index<=7;
		else if(m_strTag.equals("6"))
			 rv = index<=5;
		else if(m_strTag.equals("10"))
			 rv = index<=3 || index>=7;
		return rv;
	}
	


	
	}
