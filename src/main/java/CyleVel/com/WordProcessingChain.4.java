package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class WordProcessingChain extends WordProcessing {
	String m_sLastPredictiveAutocompose="";
	protected int m_iStage=0;
	byte[] m_arrUnigramEncoded= new byte[1];
	byte[] m_arrEncodedPrefixWord=new byte[1];
	boolean m_bFoundInUnigram=false;

	boolean m_bShortSearch=false;
	String m_sWord=""; boolean m_bUni=true;
	
	@Override
	protected boolean ImplementAddConcrete(byte byCode)
    {
		Enter();
		CopyActualValues();
		m_bLastResult=false;
		m_ISearch.setRejectingList((char[][]) null);
		if(DEBUG_ADD_SYMBOL_REPORT&&CoreFacade.DEBUG_PRINT.USE_LOG){CLog.log("debug.workflow",">>>>>>>ImplementAddConcrete");}
		
		long lTime=0;
		
		m_sWord="";
		long lTotal= System.currentTimeMillis();
		m_Debug.put("poly",0L);
		m_Debug.put("uni",0L);
		m_Debug.put("PATTERN_TERM",0L);
		
		char[] info=new char[1];
		m_bLastResult=false;
		try
		{
            if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("TryMonkey2Pattern ? +d",isPrecise()));
            // The monkey-word pattern is tried first, and the plain candidate search runs only
            // when that attempt gives no result.
            if(!TryMonkey2Pattern())
            {
            	TryCandidatesSearch();
            }
            if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.accumulator","No DoAddLoop()->Autocompose() m_bLastResult = "+m_bLastResult +" m_bNoReasonToSearch = "+m_bNoReasonToSearch);
            if(!m_bLastResult&&!m_bNoReasonToSearch)
            {
	        	// The first transform is skipped while autocomposing. Each successful transform
	        	// resets the search before searching again, so no candidates are carried over from
	        	// the previous pattern.
	        	if(!m_bLastResult&&!m_bDoAutocompose&&TryTranformToKnownPattern(true,info))
	        	{
	        		m_ISearch.Reset();
	        		TryCandidatesSearch();
	        	}
	
	        	if(!m_bLastResult&&TryTranformToKnownPattern(false,info))
	        	{
	        		m_ISearch.Reset();
	        		TryCandidatesSearch();
	        		m_lenAutoCorrectionStart=this.m_iWordLen;
	        	}
            }
        	if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("ImplementAddConcrete -- m_bLastResult->[%s]",Boolean.toString(m_bLastResult)));
            if(!m_bLastResult)
            {
            	if(TryAutoComposeAmbigious())
        		{
            		m_ISearch.Reset();
            		TryCandidatesSearch();
        		}
            }
            
            if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format(">>controlFoundStage %s %s %s",String.valueOf(m_bInDictionary),String.valueOf(m_bLastResult),String.valueOf(isPrecise())));
            
            
    		if(m_bLastResult)
    		{
    			m_bFoundInUnigram=m_bUni;
    		}

    		if(!m_bLastResult)
    		{
    			//Here we stand in case of partial word with precise - make it a ponetial. 
    			char c='\0';
    			String s= m_Word.getLocalWord();
    			
    			if(s==null) s="";
    			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format(">>Implementaddfailed %s s.len=%d, m_iWordLen=%d, monkey %s",s,s.length(),m_iWordLen, m_sMonkeyWord));
    			
    			
    			
            	if(isPrecise())
            	{
            		FinalizeAccumulator();
            		m_Word.setLocalWord(m_sMonkeyWord);
            	}
            	else if(s.length()<m_iWordLen)
    			{
    				
    				int lenMonkey=m_sMonkeyWord.length();
    				if(lenMonkey==m_iWordLen)
    				{
    					c=m_sMonkeyWord.charAt(m_iWordLen-1);
    				}
    				
    				s= s+c;
    				m_Word.setLocalWord(s);
    				
    			}
    			
    			m_ISearch.setCurrentWord(m_Word.getFullWord());
    		}
    		
    		
    		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("ImplementAddConcrete>>>  %s %s",String.valueOf(m_bInDictionary),m_Word.getLocalWord()));
		}
		

		catch(Exception e)
		{
			if(DEBUG_ADD_SYMBOL_REPORT){if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.exception","876 Message = " + e.getMessage());}
			if(DEBUG_ADD_SYMBOL_REPORT){if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debdebug.workflow","exception:=DoAddLoop, exception =" + e.getMessage());} 
		}
		m_bDoAutocompose=false;

		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("ImplementAddConcrete>>>intRefresh() %s %s",String.valueOf(m_bInDictionary),String.valueOf(m_Word.getEditedWord())));
		
		int_Refresh();
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("intRefresh()>> %s",String.valueOf(m_bInDictionary)));

		if(DEBUG_ADD_SYMBOL_REPORT)
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow","ImplementAddConcrete>>>>>>>>>>>>>>>>");
			
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.performance",CoreFacade.DEBUG_PRINT.Format("total  time %d search time %d set poly %d set uni %d setPattern %d",
        			System.currentTimeMillis()-lTotal,lTime,m_Debug.get("poly"),m_Debug.get("uni"),m_Debug.get("PATTERN_TERM")));
			
		}
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("intRefresh() %s %s",String.valueOf(m_bInDictionary),String.valueOf(m_Word.getEditedWord())));
		// The stage is reset so the next search starts from stage 0.
		m_iStage=0;
        return m_bLastResult;
    }
	
	
	/**
	 * A word in prefix needs twice as many candidates to count. For example, with
	 * m_MaxExpectedCandidates 5 it needs 10 instead of 5.
	 */
	private boolean isTheSearchRepresentative()
	{
		int nExpectedCandidates;
		
		if (this.m_Word.isWordInPrefix())
			nExpectedCandidates = 2 * this.m_MaxExpectedCandidates;
		else
			nExpectedCandidates = this.m_MaxExpectedCandidates;
		
		return this.m_ExtendedSearchInfo.size() >= nExpectedCandidates;
		
	}	
	// Tries the monkey word as the search pattern; the previous pattern is restored when the search is not representative.
	private boolean TryMonkey2Pattern()
	{
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("TryMonkey2Pattern %d",m_lenAttemptMonkey2Pattern));
		boolean bResult=false;
		
		if(m_lenAttemptMonkey2Pattern>0)
		{
			 bResult=false;
		}
		else
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("REPLACE ? %s %d replaced patterns=%d",m_sMonkeyWord,m_iWordLen,m_ReplacedPatterns.size()));
			// Words shorter than MONKEY_TO_PATTERN_FROM never use the monkey word as a pattern.
			if( m_iWordLen>=MONKEY_TO_PATTERN_FROM)
			{
				if(m_ReplacedPatterns.size()==0)
				{
					if (isMonkeyWordFullyPrecise()) 
					{
						Word temp=this.m_Word.copy();
						// The pattern and the ending are cloned before either is touched, so the
						// restore below gets the exact previous state back.
						replacedPattern replaced=new replacedPattern(byPattern.clone(),(ArrayList<Character>)m_EndingPatternFilter.clone());

						if(m_sMonkeyWord.length()==m_iWordLen)
						{
					
							temp.setLocalWord(m_sMonkeyWord);
							byPattern=temp.getFullWord().toCharArray();
							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("PATTERN SET TO %s",String.valueOf(byPattern)));
						}
						else if(m_bPatternMode)
						{
							char[] chars=new char[m_iWordLen];
							int i;
							for(i=0;i<m_iWordLen;i++) chars[i]=m_sMonkeyWord.charAt(i);
							temp.setLocalWord(String.valueOf(chars));
							byPattern= temp.getFullWord().toCharArray();
							//the rest of m_sMonkeyWord - into the ending.
							int len=m_sMonkeyWord.length();
							// Setting an ending slot past its current size throws and is swallowed
							// here, so any extra monkey characters are silently dropped and the
							// slots already set stay changed. For example, m_iWordLen 4 and a
							// monkey word of length 6 put characters 4 and 5 into ending slots 0
							// and 1.
							try {
								for(i=m_iWordLen;i<len;i++)
								{
									m_EndingPatternFilter.set(i-m_iWordLen, m_sMonkeyWord.charAt(i));
								}
							}
							catch (Exception e) {
							}
							
							Character[] ending=new Character[m_EndingPatternFilter.size()];
							m_EndingPatternFilter.toArray(ending);
							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("PATTERN SET TO %s ending to %s ",
									String.valueOf(byPattern),Arrays.toString(ending)));
						}
						if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN"," =>>TRY CANDIDATES SEARCH");
						TryCandidatesSearch();
						bResult=this.m_bLastResult;
						// Success is kept only if the result list is representative. The saved
						// previous pattern is keyed by the current word length.
						if (bResult&&isTheSearchRepresentative())
						{
							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN","SEARCH OK");
							m_ReplacedPatterns.put(m_iWordLen, replaced);
							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("PATTERN SREPLACED , PREVIOUS ADDED TO HISTORY "));
						}
						else
						{
							// A failed or thin first attempt puts back the cloned pattern and
							// ending. It records the length at which it failed, so no further
							// attempt is made while m_lenAttemptMonkey2Pattern stays positive.
							byPattern=replaced.m_pattern;
							m_EndingPatternFilter=replaced.m_Ending;
							m_lenAttemptMonkey2Pattern=this.m_iWordLen;
							
							
							Character[] ending=new Character[m_EndingPatternFilter.size()];
							m_EndingPatternFilter.toArray(ending);
							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("SEARCH LIST IS EMPTY=> restoring : PATTERN_TERM= %s ending = %s ",
									String.valueOf(byPattern),Arrays.toString(ending)));
						}
					}
				}
				else
				{
					if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("REPLACE PATTERN %s %d",m_sMonkeyWord,m_iWordLen));
					if (m_lenAttemptMonkey2Pattern > 0 && m_iWordLen >= m_lenAttemptMonkey2Pattern)
					{
						if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format(" NOTHING TO TEST: %d >%d  ",m_iWordLen,m_lenAttemptMonkey2Pattern));
						//nothing to test
								bResult=false;
					}
					else
					{                						
						if(m_sMonkeyWord.length()==m_iWordLen)
						{
							Word temp=m_Word.copy();
							temp.setLocalWord(m_sMonkeyWord);
							byPattern=temp.getFullWord().toCharArray();
							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("PATTERN RENIEWD FROM MONKEY %s",String.valueOf(byPattern)));

						}
						else //update the last symbol of the ending from the monkey word
						{
							int lenM=m_sMonkeyWord.length();
							Character cLast=m_sMonkeyWord.charAt(lenM - 1);
							int lenEnding=m_EndingPatternFilter.size();
							// An empty ending makes this set(-1) throw, which is ignored, so the
							// pattern and ending stay as they were.
							try{m_EndingPatternFilter.set(lenEnding - 1, cLast);}
							            catch (Exception exception) {}
							Character[] ending=new Character[m_EndingPatternFilter.size()];
							m_EndingPatternFilter.toArray(ending);
							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("PATTERN SET TO %s ending to %s ",String.valueOf(byPattern),Arrays.toString(ending)));
						} 
						TryCandidatesSearch();
						bResult=this.m_bLastResult;
						if (!bResult || !isTheSearchRepresentative())
						{								
							
							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format(
										"SEQUETIAL REPLACE FAILED MUST RESTORE PATTERN FROM MAP patterns %d",this.m_ReplacedPatterns.size()));
							restoreReplacedPattern();
							
							this.m_lenAttemptMonkey2Pattern=this.m_iWordLen;
							
							
							Character[] ending=new Character[m_EndingPatternFilter.size()];
							m_EndingPatternFilter.toArray(ending);
							
							
							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("SEARCH LIST IS EMPTY=> restoring : PATTERN_TERM= %s ending = %s ",
									String.valueOf(byPattern),Arrays.toString(ending)));

							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format(" PATTERN RESTORED   %s don't searh from the ln=%d",String.valueOf(byPattern),this.m_lenAttemptMonkey2Pattern));
				
						}
					}
				}
			}
		}
		return bResult;
	}
	
	private void restoreReplacedPattern() {
		char[] pattern= null;
		if (this.m_ReplacedPatterns.size() != 0)
		{
			Set<Map.Entry<Integer, replacedPattern>> entries=m_ReplacedPatterns.entrySet();
			
			int iKey=-1;
			// Only the first entry in the map's iteration order is restored and removed. Any other
			// saved patterns remain.
			for (Map.Entry<Integer, replacedPattern> entry : entries)
			{
				replacedPattern replaced=entry.getValue();
				pattern=replaced.m_pattern;
				iKey=entry.getKey();
				m_EndingPatternFilter=replaced.m_Ending;
				break;
			}
			m_ReplacedPatterns.remove(iKey);
			
			
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format(" MUST RESTORE PATTERN patterns %s local",String.valueOf(pattern)));
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format(" MUST RESTORE PATTERN"));
			Word tmp=this.m_Word.copy();
			tmp.setFullWord(String.valueOf(pattern)); //to normalize
			char[] localOldPattern=tmp.getLocalWord().toCharArray();
			
			tmp=this.m_Word.copy();
			tmp.setFullWord(String.valueOf(byPattern));
			// Positions past the old local pattern stay '\0'. For example, an old local "ab" with
			// m_iWordLen 4 gives "ab" followed by two '\0' characters.
			char[] newPattern=new char[m_iWordLen];
			
			for(int i=0;i<localOldPattern.length;i++)
			{
				newPattern[i]=localOldPattern[i];
			}
			// Only the local part is replaced, so the rest of the full word comes from the current
			// byPattern set on tmp just above.
			tmp.setLocalWord(String.valueOf(newPattern));
			this.byPattern=tmp.getFullWord().toCharArray();
			
			return ;
		}
	}
	
	
	private boolean isMonkeyKnown()
	{
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("REPLACE PATTERN WITH %s",m_sMonkeyWord));
		// The same marker character precedes the monkey word in both the encoded bytes and the
		// char form passed to the query.
		String sW=Character.toString('\u00ba')+ m_sMonkeyWord;
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("SEARCH %s",sW));
		byte[] monkeyValues=m_IEncoder.Encode(sW);
		HandleEndingCheck();
    	boolean b=this.m_ISearch.QueryValueChars(monkeyValues, sW.toCharArray());
		return b;
	}

	/**
	 * Right-aligns the last m_iWordLen bytes of m_byValues into a new array. For example, with 5
	 * values and m_iWordLen 3, values[0..2] get m_byValues[2..4]. It throws if m_iWordLen exceeds
	 * m_byValues.length.
	 */
	private byte[] CopyActualValues()
	{
		byte[] values = new byte[this.m_iWordLen];
		for (int i = 0; i < m_iWordLen; i++)
            values[this.m_iWordLen - 1 - i] = this.m_byValues[this.m_byValues.length - 1 - i];
		return values;
	}
	@Override
	protected void FinalizeImmediateCompelete(String s)
	{
		// Takes the first candidate, so m_ExtendedSearchInfo must not be empty here.
		String sWord=this.m_ExtendedSearchInfo.get(0).msWord;
		m_Word.setLocalWord(sWord);;
		this.m_ISearch.setCurrentWord(this.m_Word.getFullWord());
		// The word is locked and the pattern and values are rebuilt from it. Reject mode is
		// cleared so later input works from this completed word.
		this.m_ISearch.LockWord();
		this.byPattern= this.m_Word.getFullWord().toCharArray();
		this.m_byValues = m_IEncoder.Encode(s);
		this.m_bRejectMode=false;
	}

	@Override
	public void refreshFromSearch()
	{
		String sWord= ArrangeWordResult();
		m_Word.setLocalWord(sWord);;
		CapitalizePassive();
		ControlReplaceIndex(0);
	}	

	@Override
	protected void setCurrentWordConcrete(String sWord)
	{
		Enter();
		m_Word.setLocalWord(sWord);
		m_bUni=!m_Word.isWordInPrefix();

		if(m_bUni) m_arrEncodedPrefixWord=m_arrUnigramEncoded.clone();
		else m_arrEncodedPrefixWord=m_arrUnigramEncoded.clone();
		m_sLastPredictiveAutocompose=sWord;
		m_iStage=0;
		m_bLastResult=false;
		// The stages are repeated until the word is found or ManageSearchStage returns a negative
		// value. A result of 1 skips the dictionary check for that stage.
		while(!m_bLastResult)
		{
			int iRes=ManageSearchStage();
			if(iRes<0) break;
			if(iRes!=1)
			{
				this.m_ISearch.setCurrentWord(m_Word.getFullWord());
				m_bLastResult=m_bInDictionary= m_ISearch.isCurrentWordInDictionary();
				// ReverseQueryMark can change m_Word, so the current word is set again before the
				// second check.
				if(!m_bLastResult&&ReverseQueryMark())
				{
					this.m_ISearch.setCurrentWord(m_Word.getFullWord());
					m_bLastResult=m_bInDictionary= m_ISearch.isCurrentWordInDictionary();
				}
			}
		}
		m_bShortSearch=m_bInDictionary;
		m_bFoundInUnigram=m_bInDictionary&&m_bUni;
	}
	@Override
	protected boolean UseWordConcrete(String sWord) {
		Enter();
		m_iStage=0;
		m_bLastResult=false;
		// This works like setCurrentWordConcrete but also stops once m_iStage passes 2. It checks
		// the word already held by the search.
		while(!m_bLastResult&&m_iStage<=2)
		{
			int iRes=ManageSearchStage();
			if(iRes<0) break;
			if(iRes!=1)
			{
				m_bLastResult=m_bInDictionary= m_ISearch.isCurrentWordInDictionary();
				if(!m_bLastResult&&ReverseQueryMark())
				{
					this.m_ISearch.setCurrentWord(m_Word.getFullWord());
					m_bLastResult=m_bInDictionary= m_ISearch.isCurrentWordInDictionary();
				}
			}
		}
		m_bShortSearch=m_bInDictionary;
		m_bFoundInUnigram=m_bInDictionary&&m_bUni;
		return m_bLastResult;
		
	}
	
	
	@Override
	String Chain(String s) {// the previous final word followed by its delimiter
		
		String sFull=this.m_PrevFinalWord.getLocalWord();
		// A null previous word yields an empty string with no delimiter.
		if(sFull==null) 
		{
			sFull="";
		}
		else
		sFull+=this.m_PrevFinalWord.sDelim;
		
		return sFull;
	}
}
