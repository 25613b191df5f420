/*
 * Declares a two-way mapping between single characters and byte symbols.
 */
package CyleVel.com.dictionary;

public interface IAlpabeticEncoder {
	public Byte encode(char c);
	char decode(Byte sym);
}
