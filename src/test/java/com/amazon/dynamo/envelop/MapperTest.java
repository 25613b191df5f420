package com.amazon.dynamo.envelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bridalia.com.ITaskSchedulingEvents;
import bridalia.com.ThreadPooling;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Objects to and from a DynamoDB table, against dynalite. */
public class MapperTest {

	@DynamoDBTable(tableName = "sk_test_words")
	public static class Word
	{
		String m_sWord;
		int m_iRank;

		public Word() {}

		Word(String sWord, int iRank)
		{
			m_sWord = sWord;
			m_iRank = iRank;
		}

		@DynamoDBHashKey(attributeName = "word")
		public String getWord() { return m_sWord; }
		public void setWord(String s) { m_sWord = s; }

		@DynamoDBAttribute(attributeName = "rank")
		public int getRank() { return m_iRank; }
		public void setRank(int i) { m_iRank = i; }
	}

	/** Collects what the mapper's tasks report. */
	static class Results implements ITaskSchedulingEvents
	{
		LinkedBlockingQueue<Object> m_queue = new LinkedBlockingQueue<Object>();
		public void result(Object o) { m_queue.add(o); }
		public void onException(Exception e) { m_queue.add(e); }
		public void beginExecuting() {}

		Object next() throws InterruptedException
		{
			return m_queue.poll(30, TimeUnit.SECONDS);
		}
	}

	Dynalite m_dynalite;

	@Before
	public void setUp() throws Exception
	{
		m_dynalite = Dynalite.start();
		ThreadPooling.setup(2);
	}

	@After
	public void tearDown() throws Exception
	{
		m_dynalite.stop();
	}

	@Test
	public void saveMakesTheTableThenLoadAndSelect() throws Exception
	{
		Mapper mapper = new Mapper(DynamoDBConnection.createConnection(new FileInputStream("src/main/assets/credentials/credentials.prop")));
		Results results = new Results();

		// the first save makes the class's table
		mapper.save(new Word("hello", 5), results);
		Object saved = results.next();
		assertTrue(String.valueOf(saved), saved instanceof Mapper.SaveResult);
		assertEquals(1, ((Mapper.SaveResult) saved).getSucess());
		assertTrue(m_dynalite.tables().contains("sk_test_words"));
		mapper.blindSave(new Word("world", 2), results);
		results.next();

		mapper.load(new Word("hello", 0), results);
		Mapper.LoadResult loaded = (Mapper.LoadResult) results.next();
		assertTrue(loaded.getExceptions().isEmpty());
		assertEquals(5, ((Word) loaded.getLoaded()).getRank());

		mapper.select(Word.class, new String[] { "rank" }, new Mapper.Comparison[] { new Mapper.Comparison(">", new Object[] { 3 }) }, results);
		List<Object> found = ((Mapper.ScanningResult) results.next()).getObjects();
		assertEquals(1, found.size());
		assertEquals("hello", ((Word) found.get(0)).getWord());

		// a batch load without a listener waits for its objects
		Mapper.BatchLoadResult batch = mapper.AsynchBatchLoad(Arrays.<Object>asList(new Word("hello", 0), new Word("world", 0)), null);
		assertTrue(String.valueOf(batch.getException()), batch.isSuccess());
		assertEquals(2, batch.getLoaded().get("sk_test_words").size());
	}
}
