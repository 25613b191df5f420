/*
 * Writes words, and fills a given word entry using a named encoding.
 */
package CyleVel.com;

public interface IPersistEntryStream {
	int Write(String AWord) throws Exception;
	int NextEntry(WordEntryBase Word, String AEncoding);
}
