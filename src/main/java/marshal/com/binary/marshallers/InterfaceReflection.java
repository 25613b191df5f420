/*
 * Indexes the declared methods of one interface by their computed hash and runs them on a bound
 * instance. Update fills the map with one PublicMethod per declared method and takes the hash code
 * from the class code; setInstance or the two-argument Update supplies the target object.
 * invokeMethod finds the entry from the incoming call's hash, runs it, and returns it carrying the
 * result.
 */
package marshal.com.binary.marshallers;

import java.lang.reflect.Method;
import java.util.HashMap;

import marshal.com.binary.IMarshallingMaster;
import marshal.com.binary.marshallers.types.Utils;

public class InterfaceReflection 
{
	IMarshallingMaster m_master;	
	
	HashMap<Integer, PublicMethod> m_Methods = new HashMap<Integer, PublicMethod>();
	
	Object m_Instance=null;
	
	int m_iHasID=0;
	
	
	@Override
	public int hashCode() 
	{
		return m_iHasID;
	}
	
	public InterfaceReflection()
	{
		m_master=null;
	}
	
	public void setMarshaller(IMarshallingMaster master)
	{
		m_master=master;
	}
	
	public void Update(Class c, IMarshallingMaster master)
	{
		Method[] methods=c.getDeclaredMethods();
		int iCount=methods.length;
		PublicMethod pm;
		for(int i=0; i<iCount; ++i)
		{
			pm = new PublicMethod(methods[i],c,master);
			m_Methods.put(pm.m_Data.m_HashID,pm);
			
		}
		m_iHasID = Utils.code(c);
	}
	
	/***
	 * Set the instance and update without a marshalling master
	 * @param c
	 * @param o
	 */
	public void Update(Class c, Object o)
	{
		m_Instance=o;
		Update(c,(IMarshallingMaster)null);
	}
	
	public void setInstance(Object o)
	{
		m_Instance=o;
		
	}
	
	PublicMethod invokeMethod(PublicMethod.methodData methData)
	{
		int iCode=methData.m_HashID;
		PublicMethod m = m_Methods.get(iCode);	
		// The stored entry's data is replaced by the call data, so the result lands in that
		// record's return array.
		m.m_Data=methData;
		try
		{
			m.Call(m_Instance);
		}
		catch(Exception e)	
		{
			m=null;
		}
		return m;
	}
	
	
}
