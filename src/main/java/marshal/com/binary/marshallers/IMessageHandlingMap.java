/*
 * Declares how a message handler is bound to an interface class.
 */
package marshal.com.binary.marshallers;

public interface IMessageHandlingMap 
{
	public void setHandling(Class InterfaceClass, IServiceMessageHandler pointer );
}
