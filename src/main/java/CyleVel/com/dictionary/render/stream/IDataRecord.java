/*
 * Supplies the record buffer on demand, so MappedStreamIORef reads record data only when
 * loadRecord first needs it.
 */
package CyleVel.com.dictionary.render.stream;

import java.nio.ByteBuffer;

public interface IDataRecord {
	ByteBuffer getDataBuffer();
}
