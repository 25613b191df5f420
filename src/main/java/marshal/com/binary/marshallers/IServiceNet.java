/*
 * Declares building service control from address, port, serializer limit and timeout.
 */
package marshal.com.binary.marshallers;

public interface IServiceNet 
{
	IControlMarshallingService DefineService(String sAddress, int iPort, int iMaxSerializerInstances, int iTimeout_ms);
}
