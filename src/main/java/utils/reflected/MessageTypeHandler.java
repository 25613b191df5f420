package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A method that answers the messages named handled.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageTypeHandler {
	String handled();
}
