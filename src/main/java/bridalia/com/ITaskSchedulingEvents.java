package bridalia.com;

/**
 * Listener told when a task begins, when it returns a result, or when it throws.
 */
public interface ITaskSchedulingEvents {
	void result(Object o);
	void onException(Exception exRunning);
	void beginExecuting();
}
