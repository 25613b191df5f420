package com.si.sk.ime.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
			session.type(System.getProperty("sk.type", "the people in my family walk home"));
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
