package com.amazon.dynamo.envelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.QueryResult;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/** Records of a data set and their fields. */
public class DataSetTest {

	/** The data set of a query whose one item is the word "hello", the table's key. */
	static DataSet oneWord() throws Exception
	{
		DynamoTableInfo table = new DynamoTableInfo();
		table.getM_schema().DefineSchemaEntry("word", String.class, KeyType.HASH);
		Map<String, AttributeValue> item = Collections.singletonMap("word", new AttributeValue().withS("hello"));
		return new DataSet(new AmazonQuery(table), new QueryResult().withItems(item));
	}

	@Test
	public void queryResultGivesItsItems() throws Exception
	{
		DataSet ds = oneWord();
		assertTrue(ds.forward());
		assertEquals("hello", ds.getField("word"));
		assertFalse(ds.forward());
	}

	@Test
	public void keyFieldCannotBeUpdated() throws Exception
	{
		DataSet ds = oneWord();
		ds.setUpdateCursor(0);
		try {
			ds.updateField("word", "other");
			fail("the key was updated");
		} catch (DynamoTableInfo.AmazonTableInfoException e) {
			assertEquals("word", e.m_sWrongFld);
		}
	}
}
