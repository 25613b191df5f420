/*
 * Pairs a sender with a receiver, set up with a name and port plus a destination.
 */
package marshal.com.binary;

public interface ITxRx {
    ITx getTx();
    IRx getRx();

    void Init (String send, int port);

    void setDestination(String dstn, int dstn_port);
}
