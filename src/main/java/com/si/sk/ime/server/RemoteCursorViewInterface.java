/*
 * Turns swipe gestures on an embedded view into remote text-cursor moves. Each touch event goes
 * through the shared MotionControl instance to get a motion vector. A gesture start sets the
 * long-swipe threshold. Each move picks a Runnable for the current sector and stores it on the
 * vector as a custom tag. On release the stored Runnable runs, or, in sector 0, a Close is posted
 * instead.
 */
package com.si.sk.ime.server;

import CyleVel.com.MotionControlBase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sk.ime.wearable.R;

import java.util.HashMap;
import java.util.Map;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.InjectService;
import utils.reflected.ReflectedClass;

public class RemoteCursorViewInterface extends ManagedViewTemplate 
{
	boolean DEBUG = false;

	/**
	 * SECTORS[i] is paired by index with SHORT_EXECUTORS[i] and LONG_EXECUTORS[i] in the
	 * constructor, so all three arrays must keep the same length and order: sectors 1, 3, 5 and 7
	 * mean right, up, left and down.
	 */
	final int[] SECTORS = {1, 3, 5, 7};
	
	
	Runnable[] SHORT_EXECUTORS = 
		{
			  new GoRight()
			, new GoUp()
			, new GoLeft()
			, new GoDown()
		};

	/**
	 * Only the horizontal entries differ from SHORT_EXECUTORS, becoming word moves; vertical long
	 * swipes still move one line.
	 */
	Runnable[] LONG_EXECUTORS = 
		{
			  new WordRight()
			, new GoUp()
			, new WordLeft()
			, new GoDown()
		};
	static final String EXECUTOR_KEY = "executor";
	
	@InjectService
	IRemoteTextConnectionService m_IRemoteText;

	@CallRef(callID="Calls.RemoteCursor.management")
	IDynamicAction m_IRemoteCursorManagement;

	@CallRef(callID="Calls.ScreenManager.stopRemoteCursor")
	IDynamicAction m_actionDismissRemoteCursor;
	
	int m_normal = Color.argb(100, 50, 100, 100);
	int m_one = Color.argb(100, 0, 100, 50);
	int m_alarm = Color.argb(100, 100, 100, 0);
	MotionControl m_IMotion;
	DisplayMetrics m_metrics = null;
	/**
	 * Swipe length above which the long executors are chosen; it stays -1 until the first gesture
	 * start, so before then every move counts as long.
	 */
	int m_longRange = -1;

	@SuppressLint("NewApi")
	public RemoteCursorViewInterface(Class cView, Context ctx, String strRole)
	{
		super(cView, ctx, strRole);
		m_IMotion = (MotionControl)MotionControlBase.accessInstance();
		
		// m_touchListener is declared without an initializer, so this assignment is not
		// overwritten, and delegateTouchEventProcessing reuses the same listener.
		m_viewEmbedded.setOnTouchListener(m_touchListener = new TouchListener());
		
		m_viewEmbedded.setBackgroundDrawable(
				m_viewEmbedded
				.getResources()
				.getDrawable(R.drawable.mouse_arrows));

		int nSectors = SECTORS.length;
		for(int i = 0; i < nSectors; i++)
		{
			m_mapShortExecutors.put(SECTORS[i], SHORT_EXECUTORS[i]);
			m_mapLongExecutors.put(SECTORS[i], LONG_EXECUTORS[i]);
		}
	}

	@SuppressLint("NewApi")
	void onGestureUp(MotionControlBase.MotionVector vector)
	{
		int iSector = vector.getCurrentSector();

		m_viewEmbedded.setBackgroundDrawable(
				m_viewEmbedded
				.getResources()
				.getDrawable(R.drawable.mouse_arrows));

		switch(iSector)
		{
		case 0:
			// Sector 0 on release closes the remote cursor after a 50 ms delay instead of running
			// an executor.
			new Handler().postDelayed(new Close(), 50);
			break;

		default:
			// The executor was stored by an earlier onGestureMove in a nonzero sector; it is null
			// if no move stored one.
			Runnable r = (Runnable)vector.getCustomTag(getClass(), EXECUTOR_KEY);
			if(DEBUG)
				Log.d("cursor", "up executor " + r);
			if(r != null)
			{
				r.run();
			}
			break;
		}
	}


	@SuppressLint("NewApi")
	void onGestureMove(int iSector, MotionControlBase.MotionVector vector, DisplayMetrics metrics)
	{
		if(iSector <= 0)
		{
			return;
		}

		Map<Integer, Runnable> map = null;
		// Example: a 1080-pixel-wide screen gives m_longRange 432, so a motion range of 500 uses
		// the long map and 300 the short one.
		if(vector.get_MotionRange() > m_longRange)
		{
			m_viewEmbedded.setBackgroundDrawable(
					m_viewEmbedded
					.getResources()
					.getDrawable(R.drawable.mouse_arrows));
			map = m_mapLongExecutors;
		}
		else
		{
			m_viewEmbedded.setBackgroundDrawable(
					m_viewEmbedded
					.getResources()
					.getDrawable(R.drawable.mouse_arrows));
			map = m_mapShortExecutors;
		}

		Runnable r = map.get(iSector);
		if(r != null)
		{
			if(DEBUG)
				Log.d("cursor", "executor " + r);
			// The tag is overwritten on every move, so release runs the executor of the last
			// sector visited, not the first.
			vector.setCustomTag(getClass(), EXECUTOR_KEY, r);
		}

	}


	class WordRight implements Runnable
	{
		public void run()
		{
			m_IRemoteText.cursorWordRight();
		}
	}

	class WordLeft implements Runnable
	{
		public void run()
		{
			m_IRemoteText.cursorWordLeft();
		}
	}

	class GoRight implements Runnable
	{
		public void run()
		{
			m_IRemoteText.cursorCharRight();
		}
	}

	class GoLeft implements Runnable
	{
		public void run()
		{
			m_IRemoteText.cursorCharLeft();
		}
	}

	class GoDown implements Runnable
	{
		public void run()
		{
			m_IRemoteText.cursorDown();
		}
	}

	class GoUp implements Runnable
	{
		public void run()
		{
			m_IRemoteText.cursorUp();
		}
	}


	@Override
	public int[] getDesiredPlacement(int[] arrKbPlace) 
	{
		return arrKbPlace;
	}

	@Override
	public void stop() 
	{


	}

	@Override
	public void composingText(String str) 
	{

	}

	@Override
	public void background(boolean bBack) 
	{
	}

	
	@Override
	public boolean delegateTouchEventProcessing(View vTarget, MotionEvent ev)
	{
		Object oTag = vTarget.getTag();
		if(oTag != null)
		{
			String strTag = (String)oTag;
			try
			{
				// A numeric tag of 5 or 6 dismisses the remote cursor and leaves the event
				// unconsumed; a tag that does not parse is ignored and the event goes to the touch
				// listener.
				int i = Integer.parseInt(strTag);
				if(i == 5 || i == 6)
				{
					m_actionDismissRemoteCursor.exec();
					return false;
				}
			}
			catch(Exception eParse)
			{
			}
		}

		return m_touchListener.onTouch(vTarget, ev);
	}

	class TouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View arg0, MotionEvent event) 
		{

			DisplayMetrics metrics = m_context.getResources().getDisplayMetrics();
			MotionControlBase.MotionVector vector = m_IMotion.GetMotionInfo(event);
			if(vector == null)
				return true;

			int iAction = vector.getActionResume();
			int iSector = vector.getCurrentSector();
			switch(iAction)
			{
			// gesture started
			case -1:
				m_metrics = m_context.getResources().getDisplayMetrics();
				// The threshold is 40% of the current screen width, recomputed at each gesture
				// start so a change in width is picked up.
				m_longRange = (int)(m_metrics.widthPixels * 0.4f);
				break;

			// gesture ended
			case 1:
				onGestureUp(vector);
				m_IRemoteText.endDeadSeason();
				break;


			// gesture moving
			case 0:
				onGestureMove(iSector, vector, metrics);
				break;
			}

			// Returns true for every action, including a null vector, so the view keeps receiving
			// the rest of the gesture.
			return true;
		}


	}

	private TouchListener m_touchListener;
	
	final Map<Integer, Runnable> m_mapShortExecutors = new HashMap<Integer, Runnable>();
	final Map<Integer, Runnable> m_mapLongExecutors = new HashMap<Integer, Runnable>();

	class Close implements Runnable
	{
		public void run()
		{
			try {
				m_IRemoteCursorManagement.exec(false);
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}
		}
	}

}
