package com.amazon.dynamo.envelop;

import com.amazonaws.services.dynamodb.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;

import java.util.HashMap;
import java.util.Map;

/*
 * This class implements a filtered scan against a Dynamo table, optionally
 * executed in cycles of limited pages.
 */
public class AmazonQuery extends schematic {

	/**
	 * ConnectToTable must run before addFilter or Execute when this constructor is used.
	 */
	AmazonQuery() {
	}

	public AmazonQuery(DynamoTableInfo table) {
		ConnectToTable(table);
	}

	void ConnectToTable(DynamoTableInfo table) {
		setM_schema(table.getM_schema());
		m_connection = table.m_connection;
		m_IRecordEvent = table.m_IRecordEvent;
		m_bManageDataUpdates = table.m_bManageData;
		// A registry from the table. Execute registers every non-null result with it.
		m_IDSRegistry = table.new Registry();
	}

	
	AmazonDynamoDBClient m_connection=null;
	DynamoTableInfo.IRegistry m_IDSRegistry;
	HashMap<String, Condition> m_Filter = new HashMap<String, Condition>();
	IRecordEvent m_IRecordEvent;
	boolean m_bManageDataUpdates = false;

	protected DynamoTableInfo m_table = null;
	boolean m_bIsScan = true;
	/**
	 * -1 disables paging: one scan call, no page limit.
	 */
	protected int m_limit = -1;
	Map<String, AttributeValue> m_ExclusiveStart;
	boolean m_bCanContinue = false;

	void Reset() {
		m_bIsScan = true;
	}

	static final ComparisonOperator RANGES[] = { ComparisonOperator.BETWEEN,
			ComparisonOperator.GE, ComparisonOperator.GT,
			ComparisonOperator.IN, ComparisonOperator.LE,
			ComparisonOperator.LT, ComparisonOperator.NE, };

	/**
	 * Use this method to add filter condition to the query. It is a scan query.
	 * However note that the boundaries array does not necessarily have to be
	 * used for between purposes.
	 * 
	 * @param sField
	 *            field name
	 * @param eq
	 *            the comparison operator of the condition
	 * @param boundaries
	 * @throws DynamoTableInfo.AmazonTableInfoException
	 */

	public void addFilter(String sField, com.amazonaws.services.dynamodbv2.model.ComparisonOperator eq,
			Object[] boundaries) throws DynamoTableInfo.AmazonTableInfoException {
		for (ComparisonOperator comp : RANGES) {
			if (eq.equals(comp)) {
				m_bIsScan = false;
				break;
			}
		}
		Condition condition = new Condition();
		condition.setComparisonOperator(eq.toString());
		// One AttributeValue per boundary, in order. BETWEEN, for example, takes two.
		AttributeValue[] values = new AttributeValue[boundaries.length];
		DynamoTableInfo.dataSlot slot = getM_schema().m_DataSchema.get(sField);
		if (slot == null) {
			DynamoTableInfo.AmazonTableInfoException.undefinedField(sField);
		}
		int index = 0;
		for (Object val : boundaries) {
			values[index++] = slot.Put(val).m_value;
		}
		condition.withAttributeValueList(values);
		// One condition per field. A second filter on the same field replaces the first.
		m_Filter.put(sField, condition);
	}

	/**
	 * Use this class to get data obtained through the scan. User may for
	 * example call its getXmlDoc or getXmlBytes in order to get the data
	 * relevant
	 * 
	 * @return the scanned data set, or null when an executive cycle is over
	 */
	public DataSet Execute() {
		// Returns null once a paged cycle has run out of pages.
		DataSet ds = ExecuteScan();
		if (ds != null)
			ds.Register(m_IDSRegistry);
		return ds;
	}

	public void StartExecutiveCycle(int Limit) {
		// Page sizes under 100 are raised to 100. For example, 20 becomes 100 and 250 stays 250.
		m_limit = Limit < 100 ? 100 : Limit;
		m_bCanContinue = true;
		// The cycle starts again from the beginning of the table.
		m_ExclusiveStart = null;
	}

	private DataSet ExecuteScan() {
		ScanRequest scanRequest = new ScanRequest(getM_schema().m_sTable)
				.withScanFilter(m_Filter);
		// In paging mode, a finished cycle returns null without calling the service.
		if (m_limit > 0) {
			if (!m_bCanContinue)
				return null;
			scanRequest.withLimit(m_limit).withExclusiveStartKey(
					m_ExclusiveStart);
		}
		ScanResult res = m_connection.scan(scanRequest);
		if (m_limit > 0) {
			// The next page starts after this key. A null key means the last page has been read.
			m_ExclusiveStart = res.getLastEvaluatedKey();
			if (m_ExclusiveStart == null)
				m_bCanContinue = false;
		}
		return new DataSet(this, res);
	}

}
