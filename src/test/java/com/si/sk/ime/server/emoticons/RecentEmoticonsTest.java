package com.si.sk.ime.server.emoticons;

import static org.junit.Assert.assertEquals;

import android.text.format.Time;

import com.si.sk.ime.server.UrgentSharedData;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Recently used emoticons stored by an earlier run stay when the channel starts again and a new
 * one is used.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentEmoticonsTest {

	@Test
	public void storedRecentsKeptAfterRestart() {
		Time t = new Time();
		t.setToNow();
		// The keyboard's own channel, made when the class loads, keeps them as well.
		UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase().setString(EmoticonsChannel.class,
				EmoticonsChannel.RECENTLY_USED_EMOTICONS, "0x2764," + t.format2445() + ",2;");
		EmoticonsChannel.getInstance();
		EmoticonsChannel.addRecentEmoticon("0x1F44D");
		assertEquals(2, EmoticonsChannel.getRecentEmoticons().size());

		UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase().setString(EmoticonsChannel.class,
				EmoticonsChannel.RECENTLY_USED_EMOTICONS, "0x263A," + t.format2445() + ",3;");
		new EmoticonsChannel();
		EmoticonsChannel.addRecentEmoticon("0x1F600");

		LinkedList<RecentEmoticon> recents = EmoticonsChannel.getRecentEmoticons();
		assertEquals(2, recents.size());
		assertEquals("0x263A", recents.get(0).getEmoticon());
		assertEquals("0x1F600", recents.get(1).getEmoticon());
	}
}
