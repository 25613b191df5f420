package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A field that ConfigModel fills with the worker published under referenceID.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectWorker {
	String referenceID();
}
