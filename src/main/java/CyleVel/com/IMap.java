package CyleVel.com;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Per-language symbol map that encodes characters and strings to bytes and checks prefixes and
 * rejected patterns. Load reports failure through its boolean result rather than throwing, so
 * callers must check it. cursorTo selects a container by symbol, while currentContainer and
 * getSymbolContainer take no symbol.
 */
public interface IMap {
	/**
	 * Return symbol bundle
	 * 
	 * @return all
	 */
	HashMap<Character, IWPCallbacks.symbMap> getBundles();

	/**
	 * Encode char
	 * 
	 * @param c
	 *            char
	 * @return encoded value
	 */
	byte Encode(char c);

	/**
	 * Encode string
	 * 
	 * @param WORD
	 * @return byte array
	 */
	byte[] Encode(String WORD);

	/**
	 * 
	 * Load specified language map
	 * 
	 * @param is
	 * @param refLang
	 */
	boolean Load(InputStream is, CoreFacade.IActivationReport refLang);

	/**
	 * True when pattern found at index
	 * 
	 * @param pattern
	 * @param index
	 * @return yes or no
	 */
	boolean IsRejectedPatternMatch(byte[] pattern, int index);

	/**
	 * Check whether prefix is legal
	 * 
	 * @param prefix
	 *            prefix
	 * @return true when legal
	 */
	boolean isLegalPrefix(String prefix);

	/**
	 * 
	 * @return named feature value
	 */
	String namedFeature(String ok);

	/**
	 * Support for bundle parameters
	 * 
	 * @return parameter value
	 */
	Object Param(String o);

	/**
	 * Check whether given word is an exception for autocompose
	 * 
	 * @param word
	 * @return true when exception
	 */
	boolean isExceptionForAutocompose(String word);

	/**
	 * Map container
	 * 
	 * @param symbol
	 * @return
	 */
	IMappedSymbolContainer cursorTo(String symbol);

	/**
	 * Map symbol container
	 * 
	 * @return
	 */
	IMappedSymbolContainer currentContainer();

	/**
	 * Map symbol container
	 * 
	 * @return
	 */
	IMappedSymbolContainer getSymbolContainer();

}
