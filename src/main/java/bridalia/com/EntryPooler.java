/*
 * Wraps a map-entry iterator so that hasNext, next and getEntry each hold m_sync. next stores the
 * following entry, or null at the end, for getEntry to return. m_iterator is package-visible and
 * must be assigned before any call.
 */
package bridalia.com;

import java.util.Iterator;
import java.util.Map;

public class EntryPooler<TKey, TVal> {
 	Iterator<Map.Entry<TKey, TVal>> m_iterator;
    Object m_sync=new Object();
	private Map.Entry<TKey, TVal> m_entry;
	
	public boolean hasNext() {
		 synchronized (m_sync){
		 return m_iterator.hasNext();
		 }
	}

	public void next() {
		 synchronized (m_sync){
			if(m_iterator.hasNext())
			{
			 m_entry = m_iterator.next();
			 }
			else
			 m_entry = null;
			}
	}
	
	public Map.Entry<TKey, TVal> getEntry(){
		 synchronized (m_sync){
		return m_entry;
		}
		}
}
