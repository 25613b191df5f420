package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A method that receives the exception of the AsyncCall whileCalling in the service inInterface.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface HandlesExcpetion {
	Class inInterface();
	String whileCalling();
}
