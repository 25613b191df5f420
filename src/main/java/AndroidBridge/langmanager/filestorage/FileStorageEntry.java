/*
 * Turns one '|'-separated listing record into an entry. The constructor tokenizes the record and
 * keeps the id, name, length, date and MD5 fields by their token position, skipping every other
 * position. The setters let callers overwrite any field afterwards.
 */
package AndroidBridge.langmanager.filestorage;

import AndroidBridge.utils.DateTimeUtils;

import com.si.sk.ime.server.CLog;

import java.text.ParseException;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * File entry of a file storage listing. Fields are separated by '|':
 * id at 0, name at 5, length at 6, date at 11 and MD5 hash at 13.
 */
public class FileStorageEntry {
	private static final String TAG = "language.installer";
	private String id,name, hashMD5;
	private long length;
	private Date date;

	public FileStorageEntry(String item) {
		// StringTokenizer never returns empty tokens, so positions count only non-empty fields; an
		// empty field shifts every later field down by one.
		item = item.replace("||", "|");
		StringTokenizer st = new StringTokenizer(item, "|");
		int count = st.countTokens();
		// A token count other than 14 is only logged. With fewer tokens, later positions are never
		// reached and those fields stay null or 0.
		if (count != 14) {
			CLog.d(TAG, "FileStorage protocol probably changed ! Tring to read anyway");
		}
		String token;
		for (int i = 0; i < count; i++) {
			token = st.nextToken();
			switch (i) {
				case 0:
					this.id = token;
					break;

				case 5:
					this.name = token;
					break;

				case 6:
					// A non-numeric length throws NumberFormatException out of the constructor.
					this.length = Long.parseLong(token);
					break;

				case 11:
					try {
						// A date that fails to parse is logged and leaves date null rather than
						// failing the entry.
						this.date = DateTimeUtils.parseLogDateFormat(token);
					} catch (ParseException pe) {
						CLog.d("debug.exception", "1 Message = " + pe.getMessage());
					}
					break;
				case 13:
					this.hashMD5 = token;
					break;
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getHashMD5() {
		return hashMD5;
	}

	public void setHashMD5(String hashMD5) {
		this.hashMD5 = hashMD5;
	}
}
