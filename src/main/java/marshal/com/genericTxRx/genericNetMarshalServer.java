/*
 * Marshals objects to bytes for sending over an ITxRx link, and unmarshals received bytes back
 * into objects. Both directions share one MarshallingMaster and one ByteBufferLoadPersist buffer,
 * which setSupportedClasses configures. ManagerChannel.transmit marshals an object and then sends
 * the buffer. Unmarshal loads a received parcel and reports either the object or the exception to
 * the events sink set by setDispatcher. setTxRx must be called before any send or receive.
 */
package marshal.com.genericTxRx;

import bridalia.com.ITaskSchedulingEvents;

import com.workflow.modeling.beans.sharedProperty;

import java.nio.ByteBuffer;

import marshal.com.IMarshal;
import marshal.com.binary.IRx;
import marshal.com.binary.ITx;
import marshal.com.binary.ITxRx;
import marshal.com.binary.MarshallingMaster;
import marshal.com.binary.marshallers.types.ByteBufferLoadPersist;

public abstract class genericNetMarshalServer implements IMarshal
{
	@sharedProperty(id="channel/TxRx")
	ITxRx getTxRx()
	{
		return m_TxRx;
	}
	
	void setTxRx(ITxRx txrx)
	{
		 m_TxRx = txrx;
		 // Caches the send and receive halves of the link, and calling setTxRx again refreshes
		 // both.
		 m_ITx = txrx.getTx();
		 m_IRx = txrx.getRx();
	}
	
	ITx m_ITx;;
	ITxRx m_TxRx;
	ITaskSchedulingEvents m_ITaskSchedulingEvents;
	abstract String forState();
	abstract void startListening();
	IRx m_IRx;
	MarshallingMaster m_master = new MarshallingMaster();
	ByteBufferLoadPersist m_LoadPersistBase = new ByteBufferLoadPersist();
	
	@sharedProperty(id = "marshalling/classes")
	void setSupportedClasses(Class[] classes ) throws Exception
	{
		m_master.Update(classes, m_LoadPersistBase);
	}
	
	@Override
	public void Marshal() 
	{
		
	}

	void setDispatcher(ITaskSchedulingEvents dispatchOnto )
	{
		m_ITaskSchedulingEvents = dispatchOnto;
	}

	class ManagerChannel implements ITxRxControllerChannel
	{
		@Override
		public void transmit(DataSynchronizer data) {
			try {
				// If marshalling fails, the exception is printed and nothing is sent.
				m_master.Marshal(data.m_Object);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			ByteBuffer buffer = ByteBuffer.wrap( m_LoadPersistBase.getBytes());
			
			m_ITx.send(buffer);
		}

		@Override
		public void startListening() {
			
		}

		@Override
		public void stopListeneing() {
			
		}

		@Override
		public String forState() {
			return null;
		}
	}
	
	

	@Override
	public void Unmarshal()
	{
		m_LoadPersistBase.setParcel( m_IRx.receive());
		
		Object result;
		try {
			
			result = m_master.Unmarshal();
			
			m_ITaskSchedulingEvents.result(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			m_ITaskSchedulingEvents.onException(e);
		}
	}
}
