package com.amazon.dynamo.envelop;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/** Values of a table's fields to and from DynamoDB's attribute values. */
public class DynamoTableInfoTest {

	@Test
	public void dateComesBackAsStored()
	{
		DynamoTableInfo.DateValue value = new DynamoTableInfo.DateValue();
		Date date = new Date(1000L);
		assertEquals(date, value.decode(value.generate(date)));
	}
}
