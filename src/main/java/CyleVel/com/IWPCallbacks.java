/*
 * Exposes symbol bundles keyed by character; each symbMap holds a count and a 20-char symbol
 * array.
 */
package CyleVel.com;

import java.util.HashMap;

public interface IWPCallbacks
{
	public HashMap<Character, symbMap> getAllBundles();
	public symbMap getModificationsFor ( char forValue );

	public class symbMap{
		int m_iCount = 0;
		//contains bundle values
		char m_symbols[] = new char[20];
	};

}
