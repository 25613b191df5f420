/*
 * Entry points for input and text events (virtual buttons, keys, touch motion, language settings
 * and word notifications); CoreAdapter implements them by calling the core or firing notification
 * events.
 */
package RalveNex.com;

import CyleVel.com.MotionControlBase;
import CyleVel.com.interactions.Point2D;

import android.view.KeyEvent;

public interface IAdapterEvents {
	
	public boolean fireVirtualButton(MotionControlBase.MotionVector vector,Point2D point, int iButton, boolean bError);
	public boolean fireKey(KeyEvent event);
	public boolean fireMotion(MotionControlBase.MotionVector vector, Point2D posOnScreen);
	public void settingChanged(Object preferences, boolean bInitialize);
	public void ForceAddWord(String word);
	public void EditWord(String word);
	public void OnWordComplete(String word);
	public void OnHeldOperation(String word, Boolean saysOn);
	
}
