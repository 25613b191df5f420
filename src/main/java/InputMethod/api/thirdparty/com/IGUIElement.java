package InputMethod.api.thirdparty.com;

/**
 * This interface is used by implementers that is capable of display a control
 * to the user.
 * 
 * @see CIMESurface
 */
public interface IGUIElement
{
  /**
   * This method will display the gui object to the user. This method is called
   * by the keyboard UI manager and passes a reference to the surface attempted
   * to be displayed.
   * 
   * @param		target,a reference to the surface attempted to be displayed.
   */
  public void Display(Object target);

  /**
   * This method will hide the gui object from the user. The implementer should
   * mostly pass this method to all the controls found on his surface but he is
   * not mandatory.
   */
  public void Hide();

  /**
   * This method will check whether the gui control is active. When a control is
   * active, it means that it receives and handles keyboard events. This means
   * that the control should have focus i.e. an edit box is blinking etc.
   * 
   * @return boolean,TRUE/FALSE depending if the control has focus.
   */
  public boolean isActive();
}
