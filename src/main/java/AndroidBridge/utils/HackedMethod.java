/*
 * Finds a declared method by name and parameter types on a class or its superclasses, makes it
 * accessible, and calls it by reflection. Reflection failures are printed and turned into a null
 * result.
 */
package AndroidBridge.utils;

import CyleVel.com.CoreFacade;

import com.si.sk.ime.server.CLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HackedMethod {

	Method m_method;

	Class[] m_argTypes = new Class[0];
	Object[] m_args = new Object[0];

	public HackedMethod(Class c, String sName, Class[] sig) {
		// Walk up the class hierarchy until the method is found
		while(!isAvailable() && !c.equals(Object.class))
		{
			try
			{
				// getDeclaredMethod sees private members, but only those of this exact class,
				// hence the climb. Each level that misses prints a stack trace, and Object itself
				// is never searched.
				m_method = c.getDeclaredMethod(sName, sig);
			}
			catch(NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			c = c.getSuperclass();
		}
		if(isAvailable())
		{
			m_method.setAccessible(true);
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("REFLECT", String.format("Hacked %s ", String.valueOf(m_method)));
		}


	}

	public boolean isAvailable() {
		return m_method != null;
	}

	public Object invoke(Object oInst, Object[] arrArgs) {
		try {
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("REFLECT", String.format("Calling  %s ", String.valueOf(m_method)));
			// A static method takes null as oInst. Exceptions thrown by the target arrive wrapped
			// in InvocationTargetException and end as null, the same result a void method gives.
			return m_method.invoke(oInst, arrArgs);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("REFLECT", String.format("FAiled %s ", String.valueOf(m_method)));

		return null;
	}
}
