/*
 * Runs one static UDP gate thread that listens on port 32230 and answers each datagram it
 * receives. The thread passes each datagram to the subscribed receiver on an Android Handler and
 * sends the receiver's reply back to the sender. sendNotification sends bytes to the last sender's
 * port, or to port 24450 if none has written yet, then waits briefly for an answer and gives it to
 * the same receiver. Init has to run before sendNotification, since it creates the transmitter
 * socket and the Implementer that holds the receiver.
 */
package RalveNex.com;

import android.os.Handler;

import com.si.sk.ime.server.CLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

class UDPGateEnvelop {

	protected static UDPGate sm_Udp = new UDPGate();
	/**
	 * Starts true, so the client counts as online until a controlled send gets no answer.
	 */
	protected static boolean m_bClientAvailable = true;

	public static void stop() { sm_Udp.terminate();}	
	public static void Init(RawMessage.IMessage _IGenericDispatcher)
	{
		sm_Udp.Init();
		sm_Udp.Subscribe(_IGenericDispatcher);
	}
	public static void sendNotification(byte[] _message, boolean bControl)
	{
		boolean bRes  = sm_Udp.sendNotification(_message);
		if(bControl) m_bClientAvailable = bRes;
	}
	public static boolean isClientOnLine() {return m_bClientAvailable;}

	private static class UDPGate extends Thread {
		protected final int m_iPort = 32230;
		int m_iTransmitterPort = 24450;

		byte[] m_arrMessage = new byte[1024];
		int m_iTOut = 10000;
		DatagramSocket m_dg, m_transmitter;
				
		Implementer m_Implementer;
		int m_iCallFreq = 2;
		int m_iTimerTicks = 0;
		boolean m_bRunning  = false;
		@Override
		public void start() {
			// The guard keeps a second call from starting the same Thread again, which
			// Thread.start would reject with an exception.
			if(!m_bRunning)
			{
				this.m_bRunning = true;
				super.start();
			}
		}
		String sAck1 = "<sk_ack>";
		String sAck2 = "</sk_ack>";
		/**
		 * The no-argument Handler binds to the looper of the thread that first initializes
		 * UDPGateEnvelop, so replies are built there and not on the listener thread.
		 */
		Handler m_Handler = new Handler();
		/* Get the command from envelope. */
		protected String UnPack(String _sRequest)
		{
			String sContent = null;

			String sENV = "<envelop>";
			int iPos = _sRequest.indexOf(sENV);
			if(iPos >= 0)
			{

				// look for payload
				int iDataPos = iPos  + sENV.length();
				int iUpper = _sRequest.indexOf("<", iDataPos);

				if(iUpper >= 0)
					sContent = _sRequest.substring(iDataPos, iUpper);
			}
			return sContent;
		}

		@Override
		public void run() {
		if(InitListener())
		{
			while(m_bRunning)
			{
				try {
					// A fresh packet is needed on each pass because the previous one still belongs
					// to the Implementer that was posted.
					m_Implementer.m_pack = new DatagramPacket(new byte[1024], 1024);			
					// The one-second timeout makes receive throw regularly, so the loop rechecks
					// m_bRunning; the timeout is logged and the loop goes on.
					m_dg.setSoTimeout(1000);

					m_dg.receive(m_Implementer.m_pack);	
					String sData = new String(m_Implementer.m_pack.getData());
					UnPack(sData);
					// The received packet is answered on the handler's thread
					m_Handler.post(m_Implementer);
					// The posted Implementer keeps its packet, and the next one reuses the same
					// receiver.
					m_Implementer = new Implementer(m_Implementer.m_IReceiver);
				} catch (Exception e) {
					CLog.d("debug.exception", "544 Message = "+e.getMessage());
				}				
			}
		}
		}

		public void terminate()
		{
			this.m_bRunning = false;
			close();
		}
		public void setTimerInvokeFreq(int iVal) { this.m_iCallFreq = iVal;}

		public void Tick()
		{
			// The counter cycles from 1 to m_iCallFreq, so with a value of 2 it reads 1, 2, 1, 2.
			if(m_iTimerTicks == m_iCallFreq) m_iTimerTicks = 0;		
			m_iTimerTicks++;
		}
		public void setTOut(int iVal)
		{
			this.m_iTOut = iVal;
		}

		public void Subscribe(RawMessage.IMessage _IReceiver)
		{			
			m_Implementer.m_IReceiver = _IReceiver;
		}

		boolean bGet = false;
		public boolean sendNotification(byte[] raw)
		{
				boolean bReceiveOK = false;
				long lStart = System.currentTimeMillis();
			try
			{
				DatagramPacket pack = new DatagramPacket(raw, raw.length);		
				long lRes2 = System.currentTimeMillis();
				if(m_Destination.m_Correspondent == null)		
					pack.setSocketAddress(m_Destination.m_DefaultCorrespondent);
				else
					pack.setSocketAddress(m_Destination.m_Correspondent);
				m_transmitter.send(pack);
				DatagramPacket packAck = new DatagramPacket(new byte[1024], 1024);
				// If no answer comes within 300 ms, receive throws, bReceiveOK stays false and the
				// receiver is not called.
				m_transmitter.setSoTimeout(300);
				long lRes3 = System.currentTimeMillis();
				m_transmitter.receive(packAck);
				bReceiveOK = true;
				lRes3 = System.currentTimeMillis();
				synchronized(m_Implementer)
				{
					m_Implementer.m_IReceiver.OnMessage(packAck.getData(), packAck.getLength());
				}
			} catch (Exception e) {
				CLog.d("debug.exception", "545 Message = "+e.getMessage());
			}				
			long lStop = System.currentTimeMillis() - lStart;

			return bReceiveOK;
		}

		class CDestination
		{
			InetSocketAddress m_DefaultCorrespondent;
			InetSocketAddress m_Correspondent;
		}

		CDestination m_Destination = new CDestination();

		boolean InitListener()	
		{
			int i = 0; 
			boolean bHalt = false;
			// Tries up to five times to bind the listening socket; if all tries fail, run returns
			// without entering its loop.
			while (i < 5 && !bHalt)
			{
				try {			
					m_dg = new DatagramSocket(m_iPort);
					m_dg.setSoTimeout(m_iTOut);
					m_dg.setReceiveBufferSize(1024);
					bHalt = true;
				} catch (Exception e) {
					CLog.d("debug.exception", "546 Message = "+e.getMessage());
					++i;
				}

			}
			return bHalt;
		}
		public boolean Init()
		{ 
			if(m_dg == null || !m_bRunning)
			{
				this.m_Implementer = new Implementer(null);
				try {
					m_Destination.m_DefaultCorrespondent = new  InetSocketAddress(m_iTransmitterPort);
					m_transmitter = new DatagramSocket();

				} catch (Exception e) {
					CLog.d("debug.exception", "547 Message = "+e.getMessage());
				}
				finally
				{
					// The thread is started in finally, so it runs even when creating the
					// transmitter socket fails.
					start();
				}
			}	
			return true;
		}
		public void close()
		{
			try {
				m_dg.close();
				m_dg = null;
				m_iTimerTicks = 0;
			} catch (Exception e) {
				CLog.d("debug.exception", "548 Message = "+e.getMessage());
			}
		}
		class Implementer implements Runnable
		{
			RawMessage.IMessage m_IReceiver;
			DatagramPacket m_pack = new DatagramPacket(m_arrMessage, m_arrMessage.length);
			@Override
			public void run() {
				Receive();
			}
			Implementer(RawMessage.IMessage _IReceiver){m_IReceiver = _IReceiver;}

			boolean Receive()
			{
				boolean bRes = true;
				try
				{								
					bGet = true;
					byte[] bts = m_IReceiver.OnMessage(m_pack.getData(), m_pack.getLength());
					m_pack.setData(new byte[1024]);
					InetSocketAddress adr = (InetSocketAddress)m_pack.getSocketAddress();
					// Without a reply from the receiver a bare acknowledgement is sent back
					if(bts == null) m_pack.setData((sAck1 + sAck2).getBytes());
					else m_pack.setData(bts);
					m_pack.setSocketAddress(adr);
					// Only the sender's port is kept, and later notifications are addressed to
					// that port.
					m_Destination.m_Correspondent = new InetSocketAddress(m_pack.getPort());
					m_dg.send(m_pack);
					return bRes;
				} catch (Exception e1) {
					CLog.d("debug.exception", "543 Message = "+e1.getMessage());
				}
				bRes = false;
				return bRes;
			}
		}
	}
}
