package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A service method that runs on the thread pool; its result goes to the HandlesResult methods of callID.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AsyncCall {
	String callID();
}
