/*
 * Loads a named map from a text stream and maps VKKey codes to buttons.
 */
package CyleVel.com;

import java.io.InputStream;

public interface IVKMap  {
	public void setTextReader(InputStream RData);
	public  void ReadMap( String name )throws Exception;
	public int VKToVButton( int VKKey )throws Exception;

}
