package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An interface whose calls ConfigModel hands to every live implementer.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelEvent {

}
