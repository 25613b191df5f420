/*
 * Exposes a mapping from string keys to classes for transmit and receive configuration.
 */
package marshal.com.genericTxRx;

import java.util.HashMap;

public interface ITxRxConfig 
{
	 HashMap<String,Class> getTxRxClasses();
}
