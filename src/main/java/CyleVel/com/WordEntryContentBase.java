/*
 * Holds an entry's word, byte values and priority in public fields that WordEntry reads and writes
 * directly. clone gives a separate byte array, and priority -1 marks content that has not been
 * given a priority.
 */
package CyleVel.com;

//-----------------------------------------------------------------------
public class WordEntryContentBase {

public String sWord = new String("");

public byte[] byValues = new byte[0];

public int iPriority = -1;

//-------------------------------------------------------------------------
@Override
public Object clone() {
WordEntryContentBase clone = new WordEntryContentBase();

clone.sWord = this.sWord.toString();
clone.byValues = this.byValues.clone();
clone.iPriority = this.iPriority;

return clone;
}

}
