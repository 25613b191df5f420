/*
 * Builds a DynamoDB table definition from a class marked with @DynamoDBTable, commits it, and
 * blocks until the commit reports back. HandleClass reads the table name and adds one schema entry
 * for each property that has a hash key, range key or attribute annotation. It then attaches a
 * GenerateTableObserver as the table info's listener, starts the commit and waits on the observer.
 * The observer passes each event on to the caller's observer and wakes the waiting thread when the
 * result arrives.
 */
package com.amazon.dynamo.envelop;

import bridalia.com.AsynchronousTask;
import bridalia.com.ITaskProgressReport;
import bridalia.com.ITaskSchedulingEvents;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.lanbelor.utilities.Reflection;
import com.lanbelor.utilities.getters_setters;

import java.util.Collection;
import java.util.HashMap;

public class Class2Table {
	private static final String NOT_ANNOTATED_CLASS="Class2Table.NOT_ANNOTATED",
	WRONG_PARAM_LIST="Class2Table.WRONG_PARAM_LIST";
	DynamoDBConnection m_connection;
	/**
	 * Holds the task started by the last CommitTable call, taken from the table info after the
	 * commit begins.
	 */
	AsynchronousTask m_AsyncTask;
	static HashMap<Class,String> sm_KnownClasses=new HashMap<Class,String>();
	
	Class2Table(DynamoDBConnection conn){m_connection=conn;}
	class GenerateTableObserver implements ITaskSchedulingEvents{
		ITaskSchedulingEvents m_Events;
		DynamoTableInfo.CommitTableResult m_result;
		Object m_Sync=new Object();
		/**
		 * True from beginExecuting until result.
		 */
		volatile boolean m_bPending=false;
		boolean m_bDone=false;
		public void beginExecuting(){
			m_bPending=true;
			if (m_Events!=null) m_Events.beginExecuting();
		}
		public void result(Object o){
			// The result is stored before m_bDone is set under m_Sync, so getResult sees it once
			// woken.
			m_result=(DynamoTableInfo.CommitTableResult)o;
			if (m_Events!=null) m_Events.result(o);
			m_bPending=false;
			synchronized(m_Sync){
				m_bDone=true;
				m_Sync.notifyAll();
			}
		}
		/**
		 * Only forwards the exception; m_bDone stays false, so a waiting getResult runs to its
		 * timeout and returns whatever result is stored, null if none.
		 */
		public void onException(Exception e) {
			if (m_Events!=null) m_Events.onException(e);
		}
		/**
		 * Waits at most 100000 ms (100 s) until a commit result arrives. It returns null if no
		 * result came by then. An interrupt is printed and ends the wait early.
		 */
		DynamoTableInfo.CommitTableResult getResult(){
			synchronized (m_Sync) {
				long end=System.currentTimeMillis()+100000L;
				long left;
				// The deadline is fixed once, so a spurious wakeup waits only for the time left,
				// and m_bDone is checked first, so a result that arrived before the wait is not
				// missed.
				while (!m_bDone && (left=end-System.currentTimeMillis())>0) {
					try {
						m_Sync.wait(left);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			return m_result;
		}
	}
	
	public DynamoTableInfo.CommitTableResult HandleClass(Class c,ITaskSchedulingEvents IScheduleObserver,ITaskProgressReport IReport)
			throws Exception{
		// find the annotation to get the table name
		DynamoDBTable tableData = (DynamoDBTable) c.getAnnotation(DynamoDBTable.class);
		// Classes without the table annotation are refused before any table info is built.
		if (tableData==null) throw new Exception(NOT_ANNOTATED_CLASS);
		
		String sTable = tableData.tableName(); 
		DynamoTableInfo ti=new DynamoTableInfo();
		ti.setConnection(m_connection);
		ti.SetTableName(sTable);
		Reflection refl = new Reflection(c);
		getters_setters props = refl.getProperties();
		
		
		
		Class annot[]={DynamoDBHashKey.class,DynamoDBRangeKey.class,DynamoDBAttribute.class};
		
		// Schema entries are defined in the order of annot: hash keys first, then range keys, then
		// plain attributes.
		for (Class curr:annot){
			HashMap<String, getters_setters.property> filtered 
				= props.filterByAnnotations(new Class[]{curr});
			Collection<getters_setters.property> coll = filtered.values();
			for (getters_setters.property p : coll){
				Class cSelected=p.type();
				KeyType kType=null;
				String sAttr=null;
				if (curr.equals(DynamoDBHashKey.class)) {
					DynamoDBHashKey key=(DynamoDBHashKey)p.getAnnotation(DynamoDBHashKey.class);
					kType=KeyType.HASH;
					sAttr=key.attributeName();
				}
				if (curr.equals(DynamoDBRangeKey.class)){
					DynamoDBRangeKey key=(DynamoDBRangeKey) p.getAnnotation(DynamoDBRangeKey.class);
					kType=KeyType.RANGE;		
					sAttr=key.attributeName();
				}
				// A null kType marks a plain attribute, whose schema entry gets no key type.
				if (kType==null) {
					DynamoDBAttribute key=(DynamoDBAttribute)p.getAnnotation(DynamoDBAttribute.class);
					sAttr=key.attributeName();

				}
				ti.m_schema.DefineSchemaEntry(sAttr,cSelected,kType);
			}
		}
		
		GenerateTableObserver observer=new GenerateTableObserver();
		observer.m_Events=IScheduleObserver;
		// The observer is attached before CommitTable so that the commit's events reach it.
		ti.SetAsynchronous(observer, IReport);
		ti.CommitTable();
		m_AsyncTask=ti.m_CurrentTask;
		// Blocks the calling thread for up to 100 seconds; null means no result arrived in time or
		// the wait was interrupted.
		return observer.getResult();
	}
}
