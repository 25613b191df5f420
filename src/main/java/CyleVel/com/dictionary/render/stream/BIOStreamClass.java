/*
 * Stores a Class as a 2-byte name length and the name's bytes, resolving the name with
 * Class.forName on read and yielding null, after printing the error, when no such class is found.
 * getSize reports a fixed BYTE_SIZE_STRING (200) bytes whatever the name's length, so the next
 * schema field always starts 200 bytes further on.
 */
package CyleVel.com.dictionary.render.stream;

public class BIOStreamClass extends BIOStream<Class>{
	byte[] m_bufferRead = new byte[BYTE_SIZE_STRING];
	short m_size = 0;

	Class read() {
		Class c;
		try {
			m_size = m_buffer.getShort();
			m_buffer.get(m_bufferRead, 0, m_size);
			
			String s = new String(m_bufferRead, 0, m_size);
			c = Class.forName(s);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			c = null;
		}
		return c;
	}

	void write(Class t) {
		byte b[] = t.getName().getBytes();
		m_buffer.putShort(m_size = (short)b.length);
		m_buffer.put(b, 0, m_size);
	}

	int getSize() {
		return BYTE_SIZE_STRING;
	}
}
