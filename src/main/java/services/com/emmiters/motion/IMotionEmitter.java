package services.com.emmiters.motion;

import InputMethod.api.thirdparty.ipc.ExpectedServices;

/**
 * Sends the keyboard's touch motion to an outside end point.
 */
public interface IMotionEmitter {
	void setEndPoint(ExpectedServices endPoint);
	void emitEvent(int iEvent, int iX, int iY, float distFrom0, float angle, int sector);
}
