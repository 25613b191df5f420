/*
 * Holds the shared connection-point id under which both channels receive their request mapper.
 */
package marshal.com.genericTxRx;

public class Constants
{
	public static final String CALLBACK_MAPPER = "dispatchManager/map";
}
