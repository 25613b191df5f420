/*
 * Loads an XML configuration that fills the bucket transactor's settings and the table schema, and
 * builds a stream listener by reflection. InitAmazonConnections then connects the transactor and
 * the table from a credentials file. Record events from the transactor pass through an inner
 * wrapper that can be paused. While paused, cursor positions are stored so they can be replayed
 * later by index.
 */
package com.amazon.dynamo.envelop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AutomatedDataBundle implements ISchemaInfo
{
     DynamoDBConnection m_Dbconnection = new DynamoDBConnection();
     SimpleBucketTransactor m_FileManager = new SimpleBucketTransactor();
     DynamoTableInfo m_DynamoTB  = new DynamoTableInfo();
     
     String m_sStreamListener = null;
     RecordEventEnvelop m_RecordEvent = new RecordEventEnvelop();
	 
	 Element m_XmlRoot,m_XmlBucket;
	 Document m_XmlDocument; 

	 //implementation of ISchemaInfo ---------------------------
	@Override
	public String[] getFields() {
		// The array is cloned, so callers cannot reorder or overwrite the schema's own field list.
		return m_DynamoTB.getM_schema().m_Fields.clone(); 
	}

	@Override
	public HashMap<String, Class> getFieldsDefinition() {
		// The clone is shallow: the map is new, but its keys and Class values are shared with the
		// schema.
		HashMap<String, Class> copy = (HashMap<String, Class>)m_DynamoTB.getM_schema().getFieldsDefinition().clone();
		return copy;
	}
	 
	//end of implementation of ISchemaInfo --------------------
     @Override
     @SuppressWarnings("unchecked")
	public void loadXmlStream(InputStream is) throws DynamoTableInfo.AmazonTableInfoException    
    {
    	TransformerFromString transformer;
    	try
    	{
    		transformer = TransformerFromString.getInstance();
    		int len = is.available();
        	byte[] bs = new byte[len];
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        	//do not resolve external entities of the configuration document
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			m_XmlDocument = builder.parse(is);
			m_XmlRoot = m_XmlDocument.getDocumentElement();
			m_XmlBucket = (Element)m_XmlRoot.getElementsByTagName("bucket").item(0);
			// Failures while applying the bucket's properties are ignored. The transactor keeps
			// its prior settings and VerifyValidity judges them.
			try{
				Element properties = (Element) m_XmlBucket.getElementsByTagName("properties").item(0);
				XmlUpdateHelper xmlUpdate = new XmlUpdateHelper(SimpleBucketTransactor.class);
				xmlUpdate.UpdateInstance(m_FileManager, properties);
			}
			catch(Exception e)
			{
				
			}
			
			m_FileManager.VerifyValidity();
			String sDownloadDir = m_XmlBucket.getAttribute("download_dir");
			File f = new File(sDownloadDir);
			m_FileManager.m_fAttendedDirectory = f;
			
			Element e= (Element)m_XmlRoot.getElementsByTagName("table_def").item(0);
			m_DynamoTB.getM_schema().fromElement(e);
    	}
    	catch( Exception e)
    	{
    		// Any failure in this first phase is handed to externalException, and the method
    		// returns before any listener is built.
    		DynamoTableInfo.AmazonTableInfoException.externalException(e);
    		return;
    	}
    	
    	// Second phase: every failure here, including a missing stream_listener element, ends in
    	// the empty catch at the bottom. m_IFileListener is then left as it was.
    	try
    	{
	    	Element fileListener = (Element)m_XmlBucket.getElementsByTagName("stream_listener").item(0);
			String sClass = fileListener.getAttribute("class");
			try
			{
				Class c = Class.forName(sClass);
				NodeList list  = fileListener.getElementsByTagName("parameter");
				int nParams = list.getLength();
				int nConstructParams = 0;
				ArrayList<String> ConstructorParameters = new ArrayList<String>();
				HashMap<String, String> fields = new HashMap<String, String>();
				// A parameter without a name is a constructor argument, taken in document order. A
				// named one sets a field after construction. For example, elements (value a),
				// (value b), (name x, value c) give nConstructParams 2 and fields {x=c}.
				for( int i =0 ; i<nParams; i++)
				{
					Element el = (Element) list.item(i);
					String sName = el.getAttribute( "name");
					String sValue = el.getAttribute("value");
					if( sName == null || sName.length() == 0)
					{
						nConstructParams++;
						ConstructorParameters.add( sValue);
					}
					else
					{
						fields.put(sName, sValue);
					}
				}
				
				//lookup for the constructor
				Constructor theCtor = null;
				Constructor ctors[]= c.getDeclaredConstructors();
				Class paramTypes[] = null;
				// The first declared constructor whose parameter count matches is chosen;
				// parameter types are not compared. After the break, paramTypes holds that
				// constructor's types.
				for( Constructor ctor:ctors)
				{
					paramTypes = ctor.getParameterTypes();
					if( paramTypes.length == nConstructParams)
					{
						theCtor = ctor;
						ctor.setAccessible(true);
						break;
					}
				}
				
				//found a constructor with matching amount of parameters - 	create an instance of it
				Object listener;
				if( theCtor != null)
				{
					theCtor.setAccessible(true);
					int index = 0;
					Object params[] = new Object[nConstructParams];
					for( String s:ConstructorParameters)
					{
						// Each string is converted by the transformer registered for the parameter
						// type at the same position.
						TransformerFromString.TransformToObject t =transformer.queryTransformer(paramTypes[index]);
						params[index]= t.Transform( s);
						index++;
					}
					listener = theCtor.newInstance(params);
				}
				else
				{
					// No constructor matched the argument count, so the no-argument constructor is
					// used.
					listener = c.newInstance();
				}
				// A listener that does not implement IIncomingStreamAcceptor fails this cast. The
				// failure is wrapped as BucketException and then swallowed.
				m_FileManager.m_IFileListener = (SimpleBucketTransactor.IIncomingStreamAcceptor)listener;
				Iterator<Map.Entry<String, String>> it = fields.entrySet().iterator();
				while(it.hasNext())
				{
					Map.Entry<String, String> next = it.next(); 
					// getDeclaredField only finds fields declared on the listener's own class, not
					// inherited ones.
					Field fld = c.getDeclaredField(next.getKey());
					Class cType = fld.getType();
					Object value = transformer.queryTransformer(cType).Transform(next.getValue());
					fld.setAccessible(true);
					fld.set(listener, value);
				}
			}
			catch(Exception ec )
			{
				throw new SimpleBucketTransactor.BucketException("error connecting file manager",ec);
			}
			m_DynamoTB.ConnectListeningObject(this);
    	}
    	catch( Exception e) { /* Ignore*/};
    }
	    
    public void InitAmazonConnections( File fCredentials  ) throws SimpleBucketTransactor.BucketException
    {
    	// Backslashes are turned into forward slashes before the file is opened.
    	String s = fCredentials.getAbsolutePath();
    	s = s.replace('\\', '/');
    	fCredentials = new File(s);
    	try
    	{
    		FileInputStream fis = new FileInputStream( fCredentials);
    		m_FileManager.Connect(fis);
    		fis.close();
    		// The credentials file is opened again so the database connection reads it from the
    		// start.
    		fis = new FileInputStream(fCredentials);
    		m_Dbconnection = DynamoDBConnection.createConnection(fis);
    		m_Dbconnection.ConnectTable(m_DynamoTB);
    		// Points the pausing wrapper at the transactor's record event, so events reach it
    		// through m_RecordEvent.
    		m_RecordEvent.m_Implementer = m_FileManager.getRecordEvent();
    		m_DynamoTB.ConnectListeningObject(this);
    	}
    	catch( Exception e)
    	{
    		throw new SimpleBucketTransactor.BucketException("underlying exception ",e);
    	}
    }
    
    @Override
	public void serialize2XmlStream(OutputStream os) throws IOException
    {
    	
    }
    
    @Override
    public void fromElement(Element section) throws DynamoTableInfo.AmazonTableInfoException
    {
    	
    }
   	
    SimpleBucketTransactor getFileManager()
    {
    	return this.m_FileManager;
    }
    
    public DynamoTableInfo getDataTable()
    {
    	return m_DynamoTB;
    }
	    
	IRecordEvent getDataSetListener(){
		return m_RecordEvent;
	    }
	    
	 public void pauseOn()
	    {
		 	this.m_RecordEvent.m_bPause = true;
	    }
	    
	 public void pauseOff()
	    {
		 	this.m_RecordEvent.m_bPause = false;
	    }
	    
	 /**
	  * Returns -1 when no event has been postponed.
	  */
	 public int getIndexOfLastPosponedEvent()
	    {
		 return this.m_RecordEvent.m_PosponedValues.size()-1;
	    }
	    
	 /**
	  * Replays a stored position straight to the implementer, bypassing the pause flag. The entry
	  * stays in the list, and a bad index or missing implementer is silently ignored.
	  */
	 public void firePosponedEvent( int index )
	 {
		 try
		 {
			 Object[] params = this.m_RecordEvent.m_PosponedValues.get( index);
			 this.m_RecordEvent.m_Implementer.onNewCursorPosition(params);
		 }
		 catch( Exception e ) {};
	  }
	    
	    
	 class RecordEventEnvelop implements IRecordEvent
	 {
		 IRecordEvent m_Implementer;
		 ArrayList<Object[]> m_PosponedValues = new ArrayList<Object[]>();
		 boolean m_bPause = false;
		 
		@Override
		public String[] getAttendedFields() {
			return m_Implementer != null? m_Implementer.getAttendedFields():null;
		}

		@Override
		public boolean onDbrecordClosed(Object[] values) throws Exception {
			
			// While paused, a closed record is dropped and reported as false. It is not stored the
			// way cursor positions are.
			return m_Implementer != null && !m_bPause ? m_Implementer.onDbrecordClosed( values):false;
		}

		@Override
		public boolean onNewCursorPosition(Object[] requestedValues)throws Exception 
		{
			// With an implementer set and the pause on, the values are queued and false is
			// returned. With no implementer, they are dropped.
			if( m_Implementer != null) 
				if( !m_bPause)
					return m_Implementer != null  ? m_Implementer.onNewCursorPosition(requestedValues):false;
				else
					this.m_PosponedValues.add(requestedValues);
			
			return false;
		}
		 
	 }
	    

}
