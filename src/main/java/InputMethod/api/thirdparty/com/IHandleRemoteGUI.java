package InputMethod.api.thirdparty.com;

/**
 * This interface is used by implementers that is capable of bringing up a GUI
 * from a remote process.
 *
 */
public interface IHandleRemoteGUI 
{
    /**
     * This method is called when a remote GUI is about to bring up some UI.
     */
    public void beginRemoteUI();

    /**
     * This method is called when the remote GUI has no need to bring up UI (UI is terminated).
     */
    public void EndRemoteUI();
}
