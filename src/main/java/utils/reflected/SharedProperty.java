/*
 * Runtime annotation tagging an element with one required sharingID string.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface SharedProperty {
	String sharingID();
}
