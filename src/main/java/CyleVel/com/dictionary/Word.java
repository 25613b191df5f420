/*
 * Holds two package-visible int fields, m_mask and m_useRef, with no behavior of its own.
 */
package CyleVel.com.dictionary;

public class Word {
	int m_mask;
	int m_useRef;
}
