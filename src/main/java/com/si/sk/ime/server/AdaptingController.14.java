package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import com.si.sk.ime.server.keyhandlers.ISoftKeyEvent;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;
import java.util.Arrays;
import java.util.List;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.IUnknown;
import utils.reflected.InjectService;
import utils.reflected.ModelController;
import utils.reflected.ModelEventListener;
import utils.reflected.PassiveInstance;
import utils.reflected.ReflectedClass;
import utils.reflected.inject_auto;
import utils.reflected.propertyRef;
import utils.resources.roleInView;

@PassiveInstance
@ModelController 
@roleInView(role="controller")
public @SuppressLint("DefaultLocale") class AdaptingController extends InputMethodService
implements IOnCommand, IOnSizeChanged, IOnProcessingResult, View.OnTouchListener,
IMainUIControllerSink, IBroadcastAcceptor{
	
	static CoreAdapter m_RalveNex;
	
	/**
	 * Number of rapid backspaces counted before backSpace() switches to batch erasing.
	 */
	int m_iPerSymbolEraseLimit = 10;
	
	UIStateBuilder m_uiStateBuilder;  
	
	static boolean DEBUG_BATCH = false;
	
	@propertyRef(sharingID="config.properties.uiState")
	IDynamicProperty m_IUIState;
	
	@propertyRef(sharingID="Properties.Settings.letterLongPressEnabled")
	IDynamicProperty m_propLetterLongPressEnabled; 
	
	@InjectService IRemoteTextConnectionService m_IRemoteTextConnection;
	
	@CallRef(callID="UIState.Rebuild") IDynamicAction m_IRebuildState;
	
	@CallRef(callID="MonekyWord.Display.AddChar") IDynamicAction m_IMonkeyWordDisplayAddChar;
	
	@CallRef(callID="Calls.ScreenManager.dismissPrecise") IDynamicAction m_IScreenManager_dismissPrecise;
	
	@CallRef(callID="Calls.ScreenManager.doRemoteCursor") IDynamicAction m_IRemoteCursorOn;
	
	@CallRef(callID="ScreenManager.iconize") IDynamicAction m_IIconize; 
	
	boolean DEBUG_SWIPE_HANDLERS = false; 
	
	@CallRef(callID="RemoteTextConnector.isGrabbed")
	IDynamicAction m_IIsGrabbing;
	
	@inject_auto
	SkScreenManager m_ScreenManager = null;
	
	@CallRef(callID="RemoteTextConnector.finalzeComposing")
	IDynamicAction m_IFinalizeComposing; 

	WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection();

	class PosponedActionExecutor implements Runnable
	{
		IDynamicAction m_IAction = null;
		Object[] m_args = null;
		
		public PosponedActionExecutor(IDynamicAction IAction, Object... args)
		{
			m_IAction = IAction;
			// The arguments are copied into a new array. A call with no extra arguments gives an
			// empty array, and only an explicit null array leaves m_args null.
			if(args != null)
			{
				m_args = new Object[args.length];
				for(int iCyc=0;iCyc<args.length;iCyc++)
					m_args[iCyc] = args[iCyc]; 
			}
		}
		
		@Override
		public void run() {
			try {
				// Only CallExceptionWrapper is caught; any other exception from exec escapes
				// run().
				m_IAction.exec(m_args);
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@ModelEventListener
	class SoftKeyEventListener implements ISoftKeyEvent
	{
		BackspaceCount m_backCount = new BackspaceCount();
		LongPressCharTrailer m_lpCharTrailer = new LongPressCharTrailer();
		
		@SuppressWarnings("rawtypes")
		@Override
		public IUnknown queryInterface(Class c) {
			// Returns this only for its own class, ISoftKeyEvent or IUnknown, and null for any
			// other interface.
			if(!c.equals(this.getClass()) && !c.equals(ISoftKeyEvent.class) && !c.equals(IUnknown.class))
				return null;
			return this;
		}

		@Override
		public void backSpace() {
			try {
				if(!m_backCount.isBatch())
				{
					sendBackspace("backspace()"); 
					m_IRemoteTextConnection.checkCase();
					
				}
				else
				{
					if(DEBUG_BATCH)
						Log.d("batch","Exec it!");
					
					m_IRemoteTextConnection.eraseBatch();
					
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void space() {
			
			try {
				
				sendSpace(true, 6);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void changeTransparent() {
			
			try {
				UIState uiState = (UIState) m_IUIState.get();
				// Toggles between the two states; any visibility other than invisible becomes
				// invisible.
				if(uiState.getVisibility().equals(UIState.visibility.invisible))
				{
					uiState.setVisibility(UIState.visibility.visible);
					
				}
				else
				{
					uiState.setVisibility(UIState.visibility.invisible);
				}
				m_IRebuildState.exec();
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}
		}

		@Override
		public void enter() {
			// The composing text is committed before the enter key so that it lands ahead of the
			// line break.
			RemoteTextConnector.getInstance().finishComposeAndCommit(null, "enter");
			 SendENTERToTarget();
		}

		@Override
		public void shift() {
			try
			{
				UIState uiState = (UIState) m_IUIState.get();
				// Shift acts only in letters mode, and failures are ignored silently.
				if(uiState.getMode() == UIState.mode.letters)
					pulseShift();
			}catch(Exception e)
			{
				
			}
		}

		@Override
		public void wordEnd(char c) {
			RemoteTextConnector.getInstance().finishComposeAndCommit(Character.toString(c), "wordEnd");
			// A failure to finalize does not skip BreakChain or the dismissal.
			try {
				m_RalveNex.m_ICoreGate.FinalizeWP("Terminate with symb");
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_RalveNex.m_IWPCB.BreakChain();
			
			DismissWordsRendering("terminate");

		}

		@Override
		public void capslock() {
				
			pulseCaps();
		
		}

		@Override
		public void settings() {
			
			// Posting defers the settings launch until the current key handling has returned.
			new Handler().postDelayed(new GoSettingsJob(), 50);
			
		}

		@Override
		public void emoticons() {
			
			try {
				// Composing is finalized and the word session terminated before the emoticons view
				// opens 50 ms later.
				m_IFinalizeComposing.exec((Object)null);
				terminateWPSession(true, true);
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}
			new Handler().postDelayed(new EmoticonsJob(),50);
			
		}

		@Override
		public void language() {
			new Handler().post(new LanguageJob());
			
		}

		@Override
		public void escape() {
			new Handler().post(new ToTextInputJob());
			
		}

		@Override
		public void swipeSpecialChar(char c) {
			
			try {
				m_RalveNex.m_ICoreGate.FinalizeWP("swipeSpecialChar");
				m_RalveNex.m_IWPCB.BreakChain();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			if(DEBUG_SWIPE_HANDLERS)
				Log.d("swipe.handlers","Special char "+c);
				
		
			RemoteTextConnector.getInstance().finishComposeAndCommit(Character.toString(c), "swipeSpecialChar");


		}

		@Override
		public void swipeCharacter(char c) {
			try {
				if(DEBUG_SWIPE_HANDLERS)
					Log.d("swipe.handlers", "swipe char char "+c);
				String word = (String)m_IMonkeyWordDisplayAddChar.exec(c);
				new Handler().post(new InspectWordList(word));
			} catch (Exception e) {
			}
			
		}

		@Override
		public void pressedSymbol(char c) {
			try {
				String word = (String)m_IMonkeyWordDisplayAddChar.exec(c);
				if(DEBUG_SWIPE_HANDLERS)
					Log.d("swipe.handlers", "pressed symbol "+c);
			} catch (Exception e) {
			}
			
			
		}

		@Override
		public void precise() {
			m_ScreenManager.togglePreciseMiniHalfKB(0);
			
		}

		@Override
		public void special() {
			m_ScreenManager.togglePreciseMiniHalfKB(1);
			
		}

		@Override
		public void iconize() {
			new Handler().postDelayed(new Runnable(){
			
				@Override
				public void run() {
					try {
						m_IIconize.exec();
					} catch (ReflectedClass.CallExceptionWrapper e) {
						e.printStackTrace();
					}
				}
			
			}, 30);
			
			
		}

		@Override
		public void cursorleft(int iRange) {
			try
			{
				Log.d("cursor.move","left "+iRange);
				{
					PosponedActionExecutor executor = new PosponedActionExecutor(m_IRemoteCursorOn);
					new Handler().postDelayed(executor, 50);
				}
			}
			catch(Exception e)
			{
				
			}
		}

		@Override
		public void cursorright(int iRange) {
			try
			{
				
				// A positive range moves by a word; zero or negative moves by one character.
				if(iRange > 0)
					m_IRemoteTextConnection.cursorWordRight();
				else
					m_IRemoteTextConnection.cursorCharRight();
				
				PosponedActionExecutor executor = new PosponedActionExecutor(m_IRemoteCursorOn);
			}
			catch(Exception e)
			{
				
			}
		}

		@Override
		public void dismissPreciseHalfKB() {
			try {
				m_IScreenManager_dismissPrecise.exec();
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}
			
			// When the keyboard is in emoticons mode, the emoticons view is reopened after the
			// precise keyboard closes.
			if(m_uiStateBuilder.getUiState().getMode().equals(UIState.mode.emoticons))
			{
				new Handler().postDelayed(new EmoticonsJob(), 50);
			}
		}

		@Override
		public void sizeMenu() {
			try
			{
				boolean bShowed = m_ScreenManager.isPopupViewShown("keyboard.size.menu");
				// Pressing again while the size menu is shown closes it instead of toggling the
				// size.
				if(bShowed)
				{
					m_ScreenManager.hideView("keyboard.size.menu");
				}
				else
					toggleSizeOfKeyboard();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}

		@Override
		public void toggleInvisible() {
			
			impToggleInvisible();		
		}

		@Override
		public void microphone() {
			voiceInput();
			DismissColorPickerView();
		}

		@Override
		public void colorpicker() {
			Log.d("swipe_action", "colorpicket()=>requestColorPicker()");
			requestColorPicker();
		}

		@Override
		public void lockCurrent() {
			String word = m_selectCandidates.getSelectedWord();
			if(word != null && word.length() > 0)
			{
				Handler handler = new Handler();
				handler.post(new LockWordJob(word));
			}
		}

		@Override
		public void longPressOnChar(byte keyCode, char symb) {
			
			boolean bLpCharEnabled = false;

			try {
				// If the property can't be read, the flag stays false and the press goes to the
				// trailer.
				bLpCharEnabled = (Boolean) m_propLetterLongPressEnabled.get();
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}

			
			if(!bLpCharEnabled)
				m_lpCharTrailer.signal(keyCode, symb);
			else
			{
				// With long press enabled, the long-press view is shown only outside precise mode.
				if(!SkScreenManager.isPrecise())
					m_ScreenManager.displayLongPressView(keyCode, symb, false);
			}
		}

		@Override
		public void deleteCurrentWord() {
			// A word captured by the connector takes precedence over the selected candidate.
			String word = RemoteTextConnector.getInstance().getCapturedWord();
			if(word == null)
				word = m_selectCandidates.getSelectedWord();
			
			DismissWordsRendering("delete curr word");
			
			// The dialog opens only for a non-null word whose SearchAll result has its second flag
			// set. The word rendering is dismissed either way.
			if(word != null && m_RalveNex.m_IWPCB.SearchAll(word)[1])
			{	
				new DeleteCurrentWordDialog(word).show();
			}
		}

		@Override
		public void splitKeyboard() {
			UIState uiState = m_uiStateBuilder.getUiState();
			int iViewId = 0;
			// Any split state other than not_split switches back to the full docked layout.
			if(uiState.getSplit().equals(UIState.split.not_split))
			{
				iViewId = R.id.split_small_visible;
			}
			else
			{
				iViewId = R.id.full_docked_low_visible;
			}
			
			handleSateSwitchByIdentifier(uiState, iViewId);
			// Rebuild and hiding the menu are guarded separately, so a failed rebuild still hides
			// the size menu.
			try {
				m_uiStateBuilder.Rebuild();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				m_ScreenManager.hideView("keyboard.size.menu"); 	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void endSwipe() {
			try {
				boolean bIsCaps = m_RalveNex.m_IWPCB.isCapitalCase();
				Log.d("key.draw","dsync shift caps?="+bIsCaps);
				synchronizeShift(bIsCaps);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		public void implementDeleteThisWord(String word) {

			// For a null or empty word nothing is deleted, but the session is still finalized and
			// the chain broken below.
			if(word != null && word.length() > 0)
			{
				m_RalveNex.m_IWPCB.DeleteThisWord(word);
				Toast t = Toast.makeText(AdaptingController.this, "word removed: "+word, Toast.LENGTH_LONG);
				t.show();
				// The core is reset after the deletion, before the word is finalized in the
				// editor.
				m_RalveNex.m_IWPCB.Reset();
				RemoteTextConnector.getInstance().finalizeComposing(word);
				
			}
			
			try {
				m_RalveNex.m_ICoreGate.FinalizeWP("delete curr word");
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_RalveNex.m_IWPCB.BreakChain();
			
		}
		
		
		class BackspaceCount
		{
			/**
			 * The window starts at construction time, so a backspace within 200 ms of creation
			 * already counts as part of a run.
			 */
			long m_lastTime = System.currentTimeMillis();
			int m_count = 0;
			
			// Backspaces following each other within 200 ms are erased as a batch after the limit
			boolean isBatch()
			{
				boolean bIsGrabbed = false;
				boolean bRet = false;
				try {
					// If the grab query fails, this is treated as not grabbing.
					bIsGrabbed = (boolean)m_IIsGrabbing.exec();
				} catch (ReflectedClass.CallExceptionWrapper e) {
					e.printStackTrace();
				}
				// While a word is being edited and the connector is not grabbing, the run is
				// restarted and every backspace erases a single symbol.
				if(m_RalveNex.m_IWPCB.isEditingAWord() && !bIsGrabbed)
				{
					m_lastTime = System.currentTimeMillis();
					m_count = 0;
					return false;
				}
				
				// The gap is measured from the previous backspace, not the first one of the run,
				// so a steady run keeps counting as long as no two presses are more than 200 ms
				// apart.
				if((System.currentTimeMillis()-m_lastTime > 200))
				{
					m_lastTime = System.currentTimeMillis();
					m_count = 0;
					bRet = false;
				}
				else
				{
					m_lastTime = System.currentTimeMillis();
					// Post-increment compares the old count. The first backspace after a gap
					// resets it to 0, so with the limit of 10 the 13th backspace in a rapid run is
					// the first one erased as a batch.
					bRet = m_count++>m_iPerSymbolEraseLimit;
				}
				
				return bRet;
			}
		}
		
		class DeleteCurrentWordDialog
		{
			AlertDialog m_dlg = null;
			String m_strTiltle = "";
			String m_strMessage = "";
			AlertDialog m_dialog; 
			String m_sWord = "";
			
			DeleteCurrentWordDialog(String sWord)
			{
				m_sWord = sWord; 
				m_strTiltle = getResources().getString(R.string.confirm_word_delete);
				m_strMessage = String.format(getResources().getString(R.string.word_delete_template), m_sWord);
			}
			
			DeleteCurrentWordDialog show()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(AdaptingController.this);
				
				builder.setTitle(m_strTiltle);
				builder.setMessage(m_strMessage);					
				
				builder.setPositiveButton(getResources().getString(R.string.yes), new PositiveHandler());
				builder.setNegativeButton(getResources().getString(R.string.no), new NegativeHandler());
				
				
				m_dlg = builder.create();
				WindowManager.LayoutParams lp = m_dlg.getWindow().getAttributes();
				// The dialog borrows the main view's window token because it is shown from an
				// input method service rather than an activity.
				lp.token = UrgentSharedData.CViewCollection.m_MainView.getWindowToken();
				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				m_dlg.getWindow().setAttributes(lp);
				// FLAG_ALT_FOCUSABLE_IM inverts how this window interacts with the input method.
				m_dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				m_dlg.show();
				
				return this;
			}
			
			void dismiss()
			{
				// Any failure while dismissing is ignored.
				try 
				{
					m_dlg.dismiss();
				}
				catch(Exception e)
				{
					
				}
				
			}
			
			class PositiveHandler implements DialogInterface.OnClickListener
			{
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					// The dialog closes first. After the word is deleted, composing is finalized
					// once more with no word.
					m_dlg.dismiss();
					implementDeleteThisWord(m_sWord);
					RemoteTextConnector.getInstance().finalizeComposing(null);

				}
				
			}
			
			class NegativeHandler implements DialogInterface.OnClickListener
			{
				@Override
				public void onClick(DialogInterface dialog,	final int which) {
					m_dlg.cancel();
				}
				
			}
			
			
		}
		
		
		
	}
	
	class InspectWordList implements Runnable
	{
		String m_strWord = "";
		InspectWordList(String word)
		{
			m_strWord = word;
		}
		
		@Override
		public void run() {
			
			// Does nothing unless the core is initialized and no word is being edited, in which
			// case the word is dropped.
			if(m_RalveNex.IsInitialized() && !m_RalveNex.m_IWPCB.isEditingAWord())
			{
				RemoteTextConnector.getInstance().sendingWordToRemoteEditor(m_strWord, false, getClass().toString()); 
				String[] words = new String[1];
				words[0] = m_strWord;
				try {
					m_ScreenManager.openDisplaySessionForView("word.list"); 
					renderWordList(Arrays.asList(words), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	
	class GoSettingsJob implements Runnable
	{
		@Override
		public void run() {
			startSettingsActivity();
		}

		
	}
	
	class ToTextInputJob implements Runnable
	{
		@Override
		public void run() {
			toTextInput();
		}

		
	}
	
	
	class LanguageJob implements Runnable
	{
		@Override
		public void run() {
			Log.d("lang","run");
			createLang("lang4");
			m_editorObserver.setInterrupt();
		}

		
	}
	
	class LockWordJob implements Runnable
	{
		String m_sWord = "";
		LockWordJob(String word)
		{
			m_sWord = word;
		}
		@Override
		public void run() {
			CoreAdapter adm = CoreAdapter.getInstance(null);
			try {
				// A lone character the core rejects is committed as plain text and ends the
				// session instead of being locked.
				if(m_sWord.length()==1 && !adm.m_IWPCB.isLegalChar(m_sWord.charAt(0)))
				{
					adm.m_ICoreGate.FinalizeWP("Refused SetLockWordJob");
					RemoteTextConnector.getInstance().finishComposeAndCommit(m_sWord,  "lockWordJ");
					DismissWordsRendering("Refused SetLockWordJob");
				}
				else
					adm.ProcessResponse(adm.m_IWPCB.SetWord(m_sWord,true));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	class AdditionalDataCameEvent implements IAdditionalDataArrived 
	{
		
		Handler m_handler = new Handler();
		
		@Override
		public void updateWord(String str, List<String> srcIds)
		{
			// Updates that list WordsViewRenderer among their sources are ignored; all others are
			// re-rendered on this handler.
			if(!srcIds.contains(WordsViewRenderer.class.toString()))
			{
				m_handler.post(new InspectWordList(str));
			}
		}

		@SuppressWarnings("rawtypes")
		@Override
		public IUnknown queryInterface(Class c) {
			// Same rule as the key listener: only its own class, IUnknown or
			// IAdditionalDataArrived.
			if(!c.equals(getClass()) &&
					!c.equals(IUnknown.class) &&
					!c.equals(IAdditionalDataArrived.class))
				   return null;
			return this;
		}
	
	}
}
