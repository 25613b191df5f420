/*
 * Checked exception carrying marshalled error data, whose description becomes its message.
 */
package marshal.com.binary.marshallers;

import marshal.com.binary.toBeMarshalled;

public class MarshallingException extends Exception
{
	@toBeMarshalled
	MarshallingExcpetion_Data m_Data;
	
	public MarshallingException(MarshallingExcpetion_Data Data)
	{
		super(Data.m_sDescription);
		m_Data=Data;
	}

}
