package com.amazon.dynamo.envelop;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.Element;

/**
 * Update instance in according to XML definition that specifies attribute values
 */
public class XmlUpdateHelper
{
	Field[] m_flds;
	XmlUpdateHelper(Class c)
	{
		m_flds = c.getDeclaredFields();
	}
	
	/**
	 * Update instance with data from specified XML
	 * @param o - instance to update
	 * @param xmlsrc - XML element that contains definition
	 */
	void UpdateInstance(Object o, Element xmlsrc)
	{
		// Fields whose type has no transformer, or whose attribute is absent, keep their current
		// value.
		TransformerFromString transfromer = TransformerFromString.getInstance();
		for(Field f: m_flds)
		{
			Class clType = f.getType();
			String sAttr = xmlsrc.getAttribute(f.getName());
			// DOM getAttribute returns an empty string for a missing attribute, so this skips
			// absent attributes.
			if(sAttr!=null && sAttr.length()>0)
			{
				TransformerFromString.TransformToObject convert = transfromer.queryTransformer(clType);
				if(convert!=null)
				{
					try
					{
						// Conversion or access failures are printed, and the loop goes on to the
						// next field.
						f.setAccessible(true);
						f.set(o, convert.Transform(sAttr));
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					} catch (IllegalAccessException e)
					{
						e.printStackTrace();
					} catch (InvocationTargetException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

}
