package CyleVel.com;

import java.util.ArrayList;

public abstract class WordProcessing
{
	protected static final	String[] 		AUTO_CAPITALIZING = {"? ", "! ", ". ",".", "\n"};										// When follows the word, enables capitalizing.    
	IMap					m_IEncoder;																	// Encoder component 
	ISearchEngine			m_ISearch;




	protected  boolean                      m_bAutoCorrectReject = false;	                                // in certain cases we should revoke using automatic correction reject
	protected int                      m_iSelectedWordPositionInCandidates = -1;		// position of the selected word in the candidates
	
	
	
	boolean               m_bFreezed = false;																				// During the lifetime the word could be frozen one. This reflect this state.            
	
	/**	during the freeze we automatically freeze on the explicit length. */
	private int				m_iFrozenOnLength = -1;
	

	// Word tracking 
	protected Word				        m_Word = new Word();											// All the word evolution.
	protected            int		        m_lenAutoCorrectionStart = -1;									// Selected length of the valid corrected base for the next candidates, -1 when there is none
	
	
	
	Word					  m_PrevFinalWord            = new Word();									// The previous final word, dropped when the chain breaks
	String					  m_sMonkeyWord            = "";												// The word as it was set by the input
	protected    boolean		  m_bExplicitCorrection     = false;
	private String[]		          m_arrSavedFullOptions;
	byte[]					  m_byValues                    = new byte[ 0 ];
	boolean							m_bTrailHistoryForce = false;
	
	
	
	boolean		  m_bPathSelectedByUser			         = false;					// indicator that we use selected path word and candidate words are provided by this word path.
	
	
	ArrayList<WordHistoryEntry>	
								  m_History              = new ArrayList<WordHistoryEntry>();							// History of input and creation during word composition. 
	char[]						byPattern                      = new char[ 0 ];					// pattern for capitalization
	boolean                   	bNoReplace                       = false;                          // forbid replace.
	byte[]						m_arrCapitalMark                = new byte[ 0 ];                    // index-mark of capitalizing 
	
	
	
	public boolean			m_bLastResult             = false;
	protected boolean         m_bInDictionary                   = false;							// Boolean reflects the fact the word is in dictionary
	public String				      m_sNextDefaultCandidate = null;								// The best word we can hold as default for the next
	boolean								m_bBreakChain = false;
	
	
	// This values is as a rule the  same, both for the full word and the local word
	// but if word is marked, word_len differs from the full word length. Hence we hold is separately.
	int										m_iWordLen = 0;
	int										m_iEndingLen = 0;
	
	char										m_cInheritedQueryMark = 0;
	
	
	protected enum e_query
	{
		standard,
		fine_name,
		url,
		mail,
		;
	}
	
	e_query										m_QueryType = e_query.standard;


////////////////

	int 											m_iEndingBegin = -1;										// Position the symbols should be replaced

	
	/** indicator that the word is entering the patter mode*/
	protected boolean											m_bPatternMode = false;										// the endings should be processed in more smart way. Remember for the pattern
	ArrayList<Character>					m_EndingPatternFilter = new ArrayList<Character>();		// what we use as filtering mask during    
	ArrayList<Byte>							m_EndingValueFilter = new ArrayList<Byte>();			// what we use as values during the filtering
	
	
	
	/**
	 * Replaces the full word with s and re-derives values, pattern and capital marks from the
	 * state that was there before.
	 */
	public void setWordInternalFormat( String s )
	{
		// Captured before m_iWordLen is reassigned below, so the old local word's slice of the old
		// pattern can still be found.
		int	iPatLen = m_iWordLen;
		int iOffset = byPattern.length - iPatLen;
		int iLocalIndex = m_Word.getLocalIndex();
		
		try
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.caps", "begin of SetWordInternalFormat= " + String.valueOf( byPattern ) );
		}
		catch ( Exception exc )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.exception", "827 Message = " + exc.getMessage() );
		}
		
		
		
		
		// 1. Calculate the new value arrays
		String sInitialWord = s;
		Word wrd = m_Word.copy();
		wrd.setFullWord( s );
		// With a prefix only the local part of s is applied and the mark symbol is cleared, so s
		// is rebuilt from the word and may differ from the argument.
		if ( m_Word.isWordInPrefix() ) 
		{
			s = wrd.getLocalWord();
			m_Word.setLocalWord( s );
			m_Word.setMarkSymbol( ( char ) 0 );
			s = m_Word.getFullWord();
		}
		else
		{
			m_Word.setFullWord( s );
		}
		byte[] arrNewValues = m_IEncoder.Encode( s );
		
		// 2. Preserve the auto-correction path and auto-remember
		int lenNew = arrNewValues.length;
		int lenOld = m_byValues.length;
		int iEntry = 0;
		try
		{
			// Aligns the arrays from their ends: each -2 in the old values is carried to the same
			// distance from the end of the new ones. When the new array is shorter, the
			// out-of-range write throws, the loop ends and the markers copied so far stay.
			while ( iEntry < lenOld )
			{
				if ( m_byValues[ lenOld - 1 - iEntry ] == -2 ) arrNewValues[ lenNew - 1 - iEntry ] = -2;
				iEntry++;
			}
		}
		catch ( Exception exc )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.exception", "828 Message = " + exc.getMessage() );
		}
		m_byValues = arrNewValues;
		
		
		// 3. Rebuild the pattern and the capital marks for the new word
		char[] sPref = m_Word.getPrefix().toCharArray();
		m_iWordLen = m_Word.getLocalWord().length();
		m_Word.limiterPos();
		char[] arrNewPattern = new char[ m_Word.getFullWord().length() ];
		// Example: old pattern length 7 with word length 4 gives offset 3; new full length 9 with
		// local length 5 gives 4. Old pattern chars 3..6 land in new 4..7, and the prefix fills
		// the front.
		int iNewOffset = arrNewPattern.length - m_iWordLen;
		System.arraycopy( sPref, 0, arrNewPattern, 0, sPref.length );
		for ( int i = 0; i < iPatLen; i++ )
		{
			arrNewPattern[ i + iNewOffset ] = byPattern[ i + iOffset ]; 
		}
		byPattern = arrNewPattern;
		ControlReplaceIndex( 0 );
		int iCurrLen = m_Word.getLocalWord().length();
		byte arrCapital[] = new byte[ m_Word.getLocalWord().length() ]; 
		m_Word.getLocalWord();
		m_Terminating = "";
		// Capital marks are cut to the new local length or padded with zeros.
		for ( int i = 0; i < iCurrLen && i < m_arrCapitalMark.length; i++ )
		{
			arrCapital[ i ] = m_arrCapitalMark[ i ];
		}
		m_arrCapitalMark = arrCapital;
		m_iWordLen = m_Word.getLocalWord().length();
		settingExternalWord( s );
		
		
		// 4. Set the search procedures for the word.
		m_ISearch.setCurrentWord( sInitialWord );
		m_bInDictionary = m_ISearch.isCurrentWordInDictionary();
		m_bLastResult = m_bInDictionary;
		m_ISearch.UpdateValPattern( m_byValues, byPattern, s, encodeMonkeyWord() );
		// Capitalizing starts from local index 0; the index captured at entry is restored
		// afterwards.
		m_Word.setLocalIndex( 0 );
		bNoReplace = false;
		m_bLastResult = true;
		m_Word.Capitalize( m_arrCapitalMark );
		m_Word.setLocalIndex( iLocalIndex );
	}
	
	
	
	void RemovePatternMode()
	{
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.fragments", "Remove fragments" );
		
		m_bPatternMode = false;
		m_iEndingBegin = -1;	
		m_iEndingLen = -1;
		m_EndingPatternFilter.clear();
		m_EndingValueFilter.clear();
		m_ISearch.setEndingPattern( null, null, -1 );
	}
	

	
	
	/**
	* @param b - when true, the pattern is taken from the word itself, otherwise it is blank
	*/
	void Int_setWord( String sWord, boolean b )
	{
		m_ExtendedSearchInfo.clear();
		m_ISearch.RemoveAutoCorrection();
		// Copied before the local word changes, so the blank pattern below keeps the old prefix
		// structure.
		Word temp = m_Word.copy();
		m_lenAutoCorrectionStart = -1;
		
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.fragments", "Int_SetW->Remove fragments" );
		RemovePatternMode();
		
		if ( m_Accumulator != null ) m_Accumulator.m_Accumulator = new Word();
		

		m_sMonkeyWord = new String( sWord );
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.words", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Int_before settingSetWord {%s} ", sWord ) );
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.monkey", "Monkey word on setWord=" + m_sMonkeyWord );
		m_Word.setLocalWord( sWord );
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.words", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Int_SetWord after set word m_Word {%s}", String.valueOf( m_Word.m_sCurrentWord ) ) );
		m_iWordLen = sWord.length();
		settingExternalWord( sWord );
		
		
		m_bRejectMode = false;
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.words", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Int_SetWord in m_Word %s", String.valueOf( m_Word.m_sCurrentWord ) ) );
		String sFull = m_Word.getFullWord();
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.words", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Int_SetWord full word %s", sFull, Boolean.toString( b ) ) );
		m_byValues = m_IEncoder.Encode( sFull );
		m_Terminating = "";
		m_Capitalizer.setHeaderContext( false );
		
		// url and mail queries outlive a new word; any other type falls back to standard.
		if ( m_QueryType != e_query.url && m_QueryType != e_query.mail )
		{
			m_QueryType = e_query.standard;
		}
		
		
		m_History.clear();
		onWordSet();
		
		if ( b ) byPattern = m_Word.getFullWord().toCharArray();
		else
		{
			temp.setMarkSymbol( ( char ) 0 );
			// The blank pattern is the prefix followed by m_iWordLen NUL chars.
			temp.setLocalWord( new String( new char[ m_iWordLen ] ) );
			byPattern = temp.getFullWord().toCharArray();
		}
		
		m_ISearch.setRejectingList( (char[][]) null );
		m_ISearch.setCurrentWord( sFull );
		m_bInDictionary = m_ISearch.isCurrentWordInDictionary();
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "SET_WORD", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.int_SetW %s %s", Boolean.toString( m_bInDictionary ), valCharDebugReport() ) );
		int iLocalLength = m_Word.getLocalWord().length();
		byte arrCapital[] = new byte[ m_Word.getLocalWord().length() ]; 
        // Reads sWord at each local index, so the local word must be no longer than sWord.
        for ( int i = 0; i < iLocalLength; i++ )
        {
           if ( Character.isUpperCase( sWord.charAt( i ) ) ) arrCapital[ i ] = 1;
           else arrCapital[ i ] = 0;
        }
        
        m_arrCapitalMark = arrCapital;
        m_Word.setLocalIndex( 0 );
        m_iWordLen = sWord.length();
        m_sMonkeyWord = Capitalize( m_sMonkeyWord, false );
        bNoReplace = false;
	}

	/**
	 * Public entry: a word containing NUL is refused and only reject mode is set; otherwise the
	 * state is reset, the word applied and completions run.
	 */
	public void setWord( String sWord, boolean b )
	{
		boolean bRejectSituation = ControlMonkeySet( sWord );
		if ( bRejectSituation ) return;
		
		
		
		// Set and run completions
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "SET_WORD", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Int_SetWord {%s} -> [%s]", sWord, Boolean.toString( b ) )  );
		
		Reset();
		
		boolean bLastResult = false;
		
		
		// Set before Int_setWord so the word is treated as a user-selected path.
		m_bPathSelectedByUser = true;
		Int_setWord( sWord, b );
		
		
		// The braced block below is not governed by this if; completions run in both cases, and
		// exceptions from them are only logged.
		if ( m_bPatternMode ) bLastResult = false;
		{
			try
			{
				getCandidatesProvider().CompletionCandidates( bLastResult );
			}
			catch( Exception exc )
			{
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.v", CoreFacade.DEBUG_PRINT.Format( "== Exception setWord->[%s]", exc.getMessage() ) ); 
			}
		}
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.monkey", "SetWord ->Monkey word finally=" + m_sMonkeyWord );
		// Runs after the completion pass so the local word ends as sWord whatever that pass did.
		m_Word.setLocalWord( sWord );
	}
	
	
	/**
	 * Returns true when sWord contains a NUL char; in that case explicit correction and reject
	 * mode are set and the scan stops.
	 */
	private boolean ControlMonkeySet( String sWord )
	{
		boolean bRejectSituation = false;
		char[] charWord = sWord.toCharArray();
		
		for ( char c : charWord )
		{
			if ( c == '\0' ) bRejectSituation = true;
			if ( bRejectSituation )
			{
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.reject", "Reject on set word" );
				try
				{
					m_bExplicitCorrection = true;
					setRejectMode();
				}
				catch ( Exception exc )
				{
					if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.exception", "830 Message = " + exc.getMessage() );
				}
				break;
			}
		}
		return bRejectSituation;
	}
	
	
	
	
	public void Finalize( WordProcessingResult oRes, boolean bAsIs )
	{
		try
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.completion", CoreFacade.DEBUG_PRINT.Format( "Finalize" ) );
			
			
			// a fine-name query ends with the word, url and mail queries are kept
			if ( m_QueryType == e_query.fine_name ) m_QueryType = e_query.standard;

		 	if ( m_Word.isSet() )
		 	{
		 		try
	 			{
		 			HandleDictionaryAndCorrectionIssues( oRes, bAsIs );
		 		}
		 		catch( Exception exc )
	 			{
	 				exc.printStackTrace();
	 			}
		 	}
		 	
		 	// Runs even when the dictionary handling threw, so finalization and the full reset
		 	// always happen.
		 	try
		 	{
		 		WordProcessingFinalized();
		 	}
		 	catch( Exception exc )
		 	{
		 		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.exception", "832 Message = " + exc.getMessage() );
		 	}
		 	FullReset();
		}
		finally
		{
			// In finally, so the monkey word is cleared even if the reset throws.
			m_sMonkeyWord = "";
		}
	}
	
	boolean isImmdeiateAdd()
	{
		return false;
	}

	private void HandleDictionaryAndCorrectionIssues( WordProcessingResult oRes, boolean bAsIs )
	{
		syncAutomatedAddPoly();
	}

////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////
//                                                                        //
//                      Changing procedures                               //
//                                                                        //
////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////


	public WPInfo LockWord()
	{

		// Lock word in the search engine
		m_ISearch.LockWord();

		// Generate result word  
		WPInfo wpRes = new WPInfo();
		
		// The pattern is replaced by the literal full word text, dropping any blank positions.
		byPattern = m_Word.getFullWord().toCharArray();
		wpRes.pattern = cutCharArray( byPattern );
		wpRes.values = cutByteArray( m_byValues ); 
	
		
		
		ControlReplaceIndex( 0 );
		// A null accumulator throws here and is ignored; the result is returned either way.
		try
		{
			m_Accumulator.m_Accumulator.Capitalize( m_arrCapitalMark );
			m_Accumulator.m_Accumulator.getEditedWord();
		}
		catch( Exception exc )
		{
		}
		
		return wpRes;
	}
	
	
	
	/**
	 * Most fields take the references held by oWPState, so later changes to the word, arrays or
	 * filter lists also change that state object; only the accumulator is copied.
	 */
	public void Load( WordState oWPState )
	{
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.load", "Load State" + oWPState );

		try
		{
			m_QueryType = oWPState.m_QueryType;
		}
		catch( Exception exc )
		{
			m_bLastResult = false;
		}
		
		
		m_iFrozenOnLength = oWPState.m_iFrozenOnLength;
		m_bFreezed = oWPState.m_bFreezed;
		m_Word = oWPState.m_WordState;
		m_bExplicitCorrection = oWPState.m_bPreciseCorrection;
		bNoReplace = oWPState.m_bNoReplace;
		m_byValues = oWPState.m_byValues;
		byPattern = oWPState.m_byPattern;
		m_arrCapitalMark = oWPState.m_arrCapitalMark;
		m_bInDictionary = oWPState.m_bInDictionary;
		m_bLastResult = oWPState.m_bLastResult;
		m_iWordLen = oWPState.m_iWordLen;
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.next", CoreFacade.DEBUG_PRINT.Format( "WordProcessing.Load, m_History->[%s]", String.valueOf( m_History ) ) );
		m_sNextDefaultCandidate = oWPState.m_sNextCompletionCandidate;
		m_arrSavedFullOptions	= oWPState.m_arrFullOptions;
		m_sMonkeyWord = oWPState.m_sMonkeyWord;
		m_bAutoCorrectReject = oWPState.m_bAutoCorrectReject;
		m_lenAutoCorrectionStart = oWPState.m_lenAutoCorrectionStart;
		CoreFacade.DEBUG_PRINT.DebugMonkeySet( m_sMonkeyWord, "Load(wpState)" );
		try
		{
			// A missing accumulator in the state throws and leaves the current one in place.
			m_Accumulator = oWPState.m_Accumulator.copy();
		}
		catch( Exception exc )
		{
		}
		WordState o = oWPState;
		m_bTrailHistoryForce = oWPState.m_bForceTrailHistory;
		
		// 
		// Read the last selected word position
		m_iSelectedWordPositionInCandidates = oWPState.m_iSelectedWordPositionInCandidates;
		
		
		
		
		
		
		
		// Fragments support
		m_bPatternMode = o.m_bPatternMode;
		m_iEndingBegin = o.m_iEndingBegin;
		m_EndingPatternFilter = o.m_EndingPatternFilter;
		m_EndingValueFilter = o.m_EndingValueFilter;
		m_ExtendedSearchInfo = o.m_ExtendedSearchInfo;
		
		onLoad();
		
		// Assigned after onLoad(), so onLoad still sees the previous restored candidates.
		m_arrOnLoadOptions								= oWPState.m_arrExportCandidates;
		
	}
	
	void LogArray( String sid, String[] array, String sRole, String sPlace )
	{
		String sLog = "";
		try
		{
			// A null array throws here and is logged as empty.
			for ( int i = 0; i < array.length; i++ ) sLog += " " + array[ i ];
		}
		catch( Exception exc )
		{
			
		}
		if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( sid, CoreFacade.DEBUG_PRINT.Format( "%s =%s from %s", sRole, sLog, sPlace ) );
	}
	
	/**
	 * One-shot: the restored candidates are handed out once, later calls return null until the
	 * next Load.
	 */
	String[] tryRestoredCandidates()
	{
		LogArray( "debug.next", m_arrOnLoadOptions, "m_arrOnLoadOptions", "tryRestoredCandidates" );
		LogArray( "debug.persist", m_arrOnLoadOptions, String.valueOf( System.currentTimeMillis() ), "tryRestoredCandidates" );
		String[] res = m_arrOnLoadOptions;
		m_arrOnLoadOptions = null;
		return res;
	}
	
	/** candidates restored on load, handed out only once */
	private String[]	m_arrOnLoadOptions;														




/////////////////////////////////////////////
/////////////////////////////////////////////
//
// SEGMENT OF CLASS: touch routines
//
/////////////////////////////////////////////
/////////////////////////////////////////////


	public void ForgetOptions( boolean bCompletelyForget )
	{
	}

	
/////////////////////////////////////////////
/////////////////////////////////////////////
//
// SEGMENT OF CLASS: systemic routines
//
/////////////////////////////////////////////
/////////////////////////////////////////////
	

	String ProcessFinalizingPattern( String sClosing )
	{
		try
		{
			FinalizeAccumulator();
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.workflow", "Accumulator Finalized" );
		}
		catch ( Exception exc )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.workflow", " ProcessFinalizing PATTERN_TERM Exception =" + exc.getMessage() );		
		}
		// When a word is set, the terminating sequence restarts from its edited text; otherwise
		// the closing is appended to the existing one.
		if ( m_Word.isSet() )
		{
			m_Terminating = m_Word.getEditedWord();
		}
		if ( sClosing != null ) m_Terminating += sClosing;
		CutTerminatingPattern();
		
		
		// An empty monkey word means nothing is left to compose, so the word is finalized and
		// reset instead of checking auto-capitalization.
		if ( m_sMonkeyWord == null || m_sMonkeyWord.length() == 0 )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.completion", "ProcessFinalizingPattern" );
			
			WordProcessingFinalized();
			Reset();
		}
		else
		{
			AutoCapital();				
		}
		return m_sMonkeyWord;
	}


	// keeps only the last 4 symbols of the terminating sequence
	private void CutTerminatingPattern()
	{
		// Four chars suffice: the longest breaking sequence is three and the capitalizing ones
		// two. Example: "Hello? " becomes "lo? ".
		if ( m_Terminating.length() > 4 )
		{
			m_Terminating = m_Terminating.substring( m_Terminating.length() - 4 );
		}
	}
	
	boolean ControlChain()
	{
		CutTerminatingPattern();
		// m_bBreakChain is sticky: once set it is not recomputed here.
		if ( ! m_bBreakChain ) m_bBreakChain = IsChainBreaking();
		AutoCapital();
		boolean bRes = m_bBreakChain;
		if ( m_bBreakChain )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.break", "Inside ControlChain" );
			// A break drops the previous final word and the inherited query mark, so nothing
			// carries into the next chain.
			m_PrevFinalWord = new Word();
		      m_cInheritedQueryMark = 0;
		}
		return bRes;
	}

	private void AutoCapital()
	{
		if ( IsCapitalizing( null ) )
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.commit", "AUTO CAPITALIZE" );
			if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.editor", "AUTO CAPITALIZE" );
			m_Capitalizer.forceShift();
		}
	}
	
	private void RecordModeSymbol( char cChar )
	{
		// Appends the symbol and keeps only the last four.
		m_Terminating += String.valueOf( cChar );
		m_Terminating.length();
		CutTerminatingPattern();
	}

	// Sequences which break the word chain when found in the terminating sequence
	protected final String CHAIN_BREAKING_SYMBOLS[] = {"? ", "! ", ". ","   "};
	protected							String 		    m_Terminating = "";

	protected boolean IsChainBreaking()
	{
		int iLen = CHAIN_BREAKING_SYMBOLS.length;
		// Checks only while the word is chained and not already broken; returns the flag as it
		// stands otherwise.
		for ( int i = 0; i < iLen && isChained() && ! m_bBreakChain; i++ )
		{
			if ( m_Terminating.contains( CHAIN_BREAKING_SYMBOLS[ i ] ) )
			{
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.break", " !!! CHAIN BREAK " + m_Terminating + " seq=" + CHAIN_BREAKING_SYMBOLS[ i ] );
				m_bBreakChain = true;
				break;
			}
		}
		return m_bBreakChain;
	}
	
	/** we analyze accumulated encoded sequence for capitalizing symvol in order to see if we need to capitalize */
	private boolean IsCapitalizing( String s )
	{
		boolean bResult = false;
		// Only decides when there is no accumulator; with one it is always false.
		if ( m_Accumulator == null )
		{
			int iLen = AUTO_CAPITALIZING.length;
			int iWordLen = 0;
			try
			{
				// With s null this throws and is ignored, leaving iWordLen at 0.
				if ( s.equalsIgnoreCase( "\n" ) ) return true;
				iWordLen = s.length();
			}
			catch( Exception exc )
			{
			}
			int iSeqLen = m_Terminating.length();
			// An empty terminating sequence gives false even when s is given.
			if ( iSeqLen == 0 ) return bResult;
			for ( int i = 0; i < iLen; i++ )
			{
				if ( s == null )
				{
					String sCurr = AUTO_CAPITALIZING[ i ];
					int iCurrLen = sCurr.length();
					int iEntry = m_Terminating.lastIndexOf( sCurr );
					if ( iEntry < 0 ) continue;
					// True only when the sequence ends m_Terminating. Example: "lo? " has "? " at
					// 2 = 4 - 2.
					if ( iEntry == iSeqLen - iCurrLen )
					{
						if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.commit", "AUTO CAPITALIZE " + m_Terminating + " " + sCurr + " " + String.valueOf( m_Terminating.length() ) );
						return true;
					}
				}
				else
				{
					int iFragLen = AUTO_CAPITALIZING[ i ].length();
					int iLastIndex  = s.lastIndexOf( AUTO_CAPITALIZING[ i ] );
					if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.log( "debug.commit", "AUTO CAPITALIZE s= " + s );
					if ( iLastIndex < 0 ) continue;
					// Same end-of-string test, applied to s instead of m_Terminating.
					if ( iLastIndex == ( iWordLen - iFragLen ) ) 
					{
						return true;
					}
				}
			}
		}
		return bResult;
	}
	
	

	

	// Reject mode: the completion is interrupted
	protected boolean							m_bRejectMode = false;
	
	
/////////////////////////////////////////////
/////////////////////////////////////////////
//
// SEGMENT OF CLASS: Word editing routines
//
/////////////////////////////////////////////
/////////////////////////////////////////////

	
	
	/** 
	 * Processing for Tab symbol.
	 * @param s - the last standard symbol.
	 */
	void TabMark( String s )
	{
		if ( IsCapitalizing( s ) ) 
		{
			m_Capitalizer.forceShift();
		}
		
		
		
		// A tab always breaks the chain; the word is reset only when no word is in progress.
		m_bBreakChain = true;						
		if ( ! isInProgress() )
		{
			onTabulation(  s );
			ControlChain();
			Reset();
		}
		else
		{
			onTabulation(  s );
			ControlChain();
		}
	}
	
	
	MainFrame.Capitalizer                       m_Capitalizer;
	protected          Accumulator                       m_Accumulator = null;

	ArrayList<ExtendedWordSearchInfo> m_ExtendedSearchInfo        = new ArrayList<ExtendedWordSearchInfo>();
	
}
