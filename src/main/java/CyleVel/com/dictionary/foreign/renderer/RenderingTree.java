/*
 * Serializable wrapper around a TreeMap, so keys stay sorted and PersistedTree can write a whole
 * tree as one object; get and getContainedKeys are visible only inside the package.
 */
package CyleVel.com.dictionary.foreign.renderer;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeMap;

public class RenderingTree<Key, Value> implements Serializable {
	TreeMap<Key, Value> m_map = new TreeMap<Key, Value>();
	public void put(Key key, Value tree) { m_map.put(key, tree); }
	Value get(Key key) { return m_map.get(key); }
	Set<Key> getContainedKeys() { return m_map.keySet(); }
}
