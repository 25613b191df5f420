/*
 * Runs a wizard screen that lists keyboard languages and lets the user install, cancel or
 * uninstall them. The list merges the languages offered by LanguageInstallManager with those
 * already installed. Clicks and long clicks read each entry's numeric state and then queue an
 * install request, ask to cancel one, ask to delete one, or show a toast. The activity registers
 * itself as the installer listener, so each callback rewrites an entry's state or progress and
 * then calls updateList to redraw the list on the UI thread. The inPicer flag is set shortly after
 * the input method picker opens, and once it is set the next window focus change finishes the
 * activity; back presses also consult the installed count and this flag before leaving.
 */
package com.si.sk.ime.server.wizard;

import AndroidBridge.langmanager.InstallLanguageContainer;
import AndroidBridge.langmanager.LanguageInstallManager;
import AndroidBridge.langmanager.LanguageInstaller;
import AndroidBridge.langmanager.Network;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;
import AndroidBridge.utils.load_persist.pref.LoadPersist;

import RalveNex.com.Language;

import CyleVel.com.CoreFacade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.Imports;
import com.si.sk.ime.server.UrgentSharedData;
import com.sk.ime.wearable.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as click listener, long-click listener and installer listener at once, so the same
 * InstallLanguageContainer objects held by installAdapter are changed both by user input and by
 * install callbacks.
 */
public class WizardLanguagesActivity extends BaseWizardActivity implements AdapterView.OnItemClickListener,
		LanguageInstaller.ILanguageInstallerListener, AdapterView.OnItemLongClickListener {

	private ListView availableList;
	/**
	 * Holds the containers whose states the handlers below change; its countInstalled result
	 * decides whether a back press leaves at once.
	 */
	private InputLanguagesAdapter installAdapter;
	private static final String TAG = "language.installer";
	/**
	 * mode is written by the switch methods and read only by onBackPressed, where any value other
	 * than MODE_AVAILABLE_LANG makes a back press reset it instead of leaving.
	 */
	private static final int MODE_AVAILABLE_LANG = 0;
	private static final int MODE_REQUESTED_DEVELOPMENT_LANG = 1;
	private static final int MODE_REQUESTED_COMING_SOON_LANG = 2;
	private int mode = MODE_AVAILABLE_LANG;

	/**
	 * Read from the launching intent; it only gates debug logging in the install and progress
	 * callbacks.
	 */
	boolean isFirstLang;
	private static final int FROM_INPUT_METHOD_PIC_INTENT = 5;
	/**
	 * Set to true by a Timer thread half a second after the picker is requested. Once true, a back
	 * press with no installed languages leaves directly, and any window focus change finishes the
	 * activity.
	 */
	private boolean inPicer;

	private View availableListContainer;
	private SharedPreferences prefs;
	/**
	 * Both are assigned afresh in each onLanguageInstalled call from the default shared
	 * preferences.
	 */
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Defaults to false when the launching intent lacks the extra.
		isFirstLang = getIntent().getBooleanExtra("isFirstLang", false);

		inPicer = false;
		UrgentSharedData.GRANTS.sm_oWebGrantsController.ActivateForContext(WizardLanguagesActivity.this, null);
		// The storage dialog does not block onCreate, so initUI still runs right after it even
		// while storage is unmounted.
		if (!android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			unPlugPopUp();
		}
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void showIMPicker() {

		// Each call starts a new Timer thread. Until the 500 ms delay passes, inPicer stays false,
		// so focus changes before then do not finish the activity.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				inPicer = true;

			}
		}, 500);

		// Reaches the input method service through the application context from AppContextHolder
		// rather than through the activity.
		InputMethodManager im = (InputMethodManager) AppContextHolder.get().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		im.showInputMethodPicker();

	}

	/**
	 * The dialog cannot be cancelled by back or outside touch. OK rechecks the storage state and
	 * reopens the dialog while storage is still unmounted, so the user stays in this loop until
	 * storage mounts or Cancel finishes the activity.
	 */
	private void unPlugPopUp() {

		AlertDialog.Builder builder = new AlertDialog.Builder(WizardLanguagesActivity.this);
		builder.setTitle(R.string.your_sd_card_is_not_mounted).setMessage(R.string.please_unplug_your_device_)
				.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Exceptions from dismissing or reopening are logged and dropped, which
						// leaves no dialog on screen.
						try {
							dialog.dismiss();
							if (!android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

								// storage is still not available - ask again

								unPlugPopUp();

							}
						} catch (Exception e) {
							CLog.d("debug.exception", "105 Message = " + e.getMessage());
							CLog.e(TAG, e.toString());
						}

					}

				});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					dialog.dismiss();
					// Finishing here closes the wizard without any language being requested.
					finish();
				} catch (Exception e) {
					CLog.d("debug.exception", "106 Message = " + e.getMessage());
					CLog.e(TAG, e.toString());
				}
			}
		});

		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}

	/**
	 * Fills the adapter from saved states, the server list and the installed languages, then wires
	 * the ListView to this activity for both click kinds.
	 */
	private void initUI() {
		CLog.d("debug.languages", "(-) initUI()");
		setContentView(R.layout.wizard_languages_view);

		availableListContainer = findViewById(R.id.available_list_container);

		// ++ Update dedicated directories
		LanguageInstallManager.discoverDedicatedDirectories();

		// The map is keyed by language id, and initLanguageList matches server ids against these
		// keys.
		Map<String, Language> installedlanguages = UrgentSharedData.INTERNATIONALIZATION.getInstalledLanguages();
		CLog.d("debug.languages", CoreFacade.DEBUG_PRINT.Format("1) initUI [%d]: [%s]", installedlanguages.size(),
				String.valueOf(installedlanguages)));

		// The adapter is filled before it is attached to the ListView, so the first layout already
		// shows every entry.
		installAdapter = new InputLanguagesAdapter(this);
		initLanguageList(installedlanguages, installAdapter);
		CLog.d("debug.languages", CoreFacade.DEBUG_PRINT.Format("2) initUI [%d]: [%s]", installedlanguages.size(),
				String.valueOf(installedlanguages)));

		availableList = (ListView) findViewById(R.id.languageList);

		availableList.setAdapter(installAdapter);
		availableList.setOnItemClickListener(this);
		availableList.setOnItemLongClickListener(this);

		CLog.d("debug.languages", "(3) initUI()");
		// Starting in available mode means back-press handling begins in its installed-count
		// branch.
		switchToAvailableList();

		CLog.d("debug.languages", "(+) initUI()");
	}

	/**
	 * Besides setting the mode, makes the list container visible.
	 */
	private void switchToAvailableList() {
		mode = MODE_AVAILABLE_LANG;
		availableListContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Only changes mode; apart from onBackPressed, nothing in the screen reacts to it.
	 */
	private void switchToComingSoonList() {
		mode = MODE_REQUESTED_COMING_SOON_LANG;
	}

	private void switchToDevelopmentList() {
		mode = MODE_REQUESTED_DEVELOPMENT_LANG;
	}

	private void setAvailableMode() {
		mode = MODE_AVAILABLE_LANG;
	}

	/**
	 * uninstallLanguage calls the manager from a worker thread with this activity as listener, so
	 * callbacks can run off the UI thread; the adapter is therefore notified through
	 * runOnUiThread.
	 */
	private void updateList() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				installAdapter.notifyDataSetChanged();
			}

		});

	}

	/**
	 * Outside available mode, a back press only resets the mode. In available mode it leaves when
	 * at least one entry counts as installed or the picker has been opened; otherwise it asks for
	 * confirmation. Example: zero installed and inPicer false shows the dialog.
	 */
	@Override
	public void onBackPressed() {

		if (mode == MODE_AVAILABLE_LANG) {
			if (installAdapter.countInstalled() != 0) {
				super.onBackPressed();
			} else {
				// ++ treat situation of moving from picker to active languages
				if (inPicer) {
					super.onBackPressed();
				} else {
					showCloseConfirmationDialog();
				}
			}
		} else {
			setAvailableMode();
		}
	}

	/**
	 * Calls the superclass back handling directly and so bypasses the checks in this class's
	 * onBackPressed; calling onBackPressed from the dialog listener would reopen the confirmation.
	 */
	private void doPressBack() {
		super.onBackPressed();

	}

	private void showCloseConfirmationDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirmation_lang_title)
				.setMessage(R.string.confirmation_lang_text)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// ++ if there are no active languages and sk is the default keyboard,
						// ++ show the input method picker
						if (UrgentSharedData.INTERNATIONALIZATION.sm_Languages.size() < 1 && checkIfSkIsDefault()) {

							CLog.d("wizard.picker", "in UrgentSharedData.INTERNATIONALIZATION.sm_Languages.size()<1&&checkIfSkIsDefault() inPicer= "
									+ inPicer);

							// With no active languages and this package as the default input
							// method, Yes opens the picker instead of going back. The activity
							// then closes through inPicer and onWindowFocusChanged.
							showIMPicker();

						} else {

							doPressBack();
						}

					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * States 1, 4 and 8 lead to an install request, states 2 and 3 to a cancel prompt, and every
	 * other state, including the development row, goes to handleSelection.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		CLog.d(TAG, "onItemClick()-> " + position);

		InstallLanguageContainer lang = (InstallLanguageContainer) adapterView.getAdapter().getItem(position);

		// not available language: uninstalled (1), dead loop install (4) or update found (8)
		if (lang.getState() == 1
				|| lang.getState() == 4
				|| lang.getState() == 8) {
			// The network is checked before the quota, so an offline user sees the no-network
			// toast whatever the counts are.
			if (Network.isNetworkAvailable()) {

				CLog.d(TAG, "onItemClick()->  LanguageInstallManager.getInstance().WorkQueueCount()= "
						+ LanguageInstallManager.getInstance().WorkQueueCount());
				CLog.d(TAG, "onItemClick()->  UrgentSharedData.INTERNATIONALIZATION.sm_Languages.size()= "
						+ UrgentSharedData.INTERNATIONALIZATION.sm_Languages.size());
				CLog.d("tasks", "Checking...");
				// A request is accepted when fewer than two languages are active and fewer than
				// two requests are queued, or always for an update. Example: with two active
				// languages an uninstalled entry gives 2 < 2 false and shows the two-language
				// toast, while an entry in state 8 with the same counts still installs.
				if ((UrgentSharedData.INTERNATIONALIZATION.sm_Languages.size() < 2 && LanguageInstallManager.getInstance()
						.WorkQueueCount() < 2) || lang.getState() == 8) {
					LanguageInstallManager.getInstance().addlanguageInstallRequest(lang, this, false);

					// requested (in queue)
					lang.setState(3);

					// The state is set to 3 before the redraw, so the row shows as queued right
					// away until onDownloadStarted moves it to 2.
					updateList();
					CLog.d("tasks", "started");
				} else {
					UrgentSharedData.sm_Environment.CustomToast(getString(R.string.you_can_only_install_two_languages_for_more_go_pro));
				}
			} else {
				UrgentSharedData.sm_Environment.CustomToast(getString(R.string.no_network));
			}
		}
		// Installation in progress (2) or in queue (3) - offer to cancel it
		else if (lang.getState() == 2
				|| lang.getState() == 3) {
			// Cancelling goes through a confirmation; on Yes, cancelInstallation passes the entry
			// and this listener to the manager.
			showCancelConfirmationDialog(lang);

		}
		// Handle selection according to its status
		else {
			handleSelection(lang);
		}

	}

	private void showCancelConfirmationDialog(final InstallLanguageContainer lang) {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirmation_title)
				.setMessage(R.string.cancel_dialog_text)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelInstallation(lang);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Leaves the entry's state unchanged; only later callbacks set it, such as onCancelFinished
	 * setting 1.
	 */
	protected void cancelInstallation(final InstallLanguageContainer lang) {
		LanguageInstallManager.getInstance().cancel(lang, this);
	}

	/**
	 * The codes soon and development mark placeholder rows and only switch the mode. Any other
	 * code shows a toast chosen by state, and states without a case, such as 5 or 7, keep the
	 * default installed message.
	 */
	private void handleSelection(InstallLanguageContainer lang) {
		// getCode must be non-null here, because equals is called on its result.
		if (lang.getCode().equals("soon")) {
			switchToComingSoonList();
		} else if (lang.getCode().equals("development")) {
			switchToDevelopmentList();
		} else {

			int message = R.string.wizard_lang_installed;

			switch (lang.getState()) {
			case 0: { // installed
				message = R.string.wizard_lang_installed;
				break;
			}
			case 2: { // downloading
				message = R.string.wizard_lang_progress;
				break;
			}
			case 3: { // requested
				message = R.string.wizard_lang_queue;
				break;
			}
			case 6: { // coming soon
				message = R.string.wizard_lang_future;
				break;
			}
			}

			UrgentSharedData.sm_Environment.CustomToast(getString(message));

		}

	}

	/**
	 * Marks the entry installed and appends the part of its code before the first dot, plus a
	 * comma, to the LanguageUpdate preference. Example: code EN.3 with stored FR, becomes FR,EN,.
	 * A code without a dot is appended whole, and the value grows on every call, repeats included.
	 */
	@Override
	public void onLanguageInstalled(InstallLanguageContainer langauge) {
		if (isFirstLang)
			CLog.d(TAG, "onLanguageInstalled()-> Code: " + langauge.getCode());
		updateList();
		// installed
		langauge.setState(0);

		// persist language update
		String[] arrSplit = langauge.getCode().split("\\.");
		String langId = arrSplit[0];
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();
		// commit writes synchronously, so the read just below already sees the new value.
		editor.putString("LanguageUpdate", prefs.getString("LanguageUpdate", "") + langId + ",");
		editor.commit();
		CLog.d("debug.languages", "LanguageUpdate = " + prefs.getString("LanguageUpdate", ""));
	}

	@Override
	public void onLanguageUninstalled(final InstallLanguageContainer langauge) {
		if (langauge != null) {
			CLog.d(TAG, "onLanguageUninstalled()-> Code: " + langauge.getCode());
			// uninstalled
			langauge.setState(1);
			updateList();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UrgentSharedData.sm_Environment.CustomToast(getString(R.string.cant_uninstall));
				}
			});

		}

	}

	@Override
	public void onDownloadProgress(InstallLanguageContainer langauge, int percents) {
		if (percents == 1) {
			if (isFirstLang)
				CLog.d(TAG, "onDownloadProgress()-> Code: " + langauge.getCode() + " Progress: " + percents + " %");
		}
		langauge.setProgress(percents);
		updateList();
	}

	@Override
	public void onStartUnzip(InstallLanguageContainer langauge) {
		CLog.d(TAG, "onStartUnzip()-> Code: " + langauge.getCode());
		langauge.setProgress(100);
		updateList();
	}

	@Override
	public void onLanguageInstallFailed(InstallLanguageContainer langauge, String message) {
		Log.d(TAG, "onLanguageInstallFailed()-> Code: " + langauge.getCode() + " Message: " + message);
		LanguageInstallManager.getInstance().cancel(langauge, WizardLanguagesActivity.this);
		runPopUp();
	}

	/**
	 * Moves the entry to downloading (2), which onItemClick still treats as cancellable.
	 */
	@Override
	public void onDownloadStarted(InstallLanguageContainer langauge) {
		// downloading
		langauge.setState(2);
		updateList();

	}

	@Override
	public void onCancelFinished(InstallLanguageContainer language) {
		// uninstalled
		language.setState(1);
		updateList();
		Log.d(TAG, "on CancelFinished");
		runPopUp();

	}

	@Override
	public void onLanguageInstallDedLoop(InstallLanguageContainer language, String message) {

		// dead loop install
		language.setState(4);
		updateList();
		Log.d(TAG, "Language install dead loop");
		runPopUp();
	}

	@Override
	public void onLanguageInstallFinished(InstallLanguageContainer language, String message) {
		updateList();
		if (LanguageInstallManager.getInstance().WorkQueueCount() < 2) { // ++ make activity auto finish.
			finish();
		}

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

			}
		}, 1000);

	}

	/**
	 * Does nothing unless this package is the default input method. The dialog is built on the UI
	 * thread because its callers may run elsewhere. Retry only closes it. Change Input Method
	 * opens the system picker without setting inPicer, so the next focus change does not finish
	 * the activity.
	 */
	private void runPopUp() {
		if (checkIfSkIsDefault()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View langView = mInflater.inflate(R.layout.language_list_item, null);
					ImageView litem = (ImageView) langView.findViewById(R.id.lang_image);
					litem.setImageResource(R.drawable.lang_fail);
					AlertDialog.Builder builder = new AlertDialog.Builder(WizardLanguagesActivity.this);
					TextView customTitleView = new TextView(WizardLanguagesActivity.this);
					if (builder == null || customTitleView == null) {
						return;
					}
					customTitleView.setText("Language Error");
					builder.setCustomTitle(customTitleView);
					builder.setMessage("There was a problem installing this language");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});
					builder.setNegativeButton("Change Input Method", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							InputMethodManager im = (InputMethodManager) AppContextHolder.get().getSystemService(
									Context.INPUT_METHOD_SERVICE);
							im.showInputMethodPicker();
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
		}

	}

	/**
	 * Whichever view is not GONE rotates out. When that animation ends, it is set GONE and the
	 * other view rotates in and becomes visible. If both views are GONE, newView is the one
	 * animated out.
	 */
	@SuppressWarnings("deprecation")
	private void flipIt(View oldView, View newView) {
		// determine which view is visible. This will be
		// the view that we'll animate out.
		View visibleList = null;
		View invisibleList = null;

		if (oldView.getVisibility() == View.GONE) {
			visibleList = newView;
			invisibleList = oldView;
		} else {
			invisibleList = newView;
			visibleList = oldView;
		}

		// animation to rotate the visible list out
		Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.rotate_out);

		// animation to rotate in the invisible list.
		Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.rotate_in);
		final View view2 = visibleList;
		final View view3 = invisibleList;

		// set up an animation listener on the animation that
		// moves out the visibleList. When the animation ends,
		// we show the invisibleList and start its animation.
		animationOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				view2.setVisibility(View.GONE);
				view3.startAnimation(animationIn);
				view3.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		// we now have our animation fully described - start it!
		visibleList.startAnimation(animationOut);

	}

	/**
	 * Adds hard-coded rows in state 6. onItemClick passes these to handleSelection, which shows
	 * the future message.
	 */
	private void fillDemoComingSoonLanguages(InputLanguagesAdapter adapter) {
		InstallLanguageContainer lang = new InstallLanguageContainer();
		InstallLanguageContainer lang1 = new InstallLanguageContainer();
		InstallLanguageContainer lang2 = new InstallLanguageContainer();
		InstallLanguageContainer lang3 = new InstallLanguageContainer();
		InstallLanguageContainer lang4 = new InstallLanguageContainer();
		InstallLanguageContainer lang5 = new InstallLanguageContainer();

		// state 6: coming soon
		lang.setCode("DE");
		lang.setTitle("Deutsch");
		lang.setState(6);
		adapter.addLanguage(lang);

		lang1.setCode("ES");
		lang1.setTitle("Espa\u00f1ol");
		lang1.setState(6);
		adapter.addLanguage(lang1);

		lang2.setState(6);
		adapter.addLanguage(lang2);

		lang2.setCode("FR");
		lang2.setTitle("Fran\u00e7ais");
		lang2.setState(6);
		adapter.addLanguage(lang2);

		lang3.setCode("IT");
		lang3.setTitle("Italiano");
		lang3.setState(6);
		adapter.addLanguage(lang3);

		lang4.setCode("PT");
		lang4.setTitle("Portugu\u00eas");
		lang4.setState(6);
		adapter.addLanguage(lang4);

	}

	/**
	 * Adds hard-coded rows in state 6. onItemClick sends these to handleSelection, which answers
	 * with the future message.
	 */
	private void fillDemoDevelopmentLanguages(InputLanguagesAdapter adapter) {
		InstallLanguageContainer lang = new InstallLanguageContainer();
		InstallLanguageContainer lang1 = new InstallLanguageContainer();
		InstallLanguageContainer lang2 = new InstallLanguageContainer();
		InstallLanguageContainer lang3 = new InstallLanguageContainer();
		InstallLanguageContainer lang4 = new InstallLanguageContainer();
		InstallLanguageContainer lang5 = new InstallLanguageContainer();
		InstallLanguageContainer lang6 = new InstallLanguageContainer();
		InstallLanguageContainer lang7 = new InstallLanguageContainer();
		InstallLanguageContainer lang8 = new InstallLanguageContainer();
		InstallLanguageContainer lang9 = new InstallLanguageContainer();

		// state 6: coming soon
		lang.setCode("AR");
		lang.setTitle("Arabic");
		lang.setState(6);
		adapter.addLanguage(lang);

		lang1.setCode("BU");
		lang1.setTitle("Bulgarian");
		lang1.setState(6);
		adapter.addLanguage(lang1);

		lang2.setCode("CH");
		lang2.setTitle("Chinese");
		lang2.setState(6);
		adapter.addLanguage(lang2);

		lang3.setCode("DA");
		lang3.setTitle("Danish");
		lang3.setState(6);
		adapter.addLanguage(lang3);

		lang4.setCode("FI");
		lang4.setTitle("Finnish");
		lang4.setState(6);
		adapter.addLanguage(lang4);

		lang5.setCode("HE");
		lang5.setTitle("Hebrew");
		lang5.setState(6);
		adapter.addLanguage(lang5);

		lang6.setCode("JP");
		lang6.setTitle("Japanese");
		lang6.setState(6);
		adapter.addLanguage(lang6);

		lang7.setCode("KR");
		lang7.setTitle("Korean");
		lang7.setState(6);
		adapter.addLanguage(lang7);

		lang8.setCode("RU");
		lang8.setTitle("Russian");
		lang8.setState(6);
		adapter.addLanguage(lang8);

		lang9.setCode("TU");
		lang9.setTitle("Turkish");
		lang9.setState(6);
		adapter.addLanguage(lang9);
	}

	/**
	 * Restores saved states, then walks the manager's available list and gives each entry state 1,
	 * 0 or 8. Installed languages missing from that list are added next, the adapter is sorted,
	 * and a development row in state 5 is appended last.
	 */
	private void initLanguageList(Map<String, Language> installedlanguages, InputLanguagesAdapter adapter) {

		CLog.d("debug.languages", "[-]initLanguageList");
		adapter.restoreLanguagesStates(this);// restore list

		Imports.ImportedLanguages serverList = LanguageInstallManager.getInstance().getAvailableLanguages();
		CLog.d("debug.languages", "--- Start List ---" + serverList);
		HashSet<String> addedLangs = new HashSet<String>();
		// A null list skips the loop; otherwise the loop ends when next returns null, so the
		// position lives inside serverList.
		while (serverList != null) {
			Imports.ImportedLanguage currentFromServer = serverList.next();
			if (null == currentFromServer)
				break;

			InstallLanguageContainer lang = new InstallLanguageContainer(currentFromServer);

			// 1: uninstalled
			int langState = 1;
			boolean alreadyInstalled = installedlanguages.containsKey(currentFromServer.id());
			CLog.d("debug.languages", CoreFacade.DEBUG_PRINT.Format("installed= [%s]", Boolean.toString(alreadyInstalled)));
			if (alreadyInstalled) {
				// installed - further check for update
				Language localLanguage = installedlanguages.get(currentFromServer.id());
				// The installed version is the text after the first dot of the spec id. Example:
				// id FR.12 gives 12, so an available version of 3 leaves the entry installed (0)
				// and 13 marks an update (8). With no dot, indexOf gives -1 and the whole id is
				// parsed.
				String id = localLanguage.getDetails().m_Specs.get("id");

				CLog.d("debug.languages", CoreFacade.DEBUG_PRINT.Format("[1]initLanguageList.id = [%s]", String.valueOf(id)));
				try {
					String versionStr = id.substring(id.indexOf('.') + 1);
					int version = 0;
					try {
						// An unparsable version is logged and stays 0, so any available version
						// above 0 reports an update.
						version = Integer.parseInt(versionStr);
					} catch (Exception e) {
						CLog.d("debug.exception", "107 Message = " + e.getMessage());
						CLog.d("debug.languages", CoreFacade.DEBUG_PRINT.Format("initLanguageList.Exception : [%s]", e.getMessage()));
					}
					if (version < lang.getVersion()) {
						// A toast is raised for each outdated language every time the list is
						// built.
						UrgentSharedData.sm_Environment.CustomToast(getString(R.string.language_update_found_please_update));
						CLog.d("debug.languages", "language update found. Language code: " + lang.getCode() +
								" Installed version: " + version + " Available version: " + lang.getVersion());
						// 8: update found
						langState = 8;
					} else {
						// 0: installed
						langState = 0;
					}
				} catch (Exception e) {
					// Any other failure here, such as a null id, marks the entry uninstalled so it
					// can be requested again.
					CLog.d("debug.exception", "108 Message = " + e.getMessage());
					CLog.d("debug.languages", CoreFacade.DEBUG_PRINT.Format("Exception in initLanguageList", e.getMessage()));
					langState = 1;
				}
			}

			lang.setState(langState);
			adapter.addLanguage(lang);
			CLog.d("debug.languages", ">" + lang.getCode() + " Installed version: " +  lang.getVersion() + " Ident:" + lang.getDialect() );
			// Ids are recorded here, and the second loop compares the installed-map keys against
			// them.
			addedLangs.add(currentFromServer.id());
		}
		CLog.d("debug.languages", CoreFacade.DEBUG_PRINT.Format("[1] addedLangs size=[%d]", addedLangs.size()));
		// add installed languages that are not listed by the server
		Set<String> keys = installedlanguages.keySet();
		// Only installed languages absent from the server list are added. They are built from the
		// local Language object, so their state is whatever that constructor sets.
		for (String code : keys) {
			if (!addedLangs.contains(code)) {
				Language currentLanguage = installedlanguages.get(code);
				InstallLanguageContainer lang = new InstallLanguageContainer(currentLanguage);
				CLog.d("debug.languages", CoreFacade.DEBUG_PRINT.Format("Add language [%s]", code));

				adapter.addLanguage(lang);

				// After this loop, the set is used only for the size log.
				addedLangs.add(lang.getCode());
			}
		}
		CLog.d("debug.languages", CoreFacade.DEBUG_PRINT.Format("[2] addedLangs size=[%d]", addedLangs.size()));
		// Sorting runs before the development row is added, which keeps that row at the end.
		adapter.sortlanguages();

		new InstallLanguageContainer();
		InstallLanguageContainer developmentLang = new InstallLanguageContainer();

		// 5: development entry
		developmentLang.setCode("development");
		developmentLang.setTitle(getString(R.string.under_development));
		developmentLang.setState(5);
		adapter.addLanguage(developmentLang);
	}

	/**
	 * Marks each fixed code 0 or 1 by membership in the given set, then appends a state 5 row. Its
	 * code, more, is not one that handleSelection switches on, so clicking it shows the default
	 * installed toast.
	 */
	private void fillDemoLanguages(Set<String> installedLanguages, InputLanguagesAdapter adapter) {
		InstallLanguageContainer lang = new InstallLanguageContainer();
		InstallLanguageContainer lang1 = new InstallLanguageContainer();
		InstallLanguageContainer lang2 = new InstallLanguageContainer();
		InstallLanguageContainer lang3 = new InstallLanguageContainer();
		InstallLanguageContainer lang4 = new InstallLanguageContainer();
		InstallLanguageContainer lang5 = new InstallLanguageContainer();

		// 0: installed, 1: uninstalled
		lang.setCode("US");
		lang.setTitle("English");
		lang.setState(installedLanguages.contains("US") ? 0
				: 1);
		adapter.addLanguage(lang);

		lang1.setCode("DE");
		lang1.setTitle("Deutch");
		lang1.setState(installedLanguages.contains("DE") ? 0
				: 1);
		adapter.addLanguage(lang1);

		lang2.setCode("SP");
		lang2.setTitle("Espanol");
		lang2.setState(installedLanguages.contains("SP") ? 0
				: 1);
		adapter.addLanguage(lang2);

		lang3.setCode("FR");
		lang3.setTitle("Francais");
		lang3.setState(installedLanguages.contains("FR") ? 0
				: 1);
		adapter.addLanguage(lang3);

		lang4.setCode("IT");
		lang4.setTitle("Italiano");
		lang4.setState(installedLanguages.contains("IT") ? 0
				: 1);
		adapter.addLanguage(lang4);

		// 5: development entry
		lang5.setCode("more");
		lang5.setTitle("More under development");
		lang5.setState(5);
		adapter.addLanguage(lang5);
	}

	/**
	 * The part of the code before the first dot is compared with the current language id, and a
	 * match only shows a toast and returns false. Example: code EN.2 while EN is current blocks
	 * deletion. Entries in state 0 or 4 get a delete prompt and consume the press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

		InstallLanguageContainer lang = (InstallLanguageContainer) installAdapter.getItem(position);

		String[] arrSplit = lang.getCode().split("\\.");
		String langkey = arrSplit[0];
		// ++ the current language cannot be uninstalled
		if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null
				&& (langkey.equals(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getId()))) {
			UrgentSharedData.sm_Environment.CustomToast(getString(R.string.change_default_language_to_uninstall));
		}
		// installed (0) or dead loop install (4)
		else 
		if (lang.getState() == 0
				|| lang.getState() == 4) {
			showDeleteConfirmationDialog(lang);
			return true;
		}
		// Other long presses return false and are left unconsumed.
		return false;
	}

	/**
	 * Yes starts uninstallLanguage; No leaves the entry and its state as they were.
	 */
	private void showDeleteConfirmationDialog(final InstallLanguageContainer lang) {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirmation_title)
				.setMessage(R.string.delete_text)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						uninstallLanguage(lang);

					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Sets state 7 with full progress so the row shows deletion at once. It then runs the
	 * manager's uninstall on a new thread, away from the UI thread; the result comes back through
	 * onLanguageUninstalled.
	 */
	protected void uninstallLanguage(final InstallLanguageContainer lang) {
		// 7: deletion in progress
		lang.setState(7);
		lang.setProgress(100);
		updateList();
		new Thread(new Runnable() {

			@Override
			public void run() {
				LanguageInstallManager.getInstance().uninstallLanguage(lang, WizardLanguagesActivity.this);

			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		CLog.d("debug.locale", CoreFacade.DEBUG_PRINT.Format("ON destoy"));

		super.onDestroy();
	}

	/**
	 * Stores the upper-cased language of the current resource locale under
	 * records.international.lang; for example, a locale language of fr stores FR. Any exception is
	 * logged and swallowed.
	 */
	private void setDefaultLanguage() {
		try {
			CLog.d("debug.locale", CoreFacade.DEBUG_PRINT.Format("setDefaultLanguage"));
			Locale l = getResources().getConfiguration().locale;

			CLog.d("debug.locale", CoreFacade.DEBUG_PRINT.Format("setDefaultLanguage 1"));
			String sID = l.getLanguage().toUpperCase();
			CLog.d("debug.locale", CoreFacade.DEBUG_PRINT.Format("setDefaultLanguage 2"));
			CLog.d("debug.locale", CoreFacade.DEBUG_PRINT.Format("setDefaultLanguage %s %s", l.getLanguage(), sID));

			LoadPersist.ILoadPersitsUtilities ILoadable = UrgentSharedData.LoadPersistContainerAccess.getContainer()
					.getDatabase();
			ILoadable.setString(UrgentSharedData.INTERNATIONALIZATION.class, "records.international.lang", sID);

		} catch (Exception e) {
			CLog.d("debug.exception", "109 Message = " + e.getMessage());
			CLog.d("debug.locale", CoreFacade.DEBUG_PRINT.Format("Exception  %s", e.getMessage()));
		}

	}

	/**
	 * Reads the secure DEFAULT_INPUT_METHOD setting and checks whether it contains the package
	 * prefix string, so any input method in that package counts as default.
	 */
	private boolean checkIfSkIsDefault() {

		// ++ check if keyboard is default
		String skKeyboard = "com.si.sk.ime.server";
		String defaultKeyboard = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

		return defaultKeyboard.contains(skKeyboard);

	}

	/**
	 * Once inPicer is set, any later focus change, whether gained or lost, finishes the activity.
	 * This is how the wizard closes after the picker is shown from the close confirmation.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		CLog.d("wizard.picker", "in onWindowFocusChange language.installer" + "inPicer= " + inPicer);

		if (inPicer) {

			CLog.d("wizard.picker", "in if(inPicer) onWindowFocusChanged language.installer");
			finish();
		}

	}
}
