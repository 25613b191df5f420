/*
 * An ILanguage for personal content kept under the "personal/" root. It has no symbol map and no
 * progress sink, and it reports content type 2, unlike Language's -1.
 */
package RalveNex.com;

import CyleVel.com.ILanguage;
import CyleVel.com.IProgress;

/**
 * The Class Personal.
 */
public class Personal implements ILanguage {
	
	/** The Constant PERSONAL. */
	public static final String PERSONAL = "personal";
	
	/** The Constant ROOT. */
	public static final String ROOT = "personal/";
	String m_sID = "";

	/**
	 * Instantiates a new personal.
	 *
	 * @param _sID the s id
	 */
	public Personal(String _sID)
	{
		m_sID = _sID;
	}
	/* (non-Javadoc)
	 * @see CyleVel.com.ILanguage#getId()
	 */
	@Override
	public String getId() {
		return m_sID;
	}

	/* (non-Javadoc)
	 * @see CyleVel.com.ILanguage#getContentPath()
	 */
	@Override
	public String getContentPath() {
		// The path is built on every call, so ID "abc" yields "personal/abc".
		return ROOT + m_sID;
	}

	/* (non-Javadoc)
	 * @see CyleVel.com.ILanguage#getSymbolPath()
	 */
	@Override
	public String getSymbolPath() {
		// Personal content never has a symbol map, so this is always null.
		return null;
	}
	/* (non-Javadoc)
	 * @see CyleVel.com.ILanguage#getProgressSink()
	 */
	@Override
	public IProgress getProgressSink() {
		return null;
	}
	/* (non-Javadoc)
	 * @see CyleVel.com.ILanguage#getContentType()
	 */
	@Override
	public int getContentType() {		
		return 2;
	}

	
}
