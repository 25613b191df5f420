package CyleVel.com;

import CyleVel.com.interactions.Point2D;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The engine. LoadInit loads a language, its symbol map and dictionary, and builds one word
 * processing object per role (branch) from the classes the symbol map's wp_spec names. The gate,
 * the word processing callbacks, key and motion input, content updates and the outstand resource
 * access all work on these objects.
 */
public class MainFrame extends CoreFacade
{
	static final String FEATURE_ADVICE = "dict-advice";
	static final String FEATURE_POLYGRAM = "is_polygram";
	static final String STATE_MODE = "mode";
	static final String STATE_PROGRESS = "progress";

	TaskFactory m_Factory;
	InitializeParams m_Params;
	IActivationReport m_IReport;
	SymbolMap m_SymbolMap;
	WPSpec m_WPSpec;
	SkDictionary m_Dictionary;
	SkDictionary m_PersonalDictionary;
	GeneralManagementBlock m_gmb = new GeneralManagementBlock();
	Capitalizer m_Capitalizer = new Capitalizer();
	GenerateExtendedWordSearchInfo m_ComparatorGenerator = new GenerateExtendedWordSearchInfo();

	/** word processing per role; the first role in m_arrRoles is the main one */
	Hashtable<Integer, WordProcessing> m_mapWP = new Hashtable<Integer, WordProcessing>();
	int[] m_arrRoles = { WORD_PROCESSING_BRANCH.ADDITIONAL_AMBIGIOUS_BRANCH };
	HashSet<Integer> m_setActive = new HashSet<Integer>();

	KeyState m_KeyState = new KeyState(300);
	int m_iLayer = INITIAL_LAYER;
	int m_iSavedLayer = INITIAL_LAYER;
	int m_iLastButton = -1;

	Object m_UndoState = null;
	boolean m_bKeepUndo = false;
	boolean m_bPersonalLexics = true;

	SymbolBundle m_PendingBundle = null;
	boolean m_bFineTunning = false;

	ArrayList<IEvents> m_Sinks = new ArrayList<IEvents>();
	LinkedList<Runnable> m_AsyncJobs = new LinkedList<Runnable>();
	ISyncAsynchronousRequest m_ISyncRequest = null;

	ObjectGate m_Gate = new ObjectGate();
	WordProcessingCB m_WPCB = new WordProcessingCB();
	VectorProcessor m_VectorProcessor = new VectorProcessor();
	KeyEvent m_KeyEvent = new KeyEvent();
	ContentUpdate m_ContentUpdate = new ContentUpdate();
	OutstandAccess m_OutstandAccess = new OutstandAccess();

	public MainFrame()
	{
		m_setActive.add(m_arrRoles[0]);
	}

	// ------------------------------------------------------------------------------------------
	// loading

	@Override
	public void LoadInit(TaskFactory oFactory, InitializeParams oParams, IActivationReport oReport) throws Exception
	{
		m_Factory = oFactory;
		m_IReport = oReport;
		if (oParams.m_IDebug != null)
			CLog.m_ILog = oParams.m_IDebug;
		try
		{
			if (oParams.m_InspectionEvents != null)
				oParams.m_InspectionEvents.LoadStart();
			LoadLanguage(oParams);
			if (oParams.m_InspectionEvents != null)
				oParams.m_InspectionEvents.LoadEnd(System.currentTimeMillis());
			oReport.WPActivationComplete();
		}
		catch (Exception e)
		{
			oReport.WPActivationFailure(e.getMessage());
			throw e;
		}
	}

	/**
	 * Loads the symbol map and the dictionaries of the language in oParams and builds the word
	 * processing of every role over them. The dictionary in use before is saved first.
	 */
	void LoadLanguage(InitializeParams oParams) throws Exception
	{
		m_Params = oParams;
		CoreFacade.InspectionEvent IInspect = oParams.m_InspectionEvents;

		if (IInspect != null)
			IInspect.SymbolLoadStart();
		SymbolMap map = new SymbolMap();
		if (!map.Load(oParams.m_SymbolMapInput, m_IReport))
			throw new ComponentExceptionImp(oParams.m_Language.getSymbolPath(), "SYMBOL_MAP_NOT_LOADED");
		if (map.getWPSpecification() == null)
			throw new ComponentExceptionImp(oParams.m_Language.getSymbolPath(), "NO_WP_SPEC");
		m_IReport.SymbolReadMapOK();
		if (IInspect != null)
			IInspect.SymbolLoadEnd(System.currentTimeMillis());

		if (IInspect != null)
			IInspect.DictionaryLoadStart();
		SkDictionary dict = new SkDictionary(oParams.m_IFSAccess, oParams.m_Language);
		dict.setActivationReport(m_IReport);
		dict.Load();
		SkDictionary personal = null;
		if (oParams.m_Perosnalization != null)
		{
			personal = new SkDictionary(oParams.m_IFSAccess, oParams.m_Perosnalization);
			personal.setRole("personal");
			personal.Load();
		}
		if (IInspect != null)
			IInspect.DictionaryLoadEnd(System.currentTimeMillis());

		for (WordProcessing wp : m_mapWP.values())
			wp.ShutDown();
		m_SymbolMap = map;
		m_WPSpec = map.getWPSpecification();
		if (m_WPSpec.m_mapFeatures.containsKey(FEATURE_POLYGRAM))
			m_gmb.m_bNgramFormat = m_WPSpec.m_bPolygram;
		m_Dictionary = dict;
		m_PersonalDictionary = personal;
		m_mapWP.clear();
		for (int iRole : m_arrRoles)
			m_mapWP.put(iRole, CreateWordProcessing(iRole));
		m_iLayer = INITIAL_LAYER;
		m_KeyState.clear();
	}

	/**
	 * The word processing, its search engine and the engine's advisor are the classes the
	 * wp_spec of the symbol map names.
	 */
	WordProcessing CreateWordProcessing(int iRole) throws Exception
	{
		String sWP = m_WPSpec.m_sWPClass.toString();
		WordProcessing wp = (WordProcessing) m_Factory.CreateInstance(sWP, WordProcessing.class,
				new Object[] { m_Capitalizer, m_gmb }, null);
		if (wp == null)
			throw new ComponentExceptionImp(sWP, "NOT_CREATED");

		wp.setResourceAdviser(m_ResourceAdviser);
		wp.setEncoder(m_SymbolMap);
		wp.setEngine(CreateSearchEngine());
		wp.setExecutableDataRequest(m_DataRequest);
		wp.setAsyncRequestCollector(m_AsyncCollector);
		wp.setDictionary(m_Dictionary);
		if (m_PersonalDictionary != null)
			wp.m_ISearch.setDedicatedDictionary(m_Params.m_Perosnalization.getContentType(), m_PersonalDictionary);
		wp.m_ISearch.LockPesonalLexics(!m_bPersonalLexics);
		wp.setRole(iRole);
		wp.onLoad();
		wp.FullReset();
		return wp;
	}

	ISearchEngine CreateSearchEngine() throws Exception
	{
		String sEngine = m_WPSpec.m_sEngineClass.toString();
		ISearchEngine se = (ISearchEngine) m_Factory.CreateInstance(sEngine, ISearchEngine.class, new Object[0], null);
		if (se == null)
			throw new ComponentExceptionImp(sEngine, "NOT_CREATED");

		String sAdvice = m_WPSpec.m_mapFeatures.get(FEATURE_ADVICE);
		IAdviseSearch IAdvice = sAdvice == null ? null
				: (IAdviseSearch) m_Factory.CreateInstance(sAdvice, IAdviseSearch.class, new Object[0], null);
		if (IAdvice == null)
			throw new ComponentExceptionImp(String.valueOf(sAdvice), "NO_DICTIONARY_ADVICE");
		Map<String, String> mapProperties = m_WPSpec.m_mapFeatureProperties.get(FEATURE_ADVICE);
		if (mapProperties != null)
			IAdvice.setProperties(mapProperties);
		IAdvice.update(m_Params);
		se.setDictioanrySearchAdvisor(IAdvice);
		se.SetLog(CLog.m_ILog);
		return se;
	}

	// ------------------------------------------------------------------------------------------
	// access to the word processing objects

	WordProcessing mainWP()
	{
		return m_mapWP.get(m_arrRoles[0]);
	}

	WordProcessing roleWP(int iRole) throws UnknownProcessingException
	{
		WordProcessing wp = m_mapWP.get(iRole);
		if (wp == null)
			throw new UnknownProcessingException(iRole);
		return wp;
	}

	/**
	 * The active roles' word processing, the main one first.
	 */
	List<WordProcessing> activeWPs()
	{
		ArrayList<WordProcessing> list = new ArrayList<WordProcessing>();
		for (int iRole : m_arrRoles)
			if (m_setActive.contains(iRole) && m_mapWP.containsKey(iRole))
				list.add(m_mapWP.get(iRole));
		if (list.isEmpty() && mainWP() != null)
			list.add(mainWP());
		return list;
	}

	/**
	 * The results the word processing produced since the last grab, as one chain.
	 */
	static WordProcessingResult grab(String sLabel)
	{
		return WordProcessingResultImp.Grab(true, sLabel);
	}

	/**
	 * The chain res followed by the results produced since, for calls such as
	 * WordProcessing.Complete that grab their results themselves.
	 */
	static WordProcessingResult grab(WordProcessingResult res, String sLabel)
	{
		return join(res, grab(sLabel));
	}

	/**
	 * The chain res followed by the chain rest.
	 */
	static WordProcessingResult join(WordProcessingResult res, WordProcessingResult rest)
	{
		if (res == null)
			return rest;
		WordProcessingResult last = res;
		while (last.m_Next != null)
			last = last.m_Next;
		if (last != rest)
			last.m_Next = rest;
		return res;
	}

	void fireWordAdded()
	{
		for (IEvents e : new ArrayList<IEvents>(m_Sinks))
			e.WordAdded();
	}

	void fireWordBegin()
	{
		for (IEvents e : new ArrayList<IEvents>(m_Sinks))
			e.WordBegin();
	}

	void fireFinalized(String[] arrWords)
	{
		for (IEvents e : new ArrayList<IEvents>(m_Sinks))
			e.wpFinalized(arrWords);
	}

	/**
	 * Runs the jobs the word processing left for later.
	 */
	void runAsyncJobs()
	{
		while (!m_AsyncJobs.isEmpty())
			m_AsyncJobs.removeFirst().run();
	}

	/**
	 * The words of the candidates found for the word being typed, best first.
	 */
	static String[] candidateWords(WordProcessing wp, int iFrom)
	{
		ArrayList<ExtendedWordSearchInfo> list = wp.getExtendedSearchInfo();
		ArrayList<String> words = new ArrayList<String>();
		for (int i = Math.max(0, iFrom); i < list.size() && words.size() < wp.m_MaxExpectedCandidates; i++)
		{
			String s = list.get(i).getWord();
			if (s != null && s.length() > 0 && !words.contains(s))
				words.add(s);
		}
		return words.toArray(new String[words.size()]);
	}

	void updateState()
	{
		WordProcessing wp = mainWP();
		String sState = m_iLayer != INITIAL_LAYER ? STATE_MODE : "";
		if (wp != null && wp.isInProgress())
			sState = sState.length() > 0 ? sState + " " + STATE_PROGRESS : STATE_PROGRESS;
		String sIntent = WordProcessingResult.CommandIntents.ABC;
		int[] arrCodes = WordProcessingResult.ModeKeys_CodeToIntent.KeyCode;
		for (int i = 0; i < arrCodes.length; i++)
			if (arrCodes[i] == m_iLayer)
				sIntent = WordProcessingResult.ModeKeys_CodeToIntent.Intents[i];
		m_KeyState.setState(sState, sIntent);
	}

	/**
	 * The symbol on the sector of a key: a letter of the key's group on the letters layer, a
	 * symbol of the mode sectors otherwise. Null when there is none.
	 */
	String symbolOf(int iSector, int iButton)
	{
		ISectoredSymbolMap map = m_iLayer == INITIAL_LAYER ? m_SymbolMap.getAlpabeticContainer(iButton)
				: m_SymbolMap.getSpecialSymbolContainer(m_iLayer);
		return map == null ? null : ((ISymbolFromSector) map).get(iSector);
	}

	/**
	 * The symbol for a tap on a key: the first letter of its main set, or its first letter.
	 */
	char tapSymbolOf(int iButton)
	{
		char[] arrMain = m_SymbolMap.getMainSet(iButton);
		if (arrMain != null && arrMain.length > 0)
			return arrMain[0];
		ISectoredSymbolContainer group = m_SymbolMap.getAlpabeticContainer(iButton);
		if (group != null)
			for (Map.Entry<String, Integer> e : group.getEntries())
				if (e.getKey().length() == 1)
					return e.getKey().charAt(0);
		return 0;
	}

	/**
	 * The accents of the letter as a bundle, on sectors 1, 2, ... in their order in the map.
	 */
	SymbolBundle bundleOf(char c)
	{
		IWPCallbacks.symbMap accents = m_SymbolMap.getBundles().get(Character.toLowerCase(c));
		if (accents == null || accents.m_iCount == 0)
			return null;
		SymbolBundle bundle = new SymbolBundle();
		bundle.m_sSymbol = String.valueOf(c);
		bundle.m_iValue = (int) m_SymbolMap.Encode(c);
		for (int i = 0; i < accents.m_iCount; i++)
			bundle.m_accents.put(i + 1, String.valueOf(accents.m_symbols[i]));
		return bundle;
	}

	// ------------------------------------------------------------------------------------------
	// CoreFacade

	@Override
	public ICoreObjectGate getGate()
	{
		return m_Gate;
	}

	@Override
	public IOutstandResouceAccess outstandAccess()
	{
		return m_OutstandAccess;
	}

	/**
	 * Handles the notifications of the chain (timer ticks, completed, edited and force-added
	 * words, resets) and returns the results they produced; a null event only collects them.
	 */
	@Override
	public Object Fired(NotificationEvent e)
	{
		WordProcessing wp = mainWP();
		WordProcessingResult completed = null;
		for (NotificationEvent ev = e; ev != null && wp != null; ev = ev.m_Next)
		{
			Object id = ev.getID();
			if (!(id instanceof Integer))
				continue;
			Object[] args = ev.getArguments();
			try
			{
				switch ((Integer) id)
				{
				case FacadeEvent.TimerTick:
					runAsyncJobs();
					for (WordProcessing w : m_mapWP.values())
						w.onTimerTick();
					break;
				case FacadeEvent.WordCompleted:
					completed = join(completed, wp.Complete((String) args[1]));
					break;
				case FacadeEvent.EditWord:
					wp.setWord((String) args[1], true);
					wp.Result();
					break;
				case FacadeEvent.ForceAddWord:
					wp.forceAddWord(ev.getWord());
					fireWordAdded();
					break;
				case FacadeEvent.Reset:
					m_Gate.Reset(RESET_KEYS | RESET_MOTION | RESET_WP);
					break;
				default:
					break;
				}
			}
			catch (Exception exc)
			{
				CLog.log("debug.exception", "MainFrame.Fired " + exc.getMessage());
			}
		}
		return grab(completed, "Fired");
	}

	// ------------------------------------------------------------------------------------------
	// nested types

	/**
	 * Letter case of the input: a one-shot shift, a forced shift (set after a sentence end), caps
	 * lock and the header context (start of a document).
	 */
	public static class Capitalizer
	{
		boolean m_bShift = false;
		boolean m_bCaps = false;
		boolean m_bHeader = false;
		public boolean m_bForce = false;

		/** true when the next letter is upper case */
		public boolean State()
		{
			return m_bShift || m_bCaps || m_bForce || m_bHeader;
		}

		public boolean isShift()
		{
			return m_bShift || m_bForce;
		}

		public boolean isCaps()
		{
			return m_bCaps;
		}

		public void Caps(boolean b)
		{
			m_bCaps = b;
		}

		public void setHeaderContext(boolean b)
		{
			m_bHeader = b;
		}

		public boolean isHeaderContext()
		{
			return m_bHeader;
		}

		public void forceShift()
		{
			m_bForce = true;
		}

		/** clears the forced shift once a letter has taken it */
		public void downFlags()
		{
			m_bForce = false;
		}

		public void unShift()
		{
			m_bShift = false;
		}

		public void pulseShift()
		{
			m_bShift = !m_bShift;
		}

		/** none, shift, caps lock, none */
		public void switchCaps()
		{
			if (m_bCaps)
			{
				m_bCaps = false;
				m_bShift = false;
			}
			else if (m_bShift)
			{
				m_bCaps = true;
				m_bShift = false;
			}
			else
				m_bShift = true;
		}
	}

	/**
	 * Where the word processing leaves jobs (adding words to the dictionary) to run later.
	 */
	public interface ICollectAsyncTasks
	{
		void addTask(Runnable oJob);
	}

	public static class ComponentExceptionImp extends ComponentException
	{
		String m_sComponent;
		String m_sProblem;

		public ComponentExceptionImp(String sComponent, String sProblem)
		{
			m_sComponent = sComponent;
			m_sProblem = sProblem;
		}

		@Override
		String Problem()
		{
			return m_sProblem;
		}

		@Override
		String ComponentName()
		{
			return m_sComponent;
		}

		@Override
		public String getMessage()
		{
			return m_sComponent + "=" + m_sProblem;
		}
	}

	/**
	 * Jobs go to the synchronizer the host set, or wait for the next timer tick.
	 */
	ICollectAsyncTasks m_AsyncCollector = new ICollectAsyncTasks()
	{
		@Override
		public void addTask(Runnable oJob)
		{
			if (m_ISyncRequest != null)
				m_ISyncRequest.execute(oJob);
			else
				m_AsyncJobs.add(oJob);
		}
	};

	IWPCallbacks m_ResourceAdviser = new IWPCallbacks()
	{
		@Override
		public HashMap<Character, symbMap> getAllBundles()
		{
			return m_SymbolMap.getBundles();
		}

		@Override
		public symbMap getModificationsFor(char forValue)
		{
			return m_SymbolMap.getBundles().get(forValue);
		}
	};

	IExecutableDataRequest m_DataRequest = new IExecutableDataRequest()
	{
		@Override
		public IExtendedSearchInfoComparator getFinalComparator(ISearchEngine searchEngine)
		{
			try
			{
				return m_ComparatorGenerator.generate(ComparatorFinalSort.class, searchEngine);
			}
			catch (Exception e)
			{
				CLog.log("debug.exception", "MainFrame.getFinalComparator " + e.getMessage());
				return null;
			}
		}
	};

	// ------------------------------------------------------------------------------------------
	// the gate

	class ObjectGate implements ICoreObjectGate, ICoreConnectionPoint, ISymbolic, ISymbolMapAccess
	{
		@Override
		public WordProcessingResult undo()
		{
			WordProcessingResult res = null;
			if (m_UndoState != null)
			{
				res = RestoreState(m_UndoState);
				m_UndoState = null;
			}
			return res;
		}

		@Override
		public WordProcessingResult Undo()
		{
			return undo();
		}

		@Override
		public boolean hasUndo()
		{
			return m_UndoState != null;
		}

		@Override
		public void forgetUndo()
		{
			if (!m_bKeepUndo)
				m_UndoState = null;
			m_bKeepUndo = false;
		}

		@Override
		public void keepUndo()
		{
			m_bKeepUndo = true;
		}

		@Override
		public WordProcessingResult RebirthWP()
		{
			for (WordProcessing wp : activeWPs())
				wp.Rebirth();
			return grab("RebirthWP");
		}

		/**
		 * Finalizes the current word; a positive reward also raises it to the head of its
		 * dictionary group, adding it when it is missing.
		 */
		@Override
		public WordProcessingResult FinalizeWP(int iReward)
		{
			WordProcessing wp = mainWP();
			if (iReward > 0 && wp.isInProgress())
			{
				Word w = wp.m_Word.copy();
				if (!w.isWordInPrefix())
					w.setMarkSymbol('\u00ba');
				wp.m_ISearch.riseWordToFirst(w.getFullWord());
			}
			return finalizeWords("FinalizeWP(" + iReward + ")");
		}

		@Override
		public WordProcessingResult FinalizeFineTunning()
		{
			if (m_PendingBundle != null && m_PendingBundle.m_sAccent != null && m_PendingBundle.m_sAccent.length() > 0)
				mainWP().AccurateLastCharacter(m_PendingBundle.m_sAccent.charAt(0), true);
			m_PendingBundle = null;
			m_bFineTunning = false;
			return grab("FinalizeFineTunning");
		}

		/**
		 * The word is finalized as it stands; s only labels the call.
		 */
		@Override
		public WordProcessingResult FinalizeWP(String s) throws Exception
		{
			return finalizeWords(s);
		}

		WordProcessingResult finalizeWords(String sLabel)
		{
			WordProcessing wp = mainWP();
			m_UndoState = wp.isInProgress() ? SaveRecentState() : m_UndoState;
			ArrayList<String> words = new ArrayList<String>();
			for (WordProcessing w : activeWPs())
			{
				String sWord = w.getExportWord();
				if (w.isInProgress() && sWord != null && sWord.length() > 0)
					words.add(sWord);
				w.Finalize(w.Result(), true);
			}
			CLog.log("debug.workflow", "finalized from " + sLabel);
			fireFinalized(words.toArray(new String[words.size()]));
			return grab(sLabel);
		}

		@Override
		public void setLog(ILog log)
		{
			CLog.m_ILog = log;
			for (WordProcessing wp : m_mapWP.values())
				wp.m_ISearch.SetLog(log);
		}

		@Override
		public Object SaveRecentState()
		{
			return mainWP().save("SaveRecentState");
		}

		@Override
		public WordProcessingResult RestoreState(Object state)
		{
			WordProcessing wp = mainWP();
			wp.Load((WordState) state);
			wp.OnRestore();
			wp.Result();
			return grab("RestoreState");
		}

		@Override
		public void MarkVectorForClick(MotionControlBase.MotionVector mv)
		{
			mv.forceSetSector(0);
		}

		@Override
		public void SetWordsSaveThreshold(int iWords)
		{
			for (WordProcessing wp : m_mapWP.values())
				wp.SetWordsSaveThreshold(iWords);
		}

		@Override
		public ISymbolic accessSymbolicInfo()
		{
			return this;
		}

		@Override
		public ICoreConnectionPoint getEventConnectionPoint()
		{
			return this;
		}

		@Override
		public void MarkVectorAsDummy(int iMarkerIndex)
		{
			MotionControlBase.MotionVector mv = MotionControlBase.queryMotion(iMarkerIndex);
			if (mv != null)
				mv.m_bAvailable = false;
		}

		@Override
		public IProfile prepareProfiler()
		{
			IProfile IProfiler = Profile.getProfiler();
			IProfiler.reset();
			IProfiler.activate();
			return IProfiler;
		}

		@Override
		public IEmulator getDirectAccess()
		{
			return m_Emulator;
		}

		@Override
		public WordProcessingResult grabRecentResult()
		{
			return grab("grabRecentResult");
		}

		/**
		 * Runs what is left, saves the dictionaries and resets the word processing.
		 */
		@Override
		public void ShutDown()
		{
			runAsyncJobs();
			for (WordProcessing wp : m_mapWP.values())
				wp.ShutDown();
			WordProcessingResultImp.Forget();
		}

		@Override
		public int GetPreAreasNumber(int iMode)
		{
			return m_SymbolMap.GetPreAreasNumber(iMode);
		}

		@Override
		public MotionControlBase CreateMotionControl(Class clazz)
		{
			return MotionControlBase.CreateInstance(clazz);
		}

		@Override
		public int GetButtonAreasNumber(int iMode)
		{
			return m_SymbolMap.GetButtonNumber(iMode);
		}

		@Override
		public int getLayer()
		{
			return m_iLayer;
		}

		@Override
		public String GetModeSectors(int iMode)
		{
			return m_SymbolMap.GetModeSectors(iMode);
		}

		@Override
		public String GetPreSymbolByArea(int iArea, int iMode)
		{
			return m_SymbolMap.GetPreSymbolByArea(iMode, iArea);
		}

		@Override
		public String GetPreciseSymbolByArea(int iArea, int iMode)
		{
			return m_SymbolMap.GetPreciseSymbolByArea(iMode, iArea);
		}

		@Override
		public int GetPreSectorByArea(int iArea, int iMode)
		{
			return m_SymbolMap.GetPreSectorByArea(iMode, iArea);
		}

		@Override
		public int GetAmbSectorByArea(int iArea, int iMode)
		{
			return m_SymbolMap.GetAmbSectorByArea(iMode, iArea);
		}

		@Override
		public void RestoreLayer()
		{
			m_iLayer = m_iSavedLayer;
		}

		/**
		 * Steps through the layers the symbol map has: the letters and the mode sectors.
		 */
		@Override
		public void NextLayer(boolean bBack)
		{
			ArrayList<Integer> layers = new ArrayList<Integer>();
			layers.add(INITIAL_LAYER);
			for (int i = 0; i < 10; i++)
				if (i != INITIAL_LAYER && m_SymbolMap.getSpecialSymbolContainer(i) != null)
					layers.add(i);
			int index = layers.indexOf(m_iLayer);
			index = (index + (bBack ? layers.size() - 1 : 1)) % layers.size();
			ChangeLayer(layers.get(index), true);
		}

		@Override
		public String get_Intent()
		{
			updateState();
			return m_KeyState.getIntent();
		}

		@Override
		public String get_State()
		{
			updateState();
			return m_KeyState.getState();
		}

		@Override
		public void IgnoreButton(int iIndex)
		{
			m_KeyState.PassivateKey(iIndex);
		}

		@Override
		public void IgnoreButton()
		{
			m_KeyState.PassivateKey(m_KeyState.getLastPressedButton());
		}

		@Override
		public void Reset(int iAdvise)
		{
			if ((iAdvise & RESET_KEYS) != 0)
				m_KeyState.clear();
			if ((iAdvise & RESET_MOTION) != 0)
			{
				MotionControlBase.m_MotionSources.clear();
				MotionControlBase.ForgetLast();
			}
			if ((iAdvise & RESET_WP) != 0)
				for (WordProcessing wp : m_mapWP.values())
					wp.FullReset();
			if ((iAdvise & RESET_STATE) != 0)
			{
				m_iLayer = INITIAL_LAYER;
				m_PendingBundle = null;
				m_bFineTunning = false;
			}
		}

		/**
		 * As Reset(iAdvise), and the key iKeys is released.
		 */
		@Override
		public void Reset(int iAdvise, int iKeys)
		{
			Reset(iAdvise);
			m_KeyState.releaseButton(iKeys);
		}

		@Override
		public String SymbolForThisSector(int iSector, int iButtonIndex)
		{
			return symbolOf(iSector, iButtonIndex);
		}

		@Override
		public int GetAdviseAmbigues()
		{
			return m_SymbolMap.GetAdviseAmbigues();
		}

		@Override
		public int GetAdvisePrecise()
		{
			return m_SymbolMap.GetAdvisePrecise();
		}

		/**
		 * 1 while an accent of the last letter is being chosen, -1 otherwise.
		 */
		@Override
		public int SwipeActionStatus()
		{
			return m_PendingBundle != null ? 1 : -1;
		}

		/**
		 * While an accent is being chosen, the accent on the vector's sector becomes the pending
		 * one; otherwise the symbol on that sector of the last key is returned.
		 */
		@Override
		public String TrigSwipe(int iMode, MotionControlBase.MotionVector vector)
		{
			int iSector = vector.getCurrentSector();
			if (m_PendingBundle != null)
			{
				String sAccent = m_PendingBundle.m_accents.get(iSector);
				m_PendingBundle.m_sAccent = sAccent;
				return sAccent;
			}
			return symbolOf(iSector, m_iLastButton);
		}

		@Override
		public String TrigSwipe()
		{
			return m_PendingBundle != null || m_bFineTunning ? SWIPE_OPERATION_REQUEST.FINE_SWIPE_TUNNING
					: SWIPE_OPERATION_REQUEST.WORD_PROCESSING_FLOW;
		}

		@Override
		public IMotionProcessor getVectorProcessor()
		{
			return m_VectorProcessor;
		}

		@Override
		public IKeyEvent getKeyEvent()
		{
			return m_KeyEvent;
		}

		/**
		 * Saves the dictionaries.
		 */
		@Override
		public void EndOfSession()
		{
			runAsyncJobs();
			for (WordProcessing wp : m_mapWP.values())
				wp.SessionEnd();
		}

		@Override
		public String getPrompt()
		{
			return m_SymbolMap.namedFeature(SymbolContent.PROMPT);
		}

		@Override
		public void ChangeLayer(int iLayer, boolean bAbsolute)
		{
			m_iSavedLayer = m_iLayer;
			m_iLayer = bAbsolute ? iLayer : m_iLayer + iLayer;
		}

		@Override
		public void ChangeLayer(int i)
		{
			ChangeLayer(i, true);
		}

		@Override
		public IWordProcessingCB getWordProcessingCB()
		{
			return m_WPCB;
		}

		/**
		 * Starts choosing an accent for the last letter typed when the letter has accents.
		 */
		@Override
		public boolean TrySetFineTunningSwipe()
		{
			String sMonkey = mainWP().getMonkeyWord();
			m_PendingBundle = sMonkey.length() == 0 ? null : bundleOf(sMonkey.charAt(sMonkey.length() - 1));
			return m_PendingBundle != null;
		}

		@Override
		public void FineSymbolTunningOn()
		{
			m_bFineTunning = true;
		}

		@Override
		public boolean HasFineTunningCorrection()
		{
			return m_PendingBundle != null;
		}

		@Override
		public SymbolBundle getPendingBundle()
		{
			return m_PendingBundle;
		}

		@Override
		public ISymbolMapAccess accessSymbolMap()
		{
			return this;
		}

		/**
		 * Builds the word processing of the main role anew from the class sParam1 names.
		 */
		@Override
		public void SetPathModeOfWP(String sParam1, InitializeParams oParams) throws ComponentException
		{
			m_WPSpec.m_sWPClass.setLength(0);
			m_WPSpec.m_sWPClass.append(sParam1);
			try
			{
				m_mapWP.put(m_arrRoles[0], CreateWordProcessing(m_arrRoles[0]));
			}
			catch (ComponentException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new ComponentExceptionImp(sParam1, e.getMessage());
			}
		}

		/**
		 * Builds the word processing of every role anew with the search engine class sParam
		 * names.
		 */
		@Override
		public void SetGeneralWPMode(String sParam, InitializeParams oParams) throws ComponentException
		{
			m_WPSpec.m_sEngineClass.setLength(0);
			m_WPSpec.m_sEngineClass.append(sParam);
			try
			{
				for (int iRole : m_arrRoles)
					m_mapWP.put(iRole, CreateWordProcessing(iRole));
			}
			catch (ComponentException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new ComponentExceptionImp(sParam, e.getMessage());
			}
		}

		@Override
		public IContentUpdate accessContentUpdate()
		{
			return m_ContentUpdate;
		}

		/**
		 * s is the word the user chose; it ends the current word and starts the chain from it.
		 */
		@Override
		public WordProcessingResult FinalizeWordProcessingSetChain(String s) throws Exception
		{
			m_UndoState = SaveRecentState();
			WordProcessingResult res = mainWP().Complete(s);
			mainWP().Finalize(res, true);
			fireFinalized(new String[] { s });
			return grab(res, "FinalizeWordProcessingSetChain");
		}

		@Override
		public void setAsyncRequestSynchronizer(ISyncAsynchronousRequest syncRequester)
		{
			m_ISyncRequest = syncRequester;
			if (syncRequester != null)
				while (!m_AsyncJobs.isEmpty())
					syncRequester.execute(m_AsyncJobs.removeFirst());
		}

		@Override
		public IContentExternalOperations getExternalContentManagementOperations()
		{
			return m_ExternalOperations;
		}

		// ICoreConnectionPoint

		@Override
		public void RegisterSink(IEvents piEvents, boolean bOn)
		{
			if (bOn)
			{
				if (!m_Sinks.contains(piEvents))
					m_Sinks.add(piEvents);
			}
			else
				m_Sinks.remove(piEvents);
		}

		@Override
		public void RemoveSink(IEvents piEvents)
		{
			m_Sinks.remove(piEvents);
		}

		// ISymbolic

		/**
		 * For each key its sectors and their symbols; false when a key has none.
		 */
		@Override
		public boolean getSymbolicInfo(int[] keyValues, SymbolicInfo oInfo)
		{
			boolean bAll = true;
			oInfo.m_Content = new SectoredContent[keyValues.length];
			for (int i = 0; i < keyValues.length; i++)
			{
				oInfo.m_Content[i] = new SectoredContent();
				ISectoredSymbolContainer group = m_SymbolMap.getAlpabeticContainer(keyValues[i]);
				if (group == null)
				{
					bAll = false;
					continue;
				}
				for (Map.Entry<String, Integer> e : group.getEntries())
					oInfo.m_Content[i].m_Sectors.put(e.getValue(), e.getKey());
			}
			return bAll;
		}

		// ISymbolMapAccess

		@Override
		public Set<Map.Entry<Integer, GroupInfo>> getGroupInfoSet()
		{
			return m_SymbolMap.m_Areas.entrySet();
		}

		@Override
		public ISectoredSymbolMap getSpecialSymbolMap(Integer iGroup)
		{
			return m_SymbolMap.getSpecialSymbolContainer(iGroup);
		}

		@Override
		public ISectoredSymbolContainer getAlphabeticSymbolMap(Integer iGroup)
		{
			return m_SymbolMap.getAlpabeticContainer(iGroup);
		}
	}

	IContentExternalOperations m_ExternalOperations = new IContentExternalOperations()
	{
		/**
		 * Adds the word, and the pair with the word before it when there is one, to the
		 * dictionary; false while a word is being typed or when an add did not take.
		 */
		@Override
		public boolean AddWordSet(String segue, String short_name, WORD_CONTEXT wPrivate)
		{
			WordProcessing wp = mainWP();
			boolean bRes = wp.AddWordOnly(segue, short_name,
					short_name.contains("@") ? WordProcessing.e_query.mail : WordProcessing.e_query.standard);
			if (bRes)
				fireWordAdded();
			return bRes;
		}
	};

	// ------------------------------------------------------------------------------------------
	// word processing callbacks

	class WordProcessingCB implements IWordProcessingCB
	{
		@Override
		public void HeaderContext()
		{
			for (WordProcessing wp : m_mapWP.values())
				wp.HeaderContext();
		}

		@Override
		public void NoHeaderContext()
		{
			mainWP().noHeaderContext();
		}

		@Override
		public boolean PulseLongWordPrefference()
		{
			WordProcessing wp = mainWP();
			wp.m_bLongWordPrefference = !wp.m_bLongWordPrefference;
			return wp.PulselongWordPrefference();
		}

		@Override
		public void pulseShift()
		{
			m_Capitalizer.pulseShift();
		}

		@Override
		public boolean IsHeaderContext()
		{
			return mainWP().isHeaderContenxt();
		}

		@Override
		public void NewSessionChain(String string)
		{
			mainWP().NewSessionChain(string);
		}

		@Override
		public void setMaxExpectedCandidates(int iMax)
		{
			for (WordProcessing wp : m_mapWP.values())
				wp.setMaxExpectedCandidates(iMax);
		}

		/**
		 * The roles in use, the main one first; word processing is built for roles new to it.
		 */
		@Override
		public void setWPBranchRoles(int[] branchTypesForRole)
		{
			if (branchTypesForRole == null || branchTypesForRole.length == 0)
				return;
			Hashtable<Integer, WordProcessing> map = new Hashtable<Integer, WordProcessing>();
			try
			{
				for (int iRole : branchTypesForRole)
					map.put(iRole, m_mapWP.containsKey(iRole) ? m_mapWP.get(iRole) : CreateWordProcessing(iRole));
			}
			catch (Exception e)
			{
				CLog.log("debug.exception", "MainFrame.setWPBranchRoles " + e.getMessage());
				return;
			}
			m_arrRoles = branchTypesForRole.clone();
			m_mapWP = map;
		}

		@Override
		public en_search_mode getSearchAccuracyModeSelect()
		{
			return mainWP().getAutoselectSearchComparator();
		}

		@Override
		public boolean getPreferredLettersMode(int iRole) throws UnknownProcessingException
		{
			return roleWP(iRole).get_PreferredLettersMode();
		}

		@Override
		public WordProcessingResult setThisCandidate(int iCandidate, int iRole) throws UnknownProcessingException
		{
			roleWP(iRole).SetNextCandidate(iCandidate, "setThisCandidate");
			return grab("setThisCandidate");
		}

		@Override
		public boolean getAutocorrectionOn()
		{
			return mainWP().isAutoCorrectionOn();
		}

		/**
		 * Adds iLen unknown letters for the dictionary to fill in.
		 */
		@Override
		public WordProcessingResult appendSpelhelp(int iLen) throws SizeException
		{
			WordProcessing wp = mainWP();
			for (int i = 0; i < iLen; i++)
				wp.InsertPlaceHolder();
			wp.Result();
			return grab("appendSpelhelp");
		}

		@Override
		public WordProcessingResult setNextCandidate(int iCandidate) throws UnknownProcessingException
		{
			mainWP().SetNextCandidate(iCandidate, "setNextCandidate");
			return grab("setNextCandidate");
		}

		@Override
		public String[] get_CandidatesList(int iRole) throws UnknownProcessingException
		{
			return candidateWords(roleWP(iRole), 0);
		}

		@Override
		public String get_Word(int iRole) throws UnknownProcessingException
		{
			return roleWP(iRole).getExportWord();
		}

		@Override
		public void CapsLock(boolean bSticky)
		{
			m_Capitalizer.Caps(bSticky);
		}

		@Override
		public void useHightMatch(boolean bActivate)
		{
			for (WordProcessing wp : m_mapWP.values())
				if (bActivate)
					wp.enablleHighMatchAnchors();
				else
					wp.disableHighMatchAnchors();
		}

		@Override
		public void SetSevereField(boolean bSevere)
		{
			for (WordProcessing wp : m_mapWP.values())
				wp.SetSevereField(bSevere);
		}

		/**
		 * Looks the input up as a new word.
		 */
		@Override
		public WordProcessingResult lookup(byte[] chrs, char[] syms, boolean[] preciseMarker) throws SizeException
		{
			WordProcessing wp = mainWP();
			wp.lookUp(chrs, syms, preciseMarker);
			wp.Result();
			return grab("lookup");
		}

		@Override
		public boolean[] SearchAll(String s)
		{
			return mainWP().SearchAll(s);
		}

		@Override
		public void BeginHistoryTrail()
		{
			mainWP().m_bTrailHistoryForce = true;
		}

		/**
		 * bFlag keeps the history collected during the trail.
		 */
		@Override
		public void EndHistoryTrail(boolean bFlag)
		{
			WordProcessing wp = mainWP();
			wp.m_bTrailHistoryForce = false;
			if (!bFlag)
				wp.m_History.clear();
		}

		@Override
		public void AmbigiousSearch(boolean b)
		{
			mainWP().forceAmbig(b);
		}

		@Override
		public void SwitchCaps()
		{
			m_Capitalizer.switchCaps();
		}

		@Override
		public void Activate(int iBranch, boolean bStart)
		{
			m_setActive.add(iBranch);
			WordProcessing wp = m_mapWP.get(iBranch);
			if (bStart && wp != null)
				wp.FullReset();
		}

		@Override
		public void Passivate(int iBranch)
		{
			m_setActive.remove(iBranch);
		}

		/**
		 * Drops candidate iIndex and searches again without it.
		 */
		@Override
		public WordProcessingResult Reject(int iIndex) throws UnknownProcessingException, Exception
		{
			WordProcessing wp = mainWP();
			ArrayList<ExtendedWordSearchInfo> list = wp.getExtendedSearchInfo();
			if (iIndex >= 0 && iIndex < list.size())
			{
				ArrayList<String> rejected = new ArrayList<String>();
				rejected.add(list.get(iIndex).getWord());
				wp.UnusedCandidates(rejected);
				wp.getCandidatesProvider().queryCandidates(wp.m_MaxExpectedCandidates, "Reject");
			}
			wp.Result();
			return grab("Reject");
		}

		@Override
		public String getMonkeyWord() throws UnknownProcessingException
		{
			return mainWP().getMonkeyWord();
		}

		@Override
		public WordProcessingResult RejectAll() throws Exception
		{
			return RejectProposals();
		}

		@Override
		public void TheCandidatesAreNotUsed(List<String> candidates)
		{
			mainWP().UnusedCandidates(candidates);
		}

		@Override
		public WordProcessingResult backspace() throws Exception
		{
			for (WordProcessing wp : activeWPs())
			{
				wp.Backspace(0);
				wp.Result();
			}
			return grab("backspace");
		}

		@Override
		public WordProcessingResult EndCompositWPStage()
		{
			mainWP().EndOfWordProcessingStage();
			return grab("EndCompositWPStage");
		}

		@Override
		public void readyToAddInContext(String sContext)
		{
			mainWP().setAddAlert(sContext);
		}

		@Override
		public void addAlertedContextToDictionary()
		{
			mainWP().addAlertedWord2Dictionary();
			fireWordAdded();
		}

		@Override
		public boolean canThisWordBeDeleted(String sFordId)
		{
			return mainWP().canThisWordBeDeleted(sFordId);
		}

		/**
		 * Adds the word being typed to the dictionary; an external request is not reported back.
		 */
		@Override
		public WordProcessingResult AddCurrentWordToDictionary(boolean bExtern)
		{
			try
			{
				mainWP().AddCurrentWord(bExtern);
				fireWordAdded();
			}
			catch (Exception e)
			{
				CLog.log("debug.exception", "MainFrame.AddCurrentWordToDictionary " + e.getMessage());
			}
			return grab("AddCurrentWordToDictionary");
		}

		@Override
		public WordProcessingResult LockWord()
		{
			WordProcessing wp = mainWP();
			wp.LockWord();
			wp.Result();
			return grab("LockWord");
		}

		@Override
		public boolean IsCorrectionMode(int iRole)
		{
			WordProcessing wp = m_mapWP.get(iRole);
			return wp != null && wp.IsExplicitCorrection();
		}

		/**
		 * Completes the word with s up to iEnd (all of s when iEnd is out of it); bOnlyWord
		 * completes it as a word without the chain.
		 */
		@Override
		public WordProcessingResult CompleteWordComponent(String s, int iEnd, boolean bOnlyWord) throws UnknownProcessingException
		{
			WordProcessing wp = mainWP();
			String sPart = iEnd > 0 && iEnd < s.length() ? s.substring(0, iEnd) : s;
			WordProcessingResult res = null;
			try
			{
				if (bOnlyWord)
					wp.BreakChain();
				res = wp.Complete(sPart);
			}
			catch (Exception e)
			{
				CLog.log("debug.exception", "MainFrame.CompleteWordComponent " + e.getMessage());
			}
			return grab(res, "CompleteWordComponent");
		}

		@Override
		public int get_indexInWord(int iRole) throws UnknownProcessingException
		{
			return roleWP(iRole).getIndex();
		}

		@Override
		public int get_SelectedWordPositionInCandidatesList()
		{
			return mainWP().getSelectedWordIndexInCandidatesList();
		}

		/**
		 * Whether the word of the role (Result.java asks role 2) was found.
		 */
		@Override
		public boolean get_LastResult(int iCandidateIndex) throws UnknownProcessingException
		{
			return roleWP(iCandidateIndex).getLastResult();
		}

		@Override
		public boolean get_Shift(String sKey)
		{
			return m_Capitalizer.isShift();
		}

		/**
		 * A negative bound ends the correction; otherwise correction starts at that index.
		 */
		@Override
		public void setExplictCorrection(int iBound, boolean bIndxMovin) throws UnknownProcessingException
		{
			WordProcessing wp = mainWP();
			wp.setExplicitCorrection(iBound >= 0);
			if (iBound >= 0 && bIndxMovin)
				wp.m_Word.setLocalIndex(iBound);
		}

		@Override
		public byte getCurrentlyEditedValue(int index)
		{
			byte[] values = mainWP().getValues();
			return values != null && index >= 0 && index < values.length ? values[index] : -1;
		}

		@Override
		public WordProcessingResult LookAround()
		{
			WordProcessing wp = mainWP();
			wp.LookAround();
			wp.Result();
			return grab("LookAround");
		}

		@Override
		public boolean isSevereInDictionary(int iRole) throws UnknownProcessingException
		{
			return roleWP(iRole).isInDictionary();
		}

		@Override
		public boolean getPersonalLexics()
		{
			return m_bPersonalLexics;
		}

		@Override
		public void setPersonalLexics(boolean b)
		{
			m_bPersonalLexics = b;
			for (WordProcessing wp : m_mapWP.values())
				wp.m_ISearch.LockPesonalLexics(!b);
		}

		@Override
		public void deleteAddWordContextAlert()
		{
			mainWP().removeWordContextAlert();
		}

		@Override
		public boolean hasAPrefix()
		{
			return mainWP().hasAPrefix();
		}

		@Override
		public void setPreferredLettersMode(boolean bFlag)
		{
			mainWP().set_PreferredLettersMode(bFlag);
		}

		@Override
		public void setURLContext()
		{
			mainWP().setURLContext();
		}

		@Override
		public void deleteCurrentWord()
		{
			mainWP().deleteWord();
		}

		@Override
		public void BreakChain()
		{
			for (WordProcessing wp : m_mapWP.values())
				wp.BreakChain();
		}

		@Override
		public void setMailContext()
		{
			mainWP().setMailContext();
		}

		@Override
		public void setStandardContext()
		{
			mainWP().setStandardContext();
		}

		@Override
		public ExtendedWordSearchInfo getMonkeyWordFakeInfo()
		{
			return mainWP().getMonkeyWordFakeInfo();
		}

		@Override
		public void DirectAddWordToDictionary(String sFocus, boolean bTemplatedParsing)
		{
			mainWP().directAddToDictionary(sFocus, bTemplatedParsing);
			fireWordAdded();
		}

		@Override
		public void forceShift(String sContext)
		{
			m_Capitalizer.forceShift();
		}

		@Override
		public boolean isSlowInput()
		{
			return mainWP().isSlowTyping();
		}

		@Override
		public boolean isUnaccurateInput()
		{
			return mainWP().isUnaccurateTyping();
		}

		@Override
		public boolean wasFullyPreciseInput()
		{
			return mainWP().isFullyPrecise();
		}

		@Override
		public Object getLoadedParam(String sParam)
		{
			return m_SymbolMap.Param(sParam);
		}

		@Override
		public Object saveRecentState()
		{
			return m_Gate.SaveRecentState();
		}

		@Override
		public boolean isFineTyping()
		{
			return mainWP().getFineTyping();
		}

		@Override
		public void replaceWord(String sFinal)
		{
			mainWP().replaceWord(sFinal);
		}

		@Override
		public char[] getMainSetFromGroup(int iGrp)
		{
			return m_SymbolMap.getMainSet(iGrp);
		}

		@Override
		public List<ExtendedWordSearchInfo> recomputeProperties(List<ExtendedWordSearchInfo> advised, int iFilterState,
				boolean bStrictd, IFilterList filterList)
		{
			return mainWP().recomputeMatch(advised, iFilterState, bStrictd, filterList);
		}

		@Override
		public void regsiterSetComparator2list(List<ExtendedWordSearchInfo> l, Class oSuppliedSearchInfoComparator)
		{
			try
			{
				m_ComparatorGenerator.setComparatorToList(oSuppliedSearchInfoComparator, l, mainWP());
			}
			catch (Exception e)
			{
				CLog.log("debug.exception", "MainFrame.regsiterSetComparator2list " + e.getMessage());
			}
		}

		@Override
		public IUpdateComparator getComparatorUpdate(Class oUpdateClass)
		{
			return m_ComparatorGenerator.getDataEntryForComparator(oUpdateClass);
		}

		/**
		 * The candidates from index iSetCandidateIndex on.
		 */
		@Override
		public String[] getNextCompletionCandidates(int iSetCandidateIndex) throws UnknownProcessingException
		{
			return candidateWords(mainWP(), iSetCandidateIndex);
		}

		@Override
		public WordProcessingResult RestoreFromSaved(Object oState)
		{
			return m_Gate.RestoreState(oState);
		}

		@Override
		public void setExternalCharsEncoder(Map<Character, Integer> oEncodedCharacters)
		{
			for (WordProcessing wp : m_mapWP.values())
				wp.setExternalEncoder(oEncodedCharacters);
		}

		@Override
		public boolean isForcedCaps()
		{
			return m_Capitalizer.m_bForce;
		}

		@Override
		public boolean get_Caps()
		{
			return m_Capitalizer.isCaps();
		}

		@Override
		public ArrayList<ExtendedWordSearchInfo> getExtendedSearchInfo()
		{
			return mainWP().getExtendedSearchInfo();
		}

		/**
		 * iSymbolGroup is the role.
		 */
		@Override
		public WordProgressState getWordProgressState(int iSymbolGroup) throws UnknownProcessingException
		{
			return roleWP(iSymbolGroup).getWordState();
		}

		/**
		 * Input counts as precise from words of iThreshold letters on; a threshold of 0 or less
		 * ends that.
		 */
		@Override
		public void PutOnPreciseDirection(int iThreshold)
		{
			WordProcessing wp = mainWP();
			wp.SetPrecise(iThreshold > 0 && wp.m_iWordLen >= iThreshold);
		}

		@Override
		public void StartCorrectioOnDemandFrom(int iPassContext)
		{
			mainWP().startCorrectionOnDemangFrom(iPassContext);
		}

		@Override
		public boolean doesInputContainPreciseSymbols()
		{
			return mainWP().doesContainPrecise();
		}

		@Override
		public void RemovePatternMode()
		{
			mainWP().RemovePatternMode();
		}

		/**
		 * Starts editing the word s; going backward into it keeps its letters as typed.
		 */
		@Override
		public WordProcessingResult SetWord(String s, boolean bBackward) throws Exception
		{
			WordProcessing wp = mainWP();
			wp.setWord(s, bBackward);
			wp.Result();
			return grab("SetWord");
		}

		@Override
		public boolean isCapitalCase()
		{
			return m_Capitalizer.State();
		}

		@Override
		public boolean isChainInDictionary()
		{
			return mainWP().isWordChain();
		}

		@Override
		public WordProcessingResult UndoLastOperation()
		{
			return m_Gate.undo();
		}

		@Override
		public boolean isAnyProcessingCorrection()
		{
			for (WordProcessing wp : m_mapWP.values())
				if (wp.IsExplicitCorrection())
					return true;
			return false;
		}

		@Override
		public void Reset()
		{
			for (WordProcessing wp : m_mapWP.values())
				wp.FullReset();
		}

		@Override
		public boolean IsIndexMoving()
		{
			WordProcessing wp = mainWP();
			return wp.IsExplicitCorrection() && wp.m_Word.getLocalIndex() >= 0;
		}

		@Override
		public int getCurrentSearchAdviseMode()
		{
			return mainWP().getCurrentAdviseMode();
		}

		/**
		 * The result for candidate iCandidateIndex, the word being typed left as it is.
		 */
		@Override
		public WordProcessingResult searchResult(int iCandidateIndex) throws UnknownProcessingException
		{
			ArrayList<ExtendedWordSearchInfo> list = mainWP().getExtendedSearchInfo();
			if (iCandidateIndex < 0 || iCandidateIndex >= list.size())
				throw new UnknownProcessingException(iCandidateIndex);
			ExtendedWordSearchInfo info = list.get(iCandidateIndex);
			try
			{
				WordProcessingResultImp.CreateInstance(info.isArtificial() ? WordProcessingResult.Result.NewWord
						: WordProcessingResult.Result.FoundInDictionary, info.getWord(), -1);
			}
			catch (Exception e)
			{
				CLog.log("debug.exception", "MainFrame.searchResult " + e.getMessage());
			}
			return grab("searchResult");
		}

		@Override
		public int[] getSuppotedSearchAdviseModes()
		{
			return mainWP().getSupportedModes();
		}

		@Override
		public boolean rizeToTopByPriority(ExtendedWordSearchInfo lwd)
		{
			return mainWP().riseWord(lwd);
		}

		@Override
		public void setSearchAccuracyModeSelect(en_search_mode emode)
		{
			for (WordProcessing wp : m_mapWP.values())
				wp.setAutoselectSearchComparator(emode);
		}

		@Override
		public void PulseFineNameContext()
		{
			mainWP().PulseFineNameContext();
		}

		@Override
		public void setPrecise(boolean bFine)
		{
			mainWP().SetPrecise(bFine);
		}

		/**
		 * Adds the word after the current search prefix; iPosition is its priority.
		 */
		@Override
		public void AddTermToCurrentDictionary(String sReformatted, int iPosition)
		{
			WordProcessing wp = mainWP();
			Word w = wp.m_Word.copy();
			w.setLocalWord(sReformatted);
			if (!w.isWordInPrefix())
				w.setMarkSymbol('\u00ba');
			wp.m_ISearch.TryAddCurrentWord(w.getFullWord(), iPosition);
			fireWordAdded();
		}

		@Override
		public void setPrefix(String sPrefix)
		{
			mainWP().setPrefixExternal(sPrefix);
		}

		@Override
		public String getSearchPrefix()
		{
			return mainWP().getPrefixWord();
		}

		@Override
		public void setPreferredLettersMode(int iIndex, boolean b) throws UnknownProcessingException
		{
			roleWP(iIndex).set_PreferredLettersMode(b);
		}

		@Override
		public void setPreciseForRole(int i, boolean b)
		{
			WordProcessing wp = m_mapWP.get(i);
			if (wp != null)
				wp.SetPrecise(b);
		}

		@Override
		public void setMinFrequency4AddedWord(int iFrequency)
		{
			for (WordProcessing wp : m_mapWP.values())
				wp.m_ISearch.setMinPriority4NewlyAddedWords(iFrequency);
		}

		@Override
		public void setLostBackspaceAlter(LostSpaceAlert oAlert)
		{
			mainWP().setLostSpaceAlert(oAlert);
		}

		@Override
		public void setEventSink(IWPEvents processingEvents)
		{
			mainWP().setEvents(processingEvents);
		}

		@Override
		public int getSymbolGroup()
		{
			return m_iLayer;
		}

		@Override
		public boolean isPreciseMode()
		{
			return mainWP().isPrecise();
		}

		@Override
		public void setPatternMode()
		{
			mainWP().SetPatternMode();
		}

		@Override
		public boolean isPatternMode()
		{
			return mainWP().isPattternMode();
		}

		@Override
		public void setBranchActiveSettings(int[] pws_Dbg)
		{
			m_setActive.clear();
			for (int iBranch : pws_Dbg)
				m_setActive.add(iBranch);
		}

		@Override
		public void setAutocorrectionOn(Boolean bPresentlyOn)
		{
			m_gmb.m_bAutoCorrect = bPresentlyOn;
			for (WordProcessing wp : m_mapWP.values())
				wp.setAutocorrectionOn(bPresentlyOn);
		}

		@Override
		public void setContent(InitializeParams oParams)
		{
			m_ContentUpdate.ChangeSource(oParams, null);
		}

		@Override
		public WordProcessingResult swipe(byte[] chrs, char[] syms)
		{
			WordProcessing wp = mainWP();
			wp.swipe(chrs, syms);
			wp.Result();
			return grab("swipe");
		}

		/**
		 * Sets string2 as the word following string; bForceAdd also adds both and the pair.
		 */
		@Override
		public WordProcessingResult WordChain(String string, String string2, boolean bForceAdd) throws Exception
		{
			WordProcessing wp = mainWP();
			if (bForceAdd && m_ExternalOperations.AddWordSet(string, string2, WORD_CONTEXT.blob))
				fireWordAdded();
			wp.setWord(string2, string, true);
			return grab("WordChain");
		}

		@Override
		public WordProcessingResult ScrollNext()
		{
			WordProcessing wp = mainWP();
			wp.Scroll();
			wp.Result();
			return grab("ScrollNext");
		}

		@Override
		public boolean isLegalChar(char chLegal)
		{
			return mainWP().isKnownChar(chLegal);
		}

		@Override
		public WordProcessingResult insertSpecialchar(char chSpecial)
		{
			WordProcessing wp = mainWP();
			wp.SpecialSymbol(chSpecial, 0, "insertSpecialchar");
			wp.Result();
			return grab("insertSpecialchar");
		}

		/**
		 * A swipe on key iX to sector iY adds that letter of the key.
		 */
		@Override
		public WordProcessingResult makeSwipe(int iX, int iY) throws Exception
		{
			mainWP().externalEncodeAndAdd(iY, iX);
			return grab("makeSwipe");
		}

		@Override
		public WordProcessingResult CompleteWord()
		{
			WordProcessingResult res = null;
			try
			{
				res = mainWP().Complete(null);
			}
			catch (Exception e)
			{
				CLog.log("debug.exception", "MainFrame.CompleteWord " + e.getMessage());
			}
			return grab(res, "CompleteWord");
		}

		@Override
		public WordProcessingResult predictAnyWord()
		{
			mainWP().predictAnyWord(true);
			return grab("predictAnyWord");
		}

		@Override
		public void offerAdviceMode(int iMode) throws Exception
		{
			mainWP().setAdviceMode(iMode);
		}

		/**
		 * Appends with the search advice in mode iLenght.
		 */
		@Override
		public WordProcessingResult Append(byte[] chrs, char[] syms, int iLenght) throws SizeException
		{
			for (WordProcessing wp : activeWPs())
				wp.Append(chrs, syms, iLenght);
			return grab("Append");
		}

		@Override
		public WordProcessingResult Append(byte[] chrs, char[] syms, boolean bPrecise) throws SizeException
		{
			if (!mainWP().isInProgress())
				fireWordBegin();
			for (WordProcessing wp : activeWPs())
				wp.Append(chrs, syms, bPrecise);
			return grab("Append");
		}

		@Override
		public WordProcessingResult Append(byte[] chrs, char[] syms, boolean[] preciseMarker) throws SizeException
		{
			if (!mainWP().isInProgress())
				fireWordBegin();
			for (WordProcessing wp : activeWPs())
				wp.Append(chrs, syms, preciseMarker);
			return grab("Append");
		}

		@Override
		public WordProcessingResult ContinueThisBranchProposales(int iBranch) throws UnknownProcessingException, Exception
		{
			WordProcessing wp = roleWP(iBranch);
			wp.getCandidatesProvider().queryCandidates(wp.m_MaxExpectedCandidates, "ContinueThisBranchProposales");
			wp.Result();
			return grab("ContinueThisBranchProposales");
		}

		@Override
		public WordProcessingResult DeleteThisWord(String sWord)
		{
			mainWP().deleteThisWord(sWord);
			return grab("DeleteThisWord");
		}

		/**
		 * The candidates from index iSetCandidateIndex on; bFlag searches them anew first.
		 */
		@Override
		public String[] NextCompletionCandidates(int iSetCandidateIndex, boolean bFlag) throws UnknownProcessingException
		{
			WordProcessing wp = mainWP();
			if (bFlag)
				wp.getCandidatesProvider().CompletionCandidates(false);
			return candidateWords(wp, iSetCandidateIndex);
		}

		@Override
		public void PassivateXor(int iBranch)
		{
			if (!m_setActive.remove(iBranch))
				m_setActive.add(iBranch);
		}

		@Override
		public WordProcessingResult RejectProposals()
		{
			WordProcessing wp = mainWP();
			wp.setRejectMode();
			wp.getCandidatesProvider().queryCandidates(wp.m_MaxExpectedCandidates, "RejectProposals");
			wp.Result();
			return grab("RejectProposals");
		}

		@Override
		public void ResetRoleActivities()
		{
			for (WordProcessing wp : m_mapWP.values())
				wp.BreakChain();
		}

		@Override
		public void UnShift(String sContext)
		{
			m_Capitalizer.unShift();
			m_Capitalizer.downFlags();
		}

		@Override
		public void forgetAlerts()
		{
			mainWP().forgetAlerts();
		}

		/**
		 * The bundle of the last letter typed: the letter and its accents.
		 */
		@Override
		public SymbolBundle getCurrentSymbolInfo()
		{
			String sMonkey = mainWP().getMonkeyWord();
			SymbolBundle bundle = null;
			if (sMonkey.length() > 0)
			{
				char c = sMonkey.charAt(sMonkey.length() - 1);
				bundle = bundleOf(c);
				if (bundle == null)
				{
					bundle = new SymbolBundle();
					bundle.m_sSymbol = String.valueOf(c);
					bundle.m_iValue = (int) m_SymbolMap.Encode(c);
				}
			}
			return bundle;
		}

		@Override
		public char getNormalAlphabetCharacter(int iGroup, int iIndex)
		{
			return mainWP().getNormalAlphabetChar(iIndex, iGroup);
		}

		@Override
		public int getRiseByPriorityPermission(ExtendedWordSearchInfo oInfo)
		{
			return mainWP().getRizeByPriorityPermission(oInfo);
		}

		@Override
		public String[] get_WebURIList()
		{
			return mainWP().m_sAutoURLPrefix.clone();
		}

		@Override
		public GeneralManagementBlock gmbAccess()
		{
			return m_gmb;
		}

		@Override
		public boolean isEditingAWord()
		{
			return mainWP().isInProgress();
		}

		@Override
		public void markWordAsUnaccurate()
		{
			mainWP().thisWordIsUnaccurate();
		}

		@Override
		public void setNamesAlert()
		{
			mainWP().setNamesAlert();
		}
	}

	// ------------------------------------------------------------------------------------------
	// keys and motion

	/**
	 * Key codes carry the key (the symbol group) in their low byte; TOUCH_BUTTON_MASK marks keys
	 * of the touch screen. A key counts on release: a swipe to a sector adds the letter on that
	 * sector, a tap adds the key as ambiguous input.
	 */
	class KeyEvent implements IKeyEvent
	{
		@Override
		public WordProcessingResult press(int i, int j, int k) throws Exception
		{
			m_KeyState.PressButton(i, j, 0, k >= 0 ? Integer.valueOf(k) : null);
			return grab("press");
		}

		@Override
		public WordProcessingResult release(int i, int j) throws Exception
		{
			boolean bActive = m_KeyState.isActiveKey(i);
			if (m_KeyState.releaseButton(i) == -1 || !bActive)
				return grab("release");
			int iButton = i & 0xFF;
			m_iLastButton = iButton;
			MotionControlBase.MotionVector mv = j >= 0 ? MotionControlBase.queryMotion(j) : null;
			int iSector = mv == null ? 0 : mv.getCurrentSector();
			String sSymbol = iSector > 0 ? symbolOf(iSector, iButton) : null;
			if (sSymbol != null && sSymbol.length() == 1)
			{
				char c = sSymbol.charAt(0);
				if (m_iLayer == INITIAL_LAYER)
					return m_WPCB.Append(new byte[] { m_SymbolMap.Encode(c) }, new char[] { c }, true);
				return m_WPCB.insertSpecialchar(c);
			}
			if (m_iLayer != INITIAL_LAYER || m_SymbolMap.getAlpabeticContainer(iButton) == null)
				return grab("release");
			return m_WPCB.Append(new byte[] { (byte) iButton }, new char[] { tapSymbolOf(iButton) }, false);
		}
	}

	/**
	 * Follows the motion paths of MotionControlBase and the sector each one points to. With
	 * immediate processing a move updates the sector at once, otherwise only the up does.
	 */
	class VectorProcessor implements IMotionProcessor
	{
		boolean m_bImmediate = true;
		int m_iSector = 0;

		IVectorProcess process()
		{
			return MotionControlBase.sm_VectorProcessor.m_IVectorProcess;
		}

		MotionControlBase control()
		{
			MotionControlBase control = MotionControlBase.getInstance();
			if (control == null)
				control = MotionControlBase.CreateInstance(MotionControlBase.class);
			return control;
		}

		@Override
		public double getCenterRadius()
		{
			return process().getCenterRadius();
		}

		/**
		 * The center sector sends the swipe back.
		 */
		@Override
		public boolean isForceBack(int iSectorCode)
		{
			return iSectorCode == 0;
		}

		/**
		 * The new path gets a recent point of its own, so moves leave its start point in place.
		 */
		@Override
		public void MotionDown(int i, Point2D point)
		{
			MotionControlBase.MotionVector mv = control().GenerateNewMotionPath(point, i);
			if (mv != null)
				mv.m_RecentPoint = point.copy();
			m_iSector = 0;
		}

		@Override
		public void MotionMove(int i, Point2D point)
		{
			MotionControlBase control = control();
			MotionControlBase.MotionVector mv = control.AddMoveEvent(i, point);
			if (mv != null && m_bImmediate)
			{
				control.UpdateVector(mv, point.x, point.y);
				m_iSector = mv.getCurrentSector();
			}
		}

		@Override
		public void MotionUp(int i, Point2D point)
		{
			MotionControlBase control = control();
			if (MotionControlBase.m_Post == null)
				MotionControlBase.m_Post = control.new PostProcessingRemain();
			control.m_iRecentChannel = i;
			MotionControlBase.MotionVector mv = control.AddUpEvent(i, point);
			if (mv != null)
				m_iSector = mv.getCurrentSector();
		}

		@Override
		public void setCenterRadius(double radius)
		{
			process().setCenterRadius(radius);
		}

		@Override
		public void immediateProcessing(boolean b)
		{
			m_bImmediate = b;
		}

		@Override
		public void RecomputeSectorInfo(int sector, double centerRadiusCounter)
		{
			MotionControlBase.MotionVector mv = MotionControlBase.getRecentMotionVector();
			if (mv != null)
			{
				mv.RecomputeForNewCenter(centerRadiusCounter);
				m_iSector = mv.getCurrentSector();
			}
			else
				m_iSector = sector;
		}

		@Override
		public int sector()
		{
			return m_iSector;
		}

		/**
		 * The direction of the sector's middle, in radians from east.
		 */
		@Override
		public double angle(int sector)
		{
			return sector <= 0 ? 0 : (sector - 1) * 2 * Math.PI / VectorProcessorContainer.SECTORS;
		}

		/**
		 * How far from the center the sector begins: 0 for the center, the center radius for the
		 * others.
		 */
		@Override
		public double rad(int sector)
		{
			return sector <= 0 ? 0 : process().getCenterRadius();
		}

		/**
		 * d is the length of a swipe step, the width of one ring of sectors.
		 */
		@Override
		public void setLevel(double d)
		{
			process().setLevelRadius(d);
		}
	}

	// ------------------------------------------------------------------------------------------
	// content

	class ContentUpdate implements IContentUpdate
	{
		/**
		 * Loads the language in oParams instead of the current one.
		 */
		@Override
		public void ChangeSource(InitializeParams oParams, Object[] oParam)
		{
			try
			{
				if (oParams.m_IFSAccess == null)
					oParams.m_IFSAccess = m_Params.m_IFSAccess;
				LoadLanguage(oParams);
				m_IReport.WPActivationComplete();
			}
			catch (Exception e)
			{
				m_IReport.WPActivationFailure(e.getMessage());
			}
		}
	}

	/**
	 * Adds words to the dictionary of a language without loading its symbol map, as for
	 * importing contacts or texts.
	 */
	class OutstandAccess implements IOutstandResouceAccess
	{
		DirctSearchAccess m_Access = null;

		@Override
		public void Initialize(InitializeParams oParams)
		{
			m_Access = new DirctSearchAccess();
			m_Access.LoadContent(oParams.m_IFSAccess, oParams.m_Language);
			m_Access.m_Dictionary.Load();
		}

		@Override
		public void AddWordSet(String sName, String sValue, WORD_CONTEXT context) throws OutstandOperationException
		{
			AddPersonalWordSet(sName, sValue, context, 0);
		}

		/**
		 * Adds sValue, and with sName before it also sName and the pair, at the given priority.
		 */
		@Override
		public void AddPersonalWordSet(String sName, String sValue, WORD_CONTEXT context, int priority) throws OutstandOperationException
		{
			if (m_Access == null)
				throw new OutstandOperationException("NOT_INITIALIZED");
			ArrayList<String> words = new ArrayList<String>();
			words.add('\u00ba' + sValue);
			if (sName != null)
			{
				words.add('\u00ba' + sName);
				words.add(sName + '\u00ba' + sValue);
			}
			for (String s : words)
			{
				if (m_Access.m_Dictionary.isInvalidWord(s))
					throw new OutstandOperationException("INVALID_WORD " + s);
				m_Access.m_Engine.TryAddCurrentWord(s, priority);
			}
		}

		@Override
		public void Recycle()
		{
			if (m_Access != null)
			{
				m_Access.m_Dictionary.persist();
				m_Access.m_Dictionary.Cleanup();
			}
			m_Access = null;
		}
	}

	/**
	 * Direct access to the word processing of the main role, for emulating input.
	 */
	IEmulator m_Emulator = new IEmulator()
	{
		@Override
		public void Init(IFSAccess fsAccess, ILanguage oDefaultLang, InputStream inpstrmIn)
		{
			InitializeParams params = new InitializeParams();
			params.m_IFSAccess = fsAccess;
			params.m_Language = oDefaultLang;
			params.m_SymbolMapInput = inpstrmIn;
			params.m_IDebug = CLog.m_ILog;
			m_ContentUpdate.ChangeSource(params, null);
		}

		@Override
		public WordProcessingResult AddValues(byte[] vector, char[] chrs) throws Exception
		{
			mainWP().AddValues(vector, chrs);
			return grab("AddValues");
		}

		@Override
		public void EmulateValuesVector(byte[] abyVals)
		{
			mainWP().setValues(abyVals);
		}

		/**
		 * The main role's word processing works on oDict, encoded by oMap.
		 */
		@Override
		public void InitWithDictionary(SkDictionary oDict, IMap oMap)
		{
			WordProcessing wp = mainWP();
			wp.setEncoder(oMap);
			wp.setDictionary(oDict);
			wp.FullReset();
		}

		@Override
		public ArrayList<ExtendedWordSearchInfo> getSearchStatistics()
		{
			return mainWP().getExtendedSearchInfo();
		}
	};
}
