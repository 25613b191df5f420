package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Word-editing logic: adding and removing characters from the group vectors,
 * accepting precise input, and arranging the final word result.
 */
/**
 * Abstract base that turns typed symbols into dictionary lookups, corrections and dictionary
 * additions for the current word.
 */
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

	/**
	 * Runs every pending operation whose delay has passed and returns how many ran; operations not
	 * yet due stay queued for a later call.
	 */
	private int DoPendingOperations() {
		if (m_PendingOperations.size() == 0)
			return 0;

		int iRes = 0;

		Iterator<Map.Entry<String, WordProcessing.PendingOperation>> it = m_PendingOperations
				.entrySet().iterator();

		// Keys are collected and removed after the loop because removing from the Hashtable while
		// iterating its entry set would make the iterator fail.
		ArrayList<String> done = new ArrayList<String>();
		while (it.hasNext()) {
			Map.Entry<String, WordProcessing.PendingOperation> next = it.next();
			if (next.getValue().Try()) {
				done.add(next.getKey());

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.pospone", "Pending operations");
				iRes++;
			}
		}

		int len = done.size();
		for (int i = 0; i < len; i++)
			m_PendingOperations.remove(done.get(i));

		return iRes;
	}

	boolean TryTakeFromAccumulator() {

		if (m_Accumulator != null) {
			// sDelim must not be empty, because only its first character replaces the query mark.
			m_Word.ReplaceQueryMark(m_Accumulator.m_Accumulator.sDelim
					.charAt(0));
			setWordInternalFormat(m_Accumulator.m_Accumulator.getFullWord());
			m_bLastResult = m_bInDictionary;
			char[] arrLocal = m_Word.getLocalWord().toCharArray();
			// m_arrCapitalMark and the local word must both hold at least m_iWordLen entries.
			for (int i = 0; i < m_iWordLen; i++)
				m_arrCapitalMark[i] = (byte) (Character.isUpperCase(arrLocal[i]) ? 1
						: 0);
			return true;
		} else
			return false;
	}

	/**
	 * Arrays and filter lists are cloned so that later edits do not change the snapshot, but the
	 * saved full options array is shared by reference.
	 */
	WordState save(String sLabel) {
		WordState ws = new WordState();
		ws.m_bPreciseCorrection = m_bExplicitCorrection;
		ws.m_byPattern = byPattern.clone();
		ws.m_arrCapitalMark = m_arrCapitalMark.clone();

		ws.m_byValues = m_byValues.clone();
		ws.m_byValidity = m_ISearch.getWordValidityMask();
		ws.m_WordState = m_Word.copy();
		ws.m_bNoReplace = bNoReplace;
		ws.m_bLastResult = m_bLastResult;
		ws.m_bInDictionary = m_bInDictionary;
		ws.m_iWordLen = m_iWordLen;
		ws.m_bFreezed = m_bFreezed;
		ws.m_iFrozenOnLength = m_iFrozenOnLength;

		ws.m_QueryType = m_QueryType;
		ws.m_arrFullOptions = m_arrSavedFullOptions;
		ws.m_sMonkeyWord = new String(m_sMonkeyWord);

		ws.m_bPatternMode = m_bPatternMode;
		ws.m_iEndingBegin = m_iEndingBegin;
		ws.m_lenAutoCorrectionStart = m_lenAutoCorrectionStart;
		ws.m_bAutoCorrectReject = m_bAutoCorrectReject;
		ws.m_EndingPatternFilter = (ArrayList<Character>) m_EndingPatternFilter
				.clone();
		ws.m_EndingValueFilter = (ArrayList<Byte>) m_EndingValueFilter.clone();

		if (m_sNextCompletionCandidate != null)
			ws.m_sNextCompletionCandidate = new String(
					m_sNextCompletionCandidate);

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.next", CoreFacade.DEBUG_PRINT.Format(
					"WordProcessing.Load, m_History->[%s]", String.valueOf(m_History)));

		// A null accumulator throws here, and the exception is only logged, so the snapshot keeps
		// no accumulator.
		try {
			ws.m_Accumulator = m_Accumulator.copy();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.exception", "808 Message = " + e.getMessage());
		}

		ws.m_iSelectedWordPositionInCandidates = m_iSelectedWordPositionInCandidates;
		ws.m_bForceTrailHistory = m_bTrailHistoryForce;

		ws.m_ExtendedSearchInfo = (ArrayList<ExtendedWordSearchInfo>) m_ExtendedSearchInfo
				.clone();

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.save", "from " + sLabel + " Saved State="
					+ valCharDebugReport());

		return ws;
	}

	int doRemainingOperation() {
		onTimerTick();
		return 0;
	}

	protected void DeleteFromDictionary() {
		WordState ws = null;
		String sWord = null;
		if (m_Word.isSet()) {
			ws = save("DeleteFrom..");
			sWord = m_Word.getFullWord();

			// equalsIgnoreCase returns false for a null pending word, so without a pending delete
			// the current word is restored unchanged.
			if (sWord.equalsIgnoreCase(m_Remaining.m_sDeleteFromDictionary)) {

				// When the edited word is the one being deleted, the first completion option is
				// restored in its place after the deletion.
				List options = m_ISearch.getCurrentWordCompletionOptions(true,
						-1);

				if (options != null && options.size() > 0) {
					ExtendedWordSearchInfo ei = (ExtendedWordSearchInfo) options
							.get(0);
					sWord = ei.getWord();
				}
			}

		}

		setWordForAdd(m_Remaining.m_sDeleteFromDictionary, true);
		try {

			m_ISearch.deleteCurrentWord();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ws != null) {
			Load(ws);
			if (sWord != null) {
				setWordInternalFormat(sWord);
			}

			if (!m_bInDictionary) {
				m_bExplicitCorrection = true;
			}

		}

		// This also drops any pending add, since both requests live in the same object.
		m_Remaining = new RemainingOperationData();
	}

	protected boolean TryAddToDictionary() {
		if (m_Remaining.m_sAddToDictionary != null) {

			boolean res = false;
			String s = m_Remaining.m_sAddToDictionary;
			m_Remaining.m_sAddToDictionary = s;

			if (DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG) {
				CLog.log("debug.divtionary.add", CoreFacade.DEBUG_PRINT.Format(
						"=== Adding to dictionary ==>[%s]",
						m_Remaining.m_sAddToDictionary));
			}

			// The pending word is cleared before the engine is called, so a failing add is not
			// retried on the next call.
			setWordForAdd(m_Remaining.m_sAddToDictionary, true);
			m_Remaining.m_sAddToDictionary = null;

			// The result is true only when the word was missing and has now been added.
			if (!m_ISearch.isCurrentWordInDictionary()) {
				m_ISearch.addCurrentWord();
				res = true;

				if (DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG) {
					CLog.log("debug.divtionary.add", "ADDED!");
				}
			}

			return res;
		} else {
			return false;
		}
	}

	protected boolean TryRemoveFromDictionary() {
		if (m_RemoveOperations.m_sAddToDictionary != null) {

			if (DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG) {
				CLog.log("debug.divtionary.add", "Removing from dictionary  "
						+ m_RemoveOperations.m_sAddToDictionary);
			}

			m_ISearch.setCurrentWord(m_RemoveOperations.m_sAddToDictionary);

			boolean res = false;
			// The result is true whenever the word was found, even if deleteCurrentWord threw.
			if (m_ISearch.isCurrentWordInDictionary()) {
				try {
					m_ISearch.deleteCurrentWord();
				} catch (Exception e) {
					e.printStackTrace();
				}
				res = true;

				if (DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG) {
					CLog.log("debug.divtionary.add", "REMOVED!");
				}
			}

			return res;
		} else {
			return false;
		}
	}

	/**
	 * Returns null instead of throwing when the pattern cannot be cut.
	 */
	char[] patternMask() {
		try {
			return cutCharArray(byPattern);
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.exception", "809 Message = " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns null instead of throwing when the values cannot be cut.
	 */
	byte[] getValues() {
		try {
			return cutByteArray(m_byValues);
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.exception", "810 Message = " + e.getMessage());
			return null;
		}
	}


	/**
	 * A null prefix discards the current word; otherwise the pattern and values are rebuilt from
	 * the full word and the engine is locked on it.
	 */
	void setPrefix(String s, String sLabel) {
		if (!isInProgress()) {
			if (s == null)
				m_Word = new Word();
			else {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.workflow",
							"WordProcessing.SetPrefix Setting prefix " + s
									+ " called from " + sLabel);
				m_Word.setPrefix(s);

				String sS = m_Word.getFullWord();

				byPattern = sS.toCharArray();
				m_byValues = m_IEncoder.Encode(sS);

				m_ISearch.setCurrentWord(sS);
				m_ISearch.LockWord();
			}
		}
	}

	
	public String valCharDebugReport() {
		if (!CoreFacade.DEBUG_PRINT.VAL_CHRAS_DEBUG_REPORT)
			return "";

		StringBuilder sbV = new StringBuilder();
		StringBuilder sbP = new StringBuilder();

		sbV.append("values=");
		sbP.append("PATTERN_TERM=");

		// byPattern is read at each index of m_byValues, so it must be at least as long.
		for (int i = 0; i < m_byValues.length; i++) {
			sbV.append(m_byValues[i]);
			sbP.append(byPattern[i]);

			if (i < m_byValues.length - 1) {
				sbV.append(',');
				sbP.append(',');
			}
		}

		sbV.append(" word=");
		sbV.append(m_Word.getFullWord());
		sbV.append(" constraints={");

		sbV.append("}  ");

		return " " + sbV.toString() + " " + sbP.toString();
	}

	/**
	 * The engine is assigned before the bundles are fetched, so it stays set even if fetching the
	 * bundles fails.
	 */
	void setEngine(ISearchEngine ISearch) {

		m_ISearch = ISearch;
		try {				
			HashMap<Character, IWPCallbacks.symbMap> map = m_IWPCallbacks.getAllBundles();

			m_ISearch.setSymbolBundles(map);
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.exception", "811 Message = " + e.getMessage());
		}
	}

	void setEncoder(IMap Map) {
		m_IEncoder = Map;
	}

	/**
	 * Returns 0 when the local word cannot be read.
	 */
	int NOfCharacters() {
		try {
			int n = m_Word.getLocalWord().length();
			return n;
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.exception", "812 Message = " + e.getMessage());
			return 0;
		}
	}

	public Word getCurrentlyEditedWord() {
		return m_Word;
	}

	/**
	 * In ending mode the result is always true; otherwise it is true only for an index from 0 up
	 * to m_iWordLen minus one.
	 */
	boolean CansCorrect() {
		boolean bRes = true;
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.workflow",
					CoreFacade.DEBUG_PRINT.Format("current index %d",
							m_Word.getLocalIndex()));
		if (!isEndingCase()) {
			if (m_Word.getLocalIndex() < 0)
				return false;
			else
				try {
					bRes = m_iWordLen > m_Word.getLocalIndex();
				} catch (Exception e) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.exception",
								"813 Message = " + e.getMessage());
					bRes = false;
				}
		}
		return bRes;
	}

	/**
	 * Returns the first filter position holding the character 0, or -1 when there is none.
	 */
	int getEndingCorrectIndex() {
		int len = m_EndingPatternFilter.size();

		if (len == 0)
			return -1;

		for (int i = 0; i < len; i++) {

			if (m_EndingPatternFilter.get(i).charValue() == 0)
				return i;
		}

		return -1;
	}

	private boolean isEndingCase() {
		return m_bPatternMode && (getEndingCorrectIndex() >= 0);
	}

	private void queryCurrentCandidates(boolean bSameLength, int label) {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.completion", " candidatesListForExport role="
					+ String.valueOf(m_iRole) + " state= "
					+ valCharDebugReport());

		try {
			m_ISearch.getCurrentWordCompletionOptions(bSameLength, label);
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.exception", "814 Message = " + e.getMessage());
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.completion",
						"exception in m_ISearch.getCurrentWordCompletionOptions="
								+ e.getMessage());
		}
	}

	int QueryPrefix(String s) {
		return -1;
	}

	boolean isPrecise() {
		return m_bPreciseOnly;
	}

	/**
	 * Works on a copy so m_Word is left unchanged, and returns null if any step throws.
	 */
	String Capitalize(String s, boolean bFullWord) {

		int len = 0;
		if (m_arrCapitalMark != null) {
			len = m_arrCapitalMark.length;

		}



		try {
			Word temp = this.m_Word.copy();

			if (bFullWord) {
				temp.setFullWord(s);
			} else {
				temp.setLocalWord(s);
			}

			// In caps mode the marks are applied through CapitalizeToTail instead of Capitalize.
			if (!m_Capitalizer.isCaps())
				temp.Capitalize(m_arrCapitalMark);
			else
				temp.CapitalizeToTail(m_arrCapitalMark);

			return bFullWord ? temp.getFullWord() : temp.getEditedWord();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.exception", "815 Message = " + e.getMessage());
			return null;
		}
	}

	void InheritPrefix() {
		if (!m_Word.isSet()) {
			if (DEBUG_VAL_PATTERN_PROGRESS)
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.word", CoreFacade.DEBUG_PRINT.Format(
							"INHERIT_PREFIX %s", m_PrevFinalWord.m_sPrefix));
			setPrefix(m_PrevFinalWord.getPrefix(), "from inherit prefix");
		}
	}

	void InheritWord(String sLabel) {
		// This flag is cleared even when a word is already set and nothing is inherited.
		m_bPrefixUsed = false;
		if (!m_Word.isSet()) {
			String sWord = m_PrevFinalWord.getLocalWord();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(
						"InheritWord->[%s]", sWord));

			String sPrefWord = m_PrevFinalWord.getPrefixWord();

			if (sPrefWord == null)
				sPrefWord = "";

			if (sPrefWord.length() > 0)
				sPrefWord += " ";

			sPrefWord += sWord;

			if (sPrefWord.length() > 0) {
				// Splitting on a single space leaves empty tokens between doubled spaces, while
				// trailing empty tokens are dropped by split.
				String[] arrComposed = sPrefWord.split("\\ ");
				int len = arrComposed.length;
				int iStart = 0;
				// Only the last four space-separated tokens are kept, so "a b c d e f" gives
				// iStart 2 and the prefix "c d e f".
				if (len > 4) {
					iStart = len - 4;
				}

				String prefix = "";

				for (int i = iStart; i < len; i++) {

				
					if (i - iStart > 0)
						prefix += " ";
					prefix += arrComposed[i];
				}

				setPrefix(prefix, sLabel+"Inherit");
				if (DEBUG_INHERITANCE)
					if (CLog.m_ILog != null) {
						CLog.m_ILog.Log(
								"debug.word",
								String.format("prefix set %s prevFinal Word %s",
										prefix, m_PrevFinalWord.getLocalWord()));
					}
			} else
				m_Word.setPrefix("");
		}
	}

	void Reset() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.workflow", "Reset -- Call ResetSelection");
		
		// A mail query drops the previous final word before Inherit, so the next word starts
		// without its prefix.
		if (m_QueryType == e_query.mail) {
			m_PrevFinalWord = new Word();
			
		}
		m_bDoAutocompose = false;

		m_bFreezed = false;

		try {
			m_ISearch.Reset();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.exception", "816 Message = " + e.getMessage());
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.word",
					"ISearch.Reset()->Exception: " + e.getMessage());
		}

		m_sPreviousCandidate = null;

		m_bPathSelectedByUser = false;

		m_ReplacedPatterns.clear();
		m_lenAttemptMonkey2Pattern = -1;
		removeUnaccurateTypingMark();

		m_History.clear();

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.load", " Reset() m_ISearch=" + m_ISearch);

		// m_ISearch must already be set here, because only its Reset and setMaxCandidatesToReturn
		// calls are wrapped in try.
		m_ISearch.setRejectingList((char[][]) null);

		m_bInDictionary = false;
		m_bAutoCorrectReject = false;

		m_Word.Reset();

		m_Word.setCaseSensentive(m_bSearchCaseSensentive);
		if (m_PrevFinalWord != null)
			m_PrevFinalWord.setCaseSensentive(m_bSearchCaseSensentive);
		bNoReplace = false;
		m_arrCapitalMark = new byte[0];
		m_byValues = new byte[0];
		byPattern = new char[0];

		m_bNoReasonToSearch = false;
		m_mapMonkeyCodes.clear();
		m_lenAutoCorrectionStart = -1;
		m_nUnknownSeqStart = -1;

		m_nFreezedFrom = -1;

		ResetGroupVector();

		m_bLock = false;

		m_bExplicitCorrection = false;
		m_iWordLen = 0;

		if (m_bDebugCall && CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.word", "complete[before inerit]");
		// Inherit runs after the word and arrays are cleared, because setPrefix does nothing while
		// a word is in progress.
		Inherit();

		m_bBreakChain = false;

		m_arrCandidatesHistory = new char[10][];
		m_iRejectCount = 0;

		m_sNextCompletionCandidate = null;

		try {
			m_ISearch.setMaxCandidatesToReturn(m_MaxExpectedCandidates);
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.exception", "817 Message = " + e.getMessage());

		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.fragments", "Reset()->Remove fragments");
	}
			void ControlReplaceIndex(int iMove)
			{
				bNoReplace = false;
				
				int iLocalIndex = m_Word.getLocalIndex();
				
				try
				{
					if (m_Word.getLocalWord() == null || m_Word.getLocalWord().length() == 0)
					{
						m_Word.setLocalIndex(-1);
						return;
					}
					
					if (iMove != 0) //Cursor move
					{
						iLocalIndex += iMove;

						
						// Clamps to 0..length, so the cursor may sit one past the end: length 5,
						// index 3, move +4 gives 5, which then sets bNoReplace.
						if (m_Word.getLocalWord().length() <= iLocalIndex)
							iLocalIndex = m_Word.getLocalWord().length();

						if (iLocalIndex < 0)
							iLocalIndex = 0;
						m_Word.setLocalIndex(iLocalIndex);
						
						return;
					}

					
					if (byPattern.length == 0)
					{
						m_Word.setLocalIndex(-1);
						return;
					}
						
					Word temp = m_Word.copy();
					temp.setFullWord(String.valueOf(byPattern));
					String sLocal = temp.getLocalWord();
					char[] chars = sLocal.toCharArray();

					int index = 0;
					int i = 0;
					// Counts the leading positions that are set both in the pattern's local part
					// and in the monkey word, so the index lands on the first unresolved one; for
					// a local pattern "ab\0d" it is 2. A monkey word shorter than that makes
					// charAt throw, and the entry index is kept.
					for(char c:chars)
					{
						if (m_sMonkeyWord.charAt(i) == '\0')
							break;

						if (c == '\0')
							break;
						index++;
						i++;
					}
					iLocalIndex = index;
				}

				catch (Exception e) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "818 Message = " + e.getMessage());
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("(e) ControlReplaceIndex= [%s]", e.getMessage()));
					return;
				} finally {
						String sCurrentWord = m_Word.getLocalWord();
						if (iLocalIndex < 0 || sCurrentWord == null || sCurrentWord.length() <= iLocalIndex)
						{
							bNoReplace = true;
						}
					m_Word.setLocalIndex(iLocalIndex);
				}
			}


	void AppendGroupVector(byte byNew)
	{
		if (DEBUG_VAL_PATTERN_PROGRESS && CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("- AppendGroupVector [%s] byNew->[%s] ", valCharDebugReport(), String.valueOf(byNew)));
		
	
		m_wordAddAlert = null;
		
		if (m_gmb.m_iEditDetails > 0)
			m_Capitalizer.setHeaderContext(false);

		m_bAutoCorrectReject = false;

		if (m_QueryType == e_query.mail)
			m_Capitalizer.setHeaderContext(false);
		
		m_ExtendedSearchInfo.clear();

		
		if (m_bExplicitCorrection)
		{
			m_History.clear();
		}

		m_Word.RestorePrefix();

		
		m_iRejectCount = 0;


		int iLen = m_byValues.length;
		int iWordLen = m_iWordLen;
		

		m_bRejectMode = false;
		
		// In pattern mode the value only joins the ending filters with a '\0' placeholder; the
		// value, mark and pattern arrays and m_iWordLen stay unchanged.
		if (m_bPatternMode)
		{
			m_EndingValueFilter.add(byNew);
			m_EndingPatternFilter.add('\0');
		}
		else
		{
			byte[] arrNew = new byte[iLen + 1];
			System.arraycopy(m_byValues, 0, arrNew, 0, iLen);
			arrNew[iLen] = byNew;
			m_byValues = arrNew;
			
			byte[] arrCap = new byte[iWordLen + 1];

			try
			{
				// If the mark array is shorter than the word, arraycopy throws before copying, so
				// every earlier mark in the new array stays 0.
				System.arraycopy(m_arrCapitalMark, 0, arrCap, 0, iWordLen);
			}
			catch (Exception e) {
				
			}
			
			
			
			// Bit 1 is the capitalizer state, bit 2 header context, bit 4 forced or caps; shift
			// with caps lock gives 1|4 = 5.
			arrCap[iWordLen] = (byte)(m_Capitalizer.State() ? 1:0);
			if (m_Capitalizer.isHeaderContext())
				arrCap[iWordLen] |= 2;
			if (m_Capitalizer.m_bForce || m_Capitalizer.isCaps())
				arrCap[iWordLen] |= 4;
				
				
			m_arrCapitalMark = arrCap;
			// Header context and flags are cleared after being recorded, so they apply to this one
			// character only.
			m_Capitalizer.setHeaderContext(false);
			m_Capitalizer.downFlags();
			
			
			if (CoreFacade.DEBUG_PRINT.DEBUG_CAPS)
				CLog.log("debug.capital", "in AppendGroupVector   arrCap = " + Arrays.toString(arrCap));

			
			// The new slot is left as '\0', which marks the position as not yet precise (see
			// HasAmbigious).
			char[] pattern = new char[iLen + 1];
			System.arraycopy(byPattern, 0, pattern, 0, iLen);
			byPattern = pattern;
			
			int[] Constraints = new int[iLen + 1];
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "Append=2.7");
			Constraints[iLen] = 0;

			m_iWordLen++;
			// wordProcessingOn fires only for the first character of a word.
			if (m_iWordLen == 1 && events != null)
				events.wordProcessingOn();
			
			m_Capitalizer.unShift();
		
			if (DEBUG_VAL_PATTERN_PROGRESS && CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("+ AppendGroupVector [%s] byNew->[%s] ", valCharDebugReport(), String.valueOf(byNew)));

			if (CoreFacade.DEBUG_PRINT.DEBUG_CAPS)
				CLog.m_ILog.Log("debug.capital", String.format("caps state vector %s" , Arrays.toString(m_arrCapitalMark)));
		}
		
	}

	void CutGroupVector()
	{
		try{


			int iLen = m_byValues.length;
			
			m_wordAddAlert = null;
				
			// Each marker is dropped when the removed character is the one at whose length it was
			// set; this happens before the empty check, so it also runs when no values remain.
			if (m_iWordLen == m_nFreezedFrom)
				m_nFreezedFrom = -1; 
			
			m_mapMonkeyCodes.remove(m_iWordLen);
			
			m_ExtendedSearchInfo.clear();
			
			if (m_iWordLen == m_nUnknownSeqStart)
			{
				m_bNoReasonToSearch = false;
				m_nUnknownSeqStart = -1;
			}
			
			if (m_iWordLen == m_lenAutoCorrectionStart)
				m_lenAutoCorrectionStart = -1;
			
			if (iLen == 0)
				return;

			m_bAutoCorrectReject = false;
			m_bRejectMode = false;

			// With an ending active, only its last entry and the last monkey character are
			// removed; once the ending is empty, pattern mode ends and the cut falls through to
			// the main vectors.
			if (m_bPatternMode && m_iEndingBegin > 0)
			{
				int len = m_EndingValueFilter.size();
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.fragments", "Remove ending by BACK len -> " + String.valueOf(len));
				
				if (len > 0)
				{
					m_EndingValueFilter.remove(len - 1);
					m_EndingPatternFilter.remove(len - 1);
					
					
					int monkeyLen = m_sMonkeyWord.length();
					if (monkeyLen > 0)
					{
						m_sMonkeyWord = m_sMonkeyWord.substring(0, monkeyLen - 1);
						CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord, "CutGroupVector");
					}
					
					
					return;
				}
				else 
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.fragments", "CutGV->Remove fragments");
					RemovePatternMode();
				}
				
				
			}
				
			if (iLen <= 1)
			{
				m_byValues = new byte[]{};
				m_arrCapitalMark = new byte[]{};
				byPattern = new char[]{};
			}
			else
			{
				byte[] arrNew = new byte[iLen - 1];
				System.arraycopy(m_byValues, 0, arrNew, 0, iLen - 1);
				m_byValues = arrNew;
				
				// Marks are trimmed by word length, not by value count; when the word had one
				// character they are left as they were.
				if (m_iWordLen - 1 > 0)
				{
					byte[] arrCap = new byte[m_iWordLen - 1];
						System.arraycopy(m_arrCapitalMark, 0, arrCap, 0, m_iWordLen - 1);
						m_arrCapitalMark = arrCap;
				}
						
				char[] pattern = new char[iLen - 1];
				System.arraycopy(byPattern, 0, pattern, 0, iLen - 1);
				byPattern = pattern;
				
				int[] Constraints = new int[iLen - 1];
			}
			
			
			if (m_iWordLen > 0) m_iWordLen--;
			
			m_iRejectCount = 0;
			
			// Once the word shrinks below the no-search length, that limit returns to its default
			// of 150.
			if (m_iDontSearchFromThisLength > 0 && m_iWordLen < m_iDontSearchFromThisLength)
				m_iDontSearchFromThisLength = 150;

			if (m_iWordLen > 0)
			{
				if (m_Word.localLength() > m_iWordLen)
				{
					String s = m_Word.getLocalWord();
					s = s.substring(0, m_iWordLen);
					m_Word.setLocalWord(s);
				}
			}
			else
			{
				m_Word.setLocalWord("");
			}
			
			m_Word.RestorePrefix();
				
			if (m_sMonkeyWord != null)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.monkey", CoreFacade.DEBUG_PRINT.Format("(-)CutGroupVector ==>[%s], wlen=%d", m_sMonkeyWord, m_iWordLen));
				// A substring failure is only logged, leaving the monkey word as it was.
				int lw = LenWordPlusAccumulator();

				try
				{
					
					m_sMonkeyWord = m_sMonkeyWord.substring(0, lw);
					CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord, "CutGroupVector 1");
				}catch (Exception e) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "820 Message = " + e.getMessage());
				}
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.monkey", CoreFacade.DEBUG_PRINT.Format("(+)CutGroupVector ==>[%s]", m_sMonkeyWord));
			}


			
			
			if (forceShift_)
			{
				m_Capitalizer.forceShift();
				forceShift_ = false;
			}
			

			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Also runs after the early returns above.
			if (m_iWordLen == 0)
				m_times = null;
			else
				dynamicDelete();
		}
	}

	private void ResetGroupVector()
	{
		m_byValues = new byte[]{};
		byPattern = new char[]{};
		m_arrCapitalMark = new byte[]{};
	}

	
	boolean IsExplicitCorrection(){

		return m_bExplicitCorrection;
	}

	boolean AccurateLastCharacter(char c, boolean bGenerateResult)
	{
		boolean bRet = false;
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accents", "accurate");
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accents", CoreFacade.DEBUG_PRINT.Format("accurate %c index local %d ", c, m_iLastCoarseIndex));
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accents", CoreFacade.DEBUG_PRINT.Format("accurate %c index total %d ", c, m_iLastCoarseIndex));

		// With no recorded coarse index the last typed character is the one made precise; a
		// negative index returns false without changes.
		int index = m_iLastCoarseIndex >= 0? m_iLastCoarseIndex : m_iWordLen - 1;
		
		if (index >= 0)
		try
		{

			// byPattern holds characters before the word too, so the word index is shifted by the
			// difference: pattern length 7, word length 4, index 2 gives slot 5. The monkey word
			// is shifted the same way using LenWordPlusAccumulator.
			int iTotalIndex = byPattern.length - m_iWordLen + index;
			byPattern[iTotalIndex] = c;
			char[] monkey = m_sMonkeyWord.toCharArray();
			int iMonkeyIndex = LenWordPlusAccumulator() - m_iWordLen + index;
			// Keeps the case already shown at that position.
			if (Character.isUpperCase(monkey[iMonkeyIndex]))
				c = Character.toUpperCase(c);
			monkey[iMonkeyIndex] = c;
			m_sMonkeyWord = new String(monkey);
			CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord, "accurateLastChar");

			ReplacePreciseChar(index, c, 1);
			m_Word.Capitalize(m_arrCapitalMark);
			standardResult();
			
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accents", CoreFacade.DEBUG_PRINT.Format("Done: state %s ", valCharDebugReport()));
			bRet = true;
		}
			catch (Exception e) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "821 Message = " + e.getMessage());
			}
		return bRet;
	}

	
	/**
	 * In last-result mode the local part of the current word is used. Otherwise precise pattern
	 * characters overwrite the local word, which is then cut or padded to the pattern length;
	 * local "abc" with pattern x,\0,\0,d gives "xbcd". Padded slots may hold '\0'.
	 */
	String ArrangeWordResult()
	{
		char[] pattern = cutCharArray(byPattern);
		String sLocalWord = m_Word.getLocalWord();
		
		
		int iLenPattern = pattern.length;
		
		String sRes = null;
		
		if (m_bLastResult)
		{
			String s = getCurrentWord();
			if (s == null)
				sRes = "";
			else
			{
				m_Temp = m_Word.copy();
				m_Temp.setFullWord(s);
				
				m_Word.setLocalWord(m_Temp.getLocalWord());
				sRes = m_Word.getLocalWord();
				char[] chars = s.toCharArray();
				cutCharArray(chars);
			}
		}
		else
		{
		
			if (sLocalWord == null || sLocalWord.length() == 0)
				sRes = "";
			else
			{
				char[] arrLocal = sLocalWord.toCharArray();
				char[] arrRelevant;
				int iLen = arrLocal.length;
					
				iLen = Math.min(iLen, iLenPattern);
					
				for (int i = 0; i < iLen; i++)
				{
					if (pattern[i] != '\0')
					{
						arrLocal[i] = pattern[i];
					}
				}
				
				if (arrLocal == null)
				{
					sRes = "";
				}
				else
			{
				int iWordLen = arrLocal.length;
				
				if (iWordLen > iLenPattern)
				{
					arrRelevant = new char[iLenPattern];
					System.arraycopy(arrLocal, 0, arrRelevant, 0, iLenPattern);
					arrLocal = arrRelevant;
				}
				else if (iWordLen < iLenPattern)
				{
					arrRelevant = new char[iLenPattern];
					
					System.arraycopy(arrLocal, 0, arrRelevant, 0, iWordLen);
					System.arraycopy(pattern, iWordLen, arrRelevant, iWordLen, iLenPattern - iWordLen);
					arrLocal = arrRelevant;
				}
				
				sRes = String.valueOf(arrLocal);
				
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.completion", "ArrangeWordResult->" + sRes);
			}
			}
		}
		
		
		return sRes;
	
	}

	boolean HasAmbigious()
	{
		for(int i = 0; i < byPattern.length; i++)
		{
			if (byPattern[i] == '\0')
				return true;
		}
		
		return false;
	}

	boolean isMonkeyWordFullyPrecise()
	{
		// An empty monkey word counts as fully precise.
		int len = m_sMonkeyWord.length();
		
		for(int i = 0; i < len; i++)
			if (m_sMonkeyWord.charAt(i) == '\0')
				return false;
		
		return true;
	}

	/**
	 * Returns true when the symbol was added as a new character and false when it replaced one in
	 * place. bAdd is unboxed, so a null throws.
	 */
	public boolean PreciseOperation(Boolean bAdd, byte byCode, char cSymbol, int iSwipeFlag) throws Exception{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("[-] Inside [PreciseOperation], add->[%s], m_gmb.m_bPreciseAdd->[%s]",
				Boolean.toString(bAdd), Boolean.toString(m_gmb.m_bPreciseAdd)));
		
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("  -----------------ENTER PRECISE OPERATION Word len %d monkey %s", m_iWordLen, m_sMonkeyWord));
		
		boolean b = bAdd | m_gmb.m_bPreciseAdd;

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("[+] Inside [PreciseOperation], add->[%s]", Boolean.toString(b)));

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("PreciseIperation before sync %s [%s] %s", Boolean.toString(m_bLastResult), m_Word.getLocalWord(), valCharDebugReport()));
		m_sTag = "precise";
		Synchronize();
		int index = m_Word.getTotalIndex();

		

		// Explicit correction turns an add into a replace, but when CansCorrect is false the
		// character is added anyway.
		if (IsExplicitCorrection()) b = false;

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("[!] Inside [PreciseOperation], add->[%s], correctionMode->[%s]", Boolean.toString(b), IsExplicitCorrection()));

		
		if (!CansCorrect())
		{
			b = true;
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("Inside [PreciseOperation], add is changed->[%s]", Boolean.toString(b)));
		}
		
		if (m_bSearchCaseSensentive)
		{
			if (m_Capitalizer.State()) cSymbol = Character.toUpperCase(cSymbol);
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("MONKEY2PATTERN", "Preciseoperation() Add?=" + b + " index=" + String.valueOf(index));
			
		if (b)
		{
			m_Terminating = "";
			AddPreciseChar(m_Word.getTotalIndex(), cSymbol, iSwipeFlag);
			ToDefaultSearch();
			m_iLastCoarseIndex = m_iWordLen - 1;
			
		}
		else{
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "Preciseoperation()index=" + String.valueOf(index)+"state="+valCharDebugReport());
			byPattern[index] = cSymbol;

			m_Word.setTotalIndex(index);
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.monkey", CoreFacade.DEBUG_PRINT.Format("  ----------------- PRECISE OPERATION Word len %d monkey %s", m_iWordLen, m_sMonkeyWord));

			index = m_Word.getLocalIndex();
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "Preciseoperation() 2index=" + String.valueOf(index));
			ReplacePreciseChar(index, cSymbol, iSwipeFlag);
			
			m_Word.setLocalIndex(index + 1);
			ToDefaultSearch();
			
			m_iLastCoarseIndex = index; 
			
			// Recomputes the cursor to the first unresolved position, replacing the index + 1 set
			// above.
			ControlReplaceIndex(0);
			 
		}
		
		
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("PreciseIperation prerefresh %s %s [%s]", Boolean.toString(m_bLastResult), m_Word.getLocalWord(), valCharDebugReport()));
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word", CoreFacade.DEBUG_PRINT.Format("########## PreciseIperation after refreshfomSearch serch %s %s [%s]", Boolean.toString(m_bLastResult), m_Word.getLocalWord(), valCharDebugReport()));

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(" AddPreciseChar() after ref %s", Boolean.toString(m_bLastResult)));
		Capitalize(!b);

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("After Capitalize [f2]->index=[%d]", index));

			
		return b;
	}

	void Capitalize(boolean bIndex) {
		
		Boolean bCap =m_Capitalizer.State();
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow", " CAPITALIZE :: state="+bCap.toString());
		
		
		m_Word.copy();
		
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.monkey",
		 CoreFacade.DEBUG_PRINT.Format( "Capitalize->[%s] %s", m_sMonkeyWord, Arrays.toString(m_arrCapitalMark)));
		
		if(m_sMonkeyWord.length() > 0){
			
			char[] charsMonkey = m_sMonkeyWord.toCharArray();
			int len = m_arrCapitalMark.length;
			int lMonkeyLen = m_sMonkeyWord.length();
			
			// Capital marks are aligned to the end of the monkey word: mark len-1-i applies to
			// character lMonkeyLen-1-i. With marks [1,0] and "abc", 'b' is raised, giving "aBc".
			// The marks array must not be longer than the monkey word, and this loop sits outside
			// the try below.
			for(int i = 0;i < len;i++){
				if(m_arrCapitalMark[len - 1 - i] > 0){
					charsMonkey[lMonkeyLen - 1 - i] = Character.toUpperCase(charsMonkey[lMonkeyLen - 1 - i]);
				}
			}
			m_sMonkeyWord = new String(charsMonkey);
			if(DEBUG_MONKEY)CLog.m_ILog.Log("debug.monkey", String.format("capitalize monkey %s", m_sMonkeyWord));
		}
		
		try{
			
			if(m_Word.isSet()){
				
				m_Word.getLocalWord().length();
				byte b = (byte)((m_Capitalizer.State())?1:0);				
				int index = m_Word.getLocalIndex();				
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",
						CoreFacade.DEBUG_PRINT.Format("Capitalize f->index=[%d]", index));	
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",
							CoreFacade.DEBUG_PRINT.Format("Capitalize [f2]->index=[%d]", index));				
				m_Word.Capitalize(m_arrCapitalMark);
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",
						CoreFacade.DEBUG_PRINT.Format("Capitalize [f3]->index=[%d]", index));
			}
			
			
		}
		catch(Exception e){
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.exception", "822 Message = " + e.getMessage());
		}
	}
	protected void CapitalizePassive(){
		try{			
			m_Word.Capitalize(m_arrCapitalMark);
		}
		catch(Exception e){
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.exception", "823 Message = " + e.getMessage());
		}
	}
	public boolean ReplaceChar(boolean bAutoMoveReplace, char cChar, int iSwipeFlag) throws Exception {	
		
		if(m_bSearchCaseSensentive && m_Capitalizer.State())
		{
			cChar = Character.toUpperCase(cChar);
		}
		
		
		m_sTag = "precise";
		
		m_bInDictionary = false;
		m_bLastResult = ImplementReplace(cChar, m_Word.getLocalIndex(),iSwipeFlag);
		
		// ImplementReplace may already have set the flag; the search engine is asked only when it
		// did not.
		if(!m_bInDictionary)m_bInDictionary = m_ISearch.isCurrentWordInDictionary();
		
		try{
			int index = m_Word.getTotalIndex();
			// A negative total index writes to slot 0. An index past byPattern throws, is only
			// logged, and leaves the pattern unchanged.
			if(index < 0){
				index = 0;
			}
			byPattern[index] = cChar;
		}
		catch(Exception e){
			
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.exception", "824 Message = " + e.getMessage());
			
		}
		
		if(bAutoMoveReplace){
			refreshFromSearch();
		}
		
		Capitalize(true);
	
		return m_bLastResult;
	}	
	
	public void forceAddWord(String s)throws Exception{
		
		// The search state is saved and restored around the add, so the current search is not
		// disturbed. The dictionary check runs before the add, so m_bLastResult tells whether the
		// word was already known.
		Object Save = m_ISearch.saveSearchState();	
		
		setWordForAdd(s, false);
		
		m_bLastResult = m_ISearch.isCurrentWordInDictionary();
					
		m_ISearch.addCurrentWord();
		
		m_ISearch.restoreSearchState(Save);
		
	}
	
	void outVectorState()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("PATTERN_TERM=");
		int i;
		// Both loops run over m_byValues.length, so byPattern must be at least as long as
		// m_byValues.
		for(i = 0; i < m_byValues.length;i++){
			sb.append(byPattern[i]);
		}
		sb.append(" values=");
		for(i = 0; i < m_byValues.length;i++){
			sb.append(m_byValues[i]);
		}
		sb.append(" constraints=");
		
	}
	
	void ImplementAdd(int iCode, int iConstraint)
	{
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",
				"ImplementAdd Before AppendGroupVector role=" + String.valueOf(m_iRole) + " code="
				+ String.valueOf(iCode) + " " + valCharDebugReport());
		
		// Only the low 8 bits of the code are kept; for example 300 becomes 44.
		byte byCode = (byte)iCode;
		try{
			AppendGroupVector(byCode);
		}
		catch(Exception e){
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow", "ImplementAdd in  catch  e = " + e.getMessage());
		}
		
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",
				CoreFacade.DEBUG_PRINT.Format("Implement Add after append IsResonTpSearch? %s ExplicitCorr =%s",
				Boolean.toString(m_bNoReasonToSearch), Boolean.toString(IsExplicitCorrection())));
		
		m_Terminating = "";
		outVectorState();
		m_Word.getEditedWord();
		m_bInDictionary = false;
		
		if(m_bNoReasonToSearch)
		{
			//no search: the word is extended with a placeholder character
			String sLocalWord = m_Word.getLocalWord();
			// The word still grows by one character per keystroke, so lengths stay in step with
			// the vectors. The monkey word is padded only while it is shorter than m_iWordLen.
			sLocalWord = sLocalWord + '\0';
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.completion",
					CoreFacade.DEBUG_PRINT.Format("NO REASON TO SEARCH WORD =%s", sLocalWord));
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",
					CoreFacade.DEBUG_PRINT.Format("NO REASON TO SEARCH WORD =%s", sLocalWord));
			m_Word.setLocalWord(sLocalWord);
			if(m_sMonkeyWord.length() < m_iWordLen){
				m_sMonkeyWord = m_sMonkeyWord + '\0';
			}
		}
		else
		{
			try{
				m_sTag = "ambig";
				ImplementAddConcrete((byte)iCode);
				// A failed non-pattern search on a word over 50 characters stops further
				// searching, unless autocorrection has started (m_lenAutoCorrectionStart >= 0).
				// The unknown run is recorded as starting at the current length.
				if(!m_bPatternMode && !m_bLastResult && m_iWordLen > 50){
					if(m_lenAutoCorrectionStart < 0){
						m_bNoReasonToSearch = true;
					}
					m_nUnknownSeqStart = m_iWordLen;
				}
			}
			catch(Exception e){
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.exception", "825 Message = " + e.getMessage());
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",
						CoreFacade.DEBUG_PRINT.Format("ImplementAdd Exception is [%s]", e.getMessage()));
			}
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("- ImplementAdd finally"));
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("+ ImplementAdd finally"));
		}
	}
	
	
	void CheckForAmbigFreeze(boolean bCut)
	{
		// Freezing happens only after a failed search. The frozen length is recorded only when
		// cutting.
		if(!m_bLastResult){
			
			if(bCut)
			{
				m_iFrozenOnLength = m_iWordLen;
				
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.monkey", CoreFacade.DEBUG_PRINT.Format(
						">>>> AmbigFreeze for %d frozenLength=%d", m_iRole, m_iFrozenOnLength));
			
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.monkey", CoreFacade.DEBUG_PRINT.Format(
						">>>> AmbigFreeze restored %s", m_sMonkeyWord));
			}
			
			m_bFreezed = true;
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.wp", CoreFacade.DEBUG_PRINT.Format(
					"frozen for role %d at len %d",m_iRole, m_iWordLen));
		}
		
	}
	
	String TryImmediateComplete(String s)
	{
		// A null argument falls back to the local word; the returned string is never changed here.
		if(s == null)s =  m_Word.getLocalWord();	
		
		// Completion is requested again only for words longer than 2 characters that are not in
		// the dictionary. The word is locked when more than one candidate remains.
		if(
		   m_Word.getFullWord().length() > 2 &&
		   !m_ISearch.isCurrentWordInDictionary()
		  )
		{
			/*
			 *if not in dictionary then ask again for completion
			 *with current setting.
			*/
			
			m_ISearch.getCurrentWordCompletionOptions(!m_gmb.m_bImmediateCompletion, -1);
			
			
			
				if(
				   m_ExtendedSearchInfo.size() > 1
				   )
				{
					m_bLock = true;
				}
			
		}
		
		return s;
	}
	
	void TryRestoreReplacedPatterns(){
		if(m_ReplacedPatterns.containsKey(m_iWordLen)){
			replacedPattern r = m_ReplacedPatterns.get(m_iWordLen);
			char[] p = r.m_pattern;
			Word wrdPatt = m_Word.copy();
			// The stored pattern is applied to a copy of the word only to extract its local part.
			// That part then goes onto a fresh copy, so the rest of the full word stays as it is
			// now.
			wrdPatt.setFullWord(String.valueOf(p));
			String sLocal = wrdPatt.getLocalWord();
			wrdPatt = m_Word.copy();
			wrdPatt.setLocalWord(sLocal);
			byPattern = wrdPatt.getFullWord().toCharArray();
			
			// Each entry is restored once, when the word shrinks back to its key length.
			m_ReplacedPatterns.remove(m_iWordLen);
			
			m_EndingPatternFilter = r.m_Ending;
		}
		// An attempt mark beyond the current length no longer applies once the word is shorter.
		if(m_lenAttemptMonkey2Pattern > m_iWordLen){
			m_lenAttemptMonkey2Pattern = -1;
		}
	}
	
	boolean canBackspace(){
		
		return m_sMonkeyWord.length() > 0;
	}
	
	public void Backspace(int iFlag) {	
		
		forceShift_ = false;
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE","!!!Enter="+valCharDebugReport());
		if(
			m_Word.getEditedWord() != null 
			&& m_Word.getEditedWord().length() == 1
			&& (
				m_Accumulator == null 
				  ||
				  m_Accumulator.m_Accumulator == null
			  )
		)
		{
	 
			// Requires at least one capital mark. The shift is remembered only when one character
			// remains and no accumulated word is waiting.
			forceShift_ = m_arrCapitalMark[0] == 0?false:true;
		}
			
		if(!canBackspace()){
			m_bLastResult = true;
		}
		
		m_Terminating = "";
		
		// An explicit correction drops the whole history; otherwise only entries for the current
		// length are cleared.
		if(m_bExplicitCorrection) m_History.clear();
		else
		ClearHistoryForThisLength(NOfCharacters());

		if(m_sPreviousCandidate != null){
			// A previous candidate as long as the value vector or longer no longer fits the
			// shortened word.
			if(m_sPreviousCandidate.length() >= m_byValues.length){
				m_sPreviousCandidate = null;
			}
		}
		if(m_bAmbigiousError)
		{
			m_bAmbigiousError = false;
			m_bExplicitCorrection = false;
		}
		
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE",valCharDebugReport());
				
		// With no current word, the accumulated word is reloaded and its capital marks are rebuilt
		// from letter case. The local word must hold m_iWordLen characters.
		if(!m_Word.isSet() && m_Accumulator != null){
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE","!!!Take from accumulator=" + m_Accumulator.m_Accumulator.getFullWord());
			LockWordInternalFormat(m_Accumulator.m_Accumulator.getFullWord());
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE","2");
			m_arrCapitalMark = new byte[m_iWordLen];
			String s = m_Word.getLocalWord();
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE","2 len=" + m_iWordLen + "word=" + s);
			for(int j = 0;j < m_iWordLen;j++){
				m_arrCapitalMark[j] = (byte)((Character.isUpperCase(s.charAt(j)))?1:0);
			}
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE","3");
			m_bLastResult = ImplementBackspace(iFlag);
			String sRes = ArrangeWordResult();
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow"
					,CoreFacade.DEBUG_PRINT.Format(" ImplementBackspace>>> %s", String.valueOf(m_bInDictionary)));
			m_Word.setLocalWord(sRes);
			
			
			ControlReplaceIndex(0);
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE","4");
			m_Accumulator = null;
		}
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE"," 2+" + valCharDebugReport() + m_Accumulator);
		if(DEBUG_VAL_PATTERN_PROGRESS && CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.word",
		 CoreFacade.DEBUG_PRINT.Format( "m_WPState.Backward after Cutgroupvector" +
				" after wrd %s" +
				" arrCapMark %d" +
				" PATTERN_TERM %d" +
				" m_byVal-s %d"
				 , m_Word.getLocalWord(), m_arrCapitalMark.length, byPattern.length, m_byValues.length));
		
		// Deleting the last character empties the word and sets the index to -1. If the length is
		// then 0 and an accumulated word exists, editing continues into that word.
		if(this.NOfCharacters() == 1)
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE"," 3+" + valCharDebugReport());
			m_bLastResult =true;
			
			m_Word.setLocalWord("");
			m_Word.setLocalIndex(-1);
			CutGroupVector();
			TryRestoreReplacedPatterns();
			
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE",
					CoreFacade.DEBUG_PRINT.Format(" NOfCharacters()==1 %s", String.valueOf(m_Accumulator)));
			
			onWordEmpty();
			
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE",
					CoreFacade.DEBUG_PRINT.Format(" NOfCharacters()==1 %s", String.valueOf(m_Accumulator)));
			
			if(m_iWordLen == 0 && m_Accumulator != null) {
				LockWordInternalFormat(m_Accumulator.m_Accumulator.getFullWord());
				m_Accumulator = null;
				m_bLastResult = ImplementBackspace(iFlag);
				String sRes = ArrangeWordResult();
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE"
						,CoreFacade.DEBUG_PRINT.Format("ACCUMULATOR ImplementBackspace>>> %s",
						String.valueOf(m_bInDictionary)));
				
				m_Word.setLocalWord(sRes);
				ControlReplaceIndex(0);
			}
			m_ISearch.Reset();
			
		}
		else
		{
			CutGroupVector();
			
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE"," 4+" + valCharDebugReport());
			
			TryRestoreReplacedPatterns();
			
			try{
				controlUnaccurateTypingMark();
				arrangeSearchMode();
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("BACKSPACE"," 5+" + valCharDebugReport());
				m_bLastResult = ImplementBackspace(iFlag);
			}
			catch(Exception e){
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.exception", "826 Message = " + e.getMessage());
			}
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow"
					,CoreFacade.DEBUG_PRINT.Format(" ImplementBackspace>>> %s", String.valueOf(m_bInDictionary)));
			
			String sRes = ArrangeWordResult();
			
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow"
					,CoreFacade.DEBUG_PRINT.Format(" ImplementBackspace>>> %s", String.valueOf(m_bInDictionary)));
			m_Word.setLocalWord(sRes);
			ControlReplaceIndex(0);
			
			Refresh();
			
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow"
					,CoreFacade.DEBUG_PRINT.Format(" Refresh>>> %s", String.valueOf(m_bInDictionary)));
		}
		// An explicit correction ends once input is no longer in progress.
		if(!isInProgress())m_bExplicitCorrection = false;
		
		if(DEBUG_VAL_PATTERN_PROGRESS && CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",
		 CoreFacade.DEBUG_PRINT.Format( "m_WPState.Backward after" +
				" %s" +
				" arrCapMark %d" +
				" PATTERN_TERM %d" +
				" m_byVal-s %d" +
				" index %d %d"
				 , m_Word.getLocalWord(), m_arrCapitalMark.length, byPattern.length, m_byValues.length, 
				 m_Word.getTotalIndex(), m_Word.getLocalIndex()));
		
		// Capitals are reapplied after the word was rebuilt above.
		CapitalizePassive();
		
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow", "after back vachar "+valCharDebugReport());
	}
	public boolean hasCandidates(){
		
		// True only with two or more candidates; a single entry does not count.
		return m_ExtendedSearchInfo.size() > 1;		
	}
	char[] changeCharArrayForNewPrefix(char[] prefix, char[] arrCurrentVector){
		int len1 = prefix.length;
		int len2 = arrCurrentVector.length;
		char[] res = new char[m_iWordLen + len1];
		System.arraycopy(prefix, 0, res, 0, len1);
		// Keeps only the last m_iWordLen characters of the current vector behind the new prefix.
		// With prefix "ab", vector "xyzcd" and m_iWordLen 2, the result is "abcd". The vector must
		// hold at least m_iWordLen characters.
		System.arraycopy(arrCurrentVector, len2-m_iWordLen, res, len1, m_iWordLen);
		return res;
	}
	
	
	
	/**
	 * Replaces the full word with s and re-derives values, pattern and capital marks from the
	 * state that was there before.
	 */
	public void setWordInternalFormat( String s )
	{
		// Captured before m_iWordLen is reassigned below, so the old local word's slice of the old
		// pattern can still be found.
		int	iPatLen = m_iWordLen;
		int iOffset = byPattern.length - iPatLen;
		int iLocalIndex = m_Word.getLocalIndex();
		
		try
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.caps", "begin of SetWordInternalFormat= " + String.valueOf( byPattern ) );
		}
		catch ( Exception exc )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.exception", "827 Message = " + exc.getMessage() );
		}
		
		
		
		
		// 1. Calculate the new value arrays
		String sInitialWord = s;
		Word wrd = m_Word.copy();
		wrd.setFullWord( s );
		// With a prefix only the local part of s is applied and the mark symbol is cleared, so s
		// is rebuilt from the word and may differ from the argument.
		if ( m_Word.isWordInPrefix() ) 
		{
			s = wrd.getLocalWord();
			m_Word.setLocalWord( s );
			m_Word.setMarkSymbol( ( char ) 0 );
			s = m_Word.getFullWord();
		}
		else
		{
			m_Word.setFullWord( s );
		}
		byte[] arrNewValues = m_IEncoder.Encode( s );
		
		// 2. Preserve the auto-correction path and auto-remember
		int lenNew = arrNewValues.length;
		int lenOld = m_byValues.length;
		int iEntry = 0;
		try
		{
			// Aligns the arrays from their ends: each -2 in the old values is carried to the same
			// distance from the end of the new ones. When the new array is shorter, the
			// out-of-range write throws, the loop ends and the markers copied so far stay.
			while ( iEntry < lenOld )
			{
				if ( m_byValues[ lenOld - 1 - iEntry ] == -2 ) arrNewValues[ lenNew - 1 - iEntry ] = -2;
				iEntry++;
			}
		}
		catch ( Exception exc )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.exception", "828 Message = " + exc.getMessage() );
		}
		m_byValues = arrNewValues;
		
		
		// 3. Rebuild the pattern and the capital marks for the new word
		char[] sPref = m_Word.getPrefix().toCharArray();
		m_iWordLen = m_Word.getLocalWord().length();
		m_Word.limiterPos();
		char[] arrNewPattern = new char[ m_Word.getFullWord().length() ];
		// Example: old pattern length 7 with word length 4 gives offset 3; new full length 9 with
		// local length 5 gives 4. Old pattern chars 3..6 land in new 4..7, and the prefix fills
		// the front.
		int iNewOffset = arrNewPattern.length - m_iWordLen;
		System.arraycopy( sPref, 0, arrNewPattern, 0, sPref.length );
		for ( int i = 0; i < iPatLen; i++ )
		{
			arrNewPattern[ i + iNewOffset ] = byPattern[ i + iOffset ]; 
		}
		byPattern = arrNewPattern;
		ControlReplaceIndex( 0 );
		int iCurrLen = m_Word.getLocalWord().length();
		byte arrCapital[] = new byte[ m_Word.getLocalWord().length() ]; 
		m_Word.getLocalWord();
		m_Terminating = "";
		// Capital marks are cut to the new local length or padded with zeros.
		for ( int i = 0; i < iCurrLen && i < m_arrCapitalMark.length; i++ )
		{
			arrCapital[ i ] = m_arrCapitalMark[ i ];
		}
		m_arrCapitalMark = arrCapital;
		m_iWordLen = m_Word.getLocalWord().length();
		settingExternalWord( s );
		
		
		// 4. Set the search procedures for the word.
		m_ISearch.setCurrentWord( sInitialWord );
		m_bInDictionary = m_ISearch.isCurrentWordInDictionary();
		m_bLastResult = m_bInDictionary;
		m_ISearch.UpdateValPattern( m_byValues, byPattern, s, encodeMonkeyWord() );
		// Capitalizing starts from local index 0; the index captured at entry is restored
		// afterwards.
		m_Word.setLocalIndex( 0 );
		bNoReplace = false;
		m_bLastResult = true;
		m_Word.Capitalize( m_arrCapitalMark );
		m_Word.setLocalIndex( iLocalIndex );
	}
	
	
	
	void RemovePatternMode()
	{
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.fragments", "Remove fragments" );
		
		m_bPatternMode = false;
		m_iEndingBegin = -1;	
		m_iEndingLen = -1;
		m_EndingPatternFilter.clear();
		m_EndingValueFilter.clear();
		m_ISearch.setEndingPattern( null, null, -1 );
	}
	

	
	
	/**
	* @param b - when true, the pattern is taken from the word itself, otherwise it is blank
	*/
	void Int_setWord( String sWord, boolean b )
	{
		m_ExtendedSearchInfo.clear();
		m_ISearch.RemoveAutoCorrection();
		// Copied before the local word changes, so the blank pattern below keeps the old prefix
		// structure.
		Word temp = m_Word.copy();
		m_lenAutoCorrectionStart = -1;
		
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.fragments", "Int_SetW->Remove fragments" );
		RemovePatternMode();
		
		if ( m_Accumulator != null ) m_Accumulator.m_Accumulator = new Word();
		

		m_sMonkeyWord = new String( sWord );
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.words", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Int_before settingSetWord {%s} ", sWord ) );
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.monkey", "Monkey word on setWord=" + m_sMonkeyWord );
		m_Word.setLocalWord( sWord );
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.words", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Int_SetWord after set word m_Word {%s}", String.valueOf( m_Word.m_sCurrentWord ) ) );
		m_iWordLen = sWord.length();
		settingExternalWord( sWord );
		
		
		m_bRejectMode = false;
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.words", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Int_SetWord in m_Word %s", String.valueOf( m_Word.m_sCurrentWord ) ) );
		String sFull = m_Word.getFullWord();
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.words", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Int_SetWord full word %s", sFull, Boolean.toString( b ) ) );
		m_byValues = m_IEncoder.Encode( sFull );
		m_Terminating = "";
		m_Capitalizer.setHeaderContext( false );
		
		// url and mail queries outlive a new word; any other type falls back to standard.
		if ( m_QueryType != e_query.url && m_QueryType != e_query.mail )
		{
			m_QueryType = e_query.standard;
		}
		
		
		m_History.clear();
		onWordSet();
		
		if ( b ) byPattern = m_Word.getFullWord().toCharArray();
		else
		{
			temp.setMarkSymbol( ( char ) 0 );
			// The blank pattern is the prefix followed by m_iWordLen NUL chars.
			temp.setLocalWord( new String( new char[ m_iWordLen ] ) );
			byPattern = temp.getFullWord().toCharArray();
		}
		
		m_ISearch.setRejectingList( (char[][]) null );
		m_ISearch.setCurrentWord( sFull );
		m_bInDictionary = m_ISearch.isCurrentWordInDictionary();
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "SET_WORD", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.int_SetW %s %s", Boolean.toString( m_bInDictionary ), valCharDebugReport() ) );
		int iLocalLength = m_Word.getLocalWord().length();
		byte arrCapital[] = new byte[ m_Word.getLocalWord().length() ]; 
        // Reads sWord at each local index, so the local word must be no longer than sWord.
        for ( int i = 0; i < iLocalLength; i++ )
        {
           if ( Character.isUpperCase( sWord.charAt( i ) ) ) arrCapital[ i ] = 1;
           else arrCapital[ i ] = 0;
        }
        
        m_arrCapitalMark = arrCapital;
        m_Word.setLocalIndex( 0 );
        m_iWordLen = sWord.length();
        m_sMonkeyWord = Capitalize( m_sMonkeyWord, false );
        bNoReplace = false;
	}

	/**
	 * Public entry: a word containing NUL is refused and only reject mode is set; otherwise the
	 * state is reset, the word applied and completions run.
	 */
	public void setWord( String sWord, boolean b )
	{
		boolean bRejectSituation = ControlMonkeySet( sWord );
		if ( bRejectSituation ) return;
		
		
		
		// Set and run completions
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "SET_WORD", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Int_SetWord {%s} -> [%s]", sWord, Boolean.toString( b ) )  );
		
		Reset();
		
		boolean bLastResult = false;
		
		
		// Set before Int_setWord so the word is treated as a user-selected path.
		m_bPathSelectedByUser = true;
		Int_setWord( sWord, b );
		
		
		// The braced block below is not governed by this if; completions run in both cases, and
		// exceptions from them are only logged.
		if ( m_bPatternMode ) bLastResult = false;
		{
			try
			{
				getCandidatesProvider().CompletionCandidates( bLastResult );
			}
			catch( Exception exc )
			{
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.v", CoreFacade.DEBUG_PRINT.Format( "== Exception setWord->[%s]", exc.getMessage() ) ); 
			}
		}
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.monkey", "SetWord ->Monkey word finally=" + m_sMonkeyWord );
		// Runs after the completion pass so the local word ends as sWord whatever that pass did.
		m_Word.setLocalWord( sWord );
	}
	
	
	/**
	 * Returns true when sWord contains a NUL char; in that case explicit correction and reject
	 * mode are set and the scan stops.
	 */
	private boolean ControlMonkeySet( String sWord )
	{
		boolean bRejectSituation = false;
		char[] charWord = sWord.toCharArray();
		
		for ( char c : charWord )
		{
			if ( c == '\0' ) bRejectSituation = true;
			if ( bRejectSituation )
			{
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.reject", "Reject on set word" );
				try
				{
					m_bExplicitCorrection = true;
					setRejectMode();
				}
				catch ( Exception exc )
				{
					if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.exception", "830 Message = " + exc.getMessage() );
				}
				break;
			}
		}
		return bRejectSituation;
	}
	
	
	
	
	public void Finalize( WordProcessingResult oRes, boolean bAsIs )
	{
		try
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.completion", CoreFacade.DEBUG_PRINT.Format( "Finalize" ) );
			
			
			// a fine-name query ends with the word, url and mail queries are kept
			if ( m_QueryType == e_query.fine_name ) m_QueryType = e_query.standard;

		 	if ( m_Word.isSet() )
		 	{
		 		try
	 			{
		 			HandleDictionaryAndCorrectionIssues( oRes, bAsIs );
		 		}
		 		catch( Exception exc )
	 			{
	 				exc.printStackTrace();
	 			}
		 	}
		 	
		 	// Runs even when the dictionary handling threw, so finalization and the full reset
		 	// always happen.
		 	try
		 	{
		 		WordProcessingFinalized();
		 	}
		 	catch( Exception exc )
		 	{
		 		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.exception", "832 Message = " + exc.getMessage() );
		 	}
		 	FullReset();
		}
		finally
		{
			// In finally, so the monkey word is cleared even if the reset throws.
			m_sMonkeyWord = "";
		}
	}
	
	boolean isImmdeiateAdd()
	{
		return false;
	}

	private void HandleDictionaryAndCorrectionIssues( WordProcessingResult oRes, boolean bAsIs )
	{
		syncAutomatedAddPoly();
	}

////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////
//                                                                        //
//                      Changing procedures                               //
//                                                                        //
////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////


	public WPInfo LockWord()
	{

		// Lock word in the search engine
		m_ISearch.LockWord();

		// Generate result word  
		WPInfo wpRes = new WPInfo();
		
		// The pattern is replaced by the literal full word text, dropping any blank positions.
		byPattern = m_Word.getFullWord().toCharArray();
		wpRes.pattern = cutCharArray( byPattern );
		wpRes.values = cutByteArray( m_byValues ); 
	
		
		
		ControlReplaceIndex( 0 );
		// A null accumulator throws here and is ignored; the result is returned either way.
		try
		{
			m_Accumulator.m_Accumulator.Capitalize( m_arrCapitalMark );
			m_Accumulator.m_Accumulator.getEditedWord();
		}
		catch( Exception exc )
		{
		}
		
		return wpRes;
	}
	
	
	
	/**
	 * Most fields take the references held by oWPState, so later changes to the word, arrays or
	 * filter lists also change that state object; only the accumulator is copied.
	 */
	public void Load( WordState oWPState )
	{
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.load", "Load State" + oWPState );

		try
		{
			m_QueryType = oWPState.m_QueryType;
		}
		catch( Exception exc )
		{
			m_bLastResult = false;
		}
		
		
		m_iFrozenOnLength = oWPState.m_iFrozenOnLength;
		m_bFreezed = oWPState.m_bFreezed;
		m_Word = oWPState.m_WordState;
		m_bExplicitCorrection = oWPState.m_bPreciseCorrection;
		bNoReplace = oWPState.m_bNoReplace;
		m_byValues = oWPState.m_byValues;
		byPattern = oWPState.m_byPattern;
		m_arrCapitalMark = oWPState.m_arrCapitalMark;
		m_bInDictionary = oWPState.m_bInDictionary;
		m_bLastResult = oWPState.m_bLastResult;
		m_iWordLen = oWPState.m_iWordLen;
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.next", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Load, m_History->[%s]", String.valueOf( m_History ) ) );
		m_sNextDefaultCandidate = oWPState.m_sNextCompletionCandidate;
		m_arrSavedFullOptions	= oWPState.m_arrFullOptions;
		m_sMonkeyWord = oWPState.m_sMonkeyWord;
		m_bAutoCorrectReject = oWPState.m_bAutoCorrectReject;
		m_lenAutoCorrectionStart = oWPState.m_lenAutoCorrectionStart;
		CoreFacade.DEBUG_PRINT.DebugMonkeySet( m_sMonkeyWord, "Load(wpState)" );
		try
		{
			// A missing accumulator in the state throws and leaves the current one in place.
			m_Accumulator = oWPState.m_Accumulator.copy();
		}
		catch( Exception exc )
		{
		}
		WordState o = oWPState;
		m_bTrailHistoryForce = oWPState.m_bForceTrailHistory;
		
		// 
		// Read the last selected word position
		m_iSelectedWordPositionInCandidates = oWPState.m_iSelectedWordPositionInCandidates;
		
		
		
		
		
		
		
		// Fragments support
		m_bPatternMode = o.m_bPatternMode;
		m_iEndingBegin = o.m_iEndingBegin;
		m_EndingPatternFilter = o.m_EndingPatternFilter;
		m_EndingValueFilter = o.m_EndingValueFilter;
		m_ExtendedSearchInfo = o.m_ExtendedSearchInfo;
		
		onLoad();
		
		// Assigned after onLoad(), so onLoad still sees the previous restored candidates.
		m_arrOnLoadOptions								= oWPState.m_arrExportCandidates;
		
	}
	
	void LogArray( String sid, String[] array, String sRole, String sPlace )
	{
		String sLog = "";
		try
		{
			// A null array throws here and is logged as empty.
			for ( int i = 0; i < array.length; i++ ) sLog += " " + array[ i ];
		}
		catch( Exception exc )
		{
			
		}
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( sid, CoreFacade.DEBUG_PRINT.Format( "%s =%s from %s", sRole, sLog, sPlace ) );
	}
	
	/**
	 * One-shot: the restored candidates are handed out once, later calls return null until the
	 * next Load.
	 */
	String[] tryRestoredCandidates()
	{
		LogArray( "debug.next", m_arrOnLoadOptions, "m_arrOnLoadOptions", "tryRestoredCandidates" );
		LogArray( "debug.persist", m_arrOnLoadOptions, String.valueOf( System.currentTimeMillis() ), "tryRestoredCandidates" );
		String[] res = m_arrOnLoadOptions;
		m_arrOnLoadOptions = null;
		return res;
	}




/////////////////////////////////////////////
/////////////////////////////////////////////
//
// SEGMENT OF CLASS: touch routines
//
/////////////////////////////////////////////
/////////////////////////////////////////////


	public void ForgetOptions( boolean bCompletelyForget )
	{
	}

	
/////////////////////////////////////////////
/////////////////////////////////////////////
//
// SEGMENT OF CLASS: systemic routines
//
/////////////////////////////////////////////
/////////////////////////////////////////////
	

	String ProcessFinalizingPattern( String sClosing )
	{
		try
		{
			FinalizeAccumulator();
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.workflow", "Accumulator Finalized" );
		}
		catch ( Exception exc )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.workflow", " ProcessFinalizing PATTERN_TERM Exception =" + exc.getMessage() );		
		}
		// When a word is set, the terminating sequence restarts from its edited text; otherwise
		// the closing is appended to the existing one.
		if ( m_Word.isSet() )
		{
			m_Terminating = m_Word.getEditedWord();
		}
		if ( sClosing != null ) m_Terminating += sClosing;
		CutTerminatingPattern();
		
		
		// An empty monkey word means nothing is left to compose, so the word is finalized and
		// reset instead of checking auto-capitalization.
		if ( m_sMonkeyWord == null || m_sMonkeyWord.length() == 0 )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.completion", "ProcessFinalizingPattern" );
			
			WordProcessingFinalized();
			Reset();
		}
		else
		{
			AutoCapital();				
		}
		return m_sMonkeyWord;
	}


	// keeps only the last 4 symbols of the terminating sequence
	private void CutTerminatingPattern()
	{
		// Four chars suffice: the longest breaking sequence is three and the capitalizing ones
		// two. Example: "Hello? " becomes "lo? ".
		if ( m_Terminating.length() > 4 )
		{
			m_Terminating = m_Terminating.substring( m_Terminating.length() - 4 );
		}
	}
	
	boolean ControlChain()
	{
		CutTerminatingPattern();
		// m_bBreakChain is sticky: once set it is not recomputed here.
		if ( ! m_bBreakChain ) m_bBreakChain = IsChainBreaking();
		AutoCapital();
		boolean bRes = m_bBreakChain;
		if ( m_bBreakChain )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.break", "Inside ControlChain" );
			// A break drops the previous final word and the inherited query mark, so nothing
			// carries into the next chain.
			m_PrevFinalWord = new Word();
		      m_cInheritedQueryMark = 0;
		}
		return bRes;
	}

	private void AutoCapital()
	{
		if ( IsCapitalizing( null ) )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.commit", "AUTO CAPITALIZE" );
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.editor", "AUTO CAPITALIZE" );
			m_Capitalizer.forceShift();
		}
	}
	
	private void RecordModeSymbol( char cChar )
	{
		// Appends the symbol and keeps only the last four.
		m_Terminating += String.valueOf( cChar );
		m_Terminating.length();
		CutTerminatingPattern();
	}

	protected boolean IsChainBreaking()
	{
		int iLen = CHAIN_BREAKING_SYMBOLS.length;
		// Checks only while the word is chained and not already broken; returns the flag as it
		// stands otherwise.
		for ( int i = 0; i < iLen && isChained() && ! m_bBreakChain; i++ )
		{
			if ( m_Terminating.contains( CHAIN_BREAKING_SYMBOLS[ i ] ) )
			{
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.break", " !!! CHAIN BREAK " + m_Terminating + " seq=" + CHAIN_BREAKING_SYMBOLS[ i ] );
				m_bBreakChain = true;
				break;
			}
		}
		return m_bBreakChain;
	}
	
	/** we analyze accumulated encoded sequence for capitalizing symvol in order to see if we need to capitalize */
	private boolean IsCapitalizing( String s )
	{
		boolean bResult = false;
		// Only decides when there is no accumulator; with one it is always false.
		if ( m_Accumulator == null )
		{
			int iLen = AUTO_CAPITALIZING.length;
			int iWordLen = 0;
			try
			{
				// With s null this throws and is ignored, leaving iWordLen at 0.
				if ( s.equalsIgnoreCase( "\n" ) ) return true;
				iWordLen = s.length();
			}
			catch( Exception exc )
			{
			}
			int iSeqLen = m_Terminating.length();
			// An empty terminating sequence gives false even when s is given.
			if ( iSeqLen == 0 ) return bResult;
			for ( int i = 0; i < iLen; i++ )
			{
				if ( s == null )
				{
					String sCurr = AUTO_CAPITALIZING[ i ];
					int iCurrLen = sCurr.length();
					int iEntry = m_Terminating.lastIndexOf( sCurr );
					if ( iEntry < 0 ) continue;
					// True only when the sequence ends m_Terminating. Example: "lo? " has "? " at
					// 2 = 4 - 2.
					if ( iEntry == iSeqLen - iCurrLen )
					{
						if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.commit", "AUTO CAPITALIZE " + m_Terminating + " " + sCurr + " " + String.valueOf( m_Terminating.length() ) );
						return true;
					}
				}
				else
				{
					int iFragLen = AUTO_CAPITALIZING[ i ].length();
					int iLastIndex  = s.lastIndexOf( AUTO_CAPITALIZING[ i ] );
					if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.commit", "AUTO CAPITALIZE s= " + s );
					if ( iLastIndex < 0 ) continue;
					// Same end-of-string test, applied to s instead of m_Terminating.
					if ( iLastIndex == ( iWordLen - iFragLen ) ) 
					{
						return true;
					}
				}
			}
		}
		return bResult;
	}
	
	
/////////////////////////////////////////////
/////////////////////////////////////////////
//
// SEGMENT OF CLASS: Word editing routines
//
/////////////////////////////////////////////
/////////////////////////////////////////////

	
	
	/** 
	 * Processing for Tab symbol.
	 * @param s - the last standard symbol.
	 */
	void TabMark( String s )
	{
		if ( IsCapitalizing( s ) ) 
		{
			m_Capitalizer.forceShift();
		}
		
		
		
		// A tab always breaks the chain; the word is reset only when no word is in progress.
		m_bBreakChain = true;						
		if ( ! isInProgress() )
		{
			onTabulation(  s );
			ControlChain();
			Reset();
		}
		else
		{
			onTabulation(  s );
			ControlChain();
		}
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

	public void FixWordInPattern() {
		int iLen = m_Word.localLength();
		// The word fills the tail of the pattern. Copying stops at the first slot out of range.
		int iStart = byPattern.length - iLen;
		int index = m_Word.getLocalIndex();
		for (int i = 0; i <= index; i++)
		try {
			byPattern[iStart + i] = m_Word.charAt(i);
		} catch (Exception e) {
		    if (CoreFacade.DEBUG_PRINT.USE_LOG)
		    CLog.log("debug.exception", "842 Message = " + e.getMessage());
			break;
		}
	}

	public void  WordToPattern (boolean b){
		// A failing character is logged and skipped, and the loop goes on with the next one.
		for( int i = 0 ; i <= m_Word.getLocalIndex(); i++)
			try{
				byPattern[m_Word.getTotalIndex(i)] = m_Word.charAt(i);		
			}catch(Exception e){
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.exception", "843 Message = " + e.getMessage());
			}
	}

	public boolean isFineNamesContext() {
		return m_QueryType == e_query.fine_name;
	}

	public void SetRepeatPreventer() {
		 	
	}
	
	public void setDictionary(SkDictionary oDictionary) {
		try {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.dictionary.save", CoreFacade.DEBUG_PRINT.Format("(-) setDictionary m_ISearch.Persist() -> [%s]", m_ISearch + ""));
			// Persists before switching dictionaries. If Persist throws, the old dictionary stays
			// set.
			m_ISearch.Persist();
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.dictionary.save", "(+) setDictionary m_ISearch.Persist()");
			m_ISearch.setDictionary(oDictionary);
			m_ISearch.SetLog(CLog.m_ILog);
			
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			    CLog.log("debug.exception", "845 Message = " + e.getMessage());
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			    CLog.log("debug.dictionary.save", CoreFacade.DEBUG_PRINT.Format("(-) setDictionary EXC -> [%s]", e.getMessage()));
		}
	}
	
	/** Indicates the state when our preference for the longer words is valid
	 */
	public boolean PulselongWordPrefference() {
		return m_bLongWordPrefference;
	}

	protected void SetMinimalSearchLen() {
		int lenAdd = m_Word.limiterPos();
		// A limiter position below 1 is treated as 1, so with long-word preference the search
		// starts from length 6 at least.
		if (lenAdd < 1)
			lenAdd = 1;

		if (m_bLongWordPrefference) {
			m_ISearch.startFromLen(lenAdd + 5);
		} else
			m_ISearch.startFromLen(-1);
	}

	/** The auxiliary function calculates the full length of a word. This full length may be different from iWordLen because of accumulation
	 */
	public int LenWordPlusAccumulator() {
		if (m_Accumulator != null && m_Accumulator.m_Accumulator != null) {
			String sAccumulated = m_Accumulator.m_Accumulator.getLocalWord();
			if (sAccumulated != null)
				return sAccumulated.length() + m_iWordLen;
		}
		return m_iWordLen;
	}
	
	public int accumulatorLen() {
		
		int i;
		try{
			 // Any missing link in the accumulator chain counts as length 0.
			 i = m_Accumulator.m_Accumulator.getLocalWord().length();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			    CLog.log("debug.exception", "846 Message = " + e.getMessage());
		    i = 0;
		}
		return i;
	}
	
	public boolean InsertPlaceHolder() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG) 
			CLog.log("debug.monkey", CoreFacade.DEBUG_PRINT.Format("(-)InsertPlaceHolder->[%s][%d][%d]", m_sMonkeyWord, m_sMonkeyWord.length(), m_iWordLen));
		
		// Pads the monkey word by one zero character, and only while it is shorter than the word
		// plus accumulator plus one.
		if(  m_sMonkeyWord.length() < LenWordPlusAccumulator() + 1	)
			m_sMonkeyWord +=  (char) 0;

		ImplementAdd( onPlaceHolder(), 0);
		m_sTag = "ambig";
		return m_bLastResult;		
	}

	public void setURLContext() {
		if (!isInProgress()) {
			// Context switches are ignored while a word is in progress.
			m_QueryType = e_query.url;
			m_PrevFinalWord = new Word();
			Reset();
		}
	}

	public void setNamesAlert() {
		if (!isInProgress()) {
			m_QueryType = e_query.fine_name;
			m_Capitalizer.forceShift();
		}
	}

	public void forgetAlerts() {
		if (!isInProgress()) {
			// Only the names context is dropped, so URL and mail contexts survive, but the shift
			// is always undone.
			if (m_QueryType == e_query.fine_name)
				m_QueryType = e_query.standard;
			m_Capitalizer.unShift();
		}
	}

	public void setMailContext() {
		if (!isInProgress()) {
			m_QueryType = e_query.mail;
			m_PrevFinalWord =  new Word();
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.completion", "setMailContext");
			Reset();
		}
	}

	
	public WordProcessingResult SetNextCandidate(int i, String sLabel) {
		try {
			// Needs at least two candidates. An out-of-range i ends in the catch and returns null.
			if(m_ExtendedSearchInfo.size() < 2)
				return null;
			Int_setWord( m_ExtendedSearchInfo.get(i).msWord  , true);
			LockWord();
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.candidates", " setnextCandidate->Lock " + valCharDebugReport());
			return standardResult();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			    CLog.log("debug.exception", "848 Message = " + e.getMessage());
			return null;
		}
	}

	public String TryAdviseForward(int index) {
	
		WordState oState = save("TryAdviseForward");
		m_bLastResult = false;
		try {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.word", " TryAdiseForward.DoSearch()=" + Boolean.toString(m_bLastResult));
			byte[] arrNewValues = new byte[m_byValues.length + 1];
			char[] arrNewPattern = new char[byPattern.length + 1];
			int[] arrConst = new int[byPattern.length + 1];
			char[] arrOldWord = m_Word.getFullWord().toCharArray();
			char[] arrWord = new char[arrOldWord.length + 1];
			int limiter = m_Word.limiterPos();
			byte[] arrCapMark = new byte[m_arrCapitalMark.length + 1];

			// Opens one slot at index and shifts every element at or after it one place right. For
			// length 4 and index 2, old slots 0 and 1 stay and old 2 and 3 move to 3 and 4.
			// Capital marks are stored from limiter on, so their indexes are offset by limiter.
			for (int i = 0; i < m_byValues.length; i++) {
				int i1 = i < index ? i : i + 1;
				arrNewValues[i1] = m_byValues[i];
				arrNewPattern[i1] = byPattern[i];
				arrWord[i1] = arrOldWord[i];
				if (i >= limiter) {
					arrCapMark[i1 - limiter] = m_arrCapitalMark[i - limiter];
				}

			}
			m_iWordLen++;

			// -2 marks the inserted slot in the value array.
			arrNewValues[index] = -2;
			arrNewPattern[index] = 0;
			arrConst[index] = 0;
			arrWord[index] = '0'; // A newly inserted element corresponds to the
									// zero character

			arrCapMark[index - limiter] = 0;

			this.byPattern = arrNewPattern;
			m_byValues = arrNewValues;
			m_arrCapitalMark = arrCapMark;
			m_Word.setFullWord(new String(arrWord));
			DoSearch();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.word", " TryAdiseForward.DoSearch()=" + Boolean.toString(m_bLastResult));

			return !m_bLastResult ? null : m_Word.getFullWord();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			    CLog.log("debug.exception", "849 Message = " + e.getMessage());
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.word", " TryAdvise exc=" + e.getMessage());
			return null;
		} finally {
			// Only a failed search rolls back. On success the widened arrays and the longer word
			// stay in place.
			if (!m_bLastResult)
				Load(oState);
		}
	}

	public String TryAdvise() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.word", "TryAdvise  0");

		return "";
	}

	public void keepLastCoarseindex() {
		m_iLastCoarseIndex = m_Word.getLocalIndex();
	}

	public boolean isUsable() {
		return true;
	}

	public void setRole(int i) {
		m_iRole = i;
	}

	public void Unfreeze() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("Ufreeze valchars %s", this.valCharDebugReport()));
		m_bFreezed = false;
		
		m_iFrozenOnLength = -1;
	}

	public void Freeze() {
		// A word starting with a character that is neither letter nor digit is not frozen.
		if (!isByPassAt(-1)) {
			m_bFreezed = true;
			m_iFrozenOnLength = m_iWordLen;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.wp", CoreFacade.DEBUG_PRINT.Format("frozen for role %d at len %d", m_iRole, m_iWordLen));
		}
	}

	private boolean isByPassAt(int i) {
		if (i < 0 || m_iWordLen == i) {
			if (m_iWordLen > 0) {
				// The current word occupies the last m_iWordLen pattern slots, so this is its
				// first character. A word that starts at pattern slot 0 is never treated as a
				// bypass.
				int index = byPattern.length - m_iWordLen;
				if (index > 0) {
					char ch = byPattern[index];
					if (!Character.isLetterOrDigit(ch)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public byte getCurrentValue() {
		int index = m_Word.getTotalIndex();
		byte b;
		try {
			// Gives -1 when the total index is outside the value array.
			b = m_byValues[index];
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			    CLog.log("debug.exception", "850 Message = " + e.getMessage());
		    b = -1;
		}
		return b;
	}

	public void setExplicitCorrection(boolean b) {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.workflow", "Set explicit correction=" + Boolean.toString(b));
		m_bExplicitCorrection = b;
		m_bNoReasonToSearch = false;
		m_nUnknownSeqStart = -1;
		try {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.correction", CoreFacade.DEBUG_PRINT.Format("??????? SetExplicitCorrection(%s)  for %d frozenLength=%d", Boolean.toString(b), m_iRole,
						m_iFrozenOnLength));

			// Any accumulated text is prefixed onto the word and the accumulator dropped before
			// Synchronize, so correction sees the whole word.
			if (m_bExplicitCorrection) {
				if (m_Accumulator != null && m_Accumulator.m_Accumulator != null) {
					String s = m_Accumulator.m_Accumulator.getLocalWord();
					if (s != null) {
						s += m_Word.getLocalWord();
						m_Word.setLocalWord(s);
						m_Accumulator = null;
						this.setWordInternalFormat(m_Word.getFullWord());
					}

				}
				Synchronize();
				ControlReplaceIndex(0);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.correction", CoreFacade.DEBUG_PRINT.Format(">>>> SetExplicitCorrection()2 state=%s index=%d", this.valCharDebugReport(), m_Word.getLocalIndex()));
			}
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			    CLog.log("debug.exception", "851 Message = " + e.getMessage());
		}
		m_bDebugExplicit = false;
		// Always unfreezes, even when the correction step threw.
		Unfreeze();
	}

	void HistoryReport(String sTag) {
		String s = "";

		if (m_History == null) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.next", "HistoryReport.m_History is [null]");
		} else {
			CoreFacade.DEBUG_PRINT.Format("HistoryReport.m_History.size()->%d", m_History.size());
			int len = m_History.size();
			for (int i = 0; i < len; i++) {
				s += m_History.get(i).m_sW;
				s += " ";
			}
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.next", sTag + ": History=[" + s + "]");
		}
	}

	public int fullLength() {
		int  iRes = 0;
		try{
			// Missing accumulator text contributes 0 and the word length is still added.
			iRes =  m_Accumulator.m_Accumulator.getLocalWord().length();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			    CLog.log("debug.exception", "852 Message = " + e.getMessage());
		}
		
		try{
			iRes  +=  m_Word.getLocalWord().length();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			    CLog.log("debug.exception", "853 Message = " + e.getMessage());
		}
		
		return iRes;
	}
	
	void FullReset() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.monkey", CoreFacade.DEBUG_PRINT.Format("FullReset"));
		m_sMonkeyWord = "";
		m_Accumulator = null;
		// Read before Reset is called, so the off event depends on the length as it was before the
		// reset.
		boolean bOn = m_iWordLen > 0;
		m_times = null;
		Reset();
		m_iDontSearchFromThisLength = 150;
		this.RemovePatternMode();

		if (events != null && bOn) {
			events.wordProcessingOff();

		}

		m_ExtendedSearchInfo.clear();
	}


	public void Clear() {
		try {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.dictionary.save", "--- CLEAR ---");
			Reset();
			m_ISearch.setDictionary(null);
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.dictionary.save", "+++ CLEAR +++");
			// After this, methods that call m_ISearch need a new engine assigned.
			m_ISearch = null;
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			    CLog.log("debug.exception", "854 Message = " + e.getMessage());
		    if (CoreFacade.DEBUG_PRINT.USE_LOG)
		    CLog.log("debug.dictionary.save", "SearchEngine.Clear()=" + e.getStackTrace());
		    
		}
	}

	CoreFacade.WordProgressState getWordState() {
		CoreFacade.WordProgressState res = new CoreFacade.WordProgressState();
		res.m_len = m_iWordLen;
		res.m_sWord = m_Word.getLocalWord();
		res.m_bAutocompose = m_Accumulator != null && m_Accumulator.m_Accumulator != null && m_Accumulator.m_Accumulator.isSet();
		return res;
	}

	public void TryUnfreeze() {

		if (m_iWordLen <= m_iFrozenOnLength) {
		}

	}
	
	public void setMaxExpectedCandidates(int i) {
		m_MaxExpectedCandidates = i;
		m_ISearch.setMaxCandidatesToReturn(i);
	}

	int getSameLengthCandidatesNumber(){
		return m_ISearch.getSameLengthCangidatesNumber();
	}

	String getCurrentWord() {
		String sWord = m_Word.getLocalWord();
		if (sWord == null)
			sWord = "";
		// Empty when the recorded length exceeds the local word.
		return m_iWordLen > sWord.length() ? "" : m_Word.getFullWord();
	}

	
	public String[] nextCompletionCandidates() {
		int len =  m_ExtendedSearchInfo.size();  
		if (m_ExtendedSearchInfo.size() > 1){
			// Adds one history entry per candidate, capped at m_MaxExpectedCandidates. The result
			// is always null.
			for (int i = 0;  i < len && i < m_MaxExpectedCandidates ; i++) {
				WordHistoryEntry he = new WordHistoryEntry(m_Word.getLocalWord(), m_iWordLen);	
				m_History.add(he);
			}
		}
		
		return null;
	}


	public void setRejectMode() {
		m_bRejectMode = true;
		try {
			setRejectMode_int();
		} catch (Exception e) {
			return;

		} finally {
			// The rejecting list is cleared whether or not setRejectMode_int succeeds. Reject mode
			// stays on either way.
			m_ISearch.setRejectingList((char[][]) null);
		}
	}
	
	public boolean search4ameLength() {
		return  m_bRejectMode && !m_bPatternMode;
	}
	
	boolean isInRejectMode() {
		return m_bRejectMode;
	}

	protected void setRejectMode_int() throws Exception {
		 		 
	}

	private void SearchForNextOptions() {
		try {
			HistoryReport("SearchForNextOptions>>" + "renew");
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(">>>SetRejectMode %s %s ", valCharDebugReport(), m_Word.getFullWord()));
			SetRepeatPreventer();
			HistoryReport("SearchForNextOptions>>" + "SetRepeatPrventer");
			getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "Searchfor next options");
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			    CLog.log("debug.exception", "856 Message = " + e.getMessage());
		}
		// Runs even when the candidate query threw.
		m_ISearch.RemoveAutoCorrection();

	}
	
	public int onTimerTick() {
			
		int iRes = 0;
		
			iRes = DoPendingOperations();
		
		return iRes;
	}
		
	public void directAddToDictionary(String word, boolean bPostFinalWP) {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.words", CoreFacade.DEBUG_PRINT.Format("directAddToDictionary->[%s]", String.valueOf(word)));
		Word newWord = m_Word.copy();
		String sPrefix = m_Word.getPrefix();
		if(bPostFinalWP)
			sPrefix = m_PrevFinalWord.getPrefix();
		if(sPrefix != null)//avoiding useless operations
			if(sPrefix.length() == 0) sPrefix = null;
		
		// Empty prefixes were turned into null above, so the plain word is never added twice.
		String[] prefixes = new String[]{"", sPrefix};
		for(String s: prefixes){
			if(s == null)
				continue;
			else{
				newWord.setPrefix(s);
				newWord.setLocalWord(word);
				newWord.setMarkSymbol((char)0);
				String sWord = newWord.getFullWord();
				if(s.length() == 0){// plain word
					if(saveRegardingExternalValues(sWord)) 
						continue;// the word itself was added to the dictionary by saveRegardingExternalValues
				}
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.dictionary.add", "adding word " + sWord);
				m_ISearch.setCurrentWord(sWord);
				m_ISearch.addCurrentWord();
			}	
		}
		// Points the search engine back at the word being typed after the temporary words were
		// added.
		m_ISearch.setCurrentWord(m_Word.getFullWord());
	}

	// Adds the word with a priority averaged over the leading preferred single-length candidates
	boolean saveRegardingExternalValues(String strWord){
		
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("saveRegardingExternalValues word %s", strWord));
		if(m_ExtendedSearchInfo == null)
			return false;
		int iPriorityAverage = 0;
		float match = 1;
		int num = 0;
		
		// Averages native priority over the leading SINGLE candidates only. Other kinds are
		// skipped. The run stops at the first non-preferred entry or at the first match lower than
		// the one before. Since match starts at 1, the first SINGLE entry must have a match of at
		// least 1.
		for (ExtendedWordSearchInfo info : m_ExtendedSearchInfo) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(" getting priority %s \n\n match %f prior %d num %d", info.toString(), match, iPriorityAverage, num));
			if (info.getWhereFound() != ExtendedWordSearchInfo.SINGLE)
				continue;
			if (!info.m_bPreferredInGroup)
				break;
			if (info.m_fMatch < match)
				break;
			num++;
			iPriorityAverage += info.m_iNativePrior;
			match = info.m_fMatch;
				
		}
		if (CoreFacade.DEBUG_PRINT.USE_LOG)	CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("average %d num=%d", iPriorityAverage, num));
		// With no qualifying candidate, or with priorities that sum to zero, the word is added at
		// a fixed priority of 1000.
		if(iPriorityAverage == 0)
			iPriorityAverage = 1000;
		else{
			if(num == 1)
				num +=  1;
			// Divides the summed priority by the count. A lone entry is divided by two, so 300
			// becomes 150, while two entries of 300 and 500 average to 400. The result is never
			// below 1.
			iPriorityAverage /= num;
			if(iPriorityAverage <= 0)
				iPriorityAverage = 1;
			}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("****** \n adding word %s prior %d ************\n",strWord, iPriorityAverage));
		m_ISearch.TryAddCurrentWord(strWord, iPriorityAverage);
		// Returns true whenever the candidate list exists, so the plain-word branch in
		// directAddToDictionary then skips its own addCurrentWord.
		return true;

}

	void setResourceAdviser(IWPCallbacks adviser){
		m_IWPCallbacks = adviser;
	}
    
    void updateAdvisor( )
    {
        updateAdvisor( m_sMonkeyWord.toCharArray() );                        
    }
    void updateAdvisor( char[] charSet )
    {
        CoreFacade.IAdviseSearch IAdvice =  m_ISearch.getDictioanrySearchAdvisor();
        if( IAdvice!=null )
        {
            try
            {
                IAdvice.setRawCharset( charSet );
            }
            catch (Exception e)
            {
                // A charset that fails to apply is cleared rather than left as it was.
                IAdvice.setRawCharset( null );
            }
        }
    }
    /**
     * Runs only when no word is in progress and the current word is in its prefix. State is saved
     * and reloaded around the query, and null is returned when the guard fails or the query or
     * result throws.
     */
    WordProcessingResult predictAnyWord( boolean bForget )
    {
        WordProcessingResult result =null;
        
        if( !isInProgress() && m_Word.isWordInPrefix() )
        {
            updateAdvisor();
            ArrayList<ExtendedWordSearchInfo> list = new ArrayList<ExtendedWordSearchInfo>();
            WordState oSave = save("predictAnyWord");
            try {
                m_bPredictingNextWord = true;
                getCandidatesProvider().queryCandidatesMinWorkflow( m_MaxExpectedCandidates );
                list = m_ExtendedSearchInfo;
                result = standardResult( WordProcessingResult.Result.NextWordPrediction );
            } catch (Exception e) {}
            finally
            {
                Load(oSave);
                // Set after Load(oSave), so the candidates found by this prediction are kept
                // whatever the restore puts back; if the query threw first, this is an empty list.
                m_ExtendedSearchInfo = list;
                m_bPredictingNextWord = false;
            }
        }                
        return result;
    }
    public  void SessionEnd() 
    {
        // Reset runs before the dictionary is persisted.
        Reset();
        if( CoreFacade.DEBUG_PRINT.USE_LOG )
            CLog.log( "debug.dictionary.save", "(-) SessionEnd m_ISearch.Persist()");
        m_ISearch.Persist();
        if( CoreFacade.DEBUG_PRINT.USE_LOG )
            CLog.log( "debug.dictionary.save", "(+) SessionEnd m_ISearch.Persist()");
    }

    public void SetWordsSaveThreshold( int value )
    {
        if( m_ISearch!=null )
            m_ISearch.SetWordsSaveThreshold( value );
    }
    
    public  void BreakChain()
    {
        // Clearing the previous word and the prefix keeps the next word from linking to the last
        // one.
        m_PrevFinalWord = new Word();
        m_Word.setPrefix( "" );
        
        FullReset();
    }
    public void deleteThisWord( String s )
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log("debug.delete", CoreFacade.DEBUG_PRINT.Format("DeleteThisWord->[%s]",s ) );
        
        // The first delete uses the current prefix and only runs when the word is in its prefix;
        // its failure is logged and the second delete still runs.
        Word temp = m_Word.copy();
        
        temp.setLocalWord( s );
        
        if( temp.isWordInPrefix() )
        {
            try
            {
                temp.setMarkSymbol(( char ) 0);
                m_ISearch.setCurrentWord(temp.getFullWord());
                m_ISearch.deleteCurrentWord();
            } catch (Exception e) {
                if( CoreFacade.DEBUG_PRINT.USE_LOG )
                    CLog.log("debug.exception", "857 Message = " + e.getMessage());
            }
        }

        // The second delete removes the word with an empty prefix.
        temp.setPrefix( "" );
        m_ISearch.setCurrentWord( temp.getFullWord() );
        
        try {
            m_ISearch.deleteCurrentWord();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        m_Word.setMarkSymbol( '\0' );
        setWordInternalFormat( m_Word.getFullWord() );
        
        try {
            standardResult();
        } catch (Exception e) {
            if( CoreFacade.DEBUG_PRINT.USE_LOG )
                CLog.log("debug.exception", "858 Message = " + e.getMessage());
        }
    }

    boolean isMonkeyFull()
    {
        try {
            char[] arr = m_sMonkeyWord.toCharArray();
            for( char c : arr )
            {
                // An empty monkey word counts as full. A null monkey word throws inside the try
                // and gives false.
                if(  c==(char)0 )
                    return false;
            }
            return true;
        } catch (Exception e) {
            if( CoreFacade.DEBUG_PRINT.USE_LOG )
                CLog.log("debug.exception", "859 Message = " + e.getMessage());
        }
        return false;
    }
    public void SetPrecise( boolean b )
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG )
            CLog.log("debug.precise.internals", "setprecise "+b );
        
        m_bPreciseOnly = b;
        if( m_bPreciseOnly && m_iWordLen>0 && !IsExplicitCorrection() )
        {
            // A 0 in the monkey word marks an unknown character, so the word is rebuilt. Example:
            // accumulated "th" and local "ere" give "there".
            if( !isMonkeyFull() )
            {
                // monkey word not full: rebuild it from the accumulated and the local word
                m_sMonkeyWord = m_Word.getLocalWord();
                if( m_Accumulator!=null &&
                        m_Accumulator.m_Accumulator!=null )
                {
                        m_sMonkeyWord = m_Accumulator.m_Accumulator.getLocalWord() + m_sMonkeyWord;
                }
                CoreFacade.DEBUG_PRINT.DebugMonkeySet( m_sMonkeyWord, "setPrecise" );
            }
            
            // Dropped after the rebuild, which reads it.
            m_Accumulator = null;
        }
    }
    
    public void forceAmbig( boolean b )
    {
        m_bForceAmbig =true;
    }
    public void SetPatternMode()
    {
        if( m_iWordLen>=m_minWordLenForPatternMode )
        {
            if( CoreFacade.DEBUG_PRINT.USE_LOG )
                CLog.log("debug.fragments", "Set Pattern mode");
            m_bPatternMode = true;
            // Values start at index 1, so this points one past the last value: a word of 3 values
            // gives an ending start of 4.
            m_iEndingBegin = m_iWordLen+1;
        }
    }
    public int getSelectedWordIndexInCandidatesList()
    {
        return m_iSelectedWordPositionInCandidates;
    }
    public boolean isPattternMode()
    {
        return m_bPatternMode;
    }
    void UnusedCandidates( List<String> unused )
    {
        for( String s : unused )
        {
            s = s.toLowerCase();
            m_listUnusedCandidates.add(s);
        }
    }
    public boolean isInDictionary()
    {
        if( !m_Word.isSet() )
            return false;
        Word mTemp = m_Word.copy();
        mTemp.setMarkSymbol( '\u00ba');
        String s = mTemp.getFullWord();
        if( CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD )
            CLog.m_ILog.Log("debug.dictionary.add", " tested word=["+s+"]");
        m_ISearch.setCurrentWord( s );
        boolean b = m_ISearch.isCurrentWordInDictionary();
        if( CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD )
            CLog.m_ILog.Log("debug.dictionary.add", " tested word=["+s+"] in dict="+b);
        return b;
    }
    
    public boolean[] SearchAll( String s )
    {
        // Entries are chain success, the marked word in the dictionary, prefix plus word in the
        // dictionary (false with no prefix), and prefix presence.
        boolean[] rez = {false,false,false,false};
        rez[0] = isWordChain();

        rez[3] = hasAPrefix();
        
        m_ISearch.setCurrentWord( "\u00ba"+s );
        rez[1] = m_ISearch.isCurrentWordInDictionary();
        String prefix = m_Word.getPrefix();
        if( prefix!=null && prefix.length()>0 )
        {
            m_ISearch.setCurrentWord( prefix+s );
            rez[2] = m_ISearch.isCurrentWordInDictionary();
        }
        return rez;
    }
    boolean isWordChain()
    {
        return m_bLinkedChainSuccess;
    }
    
    public boolean hasAPrefix()
    {
        String prefix = m_Word.getPrefix();
        if( CoreFacade.DEBUG_PRINT.USE_LOG )
            CLog.log( "words", "in hasAPrefix prefix = "+prefix);

        // A prefix made of the mark alone does not count.
        return prefix!=null && prefix.length()>0 && !prefix.equals( String.valueOf('\u00ba') );
    }

    public void noHeaderContext()
    {
        m_Capitalizer.setHeaderContext(false);
    }
    
    public ArrayList<ExtendedWordSearchInfo> getExtendedSearchInfo()   
    {
        if( CoreFacade.DEBUG_PRINT.DEBUG_CAPS )
            CLog.m_ILog.Log("debug.capital", String.format("extract search %s ", Arrays.toString( m_arrCapitalMark )));
        
        // A shallow copy: callers may change the list but share its elements.
        return (ArrayList<ExtendedWordSearchInfo>) m_ExtendedSearchInfo.clone();
    }

    public boolean isAutoCorrectionOn()
    {
        return m_bAutoCorrectionOn;
    }
    
    public void setAutocorrectionOn( Boolean bOn )
    {
        m_bAutoCorrectionOn = bOn;
    }

    /**
     * Index 0 of the value array is a leading slot set to 5 and the vector is copied from index 1,
     * so the value and pattern arrays hold one more entry than the word length; capital marks do
     * not. Example: vector {3,7} gives values {5,3,7}.
     */
    public void setValues( byte[] vector )
    {
        Reset();

        m_iWordLen = vector.length;
        m_byValues = new byte[ m_iWordLen +1];
        byPattern = new char[ m_iWordLen +1];
        m_arrCapitalMark = new byte[ m_iWordLen ];
        // A new value vector raises the candidate limit from the default of 6.
        m_MaxExpectedCandidates =10;
        
        System.arraycopy( vector, 0, m_byValues, 1, vector.length );
        
        m_byValues[0] = 5;

        byPattern[0] = '\u00ba';
        for( int i=0;i<=m_iWordLen;i++ )
        {
            byPattern[i] = 0;
        }
        DoSearch();
    }
    public WordProcessingResult AddValues( byte[] vector, char[] vectorM ) throws Exception 
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG )
            CLog.log("SWYPE", " Enter ");

        // Unlike Append, the characters are added as given, with no size check or case change.
        for( byte b: vector )
            AppendGroupVector( b );
        String sMonkey = String.valueOf( vectorM );
        if( m_sMonkeyWord==null || m_sMonkeyWord.length()==0 )
        {
            m_sMonkeyWord = sMonkey;
        }
        else
            m_sMonkeyWord =  m_sMonkeyWord+ sMonkey;
        
        CoreFacade.DEBUG_PRINT.DebugMonkeySet( m_sMonkeyWord, "AddValues" );
        
        if( CoreFacade.DEBUG_PRINT.USE_LOG )
            CLog.log("SWYPE", " rep="+valCharDebugReport() );
        
        DoSearch();
        
        WordProcessingResult res2 = standardResult();
        
        return res2;
    }
    
    private WordProcessingResult standardResult( WordProcessingResult.Result result) throws Exception 
    {
        WordProcessingResult rs;
        
        rs = WordProcessingResultImp.CreateInstance( result, getExportWord(), this.m_Word.getLocalIndex(), this.getExportedPattern() );
        // Autocompose is set only when the accumulator holds a word that is set.
        if( m_Accumulator!=null
            &&
           m_Accumulator.m_Accumulator!=null
            &&
           m_Accumulator.m_Accumulator.isSet() )
        {
            rs.m_bAutocompose = true;
        }
        rs.m_byValues = getExportedBytes();
        
        rs.m_indexOfWP = m_iRole;
        
        // debug
        String sWord = rs.sWord;
        if( sWord==null )
            sWord="";
        
        if( CoreFacade.DEBUG_PRINT.USE_LOG )
            CLog.log( "debug.workflow", "StandardResult() role="+String.valueOf( m_iRole) + "word="+sWord );
        if( CoreFacade.DEBUG_PRINT.USE_LOG )
            CLog.log( "debug.workflow", CoreFacade.DEBUG_PRINT.Format("standardResult() %s word=%s res=%s", String.valueOf( m_bInDictionary ), String.valueOf( getExportWord() ), rs.resCurrent.toString()  ));

        return rs;
    }
    
    void startCorrectionOnDemangFrom( int iFrom )
    {
        m_nStartCorrectionOnDemandFrom = iFrom;
    }
    
    void SetSevereField( boolean b )
    {
        m_bSevereField = b;
    }
    
    boolean isFullyPrecise()
    {
        // Any 0 position means unknown; an empty pattern counts as fully precise.
        for( char c : byPattern )
        {
            if( c == (char)0  )
                return false;                
        }
        return true;
    }
    
    public void Append(byte[] values, char[] characters, boolean bPrecise ) throws CoreFacade.SizeException
    {
        
        IProfile IProfiler = Profile.getProfiler();
        IProfiler.reset();
        IProfiler.off();
        IProfiler.starOperation("append");
        IProfiler.starOperation("prepare_append");
        
        String sDeltaMonkey = String.valueOf( characters );
        // Lowercased first, so only the capitalizer state decides the case.
        sDeltaMonkey = sDeltaMonkey.toLowerCase();
        sDeltaMonkey = capitalizeDeltaMonkey( sDeltaMonkey );
        
        if( m_sMonkeyWord==null ) m_sMonkeyWord = "";
        
        int iSize = values.length;
        // The size is checked before the monkey word changes, so a mismatched call leaves the
        // state as it was.
        if( characters.length!= iSize )
            throw new CoreFacade.SizeException( values, characters );
        
        m_sMonkeyWord = m_sMonkeyWord + sDeltaMonkey;
        if( DEBUG_MONKEY )
            CLog.m_ILog.Log("debug.monkey", String.format("append monkey %s received %s %s %s", m_sMonkeyWord , Arrays.toString( values ), Arrays.toString( characters ) , Boolean.toString( bPrecise )  ));

        for( int i=0; i<iSize; i++ )
        {
            byte v = values[i];
			char c = characters[i];
			
            // an exact character replaces the given group value
			if( c!=0 )
				v = m_IEncoder.Encode( c );
            AppendGroupVector(v);
            // The last pattern slot must belong to the value just appended.
            int index = byPattern.length-1;
            // Without bPrecise the slot stays 0, so isFullyPrecise still treats the position as
            // unknown.
            byPattern[ index  ] = bPrecise ? characters[i] : (char) 0;
        }
        CoreFacade.DEBUG_PRINT.DebugValues( values, m_byValues, "append" );
        CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord, "Append"+sDeltaMonkey );

        if( CoreFacade.DEBUG_PRINT.LOG_VALUES  )
            CLog.m_ILog.Log("debug.values", String.format( " after Append %s ", valCharDebugReport(), m_Word.getFullWord() ) );

        dynamicAdd();
        
        try
        {
            IProfiler.starOperation("control+arrange");
            // Runs before the query so the monkey word never exceeds the word length.
            controlSize( sDeltaMonkey );
            arrangeSearchMode();
            IProfiler.finishOperation("control+arrange");
            
            IProfiler.finishOperation("prepare_append");
            IProfiler.starOperation("query");
            
            getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "append 2" );
            IProfiler.finishOperation("query");
            
            m_Capitalizer.unShift();
            standardResult();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            if( CLog.m_ILog!=null )
                CLog.m_ILog.Log( "debug.errors", "exception occured" );
        }
        IProfiler.finishOperation("append");
    }
    
    void dynamicAdd()
    {
        // Created lazily so the first add starts the timing.
        if( m_times==null )
            m_times = new ProgressTime(); 
        
        m_times.eventAdd();
    }
    
    void dynamicDelete()
    {
        if( m_times==null )
            m_times = new ProgressTime(); 
        
        m_times.eventDelete();        
    }
    boolean isSlowTyping()
    {
        boolean z = false;
        try
        {
            // Gives false while no timing exists yet.
            z = m_times.m_bAccurateTyping;
        } 
        catch( Exception e )
        {
            
        }
        
        return z;
    }

    public void arrangeSearchMode()
    {
        // An unaccurate typing mark forces coarse mode whatever the configured search mode.
        if( m_unaccurateTypingMark!=null )
        {
            m_bFineTyping = false;
            m_ISearch.getDictioanrySearchAdvisor().setMode(0);
            
            return;
        }
        
        m_bFineTyping = false;
        int i =0;
        try {
            if( m_enSearchMode.equals( CoreFacade.IWordProcessingCB.en_search_mode.coarse ) )
                return;
            if( m_enSearchMode.equals( CoreFacade.IWordProcessingCB.en_search_mode.fine ) )
            {
                m_bFineTyping= true;
                return;
            }
            if( m_enSearchMode.equals( CoreFacade.IWordProcessingCB.en_search_mode.auto_by_standard_dev ) )
            {
                searchModeBySettingsandPressPlace();
                return;
            }
            if( m_enSearchMode.equals( CoreFacade.IWordProcessingCB.en_search_mode.auto_by_interval ) )
            {
                if( m_times!=null )
                    m_bFineTyping = m_times.m_bAccurateTyping;
                CLog.m_ILog.Log("times", "not fine,"+m_times.toString()  );
            }
            return;
                        
        }
        finally
        {
            // the advisor mode always follows the chosen typing accuracy
            if( !m_bFineTyping )
                i = 0;
            else 
                i = 1;
            
            // This runs on every return above, so advisor mode 0 (coarse) or 1 (fine) always
            // matches m_bFineTyping.
            m_ISearch.getDictioanrySearchAdvisor().setMode(i);
        }
    }
    private void searchModeBySettingsandPressPlace() {
        m_bFineTyping= false;
        if( m_sMonkeyWord.length()>=2 )
        {
            CoreFacade.IRawSetAnalyser IMonkeyAnalyser =  m_ISearch.getDictioanrySearchAdvisor().getRawSetAnalyser();
            if( IMonkeyAnalyser!=null )
            {
                try 
                {
                    // Needs at least two monkey characters. The bound is 0.245 for 2-3 characters,
                    // 0.33 for 4 and 0.38 for 5 or more. A deviation at or above the bound selects
                    // fine typing: at 0.35, four characters give fine and five give coarse.
                    float fDev = IMonkeyAnalyser.getAverageDeviationInLayout( m_sMonkeyWord.toCharArray(), encodeMonkeyWord() );
                    float fBound = 0.245f;
                    if( m_sMonkeyWord.length()>3 )
                        fBound = 0.33f;
                    if( m_sMonkeyWord.length()>=5 )
                        fBound = 0.38f;
                    if( fDev<fBound )
                    {
                        m_bFineTyping = false;
                    }
                    else
                    {
                        m_bFineTyping = true;
                    }
                } 
                catch( Exception e ) 
                {
                    e.printStackTrace();
                }
            }
       	}
    }
    public void arrangeSearchMode_()
    {
    }

    protected void controlSize( String deltaMonkey )
    {
        // Only one leading character is dropped per call. Example: word length 4 and monkey
        // "abcde" give "bcde".
        if( m_sMonkeyWord.length() > m_iWordLen ) 
        {
            if( CLog.m_ILog!=null )
                CLog.m_ILog.Log("ALARM", String.format(" word len %d monkey %s delta monkey %s values %s", m_iWordLen, m_sMonkeyWord, deltaMonkey, Arrays.toString(m_byValues) ));
            m_sMonkeyWord = m_sMonkeyWord.substring(1);
            CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord, "controlSize");
        }
    }
    
    public String capitalizeDeltaMonkey( String sDeltaMonkey )
    {
        // Caps lock uppercases the whole delta, shift only its first character; an empty delta
        // stays empty.
        if( m_Capitalizer.State() )
        {
            if( m_Capitalizer.isCaps() )
                sDeltaMonkey = sDeltaMonkey.toUpperCase();
            else
            {
                char[] monkeyDelta = sDeltaMonkey.toCharArray();
                if( monkeyDelta.length>0 )
                {
                    monkeyDelta[0] = Character.toUpperCase( monkeyDelta[0] );
                    sDeltaMonkey = String.valueOf( monkeyDelta );
                }
            }
        }
        else
        {
            sDeltaMonkey = sDeltaMonkey.toLowerCase();
        }
        
        return sDeltaMonkey;
    }
    
    /**
     * With a previous word three entries are added: the previous word, the word, and the pair
     * joined by the mark. Nothing is added while a word is in progress.
     */
    public boolean AddWordOnly( String sWordPrev, String sWord, e_query query )
    {
        boolean bRes;
        if( isInProgress() ) 
            return false;
        
        new Word();
        
        boolean Break = false;      
        Character c = '\u00ba';
        // The mail mark applies only to single words that contain "@".
        if( query==e_query.mail)
            c = '\u2302';
        
        String[] Words = new String[3];
        if( sWordPrev==null )
        {
            Character cCurr = c;
            if( !sWord.contains("@") )
                cCurr = '\u00ba';
            Words[0] = cCurr + sWord;

        }
        else
        {
            Character cCurr = c;
            if( !sWordPrev.contains("@") )
                cCurr = '\u00ba';

            Words[0] = cCurr+sWordPrev;
            
            cCurr =c;
            if( !sWord.contains("@") )
                cCurr = '\u00ba';

            Words[1] = cCurr+sWord;

            cCurr =c;
            
            Words[2] = sWordPrev+cCurr+sWord;
        }
        
        bRes = true;
        
        String sBreak = String.valueOf('\u00ba');
        // The loop stops at the first null, so with no previous word only one entry is added.
        for( int i=0; i<3 && Words[i]!=null; i++ )
        {
            Break = false;
            // words with the mail mark are added once more with the standard mark
            while( !Break )
            {
                m_ISearch.setCurrentWord( Words[i] );
                m_ISearch.LockWord(); 
                m_ISearch.addCurrentWord();
                
                if( !Words[i].contains(sBreak) )
                {
                    Words[i] = Words[i].replace( '\u2302','\u00ba');
                    
                    continue;
                }
                Break = true;
            }
            // The result stays true only if every added entry is found afterwards; m_bInDictionary
            // keeps the last check.
            bRes &= m_bInDictionary = m_ISearch.isCurrentWordInDictionary();
        }
        return bRes;
    }

    public void Rebirth()
    {
        Word m_Word2 = m_Word.copy();
        // The previous final word stands in during FullReset, and the current word is restored
        // afterwards.
        if( m_PrevFinalWord!=null )
            m_Word = m_PrevFinalWord;
        
        
        FullReset();

        m_ISearch.setRejectingList( (char[][]) null );


        m_Word = m_Word2;
        m_ExtendedSearchInfo.clear();
        m_Word.setLocalWord( "" );
        try {
            standardResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after the result is built, so that result still sees the old monkey word.
        m_sMonkeyWord = "";
    }

   abstract String Chain(String sChain);

   public void Append(byte[] values, char[] characters, boolean[] precise) throws CoreFacade.SizeException
   {
      String fullWord = String.valueOf(characters);
      fullWord = fullWord.toLowerCase();
      fullWord = capitalizeDeltaMonkey(fullWord);
      if (DEBUG_MONKEY)
      {
         CLog.m_ILog.Log("debug.monkey", String.format("append monkey %s received %s %s %s", m_sMonkeyWord, Arrays.toString(values), Arrays.toString(characters), String.valueOf(precise)));
      }
      if (m_sMonkeyWord == null)
         m_sMonkeyWord = "";
      m_sMonkeyWord += fullWord;
      CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord, "Append 2 " + fullWord);
      int iSize = values.length;
      if (characters.length != iSize)
         throw new CoreFacade.SizeException(values, characters);
      for (int i = 0; i < iSize; ++i)
      {
         AppendGroupVector(values[i]);
         // The last slot of byPattern is taken as the slot for values[i]. A zero there marks an
         // imprecise press, and doesContainPrecise counts only non-zero slots as precise.
         int index = byPattern.length - 1;
         byPattern[index] = precise[i] ? characters[i] : 0;
      }
      dynamicAdd();
      getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "append 2");
      m_Capitalizer.unShift();
      // Failures in arrangeSearchMode or standardResult are only printed, so Append still returns
      // normally after candidates have been queried.
      try
      {
         arrangeSearchMode();
         standardResult();
      } catch (Exception asquee)
      {
         asquee.printStackTrace();
      }

   }

   /**
    * Starts a fresh word each time. The returned list is a shallow copy, so its entries are shared
    * with m_ExtendedSearchInfo.
    */
   public ArrayList<ExtendedWordSearchInfo> lookUp(byte[] values, char[] characters, boolean[] precise) throws CoreFacade.SizeException
   {
      Rebirth();
      Append(values, characters, precise);
      return (ArrayList<ExtendedWordSearchInfo>) m_ExtendedSearchInfo.clone();
   }

   /**
    * Only runs for a dictionary word that sits in a prefix. A prefix longer than one character
    * loses its last character and gets the 186 mark. A prefix without spaces that is then not in
    * the dictionary stops the add.
    */
   public void syncAutomatedAddPoly()
   {
      if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
         CLog.m_ILog.Log("debug.dictionary.add", "cheking prefix syncAutomatedAddPoly " + isInDictionary() + " " + m_Word.getEditedWord());
      if (isInDictionary() && m_Word.isWordInPrefix())
      {
         String sPrefix = m_Word.getPrefix();
         int len = sPrefix.length();
         if (len > 1)
         {
            sPrefix = sPrefix.substring(0, len - 1);
            sPrefix = ((char) 186) + sPrefix;
            if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
               CLog.m_ILog.Log("debug.dictionary.add", "cheking prefix " + sPrefix);
            m_ISearch.setCurrentWord(sPrefix);
            if (!sPrefix.contains(" ") && !m_ISearch.isCurrentWordInDictionary())
               return;
         }
         if (m_externalRequestCollector != null)
         {
            m_externalRequestCollector.addTask(new AddToDictionaryJob(m_Word));
         } else
         {
            Word wrd = m_Word.copy();
            wrd.setMarkSymbol((char) 0);
            String s = wrd.getFullWord();
            // setCurrentWord replaces the engine's current word, so the search state is saved
            // first and restored afterwards. A failed restore is only logged.
            Object o = m_ISearch.saveSearchState();
            m_ISearch.setCurrentWord(s);
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
               CLog.log("debug.dictionary.add", CoreFacade.DEBUG_PRINT.Format("=== CreateAddWordToDictionaryJob:Word in prefix=>Polygram may be be added " + s));
            if (!m_ISearch.isCurrentWordInDictionary())
               m_ISearch.addCurrentWord();
            try
            {
               m_ISearch.restoreSearchState(o);
            } catch (Exception asque)
            {
               if (CoreFacade.DEBUG_PRINT.USE_LOG)
                  CLog.log("debug.dictionary.add", CoreFacade.DEBUG_PRINT.Format("[EXC]CreateAddWordToDictionaryJob->%s", asque.getMessage()));
            }
         }
      }
   }

   /**
    * The first map is kept as given, not copied, so later maps are merged into that same object.
    * Equal keys take the newer value.
    */
   void setExternalEncoder(Map<Character, Integer> map)
   {
      if (DEBUG_EXTERNAL_ENCODER)
         CLog.m_ILog.Log("debug.encoder", "new encoding map \n " + map);
      if (m_externalEncoder == null)
         m_externalEncoder = map;
      else
      {
         Set<Map.Entry<Character, Integer>> entries = map.entrySet();
         for (Map.Entry<Character, Integer> entry : entries)
            m_externalEncoder.put(entry.getKey(), entry.getValue());
      }
      if (DEBUG_EXTERNAL_ENCODER)
         CLog.m_ILog.Log("debug.encoder", "full encoding map \n " + map);
      m_ISearch.setExternalEncoder(m_externalEncoder);
   }

   /**
    * byPattern is sized to the full word, but m_iWordLen holds only the local word's length. An
    * empty full word makes the byPattern[0] write throw.
    */
   public void setWordNoSearch(String strChain)
   {
      m_Word.setLocalWord(strChain);
      m_Word.setMarkSymbol((char) 186);
      String sFullWord = m_Word.getFullWord();
      m_byValues = m_IEncoder.Encode(sFullWord);
      byPattern = new char[sFullWord.length()];
      m_iWordLen = strChain.length();
      byPattern[0] = (char) 186;
      m_arrCapitalMark = new byte[m_iWordLen];
   }

   /**
    * Returns a shallow copy, so callers can change the list without touching m_listAsyncJobs.
    */
   List<Runnable> getRemainingAsynchronousTasks()
   {
      List<Runnable> rest = (List<Runnable>) m_listAsyncJobs.clone();
      return rest;
   }

   public void setAsyncRequestCollector(MainFrame.ICollectAsyncTasks externalAsyncSite)
   {
      m_externalRequestCollector = externalAsyncSite;
   }

   //////EM_CODE_FLOW_START_EXTERNAL_ENCODER//////
   byte[] encodeMonkeyWord()
   {
      byte[] code;
      if (m_mapMonkeyCodes.containsKey(m_iWordLen))
         code = m_mapMonkeyCodes.get(m_iWordLen);
      else
      {
         code = new byte[m_sMonkeyWord.length()];
         String strEncode = m_sMonkeyWord.toLowerCase();
         for (int i = 0; i < code.length; ++i)
         {
            char c = strEncode.charAt(i);
            try
            {
               code[i] = (byte) m_externalEncoder.get(c).intValue();
            } catch (Exception expt)
            {
               // characters unknown to the external encoder: digits get 2, everything else 1
               if (Character.isDigit(c))
                  code[i] = 2;
               else
                  code[i] = 1;
            }
         }
         if (CoreFacade.DEBUG_PRINT.DEBUG_EXTERNAL_ENCODER)
            CLog.m_ILog.Log("external_encoder", String.format("monkey encode %s", Arrays.toString(code)));

      }
      return code;
   }

   protected abstract void AddingWord();

   /**
    * Sector is 1-based over the letters, or '@', that share the key and belong to the normal
    * alphabet. Their order follows the map's iteration order. With 3 such letters, sector 5 is
    * clamped to the third. A sector of 0 or less, or no matching letter, makes chars.get throw.
    */
   public WordProcessingResult externalEncodeAndAdd(int sector, int key) throws Exception 
   {
      char c;
      Set<Map.Entry<Character, Integer>> entries = m_externalEncoder.entrySet();
      List<Character> chars = new ArrayList<>();
      byte bVal = 0;
      for (Map.Entry<Character, Integer> e : entries)
      {
         if (e.getValue().intValue() == key)
         {
            c = e.getKey();
            if (!Character.isLetter(c) && c!='@')
               continue;
            if (m_ISearch.isFromNormalAlphabet(c))
            {
               chars.add(c);
               bVal = m_IEncoder.Encode(e.getKey());
            }
         }
      }
      int i = sector - 1;
      if (i >= chars.size())
         i = chars.size() - 1;
      c = chars.get(i);
      byte[] values = new byte[]{bVal};
      char[] pattern = new char[]{c};
      Append(values, pattern, true);
      return standardResult();
   }

   public char getNormalAlphabetChar(int iSector, int key) 
   {
      char c;
      Set<Map.Entry<Character, Integer>> entries = m_externalEncoder.entrySet();
      List<Character> chars = new ArrayList<>();
      for (Map.Entry<Character, Integer> e : entries)
      {
         if (e.getValue().intValue() == key)
         {
            c = e.getKey();
            if (!Character.isLetter(c) && c!='@')
               continue;
            if (m_ISearch.isFromNormalAlphabet(c))
            {
               chars.add(c);
            }
         }
      }
      // Unlike externalEncodeAndAdd, an out-of-range sector is not clamped and returns 0. With 3
      // letters, sector 4 gives 0.
      int i = iSector - 1;
      if (i >= chars.size())
         i = -1;
      if (i < 0)
         c = 0;
      else
         c = chars.get(i);
      return c;
   }
   //////EM_CODE_FLOW_END_EXTERNAL_ENCODER//////

   public ExtendedWordSearchInfo getMonkeyWordFakeInfo()
   {
      ExtendedWordSearchInfo extendedInfo = new ExtendedWordSearchInfo();
      extendedInfo.msWord = m_sMonkeyWord;
      extendedInfo.setMatchPercent(100.0F);
      byte[] monkeyCode = encodeMonkeyWord();
      for (int i = 0; i < monkeyCode.length; ++i)
      {
         Integer val = m_externalEncoder.get(Character.toLowerCase(m_sMonkeyWord.charAt(i)));
         // characters unknown to the external encoder keep the value from encodeMonkeyWord
         if (val != null)
            monkeyCode[i] = (byte) val.intValue();
      }
      extendedInfo.setExternalValues(monkeyCode);
      return extendedInfo;
   }

   void attachCapitalizer2SearchInfoList()
   {
      try
      {
         for (ExtendedWordSearchInfo info : m_ExtendedSearchInfo)
            info.m_ICapitalizerCallback = m_capitalizerCallback;
      } catch (Exception asque)
      {
      }
   }

   public String getPrefixWord()
   {
      return m_Word.getPrefixWord();

   }

   public boolean isKnownChar(char c)
   {
      return m_ISearch.canUseSymbol(c);
   }

   /**
    * Capital marks apply only when the lengths match. Bit 4 forces the case: with bit 1 the letter
    * is upper-cased, and otherwise it is left as typed. Without bit 4 the letter is lower-cased.
    */
   public void setAddAlert(String strWord)
   {
      char[] chars = strWord.toCharArray();
      if (chars.length == m_arrCapitalMark.length)
      {
         int len = chars.length;
         for (int i = 0; i < len; ++i)
         {
            byte by = m_arrCapitalMark[i];
            if ((by & 4) > 0)
            {
               if ((by & 1) > 0)
                  chars[i] = Character.toUpperCase(chars[i]);
            } else
            {
               chars[i] = Character.toLowerCase(chars[i]);
            }
         }
         strWord = String.valueOf(chars);
      }
      boolean bContained = false;
      // A word equal to the monkey word, ignoring case, is treated as not contained, so the
      // first-letter rule below still applies to it.
      if (!strWord.equalsIgnoreCase(m_sMonkeyWord))
      {
         for (ExtendedWordSearchInfo info : m_ExtendedSearchInfo)
         {
            String sWordFound = info.getWord();
            if (sWordFound.equalsIgnoreCase(strWord))
            {
               bContained = true;
               break;
            }
         }
      }
      if (!bContained)
      {
         char[] arrWord = strWord.toCharArray();
         if (m_arrCapitalMark.length > 0)
         {
            // Only a first mark of exactly 2 lowers the first letter.
            if (m_arrCapitalMark[0] == 2)
            {
               arrWord[0] = Character.toLowerCase(arrWord[0]);
               strWord = String.valueOf(arrWord);

            }
         }
      }
      m_wordAddAlert = m_Word.copy();
      m_wordAddAlert.setMarkSymbol((char) 0);
      m_wordAddAlert.setLocalWord(strWord);
      if (m_wordAddAlert.isWordInPrefix())
      {
         // The last prefix word is kept only if the dictionary knows it. For example, "new york"
         // with "york" unknown becomes the prefix "new". The engine's current word is left
         // changed.
         String[] arrCompose = m_wordAddAlert.getPrefixWord().split("\\ ");
         if (arrCompose.length > 0)
         {
            int len = arrCompose.length;
            String strLast = arrCompose[len - 1];
            strLast = ((char) 186) + strLast;
            m_ISearch.setCurrentWord(strLast);
            boolean dict = m_ISearch.isCurrentWordInDictionary();
            if (!dict)
               arrCompose[len - 1] = null;
            String prefix = "";
            int index = 0;
            for (String str : arrCompose)
            {
               if (str == null)
                  break;
               if (index++ > 0)
                  prefix += " ";
               prefix += str;
            }

            m_wordAddAlert.setPrefix(prefix);
            m_wordAddAlert.setMarkSymbol((char) 0);
         }
      }
      if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
         CLog.m_ILog.Log("debug.dictionary.add", " prepare full word=[" + m_wordAddAlert.getFullWord() + "]");
   }

   /**
    * Adds the full word and, when it has a prefix, also the bare word. The alert is then cleared,
    * so a second call adds nothing.
    */
   public void addAlertedWord2Dictionary()
   {
      if (m_wordAddAlert != null)
      {
         m_ISearch.setCurrentWord(m_wordAddAlert.getFullWord());
         m_ISearch.addCurrentWord();
         if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
            CLog.m_ILog.Log("debug.dictionary.add", " adeded word=[" + m_wordAddAlert.getFullWord() + "]");
         if (m_wordAddAlert.isWordInPrefix())
         {
            m_wordAddAlert.setPrefix("");
            m_ISearch.setCurrentWord(m_wordAddAlert.getFullWord());
            m_ISearch.addCurrentWord();
            if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
               CLog.m_ILog.Log("debug.dictionary.add", " adeded word=[" + m_wordAddAlert.getFullWord() + "]");
         }
         m_wordAddAlert = null;
      }
   }

   public void removeWordContextAlert()
   {
      m_wordAddAlert = null;
   }

   void setLostSpaceAlert(CoreFacade.IWordProcessingCB.LostSpaceAlert alert)
   {
      m_lostSpaceAlert = alert;
   }

   ISearchEngine getSearchEngine()
   {
      return m_ISearch;
   }

   /**
    * With duplicate set, filtered copies are scored and the filter is not applied again. Otherwise
    * the given list's entries are rescored in place and the list itself is sorted. Entries the
    * filter rejects stay in the list unscored.
    */
   List<ExtendedWordSearchInfo> recomputeMatch(List<ExtendedWordSearchInfo> list, int mode, boolean duplicate, CoreFacade.IFilterList filter)
   {
      List<ExtendedWordSearchInfo> listOut = list;
      boolean bApplyFilter = filter != null;

      if (duplicate)
      {
         try
         {
            listOut = new LinkedList<ExtendedWordSearchInfo>();
            bApplyFilter = false;
            for (ExtendedWordSearchInfo info : list)
            {
               if (filter == null || filter.pass(info))
                  listOut.add(info.copy());
            }
         } catch (Exception asque)
         {
            listOut = list;
         }

      }
      CoreFacade.IAdviseSearch IAdvise = m_ISearch.getDictioanrySearchAdvisor();
      int modeOld = IAdvise.getCurrentMode();
      // The advisor mode is switched only for this scoring, and the finally block puts the old
      // mode back.
      IAdvise.adapt(mode, null);
      try
      {
         char[] monkey = m_sMonkeyWord.toLowerCase().toCharArray();
         IAdvise.setRawCharset(monkey);
         CoreFacade.IRangingMatch IMatching = IAdvise.getRanging(monkey.length);
         byte[] valMonkey = encodeMonkeyWord();

         for (ExtendedWordSearchInfo info : listOut)
         {
            if (!bApplyFilter || filter.pass(info))
            {
               if (!info.isArtificial())
               {
                  String strWord = info.getWord().toLowerCase();
                  char[] charsWord = strWord.toCharArray();
                  // Comparison runs over the monkey word's length. A candidate shorter than that
                  // throws, so it keeps its previous percent.
                  int len = monkey.length;
                  IMatching.beginMatchEstimate();
                  try
                  {
                     if ((m_externalEncoder == null) || (charsWord == null))
                        throw new Exception("either externnal encoder or charsWord==null");
                     for (int i = 0; i < len; ++i)
                     {
                        int val = -1;
                        try
                        {
                           val = m_externalEncoder.get(charsWord[i]);
                        } catch (Exception asque)
                        {
                        }
                        // An unknown character leaves val at -1, which reaches the estimator as
                        // byte -1.
                        byte b = (byte) val;
                        IMatching.estimateMatchNext(b, valMonkey[i], charsWord[i], i);
                     }
                     // The estimate is a fraction, so 0.8 is stored as 80.
                     info.setMatchPercent(IMatching.getEstimatedMatch() * 100);
                  } catch (Exception asque)
                  {
                     // the entry keeps its previous match percent
                  }
               }

            }
         }
         Collections.sort(listOut);
         return listOut;
      } finally
      {
         IAdvise.adapt(modeOld, null);
      }
   }

   int getCurrentAdviseMode()
   {
      return m_ISearch.getDictioanrySearchAdvisor().getCurrentMode();
   }

   int[] getSupportedModes()
   {
      return m_ISearch.getDictioanrySearchAdvisor().getSupportedModes();
   }

   /**
    * The advisor mode read before the call is restored even if Append throws.
    */
   public void Append(byte[] values, char[] characters, int mode) throws CoreFacade.SizeException
   {
      int modeOld = m_ISearch.getDictioanrySearchAdvisor().getCurrentMode();
      try
      {
         Append(values, characters, false);
      } finally
      {
         m_ISearch.getDictioanrySearchAdvisor().setMode(modeOld);
      }

   }

   /**
    * Bit 4 in any capital mark means the case of the word is forced.
    */
   boolean isCaseForced()
   {
      boolean z = false;
      for (byte iEntry : m_arrCapitalMark)
      {
         if ((iEntry & 4) != 0)
         {
            z = true;
            break;
         }
      }
      return z;
   }

   /**
    * Returns true whenever undistinctPrecise() holds. Otherwise only the last m_iWordLen slots are
    * checked: with a length of 7 and a word length of 4, that is slots 6 down to 3. m_iWordLen
    * must not exceed byPattern.length.
    */
   boolean doesContainPrecise()
   {
      boolean z = true;
      if (!undistinctPrecise())

      {
         if (byPattern != null && m_iWordLen > 0)
         {
            int len = byPattern.length;
            for (int i = len - 1; i >= len - m_iWordLen; --i)
            {
               if (byPattern[i] != 0)
               {
                  if (DEBUG_MONKEY)
                  {
                     CLog.m_ILog.Log("debug.monkey", "it is precise!!!!");
                  }
                  return z;
               }
            }
         }
         z = false;
      }

      return z;
   }

   /**
    * Only modes listed by getSupportedModes are accepted. Any other mode throws and leaves the
    * current mode unchanged.
    */
   void setAdviceMode(int mode) throws Exception
   {
      int[] modes = m_ISearch.getDictioanrySearchAdvisor().getSupportedModes();
      boolean ok = false;
      for (int modeCurr : modes)
      {
         if (mode == modeCurr)
         {
            ok = true;
            m_ISearch.getDictioanrySearchAdvisor().setMode(mode);
            break;
         }
      }
      if (!ok)
      {
         throw new Exception("The advice mode is not supported");
      }
   }

   void setExecutableDataRequest(IExecutableDataRequest IReq)
   {
      m_IExecDataRequest = IReq;

   }

   /**
    * Built on first use from m_IExecDataRequest, which must be set by then. It stays cached
    * afterwards, even if m_ISearch changes.
    */
   CoreFacade.IExtendedSearchInfoComparator getFinalComparator()
   {
      if (m_finalComparator == null)
         m_finalComparator = m_IExecDataRequest.getFinalComparator(m_ISearch);
      return m_finalComparator;
   }

   public void setAutoselectSearchComparator(CoreFacade.IWordProcessingCB.en_search_mode mode)
   {
      m_enSearchMode = mode;
   }

   public CoreFacade.IWordProcessingCB.en_search_mode getAutoselectSearchComparator() 
   {
      return m_enSearchMode;

   }

   public boolean isUnaccurateTyping()
   {
      return m_unaccurateTypingMark != null;
   }

   /**
    * Only the first call records the length and mode. Later calls keep that first record.
    */
   public void thisWordIsUnaccurate()
   {
      if (m_unaccurateTypingMark == null)
      {
         m_unaccurateTypingMark = new TempUnaccurateTyping(m_iWordLen, m_ISearch.getDictioanrySearchAdvisor().getCurrentMode());
      }
   }

   void removeUnaccurateTypingMark()
   {
      if (m_unaccurateTypingMark != null)
      {
         try
         {
            m_ISearch.getDictioanrySearchAdvisor().setMode(m_unaccurateTypingMark.m_origMode);
         } catch (Exception asque)
         {
            // the mark is dropped even if the mode cannot be restored
         }
      }
      m_unaccurateTypingMark = null;
   }

   /**
    * The mark is dropped once the word is back to its marked length or shorter. With a mark at 3,
    * deleting down to 3 letters clears it and restores the mode.
    */
   void controlUnaccurateTypingMark()
   {
      if (m_unaccurateTypingMark != null)
      {
         {
            if (m_iWordLen <= m_unaccurateTypingMark.m_startFrom)
               removeUnaccurateTypingMark();
         }
      }
   }

   public boolean getFineTyping()
   {
      return m_bFineTyping;
   }

   /**
    * The current state is saved before the probe and loaded back afterwards, so the typed word is
    * not disturbed by the check. The plain word is checked: no previous word after Reset's prefix.
    */
   public boolean canThisWordBeDeleted(String strWord)
   {
      WordState o = save("can be deleted");
      Reset();
      setInheritance(null);
      m_bPathSelectedByUser = true;
      Int_setWord(strWord, false);
      boolean b = m_ISearch.canDeleteCurrentWord();
      Load(o);
      return b;
   }

   void enablleHighMatchAnchors()
   {
      m_bNoHighMatchAnchros = false;
   }

   void disableHighMatchAnchors()
   {
      m_bNoHighMatchAnchros = true;
   }

   abstract boolean AddPreciseChar(int iPos, char c, int iRt);

	public static interface ICandidatesProvider {
		ICandidatesProvider RejectByHistory(boolean reject);

		void CompletionCandidates(boolean bDirection);

		void queryCandidates(int Limit, String what);

		void queryCandidatesMinWorkflow(int MaxLen);
	}

	protected class CandidatesProvider implements ICandidatesProvider {
		boolean m_bRejectByHistory = false;

		@Override
		public ICandidatesProvider RejectByHistory(boolean reject) {
			return this;
		}

		@Override
		public void CompletionCandidates(boolean bDirection) {
			return;
		}

		@Override
		public void queryCandidatesMinWorkflow(int Limit) {

		}

		@Override
		public void queryCandidates(int Limit, String what) {

		}

	}

	abstract ArrayList<ExtendedWordSearchInfo> LookupExceptToThese(boolean offset_from_begin, List<String> Except);

	abstract ICandidatesProvider getCandidatesProvider();

	protected abstract boolean undistinctPrecise();

	abstract void LookAround();

	abstract void ToDefaultSearch();

	interface ICandidatesAutoScroll {
		void Reset();

		ICandidatesAutoScroll renew(String sRequestedWord);

		void forget();

		String Select(boolean bDirection, int[] iFoundItem);

		String Select(final boolean bBackward, boolean forChain);

		boolean hasRemaining();

	};

	abstract void Inherit();

	abstract void Synchronize();

	public abstract boolean get_PreferredLettersMode();

	public abstract void set_PreferredLettersMode(boolean PreferredLettersMode);

	class CandidatesAutoScroll implements ICandidatesAutoScroll {
		long m_lPreviousSelect = -1;
		boolean m_bMissedCandidate = false;

		public void Reset() {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.next",
						CoreFacade.DEBUG_PRINT.Format("CandidatesAutoScroll.Reset().m_History->[%s]", String.valueOf(m_History)));
			m_History.clear();
			m_lPreviousSelect = -1;
			forget();
		}

		public ICandidatesAutoScroll renew(String sRequestedWord) {
			m_History.size();

			if (m_iRejectCount == 0) {
				m_History.clear();
			}

			m_iRejectCount++;

			m_Word.getLocalWord().toLowerCase();
			m_History.add(new WordHistoryEntry(m_Word.getLocalWord(), m_Word.localLength()));

			if (m_ExtendedSearchInfo.size() > 1) {
				int len = m_ExtendedSearchInfo.size();
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.next", CoreFacade.DEBUG_PRINT.Format("candidates to add %d ", len));

				for (int i = 0; i < len; ++i) {
					String sCurr = m_ExtendedSearchInfo.get(i).getWord();
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.next", CoreFacade.DEBUG_PRINT.Format("To data  %s ", sCurr));

					boolean onTheSameLen = (search4ameLength() && sCurr.length() == m_iWordLen) || isPattternMode();
					if (onTheSameLen) {
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.log("debug.next", "Add to hsitory");

						m_History.add(new WordHistoryEntry(sCurr, m_iWordLen));
					}

				}
			}

			m_listUnusedCandidates.clear();

			return this;
		}

		public String Select(boolean bSameLen, int[] index_out) {
			String sRequestedWord = null;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.reject", CoreFacade.DEBUG_PRINT.Format(
						"=============>>>>Select()..m_History.size()= %d m_Word.limiterPos()=%d ", m_History.size(), m_Word.limiterPos()));

			SetRepeatPreventer();

			m_ISearch.FineQueryOffset(m_Word.limiterPos());
			int iAutoscrolling = 0;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.reject", CoreFacade.DEBUG_PRINT.Format(
						"=============Select()..m_History.size()= %d m_Word.limiterPos()=%d ", m_History.size(), m_Word.limiterPos()));

			getCandidatesProvider().CompletionCandidates(bSameLen);
			m_ISearch.setRejectingList((char[][]) null);

			iAutoscrolling = 0;

			if (m_ExtendedSearchInfo.size() < 2) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.reject", CoreFacade.DEBUG_PRINT.Format(" Select()->NoCandidates"));
				return null;
			}

			index_out[0] = iAutoscrolling;
			sRequestedWord = m_ExtendedSearchInfo.get(iAutoscrolling).msWord;
			return sRequestedWord;

		}

		public String Select(final boolean bDirection_backward, boolean bCalledByApplication) {
			try {
				String sRequestedWord = null;
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.candidates", CoreFacade.DEBUG_PRINT.Format(">>Select() start %d", m_iRole));
				if (m_bFreezed)
					return sRequestedWord;

				m_bMissedCandidate = true;
				m_bMissedCandidate = false;

				SetRepeatPreventer();

				m_ISearch.FineQueryOffset(m_Word.limiterPos());

				// practically no limit on the candidate length
				int iMaxCandidateLength = 1000000;
				if (!HasAmbigious() && m_iWordLen < 2)
					iMaxCandidateLength = m_Word.limiterPos() + m_iWordLen + 2;

				m_ISearch.setCandidateLengthLimit(iMaxCandidateLength);

				int iAutoscrolling = 0;
				String[] arrChosen = null;

				try {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.candidates", CoreFacade.DEBUG_PRINT.Format(">>getCandidatesProvider().CompletionCandidates %d", m_iRole));
					
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(">>getCandidatesProvider().CompletionCandidates %d", m_iRole));
					getCandidatesProvider().CompletionCandidates(bDirection_backward);
				} catch (Exception e) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.exception", "844 Message = " + e.getMessage());

				}

				if (iAutoscrolling == 0 || arrChosen.length == 0) {

					if (!m_bInDictionary && m_QueryType != e_query.url && m_iWordLen > 1 && (m_Accumulator == null||m_Accumulator.m_Accumulator == null) ){
						int lenPattern = byPattern.length;
						if (lenPattern > 0 && byPattern[lenPattern - 1] != '\u0000' && !Character.isLetter(byPattern[lenPattern - 1]))
							{
								if (CoreFacade.DEBUG_PRINT.USE_LOG)
									CLog.log("debug.wp", "DoAutocompose");
							}
					}
					return sRequestedWord;

				}

				m_sNextCompletionCandidate = arrChosen[iAutoscrolling];

				return m_sNextCompletionCandidate;

			} finally {
				m_ISearch.setRejectingList((char[][]) null);
				m_lPreviousSelect = System.currentTimeMillis();
				m_sNextDefaultCandidate = null;
			}
		}

		public boolean hasRemaining() {
			return m_bMissedCandidate;
		}

		public void forget() {
			m_bMissedCandidate = false;
			m_sNextDefaultCandidate = null;
		}

	};

	public abstract void OnRestore();

	protected abstract int ConstrainThisSymbol(char symbol);

	protected abstract boolean CreateAddWordToDictionaryJob();

	abstract boolean DoSearch();

	protected abstract void FinalizeImmediateCompelete(String word);

	public abstract String FinalizingWordProcessing(String word);

	protected abstract boolean ImplementAddConcrete(byte key);

	protected abstract boolean ImplementBackspace(int count);

	protected abstract boolean ImplementReplace(char symbol, int position, int length) throws Exception;

	abstract void NewSessionChain(String session);

	protected abstract void OnEndOfWordProcessingState();

	protected abstract void Refresh();

	public abstract WordProcessingResult RemoveBadChain(boolean bForce) throws Exception;

	abstract boolean ReplacePreciseChar(int position, char symbol, int length) throws Exception;

	protected abstract boolean UseWordConcrete(String word);

	public abstract boolean WordProcessingFinalized();

	protected abstract void beginRejecting();

	public abstract void deleteWord();

	abstract int getRizeByPriorityPermission(ExtendedWordSearchInfo info);

	abstract boolean isChained();

	protected abstract boolean isWordTerminatingCase();

	protected abstract void onAppendAccumulator(Word word);

	protected abstract void onDoExlicitCorrection();

	protected abstract void onLoad();

	protected abstract void onNoCandidates(boolean bFlag);

	public abstract byte onPlaceHolder();

	protected abstract void onShutDown();

	protected abstract void onStartOfDocument();

	protected abstract void onTabulation(String text);

	protected abstract void onWordAdded();

	protected abstract void onWordChainSet(String first, String second);

	protected abstract void onWordEmpty();

	protected abstract void onWordSet();

	protected abstract void onWordSetInInternalFormat();

	public abstract void refreshFromSearch();

	public abstract void replaceWord(String word);

	abstract boolean riseWord(ExtendedWordSearchInfo info);

	protected abstract void setCurrentWordConcrete(String word);

	protected abstract void setInheritance(String inheritance);

	protected abstract void setWordForAdd(String word, boolean bFlag);

	protected abstract void settingExternalWord(String word);

	class AddToDictionaryJob implements Runnable {
		Word m_WordToAdd;

		AddToDictionaryJob(Word wordToAdd) {
			m_WordToAdd = wordToAdd.copy();
		}

		public void run() {
			m_WordToAdd.setMarkSymbol((char) 0);
			String saveWord = m_WordToAdd.getFullWord();
			Object SearchState = m_ISearch.saveSearchState();
			int loops = m_WordToAdd.isWordInPrefix() ? 2 : 1;
			for (int i = 0; i < loops; ++i) {
				m_ISearch.setCurrentWord(saveWord);
				if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
					CLog.m_ILog.Log("debug.dictionary.add", String
							.format("=== CreateAddWordToDictionaryJob:Word in prefix=>Polygram may be be added " + saveWord));

				if (!m_ISearch.isCurrentWordInDictionary()) {
					if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
						CLog.m_ILog.Log("debug.dictionary.add", String.format("=== adding word" + saveWord));

					m_ISearch.addCurrentWord();
				}
				try {
					m_ISearch.restoreSearchState(SearchState);
				} catch (Exception e) {
					e.printStackTrace();
				}

				m_WordToAdd.setMarkSymbol((char) 186);
				saveWord = m_WordToAdd.getFullWord();
			}
		}
	};

}
