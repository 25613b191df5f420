/*
 * Keeps one HackedClass per class in a static map shared by all instances, keyed by the class's
 * toString and guarded by locking the map.
 */
package AndroidBridge.utils;

import java.util.HashMap;

public class Hacked {
	static HashMap<String, HackedClass> sm_HackedClass = new HashMap<String, HackedClass>();
	
	public Hacked()
	{
		
	}
	
	public HackedClass getHackedClass(Class c)
	{
		synchronized (sm_HackedClass) {
			HackedClass hc = sm_HackedClass.get(c.toString());
			if(hc == null)
			{
				hc = new HackedClass(c);
				sm_HackedClass.put(c.toString(), hc);
			}
			return hc;
		}
	}

}
