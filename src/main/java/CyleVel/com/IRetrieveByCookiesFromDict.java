/*
 * Fetches dictionary values into a caller's byte array, or a word, by integer cookies.
 */
package CyleVel.com;

// ---------------------- interface ------------------------------



public interface IRetrieveByCookiesFromDict {
void getValuesByCookies(int eax, int ecx, byte values[]);
String getWordByCookies(int eax,int ecx,int edx);
}
