package TeltaVo.com;

/**
 * invocation of particular message in the system  
 */
public interface IInvokeMessage 
{
	/** sends message */
	byte[] send();
	
	/**
	 *  sets body of the message 
	 * @param body 
	 */
	void setMessage( RemoteSettings.IMessageBody body );
}
