/*
 * Reader and writer for one type; Read must consume exactly the bytes Write produced.
 */
package marshal.com.binary.marshallers.types;

public interface ILoadPersistType {
	
	public  Object Read() throws Exception;
	public  void Write(Object object);
	

}
