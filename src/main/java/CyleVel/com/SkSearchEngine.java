package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SkSearchEngine implements ISearchEngine {
    /**
     * Default for m_iDecreasePriorityAverageWhenOneMember; that penalty comes off a one-member
     * cluster's average in isCurrentWordInDictionary, and off the average in
     * findInsertionWordIndex when the cluster's first entry ties it.
     */
    static final int DECREASE_PRIORITY_AVERAGE = 50;

    private static final boolean B_IGNORE_PRIORITY = false;

    /**
     * Value that Reset restores into gDiacriticInsensitive.
     */
    private static final boolean DEFAULT_DIACRITIC_INSENSITIVE = true;

    private static final boolean DEFAULT_WORDCOMP_SAME_LEN = true;

    /**
     * Sentinel that the search helpers return, and that the index fields hold, when nothing
     * matched.
     */
    private static final int NOT_FOUND_INDEX	= -1;

    private static final boolean B_RET_ALL_CANDIDATES_FROM_GREATER_GROUPS = false;

    /**
     * ReplaceChar and setDiacriticSensitive(int) treat this flag value as diacritic-sensitive;
     * ReplaceChar then marks the position '1' (exact compare) instead of '2' (compare after
     * getNormalizedChar).
     */
    private final static int				SENSITIVE_FLAG			= 1;

    /**
     * Being static, one value serves every instance. It is the index of the last hit inside the
     * group whose length equals the pattern, or -1; ReplaceChar and LastPatternMatch resume
     * moveForward from the index after it, and a hit in a longer group sets it back to -1.
     */
    private static int gWordIndexFoundInGroup = NOT_FOUND_INDEX;

    /**
     * Orders higher priority first and breaks ties by ascending word, so priorities 9 and 5 sort
     * as 9 then 5, and two entries of priority 7 sort alphabetically; PriorityFilterByCollected
     * sorts with it.
     */
    static final Comparator<WordPriority> PRIORITY_DESC_ORDER = new Comparator<WordPriority>() {
        public int compare(WordPriority wp1, WordPriority wp2) {
            int priorityComp =
                    wp2.getPriority().compareTo(wp1.getPriority());
            if (priorityComp == 0) {
                priorityComp = wp1.getWord().compareTo(wp2.getWord());
            }
            return priorityComp;
        }
    };

    /**
     * Dictionary that every search and edit runs against; SwitchDictionary, LockPesonalLexics and
     * ReleaseDictionary point it either at m_MainDictionary or at an entry of m_Additional.
     */
    private SkDictionary dictionary;

    boolean gIsOldWordStem;

    boolean gPreciseChar = false;

    int gPreviousCharPosition;

    int gPreviousGI;

    boolean gUnDo;

    /**
     * Copied into every result by reinitSearchInfo, so the results carry the caller's comparator.
     */
    CoreFacade.IExtendedSearchInfoComparator mIOptionalComparator;

    /**
     * Maps a typed character to its alternative symbols; secondChance accepts a dictionary letter
     * that appears in the bundle of the typed one. setSymbolBundles fills it.
     */
    HashMap<Character, IWPCallbacks.symbMap> m_Bundles;

    /**
     * Optional advisor. When set, it is pushed into each dictionary that becomes current, can stop
     * the length scan through canContinue and onSearchStage, supplies a ranging object per group,
     * and sets the match compute mode of new results.
     */
    CoreFacade.IAdviseSearch m_IDictionaryAdvisor;

    /**
     * Logger set by SetLog and used by Log and by the forward-prediction debug output.
     */
    CoreFacade.ILog m_ILog;

    String m_sWordPrev;

    /**
     * Flat list of collected candidates that arrangeResults builds from m_mapSession;
     * beginSessionStatistics creates it and pickStatistics(true) drops it.
     */
    ArrayList<ExtendedWordSearchInfo> m_sessionTrail;

    /**
     * Pattern characters given to UpdateValPattern; a zero character marks a position whose value
     * autocorrection may replace with other values.
     */
    char[] m_arrStartPattern;

    /**
     * Priority threshold for newly added words: collectPredictionInGroup lifts new words below it
     * to 1000, and TryAddCurrentWord replaces a frequency below it with 1000.
     */
    int m_minPriority4AddedWords = 100;

    // if added word comes with average there is more penalty for clusters of size == 1
    int m_iDecreasePriorityAverageWhenOneMember = DECREASE_PRIORITY_AVERAGE;

    protected HashMap<Integer, Map<Integer, ExtendedWordSearchInfo>> m_mapSelectionHistory = new HashMap<Integer, Map<Integer, ExtendedWordSearchInfo>>();

    int m_nSpecSymbolPos = 0;

    /**
     * Match percentages strictly above this value go to the high-match list in
     * binarySearchPatternInGroup_imp; the rest are candidates for the low-match list.
     */
    int HIGH_MATCH_LEVEL = 85;

    /**
     * Capacity of the high-match filter per group, and the list size beyond which longer groups
     * skip entries whose priority is below minRespectedPriority.
     */
    int MAX_HIGHT_PRIOR_FROM_GROUP = 20;

    /**
     * Capacity of the low-match filter per group.
     */
    int MAX_LOW_PRIOR_FROM_GROUP = 15;

    /**
     * Most predictions kept per group by collectPredictionInGroup.
     */
    int MAX_PREDICTION_PROM_GROUP = 10;

    /**
     * predictForward trims its summary to this many entries; binarySearchPatternInGroup_imp admits
     * low matches only while the high list holds at most this many.
     */
    int MAX_TOTAL_PREDICTION = 20;

    /**
     * Capacity of the filter over the ranging object's outstanding list.
     */
    int MAX_100_MATCH = 5;

    boolean PROFILE = false;

    /**
     * Marker characters that oneOfSpecials recognizes; the position after the last one found
     * becomes m_nSpecSymbolPos.
     */
    char[]			SPEC_SYMBOLS	= { '\u00ba', '\u00a7', '\u00b5', '\u00ae' };

    /**
     * When zero or more, byteBufferCompare and byteBufferCompareSeq compare only up to this
     * position; a length search in scan mode sets it back to -1 when done.
     */
    int m_iDisregardSearchFrom = -1;

    /**
     * Set by preferUpToThisLength and setThisSearchStageConstraints; every completion search sets
     * it back to -1 on exit.
     */
    int m_iPreferredUpperWordSize = -1;

    boolean m_bScanMode = false;

    /**
     * Extra dictionaries keyed by content type; SwitchDictionary selects one and ReleaseDictionary
     * cleans it up and removes it.
     */
    Hashtable<Integer, SkDictionary> m_Additional = new Hashtable<Integer, SkDictionary>();

    char[] m_arrRejectingWord = null;

    boolean m_bRejectCaseSens = false;

    /**
     * The length scan stops before the next group once more than this many candidates are
     * collected, provided the value is positive.
     */
    int m_iMaxCandidateLimit = 1000000;

    int m_MinCandidatesRequest = -1;

    // shifts the start of search for this search stage
    int m_iOffsetOfThisSearchStage = -1;

    /**
     * Caller-supplied holder that receives the raw words of the same-length candidates, up to its
     * own length.
     */
    String[] m_arrSameLengthCandidates = null;

    /**
     * Set by SetAutoCorrection: uncertain trailing positions are retried with other values, and
     * the length scan is capped at m_maxGroupInCorrection groups.
     */
    boolean m_bAutoCorrection = false;

    /**
     * Count of trailing positions, ending at the pattern length, that autocorrection may
     * substitute.
     */
    int m_iCorrectionZone = 0;

    /**
     * Under autocorrection, how many lengths from the pattern length onward the scan visits;
     * SetAutoCorrection never lets it drop below 1.
     */
    int m_maxGroupInCorrection = Integer.MAX_VALUE;

    /**
     * First group of the longer-group scan; 0 means pattern length plus one (see startLength).
     * UpdateValPattern sets it to the pattern length, so that scan includes the pattern's own
     * group.
     */
    int m_iStartFromLength = 0;

    /**
     * Group of the last search hit, or -1; it may be longer than the pattern.
     */
    int m_iSuccessGroup = 0;

    /**
     * Index of the last search hit inside m_iSuccessGroup, or -1.
     */
    int m_iSuccessIndex = NOT_FOUND_INDEX;

    /**
     * One-shot flag set by shortSearch: the next ReplaceChar or QueryValueChars searches only the
     * pattern's own group and then clears it.
     */
    boolean m_bShortSearch = false;

    /**
     * Chooses exact or case-insensitive word equality when isCurrentWordInDictionary looks for the
     * current word within its stem cluster.
     */
    boolean m_bCaseSensentive = true;

    /**
     * Best priority seen by the current walk; moveForward_core resets it and then skips entries
     * below it once it is positive.
     */
    int m_iMaxSearchPriority = -1;

    /**
     * Snapshot of the candidates collected up to and including the pattern-length group.
     */
    ArrayList<ExtendedWordSearchInfo> mSameLengthCandidates = new ArrayList<ExtendedWordSearchInfo>();

    int m_iFineQueryOffset = NOT_FOUND_INDEX;

    ArrayList<ValueNode> m_NegativeSearchExperience = new ArrayList<SkSearchEngine.ValueNode>();

    /**
     * When true, byteBufferCompare records in m_lastFailedComparison the furthest position at
     * which a comparison failed.
     */
    boolean m_bTrailFailureExperience = false;

    /**
     * Encoded form of the word, from encodeWordByExternalSet or UpdateValPattern, that
     * compareMatch scores candidates against. When it is null or empty,
     * getCurrentWordCompletionOptions falls back to forward prediction.
     */
    private byte[] m_arrSetAdditionalComaparisonSet;

    /**
     * Next position getReplaceIndex reports; it moves to the first uncertain position at or after
     * its current value.
     */
    int gCharPosition = 0;

    /**
     * Furthest failing position recorded while m_bTrailFailureExperience is on.
     */
    private int m_lastFailedComparison = -1;

    /**
     * Value vector of the query. reinitSearchInfo stores this same array in each result, and
     * autocorrection clones it before changing one value.
     */
    byte[] m_arrStartValues = null;

    boolean m_bScrollDown = false;

    /**
     * gWord - internal buffer containing search matches.
     */
    StringBuilder			gWord					= new StringBuilder(150);

    /**
     * gStemAndChars - original pattern as it was entered by user.
     */
    StringBuilder			gStemAndChars			= new StringBuilder(150);

    /**
     * gCharsState - validity state of each char of the word.
     */
    StringBuilder			gCharsState				= new StringBuilder(150);

    /**
     * gUncertaintyState - uncertainty state of each char -> '0' - uncertain, '1' - certain,
     * '2' - certain ignoring diacritics.
     */
    StringBuilder			gUncertaintyState		= new StringBuilder(150);

    /**
     * Value vector the searches compare with; only the first mLenOfVector bytes count, and the
     * capacity of 150 bounds the pattern length.
     */
    byte[]				gStemToByteArray		= new byte[150];

    /**
     * Scratch buffer that receives dictionary stems. Several methods overwrite it, so its content
     * holds only within one method's run; TryEndingBytes reads the stem that moveForward_core left
     * in it.
     */
    byte[]				nextValue				= new byte[150];

    /**
     * Scratch buffer for the characters of the dictionary word under test, filled by
     * checkValueAndChars before it and TryEndingBytes read it.
     */
    char[]				tempWordRes				= new char[150];

    /**
     * Set when ReplaceChar finds no word; later ReplaceChar calls then skip the dictionary until
     * Reset or a restored state clears it.
     */
    boolean				gWordNoInDictionary		= false;

    StringBuilder			gPreviousStemAndChars	= new StringBuilder(150);

    StringBuilder			gPreviousWord			= new StringBuilder(150);

    StringBuilder			gPreviousCharsState		= new StringBuilder(150);

    StringBuilder			gPreviousUncertaintyState	= new StringBuilder(150);

    /**
     * gDiacriticInsensitive - enables\disables search ignoring diacritic characters.
     */
    private boolean			gDiacriticInsensitive	= DEFAULT_DIACRITIC_INSENSITIVE;

    /**
     * Where and with what priority the current word would be inserted; replaced on each
     * isCurrentWordInDictionary call.
     */
    private WordToInsertStatus	wordToInsertStatus		= new WordToInsertStatus();

    /**
     * Whether and where the current word exists; read by delete, rewrite and riseWordToFirst after
     * a refresh.
     */
    private WordToDeleteStatus	wordToDeleteStatus	= new WordToDeleteStatus();

    SearchResult m_NonSevere = new SearchResult();

    String m_sW = "";

    int m_iP = NOT_FOUND_INDEX;

    class CIndex {
        int		m_iGroup	= NOT_FOUND_INDEX;

        int		m_Index		= NOT_FOUND_INDEX;

        CIndex(int iG, int index) {
            this.m_iGroup = iG;
            this.m_Index = index;
        }
    }

    /**
     * True only while binarySearchStemInGroup_int runs.
     */
    boolean		m_bBinarySearch	= false;

    /**
     * Receives the first stem of the group; binarySearchPatternInGroup_imp returns early when
     * getStem reports failure.
     */
    byte[]	m_arrUpperValueInGroup	= new byte[150];

    /**
     * Orders byte vectors by descending values over their common prefix. compareTo accepts another
     * ValueNode or a raw byte array, and vectors that agree over the shorter length compare equal
     * whatever their lengths.
     */
    class ValueNode implements Comparable {

        byte[]	m_vector	= {};

        Object	m_data;

        /**
         * Copies only the first size bytes, so later changes to the caller's buffer do not reach
         * the node.
         */
        ValueNode(byte[] vector, int size) {
            m_vector = new byte[size];
            System.arraycopy(vector, 0, m_vector, 0, size);
        }

        public int compareTo(Object another) {
            byte[] opposite = null;
            if (another.getClass().equals(ValueNode.class)) {
                ValueNode vn = (ValueNode) another;
                opposite = vn.m_vector;
            } else {
                byte[] otherBytes = (byte[]) another;
                opposite = otherBytes;
            }

            // The result is the negated first difference, so {3} against {5} gives 2 and a larger
            // vector sorts first in an ascending sort.
            int lenCompare =
                    Math.min(m_vector.length, opposite.length);

            for (int i = 0; i < lenCompare; i++) {
                int nDiff = m_vector[i] - opposite[i];
                if (nDiff != 0)
                    return -nDiff;
            }

            return 0;
        }
    }

    /**
     * Cleared by ReplaceChar at the start of each substitution.
     */
    char[]	m_arrUpperScrollLimiter = null;

    StringBuilder sb = new StringBuilder();


    /**
     * Linear scan of SPEC_SYMBOLS; true on the first equal character.
     */
    boolean oneOfSpecials(char c)
    {
        boolean found = false;
        for (char cSp : SPEC_SYMBOLS)
        {
            if (c == cSp)
            {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Leaves m_nSpecSymbolPos one past the last marker in gWord; for a word whose only marker sits
     * at index 2 the result is 3.
     */
    void locateSpecSymbolsByWord()
    {
        for (int i = 0; i < gWord.length(); i++)
        {
            char c = gWord.charAt(i);
            if (oneOfSpecials(c))
                m_nSpecSymbolPos = i+1;
        }
    }


    /**
     * Same scan as locateSpecSymbolsByWord, run over the raw pattern array instead of gWord.
     */
    void locateSpecialSymbolsByPattern(char[] pattern)
    {
        for (int i = 0; i < pattern.length; i++)
        {
            char c = pattern[i];
            if (oneOfSpecials(c))
                m_nSpecSymbolPos = i + 1;
        }
    }

    /**
     * True for an empty state or when every position is '1'; a '2' position counts as not fully
     * certain.
     */
    private boolean isFullyCertain() {
        boolean result = true;
        if (gUncertaintyState.length() != 0) {
            char[] uncertaintyStateCharArray = gUncertaintyState.toString().toCharArray();
            for (char c : uncertaintyStateCharArray) {
                if (c != '1') {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * True for an empty state or when every position is '0'.
     */
    private boolean isFullyAmbiguous() {
        boolean result = true;
        if (gUncertaintyState.length() != 0) {
            char[] uncertaintyStateCharArray = gUncertaintyState.toString().toCharArray();
            for (char c : uncertaintyStateCharArray) {
                if (c != '0') {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * With pattern length 4 and m_iStartFromLength 0 this returns 5; after UpdateValPattern it
     * returns the pattern length itself.
     */
    protected int startLength(int nStemLength)
    {
        return m_iStartFromLength == 0 ? nStemLength + 1
                : m_iStartFromLength;
    }

    /**
     * Treat current word as certain. Length given to pattern matching
     * algorithms grows to full word length.
     */
    public void LockWord()
    {
        // Copies gWord into the pattern and marks each position '1', so checkValueAndChars
        // compares every character exactly apart from case.
        int len = gWord.length();
        gStemAndChars.setLength(0);
        gStemAndChars.append(gWord);
        gUncertaintyState.setLength(0);
        for (int i = 0; i < len; i++) {
            gUncertaintyState.append('1');
        }
    }

    /**
     * Three steps: the binary search finds any entry with an equal prefix, moveBackward steps to
     * the first such entry, and moveForward walks on to the first or best character-checked match.
     * It returns -1 for an empty group or when no entry passes.
     */
    private int searchInGroup(int groupIndex)
    {
        int i = NOT_FOUND_INDEX;
        if (dictionary.countWords[groupIndex] != 0)
        {
            int stemIndex = binarySearchStemInGroup(groupIndex);
            if (stemIndex != NOT_FOUND_INDEX)
            {
                int startIndex = moveBackward(groupIndex, stemIndex);
                i = moveForward(groupIndex, startIndex);
            }
        }
        return i;
    }

    /**
     * The finally block clears m_bBinarySearch even when the search throws.
     */
    private int binarySearchStemInGroup(int iGroupIndex)
    {
        try
        {
            {
                m_bBinarySearch = true;
                return binarySearchStemInGroup_int(iGroupIndex);
            }
        }
        finally
        {
            {
                m_bBinarySearch = false;
            }
        }
    }
    /**
     * Returns some index whose stem equals the pattern prefix, not necessarily the first one, and
     * -1 when none equals it. Example with 8 entries and the match at 5: mid 4 gives a positive
     * difference so low becomes 4, mid 6 gives a negative one so high becomes 6, and mid 5 is
     * equal and returned.
     */
    private int binarySearchStemInGroup_int(int groupIndex)
    {
        int i = 0;
        int lowIndex = 0;

        // highIndex starts at the group's word count, one past the last entry.
        int highIndex = dictionary.countWords[groupIndex];

        if (highIndex == 0)
        {
            i = NOT_FOUND_INDEX;
        }
        else if (highIndex == 1)
        {
            // A one-entry group needs no bisection: i stays 0 on a match and becomes -1 otherwise.
            byte[] stem = new byte[150];

            dictionary.getStem(groupIndex, 0, stem);
            int comp =  byteBufferCompare(gStemToByteArray, stem, mLenOfVector);
            if (comp != 0)
            {
                i = NOT_FOUND_INDEX;
            }
        }
        else
        {
            int nStemLength = mLenOfVector;
            byte[] stem = new byte[150];

            int iUpperIndex = NOT_FOUND_INDEX;

            byte[] lowStem = new byte[150];
            dictionary.getStem(groupIndex, lowIndex,
                    lowStem);

            // When entry 0 already matches, the else branch returns 0 without bisecting.
            if (byteBufferCompare(gStemToByteArray, lowStem,
                    mLenOfVector) != 0)
            {
                byte[] highStem = new byte[150];

                // A match at highIndex is kept as a fallback answer for the case where bisection
                // finds nothing.
                dictionary.getStem(groupIndex, highIndex,
                        highStem);

                if (byteBufferCompare(gStemToByteArray,
                        highStem, mLenOfVector) == 0)
                {
                    iUpperIndex = highIndex;
                }

                // low is never moved past the middle, so the loop ends when low and high are
                // adjacent and both are then checked explicitly.
                while (lowIndex < highIndex - 1)
                {
                    i =
                            (highIndex - lowIndex) / 2
                                    + lowIndex;

                    dictionary.getStem(groupIndex, i, stem);

                    int comp = byteBufferCompare(gStemToByteArray, stem, nStemLength);
                    if (comp == 0)
                    {
                        return i;
                    }
                    else if (comp < 0)
                    {
                        highIndex = i;
                    }
                    else
                    {
                        lowIndex = i;
                    }
                }

                // After bisection, high is preferred over low when both match.
                if (lowIndex == highIndex - 1)
                {
                    highStem = new byte[150];
                    lowStem = new byte[150];

                    dictionary.getStem(groupIndex, highIndex,
                            highStem);

                    dictionary.getStem(groupIndex, lowIndex,
                            lowStem);
                    if (byteBufferCompare(gStemToByteArray,
                            highStem, nStemLength) == 0)
                    {
                        return highIndex;
                    }
                    else if (byteBufferCompare(gStemToByteArray,
                            lowStem, nStemLength) == 0)
                    {
                        return lowIndex;
                    }
                }
                // Falls back to the entry read before the loop when neither neighbour matched.
                if (iUpperIndex >= 0)
                    return iUpperIndex;

                return NOT_FOUND_INDEX;
            }
            else
            {
                i = lowIndex;
            }
        }
        return i;
    }

    /**
     * Substitutes character to specified position.
     *
     * @param ch            a new character value for specified position.
     * @param index         position of the character previously investigated.
     * @param diacriticFlag 1 for diacritic sensitive comparison
     * @return true if invariants was found
     * @throws Exception
     */
    public Boolean ReplaceChar(char ch, int index, int diacriticFlag) throws Exception
    {
        // Clears the previous hit index so a failed search leaves -1.
        m_iSuccessIndex = NOT_FOUND_INDEX;
        m_arrUpperScrollLimiter = null;

        // The new character is recorded as fixed: '1' asks checkValueAndChars for exact comparison
        // and '2' for comparison after getNormalizedChar.
        gStemAndChars.setCharAt(index, ch);

        gCharsState.setCharAt(index, '1');
        if(diacriticFlag == SENSITIVE_FLAG)
        {
            gUncertaintyState.setCharAt(index, '1');
        }
        else
        {
            gUncertaintyState.setCharAt(index, '2');
        }
        int nStemLength = mLenOfVector;

        Boolean result;
        // The dictionary is consulted only when no earlier substitution failed and every position
        // is marked valid by checkSpell.
        if (!gWordNoInDictionary && checkSpell())
        {
            boolean bFound;
            int wordIndex;

            // A zero anywhere in the value vector makes isLikeModeCase true, which forgets the
            // in-group resume point so the search restarts.
            if (isLikeModeCase())
                gWordIndexFoundInGroup = NOT_FOUND_INDEX;

            bFound = false;
            m_iSuccessGroup = NOT_FOUND_INDEX;
            wordIndex = NOT_FOUND_INDEX;
            int wordIndexFound = NOT_FOUND_INDEX;

            // Resumes the walk in the pattern's group from the entry after the last hit; if that
            // fails, control falls through to the longer-group scan below, not back to the start
            // of this group.
            if (gWordIndexFoundInGroup != NOT_FOUND_INDEX)
            {
                int startIndex = gWordIndexFoundInGroup + 1;

                wordIndex = moveForward(nStemLength, startIndex);

                if (wordIndex != NOT_FOUND_INDEX)
                {
                    bFound = true;
                    m_iSuccessGroup = nStemLength;
                    wordIndexFound = wordIndex;
                }
            }

            else if (m_bShortSearch)
            {
                // Short search checks only the pattern's own group. Without a resume point and
                // without short search, the pattern group is scanned only when startLength returns
                // its length.
                wordIndex = searchInGroup(nStemLength);
                if (wordIndex != NOT_FOUND_INDEX)
                {
                    bFound = true;
                    m_iSuccessGroup = nStemLength;
                    wordIndexFound = wordIndex;
                }
            }

            if (!bFound)
            {
                m_iMaxSearchPriority = -1;
                // Short search is one-shot: the flag is cleared and the call reports failure
                // without scanning longer groups.
                if (m_bShortSearch)
                {
                    m_bShortSearch = false;
                    return false;
                }

                // Scan the longer groups as well. A later group replaces the current hit when its
                // priority is not below the best one found so far.
                int iStart = startLength(nStemLength);
                int iBestPriority = -1;

                for (int groupIndex = iStart; groupIndex <= dictionary.curMaxWordLen; groupIndex++)
                {
                    wordIndex = searchInGroup(groupIndex);
                    if (wordIndex != NOT_FOUND_INDEX)
                    {
                        bFound = true;
                        int curPriority = dictionary.getPriority(groupIndex,
								wordIndex);

						// Example: group 5 hits with priority 30 and group 7 also with 30; since
						// the test is >=, group 7 becomes the result.
						if (curPriority >= iBestPriority)
                        {
                            iBestPriority = curPriority;
                            m_iMaxSearchPriority = curPriority;
                            m_iSuccessGroup = groupIndex;
                            wordIndexFound = wordIndex;
                        }
                    }
                }

                if (wordIndexFound != NOT_FOUND_INDEX)
                    bFound = true;
            }
            if (bFound)
            {
                // gWord keeps only the first mLenOfVector characters of the hit, so pattern length
                // 3 and a hit "cares" give "car".
                gWord.setLength(0);
                String word = dictionary.getWord(m_iSuccessGroup, wordIndexFound);
                gWord.append(word.substring(0, mLenOfVector));

                m_iSuccessIndex = wordIndexFound;
                // The resume point is kept only for a hit in the pattern's own group;
                // LastPatternMatch and the next ReplaceChar depend on it.
                if (m_iSuccessGroup == mLenOfVector)
                    gWordIndexFoundInGroup = wordIndexFound;
                else
                    gWordIndexFoundInGroup = NOT_FOUND_INDEX;
            }
            else
            {
                // On failure the typed character still goes into gWord, and gWordNoInDictionary
                // stops later substitutions from searching.
                gWord.setCharAt(index, ch);

                gWordNoInDictionary = true;
                gWordIndexFoundInGroup = NOT_FOUND_INDEX;
            }

            result = bFound;
        }
        else
        {
            // Without a search, gWord still takes the new character and the resume point is
            // dropped.
            gWord.setCharAt(index, ch);
            gWordIndexFoundInGroup = NOT_FOUND_INDEX;
            result = false;
        }
        return result;
    }

    /**
     * Clears query pattern, makes search engine ready for a new query.
     */
    public void Reset()
    {
        mLenOfVector = 0;

        gWord.setLength(0);
        gStemAndChars.setLength(0);
        gUncertaintyState.setLength(0);

        gCharPosition = 0;
        gIsOldWordStem = false;
        gCharsState.setLength(0);
        gWordNoInDictionary = false;
        m_iMaxSearchPriority = -1;
        m_iSuccessIndex = NOT_FOUND_INDEX;
        m_iSuccessGroup = NOT_FOUND_INDEX;
        // Restores the diacritic default. m_iStartFromLength, m_bShortSearch and the precise
        // comparison arrays are not cleared here.
        gDiacriticInsensitive = DEFAULT_DIACRITIC_INSENSITIVE;

        gWordIndexFoundInGroup = NOT_FOUND_INDEX;

    }

    /**
     * Returns uncertainty state of the query containing all indexes
     *
     * @return uncertainty state of the query.
     */
    public byte[] getPatternMask()
    {
        // Maps '0' to 0 and both '1' and '2' to 1; an empty state yields null rather than an empty
        // array.
        int nLen = gUncertaintyState.length();
        byte[] pattern = null;
        if (nLen == 0)
            pattern = null;
        else
        {
            pattern = new byte[nLen];

            for (int i = 0; i < nLen; i++)
            {
                pattern[i] = gUncertaintyState.charAt(i) == '0' ? (byte) 0
                        : (byte) 1;
            }
        }

        return pattern;
    }

    public byte[] getWordValidityMask()
    {
        // Maps '1' to 1 and anything else to 0; null when gCharsState is empty.
        int nLen = gCharsState.length();
        byte[] pattern;
        if (nLen == 0)
            pattern = null;
        else
        {
            pattern = new byte[nLen];

            for (int i = 0; i < nLen; i++)
            {
                pattern[i] = gCharsState.charAt(i) == '1' ? (byte) 1
                        : (byte) 0;
            }
        }
        return pattern;
    }

    /**
     * Returns next index to investigate for possible substitution.
     *
     * @return next index to investigate for possible substitution.
     */
    public int getReplaceIndex()
    {
        // Scans only from gCharPosition onward. Repeated calls return the same position until
        // ReplaceChar marks it '1' or '2'.
        for (int i = gCharPosition; i < gStemAndChars.length(); i++)
        {
            if (gUncertaintyState.charAt(i) == '0')
            {
                gCharPosition = i;
                return gCharPosition;
            }
        }
        // No uncertain position remains, so the word length is reported and stored.
        gCharPosition = gWord.length();
        return gCharPosition;
    }

    /**
     * Returns the current word together with its values.
     *
     * @return entry of the current word.
     */
    public WordEntryBase getResultEntry()
    {
        WordEntry wordEntry = new WordEntry();
        wordEntry.setChars(gWord.toString());

        int len = gWord.length();
        // Copies as many value bytes as gWord has characters, so the entry's values line up with
        // its chars.
        byte[] dest = new byte[len];
        System.arraycopy(this.gStemToByteArray, 0, dest, 0, len);
        wordEntry.setValues(dest);

        return wordEntry;
    }

    public void setCurrentWord(String word)
    {
        // The public form always locks the word, so every character is compared exactly.
        setCurrentWord(word, false);
    }

    /**
     * Sets current word to a specified value.
     *
     * @param word a current word to set.
     */
    private void setCurrentWord(String word, boolean isAmbiguous)
    {
        gWord.setLength(0);
        gWord.append(word);
        mLenOfVector = gWord.length();

        m_arrPrecisecChars = null;
        m_arrPrecizeIndexes = null;

        m_arrPrecizeIndexes = null;
        // The dictionary's byte form of the word becomes m_arrStartValues itself, while its first
        // mLenOfVector bytes are copied into the search buffer.
        byte[] values = dictionary.word2valsAsByteArray(word);
        this.m_arrStartValues = values;

        System.arraycopy(values, 0, gStemToByteArray, 0, mLenOfVector);
        gCharPosition = 0;

        // Ambiguous words keep only their values. Each byte is appended as its decimal text, so
        // values {2,12} give "212", and every position is marked '0' so none of those characters
        // is compared.
        if (isAmbiguous) {

            gStemAndChars.setLength(0);
            gUncertaintyState.setLength(0);
            for (int i = 0; i < mLenOfVector; i++) {
                this.gStemAndChars.append(this.gStemToByteArray[i]);
                gUncertaintyState.append('0');
            }

        } else {
            LockWord();
        }

        locateSpecSymbolsByWord();
        // Marks positions valid so that checkSpell passes for this word.
        for (int i = 0; i < mLenOfVector; i++) {
            gCharsState.append('1');
        }

        // isCurrentWordInDictionary fills the status objects. When the word is found, its index
        // becomes the resume point and the success fields, and the group is the word's length.
        if ( this.isCurrentWordInDictionary()) {
            if (this.wordToDeleteStatus.status == WordToDeleteStatus.WORD_FOUND) {
                gWordIndexFoundInGroup = this.wordToDeleteStatus.wordIndex;
                m_iSuccessIndex = this.wordToDeleteStatus.wordIndex;
                m_iSuccessGroup = mLenOfVector;
                this.m_bInDictionary = true;
            }
        } else {
            this.m_bInDictionary = false;
        }

        // Must follow the uncertainty update above, since it reads gUncertaintyState to choose the
        // fixed positions.
        buildPreciseCompareSource();

    }

    public void buildPreciseCompareSource() {
        // Two passes: count the fixed positions, then fill parallel arrays of positions and
        // characters. State "1020" yields positions {0,2} with the characters of gStemAndChars at
        // 0 and 2.
        int nPrecise = 0;
        for (int i = 0; i < mLenOfVector; i++) {
            if (gUncertaintyState.charAt(i) != '0') {
                nPrecise++;
            }
        }

        m_arrPrecizeIndexes = new int[nPrecise];
        m_arrPrecisecChars = new char[nPrecise];
        int index = 0;
        for (int j = 0; j < mLenOfVector; j++) {
            if (gUncertaintyState.charAt(j) != '0') {
                m_arrPrecizeIndexes[index] = j;
                m_arrPrecisecChars[index] = gStemAndChars.charAt(j);
                index++;
            }
        }

        // Re-encodes gWord through the dictionary's external set, replacing any set given earlier
        // by UpdateValPattern or setExternalControlSet.
        m_arrSetAdditionalComaparisonSet = dictionary
                .encodeWordByExternalSet(this.gWord, this.mLenOfVector);
    }

    /**
     * Sets the word as an ambiguous current pattern unless the dictionary
     * treats it as invalid.
     *
     * @return false if the word is invalid for the current dictionary, true
     * otherwise.
     */
    public boolean useWord(String word)
    {
        boolean result = true;
        if (dictionary.isInvalidWord(word))
        {
            result = false;
        }
        else
        {
            setCurrentWord(word, true);
        }
        return result;
    }

    /**
     * Returns the word that was found by latest search request.
     *
     * @return the word that was found by latest search request.
     */
    public String getWordFound()
    {
        return gWord.length() == 0 ? null : gWord.toString();
    }

    /**
     * Sets a dictionary to search.
     *
     * @param aDictionary {@code Dictionary} containing words to search.
     */
    public void setDictionary(SkDictionary aDictionary)
    {
        boolean bUseMain = true;
        try
        {
            // Cleans up whichever dictionary is current; any exception, including one from a null
            // dictionary, is ignored.
            dictionary.Cleanup();
        }
        catch (Exception exc)
        {

        }

        try
        {
            // bUseMain records whether the current dictionary was the main one (or both are null).
            // Only then does the current dictionary follow the new main one, so an additional
            // dictionary stays selected. When dictionary is null but a main one exists, equals
            // throws, the catch logs it, and bUseMain keeps its initial true.
            if (m_MainDictionary != null && dictionary.equals(m_MainDictionary) ||
                    m_MainDictionary == null && dictionary == null)
            {
                bUseMain = true;
            }
            else
                bUseMain = false;
        }
        catch (Exception e)
        {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.m_ILog.Log("debug.exception", "773 Message = " + e.getMessage());


        }

        try
        {
            // The old main dictionary is persisted and then cleaned up before being replaced;
            // failures are only logged.
            m_MainDictionary.persist();
        }
        catch (Exception e)

        {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.m_ILog.Log("debug.exception", "774 Message = " + e.getMessage());
        }
        try
        {
            m_MainDictionary.Cleanup();
        }
        catch (Exception e)
        {

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.m_ILog.Log("debug.exception", "775 Message = " + e.getMessage());
        }

        m_MainDictionary = aDictionary;

        // The advisor is re-attached to whatever dictionary ends up current.
        if (bUseMain)
            dictionary = m_MainDictionary;

        if (m_IDictionaryAdvisor != null)

            dictionary.setInspectionAdvisor(m_IDictionaryAdvisor);

    }

    /**
     * Compares two arrays from the end.
     *
     * @param arr1 First array of bytes.
     * @param arr2 Second array of bytes.
     * @return true if the arrays are equal up to len (or up to the disregard limit).
     */
    public boolean byteBufferCompareSeq(byte[] arr1, byte[] arr2, int len)
    {
        boolean result;
        int iUpper = len;

        // The disregard limit replaces len outright, even when larger: len 3 with
        // m_iDisregardSearchFrom 5 compares indexes 4 down to 0.
        if (m_iDisregardSearchFrom >= 0)
        {
            iUpper = m_iDisregardSearchFrom;
        }

        for (int i = iUpper - 1; i >= 0; i--)
        {
            if (arr1[i] != arr2[i])
            {
                result =  false;
                return result;
            }
        }

        result = true;

        return result;

    }

    boolean m_bBrokenSearch = false;

    // Values of -2 are placeholders: they are skipped before the first real value
    // and end the comparison (marking a broken search) after it.
    public int byteBufferCompare(byte[] arr1, byte[] arr2, int len)
    {

        // Returns arr1[i] - arr2[i] at the first difference, so its sign places arr1 before or
        // after arr2. It compares up to the smaller of len and the disregard limit.
        int iRes = 0;
        int iUpper = 1000000;
        if (m_iDisregardSearchFrom >= 0)
        {
            iUpper = m_iDisregardSearchFrom;
        }
        iUpper = Math.min(len, iUpper);

        int iNonNull = 0;
        m_bBrokenSearch = false;
        for (int i = 0; i < iUpper; i++)
        {
            byte byte1 = arr1[i];
            byte byte2 = arr2[i];

            // Example: {-2,3} against {7,3} skips index 0 and returns 0. {1,-2,3} against {1,4,5}
            // compares index 0, then stops at index 1 with 0 and sets m_bBrokenSearch.
            if (byte1 == -2 || byte2 == -2)
            {
                if (iNonNull>0)
                {
                    m_bBrokenSearch = true;
                    return iRes;
                }
                else
                    continue;
            }
            iNonNull++;
            // m_bBrokenSearch is reset at the start of each call, so it reflects only the most
            // recent comparison.
            iRes = byte1 - byte2;
            if (iRes != 0)
            {
                // Records the furthest failing position across calls while failure tracking is on.
                if (m_bTrailFailureExperience)
                   {
                    if (i > m_lastFailedComparison)
                        m_lastFailedComparison = i;
                   }
                return iRes;
            }
        }

        return iRes;
    }

    // always returns 0
    public static int byteBufferCompareEx(byte[] arr1, byte[] arr2, int len, int[] arrRest)
    {
        int iRes = 0;

        for (int i = 0; i < len; i++)
        {
            byte byte1 = arr1[i];
            byte byte2 = arr2[i];

            if (iRes == 0)
                iRes = byte1 - byte2;

        }
        return 0;
    }

    /**
     * Unlike byteBufferCompare, placeholders are skipped at any position. {1,-2,3} against {1,4,5}
     * returns false because index 2 differs, whereas byteBufferCompare returns 0; moveForward_core
     * uses both for that reason.
     */
    public static boolean isEqual(byte[] arr1, byte[] arr2, int len)
    {
        boolean result;

        for (int i = 0; i < len; i++)
        {
            byte byte1 = arr1[i];
            byte byte2 = arr2[i];
            if (byte1 == -2 || byte2 == -2)
            {
                continue;
            }
            if (byte1 != byte2)
            {
                result = false;
                return result;
            }
        }

        result = true;

        return result;
    }

    /**
     * True when no position of gCharsState is '0', and also when it is empty.
     */
    private boolean checkSpell()
    {
        boolean result;
        for (int i = 0; i < gCharsState.length(); i++)
        {
            if (gCharsState.charAt(i) == '0')
            {
                result = false;
                return result;
            }
        }
        result = true;

        return result;
    }

    private int moveForward(int groupIndex, int startIndex)
    {
        try
        {
            {

                // The flag is cleared in finally, so it is true only during the walk.
                m_bMoveForward = true;
                return moveForward_core(groupIndex, startIndex);
            }
        }
        finally
        {
        m_bMoveForward = false;
        }
    }

    boolean HasPlaceholders()
    {
        // True when any of the first mLenOfVector values is the -2 placeholder.
        int iLen = mLenOfVector;
        boolean result;
        for (int i = 0; i < iLen; i++)
        {
            if (gStemToByteArray[i] == -2)
            {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }

    private int moveForward_core(int groupIndex, int startIndex)
    {
        // A start index at or beyond the group size returns -1 at once.
        int countWords = dictionary.countWords[groupIndex];

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.m_ILog.Log("debug.fragments","move forward");

        if (startIndex < countWords)
        {
            int wordIndex;

            wordIndex = startIndex;

            int nStemLength = mLenOfVector;

            // An immediate return is allowed only in the pattern's own group and only when no
            // value is 0, the same zero test as isLikeModeCase.
            boolean isCurGroup = groupIndex == nStemLength ? true
                    : false;

            for (int i = 0; isCurGroup && i < nStemLength; i++)
                if (this.gStemToByteArray[i] == 0)
                {
                    isCurGroup = false;
                    break;
                }

            boolean someMatchFound = false;

            // The walk keeps its own best priority; entries below a positive best are skipped.
            m_iMaxSearchPriority = -1;
            int wordIndexFound = -1;
            int index =  startIndex;

            while (index < countWords)
            {
                dictionary.getStem(groupIndex, index, nextValue);

                // The walk ends at the first entry whose prefix differs, relying on the group
                // being sorted by stem as the binary searches are.
                int nCmp = byteBufferCompare(
                        nextValue, gStemToByteArray, nStemLength);
                if (nCmp != 0)
                    break;

                // An entry can pass the placeholder-tolerant comparison yet fail strict isEqual;
                // such entries are skipped but do not end the walk.
                if (!isEqual(nextValue, gStemToByteArray, nStemLength))
                {
                    index++;
                    continue;
                }

                if (m_iMaxSearchPriority > 0)
                {
                    if (m_iMaxSearchPriority > dictionary.getPriority(groupIndex, index))
                    {
                        index++;
                        continue;
                    }
                }

                boolean[] flags = new boolean[]{false, false};
                boolean bMatch = checkValueAndChars(groupIndex, index);

                int curPriority = dictionary.getPriority(groupIndex, index);
                if (bMatch)
                {
                    // In the exact group with no placeholder break, the first character match is
                    // the answer. Otherwise the highest priority wins, and because the test below
                    // is strict, ties keep the earlier index.
                    if (isCurGroup && !m_bBrokenSearch)
                    {
                        // exact match found
                        return index;
                    }
                    else
                    {
                        someMatchFound = true;
                        // Example: matches with priorities 40, 70 and 70 return the index of the
                        // first 70.
                        if (curPriority > m_iMaxSearchPriority)
                        {
                            m_iMaxSearchPriority = curPriority;
                            wordIndexFound = index;
                        }
                    }
                }
                index++;
            }

            // -1 when the run of equal prefixes held no character match.
            if (someMatchFound)
            {
                wordIndex = wordIndexFound;
                return wordIndex;
            }
            else
                return -1;
        }
        else
        {
            return -1;
        }
    }

    private int moveBackward(int groupIndex, int stemIndex)
    {
        // The scratch buffer is local, so nextValue is left untouched.
        byte[] gwa = new byte[150];
        int nStemLength = mLenOfVector;

        int dynamicMiddle;
        dynamicMiddle = stemIndex;

        // Steps left while the previous stem still equals the prefix: equal stems at 3, 4 and 5
        // with stemIndex 5 give 3.
        while (dynamicMiddle > 0)
        {
            dictionary.getStem(groupIndex,
                    dynamicMiddle - 1, gwa);

            msTemp = dictionary.getWord(groupIndex,
                    dynamicMiddle);

            if (byteBufferCompare(gStemToByteArray, gwa, nStemLength) != 0)
                break;
            dynamicMiddle--;
        }

        return dynamicMiddle;
    }

    String msTemp = null;

    boolean m_bShow = false;

    /**
     * Reads the candidate's characters into tempWordRes, applies the optional ending check, then
     * compares each fixed position and skips '0' positions.
     */
    private boolean checkValueAndChars(int groupIndex, int wordIndex)
    {
        boolean result = false;

        int nStemLength = mLenOfVector;

        int iRejectingMatch = 0;

        dictionary.getWord(groupIndex, wordIndex,
                tempWordRes);

        // TryEndingBytes reads nextValue, so this check relies on the caller having just loaded
        // the candidate's stem there.
        if (m_endingBytes != null && m_endingBytes.length > 0)
        {
            if (!TryEndingBytes(groupIndex))
                return result;
        }

        for (int i = 0; i < nStemLength; i++)
        {
            char lCurrentUncertaintyChar = this.gUncertaintyState.charAt(i);
            if (lCurrentUncertaintyChar == '0')
            {
                continue;
            }
            char lControlChar;
            char lCurrentChar;
            // '1' compares raw characters, '2' compares both sides after getNormalizedChar; both
            // are lowered to lower case below, so case never causes a mismatch.
            if (lCurrentUncertaintyChar == '1')
            {
                lControlChar =  this.tempWordRes[i];
                lCurrentChar = gStemAndChars.charAt(i);
            }
            else
            {
                lControlChar = dictionary
                        .getNormalizedChar(tempWordRes[i]);
                lCurrentChar = dictionary
                        .getNormalizedChar(gStemAndChars.charAt(i));
            }

            // case insensitive comparison
            lCurrentChar = Character.toLowerCase(lCurrentChar);
            lControlChar = Character.toLowerCase(lControlChar);

            if (lCurrentUncertaintyChar != '0'
                    && lCurrentChar != lControlChar)
            {
                return  result;
            }
        }

        // iRejectingMatch stays 0, so a check that reaches here returns true for any non-empty
        // pattern and false for an empty one.
        if (iRejectingMatch != nStemLength)
            result = true;

        return result;
    }

    /**
     * Compares the ending values right-aligned against the end of the candidate's stem; -1 in the
     * ending matches anything. Example with ending {4,-1} and group 6: position 5 meets -1 and
     * passes, then position 4 must equal 4.
     */
    private boolean TryEndingBytes(int groupIndex)
    {
        boolean bRes = true;

        boolean ok = false;
        // Groups too short to hold the pattern plus the ending pass unchecked.
        if (m_endingBytes != null && m_endingBytes.length > 0
                && groupIndex >= mLenOfVector + m_endingBytes.length)
        {

            int len = m_endingBytes.length;
            String s = String.valueOf(tempWordRes, 0, groupIndex);
            s = s.toLowerCase();
            // A match on this fixed substring of the word only turns on extra logging; it does not
            // affect the result.
            if (s.indexOf("representation") > 0)
                ok = true;

            if (ok || m_bShow)
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.m_ILog.Log("debug.fragments",
                        CoreFacade.DEBUG_PRINT.Format(
                                "Ending len group= %d len=%d word=%s",
                                groupIndex, len, s));

            for (int i = 0; i < len && bRes; i++)
            {
                byte b = m_endingBytes[len - i - 1];

                if (ok)
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.m_ILog.Log("debug.fragments",
                            CoreFacade.DEBUG_PRINT.Format("compare %d <=>%d", (int) b,
                                        (int) nextValue[groupIndex - i - 1]));

                // A wildcard or equal value moves to the next position; the first mismatch ends
                // the loop with false.
                if (b == -1 || b == nextValue[groupIndex - i - 1])
                    continue;

                if (ok || m_bShow)
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.m_ILog.Log("debug.fragments",
                            CoreFacade.DEBUG_PRINT.Format("!!!compare %d <=>%d =false", (int) b,
                                        (int) nextValue[groupIndex - i - 1]));

                bRes = false;
                break;
            }
            m_bShow = false;
        }

        return bRes;
    }

    /**
     * Same right-aligned test over tempWordRes characters, ignoring case; a 0 character matches
     * anything, and too-short groups pass.
     */
    private boolean tryEndingChars(int groupIndex)
    {
        boolean bRes = true;
        if (m_endingChars != null && m_endingChars.length > 0
                && groupIndex >= mLenOfVector + m_endingChars.length)
        {

            int len = m_endingChars.length;
            for (int i = 0; i < len && bRes; i++)
            {
                char c1 = m_endingChars[len - i - 1];
                char c2 = tempWordRes[groupIndex - i - 1];
                if (c1 == 0)
                    continue;
                if (Character.toLowerCase(c1) != Character.toLowerCase(c2))
                    return false;
            }
        }

        return bRes;
    }

    /**
     * Formats the first iLen values as space-separated numbers followed by the index.
     */
    String LogStemIndex(byte[] arr, int iLen, int index)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < iLen; i++)
        {
            sb.append(' ');
            sb.append(arr[i]);
        }

        sb.append(" index=");
        sb.append(index);
        return sb.toString();
    }

    /**
     * Result of the most recent setCurrentWord check; addCurrentWord also updates it.
     */
    boolean m_bInDictionary = false;

    /**
     * Under autocorrection with a same-length holder, the length scan stops once more than this
     * many candidates are collected.
     */
    int MAX_CANDIDATES = 5;

    /**
     * Key of the current stage in m_mapSession, also stamped on every result and WordPriority.
     */
    int m_labelOfStage = -1;

    /**
     * Detects if current word is in current dictionary.
     *
     * @return true if current word is in current dictionary otherwise, false.
     */
    public boolean isCurrentWordInDictionary()
    {
        // A fresh insert status starts with average 1000, status VAL_NOT_FOUND and insertion index
        // 0, so each exit path below that leaves them untouched inserts at 0 with priority 1000.
        this.wordToInsertStatus = new WordToInsertStatus();
        int nWordLen = gWord.length();
        boolean result;

        // Longer than the largest group, so the word cannot be present.
        if (nWordLen > dictionary.curMaxWordLen)
        {
            result = false;
        }
        else
        {
            int nLen = dictionary.countWords[nWordLen];

            // Both an empty word and an empty group give average 1000; the empty group also gets
            // insertion index 0.
            if (nWordLen == 0) {
                wordToInsertStatus.m_iAveragePriority = 1000;
                result = false;
            } else if (nLen == 0) {
                wordToInsertStatus.m_iAveragePriority = 1000;

                this.wordToInsertStatus
                        .set(WordToInsertStatus.VAL_NOT_FOUND, 0);
                result = false;
            } else {

                try {
                    dictionary.getStem(nWordLen, 0, nextValue);
                } catch (Exception eLocale) {
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.m_ILog.Log("debug.exception", "776 Message = " + eLocale.getMessage());
                    return false;
                }

                // A pattern below the first stem means a new stem, inserted at the front of the
                // group.
                int iCmp = byteBufferCompare(gStemToByteArray, nextValue, nWordLen);
                if (iCmp < 0) {
                    wordToInsertStatus = new WordToInsertStatus();
                    wordToInsertStatus.m_iAveragePriority = 1000;

                    wordToInsertStatus
							.set(WordToInsertStatus.VAL_NOT_FOUND, 0);

                    result = false;
                } else {
                    // Above the last stem (the else branch below) means appending at index nLen;
                    // otherwise the stem is searched for.
                    dictionary.getStem(nWordLen, nLen - 1,
                            nextValue);

                    if (byteBufferCompare(gStemToByteArray, nextValue, nWordLen) <= 0) {
                        // Try to find word index in group of words with the
                        // same length
                        dictionary.getWord(nWordLen, 0);

                        int lowIndex = 0;
                        int highIndex = nLen;

                        boolean bStemFound = false;
                        int dynamicMiddle = 0;
                        int delta = 0;
                        int iTerminationCount = 0;
                        // low is set to the middle, not past it, so when low and high become
                        // adjacent the loop could repeat forever; iTerminationCount breaks it
                        // after the second such pass.
                        while (lowIndex < highIndex) {
                            dynamicMiddle = (highIndex - lowIndex) / 2
                                    + lowIndex;
                            dictionary.getStem(nWordLen,
                                    dynamicMiddle, nextValue);

                            delta =  byteBufferCompare(gStemToByteArray, nextValue, nWordLen);
                            if (delta == 0) {
                                bStemFound = true;
                                break;
                            }

                            if (delta < 0)
                                highIndex = dynamicMiddle;
                            else
                                lowIndex = dynamicMiddle;

                            // Example with stems [1,3,5,7] and pattern 6: mids 2 and 3 leave low 2
                            // and high 3, the count reaches 2 on the next pass and the loop
                            // breaks.
                            if (lowIndex + 1 == highIndex)
                                iTerminationCount++;
                            if (iTerminationCount > 1)
                                break;

                        }
                        // high can reach low when the difference is negative with low and high
                        // adjacent; that one slot is then checked directly.
                        if (lowIndex == highIndex && bStemFound == false) {
                            dynamicMiddle = lowIndex;
                            dictionary.getStem(nWordLen,
                                    dynamicMiddle, nextValue);

                            delta =  byteBufferCompare(gStemToByteArray, nextValue, nWordLen);
                            if (delta == 0)
                                bStemFound = true;
                            else
                                bStemFound = false;
                        }

                        // For a missing stem the insertion point is high when low and high are
                        // adjacent, otherwise just after low when the pattern is larger. In the
                        // example above, 6 goes to index 3, before 7; both statuses get that
                        // cluster index and head priority 1000.
                        if (!bStemFound) {
                            int indexToInsert = lowIndex;
                            if (lowIndex + 1 == highIndex)
                                indexToInsert =  highIndex;
                            else {
                                if (delta > 0)
                                    indexToInsert++;
                            }

                            wordToInsertStatus.set(WordToInsertStatus.VAL_NOT_FOUND,
                                    indexToInsert);

                            this.wordToDeleteStatus.mIndexOfCluster = indexToInsert;
                            this.wordToInsertStatus.mIndexOfCluster = indexToInsert;
                            this.wordToDeleteStatus.mHeadPriority = 1000;
                            this.wordToInsertStatus.mHeadPriority = 1000;

                            result = false;
                            m_bInDictionary = false;
                            return result;
                        }

                        // going back for leftmost value
                        while (dynamicMiddle > 0)
                        {

                            // Walks back to the leftmost entry with the same stem, since the
                            // bisection may land anywhere in the cluster.
                            dictionary.getStem(nWordLen,
                                    dynamicMiddle - 1, nextValue);

                            int nCmp = byteBufferCompare(gStemToByteArray, nextValue, nWordLen);
                            if (nCmp != 0)
                                break;
                            dynamicMiddle--;
                        }

                        int j = dynamicMiddle;

                        dictionary.getWord(nWordLen, j);

						dictionary.getPriority(nWordLen, j);
                        // Head priority and cluster start are shared by both statuses;
                        // riseWordToFirst reads them.
                        wordToInsertStatus.mHeadPriority = dictionary.getPriority(nWordLen, j);
                        this.wordToDeleteStatus.mHeadPriority = this.wordToInsertStatus.mHeadPriority;

                        this.wordToDeleteStatus.mIndexOfCluster = j;
                        this.wordToInsertStatus.mIndexOfCluster = j;

                        this.wordToInsertStatus.m_iAveragePriority = 0;
                        int iCount = 0;
                        // Walks the cluster: an equal word marks the delete status found and
                        // returns true at once, leaving the insert status half filled; other words
                        // add their priority to the running sum.
                        while (j < nLen) {
                            dictionary.getStem(nWordLen, j, nextValue);
                            int nCmp = byteBufferCompare(gStemToByteArray, nextValue, nWordLen);
                            if (nCmp != 0)
                                break;

                            String word2 = dictionary.getWord(nWordLen, j);
                            boolean bEquals;

                            // Case-insensitive equality finds a stored word differing only in
                            // case, and the delete status then points at that entry.
                            if (this.m_bCaseSensentive)
                                bEquals = gWord.toString().equals(word2);
                            else
                                bEquals = gWord.toString().equalsIgnoreCase(word2);

                            if (bEquals) {
                                this.wordToDeleteStatus
                                        .setStatusWordFound(j);
                                return true;
                            }

                            iCount++;

                            if (!m_bDescedantPriority)
                                wordToInsertStatus.m_iAveragePriority +=   dictionary.getPriority(nWordLen, j);
                            else
                                wordToInsertStatus.m_iAveragePriority +=   dictionary.getPriority(nWordLen, j);

                            j++;
                        }
                        // WORD_NOT_FOUND with the cluster range [start, last] tells addCurrentWord
                        // to place the word by priority within that range.
                        this.wordToInsertStatus.set(
                                WordToInsertStatus.WORD_NOT_FOUND, dynamicMiddle,
                                j - 1);

                        // Example: priorities 300 and 500 average 400; a single member at 300
                        // yields 300 minus the one-member penalty, 250 by default.
                        if (iCount > 0)
                        {
                            wordToInsertStatus.m_iAveragePriority /= iCount;

                            if (iCount < 2)
                                wordToInsertStatus.m_iAveragePriority -= m_iDecreasePriorityAverageWhenOneMember;
                        }

                        result = false;
                    } else {
                        // Pattern beyond the last stem: append at the end of the group.
                        wordToInsertStatus.set(WordToInsertStatus.VAL_NOT_FOUND, nLen);
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Refreshes both status objects as a side effect.
     */
    public boolean canCurrentWordBeAddedToDictionary()
    {
        int len = gWord.length();
        return (len != 0) && (checkSpell()) && !isCurrentWordInDictionary();
    }

    public void addCurrentWord()
    {
        int len = gWord.length();

        if (gWord.toString().contains("what are"))
        {
        }
        // The bound of 150 matches the size of the internal buffers.
        if (len == 0 || len > 150)
        {
            return;
        }

        // Refreshing the status here makes the insertion point reflect the current dictionary
        // contents.
        m_bInDictionary = isCurrentWordInDictionary();
        if (m_bInDictionary)
            return;

        int wordIndex;
        // Checking for word insertion index in dictionary
        if (wordToInsertStatus.status ==
                WordToInsertStatus.WORD_NOT_FOUND)
        {
            // The stem cluster exists, so the position inside it is chosen by priority.
            wordIndex = findInsertionWordIndex();
        }
        else
        {
            // New stem: the index computed by isCurrentWordInDictionary is used as is, and the
            // average stays at 1000.
            wordIndex = wordToInsertStatus.wordInsertionIndex;
        }

        // Inserting word to current dictionary
        dictionary.addWord(gWord.toString(), wordIndex,
                wordToInsertStatus.m_iAveragePriority);
    }

    private int findInsertionWordIndex()
    {
        return findInsertionWordIndex( wordToInsertStatus.lowValIndex,  wordToInsertStatus.highValIndex, wordToInsertStatus.m_iAveragePriority);
    }

    /**
     * Returns the first cluster index whose priority is below the average. Example: range 4..6
     * with priorities 500, 400, 300 and average 400: index 5 ties and index 4 is earlier, so the
     * second loop starts at 5 and returns 5 when the word there sorts after the new word, else 6
     * because 300 is below 400.
     */
    private int findInsertionWordIndex(int lowStemLimit, int highStemLimit, int iAverage)
    {
        int i = 0;
        boolean existingPriority = false;
        int lowPriorityLimit = lowStemLimit;
        int gArrayIndex = gWord.length();
        // Works in the group whose length equals gWord; an empty group returns 0 and resets the
        // stored range.
        int iCount = dictionary.countWords[gWord.length()];

        if (iCount != 0)
        {
            // A non-positive average is treated as 1000.
            iAverage = iAverage <= 0 ? 1000 : iAverage;
            for (i = lowStemLimit; i <= highStemLimit; i++)
            {
                int priority = dictionary.getPriority(gArrayIndex, i);

                if (priority < iAverage)
                    return i;
                else if (priority == iAverage)
                {
                    // A tie on the cluster's first entry lowers the target instead: average 500
                    // meeting 500 first becomes 450, so the next entry at 400 returns its index.
                    if (i > lowStemLimit)
                    {
                        existingPriority = true;
                        lowPriorityLimit = i;
                        break;
                    }
                    else
                        iAverage -= m_iDecreasePriorityAverageWhenOneMember;
                }
            }

            // From the first tied entry onward, entries of equal priority are ordered
            // alphabetically and the new word goes before the first greater one.
            if (existingPriority)
            {
                for (i = lowPriorityLimit; i <= highStemLimit; i++)
                {
                    int priority = dictionary.getPriority(gArrayIndex, i);

                    if (priority < iAverage)
                        return i;
                    else
                    {
                        String word = dictionary.getWord(gArrayIndex, i);

                        if (word.compareTo(gWord.toString()) > 0)
                            return i;
                    }
                }
            }
            // No slot below the average was found, so the word goes to the last index of the
            // cluster range.
            i = highStemLimit;
        }
        else
            wordToInsertStatus.lowValIndex = wordToInsertStatus.highValIndex = 0;
        return i;
    }

    public void deleteCurrentWord() throws Exception
    {
        if (!checkSpell() || !isCurrentWordInDictionary())
        {
            return;
        }

        int curWordLen = gWord.length();

        if (curWordLen == 0 || wordToDeleteStatus.status ==
                WordToDeleteStatus.WORD_NOT_FOUND)
            return;

        int wordIndexToDelete = wordToDeleteStatus.wordIndex;

        // Only entries the dictionary flags as new can be deleted; others raise an exception.
        if (!dictionary.getIsNew(curWordLen, wordIndexToDelete))
            throw new Exception("cannot delete core word");

        // Deleting word from dictionary
        dictionary.deleteWord(curWordLen, wordIndexToDelete);

        // The status is marked not found so the deleted index is not reused before the next
        // refresh.
        wordToDeleteStatus.setStatusWordNotFound();

    }

    /**
     * Concatenates decimal values with no separator, so {1,12} gives "112".
     */
    private String bytePattern2String(byte[] bytePattern)
    {
        StringBuilder strPattern = new StringBuilder(bytePattern.length);
        for (byte b : bytePattern)
        {
            strPattern.append(String.valueOf(b));
        }

        return strPattern.toString();
    }


    /**
     * Flattens the stage lists in label insertion order, as LinkedHashMap iterates, into
     * m_sessionTrail; that list must already exist.
     */
    private void arrangeResults(boolean bGenerateWordArray)
    {
        Set<Map.Entry<Integer, ArrayList<ExtendedWordSearchInfo>>> entries = m_mapSession
                .entrySet();

        m_sessionTrail.clear();

        for (Map.Entry<Integer, ArrayList<ExtendedWordSearchInfo>> entry : entries)
        {
            ArrayList<ExtendedWordSearchInfo> list = entry.getValue();
            if (list != null)
            {
                m_sessionTrail.addAll(list);
            }
        }

        m_sessionTrail.size();
    }

    /**
     * Builds three sorted, duplicate-free sets of edit variants: one character deleted, then same
     * length by swapping neighbours or replacing a character with '1' to '4', then one character
     * from '1' to '4' inserted.
     */
    private void preparePatternsSetInput(String initialPattern,
                                         List<TreeSet<String>> patternsSetsArray)
    {
        int len = initialPattern.length();

        // For "12" this set is {"1","2"}.
        TreeSet<String> valsTreeSetLenMinus1 = new TreeSet<String>();
        for (int i = 0; i < len; i++)
        {
            StringBuilder pattern = new StringBuilder(initialPattern);
            valsTreeSetLenMinus1.add(pattern.deleteCharAt(i).toString());
        }

        // For "12" the swap gives "21"; the replacement loop below adds
        // "11","13","14","22","32","42", and the original itself is removed.
        TreeSet<String> valsTreeSetLen = new TreeSet<String>();
        for (int i = 0; i < len - 1; i++)
        {
            StringBuilder pattern = new StringBuilder(initialPattern);
            char temp = pattern.charAt(i);
            pattern.setCharAt(i, pattern.charAt(i + 1));
            pattern.setCharAt(i + 1, temp);
            valsTreeSetLen.add(pattern.toString());
        }

        for (int i = 0; i < len; i++)
            for (char c = '1'; c <= '4'; c++)
                if (c != initialPattern.charAt(i))
                {
                    StringBuilder pattern = new StringBuilder(initialPattern);
                    pattern.setCharAt(i, c);
                    valsTreeSetLen.add(pattern.toString());
                }
        valsTreeSetLen.remove(initialPattern);

        // Insertions go before each existing character only, never after the last one.
        TreeSet<String> valsTreeSetLenPlus1 = new TreeSet<String>();
        for (int i = 0; i < len; i++)
            for (char c = '1'; c <= '4'; c++)
            {
                StringBuilder pattern = new StringBuilder(initialPattern);
                valsTreeSetLenPlus1.add(pattern.insert(i, c).toString());
            }

        patternsSetsArray.add(valsTreeSetLenMinus1);
        patternsSetsArray.add(valsTreeSetLen);
        patternsSetsArray.add(valsTreeSetLenPlus1);

    }

    /**
     * While true, completion runs predictForward; beginSessionStatistics and pickStatistics clear
     * it.
     */
    private boolean m_bForwardPrediction = true;

    private boolean DEBUG_PREDICT_FORWARD = false;

    /**
     * Group length at which the last length scan stopped early, or -1 when it ran through every
     * group.
     */
    private int m_lenCandidatesSearchIterrupted = -1;

    int m_iLen = 0;

    boolean m_bDebugFound = false;

    /**
     * Counts the positions at which compareWordPattern failed after secondChance.
     */
    private int m_iCertainFailures = 0;

    /**
     * Forward prediction returns the label's accumulated session list, whereas the match search
     * returns only the new list after appending it to that session list.
     */
    public List<?> getCurrentWordCompletionOptions(boolean sameLength, int label)
    {
        m_lenCandidatesSearchIterrupted = -1;
        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format(
                    "getCurrentWordCompletionOptions sameLength->[%s] mLenOfVector->[%d]",
                    String.valueOf(sameLength), mLenOfVector));

        ArrayList<ExtendedWordSearchInfo> list;
        try
        {
            // An empty pattern returns a new empty list without touching the session map.
            if (mLenOfVector == 0)
                return new ArrayList<ExtendedWordSearchInfo>();

            // Forward prediction is used when enabled or when there is no encoded comparison set
            // for compareMatch to use.
            if (m_bForwardPrediction || m_arrSetAdditionalComaparisonSet == null
                    || m_arrSetAdditionalComaparisonSet.length == 0)
            {
                m_labelOfStage = label;
                if (DEBUG_PREDICT_FORWARD && CLog.m_ILog != null)
                    m_ILog.Log("predict_forward", String.format("forward label  %d ", m_labelOfStage));
                return predictForward();
            }

            mSameLengthCandidates.clear();
            m_labelOfStage = label;
            list = searchWordCompletionMatches(sameLength);
            // Results are appended under the stage label, so several calls with the same label
            // accumulate.
            if (list != null)
            {
                ArrayList<ExtendedWordSearchInfo> listAlreadyCollected = m_mapSession.get(m_labelOfStage);
                if (listAlreadyCollected == null)
                    m_mapSession.put(m_labelOfStage, list);
                else
                    listAlreadyCollected.addAll(list);
            }
        }
        finally
        {
            // The stage offset applies to one call only, whichever branch ran.
            m_iOffsetOfThisSearchStage = -1;
        }
        return list;
    }

    /**
     * true searches only the pattern-length group; false scans lengths from the pattern length
     * plus a shift upward. The finally block resets every one-call parameter either way.
     */
    private ArrayList<ExtendedWordSearchInfo> searchWordCompletionMatches(
            boolean sameLength)
    {
        ArrayList<ExtendedWordSearchInfo> wordPriorityList = null;

        int len = mLenOfVector;
        try
        {
            int iLenTrail = m_sessionTrail == null ? 0 : m_sessionTrail.size();

            int[] arrCurrentIndex = new int[]{
                    -1};
            // High matches come first, then low ones, and the combined list is sorted before being
            // snapshotted and copied into the caller's holder.
            if (sameLength)
            {
                wordPriorityList = new ArrayList<ExtendedWordSearchInfo>();
                ArrayList<ExtendedWordSearchInfo> listLowMatch = new ArrayList<ExtendedWordSearchInfo>();
                searchWordCompletionMatchesInGroup(len,
                        wordPriorityList, listLowMatch, null);

                wordPriorityList.addAll(listLowMatch);
                Collections.sort(wordPriorityList);

                mSameLengthCandidates = (ArrayList<ExtendedWordSearchInfo>) wordPriorityList
                        .clone();

                if (PROFILE)
                    CLog.m_ILog
                            .Log("profile.search", String
                                            .format("label %d after same lem collected %d\n %s",
                                                    m_labelOfStage, wordPriorityList
                                                            .size(),
                                                    mSameLengthCandidates));

                if (mSameLengthCandidates.size() > 0
                        && m_arrSameLengthCandidates != null)
                {
                    len = Math.min(m_arrSameLengthCandidates.length,
                            mSameLengthCandidates.size());
                    for (int i = 0; i < len; i++)
                        m_arrSameLengthCandidates[i] = mSameLengthCandidates
                                .get(i).getRawWord();
                }

            }
            else
            {
                // With an active ending, the start skips past its length plus one; an explicit
                // stage offset replaces that shift. Pattern 4 with a 2-value ending starts at
                // group 7, and so does offset 3.
                int iShift = 0;
                if (m_iEndingStart > 0 && m_endingBytes != null)
                    iShift += m_endingBytes.length + 1;

                if (m_iOffsetOfThisSearchStage > 0)
                {
                    iShift = m_iOffsetOfThisSearchStage;
                    m_iOffsetOfThisSearchStage = 0;
                }

                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.log(
                        "debug.completion.se", CoreFacade.DEBUG_PRINT.Format(
                        "2) searchWordCompletionMatches %s len=%d iShift=%d",
                        String.valueOf(sameLength), len, iShift));

                try
                {
                    // Any exception from the scan yields null for the caller.
                    wordPriorityList = searchWordCompletionMatches(len + iShift);
                }
                catch (Exception lcce)
                {
                    lcce.printStackTrace();
                    wordPriorityList = null;
                }
            }
        }
        finally
        {
            // These parameters belong to a single search and are cleared on every exit path.
            m_iStartFromLength = 0;
            m_iOffsetOfThisSearchStage = -1;
            m_MinCandidatesRequest = -1;
            m_iPreferredUpperWordSize = -1;
        }

        return wordPriorityList;
    }

    /**
     * Visits groups from startLenIndex up to, but not including, max, collecting each group's
     * ranked candidates in turn. The returned list is sorted within each group but ordered by
     * group length.
     */
    private ArrayList<ExtendedWordSearchInfo> searchWordCompletionMatches(int startLenIndex)
    {
        int max;
        long iStart;
        ArrayList<ExtendedWordSearchInfo> wordPriorityList = new ArrayList<ExtendedWordSearchInfo>();
        max = dictionary.curMaxWordLen + 1;

        iStart = System.currentTimeMillis();
        // Autocorrection without an ending caps the scan: pattern length 5 with maxGroup 2 visits
        // groups 5 and 6 only.
        if (m_bAutoCorrection && this.m_iEndingStart < 1)
        {

            if (m_maxGroupInCorrection <= 0)
                m_maxGroupInCorrection = 1;

            max = mLenOfVector + m_maxGroupInCorrection;
        }

        if (max > dictionary.curMaxWordLen)
        {
                max = dictionary.curMaxWordLen + 1;
        }

        int[] arrCurrentIndex = new int[] { -1 };
        int iSamelenCollect = 0;

        BinarySearchAdaptedFilter filter = new BinarySearchAdaptedFilter();
        for (int i = startLenIndex; i < max; i++)
        {

            // With an advisor, canContinue decides whether another group is scanned. Without one,
            // a fixed rule stops the scan when the encoded set is shorter than 3, the pattern is
            // shorter than that set plus 2, and more than 5 groups have been scanned.
            if (m_IDictionaryAdvisor != null)
            {
                if (!m_IDictionaryAdvisor.canContinue(m_labelOfStage,
                        this.m_arrSetAdditionalComaparisonSet.length, i,
                        startLenIndex, wordPriorityList.size()
                                - iSamelenCollect))
                {
                    this.m_lenCandidatesSearchIterrupted = i;
                    break;
                }
            }
            else
            {
                if (this.m_arrSetAdditionalComaparisonSet != null
                        && mLenOfVector < m_arrSetAdditionalComaparisonSet.length + 2
                        && m_arrSetAdditionalComaparisonSet.length < 3
                        && i - startLenIndex > 5)
                {
                    if (CLog.m_ILog != null)
                    {
                        CLog.m_ILog
                                .Log("debug.wp",
                                        String.format(
                                                "interrupt2 %d %d %d %d %d",
                                                m_labelOfStage,
                                                this.m_arrSetAdditionalComaparisonSet.length,
                                                i,
                                                startLenIndex,
                                                wordPriorityList.size()
                                                        - iSamelenCollect));

                    }
                    this.m_lenCandidatesSearchIterrupted = i;
                    break;
                }
            }

            // Stops before the next group once the list exceeds the candidate limit.
            if (m_iMaxCandidateLimit > 0
                    && wordPriorityList.size() > 0
                    && wordPriorityList.size() > m_iMaxCandidateLimit)
                {
                 if (CLog.m_ILog != null)
                {
                    CLog.m_ILog
                            .Log("debug.wp",
                                    String.format(
                                            "break 4 %d %d %d %d %d",
                                            m_labelOfStage,
                                            this.m_arrSetAdditionalComaparisonSet.length,
                                            i,
                                            startLenIndex,
                                            wordPriorityList.size()
                                                    - iSamelenCollect));

                }

                this.m_lenCandidatesSearchIterrupted = i;
                break;
            }

            ArrayList<ExtendedWordSearchInfo> listHighMatch = new ArrayList<ExtendedWordSearchInfo>();
            ArrayList<ExtendedWordSearchInfo> listLowMatch = new ArrayList<ExtendedWordSearchInfo>();

            searchWordCompletionMatchesInGroup(i, listHighMatch, listLowMatch,
                    filter);
            // The filter gathers statistics from each group's results, and its thresholds then
            // prune entries in later groups.
            filter.onHightMatch(listHighMatch);
            filter.onLowMatch(listLowMatch);
            listHighMatch.addAll(listLowMatch);
            Collections.sort(listHighMatch);
            wordPriorityList.addAll(listHighMatch);

            if (PROFILE)
                CLog.m_ILog.Log("profile.search", String.format(
                        "after group  %d collected %d label %d ", i,
                        wordPriorityList.size(), m_labelOfStage));
            // Snapshot taken at the pattern-length group; iSamelenCollect lets canContinue count
            // only the candidates from longer groups.
            if (i == mLenOfVector)
            {
                mSameLengthCandidates = (ArrayList<ExtendedWordSearchInfo>) wordPriorityList
                        .clone();

                iSamelenCollect = mSameLengthCandidates.size();
                if (m_arrSameLengthCandidates != null)
                {
                    int len = Math.min(m_arrSameLengthCandidates.length,
                            wordPriorityList.size());
                    for (int j = 0; j < len; j++)
                        m_arrSameLengthCandidates[j] = mSameLengthCandidates
                                .get(j).getRawWord();
                }
            }

            // The advisor may also stop the scan after seeing a group's results.
            if (m_IDictionaryAdvisor != null)
                if (!m_IDictionaryAdvisor.onSearchStage(wordPriorityList, i,
                        mLenOfVector))
                {

                    this.m_lenCandidatesSearchIterrupted = i;
                    break;
                }

            // Autocorrection with a same-length holder stops once enough candidates are collected.
            if (m_bAutoCorrection
                    && m_arrSameLengthCandidates != null
                    && mSameLengthCandidates.size() > 0
                    && wordPriorityList.size() > this.MAX_CANDIDATES)
                break;

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log(
                "debug.completion.se",
                "SE-Collected group" + i + " collected " + wordPriorityList.size()
                    + " sameLenColl=" + iSamelenCollect);

        }

        // m_iPreferredUpperWordSize is reset here, before the check below reads it.
        m_MinCandidatesRequest = -1;
        m_iOffsetOfThisSearchStage = -1;
        m_iPreferredUpperWordSize = -1;
        // Scan mode clears the disregard limit once its search is done.
        if (m_bScanMode)
            m_iDisregardSearchFrom = -1;

        if (this.mSameLengthCandidates != null
                && this.m_bCollectSameLength
                && m_iPreferredUpperWordSize >= 0)
        {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("CORRECTION", CoreFacade.DEBUG_PRINT.Format(
                        "SE->Addind SameLengthCandidates in amount %d",
                        mSameLengthCandidates.size()));

        }

        if (CoreFacade.DEBUG_PRINT.USE_LOG)

        CLog.log("PERFORMANCE", CoreFacade.DEBUG_PRINT
                .Format(" duration= %d",
                        System.currentTimeMillis() - iStart));

        iStart = System.currentTimeMillis();
        if (CoreFacade.DEBUG_PRINT.USE_LOG)

        CLog.log("PERFORMANCE", CoreFacade.DEBUG_PRINT
                .Format(" sorting duration= %d",
                        System.currentTimeMillis() - iStart));

        return wordPriorityList;
    }

    /**
     * True only while moveForward runs.
     */
    boolean		m_bMoveForward	= false;

    private void searchWordCompletionMatchesInGroup(int curGroup,
                                                    ArrayList<ExtendedWordSearchInfo> listHightMatch,
                                                    ArrayList<ExtendedWordSearchInfo> listLowMatch, Object filter)
    {
        try
        {

            int i;
            // Under autocorrection, candidate positions run from pattern length minus the zone to
            // the end; a negative start becomes 1. Without autocorrection the whole group is
            // searched once with the filter.
            int iStart = mLenOfVector - m_iCorrectionZone;
            if (m_bAutoCorrection == false)
                iStart = 0;
            if (iStart < 0)
                iStart = 1;

            if (m_bAutoCorrection)

            {

                // Only positions whose start pattern character is zero are varied.
                for (i = iStart; i < mLenOfVector; i++)
                    if (this.m_arrStartPattern[i] == 0)
                    {
                        byte byVal = this.m_arrStartValues[i];
                        byte[] arrValues;

                        // Tries each value from 0 to 7 except 5, 6 and the original; original 3 at
                        // position 3 gives variants 0, 1, 2, 4 and 7 there.
                        for (byte b = 0; b <= 7; b++)
                        {
                            if (b == 5 || b == 6 || b == byVal)
                                continue;

                            // try every other value at the uncertain position
                            arrValues = this.m_arrStartValues.clone();
                            arrValues[i] = b;

                            // FillValAndChars rewrites the shared pattern buffers, so after the
                            // loop they hold the last variant tried rather than the original
                            // query.
                            FillValAndChars(arrValues, this.m_arrStartPattern,
                                    mLenOfVector);

                            binarySearchPatternInGroup(curGroup,
                                    listHightMatch, listLowMatch, null);
                        }
                    }
            }
            else
            {

                // Only this path passes the cross-group filter; correction variants search with
                // none.
                binarySearchPatternInGroup(curGroup, listHightMatch,
                        listLowMatch, filter);
            }
        }
        catch (Exception exc)
        {
            // A failure is printed and logged and sets m_iLen to 1; the caller still gets whatever
            // the lists hold.
            exc.getStackTrace();
            exc.printStackTrace();
            m_iLen = 1;
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.exception",  "778 Message = " + exc.getMessage());
        }
    }

    /**
     * True only when iLen equals gWord's length and every character matches ignoring case.
     */
    private boolean cmpWord(char[] c, int iLen)
    {
        boolean result = false;
        int iWL = gWord.length();
        if (iLen == iWL)
        {
            int iUpper;
            if (iWL <= iLen)
                iUpper = iWL;
            else
                iUpper = iLen;
            for (int j = 0; j < iUpper; j++)
            {
                char c1 = c[j];
                char c2 = gWord.charAt(j);
                c1 = Character.toLowerCase(c1);
                c2 = Character.toLowerCase(c2);
                if (c1 != c2)
                    return result;
            }

            result = true;
        }

        return result;

    }

    /**
     * Group, index and priority of one candidate; SearchResult keeps the one with the highest
     * priority.
     */
    class CompetitiveEntry {
        public int m_index;

        public int m_iGroup;

        public int m_iPriority;

        CompetitiveEntry(int index, int iGr, int iPrior) {
            this.m_index = index;
            this.m_iGroup = iGr;
            this.m_iPriority = iPrior;
        }
    }

    /**
     * Stamps the stage label, lets the optional controller act on the list, then appends wp and
     * returns true.
     */
    boolean ControlPriorityAdd(List<WordPriority> wordPriorityList, WordPriority wp,
                               int prior, int[] arrRes)
    {
        wp.m_iLabel = this.m_labelOfStage;

        if (m_priorityCollectionController != null)
        {
            m_priorityCollectionController.filter(wordPriorityList, wp, prior);
        }

        wordPriorityList.add(wp);

        return true;
    }

    /**
     * Finds the far end of the run of records whose prefix equals the pattern, starting from the
     * known match iFrom and heading towards limit, which may lie above or below it. Example upward
     * from 5 to 9 with matches 5 to 7: 9 fails, 7 matches, 9 fails, 8 fails, the midpoint settles
     * at 7 and 7 is returned.
     */
    int findBoundOfValues(int iFrom, int limit, int iGroup, int valueSize)
    {
        int iBound = iFrom;
        int iNextBound =  limit;
        int iter = 0;
        // Downward example from 5 to 2 with matches 3 to 5: 2 fails, 3 matches, 2 fails and the
        // midpoint stays 2, so 3 is returned.
        while (iBound != iNextBound)
        {
            iter++;
            // A failing probe becomes the new limit and the probe moves halfway back; a matching
            // probe becomes the bound and the probe jumps out to the limit again.
            if (dictionary.compareByteRecord(iGroup, iNextBound, gStemToByteArray,
                    valueSize) != 0)
            {
                int iCurrNext = iNextBound;
                limit =  iNextBound;
                iNextBound = (iBound + iNextBound) / 2;
                if (iCurrNext != iNextBound)
                    continue;
            }
            else
                if (iNextBound != limit)
                {
                    iBound = iNextBound;
                    iNextBound = limit;
                    continue;
                }
                else
                {
                    iBound =  limit;
                    break;
                }
            break;
        }

        return iBound;
    }

    /**
     * Same halving as findBoundOfValues, but it reads stems through getStem into nextValue in
     * group valueSize and moves only from high towards low.
     */
    int findLowerBound(int high, int low, int valueSize)
    {
        int iBound = high;
        int iNextBound = low;
        int iter = 0;
        while (iBound != iNextBound)
        {
            this.dictionary.getStem(valueSize, iNextBound,
                    nextValue);
            iter++;
            if (byteBufferCompare(gStemToByteArray,
                    nextValue, valueSize) != 0)
            {
                int iCurrNext = iNextBound;
                iNextBound = (iBound + iNextBound) / 2;

                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.log("debug.completion",
                        String.format(" nf %d %d", iBound, iNextBound));

                if (iCurrNext != iNextBound)
                    continue;
            }
            else
                if (iNextBound != low)
                {

                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.log("debug.completion",
                            String.format(" found  %d %d", iBound, iNextBound));

                    iBound = iNextBound;
                    iNextBound = low;
                    continue;
                }
            break;
        }

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.completion", "found bound iter" + iter
                            + " val=" + iBound);
        return iBound;
    }

    /**
     * The match compute mode comes from m_IDictionaryAdvisor when it is set. The severity comes
     * from arrSevereMatch[0] when it is given.
     */
    void addNewResult(List<ExtendedWordSearchInfo> list, float match, int prior, int pos,
                      int group, int arrSevereMatch[])
    {
        // Severity is recorded before reinitSearchInfo sets the remaining fields.
        ExtendedWordSearchInfo info = new ExtendedWordSearchInfo();
        if (arrSevereMatch != null)
        {
            info.setHighmatch(arrSevereMatch[0]);
        }

        reinitSearchInfo(match, prior, pos, group, info);

        list.add(info);
        // The compute mode is stamped after the entry has been added to the list.
        if (this.m_IDictionaryAdvisor != null)
            info.setMatchComputeMode(this.m_IDictionaryAdvisor.getCurrentMode());

    }

    /**
     * Without m_arrSetAdditionalComaparisonSet the word length is 0. m_arrValues refers to the
     * m_arrStartValues array itself.
     */
    private void reinitSearchInfo(float match, int prior, int pos, int group,
                                  ExtendedWordSearchInfo info)
    {
        info.setNative(prior);
        info.setMatchPercent(match);
        // Results from the pattern-length group are marked preferred in their group.
        info.m_bPreferredInGroup = group == mLenOfVector;

        // Group and position are what RetrieveCallback needs to fetch the word again later.
        info.m_lenWord = this.m_arrSetAdditionalComaparisonSet == null ? 0
                : this.m_arrSetAdditionalComaparisonSet.length;
        info.m_IRetrieveCallback = m_retriever;
        info.miWhereFound = m_labelOfStage;
        info.m_lenRecord = group;
        info.m_pos = pos;
        info.m_nWordStarts = m_nSpecSymbolPos;

        info.m_arrValues =  this.m_arrStartValues;
        info.m_comparator = mIOptionalComparator;
    }

    /**
     * Brackets the search with profiler start and finish calls; nothing marks the finish if the
     * search throws.
     */
    private void binarySearchPatternInGroup(int curGroup,
                                            ArrayList<ExtendedWordSearchInfo> listHightMatch,
                                            ArrayList<ExtendedWordSearchInfo> listLowMatch,
                                            Object filter)
    {
        Profile.getProfiler().starOperation("search");
        binarySearchPatternInGroup_imp(curGroup, listHightMatch, listLowMatch, filter);
        Profile.getProfiler().finishOperation("search");
    }

    /**
     * Locates the run of entries with the pattern's prefix, checks fixed characters, scores each
     * survivor with compareMatch, and distributes it into outstanding, high and low lists. Each
     * list is bounded by a FilterListPrior, and priority thresholds rise as the lists fill.
     */
    private void binarySearchPatternInGroup_imp(int curGroup,
                                                ArrayList<ExtendedWordSearchInfo> listHightMatch,
                                                ArrayList<ExtendedWordSearchInfo> listLowMatch,
                                                Object filter)
    {
        // The advisor's ranging object for this group is also handed to the dictionary, null
        // included, whenever an advisor exists.
        CoreFacade.IRangingMatch IFine = m_IDictionaryAdvisor != null
                ? m_IDictionaryAdvisor.getRanging(curGroup) : null;
        ArrayList<ExtendedWordSearchInfo> listOutstanding = null;
        System.currentTimeMillis();
        if (m_IDictionaryAdvisor != null)
            dictionary.setFine(IFine);
        // The ranging object owns the outstanding list; its entries are appended to the high list
        // at the end.
        if (IFine != null)
            listOutstanding = IFine.getOustandingMatchList(curGroup,
                    this.mLenOfVector);
        if (curGroup > dictionary.curMaxWordLen)
        {
        }
        else if (curGroup == 0)
        {
        }
        else
        {
            int lowerHighMatch = -1;
            int lowerHighMatchPrior = -1;
            int lowerPriority = -1;

            // A group whose first stem cannot be read is skipped.
            if (!dictionary.getStem(curGroup, 0, m_arrUpperValueInGroup))
                return;

            int countWordsCurGroup = dictionary.countWords[curGroup];
            if (countWordsCurGroup != 0)
            {
                byte[] pattern = gStemToByteArray;
                int len = mLenOfVector;

                // Patterns below the first stem or above the last one cannot match, so the group
                // is skipped without bisecting.
                dictionary.getStem(curGroup, 0, nextValue);
                int comp = byteBufferCompare(pattern, nextValue, len);
                if (comp < 0)
                {
                }
                else
                {
                    dictionary.getStem(curGroup, countWordsCurGroup - 1,
                            nextValue);

                    comp = byteBufferCompare(pattern, nextValue, len);
                    if (comp > 0)
                    {
                    }
                    else
                    {

                        int low = 0;
                        int high = countWordsCurGroup;
                        boolean bStemFound = false;
                        int dynamicMiddle = 0;

                        // Same bisection as binarySearchStemInGroup_int; low and high are checked
                        // afterwards, and a match at high overrides one at low.
                        while (low < high - 1)
                        {
                            dynamicMiddle = (high - low) / 2 + low;
                            dictionary.getStem(curGroup, dynamicMiddle,
                                    nextValue);

                            comp = byteBufferCompare(pattern,
                                    nextValue, len);
                            if (comp == 0)
                            {
                                bStemFound = true;
                                break;
                            }
                            else if (comp < 0)
                                high = dynamicMiddle;
                            else
                                low = dynamicMiddle;
                        }
                        if (!bStemFound)
                        {
                            byte[] lowStem = new byte[150];
                            byte[] highStem = new byte[150];
                            dictionary.getStem(curGroup, low, lowStem);
                            if (byteBufferCompare(gStemToByteArray,
                                    lowStem, len) == 0)
                            {
                                bStemFound = true;
                                dynamicMiddle = low;
                            }

                            dictionary.getStem(curGroup, high, highStem);
                            if (byteBufferCompare(gStemToByteArray,
                                    highStem, len) == 0)
                            {
                                bStemFound = true;
                                dynamicMiddle = high;
                            }
                        }

                        if (dynamicMiddle < 0 || bStemFound == false)
                        {
                        }
                        else
                        {
                            // Expands the hit to the whole run of equal prefixes, [lowerBound,
                            // iUpperBound].
                            int iFrom = dynamicMiddle;
                            int lowerBound = findBoundOfValues(iFrom,
                                    low, curGroup, len);
                            int iUpperBound = findBoundOfValues(iFrom,
								high, curGroup, len);

                            int minRespectedPriority = -1;
                            int i = HIGH_MATCH_LEVEL;

                            if (IFine != null)
                                IFine.highMatchLower(curGroup, m_arrPrecisecChars.length);

                            int n100CurrGroup = 0;
                            int iLastPriority = -1;

                            // Bounded filters: 5 outstanding, 20 high and 15 low entries.
                            FilterListPrior filterPriorOutstanding = new FilterListPrior(listOutstanding, MAX_100_MATCH);
                            FilterListPrior filterPriorHighest = new FilterListPrior(listHightMatch, MAX_HIGHT_PRIOR_FROM_GROUP);
                            FilterListPrior filterPriorLower = new FilterListPrior(listLowMatch, MAX_LOW_PRIOR_FROM_GROUP);

                            int[] arrSevereMatch = new int[]{
                                    0};
                            Set<ExtendedWordSearchInfo> setExists = new HashSet<ExtendedWordSearchInfo>();
                            for (int index = lowerBound; index <= iUpperBound; index++)
                            {
                                arrSevereMatch[0] = 0;

                                boolean bRes;
                                // With unsevere positions configured, the variant of
                                // comparePrecise also reports a severity in arrSevereMatch.
                                if (m_setUnseverCheckIndexes.size() == 0)
                                    bRes = this.dictionary.comparePrecise(m_arrPrecizeIndexes, m_arrPrecisecChars,
                                            curGroup, index);
                                else
                                    bRes = this.dictionary.comparePrecise(m_arrPrecizeIndexes, m_arrPrecisecChars,
                                            curGroup, index, m_setUnseverCheckIndexes, arrSevereMatch);

                                if (bRes)
                                {
                                    this.dictionary.getWord(curGroup, index);
                                    int priority = this.dictionary.getPriority(curGroup, index);

                                    // minRespectedPriority follows each rise in priority from one
                                    // matching entry to the next.
                                    if (iLastPriority < priority)
                                        minRespectedPriority = priority;
                                    iLastPriority = priority;

                                    // Longer groups drop an entry when more than 6 near-exact
                                    // matches were seen and its priority is below both thresholds,
                                    // or when the high list is over capacity and its priority is
                                    // below minRespectedPriority.
                                    if (curGroup > this.mLenOfVector)
                                    {
                                        if (n100CurrGroup > 6 && priority < lowerHighMatchPrior && priority < lowerPriority)
                                            continue;
                                        if (listHightMatch.size() > MAX_HIGHT_PRIOR_FROM_GROUP && minRespectedPriority > 0
                                                && priority < minRespectedPriority)
                                            continue;
                                    }

                                    // Statistics from earlier groups reject low priorities once
                                    // enough matches are known.
                                    BinarySearchAdaptedFilter filter_ = (BinarySearchAdaptedFilter) filter;
                                    if (filter_ != null)
                                    {
                                        if (!filter_.filterByMinPriority(priority))
                                            continue;

                                    }

                                    System.currentTimeMillis();
                                    // Match percentage of this entry against the encoded
                                    // comparison set.
                                    float match = this.dictionary.compareMatch(curGroup,
                                            index, m_arrSetAdditionalComaparisonSet,
                                            mLenOfVector);

                                    // tryEntry is called for every entry when an outstanding list
                                    // exists, before the match > 95 test.
                                    if (listOutstanding != null && IFine.tryEntry(match, priority,
													   index, curGroup) && match > 95)
                                    {
                                        n100CurrGroup++;
                                        // In the group one longer than the pattern, once the
                                        // outstanding filter is full, near-exact entries only
                                        // adjust thresholds and are not listed.
                                        if (curGroup == this.mLenOfVector + 1 && filterPriorOutstanding.isFull())
                                        {
                                            if (filterPriorHighest.isFull() && priority < lowerHighMatchPrior)
                                                lowerHighMatchPrior = priority;

                                            if (minRespectedPriority < lowerHighMatch)
                                                minRespectedPriority = lowerHighMatch;
                                            continue;
                                        }

                                        filterPriorOutstanding.filter(match, priority, index, curGroup, arrSevereMatch);
                                    }

                                    if (match > this.HIGH_MATCH_LEVEL)
                                    {
                                        // In the pattern's own group, an exact 100 is added
                                        // directly while the high list holds fewer than 10
                                        // entries.
                                        if (curGroup == this.mLenOfVector && match == 100
                                                && listHightMatch.size() < 10)
                                        {
                                            n100CurrGroup++;
                                            addNewResult(listHightMatch, match, priority, index, curGroup, arrSevereMatch);
                                        }
                                        else
                                        {
                                            listHightMatch.size();
                                            // Other high matches must satisfy the cross-group
                                            // filter in longer groups and reach
                                            // lowerHighMatchPrior.
                                            if ((filter_ == null || curGroup <= this.mLenOfVector
                                                    || filter_.filterHighMatch(match, priority))
                                                    && priority >= lowerHighMatchPrior)
                                            {
                                                filterPriorHighest.filter(match, priority, index, curGroup, arrSevereMatch);
                                                // The outstanding filter object always exists, so
                                                // this raise of lowerHighMatchPrior happens only
                                                // after that filter has also filled, which needs an
                                                // outstanding list.
                                                if (filterPriorHighest.isFull()
                                                        && (filterPriorOutstanding == null
                                                        || filterPriorOutstanding.isFull()))
                                                {
                                                    lowerHighMatchPrior = filterPriorHighest.m_minPrior;

                                                    minRespectedPriority = lowerHighMatchPrior;
                                                }
                                            }
                                        }
                                    }
                                    else if (listHightMatch.size() <= MAX_TOTAL_PREDICTION)
                                    {
                                        listLowMatch.size();
                                        // Low matches need a match of at least 10 unless the low
                                        // list is still empty, and a priority at or above
                                        // lowerPriority.
                                        if ((!(match < 10) || listLowMatch.size() <= 0)
                                                && priority >= lowerPriority)
                                        {
                                            filterPriorLower.filter(match, priority, index, curGroup, arrSevereMatch);
                                            if (filterPriorLower.isFull())
                                                lowerPriority = filterPriorLower.m_minPrior;
                                        }
                                    }
                                }
                            }

                            // Outstanding entries are appended after the group's own high matches.
                            if (listOutstanding != null)
                            {
                                listHightMatch.addAll(listOutstanding);
                            }

                            listHightMatch.addAll(setExists);

                            // Debug output shows the stems just outside the run to confirm its
                            // bounds.
                            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                            {
                                CLog.log("debug.completion", String.format(
                                        "lower %d upper %d ", lowerBound,
                                        iUpperBound));

                                if (lowerBound > 0)
                                {
                                    byte[] lower = new byte[curGroup];
                                    this.dictionary.getStem(curGroup, lowerBound
                                            - 1, lower);
                                    CLog.log("debug.completion", String.format(
                                            "before lower %s ",
                                            Arrays.toString(lower)));
                                }

                                if (iUpperBound < countWordsCurGroup - 1)
                                {
                                    byte[] upper = new byte[curGroup];
                                    this.dictionary.getStem(curGroup,
                                            iUpperBound + 1, upper);
                                    CLog.log("debug.completion", String.format(
                                            "after upper %s ",
                                            Arrays.toString(upper)));
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns -1 when selectIndex2Remove declines to remove anything. Otherwise it removes the
     * chosen entry only when the list is over capacity, remembers it in filter.m_excluded when its
     * priority beats the low-match average, and returns the resulting size.
     */
    public int selectHighMatchExcludePolitics(ArrayList<ExtendedWordSearchInfo> listHighMatch, int lowerHighMatchPrior,  int curGroup, int priority, BinarySearchAdaptedFilter filter)
    {
        int size = listHighMatch.size();
        int indexToremove = selectIndex2Remove(listHighMatch, lowerHighMatchPrior, size, curGroup, priority);
        if (indexToremove < 0)
            return -1;

      // At capacity or below, nothing is removed and the size is returned unchanged.
      if (size > MAX_HIGHT_PRIOR_FROM_GROUP)
      {
          if (filter != null)
          {
              ExtendedWordSearchInfo infoLast = listHighMatch.get(indexToremove);
              if (infoLast.getNativePriority() > filter.nAverageLowMatch)
                  filter.m_excluded = infoLast;
          }
          listHighMatch.remove(indexToremove);
          size--;
      }

        return size;
    }

    /**
     * Groups more than 2 longer than the pattern choose the lowest-priority entry, or -1 when the
     * new priority is lower still. Closer groups choose the last index, sorting the list first
     * when no threshold is set yet or the list is at capacity.
     */
    public int selectIndex2Remove(ArrayList<ExtendedWordSearchInfo> listHightMatch,int lowerHighMatchPrior,  int size,  int currGroup, int priority)
    {
        int size1 = listHightMatch.size();
        int indexToremove = size1 - 1;

        // Example: priorities 60, 40, 80 with new priority 50 choose index 1; with new priority 30
        // the answer is -1.
        if (currGroup > this.mLenOfVector + 2)
        {
            int min = Integer.MAX_VALUE - 10;
            int index = -1;
            for (ExtendedWordSearchInfo info : listHightMatch)
            {
                index++;
                if (info.getNativePriority() < min)
                {
                    min = info.getNativePriority();
                    indexToremove = index;
                }
            }

            if (priority < min)
            {
                indexToremove = -1;
            }
        }
        else
        {
            // The index was computed before this sort, so after sorting it points at whatever
            // entry ends up last.
            if (lowerHighMatchPrior < 0 || size1 >= MAX_HIGHT_PRIOR_FROM_GROUP)
                Collections.sort(listHightMatch);
        }

        return indexToremove;
    }

    /**
     * Scans every group longer than the pattern. Each group's predictions must reach a shared
     * priority threshold, and the summary is trimmed to MAX_TOTAL_PREDICTION whenever it grows
     * past it.
     */
    private List<?> predictForward()
    {
        int len = mLenOfVector;
        int iStartFrom = len + 1;

        int max = dictionary.curMaxWordLen + 1;
        ArrayList<ExtendedWordSearchInfo> summary = new ArrayList<ExtendedWordSearchInfo>();
        int refMinPriority[] = new int[] {-1};
        for (int i = iStartFrom; i < max; i++)
        {
            ArrayList<ExtendedWordSearchInfo> currentCollection = new ArrayList<ExtendedWordSearchInfo>();
            collectPredictionInGroup(i, currentCollection, refMinPriority);
            summary.addAll(currentCollection);

            // Sorts by ExtendedWordSearchInfo's natural order, keeps the first 20 and takes the
            // 20th entry's priority as the new threshold for later groups.
            if (summary.size() > MAX_TOTAL_PREDICTION)
            {
                Collections.sort(summary);
                List<ExtendedWordSearchInfo> selected = summary.subList(0,
                        MAX_TOTAL_PREDICTION);
                summary = new ArrayList<ExtendedWordSearchInfo>(selected);
                refMinPriority[0] = selected.get(
                        MAX_TOTAL_PREDICTION - 1).getNativePriority();
            }

        }

        if (DEBUG_PREDICT_FORWARD && CLog.m_ILog != null)
            m_ILog.Log("predict_forward", String.format(
                    "predict forward  ******summary***** \ncollected  %s ",
                    summary.toString()));

        // The summary is appended to the stage's session list, which is created on first use and
        // returned as a whole.
        ArrayList<ExtendedWordSearchInfo> inMap = m_mapSession

                .get(m_labelOfStage);

        if (inMap == null)
        {
            inMap = new ArrayList<ExtendedWordSearchInfo>();
            m_mapSession.put(m_labelOfStage, inMap);
        }
        inMap.addAll(summary);

        return inMap;
    }

    /**
     * Locates the run of entries with the pattern's prefix the same way as
     * binarySearchPatternInGroup_imp, then keeps at most MAX_PREDICTION_PROM_GROUP entries that
     * pass the precise check, each with match 100.
     */
    private void collectPredictionInGroup(int curGroup,
                                          ArrayList<ExtendedWordSearchInfo> collection, int[] refMinPriority)
    {
        if (curGroup > dictionary.curMaxWordLen)
        {
        }
        else if (curGroup == 0)
        {
        }
        else
        {
            int countWordsCurGroup = dictionary.countWords[curGroup];
            if (countWordsCurGroup != 0)
            {
                byte[] pattern = gStemToByteArray;
                int len = mLenOfVector;

                // Patterns outside the first and last stems skip the group.
                dictionary.getStem(curGroup, 0, nextValue);
                int comp = byteBufferCompare(pattern, nextValue, len);
                if (comp < 0)
                {
                }
                else
                {
                    dictionary.getStem(curGroup, countWordsCurGroup - 1,
                            nextValue);

                    comp = byteBufferCompare(pattern, nextValue, len);
                    if (comp > 0)
                    {
                    }
                    else
                    {

                        int low = 0;
                        int high = countWordsCurGroup;
                        boolean bStemFound = false;
                        int dynamicMiddle = 0;

                        while (low < high - 1)
                        {
                            dynamicMiddle = (high - low) / 2 + low;
                            dictionary.getStem(curGroup, dynamicMiddle,
                                    nextValue);

                            comp = byteBufferCompare(pattern,
                                    nextValue, len);
                            if (comp == 0)
                            {

                                try
                                {

                                    this.dictionary.getWord(curGroup, dynamicMiddle,
                                            this.tempWordRes);
                                    String s =
                                            String.valueOf(tempWordRes);
                                }
                                catch (Exception e)
                                {
                                    String s = "exc =" + e.getMessage();
                                }
                                bStemFound = true;
                                break;
                            }
                            else if (comp < 0)
                                high = dynamicMiddle;
                            else
                                low = dynamicMiddle;
                        }

                        if (!bStemFound)
                        {
                            byte[] lowStem = new byte[150];
                            byte[] highStem = new byte[150];
                            dictionary.getStem(curGroup, low, lowStem);
                            if (byteBufferCompare(gStemToByteArray,
                                    lowStem, len) == 0)
                            {
                                bStemFound = true;
                                dynamicMiddle = low;
                            }

                            dictionary.getStem(curGroup, high, highStem);
                            if (byteBufferCompare(gStemToByteArray,
                                    highStem, len) == 0)
                            {
                                bStemFound = true;
                                dynamicMiddle = high;
                            }
                        }

                        if (dynamicMiddle < 0 || bStemFound == false)
                        {
                        }
                        else
                        {
                            int iFrom = dynamicMiddle;
                            int lowerBound = findBoundOfValues(iFrom,
                                    low, curGroup, len);
                            int iUpperBound = findBoundOfValues(iFrom,
								high, curGroup, len);

                            // Each entry in the run must pass the fixed-character check before its
                            // priority is considered.
                            for (int index = lowerBound; index <= iUpperBound; index++)
                            {
                                if (this.dictionary.comparePrecise(m_arrPrecizeIndexes, m_arrPrecisecChars,
                                        curGroup, index))
                                {
                                    int priority = dictionary
                                            .getPriority(curGroup, index);
                                    // New words below m_minPriority4AddedWords are treated as
                                    // priority 1000.
                                    if (this.dictionary.getIsNew(curGroup, index)
                                            && priority < m_minPriority4AddedWords)
                                        priority = 1000;
                                    // refMinPriority is shared across groups, so a threshold
                                    // raised here also applies to later groups.
                                    if (priority >= refMinPriority[0])
                                    {
                                        int size = collection.size();
                                        // At capacity the list is sorted and its last entry's
                                        // priority becomes the threshold; a new entry not above it
                                        // is skipped. Example: ten held, last at 40: a 40 is
                                        // skipped, while a 55 replaces the 40 entry.
                                        if (size >= MAX_PREDICTION_PROM_GROUP)
                                        {
                                            Collections.sort(collection);
                                            if (size ==
                                                    MAX_PREDICTION_PROM_GROUP)
                                            {
                                                refMinPriority[0] =
                                                        collection.get(
                                                                size - 1)
                                                                .getNativePriority();

                                                // Ties with the threshold are skipped, so the first
                                                // entries of equal priority are the ones kept.
                                                if (refMinPriority[0] >= priority)
                                                    continue;
                                            }

                                            collection
                                                    .remove(size - 1);
                                            size--;
                                            // min priority is set after removing the value
                                            refMinPriority[0] = collection
                                                    .get(size - 1).getNativePriority();
                                        }

                                        // The removal keeps the list at 10, and the threshold
                                        // becomes the new last entry's priority.
                                        addNewResult(collection, 100, priority, index, curGroup, null);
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
     * Like checkValueAndChars but without the ending check, and a failing letter gets a second
     * chance through the symbol bundles; it relies on tempWordRes already holding the candidate.
     */
    private boolean compareWordPattern(int len)
    {
        boolean match = true;
        for (int i = 0; i < len; i++)
        {
            char lCurrentUncertaintyChar = this.gUncertaintyState.charAt(i);
            char ControlChar;
            char CurrentChar;
            // '0' positions still compute normalized characters, but the test below ignores them.
            if (lCurrentUncertaintyChar == '1')
            {
                ControlChar = tempWordRes[i];
                CurrentChar = gStemAndChars.charAt(i);
            }
            else
            {
                ControlChar = dictionary.getNormalizedChar(tempWordRes[i]);
                CurrentChar = dictionary.getNormalizedChar(gStemAndChars.charAt(i));
            }

            if (lCurrentUncertaintyChar != '0')
            {
                ControlChar = Character.toLowerCase(ControlChar);
                CurrentChar = Character.toLowerCase(CurrentChar);

                if (CurrentChar != ControlChar)
                {
                    match = false;
                    // Only a letter typed in the pattern gets the bundle lookup; each final
                    // failure increments m_iCertainFailures.
                    if (Character.isLetter(CurrentChar))
                        match = secondChance(i, CurrentChar, ControlChar);

                    if (!match)
                    {
                        this.m_iCertainFailures++;
                        return match;
                    }
                }
            }

        }
        return match;
    }

    /**
     * Accepts the mismatch when the bundle for the typed character lists the dictionary character
     * among its letters; non-letter symbols in the bundle are skipped.
     */
    private boolean secondChance(int i, char currentChar, char controlChar)
    {
        IWPCallbacks.symbMap chars;
        boolean result = false;
        // This lookup needs setSymbolBundles to have been called first.
        if ((chars = this.m_Bundles.get(currentChar)) != null)
        {
            for (int index = 0; index < chars.m_iCount; index++)
            {
                char repl = chars.m_symbols[index];
                if (!Character.isLetter(repl))
                    continue;

                if (repl == controlChar)
                    return true;
            }
        }

        return result;
    }

    /**
     * Ensures the word is present, adding it if needed and re-checking, then gives it its
     * cluster's head priority plus 10 so it ranks above the former head.
     */
    public void riseWordToFirst(String sWord)
    {
        this.setCurrentWord(sWord);

        // When adding still leaves the word absent, the method gives up.
        if (!m_bInDictionary)
        {
            addCurrentWord();
            this.setCurrentWord(sWord);
            if (!m_bInDictionary)
                return;
        }

        // Example: head priority 300 gives 310.
        int iUpperPriority = wordToDeleteStatus.mHeadPriority + 10;
        int index = this.wordToDeleteStatus.mIndexOfCluster;
        // A word already at the cluster start only has its priority changed.
        if (index == this.wordToDeleteStatus.wordIndex)
            dictionary.directSetPriority(this.mLenOfVector, index, iUpperPriority);
        else
            if (index <= this.wordToDeleteStatus.wordIndex)
            {
                // Deleting first is correct because the cluster start lies before the word, so
                // removing the word does not shift it. Example: cluster start 5 and word at 7:
                // delete 7, then add at 5 with 310.
                this.dictionary.deleteWord(mLenOfVector,
                        this.wordToDeleteStatus.wordIndex);

                this.dictionary.addWord(gWord.toString(),
                        this.wordToDeleteStatus.mIndexOfCluster, iUpperPriority);
            }
        return;
    }

    private void setDiacriticSensitive(boolean isDiacriticInsensitive)
    {
        gDiacriticInsensitive = isDiacriticInsensitive;
    }

    /**
     * Flag 1 means sensitive, so gDiacriticInsensitive becomes false; any other flag makes it
     * true.
     */
    private void setDiacriticSensitive(int diactricFlag)
    {
        if (SENSITIVE_FLAG == diactricFlag)
        {
            setDiacriticSensitive(false);
        }
        else
            setDiacriticSensitive(true);
    }

    /**
     * Returns to insensitive comparison, which is the default.
     */
    private void resetDiacriticSensitive()
    {
        setDiacriticSensitive(true);
    }

    /**
     * Saves current state of a query for future use.
     *
     * @return {@link Object } that represents current state.
     */
    public Object saveSearchState()
    {
        // The values are cloned and the builders are captured as strings, so later edits do not
        // alter the snapshot. The precise comparison arrays and m_arrStartValues are not captured.
        SkSearchState searchState = new SkSearchState();

        searchState.setCharPosition(gCharPosition);
        searchState.setValues(gStemToByteArray);
        searchState.setWord(gWord);
        searchState.setStemAndChars(gStemAndChars);
        searchState.setCharsState(gCharsState);
        searchState.setUncertaintyState(gUncertaintyState);
        searchState.setWordNoInDictionary(gWordNoInDictionary);
        searchState.setWordIndexFoundInGroup(gWordIndexFoundInGroup);
        searchState.setCaseSens(m_bCaseSensentive);
        searchState.m_iSuccessIndex = m_iSuccessIndex;
        searchState.m_iSuccessGroup = m_iSuccessGroup;
        searchState.mLenOfVector = mLenOfVector;
        return searchState;
    }

    /**
     * Restores search engine state to the one that was saved before.
     *
     * @param previousSearchState engine state info.
     * @throws Exception (Undetermined)
     */

    public void restoreSearchState(Object previousSearchState) throws Exception
    {
        // Any object other than an SkSearchState makes this cast throw.
        SkSearchState searchState = (SkSearchState) previousSearchState;

        gCharPosition = searchState.getCharPosition();
        this.mLenOfVector = searchState.mLenOfVector;
        // Cloning again lets the same snapshot be restored more than once.
        gStemToByteArray = searchState.getValues().clone();
        gWord = new StringBuilder(searchState.getWord());

        m_iSuccessIndex = searchState.m_iSuccessIndex;
        m_iSuccessGroup = searchState.m_iSuccessGroup;

        gStemAndChars = new StringBuilder(searchState.getStemAndChars());
        gCharsState = new StringBuilder(searchState.getCharsState());
        gUncertaintyState = new StringBuilder(searchState.getUncertaintyState());
        gWordNoInDictionary = searchState.getWordNoInDictionary();
        gWordIndexFoundInGroup = searchState.getWordIndexFoundInGroup();

        m_bCaseSensentive = searchState.m_bCaseSensentive;
    }

    public void UpdateValPattern(byte[] values, char[] pattern, String s, byte[] additional)
    {
        // Keeps references to the caller's arrays rather than copies.
        m_arrStartPattern = pattern;
        m_arrStartValues = values;
        m_arrSetAdditionalComaparisonSet = additional;

        if (CoreFacade.DEBUG_PRINT.LOG_VALUES)
            CLog.m_ILog.Log("debug.values", String.format(
                    " vals [%s] chars [%s] monkey_code=%s ", Arrays.toString(values),
                    String.valueOf(pattern), Arrays.toString(additional)));

        // Reset runs after the arrays are stored, so the new pattern replaces all earlier query
        // state.
        Reset();
        mLenOfVector = values.length;
        int iLen = values.length;
        // A missing or too-short display word is replaced by the pattern characters, zero
        // characters included.
        if (s == null || s.length() < iLen)
            s = new String(pattern);
        // Only positions present in both arrays are filled.
        if (pattern.length < iLen)
            iLen = pattern.length;

        gWord.append(s);
        FillValAndChars(values, pattern, iLen);

        // gCharPosition starts at the first zero character, the first position getReplaceIndex
        // will report.
        gCharPosition = 0;
        for (int i = 0; i < iLen; i++)
        {
            if (pattern[i] == '\0')
            {
                gCharPosition = i;
                break;
            }
        }
        // The longer-group scans start at the pattern's own length, so ReplaceChar and
        // QueryValueChars include that group.
        m_iStartFromLength = mLenOfVector;
    }

    /**
     * Loads values and pattern into the search buffers: a non-zero pattern character is fixed
     * ('1'), while a zero one leaves the position uncertain ('0') with the value cast to a
     * character as filler.
     */
    private void FillValAndChars(byte[] values, char[] pattern, int iLen)
    {
        gUncertaintyState.setLength(0);
        gStemAndChars.setLength(0);

        if (CoreFacade.DEBUG_PRINT.LOG_VALUES)
            CLog.m_ILog.Log("debug.values", String.format(
                    " vals [%s] chars [%s] ", Arrays.toString(values), String.valueOf(pattern)));

        // With iLen 0 the precise arrays stay null.
        int nPrecise = 0;
        m_arrPrecizeIndexes = null;
        m_arrPrecisecChars = null;
        int i;
        // Every position starts uncertain; fixed ones are raised to '1' below.
        for (i = 0; i < iLen; i++)
            gUncertaintyState.append('0');

        // The whole pattern array is appended, then the first iLen characters are overwritten.
        gStemAndChars.append(new String(pattern));
        for (i = 0; i < iLen; i++)
        {
            if (pattern[i] != '\0')
            {
                gStemAndChars.setCharAt(i, pattern[i]);
                gUncertaintyState.setCharAt(i, '1');
                nPrecise++;
            }
            else
                gStemAndChars.setCharAt(i, (char) values[i]);

            // The precise arrays are rebuilt on each pass and list fixed positions up to i, so
            // after the last pass they cover every fixed position.
            m_arrPrecizeIndexes = new int[nPrecise];
            m_arrPrecisecChars = new char[nPrecise];
            int index = 0;
            for (int j = 0; j < iLen; j++)
            {
                if (gUncertaintyState.charAt(j) != '0')
                {
                    m_arrPrecizeIndexes[index] = j;
                    m_arrPrecisecChars[index] = gStemAndChars.charAt(j);
                    index++;
                }
            }
            // Only the first iLen values are copied into the search buffer.
            gStemToByteArray[i] = values[i];
        }
        locateSpecialSymbolsByPattern(pattern);
    }

    /**
     * Snapshot of the query state: values, strings, indexes and the case flag, written by
     * saveSearchState and read back by restoreSearchState.
     */
    private static class SkSearchState
    {

        private int charPosition;

        byte[] mValues;
        private String word;

        private String stemAndChars;

        private String charsState;

        private String uncertaintyState;

        private boolean wordNoInDictionary;

        private int wordIndexFoundInGroup;

        public int m_iSuccessGroup;

        public int m_iSuccessIndex;

        private boolean m_bCaseSensentive = false;

        int mLenOfVector = 0;

        public int getCharPosition()
        {
            return charPosition;
        }

        public void setCaseSens(boolean bCaseSensentive)
        {
            m_bCaseSensentive = bCaseSensentive;
        }

        public boolean isCaseSensentive()
        {
            return m_bCaseSensentive;
        }

        public void setCharPosition(int charPosition)
        {
            this.charPosition = charPosition;
        }

        public byte[] getValues()
        {
            return mValues;
        }

        public void setValues(byte[] values)
        {
            this.mValues = values.clone();
        }

        public String getWord()
        {
            return word;
        }

        public void setWord(StringBuilder word)
        {
            this.word = word.toString();

        }

        public String getStemAndChars()
        {
            return stemAndChars;
        }

        public void setStemAndChars(StringBuilder stemAndChars)
        {
            this.stemAndChars = stemAndChars.toString();
        }

        public String getCharsState()
        {
            return charsState;
        }

        public void setCharsState(StringBuilder charsState)
        {
            this.charsState = charsState.toString();
        }

        public String getUncertaintyState()
        {
            return uncertaintyState;
        }

        public void setUncertaintyState(StringBuilder uncertaintyState)
        {
            this.uncertaintyState = uncertaintyState.toString();
        }

        public boolean getWordNoInDictionary()
        {
            return wordNoInDictionary;
        }

        public void setWordNoInDictionary(boolean wordNoInDictionary)
        {
            this.wordNoInDictionary = wordNoInDictionary;
        }

        public int getWordIndexFoundInGroup()
        {
            return wordIndexFoundInGroup;
        }

        public void setWordIndexFoundInGroup(int wordIndexFoundInGroup)
        {
            this.wordIndexFoundInGroup = wordIndexFoundInGroup;
        }

    }

    /**
     * Whether the current word exists and at which index, plus its cluster start and head priority
     * for riseWordToFirst.
     */
    private class WordToDeleteStatus
    {
        static final int WORD_NOT_FOUND = 0;

        static final int WORD_FOUND = 1;

        private int status;

        private int wordIndex;

        public int mHeadPriority;

        public int mIndexOfCluster;

        boolean m_bNewlyAddedWord = false;

        void setStatusWordNotFound()
        {
            status = WORD_NOT_FOUND;
        }

        void setStatusWordFound(int wordIndex)
        {
            status = WORD_FOUND;
            this.wordIndex = wordIndex;
        }

    }

    /**
     * VAL_NOT_FOUND means addCurrentWord inserts at wordInsertionIndex; WORD_NOT_FOUND means the
     * stem exists and lowValIndex..highValIndex bound the cluster for findInsertionWordIndex.
     */
    private class WordToInsertStatus
    {
        static final int VAL_NOT_FOUND = 0;

        static final int WORD_NOT_FOUND = 1;

        private int status;

        /**
         * Inclusive bounds of the stem cluster.
         */
        private int lowValIndex;

        private int highValIndex;

        private int wordInsertionIndex;

        public int mHeadPriority;

        public Object mIndexOfCluster;

        // average priority of the cluster
        public int m_iAveragePriority = 1000;

        void set(int _status, int _wordInsertionIndex)
        {
            status = _status;
            wordInsertionIndex = _wordInsertionIndex;
        }

        void set(int _status, int _lowValIndex, int _highValIndex)
        {
            status = _status;
            lowValIndex = _lowValIndex;
            highValIndex = _highValIndex;
        }
    }

    /**
     * A negative length becomes 0, which restores the default of pattern length plus one; it also
     * cancels a pending short search.
     */
    public void startFromLen(int sLen)
    {
        m_iStartFromLength = sLen;
        if (this.m_iStartFromLength < 0)
            m_iStartFromLength = 0;
        m_bShortSearch = false;
    }

    /**
     * Applies to the next ReplaceChar or QueryValueChars only, which clears the flag.
     */
    public void shortSearch()
    {
        m_bShortSearch = true;
        m_iStartFromLength = 0;
    }

    public void SetFilterMask(int[] arrFilters)
    {

    }

    public void setCaseSensitivity(boolean b)
    {
        m_bCaseSensentive = b;
    }

    // returns the next match of the pattern in the current group
    public String LastPatternMatch()
    {
        int nStemLength = mLenOfVector;
        String sRes = null;

        // Works only after a hit in the pattern's own group; otherwise it returns null and leaves
        // the state unchanged.
        if (gWordIndexFoundInGroup != NOT_FOUND_INDEX)
        {
            int startIndex = gWordIndexFoundInGroup + 1;
            int wordIndex = moveForward(nStemLength, startIndex);

            if (wordIndex != NOT_FOUND_INDEX)
            {
                this.m_iSuccessIndex = wordIndex;
                // On success gWord takes the prefix of the next match and the resume point
                // advances to it.
                gWord.setLength(0);
                sRes = dictionary.getWord(nStemLength, wordIndex);
                gWord.append(sRes.substring(0, mLenOfVector));
                gWordIndexFoundInGroup = wordIndex;
                m_iSuccessGroup = nStemLength;
            }
        }
        return sRes;
    }

    public int getLengthOfContainerGroup()
    {
        return this.mLenOfVector;
    }

    public int get_InternalIndex()
    {
        return gWordIndexFoundInGroup;
    }

    public void set_InternalIndex(int index)
    {
        gWordIndexFoundInGroup = index;
    }

    /**
     * Loads the pattern and searches it: non-zero pattern characters are compared after
     * normalization ('2'), zero ones are skipped. The pattern array needs at least as many
     * characters as there are values.
     */
    public boolean QueryValueChars(byte[] values, char[] pattern)
    {
        Reset();
        int length = values.length;
        int i;
        // The whole pattern array is appended, and all positions are marked valid.
        gStemAndChars.append(pattern);
        mLenOfVector = values.length;
        for (i = 0; i < mLenOfVector; i++)
        {
            gStemToByteArray[i] = values[i];
            gCharsState.append('1');
            if (pattern[i] != '\0')
                gUncertaintyState.append('2');
            else
                gUncertaintyState.append('0');
        }

        // Builds the precise arrays from the states just set, and encodes gWord, which Reset
        // emptied.
        buildPreciseCompareSource();

        int nStemLength = mLenOfVector;
        boolean bFound = false;
        m_iSuccessGroup = NOT_FOUND_INDEX;
        int wordIndex = NOT_FOUND_INDEX;
        int wordIndexFound = NOT_FOUND_INDEX;

        // The pattern's own group is searched first only with the default start length.
        if (m_iStartFromLength == 0)
        {
            wordIndex = searchInGroup(nStemLength);
        }

        // A short search stops here; otherwise the longer-group scan picks the last group among
        // equal best priorities, as in ReplaceChar.
        if (wordIndex == NOT_FOUND_INDEX)
        {
            if (m_bShortSearch)
            {
                m_bShortSearch = false;
                return false;
            }

            int iStart = startLength(nStemLength);

            m_iMaxSearchPriority = -1;
            int iBestPriority = -1;
            int groupIndex;
            for (groupIndex = iStart; groupIndex <= dictionary.curMaxWordLen; groupIndex++)
            {
                wordIndex = searchInGroup(groupIndex);
                if (wordIndex != NOT_FOUND_INDEX)
                {
                    bFound = true;
                    int curPriority = dictionary.getPriority(groupIndex,
							wordIndex);

                    if (curPriority >= iBestPriority)
                    {
                        iBestPriority = curPriority;
                        m_iMaxSearchPriority = curPriority;
                        m_iSuccessGroup = groupIndex;
                        wordIndexFound = wordIndex;
                    }
                }
            }

            if (wordIndexFound != NOT_FOUND_INDEX)
                bFound = true;
        }
        // found in the group of the pattern length
        else
        {

            bFound = true;
            m_iSuccessGroup = nStemLength;
            wordIndexFound = wordIndex;
        }
        // As in ReplaceChar, gWord keeps only the pattern-length prefix, and the resume point is
        // set only for a hit in the pattern's own group.
        if (bFound)
        {
            gWord.setLength(0);
            String word = dictionary.getWord(m_iSuccessGroup, wordIndexFound);
            gWord.append(word.substring(0, mLenOfVector));
            m_iSuccessIndex = wordIndexFound;
            if (m_iSuccessGroup == mLenOfVector)
                gWordIndexFoundInGroup = wordIndexFound;
            else
                gWordIndexFoundInGroup = NOT_FOUND_INDEX;
        }

        return bFound;
    }

    public void ScrollDown(boolean b)
    {
        m_bScrollDown = b;
    }

    public void SetRejectingPattern(char[] arrPattern, boolean bCaseSens)
    {

    }

    public void setRejectingList(char[][] List)
    {

    }

    public void FineQueryOffset(int i)
    {
        m_iFineQueryOffset = i;
    }

    /**
     * True when any value in the pattern is zero.
     */
    protected boolean isLikeModeCase()
    {
        int len = mLenOfVector;
        boolean result;
        for (int i = 0; i < len; i++)
        {
            if (gStemToByteArray[i] == 0)
            {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }

    void Log(String s)
    {
        if (m_ILog != null)
            m_ILog.Log("debug.search", s);
    }

    boolean			m_bDescedantPriority	= false;

    int				m_iSearch				= 0;

    public void SetLog(CoreFacade.ILog oILog)
    {
        m_ILog = oILog;
    }

    /**
     * Sets the collected-count bound m_iMaxCandidateLimit.
     */
    public void setCandidateLengthLimit(int iMaxCandidateLength)
    {
        this.m_iMaxCandidateLimit = iMaxCandidateLength;
    }

    public void setMaxCandidatesToReturn(int i)
    {
        this.MAX_CANDIDATES = i;
    }

    /**
     * The holder is filled in place by later same-length collections.
     */
    public void setSameLengthCandidatesHolder(String[] arrHolder)
    {
        m_arrSameLengthCandidates = arrHolder;
    }

    /**
     * Switches back to the main dictionary, then cleans up and forgets the dictionary registered
     * for this type.
     */
    public void ReleaseDictionary(int contentType)
    {
        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.personalization", "ReleaseDiactionary()");
        dictionary = m_MainDictionary;
        // When no dictionary is registered for the type, the null access throws inside the try and
        // is only logged.
        SkDictionary dict = m_Additional.get(contentType);
        try {
            dict.Cleanup();
        } catch (Exception e) {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.exception", "779 Message = " + e.getMessage());

        }
        m_Additional.remove(contentType);
        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.personalization", "ReleaseDictionary()->");
    }

    /**
     * Any dictionary already registered for the type is released before the new one is stored; the
     * current dictionary becomes the main one.
     */
    public void setDedicatedDictionary(int contentType, SkDictionary dict) {
        this.ReleaseDictionary(contentType);
        m_Additional.put(contentType, dict);

        if (m_IDictionaryAdvisor != null)
            dict.setInspectionAdvisor(m_IDictionaryAdvisor);

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.personalization", "setDedicatedDictionary->");
    }

    /**
     * Keeps the candidate with the highest priority; on a tie the earlier one stays.
     */
    class SearchResult {
        CompetitiveEntry m_CurrentSelect = null;

        void candidate(CompetitiveEntry c) {
            if (m_CurrentSelect == null)
                m_CurrentSelect = c;
            else {
                if (m_CurrentSelect.m_iPriority < c.m_iPriority)
                    m_CurrentSelect = c;
            }
        }

        void Reset() {
            m_CurrentSelect = null;
        }
    }

    /**
     * Returns true when the main dictionary is chosen for a type of 0 or below, or when the
     * requested additional one exists. A missing type falls back to main and returns false; type 3
     * with nothing registered is one such case.
     */
    public boolean SwitchDictionary(int iType)
    {
        boolean bRes = false;
        try
        {
            // Locked lexics force the main dictionary whatever type is asked for.
            if (m_bLockLexics)
                iType = -1;
            SkDictionary dic;

            if (iType == -1)
            {
                dictionary = m_MainDictionary;
                bRes = true;
                return bRes;
            }
            else if (iType <= 0)
            {
                dictionary = m_MainDictionary;
                bRes = true;
                return bRes;
            }

            dic = m_Additional.get(iType);
            if (dic != null)
            {
                dictionary = dic;
                bRes = true;
            }
            else
                dictionary = m_MainDictionary;
        }
        catch (Exception e)
        {

        }
        finally
        {
            // The advisor is re-attached to whichever dictionary ends up current, even after an
            // exception.
            if (m_IDictionaryAdvisor != null)
                dictionary.setInspectionAdvisor(m_IDictionaryAdvisor);
        }

        return bRes;
    }

    /**
     * Adds the word with a caller-given frequency; a word that is already present, empty or longer
     * than 150 is ignored.
     */
    public void TryAddCurrentWord(String sWord, int iFreq)
    {
        setCurrentWord(sWord);
        int len = gWord.length();

        if (len == 0 || len > 150 || m_bInDictionary)
            return;

        // Example with threshold 100: frequency 20 becomes 1000, while 250 stays 250.
        iFreq = iFreq < m_minPriority4AddedWords ? 1000 : iFreq;

        wordToInsertStatus.m_iAveragePriority = iFreq;

        // An insertion index of 0 switches to placement by priority within the cluster range.
        if (this.wordToInsertStatus.wordInsertionIndex == 0)
            this.wordToInsertStatus.status = WordToInsertStatus.WORD_NOT_FOUND;

        int wordIndex;
        if (wordToInsertStatus.status ==
                WordToInsertStatus.WORD_NOT_FOUND)
        {
            wordIndex = findInsertionWordIndex();
        }
        else
        {
            wordIndex = wordToInsertStatus.wordInsertionIndex;
        }

        // Inserting word to current dictionary
        dictionary.addWord(gWord.toString(), wordIndex,
                wordToInsertStatus.m_iAveragePriority);
    }

    /**
     * Locking also selects the main dictionary at once.
     */
    public void LockPesonalLexics(boolean b)
    {
        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.dictionary.load", "SwitchPersonalLexics=" + String.valueOf(b));
        m_bLockLexics = b;
        if (m_bLockLexics)
        {
            dictionary = m_MainDictionary;
        }
    }

    public Boolean ReplaceValChar(int index, byte Val, char c, int iFlag)
            throws Exception
    {
        return null;
    }

    /**
     * Stores the map, then logs each bundle's size and symbols.
     */
    public void setSymbolBundles(HashMap<Character, IWPCallbacks.symbMap> map)
    {
        this.m_Bundles = map;

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.accents", CoreFacade.DEBUG_PRINT.Format(" bundle of accents=%d", map.size()));

        Iterator<Map.Entry<Character, IWPCallbacks.symbMap>> it = map
                .entrySet().iterator();

        while (it.hasNext())
        {

            Map.Entry<Character, IWPCallbacks.symbMap> entry = it
                    .next();

            Character c = entry.getKey();

            IWPCallbacks.symbMap bundle = entry.getValue();
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.accents", CoreFacade.DEBUG_PRINT.Format(
                    " for %c %d %s", c, bundle.m_iCount, String.valueOf(bundle.m_symbols)));
        }
    }

    /**
     * Failures are logged and not rethrown.
     */
    public void Persist()
    {
        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.dictionary.save", CoreFacade.DEBUG_PRINT
                .Format("dictionary.persist()->[%s]", String.valueOf(dictionary)));
        try {
            dictionary.persist();
        } catch (Exception ex) {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.exception", "780 Message = " + ex.getMessage());
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.dictionary.save", CoreFacade.DEBUG_PRINT
                    .Format("Persist exc->[%s]", ex.getMessage()));
        }
    }

    /**
     * Ignored while no dictionary is current.
     */
    public void SetWordsSaveThreshold(int value)
    {
        if (this.dictionary != null)
            dictionary.SetWordsSaveThreshold(value);
    }

    /**
     * Ending values checked right-aligned against each candidate's stem by TryEndingBytes; -1 is a
     * wildcard.
     */
    Byte[]					m_endingBytes			= null;

    /**
     * Ending characters for tryEndingChars; 0 is a wildcard.
     */
    Character[]				m_endingChars			= null;

    /**
     * When positive, the length scan starts past the ending, and the autocorrection group cap is
     * not applied.
     */
    int						m_iEndingStart			= 0;

    public void setEndingPattern(Byte[] values, Character[] chars, int iEndingStart)
    {
        m_endingBytes = values;
        m_endingChars = chars;
        m_iEndingStart = iEndingStart;
        // Arms logging for the next TryEndingBytes call, which then clears it.
        this.m_bShow = true;
        if (values != null && chars != null)
        {
            StringBuilder b = new StringBuilder();
            b.append("values: ");
            for (byte b1 : values)
            {
                b.append(b1);
                b.append(',');
            }
            b.append(" chars:");
            for (char c : chars)
            {
                b.append(c);
                b.append(',');
            }

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.fragments", "setEndingPattern: " + b.toString());
        }
    }

    public void SetAutoCorrection(int iStartLen, int maxGroup)
    {
        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.auto", "-- SetAutoCorrection -- " + String.valueOf(m_bAutoCorrection));
        m_iCorrectionZone = iStartLen;
        // A non-positive group count becomes 1.
        m_maxGroupInCorrection = maxGroup <= 0 ? 1 : maxGroup;
        m_bAutoCorrection = true;
        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.auto", "++ SetAutoCorrection ++ " + String.valueOf(m_bAutoCorrection));
    }

    public void RemoveAutoCorrection()
    {
        m_iCorrectionZone = 0;
        m_maxGroupInCorrection = Integer.MAX_VALUE;
        m_bAutoCorrection = false;
        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.log("debug.auto", "++ RemoveAutoCorrection ++ " + String.valueOf(m_bAutoCorrection));
    }

    /**
     * Starts a new collection session: new trail and stage map, forward prediction off and
     * selection history cleared.
     */
    public void beginSessionStatistics()
    {
        m_sessionTrail = new ArrayList<ExtendedWordSearchInfo>();
        m_mapSession = new LinkedHashMap<Integer, ArrayList<ExtendedWordSearchInfo>>();
        m_bForwardPrediction = false;
        m_iOffsetOfThisSearchStage = -1;
        m_mapSelectionHistory.clear();
    }

    /**
     * Returns the flattened candidates, building them on first request; with bForget the trail is
     * dropped after the return, so another pick needs beginSessionStatistics first.
     */
    public ArrayList<ExtendedWordSearchInfo> pickStatistics(boolean bForget)
    {
        try
        {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.log("debug.auto", "!!!!RETRIEVING Candidates number in list FINALLY " + m_sessionTrail.size());
            // A non-empty trail is returned as is, even if stages were added since it was built.
            if (m_sessionTrail.size() == 0)
                arrangeResults(false);
            m_bCollectSameLength = false;
            m_bForwardPrediction = false;
            return m_sessionTrail;
        }
        finally
        {
            if (bForget)
                m_sessionTrail = null;
        }
    }

    /**
     * Returns 0 when the trail is missing, because the exception is swallowed.
     */
    public int howManyEntriesAreInStatistics()
    {
        int i = 0;
        try
        {
            i = m_sessionTrail.size();
        }
        catch (Exception e)
        {

        }
        return i;
    }

    public void CollectSameLength(boolean bDo)
    {
        m_bCollectSameLength = bDo;
    }

    public void setScan(boolean b)
    {
        m_bScanMode = b;
    }

    public boolean isScan()
    {
        return this.m_bScanMode;
    }

    public int getCurrentlyCollectedCandidatesNumber()
    {
        int i = 0;
        try
        {
            i = m_sessionTrail.size();
        }
        catch (Exception e)
        {

        }
        return i;
    }

    public void preferUpToThisLength(int length)
    {
        m_iPreferredUpperWordSize = length;
    }

    public int getSameLengthCangidatesNumber()
    {
        int i = 0;
        try
        {
            i = mSameLengthCandidates.size();
        }
        catch (Exception e)
        {

        }
        return i;
    }

    /**
     * Negative preferences become 1; the values last for the next completion call only.
     */
    public void setThisSearchStageConstraints(int minCandidatesRequest,
                                              int iDesiredForward, int iOffsetFromCurrentLen)
    {
        this.m_MinCandidatesRequest = minCandidatesRequest;

        this.m_iPreferredUpperWordSize = iDesiredForward < 0 ? 1
                : iDesiredForward;
        this.m_iOffsetOfThisSearchStage = iOffsetFromCurrentLen < 0 ? 1
                : iOffsetFromCurrentLen;
    }

    public void setFilterPatternByPriority(int iOffset, int descedingCount)
    {

    }

    /**
     * Keeps the list at most m_number entries in PRIORITY_DESC_ORDER. Example with m_number 3 and
     * priorities [90,70,50]: adding 60 sorts to [90,70,60,50], drops 50 and sets the minimum to
     * 60.
     */
    class PriorityFilterByCollected {
        int m_minPriority = -1;

        int m_number = 0;

        boolean filter(List<WordPriority> wordPriorityList, WordPriority wp, int prior)
        {

            boolean result;

            // The list fills freely while it is smaller than m_number.
            if (m_number > wordPriorityList.size())
            {
                wordPriorityList.add(wp);
                result = true;
                return result;
            }

            // Below the current minimum the entry is rejected; the minimum starts at -1, so
            // nothing is rejected before the first trim.
            if (prior < m_minPriority)
            {
                result = false;
                return result;
            }

            // The new last entry's priority becomes the minimum after the trim.
            wordPriorityList.add(wp);
            Collections.sort(wordPriorityList, PRIORITY_DESC_ORDER);
            int size = wordPriorityList.size();
            wordPriorityList.remove(size - 1);
            m_minPriority = wordPriorityList.get(size - 2).getPriority();

            result = true;

            return result;
        }
    }

    PriorityFilterByCollected m_priorityCollectionController = null;

    /**
     * A new controller starts with no minimum.
     */
    public void setPriorityCollectionController(int maxCollected)
    {
        this.m_priorityCollectionController = new PriorityFilterByCollected();
        m_priorityCollectionController.m_number = maxCollected;
    }

    public void removePriorityCollectionController()
    {
        this.m_priorityCollectionController = null;
    }

    public void setSearchStartOffset(int offset)
    {
        m_iOffsetOfThisSearchStage = offset;
    }

    HashMap<String, SkDictionary> m_mapDictionaries = new HashMap<String, SkDictionary>();

    SkDictionary m_MainDictionary;

    /**
     * Registers under a role; the first dictionary added also becomes current, though
     * m_MainDictionary is not set here.
     */
    public void addDictionary(SkDictionary skDictionary, String role)
    {
        m_mapDictionaries.put(role, skDictionary);

        // The advisor reaches that first dictionary too.
        if (dictionary == null)
        {
            dictionary = skDictionary;
            if (m_IDictionaryAdvisor != null)
                dictionary.setInspectionAdvisor(m_IDictionaryAdvisor);
        }
    }

    /**
     * Replaces the encoded set used by compareMatch and by the forward-prediction decision.
     */
    void setExternalControlSet(byte[] bytes)
    {
        m_arrSetAdditionalComaparisonSet = bytes;
    }

    public void setExternalEncoder(Map<Character, Integer> map)
    {
        dictionary.setExternalEncoder(map);
    }

    public void setPredictForwardMode(boolean b)
    {
        m_bForwardPrediction = b;
    }

    public boolean getPredictForwardMode()
    {
        return m_bForwardPrediction;
    }

    /**
     * Detects if given character can be found among standard alphabet.
     *
     * @param c given character to find.
     * @return true if given character is of some standard language, false
     *         otherwise.
     */
    public boolean isFromNormalAlphabet(char c)
    {
        return dictionary.isFromNormalAbc(c);
    }

    public boolean canUseSymbol(char c)
    {
        return dictionary != null ? dictionary.isKnownSymbol(c) : false;
    }

    public void persistPendingUpdates()
    {
        dictionary.persist();
    }

    /**
     * Stored here for prediction and TryAddCurrentWord, and passed on to the dictionary.
     */
    public void setMinPriority4NewlyAddedWords(int level)
    {
        this.m_minPriority4AddedWords = level;
        dictionary.setMinPriority4NewWords(level);
    }

    /**
     * Takes effect on the current dictionary at once and on later ones when they are switched in.
     */
    public void setDictioanrySearchAdvisor(CoreFacade.IAdviseSearch IAdvice)
    {
        m_IDictionaryAdvisor = IAdvice;

        if (dictionary != null)
            dictionary.setInspectionAdvisor(IAdvice);
    }

    public CoreFacade.IAdviseSearch getDictioanrySearchAdvisor()
    {
        return this.m_IDictionaryAdvisor;
    }

    public void setSelectExtendedInfoComparator(CoreFacade.IExtendedSearchInfoComparator IOptionalComparator)
    {
        mIOptionalComparator = IOptionalComparator;
    }

    public int getCandidatesSearchInterruptLen()
    {
        return this.m_lenCandidatesSearchIterrupted;
    }

    /**
     * Refreshes the status first, then rewrites the found entry with gWord; under case-insensitive
     * matching the stored case can change.
     */
    public void rewriteCurrentWord()
    {
        if (!isCurrentWordInDictionary())
        {
            return;
        }

        int curWordLen = gWord.length();

        if (curWordLen == 0 || wordToDeleteStatus.status ==
                WordToDeleteStatus.WORD_NOT_FOUND)
            return;

        String w = gWord.toString();
        dictionary.rewriteWord(w, curWordLen,
                wordToDeleteStatus.wordIndex);
    }

    /**
     * Refreshes the status and asks the dictionary whether the found entry is flagged new.
     */
    public boolean canDeleteCurrentWord()
    {
        if (wordToDeleteStatus != null && isCurrentWordInDictionary() && wordToDeleteStatus.status !=
                WordToDeleteStatus.WORD_NOT_FOUND)
            return dictionary.getIsNew(gWord.length(), wordToDeleteStatus.wordIndex);
        else
            return false;
    }

    /**
     * When non-empty, comparePrecise runs in the variant that reports severity.
     */
    Set<Integer>	m_setUnseverCheckIndexes	= new HashSet<Integer>();

    /**
     * null clears the set currently held, which is the caller's own set when one was passed
     * before.
     */
    public void setUnseverePatternCheckFrom(HashSet<Integer> set)
    {
        if (set != null)
            m_setUnseverCheckIndexes = set;
        else
            m_setUnseverCheckIndexes.clear();
    }

    /**
     * Lets results fetch their words later through the group and position stored by
     * reinitSearchInfo.
     */
    class RetrieveCallback implements IRetrieveByCookiesFromDict
    {

        @Override
        public String getWordByCookies(int group, int pos, int len)
        {
            String sWord;

            // Reads the full word of the group into a buffer sized to it and returns the first len
            // characters.
            char[] tempWord = new char[group];

            dictionary.getWord(group, pos, tempWord);

            sWord = String.valueOf(tempWord, 0, len);

            return sWord;
        }

        @Override
        public void getValuesByCookies(int gr, int pos, byte[] values)
        {

        }

    }

    /**
     * One callback shared by every result.
     */
    RetrieveCallback	m_retriever	= new RetrieveCallback();

    /**
     * Pattern length: the number of meaningful bytes in gStemToByteArray and of positions in the
     * state buffers.
     */
    int				mLenOfVector = 0;

    /**
     * Positions of the fixed characters, in parallel with m_arrPrecisecChars, passed to
     * comparePrecise.
     */
    int[]					m_arrPrecizeIndexes = null;

    char[]					m_arrPrecisecChars = null;

    boolean					bM = false;

    /**
     * While true, SwitchDictionary always selects the main dictionary.
     */
    boolean					m_bLockLexics = false;

    private boolean			m_bCollectSameLength = false;

    /**
     * LinkedHashMap keeps stages in the order they were first labelled, which is the order
     * arrangeResults flattens them in.
     */
    LinkedHashMap<Integer, ArrayList<ExtendedWordSearchInfo>>	m_mapSession = new LinkedHashMap<Integer, ArrayList<ExtendedWordSearchInfo>>();

    /**
     * Bounded list: it fills until it holds more than m_nMax entries, then each new entry either
     * overwrites the lowest-priority one in place or is rejected.
     */
    class FilterListPrior {

        int m_minPrior = 1000000000;

        int m_nMax = 10;

        boolean m_bFull = false;

        boolean m_bDummy = false;

        List<ExtendedWordSearchInfo> m_listSelected;

        FilterListPrior(List<ExtendedWordSearchInfo> list, int max)
        {
            m_nMax = max;
            m_listSelected = list;
        }

        /**
         * Example with m_nMax 5 and six entries whose lowest is 30: a 25 is rejected and the
         * filter becomes full; a 45 overwrites the 30 entry.
         */
        void filter(float match, int priority, int index, int curGroup, int arrSevereMatch[])
        {
            // Once full, entries below the last computed minimum are dropped without scanning the
            // list.
            if (m_bFull && priority < m_minPrior)
                return;

            m_minPrior = 100000000;
            ExtendedWordSearchInfo infoMin = null;

            // The minimum is recomputed from scratch on each over-capacity call.
            if (m_listSelected.size() > m_nMax)
            {
                // replace the entry with the lowest priority
                for (ExtendedWordSearchInfo info : m_listSelected)
                {
                    int iPrior = info.getNativePriority();
                    if (iPrior < m_minPrior)
                    {
                        m_minPrior = iPrior;
                        infoMin = info;
                    }
                }

                if (priority < m_minPrior)
                {
                    this.m_bFull = true;
                    return;
                }

                if (m_bDummy)
                    CLog.m_ILog.Log("debug.wp.search", String.format(

                            "%d min %d %d \n", priority, m_minPrior, m_listSelected.size()));

                // Reuses the lowest entry's object, so the list size stays the same.
                reinitSearchInfo(match, priority, index, curGroup, infoMin);

                this.m_bFull = true;
            }
            else
                addNewResult(m_listSelected, match, priority, index, curGroup, arrSevereMatch);
        }

        public boolean isFull()
        {
            return m_bFull;
        }

    }

    /**
     * Running statistics over the groups already scanned, used to prune later groups in
     * binarySearchPatternInGroup_imp.
     */
    class BinarySearchAdaptedFilter {

        int minPriority = 2147483642;

        int max_100_percentPriority = 0;

        int min_100_percent_priority = 2147483642;

        int n100percent = 0;

        int minMaxMatchPriority = 2147483642;

        int nAverageLowMatch = 0;

        int nSumlowMatch = 0;

        int nTotalHightMatch = 0;

        int nTotalLowMatch = 0;

        public ExtendedWordSearchInfo	m_excluded;

        /**
         * Counts high matches and exact 100s and tracks priority extremes; minMaxMatchPriority and
         * minPriority both take the lowest high-match priority.
         */
        void onHightMatch(List<ExtendedWordSearchInfo> list)
        {
            for (ExtendedWordSearchInfo info : list)
            {
                nTotalHightMatch++;

                if (info.getMatchesPercent() == 100)
                {
                    n100percent++;
                    if (info.getNativePriority() > max_100_percentPriority)
                        max_100_percentPriority = info.getNativePriority();

                    if (info.getNativePriority() < min_100_percent_priority)
                        min_100_percent_priority = info.getNativePriority();
                }

                if (info.getNativePriority() < minPriority)
                    minPriority = info.getNativePriority();

                if (info.getNativePriority() < minMaxMatchPriority)
                    minMaxMatchPriority = info.getNativePriority();
            }
        }

        /**
         * Adds low matches to the totals and updates the average: priorities 30 and 50 average 40.
         */
        void onLowMatch(List<ExtendedWordSearchInfo> list)
        {
            for (ExtendedWordSearchInfo info : list)
            {
                nTotalLowMatch++;
                if (info.getNativePriority() < minPriority)
                    minPriority = info.getNativePriority();
                nSumlowMatch += info.getNativePriority();
            }

            if (nTotalLowMatch > 0)
                nAverageLowMatch = nSumlowMatch / nTotalLowMatch;
        }

        /**
         * Rejects a priority below the lowest seen once there are more than 10 high matches, more
         * than 5 low matches and more than 4 exact ones.
         */
        boolean filterByMinPriority(int prior)
        {
            if (nTotalHightMatch > 10 &&
                    nTotalLowMatch > 5 && n100percent > 4 && nTotalHightMatch > 10 && prior < minPriority)
                return false;

            return true;
        }

        /**
         * Exact 100s are accepted while at most 6 have been seen, then only at or above the lowest
         * exact priority. Other high matches are rejected below the lowest high-match priority
         * once more than 14 high matches exist.
         */
        boolean filterHighMatch(float match, int prior)
        {
            boolean result = false;
            if (match == 100)
            {
                if (n100percent <= 6)
                {
                    result = true;
                }
                else if (prior >= min_100_percent_priority)
                    result = true;
            }
            else
            {
                if (prior < minMaxMatchPriority && nTotalHightMatch > 14)
                    result = false;
                else
                    result = true;
            }
            return result;
        }

    }

}
