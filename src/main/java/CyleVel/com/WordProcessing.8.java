package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class WordProcessing {
    
    static protected boolean DEBUG_MONKEY = false;
	IMap m_IEncoder;
	ISearchEngine m_ISearch;
    ProgressTime m_times;
    TempUnaccurateTyping m_unaccurateTypingMark;
	private CoreFacade.IWordProcessingCB.en_search_mode m_enSearchMode=CoreFacade.IWordProcessingCB.en_search_mode.fine;
	int m_iRole = 0;
	boolean m_bSevereField =true;
	ArrayList<String> m_listUnusedCandidates = new ArrayList<String>();
	boolean m_bAutoCorrectionOn = true;
    /**
     * -1 means no candidate is selected.
     */
    protected int m_iSelectedWordPositionInCandidates=-1;
    boolean m_bFineTyping=false;
    int m_nStartCorrectionOnDemandFrom=1;
	
	/**
	 * Current predicted word with the best fitting
	 */
	protected Word m_Word = new Word();
	/**
	 * Saved word from the previous word processing.
	 */
	Word m_PrevFinalWord = new Word();
    /**
     * Maximum expected coeff-pairs of the similar words for the specified value vector.
     */
    int m_MaxExpectedCandidates = 6;
	/*
	 * what user is/has already entered (group monkey)
	 * Progressive: monkey-acc monkey
	 */
	String m_sMonkeyWord = "";
	
	/**
	 * Current value vector for acquire word.
	 */
	byte[] m_byValues = new byte[0];
	/**
	 * Sets if previous word processing has success in linked words chain determination.
	 */
	boolean m_bLinkedChainSuccess = false;
	/**
	 * Character pattern for seeking improper matching of the last chars in the value vector
	 */
	char[] byPattern= new char[0];
	/**
	 * Capital mark sequence. Corresponds to values array
	 */
	byte[] m_arrCapitalMark = new byte[0];
	
	/**
	 * Sets if previous word processing has success in dictionary-init state.
	 */
	protected boolean m_bInDictionary = false;
	/**
	 * Word length for overall predicted word.
	 */
	int m_iWordLen = 0;
	
	int m_minWordLenForPatternMode = 1;
	/**
     * Array index for beginning ending letters 
     */
	int m_iEndingBegin = -1;
    protected boolean m_bPatternMode = false;
	
	/**
	 * Value Accumulator for autocompleting
	 */
	protected Accumulator m_Accumulator = null;
	
	boolean m_bForceAmbig=false;

    ArrayList<ExtendedWordSearchInfo> m_ExtendedSearchInfo = new ArrayList<ExtendedWordSearchInfo>();

    boolean m_bPredictingNextWord = false;

    MainFrame.Capitalizer m_Capitalizer;
    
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
    
    private boolean m_bPreciseOnly = false;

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
    
    protected enum e_query 
    {
        standard,
        fine_name,
        url,
        mail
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

    static class ProgressTime 
    {
        public String toString()
        {
            return String.format("presses %d firstAdd %d average %d accurate "+m_bAccurateTyping, m_sequentialPressees, m_firstAddTime, m_lav );
        }
        int m_sequentialPressees=0;
        long m_firstAddTime = System.currentTimeMillis();
        boolean m_bAccurateTyping = false;
        long m_lav = -1;
        
        /**
         * The average counts the first press too. Example: a second press 600 ms after the first
         * gives 600/2 = 300 ms, above 250, so typing is accurate. The division is integer.
         */
        void eventAdd()
        {
            if( m_sequentialPressees++==0 )
            {
                m_firstAddTime =  System.currentTimeMillis();
            }
            else
            {
                if( m_sequentialPressees>1 )
                {
                    m_lav = System.currentTimeMillis() - m_firstAddTime;
                    // more than 250 ms per press on average counts as accurate typing
                    if( m_lav/m_sequentialPressees>(250 ) )
                    {
                        m_bAccurateTyping = true;
                    }
                    else
                        m_bAccurateTyping = false;
                }
            }
        }
        void eventDelete()
        {
            // Restarts the run, so the next add takes a new start time.
            m_sequentialPressees = 0;
        }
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
}
