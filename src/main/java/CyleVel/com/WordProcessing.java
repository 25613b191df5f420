package CyleVel.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

public abstract class WordProcessing {
	private static final boolean DEBUG_APPEND_TIME = false;
	private static final boolean DEBUG_RECOMPUTE_STATISTICS = false;
	static final int MIN_WORD_LEN_FOR_SAME_LEN_SEARCH = 3;
	static final int MIN_WORD_LEN_FOR_SEARCH = 2;
	/**
	 * Milliseconds per key press; a slower average marks typing as accurate.
	 */
	private static final long SLOW_TYPING_INTERVAL = 250;
	static protected boolean DEBUG_VAL_PATTERN_PROGRESS = false ;
	protected static boolean DEBUG_SEARCH_LOOP = false ;
	protected static boolean DEBUG_RESULT_REPORT = false ;
	protected static boolean DEBUG_ADD_SYMBOL_REPORT = false ;
	protected static boolean DEBUG_DOCUMENT_RELATIONSHIPS = false;
	protected static boolean DEBUG_DICTIONARY_OPERATIONS = false;
	protected static boolean DEBUG_MONKEY = false ;
	protected static final String [] AUTO_CAPITALIZING = { "? ", "! ", ". " , "." , "\n" };
	private CoreFacade.IWPEvents events;

	CoreFacade.IExtendedSearchInfoComparator m_finalComparator;
	String m_sLastPostPrefix;
	protected boolean m_bDoAutocompose;
	boolean m_bSetWord;
	IExecutableDataRequest m_IExecDataRequest;
	Map<Character, Integer> m_externalEncoder;
	ISearchEngine m_ISearch;
	IMap m_IEncoder;
	String m_sPrefix ;
	private String[] m_arrOnLoadOptions;
	private String[] m_arrSavedFullOptions;
	ExtendedWordSearchInfo m_selected;
	private CoreFacade.IWordProcessingCB.en_search_mode m_enSearchMode = CoreFacade.IWordProcessingCB.en_search_mode.fine;
	boolean m_bNoHighMatchAnchros = false;
	TempUnaccurateTyping m_unaccurateTypingMark;
	Word m_wordAddAlert;


	class LostSpaceAlert extends CoreFacade.IWordProcessingCB.LostSpaceAlert
	{
		LostSpaceAlert() 
		{
			m_keySet = new byte[1];
			m_keySet[0] = 7;
		}
	}

	CoreFacade.IWordProcessingCB.LostSpaceAlert m_lostSpaceAlert = new LostSpaceAlert();

	int m_iRole = 0;
	int MONKEY_TO_PATTERN_FROM = 5;
	String m_sTag = "";
	boolean m_bSwipeMode = false;
	boolean m_bSevereField = true;


	protected enum e_query {
		standard, fine_name, url, mail
	}
	;

	static class ProgressTime {

		ProgressTime () {	
			m_sequentialPressees = 0;
			m_firstAddTime = System.currentTimeMillis(); 
			m_bAccurateTyping = false;
			m_lav = -1;
		}
		
		
		@Override
		public String toString()
		{
			return String.format("presses %d firstAdd %d average %d accurate " + this.m_bAccurateTyping , m_sequentialPressees, m_firstAddTime, m_lav);
		}
		
		
		int m_sequentialPressees;
		long m_firstAddTime ;  
		boolean m_bAccurateTyping;
		long m_lav;
		
		/**
		 * Timing restarts on the first press after construction or eventDelete. From the second
		 * press on, the elapsed time is divided by the press count, which includes the first
		 * press. So 3 presses over 900 ms give 300 ms per press, above SLOW_TYPING_INTERVAL, and
		 * typing counts as accurate; 3 presses over 600 ms give 200 and it does not.
		 */
		void eventAdd() {
			// The post-increment tests the old count, so the else branch only runs with the count
			// already at 2 or more.
			if (0 == m_sequentialPressees++) {
				m_firstAddTime = System.currentTimeMillis(); 
			} else if (m_sequentialPressees > 1) {
				long ellapsed = System.currentTimeMillis() - m_firstAddTime;
				long lav = ellapsed / m_sequentialPressees;
				if (lav > SLOW_TYPING_INTERVAL) {
					m_bAccurateTyping = true;
				} 	else {
					m_bAccurateTyping = false;
				}		
				// m_lav keeps the total elapsed time, not the per-press value compared above.
				m_lav = ellapsed;
			}
		}
		
		void eventDelete() {
			m_sequentialPressees = 0;
		}

	}

	ProgressTime m_times;
	
	abstract class PendingOperation implements Runnable {
		long m_lStartTime = System.currentTimeMillis();

		PendingOperation(long lEllapse) {
			// The start time from the field initializer is replaced here with now plus the delay.
			m_lStartTime = System.currentTimeMillis() + lEllapse;
		}

		boolean Try() {
			// Runs only once the delay has strictly passed; true tells the caller the operation
			// ran.
			if (System.currentTimeMillis() > m_lStartTime) { 
				this.run();
				return true;
			}
			return false;
		}
	}

	WordProcessing() {
	}

	public WordProcessing(MainFrame.Capitalizer cap, CoreFacade.GeneralManagementBlock gmb) {
		m_gmb = gmb;
		m_Capitalizer = cap;
	}
	
	public void swipe(byte[] keyNumberList, char[] charList)
	{
		// The swipe flag is set only for the duration of this Append call.
		this.m_bSwipeMode = true;
		try {
			Append(keyNumberList, charList, false);
		} catch (CoreFacade.SizeException e) {
			e.printStackTrace();
		}
		this.m_bSwipeMode = false;
	}

	public void setEvents(CoreFacade.IWPEvents events) {
		this.events = events;
	}

	/**
	 * Removes every history entry of length iLen and then of iLen - 1; with iLen 5, entries of
	 * length 5 and 4 go.
	 */
	void ClearHistoryForThisLength(int iLen)

	{
		int i ;
		int j ;
		for (j=0; j<2; j++)
		{
			// The scan restarts from the start after each removal, so shifted indices never skip
			// an entry; it ends once a full pass finds no match.
			for (;;)
			{
				int index = -1 ;
				for (i=0; i<m_History.size(); i++) 
				{
					if (m_History.get(i).m_iLen == iLen) 
					{
						index = i ;
						break ;
					}
				}

				if (index >= 0) 
				{
					m_History.remove(index);
				} else {
					break ;
				}
			}

			iLen-- ;
		}
	}


	String getTagString() {
		return this.m_sTag;
	}

	boolean isFreezed() {
		return this.m_bFreezed;
	}

	public void AppendMonkeyWord(char c) {
		if ( CoreFacade.DEBUG_PRINT.USE_LOG)
			 CLog.log("debug.monkey",  CoreFacade.DEBUG_PRINT.Format("(?)WordProcessing.AppendMonkeyWord, m_bPreciseOnly->[%s] wordLen=%d", Boolean.toString(this.m_bPreciseOnly), m_iWordLen));
		// Shift and caps lock only uppercase characters after the first one typed.
		if (m_iWordLen > 0)
		{
			if (m_Capitalizer.isShift() || m_Capitalizer.isCaps())
			{
				c = Character.toUpperCase(c);
			}
		}

		if ( CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.monkey",  CoreFacade.DEBUG_PRINT.Format("(-)WordProcessing.AppendMonkeyWord %s [%c] isShift->[%s] isCaps->[%s]", m_sMonkeyWord, c, m_Capitalizer.isShift(), m_Capitalizer.isCaps()));

		char [] szWord ;
		// Explicit correction writes the character at the cursor position instead of always
		// appending.
		if (IsExplicitCorrection())
		{
			szWord = m_sMonkeyWord.toCharArray();
			// The local index is shifted by the accumulated text so it counts positions across the
			// whole exported word: index 1 after an accumulated "ab" becomes 3.
			int index = m_Word.getLocalIndex();

			if (null != m_Accumulator)
				if (null != m_Accumulator.m_Accumulator)
				{
					String s = m_Accumulator.m_Accumulator.getLocalWord();
					if (s != null && s.length() > 0)
						index += s.length();
				}


			if ( CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.monkey",  CoreFacade.DEBUG_PRINT.Format("(-) !!!!!ExplicitCorrection %d %d", index, m_iWordLen));
			// With no cursor position, the first '\0' in the monkey word, or else its last
			// character, becomes the target.
			if (index == -1)
			{
				int i ;
				int len = szWord.length ;
				for (i=0; i<len; i++)
				{
					if (szWord [i] == '\0')
					{
						break ;
					}
				}

				// An empty monkey word leaves i at -1, so nothing is written below.
				if (i== len)
				{
					i--; // no '\0' in m_sMonkeyWord: take its last position
				}

				index = i ;
			}


			if (index >=0)
			{
				// Positions at or past the typed length grow the word; earlier positions replace
				// one character.
				if (index >= m_iWordLen)
				{
					m_sMonkeyWord += c;
				} 
				else
				{
				 szWord [index] = c;
				 m_sMonkeyWord = new String(szWord);
				}
			}

		} else {
			m_sMonkeyWord += c;
		}
		CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord , "AppendMonkeyWord");
		if ( CoreFacade.DEBUG_PRINT.USE_LOG)
			 CLog.log("debug.monkey",  CoreFacade.DEBUG_PRINT.Format("(+)WordProcessing.AppendMonkeyWord %s [%c]", m_sMonkeyWord, c));
	}


	public String getMonkeyWord() {
		if ( CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.monkey",  CoreFacade.DEBUG_PRINT.Format("getMonkeyWord->[%s] [%d][%d]  full==%d", m_sMonkeyWord, m_sMonkeyWord.length(), m_iWordLen,  LenWordPlusAccumulator()));
		String s ;
		// A monkey word shorter than the typed word plus accumulated text is returned as empty
		// rather than partial.
		if (m_sMonkeyWord.length() < LenWordPlusAccumulator())
		{
			s = "";
		}
		else 
		{
			if (DEBUG_MONKEY) {
				CLog.m_ILog.Log("debug.monkey", String.format("get monkey word %s", m_sMonkeyWord));
			}
			s = m_sMonkeyWord;
		}

		return s ;
	}

	void HandleEndingCheck() {
		// Outside pattern mode the ending pattern is cleared first, but non-empty filters below
		// still set it.
		if (!m_bPatternMode) {
			m_ISearch.setEndingPattern(null, null, -1);
		}

		// The character and value filters are passed as parallel arrays; the character list alone
		// decides whether a pattern is set.
		Character[] chars = new Character[m_EndingPatternFilter.size()];
		Byte[] values = new Byte[m_EndingValueFilter.size()];
		m_EndingPatternFilter.toArray(chars);
		m_EndingValueFilter.toArray(values);
		if (chars.length > 0) {
			m_ISearch.setEndingPattern(values, chars, m_iEndingBegin);
		} else {
			m_ISearch.setEndingPattern(null, null, -1);
		}

	}

	


	boolean m_bFineTyping = false;

	class CapitalizerCallback implements ICapitalizerCallback {

		@Override
		public String capitalizeByYourMask(String str) {
			// Uppercases each typed position whose capital mark is nonzero; str and
			// m_arrCapitalMark must hold at least m_iWordLen entries.
			char[] arrWord = str.toCharArray();
			int i;
			for (i = 0; i < m_iWordLen; i++) {
				if (m_arrCapitalMark[i] != 0) {
					arrWord[i] = Character.toUpperCase(arrWord[i]);
				}
			}

			// With caps lock, characters past the typed length, such as a completion's tail, are
			// uppercased as well: typed "he" marked {1,0} completing to "hello" gives "HeLLO".
			if (m_Capitalizer.isCaps() && m_iWordLen < arrWord.length) {
				for (i = m_iWordLen; i < arrWord.length; i++) {
					arrWord[i] = Character.toUpperCase(arrWord[i]);
				}
			}

			return new String(arrWord);
		}

	}

	public String[] m_arrSameLengthOptions = new String[0];

	class replacedPattern {

		replacedPattern(char[] pattern, ArrayList<Character> ending) {
			m_pattern = pattern;
			m_Ending = ending;
		}

		char[] m_pattern;
		ArrayList<Character> m_Ending;
	}

	HashMap<Integer, replacedPattern> m_ReplacedPatterns = new HashMap<Integer, replacedPattern>();
	boolean m_bLinkedChainSuccess = false;
	char[] byPattern = new char[0];

	boolean bNoReplace = false;
	byte[] m_arrCapitalMark = new byte[0];
	protected String m_sNextCompletionCandidate = null;
	protected boolean m_bInDictionary = false;
	public String m_sNextDefaultCandidate = null;
	public boolean m_bLock = false;
	boolean m_bBreakChain = false;
	public boolean m_bAutoCompleted = false;
	private boolean m_bPreciseOnly = false;

	int m_iWordLen = 0; // max length of the word as actually typed
	int m_iEndingLen = 0; // how much charactes of the word typed belong to the
							// end of the word
	int m_minWordLenForPatternMode = 1;
	char m_cInheritedQueryMark = '\0';
	e_query m_QueryType = e_query.standard ;
	
	char[][] m_arrCandidatesHistory = new char[10][];

	protected boolean m_bLongWordPrefference = false;
	protected boolean m_bNoReasonToSearch = false;
	protected int m_nUnknownSeqStart = -1;
	protected int m_nFreezedFrom = -1;
	int m_iEndingBegin = -1;

	protected boolean m_bPatternMode = false;

	ArrayList<Character> m_EndingPatternFilter = new ArrayList<Character>();
	ArrayList<Byte> m_EndingValueFilter = new ArrayList<Byte>();

	protected class Accumulator {
		Word m_Accumulator;

		char[] byPattern = new char[0];
		byte[] byValues = new byte[0];

		Accumulator copy() {
			Accumulator res = new Accumulator();
			res.m_Accumulator = m_Accumulator.copy();
			return res;
		}

	}
	;

	protected Accumulator m_Accumulator = null;



	Hashtable<String, PendingOperation> m_PendingOperations = new Hashtable<String, PendingOperation>();



	boolean m_bDontInheritWord = false;

	boolean m_bSearchCaseSensentive = false;

	boolean m_bDeleteFromDictinary = false;

	Hashtable<String, Long> m_Debug = new Hashtable<String, Long>();

	class RemainingOperationData {
		String m_sAddToDictionary = null;
		String m_sDeleteFromDictionary = null;
		public byte[] m_Casemask;
		Object m_oPrivateChildData;
	}

	RemainingOperationData m_Remaining = new RemainingOperationData();

 


	RemainingOperationData m_RemoveOperations = new RemainingOperationData();
	RemainingOperationData m_AsyncAddWord = new RemainingOperationData();

	boolean m_bDebugCall = true;
	private boolean m_bDebugExplicit = false;

	boolean forceShift_ = false;

	StringBuilder m_DebugHelp = new StringBuilder();
	String m_sLastFinalizingSymbol = "";

	int[] m_arrDummy = new int[1];

	protected final String[] CHAIN_BREAKING_SYMBOLS = { "? ", "! ", ". ", "   " };
	protected final String[] COMPATABLE_SPECIAL = { String.valueOf('º'), "@",
			"#", "&", "-", "_", "'", "." };

	protected String m_Terminating = "";

	boolean m_bAmbigiousError = false;

	public boolean m_bLastResult = false;

	StringBuilder m_StrHelp = new StringBuilder();

	protected boolean m_bRejectMode = false;

	private IWPCallbacks m_IWPCallbacks = null;

	boolean m_bForceAmbig = false;

	ArrayList<ExtendedWordSearchInfo> m_ExtendedSearchInfo = new ArrayList<ExtendedWordSearchInfo>();


	boolean m_bPredictingNextWord = false;

	private boolean DEBUG_EXTERNAL_ENCODER = false;

	protected boolean m_bExplicitCorrection = false;
	byte[] m_byValues = new byte[0];
	boolean m_bTrailHistoryForce = false;
	boolean m_bPathSelectedByUser = false;

	ArrayList<WordHistoryEntry> m_History = new ArrayList<WordHistoryEntry>();

	char[] m_arrAutoCap = { '\0', '\0' };

	protected String m_sPreviousCandidate = null;

	protected boolean m_bCheckForCorrectionAlways = true;

	int m_iLastCoarseIndex = -1;
	
	ArrayList<String> m_listUnusedCandidates = new ArrayList();

	boolean m_bAutoCorrectionOn = true;
	protected boolean m_bAutoCorrectReject = false;
	protected int m_iSelectedWordPositionInCandidates = -1;
	protected int m_iDontSearchFromThisLength = 150;
	protected boolean DEBUG_INHERITANCE = false;
	int m_nStartCorrectionOnDemandFrom = 1;
	boolean m_bFreezed = false;
	private int m_iFrozenOnLength = -1;
	protected Word m_Word = new Word();
	protected Word m_Temp = new Word();
	int m_iRejectCount = 0;
	protected int m_lenAutoCorrectionStart = -1;
	protected int m_lenAttemptMonkey2Pattern = -1;
	protected int m_defaultMaxGroupForAutoCorrection = 1;
	Word m_PrevFinalWord = new Word();
	protected boolean m_bPrefixUsed = false;
	boolean m_bSplitByConnectors = false;
	int m_MaxExpectedCandidates = 6;
	String[] m_Subwords = null;
	String m_sCurrLocal = "";
	boolean m_bLocalChanged = false;
	int m_iLocalWord = -1;
	String m_sMonkeyWord = "";
	HashMap<Integer, byte[]> m_mapMonkeyCodes = new HashMap<Integer, byte[]>();
	String[] m_sAutoURLPrefix = { "http://", "https://", "http://www.", "https://www." };

	LinkedList<Runnable> m_listAsyncJobs = new LinkedList<Runnable>();

	class TempUnaccurateTyping {
		int m_startFrom = -1;
		int m_origMode = -1;
		TempUnaccurateTyping(int len, int mode)
		{
			m_startFrom = len;
			m_origMode = mode;
		}
	}

	MainFrame.ICollectAsyncTasks m_externalRequestCollector = null;

	CapitalizerCallback m_capitalizerCallback = new CapitalizerCallback();
	CoreFacade.GeneralManagementBlock m_gmb;
	MainFrame.Capitalizer m_Capitalizer;

	/**
	 * Slots fill from the front, so the first null slot ends the search; an equal array found
	 * before it means nothing is added.
	 */
	void AddExportCandidatesHistory(char[] any) {
		int index = -1;
		int iL = m_arrCandidatesHistory.length;
		int iLen = any.length;
		for (int i = 0; i < iL && index == -1; i++) {
			if (m_arrCandidatesHistory[i] == null) {
				index = i;
				break;
			}
			int iLenCurr = m_arrCandidatesHistory[i].length;
			boolean bExist = true;
			if (iLen == iLenCurr) {
				for (int j = 0; j < iLen && bExist; j++) {
					if (m_arrCandidatesHistory[i][j] != any[j]) {
						bExist = false;
					}
				}
				if (bExist) {
					return;
				}
			}
		}
		if (-1 == index) {
			// history is full: grow it
			char[][] arrNew = new char[iL + 100][];
			// Growth is by 100 slots, and the new entry takes the first of them, index iL.
			System.arraycopy(m_arrCandidatesHistory, 0, arrNew, 0, iL);
			m_arrCandidatesHistory = arrNew;
			index = iL;
		}
		// The array itself is stored, so later changes to it show in the history.
		m_arrCandidatesHistory[index] = any;
	}

	void PulseFineNameContext() {
		// Toggles between standard and fine-name only between words, and never out of url or mail
		// queries.
		if (!isInProgress() && m_QueryType != e_query.url && m_QueryType != e_query.mail) {
			if (m_QueryType == e_query.fine_name) {
				m_QueryType = e_query.standard;
			} else {
				m_QueryType = e_query.fine_name;
			}
			boolean bFineName = m_QueryType == e_query.fine_name;
			m_Capitalizer.setHeaderContext(bFineName);
			// onStartOfDocument runs only if the capitalizer accepted the header context.
			if (m_Capitalizer.isHeaderContext()) {
				onStartOfDocument();
			}
		}
	}

	void HeaderContext() {
		m_Capitalizer.setHeaderContext(true);
		if (m_Capitalizer.isHeaderContext()) {
			onStartOfDocument();
		}
		if (DEBUG_DOCUMENT_RELATIONSHIPS && CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.word", "StartDocument beginning=" + String.valueOf(m_Capitalizer.isHeaderContext()));
	}

	boolean isHeaderContenxt() {
		return m_Capitalizer.isHeaderContext();
	}

	boolean isInProgress() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("GRAB", " WordLen=" + m_iWordLen);
		// A word counts as in progress while characters are typed or earlier parts wait in the
		// accumulator.
		return m_iWordLen > 0 || m_Accumulator != null;
	}

	public void setStandardContext() {
		// A fine-name context is kept; only other contexts reset to standard.
		if (m_QueryType != e_query.fine_name) {
			m_QueryType = e_query.standard;
		}
	}

	void AppendAccumulator(Word w) {
		// Words that are not set are ignored. The first word is copied with its mark symbol
		// cleared and its edited text as local word; later words only extend that local word.
		if (w.isSet()) {
			if (m_Accumulator == null) {
				m_Accumulator = new Accumulator();
				m_Accumulator.m_Accumulator = w.copy();
				m_Accumulator.m_Accumulator.setMarkSymbol('\0');
				String s = w.getEditedWord();
				m_Accumulator.m_Accumulator.setLocalWord(s);
			} else {
				String sLocal = m_Accumulator.m_Accumulator.getLocalWord();
				sLocal = sLocal + w.getLocalWord();
				m_Accumulator.m_Accumulator.setLocalWord(sLocal);
			}
			onAppendAccumulator(w);
		}
	}

	public String getExportWord() {
		if (m_Accumulator != null && m_Accumulator.m_Accumulator != null && CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.accumulator", "getExportWord acc=" + m_Accumulator.m_Accumulator.getLocalWord());
		String sRes;
		// The result is the accumulated edited text followed by the current word's edited text
		// when one is set.
		if (m_Accumulator != null && m_Accumulator.m_Accumulator != null) {
			sRes = m_Accumulator.m_Accumulator.getEditedWord();
			if (m_Word.isSet()) {
				sRes = sRes + m_Word.getEditedWord();
			}
		} else {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.workflow", "getExportWord()->getEditetedWord");
			sRes = m_Word.getEditedWord();
		}
		return sRes;
	}

	protected String getInternalWord() {
		// With an accumulator, only its full word is returned, without the current word.
		return m_Accumulator == null ? m_Word.getFullWord() : m_Accumulator.m_Accumulator.getFullWord();
	}

	public byte[] getExportedBytes() {
		byte[] arrLastBytes = getValues();
		if (m_Accumulator != null) {
			// The accumulated part is re-encoded from its edited text; 3 accumulated bytes and 2
			// current values give 5 bytes, accumulated first.
			byte[] arrAccumulated = m_IEncoder.Encode(m_Accumulator.m_Accumulator.getEditedWord());
			if (!m_Word.isSet()) {
				arrLastBytes = arrAccumulated;
			} else {
				int iLen2 = arrLastBytes.length;
				int iLen1 = arrAccumulated.length;
				byte[] arrRes = new byte[iLen1 + iLen2];
				System.arraycopy(arrAccumulated, 0, arrRes, 0, iLen1);
				System.arraycopy(arrLastBytes, 0, arrRes, iLen1, iLen2);
				arrLastBytes = arrRes;
			}
		}
		return arrLastBytes;
	}

	boolean FinalizeAccumulator() {
		return true;
	}

	public char[] getExportedPattern() {
		char[] arrLastPattern = patternMask();
		if (m_Accumulator != null) {
			// Accumulated characters serve as the pattern for the earlier part, in front of the
			// current pattern mask.
			char[] arrAccumulated = m_Accumulator.m_Accumulator.getEditedWord().toCharArray();
			if (!m_Word.isSet()) {
				arrLastPattern = arrAccumulated;
			} else {
				int iLen2 = arrLastPattern.length;
				int iLen1 = arrAccumulated.length;
				char[] arrRes = new char[iLen1 + iLen2];
				System.arraycopy(arrAccumulated, 0, arrRes, 0, iLen1);
				System.arraycopy(arrLastPattern, 0, arrRes, iLen1, iLen2);
				arrLastPattern = arrRes;
			}
		}
		return arrLastPattern;
	}

	/**
	 * Cursor position across accumulated text and current word: a 4-character accumulator and
	 * local index 2 give 6.
	 */
	int getIndex() {
		int length;
		if (m_Accumulator != null) {
			length = m_Accumulator.m_Accumulator.getLocalWord().length();
			if (m_Word.isSet()) {
				length += m_Word.getLocalIndex();
			}
		} else {
			length = m_Word.getLocalIndex();
		}
		return length;
	}

	void EndOfWordProcessingStage() {
		// The copy is taken before m_Word is replaced, so the check below still sees the finished
		// word.
		Word tmp = m_Word.copy();
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format("EndOfWordProcessingStage tmp=[%s]", tmp.getEditedWord()));
		AppendAccumulator(m_Word);
		m_Word = new Word();
		OnEndOfWordProcessingState();
		// The prefix is restored on the fresh word, after the end-of-word hook has run.
		m_Word.RestorePrefix();
		if (m_Accumulator != null && m_Accumulator.m_Accumulator != null && CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.accumulator", "EndOfWordProcessingStage acc=" + m_Accumulator.m_Accumulator.getLocalWord());
		if (m_IEncoder.isExceptionForAutocompose(tmp.getLocalWord()) && isUsable()) {
			m_PrevFinalWord = tmp;
		}
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.workflow", "Endof wordprocessingstage -->Reset()");
		// Reset runs last, after the accumulator and m_PrevFinalWord have been updated.
		Reset();
	}

}
