package bridalia.com;

/**
 * Work unit that computes a result from data, may report progress, and may throw.
 */
public interface ITask {
	public  Object 	exec(Object data,
			             ITaskProgressReport iProgress,
			             IThreadCallback callback) throws Exception;
}
