/*
 * Pairs a reflected method with the marshallable call record that travels between client and stub.
 * The record carries the hash identifying the method, class and return-type codes, the parameters
 * and a return array; Call runs the method on a target and stores its result there. The
 * reflection-based constructor registers each parameter type with the marshalling master, so that
 * master must be non-null whenever the method has parameters.
 */
package marshal.com.binary.marshallers;

import java.lang.reflect.Method;

import marshal.com.binary.IMarshallingMaster;
import marshal.com.binary.marshallers.types.Utils;
import marshal.com.binary.toBeMarshalled;

public class PublicMethod 
{
	
	static public class methodData
	{
		@toBeMarshalled
		Object[] m_Params;
		@toBeMarshalled
		Object[] m_Return;
		
		@toBeMarshalled
		int m_iClass=0;
		@toBeMarshalled
		int m_iReturnType=0;
		@toBeMarshalled
		int m_iTransaction=0;
		
		@toBeMarshalled
		int m_HashID=0;
		
		methodData()
		{
			m_Return = new Object[0];
		}
	};
	
	methodData m_Data=new methodData();
	
	
	
	
	
	
	
	Method m_Method;
	
	
	
	
	public PublicMethod()
	{
		
	}
	
	public PublicMethod(Method m, Class c,IMarshallingMaster master)
	{
		Class[] signature=m.getParameterTypes();
		int length=signature.length;
		
		m_Method=m;
		m_Data.m_HashID =Utils.Method_ComputeHash(c,m_Method.getName(), signature);
		
		for(int i=0; i<signature.length; ++i)
		{
			master.addClass(signature[i]);
		}
				
	}
	
	public PublicMethod(methodData data)
	{
		m_Data=data;
		
	}
	
	public void Connect(Class c, String strName,Class[] signature)
	{
		Class curr = c;
		
		// Searches c and then its superclasses, stopping before Object or once found; each miss
		// prints a stack trace, and the hash is always computed against c, not the declaring
		// class.
		while(m_Method==null && curr!=null && !curr.equals(Object.class))
		{
			try 
			{
				m_Method=curr.getDeclaredMethod(strName, signature);
				int length=signature.length;
				m_Data.m_iReturnType=Utils.code(m_Method.getReturnType());
				m_Data.m_iClass=Utils.code(c);
				
				//produce the code for the current method
				m_Data.m_HashID =Utils.Method_ComputeHash(c,m_Method.getName(), signature);
				
			} 
			catch (NoSuchMethodException e) 
			{
				e.printStackTrace();
			} 
			catch (SecurityException e) 
			{
				e.printStackTrace();
			}
			
			//continue the search in the superclass
			curr=curr.getSuperclass();
		}
	}
	
	public void Call(Object o) throws Exception
	{
		// m_Params must match the signature; the result, null for void, is wrapped in a
		// one-element array, and invocation failures propagate.
		m_Data.m_Return= new Object[]{m_Method.invoke(o, m_Data.m_Params)};
		
	}
	
	
}
