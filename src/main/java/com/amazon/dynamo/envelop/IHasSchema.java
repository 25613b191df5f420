/*
 * Exposes the schema description, as an ISchemaInfo, that an object carries.
 */
package com.amazon.dynamo.envelop;

public interface IHasSchema {
	ISchemaInfo getSchema();
}
