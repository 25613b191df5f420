/*
 * Field access by name; both methods signal problems through AmazonTableInfoException.
 */
package com.amazon.dynamo.envelop;

public interface IAccessFields {
	public void setField(String fieldName,Object value) throws DynamoTableInfo.AmazonTableInfoException;
	Object getField(String fieldName) throws DynamoTableInfo.AmazonTableInfoException;
}
