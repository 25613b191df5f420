/*
 * Holds one advisor result: power-of-two flags that can be ORed together into m_result, plus a
 * target, the typed data unit and a replacement object.
 */
package CyleVel.com;

public class AdvisorData<INPUT>
{
    // result flags
	final static int DATA_CHANGED = 1; 
	final static int STOP = 2;
	final static int REPLACE = 4;
	
	// reasons
	final static int REASON_PROCESS = 1;
	final static int REASON_ADVISE =  2;

	int m_result;
	int m_target;
	INPUT m_dataUnit;
	Object m_replace;
}
//---------------------------------------------------------------------------------------
