/*
 * Parses an XML message with SAX and forwards its contents to a receiver chosen by the message's
 * envelop element. Receivers register under the envelope name they attend. Dispatch streams the
 * text through the inner parseHelper, which on an envelop element looks up the receiver named by
 * its for attribute and relays later elements and text to that receiver's handler; end is called
 * on the receiver after parsing. The parser and handler are single instances reused on every call,
 * so their state carries between dispatches.
 */
package InputMethod.api.thirdparty.stub;

import InputMethod.api.thirdparty.com.IMessageDispatchSlot_Listener;
import InputMethod.api.thirdparty.com.IMessageDispatcher;
import InputMethod.api.thirdparty.com.IMessageReceiver;
import InputMethod.api.thirdparty.com.IXmlMessageDispatchSlot_Registrar;
import InputMethod.api.thirdparty.com.IXmlMessageDispatcher;

import com.si.sk.ime.server.CLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.tools.connect.IUnknown;

public class MessageDispatcherXml 
    implements IXmlMessageDispatcher, IXmlMessageDispatchSlot_Registrar
{
        /**
         * Created on the first Dispatch and reused afterwards.
         */
        SAXParser m_Parser;
        Hashtable<String, IMessageReceiver<DefaultHandler> > m_tblDispatcher;
        parseHelper m_ParseHandler;
        
        public MessageDispatcherXml()
        {
            m_Parser = null;
            m_tblDispatcher = new Hashtable<String, IMessageReceiver<DefaultHandler> >();
            
            m_ParseHandler = new parseHelper();
        }
        

        /**
         * Returns this for the five listed interfaces, matched by name ignoring case, and null for
         * any other class.
         */
        @Override
        public Object queryInterface(@SuppressWarnings("rawtypes") Class c)
        {
            Object rc;
            String sClass = c.getName();
            if(
                     sClass.equalsIgnoreCase(IMessageDispatcher.class.getName() )
                  || sClass.equalsIgnoreCase(IMessageDispatchSlot_Listener.class.getName())
                  || sClass.equalsIgnoreCase(IUnknown.class.getName())
                  || sClass.equalsIgnoreCase(IXmlMessageDispatcher.class.getName())
                  || sClass.equalsIgnoreCase(IXmlMessageDispatchSlot_Registrar.class.getName())
              )
            {
                rc = this;
            }
            else
            {
                rc = null;
            }
            return rc;
        }

        @Override
        public String getAttendedMessageType()
        {
            return "xml";
        }

        
        /*IXmlMessageDispatchSlot_Registrar*/
        @Override
        public void RegisterMessageReceiver(IMessageReceiver IReceiver)
        {
            // Receivers are keyed by their attended envelope name, so a second receiver with the
            // same name replaces the first. A null name makes the Hashtable throw, which is caught
            // and logged, leaving the receiver unregistered.
            try
            {
                String sEnvelop = IReceiver.getAttendedEnvelop();
                m_tblDispatcher.put(sEnvelop, IReceiver); 
            }
            catch(Exception e)
            {
                CLog.d("debug.exception", "573 Message = " + e.getMessage());
            }
        }

 
        /* IXmlMessageDispatcher*/
        @Override
        public int Dispatch(String sXml)
        {
            // Returns -1 when a receiver's handler threw while events were forwarded. It returns 0
            // when parsing completes without such an error, and also when the parser cannot be
            // built or parsing itself throws.
            InputStream is; 
            int rc = 0;
            
            // A parser creation failure is logged and the call returns 0 without parsing; the next
            // call tries to build the parser again.
            if(m_Parser == null)
            {
                try
                {
                    m_Parser = SAXParserFactory.newInstance().newSAXParser();
                }
                catch (ParserConfigurationException e)
                {
                    CLog.d("debug.exception", "574 Message = " + e.getMessage());
                    return rc;
                }
                catch (SAXException e)
                {
                    CLog.d("debug.exception", "575 Message = " + e.getMessage());
                    return rc;
                }
            }
            
            /*parse the XML input*/
            is = new ByteArrayInputStream(sXml.getBytes());
            try
            {
                // Init must run before each parse to clear the selected handler and the counters
                // left by the previous message.
                m_ParseHandler.Init();
                m_Parser.parse(is, m_ParseHandler );
                // end is called only after parsing finishes without throwing; a parse exception
                // skips it and returns 0.
                if(m_ParseHandler.m_Receiver != null)
                {
                    m_ParseHandler.m_Receiver.end();
                }
            }
            catch(Exception e)
            {
                CLog.d("debug.exception", "576 Message = " + e.getMessage());
                return rc;
            }
            
            /*check the status of the process*/
            if(m_ParseHandler.m_iError == 0)
            {
                if(m_ParseHandler.m_iParsed == 0)
                {
                    m_ParseHandler.m_iError = 0;
                }
            }
            
            
            // m_iError stays 0 unless a forwarded callback threw, in which case it is -1.
            rc = m_ParseHandler.m_iError; 
            
            return rc;
        }

        /**
         * SAX handler that selects the target receiver and relays events; m_iError records
         * forwarding failures and m_iParsed counts the elements passed on.
         */
        class parseHelper extends DefaultHandler
        {
            String m_sEnvelop;
            int m_iError;
            int m_iParsed;
            
            DefaultHandler m_RemoteListener; 
            IMessageReceiver<DefaultHandler> m_Receiver;
            void Init()
            {
                m_RemoteListener = null;
                m_sEnvelop = null;
                m_iError = 0;
                m_iParsed = 0;
            }

            /* external entities are never fetched */
            @Override
            public InputSource resolveEntity(String sPublicId, String sSystemId)
            {
                return new InputSource(new StringReader(""));
            }

            /**
             * Text is dropped until an envelop element has selected a handler. Handler exceptions
             * are logged and set m_iError to -1 instead of stopping the parse.
             */
            @Override
            public void characters(char[] array, int iStart, int iLen)
            {
                try
                {
                    if(m_RemoteListener != null)
                    {
                            m_RemoteListener.characters(array, iStart, iLen);
                    }
                }
                catch(Exception e)
                {
                    CLog.d("debug.exception", "577 Message = " + e.getMessage());
                    m_iError = -1;
                }
            }

            /**
             * A null local name is replaced by the qualified name before forwarding, and each
             * forwarded end tag adds one to m_iParsed.
             */
            @Override
            public void endElement(String sUri, String sLocal, String sQName)
            {
                if(sLocal==null)
                {
                    sLocal = sQName;
                }
                try
                {
                    if(m_RemoteListener != null)
                    {
                        m_RemoteListener.endElement(sUri, sLocal, sQName);
                        m_iParsed++;
                    }
                }
                catch(Exception e)
                {
                    CLog.d("debug.exception", "578 Message = " + e.getMessage());
                    m_iError = -1;
                }
            }

            /**
             * An element named envelop, matched ignoring case, is not forwarded; instead its for
             * attribute picks the receiver from m_tblDispatcher. A missing attribute or an unknown
             * name leaves no handler set, so nothing is forwarded until an envelop element names a
             * registered receiver. Any other element is relayed when a handler is set and adds one
             * to m_iParsed.
             */
            @Override
            public void startElement(String sSpace, String sLocalName, String sQualifiedName, Attributes attributes)
                throws SAXException
            {
                if(sLocalName==null)
                {
                    sLocalName = sQualifiedName;
                }
                
                if(m_sEnvelop == null && sLocalName.equalsIgnoreCase("envelop"))
                {
                    
                    String sFor = attributes.getValue("for");
                    if(sFor != null)
                    {
                        m_Receiver = m_tblDispatcher.get(sFor);
                        if(m_Receiver != null)
                        {
                            m_RemoteListener = m_Receiver.getReceiver();
                        }
                    }
                }
                else
                {
                    try
                    {
                        if(m_RemoteListener != null)
                        {
                            m_RemoteListener.startElement(sSpace, sLocalName, sQualifiedName, attributes);
                            m_iParsed++;
                        }
                    }
                    catch(Exception e)
                    {
                        CLog.d("debug.exception", "579 Message = " + e.getMessage());
                        m_iError = -1;
                    }
                } 
            }
        }
    
        /**
         * Reports no supported message type (null), while getAttendedMessageType names xml.
         */
        @Override
        public String getSupportedMessageType()
        {
            return null;
        }


}
