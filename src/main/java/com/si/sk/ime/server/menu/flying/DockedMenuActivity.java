/*
 * Shows a small window pinned to the top-left corner that still lets touches outside it reach the
 * windows beneath, and turns a long enough drag on its menu view into a launch of another package.
 * onCreate sizes the window, attaches TouchInterceptor to the menu view, reads the target package
 * from the launching intent's "target.server" extra and registers a receiver for "action.menu",
 * which onDestroy unregisters. TouchInterceptor records the press point, updates the drag distance
 * on each move, and on release calls startRemoteActivity when the last measured distance is at
 * least 80 pixels.
 */
package com.si.sk.ime.server.menu.flying;

import CyleVel.com.CoreFacade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.si.sk.ime.server.CLog;
import com.sk.ime.wearable.R;

/**
 * Small docked window; a drag that reaches at least 80 pixels from the press point launches the
 * package named by the intent's "target.server".
 */
public class DockedMenuActivity extends Activity {
	
	ViewGroup m_Menu = null;
	int m_iXPress = -1;
	int m_iYPress = -1;
	/**
	 * Straight-line distance from the press point, as of the last move event; it is reset to 0 on
	 * each press, so a tap with no move never launches anything.
	 */
	float m_fDistance = 0;
	
	/**
	 * Overwritten in onCreate by the "target.server" extra of the launching intent.
	 */
	String m_sRemoteServer="com.camera.posters";
	BroadcastReceiverImp m_Receiver = new BroadcastReceiverImp();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		CLog.d("debug.hotmenu","startActivity");

		WindowManager.LayoutParams params = getWindow().getAttributes();
	    params.x = 0;
	    params.y = 0;
	    params.width = 50;
	    params.height = 200;
	    params.gravity = Gravity.TOP | Gravity.LEFT;
	    // The window is 50 pixels wide and 200 tall at the top-left origin; clearing the flags and
	    // then adding FLAG_NOT_TOUCH_MODAL lets touches outside this strip go to the windows
	    // behind it.
	    params.flags = 0;
	    params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	    getWindow().setAttributes(params);
		setContentView (R.layout.hotspot); 
		
		m_Menu = (ViewGroup) findViewById(R.id.docked_menu);
		CLog.d("debug.hotmenu","menu +"+m_Menu);
		m_Menu.setOnTouchListener(new TouchInterceptor());
		CLog.d("debug.hotmenu","SetOnTouchListener+");
		
		m_sRemoteServer = getIntent().getStringExtra("target.server");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.menu");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(m_Receiver,filter);
		CLog.d("debug.hotmenu","menu register receiver");
		
	}
	
	private Intent startRemoteActivity()
	{
    	// Builds the launch intent for the target package; FLAG_ACTIVITY_NEW_TASK is needed
    	// because the target starts in its own task. Any exception thrown here is caught and
    	// logged by TouchInterceptor.
    	Intent intent = getPackageManager().getLaunchIntentForPackage(m_sRemoteServer);  
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return intent;
		
	}
		
	class BroadcastReceiverImp extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context aContext, Intent anIntent) {
			String sWhat = anIntent.getStringExtra("command.menu");
			long lId = anIntent.getLongExtra("intent.id", 0);
			
		}
		
	}
		
	class TouchInterceptor implements View.OnTouchListener
	{

		
		public boolean onTouch(View arg0, MotionEvent event) 
		{
			if (event.getAction()== MotionEvent.ACTION_DOWN)
			{
        		m_iXPress = (int) event.getX();
        		m_iYPress = (int) event.getY();
        		m_fDistance=0;
			}
			else
				if (event.getAction()== MotionEvent.ACTION_MOVE)
				{
					int iDX =  (int) event.getX() - m_iXPress;
					int iDY =  (int) event.getY() - m_iYPress;
					// Example: a press at (10, 20) and a move to (58, 84) give dx 48, dy 64 and a
					// distance of 80, which meets the threshold.
					m_fDistance = (float) Math.sqrt(iDX*iDX + iDY*iDY);
				}
				else
					if (event.getAction()== MotionEvent.ACTION_UP)
					{
						int iDX =  (int) event.getX() - m_iXPress;
						int iDY =  (int) event.getY() - m_iYPress;
						// The decision rests on the distance stored at the last move event, not on
						// the release coordinates.
						if (m_fDistance < 80	)
						{
							// Drag too short: nothing to do.
						}
						else
						{
							// A long enough drag brings up the remote application.
							
							CLog.d("debug.hotmenu",CoreFacade.DEBUG_PRINT.Format("Requesting display"));
							
							try
							{
							    CLog.d("debug.hotmenu",CoreFacade.DEBUG_PRINT.Format("Requested display"));
							    startRemoteActivity();
							}
							catch (Exception exMsg)
							{
					    		CLog.d("debug.exception", "59 Message = " + exMsg.getMessage());
								CLog.d("debug.hotmenu",CoreFacade.DEBUG_PRINT.Format("Exception %s",exMsg.getMessage()));
							}
						}
					}
			// Returning true consumes every event, so the view keeps receiving the move and
			// release events that follow a press.
			return true;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(m_Receiver);
		super.onDestroy();
	}
	
}
