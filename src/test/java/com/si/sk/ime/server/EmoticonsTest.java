package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.View;
import android.widget.GridView;

import com.si.sk.ime.server.states.UIState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The emoticons keyboard: its category tabs, an emoticon put in the editor, and the recent tab.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonsTest {

	static View find(View root, String tag) {
		return root.findViewWithTag(tag);
	}

	static View cell(GridView grid, int i) {
		View v = grid.getAdapter().getView(i, null, grid);
		return v;
	}

	@Test
	public void categoriesInsertAndRecents() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		View input = session.start();
		session.tap(11, 1, 700);
		assertEquals(UIState.mode.emoticons, session.builder().getUiState().getMode());
		View root = session.key(13).getRootView();
		GridView tabs = (GridView) find(root, "emoticonsCategories");
		GridView grid = (GridView) find(root, "emoticonsGrid");
		assertEquals(5, tabs.getAdapter().getCount());
		cell(tabs, 1).performClick();
		ImeSession.idle();
		assertEquals(15, grid.getAdapter().getCount());
		cell(grid, 0).performClick();
		ImeSession.idle();
		assertEquals(new String(Character.toChars(0x1F600)), session.m_edit.getText().toString().trim());
		cell(tabs, 0).performClick();
		ImeSession.idle();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(0x1F600, grid.getAdapter().getItem(0));
	}
}
