/*
 * Runtime annotation naming a method, with an optional proxyInterface member.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface StubEntry {

	String proxyInterface() default "";
	String method();
}
