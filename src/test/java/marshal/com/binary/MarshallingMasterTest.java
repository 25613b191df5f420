package marshal.com.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import marshal.com.binary.marshallers.types.ByteBufferLoadPersist;

public class MarshallingMasterTest {

	public static class Word {
		@toBeMarshalled String m_sWord;
		@toBeMarshalled int m_iPriority;
		@toBeMarshalled int[] m_arrSectors;
		@toBeMarshalled Word m_next;
		String m_sNotMarshalled;
	}

	public interface INamed {
	}

	public static class Name implements INamed {
		@toBeMarshalled String m_sName;
	}

	public static abstract class Mark {
	}

	public static class Dot extends Mark {
		@toBeMarshalled int m_iSize;
	}

	public static class Tag {
		@toBeMarshalled INamed m_named;
		@toBeMarshalled Mark m_mark;
		@toBeMarshalled int m_iCount;
	}

	/**
	 * What a reader registered for the one class gets back from the bytes.
	 */
	static Object readBack(byte[] bytes, Class c) throws Exception {
		ByteBufferLoadPersist received = new ByteBufferLoadPersist(1000);
		received.setBytes(bytes);
		MarshallingMaster reader = new MarshallingMaster();
		reader.Update(new Class[] { c }, received);
		return reader.Unmarshal();
	}

	@Test
	public void objectGoesOutAndComesBackThroughTheBytes() throws Exception {
		ByteBufferLoadPersist buffer = new ByteBufferLoadPersist(1000);
		MarshallingMaster master = new MarshallingMaster();
		master.Update(new Class[] { Word.class }, buffer);

		Word w = new Word();
		w.m_sWord = "keyboard";
		w.m_iPriority = 7;
		w.m_arrSectors = new int[] { 3, 1, 4 };
		w.m_next = new Word();
		w.m_next.m_sWord = "key";
		w.m_sNotMarshalled = "local";
		master.Marshal(w);
		byte[] bytes = buffer.getBytes();

		Word back = (Word) readBack(bytes, Word.class);

		assertEquals("keyboard", back.m_sWord);
		assertEquals(7, back.m_iPriority);
		assertArrayEquals(new int[] { 3, 1, 4 }, back.m_arrSectors);
		assertEquals("key", back.m_next.m_sWord);
		assertNull(back.m_next.m_next);
		assertNull(back.m_sNotMarshalled);
	}

	@Test
	public void anObjectLargerThanTheBufferStillComesBack() throws Exception {
		ByteBufferLoadPersist buffer = new ByteBufferLoadPersist(1000);
		MarshallingMaster master = new MarshallingMaster();
		master.Update(new Class[] { Word.class }, buffer);

		Word w = new Word();
		w.m_sWord = "keyboard";
		w.m_arrSectors = new int[500];
		for (int i = 0; i < w.m_arrSectors.length; i++) {
			w.m_arrSectors[i] = i;
		}
		master.Marshal(w);

		Word back = (Word) readBack(buffer.getBytes(), Word.class);

		assertEquals("keyboard", back.m_sWord);
		assertArrayEquals(w.m_arrSectors, back.m_arrSectors);
	}

	@Test
	public void anObjectGoesWhollyToTheLayerConnectedAfterUpdate() throws Exception {
		MarshallingMaster master = new MarshallingMaster();
		master.Update(new Class[] { Word.class }, new ByteBufferLoadPersist(1000));
		ByteBufferLoadPersist buffer = new ByteBufferLoadPersist(1000);
		master.ConnectLoadPersist(buffer);

		Word w = new Word();
		w.m_sWord = "keyboard";
		w.m_iPriority = 7;
		w.m_next = new Word();
		w.m_next.m_sWord = "key";
		master.Marshal(w);

		Word back = (Word) readBack(buffer.getBytes(), Word.class);

		assertEquals("keyboard", back.m_sWord);
		assertEquals(7, back.m_iPriority);
		assertEquals("key", back.m_next.m_sWord);
	}

	@Test
	public void fieldsOfAnInterfaceOrAbstractTypeComeBackAsTheirOwnClass() throws Exception {
		ByteBufferLoadPersist buffer = new ByteBufferLoadPersist(1000);
		MarshallingMaster master = new MarshallingMaster();
		master.Update(new Class[] { Tag.class }, buffer);

		Tag t = new Tag();
		Name n = new Name();
		n.m_sName = "home";
		t.m_named = n;
		Dot d = new Dot();
		d.m_iSize = 5;
		t.m_mark = d;
		t.m_iCount = 3;
		master.Marshal(t);

		Tag back = (Tag) readBack(buffer.getBytes(), Tag.class);

		assertEquals("home", ((Name) back.m_named).m_sName);
		assertEquals(5, ((Dot) back.m_mark).m_iSize);
		assertEquals(3, back.m_iCount);
	}
}
