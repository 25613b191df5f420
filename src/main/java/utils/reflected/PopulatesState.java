/*
 * Marker annotation with no members, kept at runtime for reflection.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PopulatesState {
	
}
