/*
 * Wraps one schema object and exposes it through IHasSchema; getSchema returns the current
 * instance, which is a new schema until setM_schema replaces it.
 */
package com.amazon.dynamo.envelop;

public class schematic implements IHasSchema
{
	schema m_schema = new schema();
	
	@Override
	public ISchemaInfo getSchema()
	{
		return this.getM_schema();
	}

	public schema getM_schema()
	{
		return m_schema;
	}

	public void setM_schema(schema m_schema)
	{
		this.m_schema = m_schema;
	}
}
