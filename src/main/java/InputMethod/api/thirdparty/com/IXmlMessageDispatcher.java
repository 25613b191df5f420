/*
 * Marks a message dispatcher for the XML message format.
 */
package InputMethod.api.thirdparty.com;

public interface IXmlMessageDispatcher  extends IMessageDispatcher {
 public final static String XML_MESSAGE_FORMAT="xml";
}
