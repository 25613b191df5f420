/*
 * Encodes one map entry as its key immediately followed by its value at the shared buffer's
 * current position, with subclasses supplying the key and value codecs. read calls readKey before
 * readValue, matching the order write uses, so both sides must keep that order.
 */
package CyleVel.com.dictionary.render.stream;

import java.util.Map;

public abstract class BIOMapEntry<K, V> extends BIOStream<Map.Entry<K, V>> {
	Map.Entry<K, V> read() {
		K k = readKey();
		V v = readValue();
		return new SimpleEntry<K, V>(k, v);
	}
	
	void write(Map.Entry<K, V> e) {
		writeKey(e.getKey());
		writeValue(e.getValue());
	}
	
	abstract K readKey();
	abstract V readValue();
	abstract void writeKey(K key);
	abstract void writeValue(V value);
	
	/**
	 * Minimal mutable Map.Entry returned by read; setValue returns the value it replaces.
	 */
	static class SimpleEntry<K, V> implements Map.Entry<K, V> {
		K m_k;
		V m_v;
		
		SimpleEntry(K k, V v) {
			m_k = k;
			m_v = v;
		}
		
		public K getKey() { return m_k; }
		public V getValue() { return m_v; }
		public V setValue(V v) {
			V res = m_v;
			m_v = v;
			return res;
		}
	}
}
