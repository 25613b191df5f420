package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Abstract base that turns typed symbols into dictionary lookups, corrections and dictionary
 * additions for the current word.
 */
public abstract class WordProcessing {
	
	
	protected static boolean DEBUG_VAL_PATTERN_PROGRESS = false;
	protected static boolean DEBUG_DOCUMENT_RELATIONSHIPS = false;
	protected static boolean DEBUG_DICTIONARY_OPERATIONS = false;

	IMap m_IEncoder;
	ISearchEngine m_ISearch;

	int m_iRole = 0;
	protected Word m_Word = new Word();
	Word m_PrevFinalWord = new Word(); 
		
	
	String m_sMonkeyWord = "";
	protected boolean m_bExplicitCorrection = false;

	byte[] m_byValues = new byte[0];

	boolean m_bPathSelectedByUser = false;
	char[] byPattern = new char[0];
	byte[] m_arrCapitalMark = new byte[0];
	public boolean m_bLastResult = false;
	protected boolean m_bInDictionary = false;
	int m_iWordLen = 0; /* should be equal to word len */
	e_query	m_QueryType = e_query.standard;
	protected boolean m_bPatternMode = false;

	
	protected Accumulator m_Accumulator = null;
	boolean m_bSearchCaseSensentive = false;
	
	RemainingOperationData m_Remaining = new RemainingOperationData();
	
	boolean m_bDebugCall = true;
	
	/**
	 * Symbols that do not end a word (see isWordTerminatingSymbol).
	 */
	protected final String COMPATABLE_SPECIAL[] =  {"\u00BA", "@", "#", "&", "-","_", "'", "."};

	boolean m_bAmbigiousError = false;

	StringBuilder m_StrHelp = new StringBuilder();
	
	ArrayList<ExtendedWordSearchInfo> m_ExtendedSearchInfo = new ArrayList<ExtendedWordSearchInfo>();

	MainFrame.Capitalizer m_Capitalizer;

	class RemainingOperationData
	{
		String m_sAddToDictionary = null;
		String m_sDeleteFromDictionary = null;
		public byte[] m_Casemask;
		Object m_oPrivateChildData;
	}

	static class WordProcessingResume
	{
		/**
		 * States are distinct bit values 1, 2 and 4, with 0 for no word.
		 */
		final static public int	NO_WORD =0;
		final static public int	CORRECTED = 1;
		final static public int	ADDED =2;
		final static public int TERMINATED =4;
		int   m_State;
		String m_Output;
	}

	protected enum e_query
	{
		standard,
		fine_name,
		url,
		mail,
	}
	WordProcessingResume SpecialSymbol(char cChar, int  iAdditional, String label)
	{

		WordProcessingResume  oRes = new WordProcessingResume();
     	
		RecordModeSymbol(cChar);
		
		ControlReplaceIndex(0);

		try
		{
			int iLenPlusAccumulator = LenWordPlusAccumulator();
			int iLen = accumulatorLen();

			char cMonkey = cChar;

			// Only the monkey copy is upper-cased; encoding and in-place correction use cChar as
			// given.
			if (m_Capitalizer.isShift() || m_Capitalizer.isCaps())
				cMonkey = Character.toUpperCase(cMonkey);

			int iReplace = m_Word.getLocalIndex();
			boolean bAdd = true;

			if (!IsExplicitCorrection() || iReplace < 0 || !CansCorrect())
				bAdd = true;
			else
				try
				{
					/* correct character in document */
					char[] szMonkey = m_sMonkeyWord.toCharArray();
					
					// The position is accumulator length plus local replace index; if it is out of
					// range, the catch falls back to appending.
					szMonkey[iLen + iReplace] = cChar;

					m_sMonkeyWord = new String(szMonkey);
					
					CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord,"SpecialSymbol");
					bAdd = false;
				}
				catch(Exception e)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "833 Message = " + e.getMessage());
					bAdd = true;
				}

			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.monkey",
						CoreFacade.DEBUG_PRINT.Format("SpecialSymbol->[%s] iLenPlusAccumulator= %d bAdd=%s , label %s", m_sMonkeyWord, iLenPlusAccumulator, String.valueOf(bAdd), label));

			if (bAdd)
				iLenPlusAccumulator++;
			
			// With an accumulator of 3 and a word of 2, adding makes the limit 6, so a monkey word
			// of 5 gains one char and one of 6 gains none.
			if (m_sMonkeyWord.length() < iLenPlusAccumulator)
			{
				if (bAdd)
					m_sMonkeyWord += cMonkey;
			}

			byte byCode = m_IEncoder.Encode(cChar);

			m_bInDictionary = false;
			
			m_Word.getTotalIndex();

			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.monkey", CoreFacade.DEBUG_PRINT.Format("  ---SPECIAL SYMBOL Word len %d monkey %s", m_iWordLen, m_sMonkeyWord));

			bAdd = PreciseOperation(false, byCode, cChar, 0);

			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.wordy",
					CoreFacade.DEBUG_PRINT.Format("SpecialSymbol postprecise %s %s", Boolean.toString(m_bLastResult),m_Word.getLocalWord()));

			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.monkey",
					CoreFacade.DEBUG_PRINT.Format("SpecialSymbol postRefresh %s %s", Boolean.toString(m_bLastResult),m_Word.getLocalWord()));

			// The case is applied only while the edited word is read, then turned off again.
			Capitalize(!bAdd);
			oRes.m_Output = m_Word.getEditedWord();

			Capitalize(false);
			
			oRes.m_State = bAdd? WordProcessingResume.ADDED : WordProcessingResume.CORRECTED;

			return oRes;
		}
		catch(Exception e)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "834 Message = " + e.getMessage());
			// Any failure returns null instead of a resume, so callers must handle null.
			return null;
		}

	}

	void ShutDown()
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.persist", "ShutDown");
		m_Word = new Word();
		m_PrevFinalWord = new Word();
		m_PrevFinalWord.setCaseSensentive(m_bSearchCaseSensentive);
		m_PrevFinalWord.setCaseSensentive(m_bSearchCaseSensentive);

		// Pending updates are persisted before FullReset clears state.
		peristPendingUpdate();
		FullReset();

		m_sMonkeyWord = "";
		m_Capitalizer.setHeaderContext(false);
		m_Capitalizer.Caps(false);
		
		if (DEBUG_DOCUMENT_RELATIONSHIPS && CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word", "ShutDown beginning=" + String.valueOf(m_Capitalizer.isHeaderContext()));
				
		onShutDown();

	}

	private void peristPendingUpdate() {
		m_ISearch.persistPendingUpdates();
	}

	/**
	 * A single digit or a listed special does not end a word, nor does a case-insensitive match;
	 * anything else does, including an empty or multi-char string.
	 */
	protected boolean isWordTerminatingSymbol(String s) {
		int iLen = COMPATABLE_SPECIAL.length;
		
		if (s.length() == 1 && Character.isDigit(s.charAt(0)))
			return false;
		
		
		for (int i = 0; i < iLen; i++) {
			if (s.equalsIgnoreCase(COMPATABLE_SPECIAL[i]))
				return false;
		}

		return true;
	}

	public void setWord(String sWord,  String sPrevious, boolean bSevere)
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("2 setWord->[%s]", sWord));
		
		m_PrevFinalWord = new Word(); 
		
		
		if (DEBUG_VAL_PATTERN_PROGRESS && CoreFacade.DEBUG_PRINT.USE_LOG)  CLog.log("debug.word", "Set chain "+"["+sPrevious+"]"+"["+sWord+"]");

		boolean bSame = false;
		
		// The rest runs only when ControlMonkeySet returns false.
		if (!ControlMonkeySet(sWord))
		{
			setInheritance (sPrevious);
			Reset();
			m_bPathSelectedByUser = true;
			Int_setWord(sWord, bSevere);
			onWordChainSet(sWord, sPrevious);

			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("SET_WORD", CoreFacade.DEBUG_PRINT.Format("after int SET %s cap =%s", m_Word.getLocalWord(), Arrays.toString(m_arrCapitalMark)));

			if (bSevere)
				LockWord();

			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("SET_WORD", CoreFacade.DEBUG_PRINT.Format("after int SET.LockWord %s cap =%s", m_Word.getLocalWord(), Arrays.toString(m_arrCapitalMark)));

			try
			{
				standardResult();
			}
			catch(Exception e)
			{
				if (DEBUG_VAL_PATTERN_PROGRESS)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word", CoreFacade.DEBUG_PRINT.Format("@ setWord Exception -> [%s]", e.getMessage()));
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "836 Message = " + e.getMessage()); 
				} 
			}

			if (m_bPatternMode)
				bSame = false;

			getCandidatesProvider().CompletionCandidates(bSame);

			if (m_ExtendedSearchInfo.size() > 1 && bSame)
			{

				getCandidatesProvider().CompletionCandidates(false);
			}


			// The local word is set back to sWord after candidates are generated.
			m_Word.setLocalWord(sWord);


		}

	}

	public void onAmbigiousError() {
		m_bAmbigiousError = true;
		
	}
	
	/**
	 * A delimiter position of -1 gives start 0 and copies the whole array; a delimiter at the end
	 * gives an empty array.
	 */
	protected char[] cutCharArray(char[] arr)
	{
		int iLen = arr.length;
		int iStartPos  = 0;
		
		iStartPos = m_Word.getDelimPosition(arr) + 1;
		char[] res; 
		
		
		
		if ( iStartPos >= iLen)
			res = new char[0];
		else
		{
			res = new char[iLen - iStartPos];
			System.arraycopy(arr, iStartPos, res, 0, iLen - iStartPos);
		}
		
		return res;
	}
	
	/**
	 * Keeps the bytes after the first encoded delimiter: length 5 with the delimiter at 1 keeps 3
	 * bytes. With no delimiter the start stays 0 and everything is copied. sDelim must be
	 * non-empty.
	 */
	protected byte[] cutByteArray(byte[] arr)
	{
		int len = arr.length;
		
		byte byDelimCode = m_IEncoder.Encode (m_Word.sDelim.charAt(0));
		
		int iStartPos  = 0;
		
		
		// The loop stops at the first match because iStartPos becomes non-zero.
		for (int i= 0; i < len && iStartPos == 0; i++)
		{
			if (arr[i] == byDelimCode)
			{
				iStartPos = i + 1;
			}
		}

		byte[] res; 
		
		if ( iStartPos >= len)
			res = new byte[0];
		else
		{
			res = new byte[len - iStartPos];
			System.arraycopy(arr, iStartPos, res, 0, len - iStartPos);
		}
		
		return res;
	}
	
	public void setPrefixExternal(String s)
	{

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.completion", "SetPrefixExternal!!!()");


		// Ignored while a word is in progress; otherwise Reset runs whether or not a prefix is
		// given.
		if (!isInProgress())
		{
			m_PrevFinalWord = new Word(); 

			if ((s) == null)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.grab", "WordProcessing.SetPrefixExternal->NoPrefix()->return ");
				Reset();
			}
			else
			{
				setPrefix(s, "setPrefixExternal");
				Reset();
			}
		}
	}

	WordProcessingResult standardResult() throws Exception
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("Inside standardResult()"));

		WordProcessingResult rs;
		// When not usable, this returns null.
		if (!isUsable())
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "StandardResult() : NOT USABLE role=" + String.valueOf(m_iRole));
	
			rs = WordProcessingResultImp.CreateInstance( WordProcessingResult.Result.NewWord, m_Word.getEditedWord(), -1, getExportedPattern());
			rs.m_byValues = getExportedBytes();
			rs.m_indexOfWP = m_iRole;
			rs.m_iExtensionFlags = 3;
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "StandardResult() : NOT USABLE role=" + String.valueOf(m_iRole));

			rs = null;
		}
		else
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("standardResult() %s word=%s", String.valueOf(m_bInDictionary), String.valueOf(getExportWord())));

			boolean bRes;
			// FoundInDictionary needs a positive last result and no pending accumulator.
			if (!m_bLastResult || m_Accumulator != null)
				bRes = false;
			else
				bRes = true;


			rs = WordProcessingResultImp.CreateInstance( bRes? WordProcessingResult.Result.FoundInDictionary : WordProcessingResult.Result.NewWord, getExportWord(), m_Word.getLocalIndex(), getExportedPattern());
			if (m_Accumulator != null && m_Accumulator.m_Accumulator != null && m_Accumulator.m_Accumulator.isSet())
				rs.m_bAutocompose = true;
			rs.m_byValues = getExportedBytes();

			rs.m_indexOfWP = m_iRole;

			String sWord = rs.sWord;

			if (sWord == null)
				sWord = "";

			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "StandardResult() role=" + String.valueOf(m_iRole) + "word=" + sWord);
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("standardResult() %s word=%s res=%s", String.valueOf(m_bInDictionary), String.valueOf(getExportWord()), rs.resCurrent.toString()));
		}

		return rs;
	}
	
	public WordProcessingResult Complete(String s) throws Exception
	{
		try
		{
			// Falls back to the first extended candidate only when there is more than one;
			// otherwise a null s returns null.
			if (s == null && m_ExtendedSearchInfo.size() > 1)
				s = m_ExtendedSearchInfo.get(0).msWord;
		}
		catch(Exception e)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "837 Message = " + e.getMessage());
		}

		if (s == null)
			return null;

		
		
		m_bExplicitCorrection = false;
		m_Capitalizer.setHeaderContext(false); 
		// url and mail query types survive completion; every other type is reset to standard.
		if (m_QueryType != e_query.url && m_QueryType != e_query.mail)
			m_QueryType = e_query.standard;

		m_Accumulator = null;
		
		m_Word.setLocalWord(s);
		
		NewSessionChain(s);
		
		try
		{
			// Marks are sized to the local word, and unset positions stay 0 (not upper case).
			// Marks longer than the word make the copy throw, which skips Capitalize and Reset.
			byte[] arrCapitalMark = new byte [m_Word.localLength()];

			System.arraycopy(m_arrCapitalMark, 0, arrCapitalMark, 0, m_arrCapitalMark.length);
			
			m_Word.Capitalize(arrCapitalMark);
			
			s = m_Word.getEditedWord();

 			m_bDebugCall = true;
			
			
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.completion", "WordProcessingResult Complete");

			Reset();
		}
		catch(Exception e)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "838 Message = " + e.getMessage());
		}
		m_bDebugCall = false;
		
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word", "  WordProcessing.Complete= " + s);
		
		WordProcessingResult rs = WordProcessingResultImp.CreateInstance( WordProcessingResult.Result.EndOfWord, s, -1);
				
		rs = WordProcessingResultImp.Grab(true, "Complete");
		return rs;
	}

	public WordProcessingResult AddCurrentWord(boolean bSillent) throws Exception
	{
		WordProcessingResult res = null;
		// State is saved and restored so the add does not change the word being edited.
		WordState ws = save("AddCurrentWord");
		
		boolean bSuccess = ImplementAddCurrentWord(true);
		
		onWordAdded();

		Load(ws);

		m_Accumulator = null;

		// Silent mode still adds the word and clears the accumulator, but reports nothing.
		if (bSillent)
			return null;


		m_bInDictionary = bSuccess;
		m_bLastResult = bSuccess;
		
		onWordSetInInternalFormat();
		
		res = WordProcessingResultImp.CreateInstance(WordProcessingResult.Result.FoundInDictionary, getExportWord(), getIndex(), getExportedPattern());
		res.m_byValues = getExportedBytes();
		onWordSetInInternalFormat();
		
		// Pending add or delete requests are dropped after an add that is reported.
		m_Remaining = new RemainingOperationData();

		return res;
	}
	
	protected boolean ImplementAddCurrentWord(boolean bRestoreQuery) {
		if (bRestoreQuery)
			AddingWord();

		Word tmpWord;

		// With an accumulator, the accumulated word plus the current local word is what gets
		// added, and the accumulator is consumed.
		if (m_Accumulator != null) {
			tmpWord = m_Accumulator.m_Accumulator.copy();
			m_Word.ReplaceQueryMark(tmpWord.sDelim.charAt(0));

			if (m_Word.isSet()) {
				String s = tmpWord.getLocalWord();
				s+= m_Word.getLocalWord();
				tmpWord.setLocalWord(s);
			}

			m_Accumulator = null;
		} else
			tmpWord = m_Word.copy();

		boolean bSuccess = false;

		// First pass: the word without a mark symbol, tried only when the word is in its prefix.
		if (tmpWord.isWordInPrefix()) {

			tmpWord.setMarkSymbol('\0');
			String s = tmpWord.getFullWord();
			
			if (DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.word.add",CoreFacade.DEBUG_PRINT.Format("=== ADDED BY REQ  POLYGRAM ===>[%s]", s));

			// The filter mask is zero-filled and matches the word length.
			m_ISearch.SetFilterMask(new int[s.length()]);
			m_ISearch.setCurrentWord(s);

			if (!m_ISearch.isCurrentWordInDictionary()) {
				m_ISearch.addCurrentWord();

				bSuccess = m_ISearch.isCurrentWordInDictionary();
				m_bInDictionary = bSuccess;
				m_bLastResult = bSuccess;
			}
		}

		// Second pass: the word with the delimiter as mark. The result reports the last add
		// attempted, so a word already present in both forms returns false.
		tmpWord.setMarkSymbol(m_Word.sDelim.charAt(0));
		String sWord = tmpWord.getFullWord();
		
		m_ISearch.SetFilterMask(new int[sWord.length()]); 
		m_ISearch.setCurrentWord(sWord);
		
		if (DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word.add",  CoreFacade.DEBUG_PRINT.Format("=== IS TOADD ===>[%s]",sWord));
		
		if (!m_ISearch.isCurrentWordInDictionary()) {
			if (DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG)  CLog.log("debug.word.add", CoreFacade.DEBUG_PRINT.Format("=== ADDED BY REQ UNIGRAM ===>[%s]", sWord));
			m_ISearch.addCurrentWord();
	
			bSuccess = m_ISearch.isCurrentWordInDictionary();
			m_bInDictionary = bSuccess;
			m_bLastResult = bSuccess;
	
			if (DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word", CoreFacade.DEBUG_PRINT.Format("== ADDED BY REQ UNIGRAM ===>[%s] in dict=>[%s]", sWord, String.valueOf(m_bInDictionary)));
		}

		// The search engine is reset after each add so later queries start clean.
		m_ISearch.Reset();
		return bSuccess;
	}
	
	/**
	 * Returns -1 when nothing of the requested kind (1 add, 2 delete) is pending; other values run
	 * any remaining operation.
	 */
	public int CompletePendingOperations(int iReserved) {

		// 1 = pending add, 2 = pending delete
		if (m_Remaining != null && !(iReserved == 1 && m_Remaining.m_sAddToDictionary == null)  &&
				!(iReserved == 2 && m_Remaining.m_sDeleteFromDictionary == null))
			return doRemainingOperation();
		
		return -1;
	}
	
	void LockWordInternalFormat(String s)
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "!! SetWordInternalFormat");

		// byPattern holds s while setWordInternalFormat runs, then it is rebuilt from the
		// resulting full word.
		byPattern = s.toCharArray();
		setWordInternalFormat(s);
		byPattern = m_Word.getFullWord().toCharArray();

	}

	void LockWordInternalFormat(Word wrd)
	{

		m_Word.ReplaceQueryMark(wrd.sDelim.charAt(0));
		
		String sWord = wrd.getEditedWord();
		
		m_StrHelp.setLength(0);
		LockWordInternalFormat(wrd.getFullWord());

		// Marks are 1 for upper case and 0 otherwise. A null edited word keeps the previous marks.
		if (sWord != null)
		{
			m_iWordLen = sWord.length();
			char[] chars = sWord.toCharArray();

			m_arrCapitalMark = new byte[m_iWordLen];

			for (int i = 0 ; i < m_iWordLen; i++)
			{
				if (Character.isUpperCase(chars[i]))
					m_arrCapitalMark[i] = 1;
				else
					m_arrCapitalMark[i] = 0;

			}
		}

		m_Word.Capitalize(m_arrCapitalMark);
	}
	
	boolean getLastResult()
	{
		// Either flag counts, but never while an accumulator is pending.
		return (m_bLastResult||m_bInDictionary) && m_Accumulator == null;
	}

	boolean MoveReplaceIndex(int iDir)
	{
		boolean z;
		// An index equal to the length (just past the last char) still moves.
		if (m_Word.getLocalIndex() > m_Word.localLength())
			z = false;
		else
		{
			ControlReplaceIndex(iDir);
			z = true;
		}
		return z;
	} 
	
	boolean Scroll()
	{
		boolean z = false;
		int index = m_Word.getLocalIndex();

		if (index < m_Word.localLength())
		{
			char cRep = m_Word.charAt(index);

			try
			{

				// Scroll mode wraps only the ReplaceChar call and is switched off on both the
				// normal and the exception path.
				m_ISearch.ScrollDown(true);
				ReplaceChar(true, cRep, 0); 
				byPattern[m_Word.getTotalIndex(index)] = cRep;

				m_ISearch.ScrollDown(false);
				z = m_bLastResult;
			}
			catch(Exception e)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "839 Message = " + e.getMessage());
				m_ISearch.ScrollDown(false);
			}
		}

		return z;
	}

	boolean MoveLock()
	{
		boolean z = false; int index;
		if ((index = m_Word.getLocalIndex()) < m_Word.localLength())
		{
			char cRep = m_Word.charAt(index);
			try
			{
				// Locks the current char into the pattern at its total index before the pattern is
				// pushed to search.
				byPattern[m_Word.getTotalIndex(index)] = cRep;
				
				m_ISearch.UpdateValPattern(m_byValues, byPattern, m_Word.getFullWord(), encodeMonkeyWord());
	

				ControlReplaceIndex(0);
				Result();
				z = true;
			}
			catch(Exception e)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "840 Message = " + e.getMessage());
			}
		}
		return z;
	}
	

	/**
	 * Null when not usable or when building the result throws.
	 */
	WordProcessingResult Result()
	{
		WordProcessingResult result = null;
		try
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.candidates", "Result()()");
			if (isUsable())
					result = standardResult();
		}
		catch(Exception e)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "841 Message = " + e.getMessage());
		}
		return result;
	}

}
