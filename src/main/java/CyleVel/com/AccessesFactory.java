/*
 * Keeps the IFactoryAccess given to setFactoryAccess in a protected field that subclasses can
 * read; the class does nothing else with it.
 */
package CyleVel.com;

//-----------------------------------------------------------------------
public class AccessesFactory implements IAccessesFactory
{
	protected IFactoryAccess m_FactoryAccess;

	// ---------------------------------------------------------------------------------------
		
	public void setFactoryAccess(IFactoryAccess factoryAccess)
	{
		m_FactoryAccess = factoryAccess;
	}
}
//---------------------------------------------------------------------------------------
