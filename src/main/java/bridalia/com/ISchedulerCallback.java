package bridalia.com;

/**
 * Adds notices for removing and rescheduling a ScheduledTask to the thread callbacks.
 */
public interface ISchedulerCallback extends IThreadCallback{
	void RemoveTask(ScheduledTask t);
	void UpdateTask(ScheduledTask t);
}
