package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class or method that joins the connection point connectionID.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ConnectionPoint {
	String connectionID();
}
