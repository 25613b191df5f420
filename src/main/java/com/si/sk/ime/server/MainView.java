/*
 * A view that, on each draw, sends a "draw" trigger to a subscribed IGPNotification sink and then
 * fills the canvas with opaque green. Whenever its size or layout changes, it reports its
 * on-screen position and size to an ILayoutChanged listener. An IBinder set through setSafeToken
 * takes precedence over the attached window's token.
 */
package com.si.sk.ime.server;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class MainView extends View
	implements ITriggsNotification,IReplicatesLayout {

	static final boolean DEBUG = false;

	ILayoutChanged mIListenLayout;

	public MainView(Context context) {
		super(context);

	}

	public MainView(Context ctx,AttributeSet attr){
		super(ctx,attr);

        // Only this constructor sets the black background.
        setBackgroundDrawable(new ColorDrawable(0xFF000000));


	}

 @Override
 protected void onVisibilityChanged(View changedView, int visibility) {

  CLog.d("debug.im","Visibility = "+Integer.toString(visibility));

  super.onVisibilityChanged(changedView, visibility);
 }

 public void Subscribe(IGPNotification ISink){

		m_ISink = ISink;

	}

	 void setSafeToken(IBinder ISafeToken){

  m_ISafeToken = ISafeToken ;
 }

 IBinder m_ISafeToken = null;

 @Override
 public IBinder getWindowToken() {
  // A null injected token falls back to the framework's window token.
  return m_ISafeToken!=null?m_ISafeToken : super.getWindowToken();
 }

 /**
  * getLocationOnScreen fills the absolute x and y of the top-left corner, so the listener gets
  * screen coordinates rather than parent-relative ones.
  */
 public void onSizeChanged(int w,int h,int iOldX,int iOldY){

  int[] m_array = new int[2];

  getLocationOnScreen(m_array);

  if (mIListenLayout!=null ) mIListenLayout.changed(this,m_array[0],m_array[1],w,h);

  Log.d("debug.ime.show",String.format("@@@@ MainView onSizeChanged @@@@"
    +", y->[%d] h=%d", m_array[1],h));

 }

 protected void onLayout (boolean bChange,
  int iL,int iTop, int iRight,int iBottom){

  int[] m_array = new int[2];

  getLocationOnScreen(m_array);

  // Like onSizeChanged, the listener gets the screen position together with width and height.
  if (mIListenLayout!=null ) mIListenLayout.changed(this,m_array[0],m_array[1],iRight-iL,iBottom-iTop);
 }

 @Override
 protected void onAttachedToWindow() {

  super.onAttachedToWindow();

  Log.d("screen_manager",CoreFacade.DEBUG_PRINT.Format("@@@@ MAIN VIEW ATTACHED @@@@"));
 }

 @Override
 protected void onDetachedFromWindow() {

  super.onDetachedFromWindow();

  Log.d("debug.relocate",CoreFacade.DEBUG_PRINT.Format("@@@@ @@@@ MAIN VIEW DETACHED @@@@t @@@@"));
 }


	public void onDraw(Canvas canvas){


		try {

	  if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im.draw", "MAIN VIEW attach");


    // A failure in the sink is swallowed so the canvas fill below still runs.
    try {

    if (	 m_ISink !=null )

     m_ISink .Trig("draw",this,null);

    }
    catch ( Exception e1){

    }
   // Opaque green drawn over the clip after the sink has been notified.
   canvas.drawColor(0xFF00FF00);
		
		}
		catch (Exception e){

			CLog.d("debug.exception","378 Message = "+ e.getMessage());
		}
		
		
	}



	public void subscribe(ILayoutChanged listener) {

		mIListenLayout = listener;
	}


	IGPNotification m_ISink;

}
