/*
 * Codec for an Integer key stored as a 4-byte int and a String value stored as a 2-byte length
 * followed by the string's bytes in the platform default charset.
 */
package CyleVel.com.dictionary.render.stream;

public class BIOMapEntryPriorityString extends BIOMapEntry<Integer, String> {
	private int m_size;
	byte[] m_bufferRead = new byte[LENGTH_STRING];
	
	void reset() {
		m_size = 0;
	}
	
	/**
	 * The stored length is used directly as the byte count copied into the fixed
	 * LENGTH_STRING-byte array, and m_size keeps it for getSize.
	 */
	String readValue() {
		m_size = (int)m_buffer.getShort();
		m_buffer.get(m_bufferRead, 0, m_size);
		String s = new String(m_bufferRead, 0, m_size);
		return s;
	}

	@Override
	Integer readKey() {
		return m_buffer.getInt();
	}

	@Override
	void writeValue(String value) {
		byte[] bytes = value.getBytes();
		m_buffer.putShort((short)(m_size = bytes.length));
		m_buffer.put(bytes);
	}

	@Override
	void writeKey(Integer key) {		
		m_buffer.putInt(key);
	}

	/**
	 * Depends on the last value read or written: after writing "abc" m_size is 3, giving 3 * 2 + 2
	 * = 8; after reset it gives 2.
	 */
	@Override
	int getSize() {
		return m_size * 2 + 2;
	}
}
