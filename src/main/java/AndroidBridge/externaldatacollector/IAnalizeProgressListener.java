package AndroidBridge.externaldatacollector;

/**
 * The shown providers report whole percentages.
 */
public interface IAnalizeProgressListener {
    void onProgress(int progress);
}
