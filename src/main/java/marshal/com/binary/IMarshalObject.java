package marshal.com.binary;

//marshaller with no interface mechanizm
public interface  IMarshalObject {
	/**
	 * Unmarshal reads back in the order Marshal wrote, so calls must be paired.
	 */
	void Marshal(Object o) throws Exception;
	Object Unmarshal() throws Exception;
}
