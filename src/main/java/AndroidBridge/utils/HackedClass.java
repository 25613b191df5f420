/*
 * Holds reflectively found methods of one class by name. HackMethod must succeed for a name before
 * Invoke can call it; otherwise Invoke throws "no such method".
 */
package AndroidBridge.utils;

import java.util.HashMap;

public class HackedClass 
{
	private Class m_Class;
	HashMap<String, HackedMethod> m_hacks = new HashMap<String, HackedMethod>();
	
	HackedClass(Class c)
	{
		m_Class = c;
	}
	
	public boolean HackMethod(String s, Class[] sig)
	{
		HackedMethod hm = new HackedMethod(m_Class, s, sig);
		// Only methods that were found are stored. Registering the same name again replaces the
		// earlier entry, so overloads share one slot.
		if(hm.isAvailable())
			m_hacks.put(s, hm);
		return hm.isAvailable();
		
	}
	
	public Object Invoke(Object oInst, String s, Object[] arrArgs) throws Exception
	{
		HackedMethod hm = m_hacks.get(s);
		if(hm == null)
		{
			throw new Exception("no such method");
		}
		
		return hm.invoke(oInst, arrArgs);

	}

}
