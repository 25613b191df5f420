/*
 * Declares a reply operation that takes any object and may throw.
 */
package marshal.com.binary.marshallers;

public interface IObjectReplicate 
{
	void Reply(Object o) throws Exception;
}
