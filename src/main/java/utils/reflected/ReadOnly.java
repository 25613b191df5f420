package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Property is available to read only.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReadOnly {
}
