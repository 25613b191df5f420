package RalveNex.com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A word typed with one wrong key: the core the application starts offers the intended word as a
 * correction while autocorrection is on (as the adapter loads the language), and not once the
 * adapter has it off.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreAdapterCorrectionTest
{
	/** the candidates, corrections without the blank the engine puts before them */
	static List<String> trimmed(List<String> candidates)
	{
		List<String> list = new ArrayList<String>();
		for (String s : candidates)
			list.add(s.trim());
		return list;
	}

	@Test
	public void aWordWithOneWrongKeyIsCorrectedOnlyWithAutocorrectionOn() throws Exception
	{
		ICoreLoader loader = CoreTesting.awaitCore();
		CoreAdapter adapter = CoreAdapter.getInstance(null);

		// "peoplo": the last key is the right half instead of the left one of "people"
		List<String> candidates = trimmed(CoreTesting.tapWord(adapter, "peoplo"));
		assertTrue(candidates.toString(), candidates.contains("people"));
		CoreTesting.endWord(adapter);

		adapter.m_bAutoCorrection = false;
		CoreTesting.reload(loader, adapter, new Language("enus"));
		candidates = trimmed(CoreTesting.tapWord(adapter, "peoplo"));
		assertFalse(candidates.toString(), candidates.contains("people"));
	}
}
