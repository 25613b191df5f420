package AndroidBridge;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.OutputStreamWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A provider set to a source in the write direction writes it; set to read, it reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidFileStreamProviderTest {

	@Test
	public void writtenTextIsReadBack() throws Exception {
		AndroidFileStreamProvider writer = new AndroidFileStreamProvider();
		writer.setDirection(-1);
		writer.setSource("added.txt");
		OutputStreamWriter out = writer.getOutputWriter();
		out.write("platypus");
		out.flush();
		writer.commit();
		writer.dispose();

		AndroidFileStreamProvider reader = new AndroidFileStreamProvider();
		reader.setDirection(1);
		reader.setSource("added.txt");
		BufferedReader in = new BufferedReader(reader.getInputReader());
		assertEquals("platypus", in.readLine());
		reader.dispose();
	}
}
