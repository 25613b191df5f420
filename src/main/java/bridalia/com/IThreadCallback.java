package bridalia.com;

/**
 * Hooks for queuing a new task, cancelling one, and being notified before a caller waits.
 */
public interface IThreadCallback {
	void newTask( AsynchronousTask t);
	void cancel( AsynchronousTask t);
	boolean onSleep( AsynchronousTask t);
}
