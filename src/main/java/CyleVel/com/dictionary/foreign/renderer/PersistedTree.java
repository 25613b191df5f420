/*
 * Adds file persistence to the map-backed RenderingTree: each key's value is Java-serialized into
 * its own file through an IFSAccess and can later be read back one key at a time. connectFS must
 * run before persist or load, since both go through m_fs, and openRead only records the directory
 * that later load calls read from. Both sides name a file <directory>/symb.key_<key>, so a key
 * written by persist is found by load only after openRead with that same directory.
 */
package CyleVel.com.dictionary.foreign.renderer;

import CyleVel.com.IFSAccess;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

public class PersistedTree<K, V> extends RenderingTree<K, V> {
	IFSAccess m_fs;
	String m_strPath = "";
	
	public void connectFS(IFSAccess access) { m_fs = access; }
	
	public void persist(String strPath) {
		Set<Map.Entry<K, V>> parse = m_map.entrySet();
		ObjectOutputStream oos;
		OutputStream os;
		String strName;
		// One file per entry; an exception on one entry is printed and the loop continues with the
		// next, so files written before it stay in place.
		for (Map.Entry<K, V> entry : parse) {
			strName = String.format("%s/%s", strPath, "symb.key_" + entry.getKey());
			try {
				os = m_fs.URLOutputStream(strName);
				oos = new ObjectOutputStream(os);
				oos.writeObject(entry.getValue());
				oos.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void openRead(String strPath) {
		m_strPath = strPath;
	}
	
	public void close() { }
	
	/**
	 * The deserialized value replaces any value already mapped to k; if opening or reading fails
	 * the exception is printed and the map is left unchanged. The cast to V is unchecked, so a
	 * file holding another type fails only where the value is later used.
	 */
	public void load(K k) {
		try {
			InputStream is = m_fs.URLInputStream(String.format("%s/%s", m_strPath, "symb.key_" + k));
			ObjectInputStream ois = new ObjectInputStream(is);
			m_map.put(k, (V)ois.readObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
