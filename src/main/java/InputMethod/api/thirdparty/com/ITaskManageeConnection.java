/*
 * Closes tasks, either one by application name or all irrelevant ones.
 */
package InputMethod.api.thirdparty.com;

public interface ITaskManageeConnection
{
	public void CloseTask(String applicationName);
	public void CloseIrrelevantTasks();
}
