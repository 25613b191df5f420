package CyleVel.com;

/**
 * A locked word as WordProcessing.LockWord leaves it: the characters of the pattern and the
 * encoded values, both without the prefix.
 */
public class WPInfo
{
	public char[] pattern;
	public byte[] values;
}
