/*
 * Runs a three-step setup wizard for the input method: enable it in system settings, make it the
 * default, then finish. The steps are tabs in a TabHost, and each tab is enabled, disabled or done
 * according to environment checks. onActivityResult moves the tabs forward when the settings
 * screen or the picker returns. Buttons also open the languages, personalization and share
 * screens, each with its own request code. Personalization progress comes from a broadcast
 * receiver or an IProgress listener, and both drive the same progress views.
 */
package com.si.sk.ime.server.wizard;

import AndroidBridge.langmanager.LanguageInstallManager;

import CyleVel.com.CoreFacade;
import CyleVel.com.IProgress;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * onClick dispatches the wizard's buttons by view id, and each screen it opens reports back
 * through onActivityResult under its own request code.
 */
public class WizardMainScreenActivity extends BaseWizardActivity implements
		View.OnClickListener {
	/**
	 * Read from the "main.state" extra, defaulting to -1, and only logged.
	 */
	int m_iState = -1;
	/**
	 * Incremented in onCreate and decremented in onDestroy; startIntent hands out no intent while
	 * this is positive.
	 */
	public static int sm_instanceCounter = 0;
	/**
	 * Set when startIntent returns an intent and cleared in onCreate, so repeated calls before the
	 * activity is created return null.
	 */
	static boolean sm_haveRequest = false;
	boolean bLanguages = false;
	/**
	 * The Three tabs
	 */

	// Each tab is a container of it's own
	static final int TAB1 = R.layout.wizard_view_tab1;
	static final int TAB2 = R.layout.wizard_view_tab2;
	static final int TAB3 = R.layout.wizard_view_tab2;

	/**
	 * initUI walks this array by index to fill m_mapTabs with keys 0 to 2.
	 */
	static final int[] TABS = { TAB1, TAB2, TAB3 };

	/**
	 * enabled marks the step the user can act on, disabled a step not yet reachable, and done a
	 * completed step, which shows the installed icon and is not clickable.
	 */
	enum tabState {
		enabled, disabled, done
	};

	/**
	 * Sizes every per-tab array created in setupTabViews, so it must match the three titles
	 * assigned there.
	 */
	int numOfTabs = 3;
	/**
	 * These parallel arrays are all indexed by tab number 0 to 2.
	 */
	private TabHost.TabSpec[] tabSpecs = null;
	private Drawable[] tabBackgrounds = null;
	private tabState[] tabStates = null;
	private String tabTitles[] = null;
	private int[] tabContents = null;
	private View[] tabViews = null;

	private TabHost tabHost;

	private View bottomButtonText;

	private ProgressBar PersonalizationProgressBar;
	private TextView progressText;
	private FrameLayout progressBarLayout;

	private static SharedPreferences btnState;

	/**
	 * Request codes tell onActivityResult which screen returned; the start, snap and share codes
	 * fall through its switch with no action.
	 */
	private static final int FROM_START = 77777878;
	private static final int FROM_LANGUAGES = 5555843;
	private static final int FROM_PERSONALIZATION = 222466788;
	private static final int FROM_INPUT_METHOD_PIC_INTENT = 333345789;
	private static final int FROM_LETSNAP = 66665886;
	private static final int FROM_ACTION_INPUT_METHOD = 4447645;
	private static final int FROM_SHARE = 1115678;

	boolean m_bDummy = false;
	ProgressListener m_ProgressListener = new ProgressListener();
	private boolean[] services;
	private boolean inOnDestroy;
	/**
	 * Counts pickInput calls and is reset to 0 in initUI. It is forced to 2 when personalization
	 * completes, which lets getWizardVisibilityStatus show its last three items.
	 */
	private int inPickInput;
	Map<Integer, ViewGroup> m_mapTabs = new HashMap<Integer, ViewGroup>();
	ViewGroup m_viewContent;
	TextView m_finishMessage = null;
	public boolean inSetPragress;
	private ProgressDialog pickInputDialog;
	private boolean startPersonalization;
	/**
	 * Cleared before the polling thread starts and set when the settings screen returns, which
	 * ends the loop in stopInputSettings.
	 */
	protected boolean breakStopInputLoop;
	public static boolean inStartBtn;
	private View btnSelectLanguages;
	private View btnSelectDefaultlang;
	boolean m_bNotSupported = false;
	BroadcastReceiver getPersonalizationProgress;

	/**
	 * Worked case: with no request pending and a counter of 0, this returns an intent and sets the
	 * flag. A second call before onCreate returns null because the flag is still set. After
	 * onCreate the counter is 1, so calls keep returning null until onDestroy.
	 */
	static Intent startIntent(Context ctx) {
		Intent requestedIntent = null;
		if (!sm_haveRequest) {
			if (getRunningInstances() <= 0) {
				sm_haveRequest = true;
				requestedIntent = new Intent(ctx,
						WizardMainScreenActivity.class);
			}
		}
		return requestedIntent;
	}

	static int getRunningInstances() {
		return sm_instanceCounter;
	}

	@Override
	protected void onDestroy() {
		// The decrement pairs with the increment in onCreate. The receiver is unregistered only if
		// onCreate created it.
		UrgentSharedData.sm_Environment.DismissToast();
		sm_instanceCounter--;
		if(getPersonalizationProgress != null){
		this.unregisterReceiver(getPersonalizationProgress);
		}
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Counting happens first so startIntent sees this instance as running.
		sm_instanceCounter++;
		sm_haveRequest = false;
		m_iState = intent.getIntExtra("main.state", -1);
		CLog.d("debug.load",
				CoreFacade.DEBUG_PRINT.Format(
						" *****WizardMainScreenActivity-> Showing from stage %d",
						m_iState));

		// A negative workStatus selects the wizard UI. Any other value closes this activity and
		// opens LicenseScreenActivity instead.
		UrgentSharedData.GRANTS.sm_oWebGrantsController.ActivateForContext(
				WizardMainScreenActivity.this, null);

		boolean isInitializ = (UrgentSharedData.GRANTS.sm_oWebGrantsController
				.workStatus() < 0);
		CLog.d("shimi",
				"in WizardMainScreenActivity isInitializ = " + isInitializ
						+ " from = " + intent.getStringExtra("from"));
		if (isInitializ) {
			initUI();

		} else {
			// A content view is set before finishing, even though the license screen replaces this
			// activity.
			setContentView(R.layout.wizard_view);
			finish();
			startActivity(new Intent(this, LicenseScreenActivity.class));
			CLog.d("LicenseScreenActivity",
					"Showing license screen from WizardMainScreenActivity");
		}
		// Converts broadcast counts into a percentage, for example nAdded 3 of nAddEntries 12
		// gives 25. When nAddEntries is 1 or less the bar stays at 0 until the end flag arrives,
		// and the division by zero is never reached.
		getPersonalizationProgress = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				Bundle bundel = intent.getExtras();

				if (bundel != null) {
					int setProgress = 0;
					int nAdded = bundel.getInt("nAdded");
					int nAddEntries = bundel.getInt("nAddEntries");
					if (nAddEntries > 1) {
						setProgress = nAdded * 100 / nAddEntries;
					} else{
						setProgress = 0;
					}
					PersonalizationProgressBar.setIndeterminate(false);
					PersonalizationProgressBar.setProgress(setProgress);
					progressText.setText(setProgress + "%");
					CLog.d("debug.update.personal",
							"in getPersonalizationProgress "
									+ " BroadcastReceiver setProgress= "
									+ setProgress);
					boolean end = bundel.getBoolean("end", false);
					// Completion is either 100 percent or an explicit end extra. Setting
					// inPickInput to 2 and clearing startPersonalization lets the visibility check
					// treat personalization as finished.
					if (setProgress == 100 || end) {
						bottomButtonText.setVisibility(View.VISIBLE);
						progressBarLayout.setVisibility(View.GONE);
						UrgentSharedData.sm_Environment.CustomToast(context
								.getString(R.string.personalization_is_done));
						inPickInput = 2;
						startPersonalization = false;
						initStatus();
					}

				}
			}
		};
		// Listens only for the "PersonalizationProgress" action and stays registered until
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("PersonalizationProgress");
		registerReceiver(getPersonalizationProgress, filter);
		// The listener's callbacks post onto a Handler created with the activity, so the UI
		// updates run on the main thread.
		UrgentSharedData.INTERNATIONALIZATION
				.InterceptWordsImportListening(m_ProgressListener);

	}

	/**
	 * Inflates the wizard layout and caches the views that the progress code uses. The tab setup
	 * runs last because it looks its views up in this content.
	 */
	private void initUI() {
		// ---set the tabcontent as a content view---
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_viewContent = (ViewGroup) inflater.inflate(R.layout.wizard_view, null);
		setContentView(m_viewContent);

		for (int i = 0; i < TABS.length; i++) {
			m_mapTabs.put(i, (ViewGroup) m_viewContent.findViewById(TABS[i]));
		}

		m_finishMessage = (TextView) m_viewContent
				.findViewById(R.id.install_finish_message);
		bottomButtonText = m_viewContent.findViewById(R.id.bottomButtonText);
		progressBarLayout = (FrameLayout) m_viewContent.findViewById(R.id.progressBarLayout);
		PersonalizationProgressBar = (ProgressBar) m_viewContent.findViewById(R.id.progressBar1);
		progressText = (TextView) m_viewContent.findViewById(R.id.progressText);

		// This static preferences handle is later used by saveToShared and
		// getWizardVisibilityStatus.
		btnState = PreferenceManager.getDefaultSharedPreferences(this);

		inOnDestroy = false;
		inPickInput = 0;
		CLog.d("debug.load",
				"********INITUI*********");
		setupTabViews();

	}
	
	private void setupTabViews() {
		// ---instantiate a TabHost---
		tabStates = new tabState[numOfTabs];
		tabBackgrounds = new Drawable[numOfTabs];
		this.tabTitles = new String[numOfTabs];
		this.tabSpecs = new TabHost.TabSpec[numOfTabs];
		this.tabContents = new int[numOfTabs];
		this.tabViews = new View[numOfTabs];
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() must be called before addTab when the TabHost is found by id rather than hosted
		// by a TabActivity.
		tabHost.setup();
		tabHost.getTabWidget().setDividerDrawable(R.drawable.custom_tab_divider);
	
		// Each title doubles as the tab spec tag and the indicator view tag, which processTabTouch
		// compares against.
		tabTitles[0] = "ENABLE";
		tabContents[0] = R.id.tab1Content;
	
		tabTitles[1] = "DEFAULT";
		tabContents[1] = R.id.tab2Content;

		tabTitles[2] = "FINISHED";
		tabContents[2] = R.id.tab3Content;
		int tabNumber = 0;
		// Tabs with empty titles are skipped, but tabNumber still advances, so each index stays
		// aligned with tabContents.
		for (String tabTitle : this.tabTitles) {
			if (tabTitle != null && !"".equals(tabTitle)) {
				// ---create a tab---
				tabViews[tabNumber] = createTabView(tabHost.getContext(),
						tabTitle, 0, null);
				tabViews[tabNumber].setTag(tabTitle);
				tabSpecs[tabNumber] = tabHost
						// Tab title
						.newTabSpec(tabTitle)
						.setIndicator(tabViews[tabNumber])
						// Content container
						.setContent(tabContents[tabNumber]);
				
				ViewGroup tabHeaderView = null;
				if (tabSpecs[tabNumber] != null) {
					// ---add the tab---
					tabHeaderView = (ViewGroup) findViewById(tabContents[tabNumber]);
					if (null != tabHeaderView) {
						int imageResource = 0;
						TextView tvTitle = null;
						tvTitle = (TextView) tabHeaderView.findViewById(R.id.wizard_title);
						if (null != tvTitle) {
							UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
							String[] arrTitle = null;
							if (null != uiBuilder) {
								String[] currentConfig = uiBuilder.getConfigParameters("state_parameters");
								if (null != currentConfig) {
									if (currentConfig[0].equals("phone")) {

										
									}
									if (currentConfig[0].equals("watch")) {

									}
								}
								arrTitle = uiBuilder.getConfigParameters("title");
							}
							imageResource = R.drawable.logo; 
							String label = getResources().getString(R.string.app_name);
							if (null != arrTitle && arrTitle.length > 0) {
								String strKey = arrTitle[0];
								label = strKey;
							}

							tvTitle.setText(label);
							ImageView tabIcon = (ImageView) tabHeaderView.findViewById(R.id.tabIcon);
							if (null != tabIcon) {
								tabIcon.setImageResource(imageResource);
							}
						}
					}
					tabHost.addTab(tabSpecs[tabNumber]);
				}
			}
			tabNumber++;
		}
	
		// States can only be applied after every indicator view exists, because tabSetEnableStates
		// reads tabViews.
		acquireTabState();
	}
	
	/**
	 * One listener serves every touchable view in the tab widget and acts only on ACTION_UP. It
	 * returns false so the touch still reaches the TabHost.
	 */
	private void tabSetOnTouchListeners() {
        //tab enabled
        final View.OnTouchListener l = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    return processTabTouch((String)v.getTag());
                }
                return false;
            }
            
            private boolean processTabTouch(String tag){
                // The first tab opens system settings and polls until the keyboard is enabled. The
                // second runs the picker, and the third closes the wizard.
                if (tabTitles[0].equals(tag)){
						enableIme();
						if (!UrgentSharedData.sm_Environment.checkIfSkEnabled()) {
							breakStopInputLoop = false;
		                    stopInputSettings();
	                    }
                }
                if (tabTitles[1].equals(tag)){
                    pickInput();
                }
                if (tabTitles[2].equals(tag)) {
                    finish();
                }
                return false;
            }
        };
        
        // This runs again each time tabSetEnableStates applies states, so listeners are
        // re-attached after every state change.
        ArrayList<View> tabViews = tabHost.getTabWidget().getTouchables();
        for(View v: tabViews){
            v.setOnTouchListener(l);
        }
    }
	
	/**
	 * Example: {done, enabled, disabled} gives tab 0 the installed icon and disables it, enables
	 * tab 1 and makes it current, and disables tab 2. Only the first enabled tab becomes current.
	 */
	private void tabSetEnableStates(tabState[] states) {
		int tabNumber = 0;
		if (tabBackgrounds == null)
			tabBackgrounds = new Drawable[numOfTabs];
		boolean setFirstTabContent = false;
		for (tabState ts : states) {
			View currentTabView = tabViews[tabNumber];
			if (currentTabView != null) {
				if (ts.equals(tabState.disabled)) {
					tabStates[tabNumber] = tabState.disabled;
					currentTabView.setEnabled(false);
				}
				if (ts.equals(tabState.enabled)) {
					tabStates[tabNumber] = tabState.enabled;
					currentTabView.setEnabled(true);
					if (false == setFirstTabContent) {
						setFirstTabContent = true;
						tabHost.setCurrentTab(tabNumber);
					}
				}
				if (ts.equals(tabState.done)) {
					tabStates[tabNumber] = tabState.done;
					// disabled while tab action is done
					// add done icon instead
					createTabView(tabHost.getContext(), "", R.drawable.lang_installed, currentTabView);
					currentTabView.setEnabled(false);
				}
			}
			tabNumber++;
		}
		// tags are now set, time to wire up the touch listeners to the tab
		// buttons
		tabSetOnTouchListeners();
	}
	
	/**
	 * Inflates custom_tab only when no view is given. Empty text hides the label, and a resource
	 * of 0 hides the image. Called with a title and 0 it shows text only; called with "" and an
	 * icon it shows the icon only.
	 */
	private static View createTabView(Context context, String text, int resource, View view) {
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        }
        if (text != null && !"".equals(text)) {
            TextView tv = (TextView) view.findViewById(R.id.tabsText);
            tv.setTag(text);
            tv.setText(text); //text
            tv.setVisibility(View.VISIBLE);
        } else {
            TextView tv = (TextView) view.findViewById(R.id.tabsText);
            tv.setVisibility(View.GONE);
        }
        if (resource != 0) {
	        ImageView image = (ImageView) view.findViewById(R.id.tabsImageView);
	        image.setImageResource(resource); //resource images
	        image.setVisibility(View.VISIBLE);
        } else {
            ImageView image = (ImageView) view.findViewById(R.id.tabsImageView);
            image.setVisibility(View.GONE);
        } 

        return view;
    }
	
	public void setVisibility() {
	}

	public void setCheck() {
	}

	public void onClick(View v) {
		CLog.d("wizard", "onClick(): " + v.getId());
		boolean isFirstLang = true;
		// Status refresh runs before every button action.
		initStatus();
		switch (v.getId()) {
		case R.id.enableSKBtn:
			enableIme();
			if (!UrgentSharedData.sm_Environment.checkIfSkEnabled()) {
				breakStopInputLoop = false;
				stopInputSettings();
			}
			break;
		case R.id.languagesSKBtn:
		case R.id.moreLanguageBtn:
			// isFirstLang is true when no languages are loaded yet, and the languages screen
			// receives it.
			isFirstLang = UrgentSharedData.INTERNATIONALIZATION.sm_Languages.size() == 0;

			Intent intent = new Intent(WizardMainScreenActivity.this,
					WizardLanguagesActivity.class);
			intent.putExtra("isFirstLang", isFirstLang);
			startActivityForResult(intent, FROM_LANGUAGES);
			break;

		case R.id.defaultSKBtn:
			pickInput();
			break;

		case R.id.personalizationBtn:

			Intent Personalization_intent = new Intent(WizardMainScreenActivity.this,
					Personalization.class);
			startActivityForResult(Personalization_intent,
					FROM_PERSONALIZATION);

			break;
		case R.id.letSnapBtn:
			// Opens the store listing through ACTION_VIEW and records the press in preferences.
			startActivityForResult(
					new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.camera.posters")),
					FROM_LETSNAP);
			saveToShared("letSnapBtn", true);
			break;

		case R.id.shearBtn:
			// Records the press and marks the wizard as started before opening the share screen.
			saveToShared("shearBtn", true);
			AppPreferences.setWizardAlreadyStarted(true);
			Intent ShareIntent = new Intent(getApplicationContext(),
					ShareActivity.class);
			startActivityForResult(ShareIntent, FROM_SHARE);
			break;
		default:
			break;
		}
	}

	void notSupported() {
		// Once this is set, onActivityResult ignores every later result, and only the finish tab
		// stays enabled.
		m_bNotSupported = true;
		tabSetEnableStates(new tabState[] { tabState.disabled,
				tabState.disabled, tabState.enabled });
		m_finishMessage.setText(getResources().getString(
				R.string.install_not_supported_message));
	}

	/**
	 * start the ime settings activity to enable torvivel
	 */
	private void enableIme() {
		// Without an InputMethodManager the picker opens instead. If the settings screen cannot be
		// started (for example, no activity handles the action), the device is treated as
		// unsupported.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (null != imm) {
			try {
				startActivityForResult(new Intent(
						android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS),
						FROM_ACTION_INPUT_METHOD);
			} catch (Exception e) {
				notSupported();
			}
		} else {
			pickInput();
		}

	}

	void acquireTabState() {

		// Example: an enabled keyboard that is also the default yields {done, done, enabled}. A
		// default keyboard that is not enabled yields {enabled, done, enabled}, and tab 0 becomes
		// current.
		tabState[] states = new tabState[] { tabState.enabled,
				tabState.disabled, tabState.disabled };
		if (UrgentSharedData.sm_Environment.checkIfSkEnabled()) {
			states[0] = tabState.done;
			states[1] = tabState.enabled;
		}
		if (UrgentSharedData.sm_Environment.checkIfSkIsDefault()) {
			states[1] = tabState.done;
			states[2] = tabState.enabled;
		}
		tabSetEnableStates(states);
	}

	private void StartPersonalization() {

		// Passes the flags chosen on the personalization screen to the service. The bar stays
		// indeterminate until the first progress update arrives.
		Intent s = new Intent(getApplicationContext(),
				PersonalizationService.class);
		s.putExtra("services", services);
		startService(s);
		inSetPragress = false;
		startProgressBar();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CLog.d("debug.shimi", "in onActivityResult requestCode = " + requestCode);
		if (!m_bNotSupported) {
			switch (requestCode) {
			case FROM_PERSONALIZATION:
				if (resultCode == RESULT_OK) {
					// The services flags come from the personalization screen's result intent.
					services = data.getBooleanArrayExtra("services");
					startPersonalization = true;
					StartPersonalization();
				}
				break;
			case FROM_ACTION_INPUT_METHOD:
				// Returning from system settings advances to the default step only if the keyboard
				// is now enabled; otherwise a toast asks the user to enable it.
				if (!UrgentSharedData.sm_Environment.checkIfSkEnabled()) {
					UrgentSharedData.sm_Environment.CustomToast(getString(R.string.please_enable_torvivel_to_continue));
				} else {
					UrgentSharedData.sm_Environment.DismissToast();
					tabSetEnableStates(new tabState[] { tabState.done, tabState.enabled, tabState.disabled });
				}
				// Stops the polling thread from stopInputSettings on either outcome.
				breakStopInputLoop = true;
				break;

			case FROM_INPUT_METHOD_PIC_INTENT:
				// Closes the progress dialog that pickInput opened before checking the result.
				if (pickInputDialog != null) {
					pickInputDialog.dismiss();
					pickInputDialog.cancel();
				}
				if (!UrgentSharedData.sm_Environment.checkIfSkIsDefault()) {
					UrgentSharedData.sm_Environment.CustomToast(getString(R.string.please_choose_torvivel_as_default_to_continue_));
				} else {
					tabSetEnableStates(new tabState[] { tabState.done,
							tabState.done, tabState.enabled });
				}
				break;

			}
			setCheck();
		}

	}

	private void startProgressBar() {
		// Swaps the bottom button for the bar. The receiver or ProgressSync later turns it
		// determinate.
		bottomButtonText.setVisibility(View.GONE);
		progressBarLayout.setVisibility(View.VISIBLE);

		PersonalizationProgressBar.setProgress(1);
		progressText.setText("0%");
		PersonalizationProgressBar.setIndeterminate(true);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Refocus re-runs the status refresh, for example after returning from system screens.
		initStatus();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CLog.d("debug.exit",
					"=== EXIT ===");

			// The finish tab is enabled once every step is done, or after notSupported; otherwise
			// leaving needs confirmation.
			if (tabStates[2] != tabState.enabled) {
				// Ask before leaving an unfinished setup
				showCloseConfirmationDialog();
			} else {
				finish();
			}
		}
		return false;
	}

	private void showCloseConfirmationDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirmation_title)
				.setMessage(R.string.confirmation_text)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								// Yes records the exit and finishes; No only dismisses the dialog.
								inOnDestroy = true;
								dialogInterface.dismiss();
								System.gc();
								finish();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}).show();
	}

	private void initStatus() {
		setVisibility();
		setCheck();
	}

	private void pickInput() {
		try {

			// Each attempt is counted. The cancelable dialog stays up until onActivityResult or
			// getWizardVisibilityStatus dismisses it.
			inPickInput++;
			pickInputDialog = ProgressDialog.show(WizardMainScreenActivity.this, "",
					getString(R.string.configuring_changes_));
			pickInputDialog.setCancelable(true);
			pickInputDialog.setInverseBackgroundForced(true);
			Intent Personalization_intent = new Intent(WizardMainScreenActivity.this,
					InputMethodPicIntent.class);
			startActivityForResult(Personalization_intent,
					FROM_INPUT_METHOD_PIC_INTENT);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure to start the picker switches the wizard to the unsupported layout.
			notSupported();
		}

	}

	private boolean checkIfLanguageInstaled() {

		// Rescans the language directories before checking how many languages are loaded.
		LanguageInstallManager.discoverDedicatedDirectories();
		return UrgentSharedData.INTERNATIONALIZATION.sm_Languages.size() > 0;

	}

	private void saveToShared(String key, boolean saveOrRemove) {
		String tag = "saveToShared";
		CLog.d(tag, "Entering key = " + key);
		SharedPreferences.Editor btnEditor = btnState.edit();
		// commit writes the value synchronously under the given key.
		btnEditor.putBoolean(key, saveOrRemove).commit();
	}

	public boolean[] getWizardCheckStatus() {
		// Index 0 is whether the keyboard is enabled, and index 1 is whether it is the default.
		boolean[] status = new boolean[2];
		status[0] = UrgentSharedData.sm_Environment.checkIfSkEnabled();
		status[1] = UrgentSharedData.sm_Environment.checkIfSkIsDefault();
		
		CLog.d("shimi", "getWizardCheckStatus = " + Arrays.toString(status));
		return status;

	}

	public boolean[] getWizardVisibilityStatus() {
		// Flags cascade: 0 is always true, 1 needs the keyboard enabled, 2 and 3 also need a
		// language, and 4 to 6 also need the keyboard as default plus either no personalization
		// running or inPickInput above 1. Example: enabled, with a language and as default, but
		// personalization running with inPickInput 1, gives only 0 to 3.
		boolean[] status = new boolean[7];
		boolean LanguagesState = checkIfLanguageInstaled();
		boolean SelectDefaultState = UrgentSharedData.sm_Environment
				.checkIfSkIsDefault();
		UrgentSharedData.sm_Environment
				.checkIfLetSnapInstaled();
		btnState.getBoolean("btnStart", false);

		status[0] = true;

		if (UrgentSharedData.sm_Environment.checkIfSkEnabled()) {
			status[1] = true;
			if (LanguagesState) {
				status[2] = true;
				status[3] = true;

				if (SelectDefaultState) {
					if (pickInputDialog != null) {
						pickInputDialog.dismiss();
						pickInputDialog.cancel();
					}
					CLog.d("debug.shimi", "in getWizardVisibilityStatus startPersonalization = " + startPersonalization +" inPickInput= " + inPickInput);
					if (!startPersonalization
							|| inPickInput > 1) {
						status[4] = true;
						status[5] = true;
						status[6] = true;
					}
				}
			}
		} else {
			// When the keyboard is not enabled, the wizard-started preference is cleared.
			AppPreferences.setWizardAlreadyStarted(false);

		}

		CLog.d("shimi", "getWizardVisibilityStatus = " + Arrays.toString(status));
		return status;

	}

	public void stopInputSettings() {
		// A background thread polls once per second until the keyboard is enabled or the break
		// flag is set. It then closes the activity started with FROM_ACTION_INPUT_METHOD's value,
		// which is the settings screen enableIme opened.
		Thread t = new Thread() {
			public void run() {
				// wait until the keyboard is enabled or the wait is called off
				while (!UrgentSharedData.sm_Environment.checkIfSkEnabled() && !breakStopInputLoop) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						CLog.d("debug.exception",
								"110 Message = " + e.getMessage());
					}
				}
				UrgentSharedData.sm_Environment.DismissToast();
				finishActivity(4447645);
				CLog.d("shimi", "in stopInputSettings ");
			}
		};
		t.start();
	}

	/**
	 * Takes a View so it fits the click-handler signature, and simply finishes.
	 */
	public void exit(View v){
		this.finish();
	}
	class TerminateJob implements Runnable {

		public void run() {
			finish();
		}
	}

	/**
	 * Adapts IProgress callbacks to the progress UI. Loading turns a fraction into a percent both
	 * for its return value and for ProgressSync, for example 0.42 becomes 42.
	 */
	class ProgressListener implements IProgress {

		Handler m_Handler = new Handler();

		@Override
		public void start() {

		}

		@Override
		public int Loading(String sOperation, float fProgress) {
			ProgressSync sync = new ProgressSync(fProgress); 
			m_Handler.post(sync);

			return (int) (100 * fProgress);
		}

		@Override
		public void end() {
			m_Handler.post(new StopSync());
		}

		@Override
		public boolean isActive() {
			return false;
		}

		@Override
		public void forceStop() {

		}

	}

	class StopSync implements Runnable {

		@Override
		public void run() {
			// Runs the same completion steps as the broadcast receiver, so either progress source
			// ends the run the same way.
			bottomButtonText.setVisibility(View.VISIBLE);
			progressBarLayout.setVisibility(View.GONE);
			UrgentSharedData.sm_Environment
					.CustomToast(SKApplication.getInstance().getString(R.string.personalization_is_done));
			inPickInput = 2;
			startPersonalization = false;
			initStatus();

		}
		
	}

	class ProgressSync implements Runnable {

		int iProgress;

		ProgressSync(float f) {
			// The cast truncates, so 0.999 becomes 99. The completion branch below therefore fires
			// only at exactly 1.0; otherwise end() finishes the run through StopSync.
			iProgress = (int) (100 * f);
		}

		@Override
		public void run() {
			PersonalizationProgressBar.setIndeterminate(false);
			PersonalizationProgressBar.setProgress(iProgress);
			progressText.setText(iProgress + " %");
			if (iProgress == 100) {
				bottomButtonText.setVisibility(View.VISIBLE);
				progressBarLayout.setVisibility(View.GONE);
				UrgentSharedData.sm_Environment
						.CustomToast(SKApplication.getInstance().getString(
								R.string.personalization_is_done));
				inPickInput = 2;
				startPersonalization = false;

				initStatus();

			}

		}

	}

}
