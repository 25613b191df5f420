/*
 * Receiving side: returns a ByteBuffer, or hands data to an asynchronous sink.
 */
package marshal.com.binary;

import java.nio.ByteBuffer;

public interface IRx {
    ByteBuffer receive();

    void setAsyncSink(IOnDataReceived sink);
}
