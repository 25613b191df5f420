/*
 * Runs each dispatch on a thread pool: Process registers the incoming DataSynchronizer with the
 * request mapper, then queues an AsyncProcess task that dispatches only its wrapped object.
 * setCallbackMapper must run before Process.
 */
package marshal.com.genericTxRx;

import bridalia.com.ITask;
import bridalia.com.ITaskProgressReport;
import bridalia.com.ITaskSchedulingEvents;
import bridalia.com.IThreadCallback;
import bridalia.com.ThreadPooling;

import com.workflow.modeling.IDispatch;
import com.workflow.modeling.connectionPoint;

public class AsyncTransmissionChannel extends GenericTransmissionChannel
{
	IMapRequestId m_mapRequest;
	AsyncTransmissionChannel(IDispatch i )
	{
		super(i);
	}
	
	@connectionPoint(id = Constants.CALLBACK_MAPPER)
	void setCallbackMapper(IMapRequestId map)
	{
		m_mapRequest = map;
	}

	Object m_Sync = new Object();

	class AsyncProcess implements ITask

	{

		@Override
		public Object exec(Object param, ITaskProgressReport reported,
				IThreadCallback callback) throws Exception {
			// Every task of one channel locks the same m_Sync, so pooled dispatches run one at a
			// time, and exec returns its input unchanged.
			synchronized (m_Sync) {
				m_IDsp.Dispatch(param);
				return param;
			}
		}

	}

	class Scheduler implements ITaskSchedulingEvents {

		@Override
		public void beginExecuting() {

		}

		@Override
		public void onException(Exception arg0) {

		}

		@Override
		public void result(Object arg0) {

		}

	}
	
	@Override
	public void Process(Object data)
	{	
		DataSynchronizer sync = (DataSynchronizer) data;
		
		m_mapRequest.RegisterPair(sync);
		
		ThreadPooling.Allocate(new AsyncProcess(), sync.m_Object, new Scheduler(),
				null);
	}
}
