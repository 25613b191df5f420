package CyleVel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Rules of the word edits on the English language the application ships.
 */
public class EnglishDictionaryRulesTest extends EnglishEngineRules
{
	boolean autocorrection() { return false; }

	@Test
	public void raisingWorksOnlyForCandidatesOfTheTypedLength() throws Exception
	{
		// "good" begins "which" (a longer word on the same keys)
		List<String> before = tap("good");
		assertFalse(m_IWPCB.rizeToTopByPriority(infoOf("which")));
		endWord();
		assertEquals(before, tap("good"));
		assertTrue(m_IWPCB.rizeToTopByPriority(infoOf("fine")));
		endWord();
		assertEquals("fine", tap("good").get(0));
	}

	@Test
	public void onlyLearnedWordsCanBeDeleted() throws Exception
	{
		m_Core.Fired(CoreFacade.NotificationEvent.GenerateAddWord(this, "zorb"));
		assertTrue(tap("zorb").contains("zorb"));
		endWord();
		// also after a word: only the learned one
		assertTrue(m_IWPCB.canThisWordBeDeleted("zorb"));
		assertFalse(m_IWPCB.canThisWordBeDeleted("good"));
		m_IWPCB.DeleteThisWord("zorb");
		assertFalse(tap("zorb").contains("zorb"));
		endWord();

		// a word the language ships is kept
		m_IWPCB.DeleteThisWord("good");
		assertTrue(tap("good").contains("good"));
	}

	@Test
	public void aWordNotInTheDictionaryCannotBeDeleted() throws Exception
	{
		m_Core.Fired(CoreFacade.NotificationEvent.GenerateAddWord(this, "zorb"));
		assertTrue(m_IWPCB.canThisWordBeDeleted("zorb"));
		// after a learned word, an unknown word of its length is not taken for it
		assertFalse(m_IWPCB.canThisWordBeDeleted("zorx"));
	}
}
