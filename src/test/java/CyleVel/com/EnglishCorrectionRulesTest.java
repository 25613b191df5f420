package CyleVel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Rules of autocorrection on the English language the application ships, started the way
 * CoreAdapter starts it with autocorrection on: a word of four letters or more typed with one key
 * on the wrong half of the keyboard is offered corrected.
 */
public class EnglishCorrectionRulesTest extends EnglishEngineRules
{
	boolean autocorrection() { return true; }

	/** the words the last search offers as corrections */
	List<String> corrections()
	{
		List<String> list = new ArrayList<String>();
		for (ExtendedWordSearchInfo info : m_IWPCB.getExtendedSearchInfo())
			if (info.getWhereFound() == ExtendedWordSearchInfo.CORRECTED_SINGLE)
				list.add(info.getWord().trim());
		return list;
	}

	@Test
	public void aWordUpToSevenLettersIsCorrectedOnlyToWordsOfItsLength() throws Exception
	{
		// "littll" is "little" with the last key on the other half; one key from it also begin
		// the longer "history" and "morning"
		tap("littll");
		List<String> corrected = corrections();
		assertTrue(corrected.toString(), corrected.contains("little"));
		for (String s : corrected)
			assertEquals(corrected.toString(), 6, s.length());
	}

	@Test
	public void onlyOneWrongKeyIsCorrectedAndOnlyFromFourLetters() throws Exception
	{
		// two keys wrong in "people"
		tap("paaplo");
		assertFalse(corrections().contains("people"));
		m_Core.getGate().FinalizeWP("test");
		// "tho": the last key of "the" on the other half
		tap("tho");
		assertTrue(corrections().toString(), corrections().isEmpty());
	}
}
