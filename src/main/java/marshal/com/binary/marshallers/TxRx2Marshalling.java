/*
 * Process-wide transport shared by every stub marshaller and generated client, held as one static
 * container that forwards each call to a replaceable implementer. InitConnect instantiates the
 * implementer class, binds it and sets its destination, while setImplementer installs a ready one;
 * until either has run, any forwarded call throws NullPointerException.
 */
package marshal.com.binary.marshallers;

import marshal.com.binary.IRx;
import marshal.com.binary.ITx;
import marshal.com.binary.ITxRx;

public class TxRx2Marshalling 
{
	static TxRxContainer sm_ITxRxShared= new TxRxContainer();
	
	static class TxRxContainer implements ITxRx
	{

		ITxRx m_Implementer;
		
		
		
		@Override
		public void Init(String CurrentAddress, int iPort) 
		{
			m_Implementer.Init(CurrentAddress, iPort);
		}

		@Override
		public void setDestination(String sDestinationPoint, int iPort) 
		{
			m_Implementer.setDestination(sDestinationPoint, iPort);
		}

		@Override
		public ITx getTx() 
		{
			return m_Implementer.getTx();
		}

		@Override
		public IRx getRx() 
		{
			return m_Implementer.getRx();
		}
		
	}
	
	
	/**
	 * Return the single instance of the ITxRx
	 * @return
	 */
	public static ITxRx getTxRx()
	{
		return sm_ITxRxShared;
	}
	
	public static void InitConnect(Class c,String sBind,int iPort, String sDestination, int iDestPort) throws InstantiationException, IllegalAccessException
	{
		
		sm_ITxRxShared.m_Implementer=(ITxRx) c.newInstance();
		sm_ITxRxShared.m_Implementer.Init(sBind, iPort);
		sm_ITxRxShared.m_Implementer.setDestination(sDestination, iDestPort);
	}
	
	public static void setImplementer(ITxRx TxRx)
	{
		// Holders of the container from getTxRx are redirected at once, since they keep the
		// container rather than the implementer.
		sm_ITxRxShared.m_Implementer=TxRx;
	}
	
	
}
