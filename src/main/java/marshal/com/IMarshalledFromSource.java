/*
 * Contract turning a source object into its marshalled form and back again.
 */
package marshal.com;

public interface IMarshalledFromSource {
	Object marshal(Object oSource);
	Object unmarshal(Object oSTarget);
	
}
