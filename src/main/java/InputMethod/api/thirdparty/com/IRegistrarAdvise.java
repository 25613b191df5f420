package InputMethod.api.thirdparty.com;

import sk.tools.connect.IUnknown;

/** this methods resolves questions from third party
 * 
 *
 */
public interface IRegistrarAdvise extends IUnknown {
  /**
   * Returns an untyped Object for the named question, so callers must cast.
   */
  public Object query(String name);
}
