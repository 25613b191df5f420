/*
 * Server side that turns each received request buffer into a reply through the stub serializer and
 * sends it back. It starts on the shared transport; connect swaps in another transport and
 * registers an async sink so each incoming buffer is answered, while Unmarshal handles one
 * synchronously received buffer. The serializer needs applyTo and bind before requests arrive, and
 * a null reply from it means nothing is sent.
 */
package marshal.com.binary.marshallers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import marshal.com.binary.IOnDataReceived;
import marshal.com.binary.IRx;
import marshal.com.binary.ITxRx;

/**
 * This class representes the data associated to specific
 * interface on the side of the server part of the Binary marshalling. 
 */
public class stubMarshallerBin implements IStubMarshal
{

	class onDataReceived implements IOnDataReceived
	{

		@Override
		public void takeData(ByteBuffer buffer) 
		{
			ByteBuffer res = stubMarshallerBin.this.unmarshal(buffer);
			if(res!=null)
			{
				m_TxRx.getTx().send(res);
			}
			
			
		}
		
	}
	IStubInvokeSerializer m_serializer = new StubInvokeSerializer();
	ITxRx m_TxRx = TxRx2Marshalling.getTxRx();
	
	
	
	
	
	@Override
	public void Unmarshal() 
	{
		long lTime = System.currentTimeMillis();
		IRx rx = m_TxRx.getRx();
		byte serial[]=m_serializer.invokeFromBuffer(rx.receive());		
		if(serial!=null)
		{
			m_TxRx.getTx().send(ByteBuffer.wrap(serial));
		}
		
		// The elapsed time includes the blocking receive.
		System.out.println("**************** Total handling time is ="+ String.valueOf(System.currentTimeMillis()-lTime) );
	}

	
	@Override
	public void init(Class Serializer) 
	{
		try
		{
			// Replaces the serializer, discarding any interface or instance applied earlier, so
			// call this before applyTo and bind; on failure the previous serializer stays.
			m_serializer = (IStubInvokeSerializer) Serializer.newInstance();
		}
		catch (InstantiationException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	
	
	@Override
	public void bind(Object o) 
	{
		m_serializer.connect(o);
	}
	
	/**
	 * Asynchronous call. Set the  callback function.
	 */
	@Override
	public void connect(ITxRx txrx) 
	{
		m_TxRx = txrx;
		
		
		m_TxRx.getRx().setAsyncSink(new onDataReceived());
	}
	
	

	@Override
	public ByteBuffer unmarshal(ByteBuffer data) 
	{
		byte bs[]=m_serializer.invokeFromBuffer(data);
		return bs==null ? null : ByteBuffer.wrap(bs);
	}

	

	@Override
	public ByteBuffer unmarshal(InputStream is) throws IOException 
	{
		// Reads only what available() reports at call time, stopping early at end of stream; later
		// bytes are not included.
		byte[] buff=new byte[is.available()];
		//read the available bytes into the buffer
		int iRead=0;
		while(iRead<buff.length)
		{
			int n=is.read(buff, iRead, buff.length-iRead);
			if(n<0)
			{
				break;
			}
			iRead+=n;
		}
		byte[] serial= m_serializer.invokeFromBuffer(ByteBuffer.wrap(buff));
		
		return serial==null ? null : ByteBuffer.wrap(serial);
	}

	@Override
	public void applyTo(Class c) 
	{
		m_serializer.applyTo(c);
	}
	
	

}
