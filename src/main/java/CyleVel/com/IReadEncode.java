/*
 * Yields word entries one by one from a source opened by file name and encoding.
 */
package CyleVel.com;

public interface IReadEncode extends IEncodingInfo {
	WordEntryBase NextEntry()throws Exception;
	void ReadSource( String fName, String AEncoding )throws Exception;
}
