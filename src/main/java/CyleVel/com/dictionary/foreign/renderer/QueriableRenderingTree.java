/*
 * Caches, per word length, a tree mapping each word to its integer-keyed rendering map, and loads
 * length groups from files on demand. render is the entry point: it prepares each query, trims the
 * cache, loads the lengths the queries need, then hands each query the map stored for its word.
 */
package CyleVel.com.dictionary.foreign.renderer;

import CyleVel.com.ExtendedWordSearchInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class QueriableRenderingTree extends PersistedTree<Integer, RenderingTree<String, RenderingTree<Integer, String>>> {
	
	void render(List<ExtendedWordSearchInfo> list) {
		TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>();
		List<Integer> listAbsent = new ArrayList<Integer>();
		int len;
		// With an empty list min stays 10000, so the trimming loop below removes every cached key
		// from 0 to 9999 and nothing is loaded.
		int min = 10000;
		for (ExtendedWordSearchInfo info : list) {
			info.prepare();
			len = info.getLength();
			if (len < min) min = len;
			// map serves only as an ascending set of the distinct requested lengths.
			if (!map.containsKey(len)) map.put(len, len);
		}
				
		// Cached lengths shorter than the shortest requested one are always dropped.
		for (int i = 0;i< min;i++) m_map.remove(i);
		
		Set<Integer> set = m_map.keySet();
		for (Integer i : set) {
			if (!map.containsKey(i)) listAbsent.add(i);
		}

		// The other unrequested lengths are dropped only when more than three are cached. Example:
		// requested {4, 6}, cached {2, 3, 5, 7, 8, 9}: 2 and 3 go above, leaving absent {5, 7, 8,
		// 9}, four entries, so all are removed; with only {5, 7} cached they would stay.
		if (listAbsent.size() > 3) {
			for (Integer i : listAbsent) m_map.remove(i);
		}
	
		System.gc();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Every requested length no longer cached is read back from its file via load.
		for (Integer i : map.keySet()) {
			if (!m_map.containsKey(i)) load(i);
		}
		
		RenderingTree<String, RenderingTree<Integer, String>> level1Node;
		RenderingTree<Integer, String> level2Node;
		
		// Looks up the length group, then the word inside it; if that length failed to load or the
		// word is absent, the lookup gives null and the next dereference throws
		// NullPointerException.
		for (ExtendedWordSearchInfo info : list) {
			len = info.getLength();
			level1Node = m_map.get(len);
			level2Node = level1Node.get(info.getWord());
			info.setKnowHowRendering(level2Node.m_map);
		}
	}
}
