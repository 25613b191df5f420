package CyleVel.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class WordProcessing {

	protected static boolean DEBUG_VAL_PATTERN_PROGRESS = false;
	protected static boolean DEBUG_DICTIONARY_OPERATIONS = false;

	IMap m_IEncoder;
	private String[] m_arrSavedFullOptions;
	protected boolean m_bDoAutocompose;
	int m_iRole = 0;
	protected String m_sPreviousCandidate = null;
	protected boolean m_bAutoCorrectReject = false;

	protected int m_iSelectedWordPositionInCandidates = -1;

	protected Word m_Word = new Word();
	int m_iRejectCount = 0;
	protected int m_lenAutoCorrectionStart = -1;
	protected int m_lenAttemptMonkey2Pattern = -1;
	Word m_PrevFinalWord = new Word();

	protected boolean m_bPrefixUsed = false;
	int m_MaxExpectedCandidates = 6;
	String m_sMonkeyWord = "";
	HashMap<Integer, byte[]> m_mapMonkeyCodes = new HashMap<Integer, byte[]>();

	protected boolean m_bExplicitCorrection = false;
	byte[] m_byValues = new byte[0];

	boolean m_bTrailHistoryForce = false;
	boolean m_bPathSelectedByUser = false;
	ArrayList<WordHistoryEntry> m_History = new ArrayList<WordHistoryEntry>();

	char[] byPattern = new char[0];
	boolean bNoReplace = false;
	byte[] m_arrCapitalMark = new byte[0];

	protected String m_sNextCompletionCandidate = null;

	public boolean m_bLastResult = false;
	protected boolean m_bInDictionary = false;

	public boolean m_bLock = false;
	boolean m_bBreakChain = false;
	private boolean m_bPreciseOnly = false;
	int m_iWordLen = 0;
	
	e_query m_QueryType = e_query.standard;
	char[][] m_arrCandidatesHistory = new char[10][];

	protected boolean m_bNoReasonToSearch = false;
	protected int m_nUnknownSeqStart = -1;
	protected int m_nFreezedFrom = -1;
	int m_iEndingBegin = -1;

	protected boolean m_bPatternMode = false;


	ArrayList<Character> m_EndingPatternFilter = new ArrayList<Character>();
	ArrayList<Byte> m_EndingValueFilter = new ArrayList<Byte>();

	/**
	 * Operations are keyed by name, so queuing a second one under the same key replaces the first.
	 */
	Hashtable<String, PendingOperation> m_PendingOperations = new Hashtable<String, PendingOperation>();

	boolean m_bSearchCaseSensentive = false;

	RemainingOperationData m_Remaining = new RemainingOperationData();
	RemainingOperationData m_RemoveOperations = new RemainingOperationData();

	boolean m_bDebugCall = true;
	private IWPCallbacks m_IWPCallbacks = null;

	ArrayList<ExtendedWordSearchInfo> m_ExtendedSearchInfo = new ArrayList<ExtendedWordSearchInfo>();

	MainFrame.Capitalizer m_Capitalizer;

	class RemainingOperationData {
		public byte[] m_Casemask;
		Object m_oPrivateChildData;
		String m_sAddToDictionary = null;
		String m_sDeleteFromDictionary = null;
	}

	/**
	 * The delay is counted from construction, and the constructor overwrites the field's initial
	 * time.
	 */
	abstract class PendingOperation implements Runnable {
		long m_lStartTime = System.currentTimeMillis();

		PendingOperation(long lEllapse) {
			m_lStartTime = System.currentTimeMillis() + lEllapse;
		}

		boolean Try() {
			// The comparison is strict, so with a delay of 0 the operation runs only once the
			// clock has moved past its creation millisecond.
			if (System.currentTimeMillis() > m_lStartTime) {
				run();
				return true;
			} else
				return false;
		}
	}
	
	protected enum e_query{
		standard,
		fine_name,
		url,
		mail,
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

	protected Accumulator m_Accumulator = null;

	HashMap<Integer, replacedPattern> m_ReplacedPatterns = new HashMap<Integer, WordProcessing.replacedPattern>();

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

	ISearchEngine m_ISearch;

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

	protected boolean DEBUG_INHERITANCE = false;

	boolean m_bFreezed = false;
	private int m_iFrozenOnLength = -1;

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

}
