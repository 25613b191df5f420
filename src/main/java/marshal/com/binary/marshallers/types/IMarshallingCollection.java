/*
 * Looks up fallback marshallers either by type code or by class.
 */
package marshal.com.binary.marshallers.types;

import marshal.com.binary.IMarshalObject;

public interface IMarshallingCollection {
	IMarshalObject getImplementer(int code);
	IMarshalObject getImplementer(Class c);

}
