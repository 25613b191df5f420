package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A method that receives the data streams sent to target.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface HandlesRemoteStream {
	String target();
}
