/*
 * Receives motion events decoded from text the input method sends.
 */
package InputMethod.api.thirdparty.ipc.inputConnection;

public interface IMotionEvent {
	
	void MotionEvent(int iMotionEventCode, int iX, int iY, float fDist, float fAngle, int iSector);

}
