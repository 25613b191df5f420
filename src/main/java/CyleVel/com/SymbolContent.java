package CyleVel.com;

/**
 * Names of the symbol map elements whose text is kept as a named feature (see
 * SymbolMap.namedFeature). "prompt" is the text the keyboard shows for the language.
 */
public class SymbolContent
{
	public static final String PROMPT = "prompt";

	public static final String[] NAMED_FEATURES = { PROMPT };
}
