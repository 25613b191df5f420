package InputMethod.api.thirdparty.com;

import sk.tools.connect.IUnknown;

public interface IThirdPartyEndHandShake extends IUnknown {
  /*
   * This interface allow third party classes to obtain reference of newly
   * created system classes. It is expected that third party class collects its
   * references in HandShake(). The function String[] requiredClasses (works
   * like functional property) tells the system what will be collected
   * afterwards. Collected class-references can be used afterwards for all
   * thread-safe state related activieties. From virtual constrcution time the
   * thread-model of application becomes visible and core methods get thus
   * serialized.
   */
  public String[] requiredClasses();

  /**
   * Lists the class data that is needed after the handshake, alongside requiredClasses().
   */
  public String[] requiredClassData();

  /**
   * skIMEBus arrives as a plain IUnknown, so typed access has to go through queryInterface.
   */
  public void HandShake(IUnknown skIMEBus);
}
