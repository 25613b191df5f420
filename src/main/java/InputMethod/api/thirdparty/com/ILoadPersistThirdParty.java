package InputMethod.api.thirdparty.com;

/**
 * This interface is used by implementers that is capable of loading and
 * persisting objects.
 * 
 * @see CAdditionalDataLoader
 */
public interface ILoadPersistThirdParty
{
  /**
   * This method is used to load an object implementing a specific interface.
   * The location of the object to load is passed as second argument. Among such
   * objects that this method can load are ILingual objects.
   * 
   * @param originalType, the object (class) that this method must load.
   * @param origin, a string describing the location of the object to load
   * @return Object, the loaded object
   * @throws IllegalAccessException
   * @throws InstantiationException
   */
  public Object Load(Class originalType, String origin) throws IllegalAccessException,
    InstantiationException;

  /**
   * This method is used to persist an object to a desired location. Location is
   * passed as a string rather than a stream or whatever.
   * 
   * @param objectToPersist, the object to persist
   * @param strDestinationLocation, the location (persistent memory) to store the object
   */
  public void Persist(Object objectToPersist, String strDestinationLocation);
}
