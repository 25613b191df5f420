package InputMethod.api.thirdparty.com;

import org.xml.sax.helpers.DefaultHandler;

/* 
 * Message dispatch slot whose receivers handle XML messages
 * through a SAX DefaultHandler.
 */
public interface IXmlMessageDispatchSlot_Registrar extends
    IMessageDispatchSlot_Listener<DefaultHandler> {

}
