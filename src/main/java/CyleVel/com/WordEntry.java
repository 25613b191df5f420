/*
 * Dictionary entry that keeps its word, per-character byte values and priority in one
 * WordEntryContentBase. clone and getContent hand out deep copies.
 * setContent(WordEntryContentBase) stores the given object itself, and setContent(String, byte[],
 * int) and getValues share their arrays with the caller, whereas setValues stores a copy. The
 * inverse flag and the pattern string are static and shared by all entries.
 */
package CyleVel.com;

//-----------------------------------------------------------------------
class WordEntry extends WordEntryBase {

public static String sm_sPattern;

/**
 * Shared by all entries and read and written only through the static accessors below.
 */
static Boolean sm_bInverse = false;

WordEntryContentBase m_content = new WordEntryContentBase();

//-------------------------------------------------------------------------
@Override
public Object clone() {
// Only m_content is copied, and it is copied deeply through its own clone.
WordEntry clone = new WordEntry();

clone.m_content = (WordEntryContentBase) m_content.clone();

return clone;
}

//-------------------------------------------------------------------------
public static void setInverse(Boolean b) {
sm_bInverse = b;
}

//-------------------------------------------------------------------------
public static Boolean getInverse() {
return sm_bInverse;
}

//-------------------------------------------------------------------------
@Override
public WordEntryContentBase getContent() {
return (WordEntryContentBase) m_content.clone();
}

//-------------------------------------------------------------------------
@Override
public void setContent(WordEntryContentBase content) {
m_content = content;
}

//-------------------------------------------------------------------------
@Override
public void setContent(String sWord, byte[] Values, int priority) {
m_content.byValues = Values;
m_content.sWord = sWord;
m_content.iPriority = priority;
}

//-------------------------------------------------------------------------
@Override
public int getLen() {
// The length of the values array, which may differ from the length of the word.
return m_content.byValues.length;
}

//-------------------------------------------------------------------------
@Override
public void setChars(String s) {
m_content.sWord = s;
}

//-------------------------------------------------------------------------
@Override
public void setPriority(int i) {
m_content.iPriority = i;
}

//-------------------------------------------------------------------------
@Override
public void setValues(byte[] byValues) {
m_content.byValues = byValues.clone();
}

//-------------------------------------------------------------------------
@Override
public int getPriority() {
return m_content.iPriority;
}

//-------------------------------------------------------------------------
@Override
public String getChars() {
return m_content.sWord.toString();
}

//-------------------------------------------------------------------------
@Override
public byte[] getValues() {
return m_content.byValues;
}

//-------------------------------------------------------------------------
@Override
public boolean isValid() {
// New content has priority -1, so a fresh entry stays invalid until a priority of 0 or more is
// set.
return m_content.byValues != null && m_content.sWord != null && m_content.iPriority >= 0;
}

}
