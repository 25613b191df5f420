/*
 * Runtime annotation naming a binding and a destination, each with a port, and an implementing
 * class.
 */
package marshal.com.binary;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TxRxChannel {
	String binding();
	String destination();
	int binding_port();
	int destination_port();

	Class implementer();
}
