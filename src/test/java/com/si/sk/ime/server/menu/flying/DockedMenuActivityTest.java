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
 * The docked hot menu brings up the poster camera app when dragged at least 80 pixels; a shorter
 * drag does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DockedMenuActivityTest {

	static final String CAMERA = "com.camera.posters";

	@Test
	public void longDragOpensTheCameraApp() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(CAMERA);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = CAMERA;
		camera.activityInfo.name = CAMERA + ".Main";
		DockedMenuActivity menu = Robolectric.buildActivity(DockedMenuActivity.class,
				new Intent().putExtra("target.server", CAMERA)).setup().get();
		shadowOf(menu.getPackageManager()).addResolveInfoForIntent(main, camera);
		View hotspot = menu.findViewById(R.id.docked_menu);

		drag(hotspot, 30, 40);
		assertNull(shadowOf(menu).getNextStartedActivity());

		drag(hotspot, 60, 80);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(CAMERA, started.getComponent().getPackageName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	static void drag(View view, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
	}
}
