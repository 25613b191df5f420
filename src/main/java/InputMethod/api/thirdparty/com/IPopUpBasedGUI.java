package InputMethod.api.thirdparty.com;

import android.view.View;
import android.widget.PopupWindow;

/* 
 * this interface is called by the creator
 * of the GUI to setup the GUI UI dependencies that can be handled by
 * the InputMethods.
 * 
 */
public interface IPopUpBasedGUI extends IGUIElement {
  /**
   * this method is intended to be called to assign GUI existing PopUp (e.g.
   * KeyboardSurface)
   * 
   * @param	pw, the PopupWindow that is intended to be used
   */

  public void useThisPopup(PopupWindow pw);

  /**
   * this method is intended to be called to set coordinates of top left window
   * corner of GUI popUp window
   * 
   * @param	xBase, the base x coordinate
   * @param	yBase, the base y coordinate
   */
  public void setPositionHints(int xBase, int yBase);

  /**
   * this method is intended to be called to tell GUI on what Base window
   * this popup is to be located.
   * 
   * @param fromPopUpAView, the base view to connect the popup to.
   */
  public void setBaseView(View fromPopUpAView);
}
