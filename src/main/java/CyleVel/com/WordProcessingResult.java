/*
 * Holds one outcome of word processing: its Result kind, word, index, candidates, precise
 * characters and optional command data. Outcomes link through m_Next into a singly linked chain
 * that callers walk with next(). Nested constant classes give string codes for intents, tab marks,
 * case states and messages.
 */
package CyleVel.com;

import CyleVel.com.interactions.Point2D;

public 
class WordProcessingResult
{
	/**
	 * This inner class is non-static, so each instance needs an enclosing WordProcessingResult, as
	 * in sm_Tail.new ViewCommandData().
	 */
	public class ViewCommandData
	{
		public ViewCommandData() {
			super();
			// -1 marks sector, group and motion as unset, and sState starts as "*".
			iSector = -1;
			iGroup = -1;
			iMotion = -1;
			iCommand = 0;
			sState = "*";
			ptOccured  = null;
		}
			public String sPrompt;
			public int iCommand;
			public String sState;
			public	String sIntent;
			public	String sIntentDetails;
			public Object oExtra;
			public Integer iMotion;
			public int iSector;
			public Integer iGroup;
			public Point2D ptOccured;

			public CoreFacade.SymbolBundle getSymbolBundle()
			{
				CoreFacade.SymbolBundle sb;
				
				try {
					// A failed cast is caught and gives null; a null oExtra also casts to null.
					sb = (CoreFacade.SymbolBundle)oExtra;
				} catch (Exception e) {
					
					CLog.log("debug.exception", "887 Message = " + e.getMessage());

					sb = null;
				}
				
				return sb;
			}
	}
	
	
	public static final int FREEZED = 3;
	public static final int NO_WORD = 2;
	public static final int NO_CANDIDATES = 1;
	public enum Command {
		ModeKeys,
		Swipe_Feed_Back,
		DefaultMode,
		ManageEdit
		
		;
	}

	public enum Result
	{
		FoundInDictionary,
		Tabulation,
		NewWord,
		EndOfWord,
		Rewind,
		IndexChanged,
		None,
		Exception,
		Command,
		CapsLock,
		Shift,
		SpecialSymbol,
		Locked,
		PrecyseCorrect,
		DeleteFromDictionary,
		ConfirmDeleteWord,
		ConfirmAddWord,
		WordCompletionMode,
		CorrectionOptions,
		RawWordNoWP,
		BackspaceNoWP,
		NextWordPrediction,
		;
		
	}
	public String[] m_arrCandidates;
	public int iCurrentIndex;
	public String sWord;
	public Result resCurrent;
	public char[] m_arrPrecise;
	public int m_indexOfWP = 0;
		public String m_sMessage = ""; 
	/**
	 * m_Next is null at the end of a chain.
	 */
	public WordProcessingResult m_Next = null;
	public int m_iExtensionFlags = 0;
	public byte[] m_byValues;
	public Exception m_Exception;
	public boolean m_bAutocompose = false;
	public Command m_Cmd;
	public ViewCommandData m_ViewCommandData;
	/**
	 * The constructor is protected, so records come from subclass factories or, as in
	 * MakeException, from code in this package.
	 */
	protected WordProcessingResult() 
	{
		super();
	}
	public WordProcessingResult next() 
	{
		return m_Next;
	}
	static public class CommandIntents 
	{
		final static public String TXT = "text";
		final static public String ARITH = "arith";
		final static public String NUM = "numbers";
		final static public String PUNC = "rare";
		final static public String ABC="letters";
	}
	public static class Notification
	{
		static public final int cNoteNone = 0;
		static public final int cNoteCaps = 1;
		static public final int cNoteWordPorgress = 2;
	}
	static public class ModeKeys_CodeToIntent
	{
		/**
		 * These are parallel arrays: KeyCode[i] maps to Intents[i], so code 4 gives "text" and
		 * code 3 gives "rare".
		 */
		static	int[] KeyCode = { 4, 2, 1, 3 };
		static	String[] Intents = { CommandIntents.TXT, CommandIntents.ARITH, CommandIntents.NUM, CommandIntents.PUNC };

	}
	public static class TabMarks
	{

		final static public String ESCAPE = "--";
		final static public String TAB = "\t";
		final static public String ENTER = "\n";
		final static public String RIGHT = "rg";
		final static public String LEFT = "ft";
		final static public String UP = "up";
		final static public String DOWN = "dw";
		final static public String DEL = "-d";
		final static public String ERASE_WORD = "-w";
		final static public String DEL_FROM_DICT = "dd";
		
		final static public String MODE_KEYS_SWITCH = "sl";
		
		final static public String BACK = "\b";
		final static public String BACK_WORD = "bw";		
	}
	
	public static class Case
	{

		final static public String lower = "0";
		final static public String upper = "1";
		final static public String caps_lock = "3";
	}
	
	public static class Messages{

		final static public  String UNKNOWN_WORD = "unknown";
		final static public  String IS_IN_DICTIONARY = "known";
	}
}
