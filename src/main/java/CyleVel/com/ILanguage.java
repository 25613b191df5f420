package CyleVel.com;

/**
 * Interface of a language
 */
public interface ILanguage {
	/**
	 * Codes returned by getContentType. ExtendedWordSearchInfo does not use these values.
	 */
	static public int CONTENT_DICTIONARY = -1;

	static public int CONTENT_PERSONAL = 2;

	/**
	 * Get language content path
	 * 
	 * @return path
	 */
	String getContentPath();

	/**
	 * Symbol path
	 * 
	 * @return path
	 */
	String getSymbolPath();

	/**
	 * Get language identifier
	 * @return Lang name
	 */
	String getId();

	/**
	 * Get progress sink
	 * 
	 * @return object or null
	 */
	IProgress getProgressSink();

	/**
	 * Get content type
	 * 
	 * @return for dictionary or personal type
	 * 
	 *         see CONTENT_DICTIONARY, CONTENT_PERSONAL
	 */
	int getContentType();

}
