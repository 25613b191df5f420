/*
 * Maps keys to character arrays in a Hashtable, where add appends to the existing array; adding
 * "ab" and then "c" stores "abc".
 */
package CyleVel.com;

import java.util.Hashtable;

//----------------------------------------------------------------------------------------------------------
public class CommonDataSet<T>
{
	private Hashtable<T, char[]> m_Dictionary = new Hashtable<T, char[]>();
	
	char[] get(T key)
	{
		return m_Dictionary.get(key);
	}
	
	void add(T key, char[] arr)
	{
		// A missing key starts from an empty array, so the first add stores a new copy of arr.
		char[] arrCurr = m_Dictionary.get(key);
		if (arrCurr == null)
			arrCurr = new char[]{};
		
		String s = String.valueOf(arrCurr);
		String sNew = String.valueOf(arr); 
		
		s +=  sNew;
		m_Dictionary.put(key, s.toCharArray());
	}
}
//----------------------------------------------------------------------------------------------------------
