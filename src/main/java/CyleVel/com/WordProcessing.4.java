package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class WordProcessing
{

	protected static boolean DEBUG_VAL_PATTERN_PROGRESS;
	protected static boolean DEBUG_MONKEY;
	ISearchEngine m_ISearch;
	MainFrame.Capitalizer m_Capitalizer;
	CoreFacade.GeneralManagementBlock m_gmb;
	int m_iRole = 0;

	String m_sTag = "";
	protected String m_sPreviousCandidate = null;
	boolean m_bFreezed = false;
	/**
	 * Stays -1 until a freeze with cut records the length.
	 */
	private int m_iFrozenOnLength = -1;
	protected Word m_Word = new Word();
	ArrayList<WordHistoryEntry> m_History = new ArrayList<WordHistoryEntry>();
	/**
	 * Keyed by word length; each value holds a pattern together with its ending filter.
	 */
	HashMap<Integer, replacedPattern> m_ReplacedPatterns = new HashMap<Integer, replacedPattern>();
	char[] byPattern = new char[0];
	byte[] m_arrCapitalMark = new byte[0];
	public boolean m_bLastResult = false;
	protected boolean m_bInDictionary = false;
	public boolean m_bLock = false;
	int m_iWordLen = 0;
	protected boolean m_bNoReasonToSearch = false;
	protected int m_nUnknownSeqStart = -1;
	protected boolean m_bPatternMode = false;
	protected String m_Terminating = "";
	boolean m_bAmbigiousError = false;
	ArrayList<ExtendedWordSearchInfo> m_ExtendedSearchInfo = new ArrayList<ExtendedWordSearchInfo>();

	class replacedPattern
	{
		char[] m_pattern;
		ArrayList<Character> m_Ending;
		replacedPattern(char[] pattern, ArrayList<Character> ending){
			m_pattern = pattern;
			m_Ending = ending;
		}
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
	
	
	byte[] m_byValues = new byte[0];
	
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
	ArrayList<Character> m_EndingPatternFilter = new ArrayList<Character>();
	
	boolean canBackspace(){
		
		return m_sMonkeyWord.length() > 0;
	}
	
	protected int m_lenAutoCorrectionStart = -1;
	
	protected int m_lenAttemptMonkey2Pattern = -1;
	
	//set on backspace when a single capitalized character is being edited
	boolean forceShift_ = false;
	
	String m_sMonkeyWord = "";
	
	protected boolean m_bExplicitCorrection = false;
	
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

	protected Accumulator m_Accumulator = null;
	boolean m_bSearchCaseSensentive = false;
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

	
}
