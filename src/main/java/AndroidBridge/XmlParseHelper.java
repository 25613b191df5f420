package AndroidBridge;

import com.si.sk.ime.server.CLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a tree of Container nodes from an XML stream and can hand elements to
 * per-element external handlers.
 */
public class XmlParseHelper extends DefaultHandler {
    protected Hashtable<String, IXmlParseHandler> m_ExternalHandlers = new Hashtable<String, IXmlParseHandler>();
  IXmlParseHandler m_IActiveExternalParse = null;
  Container m_Root = null;
  Container m_Current = null;
  ArrayList<IXmlParseHandler> m_listStack = new ArrayList<IXmlParseHandler>();
  StringBuilder m_BuildHelper = new StringBuilder();
  public void startElement(String sSpace,String sLocalName,String sQualifiedName, Attributes attributes) throws SAXException {

   // Cleared at every start tag, so the text stored at an end tag is what arrived since the most
   // recent start tag.
   m_BuildHelper.setLength(0);
 
    
    // if the namespace treatment is disabled then the Qualified name will be empty
    if (sQualifiedName == null || sQualifiedName.length() == 0) {
      sQualifiedName = sLocalName;
    }

    // The first element becomes the root. Each later element becomes a child of the current node.
    if (m_Current == null) {
        m_Current = new Container(sQualifiedName, "");
    }
    else {
        m_Current = m_Current.AddContainer(sQualifiedName, "");
    }
    if (m_Root == null)
        m_Root = m_Current;

    // copy the attributes to the attributes table
    int NAttributes = attributes.getLength();
    for (int i = 0;i<NAttributes;i++) {
        String sAttrName = attributes.getLocalName(i);
        if (sAttrName == null || sAttrName.length() == 0)
            sAttrName = attributes.getQName(i);
        m_Current.setAttribute(sAttrName,attributes.getValue(i));
    }

    // see if a special handler is needed.
    if (m_IActiveExternalParse == null)
        m_IActiveExternalParse = m_ExternalHandlers.get(sQualifiedName);

    if (m_IActiveExternalParse != null) {
        try {
            // A non-null return pushes the current handler and makes the returned one active.
            // Exceptions are logged and parsing goes on.
            IXmlParseHandler INewXmlPArser = m_IActiveExternalParse.ElementReceived(sQualifiedName, m_Current.m_tblAttributes);
            if (INewXmlPArser != null) {
                m_listStack.add(m_IActiveExternalParse);
                m_IActiveExternalParse = INewXmlPArser;
            }
        } catch (Exception e) {
             CLog.d("debug.exception", "53 Message = " + e.getMessage());
        }
    }
  }
  public void characters(char[] arrData, int iStart, int iLen) {
      m_BuildHelper.append(arrData,iStart,iLen);
      // characters may arrive in several chunks, so this keeps only the last chunk until
      // endElement stores the whole buffer.
      m_Current.m_sData = String.valueOf(arrData, iStart, iLen);
    if (m_IActiveExternalParse != null) {
        try {
            m_IActiveExternalParse.value(arrData, iStart, iLen);
        } catch (Exception e) {
            CLog.d("debug.exception", "54 Message = " + e.getMessage());
        }
    }
  }
  public void endElement(String sSpace,String sLocalName,String sQualifiedName) {
    // if the namespace treatment is disabled then the local name will be empty
    if (sLocalName == null || sLocalName.length() == 0) {
      sLocalName = sQualifiedName;
    }
    try {
        m_Current.m_sData = m_BuildHelper.toString();

        // Step back to the parent before the handler is told, so nesting stays right even if the
        // handler throws.
        m_Current = m_Current.getParent();
      if (m_IActiveExternalParse != null) {
          try {
              // A false return ends the active handler. It is popped only when it is the one
              // registered for this local name, which restores the previous handler, or none if
              // the stack is empty.
              if (!m_IActiveExternalParse.endElement(sLocalName)) {
                  // this parser is finished, now return to old parser
                  if (m_IActiveExternalParse == m_ExternalHandlers.get(sLocalName)) {
                      int iLen = m_listStack.size();
                      if (iLen>0) {
                          m_IActiveExternalParse = m_listStack.get(iLen - 1);
                          m_listStack.remove(iLen - 1);
                      }
                      else
                          m_IActiveExternalParse = null;
                  }
              }
          } catch (Exception e) {
              CLog.d("debug.exception", "55 Message = " + e.getMessage());
          }
      }
    } catch (Exception e) {
        CLog.d("debug.exception", "56 Message = " + e.getMessage());

    }

  }
  public XmlParseHelper.Container getContent() {
      return m_Root;
  }
 
  // object based. for each container (between < and > object will be instantiated
  public class Container {
     Container m_Parent;
     String m_sName;
     String m_sData;
      Hashtable<String, String> m_tblAttributes = new Hashtable<String, String>();
      Hashtable<String, Container> m_Nodes = new Hashtable<String, Container>();
     public Container(String sN,String sData) { m_sName=sN;m_sData=sData; }

     public Container AddContainer(String sName,String sData) {
         Container oNew = new Container(sName,sData);
         oNew.m_Parent = this;
         // Children are keyed by name, so a repeated sibling name replaces the earlier child.
         m_Nodes.put(sName,oNew);
         return oNew;
     }
     Container getParent() { return m_Parent; }
     void setAttribute(String sName,String sVal) { m_tblAttributes.put(sName,sVal); }
     public String getAttribute(String sName, String sDef) { 
     	String sRes = m_tblAttributes.get(sName);
     	if (sRes==null) sRes = sDef; 
     	return sRes;
     }
     /**
      * Names are matched case-insensitively, but child lookup is exact. Matched entries are set to
      * null in the caller's array. For example, {"a","b"} on root "a" returns its child "b". A
      * missing child ends in a caught exception and a null result.
      */
     public Container query(String[] arrPath) {
         int iLen = arrPath.length;
         for (int i=0;i<iLen;i++) {
             if (arrPath[i]==null)
                 continue;
             if (arrPath[i].equalsIgnoreCase(m_sName))  {
                 if (i==iLen -1) 
                     return this;
                 try {
	                 // null it, so we do not use it again.
	                 arrPath[i] = null;
	                 String sQuery = arrPath[i+1];
	                 return m_Nodes.get(sQuery).query(arrPath);
                 } catch (Exception e) {
                     CLog.d("debug.exception", "51 Message = " + e.getMessage());
                     return null;
                 }
             }
        }
        return null;
     }
     /**
      * Skips entries already set to null, consumes the next entry if it matches this node, then
      * searches the children depth-first. Entries consumed in a branch that fails stay null.
      */
     public Container queryLite(String[] arrPath) {
         int iLen = arrPath.length;
        int i;
		// If every entry is null, i equals iLen, and the exception on the next line is caught,
		// giving null.
		for (i=0;i<iLen&&arrPath[i]==null;i++);
    	 try {
	         if (m_sName.equalsIgnoreCase(arrPath[i])) {
	             // null it, so we do not use it again.
	             arrPath[i] = null;
	             if (i == iLen - 1) {
	                 return this;
	             }
	         }
	    	 for (Map.Entry<String, Container> e : m_Nodes.entrySet()) {
	    		 // search the children for the rest of the path
	    		 Container oRes = e.getValue().queryLite(arrPath);
	    		 if (oRes!=null) {
	    			 return oRes;
	    		 }
	    	 }
    	 } catch (Exception e) {
             CLog.d("debug.exception", "52 Message = " + e.getMessage());
    	 }
   		 return null;
     }

    public String getValue() {
    	return new String(m_sData);
    }
  }  
  /**
   * While a handler is active, it receives nested elements, text and end tags in place of the
   * registry lookup.
   */
  public interface IXmlParseHandler {
      IXmlParseHandler ElementReceived(String sName, Hashtable<String, String> tabAttributes);
      void value(char[] arrData, int iStart, int iLen);
      // if this is called then do not use this object anymore
      boolean endElement(String sName);
  }
    public interface IamXmlParseListener {
        Hashtable<String, IXmlParseHandler> getPerElementHandlers();
    };
  /**
   * The table applies to this parse only and is replaced by an empty one afterwards.
   */
  public boolean fromStream(InputStream oIO, Hashtable<String, IXmlParseHandler> tblHandlers) {
	  if (tblHandlers!=null) m_ExternalHandlers = tblHandlers;
	  boolean bRes = fromStream(oIO);
	  m_ExternalHandlers = new Hashtable<String, IXmlParseHandler>();
	  return bRes;
  }
  /**
   * Returns false if parsing fails. The stream is closed in every case.
   */
  public boolean fromStream(InputStream oIO) {
	  boolean bRes = true;
	  
      try {
          // Clears the previous tree and handler so each parse starts from a fresh root.
          m_Current = null;
          m_Root = null;
          m_IActiveExternalParse = null;
          SAXParserFactory spf = SAXParserFactory.newInstance();
          SAXParser oSAXParser = spf.newSAXParser();
          oSAXParser.parse(oIO, this);
          // The finally block closes the stream again on both paths.
          oIO.close();
      } catch (Exception e) {
          CLog.d("debug.exception", "57 Message = " + e.getMessage());
          bRes = false;
      } finally {
          try {
              oIO.close();
          } catch (Exception e) {
              CLog.d("debug.exception", "58 Message = " + e.getMessage());
          }
      }
    return bRes;
  }
}
