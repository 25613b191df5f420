package com.si.sk.ime.server.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.si.sk.ime.server.GrantsStarts;
import com.si.sk.ime.server.RefusingGrantsServer;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.WebGrantsController;
import com.sk.ime.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseScreenActivityTest {

	@Test
	public void refusedProgramShowsTheCauseOnTheLicenceScreen() throws Exception
	{
		RefusingGrantsServer server = new RefusingGrantsServer().start();
		try
		{
			// refused once; the next start asks the server at once and is refused again
			WebGrantsController w = GrantsStarts.started();
			w.go(null);
			GrantsStarts.awaitAnswers(w, server, 1);
			w = GrantsStarts.restart();
			GrantsStarts.awaitAnswers(w, server, 2);

			LicenseScreenActivity activity = Robolectric.buildActivity(LicenseScreenActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.error_) + RefusingGrantsServer.MESSAGE, shadowOf(dialog).getMessage());

			// the licence popup on the screen: the licence is not granted, so it may be accepted
			new LicenseWorkEnvelop().BeginLicenceScheduling(activity, null, false);
			Button accept = (Button) activity.findViewById(R.id.accept);
			assertEquals("By using this keyboard you agree to its terms of use.", ((TextView) activity.findViewById(R.id.conditions)).getText().toString());
			assertTrue(accept.isEnabled());
			accept.performClick();
			assertTrue(UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase()
					.getBool(UrgentSharedData.GRANTS.class, WebGrantsController.LICENSE_AGREED, false));

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		}
		finally
		{
			server.stop();
		}
	}
}
