package com.amazon.dynamo.envelop;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

import java.io.InputStream;

public class DynamoDBConnection {


	AmazonDynamoDBClient m_DB;
	
	public DynamoDBConnection(){
		
	}

	/** createConnection : wrap creation of credentials, start the first low level connection to dynamodb
	 *                     
	 * @param isCredentials A stream with the credentials properties
	 * @return null if failed
	 */
	public static DynamoDBConnection createConnection(InputStream isCredentials){
		// The region is always fixed to US_WEST_2. Any failure while reading credentials or
		// building the client gives null.
		try{
			AWSCredentials credentials = new PropertiesCredentials(isCredentials);
			credentials.getAWSAccessKeyId();
			credentials.getAWSSecretKey();
			DynamoDBConnection res=new DynamoDBConnection();
			res.m_DB = new AmazonDynamoDBClient(credentials);
			Region usWest2 = Region.getRegion(Regions.US_WEST_2);
			res.m_DB.setRegion(usWest2);
			// the system property sk.dynamodb.endpoint points the client at another DynamoDB endpoint
			if (System.getProperty("sk.dynamodb.endpoint") != null)
				res.m_DB.setEndpoint(System.getProperty("sk.dynamodb.endpoint"));
			return res;			
		}catch (Exception e){
			return null;
		}
	}
	
	public DynamoTableInfo createTableInfo(){
		DynamoTableInfo res=new DynamoTableInfo();
		// Every table info made here shares this connection's single client.
		res.m_connection=m_DB;
		return res;
	}
	
	public void ConnectTable(DynamoTableInfo table){
		table.m_connection=m_DB;
	}
	
	
}
