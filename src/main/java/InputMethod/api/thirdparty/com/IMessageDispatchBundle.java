/*
 * Looks up the message dispatcher that handles a given envelope type.
 */
package InputMethod.api.thirdparty.com;

import sk.tools.connect.IUnknown;

public interface IMessageDispatchBundle extends IUnknown{
	
	public IMessageDispatcher getDispatcherForEnvelopType(String envelop);

}
