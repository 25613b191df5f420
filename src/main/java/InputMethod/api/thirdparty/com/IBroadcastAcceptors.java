package InputMethod.api.thirdparty.com;

import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import java.util.Enumeration;

/**
 * This interface is used by implementers that is capable of recording several broadcast receiver,
 * by some methods that it can utilize.
 * 
 * @see IBroadcastAcceptor
 * @see CBroadcastAcceptors
 * 
 */
public interface IBroadcastAcceptors
{
  /**
   * This method is used to remove a BroadcastAcceptors from an acceptors list
   * 
   * @param		id,the key of the acceptor located with this id.
   */
  public void RemoveAcceptor(String id);

  /**
   * This method is used to get a BroadcastAcceptor from an acceptors list.
   * 
   * @param		id,the key of the acceptor which located with this id.
   * @return	IBroadcastAcceptor,the acceptor that is get it.
   */
  public IBroadcastAcceptor getAcceptor(String id);

  /**
   * This method is used to get a all BroadcastAcceptors in an acceptors list.
   * 
   * @return	Enumeration<String>,the iDs of all BroadcastAcceptors in an application.
   */
  public Enumeration<String> getIDs();

  /**
   * This method is used to set a BroadcastAcceptor in an acceptors list.
   * 
   * @param		id,the key to set in.
   * @param		acceptor,the acceptor to set in a list.
   */
  public void setAcceptor(String id, IBroadcastAcceptor acceptor);
}
