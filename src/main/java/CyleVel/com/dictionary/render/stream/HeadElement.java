/*
 * Describes one fixed-size entry of a header table: a 40-byte id string area followed by five
 * 4-byte ints indexed by the *_INDEX constants, so HEADER_LEN = 20 * 2 + 5 * 4 = 60 bytes per
 * entry. An element is attached to a buffer at a byte offset, then moved along the table by whole
 * entries. update reads the entry into m_strVal and m_intVals, put and get touch only those cached
 * values, and flush writes them back, so edits reach the buffer only on flush.
 */
package CyleVel.com.dictionary.render.stream;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class HeadElement {
	static final int ID_CODE_INDEX = 0;
	static final int ID_LENGTH_INDEX = 1; // length of the id string
	static final int HEADER_LENGTH_INDEX = 2;
	static final int RECORD_OFFSET_INDEX = 3;
	static final int RECORD_LENGTH_INDEX = 4;
	static int INT_BYTES = 4;
	static int MAX_STR_LEN = 20;
	static int HEADER_LEN = MAX_STR_LEN * 2 + 5*INT_BYTES;
	
	int[] m_intVals;
	String m_strVal;
	ByteBuffer m_buffer;
	int m_iHeaderOffset = 0;
	
	
	/**
	 * Reads or writes an int at the buffer's current position, advancing it; update and flush use
	 * this to walk the five ints in order after the string.
	 */
	class IOIntProgress {
		int readInt() {
			int iVal = m_buffer.getInt();
			return iVal;
		}

		void writeInt(int iVal) {
			m_buffer.putInt(iVal);
		}
	}	
	
	/**
	 * Reads or writes at a remembered absolute byte position instead, seeking first; it starts at
	 * INT_BYTES * place and is shifted by absolute. Example: place RECORD_OFFSET_INDEX (3) starts
	 * at 12, becomes 52 after map adds 40, and 172 after move(2) adds 2 * 60.
	 */
	class IOIntMove extends IOIntProgress {
		int m_iPlace = 0;
		
		IOIntMove(int place) { m_iPlace = INT_BYTES * place; }
		int readInt() {
			((Buffer)m_buffer).position(m_iPlace);
			int iVal = m_buffer.getInt();
			return iVal;
		}

		void writeInt(int iVal) {
			((Buffer)m_buffer).position(m_iPlace);
			m_buffer.putInt(iVal);
		}
		
		/**
		 * Adds to the position rather than setting it, so shifts accumulate across calls.
		 */
		void absolute(int i) {
			m_iPlace += i;
		}
	}
	
	class IOInt {
		IOIntProgress m_progress = new IOIntProgress();
		IOIntMove m_move;
		IOInt(int place) { m_move = new IOIntMove(place); }
	}
	
	/**
	 * Order here is not the *_INDEX order: m_Io[0] addresses slot HEADER_LENGTH_INDEX, m_Io[1]
	 * RECORD_OFFSET_INDEX, m_Io[2] RECORD_LENGTH_INDEX, m_Io[3] ID_LENGTH_INDEX and m_Io[4] slot
	 * 0. readInt and writeInt take an m_Io index, while update and flush use only each entry's
	 * m_progress, so m_intVals follows plain slot order.
	 */
	IOInt[] m_Io = {
			new IOInt(HEADER_LENGTH_INDEX), new IOInt(RECORD_OFFSET_INDEX), new IOInt(RECORD_LENGTH_INDEX), 
			new IOInt(ID_LENGTH_INDEX),
			new IOInt(0)};

	byte[] m_readBuff = new byte[MAX_STR_LEN * 2];
	
	HeadElement() {
	}
	
	int getIdCode() { return m_intVals[0]; }
	int getRecordOffset() { return -1; }
	String getId() { return null; }
	int getRecordLen() { return m_intVals[RECORD_LENGTH_INDEX]; }

	
	/**
	 * Records the current buffer position as this entry's offset; map then shifts the absolute
	 * slot positions again, and since shifts accumulate, each attach adds another 40.
	 */
	void attach(ByteBuffer bb) {
		m_buffer = bb;
		m_iHeaderOffset = m_buffer.position();
		map();
	}

	void attach(ByteBuffer bb, int pos) {
		m_buffer = bb;
		m_iHeaderOffset = pos;
		map();
	}
	
	// shifts every integer slot past the id string area
	private void map() {
		for (IOInt io : m_Io) {
			io.m_move.absolute(MAX_STR_LEN * 2);
		}		
	}
	
	/**
	 * Relative move by pos entries, negative moving back: the entry offset and each absolute slot
	 * shift by 60 * pos and the buffer is positioned at the new entry. Cached values are not
	 * reread; update does that.
	 */
	void move(int pos) {
		m_iHeaderOffset += HEADER_LEN * pos;
		((Buffer)m_buffer).position(m_iHeaderOffset);
		for (IOInt io : m_Io) {
			io.m_move.absolute(HEADER_LEN * pos);
		}
	}
	
	void resetPos() {
		((Buffer)m_buffer).position(m_iHeaderOffset);
	}
	
	/**
	 * Returns a fresh element pos entries away from this one, leaving this element where it is.
	 */
	HeadElement getMoved(int pos) {
		((Buffer)m_buffer).position(m_iHeaderOffset);
		HeadElement next = new HeadElement();
	    next.attach(m_buffer, m_iHeaderOffset + HEADER_LEN * pos);
	    return next;
	}
	
	int readInt(int index) {
		return m_Io[index].m_move.readInt();
	}

	void writeInt(int index, int iVal) {
		m_Io[index].m_move.writeInt(iVal);
	}
	
	/**
	 * Reads the 40-byte string area, decoded with the platform default charset, then the ints that
	 * follow it, one per m_intVals slot, in order.
	 */
	void update() {
		resetPos();
		m_buffer.get(m_readBuff, 0, MAX_STR_LEN * 2);
		m_strVal = new String(m_readBuff); 
		for (int i = 0;i< m_intVals.length;i++)
			m_intVals[i] = m_Io[i].m_progress.readInt();
	}
	
	int get(int index) { return m_intVals[index]; }
	void put(int index, int val) { 	m_intVals[index] = val; }

	/**
	 * Encodes the id as UTF-16, which Java prefixes with a 2-byte byte-order mark, so "abc" takes
	 * 2 + 6 = 8 bytes and the rest of m_readBuff keeps its earlier bytes. An id of 20 chars needs
	 * 42 bytes, more than the 40-byte area, so arraycopy throws. Exactly five ints follow the
	 * string.
	 */
	void flush() {
		resetPos();
		try {
			byte[] bytes = m_strVal.getBytes("utf-16");
			System.arraycopy(bytes, 0, m_readBuff, 0, bytes.length);
			m_buffer.put(m_readBuff);
			for (int i = 0;i< 5;i++)
				m_Io[i].m_progress.writeInt(m_intVals[i]);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only updates cached values: the id length in chars and String.hashCode as the id code in
	 * slot 0, written out by the next flush.
	 */
	void setId(String strId) {
		m_strVal = strId;
		put(ID_LENGTH_INDEX, strId.length());
		put(0, strId.hashCode());
	}
	
	public int getSize() { return HEADER_LEN; }
}
