package CyleVel.com;

public class WordProcessingChain extends WordProcessing
{

    protected String  m_sOverrideWord;

    SpecialQueryHistory  m_QueryHistory = new SpecialQueryHistory();
    String m_sLastPredictiveAutocompose = "";

    protected int m_iStage = 0;

    boolean m_bHasUpperCase = false;

    byte [] m_arrEncodedPrefixWord = new byte[1];
    boolean m_bFoundInUnigram = false;
    boolean m_bShortSearch = false;
    String m_sWord = "";

    boolean m_bUni = true;

    class OperationState
    {
        WordState                m_WordState;
        Object                 m_oEngineState;
        String 	     		   m_sLocalWord;

        int 					 m_iSearchTocken = -1;

    };



    OperationState [] m_States = new OperationState[2];
    OperationState    m_oInitialState = null;



    /**
     * Retries the search on a composite prefix without its first term. It rebuilds the char
     * pattern, the encoded values and the query mark, then pushes them to the search. It returns
     * false when the word is not in the prefix or the prefix has fewer than two terms.
     */
    boolean CuttedPolygram()
    {
        String sPrefix = m_Word.getPrefix();
        long lStart = System.currentTimeMillis();

        if (!m_Word.isWordInPrefix())
            return false;

        // The mark symbol is cleared before the term-count check, so a false return from that
        // check still leaves it cleared. A later int_save then treats the state as polygram and
        // fills slot 0.
        m_Word.setMarkSymbol((char)0);

        // Example: the prefix "new york ci" becomes "york ci". The first term is dropped, and the
        // remaining terms are rejoined with single spaces.
        String [] arrComposite = m_Word.getPrefix().split(" ");

        int len = arrComposite.length ;

        if (arrComposite.length<2 || arrComposite[len-1].length() == 0)
            return false;

        // drop the first term of the composite prefix
        StringBuilder sb = new StringBuilder();

        for (int i=1;i<arrComposite.length;i++)
        {
            if (i>1)
                sb.append(" ");
            sb.append(arrComposite[i]);
        }

        sPrefix = sb.toString();

        if (sPrefix.length() == 0)
            return false;
        m_Word.SetTempPrefix(sPrefix);

        // The pattern and the encoded vector must both match the new prefix before the query mark
        // is reapplied and UpdateValPattern sends them to the search.
        byPattern = changeCharArrayForNewPrefix(sPrefix.toCharArray(), byPattern);


        m_arrEncodedPrefixWord = m_IEncoder.Encode(sPrefix);
        m_byValues = changeVectorForNewPrefix(m_arrEncodedPrefixWord, m_byValues);

        HandleQueryMark();

        m_bUni = false;

        String s = m_Word.getFullWord();

        long lPattern = System.currentTimeMillis();

        m_ISearch.UpdateValPattern(m_byValues, byPattern, s, encodeMonkeyWord());

        m_ISearch.FineQueryOffset(m_Word.limiterPos());


        Measure("PATTERN_TERM", lPattern);

        SetMinimalSearchLen();

        ControlReplaceIndex(0);
        Measure("poly", lStart);


        return true;
    }



    /**
     * Rebuilds the pattern, the values and the query mark from the restored prefix. Unlike
     * CuttedPolygram, it neither pushes the pattern to the search nor changes m_bUni.
     */
    void RestoreWordPrefix()
    {
        m_Word.RestorePrefix();


        String sPrefix = m_Word.getPrefix();

        byPattern =  changeCharArrayForNewPrefix(sPrefix.toCharArray(), byPattern);


        m_arrEncodedPrefixWord = m_IEncoder.Encode(sPrefix);
        m_byValues = changeVectorForNewPrefix(m_arrEncodedPrefixWord, m_byValues);

        HandleQueryMark();


    }


    /**
     * Only the default query type also makes the search case-insensitive. The other types leave
     * case sensitivity as it was.
     */
    private void HandleQueryMark()
    {
        m_bHasUpperCase  = HasUpperCase();

        if (DEBUG_DOCUMENT_RELATIONSHIPS && CoreFacade.DEBUG_PRINT.USE_LOG)
             CLog.log("debug.word","HandleQueryMark() beginning="+m_Capitalizer.isHeaderContext()+ " m_bUni="+m_bUni);

        char [] arrPrefix = m_Word.getPrefixArray();
        if (arrPrefix != null && arrPrefix.length>0)
        {
            char cLastPrefix = arrPrefix[arrPrefix.length-1];
        }

        switch (m_QueryType)
        {
            case url:
                ReplaceQueryMark('\u00ae');
                break;
            case fine_name:
                ReplaceQueryMark('\u00b5');
                break;
            case mail:
                ReplaceQueryMark('\u2302');
                break;
            default:
                ReplaceQueryMark('\u00ba');
                m_ISearch.setCaseSensitivity(false);
                break;

         }
    }

   

    /**
     * Precondition: sDelim is not empty, since charAt(0) would throw otherwise. Returns true only
     * when the default mark had to be restored. The query-history position is recorded before the
     * mark changes.
     */
    private boolean ReverseQueryMark()
    {
        boolean bResult = false;
        if (m_Word.sDelim.charAt(0)!='\u00ba' )
        {
            if (m_cInheritedQueryMark!=0)
                m_QueryHistory.m_iLastPosition  = m_Word.localLength();

            ReplaceQueryMark('\u00ba');

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.word.add", "Reverse query: " +m_Word.getFullWord() + valCharDebugReport());
            m_ISearch.setCaseSensitivity(false);

            m_ISearch.UpdateValPattern(m_byValues, byPattern, m_Word.getFullWord(), encodeMonkeyWord());

            bResult =  true;
        }

        return bResult;

    }

    void int_Refresh()
    {

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("IntRefresh %s %s",Boolean.toString(m_bLastResult),m_Word.getLocalWord()));

        m_Word.RestorePrefix();

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("IntRefresh Arrange %s %s",Boolean.toString(m_bLastResult),m_Word.getLocalWord()));

        ControlReplaceIndex(0);

        String sLocalWord = m_Word.getLocalWord();

        if (m_IEncoder.isExceptionForAutocompose(sLocalWord))
        {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("IntRefresh Arrange autoComp-> [%s]",sLocalWord));

            // This is overwritten only when the encoder flags the word, so otherwise the earlier
            // value is kept.
            m_sLastPredictiveAutocompose  = sLocalWord;

        }

        // The cast fixes the parameter type for the null argument.
        m_ISearch.setRejectingList((char[][])null);


        m_Word.Capitalize(m_arrCapitalMark);

        if (m_Accumulator != null && m_Accumulator.m_Accumulator != null)
        {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.accumulator","int_Refres acc="+m_Accumulator.m_Accumulator.getLocalWord());
            else if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.accumulator","m_Accumulator is not set");
        }

    }

    /**
     * Saves the current state, then moves to the other mode. It always returns true when going to
     * unigram.
     */
    boolean Switch()
    {
        boolean bResult = true;

        int_save();

        // int_save set m_bUni from the mark symbol only to pick a save slot. Here it is recomputed
        // from the prefix to choose the direction.
        m_bUni = !m_Word.isWordInPrefix();

        if (!m_bUni)
            ToUnigram(true);
        else
        {
            bResult = ToPolygram(true);
        }

        return bResult;
    }

    /**
     * Must run before the word is changed, so m_oInitialState captures the pre-edit state.
     */
    void Enter()
    {
        m_bFoundInUnigram = false;
        m_bShortSearch = false;

        m_oInitialState = saveCurrentState();

        m_iStage = 0;
    }



    boolean isImmediateAdd()
    {
        return false;
    }


    /**
     * If reading the local word throws, m_sLocalWord stays null, but the state is still returned.
     */
    OperationState saveCurrentState()
    {
        OperationState s = new OperationState();
        s.m_oEngineState = m_ISearch.saveSearchState();
        s.m_WordState = save("saceCurrentSatte");



        try
        {
            s.m_sLocalWord = m_Word.getLocalWord();
        }
        catch (Exception e)
        {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.exception", "868 Message = " + e.getMessage());
        }

        return s;
    }


    /**
     * Slot 1 holds a state taken with a nonzero mark symbol, and slot 0 one taken without.
     * RestoreOnUnsucess and restorePreviousSearchNormal read slot 0.
     */
    void int_save()
    {
        m_bUni = m_Word.markSymbol()!=0;

        if (m_bUni)
        {
            m_States[1] = saveCurrentState();
        }
        else
        {
            m_States[0] = saveCurrentState();
        }
    }


    /**
     * Appends one exact character and queries. On failure it tries the known-pattern transforms,
     * first with true and then with false. If all fail, it keeps the typed character in the local
     * word and freezes for letters and digits. m_sOverrideWord is null on every exit.
     */
    @Override
    boolean AddPreciseChar(int indexes, char cSymbol, int  iSwipeFlag)
    {
        Enter();
    	
        try
        {
            m_sTag = "precise";
            byte byCode = m_IEncoder.Encode(cSymbol);

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("WORD",CoreFacade.DEBUG_PRINT.Format(">>>> AddPreciseChar [%s][%s][%s]",String.valueOf(cSymbol), String.valueOf(byCode), m_Word.getLocalWord() ));
	
	        m_bLastResult = false;
	
	        AppendGroupVector(byCode); //add value to the byVector
	        if (CoreFacade.DEBUG_PRINT.USE_LOG)
	            CLog.log("WORD",CoreFacade.DEBUG_PRINT.Format(">>>> AddPreciseChar 2 [%s][%s][%s]",String.valueOf(cSymbol), String.valueOf(byCode), m_Word.getLocalWord() ));
	
	
	        if (CoreFacade.DEBUG_PRINT.USE_LOG)
	            CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format(">>>> AddPreciseChar. AppendGroupVector is done"));
	
	        m_sWord = "";
	
	        if (!m_bPatternMode)
	        {
	            // The raw symbol is written here, before the capitalization further down, so the
	            // pattern holds the character as typed. In pattern mode the last ending-filter
	            // slot takes it instead.
	            byPattern[byPattern.length-1] = cSymbol;
	
	            if (m_iWordLen>1)
	                m_sOverrideWord = m_Word.getLocalWord()+cSymbol;
	            else
	            	m_sOverrideWord = null;
	        }
	        else
	        {
	           int len = m_EndingPatternFilter.size();
	           m_EndingPatternFilter.set(len-1, cSymbol);
	        }
	
	
	        if (CoreFacade.DEBUG_PRINT.USE_LOG)
	            CLog.log("debug.completion",CoreFacade.DEBUG_PRINT.Format(" AddPreciseChar() after PATTERN_TERM update %s %s %s",Boolean.toString(m_bLastResult), m_Word.getLocalWord(),valCharDebugReport()));
	
	        if (m_Capitalizer.State())
	            cSymbol = Character.toUpperCase(cSymbol);
	
	
	        // Any symbol other than a letter, digit, '@', '.' or '-' blocks further searching, but
	        // only once the word is longer than one character.
	        if (!Character.isDigit(cSymbol) && !Character.isLetter(cSymbol) && cSymbol!='@' &&  cSymbol!='.' &&  cSymbol!='-' && m_iWordLen > 1)
	            m_bNoReasonToSearch = true;
	
	
	        m_bLastResult = false;
	
	
	        try
	        {
	            if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                CLog.log("WORD",CoreFacade.DEBUG_PRINT.Format(">>>> AddPreciseChar 3 [%s][%s][%s]",String.valueOf(cSymbol), String.valueOf(byCode), m_Word.getLocalWord() ));
	
	            getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "precise char 4");
	
	
	            // Transforms are tried only for letters or '@', and only while searching is not
	            // blocked. The false variant runs only when the true variant found nothing. The
	            // search is reset before each requery.
	            if (!m_bLastResult && ((Character.isLetter(cSymbol) || cSymbol=='@'))
	                && !m_bNoReasonToSearch)
	            {
	                char [] info = new char[1];
	
	                if (TryTranformToKnownPattern(true, info))
	                {
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                        CLog.log("debug.completion","AddPrecise->Second");
	
	                    m_ISearch.Reset();
	
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                        CLog.log("debug.accumulator","!!!!!!!!!!!! TO SEARCH after TryTranformToKnownPattern(true");
	
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                        CLog.log("debug.completion",CoreFacade.DEBUG_PRINT.Format(" AddPreciseChar() after PATTERN_TERM update %s %s %s", Boolean.toString(m_bLastResult), m_Word.getLocalWord(), valCharDebugReport()));
	
	                    getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "add precise char 1");
	                }
	
	                if (!m_bLastResult && TryTranformToKnownPattern(false, info))
	                {
	                    m_ISearch.Reset();
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                        CLog.log("debug.accumulator", "!!!!!!!!! TO SEARCH after TryTranformToKnownPattern(FALSE");
	
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                        CLog.log("debug.completion",CoreFacade.DEBUG_PRINT.Format(" AddPreciseChar() after PATTERN_TERM update %s %s %s", Boolean.toString(m_bLastResult), m_Word.getLocalWord(), valCharDebugReport()));
	
	                    getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "add precise char2");
	                }
	            }
	
	            if (m_bLastResult)
	            {
	                m_bFoundInUnigram = m_bUni;
	            }
	            else {
	            	
	                // After more than 50 characters with no result, the unknown-sequence start is
	                // recorded once and further searching is blocked. For example, a failing 51st
	                // character records 51.
	                if (!m_bPatternMode && m_nUnknownSeqStart<0 && m_iWordLen > 50)
	                {
	                    m_nUnknownSeqStart = m_iWordLen;
	
	                    m_bNoReasonToSearch = true;
	
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                        CLog.log("debug.accumulator",CoreFacade.DEBUG_PRINT.Format(" No Reason Reason to search from the len=%d", m_nUnknownSeqStart));
	                }
	
	                if (m_Accumulator!=null)
	                    m_sOverrideWord = m_Accumulator.m_Accumulator.getLocalWord()+m_sOverrideWord;
	
	                String sWord = m_Word.getLocalWord();
	
	                if (sWord==null)
	                    sWord = "";
	
	                // The local word is replaced by the monkey word before the full word is read,
	                // so the search receives the monkey form. The typed text is then restored
	                // below. For example, sWord "hel", m_iWordLen 4 and 'p' give a local word of
	                // "help". If sWord is not shorter than m_iWordLen, the local word stays the
	                // monkey word.
	                m_Word.setLocalWord(m_sMonkeyWord);
	
	
	                String sFWord = m_Word.getFullWord();
	
	                if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                    CLog.log("debug.word",CoreFacade.DEBUG_PRINT.Format(" ?????????????? ##AddPreciseChar-FAILURE Word is %s monkey %s", sWord, m_sMonkeyWord));
	
	                if (sWord.length()<m_iWordLen)
	                {
	                    sWord = sWord + cSymbol;
	                    m_Word.setLocalWord(sWord);
	                    m_ISearch.setCurrentWord(sFWord);
	
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                        CLog.log("debug.completion",CoreFacade.DEBUG_PRINT.Format("#######AddPreciseChar Setting Word >%s wrd=%s",sFWord, m_Word.getLocalWord()));
	
	                    m_bLastResult = false;
	                    //add symbol and update dynamic monkey
	                }
	
	                m_bInDictionary = false;
	
	
	                if (Character.isLetterOrDigit(cSymbol))
	                    Freeze();
	            }
	
	
	            // The override is applied only without an accumulator. It is cleared either way.
	            if (m_sOverrideWord!=null)
	            {
	            	if (m_Accumulator==null)
	                {
	            		m_Word.setLocalWord(m_sOverrideWord);
	            		m_ISearch.setCurrentWord(m_Word.getFullWord());
	                }
	            	m_sOverrideWord = null;
	            }
	
	
	            if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                CLog.log("debug.word", CoreFacade.DEBUG_PRINT.Format(" ?????????????? ##AddPreciseChar-FAILURE END Word is %s", m_Word.getLocalWord()));
	        }
	        catch (Exception e)
	        {
	        	if (CoreFacade.DEBUG_PRINT.USE_LOG)
	        		CLog.log("debug.exception", "869 Message = " + e.getMessage());
	        }
	
	        if (CoreFacade.DEBUG_PRINT.USE_LOG)
	            CLog.log("debug.completion",CoreFacade.DEBUG_PRINT.Format(" AddPreciseChar() finally  %s",Boolean.toString(m_bLastResult)));
	
	        return m_bLastResult;
        } 
        finally
        {
        	// This also clears the override when an exception escapes the inner try, for example
        	// from encoding or AppendGroupVector.
        	m_sOverrideWord = null;
        }
    }




    /**
     * A null slot 0 or a failed restore is caught and logged, and the search state is left as it
     * was.
     */
    void restorePreviousSearchNormal()
    {
        try
        {
            m_ISearch.restoreSearchState(m_States[0].m_oEngineState);
        } catch (Exception e)
        {
        	if (CoreFacade.DEBUG_PRINT.USE_LOG)
        		CLog.log("debug.exception", "870 Message = " + e.getMessage());

        	if (CoreFacade.DEBUG_PRINT.USE_LOG)
            {
                  CLog.log("debug.word",CoreFacade.DEBUG_PRINT.Format("[EXC]restorePreviousSearchNormal->%s", e.getMessage()));
            }
        }
    }

    /**
     * In unigram mode it returns to polygram only when a polygram state was saved.
     */
    private void RestoreOnUnsucess()
    {
        if (!m_bUni)
            ControlReplaceIndex(0);
        else
        {
            if (m_States[0]!=null && ToPolygram(false))
                ControlReplaceIndex(0);
        }
    }

    /**
     * Both filters are written at the same index so they stay aligned.
     */
    void ReplaceEnding(int index, byte byCode, char cSymbol)
    {
        m_EndingValueFilter.set(index, byCode);
        m_EndingPatternFilter.set(index, cSymbol);
        getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "replace ending");
        RemeberWhereFound();
    }

    /**
     * The local index is converted on a copy, so m_Word's own index is not moved. A byCode of zero
     * or less leaves the stored value unchanged. On failure the symbol is still written into the
     * pattern, and on success a history entry is added.
     */
    void CyclicSearch(int indexLocal, byte byCode, char cSymbol, int iSwipeFlag)
    {
        try
        {
            Word tmp =  m_Word.copy();
            int indexTotal =  tmp.getTotalIndex(indexLocal);

            tmp.setLocalIndex(indexLocal);

            if (byCode>0)
                m_byValues[indexTotal] = byCode;

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("Cyclicsearch local= %d %c %s",indexLocal, cSymbol, valCharDebugReport()));

            getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "cyclic search");

            if (!m_bLastResult)
            {
                Word tmp1 =  m_Word.copy();
                tmp1.setLocalIndex(indexLocal);

                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.log("debug.scroll",CoreFacade.DEBUG_PRINT.Format("Failed local %d total %d",indexLocal, tmp1.getTotalIndex()));
                byPattern[tmp1.getTotalIndex()] = cSymbol;
            }
            else
            {
                m_History.add(new WordHistoryEntry(m_Word.getLocalWord(), m_Word.localLength()));
            }

            RemeberWhereFound();
        }
        catch (Exception e)
        {
        	if (CoreFacade.DEBUG_PRINT.USE_LOG)
        		CLog.log("debug.exception", "871 Message = " + e.getMessage());
        }
    }


    private void CollectPointers()
    {
         if (m_bLastResult)
         {
             m_ISearch.getLengthOfContainerGroup();
             m_ISearch.get_InternalIndex();
         }
    }


    /**
     * An index of -1 means the word ending. In pattern mode that path always returns false. It
     * replaces the ending when an ending index exists and the cursor is at or past the word
     * length. With no ending index it appends instead.
     */
    @Override
    boolean ReplacePreciseChar(int index, char cSymbol, int iSwipeFlag) throws Exception
    {

        if (-1 == index)
        {
            index = getEndingCorrectIndex();

            if (m_bPatternMode)
            {
                byte byCode = m_IEncoder.Encode(cSymbol);

                if (index>=0)
                {
                    if (m_Word.getLocalIndex()>=m_iWordLen)
                    {
                        ReplaceEnding(index, byCode, cSymbol);
                    }
                    return false;
                }
                else
                {
                    AddPreciseChar(byCode, cSymbol, iSwipeFlag);
                    return false;
                }
            }
        }



        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("ReplacePrecise %d %c %d",index, cSymbol, iSwipeFlag));


       
        Enter();
	            
       
        boolean bResult = false;


        // byCode is encoded from the symbol before capitalization. Only the pattern written by
        // CyclicSearch gets the upper-case form.
        byte byCode = m_IEncoder.Encode(cSymbol);

        m_bLastResult = false;

        ControlReplaceIndex(0);

        // The replace index is reset and polygram mode is forced before the cyclic search runs.
        ToPolygram(true);

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.monkey",CoreFacade.DEBUG_PRINT.Format("  --------------REPLACE_PRECISE_CHAR Word len %d monkey %s",m_iWordLen,m_sMonkeyWord));


        String sWord = m_Word.getFullWord();

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
        	CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("ReplacePrecise ToPolygram %d %c %d", index, cSymbol, iSwipeFlag));

        m_IEncoder.Encode(sWord);

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("ReplacePreciseChar 1 %d %c %s",index, cSymbol, valCharDebugReport()));

        if (m_Capitalizer.State())
            cSymbol = Character.toUpperCase(cSymbol);

        CyclicSearch(index, byCode, cSymbol, iSwipeFlag);

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("ReplacePreciseChar end %d %c ",index, cSymbol));

        RemeberWhereFound();

        
        // The prefix is restored before the result is read. The returned value is m_bLastResult
        // after the refresh.
        int_Refresh();
        bResult = m_bLastResult;
       

        
        return bResult;
    }




}
