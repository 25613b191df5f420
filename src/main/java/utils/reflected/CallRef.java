package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A field that ConfigModel fills with the action published under callID by a Called method.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CallRef {
	String callID();
}
