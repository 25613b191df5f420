/*
 * Collects into a list whatever an object returns from queryInterface for a class, skipping null.
 */
package InputMethod.api.thirdparty.com;

import java.util.ArrayList;

import sk.tools.connect.IUnknown;

public class OperationHelper
{
    public static void handleCollectEvent(IUnknown obj,Class nameOfClass,ArrayList<Object> referenceToCollect)
    {
	Object o=obj.queryInterface(nameOfClass);
	if(o!=null)
	{
	    referenceToCollect.add(o);
	}
    }
}
