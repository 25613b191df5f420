/*
 * Callbacks fired as a chain of S3 and DynamoDB steps advances. TransactionStage carries the
 * objects, tables and last result around each step, in package-private fields.
 */
package com.amazon.dynamo.envelop;

public interface IOnTransactionRoll {
	static public class TransactionStage {
		Object[] m_MappedObjectsToBeProcessed;
		Object[] m_PrevioulsyProcessedMappedObjects;
		DynamoTableInfo[] m_PreviouslyProcessedTables;
		DynamoTableInfo[] m_TablesToBeProcessed;	
		Object m_LastResult;		
		
	}
	void BeforeStartDynamoDBOperation(TransactionStage context);
	void onTransactionStageComplete(TransactionStage context);
	void onStartS3Operation(Object src);
	void onS3OperationComplete(Object result);
	void onExceptionOccured(Exception e, Object obj);
	
}
