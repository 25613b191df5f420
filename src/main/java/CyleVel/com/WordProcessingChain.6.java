package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Chain variant of word processing. It keeps the prefixed (polygram) and plain (unigram)
 * dictionary forms of the current word in step, and adds substitution-based correction searches.
 */
public class WordProcessingChain extends WordProcessing
{
    private List<String> m_TempRejectingList;

    boolean m_bLookingAroundEnvelop = false;
    
    boolean m_bHadUndistinctPrecise = false;
    /**
     * Reports whether the last search had an undistinct precise result. Only the flag is read
     * here.
     */
    @Override
    protected boolean undistinctPrecise() {
        return m_bHadUndistinctPrecise;
    }
    
    /**
     * One upper-case letter anywhere in the edited word is enough to replace the accumulator's
     * query mark. The loop stops at the first one, so the replacement happens at most once per
     * call.
     */
    @Override
    protected void onAppendAccumulator(Word w) {
        //Check words that have capital letters
        char []arrWord = w.getEditedWord().toCharArray();
        final int iL = arrWord.length;
        for (int i = 0; i < iL; i++)
            if (Character.isUpperCase(arrWord[i])) {
                m_Accumulator.m_Accumulator.ReplaceQueryMark('\u00b5');
                break;
            }
    }
    boolean m_bAutoAdvise = false;
    boolean DEBUG_STATISTICS = false;
    
    /**
     * Fresh objects rather than cleared ones, so any holder of the previous words keeps its own
     * copies.
     */
    @Override
    protected void OnEndOfWordProcessingState() {
        m_Word = new Word();
        m_PrevFinalWord = new Word();
    }
    
    /**
     * The base tick result is taken first; pending background operations then run on every tick.
     */
    @Override
    public int onTimerTick() {
        int iRes = super.onTimerTick();
        TryBackgroundRemainingOperations();
        return iRes;
    }
    
    @Override
    protected void onWordEmpty() {}
    
    @Override
    protected void onStartOfDocument() {}
    
    @Override
    protected void onTabulation(String s) {
        if (s.equalsIgnoreCase("\n")) {
            
        }
    }
    
    @Override
    void ToDefaultSearch() {
        ToPolygram(true);
    }
    
    @Override
    public void set_PreferredLettersMode(boolean b)
    {
        m_bAutoAdvise = b;
    }
    
    boolean isPreferredLettersMode() {
        return m_bAutoAdvise;
    }
    
    @Override
    protected void AddingWord()
    {
        //is add word
        HandleQueryMark();
    }
    
    /**
     * -2 while preferred-letters mode is on, 0 otherwise.
     */
    @Override
    public byte onPlaceHolder() {
        return m_bAutoAdvise?(byte) -2:(byte) 0;
    }
    
    /**
     * On a failed search the refresh is skipped and false returned.
     */
    @Override
    boolean DoSearch()
    {
       TryCandidatesSearch();
       
       if (!m_bLastResult) {
           return false; 
       }
       
       int_Refresh();
       return m_bLastResult;
    }

    /**
     * A word with a prefix is served by the polygram dictionary, any other word by the unigram
     * one.
     */
    @Override
    void Synchronize() {
        if (m_Word.isWordInPrefix())
            ToPolygram(true);
        else
            ToUnigram(true);
    }
    
    @Override
    public boolean get_PreferredLettersMode() { return m_bAutoAdvise; }

    @Override
    protected void onLoad()
    {
        HandleQueryMark();
    }

    /**
     * For the mail query type the current word is added with the query mark reversed. The type is
     * then set back to mail so the following HandleQueryMark sees it even if the add changed it.
     */
    @Override
    protected void onWordAdded()
    {
       if (CoreFacade.DEBUG_PRINT.USE_LOG)
           CLog.log("debug.word.add", "onWordAdded qr="+ m_QueryType);
               
       if (m_QueryType == e_query.mail) {
           ReverseQueryMark();
           ImplementAddCurrentWord(false);
           m_QueryType = e_query.mail;
           HandleQueryMark();
       }
    }

    @Override
    protected void onWordSet()
    {
        HandleQueryMark();
    }
   
   class AdditionalAddWord {
       String m_sAdd;
       boolean m_ImmdiateAdd = false;
   }
 
 /**
  * Candidate building replaces part of the pattern, so rejecting must start from the restored one.
  */
 @Override
 protected void beginRejecting() {
    
    if (CoreFacade.DEBUG_PRINT.USE_LOG) {
        CLog.log("MONKEY2PATTERN", CoreFacade.DEBUG_PRINT.Format("BEGIN REJECTING"));
    }
    //Restore the pattern replaced before making candidates
    restoreReplacedPattern();

 }
 
 
 
 /**
  * Fields snapshot the outer search state when constructed. Reassigning m_byValues later does not
  * change m_arrValues, which is what lets MinVariation restore it.
  */
 class VarriedSearch {
     byte []m_arrValues = m_byValues;
     char[] m_arrPattern = byPattern;
     int m_lenWord = m_iWordLen;
     byte []m_arrCapitals = m_arrCapitalMark;
     
     VarriedSearch( ){
         
            if (m_Word.isWordInPrefix())
                ToPolygram(true);

     }
     
     /**
      * Tries every single-symbol substitution at the free pattern positions of the word. Only the
      * last m_lenWord entries of the value array are varied. Symbols range 0..4, so each free
      * position gives 4 queries. j is passed to preferUpToThisLength, and -1 restores it at the
      * end.
      */
     void MinVariation(int j, boolean bInternlalAutocorr) {
         final int lenStart = m_arrValues.length - m_lenWord;
         final int lenFull = m_arrValues.length;
         
         //replace one character can be preformed only return the result "as is"
         m_ISearch.beginSessionStatistics();
         
         m_ISearch.preferUpToThisLength(j);
         if (bInternlalAutocorr)
            m_ISearch.SetAutoCorrection(m_iWordLen, j);

         //Try all single substitutions at the free positions
         for (int i = lenStart; i < lenFull; i++)
            if (m_arrPattern[i] <= 0){
                //Clone the value
                byte  byCurrent = m_arrValues[i];
                // Cloned once per position and restored to the original by the next position's
                // fresh clone, so at most one symbol differs from the original at a time.
                byte []values = m_arrValues.clone();

                //First alternative symbol
                for (byte by = 0; by <= 4; by++) {
                   if (by == byCurrent)
                       continue;

                   values[i] = by;

                   // The outer value array is swapped for the trial copy because the provider
                   // reads m_byValues.
                   m_byValues = values;  //clone was assigned    
                   getCandidatesProvider().queryCandidatesMinWorkflow(m_MaxExpectedCandidates);
                }
                m_ISearch.RemoveAutoCorrection();
            }
         
        //extract the search statistics
        ExtractSearchStatistics(true);

        try {
            standardResult();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Puts the original values back after all trials.
        m_byValues = m_arrValues;

        m_ISearch.preferUpToThisLength(-1);
     }
     
     /**
      * Tries every pair of substitutions at two distinct free positions i < j. Each pair gives 5 x
      * 5 - 1 = 24 queries. For example, 4 free positions give 6 pairs and 144 queries. The
      * rejecting list and history are cleared first so earlier rejections do not filter these
      * results.
      */
     void ExtendedVariations() {
         if (CoreFacade.DEBUG_PRINT.USE_LOG)
             CLog.log("STATISTICS", CoreFacade.DEBUG_PRINT.Format("Extended variations"));
         
         final int lenStart = m_arrValues.length - m_lenWord;
         final int lenFull = m_arrValues.length;
         
         //replace one character can be preformed only return the result "as is"
         m_ISearch.beginSessionStatistics();
         
         m_ISearch.preferUpToThisLength(1);
         
         m_ISearch.setRejectingList((char[][]) null);
         
         m_History.clear();

         //Try all combinations of substitutions at two free positions
         for (int i = lenStart; i < lenFull; i++)
            if( m_arrPattern[i] <= 0){
                //Current value at the first position
                byte  byCurrent1 = m_arrValues[i];

                //For widening the rize of search with mismatches = 1(easy version - may be >=2 )
                for (int j = i + 1; j < lenFull; j++)
                    if (m_arrPattern[j] <= 0){
                        
                        // Both positions are overwritten on every inner iteration, so one clone
                        // per pair is enough.
                        byte[] values = m_arrValues.clone();
                        byte byCurrent2 = m_arrValues[j];
                        
                        if (i == 2 && j == 2 && CoreFacade.DEBUG_PRINT.USE_LOG)
                                CLog.log("CORRECTION"
                                        , CoreFacade.DEBUG_PRINT.Format(" i =%d j = %d %d, %d", i, j, byCurrent1, byCurrent2));

                        //First alternative symbol
                        for (byte by1 = 0; by1 <= 4; by1++) {
                            for (byte by2 = 0; by2 <= 4; by2++) {

                                if (by1 == byCurrent1 && by2 == byCurrent2)
                                    continue;
                                
                                values[i] = by1;
                                values[j] = by2;

                                if (i == 2 && j == 3 && by1 == 2 && by2 == 0 && CoreFacade.DEBUG_PRINT.USE_LOG){
                                    CLog.log("STATISTICS", CoreFacade.DEBUG_PRINT.Format(" value %s", Arrays.toString(values)));
                                }
                                m_byValues = values;  //clone was assigned
                                
                                
                                //Search result for a toglle
                                try {
                                    // A failure on one combination is logged and the remaining
                                    // combinations still run.
                                    getCandidatesProvider().queryCandidatesMinWorkflow(m_MaxExpectedCandidates);
                                    
                                } catch (Exception e) {
                                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                                        CLog.log("CORRECTION", CoreFacade.DEBUG_PRINT.Format(" Exception %s i =%d j = %d %d, %d"
                                                , e.getMessage(),i, j, byCurrent1, byCurrent2));
                                }
                                
                            } //by2
                        } //by1
                    }
            }
        
        //extract the search statistics
        ExtractSearchStatistics(true);
        
        try {
            standardResult();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        m_ISearch.preferUpToThisLength(-1);
     }
     
   }
 
   /**
    * Every string in let is registered in the history at the current word length, so the repeat
    * preventer filters them out of the 40 queried candidates. A null list registers nothing.
    */
   @Override
   ArrayList<ExtendedWordSearchInfo> LookupExceptToThese(boolean bReject, List<String> let)
   {
       m_bRejectMode = true;
       m_TempRejectingList = let;
       
       m_bTrailHistoryForce = true;
       
       //Register
       if (m_TempRejectingList != null)
          for (String s: let)
              m_History.add(new WordHistoryEntry(s, m_iWordLen));

       //Search results will be refiltered
       this.SetRepeatPreventer();
       
       this.getCandidatesProvider().queryCandidates(40, "lookup exept 2 this");

       
       try {
            standardResult();
       }
       catch (Exception e) {
           e.printStackTrace();
       }

       m_TempRejectingList =let;

       return m_ExtendedSearchInfo;
   }
  
        /**
         * Returns -1 when the word length differs from the current one. Otherwise it returns 0
         * when the match percent reaches the threshold and -2 below it. The threshold is 100, or
         * 63 when a ranging exists for this length: 100 * (1 - 0.37).
         */
        @Override
        int getRizeByPriorityPermission(ExtendedWordSearchInfo si) {
            
            int iPriorityPermit;
            int iMinRize = 100;
            
            if (si.getWord().length() != m_iWordLen)
                iPriorityPermit = -1;  //Explicitely not permit
            else {
                CoreFacade.IRangingMatch IMatch = m_ISearch.getDictioanrySearchAdvisor().getRanging(m_iWordLen);
                
                if (IMatch != null) {
                    float step = 0.37f;
                    iMinRize = (int)(100.0f * (1.0f - step));
                }
                              
                final int rz = si.getMatchesPercent();
                
                iPriorityPermit = rz >= iMinRize ? 0 : -2;
            }
            
            return iPriorityPermit;
        }
        
        /**
         * Only a candidate with permission 0 is moved to the top. The mark symbol follows the
         * prefix state, the same way replaceWord stores the two forms.
         */
        @Override
        boolean riseWord(ExtendedWordSearchInfo si) {
            if (getRizeByPriorityPermission(si) == 0) {
                Word w = m_Word.copy();
                w.setLocalWord(si.getWord());
                if (w.isWordInPrefix())
                    w.setMarkSymbol('\0');
                else
                    w.setMarkSymbol('\u00ba');
                if (CLog.m_ILog != null)
                    CLog.m_ILog.Log("debug.rize", w.getFullWord());
                m_ISearch.riseWordToFirst(w.getFullWord());
                return true;
            }
            else
                return false;
        }

    /**
     * The current entry is deleted first. A prefixed word is then also deleted from the polygram
     * dictionary, and every word from the unigram one. Each deletion has its own catch so one
     * failure does not stop the rest.
     */
    @Override
   public void deleteWord()
   {
       //Automatic triple: source, polygram, unigram
       {
        try {
            m_ISearch.deleteCurrentWord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        //1. There was a particular source
        if (m_Word.isWordInPrefix()) {
             ToPolygram(true);

             m_ISearch.setCurrentWord(m_Word.getFullWord());

             try {
                 m_ISearch.deleteCurrentWord();
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
        
        ToUnigram(true);
        m_ISearch.setCurrentWord(m_Word.getFullWord());
        
        try {
            m_ISearch.deleteCurrentWord();
        } catch (Exception e) {
            e.printStackTrace();
        }
     }
   }
   
   /**
    * Adds or rewrites the new word in both the prefixed and the plain form
    * @param sNewWord the word to set
    */
   @Override
   public void replaceWord(String sNewWord)
   {
        m_Word.setLocalWord(sNewWord);
        if (m_Word.isWordInPrefix()) {
            m_Word.setMarkSymbol('\0');
            
            m_ISearch.setCurrentWord(m_Word.getFullWord());
            if (!m_ISearch.isCurrentWordInDictionary())
                m_ISearch.addCurrentWord();
            else
                m_ISearch.rewriteCurrentWord();
        }
        
        m_Word.setMarkSymbol('\u00ba');
        m_ISearch.setCurrentWord(m_Word.getFullWord());
        m_ISearch.setCurrentWord(m_Word.getFullWord());
        if (!m_ISearch.isCurrentWordInDictionary())
            m_ISearch.addCurrentWord();
        else
            m_ISearch.rewriteCurrentWord();
   }

     /**
      * Runs only for words longer than m_nStartCorrectionOnDemandFrom. Below 12 letters length 1
      * is preferred, otherwise -1 is passed. Exceptions are swallowed, so the envelope flag below
      * is always cleared afterwards.
      */
     @Override
    void LookAround() {
        try {
            m_bLookingAroundEnvelop = true;
            if (m_iWordLen > m_nStartCorrectionOnDemandFrom) {
                VarriedSearch v = new VarriedSearch();
                 if (m_iWordLen < 12)
                     v.MinVariation(1, false);
                 else
                     v.MinVariation(-1, false);
             }
        } catch (Exception e) {
            
        }        
        m_bLookingAroundEnvelop = false;
    }

    /**
     * Pending query. An exception from standardResult is only logged, so running it never throws.
     */
    class DoQueryCandidates extends PendingOperation {
        
       @Override 
       public void run() {
               getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "do query candidates");
               try {
                   standardResult();
               } catch (Exception e) {
                   if (CoreFacade.DEBUG_PRINT.USE_LOG)
                       CLog.log("debug.exception", "885 Message = " + e.getMessage());
                }
               
        }
        
        DoQueryCandidates(long lEllapse) {
            super (lEllapse);
        }
     } 
    
    private void ExtractSearchStatisticsNoExternalMatch(boolean bManageCurrentWord) {
        long startP0 = System.currentTimeMillis();
        ArrayList<ExtendedWordSearchInfo> stat;
       
        //Pick up the statistics
        stat = m_ISearch.pickStatistics(true);

        //Sort this statistics and consume
        Collections.sort(stat);
        
        //Assign
        this.m_ExtendedSearchInfo = stat;
        
        attachCapitalizer2SearchInfoList();
        
        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("STATISTICS", CoreFacade.DEBUG_PRINT.Format("**********=======FINAL REPORT CLOSED============*************"));
        
    }

    /**
     * An empty or null statistics list gets one artificial entry built from the monkey word, so
     * the result list is never empty. When the candidate search was not interrupted, the current
     * length is remembered in m_iDontSearchFromThisLength.
     */
    private void ExtractSearchStatistics(boolean bManageCurrentWord) {
        ArrayList<ExtendedWordSearchInfo> stat;
        ExtendedWordSearchInfo si;
        
        //Pick up the statistics
        stat = m_ISearch.pickStatistics(true);
        
        final int il = stat == null? -1 : stat.size();

        if (il == 0 || stat == null) {
            if (m_ISearch.getCandidatesSearchInterruptLen() < 0)
                m_iDontSearchFromThisLength = m_iWordLen;
            
            si = new ExtendedWordSearchInfo();
            
            si.msWord = si.msDictionaryWord = this.m_sMonkeyWord;
            
            Word temp = m_Word.copy();
            
            temp.setMarkSymbol('\u00ba');
            
            si.m_arrValues = this.m_IEncoder.Encode(temp.getFullWord());
            
            si.m_bArtificial = true;
            //Keep the priority all artificial
            si.miWhereFound = ExtendedWordSearchInfo.ARTIFICIALLY_BUILT;
            si.m_fMatch = 1.0f;
            si.m_bPreferredInGroup = false;
            si.m_iNativePrior = 0;
           
            stat.add(si);
        }
        
        //no monkey (for example empty word)
        if (stat.size() == 0) {
            si = new ExtendedWordSearchInfo(m_iWordLen, 0.99f);
            
            si.msWord = m_Word.getEditedWord();
                  
            si.mfWeight = 1.0f;
            si.miWhereFound = ExtendedWordSearchInfo.ARTIFICIALLY_BUILT;
            si.m_bArtificial = true;
            
            m_bLastResult = false;
            
            stat.add(si);
        }
        
        final int iLen = stat.size();
        
        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("STATISTICS", "=====================");
        
       
        this.m_ExtendedSearchInfo = stat;
        
        //Attach the capitalization (if such is present)
        attachCapitalizer2SearchInfoList();
        
        // Capitalization is attached and the comparator fetched before sorting.
        getFinalComparator();
        
        //Sort this statistics and consume
        Collections.sort(stat);
        
        if (DEBUG_STATISTICS)
            for (ExtendedWordSearchInfo curr: stat)
                CLog.m_ILog.Log("STATISTICS", String.valueOf(curr));
        
        if (DEBUG_STATISTICS)
            CLog.m_ILog.Log("STATISTICS", String.format("**********=======FINAL REPORT CLOSED============*************"));

         if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("STATISTICS", CoreFacade.DEBUG_PRINT.Format("**********=======FINAL REPORT CLOSED============*************"));
     }

    private class CandidatesProviderChain implements ICandidatesProvider {

        private static final long QUERY_ELLAPSE_TIME = 100L;
        
         @Override
        public ICandidatesProvider RejectByHistory(boolean b) {
            m_bRejectByHistory = b;
            return this;
        }
        
        boolean m_bRejectByHistory = false;

        long m_lTotal = 0L;

         /**
          * The current word is saved and put back, so a completion query leaves it unchanged.
          */
         @Override
         public void CompletionCandidates(boolean bSame) {
             Word w = m_Word.copy();
             
            queryCandidates(m_MaxExpectedCandidates, "completion candidates");
            m_Word = w;        
         }

         //Attach the history and the appendix as the rejecting list
         private void ExpandRepeatPreventer(String[] appendix) {
           
            if (appendix == null || appendix.length == 0)
                return ;

            char[][] arrList = new char[m_History.size() + appendix.length][];

            for (int i = 0; i < m_History.size(); i++) {
                final WordHistoryEntry e = m_History.get(i);
                arrList[i] = e.m_sW.toCharArray();
            }
            
            for (int i = 0; i < appendix.length; i++)
                arrList[m_History.size() + i] = appendix[i].toCharArray();
                
            m_ISearch.setRejectingList(arrList);
        }
        
        boolean m_bFoundInPoly = false;
        
        //For the same length word perhaps the replacement must be performed
        private void SelectWord(int iSameLengthCandidates) {
            //Save the word
            Word w = m_Word.copy();
            try {
                
                // Explicit correction takes the full word from the pattern. The word counts as in
                // the dictionary only when its local part has the current length.
                if (IsExplicitCorrection()) {
                    m_Word.setFullWord(new String(byPattern));
                    m_bInDictionary = m_Word.getLocalWord().length() == m_iWordLen;
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(" ??????????? SelectWord is Explicit case: Local Word %s  len %d  m_bInDictionary", m_Word.getLocalWord(), m_iWordLen, m_bInDictionary));
                    return;
                }
                
                // The first same-length option wins.
                if (iSameLengthCandidates > 0) {
                    m_bInDictionary = true;
                    m_Word.setFullWord(m_arrSameLengthOptions[0]);
                }
                else {
                    //No matching selection
                    m_Word.setLocalWord(m_sMonkeyWord);
                    m_bInDictionary = m_Word.getLocalWord().length() == m_iWordLen;
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(" ?????????? SelectWord second case: Local Word %s  len %d  m_bInDictionary", m_Word.getLocalWord(), m_iWordLen, m_bInDictionary));
                }
            }
            finally {
                //Restore
                String sLocal = m_Word.getLocalWord();
                if (sLocal != null)
                    w.setLocalWord(sLocal);

                m_Word = w;
            }
        }

      private void PrintCandidates(String[] arrCandidates, String label) {
            
             if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("[%s] *** PrintCandidates ***", label));
             
             if (arrCandidates == null || arrCandidates.length == 0) {
                  if (CoreFacade.DEBUG_PRINT.USE_LOG)
                      CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("[%s] *** No candidates ***", label));
             }
             else {  
                  for (int i = 0; i < arrCandidates.length; i++) {
                      final String curr = arrCandidates[i];
                      // Null entries are skipped.
                      if (curr != null)
                          if (CoreFacade.DEBUG_PRINT.USE_LOG)
                              CLog.log("debug.completion", "candidate [" + curr + "]");
                  }
                  if (CoreFacade.DEBUG_PRINT.USE_LOG)
                      CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("Monkey [%s]", m_sMonkeyWord));
             }   
       }

     }
    
}
