/*
 * Lifecycle callbacks for a plug-in component, registered on the bus through
 * SubscribeClassLoadEvents.
 */
package InputMethod.api.thirdparty.com;

import java.util.ArrayList;

import sk.tools.connect.IUnknown;

public interface ISkThirdPartyEvent<CONTEXT> extends IUnknown {
  /**
   * imeGates.SystemLoaded passes its Context here to each subscribed class.
   */
  public void onSystemLoaded(CONTEXT context);

  public void onConfigurationChanged(int new_width, int new_height);

  public void onShown();

  public void onHide();

  public void onUnload();

  public void onComponentAdded(Class new_component);
  public void interfaceRequest(Class interfaceName, ArrayList<Object> sampleImplementerReference);
}
