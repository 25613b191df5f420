/*
 * Schema for the stream's leading header: getEntryNumber limits the layout to the first two
 * codecs, the record schema's class in a 200-byte slot then the record count as an int, 204 bytes
 * in all.
 */
package CyleVel.com.dictionary.render.stream;

public class Header extends IOStreamSchema{
	Class[] m_IOClasses = {BIOStreamClass.class, BIOStreamInt.class, BIOStreamInt.class};
	int getEntryNumber() { return 2; } 
	Class getClassForPos(int i) { return m_IOClasses[i]; }
}
