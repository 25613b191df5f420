package RalveNex.com;

import static org.junit.Assert.assertFalse;

import java.net.DatagramSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The gate's listener when its port is taken by another socket: having failed to open it, the
 * listening thread ends instead of looping on without a socket.
 */
@RunWith(RobolectricTestRunner.class)
public class UDPGateEnvelopTest
{
	@Test
	public void listenerEndsWhenItsPortIsTaken() throws Exception
	{
		DatagramSocket busy = new DatagramSocket(32230);
		Thread gate = UDPGateEnvelop.sm_Udp;
		try
		{
			UDPGateEnvelop.Init(new RawMessage.IMessage()
			{
				public byte[] OnMessage(byte[] arrData, int nLength)
				{
					return null;
				}
			});
			gate.join(5000);
			assertFalse(gate.isAlive());
		}
		finally
		{
			UDPGateEnvelop.stop();
			busy.close();
		}
	}
}
