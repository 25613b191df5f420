package marshal.com.binary.marshallers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import marshal.com.binary.ITxRx;

public interface IStubMarshal 
{
	/**
	 * Specify the serializer class used on the stub side.
	 * @param Serializer
	 */
	void init(Class Serializer);
	
	/**
	 * Registers the methods of the given interface so that incoming calls can be dispatched to
	 * them.
	 */
	void applyTo(Class Interface);
	
	/**
	 * use the provided object to handle the stub invokation
	 * @param o
	 */
	 void bind(Object o);
	 
	 /**
	  * use the provided ITxRx for incoming byte buffers
	  */
	 void connect(ITxRx ITR);
	 
	 /**
	  * This method receives a request synchronously,
	  * handles it and sends the reply.
	  * This way data handling loop can be established.
	  */
	void  Unmarshal();
	 
	 
	 /**
	  * Reads a request from the stream, handles it and returns the serialized reply.
	  */
	 ByteBuffer unmarshal(InputStream is) throws IOException;	 
	 public ByteBuffer unmarshal(ByteBuffer data);
	
}
