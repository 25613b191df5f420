package CyleVel.com;

import java.lang.reflect.Method;

/**
 * Resolves a property by name, either to a method or directly through onGet.
 */
public interface IGenericPropertyDispatch {
	/**
	 * Find method for a property
	 * 
	 * @param name property
	 * @return method or null
	 */
	Method getMethod(String name);

	/**
	 * On get property
	 * 
	 * @param name
	 *            property
	 * @return property value
	 */
	Object onGet(String name);

}
