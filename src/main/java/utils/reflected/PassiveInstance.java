package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a passive instance.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PassiveInstance {

   
}
