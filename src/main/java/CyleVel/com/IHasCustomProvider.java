/*
 * Reads and replaces the stream provider; replacing it may fail with an IOException.
 */
package CyleVel.com;

import java.io.IOException;

public interface IHasCustomProvider {
	IStreamProvider getStreamProvider();

	void setStreamProvider(IStreamProvider isph) throws IOException;
}
