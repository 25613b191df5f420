/*
 * Callbacks for receiving bytes in slices, followed by an end or an abort.
 */
package RalveNex.com;

public interface  IByteStreamMessage
{
	 static final int NO_DATA=0;
	
	abstract long abort(long reason);
	abstract void end(long actualLength);
	abstract long newData(byte[] array, long offset, long length);

}
