package com.amazon.dynamo.envelop;

import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.CreateTableRequest;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughput;
import com.amazonaws.services.dynamodbv2.model.ScalarAttributeType;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * DynamoDB for the tests: the served npm package dynalite (in memory), which .ci/run installs into
 * .dynalite, run on the port of the sk.dynamodb.endpoint setting and stopped after the test. What
 * the program saved is read back through the SDK's client of the project's own connection.
 */
public class Dynalite
{
	Process m_process;
	DynamoDBConnection m_connection;

	public static Dynalite start() throws Exception
	{
		int iPort = URI.create(System.getProperty("sk.dynamodb.endpoint")).getPort();
		Dynalite dynalite = new Dynalite();
		dynalite.m_process = new ProcessBuilder("node", ".dynalite/node_modules/dynalite/cli.js", "--port", String.valueOf(iPort),
				"--host", "127.0.0.1", "--createTableMs", "0", "--deleteTableMs", "0", "--updateTableMs", "0")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		dynalite.m_connection = DynamoDBConnection.createConnection(new FileInputStream("src/main/assets/credentials/credentials.prop"));
		long lEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while( true )
			try( Socket socket = new Socket("127.0.0.1", iPort) )
			{
				return dynalite;
			}
			catch( IOException e )
			{
				if( System.nanoTime() > lEnd || !dynalite.m_process.isAlive() )
					throw e;
				Thread.sleep(50);
			}
	}

	/** A table the service holds already, keyed by a string hash key. */
	public Dynalite table(String sName, String sHashKey)
	{
		m_connection.m_DB.createTable(new CreateTableRequest().withTableName(sName)
				.withKeySchema(new KeySchemaElement(sHashKey, KeyType.HASH))
				.withAttributeDefinitions(new AttributeDefinition(sHashKey, ScalarAttributeType.S))
				.withProvisionedThroughput(new ProvisionedThroughput(1L, 1L)));
		return this;
	}

	public List<String> tables()
	{
		return m_connection.m_DB.listTables().getTableNames();
	}

	public List<Map<String, AttributeValue>> items(String sTable)
	{
		return m_connection.m_DB.scan(new ScanRequest(sTable)).getItems();
	}

	public void stop() throws InterruptedException
	{
		m_process.destroy();
		m_process.waitFor();
	}
}
