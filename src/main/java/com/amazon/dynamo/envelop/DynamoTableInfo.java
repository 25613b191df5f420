/*
 * Describes a DynamoDB table and commits it asynchronously. It holds the key attributes, a data
 * schema that maps field names to type handlers, and the task that describes the table and creates
 * it when the describe fails. The IValue handlers convert Java values to and from AttributeValue
 * and are looked up in schema.sm_TypeLib. Setup, CreateHashKey and defineDataSchema fill the
 * shared schema, and setConnection must come before CommitTable because the task reads
 * m_connection. The task polls describeTable and reports numeric status codes through Progress,
 * which turns them into IResultInfo callbacks. Registered DataSet and InsertRequest entries live
 * in m_Registered, and getUpdate4Table gathers their pending WriteRequests.
 */
package com.amazon.dynamo.envelop;

import bridalia.com.AsynchronousTask;
import bridalia.com.ITask;
import bridalia.com.ITaskProgressReport;
import bridalia.com.ITaskSchedulingEvents;
import bridalia.com.IThreadCallback;
import bridalia.com.ThreadPooling;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.CreateTableRequest;
import com.amazonaws.services.dynamodbv2.model.CreateTableResult;
import com.amazonaws.services.dynamodbv2.model.DescribeTableRequest;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughput;
import com.amazonaws.services.dynamodbv2.model.ScalarAttributeType;
import com.amazonaws.services.dynamodbv2.model.TableDescription;
import com.amazonaws.services.dynamodbv2.model.TableStatus;
import com.amazonaws.services.dynamodbv2.model.WriteRequest;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * 
 * Describes a DynamoDB table: its key attributes, its data schema and the asynchronous commit (describe/create) of the table.
 *
 */
public class DynamoTableInfo extends schematic
{
	//java primitives
	static class StringValue implements IValue{

		/**
		 * Casts the value to String and stores it as an S attribute, so any other type throws
		 * ClassCastException.
		 */
		@Override
		public AttributeValue generate(Object o) {
			return new AttributeValue().withS((String)o);	 
		}
	
		@Override
		public Class[] handledClasses(){			
			return new Class[]{String.class};
		}		
		public Object decode(AttributeValue v)
		{
			// A missing attribute (v null) decodes to null rather than to the onNull default.
			return v==null? null: v.getS();		
		}
		@Override
		public Object onNull() {			
			// dataSlot.Put encodes this default when given null, so a null String field is written
			// as the empty string.
			return "";
		}
		public String AttributeTypeSuffix()
		{
			return "S";
		}
	}
	/**
	 * Stores the value's toString() as an N attribute, e.g. Integer 42 becomes N "42".
	 */
	static class IntegerValue implements IValue{
		@Override
		public AttributeValue generate(Object o) {
			return new AttributeValue().withN(o.toString());	 
		}
		@Override
		public Class[] handledClasses(){			
			return new Class[]{Integer.class,int.class};
		}
		public Object decode(AttributeValue v)
		{
			// Yields the raw numeric string from getN, so callers receive a String, not an
			// Integer.
			return v.getN();//to be redefined for int/integer 
		}
		@Override
		public Object onNull() {			
			// A null integer field is written as N "0".
			return 0;
		}
		public String AttributeTypeSuffix()
		{
			return "N";
		}		
	}
	/**
	 * Stores a Date as its milliseconds since the epoch in an N attribute; e.g. a Date 1500 ms
	 * after the epoch becomes "1500". decode parses that string with Long.valueOf and sets it on a
	 * new Date.
	 */
	static class DateValue implements IValue{
		@Override
		public AttributeValue generate(Object o) {
			Date dt=(Date)o;
			Long l=dt.getTime();
			return new AttributeValue().withN(l.toString());	 
		}	
		public Object decode(AttributeValue v)
		{			
			String s=v.getN();
			Long l=Long.valueOf(s);
			Date dt=new Date();
			dt.setTime(l);
			return dt;
		}
		
		@Override
		public Class[] handledClasses(){			
			return new Class[]{Date.class};
		}	
		@Override
		public Object onNull() {			
			// Returns the current time as a Date.
			return new Date();
		}
		public String AttributeTypeSuffix()
		{
			return "S";
		}
	}
	/**
	 * Stores the buffer as a single binary (B) attribute; decode returns the stored buffer.
	 */
	static class ByteBufferValue implements IValue{
		public AttributeValue generate(Object o) {			
			return new AttributeValue().withB((ByteBuffer)o);	 
		}			
		@Override
		public Class[] handledClasses(){			
			return new Class[]{ByteBuffer.class};
		}
		public Object decode(AttributeValue v)
		{			
			return v.getB();
		}		
		/**
		 * A null value is written as a zero-length binary.
		 */
		@Override
		public Object onNull() {			
			return ByteBuffer.wrap(new byte[0]);//TODO check performance if you can 
		}
		public String AttributeTypeSuffix()
		{
			return "B";
		}
	}
	/**
	 * Stores a ByteBuffer array as a binary set (BS).
	 */
	static class ByteBufferArrayValue implements IValue{
		public AttributeValue generate(Object o) {			
			return new AttributeValue().withBS((ByteBuffer [])o);	 
		}			
		@Override
		public Class[] handledClasses(){			
			return new Class[]{ByteBuffer[].class};
		}
		@Override
		public Object decode(AttributeValue v)
		{			
			List<ByteBuffer> list= v.getBS();
			// The array is sized to the list, so toArray fills it and returns that same array.
			ByteBuffer[] res=new ByteBuffer [list.size()];
			return list.toArray(res);
		}	
		
		@Override
		public Object onNull() {			
			return null;
		}
		public String AttributeTypeSuffix()
		{
			return "BS";
		}
	}	
	
	/**
	 * Encodes a Set by using the handler registered for arrays of the set's element class. For
	 * example, a Set of two Strings becomes a String[2], which StringArrayValue turns into an SS
	 * attribute.
	 */
	static class SetValue implements IValue{
		public AttributeValue generate(Object o) {			
			AttributeValue value=null;
			Set set=(Set)o;
			int n=set.size();
			// An empty set yields a null AttributeValue.
			if (n!=0){
				Object [] arr=set.toArray();
				// The array type comes from the first element alone, so arraycopy requires every
				// element to be assignable to that class.
				Class c=arr[0].getClass();
				Object oTransformed=Array.newInstance(c, n);
				IValue val=schema.sm_TypeLib.get(oTransformed.getClass());
				if (val!=null)//a registered type handles the array of the set elements
				{
					System.arraycopy(arr, 0, oTransformed, 0, n);
					value=val.generate(oTransformed);
				}												
			}
			// Null when the set is empty or when no handler is registered for the array class.
			return value;
		}
		@Override
		public Class[] handledClasses(){			
			return new Class[]{Set.class};
		}	
		@Override
		public Object decode(AttributeValue v)
		{			
			// Decoding reads only the string set and copies it into a HashSet.
			List<String> ss=v.getSS();
			HashSet<String> hashSet=new HashSet();
			for (String s:ss)
				hashSet.add(s);
			return hashSet;
		}		
		@Override
		public Object onNull() {			
			return null;
		}
		public String AttributeTypeSuffix()
		{
			return "set";
		}
	}
	/**
	 * Tries the Collection cast first and swallows its ClassCastException. It then falls back to a
	 * String[] cast, and a value that is neither type throws on that second cast.
	 */
	static class StringArrayValue implements IValue{
		public AttributeValue generate(Object o) {
			try {//either the typical c-array or the Collection
				Collection<String> coll=(Collection<String>)o;
				return new AttributeValue().withSS(coll);
			}
			catch (Exception e)
			{}
			return new AttributeValue().withSS((String[])o);			 
		}	
		@Override
		public Class[] handledClasses(){			
			return new Class[]{String[].class,Collection.class};
		}	
		@Override	
		public Object decode(AttributeValue v)
		{			
			return v.getSS();
		}		
		@Override
		public Object onNull() {			
			return new String[0];
		}
		public String AttributeTypeSuffix()
		{
			return "SS";
		}
	}	
	/**
	 * Tries int[], then Integer[], then Collection<Integer>, and swallows each failing cast. The
	 * last successful branch leaves its decimal strings in arrRes, e.g. int[]{3,7} becomes NS
	 * ["3","7"].
	 */
	static class IntegerArrayValue implements IValue{
		public AttributeValue generate(Object o) {
			String [] arrRes=null;
			int index=0;
			try {//either the typical int c-array or the Collection
				int  [] arr=(int [])o;
				arrRes=new String [arr.length];
				index=0;
				for (int i:arr)
				{
					arrRes[index]=String.valueOf(i);
					index++;
				}
			}
			catch (Exception e)
			{}
			try {//either the typical Integer c-array or the Collection				
				Integer  [] arr=(Integer [])o;
				arrRes=new String [arr.length];
				index=0;
				for (int i:arr)
				{
					arrRes[index]=String.valueOf(i);
					index++;
				}
			}
			catch (Exception e)
			{}
			
			try {				
				Collection<Integer> coll=(Collection<Integer>)o;
				arrRes=new String [coll.size()];
				index=0;
				for (int i:coll)
				{
					arrRes[index]=String.valueOf(i);
					index++;
				}
			}
			catch (Exception e)
			{}
			// If none of the casts succeeded, arrRes is still null when it reaches withNS.
			return new AttributeValue().withNS(arrRes);			 
		}	
		
		
		@Override
		public Class[] handledClasses(){			
			return new Class[]{Integer[].class, int[].class};
		}
		@Override
		public Object decode(AttributeValue v)
		{			
			// Returns the stored numbers as their string list.
			return v.getNS();
		}		
		@Override
		public Object onNull() {			
			return new Integer[0];
		}
		
		@Override
		public String AttributeTypeSuffix()
		{
			return "NS";
		}
	}	
	
	/**
	 * One field of the data schema: its declared class, its handler and its most recently encoded
	 * value.
	 */
	static class dataSlot
	{
		AttributeValue m_value;
		Class m_Type;	
		IValue m_IOperator;
		dataSlot(Class cType, IValue IOperator)
		{
			m_Type=cType; m_IOperator=IOperator;				
		}
		dataSlot Put(Object o)
		{
			// A null value is replaced by the handler's onNull default before encoding.
			if (o==null)
				m_value=m_IOperator.generate(m_IOperator.onNull());
			else
			{
				// The cast result is discarded and serves only as a check. A value that is not an
				// instance of m_Type throws ClassCastException, while a subclass, such as an
				// ArrayList for a Collection slot, passes.
				if (!o.getClass().equals(m_Type))
					m_Type.cast(o);	
				m_value=m_IOperator.generate(o);
			}
			return this;
		}
	}		
	
	/**
	 * Contract each type handler fulfils: encode, decode, the Java classes it covers, a default
	 * for null, and a type tag.
	 */
	interface IValue{
		String AttributeTypeSuffix();
		Object decode(AttributeValue v);
		AttributeValue generate(Object o);
		Class[] handledClasses();
		Object onNull();
	}
	
	/**
	 * An entry receives its index when registered and reports it back so the registry can rebuild
	 * its key.
	 */
	interface IRegisteredEntry{
		void Register(long index);
		Class dataType();
		long getRegindex();
		void recycle();
	}
	
	interface IRegistry{
		void Register(IRegisteredEntry re);
		void Remove(IRegisteredEntry re);
	}
	
	/**
	 * Each key packs this registry's hashCode into the high 32 bits and the running counter into
	 * the low bits. For example, hashCode 5 and mlind 3 give (5<<32)|3 = 21474836483.
	 */
	protected class Registry implements IRegistry{
		@Override
		public void Register(IRegisteredEntry re)
		{
			// The index is handed to the entry before it is stored, so getRegindex later matches
			// the key that Remove rebuilds.
			re.Register(mlind);			
			m_Registered.put( ( (long)this.hashCode())<<32|mlind , re);
			mlind++;
		}
		@Override
		public void  Remove(IRegisteredEntry re)
		{
			// Must be called on the same Registry instance that registered the entry, because the
			// key includes that instance's hashCode.
			m_Registered.remove(( (long)this.hashCode())<<32|re.getRegindex());
		}		
	}
	
	/**
	 * Shared by every Registry created by this table; getUpdate4Table locks it while collecting.
	 */
	HashMap<Long, IRegisteredEntry> m_Registered=new HashMap<Long, IRegisteredEntry>();
	/**
	 * The counter is shared across registries and grows by one per registration, so a higher index
	 * means a more recent entry.
	 */
	long mlind=0;	
	boolean m_bManageData=false;
	/**
	 * Default provisioned throughput is 10 read and 10 write capacity units unless Setup(String,
	 * Long, Long) changes it.
	 */
	Long m_iReadQuota=10L;
	long m_iWriteQuota=10L;
	AmazonDynamoDBClient m_connection=null;
	/**
	 * Last status read by the commit task; it stays null until a describe succeeds.
	 */
	private String m_tableStatus=null;
	
	/**
	 * Rebuilt from the schema by each call to CompleteTableCreateRequest.
	 */
	CreateTableRequest m_Implementer;
	/**
	 * Monitor shared by the blocking CommitTable wait, the schedule observer's notify, and access
	 * to m_tableDescription.
	 */
	Object m_oSync=new Object();
	/**
	 * Set by ConnectListeningObject and copied into each generated InsertRequest.
	 */
	IRecordEvent m_IRecordEvent=null;
	public DynamoTableInfo()	
	{
		// Runs at construction, so the type library exists before defineDataSchema or SetValue
		// read schema.sm_TypeLib.
		schema sche=this.getM_schema();//ONLY tp force the schema to be built
		sche.buildTypeLib();			
	}	
	
	public Collection<IRegisteredEntry> getRegisteredEntries()
	{
		// Returns the map's live values view, not a copy.
		return m_Registered.values();
	}
	
	public IRegisteredEntry getLatestDataHolder()
	{		
		return  getLatestDataHolder(null);
	}
	/**
	 * Picks the entry with the highest registration index. The filter compares exact classes, so
	 * subclasses are skipped, and null is returned when nothing is registered or nothing matches.
	 */
	public IRegisteredEntry getLatestDataHolder(Class filter)
	{
		long lid=-1;
		Collection<IRegisteredEntry> entry=getRegisteredEntries();
		IRegisteredEntry select=null;
		for (IRegisteredEntry re:entry)
		{
			if (filter!=null)
				if (!filter.equals(re.getClass()))
					continue;
			if (re.getRegindex()>lid)
			{
				lid=re.getRegindex();
				select=re;				
			}			
		}
		return select;
	}	
	
	void SetDataUpdateManagement(boolean b)
	{
		m_bManageData=b;
	}
	/**
	 * flds and types are parallel arrays, and the loop follows types, so flds needs at least as
	 * many names. Throws if a schema already exists, if a type has no handler, or if a field name
	 * repeats, then validates the result.
	 */
	public void defineDataSchema(String[] flds, Class[] types) throws AmazonTableInfoException{
				
		if (getM_schema().m_DataSchema.size()>0)
			AmazonTableInfoException.dataSchemaDefined();
		
		dataSlot slot;
		int index=0;
		IValue val;
		
		for (final Class c:types)
		{
			// Handlers are looked up by the hash of the class name.
			val=schema.sm_TypeLib.get(c.getName().hashCode());
			if (val==null)
				AmazonTableInfoException.illegalType(c);
			slot=getM_schema().m_DataSchema.get(flds[index]);
			if (slot!=null)
				AmazonTableInfoException.duplicatedFld(flds[index]);
			slot=new dataSlot(c, val);
			getM_schema().m_DataSchema.put(flds[index], slot);
			index++;
		}
		getM_schema().Validate();
	}
	
	/**
	 * Key consistency is checked before the attribute is stored, so a rejected key leaves the
	 * attributes unchanged.
	 */
	public void CreateHashKey(String sID, ScalarAttributeType type) throws AmazonTableInfoException
	{	
		m_schema.ControlKeysConsistence(KeyType.HASH, sID);
		getM_schema().m_Attributes.put(sID, new TableAttributeInfo(sID, type));		
	}
	public void Setup(String sTable)
	{
		getM_schema().m_sTable=sTable;
	}
	/**
	 * Attributes and keys are parallel arrays, and every key attribute is declared with scalar
	 * type S.
	 */
	public void Setup(String sTable, String [] Attributes, KeyType [] keys) throws AmazonTableInfoException
	{
		getM_schema().m_sTable=sTable;//we do not necessarily use the hash-range mechanism
		int index=0;
		for (final String s:Attributes)
		{
			m_schema.ControlKeysConsistence(keys[index], s);
			getM_schema().m_Attributes.put(s, new TableAttributeInfo(s, keys[index], ScalarAttributeType.S));//TODO manage other types of keys
			index++;
		}
		
	}
	
	
	public void Setup(String sTable, Long iRead, Long iWrite)
	{
		Setup(sTable);
		m_iReadQuota=iRead;
		m_iWriteQuota=iWrite;		
	}
	/**
	 * Keeps only the client held by the connection, so the connection must already be established.
	 */
	public void setConnection(DynamoDBConnection dbConnection)
	{//the connection needs to be established before to continue
		m_connection=dbConnection.m_DB;
	}
	/**
	 * Builds the create request from the schema. Only attributes with a scalar type are added,
	 * each as one key schema element plus one attribute definition. For example, hash "id" and
	 * range "ts" give two of each, in the map's iteration order.
	 */
	public void CompleteTableCreateRequest()
	{
		m_Implementer=new CreateTableRequest();
		m_Implementer.withTableName(getM_schema().m_sTable);
		
		Iterator<Map.Entry<String, TableAttributeInfo>> it=getM_schema().m_Attributes.entrySet().iterator();
		Hashtable<String, ScalarAttributeType> attributesSchema=new Hashtable<String, ScalarAttributeType>();
		while (it.hasNext())
		{
			Map.Entry<String, TableAttributeInfo> current=it.next();
			String sKey=current.getKey();
			TableAttributeInfo attributeInfo=current.getValue();
			KeySchemaElement keySchemaElement = new KeySchemaElement().withAttributeName(sKey).withKeyType(attributeInfo.getKeyType());
			AttributeDefinition attributeDef=new AttributeDefinition().withAttributeName(sKey);
		
			if (attributeInfo.m_ScalarType!=null)
			{
				attributeDef.withAttributeType(attributeInfo.m_ScalarType);				
				m_Implementer.withKeySchema(keySchemaElement).withAttributeDefinitions(attributeDef);
			}
			
		}		
		// Throughput comes from the quotas set by Setup or from the defaults of 10.
		ProvisionedThroughput quotas=new ProvisionedThroughput();
		quotas.withReadCapacityUnits(m_iReadQuota).withWriteCapacityUnits(m_iWriteQuota);
				
		m_Implementer.withProvisionedThroughput(quotas);		
	}	
	
	/**
	 * The blocking wait ends at the first notify from CommitTableScheduleObserver, when the task
	 * begins executing or delivers its result, or after 120 s.
	 */
	public void CommitTable(IResultInfo res)
	{//without a result callback the caller waits for the task to be scheduled
		boolean bWait=false;
		if (res==null)
			bWait=true;
		// The observer has no client, so it only notifies m_oSync; Progress forwards status codes
		// to res.
		ThreadPooling.Allocate(new CommitTableTask(reason.connect, m_connection),
											null,
											new CommitTableScheduleObserver(m_oSync, null),
											new Progress(res, null));
		if (bWait)
		{
			synchronized (m_oSync)
			{
				try {
					m_oSync.wait(120000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/*## Thread management microframework interface with Callbacks ## */
	class CommitTableScheduleObserver implements ITaskSchedulingEvents
	{
		/**
		 * Bridges task scheduling events to an optional client and wakes any thread waiting on the
		 * shared monitor.
		 */
		Object m_oSync;
		ITaskSchedulingEvents m_client;
		CommitTableScheduleObserver(Object sync, ITaskSchedulingEvents client)
		{
			m_oSync=sync;
			m_client=client;
		}
		
		/**
		 * Forwards the event, then releases a caller blocked in CommitTable(IResultInfo).
		 */
		@Override public void beginExecuting()
		{
			if (m_client!=null)
				m_client.beginExecuting();
			done();			
		}		
		private void done()
		{
			if (m_oSync!=null)
			{//a received Thread.notify() will handle the synchronization
				synchronized(m_oSync){m_oSync.notify();}//TODO check if there is no problem if the thread being notify is not waiting
			}
		}
				
		@Override
		public void result(Object o) {//propagate outside to the object SDK client
			try
			{
				Exception ex=(Exception)o;
				if (m_client!=null)
					m_client.onException(ex);	
				done();
			}
			catch (Exception e)
			{
				if (m_client!=null)
					m_client.result(o);	
				done();
			}
		}
		@Override
		public void onException(Exception iE) {
			// NOT USED All Exceptions are sent using the result!
		}		
	}
	
	/**
	 * Ignores every notification and returns null.
	 */
	class CommitProgressReport implements ITaskProgressReport{

		@Override
		public Object progress(Object notify, Object data) {
			return null;
		}		
	}
	
	/**
	 * Selects which final status the commit task reports once the table is active.
	 */
	enum reason {connect, update, query};
	class CommitTableTask implements ITask
	{
		CreateTableResult m_Res;
		reason m_reason=reason.connect;
		AmazonDynamoDBClient m_connection;
		CommitTableTask(reason aReason, AmazonDynamoDBClient connection){
			m_reason=aReason;m_connection=connection;}
		
		@Override
		public Object exec(Object param, ITaskProgressReport reported, IThreadCallback callback) {
			// Polls for at most 60 s and sleeps 300 ms before each describe, so there are at most
			// 200 polls, fewer once request time is counted.
			long lBeginPooling=System.currentTimeMillis();
			int iResume=-1;
			boolean bTableRequestSent=false;
			while (System.currentTimeMillis()-lBeginPooling<60000)
			{
				try {
					Thread.sleep(300);
					iResume=0;
					// Code 0 (SENDING_TABLE_STATE_REQUEST) is reported before every describe.
					reported.progress(iResume, getM_schema().m_sTable);
					//a describeTable request to obtain the already committed table schema
					DescribeTableRequest request = (new DescribeTableRequest()).withTableName(getM_schema().m_sTable);
					// Writing the description under m_oSync keeps getTableDescription and isReady
					// consistent with this update.
					synchronized (m_oSync)
					{//the describe table synchronized with the updater
						m_tableDescription=m_connection.describeTable(request).getTable();
						m_tableStatus=m_tableDescription.getTableStatus();//as long as the table is not initialized it is in the inactive state
						System.out.println("  - current state: " + m_tableStatus);
					} 
					// Any status other than ACTIVE, such as CREATING, moves on to the next poll.
					if (!m_tableStatus.equals(TableStatus.ACTIVE.toString()))
						continue;
					iResume=TABLE_ACTIVE;
					reported.progress(iResume, getM_schema().m_sTable);
					
					
					//flush the result if it applies to the current status
					
					if (m_reason.equals(reason.update))
					{
						// Progress has no case for UPDATED, so the IResultInfo callback is not
						// invoked for it.
						iResume=DynamoTableInfo.UPDATED;
						reported.progress(iResume, getM_schema().m_sTable);
					}
					else
					if (m_Res!=null)
					{
						// Reached when this task sent the create request; Progress maps
						// CREATE_COMPLETE to connected(null).
						if (m_Res.getClass().equals(CreateTableResult.class))
						{
							iResume=DynamoTableInfo.CREATE_COMPLETE;
							reported.progress(iResume, getM_schema().m_sTable);							
						}
					}
					else//if everything succeeded , we sent the result					
					{
						new DescribeTableRequest().withTableName(getM_schema().m_sTable);
						// The table was already active without being created here, so READY is
						// reported.
						iResume=DynamoTableInfo.READY;
						reported.progress(iResume, getM_schema().m_sTable);
					}
				}
				catch (final Exception comm)
				{
					
					// Only the first exception triggers a create request. An exception thrown by
					// CreateTable is not caught by this handler and leaves exec.
					if (!bTableRequestSent)
					{//the table could not be described: send a request to create it
						CreateTable(reported);
						bTableRequestSent=true;
						continue;
					}
					// A second exception reports FAILURE with the table name as the message and
					// returns a result that carries the exception.
					reported.progress(DynamoTableInfo.FAILURE, getM_schema().m_sTable);
					iResume=DynamoTableInfo.FAILURE;
					CommitTableResult ctRes=new CommitTableResult(m_Res, m_tableDescription, m_tableStatus, iResume, comm);
					return ctRes;
				}
				// Reached only after an ACTIVE status, which ends polling.
				break;
			}
			// The constant is compared against m_tableStatus, so a status still null after 60 s
			// also reports TIME_OUT.
			if (!TableStatus.ACTIVE.toString().equals(m_tableStatus))
				reported.progress(DynamoTableInfo.TIME_OUT, getM_schema().m_sTable);			
			// iResume holds the last code reported, e.g. 5 after a create or 10 for an existing
			// table.
			CommitTableResult ctRes=new CommitTableResult(m_Res, m_tableDescription, m_tableStatus, iResume, null);
			return ctRes;
		}
	
		/**
		 * Reports SENDING_CREATE_REQUEST before and after the call. m_Res keeps the result, so a
		 * later poll can report CREATE_COMPLETE.
		 */
		private void CreateTable(ITaskProgressReport reported) {
			reported.progress(SENDING_CREATE_REQUEST, getM_schema().m_sTable);
			CompleteTableCreateRequest();
			m_Res = m_connection.createTable(m_Implementer);	
			reported.progress(SENDING_CREATE_REQUEST, getM_schema().m_sTable);
		}
	}
	
	
	/**
	 * Forwards every notification to the optional client, then maps FAILURE to Failure,
	 * CREATE_COMPLETE and READY to connected(null), and TIME_OUT to timeout. Other codes are
	 * ignored. notify must be an Integer and data a String, or the casts throw.
	 */
	class Progress implements ITaskProgressReport{
		IResultInfo m_callback;
		ITaskProgressReport m_client;
		Progress(IResultInfo info, ITaskProgressReport client)
		{
			 m_callback=info;m_client=client;
		}
		@Override
		public Object progress(Object notify, Object data) {
			final int iReason=(Integer)notify;
			final String sMessage=(String)data;
			if (m_client!=null)
				m_client.progress(notify, data);
			if (m_callback!=null)
				switch (iReason)
				{
					case DynamoTableInfo.FAILURE:
						m_callback.Failure(sMessage);
						break;
					case CREATE_COMPLETE:
						m_callback.connected(null);
						break;
					case TIME_OUT:
						m_callback.timeout();
						break;
					case READY:
						m_callback.connected(null);
						break;				
				}
			return null;
		}		
	}
	
	
	/**
	 * Final outcome of a commit task: the create result, the last description and status, the last
	 * reported code, and any exception.
	 */
	public class CommitTableResult 
	{
		int m_iResume=-1;
		CreateTableResult m_Res;
		TableDescription m_Description;
		String m_tableStatus;
		public CreateTableResult getCreateResult(){
			return m_Res;}
		public TableDescription getFinalDescription(){
			return m_Description;}
		public String getFinalStatus(){
			return m_tableStatus;}
		CommitTableResult(CreateTableResult res, TableDescription td, String Status, int iResume, Exception e)
		{
			m_Res=res;m_Description=td;m_tableStatus=Status;
			m_iResume=iResume;
			m_Exception=e;
		}
		Exception m_Exception;
		public int getResume(){
			return m_iResume;
		}
		/**
		 * Success requires no exception and a status equal to ACTIVE, ignoring case.
		 */
		public boolean isSuccess()
		{
			System.out.println("Result is sucess? Exc="+m_Exception+" status="+m_tableStatus);
			return m_Exception==null &&	m_tableStatus.equalsIgnoreCase(TableStatus.ACTIVE.toString());
		}
	}
		
	/**
	 * Progress calls only connected, Failure and timeout on this interface.
	 */
	public interface IResultInfo{
		public void connected(TableDescription result);
		public void created(CreateTableResult result);		
		public void Failure(String sMessage);
		public void timeout();
		public void updated();
	}
	
	
	/**
	 * Scans only the methods declared by o's own class and takes the first no-argument method
	 * whose return type is named like IRecordEvent. It invokes that method and stores the result,
	 * and stops at the first successful call. Reflection errors are printed and the scan
	 * continues.
	 */
	void ConnectListeningObject(Object o) {
		Class c=o.getClass();
		Method [] methods=c.getDeclaredMethods();
		for (Method m:methods)
		{
			Class<?> cReturn=m.getReturnType();
			if (cReturn.getName().equals(IRecordEvent.class.getName()))
				if (m.getParameterTypes().length==0)
					try {
						m.setAccessible(true);
						m_IRecordEvent=(IRecordEvent) m.invoke(o, new Class [0]);
						return ;
					} catch (IllegalAccessException e) {							
						e.printStackTrace();
					} catch (IllegalArgumentException e) {							
						e.printStackTrace();
					} catch (InvocationTargetException e) {							
						e.printStackTrace();
					}					
		}		
	}


	/**
	 * Set by SetAsynchronous and used by the no-argument CommitTable.
	 */
	ITaskProgressReport m_IProgressReport;
	ITaskSchedulingEvents m_IScheduling;
	
	public void SetAsynchronous(ITaskSchedulingEvents IScheduling, ITaskProgressReport IProgressReport)
	{
		m_IScheduling=IScheduling;		
		m_IProgressReport=IProgressReport;
	}
	public void CommitTable()
	{
		CommitTable(m_IScheduling, m_IProgressReport);
	}	
	
	AsynchronousTask m_CurrentTask;
	/**
	 * Remembers the task in m_CurrentTask, starts it, and returns task.getResult() once
	 * optionalWait returns. Progress gets no IResultInfo here, so observers see only the forwarded
	 * codes.
	 */
	public Object CommitTable(ITaskSchedulingEvents IScheduling, ITaskProgressReport IProgressObserver)	
	{
		AsynchronousTask task=
				ThreadPooling.Allocate(new CommitTableTask(reason.connect,m_connection ),
																	null,
																	IScheduling,
																	new Progress(null, IProgressObserver));			
		m_CurrentTask=task;
		task.go().optionalWait();
		return task.getResult();
	}		
		
	/**
	 * Collects pending writes from entries that are exactly DataSet with m_nUpdates above zero, or
	 * exactly InsertRequest with a non-empty batch. Other entries are skipped, and the returned
	 * list is new and empty when nothing is pending.
	 */
	protected  List<WriteRequest> getUpdate4Table()
	{
		synchronized (m_Registered)
		{
			Collection<IRegisteredEntry> listDS=getRegisteredEntries();
			ArrayList<WriteRequest> updated=new ArrayList<WriteRequest>();
			
			for (IRegisteredEntry re:listDS)
			{
				if (re.getClass().equals(DataSet.class))
				{			
					DataSet ds=(DataSet)re;
					if (ds.m_nUpdates>0)
					{
						ArrayList<WriteRequest> updates=ds.m_Updates;					
						for (WriteRequest wr:updates)
							updated.add(wr);					
					}					
				}
				else
				if (re.getClass().equals(InsertRequest.class))
				{
					InsertRequest ir=(InsertRequest)re;
					if (ir.m_BatchWrite.size()!=0)
						updated.addAll(ir.m_BatchWrite);
				}					
			}
			return updated;
		}
	}
	/**
	 * Update() runs before the registry is attached. Registration then gives the request the next
	 * counter value, so getLatestDataHolder returns it until a newer entry registers.
	 */
	public InsertRequest generateInsertRequest()
	{//the insert request shares schema, connection and record listener of the table and registers itself
		InsertRequest ir=new InsertRequest();		
		ir.setM_schema(m_schema);		
		ir.m_connection=m_connection;
		ir.m_IRecordEvent=this.m_IRecordEvent;
		ir.Update();
		ir.m_IRegistry=new Registry();
		ir.m_IRegistry.Register(ir);
		return ir;
	}
	
	/**
	 * Written by the commit task under m_oSync and read under the same lock.
	 */
	TableDescription m_tableDescription;	
	public TableDescription getTableDescription() {
		synchronized(m_oSync)
		{
			return m_tableDescription;
		}
	}

	/**
	 * True only when a description exists and its status is ACTIVE.
	 */
	boolean isReady(){
		synchronized(m_oSync)
		{
			return (m_tableDescription != null && TableStatus.ACTIVE.toString().equals(m_tableDescription.getTableStatus()));
		}			
	}
	/**
	 * Status codes passed through progress. When the first describe throws and creation succeeds,
	 * the sequence is 0, 1, 1, then 0 on each poll, then 2 and finally 5.
	 */
	static public final int WAITING=4;
	static public final int READY=10;

	static public final int CREATE_COMPLETE=5;
	static public final int SENDING_TABLE_STATE_REQUEST=0;
	static public final int SENDING_CREATE_REQUEST=1;
	static public final int TABLE_ACTIVE=2;
	static public final int UPDATED=9;
	static public final int FAILURE=-1;
	static public final int TIME_OUT=6;
	static public final int EXCEPTION=-2;
	
	/**
	 * Every static helper throws, so callers use it as a statement; the public fields record the
	 * offending key count, type or field.
	 */
	public static class AmazonTableInfoException extends Exception{
		protected Exception m_AttachedException;
		public int m_nRequestedKeys=0;
		public Class m_clWrongType=Object.class;
		public String m_sWrongFld="";
		
		AmazonTableInfoException(String sCause)
		{
			super(sCause);
		}
		
		public Class getAttachedExceptionClass()
		{
			return m_AttachedException == null? null: m_AttachedException.getClass();
		}
		public Exception getAttachedException()
		{
			return m_AttachedException;
		}
		public static final String KEYS_SIZE_EXCEEDS_MAX="Too many keys-see constraints"; 
		public final static int MAX_ALLOWED_KEYS=2;
		static void tooManyKeys(int iKeys) throws AmazonTableInfoException{
			AmazonTableInfoException exc=new AmazonTableInfoException(KEYS_SIZE_EXCEEDS_MAX);exc.m_nRequestedKeys=iKeys;		
			
			throw exc;
		}
		static void illegalType(Class c) throws AmazonTableInfoException{
			AmazonTableInfoException exc=new AmazonTableInfoException("Unsupported type="+c.getName());exc.m_clWrongType=c;		
			throw exc;
		}
		static void wrongType(Class c, String s) throws AmazonTableInfoException{
			AmazonTableInfoException exc=new AmazonTableInfoException("wrong type of field");
			exc.m_clWrongType=c;exc.m_sWrongFld=s;
			throw exc;
		}		
		
		public static final String UNSUPPORTED_TYPE="Unsupported type";
		public static final String DOUBLE_DEFINITION="Data schema already defined";
		
		static void dataSchemaDefined() throws AmazonTableInfoException{
			AmazonTableInfoException exc=new AmazonTableInfoException(DOUBLE_DEFINITION);					
			throw exc;
		}
		
		static void duplicatedFld(String s) throws AmazonTableInfoException{
			// The field name is appended directly to the message, e.g. field "age" gives "Data
			// schema already definedage".
			AmazonTableInfoException exc=new AmazonTableInfoException(DOUBLE_DEFINITION+s);
			exc.m_sWrongFld=s;					
			throw exc;
		}
		
		public static void NoDataAvailable(String s) throws AmazonTableInfoException{
			AmazonTableInfoException exc=new AmazonTableInfoException("No data available in the table"+s);					
			throw exc;
		}
		public static void undefinedField(String s) throws AmazonTableInfoException{
			AmazonTableInfoException exc=new AmazonTableInfoException("Field not in schema:"+s);
			exc.m_sWrongFld=s;					
			throw exc;
		}
		
		public static void keyNotSet(String sNext) throws AmazonTableInfoException{
			AmazonTableInfoException exc=new AmazonTableInfoException("The key field is not set:"+sNext);
			exc.m_sWrongFld=sNext;					
			throw exc;
		}
		/**
		 * Keeps e so that getAttachedException and getAttachedExceptionClass can return it.
		 */
		public static void externalException(Exception e) throws AmazonTableInfoException{
			AmazonTableInfoException exc=new AmazonTableInfoException("External exception occured="+e.getMessage());
			exc.m_AttachedException=e;
			throw exc;
		}
		public static void attemptToChangeKeyField(String sName) throws AmazonTableInfoException{
			AmazonTableInfoException exc=new AmazonTableInfoException("Key field cannot be updated- add, delete onlys");
			exc.m_sWrongFld=sName; ;					
			throw exc;
		}
		
	}

	/**
	 * Has the same effect as Setup(String).
	 */
	public void SetTableName(String s) {
		getM_schema().m_sTable=s;
	}
	
	
}
