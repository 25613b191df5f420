/*
 * Fills the view with a sweep gradient centered on the view, drawn over a black rectangle that
 * reaches one pixel past each edge. Any exception while drawing is printed, and the canvas keeps
 * whatever was drawn before it.
 */
package com.si.sk.ime.server;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class SKColorPickerView extends View 
{

    public SKColorPickerView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
    public SKColorPickerView(Context context) 
    {
        super(context);
    }
    

	
    @Override
    protected void onDraw(Canvas vCanvas)
    {
    	try
    	{
    		int[] location = new int[2];
            getLocationOnScreen(location);
    		
    		int iW = getWidth();
    		RectF rectBounds = new RectF(0, 0, this.getWidth(), this.getHeight());

    		Paint ptPlain = new Paint();
    		Paint ptPlainFrame = new Paint();
    	    // Starts and ends with the same red, so the sweep meets itself without a visible seam
    	    // at the start angle.
    	    int[] colors = new int[] { 0xFFFF0000, 0xFFFF00FF,
                    0xFF0000FF,      //blue                    
                    0xFF000000,     //black
                    0xFF00FFFF, 
                   
                    0xFF00FF00, 0xFFFFFF00, /*yellow*/ 
                    0xFFFFFFFF /*white*/, 0xFFFF0000 
                    };
		    float[] floats = new float[] {
		            0.12f,
		            0.24f,
		            0.3f,
		            
		            0.2f,
		            0.42f, 0.54f, 0.67f,
		            0.79f, 0.91f, 0.1f
		    };		    
		    
		    // With null positions, the nine colors are spaced evenly, one every 45 degrees around
		    // the center.
		    SweepGradient vShader = new SweepGradient(rectBounds.centerX(), rectBounds.centerY(), colors, null);
    	    ptPlain.setShader(vShader);
    	    ptPlain.setAntiAlias(true);
    	    
    	    RectF rectRoundBounds = new RectF(0, 0, this.getWidth(), this.getHeight());
    	    ptPlainFrame.setColor(Color.BLACK);
    	    float SPACE_TIC = 1.0f;
    	    RectF rectFrameBounds = new RectF(rectRoundBounds.left-SPACE_TIC, 
    	    		                          rectRoundBounds.top-SPACE_TIC, 
    	    		                          rectRoundBounds.right+SPACE_TIC, 
    	    		                          rectRoundBounds.bottom+SPACE_TIC);
    	    
    	    // Drawn first so the gradient covers all of it except the one-pixel band outside the
    	    // view bounds.
    	    vCanvas.drawRect(rectFrameBounds, ptPlainFrame);
    	    vCanvas.drawRect(rectRoundBounds, ptPlain);
   		
    	}
    	catch(Exception vImportant)
    	{
    		vImportant.printStackTrace();
    	}
    }
    
}
