/*
 * Runtime annotation carrying one required roleOfState string for reflective reads.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface StateDescription {
	String roleOfState ();

}
