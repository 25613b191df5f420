package marshal.com.binary.marshallers;

import java.nio.ByteBuffer;

public interface IStubInvokeSerializer 
{
	/**
	 * Bind the object that handles the stub invoke  
	 * @param o
	 */
	 void connect(Object o);
		
	 /**
	  * Runs the call encoded in the buffer and returns the serialized reply.
	  */
	 byte[] invokeFromBuffer(ByteBuffer array);
	 
	 
	 
	 void applyTo(Class Interface);
}
