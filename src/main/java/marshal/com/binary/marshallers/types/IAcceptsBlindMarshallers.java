/*
 * Lets a persister receive the fallback collection used for classes without handlers.
 */
package marshal.com.binary.marshallers.types;

public interface IAcceptsBlindMarshallers {
	void AddBlindMarshalling(IMarshallingCollection lpObject);
}
