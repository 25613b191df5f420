/*
 * Static helpers that turn classes, objects and method signatures into int hash codes used as
 * identifiers, plus the Null marker class.
 */
package marshal.com.binary.marshallers.types;

import java.lang.reflect.Method;

public class Utils {
	
	
	public static int classCode(Class c)
	{
		
		return c.getName().hashCode();
	}

	
	/**
	 * Same result as classCode: the hash of the fully qualified class name. This is the key used
	 * in the persister's handler map.
	 */
	public static int code(Class  c)
	{
		return c.getName().hashCode();
	}
	
	/**
	 * Hashes the String.valueOf text of the object, so a null argument works and does not throw.
	 */
	public static int objectCode(Object c)
	{
		return String.valueOf(c).hashCode();
	}
	
	/**
	 * The name comparison ignores case, but parameter types must match exactly and in order. A
	 * null signature counts as no parameters.
	 */
	public static boolean isTheSameMethod(String sName, Class[] signature, Method m)
	{
		boolean matched = false;
		if (m.getName().equalsIgnoreCase(sName))
		{
			int len = (signature == null) ? 0 : signature.length;
			Class[] params = m.getParameterTypes();
			if (params.length == len)
			{
				for (int i = 0; i < len; i++)
				{
					if (! params[i].equals( signature[i] ) )
						return matched;
				}
				return true;
			}
			return matched;
		}
		return matched;
	}
	
	/**
	 * Stands in as the class of null list and array elements, and its code is the key persistNULL
	 * registers.
	 */
	public static class Null{};
	
	public static final int OBJECT_NULL;
	

	/**
	 * For an interface, returns the interface itself without checking. For a class, searches only
	 * its directly implemented interfaces, not superclasses or inherited interfaces, and returns
	 * null if none of them declares the method.
	 */
	static Class findInterfaceWhereDeclared(Class c, String sMethod, Class[] Signature)
	{
		
		if (! c.isInterface())
		{
			Class[] interfaces = c.getInterfaces();
			int len = interfaces.length;
			
			for (int i = 0; i < len; i++)
			{
				
				Method[] methods = interfaces[i].getDeclaredMethods();
				int lenM = methods.length;
				
				for (int j = 0; j < lenM; j++)
				{					
					if (isTheSameMethod(sMethod, Signature, methods[j]))
						return interfaces[i];
				}
					
			
			}
		}
		else
				return c;
		
		return null;
	}
	
	/**
	 * Builds a text such as "a.b.IFoo/.write(java.lang.Object)" and hashes it. Keying on the
	 * declaring interface lets an implementation and its interface produce the same code.
	 */
	public static int Method_ComputeHash(Class c, String sMethod, Class[] Signature)
	{
		Class cContainer =  findInterfaceWhereDeclared(c, sMethod, Signature);
		if (cContainer == null)
			cContainer = c;
		
		StringBuilder sb = new StringBuilder();
		sb.append( cContainer.getName() + "/");		
		sb.append(".");		
		sb.append(sMethod + "(");
		
		if (Signature != null)
		{
			int len = Signature.length;
			for (int i = 0; i < len; i++)
			{
				if (i > 0)
					sb.append(",");
				sb.append(Signature[i].getName());
			}
		}
		sb.append(")");
		// never negative: callers read a negative code as a failure (-1 unknown, -2 marshalling)
		return sb.toString().hashCode() & 0x7fffffff;
		
		
	}
	
	/**
	 * OBJECT_NULL is assigned objectCode(null), the hash of the text String.valueOf produces for
	 * null.
	 */
	static
	{
		OBJECT_NULL = objectCode(null);
		
	}
}
