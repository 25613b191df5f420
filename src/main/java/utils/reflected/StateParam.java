/*
 * Runtime annotation holding one required id string, readable through reflection.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface StateParam {
		public String id();
}
