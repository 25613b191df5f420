/*
 * Shows or hides a service menu identified by a numeric id.
 */
package InputMethod.api.thirdparty.com;

import sk.tools.connect.IUnknown;

public interface IServiceMenu extends IUnknown
{
  public void showMenu(long id);

  public void hideMenu(long id);
}
