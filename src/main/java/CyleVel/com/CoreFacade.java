package CyleVel.com;

import CyleVel.com.interactions.Point2D;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the abstract entry point of the engine and the namespace for its shared types. A
 * subclass supplies initialization, the object gate and the resource access.
 */
public abstract class CoreFacade implements IGPSink {

    static final boolean ENABLE_EMULATOR = true;
    /**
     * The reset flags are distinct single bits (1, 2, 4, 8), so they can be OR-ed together.
     * RESET_WP is 4 and RESET_STATE is 8, so they are not declared in value order.
     */
    public static final int RESET_KEYS = 1;
    public static final int RESET_MOTION = 2;
    public static final int RESET_STATE = 8;
    public static final int RESET_WP = 4;
    static int INITIAL_LAYER = 0;
    static int MODE_LAYER = 1;

    /**
     * Any failure while loading reaches the caller as an exception.
     */
    public abstract void LoadInit(TaskFactory oFactory, InitializeParams oParams, IActivationReport oReport) throws Exception;

    public abstract ICoreObjectGate getGate();

    public abstract IOutstandResouceAccess outstandAccess();
    
    public enum WORD_CONTEXT {
    	blob,
    	contact,
    }
    

    /**
     * This is an inner class, not a static one, so creating one needs an enclosing CoreFacade
     * instance, and the constructor is package-private. The message is "OutstandOperationError="
     * followed by the cause.
     */
    public class OutstandOperationException extends Exception {
        OutstandOperationException(String sCause) {
            super("OutstandOperationError=" + sCause);
        }
    }

    public interface IOutstandResouceAccess {
        
        void Initialize(InitializeParams oParams);

        void AddWordSet(String sName, String sValue, WORD_CONTEXT context) throws OutstandOperationException;

        void AddPersonalWordSet(String sName, String sValue, WORD_CONTEXT context, int priority) throws OutstandOperationException;
        
        void Recycle();

    }

    public  interface ICoreObjectGate {

        WordProcessingResult undo();

        WordProcessingResult Undo();

        boolean hasUndo();

        void forgetUndo();

        void keepUndo();

        WordProcessingResult RebirthWP();

        WordProcessingResult FinalizeWP(int iReward);
        
        WordProcessingResult FinalizeFineTunning();
        
        WordProcessingResult FinalizeWP(String s) throws Exception;

        void setLog(ILog log);

        public Object SaveRecentState();

        public WordProcessingResult RestoreState(Object state);

        public void MarkVectorForClick(MotionControlBase.MotionVector mv);

        public void SetWordsSaveThreshold(int iWords);

        public ISymbolic accessSymbolicInfo();

        public ICoreConnectionPoint getEventConnectionPoint();

        public void MarkVectorAsDummy(int iMarkerIndex);

        public IProfile prepareProfiler();

        public IEmulator getDirectAccess();

        public WordProcessingResult grabRecentResult();

        public void ShutDown();

        public int GetPreAreasNumber(int iMode);

        public MotionControlBase CreateMotionControl(Class clazz);

        public int GetButtonAreasNumber(int iMode);

        public int getLayer();

        public String GetModeSectors(int iMode);

        public String GetPreSymbolByArea(int iArea, int iMode);
        
        public String GetPreciseSymbolByArea(int iArea, int iMode);

        public int GetPreSectorByArea(int iArea, int iMode);

        public int GetAmbSectorByArea(int iArea, int iMode);

        public void RestoreLayer();

        public void NextLayer(boolean bBack);

        public String get_Intent();

        public String get_State();

        public void IgnoreButton(int iIndex);

        public void IgnoreButton();

        public void Reset(int iAdvise);

        public void Reset(int iAdvise, int iKeys);

        public String SymbolForThisSector(int iSector, int iButtonIndex);

        public int GetAdviseAmbigues();

        public int GetAdvisePrecise();

        public int SwipeActionStatus();

        public String TrigSwipe(int iMode, MotionControlBase.MotionVector vector);

        public String TrigSwipe();

        public IMotionProcessor getVectorProcessor();

        public IKeyEvent getKeyEvent();

        public void EndOfSession();

        public String getPrompt();

        public void ChangeLayer(int iLayer, boolean bAbsolute);

        public void ChangeLayer(int i);

        public IWordProcessingCB getWordProcessingCB();

        public boolean TrySetFineTunningSwipe();

        public void FineSymbolTunningOn();

        public boolean HasFineTunningCorrection();

        public SymbolBundle getPendingBundle();

        public ISymbolMapAccess accessSymbolMap();

        void SetPathModeOfWP(String sParam1, InitializeParams oParams) throws ComponentException;

        void SetGeneralWPMode(String sParam, InitializeParams oParams) throws ComponentException;

        IContentUpdate accessContentUpdate();

        WordProcessingResult FinalizeWordProcessingSetChain(String s) throws Exception;

        void setAsyncRequestSynchronizer(final ISyncAsynchronousRequest syncRequester);

		IContentExternalOperations getExternalContentManagementOperations();
        
    }

    
    public interface ILog {
        void Log(String sGroup, String sText);
    }

    /**
     * regulates how the correction algorithm follows in the time the user tap (accurate) input or/and the slide (ambiguous)
     */
    public static class WORD_PROCESSING_BRANCH{
    	/** the ambiguous branch, which searches for a single ambiguous vector such as combination of all symbols. By its nature this process is time consuming.<br>
    	 * for swipe this branch stands for the motive when the user does swipe, also it contains the monkey word substitution*/
    	public static final int  ADDITIONAL_AMBIGIOUS_BRANCH = 2;
    	/**the branch which treat as involed the code of the key the user uses as coordinates function, that is not to allow slide between areas. This branch easily serves the fast input but may loose control if the user actually does ambiguous component in the word.*/
    	public static final int ALWAYS_PRECISE_BRANCH = 1;
    	/**
    	 * the classical processing that supposes for each tap (even multitap) the system is able to infer the character the user means. for ambiguous slides though the engine uses the code of the key for orientation and approximate position of the character
    	 * */
    	public static final int COMMON_BRANCH = 3;
    	
    }
    
  /**
   * these are the roles the individual words may play in the correction and prediction flow. The purpose is not only to regulate flow but also to associate environment aspects such as whether the word may be added to dictionary, should be added to dictionary, etc. 
   * */
    public static class WORD_ROLE{
    	/** present also when the word is not defined at all and is used for general regulation*/
    	public static final int INCIDENT = 0;
    	/**the default role assuming any role is absent*/
    	public static final int ACTUAL = 1;
    	/** role have the words from which the current word may start next ones*/
    	public static final int CHAIN = 2;
    	/** the word may provide context for whether the current edited word should be in dictionary*/
    	public String WORD;
    	/**its position in the word sequence (0 is the current edited one, -1 is the first chain. -2,-3 etc are the other chains*/
    	public int position=0;
    	
    }
    
	/** the interface by which engine communicates with JavaHandler object to process external events (e.g. edit of words, definition of role words, regulated flow of what to be left, added, definition in dicitonary etc.)
	 */
    public interface IWPEvents {

        int PLACE_HOLDER = 1;
        
        /**
         * permits certain behavior (the trick is a word in discourse may ask for direct add but this may not make sense at times we at least should notify what )<br>
         * {@value AMBIGIOUS_ADD} is when the word may be added only if contains correct symbols (i.e. the stream of entered values was with precise symbols, not ambiugous)<br>
         * */
        int AMBIGIOUS_ADD = 2;
        
    	/**whether the word should be added to the dictionary; we should know not only whether to add but also what exactly to add
    	 * @param sRole how the word position refers to the actual word.*/
        WORD_ROLE[] Advise(int sRole);
        
        /**whether we intend initially to edit the word in caps*/
        void letterCaseChanged(boolean bCaps);
        
        /**means that the editor field (most often this is the last word in discourse procssor) is empty*/
        public void wordEmptyOnBackspace(boolean bForBackSpace);
        
        /** we have to inform we are into special mode*/
        public void wordProcessingOn();
        
        /**and when it ends we should know this*/
        public void wordProcessingOff();
        
        public void PendingOperationResult(WordProcessingResult res);
    }

    public interface IFilterList {
        boolean pass(ExtendedWordSearchInfo oInfo);
    }

    public interface IWordProcessingCB{

        int ERROR_CANNOT_RISE_PREDICTION = -1;
        int ERROR_CANNOT_RIZE_MISSPELLED = -2;

    	void HeaderContext();

		void NoHeaderContext();
		
		boolean PulseLongWordPrefference();

		void pulseShift();

		boolean IsHeaderContext();

		void NewSessionChain(String string);

		void setMaxExpectedCandidates(int iMax);

		void setWPBranchRoles(int[] branchTypesForRole);

		en_search_mode getSearchAccuracyModeSelect();

		boolean getPreferredLettersMode(int iRole) throws UnknownProcessingException;

		WordProcessingResult setThisCandidate(int iCandidate, int iRole) throws UnknownProcessingException;

		boolean getAutocorrectionOn();

		WordProcessingResult appendSpelhelp(int iLen) throws SizeException;

		WordProcessingResult setNextCandidate(int iCandidate) throws UnknownProcessingException;

		String[] get_CandidatesList(int iRole) throws UnknownProcessingException;

		String get_Word(int iRole) throws UnknownProcessingException;

		void CapsLock(boolean bSticky);

		void useHightMatch(boolean bActivate);

		void SetSevereField(boolean bSevere);

		WordProcessingResult lookup(byte[] chrs, char[] syms,
				boolean[] preciseMarker) throws SizeException;
		
		boolean[] SearchAll(String s);

		void BeginHistoryTrail();

		void EndHistoryTrail(boolean bFlag);

		void AmbigiousSearch(boolean b);

		void SwitchCaps();

		void Activate(int iBranch, boolean bStart);

		void Passivate(int iBranch);

		WordProcessingResult Reject(int iIndex) throws UnknownProcessingException, Exception;

		String getMonkeyWord() throws UnknownProcessingException;

		WordProcessingResult RejectAll() throws Exception;

		void TheCandidatesAreNotUsed(List<String> candidates);

		WordProcessingResult backspace() throws Exception;

		WordProcessingResult EndCompositWPStage();

		void readyToAddInContext(String sContext);

		void addAlertedContextToDictionary();

		boolean canThisWordBeDeleted(String sFordId);

		WordProcessingResult AddCurrentWordToDictionary(boolean bExtern);

		WordProcessingResult LockWord();

		boolean IsCorrectionMode(int iRole);

		WordProcessingResult CompleteWordComponent(String s, int iEnd, boolean bOnlyWord) throws UnknownProcessingException;

		int get_indexInWord(int iRole) throws UnknownProcessingException;

		/**this is the index in the candidate list that is currently selected and the word is visualized.*/
		int get_SelectedWordPositionInCandidatesList();

		boolean get_LastResult(int iCandidateIndex)throws UnknownProcessingException;

		boolean get_Shift(String sKey);

		/** defines the run time the user takes for correction, like how much candidates to compute etc*/
		void setExplictCorrection(int iBound, boolean bIndxMovin)throws UnknownProcessingException;

		byte getCurrentlyEditedValue(int index) ;

		WordProcessingResult LookAround();

		boolean isSevereInDictionary(int iRole) throws UnknownProcessingException;

		boolean getPersonalLexics();

		void setPersonalLexics(boolean b);
		
		public void deleteAddWordContextAlert();

		boolean hasAPrefix();

		/**
		 * tells if when the user completions list are presented by the auto correction the correction is continued, if not, the correction is rejected*/
		void setPreferredLettersMode(boolean bFlag);

		void setURLContext();

		void deleteCurrentWord();
		
		void BreakChain();

		void setMailContext();

		void setStandardContext();

		/** the monkey (or "dull" word is the word the current candidates from the dictionary would orientate at if the dictionary was deleted. This is the guessed word the user really 
		intend to type and the position is the position of the last different symbol. The differencencing letters are highlighted by the composition, 
		coming from keys to ensure the selected words wins respect to it.
		*/
		ExtendedWordSearchInfo getMonkeyWordFakeInfo();

		void DirectAddWordToDictionary(String sFocus, boolean bTemplatedParsing);

		public void forceShift(String sContext);

		boolean isSlowInput();

		public boolean isUnaccurateInput();

		boolean wasFullyPreciseInput();

		Object getLoadedParam(String sParam);

		Object saveRecentState();

		boolean isFineTyping();

		void replaceWord(String sFinal);

		char[] getMainSetFromGroup(int iGrp);

		List<ExtendedWordSearchInfo> recomputeProperties(List<ExtendedWordSearchInfo> advised,
				int iFilterState, boolean bStrictd, IFilterList filterList);

		void regsiterSetComparator2list(List<ExtendedWordSearchInfo> l,
				Class oSuppliedSearchInfoComparator) ;

		IUpdateComparator getComparatorUpdate(Class oUpdateClass);

		String[] getNextCompletionCandidates(int iSetCandidateIndex)
				throws UnknownProcessingException;

		WordProcessingResult RestoreFromSaved(Object oState);

		void setExternalCharsEncoder(Map<Character, Integer> oEncodedCharacters);

		boolean isForcedCaps();

		boolean get_Caps();

		ArrayList<ExtendedWordSearchInfo> getExtendedSearchInfo();

		WordProgressState getWordProgressState(int iSymbolGroup) throws UnknownProcessingException;

		void PutOnPreciseDirection(int iThreshold);

		void StartCorrectioOnDemandFrom(int iPassContext);

		boolean doesInputContainPreciseSymbols();

		void RemovePatternMode();

		WordProcessingResult SetWord(String s, boolean bBackward) throws Exception;

		boolean isCapitalCase();

		boolean isChainInDictionary();

		WordProcessingResult UndoLastOperation();

		boolean isAnyProcessingCorrection();

		void Reset();

		boolean IsIndexMoving();

		int getCurrentSearchAdviseMode();

		WordProcessingResult searchResult(int iCandidateIndex) throws UnknownProcessingException;

		int[] getSuppotedSearchAdviseModes();

		boolean rizeToTopByPriority(ExtendedWordSearchInfo lwd);
		
		void setSearchAccuracyModeSelect(en_search_mode emode);
		
		void PulseFineNameContext();

		void setPrecise(boolean bFine);
		
		/**
		 * adds a (e.g. loaded from file) word respect to argument (position). The actual effect depends on the actual dictionary.
		 * @param sReformatted the word to add, may be even template
		 * @param iPosition
		 * @see #setPrefix(String)
		 */
		void AddTermToCurrentDictionary(String sReformatted, int iPosition);

		void setPrefix(String sPrefix);

		String getSearchPrefix();

		void setPreferredLettersMode(int iIndex, boolean b)throws UnknownProcessingException;

		void setPreciseForRole(int i, boolean b);

		void setMinFrequency4AddedWord(int iFrequency);

		void setLostBackspaceAlter(LostSpaceAlert oAlert);

		void setEventSink(IWPEvents processingEvents);

		int getSymbolGroup();

		boolean isPreciseMode();

		public void setPatternMode();

		boolean isPatternMode();

		void setBranchActiveSettings(int[] pws_Dbg);

		void setAutocorrectionOn(Boolean bPresentlyOn);

		void setContent(InitializeParams oParams);
		
		WordProcessingResult swipe(byte[] chrs, char[] syms);

		WordProcessingResult WordChain(String string, String string2, boolean bForceAdd) throws Exception;

		WordProcessingResult ScrollNext();
		
		boolean isLegalChar(char chLegal);

		WordProcessingResult insertSpecialchar(char chSpecial);

		WordProcessingResult makeSwipe(int iX, int iY) throws Exception;

		WordProcessingResult CompleteWord();

		WordProcessingResult predictAnyWord();

		void offerAdviceMode(int iMode) throws Exception;

		WordProcessingResult Append(byte[] chrs, char[] syms, int iLenght) throws SizeException;

		WordProcessingResult Append(byte[] chrs, char[] syms, boolean bPrecise) throws SizeException;

		WordProcessingResult Append(byte[] chrs, char[] syms, boolean[] preciseMarker) throws SizeException;

		WordProcessingResult ContinueThisBranchProposales(int iBranch) throws UnknownProcessingException, Exception;

		WordProcessingResult DeleteThisWord(String sWord);

		String[] NextCompletionCandidates(int iSetCandidateIndex, boolean bFlag) throws UnknownProcessingException;

		void PassivateXor(int iBranch);

		WordProcessingResult RejectProposals();

		/**
		 * This method cleares the words from which the current word will become chain.
		 * */
		void ResetRoleActivities();

		void UnShift(String sContext);

		void forgetAlerts();

		SymbolBundle getCurrentSymbolInfo();

		char getNormalAlphabetCharacter(int iGroup, int iIndex);

		int getRiseByPriorityPermission(ExtendedWordSearchInfo oInfo);

		String[] get_WebURIList();

		GeneralManagementBlock gmbAccess();

		boolean isEditingAWord();

		void markWordAsUnaccurate();

		void setNamesAlert();

		class LostSpaceAlert {
			public char[] m_symbolSet = null;
			public byte[] m_keySet = null;
		}

		enum en_search_mode{
			fine, 
			coarse, 
			auto_by_interval, 
			auto_by_standard_dev;
		}

		}

   
   
    interface IAdviseSearch{
    	
    	boolean canContinue(int iCurrentLen, int iCurrentSuffixLen, int iPassNumber, int iThreshold, int iMax);

    	void setProperties(final Map<String, String> languageProperties);
    	
    	/**
         * defines the following:<br> how much lookups beyond the suffix.<br> how much flexibility in finer lookups in standard search.<br> how well can fallback standard search.<br> if keep (up to the given minimum length=) the current results.<br>
         */
    	boolean onSearchStage(List<ExtendedWordSearchInfo> collected, int iWCounter, int iSearchCycle);
    	
    	
    	IRangingMatch getRanging(int iPass);
    	
    	/**Returns the selected mode for lookup*/
    	int getCurrentMode();
    	
    	/**sets the mode for lookup*/
    	void setMode(int iMode) ;

    	int[] getSupportedModes();
        
		void update(InitializeParams oParams);
		
		void reset();

		void setRawCharset(char[] charmap);
		
		IRawSetAnalyser getRawSetAnalyser();

		void setAccentMap(Map<Character, Character> oAccents);
		
		void adapt(int iUnsupportedImplementedMode, Object oParam);

		/**
		 * ************************************************************************************************************
		 * @param n the number of outmost matching words where the evaluation takes place (e.g. standard dev, take the mean). Greater n make the decision more correct for long lists
		 *            but uses more resources
		 * */
		
    	boolean lengthClusterPassed(int iCounter, AdvisorData<List<ExtendedWordSearchInfo>> lwd, int iCurrentSuffixLen, int n, int m);
    }
    
    interface IAdviseSearchAdaptable extends IAdviseSearch{
    	
    	void command(int iCommandId, Object oCommandParams);
    }
    
    public interface IRawSetAnalyser{
    	
    	/**
    	 * ********************************************************************************************************************
    	 * @param p the raw layout proposal, could be e.g.  abc%d%e%fghij"k%l%m"n%o%p%"q%r%s%t%u%v"w%x%y%z" 
    	 * @param n number of actual symbols for multitap
    	 * 
    	 * */
		float getAverageDeviationInLayout(char[] p, byte[] n) ;
    }

    public interface IExtendedSearchInfoComparator {
        int compare(ExtendedWordSearchInfo oFirst, ExtendedWordSearchInfo oSecond);

        IUpdateComparator getUpdateEntry();
    }
    
    interface IRangingMatch{
    	void beginMatchEstimate();
    	/**
    	 * ************************************************************************************************************
    	 * @param iRankOfEditedValue is the index of the edited value in the coded alphabet. May be used one way or another
    	 * */
		
		void estimateMatchNext(byte iCurrentLen, byte iConcurencySame, char cEditedValue, int iRankOfEditedValue);

		boolean tryEntry(float fMatch, int iXContexlen, int iRankOfEditedValue, int iConsuming);

		int highMatchLower(int iXContexlen, int iRankOfEditedValue);
		
		/**
		 * how big is the match in hte range from 0 to 1
		 * */
		
		float getEstimatedMatch();
		
		float[] getCoarsingSteps();

		float getCoarsingStep();

		
		/**
		 * ************************************************************************************************************
		 * @param iFrom entry from which to count matches
		 * */
		
		ArrayList<ExtendedWordSearchInfo> getOustandingMatchList(int iFrom, int iTo);
		
		Set<Character> getMarginals();
	}

    public interface IActivationReport {
        void WPActivationFailure(String sDetails);

        void WPActivationComplete();

        void SymbolReadMapOK();

        void SymbolMapReadFailure(String sDetails);

    }

    public interface InspectionEvent {
        void DictionaryLoadEnd(long lTime);

        void DictionaryLoadStart();

        void LoadEnd(long lTime);

        void LoadStart();

        void SymbolLoadEnd(long lTime);

        void SymbolLoadStart();
    }

    public static class NotificationEvent {

        /**
         * Events form a singly linked chain. m_Next links to the following event, and m_Curr is a
         * read cursor owned by this node that starts at the node itself.
         */
        NotificationEvent m_Next = null;
        NotificationEvent m_Curr = this;

        Object m_ID;
        Object[] m_Args;
        
        public NotificationEvent(Object ID, Object Args[]){
            m_ID = ID;
            m_Args = Args;
        }
        
        /**
         * The event is created with null arguments and SetWord then supplies them, so getWord on
         * the result returns sWord.
         */
        public static NotificationEvent GenerateAddWord(Object sender, String sWord){
            NotificationEvent ev = new NotificationEvent(CoreFacade.FacadeEvent.ForceAddWord, null);
            ev.SetWord(sender, sWord);
            return ev;
        }

        Object getID(){
            return m_ID;
        }

        Object[] getArguments(){
            return m_Args;
        }

        /**
         * Replaces any previous arguments with a five-slot array: slot 0 holds the sender, 1 the
         * time in milliseconds and 2 the word. Slots 3 and 4 stay null.
         */
        void SetWord(Object sender, String sWord){
            m_Args = new Object[5];
            m_Args[0] = sender;
            m_Args[1] = System.currentTimeMillis();
            m_Args[2] = sWord;
         }

        /**
         * Yields null when the arguments are null, shorter than three, or slot 2 is not a String.
         * The exception is logged and swallowed, not passed on.
         */
        String getWord(){
            String s = null;
            try{
                s = (String) m_Args[2];
            }catch(Exception ex){
                CLog.log("debug.exception", "603 Message = " + ex.getMessage());
            }
            return s;
        }

        /**
         * Walks from this node to the last one, so the cost grows with the chain length. A chain
         * that links back into itself makes this loop forever.
         */
        NotificationEvent tail(){
            NotificationEvent res = this;
            while(res.m_Next != null)
                res = res.m_Next;

            return res;
        }

        /**
         * Returns the event under the cursor, then advances it. On a fresh head the first call
         * yields the head itself and later calls walk the chain. Once the end is passed, every
         * call returns null, because the cursor is never rewound.
         */
        NotificationEvent moveNext(){
            NotificationEvent res = m_Curr;
            if(m_Curr!=null)
                m_Curr = m_Curr.m_Next;

            return res;
        }

        /**
         * Links ev after the current tail, and if ev already heads its own chain, that whole chain
         * is attached. The read cursor is not reset, so once moveNext has run past the end, an
         * appended event is never reached through it.
         */
        public void Append(NotificationEvent ev){
            NotificationEvent last = tail();
            last.m_Next = ev;
        }
    }

    public interface IContentUpdate {
        
        void ChangeSource(InitializeParams oParams, Object oParam[]);
    }

    public interface ICoreConnectionPoint {

        void RegisterSink(IEvents piEvents, boolean bOn);

        void RemoveSink(IEvents piEvents);

    }

    public interface IEvents {
        /**
         * just notification a word was added to any of the internal dictionaries.
         * */
        void WordAdded();

        void WordBegin();

        void wpFinalized(String[] sWords);
     }

    public interface IEmulator {

        void Init(IFSAccess fsAccess, ILanguage oDefaultLang, InputStream inpstrmIn);

        WordProcessingResult AddValues(byte vector[], char chrs[]) throws Exception;

        void EmulateValuesVector(byte abyVals[]);

        void InitWithDictionary(SkDictionary oDict, IMap oMap);

		ArrayList<ExtendedWordSearchInfo> getSearchStatistics();


    }

    /**
     * The abstract methods are package-private, so only subclasses in this package can implement
     * them.
     */
    public abstract static class ComponentException extends Exception {

        abstract String Problem();

        abstract String ComponentName();
    }

    public interface ISymbolMapAccess {
        public Set<Map.Entry<Integer, GroupInfo>> getGroupInfoSet();

        public ISectoredSymbolMap getSpecialSymbolMap(Integer iGroup);

        public ISectoredSymbolContainer getAlphabeticSymbolMap(Integer iGroup);
    }

    public interface ISectoredSymbolMap {

        Set<java.util.Map.Entry<String,Integer>> getEntries();

    }

    interface ISymbolFromSector {
        String get(int i);
    }

    public static class GroupInfo {
        public String amb_;
        public String ambIdx_;
        public String pre_;

        public String preIdx_;

        public String preLetters_;

        /**
         * The empty-string defaults are overwritten at once, so a null argument still leaves its
         * field null.
         */
        protected GroupInfo(String sambLetters, String sambIdx, String spre, String spreIdx, String spreLetters) {
            amb_ = "";
            ambIdx_ = "";
            pre_ = "";
            preIdx_ = "";
            preLetters_ = "";
            amb_ = sambLetters;
            ambIdx_ = sambIdx;
            pre_ = spre;
            preIdx_ = spreIdx;
            preLetters_ = spreLetters;
        }
    }

    public interface ISectoredSymbolContainer extends ISectoredSymbolMap {
        public ISectoredSymbolMap getMappingBranch(String sGroup, String ssectorSyms);

    }

    public interface IContentExternalOperations {
        boolean AddWordSet(String segue, String short_name, WORD_CONTEXT wPrivate);
    }

    public static class WordProgressState {
        public String m_sWord = "";
        public int m_len = 0;
        public boolean m_bAutocompose = false;
    }

    public static class KeyMasks {

        /**
         * 256 is bit 8, just above the range of a byte-sized key code.
         */
        public static final int TOUCH_BUTTON_MASK = 256;

    }

    public interface IKeyEvent {
      WordProcessingResult press(int i, int j, int k) throws Exception;
      
      WordProcessingResult release(int i, int j) throws Exception;
    }

    public interface IMotionProcessor {

        double getCenterRadius();

        boolean isForceBack(int iSectorCode);

        public void MotionDown(int i, Point2D point);

        public void MotionMove(int i, Point2D point);

        public void MotionUp(int i, Point2D point);

        public void setCenterRadius(double radius);

        public void immediateProcessing(boolean b);

        public void RecomputeSectorInfo(int sector,
                double centerRadiusCounter);

        public int sector();

        public double angle(int sector);

        public double rad(int sector);

        /**
         * 
         * @param d
         * a value from 0 to 1 supposed to reflect the amplitude of the controlled swipe action
         * */
        public void setLevel(double d);

    }

    public static class ScheduedJob {

        Runnable m_Job;
        /**
         * Starts at 0, which is SCHEDULED_STATES.IDLE.
         */
        int m_iState = 0;
    }

    public static class SCHEDULED_STATES {

       public static final int WORD_PROCESSING = 1;
       public static final int IDLE = 0;
       
    }

    public interface ISyncAsynchronousRequest {

        void execute(Runnable oJob);

    }

    public interface ISymbolic {
        boolean getSymbolicInfo(int keyValues[], SymbolicInfo oInfo);
    }

    public interface IUpdateComparator {
        public void update(Map<String, Object> oParams);

        public Set<String> getSupportedDataSet();
    }

    public static class SymbolicInfo {
        public SectoredContent m_Content[];

        public SymbolicInfo() {
        }
    }

    public static class SectoredContent {
        public Hashtable<Integer, String> m_Sectors = new Hashtable<Integer, String>();
    }

    public static class UpdateNotifyIndex {

        public static final int iDictionaryIndex = 2;
        public static final int iSymbolStreamIndex = 1;
    }

    public interface ObjectAccess<T>{
        public void set();

        public T get();
    }

    /**
     * LoadBinary equals the private flag 256 and LoadText is 256 + 1, so the low bit alone tells
     * the two apart.
     */
    public static class DictionaryLoadType {

        public static final int LoadText = 257;
        public static final int LoadBinary = 256;
        private static final int iFlag = 256;
    }

    public static class EncodedPresentation {

        public static final String sm_connector = "##connector##";

    }

    public static class PublicProperties {
        public static final String ManagementBlock = "GENERAL_MANAGEMENT_BLOCK";
        public static final String KeyMap = "KMAP";
        public static final String StreamProvider = "->Stream<<";
        public static final String CurrentValues = "VAL_MAP";
        public static final String AutoCorrectionMode = "AUTOCOR_MODE";
    }

    public static class WordCompletionSelect {
        String s;
        /**
         * Starts at -1 until a sector is assigned.
         */
        int iSector = -1;
    }

    /**
     * This is also an inner class needing a CoreFacade instance. The message carries the role,
     * e.g. role 3 gives "NO_SUCH_ROLE=3".
     */
    public class UnknownProcessingException extends Exception{

		UnknownProcessingException(int iRole){
        	super("NO_SUCH_ROLE="+String.valueOf(iRole));
        }
    }
    
    public static class GeneralManagementBlock {

        protected GeneralManagementBlock() {

        }

        /**
         * m_bLockCorrection overrides both checks: while it is set, neither correction nor
         * dictionary adds are allowed, whatever the other flags say.
         */
        boolean isCorrectable() {
            return m_bAutoCorrect && !m_bLockCorrection;
        }

        boolean canAddToDictionary() {
            return m_bCanAddWordDictionary && !m_bLockCorrection;
        }

        public static final int EDITOR_NO_ENDING_BLANK = 2;
        public static final int WORD_GRABBED = 1;
        public static final int INHERIT_NOTHING = 0;
        public boolean m_bLockCorrection = false;
        public boolean m_bAutoCorrect = false;
        public boolean m_bAutoCompletion = false;
        public boolean m_bImmediateCompletion = false;
        public boolean m_bCanAddWordDictionary = true;
        public boolean m_bAutocorrectOnError = true;
        public int m_iMaxCandidatesFilter = 9;
        public boolean m_bFinalizeOnSpace = true;
        public boolean m_bSevereCorrection = false;
        public boolean m_bMultLing = false;
        /**
         * This is a boxed Boolean, unlike the other flags, so unboxing it while it is null throws
         * a NullPointerException.
         */
        public Boolean m_bPreciseAdd = true;
        /**when the incoming difference in symbols (i.e. precise search pass fails) is only one symbol we return ambigues word and not preciise*/
        public boolean m_bNoAmbigiuousMispelling = true;
        /**
         * set this to false and we advertize ambigue words even when ther is only one variant
         */
        public boolean m_bAmbiguoisWhenNoSymbol = true;
        public boolean m_bNgramFormat = true;
        /**
         * tells whether the working mode in the path is already swipe. The word processing is generalizd into two modes, strict control (multitap) and relaxed control (swipe)
         */
        public boolean m_bPreciseFlag = false;
        public int m_iEditDetails;
    }

    public static class SymbolBundle {

        /**
         * A new bundle starts with value -1, no symbol or accent, and an empty accent table.
         */
        public SymbolBundle() {
            m_accents = new Hashtable<Integer, String>();
            m_iValue = Integer.valueOf(-1);
            m_sSymbol = null;
            m_sAccent = null;
        }
        
        /**
         * The accent table is a shallow Hashtable clone, and the Integer value is shared, which is
         * harmless because Integer is immutable.
         */
        public SymbolBundle copy() {
            SymbolBundle oCopy = new SymbolBundle();
            oCopy.m_iValue = m_iValue;
            oCopy.m_accents = (Hashtable)m_accents.clone();
            // new String(null) throws. A null symbol therefore leaves both strings null in the
            // copy, while a null accent leaves only the accent null. The failure is logged, not
            // rethrown.
            try {
                oCopy.m_sSymbol = new String(m_sSymbol);
                oCopy.m_sAccent = new String(m_sAccent);
            } catch (Exception ex) {
                CLog.log("debug.exception", "604 Message = " + ex.getMessage());
            }
            return oCopy;
        }

        public String m_sSymbol;
        public String m_sAccent;

        public Hashtable<Integer, String> m_accents;
        public Integer m_iValue;
    }

    /**
     * Values group by high bit. 256 to 258 (Edit_Next, Edit_Cancel, Switch_Lang) share 256, 513
     * and 514 share 512, and 1024 and 2048 are single bits. The swipe feedback stages 0 to 2 are a
     * separate small sequence.
     */
    public static class VectorViewCommands {

        public static final int UseWord = 2048;
        public static final int WordSelectSector = 1024;
        public static final int Switch_Lang = 258;
        public static final int Edit_Cancel = 257;
        public static final int Edit_Next = 256;
        public static final int Transparent = 514;
        public static final int SwitchScreen = 513;
        public static final int SWIPE_FEED_BACK_END = 2;
        public static final int SWIPE_FEED_BACK_MOVE = 1;
        public static final int SWIPE_FEED_BACK_INIT = 0;

        public class Fields {

            public static final String POINT = "point";
            public static final String IMAGE = "image";
            public static final String PROMPT = "prompt";

            public Fields() {
            }
        }

    }

    public static class WP_SETTINGS {
        public static final String ID_ADVISE_AMBIG = "wp/advise/ambig/start";
        public static final String ID_ADVISE_PRECISE = "wp/advise/precise/start";
    }

    public static class DEBUG_PRINT {

         static final boolean LOG_ADVICE = false;
         public static final boolean DEBUG_SEARCH_PROFILE = false;
         public static final boolean ENGINE_DETAILS = false;
         public static boolean DEBUG_MOTION = false;

        /**
         * When FORMAT_EXPRESSIONS is false this returns an empty string without formatting.
         * Callers still build the argument array, so a costly argument is evaluated either way.
         */
        public static String Format(String sFormat, Object... argsx) {
            return !DEBUG_PRINT.FORMAT_EXPRESSIONS?"" : String.format(sFormat, argsx);
        }

        public static boolean DEBUG_WORD_ADD = false;
        public static String DEBUG_MOTION_EVENT_TAG = "debug.motion_event";
        public static boolean DEBUG_MOTION_EVENT = false;
        public static boolean USE_LOG = false;
        public static boolean LOG_VALUES = false;

        /**
         * Logs only when a log sink is installed and the matching flag is on; otherwise nothing is
         * formatted.
         */
        static void DebugMonkeySet(String sMonkey, String sFrom) {
            if (CLog.m_ILog != null && DEBUG_MONKEY_SET)
                CLog.m_ILog.Log("debug.monkey_set", String.format
                        ("%s  : monkey=%s", sFrom, sMonkey));
        }

        /**
         * Uses the same guard as above, and both arrays are printed in full through
         * Arrays.toString.
         */
        static void DebugValues(byte abyOrig[], byte abyFinal[], String sFrom) {
            if (CLog.m_ILog != null && DEBUG_VALUES_SET)
                CLog.m_ILog.Log("debug.values_set", String.format("from %s added %s vector %s ", sFrom,
                        Arrays.toString(abyOrig), Arrays.toString(abyFinal)));
        }

        public static boolean DEBUG_CAPS = false;
        public static boolean DEBUG_EXTERNAL_ENCODER = false;
        public static boolean DEBUG_MONKEY_SET = false;
        public static boolean DEBUG_VALUES_SET = false;
        public static boolean VAL_CHRAS_DEBUG_REPORT = false;
        /**
         * FORMAT_EXPRESSIONS copies USE_LOG once, at class initialization. It is declared below
         * USE_LOG, so the value read is the initialized one. Setting USE_LOG later does not change
         * it.
         */
        public static boolean FORMAT_EXPRESSIONS = USE_LOG;

    }

    /**
     * These are indexes into a notification argument array. Several names share a slot: 1 for
     * recent point, hold operation and selected word, and 4 for channel and special type. What a
     * slot holds therefore depends on the event kind.
     */
    public static class MotionNotifyArgIndex {
        public static final int iSenderIndex = 0;
        public static final int iLastTimeIndex = 3;
        public static final int iSourcePointIndex = 2;
        public static final int iRecentPointIndex = 1;
        public static final int iChannelIndex = 4;
        public static final int iSpecialTypeIndex = 4;
        public static final int iHoldOperationdIndex = 1;
        public static final int iSelctedWordIndex = 1;

    }

    public static class WP_OPERATION_MARK {
        public static final byte NO = 0;
        public static final byte ANY = -1;
        /**
         * The default -1 equals ANY, but the only constructor always overwrites it with the given
         * byte.
         */
        byte m_byOperation = -1;
        Object m_Data;

        WP_OPERATION_MARK(byte by) {
            m_byOperation = by;
        }
    }

    /**
     * Every event id has bit 512 set, the private iFlag: 514 = 512 + 2, up to 528 = 512 + 16. The
     * same numbers recur in VectorViewCommands (Transparent is also 514), so ids are distinct only
     * within one of these classes.
     */
    public static class FacadeEvent {
        public static final int MouseDown = 515;
        public static final int MouseUp = 516;
        public static final int MouseMove = 517;
        public static final int Reset = 514;
        public static final int PosQuery = 518; public static final int MotionVector = 528;
        public static final int TimerTick = 519;
        public static final int TouchEvent = 520;
        public static final int PrecyseCorrect = 521;
        public static final int SpecialEditor = 522;
        public static final int WordCompleted = 523;
        public static final int HoldOperation = 524;
        public static final int EditWord = 525;
        public static final int SymbolUpdate = 526;
        public static final int ForceAddWord = 527;

        private static final int iFlag = 512;

        private FacadeEvent() {
        }

    }

     public static class SizeException extends Exception {

        public byte[] getValues() {
            return m_values;
        }

        public char[] getChars() {
            return m_chars;
        }

        private byte[] m_values;
        public char[] m_chars;

        /**
         * Keeps the arrays passed in by reference, so later changes by the caller show through
         * getValues and getChars.
         */
        SizeException(byte values[], char chars[]) {
            m_values = values;
            m_chars = chars;
        }

     }
      
     /**
     * **********************************************************************************
     * @class SWIPE_OPERATION_REQUEST : reflects as a result of the motion processing: <br>
     *        1. the action must be returned and queued if scheduler is define. It
     *        tells the processor of it set the action to be forwarded to some scheduler or internal swipe process  <br>
     *        2. the namely action id  e.g. undo
     * @description all the actions as return from the near-field motion listener. 
     * **********************************************************************************
     */
    public static class SWIPE_OPERATION_REQUEST {
        /**the id of the fine tune therefor the zero swipes performs the next symbol function*/
        public static final String FINE_SWIPE_TUNNING = "ACCENTS";
        public static final String WORD_PROCESSING_FLOW = "WP_FLOW";
        
        Object m_Data;

        /**
         * A new request is active until this flag is cleared.
         */
        boolean m_bActive = true;
    }

}
