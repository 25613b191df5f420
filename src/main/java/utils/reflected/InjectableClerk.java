package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A field whose value ConfigModel publishes as the worker workerID.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectableClerk {
	String workerID();
}
