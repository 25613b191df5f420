package InputMethod.api.thirdparty.com;

import org.xml.sax.helpers.DefaultHandler;

/*
this interface contains operations to be run on a recieving Thread
 */
public interface IXmlMessageReceiver extends
    IMessageReceiver<DefaultHandler> {
}
