/*
 * Collects DynamoDB key schema elements from table attribute descriptions and writes them into a
 * CreateTableRequest. Update replaces the collected keys and skips attributes that give no key
 * element. keysTorequest needs a request set by the constructor or AttachRequest.
 */
package com.amazon.dynamo.envelop;

import com.amazonaws.services.dynamodbv2.model.CreateTableRequest;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class KeySet {
	ArrayList<KeySchemaElement> mKeys = new ArrayList<KeySchemaElement>();
	CreateTableRequest m_createRequest ;
	
	KeySet() {};
	KeySet(CreateTableRequest req) {m_createRequest=req;};
	public KeySet AttachRequest(CreateTableRequest req){this.m_createRequest=req;return this;};
	void Update(Collection<TableAttributeInfo> info){
		mKeys.clear();
		Iterator<TableAttributeInfo> it = info.iterator();
		while (it.hasNext()){
			KeySchemaElement  schema=it.next().toKeySchemaElement();
			if (schema!=null)
			mKeys.add(schema);
		}
	};
	void keysTorequest(){
		m_createRequest.withKeySchema(mKeys);
	}

}
