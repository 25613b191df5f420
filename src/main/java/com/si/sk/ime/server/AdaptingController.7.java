package com.si.sk.ime.server;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.MotionControlBase;
import CyleVel.com.WordProcessingResult;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.view.View;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;
import java.util.Arrays;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.InjectService;
import utils.reflected.InjectWorker;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.ReflectedClass;
import utils.reflected.inject_auto;
import utils.reflected.propertyRef;
import utils.resources.roleInView;

@ModelController
@PassiveInstance
@roleInView(role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements  IOnCommand,IOnSizeChanged, IOnProcessingResult, View.OnTouchListener,IMainUIControllerSink, IBroadcastAcceptor
{
	/**
	 * Static, so the core adapter is shared by every instance of this service.
	 */
	static CoreAdapter m_RalveNex  = null;  

	WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection(); 

	@propertyRef(sharingID="config.properties.uiState")
	IDynamicProperty m_IUIState;

	@InjectWorker(referenceID="Additional.Backspace")
	IAdditionalBackSpaceHandler m_IAdditionalBackSpaceHandler;

	@inject_auto
	SkScreenManager m_ScreenManager = null;

	FloatingView m_colorPicker;
	UIStateBuilder m_uiStateBuilder;
	String targetWord_;
	
	int m_iSymbolsViewLifeScores;
	@InjectService
	IRemoteTextConnectionService m_IRemoteTextConnection;

	@InjectWorker(referenceID="BlindSymbolTrailing")
	IAdditionalTypeEventHandler m_IBlindSymbolTrailer;
	boolean m_bGetBack;

	@CallRef(callID="remoteText.backspace")
	IDynamicAction m_IBackspace;
	
	@CallRef(callID="MonekyWord.Display.MinusChar")
	IDynamicAction m_IMonkeyWordDisplayMinusChar;
	
	@CallRef(callID="RemoteText.FinishCommit")
	IDynamicAction m_IFinishComposing; 
	
	@CallRef(callID="Calls.ScreenManager.dismissPrecise")
	IDynamicAction m_IScreenManager_dismissPrecise;
	
	@CallRef(callID="UIState.Rebuild")
	IDynamicAction  m_IRebuildState;
	
	int m_lastCommitReason;
 
	@Override
	public void fire(View sender, int eventID, int commandID) 
	{
		
	}

	@Override
	public void OnCase(WordProcessingResult objResult) {
		
		boolean bTarget = Boolean.valueOf(objResult.sWord);		

	}

	class InspectWordList implements Runnable
	{
		String m_strWord;

		InspectWordList(String strWord)
		{

			m_strWord = strWord; 

		}

		public void run()
		{

			// Acts only when the core is ready and no word is being edited; the word becomes a
			// one-item list at index 0.
			if (m_RalveNex.IsInitialized()   && !m_RalveNex.m_IWPCB.isEditingAWord())
			{
				
				RemoteTextConnector.getInstance().sendingWordToRemoteEditor(m_strWord, false, getClass().toString());			
				String[] arrWords = { m_strWord };
				try 
				{
					m_ScreenManager.openDisplaySessionForView("word.list");

					renderWordList(Arrays.asList(arrWords), 0);
				} 
				catch (Exception e) 
				{					
					e.printStackTrace();
				}
			}
		}
	}

	class LanguageSelected implements LangDialog.ILanguageSet
	{

		@Override
		public void done() 
		{
			// The chosen language is applied before its flag is shown.
			settingChanged(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage, true);  
			SetLangFlag();


		}  
	}



	private void CommonOnUp() 
	{

		UrgentSharedData.sm_CurrentTouch = null; 
		UrgentSharedData.mimimizeDrawing(); 
		UrgentSharedData.sm_ViewCollection.setInvalidate();
	}  



	/**
	 * Both values scale with the average resolution; at 1.5 the radius is 45 and the level 22.5.
	 * On failure the previous values stay.
	 */
	private void InitMotionControlParams()
	{
		try
		{
		 
			m_RalveNex.m_IMotionProcessor.setCenterRadius(30f * CDisplay.getInstance().getAverageResolution());
			m_RalveNex.m_IMotionProcessor.setLevel(15f * CDisplay.getInstance().getAverageResolution());
		}
		catch(Exception e)
		{
			 
		}
	}

	void SwitchTransparency(String state) 
	{

		MakeKeyboardLightlyTransparent();
		UrgentSharedData.sm_ViewCollection.setInvalidate();

	}



	/**
	 * Sizes are cached in statics shared by all instances; 0 means not yet known, so a failed
	 * decode is retried on the next call.
	 */
	static int smallBmpHeight_ = 0;

	static int largeBmpHeight_ = 0;

	static int smallBmpWidth_ = 0;

	static int largeBmpWidth_ = 0;


	int GetSmallSize() {

		if( smallBmpHeight_ == 0 )

			smallBmpHeight_ = DetectBitmapHeight( R.drawable.chars_small );

		return smallBmpHeight_;

	}



	int GetLargeSize() {

		if (largeBmpHeight_ == 0) {

			largeBmpHeight_ = DetectBitmapHeight(R.drawable.chars);

		}

		return largeBmpHeight_;

	}





	int GetSmallWidth() {

		if( smallBmpWidth_ == 0 )

			smallBmpWidth_ = DetectBitmapWidth( R.drawable.chars_small );

		return smallBmpWidth_;

	}



	int GetLargeWidth() {

		if (largeBmpWidth_ == 0) {

			largeBmpWidth_ = DetectBitmapWidth(R.drawable.chars);

		}

		return largeBmpWidth_;

	}





	private int DetectBitmapHeight(int resourceID)
	{

		int result = 0;



		Resources r = AppContextHolder.get().getResources();

		if( r != null )

		{

			Bitmap bMap = BitmapFactory.decodeResource(r, resourceID );

			if( bMap != null )

			{

				result = bMap.getHeight();

			}

		}



		return result;

	}



	private int DetectBitmapWidth(int resourceID)
	{

		int result = 0;



		Resources r = AppContextHolder.get().getResources();

		if( r != null )

		{

			Bitmap bMap = BitmapFactory.decodeResource(r, resourceID );

			if( bMap != null )

			{

				result = bMap.getWidth();

			}

		}



		return result;

	}



	/**
	 * False for null or empty text; true only when every character is a letter.
	 */
	private boolean CheckForLetters(String s)
	{

		if( s == null || s.length() == 0 )

			return false;



		boolean b = true;

		for( int i = 0; i < s.length(); i++ )

		{

			if( !Character.isLetter(s.charAt(i)) )

			{

				b = false;

				break;

			}

		}



		return b;

	}



	boolean SpaceAfterCursorIsDetected()  
	{

		// Reads up to two characters after the cursor; with fewer than two available the result is
		// true without checking.
		CharSequence s = getCurrentInputConnection().getTextAfterCursor(2, 0);

		boolean result = false;

		if (s.length() > 1)
		{
			result = s.charAt(0) == ' ';
		}
		else

			result = true;





		return result;

	}



	/**
	 * Fills beforeCursor[0] with up to ten preceding characters; with no connection or on an
	 * exception it stays unset and the result is false.
	 */
	boolean SpaceBeforeCursorIsDetected(CharSequence[] beforeCursor)
	{
		boolean result = false;
		try
		{			
			if (getCurrentInputConnection() == null)
				return result;


			CharSequence s = getCurrentInputConnection().getTextBeforeCursor(10, 0);

			if (CoreFacade.DEBUG_PRINT.USE_LOG) 
				CLog.d("debug.commit", " s = {" + s + "}");		
			int len = s.length();
			if (len > 0) 
			{				
				result = s.charAt(len - 1) == ' ';
			}
			else
				result = false;

			beforeCursor[0] = s;
		}
		catch(Exception e)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "236 Message = " + e.getMessage());
		}

		return result;
	} 




	/**
	 * True only when sWord is empty or starts with a space and sBefore has at least two characters
	 * ending in '.', '?', '!' or newline. Example: "Hi." with " " gives true. sWord must not be
	 * null.
	 */
	boolean ShiftBecauseUpperAndBlank(String sBefore, String sWord) 
	{

		boolean result = false;



		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("SHIFT", "text before cursor= [" + sBefore + "]");		

		if (sBefore != null) 
		{



			int len = sBefore.length();
			if (sWord.length() > 0) 
			{

				result = sWord.charAt(0) == ' ';

			}
			else
				result = true;

			if (result) 
			{
				result = len > 1;
			}

			if (result) 
			{

				char c = sBefore.charAt(len - 1);

				result = (c == '.' || c == '?' || c == '!' || c == '\n');

			}

		}



		return result;

	}





	/**
	 * True only when the character before the cursor is neither a space nor a newline and at least
	 * one character follows the cursor.
	 */
	boolean CursorInsideWord() 
	{


		boolean result = false;


		if (getCurrentInputConnection() == null)
			return false;


		CharSequence s = getCurrentInputConnection().getTextBeforeCursor(1, 0);

		if (s != null && s.length() > 0) 
		{
			result = s.charAt(0) != ' ' && s.charAt(0) != '\n';
		}

		if (!result)

			return result;

		if( CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.trace", CoreFacade.DEBUG_PRINT.Format("SpaceBeforeCursorIsDetected->[%s]", s));



		result = false;

		s = getCurrentInputConnection().getTextAfterCursor(1, 0);

		if (s!= null && s.length() > 0) 
		{
			result = true;
		}

		if( CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.trace", CoreFacade.DEBUG_PRINT.Format("SpaceAfterCursorIsDetected->[%s] => [%s]", s, Boolean.toString(result)));



		return result;
	}




	private void FinalizeWP(String trace)
	{		
		try
		{
			m_RalveNex.m_ICoreGate.FinalizeWP(trace);
		}
		catch(Exception e)
		{
			 
		}
	}

	private boolean sendSpace(boolean bHandled, int frame_id) throws Exception 
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("shimi11", "in spaceHandler isEditingAWord = " + m_RalveNex.m_IWPCB.isEditingAWord());
		
		try
		{

			if (!m_RalveNex.m_IWPCB.isEditingAWord())
			{
				
				if(m_RalveNex.m_IWPCB.get_Shift("spaceHandler"))
				{
					m_RalveNex.m_IWPCB.UnShift("AD 9527");
				}
				
	 
				CharSequence last = m_IRemoteTextConnection.getLastRemoteCharacters(2);			
						
				
				// If fewer than one character comes back, charAt(len - 1) below throws and is
				// caught, so the chain is simply not broken.
				int len = last.length();				
				m_IFinishComposing.exec(new String[] { " " , "sendSpace.noProc" });
				m_RalveNex.m_ICoreGate.FinalizeWP("sendSpace 1");
				try
				{
					// A space directly before the one just committed breaks the core's word chain.
					if(last.charAt(len - 1) == ' ')
					{				
						m_RalveNex.m_IWPCB.BreakChain();				
					}
				}
				catch(Exception e)
				{
					e.printStackTrace(); 
				}
				
				// The symbols bar is hidden only when the counter is exactly 1 before this
				// decrement; it keeps counting down below zero on later spaces.
				if (  m_iSymbolsViewLifeScores == 1)
				{
					m_ScreenManager.hideView("bar.symbols");
				}				
				
				m_iSymbolsViewLifeScores--;
				DismissColorPickerView();			
				return bHandled;
			}			
			
			
			
			PreciseHalfKBView view = (PreciseHalfKBView)m_ScreenManager.hideView("symbol.min.half.view");
			if (view != null)
			{				
				view.reset();
			}
 

						
			if (m_selectCandidates != null)
			{
				String word  = m_selectCandidates.getSelectedWord();
				if ( CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("shimi", CoreFacade.DEBUG_PRINT.Format("TryHook->[%s]", word)); 			

				new SelectWordLoopbackJob(word + " ", true).run();
			   	m_RalveNex.m_ICoreGate.keepUndo();
 
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("UNDO", CoreFacade.DEBUG_PRINT.Format("spaceHandlerWord->[%s]", word));
		
			}	
			 
			UrgentSharedData.sm_ViewCollection.setInvalidate();

			
			targetWord_ = "";
			bHandled = true;



			DismissColorPickerView();
		}
		finally
		{
			backToNormalLayout(false);
			terminateWPSession(false, true);
			DismissColorPickerView();
		}

		return bHandled;
	}

	 //sync with core
	public void backToNormalLayout(boolean bSyncShift)  throws ReflectedClass.CallExceptionWrapper
	{		
		
		try
		{
			m_IScreenManager_dismissPrecise.exec();
		} 
		catch (ReflectedClass.CallExceptionWrapper e1)
		{
			e1.printStackTrace();
		}	

		UIState state = (UIState)m_IUIState.get();
		// Only modes other than letters, numpad1 and emoticons are switched back to letters.
		if( ! state.getMode().equals( UIState.mode.letters) &&	 !  state.getMode().equals( UIState.mode.numpad1)  &&
		    !state.getMode().equals(UIState.mode.emoticons))
		{		
			boolean bCaps;
			state.setMode( UIState.mode.letters);
			// A case of none is resolved to upper when either caps or shift is on in the core,
			// otherwise lower.
			if(state.getCase().equals( UIState.l_case.none))
			{
				bCaps = (m_RalveNex.m_IWPCB.get_Caps()
						|| m_RalveNex.m_IWPCB.get_Shift("switch_l")); 
				
				
					if(bCaps)
					{
						state.setCase(UIState.l_case.upper);
					}
					else
					{
						state.setCase(UIState.l_case.lower);
					}
			}
			try
			{
				m_IRebuildState.exec();
			} catch (Exception e)
			{
			 
			}			
		}		
		
		
		if (bSyncShift)
		{	
			try 
			{				
				boolean bUpper = m_RalveNex.m_IWPCB.isCapitalCase();
				synchronizeShift(bUpper);
			} catch (Exception e)
			{				
				e.printStackTrace();
			}
		}
		
		// The screen manager is restored even when no mode change was needed.
		m_ScreenManager.restore(m_ScreenManager.RESTORE_FROM_TO_NORMAL);
	}

	
	private void synchronizeShift(boolean upper) throws Exception
	{
		UIState.l_case aCase = m_uiStateBuilder.getUiState().getCase();
		
		UIState.l_case newCase = upper? UIState.l_case.upper : UIState.l_case.lower;
		
		// A case of none is left untouched; the main views are refreshed either way.
		if(!aCase.equals( UIState.l_case.none))
		{
			m_uiStateBuilder.getUiState().setCase(newCase);
			m_uiStateBuilder.Rebuild();
		}
		
		m_ScreenManager.refreshMainViews();

	}
	

	/**
	 * Always reports the event as handled; any failure, including Errors, is only printed.
	 */
	private boolean backspaceHandler(MotionControlBase.MotionVector touch, boolean bHandled, int iSector, String label)
			throws Exception 
	{

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("shimi8", " in backspaceHandler iSector = " + iSector + " getCurrentSector = " + touch.getCurrentSector() + " label = " + label);




		try 
		{


			sendBackspace("backspace handler");


			// The touch's channel is marked dummy after the backspace has been sent.
			m_RalveNex.m_ICoreGate.MarkVectorAsDummy(touch.getChannel());

		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Cleared even after BackspaceWhenNotEditing set it, so the flag is true only while
			// the remote backspace call runs.
			m_bGetBack = false;
		}
		return true;

	}

	private void sendBackspace(String label) throws Exception
	{
		
		m_ScreenManager.hideView("addword.to.dictionary");

		String strAdditional = (String) this.m_IMonkeyWordDisplayMinusChar.exec();

	 
		boolean bIsEditing = m_RalveNex.m_IWPCB.isEditingAWord();	

		// One case entry is removed before branching, whether or not a word is being edited.
		CaseTrailer.removeCase(1);		
 
		if (bIsEditing) 
		{			
			if(bIsEditing)
			{				
				new BackspaceCaseTrailer(m_selectCandidates.getSelectedWord());				
				this.m_RalveNex.ProcessResponse(m_RalveNex.m_IWPCB.backspace());					
				String strMonkey = m_selectCandidates.getMonkeyWord();
				if(strMonkey == null || strMonkey.length() == 0)
				{
					if(m_RalveNex.m_IWPCB.get_Shift("backspaceHandler"))
					{
						m_RalveNex.m_IWPCB.UnShift("AC 9560");
					}					
					DismissWordsRendering("from spaceHandler");
				}

				if (!m_RalveNex.m_IWPCB.isEditingAWord()) 
				{
					m_lastCommitReason = -1;					
				}				
			}


			else
			{		
				new Handler().post(new InspectWordList(strAdditional));
			}			
		}
 		else //  bIsEditing == false
		{
			// Outside a word, the last commit reason is reset and the chain broken before the
			// remote backspace is sent.
			m_lastCommitReason = -1;
			m_RalveNex.m_IWPCB.BreakChain();			
			DismissWordsRendering("from spaceHandler");
			
			BackspaceWhenNotEditing(true);
			
			if (m_IBlindSymbolTrailer != null)
				m_IBlindSymbolTrailer.back(m_IAdditionalBackSpaceHandler==null?false:true );
			
			if (m_IAdditionalBackSpaceHandler != null)
			 
				m_IAdditionalBackSpaceHandler.backspace(false,null,null);
			
		}
		
		
		
		DismissColorPickerView();
	}

	private boolean BackspaceWhenNotEditing(boolean bHandled) throws Exception
	{			
		m_bGetBack = true;
		
		m_IBackspace.exec();
		
		return bHandled;
	}

	// Returns the trailing run of legal characters, or null when the last character is illegal.
	private String ValidateLeftwardGrabbedText(String sText) 
	{

		int len = sText.length();

		int i;

		int iIllegal = -1;

		for (i = len - 1; i >= 0; i--) 
		{

			char c = sText.charAt(i);

			// Characters the core rejects still count as legal here when they are a newline or a
			// tab, so a grab can span line breaks. Example: "a,bc" with ',' illegal gives "bc";
			// all-legal text is returned whole; empty text gives null because -1 equals len - 1.
			boolean bGood = m_RalveNex.m_IWPCB.isLegalChar(c);
			if (bGood || c == '\n' || c == '\t') 
			{

				bGood = true;
			} 
			else 
			{

				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("GRABBING", "in TryGrabWords illegal char " + c);

				iIllegal = i;

				break;

			}

		}



		String sTrimmedByIllegal = null;

		if (iIllegal != len - 1) 
		{

			sTrimmedByIllegal = sText.substring(iIllegal + 1);

		}



		return sTrimmedByIllegal;



	}



	/**
	 * Drops only NUL characters; "ab\0c" becomes "abc".
	 */
	String ExtractSymbolsFromWord(String sWord) 

	{

		String result = "";



		int len = sWord.length();

		for (int i = 0; i < len; i++) 
		{

			char ac = sWord.charAt(i);

			if (ac != 0) {

				result += ac;

			}

		}

		return result;

	}
		


	private boolean switchLang()
	{

		LangDialog langdialog = LangDialog.getInstance();
		langdialog.FastSwitch(new LanguageSelected());

		return true;
	}



	private boolean voiceInput() {

		Intent VoiceCallbackIntent = new Intent(this, VoiceCallback.class);




		VoiceCallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	

		VoiceCallbackIntent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);

		VoiceCallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(VoiceCallbackIntent);


		return true;

	}

	private void tryEraseSymbol() 
	{ 
		
		RemoteTextConnector.getInstance().backSpace();
	}
	

	public void ResetKeyboard() 

	{



		// The precise lock is released before the mode buttons are redrawn.
		UrgentSharedData.sm_StateDescription.setPreciseLock(false, "ResetKeyboard");
		UrgentSharedData.sm_StateDescription.LockPreciseKeyboard(false);
		ControlImageOnModeButtons();
		 

	}

	/**
	 * True whenever the screen manager is showing; the color picker only affects logging.
	 */
	boolean isOnline()
	{
		boolean bResult = false;

		if( m_ScreenManager.isShowing() )
		{
			if (m_colorPicker != null)
			{
				bResult = true;

				if( CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.hkey", CoreFacade.DEBUG_PRINT.Format("ON LINE COLOR PICKER "));


			}
			else
			{
				bResult = true;
			}

		}

		return bResult;
	}

}
