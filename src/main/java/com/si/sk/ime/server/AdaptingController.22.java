package com.si.sk.ime.server;
import AndroidBridge.utils.load_persist.pref.LoadPersist;

import RalveNex.com.CoreAdapter;
import RalveNex.com.ICoreLoader;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;
import RalveNex.com.Language;
import RalveNex.com.XMLMessage;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.InjectService;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.ReflectedClass;
import utils.reflected.propertyRef;
import utils.resources.roleInView;

@ModelController
@PassiveInstance
@roleInView(role="controller")
@SuppressLint("DefaultLocale")
public class AdaptingController  extends InputMethodService implements IOnCommand,  IOnSizeChanged ,  IOnProcessingResult, View.OnTouchListener,  IMainUIControllerSink,  IBroadcastAcceptor   {

	@propertyRef(sharingID = "config.properties.uiState")
	IDynamicProperty m_IUIState;

	static CoreAdapter m_RalveNex;
	@InjectService
	ICoreLoader m_ICoreLoader;
	@CallRef(callID = "ConfigMap.WP.hiddenSpaceKeys")
	IDynamicAction m_getHddenSpaceKeys;

	ConnectCallbacks m_ConnectCallbacks;

	UIStateBuilder m_uiStateBuilder;
	static Settings sm_Settings = new Settings();
	
	class ConnectCallbacks implements IHasResult{  
		

		@Override
		public void run() {
			if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.load", "!!!!    ConnectCallbacks.Run()()");
			if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.connect", "!!!!    ConnectCallbacks.Run() over");
			// The flag is cleared before the check runs, so the precise-layout check happens at
			// most once per load that sets it.
			if (UrgentSharedData.sm_StateDescription.m_bCheckForPreciseOnLoad){
				UrgentSharedData.sm_StateDescription.m_bCheckForPreciseOnLoad = false;
				CheckForPreciseLayout("Connectcallbacks",true);
			}

			UrgentSharedData.INTERFACES.m_IWPCB.SetSevereField(RemoteTextConnector.getInstance().isPasswordField());
			CoreAdapter.getInstance(null);
			m_RalveNex.m_IWPCB.setExternalCharsEncoder(m_uiStateBuilder.getKeysOfCharacters());
			m_RalveNex.m_IWPCB.setEventSink(new WPEventHandler());
			m_RalveNex.setViewControllerCallback( AdaptingController.this);
			m_RalveNex.m_ICoreGate.CreateMotionControl(MotionControl.class);
			m_RalveNex.m_ICoreGate.setAsyncRequestSynchronizer(new HandleAsynchronousRequestFromCore());
			setSearchAutoCompare();
			int iFreq;
			String currentLanguage = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID;
			iFreq = AdaptingController.getConfigInteger("upperRegularFreq", currentLanguage);
			// A configured frequency of 0 is passed to the core as -1 instead of 0.
			if (iFreq == 0)
				iFreq = -1;
			m_RalveNex.m_IWPCB.setMinFrequency4AddedWord(iFreq);
			String sHandlerType = null;
			UIState uiState = null;
			try {
				uiState = (UIState)m_IUIState.get();
				sHandlerType = uiState.getHandlerAlias();
			} catch (ReflectedClass.CallExceptionWrapper e1) {
				e1.printStackTrace();
			}
			CoreFacade.IWordProcessingCB.LostSpaceAlert spaceAlertSettings = null;
			if (sHandlerType != null && uiState != null){
				if (sHandlerType.equals("mini") && uiState.getSplit().equals(UIState.split.not_split)){
					// In the unsplit "mini" layout the space key is item 4, and its lost-space
					// symbol is the last character mapped to that key.
					int itemOfSpaceKey = 4;
					HashMap<Integer, String> chars = m_uiStateBuilder.getCharactersOfKeys();
					if (chars != null){
						String sIndex = chars.get(itemOfSpaceKey);
						if (sIndex != null && sIndex.length() > 0){
							spaceAlertSettings = new CoreFacade.IWordProcessingCB.LostSpaceAlert();
							spaceAlertSettings.m_symbolSet = new char[]{sIndex.charAt(sIndex.length() - 1)};
							spaceAlertSettings.m_keySet = null;
						}
					}
				} else if (sHandlerType.equals("letters") && uiState.getSplit().equals(UIState.split.not_split)){
					// In the unsplit "letters" layout the space key is given as key code 7 rather
					// than as a symbol.
					byte itemOfSpaceKey = 7;
					spaceAlertSettings = new CoreFacade.IWordProcessingCB.LostSpaceAlert();
					spaceAlertSettings.m_symbolSet = null;
					spaceAlertSettings.m_keySet = new byte[]{itemOfSpaceKey};
				}
				// hidden space keys, when configured, take precedence over the defaults above
				try {
					byte[] spacesCodes = (byte[])m_getHddenSpaceKeys.exec();
					if (spacesCodes != null){
						spaceAlertSettings = new CoreFacade.IWordProcessingCB.LostSpaceAlert();
						spaceAlertSettings.m_symbolSet = null;
						spaceAlertSettings.m_keySet = spacesCodes;
					}
				} catch (ReflectedClass.CallExceptionWrapper e) {
					e.printStackTrace();
				}
				// With no handler match and no hidden keys configured, the core's lost-space alert
				// is left unchanged.
				if (spaceAlertSettings != null){
					m_RalveNex.m_IWPCB.setLostBackspaceAlter(spaceAlertSettings);
				}
			}
			UrgentSharedData.sm_gmb = m_RalveNex.m_IWPCB.gmbAccess();
			m_RalveNex.m_ICoreGate.SetWordsSaveThreshold(0);
			m_RalveNex.setLog(new CLog());
			InitMotionControlParams();

			// The stage number in the log shows which step threw: stage 3 means AmbigiousSearch
			// failed, and stage 5 covers both the language replacement and the graphics update.
			int stage = 1;
			try {
				m_RalveNex.m_IWPCB.setMaxExpectedCandidates(10000);	
				stage = 2;
				LangDialog aLD = LangDialog.getInstance();
				if (aLD != null) aLD.dismissDialog();
				stage = 3;
				m_RalveNex.m_IWPCB.AmbigiousSearch(true);
				stage = 4;
				Language lang = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage;
				stage = 5;
				m_uiStateBuilder.replaceLanguage(lang.m_sID);
				UrgentSharedData.sm_ManagementOperationGraphics.Update4Language(lang);
			} catch (Exception ex) {
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d( "debug.anomalies", "In Do Connect = "		+ ex.getMessage() + " at the stage " + stage );
			}
			 
			// The shift state is synced last, after the language has been replaced, and in its own
			// try so an earlier failure does not skip it.
			try {
				synchronizeShift(m_RalveNex.m_IWPCB.isCapitalCase());		 
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		@Override
		public Object getResult(){
			return null;
			
		}
	} 
	
	
	
	class HandleAsynchronousRequestFromCore implements CoreFacade.ISyncAsynchronousRequest {
		Handler m_handler = new Handler();

		@Override
		public void execute(Runnable r) {
			// Requests from the core run on the thread whose Looper was current when this object
			// was built, not on the caller's thread.
			m_handler.post(new RunnableInterface(r));			
		}		
	}
	
	class RunnableInterface implements Runnable {
		Runnable m_run;
		RunnableInterface(Runnable impl){
			m_run = impl;
		}
		@Override
		public void run() {
			// An exception from a core request is swallowed here, so it never reaches the
			// Handler's Looper.
			try {
				m_run.run();					
			} catch (Exception ex) {}
			
		}		
	}
	
	
	static class Settings {
		
		/**
		 * Order matters: the stored id is read first, and the listener is attached only after the
		 * initial checks, so setting the buttons up does not fire ChangeListener.
		 */
		int[] assistance = {1, 2};
		static Settings_OnCheckedChange m_onCheck = new Settings_OnCheckedChange();
		
		
		int currentAuxButton_ = 0;
		
		ArrayList<LoadPersist.IPersistable> sm_Peristable = new ArrayList<LoadPersist.IPersistable>();
		
		public boolean getAssistance() {
			return true;
		}
		
		

		/**
		 * Writes every linked persistable to the shared database, in the order the Hashtable
		 * enumerates them.
		 */
		void HandsOff(){			
			Enumeration<PersistedLink> en = m_Links.elements();
			while (en.hasMoreElements()){
				en.nextElement().m_Persist.Persist(UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase());
			}
		} 
		

		static class PersistedLink {			
			LoadPersist.IPersistable m_Persist;
			UrgentSharedData.StateDescription.IValue  m_IValue;
			Runnable m_OnChange;
			View m_View;
		}		
		
		void AddRadioGroup(View vOwner, int idContainer, int[] idContained, boolean[] bInitial, RadioGroup.OnCheckedChangeListener ChangeListener){
			new Group(vOwner, idContainer, idContained,ChangeListener,m_Radios, bInitial);
		} 
		
		boolean m_bLayout = false;
 
        class Group { 
			RadioGroup            m_Container;
			LoadPersist.ILoadPersitsUtilities m_IDatabaseDirect;
			int                   m_iGroupID = -1;
			Group(View vOwner, int idContainer, int[] idContained, RadioGroup.OnCheckedChangeListener ChangeListener, Hashtable<Integer,RadioButton> container, boolean[] bInitial){				
				m_iGroupID = idContainer;
				m_Container = (RadioGroup)vOwner.findViewById(idContainer);
				m_IDatabaseDirect = UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase();
				// The key is per group id, so idContainer 17 reads "Radiogroup.17.selectedRadio",
				// and -1 means nothing is stored.
				String sName = String.format("Radiogroup.%d.selectedRadio", m_iGroupID);
				long lChecked = m_IDatabaseDirect.getLong(getClass(), sName, -1L);
				for (int i = 0; i < idContained.length; i++){
					RadioButton rb = (RadioButton) vOwner.findViewById(idContained[i]);
					m_Radios.put( idContained[i] , rb);
					try{
						// With no stored choice, bInitial applies by index; otherwise only the
						// button whose id equals the stored value is checked. A bInitial shorter
						// than idContained is caught and logged for the extra buttons.
						if (lChecked < 0)
							rb.setChecked(bInitial[i]);
						else rb.setChecked(idContained[i] == lChecked);
					} catch (Exception ex){            	 
						if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d( "debug.exception", "120 Message = "		    	  
								+ ex.getMessage() );
					}	              
					// From AddRadioGroup, container and m_Radios are the same table, so this put
					// repeats the one above.
					container.put (idContained[i], rb);
				}
				m_Container.setOnCheckedChangeListener(ChangeListener);
			}
		}				
		
		

		Hashtable<Integer, RadioButton> m_Radios = new Hashtable<Integer, RadioButton>();
				
		
		

		/**
		 * Static and keyed by checkbox id, so a later Check with the same id replaces the earlier
		 * link for every Settings instance.
		 */
		static Hashtable<Integer,PersistedLink> m_Links =   new Hashtable<Integer,PersistedLink>();
		
		static class Settings_OnCheckedChange implements  CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				int id = buttonView.getId();
				
					PersistedLink link = m_Links.get(id);
					
				
			}
		}
			
		
		void SetAutomationUse(View vOwner, int id){
			m_UseAutomation = (CheckBox)vOwner.findViewById(id);
		}
		
		public int GetAuxButton(){
			return currentAuxButton_;
		}
		
		public boolean getAdvertisementState(){
			  UrgentSharedData.StateDescription.IValue IAds = UrgentSharedData.sm_StateDescription.accessAdvertsingActivity();
			  Integer integer = (Integer)IAds.get();
			  return false;
		}
		
		 

		CheckBox m_UseAutomation = null;



		public void ConnectStatelessControlsEvents(
				ViewGroup SettingsLayout, int[] buttonsIdToConnect,
				View.OnClickListener[] handlers) {
			int quantToSet = buttonsIdToConnect.length;
			for (int i=0;i<quantToSet;i++){
				Button buttonCurr = (Button)SettingsLayout.findViewById(buttonsIdToConnect[i]);
				buttonCurr.setClickable(true);
				buttonCurr.setOnClickListener(handlers[i]);
				UrgentSharedData.ICONIZED.AttachIcon(buttonCurr, UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage, buttonsIdToConnect[i]);	
			}
		}

		Hashtable<Integer,Runnable> m_collChangeActors = new Hashtable<Integer,Runnable>();

		class Check {
			/**
			 * layouts, ids, bValues and dataSrc are parallel arrays indexed up to layouts.length,
			 * and a missing layout or checkbox skips that index.
			 */
			Check(View vOwner,  int[] layouts, int[] ids, boolean[] bValues, LoadPersist.IPersistable[] dataSrc, Hashtable<Integer,Settings.PersistedLink> container){
				CheckBox buttonCurr;
				View vParent;
				PersistedLink link;
				int iSize = layouts.length;				
				for (int i=0;i<iSize;i++){
					vParent = vOwner.findViewById(layouts[i]);
					if (vParent != null){
						buttonCurr = (CheckBox)vParent.findViewById(ids[i]);
						if (buttonCurr != null){
							link= new PersistedLink();
							link.m_View = buttonCurr;
							link.m_Persist = dataSrc[i];
							// The listener is attached before setChecked, so the initial value
							// already reaches m_onCheck.
							buttonCurr.setOnCheckedChangeListener(m_onCheck);
							m_Links.put(ids[i],link);
							buttonCurr.setChecked(bValues[i]);							
						}
					}	
				}
			}
		}

		


	}
	
	static class SchedulingBundle implements Runnable {
		ArrayList<Runnable> m_Exec = new ArrayList<Runnable>();

		SchedulingBundle() {
		}

		SchedulingBundle(Runnable[] runnable) {
			for (int i = 0, len = runnable.length; i < len; i++)
				m_Exec.add(runnable[i]);
		}

		void add(Runnable r) {
			m_Exec.add(r);
		}

		@Override
		public void run() {
			// The length is taken once, so runnables added during a run are not run but are
			// removed by the clear below. One failure is logged and the rest still run.
			for (int i = 0, len = m_Exec.size(); i < len; i++)
				try {
					m_Exec.get(i).run();
				} catch (Exception ex) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception",
								"112 Message = " + ex.getMessage());
				}
			// Clearing makes the bundle one-shot: a second run does nothing until new work is
			// added.
			m_Exec.clear();
		}
	}

	class ChangingLayoutScheduler_Advertiser implements Runnable {
		IRenderedAction m_IJob;

		ChangingLayoutScheduler_Advertiser(IRenderedAction IJob) {
			m_IJob = IJob;
		}

		@Override
		public void run() {
			try {
				// Adverts are attempted only outside the precise layout.
				if (AdaptingController.sm_Settings.getAdvertisementState()
						&& !UrgentSharedData.sm_StateDescription.getPrecise()) {
					AdvertiserSk.getInstance().Act(null);
				}
			} catch (Exception ex) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception",
							"113 Message = " + ex.getMessage());
			}
		}
	}

	
	class edit_box_settings{
		edit_box_settings(XMLMessage.XMLElement someSet) throws Exception{
			String editBoxPosition = someSet.m_Attributes.get("gravity");
		}
	}
	
	class GestureSettings{
	}
	
	
	public static class Speech implements  TextToSpeech.OnInitListener, Runnable {
		static Speech sm_Speech;
		
		class SayTalker implements Runnable {
			boolean m_bActive = true;
			String  m_strWrd = "";
			SayTalker(String strWrd) {
				m_strWrd = strWrd;
			}

			@Override
			public void run() {
				if (m_bActive) {
					try {
						// QUEUE_FLUSH drops anything still queued, so only this word is heard.
						m_Speaker.speak(m_strWrd, TextToSpeech.QUEUE_FLUSH, null);
					} catch (Exception ex) {}
				}
			}
		}
		
		TextToSpeech   m_Speaker;
		boolean        m_bIsValid = false;
		long           m_lLastSayTime = System.currentTimeMillis();
		String         m_sPrevSay = "";
		boolean        m_bPerLetters = false;
		String         m_sPosponedSay = "";
		Handler        m_saySync = new Handler();
		SayTalker              m_sayHandler = new SayTalker("");
		Context                speechCtx;
		
		Speech(Context ctx) {
			try {
				m_Speaker = new TextToSpeech(ctx, this);
				speechCtx = ctx;
			} catch (Exception ex) {
			}
		}

		public int forseSay(String wrd) {
			
			
			try {
				m_lLastSayTime = System.currentTimeMillis()
						- UrgentSharedData.m_Voice.L_INTERVAL - 1;
				return say(wrd);
			} finally {
				m_sPosponedSay = "";
				m_sPrevSay = "";
			}
		}

		public int say(String wrd, boolean perLetters) {
			m_bPerLetters = perLetters;
			return say(wrd);
		}

		/**
		 * Returns -2 when voice use is not allowed, and -1 otherwise, even when speech was
		 * scheduled. Blank input after trim schedules nothing.
		 */
		public int say(String sWord) {
			int returnCode = -1;

			if (!UrgentSharedData.m_Voice.may_use())
				return -2;
			String word = sWord.trim();
			if (word.length() < 1)
				return -1;
			// only the latest request is spoken, after a short delay
			m_sayHandler.m_bActive = false;
			m_sayHandler = new SayTalker(word);
			m_saySync.postDelayed(m_sayHandler, 300);
			return returnCode;
		}

		@Override
		public void onInit(int arg0) {
			if (arg0 == TextToSpeech.SUCCESS) {
				int iSupport = m_Speaker.isLanguageAvailable(Locale.ENGLISH);
				
				// A negative result means English is unavailable, so m_bIsValid stays false and no
				// welcome is said.
				if (iSupport >= 0) {
					m_Speaker.setLanguage(Locale.ENGLISH);
					m_bIsValid = true;
					say(LingualUtilities.translateVoice("welcome"));
				}
			}
		}

		public static Speech getInstance(Context ctx) {
			// A null ctx never creates the instance, so it returns null until a call with a
			// context has been made.
			if (Speech.sm_Speech == null && ctx != null)
				Speech.sm_Speech = new Speech(ctx);
			return Speech.sm_Speech;
		}

		@Override
		public void run() {
			// Postponed text is spoken only when more than L_INTERVAL ms have passed since the
			// last speech.
			if (m_sPosponedSay.length() > 0
					&& System.currentTimeMillis() - m_lLastSayTime > UrgentSharedData.m_Voice.L_INTERVAL) {
				m_Speaker.speak(m_sPosponedSay, TextToSpeech.QUEUE_FLUSH, null);
				m_sPrevSay = m_sPosponedSay;
				m_sPosponedSay = "";
				m_lLastSayTime = System.currentTimeMillis();
			}
		}
	}

	
	interface IOnReady {
		void setReady();
	}

	
	
	interface IWordEditEvents	{
		void onNewWord(String sPreserveCase);		
		void onEndOfWord(String sPreserveCase);
		void onBackSpace(String sPreserveCase);
	}
	
	

	class PostCoreLoadPosponed implements IPosponedTimerTask{
		boolean m_bActive = true;
		int m_iLoads = 0;
		@Override
		public void run() {
			
			// This does work only once the core is initialized and the loader has stopped.
			// postCoreLoad must come before the callbacks, and m_bActive then blocks any repeat.
			if (m_bActive && m_RalveNex.IsInitialized() && !m_ICoreLoader.isRunning()){
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im", "****************PostCoreLoadPosponed does work"+ String.valueOf(m_bActive ));
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("POST_CORE", "PostCoreLoadPosponed dis work"+ String.valueOf(m_bActive ));
				postCoreLoad();
				m_ConnectCallbacks.run();
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im", "****************PostCoreLoadPosponed did work"+ String.valueOf(m_bActive ));
				++m_iLoads;
				m_bActive = false;
			}
			
		}
		
		@Override
		public IPosponedTimerTask setEllapseTime(long lTime) {
			return this;			
		}
		
		@Override
		public void execute() {
		}
		
		@Override
		public boolean getDone() {
			return true;
		}		
	}
	
	abstract class AbstractScheduler implements Runnable {
		Hashtable<Integer,Object> m_Args = new Hashtable<Integer,Object>();
	}
	
	
	
}
