package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A method that ConfigModel publishes as the action callID.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Called {
	String callID();
}
