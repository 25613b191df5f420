/*
 * Runs a setup-wizard screen that waits for the grants controller to grant permission. It then
 * either forwards to the wizard main screen or downloads and installs a default language while
 * showing step text and a progress bar. onCreate skips the screen entirely when the controller's
 * work status is negative and the stored app version matches the current one. Otherwise initUI
 * checks networking, and the AsyncGrantsPumpingEvent subscriber decides on permission whether
 * languages already exist. Installer callbacks update text and progress, and each ends by starting
 * the main screen and finishing. A Timer-driven fake progress fills the bar until real download
 * progress arrives.
 */
package com.si.sk.ime.server.wizard;

import AndroidBridge.langmanager.InstallLanguageContainer;
import AndroidBridge.langmanager.LanguageInstallManager;
import AndroidBridge.langmanager.LanguageInstaller;
import AndroidBridge.langmanager.Network;

import CyleVel.com.CoreFacade;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.Imports;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.WebGrantsController;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import utils.reflected.ConfigModel;
import utils.reflected.IDynamicAction;
import utils.reflected.ReflectedClass;

public class LicenseScreenActivity extends BaseWizardActivity implements LanguageInstaller.ILanguageInstallerListener {

	public static final String TAG = "debug.LicenseScreen";

	private InstallLanguageContainer currentLangInProgress;

	public boolean DEBUG = false;
	
	private boolean intentMode = false;

	/**
	 * Set when the user confirms leaving, so a later install-finished callback only finishes
	 * instead of opening the main screen.
	 */
	private boolean inBackPress;

	private TimerTask scrollerSchedule;

	/**
	 * A non-null value means the fake progress timer is running; runProgress relies on this to
	 * avoid starting a second one, and cancelTimer resets it.
	 */
	private Timer scrollTimer;

	/**
	 * True while simulated progress drives the bar; real download callbacks clear it, and the next
	 * timer tick then cancels the timer.
	 */
	private boolean fakeProgress;

	/**
	 * Simulated bar position, counting 0 to 99 and wrapping to 0 at 100.
	 */
	private int fakeProgressPercents;

	/**
	 * Number of times fakeProgressPercents has wrapped; five wraps end the wait.
	 */
	private int inFake;

	/**
	 * Set when fake progress gives up; it only changes the "from" tag that
	 * onLanguageInstallFinished passes to the main screen.
	 */
	private boolean stopLangProgress;

	private ProgressBar loadingLangprogress;

	/**
	 * Request codes for onActivityResult; stopInputSettings also uses them to pick which keyboard
	 * check to poll.
	 */
	private static final int FROM_ACTION_INPUT_METHOD = 0;
	private static final int FROM_INPUT_METHOD_PIC_INTENT = FROM_ACTION_INPUT_METHOD + 1;

	/**
	 * While true, the polling loop in stopInputSettings keeps running whatever its check returns.
	 */
	protected boolean breakStopInputLoop;
	private SharedPreferences userMail;
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	/**
	 * Last step text, re-applied on the UI thread with every real progress update.
	 */
	private String loadingText = null;

	@Override
	protected void onDestroy() {
		// Stops the fake progress timer so its ticks no longer post work to this activity.
		cancelTimer();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		new ViewCompat(){};
		
		final View v = inflater.inflate(R.layout.license_view, null);
		setContentView(v);
		
		if (Build.VERSION.SDK_INT >= 20) {
			v.setOnApplyWindowInsetsListener(new OnWindowsInsets());
			ViewCompat.setOnApplyWindowInsetsListener(v, new OnApplyWindowInsetsListener() {
				@Override
				public WindowInsetsCompat onApplyWindowInsets(View v,
						WindowInsetsCompat insets) {
					return null;
				}
			});
			
		}
		
		// Only a first config entry of "watch" selects the watch title; any other value, or no
		// builder or config, leaves the phone title.
		final UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
		boolean isWatch = false;
		if (uiBuilder != null) {
			String[] currentConfig = uiBuilder
					.getConfigParameters("state_parameters");
			if (currentConfig != null) {
				if(currentConfig[0].equals("phone"))
					isWatch = false;
				if(currentConfig[0].equals("watch"))
					isWatch = true;
		
			}
		} 
		

		if(isWatch)
			setTitle("WATCH");
		else
			setTitle("PHONE");
	
		// Binds the grants controller to this activity and subscribes the event handler, whose
		// callbacks drive the rest of the screen.
		UrgentSharedData.GRANTS.sm_oWebGrantsController.ActivateForContext(this,null);
		UrgentSharedData.GRANTS.sm_oWebGrantsController.Subscribe( new AsyncGrantsPumpingEvent(), getClass());
		inBackPress = false;

		// Only the action "intent_mode" turns intent mode on; a null or empty action leaves the
		// default false.
		if (intent != null && intent.getAction() != null && !"".equals(intent.getAction())) {
			String action = intent.getAction();
			if (action.equals("intent_mode")) {
				intentMode = true;
			} else {
				// default value;
				intentMode = false;
			}
		}
		CLog.d("debug.load", "getAppVersion()= "+getAppVersion());
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Check if the App just updated.
		boolean isVersion = ((getAppVersion() == prefs
				.getInt("AppVersion", 0)));
		boolean isInitializ = false;

		// A negative work status is what lets the screen be skipped, together with a matching
		// version.
		if (UrgentSharedData.GRANTS.sm_oWebGrantsController.workStatus() < 0)
			isInitializ = true;

		// Skip path: forwards "main.state" (default -1) to the main screen unless one is already
		// running, and finishes in both cases.
		if (isInitializ && isVersion) {
			CLog.d("shimi"," in LicenseScreenActivity isInitializ = "+isInitializ+" isVersion = "+isVersion);
			int  iState = -1;
			try {
				iState = intent.getIntExtra("main.state",-1);
				CLog.d("debug.load", CoreFacade.DEBUG_PRINT.Format(" *****LICENSE Showing from stage %d",iState));
			} catch (Exception e) {
				CLog.d("debug.exception", "78 Message = "+e.getMessage());
			}
			
			Intent mainActivity_intent = null;
			boolean isRunningMainScreen = WizardMainScreenActivity.getRunningInstances() > 0;
			if (!isRunningMainScreen)
				{
				mainActivity_intent = WizardMainScreenActivity.startIntent(this);
				if( mainActivity_intent != null )
				{					
					mainActivity_intent.putExtra("main.state", iState);
					mainActivity_intent.putExtra("from", "LicenseScreenActivity " + "onCreate");
				}
				
				startActivity(mainActivity_intent);
				}
				finish();
		} else {
			CLog.d("shimi"," in onCreate LicenseScreenActivity isInitializ = "+isInitializ+" isVersion = "+isVersion);
			initUI();

		}
	}

	private void initUI() {

		loadingLangprogress = (ProgressBar) findViewById(R.id.loadingLangprogress);
		SKApplication.getInstance()
				.getUIStateBuilder();

		IDynamicAction askNewtwork = ConfigModel.getSharedCall("ConfigMap.isWebNetwork");
		boolean bNetwork = true;
		try {
			// Asks the config model by reflection whether web networking is used; if the call
			// throws, networking is assumed.
			bNetwork = (Boolean)askNewtwork.exec();
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}
		
				
				if (!bNetwork) {
					StartMainScreenActivity("onLanguageInstallFinished");
				} else {
					// Records the current version so a later onCreate can take the skip path; with
					// no network the user sees a toast and the wizard moves on.
					if (Network.isNetworkAvailable()) {
						editor = prefs.edit();
						editor.putInt("AppVersion", getAppVersion());
						editor.commit();
					} else {
						UrgentSharedData.sm_Environment.CustomToast(getString(R.string.no_network));
						StartMainScreenActivity("onLanguageInstallFinished");
					}

				}

	}

	
	
	/**
	 * Used by the grants failure callback; pressing Ok dismisses the dialog and finishes the
	 * activity, and exceptions are only logged.
	 */
	public void showDialog(String title, String msg, boolean cancelable) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg).setCancelable(cancelable).setTitle(title)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									try {
										dialog.dismiss();
										LicenseScreenActivity.this.finish();
									} catch (Exception e) {
										CLog.e(TAG, e.toString());
										CLog.d("debug.exception", "80 Message = "+e.getMessage());
									}

								}

							});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} catch (Exception e) {
			CLog.e(TAG, e.toString());
			CLog.d("debug.exception", "81 Message = "+e.getMessage());
		}

	}

	@Override
	public void onBackPressed() {
		// Back does not close directly; it asks for confirmation first.
		showCloseConfirmationDialog();
		CLog.d("shimi","in onBackPressed");
	}

	private int getAppVersion() {
		return UrgentSharedData.sm_Environment
				.getAppVersion(getApplicationContext());

	}

	@Override
	public void onDownloadStarted(InstallLanguageContainer language) {
		// Only stores the text; it appears when the next progress update re-applies loadingText.
		// The fake progress is stopped here because real progress follows.
		setLoadingText("Step 2 of 4:\nDownload in progress");
		
		loadingLangprogress.setIndeterminate(false);
		fakeProgress = false;
		cancelTimer();
		CLog.d(TAG, "in onDownloadStarted language = " + language.getCode());
	}

	

	@Override
	public void onLanguageInstalled(InstallLanguageContainer language) {
		setLoadingLayoutText("Step 4 of 4:\nInstalling Language Module");
		CLog.d(TAG, "in onLanguageInstalled language = " + language.getCode());
		// The bar is hidden because installing reports no percentage.
		loadingLangprogress.setVisibility(View.GONE);
	}

	@Override
	public void onLanguageUninstalled(InstallLanguageContainer language) {
		CLog.d(TAG, "in onLanguageUninstalled language = " + language.getCode());
	}

	@Override
	public void onDownloadProgress(InstallLanguageContainer language,
			int percents) {
		loadingLangprogress.setIndeterminate(false);
		fakeProgress = false;
		setLangProgress(percents);
		// For example, 96 shows the unzip step, while 50 only re-applies the stored text, such as
		// the download step.
		if(percents > 95)
		{
			setLoadingLayoutText("Step 3 of 4:\nUnzipping Language Module");
		}
	}
	
	
	private void setLangProgress(final int percents){
		// The runnable reads loadingText when it runs rather than when it is posted, so a text set
		// right after this call, as at 288, is the one shown.
		runOnUiThread(new Runnable() {
			public void run() {
				loadingLangprogress.setProgress(percents);
				setLoadingLayoutText(loadingText);
			}
		});
	}

	@Override
	public void onStartUnzip(InstallLanguageContainer language) {
		setLoadingLayoutText("Step 3 of 4:\nUnzipping Language Module");
		// Unzipping has no percentages, so the bar switches to indeterminate.
		loadingLangprogress.setIndeterminate(true);
		CLog.d(TAG, "in onStartUnzip language = " + language.getCode());
	}

	@Override
	public void onLanguageInstallDedLoop(InstallLanguageContainer language,
			String error) {
		CLog.d(TAG, "in onLanguageInstallDedLoop language = " + language.getCode());
		// Failure, cancel and this callback all leave the wizard through the main screen.
		StartMainScreenActivity("onLanguageInstallDedLoop");
	}

	@Override
	public void onCancelFinished(InstallLanguageContainer language) {
		CLog.d(TAG, "in onCancelFinished language = " + language.getCode());
		StartMainScreenActivity("onCancelFinished");
	}

	@Override
	public void onLanguageInstallFailed(InstallLanguageContainer language,
			String error) {
		CLog.d(TAG, "in onLanguageInstallFailed language = " + language.getCode());
		StartMainScreenActivity("onLanguageInstallFailed");
	}

	@Override
	public void onLanguageInstallFinished(InstallLanguageContainer language,
			String packageName) {
		CLog.d(TAG, "in onLanguageInstallFinished language = " + language.getCode());
		// If the user already confirmed leaving, the activity only finishes and no main screen is
		// opened.
		if (inBackPress) {
			try {
				finish();
			} catch (Exception e) {
				CLog.d("debug.exception", "82 Message = "+e.getMessage());
			}
		} else {
			if (!stopLangProgress) {
				StartMainScreenActivity("onLanguageInstallFinished");
			} else {
				StartMainScreenActivity("stopLangProgress");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		CLog.d("debug.shimi", "in onActivityResult requestCode = " + requestCode);
		switch (requestCode) {
		case FROM_ACTION_INPUT_METHOD:
			// If the keyboard is not yet default, this opens the picker and polls until it becomes
			// default, then closes the picker. If it is already default, the main screen opens.
			// Other request codes are ignored.
			breakStopInputLoop = true;
			Intent InputMethodPic_intent = new Intent(this, InstallationInputMethodPicIntent.class);
			if ( !UrgentSharedData.sm_Environment.checkIfSkIsDefault()) {
				startActivityForResult(InputMethodPic_intent,FROM_INPUT_METHOD_PIC_INTENT);
				breakStopInputLoop = false;
				stopInputSettings(FROM_INPUT_METHOD_PIC_INTENT);
			} else {
				StartMainScreenActivity("FROM_ACTION_INPUT_METHOD");
			}
			
			break;
		case FROM_INPUT_METHOD_PIC_INTENT:
			CLog.d("shimi", "in  new onLanguageInstallFinished");
			StartMainScreenActivity("FROM_INPUT_METHOD_PIC_INTENT");
			break;
		}

	}

	/**
	 * Finishes this activity even when no intent is returned; the "from" extra records which path
	 * led here.
	 */
	private void StartMainScreenActivity(String from) {
		final Intent main_activity = WizardMainScreenActivity.startIntent(this);
		if(main_activity != null)
		{
		main_activity.putExtra("from", "LicenseScreenActivity " + from);
		startActivity(main_activity);
		}
		finish();
	}

	/**
	 * Walks the server list until next() returns null and takes the first entry that matches the
	 * current locale. Any exception leaves the match found so far, or null; the do/while(false)
	 * runs once.
	 */
	private InstallLanguageContainer initDefaultLanguage() {
		InstallLanguageContainer lang = null;
		do {
			try {
				String defaultlang = Locale.getDefault().getCountry() + "  "
						+ Locale.getDefault().getLanguage();
				CLog.d("language.installer", "defaultLang = " + defaultlang);
				Imports.ImportedLanguages serverList = LanguageInstallManager
						.getInstance().getAvailableLanguages();
				Imports.ImportedLanguage currentFromServer;
				while (null != (currentFromServer = serverList.next())) {
					if (UrgentSharedData.INTERNATIONALIZATION
							.isLangMatch(currentFromServer.id())) {
						// builds up the current language as downloadble from
						// server
						lang = new InstallLanguageContainer(currentFromServer);
						break;
					}
				}
			} catch (Exception e) {
				CLog.d("debug.exception", "83 Message = "+e.getMessage());
			}
		} while (false);
		return lang;

	}

	public void stopInputSettings(final int from) {
		Thread t = new Thread() {
			public void run() {
				boolean stop = false;
				// Checks first and then sleeps one second, so the earliest exit comes about one
				// second after a successful check.
				while (!stop || breakStopInputLoop) {
					if(from == FROM_ACTION_INPUT_METHOD)
					{
						stop = UrgentSharedData.sm_Environment.checkIfSkEnabled();

					}
					else
					{
						stop = UrgentSharedData.sm_Environment.checkIfSkIsDefault();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						CLog.d("debug.exception", "84 Message = "+e.getMessage());
					}
				}
				UrgentSharedData.sm_Environment.DismissToast();
				// Closes the activity started with this request code once the condition holds.
				finishActivity( from );
				CLog.d("shimi", "in stopInputSettings " );
			}
		};
		t.start();
	}

	

	private void showCloseConfirmationDialog() {

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(
						R.string.are_you_sure_)
				.setMessage(R.string.by_leaving_this_page_you_will_cancel_the_installation)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Marking the back press before finishing stops a pending
								// install-finished callback from opening the main screen.
								inBackPress = true;
								dialog.dismiss();
								System.gc();
								finish();
							}

						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void StartFakeProgress() {
		fakeProgress = true;
		fakeProgressPercents = 0;
		// Resets the counters; runProgress does nothing if a timer already exists.
		inFake = 0;
		runProgress();
	}

	private void runProgress() {
		if (fakeProgress && scrollTimer == null) {
			scrollTimer = new Timer();
			final Runnable Timer_Tick = new Runnable() {
				public void run() {
					moveProgress(fakeProgressPercents);
				}
			};
			// Any previous task is cancelled before a new one is scheduled.
			if (null != scrollerSchedule) {
				scrollerSchedule.cancel();
				scrollerSchedule = null;
			}

			scrollerSchedule = new TimerTask() {
				@Override
				public void run() {
					// The timer thread only posts the tick to the UI thread, where the view is
					// updated.
					runOnUiThread(Timer_Tick);
				}

			};

			// Ticks every 100 ms after a 100 ms delay, so one full sweep of the bar takes about 10
			// seconds.
			scrollTimer.schedule(scrollerSchedule, 100, 100);
		}
	}

	private void moveProgress(int percents) {
		if (fakeProgress) {
			// Shows the value from before the increment; at the tick that reaches 100, inFake
			// rises and the position returns to 0.
			loadingLangprogress.setProgress(percents);
			fakeProgressPercents++;
			if (fakeProgressPercents == 100) {
				inFake++;
				fakeProgressPercents = 0;
			}
			// The fifth wrap makes inFake 5, after about 500 ticks or 50 seconds, and the wizard
			// proceeds to the main screen.
			if (inFake > 4) {
				stopLangProgress = true;
				StartMainScreenActivity(" moveProgress");
			}
		} else {
			// A real download took over, so the timer is stopped from the UI thread.
			cancelTimer();
		}
	}

	private void cancelTimer() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			// Clearing the reference lets runProgress create a new timer later.
			scrollTimer = null;
		}
	}


	private void setLoadingText(String txt){
		loadingText = txt;
	}
	public void setLoadingLayoutText(String txt) {
		setLoadingText(txt);
		try {
			// Also makes the loading layout visible; missing views are skipped and exceptions only
			// logged.
			LinearLayout ll = (LinearLayout) findViewById(R.id.loadingLangLayout);
			if (ll != null) {
				ll.setVisibility(View.VISIBLE);
				TextView tv = (TextView) ll.findViewById(R.id.textView1);
				if (tv != null) {
					tv.setText(txt);
				}
			}
		} catch (Exception e) {
			CLog.d("debug.load", "Exception Message = "+e.getMessage());
		}

		
	}

	class onReject implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Ends the whole process with status -1 when clicked.
			System.exit(-1);

		} // end onClick
	} // end class onReject

	class AsyncGrantsPumpingEvent implements WebGrantsController.IWebGrantsCollectionEvent {
		@Override
		public void warning(String reason) {
			CLog.d(TAG, "system warning ! " + reason);
			finish();
		}

		@Override
		public void failure(String reason, String grantsResponse) {
			// An "init" failure is ignored; any other shows the server response in a dialog.
			if (!reason.equalsIgnoreCase("init")) {
				CLog.d(TAG, CoreFacade.DEBUG_PRINT.Format("rejected %s", reason));
				showDialog(getString(R.string.info),getString(R.string.error_)+ grantsResponse,true);
			}
		}

		@Override
		public void serverMessage(String code, String message) {
			CLog.d(TAG, CoreFacade.DEBUG_PRINT.Format("serverMessage %s %s", code, message));
			finish();
		}

		@Override
		public void sendingRequest() {
			CLog.d(TAG, CoreFacade.DEBUG_PRINT.Format("Sending request"));

		}

		@Override
		public void queryingUpdates() {
			CLog.d(TAG, CoreFacade.DEBUG_PRINT.Format("querying updates"));
			finish();
		}

		@Override
		public void permission() {
			CLog.d(TAG, "LicenceActivity.Events.permission)");
			// Terms are recorded as accepted before the language check runs.
			WizardUtils.setTermsAccepted(getApplicationContext());
			CLog.d(TAG, "in permission    UrgentSharedData.INTERNATIONALIZATION.sm_Languages ="
							+ UrgentSharedData.INTERNATIONALIZATION.sm_Languages);
			// if the Global languages vector is empty scan again for the
			// dedicated available languages
			// on local storage
			if (UrgentSharedData.INTERNATIONALIZATION.sm_Languages != null
					&& UrgentSharedData.INTERNATIONALIZATION.sm_Languages
							.size() == 0) {
				LanguageInstallManager.discoverDedicatedDirectories();
			}
			// languages already installed: go on to the main screen,
			// otherwise request the default language from the server
			if (UrgentSharedData.INTERNATIONALIZATION.sm_Languages != null
					&& UrgentSharedData.INTERNATIONALIZATION.sm_Languages
							.size() != 0) {
				StartMainScreenActivity("!inBackPress");


			} else {
				// Swaps the generic loading layout for the language loading layout before the
				// steps start.
				LinearLayout ll = (LinearLayout) findViewById(R.id.loadingLangLayout);
				LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
				ll.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				// Fake progress starts before the server lookup; the first real download callback
				// ends it.
				StartFakeProgress();
				stopLangProgress = false;
				setLoadingLayoutText("Step 1 of 4:\nLocating Server");
				InstallLanguageContainer lang = initDefaultLanguage();
				if (lang != null) {
					currentLangInProgress = lang;
					CLog.d(TAG, "in addlanguageInstallRequest language = " + lang.getCode());
					// Registers this activity as the installer listener, so the callbacks above
					// receive the install events.
					LanguageInstallManager.getInstance()
							.addlanguageInstallRequest(lang, LicenseScreenActivity.this, false);
					
					lang.setState(3);

				} else {
					StartMainScreenActivity("lang==null");
				}

			}

		}

	}

	@TargetApi(value = 20)
	class OnWindowsInsets implements View.OnApplyWindowInsetsListener {
		@Override
		public WindowInsets onApplyWindowInsets(View view,
				WindowInsets windowInsets) {
			// The platform insets listener returns null instead of the insets it receives.
			return null;
		}
	}

}
