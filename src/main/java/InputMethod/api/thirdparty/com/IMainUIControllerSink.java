package InputMethod.api.thirdparty.com;

/**
 * This interface is used by implementers that is capable of acting as a UI
 * Controller.
 */
public interface IMainUIControllerSink
{
  /**
   * This method is used to lock an object so that it has exclusive access.
   */
  public void lockTouchAccess();

  /**
   * This method is used to unlock an object so that other objects may have
   * access.
   */
  public void unlockTouchAccess();

  /**
   * This method will display the SkIME System software keyboard 
   * to the user.
   * 
   * @param	strSurfaceToDisplay,the cookie of the surface to display.
   */
  public void requestDisplay(String strSurfaceToDisplay);

  /**
   * This method will change the active surface for the specific surface with
   * the provided cookie. On a default skin of a default software keyboard
   * application, surfaces may all surfaces belonging to the skin or all
   * surfaces belonging to all skins, depending on the UI of the software
   * keyboard supported (i.e. manager) by the application.
   * 
   * @param	string,the cookie of the surface to change the view to.
   */
  public void requestChangeSurface(String string);

  /**
   * This method will request the IME to hide.
   */
  public void requestHide();

  /**
   * This method will request a change in the keyboard layout of the active
   * surface. The active surface may reside in any view depending on the UI of
   * the software keyboard supported by the application.
   * 
   * @param	string,the language id (i18n value) of the new language layout.
   */
  public void requestChangeLanguage(String string);

  /**
   * This method will request a change of the position of the IME. By default
   * the IME has a position below the window pane that it is attached to (aka
   * document mode) or is overlayed at the bottom of the active window pane (aka
   * overlay mode). Each application may request a new position for the IME.
   * 
   * @param position, the new position of the IME...i.e. System.IME.ImeJOM.DOWN
   * @see InputMethod.api.thirdparty.imeJOM#DOWN
   */
  public void requestPlace(int position);

  /**
   * This method will request a movement of the IME towards the Up/Down
   * direction. Of course, there may not be space to continue moving, so the
   * application should monitor this and its new position (if any).
   * 
   * @param iMovement,the direction according to System.IME.ImeJOM.MOVEEnum.UP or
   * MOVEEnum.DOWN
   * @see InputMethod.api.thirdparty.imeJOM.MOVEEnum#UP
   * @see InputMethod.api.thirdparty.imeJOM.MOVEEnum#DOWN
   */
  public void requestMove(int iMovement);
}
