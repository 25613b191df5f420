/*
 * Channel keyed by a state name that transmits synchronizers and starts or stops listening.
 */
package marshal.com.genericTxRx;

public interface ITxRxControllerChannel {
	String forState();

	void startListening();

	void transmit(DataSynchronizer data);

	void stopListeneing();
}
