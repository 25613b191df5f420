/*
 * Serializable imported-language record holding a string dictionary and a dotted ID, which id and
 * version split on dots. An interface alongside it counts, iterates and resets such records.
 */
package com.si.sk.ime.server;

import java.io.Serializable;
import java.util.HashMap;

public class Imports {
	public static class ImportedLanguage implements Serializable{
		public HashMap<String, String> m_dictData = new HashMap<String, String>();
		public String m_sID="##";
		/**
		 * An ID with no dot gives 2, so the default ## does too. Otherwise the parts after the
		 * first are joined and parsed, so xx.1.3 gives 13, and a non-numeric part makes parseInt
		 * throw.
		 */
		public int version() {
			final String[] arr = m_sID.split("\\.");
			final int len=arr.length;
			int version = 2;
			if (len >= 2) {
				String sVal = "";
				for (int i = 1; i < len; i++)
					sVal += arr[i];
				version = Integer.parseInt(sVal);
			}
			return version;
		}
		public String id() {
			CLog.d("debug.languages", "ImportedLanguages.m_sID="+m_sID);
			final String[] arr = m_sID.split("\\.");
			return arr[0];
		}
	}
	public interface ImportedLanguages {
	int count();
	ImportedLanguage  next();
	void reset();
	}
}
