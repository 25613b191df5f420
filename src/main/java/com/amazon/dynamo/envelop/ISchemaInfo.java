/*
 * Describes a table schema that can be read from an XML stream or DOM element and written back as
 * XML, and exposes the field names and each field's Java type.
 */
package com.amazon.dynamo.envelop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.w3c.dom.Element;

public interface ISchemaInfo {
	void loadXmlStream(InputStream is) throws DynamoTableInfo.AmazonTableInfoException;
	void serialize2XmlStream(OutputStream os) throws IOException;
	void fromElement(Element el) throws DynamoTableInfo.AmazonTableInfoException;
	public HashMap<String,Class> getFieldsDefinition();
	
	public String[] getFields();

}
