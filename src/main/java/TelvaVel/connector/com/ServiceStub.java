/*
 * Annotation kept at run time so reflection can read its array of interface classes.
 */
package TelvaVel.connector.com;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceStub {
	@SuppressWarnings("rawtypes") Class[] proxyInterfaces();
}
