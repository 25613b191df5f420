/*
 * Returns the given word recapitalized by the implementer's own mask.
 */
package CyleVel.com;

public interface ICapitalizerCallback {
	
	
	 String capitalizeByYourMask(String word);

}
