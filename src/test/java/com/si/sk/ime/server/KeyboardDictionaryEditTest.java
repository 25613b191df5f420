package com.si.sk.ime.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import RalveNex.com.CoreAdapter;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeyboardDictionaryEditTest {

	static void touch(View v, long holdMs) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		if (holdMs > 0)
			ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, 2, 2, 0));
		ImeSession.idle();
	}

	/**
	 * The typed letters, not a word of the dictionary, picked as the candidate and added by a touch on
	 * the add-word view; offered when the same keys are typed again (on other letters of them), and
	 * deleted by holding that candidate and yes on the confirmation.
	 */
	@Test
	public void aPickedUnknownWordIsAddedOfferedAgainAndDeletedByHoldingItsCandidate() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();

		session.tap(1);
		session.tap(4);
		session.tap(1);
		WordsViewRenderer renderer = session.m_ime.m_WordsRenderer;
		String typed = renderer.tv1.getText().toString();
		assertFalse(CoreAdapter.getInstance(null).m_IWPCB.SearchAll(typed)[1]);
		touch(renderer.tv1, 0);
		SkScreenManager.PopupHolder holder = SkScreenManager.m_mapHolders.get(SkScreenManager.ADD_WORD_TO_DICTIONARY);
		assertNotNull(holder);
		assertTrue(holder.m_contentView instanceof AddWordView);
		assertTrue("add-word view not shown", holder.isShown());
		touch(holder.m_contentView, 0);
		assertTrue(typed, CoreAdapter.getInstance(null).m_IWPCB.SearchAll(typed)[1]);

		session.tap(6);
		for (int key : new int[] { 1, 4, 1 })
			session.tap(key, session.key(key).getWidth() - 2, 0);
		TextView offered = null;
		for (TextView tv : renderer.tvs)
			if (tv.getText().toString().equalsIgnoreCase(typed))
				offered = tv;
		assertNotNull("added word not offered", offered);
		touch(offered, 500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog);
		assertTrue(dialog.isShowing());
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ImeSession.idle();
		assertFalse(dialog.isShowing());
		assertFalse(typed, CoreAdapter.getInstance(null).m_IWPCB.SearchAll(typed)[1]);
	}
}
