package com.si.sk.ime.server.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import com.si.sk.ime.server.AdaptingController;
import com.si.sk.ime.server.TelvaVel_2;
import com.sk.ime.wearable.R;

/**
 * The launcher opens the setup wizard, which walks through its tabs: enable the keyboard in the
 * system settings, choose it as the default, show the personalization progress, finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WizardMainScreenActivityTest.RealTabHost.class, WizardMainScreenActivityTest.RealTabSpec.class })
public class WizardMainScreenActivityTest {

	/** Robolectric's own TabHost shadows keep the tabs to themselves; the wizard's tabs are views. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Test
	public void setupGoesFromEnableThroughDefaultToFinished() {
		TelvaVel_2 launcher = Robolectric.buildActivity(TelvaVel_2.class).setup().get();
		Intent wizardIntent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WizardMainScreenActivity.class.getName(), wizardIntent.getComponent().getClassName());
		assertEquals("TelvaVel", wizardIntent.getStringExtra("from"));

		WizardMainScreenActivity wizard = Robolectric.buildActivity(WizardMainScreenActivity.class, wizardIntent)
				.setup().get();
		TabHost tabs = (TabHost) wizard.findViewById(R.id.tabhost);
		assertEquals(0, tabs.getCurrentTab());
		assertFalse(tabs.getTabWidget().getChildTabViewAt(1).isEnabled());

		// ENABLE opens the system's input method settings, where the user enables the keyboard
		touch(tabs, 0);
		Intent settings = shadowOf(wizard).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
		InputMethodManager imm = (InputMethodManager) wizard.getSystemService(Activity.INPUT_METHOD_SERVICE);
		InputMethodInfo info = new InputMethodInfo(wizard.getPackageName(), AdaptingController.class.getName(), "SK", null);
		shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
		shadowOf(wizard).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(1, tabs.getCurrentTab());

		// DEFAULT opens the input method picker, where the user chooses the keyboard
		touch(tabs, 1);
		Intent picker = shadowOf(wizard).getNextStartedActivityForResult().intent;
		assertEquals(InputMethodPicIntent.class.getName(), picker.getComponent().getClassName());
		Settings.Secure.putString(wizard.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				info.getId());
		shadowOf(wizard).receiveResult(picker, Activity.RESULT_OK, null);
		assertEquals(2, tabs.getCurrentTab());

		// the personalization reports its progress while the wizard is open
		Intent progress = new Intent("PersonalizationProgress");
		progress.putExtra("nAdded", 37);
		progress.putExtra("nAddEntries", 50);
		RuntimeEnvironment.getApplication().sendBroadcast(progress);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(74, ((ProgressBar) wizard.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("74%", ((TextView) wizard.findViewById(R.id.progressText)).getText().toString());
		progress.putExtra("end", true);
		RuntimeEnvironment.getApplication().sendBroadcast(progress);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.bottomButtonText).getVisibility());
		assertEquals(View.GONE, wizard.findViewById(R.id.progressBarLayout).getVisibility());
		assertEquals(wizard.getString(R.string.personalization_is_done), ShadowToast.getTextOfLatestToast());

		// FINISHED closes the wizard
		touch(tabs, 2);
		assertTrue(wizard.isFinishing());
	}

	/** A tap on the tab's header, as the wizard's touch listener sees it. */
	static void touch(TabHost tabs, int tab) {
		View header = tabs.getTabWidget().getChildTabViewAt(tab);
		header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
