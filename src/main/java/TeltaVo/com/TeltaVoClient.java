/*
 * Runs a UDP client that swaps small XML messages with a server, as a thread that posts a polling
 * task to a caller-supplied synchronizer about every 100 ms. Init binds the socket, preferring
 * port 24450 and falling back to an ephemeral port, builds a SAX parser and starts the thread.
 * Each HandlerImplementer receives at most one datagram, parses it, records the notification's
 * name and reason, keeps the themes it carries and calls the IServerEvents sink. Requests are
 * built as XMLTag trees through XMLRequest and its wrappers. Post sends one without waiting; Send
 * and Transact wrap it in an envelope and block for one reply on the same socket.
 */
package TeltaVo.com;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import TeltaVo.com.CommonXMLParseUtils.HelpParsingXmlBytes;
import TeltaVo.com.CommonXMLParseUtils.IXMLRequest;
import TeltaVo.com.CommonXMLParseUtils.XMLTag;

/**
 * Extends Thread so Init can call start(); run then loops until close or GoodLuck clears m_bRun.
 */
public class TeltaVoClient extends Thread{
	

	 /**
	  * A named node with a text value, attributes and children; addTag returns the new child, so
	  * calls chain into nested elements.
	  */
	 public interface IXMLTag{
	 	public void setName(String name);
	 	public void setValue(String value);
	 	public String getName();
	 	public String getValue();
	    public IXMLTag addTag(String name);
	    public void addAttribute(String name, String value);
	}
	
	/**
	 * For the area hook callbacks, the returned boolean becomes the reply's "handled" tag, and the
	 * reply object lets the handler add properties before it is sent.
	 */
	public interface IServerEvents {
		public void onRestart();
		public void onExit();
		public void onIdle();
		public boolean onAreaHookUp(IAreaHookData area, IHandledMessageResult reply);
		public boolean onAreaHookMove(IAreaHookData area, IHandledMessageResult reply);
	};
	
	/**
	 * run posts every polling task through this, so receiving and every event callback happen on
	 * whatever thread the implementation uses.
	 */
	public interface ISynchronizer{
		public void post(Runnable toPost);
	}

	public static interface ILog{
		public void d(String tag, String message);
	}
	
	/**
	 * Each call to city or street replaces m_Request with a new "theme" request whose value is
	 * set_gps and whose nested gps/gps tag holds the choice; toRawRequest returns null until one
	 * of them is called.
	 */
	protected class GPSAccess implements IGPSAccess{
		
		IXMLRequest m_Request;
		String m_sHead;
		
		private
		void initRequest(String value){
			m_Request = new TeltaVoClient.XMLRequest();
			m_Request.setName("theme");
			m_Request.setValue("set_gps");
			m_Request.addTag("gps").
				addTag("gps").setValue(value);
		}
		
		@Override
		public IXMLRequest toRawRequest() {
			return m_Request;
		}

		@Override
		public void city() {
			initRequest("city");
		}

		@Override
		public void street() {
			initRequest("street");
		}
	}
	
	/**
	 * Same pattern as GPSAccess with the value set_media and a media/topic child: artists stores
	 * "artist" and movies stores "titles".
	 */
	protected class MediaAccess implements IMediaAccess{
		
		IXMLRequest m_Request;
		
		private
		void initRequest(String value){
			m_Request = new TeltaVoClient.XMLRequest();
			m_Request.setName("theme");
			m_Request.setValue("set_media");
			m_Request.addTag("media").
				addTag("topic").setValue(value);
		}

		@Override
		public void artists() throws SKRapidDataException {
			initRequest("artist");
			
		}

		@Override
		public void movies() throws SKRapidDataException {
			initRequest("titles");
		}
		
		@Override
		public IXMLRequest toRawRequest() {
			return m_Request;
		} 
	}
	
	
	/**
	 * Carries a hint next to the message, which comment() returns; as an inner class it needs an
	 * enclosing client instance.
	 */
	public class SKRapidDataException extends Exception{
		String comment(){
			return m_s;
		}
		private String m_s;
		SKRapidDataException(String sCause, String sHint){
			super(sCause);
			m_s = sHint;
		}
	}
	
	/**
	 * Adapts an XMLTag tree to IXMLRequest; the wire form is always m_XmlImplementer.toString().
	 */
	protected class XMLRequest implements IXMLRequest{
		
		protected XMLTag m_XmlImplementer = new XMLTag();
		
		protected
		XMLRequest(){
		}
		
		protected XMLRequest(String value){}
		
		public void set(XMLTag raw){
			m_XmlImplementer = raw;
		}

		@Override
		public void Post() {
			String sUrl = m_XmlImplementer.toString();
			if(m_dg != null ){
				// While a notification is being handled, m_HotChannel holds its sender, so the
				// reply goes back there; otherwise the default address is used.
				InetSocketAddress hot = m_HotChannel == null ? m_add : m_HotChannel;
				byte[] bytes = sUrl.getBytes();
				int iLen = bytes.length;
				m_pack = new DatagramPacket(bytes, iLen);
				m_pack.setSocketAddress(hot);
				try {
					m_dg.send(m_pack);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public byte[] Send() {
			String sUrl = m_XmlImplementer.toString();
			return  m_dg == null ? null : Transact(sUrl.getBytes());
		}

		@Override
		public void addAttribute(String name, String value) {
			m_XmlImplementer.addAttribute(name, value);
		}

		@Override
		public IXMLTag addTag(String name) {
			return m_XmlImplementer.addTag(name);
		}

		@Override
		public String getName() {
			return m_XmlImplementer.getName();
		}

		@Override
		public void setName(String sValue) {
			m_XmlImplementer.setName(sValue);
		}
		
		@Override
		public void setValue(String sValue) {
			m_XmlImplementer.setValue(sValue);
		}

		@Override
		public String getValue() {
			return m_XmlImplementer.getValue();
		}
		
		/**
		 * Adds one "settings" child and, under it, one child per name holding the value at the
		 * same index, so Values must be at least as long as Settings; a null Settings leaves the
		 * tree as it is.
		 */
		public IXMLRequest batchSet(String[] Settings, String[] Values){
			if(Settings != null){
				IXMLTag envelop = m_XmlImplementer.addTag("settings");
    			envelop.setValue("");
    			int iLen = Settings.length;
    			for(int i =0; i< iLen; ++i){
    				IXMLTag val = envelop.addTag(Settings[i]);
    				val.setValue(Values[i]);
    			}
			}
			return this;
		}
	}
	
	/**
	 * setMessage must run before send, because m_Request stays null until then; names and values
	 * are paired by index.
	 */
	protected
	class XMLParametrizedMessage implements IInvokeMessage{
		
		XMLRequest m_Request;

		@Override
		public void setMessage(RemoteSettings.IMessageBody mexBody) {
			m_Request = new XMLRequest();
			m_Request.setName("messages.parametric");
			m_Request.setValue(mexBody.message());
			IXMLTag tag = m_Request.addTag("params");
			String[] arrNames = mexBody.Params();
			String[] arrValues = mexBody.Values();
			for(int i =0; i< arrNames.length; ++i){
				IXMLTag temp = tag.addTag(arrNames[i]);
				temp.setName(arrNames[i]);
				temp.setValue(arrValues[i]);
			}
		}

		@Override
		public byte[] send() {
			return m_Request.Send();
		}
	}
	
	/**
	 * Value and name of the most recently parsed message, set by HandlerImplementer and read there
	 * to choose which event to raise.
	 */
	protected
	String 					m_sReason = null;
	protected
	String 					m_sType = 	null;
	
	IServerEvents 			m_ServerEvents;
	ISynchronizer 			m_CallSynchronizer;
	ILog 					Log;
	/**
	 * The single socket, used both by the polling receive and by the blocking receive in Transact.
	 */
	DatagramSocket 			m_dg;
	XMLTag 					m_Settings;
	SAXParser 				m_XmlParser;
	protected
	XMLTag 					m_Themes;
	/**
	 * Envelope of the last received message; Transact uses its value once as the envelope text of
	 * the next outgoing message, which ties a reply to its request.
	 */
	XMLTag  				m_XmlEnvelop;
	XMLTag					m_CurrServerSeq;
	
	/**
	 * Subclasses build their message in narrow by calling initRequest: the two-argument form makes
	 * the root the main tag, and the three-argument form makes a named child the main tag.
	 */
	protected
	abstract
	class GenericDataExchange implements IWantsRawRequest{

		IXMLRequest m_Message;

		protected
		void initRequest(String sName, String sVal){
			m_Message = new XMLRequest();
			m_Message.setName(sName);
			m_Message.setValue(sVal);
			m_IMainTag = m_Message;
		}
		
		abstract
		void narrow();
		
		protected
		void initRequest(String sName, String sVal, String sTag){
			m_Message = new XMLRequest();
			m_Message.setName(sName);
			m_Message.setValue(sVal);
			m_IMainTag = m_Message.addTag(sTag);
		}
		
		IXMLTag m_IMainTag;
		
		@Override
		public IXMLRequest toRawRequest() {
			return m_Message;
		}
	}
	
	/**
	 * Builds "m_reply.area_hook" with value "up" or "move" and an app_data child; handled and
	 * property add children to the root, not to app_data.
	 */
	protected
	class AreaHookReply extends GenericDataExchange implements IHandledMessageResult{
		
		String m_sCase;
		
		@Override
		void narrow() {
			initRequest("m_reply.area_hook", m_sCase, "app_data");
		}
		
		AreaHookReply(String sCase){
			m_sCase = sCase;
			narrow();
		}

		@Override
		public void handled(boolean bHandled) {
			// Boxing gives toString, so the tag value is "true" or "false".
			Boolean b = bHandled;
			m_Message.addTag("handled").setValue(b.toString());
		}

		@Override
		public void property(String name, Object objValue) {
			// A null objValue throws NullPointerException here.
			m_Message.addTag(name).setValue(objValue.toString());
		}
	}
	
	/**
	 * Each getter reads the child named on the query path {null, name}, and any failure, such as a
	 * missing tag or a non-numeric value, gives -1; for example "7" gives 7 and "x" gives -1.
	 */
	protected
	class AreaHookData implements IAreaHookData{
		
		XMLTag m_Raw;
		
		AreaHookData(XMLTag raw){
			m_Raw = raw;
		}

		@Override
		public Integer getSector() {
			Integer nRes = -1;
			try{
				String sVal = m_Raw.query(new String[]{null, "sector"}).getValue();
				nRes = Integer.parseInt(sVal);
			}catch(Exception e){};
			return nRes;
		}

		@Override
		public Integer getArea() {
			Integer nRes = -1;
			try{
				String sVal = m_Raw.query(new String[]{null, "area"}).getValue();
				nRes = Integer.parseInt(sVal);
			}catch(Exception e){};
			return nRes;
		}

		@Override
		public Integer getChannel() {
			Integer nRes = -1;
			try{
				String sVal = m_Raw.query(new String[]{null, "evt_id"}).getValue();
				nRes = Integer.parseInt(sVal);
			}catch(Exception e){};
			return nRes;
		}

		@Override
		public String getPoint() {
			return null;
		}

		@Override
		public XMLTag getRaw() {
			return m_Raw;
		}
	}
	
	protected
	final int 				m_iClientPort = 24450;
	public int 				m_iDestPort = 32230;
	/**
	 * m_pack first wraps this 1024-byte buffer; Post replaces the packet and Transact swaps its
	 * data and address.
	 */
	byte[] 					m_arrMessage = new byte[1024];
	InetSocketAddress 		m_HotChannel;
	DatagramPacket 			m_pack = new DatagramPacket(m_arrMessage, m_arrMessage.length);
	int 					m_iTOut = 10;
	int  					m_iCallFreq = 2;
	int 					m_iTimerTicks = 0;
	/**
	 * Field initializers run in textual order, so m_iDestPort is already 32230 here.
	 */
	InetSocketAddress 		m_add = new InetSocketAddress(m_iDestPort);
	boolean  				m_bRun = true;
	
	/**
	 * Compares the names of the children of m_Themes without regard to case and returns the value
	 * of the first match; returns null when no themes have arrived or none match.
	 */
	protected
	String QueryTheme(String sName){
		String sResult = null;
		if(m_Themes != null){
			Iterator<Map.Entry<String, XMLTag>> iter = m_Themes.tags();
			while(iter.hasNext()){
				Map.Entry<String, XMLTag> entry = iter.next();
				XMLTag theme = entry.getValue();
				if(theme.getName().equalsIgnoreCase(sName)){
					sResult = theme.getValue();
					break;
				}
				
			}
		}
		return sResult;
	}
	
	public
	void setTOut(int Val){
		m_iTOut = Val;
	}
	
	public
	boolean Reset(){
		try{
			m_dg.close();
			m_dg = null;
			m_Themes = null;
		}
		catch(Exception e){
			
		}
		return Init(m_CallSynchronizer, m_ServerEvents, Log);
	}
	
	
	public 
	void run(){
		while(m_bRun){
			try {
				
				Thread.sleep(100);
				m_CallSynchronizer.post(new HandlerImplementer());
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public 
	boolean Init(	ISynchronizer Sync,
		IServerEvents eventSink,
		ILog log)
	{
		boolean bOk = true;
		m_ServerEvents = eventSink;
		m_CallSynchronizer = Sync;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Datagrams come from the network: keep external entities out of parsing.
		try {
			// Disabling external entities keeps parsing of received datagrams from fetching
			// outside resources.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			m_XmlParser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		Log = log;
		m_Themes = null;
		if(m_dg == null){
			boolean bBound = true;
			try{
				m_dg = new DatagramSocket(m_iClientPort);
					Log.d("@@SK API:", "Client Socket bound to port="+String.valueOf(m_iClientPort));
			}
			catch(Exception e){
				try{
					m_dg = new DatagramSocket(0);
					Log.d("@@SK API", "Client Socket bound to port="+String.valueOf(0));
				}
				catch(Exception eGlob){
					bBound = false;
				}
			}
			if(bBound){
				try{
					// The 50 ms timeout keeps each receive short, so a polling task with nothing
					// to read ends in SocketTimeoutException and onIdle.
					m_dg.setSoTimeout(50);
					int iBufSize = 1024;
					m_dg.setReceiveBufferSize(iBufSize);
					m_CallSynchronizer = Sync;
					if(m_dg !=null){
						start();
					}
					return bOk;
				}
				catch(Exception eFatal){
					
				}
			}
			if(m_dg == null){
				bOk = false;
			}
		}
		return bOk;
	}
	
	// Wraps the message in an envelope, sends it and waits for the reply datagram.
	public 
	byte[] Transact(byte[] toTransact)
	{
		byte[] arrByte = null;
		try{
			String sContent = new String(toTransact);
			String sEnvCheck ;
			if(m_XmlEnvelop != null && m_XmlEnvelop.m_sValue !=null ){
				sEnvCheck = m_XmlEnvelop.m_sValue;
			}
			else{
				sEnvCheck = "req_" + Integer.toString(sm_iSeq++) + "_" + Long.toString(System.currentTimeMillis());
			}
			String sTransact = "<envelop>"+ sEnvCheck + sContent + "</envelop>";
			byte[] arrBytes = sTransact.getBytes();
			// Cleared after one use, so a received envelope value is echoed only by the next
			// outgoing message.
			m_XmlEnvelop = null;
			InetSocketAddress hot = m_HotChannel == null ? m_add : m_HotChannel;
			m_pack.setSocketAddress(hot);
			m_pack.setData(arrBytes);
			m_dg.send(m_pack);
			arrBytes = new byte[1024];	
			m_pack.setData(arrBytes);
			m_dg.receive(m_pack);
			arrByte = m_pack.getData();
		}
		catch(Exception e){
			
		}
		return arrByte;
	}
	
	public
	void close()
	{
		// Clearing the flag first lets run finish after its current sleep even if closing fails,
		// for example on a null socket.
		m_bRun = false;
		try{
			m_dg.close();
			m_dg = null;
			m_iTimerTicks = 0;
			m_bRun = false;
		}
		catch(Exception e){}
	}
	
	public void setServerEventSink(IServerEvents server)
	{
		m_ServerEvents = server;
	}
	
	/**
	 * Builds "<name>value</name>" for each pair, so {"a"} and {"1"} give "<a>1</a>"; returns ""
	 * when Settings is null.
	 */
	static
	String BuildSettings(String[] Settings, String[] Vals){
		
		String sResult = "";
		if(Settings!=null){
			int iLen = Settings.length;
			for(int i=0; i<iLen; ++i){
				sResult += "<";
				sResult += Settings[i];
				sResult +=">";
				sResult += Vals[i];
				sResult += "</"+Settings[i]+">";
			}
		}
		return sResult;
	}
	
	public byte[] SetAThemeTopic(String sName, String sTopic) throws SKRapidDataException
	{
		String tag = "<theme>" + sName + "<topic>" + sTopic + "</topic></theme>";
		return Transact(tag.getBytes()) ;
	}
	
	/**
	 * Stops the polling loop, sends <bye/> and waits for the reply, then closes the socket; any
	 * exception gives null.
	 */
	public byte[] GoodLuck() throws SKRapidDataException
	{
		byte[] arrResult = null;
		try{
			m_bRun = false;
			arrResult = Transact("<bye/>".getBytes());
			m_dg.close();
			m_Themes = null;
		}
		catch(Exception e){
			arrResult = null;
		}
		return arrResult;
	}
	
	public IMediaAccess querySimpleMedia()
	{
		// A MediaAccess is returned only when themes have arrived and one of them is named
		// "media", ignoring case.
		return m_Themes != null && QueryTheme("media") != null ? new MediaAccess() : null;
	}
	
	public IXMLRequest rawRequest()
	{
		return new XMLRequest();
	}
	
	public IInvokeMessage getGenericInvokeMessage()
	{
		return new XMLParametrizedMessage();
	}
	
	private String THEME_START = "<theme>";
	private String THEME_END = "<theme/>"; 
	
	private String TOPIC_END = "<topic/>"; 
	private String TOPIC_START = "<topic>"; 

	/**
	 * Static, so the counter is shared by all clients; it goes up only when Transact creates its
	 * own envelope text.
	 */
	static int sm_iSeq = 0;
	// Polls one datagram, parses it and dispatches the server notification.
	class HandlerImplementer implements  Runnable
	{
		/**
		 * Each task gets a new tree, since run posts a new HandlerImplementer each time.
		 */
		XMLTag arrXmlContent = new XMLTag();
		 public void run()
		 {
			 try{
				 m_dg.setSoTimeout(50);
				 DatagramPacket dpTemp = new DatagramPacket(new byte[1024], 1024);
				 m_dg.receive(dpTemp);
				 byte[] abContent = dpTemp.getData();
				 try{
					 @SuppressWarnings("unused")
					 String sData = new String(abContent);
					 m_XmlEnvelop = null;
					 // Parses only the received length, not the whole 1024-byte buffer.
					 ByteArrayInputStream iStream = new ByteArrayInputStream(abContent, 0,dpTemp.getLength());
					 m_XmlParser.parse(iStream, new HelpParsingXmlBytes(arrXmlContent));
					 // An envelope root is kept for the next Transact, and parsing moves to its
					 // notification child, which may be null.
					 if(arrXmlContent.m_sName.equalsIgnoreCase("envelop")){
						 m_XmlEnvelop = arrXmlContent;
						 arrXmlContent = m_XmlEnvelop.tag("notification"); 
					 }
					 if(arrXmlContent == null){
						 String sError = "<error><![CDATA[absent the notification tag]]></error>"; 
						 // The error reply carries the stored envelope; m_HotChannel is only set
						 // further down, so this goes to the address current at this point.
						 Transact(sError.getBytes()) ;
						 return;
					 }
					 
					 m_sReason = arrXmlContent.getValue();
					 m_sType = arrXmlContent.getName();
					 if(m_sType.equalsIgnoreCase("notification")){
						 if(m_sReason.equalsIgnoreCase("restart") || m_sReason.equalsIgnoreCase("content_update")){
							 // Themes are replaced only on restart or content_update, which is
							 // what querySimpleMedia depends on.
							 m_Themes = (XMLTag) arrXmlContent.query(new String[]{null, "themes"});
						 }
					 }
					 
				 }
				 catch(Exception e){
					 e.getMessage();
				 }
				 // Text of the whole buffer, used for the substring test below regardless of
				 // whether parsing worked.
				 String sContent = new String(dpTemp.getData());
				 m_HotChannel = (InetSocketAddress) dpTemp.getSocketAddress();

				 boolean bIsRestart = false;
				 // Restart is detected by substring on the raw text, so for example
				 // "<notification>restart" raises onRestart even if the parse failed.
				 if(sContent.contains("<notification") && (sContent.contains("restart"))){
					 bIsRestart = true;
				 }
				 
				 if(bIsRestart){
					 m_ServerEvents.onRestart();
					 Log.d("@@SK API:", "Client: replyed restart");
				 }
				 
				 boolean bAreaUp,bAreaMove;
				 bAreaUp = m_sType.equalsIgnoreCase("notification") && m_sReason.equalsIgnoreCase("area_hook_up");
				 bAreaMove = m_sType.equalsIgnoreCase("notification") && m_sReason.equalsIgnoreCase("area_hook_move");
				 // The sink fills the reply, its result becomes "handled", and Send delivers it
				 // through Transact to the notification's sender.
				 if(bAreaUp){
					 AreaHookReply rep = new AreaHookReply("up");
					 boolean bRes = m_ServerEvents.onAreaHookUp(new AreaHookData(arrXmlContent), rep);
					 rep.handled(bRes);
					 rep.m_Message.Send();
				 }
				 
				 if(bAreaMove){
					 AreaHookReply rep = new AreaHookReply("move");
					 boolean bRes = m_ServerEvents.onAreaHookMove(new AreaHookData(arrXmlContent), rep);
					 rep.handled(bRes);
					 rep.m_Message.Send();
				 }
				 
				 // Reset so later requests go to m_add again.
				 m_HotChannel = null;
			 }
			 catch(Exception e){
				 try{
					 m_ServerEvents.onIdle();
				 }
				 catch(Exception ee){
					 
				 }
			 }
		 }
	}
	
}
