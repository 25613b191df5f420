/*
 * Runs word completion as a chain of dictionary queries in two forms. In the polygram form the
 * typed word follows the previous final word as a prefix. In the unigram form it follows a single
 * query-mark character. ToPolygram, ToUnigram and CuttedPolygram rewrite the shared byPattern and
 * m_byValues arrays, prefix part first and local word after it, and push them to m_ISearch. Each
 * input handler calls Enter and then CandidatesProviderChain.queryCandidates, which saves state,
 * searches the full prefix, then shorter prefixes, then the unigram form with optional
 * autocorrection and lost-space variations, restores the saved state and builds
 * m_ExtendedSearchInfo. Finalizing keeps the word as m_PrevFinalWord for the next chain, and
 * polygram adds and removals are queued in RemainingOperationData and carried out on timer ticks.
 */
package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
  * Word processing with a chained search that switches between polygram (prefixed)
  * and unigram dictionary queries.
  */
public class WordProcessingChain extends WordProcessing
{
	/**
	 * Built from the base class name plus a suffix, so the key carries that class's namespace.
	 */
	protected static final String QUERY_CANDIDATES = WordProcessing.class.getName() + ".QCandidates";

	ArrangeCandidatesInfoList  m_finalInfoArrange = new ArrangeCandidatesInfoList();
	ArrayList<ExtendedWordSearchInfo>  m_prevPrediction 	= new ArrayList<ExtendedWordSearchInfo>();

	/**
	 * Set by LookupExceptToThese to the caller's list of words to reject; that method also adds
	 * each of these words to m_History with the current word length.
	 */
	private List<String> m_TempRejectingList;

	/**
	 * Three spaces. IsChainBreaking tests m_Terminating for the same three-space literal.
	 */
	final static String CHAIN_BREAKING_PATTERN = "   ";

	/**
	 * Holds the sign of the last non-default query mark and the local length where
	 * ReverseQueryMark replaced it. ImplementBackspace uses both to bring the mark back once the
	 * word shrinks to that length. Inherit replaces it with a fresh instance, and save and Load
	 * carry it through SaveAdditional.
	 */
	SpecialQueryHistory m_QueryHistory = new SpecialQueryHistory();
	/**
	 * Holds the same two characters that Inherit and HandleQueryMark write as the query mark for
	 * url and mail queries.
	 */
	private static char[] PERSISTED_QUERY = {'®','⌂'};

	/**
	 * True only while LookAround runs its variation search. It is cleared after the try block, so
	 * it also resets when the search throws, because the catch swallows the exception.
	 */
	boolean m_bLookingAroundEnvelop = false;
	
	/**
	 * Snapshot of the chain-specific search fields that the base WordState does not hold. save
	 * fills it and attaches it with AddExtra; Load reads it back only when this class authored the
	 * extra. The arrays are stored by reference, so later in-place writes such as
	 * SynchronizePrefixes also show through a saved snapshot.
	 */
	class SaveAdditional
	{public SpecialQueryHistory m_QueryHistory;
	 protected boolean	 m_bUni 	  		= false;		// indicates unigram or bigram
	 protected boolean 	 m_bHasUpperCase 	= false;		// indicates if initial word had upper cased characters
	 protected byte []  m_arrUnigramEncoded = new byte[1];
	 protected byte [] 	m_arrEncodedPrefixWord = new byte[1];	// vector encoded prefix word
	 protected char []  m_arrPrefixWord 	= {};			// prefix word
	 protected char [] 	 m_arrUnigramPrefix = {};		// unigram prefix
	 protected boolean 	 m_bFoundInUnigram 	= false;	// first match was in unigram dictionary
	 public boolean	 m_bShortSearch		= false;
	}

	/**
	 * Declared empty, so NUMBER_OF_CHAIN_INI below is zero.
	 */
	static final char[] m_pseudoChainInitiators = 
	{
	};

	final int NUMBER_OF_CHAIN_INI = m_pseudoChainInitiators.length;

	boolean m_bCanSavePolygram = true;
	String m_sLastPredictiveAutocompose = "";
	boolean m_bHadUndistinctPrecise = false;

	static final String[] DOCUMENT_START_SALUTATIONS = 
			{"","","Evening!","Hi,guys","","Hi,Senior!","Hi,there!","Your","Dear","",
			 "Madam!","Friend,","Good","Salut!","Senior!","Morning!",
			 "Hey,there!",
			 "Amigos!",
			 "Comrades!",
			 "Hi,Amigo!"
			 };	
	
	/**
	 * Suffixes that ComposePostNumberQuery registers, each behind '§' and UNIGRAM_SIGN. The empty
	 * entries all produce the same two-character entry, which is added only once because each add
	 * is guarded by a dictionary lookup.
	 */
	static final String[] POST_NUMERIC =
			{"","","","-%","%","","","","","","","","","","mm","","","","","","","","","","","","","","","","","",""};
	
	/**
	 * m_iLastPosition stays -1 until ReverseQueryMark records a local length; exists reports
	 * whether a position was recorded.
	 */
	class SpecialQueryHistory
	{char m_cQuerySign = '~';
	 int  m_iLastPosition = -1;
	 
	 /**
	  * Returns a separate instance with the same sign and position, so a saved state does not
	  * follow later changes to the live history.
	  */
	 SpecialQueryHistory copy()
		 {SpecialQueryHistory res = new SpecialQueryHistory();
		  res.m_cQuerySign    = m_cQuerySign;
		  res.m_iLastPosition = -1;
		  res.m_iLastPosition = m_iLastPosition;
		  return res;
		 }

	 boolean exists() {return m_iLastPosition >=0;}
	}
    
	
    final static char[] QUERY_MARKS = 
		{
		};
	
    /**
     * Zero while QUERY_MARKS is empty, so the loop in isQueryMark runs no iterations.
     */
    final static int N_QUERY_MARKS = QUERY_MARKS.length;
    
	/**
	 * Index of the polygram slot in m_States; int_save writes slot 0 when no mark symbol is set,
	 * and restorePreviousSearchNormal reads it.
	 */
	public static final int NORMAL_INDEX  = 0;
	/**
	 * Index of the unigram slot in m_States, which int_save fills when the word carries a mark
	 * symbol.
	 */
	public static final int UNIGRAM_INDEX = 1;
	public static final int STATES        = 2;
	/**
	 * Default query mark; HandleQueryMark's default branch and ReverseQueryMark use the same
	 * character as a literal.
	 */
	public static final char UNIGRAM_SIGN = '\u00ba';

    /**
     * Search stage for ManageSearchStageInt: 0 and 2 try the polygram, 1 and 3 cut the prefix or
     * fall back to unigram, and any other value makes it return -1.
     */
    protected int 	m_iStage 				= 0;
    protected int 	m_iUpperStage 			= 3;
    /**
     * setSearchToken resets this to -1 on each call before choosing how the engine starts
     * searching.
     */
    protected int 	m_iSearchToken		 	= -1;			// search word length

    /**
     * These live fields mirror SaveAdditional; any field added here must also be copied in save
     * and restored in Load, or a state round trip will lose it.
     */
    boolean 		m_bHasUpperCase 		= false;		// indicates if initial word had upper cased characters
    /**
     * One-element vector whose only slot holds the encoded query mark. Inherit writes slot 0, and
     * ToUnigram uses this vector as the prefix part of m_byValues.
     */
    byte []  		m_arrUnigramEncoded 	= new byte[1];
    /**
     * Encoded prefix for polygram searches; its last element is the query-mark slot that
     * SynchronizePrefixes overwrites.
     */
    byte [] 		m_arrEncodedPrefixWord	= new byte[1];	// vector encoded prefix word
    char []  		m_arrPrefixWord 		= {};			// prefix word
    char [] 		m_arrUnigramPrefix 		= {};			// unigram prefix
	/**
	 * Set from m_bUni when a search succeeds, so it tells whether the match came from the unigram
	 * form.
	 */
	boolean  		m_bFoundInUnigram 		= false;		// first match was in unigram dictionary
    boolean			m_bShortSearch			= false;
	
	String	    	m_sWord					= "";		 	// current local word
	/**
	 * When non-empty, Inherit uses it as the previous word's text and clears it, and ControlChain
	 * treats it as a chain break.
	 */
	String  		m_sPseudoChain 			= "";
	/**
	 * True while byPattern and m_byValues hold the unigram form; int_save recomputes it from the
	 * word's mark symbol.
	 */
	boolean  		m_bUni		  			= true;
    
	/**
	 * Two saved search states indexed by NORMAL_INDEX and UNIGRAM_INDEX, so ToPolygram(false) can
	 * return to a polygram engine state saved earlier.
	 */
	OperationState m_States[] 				= new OperationState[2];	
    /**
     * Snapshot taken by Enter at the start of each input operation.
     */
    OperationState m_oInitialState 			= null;
    /**
     * Set only inside AddPreciseChar and cleared in its finally block, so no value outlives one
     * call.
     */
    protected String m_sOverrideWord;
    
    /**
     * One search snapshot: the engine state from m_ISearch.saveSearchState, the WordState from
     * save, and the local word at that moment.
     */
    class OperationState  	// search state
    {
        WordState m_WordState;
        Object m_oEngineState;
        String 	m_sLocalWord;
        int    m_iSearchTocken 		= -1;	// search word length
    }

	/**
	 * isNumberCompatable accepts exactly these two characters.
	 */
	final char[] NUMBER_COMPATABLE	= {'.',','};

    /**
     * TrySpellHelpCorrection only runs for words longer than this, and it keeps this many leading
     * local positions fixed while freeing the rest.
     */
    int ALARMAL_SPELL_MAX_WLEN = 4;
    /**
     * Milliseconds spent inside getCurrentcandidates; implementCandidateSearchBlock resets it to
     * zero at its start.
     */
    public long m_lTotalSearch = 0;

    /**
     * Polygrams added in the background. NewAutomaticallyAddedPolygram caps the list, and
     * TryRemoveAutomaticallyAddedPolygram schedules removal when such a word is set or restored.
     */
    ArrayList<String> m_AutomaticallyAddedPolygrams = new ArrayList<String>();
    /**
     * Preferred-letters mode; when set, onPlaceHolder returns -2, and RemoveAutoAdvise turns those
     * -2 values back into 0.
     */
    boolean m_bAutoAdvise = false;
    long m_LastOperation = System.currentTimeMillis();
    int MAX_PER_LIST = 24;
    /**
     * Enables the statistics dump in ExtractSearchStatistics, which writes through CLog.m_ILog
     * directly.
     */
    boolean DEBUG_STATISTICS = false;
    

    /**
     * Seeds the debug counters before any Measure call, because Measure unboxes the stored value
     * and a missing key would throw. Then it forces case-sensitive search on both this object and
     * m_Word.
     */
    WordProcessingChain(MainFrame.Capitalizer cap,CoreFacade.GeneralManagementBlock gmb)
    {super(cap,gmb);
     InitDebug();
     this.m_bSearchCaseSensentive = true;
     m_Word.setCaseSensentive(this.m_bSearchCaseSensentive);
    }
    

    /**
     * Registers each POST_NUMERIC suffix as "§" + UNIGRAM_SIGN + suffix, adding only entries the
     * dictionary lacks, and then resets the engine so the last registered string does not stay as
     * the current word.
     */
    void ComposePostNumberQuery()
    {int iLen = POST_NUMERIC.length;
     for (int i=0;i<iLen;i++)	
     	{String salutation = String.valueOf('§') + String.valueOf(UNIGRAM_SIGN) + POST_NUMERIC[i];
     	 m_ISearch.setCurrentWord(salutation);
     	 if (!m_ISearch.isCurrentWordInDictionary())
     	 	m_ISearch.addCurrentWord();
     	}
     m_ISearch.Reset();	
    }
    
    /**
     * Returns true only for '.' or ','; every other character, digits included, gives false.
     */
    boolean isNumberCompatable(char c)
    {int count = NUMBER_COMPATABLE.length;
     for (int i=0;i<count;i++)
     	if (c==NUMBER_COMPATABLE[i])
     		return true;
     return false;
    }
    
    /**
     * True when any capital mark equals 1; an empty mark array gives false.
     */
    boolean HasUpperCase()
    {int iCaps = m_arrCapitalMark.length;
     for (int i=0;i<iCaps;i++)
     	if (m_arrCapitalMark[i] == 1)
     		return true;
     return false;
    }
    
    boolean isQueryMark(char c)
    {for (int i=0;i<N_QUERY_MARKS;i++)
    		if (QUERY_MARKS[i] == c)
    			return true;
    return false;
    }
    
    /**
     * Updates the mark inside m_Word, writes its code into the last slot of both prefix vectors,
     * then replaces every query-mark character in byPattern with c and the value at the same index
     * with c's code. This keeps the char and value arrays aligned by position.
     */
    void ReplaceQueryMark(char c)
    {m_Word.ReplaceQueryMark(c);
     this.SynchronizePrefixes(c);
     for (int i=0;i<byPattern.length;i++)
     	if (isQueryMark(byPattern[i]))
     		{byPattern[i] = c;
     		 char c1 = byPattern[i];
     		 m_byValues[i] = m_IEncoder.Encode(c);
     		}
    }
    
    /**
     * The last element of each prefix vector is the query-mark slot. An empty vector makes the
     * index -1, and the resulting exception is only logged.
     */
    private void SynchronizePrefixes(char c) 
	    {try
	    	{byte encoded = m_IEncoder.Encode(c);
	    	 int iAutoLenPoly = m_arrEncodedPrefixWord.length-1;
	    	 int iAutoLenUni  = m_arrUnigramEncoded.length-1;
	    	 
	    	 m_arrEncodedPrefixWord[iAutoLenPoly] =  encoded;
	    	 m_arrUnigramEncoded[iAutoLenUni]	  =  encoded;
	    	} catch(Exception e) {if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception","860 Message = "+e.getMessage()+"");};
	    }
	
	/**
	 * Stages 0 and 1 use a short search. Stages 2 and 3 start at pattern length plus one, raised
	 * under long-word preference to limiterPos plus 5: with a pattern of 6 and a limiter of 4 the
	 * start is 9 instead of 7. Other stages leave the engine as it is.
	 */
	void setSearchToken()
	{m_iSearchToken = -1;
	 int iSearchTokenStartLength = byPattern.length+1;
	 if (m_bLongWordPrefference)
	 	{int iMinPatternLen = m_Word.limiterPos()+5;
	 	 if (byPattern.length < iMinPatternLen)
	 	 	iSearchTokenStartLength = iMinPatternLen;
	 	}
	 switch(m_iStage)
	 	{case 0         : 
	 		case 1  	: m_iSearchToken = -1;m_ISearch.shortSearch();break;
	 		case 2		 :
	 		case 3  	 : 
	 			m_ISearch.startFromLen(iSearchTokenStartLength);
	 	 	}
	}
	
	final static String PATTERN_TERM = "PATTERN_TERM";

	/**
	 * Seeds the counters that Measure adds to; "uni" is seeded separately in ImplementAddConcrete.
	 */
	void InitDebug()
	{m_Debug.put("poly", 0L);
	 m_Debug.put("", 0L);
	 m_Debug.put(PATTERN_TERM, 0L);	
	}

	/**
	 * Returns ManageSearchStageInt's result unchanged; the finally block runs on return and on
	 * exception alike.
	 */
	int ManageSearchStage()
		{try	
			{return ManageSearchStageInt();
			}
	     finally
	     	{if (DEBUG_SEARCH_LOOP)
	     		{StringBuilder sb = new StringBuilder();
	     		 sb.append(" stage=");sb.append(m_iStage);sb.append(" state ");sb.append(this.valCharDebugReport());
	     		}
	     	}
		}
	
	/**
	 * Runs the current search stage and advances to the next one.
	 * 
	 * @return 	0 - stage handled, 1 - no polygram search possible, -1 - out of stages
	 */
	int ManageSearchStageInt()
    {int iLen = byPattern.length;

     // With a prefix in use, the leading part of both arrays is rewritten to the current prefix
     // first, so the stage logic below starts from the full prefix.
     if (this.m_bPrefixUsed)
     	{this.byPattern = changeCharArrayForNewPrefix(m_Word.getPrefix().toCharArray(),byPattern);
     	 if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow"," ManageSearchStage %s="+valCharDebugReport());
     	 m_arrEncodedPrefixWord = m_IEncoder.Encode(m_Word.getPrefix());
    	 m_byValues = changeVectorForNewPrefix(m_arrEncodedPrefixWord, m_byValues);
     	}
     
     // Runs after the prefix rewrite, because that rewrite can carry a query mark back into the
     // arrays.
     HandleQueryMark();
     
     String s = m_Word.getFullWord();
     // The engine gets the word cut to the pattern length, e.g. a 7-character full word with a
     // 5-slot pattern sends only its first 5 characters.
     if (iLen < s.length())	s = s.substring(0,iLen);
     long lPattern = System.currentTimeMillis();
     // An engine failure here is only logged; the stage switch below still runs.
     try
     	{m_ISearch.UpdateValPattern(m_byValues, byPattern, s,encodeMonkeyWord());
     	}
     catch(Exception e)
     	{if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception","861 Message = "+e.getMessage()+"");
     	}
     m_ISearch.FineQueryOffset(this.m_Word.limiterPos());
     Measure(PATTERN_TERM, lPattern);
     
     boolean bNextStage = true;
     
     // Long-word preference skips stages 0 and 1 by starting at stage 2.
     if (this.m_bLongWordPrefference && this.m_iStage==0)
     	this.m_iStage = 2;
     // Stage 2 saves the current form before retrying the polygram. If the word is in unigram form
     // and has no prefix, the stage still advances and 1 is returned, so the caller skips its
     // dictionary check and the next call goes straight to the cut stage.
     switch (m_iStage)
     	{case 0			:
     	case 2			:  if (m_iStage != 0)
     							this.int_save();
     					   if (m_bUni && !ToPolygram(true))
     					   	{m_iStage++;
     					   	 return 1;
     					   	}
     			 		   break;
     	
     	case 1			:
     	// A successful cut leaves m_iStage unchanged, so repeated calls keep shortening the
     	// prefix. The stage advances only when CuttedPolygram returns false, after the prefix is
     	// restored and a polygram search is switched to unigram.
     	case 3			: // loop of 2,3 only can exit with success  
                  		  if (CuttedPolygram())
                  		  	bNextStage = false;
                  		   else
		               	   	 {m_Word.RestorePrefix();
		               	   	  if (!m_bUni)
		               	   	  	{this.int_save();
		                		 this.ToUnigram(true);
		                		}
		               	   	 }
                  		  break;
     	default			: return -1;
     	}
     // Uses the stage before the increment below, so the search start matches the stage just
     // handled.
     this.setSearchToken();
     
     if (bNextStage) 
    	m_iStage++;
     return 0;
    }

	/**
	 * The elapsed time is added in the finally block, so time spent in a search that throws is
	 * counted too.
	 */
	List<?> getCurrentcandidates(Boolean bSameLen,int label)
	{// Trace time used by searches
	 long start = System.currentTimeMillis();
	 try
	 	{return m_ISearch.getCurrentWordCompletionOptions(bSameLen,label);
	 	}
	 finally
	 	{m_lTotalSearch += (System.currentTimeMillis()-start);
	 	}


	}
	
	/**
	 * The chain fields go into a SaveAdditional before super.save, and AddExtra tags them with
	 * this object as author so Load can tell whose extra it is.
	 */
	@Override
	WordState save(String sLabel)
	{SaveAdditional add = new SaveAdditional();
	 add.m_QueryHistory    = m_QueryHistory.copy();
	 add.m_bUni		  	   = this.m_bUni;					
	 add.m_bShortSearch    = this.m_bShortSearch;
	 add.m_bHasUpperCase   = this.m_bHasUpperCase;			
	 add.m_arrUnigramEncoded = this.m_arrUnigramEncoded;
	 add.m_arrEncodedPrefixWord= this.m_arrEncodedPrefixWord;	
	 add.m_arrPrefixWord   = this.m_arrPrefixWord;		
	 add.m_arrUnigramPrefix = this.m_arrUnigramPrefix;		
	 add.m_bFoundInUnigram = this.m_bFoundInUnigram;			
	 
	 WordState ws = super.save(sLabel);
	 ws.AddExtra(add,this);
	 return ws;
	}

    /**
     * Restores the base state first. The chain fields are restored only when the extra was written
     * by this class; otherwise they keep their current values.
     */
    @Override
	public void Load(WordState ws)
	{super.Load(ws);
	 if (ws.m_Extra != null && ws.m_Extra.m_Author == this.getClass())
	 	{SaveAdditional add = (SaveAdditional)ws.m_Extra.m_oSpecifics;
	 	 this.m_bUni 				= add.m_bUni;					
	 	 this.m_bFoundInUnigram 	= add.m_bFoundInUnigram;			
	 	 this.m_bHasUpperCase 		= add.m_bHasUpperCase;			
	 	 this.m_arrUnigramEncoded 	= add.m_arrUnigramEncoded;		
	 	 this.m_arrEncodedPrefixWord= add.m_arrEncodedPrefixWord;		
	 	 this.m_arrPrefixWord 		= add.m_arrPrefixWord;			
	 	 this.m_arrUnigramPrefix 	= add.m_arrUnigramPrefix;		
	 	 this.m_bShortSearch 	    = add.m_bShortSearch;
	 	 this.m_QueryHistory  	    = add.m_QueryHistory;
    	}
	}

	
    /**
     * Rebuilds the search state after a word-change notification. It resets the query history and
     * search flags, picks the query mark from m_QueryType, applies one-shot flags that break or
     * replace the chain, inherits the word, and finally rebuilds byPattern and m_byValues from the
     * full word.
     */
    @Override
    void Inherit()  		// calculates new word after word change notification
    {this.m_PrevFinalWord.getLocalWord();
     m_QueryHistory = new SpecialQueryHistory();
     m_sLastPredictiveAutocompose = "";
     
     this.m_bSearchCaseSensentive = true;
     this.m_bCanSavePolygram	  = true;
     this.m_ISearch.Reset();
     m_Word.setMarkSymbol('\0');
     char cQuery = UNIGRAM_SIGN;
     if (this.m_QueryType == WordProcessing.e_query.mail)
     		cQuery = '\u2302';
     
     if (this.m_QueryType == WordProcessing.e_query.url)
     		cQuery = '\u00ae';
     m_Word.ReplaceQueryMark(cQuery);
     m_PrevFinalWord.ReplaceQueryMark(cQuery);
     // Slot 0 of the unigram vector is rewritten in place, and the prefix vector starts as a
     // clone, so later writes to one do not reach the other.
     m_arrUnigramEncoded[0] = m_IEncoder.Encode(cQuery);
     m_arrEncodedPrefixWord = m_arrUnigramEncoded.clone();
     
     try
     	{if (m_bBreakChain)
     		{m_PrevFinalWord = new Word();
     		 m_bBreakChain = false;
     		}
     	 if (m_sPseudoChain.length() > 0)
     	 	{m_PrevFinalWord.setLocalWord(m_sPseudoChain);
     	 	 m_sPseudoChain = "";
     	 	}
     	 // An inherited mark clears the previous text and records its sign, so ImplementBackspace
     	 // can bring that mark back later.
     	 if (m_cInheritedQueryMark != '\0')
     	 	{m_PrevFinalWord.setLocalWord("");
     	 	 m_QueryHistory.m_cQuerySign = m_cInheritedQueryMark;
     	 	}
     	 if (m_bDontInheritWord)
     	 	{m_bDontInheritWord = false;
     	 	 m_Word = new Word();
     	 	}
     	 // Any failure while inheriting is logged, and m_Word is reset so the rebuild below starts
     	 // from an empty word.
     	 InheritWord("inherit()");
     	}
     catch(Exception e)
     	{if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception","862 Message = "+e.getMessage()+"");
     	 m_Word.Reset();
     	}

     // In n-gram format a word without a prefix switches to the unigram form with an empty
     // capital-mark array, while a prefixed word encodes its full word as the prefix vector.
     if (m_gmb.m_bNgramFormat)
     	{m_Word.getPrefix();
     	 if (!m_Word.isWordInPrefix())
     	 	{m_Word.setMarkSymbol(UNIGRAM_SIGN);
     	 	 m_byValues = m_IEncoder.Encode(m_Word.getFullWord());
     	 	 byPattern = new char[m_byValues.length];
     	 	 m_arrCapitalMark = new byte[0];
     	 	 m_bUni = true;
     	 	}
     	 else
     	 	{m_arrEncodedPrefixWord = m_IEncoder.Encode(m_Word.getFullWord());
     	 	 if (DEBUG_INHERITANCE && CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word",CoreFacade.DEBUG_PRINT.Format("Inherit. BIGRAM   Full Word Is %s",m_Word.getFullWord()));
     	 	 m_bUni = false;
     	 	}
     	}

     // The mark is written again because inheriting can replace m_Word. Values and pattern are
     // then rebuilt from the same full word, so both arrays have one entry per character.
     m_Word.ReplaceQueryMark(cQuery);
     m_byValues = m_IEncoder.Encode(m_Word.getFullWord());
     byPattern = m_Word.getFullWord().toCharArray();

     HandleQueryMark();
     if (DEBUG_INHERITANCE && CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word",CoreFacade.DEBUG_PRINT.Format("Inherit.finally Full Word =%s",m_Word.getFullWord()));
   }
    
	/**
	 * Clears both saved slots. Until int_save fills slot 0, restorePreviousSearchNormal hits a
	 * null slot and only logs the exception.
	 */
	void EnterOperation()
	{m_States = new OperationState[2];
	}

	// Replaces the prefix part of the vector with the given prefix word
	byte[] changeVectorForNewPrefix(String sPrefix,byte[] arrCurrentVector)
	{byte[] newBytes = cutByteArray(arrCurrentVector);
	 String sNew     = sPrefix+new String(newBytes);
	 return sNew.getBytes();
	}
	
	// Replaces the prefix part of the vector with the given prefix vector
	byte[] changeVectorForNewPrefix(byte[] prefix,byte[] arrCurrentVector)
	{int prefixLen = prefix.length;
	 byte[] suffixBytes = cutByteArray(arrCurrentVector);
	 int suffixLen 		= suffixBytes.length;
	 byte[] res = new byte[prefixLen+suffixLen];
	 System.arraycopy(prefix, 0, res, 0, prefixLen);
	 System.arraycopy(suffixBytes,0,res,prefixLen,suffixLen);
	 
	 return res;
	}
	

	/**
	 * Returns -1 for a query mark, sets bit 1 for any non-letter, and returns 0 for a letter
	 * whatever its case.
	 */
	@Override
	protected int ConstrainThisSymbol(char c)
	{int iRes;
	 if (isQueryMark(c)) return -1;
	 iRes = 0;
	 if (!Character.isLetter(c)) 
			iRes |= 1;
	 if (Character.isUpperCase(c)) {}
	 return iRes;
	}


    /**
     * Switches the arrays to the unigram form: the prefix of the pattern becomes the first
     * character of m_Word.sDelim, and the prefix of the values becomes m_arrUnigramEncoded. The
     * engine gets no word text (null) when m_iWordLen exceeds the local word length or reading it
     * throws. SetMinimalSearchLen runs in finally even when the update fails.
     */
    void ToUnigram(boolean bInitialState)
    {System.currentTimeMillis();
     try
     		{this.m_bUni 			 = true;
     		 byPattern = this.changeCharArrayForNewPrefix(new char[]{m_Word.sDelim.charAt(0)},byPattern);
     		 m_byValues = changeVectorForNewPrefix(this.m_arrUnigramEncoded, m_byValues);
     		 m_Word.setMarkSymbol(UNIGRAM_SIGN);
     		 HandleQueryMark();
     		 String s = m_Word.getFullWord();
     		 {try 
     		 	{if (m_iWordLen > m_Word.getLocalWord().length())
     		 		s = null;
     		 	}
     		 catch(Exception e) 
     		 	{if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception","864 Message = "+e.getMessage()+"");
     		 	 s = null;
     		 	}
     		}
     		m_ISearch.UpdateValPattern(m_byValues, byPattern, s,encodeMonkeyWord());
     		m_ISearch.FineQueryOffset(this.m_Word.limiterPos());
     		// Only logs the full word and the val/char report after the update.
     		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.completion",""+m_Word.getFullWord()+this.valCharDebugReport());
     		}
     catch(Exception e) 
     		{if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception","865 Message = "+e.getMessage()+"");
     		 if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word",CoreFacade.DEBUG_PRINT.Format("ToUnigram -- Exception ->[%s]",e.getMessage()));
    		}
     finally
      	{this.SetMinimalSearchLen();
      	}
     // Runs after the finally block, so the replace index resets whether or not the engine update
     // succeeded.
     ControlReplaceIndex(0);
    }

    /**
     * Adds the elapsed milliseconds to the stored total. The key must already be seeded, because
     * unboxing a missing entry throws.
     */
    void Measure(String s,long lStart)
    {long lTime = System.currentTimeMillis()-lStart; 
     lTime += m_Debug.get(s);
     m_Debug.put(s, lTime);
    }
    

	/**
	 * Returns false and changes nothing when the word has no prefix. Otherwise it clears the mark,
	 * rebuilds both arrays around the prefix, and then either pushes the new pattern to the engine
	 * (bInitialState) or restores the polygram engine state saved in slot 0.
	 */
	boolean ToPolygram(boolean bInitialState)
	{boolean res 		= false;
	 long  lStart		= System.currentTimeMillis();
	 if (m_Word.isWordInPrefix()) 
	    {this.m_Word.setMarkSymbol('\0');
		 String sPrefix = m_Word.getPrefix();
		 this.byPattern = this.changeCharArrayForNewPrefix(sPrefix.toCharArray(), byPattern);
		 m_arrEncodedPrefixWord = m_IEncoder.Encode(sPrefix);	
		 m_byValues = changeVectorForNewPrefix(m_arrEncodedPrefixWord, m_byValues);
		 HandleQueryMark();
		 this.m_bUni = false;

		 if (bInitialState)
		 	{String s = m_Word.getFullWord();
		 	 long lPattern = System.currentTimeMillis();
		 	 // The engine gets null instead of the word when m_iWordLen exceeds the local word
		 	 // length, e.g. 5 typed positions against a 4-character local word, or when reading it
		 	 // throws.
		 	 try 
		 	 	{if (m_iWordLen > m_Word.getLocalWord().length())
		 	 		s = null;
		 	 	}
		 	 catch(Exception e) 
		 	 	{if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception","866 Message = "+e.getMessage()+"");
		 	 	 s = null;
		        }
	
		 	 try {if (m_iWordLen > m_Word.getLocalWord().length())
			 	 		s = null;
		 	 	 } 
				
		 	 catch(Exception e) 
				 	 	{if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception","867 Message = "+e.getMessage()+"");
				 	 	 s = null;
				        }
		 	 	
		 	m_ISearch.UpdateValPattern(m_byValues,byPattern,s,encodeMonkeyWord());
			m_ISearch.FineQueryOffset(this.m_Word.limiterPos());
			Measure( PATTERN_TERM, lPattern);
		 	}
		 
		 else
		 	{restorePreviousSearchNormal();
		 	}
		 // SetMinimalSearchLen and the replace-index reset run on both branches, before the method
		 // reports success.
		 this.SetMinimalSearchLen();
		 res = true;
		 ControlReplaceIndex(0);
		 Measure("poly", lStart);
	   }
	 return res;
	}



    /**
     * Drops the first space-separated term of the prefix and searches with the rest, so "good
     * morning dear" continues as "morning dear". It returns false without a prefix, when the
     * prefix has fewer than two terms, or when the last term is empty.
     */
    boolean CuttedPolygram()
    {
        String sPrefix = m_Word.getPrefix();
        long lStart = System.currentTimeMillis();

        if (!m_Word.isWordInPrefix())
            return false;

        // Clears the mark symbol, as ToPolygram does for the polygram form.
        m_Word.setMarkSymbol((char)0);

        String [] arrComposite = m_Word.getPrefix().split(" ");

        int len = arrComposite.length ;

        if (arrComposite.length<2 || arrComposite[len-1].length() == 0)
            return false;

        // drop the first term of the composite prefix
        StringBuilder sb = new StringBuilder();

        // Joins terms from index 1 with single spaces, so "a b c" becomes "b c".
        for (int i=1;i<arrComposite.length;i++)
        {
            if (i>1)
                sb.append(" ");
            sb.append(arrComposite[i]);
        }

        sPrefix = sb.toString();

        if (sPrefix.length() == 0)
            return false;
        // The shorter prefix is set as a temporary prefix; the search block calls
        // RestoreWordPrefix after its cut loop to return to the full prefix.
        m_Word.SetTempPrefix(sPrefix);

        byPattern = changeCharArrayForNewPrefix(sPrefix.toCharArray(), byPattern);


        m_arrEncodedPrefixWord = m_IEncoder.Encode(sPrefix);
        m_byValues = changeVectorForNewPrefix(m_arrEncodedPrefixWord, m_byValues);

        HandleQueryMark();

        m_bUni = false;

        String s = m_Word.getFullWord();

        long lPattern = System.currentTimeMillis();

        // Unlike ToPolygram, the full word is always passed, whatever m_iWordLen is.
        m_ISearch.UpdateValPattern(m_byValues, byPattern, s, encodeMonkeyWord());

        m_ISearch.FineQueryOffset(m_Word.limiterPos());


        // This literal equals PATTERN_TERM's value, so the time goes to the same counter.
        Measure("PATTERN_TERM", lPattern);

        SetMinimalSearchLen();

        ControlReplaceIndex(0);
        Measure("poly", lStart);


        return true;
    }



    /**
     * Brings back the full prefix after CuttedPolygram and rebuilds both arrays around it, with
     * the query mark handled again.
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
     * Swaps a non-default mark for UNIGRAM_SIGN, turns off case sensitivity, and pushes the
     * pattern again. It returns true only when it changed something, which lets callers retry a
     * search once. With an inherited mark it records the current local length so
     * ImplementBackspace can undo the swap.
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

    /**
     * Tidies up after a search: it restores the full prefix, resets the replace index, records the
     * local word when the encoder treats it as an autocompose exception, clears the rejecting
     * list, and reapplies the capital marks.
     */
    void int_Refresh()
    {

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("IntRefresh %s %s",Boolean.toString(m_bLastResult),m_Word.getLocalWord()));

        m_Word.RestorePrefix();

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("IntRefresh Arrange %s %s",Boolean.toString(m_bLastResult),m_Word.getLocalWord()));

        ControlReplaceIndex(0);

        String sLocalWord = m_Word.getLocalWord();

        // A word recorded here becomes the candidate that TryAutoComposeAmbigious later splits off
        // as a finished word.
        if (m_IEncoder.isExceptionForAutocompose(sLocalWord))
        {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("IntRefresh Arrange autoComp-> [%s]",sLocalWord));

            m_sLastPredictiveAutocompose  = sLocalWord;

        }

        m_ISearch.setRejectingList((char[][])null);


        m_Word.Capitalize(m_arrCapitalMark);

        // Only logs the accumulator word; the else branch belongs to the inner log check.
        if (m_Accumulator != null && m_Accumulator.m_Accumulator != null)
        {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.accumulator","int_Refres acc="+m_Accumulator.m_Accumulator.getLocalWord());
            else if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.accumulator","m_Accumulator is not set");
        }

    }

    /**
     * Saves the current form, then moves a prefixed word to the unigram form (result true).
     * Without a prefix it calls ToPolygram, which returns false and leaves the arrays alone.
     */
    boolean Switch()
    {
        boolean bResult = true;

        int_save();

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
     * Called first by each input handler: clears the found flags, snapshots the initial state, and
     * restarts the stage sequence at 0.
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
     * A failure while reading the local word is logged and leaves m_sLocalWord null; the engine
     * and word state are still returned.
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
     * Any non-zero mark symbol counts as the unigram form, and the state goes to slot 1; otherwise
     * it goes to slot 0 for a later ToPolygram(false).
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
     * Appends an exactly known symbol and searches. If nothing is found and the symbol is a letter
     * or '@', it tries to split the text at a separator, first keeping the separator and then
     * dropping it, searching after each split. On failure the local word falls back to
     * m_sMonkeyWord plus the new symbol.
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
	
	        // Extends the value vector with the symbol's code before the pattern slot for it is
	        // filled below.
	        AppendGroupVector(byCode); //add value to the byVector
	        if (CoreFacade.DEBUG_PRINT.USE_LOG)
	            CLog.log("WORD",CoreFacade.DEBUG_PRINT.Format(">>>> AddPreciseChar 2 [%s][%s][%s]",String.valueOf(cSymbol), String.valueOf(byCode), m_Word.getLocalWord() ));
	
	
	        if (CoreFacade.DEBUG_PRINT.USE_LOG)
	            CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format(">>>> AddPreciseChar. AppendGroupVector is done"));
	
	        m_sWord = "";
	
	        // Outside pattern mode the symbol is fixed in the last pattern slot, and for words
	        // longer than one character the expected result is the local word plus this symbol. In
	        // pattern mode the last entry of the ending filter takes the symbol instead.
	        if (!m_bPatternMode)
	        {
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
	
	        // Uppercasing happens after the pattern write, so the pattern keeps the symbol as
	        // typed while the checks and appends below use the capitalized form.
	        if (m_Capitalizer.State())
	            cSymbol = Character.toUpperCase(cSymbol);
	
	
	        // Anything other than a digit, letter, '@', '.' or '-' after the first character stops
	        // further searching for this word.
	        if (!Character.isDigit(cSymbol) && !Character.isLetter(cSymbol) && cSymbol!='@' &&  cSymbol!='.' &&  cSymbol!='-' && m_iWordLen > 1)
	            m_bNoReasonToSearch = true;
	
	
	        m_bLastResult = false;
	
	
	        try
	        {
	            if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                CLog.log("WORD",CoreFacade.DEBUG_PRINT.Format(">>>> AddPreciseChar 3 [%s][%s][%s]",String.valueOf(cSymbol), String.valueOf(byCode), m_Word.getLocalWord() ));
	
	            getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "precise char 4");
	
	
	            // Both split attempts run only after a failed search on a letter or '@' when
	            // searching is still allowed. The second runs only if the first did not find
	            // anything.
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
	
	            // On success the form of the match is recorded; on failure a search-stop length,
	            // the override word and the fallback local word are set instead.
	            if (m_bLastResult)
	            {
	                m_bFoundInUnigram = m_bUni;
	            }
	            else {
	            	
	                // Outside pattern mode, a word longer than 50 characters with no recorded
	                // unknown start records its length and stops further searching.
	                if (!m_bPatternMode && m_nUnknownSeqStart<0 && m_iWordLen > 50)
	                {
	                    m_nUnknownSeqStart = m_iWordLen;
	
	                    m_bNoReasonToSearch = true;
	
	                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
	                        CLog.log("debug.accumulator",CoreFacade.DEBUG_PRINT.Format(" No Reason Reason to search from the len=%d", m_nUnknownSeqStart));
	                }
	
	                // With an accumulator, the override is prefixed by the accumulated word's
	                // text.
	                if (m_Accumulator!=null)
	                    m_sOverrideWord = m_Accumulator.m_Accumulator.getLocalWord()+m_sOverrideWord;
	
	                String sWord = m_Word.getLocalWord();
	
	                if (sWord==null)
	                    sWord = "";
	
	                // The engine's current word is built from m_sMonkeyWord, while m_Word below
	                // gets the previous local text plus the symbol, but only when that text is
	                // shorter than m_iWordLen.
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
	
	
	                // Letters and digits freeze the word after a failed search; other symbols
	                // leave it open.
	                if (Character.isLetterOrDigit(cSymbol))
	                    Freeze();
	            }
	
	
	            // The override replaces the local word only when there is no accumulator, and it
	            // is cleared either way.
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
        	// Clears the override on every exit, including exceptions.
        	m_sOverrideWord = null;
        }
    }




    /**
     * Returns the engine to the polygram state in slot 0. A missing slot or a failed restore is
     * only logged.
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
     * In polygram form this only resets the replace index. In unigram form it first tries
     * ToPolygram(false), which needs a saved slot 0 and a prefix.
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
     * Sets both ending filters at index, searches, and records where the result came from.
     */
    void ReplaceEnding(int index, byte byCode, char cSymbol)
    {
        m_EndingValueFilter.set(index, byCode);
        m_EndingPatternFilter.set(index, cSymbol);
        getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "replace ending");
        RemeberWhereFound();
    }

    /**
     * Maps the local index to a total index through a copy of m_Word, so the live word's index is
     * untouched. A code of 0 or less leaves the stored value as is. On failure the symbol is
     * written into the pattern at that position; on success the word and its length go into
     * m_History.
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
     * An index of -1 means the symbol belongs at the ending. In pattern mode it replaces an ending
     * entry when the local index has reached m_iWordLen, or becomes an appended precise char, and
     * both paths return false. Otherwise the ending index is used as an ordinary position and the
     * method continues with a polygram-form cyclic search.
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


        byte byCode = m_IEncoder.Encode(cSymbol);

        m_bLastResult = false;

        ControlReplaceIndex(0);

        ToPolygram(true);

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.monkey",CoreFacade.DEBUG_PRINT.Format("  --------------REPLACE_PRECISE_CHAR Word len %d monkey %s",m_iWordLen,m_sMonkeyWord));


        String sWord = m_Word.getFullWord();

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
        	CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("ReplacePrecise ToPolygram %d %c %d", index, cSymbol, iSwipeFlag));

        m_IEncoder.Encode(sWord);

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("ReplacePreciseChar 1 %d %c %s",index, cSymbol, valCharDebugReport()));

        // Uppercasing comes before CyclicSearch, so a failed search writes the capitalized symbol
        // into the pattern.
        if (m_Capitalizer.State())
            cSymbol = Character.toUpperCase(cSymbol);

        CyclicSearch(index, byCode, cSymbol, iSwipeFlag);

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.workflow",CoreFacade.DEBUG_PRINT.Format("ReplacePreciseChar end %d %c ",index, cSymbol));

        RemeberWhereFound();

        
        int_Refresh();
        bResult = m_bLastResult;
       

        
        return bResult;
    }



	/**
	 * Compares only when lengths match, and a zero pattern character matches anything, so a
	 * pattern "c\0t" accepts "cat". Different lengths also count as a match.
	 */
	boolean CheckPatternMatchInWord() {
		String sFullWord = m_Word.getFullWord();
		int iLen = sFullWord.length();
		int iPatternLen = byPattern.length;
		if (iPatternLen == iLen) {
			for (int i = 0; i < iLen; i++) {
				if (byPattern[i] != 0 && byPattern[i] != sFullWord.charAt(i)) {
					return false;
				}
			}
		}
		return true;
	}


	

	@Override
	protected void Refresh() {
	}

	/**
	 * Searches with the already updated arrays; m_bLastResult stays false unless the query sets
	 * it.
	 */
	@Override
	protected boolean ImplementReplace(char cChar, int localIndex, int iSwipeFlag) throws Exception {
		Enter();
		m_bLastResult = false; //set only if we found
		keepLastCoarseindex();
		try {
			getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "implements replace");
			RemeberWhereFound();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "872 Message = " + e.getMessage());
		}
		int_Refresh();
		return m_bLastResult;
	}


	/**
	 * With bRemain the string is used as given; otherwise it is put behind the previous final word
	 * by Chain.
	 */
	@Override
	protected void setWordForAdd(String s, boolean bRemain) {
		m_ISearch.Reset();
		m_ISearch.setCurrentWord((bRemain) ? s : Chain(s));
	}


	/**
	 * On failure m_bInDictionary is checked against the engine only when it is not already true,
	 * and the found-in-unigram flag is cleared.
	 */
	void RemeberWhereFound() {
		if (m_bLastResult) {
			m_bFoundInUnigram = m_bUni;
		} else {
				if (!m_bInDictionary) {
					m_bInDictionary = m_ISearch.isCurrentWordInDictionary();
				}
			m_bFoundInUnigram = false;
		}
	}

	@Override
	protected boolean ImplementBackspace(int i) {
		Enter();
		m_bLastResult = false; //set only if we found
		m_sWord = "";
		// Once the word shrinks to at most one character past the recorded position, the
		// remembered mark is restored: with position 3, a local length of 4 restores it.
		if (m_QueryHistory.m_iLastPosition >= 0 && m_Word.localLength() <= m_QueryHistory.m_iLastPosition + 1) {
			m_cInheritedQueryMark = m_QueryHistory.m_cQuerySign;
			this.ReplaceQueryMark(m_QueryHistory.m_cQuerySign);
		}
		boolean bFullPrecise = true;
		int iLen = byPattern.length;
		int iLimiter = m_Word.limiterPos();
		for (int j = iLimiter; j < iLen && bFullPrecise; j++) {
			if (byPattern[j] == 0)
				bFullPrecise = false;
		}
		try {
			String sLocal = m_Word.getLocalWord();
			if (sLocal == null) sLocal = "";
			// A local word longer than m_iWordLen is cut to that length first, e.g. "house" with
			// m_iWordLen 4 becomes "hous".
			if (sLocal.length() > m_iWordLen) {
				sLocal = sLocal.substring(0, m_iWordLen);
				m_Word.setLocalWord(sLocal);
			}
			// An empty word skips the query, so m_bLastResult stays false and the state is saved.
			if (m_iWordLen > 0) {
				getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "implement backspace");
			}
			if (!m_bLastResult) {
				save("implement");
			}
			RemeberWhereFound();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "873 Message = " + e.getMessage());
		}
		return m_bLastResult;
	}


	/**
	 * Stages 1 and 2 count as a short search and mark the word as in the dictionary; any other
	 * stage clears both flags.
	 */
	void ControlFoundStage() {
		if (m_iStage != 1 && m_iStage != 2) {
			m_bShortSearch = false;
		} else {
			m_bShortSearch = true;
		}
		if (m_bShortSearch) {
			m_bInDictionary = true;
		} else {
			m_bInDictionary = false;
		}
	}


	/**
	 * Resets the found flags and stage before a full query. Engine failures are logged and leave
	 * m_bLastResult as the query left it.
	 */
	void TryCandidatesSearch() {
		m_bFoundInUnigram = false;
		m_bShortSearch = false;
		m_iStage = 0;
		try {
			getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "tryCandidates search");
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "874 Message = " + e.getMessage());
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.wp.exception", "Search Engine Exception NewSymb");
		}
	}

	/**
	 * -2 marks the placeholder that onPlaceHolder returns in preferred-letters mode; every such
	 * value becomes 0 and the mode is turned off.
	 */
	void RemoveAutoAdvise() {
		for (int i = 0; i < m_byValues.length; i++) {
			if (m_byValues[i] == -2)
				m_byValues[i] = 0;
		}
		m_bAutoAdvise = false;
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.wp", "Removing AutoAdvise");
	}

	boolean TryTranformToKnownPattern(boolean bIncludePoint, char[] first) {
		if (m_bSevereField) return false;
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("TryTransform role=%d m_bFreezed=%s", m_iRole, Boolean.toString(m_bFreezed)));
		boolean bCaps = m_Capitalizer.isCaps();
		try {
			int iUpper = -1;
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", ">>>>>>>Inside TryTranformToKnownPattern val&chars=" + valCharDebugReport() + "word=" + m_Word.getLocalWord());
			char[] arrWrd = byPattern.clone();
			int iLen = arrWrd.length;
			int iOffset = 0;
			String sPrev;
			int lenPrev;
			char cPrev;
			boolean bPrevNotChar = false;
			if (m_Accumulator != null && m_Accumulator.m_Accumulator != null) {
				sPrev = m_Accumulator.m_Accumulator.getLocalWord();
				if (sPrev != null) {
					if (sPrev != null && sPrev.length() > 0) {
						lenPrev = sPrev.length();
						if (lenPrev > 0) {
							cPrev = sPrev.charAt(lenPrev - 1);
							if (cPrev != 0) {
								if (Character.isLetter(cPrev)) {
									bPrevNotChar = true;
								}
							}
						}
					}
				}
			} else {
				// With no accumulator word, a pattern shorter than two characters cannot be split.
				if (iLen < 2) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", "m_iLen=" + String.valueOf(iLen));
					return false;
				}
			}

			// For precise input: an empty pattern fails; a one-character pattern fails on a
			// non-letter unless the accumulated word ended in a letter; and two trailing
			// non-letters fail.
			if (this.isPrecise()) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", "m_iLen=" + String.valueOf(iLen));
				if (iLen == 0) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", "m_iLen=" + String.valueOf(iLen));
					return false;
				}
				if (iLen == 1) {
					if (!bPrevNotChar) {
						if (arrWrd[0] != 0 && !Character.isLetter(arrWrd[0])) {
							if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", "1->false");
							return false;
						}
					}
				}
				if (iLen > 1) {
					char c1 = arrWrd[iLen - 2];
					char c2 = arrWrd[iLen - 1];
					if (c2 != 0 && c1 != 0 && !Character.isLetter(c1) && !Character.isLetter(c2)) {
						if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", "2->false");
						return false;
					}
				}
			}

			for (int i = iLen - 1; i >= 0 && iUpper < 0; i--) {
				iOffset++;
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format("%d %c", iOffset, arrWrd[i]));
				char c = arrWrd[i];
				if (c != 0 && iOffset > 0 && !Character.isLetter(c)) {
					iUpper = i;
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format("offset =%d upper =%d", iOffset, iUpper));

					first[0] = c;

					if (c == '@') break;
					else if (iUpper == arrWrd.length - m_iWordLen) break;
					else return false;
				}

			}
			if (iUpper >= 0) {
				int iWordLen;
				if (bIncludePoint) iOffset += 1;
				iWordLen = iOffset - 1;
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format("word len=%d ", iWordLen));
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format("offset =%d upper =%d iWordlen=%d", iOffset, iUpper, m_iWordLen));
				// The tail is taken from the end of all three arrays so characters, values and
				// capital marks stay aligned.
				char[] pattern = new char[iWordLen];
				byte[] byValues = new byte[iWordLen];
				int[] is = new int[iWordLen];
				byte[] CapitalMark = new byte[iWordLen];
				System.arraycopy(byPattern, byPattern.length - iWordLen, pattern, 0, iWordLen);
				System.arraycopy(m_byValues, m_byValues.length - iWordLen, byValues, 0, iWordLen);
				System.arraycopy(m_arrCapitalMark, m_arrCapitalMark.length - iWordLen, CapitalMark, 0, iWordLen);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format(" 2 offset =%d upper =%d iWordlen=%d", iOffset, iUpper, m_iWordLen));
				String sTemp;
				String sW = m_Word.getFullWord();
				//move m_Word to accumulator
				String sRest;
				// m_Word holds only the head when EndOfWordProcessingStage runs, and the tail
				// becomes the new local word afterwards.
				sTemp = sW.substring(0, sW.length() - iWordLen);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format(" tempWord %s", String.valueOf(sTemp)));
				sRest = sW.substring(sW.length() - iWordLen);
				m_Word.setFullWord(sTemp);
				EndOfWordProcessingStage();
				m_bAutoAdvise = false;
				m_Word.setLocalWord(sRest);
				m_iWordLen = iOffset - 1;
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format(" 3 offset =%d upper =%d iWordlen=%d acc [%s] rest [%s]", iOffset, iUpper, m_iWordLen, sTemp, sRest));
				//insert inside
				char[] newPattern = new char[byPattern.length + m_iWordLen];
				byte[] newValues = new byte[m_byValues.length + m_iWordLen];
				byte[] newCap = new byte[m_byValues.length + m_iWordLen];
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format(" 4 offset =%d upper =%d iWordlen=%d", iOffset, iUpper, m_iWordLen));
				System.arraycopy(byPattern, 0, newPattern, 0, byPattern.length);
				System.arraycopy(pattern, 0, newPattern, byPattern.length, m_iWordLen);
				System.arraycopy(m_byValues, 0, newValues, 0, m_byValues.length);
				System.arraycopy(byValues, 0, newValues, m_byValues.length, m_iWordLen);
				System.arraycopy(m_arrCapitalMark, 0, newCap, 0, m_arrCapitalMark.length);
				System.arraycopy(CapitalMark, 0, newCap, m_arrCapitalMark.length, m_iWordLen);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format(" 5 offset =%d upper =%d iWordlen=%d", iOffset, iUpper, m_iWordLen));
				m_byValues = newValues;
				byPattern = newPattern;
				m_arrCapitalMark = newCap;
				RemoveAutoAdvise();
				String ss = String.valueOf(byPattern);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format(" 6 offset =%d upper =%d iWordlen=%d", iOffset, iUpper, m_iWordLen));
				// Reapplies the caps state read on entry after the word was finished.
				m_Capitalizer.Caps(bCaps);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format(" 7 offset =%d upper =%d iWordlen=%d", iOffset, iUpper, m_iWordLen));

				if (m_Accumulator != null && m_Accumulator.m_Accumulator != null)
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.accumulator", "TryTranformToKnownPattern acc=" + String.valueOf(m_Accumulator.m_Accumulator.getLocalWord() + " m_iWordLen=" + Integer.toString(m_iWordLen)));
				int iCaps = 0;
				if (m_arrCapitalMark != null) iCaps = m_arrCapitalMark.length;
				// In caps mode every capital mark is set to 1, not only those of the tail.
				if (m_Capitalizer.isCaps()) {
					for (int i = 0; i < iCaps; i++) {
						m_arrCapitalMark[i] = 1;
					}
				}
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format("=================1 word len=%d============ ", iWordLen));

				// A tail of zero length returns false even though the text was already split, e.g.
				// "ab@" without bIncludePoint gives offset 1 and length 0.
				if (iWordLen == 0) {
					return false;
				}
				else {
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format(" return true"));
					return true;					
				}

			}
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "875 Message = " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Finishes the recorded predictive autocompose word and keeps the extra typed characters as a
	 * new word. With local "hellow" and recorded "hello", the offset is 2: the last two array
	 * positions are moved, the new local word is "w", and m_iWordLen becomes 2. It does nothing
	 * when the word is frozen or nothing is recorded.
	 */
	boolean TryAutoComposeAmbigious(){
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("TryAutocompose %s ", valCharDebugReport()));
		if (m_bFreezed) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("TryAutocompose Exit 1"));
			return false;
		}
		if(m_sLastPredictiveAutocompose == null || m_sLastPredictiveAutocompose.length() == 0){
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("TryAutocompose Exit 1.5"));
			return false;
		}
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format( "TryAutocompose -> m_Word->[%s], m_sLastPredictive->[%s]" ,m_Word.getLocalWord(),m_sLastPredictiveAutocompose));
		int iOffset = m_Word.localLength() - m_sLastPredictiveAutocompose.length() + 1;
		if (iOffset <= 0) { //m_iWordLen will be negative in this case
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("TryAutocompose Exit 2"));
			return false;
		}

		char[] pattern = new char[iOffset];
		byte[] byValues = new byte[iOffset];
		int[] is = new int[iOffset];
		byte[] CapitalMark = new byte[iOffset];
		System.arraycopy(byPattern, byPattern.length - iOffset, pattern, 0, iOffset);
		System.arraycopy(m_byValues, m_byValues.length - iOffset, byValues, 0, iOffset);
		System.arraycopy(m_arrCapitalMark, m_arrCapitalMark.length - iOffset, CapitalMark, 0, iOffset);
		m_Word.setMarkSymbol((char)0);
		String sW = m_Word.getFullWord();
		String sRest;
		sRest = sW.substring(sW.length() - iOffset + 1);
		m_Word.setLocalWord(m_sLastPredictiveAutocompose);
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "TryAutoComposeAmbigious -> Endof wordprocessingstage");
		EndOfWordProcessingStage();
		m_bAutoAdvise = false;
		m_Word.setLocalWord(sRest);
		m_iWordLen = iOffset;
		//insert inside
		char[] newPattern = new char[byPattern.length + iOffset];
		byte[] newValues = new byte[m_byValues.length + iOffset];
		byte[] newCap = new byte[m_byValues.length + iOffset];
		System.arraycopy(byPattern, 0, newPattern, 0, byPattern.length);
		System.arraycopy(pattern, 0, newPattern, byPattern.length, iOffset);
		System.arraycopy(m_byValues, 0, newValues, 0, m_byValues.length);
		System.arraycopy(byValues, 0, newValues, m_byValues.length, iOffset);
		System.arraycopy(m_arrCapitalMark, 0, newCap, 0, m_arrCapitalMark.length);
		System.arraycopy(CapitalMark, 0, newCap, m_arrCapitalMark.length, iOffset);
		m_byValues = newValues;
		byPattern = newPattern;
		m_arrCapitalMark = newCap;

		RemoveAutoAdvise();

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.wp", CoreFacade.DEBUG_PRINT.Format(" -- TryAutocompose %s " , valCharDebugReport()));
		return true;

	}
	
	/**
	 * Adding a symbol tries, in order: the m_sMonkeyWord pattern or a plain search; two split
	 * attempts, the first skipped while autocomposing; and an autocompose split. A failure leaves
	 * a fallback word. int_Refresh runs afterwards, and the stage returns to 0.
	 */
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
		// Seeds every counter that Measure and the performance log use for this call.
		m_Debug.put("poly",0L);
		m_Debug.put("uni",0L);
		m_Debug.put("PATTERN_TERM",0L);
		
		char[] info=new char[1];
		m_bLastResult=false;
		try
		{
            if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("TryMonkey2Pattern ? +d",isPrecise()));
            if(!TryMonkey2Pattern())
            {
            	TryCandidatesSearch();
            }
            if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.accumulator","No DoAddLoop()->Autocompose() m_bLastResult = "+m_bLastResult +" m_bNoReasonToSearch = "+m_bNoReasonToSearch);
            if(!m_bLastResult&&!m_bNoReasonToSearch)
            {
	        	// The split that keeps the separator is skipped while autocomposing; the split
	        	// without it also records where autocorrection starts.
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
    			
    			
    			
            	// For precise input a failure finishes the accumulator and shows m_sMonkeyWord.
            	// Otherwise a short local word gets one more character from it.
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
    					// Only an m_sMonkeyWord of exactly m_iWordLen supplies the character, e.g.
    					// "tesr" with length 4 turns "tes" into "tesr"; otherwise '\0' is
    					// appended.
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
		// The autocompose flag lasts for a single add.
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
		m_iStage=0;
        return m_bLastResult;
    }
	
	
	/**
	 * A prefixed word needs twice the expected count, e.g. 12 results when m_MaxExpectedCandidates
	 * is 6, because its search also covers the chained form.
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
		// Replaces the pattern with the m_sMonkeyWord text and keeps it only if the search finds
		// enough results. Once an attempt fails at some length, m_lenAttemptMonkey2Pattern blocks
		// further attempts in this branch, so the method returns false.
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("TryMonkey2Pattern %d",m_lenAttemptMonkey2Pattern));
		boolean bResult=false;
		
		if(m_lenAttemptMonkey2Pattern>0)
		{
			 bResult=false;
		}
		else
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("REPLACE ? %s %d replaced patterns=%d",m_sMonkeyWord,m_iWordLen,m_ReplacedPatterns.size()));
			// Below MONKEY_TO_PATTERN_FROM typed positions nothing is tried.
			if( m_iWordLen>=MONKEY_TO_PATTERN_FROM)
			{
				// The first replacement needs a fully precise m_sMonkeyWord, and it snapshots the
				// pattern and the ending filter so they can be put back.
				if(m_ReplacedPatterns.size()==0)
				{
					if (isMonkeyWordFullyPrecise()) 
					{
						Word temp=this.m_Word.copy();
						replacedPattern replaced=new replacedPattern(byPattern.clone(),(ArrayList<Character>)m_EndingPatternFilter.clone());

						// If m_sMonkeyWord has the word's length it becomes the whole local
						// pattern. A longer one in pattern mode fills the pattern with its first
						// m_iWordLen characters and the ending filter with the rest; writes past
						// the filter's end are ignored.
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
						// A found but thin result list counts as a failure: the snapshot is
						// restored and the current length is recorded.
						if (bResult&&isTheSearchRepresentative())
						{
							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN","SEARCH OK");
							// Snapshots are keyed by word length, so restoreReplacedPattern can
							// rebuild the pattern from them.
							m_ReplacedPatterns.put(m_iWordLen, replaced);
							if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("PATTERN SREPLACED , PREVIOUS ADDED TO HISTORY "));
						}
						else
						{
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
					// After a recorded failure, words at or past that length are not retried.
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
							// When lengths differ, only the last ending entry follows the last
							// character of m_sMonkeyWord.
							int lenM=m_sMonkeyWord.length();
							Character cLast=m_sMonkeyWord.charAt(lenM - 1);
							int lenEnding=m_EndingPatternFilter.size();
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
							// A failed follow-up puts back a stored snapshot and records this
							// length as the new limit.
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
	
	/**
	 * Takes the first entry the map yields, removes it, restores its ending filter, and rebuilds
	 * the pattern at the current word length. The old local characters come first and the rest
	 * stay zero, e.g. old "ca" at length 4 gives "ca\0\0". An empty map changes nothing.
	 */
	private void restoreReplacedPattern() {
		char[] pattern= null;
		if (this.m_ReplacedPatterns.size() != 0)
		{
			Set<Map.Entry<Integer, replacedPattern>> entries=m_ReplacedPatterns.entrySet();
			
			int iKey=-1;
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
			char[] newPattern=new char[m_iWordLen];
			
			for(int i=0;i<localOldPattern.length;i++)
			{
				newPattern[i]=localOldPattern[i];
			}
			tmp.setLocalWord(String.valueOf(newPattern));
			this.byPattern=tmp.getFullWord().toCharArray();
			
			return ;
		}
	}
	
	
	/**
	 * Asks the engine whether the m_sMonkeyWord text, behind UNIGRAM_SIGN, matches, after the
	 * ending check.
	 */
	private boolean isMonkeyKnown()
	{
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("REPLACE PATTERN WITH %s",m_sMonkeyWord));
		String sW=Character.toString('\u00ba')+ m_sMonkeyWord;
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("MONKEY2PATTERN",CoreFacade.DEBUG_PRINT.Format("SEARCH %s",sW));
		byte[] monkeyValues=m_IEncoder.Encode(sW);
		HandleEndingCheck();
    	boolean b=this.m_ISearch.QueryValueChars(monkeyValues, sW.toCharArray());
		return b;
	}

	/**
	 * Copies the last m_iWordLen values in order, e.g. a 7-value vector with word length 3 gives
	 * indexes 4, 5 and 6.
	 */
	private byte[] CopyActualValues()
	{
		byte[] values = new byte[this.m_iWordLen];
		for (int i = 0; i < m_iWordLen; i++)
            values[this.m_iWordLen - 1 - i] = this.m_byValues[this.m_byValues.length - 1 - i];
		return values;
	}
	/**
	 * Needs at least one candidate, since it reads index 0. The word is locked in the engine, the
	 * pattern follows the full word, and the values are encoded from s rather than from the word.
	 */
	@Override
	protected void FinalizeImmediateCompelete(String s)
	{
		String sWord=this.m_ExtendedSearchInfo.get(0).msWord;
		m_Word.setLocalWord(sWord);;
		this.m_ISearch.setCurrentWord(this.m_Word.getFullWord());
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

	/**
	 * Steps through the search stages until the word is found or ManageSearchStage returns a
	 * negative value. A result of 1 means no polygram search was possible, so no dictionary check
	 * runs for that stage. Each failed check is retried once with the default mark.
	 */
	@Override
	protected void setCurrentWordConcrete(String sWord)
	{
		Enter();
		m_Word.setLocalWord(sWord);
		m_bUni=!m_Word.isWordInPrefix();

		if(m_bUni) m_arrEncodedPrefixWord=m_arrUnigramEncoded.clone();
		else m_arrEncodedPrefixWord=m_arrUnigramEncoded.clone();
		// Recording the word lets TryAutoComposeAmbigious later split it off when more characters
		// follow.
		m_sLastPredictiveAutocompose=sWord;
		m_iStage=0;
		m_bLastResult=false;
		while(!m_bLastResult)
		{
			int iRes=ManageSearchStage();
			if(iRes<0) break;
			if(iRes!=1)
			{
				this.m_ISearch.setCurrentWord(m_Word.getFullWord());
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
	}
	/**
	 * Same stage loop as setCurrentWordConcrete but capped at stage 2. The first check reads
	 * whatever current word the stage's pattern update left in the engine.
	 */
	@Override
	protected boolean UseWordConcrete(String sWord) {
		Enter();
		m_iStage=0;
		m_bLastResult=false;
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
	
	
	/**
	 * A null previous word returns s unchanged; otherwise the result is the previous local word,
	 * its sDelim, then s.
	 */
	@Override
	String Chain(String s) {// the previous final word followed by its delimiter, then s
		
		String sFull=this.m_PrevFinalWord.getLocalWord();
		if(sFull==null) 
		{
			sFull="";
		}
		else
		sFull+=this.m_PrevFinalWord.sDelim;
		
		return sFull+s;
	}
	
	/**
	 * Returns at once when a pseudo chain is already set; the rest only reads the last two
	 * terminating characters.
	 */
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
	
	/**
	 * Extra data carried by RemainingOperationData as m_oPrivateChildData. The background and
	 * dictionary methods recognize it by exact class, so a subclass would not match.
	 */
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
		// The default mark is restored before finalizing, so the finished word is stored in
		// unigram form.
		ReplaceQueryMark('\u00ba');
		
		if(!m_Word.isSet())
		{
			m_Word.setLocalWord("");
		}
		
		m_sWord = "";
		String sLocal = m_Word.getLocalWord();
		
		if(sLocal == null) sLocal = "";
		// The closing symbol is appended only for the break check; m_Word is not changed here.
		if(sClosing!=null) sLocal+=sClosing;

		final int iLen = CHAIN_BREAKING_SYMBOLS.length;
		// The first chain-breaking symbol found in the local text plus closing symbol sets the
		// break, and the next Inherit then starts without a prefix.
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
	
	/**
	 * True when the terminating text holds three spaces in a row.
	 */
	@Override
	protected boolean IsChainBreaking()
	{
		return m_Terminating.contains("   ");
	}
	
	/**
	 * A pseudo chain forces a break before the base logic runs. Failures are logged and the base
	 * still runs, so the result is always true.
	 */
	@Override
	boolean ControlChain()
	{try{
		DetectPseudoChain();
		if(m_sPseudoChain.length() > 0)
			m_bBreakChain = true;
		
	}catch(Exception exc){
	       	 if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.exception","878 Message = " + exc.getMessage());
		}
		super.ControlChain();
		return true;
	}
	
	/**
	 * The local word is read before the mark and prefix are restored. A copy becomes the previous
	 * final word only when the word is usable and that text is non-empty. URL queries always leave
	 * an empty previous word.
	 */
	@Override
	public boolean WordProcessingFinalized()
	{
		boolean bRes = true;
		
		String s = m_Word.getLocalWord();
		
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.load", CoreFacade.DEBUG_PRINT.Format("(-)WordProcessingFinalized() 1 [%s]", s));
		
		
		m_Word.ReplaceQueryMark('\u00ba');
		m_Word.RestorePrefix();
		
		if(isUsable() && s!=null && s.length() > 0)
		{
			m_PrevFinalWord = m_Word.copy();
			m_PrevFinalWord.setCaseSensentive(m_bSearchCaseSensentive);
		}
		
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
	
	/**
	 * No previous text switches to the unigram form; otherwise a new previous word with that text
	 * becomes the chain's prefix source.
	 */
	@Override
	protected void setInheritance(String sPrevious)
	{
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
	 * Letters of m_sMonkeyWord that the ranging treats as marginal are fixed, in lowercase, at
	 * their local positions, and each position is recorded as its distance from the end. With an
	 * 8-slot pattern and word length 3, index 1 of m_sMonkeyWord lands at slot 6 and is stored as
	 * 1. Returns whether any slot changed.
	 */
	private boolean discoverUndistinctPrecise()
	{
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
	
	/**
	 * A new provider on every call, so its m_bFoundInPoly and m_bRejectByHistory start fresh each
	 * time.
	 */
	@Override
	ICandidatesProvider getCandidatesProvider()
	{
		return new CandidatesProviderChain();
	}
	
	/**
	 * A word set in internal format counts as a short search when it is in the dictionary, and as
	 * a unigram find only in unigram form.
	 */
	@Override
	protected void onWordSetInInternalFormat()
	{
		m_bShortSearch = m_bInDictionary;
		m_bFoundInUnigram = m_bInDictionary && m_bUni;
	}
	
	/**
	 * After the base add succeeds, a pending m_sAdd is also added exactly as given, without
	 * putting the previous word in front.
	 */
	@Override
	protected boolean TryAddToDictionary()
	{
		boolean bRes = super.TryAddToDictionary();
		
		if(bRes)
		{
			if(m_Remaining.m_oPrivateChildData!= null)
			{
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
	
	/**
	 * Called from onTimerTick after the base tick, so queued adds run outside the typing path.
	 */
	void TryBackgroundRemainingOperations()
	{
		TryBackgroundAdd();
	}
	
	/**
	 * The engine state is saved and restored around the removal so the current search is
	 * unaffected. A job with child data is replaced by an empty one whether or not it ran.
	 */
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
			m_RemoveOperations = new RemainingOperationData();
		}
	}
	
	
	/**
	 * Adds the queued polygram through the base class, records it as added automatically, then
	 * adds m_sAdd, or the polygram itself when m_sAdd is null, exactly as given. The engine state
	 * is restored afterwards, and the job is replaced only when it ran.
	 */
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
		// Ignored while an operation is in progress. A null prefix clears the previous word and
		// resets; otherwise the prefix goes into both words and Inherit rebuilds the search.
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
			// An empty prefix also leaves an empty previous word, so nothing is chained.
			if(sPrefix == null || sPrefix.length() == 0)
			{
				m_PrevFinalWord = new Word();
			}
			
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.completion", "WordProcessingChain.setPrefixExternal "+sPrefix);
			
			
			Inherit();
		}
	}
	
	/**
	 * When a word is set with a previous word, a polygram that was added automatically for the
	 * current full word is scheduled for removal.
	 */
	@Override
	protected void onWordChainSet(String sWord, String sPrevious)
	{
		if(sPrevious != null)
		{
			TryRemoveAutomaticallyAddedPolygram(m_Word.getFullWord());
		}
		
	}
	
	/**
	 * When the list already holds more than ten entries the oldest is dropped first, so it holds
	 * at most eleven after an add.
	 */
	void NewAutomaticallyAddedPolygram(String s)
	{		
		if(m_AutomaticallyAddedPolygrams.size()>10)
			m_AutomaticallyAddedPolygrams.remove(0);
		
		m_AutomaticallyAddedPolygrams.add(s);
	}
	
	/**
	 * Deletes the polygram form of the current word and recomputes the search flags. In unigram
	 * form it first records the unigram full word for deletion and switches to polygram, failing
	 * without a prefix. In polygram form it records a copy marked with the first sDelim character.
	 * The top candidate replaces the word unless it equals the current word ignoring case, in
	 * which case the second candidate is used if present.
	 */
	boolean RemovePolygram(RemainingOperationData remaining)
	{
		if(m_bUni)
		{
			if(remaining !=null)
			{
				remaining.m_sDeleteFromDictionary = m_Word.getFullWord();
			}
			if(!ToPolygram(true))
			{
				return false;
			}
		}else if(remaining !=null)
		{
			Word cp = m_Word.copy();
			cp.setMarkSymbol(m_Word.sDelim.charAt(0));
			remaining.m_sDeleteFromDictionary = cp.getFullWord();
		}
		
		String sToDelete = m_Word.getFullWord();
		// Stops the polygram from being saved again right after its deletion.
		m_bCanSavePolygram = false;
		
		String sInit = m_Word.getLocalWord();
		String sReplacement = null;
		// pick the best candidate that differs from the current word as replacement
		if(hasCandidates())
		{
			sReplacement = m_ExtendedSearchInfo.get(0).msWord;
			Word temp = m_Word.copy();
			temp.setFullWord(sReplacement);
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
		
		// The flags follow the word now in place: found, in dictionary and short search all mirror
		// one dictionary lookup.
		m_bUni = !m_Word.isWordInPrefix();
		boolean bInDictionary = m_ISearch.isCurrentWordInDictionary();
		m_bInDictionary = bInDictionary;
		m_bLastResult = bInDictionary;
		m_bShortSearch = bInDictionary;
		m_bFoundInUnigram = m_bUni && m_bInDictionary;
		return true;
	}
	
	/**
	 * Acts only on words in the automatic list. If the word is still in the dictionary, an
	 * immediate job goes into m_RemoveOperations with the word in m_sAddToDictionary. The engine
	 * state is restored around the lookup.
	 */
	void TryRemoveAutomaticallyAddedPolygram(String whatReset)
	{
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
	
	
	
	/**
	 * Only queues work and always returns false. It requires the word to be in the dictionary and
	 * to have a prefix. A prefix longer than one character without its last character, behind
	 * UNIGRAM_SIGN, must also be in the dictionary: prefix "abc" checks "ºab".
	 */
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
					
					// Without a pending job a new one is created with the polygram and capital
					// marks. Otherwise the pending text is replaced and m_sAdd is set so
					// TryBackgroundAdd adds it directly, and the method returns at once.
					if(m_AsyncAddWord == null || m_AsyncAddWord.m_oPrivateChildData==null)
					{
						m_AsyncAddWord = new RemainingOperationData();
						
						AdditionalAddWord aaw = new AdditionalAddWord();
						aaw.m_ImmdiateAdd = true;
						m_AsyncAddWord.m_oPrivateChildData = aaw;
						m_AsyncAddWord.m_sAddToDictionary = s;
						m_AsyncAddWord.m_Casemask = m_arrCapitalMark.clone();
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
		return false;
	}
	
	
	/**
	 * A prefixed word whose polygram is missing gets an immediate add job before the word is
	 * finalized.
	 */
	@Override
	void NewSessionChain(String sWord)
	{
		m_Word.setLocalWord(sWord);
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
	
	/**
	 * Re-derives the form from the prefix before an explicit correction.
	 */
	@Override
	protected void onDoExlicitCorrection()
	{
		m_bUni = !m_Word.isWordInPrefix();
		m_ISearch.get_InternalIndex();
	}
	
	/**
	 * The prefix vector comes from the unigram vector when sAddExt has no prefix, and otherwise
	 * from the encoded prefix of m_Word.
	 */
	@Override
	protected void settingExternalWord(String sAddExt)
	{
		HandleQueryMark();
		
		Word wrd = m_Word.copy();
		wrd.setFullWord(sAddExt);
		
		
		
		if(!wrd.isWordInPrefix())
		{
			m_arrEncodedPrefixWord = m_arrUnigramEncoded.clone();
		}else
		{
			byte[] arBuff = m_IEncoder.Encode(m_Word.getPrefix());
			m_arrEncodedPrefixWord = arBuff;
		}
	}
	
	/**
	 * A restored word that was added automatically is scheduled for removal.
	 */
	@Override
	public void OnRestore()
	{
		TryRemoveAutomaticallyAddedPolygram(m_Word.getFullWord());
	}
	
	
	/**
	 * Clears the automatic-add list, the header context and any inherited mark, so a new session
	 * starts without them.
	 */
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
		// Acts only when the word is in the dictionary, and otherwise returns null. A pending
		// delete is carried out directly; otherwise RemovePolygram fills a new job and the result
		// comes from Grab.
		WordProcessingResult result = null;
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
    @Override
    protected boolean undistinctPrecise() {
        return m_bHadUndistinctPrecise;
    }
    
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
    
    /**
     * Finishing a word drops both the current word and the previous final word, so the next word
     * starts unchained.
     */
    @Override
    protected void OnEndOfWordProcessingState() {
        m_Word = new Word();
        m_PrevFinalWord = new Word();
    }
    
    /**
     * Runs the base tick first, then any queued background add, and returns the base result.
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
     * -2 in preferred-letters mode, the value RemoveAutoAdvise later turns into 0.
     */
    @Override
    public byte onPlaceHolder() {
        return m_bAutoAdvise?(byte) -2:(byte) 0;
    }
    
    /**
     * int_Refresh runs only after a successful search.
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
     * Brings the arrays in line with the word's form: polygram when it has a prefix, unigram
     * otherwise.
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
     * For mail queries the word is added once more under the default mark, and then the mail type
     * and its mark are restored.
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
 
 /**
  * Puts back a pattern replaced by TryMonkey2Pattern before rejecting starts.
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
  * The fields take the current array references, not copies, and field initializers run before the
  * constructor body, so they hold the arrays from before ToPolygram. MinVariation later sets
  * m_byValues back to the captured array.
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
      * Collects search statistics over single substitutions: each free local position (pattern
      * char 0 or less) tries the values 0 to 4 other than its own. With two free positions and
      * current values in that range this makes 8 queries. Afterwards the statistics are extracted
      * and the values and length preference reset.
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
                byte []values = m_arrValues.clone();

                //First alternative symbol
                for (byte by = 0; by <= 4; by++) {
                   if (by == byCurrent)
                       continue;

                   values[i] = by;

                   m_byValues = values;  //clone was assigned    
                   getCandidatesProvider().queryCandidatesMinWorkflow(m_MaxExpectedCandidates);
                }
                // Autocorrection is removed after each position, so it is only active for the
                // first position's substitutions when bInternlalAutocorr is set.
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

        m_byValues = m_arrValues;

        m_ISearch.preferUpToThisLength(-1);
     }
     
     /**
      * Tries every pair of free positions i < j with all 25 value combinations except the current
      * pair. That is 24 queries per pair when both values are in 0 to 4, so three free positions
      * give 72 queries. History is cleared first so earlier words do not filter the results.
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
                        
                        // One clone per pair; both positions are rewritten on every inner step, so
                        // no stale substitution carries over.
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
    * Searches again in reject mode, returning up to 40 candidates. Each rejected word goes into
    * m_History at the current length so the repeat preventer filters it out. The returned list is
    * the field itself, not a copy.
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
         * A candidate of another length gets -1. Otherwise it needs a match percent of at least
         * 100, or at least 63 when the ranging for this length exists, to get 0; below that it
         * gets -2.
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
                              
                final float rz = si.getMatchesPercent();
                
                iPriorityPermit = rz >= iMinRize ? 0 : -2;
            }
            
            return iPriorityPermit;
        }
        
        /**
         * Only a candidate with permission 0 is moved to the top, in both forms the way
         * replaceWord stores them: after its prefix when it has one, and as the plain word.
         */
        @Override
        boolean riseWord(ExtendedWordSearchInfo si) {
            // Only permission 0 lets a candidate be raised.
            if (getRizeByPriorityPermission(si) == 0) {
                Word w = m_Word.copy();
                w.setLocalWord(si.getWord());
                if (w.isWordInPrefix()) {
                    w.setMarkSymbol('\0');
                    m_ISearch.riseWordToFirst(w.getFullWord());
                }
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
     * Deletes the engine's current word, then the polygram form when the word has a prefix, then
     * the unigram form. Each failure is printed and the next step still runs, and the arrays end
     * in unigram form.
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
        // The word is added when missing and rewritten when present, first in the prefixed form
        // and then in the UNIGRAM_SIGN form.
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
      * Runs single-substitution variations only for words longer than
      * m_nStartCorrectionOnDemandFrom: length preference 1 below 12 characters, -1 from 12 on.
      * Exceptions are swallowed.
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
     * Pending operation that runs a full candidate query and then builds the standard result; a
     * failing result step is only logged.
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
    
    /**
     * Like ExtractSearchStatistics but without a fallback entry: an empty statistics list leaves
     * m_ExtendedSearchInfo empty.
     */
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
     * Takes the engine statistics and, when they are null or empty, adds one artificial entry
     * built from m_sMonkeyWord. If the engine search was not interrupted, it also records the
     * current length as the point from which searching stops. Capitalization is attached and the
     * list sorted.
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
           
            if (stat == null)
                stat = new ArrayList<ExtendedWordSearchInfo>();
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

    /**
     * Query logic for this chain; getCandidatesProvider builds a new one per call, so its fields
     * describe a single query.
     */
    private class CandidatesProviderChain implements ICandidatesProvider {

        private static final long QUERY_ELLAPSE_TIME = 100L;
        
         @Override
        public ICandidatesProvider RejectByHistory(boolean b) {
            // Returns this so the call can be chained.
            m_bRejectByHistory = b;
            return this;
        }
        
        boolean m_bRejectByHistory = false;

        long m_lTotal = 0L;

         /**
          * The query may change m_Word, so the copy taken before it is put back afterwards.
          */
         @Override
         public void CompletionCandidates(boolean bSame) {
             Word w = m_Word.copy();
             
            queryCandidates(m_MaxExpectedCandidates, "completion candidates");
            m_Word = w;        
         }

         //Attach the history and the appendix as the rejecting list
         private void ExpandRepeatPreventer(String[] appendix) {
           
            // A null or empty appendix leaves the rejecting list as it is. Otherwise history words
            // come first and appendix words after them.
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
            // An explicit correction takes the word from the pattern; otherwise the first
            // same-length option wins, and without one m_sMonkeyWord is used. The word counts as
            // in the dictionary when its local length equals m_iWordLen. In finally only the new
            // local text is copied into the saved word, which then replaces m_Word.
            try {
                
                if (IsExplicitCorrection()) {
                    m_Word.setFullWord(new String(byPattern));
                    m_bInDictionary = m_Word.getLocalWord().length() == m_iWordLen;
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(" ??????????? SelectWord is Explicit case: Local Word %s  len %d  m_bInDictionary", m_Word.getLocalWord(), m_iWordLen, m_bInDictionary));
                    return;
                }
                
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

      /**
       * Logging only: it lists each non-null candidate and m_sMonkeyWord.
       */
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
                      if (curr != null)
                          if (CoreFacade.DEBUG_PRINT.USE_LOG)
                              CLog.log("debug.completion", "candidate [" + curr + "]");
                  }
                  if (CoreFacade.DEBUG_PRINT.USE_LOG)
                      CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("Monkey [%s]", m_sMonkeyWord));
             }   
       }
	    	
	    	CandidatesProviderChain() {
	    		m_bFoundInPoly = false;
	    	}
	    	
	    	/**
	    	 * Autocorrection is off when disabled or for words under 4 characters. Above the
	    	 * SINGLE label it runs only while fewer than the expected number of candidates are
	    	 * collected. At SINGLE that limit applies only when a same-length option exists and
	    	 * the always-check flag is off; otherwise it stays on.
	    	 */
	    	boolean isToActivateAutocorrection(int label) {
	    		
	    		boolean bActivation = true;
			
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) {
					CLog.log("CORRECTION", CoreFacade.DEBUG_PRINT.Format( " isToActivateAutocorrection? label %d m_bAutoCorrectionOn %s wordlen=%d collcted %d",label, String.valueOf(m_bAutoCorrectionOn), m_iWordLen, m_ISearch.getCurrentlyCollectedCandidatesNumber() ));
				}
				
				if ( !m_bAutoCorrectionOn || m_iWordLen < 4) {  
					bActivation = false;
				}
				else {
						if ( label > ExtendedWordSearchInfo.SINGLE ) {
							bActivation = !( m_ISearch.getCurrentlyCollectedCandidatesNumber() >= m_MaxExpectedCandidates );
							
						}
						else {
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
	    	
	    	/**
	    	 * Saves the state, runs the search block, and in finally loads the saved state back,
	    	 * shows m_sMonkeyWord and restores m_iWordLen. So the prefix and form changes made
	    	 * during the search do not persist, while the found results do.
	    	 */
	    	@Override
	    	public void queryCandidates(int MaxLen, String from)
			{
				updateAdvisor();

				m_bHadUndistinctPrecise = false ;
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
					// Swipe mode lasts for a single query.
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
	    	
	    	/**
	    	 * Runs the polygram search, cut polygrams, the unigram search with optional
	    	 * autocorrection, and lost-space variations. It returns true only when a length marked
	    	 * unsearchable sends it straight to the lost-space step, and false otherwise.
	    	 */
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
	  		
	  		// Past a length already marked unsearchable, words longer than 3 skip the dictionary
	  		// passes.
	  		if ( word_len_now > m_iDontSearchFromThisLength && m_iDontSearchFromThisLength > 0 && word_len_now > 3)
	  		{
	  			tryHiddenSpace();
	  			return true;
	  		}
	  		
	  		
	  		
	  		// Autocorrection group size grows with word length: 1 up to 7 characters, 2 from 8 to
	  		// 11, 40 from 12 on.
	  		if ( word_len_now > 7 )
	  		{
	  			if ( word_len_now > 11 )
	  				m_defaultMaxGroupForAutoCorrection = 40; 
	  			else 
	  				m_defaultMaxGroupForAutoCorrection = 2;
	  		}
	  		else
	  			m_defaultMaxGroupForAutoCorrection = 1;
	  		
	  		// The same-length holder gets one slot more than the limit and is handed to the engine
	  		// to fill.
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

	  		
	  		// The polygram pass runs only when the word has a prefix; otherwise the search starts
	  		// in unigram form.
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
	  				
	  				// Same-length results are collected only during the polygram pass.
	  				m_ISearch.CollectSameLength(true);
	  				res = getCurrentcandidates(bSameLen, ExtendedWordSearchInfo.PRECISE_CHAIN);
	  				
	  				
	  				iSameLengthCandidates = getSameLengthCandidatesNumber();
	  				
	  				if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  					CLog.log("debug.completion.se", CoreFacade.DEBUG_PRINT.Format(
	  						"NO ONE SAME LENGTH FOUND IN POLY TRY CUTTED same "+Integer.toString( iSameLengthCandidates)));
	  				
	  				// the cut polygram is tried unless the full polygram already brought more than 10 same length candidates
	  				boolean bTryCutted = true;
	  				// More than 10 same-length candidates from the full prefix make cut prefixes
	  				// unnecessary.
	  				if ( !isEmpty(res) ) {
	  					iSameLengthCandidates = getSameLengthCandidatesNumber();
	  					if ( iSameLengthCandidates > 10 ) {
	  						m_bLinkedChainSuccess = iSameLengthCandidates > 0;
	  						bTryCutted = false;
	  					}
	  				}
	  				
	  				if ( bTryCutted )
	  				{
	  					try {
	  						// Each successful cut queries with the shorter prefix until cutting
	  						// fails or more than 10 same-length results exist. The full prefix is
	  						// restored afterwards.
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
	  						
	  						RestoreWordPrefix();
	  					}
	  					catch(Exception e) {
	  						e.printStackTrace();
	  					}
	  				}

	  				
	  				
	  			// With no results or no same-length match, the search is retried once with the
	  			// default mark.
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

	  		// Predicting the next word skips the unigram pass.
	  		if ( !m_bPredictingNextWord)
	  		{
	  			HandleQueryMark();
	  			ToUnigram(true);
	  			
	  			if (CoreFacade.DEBUG_PRINT.LOG_VALUES)
	  		          CLog.m_ILog.Log("debug.values", String.format(
	  		        		   " FOR NEW UNIGRAM AFTER vals [%s] chars [%s] monkey=%s len =%d", Arrays.toString(m_byValues ), String.valueOf(byPattern), m_sMonkeyWord, Integer.valueOf(m_iWordLen)));
	  			
	  				  			

	  			m_ISearch.setMaxCandidatesToReturn( m_MaxExpectedCandidates);
	  			

	  			// Once the polygram pass has filled the first same-length slot, the holder is
	  			// detached so the unigram pass cannot overwrite it.
	  			if (m_arrSameLengthOptions[0] != null) 
	  				m_ISearch.setSameLengthCandidatesHolder(null);
	  			
	  			m_ISearch.setFilterPatternByPriority(1,5);

	  			res = getCurrentcandidates(false, ExtendedWordSearchInfo.SINGLE);
	  			iSameLengthCandidates = getSameLengthCandidatesNumber();
	  			m_bInDictionary =  iSameLengthCandidates > 0;
	  			m_ISearch.CollectSameLength(false);
	  			// The extra autocorrected unigram search runs only when isToActivateAutocorrection
	  			// allows it for SINGLE, and autocorrection is removed right after.
	  			if (isToActivateAutocorrection(ExtendedWordSearchInfo.SINGLE))
	  			{
	  				m_ISearch.SetAutoCorrection(m_iWordLen, m_defaultMaxGroupForAutoCorrection);
	  				getCurrentcandidates(false, ExtendedWordSearchInfo.CORRECTED_SINGLE);
	  				m_ISearch.RemoveAutoCorrection();
	  			}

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

	  		// The rejecting list survives the search only when history trailing is forced.
	  		if (!m_bTrailHistoryForce)
	  			m_ISearch.setRejectingList((char[][])null);
	  	  
	  		
	  		try
	  		{
	  			// Any collected candidate counts as a result, while dictionary membership needs a
	  			// same-length match.
	  			m_bLastResult = m_ISearch.getCurrentlyCollectedCandidatesNumber() >  0;
	  			m_bShortSearch = m_bInDictionary = iSameLengthCandidates > 0;
	  		}
	  		catch (Exception e)
	  		{
	  			if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  				CLog.log("debug.exception", "879 Message = " + e.getMessage());
	  			
	  			m_bShortSearch = m_bInDictionary = false;
	  			m_bLastResult = false;
	  		}

	  		// Lost-space variations run after every full search too, switching to unigram form
	  		// first.
	  		tryHiddenSpace();
	  		
	  		if (CoreFacade.DEBUG_PRINT.USE_LOG)
	  			CLog.log("debug.completion", CoreFacade.DEBUG_PRINT
	  					.Format( "queryCandidates m_bInDictionary=%s m_bShortSearch=%s",
	  					String.valueOf(m_bInDictionary), String.valueOf(m_bShortSearch)));
	  		
	  		m_LastOperation  = System.currentTimeMillis();
	  		return false;
	  	}
	    	
	    	private void tryHiddenSpace() {
	    		if (CoreFacade.DEBUG_PRINT.USE_LOG)
		  			CLog.log("debug.completion", CoreFacade.DEBUG_PRINT
		  					.Format( "TRY HIDEEN BACK"));

		  		ToUnigram(true);
		  		m_ISearch.setSameLengthCandidatesHolder( null);
		  		_hiddenSpace();
	    	}
	    	
	    	/**
	    	 * Needs at least 4 typed positions. It collects positions after the first whose
	    	 * character the external encoder knows and whose code is in the alert key set or whose
	    	 * character is in the alert symbol set. Value and pattern copies start one slot into
	    	 * the arrays and have m_sMonkeyWord's length. The advisor mode is restored in finally.
	    	 */
	    	private void _hiddenSpace() {
	    		final int MIN_MONKEY=4;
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
	    				arrVals[j] = m_byValues[j+1];
	    				arrChars[j] = byPattern[j+1];
	    				char c = m_sMonkeyWord.charAt(j);
	    				
	    				if ( m_externalEncoder.containsKey(c) && j!=0 ) {
	    					
	    					boolean bGo = true;
	    					
	    					if ( m_lostSpaceAlert.m_keySet != null  ) {
	    						Integer iCode = m_externalEncoder.get(c);
	    						for ( byte key :m_lostSpaceAlert.m_keySet ) {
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
	    			
	    			// At most three positions are replaced in one variation, starting from the
	    			// last listed position.
	    			tryPossibleVariations(arrChars, arrVals, listCorrectable.size() > 3 ? 3 : listCorrectable.size(), 0, listCorrectable, listCorrectable.size() - 1);

	    		}
	    		finally
	    		{
	    			m_ISearch.getDictioanrySearchAdvisor().setMode( iCurrMode);
	    		}
	    	}
		
		/**
		 * Replaces one listed position per level, UNIGRAM_SIGN with value 5 at level 0 and a space
		 * with value 6 deeper, going from iFrom down to 0. The search uses same-length collection.
		 * Recursing on clones with only earlier positions keeps each combination in strictly
		 * descending positions: with positions 2, 5, 7, level 0 at 7 goes on to 5 or 2.
		 */
		void tryPossibleVariations(char[] chars, byte[] values, int maxLevel, int levelCurrent, List<Integer> 
									listPositions, int iFrom)
		{
			char chReplace;
			if (levelCurrent == 0)
				chReplace = '\u00ba';
			else
				chReplace = ' ';
			byte byReplace = (byte)(levelCurrent == 0 ? 5 : 6);

			int iUpper = iFrom;
			for (int index = iUpper; index>=0; --index)
			{
				char cOrig;
				byte byOrig;
				
				int iPos = listPositions.get(index);

				cOrig = chars[iPos];		
				byOrig = values[iPos];
				chars[iPos] = chReplace;
				values[iPos] = byReplace;

				// If the next position already holds a replacement value, this position is passed
				// over.
				if(iPos <values.length - 1)
				{
					byte val = values[iPos + 1];
					if(val==5 || val==6)
						continue;
				}

				// A replacement at the last word position triggers no search, but deeper levels
				// are still tried.
				if (iPos == m_iWordLen - 1)
				{

				}
				else
				{
					m_ISearch.CollectSameLength(true);
					long lNow = System.currentTimeMillis();


					String sWord = String.valueOf(chars);
					char[] monkey = m_sMonkeyWord.toCharArray();
					byte[] bytesMonkey = encodeMonkeyWord();
					int lenWord = values.length;
					boolean bStop = false;
					// clear the letters up to the first normalized mark
					for (int i = 0; !bStop && i < lenWord; ++i)
					{
						if (chars[i] == ' ')
							continue;
						bStop = (chars[i] == '\u00ba');
						if (!bStop && Character.isLetter(chars[i]))
							chars[i] = 0;
					}

					{
					
					updateAdvisor(monkey);
					m_ISearch.UpdateValPattern(values, chars, String.valueOf(chars), bytesMonkey);
					m_ISearch.getCurrentWordCompletionOptions(
							true, ExtendedWordSearchInfo.CORRECTED_SINGLE);
					}
				}
				if (levelCurrent < maxLevel)
				{
					char[] arrNextchars = chars.clone();
					byte[] arrNextVals = values.clone();
					tryPossibleVariations(arrNextchars, arrNextVals, maxLevel, levelCurrent + 1, listPositions, index - 1);
				}
				chars[iPos] = cOrig;
				values[iPos] = byOrig;
			}
		}

		/**
		 * Returns the part of m_sMonkeyWord after indexDelim through the one-element output
		 * arrays. "abc de" with indexDelim 3 gives "de", of length 6 - 3 - 1 = 2.
		 */
		private void cutMonkey(int indexDelim, char[][] arrCuttedMonkeyCharacters, byte[][] arrCuttedMonkeyVals)
		{
			char[] monkeyChars = m_sMonkeyWord.toCharArray();
			byte[] monkeyBytes = encodeMonkeyWord();
			int monkeyLen = monkeyChars.length - indexDelim - 1;
			char[] cuttedMonkeyChars = new char[monkeyLen];
			byte[] cuttedMonkeyBytes = new byte[monkeyLen];
			System.arraycopy(monkeyChars, indexDelim + 1, cuttedMonkeyChars, 0, monkeyLen);
			System.arraycopy(monkeyBytes, indexDelim + 1, cuttedMonkeyBytes, 0, monkeyLen);
			arrCuttedMonkeyVals[0] = cuttedMonkeyBytes;
			arrCuttedMonkeyCharacters[0] = cuttedMonkeyChars;
		}

		/**
		 * Lighter query used by the variation searches. It saves no word state, searches the
		 * polygram form and cut prefixes only, stops cutting at 5 collected candidates, and
		 * extracts statistics without the artificial fallback. History is backed up and restored
		 * in finally, and position 0 is selected when the polygram or a same-length match
		 * succeeded.
		 */
		@Override
 		public void queryCandidatesMinWorkflow(int MaxLen)
		{
			updateAdvisor();
			long lStart = System.currentTimeMillis();
			m_ExtendedSearchInfo = new ArrayList<ExtendedWordSearchInfo>();
			m_ISearch.setSelectExtendedInfoComparator(null);
			m_bFoundInPoly = false;
			List<?> res = null;
			// A shallow copy of the history, put back in finally so repeat-preventer entries from
			// the variations are dropped.
			ArrayList<WordHistoryEntry> back=(ArrayList<WordHistoryEntry>) m_History.clone();
			  int  nCandidatesInPoly = 0;
			HandleEndingCheck();

			m_ISearch.CollectSameLength(false);
			m_ISearch.beginSessionStatistics();
			m_ISearch.setPredictForwardMode(true);
			try{

			m_arrSameLengthOptions = new String[MaxLen + 1];
			m_ISearch.setSameLengthCandidatesHolder(m_arrSameLengthOptions);
			boolean bSameLen = search4ameLength();
			m_iSelectedWordPositionInCandidates = -1;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.pospone", CoreFacade.DEBUG_PRINT.Format("queryCandidates elapsed %d ", System.currentTimeMillis() - m_LastOperation));


			m_ISearch.setMaxCandidatesToReturn(MaxLen + 1);
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("  !!!Set Max ", System.currentTimeMillis() - m_LastOperation));
			boolean bHasPolygram = false;
			boolean bPoly = false;

			
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.completion",CoreFacade.DEBUG_PRINT.Format("  ----------------- Word len %d monkey %s word %s", m_iWordLen, m_sMonkeyWord, m_Word.getLocalWord()));

		 	if (m_bTrailHistoryForce)
			{
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.history","queryCandidates:SetRepeatePreventer historySize="+Integer.toString(m_History.size()));

				SetRepeatPreventer();
			}
			
			if (m_Word.isWordInPrefix())
			{
				RestoreWordPrefix();
				bPoly = bHasPolygram = true;
			}
			else
				m_bUni = true;
			 
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.completion",CoreFacade.DEBUG_PRINT.Format("unigram %s bHasPoly %s prefix=%s", String.valueOf(m_bUni), String.valueOf(bHasPolygram), m_Word.getPrefix()));
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.log("debug.completion",CoreFacade.DEBUG_PRINT.Format("role %d unigram %s bHasPoly %s prefix=%s PATTERN_TERM %s", m_iRole,String.valueOf(m_bUni), String.valueOf(bHasPolygram), m_Word.getPrefix(), String.valueOf(byPattern)));
				
			
			if (bHasPolygram)
			{
				bPoly = ToPolygram(true);
 			}
			
			boolean bAnyCase = true;
			HandleQueryMark();
			int iSameLengthCandidates = getSameLengthCandidatesNumber();
			if (bPoly)
			{
				m_bUni = false;
				HandleQueryMark();
				
				m_ISearch.setMaxCandidatesToReturn(MaxLen + 1);
				m_ISearch.setSearchStartOffset(1);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("[1] Search Candidates in polygram, bSameLen=[%s] bAnyCase=[%s]",
								Boolean.toString(bSameLen), Boolean.toString(bAnyCase)));
				res = getCurrentcandidates(bSameLen, ExtendedWordSearchInfo.PRECISE_CHAIN);
				if ( !isEmpty(res) && m_ISearch.getCurrentlyCollectedCandidatesNumber() >= 5)
					m_bLinkedChainSuccess = iSameLengthCandidates > 0;
				else
				{
					// The check runs before each step and the query in the update part after it. A
					// cut whose search reaches 5 candidates ends the loop on the next check, and
					// the full prefix is then restored.
					for (; CuttedPolygram() && (res == null || m_ISearch.getCurrentlyCollectedCandidatesNumber() < 5); res = getCurrentcandidates(false, ExtendedWordSearchInfo.CUTTED_PRECISE_CHAIN))
					{
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.log("debug.completion.se", CoreFacade.DEBUG_PRINT.Format("CUTTED FOR LENGTH "+iSameLengthCandidates));
					}
					RestoreWordPrefix();
				}
				if((isEmpty(res) || getSameLengthCandidatesNumber() == 0) && ReverseQueryMark())
					res = getCurrentcandidates(bSameLen, ExtendedWordSearchInfo.PRECISE_CHAIN);
				iSameLengthCandidates = getSameLengthCandidatesNumber();
				if (iSameLengthCandidates > 0)
					m_bFoundInPoly = true;
				m_bInDictionary = iSameLengthCandidates > 0;
			}
			try
			{
				m_bLastResult = m_ISearch.getCurrentlyCollectedCandidatesNumber() > 0;
				m_bShortSearch = m_bInDictionary = iSameLengthCandidates > 0;
			}
			catch(Exception ex){}
			
			m_LastOperation = System.currentTimeMillis();
			}
			finally{
			boolean bSetLast = !m_bInDictionary;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("PERFORMANCE", CoreFacade.DEBUG_PRINT.Format("queryCandidates,  duration before statistics %d", System.currentTimeMillis() - lStart));
			ExtractSearchStatisticsNoExternalMatch(true);
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(" m_iSelectedWordPositionInCandidate =%d bSetlast %s  found in poly=%s inPoly=%d",m_iSelectedWordPositionInCandidates, String.valueOf(bSetLast), String.valueOf(m_bFoundInPoly), nCandidatesInPoly));
						if (m_bFoundInPoly)
						{
							if (CoreFacade.DEBUG_PRINT.USE_LOG)
							{
								CLog.log("debug.completion", "bFoundInPoly");

							}
							m_iSelectedWordPositionInCandidates = 0;
						}
						else
						if (nCandidatesInPoly > 0)
						{
							if (CoreFacade.DEBUG_PRINT.USE_LOG)
									CLog.log("debug.completion", "!bFoundInPoly nCandidates>0 first pos setLast=false;");
						}		
						else
						{
						if(getSameLengthCandidatesNumber()>0)
							m_iSelectedWordPositionInCandidates = 0;
						}

			
			m_History = back;

			
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("PERFORMANCE", CoreFacade.DEBUG_PRINT.Format("queryCandidates,  duration %d", System.currentTimeMillis() - lStart));
			}// end finally
		}
	
		/**
		 * Runs only in pattern mode, when not predicting, for words longer than 4. Local positions
		 * past the first 4 get -2 and are searched with twice the usual limit, e.g. 9 values with
		 * word length 6 free indexes 7 and 8. A short vector follows if the statistics stay below
		 * the limit, and the original values are restored afterwards.
		 */
		private List<?> TrySpellHelpCorrection(List<?> res, boolean bSameLen, boolean bAnyCase, boolean bPoly)
		{
			if (m_bPredictingNextWord || !m_bPatternMode || m_iWordLen <= ALARMAL_SPELL_MAX_WLEN)
				return res;

			{
				byte[] values = m_byValues.clone();
				try
				{
					int iStartIndex = m_byValues.length - m_iWordLen + ALARMAL_SPELL_MAX_WLEN;
					int end = m_byValues.length;
					m_ISearch.setMaxCandidatesToReturn(m_MaxExpectedCandidates * 2);
					for (int i = iStartIndex; i < end; ++i)
						m_byValues[i] = -2;
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("SPELL.CORR", "update pttern=" + Arrays.toString(m_byValues));
					m_ISearch.UpdateValPattern(m_byValues, byPattern, m_Word.getFullWord(), encodeMonkeyWord());
					int iPatternMode =
							bPoly ? ExtendedWordSearchInfo.CORRECTED_CHAIN : ExtendedWordSearchInfo.CORRECTED_SINGLE;

					res = getCurrentcandidates(bSameLen, ExtendedWordSearchInfo.CORRECTED_CHAIN);
					if (m_ISearch.howManyEntriesAreInStatistics() < m_MaxExpectedCandidates)
					{
						TrySpellWithCuttedVector();
					}
					if (!isEmpty(res))
					{
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.log("SPELL.CORR", "candidates=" + res.toString());
					}
					m_ISearch.setMaxCandidatesToReturn(m_MaxExpectedCandidates);
								
				}
				catch (Exception ex) {}
				m_byValues = values;

			}	
			return res;
		}
		
		/**
		 * Cuts the value vector to the prefix plus 4 local positions, e.g. 7 values when the
		 * prefix takes 3, and searches with it.
		 */
		private void TrySpellWithCuttedVector()
		{
			int lenPrefix = m_byValues.length - m_iWordLen;
			// make up the short value vector
			int maxLen = lenPrefix + ALARMAL_SPELL_MAX_WLEN;
			byte[] shortValVector = new byte[maxLen];
			java.lang.System.arraycopy(m_byValues, 0, shortValVector, 0, maxLen);
			m_ISearch.UpdateValPattern(shortValVector, byPattern, m_Word.getFullWord(), encodeMonkeyWord());
			getCurrentcandidates(false, ExtendedWordSearchInfo.CORRECTED_CHAIN);
		}

     }
	

	/**
	 * Base for temporary search settings. The constructor takes clones of the values and pattern,
	 * a copy of the word and the engine reference, and subclasses supply Run.
	 */
	abstract class TempSettingsBase
	{
		int[] m_Constrainst;
		char[] m_byPattern;
		byte[] m_byValues;
		Word m_Word;
		ISearchEngine m_ISearch;
		TempSettingsBase(byte[] byValues, char[] pattern, int[] arrConstraints, Word word, ISearchEngine ISearch)
		{
			byPattern = pattern.clone();
			m_byValues = byValues.clone();
			m_Word = word.copy();
			m_ISearch = ISearch;
		}
		
		abstract TempSettingsBase Run();
		
	}

}
