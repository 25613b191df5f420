/*
 * Draws a finger gesture trail as a smoothed stroke on top of other views. Callers start a trail
 * with setFirstPoint and extend it with addPoint. They then either clear it at once with
 * clearDrawing or call removeGestureGraphics. That schedules a short dash-offset animation which,
 * while canDraw is true, erases the stroke and then clears it. addPoint keeps at most maxPoints
 * samples and builds gesturePath from them, and onDraw only strokes that path with linePaint.
 * gesturePath is static, so all instances share one path, and each constructor replaces it.
 */
package com.si.sk.ime.server.states;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.si.sk.ime.server.SKApplication;

import java.util.LinkedList;

public class OverlayViewSK extends View {
	private static final boolean DEBUG_CANDRAW=false;
	/**
	 * Shared by all instances; setPath swaps it, and every constructor installs a fresh empty
	 * path.
	 */
	private static Path gesturePath = null;
	static final int LINE_COLOR = Color.argb (255, 50, 150, 255);
	/**
	 * Upper bound on kept samples; past it the oldest are dropped and the path is rebuilt.
	 */
	private final int maxPoints = 75;

	/**
	 * Last sample added; it serves as the control point of the next quadratic segment.
	 */
	float previousX = 0.0f;
	float previousY = 0.0f;
	int cropLength = 5;
	LinkedList<Point> gesturePoints = new LinkedList<Point>();
	// default line width in mm
	private float startWidth = 0.4f;
	/**
	 * Stroke width in pixels, computed in the constructors from startWidth and the horizontal dpi.
	 */
	private float currentWidth = 0.0f;

	float xScreenDensity = 1.0f;
	Paint linePaint = null;
	/**
	 * Dash phase as a fraction of the path length. At 0 the full stroke shows, and the animator
	 * lowers it by PHASE_STEP per frame.
	 */
	private float phaseFactor;
	final float PHASE_STEP = 0.25f;
	/**
	 * Guards the erase animator: while false, the runnable returns without changing anything.
	 */
	private boolean canDraw;

	private boolean fadeOut;

	/**
	 * Runs one erase frame per call and re-posts itself every 25 ms until the trail is gone.
	 */
	private  Runnable removeGestureGraphicAnimator = new Runnable()
	{
		@Override
		public void run()
		{
			if (gesturePoints == null || gesturePath == null || !canDraw ) return;
			try
			{
				// Starting from 0, the steps run -0.25, -0.5 and -0.75 with dashes drawn. The next
				// step reaches -1, which fails the test, so the trail is cleared after three
				// animated frames.
				phaseFactor -= PHASE_STEP;
				if(phaseFactor>-1)
				{
					PathMeasure pm = new PathMeasure(gesturePath, false);
					float len = pm.getLength();

					// An on interval and an off interval each as long as the whole path, so the
					// phase offset decides how much of the stroke is visible.
					PathEffect e = new DashPathEffect(new float[] { len, len}, phaseFactor * len);
					linePaint.setPathEffect(e);

					postDelayed(removeGestureGraphicAnimator, 25);
				}
				else
				{
					// Resets the phase and removes the dash effect so the next trail starts solid.
					setCanDraw(false, "removeGestureGraphicAnimator (phaseFactor<=-1)");
					phaseFactor=0;
					linePaint.setPathEffect(null);
					clearDrawing();
				}
			}
			catch (Exception ex)
			{
				// A failure while measuring or posting ends the animation the same way a normal
				// finish does.
				setCanDraw(false, "removeGestureGraphicAnimator (exception)");
				phaseFactor=0;
				linePaint.setPathEffect(null);
				clearDrawing();
				invalidate();
			}
			// Runs after both branches, so every frame, including the final cleared one, is
			// redrawn.
			invalidate();
		}// run
	};

	private boolean  DEBUG_OVERLAY=false;
	public OverlayViewSK(Context context)
	{
		super(context);
		setCanDraw(false,"OverlayViewSK(Context context)");
		fadeOut=false;
		if(DEBUG_OVERLAY)
			Log.d("overlay",String.format(" constructor %s ",this));
		xScreenDensity = SKApplication.getInstance().getResources().getDisplayMetrics().xdpi;
		// Converts 0.4 mm to inches, multiplies by dpi, triples it and rounds by adding 0.5. At
		// 160 dpi this gives 3 * 0.01575 * 160 + 0.5, about 8.06 pixels.
		currentWidth = 3 * (startWidth / 25.4f) * xScreenDensity + 0.5f;
		linePaint = new Paint ();
		gesturePath = new Path ();
		linePaint.setStrokeWidth(currentWidth);
		linePaint.setColor (LINE_COLOR);
		linePaint.setStyle (Paint.Style.STROKE);
	}

	// Constructor to be used to on static layout creation from xml file
	public OverlayViewSK (Context context, AttributeSet attrs) {
		super (context, attrs);
		setCanDraw(false,"OverlayViewSK(Context context, AttributeSet attrs)");
		if(DEBUG_OVERLAY)
			Log.d("overlay",String.format(" constructor %s ",this));
		// In layout preview edit mode SKApplication is not queried, and a density of 1 is used
		// instead.
		if (!this.isInEditMode()) {
			xScreenDensity = SKApplication.getInstance().getResources().getDisplayMetrics().xdpi;
		} else {
			xScreenDensity = 1;
		}
		currentWidth = 3 * (startWidth / 25.4f) * xScreenDensity + 0.5f;
		linePaint = new Paint ();
		gesturePath = new Path ();
		linePaint.setStrokeWidth(currentWidth);
		linePaint.setColor (LINE_COLOR);
		linePaint.setStyle (Paint.Style.STROKE);
	}

	// Constructor to be used to on static layout creation from xml file
	public OverlayViewSK (Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
		setCanDraw(false,"OverlayViewSK(Context context, AttributeSet attrs, int defStyle)");
		if(DEBUG_OVERLAY)
			Log.d("overlay",String.format(" constructor %d ",this.hashCode()));
		xScreenDensity = SKApplication.getInstance().getResources().getDisplayMetrics().xdpi;
		currentWidth = 3 * (startWidth / 25.4f) * xScreenDensity + 0.5f;
		linePaint = new Paint ();
		gesturePath = new Path ();
		linePaint.setStrokeWidth(currentWidth);
		linePaint.setColor (LINE_COLOR);
		linePaint.setStyle (Paint.Style.STROKE);
	}

	@Override
	protected void onDraw (Canvas cvs) {
		try {
			if(DEBUG_OVERLAY)
				Log.d("overlay","onDraw,  = "+gesturePath.toString()+gesturePoints+" inst="+this.hashCode());
			// Nothing is drawn until at least one point exists. Because clearDrawing empties the
			// list, the next redraw after it paints nothing.
			if(gesturePath == null || gesturePoints == null || gesturePoints.size () <= 0 ) return;

			cvs.drawPath (gesturePath, linePaint);
			Point fst = gesturePoints.getFirst ();
			Point lst = gesturePoints.getLast ();

			if(DEBUG_OVERLAY)
				Log.d("overlay","onDraw, mast draw");

		} catch (Exception ex) {
			ex.printStackTrace ();
		}
	}

	public void setPath (Path drawPath) {
		gesturePath = drawPath;
	}

	public Path getPath () {
		return gesturePath;
	}

	public void setCanDraw(boolean val,String caller)
	{
		canDraw=val;
	}
	public void stopDrawingAnimation()
	{
		setCanDraw(false, "stopDrawingAnimation");
	}
	/**
	 * Starts the erase animation after 60 ms; it does nothing unless canDraw is true at that
	 * moment.
	 */
	public void removeGestureGraphics()
	{
		postDelayed(removeGestureGraphicAnimator, 60);
	}
	/**
	 * Resets the points, phase and path, then redraws, leaving the overlay blank.
	 */
	public void clearDrawing ()
	{
		if (gesturePoints != null) {
			gesturePoints.clear ();
		}
		setCanDraw(false, "clearDrawing");
		phaseFactor = 0.0f;
		gesturePath.reset ();
		invalidate ();
	}
	/**
	 * Emptying the list first makes addPoint treat this point as the start of a new trail.
	 */
	public void setFirstPoint(float x,float y,long currentTime)
	{
		if (gesturePoints != null) 
		{
			gesturePoints.clear ();
		}
		addPoint (x,  y,  currentTime) ;
	}
	public void addPoint (float x,float y,long currentTime) {
		if(DEBUG_OVERLAY)
		Log.d("overlay",String.format(" overlay %s size %d %d gest %s ",this.hashCode(),this.getWidth(),this.getHeight(),String.valueOf(gesturePoints)));

		// The view is raised above its siblings and invalidated on every sample so the trail stays
		// visible while it grows.
		this.bringToFront();
		invalidate ();
		if (gesturePoints != null) {
			float currentX = x;
			float currentY = y;
			// Stored samples are truncated to ints, while the incremental path below uses the raw
			// floats.
			final Point dpt = new Point ((int) currentX, (int) currentY);
			gesturePoints.add (dpt);
			int length = gesturePoints.size ();
			// On the first sample, restarts the path and drops any dash left over from an earlier
			// erase animation.
			if (length == 1) {
				gesturePath.reset ();
				gesturePath.moveTo (currentX, currentY);
				previousX = currentX;
				previousY = currentY;
				linePaint.setPathEffect (null);
				phaseFactor = 0;
			} else if (length > maxPoints) {
				// Drops the oldest samples so exactly maxPoints remain; with 76 samples, only
				// index 0 is removed.
				gesturePoints.subList (0, length - maxPoints).clear ();
				// Rebuilds the whole path from the kept samples, because the path still holds the
				// segments of the dropped ones.
				for (int i = 0; i < gesturePoints.size (); i++) {
					Point pt = gesturePoints.get (i);
					currentX = pt.x;
					currentY = pt.y;
					if (i == 0) {
						gesturePath.reset ();
						gesturePath.moveTo (currentX, currentY);
						previousX = currentX;
						previousY = currentY;
					} else {
						// Adds a curve that ends at the midpoint, with the previous sample as
						// control point. For example, previous (0,0) and current (10,20) end the
						// curve at (5,10).
						float x2 = (previousX + currentX) / 2;
						float y2 = (previousY + currentY) / 2;
						gesturePath.quadTo (previousX, previousY, x2, y2);
						previousX = currentX;
						previousY = currentY;
					}
				}
			} else {
				// Same midpoint smoothing as the rebuild, applied only to the new sample.
				float x2 = (previousX + currentX) / 2;
				float y2 = (previousY + currentY) / 2;
				gesturePath.quadTo (previousX, previousY, x2, y2);
				previousX = currentX;
				previousY = currentY;
			}
		}
		if(DEBUG_OVERLAY)
			Log.d("overlay",String.format(" after overlay %d size %d %d gest %s",this.hashCode(),this.getWidth(),this.getHeight(),String.valueOf(gesturePoints)));
	}

	public boolean getCanDraw ()
	{
		return canDraw;
	}

	public void setFadeOut(boolean val)
	{
		fadeOut=val;
	}
	public boolean getFadeOut()
	{
		return fadeOut;
	}

	public void startFadeOut()
	{
		fadeOut=true;
	}

	public void cancelFadeOut()
	{
		
	}
	
}
