/*
 * Marker annotation with no members, kept at runtime for reflective lookup.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface ServiceModelStub {}
