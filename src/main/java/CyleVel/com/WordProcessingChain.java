package CyleVel.com;

import java.util.ArrayList;
import java.util.List;

/**
  * Word processing with a chained search that switches between polygram (prefixed)
  * and unigram dictionary queries.
  */
public class WordProcessingChain extends WordProcessing
{
	protected static final String QUERY_CANDIDATES = WordProcessing.class.getName() + ".QCandidates";

	ArrangeCandidatesInfoList  m_finalInfoArrange = new ArrangeCandidatesInfoList();
	ArrayList<ExtendedWordSearchInfo>  m_prevPrediction 	= new ArrayList<ExtendedWordSearchInfo>();

	private List<String> m_TempRejectingList;

	final static String CHAIN_BREAKING_PATTERN = "   ";

	SpecialQueryHistory m_QueryHistory = new SpecialQueryHistory();
	private static char[] PERSISTED_QUERY = {'®','⌂'};

	boolean m_bLookingAroundEnvelop = false;
	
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
	
	static final String[] POST_NUMERIC =
			{"","","","-%","%","","","","","","","","","","mm","","","","","","","","","","","","","","","","","",""};
	
	class SpecialQueryHistory
	{char m_cQuerySign = '~';
	 int  m_iLastPosition = -1;
	 
	 SpecialQueryHistory copy()
		 {SpecialQueryHistory res = new SpecialQueryHistory();
		  res.m_cQuerySign    = m_cQuerySign;
		  res.m_iLastPosition = -1;
		  res.m_iLastPosition = -1;
		  return res;
		 }

	 boolean exists() {return m_iLastPosition >=0;}
	}
    
	
    final static char[] QUERY_MARKS = 
		{
		};
	
    final static int N_QUERY_MARKS = QUERY_MARKS.length;
    
	public static final int NORMAL_INDEX  = 0;
	public static final int UNIGRAM_INDEX = 1;
	public static final int STATES        = 2;
	public static final char UNIGRAM_SIGN = '\u00ba';

    protected int 	m_iStage 				= 0;
    protected int 	m_iUpperStage 			= 3;
    protected int 	m_iSearchToken		 	= -1;			// search word length

    boolean 		m_bHasUpperCase 		= false;		// indicates if initial word had upper cased characters
    byte []  		m_arrUnigramEncoded 	= new byte[1];
    byte [] 		m_arrEncodedPrefixWord	= new byte[1];	// vector encoded prefix word
    char []  		m_arrPrefixWord 		= {};			// prefix word
    char [] 		m_arrUnigramPrefix 		= {};			// unigram prefix
	boolean  		m_bFoundInUnigram 		= false;		// first match was in unigram dictionary
    boolean			m_bShortSearch			= false;
	
	String	    	m_sWord					= "";		 	// current local word
	String  		m_sPseudoChain 			= "";
	boolean  		m_bUni		  			= true;
    
	OperationState m_States[] 				= new OperationState[2];	
    OperationState m_oInitialState 			= null;
    protected String m_sOverrideWord;
    
    class OperationState  	// search state
    {
        WordState m_WordState;
        Object m_oEngineState;
        String 	m_sLocalWord;
        int    m_iSearchTocken 		= -1;	// search word length
    }

	final char[] NUMBER_COMPATABLE	= {'.',','};

    int ALARMAL_SPELL_MAX_WLEN = 4;
    public long m_lTotalSearch = 0;

    ArrayList<String> m_AutomaticallyAddedPolygrams = new ArrayList<String>();
    boolean m_bAutoAdvise = false;
    long m_LastOperation = System.currentTimeMillis();
    int MAX_PER_LIST = 24;
    boolean DEBUG_STATISTICS = false;
    

    WordProcessingChain(MainFrame.Capitalizer cap,CoreFacade.GeneralManagementBlock gmb)
    {super(cap,gmb);
     InitDebug();
     this.m_bSearchCaseSensentive = true;
     m_Word.setCaseSensentive(this.m_bSearchCaseSensentive);
    }
    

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
    
    boolean isNumberCompatable(char c)
    {int count = NUMBER_COMPATABLE.length;
     for (int i=0;i<count;i++)
     	if (c==NUMBER_COMPATABLE[i])
     		return true;
     return false;
    }
    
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
    
    private void SynchronizePrefixes(char c) 
	    {try
	    	{byte encoded = m_IEncoder.Encode(c);
	    	 int iAutoLenPoly = m_arrEncodedPrefixWord.length-1;
	    	 int iAutoLenUni  = m_arrUnigramEncoded.length-1;
	    	 
	    	 m_arrEncodedPrefixWord[iAutoLenPoly] =  encoded;
	    	 m_arrUnigramEncoded[iAutoLenUni]	  =  encoded;
	    	} catch(Exception e) {if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception","860 Message = "+e.getMessage()+"");};
	    }
	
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

	void InitDebug()
	{m_Debug.put("poly", 0L);
	 m_Debug.put("", 0L);
	 m_Debug.put(PATTERN_TERM, 0L);	
	}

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

     if (this.m_bPrefixUsed)
     	{this.byPattern = changeCharArrayForNewPrefix(m_Word.getPrefix().toCharArray(),byPattern);
     	 if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow"," ManageSearchStage %s="+valCharDebugReport());
     	 m_arrEncodedPrefixWord = m_IEncoder.Encode(m_Word.getPrefix());
    	 m_byValues = changeVectorForNewPrefix(m_arrEncodedPrefixWord, m_byValues);
     	}
     
     HandleQueryMark();
     
     String s = m_Word.getFullWord();
     if (iLen < s.length())	s = s.substring(0,iLen);
     long lPattern = System.currentTimeMillis();
     try
     	{m_ISearch.UpdateValPattern(m_byValues, byPattern, s,encodeMonkeyWord());
     	}
     catch(Exception e)
     	{if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception","861 Message = "+e.getMessage()+"");
     	}
     m_ISearch.FineQueryOffset(this.m_Word.limiterPos());
     Measure(PATTERN_TERM, lPattern);
     
     boolean bNextStage = true;
     
     if (this.m_bLongWordPrefference && this.m_iStage==0)
     	this.m_iStage = 2;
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
     this.setSearchToken();
     
     if (bNextStage) 
    	m_iStage++;
     return 0;
    }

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
     	 if (m_cInheritedQueryMark != '\0')
     	 	{m_PrevFinalWord.setLocalWord("");
     	 	 m_QueryHistory.m_cQuerySign = m_cInheritedQueryMark;
     	 	}
     	 if (m_bDontInheritWord)
     	 	{m_bDontInheritWord = false;
     	 	 m_Word = new Word();
     	 	}
     	 InheritWord("inherit()");
     	}
     catch(Exception e)
     	{if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception","862 Message = "+e.getMessage()+"");
     	 m_Word.Reset();
     	}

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

     m_Word.ReplaceQueryMark(cQuery);
     m_byValues = m_IEncoder.Encode(m_Word.getFullWord());
     byPattern = m_Word.getFullWord().toCharArray();

     HandleQueryMark();
     if (DEBUG_INHERITANCE && CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word",CoreFacade.DEBUG_PRINT.Format("Inherit.finally Full Word =%s",m_Word.getFullWord()));
   }
    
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


    void ToUnigram(boolean bInitialState)
    {System.currentTimeMillis();
     try
     		{this.m_bUni 			 = true;
     		 byPattern = this.changeCharArrayForNewPrefix(new char[0],byPattern);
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
     		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.completion",""+m_Word.getFullWord()+this.valCharDebugReport());
     		}
     catch(Exception e) 
     		{if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception","865 Message = "+e.getMessage()+"");
     		 if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word",CoreFacade.DEBUG_PRINT.Format("ToUnigram -- Exception ->[%s]",e.getMessage()));
    		}
     finally
      	{this.SetMinimalSearchLen();
      	}
     ControlReplaceIndex(0);
    }

    void Measure(String s,long lStart)
    {long lTime = System.currentTimeMillis()-lStart; 
     lTime += m_Debug.get(s);
     m_Debug.put(s, lTime);
    }
    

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
		 this.SetMinimalSearchLen();
		 res = true;
		 ControlReplaceIndex(0);
		 Measure("poly", lStart);
	   }
	 return res;
	}

}
