package CyleVel.com;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The provider holds its file in memory, so it keeps no file open between its calls.
 */
public class BinaryStreamProviderTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	static int openFiles()
	{
		return new File("/proc/self/fd").list().length;
	}

	@Test
	public void positioningInWriteModeKeepsNoFileOpen() throws Exception
	{
		BinaryStreamProvider provider = new BinaryStreamProvider();
		provider.setSource(new File(m_Folder.getRoot(), "words.dat").getPath());
		int nOpen = openFiles();
		for (int i = 0; i < 100; i++)
			provider.setPosition(0);
		assertTrue(openFiles() - nOpen + " files left open", openFiles() < nOpen + 10);
	}

	@Test
	public void readingASourceKeepsNoFileOpen() throws Exception
	{
		BinaryStreamProvider provider = new BinaryStreamProvider();
		provider.setSource(new File(m_Folder.getRoot(), "words.dat").getPath());
		provider.setDirection(1);
		int nOpen = openFiles();
		for (int i = 0; i < 100; i++)
		{
			provider.setSource(new File(m_Folder.getRoot(), "words.dat").getPath());
			provider.commit();
		}
		assertTrue(openFiles() - nOpen + " files left open", openFiles() < nOpen + 10);
	}
}
