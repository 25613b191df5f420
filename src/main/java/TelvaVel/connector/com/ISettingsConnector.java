/*
 * Looks up persisted settings and command callbacks by string identifier, maps them to control
 * ids, and marks the start and end of asynchronous work.
 */
package TelvaVel.connector.com;

public interface ISettingsConnector {
	int Layout(String sESID) throws Exception;
	
	IPersistedValue getPersistedValue(String sESID);
	ISettingsCommand getCallback(String voidType);
	int getPersistedValueControlId(String sPersistedValueESID);
	int getCommandControlId(String sCommand);
	void startAsyncOperation(String information_collection);
	void endAsyncOperation();
}
