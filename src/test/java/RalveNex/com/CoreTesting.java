package RalveNex.com;

import com.si.sk.ime.server.UrgentSharedData;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import utils.reflected.ConfigModel;

/**
 * What the tests of the engine as the application runs it share: the core loader, and the taps of
 * a word on the English keyboard. English letters are typed on two keys: 1 for the letters of the
 * left half of the QWERTY rows, 2 for the right half.
 */
public class CoreTesting
{
	/** the letters on key 1; all others are on key 2 */
	public static final String LEFT_KEYS = "qwertasdfgzxcvbQWERTASDFGZXCVB";

	/**
	 * The core loader service, once the core it starts or reloads is ready.
	 */
	public static ICoreLoader awaitCore() throws InterruptedException
	{
		ICoreLoader loader = (ICoreLoader) ConfigModel.getModelService(ICoreLoader.class);
		for (int i = 0; i < 200 && !loader.isReady(); i++)
			Thread.sleep(50);
		return loader;
	}

	/**
	 * Taps the keys of the word (a key press and release each, no motion) and returns the
	 * candidates the core offers then.
	 */
	public static List<String> tapWord(CoreAdapter adapter, String sWord) throws Exception
	{
		for (char c : sWord.toCharArray())
		{
			int iKey = LEFT_KEYS.indexOf(c) >= 0 ? 1 : 2;
			adapter.fireVirtualButton(-1, -1, iKey);
			adapter.fireVirtualButton(1, -1, iKey);
		}
		return Arrays.asList(adapter.m_IWPCB.get_CandidatesList(CyleVel.com.CoreFacade.WORD_PROCESSING_BRANCH.ADDITIONAL_AMBIGIOUS_BRANCH));
	}

	/**
	 * Waits until the word's keys offer the word, tapping between the imports' adds: an import
	 * holds the engine's interface while it adds its words.
	 */
	public static void awaitWord(CoreAdapter adapter, String sWord) throws Exception
	{
		boolean bFound = false;
		for (int i = 0; i < 400 && !bFound; i++)
		{
			if (!UrgentSharedData.INTERFACES.sm_InterfaceAccess.tryAcquire(20, TimeUnit.SECONDS))
				throw new AssertionError("an import holds the engine");
			bFound = tapWord(adapter, sWord).contains(sWord);
			endWord(adapter);
			UrgentSharedData.INTERFACES.sm_InterfaceAccess.release();
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/**
	 * Has the loader load the language again, as the language switch does, and waits for the core
	 * running it: a word being typed is gone in a reloaded core.
	 */
	public static void reload(ICoreLoader loader, CoreAdapter adapter, Language language) throws Exception
	{
		tapWord(adapter, "the");
		loader.changeLingualSource(language);
		for (int i = 0; i < 200 && !isWordGone(adapter); i++)
			Thread.sleep(50);
		awaitCore();
	}

	static boolean isWordGone(CoreAdapter adapter)
	{
		try
		{
			return adapter.m_IWPCB.get_CandidatesList(CyleVel.com.CoreFacade.WORD_PROCESSING_BRANCH.ADDITIONAL_AMBIGIOUS_BRANCH).length == 0;
		}
		catch (Exception e)
		{
			// the word processing is being rebuilt
			return false;
		}
	}

	/**
	 * Ends the word being typed.
	 */
	public static void endWord(CoreAdapter adapter) throws Exception
	{
		adapter.ProcessResponse(adapter.m_ICoreGate.FinalizeWP("test"));
	}
}
