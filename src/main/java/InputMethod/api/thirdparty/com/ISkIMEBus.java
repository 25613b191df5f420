package InputMethod.api.thirdparty.com;

import sk.tools.connect.IAggregateInterface;
import sk.tools.connect.IUnknown;

/**
 * This interface is used by implementers that is capable of sharing data
 * between classes and of querying classes for each other.
 */
public interface ISkIMEBus<T> extends IUnknown,IAggregateInterface
{
  /**
   * Shared data is keyed by the owner class plus the slot name, and requester identifies the
   * caller.
   */
  public void SetSharedData( Class requester, Class owner, Object objectToSave, String memorySlotName);

  public Object getSharedData( Class requester,Class owner, String memorySlotName);
  public ILoadPersistThirdParty  getDataDomain( Class owner);
  /**
   * Returns an IUnknown reference for each requested class.
   */
  public IUnknown[] queryClasses( Class from_requester,Class[] listOfClasses);
 
  public T getContext();
}
