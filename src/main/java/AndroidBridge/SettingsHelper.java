/*
 * SAX handler that builds a tree of Container nodes from settings XML. startElement creates a node
 * under the current one with a lowercased name and its attributes. The character callbacks and
 * endElement set the node's text, and endElement then steps back to the parent. fromStream resets
 * the tree, parses and closes the stream; getContent returns the root, and query or queryLite find
 * nodes by a path of element names.
 */
package AndroidBridge;

import com.si.sk.ime.server.CLog;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility class for parsing content of the settings xml
 */
public class SettingsHelper extends DefaultHandler {

	public SettingsHelper() {
		m_Root = null;
		m_Current = null;

	}

	StringBuilder m_BuildHelper = new StringBuilder();
	Container m_Root;
	Container m_Current;

	@Override
	public void startElement(String sSpace, String sLocalName,
			String sQualifiedName, Attributes attributes) throws SAXException {
		// The buffer is cleared at each element start, so a leaf element's data is just the text
		// inside it.
		m_BuildHelper.setLength(0);
		int Count;

		if (sQualifiedName == null || sQualifiedName.length() == 0)
			sQualifiedName = sLocalName;

		// Names are stored in lowercase; query looks up children by exact key, so every path
		// segment after the first must be lowercase.
		sQualifiedName = sQualifiedName.toLowerCase();

		// The first element becomes the root and has no parent.
		if (m_Current == null)
			m_Current = new Container(sQualifiedName, "");
		else
			m_Current = m_Current.AddContainer(sQualifiedName, "");

		if (m_Root == null)
			m_Root = m_Current;

		Count = attributes.getLength();
		for (int i = 0; i < Count; i++) {
			// Without namespace processing the local name may be empty, so the qualified name is
			// used instead.
			String sName = attributes.getLocalName(i);
			if (sName == null || sName.length() == 0)
				sName = attributes.getQName(i);
			m_Current.setAttribute(sName,
					attributes.getValue(i));
		}
	}

	@Override
	public void characters(char[] arrData, int iStart, int iLen) {
		m_BuildHelper.append(arrData, iStart, iLen);
		// Characters can arrive in several chunks; this keeps only the last chunk, and endElement
		// then replaces it with the whole buffer.
		m_Current.m_sData = String.valueOf(arrData, iStart, iLen);
	}

	@Override
	public void endElement(String sSpace, String sLocalName,
			String sQualifiedName) {
		try {
			m_Current.m_sData = m_BuildHelper.toString();
			// After the root element ends, m_Current becomes null.
			m_Current = m_Current.getParent();
		} catch (Exception ex) {
			CLog.d("debug.exception" ,"43 Message = "+ex.getMessage());

		}
	}

	public boolean fromStream(InputStream is) {
		boolean bRet = false;
		try {
			m_Current = null;
			m_Root = null;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// keep external entities out of the parsed settings
			try {
				// Disables external entity resolution; parsers that reject these features are left
				// as they are.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ex) {
				// the platform parser may not support these features
			}
			SAXParser oSAXParser = factory.newSAXParser();
			oSAXParser.parse(is, this);

			// True only when the whole document parsed without an exception.
			bRet = true;
		} catch (Exception ex) {
			CLog.d("debug.exception" ,"44 Message = "+ex.getMessage());
		} finally {
			try {
				// The stream is closed on success and on failure, so callers must not reuse it.
				is.close();
			} catch (Exception ex) {
				CLog.d("debug.exception" ,"45 Message = "+ex.getMessage());
			}
		}
		return bRet;

	}

	/**
	 * get root node
	 * 
	 * @return the root container of the parsed xml
	 */
	public Container getContent() {
		return m_Root;
	}

	/**
	 * Class that stores the content of the parsed xml and allows access to it
	 * via helper functions
	 */

	public class Container {

		

		Hashtable<String, String> m_tblAttributes = new Hashtable<String, String>();

		Container m_Parent;
		String m_sName;
		String m_sData;

		/**
		 * Children are keyed by name, so a later sibling with the same name replaces an earlier
		 * one.
		 */
		Hashtable<String, Container> m_Nodes = new Hashtable<String, SettingsHelper.Container>();

		public Container AddContainer(String sName, String sData) {
			Container oNew = new Container(sName, sData);
			oNew.m_Parent = this;
			m_Nodes.put(sName, oNew);
			return oNew;
		}

		Container getParent() {
			return m_Parent;
		}

		void setAttribute(String sName, String sVal) {
			m_tblAttributes.put(sName, sVal);
		}

		/**
		 * Returns sDef when the attribute is absent.
		 */
		public String getAttribute(String sName, String sDef) {
			String sRes = m_tblAttributes.get(sName);
			if (sRes == null)
				sRes = sDef;
			return sRes;
		}

		public Container(String sN, String sData) {
			m_sName = sN;
			m_sData = sData;
		}

		/**
		 * Walks a path that starts with this node's name and nulls matched entries in the caller's
		 * array. For {"settings","ime","lang"} on root "settings": entry 0 matches and is nulled,
		 * then child "ime" is called. There entry 0 is skipped as null, entry 1 matches, and child
		 * "lang" is called, which matches at the last index and returns itself. A missing child
		 * throws when dereferenced, is caught, and yields null.
		 */
		public Container query(String[] arrPath) {
			Container oRes = this;
			int iLen = arrPath.length;

			for (int i = 0; i < iLen; i++) {

				if (arrPath[i] != null
						&& arrPath[i].equalsIgnoreCase(m_sName)) {
					if (i != iLen - 1) {
						try {
							arrPath[i] = null;
							String sQuery = arrPath[i + 1];
							oRes = m_Nodes.get(sQuery);
							oRes = oRes.query(arrPath);
						}
						catch (Exception ex)
						{
							CLog.d("debug.exception" ,"42 Message = "+ex.getMessage());
							oRes = null;
						}
					}
					return oRes;
				}

			}
			oRes = null;
			return oRes;
		}

		/**
		 * Finds the first non-null entry. If it equals this node's name, the entry is consumed,
		 * and this node is returned when it was the last one. Otherwise every child is searched
		 * depth first with the same array, and the first hit is returned in Hashtable iteration
		 * order. An array with every entry null overruns the index, which is caught and yields
		 * null.
		 */
		public Container queryLite(String[] arrPath) {
			Container oRes = null;
			int iLen = arrPath.length;

			int iMark = 0;
			for (; iMark < iLen; iMark++)
				if (arrPath[iMark] == null)
					continue;
				else
					break;

			try {
				if (m_sName.equalsIgnoreCase(arrPath[iMark])) {
					arrPath[iMark] = null;
					if (iMark == iLen - 1)
						return this;
				}

				Set<Map.Entry<String, Container>> oList = m_Nodes.entrySet();

				Iterator<Map.Entry<String, Container>> oIt = oList.iterator();
				while (oIt.hasNext()) {

					Map.Entry<String, Container> oSingType = oIt.next();
					oRes = oSingType.getValue().queryLite(arrPath);

					if (oRes != null)
						return oRes;
				}
				oRes = null;

			} catch (Exception ex) {

				oRes = null;

			}

			return oRes;
		}

		/**
		 * m_sData starts as the empty string from the constructor, so this is normally non-null.
		 */
		public String getValue() {
			return new String(m_sData);
		}

	}

}
