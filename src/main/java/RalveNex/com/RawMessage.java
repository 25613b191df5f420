package RalveNex.com;

/**
 * The Class RawMessage.
 */
class RawMessage {
	
	/**
	 * The Interface IMessage.
	 */
	public interface IMessage
	{
		
		/**
		 * On message.
		 *
		 * @param arr the arr
		 * @param iLen the i len
		 * @return the byte[]
		 */
		byte[] OnMessage(byte[] arr, int iLen);
	}	
}
