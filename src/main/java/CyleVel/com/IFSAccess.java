package CyleVel.com;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * File access goes through one object. URL streams declare IOException on failure, while the
 * folder and archive methods declare no checked exception.
 */
public interface IFSAccess {

	/**
	 * Open input stream
	 * 
	 * @param urlstring
	 *            URL
	 * @return input stream
	 * @throws IOException
	 *             on I/O failure
	 */
	InputStream URLInputStream(String urlstring) throws IOException;

	/**
	 * Open output stream on URL
	 * 
	 * @param urlstring
	 *            URL
	 * @return output stream
	 * @throws IOException
	 *             on I/O failure
	 */

	OutputStream URLOutputStream(String urlstring) throws IOException;

	/**
	 * Get a File object for a folder
	 * 
	 * @param sPath
	 *            relative path
	 * @return folder
	 */
	File folder(String sPath);

	/**
	 * Open archive for read
	 * 
	 * @param sArchiveFile
	 *            path
	 * @return Zip file object
	 */
	ZipFile openArchiveRead(String sArchiveFile);

	/**
	 * Open archive for write
	 * 
	 * @param sArchiveFile
	 *            path
	 * @return Output stream object
	 */
	ZipOutputStream openArchiveWrite(String sArchiveFile);

}
