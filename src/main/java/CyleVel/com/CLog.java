/*
 * Forwards messages to m_ILog only when USE_LOG is on and a logger is set.
 */
package CyleVel.com;

class CLog
{
	static CoreFacade.ILog m_ILog = null;

	static void log(String s, String sMessage)
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG && m_ILog != null)
			m_ILog.Log(s, sMessage);
	}
}
//------------------------------------------------------------
