/*
 * Callback that receives a ByteBuffer of incoming data once it is set on IRx.
 */
package marshal.com.binary;

import java.nio.ByteBuffer;

public interface IOnDataReceived {
    void takeData(ByteBuffer data);
}
