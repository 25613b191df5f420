package com.si.sk.ime.server;
import AndroidBridge.net.INetKeysEvents;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;

import android.annotation.SuppressLint;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import java.util.Map;
import java.util.Set;
import utils.reflected.IUnknown;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.inject_auto;
import utils.resources.roleInView;

@ModelController
@PassiveInstance()
@roleInView (role="controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements
		IOnCommand,
		IOnSizeChanged,
		IOnProcessingResult, 
		View.OnTouchListener,
		IMainUIControllerSink,
		IBroadcastAcceptor
{

	/**
	 * Facade to SK core. Handles communication and logic regarding
	 * word processing
	 * 
	 */
	static CoreAdapter m_RalveNex;

	SaveRestoreInterruptedUISession m_saveRestoreUI;
	
	
	/**
	 * runtime screen manager
	 */
	@inject_auto
	SkScreenManager m_ScreenManager = null;

	
	
	/**
	 * Component that handles visualization of the word stack.
	 * 
	 */
	WordsViewRenderer m_WordsRenderer;

	/// the word for current enter-symb procedure
	String lastTargetWord_;
	
	/**
	 * Observer over content editor interface
	 * 
	 */
	EditorObserver m_editorObserver;

	
	/**
	 * 
	 * External input
	 *
	 */
	class ExternalListener implements INetKeysEvents {

		/**
		 * Only set once external input connects while a screen manager exists, and cleared on
		 * disconnect.
		 */
		boolean m_bConnected = false;
		
		public IUnknown queryInterface(@SuppressWarnings("rawtypes") Class c) {
			
			// Answers only for IUnknown, INetKeysEvents and this listener's own class; any other
			// interface gets null.
			if( c.equals(IUnknown.class) ||
				c.equals(INetKeysEvents.class) ||
				c.equals( getClass()) ){
				
				return this;
			}
			else{
				return null;
			}
		}
		
		public boolean isConnected(){
			return m_bConnected;
		}
		
		@Override
		public void externalInputConnected(String strType) {
			
			if(m_ScreenManager!=null){
				// A visible on-screen keyboard is collapsed so the external device takes over
				// input.
				if(m_ScreenManager.isKeyboardShown())
					m_ScreenManager.collapse(true);
					
				m_bConnected = true;
			}
			
		}

		@Override
		public void onNetInputCode(int keyId) {
			Log.d("debug.blueth", "code " +keyId);
		
			// Ids 0, 1 and 3 map to key 1, ids 2, 4 and 7 to key 2; every other id stays -1 and
			// falls through to the command branch below.
			int keyNumber = -1;
			
			if (keyId == 1) keyNumber = 1;
			if (keyId == 2) keyNumber=2;
			if (keyId == 3) keyNumber= 1;
			if (keyId == 4) keyNumber=2;
			if (keyId == 0) keyNumber= 1;
			if (keyId == 7) keyNumber=2;

			// Codes arriving before the core is initialized or while the screen is not showing are
			// dropped.
			if(m_RalveNex.IsInitialized() && m_ScreenManager.isShowing())
			{
				m_ScreenManager.collapse(true);
				
				if(keyNumber >=0)
				{
					// Falls back to 'a' when no letter in the character map is bound to this key
					// id. The lookup uses the raw keyId, not keyNumber.
					char c = 'a';
					Map<Character, Integer> mapSymb = SKApplication.getInstance().getUIStateBuilder().getKeysOfCharacters(); 
					Set<Map.Entry<Character,Integer>> set = mapSymb.entrySet();
					for ( Map.Entry<Character,Integer> entry : set) {
						Character curr = entry.getKey(); 
						if(Character.isLetter(curr) && entry.getValue() == keyId)
						{
							c = (char)curr;
							break;
						}
					}					
					
					try {
						Log.d("debug.blueth.write", "print " + keyNumber + " [" + c+"]");
						m_RalveNex.ProcessResponse(m_RalveNex.m_IWPCB.Append(new byte[]{(byte) keyNumber}, new char[]{c}, false));
					
					} catch (CoreFacade.SizeException e) {
						e.printStackTrace();
					} 
					
		

				}
				else
				{
				
					// Command ids: 5 backspace, 6 space that also dismisses the word view, 16
					// shift, 11 enter. Other ids do nothing.
					if(keyId == 5)
						try {
							sendBackspace("Net");
						} catch (Exception e) {
							e.printStackTrace();
						}
				 
					else 
					if(keyId == 6){
							
						try {
							sendSpace(true, 6);
							DismissWordsRendering(lastTargetWord_);
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
					
					if(keyId == 16)
						pressShift(false);
					else if(keyId == 11)
					{
						pressEnter();
					}
			
				}	

			}
		
		}

		@Override
		public void disconnected() {
			if(m_ScreenManager!=null)
				if(m_ScreenManager.isShowing())
					m_ScreenManager.collapse(false);
			m_bConnected = false;
		}
		
	}
	
	
	class EditorObserver{


		
		RemoteTextConnector.RemoteBrief m_lastBrief = null;
		
		private boolean m_bInterrupt = false;
		
		void setLastBrief(RemoteTextConnector.RemoteBrief info){
			
			if(UrgentSharedData.sm_ViewCollection.m_MainView == null)
				return  ;

			
			// Only a changed brief restarts scheduling, and the previous scheduler is stopped
			// first so only the newest one can act.
			if(m_lastBrief == null || !m_lastBrief.equals(info))
			{
				m_lastBrief = info;
				
				if(m_scheduler!= null)
					m_scheduler.stop();
				
				m_scheduler = new VisualizationScheduler(); 
				
				// The scheduler is armed only for text targets with a saved word-processing state;
				// otherwise it never runs.
				if(m_lastBrief.m_bText){
					
					Object savedState = SKApplication.getInstance().grabSharedKey("WP_STATE_SAVE");
					
					if(savedState!=null)
						m_scheduler.set(info, savedState);
				}
				
				
				
			}


		}
		
		
		public void setInterrupt(){
			m_bInterrupt = true;
		}
		
		class RestoreWP implements Runnable{
			
			Object m_wpState;
			
			RestoreWP(Object saved){
				m_wpState=saved;
			}
			public void run() {
				m_RalveNex.ProcessResponse(m_RalveNex.m_IWPCB.RestoreFromSaved(m_wpState));
				
			}

		}
		
		
		
		VisualizationScheduler m_scheduler = null;
		
		class VisualizationScheduler implements Runnable{

			RemoteTextConnector.RemoteBrief m_init = null;
			
			Object m_saved;
			
			boolean m_bActive = true;
			int m_sameFound = 0;
			
			void set(RemoteTextConnector.RemoteBrief brief, Object saved) {
				m_init = brief;
				m_bActive = true;
				m_saved = saved;
				// Posting needs a Looper on the calling thread.
				new Handler().postDelayed(this, 50);
			}

			
			void stop(){
				m_bActive = false;
			}

			public void run() {
				
				if(!m_bActive) return; 
				
				// Any brief change during the wait cancels this scheduler for good.
				if(!m_init.equals(m_lastBrief))
					m_bActive = false;
				else{
					// Re-posts three times, so it acts on the fourth run, about 200 ms after set()
					// when each 50 ms delay holds, and only if the brief stayed the same.
					if((m_sameFound++ < 3))
						new Handler().postDelayed(this, 50);
					else{
						if(m_init.m_bText){

							try {
								
								// Briefs with action 177 get no screen and no state restore.
								if(m_init.m_iAction != 177)
								{
									if(!m_ScreenManager.isKeyboardShown())
									{
										createScreen("remoteTetxt");
										
										// A pending interrupt skips iconizing once, then is
										// cleared below.
										if(!m_bInterrupt)
											m_ScreenManager.iconize();
									}
										
									m_bInterrupt = false;
									
									// A plain Object instance is the marker for no saved state to
									// restore.
									if(!m_saved.getClass().equals(Object.class))
										new Handler().postDelayed(new RestoreWP(m_saved), 100);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						else{
							EndUISession();
						}
					}

				}
			}
			
		}


		
		
		
	}
	
	/**
	 * Implementation of callback for processing remote text context. 
	 */
	class RemoteTextCallback implements RemoteTextConnector.IRemoteTextCallback{

		@Override
		public void finalizeWordProcessingAndRendering(boolean bNoFlush) {
			// A failure here is only logged; the session is still terminated below.
			try {
				m_RalveNex.m_ICoreGate.FinalizeWP("remote callback");
				m_RalveNex.m_IWPCB.BreakChain();
				CaseTrailer.removeCase(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			terminateWPSession(false,true);
			
		}

		@Override
		public void onWordsCapturing(String sRetrieved, String strBefore,
				boolean bDelete) {
			CaseTrailer.removeCase(1);
			
		}

		@Override
		public void remoteCommitWord() {
			dismissAddToDicView("remoteCommitWord");
			CaseTrailer.removeCase(1);
		}
		
		public void remoteComposingText(){
			dismissAddToDicView("remoteCommitWord");
		}

		@Override
		public void headerContextChanged() {
			
		}

		@Override
		public void finishComposingWithEndSymbol() {
			
			CaseTrailer.removeCase(1);
			
			String strCurrentWord = RemoteTextConnector.getInstance().getCurrentlyComposedWord();

			// A null composed word only clears the renderer; otherwise the job runs synchronously
			// on this thread.
			if(strCurrentWord == null)
            	m_WordsRenderer.clear();
            else
            	new FinishComposingLoopBackJob(strCurrentWord,true).run();
		}

		@Override
		public Object getTextForImeAction(int iAction) {
			return AdaptingController.this.getTextForImeAction(iAction);
		}

		@Override
		public void noAutocaps() {

			// Failures are swallowed without logging.
			try {
				m_RalveNex.m_IWPCB.HeaderContext();
			} catch (Exception e) {
			}
			
		}

		@Override
		public void numericFieldSet() {
			CaseTrailer.removeCase(1);
			screenManagement_2NumpadChars(1);
		}

		@Override
		public void defaulCharset() {
			screenManagement_2Symbols();
			
		}

		@Override
		public void autocaps() {
			m_RalveNex.m_IWPCB.forceShift("autocaps");
			
		}

        public void inputTargetChanged(RemoteTextConnector.RemoteBrief info){
        	Log.d("remoteTxt", info.toString());
            m_editorObserver.setLastBrief(info);
        }

		@Override
		public void remoteSelectChange() {

			if(m_saveRestoreUI != null){
				m_saveRestoreUI.restart();
			}
		}

		
	};
	
	
	class LockWordJob implements Runnable{
		
		String m_sWord = "";
		
		LockWordJob(String w){
			m_sWord = w;
		}

		@Override
		public void run() {
			
			CoreAdapter core =  CoreAdapter.getInstance(null);
			
			try {
				// A single character the core rejects is committed directly instead of being
				// locked as a word.
				if(m_sWord.length()==1 && !core.m_IWPCB.isLegalChar(m_sWord.charAt(0))){
					// there maybe some punctuation char
					core.m_ICoreGate.FinalizeWP(
							"Refused SetLockWordJob");
					RemoteTextConnector.getInstance()
							.finishComposeAndCommit(m_sWord,"lockWordJ");
					DismissWordsRendering( "Refused SetLockWordJob");
				}
				else
					core.ProcessResponse(core.m_IWPCB.SetWord(m_sWord, true));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
	}

}
