package com.si.sk.ime.server.wizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.si.sk.ime.server.TelvaVel_2;
import com.sk.ime.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The wizard the launcher opens has a personalization button; it opens the personalization screen
 * and starts the word import with the sources chosen there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WizardMainScreenActivityTest.RealTabHost.class, WizardMainScreenActivityTest.RealTabSpec.class })
public class WizardPersonalizationTest {

	@Test
	public void chosenSourcesStartTheImport() {
		TelvaVel_2 launcher = Robolectric.buildActivity(TelvaVel_2.class).setup().get();
		WizardMainScreenActivity wizard = Robolectric.buildActivity(WizardMainScreenActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		wizard.findViewById(R.id.personalizationBtn).performClick();
		Intent screen = shadowOf(wizard).getNextStartedActivityForResult().intent;
		assertEquals(Personalization.class.getName(), screen.getComponent().getClassName());

		boolean[] services = { true, true, false, false, false, true, true };
		shadowOf(wizard).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("services", services));
		Intent service = shadowOf(wizard).getNextStartedService();
		assertEquals(PersonalizationService.class.getName(), service.getComponent().getClassName());
		assertArrayEquals(services, service.getBooleanArrayExtra("services"));
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.progressBarLayout).getVisibility());
	}
}
