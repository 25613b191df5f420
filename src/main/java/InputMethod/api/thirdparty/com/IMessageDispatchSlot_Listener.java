package InputMethod.api.thirdparty.com;

import sk.tools.connect.IUnknown;

public interface IMessageDispatchSlot_Listener<T> extends IUnknown {
  /**
   * The receiver's type must match the slot's T, so the XML slot only accepts DefaultHandler
   * receivers.
   */
  public void RegisterMessageReceiver(IMessageReceiver<T> cReceiver);
  public String getAttendedMessageType(); /*
                                          * This is the type of messages, which
                                          * client is about to receive in this
                                          * slot.
                                          */
}
