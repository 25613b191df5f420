/*
 * Defines only a public constructor that takes a Class argument.
 */
package marshal.com.genericTxRx;

public class TxRXProvider {
	public TxRXProvider(Class dispatches) {
	}
}
