/*
 * Shows a formatted add-word message for one word, drawn once into an offscreen bitmap and
 * stretched onto the view on each draw. setWord formats the text and drops the bitmap, and layout,
 * a size change or a missing bitmap rebuild it. When the text is too wide, the word is shortened
 * with ".." in the middle. A touch release calls ok on the callback.
 */
package com.si.sk.ime.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sk.ime.wearable.R;

public class AddWordView extends View implements View.OnTouchListener {

	
	  private final static boolean DEBUG = false;
	  private final static String TAG = "ADD_WORD_2_DICT";
	
	int m_iHeight = -1;
	int m_iWidth = -1;
	int m_iBackColor = 0xFFFFFFFF;
	int m_iTextColor = 0xFF000000;
	String m_strOrig = "";
	Bitmap m_bmp;
	boolean m_bDirty = false;
	private int m_iTranspaency;
	private int m_iBorderColor;
	String m_strFormat ="";
	private Typeface m_tf;
	IAddWordDecision m_IAddWord = null; 
	String m_strCurrFormat;
	Paint m_paint = new Paint();
	
	public AddWordView(Context context) {
		super(context);
		this.setOnTouchListener(this);
		// The resource string is kept as the default so setFormat(null) can restore it.
		m_strCurrFormat = m_strFormat = getContext().getResources().getString(R.string.add_word_message);
	}
	
	void setWord(String strWord){
		m_strOrig  = strWord;
		m_strToDraw = String.format(m_strCurrFormat, strWord);
		m_bDirty = true;
		m_bmp = null;
	}

	private String m_strToDraw;

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// setCallback must have been called before the first release; every event is consumed.
			m_IAddWord.ok();
		}
		return true;
	}

	public void setCallback(IAddWordDecision iAddWord) {
		m_IAddWord = iAddWord; 
	}
	
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		measureAndDrawBmp(right - left, bottom - top);
	}

	private void measureAndDrawBmp(int iWidth, int iHeight) {
		
		// A zero size cannot hold a bitmap. The stored size is compared below, and the -1 initial
		// values let the first call through.
		if (0 == iWidth || 0 == iHeight) {
			m_bmp = null;
			return;
		} 
		else if (!m_bDirty && (iWidth == m_iWidth) && (iHeight == m_iHeight)) {
			return;
		}
		
	    m_iHeight = iHeight;
	    m_iWidth = iWidth;
		
	    // Text is 80% of the view height, and the 1.2 factor leaves a 10% margin on each side,
	    // matching the bitmap width and start x below.
	    int iTextH = (int) (iHeight*0.8f);
		m_paint.setTextSize(iTextH);
		if (m_tf != null) {
			m_paint.setTypeface(m_tf);
		}
		
		int iwText, strLength = m_strOrig.length();
	    String strWord;

	    iwText = (int) m_paint.measureText(m_strToDraw);
	    float ratio = iwText * 1.2f/iWidth;

	    // shorten the word with ".." in the middle until the text fits
	    while (ratio > 1.0f) {
	    	// Drops a share of characters matching the overflow: a 20-char word at ratio 1.5 keeps
	    	// 10, the first 5 and last 5, giving 12 chars with "..". If more characters than the
	    	// word holds would be dropped, nld goes negative and becomes 4, keeping two chars each
	    	// side, and the loop then stops.
	    	int nd = (int)(strLength*(ratio-1.0f));
	    	int nld = strLength - nd;
	    	
	    	if (nld < 0) {
	    		nld = 4;
	    	}
	    	
	    	if ((nld+2) < strLength && (nld/2) < strLength) {
			Log.d("word.view", String.format("orig [%s] rest/2 %d ", m_strOrig, nld/2));			
	    		String s1 = m_strOrig.substring(0, nld/2);
	    		String s2 = m_strOrig.substring(m_strOrig.length()-nld/2);
	    		strWord = s1 + ".." + s2;
	    		strLength = strWord.length();
	    		m_strToDraw = String.format(m_strCurrFormat, strWord);
	    		iwText = (int) m_paint.measureText(m_strToDraw);
	    		ratio = iwText * 1.2f/iWidth;
	    		if (nld == 4) {
	    			break;
	    		}
	    	}
	    	else {
	    		break;
	    	}
	    }

		// The bitmap height is the view height and onDraw stretches it to the view width, so the
		// text is scaled to fill the view horizontally.
		m_bmp = Bitmap.createBitmap((int)(1.2 * iwText), m_iHeight, Bitmap.Config.ARGB_8888);
		
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(m_iTextColor);
			
		Canvas cvs = new Canvas(m_bmp);
		
		m_paint.setAntiAlias(true);	
		
		float orig = 0.1f*iwText;
		// A baseline at 90% of the height leaves a 10% band below the text.
		cvs.drawText(m_strToDraw, orig, iTextH+0.1f*iHeight, m_paint);
		m_bDirty = false;	
	}

	@Override
	protected void onSizeChanged(int iWidth, int iHeight, int iWOld, int iHOld) {
		measureAndDrawBmp(iWidth, iHeight);		
	}
	@Override
	protected void onDraw(Canvas cvs) {
		if (null == m_bmp) {
			measureAndDrawBmp(getWidth(), getHeight());
		}
		if (m_bmp != null) {
			cvs.drawColor(m_iBackColor);
			Rect rcSrc = new Rect(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
			Rect rcDest = new Rect(0, 0, getWidth(), getHeight());
			cvs.drawBitmap(m_bmp, rcSrc, rcDest, m_paint);
		}
	}

	public void setTextColor(int color) {
		// Takes effect only when the bitmap is next rebuilt, such as after setWord.
		m_iTextColor = color;
	}

	public void setBorderColor(int color) {
		m_iBorderColor = color; 
	}

	public void setTransparency(int transparency) {
		m_iTranspaency = 0;
	}

	public void setBackColor(int color) {
		m_iBackColor  = color;
	}

	public void setFont(Typeface typeFace) {
		m_tf = typeFace;
	}

	public void setFormat(String strFormat) {
		// The new format is applied by the next setWord, not to the word already shown.
		if (strFormat != null) {
			m_strCurrFormat = strFormat;
		} else {
			m_strCurrFormat = m_strFormat;
		}
	}

}
