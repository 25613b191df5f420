/*
 * Tree node holding child nodes in a list and Word entries keyed by an ascending integer, then by
 * a byte.
 */
package CyleVel.com.dictionary;

import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public class DictionaryNode {
	LinkedList<DictionaryNode> m_branches = new LinkedList<DictionaryNode>();
	Map<Integer, Map<Byte, Word>> m_mapContent = new TreeMap<Integer, Map<Byte, Word>>();
}
