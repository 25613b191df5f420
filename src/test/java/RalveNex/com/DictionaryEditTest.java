package RalveNex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import CyleVel.com.ExtendedWordSearchInfo;

/**
 * Words learned, raised and deleted through the core the application runs are saved with the
 * dictionary when the core shuts down (as on hiding the keyboard) and are there again when the
 * language is loaded anew.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryEditTest
{
	@Test
	public void learnedAndRaisedWordsOutliveAReloadUntilDeleted() throws Exception
	{
		ICoreLoader loader = CoreTesting.awaitCore();
		CoreAdapter adapter = CoreAdapter.getInstance(null);

		adapter.ForceAddWord("zorb");
		assertTrue(CoreTesting.tapWord(adapter, "zorb").contains("zorb"));
		CoreTesting.endWord(adapter);

		// "food" is on the keys of "good", below it; raised after a word, it comes first with none before
		assertNotEquals("food", CoreTesting.tapWord(adapter, "good").get(0));
		ExtendedWordSearchInfo food = null;
		for (ExtendedWordSearchInfo info : adapter.m_IWPCB.getExtendedSearchInfo())
			if (info.getWord().equals("food"))
				food = info;
		assertTrue(adapter.m_IWPCB.rizeToTopByPriority(food));
		CoreTesting.endWord(adapter);

		adapter.m_ICoreGate.ShutDown();
		CoreTesting.reload(loader, adapter, new Language("enus"));
		assertEquals("food", CoreTesting.tapWord(adapter, "good").get(0));
		CoreTesting.endWord(adapter);
		assertTrue(CoreTesting.tapWord(adapter, "zorb").contains("zorb"));
		CoreTesting.endWord(adapter);

		adapter.ProcessResponse(adapter.m_IWPCB.DeleteThisWord("zorb"));
		adapter.m_ICoreGate.ShutDown();
		CoreTesting.reload(loader, adapter, new Language("enus"));
		assertFalse(CoreTesting.tapWord(adapter, "zorb").contains("zorb"));
	}
}
