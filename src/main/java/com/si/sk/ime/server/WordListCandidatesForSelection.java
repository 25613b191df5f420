/*
 * Turns a sorted list of search candidates for the current typed input (m_strMonkey) into one
 * selected word and an ordered export list for display. importSortedCandidatesList runs each
 * round. It prunes multi-word corrected candidates against the correction trail, picks the main
 * word in selectCurrentWord, buckets the rest by where-found category into m_mapDistribution, and
 * lets a 4x4 grid of Select objects fill up to sixteen slots. Two swap checks may then exchange
 * the selected word with an exported one before the round is pushed to history. Selectors share
 * the bucket lists, so a word taken by one slot is gone for every later slot. Thresholds are
 * static fields read from language-prefixed resource strings at class load and again in init.
 */
package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;

import CyleVel.com.CoreFacade;
import CyleVel.com.ExtendedWordSearchInfo;

import android.util.Log;

import com.si.sk.ime.server.states.UIStateBuilder;
import com.si.sk.ime.server.utilities.ModelConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import utils.reflected.IDynamicProperty;
import utils.resources.Reflection;

public class WordListCandidatesForSelection  {

    private static final boolean DEBUG_CASETRAILER = false;
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_STATISTICS = false;
    private static final boolean DEBUG_CORRECT = false;
	private static final boolean DEBUG_FINE = false;
    private static final boolean DEBUG_STATISTICS_RECOMPUTE = false;
	private static final boolean DEBUG_CORRECTED_SINGLE=false;
    /**
     * Priority ratio a later candidate needs over the current best in the main selection; the scan
     * switches to the much larger value once a where-found 2-or-lower candidate follows a selected
     * word found at 3 or above.
     */
    static float CRITICAL_PRIORITY_RATIOF_FOR_SAME_GRAMMAS = 1.5f;
    static float CRITICAL_PRIORITY_RATIOF_FOR_DIFFERENT_GRAMMAS = 50f;

	public static boolean isSearchingRareWords = false;
	public static boolean isMinimumMatchWords = true;

    /**
     * Prefix for the config keys; the static initializers below run before init, so they always
     * read the default language's values.
     */
    static String currentLanguage = "enus";
    
	/**
	 * Loaded at class load; getConfigInteger yields 0 for a missing or non-numeric resource.
	 */
	static int ignoreWordBelowLowerRegularFreq = getConfigInteger("ignoreWordBelowLowerRegularFreq",currentLanguage);
	static  int ignoreWordBelowMatchPercentage = getConfigInteger("ignoreWordBelowMatchPercentage",currentLanguage);
	static  int ignoreWordBelowLowerRegularFreq_Ngram = -1;
	static  int ignoreWordBelowMatchPercentage_Ngram =-1;

	static  int ignoreWordBelowLowerRegularFreq_Ngram_coarse = getConfigInteger("ignoreWordBelowLowerRegularFreq_Ngram_coarse",currentLanguage);
	static  int ignoreWordBelowMatchPercentage_Ngram_coarse = getConfigInteger("ignoreWordBelowMatchPercentage_Ngram_coarse",currentLanguage);
	static  int ignoreWordBelowLowerRegularFreq_Ngram_fine = getConfigInteger("ignoreWordBelowLowerRegularFreq_Ngram_fine",currentLanguage);
	static  int ignoreWordBelowMatchPercentage_Ngram_fine = getConfigInteger("ignoreWordBelowMatchPercentage_Ngram_fine",currentLanguage);

	/**
	 * Replaced by the configured export list size whenever init runs.
	 */
	static  int wordListSize = 20;

	static  int twoWordMatchMargin = 2;            // how many words away should a match be in order to penalize first word

	static  float twoWordFrequencyFactor = 5.0f;   // ratio by which a two word match must be more frequent
	static  int minimumFirstWordBigramFreq_FirstStyleSearch  = 200;
	static  int minimumFirstWordBigramFreq_SecondStyleSearch  = 10;
	static  int minMonkeyLengthToForceToCurrentWord_FirstStyleSearch = 2;
	static  int minMonkeyLengthToForceToCurrentWord_SecondStyleSearch = 4;
	static String secondStyleFirstWordAction = "none";
    static int upperRegularFreq = getConfigInteger("upperRegularFreq",currentLanguage);
	static int lowerRegularFreq = getConfigInteger("lowerRegularFreq",currentLanguage);
	static int numberOfFirstWordsToSearch = getConfigInteger("numberOfFirstWordsToSearch",currentLanguage);    // Number of words to try as the first word of a bigram string.
	static int minimumMatchPercentageToAddShortUnigram = 95;  // What is minimum matching percentage of a word to
	// be added regardless of its length.



	private static int FILTER_MARGIN = 34;
	private static int MAX_EXPORT_LIST_SIZE = 20;
	private static int goFullCorrectionOnWordLength = 4;
	private static int changeFilterMarginOnWordLength5 = 5;
	private static int changeFilterMarginOnWordLength7 = 7;
	private static int FILTER_MARGIN_ON_WORD_LENGTH5 = 40;
	private static int FILTER_MARGIN_ON_WORD_LENGTH7 = 45;

	/**
	 * These four flags are set together by init from the secondStyleFirstWordAction config string.
	 */
	private static boolean m_putSecondStyleFirstWordAfterFirstStyleFirstWord = false;
	private static boolean m_putSecondStyleWord = false;
	private static boolean m_forceSecondStyleWordBeforeFirstWord = false;
	private static boolean m_forceSecondStyleWordAfterFirstWord = false;
	private static boolean m_autoPutSecondStyle = false;

    /**
     * When true, selectForPlace skips every SelectCorrected selector, so category-0 words never
     * fill a slot.
     */
    public static Boolean ignoreUniCorrected = false;

    /**
     * Looked up again on each import and kept only while it reports itself valid for the new
     * input.
     */
    BackspaceCaseTrailer m_backtrailer;
    String m_strSelectedWord;
    /**
     * The caller's candidate list; selectCurrentWord and checkIsItMonkey remove entries from it in
     * place, so the caller sees it shrink.
     */
    List<ExtendedWordSearchInfo> m_listInitial=null;
    boolean DEBUG_SELECT = false;
    boolean DEBUG_PATCH = false;
    boolean DEBUG_HIGH_PRIOR=false;

    /**
     * Holds the main selection and an alternative from the last selectCurrentWord; selectRow puts
     * that alternative into the third slot of the first row and then clears it.
     */
    SelectStage m_mainWordSelectStage;

    String m_strMonkey = "";  // monkey word input

    String m_strBacktrailer = null;
    String m_strSpaceCorrectedWords = null;
	/**
	 * Ordered words offered besides the selected word; rebuilt on each import and set to null by
	 * clear().
	 */
	LinkedList<String> m_listFinallyExported = null;
    ExtendedWordSearchInfo  m_monkeyInfo = null;
    String m_strArtifWord = null;        // the word which represents the input

	/**
	 * Cleared on every import.
	 */
	Map<String,ExtendedWordSearchInfo> m_mapWordsInfo = new TreeMap<String,ExtendedWordSearchInfo>();

	ModelValues m_modelValues = new ModelValues();
    /**
     * Snapshots of (input, selected info) per import; cleared when a new word starts and trimmed
     * by cleanUpHistory.
     */
    List<SelectionHistoryElement> m_history = new LinkedList<SelectionHistoryElement>();

    /**
     * Drops at most one oldest entry once the size exceeds 50, so with toHistory adding one
     * afterwards the list stays at 51 or fewer. It also drops entries whose selected word is
     * longer than the current input, so after a backspace the snapshots for longer inputs go away.
     */
    public void cleanUpHistory()
    {
        if( m_history.size()>50){
            m_history.remove(0);
        }

        List<SelectionHistoryElement> listRemove = new ArrayList<SelectionHistoryElement>();
        for( SelectionHistoryElement hlt : m_history){

            if( hlt.m_selected.getWord().length()>m_strMonkey.length() ){
                listRemove.add(hlt);
            }
        }
        m_history.removeAll(listRemove);
    }

    /**
     * Trims first, then records the state that importSortedCandidatesList has just produced; it
     * must run after the selected word is final.
     */
    void toHistory()
    {
        cleanUpHistory();
        m_history.add( new SelectionHistoryElement());
    }

	String m_origMonkey = "";

	boolean m_bShortMonkey = false;


	/**
	 * Slots per row of the selection grid; selectRow walks this many slots and arrangeSelectorList
	 * sizes its grid by it.
	 */
	int getWordsPerRaw(){
	    return 4;
    }

	private boolean DEBUG_MONKEY = false;

	boolean m_bIsFineTyping=false;


	/**
	 * The caller's rendering map; this class writes an info for every word it selects or exports,
	 * so the caller's map gains those entries.
	 */
	Map<String,ExtendedWordSearchInfo> m_mapWord2Info = null;
	long m_lStart = 0;

	FilterWordSelect m_filterWordSelect = new FilterWordSelect();

	/**
	 * Row i lists, in priority order, the selectors tried for slot i of every output row; the
	 * first one returning a word fills the slot. The instances differ per row, but selectors with
	 * the same category read the same bucket list from m_mapDistribution.
	 */
	Select[][] m_arrSelectors = {
			{new  SelectShortPoly(),new SelectShortUni(), new  SelectLongPoly(), new SelectLongUni() },
            {new  SelectShortPoly(),new SelectShortUni(), new  SelectLongPoly(), new SelectLongUni() },
            {new SelectShortUni(),new  SelectShortPoly(), new  SelectLongPoly(), new SelectLongUni() },
            {new SelectCorrected() , new  SelectLongPoly(), new SelectUniSwitch(), new SelectLongUni() },
    };

	/**
	 * Tree of words that may start a multi-word correction: each selected word becomes a root and
	 * second words nest below it, as built by filterCorrectionTrail.
	 */
	Map<String,CorrectionTrail> m_mapCorrectionTrailing = new TreeMap<String,CorrectionTrail>();
	/**
	 * Per input length, removal records that removeExpiredTrail processes.
	 */
	Map<Integer,List<RemoveTrailData>> m_mapRemoveCorrectionTrailing = new TreeMap<Integer,List<RemoveTrailData>>();

	/**
	 * Set from the UI "state_parameters" config on import and reset to false by
	 * selectOptimumFromList on a where-found 0 candidate; while true, checkIsItMonkey skips the
	 * grabbed-word and address checks.
	 */
	boolean isWatch = false;
	/**
	 * Candidates bucketed by where-found value, with 3 folded into 4; the Poly selectors read
	 * bucket 4, the Uni selectors bucket 2 and SelectCorrected bucket 0.
	 */
	HashMap<Integer,LinkedList> m_mapDistribution = new HashMap<Integer,LinkedList>();
    UIStateBuilder m_stateBuilder;
    CoreAdapter m_adapter;

    /**
     * Caches the UI state builder and the core adapter singletons used during selection.
     */
    WordListCandidatesForSelection(){
        m_stateBuilder = SKApplication.getInstance().getUIStateBuilder();
        m_adapter =  CoreAdapter.getInstance(null);
    }

    /**
     * Reloads the static thresholds for the current language; it has to run after the language
     * changes and before the next import to affect selection.
     */
    static void init(){

        currentLanguage = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID.toLowerCase();

        MAX_EXPORT_LIST_SIZE = getConfigInteger("max_export_list_size",currentLanguage);
        ignoreWordBelowLowerRegularFreq = getConfigInteger("ignoreWordBelowLowerRegularFreq",currentLanguage);
        ignoreWordBelowMatchPercentage = getConfigInteger("ignoreWordBelowMatchPercentage",currentLanguage);

        // The generic list size follows the configured export size.
        wordListSize = MAX_EXPORT_LIST_SIZE;

        upperRegularFreq = getConfigInteger("upperRegularFreq",currentLanguage);
        lowerRegularFreq = getConfigInteger("lowerRegularFreq",currentLanguage);

        numberOfFirstWordsToSearch = getConfigInteger("numberOfFirstWordsToSearch",currentLanguage);

        goFullCorrectionOnWordLength = getConfigInteger("goFullCorrectionOnWordLength",currentLanguage);
        changeFilterMarginOnWordLength5 = getConfigInteger("changeFilterMarginOnWordLength5",currentLanguage);
        changeFilterMarginOnWordLength7 = getConfigInteger("changeFilterMarginOnWordLength7",currentLanguage);

        // The "_fine" variants of the margins are loaded into the base fields.
        FILTER_MARGIN = getConfigInteger("filter_margin_fine",currentLanguage);
        FILTER_MARGIN_ON_WORD_LENGTH5 = getConfigInteger("filter_margin_on_word_length5_fine",currentLanguage);
        FILTER_MARGIN_ON_WORD_LENGTH7 = getConfigInteger("filter_margin_on_word_length7_fine",currentLanguage);

        // Only a configured value of exactly 1 enables this; a missing key yields 0 and disables
        // it.
        isMinimumMatchWords = 1 == getConfigInteger("isMinimumMatchWords",currentLanguage);

        minimumFirstWordBigramFreq_FirstStyleSearch = getConfigInteger("minimumFirstWordBigramFreq_FirstStyleSearch",currentLanguage);

        minimumFirstWordBigramFreq_SecondStyleSearch  = getConfigInteger("minimumFirstWordBigramFreq_SecondStyleSearch",currentLanguage);
        minMonkeyLengthToForceToCurrentWord_FirstStyleSearch = getConfigInteger("minMonkeyLengthToForceToCurrentWord_FirstStyleSearch",currentLanguage);
        minMonkeyLengthToForceToCurrentWord_SecondStyleSearch = getConfigInteger("minMonkeyLengthToForceToCurrentWord_SecondStyleSearch",currentLanguage);

        // getConfigString returns "" when the lookup throws, so the null branch below is reached
        // only when the resource lookup itself returns null.
        secondStyleFirstWordAction = getConfigString("secondStyleFirstWordAction",currentLanguage);

        // Each value is matched case-insensitively; a string matching none of the four names
        // leaves the flags as they were.
        if( secondStyleFirstWordAction!=null){
            if( secondStyleFirstWordAction.equalsIgnoreCase("none")){
                m_putSecondStyleWord = false;
                m_forceSecondStyleWordBeforeFirstWord = false;
                m_forceSecondStyleWordAfterFirstWord = false;
                m_autoPutSecondStyle = false;
            }
            if( secondStyleFirstWordAction.equalsIgnoreCase("automatic")){
                m_putSecondStyleWord = true;
                m_forceSecondStyleWordBeforeFirstWord = false;
                m_forceSecondStyleWordAfterFirstWord = false;
                m_autoPutSecondStyle = true;
            }
            if( secondStyleFirstWordAction.equalsIgnoreCase("after_first")){
                m_putSecondStyleWord = true;
                m_forceSecondStyleWordBeforeFirstWord = false;
                m_forceSecondStyleWordAfterFirstWord = true;
                m_autoPutSecondStyle = false;
            }
            if( secondStyleFirstWordAction.equalsIgnoreCase("before_first")){
                m_putSecondStyleWord = true;
                m_forceSecondStyleWordBeforeFirstWord = true;
                m_forceSecondStyleWordAfterFirstWord = false;
                m_autoPutSecondStyle = false;
            }
        }else{
            Log.e("warning.config", String.format(" missing %s for language %s","secondStyleFirstWordAction",currentLanguage));
        }
    }

    String getSelectedWord(){
        return m_strSelectedWord;
    }

	/**
	 * Order matters: state is reset, the trail filter and main selection run on the raw list, and
	 * only then are candidates recomputed, bucketed and spread over the grid, followed by the swap
	 * checks and the history entry.
	 */
	public void importSortedCandidatesList(List<ExtendedWordSearchInfo> listWords,
                                           String monkey,
                                           HashMap<String, ExtendedWordSearchInfo> mapSourceInfo4Rendering,
                                           char cLastAddedChar){
		// Start time of this round.
		m_lStart = System.currentTimeMillis();

		CoreAdapter.getInstance(null).m_IWPCB.getCurrentSearchAdviseMode();
		m_mapWord2Info = mapSourceInfo4Rendering;
		CoreAdapter.getInstance(null).m_IWPCB.isFineTyping();
		// Fine typing means the adapter's current search advise mode equals 1.
		m_bIsFineTyping = (1 == CoreAdapter.getInstance(null).m_IWPCB.getCurrentSearchAdviseMode());
		CoreAdapter.getInstance(null).m_IWPCB.getSuppotedSearchAdviseModes();
		m_origMonkey = monkey;
		m_bShortMonkey = false;
		// m_strMonkey still holds the previous round's input here, so history is cleared when that
		// input had one character, meaning a new word began.
		if( m_strMonkey.length()==1){
			m_history.clear();
		}

			// A fresh export list and empty buckets for this round; selectors must not see last
			// round's words.
			m_listFinallyExported =  new LinkedList<String>();
			m_mapDistribution.clear();

            m_listInitial = listWords;

			m_strMonkey = monkey;

			// Runs after m_strMonkey holds the new input, so trail expiry and the new-word check
			// use the new length.
			filterCorrectionTrail(listWords);
			UIStateBuilder uiBuilder= SKApplication.getInstance().getUIStateBuilder();
			// isWatch changes only when both the builder and its config are present; otherwise it
			// keeps the previous round's value.
			if(uiBuilder!=null) {
				String[] currentConfig = uiBuilder.getConfigParameters("state_parameters");
				if (currentConfig != null) {
					if (currentConfig[0].equals("watch")) {
						isWatch = true;
					} else {
						isWatch = false;
					}

				}
			}

            m_listInitial = listWords;

            // Selectors cache a reference to a bucket list; distribute builds new lists this
            // round, so the caches must be dropped.
            resetSelectors();

			selectCurrentWord();

			// The selected word becomes a correction-trail root, so later multi-word corrected
			// candidates starting with it survive filterCorrectionTrail.
			m_mapCorrectionTrailing.put(m_strSelectedWord, new CorrectionTrail() );
			register(m_strSelectedWord,m_mapCorrectionTrailing );

			List<ExtendedWordSearchInfo> listRecomputed =null;

			// Coarse typing recomputes the candidate properties with mode 1 and no filter; fine
			// typing buckets the list as it is after the main selection removed entries.
			if( !m_bIsFineTyping) {
                listRecomputed = recomputeList(1, m_listInitial, CoreAdapter.getInstance(null),null );
			} else {
				listRecomputed =  m_listInitial;
			}
			distribute( listRecomputed, true);

            m_mapWordsInfo.clear();
            // Kept only when valid for the current input; it is invalidated as soon as it is used.
            m_backtrailer=(BackspaceCaseTrailer)CaseTrailer.lookup(1); // 1 means Backspace case trailer type.

            if( m_backtrailer!=null){
                if( m_backtrailer.isValid(monkey)) {
                    m_backtrailer.invalidate();
                    String.valueOf(m_backtrailer.getCompositWord(monkey));
                } else {
                    m_backtrailer = null;
                }
            }

			selectWordList();

            // The stem check runs only for fine typing and only when the long-word autocorrection
            // swap did not change the selected word.
            if( !tryAutocorrectionForSelect()){
                if( m_bIsFineTyping){
                    int len = m_strMonkey.length();
                    ExtendedWordSearchInfo ofSelected = m_mapWord2Info.get(m_strSelectedWord);
                    int iSelectedPriority = ofSelected.getNativePriority();

                    tryForLastSymbolMatchWithStem(len, iSelectedPriority);
               }
            }

            toHistory();
	}


    /**
     * Case-insensitive comparison of equal-length strings in which a blank in test matches any
     * input character; for example test "he lo" against input "hello" is true, and any length
     * difference is false.
     */
    boolean	does_match_monkey(String test)
    {
        char marr[] = test.toLowerCase().toCharArray();
        char original[] = m_strMonkey.toLowerCase().toCharArray();
        if( original.length!=marr.length){
            return false;
        }

        for(int i = 0, n = original.length; i < n; i++)
        {
            if( marr[i]==' '){
                continue;
            }
            if( marr[i]!=original[i]){
                return false;
            }
        }
        return true;
}

    // long bigram-selected word: swap it with a close corrected candidate
    boolean tryAutocorrectionForSelect()
    {

        boolean bRes = false;

        ExtendedWordSearchInfo selected = m_mapWord2Info.get(m_strSelectedWord);
        if( m_strSelectedWord.length()>6) {
            int len = m_listFinallyExported.size();
            if( selected.getWhereFound()==2 ) {
                for( int i=0; i<len; ++i){
                    Map<String,ExtendedWordSearchInfo>  m_mapWord2Info = this.m_mapWord2Info;
                    String strCurr = m_listFinallyExported.get(i);
                    ExtendedWordSearchInfo info = m_mapWord2Info.get(strCurr);
                    if( info!=null) {
                        if( info.getWhereFound()==ExtendedWordSearchInfo.CORRECTED_SINGLE) {
                            float delta = selected.getMatchesPercent() - info.getMatchesPercent();
                            if( delta<3 || (delta<8  && info.getNativePriority()/ selected.getNativePriority()>10)){
                            	// The old selected word is inserted first and the new one removed
                            	// by value, so the shifted indices do not matter.
                            	m_listFinallyExported.add(0, m_strSelectedWord);
                            	m_strSelectedWord = strCurr;
                    	        m_listFinallyExported.remove(strCurr);
                                bRes = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return bRes;
    }

	/* find the history entry for the part of the word before its last blank */
	 private ExtendedWordSearchInfo findBeforeBlankInHistory(String strInput) {
		 // Applies only when the input has the same length as m_strMonkey; it looks up the text
		 // before the last blank and returns null when there is no blank.
		 ExtendedWordSearchInfo res =null;
		char[] symbols = strInput.toLowerCase().toCharArray();
		char[] smark = m_strMonkey.toLowerCase().toCharArray();
		if( smark.length==symbols.length){
			int len = smark.length;

			for (int i = len - 1; i >= 0; i--) {
				if (strInput.charAt(i) == ' ') {
					// chop word before blank and search history
					String strSearch = strInput.substring(0, i);
					res = findInHistory(strSearch);
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Swaps when the selected word and the first exported word are both found at level 2 or below
	 * and the first one's priority is more than 50 times the selected one's by integer division:
	 * 6000 against 100 gives 60 and swaps, while 5000 against 100 gives exactly 50 and does not.
	 */
	private boolean  currentFirstSwap(int iSelectedPriority) {
		boolean bRes = false;
		if( m_listFinallyExported.size()>0){
			Map<String,ExtendedWordSearchInfo> mapWord2Info = this.m_mapWord2Info;
			String strFirst = m_listFinallyExported.get(0);
			ExtendedWordSearchInfo info = mapWord2Info.get(strFirst);
			if( info!=null){
				ExtendedWordSearchInfo infoSelected = this.m_mapWord2Info.get(m_strSelectedWord);
				if( infoSelected.getWhereFound()<= 2){
					if( info.getWhereFound()<= 2 && info.getNativePriority()/iSelectedPriority>50) {
						m_listFinallyExported.add(0, m_strSelectedWord);
						m_strSelectedWord = strFirst;

						m_listFinallyExported.remove(strFirst);
						bRes = true;
					}
				}
			}
		}
		return bRes;
	}

	/**
	 * When the selected word's character at the input's last position differs from the last typed
	 * character, this searches the export list for a same-length word from the same where-found
	 * group (both 2 or lower, or both 3 or higher). It must end in that character, share the first
	 * len-1 characters with the selected word and have at least a tenth of its priority. Example:
	 * input "bag" with "bat" selected promotes an exported "bag".
	 */
	public void tryForLastSymbolMatchWithStem(int len, int iSelectedPriority) {
		ExtendedWordSearchInfo selected;
		if( len>1){
			char cLast = m_strMonkey.charAt(len-1);
			selected = m_mapWord2Info.get(m_strSelectedWord);
			int iWhereFoundSelected = selected.getWhereFound();
			if( m_strSelectedWord.charAt(len-1)!=cLast){
				int index = 0;
				for( String strFirstSelected : m_listFinallyExported ) {
					index++;
					ExtendedWordSearchInfo current = m_mapWord2Info.get(strFirstSelected);
					if( current!=null) {
						int iWhereFound = current.getWhereFound();
						if( (iWhereFoundSelected>=3 && iWhereFound>=3) || (iWhereFoundSelected<=2 && iWhereFound<=2)){
							if( strFirstSelected.length()==len){
								ExtendedWordSearchInfo ofListMember = m_mapWord2Info.get(strFirstSelected);
							    int nativePriority = 0;
							    try{
							        nativePriority = ofListMember.getNativePriority();
                                }catch(Exception exc){
							        continue;
                                }
								if( nativePriority*10>=iSelectedPriority && strFirstSelected.charAt(len-1)==cLast) {
									boolean bOk=true;
									int compareTo = len - 1;
									for(int i=0; i<compareTo; ++i){
										if( m_strSelectedWord.charAt(i)!=strFirstSelected.charAt(i)) {
											bOk = false;
											break;
										}
									}
									if(	bOk ) {
										// index was already incremented, so index-1 is the found
										// word's position; the old selected word takes that place
										// before the found word is removed by value.
										m_listFinallyExported.add(index-1, m_strSelectedWord);
										m_strSelectedWord = strFirstSelected;
										m_listFinallyExported.remove(strFirstSelected);
										// The list was changed inside the for-each loop, so the
										// loop must end here; another iteration would throw
										// ConcurrentModificationException.
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}



	 /**
	  * After this each selector reads its bucket from m_mapDistribution again on its next select
	  * call; SelectUniSwitch resets its two inner selectors instead.
	  */
	 private void resetSelectors() {

        for(Select[] arr : m_arrSelectors){
            for( Select one : arr){
                one.reset();
            }
        }
    }

	/**
	 * First candidate in the initial list whose word equals the selected word exactly, or null.
	 */
	private ExtendedWordSearchInfo findSelectedInfo() {
		ExtendedWordSearchInfo res = null;
		for( ExtendedWordSearchInfo one : m_listInitial ){
			if( one.getWord().equals(m_strSelectedWord)){
				res = one;
				break;
			}
		}
		return res;
	}

	/**
	 * Either keeps the raw input as the selected word (checkIsItMonkey) or picks the best
	 * candidate across categories 4 down to 2, or down to 0 for inputs of six or more characters.
	 * The outcome is stored in m_strSelectedWord, m_mapWord2Info and m_mainWordSelectStage.
	 */
	void selectCurrentWord() {
		List<ExtendedWordSearchInfo> listTarget;
		listTarget = m_listInitial;

		m_mainWordSelectStage = new SelectStage();

		if( checkIsItMonkey(listTarget)){
			// The raw input always gets an info entry, the adapter's fake monkey-word info when
			// none exists yet.
			if( !m_mapWord2Info.containsKey(m_strSelectedWord)) {
				m_mapWord2Info.put(m_strSelectedWord, CoreAdapter.getInstance(null).m_IWPCB.getMonkeyWordFakeInfo());
			}
		}else {

			if (DEBUG_SELECT) {
				Log.d("STATISTICS", "isFineTyping =" + m_bIsFineTyping);
				for( ExtendedWordSearchInfo info : listTarget){
					Log.d("STATISTICS",info.toString());
				}
			}

			int[] range = new int[1];

			// Allowed match-percent gap between candidates: 4 points normally, 6 for inputs of
			// three characters or fewer.
			int obliqCoarseLevel = 4;
			if( m_strMonkey.length()<=3 ){
				obliqCoarseLevel = 6;
			}


			// Cleared so that selectOptimumFromList skips no real word as "already selected" or
			// "already exported".
			m_strSelectedWord = "";
			m_listFinallyExported.clear();

			boolean  isFine = m_bIsFineTyping;
			// Mode 1 for fine typing and 0 for coarse typing, passed to the target lookup and the
			// n-gram pass threshold.
			range[0] = isFine ? 1 : 0;

			listTarget = getCurrentWordSelectTargetForCurrent(range);

			// The candidate scan stops at the first word below this where-found level, so category
			// 0 and 1 words are considered only for inputs of six or more characters.
			int  lowerLabelBound = m_strMonkey.length()>=6 ? 0 : 2;
			float fPassMatchForNGram = passMatchForNGram(range[0]);

			ExtendedWordSearchInfo optimal = selectOptimumFromList(listTarget, new int[]{4, lowerLabelBound}, obliqCoarseLevel,
					m_filterWordSelect, true,
					m_mainWordSelectStage, -1, fPassMatchForNGram);



			// With no acceptable candidate, the raw input is selected with fake info.
			if (optimal == null) {
				m_strSelectedWord = m_strMonkey;
				m_mapWord2Info.put(m_strSelectedWord, CoreAdapter.getInstance(null).m_IWPCB.getMonkeyWordFakeInfo());
			}else {
				m_strSelectedWord = optimal.getWord();
				m_mapWord2Info.put(m_strSelectedWord, optimal);
				// The chosen candidate leaves the target list, which may be m_listInitial itself,
				// so it is not bucketed again.
				listTarget.remove(optimal);
			}

			if( m_bIsFineTyping) {
				// In fine mode every case-insensitive duplicate of the selected word is removed
				// too, because this same list is bucketed later unchanged.
				findInList(m_listInitial, m_strSelectedWord, true);
			}
		}
	}

	/**
	 * Returns -1 in fine mode, which disables the check; otherwise it falls with input length:
	 * under 5 gives 85, under 8 gives 75, under 12 gives 65, else 20. A six-letter input therefore
	 * gets 75.
	 */
	private float passMatchForNGram(int mode) {
		float fPassMatchForNGram;
		if(mode>0){
			fPassMatchForNGram = -1;
		}else{
			int len = m_strMonkey.length();
			if( len<5){
				fPassMatchForNGram=85;
			}else if( len<8){
				fPassMatchForNGram=75;
			}else if( len<12){
				fPassMatchForNGram=65;
			}else {
				fPassMatchForNGram=20;
			}
		}
		return fPassMatchForNGram;
	}

	/**
	 * In fine mode with the "setting.slopy_on_fast" preference on and input that is neither slow
	 * nor inaccurate, candidates are recomputed in mode 0 keeping only same-length ones; any
	 * exception while checking or recomputing leaves the initial list.
	 */
	private List<ExtendedWordSearchInfo> getCurrentWordSelectTargetForCurrent(int[] computeMode) {
		List<ExtendedWordSearchInfo> listTarget;
		listTarget = m_listInitial;
		if( m_bIsFineTyping){

			try{
				if(SKApplication.getPreference("setting.slopy_on_fast").equals(true) && !m_adapter.m_IWPCB.isSlowInput() && !m_adapter.m_IWPCB.isUnaccurateInput()) {
					listTarget = recomputeList(0, m_listInitial, CoreAdapter.getInstance(null),
							new OnlySameLength());
				}
			}catch (Exception exc){

			}
		}
		return listTarget;
	}

	/**
	 * True when the raw input should stay the selected word: an empty candidate list, a precise
	 * field, or (outside watch mode and for inputs longer than one character) a grabbed word, an
	 * address or an autocomplete field. In fine mode it is also true when an exact
	 * case-insensitive match exists under the conditions below.
	 */
	private boolean checkIsItMonkey( List<ExtendedWordSearchInfo> listTarget)
	{
		boolean bRes = false;
		try {
			if (listTarget.size() == 0) {
				bRes = true;
			} else {
				RemoteTextConnector.getInstance();
				RemoteTextConnector connector = RemoteTextConnector.getInstance();
				if (connector.isPreciseField()) {
					bRes = true;
				} else if (!isWatch && m_strMonkey.length() != 1) {
					if (connector.isAWordGrabbed()
							|| connector.isTrailedfromGrabInsidetext()
							|| RemoteTextConnector.getInstance().isAddress()
							|| RemoteTextConnector.getInstance().isAutocomplete()) {
						bRes = true;
					} else if (m_bIsFineTyping) {
						// When the first candidate is below CUTTED_PRECISE_CHAIN, any exact match
						// is accepted and removed from the list; otherwise the first match must be
						// found above level 2.
						if (isFirstUni(listTarget)) {
							List<ExtendedWordSearchInfo> searchList = findInList(listTarget, m_strMonkey, true);
							if (searchList.size() > 0) {
								m_strSelectedWord = searchList.get(0).getWord();
								m_mapWord2Info.put(m_strMonkey, searchList.get(0));
	                            bRes = true;
							}
						} else {
							List<ExtendedWordSearchInfo> searchList = findInList(listTarget, m_strMonkey, false);
							if (searchList.size() > 0) {
	                            ExtendedWordSearchInfo  info = searchList.get(0);
								if(info.getWhereFound()>2) {
									m_strSelectedWord = m_strMonkey;
									bRes = true;
									listTarget.removeAll(searchList);
									m_mapWord2Info.put(m_strMonkey, searchList.get(0));
								}
							}
						}

					}
				}
			}
		}finally{
			// Every true result forces the selected word to the input itself, overriding the word
			// assigned above, so the input's own casing is kept.
			if (bRes){
				m_strSelectedWord = m_strMonkey;
			}
		}
		return bRes;
	}

	private boolean isFirstUni(List<ExtendedWordSearchInfo> listTarget) {
		// An empty list counts as uni.
		return listTarget.size() <= 0 || listTarget.get(0).getWhereFound() < ExtendedWordSearchInfo.CUTTED_PRECISE_CHAIN;
	}

	/**
	 * Case-insensitive whole-word match; with bRemove every match leaves listTarget, and the
	 * matches are returned in list order.
	 */
	List<ExtendedWordSearchInfo> findInList(List<ExtendedWordSearchInfo> listTarget, String strWhat, boolean bRemove) {
		List<ExtendedWordSearchInfo> listFound = new LinkedList<ExtendedWordSearchInfo>();
		for(ExtendedWordSearchInfo info: listTarget){
			if( info.getWord().equalsIgnoreCase(strWhat)){
				listFound.add( info );
			}
		}
		if( bRemove){
			listTarget.removeAll(listFound);
		}
		return listFound;
	}

	void distribute(List<ExtendedWordSearchInfo> listTarget, boolean bExcept ) {

		// Appends to existing buckets, keeping list order inside each bucket;
		// importSortedCandidatesList clears the buckets before calling this.
		for(ExtendedWordSearchInfo info : listTarget ){
			int iFoundIn = info.getWhereFound();
			if( iFoundIn==3) {
				iFoundIn = 4;
			}
			LinkedList<ExtendedWordSearchInfo> listCat = m_mapDistribution.get(iFoundIn);
			if( listCat==null){
				listCat=new LinkedList<ExtendedWordSearchInfo>();
				m_mapDistribution.put(iFoundIn,listCat);
			}
			listCat.add(info);
		}
	}

	void arrangeSelectorList(){
		// Builds a grid of getWordsPerRaw rows by cycling the template rows (row i takes template
		// row i mod template count) and gives the last row a fresh corrected-first order.
		int nSelectorsTemplate = m_arrSelectors.length;

		int nSelectors = getWordsPerRaw();
		Select[][] arrSelectorsNew = new Select[nSelectors][];

		for(int i=0; i<nSelectors; ++i){
			int j = i%nSelectorsTemplate;
			arrSelectorsNew[i] = m_arrSelectors[j];
		}
		arrSelectorsNew[nSelectors-1] =new Select[] {new SelectCorrected() , new  SelectLongPoly(), new SelectUniSwitch(), new SelectLongUni() };
	}

	/**
	 * Tries slot i's selectors in order and takes the first word returned; if none returns one,
	 * the slot adds nothing, so the export list can hold fewer than sixteen words.
	 */
	void selectForPlace(int i,boolean bMainLoop){
		Select[] arrSelectors = m_arrSelectors[i];
        ExtendedWordSearchInfo  selected;
		for( Select one : arrSelectors){
			if(one.getClass().equals(SelectCorrected.class) && ignoreUniCorrected){
				continue;
			}
			SelectConditions selectConditions = one.m_selectConditions;
			// SelectUniSwitch reads these conditions to choose between its short and long uni
			// selectors.
			selectConditions.m_bMainLoop = bMainLoop;
			selectConditions.m_len = m_strMonkey.length();
			selected = one.select();

			if( selected!=null){
				String strWord = selected.getWord();
				m_listFinallyExported.add(strWord);
				m_mapWord2Info.put(strWord, selected);
				one.remove(selected);
				break;
			}
		}
	}

	/**
	 * In the first row, slot 0 holds the raw input when it differs from the selected word ignoring
	 * case and is not yet exported, and slot 2 holds the main stage's alternative once. Those
	 * slots skip their selectors, so selected "hello" for input "hrllo" with alternative "jelly"
	 * gives "hrllo", a selector word, "jelly" and another selector word.
	 */
	void selectRow(boolean bMainLoop){
		for(int i=0, n=getWordsPerRaw(); i<n; ++i) {
				if( bMainLoop && i==2 && m_mainWordSelectStage.m_alternative!=null){
					m_listFinallyExported.add(m_mainWordSelectStage.m_alternative.getWord());
					m_mainWordSelectStage.m_alternative = null;
				}else if( i==0 && bMainLoop && !m_strSelectedWord.equalsIgnoreCase(m_strMonkey) && !m_listFinallyExported.contains(m_strMonkey)){
					m_listFinallyExported.add(m_strMonkey);
				}else{
					selectForPlace(i, bMainLoop);
				}
		}

	}

	void selectWordList(){
		// we have 4x4 matrix and walk over it

		for( int row = 0; row <4; ++row){
			// Only the first row is the main loop that may hold the raw input and the alternative.
			selectRow(row==0);
		}
	}

	/**
	 * Fine typing uses 95. Coarse typing scales with the selected word's length: up to 3 gives
	 * 65.8, 4 gives 63, 5 to 7 gives 60, longer gives 55.
	 */
	float getNGramFinalAcceptBound(ExtendedWordSearchInfo select) {
		float maxExclude;

		if( m_bIsFineTyping){
			maxExclude = 95;
		}else {
			int len = select.getLength();
			if (len <= 3) {
				maxExclude = 65.8f;
			} else if (len <= 4) {
				maxExclude = 63.0f;
			} else if (len <= 7) {
				maxExclude = 60.0f;
			} else {
				maxExclude = 55.0f;
			}
		}
		return  maxExclude;
	}


	/**
	 * Per-selector inputs that selectForPlace writes before every select call.
	 */
	class SelectConditions{
		int m_len;
		boolean m_bMainLoop = false;
		float m_fMinLowMatch = 96.0f;
	}

	/**
	 * One slot strategy: a bucket category, a same-length preference and a match filter, plus a
	 * cached reference to the shared bucket list.
	 */
	abstract class Select{
		List<ExtendedWordSearchInfo> m_selected;
		SelectConditions m_selectConditions = new SelectConditions();
		boolean PRINT_SELECT =  false;

		void reset(){
			m_selected = null;
		}

		abstract boolean getSameLen();
		abstract int getCateg();
		abstract ExtendedWordSearchInfo controlResult(ExtendedWordSearchInfo res);
		abstract float getFilter();

		/**
		 * 97 for inputs of up to two characters, 96 otherwise.
		 */
		float getMatchLevelAsFineByDefault(){
			float  val = 97.0f;
			if( m_strMonkey.length()>2 ){
				val = 96.0f;
			}
			return val;
		}

		/**
		 * The bucket is fetched lazily after a reset; a category with no bucket gives null.
		 */
		ExtendedWordSearchInfo select(){
			if( m_selected==null){
				m_selected = m_mapDistribution.get(getCateg());
			}
			ExtendedWordSearchInfo res;
			if( m_selected ==null){
				res = null;
			} else {
				float fMin = getFilter();
				res = selectOptimumFromList(
						m_selected, m_filterWordSelect, getSameLen(), fMin);
				if (PRINT_SELECT){
					Log.d("STATISTICS.list", String.format("selected %s ",String.valueOf(res)));

				}
			}
			return res;
        }

        /**
         * Scans the bucket in order, keeping only candidates whose same-length flag equals
         * bSameLen. The first eligible one is selected. A later one replaces it when its priority
         * exceeds the best so far and is at least 1.25 times the first one's, and the scan stops
         * once a candidate's match falls more than the allowed gap (7, or 20 when the first match
         * is under fMin) below the best match. Example: first 100 at 90%, then 130 at 88% gives
         * 1.3, so 130 wins.
         */
        private ExtendedWordSearchInfo selectOptimumFromList(List<ExtendedWordSearchInfo> listTarget,
				IFilterSelection filter, boolean bSameLen, float fMin) {
            int iFound = -1;
            int maxPriority = -1;
            float match = -1000.0f;
            int maxPercentOblique = 7;
            ExtendedWordSearchInfo selected=null;
            int initPrior = -1;
            float fRatio = 3;
			List<ExtendedWordSearchInfo> listToRemove = new ArrayList<ExtendedWordSearchInfo>();
            for(ExtendedWordSearchInfo info : listTarget){
				if( bSameLen != info.getPreferredInGroup() ){
                    continue;
                }
                if( selected!=null && selected.getHighmatch()>info.getHighmatch()){
					continue;
				}

                String str = info.getWord();
                // Words already selected or exported are removed from the bucket while scanning,
                // so later slots do not see them either.
                if(str.equals(m_strSelectedWord)){
					listToRemove.add(info);
                    continue;
                }
                if( m_listFinallyExported.contains(str)){
					listToRemove.add(info);
                    continue;
                }
				int prior = info.getNativePriority();
				float matchCurr = info.getMatchesPercent();
				if( info.getWhereFound()>2 && info.getLength()>4) {
				}
                if(iFound<0){
                    iFound = info.getWhereFound();
                    maxPriority = prior;
                    match = matchCurr;
                    selected = info;
                    initPrior = prior;
                    fRatio = 1.25f;
                    if( fMin>0 && match<fMin) {
                        maxPercentOblique = 20;
                        fRatio = 1.25f;
                    }
                }else{
                    if( matchCurr>match){
                        match = matchCurr;
                    }

                    if( match-matchCurr>maxPercentOblique){
                        break;
                    }

                    if( prior>maxPriority) {
						float fCurrRatio = prior;
						if (fCurrRatio / initPrior >= fRatio) {
							// need some advance in priority
							maxPriority = prior;
							selected = info;
						}
					}
                }
            }

            // The winner leaves the shared bucket, so no other selector of this category can
            // return it again.
            if( selected!=null ) {
				listToRemove.add(selected);
            }

			listTarget.removeAll(listToRemove);
            return selected;
        }

        void remove(ExtendedWordSearchInfo what){
		    if( m_selected!=null){
		        m_selected.remove(what);
            }
        }
	}

	/**
	 * Same-length words from bucket 4; in fine mode its filter is 90, so a first match below 90
	 * widens the gap allowed in the scan.
	 */
	class SelectShortPoly extends Select {
        @Override
		boolean getSameLen(){return true;}

        @Override
        int getCateg() {
			return 4;
		}

		@Override
		ExtendedWordSearchInfo controlResult(ExtendedWordSearchInfo res) {
			// Fine-mode fallback over the whole initial list for categories 4 down to 3 with a
			// 20-point gap.
			if( m_bIsFineTyping && res==null ){
				List<ExtendedWordSearchInfo> extended = m_listInitial;
				res = selectOptimumFromList(extended, new int[]{4, 3}, 20, m_filterWordSelect,
							true, m_mainWordSelectStage, -1, -1);
			}
			return res;
		}

		float getFilter(){
			return (m_bIsFineTyping?90.0f:-1.0f);
		}
	}

	/**
	 * Words of other lengths from bucket 4, with no match filter.
	 */
	class SelectLongPoly extends Select {
		@Override
		boolean getSameLen(){return false;}

		@Override
		int getCateg() {
			return 4;
		}
		@Override
		ExtendedWordSearchInfo controlResult(ExtendedWordSearchInfo res) {
			return res;
		}
		float getFilter(){return -1.0f;}
	}

	/**
	 * Same-length words from bucket 2, with the 90 filter in fine mode.
	 */
	class SelectShortUni extends Select {
		SelectShortUni(){super();PRINT_SELECT = false;}

		@Override
		boolean getSameLen(){return true;}
		@Override
		int getCateg() {
			return 2;
		}

		@Override
		ExtendedWordSearchInfo controlResult(ExtendedWordSearchInfo res) {
			// Fine-mode fallback over the initial list restricted to category 2 with a 10-point
			// gap.
			if( m_bIsFineTyping && res==null ) {
				List<ExtendedWordSearchInfo> listWords = m_listInitial;
				if (listWords != null)
					res = selectOptimumFromList(listWords,
							new int[]{2, 2}, 10, m_filterWordSelect, true,
							m_mainWordSelectStage, -1, -1);
			}
			return res;
		}

		float getFilter(){
			return (m_bIsFineTyping?90.0f:-1.0f);
		}
	}

	/**
	 * Words of other lengths from bucket 2, with no match filter.
	 */
	class SelectLongUni extends Select{
		SelectLongUni(){super();}

		@Override
		int getCateg() {
			return 2;
		}
		@Override
		boolean getSameLen(){return false;}
		@Override
		ExtendedWordSearchInfo controlResult(ExtendedWordSearchInfo res) {
			return res;
		}
		float getFilter(){return -1.0f;}
	}

	/**
	 * Same-length words from bucket 0, unless ignoreUniCorrected disables it.
	 */
	class SelectCorrected extends Select {
		@Override
		boolean getSameLen(){return true;}
		@Override
		int getCateg() {
			return 0;
		}
		@Override
		ExtendedWordSearchInfo controlResult(ExtendedWordSearchInfo res) {
			return res;
		}
		float getFilter(){return -1.0f;}

		SelectCorrected(){PRINT_SELECT = false;}
	}

	/**
	 * Delegates to a long or a short uni selector chosen on each select call; getSameLen,
	 * getCateg, getFilter and controlResult follow the one used last.
	 */
	class SelectUniSwitch extends Select{
		Select m_useSelect;
		SelectLongUni m_selectLongUni = new SelectLongUni();
		SelectShortUni m_selectShortUni = new SelectShortUni();
		@Override
		boolean getSameLen(){return m_useSelect.getSameLen();}
		@Override
		int getCateg() {
			return m_useSelect.getCateg();
		}
		float getFilter(){return m_useSelect.getFilter();}

		@Override
		ExtendedWordSearchInfo controlResult(ExtendedWordSearchInfo res) {
			return m_useSelect.controlResult(res);
		}

		void reset(){
			m_selectLongUni.reset();
			m_selectShortUni.reset();
		}

		/**
		 * Outside the main loop, and in the main loop for inputs longer than three characters or
		 * with precise symbols, the long selector is used; only short imprecise input in the main
		 * loop uses the short one.
		 */
		ExtendedWordSearchInfo select(){
			m_useSelect = m_selectLongUni;
			if( m_selectConditions.m_bMainLoop){
				if( m_selectConditions.m_len>3 || CoreAdapter.getInstance(null).m_IWPCB.doesInputContainPreciseSymbols()){
					m_useSelect= m_selectLongUni;
				}else{
					m_useSelect = m_selectShortUni;
				}
			}
			return m_useSelect.select();
		}
	}

	/**
	 * Picks the best candidate from a list sorted by descending where-found, walking categories
	 * from startEnd[0] down to startEnd[1]. It writes the winner, and any displaced alternative,
	 * into selectInfo. A candidate wins mainly by staying within the match gap and beating the
	 * best priority by coeff, but dropping into a lower category can stop the scan or switch to a
	 * clearly better match.
	 */
	private ExtendedWordSearchInfo selectOptimumFromList(List<ExtendedWordSearchInfo> listTarget,
														 int[] startEnd,
															   float maxPercentObliqueBase,
															   IFilterSelection filter, boolean bSameLen,
																SelectStage selectInfo, int minCoarseSelection, float passMatchBigramCoarse) {
		int iFound = -1;
		int maxPriority = -1;
		float match = -1000.0f;
		ExtendedWordSearchInfo selected=null;
		ExtendedWordSearchInfo hasMaxPrior =null;
		selectInfo.m_selected = null;
		boolean bSentenceLost = false;
		float coeff = CRITICAL_PRIORITY_RATIOF_FOR_SAME_GRAMMAS;
		for(ExtendedWordSearchInfo info : listTarget){
			float maxPercentOblique = maxPercentObliqueBase;
			// While a level-2 word is selected with a best match under 90, the gap narrows to 10.
			if( selected!=null && selected.getWhereFound()==2) {
				if( match<90){
					maxPercentOblique = 10;
				}
			}
			// Tracks the highest-priority same-length candidate before any skipping, for the
			// one-character override at the end of the loop.
			if( info.getPreferredInGroup()){
				if(hasMaxPrior ==null){
					hasMaxPrior = info;
				}else{
					if( info.getNativePriority()>hasMaxPrior.getNativePriority()){
						hasMaxPrior = info;
					}
				}
			}


			if( selected!=null && selected.getHighmatch()>info.getHighmatch()){
				continue;
			}

			if(info.getWhereFound()==0){
				isWatch=false;
			}
			String str = info.getWord();
			if(m_strSelectedWord !=null && str.equals(m_strSelectedWord )){
				continue;
			}
			if( m_listFinallyExported.contains(str)){
				continue;
			}

			// Category 0 candidates bypass the same-length preference.
			if( info.getWhereFound()>= 1){
				if( bSameLen != info.getPreferredInGroup() ){
					continue;
				}
			}

			// Candidates above the top category are skipped, and the first one below the bottom
			// category ends the scan, since the list is sorted by category.
			if( startEnd[0 ]<info.getWhereFound()){
				continue;
			}else if( startEnd[1]>info.getWhereFound()){
				break;
			}

			int prior = info.getNativePriority();
			float matchCurr = info.getMatchesPercent();
			// Once a level-2-or-lower candidate follows a selected word found at 3 or above, the
			// ratio stays at 50 for the rest of the scan.
			if( selected!=null && info.getWhereFound()<= 2
                    && selected.getWhereFound()>= 3) {
				coeff = CRITICAL_PRIORITY_RATIOF_FOR_DIFFERENT_GRAMMAS;
			}
			// Entering a lower category than the last one seen; iFound 0 (a corrected first pick)
			// never triggers this.
			if( iFound>0 && info.getWhereFound()<iFound) {

				if (info.getWhereFound() >= 3) {

					// Moving between n-gram levels stops when the new match is within 10 points of
					// the best.
					if (Math.abs(matchCurr - match) < 10){
						break;
					}
				} else if ( info.getWhereFound() == 2) {
					// For coarse typing, a selected word already above the length-based pass level
					// ends the scan before level 2 is considered.
					if( passMatchBigramCoarse>0  && selected.getMatchesPercent()>passMatchBigramCoarse  ){
						break;
					}

					if( m_strMonkey.length()<3){
						maxPercentOblique = 13.0f;
					}
					if( matchCurr<getNGramFinalAcceptBound(selected)){
						if( match>85 && selected.getWhereFound()>= 3  && selected.getNarity()>=3){
							break;
						}
					}

					if( selected.getWhereFound()>= 3  && matchCurr-match<10){
						break;
					}

					// From here on only candidates matching at least 90% are considered further.
					bSentenceLost = true;
					float controlLevel = getNGramFinalAcceptBound(selected);
					if( m_strMonkey.length()<=3){
						maxPercentOblique+=2;
					}
					// Example: selected level-4 word at 70%, coarse length 5 bound 60, gap 4,
					// level-2 candidate at 85%. It is not within 10 of 70 and exceeds the bound,
					// and 15 exceeds the gap, so the old word becomes the alternative and, since
					// 85 is above 80, the candidate is selected.
					if(matchCurr>=controlLevel && matchCurr-match>maxPercentOblique) {
						selectInfo.m_alternative	= selected;
						selectInfo.m_selected = info;
						match = matchCurr;  // match loses sense here
						if(match>80){
							selected = info;
						}
					}
				}
				iFound = info.getWhereFound();
			}

			if( bSentenceLost && matchCurr<90){
				continue;
			}
			if( info.getWhereFound()> 2 && info.getLength()>4 ){
			}


			if(iFound<0){
				iFound = info.getWhereFound();
				maxPriority = prior;
				match = matchCurr;
				selected = info;

				continue;
			} else {

				// A lower-arity n-gram is skipped when it trails the selected n-gram by more than
				// 10 points and the sentence was not lost.
				if( selected!=null && !bSentenceLost  && selected.getWhereFound()>= 3  && selected.getNarity()>info.getNarity() && match-matchCurr>10){
				    continue;
                }

				// Among n-grams, a higher-arity one with at least the best match always wins.
				if( selected.getWhereFound() >= 3 && info.getWhereFound() >= 3
                        && matchCurr >= match && info.getNarity() - selected.getNarity() > 0) {
                    selected = info;
                    continue;
				}

				// A category 0 or 1 word replaces a level-2 word when it is less than 9 points
				// behind and either within the gap or more than 20 times more frequent; match and
				// priority restart from it.
				if( selected.getWhereFound()==2
                        && info.getWhereFound()<2
                        && match-matchCurr<9f
                        && (match-matchCurr<= maxPercentOblique || info.getNativePriority()/ selected.getNativePriority()>20))
				{
					selected = info;
					match = info.getMatchesPercent();
					maxPriority = info.getNativePriority();
					continue;
				}

				// Example: best priority 200 and candidate 320 within the gap gives a ratio of
				// 1.6, which beats 1.5 but not 50; minCoarseSelection at 0 or above blocks
				// candidates matching at or below it.
				if( match-matchCurr<=maxPercentOblique){
					float fRatio = prior;
					fRatio/=maxPriority;
					if(minCoarseSelection>=0 && matchCurr<=minCoarseSelection){
						// match too low for the coarse selection
					}
					else if( fRatio>=coeff){
						maxPriority = prior;
						selected = info;
					}
				}
			}
			// For a one-character fine-typed input, a same-length candidate with the highest
			// priority and over 75% match overrides a level-2-or-lower selection.
			if( m_strMonkey.length()==1 && selected.getWhereFound()<=2 && hasMaxPrior!=null && hasMaxPrior.getMatchesPercent()>75 && m_bIsFineTyping){
				selected = hasMaxPrior;
			}
        }

		// If a category drop already recorded a stage winner and the final pick differs, the final
		// pick becomes the alternative.
		if( selectInfo.m_selected==null){
			selectInfo.m_selected = selected;
		}else{
			if( !selected.equals(selectInfo.m_selected)){
				selectInfo.m_alternative = selected;
			}
		}

        return selected;
	}



	/**
	 * Output of the main selection: the winner and a runner-up that selectRow shows in the first
	 * row.
	 */
	class SelectStage{
		ExtendedWordSearchInfo m_selected;
		ExtendedWordSearchInfo m_alternative;
		String m_strTarget;
	}

	/**
	 * Delegates to the adapter's recomputeProperties with the given mode, its third argument fixed
	 * to true, and an optional filter.
	 */
	private List<ExtendedWordSearchInfo>  recomputeList(int isFineTyping, List<ExtendedWordSearchInfo> listWords, CoreAdapter instance, CoreFacade.IFilterList iFilterList) {
		List<ExtendedWordSearchInfo>  listRecomputed;
		listRecomputed = instance.m_IWPCB.recomputeProperties(
                listWords,
                isFineTyping,
                true,
				iFilterList
        );
	    return listRecomputed;
    }

	static class ModelValues extends  ModelConnector{
		IDynamicProperty m_IWordsNumInView;
	}


	/**
	 * Returns the live list, which is null after clear() until the next import.
	 */
	public List<String> getExportList() {
	    return (m_listFinallyExported);
	}

	public String getMonkeyWord() {
	    return (m_strMonkey);
	}


	/**
	 * Resets the round state; getExportList returns null until importSortedCandidatesList runs
	 * again.
	 */
	public void clear() {
		m_strMonkey = "";
		m_strSelectedWord="";
		m_listFinallyExported =null;
	}

	/**
	 * Tells whether strWord is an artificially created word
	 * (not present in a dictionary); no word is treated as such.
	 *
	 * @param strWord Word to be checked
	 */
	public boolean isTheWordArtificial(String strWord) {
		return false;
	}


	/**
	 * The key is the lowercased language, "_" and the name, for example "enus_upperRegularFreq"; a
	 * missing resource or non-numeric text prints the stack trace and returns 0.
	 */
	private static int getConfigInteger(String valueName,String languagePrefix) {
		int result = 0;
		String idStr = null;
		String valStr = null;
		try {
			idStr = languagePrefix.toLowerCase() + "_" + valueName;
			valStr = Reflection.getInstance().getResourceString(idStr);
			result = Integer.parseInt(valStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Same key scheme; returns "" when the lookup throws, otherwise the resource value as
	 * returned, which may be null.
	 */
	private static String getConfigString(String valueName,String languagePrefix) {
		String result = "";
		String idStr = null;
		String valStr = null;
		try {
			idStr = languagePrefix.toLowerCase() + "_" + valueName;
			valStr = Reflection.getInstance().getResourceString(idStr);
			result = valStr;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * A map and a key; remove() deletes that key from that map.
	 */
	class RemoveTrailData {
		Map<String,CorrectionTrail> m_from;
		String m_strKey;

		RemoveTrailData( Map<String,CorrectionTrail> from, String strKey){
			m_from  = from;
			m_strKey = strKey;
		}

		void remove(){
			m_from.remove(m_strKey);
		}
	}

	/**
	 * One node of the correction tree: next words mapped to their own nodes.
	 */
	class CorrectionTrail {
		Map<String,CorrectionTrail> m_map = new TreeMap<String,CorrectionTrail>();
	}


	/* here we register word which starts correction trailing */
	void register(String strKey, Map<String,CorrectionTrail> from ){
		// Ensures a removal list exists for the current input length; strKey and from are not
		// stored by this method.
		int len = m_strMonkey.length();
		List<RemoveTrailData> list = m_mapRemoveCorrectionTrailing.get(len);
		if( list==null) {
			list = new ArrayList<RemoveTrailData>();
            List<RemoveTrailData> list1 = list;
			m_mapRemoveCorrectionTrailing.put(len, list1);
		}
	}

	/* remove trails registered for monkey lengths beyond the current one */
	void removeExpiredTrail(){
		int len = m_strMonkey.length();

		// The TreeMap yields lengths in ascending order, and the loop stops at the first length
		// not above the current one.
		Set<Map.Entry<Integer, List<RemoveTrailData>>> remove = m_mapRemoveCorrectionTrailing.entrySet();
		for(Map.Entry<Integer, List<RemoveTrailData>> entry : remove){
			if( entry.getKey()<=len){
				break;
			}
			List<RemoveTrailData> list = entry.getValue();
			for(RemoveTrailData removal : list){
				removal.remove();
			}
		}
	}


	/**
	 * Checks corrected candidates (where-found below 1) against the trail tree and drops those of
	 * more than three words. The first word must be a trail root; a two-word candidate adds its
	 * second word under that root, and a three-word candidate needs its second word already
	 * present. Example: with root "the", "the cat" adds "cat", later "the cat sat" is kept, and "a
	 * cat sat" is dropped.
	 */
	void filterCorrectionTrail(List<ExtendedWordSearchInfo> listWords){
		removeExpiredTrail();

		if( m_strMonkey.length()==1){  // new word: drop all trails
			m_mapCorrectionTrailing.clear();
            m_mapRemoveCorrectionTrailing.clear();
		}else if( listWords!=null) {
            List<ExtendedWordSearchInfo> toRemove = new ArrayList<ExtendedWordSearchInfo>();
            ExtendedWordSearchInfo first = null;

            for( ExtendedWordSearchInfo info : listWords){
                if( info.getWhereFound()< 1){
                    if( first ==null){
                        first = info;
                    }
                    // Split on single blanks, so two adjacent blanks give an empty word.
                    String[] split = info.getWord().split("\\ ");
                    if (split.length > 3) {
                        toRemove.add(info);
                        continue;
                    }
                    CorrectionTrail trail = m_mapCorrectionTrailing.get( split[0] );
                    if( trail==null){
                        toRemove.add(info);
                        continue;
                    }
                    if( split.length==2) {
                        if (!trail.m_map.containsKey(split[1])) {
                            trail.m_map.put(split[1], new CorrectionTrail());
                            register(split[1], trail.m_map);
                        }
                    } else if( split.length==3){
                        CorrectionTrail trail1 = trail.m_map.get( split[1] );
                        if( trail1==null ){
                            toRemove.add(info);
                        }
                    }
                }
            }
            listWords.removeAll(toRemove);

            // If filtering emptied the whole list, the first corrected candidate is put back so
            // the list is never left empty by this filter.
            if( listWords.size()==0 && first !=null){
                listWords.add(first);
            }
        }
	}

	/**
	 * Captures the current input and the selected word's info when constructed, so it must be
	 * built after selection ends.
	 */
	class SelectionHistoryElement{
        String  m_strRemainedMonkey;
        ExtendedWordSearchInfo  m_selected;

        SelectionHistoryElement(){
            m_strRemainedMonkey=m_strMonkey;
            m_selected = m_mapWord2Info.get(m_strSelectedWord);
        }
    }

	/**
	 * Oldest entry first, with a case-sensitive exact word match; null when none matches.
	 */
	ExtendedWordSearchInfo  findInHistory(String find){
		ExtendedWordSearchInfo res = null;
		for( SelectionHistoryElement hlt : m_history){
			if( hlt.m_selected.getWord().equals(find)){
				res = hlt.m_selected;
				break;
			}
		}
		return  res;
	}


   /**
    * Keeps only candidates flagged as preferred in their group, which the selectors treat as same
    * length.
    */
   class OnlySameLength implements  CoreFacade.IFilterList{

		@Override
		public boolean pass(ExtendedWordSearchInfo val) {
			return val.getPreferredInGroup();
		}
	}
	
	/**
	 * Match thresholds keyed by a packed (where-found, length degree, arity) index and priority
	 * minimums keyed by where-found.
	 */
	static class FilterWordSelect implements  IFilterSelection{

		Map<Integer,Float> m_filterMatch = new HashMap<Integer, Float>();
		Map<Integer,Integer> m_filterPrior = new HashMap<Integer, Integer>();

		@Override
		public int index(int whereFound, int lengthDegree, int arity) {
			// Where-found takes bits 8 and up, length degree bits 4 to 7 and arity the low bits,
			// with arity zeroed at level 2 or below; index(4,1,2) is 1024+16+2 = 1042 and
			// index(2,1,5) is 528.
			int index = (whereFound<<8) | (lengthDegree<<4) | ( whereFound<= 2 ? 0 : arity);
			return index;
		}

		FilterWordSelect(){
			m_filterMatch.put(index(4,0,2),88.0f);
			m_filterMatch.put(index(4,1,2),60.0f);

			m_filterMatch.put(index(3,0,2),88.0f);
			m_filterMatch.put(index(3,1,2),60.0f);

			m_filterMatch.put(index(2,0,0),10.0f);
			m_filterMatch.put(index(2,1,0),10.0f);

			m_filterMatch.put(index(1,0,0),91.0f);
			m_filterMatch.put(index(1,1,0),91.0f);

			m_filterPrior.put(4,40);
			m_filterPrior.put(3,40);
			m_filterPrior.put(2,49);
			m_filterPrior.put(1,80);
		}

		@Override
		public boolean filterMatch(int index, float f) {
			// Passes when the threshold is at most f; indexes without a threshold always pass.
			if(m_filterMatch.containsKey(index)) {
				return m_filterMatch.get(index) <= f;
			}
			return true;
		}

		@Override
		public boolean filterPrior(int whereFound, int pr) {
			// Same rule for priorities: levels without a minimum always pass.
			if(m_filterPrior.containsKey(whereFound)){
				return m_filterPrior.get(whereFound) <= pr;
			}
			return true;
		}
	}

	interface IFilterSelection{
		boolean filterMatch(int index, float f);
		boolean filterPrior(int whereFound, int pr);
		int index(int whereFound, int lengthDegree, int arity);

	}
}
