package CyleVel.com;

import java.util.ArrayList;
import java.util.List;

public abstract class WordProcessing {

	ISearchEngine m_ISearch;

	protected enum e_query {
		standard, fine_name, url, mail
	};

	class RemainingOperationData {
		public byte[] m_Casemask;

		String m_sAddToDictionary = null;
		String m_sDeleteFromDictionary = null;
		Object m_oPrivateChildData;

	}

	e_query m_QueryType = e_query.standard;

	int m_iRole = 0;

	public static interface ICandidatesProvider {
		ICandidatesProvider RejectByHistory(boolean reject);

		void CompletionCandidates(boolean bDirection);

		void queryCandidates(int Limit, String what);

		void queryCandidatesMinWorkflow(int MaxLen);
	}

	protected class CandidatesProvider implements ICandidatesProvider {
		boolean m_bRejectByHistory = false;

		@Override
		public ICandidatesProvider RejectByHistory(boolean reject) {
			return this;
		}

		@Override
		public void CompletionCandidates(boolean bDirection) {
			return;
		}

		@Override
		public void queryCandidatesMinWorkflow(int Limit) {

		}

		@Override
		public void queryCandidates(int Limit, String what) {

		}

	}

	abstract ArrayList<ExtendedWordSearchInfo> LookupExceptToThese(boolean offset_from_begin, List<String> Except);

	abstract ICandidatesProvider getCandidatesProvider();

	protected abstract boolean undistinctPrecise();

	abstract void LookAround();

	abstract void ToDefaultSearch();

	ArrayList<String> m_listUnusedCandidates = new ArrayList<String>();

	interface ICandidatesAutoScroll {
		void Reset();

		ICandidatesAutoScroll renew(String sRequestedWord);

		void forget();

		String Select(boolean bDirection, int[] iFoundItem);

		String Select(final boolean bBackward, boolean forChain);

		boolean hasRemaining();

	};

	boolean m_bFreezed = false;

	abstract void Inherit();

	abstract void Synchronize();

	class replacedPattern {
		replacedPattern(char[] pattern, ArrayList<Character> ending) {
			m_pattern = pattern;
			m_Ending = ending;
		}

		char m_pattern[];
		ArrayList<Character> m_Ending;
	};

	class TempUnaccurateTyping {
		TempUnaccurateTyping(int len, int mode) {
			m_startFrom = len;
			m_origMode = mode;
		}

		int m_startFrom = -1;
		int m_origMode = -1;

	};

	ArrayList<ExtendedWordSearchInfo> m_ExtendedSearchInfo = new ArrayList<ExtendedWordSearchInfo>();

	protected Word m_Word = new Word();

	public abstract boolean get_PreferredLettersMode();

	public abstract void set_PreferredLettersMode(boolean PreferredLettersMode);

	int m_iRejectCount = 0;

	class CandidatesAutoScroll implements ICandidatesAutoScroll {
		long m_lPreviousSelect = -1;
		boolean m_bMissedCandidate = false;

		public void Reset() {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.next",
						CoreFacade.DEBUG_PRINT.Format("CandidatesAutoScroll.Reset().m_History->[%s]", String.valueOf(m_History)));
			m_History.clear();
			m_lPreviousSelect = -1;
			forget();
		}

		public ICandidatesAutoScroll renew(String sRequestedWord) {
			m_History.size();

			if (m_iRejectCount == 0) {
				m_History.clear();
			}

			m_iRejectCount++;

			m_Word.getLocalWord().toLowerCase();
			m_History.add(new WordHistoryEntry(m_Word.getLocalWord(), m_Word.localLength()));

			if (m_ExtendedSearchInfo.size() > 1) {
				int len = m_ExtendedSearchInfo.size();
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.next", CoreFacade.DEBUG_PRINT.Format("candidates to add %d ", len));

				for (int i = 0; i < len; ++i) {
					String sCurr = m_ExtendedSearchInfo.get(i).getWord();
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.next", CoreFacade.DEBUG_PRINT.Format("To data  %s ", sCurr));

					boolean onTheSameLen = (search4ameLength() && sCurr.length() == m_iWordLen) || isPattternMode();
					if (onTheSameLen) {
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.log("debug.next", "Add to hsitory");

						m_History.add(new WordHistoryEntry(sCurr, m_iWordLen));
					}

				}
			}

			m_listUnusedCandidates.clear();

			return this;
		}

		public String Select(boolean bSameLen, int[] index_out) {
			String sRequestedWord = null;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.reject", CoreFacade.DEBUG_PRINT.Format(
						"=============>>>>Select()..m_History.size()= %d m_Word.limiterPos()=%d ", m_History.size(), m_Word.limiterPos()));

			SetRepeatPreventer();

			m_ISearch.FineQueryOffset(m_Word.limiterPos());
			int iAutoscrolling = 0;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.log("debug.reject", CoreFacade.DEBUG_PRINT.Format(
						"=============Select()..m_History.size()= %d m_Word.limiterPos()=%d ", m_History.size(), m_Word.limiterPos()));

			getCandidatesProvider().CompletionCandidates(bSameLen);
			m_ISearch.setRejectingList((char[][]) null);

			iAutoscrolling = 0;

			if (m_ExtendedSearchInfo.size() < 2) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.reject", CoreFacade.DEBUG_PRINT.Format(" Select()->NoCandidates"));
				return null;
			}

			index_out[0] = iAutoscrolling;
			sRequestedWord = m_ExtendedSearchInfo.get(iAutoscrolling).msWord;
			return sRequestedWord;

		}

		public String Select(final boolean bDirection_backward, boolean bCalledByApplication) {
			try {
				String sRequestedWord = null;
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.log("debug.candidates", CoreFacade.DEBUG_PRINT.Format(">>Select() start %d", m_iRole));
				if (m_bFreezed)
					return sRequestedWord;

				m_bMissedCandidate = true;
				m_bMissedCandidate = false;

				SetRepeatPreventer();

				m_ISearch.FineQueryOffset(m_Word.limiterPos());

				// practically no limit on the candidate length
				int iMaxCandidateLength = 1000000;
				if (!HasAmbigious() && m_iWordLen < 2)
					iMaxCandidateLength = m_Word.limiterPos() + m_iWordLen + 2;

				m_ISearch.setCandidateLengthLimit(iMaxCandidateLength);

				int iAutoscrolling = 0;
				String[] arrChosen = null;

				try {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.candidates", CoreFacade.DEBUG_PRINT.Format(">>getCandidatesProvider().CompletionCandidates %d", m_iRole));
					
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(">>getCandidatesProvider().CompletionCandidates %d", m_iRole));
					getCandidatesProvider().CompletionCandidates(bDirection_backward);
				} catch (Exception e) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.log("debug.exception", "844 Message = " + e.getMessage());

				}

				if (iAutoscrolling == 0 || arrChosen.length == 0) {

					if (!m_bInDictionary && m_QueryType != e_query.url && m_iWordLen > 1 && (m_Accumulator == null||m_Accumulator.m_Accumulator == null) ){
						int lenPattern = byPattern.length;
						if (lenPattern > 0 && byPattern[lenPattern - 1] != '\u0000' && !Character.isLetter(byPattern[lenPattern - 1]))
							{
								if (CoreFacade.DEBUG_PRINT.USE_LOG)
									CLog.log("debug.wp", "DoAutocompose");
							}
					}
					return sRequestedWord;

				}

				m_sNextCompletionCandidate = arrChosen[iAutoscrolling];

				return m_sNextCompletionCandidate;

			} finally {
				m_ISearch.setRejectingList((char[][]) null);
				m_lPreviousSelect = System.currentTimeMillis();
				m_sNextDefaultCandidate = null;
			}
		}

		public boolean hasRemaining() {
			return m_bMissedCandidate;
		}

		public void forget() {
			m_bMissedCandidate = false;
			m_sNextDefaultCandidate = null;
		}

	};

	ArrayList<WordHistoryEntry> m_History = new ArrayList<WordHistoryEntry>();

	char[] byPattern = new char[0];
	byte[] m_arrCapitalMark = new byte[0];

	protected String m_sNextCompletionCandidate = null;
	protected boolean m_bInDictionary = false;
	public String m_sNextDefaultCandidate = null;
	int m_iWordLen = 0;

	static class WordProcessingResume {
		public static final int NO_WORD = 0;

		public static final int CORRECTED = 0x01;

		public static final int ADDED = 0x02;

		public static final int TERMINATED = 0x04;

		int m_State;

		String m_Output;
	};

	protected class Accumulator {
		Word m_Accumulator;
		char[] byPattern = new char[0];
		byte[] byValues = new byte[0];

		Accumulator copy() {
			Accumulator res = new Accumulator();
			res.m_Accumulator = m_Accumulator.copy();
			return res;
		}
	}

	protected Accumulator m_Accumulator = null;

	public abstract void OnRestore();

	protected abstract int ConstrainThisSymbol(char symbol);

	protected abstract boolean CreateAddWordToDictionaryJob();

	abstract boolean DoSearch();

	protected abstract void FinalizeImmediateCompelete(String word);

	public abstract String FinalizingWordProcessing(String word);

	protected abstract boolean ImplementAddConcrete(byte key);

	protected abstract boolean ImplementBackspace(int count);

	protected abstract boolean ImplementReplace(char symbol, int position, int length) throws Exception;

	abstract void NewSessionChain(String session);

	protected abstract void OnEndOfWordProcessingState();

	protected abstract void Refresh();

	public abstract WordProcessingResult RemoveBadChain(boolean bForce) throws Exception;

	abstract boolean ReplacePreciseChar(int position, char symbol, int length) throws Exception;

	protected abstract boolean UseWordConcrete(String word);

	public abstract boolean WordProcessingFinalized();

	protected abstract void beginRejecting();

	public abstract void deleteWord();

	abstract int getRizeByPriorityPermission(ExtendedWordSearchInfo info);

	abstract boolean isChained();

	protected abstract boolean isWordTerminatingCase();

	protected abstract void onAppendAccumulator(Word word);

	protected abstract void onDoExlicitCorrection();

	protected abstract void onLoad();

	protected abstract void onNoCandidates(boolean bFlag);

	public abstract byte onPlaceHolder();

	protected abstract void onShutDown();

	protected abstract void onStartOfDocument();

	protected abstract void onTabulation(String text);

	protected abstract void onWordAdded();

	protected abstract void onWordChainSet(String first, String second);

	protected abstract void onWordEmpty();

	protected abstract void onWordSet();

	protected abstract void onWordSetInInternalFormat();

	public abstract void refreshFromSearch();

	public abstract void replaceWord(String word);

	abstract boolean riseWord(ExtendedWordSearchInfo info);

	protected abstract void setCurrentWordConcrete(String word);

	protected abstract void setInheritance(String inheritance);

	protected abstract void setWordForAdd(String word, boolean bFlag);

	protected abstract void settingExternalWord(String word);

	class CapitalizerCallback implements ICapitalizerCallback {

		@Override
		public String capitalizeByYourMask(String strWord) {
			char[] arrWord = strWord.toCharArray();
			int i = 0;
			for (i = 0; i < m_iWordLen; i++)
				if (m_arrCapitalMark[i] != 0)

					arrWord[i] = Character.toUpperCase(arrWord[i]);

			if (m_Capitalizer.isCaps()) {
				if (m_iWordLen < arrWord.length)
					for (i = m_iWordLen; i < arrWord.length; ++i) {
						arrWord[i] = Character.toUpperCase(arrWord[i]);
					}
			}
			return new String(arrWord);
		};

	};

	MainFrame.Capitalizer m_Capitalizer;

	class AddToDictionaryJob implements Runnable {
		Word m_WordToAdd;

		AddToDictionaryJob(Word wordToAdd) {
			m_WordToAdd = wordToAdd.copy();
		}

		public void run() {
			m_WordToAdd.setMarkSymbol((char) 0);
			String saveWord = m_WordToAdd.getFullWord();
			Object SearchState = m_ISearch.saveSearchState();
			int loops = m_WordToAdd.isWordInPrefix() ? 2 : 1;
			for (int i = 0; i < loops; ++i) {
				m_ISearch.setCurrentWord(saveWord);
				if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
					CLog.m_ILog.Log("debug.dictionary.add", String
							.format("=== CreateAddWordToDictionaryJob:Word in prefix=>Polygram may be be added " + saveWord));

				if (!m_ISearch.isCurrentWordInDictionary()) {
					if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
						CLog.m_ILog.Log("debug.dictionary.add", String.format("=== adding word" + saveWord));

					m_ISearch.addCurrentWord();
				}
				try {
					m_ISearch.restoreSearchState(SearchState);
				} catch (Exception e) {
					e.printStackTrace();
				}

				m_WordToAdd.setMarkSymbol((char) 186);
				saveWord = m_WordToAdd.getFullWord();
			}
		}
	};

	static class ProgressTime {
		int m_sequentialPressees = 0;
		long m_firstAddTime = System.currentTimeMillis();
		boolean m_bAccurateTyping = false;

		long m_lav = -1;

		@Override
		public String toString() {
			return String.format("presses %d firstAdd %d average %d accurate " + m_bAccurateTyping, m_sequentialPressees,
					m_firstAddTime, m_lav);
		}

		void eventAdd() {
			if (m_sequentialPressees++ == 0)
				m_firstAddTime = System.currentTimeMillis();
			else if (m_sequentialPressees > 1)
			{
				m_lav = (System.currentTimeMillis() - m_firstAddTime);
				if (m_lav / m_sequentialPressees > 250)
					m_bAccurateTyping = true;
				else
					m_bAccurateTyping = false;
			}
		}

		void eventDelete() {
			m_sequentialPressees = 0;
		}
	}

	abstract class PendingOperation implements Runnable {
		long m_lStartTime = System.currentTimeMillis();

		PendingOperation(long lEllapse) {
			m_lStartTime = System.currentTimeMillis() + lEllapse;
		}

		// runs the operation once its delay has passed
		boolean Try() {
			boolean bDone;
			if (System.currentTimeMillis() > m_lStartTime) {
				run();
				bDone = true;
			} else {
				bDone = false;
			}
			return bDone;
		}
	}

	class LostSpaceAlert extends CoreFacade.IWordProcessingCB.LostSpaceAlert {
		LostSpaceAlert() {
			m_keySet = new byte[] { 7 };
		}
	}

}
