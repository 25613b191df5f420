/*
 * Runtime-visible annotation carrying a single required string id.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface ServiceEntry {
	
	public String id();
	
}
