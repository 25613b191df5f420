package TeltaVo.com;

/**
 * Base of IGPSAccess, IMediaAccess and IHandledMessageResult; each can render itself as an XML
 * request.
 */
public interface IWantsRawRequest 
{
	/**
	 *  composes associated xml request with 
	 *  appropriate content, organized as a set of commands
	 * @return composed request
	 */
	CommonXMLParseUtils.IXMLRequest toRawRequest(); 
}
