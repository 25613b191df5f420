/*
 * Joins several DynamoDB tables on one value. Tables are registered under their schema table name,
 * either from an XML definition or through AddTable, and each carries a join rule that names a
 * linked field and a comparison. For a given value, the anchor and the EQ-linked tables each get
 * one batch-get key on their linked field, while every other table gets a filtered scan. An
 * AsyncJoin task, run through the thread pool with the callbacks set by
 * AppointAsyncronousExecution, executes both and returns one DataSet per table name. CommitUpdates
 * gathers the pending writes of the involved tables into one batch write. Connect and
 * AppointAsyncronousExecution belong before loadXml, because loadXml hands the current client and
 * callbacks to each table it builds.
 */
package com.amazon.dynamo.envelop;

import bridalia.com.AsynchronousTask;
import bridalia.com.ITask;
import bridalia.com.ITaskProgressReport;
import bridalia.com.ITaskSchedulingEvents;
import bridalia.com.IThreadCallback;
import bridalia.com.ThreadPooling;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.BatchGetItemRequest;
import com.amazonaws.services.dynamodbv2.model.BatchGetItemResult;
import com.amazonaws.services.dynamodbv2.model.BatchWriteItemRequest;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.KeysAndAttributes;
import com.amazonaws.services.dynamodbv2.model.WriteRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/***
 * The schema's root element has a list of table definitions and a special rule of involving the table in the join.
 *
 ***/
public class DynamoDBJoin {
	//Progress events of the join
public static final String JOIN_BATCH_RESULT_RECEIVED = "join.batch.result";
public static String JOIN_BATCH_REQUEST_FAILED=JOIN_BATCH_RESULT_RECEIVED;
public static String JOIN_SENDING_BATCH_REQUEST="join.batch.sending";
public static String JOIN_DATASET_BUILT_4TABLE="join.batch.dataset";
public static String  JOIN_TAKE_DATASET="join.batch.dataset.ready";
public static String  JOIN_BATCH_GET_OVER="join.batch.get.over";
public static String  JOIN_SCAN_BEGIN="join.scan.start";
public static String  JOIN_SENDING_SCAN_4="join.scan.sending.4table";
public static String  JOIN_SCAN_RESULT_4="join.scan.result.4table";
public static String  JOIN_TAKE_SCAN_DATASET="join.scan.dataset.ready";

//Update events 
public static String JOIN_UPDATE_COLLECTTING_CHANGES="join.update.collecting";
public static String JOIN_UPDATE_SENDING="join.update.sending";
public static String JOIN_UPDATE_DONE="join.update.done";
public static String JOIN_UPDATE_FAILURE="join.update.failure";

    /**
     * Carries, besides the message, a location string, the table concerned and the rejected rule,
     * which is null when no rule is at fault.
     */
    public static class AmazonJoinException extends Exception{
    	String m_sAdditional;
    	String m_sTable;
    	joinRule m_wrongRule;
    	protected AmazonJoinException(String sMessage, String sAdditional, String stable,joinRule wrong) {
    		super(sMessage);
    		this.m_sAdditional = sAdditional;
    		this.m_sTable=stable;
    		this.m_wrongRule=wrong;
    	}
    	
    }
/***
 * keeps the table, its involvement flag, the values bound to the linked field and the join rule
 *
 ***/
protected class DynamoTableInvolvement{
	DynamoTableInfo m_Table;
	/**
	 * CommitJoinTableChanges skips tables whose flag is false. loadXml overwrites the default true
	 * with the value of the is_envolved attribute.
	 */
	boolean m_bInvolved=true;	
	/**
	 * Rebuilt by each ImplementJoinForValue as a one-element array holding the join value. The
	 * batch-get path reads only index 0.
	 */
	Object m_LinkValues[]=null;
	/**
	 * Defaults to a non-anchor EQ rule with an empty linked field. AddTable replaces it only when
	 * it is given a non-null rule.
	 */
	joinRule m_joinRule=new DynamoDBJoin.joinRule();

}

/***
			joined field name & rule */
class  joinRule{
	/**
	 * The field compared against the join value. For batch-get tables it becomes the only
	 * attribute of the key.
	 */
	String m_sLinkedFld="";
	ComparisonOperator m_Link=ComparisonOperator.EQ;
	/**
	 * An anchored table is always fetched by batch get, whatever m_Link holds. AddTable refuses a
	 * second anchor, and SetAnchorTable clears every other one.
	 */
	boolean m_bAnchor=false;
	}

//tables by name with their join involvement
HashMap<String,DynamoTableInvolvement> m_Involvements=new HashMap<String,DynamoTableInvolvement> ();


/**
 * batch-get keys and range scans of the current join
 *  
 */
Map<String,KeysAndAttributes> m_requestItems=new HashMap<String,KeysAndAttributes>();
/**
 * Filled together with m_requestItems by ImplementJoinForValue, and each registered table lands in
 * exactly one of the two.
 */
ArrayList<AmazonQuery>m_Scans=new ArrayList<AmazonQuery>();


/**
 * Names of the tables given a non-EQ rule by SetDependantsInvolvement.
 */
ArrayList<String> m_theyRequireScan= new ArrayList<String>();

AmazonDynamoDBClient m_connection;
Element m_root=null;
int m_iDeclaredTables=0;
public void Connect(DynamoDBConnection connection)
{
	// Tables built by loadXml or added through AddTable after this call take this client. Tables
	// registered earlier keep the one they had.
	m_connection=connection.m_DB;
}
public DynamoTableInfo getTable(String sName)
{
	// The key is the schema table name used at registration, so any other name gives null.
	return (m_Involvements.containsKey(sName))?m_Involvements.get(sName).m_Table:null;
}
/** in case of a return != NULL one can try to get a data set from this table. */
public DynamoTableInfo getReadyTable(String sID)
{
	 DynamoTableInfo table=getTable(sID);
	  if(table==null||!table.isReady())return null;
	return table;
}
/**
 * Collects, in HashMap iteration order, each registered table whose isReady reports true. Entries
 * with no table are skipped.
 */
public ArrayList getReadyTables()
{
ArrayList<DynamoTableInfo> ready=new ArrayList<DynamoTableInfo>();
Iterator<Entry<String,DynamoTableInvolvement>> it=m_Involvements.entrySet().iterator();
while(it.hasNext())
{
	Entry<String,DynamoTableInvolvement>  entry=it.next();
	DynamoTableInvolvement val=entry.getValue();
	if(val.m_Table!=null&&val.m_Table.isReady())ready.add(val.m_Table);
}
	
	return ready;
}
/***
 * fails if the rule of an anchor is not EQ or another table is already anchored
 ***/
public void AddTable(DynamoTableInfo info, joinRule rule)throws AmazonJoinException{
Iterator<Entry<String,DynamoTableInvolvement>> it=m_Involvements.entrySet().iterator();
// The client is attached before validation, so it stays set on info even when the call throws.
info.m_connection=m_connection;
 // A null rule skips every check and keeps the default non-anchor EQ rule.
 if(rule!=null&&rule.m_bAnchor){
 if(!rule.m_Link.equals(ComparisonOperator.EQ))throw new AmazonJoinException("Illegal comparison rule for Anchor","AmazonDBJoin.Addtable",info.getM_schema().m_sTable,rule);
String sTable;
while(it.hasNext())
{
Entry<String,DynamoTableInvolvement> entry=it.next();
sTable=entry.getKey();
DynamoDBJoin.joinRule r= entry.getValue().m_joinRule;
// The scan also covers an existing entry under the same table name, so re-adding an anchored table
// as anchor fails too.
if(r.m_bAnchor)throw new AmazonJoinException("Request for duplicated anchor is illegal.Currently anchored table is:"+sTable,"AmazonDBJoin.Addtable",info.getM_schema().m_sTable,rule);
}
}
DynamoTableInvolvement involvement=new DynamoTableInvolvement();
involvement.m_Table=info;
if(rule!=null)involvement.m_joinRule=rule;
// An existing entry with the same schema table name is replaced.
m_Involvements.put(info.getM_schema().m_sTable,involvement);
}
public void SetAnchorTable(String sAnchorTable, String sLinkingField) throws AmazonJoinException
{
Iterator<Entry<String,DynamoTableInvolvement>> it=m_Involvements.entrySet().iterator();
DynamoTableInvolvement involvement;
while(it.hasNext())
{
Entry<String,DynamoTableInvolvement> entry=it.next();
String sTable=entry.getKey();
involvement =entry.getValue();
DynamoDBJoin.joinRule r= involvement.m_joinRule;
// Every other table loses its anchor flag. If sAnchorTable is not registered, the loop leaves no
// anchor at all.
if(!sTable.equals(sAnchorTable)){r.m_bAnchor=false;continue;}
// The anchor is forced to EQ because the join fetches it by batch get on the linking field.
r.m_bAnchor=true;r.m_sLinkedFld=sLinkingField;r.m_Link=ComparisonOperator.EQ;
}
}
 /**
  * Sets the join rules of dependant tables; tables with a rule other than EQ are marked to be scanned.
  * 
  * @throws AmazonJoinException if a table is not attached **/
 public void SetDependantsInvolvement(HashMap<String,DependantInvolvement> involvementRules) throws AmazonJoinException{
	 // Cleared first, so the scan list reflects only the rules of this call.
	 this.m_theyRequireScan.clear();
	 Iterator<Entry<String,DependantInvolvement>> it=involvementRules.entrySet().iterator();
	 while(it.hasNext())
	 {
		 Entry<String,DependantInvolvement> entry=it.next();
		 String sTable=entry.getKey();
		 DependantInvolvement dependant=entry.getValue();
DynamoTableInvolvement involvement =m_Involvements.get(sTable);
// Entries handled before the unattached one have already been changed, and nothing undoes them.
if( involvement ==null)throw new AmazonJoinException("The table is not attached:"+sTable, "AmazonDBJoin.SetDependantsInvolvement",sTable,null);
// Naming the current anchor here demotes it to a dependant.
involvement.m_joinRule.m_bAnchor=false;
involvement.m_joinRule.m_Link=dependant.mQueryRule;
involvement.m_joinRule.m_sLinkedFld=new String(dependant.msField);
// Example: a GT rule for table Orders adds Orders to the list, while an EQ rule leaves it out.
if(!dependant.mQueryRule.equals(ComparisonOperator.EQ))
{
	m_theyRequireScan.add(sTable);
}
	 }	 
 }
 /**
  * join rule of a dependant table
  ***/
public class DependantInvolvement
{boolean mbInvolved=true;
ComparisonOperator mQueryRule=ComparisonOperator.EQ;
String msField="";
}

/** the anchor and EQ-linked tables are fetched by batch get for the value, the others are scanned
 * 
 * @param val
 * @return
 * @throws DynamoTableInfo.AmazonTableInfoException
 */
HashMap<String,DataSet>  ImplementJoinForValue(Object val) throws DynamoTableInfo.AmazonTableInfoException{
	// Both lists are cleared so that the keys and scans of a previous value do not carry into this
	// join.
	this.m_requestItems.clear();
	this.m_Scans.clear();
	Iterator<Entry<String,DynamoTableInvolvement>> it=m_Involvements.entrySet().iterator();
	while(it.hasNext())
	{
	Entry<String,DynamoTableInvolvement> entry=	it.next();
	String sTable=entry.getKey();
	DynamoTableInvolvement involvement= entry.getValue();
	joinRule r= involvement.m_joinRule;
	// Example with val 42: an anchor A on id and an EQ table B on orderId each get one key holding
	// 42, and a table C with a GT rule on date gets a scan for date GT 42. That leaves two request
	// items and one scan.
	if(r.m_bAnchor||r.m_Link.equals(ComparisonOperator.EQ))
	{
		involvement.m_LinkValues=new Object[]{val};
		AddToBatchGetList(sTable,involvement);
		continue;
	}
	//dependant table
AmazonQuery q=new AmazonQuery();
q.ConnectToTable(involvement.m_Table);
// Scanned tables filter by val, held in their m_LinkValues.
involvement.m_LinkValues=new Object[]{val};
q.addFilter(involvement.m_joinRule.m_sLinkedFld, involvement.m_joinRule.m_Link, involvement.m_LinkValues);
this.m_Scans.add(q);
	}

	
// Waits on the task through doAsyncJoin and returns its per-table map.
return doAsyncJoin();
}

private void AddToBatchGetList(String sTable,
		DynamoTableInvolvement involvement) {
	List<Map<String,AttributeValue>> hashKeys=new ArrayList<Map<String,AttributeValue>>() ;
	HashMap <String,AttributeValue> hashKey=new HashMap<String,AttributeValue>();
	
	String sID= involvement.m_joinRule.m_sLinkedFld;
	
	// The value is converted by the linked field's operator in the table schema. If the linked
	// field is absent from m_DataSchema, get yields null and the call throws.
	AttributeValue val=involvement.m_Table.getM_schema().m_DataSchema.get(sID).m_IOperator.generate(involvement.m_LinkValues[0]);
	hashKey.put(sID,val );
	hashKeys.add(hashKey);
	KeysAndAttributes identifier=new KeysAndAttributes().withKeys(hashKeys) ;
	// One key per table per join, and put replaces any earlier key for the same table.
	this.m_requestItems.put(sTable, identifier);
	}
/**
 * Both stay null until AppointAsyncronousExecution is called. loadXml and the join tasks pass on
 * whatever they hold at call time.
 */
ITaskSchedulingEvents m_IScheduling;
ITaskProgressReport m_ITaskProgressReport;
/***
 * Asynchronous execution will be scheduled upon the receiving end  for both
 * (1)Batch itemGet
 * (2)range operator scan
 * Both will be executed and result merged and partitioned per table into DataSet 
 * ***/
public void AppointAsyncronousExecution(ITaskSchedulingEvents IEvents,
		ITaskProgressReport report) {
	this.m_IScheduling=IEvents;
	this.m_ITaskProgressReport=report;
}
@SuppressWarnings("unchecked")
private HashMap<String,DataSet> doAsyncJoin() {
	 // The task receives copies of the table map and the scan list, but reads m_requestItems from
	 // this instance when it runs. The result is cast unchecked to the per-table map.
	 AsynchronousTask async=ThreadPooling.Allocate(new AsyncJoin(m_Involvements,this.m_Scans), null,m_IScheduling,m_ITaskProgressReport).go();
	 async.optionalWait();
	  return  (HashMap<String, DataSet>) async.getResult();
}

/**
 * Reads the table definitions and their join rules from XML and checks that each joining field is defined in its table.
 * @throws AmazonJoinException 
 * @throws DynamoTableInfo.AmazonTableInfoException 
 * @throws ParserConfigurationException 
 * **/
public void loadXml(InputStream is) throws SAXException,IOException,ParserConfigurationException,DynamoTableInfo.AmazonTableInfoException,AmazonJoinException
{
int anchorCount=0;
String sAnchorTable=null;
DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
//no external entities
factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
factory.setXIncludeAware(false);
factory.setExpandEntityReferences(false);
DocumentBuilder builder;
	builder = factory.newDocumentBuilder();
Document doc=builder.parse(is);
 m_root=doc.getDocumentElement();
 // Only the first tables element is used. If the root has none, item(0) is null and the next call
 // throws.
 Element eTables=(Element)m_root.getElementsByTagName("tables").item(0);

 NodeList collTables=eTables.getElementsByTagName("table");
int len=collTables.getLength();
// Set before any table is parsed, so it can exceed the number registered when a later table fails.
m_iDeclaredTables=collTables.getLength();
for(int index=0;index<len;index++)
{
Element eEnvolvement=(Element)collTables.item(index);
	eEnvolvement.getNodeName();

	// Only the first table_def under each table element describes the schema.
	Element eTable= (Element)eEnvolvement.getElementsByTagName("table_def").item(0);

	DynamoTableInfo table=new DynamoTableInfo();
	// The table takes the client and callbacks this join holds at this moment.
	table.m_connection=m_connection;
	table.SetAsynchronous(m_IScheduling,m_ITaskProgressReport);
	table.getM_schema().fromElement(eTable);
	table.CommitTable();
	DynamoTableInvolvement envolvement=new DynamoTableInvolvement();
	table.SetDataUpdateManagement(true);
	envolvement.m_Table=table;
	 try{
		 // getAttribute returns an empty string for an absent attribute, and Boolean.valueOf gives
		 // true only for "true" in any case. A table without is_envolved set to true is therefore
		 // left out of CommitUpdates.
		 envolvement.m_bInvolved=Boolean.valueOf(eEnvolvement.getAttribute("is_envolved"));
		 }
		 catch(Exception e)
		 {
		 }
	 try{
				envolvement.m_joinRule.m_bAnchor=Boolean.valueOf(eEnvolvement.getAttribute("is_anchor"));
			if( anchorCount!=0)throw new AmazonJoinException(String.format("Duplicated anchor: preceeding anchor has been defined here:%s",sAnchorTable ),"DynamoDBJoin.loadXml",table.getM_schema().m_sTable,null) ;
			 }
			 catch(Exception e)
			 {
			 }
	 
			 try{
			String strLink=eEnvolvement.getAttribute("comparison");
				// ComparisonOperator.valueOf needs the exact enum name, such as GT. An absent or
				// unknown value throws, the catch swallows it, and the rule keeps EQ.
				envolvement.m_joinRule.m_Link=ComparisonOperator.valueOf(strLink);
			}
			 catch(Exception e)
			 {
			 }
			 try{
			String strLink=eEnvolvement.getAttribute("join_field");
				envolvement.m_joinRule.m_sLinkedFld=strLink;
			}
			 
			 catch(Exception e)
			 {
			 }
			 // join_field is mandatory, and an absent attribute reads as an empty string, which
			 // stops the load here.
			 if(envolvement.m_joinRule.m_sLinkedFld==null||envolvement.m_joinRule.m_sLinkedFld.length()==0)
				 throw new AmazonJoinException("join field cannot be null","loadXml",table.getM_schema().m_sTable,envolvement.m_joinRule);
				 
			{//test existence of the joined field which is what's going to be used in the query itself
				{
					String strLink=envolvement.m_joinRule.m_sLinkedFld;
					DynamoTableInfo currTbl = envolvement.m_Table;
					// A table is registered only after its join field is found in its schema.
					// Tables loaded before a failure stay registered.
					if(!currTbl.getM_schema().m_DataSchema.containsKey(strLink)  )throw new AmazonJoinException(String.format("The joining field {%s} is not defined in the table {%s}",strLink, table.getM_schema().m_sTable),"DynamoDBJoin", currTbl.getM_schema().m_sTable,null);
					m_Involvements.put(table.getM_schema().m_sTable, envolvement);
				}
			}
}
}

/***
 * changes of involved tables are collected into one batch write request, a list of writes for each table, and executed at once.
 * The result is the number of tables included in the batch.*/
public Object CommitUpdates()
{
	
	// The task receives m_Involvements itself as its parameter. The call returns the Integer count
	// of tables written.
	DynamoDBJoin.CommitJoinTableChanges task=new CommitJoinTableChanges(m_connection);
AsynchronousTask asyncTk=ThreadPooling.Allocate(task,m_Involvements,m_IScheduling,m_ITaskProgressReport).go();
asyncTk.optionalWait();
return asyncTk.getResult();

}
/**
 * Gathers the pending writes of every involved table into one batch write, resends unprocessed
 * items, and returns the number of tables included.
 */
static class CommitJoinTableChanges implements ITask/**writes the pending updates of involved tables in one batch**/
{
	AmazonDynamoDBClient m_connection;
CommitJoinTableChanges(AmazonDynamoDBClient connection)
{
	this.m_connection=connection;
}
	@Override
	public Object exec(Object param, ITaskProgressReport reported,
			IThreadCallback callback) throws Exception {
		// Counts tables, not writes: two tables with five writes each give 2.
		Integer n=Integer.valueOf(0);

		@SuppressWarnings("unchecked")
		HashMap<String,DynamoTableInvolvement> joins=(HashMap<String,DynamoTableInvolvement>) param;
		
	Iterator<Entry<String,DynamoTableInvolvement>> it=joins.entrySet().iterator();
	if(reported!=null)reported.progress(JOIN_UPDATE_COLLECTTING_CHANGES, null);
	//collect updates
	BatchWriteItemRequest batchWrite=new BatchWriteItemRequest(); 
	HashMap< String,List<WriteRequest> > updates=new HashMap< String,List<WriteRequest>  >();
	batchWrite.setRequestItems(updates);
	 while(it.hasNext()){
		
		Entry<String,DynamoTableInvolvement> entry=it.next();
		String sTbl=entry.getKey();
		DynamoTableInvolvement envolvement=entry.getValue();
		 // Tables marked as not involved contribute no writes and are not counted.
		 if(!envolvement.m_bInvolved)continue;
		// Each involved table's pending writes come from getUpdate4Table and are keyed by the
		// table's registered name.
		List<WriteRequest> sTableUpdates=	envolvement.m_Table.getUpdate4Table();
updates.put(sTbl, sTableUpdates);
n=n+1;
	}
	if(reported!=null)reported.progress(JOIN_UPDATE_SENDING, null);
	Map<String,List<WriteRequest>> unprocessed=this.m_connection.batchWriteItem(batchWrite ).getUnprocessedItems();
	while(unprocessed!=null&&!unprocessed.isEmpty())unprocessed=this.m_connection.batchWriteItem(new BatchWriteItemRequest().withRequestItems(unprocessed)).getUnprocessedItems();
	if(reported!=null)reported.progress(JOIN_UPDATE_DONE, null);
	return n;
	}
}
/**
 * A non-static inner class, so it reads the enclosing join's batch keys, client and progress
 * reporter. The exec parameter, reporter and callback go unused.
 */
class AsyncJoin implements ITask 
{
	HashMap<String,DataSet>m_DataSets=new HashMap<String,DataSet>();
	HashMap<String,DynamoTableInvolvement> m_actors;
   ArrayList<AmazonQuery> m_rangeScan;
@SuppressWarnings("unchecked")
AsyncJoin(HashMap<String,DynamoTableInvolvement> actors, ArrayList<AmazonQuery> rangeScan)
    {
	// Shallow copies: adding or removing tables in the join later does not reach this task, but
	// changes inside the shared involvements do.
	this.m_actors=(HashMap<String, DynamoTableInvolvement>) actors.clone();
    this.m_rangeScan=(ArrayList<AmazonQuery>) rangeScan.clone();}

	@Override
	public Object exec(Object param, ITaskProgressReport reported,
			IThreadCallback callback) throws Exception { 
		
		 try{
			// With no anchor or EQ table the batch get is skipped and only scans run.
			if(m_requestItems.size()>0){
			if(m_ITaskProgressReport!=null)m_ITaskProgressReport.progress(JOIN_SENDING_BATCH_REQUEST, null);
		BatchGetItemResult res=	m_connection.batchGetItem(
				new BatchGetItemRequest()														.withRequestItems(m_requestItems));
		if(m_ITaskProgressReport!=null)m_ITaskProgressReport.progress(JOIN_BATCH_RESULT_RECEIVED, null);
		batchToDataMap(res);
			}
		}
		 catch(Exception e)
		 {
			 // A batch-get failure is reported and rethrown, so no scan runs.
			 if(m_ITaskProgressReport!=null)m_ITaskProgressReport.progress(JOIN_BATCH_REQUEST_FAILED, e);

			 throw e;

		 }
		 if(m_ITaskProgressReport!=null)m_ITaskProgressReport.progress(JOIN_SCAN_BEGIN, null);
		
		// Scans run in list order, and each result is stored under its table name.
		for(AmazonQuery q:m_rangeScan)
		{
			String sTable=q.getM_schema().m_sTable;
			if(m_ITaskProgressReport!=null)m_ITaskProgressReport.progress(JOIN_SENDING_SCAN_4, sTable);
			DataSet ds=q.Execute();
			if(m_ITaskProgressReport!=null)m_ITaskProgressReport.progress(JOIN_SCAN_RESULT_4, sTable);
			if(m_ITaskProgressReport!=null)m_ITaskProgressReport.progress(JOIN_TAKE_SCAN_DATASET, sTable);
			this.m_DataSets.put(sTable, ds);
		}
		return this.m_DataSets;}

	private void batchToDataMap(BatchGetItemResult res) {
		Map<String, List<Map<String, AttributeValue>>> raw=res.getResponses();
		// An empty response adds no entries to the map.
		if(raw.size()==0)return;
		Iterator<Entry<String, List<java.util.Map<String, AttributeValue>>>> it= raw.entrySet().iterator();
		while(it.hasNext())
		{     Entry<String, List<java.util.Map<String, AttributeValue>>> entry=it.next();
			String sTable=entry.getKey();
			// The copied involvements supply the table schema for each table named in the
			// response.
			DynamoTableInfo table=this.m_actors.get(sTable).m_Table;
		DataSet ds=new DataSet(table,entry.getValue());
		if(m_ITaskProgressReport!=null)m_ITaskProgressReport.progress(JOIN_DATASET_BUILT_4TABLE, sTable);
		if(m_ITaskProgressReport!=null)m_ITaskProgressReport.progress(JOIN_TAKE_DATASET, ds);

		m_DataSets.put(sTable, ds);
		}//for each table
		
	}
}
}
