package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class that ConfigModel manages as a controller of the model.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelController {

}
