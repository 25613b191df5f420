package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A field that ConfigModel fills with the proxy of a ModelEvent interface.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectEvent {

}
