package InputMethod.api.thirdparty.com;

public class queryInterfaceHelper {
  /**
   * This class is a generic implementation for queryInterface() method.
   * Interface derives from IUnknown, which has one predecessor on top: an
   * IUnknown and interface similar to IUnknownImplementer.
   * queryInterface_Int-method cannot handle to long sequence long running
   * if/else statetments, say for the GUI library:
   * 
   * -> implies usage of this class in a derived IUnknown-Library.
   * -> client has to implement IUnknown !
   * 
   * Reflexivity avoidance: To ensure a unique reflexivity correspondence
   * (avoiding dead locks),you should not supply any interface, which you want
   * to be implemeted by two objects
   */

  String[] m_arrSupportedInterfaces = new String[0];
  Object[] m_arrImplementers = new Object[0];
  int m_iSupported = 0;

  /**
   * The arrays are parallel: implementer i serves interface i. arrImplementers needs at least as
   * many entries, and any extras are ignored.
   */
  public queryInterfaceHelper(Class[] arrSupportedInterfaces, Object[] arrImplementers) {
    this.m_iSupported = arrSupportedInterfaces.length;
    this.m_arrImplementers = new Object[m_iSupported];
    this.m_arrSupportedInterfaces = new String[m_iSupported];
    for (int i = 0; i < m_iSupported; i++) {
      m_arrSupportedInterfaces[i] = arrSupportedInterfaces[i].getName();
      m_arrImplementers[i] = arrImplementers[i];
    }
  }

  public Object queryInterface(Class c) {
    
    // Names compare case-insensitively, so classes that differ only in case match each other.
    String sClass=c.getName();
    
    // For each entry, the registered interface name is tried first, then the implementer's own
    // class, and the first match wins. Every implementer must be non-null, because its class is
    // read during the scan.
    for (int i = 0; i < m_iSupported; i++) {
      if (sClass.equalsIgnoreCase(m_arrSupportedInterfaces[i]))
        return m_arrImplementers[i];

      Object oImp = m_arrImplementers[i];
      Class cImp = oImp.getClass();

      // also match the implementer's own class
      if (cImp.getName().equalsIgnoreCase(sClass))
        return m_arrImplementers[i];

    }
    return null;
  }
}
