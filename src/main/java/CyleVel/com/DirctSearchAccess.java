/*
 * LoadContent builds an SkDictionary from the access and language and attaches it to a new
 * SkSearchEngine, replacing any earlier pair.
 */
package CyleVel.com;

// ---------------------------------------------------------------------------------
public class DirctSearchAccess
{
	SkDictionary m_Dictionary;
	SkSearchEngine m_Engine = new SkSearchEngine();
	
	public void LoadContent(IFSAccess IAccess, ILanguage lang)
	{
		m_Dictionary = null;
		m_Engine = null;
		m_Dictionary = new SkDictionary(IAccess, lang);
		m_Engine = new SkSearchEngine();
		m_Engine.setDictionary(m_Dictionary);
	}
}
// ----------------------------------------------------------------------------------
