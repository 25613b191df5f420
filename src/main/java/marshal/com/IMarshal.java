/*
 * Contract for an object that marshals and unmarshals itself, taking no arguments.
 */
package marshal.com;

public interface IMarshal {

	void Marshal();
	void Unmarshal();
	
}
