/*
 * A LinearLayout that reports where it sits on screen and how big it is. On each layout it records
 * its screen Y in UrgentSharedData.sm_iBaseVewY and passes position and size to the ILayoutChanged
 * listener. On a size change it first fires the IOnSizeChanged sink, then the same layout listener
 * with the new size. Each listener slot holds one object, replaced by the next subscribe or
 * setSizeChangeSink call, and an empty slot just skips notification.
 */
package com.si.sk.ime.server;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class BaseView extends LinearLayout
							  implements ITriggsNotification
							  			,IReplicatesLayout
							  			{
	private ILayoutChanged mIListenLayout;

	/**
	 * Capital-S Subscribe belongs to a different interface than subscribe below and only stores
	 * the sink.
	 */
	@Override
	public void Subscribe(IGPNotification ISink) 
	{
		m_ISink = ISink;  
	}
	IGPNotification m_ISink;
	
	Bitmap	m_Bmp = null;
	int 	iX = 0;
	int	iY = 0;	
	
	public BaseView(Context context) 
	{
		super(context);
		setBackground();
	}
	@Override
	public void subscribe(ILayoutChanged listener) 
	{
		mIListenLayout = listener; 
	}
	
	void setBackground()
	{
		ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
		colorDrawable.setAlpha(155);
	}

	IOnSizeChanged m_IOnSizeChange = null;
	public void setSizeChangeSink( IOnSizeChanged onSize )
	{
		m_IOnSizeChange = onSize;
	}

	Rect m_rectAnnounce = new Rect();
	public BaseView(Context ctx, AttributeSet attr) 
	{
		super(ctx, attr);
		setBackground();
	}
	
	int m_iCenterX = 0;
	int	m_iCenterY = 0;
	
	Rect rcSrc = new Rect();
	Paint m_Paint = new Paint();
	
    Rect 	m_rcTextBounds = new Rect();
	Rect 	m_rcTextRect = new Rect();
	
	int[] m_arrOnScreen = new int[2];
	
	boolean m_bDrawFlying = true;
	String sExc = "";
	Rect m_rectDrawing = new Rect();
	@Override
	protected void onLayout(boolean bChange, int iL, int iTop, int iRight, int iBottom) 
	{
		super.onLayout(bChange, iL, iTop, iRight, iBottom);
		CLog.d("debug.relocate.observer", CoreFacade.DEBUG_PRINT.Format("onLayout, bChange->[%s]", Boolean.toString(bChange)));
		// getLocationOnScreen gives x at [0] and y at [1] in screen coordinates, unlike iL and
		// iTop, which are relative to the parent.
		getLocationOnScreen(m_arrOnScreen);
		UrgentSharedData.sm_iBaseVewY = m_arrOnScreen[1];
		Log.d("debug.observer", CoreFacade.DEBUG_PRINT.Format("onLayout, b->[%d]", UrgentSharedData.sm_iBaseVewY));
		
		if( mIListenLayout != null )
		{
			mIListenLayout.changed(this, m_arrOnScreen[0], m_arrOnScreen[1], getWidth(), getHeight());
		}
	}
	

	@Override
	public void onSizeChanged (int iW, int iH, int iOldW, int iOldH)
	{
		if( m_IOnSizeChange != null )
		{
			m_IOnSizeChange.fire(this, iW, iH);
		}
		// Re-read here because Android calls onSizeChanged during layout before onLayout, so
		// m_arrOnScreen may still hold the previous position.
		getLocationOnScreen(m_arrOnScreen);
		if( mIListenLayout != null )
		{
			mIListenLayout.changed(this, m_arrOnScreen[0], m_arrOnScreen[1], iW, iH);
		}
	}
}
