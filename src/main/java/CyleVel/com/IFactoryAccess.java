package CyleVel.com;

/**
 * Factory for classes and services. Only the initializer-based CreateInstance declares exceptions,
 * and the name-based one reports failure by returning null.
 */
public interface IFactoryAccess {
	/**
	 * Create Instance Of Class Or Service
	 * 
	 * @param name
	 *            name of instance
	 * @param sfx
	 *            class for factory mechanism
	 * @param params
	 *            parameters
	 * @param classloader
	 *            loader
	 * @return requested object or null
	 */
	Object CreateInstance(String name, Class sfx, Object[] params,
			ClassLoader classloader);

	/**
	 * Get initializer
	 * 
	 * @param type
	 *            type name
	 * @param name
	 *            class
	 * @param classloader
	 *            loader
	 * @return initializer object or null
	 * @throws Exception
	 *             when fail
	 */
	ClassInitializer getInitializer(String type, Class name, ClassLoader classloader) throws Exception;

	/**
	 * Create instance
	 * 
	 * @param name
	 *            class
	 * @param initializer
	 *            initializer
	 * @return instance or null
	 * @throws Exception
	 *             when fail
	 */
	Object CreateInstance(Class name, Object initializer) throws Exception;

	/**
	 * Declares no exceptions and returns nothing, so failures are not reported to the caller.
	 */
	void InitWellKnownImplementers();
}
