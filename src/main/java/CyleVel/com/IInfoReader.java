package CyleVel.com;

import java.io.InputStream;

/**
 * Reads objects from a stream and has properties and a replaceable stream provider. The ReadObject
 * forms signal failure with null, while LoadObject throws.
 */
public interface IInfoReader extends IHasProperties, IHasCustomProvider {
	/**
	 * Read object via class
	 * 
	 * @param iclass
	 *            class of the object
	 * @return instance or null
	 */
	Object ReadObject(@SuppressWarnings("rawtypes") Class iclass);

	/**
	 * Read class object fields from the stream
	 * 
	 **/

	Object[] readClassObjectFields(@SuppressWarnings("rawtypes") Class iclass);

	/**
	 * Read object
	 * 
	 * @param prefer
	 *            delegate object
	 * @return result if success or null
	 */
	Object ReadObject(Object[] prefer);

	/**
	 * Read object
	 * 
	 * @return result if success or null
	 */
	Object ReadObject();

	/**
	 * Load object
	 * 
	 * @param prefer
	 *            delegate object
	 * @return length
	 * @exception Exception
	 *                used for processing information failures
	 */
	long LoadObject(Object prefer) throws Exception;

	/**
	 * Get stream
	 * 
	 * @return
	 */
	InputStream getStream();
}
