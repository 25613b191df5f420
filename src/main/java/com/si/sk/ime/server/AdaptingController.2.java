package com.si.sk.ime.server;
import AndroidBridge.DebugToast;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;
import AndroidBridge.utils.load_persist.pref.LoadPersist;

import RalveNex.com.CoreAdapter;
import RalveNex.com.ICoreLoader;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;
import RalveNex.com.SharedPropertyPage;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import bridalia.com.ThreadPooling;
import com.si.sk.ime.server.wizard.WizardLanguagesActivity;
import com.sk.ime.wearable.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import utils.reflected.InjectService;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.SharedProperty;
import utils.reflected.inject_auto;
import utils.resources.Reflection;
import utils.resources.roleInView;

@ModelController
@PassiveInstance
@roleInView(role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements IOnCommand, IOnSizeChanged, IOnProcessingResult,
		View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor {

	ViewGroup m_root;

	/**
	 * Static, so it is shared by all instances of the service. Once it is true,
	 * InitSingletoneClerks is not called again.
	 */
	static boolean sm_bSingletonesOk = false;

	static CoreAdapter m_RalveNex;

	ClipboardManager m_Clipboard;

	@InjectService
	ICoreLoader m_ICoreLoader;

	PopupAsync m_PopupSync;

	TriggeredTasks m_TriggeredTasks = new TriggeredTasks();

	TriggerDrivenJobs m_TriggeredJobs = new TriggerDrivenJobs();

	@SharedProperty(sharingID = "config.properties.screen_manager.wndIME")
	Window Parent;

	@inject_auto
	SkScreenManager m_ScreenManager = null;

	long m_lLastEntry;

	boolean m_bLoadMessageFromQ;

	boolean sm_bInit;

	@Override
	public void onBindInput() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("override", " in onBindInput ");
		super.onBindInput();
	}

	class PopupAsync {
		/**
		 * The Handler binds to the looper of the thread that constructs PopupAsync.
		 */
		Handler m_Handler = new Handler();
		int m_Attempts = 0;
		int m_iOperation = 0;
		boolean m_bDlgShown = false;
		ArrayList<Runnable> mQ = new ArrayList<Runnable>();

		/**
		 * Unlike FunctionalReset, this also clears m_bDlgShown.
		 */
		void SessionReset() {
			FunctionalReset();
			m_bDlgShown = false;
			mQ.clear();
		};

		void FunctionalReset() {
			m_Attempts = 0;
			m_iOperation = 0;
			mQ.clear();
		}
	}

	/**
	 * Determines whether this is an evaluation version by checking whether the
	 * manifest's versionName contains an "e".
	 * 
	 * @return true if the version name marks an evaluation version
	 * @throws Exception
	 */
	private boolean checkEvaluationVersion() throws Exception {
		boolean bRet = false;
		Context cntx = createPackageContext("com.si.sk.ime.server", 0);
		AssetManager assets = cntx.getAssets();
		int eventType;
		XmlResourceParser xml;
		String ss;
		xml = assets.openXmlResourceParser("AndroidManifest.xml");
		eventType = xml.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_TAG:
				ss = xml.getName();
				// matches() needs the whole string to match, so for these plain literals it acts
				// as an equality test.
				if (ss.matches("manifest"))
				{
					for (int j = 0; j < xml.getAttributeCount(); j++) {
						ss = xml.getAttributeName(j);
						if (ss.matches("versionName")) {
							ss = xml.getAttributeValue(j);
							// Any lowercase "e" anywhere in versionName counts, so "1.2e" and
							// "beta" both give true.
							return ss.contains("e");
						}
					}
					// The method returns at the first manifest tag; if that tag has no versionName
					// the result is false.
					return bRet;
				}
				break;
			default:
				break;
			}

			eventType = xml.nextToken();

		}
		return bRet;
	}

	void InitControllerInstance(String sCause) {
		try {
			long time = System.currentTimeMillis();
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.popups", " InitControllerInstance from " + sCause);
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "------- InitControllerInstance from [" + sCause + "]");
			InitControllerInstance_Int();
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing", "TIMING InitControllerInstance_int() takes " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();

			SharedPropertyPage.SetProperty(SharedPropertyPage.eProperties.ScreenControl, this);

			SharedPropertyPage.setInit(false);

			// Skipped when InitControllerInstance_Int returned early or failed. The two property
			// updates above still run in that case.
			if (sm_bInit) {

				m_RalveNex.setViewControllerCallback(this);

				if (UrgentSharedData.sm_StateDescription.m_bSubscribeNeeded) {
					m_TriggeredJobs.handle(this, "purchase_job_check");
				}

				m_TriggeredTasks.getTaskBundle("GLASS_CREATED");
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.load", "------- INSPECT CORE LOADER");
				InspectCoreLoad();

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("commerce", " checkWorkTime @@@@ .... ");
				checkWorkTime();
			}

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing", "TIMING REST OF INIT CONTROLLER INSTANCE TAKES takes " + (System.currentTimeMillis() - time));

		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "150 Message = " + e.getMessage());
		}
	}

	void DiscoverDedicatedDirectories(String sKind) throws IOException {

		AppContextHolder.get().DiscoverContentDirectories();
	}

	public static int getConfigInteger(String valueName, String languagePrefix) {
		String idStr;
		String valStr;
		int res = 0;
		try {
			// Prefix "EN" and name "rows" give the id "en_rows".
			idStr = languagePrefix.toLowerCase() + "_" + valueName;
			valStr = Reflection.getInstance().getResourceString(idStr);
			res = Integer.parseInt(valStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	private void ResolveStartInputMode() {

		// Precise is the default; only the check below can turn it off.
		UrgentSharedData.sm_StateDescription.m_bDefaulltPrecise = true;

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.force",
					CoreFacade.DEBUG_PRINT.Format("=== inside.ResolveStartInputMode.StartMode =[%s]",
							String.valueOf(UrgentSharedData.sm_StateDescription.m_bDefaulltPrecise)));

		if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null) {

			// The language's start_mode applies only while GetManuallySetState() is negative.
			if (UrgentSharedData.sm_StateDescription.GetManuallySetState() < 0) {
				if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getDetails() != null) {
					String startMode = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getDetails().m_Specs
							.get("start_mode");

					if (startMode != null) {
						// Newlines become spaces and are then trimmed, so "\nambig\n" still
						// matches.
						startMode = startMode.replace('\n', ' ');
						startMode = startMode.trim();
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.force",
									CoreFacade.DEBUG_PRINT.Format("startMode=[%s]",
											String.valueOf(startMode)));

						if (startMode.equalsIgnoreCase("ambig"))
							UrgentSharedData.sm_StateDescription.m_bDefaulltPrecise = false;
					}
				}
			}
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.force",
					CoreFacade.DEBUG_PRINT.Format("===== exit.ResolveStartInputMode.StartMode =[%s]",
							String.valueOf(UrgentSharedData.sm_StateDescription.m_bDefaulltPrecise)));

	}

	void InitControllerInstance_Int() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.load", "InitControllerInst...");

		// sm_bInit is per instance and set only as the last step below, so a run that failed
		// partway is retried in full on the next call.
		if (sm_bInit)
			return;

		long lTime = System.currentTimeMillis();

		DebugToast.doLong("Init controller instance begin");

		// Short-circuit: InitSingletoneClerks runs only while the static flag is false, and its
		// result is stored there, so later instances skip it. On false the whole block is skipped,
		// sm_bInit stays false and the next call tries again.
		if (sm_bSingletonesOk || (sm_bSingletonesOk = InitSingletoneClerks())) {

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER SINGLETOME %d", System.currentTimeMillis() - lTime));

			lTime = System.currentTimeMillis();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "INIT CONTROLLER=>");

			UrgentSharedData.loadGeneralUserPreferences();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.popups", "InitControllerInst init=" + this);

			try {

				UrgentSharedData.GRANTS.Reset(false);

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.im.timing",
							CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER Connect Settings %d", System.currentTimeMillis() - lTime));

				lTime = System.currentTimeMillis();

				try {
					m_RalveNex = CoreAdapter.getInstance(this);
				} catch (Exception e) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception", "154 Message = " + e.getMessage());
				}

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.load", "initConnectViews() -- is done");

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.load", "UrgentSharedData.sm_DefaultDisplay.Init(this) -- is done");

				SharedPropertyPage.SetProperty(SharedPropertyPage.eProperties.context, this);

				m_PopupSync = new PopupAsync();

			} catch (Exception e) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "155 Message = " + e.getMessage());
				e.getMessage();
			}

			// walk up to the outermost window
			Window head = Parent;
			// Each step moves head to curr before asking head for its container, so the loop stops
			// with head on the window whose getContainer() returns null.
			for (Window curr = head; curr != null; curr = head.getContainer())
				head = curr;

			m_root = (ViewGroup) head.getDecorView();

			InitTabulationCodes();

			InitCommandProcessingMap();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER InitCommanProcessing %d", System.currentTimeMillis() - lTime));

			lTime = System.currentTimeMillis();

			try {
				UrgentSharedData.ResourceAccess.sm_IStreamProvider.searchLocallyFirst(true);
			} catch (Exception e) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "156 Message = " + e.getMessage());
			}

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER Virtual Controls Set %d", System.currentTimeMillis() - lTime));
			lTime = System.currentTimeMillis();

			UrgentSharedData.sm_StateDescription.sm_bLanguageSet = false;

			Boolean do_audio_feedback = (Boolean) SharedPropertyPage.GetProperty(SharedPropertyPage.eProperties.audio_feedback);
			// A missing property counts as enabled.
			if (do_audio_feedback == null || do_audio_feedback) {
				Speech.getInstance(this);
			}

			UrgentSharedData.sm_RingtoneManager = new RingtoneManager(this);

			UrgentSharedData.sm_NotificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER InitializeCustomized... %d", System.currentTimeMillis() - lTime));
			lTime = System.currentTimeMillis();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.grabbing", "set feed back");

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER createDecorativeBitmaps %d", System.currentTimeMillis() - lTime));
			lTime = System.currentTimeMillis();

			m_Clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			UrgentSharedData.INTERNATIONALIZATION.InitialLoad();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER INTERNATIONALIZATION.LOAD %d", System.currentTimeMillis() - lTime));

			lTime = System.currentTimeMillis();

			// Errors from the collection or the 100 ms pause are only logged and do not stop init.
			try {
				System.gc();

				Thread.sleep(100);
			} catch (Exception tc) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "157 Message = " + tc.getMessage());
			}

			/* Advertiser */
			AdvertiserSk.getInstance().Initialize(this);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "InitControllerInst...-> UrgentSharedData.GRANTS.sm_oWebGrantsController.Init(this)");

			lTime = System.currentTimeMillis();

			DebugToast.doLong("  Init controller instance END");
			// Set last, so an exception escaping any step above leaves it false.
			sm_bInit = true;
		}

	}

	private boolean InitSingletoneClerks() {

		// Assigned before the flag check, so the window is captured even when the singletons
		// already exist.
		Parent = getWindow().getWindow();

		if (sm_bSingletonesOk) {
			return true;
		} else {
			m_ScreenManager.setIMEWindow(Parent, "InitSingletone...");

			SKApplication.WriteLog("debug.content", new String[] { "LOAD_LANUGUAGE_STATUS" }, UrgentSharedData.getContentLoadingStatus().getReadyStatus());

			UrgentSharedData.loadGeneralUserPreferences();

			UrgentSharedData.sm_Vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			UrgentSharedData.sm_AudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			UrgentSharedData.LoadPersistContainerAccess.getContainer().Init(this);

			UrgentSharedData.ResourceAccess.InitResourceAcess(this);

			UrgentSharedData.WORKFLOW.populateWorkingFlag("WORKFLOW.LOADING");

			UrgentSharedData.PERSONALIZATION.Init();

			ThreadPooling.setup(2);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("commerce", "InitSingletoneClerks->ThreadPooling Init Done");

			UrgentSharedData.GRANTS.sm_oWebGrantsController.CollectCommerceInformation(this);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.debug.personal", "InitSingletoneClerks ->createSignal");

			m_ICoreLoader.isReady();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.debug.personal", "InitSingletoneClerks ->createSignal=ok");

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.debug.personal", "InitSingletoneClerks ->InitResource");

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.debug.personal", "InitSingletoneClerks ->INTERNATIONALIZATION->Init");

			UrgentSharedData.INTERNATIONALIZATION.Init();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.init", "UrgentSharedData.INTERNATIONALIZATION.Init() -- is done");

			try {

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.init", "Discovering directories .....");

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.init", "Current Language =" + UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage);

				if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage == null) {

					DiscoverDedicatedDirectories("content");

					if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage == null) {
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.init", "DNo LAnguage");

						UrgentSharedData.sm_Environment.CustomToast(getString(R.string.no_language_available));

						// Returning false leaves sm_bSingletonesOk false, so the caller skips the
						// rest of init and a later call repeats discovery.
						return false;
					}

				}

			} catch (IOException e2) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "159 Message = " + e2.getMessage());
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.init", "Exception 2 " + e2.getStackTrace());

				// A failed discovery also aborts init without setting the static flag.
				return false;
			}

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "DiscoverDedicatedDirectories('content') -- is done");

			try {
				// A failure leaves m_RalveNex at its previous static value, which may still be
				// null.
				m_RalveNex = CoreAdapter.getInstance(this);
			} catch (Exception e) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "160 Message = " + e.getMessage());
			}

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "set coreloader");

			UrgentSharedData.MESSAGE_DISPATCH.Init();

			UrgentSharedData.sm_Fonts.Init(new String[] { "Arial", "Keyboard" });

			try {

				// True only while setListener runs. It is cleared below whether or not
				// registration throws.
				m_bLoadMessageFromQ = true;
				UrgentSharedData.GateBroadcastAcceptor.getInstance().setListener(this);

			} catch (Exception e) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "161 Message = " + e.getMessage());

			}
			m_bLoadMessageFromQ = false;

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.show", "Init Singletone clerks =true)");

			UrgentSharedData.WORKFLOW.populateWorkingFlag("WORKFLOW.ALERT");
		}

		RemoteTextConnector.getInstance().subscribeRemoteTetxCallback(new RemoteTextCallback());

		sm_bSingletonesOk = true;

		return true;
	}

	private void redirectToInstallationActivity() {
		// Ignores calls within 2000 ms of the last redirect; a redirect at 10000 ms blocks calls
		// until after 12000 ms. m_lLastEntry starts at 0, so the first call always passes.
		if (System.currentTimeMillis() - m_lLastEntry > 2000) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.init", "Redirect");

			LoadPersist.ILoadPersitsUtilities iLoadable = UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase();
			// "?" is returned when no status is stored, which leads to the no-content extra below.
			String status = iLoadable.getString(UrgentSharedData.INTERNATIONALIZATION.class, "lnstall.status", "?");

			Class<?> cActivity = WizardLanguagesActivity.class;

			Intent intent = new Intent(this, cActivity);
			if (status.equalsIgnoreCase("lnstall.status.failed"))
				intent.putExtra("from", "INSTALL_STATUS_FAILED");
			else
				intent.putExtra("from", "ime.status.no_content");
			// Required because the activity is started from a service, not from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			m_lLastEntry = System.currentTimeMillis();
			UrgentSharedData.WORKFLOW.populateWorkingFlag("WORKFLOW.AWAY");
		}
	}

}
