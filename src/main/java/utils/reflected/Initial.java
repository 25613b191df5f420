package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A method that ConfigModel runs once the object is built, with the property strPropertiesID as its argument when one is named.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Initial {
	String strPropertiesID() default "";
}
