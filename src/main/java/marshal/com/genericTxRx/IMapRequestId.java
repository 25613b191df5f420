/*
 * Callback through which channels record each request synchronizer before its payload is
 * dispatched.
 */
package marshal.com.genericTxRx;

public interface IMapRequestId 
{
	public void RegisterPair(DataSynchronizer id);
}
