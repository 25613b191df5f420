/*
 * Registry of per-class domains that can add a class and look up the domain for a class.
 */
package marshal.com.binary;

import marshal.com.binary.marshallers.types.IMarshallingCollection;

public interface IMarshallingMaster extends IMarshallingCollection{
	boolean IsClassMarshaled (Class c);
	IMarshallingMaster addClass (Class c);
	IMarshalClassDomain getDomain(Class c);

}
