/*
 * Contract for a buffer-level persister: writing class start and end markers, reading a header,
 * resetting or replacing the buffer, and looking up a handler by class.
 */
package marshal.com.binary.marshallers.types;

import java.nio.ByteBuffer;

public interface ILoadPersistMasters extends IAcceptsBlindMarshallers {
	
	public void SetClassHeader(Class c);
	public void SetClassEnd(Class c);
	public String ReadClassHeader()
	throws Exception;
	public void Reset();
	public void setBuffer(ByteBuffer setter);
	public ILoadPersistType findImplementer(Class c);
}
