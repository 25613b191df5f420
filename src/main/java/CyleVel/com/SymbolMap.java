/*
 * Builds a symbol map by streaming an XML layout through SAX: Load resets all state, parses the
 * stream with this object as the handler, then encodes the rejected prefixes. startElement,
 * characters and endElement share a depth-indexed stack of names and types, a current ordinal that
 * nested elements inherit, and one-shot callbacks in m_onEnd that close letter groups, accent
 * layers and mode sector sets when their element ends. Parsing fills the node tree, the
 * character-to-group tables, the accent-to-base-letter mapping, the per-group area strings and the
 * word-processing features held in a WPSpecInt. After Load, the getters, Encode and the
 * rejected-pattern check answer from these tables.
 */
package CyleVel.com;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SymbolMap extends DefaultHandler implements IMap{
	
	/**
	 * Gathers the text of word-processing feature elements. OpenFeature points msCurrentWPSpec at
	 * one of several builders, characters appends trimmed text to it, and closeFeature stores the
	 * result.
	 */
	static class WPSpecInt extends WPSpec {
		final static String WP_SPEC = "wp_spec";
		final static String WP_OBJECT = "implementer";
		final static String ADVISE_AMBIG = "ambig";
		final static String ADVISE_PRECISE = "precise";
		final static String WP_AUTOCOMPOSE = "autocompose";
		final static String POLYGRAM = "is_polygram";
		final static String WP_NON_PREFIXES = "rejected_prefixes";
		final static String WP_ADVISE = "autoadvise";
		final static String WP_EXCEPTIONS = "wp.exceptions";
		final static String WP_EXCEPTIONS_AUTOCOMPOSE_POLYGRAMS = "wc.exceptions.autocompose.polygrams";
		final static String SEARCH_ENGINE = "search";
		/**
		 * Never assigned inside this class.
		 */
		String m_strDictionaryAdvise = null;
		
		/**
		 * Name of the last feature that OpenFeature recognised. It is used by closeFeature and is
		 * only set when a known name was opened.
		 */
		String m_sCurrentFeature = null;
		StringBuilder msCurrentWPSpec = null;
		StringBuilder m_buildDictAdvise = new StringBuilder();
		StringBuilder msPolygram = new StringBuilder();
		StringBuilder msAutocompose = new StringBuilder();
		/**
		 * Selects the builder for a known feature name, compared case-insensitively, and returns
		 * it. An unknown name returns null and leaves both msCurrentWPSpec and m_sCurrentFeature
		 * unchanged. The builders are never cleared here, so reopening a feature appends to its
		 * earlier text.
		 */
		StringBuilder OpenFeature(String sFeature) {
			StringBuilder Res = null;
			try {
				if (sFeature.equalsIgnoreCase("dict-advice")) {
					msCurrentWPSpec = m_buildDictAdvise;
					Res = msCurrentWPSpec;
				} else if (sFeature.equalsIgnoreCase(WP_OBJECT)) {
					// m_sWPClass and m_sEngineClass are builders inherited from WPSpec.
					msCurrentWPSpec = m_sWPClass;
					Res = msCurrentWPSpec;
				} else if (sFeature.equalsIgnoreCase(SEARCH_ENGINE)) {
					msCurrentWPSpec = m_sEngineClass;
					Res = msCurrentWPSpec;
				} else if (sFeature.equalsIgnoreCase(POLYGRAM)) {
					msCurrentWPSpec = msPolygram;
					Res = msCurrentWPSpec;
				} else if (sFeature.equalsIgnoreCase(WP_EXCEPTIONS_AUTOCOMPOSE_POLYGRAMS)) {
					msCurrentWPSpec = msAutocompose;
					Res = msCurrentWPSpec;
				}
			}
			finally {
				if (Res != null) {
					m_sCurrentFeature = sFeature;
					CLog.log("debug.symbols", "open feqature " + m_sCurrentFeature);
				}
			}
			return Res;
		}
		
		/**
		 * Checks the remembered feature before the element name. While the autocompose polygram
		 * feature is current, any closing element splits the collected text on '$' into the static
		 * array shared by every SymbolMap, then returns. For example, "ab$cd" gives {"ab","cd"}.
		 */
		void closeFeature(String sFrature) {
			if (m_sCurrentFeature.equalsIgnoreCase(WP_EXCEPTIONS_AUTOCOMPOSE_POLYGRAMS)) {
				try {
					CLog.log("debug.symbols", "close feature " + this.m_sCurrentFeature + " " + this.msCurrentWPSpec.toString());
					SymbolMap.m_arrPolygramsInCompose = msCurrentWPSpec.toString().split("\\$");
					return;
				}
				catch (Exception ex) {
					CLog.log("debug.exception", "781 Message = " + ex.getMessage());
				}
			}
			
			// These four features are stored in m_mapFeatures under the closing element's name.
			// The builder is then detached, so later text is not appended to it.
			if (sFrature.equalsIgnoreCase(WP_OBJECT) || sFrature.equalsIgnoreCase(SEARCH_ENGINE) ||
					sFrature.equalsIgnoreCase(POLYGRAM) || sFrature.equalsIgnoreCase("dict-advice")) {
				this.m_mapFeatures.put(sFrature, msCurrentWPSpec.toString());
				msCurrentWPSpec = null;
			}
		}
		
		/**
		 * SAX may deliver one element's text in several calls, so each trimmed chunk is appended.
		 * StringBuilder keeps Object's identity hashCode, so the hash comparison is true only when
		 * the polygram builder is the current target.
		 */
		void characters(char[] symbols, int iStart, int iLen) {
			if (null != msCurrentWPSpec) {
				msCurrentWPSpec.append(new String(symbols, iStart, iLen).trim());
				if (msCurrentWPSpec.hashCode() == msPolygram.hashCode()) {
					boolean bPolygramOk = false;
					try {
						// Boolean.parseBoolean gives true only for "true" in any case. Every other
						// text, including text that is still partial, sets m_bPolygram to false.
						bPolygramOk = Boolean.parseBoolean(msCurrentWPSpec.toString());
						m_bPolygram = bPolygramOk;
					}
					catch (Exception ex) {
						CLog.log("debug.exception", "782 Message = " + ex.getMessage());
					}
				}
			}
		}
		
	}
	
	static class GroupData {
		static final String MAIN_LETTER_SET = "main_lset";
		enum Types {
			preferred_set,
			letters
		}
	}
	
	/**
	 * Static, so it is shared by all instances. Load resets it to null, and
	 * isExceptionForAutocompose treats null as an empty list.
	 */
	public static String[] m_arrPolygramsInCompose = null;
	
	CoreFacade.IActivationReport m_IActivationReport;
	MappedSymbolNode m_root;
	MappedSymbolNode m_currElement;
	protected WPSpecInt m_CurrWPSpec;
	protected WPSpecInt m_WPSpec;
	/**
	 * Byte encodings of m_arrRejectedPrefixes, index-aligned with them. FillWordProcessingRules
	 * builds it after parsing.
	 */
	byte[][] m_arrRejectedEncode;
	/**
	 * Element-name fragments tested in this order. The first fragment contained in a name becomes
	 * that element's type; for example "letters_main" gets "letters".
	 */
	static String[] sm_types = {	
		"document", "letters", "numbers", "rare", "text", "aryth", "accents", "mode"
	}; 
	  SAXParser m_XmlParser;
	  AlpabeticGroupInfo m_currentABCGroup = null;
	  /**
	   * Sector sets of mode sub-elements, keyed by ordinal.
	   */
	  private Hashtable<Integer, SectorsInfo> m_ModeSectors = new Hashtable<Integer, SectorsInfo>();	
	  /**
	   * Root letter-group info for each group ordinal. Nested accent layers hang below it.
	   */
	  private Hashtable<Integer, AlpabeticGroupInfo> m_AlpabeticGroups = new Hashtable<Integer, AlpabeticGroupInfo>();	
	  
	  /**
	   * Run when the group element ends. The root group has no parent, so m_currentABCGroup
	   * becomes null.
	   */
	  class EndABCGroup implements Runnable {

		@Override
		public void run() {
			m_currentABCGroup = m_currentABCGroup.back();
			
		}
		  
	  }
	  
	  /**
	   * Registered when the first accent layer opens. It returns the current group to the layer's
	   * parent when "accents" ends.
	   */
	  class EndAccents implements Runnable {

		@Override
		public void run() {
			m_currentABCGroup = m_currentABCGroup.back();
			
		}
		  
	  }
	  
	  SectorsInfo m_currentModeSectorInfo;
	  class CloseModeSectorInfo implements Runnable {
		@Override
		public void run() {
			m_currentModeSectorInfo = null;
		}
	  }
	  
	/**
	 * One-shot callbacks keyed by element name. endElement removes an entry before running it, so
	 * each registration fires at most once.
	 */
	HashMap<String, Runnable> m_onEnd = new HashMap<String, Runnable>();
    /**
     * Per-depth type and name slots, indexed by m_iDepth. Nesting must stay within ten levels.
     */
    String[] m_Types = new String[10];
    String[] m_Path = new String[10];
    int m_iDepth = -1;
    /**
     * m_iOrdinal is the ordinal of the nearest enclosing element that declared one.
     * m_iOrdinalDepth is that element's depth, and m_iEncode is an optional override for the group
     * code given to symbols.
     */
    int m_iOrdinal = -1, m_iEncode = -1;
    int m_iOrdinalDepth = -1;
    String m_sCurrType = "", m_sCurrPath = "", m_sExcept = "";
    boolean m_bModeContext = false;
    HashMap<Character, IWPCallbacks.symbMap> m_Bundles = 
    		new HashMap<Character, IWPCallbacks.symbMap>();
    /**
     * Maps each character to the group byte that Encode returns for it.
     */
    Hashtable<Character, Integer> m_EncoderAssistance = 
    		new Hashtable<Character, Integer>();
    /**
     * Maps an accented character to the base letter it was listed under.
     */
    Hashtable<Character, Character> m_AccentMap = 
    		new Hashtable<Character, Character>();
    String[] m_arrRejectedPrefixes = new String[0];
    ArrayList<Character> m_Preferred = new ArrayList<Character>();
    
    Hashtable<String, String> m_NamedFeatures = new Hashtable<String, String>();
    int m_iTypes = sm_types.length;
    int iSig = 0;
	Decode m_decoder = new Decode(); 		
	/**
	 * Turns an element name into the symbol it stands for. A "symb" element takes its val
	 * attribute. The codes .lt, .gt, .amp and .quot become the characters that XML names cannot
	 * contain.
	 */
	class Decode {
		Hashtable<String,String> m_Codes = new Hashtable<String,String>();
		Decode() {
			m_Codes.put(".lt", "<");
			m_Codes.put(".gt", ">");
			m_Codes.put(".amp", "&");
			m_Codes.put(".quot", new String(new char[]{'"'}));
		}
		String decode(String s, Attributes attributes) {
			String sResult = s;
			if (s.equalsIgnoreCase("symb"))
				sResult = attributes.getValue("val");
			
			String sFound = m_Codes.get(sResult);
			if (null != sFound)
				sResult = sFound;
			return sResult;
		}
	}	
	private Hashtable<Integer, CommonDataSet<GroupData.Types>> m_Groups =
			new Hashtable<Integer, CommonDataSet<GroupData.Types>>();
	Hashtable<Integer, CoreFacade.GroupInfo> m_Areas = 
			new Hashtable<Integer, CoreFacade.GroupInfo>(); 
	char m_CurrentLetter = 0;
	/**
	 * Keeps symbol-to-sector and sector-to-symbol maps in step for one mode or group. If a symbol
	 * or a sector repeats, each map keeps only the last put for its key. For example, put("a",1)
	 * then put("b",1) makes get(1) return "b" while "a" still maps to 1.
	 */
	class SectorsInfo implements CoreFacade.ISectoredSymbolMap, CoreFacade.ISymbolFromSector {
		LinkedHashMap<String, Integer> m_symbol2sector = new LinkedHashMap<String, Integer>(); 
		LinkedHashMap<Integer, String> m_sector2symbol = new LinkedHashMap<Integer, String>(); 
		HashMap<String, String> m_attributes = new HashMap<String, String>();
		public String sectors_ = "";
		
		SectorsInfo(String sectors) {
			sectors_ = sectors;
		}
		
		public void put(String sLocalName, int iSector) {
			m_symbol2sector.put(sLocalName, iSector);
			m_sector2symbol.put(iSector, sLocalName);
		}
		@Override
		public Set<Map.Entry<String, Integer>> getEntries() {
			// The entry set comes from a shallow clone, so later puts during parsing do not reach
			// a caller's set.
			@SuppressWarnings("unchecked")
			HashMap<String, Integer> m_symbol2sectorClone = (HashMap<String, Integer>)m_symbol2sector.clone();
			
			Set<Map.Entry<String, Integer>> sec = m_symbol2sectorClone.entrySet();
			return sec;
		}
		@Override
		public String get(int iSector) {
			String sRes = m_sector2symbol.get(iSector);
			return sRes;
		}		
	}
	
	/**
	 * A node in a tree of sector maps. m_Container maps a symbol of this level to named child
	 * layers. For example, accents listed under letter "e" go into m_Container["e"]["accents"].
	 */
	class AlpabeticGroupInfo extends SectorsInfo implements CoreFacade.ISectoredSymbolContainer {
		public AlpabeticGroupInfo(AlpabeticGroupInfo parent, String sectors) {
			super(sectors);
			m_parent = parent;
		}
		AlpabeticGroupInfo m_parent; 
		LinkedHashMap<String,HashMap<String, AlpabeticGroupInfo>> m_Container = 
				new LinkedHashMap<String,HashMap<String, AlpabeticGroupInfo>>();
		String m_sCurrent = null;
		public void put(String sLocalName, int iSector) {
			super.put(sLocalName, iSector);
			m_sCurrent = sLocalName;
		}
		@Override
		public CoreFacade.ISectoredSymbolMap getMappingBranch(String parentSymbol, String inBranchSymbol) {
			CoreFacade.ISectoredSymbolMap Res = null;
			try {
				Res = m_Container.get(parentSymbol).get(inBranchSymbol);
			}
			catch (Exception ex) { }
			
			return Res;
		}
		
		/**
		 * Clears the remembered symbol, so newLayer on this level returns null until another put.
		 */
		AlpabeticGroupInfo back() {
			m_sCurrent = null;
			return m_parent;
		}
		
		/**
		 * Attaches a child layer to the symbol most recently put. The child's parent is this node,
		 * so back() returns here.
		 */
		AlpabeticGroupInfo newLayer(String sName) {
			AlpabeticGroupInfo Res = null;
			if (null == m_sCurrent) {
				// no current symbol to attach the layer to
			} else {
				Res = new AlpabeticGroupInfo(this, null); 
				HashMap<String, AlpabeticGroupInfo> layer = m_Container.get(this.m_sCurrent);
				if (null == layer) {
					layer = new HashMap<String, AlpabeticGroupInfo>();
					m_Container.put(this.m_sCurrent, layer);
				}
				layer.put(sName, Res);
			}
			return Res;
		}
		
	}
	
	/**
	 * Only a wp_spec element creates a spec. A later one replaces m_WPSpec together with its
	 * collected features.
	 */
	void TryWPSpec(String sLocalName) {
		if (sLocalName.equalsIgnoreCase(WPSpecInt.WP_SPEC)) {
			m_CurrWPSpec = new WPSpecInt();
			m_WPSpec = m_CurrWPSpec;
		}
	}
	
	void closeWPSpec(String sLocalName) {
		if (sLocalName.equalsIgnoreCase(WPSpecInt.WP_SPEC)) {
			m_CurrWPSpec = null;
		}
	}
	
	/**
	 * Returns false and reports through IReport if parsing fails. Every table is cleared first, so
	 * a failed load leaves partial results from this stream only.
	 */
	public boolean Load(InputStream s,CoreFacade.IActivationReport IReport)
	{
		m_currElement = null;
		m_root = null;
		m_IActivationReport = IReport;
		CLog.log("debug.load", "Loading symbol map");
		m_CurrWPSpec = null;
		m_WPSpec = null;
		m_EncoderAssistance.clear();
		m_CustomParams.clear();
		m_ContainerActive = null;
		m_Groups.clear();
		m_ModeSectors.clear();
		m_AlpabeticGroups.clear();
		m_Areas.clear();
		m_NamedFeatures.clear();
		m_AccentMap.clear();
		m_Bundles.clear();
		m_Preferred.clear();
		m_arrPolygramsInCompose = null;
		m_arrRejectedEncode = new byte[0][];
    	m_arrRejectedPrefixes = new String[0];
		try {
	       	SAXParserFactory factory = SAXParserFactory.newInstance ();
	       	// Turning off external entities keeps the parser from fetching other resources.
	       	// Parsers that reject these features are still used as they are.
	       	try {
	       		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	       		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	       	}
	       	catch (Exception exFeature) {
	       		// the parser does not support these features
	       	}
	       	m_XmlParser = factory.newSAXParser ();
		} 
	    catch (Exception ex) {
	    	CLog.log("debug.exception", "783 Message = " + ex.getMessage());
	    	IReport.SymbolMapReadFailure(ex.getMessage());
		}     	
	    m_currElement = null;
	    m_root = null;
	    m_iOrdinalDepth = m_iDepth = -1;
	    boolean Res = true;
    	try {
    		m_XmlParser.parse (s, this);
    		// Must follow the parse, because Encode depends on the accent and group tables the
    		// parse fills. The rejected prefixes are encoded before the three fixed characters
    		// below are added.
    		FillWordProcessingRules();
    		m_EncoderAssistance.put('\u00ae', 8);
    		m_EncoderAssistance.put('\u2302', 8);
    		m_EncoderAssistance.put('\u266f', 7);
    	}
    	catch (Exception ex) {
			CLog.log("debug.exception", "785 Message = " + ex.getMessage());
    		Res = false;
    		m_sExcept = ex.getMessage();
    		IReport.SymbolMapReadFailure(m_sExcept);
    	}
    	return Res;
	}

	void FillWordProcessingRules() {
		// Rebuilt on every load, with one encoded entry for each prefix.
		m_arrRejectedEncode = new byte[m_arrRejectedPrefixes.length][0];
		for (int i = 0; i < m_arrRejectedPrefixes.length; i++)
			m_arrRejectedEncode[i] = Encode(m_arrRejectedPrefixes[i]); 
	}
	  public IMappedSymbolContainer getSymbolContainer() {
		  return m_root;
	  }
	
	/**
	 * Returns null instead of throwing when str is not an integer.
	 */
	static Integer tryParseInt(String str) {
		Integer iResult = null;
		try 
		{
			iResult = Integer.parseInt(str);
		}
		catch (Exception ex) {
			CLog.log("debug.exception", "786 Message = " + ex.getMessage());
		}
		
		return iResult;
	}
	
	/**
	 * The amb_map string gives one digit for each area. For example, with ambIdx_ "3012", area 1
	 * gives 0. It returns -1 for an unknown group or an area beyond the string, and iArea must not
	 * be negative.
	 */
	public int GetAmbSectorByArea(int iGroup, int iArea) {
		int Res = -1;
		CoreFacade.GroupInfo GI  = m_Areas.get(iGroup);
		if  (null != GI && iArea <= (GI.ambIdx_.length() - 1)) {
			String sIdx = GI.ambIdx_.substring(iArea, iArea+ 1);
			Res = Integer.parseInt(sIdx);
		}
		return Res;
	}
	  
	/**
	 * The count is the length of the group's letters_map string, or -1 for an unknown group.
	 */
	public int GetButtonNumber(int iGroup) {
        int Res = -1;
		CoreFacade.GroupInfo GI  = m_Areas.get(iGroup);
		if  (null != GI) {
			Res = GI.preLetters_.length();
		}
		return Res;
	}		

    /**
     * Returns the length of pre_map, which equals the length of pre because startElement stores
     * group areas only in that case.
     */
    public int GetPreAreasNumber(int iGroup) {
    	int Res = -1;
		CoreFacade.GroupInfo GI  = m_Areas.get(iGroup);
		if  (null != GI) {
			Res = GI.preIdx_.length();
		}
		return Res;		
	}

    /**
     * Returns the one-character symbol at iArea of pre, or an empty string when the group is
     * unknown or the area is out of range.
     */
    public String GetPreSymbolByArea(int iGroup, int iArea) {
    	String Res = "";
		CoreFacade.GroupInfo GI  = m_Areas.get(iGroup);
		if  (null != GI && iArea <= GI.pre_.length() - 1) {
			Res = GI.pre_.substring(iArea, iArea + 1);
			CLog.log("debug.words", CoreFacade.DEBUG_PRINT.Format("@SymbolMap::GetPreSymbolByArea->[%d],[%d]->[%s]:[%s]",iGroup, iArea, Res, GI.pre_) ); 
		}
		return Res;		
	}

    /**
     * Returns the letter at iArea of letters_map, or an empty string when the group is unknown or
     * the area is out of range.
     */
    public String GetPreciseSymbolByArea(int iGroup, int iArea) {
    	String Res = "";
		CoreFacade.GroupInfo GI  = m_Areas.get(iGroup);
		if  (null != GI && iArea <= GI.preLetters_.length() - 1) {
			Res = GI.preLetters_.substring(iArea, iArea + 1);
		}
		return Res;		
	}

    /**
     * Reads one digit of pre_map, as GetAmbSectorByArea does for amb_map.
     */
    public int GetPreSectorByArea(int iGroup, int iArea) {
    	int Res = -1; 
		CoreFacade.GroupInfo GI  = m_Areas.get(iGroup);
		if  (null != GI && iArea <= GI.preIdx_.length() - 1) {
			String sIdx = GI.preIdx_.substring(iArea, iArea+ 1);
			CLog.log("debug.sector", CoreFacade.DEBUG_PRINT.Format("@SymbolMap::GetPreSectorByArea->[%d],[%d]->[%s]:[%s]",iGroup, iArea, GI.preIdx_, sIdx) );
			Res = Integer.parseInt(sIdx);
		}
		return Res;		
	}

    public String GetModeSectors(int iGroup) {
    	String Res = "";
    	SectorsInfo sectInfo = m_ModeSectors.get(iGroup);
    	if(sectInfo != null)
    		Res = sectInfo.sectors_;
    	return Res;
    }
	  
	/**
	 * Builds a node for each element and attaches it to the current element. Attributes on the
	 * element update the shared parsing state: sector, ordinal, encode, group area strings, main
	 * sets, letters, accents, rejected prefixes and word-processing features. m_currElement still
	 * refers to the parent until near the end, so the checks on the parent's name below depend on
	 * that order.
	 */
	@Override
	public void startElement (String namespaceURI,  // URI
            String localName, // local name 
            String qName,     // qualified name
            Attributes attr) throws SAXException {
		
		m_iDepth++;
		
		// Some parsers fill only one of the two names, so whichever one is empty copies the other.
		if (qName.length() == 0 && localName.length() > 0)
			qName = localName;
		else if (localName.length() == 0 && qName.length() > 0)
			localName = qName;
		
		CLog.log("SYMBOL_MAP", qName);
		
		MappedSymbolNode node = new MappedSymbolNode();
		node.LoadAttributes(attr);
		qName = m_decoder.decode(qName, attr);
    	// Drops the rest of the cascade: only the first matching fragment is appended to
    	// m_sCurrType, and a name with no fragment leaves its depth slot null.
    	for (int i = 0; i < m_iTypes; i++) {
    		String type = sm_types[i];
    		if (!qName.contains(type))
    		{
    			m_Types[m_iDepth] = null;
    			continue;
    		}

    		// HERE WE HAVE TO SELECT THE MEANINGFUL FIELDS. ACCORDINGLY WE *DROP* THE REST OF CASCADE
    		if (m_sCurrType.length() != 0)
    			m_sCurrType += "/";
    		m_sCurrType += type;
    		m_Types[m_iDepth] = type;
    		break;
    	}
		
		if (null != m_currElement) {
			m_currElement.Add(node);
		}
		m_Path[m_iDepth] = qName;
		if (m_sCurrPath.length() != 0)
			m_sCurrPath += "/";
		m_sCurrPath += qName;
		
		if (m_sCurrType.length() > 0) {
			node.setType(m_sCurrType);
		}
		node.setName(qName);
		// A sector is recorded in the open letter group and in the open mode sector set as well as
		// on the node.
		String sVal = attr.getValue("sector");
		if (null != sVal)
		{
			CLog.log("debug.symbols", CoreFacade.DEBUG_PRINT.Format(" node %s sector %s", qName, sVal));
			int iVal = Integer.parseInt(sVal);
			node.setSector(iVal);
			if (m_currentABCGroup != null) 
				m_currentABCGroup.put(node.m_sName, iVal);
			
			if (m_currentModeSectorInfo != null)
				m_currentModeSectorInfo.put(node.m_sName,iVal);
		}
		
		sVal = attr.getValue("ordinal");
		if( localName.contains("arith"))
			sVal = attr.getValue("ordinal");
		
		// Inside mode, each rare, arith, numbers or text element that has an ordinal gets its own
		// sector set. Its main attribute becomes that ordinal's preferred set.
		if(m_bModeContext && (null != localName) && (null != sVal) &&  
				(localName.equals("rare") || localName.equals("arith")
				|| localName.equals("numbers") 
						|| localName.equals("text"))) {
			
			String sectors = attr.getValue("sectors_map");
			
			int frameID = -1;
			
			try {
				frameID = Integer.parseInt(sVal);
				m_iOrdinal = frameID;
			} catch (NumberFormatException ex) {
				CLog.log("debug.exception", "786 Message = " + ex.getMessage());
			}

			String sMainSet = attr.getValue("main");
			if (sMainSet != null && sMainSet.length() > 0) {
				CommonDataSet<GroupData.Types> data = m_Groups.get(frameID);
				if (null == data) {
					data = new CommonDataSet<GroupData.Types>();
					m_Groups.put(frameID, data);
				}
				
				
				char [] arrPreferred  = sMainSet.toCharArray();
				CLog.log("debug.symbols", CoreFacade.DEBUG_PRINT.Format("%d:[%s] main is [%s]", frameID, String.valueOf(localName),String.valueOf(sMainSet)) );
				data.add(GroupData.Types.preferred_set, arrPreferred);
				
			}

			// Only a newly created set registers a closer under this element's name. An existing
			// set stays current until a closer already registered for it runs.
			m_currentModeSectorInfo  = m_ModeSectors.get(m_iOrdinal);
			if (m_currentModeSectorInfo == null) {
				m_currentModeSectorInfo = new SectorsInfo(sectors);
				m_ModeSectors.put(frameID, m_currentModeSectorInfo);
				m_onEnd.put(qName, new CloseModeSectorInfo());
			}
			
			if(frameID > 0 || frameID <= 4) {
				if(sectors != null && sectors.length() != 0) {
					CLog.log("debug.symbols", CoreFacade.DEBUG_PRINT.Format("@[%s]:(%d) SymbolMap::sLocalName->[%s], sectors=[%s]",
							String.valueOf(sVal),
						frameID, String.valueOf(localName), sectors)
						);
				}
			}
		}

		// An ordinal starts a scope. m_iOrdinalDepth records its depth so that deeper elements
		// without an ordinal inherit it. endElement clears the scope on leaving that depth.
		if (null != sVal) {
			m_iOrdinal = Integer.parseInt(sVal);
			m_iOrdinalDepth = m_iDepth;
			node.setOrdinal(m_iOrdinal);
			
			sVal = attr.getValue("encode");
			if (null != sVal)
				m_iEncode = Integer.parseInt(sVal);
			
			// A group opens a new root letter-group info that receives sector symbols until the
			// group ends.
			if (qName.equalsIgnoreCase("group") && m_iOrdinal >= 0) {
				String amb = attr.getValue("amb");
				String ambIdx = attr.getValue("amb_map");				
				String pre = attr.getValue("pre");
				String preIdx = attr.getValue("pre_map");
				String preLetters = attr.getValue("letters_map");
				m_currentABCGroup = new AlpabeticGroupInfo(null, "");
				m_AlpabeticGroups.put(m_iOrdinal, m_currentABCGroup);
				m_onEnd.put(qName, new EndABCGroup());
				if (preLetters == null)
					preLetters = "";
				
				// Area strings are stored only when each map has the same length as its symbol
				// string. For example, amb "abc" needs a three-character amb_map.
				if (amb != null && ambIdx!= null && ambIdx.length() == amb.length())
					if (pre != null && preIdx!= null && preIdx.length() == pre.length()) {
						CoreFacade.GroupInfo gi = new CoreFacade.GroupInfo(amb, ambIdx, pre, preIdx, preLetters);
						m_Areas.put(m_iOrdinal, gi);
					}
					
				String sMainSet = attr.getValue("main");
				try {
					CommonDataSet<GroupData.Types> data = m_Groups.get(m_iOrdinal);
					if (null == data) {
						data = new CommonDataSet<GroupData.Types>();
						m_Groups.put(m_iOrdinal, data);
					}
					
					if (sMainSet != null && sMainSet.length() > 0) {
						char [] arrPreferred  = sMainSet.toCharArray();
						data.add(GroupData.Types.preferred_set, arrPreferred);
						for (int i = 0, iL = arrPreferred.length; i < iL; i++)
							this.m_Preferred.add(arrPreferred[i]);
					}
				}
				catch (Exception ex) {
					CLog.log("debug.exception", "787 Message = " + ex.getMessage());
				}
			}
		} else
			if (m_iOrdinalDepth < m_iDepth) {
				if (m_iOrdinal >= 0)
					node.setOrdinal(m_iOrdinal);
			}

		
		sVal = attr.getValue("data");
		if (null != sVal) {
			node.setData(sVal);
		}
		
		if (qName.equalsIgnoreCase("mode")) {
			m_bModeContext = true;
		}
		
		// A one-character child of a group is a letter. It is encoded with the group's ordinal and
		// remembered, so that later accents can point back to it.
		if ((qName.length() == 1) && m_currElement.getName().equalsIgnoreCase("group") && m_iOrdinal >= 0) {
			m_CurrentLetter = qName.charAt(0);
			m_EncoderAssistance.put(m_CurrentLetter,m_iOrdinal);
			
		}
		
		// A one-character child of accents is an accent of the last letter seen. It gets the same
		// ordinal, is mapped to that letter, and is added to the letter's bundle until the
		// bundle's array is full.
		if ((qName.length() == 1) && m_currElement.getName().equalsIgnoreCase("accents") && m_iOrdinal >= 0) {
			IWPCallbacks.symbMap m = m_Bundles.get(m_CurrentLetter);
			if (null == m) {
				m = new IWPCallbacks.symbMap();
				m_Bundles.put(m_CurrentLetter, m);
			}
			char cAccent = qName.charAt(0);
			m_EncoderAssistance.put(cAccent, m_iOrdinal);
			m_AccentMap.put(cAccent, m_CurrentLetter);

			iSig = 0;
			if (m.m_iCount < m.m_symbols.length ) {
				m.m_symbols[m.m_iCount] = cAccent;
				m.m_iCount++;
			}
			
			// The first accent opens an "accents" layer under the current letter. Later accents in
			// the same element see the registered closer and reuse that layer.
			if (!m_onEnd.containsKey("accents") && m_currentABCGroup != null) {
				AlpabeticGroupInfo layer = m_currentABCGroup.newLayer("accents");
				if (null != layer) {
					m_currentABCGroup = layer;
					m_onEnd.put("accents", new EndAccents());
				}
			}
			
		}
		
		if (qName.equalsIgnoreCase(WPSpecInt.WP_EXCEPTIONS)) {
			String sList = attr.getValue("rejected_prefixes");
			if (null  != sList)
				m_arrRejectedPrefixes = sList.split("\\$");
		}
		
		
		
		// Within mode, symbols take m_iEncode, which falls back to the current ordinal. A symb
		// element maps the first character of val to that code and records it in the mode set with
		// the code used as its sector.
		if (m_bModeContext) {
			if (m_iEncode < 0)
				m_iEncode = m_iOrdinal;
			if (localName.equalsIgnoreCase("symb") && m_iEncode >= 0) {
				String symb = attr.getValue("val");
				m_EncoderAssistance.put(symb.charAt(0),m_iEncode);
				if (m_currentModeSectorInfo != null)
					m_currentModeSectorInfo.put(symb,m_iEncode);
			}
		}
		
		node.setFullPath(m_sCurrPath);
		m_currElement = node;
		
		if (null == m_root) {
			m_root = node;
		}
		
		if (qName.equalsIgnoreCase(WPSpecInt.WP_ADVISE)) {
			CLog.log("debug.params", "Element Start");
			
			// These defaults apply to any value that fails to parse. Precise is parsed first, so a
			// bad precise value leaves both defaults, while a bad ambig value keeps a precise
			// value that has already been parsed.
			int iAdvisePrecise = 4, 
				iAdviseAmbig = 5;
			
			
			try {
				String sAdviseAmbig = attr.getValue(WPSpecInt.ADVISE_AMBIG);
				iAdvisePrecise = Integer.parseInt(attr.getValue(WPSpecInt.ADVISE_PRECISE));
				iAdviseAmbig = Integer.parseInt(sAdviseAmbig);
			}
			catch (Exception ex) {
				CLog.log("debug.exception", "788 Message = " + ex.getMessage());
				CLog.log("debug.params", "Element Start Exception=" + ex.getMessage());
			}
			m_CustomParams.put("wp/advise/ambig/start", iAdviseAmbig);
			m_CustomParams.put("wp/advise/precise/start", iAdvisePrecise);
			CLog.log("debug.params", "Parsed OK");
		}
		
		TryWPSpec(localName);
		if (null != m_WPSpec) {
			// Tried on every element once a spec exists. Only the names that OpenFeature knows
			// start collecting text.
			StringBuilder sbFeatureWPSplc = m_WPSpec.OpenFeature(localName);
			
			if (null != sbFeatureWPSplc) {
				int iLen = attr.getLength();
				Map<String, String> mapProperties = new HashMap<String,String>();
				for (int i = 0; i < iLen; i++) {
					String sLocalProperty = attr.getLocalName(i);
					if (sLocalProperty == null || sLocalProperty.length() == 0)
						sLocalProperty = attr.getQName(i);
					// Attributes named "property-X" are kept as X mapped to the attribute's value.
					// For example, "property-size" gives the key "size", and anything after a
					// second '-' is dropped.
					String [] arrPropertySplitted = sLocalProperty.split("\\-");
					if (arrPropertySplitted.length > 1) {
						if (arrPropertySplitted[0]
								.equalsIgnoreCase("property")) {
							// extract the name of the property and its value
							mapProperties.put(arrPropertySplitted[1],
									attr.getValue(i));
						}

					}

				}
				m_WPSpec.m_mapFeatureProperties.put(localName, mapProperties);
			}
			
			if (qName.equalsIgnoreCase(WPSpecInt.WP_EXCEPTIONS)) {
				String sList = attr.getValue(WPSpecInt.WP_AUTOCOMPOSE);
				
				// Redirects the text that follows into the autocompose polygram builder, which
				// closeFeature later splits on '$'.
				if (null != sList && sList.equalsIgnoreCase("polygram")) {
					CLog.log("debug.symbols", "exceptions wc.exceptions.autocompose.polygrams");
					m_WPSpec.OpenFeature(WPSpecInt.WP_EXCEPTIONS_AUTOCOMPOSE_POLYGRAMS);
				}
			}
		}
		
	}
	
	WPSpec getWPSpecification() {
		return m_WPSpec;
	}
	
	/**
	 * m_sData keeps only the last chunk that SAX delivers for the element, while the spec's
	 * handler appends every chunk.
	 */
	@Override
	  public void characters (char ch[], int start, int length)
	  {
		if (null != m_currElement) {
			m_currElement.m_sData = new String(ch, start, length);
			int iL = SymbolContent.NAMED_FEATURES.length;
			for (int i = 0; i < iL; i++)
				if (m_currElement.m_sName.equalsIgnoreCase(SymbolContent.NAMED_FEATURES[i])) {
					m_NamedFeatures.put(m_currElement.m_sName, m_currElement.m_sData);
				}
		}
		
		if (null != m_CurrWPSpec) {
			m_CurrWPSpec.characters(ch, start, length);
		}
	  }
	
	  /**
	   * Undoes startElement's state. Path and type strings are rebuilt from the slots up to the
	   * new depth, and the ordinal scope closes on leaving its depth. The finally block runs the
	   * one-shot closer even when the code above throws.
	   */
	  @Override
	  public void endElement (String namespaceURI,
	                          String localName,
	                          String qName)
	              throws SAXException
	  {
		  try {
			  
			  if (qName.length() == 0 && localName.length() > 0)
				  	qName = localName;
			  else if (localName.length() == 0 && qName.length() > 0)
				   localName = qName;
	   
		   if ( qName.equalsIgnoreCase("mode"))
			   m_bModeContext = false;
		   m_iDepth--;
		   m_sCurrType = "";
		   m_sCurrPath = "";
		   for (int i = 0; i <= m_iDepth; i++) {
			   if (null != m_Path[i]) {
				   if (i > 0)
					   m_sCurrPath += "/";
				   m_sCurrPath += m_Path[i];
			   }
			   
			   if (null != m_Types[i]) {
				   if (i > 0)
					   m_sCurrType += "/";
				   m_sCurrType += m_Types[i];				   
			   }
		   }
		   
		   
		   // Leaving the element that declared the ordinal resets the ordinal, its depth and the
		   // encode override.
		   if (m_iDepth < m_iOrdinalDepth) {
			   m_iOrdinalDepth = -1;
			   m_iEncode = m_iOrdinal = - 1;
		   }
		   
		   if (null != m_currElement)
			   m_currElement = (MappedSymbolNode)m_currElement.getParent();
		   
		   if (null != m_WPSpec) { 
		   		m_WPSpec.closeFeature(localName); // close any feature in any levels
		   }
		   closeWPSpec(localName);
		  }
		  catch (Exception ex) {
			  return;
		  }
		  finally {
			  Runnable r = m_onEnd.get(localName);
			  if (null != r) {
				  m_onEnd.remove(localName);
				  r.run();
			  }
		  }
	  }
	  
	  IMappedSymbolContainer m_ContainerActive;
	/**
	 * Remembers the container it finds as the active one. On failure, such as before any load, it
	 * returns null and leaves the previous active container in place.
	 */
	public IMappedSymbolContainer cursorTo(String sID) {
		IMappedSymbolContainer Res = null;
		try {
			Res = m_root.getContainer(sID);
			m_ContainerActive = Res;
		}
		catch (Exception ex) {
			CLog.log("debug.exception", "789 Message = " + ex.getMessage());
		}
		return Res;
	  }
	
	public IMappedSymbolContainer currentContainer() {
		return m_ContainerActive;
	}
	
	@Override
	public byte [] Encode(String sText)
	{
		byte[] Res = new byte[sText.length()];
		for (int i = 0; i < Res.length; i++) {
			byte byRes = 0;
			char c0 = sText.charAt(i);
			char c = Character.toLowerCase(c0);
			if (Character.isLetter(c)) {
				Character cBase = m_AccentMap.get(c);
				if (null != cBase) 
					c = cBase;
			}
   			
			Integer I = m_EncoderAssistance.get(c);
			if (null != I) {
				byRes = (byte)(int)I;
				byRes = HookEncodingByMainSet(c, byRes);
				Res[i]= byRes;
			} else {
				if (c == ' ')
					Res[i] = 6; 
				else
					Res[i] = 0;
			}
		}
		
		return Res;
	}
	
	/**
	 * Returns iVirtGroup as received. The accent lookup changes only the local copy of c.
	 */
	byte HookEncodingByMainSet(char c, byte iVirtGroup) {
		CLog.log("debug.encode", CoreFacade.DEBUG_PRINT.Format("HookEncodingByMainSet (%c)",c) );
		byte byRes = iVirtGroup;
		if (Character.isLetter(c)) {
			Character cBase = m_AccentMap.get(c);
			if (null != cBase) 
				c = cBase;
		}		
		return byRes;
	}

	@Override
	public byte Encode(char c) {
		byte byRes = (byte)(-1);
		c = Character.toLowerCase(c);
		CLog.log("debug.encode", CoreFacade.DEBUG_PRINT.Format("Encode(%c)",c) );
		if (Character.isLetter(c)) {
			Character cBase = m_AccentMap.get(c);
			if (null != cBase) 
				c = cBase;
		}
		
		if (m_EncoderAssistance.containsKey(c)) {
			
			byte iEncode = (byte)(int)m_EncoderAssistance.get(c);
			CLog.log("debug.encode", CoreFacade.DEBUG_PRINT.Format("Encode 2 (%c)",c) );
			byRes = HookEncodingByMainSet(c, iEncode);
		}
		return byRes;
	}
 	HashMap<String,Object> m_CustomParams = new HashMap<String,Object>();

	public String namedFeature(String sName) {
		return m_NamedFeatures.get(sName);
	};
	
	public boolean isLegalPrefix(String strPrefix) {
        return true;
	};
	
	/**
	 * Case-insensitive membership test against the polygram list. A list that is still null is
	 * caught and reported as no match.
	 */
	public boolean isExceptionForAutocompose(String s) {
		try {
			for (int i = 0, iLen = m_arrPolygramsInCompose.length;  i < iLen; i++)
				if (m_arrPolygramsInCompose[i].equalsIgnoreCase(s))
					return true;
		}
		catch (Exception ex) {
			CLog.log("debug.exception", "790 Message = " + ex.getMessage());
		}
		return false;
		
	}
	
	/**
	 * Only prefixes at least as long as the rest of the pattern are checked. A prefix matches when
	 * its leading bytes equal the pattern from iStart to the end. For example, pattern {3,4,5}
	 * from index 1 matches prefix {4,5,7}.
	 */
	public boolean IsRejectedPatternMatch(byte [] arrPattern, int iStart) {
		int iL = m_arrRejectedEncode.length;
		int iNonRej = arrPattern.length - iStart;
		for (int i = 0; i < iL; i++) {
			 byte[] arr = m_arrRejectedEncode[i];
			 int iI = arr.length;
			 if (iI < iNonRej)
				 continue;
			 
			 boolean bCoincidence = true;
			 for (int j = 0; j < iI && j < iNonRej; j++) {
				 if (arrPattern[j + iStart] != arr[j]) {
					 bCoincidence = false;
					 break;
				 }
			 }
			 
			 if (bCoincidence)
				 return true;
		}
		return false;
	}
	
	/**
	 * Returns null when the group has no stored data or no preferred set.
	 */
	protected char [] getMainSet(int iVirtGroup) {
		char [] Res = null;
		
		CommonDataSet<GroupData.Types> oData = m_Groups.get(iVirtGroup);
		
		try {
			Res = oData.get(GroupData.Types.preferred_set);
		}
		catch (Exception ex) {
			CLog.log("debug.exception", "791 Message = " + ex.getMessage());
		}
		
		return Res;
		
	}
	

	
	/**
	 * Needs an autoadvise element to have been parsed. Otherwise the key is absent and unboxing
	 * the null value throws.
	 */
	public int GetAdviseAmbigues() {
		return (int)(Integer) m_CustomParams.get("wp/advise/ambig/start");
	}
	
	public int GetAdvisePrecise() {
		return (int)(Integer) m_CustomParams.get("wp/advise/precise/start");
	}
	
	@Override
	public Object Param(String sName) {
		return m_CustomParams.get(sName);
	}

	@SuppressWarnings("unchecked")
	public HashMap<Character, IWPCallbacks.symbMap> getBundles() {
		// HashMap.clone is shallow, so the returned symbMap objects are the same instances this
		// map holds.
		return (HashMap<Character, IWPCallbacks.symbMap>) m_Bundles.clone();
	}
	
	public CoreFacade.ISectoredSymbolMap getSpecialSymbolContainer(Integer I) {
		return m_ModeSectors.get(I);
	}

	public CoreFacade.ISectoredSymbolContainer getAlpabeticContainer(Integer iGroup) {
		return m_AlpabeticGroups.get(iGroup);
	}
	
}
