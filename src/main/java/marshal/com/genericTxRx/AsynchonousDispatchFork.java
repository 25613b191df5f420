/*
 * Registers each incoming DataSynchronizer with the request mapper, then dispatches only its
 * wrapped object through the parent channel on the caller's thread. The mapper must be connected
 * before any Process call.
 */
package marshal.com.genericTxRx;

import com.workflow.modeling.IDispatch;
import com.workflow.modeling.connectionPoint;

public class AsynchonousDispatchFork extends GenericTransmissionChannel
{
	IMapRequestId m_mapRequest;
	public AsynchonousDispatchFork(IDispatch i) {
		super(i);
	}


	@Override
	public void Process(Object oin)
	{
		 DataSynchronizer sync = (DataSynchronizer) oin;
		 m_mapRequest.RegisterPair(sync);
		 super.Process( sync.m_Object );
	}

	
	@connectionPoint( id= Constants.CALLBACK_MAPPER )
	void setCallbackMapper(IMapRequestId mapRequest)
	{
		m_mapRequest = mapRequest;
	}
}
