/*
 * Routes decoded call data to the implementer of the right interface, keyed by each interface's
 * class code. AddInterfaces builds one reflection per interface, paired by index with its
 * implementer and sharing this map's marshalling master; invoke finds the entry from the call's
 * class code and returns the method holding the result.
 */
package marshal.com.binary.marshallers;

import java.util.HashMap;

import marshal.com.binary.IMarshallingMaster;
import marshal.com.binary.marshallers.types.Utils;

public class InterfaceReflection_Map 
{
	HashMap<Integer,InterfaceReflection> m_Interfaces = new HashMap<Integer,InterfaceReflection>();
	IMarshallingMaster m_master;
	
	
	InterfaceReflection_Map(IMarshallingMaster master)
	{
		m_master=master;
	}
	/**
	 * Add interfaces to be handled, each with its implementer.
	 * @param interfaces the interfaces.
	 * @param implementers the implementing objects.
	 */
 
	public void AddInterfaces(Class[] interfaces, Object[] implementers)
	{
		int iCount=interfaces.length;
		InterfaceReflection ir;
		// implementers is indexed in step with interfaces, so it needs at least as many entries.
		for(int i=0; i<iCount; ++i)
		{
			ir = new InterfaceReflection();
			ir.Update(interfaces[i],m_master);
			ir.setInstance(implementers[i]);
			m_Interfaces.put(Utils.code(interfaces[i]),ir);
		}
		
	}
	
	public PublicMethod invoke(PublicMethod.methodData mdata)
	{
		InterfaceReflection ir = m_Interfaces.get(mdata.m_iClass);
		PublicMethod method = null;
		try
		{
			// An unregistered class code or a failed call leaves method null, since any exception
			// here is swallowed.
			method = ir.invokeMethod(mdata);
		}
		catch(Exception e)
		{
			
		}
		return method;
	}
	
	public InterfaceReflection findInterface(Class c)
	{
		int iCode =Utils.code(c);
		InterfaceReflection ir = m_Interfaces.get(iCode);		
		return ir;
	}
	
	
}
