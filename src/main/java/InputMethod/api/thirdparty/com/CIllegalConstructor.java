package InputMethod.api.thirdparty.com;

/**
 * This class is used when IUnknownImplementer class cannot instantiate the class by the missing constructor.
 * Each class that is derived from IUnknownImplementer must have a constructor and it should be recognizable
 * by the CUnknownImplementerCreator class. 
 * 
 */
public class CIllegalConstructor extends Exception
{
  /**
   * The message calls klass.getName(), so a null klass throws NullPointerException while the
   * exception is being built.
   */
  public CIllegalConstructor(Class klass)
  {
    super("required constructor is not exist in the class:" + klass.getName());
  }
}
