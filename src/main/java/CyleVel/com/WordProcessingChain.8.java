package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordProcessingChain extends WordProcessing {

	byte[] 	m_arrUnigramEncoded = new byte[1];						// unigram that is violated..
	byte[] 	m_arrEncodedPrefixWord = new byte[1];
	char[] 	m_arrPrefixWord = new char[0];
	char[] 	m_arrUnigramPrefix = new char[0];
 	 boolean	m_bShortSearch = false;
	 boolean m_bUni = true;
	
	int ALARMAL_SPELL_MAX_WLEN = 4;

	long m_LastOperation = System.currentTimeMillis();
	
 
	
	private class CandidatesProviderChain implements WordProcessing.ICandidatesProvider
	{
		boolean m_bFoundInPoly = false;
		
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
			// Positions are taken from the end of listPositions backwards, starting at iFrom.
			for (int index = iUpper; index>=0; --index)
			{
				char cOrig;
				byte byOrig;
				
				int iPos = listPositions.get(index);

				cOrig = chars[iPos];		
				byOrig = values[iPos];
				chars[iPos] = chReplace;
				values[iPos] = byReplace;

				if(iPos <values.length - 1)
				{
					byte val = values[iPos + 1];
					if(val==5 || val==6)
						continue;
				}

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
					// Deeper levels work on clones, so their replacements do not reach this
					// level's arrays.
					char[] arrNextchars = (char[])chars.clone();
					byte[] arrNextVals = (byte[])values.clone();
					// Passing index - 1 lets deeper levels pick only earlier list entries, so no
					// combination repeats. For example, with three positions and iFrom 2, level 0
					// marks entry 2 and level 1 then tries entries 1 and 0.
					tryPossibleVariations(arrNextchars, arrNextVals, maxLevel, levelCurrent + 1, listPositions, index - 1);
				}
				// The original letter and value are put back before the next position is tried.
				chars[iPos] = cOrig;
				values[iPos] = byOrig;
			}
		}

		private void cutMonkey(int indexDelim, char[][] arrCuttedMonkeyCharacters, byte[][] arrCuttedMonkeyVals)
		{
			char[] monkeyChars = m_sMonkeyWord.toCharArray();
			byte[] monkeyBytes = encodeMonkeyWord();
			// Keeps only what follows the delimiter. For example, a monkey word of length 8 with
			// indexDelim 3 gives 4 characters (indices 4 to 7), and a delimiter at the last index
			// gives empty arrays.
			int monkeyLen = monkeyChars.length - indexDelim - 1;
			char[] cuttedMonkeyChars = new char[monkeyLen];
			byte[] cuttedMonkeyBytes = new byte[monkeyLen];
			System.arraycopy(monkeyChars, indexDelim + 1, cuttedMonkeyChars, 0, monkeyLen);
			System.arraycopy(monkeyBytes, indexDelim + 1, cuttedMonkeyBytes, 0, monkeyLen);
			arrCuttedMonkeyVals[0] = cuttedMonkeyBytes;
			arrCuttedMonkeyCharacters[0] = cuttedMonkeyChars;
		}

		@Override
 		public void queryCandidatesMinWorkflow(int MaxLen)
		{
			updateAdvisor();
			long lStart = System.currentTimeMillis();
			m_ExtendedSearchInfo = new ArrayList<ExtendedWordSearchInfo>();
			m_ISearch.setSelectExtendedInfoComparator(null);
			m_bFoundInPoly = false;
			List<?> res = null;
			// History is cloned here and put back in the finally block, so changes made during the
			// query are undone even when it throws.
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
				// Five collected candidates count as enough; below that the polygram is cut and
				// searched again until it cannot be cut further or five are reached.
				if ( !isEmpty(res) && m_ISearch.getCurrentlyCollectedCandidatesNumber() >= 5)
					m_bLinkedChainSuccess = iSameLengthCandidates > 0;
				else
				{
					for (; CuttedPolygram() && (res == null || m_ISearch.getCurrentlyCollectedCandidatesNumber() < 5); res = getCurrentcandidates(false, ExtendedWordSearchInfo.CUTTED_PRECISE_CHAIN))
					{
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.log("debug.completion.se", CoreFacade.DEBUG_PRINT.Format("CUTTED FOR LENGTH "+iSameLengthCandidates));
					}
					// The cuts change the word prefix, so it is restored after the loop.
					RestoreWordPrefix();
				}
				// When nothing of the same length was found, the query mark is reversed once and
				// the precise chain search is repeated.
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
			// Statistics are extracted in finally, so they are gathered even when the search
			// fails.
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
	
		private List<?> TrySpellHelpCorrection(List<?> res, boolean bSameLen, boolean bAnyCase, boolean bPoly)
		{
			// Spelling correction runs only in pattern mode, when not predicting the next word,
			// and for words longer than ALARMAL_SPELL_MAX_WLEN letters.
			if (m_bPredictingNextWord || !m_bPatternMode || m_iWordLen <= ALARMAL_SPELL_MAX_WLEN)
				return res;

			{
				// The original values are restored after the try, including after a caught
				// exception.
				byte[] values = m_byValues.clone();
				try
				{
					// Skips the prefix and the first four letters. For example, 10 values with a
					// 7-letter word give a prefix of 3 and a start index of 7, so values 7 to 9
					// become -2.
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
					// Too few statistics entries lead to a retry with the vector cut after the
					// first four letters.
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
	};
	

	abstract class TempSettingsBase
	{
		int[] m_Constrainst;
		char[] m_byPattern;
		byte[] m_byValues;
		Word m_Word;
		ISearchEngine m_ISearch;
		TempSettingsBase(byte[] byValues, char[] pattern, int[] arrConstraints, Word word, ISearchEngine ISearch)
		{
			// Pattern and values are cloned so later edits by the caller do not change the saved
			// settings; the engine is shared.
			byPattern = (char[])pattern.clone();
			m_byValues = (byte[])byValues.clone();
			m_Word = word.copy();
			m_ISearch = ISearch;
		}
		
		abstract TempSettingsBase Run();
		
	}
	
	

	class SaveAdditional
	{
		public
		SpecialQueryHistory	m_QueryHistory;
		/**
		 * These fields share names with the outer class's fields, but m_bUni starts as false here
		 * rather than true.
		 */
		protected boolean m_bUni = false;
		protected boolean m_bHasUpperCase = false;
		protected byte[] m_arrUnigramEncoded = new byte[1];
		protected byte[] m_arrEncodedPrefixWord = new byte[1];
		protected char[] m_arrPrefixWord = new char[0];
		protected char[] m_arrUnigramPrefix = new char[0];
		protected boolean m_bFoundInUnigram = false;
		public boolean	m_bShortSearch = false;
	}
	
	class OperationState
	{
		WordState m_WordState;
		Object	m_oEngineState;
		String 	m_sLocalWord;
		int 	m_iSearchTocken = -1;
	}
	
	class SpecialQueryHistory
	{
		char	m_cQuerySign = '~';
		int		m_iLastPosition = -1;

		SpecialQueryHistory copy() 
	  	{
		 	SpecialQueryHistory res = new SpecialQueryHistory();
			res.m_cQuerySign = m_cQuerySign;
			// A copy always has no recorded position, so its exists() returns false.
			res.m_iLastPosition = -1;
			res.m_iLastPosition = -1;
			return res;
	  	}
		
		/**
		 * -1 means no position is recorded.
		 */
		boolean exists() {return m_iLastPosition >= 0;}
	}
}
