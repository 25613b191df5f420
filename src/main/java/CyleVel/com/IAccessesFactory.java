/*
 * Receives the factory-access service; an implementation may refuse it by throwing.
 */
package CyleVel.com;

public interface IAccessesFactory {
	void setFactoryAccess(IFactoryAccess ifa) throws Exception;
}
