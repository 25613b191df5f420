/*
 * Sending side: sends a given buffer, or prepares and sends a transaction buffer for a count.
 */
package marshal.com.binary;

import java.nio.ByteBuffer;

public interface ITx {
    void send(ByteBuffer buffer);
    
    void Send();

    ByteBuffer InitTransactionBuffer(int count);

}
