package bridalia.com;

/**
 * Receives progress data and a hint object, and returns an untyped reply.
 */
public interface ITaskProgressReport {
	public Object progress(Object Data,Object hintOfREgister);
}
