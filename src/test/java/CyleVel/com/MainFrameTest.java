package CyleVel.com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the engine for the tiny test language (src/test/resources/content/TINY) the way
 * CoreAdapter.InitCoreObjects does and types the keys of a dictionary word.
 */
public class MainFrameTest
{
	static final String[] KEYS = { "", "abcdefg", "hijklm", "nopqrs", "tuvwxyz" };

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	String m_sFailure = null;

	@Test
	public void typingTheKeysOfAKnownWordOffersIt() throws Exception
	{
		// the language files are copied, since the engine saves its dictionary where it reads it
		final File root = m_Folder.getRoot();
		File content = new File(root, "content/TINY");
		content.mkdirs();
		for (File f : new File(getClass().getResource("/content/TINY").toURI()).listFiles())
			Files.copy(f.toPath(), new File(content, f.getName()).toPath());

		CoreFacade core = start(root);
		assertNull(m_sFailure);
		CoreFacade.ICoreObjectGate gate = core.getGate();
		gate.getVectorProcessor();
		CoreFacade.IWordProcessingCB wpcb = gate.getWordProcessingCB();
		gate.accessContentUpdate();
		CoreFacade.IKeyEvent keyEvent = gate.getKeyEvent();
		gate.CreateMotionControl(MotionControlBase.class);
		wpcb.setAutocorrectionOn(false);
		int iRole = CoreFacade.WORD_PROCESSING_BRANCH.ADDITIONAL_AMBIGIOUS_BRANCH;
		wpcb.setWPBranchRoles(new int[] { iRole });
		wpcb.setBranchActiveSettings(new int[] { iRole });
		Map<Character, Integer> keyOf = new HashMap<Character, Integer>();
		for (int k = 1; k < KEYS.length; k++)
			for (char c : KEYS[k].toCharArray())
				keyOf.put(c, k);
		wpcb.setExternalCharsEncoder(keyOf);

		// a tap on each key of "hello": 2 1 2 2 3
		for (char c : "hello".toCharArray())
		{
			int iKey = CoreFacade.KeyMasks.TOUCH_BUTTON_MASK | keyOf.get(c);
			keyEvent.press(iKey, 0, -1);
			keyEvent.release(iKey, -1);
		}

		String[] candidates = wpcb.get_CandidatesList(iRole);
		assertTrue(Arrays.toString(candidates), Arrays.asList(candidates).contains("hello"));
	}

	@Test
	public void aLanguageWhoseIniFileIsMissingFailsToStart() throws Exception
	{
		final File root = m_Folder.getRoot();
		File content = new File(root, "content/TINY");
		content.mkdirs();
		for (File f : new File(getClass().getResource("/content/TINY").toURI()).listFiles())
			if (!f.getName().equals("Ini.dat"))
				Files.copy(f.toPath(), new File(content, f.getName()).toPath());

		try
		{
			start(root);
			fail("started without its ini file");
		}
		catch (IllegalStateException e)
		{
			assertNotNull(m_sFailure);
		}
	}

	/**
	 * Loads the tiny language copied under root, reporting a failure in m_sFailure.
	 */
	CoreFacade start(final File root) throws Exception
	{
		IFSAccess fs = new IFSAccess()
		{
			public InputStream URLInputStream(String s) throws IOException { return new FileInputStream(new File(root, s)); }
			public OutputStream URLOutputStream(String s) throws IOException { return new FileOutputStream(new File(root, s)); }
			public File folder(String s) { return new File(root, s); }
			public ZipFile openArchiveRead(String s) { return null; }
			public ZipOutputStream openArchiveWrite(String s) { return null; }
		};
		ILanguage lang = new ILanguage()
		{
			public String getContentPath() { return "content/TINY"; }
			public String getSymbolPath() { return "content/TINY/symbolMap.xml"; }
			public String getId() { return "TINY"; }
			public IProgress getProgressSink() { return null; }
			public int getContentType() { return ILanguage.CONTENT_DICTIONARY; }
		};
		CoreFacade.IActivationReport report = new CoreFacade.IActivationReport()
		{
			public void WPActivationFailure(String s) { m_sFailure = s; }
			public void WPActivationComplete() { }
			public void SymbolReadMapOK() { }
			public void SymbolMapReadFailure(String s) { m_sFailure = s; }
		};

		TaskFactory tf = TaskFactory.getInstance(new Class[0], new Class[0]);
		CoreFacade core = (CoreFacade) tf.CreateInstance(CoreFacade.class, null);
		InitializeParams params = new InitializeParams();
		params.m_SymbolMapInput = fs.URLInputStream(lang.getSymbolPath());
		params.m_Language = lang;
		params.m_IFSAccess = fs;
		params.m_IDebug = (sGroup, sText) -> { };
		core.LoadInit(tf, params, report);
		return core;
	}
}
