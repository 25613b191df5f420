/*
 * Keeps a word dictionary in memory, with one byte array of fixed-size records per word length,
 * loaded from files under the current language's content path and written back through IFSAccess.
 * Load must run first: readSettings builds the alphabet, its normalized forms and a stem digit per
 * letter from a UTF-16 settings file; readIniData reads the word counts and sizes the arrays; and
 * load fills the arrays from one file per length. Each record holds a little-endian priority int,
 * one alphabet-index byte per letter and a new-word marker byte, and every accessor addresses a
 * record by word length and index. addWord, deleteWord, rewriteWord and directSetPriority edit the
 * arrays in place and count changes in m_DirtyCount, and persist writes the changed arrays and the
 * counts file. Matching helpers compare stored letters or their stem digits with fragments, and
 * the nested types serialize byte-array keys for MapDB and run-length encode stems.
 */
package CyleVel.com;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.mapdb.Serializer;

public class SkDictionary {

	static final String PACKAGE = "DemoInt.com";
	public static final String FILE_SUFFIX = ".dat";

	/**
	 * Counts file: a little-endian int with the greatest word length, then one word count for each
	 * length from 1 up to it.
	 */
	static final String INI_FILENAME = "Ini" + FILE_SUFFIX;
	private static final String UTF16_ENCODING = "UTF-16";
	/** Only Settings.txt is UTF-16, other files are only-byte*/
	static final String SETTINGS_FILENAME = "Settings.txt";

	static final int INI_FIELD_SIZE = 4;
	static final int PRIORITY_SIZE = 4;
	static final int SETTINGS_FILE_NUM_LINES = 4;

	/**
	 * Bytes per int in the counts file; updateIniFile sizes its buffer with it.
	 */
	static final int m_iBytesForIntSave = 4;

	public static final int DEFAULT_PRIORITY = 1000;

	/** marker byte stored after a newly added word */
	public static final byte IS_NEW = 1;

	/** spare word slots reserved whenever a buffer for a word length is allocated */
	public static final int DEFAULT_MIN_COUNT_WORDS = 50;

	/**
	 * Chunk size of m_arrTransferBuffer, which readIniData fills repeatedly until the stream ends.
	 */
	private static final int DATA_TRANSFER_BUFFER_SIZE = 256;

	/** len of byte-array to store word. Now no more 150 own characters in
	 * any language.
	 */
	public static final int MAX_ALLOWED_WORD_LEN = 150;

	public int curMaxWordLen; // greatest index of dictionary main-array
	public int curUsedBufSize; // size of main array. May use less capacity than the buffer
	/**
	 * Number of stored words for each word length; the length is the index, so slot 0 stays
	 * unused.
	 */
	public int[] countWords;
	/**
	 * Letters of the alphabet by index; normAlphabet holds the normalized form at the same index,
	 * and both carry two extra slots for the service symbols that readSettings appends.
	 */
	private char[] alphabet;
	private char[] normAlphabet;

	byte[] m_arrTransferBuffer = new byte[DATA_TRANSFER_BUFFER_SIZE];

	/**
	 * Stem digit for each alphabet index, parsed from the stems line of the settings; getStem,
	 * compareByteRecord and encodeWord translate stored letters through it.
	 */
	private byte[] stemsAsBytes;
	private char[] stems;

	/**
	 * Maps a letter to its alphabet index, which is the byte stored for that letter in a record.
	 */
	private HashMap<Character, Integer> encodeAlphabetMap;

	private ILanguage currentLanguage;

	/**
	 * Counts buffer last read from or written to the counts file.
	 */
	ByteBuffer ini;

	/**
	 * addWord calls persist once more words than this have been added since the last save.
	 */
	private int m_WordsSaveThreshold = 10;
	int deb = 0;
	int m_index = 0;

	byte[] m_arrTest;
	HashMap<Integer, Integer> m_dummyList = new HashMap<Integer, Integer>();
	Map<byte[], Map<byte[], Integer>> m_map = new HashMap<byte[], Map<byte[], Integer>>();
	boolean m_bExists = false;
	int m_nSummaryAdded = 0;

	/**
	 * Returns cluster.dat in the language folder, creating it empty when it is absent and
	 * recording in m_bExists whether it already existed; a creation failure is rethrown as an
	 * Error.
	 */
	File indexDb() {
		File fRes = new File(index(), "cluster.dat");
		if (!(m_bExists = fRes.exists())) {
			try {
				FileOutputStream fos = new FileOutputStream(fRes);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw new Error(e);
			}

		}
		return fRes;
	}

	File index() {
		return m_IFSAccess.folder(currentLanguage.getContentPath());
	}

	/**
	 * Each word length has one array of records. byteBufDict wraps the same array for
	 * little-endian positioned access, and byteBufPtr aliases it for raw byte reads, so all three
	 * must be replaced together whenever a length's array grows or is reallocated.
	 */
	byte[][] dictionary = new byte[MAX_ALLOWED_WORD_LEN][];
	ByteBuffer[] byteBufDict = new ByteBuffer[MAX_ALLOWED_WORD_LEN];
	byte[][] byteBufPtr = new byte[MAX_ALLOWED_WORD_LEN][];

	/**
	 * Counter of changes made to words of exact length. If positive -
	 * means should be written to storage
	 */
	int[] m_DirtyCount = new int[MAX_ALLOWED_WORD_LEN];

	IFSAccess m_IFSAccess;
	CoreFacade.IActivationReport m_IActivationReport;
	CoreFacade.IAdviseSearch m_IAdviseSearch;
	CoreFacade.IRangingMatch m_IFine = null;

	private boolean DBG_INDEX = false;

	private byte[] m_recodedStems = null;

	/**
	 * Only stores the file access and the language; Load must be called before any word is
	 * accessed.
	 */
	public SkDictionary(IFSAccess IFS, ILanguage language) {
		m_IFSAccess = IFS;
		setLang(language);
	}

	/**
	 * Drops every buffer reference so the arrays can be collected. Clearing encodeAlphabetMap
	 * expects readSettings to have built it, and after this call the word accessors can no longer
	 * be used.
	 */
	public void Cleanup() {
		int iSize = dictionary.length;
		for (int i = 0; i < iSize; i++) {
			dictionary[i] = null;
		}
		dictionary = null;

		iSize = byteBufDict.length;
		for (int i = 0; i < iSize; i++) {
			if (byteBufDict[i] != null) {
				try {
					byteBufDict[i].clear();
				} catch (Exception e) {
				}
			}

			byteBufDict[i] = null;
		}
		byteBufDict = null;

		iSize = byteBufPtr.length;
		for (int i = 0; i < iSize; i++) {
			byteBufPtr[i] = null;
		}
		byteBufPtr = null;
		System.gc();

		encodeAlphabetMap.clear();

	}

	String getContentId() {
		return m_sCurrentSrc.toString();
	}

	/**
	 * Compares with m_sCurrentSrc ignoring case; any exception is logged and reported as no match.
	 */
	public boolean isEqualContent(String sCheck) {
		try{
			return m_sCurrentSrc.equalsIgnoreCase(sCheck);
		} catch(Exception e) {  CLog.log("debug.exception", "755 Message = " + e.getMessage()); }
		return false;
	}

	/**
	 * Times 1000 getStem calls on one fixed record of length 7.
	 */
	private void testPerformance() {
		byte[] arr = new byte[MAX_ALLOWED_WORD_LEN];
		long l;
		long startTime = System.currentTimeMillis();
		for (int i = 0; i < 1000; i++) {
			getStem(7, 150, arr);
		}
		l = System.currentTimeMillis() - startTime;
	}

	  /**
	   * Reads the counts file in a single read sized by available() and logs the greatest length
	   * followed by each count; it changes no state.
	   */
	  protected void verifyIniData() {

	    	InputStream ins = null;
	        int index;
	     byte[] buffer;

	    	try{
	    		String sPath = currentLanguage.getContentPath() + "/" + INI_FILENAME;
	    		ins = m_IFSAccess.URLInputStream(sPath);

	    		CLog.log("debug.dictionary.load", "veify Content path=="+ sPath);
	        } catch (Exception ioe){
	        	CLog.log("debug.exception", "755 Message = " + ioe.getMessage());
	            CLog.log("debug.dictionary.load", "exc=" + ioe.getMessage());
	            ioe.printStackTrace();
	            return;
	        }

	        try{
	            index = ins.available();
	            buffer = new byte[index];
	            int is = ins.read(buffer);
	            CLog.log("debug.dictionary.load", "veify 1 read="+ Integer.toString(is));
	        }catch (Exception ioe){
	            CLog.log("debug.exception", "757 Message = " + ioe.getMessage());
	            CLog.log("debug.dictionary.load", ioe.getMessage());
	            return;
	        }


	        finally{
	            if (ins != null){
	                try{
	                    ins.close();
	                }catch(Exception e){


	                    CLog.log("debug.dictionary.load", e.getMessage());
	                }
	            }
	        }
	        ByteBuffer bbf = ByteBuffer.wrap(buffer);

	        CLog.log("debug.dictionary.load", "veify 3");

	        bbf.order(ByteOrder.LITTLE_ENDIAN);
	        index = bbf.getInt();
	        StringBuilder sb = new StringBuilder();
	        sb.append(index);
	        // index becomes the greatest length plus one, so the loop reads exactly one count for
	        // each length from 1 up to the greatest length.
	        index++;
	        for(int i=1; i<index; i++){
	        	sb.append(" ");
	        	sb.append(bbf.getInt());
	        }

	        CLog.log("debug.dictionary.load", "words now =" + sb.toString());


	    }


	/**
	 * Reads the counts file fully, sets curMaxWordLen and curUsedBufSize, and allocates each
	 * length's record array with room for 50 spare records. Example: greatest length 3 with counts
	 * 10, 20 and 5 gives arrays of 60*6, 70*7 and 55*8 bytes. Returns false when the stream can't
	 * be opened or read.
	 */
	private boolean readIniData() {
		boolean bRes = false;
		int index;
		InputStream ins = null;
		byte[] buffer;
		currentLanguage.getId();
		try{
			String sPath = currentLanguage.getContentPath() + "/" + INI_FILENAME;
			ins = m_IFSAccess.URLInputStream(sPath);
			CLog.log("debug.dictionary.load", "Content path=="+sPath);
        } catch (Exception ioe){
        	CLog.log("debug.exception", "758 Message = " + ioe.getMessage());
        	return bRes;
        }
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads in chunks until -1, because one read may return fewer bytes than the file
            // holds.
            index = ins.read(m_arrTransferBuffer);
            while (index != -1) {
                bos.write(m_arrTransferBuffer, 0, index);
                index = ins.read(m_arrTransferBuffer);
            }
            buffer = bos.toByteArray();
        }catch (IOException ioe){
            CLog.log("debug.exception", "759 Message = " + ioe.getMessage());
            CLog.log("debug.load", ioe.getMessage());
            return bRes;
        }
        finally{
            if (ins != null){
                try{
                    ins.close();
                }catch (IOException e){
                    CLog.log("debug.exception", "760 Message = " + e.getMessage());
                    CLog.log("debug.load", e.getMessage());
                }
            }
        }
        ini = ByteBuffer.wrap(buffer);

        ini.order(ByteOrder.LITTLE_ENDIAN);
        curMaxWordLen = ini.getInt();
        // curUsedBufSize is one past the greatest length, so loops over lengths start at 1 and
        // stop before it.
        curUsedBufSize = curMaxWordLen + 1;
        // The arrays are sized for every allowed length, so addWord can later add lengths beyond
        // the current greatest one.
        countWords = new int[MAX_ALLOWED_WORD_LEN + 1];
        dictionary = new byte[MAX_ALLOWED_WORD_LEN + 1][];
        byteBufDict = new ByteBuffer[MAX_ALLOWED_WORD_LEN + 1];
        for (int i = 1; i < curUsedBufSize; i++) {
            countWords[i] = ini.getInt();
            dictionary[i] = new byte[(countWords[i] + DEFAULT_MIN_COUNT_WORDS) *
                    unitSize (i)];
            byteBufDict[i] = ByteBuffer.wrap(dictionary[i]);
        }
        return true;
	}

    byte byDummy = 0;
	Map<Character, Character> m_map2Normal = new TreeMap<Character, Character>();
	String m_sCurrentSrc = "";

	/** Reads the alphabet, the stems and the normalized alphabet from the settings file,
	 * then appends two service symbols.
	 * @return false if the settings could not be read*/

	private boolean readSettings() {
		boolean bRes = true;
		InputStream instream = null;
		InputStreamReader isr = null;

        try{
        	CLog.log("debug.dictionary.load", "read settings currentDict=="+currentLanguage);

        	String sPath = currentLanguage.getContentPath() + "/" + SETTINGS_FILENAME;
        	CLog.log("debug.dictionary.load", "read settings Content path=="+sPath +
        			" IFSAccess="+String.valueOf(m_IFSAccess));
        	instream = m_IFSAccess.URLInputStream(sPath);
        }catch (Exception EE){
        	CLog.log("debug.exception", "761 Message = " + EE.getMessage());
            CLog.log("debug.load", EE.getMessage());
            return false;
        }
        try {
        	isr = new InputStreamReader(instream, UTF16_ENCODING);
        } catch (UnsupportedEncodingException e1) {
        	CLog.log("debug.exception", "762 Message = " + e1.getMessage());
        	CLog.log("debug.load", e1.getMessage());
        }
        if (isr == null) {
        	return false;
        }

        BufferedReader bufReader = new BufferedReader(isr);
        String[] settings = new String[SETTINGS_FILE_NUM_LINES];

        try {
            settings[0] = bufReader.readLine();
            settings[1] = bufReader.readLine();
            settings[2] = bufReader.readLine();
            settings[3] = bufReader.readLine();
            instream.close();
        } catch (IOException e2) {
        	CLog.log("debug.exception", "763 Message = " + e2.getMessage());
            CLog.log("debug.load", e2.getMessage());
            return false;
        }

        // The alphabet line sets the count; the stems line and the normalized line are indexed
        // with the same positions, so they must be at least as long.
        int alphaLen = settings[1].length();
        stems = new char[settings[2].length() + 2];
        stemsAsBytes = new byte[settings[2].length() + 2];
        alphabet = new char[settings[1].length() + 2];
        normAlphabet = new char[settings[3].length() + 2];
        // stems is replaced by the line's own chars and has no spare slots; only stemsAsBytes,
        // alphabet and normAlphabet keep the two extra ones.
        stems = settings[2].toCharArray();
        m_map2Normal = new TreeMap<Character, Character>();
        encodeAlphabetMap = new HashMap<Character, Integer>(alphaLen);
        m_dummyList.clear();
        char cNormal;
        for (int i = 0; i < alphaLen; i++) {
        	char curChar = settings[1].charAt(i);
        	alphabet[i] = curChar;
        	cNormal = settings[3].charAt(i);
            normAlphabet[i] = cNormal;
            // Only letters that differ from their normalized form enter the accent map passed to
            // the advisor.
            if (curChar != cNormal) {
            	m_map2Normal.put(curChar, cNormal);
            }
            encodeAlphabetMap.put(curChar, i);
            // Character.digit yields -1 for a stem char that is not a digit, and that is stored as
            // byte -1.
            stemsAsBytes[i] = (byte) Character.digit(stems[i], 10);
            m_dummyList.put(i, i);
        }
        // m_arrValues receives each alphabet index once, taken from the key set of m_dummyList.
        m_arrValues = new byte[m_dummyList.size()];
        Set<Integer> values = m_dummyList.keySet();
        int index = 0;
        for (int iv : values) {
        	m_arrValues[index] = (byte) iv;
        	index ++;
        }
        if (m_IAdviseSearch != null) {
        	m_IAdviseSearch.setAccentMap(m_map2Normal);
        }
        // Two service symbols follow the alphabet at alphaLen and alphaLen+1, with stem digits 8
        // and 7, so encode and the stem tables cover them as well.
        char curChar = '\u2302';
        normAlphabet[alphaLen] = alphabet[alphaLen] = curChar;
        encodeAlphabetMap.put(curChar, alphaLen);
        stemsAsBytes[alphaLen] = (byte) Character.digit('8', 10);

        alphaLen++;
        curChar = '\u266f';
        normAlphabet[alphaLen] = alphabet[alphaLen] = curChar;
        encodeAlphabetMap.put(curChar, alphaLen);
        stemsAsBytes[alphaLen] = (byte) Character.digit('7', 10);
        return bRes;
	}

	/**
	 * Lookup map keyed by ByteArray, which compares by content; the debug branch of load queries
	 * it.
	 */
	Map<ByteArray, Map<ByteArray, Integer>> m_mapIndexes = new HashMap<ByteArray, Map<ByteArray,Integer>>();
	byte[] m_arrValues = null;


	/**
	 * Set by Load after a successful load, so later Load calls do nothing.
	 */
	boolean m_bLoaded = false;

	public void SetWordsSaveThreshold(int value) {
		m_WordsSaveThreshold = value;
	}

	/**
	 * Fills each length's record array from the file named after its length, for example 7.dat for
	 * length 7, and reports progress as the length divided by curUsedBufSize. It needs readIniData
	 * first, because it reads into the arrays sized there. A file shorter than its array leaves
	 * the tail zero, and a failing file is logged and skipped.
	 */
	private void load() {
        InputStream ins = null;
        String bName;
        long time = System.currentTimeMillis();
        currentLanguage.getId();
        IProgress IProg = currentLanguage.getProgressSink();
        if (IProg != null){
        	IProg.start();
        }
        CLog.m_ILog.Log("indexing.index.length", "indexing exist=" + m_bExists + " time get size="
                + ((System.currentTimeMillis() - time) + ""));
        CLog.m_ILog.Log("indexing.index.length", "time oprn db=" + (System.currentTimeMillis() - time));

        for (int byCounter = 1; byCounter < curUsedBufSize; byCounter++) { //byWordLength
            bName = Integer.toString(byCounter) + FILE_SUFFIX;

            try {
                String sPath = currentLanguage.getContentPath() + "/" + bName;
                ins = m_IFSAccess.URLInputStream(sPath);
                // The byte order set here stays on the buffer, so later getInt and putInt calls
                // treat priorities as little-endian.
                byteBufDict[byCounter].order(ByteOrder.LITTLE_ENDIAN);
                byteBufPtr[byCounter] = dictionary[byCounter];
                try {
                	int off = 0;
                	int n;
                	// Reads until the array is full or the stream ends, because a single read may
                	// return only part of the file.
                	while (off < dictionary[byCounter].length
                			&& (n = ins.read(dictionary[byCounter], off, dictionary[byCounter].length - off)) > 0) {
                		off += n;
                	}
                } catch (Exception e) {
                	CLog.log("debug.exception", "765 Message = " + e.getMessage());
                }
                if (IProg != null) {
                	float fProgress = byCounter / (float) curUsedBufSize;
                	IProg.Loading("dict", fProgress);
                }
            }catch (Exception e111){
                CLog.log("debug.exception", "766 Message = " + e111.getMessage());
            }
            finally{
                if (ins != null) {
                    try {ins.close();} catch (IOException e) {
                        CLog.log("debug.exception", "767 Message = " + e.getMessage());
                    	CLog.log("debug.dictionary", e.getMessage());}
                }
            }
        }
        if (IProg != null){
        	IProg.end();
        }
        if (DBG_INDEX) {
        	CLog.m_ILog.Log("indexing", "ellapsed .." + (System.currentTimeMillis() - time) + "commiting db..");
        }

        if (DBG_INDEX) {
        	CLog.m_ILog.Log("indexing", "commited " + (System.currentTimeMillis() - time));
        	time = System.currentTimeMillis();

        	ByteArray baTest = new ByteArray(new byte[] {5, 2, 1, 2, 1, 2, 1});
        	Map<ByteArray, Integer> map = m_mapIndexes.get(baTest);

        	CLog.m_ILog.Log("indexing", "result retrieved " + (System.currentTimeMillis() - time));
        	CLog.m_ILog.Log("indexing", "result map " + map);
        }
    }

	/**
	 * Turns a stored signed byte back into an unsigned alphabet index; for example, -56 becomes
	 * 200.
	 */
	int ControlArrayReference(int iRef) {
		return (iRef < 0 ? iRef + 256 : iRef);
	}

	/**
	 * Overwrites the priority int at the start of the record and persists at once. Unlike
	 * getPriority, it moves the buffer position.
	 */
	public void directSetPriority(int len, int index, int iPrior) {
		ByteBuffer bbf = byteBufDict[len];//start of DATA
		int pos = index * this.unitSize(len);
		bbf.position(pos);
		bbf.putInt(iPrior);
		m_DirtyCount[len]++;
		persist();
	}

	/**
	 * Letters start 4 bytes into the record, after the priority, and each stored byte is an
	 * alphabet index. Example: length 5 has 10-byte records, so index 3 reads bytes 34 to 38. On
	 * an exception, the letters gathered so far are returned.
	 */
	public String getWord(int len, int index) {
		int pos = unitSize(len) * index + 4;
		StringBuilder word = new StringBuilder();
		try {
			for (int i = 0; i < len; i++) {
				word.append(alphabet[ControlArrayReference(byteBufPtr[len][pos++])]);
			}
		} catch(Exception e) {
			CLog.log("debug.exception", "768 Message = " + e.getMessage());
			CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("EXCEPTION getWord->[%s]", e.getMessage()));
		}
        return word.toString();
    }

	/**
	 * Decodes the same way as getWord but into the caller's array, which must hold at least len
	 * chars; no exception is caught.
	 */
	public void getWord(int len, int index, char[] tempWord) {
		int pos = unitSize(len) * index + 4;
		for (int i = 0; i < len; i++) {
			tempWord[i] = alphabet[ControlArrayReference(byteBufPtr[len][pos++])];
		}
    }

	/**
	 * Reads the little-endian priority at an absolute position, so the buffer position is
	 * unchanged.
	 */
	public int getPriority(int len, int index) {
		int pos = index * this.unitSize(len);
		return byteBufDict[len].getInt(pos);
    }

	/**
	 * The marker byte follows the letters. Only the value 1 counts as new, and an out-of-range
	 * index reports false.
	 */
	public boolean getIsNew(int len, int index) {
		boolean bRes = true;
		try{
			int pos = unitSize(len) * index + 4 + len;
			byte by = byteBufDict[len].get(pos);
			if(by == 1) bRes = true;
			else bRes = false;
		}catch(Exception e)
		{
			bRes = false;
		}
        return bRes;
    }

	/** get byte stem of a word in the utility buffer, built for this purpose
	 * @return false if empty buffer*/
	public boolean getStem(int len, int index, byte[] buf) {
		int pos = unitSize(len) * index + 4;
        byte[] arr = byteBufPtr[len];
        // A length with no loaded array yields false and leaves buf untouched.
        if (arr == null) {
        	return false;
        }
        byte[] myStemsAsBytes = stemsAsBytes;
        for (int i = 0; i < len; i++) {
        	int iArrIndex = arr[pos++];
        	buf[i] = myStemsAsBytes[ControlArrayReference(iArrIndex)];
        }

        return true;
    }

    /**
     * Compares the stem digits, not the letters, of the stored word with the fragment over the
     * shorter of the two lengths. It returns fragment minus record at the first difference, or 0
     * when that prefix agrees. Example: fragment {3,5} against stored stems {3,4,9} returns 1.
     */
    public int compareByteRecord(int iCluster, int index, byte[] arrFragment, int len) {
		int pos = unitSize(iCluster) * index + 4;
		byte[] arr = byteBufPtr[iCluster];

		byte[] myStemsAsBytes = stemsAsBytes;
		int iUpper = Math.min(iCluster, len);

		for (int i = 0; i < iUpper; i++) {
			int iArrIndex = arr[pos++];
			byte iRecord = myStemsAsBytes[ControlArrayReference(iArrIndex)];

		   byte iFragment = arrFragment[i];
		   int diff = iFragment - iRecord;
		   if (diff != 0) {
		       return diff;
		   }
		} // for loop
		return 0;
    }


	/**
	 * Estimates how well the stored word matches the fragment.
	 * @return match in percent, 100 if no estimation is possible
	 */

	public float compareMatch(int iCluster, int index, byte[] arrFragment, int len) {
		// m_IFine must have been set through setFine once an advisor and an external encoder are
		// present, because the loop below calls it.
		if (m_IAdviseSearch == null) {
		    return 100.0f;
		}
		if (m_recodedStems == null) {
		    return 100.0f;
		}

		float fRes = 100.0f;
		if (arrFragment.length == 0) {
		    return fRes;
		}

		// Reading starts at position len minus the fragment length, so the fragment lines up to
		// end at position len. Example: len 5 and a 2-byte fragment compare stored letters 3 and
		// 4.
		int pos = unitSize(iCluster) * index + 4;
		byte[] arr = byteBufPtr[iCluster];
		byte[] stemsAsBytes = this.stemsAsBytes;
		int lengFrag = arrFragment.length;
		int iOffset = len - lengFrag;
		pos += iOffset;
		m_IFine.beginMatchEstimate();
		StringBuilder sb = new StringBuilder();
		for (int i = iOffset; i < iCluster; i++) {
			int indexFragment = (i - iOffset);
			if (indexFragment >= lengFrag) {
			    break;
			}
			int indexAlphabet = arr[pos++];
			indexAlphabet = ControlArrayReference(indexAlphabet);
			// The stored letter goes to the estimator as its externally recoded stem, alongside
			// the fragment byte and the normalized letter.
			byte bySrcValEncoded = m_recodedStems[indexAlphabet];
			byte byRawValueEncoded = arrFragment[indexFragment];
			char c = normAlphabet[indexAlphabet];
			sb.append(c);
			String s = sb.toString();
			if (s.contains("pop")) {
			} else if (s.contains("lol")) {
			}
			m_IFine.estimateMatchNext(bySrcValEncoded, byRawValueEncoded,
				      c, indexFragment);
		}
		// The estimator returns a fraction, which is scaled here to percent.
		float fMatch = m_IFine.getEstimatedMatch();
		String sRes = sb.toString().toLowerCase();
		return fMatch * 100;
	}

	void setFine(CoreFacade.IRangingMatch fine) {
	      m_IFine = fine;
	}

	/**
	 * Returns 0 for equal zones, 1 or 2 for the neighbouring zone pairs listed below, and -1 for
	 * any other pair. For example, zones 0 and 3 give 1, and zones 0 and 1 give 2.
	 */
	private int checkDistanceBetweenZones(byte zone1, byte zone2) {
	    int res = -1;
	    if (zone1 == zone2) {
			res = 0;
		} else {
			switch (zone1) {
			case 0: if (zone2 == 0) res = 0;
			else if (zone2 == 3) res = 1;
			else if (zone2 == 1) res = 2;
			break;
			case 1: if (zone2 == 1) res = 0;
			else if (zone2 == 3) res = 1;
			else if (zone2 == 0) res = 2;
			break;
			case 2: if (zone2 == 2) res = 0;
			else if (zone2 == 4) res = 1;
			else if (zone2 == 7) res = 2;
			break;
			case 3: if (zone2 == 3) res = 0;
			else if (zone2 == 1) res = 1;
			else if (zone2 == 0) res = 1;
			break;
			case 4: if (zone2 == 4) res = 0;
			else if (zone2 == 2) res = 1;
			else if (zone2 == 7) res = 1;
			break;
			case 7: if (zone2 == 7) res = 0;
			else if (zone2 == 4) res = 1;
			else if (zone2 == 2) res = 2;
			break;
			default:
			break;
			}
		}
	    return res;
	}

    /**
     * Compares over the whole stored length.
     */
    public int compareByteRecord(int iCluster, int index, byte[] arrFragment) {
    	return compareByteRecord(iCluster, index, arrFragment, iCluster);
    }

	/**
	 * Maps each alphabet index in the encoded word to its stem char.
	 */
	private String encodedWord2stem(byte[] encodedWord) {
		StringBuilder strResult = new StringBuilder(encodedWord.length);
		for (int i = 0; i < encodedWord.length; i++) {
			strResult.append(stems[encodedWord[i]]);
        }
		return strResult.toString();
    }

	/**
	 * A char outside the alphabet makes the map return null, and unboxing that null throws
	 * NullPointerException.
	 */
	private byte encode (char c) {
		return (byte)encodeAlphabetMap.get(c).intValue();
	}

	/**
	 * Rewinds every loaded buffer to position 0 and leaves the contents unchanged.
	 */
	public void reset() {
		for (int i = 1; i < byteBufDict.length; i++) {
			if (byteBufDict[i] != null) {
				byteBufDict[i].rewind();
			}
    	}

    }

	int m_minPriority4AddedWord = -1;

	/**
	 * Inserts the word at wordIndex in its length's record array, shifts later records one unit
	 * right and marks the new record as new. Returns false for an empty or too-long word or a
	 * negative index; a char outside the alphabet throws from encodeWord. Every call counts toward
	 * m_WordsSaveThreshold, and persist runs once that threshold is exceeded.
	 */
	public boolean addWord(String word, Integer wordIndex, Integer iPriority) {
        boolean bRes = true;
        int len = word.length();
        if (len == 0 || len > MAX_ALLOWED_WORD_LEN || wordIndex < 0) {
            return false;
        }
        byte[] encodedWord = encodeWord(word);
        // A length beyond the greatest one, or a length with no words, gets a fresh array for 50
        // records, and curMaxWordLen and curUsedBufSize grow to cover it.
        if (len > curMaxWordLen || countWords[len] == 0) {
            dictionary[len] = new byte[unitSize(len) * DEFAULT_MIN_COUNT_WORDS];
            byteBufDict[len] = ByteBuffer.wrap(dictionary[len]);
            byteBufDict[len].order(ByteOrder.LITTLE_ENDIAN);
            byteBufPtr[len] = dictionary[len];
            if (len > curMaxWordLen) {
                curMaxWordLen = len;
                curUsedBufSize = len + 1;
            }
        }
        // Room is needed for count+2 records, because the shift below copies one unit past the
        // last record. Example: 3 words of length 4 (9-byte units) inserted at index 1 copies 3
        // units from byte 9 and writes back up to byte 45, which is 5 units.
        int iSize = (countWords[len] + 2) * unitSize (len);
        int iDictSize = dictionary[len].length;
        // Growing copies the old bytes into an array with 50 spare records and rewraps it, so all
        // three views point to the new array.
        if (iSize > iDictSize) {
			byte[] buffNew = new byte[(countWords[len] + DEFAULT_MIN_COUNT_WORDS) *
                                      unitSize (len)];
			System.arraycopy(dictionary[len], 0, buffNew, 0, iDictSize);
			dictionary[len] = buffNew;
			byteBufDict[len] = ByteBuffer.wrap(buffNew);
			byteBufDict[len].order(ByteOrder.LITTLE_ENDIAN);
			byteBufPtr[len] = byteBufDict[len].array();
        }
        int pos = wordIndex * unitSize (len);
        byteBufDict[len].position(pos);
        ByteBuffer tempByteBuf = null;
        // Records from wordIndex on are saved before the new record overwrites their place, then
        // written back right after it; if the index lies past the stored words, nothing is
        // shifted.
        int remainingCountWords = countWords[len] - wordIndex + 1;
        if (remainingCountWords > 0) {
	        byte[] tempBuf = new byte[unitSize(len) * remainingCountWords];
	        tempByteBuf = ByteBuffer.wrap(tempBuf);
	        byteBufDict[len].get(tempBuf);
	        byteBufDict[len].position(pos);
        }
        byteBufDict[len].putInt(iPriority);
        byteBufDict[len].put(encodedWord);
        byteBufDict[len].put(IS_NEW);
        if (tempByteBuf != null) {
        	byteBufDict[len].put(tempByteBuf);
		}
        countWords[len]++;

        m_nSummaryAdded++;
        m_DirtyCount[len]++;
        CLog.log("debug.dictionary.save", CoreFacade.DEBUG_PRINT.Format("[%d] AddWord [%d]:[%d]", len, m_nSummaryAdded, m_DirtyCount[len]));
        // With the default threshold of 10, the 11th word added since the last save triggers
        // persist.
        if (m_nSummaryAdded > m_WordsSaveThreshold) {
        	CLog.log("debug.dictionary.save", "(-)Force save persist.m_nSummaryAdded=" + Integer.toString(m_nSummaryAdded));
        	persist();
        	CLog.log("debug.dictionary.save", "(+)Force save persist.m_nSummaryAdded=" + Integer.toString(m_nSummaryAdded));
        }
		return bRes;
    }

	/**
	 * Rebuilds the counts buffer and writes it to the counts file. The buffer is sized for every
	 * slot of countWords, so the file always has that fixed size with zeros after the last used
	 * count; readIniData reads only as many counts as the first int announces.
	 */
	private boolean updateIniFile() {
		boolean bRes = false;
		try {
			// each word length has its count, plus the first cell for the max length
			int iSize = (countWords.length + 1) * m_iBytesForIntSave;
			ByteBuffer bbf = ByteBuffer.wrap(new byte[iSize]);
			bbf.order(ByteOrder.LITTLE_ENDIAN);
			bbf.putInt(curMaxWordLen);
			for (int i = 1; i < this.curUsedBufSize; i++) {
				bbf.putInt(countWords[i]);
			}
			ini = bbf;
			bRes = writeByteBufferToLocalFile(bbf, INI_FILENAME);
		} catch (Exception e) {
			CLog.log("debug.exception", "769 Message = " + e.getMessage());
		}
		return bRes;
	}

	boolean deleteWord(String word, int wordIndex) {
		// Deletes by the word's length and index; the text itself is not compared.
		return deleteWord(word.length(), wordIndex);
	}

	/**
	 * deletes word given its length and vector index
	 * @param wordLen
	 * @param wordIndex
	 * @return false if the arguments are out of range
	 */
	public boolean deleteWord(int wordLen, int wordIndex) {
		boolean bRes = true;
		int posWordToDel;
		int posNextWord;
		if (wordLen == 0 || wordLen > MAX_ALLOWED_WORD_LEN || wordIndex < 0) {
		    return false;
		}

		byte[] tempBuf;
		int remainingCountWords;
		// Removing the only word of a length drops its buffers instead of shifting, and that
		// length's file is not rewritten here. If it was the greatest length, curMaxWordLen falls
		// to the next lower length that still has words, and curUsedBufSize stays as it is.
		if (countWords[wordLen] == 1) {
		    // just remove array
			byteBufPtr[wordLen] = null;
			byteBufDict[wordLen].clear();
			byteBufDict[wordLen] = null;
			if (curMaxWordLen == wordLen) {
				for (int i = wordLen - 1; i > 0; i--) {
					if (countWords[i] > 0) {
					    curMaxWordLen = i;
					    break;
					}
				}
			}
        } else {
			// Later records move one unit left over the deleted one. The copy covers count minus
			// wordIndex units starting after it, and the length's file is rewritten at once.
			posWordToDel = wordIndex * unitSize(wordLen);
			posNextWord = (wordIndex + 1) * unitSize(wordLen);
			remainingCountWords = countWords[wordLen] - wordIndex;
			tempBuf = new byte[unitSize(wordLen) * remainingCountWords];
			byteBufDict[wordLen].position(posNextWord);
			byteBufDict[wordLen].get(tempBuf);
			ByteBuffer tempByteBuf = ByteBuffer.wrap(tempBuf);
			byteBufDict[wordLen].position(posWordToDel);
			byteBufDict[wordLen].put(tempByteBuf);
			String destFileName = wordLen + FILE_SUFFIX;
			writeByteBufferToLocalFile(byteBufDict[wordLen], destFileName);
		}
		// Both branches lower the count and rewrite the counts file.
		countWords[wordLen]--;
		updateIniFile();
		return bRes;
	}

	/**
	 * Returns one alphabet index per char, the form stored in records.
	 */
	byte[] encodeWord(String word2Add) {

		int len = word2Add.length();
		byte[] encodedWord = new byte[len];
        for (int i = 0; i < len; i++) {
        	encodedWord[i] = encode (word2Add.charAt(i));
        }
        return encodedWord;
    }

	/**
	 * Opens an output stream for a file in the current language's content folder.
	 */
	protected OutputStream getCurrentLanguageOutputOs(String destFile)throws IOException{
		OutputStream outputr = null;

    	currentLanguage.getId();
    	String sPath = currentLanguage.getContentPath() + "/" + destFile;
    	CLog.log("debug.dictionary.load", "WriteBufferToLocalFile=="+sPath);
        outputr = m_IFSAccess.URLOutputStream(sPath);
        return outputr;

    }

	protected InputStream getCurrentLanguageInputOs(String destFile)throws IOException{
    	currentLanguage.getId();
    	String sPath = currentLanguage.getContentPath() + "/" + destFile;
    	CLog.log("debug.dictionary.load", "WriteBufferToLocalFile=="+sPath);
        return m_IFSAccess.URLInputStream(sPath);
    }

	/**
	 * Writes the buffer's whole backing array, spare records included, whatever its position or
	 * limit. Returns true only when the write itself succeeded; stream errors are logged.
	 */
	private boolean writeByteBufferToLocalFile (ByteBuffer byteBuffer, String destFileName){
        OutputStream fos = null;
        boolean bRes = false;
        try {

        	currentLanguage.getId();
        	String sPath = currentLanguage.getContentPath() + "/" + destFileName;
        	CLog.log("debug.dictionary.load", "WriteBufferToLocalFile=="+sPath);
            fos = m_IFSAccess.URLOutputStream(sPath);
            fos.write(byteBuffer.array());
            bRes = true;
        } catch (FileNotFoundException e) {
        	CLog.log("debug.exception", "770 Message = " + e.getMessage());
            CLog.log("debug.dictionary.load", " Exception not found " + e.getMessage());

        } catch (Exception nu) {
        	CLog.log("debug.exception", "771 Message = " + nu.getMessage());
        	CLog.log("debug.dictionary.load", " IO Error " + nu.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException nu) {
                	CLog.log("debug.exception", "772 Message = " + nu.getMessage());
                	CLog.log("debug.dictionary.load", "Close: IO Error " + nu.getMessage());
                }
            }
        }
        return bRes;
    }

	/**
	 * Record size for a word length: 4 bytes of priority, one byte per letter and one marker byte,
	 * with IS_NEW standing for that byte count. Example: length 7 gives 12 bytes.
	 */
	private int unitSize(int wordLen) {
        return (wordLen + PRIORITY_SIZE + IS_NEW);
    }

	/** maps each char of the word to its stem value, 0 for unknown chars*/

    public byte[] word2valsAsByteArray(String word) {
		int len = word.length();
		byte[] valsAsByteArray = new byte[len];

		char[] wordAsCharArray = word.toCharArray();
		for (int i = 0; i < len; i++) {
			try {
				if (wordAsCharArray[i] == 0) {
				    valsAsByteArray[i] = 0;
				} else {
					// A char not in the alphabet throws on unboxing; the exception is caught and
					// the value becomes 0.
					int index = encodeAlphabetMap.get(wordAsCharArray[i]);
					valsAsByteArray[i] = stemsAsBytes[index];
				}
			} catch(Exception e) {
				CLog.log("debug.exception", "773 Message = " + e.getMessage());
				valsAsByteArray[i] = 0;
			}
		}
		return valsAsByteArray;
	}

    	char[] m_AdditionalValid = new char[0];
    	/**
    	 * set chars accepted by IsValid in addition to the apostrophe
    	 * @param valid
    	 */
    	public void setAdditionalValid(char[] valid) {
    			m_AdditionalValid = valid;
    	}

    	/**
    	 * Accepts the apostrophe and any char in m_AdditionalValid; the loop stops at the first
    	 * match.
    	 */
    	boolean IsValid(char c) {
    		boolean bRes = (c == '\'');
    		if (!bRes) {
    			for (int i = 0; (i < m_AdditionalValid.length && !bRes); i++) {
    				if (c == m_AdditionalValid[i]) {
    				    bRes = true;
    				} else {
    				    bRes = false;
    				}
    			}
    		}
    		return bRes;
    	}

    	/**
    	 * Returns true as soon as one char is missing from the encode map; an empty word counts as
    	 * valid.
    	 */
    	public boolean isInvalidWord(String word) {
    		boolean invalid = false;

    		char[] wordAsCharArray = word.toCharArray();
    		for (char c : wordAsCharArray) {
    			Object index = encodeAlphabetMap.get(Character.valueOf(c));
    			if(index == null){
    				invalid = true;
    				break;
    			}
    		}

    		return invalid;
    	}

    	/**
    	 * returns the normalized char for a char of the current alphabet,
    	 * other chars unchanged
    	 * @param c
    	 */
    	public char getNormalizedChar(char c) {
    		for (int i = 0; i < alphabet.length; i++) {
    			if (c == alphabet[i]) {
    			      c = normAlphabet[i];
    			      break;
    			}
    		}
    		return c;
    	}

    	public void Load() {
			// Order matters: encode tables come from the settings, and load() fills the buffers
			// that readIniData allocates. Runs once; later calls do nothing. Settings or an ini
			// file that can't be read throw, and the dictionary stays unloaded.
			if (!this.m_bLoaded) {
				if (!readSettings() || !readIniData())
					throw new IllegalStateException("DICTIONARY_NOT_LOADED " + currentLanguage.getContentPath());
				load();
				m_bLoaded = true;
		    }
		}

    	/**
    	 * A null language is ignored, and a language with the same id as the current one does not
    	 * replace it.
    	 */
    	public void setLang(ILanguage lang) {
    		if ( lang != null && (currentLanguage == null || !lang.getId().equals(currentLanguage.getId())) ) {
    			currentLanguage = lang;
    		}
    	}

		/**
		 * Writes each length file whose dirty count is positive, clears that count and the
		 * added-word counter, and rewrites the counts file only if at least one length was saved.
		 */
		public void persist() {
			CLog.log("debug.dictionary.save", "persist.m_nSummaryAdded="+Integer.toString(m_nSummaryAdded));
			int i = 0;
			int iSum = 0;
			int len = m_DirtyCount.length;
			m_nSummaryAdded = 0;
			while (i < len) {
				int iCount = m_DirtyCount[i];
				if (iCount > 0) {
					iSum+= iCount;
					String destFileName = i + FILE_SUFFIX;
					CLog.log("debug.dictionary.save", "(-)save="+Integer.toString(iCount)+
					 " for "+String.valueOf(iCount));
					// The whole array of that length is written, and the dirty count is cleared
					// after the write call returns.
					writeByteBufferToLocalFile(byteBufDict[i], destFileName);
					CLog.log("debug.dictionary.save", "(+)save="+Integer.toString(iCount)+
					 " for "+String.valueOf(iCount));
					m_DirtyCount[i] = 0;
				}
				i++;
			}
			if (iSum > 0) {
				CLog.log("debug.dictionary.save", "(-)update ini");
				updateIniFile();
			    CLog.log("debug.dictionary.save", "(+)update ini");
			}
			CLog.log("debug.dictionary.save", "persist exit");

		}

        /**
         * returns a copy of the array with values of alphabet.
         * @return empty array if the values are not set
         */
        public byte[] getValues() {
            byte[] arrValues;
            try {
                // A null m_arrValues throws on clone, and the empty array is returned instead.
                arrValues = m_arrValues.clone();
            } catch(Exception e) {
                arrValues = new byte[0];
            }
            return arrValues;
        }

        /**
         * Sets the activation report hook.
         * @param IActivationReport
         */
        public void setActivationReport(CoreFacade.IActivationReport IActivationReport) {
        	m_IActivationReport = IActivationReport;
        }

        String m_strRole = "main";
        public void setRole(String strRole) {
        	m_strRole = strRole;
        }

        /**
         * Maps alphabet chars to external codes; encodeWordByExternalSet reads it.
         */
        Map<Character, Integer> m_externalEncoder;
        /**
         * Builds m_recodedStems, which enables compareMatch. For each alphabet position it takes
         * the code of the lowercased letter from enc when present, otherwise the letter's own stem
         * digit. It needs readSettings first, because it walks the alphabet.
         */
        void setExternalEncoder(Map<Character, Integer> enc) {
        	int len = alphabet.length;
        	m_externalEncoder = enc;
        	m_recodedStems = new byte[len];
        	for (int i = 0; i < len; i++) {
        		Character c =  alphabet[i];
        		c = Character.toLowerCase((char)c);
        		if (enc.containsKey(c)) {
        			try {
        				m_recodedStems[i] = enc.get(c).byteValue();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		} else {
        			m_recodedStems[i] = stemsAsBytes[i];
        		}
        	}
        }

        /**
         * Returns true when, at each listed position, the stored letter or its normalized form
         * equals the given char, ignoring case. Example: positions {2,3,5} check letters 2, 3 and
         * 5 of the record against three given chars.
         */
        public boolean comparePrecise(int[] arrPrecizeIndexes, char[] arrPrecisecChars, int len, int index) {
        	int pos = unitSize(len) * index + 4;
        	// arrPrecizeIndexes = {2,3,5}, compare arr.len times
        	int size = arrPrecizeIndexes.length;
        	for (int i = 0; i < size; i++) {
        		char control = arrPrecisecChars[i];
    			control = Character.toLowerCase(control);
        		int id = pos + arrPrecizeIndexes[i];
        		char c = alphabet[ControlArrayReference(byteBufPtr[len][id])];

        		if(Character.toLowerCase(c) != control){
        			if(Character.toLowerCase(normAlphabet[ControlArrayReference(byteBufPtr[len][id])]) != control){
        				return false;
        			}
        		}
        	}
        	return true;
        }

		/**
		 * Encodes the first mLenOfVector chars with the external encoder; a char the encoder
		 * lacks, or a builder that is too short, leaves that byte 0.
		 */
		public byte[] encodeWordByExternalSet(StringBuilder gWord, int mLenOfVector) {
			byte[] res = new byte[mLenOfVector];
			for (int i = 0; i < mLenOfVector; i++) {
				try {
					res[i] = (byte) (int)m_externalEncoder.get(gWord.charAt(i));
				} catch (Exception e) {}
			}
			return res;
		}

		public boolean isFromNormalAbc (char c) {
			// Searches normAlphabet linearly; it also holds the two service symbols.
			for (int i = 0, size = normAlphabet.length; i < size; i++) {
				if (c == normAlphabet[i]) {
					return true;
				}
			}
			return false;

		}

		/**
		 * Distinguish Problem chars from Normal/useful/consider'able etc
		 * @param c
		 * @return True if symbol is known (all "normal" symbols are known),
		 * False - if not
		 */
		public boolean isKnownSymbol (char c) {
			return encodeAlphabetMap.containsKey(c);
		}

		public void setMinPriority4NewWords(int level) {
			m_minPriority4AddedWord = level;
		}

		/**
		 * injects module-dependent functionality into dictionary.
		 * @param IAdvisor search advisor, receives the accent map
		 */
		public void setInspectionAdvisor(CoreFacade.IAdviseSearch IAdvisor) {
			// The accent map built by readSettings is passed on at once, and readSettings passes
			// each new map again once an advisor is set.
			m_IAdviseSearch = IAdvisor;
			m_IAdviseSearch.setAccentMap(m_map2Normal);
		}

		/**
		 * Overwrites the letters of an existing record of the same length, leaves its priority and
		 * marker as they are, and persists at once. The string must have exactly curWordLen chars.
		 */
		public void rewriteWord(String string, int curWordLen, int wordIndex) {
			int pos = (wordIndex)	* unitSize(curWordLen) + 4;
			ByteBuffer buffer = byteBufDict[curWordLen];
			buffer.position(pos);
	        byte[] encodedWord = encodeWord(string);
	        buffer.put(encodedWord);
	        m_DirtyCount[curWordLen]++;
	        persist();
		}

		/**
		 * MapDB serializer for ByteArray: serialize writes the length, each byte and the cached
		 * hash, and deserialize reads them back in that order, restoring the hash without
		 * recomputing it.
		 */
		static class SerializeRef extends Serializer<ByteArray> {

			@Override
			public void serialize(DataOutput out, ByteArray value) throws IOException {
				int len = value.m_bytes.length;
				out.writeInt(len);
				byte[] bytes = value.m_bytes;
		        for(int i = 0; i < len; i++) {
		        	out.writeByte(bytes[i]);
		        }
		        out.writeInt(value.hashCode());
			}

			@Override
			public ByteArray deserialize(DataInput in, int available) throws IOException {
				int len = in.readInt();
				byte[] bytes = new byte[len];
				for (int i = 0; i < len; i++) {
					bytes[i] = in.readByte();
				}
				ByteArray res = new ByteArray();
				res.m_bytes = bytes;
				res.m_nHash = in.readInt();
				return res;
			}

		}

		/**
		 * Byte-array key compared by content. The hash is cached in m_nHash, where -1 means not
		 * yet computed, and the default constructor leaves m_bytes null for the deserializer to
		 * fill.
		 */
		public static class ByteArray implements Serializable {
			byte[] m_bytes;
			transient String m_strCode;
			private int m_nHash = -1;

			public ByteArray() {
			}

			public ByteArray(byte[] bytes) {
				m_bytes = bytes;
				m_nHash = hashCode();
			}

			@Override
			public boolean equals(Object o) {
				boolean res = false;
				// Only objects of exactly this class with the same length and bytes are equal.
				if (o != null && o.getClass().equals(ByteArray.class)) {
					ByteArray ba = (ByteArray) o;
					if (m_bytes.length == ba.m_bytes.length) {
						for (int i = 0; i < m_bytes.length; i++) {
		                    if (m_bytes[i] != ba.m_bytes[i]) {
		                        return false;
		                    }
		                }
						res = true;
					}
				}
				return res;
			}

			@Override
			public int hashCode() {
				if (m_nHash != -1) {
					return m_nHash;
				}
				m_nHash = Arrays.hashCode(m_bytes);
				return m_nHash;
			}

			@Override
			public String toString() {
				// Concatenates the decimal byte values without separators; for example, {1, 23}
				// gives 123.
				StringBuilder builder = new StringBuilder();
				for (byte b : m_bytes) {
					builder.append(b);
				}
				return builder.toString();
			}
		}

	/**
	 * Run-length result of encodeWord: m_bytes holds the stem value of each run and m_repeats the
	 * run lengths.
	 */
	class Code {
		byte[] m_bytes;
		byte[] m_repeats;
		void reset() {
			m_bytes = null;
			m_repeats = null;
		}
	}


	/**
	 * Scratch buffers shared by all encodeWord calls; the results are copied out of them before
	 * the method returns.
	 */
	byte[] m_buffOrig = new byte[MAX_ALLOWED_WORD_LEN];
	byte[] m_buffRep = new byte[MAX_ALLOWED_WORD_LEN];
	boolean DBG = true;

	/** run-length encodes the stems of the word at refPos[0] and advances refPos[0] to the next word */
	void encodeWord(int len, byte[] array, int[] refPos, Code code) {
		int startPos = refPos[0];
		byte byPrev = -1;
		int indexOrig = 0;
		int indexRep = 0;
        int pos = startPos + 4;
        int count = 1;
			try {
				for (int i = 0; i < len; i++, pos++) {
					int byIndex = array[pos];
					if (byIndex < 0) {
					    byIndex = 256 + byIndex;
					}
					byte curr = stemsAsBytes[byIndex];
					// Example: stems 2,2,5,5,5,1 give m_bytes {2,5,1} and m_repeats {2,3,1}. When
					// the next run begins, a run's count is stored only if its stem is positive,
					// and the count of the last run is always stored after the loop.
					if (curr != byPrev) {
						m_buffOrig[indexOrig++] = curr;
						if (byPrev > 0) {
							m_buffRep[indexRep++] = (byte) count;
						}
						count = 1;
					} else {
						count ++;
					}
					byPrev = curr;
				}

				m_buffRep[indexRep++] = (byte) count;
			} catch (Exception e) {
				e.printStackTrace();
			}
        // refPos advances by one record, so repeated calls walk consecutive records of a length.
        startPos += this.unitSize(len);
        refPos[0] = startPos;
        int m_nLen = indexOrig;
        code.m_bytes = new byte[m_nLen];
        System.arraycopy(m_buffOrig, 0, code.m_bytes, 0, m_nLen);
        int nRepeatsLen = indexRep;
        code.m_repeats= new byte[nRepeatsLen];
        System.arraycopy(m_buffRep, 0, code.m_repeats, 0, nRepeatsLen);
	}

	/**
	 * Works like the four-argument comparePrecise, except that a zero char skips its position and
	 * positions whose distance from the word's end is in setNotSevere may mismatch without
	 * failing. A raw or normalized match at such a position increments arrSevereMatch[0]. Example:
	 * length 6 and position 5 give distance 0, the last letter.
	 */
	public boolean comparePrecise(int[] arrPrecizeIndexes,
			char[] arrPrecisecChars, int len, int index,
			 Set<Integer> setNotSevere,
			int[] arrSevereMatch) {
		int pos = unitSize(len) * index + 4;
		// arrPrecizeIndexes = {2,3,5}, compare arr.len times
		int size = arrPrecizeIndexes.length;
		for (int i = 0; i < size; i++) {
			char control = arrPrecisecChars[i];
			control = Character.toLowerCase(control);
			if (control == 0) {
			    continue;
			}
			int id = pos + arrPrecizeIndexes[i];
			int indexCompare = arrPrecizeIndexes[i];
			char c = alphabet[ControlArrayReference(byteBufPtr[len][id])];
			c = Character.toLowerCase(c);
			int indexUnsevere = len - indexCompare - 1;
			if ((c == control)) {
				if (setNotSevere.contains(indexUnsevere)) {
					arrSevereMatch[0]++;
				}
				continue;
			}
			if (Character.toLowerCase(normAlphabet[ControlArrayReference(byteBufPtr[len][id])]) != control) {
				if (!setNotSevere.contains(indexUnsevere)) {
				    return false;
				}
			} else {
				if (setNotSevere.contains(indexUnsevere)) {
				    arrSevereMatch[0]++;
				}
			}
		}
		return true;
	}

}
