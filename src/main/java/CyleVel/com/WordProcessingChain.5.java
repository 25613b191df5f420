package CyleVel.com;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WordProcessingChain extends WordProcessing
{
	boolean  m_bCanSavePolygram = true;
	
	byte[] m_arrUnigramEncoded=new byte[1];
	byte[] m_arrEncodedPrefixWord=new byte[1];
	
	boolean m_bFoundInUnigram = false;
	
	boolean m_bShortSearch = false;
	
	String m_sWord = "";
	
	String m_sPseudoChain = "";
	
	boolean m_bUni = true;
	
	void DetectPseudoChain()
	{
		if(m_sPseudoChain.length()>0)
			return;
		
		if(m_Terminating.length() > 0)
		{
			char cLast = m_Terminating.charAt(m_Terminating.length()-1);
			if(m_Terminating.length() > 1)
			{
				char cLastPrev = m_Terminating.charAt(m_Terminating.length()-2);
			}
		}
	}
	
	@Override
	protected boolean isWordTerminatingCase()
	{
		return false;
	}
	
	class AdditionalAddWord
	{
		String m_sAdd;
		boolean m_ImmdiateAdd = false;
	};
	
	/**
	 * Finalizing word processing
	 * @param sClosing - currently entered symbol
	 */
	@Override
	public String FinalizingWordProcessing(String sClosing)
	{
		ReplaceQueryMark('\u00ba');
		
		if(!m_Word.isSet())
		{
			m_Word.setLocalWord("");
		}
		
		m_sWord = "";
		String sLocal = m_Word.getLocalWord();
		
		if(sLocal == null) sLocal = "";
		// The closing symbol is appended so that it also counts when looking for chain-breaking
		// symbols.
		if(sClosing!=null) sLocal+=sClosing;

		final int iLen = CHAIN_BREAKING_SYMBOLS.length;
		// Stops at the first breaking symbol found, or right away if the chain is already broken.
		for(int i=0;i<iLen && isChained() && !m_bBreakChain;i++)
		{
			if(sLocal.contains(CHAIN_BREAKING_SYMBOLS[i]))
			{
				m_bBreakChain = true;
				break;
			}
		}
		
		
		String sRes = ProcessFinalizingPattern(sClosing);
		return sRes;
	}
	
	@Override
	protected boolean IsChainBreaking()
	{
		// Three consecutive spaces in the terminating text break the chain.
		return m_Terminating.contains("   ");
	}
	
	@Override
	boolean ControlChain()
	{try{
		// Errors in pseudo-chain detection are logged and swallowed so super.ControlChain always
		// runs; the result is always true.
		DetectPseudoChain();
		if(m_sPseudoChain.length() > 0)
			m_bBreakChain = true;
		
	}catch(Exception exc){
	       	 if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.exception","878 Message = " + exc.getMessage());
		}
		super.ControlChain();
		return true;
	}
	
	@Override
	public boolean WordProcessingFinalized()
	{
		boolean bRes = true;
		
		String s = m_Word.getLocalWord();
		
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.load", CoreFacade.DEBUG_PRINT.Format("(-)WordProcessingFinalized() 1 [%s]", s));
		
		
		m_Word.ReplaceQueryMark('\u00ba');
		m_Word.RestorePrefix();
		
		// The previous word is copied only after the query mark and prefix are restored, and only
		// for a non-empty word.
		if(isUsable() && s!=null && s.length() > 0)
		{
			m_PrevFinalWord = m_Word.copy();
			m_PrevFinalWord.setCaseSensentive(m_bSearchCaseSensentive);
		}
		
		// URL queries never carry a previous word into the next chain.
		if(m_QueryType == e_query.url)
		{
			m_PrevFinalWord = new Word();
		}
		
		
		ControlChain();
		
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.load", CoreFacade.DEBUG_PRINT.Format("(+)WordProcessingFinalized() 1"));
		
		return bRes;
	}
	
	@Override
	boolean isChained()
	{
		return true;
	}
	
	@Override
	protected void setInheritance(String sPrevious)
	{
		// With no previous word, processing falls back to unigram mode.
		if(sPrevious == null)
		{
			ToUnigram(true);
		}else
		{
			m_PrevFinalWord = new Word();
			m_PrevFinalWord.setLocalWord(sPrevious);
		}
	}
	
	@Override
	protected void onNoCandidates(boolean bSameLength)
	{
		
	}
	
	/**
	 * Writes marginal characters of m_sMonkeyWord into byPattern, aligned so the word ends at the
	 * last slot, and records each position counted from the end. Example: byPattern length 8,
	 * m_iWordLen 5 gives iRealStart 3; a match at i=1 writes index 4 and records 8-4-1=3. Requires
	 * m_sMonkeyWord to be no longer than m_iWordLen.
	 */
	private boolean discoverUndistinctPrecise()
	{
		// Cleared first, so with no match, or with m_bNoHighMatchAnchros set, the check stays null
		// and false is returned.
		m_ISearch.setUnseverePatternCheckFrom(null);
		HashSet<Integer>hashUnsever = new HashSet<>();
		
		boolean bChange = false;
		if(!m_bNoHighMatchAnchros)
		{
			Set<Character> setMarginals =m_ISearch.getDictioanrySearchAdvisor().getRanging(-1).getMarginals();
			
			int len = byPattern.length;
			int iRealStart = len-m_iWordLen;
			for(int i=0;i<m_sMonkeyWord.length();i++)
			{
				char c = Character.toLowerCase(m_sMonkeyWord.charAt(i));
				if(setMarginals.contains(c))
				{
					int index = iRealStart + i;
					byPattern[index] = c;
					bChange = true;
					hashUnsever.add(len-index-1);
				}
			}
			
			if(bChange)
			{
				m_ISearch.setUnseverePatternCheckFrom(hashUnsever);
			}
		}
		
		return bChange;
	}
	
	@Override
	ICandidatesProvider getCandidatesProvider()
	{
		return new CandidatesProviderChain();
	}
	
	@Override
	protected void onWordSetInInternalFormat()
	{
		m_bShortSearch = m_bInDictionary;
		// Counts as found in the unigram only when in the dictionary while in unigram mode.
		m_bFoundInUnigram = m_bInDictionary && m_bUni;
	}
	
	@Override
	protected boolean TryAddToDictionary()
	{
		boolean bRes = super.TryAddToDictionary();
		
		if(bRes)
		{
			if(m_Remaining.m_oPrivateChildData!= null)
			{
				// Exact class match: a subclass of AdditionalAddWord is not handled here.
				if(m_Remaining.m_oPrivateChildData.getClass() == AdditionalAddWord.class)
				{
					AdditionalAddWord aaw = (AdditionalAddWord)m_Remaining.m_oPrivateChildData;
					if(aaw.m_sAdd !=null)
					{
						if(DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.dictionary.add", " immediate adding to dictionary  "+aaw.m_sAdd);
						setWordForAdd(aaw.m_sAdd, true);
						m_ISearch.addCurrentWord();
						if(DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.dictionary.add", "ADDED!"+aaw.m_sAdd);						
					}
				}
			}
		}
		return bRes;
	}
	
	void TryBackgroundRemainingOperations()
	{
		TryBackgroundAdd();
	}
	
	private void TryBackgroundRemove()
	{
		if(m_RemoveOperations!=null && m_RemoveOperations.m_oPrivateChildData !=null)
		{
			
			if(m_RemoveOperations.m_oPrivateChildData.getClass() == AdditionalAddWord.class)
			{
				AdditionalAddWord aaw = (AdditionalAddWord)m_RemoveOperations.m_oPrivateChildData;
				if(aaw.m_ImmdiateAdd && m_RemoveOperations.m_sAddToDictionary !=null)
				{
					if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.dictionary.add", " Immediate Removing  "+m_RemoveOperations.m_sAddToDictionary);
					// The search state is saved and restored around the removal so the current
					// search context is kept; a failed restore is only logged.
					Object oState=m_ISearch.saveSearchState();
					super.TryRemoveFromDictionary();
					m_AutomaticallyAddedPolygrams.remove(m_RemoveOperations.m_sAddToDictionary);
					try
					{
						m_ISearch.restoreSearchState(oState);
					}catch(Exception e)
					{
						if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.exception","882 Message = " + e.getMessage());
						if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.word", CoreFacade.DEBUG_PRINT.Format("[EXC]TryBackgroundRemove->%s",e.getMessage()));
					}
				}
			}
			// Reset whenever child data was present, even if it was not an AdditionalAddWord.
			m_RemoveOperations = new RemainingOperationData();
		}
	}
	
	
	private void TryBackgroundAdd()
	{
		if(m_AsyncAddWord!=null && m_AsyncAddWord.m_oPrivateChildData !=null)
		{
			if(m_AsyncAddWord.m_oPrivateChildData.getClass() == AdditionalAddWord.class)
			{
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.wp_timer", "TryBackAdd");
				
				
				AdditionalAddWord aaw = (AdditionalAddWord)m_AsyncAddWord.m_oPrivateChildData;
				
				if(aaw.m_ImmdiateAdd && m_AsyncAddWord.m_sAddToDictionary !=null)
				{
					if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.wp_timer", " Immediate adding to dictionary  ");
					Object oState=m_ISearch.saveSearchState();
					
					String sPolygram = m_AsyncAddWord.m_sAddToDictionary.toString();
					
					super.TryAddToDictionary();				
					NewAutomaticallyAddedPolygram(sPolygram);
					
					
					String sWord = aaw.m_sAdd;
					// Falls back to the queued polygram when no separate word was given.
					if(sWord == null) sWord = m_AsyncAddWord.m_sAddToDictionary;
					
					if(sWord !=null)
					{
						if(DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.dictionary.add", " Immediate adding to dictionary  "+sWord);
						setWordForAdd(sWord, true);
						m_ISearch.addCurrentWord();
						if(DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.dictionary.add", "ADDED!"+sWord);						
					}
					try
					{
						m_ISearch.restoreSearchState(oState);
					}catch(Exception e)
					{
						if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.exception","883 Message = " + e.getMessage());
						if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.word", "[EXC]TryBackgroundAdd "+e.getMessage());
					}
					
					// The job is cleared only after an immediate add; any other pending job stays
					// queued.
					m_AsyncAddWord.m_sAddToDictionary = null;
					m_AsyncAddWord = new RemainingOperationData();
				}
			}
		}
	}
	
	
	/**
	 * <b>setPrefixExternal: </b> sets prefix word externally
	 * @param sPrefix - new prefix
	 */
	@Override
	public void setPrefixExternal(String sPrefix)
	{
		// External prefixes are ignored while processing is in progress; null resets all state.
		if(isInProgress()) return;
		
		if(sPrefix == null)
		{
			m_PrevFinalWord = new Word();
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.completion", "WordProcessingCahain.setPrefixExternal="+"null ");

			this.Reset();
		}else
		{
			m_PrevFinalWord.ReplaceQueryMark('\u00ba');
			
			m_Word.setPrefix(sPrefix);
			
			m_PrevFinalWord.setLocalWord(sPrefix);
			if(sPrefix == null || sPrefix.length() == 0)
			{
				m_PrevFinalWord = new Word();
			}
			
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.completion", "WordProcessingChain.setPrefixExternal "+sPrefix);
			
			
			Inherit();
		}
	}
	
	@Override
	protected void onWordChainSet(String sWord, String sPrevious)
	{
		if(sPrevious != null)
		{
			TryRemoveAutomaticallyAddedPolygram(m_Word.getFullWord());
		}
		
	}
	
	ArrayList<String> m_AutomaticallyAddedPolygrams = new ArrayList<String>();
	
	void NewAutomaticallyAddedPolygram(String s)
	{		
		// The size check runs before adding, so the list keeps at most 11 entries and drops the
		// oldest first.
		if(m_AutomaticallyAddedPolygrams.size()>10)
			m_AutomaticallyAddedPolygrams.remove(0);
		
		m_AutomaticallyAddedPolygrams.add(s);
	}
	
	boolean RemovePolygram(RemainingOperationData remaining)
	{
		if(m_bUni)
		{
			if(remaining !=null)
			{
				remaining.m_sDeleteFromDictionary = m_Word.getFullWord();
			}
			// The full word is recorded before the switch to polygram mode; if the switch fails,
			// nothing is deleted.
			if(!ToPolygram(true))
			{
				return false;
			}
		}else if(remaining !=null)
		{
			Word cp = m_Word.copy();
			// In polygram mode the recorded word uses the first delimiter character as its mark,
			// so sDelim must not be empty.
			cp.setMarkSymbol(m_Word.sDelim.charAt(0));
			remaining.m_sDeleteFromDictionary = cp.getFullWord();
		}
		
		String sToDelete = m_Word.getFullWord();
		m_bCanSavePolygram = false;
		
		String sInit = m_Word.getLocalWord();
		String sReplacement = null;
		// pick the best candidate that differs from the current word as replacement
		if(hasCandidates())
		{
			sReplacement = m_ExtendedSearchInfo.get(0).msWord;
			Word temp = m_Word.copy();
			temp.setFullWord(sReplacement);
			// The second candidate is used only when the first matches the current word ignoring
			// case and a second one exists.
			if(sInit.equalsIgnoreCase(temp.getLocalWord()) && m_ExtendedSearchInfo.size()>1)
			{
				sReplacement = m_ExtendedSearchInfo.get(1).msWord;
			}
		}
		
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.delete", CoreFacade.DEBUG_PRINT.Format("RemovePolygram->[%s]",sToDelete));
		m_ISearch.setCurrentWord(sToDelete);
		try
		{
			m_ISearch.deleteCurrentWord();
		}catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		if(sReplacement != null)
		{
			setWordInternalFormat(sReplacement);
		}
		
		// All flags are recomputed from a dictionary lookup of whatever word is current after the
		// deletion and replacement.
		m_bUni = !m_Word.isWordInPrefix();
		boolean bInDictionary = m_ISearch.isCurrentWordInDictionary();
		m_bInDictionary = bInDictionary;
		m_bLastResult = bInDictionary;
		m_bShortSearch = bInDictionary;
		m_bFoundInUnigram = m_bUni && m_bInDictionary;
		return true;
	}
	
	void TryRemoveAutomaticallyAddedPolygram(String whatReset)
	{
		// Only polygrams this instance added itself are handled. The word is queued for
		// TryBackgroundRemove only if it is still in the dictionary.
		if(m_AutomaticallyAddedPolygrams.contains(whatReset))
		{
			m_AutomaticallyAddedPolygrams.remove(whatReset);
			if(m_bUni)
			{
				ToPolygram(true);
			}
			
			if(DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.dictionary.add", "INIT REMOVE  "+whatReset);
			m_RemoveOperations = new RemainingOperationData();
			Object oState=m_ISearch.saveSearchState();
			m_ISearch.setCurrentWord(whatReset);
			if(m_ISearch.isCurrentWordInDictionary())
			{
				m_Word.setMarkSymbol('\0');
				AdditionalAddWord aaw = new AdditionalAddWord();				
				aaw.m_ImmdiateAdd = true;
				m_RemoveOperations.m_oPrivateChildData = aaw;				
				m_RemoveOperations.m_sAddToDictionary = whatReset;
			}
			try
			{
				m_ISearch.restoreSearchState(oState);
			}catch(Exception e)
			{
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.exception","884 Message = " + e.getMessage());
		    	if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.word", CoreFacade.DEBUG_PRINT.Format("[EXC]TryRemoveAutomaticallyAddedPolygram->%s",e.getMessage()));
			}
		}
	}
	
	
	
	@Override
	protected boolean CreateAddWordToDictionaryJob()
	{
		if(DEBUG_DICTIONARY_OPERATIONS && CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.dictionary.add", CoreFacade.DEBUG_PRINT.Format("=== CreateAddWordToDictionaryJob:isWordInPrefix ===>[%s]",Boolean.toString(m_Word.isWordInPrefix())));
		
		if(isInDictionary())
		{
			if(m_Word.isWordInPrefix())
			{
				
				String sPrefix = m_Word.getPrefix();
				int iPrefLen = sPrefix.length();
				// The prefix without its last character, led by the query mark character, must
				// already be in the dictionary, or no job is created. Example: prefix "abc" looks
				// up the mark followed by "ab".
				if(iPrefLen>1)//check if prefix already in dictionary
				{
					sPrefix = sPrefix.substring(0, iPrefLen-1); 
					
					sPrefix = String.valueOf('\u00ba')+sPrefix;
					
					if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.dictionary.add", "cheking prefix "+sPrefix);
					m_ISearch.setCurrentWord(sPrefix);

					if(!m_ISearch.isCurrentWordInDictionary())
					{
						return false;
					}
				}
				
				HandleQueryMark();
				
				Word wrd = m_Word.copy();//to not corrupt original word
				
				wrd.setMarkSymbol('\0');
				String s = wrd.getFullWord();
				
				
				Object oState=m_ISearch.saveSearchState();
				m_ISearch.setCurrentWord(s);

				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.dictionary.add", CoreFacade.DEBUG_PRINT.Format("=== CreateAddWordToDictionaryJob:Word in prefix=>Polygram may be be added "+s));
				
				if(!m_ISearch.isCurrentWordInDictionary())
				{
					m_Word.setMarkSymbol('\0');
					
					// With no pending job a new one is queued; otherwise the pending job is
					// overwritten with this polygram.
					if(m_AsyncAddWord == null || m_AsyncAddWord.m_oPrivateChildData==null)
					{
						m_AsyncAddWord = new RemainingOperationData();
						
						AdditionalAddWord aaw = new AdditionalAddWord();
						aaw.m_ImmdiateAdd = true;
						m_AsyncAddWord.m_oPrivateChildData = aaw;
						m_AsyncAddWord.m_sAddToDictionary = s;
						// Cloned so later changes to m_arrCapitalMark do not alter the queued job.
						m_AsyncAddWord.m_Casemask = (byte[])m_arrCapitalMark.clone();
						if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.dictionary.add", CoreFacade.DEBUG_PRINT.Format("=== CreateAddWordToDictionaryJob:Word in prefix=>Polygram must be added"));
					}else
					{
						m_AsyncAddWord.m_sAddToDictionary = s;
						AdditionalAddWord aaw = new AdditionalAddWord();
						aaw.m_ImmdiateAdd = true;
						aaw.m_sAdd = s;
						m_AsyncAddWord.m_oPrivateChildData = aaw;
						return false;
					}
				}
				
				try
				{
					m_ISearch.restoreSearchState(oState);
				}catch(Exception e)
				{
			    	if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.dictionary.add", CoreFacade.DEBUG_PRINT.Format("[EXC]CreateAddWordToDictionaryJob->%s",e.getMessage()));
				}	
			}
		}
		// Always false; any addition happens later through TryBackgroundAdd.
		return false;
	}
	
	
	@Override
	void NewSessionChain(String sWord)
	{
		m_Word.setLocalWord(sWord);
		// A prefixed word not yet in the dictionary is queued for immediate adding before
		// finalization.
		if(m_Word.isWordInPrefix())
		{
			m_Word.setMarkSymbol('\0');
			m_ISearch.setCurrentWord(m_Word.getFullWord());
			if(!m_ISearch.isCurrentWordInDictionary())
			{
				m_Remaining = new RemainingOperationData();
				m_Remaining.m_sAddToDictionary = m_Word.getFullWord();
				
				AdditionalAddWord aaw = new AdditionalAddWord();				
				aaw.m_ImmdiateAdd = true;
				m_Remaining.m_oPrivateChildData = aaw;
			}
		}
		
		WordProcessingFinalized();
	}
	
	@Override
	protected void onDoExlicitCorrection()
	{
		// Unigram mode holds exactly when the word has no prefix.
		m_bUni = !m_Word.isWordInPrefix();
		m_ISearch.get_InternalIndex();
	}
	
	@Override
	protected void settingExternalWord(String sAddExt)
	{
		HandleQueryMark();
		
		Word wrd = m_Word.copy();
		wrd.setFullWord(sAddExt);
		
		
		
		if(!wrd.isWordInPrefix())
		{
			// Without a prefix the encoded unigram bytes are reused as a copy.
			m_arrEncodedPrefixWord = (byte[])m_arrUnigramEncoded.clone();
		}else
		{
			byte[] arBuff = m_IEncoder.Encode(m_Word.getPrefix());
			m_arrEncodedPrefixWord = arBuff;
		}
	}
	
	@Override
	public void OnRestore()
	{
		TryRemoveAutomaticallyAddedPolygram(m_Word.getFullWord());
	}
	
	
	@Override
	protected void onShutDown()
	{
		m_AutomaticallyAddedPolygrams.clear();
		m_Capitalizer.setHeaderContext(false);
		m_cInheritedQueryMark = 0;
	}
	
	/**
	 * Removes bad chain
	 */
	@Override
	public WordProcessingResult RemoveBadChain(boolean bForce) throws Exception
	{
		WordProcessingResult result = null;
		// Returns null when the word is not in the dictionary. A pending deletion is carried out;
		// otherwise the polygram is removed.
		if(m_bInDictionary)
		{
			if(m_Remaining!=null && m_Remaining.m_sDeleteFromDictionary != null)
			{
				if(m_Remaining.m_sDeleteFromDictionary !=null)
				{
					DeleteFromDictionary();
					result = standardResult();
				}
			}else
			{
				m_Remaining = new RemainingOperationData();
				AdditionalAddWord ad = new AdditionalAddWord();
				
				m_Remaining.m_oPrivateChildData = ad;
				
				RemovePolygram(m_Remaining);
				
				Word wrdTmp = m_Word.copy();
				wrdTmp.setFullWord(m_Remaining.m_sDeleteFromDictionary);
				
		        WordProcessingResultImp.CreateInstance(WordProcessingResult.Result.ConfirmDeleteWord, wrdTmp.getEditedWord(), m_Word.getLocalIndex());    
		        
		        result = standardResult();
		        result = WordProcessingResultImp.Grab(true,"RemoveBadChain");
			}
		}
		
		return result;
	}
}
