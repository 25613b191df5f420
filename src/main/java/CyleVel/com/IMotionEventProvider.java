/*
 * Builds motion vectors: a new path toward a final point with vertical offset, or move and up
 * events.
 */
package CyleVel.com;

import CyleVel.com.interactions.Point2D;

public interface IMotionEventProvider {
	MotionControlBase.MotionVector GenerateNewMotionPath(  Point2D FinalPos, int AOffsetY);
	MotionControlBase.MotionVector AddMoveEvent(int ASource, Point2D Pos);
	MotionControlBase.MotionVector AddUpEvent(int ASource, Point2D Pos);
}
