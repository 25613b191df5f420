/*
 * Base for codecs that read and write one value at a fixed offset in a shared ByteBuffer: init
 * binds the buffer and the offset, and readPos and writePos seek there before delegating to read
 * or write. init also decodes whatever already sits at the offset into m_val, so those bytes must
 * parse as this type. getSize tells IOStreamSchema how many bytes to reserve before the next
 * field.
 */
package CyleVel.com.dictionary.render.stream;

import java.nio.Buffer;
import java.nio.ByteBuffer;

abstract class BIOStream<T> {
	public final static int BYTE_SIZE_INTEGER = 4;
	public final static int BYTE_SIZE_STRING = 200;
	public final static int LENGTH_STRING = 100;
	ByteBuffer m_buffer;
	int m_iPos;
	T m_val;
	
	abstract T read();
	abstract void write(T t);
	abstract int getSize();
	
	/**
	 * Seeking first means repeated calls hit the same bytes whatever the buffer position was; the
	 * buffer is left just past the value.
	 */
	T readPos() {
		((Buffer)m_buffer).position(m_iPos);
		return read();
	}

	void writePos(T val) {
		((Buffer)m_buffer).position(m_iPos);
		write(val);
	}
	
	void init(ByteBuffer b, int pos) {
		m_buffer = b;
		m_iPos = pos;
		m_val = read();
	}
}
