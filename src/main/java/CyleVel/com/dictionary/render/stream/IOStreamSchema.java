/*
 * Lays out a fixed sequence of codec slots in a ByteBuffer and reads or writes each by its index.
 * Subclasses give the number of fields and each field's codec class; init instantiates the codecs
 * in order from the buffer's current position, so it must run before put or get.
 */
package CyleVel.com.dictionary.render.stream;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class IOStreamSchema {
	BIOStream<?>[] m_Io;
	ByteBuffer m_bbf;
	int m_nInitPos = -1;
	int m_size = 0;
	
	abstract int getEntryNumber();
	abstract Class getClassForPos(int i);
	int getByteSize() { return m_size; }
	
	/**
	 * Each codec is made with its no-arg constructor, bound at the running offset, and the offset
	 * advances by its getSize; m_size is the absolute end offset, not a length from m_nInitPos.
	 * Example: Header laid out from position 0 gives 0 + 200 + 4 = 204.
	 */
	void init(ByteBuffer buff) throws InstantiationException, IllegalAccessException {
		m_bbf = buff;
		int nEntries = getEntryNumber();
		m_Io = new BIOStream[nEntries];
		m_nInitPos = m_bbf.position();
		int iOffset = m_nInitPos;
		for (int i = 0;i<nEntries;i++) {
			Class c = getClassForPos(i);
			BIOStream<?> curr = (BIOStream<?>)c.newInstance();
			m_Io[i] = curr;
			m_Io[i].init(m_bbf, iOffset);
			iOffset += curr.getSize();
		}
		((Buffer)m_bbf).position(iOffset);
		m_size = iOffset;
	}
	
	/**
	 * Writes at the field's fixed offset, so a second put to the same index overwrites the first.
	 * When the buffer position is within one slot size of the end, the array is copied into one
	 * 1.5 times as long and rewrapped at the same position; e.g. 100000 bytes at position 99999
	 * with a 4-byte slot (99999 >= 99996) grows to 150000.
	 */
	void put(int index, Object t) {
		// check if we have enough of the capacity:
		int len = m_bbf.array().length;
		if (m_bbf.position() >= len - m_Io[index].getSize()) {
			byte[] buff = new byte[(int)(len * 1.5f)];
			int pos = m_bbf.position();
			System.arraycopy(m_bbf.array(), 0, buff, 0, len);
			m_bbf = ByteBuffer.wrap(buff);
			((Buffer)m_bbf).position(pos);
		}
		
		@SuppressWarnings("unchecked")
		BIOStream<Object> io = (BIOStream<Object>)m_Io[index];
		io.writePos(t);
	}
	
	Object get(int index)  { return m_Io[index].readPos(); }
}
