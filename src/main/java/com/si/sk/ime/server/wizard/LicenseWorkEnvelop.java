/*
 * Builds a license panel from an inflated layout and shows it either as the host activity's
 * content or through LicenseScreenActivity, storing acceptance under "security.license".
 * BeginLicenceScheduling subscribes a WebEventsHandler to the web grants controller and calls
 * InitViewSet. It then either disables the buttons, when the license is already agreed and showing
 * is not forced, or renders the panel and marks the schedule active. The answer comes through
 * ButtonClickListener on the inflated buttons, or through a LicenseActionReceiver broadcast
 * registered just before the screen activity starts. Declining on either path can exit the
 * process.
 */
package com.si.sk.ime.server.wizard;

import AndroidBridge.StreamProvider;
import AndroidBridge.utils.load_persist.pref.LoadPersist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.WebGrantsController;
import com.sk.ime.wearable.R;

import java.io.IOException;

/**
 * Displays the license screen and stores the user's answer.
 */
public class LicenseWorkEnvelop extends BroadcastReceiver
{
	/** Owner surface */
	Activity m_oHostActivity;

	/** Background Layout */
	ViewGroup m_oLayout;

	/** License text view */
	TextView m_oTextView;

	/** Accept button. */
	Button m_oButtonAccept;

	/** Decline button. */
	Button m_oButtonDecline;

	/** Description/ Decorator popup. */
	PopupWindow m_Viewer;

	/** Applet Context. */
	Context m_ctx;

	StreamProvider m_oS = null;

	/**
	 * Set once rendering has begun; it keeps the Context overload from subscribing and inflating
	 * twice, while the Activity overload clears it so a host activity always repeats setup.
	 */
	private boolean m_bActive = false;

	/** Callback */
	ButtonClickListener m_IOnClick = new ButtonClickListener();

	void InitViewSet(Context ctx)
	{
		// Any failure while inflating, looking up views or loading text is only logged, so the
		// fields not reached yet stay null.
		try
		{
			m_ctx = ctx;
			LayoutInflater oLayerMan = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_oLayout = (ViewGroup) oLayerMan.inflate(R.layout.grants_request,
					null);
			m_oTextView = (TextView) m_oLayout.findViewById(R.id.conditions);
			m_oButtonAccept = (Button) m_oLayout.findViewById(R.id.accept);
			m_oButtonDecline = (Button) m_oLayout.findViewById(R.id.decline);
			// loadLicense writes into m_oTextView, so it must follow the findViewById calls.
			loadLicense();
			m_oS = new StreamProvider(ctx);
			m_bActive = false;
		}
		catch (Exception ex)
		{
			CLog.d("debug.exception", "85 Message = " + ex.getMessage());
		}
	}

	/**
	 * Disables the accept and decline buttons.
	 */
	void Disable()
	{
		m_oButtonAccept.setEnabled(false);
		m_oButtonDecline.setEnabled(false);
	}

	/**
	 * Subscribes to the web grants events and shows the license unless it
	 * was already agreed and showing is not forced.
	 *
	 * @param ctx
	 * @param IEvent
	 * @param bTrue
	 */
	void BeginLicenceScheduling(Context ctx, WebGrantsController.IWebGrantsCollectionEvent IEvent,
								boolean bTrue)
	{
		if (!m_bActive)
		{
			/** Attach call back to the web grants events */
			UrgentSharedData.GRANTS.sm_oWebGrantsController.Subscribe(
					new WebEventsHandler(), LicenseWorkEnvelop.class);
			CLog.d("debug.security", "Lisense class:subscribe");
			InitViewSet(ctx);
			// On the already-agreed branch m_bActive stays false, so a later call subscribes and
			// inflates again.
			if (UrgentSharedData.GRANTS.sm_oWebGrantsController.isLicenseAgreed() && !bTrue)
			{
				Disable();
			}
			else
			{
				BeginRendering(bTrue);
				UrgentSharedData.GRANTS.Reset(false);
				m_bActive = true;
			}
		}
	}

	private void BeginRendering(boolean bTrue)
	{
		m_oButtonAccept.setOnClickListener(m_IOnClick);
		m_oButtonDecline.setOnClickListener(m_IOnClick);
		// Without a host, or when forced, the separate LicenseScreenActivity is launched;
		// otherwise the inflated layout replaces the host's content.
		if (m_oHostActivity == null  || bTrue)
		{
			showInitialPanel();
		}
		else
			m_oHostActivity.setContentView(m_oLayout);
	}
	public static final String LICENSE_ACTION = "com.sk.licenseAction";

	public void showInitialPanel()
	{
		CLog.d("LicenseScreenActivity", "Showing license screen from LicenseWorkEnvelop");
		CLog.d("debug.security", "Showing license screen");
		CLog.d("debug.load", "Showing license screen");
		// The receiver is registered before startActivity, so it is in place before the screen can
		// answer; on API 33 and later it is registered not-exported, so broadcasts from other apps
		// do not reach it.
		actionReceiver = new LicenseActionReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			m_ctx.registerReceiver(actionReceiver,
					new IntentFilter(LICENSE_ACTION), Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			m_ctx.registerReceiver(actionReceiver,
					new IntentFilter(LICENSE_ACTION));
		}
		final Intent intent = new Intent(m_ctx, LicenseScreenActivity.class);
		intent.putExtra("main.state", 2);
		// Starting an activity from a non-Activity context, as m_ctx is when there is no host,
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("intent_mode");
		m_ctx.startActivity(intent);
	}

	private void loadLicense() throws IOException
	{
		String sLicenseText = UrgentSharedData.INTERNATIONALIZATION
				.Translate("license.text");
		// A missing translation becomes a single space, so the view still gets a non-null text.
		if (sLicenseText == null)
			sLicenseText = " ";
		m_oTextView.setText(sLicenseText);
	}

	/**
	 * Starts the license schedule on behalf of a host activity.
	 *
	 * @param oActivity
	 * @param IEvent
	 * @param bTrue
	 */
	void BeginLicenceScheduling(Activity oActivity,
								WebGrantsController.IWebGrantsCollectionEvent IEvent, boolean bTrue)
	{
		m_oHostActivity = oActivity;
		m_bActive = false;
		// The caller's bTrue is not passed on; false is, so with a host activity the panel is
		// shown inline, or the buttons are disabled when the license is already agreed.
		BeginLicenceScheduling((Context) oActivity, IEvent, false);
	}

	/**
	 * Gets called to end the schedule activity.
	 */
	void EndLicenceDisplaySchedule()
	{
		/** Detach call back from the web grants events */
		UrgentSharedData.GRANTS.sm_oWebGrantsController.Subscribe(null,
				LicenseWorkEnvelop.class);
		ColorDrawable transparentBD = new ColorDrawable(0);
		// If m_Viewer is null, the resulting exception is caught and logged, and m_oHostActivity
		// is left set.
		try
		{
			m_Viewer.setBackgroundDrawable(transparentBD);
			m_Viewer = null;
			m_oHostActivity = null;
		}
		catch (Exception ex)
		{
			CLog.d("debug.exception", "86 Message = " + ex.getMessage());
		}

	}

	class ButtonClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			LoadPersist.ILoadPersitsUtilities  ILoadable =
					UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase();

			int iSrc = v.getId();
			try
			{
				// Accept persists the flag and then dismisses any popup; decline never persists
				// anything: with no popup it exits the process, otherwise it only dismisses. The
				// returns in the decline case still run the finally block.
				switch (iSrc)
				{
					case R.id.accept:
						ILoadable.setBool(
								UrgentSharedData.GRANTS.class, "security.license", true);
						break;
					case R.id.decline:
						if (m_Viewer == null)
						{
							System.exit(-1);
							return;
						}
						m_Viewer.dismiss();
						return;
				}
				if (m_Viewer != null)
					m_Viewer.dismiss();
			}
			catch (Exception ex)
			{
				CLog.d("debug.exception", "87 Message = " + ex.getMessage());
			}
			finally
			{
				EndLicenceDisplaySchedule();
			}
		}
	}

	class WebEventsHandler implements WebGrantsController.IWebGrantsCollectionEvent
	{
		public void warning(String sReason)
		{

		}

		public void failure(String sReason, String sReasonDescription)
		{
			// Without a host activity a failure is not shown anywhere.
			if (m_oHostActivity != null)
				m_oHostActivity.getWindow().setTitle(
						"Ooops.." + sReasonDescription);
		}

		public void serverMessage(String sReason, String sRendering)
		{
		}

		public void sendingRequest()
		{
		}

		public void queryingUpdates()
		{
		}

		public void permission()
		{
			UrgentSharedData.GRANTS.Reset(false);
			if (m_oHostActivity != null)
				m_oHostActivity.getWindow().setTitle("Sucess");
			// Touches the buttons, so InitViewSet must already have set them.
			Disable();
		}
	}

	private LicenseActionReceiver actionReceiver;

	private class LicenseActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LoadPersist.ILoadPersitsUtilities  ILoadable =
					UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase();
			CLog.d("debug.security", "onReceive()-> " + intent.getAction() );
			// A broadcast whose extras lack "agreed" reads as false and so exits the process.
			boolean agreed = intent.getExtras().getBoolean("agreed");
			CLog.d("debug.security", "License accepted: " + agreed );
			if(agreed)
			{
				ILoadable.setBool(
						UrgentSharedData.GRANTS.class, "security.license", true);
				WizardUtils.setTermsAccepted(m_ctx);
			} else  // hard exit
				System.exit(-1);

			// Reached only after agreement, since declining exits first; unregistering and nulling
			// lets a later showInitialPanel register a fresh receiver.
			if(actionReceiver != null)
			{
				m_ctx.unregisterReceiver(actionReceiver);
				actionReceiver = null;
			}
		}
	}

	/**
	 * The outer receiver only logs the action it receives.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		CLog.d("LicenseWorkEnvelop", "onReceive()-> " + intent.getAction() );
	}
}
