/*
 * Wraps a stream source set by name, exposing raw and character input and output, a position and a
 * direction. Setting the source, commit, dispose and the position calls declare checked Exception.
 */
package CyleVel.com;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public interface IStreamProvider {

	void setSource(String fSource) throws Exception;

	void commit() throws Exception;

	OutputStream getOutputStream();

	InputStream getInputStream();

	InputStreamReader getInputReader();

	OutputStreamWriter getOutputWriter();

	void dispose() throws Exception;

	long getPosition() throws Exception;

	void setPosition(long position) throws Exception;

	void setDirection(int direction);

}
