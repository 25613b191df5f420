/*
 * Codec for one Integer held as a 4-byte int, filling its whole BYTE_SIZE_INTEGER slot.
 */
package CyleVel.com.dictionary.render.stream;

public class BIOStreamInt extends BIOStream<Integer>{
	Integer read() {
		return m_buffer.getInt();
	}
	
	void write(Integer t) {
		m_buffer.putInt((int)t);
	}

	@Override
	int getSize() {
		return BYTE_SIZE_INTEGER;
	}
}
