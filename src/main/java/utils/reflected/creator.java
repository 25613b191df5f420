package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention lets reflection read configProperties from the annotated type.
 */
@Retention(RetentionPolicy.RUNTIME)

// @ Annotated configuration parameters needed to instantiate the object
public @interface creator {
	String configProperties();


}
