/*
 * Reads named properties and sets them, either as transit values or privately on a given receiver
 * object.
 */
package CyleVel.com;

public interface IHasProperties {
	Object getProperty(String property) throws Exception;

	void setTransitProperty(String property, Object value) throws Exception;

	void setPrivateProperty(Object receiver, String property, Object value);
}
