/*
 * Codec for a String stored as a 2-byte length then its default-charset bytes inside a fixed
 * 200-byte slot; read also caches the decoded string in m_val.
 */
package CyleVel.com.dictionary.render.stream;

public class BIOStreamString extends BIOStream<String>{
	byte[] m_bufferRead = new byte[BYTE_SIZE_STRING];
	short m_size = 0;

	String read() {
		m_size = m_buffer.getShort();
		m_buffer.get(m_bufferRead, 0, m_size);
		m_val = new String(m_bufferRead, 0, m_size);
		return m_val;
	}

	void write(String t) {
		byte b[] = t.getBytes();
		m_buffer.putShort(m_size = (short)b.length);
		m_buffer.put(b, 0, m_size);
	}
	
	int getSize() {
		return BYTE_SIZE_STRING;
	}
}
