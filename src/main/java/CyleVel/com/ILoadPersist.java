/*
 * Loads content from, and persists it to, either a file path or a stream; each operation may
 * throw.
 */
package CyleVel.com;

import java.io.InputStream;
import java.io.OutputStream;

public interface ILoadPersist{
	void LoadFile(String path) throws Exception;
	void LoadStream(InputStream is) throws Exception;
	void PersistFile(String path) throws Exception;
	void PersistStream(OutputStream pOS) throws Exception;

}
