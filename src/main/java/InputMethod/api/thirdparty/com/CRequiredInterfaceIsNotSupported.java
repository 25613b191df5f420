package InputMethod.api.thirdparty.com;

/**
 * this class is used when the caller do not support required interface
 *
 * @see CUnknownImplementerCreator
 * @see CUnknownObjectWithOwnerShip
 */
public class CRequiredInterfaceIsNotSupported extends Exception
{
  /**
   * klass names the interface the caller lacks; it must not be null.
   */
  public CRequiredInterfaceIsNotSupported(Class klass)
  {
    super("must implement or aggregate:" + klass.getName());
  }
}
