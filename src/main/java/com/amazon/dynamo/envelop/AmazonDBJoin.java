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
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.KeysAndAttributes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class gets in control of a join-like querying against no-SQL tables,
 * running in one of 2 modes: the first mode is the equal link value/expression
 * a non-equal link/value expression is the second mode. This class requires the
 * caller to get an implementer of its event handler, the operation by itself is
 * a background async. request. In such case, calls on two dedicated functions
 * should be done and among the implementations of this call back.
 */
public class AmazonDBJoin {
	/**
	 * Progress event reported when the batch get result has been received,
	 * prior to building the data sets out of it.
	 */
	public final static String JOIN_BATCH_RESULT_RECEIVED = "join.batch.result";
	public static String JOIN_BATCH_REQUEST_FAILED = "join.batch.result";
	public static String JOIN_SENDING_BATCH_REQUEST = "join.batch.sending";
	public static String JOIN_DATASET_BUILT_4TABLE = "join.batch.dataset";

	public static String JOIN_TAKE_DATASET = "join.batch.dataset.ready";
	public static String JOIN_BATCH_GET_OVER = "join.batch.get.over";

	public static String JOIN_SCAN_BEGIN = "join.scan.start";
	public static String JOIN_SENDING_SCAN_4 = "join.scan.sending.4table";
	public static String JOIN_SCAN_RESULT_4 = "join.scan.result.4table";
	public static String JOIN_TAKE_SCAN_DATASET = "join.scan.dataset.ready";

	/**
	 * Both are set only through AppointAsyncronousMode and may stay null, so every progress call
	 * below checks for null first.
	 */
	ITaskSchedulingEvents m_IScheduling;
	ITaskProgressReport m_ITaskProgressReport;

	AmazonDynamoDBClient m_connection;
	/**
	 * Names of tables whose link operator is not EQ. Rebuilt from scratch on each
	 * SetDependantsInvolvement call.
	 */
	ArrayList<String> m_theyRequireScan = new ArrayList<String>();
	HashMap<String, DynamoTableInvolvement> m_Involvements = new HashMap<String, DynamoTableInvolvement>();
	/**
	 * Batch get keys per table name. Cleared on each ImplementJoinForValue run and read by
	 * AsyncJoin.exec straight from this instance, not from a copy.
	 */
	Map<String, KeysAndAttributes> m_requestItems = new HashMap<String, KeysAndAttributes>();
	ArrayList<AmazonQuery> m_Scans = new ArrayList<AmazonQuery>();
	Element m_root = null;

	/**
	 * Exceptional condition is thrown whenever the AmazonDBJoin discovers a
	 * weird situation.
	 */
	public static class AmazonJoinException extends Exception {

		/**
		 * The rule may be null, as when a table named in the dependants map is not attached.
		 */
		String m_sAdditional;
		String m_sTable;
		joinRule m_wrongRule;

		protected AmazonJoinException(String sMessage, String sAdditional,
				String stable, joinRule wrong) {
			super(sMessage);
			m_sAdditional = sAdditional;
			m_sTable = stable;
			m_wrongRule = wrong;
		}
	}

	/**
	 * This structure shows the involvements definition of the active
	 * implementation of Amazon DB Join.
	 */
	protected class DynamoTableInvolvement {
		DynamoTableInfo m_Table;
		boolean m_bInvolved = true;
		/**
		 * Stays null until ImplementJoinForValue fills it with the join value.
		 * AddToBatchGetList reads only index 0.
		 */
		Object[] m_LinkValues = null;
		joinRule m_joinRule = new joinRule();
	}

	/**
	 * Defaults are EQ, not anchor and an empty field. loadXml rejects an empty field.
	 */
	class joinRule {
		String m_sLinkedFld = "";
		ComparisonOperator m_Link = ComparisonOperator.EQ;
		boolean m_bAnchor = false;
	}

	/**
	 * This method gets in the relevant ready and managed connection
	 * 
	 * @param connection
	 */
	public void Connect(DynamoDBConnection connection) {
		// Must run before loadXml and AddTable, which copy this client reference into each table.
		// A later Connect does not reach tables already built.
		m_connection = connection.m_DB;
	}

	/**
	 * Use this method to get the reference of the table we keep in the list of
	 * involved tables.
	 * 
	 * @param sName
	 *            table's name
	 * @return DynamoTableInfo the table reference.
	 */
	public DynamoTableInfo getTable(String sName) {
		// Returns null for a name that is not in the involvement map.
		return m_Involvements.containsKey(sName) ? m_Involvements.get(sName).m_Table
				: null;
	}

	/**
	 * Use this method to add table(s), making sure that in case the join rule
	 * is an anchor table rule then its operator is ComparisonOperator.EQ and
	 * also make sure that not an other table on the involvement list is marked
	 * as anchor because then something wrong exists.
	 * 
	 * @param info
	 *            a valid and prepopulated (at least schema) table info
	 * @param rule
	 *            join rule ,may be null if not really needed
	 * @throws AmazonJoinException
	 *             when rule failing to satisfy requirements.
	 */
	@SuppressWarnings("unused")
	public void AddTable(DynamoTableInfo info, joinRule rule)
			throws AmazonJoinException {
		Iterator<Map.Entry<String, DynamoTableInvolvement>> it = m_Involvements
				.entrySet().iterator();
		// The connection is assigned even when the checks below return early.
		info.m_connection = m_connection;
		// A null or non-anchor rule skips all checks.
		if (rule == null || !rule.m_bAnchor) {
			putInvolvement(info, rule);
			return;
		}
		// An anchor must be EQ, because its value is fetched by key equality through the batch
		// get.
		if (!rule.m_Link.equals(ComparisonOperator.EQ))
			throw new AmazonJoinException("Illegal comparison rule for Anchor",
					"AmazonDBJoin.Addtable", info.getM_schema().m_sTable, rule);

		String sTable;
		joinRule r;
		// Returns when no existing entry is an anchor. Otherwise it stops at the first anchored
		// entry, whose name goes into the exception.
		do {
			if (!it.hasNext()) {
				putInvolvement(info, rule);
				return;
			}
			Map.Entry<String, DynamoTableInvolvement> entry = it.next();
			sTable = entry.getKey();
			r = entry.getValue().m_joinRule;
		} while (!r.m_bAnchor); // something is wrong
		throw new AmazonJoinException(
				"Request for duplicated anchor is illegal."
						+ "Currently anchored table is:" + sTable,
				"AmazonDBJoin.Addtable", info.getM_schema().m_sTable, rule);
	}

	private void putInvolvement(DynamoTableInfo info, joinRule rule) {
		DynamoTableInvolvement involvement = new DynamoTableInvolvement();
		involvement.m_Table = info;
		if (rule != null)
			involvement.m_joinRule = rule;
		m_Involvements.put(info.getM_schema().m_sTable, involvement);
	}

	/**
	 * Use this method to set anchor table. The named table becomes the anchor,
	 * linked on the given field with ComparisonOperator.EQ, while all other
	 * tables become non-anchor.
	 * 
	 * @param sAnchorTable
	 *            name of the table to be made Anchor.
	 * @param sLinkingField
	 *            name of the anchor's linking field.
	 * @throws AmazonJoinException
	 */
	public void SetAnchorTable(String sAnchorTable, String sLinkingField)
			throws AmazonJoinException {
		Iterator<Map.Entry<String, DynamoTableInvolvement>> it = m_Involvements
				.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, DynamoTableInvolvement> entry = it.next();
			String sTable = entry.getKey();
			DynamoTableInvolvement involvement = entry.getValue();
			joinRule r = involvement.m_joinRule;

			// Every other table loses anchor status. An unknown name leaves all tables non-anchor
			// and raises no error.
			if (!sTable.equals(sAnchorTable)) {
				r.m_bAnchor = false;
				continue;
			}
			r.m_bAnchor = true; // anchor
			r.m_sLinkedFld = sLinkingField;
			r.m_Link = ComparisonOperator.EQ;
		}
	}

	/**
	 * Use this method to set involvement rules and check existence of all table
	 * listed there.
	 * 
	 * @param involvementRules
	 *            map of dependant table name to its involvement rule (linked
	 *            field and link operator).
	 * @throws AmazonJoinException
	 *             when a table is not attached.
	 */
	@SuppressWarnings("unused")
	public void SetDependantsInvolvement(
			HashMap<String, DependantInvolvement> involvementRules)
			throws AmazonJoinException {
		// Only tables in the given map are examined again. Tables left out keep their earlier
		// rules but drop out of the scan list.
		m_theyRequireScan.clear();

		Iterator<Map.Entry<String, DependantInvolvement>> it = involvementRules
				.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, DependantInvolvement> entry = it.next();
			String sTable = entry.getKey();
			DependantInvolvement dependant = entry.getValue();

			DynamoTableInvolvement involvement = m_Involvements.get(sTable);
			if (involvement == null)
				throw new AmazonJoinException("The table is not attached:"
						+ sTable, "AmazonDBJoin.SetDependantsInvolvement",
						sTable, null);

			// A dependant is forced to non-anchor even if it was the anchor before.
			involvement.m_joinRule.m_bAnchor = false;
			involvement.m_joinRule.m_Link = dependant.mQueryRule;
			involvement.m_joinRule.m_sLinkedFld = new String(dependant.msField);

			// Any operator other than EQ means the table cannot be served by key lookup.
			if (!dependant.mQueryRule.equals(ComparisonOperator.EQ))
				m_theyRequireScan.add(sTable);
		}
	}

	public class DependantInvolvement {
		boolean mbInvolved = true;
		ComparisonOperator mQueryRule = ComparisonOperator.EQ;
		String msField = "";
	}

	/**
	 * Use this internal hard call to execute in synchronous mode the join
	 * process.
	 * 
	 * @param val
	 *            that was retrieved as the JOIN value.
	 */
	@SuppressWarnings("unused")
	void ImplementJoinForValue(Object val)
			throws DynamoTableInfo.AmazonTableInfoException {
		// Clearing both keeps tables from an earlier value out of this run.
		m_requestItems.clear();
		m_Scans.clear();

		Iterator<Map.Entry<String, DynamoTableInvolvement>> it = m_Involvements
				.entrySet().iterator();
		/*
		 * Each item is either an anchor table (so no real comparison is
		 * executed at all, or it is a dependant table that might need anchor,
		 * and here might join the anchor for equality rule, or to execute a
		 * low-level scan query for the involved table
		 */
		while (it.hasNext()) {
			Map.Entry<String, DynamoTableInvolvement> entry = it.next();
			String sTable = entry.getKey();
			DynamoTableInvolvement involvement = entry.getValue();
			joinRule r = involvement.m_joinRule;

			// Anchor and EQ tables are fetched by key with the single value val. Every other table
			// gets a scan filter on val, held in its m_LinkValues.
			if (r.m_bAnchor || r.m_Link.equals(ComparisonOperator.EQ)) {
				involvement.m_LinkValues = new Object[] { val };
				AddToBatchGetList(sTable, involvement);
				continue;
			}
			// going here means we need to add it to scan list.:

			AmazonQuery q = new AmazonQuery();
			q.ConnectToTable(involvement.m_Table);
			involvement.m_LinkValues = new Object[] { val };
			q.addFilter(involvement.m_joinRule.m_sLinkedFld, involvement.m_joinRule.m_Link,
					involvement.m_LinkValues);
			m_Scans.add(q);
		}
	}

	/*
	 * Implement this method to construct 1st-level of the batch get
	 * request. Primarily we are adding a few spaces that have no scan request
	 * requirement
	 */
	private void AddToBatchGetList(String sTable,
			DynamoTableInvolvement involvement) {

		List<Map<String, AttributeValue>> hashKeys = new ArrayList<Map<String, AttributeValue>>();
		HashMap<String, AttributeValue> hashKey = new HashMap<String, AttributeValue>();
		// use the field name from join rule, and a value from involvement.which is delivered by the EQUAL method::
		String sID = involvement.m_joinRule.m_sLinkedFld;		
		// The linked field must exist in the table schema. The value is converted by that field's
		// own operator.
		AttributeValue val=involvement.m_Table.getM_schema().m_DataSchema.get(sID).m_IOperator.generate(involvement.m_LinkValues[0]);
		hashKey.put(sID,val);
		// One key per table, so the batch get asks for at most one item per table for this value.
		// A later put for the same table replaces the earlier one.
		hashKeys.add(hashKey);
		KeysAndAttributes identifier = new KeysAndAttributes().withKeys(hashKeys);
		/*
		 * Each table is identified as a key of the whole list of actions found
		 * for the given equal-link-value search. note that as indicated,
		 * prototype is 1-level ANCHOR, therefore all tables that are defined as
		 * to it, and must comply with the EQUAL comparison rules. In case there
		 * exists a more advanced requirement for multiple level of anchors, all
		 * of them should be equal linked, and the value of the upper anchor is
		 * to be taken as he pointed by her level request, 
		 * More advanced join-rule may also be added , for instance it might
		 * allow multiple equal linkages though really should not allow it (even
		 * if there's no functional limitation).
		 */
		m_requestItems.put(sTable, identifier);
	}

	/*
	 * At the time this call is done, the class assumes that her owner
	 * knows this is a work in asynchronous mode, while further we also assume
	 * that more than 1 data access should be needed, so for that at any given
	 * time the caller should tell in advance what he expects to be called
	 */
	void AppointAsyncronousMode(ITaskSchedulingEvents IEvents, ITaskProgressReport report) {
		// Must be called before loadXml, which hands these to each table it builds, and before
		// doAsyncJoin.
		m_IScheduling = IEvents;
		m_ITaskProgressReport = report;
	}

	/**
	 * Runs AsyncJoin on the pool and returns its result, a map of table name to DataSet, once
	 * optionalWait returns.
	 */
	private Object doAsyncJoin() {
		// Allocate async. manager::

		final AsynchronousTask async = ThreadPooling.Allocate(new AsyncJoin(
				m_Involvements, m_Scans), null, m_IScheduling,
				m_ITaskProgressReport).go();

		async.optionalWait();
		return async.getResult();
	}

	/**
	 * this class implements the asynchronous operation against the data base.
	 * Come checking notes if needed.
	 */
	class AsyncJoin implements ITask {
		HashMap<String, DataSet> m_DataSets = new HashMap<String, DataSet>();
		HashMap<String, DynamoTableInvolvement> m_actors;
		ArrayList<AmazonQuery> m_rangeScan;

		AsyncJoin(HashMap<String, DynamoTableInvolvement> actors,
				ArrayList<AmazonQuery> rangeScan) {
			// Shallow clones. Adding or removing tables later does not change this task, but the
			// involvement and query objects themselves are shared.
			m_actors = (HashMap<String, DynamoTableInvolvement>) actors.clone();
			m_rangeScan = (ArrayList<AmazonQuery>) rangeScan.clone();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see bridalia.com.ITask#exec(java.lang.Object,
		 * bridalia.com.ITaskProgressReport,
		 * bridalia.com.IThreadCallback)
		 */

		/*
		 * Note: we have to maintain a back-track information on the batch
		 * request, so at the time a result is returned, what we do is mark the
		 * table as returned something and take all elements that were returned
		 * in response into a dataset of its own. These belong to the
		 * batch ready part. For the no-handling part, what we to do is
		 * implement direct scans, making sure that each of those is managed to
		 * be handled out of maximal one call.
		 */
		@Override
		public Object exec(Object param, ITaskProgressReport reported,
				IThreadCallback callback) throws Exception {
			try {
				// The batch request is sent only when at least one table was added for key lookup.
				if (m_requestItems.size() > 0) {
					if (m_ITaskProgressReport != null) {
						m_ITaskProgressReport.progress(JOIN_SENDING_BATCH_REQUEST,
								null);
					}
					BatchGetItemResult res = m_connection
							.batchGetItem(new BatchGetItemRequest()
									.withRequestItems(m_requestItems));
					if (m_ITaskProgressReport != null) {
						m_ITaskProgressReport.progress(JOIN_BATCH_RESULT_RECEIVED,
								null);
					}
					batchToDataMap(res);
				}
			} catch (Exception e) {
				if (m_ITaskProgressReport != null) {
					m_ITaskProgressReport.progress(JOIN_BATCH_REQUEST_FAILED, e);
				}
				throw e;
			}
			if (m_ITaskProgressReport != null) {
				m_ITaskProgressReport.progress(JOIN_SCAN_BEGIN, null);
			}

			// Scans run one after another. With the default limit of -1 each query makes a single
			// scan call.
			for (AmazonQuery q : m_rangeScan) {
				String sTable = q.getM_schema().m_sTable;
				if (m_ITaskProgressReport != null) {
					m_ITaskProgressReport.progress(JOIN_SENDING_SCAN_4, sTable);
				}
				DataSet ds = q.Execute();
				if (m_ITaskProgressReport != null) {
					m_ITaskProgressReport.progress(JOIN_SCAN_RESULT_4, sTable);
					m_ITaskProgressReport.progress(JOIN_TAKE_SCAN_DATASET, sTable);
				}
				// A scan result for a table replaces any batch result stored under the same name.
				m_DataSets.put(sTable, ds);
			}
			// Tables with no returned items have no entry in this map.
			return m_DataSets;
		}

		/*
		 * Clearly the List[] of the response is a table segregated, so we need
		 * a loop in which we create DataSets for the associated tables.
		 */
		private void batchToDataMap(BatchGetItemResult res) {
			Map<String, List<Map<String, AttributeValue>>> raw = res
					.getResponses();
			// An empty response produces no datasets.
			if (raw.size() == 0) {
				return;
			}
			Iterator<Map.Entry<String, List<Map<String, AttributeValue>>>> it = raw
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<Map<String, AttributeValue>>> entry = it
						.next();
				String sTable = entry.getKey();
				// Each responding table must be in the snapshot taken when the task was built.
				DynamoTableInfo table = m_actors.get(sTable).m_Table;
				DataSet ds = new DataSet(table, entry
						.getValue());
				if (m_ITaskProgressReport != null) {
					m_ITaskProgressReport.progress(JOIN_DATASET_BUILT_4TABLE,
							sTable);
					// This event carries the DataSet itself, while the other events carry the
					// table name.
					m_ITaskProgressReport
							.progress(JOIN_TAKE_DATASET, ds);
				}
				m_DataSets.put(sTable, ds);
			}

		}

	}

	@SuppressWarnings("unused")
	public void loadXml(InputStream is) throws SAXException, IOException,
			ParserConfigurationException, DynamoTableInfo.AmazonTableInfoException,
			AmazonJoinException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep external entities out of the parsed document
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Entity references are left unexpanded as well.
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder;
		Document theDSdoc;

		builder = factory.newDocumentBuilder();
		theDSdoc = builder.parse(is);
		m_root = theDSdoc.getDocumentElement();
		// joins come in the 'table' elements in tables.
		NodeList collTables = ((Element) m_root.getElementsByTagName("tables")
				.item(0)).getElementsByTagName("table");
		// Only the first tables element is used. getElementsByTagName matches descendants at any
		// depth.
		int len = collTables.getLength();
		for (int i = 0; i < len; i++) {
			Element eEnvolvement = (Element) collTables.item(i);
			Element eTable = (Element) eEnvolvement.getElementsByTagName(
					"table_def").item(0);
			DynamoTableInfo table = new DynamoTableInfo();
			table.m_connection = m_connection;
			table.SetAsynchronous(m_IScheduling, m_ITaskProgressReport);
			table.getM_schema().fromElement(eTable);
			// Each table is committed before its join attributes are read, so a later exception
			// leaves earlier tables committed.
			table.CommitTable();
			DynamoTableInvolvement envolvement = new DynamoTableInvolvement();
			envolvement.m_Table = table;
			try {
				// getAttribute gives "" for a missing attribute, and Boolean.valueOf("") is false.
				// A missing is_envolved therefore means false, not the default true.
				envolvement.m_bInvolved = Boolean.valueOf(eEnvolvement
						.getAttribute("is_envolved"));
			} catch (Exception e) {
			}
			try {
				envolvement.m_joinRule.m_bAnchor = Boolean.valueOf(eEnvolvement
						.getAttribute("is_anchor"));
			} catch (Exception e) {
			}
			try {
				// A missing or unknown name makes valueOf throw. The catch keeps the EQ default.
				// The value must match an enum name such as GT.
				envolvement.m_joinRule.m_Link = ComparisonOperator
						.valueOf(eEnvolvement.getAttribute("comparison"));
			} catch (Exception e) {
			}

			try {
				// A missing join_field yields "", which the check below rejects.
				envolvement.m_joinRule.m_sLinkedFld = eEnvolvement
						.getAttribute("join_field");
			} catch (Exception e) {
			}

			if (envolvement.m_joinRule.m_sLinkedFld == null
					|| envolvement.m_joinRule.m_sLinkedFld.length() == 0)
				throw new AmazonJoinException("join field cannot be null",
						"loadXml", table.getM_schema().m_sTable,
						envolvement.m_joinRule);
			m_Involvements.put(table.getM_schema().m_sTable, envolvement);
		}
	}
}
