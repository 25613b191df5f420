/*
 * Joins table row changes to file uploads to a bucket, then commits the table changes once the
 * uploads have reported back. A caller sets the join, which fills the table map, then opens an
 * UpdateSession and adds one BatchUpdate per File or InputStream. Each BatchUpdate holds per-table
 * TableBatch objects whose m_Insert maps column names to values. UpdateSession.execute hands the
 * session to a TransactionScheduler, which starts one SimpleBucketTransactor per batch. Upload
 * callbacks apply the batch rows, and completion callbacks switch the scheduler to committing the
 * join and then to reporting FinishTableToBucketJoin counts.
 */
package com.amazon.dynamo.envelop;

import bridalia.com.ITaskProgressReport;
import bridalia.com.ITaskSchedulingEvents;

import com.amazon.dynamo.envelop.DynamoTableInfo.AmazonTableInfoException;
import com.amazon.dynamo.envelop.DynamoTableInfo.IRegisteredEntry;
import com.amazon.dynamo.envelop.DynamoTableInfo.dataSlot;
import com.amazon.dynamo.envelop.SimpleBucketTransactor.BucketException;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Combines an update to a AmazonDynamoDB table with a file upload request to a AmazonS3 bucket.
 */
public class Table2BucketJoin {
	/**
	 * Receives upload begin, result and exception events through UploadScheduleObserver and is
	 * given to each download transactor; it stays null until AppointAsynchronousExecution is
	 * called.
	 */
	ITaskSchedulingEvents m_ISchedulingEventsListener=null;
	ITaskProgressReport   m_ITaskProgressReport;
	/**
	 * Tables keyed by their schema table name. Every batch constructor and field adapter looks
	 * tables up here, so SetDBJoin must come before any batch is created for a table.
	 */
	HashMap<String, DynamoTableInfo> m_tableMap=new HashMap<String, DynamoTableInfo>();
	DynamoDBJoin m_Join;
	UpdateSession m_CurrentUpdateSession=null;
	BatchUpdate   m_currentBatchUpdate;
	ArrayList<String> m_affectedTables=new ArrayList<String>();
	/**
	 * Maps a field name seen by the bucket transactor to the table and column that hold it.
	 * AddBucket2DBLink fills it, and the same map instance is passed to every
	 * BatchOperationAdapter.
	 */
	HashMap<String,AdapterSlot> m_nameAdapter=new HashMap<String,AdapterSlot>();
	
	public void AppointAsynchronousExecution(ITaskSchedulingEvents	IScheduling,
			ITaskProgressReport	IProgressReport)
	{
		m_ISchedulingEventsListener=IScheduling;
		m_ITaskProgressReport=IProgressReport;
	}
	public void SetDBJoin(DynamoDBJoin join)
	{
		m_Join=join;
		updatetableSetFromJoin();
	}
	public DynamoDBJoin getDBJoin()
	{
		return m_Join;
	}
	/**
	 * Adds or replaces an entry for each ready table of the join, and never removes one; with a
	 * null join the map is left as it was.
	 */
	void updatetableSetFromJoin()
	{
		if(m_Join!=null)
		{
			ArrayList<DynamoTableInfo> tables=m_Join.getReadyTables();
			for(DynamoTableInfo tb:tables)
				m_tableMap.put(tb.getM_schema().m_sTable, tb);
		}
	}
	
	
	 protected	BatchDBUpdate m_batchDBUpdate=null;
	 /**
	  * Names one column (m_sName) in one table (m_sTable), the target of a linked field name.
	  */
	 public class AdapterSlot
	 {
		 String m_sName;
		 String m_sTable;
	 }
	 
	 
	 /**
	  * Lets a bucket transactor read batch values by field name: getField resolves the name
	  * through its AdapterSlot to the TableBatch of the slot's table, then reads the slot's column
	  * from that batch's m_Insert map.
	  */
	 protected static class BatchOperationAdapter implements IAccessFields
	 {
	
		 HashMap<String, AdapterSlot> m_nameAdapter=new HashMap<String, AdapterSlot>();
		 BatchDBUpdate m_batch;
				 
		 BatchOperationAdapter(BatchDBUpdate batch,HashMap<String, AdapterSlot> nameAdapter)
		 {
			 m_batch=batch;
			 m_nameAdapter=nameAdapter;
		 }
		@Override
		public Object getField(String sName)
				throws AmazonTableInfoException {
	
			 AdapterSlot slot=m_nameAdapter.get(sName);
			 TableBatch tbatch=m_batch.m_tableUpdates.get(slot.m_sTable);
			 return tbatch.m_Insert.get(slot.m_sName);
		}
	
		@Override
		public void setField(String sName, Object oValue)
				throws AmazonTableInfoException {
		
			 AdapterSlot slot=m_nameAdapter.get(sName);
			 TableBatch tbatch=m_batch.m_tableUpdates.get(slot.m_sTable);
			 tbatch.m_Insert.get(slot.m_sName);
		
		}
		 
	 }
	 
	 /**
	  * Keeps at most one TableBatch per table name. Subclasses create the batch on the first
	  * request and return the same instance on later requests for that table.
	  */
	 abstract class BatchDBUpdate
	 {
		 HashMap<String, TableBatch> m_tableUpdates=new HashMap<String, TableBatch>();
		 abstract TableBatch getBatchUpdateForTable(String sTable)
			throws AmazonTableInfoException;
		 protected void recycle()
		 {
			 Collection<TableBatch>coll=m_tableUpdates.values();
			 for(TableBatch b:coll)
				 b.recycle();
		 }
	 }
	 public class BatchUpdate
	 {
		 File m_file;
		 InputStream m_is;
		 BatchDSUpdate m_batchDSUpdate=new BatchDSUpdate();
		 BatchInsert m_batchInsert=new BatchInsert();
		 protected BatchUpdate(){}
		 public BatchInsert getInsertBatch()
		 {
			 return m_batchInsert;
		 }
		 public BatchDBUpdate getDSUpdateBatch()
		 {
			 return m_batchDSUpdate;
		 }
		 /**
		  * Each cast that fails is caught and leaves its field null, so an InputStream is stored
		  * in m_is and a File in m_file. Any other object, or null, leaves both fields null and
		  * raises the exception; a String, for example, fails both casts.
		  */
		 public void SetUpload(Object o) throws Exception
		 {
			 try{m_is=(InputStream) o;}catch(Exception e){}
			 if(m_is==null)
			 try{m_file=(File)o;}catch(Exception e){}
			 if(m_file==null&&m_is==null)
				 throw new Exception( "Invalid Upload Object:supported_types=File,InputStream");
		 }
		 public void recycle()
		 {
			m_batchInsert.recycle(); m_batchDSUpdate.recycle();
		 }
	 }
	 
	 public class BatchInsert extends BatchDBUpdate
	 {
		
		protected BatchInsert(){}
	
		@Override
		TableBatch getBatchUpdateForTable(String sTable){
			
			TableBatch batch;
			if(m_tableUpdates.containsKey(sTable))
			{
				batch=m_tableUpdates.get(sTable);
				
			}
			else
			{
				// Building a TableInsertBatch reads m_CurrentUpdateSession, so newUpdateSession
				// must run before the first insert batch is requested.
				batch=new TableInsertBatch(sTable);
				m_tableUpdates.put(sTable, batch);
			}
			return batch;
		}
			
		
	 }
	 
	 public class BatchDSUpdate extends BatchDBUpdate
	 {
		
		protected BatchDSUpdate(){}
	
		@Override
		TableBatch getBatchUpdateForTable(String sTable) throws AmazonTableInfoException {
			
			TableBatch batch;
			if(m_tableUpdates.containsKey(sTable))
			{
				batch=m_tableUpdates.get(sTable);
				
			}
			else
			{
				batch=new DSUpdateBatch(sTable);
				m_tableUpdates.put(sTable, batch);
			}
			return batch;
		}
		
	 }
	
	 /**
	  * m_Insert maps column names to the values that update() writes into the table's request or
	  * DataSet.
	  */
	 abstract class TableBatch
	 {
		 abstract protected void update() throws AmazonTableInfoException;
		 boolean m_bMayBeCommited;
		 public HashMap<String, Object> m_Insert; 
		
		 TableBatch(String sTable)
		 {
			
		 }
		 protected abstract void recycle();
	 }
	 
	 public class TableInsertBatch extends TableBatch
	 {
		 InsertRequest m_ir;
		
		 TableInsertBatch(String sTable) {
			super(sTable);
			// A session keeps one InsertRequest per table, so every insert batch for that table in
			// the session appends rows to the same request.
			if(m_CurrentUpdateSession.m_OpenRequests.containsKey(sTable))
				 m_ir=m_CurrentUpdateSession.m_OpenRequests.get(sTable);
			else
			{
				 DynamoTableInfo tbl=m_tableMap.get(sTable);
				 m_ir=tbl.generateInsertRequest();
				 m_CurrentUpdateSession.m_OpenRequests.put(sTable,m_ir);
			}
		}
		 
		 @Override
		 protected		 void update() throws AmazonTableInfoException
		 {
			if(m_ir!=null)
			{
				// The shared request is locked while a row is begun and its fields are set, so
				// that two batches of the same table cannot mix their fields into one row.
				synchronized (m_ir) {
					 m_ir.BeginRowRecord();
					 Iterator<Entry<String,Object>> it=m_Insert.entrySet().iterator();
					 while(it.hasNext())
					 {
						 Entry<String,Object> entry=it.next();
						 m_ir.setField(entry.getKey(),entry.getValue());
					 }
				}
				m_ir.EndRowRecordInBatch();
			}
		 }
		@Override
		protected void recycle() {
		
			m_ir.recycle();
			
		}
	 }
	 

	 public class DSUpdateBatch extends TableBatch
	 {
		 DataSet m_ds;
		
		
		 DSUpdateBatch(String sTable) throws AmazonTableInfoException
		 {
			
			super(sTable);
			 DynamoTableInfo tbl=	m_tableMap.get(sTable);
			 m_ds=(DataSet) tbl.getLatestDataHolder(DataSet.class);
			 if(m_ds==null)
			 AmazonTableInfoException.NoDataAvailable("No opened DataSet available for the table "+tbl.getM_schema().m_sTable);
		 }
		 
		 @Override
		 protected void update() throws AmazonTableInfoException
		 {
			 if(m_ds!=null)
			 {
				
				 // Starts a batch update on the table's latest DataSet, then copies each m_Insert
				 // entry into it as a field.
				 m_ds.BeginBatchUpdate();
				
				 	 Iterator<Entry<String,Object>> it=this.m_Insert.entrySet().iterator();
				 	 while(it.hasNext())
				 	 {
				 		 Entry<String,Object>entry=it.next();
				 		 m_ds.setField(entry.getKey(),entry.getValue());
				 	 }
			 }
		 }
		@Override
		protected void recycle() {
			m_ds.recycle();
			
		}
		
	 }
	
	 /**
	  * Tracks one session's progress through two phases. First it counts file upload outcomes;
	  * once those reach the expected total, it commits the join and counts table commit results.
	  */
	 class TransactionScheduler
	 {
		
		 FinishTableToBucketJoin m_Result;
		 int m_nFileFailures;
		 int m_nUpdates=0;
		 int m_nFileUpdates=0;
		 int m_failures=0;
		 int m_nExpectedFileSent=0;
		 int m_nExpectedUpdates=0;
		 HashMap<String, Integer> m_UpdateTables=new HashMap<String, Integer>();// table name and  number of updates 
		 boolean m_bFilesSent=false;
		 UpdateSession mSession;
		 ITaskSchedulingEvents m_IExternalEvents;
		 ITaskProgressReport   m_IProgressReport;
		 TransactionScheduler(ITaskSchedulingEvents  IExternalEvents,
					ITaskProgressReport    IProgressReport,UpdateSession session)
		 {
			 mSession=session;
				m_IExternalEvents=IExternalEvents;
				m_IProgressReport=IProgressReport;
		 }
		 /**
		  * Picks each BatchUpdate's insert batch, or its DataSet-update batch when the insert
		  * batch has no tables, and skips the update if both are empty. It then wires a bucket
		  * transactor to that batch through a field adapter and an observer.
		  */
		 void startExecution() throws AmazonTableInfoException
		 {
			 
			 int kSerialNumber=0;
			 for(BatchUpdate update:mSession.m_updates)
			 {
				 // position of this update in the session list, reported back by the observer
				 int serial=kSerialNumber++;

				 // kSerialNumber advances even for skipped updates, so serial always equals this
				 // update's index in m_updates, which fileUploaded uses to find it again.
				 SimpleBucketTransactor transactor=new SimpleBucketTransactor();
				 BatchDBUpdate target=update.m_batchInsert;
				 if(target.m_tableUpdates.size()==0)
					 target=update.m_batchDSUpdate;
				 if(target.m_tableUpdates.size()==0)
					 continue;
				 IAccessFields  batchAdapter= new BatchOperationAdapter(target, m_nameAdapter);
				 transactor.setAsynchronousScheduling(new UploadScheduleObserver(serial, this), m_IProgressReport);
				 transactor.attachDataField(	 batchAdapter );
				 if(update.m_file!=null)
				 {
					 transactor.AttachFile(update.m_file);
					 break;
				 }
				 else{
					 m_nExpectedFileSent++;
					 transactor.AttachStream(update.m_is);
				 }
			 }
		 }
		 /**
		  * Runs for successful and failed uploads alike. Under the session lock it applies every
		  * table batch of both kinds for that update and counts the file. A table exception is
		  * forwarded to the external listener rather than thrown, and the completion check runs
		  * after the lock is released.
		  */
		 void fileUploaded(int update )
		 {
			 synchronized (mSession) {
				 BatchUpdate batch=mSession.m_updates.get(update);
				 try
					{
						if (batch.m_batchInsert != null) 
						{

							UpdateTables(batch.m_batchInsert);
						}
						if (batch.m_batchDSUpdate != null) {

							UpdateTables(batch.m_batchDSUpdate);
						}

						m_nExpectedUpdates=m_UpdateTables.size();
						m_nFileUpdates++;
					} catch (AmazonTableInfoException e) {

						try{
						m_IExternalEvents.onException(e);
						e.printStackTrace();
						}catch(Exception ee){}
					}
				 
			}
			 
			 checkForCompletion();
		 }
		 
		 void FileException( Exception e)
		{
		
			m_nFileFailures++;
			checkForCompletion();
		}
		
		 void TableUpdated()
		 {
			 m_nUpdates++;
			 checkForCompletion();
		 }
		 void TableUpdateFailure()
		 {
			 m_failures++;
			 checkForCompletion();
		 }
		
		
		 private		 void UpdateTables(BatchDBUpdate dbUpdate) throws AmazonTableInfoException
		 {
			 Iterator<Entry<String,TableBatch>> it=dbUpdate.m_tableUpdates.entrySet().iterator();
			 while(it.hasNext())
			 {
				 Entry<String,TableBatch> entry=it.next();
				 TableBatch tb=entry.getValue();
				 tb.update();
				 Integer iVal=0;
				 String sKey=entry.getKey();
				 if(m_UpdateTables.containsKey(sKey))
				 {
					 Integer  iRef=m_UpdateTables.get(entry.getKey());
					 iVal=iRef+1;
				 }
			
			 }
		 }
		 
		 /**
		  * Under the session lock, recycles every batch's request or DataSet and reports this
		  * scheduler's table success and failure counters to the listener, if one is set.
		  */
		 void finish(int nSucess, int nFailed)
		 {
			 
			 synchronized (mSession) {
				 mSession.recycle();
				 if(m_IExternalEvents!=null)
					 m_IExternalEvents.result(new FinishTableToBucketJoin(this.m_nUpdates, this.m_failures));
			}
		 }
		
		
		 /**
		  * Before the files are marked sent, it waits until file successes plus failures equal
		  * m_nExpectedUpdates. It then sets the flag and commits the join with a
		  * JoinUpdateObserver. Once the flag is set, each call, one per table commit callback,
		  * runs finish with the current counts.
		  */
		 void checkForCompletion()
		 {
			 if(m_bFilesSent)
				 finish(m_nUpdates, m_failures);
			 else
				 if((m_nFileFailures+m_nFileUpdates)==m_nExpectedUpdates)
		
				 {
					 m_bFilesSent=true;
					
					 JoinUpdateObserver observer=new JoinUpdateObserver(m_IExternalEvents, this);
					 m_Join.AppointAsyncronousExecution(observer,
							 m_IProgressReport);
					 m_Join.CommitUpdates();
					
				 }
		 } 
	 }
	
	/**
	 * Forwards begin and result events to the external listener when one is set, and counts each
	 * result as a table success. An exception is counted as a failure and is not forwarded.
	 */
	class JoinUpdateObserver implements ITaskSchedulingEvents
	{
		 ITaskSchedulingEvents m_IScheduling;
		TransactionScheduler m_Scheduler;
		JoinUpdateObserver(ITaskSchedulingEvents IScheduling,
				TransactionScheduler scheduler)
		{
			m_IScheduling=IScheduling;
			m_Scheduler=scheduler;
		}
		


		@Override
		public void beginExecuting() {
			if(m_IScheduling!=null)
				m_IScheduling.beginExecuting();
			
		}

		@Override
		public void result(Object o) {
			if(m_IScheduling!=null)
				m_IScheduling.result(o);
			m_Scheduler.TableUpdated();
			
		}

		@Override
		public void onException(Exception e) {
			
			m_Scheduler.TableUpdateFailure();
		
		}
	}
	public class UploadResult
	{
		
		 Object m_oRes;
		 UploadResult(Object o)
		{
					m_oRes=o;
		}	
	}
	/**
	 * Wraps each upload result in UploadResult for the outer listener. It catches any listener
	 * exception, including one from a null listener, so the scheduler is always told about the
	 * upload by serial number, whether it succeeded or failed.
	 */
	class UploadScheduleObserver 		   implements ITaskSchedulingEvents 
	{

		TransactionScheduler m_Scheduler;
		int m_iSerialNumber;
		
		UploadScheduleObserver(int index, TransactionScheduler scheduler)
		{
			m_Scheduler=scheduler;
			m_iSerialNumber=index;
		}
		
		@Override
		public void beginExecuting() {
			try{
			
			m_ISchedulingEventsListener.beginExecuting();
			}catch(Exception e){}
			
		}

		@Override
		public void result(Object o) {
			try{
			
			m_ISchedulingEventsListener.result(new UploadResult(o));
			}catch(Exception e){}
			m_Scheduler.fileUploaded(m_iSerialNumber);
			
		}

		@Override
		public void onException(Exception e) {
			try{
			
			m_ISchedulingEventsListener.onException(e);
			}catch(Exception ee){}
			m_Scheduler.fileUploaded(m_iSerialNumber);
			
		}
	}
	
	
	/**
	 * Resolves a field name through the outer m_nameAdapter to a table and column, then works on
	 * that table's latest data holder. For an InsertRequest, getField decodes the stored
	 * AttributeValue with the schema slot's operator, and setField encodes the value through
	 * slot.Put and stores slot.m_value in the put items.
	 */
	class  DownloadFieldAdapter implements IAccessFields 
	{
		HashMap<String, AdapterSlot> m_nameAdapterRef;
		
		DownloadFieldAdapter(HashMap<String, AdapterSlot> nameAdapter)
		{
			m_nameAdapterRef=nameAdapter;
		}
		@Override
		public Object getField(String sName) throws AmazonTableInfoException {
			
			Object o;
			AdapterSlot fld=m_nameAdapter.get(sName);
			DynamoTableInfo tbl=  m_tableMap.get(fld.m_sTable);
			IRegisteredEntry latest = tbl.getLatestDataHolder();
			if (latest == null) {
				AmazonTableInfoException.NoDataAvailable(fld.m_sTable);
				return null;
			}

			if (latest.getClass().equals(DataSet.class)) {
				DataSet selected = null;
				o = selected.getField(fld.m_sName);
			} else {
				InsertRequest ir = (InsertRequest) latest;
				Map<String, AttributeValue> inserts = ir.m_PutItems;
				AttributeValue v = inserts.get(fld.m_sName);
                 dataSlot slot= tbl.getM_schema().m_DataSchema.get(fld.m_sName);
				o = slot.m_IOperator.decode(v);

			}
			return o;
		}

		@Override
		public void setField(String sName, Object oValue)
				throws AmazonTableInfoException {
			AdapterSlot fld=m_nameAdapter.get(sName);
			DynamoTableInfo tbl=  m_tableMap.get(fld.m_sTable);
			IRegisteredEntry latest = tbl.getLatestDataHolder();
			if(latest==null)
				AmazonTableInfoException.NoDataAvailable(fld.m_sTable);
			
		if(latest.getClass().equals(DataSet.class))
		{
			DataSet selected=null;
			selected.setField(fld.m_sName,oValue);
			
		}
			InsertRequest ir=(InsertRequest) latest;
			Map<String, AttributeValue> inserts = ir.m_PutItems;
			AttributeValue v= inserts.get(fld.m_sName);
            dataSlot slot= tbl.getM_schema().m_DataSchema.get(fld.m_sName);
            slot.Put(oValue);
            inserts.put(fld.m_sName, slot.m_value);
			
		}
		
	}
	
	 public class DownloadTransactor
	 {
		
		 
		 String m_sBucketLink;
		 String m_sURLLink;
		 String[] m_urls;
		HashMap<String,AdapterSlot> m_nameAdapter=new HashMap<String,AdapterSlot>();
		SimpleBucketTransactor m_transactor=new SimpleBucketTransactor();

		/**
		 * Field initializers run in declaration order before the constructor body, so
		 * m_nameAdapter and m_transactor already exist when getBucketName runs, and the bucket is
		 * resolved before getURLList.
		 */
		private String  m_sBucket=getBucketName();
		
		DownloadTransactor() throws AmazonTableInfoException
		{
			getURLList();
		}
		
		String getBucketName() throws AmazonTableInfoException
		{
			String sBucket=null;
			AdapterSlot fld=m_nameAdapter.get(m_sBucketLink=m_transactor.getLinkBucket());
			
			DynamoTableInfo tbl=  m_tableMap.get(fld.m_sTable);
			IRegisteredEntry latest = tbl.getLatestDataHolder();
			if (latest == null) {
				AmazonTableInfoException.NoDataAvailable(fld.m_sTable);
				
			}
			else {
				if (latest.getClass().equals(DataSet.class)) {
					DataSet selected = null;
					sBucket = (String) selected.getField(fld.m_sName);
				}
				
			}
			return sBucket;
			
		}
		
		void getURLList() throws AmazonTableInfoException
		{
			AdapterSlot fld=m_nameAdapter.get(m_sURLLink=m_transactor.getLinkUrl());
			DynamoTableInfo tbl=  m_tableMap.get(fld.m_sTable);
			IRegisteredEntry latest = tbl.getLatestDataHolder(DataSet.class);
			if(latest==null)
				AmazonTableInfoException.NoDataAvailable(fld.m_sTable);
			else
			if(latest.getClass().equals(DataSet.class))
			{
				DataSet selected=null;
				Object oRes=selected.getField(fld.m_sName);
				if(oRes.getClass().equals(String.class))
					m_urls=new String[] {(String) oRes};
				else
					if(m_urls.getClass().equals(String[].class))
						m_urls=new String[] {(String) oRes};
			}
		}
		
		/**
		 * Builds a new transactor for each URL, fed a field map of bucket link to bucket name and
		 * URL link to that URL. It returns the content streams in the same order as m_urls.
		 */
		public List<InputStream>download() throws BucketException, AmazonTableInfoException
		{
			
			List<InputStream> res=new ArrayList<InputStream>();

			for(String sUrl:m_urls)
			{
				  HashMap<String,Object>flds=new HashMap<String,Object>();
				   flds.put(m_sBucketLink,m_sBucket );
				   flds.put(m_sURLLink, sUrl);
				SimpleBucketTransactor transactor=new SimpleBucketTransactor();
				transactor.attachDataField(new SimpleFieldAdapter(flds));
				transactor.setAsynchronousScheduling(m_ISchedulingEventsListener,m_ITaskProgressReport);
				res.add(transactor.GetRemoteFileStream().getObjectContent());
				
				
			}
			return res;
		}
	 }
	 
	 
	 
	 class SimpleFieldAdapter implements IAccessFields
	 {
		 HashMap<String, Object> m_Values=new HashMap<String, Object>();
		 SimpleFieldAdapter(	 HashMap<String, Object> values )
		 {
			 m_Values=values;
		 }
		@Override
		public Object getField(String sName) throws AmazonTableInfoException {
			
			return null;
		}

		@Override
		public void setField(String sName, Object oValue) throws AmazonTableInfoException {
			
		}
		 
		 
	 }
	 
	 /**
	  * This class represents a upload transaction scope.
	  *
	  */
	 public class UpdateSession
	 {
		 /**
		  * One InsertRequest per table name, shared by every TableInsertBatch built while this
		  * session is current.
		  */
		 HashMap<String, InsertRequest> m_OpenRequests=new HashMap<String, InsertRequest>();
		 ArrayList<BatchUpdate> m_updates=new ArrayList<BatchUpdate >();
	
		
		 public BatchUpdate initNewBatchUpdate(Object oUpload) throws Exception
		 {
			 BatchUpdate update=new BatchUpdate();
			 update.SetUpload(oUpload);
			 m_updates.add(update);
			 return update;
			 
		 }
		 public void recycle()
		 {
			 for(BatchUpdate batch:  m_updates)
			 {
				 batch.recycle();
			 }
		 }
		 /**
		  * Starts the uploads and returns without waiting for them. The final counts reach the
		  * listener's result callback as a FinishTableToBucketJoin.
		  */
		 public FinishTableToBucketJoin  execute() throws AmazonTableInfoException
		 {
			 TransactionScheduler scheduler=new TransactionScheduler( m_ISchedulingEventsListener, 
					 m_ITaskProgressReport,this);
			 scheduler.startExecution();
			
			 return scheduler.m_Result;
		 }
	
		 
		
	 }
	public class FinishTableToBucketJoin
	{
		int m_nSuccess;
		int m_nFailed;
		FinishTableToBucketJoin(int nSucc,int failed)
		{
			m_nSuccess=nSucc;
			m_nFailed=failed;
		}
		
		public int getFailures()
		{
			return m_nFailed;
		}
		
		public int getSuccess()
		{
			return m_nSuccess;
		}
	}
	
	/**
	 * Replaces the current session. Insert batches created from now on register their open
	 * requests in the new session.
	 */
	UpdateSession  newUpdateSession()
	{
		m_CurrentUpdateSession=new UpdateSession();
		return m_CurrentUpdateSession;
		
	}
	
	public DownloadTransactor getDownloadTransactor() throws AmazonTableInfoException
	{
		return new DownloadTransactor();
	}
	
	void AddBucket2DBLink(String sBucketField,AdapterSlot slot)
	{
		m_nameAdapter.put(sBucketField,slot);
	}
	
}
