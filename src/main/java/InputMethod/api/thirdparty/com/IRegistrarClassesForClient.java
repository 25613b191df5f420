package InputMethod.api.thirdparty.com;

import sk.tools.connect.IUnknown;

/* this is interface for registrars that wouldl like to make some requests
 * to the class, if it support or does not support some specify classes
 * these classes required by derivation from the extension
 * and they are optional for the applications to be extensible
 * this interface has two base methods.Handle is used to handle a request e.g ENVIRONMENT_REGISTRATION
 * Query is used to get a information of specify class.
 */
public interface IRegistrarClassesForClient  extends IUnknown{
 
    /**
     * this method is used to handle information of the class by specify class name and request name
     * information about supported classes or requests by the client
     * 	
     * @param	className, the name of the class that is needed to be handled
     * @param	request, the specify request for the class is needed to be handled
     * @param actualData, the data of the class is needed to be handled
     */
	public void Handle(String className,String request,Object actualData);
	/**
	 * this method is used to query information of the class by specify class name and request name.
	 * method supports requests about class configuration data and parameters
	 * 	
	 * @param	className, the name of the class that is needed to be queries
	 * @param	request, the specify request for query for class name
	 * @return Object,the result of the request.
	 */
	
	public Object Query(String className,String request);
	/**
	 * Holds the names of the classes a registrar can ask about. The nested classes only group
	 * constants and are never meant to be instantiated.
	 */
	public static class ATTENDED_CLASSES {
	    /**so far only this one is predecessor of the hierarchy
	     * Note:name of the class should be equals to the name of the interface
	    */
		public static class ENVIRONMENT_REGISTRATION{
		  /* Note: name of the class should be equal to the property of the client system.
		     So the developer will implement an extension, where name is equal to the name 
		     of the property */
		  public final static String ENVIRONMENT_REGISTRATION_CLASS_ENTRY=ENVIRONMENT_REGISTRATION.class.getName(); 
		  /**
		   * This is a literal key. The entry above comes from getName() of a nested class and
		   * yields the binary name, such as
		   * "InputMethod.api.thirdparty.com.IRegistrarClassesForClient$ATTENDED_CLASSES$ENVIRONMENT_REGISTRATION".
		   * That name changes whenever the class is renamed or moved.
		   */
		  public final static String CLOUD_MESSAGING_REGISTRAR="cm_id";
		  
		}
	}
	
}
