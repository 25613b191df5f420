/*
 * Builds and reads a two-buffer store of records: a header buffer holding the Header schema fields
 * followed by one 60-byte HeadElement entry per record, and a record buffer holding the record
 * data. Writing goes initRewrite, then per record newRecord, any putRecordData calls and
 * endRecord. Reading goes load with a header buffer and an IDataRecord, after which the current
 * entry's code, offset and length can be read and record fields fetched, the record buffer being
 * requested only on first access.
 */
package CyleVel.com.dictionary.render.stream;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MappedStreamIORef {
	Header m_header = new Header();
	/**
	 * m_iCurrentRecord tracks which entry m_element sits on, since every element move is relative
	 * to it.
	 */
	int m_iRecords = 0;
	int m_iCurrentRecord = 0;
	int m_iCurrRecordLen = 0;
	int m_iCurrRecordOffset = 0;
	ByteBuffer m_bufferHeader;
	ByteBuffer m_bufferRecord;
	IOStreamSchema m_recordSchema;
	IDataRecord m_IDataRecord;
	HeadElement m_element;
	String m_strName;

	/**
	 * Allocates a 10000-byte header buffer and a 100000-byte record buffer, lays out the header,
	 * and stores the record schema's class in header field 0 so load can recreate the schema.
	 */
	void initRewrite(IOStreamSchema schemaRecord) throws InstantiationException, IllegalAccessException {
		m_bufferHeader = ByteBuffer.wrap(new byte[10000]);
		m_bufferRecord = ByteBuffer.wrap(new byte[100000]);
		m_header.init(m_bufferHeader);
		// m_element must be set before this call; it is attached at the header size, which is known
		// once init has run above.
		m_element.attach(m_bufferHeader, m_header.getByteSize());
		m_recordSchema = schemaRecord;
		m_recordSchema.init(m_bufferRecord);
		m_header.put(0, schemaRecord.getClass());
	}
	
	/**
	 * Header schema bytes plus one 60-byte entry per record, e.g. 204 + 3 * 60 = 384; save writes
	 * exactly this many header bytes.
	 */
	protected int getTotalHeaderSize() {
		int res = m_header.getByteSize();
		for (int i = 0; i < m_iRecords; i++) {
			res += m_element.getSize();
		}
		return res;
	}
	
	/**
	 * The record's offset is wherever the record buffer position is now, and the new count is
	 * rewritten into header field 1 at once. Example: the first record moves the element by 1 - 1
	 * - 0 = 0, the second by 2 - 1 - 0 = 1.
	 */
	void newRecord(String strId) {
		m_iRecords++;
		m_iCurrRecordOffset = m_bufferRecord.position();
		m_iCurrRecordLen = 0;
		m_header.put(1, m_iRecords);
		// move is relative, so the element steps from its current slot to the new record's slot.
		m_element.move(m_iRecords - 1 - m_iCurrentRecord);
		m_iCurrentRecord = m_iRecords - 1;
		m_element.setId(strId);
		m_element.put(HeadElement.RECORD_OFFSET_INDEX, m_iCurrRecordOffset);
	}
	
	void putRecordData(int index, Object data) {
		m_recordSchema.put(index, data);
	}
	
	/**
	 * Length is how far the record buffer position has moved since newRecord; only now are id,
	 * offset and length flushed into the entry, so a record never ended does not reach the header
	 * buffer.
	 */
	void endRecord() {
		m_iCurrRecordLen = m_bufferRecord.position() - m_iCurrRecordOffset;
		m_element.put(HeadElement.RECORD_LENGTH_INDEX, m_iCurrRecordLen);
		m_element.flush();
	}
	
	/**
	 * Lays out the header on the given buffer, attaches the element just after it, recreates the
	 * record schema from the stored class with its no-arg constructor, reads the record count and
	 * caches the first entry. The record buffer stays unread until loadRecord.
	 */
	void load(ByteBuffer bbfHeader, IDataRecord IData) throws InstantiationException, IllegalAccessException {
		m_bufferHeader = bbfHeader;
		m_header.init(bbfHeader);
		m_element.attach(m_bufferHeader, m_header.getByteSize());
		Class clazz = (Class)m_header.get(0);
		m_recordSchema = (IOStreamSchema)clazz.newInstance();
		m_iRecords = (int)m_header.get(1);
		m_element.update();
		m_IDataRecord = IData;
	}
	
	/**
	 * The move is relative, so it lands on the last entry only from entry 0, where load leaves the
	 * element; m_iCurrentRecord is not changed.
	 */
	void moveLast() {
		m_element.move(m_iRecords - 1);
		m_element.update();
	}
	
	/**
	 * These getters return values cached by the element's last update, not read from the buffer.
	 */
	int getCurrentCode() {
		return m_element.get(HeadElement.ID_CODE_INDEX);
	}
	
	int getCurrentRecordOffset() {
		return m_element.get(HeadElement.RECORD_OFFSET_INDEX);
	}
	
	int getCurrentRecordLen() {
		return m_element.get(HeadElement.RECORD_LENGTH_INDEX);
	}
	
	/**
	 * Runs once: a non-null m_bufferRecord means the buffer is already present, so later calls do
	 * nothing; the schema is laid out from the fetched buffer's start.
	 */
	void loadRecord() throws InstantiationException, IllegalAccessException {
		if (m_bufferRecord == null) {
			m_bufferRecord = m_IDataRecord.getDataBuffer();
			m_recordSchema.init(m_bufferRecord);
			pointer2Record();
		}
	}
	
	/**
	 * Moves the element by m_iCurrentRecord entries and positions the record buffer at the offset
	 * held in the element's cached values.
	 */
	private void pointer2Record() {
		m_element.move(m_iCurrentRecord);
		m_iCurrRecordOffset = getCurrentRecordOffset();
		((Buffer)m_bufferRecord).position(m_iCurrRecordOffset);
	}
	
	Object getRecordEntry(int field) throws Exception {
		if (m_bufferRecord == null) loadRecord();
		return m_recordSchema.get(field);
	}
	
	/**
	 * Walks each entry with relative moves and update, summing record lengths (e.g. 10 + 20 + 5 =
	 * 35), and leaves the element and m_iCurrentRecord on the last entry; save uses the sum as the
	 * record byte count.
	 */
	protected int getTotalRecordsSize() {
		int res = 0;
		for (int i = 0; i < m_iRecords; i++) {
			m_element.move(i - m_iCurrentRecord);
			m_iCurrentRecord = i;
			m_element.update();
			res += m_element.get(HeadElement.RECORD_LENGTH_INDEX);
		}
		
		return res;
	}
}
