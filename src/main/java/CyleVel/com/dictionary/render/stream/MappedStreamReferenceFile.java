/*
 * Stores a MappedStreamIORef in two files through IFSAccess, one for the header buffer and one for
 * the record buffer. setup must run first: it names the files <data>_<index>h.dat and
 * <data>_<index>r.dat, e.g. "dict" and 3 give dict_3h.dat and dict_3r.dat. The record file is read
 * only when record data is first needed.
 */
package CyleVel.com.dictionary.render.stream;

import CyleVel.com.IFSAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class MappedStreamReferenceFile extends MappedStreamIORef {
	IFSAccess m_IFSAccess;
	String m_strFileHeader;
	String m_strFileRecords;

	
	void setup(String data, int index, IFSAccess IAccess) {
		m_IFSAccess = IAccess;
		m_strFileHeader = data + "_" + index + "h.dat";
		m_strFileRecords = data + "_" + index + "r.dat";
	} 
	
	/**
	 * Writes only the used prefix of each buffer, sized by getTotalHeaderSize and
	 * getTotalRecordsSize; the latter also moves the element to the last entry.
	 */
	void save() throws IOException {
		OutputStream os = m_IFSAccess.URLOutputStream(m_strFileHeader);
		os.write(m_bufferHeader.array(), 0, getTotalHeaderSize());
		os.close();
		os = m_IFSAccess.URLOutputStream(m_strFileRecords);
		os.write(m_bufferRecord.array(), 0, getTotalRecordsSize());
		os.close();
	}
	
	/**
	 * A null stream means no header file and nothing is loaded; otherwise the buffer is sized from
	 * available() and filled with one read call before load.
	 */
	void tryLoad() throws Exception {
		InputStream is = m_IFSAccess.URLInputStream(m_strFileHeader);
		if (is != null) {
			int nSize = is.available();
			byte[] buff = new byte[nSize];
			is.read(buff);
			is.close();
			load(ByteBuffer.wrap(buff), new DataRecord());
		}
	}
	
	/**
	 * Fetched lazily through IDataRecord; on IOException the error is printed and null returned.
	 */
	class DataRecord implements IDataRecord {
		@Override
		public ByteBuffer getDataBuffer() {
			ByteBuffer buffer;
			try {
				InputStream is = m_IFSAccess.URLInputStream(m_strFileRecords);
				int size = is.available();
				buffer = ByteBuffer.wrap(new byte[size]);				
				is.read(buffer.array());
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				buffer = null;
			}
			return buffer;
		}
	}
}
