package InputMethod.api.thirdparty.com;

/**
 * This class is used when IUnknownImplementer class get a class name and cannot 
 * matched to this class and instantiate new instance of that class
 * 
 *
 */
public class CUnknownClass extends Exception
{
  /**
   * Takes a plain name, because no Class object exists for it.
   */
  public CUnknownClass(String strClassName)
  {
    super("Cannot load class:" + strClassName);
  }
}
