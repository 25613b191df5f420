package utils.resources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime; updateClass looks up properties carrying this annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
// gets the parameterizable properties for the message type 
public @interface resourceSettings {
}
