/*
 * Gives a transaction step the mapper, transacted members and previous result.
 */
package com.amazon.dynamo.envelop;

public interface IObjectMapTransactionContext {
	 public Mapper getMapper();
	 public Object getTransactionMemberByHash();
	 public Object getTransactedMemberByType(Class type);
	 public Object getPreviousResult();
}
