/*
 * Runtime-retained annotation whose only member is a sharing identifier string.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface propertyRef {
	String sharingID();
}
