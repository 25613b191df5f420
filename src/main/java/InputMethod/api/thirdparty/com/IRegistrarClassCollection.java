/*
 * Collects registrar handlers that answer queries under a logical name.
 */
package InputMethod.api.thirdparty.com;

import sk.tools.connect.IUnknown;

public interface IRegistrarClassCollection extends IUnknown{
    public  void addRegistrarHandler(String logicalName,IRegistrarAdvise handler);
}
