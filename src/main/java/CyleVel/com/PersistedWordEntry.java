/*
 * Holds a single char field and no behavior.
 */
package CyleVel.com;

public class PersistedWordEntry {
	char mWord;

}
