/*
 * Static logging hook: out adds the thread id and current time to each message and passes it to
 * the implementer set by SetImplementer; while none is set, messages are dropped.
 */
package bridalia.com;

public class LOG {
	static ILog m_ILog;
	
	public interface ILog { public void log( String s ); }
	
	public static void SetImplementer( ILog ILog) { m_ILog = ILog; }
	
	static void out( String sMessage ){

		if( m_ILog != null )
			m_ILog.log( "THREAD POOLING EVENT :Thread ="+Thread.currentThread().getId()+" time= "+ System.currentTimeMillis() + " case="+sMessage);
	}
}
