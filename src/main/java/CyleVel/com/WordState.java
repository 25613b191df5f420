/*
 * Holds per-word state such as candidates, pattern and value arrays, constraints, freeze and
 * autocorrection markers, and a list of tagged extras. Arrays start empty and several positions
 * start at -1 as unset. Only AddExtra contains logic.
 */
package CyleVel.com;

import java.util.ArrayList;

class WordState 
{
    public int m_lenAutoCorrectionStart = -1;
    public String[] m_arrExportCandidates;
    public int m_iWordLen;
    byte[] m_byValidity;
    public String m_sNextCompletionCandidate;
    public String m_sMonkeyWord = "";
    public String[] m_arrFullOptions;
    public int m_iSelectedWordPositionInCandidates;
    public boolean m_bForceTrailHistory;
    public WordProcessing.Accumulator m_Accumulator;
    public boolean m_bFreezed;
    public int m_iFrozenOnLength = -1;
    public ArrayList<Byte> m_EndingValueFilter = new ArrayList<>();
    public ArrayList<Character> m_EndingPatternFilter = new ArrayList<>();
    public ArrayList<ExtendedWordSearchInfo> m_ExtendedSearchInfo;

	Word m_WordState;
	public byte[] m_arrCapitalMark;
	
	
	class Extra
	{
		Class m_Author;
		public Extra m_oNext;
		public Object m_oSpecifics;
	}
    Extra m_Extra = null; 
    
    
    void AddExtra(Object oSpecifics, Object oAuthor) 
	{
    	// Only the class of oAuthor is kept. The first extra becomes the head, and each later one
    	// is inserted right after the head. Adding A, B, C in that order gives A, C, B.
    	Extra add = new Extra();
    	
    	add.m_oSpecifics = oSpecifics;
    	add.m_Author = oAuthor.getClass();
    	
    	if (m_Extra != null)
    	{
    		add.m_oNext = m_Extra.m_oNext;
    		m_Extra.m_oNext = add;
    	}
    	else
    		m_Extra = add;
	}

	char[] m_byPattern = new char[0];
	byte[] m_byValues = new byte[0];
	
    boolean m_bUni = false;
	
	public boolean m_bPatternMode;

	public int m_iEndingBegin = -1;
    
    boolean m_bNoReplace = false;

	int[] m_Constraints = new int[0];
    
    boolean m_bPreciseCorrection = false;
	boolean m_bInDictionary;
	public boolean m_bLastResult;

	public WordProcessing.e_query m_QueryType = WordProcessing.e_query.standard;

	public boolean m_bAutoCorrectReject = false;
}
