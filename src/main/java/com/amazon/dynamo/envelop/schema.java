package com.amazon.dynamo.envelop;

import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ScalarAttributeType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Dynamic table schema describes amazon dynamo table definition with strict specified attributes domain, its type
 *  and key assignment; 
 */
public class schema implements ISchemaInfo
{
	/**
	 * Stays empty until buildTypeLib runs; before that, DefineSchemaEntry and fromElement find no
	 * converter for any type.
	 */
	static HashMap<Integer, DynamoTableInfo.IValue> sm_TypeLib = new HashMap<Integer, DynamoTableInfo.IValue>();
	static DynamoTableInfo.IValue[] sm_Values = {new DynamoTableInfo.IntegerValue(),		new DynamoTableInfo.StringValue(), 		new DynamoTableInfo.IntegerArrayValue(), 
								new DynamoTableInfo.StringArrayValue(), 	new DynamoTableInfo.ByteBufferValue(), 	new DynamoTableInfo.DateValue(), 
								new DynamoTableInfo.SetValue()};
	/**
	 * Null until Populate runs through Validate. It follows m_DataSchema insertion order.
	 */
	String[] m_Fields;
	String m_sTable; 
	//	Key definition:
	LinkedHashMap<String, TableAttributeInfo> m_Attributes = new LinkedHashMap<String, TableAttributeInfo>();
	//	Attribute definition:
	LinkedHashMap<String, DynamoTableInfo.dataSlot> m_DataSchema = new LinkedHashMap<String, DynamoTableInfo.dataSlot>(); 
	//	Table definition:
	HashMap<String, Class> m_Info = new HashMap<String, Class>();
	
	/**
	 * Populate information by fields for the table. The names of attributes are copied to fields
	 * and their data types are added to the definition map.
	 */
	void Populate()
	{
		// The field names and m_Info are rebuilt from m_DataSchema, so they include key attributes
		// that were also defined as fields.
		m_Fields = new String[m_DataSchema.size()];
		Iterator<Map.Entry<String, DynamoTableInfo.dataSlot>> it = m_DataSchema.entrySet().iterator();
		int index = 0;
		while(it.hasNext())
		{
			Map.Entry<String, DynamoTableInfo.dataSlot> curr = it.next();
			m_Fields[index] = curr.getKey();
			m_Info.put(curr.getKey(), curr.getValue().m_Type);
			++index;
		}
	}

	/**
	 * Provide list of table fields.
	 * @return list of field names
	 */
	@Override
	public String[] getFields()
	{
		// Copies are returned, so callers cannot change the schema's own arrays or maps.
		return m_Fields.clone();
	}
	
	/**
	 * Provide map to metadata about table attributes
	 */
	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, Class> getFieldsDefinition()
	{
		return (HashMap<String, Class>)m_Info.clone();
	}

	/**
	 * Write-out XML fragment that contains schema definition. 
	 * @return the fragment as a string.
	 */
	String toXML()
	{
		StringBuilder helper = new StringBuilder();
		helper.append("<schema>");
		helper.append("<keys>");
		Iterator<Map.Entry<String, TableAttributeInfo>> it = m_Attributes.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<String, TableAttributeInfo> entry = it.next();
			// %c with '"' writes the quote characters around each attribute value. Keys appear in
			// definition order because the map is a LinkedHashMap.
			String sKey = String.format("<key name=%c%s%c type=%c%s%c scalar_type=%c%s%c />", 
									'"', entry.getKey(), '"',
									'"', entry.getValue().m_KeyType.toString(), '"',
									'"', entry.getValue().m_ScalarType.toString(), '"'
									);
			helper.append(sKey);
		}
		helper.append("</keys>");
		helper.append("<fields>");
		Iterator<Map.Entry<String, DynamoTableInfo.dataSlot>> itF = m_DataSchema.entrySet().iterator();
		while(itF.hasNext())
		{
			Map.Entry<String, DynamoTableInfo.dataSlot> entry = itF.next();
			String sFld = String.format("<field name=%c%s%c type=%c%s%c  />", 
									'"', entry.getKey(), '"',
									'"', entry.getValue().m_Type.getName(), '"'
									);
			helper.append(sFld);
		}
		helper.append("</fields>");
		helper.append("</schema>");
		return helper.toString();
	}
	
	/**
	 * Load schema information from specified input stream
	 * @param is - input stream to read information
	 * @throws DynamoTableInfo.AmazonTableInfoException 
	 */
	@Override
	public void loadXmlStream(InputStream is) throws DynamoTableInfo.AmazonTableInfoException
	{
		Element root = null;
		try
		{
			int len = is.available();
			byte[] bs = new byte[len];

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//	Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			// The parser reads directly from the stream.
			Document doc = factory.newDocumentBuilder().parse(is);
			root = doc.getDocumentElement();
		}
		catch(Exception e)
		{
			DynamoTableInfo.AmazonTableInfoException.externalException(e);
		}
		fromElement(root);
	}

	/**
	 * Load schema information from specified XML root element.
	 * @param root - a Document element.
	 * @throws DynamoTableInfo.AmazonTableInfoException 
	 */
	@Override
	public void fromElement(Element root) throws DynamoTableInfo.AmazonTableInfoException
	{
		try
		{
			m_sTable = root.getAttribute("name");
			// getElementsByTagName searches all descendants, so key elements nested anywhere under
			// root are picked up.
			NodeList keys = root.getElementsByTagName("key");
			int nKeys = keys.getLength();
			int i;
			for(i=0; i < nKeys; ++i)
			{
				Element key = (Element)keys.item(i);
				String sName = key.getAttribute("name");
				String type = key.getAttribute("type");
				String scalar_type = key.getAttribute("scalar_type");
				// An unknown or empty scalar_type makes fromValue throw; that exception is handled
				// by the catch below.
				ScalarAttributeType t = ScalarAttributeType.fromValue(scalar_type);
				TableAttributeInfo info = new TableAttributeInfo(sName, t);
				if(!type.isEmpty())
				{
					info.m_KeyType = KeyType.fromValue(type);
				}
				m_Attributes.put(sName, info);
			}
			
			NodeList fields = root.getElementsByTagName("field");
			int nFields = fields.getLength();
			for(i = 0; i< nFields; ++i)
			{
				Element key = (Element)fields.item(i);
				String sName = key.getAttribute("name");
				String sType = key.getAttribute("type");
				// The field type must be a loadable class name whose name is registered in
				// sm_TypeLib.
				Class c = Class.forName(sType);
				DynamoTableInfo.IValue IConvertor = sm_TypeLib.get(c.getName().hashCode());
				if(IConvertor==null)
				{
					DynamoTableInfo.AmazonTableInfoException.illegalType(c);
				}
				DynamoTableInfo.dataSlot slot = new DynamoTableInfo.dataSlot(c, IConvertor);
				m_DataSchema.put(sName, slot);
			}
		}
		catch(Exception e)
		{
			DynamoTableInfo.AmazonTableInfoException.externalException(e);
		}
		// Every key name must also be a field; only after that check does Populate fill m_Fields
		// and m_Info.
		this.Validate();
	}

	/**
	 * Serialize the schema instance into output stream. XML is used as a format
	 * @param os - target output stream to store table information in XML format
	 * @throws IOException
	 */
	@Override
	public void serialize2XmlStream(OutputStream os) throws IOException
	{
		String s = String.format("<table_def name=%c%s%c>%s</table_def>", '"', this.m_sTable,'"',this.toXML());
		// Uses the platform default charset.
		os.write(s.getBytes());
		// Closes the caller's stream, so nothing can be written to it afterwards.
		os.close();
	}
	
	/**
	 * Check the object and throw an AmazonTableInfoException in cas of any error
	 * @throws DynamoTableInfo.AmazonTableInfoException
	 */
	void Validate() throws DynamoTableInfo.AmazonTableInfoException
	{
		Set<String> keyset = m_Attributes.keySet();
		Iterator<String> itKeys = keyset.iterator();
		while(itKeys.hasNext())
		{
			String sNext = itKeys.next();
			if(!m_DataSchema.containsKey(sNext))
			{
				DynamoTableInfo.AmazonTableInfoException.keyNotSet(sNext);
			}
		}
		Populate();

	}

	static void buildTypeLib()
	{
		// Repeated calls re-put the same converters, so running it twice gives the same map.
		synchronized(sm_TypeLib)
		{
			for(DynamoTableInfo.IValue v: sm_Values)
			{
				Class[] supported = v.handledClasses();
				for(Class c: supported)
				{
					sm_TypeLib.put(c.getName().hashCode(), v);
				}
			}
		}
	}
	
	/**
	 * Controls the key count: a hash type key is refused when more than two keys are already defined.
	 * @param keyType - a new keys setup. The type to verify for consistent states
	 * @param sName - key name. is used for signal exception
	 * @throws DynamoTableInfo.AmazonTableInfoException - if found out an non-consistency
	 */
	void ControlKeysConsistence(KeyType keyType, String sName) throws DynamoTableInfo.AmazonTableInfoException
	{
		if(keyType.equals(KeyType.HASH))
		{
			// This runs before the new key is added, so it counts existing keys only. Example:
			// with three keys already defined, another HASH key is refused, while RANGE keys are
			// never checked here.
			if(m_Attributes.size() > 2)
			{
				DynamoTableInfo.AmazonTableInfoException.tooManyKeys(m_Attributes.size());
			}
		}
	}
	
	
	/**
	 * Define a scheme item as a key or just an regular attribute
	 * @param sName - item (column) name as in dymanodb table
	 * @param cType - data type (class) to map the column
	 * @param keyType - type of key this column (attribute) represent. If this parameter is not null then the column
	 * is also defined as a key of the table
	 * @throws DynamoTableInfo.AmazonTableInfoException - in case of uncompliant of the item to all rest of the schema
	 */
	public void DefineSchemaEntry(String sName, Class cType, KeyType keyType) throws DynamoTableInfo.AmazonTableInfoException
	{
		// The lookup uses the class-name hash code, the same key buildTypeLib stores under.
		DynamoTableInfo.IValue convertor = sm_TypeLib.get(cType.getName().hashCode());
		if(convertor==null)
		{
			DynamoTableInfo.AmazonTableInfoException.illegalType(cType);
		}
		if(keyType!=null)
		{
			//	Throws or controls consistence:
			ControlKeysConsistence(keyType, sName);
			//	Add a new key definition
			TableAttributeInfo attr = new TableAttributeInfo(sName, keyType, convertor.AttributeTypeSuffix());
			// Redefining an existing name replaces its entry and keeps its original position in
			// the map.
			m_Attributes.put(sName, attr);
		}
		DynamoTableInfo.dataSlot slot = new DynamoTableInfo.dataSlot(cType, convertor);
		// Keys are added as data slots too, so entries built here always pass the key check in
		// Validate.
		m_DataSchema.put(sName, slot);
	}

}
