/*
 * Pairs a payload object with a long request id, which starts at zero.
 */
package marshal.com.genericTxRx;

public class DataSynchronizer
{
	public Object getObject()
	{
		return m_Object;
	}
	
	public void setObject(Object object)
	{
		m_Object = object;
	}
	
	Object m_Object;
	long m_lRequestID = 0; 

	public void setID(Object string) {
		// Parses the argument's text form, so "42" gives 42; non-numeric text throws
		// NumberFormatException.
		m_lRequestID = Long.parseLong(String.valueOf(string));
	}
}
