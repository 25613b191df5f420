package CyleVel.com;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * The English language the application ships (src/main/assets), started the way CoreAdapter
 * starts it: English letters are on two keys, 1 for the left half of the QWERTY rows and 2 for
 * the right half.
 */
public abstract class EnglishEngineRules
{
	static final int ROLE = CoreFacade.WORD_PROCESSING_BRANCH.ADDITIONAL_AMBIGIOUS_BRANCH;

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	CoreFacade m_Core;
	CoreFacade.IWordProcessingCB m_IWPCB;
	CoreFacade.IKeyEvent m_IKeyEvent;

	abstract boolean autocorrection();

	@Before
	public void startEnglish() throws Exception
	{
		// copied, since the engine saves its dictionary where it reads it
		final File root = m_Folder.getRoot();
		File content = new File(root, "content/enus");
		content.mkdirs();
		for (File f : new File("src/main/assets/content/enus").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(content, f.getName()).toPath());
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
			public String getContentPath() { return "content/enus"; }
			public String getSymbolPath() { return "content/enus/symbolMap.xml"; }
			public String getId() { return "enus"; }
			public IProgress getProgressSink() { return null; }
			public int getContentType() { return ILanguage.CONTENT_DICTIONARY; }
		};
		CoreFacade.IActivationReport report = new CoreFacade.IActivationReport()
		{
			public void WPActivationFailure(String s) { throw new AssertionError(s); }
			public void WPActivationComplete() { }
			public void SymbolReadMapOK() { }
			public void SymbolMapReadFailure(String s) { throw new AssertionError(s); }
		};
		TaskFactory tf = TaskFactory.getInstance(new Class[0], new Class[0]);
		m_Core = (CoreFacade) tf.CreateInstance(CoreFacade.class, null);
		InitializeParams params = new InitializeParams();
		params.m_SymbolMapInput = fs.URLInputStream(lang.getSymbolPath());
		params.m_Language = lang;
		params.m_IFSAccess = fs;
		params.m_IDebug = (sGroup, sText) -> { };
		m_Core.LoadInit(tf, params, report);
		CoreFacade.ICoreObjectGate gate = m_Core.getGate();
		m_IWPCB = gate.getWordProcessingCB();
		m_IKeyEvent = gate.getKeyEvent();
		gate.CreateMotionControl(MotionControlBase.class);
		m_IWPCB.setAutocorrectionOn(autocorrection());
		m_IWPCB.setWPBranchRoles(new int[] { ROLE });
		m_IWPCB.setBranchActiveSettings(new int[] { ROLE });
	}

	List<String> tap(String sWord) throws Exception
	{
		for (char c : sWord.toCharArray())
		{
			int iKey = CoreFacade.KeyMasks.TOUCH_BUTTON_MASK | ("qwertasdfgzxcvb".indexOf(c) >= 0 ? 1 : 2);
			m_IKeyEvent.press(iKey, 0, -1);
			m_IKeyEvent.release(iKey, -1);
		}
		return Arrays.asList(m_IWPCB.get_CandidatesList(ROLE));
	}

	void endWord() throws Exception
	{
		m_Core.getGate().FinalizeWP("test");
	}

	ExtendedWordSearchInfo infoOf(String sWord)
	{
		for (ExtendedWordSearchInfo info : m_IWPCB.getExtendedSearchInfo())
			if (info.getWord().equals(sWord))
				return info;
		throw new AssertionError(sWord + " is no candidate");
	}

}
