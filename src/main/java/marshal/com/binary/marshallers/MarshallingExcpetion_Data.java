/*
 * Marshallable error record with description, code and server label fields; the constructor sets
 * description and code.
 */
package marshal.com.binary.marshallers;

import marshal.com.binary.toBeMarshalled;

public class MarshallingExcpetion_Data 
{
	@toBeMarshalled
	public String m_sDescription ="exception";
	
	@toBeMarshalled
	int m_iCode = 1;
	
	@toBeMarshalled
	String m_sServerLabel = "";
	
	MarshallingExcpetion_Data(String sDes, String sLabel, int iCode)
	{
		this.m_sDescription= sDes;
		this.m_iCode=iCode;
	}
}
