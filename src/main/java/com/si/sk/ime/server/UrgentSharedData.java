/*
 * Holds the process-wide state of the keyboard service in static fields and static nested types,
 * so drawing, input handling, settings and update code all read and write the same values. Most
 * persistent data goes through LoadPersistContainerAccess, which creates its database container on
 * first use. ActivateForContext must run before language work, because it sets up the container,
 * the stream providers and the language tables in that order. Update broadcasts enter through
 * GateBroadcastAcceptor and are routed into INTERNATIONALIZATION, which starts a dictionary import
 * that holds WORK_LOCK and the INTERFACES semaphore. The import releases both when it ends.
 * StateDescription keeps the keyboard's key and value state and marks itself invalid whenever a
 * visible value changes.
 */
package com.si.sk.ime.server;

import AndroidBridge.AndroidFileStreamProvider;
import AndroidBridge.AndroidImageProvider;
import AndroidBridge.Environment;
import AndroidBridge.IFSAccessExt;
import AndroidBridge.StreamProvider;
import AndroidBridge.XmlParseHelper;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;
import AndroidBridge.utils.load_persist.pref.LoadPersist;
import AndroidBridge.utils.load_persist.pref.LoadPersistContainer;

import RalveNex.com.CoreAdapter;
import RalveNex.com.Language;
import RalveNex.com.Personal;
import RalveNex.com.XMLMessage;

import InputMethod.api.thirdparty.com.IBroadcastAcceptors;
import InputMethod.api.thirdparty.com.IHandleRemoteGUI;
import InputMethod.api.thirdparty.com.ILingual;
import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.com.IRegistrarAdvise;
import InputMethod.api.thirdparty.com.imeGates;
import InputMethod.api.thirdparty.com.queryInterfaceHelper;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;
import InputMethod.api.thirdparty.ipc.IntentMapImp;
import InputMethod.api.thirdparty.stub.BroadcastListeners;
import InputMethod.api.thirdparty.stub.MessageDispatchBundleImp;
import InputMethod.api.thirdparty.stub.MessageDispatcherXml;

import CyleVel.com.CoreFacade;
import CyleVel.com.IImageProvider;
import CyleVel.com.IProgress;
import CyleVel.com.InitializeParams;
import CyleVel.com.MotionControlBase;
import CyleVel.com.TaskFactory;
import CyleVel.com.interactions.Point2D;

import Web.com.WebAssistance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import bridalia.com.ITaskSchedulingEvents;
import bridalia.com.ThreadPooling;

import com.si.sk.ime.server.states.IKeyPalete;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Semaphore;

import org.xml.sax.Attributes;

import TelvaVel.connector.com.IPersistedValue;
import TelvaVel.connector.com.ISettingsCommand;
import TelvaVel.connector.com.ISettingsConnector;
import TelvaVel.connector.com.SupportedIDs;
import services.com.Update.UpdateInfo;
import services.net.ipc.broadcast.receiver.BroadcastListeningPoint;
import services.settings.SkConnector;

import sk.tools.connect.IUnknown;

/**
 * Every member is static or a static nested type, so each part of the keyboard process sees one
 * shared copy of each value, and none of the shown members needs an instance of this class.
 */
public class UrgentSharedData
{
	public static final float WORDS_LIST_Y_OFFSET = 43F;
	public static int BottomBarHight = 70;

	/**
	 * Source rectangle for the hand bitmap. DrawHand builds it from the first bitmap it draws and
	 * reuses it on later calls.
	 */
	static Rect m_RectHand;
	static XMLMessage.IParametricMessages parametric;
	public static PopupWindow sm_ActivePanel;
	public static AudioManager sm_AudioManager;
	/**
	 * The last touch thread that SynchronizeTouch resolved. SynchronizeTouch returns it again when
	 * the motion control has no attachment for the requested index.
	 */
	public static TouchThread sm_CurrentTouch;
	public static MotionControlBase.MotionVector sm_CurrentVector;
	public static Uri sm_NotificationUri;
	public static RingtoneManager sm_RingtoneManager;
	public static Vibrator sm_Vibrate;
	public static int[] sm_arrGlassViewLoc;
	public static Bitmap sm_bmpRestriction;
	private static final int sm_iSupportedThreads = 5;
	public static String sm_sLastPrint;

	static boolean m__DEBUG = false;
	static boolean isMicroMode = false;
	static boolean showInMicro = true;
	public static boolean swipe = false;
	public static boolean tracing = false;
	public static boolean fullKeyboard = true;
	public static boolean setPayment = false;

	public static boolean INITIAL_Q6 = false;
	/**
	 * Font cache. FONTS.Init fills it from assets, and getTypeFace falls back to the default face
	 * for names it does not hold.
	 */
	public static FONTS sm_Fonts = new FONTS();

	public static boolean sm_bNotifyOnReady = false;
	public static boolean sm_bLockTouch = false;
	public static boolean sm_bStrongSector = false;
	public static boolean sm_bNoLetter = false;
	public static boolean sm_bForceEscapeFullScreen = false;
	public static SectoredBitmapGenerator sm_generateSectoredBmp = new SectoredBitmapGenerator(null);
	/**
	 * Environment singleton. EditConnection queries it for the top-level package, and the
	 * dictionary update uses it to show its toast.
	 */
	public static Environment sm_Environment = Environment.getInstance();

	public static int candidateFontSize = 17;
	public static int candidateBoldFontSize = 18;
	public static int wordFontSize = 17;
	public static int messageFontSize = 13;
	public static boolean playClick = false;
	public static boolean vibrateClick = false;
	public static boolean ShowSymbols = true;
	public static boolean ShowNextWordP = true;
	public static boolean ShowMonkyFirst = false;
	public static boolean SideBarUp = false;
	public static boolean ToAutoDetach = true;
	public static boolean ProFunctions = false;
	public static boolean MaxAutoCorrect = true;
	public static boolean OneLineWordList = true;
	public static boolean WordInField = true;
	public static boolean PatternIn = false;
	public static boolean ShowShortWords = false;
	public static boolean OneLineSideBar = false;
	public static boolean m_bSuperPrediction = false;
	public static float volumeLevel = 0.5f;
	public static boolean advanced = false;
	public static boolean advancedSpelling = false;
	public static double sm_iScreenDiag;
	public static int sm_iWrappingWidth;
	public static int sm_iWrappingHeight;

	public static int auxButtonWidth = 150;
	public static int auxButtonHeight = 40;
	public static char wildReplaceSymbol_ = 186;
	public static String specSymbols_ = "s?!,.\n+";
	public static String specOptions_ = "45321++";
	public static boolean specSymbolsMode_ = true;
	public static String auxButtonSymbols_ = "tuvwxyz";
	public static String defaultKeyboardId = "";

	public static int blanksAvailNumber_ = 3;

	public static boolean isAutoSpace = true;
	public static boolean isAutoSpaceURL = true;
	public static boolean isShowSymbolRow = false;

	/**
	 * Set by loadGeneralUserPreferences and null until that method runs.
	 */
	public static SharedPreferences preferencesGeneral = null;

	public static int splitSize;

	static InputConnectionHandling sm_HandleInputConnection = new InputConnectionHandling();
	public static GestureParams sm_GestureParams = new GestureParams();
	public static StateDescription sm_StateDescription = new StateDescription();
	public static int[] sm_ViewPosOnScreeen = new int[2];
	public static InterpretSettings sm_InterpretSettings = new InterpretSettings();
	public static int sm_iCurrentTouch = -1;
	/**
	 * Together with m_bMinDraw and the selection flags, this flag decides fullScreenRequired.
	 * mimimizeDrawing clears it.
	 */
	private static boolean m_bActiveDraw = false;
	public static boolean m_bMinDraw = true;
	public static int sm_iBaseVewY = 0;
	public static int sm_iDisplayWidth = -1;
	public static int sm_iDisplayHeight = -1;
	public static int sm_iDrawingOffset = 0;
	public static int sm_iHideAreaHeight = 20;
	static int[] m_ButtonsYCenter = new int[4];
	public static boolean sm_bActiveButton = false;
	public static int iScreenX = 0;
	public static int iScreenY = 0;
	public static boolean sm_bPrefixSelect = false;
	public static boolean sm_bWordCompletion = false;
	public static boolean sm_bAutoCorrection = false;
	public static int sm_iAmbigErrorCount = 0;
	public static boolean sm_bAddWordAlert = true;
	public static boolean sm_bExclamtaion = false;
	public static CTransparency sm_Transparency = new CTransparency();
	public static boolean sm_TextBarTransparency = true;
	public static boolean sm_StartPredictive = false;
	public static boolean sm_PurePredictive = false;
	public static boolean sm_CorrectionMode_ = false;
	public static EditFactors sm_EditInfo = new EditFactors();
	public static boolean m_bLanguageSelection = false;
	public static int sm_iPromptOffset = 70;
	public static boolean m_bMotionHookHandled = false;
	public static boolean m_bUpHookHandled = false;
	public static ManagementOperationGraphics sm_ManagementOperationGraphics = new ManagementOperationGraphics();
	public static int SmallMode = -1;

	public static boolean isAutoSpace()
	{
		return isAutoSpace;
	}

	public static void setAutoSpace(boolean isAutoSpace_)
	{
		isAutoSpace = isAutoSpace_;
	}

	public static boolean isAutoSpaceURL()
	{
		return isAutoSpaceURL;
	}

	public static void setAutoSpaceURL(boolean isAutoSpaceURL_)
	{
		isAutoSpaceURL = isAutoSpaceURL_;
	}

	/**
	 * Forward prediction is stored in ShowNextWordP, the same field the settings connector exposes
	 * under NEXT_WORD_P, so both paths change one value.
	 */
	public static boolean isForwardPrediction()
	{
		return ShowNextWordP;
	}

	public static void setForwardPrediction(boolean val)
	{
		ShowNextWordP = val;
	}

	/**
	 * Brings up the shared services in dependency order. The persistence container comes first,
	 * because language selection writes to it. Next come the stream and image providers, a
	 * one-thread pool, two web clients for the grants controller and the language tables. A
	 * non-null Lang is selected only after all of these exist.
	 */
	public static void ActivateForContext(Context ctx, String Lang)
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.security", "ActivateForContext");
		LoadPersistContainerAccess.getContainer().Init(ctx);
		ResourceAccess.InitResourceAcess(ctx);
		ThreadPooling.setup(1);
		GRANTS.sm_oWebGrantsController.InitWebClients(2);
		INTERNATIONALIZATION.Init();
		if (Lang != null)
			INTERNATIONALIZATION.SetCurrent(Lang, "ActivateForContext USD");
	}

	/**
	 * Picks the preference-defaults resource for the device type, then loads the auto-correct,
	 * click and voice settings from the default shared preferences. Each stored value falls back
	 * to the field's current value, so a missing key leaves the field unchanged.
	 */
	public static void loadGeneralUserPreferences()
	{
		boolean isPhone = false;
		boolean isWatch = false;
		UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
		if (uiBuilder != null)
		{
			// The first configuration parameter names the device type. Any value other than phone
			// or watch keeps the phone defaults.
			String[] currentConfig = uiBuilder.getConfigParameters("state_parameters");
			if (currentConfig != null)
			{
				if (currentConfig[0].equals("phone"))
					isPhone = true;
				if (currentConfig[0].equals("watch"))
					isWatch = true;
			}
		}
		int preferencesToUse = R.xml.preferences_phone;
		if (isPhone)
			preferencesToUse = R.xml.preferences_phone;
		if (isWatch)
			preferencesToUse = R.xml.preferences_watch;
		// With readAgain false, the XML defaults are written only the first time, so they do not
		// overwrite values already stored.
		PreferenceManager.setDefaultValues(SKApplication.getInstance(), preferencesToUse, false);
		preferencesGeneral = PreferenceManager.getDefaultSharedPreferences(SKApplication.getInstance());
		MaxAutoCorrect = preferencesGeneral.getBoolean("settings.max_auto_correct", MaxAutoCorrect);
		vibrateClick = preferencesGeneral.getBoolean("setting.settings_vibrate_on_keypress", vibrateClick);
		playClick = preferencesGeneral.getBoolean("settings.settings_sound_on_keypress", playClick);
		boolean textToSpeech;
		// The voice preference falls back to the Voice object's current state. The value read is
		// pushed back into that object, so Voice.get and the preference agree.
		if (m_Voice != null)
		{
			textToSpeech = preferencesGeneral.getBoolean("settings.settings_text_to_speech", m_Voice.get());
			m_Voice.set(textToSpeech);
		} else
		{
			textToSpeech = preferencesGeneral.getBoolean("settings.settings_text_to_speech", false);
			m_Voice.set(textToSpeech);
		}
	}

	/**
	 * Looks up the touch thread attached to motion channel i. A thread that is found becomes
	 * sm_CurrentTouch. Otherwise the previous current thread is returned, which is null before any
	 * touch has been stored.
	 */
	public static TouchThread SynchronizeTouch(int i)
	{
		TouchThread res = (TouchThread) MotionControl.accessInstance().getUIAttachment(i);
		if (res == null)
			res = sm_CurrentTouch;
		else
			sm_CurrentTouch = res;
		return res;
	}

	public static void extendDraw()
	{
		m_bMinDraw = false;
	}

	/**
	 * Each axis ignores a zero or negative size, so SetWrappingSize(0, 480) changes only the
	 * height and keeps the last width.
	 */
	public static void SetWrappingSize(int iX, int iY)
	{
		if (iY > 0)
			sm_iWrappingHeight = iY;
		if (iX > 0)
			sm_iWrappingWidth = iX;
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.dev10", CoreFacade.DEBUG_PRINT.Format(" SetWrapping %d %d",
					Integer.valueOf(sm_iWrappingHeight), Integer.valueOf(sm_iWrappingWidth)));
	}

	/**
	 * Returns drawing to its minimal state, after which fullScreenRequired depends only on the
	 * selection flags.
	 */
	public static void mimimizeDrawing()
	{
		m_bMinDraw = true;
		m_bActiveDraw = false;
	}

	public static void ActiveDraw(boolean value)
	{
		m_bActiveDraw = value;
	}

	public static boolean isActiveDraw()
	{
		return m_bActiveDraw;
	}

	static void SetCorrectionMode()
	{
		sm_CorrectionMode_ = true;
	}

	static void ResetCorrectionMode()
	{
		sm_CorrectionMode_ = false;
	}

	static boolean IsCorrectionMode()
	{
		return sm_CorrectionMode_;
	}

	/**
	 * Only language selection blocks selection operations, whereas isSelectSet also counts
	 * auto-correction, word completion and prefix selection.
	 */
	static boolean IsBlockingSelectOperation()
	{
		return m_bLanguageSelection;
	}

	public static boolean isSelectSet()
	{
		return m_bLanguageSelection || sm_bAutoCorrection || sm_bWordCompletion || sm_bPrefixSelect;
	}

	/**
	 * True while any selection is in progress, while an active draw is on, or while drawing is
	 * extended. For example, extendDraw on its own makes this true until mimimizeDrawing runs.
	 */
	public static boolean fullScreenRequired()
	{
		return isSelectSet() || m_bActiveDraw || !m_bMinDraw;
	}

	/**
	 * Draws the hand bitmap with its top-left corner at (iX, iY), 100 pixels wide and keeping the
	 * bitmap's aspect ratio. A 50 by 80 bitmap gives a ratio of 1.6 and a 100 by 160 target.
	 * Nothing is drawn unless sm_bDrawHand is on and sm_bmpHand is set.
	 */
	public static void DrawHand(Canvas canvas, int iX, int iY)
	{
		if (sm_bDrawHand && sm_bmpHand != null)
		{
			Paint p = new Paint();
			// The source rectangle is taken from the bitmap on the first call only and is kept in
			// m_RectHand for later calls.
			if (m_RectHand == null)
			{
				m_RectHand = new Rect();
				m_RectHand.left = 0;
				m_RectHand.top = 0;
				m_RectHand.right = sm_bmpHand.getWidth();
				m_RectHand.bottom = sm_bmpHand.getHeight();
			}
			// height to width ratio of the hand bitmap
			float fRatio = (float) m_RectHand.bottom / m_RectHand.right;
			Rect rcDest = new Rect();
			rcDest.top = iY;
			rcDest.left = iX;
			rcDest.right = rcDest.left + 100;
			rcDest.bottom = (int) (rcDest.top + 100.0F * fRatio);
			p.setAlpha(255);
			canvas.drawBitmap(sm_bmpHand, m_RectHand, rcDest, p);
		}
	}

	/**
	 * Decided by the application package name alone: true when the name contains the text zones.
	 */
	public static boolean IsQwerty()
	{
		return AppContextHolder.get().getPackageName().contains("zones");
	}

	/**
	 * The single shared load status that getContentLoadingStatus hands out. BeginLanguageLoad
	 * writes this instance directly.
	 */
	static ContentLoadingStatus sm_ContentLoadingStatus = new ContentLoadingStatus();

	/**
	 * Tracks whether language content is usable. The status moves from STILL_NO_CONTENT (-1) to
	 * LOADING_CURRENT_LANGUAGE (0) or UPDARING_CURRENT_LANGUAGE (2) when a load begins. It becomes
	 * CURRENT_LANGUAGE_OK (3) when a load ends with a current language. Every access holds m_Sync.
	 */
	public static class ContentLoadingStatus
	{
		final static int LOADING_CURRENT_LANGUAGE = 0;
		final static int UPDARING_CURRENT_LANGUAGE = 2;
		final static int CURRENT_LANGUAGE_OK = 3;
		final static int STILL_NO_CONTENT = -1;
		final static int LOADING_ADDITIONAL_LANGUAGE = 0xff;

		String smLoadingLanguage = "";
		String sm_LoadingLanguageDirectory = "";
		int m_iStatus = STILL_NO_CONTENT;
		Object m_Sync = new Object();
		int m_nAutoLoadCount = 0;

		/**
		 * With no current language yet, the status goes to loading. Otherwise the current language
		 * is being replaced, so its specifics entry is kept in smLoadingLanguage and the status
		 * becomes updating. sLanguage is used only in the log.
		 */
		public void BeginLanguageLoad(String sLanguage)
		{
			synchronized (m_Sync)
			{
				if (INTERNATIONALIZATION.sm_CurrentLanguage == null)
				{
					// Writes the shared instance rather than this one. They are the same object
					// for every caller that goes through getContentLoadingStatus.
					sm_ContentLoadingStatus.m_iStatus = LOADING_CURRENT_LANGUAGE;
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.content", "Status =" + m_iStatus
								+ " language " + sLanguage);
				} else
				{
					smLoadingLanguage = INTERNATIONALIZATION.sm_CurrentLanguage
							.getDetails().m_Specs.get("specifics");
					m_iStatus = UPDARING_CURRENT_LANGUAGE;
				}
			}
		}

		/**
		 * If no language is current, the content directories are discovered again, which may
		 * select one. The status becomes OK only when a current language exists afterwards;
		 * otherwise it keeps its loading value. An IOException from discovery is printed and not
		 * rethrown.
		 */
		public void EndLanguageLoad(String sLang)
		{
			synchronized (m_Sync)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.content", "ending language =" + m_iStatus
							+ " language " + sLang);
				if (INTERNATIONALIZATION.sm_CurrentLanguage == null)
					try
					{
						SKApplication.getInstance().DiscoverContentDirectories();
					} catch (IOException e)
					{
						e.printStackTrace();
					}

				if (INTERNATIONALIZATION.sm_CurrentLanguage != null)
				{
					m_iStatus = CURRENT_LANGUAGE_OK;
					smLoadingLanguage = "";
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.content", "==>end status =" + m_iStatus
								+ " language " + sLang);
				}
			}
		}

		public int getReadyStatus()
		{
			synchronized (m_Sync)
			{
				return m_iStatus;
			}
		}

		/**
		 * Ready only in CURRENT_LANGUAGE_OK. The loading and updating values both answer false, so
		 * an update in progress holds back a start.
		 */
		public boolean isReady2Start()
		{
			synchronized (m_Sync)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.content", "Status =" + m_iStatus);
				return m_iStatus == CURRENT_LANGUAGE_OK;
			}
		}
	}

	public static ContentLoadingStatus getContentLoadingStatus()
	{
		return sm_ContentLoadingStatus;
	}

	/**
	 * Single entry point for service-request and update broadcasts. Update notices are handled
	 * here directly. Any other intent goes to the current listener, or waits in a FIFO queue until
	 * setListener installs one, so intents that arrive before a listener exists are kept.
	 */
	public static class GateBroadcastAcceptor implements IBroadcastAcceptor
	{
		static GateBroadcastAcceptor sm_theInstance = new GateBroadcastAcceptor();
		IBroadcastAcceptor m_Current = null;
		Queue<Intent> m_UnprocessedIntents = new LinkedList<Intent>();

		public static GateBroadcastAcceptor getInstance()
		{
			return sm_theInstance;
		}

		/**
		 * Installs the listener first. Then, under the queue lock, it hands the listener each
		 * queued intent in arrival order, leaving the queue empty.
		 */
		void setListener(IBroadcastAcceptor acceptor)
		{
			this.m_Current = acceptor;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.broadcast", "setListener");
			synchronized (m_UnprocessedIntents)
			{
				while (m_UnprocessedIntents.size() > 0)
				{
					acceptor.accept(m_UnprocessedIntents.remove());
				}
			}

		}

		/**
		 * After removal, non-update intents are queued again until the next setListener.
		 */
		void removeListener()
		{
			m_Current = null;
		}

		/**
		 * Update notices are recognised by an action equal to UpdateInfo's class name, and they
		 * never reach the listener. Errors while handling them are logged and swallowed, so a bad
		 * notice does not propagate to the broadcast caller.
		 */
		@Override
		public void accept(Intent in)
		{

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im",
						"UrgentSharedData.GateBroadcastAcceptor.accept:=>intent action="
								+ in.getAction());
			if (in.getAction().equalsIgnoreCase(UpdateInfo.class.getName()))
			{
				try
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								"UrgentSharedData.PersonalizationBranch");
					// The update object is rebuilt from the intent by IntentMapImp. A wrong type
					// here raises a ClassCastException, which the catch below logs.
					UpdateInfo info = (UpdateInfo) IntentMapImp.fromIntent(in);
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								"UpdateContent= "
										+ info.m_sUpdateContent + " status= " + info.m_sUpdateStatus);
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.im",
								CoreFacade.DEBUG_PRINT.Format(
										"UrgentSharedData.PersonalizationBranch %s %s",
										String.valueOf(info.m_sUpdateContent),
										String.valueOf(info.m_sUpdateStatus)));

					// A completed personal-content update goes to personalization. Dictionary
					// updates are routed by status: REQUEST starts the update for the named unit,
					// COMPLETE ends it, and RAW_CONTENT hands over new words.
					if (info.m_sUpdateContent
							.equalsIgnoreCase(PERSONALIZATION.PERSONAL_CONTENT)
							&& info.m_sUpdateStatus
							.equalsIgnoreCase(UpdateInfo.STATUS.COMLPLETE))
					{
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.im",
									"UrgentSharedData.GateBroadcastAcceptor.accept:=>Personalization...");
						PERSONALIZATION.SetPersonalContent(info.m_sUpdateContent);
					}

					// events sponsored by the content loading section.
					else if (info.m_sUpdateContent
							.equalsIgnoreCase(UpdateInfo.TOPICS.DICTIONARIES))
					{
						if (info.m_sUpdateStatus
								.equalsIgnoreCase(UpdateInfo.STATUS.REQUEST))
						{
							INTERNATIONALIZATION
									.StartUpdateLanguage(info.m_sUpdatedUnit);
						} else
							if (info.m_sUpdateStatus
									.equalsIgnoreCase(UpdateInfo.STATUS.COMLPLETE))
							{
								INTERNATIONALIZATION
										.EndUpdateLanguage(info.m_sUpdatedUnit);
							} else
								if (info.m_sUpdateStatus
										.equalsIgnoreCase(UpdateInfo.STATUS.RAW_CONTENT))
								{
									if (CoreFacade.DEBUG_PRINT.USE_LOG)
										CLog.d("debug.update.personal",
												"UpdateInfo.STATUS.RAW_CONTENT");
									INTERNATIONALIZATION.newUpdate(info.m_Content);
								}
					}
				} catch (Exception e)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception", "450 Message = " + e.getMessage());
				}

			} else if (m_Current != null)
				m_Current.accept(in);
			else
			{
				// No listener is installed yet, so the intent is kept for the next setListener.
				synchronized (m_UnprocessedIntents)
				{
					m_UnprocessedIntents.offer(in);
				}
			}
		}

		/**
		 * The same action string serves as both the accepted action and the role.
		 * BROADCAST.Connect registers the gate under it.
		 */
		@Override
		public String getAcceptedAction()
		{
			return "sk.broadcast.listener.server.service_request";
		}

		@Override
		public String role()
		{
			return "sk.broadcast.listener.server.service_request";
		}
	}

	/**
	 * Coordinates access to personal content through one lock record in the persistent database,
	 * under the key PERSONAL, holding one of the values *, Lock, loading or READY. sm_bLoading
	 * adds an in-memory guard that TryReadAccess checks first.
	 */
	public static class PERSONALIZATION
	{
		public static final String PERSONAL_CONTENT = "personal";
		public static final String LOCK = "Lock";
		public static final String READY = "READY";
		public static final String LOADING = "loading";

		public static String PERSONALIZATION_LOADED_ID = "state.loaded";
		public static String PERSONALIZATION_LOADED = "loaded";

		public static Personal sm_Personal;
		public static Personal sm_Contacts;
		public static Handler sm_Handler;
		public static Object sm_Sync = new Object();

		public static boolean sm_bLoaded = false;
		private static final boolean FREEZE = true;

		/**
		 * Clears only the loaded flag; nothing is unloaded.
		 */
		public static void Redo()
		{
			sm_bLoaded = false;
		}

		/**
		 * Creates a Personal for the topic and hands it to the word-processing callback, together
		 * with the shared stream provider, as both the personalization and the language.
		 * sm_bLoaded becomes true even when setContent throws, because the exception is only
		 * logged.
		 */
		private static void LoadPersonalization(String sTopic)
		{
			sm_Personal = new Personal(sTopic);
			InitializeParams init = new InitializeParams();
			init.m_IFSAccess = ResourceAccess.sm_IStreamProvider;
			init.m_Perosnalization = PERSONALIZATION.sm_Personal;
			init.m_Language = PERSONALIZATION.sm_Personal;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.personalization",
						" LoadPersonalization before last INTERFACES.m_IWPCB ="
								+ INTERFACES.m_IWPCB + " " + init.m_IFSAccess);
			try
			{
				INTERFACES.m_IWPCB.setContent(init);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.personalization",
							" LoadPersonalization after INTERFACES.m_IWPCB ="
									+ INTERFACES.m_IWPCB);

			} catch (Exception e)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "424 Message = " + e.getMessage());
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.personalization",
							"Load Exception =" + e.getMessage());
			}
			sm_bLoaded = true;
		}

		public static boolean TryLoad()
		{
			return false;
		}

		static void Init()
		{
			sm_Handler = new Handler();
		}

		/**
		 * Reads the PERSONAL lock record. A missing record reads as *, the same value RemoveLock
		 * writes.
		 */
		public static String getLockState()
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			String StateOfLock = iLoadable.getString(PERSONALIZATION.class,
					"PERSONAL", "*");
			return StateOfLock;
		}

		/**
		 * Write access is refused only while the record reads Lock, ignoring case. The values
		 * loading, READY and * all allow it.
		 */
		public static boolean TryWriteAccess()
		{
			String sStateOfLock = getLockState();
			return !sStateOfLock.equalsIgnoreCase(LOCK);
		}

		/**
		 * Takes the lock for reading under sm_Sync. It fails while sm_bLoading is set or while the
		 * record says loading. A READY record is first reset to *, and every successful path
		 * leaves the record as Lock. For example, a READY record becomes * and then Lock, and the
		 * call returns true. A loading record makes the call return false and stays unchanged.
		 */
		public static boolean TryReadAccess()
		{
			synchronized (sm_Sync)
			{
				if (sm_bLoading)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.personalization",
								"sm_bLoading==true");
					return false;
				}

				String stateOfLock = getLockState();
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.personalization",
							"TryReadAccess() stateOfLock=" + stateOfLock);
				if (stateOfLock.length() > 2 && stateOfLock.equalsIgnoreCase(LOADING))
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.personalization",
								"TryReadAccess() Personalization Locked=");
					return false;
				} else
					if (stateOfLock.equalsIgnoreCase(READY))
					{
						RemoveLock();
					}
				setLock();
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.personalization",
							"TryReadAccess() SucessfullyAquired=");
				return true;
			}
		}

		/**
		 * This and the three writers below each overwrite the single PERSONAL record, so the last
		 * call wins. Holders are not counted.
		 */
		public static void RemoveLock()
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			iLoadable.setString(PERSONALIZATION.class, "PERSONAL", "*");
		}

		public static void setLock()
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			iLoadable.setString(PERSONALIZATION.class, "PERSONAL", LOCK);
		}

		public static void setReadLock()
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			iLoadable.setString(PERSONALIZATION.class, "PERSONAL", LOADING);
		}

		public static void setReadyState()
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			iLoadable.setString(PERSONALIZATION.class, "PERSONAL", READY);
		}

		/**
		 * Blocks TryReadAccess while true. SynchronizePersonalizationEnd clears it once the
		 * personal lexics are restored.
		 */
		static boolean sm_bLoading = false;

		/**
		 * Restores the personal lexics without interrupting a word being typed. run does it at
		 * once when no word is being edited. Otherwise run registers this object as an event sink,
		 * so that wpFinalized does it when the word is finalized.
		 */
		static class SynchronizePersonalizationEnd extends MonitoredTask
				implements CoreFacade.IEvents
		{

			@Override
			public void run()
			{
				if (!INTERFACES.m_IWPCB.isEditingAWord())
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.personalization",
								"SynchronizePersonalizationEnd.RestoreLexics");
					INTERFACES.m_IWPCB.setPersonalLexics(true);
					PERSONALIZATION.sm_bLoading = false;
					m_bActive = false;
				} else
					INTERFACES.m_ICoreGate.getEventConnectionPoint()
							.RegisterSink(this, true);
			}

			@Override
			public void wpFinalized(String[] exports)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.personalization",
							"SynchronizePersonalizationEnd.RestoreLexics");
				INTERFACES.m_IWPCB.setPersonalLexics(true);
				PERSONALIZATION.sm_bLoading = false;

			}

			@Override
			public void WordBegin()
			{
			}

			@Override
			public void WordAdded()
			{
			}
		}

		private static class LoadPersonalizationWatchDog extends Thread
		{
			Handler m_Handler = new Handler();
			String m_sTopic = PERSONAL_CONTENT;

			LoadPersonalizationWatchDog(String sTopic)
			{
				m_sTopic = sTopic;
			}

			@Override
			public void run()
			{
			}

		}

		public static void SetPersonalContent(String sText)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.personalization", "SetPersonalContent>");
		}

	}

	/**
	 * Grid settings for a keyboard. StateDescription.setKey keeps m_bGridOn in step with its grid
	 * key.
	 */
	public static class KeyboardGrid
	{

		public static final String GRID_4X4 = "grid_4X4";
		public static final String GRID_3X3 = "grid_3X3";
		public static final String GRID_BMP_INDEX = "grid";

		protected boolean m_bGridOn = false;
		public Hashtable<String, Bitmap> m_GridDrawing = new Hashtable<String, Bitmap>();
		public static final int ALWAYS_FOR_SPECIAL_LAYER = 1;
		public static final int ALWAYS_FOR_LETTERS = 2;
		public int m_iGridConstraintFlags = ALWAYS_FOR_SPECIAL_LAYER;
		boolean m_bGuardGrid = false;
		boolean m_Add = false;
		public static final int MINUIMAL_SYMBOLS_IN_GRID = 9;

		void set_Grid(boolean b)
		{
			this.m_bGridOn = b;
		}

		boolean get_Grid()
		{
			return m_bGridOn;
		}
	}

	/**
	 * Gesture interpretation settings. The mode word is static and shared by all instances. Its
	 * low byte holds the value that standardApplication returns, and setGestured sets bit 0x100.
	 */
	public static class InterpretSettings
	{
		static final int GESTURED_MASK = 0xff;
		int iGestureType = 0;
		boolean m_bAutoGrab = true;
		boolean m_bGridAddOngesture = true;
		int m_iLongGestureSize = 80;

		boolean isGestureDriven()
		{
			return iGestureType > 0;
		}

		static final int ONLY_NUMBERS_LONG_DOWN = 0x01;
		static final int SPECIAL_ON_WAIT_MOVE = 0x04;
		static final int CORRECT_ON_WAIT_LONG_MOVE = 0x04;

		static final int STANDARD_MEDIA = 0x100 | ONLY_NUMBERS_LONG_DOWN;

		static int m_iStandardApplicationMode = 0;

		/**
		 * Masks the mode with 0xff00, which clears the low byte and keeps the high byte. A mode of
		 * 0x101 becomes 0x100.
		 */
		void setNonGestured()
		{
			m_iStandardApplicationMode = m_iStandardApplicationMode & 0xff00;
		}

		void setGestured()
		{
			m_iStandardApplicationMode = m_iStandardApplicationMode | 0x100;
		}

		/**
		 * Returns the low byte only, so a mode of 0x101 reports 0x01.
		 */
		int standardApplication()
		{
			return m_iStandardApplicationMode & 0xFF;
		}

		/**
		 * A positive type sets the gestured bit. Zero or a negative type goes through
		 * setNonGestured.
		 */
		void setGesturedType(int iType)
		{
			iGestureType = iType;
			if (iType > 0)
				setGestured();
			else
				setNonGestured();
		}
	}

	/**
	 * Snapshot of the precise and special-symbol flags. StateDescription.duplicateMainAttributes
	 * produces it and loadFrom applies it back.
	 */
	public static class StateDescriptionPersisted
	{
		Boolean m_bPrecise = false;
		Boolean m_bSpecialSymbolMode = false;

		@Override
		public String toString()
		{
			return String.format(
					"StateDescriptionPersisted m_bPrecise=%s m_bSpecialSymbolMode %s",
							m_bPrecise.toString(), m_bSpecialSymbolMode.toString());
		}
	}

	/**
	 * Tracks what kind of editor the keyboard is serving. Launcher packages are matched against
	 * idleMenuPackages, ignoring case. The remote-GUI and system-request flags decide
	 * isToDisplayKeys. Text passed to addPosponedInsert waits in m_PosponedMessages until
	 * PurgePosponedMessages or windowHidden.
	 */
	public static class EditConnection implements IHandleRemoteGUI
	{
		final static String[] sm_sattelites = { "com.camera.posters" };
		static String[] idleMenuPackages = { "com.android.launcher",
				"com.sec.android.app.launcher", "com.sec.android.app.twlauncher" };
		boolean m_bUIActive; // the UI is currently active.
		String m_sEditorPackage = "";
		IRemoteEditorBehavior m_IRemoteEditorBehavior;
		boolean m_bIsLauncherPackage = true;
		boolean m_bManualRemove = false;
		boolean m_bUIShown = false;
		boolean m_bRemoteGUI = false;
		boolean m_bSystemRequestForEdit = false;
		boolean m_bSattelite = false;

		boolean isLauncherPackage(String sPackage)
		{
			for (String s : idleMenuPackages)
			{
				if (sPackage.equalsIgnoreCase(s))
					return true;
			}
			return false;

		}

		boolean isSattelitePackage(String sPackage)
		{
			for (String s : sm_sattelites)
			{
				if (sPackage.equalsIgnoreCase(s))
					return true;
			}
			return false;
		}

		String m_sTopLevelPack = "";

		/**
		 * Marks the window as shown but resets the UI-shown flag, so uiShown must follow before
		 * the UI counts as shown.
		 */
		void windowShown()
		{
			m_bUIShown = false;
			m_bWindowShown = true;
		}

		boolean m_bWindowShown = false;

		void uiShown()
		{
			m_bUIShown = true;
		}

		void uiHidden()
		{
			m_bUIShown = false;
			m_bUIActive = false;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.show", "*****UI Hidden m_bUIActive=false;;");
		}

		IBinder m_IBinder = null;
		boolean m_bInputFlag = false;
		ArrayList<String> m_KnownClients = new ArrayList<String>();

		/**
		 * Reads and clears the flag in one call, so each setInputFlag is reported to exactly one
		 * caller.
		 */
		boolean grabInputFlag()
		{
			boolean bRes = m_bInputFlag;
			m_bInputFlag = false;
			return bRes;
		}

		void setInputFlag()
		{
			m_bInputFlag = true;
		}

		/**
		 * Enters remote-GUI mode and remembers the top-level package in m_KnownClients. A package
		 * that is already listed is not added twice.
		 */
		void setNonTextEdit()
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im", " setNonTextEdit !!!");
			m_bRemoteGUI = true;
			m_bManualRemove = false;
			m_sTopLevelPack = sm_Environment.getTopLevelPackage();
			if (!m_KnownClients.contains(m_sTopLevelPack))
			{
				m_KnownClients.add(m_sTopLevelPack);
			}

		}

		void removeNonTextEdit()
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im",
						" !!removeNonTextEdit!!!!");
			m_bRemoteGUI = false;
		}

		/**
		 * Keys are shown when the system asked for editing or a remote GUI is active. Each call
		 * also refreshes m_sTopLevelPack.
		 */
		boolean isToDisplayKeys()
		{
			boolean bImplicit = false;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.show",
						"isToDisplayKeys = " + m_bSystemRequestForEdit);

			if (m_bSystemRequestForEdit || m_bRemoteGUI)
			{
				bImplicit = true;
			}

			m_sTopLevelPack = sm_Environment.getTopLevelPackage();

			return bImplicit;
		}

		/**
		 * A menu case is exactly a launcher package, and isHotSpotOption returns the same flag.
		 */
		boolean isMenuCase()
		{
			if (m_bIsLauncherPackage)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.im",
							"menu case because lancher package");
				return true;
			}

			return false;
		}

		boolean isHotSpotOption()
		{
			return m_bIsLauncherPackage;
		}

		/**
		 * Starting a remote UI resets the shown and active flags. It also stops treating the top
		 * package as a launcher until onShowing checks the package again.
		 */
		@Override
		public void beginRemoteUI()
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im", "begin remoteGUI");
			m_bRemoteGUI = true;
			m_bUIActive = false;
			m_bUIShown = false;
			m_bIsLauncherPackage = false;

		}

		@Override
		public void EndRemoteUI()
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im", "END remoteGUI");
			m_bRemoteGUI = false;
		}

		/**
		 * Reads the top-level package again. Over a launcher, the system request for editing is
		 * dropped, so isToDisplayKeys then depends on the remote-GUI flag alone.
		 */
		public void onShowing()
		{
			m_sTopLevelPack = sm_Environment.getTopLevelPackage();
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im", "^^TOP LEVELPACKAGE^^^" + m_sTopLevelPack);
			this.m_bIsLauncherPackage = isLauncherPackage(m_sTopLevelPack);
			if (m_bIsLauncherPackage)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.im", "^^TOP LEVELPACKAGE NON TEXT");

				m_bSystemRequestForEdit = false;
			}
		}

		/**
		 * Hiding the window also discards the postponed text, so any text not purged before the
		 * hide is never committed.
		 */
		public void windowHidden()
		{
			m_bUIShown = false;
			m_bUIActive = false;
			m_bWindowShown = false;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.show", "*****WindowHidden m_bUIActive=false");
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.broadcast",
						"Purge clear!!!!!!");
			m_PosponedMessages.clear();
		}

		public void setRemoteEditorBeahavior(IRemoteEditorBehavior IBehaviour)
		{
			m_IRemoteEditorBehavior = IBehaviour;
		}

		/**
		 * Filled by addPosponedInsert in call order, and emptied by PurgePosponedMessages or
		 * windowHidden.
		 */
		Collection<String> m_PosponedMessages = new ArrayList<String>();

		public void addPosponedInsert(String sMessage)
		{
			m_PosponedMessages.add(sMessage);
		}

		/**
		 * Commits each postponed string to the input connection in insertion order, then empties
		 * the list. newCursorPosition 1 places the cursor after each text. When keys are not to be
		 * displayed, the messages are kept for a later purge.
		 */
		void PurgePosponedMessages(InputConnection ic)
		{
			Integer n = m_PosponedMessages.size();
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.broadcast",
						"PurgePosponedMessages()" + n);
			if (!isToDisplayKeys())
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d(
							"debug.broadcast",
							"PurgePosponedMessages()->Not to display.");
			} else
			{
				for (String s : m_PosponedMessages)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.persistence",
								"PurgePosponedMessages()->committext"
										+ n);
					ic.commitText(s, 1);
				}
				m_PosponedMessages.clear();
			}
		}

		public IRemoteEditorBehavior getRemoteEditorBehavior()
		{
			return m_IRemoteEditorBehavior;
		}
	}

	static class EditFactors
	{
		boolean m_bBatch = false;
		boolean m_bMessageOnError = true;
		Password m_Password = new Password();
		boolean m_bIsURL = false;
		boolean m_bIsMail = false;
		boolean m_bIsPhone = false;


		/**
		 * Sets password mode and restarts the hiding state, so a new field begins with nothing
		 * hidden and no countdown running.
		 */
		void InitPassword(boolean b)
		{
			m_Password.m_bPassword = b;
			m_Password.m_bFullHide = false;
			m_Password.m_iCountDown = 0;
		}

		/**
		 * Delays the full hiding of a password word. A new word starts a two-tick countdown, and
		 * OnTick reports the tick on which hiding begins.
		 */
		class Password
		{
			String m_s = "";
			boolean m_bPassword = false;
			boolean m_bFullHide = false;
			int m_iCountDown = 0;

			/**
			 * Null resets the countdown and unhides, even outside password mode. Otherwise, in
			 * password mode only, a word that differs from the last one (ignoring case) restarts
			 * the countdown at 2. The same word again changes nothing.
			 */
			void ControlWordSet(String s)
			{
				if (s == null)
				{
					m_iCountDown = 0;
					m_bFullHide = false;
					return;
				}
				if (!m_bPassword)
					return;
				if (s.equalsIgnoreCase(m_s))
					return;
				m_s = s;
				m_bFullHide = false;
				m_iCountDown = 2;
			}

			/**
			 * Returns true once, on the tick that brings the countdown to 0. For example, after
			 * ControlWordSet with ab, the first tick leaves 1 and returns false. The second tick
			 * reaches 0, sets m_bFullHide and returns true. Later ticks return false because the
			 * countdown is already 0.
			 */
			boolean OnTick()
			{
				if (!m_bPassword || m_s.length() == 0 || m_iCountDown == 0)
					return false;
				m_iCountDown--;
				if (m_iCountDown <= 0)
				{
					m_bFullHide = true;
					return true;
				}

				return false;
			}
		}

	}

	static class CTransparency
	{
		boolean m_bIsBaseVisible = true;
		boolean m_bTransparentFlying = false;
		boolean m_bIgnoreAll = false;
		float m_fOpacity = 1.0f;
		public boolean m_ToBeSwitched = false;
	}

	/**
	 * State of one touch: its press point, prompt text, flying and overlay bitmaps, and its
	 * motion-flow jobs keyed by id. A static count of instances backs areWorkingThreads.
	 */
	public static class TouchThread
	{
		private String m_sPrompt;
		Bitmap m_bmpFlying;
		Bitmap m_bmpDemonstrate;
		int[] m_arrOnScreen = new int[2];
		boolean m_bFlyingThumbnailed = false;
		Hashtable<Integer, IMultisourceMotionFlow> m_Jobs = new Hashtable<Integer, IMultisourceMotionFlow>();
		Bitmap m_bmpTooltip = null;
		Bitmap m_bmpPromptIcon = null;
		float m_XTouch = 0;
		float m_YTouch = 0;
		public double sm_iCurrX = -1D;
		double sm_iCurrY = -1D;
		int m_iCurrentSector = -1;
		int iCurrentGroup = -1;
		int iChannelId = -1;
		int iCurrOrder = -1;
		String m_sComplimentary = "";
		private boolean m_bUIOnly = false;
		Bitmap m_bmpOverlay = null;
		boolean m_bFlyingOverlay = false;
		public int m_iOperation = -1;
		private boolean m_bLockPrompt = false;

		/**
		 * Draws bmp scaled into a square centred on the press point, whose side is half of
		 * sm_iWrappingHeight. With a wrapping height of 200 and a press at (300, 400), the side is
		 * 100 and the target is left 250, top 350, right 350 and bottom 450.
		 */
		public static void DrawBmpThisLocation(Bitmap bmp, int iXPress,
				int iYPress, Canvas canvas, boolean bPrintOut, int alpha)
		{

			int iW = (int) ((double) UrgentSharedData.sm_iWrappingHeight * 0.5);
			int iH = (int) ((double) UrgentSharedData.sm_iWrappingHeight * 0.5);

			Paint paintBmp = new Paint();
			paintBmp.setAlpha(alpha);

			Rect rc = new Rect();
			rc.top = iYPress - iH / 2;
			rc.left = iXPress - iW / 2;

			rc.right = rc.left + iW;
			rc.bottom = rc.top + iH;
			canvas.drawBitmap(bmp, null, rc, paintBmp);
		}

		TouchThread()
		{
			m_instanceCounter++;
		}

		public TouchThread(int ID, int iOrder)
		{
			iChannelId = ID;
			m_iOrder = iOrder;
			m_sComplimentary = "";
		}

		void SetFlyingOverlay(Bitmap bmp)
		{
			m_bmpOverlay = bmp;
		}

		void setDisplayOverlay(boolean b)
		{
			m_bFlyingOverlay = b;
		}

		/**
		 * Returns the overlay only while its display is enabled, so setDisplayOverlay(false) hides
		 * the overlay without dropping the bitmap.
		 */
		Bitmap getFlyingOverlay()
		{
			return m_bFlyingOverlay ? m_bmpOverlay : null;
		}

		/**
		 * Decrements the shared count that the no-argument constructor raises. areWorkingThreads
		 * stays true while the count is above zero.
		 */
		public void Release()
		{
			m_instanceCounter--;
		}

		static private int m_instanceCounter = 0;

		public static boolean areWorkingThreads()
		{
			return m_instanceCounter > 0;
		}

		/**
		 * Busy while the thread has any job, a flying bitmap or a prompt. All three must be
		 * cleared for it to count as idle.
		 */
		public boolean isWorking()
		{
			return m_Jobs.size() > 0 || m_bmpFlying != null || m_sPrompt != null;
		}

		void UIOnly(boolean b)
		{
			m_bUIOnly = true;
		}

		boolean isUIOnly()
		{
			return m_bUIOnly;
		}

		public IMultisourceMotionFlow queryWokflowJob(int id)
		{
			return m_Jobs.get(id);
		}

		/**
		 * Jobs are keyed by their id, so adding a job whose id is already present replaces the
		 * earlier job.
		 */
		void AddWorkflowJob(IMultisourceMotionFlow IJob)
		{
			m_Jobs.put(IJob.id(), IJob);
		}

		Enumeration<IMultisourceMotionFlow> jobs()
		{
			return m_Jobs.elements();
		}

		/**
		 * Appends the text wrapped in angle brackets. Adding a and then b gives <a><b>.
		 */
		void AddComplimentary(String s)
		{
			m_sComplimentary += "<" + s + ">";
		}

		/**
		 * A thread counts as a helper when it carries a demonstration bitmap.
		 */
		boolean isHelperThread()
		{
			return m_bmpDemonstrate != null;
		}

		int m_iOrder;

		public void lockPrompt()
		{
			m_bLockPrompt = true;
		}

		void unlock()
		{
			m_bLockPrompt = false;
		}

		public boolean isPromptLocked()
		{
			return m_bLockPrompt;
		}

		/**
		 * Ignored while the prompt is locked. Otherwise it replaces the prompt, and null clears
		 * it. The label is used only in the log.
		 */
		public void setPrompt(String s, String label)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.dev20",
						CoreFacade.DEBUG_PRINT.Format("@@@TouchThread label->[%s]", label));
			if (!m_bLockPrompt)
			{
				m_sPrompt = s;
				if (m_sPrompt != null)
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.lp",
								CoreFacade.DEBUG_PRINT.Format(
										"@@@TouchThread setPrompt->[%s]", m_sPrompt));
			}
		}

		public float getXPress()
		{
			return m_XTouch;
		}

		public float getYPress()
		{
			return m_YTouch;
		}

		void setFlyingBitmap(Bitmap b, String label)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.dev20", CoreFacade.DEBUG_PRINT.Format("setFlyingBitmap", label));
			this.m_bmpFlying = b;
		}

		String getPrompt()
		{
			return m_sPrompt;
		}

		/**
		 * Stores the start point narrowed to float. getXPress and getYPress return it.
		 */
		void setStartPoint(double XPress, double YPress)
		{
			m_XTouch = (float) XPress;
			m_YTouch = (float) YPress;
		}

		public Bitmap getFlyingBitmap()
		{
			return m_bmpFlying;
		}
	}

	/**
	 * References to the views the keyboard builds, plus invalidation and extract-view flags. The
	 * inflater must be set before InitExtractPopupViews is called.
	 */
	static class CViewCollection
	{
		static MainView m_MainView;

		public PopupWindow m_ActiveWindow;
		LayoutInflater m_inflatter = null;
		boolean m_bInvalid = false;

		ViewGroup m_InvisibleSpace;
		LongPressView m_LongPressView = null;
		HashMap<Integer, TextView> m_CandidateViews = new HashMap<Integer, TextView>();
		ViewGroup m_SettingsLayout;
		ViewGroup m_SwitchModes;
		ImageView m_langFlag;

		/*
		 * Extract Layout
		 */
		public LinearLayout m_ExtractLayout;
		public Button m_ExtractActionButton;
		public ViewGroup m_ExtractTextHolder;
		public LinearLayout m_popExtractLayout;

		public void setInvalidate()
		{
			m_bInvalid = true;
		}

		public ProgressBar m_ProgressBar;
		public LinearLayout m_ProgressPanel;
		public View m_RootView;

		private boolean m_bDirty = false;

		public boolean grabDirty()
		{
			boolean b = m_bDirty;
			return b;
		}

		/**
		 * Inflates the extract layout, then looks up its action button and text holder. Any
		 * failure, including a null inflater, is logged and not rethrown, and the fields not yet
		 * assigned keep their old values.
		 */
		public void InitExtractPopupViews()
		{
			try
			{
				m_popExtractLayout = (LinearLayout) m_inflatter.inflate(
						R.layout.extract, null);
				m_ExtractActionButton = (Button) m_popExtractLayout
						.findViewById(R.id.extract_act);
				m_ExtractTextHolder = (ViewGroup) m_popExtractLayout
						.findViewById(R.id.extract_edit);
				CLog.d(
						"debug.extract",
						String.format(" layout %s botton %s extract %s",
								m_popExtractLayout, m_ExtractActionButton,
								m_ExtractTextHolder));
			} catch (Exception e)
			{
				CLog.d("debug.extract",
						String.format(" Exception =%s", e.getMessage()));
			}
		}

		public static final float MAX_HEIGHT_LANDSCAPE = 0.35f;
		public static final float MAX_HEIGHT_PORTRAIT = 0.25f;

		public void extractViewActive()
		{
			m_bExtractViewActive = true;
		}

		public void extractViewRemoved()
		{
			m_bExtractViewActive = false;
		}

		boolean m_bExtractViewActive = false;

		public boolean isExtractViewActive()
		{
			return m_bExtractViewActive;
		}
	}

	/**
	 * Keeps one touch thread for later redraws. hasContent reports whether one is held, and Clear
	 * drops it.
	 */
	static class RENDERING
	{
		private static TouchThread sm_oTouch = null;

		public static void KeepTouch(TouchThread touch)
		{
			sm_oTouch = touch;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.redraw", "compsing text");
		}

		public static void Clear()
		{
			sm_oTouch = null;
		}

		public static TouchThread persistedTouch()
		{
			return sm_oTouch;
		}

		static boolean hasContent()
		{
			return sm_oTouch != null;
		}
	}

	/**
	 * String.valueOf of a Class yields its toString, which begins with class followed by the
	 * binary name. The signal therefore reads class
	 * com.si.sk.ime.server.UrgentSharedData$SIGNALS/CORE_READY.
	 */
	public static class SIGNALS
	{
		public static final String CORE_READY = String
				.valueOf(SIGNALS.class) + "/CORE_READY";
	}

	static class InputConnectionHandling
	{
		boolean m_bSendChunk = true;
	}

	/**
	 * Key-click feedback. PlayClick runs whatever Runnable sm_CurrentClickPlayer holds, which by
	 * default is the sound-and-vibrate player.
	 */
	public static class EFFECTS
	{
		static PlayClickVibrate sm_PlayClickV = new PlayClickVibrate();
		static Runnable sm_CurrentClickPlayer = sm_PlayClickV;
		public static boolean sm_bVibrateOnSpace = false;

		public static void PlayClick()
		{
			sm_CurrentClickPlayer.run();
		}

		/**
		 * A one-shot request: if sm_bVibrateOnSpace is set, the device vibrates for 1 ms. The flag
		 * is cleared on every call. Failures, such as an unset vibrator, are swallowed.
		 */
		public static void CheckForVibrateOnSpace()
		{
			if (sm_bVibrateOnSpace)
			{
				try
				{
					sm_Vibrate.vibrate(1);
				} catch (Exception e)
				{

				}
			}
			sm_bVibrateOnSpace = false;
		}

		/**
		 * Plays the standard key-press sound and a 1 ms vibration, each only when its setting flag
		 * is on. sm_AudioManager and sm_Vibrate must be set for whichever effects are enabled.
		 */
		protected static class PlayClickVibrate implements Runnable
		{
			@Override
			public void run()
			{
				if (playClick)
				{
					sm_AudioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
				}
				if (vibrateClick)
				{
					sm_Vibrate.vibrate(1);
				}
			}
		}
	}

	/**
	 * Pairs a log tag with an on/off switch for each debug area.
	 */
	public static class DEBUG_INSTRUCTIONS
	{
		public final static String SCRIOLL_TAG = "debug.scroll";
		public static final boolean SCROLL = false;

		public final static String MOTION_TAG = "debug.motion";
		public final static boolean MOTION = true;

		public final static String COMPENSATE_TAG = "debug.compensate";
		public final static boolean COMPENSATE = false;

		public final static String RENDERING_TAG = "debug.rendering";
		public final static boolean RENDERING = false;

		public final static String CLIPBOARD_TAG = "debug.clipboard";
		public final static boolean CLIPBOARD = false;

		public final static String SECURITY_TAG = "debug.security";
		public final static boolean SECURITY = true;

		public final static String GRID_TAG = "debug.grid";
		public final static boolean GRID = false;

		public final static String GLASS_TAG = "debug.glass";
		public final static boolean GLASS = true;

		public final static String GRAB_WORD_TAG = "debug.grabbing";
		public final static boolean GRAB_WORD = true;

		public final static String LOAD_PERSIST_TAG = "load_persist";
		public final static boolean LOAD_PERSIST = true;

		public static final String HELP_TAG = "debug.help";
		public static final boolean HELP = false;

		public static final String SETTINGS_TAG = "debug.settings";
		public static final boolean SETTINGS = false;

		public static final String DRAW_TAG = "debug.draw";
		public static final boolean DRAW = false;
	}

	public static class DEBUG_PRINT
	{
		public static boolean DEBUG_MOTION = false;
	}

	public static class GestureParams
	{

	}

	/**
	 * Gesture thresholds. The delicate set below uses a smaller value for each of the three.
	 */
	public static class GestureConstants
	{
		public static final double DEFAULT_FLOOR = 50D;
		public static final double DEFAULT_CENTER = 25D;
		public static final double DEFAULT_THRESHOLD = 15D;
	}

	public static class DelicateGestureConstants
	{
		public static final double DEFAULT_FLOOR = 40D;
		public static final double DEFAULT_CENTER = 20D;
		public static final double DEFAULT_THRESHOLD = 10D;
	}

	/**
	 * Grant settings parsed from XML, plus the web grants controller. The controller is created in
	 * the static initializer from Web_2's URL, so using GRANTS also initialises Web_2.
	 */
	public static class GRANTS
	{
		final static String GRANTS_TAG = "sk_grants";
		final static String IMEID = "grants.imeid";
		final static String T_EXPIRATION = "expiration_time";
		final static String LIGHT_PERIOD = "light_period";
		final static String NIGHT = "night";
		final static String DEVICE_ID = "grants.device_id";
		public final static String FULL_CHECK = "full_check$web";
		public static WebGrantsController sm_oWebGrantsController = WebGrantsController
				.getInstance(Web_2.GRANTS_MANAGER_URL);

		public static final Imports.ImportedLanguages getImportedLanguages()
		{

			return sm_oWebGrantsController.getImportedLanguages();
		}

		private static String sm_sRejectingString = null;
		static String sm_sGrantedDeviceID = "";
		static Hashtable<String, String> sm_Values = new Hashtable<String, String>();

		static String getRejectCause()
		{
			return sm_sRejectingString;
		}

		/**
		 * Takes the granted device id from the grants.device_id attribute; an empty or missing
		 * value, or any, clears it. Then every attribute is copied into sm_Values by local name,
		 * overwriting any earlier value with the same name. An active attribute equal to none
		 * clears the device id again and sets m_bIgnore.
		 */
		static void OnXMLSettings(Attributes attr)
		{
			String s = attr.getValue(DEVICE_ID);
			if (s != null && s.length() > 0 && !s.equalsIgnoreCase("any"))
			{
				sm_sGrantedDeviceID = s;
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.security",
							"granted " + "device id==" + s);
			} else
				sm_sGrantedDeviceID = "";

			int iL = attr.getLength();
			for (int i = 0; i < iL; i++)
			{
				String sID = attr.getLocalName(i);
				String sVal = attr.getValue(sID);
				sm_Values.put(sID, sVal);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.security",
							CoreFacade.DEBUG_PRINT.Format(
									"id %s val %s", sID, sVal));
			}
			String sActive = sm_Values.get("active");
			if (sActive != null && sActive.length() > 0
					&& sActive.equalsIgnoreCase("none"))
			{
				sm_sGrantedDeviceID = "";
				m_bIgnore = true;
			}

		}

		static boolean m_bIgnore = false;

		/**
		 * Only a full reset clears sm_Values. Neither form touches the device id or m_bIgnore.
		 */
		public static void Reset(boolean bFull)
		{

			if (bFull)
				sm_Values.clear();

		}
	}

	public static class Web_2
	{
		static WebAssistance m_oWeb = new WebAssistance();
		/** The grants server; the system property sk.grants.url points it elsewhere. */
		public static String GRANTS_MANAGER_URL = System.getProperty("sk.grants.url", "http://203.0.113.10/SkUsersAuthenticationTest/services/auth.htm");

	}

	/**
	 * Language registry and update control. sm_Languages holds the installed languages in
	 * insertion order, and sm_CurrentLanguage holds the selected one. The selection is persisted
	 * under RECORD_DEFAULT_LANGUAGE, and each language's state under a state_of: record.
	 * Dictionary imports run with WORK_LOCK held and the INTERFACES semaphore acquired.
	 */
	public static class INTERNATIONALIZATION
	{

		public static final String IME_STATUS_NO_CONTENT = "ime.status.no_content";

		/**
		 * For example, formStateRecordID of US gives state_of:US, and formRequestRecordID of US
		 * gives request_update_for:US.
		 */
		protected static String formStateRecordID(String sLang)
		{
			return STATE_PREFIX + sLang;
		}

		protected static String formRequestRecordID(String sLang)
		{
			return UPDATE_REQUEST_PREFIX + sLang;
		}

		public static ILingual accessTranslator()
		{
			return sm_Translator;
		}

		static Language sm_Candidate;

		/**
		 * Index 0 is the current language. Other indexes wrap over the installed keys and skip the
		 * current one. With keys A, B and C, current B and index 4, 4 mod 3 is 1, which is B, so
		 * the next key, C, is returned. The result is also kept as the candidate. A nonzero index
		 * needs a current language and at least one installed language, since the modulo divides
		 * by the count.
		 */
		static Language getByIndex(int index)
		{
			if (index == 0)
				return sm_Candidate = sm_CurrentLanguage;
			Object[] arr = sm_Languages.keySet().toArray();
			int iSize = arr.length;
			index %= iSize;
			String s = (String) arr[index];
			if (s.equalsIgnoreCase(sm_CurrentLanguage.m_sID))
			{
				index++;
				s = (String) arr[index % iSize];
			}

			return sm_Candidate = sm_Languages.get(s);
		};

		/**
		 * Falls back to the current language until getByIndex has chosen a candidate.
		 */
		static Language getCandidate()
		{
			return sm_Candidate == null ? sm_CurrentLanguage : sm_Candidate;
		}


		public static String getWarning(String sWarning)
		{
			return LingualUtilities.getWarning(sWarning);
		}

		public static String Translate(String s)
		{
			return LingualUtilities.Translate(s);
		}

		/**
		 * Creating INITIALIZER sets up the message ids and the lingual content. The adapter maps
		 * ES to SP and EN to US.
		 */
		public static void Init()
		{
			sm_Initializer = new INITIALIZER();
			sm_Adapter.put("ES", "SP");
			sm_Adapter.put("EN", "US");
		}

		public static LinkedHashMap<String, Language> sm_Languages = new LinkedHashMap<String, Language>();

		static boolean sm_bInitialLoadDone = false;

		public static Language sm_CurrentLanguage = null;
		private static INITIALIZER sm_Initializer;
		static Object sm_WorkLocker = new Object();

		static class INITIALIZER
		{
			INITIALIZER()
			{
				UI_MESSAGES_ID.Initialize();
				LingualUtilities.InitContent();
			}
		}

		/**
		 * ILingual view of this registry, handed out by accessTranslator. Load selects a language
		 * and always reports success.
		 */
		static class ExternalTranslator implements ILingual
		{
			@Override
			public boolean Load(String s)
			{
				SetCurrent(s, "ExternalTranslator");
				return true;
			}

			@Override
			public String Translate(String s)
			{
				return LingualUtilities.Translate(s);
			}

			/**
			 * Returns a clone of the current language's specs, so changes callers make to the
			 * table do not reach the original. With no current language, the NullPointerException
			 * is caught and null is returned.
			 */
			@Override
			public Hashtable<String, String> getLanguageAdditionalInfo()
			{
				Hashtable<String, String> hash;
				try
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d(
								"debug.lang",
								"getLanguageAdditionalInfo="
										+ sm_CurrentLanguage.getDetails().m_Specs);

					Object oo = sm_CurrentLanguage.getDetails().m_Specs
							.clone();

					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.lang", "getLanguageAdditionalInfo.clone="
								+ oo);
					hash = (Hashtable<String, String>) sm_CurrentLanguage
							.getDetails().m_Specs.clone();

				} catch (Exception e)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception", "428 Message = " + e.getMessage());
					hash = null;
				}
				return hash;
			}
		};

		static ExternalTranslator sm_Translator = new ExternalTranslator();
		static Hashtable<String, String> sm_Adapter = new Hashtable<String, String>();
		/**
		 * Each row lists aliases of one language. The first entry is the canonical id that
		 * langMatch returns.
		 */
		static final String[][] langMap = {
			{ "enus", "US", "en" },	{ "SP", "es"}, { "FR", "fr" }, { "DE", "de" }, {"IT", "it"}, {"PT", "pt"},
			{ "USQ", "en" },		{ "SPQ", "es"}, { "FRQ", "fr" }, { "DEQ", "de" }, {"ITQ", "it"}, {"PTQ", "pt"} };

		public static final String RECORD_DEFAULT_LANGUAGE = "records.international.lang";
		public static final String INSTALL_STATUS = "lnstall.status";
		public static final String INSTALL_STATUS_FAILED = "lnstall.status.failed";

		/**
		 * Returns the first entry of the first row holding an alias equal to id, ignoring case;
		 * unknown ids come back unchanged. For example, es gives SP, and EN gives enus because the
		 * first row lists en. XX stays XX.
		 */
		public static String langMatch(String id) {
			for (int i = 0; i < langMap.length; i++) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.dev","defaultLang id() = " + id + " langMap[i][0]= " + langMap[i][0] + " langMap[i][1]" + langMap[i][1]);
				for (String s : langMap[i])
					if (s.equalsIgnoreCase(id)) {
						id = langMap[i][0];
						return id;
					}
			}
			return id;
		}

		/**
		 * True when some row's first entry contains id and its second entry contains the device
		 * locale's language code. With id SP and a Spanish locale, the row SP, es matches. SPQ
		 * would also match SP, because contains is a substring test.
		 */
		public static boolean isLangMatch(String id) {
			for (int i = 0; i < langMap.length; i++) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.dev","defaultLang id() = " + id + " langMap[i][0]= " + langMap[i][0] + " langMap[i][1]" + langMap[i][1]);
				if (langMap[i][0].contains(id) && langMap[i][1].contains(Locale.getDefault().getLanguage()))
					return true;
			}
			return false;
		}

		/**
		 * Uses the part before the first dot as the language key. A language that is not installed
		 * gives false, and an installed language with no version part gives true. Otherwise the
		 * whole code must equal the language's id spec, ignoring case. For example, US.3 is true
		 * only if US is installed and its id spec is US.3, while US alone or US. is true once US
		 * is installed.
		 */
		public static boolean isLanguageVersionUsed(String sCode)
		{
			String[] arrSplit = sCode.split("\\.");
			String sLang = arrSplit[0];
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("language.installer",
						CoreFacade.DEBUG_PRINT.Format("code =%s sLang=%s", sCode, sLang));
			for (String key : sm_Languages.keySet())
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("language.installer", "sm_Languages key = " + key);
			}
			Language l = sm_Languages.get(sLang);
			if (l == null)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("language.installer", CoreFacade.DEBUG_PRINT.Format(sLang + " Not installed"));
				return false;
			}
			if (arrSplit.length != 1 && arrSplit[1].length() != 0)
			{
				String sVer = l.getDetails().m_Specs.get("id");
				if (sVer == null)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("language.installer", CoreFacade.DEBUG_PRINT.Format("no id"));
					return false;
				} else
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d(
								"language.installer",
								CoreFacade.DEBUG_PRINT.Format("code =%s sVer=%s", sCode,
										sVer));
					return sCode.equalsIgnoreCase(sVer);
				}
			}

			return true;

		}

		public static interface ILanguageLoadRecordInfo
		{
			public static final String STATE_INSTALLED = "language.state.installed";
			public static final String STATE_IN_USE = "language.state.in_use";
			public static final String STATE_REQUETSED_INSTALL = "languae.state.requested";
			/**
			 * REQUEST_FOR_UPDATE has the same value as STATE_IN_USE, so the record stores the same
			 * text for both.
			 */
			public static final String REQUEST_FOR_UPDATE = STATE_IN_USE;

			public String getDefaultLanguage();

			public String getLanguageLoadStatus(String sCode);

			public Language getCurrentLanguage();

			public void ResetLanguageInfo(String s);
		}

		/**
		 * Returns a new view on each call. All of its data comes from the database and from static
		 * fields.
		 */
		public static ILanguageLoadRecordInfo getLoadingInfo()
		{
			return new LanguageLoadRecordInfo();
		}

		protected static class LanguageLoadRecordInfo
				implements
					ILanguageLoadRecordInfo
		{

			@Override
			public String getDefaultLanguage()
			{
				LoadPersist.ILoadPersitsUtilities ILoadable = LoadPersistContainerAccess
						.getContainer().getDatabase();
				return ILoadable.getString(
						INTERNATIONALIZATION.class, RECORD_DEFAULT_LANGUAGE,
						"");
			}

			@Override
			public String getLanguageLoadStatus(String sCode)
			{
				return getLanguageLoadingInfo(sCode);
			}

			@Override
			public Language getCurrentLanguage()
			{
				return sm_CurrentLanguage;
			}

			@Override
			public void ResetLanguageInfo(String s)
			{
				ResetLanguageInstallInfo(s);
			}
		}

		/**
		 * Increments the persisted use count stored under set.lang. followed by the id, and
		 * returns the new count. The first call for a language returns 1.
		 */
		public static int AddLanguageChangeStatistics(String s)
		{
			LoadPersist.ILoadPersitsUtilities ILoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			int iUse = (int) ILoadable.getLong(
					INTERNATIONALIZATION.class, "set.lang." + s, 0);
			ILoadable.setLong(INTERNATIONALIZATION.class,
					"set.lang." + s, ++iUse);
			return iUse;
		}

		public static String Query(String s)
		{
			return s;
		}

		/**
		 * Clears the install-state record for s, then selects s, falling back to the first
		 * installed language if s is unknown. It then persists the chosen id as the default and
		 * marks the language in use. The persist step is wrapped, so a missing current language
		 * does not stop the call at that point.
		 */
		static void SetCurrent(String s, String label)
		{
			ResetLanguageInstallInfo(s);
			Int_Current(s, label + "/ SetCurrent");
			try
			{
				LoadPersist.ILoadPersitsUtilities ILoadable = LoadPersistContainerAccess
						.getContainer().getDatabase();
				ILoadable.setString(INTERNATIONALIZATION.class,
						RECORD_DEFAULT_LANGUAGE, sm_CurrentLanguage.getId());
			} catch (Exception e)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "429 Message = " + e.getMessage());
			}
			markCurrentLanguageInUse();
		}

		/**
		 * Reads the persisted default language. An empty string means that none has been stored.
		 */
		public static String getDefaultLanguage(String s)
		{
			LoadPersist.ILoadPersitsUtilities ILoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			return ILoadable.getString(
					INTERNATIONALIZATION.class, RECORD_DEFAULT_LANGUAGE,
					"");
		}

		/**
		 * Runs the short load until it first succeeds. A failure leaves sm_bInitialLoadDone false,
		 * so the next call tries again.
		 */
		public static void InitialLoad()
		{
			if (!sm_bInitialLoadDone)
				TryShortLoad();
		}

		/**
		 * Parses national.xml from the current language's content path with the lingual content
		 * handlers. Any failure, including having no current language, is logged and leaves
		 * sm_bInitialLoadDone false.
		 */
		private static void TryShortLoad()
		{
			try
			{
				String sConversationFile = sm_CurrentLanguage.m_sContentPath
						+ "/national.xml";
				InputStream IXmlSorceStream = ResourceAccess.sm_IStreamProvider
						.URLInputStream(sConversationFile);

				XML_HELPER.sm_XMLHelper.fromStream(IXmlSorceStream,
						LingualUtilities.accessContent()
								.getPerElementHandlers());
				sm_bInitialLoadDone = true;
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.locale", "TryShortLoad is Ok");
			} catch (Exception e)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "430 Message = " + e.getMessage());
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.locale", CoreFacade.DEBUG_PRINT.Format(
							"Exception in TryShortLoad->[%s]", e.getMessage()));
			}
		}

		/**
		 * Selects s. If s is not installed but some language is, the first language in insertion
		 * order is taken and its change statistic is counted. The short load then runs for
		 * whichever language became current.
		 */
		private static void Int_Current(String s, String label)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.init",
						CoreFacade.DEBUG_PRINT.Format(
								" Int_Current(%s) %d", s, Integer.valueOf(sm_Languages.size())));

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.setcurrent",
						"in Int_Current from " + label
								+ " set Current to = " + s);

			sm_CurrentLanguage = sm_Languages.get(s);
			if (sm_CurrentLanguage == null && !sm_Languages.isEmpty())
			{
				String s1 = sm_Languages.keySet().iterator().next();
				sm_CurrentLanguage = sm_Languages.get(s1);
				AddLanguageChangeStatistics(s1);
				LoadPersist.ILoadPersitsUtilities ILoadable = LoadPersistContainerAccess
						.getContainer().getDatabase();
				ILoadable.getString(
						INTERNATIONALIZATION.class, RECORD_DEFAULT_LANGUAGE,
						sm_CurrentLanguage.m_sID);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.init",
							"set language to =" + sm_CurrentLanguage.m_sID);
			}

			TryShortLoad();
		}

		/**
		 * Chooses the default language: the device locale's language, upper-cased and mapped by
		 * langMatch, unless a persisted default exists. For example, locale es gives ES, which
		 * maps to SP. If the current language with every Q removed already equals the default, as
		 * SPQ does against SP, the current language is kept. Otherwise the default is selected and
		 * marked in use.
		 */
		static void loadCurrent()
		{
			Locale l = AppContextHolder.get().getResources().getConfiguration().locale;
			String sDefault = l.getLanguage().toUpperCase();

			sDefault = langMatch(sDefault);

			String CurrentLanguageId = null;
			try
			{
				LoadPersist.ILoadPersitsUtilities ILoadable = LoadPersistContainerAccess
						.getContainer().getDatabase();
				sDefault = ILoadable.getString(
						INTERNATIONALIZATION.class, RECORD_DEFAULT_LANGUAGE,
						sDefault);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.init",
							"(1) INTERNATIONAIZATION.loadCurrent(): " + sDefault);
			} catch (Exception e)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "431 Message = " + e.getMessage());
			}

			if (sm_CurrentLanguage != null)
			{
				CurrentLanguageId = sm_CurrentLanguage.m_sID.replace("Q", "");
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.init",
							" (exists) INTERNATIONAIZATION.loadCurrent(): "
									+ sm_CurrentLanguage.m_sID
									+ " CurrentLanguageId after replace Q = "
									+ CurrentLanguageId);
				if (CurrentLanguageId.equalsIgnoreCase(sDefault))
					return;

			}

			/* register as default */
			Int_Current(sDefault, "loadCurrent");
			if (sm_CurrentLanguage != null)
				markCurrentLanguageInUse();
		}

		public static final String STATE_PREFIX = "state_of:";
		public static final String UPDATE_REQUEST_PREFIX = "request_update_for:";

		/**
		 * Rebuilds the installed-language table from the asset names in array order. It skips
		 * duplicates and the language named in the Loading record before its first dot; a record
		 * of FR.2 keeps FR out. loadCurrent then picks the current language from the new table.
		 */
		public static void LoadAssets(String[] arrAssets)
		{
			sm_Languages.clear();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.init",
						"INTERNATIONALIZARION: LOAD ASSETS");

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("language.installer", "INTERNATIONALIZATION :LoadAssests");

			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			String[] arrayStr = iLoadable.getString(
					INTERNATIONALIZATION.class, "Loading", "*").split("\\.");
			String loadingLanguage = arrayStr[0];

			for (int i = 0; i < arrAssets.length; i++)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.init",
							"Next Lang=" + arrAssets[i]);
				if (!sm_Languages.containsKey(arrAssets[i])
						&& !loadingLanguage.equalsIgnoreCase(arrAssets[i]))
					sm_Languages.put(arrAssets[i], new Language(arrAssets[i]));

			}
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.init",
						"Total languages=" + sm_Languages.size());
			loadCurrent();
		}

		/**
		 * Returns the live table rather than a copy, so changes made through it affect the
		 * registry.
		 */
		public static Map<String, Language> getInstalledLanguages()
		{
			return sm_Languages;
		}

		/**
		 * Writes REQUEST_FOR_UPDATE into the language's state_of record, the same record
		 * setLoadStatus uses. EraseUpdatRequestRecord puts * there.
		 */
		public static void WriteUpdatRequestRecord(String code)
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			iLoadable.setString(INTERNATIONALIZATION.class,
					formStateRecordID(code),
					ILanguageLoadRecordInfo.REQUEST_FOR_UPDATE);
		}

		public static void EraseUpdatRequestRecord(String code)
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			iLoadable.setString(INTERNATIONALIZATION.class,
					formStateRecordID(code), "*");
		}

		protected static void setLoadStatus(String code, String state)
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			iLoadable.setString(INTERNATIONALIZATION.class,
					formStateRecordID(code), state);
		}

		public static void RegisterLanguageAsBeingInstalled(String code)
		{
			setLoadStatus(
					code,
					ILanguageLoadRecordInfo.STATE_REQUETSED_INSTALL);
		}

		public static void RegisterLanguageAsInstalled(String code)
		{
			setLoadStatus(code, ILanguageLoadRecordInfo.STATE_INSTALLED);
		}

		/**
		 * Writes an empty state, which is also what getLanguageLoadingInfo returns when no record
		 * exists.
		 */
		public static void ResetLanguageInstallInfo(String code)
		{
			setLoadStatus(code, "");
		}

		public static String getLanguageLoadingInfo(String sCode)
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			return iLoadable.getString(INTERNATIONALIZATION.class,
					formStateRecordID(sCode), "");
		}

		/**
		 * Needs a current language. It writes STATE_IN_USE to that language's state record.
		 */
		static void markCurrentLanguageInUse()
		{
			setLoadStatus(
					sm_CurrentLanguage.m_sID,
					ILanguageLoadRecordInfo.STATE_IN_USE);
		}

		/**
		 * Registers oLocker with WORK_LOCK and sets the current language's state record to *. The
		 * record then no longer reads as in use until EndUpdateLanguage marks it again.
		 */
		private static void LockWorkPermiteForUpdate(Object oLocker)
		{
			WORK_LOCK.lock(oLocker);
			setLoadStatus(sm_CurrentLanguage.m_sID, "*");
		}

		/**
		 * Event sink that takes the work lock when the word processor finalizes, so an update
		 * request does not lock in the middle of a word. Exceptions are logged.
		 */
		static class SynchronizedStart implements CoreFacade.IEvents
		{
			Object m_Locker = null;

			SynchronizedStart(Object oLocker)
			{
				m_Locker = oLocker;
			}

			@Override
			public void wpFinalized(String[] exports)
			{
				try
				{
					LockWorkPermiteForUpdate(m_Locker);
				} catch (Exception e)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception", "432 Message = " + e.getMessage());
				}
			}

			@Override
			public void WordBegin()
			{
			}

			@Override
			public void WordAdded()
			{
			}
		}

		/**
		 * Acts only for the current language, compared ignoring case. Without a word-processing
		 * callback, the lock is taken at once. Otherwise it waits for the next finalization
		 * through SynchronizedStart. sm_WorkLocker is the key, so repeated requests still add only
		 * one lock entry.
		 */
		public static void StartUpdateLanguage(String sLanguage)
		{
			if (sm_CurrentLanguage == null
					|| !sm_CurrentLanguage.m_sID
							.equalsIgnoreCase(sLanguage))
			{
				return;
			}

			if (INTERFACES.m_IWPCB == null)
				LockWorkPermiteForUpdate(sm_WorkLocker);
			else
			{
				INTERFACES.m_ICoreGate.getEventConnectionPoint()
						.RegisterSink(
								new SynchronizedStart(sm_WorkLocker), true);
			}

		}

		/**
		 * Releases the lock held under sm_WorkLocker and marks the language in use again. Notices
		 * for other languages are ignored.
		 */
		public static void EndUpdateLanguage(String sLanguage)
		{
			if (sm_CurrentLanguage == null
					|| !sm_CurrentLanguage.m_sID
							.equalsIgnoreCase(sLanguage))
				return;

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.lock", "EndUpdateLanguage");
			WORK_LOCK.unlock(sm_WorkLocker);
			markCurrentLanguageInUse();

		}

		/**
		 * Defers InitUpdatesForThisLocale to the next word finalization.
		 */
		protected static class HandleOpportunityToUpdateDictionary
				implements
					CoreFacade.IEvents
		{
			@Override
			public void wpFinalized(String[] exports)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.update.personal", "HandleOpportunityToUpdateDictionary.wpFinalized()");
				InitUpdatesForThisLocale();
			}

			@Override
			public void WordBegin()
			{
			}

			@Override
			public void WordAdded()
			{
			}
		}

		/*
		 * machinery to render updating of dictionary when possible.
		 */
		static UpdateInfo.UpdateContent sm_UpdateContent = new UpdateInfo.UpdateContent();

		/**
		 * Stores the content as the pending update. With a current language and a core gate, the
		 * update is applied now if no word is being edited, and otherwise at the next
		 * finalization. Without them, the content only waits for a later InitUpdatesForThisLocale.
		 */
		public static void newUpdate(UpdateInfo.UpdateContent Content)
		{
			sm_UpdateContent = Content;
			if (sm_CurrentLanguage != null && INTERFACES.m_ICoreGate != null)
			{
				if (!INTERFACES.m_IWPCB.isEditingAWord())
					InitUpdatesForThisLocale();
				else
				{
					INTERFACES.m_ICoreGate
							.getEventConnectionPoint()
							.RegisterSink(
									new HandleOpportunityToUpdateDictionary(),
									true);
				}
			}
		}

		/**
		 * Applies the pending update only if it has content and its label is newer than the one
		 * saved under the language id plus .update. For example, a saved 5 and a label of 7 start
		 * the import, which then saves 7, so the same content offered again does nothing. A toast
		 * is shown before the import starts.
		 */
		public static void InitUpdatesForThisLocale()
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			long lastLanguageUpdate = iLoadable.getLong(
					INTERNATIONALIZATION.class, sm_CurrentLanguage.m_sID
							+ ".update", 0);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.update.personal", CoreFacade.DEBUG_PRINT.Format(
						"InitUpdatesForThisLocale %d %d %s", Long.valueOf(lastLanguageUpdate),
						Long.valueOf(sm_UpdateContent.m_Label),
						String.valueOf(sm_UpdateContent.hasContent())));

			if (lastLanguageUpdate < sm_UpdateContent.m_Label
					&& sm_UpdateContent.hasContent())
			{
				UrgentSharedData.sm_Environment.CustomToast(AppContextHolder.get().getString(R.string.personalization_has_started_please_wait_for_notification_to_start_typing));
				UpdateCurrentLanguageDictionaryThread
						.Update(sm_UpdateContent);
			}
		}

		/**
		 * Progress receiver shared by both import paths. It is volatile because the importing
		 * threads read it while other code attaches it.
		 */
		static volatile IProgress sm_IProgressCallback;
		static Handler sm_UISync;

		/**
		 * Imports pending words on a scheduler thread. int_run acquires the INTERFACES semaphore
		 * and leaves it held. result releases it, restores the save threshold and ends the
		 * session, so result must follow run for the semaphore to be freed.
		 */
		public static class ImportWordsJIT implements IHasResult, ITaskSchedulingEvents
		{
			volatile boolean m_bRunning = false;
			AdaptingController.IOnReady m_onReady = null;
			UpdateInfo.UpdateContent m_content = null;

			static void Attach(IProgress progress)
			{
				sm_IProgressCallback = progress;
			}

			public boolean isRunning()
			{
				return m_bRunning;
			}

			/**
			 * m_bRunning stays true for the whole import and the core finalization that follows.
			 * Exceptions from either are swallowed.
			 */
			@Override
			public void run()
			{
				m_bRunning = true;
				try
				{
					int_run();
					CoreAdapter.getInstance(SKApplication.getInstance()).m_ICoreGate.FinalizeWP("after personalize");
				} catch (Exception e)
				{
				}
				m_bRunning = false;

			}

			/**
			 * Counts the entries for progress and raises the core's words-save threshold to 10000
			 * during the bulk add. It then adds the words, then the contacts. Finally it saves the
			 * content label as the language's last update, even when adding failed.
			 */
			void int_run()
			{
				try
				{
					INTERFACES.sm_InterfaceAccess.acquire();

					sm_nAdded = 0;
					if (sm_IProgressCallback != null)
						sm_IProgressCallback.start();

					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								CoreFacade.DEBUG_PRINT.Format("Loading for label  %d ",
										Long.valueOf(sm_UpdateContent.m_Label)));
					// Null lists are treated as empty, so content with no words still saves its
					// label.
					String[] words = m_content.m_NewWords, contacts = m_content.m_NewContacts;
					if (words == null)
						words = new String[0];
					if (contacts == null)
						contacts = new String[0];
					sm_nAddEntries = words.length + contacts.length;
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								" TOTAL WORDS TO ADD=" + sm_nAddEntries);
					CoreFacade.WORD_CONTEXT context = CoreFacade.WORD_CONTEXT.blob;
					try
					{
						INTERFACES.m_ICoreGate.SetWordsSaveThreshold(10000);
						CoreFacade.IContentExternalOperations IExternal = CoreAdapter.getInstance(SKApplication.getInstance()).m_ICoreGate.getExternalContentManagementOperations();
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.update.personal",
									CoreFacade.DEBUG_PRINT.Format("Interface instance %s ",
											String.valueOf(IExternal)));
						AddWordsWithRelatedContext(words, context, IExternal);
						AddWordsWithRelatedContext(contacts, context, IExternal);

					} catch (Exception e1)
					{
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.exception", "433 Message = " + e1.getMessage());
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.update.personal",
									"Exception =" + e1.getStackTrace());
					}
					LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
							.getContainer().getDatabase();
					iLoadable.setLong(INTERNATIONALIZATION.class,
							sm_CurrentLanguage.m_sID + ".update",
							m_content.m_Label);
				} catch (Exception ex)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception", "434 Message = " + ex.getMessage());
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								"Exception 2=" + ex.getStackTrace());

				}
			}

			/*
			 * Here we simply add separated words or pairs of words
			 */
			private void AddWordsWithRelatedContext(String[] words,
					CoreFacade.WORD_CONTEXT context, CoreFacade.IContentExternalOperations IExternal)
			{
				// Each entry is split on whitespace. A single word is added alone with a null
				// predecessor. With two or more tokens, the second word is added after the first,
				// and tokens past the second are ignored. For example, new york adds york after
				// new, and hello adds hello alone.
				int nWords = words.length;
				for (int i = 0; i < nWords; i++)
				{

					String[] split = words[i].split("\\s+");
					if (split.length == 0)
						continue;

					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								CoreFacade.DEBUG_PRINT.Format("Adding  ord n %d ", Integer.valueOf(i)));
					String sPrev = null, sWord = split[0];
					if (split.length > 1)
					{
						sPrev = split[0];
						sWord = split[1];
					}

					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								CoreFacade.DEBUG_PRINT.Format("adding %s %s %s",
										String.valueOf(sPrev), String.valueOf(sWord),
										String.valueOf(context)));
					IExternal.AddWordSet(sPrev, sWord, context);
					if (context == CoreFacade.WORD_CONTEXT.contact)
						IExternal.AddWordSet(sWord, sPrev, context);

					sm_nAdded++;
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.progress",
								CoreFacade.DEBUG_PRINT.Format(" adding %d from %d",
										Integer.valueOf(sm_nAdded), Integer.valueOf(sm_nAddEntries)));

					// The fraction divides by one more than the total, so it stays below 1: after
					// 3 of 3 entries it is 0.75.
					float fPart = (float) sm_nAdded / (sm_nAddEntries + 1);
					if (sm_IProgressCallback != null)
						sm_IProgressCallback.Loading("your personal data", fPart);
				}
			}

			@Override
			public Object getResult()
			{
				return null;
			}

			@Override
			public void beginExecuting()
			{
			}

			/**
			 * Ends the progress, sets the save threshold back to 10 and ends the core session. It
			 * then releases the semaphore taken in int_run and this runner's WORK_LOCK entry.
			 */
			@Override
			public void result(Object r)
			{
				if (sm_IProgressCallback != null)
					sm_IProgressCallback.end();
				INTERFACES.m_ICoreGate.SetWordsSaveThreshold(10);
				INTERFACES.m_ICoreGate.EndOfSession();

				INTERFACES.sm_InterfaceAccess.release();
				WORK_LOCK.unlock(this);
			}

			@Override
			public void onException(Exception ex)
			{
			}
		}

		/**
		 * Returns the single shared runner after pointing it at content. A second call before the
		 * first run starts replaces the content set by the first caller.
		 */
		public static ImportWordsJIT getWordsImportRunner(
				UpdateInfo.UpdateContent content)
		{
			synchronized (sm_WordsJIT)
			{
				sm_WordsJIT.m_content = content;
				return sm_WordsJIT;
			}

		}

		static ImportWordsJIT sm_WordsJIT = new ImportWordsJIT();

		public static void InterceptWordsImportListening(IProgress progress)
		{
			ImportWordsJIT.Attach(progress);
		}

		/**
		 * Background import started by InitUpdatesForThisLocale. At most one runs at a time,
		 * tracked by sm_Running under sm_Sync.
		 */
		private static class UpdateCurrentLanguageDictionaryThread extends Thread
		{
			protected static Object sm_Sync = new Object();
			protected static Thread sm_Running = null;
			UpdateInfo.UpdateContent m_content = null;

			/**
			 * Starts a worker only when none is running. It locks WORK_LOCK with the worker as the
			 * key and creates the UI handler on the caller's thread. While a worker runs, the call
			 * only switches the active popup to the progress panel, and the new content is not
			 * queued.
			 */
			protected static void Update(UpdateInfo.UpdateContent content)
			{
				synchronized (sm_Sync)
				{
					if (sm_Running == null)
					{
						UpdateCurrentLanguageDictionaryThread clerk = new UpdateCurrentLanguageDictionaryThread();
						sm_Running = clerk;
						clerk.m_content = content;
						WORK_LOCK.lock(clerk);
						// Handler() binds to the calling thread's looper, so Update must be called
						// on a thread that has one.
						INTERNATIONALIZATION.sm_UISync = new Handler();
						clerk.start();
					}else
					{
						if(UrgentSharedData.sm_ViewCollection.m_ActiveWindow!=null)
						{
							View v=UrgentSharedData.sm_ViewCollection.m_ActiveWindow.getContentView();

							if(!v.equals(UrgentSharedData.sm_ViewCollection.m_ProgressPanel))
							{
								UrgentSharedData.sm_ViewCollection.m_ActiveWindow.setContentView(UrgentSharedData.sm_ViewCollection.m_ProgressPanel);

							}
						}
					}
				}
			}

			/**
			 * Follows the same sequence as ImportWordsJIT but cleans up by itself. After the try,
			 * it releases the INTERFACES semaphore, restores the threshold and removes its
			 * WORK_LOCK entry. These steps run both on success and after a caught exception.
			 */
			@Override
			public void run()
			{
				try
				{
					INTERNATIONALIZATION.InitProgress();
					INTERFACES.sm_InterfaceAccess.acquire();

					sm_nAdded = 0;
					if (sm_IProgressCallback != null)
						sm_IProgressCallback.start();

					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								CoreFacade.DEBUG_PRINT.Format("Loading for label  %d ",
										Long.valueOf(sm_UpdateContent.m_Label)));
					String[] words = m_content.m_NewWords, contacts = m_content.m_NewContacts;
					if (words == null)
						words = new String[0];
					if (contacts == null)
						contacts = new String[0];
					sm_nAddEntries = words.length + contacts.length;
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								" TOTAL WORDS TO ADD=" + sm_nAddEntries);
					CoreFacade.WORD_CONTEXT context = CoreFacade.WORD_CONTEXT.blob;
					try
					{
						INTERFACES.m_ICoreGate.SetWordsSaveThreshold(10000);
						CoreFacade.IContentExternalOperations IExternal = INTERFACES.m_ICoreGate
								.getExternalContentManagementOperations();
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.update.personal",
									CoreFacade.DEBUG_PRINT.Format("Interface instance %s ",
											String.valueOf(IExternal)));
						AddWordsWithRelatedContext(words, context, IExternal);
						AddWordsWithRelatedContext(contacts, context, IExternal);

					} catch (Exception e1)
					{
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.exception", "433 Message = " + e1.getMessage());
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.update.personal",
									"Exception =" + e1.getStackTrace());
					}
					LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
							.getContainer().getDatabase();
					iLoadable.setLong(INTERNATIONALIZATION.class,
							sm_CurrentLanguage.m_sID + ".update",
							m_content.m_Label);
					// Clearing sm_Running under the lock lets the next Update start a new worker.
					// The PersonalizationProgress broadcast with end set to true tells listeners
					// the import has finished.
					synchronized (sm_Sync)
					{
						sm_Running = null;
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.update.personal",
									CoreFacade.DEBUG_PRINT.Format("Working thread has beeen finished "));
						Intent intent = new Intent();
						intent.setAction("PersonalizationProgress");
						intent.putExtra("end", true);
						AppContextHolder.get().sendBroadcast(intent);
					}
				} catch (Exception ex)
				{
					synchronized (sm_Sync)
					{
						// On failure, the running slot is freed and the end broadcast sent only if
						// this worker still owns the slot.
						if (sm_Running == this)
						{
							sm_Running = null;
							Intent endIntent = new Intent();
							endIntent.setAction("PersonalizationProgress");
							endIntent.putExtra("end", true);
							AppContextHolder.get().sendBroadcast(endIntent);
						}
					}
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception", "434 Message = " + ex.getMessage());
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								"Exception 2=" + ex.getStackTrace());

				}

				if (sm_IProgressCallback != null)
					sm_IProgressCallback.end();
				INTERFACES.m_ICoreGate.SetWordsSaveThreshold(10);
				INTERFACES.m_ICoreGate.EndOfSession();

				INTERFACES.sm_InterfaceAccess.release();
				WORK_LOCK.unlock(this);

			}

			/*
			 * Here we simply add separated words or pairs of words
			 */
			private void AddWordsWithRelatedContext(String[] words,
					CoreFacade.WORD_CONTEXT context,
					CoreFacade.IContentExternalOperations IExternal)
			{
				// Broadcasts PersonalizationProgress with the total and end set to false first.
				// After each entry it sends the same intent again with an updated nAdded.
				int nWords = words.length;
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.update.personal",
							CoreFacade.DEBUG_PRINT.Format("Adding  %d words ", Integer.valueOf(nWords)));
				Intent intent = new Intent();
				intent.setAction("PersonalizationProgress");
				intent.putExtra("nAddEntries", sm_nAddEntries);
				intent.putExtra("end", false);
				AppContextHolder.get().sendBroadcast(intent);
				for (int i = 0; i < nWords; i++)
				{

					// Tokens are paired as in ImportWordsJIT: the first two become the predecessor
					// and the word.
					String[] split = words[i].split("\\s+");
					if (split.length == 0)
						continue;

					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								CoreFacade.DEBUG_PRINT.Format("Adding  ord n %d ", Integer.valueOf(i)));
					String sPrev = null, sWord = split[0];
					if (split.length > 1)
					{
						sPrev = split[0];
						sWord = split[1];
					}

					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.update.personal",
								CoreFacade.DEBUG_PRINT.Format("adding %s %s %s",
										String.valueOf(sPrev), String.valueOf(sWord),
										String.valueOf(context)));
					IExternal.AddWordSet(sPrev, sWord, context);

					sm_nAdded++;
					intent.putExtra("nAdded", sm_nAdded);
					AppContextHolder.get().sendBroadcast(intent);
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.progress",
								CoreFacade.DEBUG_PRINT.Format(" adding %d from %d",
										Integer.valueOf(sm_nAdded), Integer.valueOf(sm_nAddEntries)));

					float fPart = (float) sm_nAdded / (sm_nAddEntries + 1);
					if (sm_IProgressCallback != null)
						sm_IProgressCallback.Loading("your personal data", fPart);
				}
			}
		}

		/**
		 * Progress counters shared by both import paths. sm_nAdded is reset at the start of each
		 * import.
		 */
		static int sm_nAddEntries = 0;
		static int sm_nAdded = 0;

		/**
		 * Attaches the progress callback to the progress site. The worker calls this at the start
		 * of each run.
		 */
		static void InitProgress()
		{
			sm_IProgressCallback = ProgressDesk.attachToProgressSite();
		}

	}

	/**
	 * Creates the persistence container lazily on first use, initialises it with the application
	 * and registers the voice setting for persistence. Every database read and write in this class
	 * goes through it.
	 */
	public static abstract class LoadPersistContainerAccess
	{
		static LoadPersistContainer sm_Container;

		public static LoadPersist.ILoadPersistContainer getContainer()
		{
			if (sm_Container == null)
			{
				sm_Container = new LoadPersistContainer();
				sm_Container.Init(SKApplication.getInstance());
				sm_Container.AddPersistable(LoadPersist.PERSISTED_VOICE,
						UrgentSharedData.m_Voice);
			}
			return sm_Container;
		}
	}

	/**
	 * Runnable with an active flag that stays true until the task clears it.
	 */
	public abstract static class MonitoredTask implements Runnable
	{
		protected boolean m_bActive = true;
	};

	/**
	 * Process-wide object store keyed by the owner's fully qualified class name, a slash and the
	 * id. It also holds a list of jobs posted to run later.
	 */
	public static class ACTIVE_OBJECT_STORAGE
	{
		private static HashMap<String, Object> sm_Repository = new HashMap<String, Object>();
		private static ArrayList<Runnable> m_SleepTimeCalls = new ArrayList<Runnable>();

		public static void AddPosponnedJob(Runnable r)
		{
			synchronized (m_SleepTimeCalls)
			{
				m_SleepTimeCalls.add(r);
			}
		}

		public static void RemovePosponnedJob(Runnable r)
		{
			synchronized (m_SleepTimeCalls)
			{
				m_SleepTimeCalls.remove(r);
			}
		}

		/**
		 * Storing null removes the entry, so Return then gives null, as for a key that was never
		 * kept.
		 */
		public static void Keep(Class cOwner, String sID, Object what)
		{
			String sKey = cOwner.getName() + "/" + sID;
			if (what != null)
				sm_Repository.put(sKey, what);
			else
				sm_Repository.remove(sKey);
		}

		/**
		 * Runs each job posted so far once, in posting order. A job's exception is logged and the
		 * remaining jobs still run. The list is cleared afterwards.
		 */
		public static void RunPostedJobs()
		{
			int len = m_SleepTimeCalls.size();
			for (int i = 0; i < len; i++)
			{
				try
				{
					m_SleepTimeCalls.get(i).run();
				} catch (Exception e)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception", "408 Message = " + e.getMessage());
				}
			}
			m_SleepTimeCalls.clear();
		}

		public static Object Return(Class cOwner, String sID)
		{
			String sKey = cOwner.getName() + "/" + sID;
			Object o;
			try
			{
				o = sm_Repository.get(sKey);
			} catch (Exception e)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "409 Message = " + e.getMessage());
				o = null;
			}
			return o;
		}
	}

	/**
	 * A set of lock holders keyed by object. lock adds a holder once, unlock removes it, and
	 * isLocked is true while any holder remains. Locking twice with the same object needs only one
	 * unlock.
	 */
	public static class WORK_LOCK
	{
		static Object sm_Sync = new Object();
		static ArrayList<Object> sm_Lockers = new ArrayList<Object>();

		public static void lock(Object o)
		{
			synchronized (sm_Sync)
			{
				if (!sm_Lockers.contains(o))
				{
					sm_Lockers.add(o);
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.lock1", "lock");
				}
			}
		}

		public static void unlock(Object o)
		{
			synchronized (sm_Sync)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.lock1", "unlock =" + o);
				sm_Lockers.remove(o);
			}
		}

		public static boolean isLocked()
		{
			synchronized (sm_Sync)
			{
				return sm_Lockers.size() > 0;
			}
		}
	}

	/**
	 * Workflow state text kept in the database. getWorkflowState reports AWAY until
	 * populateWorkingFlag writes another state.
	 */
	public static class WORKFLOW
	{
		public static final String STATE_LOADING = "WORKFLOW.LOADING";
		public static final String STATE_READY = "WORKFLOW.READY";
		public static final String STATE_ALERT = "WORKFLOW.ALERT";
		public static final String STATE_AWAY = "WORKFLOW.AWAY";

		static void populateWorkingFlag(String s)
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			iLoadable.setString(WORKFLOW.class, "state", s);

		}

		public static String getWorkflowState()
		{
			LoadPersist.ILoadPersitsUtilities iLoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			return iLoadable.getString(WORKFLOW.class, "state",
					STATE_AWAY);
		}
	};

	public static class XML_HELPER
	{
		public static XmlParseHelper sm_XMLHelper = new XmlParseHelper();
	}

	/**
	 * Holds the stream and image providers built from a context, plus an outstanding-access object
	 * from the core facade that is created on demand.
	 */
	public static class ResourceAccess
	{
		public static IFSAccessExt sm_IStreamProvider;
		private static CoreFacade.ILog m_Log = new CLog();

		public static CoreFacade.ILog getLog()
		{
			return m_Log;
		}

		public static IImageProvider sm_IImageProvider;
		static Context sm_Context = null;

		public static void ReleaseAccess()
		{
			sm_IOutstandAccess = null;
		}

		static CoreFacade.IOutstandResouceAccess sm_IOutstandAccess = null;
		static Class[] implementors = {AndroidFileStreamProvider.class,
				AndroidImageProvider.class};
		static Class[] indexes = {InputStream.class, InputStream.class};

		/**
		 * Returns the cached access if one exists, ignoring the new arguments. Otherwise it
		 * creates a core facade through TaskFactory, with both InputStream indexes mapped to the
		 * file-stream and image providers. It then initialises access for the language with a
		 * fresh stream provider and caches the result. Any failure clears the cache and returns
		 * null.
		 */
		public static CoreFacade.IOutstandResouceAccess InitOutstandResourceAccess(
				Context context, Language language)
		{
			if (sm_IOutstandAccess != null)
				return sm_IOutstandAccess;
			CoreFacade.IOutstandResouceAccess access = null;
			try
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.dictionary.add",
							"InitResourceAccess 1");
				TaskFactory tf = TaskFactory.getInstance(indexes, implementors);
				CoreFacade Core = (CoreFacade) tf.CreateInstance(
						CoreFacade.class, null);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.dictionary.add",
							"InitResourceAccess 2");
				Core.getGate().setLog(new CLog());
				sm_IOutstandAccess = Core.outstandAccess();
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.dictionary.add",
							"InitResourceAccess 3");
				InitializeParams params = new InitializeParams();
				params.m_Language = language;
				params.m_IFSAccess = new StreamProvider(context);
				sm_IOutstandAccess.Initialize(params);
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.dictionary.add",
							"InitResourceAccess 510");
				access = sm_IOutstandAccess;

			} catch (Exception e)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "423 Message = " + e.getMessage());
				ReleaseAccess();
			}
			return access;
		}

		/**
		 * Replaces the stream provider, and creates the image provider from a new stream provider
		 * for context c. The context is also kept in sm_Context.
		 */
		public static void InitResourceAcess(Context c)
		{
			sm_Context = c;
			sm_IStreamProvider = null;
			sm_IStreamProvider = null;
			System.gc();
			sm_IStreamProvider = new StreamProvider(c);
			sm_IImageProvider = AndroidImageProvider.getInstance(new StreamProvider(
					c));
		}
	}

	/*
	 * Icons configuration and rendering
	 */
	static class ICONIZED
	{
		static Hashtable<Integer, String> sm_Map = new Hashtable<Integer, String>();

		static void Init()
		{

		}

		/**
		 * Sets the view's background to the icon mapped to id, loaded from the language's graphics
		 * path. If the provider produces no image, the background is left unchanged. Exceptions
		 * are logged.
		 */
		public static void AttachIcon(View v, Language l, int id)
		{
			try
			{
				String sVal = sm_Map.get(id);
				ResourceAccess.sm_IImageProvider.LoadFile(l.m_sGraphicsPath
						+ sVal);
				Bitmap bmp = (Bitmap) ResourceAccess.sm_IImageProvider
						.getImage();
				if (bmp != null)
				{
					Drawable dr = new BitmapDrawable(bmp);
					v.setBackgroundDrawable(dr);
				}

			} catch (Exception e)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "422 Message = " + e.getMessage());
			}
		}

		static class SETTINGS_ICONS
		{
			static final String DELETE_WORD = "DeleteWord.png";
		}
	}

	static class BROADCAST
	{
		/**
		 * Registry of broadcast acceptors by id. Connect aggregates it into the bus.
		 */
		static BroadcastListeners sm_Listeners = new BroadcastListeners();

		static void setListener(String sID, IBroadcastAcceptor IAcceptor)
		{
			sm_Listeners.setAcceptor(sID, IAcceptor);
		}

		public static void Clear()
		{
			sm_Listeners.Clear();
		}

		/** The plug-in bus of the running keyboard. */
		static imeGates sm_Gates;

		/**
		 * Opens the bus with the app's acceptors, translator and controller, and connects the
		 * broadcast listening point, which receives the acceptors' actions from then on, and the
		 * settings popup. The gate takes the update notices and the service requests. A bus opened
		 * before is unloaded.
		 */
		static void Connect(final IMainUIControllerSink controller)
		{
			// Unloading first means that a second Connect never leaves two buses open.
			Disconnect();
			GateBroadcastAcceptor gate = GateBroadcastAcceptor.getInstance();
			// The gate is registered under UpdateInfo's class name for update notices, and under
			// its own action for service requests.
			setListener(UpdateInfo.class.getName(), gate);
			setListener(gate.getAcceptedAction(), gate);
			sm_Gates = new imeGates(AppContextHolder.get());
			// Each Aggregate supplies a provider for one interface. The lambdas ignore their
			// argument and return fixed objects, and controller is captured from the method
			// argument.
			sm_Gates.Aggregate(c -> sm_Listeners, IBroadcastAcceptors.class);
			sm_Gates.Aggregate(c -> INTERNATIONALIZATION.accessTranslator(), ILingual.class);
			sm_Gates.Aggregate(c -> controller, IMainUIControllerSink.class);
			sm_Gates.Aggregate(c -> SETTINGS.getConnector(), ISettingsConnector.class);
			sm_Gates.Connect(new BroadcastListeningPoint());
			sm_Gates.Connect(new SkConnector());
			// SystemLoaded is signalled only after every aggregate and connection is in place.
			sm_Gates.SystemLoaded();
		}

		/**
		 * With no bus open, this only leaves sm_Gates null.
		 */
		static void Disconnect()
		{
			if (sm_Gates != null)
				sm_Gates.Unload();
			sm_Gates = null;
		}
	}

	/**
	 * The settings the settings panel reads and changes, by the IDs of SupportedIDs: each is one of
	 * the setting fields of this class; the three the general preferences keep are written there too.
	 */
	public static class SETTINGS
	{
		/** ID, field, preference key (null: the field only). */
		static final String[][] sm_arrFields = {
				{ SupportedIDs.SHOW_SYMBOLOS.State.ID, "ShowSymbols", null },
				{ SupportedIDs.NEXT_WORD_P.State.ID, "ShowNextWordP", null },
				{ SupportedIDs.MONKY_FIRST.State.ID, "ShowMonkyFirst", null },
				{ SupportedIDs.SIDE_BAR_UP.State.ID, "SideBarUp", null },
				{ SupportedIDs.AUTO_DETACH.State.ID, "ToAutoDetach", null },
				{ SupportedIDs.PRO_FUNCTIONS.State.ID, "ProFunctions", null },
				{ SupportedIDs.MAX_AUTOCORRECT.State.ID, "MaxAutoCorrect", "settings.max_auto_correct" },
				{ SupportedIDs.ONE_LINE_WORD_LIST.State.ID, "OneLineWordList", null },
				{ SupportedIDs.WORD_IN_FIELD.State.ID, "WordInField", null },
				{ SupportedIDs.PATTERN_IN.State.ID, "PatternIn", null },
				{ SupportedIDs.ONE_LINE_SIDEBAR.State.ID, "OneLineSideBar", null },
				{ SupportedIDs.USER_LEVEL.Advanced.ID, "advanced", null },
				{ SupportedIDs.VIBRATE_CLICK.State.ID, "vibrateClick", "setting.settings_vibrate_on_keypress" },
				{ SupportedIDs.PLAY_CLICK.State.ID, "playClick", "settings.settings_sound_on_keypress" } };

		static Connector sm_Connector = new Connector();

		public static ISettingsConnector getConnector()
		{
			return sm_Connector;
		}

		static class Connector implements ISettingsConnector
		{
			/** The values the fields had when the settings were first asked for. */
			HashMap<String, Object> m_mapDefaults = new HashMap<String, Object>();

			/**
			 * Reads each listed field by reflection and records its starting value as the default.
			 * A field that cannot be read is logged and gets no default. getField finds only
			 * public fields, and every listed field is public.
			 */
			Connector()
			{
				for (String[] entry : sm_arrFields)
				{
					try
					{
						m_mapDefaults.put(entry[0], UrgentSharedData.class.getField(entry[1]).get(null));
					} catch (Exception e)
					{
						CLog.d("debug.exception", "SETTINGS " + entry[1] + " " + e.getMessage());
					}
				}
			}

			/** Null for an ID that is no setting of the keyboard. */
			@Override
			public IPersistedValue getPersistedValue(String sESID)
			{
				// Builds a new wrapper on each call. The wrapper reads and writes the field live
				// by reflection, so changes made elsewhere to the static field are seen at once.
				for (final String[] entry : sm_arrFields)
				{
					if (!entry[0].equals(sESID))
						continue;
					return new IPersistedValue()
					{
						@Override
						public Class type()
						{
							return Boolean.class;
						}

						@Override
						public Object get()
						{
							try
							{
								return UrgentSharedData.class.getField(entry[1]).get(null);
							} catch (Exception e)
							{
								return null;
							}
						}

						@Override
						public void set(Object o)
						{
							try
							{
								// The field is written first. Only the three entries with a
								// preference key also commit the value to the default shared
								// preferences. A value that is not a Boolean fails at the field
								// write and is logged.
								UrgentSharedData.class.getField(entry[1]).set(null, o);
								if (entry[2] != null)
									PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get()).edit()
											.putBoolean(entry[2], (Boolean) o).commit();
							} catch (Exception e)
							{
								CLog.d("debug.exception", "SETTINGS " + entry[1] + " " + e.getMessage());
							}
						}

						@Override
						public Object getDefault()
						{
							return m_mapDefaults.get(entry[0]);
						}
					};
				}
				return null;
			}

			@Override
			public ISettingsCommand getCallback(String voidType)
			{
				return null;
			}

			@Override
			public int Layout(String sESID)
			{
				return 0;
			}

			@Override
			public int getPersistedValueControlId(String sPersistedValueESID)
			{
				return 0;
			}

			@Override
			public int getCommandControlId(String sCommand)
			{
				return 0;
			}

			@Override
			public void startAsyncOperation(String information_collection)
			{
			}

			@Override
			public void endAsyncOperation()
			{
			}
		}
	}

	static class MESSAGE_DISPATCH
	{
		public static MessageDispatchBundleImp sm_DispatchBundle = new MessageDispatchBundleImp();
		public static MessageDispatcherXml sm_xmlDispatcher = new MessageDispatcherXml();

		/**
		 * Registers the XML dispatcher in both roles of a dispatch slot, and subscribes the grants
		 * controller as a receiver of its messages.
		 */
		public static void Init()
		{
			sm_DispatchBundle.RegisterMessageDispatchSlot(sm_xmlDispatcher,
					sm_xmlDispatcher);
			sm_xmlDispatcher.RegisterMessageReceiver(GRANTS.sm_oWebGrantsController);
		}

	}

	static class REGISTRY
	{

		/**
		 * Answers queryInterface for IUnknown and IRegistrarAdvise with itself, through the
		 * helper. A query by name gives null.
		 */
		private class Envelop implements IRegistrarAdvise
		{
			queryInterfaceHelper m_Helper = new queryInterfaceHelper(
					new Class[]{IUnknown.class, IRegistrarAdvise.class},
					new Object[]{this, this});

			@Override
			public Object queryInterface(Class IType)
			{
				return m_Helper.queryInterface(IType);
			}

			@Override
			public Object query(String sType)
			{
				return null;
			}
		}

	}

	public static class FONTS
	{
		HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();
		Typeface mDef;

		public FONTS()
		{
			mDef = Typeface.DEFAULT;
		}

		/**
		 * Loads each named font once from assets, as the name plus .ttf; names already loaded are
		 * skipped. A missing asset makes createFromAsset throw, which stops the loop at that font.
		 */
		void Init(String[] fonts)
		{
			for (String sFont : fonts)
			{
				if (!mFonts.containsKey(sFont))
				{
					Typeface font = Typeface.createFromAsset(AppContextHolder.get()
							.getAssets(),
							sFont + ".ttf");
					mFonts.put(sFont, font);
				}
			}
		}

		/**
		 * Unknown names fall back to Typeface.DEFAULT.
		 */
		public Typeface getTypeFace(String s)
		{
			return mFonts.containsKey(s) ? mFonts.get(s) : mDef;
		}
	}

	public static class UI_MESSAGES_ID
	{
		private static boolean m_bInitialized = false;

		/**
		 * Replaces every public field's value with its qualified name, so STOP becomes
		 * UrgentSharedData.UI_MESSAGES_ID.STOP and the literal initial texts are overwritten. It
		 * then initialises the lingual content.
		 */
		static void Initialize()
		{
			if (m_bInitialized)
				return;

			Field[] fields = UI_MESSAGES_ID.class.getFields();
			int iLen = fields.length;
			for (int i = 0; i < iLen; i++)
			{
				String sName = fields[i].getName();
				sName = "UrgentSharedData.UI_MESSAGES_ID." + sName;
				try
				{
					fields[i].set(null, sName);
					fields[i].setAccessible(false);
				} catch (Exception e)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception", "435 Message = " + e.getMessage());
				}
			}
			LingualUtilities.InitContent();
		}

		public static String VERSION_EXPIRED = "expired";
		public static String STOP = "stop";
		public static String WARNING = "warning";
		public static String VISIBLE = "UI_MESSAGES_ID.VISIBLE";
		public static String INVISIBLE = "UI_MESSAGES_ID.INVISIBLE";
		public static String ATTACH = "messages.compose";
		public static String REL_ING = "messages.relocating";
		public static String REL_TE = "messages.relocate";
		public static String LANGUAGE = "messages.lang";
		public static String CAPS_ON = "messages.caps.on";
		public static String CAPS_OFF = "messages.caps.off";
		public static String TITLES = "message.titles";
		public static String ENTER = "messages.enter";
		public static String PREV_MESSAGE = "messages.prev";
		public static String POST_MESSAGE = "messages.post";
		public static String NOT_GRANTED = "messages.grants.failure";
		public static String ILLEGAL_INSTALL_GO_WEB = "message.grants.goweb";
		public static String GRANTS_HALT = "message,grants.halt";

		public static String GRANTS_RECEIVE_FAILURE = "grants.web.failure";
		// <special sybmols messages..>
		public static String PRECISE = "message.precise";
		public static String FREE_CONTEXT = "message.f_ctxt";
		public static String AMBIGIOUS = "message.ambigious";
		public static String ESCAPE = "message.escape";
		public static String COMPLETE = "message.complete";
		public static String UNKNOWN_WORD_DETECTED = "message.u_w_det";
		public static String REJECT = "message.reject";
		public static String ADD_WORD = "message.a_w_d";
		public static String DELETE_WORD = "message.d_w_d";
		public static String SETTINGS = "message.settings";
		public static String TAB = "message.tab";
		public static String SHIFT = "message.sht";
		public static String LETTERS = "message.ltrs";
		public static String SPECIAL = "message.spec";
		public static String COPY = "message.cpy";
		public static String PASTE = "message.pst";
		public static String CUT = "message.cut";
		public static String SEL_ALL = "message.sel_all";

		public static String GRANTS_WEB_WARNING = "grants.web.attempt.fail";
		public static String RESTRICTED_FIELD = "grants.work.restricted field";
		public static String NO_CONNETCTION = "grants.no_connection";

		public static String INVOKING_SERVER = "Invoking";

		public static String EXPERATION_REMAINDER = "expiration.remainder";

		public static String ACCENTS = "ACCENTS";

		public static String ACTIVATING = "grants.activation";
		public static String CONTENT_LOADED = "Sucessfully loaded";
		public static String LOADING_CONTENT = "Loading national content. Wait a bit,please";
		public static String SUCCESS_ACTIVATED = "Activated!| Your instanse has been|sucessfully activated.| Welcome to Torvivel 2i";
		public static String REQUEST_REJECTED = "Reject received| Server has rejected request|with message";
		public static String SWITCH_ASSIST = "Switch Assistance";
		public static String UNKNOWN_WORD_HEADER="Unknown word";
		public static String FORCE_PRECISE = "Torvivel is now in precise mode.\n Enter your word letter by letter.Exampl:bo@";
	}

	/**
	 * Serializable key-colour state: the key and font colours, a picture resource id (-1 for none)
	 * and the last save time (-1 until the first save).
	 */
	static class KeyColorsRecord implements Serializable
	{
		static int DEFAULT_KEY_COLOR = Color.GRAY;
		static int DEFAULT_FONT_COLOR = Color.BLACK;
		int keyColor = DEFAULT_KEY_COLOR;
		int fontColor = DEFAULT_FONT_COLOR;
		int m_nSesourceId = -1;
		long m_lastSaveTime = -1L;
	}

	public static class KeyColors
	{
		static final boolean DEBUG_COLOR = false;

		private SharedPreferences.Editor editor;
		private SharedPreferences prefsKeyColors;

		static final String COLOR_SAVE_SRC = "key_palet.clr";

		static KeyColorsRecord sm_persisted = new KeyColorsRecord();

		/**
		 * Reads the record serialized in the cache directory. A missing file or an unreadable
		 * record keeps the record already in memory.
		 */
		static void load(Context ctx)
		{
			File f = new File(ctx.getCacheDir(), COLOR_SAVE_SRC);
			try
			{
				FileInputStream fis = new FileInputStream(f);
				try
				{
					ObjectInputStream ois = new ObjectInputStream(fis);
					sm_persisted = (KeyColorsRecord) ois.readObject();
					ois.close();
				} catch (Exception ex)
				{
					fis.close();

				}
			}
			catch(Exception exx)
			{
				exx.printStackTrace();
			}
		}

		/**
		 * Stamps the save time and writes the record to the cache file, replacing the old file.
		 * Errors are printed and not rethrown.
		 */
		static void save(Context ctx)
		{
			File f = new File(ctx.getCacheDir(), COLOR_SAVE_SRC);
			try
			{
				FileOutputStream fos = new FileOutputStream(f);
				try
				{
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					sm_persisted.m_lastSaveTime = System.currentTimeMillis();
					oos.writeObject(sm_persisted);
					oos.close();
				} catch (Exception ex)
				{
					fos.close();
				}

			} catch (Exception exx)
			{
				exx.printStackTrace();
			}
		}

		/**
		 * A picture id above 0 makes the keys transparent. Otherwise the stored key colour is
		 * used.
		 */
		public static int getKeyColor()
		{
			if (sm_persisted.m_nSesourceId > 0)
				return Color.TRANSPARENT;
			return sm_persisted.keyColor;
		}

		public static int getKeyFontColor()
		{
			return sm_persisted.fontColor;
		}

		/**
		 * Setting an explicit colour also clears the picture.
		 */
		public static void setKeyColor(int colorSpec)
		{
			sm_persisted.keyColor = colorSpec;
			sm_persisted.m_nSesourceId = -1;
		}

		/**
		 * A suggested colour is taken only while the picture id is below 0. An id of 0 counts as
		 * neither case: it blocks offers, yet it does not make keys transparent.
		 */
		public static void offerKeyColor(int colorSpec)
		{
			if (sm_persisted.m_nSesourceId < 0)
				sm_persisted.keyColor = colorSpec;
		}

		public static void setFontKeyColor(int colorSpec)
		{
			sm_persisted.fontColor = colorSpec;
		}

		/**
		 * Computes luminance from the stored key colour's red, green and blue bytes, weighted
		 * 0.2126, 0.7152 and 0.0722. A value above 128 counts as light. Color.GRAY has all three
		 * bytes at 136, so v is 136 and the colour is light.
		 */
		public static boolean isDarkColor(int keyId)
		{

			int nColor = sm_persisted.keyColor;
			double r = (double) ((nColor >> 16) & 0xff);
			double g = (double) ((nColor >> 8) & 0xff);
			double b = (double) ((nColor >> 0) & 0xff);

			double v = 0.2126 * r + 0.7152 * g + 0.0722 * b;

			if (v > 128)
				return false;
			return true;

		}

		/**
		 * White text on dark keys and black text on light ones, judged by the stored key colour.
		 */
		public static int getTextColor(int keyId)
		{
			if (isDarkColor(0))
				return Color.WHITE;

			return Color.BLACK;
		}

		public static int getTextReplicatorColor()
		{
			if (isDarkColor(0))
			{
				return Color.rgb(255, 255, 175);
			}
			return Color.BLACK;
		}

		public static int getTextReplicatorCursorColor()
		{
			return Color.YELLOW;
		}

		/**
		 * Loads the saved colours. Only when no save has ever been recorded does the palette
		 * supply the key and font colours, and even then the key colour defers to a picture.
		 */
		public static void initWithDefaultPalette(IKeyPalete keyPalete,
				Context context)
		{
			load(context);
			if (sm_persisted.m_lastSaveTime == -1L && keyPalete != null)
			{
				offerKeyColor(keyPalete.getKeyColor());
				setFontKeyColor(keyPalete.getKeyFontColor());

			}
		}

		/**
		 * Picture changes are saved to the cache file at once, while the colour setters only
		 * change the record in memory.
		 */
		public static void removePicture()
		{
			sm_persisted.m_nSesourceId = -1;
			save(SKApplication.getInstance());
		}

		public static void setPicture(int id)
		{
			sm_persisted.m_nSesourceId = id;
			save(SKApplication.getInstance());
		}

		public static int getPicture()
		{
			return sm_persisted.m_nSesourceId;
		}
	}

	/*
	 * Interface access layer
	 */
	public static class INTERFACES
	{
		/**
		 * Single permit guarding bulk dictionary imports. It is taken in int_run or in the
		 * worker's run, and released in result or at the end of the worker.
		 */
		public static Semaphore sm_InterfaceAccess = new Semaphore(1);
		public static CoreFacade.ICoreObjectGate m_ICoreGate;
		public static CoreFacade.IWordProcessingCB m_IWPCB;
	}

	public static class Voice implements LoadPersist.IPersistable
	{
		boolean m_bVoiceOn = false;
		long L_INTERVAL = 400;

		public void set(boolean bOn)
		{
			m_bVoiceOn = bOn;
		}

		public boolean get()
		{
			return m_bVoiceOn;
		}

		/**
		 * Voice can be used only when it is switched on and the current field is not a password
		 * field.
		 */
		boolean may_use()
		{
			return m_bVoiceOn && !UrgentSharedData.sm_EditInfo.m_Password.m_bPassword;
		}

		/**
		 * Persisted under the key isOn for this class. LoadPersistContainerAccess registers it
		 * when the container is created.
		 */
		@Override
		public void Load(LoadPersist.ILoadPersitsUtilities utils)
		{
			m_bVoiceOn = utils.getBool(getClass(), "isOn");

		}

		@Override
		public void Persist(LoadPersist.ILoadPersitsUtilities utils)
		{
			utils.setBool(getClass(), "isOn", m_bVoiceOn);
		}

		@Override
		public Object instance()
		{

			return this;
		}
	}

	public static Voice m_Voice = new Voice();
	public static CoreFacade.GeneralManagementBlock sm_gmb;

	static CViewCollection sm_ViewCollection = new CViewCollection();
	public static Bitmap sm_bmpGrid9 = null;
	public static Bitmap sm_bmpGrid16 = null;
	public static Bitmap sm_bmpHand = null;
	public static boolean sm_bDrawHand = false;
	public static Point2D sm_ptForceHandlocation = null;

	/**
	 * Keyboard state held in parallel key and value arrays, read through getKey and setKey, plus
	 * the precise and special-symbol flags. An invalid flag is set by each change of a state
	 * value. run promotes a delayed help bitmap.
	 */
	public static class StateDescription implements Runnable
	{
		public static final int GRAPHICS_AMBIGIOUS = 0;
		public static final Object VF_SCALE_KEY = new Object();
		public static final Object TRANSPARENCT_KEY = new Object();
		public static final Object ADVERTISING_KEY = new Object();

		boolean m_bStopDraw = false;

		/**
		 * Stops drawing for a new UI session only when INITIAL_Q6 is set. MayDraw allows drawing
		 * again.
		 */
		void newUISession()
		{
			if (INITIAL_Q6)
				m_bStopDraw = true;
		}

		void RemoveNewSession()
		{
		}

		void MayDraw()
		{
			m_bStopDraw = false;
		}

		boolean mayDraw()
		{
			return !m_bStopDraw;
		}

		/**
		 * Special mode is recorded as on when it is active, and also whenever the core reports a
		 * layer above 0. Needs the core gate to be set.
		 */
		StateDescriptionPersisted duplicateMainAttributes()
		{
			StateDescriptionPersisted dup = new StateDescriptionPersisted();
			dup.m_bPrecise = m_bPrecise;
			dup.m_bSpecialSymbolMode = IsSpecialSymbolsMode()
					|| INTERFACES.m_ICoreGate.getLayer() > 0;
			return dup;
		}

		/**
		 * Keeps dup as the persisted state. If dup is not null, its precise flag is applied
		 * through setPreciseLock and special mode is set or cleared to match. A null dup is only
		 * stored.
		 */
		void loadFrom(StateDescriptionPersisted dup)
		{
			m_persisted = dup;
			if (dup != null)
			{
				setPreciseLock(dup.m_bPrecise, "load from");
				if (dup.m_bSpecialSymbolMode)
					SetSpecialSymbolsMode();
				else
					ResetSpecialSymbolsMode();
			}
		}

		StateDescriptionPersisted getPersistedState()
		{
			return m_persisted;
		}

		/**
		 * Applies the kept snapshot again, if there is one.
		 */
		void Reload()
		{
			if (m_persisted != null)
				loadFrom(m_persisted);
		}

		void forgetPersisted()
		{
			m_persisted = null;
		}

		private StateDescriptionPersisted m_persisted = null;
		public EditConnection m_EditConnection = new EditConnection();

		boolean isMiniBack()
		{
			return m_bMiniBack;
		}

		void SetMiniBack(boolean bIs)
		{
			m_bMiniBack = bIs;
			setKey("auto_back", Boolean.toString(bIs));
		}

		/**
		 * Gives graphics_1 in precise or special mode and graphics_0 otherwise, read from the
		 * shared state object.
		 */
		static String GRAPHICS_SAVE_SUFFIX()
		{
			return "graphics_"
					+ sm_StateDescription.getGraphicStateTarget();
		}

		void setSwipeModeOn(boolean bOn)
		{
			m_bSwipeModeOn = bOn;
		}

		boolean getSwipeModeOn()
		{
			return m_bSwipeModeOn;
		}

		void TempLockSaveGlass()
		{
			m_bLockSaveOperation = true;
		}

		void FreeSaveGlass()
		{
			m_bLockSaveOperation = false;
		}

		public static String POS_Y = ".POSITION_Y";
		public static int GRAPHICS_PRECISE = 1;
		public static int GRAPHICS_SPECIAL = 2;
		int m_iLettersLayer = 0;
		int m_iLayoutMoving = 0;

		boolean m_bPreciseChanged = false;
		boolean m_bSwipeModeOn = false;
		private boolean m_bMiniBack = false;
		private boolean m_bLockSaveOperation = false;
		public String m_sSavedWord = "";

		public Boolean m_bDefaulltPrecise = true;
		public static boolean sm_SpecialSymbolsMode_ = false;

		KeyboardGrid m_KeyboardGrid = new KeyboardGrid();

		/**
		 * Special mode is on when the state key is mode or when the static flag is set; either
		 * source is enough.
		 */
		public boolean IsSpecialSymbolsMode()
		{
			if (getKey("state").equalsIgnoreCase("mode"))
				return true;
			return sm_SpecialSymbolsMode_;
		}

		/**
		 * Marks the state invalid only when special mode was on. The frame-rendering key goes back
		 * to default either way.
		 */
		void ResetSpecialSymbolsMode()
		{
			if (sm_SpecialSymbolsMode_ == true)
				m_bInvalid = true;

			sm_SpecialSymbolsMode_ = false;
			setKey(KEYS.FRAME_RENDERING, "default");

		}

		void SetSpecialSymbolsMode()
		{
			setKey(KEYS.FRAME_RENDERING, "special");

			if (sm_SpecialSymbolsMode_ == false)
				m_bInvalid = true;
			sm_SpecialSymbolsMode_ = true;
		}

		String m_sLockGlassPosKey = "";
		String m_sLockGlassWidthKey = "";

		public final static String KEY_PERSIST_GLASS_POS_PORTRAIT = "KEY.GLASS.POS.PORT";
		public final static String KEY_PERSIST_GLASS_SIZE_PORTRAIT = "KEY.GLASS.SIZE.PORT";

		public final static String KEY_PERSIST_GLASS_POS_LANDSCAPE = "KEY.GLASS.POS.LAND";
		public final static String KEY_PERSIST_GLASS_SIZE_LANDSCAPE = "KEY.GLASS.SIZE.LAND";

		private boolean m_bInvalid = true;

		void invalidate()
		{
			m_bInvalid = true;
		}

		void seenInvalidate()
		{
			m_bInvalid = false;
		}

		boolean getInvalid()
		{
			return m_bInvalid;
		}

		/**
		 * Increments the persisted count of precise words or of ambiguous words, chosen by
		 * bPrecise.
		 */
		public void AddWordUseStatistics(boolean bPrecise)
		{
			LoadPersist.ILoadPersitsUtilities ILoadable = LoadPersistContainerAccess
					.getContainer().getDatabase();
			int iAmbigWords = (int) ILoadable.getLong(
					INTERNATIONALIZATION.class, "WordPrint.AmbigWord", 0),
					iPreciseWords = (int) ILoadable.getLong(
							INTERNATIONALIZATION.class, "WordPrint.PreciseWord",
							0), iSum = iAmbigWords + iPreciseWords + 1;
			if (!bPrecise)
			{
				ILoadable.setLong(INTERNATIONALIZATION.class,
						"WordPrint.AmbigWord", ++iAmbigWords);
				if (iSum > 0 && iSum % 10 == 0)
				{
				}

			} else
				ILoadable.setLong(INTERNATIONALIZATION.class,
						"WordPrint.PreciseWord", ++iPreciseWords);

		}

		/**
		 * Sets precise mode and locks it at that value, so setPrecise is ignored while the lock is
		 * true. The flag is mirrored into preciseKeyboard_, into the management block (which must
		 * already be set) and into the precise key. It is then pushed to the word processor, where
		 * failures are logged. The previous lock value is kept in m_bLockPrev.
		 */
		public void setPreciseLock(boolean b, String s)
		{
			if ( s == null )
				s="";
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.motion",
						CoreFacade.DEBUG_PRINT.Format("SetPreciseLock %s %s",
								String.valueOf(b), s));
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.precise",
						CoreFacade.DEBUG_PRINT.Format("SetPreciseLock %s %s",
								String.valueOf(b), s));

			// A real change marks the state invalid. Setting the same value again only refreshes
			// the mirrors.
			if (m_bPrecise != b)
				m_bInvalid = true;
			m_bPrecise = b;
			preciseKeyboard_ = b;
			sm_gmb.m_bPreciseFlag = m_bPrecise;
			PrintMWord("[-] UrgentSharedData.sm_StateDescription.setKey [-]");
			sm_StateDescription.setKey("precise", String.valueOf(b));
			PrintMWord("[+] UrgentSharedData.sm_StateDescription.setKey [+]");
			m_bLockPrev = m_bLock;
			m_bLock = m_bPrecise;

			AddPreciseStatistics();
			PrintMWord("[-] INTERFACES.m_IWPCB.setPrecise [-]");
			PrintMWord("[+] INTERFACES.m_IWPCB.setPrecise [+]");
			try
			{
				INTERFACES.m_IWPCB.setPrecise(m_bPrecise);
			} catch (Exception e)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "447 Message = " + e.getMessage());
			}
		}

		protected void AddPreciseStatistics()
		{
			if (m_bPrecise)
			{
				LoadPersist.ILoadPersitsUtilities ILoadable = LoadPersistContainerAccess
						.getContainer().getDatabase();
				int iUse = (int) ILoadable.getLong(
						INTERNATIONALIZATION.class, "StateDescription.Precise", 0);
				ILoadable.setLong(INTERNATIONALIZATION.class,
						"StateDescription.Precise", ++iUse);
			}
		}

		/**
		 * Toggles precise mode and returns the new value. The finally block runs after that value
		 * is computed, so the lock, precise key, management flag and word processor are all
		 * updated on the way out. For example, false becomes true, true is returned, and the lock
		 * becomes true.
		 */
		public boolean SwitchPreciseLock()
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.precise",
						"in SwitchPreciseLock");
			try
			{
				m_bPrecise = m_bPrecise ? false : true;
				return m_bPrecise;
			} finally
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.keyboard", CoreFacade.DEBUG_PRINT.Format(
							"SwitchPreciseLock %s ", String.valueOf(m_bPrecise)));
				m_bLock = m_bPrecise;

				sm_StateDescription.setKey("precise",
						String.valueOf(m_bPrecise));

				sm_gmb.m_bPreciseFlag = m_bPrecise;
				try
				{
					INTERFACES.m_IWPCB.setPrecise(m_bPrecise);
				} catch (Exception e)
				{
				}
			}
		}

		/**
		 * Applies only while unlocked. After setPreciseLock(true), or a switch to true, it has no
		 * effect until the lock is set to false. An exception from the word processor call here
		 * propagates to the caller.
		 */
		public void setPrecise(boolean b)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.precise",
						CoreFacade.DEBUG_PRINT.Format("[0] setPrecise->[%s]", String.valueOf(b)));
			if (!m_bLock)
			{
				if (b != m_bPrecise)
					m_bInvalid = true;
				m_bPrecise = b;
				sm_StateDescription.setKey("precise", String.valueOf(m_bPrecise));
				sm_ViewCollection.setInvalidate();
				AddPreciseStatistics();
				INTERFACES.m_IWPCB.setPrecise(m_bPrecise);
			}
		}

		private boolean m_bPrecise = false;

		String m_sWPStateSaved = "none";

		/**
		 * Snapshots the current word-processing state for PickRecentState.
		 */
		public void PrepareRecentState()
		{
			m_oExportWPState = m_WPState;
		}

		public void setWPState(Object oState)
		{
			m_WPState = oState;
		}

		/**
		 * Returns the snapshot and clears both the snapshot and the current state, so a second
		 * pick gives null.
		 */
		public Object PickRecentState()
		{
			Object res = m_oExportWPState;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.persistence",
						"@@@@@@@***** m_iPreciseStateForConfigChange = " + res);
			m_WPState = null;
			m_oExportWPState = null;
			return res;
		}

		private Object m_WPState = null;
		private Object m_oExportWPState = null;

		int m_iPreciseStateForConfigChange = -1;
		int m_iLayerForConfigChange = -1;
		boolean m_bPreciseModeRequired = false;
		public boolean m_bCheckForPreciseOnLoad = false;
		public int m_iSendWordCount = 0;
		public boolean m_bSubscribeNeeded = false;

		/**
		 * Copies the saved precise graphics state and layer into state[0] and state[1], then
		 * resets both to -1. A -1 on the next peek means nothing has been saved since. state needs
		 * at least two slots.
		 */
		void PeekPreciseState(int[] state)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.save.pos",
						"@@@@@@@***** m_iPreciseStateForConfigChange = "
								+ m_iPreciseStateForConfigChange + " layer "
								+ m_iLayerForConfigChange);
			state[0] = m_iPreciseStateForConfigChange;
			m_iPreciseStateForConfigChange = -1;
			state[1] = m_iLayerForConfigChange;
			m_iLayerForConfigChange = -1;
		}

		/**
		 * Saves 1 for precise mode or 0 otherwise, together with the current core layer, for the
		 * next PeekPreciseState.
		 */
		void SavePreciseOnConfigChange()
		{
			m_iPreciseStateForConfigChange = m_bPrecise ? GRAPHICS_PRECISE : 0;
			m_iLayerForConfigChange = INTERFACES.m_ICoreGate.getLayer();

		}

		private Boolean m_bTempLayerChange = false;

		/**
		 * Also mirrors the flag into the mode.temp_switch key as the text true or false.
		 */
		void setTempLalyerChange(boolean val)
		{
			m_bTempLayerChange = val;
			sm_StateDescription.setKey(KEYS.TEMP_MODE_SWITCH, m_bTempLayerChange.toString());

		}

		Boolean isTempLayerChange()
		{
			return m_bTempLayerChange;
		}

		/*
		 * States
		 */
		public boolean getPrecise()
		{
			return m_bPrecise;
		}

		/**
		 * Records a help bitmap and the time it was asked for. run shows it once HELP_DISPLAY_TOUT
		 * has passed.
		 */
		void InvokeHelp(Bitmap bmp)
		{
			m_bmpHelpCandidate = bmp;
			m_lHelpAskTime = System.currentTimeMillis();
		}

		Bitmap m_bmpHelp = null;
		Bitmap m_bmpHelpCandidate = null;
		long m_lHelpAskTime = -1L;
		static final int HELP_DISPLAY_TOUT = 1000;

		/**
		 * Promotes the candidate to the shown help bitmap once more than 1000 ms have passed since
		 * InvokeHelp, and only if none is shown yet. While m_bmpHelp is set, later candidates do
		 * not replace it.
		 */
		@Override
		public void run()
		{
			if (m_lHelpAskTime > 0
					&& System.currentTimeMillis() - m_lHelpAskTime > HELP_DISPLAY_TOUT
					&& m_bmpHelp == null)
				m_bmpHelp = m_bmpHelpCandidate;
		}

		boolean m_bSystemAssiatnce = false;

		void setWFType(String sType)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.workflow.type",
						"set workflow " + sType);
			setKey(KEYS.WORKFLOW_TYPE, sType);
		}

		/**
		 * True only for the EVOLUTION workflow. The workflow key starts as REVOLUTION, so a fresh
		 * state answers false.
		 */
		boolean isDefaultWorkflowType()
		{
			String sWorkType = getKey(KEYS.WORKFLOW_TYPE);
			return WORKFLOW_TYPE.EVOLUTION.equalsIgnoreCase(sWorkType);
		}

		public IValue accessTransparency()
		{
			return m_FormsTransparency;
		}

		public IValue accessVirtualFrameScale()
		{
			return m_FrameScale;
		}

		public IValue accessAdvertsingActivity()
		{
			return m_AdvertisingState;
		}

		public static class KEYS
		{
			public static final String KEYBOARD = "keyboard";
			public static final String WORKFLOW_TYPE = "workflow_type";
			public static final String FRAME_RENDERING = "frame_rendering";
			public static final String PRECISE_LAYER = "pr.letters.lyaer";
			public static final String POP_UPCONFIG = "popup.config";
			public static final String TEMP_MODE_SWITCH = "mode.temp_switch";
		}

		public interface IValue
		{
			public Object get();

			public void set(Object o);
		}

		/**
		 * Holds scale percentages as an int array that starts at 50, 50, 1.
		 */
		static class VirtualFrameScale implements IValue
		{

			int[] m_iValue = {50, 50, 1};

			@Override
			public Object get()
			{

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d(
							"scaling",
							CoreFacade.DEBUG_PRINT.Format(" vframe scales size=%d  %s",
									Integer.valueOf(m_iValue.length), Arrays.toString(m_iValue)));

				return m_iValue;
			}

			/**
			 * Takes a non-empty int array as the new value, keeping the passed array itself rather
			 * than a copy. A negative first or second entry resets both to 50. An argument that is
			 * not an int array is logged and leaves the value unchanged.
			 */
			@Override
			public void set(Object o)
			{
				try
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("scaling",
								CoreFacade.DEBUG_PRINT.Format(" vframe scales size=%s",
										String.valueOf(o)));
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d(
								"scaling",
								CoreFacade.DEBUG_PRINT.Format(" vframe scales size=%d",
										Integer.valueOf(m_iValue.length)));
					int[] arr = (int[]) o;
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("scaling",
								" in class VirtualFrameScale set() arr ="
										+ Arrays.toString(arr));
					if (arr != null && arr.length > 0)
						m_iValue = arr;
					if (m_iValue[0] < 0 || m_iValue[1] < 0)
					{
						m_iValue[0] = 50;
						m_iValue[1] = 50;
					}
				} catch (Exception e)
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception", "445 Message = " + e.getMessage());
				}

			}

			/**
			 * Maps a percentage to a factor around 1. A negative value counts as 50, then the
			 * result is (i + 50) / 100, so 50 gives 1.0, 0 gives 0.5 and 100 gives 1.5.
			 */
			static float toFloat(int i)
			{
				return ((i < 0 ? 50 : i) + 50) / 100f;
			}
		}

		static class FormsTransparency implements IValue
		{
			static final String s_ID = "value";
			float m_f = 0f;

			/**
			 * Clamps the value to the range 0 to 255 and stores it as a fraction of 255. For
			 * example, 300 becomes 255, stored as 1.0, and -5 becomes 0. getValue scales the
			 * fraction back by 255.
			 */
			void setValue(int iVal)
			{
				if (iVal < 0)
					iVal = 0;
				if (iVal > 255)
					iVal = 255;
				m_f = iVal / 255f;

			}

			int getValue()
			{
				return (int) (255 * m_f);
			}

			@Override
			public Object get()
			{
				return getValue();
			}

			@Override
			public void set(Object o)
			{
				// Expects an Integer. Any other type throws a ClassCastException to the caller.
				int i = (Integer) o;
				setValue(i);
			}
		}

		static class AdvertisingState implements IValue
		{
			static final String s_ID = "advert_state";
			/**
			 * Holds -1 until set, and is read and written as a plain int through the IValue
			 * methods.
			 */
			int m_iState = -1;

			void setValue(int iValue)
			{
				m_iState = iValue;
			}

			int getValue()
			{
				return m_iState;
			}

			@Override
			public Object get()
			{
				return getValue();
			}

			@Override
			public void set(Object o)
			{
				int i = (Integer) o;
				setValue(i);
			}
		}

		public static class WORKFLOW_TYPE
		{
			public static final String REVOLUTION = "workflow.revolution";
			public static final String DEFAULT = "workflow.default";
			public static final String EVOLUTION = "workflow.evolution";
		}

		/**
		 * Parallel to m_Values: entry i of one array belongs to entry i of the other. So layer
		 * starts as letters and workflow_type as workflow.revolution. Both arrays must keep the
		 * same length and order.
		 */
		String[] m_Keys = {"state", "ucase", "grid",
				"precise", "caps", "shift",
				"layer", "word", "gesture", "visible",
				"keyboard", KEYS.FRAME_RENDERING, KEYS.WORKFLOW_TYPE,
				KEYS.PRECISE_LAYER, KEYS.POP_UPCONFIG, KEYS.TEMP_MODE_SWITCH};
		String[] m_Values = {"none", "false", "false",
				"false", "false",
				"false", "letters", "none",
				"none", "true", "false",
				"default",
				WORKFLOW_TYPE.REVOLUTION, "" + 0,
				POPUP_CONFIG.DEFAULT, "false"};

		FormsTransparency m_FormsTransparency = new FormsTransparency();
		private VirtualFrameScale m_FrameScale = new VirtualFrameScale();
		AdvertisingState m_AdvertisingState = new AdvertisingState();

		/**
		 * keys and values return copies, so callers cannot change the state through them.
		 */
		public String[] keys()
		{
			return this.m_Keys.clone();
		};

		public String[] values()
		{
			return m_Values.clone();
		};

		public boolean sm_bLanguageSet = false;

		/**
		 * Case-insensitive linear search. An unknown key gives null, so a caller that uses the
		 * result directly then throws.
		 */
		public String getKey(String sKey)
		{
			int index = 0;
			for (String s : m_Keys)
			{
				if (s.equalsIgnoreCase(sKey))
				{
					return m_Values[index];
				}
				index++;
			}

			return null;
		}

		/**
		 * Changes the value of a known key, ignoring case; unknown keys are ignored. A different
		 * value marks the state invalid. Writing grid also sets the keyboard grid flag: the text
		 * true, in any case, sets it, and anything else clears it.
		 */
		void setKey(String s, String sVal)
		{
			for (int i = 0; i < m_Values.length; i++)
			{
				if (m_Keys[i].equalsIgnoreCase(s))
				{
					String sCurr = m_Values[i];
					if (!sCurr.equalsIgnoreCase(sVal))
					{
						m_bInvalid = true;
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d(
									"debug.upper",
									CoreFacade.DEBUG_PRINT.Format(
											"[setKey] s->[%s], sCurr->[%s], sVal->[%s]",
											s, sCurr, sVal));
					}
					m_Values[i] = sVal;
					if (s.equalsIgnoreCase("grid"))
						this.m_KeyboardGrid.m_bGridOn = Boolean.parseBoolean(sVal);
				}

			}
		}

		/**
		 * Applies only in the EVOLUTION workflow. It is true when the letters layer is above 0, or
		 * when the value for the selected role is 0 and the word processor is correcting. && binds
		 * before ||, so the layer test stands on its own.
		 */
		boolean isSecondLettersLayer()
		{
			if( isDefaultWorkflowType() )
			{
				byte bySelected = INTERFACES.m_IWPCB
						.getCurrentlyEditedValue(m_iSelectedRole);

				if (m_iLettersLayer > 0
						|| bySelected == 0
						&& INTERFACES.m_IWPCB.isAnyProcessingCorrection())
					return true;
			}
			return false;
		}

		boolean m_bLockPrev = false;
		private boolean m_bLock = false;
		public int m_iSelectedRole = -1;

		int getGraphicStateTarget()
		{
			int iTarget = 0;
			if (m_bPrecise || sm_SpecialSymbolsMode_)
				iTarget |= GRAPHICS_PRECISE;
			return iTarget;

		}

		/**
		 * Not ambiguous when precise mode or special-symbol mode is on.
		 */
		public boolean isNotAmbigious()
		{
			boolean result = false;
			try
			{
				result = m_bPrecise | sm_SpecialSymbolsMode_;
			} catch (Exception e)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "444 Message = " + e.getMessage());
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d(
							"debug.relocate",
							CoreFacade.DEBUG_PRINT.Format(
									"Exception.isPreciseModeRequired->[%s]",
									e.getMessage()));
			}
			return result;
		}

		/**
		 * True when the ucase key reads true, ignoring case.
		 */
		public Boolean isUpperCase()
		{
			String sKeyVal = getKey("ucase");
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("REDRAW", "Is  Upper=" + sKeyVal);
			return sKeyVal.equalsIgnoreCase("true");
		}

		private String m_sKbKey = "false";

		public static class POPUP_CONFIG
		{
			public static final String DEFAULT = "pup.cfg.def";

		}

		public boolean get_Grid()
		{
			return false;
		};

		private boolean m_bPreciseStateLocked = true;

		public void LockPreciseKeyboard(boolean b)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d(
						"debug.precise",
						CoreFacade.DEBUG_PRINT.Format("[0] LockPreciseKeyboard->[%s]",
								String.valueOf(b)));
			m_bPreciseStateLocked = b;
		}

		public boolean PreciseKeyboardIsLocked()
		{
			return m_bPreciseStateLocked;
		}

		public void setInvalid()
		{
			m_bInvalid = true;
		}

		private boolean preciseKeyboard_ = false;

		/**
		 * Logs the word processor's current monkey word with a label. If the word cannot be read,
		 * an empty word is logged.
		 */
		void PrintMWord(String label)
		{
			String monkey = "";
			try
			{
				monkey = INTERFACES.m_IWPCB.getMonkeyWord();
			} catch (Exception ex)
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "449 Message = " + ex.getMessage());
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "448 Message = " + ex.getMessage());
			}

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.monkey",
						CoreFacade.DEBUG_PRINT.Format("@[%s] MONKEY IS [%s]", label, monkey));

		}

		/**
		 * Stores 1 or 0 for the current precise flag. GetManuallySetState returns -1 until the
		 * first save.
		 */
		public void SaveManuallySetState(String label)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.precise", "in SaveManuallySetState " + label);
			int i = m_bPrecise ? 1 : 0;
			LoadPersistContainerAccess.getContainer().getDatabase()
					.setLong(getClass(), "precise.manually", i);
		}

		public long GetManuallySetState()
		{
			return LoadPersistContainerAccess.getContainer().getDatabase()
					.getLong(getClass(), "precise.manually", -1);
		}

		/**
		 * Sets special mode from the state text, where mode means on, and updates the
		 * frame-rendering key. Returns whether the flag changed. For example, with special mode
		 * off, the state mode turns it on and returns true, and a second identical call returns
		 * false.
		 */
		public boolean SynchronizeFlagsByState(String state)
		{
			boolean bInit = sm_SpecialSymbolsMode_;
			if (state.equalsIgnoreCase("mode"))
			{
				setKey(KEYS.FRAME_RENDERING, "special");
				sm_SpecialSymbolsMode_ = true;
			}else
			{
				setKey(KEYS.FRAME_RENDERING, "default");
				sm_SpecialSymbolsMode_ = false;
			}
			return bInit == sm_SpecialSymbolsMode_ ? false : true;
		}

		/**
		 * Copies the precise flag into preciseKeyboard_.
		 */
		public void SynchronizeParaziticsFlags()
		{
			preciseKeyboard_ = m_bPrecise;
		}

	}

	public static class ManagementOperationGraphics
	{
		public Bitmap m_bmpMoveUndo = null;
		public Bitmap m_bmpKSpace;

		public Bitmap m_bmpClipOperations;

		public Hashtable<Integer, Bitmap> m_FrameTooltip = new Hashtable<Integer, Bitmap>();
		public Bitmap m_bmpWordNavigate = null;
		public Bitmap m_bmpRobot = null;
		public Bitmap m_bmpPattern = null;
		public Bitmap m_bmpButton1 = null;
		public Bitmap m_bmpButton2 = null;
		public Bitmap m_bmpButton3 = null;
		public Bitmap m_bmpButton4 = null;
		public Bitmap m_bmpK5Upper = null;
		public Bitmap m_bmpK5Lower = null;
		public Bitmap m_bmpK5 = null;
		public Bitmap m_special_view_chars_image = null;

		/**
		 * Loads chars.png from the language's graphics path into the shared instance's
		 * special-chars image. The image provider must be an AndroidImageProvider, which is what
		 * InitResourceAcess creates. Load errors are printed and leave the old image in place.
		 */
		public void Update4Language(Language l)
		{
			AndroidImageProvider imager = (AndroidImageProvider) ResourceAccess.sm_IImageProvider;
			try
			{
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.dev", " in Update4Language lang.m_sGraphicsPath= "+l.m_sGraphicsPath);
				imager.LoadFile(l.m_sGraphicsPath+"chars.png");

				sm_ManagementOperationGraphics.m_special_view_chars_image = (Bitmap) imager.getImage();

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

}
