/*
 * Draws the view's text itself, sizing it so a capital "I" fills a target height of 70% of the
 * view height. That height is divided by a shared "exceed" factor and by the display's average
 * resolution. Text wider than 91% of the view first shrinks down to a minimum glyph height, then
 * loses characters from the middle, which are replaced by "..". A static sleep flag shared by
 * every instance paints the view black; setSleep and wakeUp change the flag and redraw a view
 * group.
 */
package com.si.sk.ime.server;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import utils.reflected.ConfigModel;
import utils.reflected.IDynamicAction;

public class SkTextView extends TextView{

	/**
	 * One paint is reused across draws; its typeface, size and color are set again in each onDraw.
	 */
	Paint pt=new Paint();
	
	final static boolean DEBUG=false;

		
	boolean m_bShowTextHistory = false;
	float m_scaleDensity;
	
	/**
	 * Static, so one call puts every instance to sleep at once.
	 */
	static boolean sm_bSleep=false;

	public SkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		m_scaleDensity =context.getResources().getDisplayMetrics().scaledDensity;
	}

	public SkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_scaleDensity =context.getResources().getDisplayMetrics().scaledDensity;
	}

	public SkTextView(Context context) {
		super(context);
		m_scaleDensity =context.getResources().getDisplayMetrics().scaledDensity;
	}

	SkScreenManager m_screenManager=null;
	/**
	 * A positive value multiplies the centered x origin by 1.3, a negative one divides it by 1.3,
	 * and zero keeps it centered.
	 */
	int m_iTextAllign=0;	//-1=left  ; 1=right
	
	void allignText(int iValue)
	{
		this.m_iTextAllign=iValue;
	}
	/**
	 * Fetched once on the first draw; if the call throws or returns a non-Float, the target height
	 * is left as it was.
	 */
	IDynamicAction m_exceed=null;
	@Override
	protected void onDraw(Canvas canvas) {
		// For example, a 200 px wide view gives a usable width of 182.
		float fSpaceOffset=((float)this.getWidth())*0.91f;
				
		String word=(String)this.getText();
		int characters=word.length();
		int width=(int)fSpaceOffset,height=this.getHeight();
		String strDisplay=word;		
		float fSize,factor=0.7f;
		if(sm_bSleep)
		{
			canvas.drawColor(Color.BLACK);
		}
		else
		{
				
				try {  
					m_screenManager = ConfigModel.getModelObjectRef(SkScreenManager.class).get();
					if(m_screenManager!=null)
					{			
						m_bShowTextHistory=m_screenManager.getShowTextHistory();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}	
			float fTargetHeight=(int)(height*factor);
			
				if(m_exceed==null)
				{
					m_exceed = 
							ConfigModel.getSharedCall("ScreenMananger.exceed");
				}
				try {
					float fExceed =((Float)m_exceed.call()).floatValue();
					fTargetHeight/=fExceed;
				} catch (Exception e) {
				}
				
			fSize=fTargetHeight+1;
				
				float fAverageResolution=1.0f;
				try {
					fAverageResolution =
							CDisplay.getInstance().getAverageResolution();
				} catch (Exception e) {
				}
			fSize /= fAverageResolution;
			
		
				
			if(!sm_bSleep && strDisplay!=null&&strDisplay.length()>=1)
			{
					pt.setTypeface(this.getTypeface());
					pt.setAntiAlias(true);
					
					Rect rc = new Rect();
					
					pt.setTextSize(fSize );
					
					// scale the font so that a capital letter fills the target height
					pt.getTextBounds("I", 0, 1, rc);
					float dTextHeight = rc.height();
					// For example, if "I" measures 50 px at size 70, f is 1.4 and the size becomes
					// 98.
					float f=fTargetHeight/dTextHeight;
					fSize*=f;
					pt.setTextSize(fSize );
					
					pt.getTextBounds("I", 0, 1, rc);

					dTextHeight = rc.height();
					
					// smallest glyph height allowed before the text gets shortened instead
					float dWantedHeight=dTextHeight*0.7f;
		
			pt.setColor(this.getCurrentTextColor());
			float cWidth=pt.measureText(strDisplay);
			
			StringBuilder sb=new StringBuilder();
			int len=strDisplay.length();
			// Single characters are never shortened, only drawn at the height-fitted size.
			if(cWidth>width && characters>1&&!"".equals(strDisplay))
			{
				int iRemoved=0;
				boolean bCut=false;
				
				while(cWidth>width)
				{
					{
						float dWantedWidth=width;

						// The first passes scale the size in proportion to the width overflow. If
						// the glyph then falls below dWantedHeight, the size goes back up to that
						// floor and bCut switches the loop to cutting.
						if(!bCut&&cWidth>width)
						{
							fSize*=dWantedWidth/cWidth;
							pt.setTextSize(fSize);
							
							pt.getTextBounds(strDisplay, 0, characters, rc);
							float cHeight=rc.height();
							cWidth=rc.width();
							if(cHeight<dWantedHeight)
							{
								fSize*=dWantedHeight/cHeight;
								bCut=true;
								pt.setTextSize(fSize);
								pt.getTextBounds(strDisplay, 0, characters, rc);
								cHeight=rc.height();
								cWidth=rc.width();
							}
							
							continue;
						}
					}
					// too small to shrink further: cut characters out of the middle
					sb.setLength(0);
					// With len 20, the first cut gives iFrom 9 and iTo 11, which keeps word[0..8),
					// adds "..", then keeps word[12..). Each later pass widens the gap by two. The
					// clamp keeps at least three leading characters. Once iTo+1 passes the end,
					// substring throws and the loop ends with the last string.
					iRemoved+=2;
					int iFrom=len/2-iRemoved/2;
					if(iFrom<4)
						iFrom=4;
					int iTo=len/2+iRemoved/2;
					if(iFrom>3)
					{
						
						try {
							sb.append(word.substring(0,iFrom-1));
							sb.append("..");
							sb.append(word.substring(iTo+1));
							strDisplay=sb.toString();
							cWidth=pt.measureText(strDisplay);
							cWidth=pt.measureText(strDisplay);
							
						} catch (Exception e) {
							break;
						}
					}
									
				}

			}
				// The text is centered in the full view width, not the 91% width used for fitting.
				float fXorigin=(this.getWidth()-cWidth)/2f;
				if(m_iTextAllign>0)
					fXorigin*=1.3;
				
				if(m_iTextAllign<0)
					fXorigin/=1.3;
				
				// The baseline sits at the bottom of a band of target height centered in the view;
				// with height 100 and target 70 it is 15 + 70 = 85.
				float fYOrigin=(height-fTargetHeight)/2f;
				fYOrigin+=fTargetHeight;
				
				canvas.drawText(strDisplay, fXorigin,fYOrigin, pt);
	
			
			}
			else
			{
				// Empty text paints the view black.
				canvas.drawColor(Color.BLACK);
			}
		}

		
	}
	static boolean isSleeping()
	{
		return sm_bSleep;
	}
	static void setSleep(ViewGroup vg)
	{
		sm_bSleep=true;
		vg.invalidate();
	}
	
	static void wakeUp(ViewGroup vg)
	{
		sm_bSleep=false;
		vg.invalidate();
	}


}
