package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A method that is called with the state description after each change of state.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ListenStateChange {

}
