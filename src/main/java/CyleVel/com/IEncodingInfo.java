package CyleVel.com;

public interface IEncodingInfo {

	/**
	 * Get chars group
	 * 
	 * @param index
	 *            group index
	 * @return group of chars
	 */

	char[] getGroup(int index);

	/**
	 * Encode string
	 * 
	 * @param sVal
	 *            string
	 * @return byte array
	 */
	byte[] Encode(CharSequence sVal);

	/**
	 * Encode byte array in place
	 * 
	 * @param sVal
	 *            byte array
	 */
	void Encode_self(byte[] sVal);

	/**
	 * Array form of Encode. Encode_self instead changes its argument in place.
	 */
	byte[] Encode(byte[] sVal);

}
