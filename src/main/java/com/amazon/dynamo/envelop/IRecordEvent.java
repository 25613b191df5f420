package com.amazon.dynamo.envelop;

public interface IRecordEvent {
	
	/**
	 * Names of the fields whose values are passed to the callbacks, in this order.
	 */
	public String[] getAttendedFields();
	/**
	 * Something that will be executed after closing a DB record 
	 * @param result values of the attended fields
	 * @return whether the record should be committed
	 */
	public boolean onDbrecordClosed(Object[] result) throws Exception;
	public boolean onNewCursorPosition(Object[] result) throws Exception;
}
