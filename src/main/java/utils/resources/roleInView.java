package utils.resources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime; getClassSettings reads role in place of the class name.
 */
@Retention(RetentionPolicy.RUNTIME)
// gets the parameterizable properties for the class
public @interface roleInView {
	String role();

}
