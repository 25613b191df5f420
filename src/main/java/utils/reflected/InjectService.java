package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A field that ConfigModel fills with the proxy of a ModelServiceProxy interface, by its type or by name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectService {
	String name() default "";
}
