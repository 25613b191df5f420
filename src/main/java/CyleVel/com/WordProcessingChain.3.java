package CyleVel.com;

public class WordProcessingChain extends WordProcessing {
	SpecialQueryHistory m_QueryHistory = new SpecialQueryHistory();
	String m_sLastPredictiveAutocompose = "";
	protected int m_iStage = 0;
	boolean m_bFoundInUnigram = false;
	boolean m_bShortSearch = false;
	String m_sWord = "";
	boolean m_bUni = true;
	boolean m_bAutoAdvise = false;



	/**
	 * A zero in byPattern matches any character. If the pattern and the full word differ in
	 * length, no comparison is made and the result is true.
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

	@Override
	protected boolean ImplementReplace(char cChar, int localIndex, int iSwipeFlag) throws Exception {
		Enter();
		m_bLastResult = false; //set only if we found
		keepLastCoarseindex();
		// A failing query is only logged. int_Refresh still runs, and the method returns whatever
		// m_bLastResult holds.
		try {
			getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "implements replace");
			RemeberWhereFound();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.exception", "872 Message = " + e.getMessage());
		}
		int_Refresh();
		return m_bLastResult;
	}


	@Override
	protected void setWordForAdd(String s, boolean bRemain) {
		m_ISearch.Reset();
		m_ISearch.setCurrentWord((bRemain) ? s : Chain(s));
	}


	/**
	 * On a hit, records m_bUni as the source. On a miss, m_bInDictionary can only be raised here,
	 * never cleared.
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
		// Once the local word has shrunk back to the last recorded query position plus one, the
		// query sign saved there is restored.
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
			// The local word is cut to m_iWordLen so the query runs on the kept characters only.
			if (sLocal.length() > m_iWordLen) {
				sLocal = sLocal.substring(0, m_iWordLen);
				m_Word.setLocalWord(sLocal);
			}
			// With m_iWordLen at zero no query runs, so m_bLastResult stays false and save is
			// called.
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
	 * Stages 1 and 2 turn on short search and mark the word as in the dictionary; any other stage
	 * turns both off.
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


	void TryCandidatesSearch() {
		// Flags and stage are reset before the query, so a thrown exception leaves them cleared.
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

	void RemoveAutoAdvise() {
		for (int i = 0; i < m_byValues.length; i++) {
			// Only entries equal to -2 are reset to 0; other values stay as they are.
			if (m_byValues[i] == -2)
				m_byValues[i] = 0;
		}
		m_bAutoAdvise = false;
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.wp", "Removing AutoAdvise");
	}

	/**
	 * Splits the pattern at its last non-letter and commits the part before it. first[0] receives
	 * that character. Returns true only when a non-empty tail remains as the new local word.
	 */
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
			// bPrevNotChar ends up true when the accumulated word's last character is a letter.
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
				// Without an accumulator, patterns shorter than 2 are rejected.
				if (iLen < 2) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", "m_iLen=" + String.valueOf(iLen));
					return false;
				}
			}

			if (this.isPrecise()) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", "m_iLen=" + String.valueOf(iLen));
				if (iLen == 0) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", "m_iLen=" + String.valueOf(iLen));
					return false;
				}
				if (iLen == 1) {
					// In precise mode, a lone non-letter is refused unless the accumulated word
					// ends in a letter.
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

			// Scans from the end. For "ab.cd", iOffset reaches 3 at '.', so iUpper is 2.
			for (int i = iLen - 1; i >= 0 && iUpper < 0; i--) {
				iOffset++;
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format("%d %c", iOffset, arrWrd[i]));
				char c = arrWrd[i];
				if (c != 0 && iOffset > 0 && !Character.isLetter(c)) {
					iUpper = i;
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format("offset =%d upper =%d", iOffset, iUpper));

					// first[0] is written even when the split is refused just below.
					first[0] = c;

					// The split is accepted only at '@' or exactly m_iWordLen characters from the
					// end; any other separator rejects it with nothing yet changed.
					if (c == '@') break;
					else if (iUpper == arrWrd.length - m_iWordLen) break;
					else return false;
				}

			}
			if (iUpper >= 0) {
				int iWordLen;
				// For "ab.cd" the tail is 2 characters, or 3 with bIncludePoint, which keeps the
				// separator.
				if (bIncludePoint) iOffset += 1;
				iWordLen = iOffset - 1;
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format("word len=%d ", iWordLen));
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format("offset =%d upper =%d iWordlen=%d", iOffset, iUpper, m_iWordLen));
				char[] pattern = new char[iWordLen];
				byte[] byValues = new byte[iWordLen];
				int[] is = new int[iWordLen];
				byte[] CapitalMark = new byte[iWordLen];
				// The tail is copied out before EndOfWordProcessingStage, so it survives what that
				// stage does to byPattern, m_byValues and m_arrCapitalMark.
				System.arraycopy(byPattern, byPattern.length - iWordLen, pattern, 0, iWordLen);
				System.arraycopy(m_byValues, m_byValues.length - iWordLen, byValues, 0, iWordLen);
				System.arraycopy(m_arrCapitalMark, m_arrCapitalMark.length - iWordLen, CapitalMark, 0, iWordLen);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format(" 2 offset =%d upper =%d iWordlen=%d", iOffset, iUpper, m_iWordLen));
				String sTemp;
				String sW = m_Word.getFullWord();
				//move m_Word to accumulator
				String sRest;
				sTemp = sW.substring(0, sW.length() - iWordLen);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format(" tempWord %s", String.valueOf(sTemp)));
				sRest = sW.substring(sW.length() - iWordLen);
				// The head is committed as the full word first; the tail then becomes the new
				// local word.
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
				// Caps state read at entry is put back after the split.
				m_Capitalizer.Caps(bCaps);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format(" 7 offset =%d upper =%d iWordlen=%d", iOffset, iUpper, m_iWordLen));

				if (m_Accumulator != null && m_Accumulator.m_Accumulator != null)
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.accumulator", "TryTranformToKnownPattern acc=" + String.valueOf(m_Accumulator.m_Accumulator.getLocalWord() + " m_iWordLen=" + Integer.toString(m_iWordLen)));
				int iCaps = 0;
				if (m_arrCapitalMark != null) iCaps = m_arrCapitalMark.length;
				// Under caps, every capital mark, old and appended, is set to 1.
				if (m_Capitalizer.isCaps()) {
					for (int i = 0; i < iCaps; i++) {
						m_arrCapitalMark[i] = 1;
					}
				}
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.accumulator", CoreFacade.DEBUG_PRINT.Format("=================1 word len=%d============ ", iWordLen));

				// An empty tail returns false, although the split has already been applied.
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
	 * Commits m_sLastPredictiveAutocompose as a finished word and keeps the typed characters
	 * beyond it as the new local word.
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
		// Local length 6 with a prediction of 4 gives 3; the last 3 pattern entries are carried
		// over.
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
		// sRest is the last iOffset - 1 characters of the full word: 2 in the example above.
		sRest = sW.substring(sW.length() - iOffset + 1);
		// The prediction stands in as the local word so EndOfWordProcessingStage commits it.
		m_Word.setLocalWord(m_sLastPredictiveAutocompose);
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.log("debug.workflow", "TryAutoComposeAmbigious -> Endof wordprocessingstage");
		EndOfWordProcessingStage();
		m_bAutoAdvise = false;
		m_Word.setLocalWord(sRest);
		// m_iWordLen is set to iOffset, one more than the length of sRest.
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


}
