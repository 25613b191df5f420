/*
 * Keeps broadcast acceptors in a Hashtable keyed by ID, so they can be registered, looked up,
 * removed and listed.
 */
package InputMethod.api.thirdparty.stub;

import InputMethod.api.thirdparty.com.IBroadcastAcceptors;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import java.util.Enumeration;
import java.util.Hashtable;

public class BroadcastListeners implements IBroadcastAcceptors
{
    /**
     * Hashtable rejects null keys and values with NullPointerException, so a null ID or acceptor
     * cannot be stored.
     */
    Hashtable<String, IBroadcastAcceptor> m_Acceptors;
    public BroadcastListeners()
    {
        m_Acceptors = new Hashtable<String, IBroadcastAcceptor>();
    }
    @Override
    public void setAcceptor(String sID, IBroadcastAcceptor IAcceptor)
    {
        // Registering an ID that already exists replaces its acceptor.
        m_Acceptors.put(sID,IAcceptor);
    }

    @Override
    public void RemoveAcceptor(String sId)
    {
       m_Acceptors.remove(sId);
    }

    @Override
    public IBroadcastAcceptor getAcceptor(String sID)
    {
        return m_Acceptors.get(sID);
    }

    @Override
    public Enumeration<String> getIDs()
    {
        return m_Acceptors.keys();
    }
    public void Clear()
    {
        m_Acceptors.clear();
    }
  
}
