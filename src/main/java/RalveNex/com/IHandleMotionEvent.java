/*
 * Contract for motion handlers: Process takes a view and a MotionVector and returns a success
 * flag, and DrawHand is given a Point2D.
 */
package RalveNex.com;

import CyleVel.com.MotionControlBase;
import CyleVel.com.interactions.Point2D;

import android.view.View;

/**
 * The Interface IHandleMotionEvent.
 */
public interface IHandleMotionEvent {

	/**
	 * Process.
	 *
	 * @param rm_View the rm_ view
	 * @param mv the mv
	 * @return true, if successful
	 */
	boolean Process(View rm_View, MotionControlBase.MotionVector mv);

	void DrawHand(Point2D pt);

}
