/*
 * Finds a declared constructor whose parameter types fit a given signature and creates instances
 * through it. The name-based constructor loads the class and reports any failure as a component
 * exception. The Class-based constructor leaves m_Constructor null when nothing fits.
 */
package CyleVel.com;

import java.lang.reflect.Constructor;

//-----------------------------------------------------------------------
public class ClassInitializer
{
	Class m_class;
	Constructor m_Constructor;
	Class [] m_Signature;
	
	ClassInitializer(Class c, Class[] signature) throws Exception 
	{
		m_class = c;
		findConstructor(signature);
	}

	ClassInitializer(String sName, Class[] signature) throws CoreFacade.ComponentException 
	{
		try 
		{
			m_class = Class.forName(sName);
			findConstructor(signature);
			
			if (m_Constructor != null)
				m_Signature = signature;
			else
				throw new MainFrame.ComponentExceptionImp(sName, "NO_SUCH_CONSTRUCTOR");
		}
		catch (Exception e) 
		{
			com.si.sk.ime.server.CLog.d("debug.exception", "602 Message = " + e.getMessage());
			throw new MainFrame.ComponentExceptionImp(sName, "UNKNOWN_CLASS");
		}
	}

	// --------------------------------------------------------------------------------
	
	@SuppressWarnings("rawtypes")
	private void findConstructor(Class[] signature)
	{
		// Picks the first declared constructor with the same parameter count where every parameter
		// type equals the signature type or its direct superclass. For example, passing Integer
		// fits a Number parameter but not an Object parameter.
		Constructor[] ctors = m_class.getDeclaredConstructors();
		int iLen = ctors.length;

		for (int i = 0; i < iLen && m_Constructor == null; ++i)
		{
			Class[] args = ctors[i].getParameterTypes();
			int iArgs = args.length;
			
			if (iArgs == signature.length)
			{
				boolean bBad = false;
				
				for(int j = 0; j < iArgs && !bBad; ++j)
				{
					Class cCurrent = signature[j];
					if (args[j] != cCurrent)
					{
						for (bBad = true; bBad; )
						{
							// only the direct superclass is accepted in place of the declared type
							for (Class cParent = cCurrent.getSuperclass(); cParent != null && bBad; )
							{
								if (cParent == args[j])
								{
									bBad = false;
								}
								
								if (cParent == cCurrent.getSuperclass())
									break;
 
								cParent = cCurrent.getSuperclass();
							}
							break;
						}
					}
				}
				if (bBad == false)
					m_Constructor = ctors[i];
			}
		}
	}
	
	Object create(Object[] args) throws Exception
	{
		// Needs a matched constructor; the arguments must follow the signature's order.
		return m_Constructor.newInstance(args);
	}
}
//-----------------------------------------------------------------------------------
