package com.si.sk.ime.server.menu.flying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sk.ime.wearable.R;

/**
 * The docked hot menu brings up the app its intent asks for, once, when dragged at least 80 pixels;
 * a shorter drag does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DockedMenuActivityTest {

	static final String NOTES = "org.example.notes";

	@Test
	public void longDragOpensTheAskedAppOnce() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(NOTES);
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = NOTES;
		notes.activityInfo.name = NOTES + ".Main";
		DockedMenuActivity menu = Robolectric.buildActivity(DockedMenuActivity.class,
				new Intent().putExtra("target.server", NOTES)).setup().get();
		shadowOf(menu.getPackageManager()).addResolveInfoForIntent(main, notes);
		View hotspot = menu.findViewById(R.id.docked_menu);

		drag(hotspot, 30, 40);
		assertNull(shadowOf(menu).getNextStartedActivity());

		drag(hotspot, 60, 80);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(NOTES, started.getComponent().getPackageName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	static void drag(View view, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
	}
}
