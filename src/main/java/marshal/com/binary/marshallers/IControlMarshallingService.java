/*
 * Declares control of a marshalling service: updating handled types, starting, stopping, getting
 * replicator.
 */
package marshal.com.binary.marshallers;

public interface IControlMarshallingService 
{
	 IMessageHandlingMap UpdateMarshallingService(Class[] Types);
	 void stop();
	 void start();
	 public IObjectReplicate getReplicator();
}
