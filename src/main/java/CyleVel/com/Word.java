/*
 * Tracks one word being typed together with a prefix that ends in a delimiter character, and
 * converts positions between the combined prefix-plus-word text and the word alone. setPrefix,
 * SetTempPrefix and setFullWord first bring the delimiters in their input into line with sDelim
 * through SynchronizeDelimiters. The index methods then refresh m_iLimiter through int_limiter,
 * and a total index is a local index plus that limiter. m_sCurrentWord keeps the word as set,
 * while m_sEditedWord takes capitalization, and the case-sensitive flag picks which one
 * getFullWord and getLocalWord return. The delimiter list is static and shared by every instance.
 */
package CyleVel.com;

//-----------------------------------------------------------------------
class Word {

/**
 * Static and shared: SetDelimiters replaces it for all instances, and each new Word takes its
 * default sDelim from entry 0 when constructed, while existing instances keep their own sDelim.
 */
protected static char[] sm_KnownDelimiters = new char[]{'º', 'µ', '®', '⌂'}; // first in the list is the default

/**
 * Prefix that RestorePrefix goes back to. setPrefix stores the same array object as m_sPrefix
 * here, not a copy.
 */
protected char[] m_arrPrevPrefix;

protected boolean m_bUsePrefix = false;

/**
 * Reset sets both word arrays to null, which is why readers below guard against null or catch the
 * resulting exception.
 */
protected char[] m_sCurrentWord = new char[0], m_sEditedWord = new char[0], m_sPrefix = new char[0];

protected boolean m_bCaseSensentiveOut = false; // Flag for case sensitive output

/**
 * '\0' means no mark. Any other value makes int_limiter count the prefix as 1 character, and
 * getFullWord and currPrefix emit this character instead of m_sPrefix.
 */
char[] m_arrSpecialMark = new char[]{'\0'}; // mark symbol used instead of the prefix when set

String sDelim = String.valueOf(sm_KnownDelimiters[0]);

/**
 * Position inside the word, not counting the prefix; -1 after Reset.
 */
int m_iCurrentIndex = -1;

/**
 * Number of characters in front of the word in the total text: the prefix length, or 1 when a mark
 * is set.
 */
int m_iLimiter = 0;

StringBuilder m_FullWord = new StringBuilder();


//-------------------------------------------------------------------------
public int getDelimPosition(char[] chars) {
// Returns the index of the first character that matches any known delimiter, or -1 if none does.
// For example, "abº" gives 2.
int len = chars.length;
int lenD = sm_KnownDelimiters.length;

for (int i = 0; i < len; i++) {
	for (int j = 0; j < lenD; j++) {
		if (chars[i] == sm_KnownDelimiters[j]) {
			return i;
		}
	}
}

return -1;
}

//-------------------------------------------------------------------------
public static void SetDelimiters(char[] arrDelims) {
sm_KnownDelimiters = arrDelims;
}

//-------------------------------------------------------------------------
public static char[] GetDelimiters() {
return sm_KnownDelimiters.clone();
}

//-------------------------------------------------------------------------
protected String SynchronizeDelimiters(String s) {
// Null becomes "". If s lacks sDelim, only the first known delimiter found in list order is
// replaced with sDelim. For example, with sDelim "º", "abµcd" becomes "abºcd". A string that
// already contains sDelim is returned unchanged, even if it also holds other delimiters.
if (s == null) {
	s = "";
}

if (!s.contains(sDelim)) {
	int iSize = sm_KnownDelimiters.length;

	for (int i = 0; i < iSize; i++) {
		if (s.indexOf(sm_KnownDelimiters[i]) >= 0) {
			String sD = String.valueOf(sm_KnownDelimiters[i]);
			s = s.replace(sD, sDelim);
			return s;
		}
	}

	return s;
}
else {
	return s;
}
}

//-------------------------------------------------------------------------
public void ReplaceQueryMark(char c) {
// Changes the mark only when one is already set, so the "no mark" state survives.
if (m_arrSpecialMark[0] != '\0') {
	m_arrSpecialMark[0] = c;
}

try {
	int iLen = m_sPrefix.length;

	// Rewrites each occurrence of the old delimiter in the prefix to c, so the prefix still ends
	// in the delimiter that sDelim will hold.
	for (int i = 0; i < iLen; i++) {
		if (m_sPrefix[i] == (sDelim.charAt(0))) {
			m_sPrefix[i] = c;
		}
	}

	sDelim = String.valueOf(c);
}
catch (Exception e) {
	CLog.log("debug.exception", "797 Message = " + e.getMessage());
}

// Repeats the assignment so that sDelim is c even when the block above throws. Then the limiter is
// recomputed.
sDelim = String.valueOf(c);

int_limiter();
}

//-------------------------------------------------------------------------
void setCaseSensentive(boolean isIt) {
m_bCaseSensentiveOut = isIt;
}

//-------------------------------------------------------------------------
Word copy() {
// Copies the index, limiter, flag, delimiter, mark and arrays, but not m_bUsePrefix or the
// m_FullWord buffer.
Word res = new Word();

res.m_iLimiter = this.m_iLimiter;
res.m_iCurrentIndex = this.m_iCurrentIndex;
res.m_bCaseSensentiveOut = this.m_bCaseSensentiveOut;
res.sDelim = this.sDelim;
res.m_arrSpecialMark = this.m_arrSpecialMark.clone();

try {
	res.m_sPrefix = this.m_sPrefix.clone();
}
catch (Exception e) {
	CLog.log("debug.exception", "798 Message = " + e.getMessage());
}

// After Reset the current word is null, so the clone throws before any assignment and the copy
// keeps its empty default arrays.
try {
	res.m_sCurrentWord = this.m_sCurrentWord.clone();
	res.m_sEditedWord = this.m_sEditedWord.clone();
}
catch (Exception e) {
}

try {
	// m_arrPrevPrefix is null until a prefix is set and again after RestorePrefix. In that case
	// the exception is logged and the copy keeps null.
	res.m_arrPrevPrefix = m_arrPrevPrefix.clone();
}
catch (Exception e) {
	CLog.log("debug.exception", "799 Message = " + e.getMessage());
}

return res;
}

//-------------------------------------------------------------------------
void Capitalize(byte[] arrCapitalMark) {
// Uppercases each character of the edited word whose mark byte is nonzero, over the shorter of the
// two lengths. For example, marks {1,0,1} turn "abcd" into "AbCd".
if (isSet()) {
	int iS = arrCapitalMark.length, iWrd = m_sEditedWord.length;
	for (int i = 0; i < iS && i < iWrd; i++) {
		if (arrCapitalMark[i] != 0) {
			m_sEditedWord[i] = Character.toUpperCase(m_sEditedWord[i]);
		}
	}
}
}

//-------------------------------------------------------------------------
void CapitalizeToTail(byte[] arrCapitalMark) {
if (isSet()) {
	int iS = arrCapitalMark.length, i, iWrd = m_sEditedWord.length;

	// Empty marks change nothing. When the word is longer than the marks and the last mark is
	// nonzero, the rest of the word is uppercased too. For example, marks {0,1} turn "abcd" into
	// "aBCD".
	if (iS != 0) {
		for (i = 0; i < iS && i < iWrd; i++) {
			if (arrCapitalMark[i] != 0) {
				m_sEditedWord[i] = Character.toUpperCase(m_sEditedWord[i]);
			}
		}

		if (iWrd > iS) {
			if (arrCapitalMark[iS - 1] != 0) {
				for (i = iS; i < iWrd; i++) {
					m_sEditedWord[i] = Character.toUpperCase(m_sEditedWord[i]);
				}
			}
		}
	}
}
}

//-------------------------------------------------------------------------
void setTotalIndex(int i) {
// The limiter is refreshed first so that the subtraction uses the current prefix or mark. For
// example, with prefix "abº" (limiter 3), total index 5 gives local index 2.
int_limiter();

m_iCurrentIndex = i - m_iLimiter;
}

//-------------------------------------------------------------------------
int getLocalIndex() {
return m_iCurrentIndex;
}

//-------------------------------------------------------------------------
int getTotalIndex() {
int_limiter();

return m_iLimiter == 0 ? m_iCurrentIndex : m_iCurrentIndex + m_iLimiter;
}

//-------------------------------------------------------------------------
void setLocalIndex(int i) {
// An index equal to the length is accepted as the position after the last character. Larger values
// and a null word are ignored silently.
if (m_sCurrentWord == null || i > m_sCurrentWord.length) {
	return;
}

m_iCurrentIndex = i;
}

//-------------------------------------------------------------------------
String getPrefix() {
return new String(m_sPrefix);
}

//-------------------------------------------------------------------------
char[] getPrefixArray() {
return m_sPrefix.clone();
}

//-------------------------------------------------------------------------
// content of the last user prefix
//
String getPrefixWord() {
// Drops the trailing delimiter, so "fooº" gives "foo". A prefix that is only a delimiter, or that
// starts with a delimiter, gives "".
return !isWordInPrefix() ? "" : String.valueOf(m_sPrefix, 0, m_sPrefix.length - 1);
}

//-------------------------------------------------------------------------
// true if the prefix holds a word rather than a bare delimiter
//
public boolean isWordInPrefix() {

boolean bRes;

// A single character can only be the delimiter itself, so a word needs a length of at least 2.
if (m_sPrefix != null && m_sPrefix.length > 1) {
	bRes = true;
}
else {
	bRes = false;
}

if (bRes) {
	char cPrefStart = m_sPrefix[0];

	int iCount = sm_KnownDelimiters.length;
	// The loop ends at the first delimiter equal to the first character of the prefix. So "abº"
	// gives true and "ºx" gives false.
	for (int i = 0; i < iCount && bRes; i++) {
		if (cPrefStart != sm_KnownDelimiters[i]) {
			bRes = true;
		}
		else {
			bRes = false;
		}
	}

}

return bRes;
}

//-------------------------------------------------------------------------
void setPrefix(String s) {
CLog.log("debug.completion", CoreFacade.DEBUG_PRINT.Format("@@@ setPrefix -> [%s]", s));

int_setPrefix(s);
m_arrPrevPrefix = m_sPrefix;
}

//-------------------------------------------------------------------------
private void int_setPrefix(String s) {
// Delimiters are normalized first. For empty input the line below ends up with just sDelim as the
// prefix.
s = SynchronizeDelimiters(s);

if (s == null || s.length() == 0) {
	m_sPrefix = new char[]{'º'};
}

if (s.indexOf('µ') >= 0 && sDelim.charAt(0) != 'µ') {
	String sRepBad = String.valueOf('µ');
	String sRepCorrect = String.valueOf('º');
	s = s.replaceAll(sRepBad, sRepCorrect);
}

// Strips one trailing sDelim if there is one and then appends exactly one. So, with sDelim "º",
// both "ab" and "abº" give "abº".
m_sPrefix = (((s.length() > 0 && s.lastIndexOf(sDelim) == s.length() - 1)
		? s.substring(0, s.length() - 1)
		: s)
		+ sDelim).toCharArray();

// int_limiter may then override this with 1 when a mark symbol is set.
m_iLimiter = m_sPrefix.length;

int_limiter();
}

//-------------------------------------------------------------------------
void SetTempPrefix(String s) // set a temporary prefix, keeping the previous one for restoration
{
// Saves only when nothing is saved yet, so repeated temporary prefixes still restore the prefix
// that was saved first.
if (m_arrPrevPrefix == null) {
	m_arrPrevPrefix = m_sPrefix.clone();
}
int_setPrefix(s);
}

//-------------------------------------------------------------------------
void RestorePrefix() // restore previously saved prefix
{
try {
	// With nothing saved, the exception is logged and the prefix stays as it is. The limiter is
	// not recomputed here; index methods that call int_limiter pick up the restored length.
	m_sPrefix = m_arrPrevPrefix.clone();
}
catch (Exception e) {
	CLog.log("debug.exception", "800 Message = " + e.getMessage());
}

m_arrPrevPrefix = null;
}

//-------------------------------------------------------------------------
// current symbol used as mark
//
char markSymbol() {
return m_arrSpecialMark[0];
}

//-------------------------------------------------------------------------
void int_limiter() {
// A set mark stands for a one-character prefix; otherwise the real prefix length counts.
if (m_arrSpecialMark[0] != '\0')
	m_iLimiter = 1;
else
	m_iLimiter = m_sPrefix.length;
}

//-------------------------------------------------------------------------
// set new mark symbol
//
void setMarkSymbol(char by) {
m_arrSpecialMark[0] = by;

int_limiter();
}

//-------------------------------------------------------------------------
void removePrefix() {
m_sPrefix = new char[0];
}

//-------------------------------------------------------------------------
void Reset() {
// After this, isSet is false and getLocalWord and getEditedWord fall back to "".
m_iCurrentIndex = -1;
m_iLimiter = 0;
m_sCurrentWord = null;
m_sEditedWord = null;
m_sPrefix = new char[0];
m_arrSpecialMark[0] = '\0';
}

//-------------------------------------------------------------------------
public int getLowestIndex() {
return limiterPos();
}

//-------------------------------------------------------------------------
boolean isSet() {
return m_sCurrentWord != null && m_sCurrentWord.length > 0;
}

//-------------------------------------------------------------------------
String getFullWord() {
m_FullWord.setLength(0);

// Side effect: when there is neither a mark nor a prefix, sDelim becomes both, so later calls see
// a mark set.
if (m_arrSpecialMark[0] == '\0' && m_sPrefix.length == 0) {
	m_arrSpecialMark[0] = sDelim.charAt(0);
	m_sPrefix = sDelim.toCharArray();
}

if (m_arrSpecialMark[0] != '\0') {
	m_FullWord.append(m_arrSpecialMark[0]);
}
else {
	m_FullWord.append(m_sPrefix);
}

if (m_sCurrentWord != null && m_sCurrentWord.length > 0) {
	// The edited (capitalized) word is used only for case-sensitive output; otherwise the raw word
	// is used.
	char[] cs = m_bCaseSensentiveOut ? m_sEditedWord : m_sCurrentWord;
	m_FullWord.append(cs);

	int iLen = m_FullWord.length();

	// Lowercases the whole buffer, including the prefix or mark. For example, prefix "Abº" and
	// word "Cd" give "abºcd".
	for (int i = 0; i < iLen && !m_bCaseSensentiveOut; i++) {
		char c = m_FullWord.charAt(i);

		m_FullWord.setCharAt(i, Character.toLowerCase(c));
	}
}

return m_FullWord.length() > 0 ? m_FullWord.toString() : null;
}

//-------------------------------------------------------------------------
// current word without prefix
//
String getLocalWord() {
try {
	char[] cs = m_bCaseSensentiveOut ? m_sEditedWord : m_sCurrentWord;

	return new String(cs);
}
catch (Exception e) {
	CLog.log("debug.exception", "801 Message = " + e.getMessage());
}

return "";
}

//-------------------------------------------------------------------------
// strips the prefix and replaces delimiters with spaces
//
String forExport(String s) {
// Drops the first m_iLimiter characters, without refreshing the limiter, and turns each sDelim
// into a space. For example, "abºcdºef" with limiter 3 gives "cd ef".
return s.substring(m_iLimiter).replaceAll(sDelim, " ");
}

//-------------------------------------------------------------------------
// getting currently edited (capitalized, modified by commands etc) word
//
String getEditedWord() {
String s;

try {
	// A null array (after Reset) throws here, and the method then returns "".
	s = String.valueOf(m_sEditedWord);
}
catch (Exception e) {
	CLog.log("debug.exception", "802 Message = " + e.getMessage());

	s = "";
}

return s;
}

//-------------------------------------------------------------------------
void setFullWord(String s) {
s = SynchronizeDelimiters(s);

// Element 0 is the prefix and element 1 the word; text after a second delimiter is dropped.
// "abºcd" gives prefix "abº" and word "cd", and "ºcd" gives prefix sDelim and word "cd". "abº"
// splits into one element, so the word is emptied and the prefix kept.
String[] words = s.split(sDelim);

if (words.length > 1) {
	m_sCurrentWord = words[1].toCharArray();

	if (words[0].length() > 0) {
		m_sPrefix = (words[0] + sDelim).toCharArray();
	}
	else {
		m_sPrefix = sDelim.toCharArray();
	}

}
else {
	m_sCurrentWord = new char[0];
}
int_limiter();

// Resets the edited word to the new word, discarding any earlier capitalization.
m_sEditedWord = m_sCurrentWord.clone();
}

//-------------------------------------------------------------------------
char[] currPrefix() {
// Returns a one-character array holding the mark when one is set; otherwise it returns a copy of
// the prefix.
return m_arrSpecialMark[0] == '\0' ? m_sPrefix.clone() : m_arrSpecialMark.clone();
}

//-------------------------------------------------------------------------
void setLocalWord(String s) {
// Both copies are reset, so earlier capitalization is lost.
m_sCurrentWord = s.toCharArray();
m_sEditedWord = s.toCharArray();
}

//-------------------------------------------------------------------------
// including delimiter
//
int iTotalPrefixLen() {
int length;

try {
	length = m_sPrefix.length;
}
catch (Exception e) {
	CLog.log("debug.exception", "803 Message = " + e.getMessage());

	length = 0;
}

return length;
}

//-------------------------------------------------------------------------
int localLength() {
int length;

try {
	// A null word (after Reset) counts as length 0.
	length = m_sCurrentWord.length;
}
catch (Exception e) {
	CLog.log("debug.exception", "804 Message = " + e.getMessage());

	length = 0;
}

return length;
}

//-------------------------------------------------------------------------
// lowest index
//
public int limiterPos() {
int_limiter();

return m_iLimiter;
}

//-------------------------------------------------------------------------
// indexed from 0
//
public char charAt(int index) {
char c;

try {
	// Returns character 0 when the index is out of range or the word is null.
	c = m_sCurrentWord[index];
}
catch (Exception c1) {
	CLog.log("debug.exception", "805 Message = " + c1.getMessage());

	c = 0;
}

return c;
}

//-------------------------------------------------------------------------
int getTotalIndex(int external) {
int_limiter();

// Converts a word position to a position in the combined text. For example, with limiter 3,
// position 2 gives 5.
return m_iLimiter != 0 ? external + m_iLimiter : external;
}

//-------------------------------------------------------------------------
void compose(char[] word) {
char[] prefix = currPrefix();

int iTotal = prefix.length + word.length;
char[] res = new char[iTotal];

System.arraycopy(prefix, 0, res, 0, prefix.length);
System.arraycopy(word, 0, res, prefix.length, word.length);
}

//-------------------------------------------------------------------------
// converts a total index to one relative to the prefix
//
public int getLocalFromTotal(int i) {
int_limiter();

// Inverse of getTotalIndex(int). For example, with limiter 3, total 5 gives 2.
return i - m_iLimiter;
}

//-------------------------------------------------------------------------
public void setLocalWordAsIs(String word) {
m_sCurrentWord = word.toCharArray();
m_sEditedWord = word.toCharArray();
}

}
