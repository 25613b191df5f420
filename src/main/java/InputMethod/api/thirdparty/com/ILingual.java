package InputMethod.api.thirdparty.com;

import java.util.Hashtable;

/**
 * This interface is used by implementers that is capable of loading and
 * translating data for a specific language
 * 
 * @see ILoadPersistThirdParty
 */
public interface ILingual
{
  /**
   * This method loads a corpus file to retrieve a "map" of key-value pairs in
   * order to translate keys for a specific language
   * 
   * @param		strFileName, the file name of the language file
   * @return	boolean, TRUE/FALSE depending if the input file was loaded ok
   */
  public boolean Load(String strFileName);

  /**
   * This method will translate the input key to the desired locale of the
   * implementer
   * 
   * @param		string, the input key to be translated
   * @return	String, the output translated data
   */
  public String Translate(String string);

  /**
   * This method retrieves information about the language
   * 
   * @return Hashtable<String, String>, information about the language like
   * 			language id, language family, date of expiration, etc.
   */
  public Hashtable<String, String> getLanguageAdditionalInfo();
}
