/*
 * Builds DynamoDB put requests for the one table described by the inherited schema, either one row
 * at a time or as a queued batch. Values enter through setField or SetFields, which check them
 * against the schema's data slots. CommitRowRecord sends a single PutItem after an optional
 * IRecordEvent veto, while EndRowRecordInBatch queues rows and CommitBatchRecords sends them. Both
 * paths check that all key attributes are set first. The object is tracked in a DynamoTableInfo
 * registry, and recycle or a successful single-row commit removes it.
 */
package com.amazon.dynamo.envelop;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.BatchWriteItemRequest;
import com.amazonaws.services.dynamodbv2.model.BatchWriteItemResult;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutRequest;
import com.amazonaws.services.dynamodbv2.model.WriteRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class encapsulating table put item request construction capabilities. 
 * It has a presend notifier variable; 
 *
 *@see 
 {@link #m_IRecordEvent}.
 **/  
public class InsertRequest extends schematic
implements IAccessFields, DynamoTableInfo.IRegisteredEntry{
	HashMap< String,  AttributeValue> m_PutItems = new  HashMap< String,  AttributeValue>();
	AmazonDynamoDBClient m_connection=null;
	IRecordEvent m_IRecordEvent;
	ArrayList<WriteRequest> m_BatchWrite = new ArrayList<WriteRequest>();
	/**
	 * Only Update fills this, from the record event; while it is null, a row commit treats the row
	 * as approved even when an event is set.
	 */
	String[] m_arrAttendedFields=null;
	DynamoTableInfo.IRegistry m_IRegistry;
	/**
	 * Stays -1 until Register stores the registry index.
	 */
	long m_nManageindex=-1;
	InsertRequest() { }
	
	@Override
	public void setField(String fieldName,Object value) throws DynamoTableInfo.AmazonTableInfoException{
		DynamoTableInfo.dataSlot unit=getM_schema().m_DataSchema.get(fieldName);
		if (unit==null)DynamoTableInfo.AmazonTableInfoException.undefinedField(fieldName);
		// The value's runtime class must equal the slot type exactly; a subclass or a different
		// boxed type goes to wrongType.
		if (unit.m_Type.equals(value.getClass())){
				m_PutItems.put(fieldName,  unit.Put(value).m_value);
		}else{
			DynamoTableInfo.AmazonTableInfoException.wrongType(value.getClass(), fieldName);
		}
	}

	@Override
	public void recycle() {
		m_IRegistry.Remove(this);
	}
	
	public void SetFields(String[] arrFields,Object[] arrValues) throws DynamoTableInfo.AmazonTableInfoException{
		int index=0;
		for (String field:arrFields){
			setField(field,arrValues[index++]);
		}
	}
	public void BeginRowRecord(){
		// Makes a new map rather than clearing the old one, so the map just given to a queued
		// PutRequest is left alone.
		m_PutItems = new  HashMap< String,  AttributeValue>();
	}
	public void beginBatchInsert(){
		m_BatchWrite.clear();
		BeginRowRecord();
	}
	public void EndRowRecordInBatch() throws DynamoTableInfo.AmazonTableInfoException{

		CheckSchemavalid();
		WriteRequest writeReq = new WriteRequest();
		PutRequest pr=new PutRequest().withItem(m_PutItems);
		writeReq.setPutRequest(pr);
		m_BatchWrite.add(writeReq);		
		BeginRowRecord();
	}
	/**
	 * Queued rows go in requests of up to 25 items, as DynamoDB accepts at most 25 items per batch
	 * write.
	 */
	public void CommitBatchRecords(){
		for (int i=0; i<m_BatchWrite.size(); i+=25){
			// For example, 60 queued requests go out as slices 0-24, 25-49 and 50-59, each copied
			// into its own list.
			BatchWriteItemRequest batchWrite = prepareBatchWrite(new ArrayList<WriteRequest>(m_BatchWrite.subList(i, Math.min(i+25, m_BatchWrite.size()))));
			BatchWriteItemResult result = m_connection.batchWriteItem(batchWrite);
			// Items DynamoDB did not write are sent again, as returned, until the result lists
			// none.
			while (result.getUnprocessedItems()!=null && !result.getUnprocessedItems().isEmpty()){
				result = m_connection.batchWriteItem(new BatchWriteItemRequest().withRequestItems(result.getUnprocessedItems()));
			}
		}
		// The queue is cleared only after every slice is sent; if a call throws, the requests stay
		// in m_BatchWrite.
		beginBatchInsert();
	}
	protected BatchWriteItemRequest prepareBatchWrite(List<WriteRequest> writes){
		BatchWriteItemRequest batchWrite = new BatchWriteItemRequest();
		HashMap<String,  List<WriteRequest>> batch= new HashMap<String,  List<WriteRequest>>();
		batch.put(getM_schema().m_sTable,  writes);
		batchWrite.setRequestItems(batch);
		return batchWrite;
	}
	private boolean fireRecordPresend() throws DynamoTableInfo.AmazonTableInfoException {
		boolean fired=false;
		// With no handler or no attended fields, the row counts as approved.
		if ((m_IRecordEvent!=null)&&(m_arrAttendedFields!=null)&&(m_arrAttendedFields.length>0)){
			Object[] arrRequested = new Object[m_arrAttendedFields.length];
			int index=0;
			for (String s:m_arrAttendedFields){
				// The handler gets the decoded values in the order of the attended field names.
				arrRequested[index++]=this.getField(s);
			}
			try{
				fired=m_IRecordEvent.onDbrecordClosed(arrRequested);
			}catch (Exception e){
				DynamoTableInfo.AmazonTableInfoException.externalException(e);
			}
		}else{ fired=true;}
		return fired;			
	}
	
	public void CommitRowRecord() throws DynamoTableInfo.AmazonTableInfoException{

		Set<Map.Entry<String, DynamoTableInfo.dataSlot>> itKeys = getM_schema().m_DataSchema.entrySet();
		// If the handler returns false, nothing is sent and the object stays registered.
		if ((m_IRecordEvent==null)||(fireRecordPresend())){
			Iterator<Map.Entry<String, DynamoTableInfo.dataSlot>> it= itKeys.iterator();
			while (it.hasNext()){
				Map.Entry<String, DynamoTableInfo.dataSlot> entry=it.next();
				// Copies every schema slot's current value, replacing entries of the same name set
				// earlier through setField.
				m_PutItems.put(entry.getKey(), entry.getValue().m_value);
			}
			CheckSchemavalid();
			PutItemRequest putItemRequest = new PutItemRequest(getM_schema().m_sTable, m_PutItems);
			m_connection.putItem(putItemRequest);
			m_IRegistry.Remove(this);
		}
	}
	private void CheckSchemavalid() throws DynamoTableInfo.AmazonTableInfoException {
		Set<String> keyset=getM_schema().m_Attributes.keySet();
		Iterator<String> itKeys= keyset.iterator();
		while (itKeys.hasNext()){
			String sNext=itKeys.next();
			// Each key attribute must be in the pending item and its schema slot must hold a
			// value; the slot lookup assumes every attribute name is also in m_DataSchema.
			if (!m_PutItems.containsKey(sNext)){
				DynamoTableInfo.AmazonTableInfoException.keyNotSet(sNext);
			}
			DynamoTableInfo.dataSlot unit=getM_schema().m_DataSchema.get(sNext);
			if (unit.m_value==null){
				DynamoTableInfo.AmazonTableInfoException.keyNotSet(sNext);
			}
		}

	}


	@Override
	public Object getField(String fieldName) throws DynamoTableInfo.AmazonTableInfoException {
		DynamoTableInfo.dataSlot unit=getM_schema().m_DataSchema.get(fieldName);
		// Decodes the slot's stored value back to a Java value; fieldName must be in the schema,
		// since a missing slot is not checked here.
		Object value=unit.m_IOperator.decode(unit.m_value);
		return value;
	}
	public void Update() {
		if (m_IRecordEvent!=null){
			m_arrAttendedFields=m_IRecordEvent.getAttendedFields();
		}
	}
	@Override
	public void Register(long id) {
		m_nManageindex=id;
	}
	@Override
	public Class dataType() {
		return this.getClass();
	}
	@Override
	public long getRegindex() {
		return m_nManageindex;
	}


	
}
