package CyleVel.com;

import java.util.HashMap;
import java.util.Map;

/**
 * What the wp_spec element of a symbol map asks of the engine: the class names of the word
 * processing implementer and of the search engine, the other features by name (such as the
 * dictionary advisor under "dict-advice"), the property-NAME attributes of each feature and
 * whether the dictionary holds polygrams.
 */
public class WPSpec
{
	StringBuilder m_sWPClass = new StringBuilder();
	StringBuilder m_sEngineClass = new StringBuilder();
	Map<String, String> m_mapFeatures = new HashMap<String, String>();
	Map<String, Map<String, String>> m_mapFeatureProperties = new HashMap<String, Map<String, String>>();
	boolean m_bPolygram = false;
}
