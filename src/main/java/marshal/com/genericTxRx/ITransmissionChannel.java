/*
 * Contract for taking in one object at a time for transmission or dispatch.
 */
package marshal.com.genericTxRx;

public interface ITransmissionChannel
{
	void Process(Object o);
}
