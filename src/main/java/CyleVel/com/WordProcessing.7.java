package CyleVel.com;

import java.util.ArrayList;

public abstract class WordProcessing  {

	private CoreFacade.IWPEvents events;
	ISearchEngine m_ISearch;
	ProgressTime m_times;
	int m_iRole = 0;
	String m_sTag = "";
	int m_iLastCoarseIndex = -1;
	protected int m_iDontSearchFromThisLength = 150;
	boolean m_bFreezed = false;
	/**
	 * -1 when not frozen, otherwise the word length at the moment of freezing.
	 */
	private int m_iFrozenOnLength = -1;
	
	protected Word m_Word = new Word();
	Word m_PrevFinalWord = new Word();
	int m_MaxExpectedCandidates = 6;

	String m_sMonkeyWord = "";

	protected boolean m_bExplicitCorrection = false; 
	
	byte[] m_byValues = new byte[0];
	ArrayList<WordHistoryEntry> m_History = new ArrayList<WordHistoryEntry>();
	char[] byPattern = new char[0];
	byte[] m_arrCapitalMark = new byte[0];
	public boolean m_bLastResult = false;
	int m_iWordLen = 0;

	protected enum e_query {
		standard, fine_name, url, mail
	};

	e_query m_QueryType = e_query.standard;

	protected boolean m_bLongWordPrefference = false;

	protected boolean m_bNoReasonToSearch = false;
	protected int m_nUnknownSeqStart = -1;
	
	protected boolean m_bPatternMode = false;
	
	protected Accumulator m_Accumulator = null;
	private boolean m_bDebugExplicit = false;
	
	
	protected boolean m_bRejectMode = false; 

	ArrayList<ExtendedWordSearchInfo> m_ExtendedSearchInfo = new ArrayList<ExtendedWordSearchInfo>();
	MainFrame.Capitalizer m_Capitalizer;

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
					CLog.log("debug.correction", CoreFacade.DEBUG_PRINT.Format(">>>> SetExplicitCorrection()2 state=%s index=%d", ((WordProcessing) this).valCharDebugReport(), m_Word.getLocalIndex()));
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

	private IWPCallbacks m_IWPCallbacks = null;
}
