/*
 * Shows the keyboard's settings panel as a dialog, fills its controls from persisted values and
 * writes user changes back to them. HandShake stores the bus and registers this object;
 * onSystemLoaded then picks the settings connector and translator, inflates the layout and calls
 * Import, which pairs PROPERTIES[i] with ValueIDs[i] and seeds the matching controls. Display
 * builds the dialog on first use, refreshes every control through setFromPref and shows it. User
 * events reach act through SkOnClickListener or this class's onClick, and act maps each view id to
 * a persisted value, a command or an activity launch. m_Layout, m_Context and m_Values are shared
 * by all of these, so onSystemLoaded must run before Display or any listener.
 */
package services.settings;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import InputMethod.api.thirdparty.com.IGUIElement;
import InputMethod.api.thirdparty.com.ILingual;
import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.com.IPopUpBasedGUI;
import InputMethod.api.thirdparty.com.ISkIMEBus;
import InputMethod.api.thirdparty.com.ISkThirdPartyEvent;
import InputMethod.api.thirdparty.com.IThirdPartyConnectionPoint;
import InputMethod.api.thirdparty.com.IThirdPartyEndHandShake;
import InputMethod.api.thirdparty.com.OperationHelper;

import CyleVel.com.CoreFacade;

import TelvaVel.connector.com.IPersistedValue;
import TelvaVel.connector.com.ISettingsCommand;
import TelvaVel.connector.com.ISettingsConnector;
import TelvaVel.connector.com.SettingsForActivity;
import TelvaVel.connector.com.SupportedIDs;
import TelvaVel.connector.com.TranslatorForActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.wizard.ShareActivity;
import com.si.sk.ime.server.wizard.WizardLanguagesActivity;
import com.sk.ime.wearable.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import sk.tools.connect.IUnknown;

/**
 * Acts as a bus component as well as a GUI element: it answers queryInterface for itself and
 * handles clicks on the two tab toggle buttons directly.
 */
public class SkConnector implements IPopUpBasedGUI, ISkThirdPartyEvent<Context>,
        IThirdPartyEndHandShake, View.OnClickListener
{
	// Key size modes: which of width / height follow the seek bar
	private static final int WITH_HIGHT_IS_CHEKED = 0;
	/**
	 * The key size value is an int[] of {width, height, mode}; getSize builds it, setKeysSizePref
	 * reads the mode back from element 2 to restore the two checkboxes.
	 */
	private static final int WITH_IS_CHEKED = 1;
	private static final int HIGHT_IS_CHEKED = 2;
	private static final int WITH_HIGHT_IS_NOT_CHEKED = 3;
	/**
	 * 50 is the fixed size of a dimension that doesn't follow the seek bar. In Import, a stored
	 * width of 50 means the height drives the bar: {50, 70, HIGHT_IS_CHEKED} sets progress 70,
	 * while {70, 50, WITH_IS_CHEKED} sets 70 from the width.
	 */
	private static final int  Dif50PersentWithPersesnt = 50;

	public static String HOW_TO_URL_ENTRY = "guide_url";
	public static String SUPPORT_URL_ENTRY = "support_url";
	/**
	 * Read through AppContextHolder.get() when the class is initialised, so that holder must
	 * already have a context before SkConnector is first used.
	 */
	private static final String DEFAULT_HOW_TO_URL = AppContextHolder.get()
			.getString(R.string.how_to_video_link);

	/**
	 * Import asks the settings connector for a callback for each of these ids; act uses only
	 * DELETE_WORD.
	 */
	static final String[] COMMANDS = { SupportedIDs.OPERATIONS.DELETE_WORD.ID,
			SupportedIDs.OPERATIONS.HELP.ID };
	/**
	 * Parallel to ValueIDs: the property at index i binds to the control at the same index (index
	 * 1, Transparency, binds to seekbarKeysTransparency). A new entry must go into both arrays at
	 * the same position.
	 */
	static final String[] PROPERTIES = {
			SupportedIDs.LAYOUT.ButtonScale.ID,
			SupportedIDs.LAYOUT.Transparency.ID,
			SupportedIDs.ADVERTISEMENT.Visible.ID, "voice.voice",
			SupportedIDs.LAYOUT.Visible.ID, SupportedIDs.TEXT_FIELD.Visible.ID,
			"input.pure_predictive",
			SupportedIDs.VIBRATE_CLICK.State.ID,
			SupportedIDs.VIBRATE_CLICK.Duration.ID,
			SupportedIDs.PLAY_CLICK.State.ID,
			SupportedIDs.SHOW_SYMBOLOS.State.ID,
			SupportedIDs.NEXT_WORD_P.State.ID, 
			SupportedIDs.GET_LONG_WORDS.State.ID,
			SupportedIDs.AUTO_DETACH.State.ID, 
			SupportedIDs.ONE_LINE_SIDEBAR.State.ID,
			SupportedIDs.AUTO_CORRECTION.State.ID,
			SupportedIDs.MAX_AUTOCORRECT.State.ID,
			SupportedIDs.ONE_LINE_WORD_LIST.State.ID,
			SupportedIDs.SIDE_BAR_UP.State.ID,
			SupportedIDs.PATTERN_IN.State.ID, 
			SupportedIDs.WORD_IN_FIELD.State.ID,
			SupportedIDs.MONKY_FIRST.State.ID
			};

	/**
	 * Indexes 5 and 6 pair with TEXT_FIELD.Visible and input.pure_predictive and hold negative
	 * ids, so Import stores those values under those numbers in m_ControlToValueMap.
	 */
	static final Integer[] ValueIDs = { 
							R.id.seekbarKeysSize,
							R.id.seekbarKeysTransparency,
							R.id.tbAdvertisment,
							R.id.tbTextToSpeech,
							R.id.tbInvisibleKeys,
							-2,
							-3,
							R.id.tbKeysVibration,
							R.id.seekbarClickVolume, 
							R.id.tbKeysSound,
							R.id.tbShowSymbols, 
							R.id.tbNextWordP, 
							R.id.tbShowLongWords,
							R.id.tbAutoDetach, 
							R.id.tbOneLineSideBar,
							R.id.tbAutoCorrection,
							R.id.tbMaxAutoCorrect,
							R.id.tbOneLineWordlist,
							R.id.tbSideBarUp,
							R.id.tbPatternIn,
							R.id.tbWordInField,
							R.id.tbMonkyFirst
							};

    AlertDialog m_settingsDialog;
    /**
     * Created once, on the first Display, and reused; onHide dismisses it without clearing it.
     */
    Dialog m_Window;
    View m_BaseView;
	LayoutInflater m_Inflater;
	/**
	 * One view tree, inflated by whichever of onSystemLoaded or Display runs first; every
	 * findViewById here searches it.
	 */
	ViewGroup m_Layout;
	Context m_Context;
	/**
	 * Set true by Display just before showing, false only after a dismiss succeeds in onHide;
	 * returned by isActive.
	 */
	boolean m_bActive = false;

	/**
	 * Measured heights that selectTab(2) uses to pad the bottom of the layout.
	 */
	int m_heightLeftTab = 0;
	int m_heightRightTab = 0;
	
	/**
	 * Set in HandShake; while it is null, onSystemLoaded falls back to static holders for the
	 * connector and translator.
	 */
	ISkIMEBus m_IBus;
	// API for all system components
	ISettingsConnector m_ISettingsConnector;
	/**
	 * Only obtained through the bus, so it stays null on the fallback path; act checks it before
	 * each requestHide.
	 */
	IMainUIControllerSink m_IMainUISink;
	// API for languages
	ILingual m_ILingual;
	// Acquired languages details
	Hashtable<String, String> m_tblLingualDetails = null;
	// Program components
	Hashtable<String, ISettingsCommand> m_Commands = new Hashtable<String, ISettingsCommand>();
	/**
	 * Keyed by property id; Import stores only properties the connector returned as non-null, so
	 * lookups in act and setDefault can yield null.
	 */
	Hashtable<String, IPersistedValue> m_Values = new Hashtable<String, IPersistedValue>();
	// This is a bridge between UI and values
	Hashtable<Integer, IPersistedValue> m_ControlToValueMap = new Hashtable<Integer, IPersistedValue>();

	/**
	 * Does nothing; all state is filled in by HandShake, onSystemLoaded and Display.
	 */
	public SkConnector() {

	}

	/**
	 * Compares class names ignoring case and returns this for IUnknown, IGUIElement,
	 * ISkThirdPartyEvent, IPopUpBasedGUI or SkConnector itself; any other request, such as
	 * ISettingsConnector, yields null.
	 */
	@Override
	public Object queryInterface(Class c) {
		String sName = c.getName();
		String sClassName =  this.getClass().getName();
		if (!sName.equalsIgnoreCase(IUnknown.class.getName())&&
				!sName.equalsIgnoreCase(IGUIElement.class.getName())&&
				!sName.equalsIgnoreCase(ISkThirdPartyEvent.class.getName())&&
				!sName.equalsIgnoreCase(IPopUpBasedGUI.class.getName())&&
				!sName.equalsIgnoreCase(sClassName))
		{
				return null;
		}
		return this;
	}

	// Import all the system objects and settings
	protected void Import() {

		CLog.d("scaling","*********SkConnector.IMPORT**********");
		// Get elements
		try {

			// Callbacks the connector doesn't provide are left out of m_Commands.
			for (int i = 0; i < COMMANDS.length; i++) {
				ISettingsCommand command = m_ISettingsConnector
						.getCallback(COMMANDS[i]);
				CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
						"SkConnector: onCommand %s %s", COMMANDS[i],
						String.valueOf(command)));
				if (command != null) {
					m_Commands.put(COMMANDS[i], command);
				}
			}

			// Get values. So far we provision with same acquiring method as
			// general
			for (int i = 0; i < PROPERTIES.length; i++) {
				IPersistedValue value = m_ISettingsConnector
						.getPersistedValue(PROPERTIES[i]);
				CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
						"SkConnector: onValue %s = %s", PROPERTIES[i],
						String.valueOf(value)));
				if (value != null) {
					// Bind them to UI elements
					m_Values.put(PROPERTIES[i], value);

					m_ControlToValueMap.put(ValueIDs[i], value);
					// Requires m_Layout to be inflated; onSystemLoaded does that before calling
					// Import, and onShown runs only after the dialog exists.
					View control = m_Layout.findViewById(ValueIDs[i]);
					// Type should be automated too!
					Class type = value.type();
					if (control instanceof SeekBar) {
						SeekBar bar = (SeekBar) control;
						if (type.getName().equalsIgnoreCase(
								Integer.class.getName())) {
							Integer iValue = (Integer) value.get();
							// A negative stored value leaves the seek bar at the progress the
							// layout already has.
							if (iValue.intValue() >= 0)
								bar.setProgress(iValue.intValue());
						}
						if (type.getName().equalsIgnoreCase(int[].class.getName())) {
							int[] iValue = (int[]) value.get();
							CLog.d("scaling","seekbar val="+Arrays.toString(iValue));
							// Width equal to 50 means only the height is scaled, so the bar shows
							// the height; otherwise it shows the width. {-1, 60, 0} changes
							// nothing, since neither test passes.
							if (iValue[0] == Dif50PersentWithPersesnt && iValue[1] >= 0)
								bar.setProgress(iValue[1]);
							else if (iValue[0] >= 0) bar.setProgress(iValue[0]);
						}
					}
					if (control instanceof ToggleButton
							&& type.getName().equalsIgnoreCase(
									Boolean.class.getName())) {
						ToggleButton toggle = (ToggleButton) control;
						Boolean bValue = (Boolean) value.get();
						// The toggle reads as "keys invisible" while the property means visible,
						// so a stored true leaves the toggle unchecked.
						if (toggle.getId() == R.id.tbInvisibleKeys)
							bValue = !bValue;
						toggle.setChecked(bValue);
					}
				}
			}

		} catch (Exception e) {
			// Any exception, such as a value whose type doesn't match its control, ends the whole
			// loop, so properties after it are neither stored nor bound; the error is only logged.
			CLog.d("debug.exception", " Message = " + e.getMessage());

		}

	}

	@Override
	public void onSystemLoaded(Context context) {
		// Stored first because the inflater, the dialog and every activity launch depend on it.
		m_Context = context;
		if (m_IBus == null) {

			try {
				// Fallback when HandShake gave no bus: static holders provide the connector and
				// translator, and m_IMainUISink stays null.
				m_ISettingsConnector = SettingsForActivity.getSettingsConnector();
				m_ILingual = TranslatorForActivity.getTranslator();

			} catch (Exception e) {
				CLog.d("debug.exception", "589 Message = " + e.getMessage());
				CLog.d("debug.bus", CoreFacade.DEBUG_PRINT.Format(
						"[EXC]onSystemLoaded->%s", e.getMessage()));
			}
			
		} else {
			// With a bus, all three interfaces come from it; any of them is null if the bus
			// doesn't provide it.
			m_ISettingsConnector = (ISettingsConnector) m_IBus
					.queryInterface(ISettingsConnector.class);
			m_ILingual = (ILingual) m_IBus.queryInterface(ILingual.class);
			m_IMainUISink = (IMainUIControllerSink) m_IBus
					.queryInterface(IMainUIControllerSink.class);
			CLog.d("debug.bus", CoreFacade.DEBUG_PRINT.Format(
					"settings.imported %s %s",
					String.valueOf(m_ISettingsConnector), String.valueOf(m_ILingual)));
		}

		// Inflater and layout are created only when Display hasn't done so already, so both paths
		// share one view tree.
		if (m_Inflater == null) {
			m_Inflater = (LayoutInflater) m_Context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (m_Layout == null) {
			m_Layout = (ViewGroup) m_Inflater.inflate(
					R.layout.automation_settings, null);
		}
		CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
				" Layout content children %d %s", m_Layout.getChildCount(),
				String.valueOf(m_Layout.findViewById(R.id.toggleBtnContainer))));

		m_tblLingualDetails = m_ILingual.getLanguageAdditionalInfo();
		CLog.d("debug.bus", CoreFacade.DEBUG_PRINT.Format(
				" SETTINGS LOADED ILingual %s table %s",
				String.valueOf(m_ILingual), String.valueOf(m_tblLingualDetails)));
		// Update content
		
		CLog.d("scaling","*********ON_SYSTEM_LOADED**********");
		// Runs last, because it needs both m_ISettingsConnector and m_Layout set above.
		Import();

	}

	@Override
	public void onConfigurationChanged(int iX, int iY) {
		CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
				"settings.OnConfiguratiuonChange %d %d", iX, iY));
		// iY is the height and iX the width, replacing the 800 by 400 defaults below.
		m_iHeight = iY;
		m_iWidth = iX;
	}
	
	@Override
	public void onComponentAdded(Class c) {

	}


	/**
	 * Defaults that hold until the first onConfigurationChanged.
	 */
	int m_iHeight = 800;
	int m_iWidth = 400;

	@Override
	public void onUnload() {

		// Unloading only hides the dialog; the layout and value maps are kept.
		onHide();

	}

	@Override
	public void onHide() {
		try {
			// Before the first Display there is no dialog, so nothing happens and m_bActive keeps
			// its value.
			if (m_Window != null) {
				m_Window.dismiss();
				m_bActive = false;

			}
		} catch (Exception e) {
			CLog.d("debug.exception", "590 Message = " + e.getMessage());
			CLog.d("debug.trace", CoreFacade.DEBUG_PRINT.Format(
					"[EXC]onHide->%s", e.getMessage()));

		}

	}

	/**
	 * o must be a View already attached to a window, since its window token anchors the dialog; it
	 * is used only on the first call, when the dialog is built.
	 */
	@Override
	public void Display(Object o) {
		CLog.d("debug.settings", "!!!SkConnector: Display");
		// Inflates here as well in case onSystemLoaded hasn't run, though m_Context must already
		// be set.
		if (m_Inflater == null) {
			m_Inflater = (LayoutInflater) m_Context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (m_Layout == null) {
			m_Layout = (ViewGroup) m_Inflater.inflate(
					R.layout.automation_settings, null);
		}
		
		// Runs on every Display, so the controls match the persisted values each time the panel
		// opens, not only when it is first built.
		setFromPref(m_Layout);

        View mView = (View)o;
        if (m_Window == null){
			m_Window = new Dialog(m_Context, R.style.Dialog);
			m_Window.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// The width comes from a dimension resource in pixels; the height wraps the content.
			int pixelWidth = (int)m_Context.getResources().getDimension(R.dimen.settings_panel_width);
			
			m_Window.setContentView(m_Layout);
			
			
			Window window = m_Window.getWindow();
			window.setLayout(pixelWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.TOP);
			
			WindowManager.LayoutParams lp = window.getAttributes();
			// The token plus TYPE_APPLICATION_ATTACHED_DIALOG attach the dialog to the window that
			// holds the passed view.
			lp.token = mView.getWindowToken();
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			// The dialog doesn't take over the input method connection while it is shown.
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					
			// Listeners are wired only once, on the view tree that is reused by every later
			// Display.
			connectListners(m_Layout);
			updateProgress = (ProgressBar) m_Layout.findViewById(R.id.updateCheckProgress);
			btnToggleLeft = (Button)m_Layout.findViewById(R.id.settingsBtnToggleLeft); 
			btnToggleRight = (Button)m_Layout.findViewById(R.id.settingsBtnToggleRight); 
			CLog.d("debug.settings", "@SkConnector.display -- s1");
			CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
					"@SkConnector.display -- btnToggleRight->[%s]", String
							.valueOf(btnToggleRight)));
			CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
					"@SkConnector.display -- btnToggleLeft->[%s]", String
							.valueOf(btnToggleLeft)));
			
			// Replaces the SkOnClickListener that connectListners gave these buttons, so tab
			// clicks reach this class's onClick and not act.
			btnToggleLeft.setOnClickListener(this);
			btnToggleRight.setOnClickListener(this);	
			m_Layout.setPadding(20, 10, 10, 10);	
			m_Layout.measure(0, 0);
			// Swiping right shows tab 2, swiping left shows tab 1.
			m_Layout.setOnTouchListener(new OnSwipeTouchListener() {			
			    @Override
			    public void onSwipeRight() {
			        selectTab(2);
			    }

			    @Override
			    public void onSwipeLeft() {
			        selectTab(1);
			    }
			});
			CLog.d("debug.settings", "@SkConnector.display -- 3 --");

			LinearLayout layout = (LinearLayout) m_Layout.findViewById(R.id.layout_tab1);
			LinearLayout layout2 = (LinearLayout) m_Layout.findViewById(R.id.layout_tab2);

			// measure(0, 0) passes unspecified specs, so getMeasuredHeight gives the layout's
			// natural height.
			m_Layout.measure(0, 0);
			m_heightLeftTab = m_Layout.getMeasuredHeight();
			
			m_Layout.measure(0, 0);
			m_heightRightTab = m_Layout.getMeasuredHeight();
		}

		m_bActive = true;
		CLog.d("scaling", "m_bActive = "+ m_bActive);
		// The flag is set before show, so isActive already reports true while the dialog is
		// opening.
		m_Window.show();
	}

	// Set values from preferences.
	private void setFromPref(ViewGroup l) {
		try {
			CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
					"setFromPref ViewGroupChildCount =  %d", l.getChildCount()));
			// Walks the tree depth first, calling setDefault on every view, groups included,
			// before going into a group's children.
			for (int i = 0; i < l.getChildCount(); i++) {
				View v = l.getChildAt(i);
				setDefault(v);
				if (v instanceof ViewGroup || v instanceof ScrollView)
					setFromPref((ViewGroup) v);

			}
		} catch (Exception e) {
			// An exception stops the walk at this level, and sibling views after the failing one
			// are not refreshed.
			CLog.d("debug.exception", "592 Message = " + e.getMessage());
			CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
					"[EXC]connectListners->%s", e.getMessage()));
		}

	}

	/**
	 * Looks up each label key in m_ILingual and writes the text into the matching view; keys whose
	 * view isn't in the layout are skipped by the helpers.
	 */
	private void TranslationOnTheFly() {
		
		TranslateTextView("settings.tvInvisibleKeys", R.id.tvInvisibleKeys);
		TranslateButton("settings.btnHowToVideos", R.id.btnHowToVideos);
		TranslateTextView("settings.tvKeysSize", R.id.tvKeysSize);
		TranslateTextView("settings.tvKeysTransparency", R.id.tvKeysTransparency);
		TranslateTextView("settings.tvKeysVolume", R.id.tvKeysVolume);
		TranslateTextView("settings.tvKeysSound", R.id.tvKeysVibration);
		
		TranslateButton("settings.btnAddOrDeleteWord", R.id.btnAddOrDeleteWord);
		TranslateButton("settings.btnSupport", R.id.btnSupport);

		TranslateTextView("settings.tvTextToSpeech", R.id.tvTextToSpeech);
		TranslateTextView("settings.tvAdvertisment", R.id.tvAdvertisment);
		TranslateButton("settings.btnManageLanguages", R.id.btnManageLanguages);
		TranslateButton("settings.shearBtn", R.id.shearBtn);
		// These ids name toggle buttons, which are TextViews, so TranslateTextView can set their
		// text.
		TranslateTextView("settings.tvShowSymbols", R.id.tbShowSymbols);
		TranslateTextView("settings.tvNextWordP", R.id.tbNextWordP);
		TranslateTextView("settings.tvShowLongWords", R.id.tbShowLongWords);
		TranslateTextView("settings.tvAutoDetach", R.id.tbAutoDetach);
		TranslateTextView("settings.tvOneLineSideBar", R.id.tbOneLineSideBar);
		TranslateTextView("settings.tvtbAutoCorrection", R.id.tbAutoCorrection);
		TranslateTextView("settings.tvMaxAutoCorrect", R.id.tbMaxAutoCorrect);
		TranslateTextView("settings.tvOneLineWordlist", R.id.tbOneLineWordlist);
		TranslateTextView("settings.tvSideBarUp", R.id.tbSideBarUp);
		TranslateTextView("settings.tbPatternIn", R.id.tbPatternIn);
		TranslateTextView("settings.tbWordInField", R.id.tbWordInField);
		TranslateTextView("settings.tbMonkyFirst", R.id.tbMonkyFirst);
		
		
	}

	/**
	 * Falls back to "<ident>" when no translation is found and to "[ident]" when Translate throws;
	 * a found translation gets two leading spaces. For example, an unknown "settings.btnSupport"
	 * shows "<settings.btnSupport>".
	 */
	private void TranslateButton(String ident, int resourceIdent) {
		if (m_Layout == null) {
			CLog.d("debug.settings", "Translate::m_Layout is null");
			return;
		}

		if (m_ILingual == null) {
			CLog.d("debug.settings", "Translate::m_ILingual is null");
			return;
		}

		if (ident == null) {
			CLog.d("debug.settings", "Translate::ident is null");
			return;
		}

		Button button = (Button) m_Layout.findViewById(resourceIdent);
		if (button != null) {
			String text = null;
			try {
				text = m_ILingual.Translate(ident);
				if (text == null) {
					text = "<" + ident + ">";
				}
				button.setText("  " + text);
			} catch (Exception e) {
				text = "[" + ident + "]";
				button.setText(text);
			}

		}
	}

	/**
	 * Same lookup and fallbacks as TranslateButton, without the leading spaces.
	 */
	private void TranslateTextView(String ident, int resourceIdent) {
		if (m_Layout == null) {
			CLog.d("debug.settings", "Translate::m_Layout is null");
			return;
		}

		if (m_ILingual == null) {
			CLog.d("debug.settings", "Translate::m_ILingual is null");
			return;
		}

		if (ident == null) {
			CLog.d("debug.settings", "Translate::ident is null");
			return;
		}

		TextView textView = (TextView) m_Layout.findViewById(resourceIdent);
		if (textView != null) {
			String text = null;
			try {
				text = m_ILingual.Translate(ident);
				if (text == null) {
					text = "<" + ident + ">";
				}
				textView.setText(text);
			} catch (Exception e) {
				text = "[" + ident + "]";
				textView.setText(text);
			}

		}
	}

	/**
	 * @return diagonal of the default display in inches
	 */
	double getDisplayInches() {
		
		// Divides the pixel width and height by the dpi and takes the hypotenuse: 720 by 1280
		// pixels at 320 dpi gives 2.25 and 4 inches, about 4.59 diagonal.
		WindowManager wm = (WindowManager) m_Context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		DisplayMetrics dm = m_Context.getResources().getDisplayMetrics();
		double inchesHeight = displayHeight / dm.xdpi;
		double inchesWidth = displayWidth / dm.xdpi;
		double inchesDisplay = Math.sqrt(Math.pow(inchesHeight, 2) + Math.pow(inchesWidth, 2));
		
		return inchesDisplay;
	}

	/**
	 * Tab 1 shows the first layout with base padding. Tab 2 shows the second and grows the bottom
	 * padding by the height difference, so left 600 and right 400 give a bottom padding of 210.
	 * Any other value changes nothing, as does a layout missing either tab.
	 */
	private void selectTab(int tab) {
		LinearLayout layout1 = (LinearLayout) m_Layout.findViewById(R.id.layout_tab1);
		LinearLayout layout2 = (LinearLayout) m_Layout.findViewById(R.id.layout_tab2);
		
		if( (layout1!=null)&&(layout2!=null) ){
			CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
					"@Select tab -> [%d]", tab));
			switch (tab) {
			case 1:
				
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				m_Layout.setPadding(20, 10, 10, 10);	
				break;
			case 2:

				layout1.setVisibility(View.GONE);				
				layout2.setVisibility(View.VISIBLE);
				m_Layout.setPadding(20, 10, 10, 
						m_heightLeftTab - m_heightRightTab + 10);
				break;
			}
		}
	}

	/**
	 * Gives each control an SkOnClickListener keyed by its own id, by control kind: clicks for
	 * buttons, images and LinearLayouts, selection for spinners, progress for seek bars. It goes
	 * into every nested group.
	 */
	private void connectListners(ViewGroup l) {
		try {
			CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
					"connect listeneters %d", l.getChildCount()));
			for (int i = 0; i < l.getChildCount(); i++) {
				View v = l.getChildAt(i);
				// A radio group's change passes the checked view's id to selectTab.
				if (v instanceof RadioGroup) {
					RadioGroup rg = (RadioGroup) v;
					rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							selectTab(checkedId);
						}
					});

				} else if (v instanceof Button) {
					Button btn = (Button) v;
					btn.setOnClickListener(new SkOnClickListener(v.getId(), true));
				} else if (v instanceof Spinner) {
					Spinner spn = (Spinner) v;
					spn.setOnItemSelectedListener(new SkOnClickListener(v.getId(),
							null));
				} else if (v instanceof SeekBar) {
					SeekBar seekBar = (SeekBar) v;
					seekBar.setOnSeekBarChangeListener(new SkOnClickListener(v.getId(),
							null));
				} else if (v instanceof ImageView) {
					ImageView image = (ImageView) v;
					image.setOnClickListener(new SkOnClickListener(v.getId(), true));

				} else if (v instanceof ViewGroup || v instanceof ScrollView) {
					// LinearLayouts are clickable too, so whole rows such as LLDefaultKeysSize
					// reach act before their children are wired.
					if (v instanceof LinearLayout) {
						LinearLayout ll = (LinearLayout) v;
						ll.setOnClickListener(new SkOnClickListener(v.getId(),
								null));
						CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
								"connect listeneters id =  %d", ll.getId()));
					}
					connectListners((ViewGroup) v);
				}
			}
			// Looked up from the root on every level of the recursion, so the exit button's
			// listener is replaced once per nested group; it also replaces the SkOnClickListener
			// the loop gave it.
			Button exitPrefBtn = (Button) m_Layout.findViewById(R.id.exitPrefBtn);
			exitPrefBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					closeSetings();
				}
			});

		} catch (Exception e) {
			CLog.d("debug.exception", "592 Message = " + e.getMessage());
			CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
					"[EXC]connectListners->%s", e.getMessage()));
		}

	}

	/**
	 * One adapter for click, seek bar and spinner events; each forwards its stored id and a value
	 * to act. m_value is stored but not read by these handlers.
	 */
	class SkOnClickListener implements AdapterView.OnItemSelectedListener,
			View.OnClickListener,
			android.widget.SeekBar.OnSeekBarChangeListener {
		private int m_id;
		private Object m_value;

		public SkOnClickListener(int id, Object control) {
			this.m_id = id;
			this.m_value = control;
			CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
					"constracting SkOnClickListener id =  %d", m_id));

		}

		@Override
		public void onClick(View v) {
			CLog.d("debug.settings", "onClick()-> ID: " + v.getId() + " m_id = " + m_id);
			// An image click sends 50, the midpoint, which resets the key size when the icon's id
			// reaches act.
			if (v instanceof ImageView) {
				act(m_id, 50);
			} else {
				// Toggle buttons send their new checked state; any other clicked view sends true.
				Boolean value = true;
				if (v instanceof ToggleButton) {
					ToggleButton btn = (ToggleButton) v;
					value = btn.isChecked();
				}
				act(m_id, value);
			}

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Called for progress set from code as well as by the user, so setProgress in Import,
			// setSize or setDefault also reaches act and writes the value back.
			act(m_id, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int where,
				long id) {
			act(m_id, where);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// -1 tells act that nothing is selected.
			act(m_id, -1);
		}
	};

	private void closeSetings() {
	}

	// //////////////////////////////////////
	// IGUIElement

	@Override
	public void Hide() {

		// Same as onHide.
		onHide();
	}

	@Override
	public void HandShake(IUnknown gates) {

		// Must come before onSystemLoaded for the bus path to be used. gates must supply both the
		// bus and a connection point; the object subscribes to class load events with no extra
		// classes and then aggregates itself into the bus.
		try {
			CLog.d("debug.bus", "SKConnector.connected Handshake");
			// The expectation is to provide IMEBus as Gates
			m_IBus = (ISkIMEBus) gates.queryInterface(ISkIMEBus.class);
			CLog.d("debug.bus", "SKConnector. Handshake 2");
			IThirdPartyConnectionPoint IConnectionPoint = (IThirdPartyConnectionPoint) gates
					.queryInterface(IThirdPartyConnectionPoint.class);
			// the communication is unilateral so far. Under preparations for
			// bilateral

			IConnectionPoint.SubscribeClassLoadEvents(SkConnector.class,
					new Class[] {}, this);
			CLog.d("debug.bus", "SKConnector.connected m_IConnctionPoint..");

			m_IBus.Aggregate(this, SkConnector.class);

		} catch (Exception e) {
			// A failure after m_IBus is set leaves the bus stored even if the subscription or
			// aggregation did not happen.
			CLog.d("debug.exception", "593 Message = " + e.getMessage());
			CLog.d("debug.bus", CoreFacade.DEBUG_PRINT.Format(
					"[EXC]HandShake->%s", e.getMessage()));

		}

	}

	@Override
	public String[] requiredClasses() {

		return null;
	}

	@Override
	public String[] requiredClassData() {

		return null;
	}

	private void act(int id, Object value) {
		CLog.d("debug.settings", new StringBuilder().append("in act  id = ")
				.append( id).toString());
		IPersistedValue persistedValue = null;

		// Preloaded for the tbInvisibleKeys case; the other cases replace it with their own
		// lookup.
		persistedValue = m_Values.get(SupportedIDs.LAYOUT.Visible.ID);

		switch (id) {

		case R.id.btnHowToVideos: {
			CLog.d("debug.settings.press", "in btnHowToVideos ");
			String how_to_video_link;

			how_to_video_link = SkConnector.DEFAULT_HOW_TO_URL;

			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that is not an
			// Activity; the main UI is hidden first when a sink is present.
			Intent LaunchBrowserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(m_Context.getResources().getString(
							R.string.how_to_video_link_from_website)));
			LaunchBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {

				if (m_IMainUISink != null) {
					m_IMainUISink.requestHide();

				}

				m_Context.startActivity(LaunchBrowserIntent);

			} catch (Exception e) {
				CLog.d("debug.exception", "595 Message = " + e.getMessage());
			}

		}
			break;
		case R.id.seekbarClickVolume: {
			// The click volume seek bar's progress is stored under VIBRATE_CLICK.Duration.
			persistedValue = m_Values
					.get(SupportedIDs.VIBRATE_CLICK.Duration.ID);
			if (persistedValue != null) {
				persistedValue.set(value);
			}
		}

			break;

		// Resets key size to 50, shown as "100%", storing {50, 50, WITH_IS_CHEKED}. Because
		// setSize moves the bar before storing, a progress listener may store a checkbox-based
		// value first; this array, stored last, wins.
		case R.id.LLDefaultKeysSize:
		case R.id.icon_frame:
		case R.id.tvKeysSize:
			setSize(50,new int[] {50, 50,WITH_IS_CHEKED});
			break;
		case R.id.seekbarKeysSize: {
			// getSize reads the two checkboxes: progress 70 with only width checked gives {70, 50,
			// WITH_IS_CHEKED}, shown as "140%".
			int progress = (Integer) value;
			int[] params = getSize(m_Layout, progress, id);
			CLog.d(
					"debug.settings.press",
					new StringBuilder()
							.append(" in case R.id.seekbarKeysSize: params =")
							.append(Arrays.toString(params))
							.append(" progress = ").append(progress)
							.toString());
			setSize(progress, params);
		}

		break;


		case R.id.seekbarKeysTransparency:
			
			int progressTran = (Integer) value;	
			
			// Converts progress to a percent label by dividing by 2.55555 and rounding: 255 gives
			// 99.78, shown as "100%", and 128 gives "50%". The raw progress is what gets stored.
			int alfa = (int)Math.round(progressTran /2.55555); 
			TextView ProgressText = (TextView) m_Layout.findViewById(R.id.TextViewSeekbarKeysTransparency);
			if(ProgressText!=null){
				ProgressText.setText( alfa+"%");
			}
			
			persistedValue = m_Values.get(SupportedIDs.LAYOUT.Transparency.ID);
			if (persistedValue != null)
				persistedValue.set(value);
			break;

		case R.id.tbMaxAutoCorrect: {

			persistedValue = m_Values
					.get(SupportedIDs.MAX_AUTOCORRECT.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbOneLineWordlist: {

			persistedValue = m_Values
					.get(SupportedIDs.ONE_LINE_WORD_LIST.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbPatternIn: {

			persistedValue = m_Values
					.get(SupportedIDs.PATTERN_IN.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbWordInField: {

			persistedValue = m_Values
					.get(SupportedIDs.WORD_IN_FIELD.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbOneLineSideBar: {

			persistedValue = m_Values
					.get(SupportedIDs.ONE_LINE_SIDEBAR.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbSideBarUp: {

			persistedValue = m_Values.get(SupportedIDs.SIDE_BAR_UP.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbInvisibleKeys: {
			if (persistedValue != null) {
				CLog.d("settings", String.format(
						"@@@SupportedIDs.LAYOUT.Visible.ID->[set]->%s", Boolean
								.toString((Boolean) value)));
				// Stored inverted because the toggle means invisible: a checked toggle stores
				// Visible false.
				persistedValue.set(!(Boolean)value);
			}
		}

			break;

		case R.id.btnManageLanguages: {
			CLog.d("debug.settings.press", "in btnManageLanguages ");
			// Closes the settings dialog, then the main UI, before opening the languages activity.
			onHide();
			Intent LanguagesIntent = new Intent(AppContextHolder.get(),
					WizardLanguagesActivity.class);
			LanguagesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {

				if (m_IMainUISink != null) {
					m_IMainUISink.requestHide();

				}

				m_Context.startActivity(LanguagesIntent);

			} catch (Exception e) {
				CLog.d("debug.exception", "596 Message = " + e.getMessage());
			}

		}

			break;

		case R.id.btnAddOrDeleteWord: {
			String actionOnClickListner = "";
			ISettingsCommand command = m_Commands
					.get(SupportedIDs.OPERATIONS.DELETE_WORD.ID);
			CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
					"Delete Word Command Interface %s", String.valueOf(command)));
			// Passes an empty action string and the click value, true for a plain button, to the
			// DELETE_WORD command.
			command.act(actionOnClickListner, value);

		}
			break;

		case R.id.btnSupport: {

			String support_link = "";

			// The support button opens the user_guide_link resource in a browser, hiding the main
			// UI first when possible.
			support_link = m_Context.getResources().getString(
					R.string.user_guide_link);

			Intent LaunchBrowserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(support_link));
			LaunchBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {

				if (m_IMainUISink != null) {
					m_IMainUISink.requestHide();

				}
				m_Context.startActivity(LaunchBrowserIntent);

			} catch (Exception e) {
				CLog.d("debug.exception", "597 Message = " + e.getMessage());
			}

		}
			break;

		case R.id.tbTextToSpeech: {

			persistedValue = m_Values.get("voice.voice");
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;
		case R.id.tbAdvertisment: {
			persistedValue = m_Values.get(SupportedIDs.ADVERTISEMENT.Visible.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbKeysVibration: {

			persistedValue = m_Values.get(SupportedIDs.VIBRATE_CLICK.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbNextWordP: {
			persistedValue = m_Values.get(SupportedIDs.NEXT_WORD_P.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbShowLongWords: {

			persistedValue = m_Values
					.get(SupportedIDs.GET_LONG_WORDS.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbShowSymbols: {

			persistedValue = m_Values.get(SupportedIDs.SHOW_SYMBOLOS.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbAutoDetach: {

			persistedValue = m_Values.get(SupportedIDs.AUTO_DETACH.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.tbAutoCorrection: {

			persistedValue = m_Values
					.get(SupportedIDs.AUTO_CORRECTION.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		
		case R.id.tbMonkyFirst: {

			persistedValue = m_Values
					.get(SupportedIDs.MONKY_FIRST.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;
			
		case R.id.tbKeysSound: {

			persistedValue = m_Values.get(SupportedIDs.PLAY_CLICK.State.ID);
			if (persistedValue != null)
				persistedValue.set(value);
		}

			break;

		case R.id.shareLayout: {

			// Opens ShareActivity as a new task, outside the try block used by the other launches.
			closeSetings();
			CLog.d("debug.settings.press", "in shearBtn ");
			Intent ShareIntent = new Intent(AppContextHolder.get(),
					ShareActivity.class);
			ShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_Context.startActivity(ShareIntent);

		}
			break;

		}
	};

	/**
	 * The label shows progress times two, so 50 shows "100%". Moving the bar can re-enter act
	 * through its listener before params is stored, and the value stored here is the one that
	 * remains.
	 */
	private void setSize(int progress,int[] params) {
		
		TextView ProgressText = (TextView) m_Layout.findViewById(R.id.TextViewSeekbarKeysSize);
		ProgressText.setText( (progress*2)+"%");
		IPersistedValue persistedValue = null;
		SeekBar seekbarKeysSize = (SeekBar) m_Layout.findViewById(R.id.seekbarKeysSize);
		seekbarKeysSize.setProgress(progress);
		persistedValue = m_Values.get(SupportedIDs.LAYOUT.ButtonScale.ID);
		if (persistedValue != null) {
			
			CLog.d("scaling", "in persistedValue != null  params[0] =  "+params[0]
					+" params[1]"+params[1]+ "params[2]"+params[2] );
			persistedValue.set(params);
		}
		return;
	}

	private int[] getSize(ViewGroup layout, int progress, int id) {

		CheckBox KeysSizeHightCheckBox = (CheckBox) layout
				.findViewById(R.id.KeysSizeHightCheckBox);
		CheckBox KeysSizeWithCheckBox = (CheckBox) layout
				.findViewById(R.id.KeysSizeWithCheckBox);
		boolean reSizeHight, reSizeWith;
		reSizeHight = KeysSizeHightCheckBox.isChecked();
		reSizeWith = KeysSizeWithCheckBox.isChecked();

		 // Both checked gives {p, p, 0}; width only {p, 50, 1}; height only {50, p, 2}; neither
		 // {50, 50, 3}. For example, progress 30 with only height checked gives {50, 30,
		 // HIGHT_IS_CHEKED}.
		 return ((reSizeHight == true) && (reSizeWith == true))  ? new int[] { progress,	progress, WITH_HIGHT_IS_CHEKED }
		        : (reSizeWith == true) ? new int[] { progress, 50 ,WITH_IS_CHEKED } 
		         : (reSizeHight == true) ? new int[] { 50, progress ,HIGHT_IS_CHEKED }
		                 : new int[] { 50, 50 ,WITH_HIGHT_IS_NOT_CHEKED };

	}

	/**
	 * Sets one view from its persisted value, or from the value's default when get() returns null.
	 * Only values that Import put in m_Values are applied, and views with other ids are just
	 * logged.
	 */
	private void setDefault(View v) {

		int id = v.getId();

		CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
				"@(-)setDefault v.id = [%d]", id));
		
		IPersistedValue persistedValue = null;
		if (id == R.id.tbInvisibleKeys) {

			persistedValue = m_Values.get(SupportedIDs.LAYOUT.Visible.ID);
			if (persistedValue != null) {
				ToggleButton tbInvisibleKeys = (ToggleButton) v;
				if (persistedValue.get() != null) {
					// Inverted, as in Import, because the toggle means keys invisible.
					tbInvisibleKeys.setChecked(!(Boolean) persistedValue.get());
				} else {
					tbInvisibleKeys.setChecked(!(Boolean) persistedValue.getDefault());
				}
			}

		} else if (id == R.id.seekbarKeysSize) {
			// Key size also needs its two checkboxes and label restored, so it has its own method.
			setKeysSizePref(v);
			
		} else if (id == R.id.seekbarKeysTransparency) {

			persistedValue = m_Values.get(SupportedIDs.LAYOUT.Transparency.ID);
			if (persistedValue != null) {
				SeekBar seekbarKeysTransparency = (SeekBar) v;
				if (persistedValue.get() != null) {
					seekbarKeysTransparency.setProgress((Integer) persistedValue
							.get());
				} else {
					seekbarKeysTransparency.setProgress((Integer) persistedValue
							.getDefault());
				}
			}

		} else if (id == R.id.tbTextToSpeech) {

			persistedValue = m_Values.get("voice.voice");
			if (persistedValue != null) {
				ToggleButton tbTextToSpeech = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbTextToSpeech.setChecked((Boolean) persistedValue.get());
				} else {
					tbTextToSpeech.setChecked((Boolean) persistedValue.getDefault());
				}
			}

		} else if (id == R.id.tbAdvertisment) {

			persistedValue = m_Values.get(SupportedIDs.ADVERTISEMENT.Visible.ID);
			if (persistedValue != null) {
				ToggleButton tbAdvertisment = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbAdvertisment.setChecked((Boolean) persistedValue.get());
				} else {
					tbAdvertisment.setChecked((Boolean) persistedValue.getDefault());
				}
			}

		} else if (id == R.id.tbKeysVibration) {

			persistedValue = m_Values.get(SupportedIDs.VIBRATE_CLICK.State.ID);
			if (persistedValue != null) {
				ToggleButton tbKeysVibrate = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbKeysVibrate.setChecked((Boolean) persistedValue.get());
				} else {
					tbKeysVibrate.setChecked((Boolean) persistedValue.getDefault());
				}
			}

		} else if (id == R.id.tbKeysSound) {

			persistedValue = m_Values.get(SupportedIDs.PLAY_CLICK.State.ID);
			if (persistedValue != null) {
				ToggleButton tbKeysSound = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbKeysSound.setChecked((Boolean) persistedValue.get());
				} else {
					tbKeysSound.setChecked((Boolean) persistedValue.getDefault());
				}
			}

		} else if (id == R.id.tbShowSymbols) {

			persistedValue = m_Values.get(SupportedIDs.SHOW_SYMBOLOS.State.ID);
			if (persistedValue != null) {
				ToggleButton tbShowSymbols = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbShowSymbols.setChecked((Boolean) persistedValue.get());
				} else {
					tbShowSymbols.setChecked((Boolean) persistedValue
							.getDefault());
				}
			}

		} else if (id == R.id.tbNextWordP) {

			persistedValue = m_Values.get(SupportedIDs.NEXT_WORD_P.State.ID);
			if (persistedValue != null) {
				ToggleButton tbNextWordP = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbNextWordP.setChecked((Boolean) persistedValue.get());
				} else {
					tbNextWordP.setChecked((Boolean) persistedValue.getDefault());
				}
			}

		} else if (id == R.id.tbAutoCorrection) {

			persistedValue = m_Values.get(SupportedIDs.AUTO_CORRECTION.State.ID);
			if (persistedValue != null) {
				ToggleButton tbAutoCorrection = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbAutoCorrection.setChecked((Boolean) persistedValue.get());
				} else {
					tbAutoCorrection.setChecked((Boolean) persistedValue
							.getDefault());
				}
			}

		} else if (id == R.id.tbShowLongWords) {

			persistedValue = m_Values.get(SupportedIDs.GET_LONG_WORDS.State.ID);
			if (persistedValue != null) {
				ToggleButton tbShowLongWords = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbShowLongWords.setChecked((Boolean) persistedValue.get());
				} else {
					tbShowLongWords.setChecked((Boolean) persistedValue
							.getDefault());
				}
			}

		} else if (id == R.id.tbAutoDetach) {

			persistedValue = m_Values.get(SupportedIDs.AUTO_DETACH.State.ID);
			if (persistedValue != null) {
				ToggleButton tbAutoDetach = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbAutoDetach.setChecked((Boolean) persistedValue.get());
				} else {
					tbAutoDetach
							.setChecked((Boolean) persistedValue.getDefault());
				}
			}

		}else if (id == R.id.tbAutoDetach) {

			persistedValue = m_Values.get(SupportedIDs.MAX_AUTOCORRECT.State.ID);
			if (persistedValue != null) {
				ToggleButton tbPro = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbPro.setChecked((Boolean) persistedValue.get());
				} else {
					tbPro.setChecked((Boolean) persistedValue.getDefault());
				}
			}

		}else if (id == R.id.tbOneLineWordlist) {

			persistedValue = m_Values.get(SupportedIDs.ONE_LINE_WORD_LIST.State.ID);
			if (persistedValue != null) {
				ToggleButton tbOneLineWordlist = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbOneLineWordlist.setChecked((Boolean) persistedValue.get());
				} else {
					tbOneLineWordlist.setChecked((Boolean) persistedValue.getDefault());
				}
			}

		}else if (id == R.id.tbMaxAutoCorrect) {

			persistedValue = m_Values.get(SupportedIDs.MAX_AUTOCORRECT.State.ID);
			if (persistedValue != null) {
				ToggleButton tbMaxAutocorrect = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbMaxAutocorrect.setChecked((Boolean) persistedValue.get());
				} else {
					tbMaxAutocorrect.setChecked((Boolean) persistedValue.getDefault());
				}
			}

		} else if (id == R.id.tbSideBarUp) {

			persistedValue = m_Values.get(SupportedIDs.SIDE_BAR_UP.State.ID);
			if (persistedValue != null) {
				ToggleButton tbSideBarUp = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbSideBarUp.setChecked((Boolean) persistedValue.get());
				} else {
					tbSideBarUp.setChecked((Boolean) persistedValue.getDefault());
				}
			}
		} else if (id == R.id.tbPatternIn) {

			persistedValue = m_Values.get(SupportedIDs.PATTERN_IN.State.ID);
			if (persistedValue != null) {
				ToggleButton tbPatternIn = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbPatternIn.setChecked((Boolean) persistedValue.get());
				} else {
					tbPatternIn.setChecked((Boolean) persistedValue.getDefault());
				}
			}
		} else if (id == R.id.tbWordInField) {

			persistedValue = m_Values.get(SupportedIDs.WORD_IN_FIELD.State.ID);
			if (persistedValue != null) {
				ToggleButton tbWordInField = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbWordInField.setChecked((Boolean) persistedValue.get());
				} else {
					tbWordInField.setChecked((Boolean) persistedValue.getDefault());
				}
			}
		} else if (id == R.id.tbMonkyFirst) {

			persistedValue = m_Values.get(SupportedIDs.MONKY_FIRST.State.ID);
			if (persistedValue != null) {
				ToggleButton tbMonkyFirst = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbMonkyFirst.setChecked((Boolean) persistedValue.get());
				} else {
					tbMonkyFirst.setChecked((Boolean) persistedValue.getDefault());
				}
			}
		} else if (id == R.id.tbOneLineSideBar) {

			persistedValue = m_Values.get(SupportedIDs.ONE_LINE_SIDEBAR.State.ID);
			if (persistedValue != null) {
				ToggleButton tbOneLineSideBar = (ToggleButton) v;
				if (persistedValue.get() != null) {
					tbOneLineSideBar.setChecked((Boolean) persistedValue.get());
				} else {
					tbOneLineSideBar.setChecked((Boolean) persistedValue.getDefault());
				}
			}
		} else if (id == R.id.seekbarClickVolume) {

			// The click volume bar shows the VIBRATE_CLICK.Duration value, the same key act writes
			// it to.
			persistedValue = m_Values.get(SupportedIDs.VIBRATE_CLICK.Duration.ID);
			if (persistedValue != null) {
				SeekBar seekbarClickVolume = (SeekBar) v;
				if (persistedValue.get() != null) {
					seekbarClickVolume.setProgress((Integer) persistedValue
							.get());

				} else {
					seekbarClickVolume.setProgress((Integer) persistedValue
							.getDefault());

				}
			}

		} else {
			CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format(
					"@(!)setDefault v.id = [%d]", id));

		}
		CLog.d("debug.settings", CoreFacade.DEBUG_PRINT.Format("@(+)setDefault v.id = [%d]", id));
	}

	/**
	 * Restores the checkboxes from the stored mode, puts the height on the bar in HIGHT mode and
	 * the width otherwise, and updates the label. Stored {50, 70, 2} checks height only, sets
	 * progress 70 and shows "140%".
	 */
	private void setKeysSizePref(View v) {
		IPersistedValue persistedValue;
		
		CheckBox KeysSizeHightCB =  (CheckBox) m_Layout.findViewById(R.id.KeysSizeHightCheckBox);
		CheckBox KeysSizeWithCB = (CheckBox) m_Layout.findViewById(R.id.KeysSizeWithCheckBox);
		
		boolean isHightCheked = false;
		boolean isWithCheked = false;
		persistedValue = m_Values.get(SupportedIDs.LAYOUT.ButtonScale.ID);
		if (persistedValue != null) {			
			TextView ProgressText = (TextView) m_Layout.findViewById(R.id.TextViewSeekbarKeysSize);
			SeekBar seekbarKeysSize = (SeekBar) v;
			if (persistedValue.get() != null) {

				int[] arrPersistedValue = (int[]) persistedValue.get();		
				// Arrays with no mode element leave the checkboxes, bar and label as they are.
				if(arrPersistedValue.length>2) 
				{
					switch (arrPersistedValue[2]) {
					case WITH_HIGHT_IS_CHEKED :
						isHightCheked = true;
						isWithCheked = true;
						break;
					case WITH_IS_CHEKED :
						isHightCheked = false;
						isWithCheked = true;
						break;
					case HIGHT_IS_CHEKED :
						isHightCheked = true;
						isWithCheked = false;
						break;
					case WITH_HIGHT_IS_NOT_CHEKED :
						isHightCheked = false;
						isWithCheked = false;
						break;
					}
					KeysSizeHightCB.setChecked(isHightCheked);
					KeysSizeWithCB.setChecked(isWithCheked);						
					CLog.d("debug.settings", "@*********   in setKeysSizePref  arrPersistedValue = "+ Arrays.toString(arrPersistedValue)) ;
					int sizeProgress = (arrPersistedValue[2] == HIGHT_IS_CHEKED) ? arrPersistedValue[1] : arrPersistedValue[0];
					seekbarKeysSize.setProgress(sizeProgress);
					ProgressText.setText((sizeProgress*2)+"%");
					// Sends the restored progress through act, which rebuilds the array from the
					// checkboxes just set and stores it again, here {50, 70, 2}.
					act(v.getId(),seekbarKeysSize.getProgress() );
				}
				
			} else {				
				// With no stored value the default's first element drives the bar and label, and
				// the checkboxes keep their layout state.
				int[] arrPersistedDefaultValue = (int[]) persistedValue.getDefault();		
				seekbarKeysSize.setProgress(arrPersistedDefaultValue[0]);
				ProgressText.setText((arrPersistedDefaultValue[0]*2)+"%");
			}
		}
	}

    @Override
    public void setBaseView(View Base) {
        // Stored only; Display takes its window token from its own argument.
        m_BaseView = Base;
    }

    @Override
    public void useThisPopup(PopupWindow popup) {
    }
    @Override
    public void setPositionHints(int iX, int iY) {

    }

    private void setSelected(Button img)
    {
        // The selected look is the pressed background color with black text; setNotSelected uses a
        // transparent background with white text.
        img.setBackgroundColor(m_Context.getResources().getColor(R.color.btn_background_pressed));
        img.setTextColor(Color.BLACK);
    }

    private void setNotSelected(Button img)
    {
        img.setBackgroundColor(Color.TRANSPARENT);
        img.setTextColor(Color.WHITE);
    }

    private Handler handler;
    private Button btnToggleLeft;
    private Button btnToggleRight;

    private ProgressBar updateProgress;
    @Override
    public void onClick(View v) {

        CLog.d("debug.settings","onClick()-> ID: " + v.getId());
        switch (v.getId()) {
		// Pressing the left toggle gives the right button the selected look and shows tab 1; the
		// right toggle does the reverse.
		case R.id.settingsBtnToggleLeft:
			setNotSelected(btnToggleLeft);
			setSelected(btnToggleRight);
			selectTab(1);

			break;

		case R.id.settingsBtnToggleRight:
			setSelected(btnToggleLeft);
			setNotSelected(btnToggleRight);
			selectTab(2);

			break;

		}

    }

    @Override
    public void onShown() {

    	CLog.d("scaling","*********SkConnector.OnShown**********");
		// Re-imports on every show, so bindings and controls pick up values that changed while the
		// panel was hidden; existing map entries are replaced under the same keys.
		Import();
    }

	@Override
	public void interfaceRequest(Class c, ArrayList<Object> collector) {
		// Collection of interfaces for the bus is left to OperationHelper.
		OperationHelper.handleCollectEvent(this,c,collector);
	}


	@Override
	public boolean isActive() {
		return m_bActive;
	}

}
