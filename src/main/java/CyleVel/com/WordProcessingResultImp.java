/*
 * Builds result records and queues them on a single static linked list. Each factory method
 * constructs a record and passes it to Attach, which appends it at sm_Tail and sets sm_Head on
 * first use. Consumers call Grab to take the head, which also saves it in sm_Reserved and can
 * clear the list through Forget. GrabAny falls back to sm_Reserved when the list is empty.
 * MakeException builds a record without queuing it.
 */
package CyleVel.com;

import java.lang.reflect.Method;

class WordProcessingResultImp extends WordProcessingResult
{
	static Object m_Notified;
	public static WordProcessingResult sm_Reserved;
	private static WordProcessingResultImp sm_Head = null;
	private static WordProcessingResultImp sm_Tail = null;
	static WordProcessingResult[] m_Args = { null };
	static Method m_Register;

	static WordProcessingResultImp Attach(WordProcessingResultImp newRes)
	{
		// resCurrent must be non-null, because toString is called on it.
		CLog.log("debug.result", newRes.resCurrent.toString());

		CLog.log("debug.workflow",newRes.resCurrent.toString());
		// Example: with an empty list, Attach(A) makes A both head and tail; Attach(B) then sets
		// A.m_Next to B and the tail to B.
		if (sm_Head == null)
			sm_Head = newRes;
		if (sm_Tail != null)
			sm_Tail.m_Next = newRes;
		sm_Tail = newRes;
		return newRes;
	}

	public static WordProcessingResultImp CreateInstance(
			Result res, String s, int index) throws Exception 
	{
		return Attach(new WordProcessingResultImp(res, s, false, index));
	}

	private WordProcessingResultImp(
			Result res, String s, boolean bStayAsIs, int index)
					throws Exception 
					{
		resCurrent = res;
		sWord = s;
		iCurrentIndex = index;
					}

	public static WordProcessingResultImp CreateInstance(
			Result res, String s, int index, char[] arrval) throws Exception 
	{
		return Attach(new WordProcessingResultImp(res, s, index, arrval));
	}

	public static WordProcessingResultImp CreateInstance(
			Result res, String s, boolean bStayAsIs, int index) throws Exception 
	{
		return Attach(new WordProcessingResultImp(res, s, bStayAsIs, index));
	}

	private WordProcessingResultImp(
			Result res, String s, int index, char[] arrval) throws Exception 
	{

		CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("2) WordProcessingResultImp.index->[%d]",index));

		resCurrent = res;
		sWord = s;
		iCurrentIndex = index;
		// The clone keeps later changes to the caller's array out of the record; arrval must be
		// non-null.
		m_arrPrecise = arrval.clone();
	}

	private WordProcessingResultImp(
			Result res, String s, int index, String[] arrval) throws Exception 
	{
		resCurrent = res;
		sWord = s;
		iCurrentIndex = index;
		// Candidates are stored by reference, not copied.
		m_arrCandidates = arrval;
	}

	public static WordProcessingResult MakeException(Exception e) throws Exception 
	{
		// The record is not attached, so Grab never returns it; the caller must pass it on
		// directly.
		WordProcessingResult oExc = new WordProcessingResult();
		oExc.resCurrent = Result.Exception;
		oExc.m_Exception = e;
		return oExc;
	}

	public static WordProcessingResultImp CreateCommandInstance(Command cmd, int iCommand, 
			String sState, String sIntent, Object Extra, int iSector, int iMotionID) throws Exception
					{
		// Attach runs first, so sm_Tail is the new record when it is filled in below.
		Attach(new WordProcessingResultImp());
		ViewCommandData newCommand = sm_Tail.new ViewCommandData();
		
		sm_Tail.resCurrent = Result.Command;
		sm_Tail.m_Cmd = cmd;
		sm_Tail.m_ViewCommandData = newCommand;
		newCommand.iCommand = iCommand;
		newCommand.sState = sState;
		newCommand.sIntent = sIntent;
		newCommand.oExtra = Extra;
		newCommand.iSector = iSector;
		newCommand.iMotion = iMotionID;


		return sm_Tail;
					}
	
	public static WordProcessingResultImp CreateCommandInstance(Command cmd, int iCommand, 
			String sPrompt, String sState, String sIntent, Object Extra, int iSector, int iMotionID) throws Exception
					{
		// Same as the overload above, but also sets the prompt.
		Attach(new WordProcessingResultImp());
		ViewCommandData newCommand = sm_Tail.new ViewCommandData();
		
		sm_Tail.resCurrent = Result.Command;
		sm_Tail.m_Cmd = cmd;
		sm_Tail.m_ViewCommandData = newCommand;
		newCommand.iCommand = iCommand;
		newCommand.sState = sState;
		newCommand.sIntent = sIntent;
		newCommand.oExtra = Extra;
		newCommand.iSector = iSector;
		newCommand.sPrompt = sPrompt;
		newCommand.iMotion = iMotionID;


		return sm_Tail;
					}

	private WordProcessingResultImp() throws Exception 
	{
		
		resCurrent = Result.None;
		 
	}

	public static WordProcessingResult GrabAny()
	{
		// Returns the live head, or the head saved by the last Grab when the list is empty.
		return sm_Head == null ? sm_Reserved : sm_Head;
	}

	public static WordProcessingResult Grab(boolean bForget, String l)
	{
		// The head is read for the return before the finally block runs, so the caller still gets
		// it even when Forget then empties the list.
		try
		{
			CLog.log("debug.workflow", "GRAB! l=" + l);
			
			return sm_Head;
		}
		finally
		{
			sm_Reserved = sm_Head;
			if (bForget)
				Forget();
		}
	}

	public static void Forget()
	{
		// Only the list ends are dropped; the records' m_Next links stay as they are.
		sm_Tail = sm_Head = null;
		CLog.log("debug.workflow", "FORGET!");
	}

	public static void setChain(WordProcessingResultImp rsCurrent)
	{
		WordProcessingResultImp curr;

		sm_Head = rsCurrent;
		// Walks m_Next to the last record. rsCurrent must be non-null, and every linked record
		// must be a WordProcessingResultImp or the cast throws.
		for (curr = sm_Head; curr.m_Next != null; curr = (WordProcessingResultImp) curr.m_Next);
		sm_Tail = curr;
	}

	
}
