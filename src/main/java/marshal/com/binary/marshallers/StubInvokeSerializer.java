package marshal.com.binary.marshallers;

import java.nio.ByteBuffer;

import marshal.com.binary.MarshallingMaster;
import marshal.com.binary.marshallers.types.ByteBufferLoadPersist;

/**
 * Define invoking request and returning the
 * relevant serialized values of that invoation.
 */

public class StubInvokeSerializer implements IStubInvokeSerializer 
{
	InterfaceReflection m_Reflection= new InterfaceReflection();
	MarshallingMaster m_master=new MarshallingMaster();
	ByteBufferLoadPersist m_buffer= new ByteBufferLoadPersist(); 
	
	Object m_oInstance=null;
	
	@Override
	public void connect(Object o) 
	{
		m_oInstance=o;
		m_Reflection.setInstance(m_oInstance);
		
	}

	@Override
	public byte[] invokeFromBuffer(ByteBuffer array) 
	{
		byte[] bs=null;
		
		try
		{
			m_buffer.setParcel(array);
			// Decodes the call, invokes it on the bound instance, then marshals the same call
			// data, which now holds the return.
			PublicMethod.methodData m = (PublicMethod.methodData) m_master.Unmarshal();
			PublicMethod pm = m_Reflection.invokeMethod(m);			
			m_buffer.Reset();
			m_master.Marshal(pm.m_Data);
			bs=m_buffer.getBytes();			
		}
		catch(Exception e)
		{
			// Any failure, including a null result from a failed invocation, is printed and yields
			// null, which the caller sends no reply for.
			e.printStackTrace();
			bs=null;
		}
		
		
		
		
		return bs;
	}
	
	/**
	 * Apply the provided interface to the current implementer
	 */
	@Override
	public void applyTo(Class Interface) 
	{
		try 
		{
			// Registers the call data type first, then reflects the interface so that its
			// parameter types are added to the same master.
			m_master.Update(new Class[]{PublicMethod.methodData.class},m_buffer);
		} 
		catch (Exception e) 
		{			
			e.printStackTrace();
		}
		
		m_Reflection.Update(Interface, m_master);	
	}
	

}
