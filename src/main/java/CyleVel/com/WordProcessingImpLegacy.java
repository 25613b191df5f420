package CyleVel.com;

import java.util.ArrayList;
import java.util.List;

public class WordProcessingImpLegacy extends WordProcessing
{
	public WordProcessingImpLegacy(MainFrame.Capitalizer capitalizer, CoreFacade.GeneralManagementBlock gmb) 
	{
		super(capitalizer, gmb);
	}

	@Override
	boolean AddPreciseChar(int index, char cSymbol, int iSwipeFlag) 
	{
		// Only the code goes through AppendGroupVector; the raw character is then written into the
		// last slot of byPattern. byPattern must hold at least one slot here, or index -1 throws
		// ArrayIndexOutOfBoundsException.
		byte byCode = m_IEncoder.Encode(cSymbol);
		
		CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("[2] AddPreciseChar [%s][%s]", String.valueOf(cSymbol), String.valueOf(byCode)));
		
		AppendGroupVector(byCode);
		
		byPattern[byPattern.length - 1] = cSymbol;
		
		// Every call reports failure, so callers never treat a precise character as accepted here.
		m_bLastResult = false;
		
		return false;
	}

	@Override
	boolean ReplacePreciseChar(int index, char cSymbol, int iSwipeFlag) throws Exception 
	{
		// No replacement is made; the result is always false.
		m_bLastResult = false;
		
		return false;
	}

	@Override
	protected void Refresh() 
	{
		// The full word is set from a null string and the replace index goes back to 0.
		String sRes = null;
		
		m_Word.setFullWord(sRes);
		
		ControlReplaceIndex(0);
		
	}

	@Override
	protected boolean ImplementReplace(char cChar, int totalIndex, int iSwipeFlag) throws Exception 
	{
		m_bLastResult = false;
		
		return false;
	}

	@Override
	protected void setWordForAdd(String s, boolean bRemain) 
	{
		// The search is reset before the new word is set. When bRemain is false, s is passed
		// through Chain, so "cd" after a previous prefix "ab" becomes "abcd"; when true, s goes in
		// unchanged.
		m_ISearch.Reset();
		m_ISearch.setCurrentWord(!bRemain ? Chain(s): s);
	}

	@Override
	protected boolean ImplementBackspace(int index) 
	{
		m_bLastResult = false;
		
		return false;
	}

	@Override
	protected boolean ImplementAddConcrete(byte byCode) 
	{
		// The result is cleared before Refresh, so the return value is false unless Refresh's
		// calls change m_bLastResult.
		m_bLastResult = false;
		
		Refresh();
	
		return m_bLastResult;
	}

	@Override
	protected void FinalizeImmediateCompelete(String s) 
	{
		// The search receives and locks s before the local word state is reset, and m_byValues is
		// then re-encoded from that reset value.
		m_ISearch.setCurrentWord(s);
		m_ISearch.LockWord();
		
		String s1 = null;
		
		m_Word.setFullWord(s1);
		m_byValues = m_IEncoder.Encode(s1);
	}

	@Override
	public void refreshFromSearch() 
	{
		String sWord = null;

		m_Word.setFullWord(sWord);		
		
		// Capitalization runs after the word is reset and before the replace index returns to 0.
		CapitalizePassive();
		ControlReplaceIndex(0);
	}

	@Override
	void Inherit() 
	{
		InheritPrefix();
		
		if (DEBUG_INHERITANCE)
		{
			CLog.log("debug.word", CoreFacade.DEBUG_PRINT.Format("Word.Reset %s", Boolean.toString(m_gmb.m_bNgramFormat)));
		}
		
		if (m_gmb.m_bNgramFormat)
		{
			String sPrefix = m_Word.getPrefix();
			
			if (sPrefix.length() == 0)
			{
				if (DEBUG_INHERITANCE)
					CLog.log("debug.word", CoreFacade.DEBUG_PRINT.Format("Word.Reset adding unigram prefix %s",String.valueOf('\u00ba')));
				
				setPrefix(String.valueOf('\u00ba'), "Legacy.Inherit");
			}
			
		}
			
	}

	@Override
	protected void setCurrentWordConcrete(String sWord) 
	{
		m_Word.setLocalWord(sWord);
		
		m_ISearch.setCurrentWord(m_Word.getFullWord());
	}

	@Override
	protected boolean UseWordConcrete(String sWord) 
	{
		m_Word.setLocalWord(sWord);

		return m_ISearch.useWord(m_Word.getFullWord());
	}

	@Override
	String Chain(String s) 
	{
		String sFull = m_PrevFinalWord.getPrefix();
		
		if (m_gmb.m_bNgramFormat && (sFull == null || sFull.length() == 0))
			sFull = String.valueOf('\u00ba');

		sFull += s;
		
		return sFull;
	}

	@Override
	public
	String FinalizingWordProcessing(String sClosing) 
	{
		// The word is refreshed from search before ProcessFinalizingPattern, so the pattern works
		// on the refreshed word.
		refreshFromSearch();
		
		String sRes = ProcessFinalizingPattern(sClosing);
		
		return sRes;
	}

	@Override
	public
	boolean WordProcessingFinalized() 
	{
		boolean bRes;

		// The result is always true.
		bRes = true;
		
		int length = CHAIN_BREAKING_SYMBOLS.length;
		
		// The previous final word changes only when the word is usable and has a local part;
		// otherwise the old one stays. ControlChain runs in both cases.
		if (isUsable())
		{
			if (m_Word.getLocalWord() != null)
				m_PrevFinalWord = m_Word.copy(); 
		}
		ControlChain();
	
		return bRes;

	}

	@Override
	boolean isChained() 
	{
		return false;
	}

	@Override
	protected void setInheritance(String sPrevious) 
	{
		// Replaces the previous word with a new Word that carries only the given prefix, which
		// Chain then reads.
		m_PrevFinalWord = new Word();
		
		m_PrevFinalWord.setPrefix(sPrevious);
	}

	@Override
	protected void onNoCandidates(boolean bSame) 
	{
	}

	@Override
	protected boolean isWordTerminatingCase() 
	{

		// Only the last character of m_Terminating is tested; an empty string gives false.
		if (m_Terminating.length() == 0)
			return false;
		
		return isWordTerminatingSymbol(String.valueOf(m_Terminating.charAt(m_Terminating.length() - 1)));
	}

	// -1 for the chain breaking symbol, otherwise 1 marks a non-letter and 2 a capital letter
	@Override
	protected
	int ConstrainThisSymbol(char c) 
	{
		int i = 0;

		if (c == '\u00ba')
			i = -1;
		else
		{
			
			if (!Character.isLetter(c))
				i |= 1;
			if (Character.isLetter(c) && Character.isUpperCase(c))
				i |= 2;
			
			return i;
		}
		
		return i;
	}

	@Override
	ICandidatesProvider getCandidatesProvider() 
	{
		// Each call builds a new provider, so no provider state carries over between calls.
		return new CandidatesProvider();
	}

	@Override
	protected void onWordSetInInternalFormat() 
	{
	}

	@Override
	protected boolean CreateAddWordToDictionaryJob() 
	{
		// Both branches return false. For an unknown word, the full word and a clone of the
		// capital mask are queued. The clone keeps the queued mask apart from later edits to
		// m_arrCapitalMark.
		boolean bKnown = m_ISearch.isCurrentWordInDictionary();
		
		if (!bKnown)
		{
			m_Remaining = new RemainingOperationData();
			m_Remaining.m_sAddToDictionary = m_Word.getFullWord();
			m_Remaining.m_Casemask = m_arrCapitalMark.clone();
		}
		else
			bKnown = false;
			
		return bKnown;
	}
	/*
	 * Used for "streaming" the chain.
	 * Type what you already have and the Core will move to chain 
	 */

	@Override
	void NewSessionChain(String s) 
	{
		// The word is finalized at once, so s becomes m_PrevFinalWord when the word is usable.
		m_Word.setLocalWord(s);

		WordProcessingFinalized();			
		
	}

	@Override
	protected void onDoExlicitCorrection() 
	{
		
	}

	@Override
	protected void settingExternalWord(String s) 
	{
		
	}
	@Override
	public void OnRestore() 
	{
		
	}
	@Override
	protected void onWordChainSet(String sWord, String sPrevious) 
	{
		
	}
	@Override
	protected void onShutDown() 
	{
		
	}
	@Override
	public WordProcessingResult RemoveBadChain(boolean bForce) throws Exception 
	{
		WordProcessingResult result;

		// A pending delete is carried out and reported through standardResult.
		if (m_Remaining != null && m_Remaining.m_sDeleteFromDictionary!= null)
		{
			DeleteFromDictionary();
			
			result = standardResult();
		}
		else
		{
			try {
				// Otherwise a ConfirmDeleteWord result is attached to the shared result chain and
				// null is returned, so callers read the request through
				// WordProcessingResultImp.Grab.
				WordProcessingResultImp.CreateInstance(WordProcessingResult.Result.ConfirmDeleteWord, m_Word.getEditedWord(), m_Word.getLocalIndex());
			} catch (Exception e) {
				
				CLog.log("debug.exception", "886 Message = " + e.getMessage());

			}

			result = null;			
		}
		
		return result;
	}
	@Override
	protected void onAppendAccumulator(Word w) 
	{
		
	}
	@Override
	protected void OnEndOfWordProcessingState() 
	{
		
	}
	@Override
	protected void onWordEmpty() 
	{
		
	}
	@Override
	protected void onStartOfDocument() 
	{
		
	}
	@Override
	protected void onTabulation(String sTabulation) 
	{
		
	}
	@Override
	void ToDefaultSearch() {
		
	}
	
	@Override
	void Synchronize() {
		
	}
	/**
	 * Preferred-letters mode is always off, and the setter below ignores its argument.
	 */
	@Override
	public boolean get_PreferredLettersMode() 
	{
		return false;
	}
	@Override
	public void set_PreferredLettersMode(boolean mode_PreferredLettersMode) 
	{
		
	}
	@Override
	protected void onLoad() 
	{
		
	}
	@Override
	protected void onWordAdded() 
	{
		
	}
	@Override
	protected void onWordSet() 
	{
		
	}
	@Override
	protected void beginRejecting() 
	{
		
	}
	@Override
	void LookAround() 
	{
		
	}
	@Override
	ArrayList<ExtendedWordSearchInfo> LookupExceptToThese(boolean bReject, List<String> lstRemove) 
	{
		// Returns null rather than an empty list.
		return null;
	}
	@Override
	int getRizeByPriorityPermission(ExtendedWordSearchInfo inf) 
	{
		return 0;
	}
	@Override
	boolean riseWord(ExtendedWordSearchInfo inf) 
	{
		return false;
	}
	@Override
	protected boolean undistinctPrecise() 
	{
		return false;
	}
	@Override
	public boolean InsertPlaceHolder() 
	{
		return false;
	}
	@Override
	public void deleteWord() 
	{
		
	}
	@Override
	public void replaceWord(String sNewWord) 
	{
		
	}
	@Override
	public byte onPlaceHolder() 
	{
		return 0;
	}
	
	/**
	 * Search is never run here; the result is always false.
	 */
	@Override
	boolean DoSearch() 
	{
		return false;
	}
	
}
