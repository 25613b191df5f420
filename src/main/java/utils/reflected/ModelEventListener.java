package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an event listener.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelEventListener {
   
}
