/*
 * Runs a command named by a string, with one untyped parameter, and returns an untyped result.
 */
package TelvaVel.connector.com;

public interface ISettingsCommand {
	public Object act(String sCommand, Object iParams);
}
