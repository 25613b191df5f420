/*
 * Splits a '~'-separated folder listing into records and builds a FileStorageEntry for each record
 * that starts with "fi"; any other record, including "fo" folder records, is dropped.
 */
package AndroidBridge.langmanager.filestorage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class FolderParser {
	private String data;

	public FolderParser(String data) {
		this.data = data;
	}

	public ArrayList<FileStorageEntry> getEntries() {
		StringTokenizer st = new StringTokenizer(this.data, "~");
		int count = st.countTokens();
		// An input with no tokens yields null rather than an empty list. Tokens without a "fi"
		// prefix can still produce an empty list.
		if (count > 0) {
			ArrayList<FileStorageEntry> fileStorageEntries = new ArrayList<FileStorageEntry>(count);
			String token;
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				FileStorageEntry f = null;
				if (!TextUtils.isEmpty(token) && token.startsWith("fi")) {
					f = new FileStorageEntry(token);
				} else if (!TextUtils.isEmpty(token) && token.startsWith("fo")) {
					// folder entries are ignored
				}
				if (f != null)
					fileStorageEntries.add(f);
			}
			return fileStorageEntries;
		} else {
			return null;
		}
	}

}
