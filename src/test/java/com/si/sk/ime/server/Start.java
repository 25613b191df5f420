package com.si.sk.ime.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.si.sk.ime.server.states.ViewSK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start in its host (README): the application from the manifest, the launcher by its
 * MAIN/LAUNCHER intent and the screen it opens, then the input method bound to an editor, where the
 * text of the setting sk.type is typed by touches on the shown keys. It prints what a user sees and
 * asserts nothing; not a test (the test run skips it by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	static final int KEY_SPACE = 6;
	static final int[] LETTER_KEYS = { 1, 2, 3, 4, 0, 7 };

	@Test
	public void start() throws Exception
	{
		RefusingGrantsServer grants = new RefusingGrantsServer().start();
		try {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
			main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			Activity first = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
					.setup().get();
			Intent next = shadowOf(first).getNextStartedActivity();
			Activity screen = next == null ? first
					: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
							.setup().get();
			System.out.println("screen: " + screen.getClass().getName() + " " + texts(screen.getWindow().getDecorView(), new ArrayList<String>()));

			ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
			session.start();
			for (char c : System.getProperty("sk.type", "water is cold").toCharArray())
				type(session, c);
			System.out.println("editor: " + session.m_edit.getText());
			WordsViewRenderer renderer = session.m_ime.m_WordsRenderer;
			List<String> candidates = new ArrayList<String>();
			for (TextView tv : renderer == null ? new TextView[0] : renderer.tvs)
				candidates.add(tv.getText().toString());
			System.out.println("candidates: " + candidates);
		} finally {
			grants.stop();
		}
	}

	/** A touch on the key that shows the letter, at the letter's place across it; a blank is the space key. */
	static void type(ImeSession session, char c)
	{
		if (c == ' ') {
			session.tap(KEY_SPACE);
			return;
		}
		for (int id : LETTER_KEYS) {
			View key = session.key(id);
			String symbols = ((ViewSK) key).getSymbolString().toLowerCase();
			int i = symbols.indexOf(Character.toLowerCase(c));
			if (i >= 0) {
				session.tap(id, key.getWidth() * (i + 0.5f) / symbols.length(), 0);
				return;
			}
		}
		System.out.println("no key shows '" + c + "'");
	}

	static List<String> texts(View v, List<String> out)
	{
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
