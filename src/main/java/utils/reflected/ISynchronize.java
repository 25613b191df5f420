package utils.reflected;

/**
 * Runs work on the thread that owns the model (the UI thread on Android).
 */
public interface ISynchronize {
	void exec(Runnable r);
}
