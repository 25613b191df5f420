/*
 * Keeps field values in an in-memory map, allowing reads and writes only for names listed in
 * m_admittedKeys and passing any other name to undefinedField.
 */
package com.amazon.dynamo.envelop;

import java.util.HashMap;

//Non-persistable fake stub
public class AccessFieldsImplFake implements IAccessFields
{
	/**
	 * Must be assigned before any get or set call, because both loops iterate it directly and a
	 * null array throws NullPointerException.
	 */
	public String[] m_admittedKeys;	// to set keys list externally
	HashMap<String, Object> m_Flds = new HashMap<String, Object>();
	@Override
	public Object getField(String name) throws DynamoTableInfo.AmazonTableInfoException {
		// An admitted key that was never set returns null from the map.
		for (String key : m_admittedKeys)	// for admitted keys 
			if (name.equals(key))
				return m_Flds.get(key);
		DynamoTableInfo.AmazonTableInfoException.undefinedField(name);	// reports unknown field
		return null;	
	}
	@Override
	public void setField(String name, Object value)
			throws DynamoTableInfo.AmazonTableInfoException {
		for (String key : m_admittedKeys)
			if (name.equals(key))
			{
				m_Flds.put(key, value);
				return;	
			}
		DynamoTableInfo.AmazonTableInfoException.undefinedField(name);			
	}
}
