/*
 * Renders labelled sector bitmaps. Each text in a sector-to-text map is drawn at a point on a
 * circle around the center, over a background skin image, and the result is cached by ID in
 * m_History. generateNew sets the size, center and radius fields that BuildTextRectangle then
 * reads, so label placement depends on the last generateNew call. The getBmp methods return a
 * cached bitmap when the ID is known and otherwise generate one; clear empties the cache.
 */
package com.si.sk.ime.server;

import CyleVel.com.IImageProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import utils.reflected.Called;
import utils.reflected.creator;

public class SectoredBitmapGenerator
{
	int m_iW = 300;
	int m_iH = 300;
	int m_iXC = m_iW/2;
	int m_iYC = m_iH/2;
	float dAng = (float)(Math.PI/4);
	Paint m_Paint = new Paint();
	int m_iMargin = 5;
	Context m_context;
	
	private static float SECANSE_COEFF_45 = (float)Math.sqrt(2);
	float m_Rad = (float)Math.sqrt(((m_iXC/2)*(m_iXC/2)+(m_iYC/2)*(m_iYC/2)));
	Hashtable<String,Bitmap> m_History = new Hashtable<String,Bitmap>();  
	Rect m_bounds = new Rect();
	
	@creator(configProperties="prop.context")
	SectoredBitmapGenerator(Context ctx)
	{
		m_context = ctx;
	}
	
	public void clear()
	{
		m_History.clear();
	}
	
	
	Rect BuildTextRectangle(int iSector, String sText)
	{
		// The box height is taken from measureText, the text's advance, and the width from the
		// per-character widths plus 5 each; both then get a margin on each side.
		float fH = m_Paint.measureText(sText);
		float fW = 0;
		float[] fWdts = new float[sText.length()]; 
		m_Paint.getTextWidths(sText, fWdts);
		for(int i=0; i<sText.length(); i++)
		 fW +=fWdts[i]+5;	
			fW+=2*m_iMargin;
			fH+=2*m_iMargin;

			
		int icX;
		int icY;
			
		if(iSector > 0)
		{
	  	// Sector s above 0 sits at angle (s-1)%8 times 45 degrees, counterclockwise from the
	  	// right; the modulo keeps i below 8, so iFloor is 1. Example: with center 101 and m_Rad
	  	// 57.5, the radius is about 65, and sector 3 gives 90 degrees and center (101, 36).
	  	int i = (iSector-1);
				i =i%8;
		 	int iFloor = i/8+1;
			float Rad = m_Rad*iFloor*0.8f*SECANSE_COEFF_45;
			
			icX = m_iXC+(int)(Rad*Math.cos(i*dAng));
			icY = m_iYC-(int)(Rad*Math.sin(i*dAng));
		}
		else
		{
			icX = m_iXC;
			icY = m_iYC;
		}
		  
		Rect res = new Rect();
			
			res.top =(int) (icY - fH/2);
			res.left = (int)(icX - fW/2);
			// A new Rect starts at zero, so these lines set bottom and right to top and left plus
			// the box size.
			res.bottom += (res.top+fH);
			res.right += (res.left+fW);
		
	 return res;
	}

	Bitmap generateNew(String sID, Map<Integer,String> mapSectorContent)
	{
		if(mapSectorContent.size() < 1)
			return null;
		
		m_Paint.setTypeface(Typeface.SERIF);
		m_Paint.setTextSize(32);
		m_Paint.getTextBounds("I", 0, 1, m_bounds);

		int iRad = m_bounds.height()*4;
		    m_Rad = (float)(2.5*m_bounds.height());			  
			
			m_iW = iRad*2;
			m_iH = m_iW;
			m_iW *=1.1;
			m_iH *=1.1;
			
			m_iXC = m_iW/2;
			m_iYC = m_iH/2;
		
		
		  Bitmap bmp = Bitmap.createBitmap(m_iW, m_iH, Bitmap.Config.ARGB_8888);
      Canvas draw = new Canvas(bmp);
      
      draw.drawColor(0);
      
      IImageProvider provider = UrgentSharedData.ResourceAccess.sm_IImageProvider;
      String sFile = String.format("skin/accents_%d.png", 1);
			try
			{
				// If the background image cannot be loaded, the method logs and returns null
				// without caching anything.
				provider.LoadFile(sFile);
			}
			catch(Exception vImportant)
			{
				CLog.d("debug.exception", "394 Message = " + vImportant.getMessage());
				return null;
			}
		  Bitmap bmpBack = (Bitmap) provider.getImage();
      Rect src = new Rect(); 
      src.right = bmpBack.getWidth(); 
      src.bottom = bmpBack.getHeight();

      src.left = 0;
      src.top = 0;
      Rect rect = new Rect();
      rect.left = m_iXC-m_iW/2; 
      rect.right = m_iXC+m_iW/2; 
      // Uses m_iXC for the vertical bounds too, which equals m_iYC because width and height are
      // equal here, so the background fills the whole bitmap.
      rect.top = m_iXC-m_iH/2; 
      rect.bottom = m_iXC+m_iH/2;
      
      draw.drawBitmap(bmpBack, src, rect, m_Paint);
      

      m_Paint.setColor(Color.BLACK);
      m_Paint.setStyle(Paint.Style.STROKE);
    
      m_Paint.setTypeface(Typeface.DEFAULT_BOLD);
    
      
      m_Paint.setAlpha(255);
       
      Set<Integer> keys = mapSectorContent.keySet();
      for(int key : keys)
      {
          String text = mapSectorContent.get(key);
          Rect rectChar = BuildTextRectangle(key,text);
          draw.drawText(text, rectChar.left+m_iMargin, rectChar.bottom-m_iMargin, m_Paint);
         
      }
      
      m_History.put(sID, bmp);
      
     return bmp;
	}
	
	
	  @Called(callID = "Bitmaps.Sectored.Generate")
		  public Bitmap getBmp(String sID,
		                       int iForegroundColor, 
		                       Map<Integer,String> mapSectorContent)
		  {                                  
	     Bitmap bmp = null;
	     
	     if(m_History.containsKey(sID))
	     {
          bmp = m_History.get(sID);
	     }
	     else
	     {
	    	 CLog.d("debug.rendering", "@Call generateNew 1");
          bmp = generateNew(sID,mapSectorContent);
	     }


       return bmp;                
		}


		public Bitmap generateNew(int iForegroundColor, 
             String sID,
             Map<Integer,String> mapSectorContent,
             int iWdth,
             int iHght)
    {
		if(mapSectorContent.size() == 0)
			return null;
		
     Bitmap bmpPlain = generateNew(sID,mapSectorContent);
     if(bmpPlain == null)
    	 return null;
     Bitmap bmp = Bitmap.createBitmap(iWdth, iHght, Bitmap.Config.ARGB_8888);
     Canvas draw = new Canvas(bmp);
     Rect src = new Rect(0,0,bmpPlain.getWidth(),bmpPlain.getHeight());
     Rect rect = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
     draw.drawBitmap(bmpPlain, src, rect, m_Paint);
     // Replaces any cached bitmap for this ID, including the plain one generateNew just stored,
     // with the resized one.
     m_History.put(sID, bmp);  
     return bmp;
    }


		@Called(callID = "Bitmaps.Sectored.GenerateWH")
		public Bitmap getBmp(String sID,
			             int iForegroundColor,
			             Map<Integer,String> map,
			             int iWdth,
			             int iHght)
   {
    Bitmap bmp = null;
    
    if(m_History.containsKey(sID))
    {
     // Cached or new, the caller gets an immutable ARGB_8888 copy, not the cached bitmap itself.
     bmp = m_History.get(sID).copy(Bitmap.Config.ARGB_8888, false);
    }
    else
    {
    	bmp = generateNew(iForegroundColor, sID,map, iWdth, iHght);
    	return bmp == null ? null : bmp.copy(Bitmap.Config.ARGB_8888, false);
    }

      return bmp;
 }   
}
