/*
 * Loads from and saves to streams, each returning a long count and able to throw any exception.
 */
package CyleVel.com;

import java.io.InputStream;
import java.io.OutputStream;

public interface ILoadPersistStream {
	long Load(InputStream is) throws Exception;
	long Save(OutputStream pOS) throws Exception;
}
