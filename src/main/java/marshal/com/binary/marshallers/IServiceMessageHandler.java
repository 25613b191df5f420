/*
 * Declares a handler that takes one object and returns a result object.
 */
package marshal.com.binary.marshallers;

public interface IServiceMessageHandler 
{
	Object handle(Object ifServer);	
}
