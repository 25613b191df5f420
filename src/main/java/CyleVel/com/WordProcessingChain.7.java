package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class WordProcessingChain extends WordProcessing {
	
	private class CandidatesProviderChain implements ICandidatesProvider {
			
			boolean m_bFoundInPoly;
	    	
	    	CandidatesProviderChain() {
	    		m_bFoundInPoly = false;
	    	}
	    	
	    	boolean isToActivateAutocorrection(int label) {
	    		
	    		boolean bActivation = true;
			
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) {
					CLog.log("CORRECTION", CoreFacade.DEBUG_PRINT.Format( " isToActivateAutocorrection? label %d m_bAutoCorrectionOn %s wordlen=%d collcted %d",label, String.valueOf(m_bAutoCorrectionOn), m_iWordLen, m_ISearch.getCurrentlyCollectedCandidatesNumber() ));
				}
				
				// Autocorrection is never activated when switched off or for words under 4
				// characters.
				if ( !m_bAutoCorrectionOn || m_iWordLen < 4) {  
					bActivation = false;
				}
				else {
						// Labels above SINGLE activate only while fewer than the maximum expected
						// candidates have been collected.
						if ( label > ExtendedWordSearchInfo.SINGLE ) {
							bActivation = !( m_ISearch.getCurrentlyCollectedCandidatesNumber() >= m_MaxExpectedCandidates );
							
						}
						else {
								// The same cap applies when same-length options exist and checking
								// is not forced; otherwise activation stays on.
								if ( !m_bCheckForCorrectionAlways && m_arrSameLengthOptions !=null && m_arrSameLengthOptions.length !=0 && m_arrSameLengthOptions[0] != null ) {
									int nExpected = m_MaxExpectedCandidates;
									if ( m_Word.isWordInPrefix()) {
										nExpected *= 2;
									}
									
									//do not check for autocorrection if pollygram brought same length.
									bActivation = !( m_ISearch.getCurrentlyCollectedCandidatesNumber() >= m_MaxExpectedCandidates );
								}
						}
				}
				
				
			return bActivation;
	    	}
	    	
	    	@Override
	    	public void queryCandidates(int MaxLen, String from)
			{
				updateAdvisor();

				m_bHadUndistinctPrecise = false ;
				// The search changes word state; the finally block restores the saved state,
				// monkey word and length even when it throws.
				WordState oSave  = save("queryCandidates");
				m_ISearch.setSelectExtendedInfoComparator(null);
				
				if ( CoreFacade.DEBUG_PRINT.USE_LOG )
				{
					CLog.log("debug.completion", CoreFacade.DEBUG_PRINT
						.Format( " queryCandidates()"));
				}

				m_bFoundInPoly = false;
				System.currentTimeMillis(); 
				m_ExtendedSearchInfo = new ArrayList();

				int lenWord = m_iWordLen;
				IProfile profiler = Profile.getProfiler();
				
				try
				{
					m_bHadUndistinctPrecise = discoverUndistinctPrecise();
					m_ISearch.beginSessionStatistics();
					profiler.starOperation("implementQuery");
					implementCandidateSearchBlock( MaxLen, m_bSwipeMode);
					profiler.finishOperation("implementQuery");
					// Swipe mode is cleared only after a search that did not throw.
					m_bSwipeMode = false;
				}
				finally
				{
					profiler.starOperation("query-finally");
					Load(oSave);
					m_Word.setLocalWord(m_sMonkeyWord);
					
					m_iWordLen = lenWord;
					if ( !m_bInDictionary ) {
					}
					m_ISearch.RemoveAutoCorrection();
					ExtractSearchStatistics(true);
					m_ISearch.CollectSameLength(false);
					
					profiler.finishOperation("query-finally");
				}
			}
	    	
	    	boolean isEmpty(List<?>list ) {
	    		return list == null || list.size() == 0;
	    	}
	    	
	    	private boolean implementCandidateSearchBlock( 
	  			  int MaxLen, 
	  			  boolean bSameLenOnly)
	  	{
	  		boolean bHasPoly = true;

	  		m_bLinkedChainSuccess = false;
	  		m_lTotalSearch = 0;
	  		
	  		HandleEndingCheck();
	  		m_ISearch.CollectSameLength(false);

	  		
	  		m_ExtendedSearchInfo = new ArrayList();
	  		m_bInDictionary = false;
	  		m_bLastResult = false;
	  		
	  		int word_len_now = m_iWordLen ;
	  		
	  		// Past the configured length, and only if that limit is positive and the word is
	  		// longer than 3, the dictionary search is skipped and only the hidden-space split is
	  		// tried; this is the only path that returns true.
	  		if ( word_len_now > m_iDontSearchFromThisLength && m_iDontSearchFromThisLength > 0 && word_len_now > 3)
	  		{
	  			tryHiddenSpace();
	  			return true;
	  		}
	  		
	  		
	  		
	  		// Group size by length: up to 7 gives 1, 8 to 11 gives 2, 12 and more gives 40.
	  		if ( word_len_now > 7 )
	  		{
	  			if ( word_len_now > 11 )
	  				m_defaultMaxGroupForAutoCorrection = 40; 
	  			else 
	  				m_defaultMaxGroupForAutoCorrection = 2;
	  		}
	  		else
	  			m_defaultMaxGroupForAutoCorrection = 1;
	  		
	  		// One slot more than MaxLen, e.g. MaxLen 5 gives 6 same-length slots.
	  		int nCandidatesInThisCase = MaxLen + 1;
	  		m_arrSameLengthOptions = new String[nCandidatesInThisCase];
	  		
	  		m_ISearch.setSameLengthCandidatesHolder( m_arrSameLengthOptions);
	  		
	  		boolean bSameLen = bSameLenOnly;
	  	
	  		m_bLastResult = false;
	  		
	  		m_iSelectedWordPositionInCandidates = -1;
	  		
	  		if ( CoreFacade.DEBUG_PRINT.USE_LOG )
	  				CLog.log("debug.pospone", CoreFacade.DEBUG_PRINT
	  					.Format( "queryCandidates elapsed %d ",
	  					System.currentTimeMillis() - m_LastOperation));
	  		
	  		if ( CoreFacade.DEBUG_PRINT.USE_LOG )
				CLog.log("debug.completion", CoreFacade.DEBUG_PRINT
					.Format( "  !!!Set Max ",
					System.currentTimeMillis() - m_LastOperation));
	  		
	  		if ( CoreFacade.DEBUG_PRINT.USE_LOG )
				CLog.log("debug.completion", CoreFacade.DEBUG_PRINT
					.Format( "  ----------------- Word len %d monkey %s word %s", m_iWordLen,  m_sMonkeyWord ,  m_Word.getLocalWord()));
	  		
	  		if ( m_bTrailHistoryForce )
	  		{
	  			if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  				CLog.log("debug.history", "queryCandidates:SetRepeatePreventer historySize="+Integer.toString( m_History.size()));
	  			
	  			SetRepeatPreventer();
	  		}

	  		
	  		// Without a prefix only the unigram pass runs.
	  		if (m_Word.isWordInPrefix() == false)
	  		{
	  			m_bUni = true;
	  			bHasPoly = false;
	  		}
	  		else
	  		{
	  			
	  			bHasPoly = true;
	  			RestoreWordPrefix();
	  			
	  		}

	  		boolean bPoly = false;
	  		
	  		if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  			CLog.log("debug.completion", CoreFacade.DEBUG_PRINT
	  					.Format( "unigram %s bHasPoly %s prefix=%s",
	  					String.valueOf(m_bUni), String.valueOf(bHasPoly), m_Word.getPrefix()));
	  		
	  		if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  			CLog.log("debug.completion", CoreFacade.DEBUG_PRINT
	  					.Format( "role %d unigram %s bHasPoly %s prefix=%s PATTERN_TERM %s", m_iRole,  String.valueOf(m_bUni), String.valueOf(bHasPoly), m_Word.getPrefix()
	  					, String.valueOf(byPattern)));
	  		
	  		if (bHasPoly)
	  		{
	  			bPoly = ToPolygram(true);
	  		}
	  		
	  		List<?> res;
	  		int iSameLengthCandidates = 0;
	  		boolean bAnyCase = true;
	  		
	  		HandleQueryMark();
	  		
	  		if (bPoly)
	  		{

	  			if (DEBUG_INHERITANCE && CLog.m_ILog != null )
	  			CLog.m_ILog.Log("debug.word", String.format(
	  	  					"pre search %s %s",
	  	  						m_Word.getPrefix()
	  	  						, Arrays.toString(m_byValues ) ));
	  			

	  			m_bUni = false;

	  			HandleQueryMark();
	  			
	  			m_ISearch.setScan(m_bPredictingNextWord);
	  			
	  			if (DEBUG_INHERITANCE && CLog.m_ILog != null )
	  			CLog.m_ILog.Log("debug.word", String.format(
  	  					"prefix set %s values  %s",
  	  						m_Word.getPrefix()
  	  						, Arrays.toString(m_byValues)));
	  			
	  				m_ISearch.setMaxCandidatesToReturn(nCandidatesInThisCase);
	  				
	  				

	  				m_ISearch.setFilterPatternByPriority( 0 , 5);
	  				if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  					CLog.log("debug.completion", CoreFacade.DEBUG_PRINT
	  							.Format( "[1] Search Candidates in polygram, bSameLen=[%s] bAnyCase=[%s]",
	  							Boolean.toString(bSameLen), Boolean.toString(bAnyCase)));
	  				
	  				m_ISearch.CollectSameLength(true);
	  				res = getCurrentcandidates(bSameLen, ExtendedWordSearchInfo.PRECISE_CHAIN);
	  				
	  				
	  				iSameLengthCandidates = getSameLengthCandidatesNumber();
	  				
	  				if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  					CLog.log("debug.completion.se", CoreFacade.DEBUG_PRINT.Format(
	  						"NO ONE SAME LENGTH FOUND IN POLY TRY CUTTED same "+Integer.toString( iSameLengthCandidates)));
	  				
	  				// the cut polygram is tried unless the full polygram already brought more than 10 same length candidates
	  				boolean bTryCutted = true;
	  				if ( !isEmpty(res) ) {
	  					iSameLengthCandidates = getSameLengthCandidatesNumber();
	  					// More than 10 same-length hits from the full polygram count as success,
	  					// and the cut polygram is not tried.
	  					if ( iSameLengthCandidates > 10 ) {
	  						m_bLinkedChainSuccess = iSameLengthCandidates > 0;
	  						bTryCutted = false;
	  					}
	  				}
	  				
	  				if ( bTryCutted )
	  				{
	  					try {
	  						// Each round checks the count left by the previous search before
	  						// searching the next shorter prefix; the loop ends once more than 10
	  						// are found or no further cut is possible.
	  						while ( CuttedPolygram() ) {
	  							if (  res != null && 
	  								  (iSameLengthCandidates = getSameLengthCandidatesNumber() ) > 10 ) {
	  								break;
	  							}
	  						
	  							if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  								CLog.log("debug.completion.se", CoreFacade.DEBUG_PRINT.Format(
	  									"CUTTED FOR LENGTH "+Integer.toString( iSameLengthCandidates)));
	  							
	  							res = getCurrentcandidates(bSameLen, ExtendedWordSearchInfo.CUTTED_PRECISE_CHAIN);
	  						}
	  						
	  						// The full prefix is put back before the unigram pass; an exception
	  						// while cutting is printed and the search goes on with the results
	  						// gathered so far.
	  						RestoreWordPrefix();
	  					}
	  					catch(Exception e) {
	  						e.printStackTrace();
	  					}
	  				}

	  				
	  				
	  			// The reversed query mark is tried only when the polygram gave no same-length
	  			// candidate.
	  			if (  (isEmpty(res)) || getSameLengthCandidatesNumber() == 0 )
	  			{
	  				if ( ReverseQueryMark())
	  				{
	  					res = getCurrentcandidates(bSameLen, ExtendedWordSearchInfo.PRECISE_CHAIN);
	  				}
	  			}

	  			iSameLengthCandidates = getSameLengthCandidatesNumber();

	  			if (iSameLengthCandidates > 0)
	  			{
	  				m_bFoundInPoly = true; 
	  			}
	  			
	  			m_bInDictionary = iSameLengthCandidates > 0;
	  		}

	  		// When predicting the next word the unigram pass is skipped, so m_bInDictionary
	  		// reflects the polygram pass alone.
	  		if ( !m_bPredictingNextWord)
	  		{
	  			HandleQueryMark();
	  			ToUnigram(true);
	  			
	  			if (CoreFacade.DEBUG_PRINT.LOG_VALUES)
	  		          CLog.m_ILog.Log("debug.values", String.format(
	  		        		   " FOR NEW UNIGRAM AFTER vals [%s] chars [%s] monkey=%s len =%d", Arrays.toString(m_byValues ), String.valueOf(byPattern), m_sMonkeyWord, Integer.valueOf(m_iWordLen)));
	  			
	  				  			

	  			m_ISearch.setMaxCandidatesToReturn( m_MaxExpectedCandidates);
	  			

	  			// A filled first slot means the polygram found same-length options; the holder is
	  			// detached so the unigram search leaves them as they are.
	  			if (m_arrSameLengthOptions[0] != null) 
	  				m_ISearch.setSameLengthCandidatesHolder(null);
	  			
	  			m_ISearch.setFilterPatternByPriority(1,5);

	  			res = getCurrentcandidates(false, ExtendedWordSearchInfo.SINGLE);
	  			iSameLengthCandidates = getSameLengthCandidatesNumber();
	  			m_bInDictionary =  iSameLengthCandidates > 0;
	  			m_ISearch.CollectSameLength(false);

	  			if (isEmpty(res))
	  			{
	  				if (ReverseQueryMark())
	  				{
	  					getCurrentcandidates(bSameLen, ExtendedWordSearchInfo.SINGLE);
	  				}
	  			}

	  		}
	  		
	  		if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  			CLog.log("debug.completion", "**********SEARCH FINISHED************");

	  		if (!m_bTrailHistoryForce)
	  			m_ISearch.setRejectingList((char[][])null);
	  	  
	  		
	  		try
	  		{
	  			m_bLastResult = m_ISearch.getCurrentlyCollectedCandidatesNumber() >  0;
	  			// Both flags follow the same-length count; if reading it throws, all three flags
	  			// end false.
	  			m_bShortSearch = m_bInDictionary = iSameLengthCandidates > 0;
	  		}
	  		catch (Exception e)
	  		{
	  			if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  				CLog.log("debug.exception", "879 Message = " + e.getMessage());
	  			
	  			m_bShortSearch = m_bInDictionary = false;
	  			m_bLastResult = false;
	  		}

	  		// The hidden-space split is tried after every completed search, not only when nothing
	  		// was found.
	  		tryHiddenSpace();
	  		
	  		if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  			CLog.log("debug.completion", CoreFacade.DEBUG_PRINT
	  					.Format( "queryCandidates m_bInDictionary=%s m_bShortSearch=%s",
	  					String.valueOf(m_bInDictionary), String.valueOf(m_bShortSearch)));
	  		
	  		m_LastOperation  = System.currentTimeMillis();
	  		return false;
	  	}
	    	
	    	/**
	    	 * The hidden-space search runs as unigram and without a same-length holder, so it adds
	    	 * no same-length options.
	    	 */
	    	private void tryHiddenSpace() {
	    		if (CoreFacade.DEBUG_PRINT.USE_LOG)
		  			CLog.log("debug.completion", CoreFacade.DEBUG_PRINT
		  					.Format( "TRY HIDEEN BACK"));

		  		ToUnigram(true);
		  		m_ISearch.setSameLengthCandidatesHolder( null);
		  		_hiddenSpace();
	    	}
	    	
	    	private void _hiddenSpace() {
	    		final int MIN_MONKEY=4;
	    		// Words shorter than 4 characters are never split.
	    		if  (m_iWordLen < MIN_MONKEY )
	    			return;
	    		
	    		int iCurrMode = m_ISearch.getDictioanrySearchAdvisor().getCurrentMode();
	    		try
	    		{
	    			m_sMonkeyWord.toCharArray();
	    			
	    			// positions (past the first) whose key or symbol may stand for a lost space
	    			LinkedList<Integer> listCorrectable = new LinkedList<Integer>();
	    			
	    			byte[] arrVals = new byte[m_sMonkeyWord.length()];
	    			char[] arrChars = new char[m_sMonkeyWord.length()];
	    			
	    			for ( int j =0; j < arrVals.length; ++j ) {
	    				// Both arrays are read one position ahead, so m_byValues and byPattern
	    				// must hold at least the monkey word's length plus one entries.
	    				arrVals[j] = m_byValues[j+1];
	    				arrChars[j] = byPattern[j+1];
	    				char c = m_sMonkeyWord.charAt(j);
	    				
	    				// Position 0 is never a split point, so a lost space is only looked for
	    				// inside the word.
	    				if ( m_externalEncoder.containsKey(c) && j!=0 ) {
	    					
	    					boolean bGo = true;
	    					
	    					if ( m_lostSpaceAlert.m_keySet != null  ) {
	    						Integer iCode = m_externalEncoder.get(c);
	    						for ( byte key :m_lostSpaceAlert.m_keySet ) {
	    							// A key match records the position and skips the symbol check
	    							// for it; a position is listed at most once.
	    							if ( iCode == key ) {
	    								if (!listCorrectable.contains(j))
	    									listCorrectable.add(j);
	    								bGo = false;
	    								break;
	    							}
	    						}
	    					}
	    					if ( bGo ) {
	    						if ( m_lostSpaceAlert.m_symbolSet != null  ) {
	    							for ( char cSymb : m_lostSpaceAlert.m_symbolSet ) {
	    								if ( cSymb == c) {
	    								if (!listCorrectable.contains(j))
	    									listCorrectable.add(j);
	    								break;
	    							}
	    						}
	    					}
	    					}
	    				}
	    			}
	    			
	    			// At most 3 of the listed positions are passed as the variation depth, while
	    			// the last index still covers the whole list; an empty list passes depth 0 and
	    			// last index -1.
	    			tryPossibleVariations(arrChars, arrVals, listCorrectable.size() > 3 ? 3 : listCorrectable.size(), 0, listCorrectable, listCorrectable.size() - 1);

	    		}
	    		finally
	    		{
	    			// The advisor mode is put back even when the variation search throws.
	    			m_ISearch.getDictioanrySearchAdvisor().setMode( iCurrMode);
	    		}
	    	}
	    }
	
	boolean m_bHadUndistinctPrecise = false;
	
	boolean m_bShortSearch = false;
	boolean m_bUni = true;
	public long m_lTotalSearch = 0;
	
	long m_LastOperation = System.currentTimeMillis();

}
