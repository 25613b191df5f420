package RalveNex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Taps of the letter keys go through the core adapter, as the keyboard sends them, and the core
 * offers the English words they spell and the longer words they begin.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreAdapterTypingTest
{
	@Test
	public void tapsOfAWordOfferItAndTheWordsItBegins() throws Exception
	{
		CoreTesting.awaitCore();
		CoreAdapter adapter = CoreAdapter.getInstance(null);

		List<String> candidates = CoreTesting.tapWord(adapter, "people");
		assertEquals(candidates.toString(), "people", candidates.get(0));
		CoreTesting.endWord(adapter);

		// "peop" spells "help" on the same keys and begins "people"
		candidates = CoreTesting.tapWord(adapter, "peop");
		assertTrue(candidates.toString(), candidates.contains("people"));
		assertTrue(candidates.toString(), candidates.indexOf("help") < candidates.indexOf("people"));
	}
}
