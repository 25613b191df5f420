/*
 * Contract for a dictionary entry made of word text, a byte array of values and an integer
 * priority, which WordEntry implements over a WordEntryContentBase. The three-argument setContent
 * and setChars have empty default bodies, so a subclass that doesn't override them silently
 * ignores those calls.
 */
package CyleVel.com;

//-----------------------------------------------------------------------
public abstract class WordEntryBase {

/**
 * No-op by default; subclasses must override it for the call to have any effect.
 */
public void setContent(String word, byte[] Values, int priority) {
}

//-------------------------------------------------------------------------
public void setChars(String bytes) {
}

//-------------------------------------------------------------------------
public abstract void setContent(WordEntryContentBase content);

//-------------------------------------------------------------------------
public abstract void setPriority(int priority);

//-------------------------------------------------------------------------
public abstract void setValues(byte[] values);

//-------------------------------------------------------------------------
public abstract WordEntryContentBase getContent();

//-------------------------------------------------------------------------
public abstract int getLen();

//-------------------------------------------------------------------------
public abstract int getPriority();

//-------------------------------------------------------------------------
public abstract String getChars();

//-------------------------------------------------------------------------
public abstract byte[] getValues();

//-------------------------------------------------------------------------
public abstract boolean isValid();

}
