package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class that describes the model state.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DescribesState {

}
