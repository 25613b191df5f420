package InputMethod.api.thirdparty.com;

import android.content.Context;

import sk.tools.connect.IUnknownImplementer;

public class imeGates extends IUnknownImplementer {
  /**
   * This class contains leaf objects to communicate with other inputMethods;
   * objects from system, fdl + controller access to transported data.
   * IUnknownImplementer->could also be implemented elsewhere
   */
  protected Context m_Context;
  protected @Override Object queryInterface_Int(Class klass) {
    // Matches only the exact runtime class. A subclass asked for imeGates.class returns null, and
    // no interface is ever returned.
    if (klass.equals(this.getClass()))
      return this;
    else
      return null;

  }

}
