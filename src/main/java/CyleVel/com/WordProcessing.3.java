package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Word-editing logic: adding and removing characters from the group vectors,
 * accepting precise input, and arranging the final word result.
 */
public abstract class WordProcessing
{
		protected static boolean DEBUG_VAL_PATTERN_PROGRESS = false;
		
	protected enum e_query{standard, fine_name, url, mail}
	
	MainFrame.Capitalizer m_Capitalizer;

	ProgressTime m_times;
	Word m_wordAddAlert;
	String m_sTag = "";
	int m_iLastCoarseIndex = -1;

	protected boolean m_bAutoCorrectReject = false;

	protected int m_iDontSearchFromThisLength = 150;
	protected Word m_Word = new Word();
	protected Word m_Temp = new Word();
	int m_iRejectCount = 0;
	

	protected int m_lenAutoCorrectionStart = -1;
	
	String m_sMonkeyWord = "";
	HashMap<Integer, byte[]> m_mapMonkeyCodes = new HashMap<>();

	protected boolean m_bExplicitCorrection = false;
	byte[] m_byValues = new byte[]{};
	
	ArrayList<WordHistoryEntry> m_History = new ArrayList<>();
	char[] byPattern = {};
	
	boolean bNoReplace = false;
	byte[] m_arrCapitalMark = new byte[]{};
	
	public boolean m_bLastResult = false;
	
	
	int m_iWordLen = 0;
	
	CoreFacade.GeneralManagementBlock m_gmb;

	e_query m_QueryType = e_query.standard;
	
	private CoreFacade.IWPEvents events;
			void ControlReplaceIndex(int iMove)
			{
				bNoReplace = false;
				
				int iLocalIndex = m_Word.getLocalIndex();
				
				try
				{
					if (m_Word.getLocalWord() == null || m_Word.getLocalWord().length() == 0)
					{
						m_Word.setLocalIndex(-1);
						return;
					}
					
					if (iMove != 0) //Cursor move
					{
						iLocalIndex += iMove;

						
						// Clamps to 0..length, so the cursor may sit one past the end: length 5,
						// index 3, move +4 gives 5, which then sets bNoReplace.
						if (m_Word.getLocalWord().length() <= iLocalIndex)
							iLocalIndex = m_Word.getLocalWord().length();

						if (iLocalIndex < 0)
							iLocalIndex = 0;
						m_Word.setLocalIndex(iLocalIndex);
						
						return;
					}

					
					if (byPattern.length == 0)
					{
						m_Word.setLocalIndex(-1);
						return;
					}
						
					Word temp = m_Word.copy();
					temp.setFullWord(String.valueOf(byPattern));
					String sLocal = temp.getLocalWord();
					char[] chars = sLocal.toCharArray();

					int index = 0;
					int i = 0;
					// Counts the leading positions that are set both in the pattern's local part
					// and in the monkey word, so the index lands on the first unresolved one; for
					// a local pattern "ab\0d" it is 2. A monkey word shorter than that makes
					// charAt throw, and the entry index is kept.
					for(char c:chars)
					{
						if (m_sMonkeyWord.charAt(i) == '\0')
							break;

						if (c == '\0')
							break;
						index++;
						i++;
					}
					iLocalIndex = index;
				}

				catch (Exception e) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "818 Message = " + e.getMessage());
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("(e) ControlReplaceIndex= [%s]", e.getMessage()));
					return;
				} finally {
						String sCurrentWord = m_Word.getLocalWord();
						if (iLocalIndex < 0 || sCurrentWord == null || sCurrentWord.length() <= iLocalIndex)
						{
							bNoReplace = true;
						}
					m_Word.setLocalIndex(iLocalIndex);
				}
			}

			
			protected boolean m_bNoReasonToSearch = false;
			protected int m_nUnknownSeqStart = -1;
			protected int m_nFreezedFrom = -1;
			int m_iEndingBegin = -1;
			protected boolean m_bPatternMode = false;
			ArrayList<Character> m_EndingPatternFilter = new ArrayList<>();
			ArrayList<Byte> m_EndingValueFilter = new ArrayList<>();


	void AppendGroupVector(byte byNew)
	{
		if (DEBUG_VAL_PATTERN_PROGRESS && CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("- AppendGroupVector [%s] byNew->[%s] ", valCharDebugReport(), String.valueOf(byNew)));
		
	
		m_wordAddAlert = null;
		
		if (m_gmb.m_iEditDetails > 0)
			m_Capitalizer.setHeaderContext(false);

		m_bAutoCorrectReject = false;

		if (m_QueryType == e_query.mail)
			m_Capitalizer.setHeaderContext(false);
		
		m_ExtendedSearchInfo.clear();

		
		if (m_bExplicitCorrection)
		{
			m_History.clear();
		}

		m_Word.RestorePrefix();

		
		m_iRejectCount = 0;


		int iLen = m_byValues.length;
		int iWordLen = m_iWordLen;
		

		m_bRejectMode = false;
		
		// In pattern mode the value only joins the ending filters with a '\0' placeholder; the
		// value, mark and pattern arrays and m_iWordLen stay unchanged.
		if (m_bPatternMode)
		{
			m_EndingValueFilter.add(byNew);
			m_EndingPatternFilter.add('\0');
		}
		else
		{
			byte[] arrNew = new byte[iLen + 1];
			System.arraycopy(m_byValues, 0, arrNew, 0, iLen);
			arrNew[iLen] = byNew;
			m_byValues = arrNew;
			
			byte[] arrCap = new byte[iWordLen + 1];

			try
			{
				// If the mark array is shorter than the word, arraycopy throws before copying, so
				// every earlier mark in the new array stays 0.
				System.arraycopy(m_arrCapitalMark, 0, arrCap, 0, iWordLen);
			}
			catch (Exception e) {
				
			}
			
			
			
			// Bit 1 is the capitalizer state, bit 2 header context, bit 4 forced or caps; shift
			// with caps lock gives 1|4 = 5.
			arrCap[iWordLen] = (byte)(m_Capitalizer.State() ? 1:0);
			if (m_Capitalizer.isHeaderContext())
				arrCap[iWordLen] |= 2;
			if (m_Capitalizer.m_bForce || m_Capitalizer.isCaps())
				arrCap[iWordLen] |= 4;
				
				
			m_arrCapitalMark = arrCap;
			// Header context and flags are cleared after being recorded, so they apply to this one
			// character only.
			m_Capitalizer.setHeaderContext(false);
			m_Capitalizer.downFlags();
			
			
			if (CoreFacade.DEBUG_PRINT.DEBUG_CAPS)
				CLog.log("debug.capital", "in AppendGroupVector   arrCap = " + Arrays.toString(arrCap));

			
			// The new slot is left as '\0', which marks the position as not yet precise (see
			// HasAmbigious).
			char[] pattern = new char[iLen + 1];
			System.arraycopy(byPattern, 0, pattern, 0, iLen);
			byPattern = pattern;
			
			int[] Constraints = new int[iLen + 1];
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "Append=2.7");
			Constraints[iLen] = 0;

			m_iWordLen++;
			// wordProcessingOn fires only for the first character of a word.
			if (m_iWordLen == 1 && events != null)
				events.wordProcessingOn();
			
			m_Capitalizer.unShift();
		
			if (DEBUG_VAL_PATTERN_PROGRESS && CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("+ AppendGroupVector [%s] byNew->[%s] ", valCharDebugReport(), String.valueOf(byNew)));

			if (CoreFacade.DEBUG_PRINT.DEBUG_CAPS)
				CLog.m_ILog.Log("debug.capital", String.format("caps state vector %s" , Arrays.toString(m_arrCapitalMark)));
		}
		
	}

	void CutGroupVector()
	{
		try{


			int iLen = m_byValues.length;
			
			m_wordAddAlert = null;
				
			// Each marker is dropped when the removed character is the one at whose length it was
			// set; this happens before the empty check, so it also runs when no values remain.
			if (m_iWordLen == m_nFreezedFrom)
				m_nFreezedFrom = -1; 
			
			m_mapMonkeyCodes.remove(m_iWordLen);
			
			m_ExtendedSearchInfo.clear();
			
			if (m_iWordLen == m_nUnknownSeqStart)
			{
				m_bNoReasonToSearch = false;
				m_nUnknownSeqStart = -1;
			}
			
			if (m_iWordLen == m_lenAutoCorrectionStart)
				m_lenAutoCorrectionStart = -1;
			
			if (iLen == 0)
				return;

			m_bAutoCorrectReject = false;
			m_bRejectMode = false;

			// With an ending active, only its last entry and the last monkey character are
			// removed; once the ending is empty, pattern mode ends and the cut falls through to
			// the main vectors.
			if (m_bPatternMode && m_iEndingBegin > 0)
			{
				int len = m_EndingValueFilter.size();
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.fragments", "Remove ending by BACK len -> " + String.valueOf(len));
				
				if (len > 0)
				{
					m_EndingValueFilter.remove(len - 1);
					m_EndingPatternFilter.remove(len - 1);
					
					
					int monkeyLen = m_sMonkeyWord.length();
					if (monkeyLen > 0)
					{
						m_sMonkeyWord = m_sMonkeyWord.substring(0, monkeyLen - 1);
						CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord, "CutGroupVector");
					}
					
					
					return;
				}
				else 
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.fragments", "CutGV->Remove fragments");
					RemovePatternMode();
				}
				
				
			}
				
			if (iLen <= 1)
			{
				m_byValues = new byte[]{};
				m_arrCapitalMark = new byte[]{};
				byPattern = new char[]{};
			}
			else
			{
				byte[] arrNew = new byte[iLen - 1];
				System.arraycopy(m_byValues, 0, arrNew, 0, iLen - 1);
				m_byValues = arrNew;
				
				// Marks are trimmed by word length, not by value count; when the word had one
				// character they are left as they were.
				if (m_iWordLen - 1 > 0)
				{
					byte[] arrCap = new byte[m_iWordLen - 1];
						System.arraycopy(m_arrCapitalMark, 0, arrCap, 0, m_iWordLen - 1);
						m_arrCapitalMark = arrCap;
				}
						
				char[] pattern = new char[iLen - 1];
				System.arraycopy(byPattern, 0, pattern, 0, iLen - 1);
				byPattern = pattern;
				
				int[] Constraints = new int[iLen - 1];
			}
			
			
			if (m_iWordLen > 0) m_iWordLen--;
			
			m_iRejectCount = 0;
			
			// Once the word shrinks below the no-search length, that limit returns to its default
			// of 150.
			if (m_iDontSearchFromThisLength > 0 && m_iWordLen < m_iDontSearchFromThisLength)
				m_iDontSearchFromThisLength = 150;

			if (m_iWordLen > 0)
			{
				if (m_Word.localLength() > m_iWordLen)
				{
					String s = m_Word.getLocalWord();
					s = s.substring(0, m_iWordLen);
					m_Word.setLocalWord(s);
				}
			}
			else
			{
				m_Word.setLocalWord("");
			}
			
			m_Word.RestorePrefix();
				
			if (m_sMonkeyWord != null)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.monkey", CoreFacade.DEBUG_PRINT.Format("(-)CutGroupVector ==>[%s], wlen=%d", m_sMonkeyWord, m_iWordLen));
				// A substring failure is only logged, leaving the monkey word as it was.
				int lw = LenWordPlusAccumulator();

				try
				{
					
					m_sMonkeyWord = m_sMonkeyWord.substring(0, lw);
					CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord, "CutGroupVector 1");
				}catch (Exception e) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "820 Message = " + e.getMessage());
				}
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.monkey", CoreFacade.DEBUG_PRINT.Format("(+)CutGroupVector ==>[%s]", m_sMonkeyWord));
			}


			
			
			if (forceShift_)
			{
				m_Capitalizer.forceShift();
				forceShift_ = false;
			}
			

			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Also runs after the early returns above.
			if (m_iWordLen == 0)
				m_times = null;
			else
				dynamicDelete();
		}
	}

	private void ResetGroupVector()
	{
		m_byValues = new byte[]{};
		byPattern = new char[]{};
		m_arrCapitalMark = new byte[]{};
	}

	
	boolean IsExplicitCorrection(){

		return m_bExplicitCorrection;
	}

	boolean AccurateLastCharacter(char c, boolean bGenerateResult)
	{
		boolean bRet = false;
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accents", "accurate");
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accents", CoreFacade.DEBUG_PRINT.Format("accurate %c index local %d ", c, m_iLastCoarseIndex));
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accents", CoreFacade.DEBUG_PRINT.Format("accurate %c index total %d ", c, m_iLastCoarseIndex));

		// With no recorded coarse index the last typed character is the one made precise; a
		// negative index returns false without changes.
		int index = m_iLastCoarseIndex >= 0? m_iLastCoarseIndex : m_iWordLen - 1;
		
		if (index >= 0)
		try
		{

			// byPattern holds characters before the word too, so the word index is shifted by the
			// difference: pattern length 7, word length 4, index 2 gives slot 5. The monkey word
			// is shifted the same way using LenWordPlusAccumulator.
			int iTotalIndex = byPattern.length - m_iWordLen + index;
			byPattern[iTotalIndex] = c;
			char[] monkey = m_sMonkeyWord.toCharArray();
			int iMonkeyIndex = LenWordPlusAccumulator() - m_iWordLen + index;
			// Keeps the case already shown at that position.
			if (Character.isUpperCase(monkey[iMonkeyIndex]))
				c = Character.toUpperCase(c);
			monkey[iMonkeyIndex] = c;
			m_sMonkeyWord = new String(monkey);
			CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord, "accurateLastChar");

			ReplacePreciseChar(index, c, 1);
			m_Word.Capitalize(m_arrCapitalMark);
			standardResult();
			
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accents", CoreFacade.DEBUG_PRINT.Format("Done: state %s ", valCharDebugReport()));
			bRet = true;
		}
			catch (Exception e) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "821 Message = " + e.getMessage());
			}
		return bRet;
	}

	
	/**
	 * In last-result mode the local part of the current word is used. Otherwise precise pattern
	 * characters overwrite the local word, which is then cut or padded to the pattern length;
	 * local "abc" with pattern x,\0,\0,d gives "xbcd". Padded slots may hold '\0'.
	 */
	String ArrangeWordResult()
	{
		char[] pattern = cutCharArray(byPattern);
		String sLocalWord = m_Word.getLocalWord();
		
		
		int iLenPattern = pattern.length;
		
		String sRes = null;
		
		if (m_bLastResult)
		{
			String s = getCurrentWord();
			if (s == null)
				sRes = "";
			else
			{
				m_Temp = m_Word.copy();
				m_Temp.setFullWord(s);
				
				m_Word.setLocalWord(m_Temp.getLocalWord());
				sRes = m_Word.getLocalWord();
				char[] chars = s.toCharArray();
				cutCharArray(chars);
			}
		}
		else
		{
		
			if (sLocalWord == null || sLocalWord.length() == 0)
				sRes = "";
			else
			{
				char[] arrLocal = sLocalWord.toCharArray();
				char[] arrRelevant;
				int iLen = arrLocal.length;
					
				iLen = Math.min(iLen, iLenPattern);
					
				for (int i = 0; i < iLen; i++)
				{
					if (pattern[i] != '\0')
					{
						arrLocal[i] = pattern[i];
					}
				}
				
				if (arrLocal == null)
				{
					sRes = "";
				}
				else
			{
				int iWordLen = arrLocal.length;
				
				if (iWordLen > iLenPattern)
				{
					arrRelevant = new char[iLenPattern];
					System.arraycopy(arrLocal, 0, arrRelevant, 0, iLenPattern);
					arrLocal = arrRelevant;
				}
				else if (iWordLen < iLenPattern)
				{
					arrRelevant = new char[iLenPattern];
					
					System.arraycopy(arrLocal, 0, arrRelevant, 0, iWordLen);
					System.arraycopy(pattern, iWordLen, arrRelevant, iWordLen, iLenPattern - iWordLen);
					arrLocal = arrRelevant;
				}
				
				sRes = String.valueOf(arrLocal);
				
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.completion", "ArrangeWordResult->" + sRes);
			}
			}
		}
		
		
		return sRes;
	
	}

	boolean HasAmbigious()
	{
		for(int i = 0; i < byPattern.length; i++)
		{
			if (byPattern[i] == '\0')
				return true;
		}
		
		return false;
	}

	boolean isMonkeyWordFullyPrecise()
	{
		// An empty monkey word counts as fully precise.
		int len = m_sMonkeyWord.length();
		
		for(int i = 0; i < len; i++)
			if (m_sMonkeyWord.charAt(i) == '\0')
				return false;
		
		return true;
	}

	/**
	 * Returns true when the symbol was added as a new character and false when it replaced one in
	 * place. bAdd is unboxed, so a null throws.
	 */
	public boolean PreciseOperation(Boolean bAdd, byte byCode, char cSymbol, int iSwipeFlag) throws Exception{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("[-] Inside [PreciseOperation], add->[%s], m_gmb.m_bPreciseAdd->[%s]",
				Boolean.toString(bAdd), Boolean.toString(m_gmb.m_bPreciseAdd)));
		
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("  -----------------ENTER PRECISE OPERATION Word len %d monkey %s", m_iWordLen, m_sMonkeyWord));
		
		boolean b = bAdd | m_gmb.m_bPreciseAdd;

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("[+] Inside [PreciseOperation], add->[%s]", Boolean.toString(b)));

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("PreciseIperation before sync %s [%s] %s", Boolean.toString(m_bLastResult), m_Word.getLocalWord(), valCharDebugReport()));
		m_sTag = "precise";
		Synchronize();
		int index = m_Word.getTotalIndex();

		

		// Explicit correction turns an add into a replace, but when CansCorrect is false the
		// character is added anyway.
		if (IsExplicitCorrection()) b = false;

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("[!] Inside [PreciseOperation], add->[%s], correctionMode->[%s]", Boolean.toString(b), IsExplicitCorrection()));

		
		if (!CansCorrect())
		{
			b = true;
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("Inside [PreciseOperation], add is changed->[%s]", Boolean.toString(b)));
		}
		
		if (m_bSearchCaseSensentive)
		{
			if (m_Capitalizer.State()) cSymbol = Character.toUpperCase(cSymbol);
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("MONKEY2PATTERN", "Preciseoperation() Add?=" + b + " index=" + String.valueOf(index));
			
		if (b)
		{
			m_Terminating = "";
			AddPreciseChar(m_Word.getTotalIndex(), cSymbol, iSwipeFlag);
			ToDefaultSearch();
			m_iLastCoarseIndex = m_iWordLen - 1;
			
		}
		else{
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "Preciseoperation()index=" + String.valueOf(index)+"state="+valCharDebugReport());
			byPattern[index] = cSymbol;

			m_Word.setTotalIndex(index);
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.monkey", CoreFacade.DEBUG_PRINT.Format("  ----------------- PRECISE OPERATION Word len %d monkey %s", m_iWordLen, m_sMonkeyWord));

			index = m_Word.getLocalIndex();
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "Preciseoperation() 2index=" + String.valueOf(index));
			ReplacePreciseChar(index, cSymbol, iSwipeFlag);
			
			m_Word.setLocalIndex(index + 1);
			ToDefaultSearch();
			
			m_iLastCoarseIndex = index; 
			
			// Recomputes the cursor to the first unresolved position, replacing the index + 1 set
			// above.
			ControlReplaceIndex(0);
			 
		}
		
		
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("PreciseIperation prerefresh %s %s [%s]", Boolean.toString(m_bLastResult), m_Word.getLocalWord(), valCharDebugReport()));
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.word", CoreFacade.DEBUG_PRINT.Format("########## PreciseIperation after refreshfomSearch serch %s %s [%s]", Boolean.toString(m_bLastResult), m_Word.getLocalWord(), valCharDebugReport()));

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(" AddPreciseChar() after ref %s", Boolean.toString(m_bLastResult)));
		Capitalize(!b);

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", CoreFacade.DEBUG_PRINT.Format("After Capitalize [f2]->index=[%d]", index));

			
		return b;
	}

	protected boolean m_bRejectMode = false;

	protected String m_Terminating = "";
	
	ArrayList<ExtendedWordSearchInfo> m_ExtendedSearchInfo = new ArrayList<>();
	boolean m_bSearchCaseSensentive = false;
	boolean forceShift_ = false;
}
