/*
 * Decides whether a dictionary search goes on across priorities and gives advice on word priority.
 */
package CyleVel.com;

public interface IAdviceDictionarySwitch {
	boolean isToContinue(int indexOfCurrentPriority);
	String getRoleWhenSize(int lenOfPrefix);
	boolean adviceWordPriority(WordPriority wp, boolean[] continueIn);

}
