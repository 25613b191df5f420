package AndroidBridge;

import CyleVel.com.IFSAccess;

/**
 * Interface for extending file streams access even further
 */
public interface IFSAccessExt extends IFSAccess {

    /**
     * In StreamProvider this decides whether on-disk files are tried before bundled assets.
     */
    public void searchLocallyFirst(boolean bFirst);
    public boolean tryLocalFirst(boolean bIsIt);
}
