/*
 * Wraps the items of a query, a scan or a supplied collection as a forward cursor whose fields are
 * decoded through the schema's data slots. Each instance registers itself with a registry on
 * construction and removes itself in recycle. Edits follow a set order: BeginBatchUpdate resets
 * state, forward moves to a record, updateField changes the working copy, FinishOnCursor queues
 * that copy as a put, and CommitBatchUpdates sends the queue. A listener, if set, receives the
 * decoded values of its attended fields at each move.
 */
package com.amazon.dynamo.envelop;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.BatchWriteItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.amazonaws.services.dynamodbv2.model.WriteRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet extends schematic implements IAccessFields,DynamoTableInfo.IRegisteredEntry {
	Map<String, AttributeValue> m_CurrentRecord;
	HashMap<String,Integer> m_Bookmarks=new HashMap<String,Integer>();
	AmazonDynamoDBClient m_connection=null;
	IRecordEvent m_IRecordEvent=null;
	ScanResult m_ScanResult=null;
	QueryResult m_QueryResult=null;
	ArrayList<WriteRequest> m_Updates=new ArrayList<WriteRequest>();
	long m_nManageindex=-1;
	/**
	 * Counts records reached by forward since the last reset; it is 1 after the first record.
	 */
	int m_iMarker=0;
	DynamoTableInfo.IRegistry m_IRegistry;
	/**
	 * Working copy of the current record plus pending edits; it becomes the item of the next
	 * queued put.
	 */
	HashMap<String,AttributeValue> m_update=new HashMap<String, AttributeValue>();
	int m_nUpdates=0;
	
	
	Iterator<Map<String, AttributeValue>> m_it;
	String[] m_arrAttendedFields;

	Collection<Map<String, AttributeValue>> m_DataSet;
	DataSet(AmazonQuery q,QueryResult res){
		m_connection=q.m_connection;
		setM_schema(q.getM_schema());
		m_IRecordEvent=q.m_IRecordEvent;
		m_IRegistry=q.m_IDSRegistry;
		m_IRegistry.Register(this);
		m_QueryResult=res;
		m_DataSet = res.getItems();
		m_it = m_DataSet.iterator();
		ResetCursor();
		if (m_IRecordEvent!=null) m_arrAttendedFields=m_IRecordEvent.getAttendedFields();		
	}
	DataSet(AmazonQuery q,ScanResult res){
		m_connection=q.m_connection;
		setM_schema(q.getM_schema());
		m_IRecordEvent=q.m_IRecordEvent;
		m_IRegistry=q.m_IDSRegistry;
		m_IRegistry.Register(this);
		m_ScanResult=res;
		
		
		m_DataSet = res.getItems();
		m_it = m_DataSet.iterator();
		ResetCursor();
		if (m_IRecordEvent!=null) m_arrAttendedFields=m_IRecordEvent.getAttendedFields();		
	}
	
	/**
	 * Elements are used as attribute-value maps through an unchecked cast, and a new Registry of
	 * the table is used instead of a query's.
	 */
	DataSet(DynamoTableInfo table,Collection<?> collection){ // this dataset explained by a collection of bean objects
		m_connection=table.m_connection;
		setM_schema(table.getM_schema());
		m_IRecordEvent=table.m_IRecordEvent;
		m_IRegistry=table.new Registry();
		m_IRegistry.Register(this);
		m_DataSet=(Collection<Map<String, AttributeValue>>)collection;
		m_it = m_DataSet.iterator();
		ResetCursor();
		if (m_IRecordEvent!=null) m_arrAttendedFields=m_IRecordEvent.getAttendedFields();		
}
	
	public long getManagedIndex(){return m_nManageindex;}
	public void setBookmark(String s){
		m_Bookmarks.put(s, m_iMarker);
	}
	
	public int goTo(String s){
		if (!m_Bookmarks.containsKey(s)) return -1;
		// The iterator is not rewound here; setUpdateCursor counts from wherever the iterator
		// stands.
		return setUpdateCursor(m_Bookmarks.get(s));
	}
	public boolean forward() throws DynamoTableInfo.AmazonTableInfoException{
		// At the end the current record is left as it was and no event fires.
		if (m_it.hasNext()!=true) return false;
		m_CurrentRecord=m_it.next();
		// While edits are pending the working copy is not replaced, so unfinished edits carry over
		// to the next record.
		if (m_nUpdates<=0) m_update=new HashMap<String, AttributeValue>(m_CurrentRecord);
		m_iMarker++;
		fireNewCursorEvents();
		return true;
	}
	
	private void fireNewCursorEvents()throws DynamoTableInfo.AmazonTableInfoException{
		if ((m_IRecordEvent==null)||(m_arrAttendedFields==null)||(m_arrAttendedFields.length==0)) return;
		Object arrRequested[]=new Object[m_arrAttendedFields.length];
		int index=0;
		// Decoding runs outside the try, so a getField exception stops the event, while exceptions
		// from the listener are swallowed.
		for (String s:this.m_arrAttendedFields) arrRequested[index++]=this.getField(s);
		try {
			m_IRecordEvent.onNewCursorPosition(arrRequested);
		} catch (Exception e) {
		
		}
	}
	
	@Override
	public Object getField(String sField) throws DynamoTableInfo.AmazonTableInfoException {
		// A field missing from the record passes null to the slot's decode.
		AttributeValue val=m_CurrentRecord.get(sField);
		DynamoTableInfo.dataSlot slot=getM_schema().m_DataSchema.get(sField);
		if (slot==null) DynamoTableInfo.AmazonTableInfoException.undefinedField(sField);
		return slot.m_IOperator.decode(val);
	}

	public void ResetCursor(){
		// Starts again from the first item and drops queued puts, pending edits and bookmarks;
		// m_CurrentRecord keeps the last record read.
		m_it= m_DataSet.iterator();
		m_nUpdates=0;
		m_Updates.clear();
		m_iMarker=0;
		m_Bookmarks.clear();
	}
	
	public int  setUpdateCursor(int iPos){
		int index=-1;
		while ((m_it.hasNext())&&((index++ <iPos))) m_CurrentRecord=m_it.next();
		m_update=new HashMap<String, AttributeValue>();
		// m_update is refilled only when the count matches, and then only with schema fields
		// present in the record; otherwise it stays empty.
		if (index==iPos) {
			Iterator<Map.Entry<String, DynamoTableInfo.dataSlot>> it=getM_schema().m_DataSchema.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry<String, DynamoTableInfo.dataSlot> next= it.next();
				AttributeValue val=m_CurrentRecord.get(next.getKey());
				if (val==null) {
					val=next.getValue().Put(null).m_value;
					continue;
				}
				m_update.put(next.getKey(), val);
			}
		}
		return index;
	}
	
	public void updateField(String sName,Object value) throws DynamoTableInfo.AmazonTableInfoException{
		DynamoTableInfo.dataSlot slot=getM_schema().m_DataSchema.get(sName);
		if (slot==null) DynamoTableInfo.AmazonTableInfoException.undefinedField(sName);
		// value must be non-null, because its class is read.
		Class clType=value.getClass();
		Class supported[]=slot.m_IOperator.handledClasses();
		// Names found in m_Attributes go to attemptToChangeKeyField instead of being updated.
		if (getM_schema().m_Attributes.get(sName)!=null) DynamoTableInfo.AmazonTableInfoException.attemptToChangeKeyField(sName);
		// Types match by exact class name, so a subclass of a handled class falls through to
		// illegalType.
		for (Class c:supported) if (c.getName().equals(clType.getName())){
			m_update.put(sName, slot.m_IOperator.generate(value));	
			m_nUpdates++;
			return;
		}
		DynamoTableInfo.AmazonTableInfoException.illegalType(clType);
	}
	
	public void FinishOnCursor(){
		if (m_nUpdates<=0) return;
		// Relies on WriteRequest equality: a put whose item equals one already queued is not added
		// again.
		if (!m_Updates.contains(new WriteRequest().withPutRequest(new PutRequest().withItem(m_update)))) {
			// if resets to the same values dont overwrite
			WriteRequest wr=new WriteRequest();
			PutRequest putRequest=new PutRequest();
			// The item is copied, so later edits to m_update do not change the queued put.
			putRequest.setItem(new HashMap<String, AttributeValue>(m_update));
			wr.setPutRequest(putRequest);
			m_Updates.add(wr);
		}
		// Clearing the count lets the next forward replace m_update with a fresh copy.
		m_nUpdates=0;
	}
	
	public void BeginBatchUpdate(){
		m_Updates.clear();
		m_nUpdates=0;
		m_update.clear();
		ResetCursor();
	}
	/**
	 * Sends all queued puts for this table in requests of up to 25 items, resending unprocessed
	 * items. The queue is not cleared afterwards.
	 */
	public void CommitBatchUpdates(){
		// Sends at most 25 puts per request; 60 queued puts go out as 25, 25 and 10.
		for (int i=0;i<m_Updates.size();i+=25){
			BatchWriteItemRequest batchWrite=new BatchWriteItemRequest();
			HashMap<String, List<WriteRequest>> batch=new HashMap<String, List<WriteRequest>>();
			batch.put(getM_schema().m_sTable, new ArrayList<WriteRequest>(m_Updates.subList(i, Math.min(i+25, m_Updates.size()))));
			batchWrite.setRequestItems(batch);
			Map<String, List<WriteRequest>> unprocessed=m_connection.batchWriteItem(batchWrite).getUnprocessedItems();
			// Unprocessed items are resent at once and again until none remain, with no pause or
			// retry limit.
			while ((unprocessed!=null)&&(!unprocessed.isEmpty()))
				unprocessed=m_connection.batchWriteItem(new BatchWriteItemRequest().withRequestItems(unprocessed)).getUnprocessedItems();
		}
	}
	
	@Override
	public void setField(String s, Object o)throws DynamoTableInfo.AmazonTableInfoException {
		updateField(s,o);
	}
	
	public void Register(DynamoTableInfo.IRegistry IDSRegistry){
		IDSRegistry.Register(this);
		m_IRegistry=IDSRegistry;
	}
	
	@Override
	public void recycle() {
		m_IRegistry.Remove(this);
	}
	@Override
	public void Register(long id) {
		// Stores the id given at registration; getManagedIndex and getRegindex both return it.
		m_nManageindex=id;
	}
	
	@Override
	public Class dataType() {
		return getClass();
	}
	@Override
	public long getRegindex() {
		return m_nManageindex;
	}
	
}
