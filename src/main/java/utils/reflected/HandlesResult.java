package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A method that receives the result of the AsyncCall ofCallID in the service inService.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface HandlesResult {
	Class inService();
	String ofCallID();
}
