/*
 * Word with an integer priority and per-character byte values, ordered for sorting. compareTo puts
 * a higher priority first and breaks ties by reversed case-insensitive word order. equals and
 * hashCode use only the exact word, so two entries with the same word and different priorities are
 * equal although compareTo gives a nonzero result.
 */
package CyleVel.com;

//-------------------------------------------------------------------------
public class WordPriority implements Comparable<WordPriority> {

int m_iLabel = -1;

private String word;

private int priority;

private boolean isInitialized;

byte[] values;

//-------------------------------------------------------------------------
public WordPriority(int len) {
// The values are zero-filled. The word stays null until init is called, and equals, hashCode and
// compareTo need a non-null word.
this.isInitialized = false;
values = new byte[len];
}

//-------------------------------------------------------------------------
public WordPriority(String _word, int _priority, byte[] vector) {
this.word = _word;
this.priority = _priority;
this.isInitialized = true;

int len = this.word.length();

values = new byte[len];

// Copies only as many bytes as the word has characters; vector must be at least that long, or
// arraycopy throws.
System.arraycopy(vector, 0, values, 0, len);
}

//-------------------------------------------------------------------------
public String getWord() {
return this.word;
}

//-------------------------------------------------------------------------
public boolean getIsInitialized() {
return this.isInitialized;
}

//-------------------------------------------------------------------------
public void init(String _word, int _priority) {
this.word = _word;
this.priority = _priority;
this.isInitialized = true;
}

//-------------------------------------------------------------------------
public void setIsInitialized(boolean b) {
this.isInitialized = b;
}

//-------------------------------------------------------------------------
@Override
public String toString() {
return this.word + " (" + this.priority + ")";
}

//-------------------------------------------------------------------------
@Override
public boolean equals(Object o) {
boolean z;

if (!(o instanceof WordPriority)) {
	z = false;
}
else {
	WordPriority wp = (WordPriority) o;
	z = wp.word.equals(this.word);
}

return z;
}

//-------------------------------------------------------------------------
@Override
public int hashCode() {
return this.word.hashCode() * 31;
}

//-------------------------------------------------------------------------
@Override
public int compareTo(WordPriority wp) {
// Priorities 5 and 3 give 2, and negating it gives -2, so 5 sorts first. With equal priorities,
// "apple" against "Banana" compares negative, the negation makes it positive, and so "Banana"
// sorts before "apple".
int iCompareRes = this.priority - wp.priority;

if (iCompareRes == 0) {
	iCompareRes = this.word.compareToIgnoreCase(wp.word);
}

return -iCompareRes;
}

//-------------------------------------------------------------------------
public Integer getPriority() {
return this.priority;
}

}
