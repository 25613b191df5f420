/*
 * Connects an input method's word engine to the text field behind an InputConnection.
 * RemoteEditorInfo.Set reads the field's EditorInfo and sets the policies that later steps check:
 * precise or normal field, auto-space, blank permission and the expected action. Cursor moves go
 * through requestSelectChanged and SelectChangedJob, which waits 300 ms, into _selectChanged. That
 * method decides whether to finalize the current word, grab the word under the cursor as a
 * composing region, or hand the previous word to the engine as a prefix. sendingWordToRemoteEditor
 * writes composing or final text, and processGrammatPreventGrab and checkAutospace apply
 * double-space periods, punctuation pull-back and auto-space on the way. The shared state is m_ic,
 * the cached selection in m_CurrentMonitor, the text snapshot in m_txtEditor, m_iSelectionState
 * and m_currentlyTypedText, and setEditorInfo must run first so that m_ic and the field flags
 * exist.
 */
package com.si.sk.ime.server;

import AndroidBridge.utils.ExceptionTracer;

import RalveNex.com.CoreAdapter;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.si.sk.ime.server.emoticons.EmoticonsChannel;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import utils.reflected.CallRef;
import utils.reflected.Called;
import utils.reflected.ConfigModel;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.InjectWorker;
import utils.reflected.ModelStub;
import utils.reflected.ReflectedClass;
import utils.reflected.SharedProperty;
import utils.reflected.creator;
import utils.reflected.inject_auto;
import utils.reflected.propertyRef;

public class RemoteTextConnector 
{
	/**
	 * Static, so every instance shares it; the constructor sets it when the first UI state
	 * parameter is "watch", and while it is true URL fields stop counting as precise.
	 */
	static boolean m_isWatch = false;
	/**
	 * When one of these symbols is pulled back over a preceding space, processGrammatPreventGrab
	 * also requests auto-capitals for the next word.
	 */
	final static String AUTO_CAPS_FTER_THIS_SYMBOL_AND_SPACE = ".!?";
	/**
	 * Typing one of these right after "letter + space" deletes that space and appends one after
	 * the symbol, so "word ," becomes "word, ".
	 */
	final static String AUTOBACK_BEFORE_THIS_SYMB = "!?.,:;";
	static final boolean DEBUG = false;
	private static final boolean DEBUG_HEADER = false;
	static final boolean DEBUG_SELECT = false;
	static final boolean DEBUG_SEND = false;
	
	
	/**
	 * Set by checkAutospace in composing mode; sendingWordToRemoteEditor then commits one blank
	 * before the composing text and extends the word end by one.
	 */
	private boolean m_bCommitBlank;
	
	@inject_auto
	private SkScreenManager m_screenManager;

	/**
	 * Created lazily by selectKeyAction; SelectActionTrailer sets it back to null when a
	 * non-positive key releases shift, so the next selection starts with a new shift-down.
	 */
	SelectActionTrailer m_selectAction;
	 
	private static final String TEXT_MONITOR_PERSISTENCE = "TEXT_MONITOR";
	/**
	 * The states are ordered integers and the code compares them with <, <=, >= and >, so NONE <
	 * COMPOSING_ONLY < SELECTED_INSIDE < SELECTED_OUTSIDE must keep this order.
	 */
	public static final int SELECTION_STATE_NONE = -1;
	public static final int SELECTION_STATE_COMPOSING_ONLY = 0;
	public static final int SELECTION_STATE_SELECTED_INSIDE = 1;
	public static final int SELECTION_STATE_SELECTED_OUTSIDE = 2;
	
	
	/**
	 * Registered under a shared id so that RemoteTextConnectionState can save and restore the
	 * active word monitor from outside this class.
	 */
	@SharedProperty(sharingID="props.remote_text.load_persist")
	RemoteTextConnectionState m_saveLoad = new RemoteTextConnectionState();
	
	/**
	 * Executed by _selectChanged when the cursor has no word or previous word before it, after the
	 * engine's word chain is broken.
	 */
	@CallRef(callID="remoteText.CarriageLongJump")
	IDynamicAction m_carriageJump;
	
	/**
	 * Read by requestSelectChanged; when the UI is in emoticons mode, selection changes are not
	 * scheduled for word handling.
	 */
	@propertyRef(sharingID = "config.properties.uiState")
	IDynamicProperty m_IUIState;
	
	/**
	 * While true, _selectChanged ignores every selection change; batchErase and beginDeadSeason
	 * set it, endDeadSeason clears it and resets the word state, and RemoteEditorInfo.Set clears
	 * it for each new field.
	 */
	boolean m_bDeadSeason = false;
	
	// Injected:
	@InjectWorker(referenceID="remote.text.replicator")
	IRemoteTextWorker m_IAdditionalRemoteTextWorker;
	
	
	/**
	 * Null when no word is tracked; otherwise it describes the word being composed (m_bActive
	 * true) or the word just committed (m_bActive false), and it drives most early returns in
	 * _selectChanged.
	 */
	TypedTextMonitor m_currentlyTypedText;
	
	/**
	 * Incremented by newRequest, so each extracted-text request carries a new token.
	 */
	int m_iToken = 0;
	
	/**
	 * Set from isPreciseField when a field is connected; final sends then commit raw text without
	 * grammar handling, and _selectChanged takes its short path.
	 */
	boolean m_bSpecialField = false;
	boolean m_bSearchField = false;
	RemoteEditorInfo m_remoteEditorInfo = new RemoteEditorInfo();
	
	/**
	 * Snapshot of the text around the cursor, refreshed by grab; a full grab also moves the cached
	 * selection to the end of the text before the cursor.
	 */
	EditorText m_txtEditor = new EditorText();
	
	/**
	 * Mostly used for its selection indices, which act as the cached cursor; _selectChanged,
	 * grab(true) and the punctuation pull-back all update them.
	 */
	private ExtractedText  m_CurrentMonitor = new ExtractedText();
	
	int m_iCurrentSelection = 0;
	
	private Context m_context;
	
	int m_iCharCount = 0;

	/**
	 * Start, end and text of the word found at the cursor by selectWords; start and end are -1
	 * when no word was captured.
	 */
	int m_iWordStart = -1;
	int m_iWordEnd = -1;
	String m_sCurrentWord = "";
	boolean m_bSelectionInsideTheWord = false;
	boolean m_bComposingText = false;
	
	/**
	 * Filled by lookWordsBackward with at most two words, nearest first; index 0 is the word at or
	 * before the cursor and index 1 the word before it, which becomes the engine prefix.
	 */
	LinkedList<String> m_words = new LinkedList<String>();
	
	/**
	 * True after a word was grabbed with the cursor inside it; cleared when that word is committed
	 * or removed.
	 */
	boolean m_bHasWordEnvelop = false;
	/**
	 * When set, a final send that replaces a grabbed word skips finishComposingText and the
	 * tracked word end grows by two more characters.
	 */
	boolean m_bNoFinishOnFinal = false;
	
	
	RemoteTextConnector.IRemoteTextCallback m_ICallback = null;
	/**
	 * End offset of the composing word after each send; reset to -1 when a word is freshly
	 * grabbed.
	 */
	int m_iUpperCursorPos = -1;
	boolean m_bCanGrabText = true;
	boolean m_bCansSpellText = true;
	boolean m_bCapitals = false;
	boolean m_bHeader = false;
	public boolean isAutoDot = true;
	
	int m_iSelectionState = SELECTION_STATE_NONE;
	int m_iCharactersSent;
	
	/**
	 * Time of the last accepted cursor change, refreshed in _selectChanged and forget.
	 */
	long m_lastSelect = System.currentTimeMillis();
	SelectChangedJob m_selectChangedJob = new SelectChangedJob();
	private boolean m_bWordCaptured = false;
	/**
	 * Time of the last typed space, or of the last suggestion that ended in a space; the next
	 * space within m_iDoubleSpaceInterval of it counts as a double tap.
	 */
	long m_lastSingleSpaceOccuered = System.currentTimeMillis();
	
	
	
	/**
	 * Milliseconds allowed between two spaces for the second one to turn "word " into "word. ".
	 */
	long m_iDoubleSpaceInterval = 350;
	CharSequence m_beforeCursor = null;
	/**
	 * True only while _selectChanged turns a grabbed word into a composing region; read through
	 * getLockComposingTextRequest.
	 */
	boolean m_bLockComposingText = false;
	/**
	 * Set when a word was grabbed with the cursor inside it; cleared by every commit, finish or
	 * removal path.
	 */
	private boolean m_bTrailedFromInsideWord;
	
	
	/**
	 * Guards finishComposeAndCommit, so a callback that calls back into it does not fire
	 * finishComposingWithEndSymbol a second time.
	 */
	boolean m_bFctcCallback = false;
	
	/**
	 * Copy of the active word taken in onConfigurationChanged; restoreState writes it back into
	 * the editor, and afterOrientationChanged reports whether one is held.
	 */
	TypedTextMonitor m_frozen = null;
	
	/**
	 * The last EditorInfo and InputConnection of a real field (not a fake editor), stored by
	 * setEditorInfo.
	 */
	EditorInfo m_eiCorrect = null;
	InputConnection m_save = null;
	
	boolean m_bInIdelTime = false;
	
	/**
	 * One-shot switch: noAutoSpace sets it, and the next new composing word clears it, so only one
	 * word skips auto-space.
	 */
	private boolean m_bNoAutoSpace;
	/**
	 * Debounces the updates after cursor keys: each send moves the due time forward 20 ms.
	 */
	UpdateRemoteTextJob m_updateRemoteTextJob = new UpdateRemoteTextJob();
	/**
	 * Texts that arrive through sendFromExternalSource while there is no connection; setEditorInfo
	 * flushes them as final sends once a real field connects.
	 */
	List<String> m_listPosponed = new LinkedList<String>();
	InputConnection m_ic;
	RemoteBrief m_brief = new RemoteBrief();
	
	/**
	 * Records one word and the offsets it covers in the editor, plus what the cursor is expected
	 * to do next. After each own edit, _selectChanged reads these expectations to tell the
	 * editor's echo of that edit apart from a real move by the user.
	 */
	class TypedTextMonitor
	{
		private int m_iState;
		boolean m_bActive = true;
		/**
		 * Word end recorded before the latest composing update; not read elsewhere in this class.
		 */
		int m_nExpectedCursorLimit = -1;
		String m_sCurrentWord= "";
		int m_iWordStart= -1;
		int m_iWordEnd = -1;
		String m_strFinallyExpectedWord= null;
		/**
		 * The word before a grabbed word; removeOneWordAnyDistance gives it back to the engine as
		 * prefix after erasing the grabbed word.
		 */
		String m_strPrefix = "";
		boolean m_bCursorDetectedInside = false;
		
		public boolean m_bInnerWord = false;
		/**
		 * Set to +1 after a send that grew or kept the word and to -1 after one that shortened it;
		 * controlDirection sets it back to 0.
		 */
		public int m_iProgressDirection = 0;
		public boolean m_bFrozen = true;
		/**
		 * Cursor position saved by copy when the selection is collapsed, -1 otherwise;
		 * restoreState moves the cursor back there.
		 */
		private int m_leftRemoteCursor = -1;
		/**
		 * Set to -1 when a final commit is shorter than the composed word; _selectChanged then
		 * swallows one leftward cursor event and sets it back to 1.
		 */
		public int m_iExpectedDir = 1;
		/**
		 * Set after a final commit; while the word is passive and the cursor is still at or before
		 * its end, _selectChanged ignores rightward moves.
		 */
		public boolean m_bExpectsCursorOver = false;
		public boolean m_bExpectsOver =false;
		
		/**
		 * The word must start where the outer class last found a word; an active word must then
		 * equal the expected word, and a passive one only needs to be contained in it, so expected
		 * "hello" and passive "hel" give true. m_strFinallyExpectedWord must be set before
		 * calling.
		 */
		public boolean expectedFound()
		{
			if (m_iWordStart!=RemoteTextConnector.this.m_iWordStart)
				return false;
			if (m_bActive)
				return m_strFinallyExpectedWord.equals(m_sCurrentWord);
			else
				return m_strFinallyExpectedWord.contains(m_sCurrentWord);
		}
		
		@Override
		public String toString()
		{
			return String.format("active %s start %d end %d word= %s", 
					String.valueOf(m_bActive) , m_iWordStart, m_iWordEnd , String.valueOf(m_sCurrentWord));
		}
		
		/**
		 * With direction +1, a rightward move past m_iWordEnd clears the direction, a rightward
		 * move within the word returns false and keeps it, and any other move clears it. Example:
		 * end 10, old 8, new 9 gives false; new 11 gives true and direction 0. Direction -1 works
		 * the same way leftwards, also measured against m_iWordEnd.
		 */
		boolean controlDirection(int iSelect, int iSelectOld)
		{
			boolean res = true;
			
			if (m_iProgressDirection>0)
			{
				if (iSelect>iSelectOld)
				{
					if (iSelect > iSelectOld && iSelect> m_iWordEnd)
						m_iProgressDirection = 0;
					else
						res = false;
				}
				else	
					m_iProgressDirection = 0;
			}
			else
			if (m_iProgressDirection<0)
			{
				if (iSelect < iSelectOld)
				{
					if (iSelect < iSelectOld && iSelect< m_iWordEnd)
						m_iProgressDirection = 0;
					else
						res = false;
				}
				else	
					m_iProgressDirection = 0;
			}
		
			return res;
		}


		/**
		 * Copies the word, its offsets and the active and frozen flags, and takes the state from
		 * the outer m_iSelectionState. The prefix and the cursor expectations keep their defaults
		 * in the copy, and the cursor is recorded only when the cached selection is collapsed.
		 */
		public TypedTextMonitor copy() 
		{
			TypedTextMonitor res = new TypedTextMonitor();
			if (m_CurrentMonitor.selectionEnd == m_CurrentMonitor.selectionStart)
				res.m_leftRemoteCursor =m_CurrentMonitor.selectionStart;
			res.m_bActive = m_bActive;
			res.m_bFrozen = m_bFrozen;
			res.m_sCurrentWord = m_sCurrentWord;
			res.m_iWordEnd = m_iWordEnd;
			res.m_iWordStart = m_iWordStart;
			res.m_iState = m_iSelectionState;
			
			return res;
		}
	}
	
	/**
	 * Turns the inputType, imeOptions and package name of an EditorInfo into boolean field kinds,
	 * and from them into policies: precise, auto-space, blank permission, correctability and the
	 * expected Enter action.
	 */
	class RemoteEditorInfo  implements IRemoteEditorBehavior
	{
		 
		 
		 private EditorInfo m_EditorInfo;
		 
		 boolean m_bUseWordQueying = false;
		 /**
		  * Variations for which isBalnkPermitted clears m_bBlankPermitted.
		  */
		 int[] BlankNotPermitted = new int[]{
				 InputType.TYPE_TEXT_VARIATION_PASSWORD,
                 InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
		 };
		 
		 /**
		  * Variations for which IsCorrectable sets m_bStayAsIs.
		  */
		 int[] m_StayAsIs = new int[]{
				 InputType.TYPE_TEXT_VARIATION_PASSWORD,
  				 InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
  				 InputType.TYPE_TEXT_VARIATION_URI,
  				 InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
  				 InputType.TYPE_TEXT_VARIATION_URI,
 				 InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
		 };
		 
		 
		 boolean m_bStayAsIs = false;
		 boolean m_bBlankPermitted = true;
		 boolean m_bExternalNot = false;
		 /**
		  * Set does not let the two elements of these arrays differ; it always writes both with
		  * the same value.
		  */
		 boolean m_bURLPrefixRequired[] = {false,false};
		 boolean m_bPreciseRequired[] = {false,false};
		 boolean m_bSpecialInputRequired[] = {false, false};
		
		
		 boolean bPhone = false; 
		 boolean bNumber = false;
		 boolean bDateTime = false;
		 boolean bFilterField = false;//not used yet
		 boolean bNormal = false;
		 boolean bURL = false;
		 boolean bText = false;
		 boolean bPassword = false;
		 boolean bPerson = false;
		 boolean bMail = false;
		 boolean bPost = false;
		 boolean bWebtext = false;
		 boolean bFilter = false;
		 boolean bEvents = false;
		 boolean bPersonalName = false;
		 boolean bGoogleSearch = false;
		 boolean bAutoCompleteField = false;
		 
		 /**
		  * Class, variation and flag parts of inputType, split out by Set; iFlags keeps bits 12 to
		  * 23 (mask 0xfff000).
		  */
		 int iClass = 0;
		 int iVariation =0;
		 int iFlags =0;
		 boolean bSearchField = false;
		 /**
		  * The action Enter should trigger; doExpectedActionEnter and getActionLabel treat only
		  * values from 1 to 8 as real actions.
		  */
		 int m_iExpectedAction = 0;
		 boolean m_bSecured = false;
		 
		 
		 RemoteEditorInfo()
		 {
			 
		 }
		 
		 /**
		  * Parallel to TYPE_ID: the name at index i matches the variation at index i, so both
		  * arrays must keep the same length and order for isTheType.
		  */
		 final int[] TYPES =
		 {
			 InputType.TYPE_TEXT_VARIATION_PASSWORD,
			 InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
			 InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
			 InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
			 InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,// 0x90
			 InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT, //0x30

		 };

		 final String[] TYPE_ID=
		 {
			 "password",
			 "mail",
			 "person",
			 "pob",
			 "vpassword",
			 "mail_subj"
			 
		 };
		 
		 /**
		  * An explicit actionLabel wins. Otherwise a label is asked from the callback only when
		  * all of these hold: the expected action is between 1 and 8, the action bits are not
		  * NONE, NO_ACCESSORY_ACTION is clear and the input type is not null. In every other case
		  * the result is null. m_EditorInfo must be set, and m_ICallback too when that last branch
		  * runs.
		  */
		 @Override	
		 public String getActionLabel()
		 {
			 String text = null;
			 if ( CoreFacade.DEBUG_PRINT.USE_LOG)
			 {	
				 CLog.d("debug.extract",String.valueOf(m_EditorInfo.actionLabel));
			 }
			 if (m_EditorInfo.actionLabel!=null )
			 {
				 text = m_EditorInfo.actionLabel.toString();
			 }
			 else
			 {
				 int imeOpt = m_EditorInfo.imeOptions;
				 int imeMask= m_EditorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
				 
				 if ( CoreFacade.DEBUG_PRINT.USE_LOG)
				 {	
					 CLog.d("debug.extract",String.format("Options %d mask %d", imeOpt,imeMask));
				 }
				 
				 if (m_iExpectedAction >0 && m_iExpectedAction < 9)
				 {
					 if (imeMask == EditorInfo.IME_ACTION_NONE)
					 {
						 if ( CoreFacade.DEBUG_PRINT.USE_LOG)
						 {
							 CLog.d("debug.extract","NO ACTION");
						 }
					 }
					 else
					 if ((EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION&imeOpt)!=0)
					 {
						 if ( CoreFacade.DEBUG_PRINT.USE_LOG)
						 {
							 CLog.d("debug.extract","NO ACCESSORY");
						 }
					 }
					 else
					 if (m_EditorInfo.inputType!=InputType.TYPE_NULL)
					 {	
						 text = m_ICallback.getTextForImeAction(imeOpt).toString();
						 if ( CoreFacade.DEBUG_PRINT.USE_LOG)
						 {
							 CLog.d("debug.extract","getActionLabel "+text);
						 }
					 }
				 }
			 }
			 return text;
		}
		 
		 /**
		  * An outside override: while true, isBalnkPermitted reports blanks as not permitted
		  * whatever the field type.
		  */
		 public void ExternalNotBlank(boolean bVal)
		 {
			 m_bExternalNot = bVal;
		 }
		 
		 /**
		  * The finally block runs even on the early returns. It copies the result into bit value 2
		  * of the shared m_iEditDetails, clearing it when blanks are permitted and setting it
		  * otherwise. Set resets m_bBlankPermitted to true before calling, because this method
		  * only ever turns it false.
		  */
		 void isBalnkPermitted()
		 {
			 try
			 {
				 if (m_bExternalNot)
				 {
					 m_bBlankPermitted = false;
					 return;
				 }
				 if (m_EditorInfo!=null)
				 for (int i = 0; i < BlankNotPermitted.length; i++) 
				 {
					 if ((m_EditorInfo.inputType&InputType.TYPE_MASK_VARIATION)==BlankNotPermitted[i])
					 {
						 m_bBlankPermitted = false;
						 return;
					 }
				}
			}
			finally
			{
				if (this.m_bBlankPermitted)
				{
					try
					{
						UrgentSharedData.sm_gmb.m_iEditDetails&=~2;
					}
					catch (Exception e) 
					{
						 if ( CoreFacade.DEBUG_PRINT.USE_LOG)
						 {
							 CLog.d("debug.exception","135 Message = "+e.getMessage());
						 }
					}
				}
				else
					UrgentSharedData.sm_gmb.m_iEditDetails|=2;
			}
		 }

		 
		
		 /**
		  * Reset first, so a field without a listed variation leaves m_bStayAsIs false instead of
		  * keeping the last field's value.
		  */
		 void IsCorrectable()
		 {
			 m_bStayAsIs = false;
			 if (m_EditorInfo!=null)
			 for (int i = 0; i < m_StayAsIs.length; i++) 
			 {
				 if ((m_EditorInfo.inputType & InputType.TYPE_MASK_VARIATION)==m_StayAsIs[i])
				 {
					 m_bStayAsIs = true;
					 return;
				 }
			}
		}

		 
		 /**
		  * Precise fields get no text grabbing, spelling or auto-capitals. Example: a URL field is
		  * precise on a phone but not when m_isWatch is set.
		  */
		 boolean isPreciseField()
		 {
			 
			 return 
					bPassword 	
					|| bMail
					|| (bURL && !m_isWatch)//Watch: Url - Word processing, Other - Precise 
					|| bNumber 
					|| bPhone 
					|| bDateTime
					|| bSearchField;
		 }
		 
		 public boolean isWordProcessingRequired()
		 {
			 return  !bPassword && !bNumber && !bPhone && !bDateTime;
		 }

		 /**
		  * && binds tighter than ||, so "bURL && isAutoSpaceURL()" is one alternative. Search and
		  * filter fields pass even though they are precise, and every case also needs the global
		  * auto-space setting.
		  */
		 boolean isAutospace()
		 {
			 return (!isPreciseField() || this.bSearchField || this.bFilter || this.bURL&&UrgentSharedData.isAutoSpaceURL()) && UrgentSharedData.isAutoSpace();
		 }

		/**
		 * Runs the editor action through the outer m_ic for expected actions 1 to 8 and reports
		 * true even when that call throws; false tells the caller to commit a newline instead.
		 */
		@Override
		public boolean doExpectedActionEnter() 
		{
			if ( CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d("ENTER","Do expected Action enter "+m_iExpectedAction);
			}
			 
			boolean processed;
			
			if (m_iExpectedAction > 0 && m_iExpectedAction < 9) 
			{
				try 
				{
					m_ic.performEditorAction(m_iExpectedAction);
				} 
				catch (Exception e) 
				{
					
				}
				processed = true;
			}
			else
			{
				processed = false;
			}
			
			return processed;
		}

		 /**
		  * Compares the name ignoring case. Example: "MAIL" is true only while iVariation equals
		  * TYPE_TEXT_VARIATION_EMAIL_ADDRESS.
		  */
		 boolean isTheType(String type) 
		 {
			 boolean bRet = false;
			 
			 int iLen = TYPE_ID.length;
			 
			 for (int i = 0; i < iLen; i++)
			 {
				 if (type.equalsIgnoreCase(TYPE_ID[i]) && TYPES[i]==iVariation)
				 {
					 bRet = true;
					 break;
				 }
			 }
			 
			 return bRet;	
		 }

		 /**
		  * True only for a package name that contains the fixed substring, with no variation, text
		  * class and flags equal to one of the two literal values.
		  */
		 boolean isInstagramContacts(String packageName )
		 {
			 boolean bRet = false;
			 if (packageName!=null)
			 if (packageName.contains("instagram."))
				 if (iVariation<=0)
					 if ((iClass==InputType.TYPE_CLASS_TEXT && iFlags==49152)
							 || (iClass==InputType.TYPE_CLASS_TEXT && iFlags==65536))
						 bRet = true;
			 return bRet;
		 }
		 
		 /**
		  * True for a package name with the fixed substring, text class, no variation and flags
		  * equal to the literal value.
		  */
		 boolean isVineContacts(String packageName )
		 {
			 boolean bRet = false;
			 if (packageName!=null)
			 if (packageName.contains("vine."))
				 bRet = iClass==InputType.TYPE_CLASS_TEXT && iVariation==0 && iFlags == 524288;
			 return bRet;
		 }
		 
		 /**
		  * A text field with no variation counts as a calendar field only when its flags equal the
		  * literal value exactly.
		  */
		 boolean isCalendarField() 
		 {
			 return iClass==InputType.TYPE_CLASS_TEXT && iVariation==0 && iFlags==147456;
		 }


		 boolean IsFlagSet(int iFlag) 
		 {
			return (iFlags&iFlag)!=0; 
		 }
		 
		 /**
		  * The catch also covers a null packageName, in which case the result stays false.
		  */
		 boolean examineForTwitter(EditorInfo ei)
		 {
			 boolean bRet = false;
			 try
			 {
				 if (ei.packageName.contains("twitter.android"))
				 {
					 bRet = iClass==InputType.TYPE_CLASS_TEXT && iVariation==0 && iFlags==0;
				 }
			 }
			 catch (Exception e)
			 {
				 if ( CoreFacade.DEBUG_PRINT.USE_LOG)
				 {
					 CLog.d("debug.exception","136 Message = "+e.getMessage());
				 }
			 }
			 return bRet;
		 }

		 /**
		  * True when both the class and the flag bits are non-zero.
		  */
		 boolean isSubjectForHandling() 
		 {
			 return iClass!=InputType.TYPE_NULL && this.iFlags!=InputType.TYPE_NULL;
		 }
		 
		 /**
		  * Resets the dead season, optionally forces the no-fullscreen and no-extract flags onto
		  * the passed EditorInfo, and always overwrites its initialCapsMode. It then derives the
		  * expected action and the class, variation and flag fields, then the field kinds, then
		  * the policies, and ends with callbacks. m_ICallback must be subscribed and packageName
		  * must be non-null before calling, because both are used directly.
		  */
		 void Set(EditorInfo ei)
		 {
			 m_bDeadSeason  = false;
			 if (UrgentSharedData.sm_bForceEscapeFullScreen)
			 {
				 ei.imeOptions |=EditorInfo.IME_FLAG_NO_FULLSCREEN; 
				 ei.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
			 }
			 
			 m_bBlankPermitted = true;
			 m_EditorInfo = ei;
			 if ( CoreFacade.DEBUG_PRINT.USE_LOG)
			 {
				CLog.d("debug.editor", CoreFacade.DEBUG_PRINT.Format("m_Editor= %d action=%s action %d ", m_EditorInfo.imeOptions,getActionLabel(),ei.actionId));
			 }
			 m_EditorInfo.initialCapsMode = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			 iClass = ei.inputType&InputType.TYPE_MASK_CLASS;
			 m_iExpectedAction = ei.actionId;
			 // Falls back to the action bits of imeOptions when actionId is UNSPECIFIED or NONE;
			 // IME_FLAG_NO_ENTER_ACTION then zeroes it, so Enter triggers nothing.
			 if (m_iExpectedAction==EditorInfo.IME_ACTION_UNSPECIFIED 
					 || m_iExpectedAction == EditorInfo.IME_ACTION_NONE)
				 m_iExpectedAction = ei.imeOptions&EditorInfo.IME_MASK_ACTION;
			 
			 
			 int iSrc = EditorInfo.IME_FLAG_NO_ENTER_ACTION;
			 int iResult = ei.imeOptions& iSrc ;
			 if (iResult!=0)
			 {
				 m_iExpectedAction = 0;
			 }
			 if ( CoreFacade.DEBUG_PRINT.USE_LOG)
			 {
				 CLog.d("debug.editor", CoreFacade.DEBUG_PRINT.Format("expectedAction %d actionLabel %s noEnter=%d", m_iExpectedAction,String.valueOf(ei.actionLabel),(ei.imeOptions& iSrc )));
			 }
			 iVariation = ei.inputType&InputType.TYPE_MASK_VARIATION;
			 iFlags = ei.inputType&0xfff000;
			 
			 
			 bText = (iClass==InputType.TYPE_CLASS_TEXT);
			 bNumber = (iClass==InputType.TYPE_CLASS_NUMBER);
			 // bFilter is computed again further down with a text-class requirement, and the
			 // policies read that later value.
			 bFilter =(iVariation==InputType.TYPE_TEXT_VARIATION_FILTER);
			 bPhone =(iClass==InputType.TYPE_CLASS_PHONE);
			 bDateTime = (iClass==InputType.TYPE_CLASS_DATETIME);
			 
			 bNormal = bText  && iVariation ==InputType.TYPE_TEXT_VARIATION_NORMAL;
			 
			 bURL = (bText && (iVariation==InputType.TYPE_TEXT_VARIATION_URI));
			 bWebtext = bText && iVariation==InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
			 
			 bPersonalName = bText && iVariation==InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
			 
			 // A text field whose flags equal the literal value is treated as mail, except in
			 // packages containing the excluded substring.
			 boolean bLongSubject = (iFlags==589824 && iClass==InputType.TYPE_CLASS_TEXT && !ei.packageName.contains("android.youtube"));
			 // && binds tighter than ||, so the first alternative is "package substring and (flags
			 // value or web edit text)".
			 boolean bSpecialSearch = ei.packageName.contains("facebook.katana") && (iFlags==655360 || bWebtext)
					 	|| ei.packageName.contains("googlequicksearchbox") 
					 	|| isTwitterSearch(ei);
			 // bSearchField also covers special search packages, while bAutoCompleteField is set
			 // from the auto-complete flag alone; isAutocomplete uses this to report fields that
			 // have the flag but are not search fields.
			 this.bSearchField = ((iFlags&EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE)!=0 ) || bSpecialSearch;
			 this.bAutoCompleteField = (iFlags&EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE)!=0;
			 
			 // The parentheses make the filter and web-email variations count as mail in any
			 // class; only the plain email variation needs the text class.
			 bMail = (bText && (iVariation==InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) 
					 	|| iVariation ==InputType.TYPE_TEXT_VARIATION_FILTER
					 	|| iVariation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
					 	|| bLongSubject);
			 
			 bMail = bMail || this.isInstagramContacts(ei.packageName) || isVineContacts(ei.packageName);
			 
			 bPost = (bText && (iVariation==InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS));
			 
			 boolean bTpass = bText && (iVariation==InputType.TYPE_TEXT_VARIATION_PASSWORD 
					 		|| iVariation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					 		|| iVariation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			 
			 boolean bNpass = bNumber && iVariation==InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			 bPassword  = bTpass|| bNpass;
			 
			 // A field from the system package "android" with no flag bits is treated as a
			 // password field.
			 if (ei.packageName.equals("android"))
			 {
				 if (this.iFlags == 0)
				 {
					 bPassword = true;
				 }
			 }
			 
			 bPerson = bText && (iVariation==InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			 
			 bGoogleSearch = bText && iFlags==589824;
			 
			 bFilter = bText && iVariation == InputType.TYPE_TEXT_VARIATION_FILTER;
			 
			 // Grabbing and spelling are allowed only in non-precise fields; this must run before
			 // setSpecialField and the other policy steps so they see the same field.
			 setNewEditorParams(!isPreciseField(),!isPreciseField(),bSearchField);
			 
			 isBalnkPermitted();
			 
			 IsCorrectable();
			 setSpecialField(isPreciseField());
			 
			 UrgentSharedData.sm_EditInfo.InitPassword(iVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD);
			 // Precise input is needed for postal, password, mail, URL, search and filter fields,
			 // and for the field examineForTwitter accepts.
			 m_bPreciseRequired[0] = m_bPreciseRequired[1] = 
					 (bPost || bPassword || bMail || bURL || bSearchField ||  bFilter || examineForTwitter(ei));
			 
			 
			 m_bURLPrefixRequired[0] = m_bURLPrefixRequired[1]= bURL;
			 
			 
			 if ( CoreFacade.DEBUG_PRINT.USE_LOG)
			 {
				 CLog.d("debug.grabbing",CoreFacade.DEBUG_PRINT.Format("Format iClass==%d iVariation =%d",iClass,iVariation));
			 }
			 
			 
			 // Numeric, date and phone fields only switch the character set. Other fields reset
			 // it, drop auto-capitals when precise, and send a new RemoteBrief so listeners can
			 // tell by equals whether the target field changed.
			 if (bNumber || bDateTime || bPhone)
			 {
				 m_ICallback.numericFieldSet();
			 }
			 else
			 {
				 m_ICallback.defaulCharset();
				 if (isPreciseField())
				 {
					 try 
					 {	
						 m_ICallback.noAutocaps();
					 } 
					 catch (Exception e) 
					 {
					 }
				 }
				 
				 m_brief = new RemoteBrief();
				 // bText is listed twice, so the brief counts as text for any text class plus
				 // password, date, mail, URL and number fields.
				 m_brief.m_bText =  bText || bTpass  || bDateTime ||bWebtext || bMail || bURL || bNumber || bText;
				 m_brief.m_strPackage = ei.packageName;
				 m_brief.m_id = ei.fieldId;
				 m_brief.setField (ei.fieldName);
				 m_brief.m_iClass = iClass;
				 // Holds the whole inputType, not an action id.
				 m_brief.m_iAction = ei.inputType;
				 m_ICallback.inputTargetChanged(m_brief);
			 }
		 }


		private boolean isTwitterSearch(EditorInfo ei) 
		{
			return ei.packageName.contains("twitter.android") && iFlags==524288;
		}


		 @Override
		 public boolean isPassword() 
		 {
			 return bPassword;
		 }


		@Override
		public boolean isURL() 
		{
			return bURL;
		}
		
		@Override
		public boolean isPreciseEditorField() 
		{
			return m_bPreciseRequired[0];
		}

		public boolean isNumeric() 
		{
			
			return bNumber || this.bDateTime || this.bPhone;
		}
		
		
	}
	
	public void setSpecialField(boolean b) 
	{
		m_bSpecialField = b;
	}
	
	/**
	 * Events sent to the keyboard side: commits, charset and capitals changes, selection and
	 * composing notices, and a lookup of labels for IME actions.
	 */
	interface IRemoteTextCallback
	{
		void finishComposingWithEndSymbol();

		void numericFieldSet();

		void defaulCharset();

		void noAutocaps();

		void autocaps();

		void finalizeWordProcessingAndRendering(boolean debug);

		void onWordsCapturing(String left, String right, boolean bSlashCase);

		void remoteSelectChange();

		void remoteComposingText();

		void headerContextChanged();

		void inputTargetChanged(RemoteBrief remoteBrief);

		void remoteCommitWord();

		Object getTextForImeAction(int imeOpt);
		
		
	}
	
	/**
	 * Each request gets a new token from ++m_iToken and asks for at most 1000 characters and 10
	 * lines.
	 */
	ExtractedTextRequest newRequest()
	{
		ExtractedTextRequest t = new ExtractedTextRequest();
		t.flags = 0;
		t.hintMaxChars = 1000;
		t.hintMaxLines = 10;
		
		t.token = ++m_iToken;
		
		return t;
	}
	

	public ExtractedText getTextMonitor() 
	{
		return m_CurrentMonitor;
	}
	
	
	public void endOfEditorMonitor() 
	{
	}

	/**
	 * Accepts only a monitor with non-null text and returns true when it was stored. Before
	 * storing, it grabs the persisted exchange data under the TEXT_MONITOR key; a failure there is
	 * printed and does not stop the replacement.
	 */
	public boolean setCurrentMonitor(ExtractedText monitor, int iSourceIdentifier) 
	{
		boolean bSet = false;
		
		if (monitor!=null)
		{
			if (monitor.text!=null)
			{
				try
				{
					DataPersistExchange.getInstance().grabExchangeData(getClass(),TEXT_MONITOR_PERSISTENCE);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				
				m_CurrentMonitor  = monitor;
				if (m_CurrentMonitor == null)
				{
					m_CurrentMonitor = new ExtractedText();
				}	
				if (m_CurrentMonitor.text!=null)
				{
					bSet = true;
				}
			}
		}
		return bSet;
	}
	
	public ExtractedText getCurrentMonitor()
	{
		return  m_CurrentMonitor;
	}

	
	
	
	/**
	 * Decides whether the cursor sits at a "header" (empty text, or only blanks, NUL or tabs
	 * before it) and pushes that to the core, calling headerContextChanged only when the value
	 * flips. Example: before "Hi.  " gives false because '.' is found; "   " gives true. Text
	 * ending in '\n' forces shift and stays a header. While a word is being edited or spelling is
	 * off, the result is false. Exceptions are swallowed.
	 */
	void TryAutoSpell()
	{
		try
		{
			CoreAdapter ca = CoreAdapter.getInstance(null);
			if (ca.IsInitialized())
			{
				boolean bAutoSpell = true;
				boolean bHead = true;
				boolean bUpdate = false;
				boolean bEdit = ca.m_IWPCB.isEditingAWord();
				if(!bEdit&&bAutoSpell&&m_bCansSpellText)
				{
					char cPrev = '\0';
					int l = this.m_txtEditor.m_before.length();
					
					if (l>0)
					{
						cPrev = this.m_txtEditor.m_before.charAt(l-1);
					}
					else
						bHead = true;
					if (cPrev!='\n')
					{
						bHead = true;
						for(int i = l-1; i>=0; i--)
						{
							char cT = m_txtEditor.m_before.charAt(i);
							if (cT!=' '&&cT!='\0'&&cT!='\n'&&cT!='\t')
							{
								bHead = false;
								break;
							}
						}
					}
					else
					{
						CoreAdapter.getInstance(null).m_IWPCB.forceShift("spelling");
					}
						
				}
				else
					bHead = false;
				// Compared before setting, so listeners hear only real changes.
				if (bHead!=ca.m_IWPCB.IsHeaderContext())
				{
					bUpdate = true;
				}
				ca.setHeaderContext(bHead);
				if (bUpdate)
					m_ICallback.headerContextChanged();
			}
		}
		catch (Exception e) 
		{
		}
	}
	
	
	
	/**
	 * Forces shift when the text before the cursor is longer than two characters and ends with ".
	 * ", "! " or "? ". Example: "Hi. " (length 4) shifts; ". " alone (length 2) does not.
	 */
	void syncShift(CoreAdapter ca )
	{
		
		if (ca.IsInitialized())
		{
			int lenTxt = m_txtEditor.m_before.length();
			if (lenTxt>2)
			{
				char cPrev = m_txtEditor.m_before.charAt(lenTxt-1);
				char cPrePrev = m_txtEditor.m_before.charAt(lenTxt-2);
				if (cPrev == ' ')
				{
					if (cPrePrev == '.' || cPrePrev == '!' || cPrePrev == '?')
					{
						ca.m_IWPCB.forceShift("selectCjanged");
					}
				}
			}
		}
	}
	
	public void setNewEditorParams(boolean bCanGrabText,
			boolean bCansSpellText,
			boolean bSearchField)
	{
		m_bCanGrabText = bCanGrabText;
		m_bCansSpellText = bCansSpellText;
		m_bSearchField = bSearchField;
	}
	
	/**
	 * Only one callback is kept; a later subscription replaces the earlier one.
	 */
	void subscribeRemoteTetxCallback(IRemoteTextCallback callback)
	{
		m_ICallback = callback;
	}
	
	
	/**
	 * Ends any composition in the editor and drops the tracked word; m_ic must be non-null.
	 */
	public void forget()
	{
		m_iSelectionState = SELECTION_STATE_NONE;
		m_lastSelect = System.currentTimeMillis();
		
		
		m_ic.finishComposingText();
		if (m_currentlyTypedText!=null)
		{
			m_bTrailedFromInsideWord = false;
		}
		m_currentlyTypedText = null;
	}

	
	/**
	 * Built by the config model with a context; it reads "state_parameters" and sets the static
	 * watch flag for all instances, so a non-null array must have at least one element.
	 */
	@creator
	(
		configProperties =
			"prop.context"
	)
	RemoteTextConnector(Context context)
	{
		m_context = context; 
		String[] params = SKApplication.getInstance().getUIStateBuilder().getConfigParameters("state_parameters");
		m_isWatch = false;
		if (params!=null && params[0].equals("watch"))
		{
			m_isWatch = true;
		}
	}
	private RemoteTextConnector()
	{
		
	}
	
	/**
	 * Returns the model-managed instance, or null when the lookup throws (the error is printed).
	 */
	public static RemoteTextConnector getInstance()
	{
		
		RemoteTextConnector  rtc = null;
		
		try 
		{
			rtc = ConfigModel.getModelObjectRef(RemoteTextConnector.class).get();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return rtc;
	}
	
	void SetMonitor(ExtractedText et )
	{
		m_CurrentMonitor = et;
	}
	
	/**
	 * Defers selectChanged by 300 ms after each set. If set comes again while a run is pending,
	 * m_bRestart makes the next run post itself again instead of firing, so a burst of cursor
	 * events delays the work; run always uses the arguments that set stored last.
	 */
	class SelectChangedJob implements Runnable
	{
		int m_iSelectStart;
		int m_iSelectEnd;
		int m_iOldStart;
		int m_iOldEnd;
		
		boolean m_bRestart = false;
		/**
		 * new Handler() binds to the looper of the thread that creates the connector, so run
		 * executes on that thread.
		 */
		Handler m_handler = new Handler();
		boolean m_bActive = false;
		
		@Override
		public void run() 
		{
			if (!m_bRestart)
			{
				selectChanged(m_iSelectStart,m_iSelectEnd,m_iOldStart,m_iOldEnd);
				m_bRestart = false;
				m_bActive = false;
			}
			else
			{
				m_handler.postDelayed(this,300);
				m_bRestart = false;
			}
			
		}
		
		void set(int iSelectStart, int iSelectEnd, int iOldStart, int iOldEnd)
		{
			m_iSelectStart = iSelectStart;
			 m_iSelectEnd = iSelectEnd;
			 m_iOldStart = iOldStart;
			 m_iOldEnd = iOldEnd;
			 if (m_bActive)
			 {
				m_bRestart = true;
			 }
			 else
			 {
				m_bRestart = false;
			 }
			 
			 m_bActive = true;
			 m_handler.postDelayed(this, 300);
		}
	
	}
	
	
	/**
	 * Holds shift down while selection keys are sent: the first positive key sends one shift-down,
	 * and each key sends its own down and up. A key of zero or less releases shift and detaches
	 * this trailer.
	 */
	class SelectActionTrailer
	{
		boolean m_bOpened = false;
		
		void sendKey(int iKey)
		{
			if (iKey<=0)
			{
				m_selectAction = null;
				m_ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
				return;
			}
			if (!m_bOpened)
			{	
				KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT);
				m_ic.sendKeyEvent(down);
				m_bOpened = true;
			}
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, iKey);
			m_ic.sendKeyEvent(down);
			KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, iKey);
			m_ic.sendKeyEvent(up);
		}
	}
	
	/**
	 * Works only once the core is initialized. grab(false) refreshes the snapshot without moving
	 * the cached selection, so the cache can still be compared with the new selection and the
	 * replicator hears only real moves. In emoticons mode nothing is scheduled.
	 */
	public void requestSelectChanged(int iSelectStart, int iSelectEnd,int iOldStart, int iOldEnd)
	{
		if (CoreAdapter.getInstance(null).IsInitialized())
		{
			m_txtEditor.m_bUpdated = false;
			m_txtEditor.grab(false);
			boolean bNoSelect = false;
			if (m_IUIState!=null)
			{
				try {
					if (((UIState)m_IUIState.get()).getMode() == UIState.mode.emoticons)
					{	
						bNoSelect = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (m_IAdditionalRemoteTextWorker!=null)
			{
				if (m_CurrentMonitor.selectionEnd != iSelectEnd || m_CurrentMonitor.selectionStart!=iSelectStart)
				{	
					m_IAdditionalRemoteTextWorker.processCursorMoveEvent(m_txtEditor.m_before.toString(), m_txtEditor.m_after.toString(), isPasswordField()?IRemoteTextWorker.rendering.password:IRemoteTextWorker.rendering.usual);
				}
			}
			if (!bNoSelect)
			{
				m_selectChangedJob.set(iSelectStart, iSelectEnd, iOldStart, iOldEnd);
			}
		}
	}
	
	
	
	/**
	 * True means the selection event is an echo of our own composing and must be ignored. It needs
	 * a state below SELECTED_INSIDE, composing text and an active word. Then either the cursor
	 * jumped before the word start (composing-only state, not yet seen inside), or it moved
	 * forward within [start, end+1]. Example: start 10, end 13, cursor 12, old end 11 gives true
	 * and marks the cursor as seen inside.
	 */
	boolean detectCaseOfReplicatedWordBeingComposed(int iSelectStart, int iSelectEnd, int iOldEnd)
	{
		boolean bResult = false;
		
		
		if (m_iSelectionState<SELECTION_STATE_SELECTED_INSIDE)
		{	if (m_bComposingText)
			if (m_currentlyTypedText!=null)
			{	
				if (m_currentlyTypedText.m_bActive) //User still types under cursor 
				{
					if (!m_currentlyTypedText.m_bCursorDetectedInside
							&& m_iSelectionState == SELECTION_STATE_COMPOSING_ONLY
							&& iSelectStart<m_currentlyTypedText.m_iWordStart) //If it was inside our word we've been interrupted. 
					{	
						bResult = true;
					}
					else
					if (iSelectStart >=m_currentlyTypedText.m_iWordStart && iSelectStart<=m_currentlyTypedText.m_iWordEnd+1)
					{
							if (iSelectEnd>iOldEnd)
							{	
								m_currentlyTypedText.m_bCursorDetectedInside = true;
								bResult = true;
							}
					}	
				}	
			}	
		}
		return bResult;
	}


	/**
	 * The same check for a passive word just committed: the cursor lands in [start, end+1] and the
	 * selection end grew.
	 */
	boolean detectCaseOfReplicatedWordCommit(int iSelectStart, int iSelectEnd, int iOldEnd)
	{
		return !m_bComposingText&& m_currentlyTypedText!=null
				&&!m_currentlyTypedText.m_bActive &&
				(iSelectStart >=m_currentlyTypedText.m_iWordStart && iSelectStart<=m_currentlyTypedText.m_iWordEnd+1)
				&&(iSelectEnd > iOldEnd);
	}

	
	
	
	
	/**
	 * Skips collapsed selections that equal the cached start, since those carry no move; errors
	 * are printed and swallowed.
	 */
	private void selectChanged(int iSelectStart, int iSelectEnd,int iOldStart, int iOldEnd)
	{
		try
		{
			if (iSelectStart!=iSelectEnd||iSelectStart!=m_CurrentMonitor.selectionStart)
			{
				_selectChanged(iSelectStart, iSelectEnd, iOldStart, iOldEnd);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Main reaction to a selection change. It caches the new selection, then either takes a short
	 * path for precise fields, or runs the early returns for own-edit echoes and the word-abandon
	 * checks, and finally grabs the word under the cursor or sets up prediction. Nothing happens
	 * without a connection or during a dead season.
	 */
	public void _selectChanged(int iSelectStart, int iSelectEnd,int iOldStart, int iOldEnd)
	{
		
		// Cleared so the code can tell afterwards whether remoteSelectChange refreshed the
		// snapshot with a full grab.
		m_txtEditor.m_bUpdated = false;
		if (m_ic!=null&&!m_bDeadSeason)
		{
			m_CurrentMonitor.selectionStart = iSelectStart;
			m_CurrentMonitor.selectionEnd = iSelectEnd;
			m_ICallback.remoteSelectChange();
			
			
				// In precise fields the word is finalized only when the cursor jumped further than
				// the word is long. Example: word "abc", old 5, new 10 gives 3 < 4 and finalizes;
				// new 8 gives 3 < 2 and does not.
				if (m_bSpecialField&&!m_txtEditor.m_bUpdated)
				{
					m_txtEditor.grab(false);
					if (m_currentlyTypedText!=null&&m_txtEditor.m_before.length()>iOldStart+1&&m_currentlyTypedText.m_sCurrentWord.length()>0)
					if (m_currentlyTypedText.m_sCurrentWord.length()<iSelectStart-iOldStart-1)
					{
						m_ICallback.finalizeWordProcessingAndRendering(true);
					}
					return;
				}
				else
				{	
					boolean bOutofRange = false;
					// With no text before the cursor there is nothing to grab; the selection is
					// cached again because the finalize callback may have changed it.
					if (m_txtEditor.getCharsCountBefore() == 0)
					{
						m_ICallback.finalizeWordProcessingAndRendering(true);
						m_CurrentMonitor.selectionStart = iSelectStart;
						m_CurrentMonitor.selectionEnd = iSelectEnd;
						return ;
					}	
					
					
					if (iSelectStart==0)
					{
						m_ICallback.finalizeWordProcessingAndRendering(true);
					}
					// A non-collapsed selection never grabs a word; a grabbed word is dropped and
					// its composition finished before returning.
					if (iSelectStart!=iSelectEnd)
					{
						if (m_currentlyTypedText!=null)
						if (m_iSelectionState>=SELECTION_STATE_SELECTED_INSIDE)
						{	
							m_currentlyTypedText = null;
							m_ic.finishComposingText();
							m_ICallback.finalizeWordProcessingAndRendering(true);
						}
						return;
					}	
					TryAutoSpell();
					
					if (m_currentlyTypedText != null)
					{
						m_currentlyTypedText.controlDirection(iSelectStart,iOldStart);
					}
 
				
					// A rightward move leaves header context and may force shift when the cursor
					// is now after a sentence end.
					if (iSelectStart > iOldStart)
					{
						if (m_bHeader)
						{
							m_bHeader = false;
							CoreAdapter.getInstance(null).setHeaderContext(false);
							try
							{
								syncShift(CoreAdapter.getInstance(null));
							}
							catch(Exception e)
							{
								
							}
							
						}
						
						if (m_currentlyTypedText !=null)
						{	
							// A passive word whose end is still at or after the cursor may expect
							// the cursor to pass over it; those echoes return early.
							if (!m_currentlyTypedText.m_bActive&&m_currentlyTypedText.m_iWordEnd>=iSelectStart)
							{	
								if (m_currentlyTypedText.m_bExpectsOver)
									return;
							}	
							
							if (m_currentlyTypedText !=null)
									if (!m_currentlyTypedText.m_bActive)
									{
										if (m_currentlyTypedText.m_iWordEnd>=iSelectStart)
										{
											if (m_currentlyTypedText.m_bExpectsCursorOver)
												return;
										}
										else
											m_currentlyTypedText.m_bExpectsCursorOver = false;
									}
									else
										m_currentlyTypedText.m_bExpectsCursorOver = false;
							
						}
					}	
						// Stamped before the echo checks, so even ignored events count as the last
						// select.
						m_lastSelect = System.currentTimeMillis();	
					
					if (detectCaseOfReplicatedWordBeingComposed(iSelectStart,iSelectEnd, iOldEnd)||detectCaseOfReplicatedWordCommit(iSelectStart,iSelectEnd, iOldEnd))
					{	
						return;
					}
					
					/* 1st case - word was interrupted */
					 
					if (m_currentlyTypedText != null&&m_iSelectionState<=SELECTION_STATE_COMPOSING_ONLY)
					{
						if (!m_currentlyTypedText.m_bActive) //Not typed. Passive.
						{
							// The cursor left the passive word: before its start, past its end, or
							// one step back onto its end. The cursor expectation and the engine
							// undo history are dropped.
							if (iSelectStart<m_currentlyTypedText.m_iWordStart||iSelectEnd>m_currentlyTypedText.m_iWordEnd || iSelectEnd == m_currentlyTypedText.m_iWordEnd && iSelectStart==iOldStart-1)//Get out from it composing not finished.
							{
								m_currentlyTypedText.m_bExpectsCursorOver = false;
								CoreAdapter.getInstance(null).m_ICoreGate.forgetUndo();
							}
							else
							{
								
								// After a shortening commit one leftward event is expected; it is
								// consumed here and the direction goes back to 1.
								if (iSelectStart < iOldStart && m_currentlyTypedText.m_iExpectedDir<0)
								{
									m_currentlyTypedText.m_iExpectedDir = 1;
									return;
								}
								else
								{	
								
									// bExit keeps the event ignored unless it looks like a
									// deletion. That is: a one-step backspace onto the last
									// position of a word ending in an illegal character, a
									// one-step backspace over a single-space word, or any leftward
									// move, which also drops the undo history.
									String str = m_currentlyTypedText.m_sCurrentWord;
									int len= str.length();
									boolean bExit = true;
									if (len>1)
									{
										char c = str.charAt(len-1);
										if (!CoreAdapter.getInstance(null).m_IWPCB.isLegalChar(c))
										if (iSelectStart == m_currentlyTypedText.m_iWordEnd-1)//Last symbol deletion?
										{
											if(iSelectStart == iOldStart-1)
											{
												bExit = false;
											}
										}	
									}	
									else
									if (len==1)
									{
										if(str.equals(" "))
										{	
											if (iSelectStart==iOldStart-1)
											{
												bExit = false;
											}
										}	
									}	
									
									
									if (iSelectStart<iOldStart)
									{
										CoreAdapter.getInstance(null).m_ICoreGate.forgetUndo();
										bExit = false;
									}	
									
									
									if (bExit)
									return;
								}
							}
						}
						else
						{
							// While composing, moves inside [start, end] are our own echoes; any
							// other move marks the word as out of range.
							if (iSelectStart>=m_currentlyTypedText.m_iWordStart && iSelectEnd<=m_currentlyTypedText.m_iWordEnd)
							{
								return;
							}
							else
							{
								bOutofRange = true;
							}
						}
					}
					
					
					/* 2nd case - empty run or moving */
					if (isPreciseField())
					{
					
						m_ICallback.finalizeWordProcessingAndRendering(true);
						m_currentlyTypedText = new TypedTextMonitor();
					}
					else
					{	
						// Recomputes the word at the cursor into m_iWordStart, m_sCurrentWord and
						// m_words before the abandon check.
						selectWords();
						// The tracked word is abandoned when the cursor left it or the word found
						// now starts elsewhere; composition is finished and the state goes back to
						// NONE.
						if (bOutofRange || m_currentlyTypedText!=null && m_currentlyTypedText.m_iWordStart!=m_iWordStart && m_currentlyTypedText.m_iWordStart>=0)
						{
							CoreAdapter.getInstance(null).m_ICoreGate.forgetUndo();
							m_ic.finishComposingText();
							if (m_currentlyTypedText!=null)
							{
								m_bTrailedFromInsideWord = false;
							}
							m_currentlyTypedText = null;
							m_bComposingText = false;
							m_iSelectionState = SELECTION_STATE_NONE;
							m_ICallback.finalizeWordProcessingAndRendering(true);
						}
						// With no word at the cursor, or with a word while only composing, the
						// state falls back to NONE before the grab decision.
						if (m_iWordStart<0)
						{
							m_iSelectionState = SELECTION_STATE_NONE;
						}
						if (m_iWordStart>=0)
						{
							if (m_iSelectionState ==SELECTION_STATE_COMPOSING_ONLY )
							{	
								m_iSelectionState =  SELECTION_STATE_NONE;
							}	
						}
						
						
						try
						{
							if (m_iSelectionState==SELECTION_STATE_COMPOSING_ONLY)
								return;
						
							CoreAdapter ca = CoreAdapter.getInstance(null);
						
							if (m_iWordStart>=0 && m_bWordCaptured)
							{
								if (m_sCurrentWord!=null&&m_sCurrentWord.length()>0)
								{	
									// An existing grab only updates inside or outside; otherwise,
									// if nothing is composing, the word is grabbed anew below.
									if (m_iSelectionState>=SELECTION_STATE_COMPOSING_ONLY && ( m_iSelectionState != SELECTION_STATE_SELECTED_INSIDE || m_bSelectionInsideTheWord ))
									{	
										m_iSelectionState = m_bSelectionInsideTheWord?SELECTION_STATE_SELECTED_INSIDE:SELECTION_STATE_SELECTED_OUTSIDE;
									}
									else
									if (!m_bComposingText)
									{
										m_currentlyTypedText = new TypedTextMonitor();
										
										m_currentlyTypedText.m_iWordStart  = m_iWordStart;
										m_currentlyTypedText.m_iWordEnd = m_iWordEnd;
										
										m_iSelectionState = m_bSelectionInsideTheWord?SELECTION_STATE_SELECTED_INSIDE:SELECTION_STATE_SELECTED_OUTSIDE;
										m_currentlyTypedText.m_bInnerWord = m_bSelectionInsideTheWord;
										m_iUpperCursorPos = -1;
										
	
										// In one batch, any composition is finished and the found
										// word is marked as the composing region, so the next
										// setComposingText replaces that word in place.
										m_ic.beginBatchEdit();
										m_ic.finishComposingText();
										m_ic.setComposingRegion(m_iWordStart, m_iWordEnd);
										m_ic.endBatchEdit();
										m_bLockComposingText = true;
										
										// For a cursor right after a word with undo available, the
										// engine undo is replayed instead of re-feeding the word.
										if (m_iSelectionState==SELECTION_STATE_SELECTED_OUTSIDE &&ca.m_ICoreGate.hasUndo())
										{
											ca.ProcessResponse(ca.m_ICoreGate.undo());
										}
										else
										{	
											try
											{
												ca.m_ICoreGate.FinalizeWP("grabb");
											}
											catch (Exception e)
											{
												e.printStackTrace();
												
											}
											// The chain is broken so the grabbed word starts a
											// fresh context; the word before it becomes the prefix
											// and is also kept in the monitor for
											// removeOneWordAnyDistance.
											ca.m_IWPCB.BreakChain();
											if (m_words.size()>1)
											{
												ca.m_IWPCB.setPrefix(m_words.get(1));
												m_currentlyTypedText.m_strPrefix = new String(m_words.get(1));
											}
											try
											{
												m_currentlyTypedText.m_sCurrentWord  = m_sCurrentWord;
												if (m_iSelectionState==SELECTION_STATE_SELECTED_INSIDE)
													m_bTrailedFromInsideWord = true;
												// Feeds the whole grabbed word, including the part
												// right of the cursor, to the engine and processes
												// its response.
												ca.ProcessResponse(ca.m_IWPCB.SetWord(m_sCurrentWord, false));//Word from right.
												if (m_sCurrentWord.length()>0)
												{
													if (!" ".equals(m_sCurrentWord.charAt(m_sCurrentWord.length()-1)))
													{
														AdaptingController.Speech.getInstance(null).say(m_sCurrentWord);
													}
												}
											}
											catch (Exception e) 
											{
												e.printStackTrace();
											}
										}
										
										if (m_iSelectionState==SELECTION_STATE_SELECTED_INSIDE)
											m_bHasWordEnvelop = true;
										else
											m_bHasWordEnvelop = false;
									}
									// A word grabbed from inside is finalized in the engine right
									// after being set.
									if (m_iSelectionState==SELECTION_STATE_SELECTED_INSIDE)
									{										
										try
										{
											ca.m_ICoreGate.FinalizeWP("grabbing");
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
									
									m_bLockComposingText = false;
								}
							}
							else if (m_words.size()>0)
							{	
								ca.m_IWPCB.setPrefix(m_words.get(0));
								if (m_iSelectionState<SELECTION_STATE_COMPOSING_ONLY)
								{	
									if (UrgentSharedData.ShowNextWordP)
									{
										CoreAdapter cua = CoreAdapter.getInstance(null);
										cua.ProcessResponse(cua.m_IWPCB.predictAnyWord());
									}
								}
							}
							else
							{
								CoreAdapter.getInstance(null).m_IWPCB.BreakChain();
								try
								{
									m_carriageJump.exec();
								}
								catch (ReflectedClass.CallExceptionWrapper e) 
								{
									e.printStackTrace();
								}
							}
						}
						catch(Throwable t)
						{
							if (m_iSelectionState>SELECTION_STATE_COMPOSING_ONLY)
							{
								try {
									this.m_IAdditionalRemoteTextWorker.currentWordGrabbed(m_txtEditor.m_before.toString(),m_txtEditor.m_after.toString() ,m_currentlyTypedText.m_sCurrentWord,isPasswordField()?IRemoteTextWorker.rendering.password:IRemoteTextWorker.rendering.usual);
								} catch (Exception e) {
								}
							}
							throw t;
						}
						// After a successful grab the replicator receives the text around the
						// cursor and the grabbed word.
						if (m_iSelectionState>SELECTION_STATE_COMPOSING_ONLY)
						{
							try {
								this.m_IAdditionalRemoteTextWorker.currentWordGrabbed(m_txtEditor.m_before.toString(),m_txtEditor.m_after.toString() ,m_currentlyTypedText.m_sCurrentWord,isPasswordField()?IRemoteTextWorker.rendering.password:IRemoteTextWorker.rendering.usual);
							} catch (Exception e) {
							}
						}
					}
				}
		}
	}
	
	void inspectNewTextFragment(String strFragment)
	{
		int lengthFrag = strFragment.length();
		if (lengthFrag>0)
		{
			strFragment.charAt(lengthFrag-1);
		}
	}
	
	/**
	 * True while composing or while a word is grabbed.
	 */
	boolean isInComposingMode()
	{
		return m_bComposingText || m_iSelectionState >= SELECTION_STATE_SELECTED_INSIDE;
	}
	
	
	/**
	 * Within one batch, empties the active composing text and finishes it, so the typed word
	 * disappears; the inside-word trail flag is cleared even when no word is active.
	 */
	void removeCurrentlyTypedWord()
	{
		if (m_currentlyTypedText!=null)
		if (m_currentlyTypedText.m_bActive )
		{
			m_ic.beginBatchEdit();
			m_ic.setComposingText("",1);
			m_bNoFinishOnFinal = false;
			
			
			m_ic.finishComposingText();
			m_iSelectionState = SELECTION_STATE_NONE;
			m_bHasWordEnvelop = false;
			m_currentlyTypedText = null;
			m_bHasWordEnvelop = false;
			
			m_ic.endBatchEdit();
		}
		m_bTrailedFromInsideWord = false;
	}
	
	public void setDoubleSpaceTimeInterval(long lTm)
	{
		m_iDoubleSpaceInterval = lTm;
	}
	public long getDoubleSpaceTimeInterval()
	{
		return m_iDoubleSpaceInterval;
		
	}
	
	
	
	public boolean isAutoDot() {
		return isAutoDot;
	}

	public void setAutoDot(boolean isAutoDot) {
		this.isAutoDot = isAutoDot;
	}

	/**
	 * Only a space with auto-dot on counts. The space time is stored for every space before the
	 * checks, so the interval is measured between consecutive spaces. Example: before "hello " and
	 * a space within 350 ms: the trailing space is deleted and re[0] becomes ". ", giving "hello.
	 * ". Shift is forced and, in letters mode, the UI case is switched to upper.
	 */
	boolean trySingleSpaceAndDoubeTap(CharSequence seqBefore, char cChar, String re[])
	{
		boolean bRet = false;
		
		if (cChar == ' ')
		{
			if (isAutoDot)
			{
				long deltaDouleTap = (System.currentTimeMillis() - m_lastSingleSpaceOccuered);
				
				int len = seqBefore.length();
				m_lastSingleSpaceOccuered = System.currentTimeMillis(); 
				if (len>=2)
				if (deltaDouleTap<=m_iDoubleSpaceInterval)
				if (seqBefore.charAt(len-1) == ' ')
				{
					char cPrev = seqBefore.charAt(len-2);
					if (Character.isDigit(cPrev) || Character.isLetter(cPrev))
					{	
						m_ic.deleteSurroundingText(1, 0);
						re[0] = "." + re[0];
						
						CoreAdapter.getInstance(null)
							.m_IWPCB.
							forceShift("trySingleSpaceAndDoubeTap");
						
						UIStateBuilder bld = SKApplication.getInstance().getUIStateBuilder();
						UIState state = bld.getUiState();
						if (state.getMode().equals(UIState.mode.letters))
						{
							PosponedStateRebuild rebuilder = new PosponedStateRebuild();
							rebuilder.m_state = state;
							rebuilder.m_bld  = bld;
							rebuilder.m_case = UIState.l_case.upper;
							// Posted to run after the current message, so the UI rebuild does not
							// run inside this text edit.
							new Handler().post(rebuilder);
						}
						
						bRet = true;
					}
				}
			}
		}	
		
		return bRet;
	}	
	/**
	 * Writes str to the field as composing text (bFinally false) or commits it (bFinally true) and
	 * updates the tracked word, the selection state and speech output. Nothing happens without a
	 * connection, and exceptions from either path are swallowed.
	 */
	void sendingWordToRemoteEditor(String str, boolean bFinally, String from)
	{
		if(m_ic != null)
		{
			
			m_bCommitBlank = false;
			
			
			m_txtEditor.m_bUpdated = false;
			try
			{
		  
			CoreAdapter ca = CoreAdapter.getInstance(null);
			
				int len = str.length();
			
				boolean bDirection = true;
				
				boolean bWordProgress = false;
				
			
				
	
				m_bCommitBlank = false;
				// A new word counts as progress when nothing is tracked, or when a passive word is
				// tracked while nothing is grabbed; only then may auto-space go before the first
				// composing text.
				if (m_currentlyTypedText==null)
					bWordProgress = true;
				else
				if (m_iSelectionState<SELECTION_STATE_SELECTED_INSIDE&&!m_currentlyTypedText.m_bActive)
					bWordProgress = true;
				
				if (bFinally)
				{	
					boolean[] arrCaps = {false};
					// Despite its name, bEndsWithSpace is true when str is non-empty and its last
					// character is not a space; it then stops speech and widens the tracked end by
					// two.
					boolean bEndsWithSpace = false;
					if (str.length()>0&&str.charAt(str.length()-1)!=' ')
					{
						bEndsWithSpace = true;
					}
					if (m_ICallback!=null)
					{
						try {
							m_ICallback.remoteCommitWord();
						} 
						catch (Exception e) 
						{
						}
							// The replicator learns that no composing text is shown any more.
							m_IAdditionalRemoteTextWorker.composingText("", IRemoteTextWorker.rendering.usual);
						
					}
					
					try
					{
						IWPSessionListener sl = (IWPSessionListener) SKApplication.getInstance().getCompositeListener(SKApplication.LISTENER_ROLES.WP_SESSION_LISTENER, IWPSessionListener.class);
						sl.sessionEnd();
					}
					catch (Exception e) 
					{
					}
					
					// Special fields commit the raw text and skip grammar, speech and word
					// tracking.
					if (m_bSpecialField)
					{
						m_ic.commitText(str, 1);
						m_iSelectionState = SELECTION_STATE_NONE;
						return;
					}	
					
					
					
					// A word grabbed from inside loses its spaces unless trimming would leave
					// nothing; "word " becomes "word", and " " stays " ".
					if (m_bSelectionInsideTheWord)
					{	
						String strTrimed = str.trim();
						if (strTrimed.length()>0)
						{
							str = strTrimed;
						}
					}
					m_bSelectionInsideTheWord = false;
					
					// A final text that does not end in a space drops the engine's undo history.
					if (len>0)
					{
						try
						{
						char cLast = str.charAt(len-1);
						if (cLast!=' ')
							ca.m_ICoreGate.forgetUndo();
						}
						catch (Exception e) 
						{
						}
						
					}
					
					// Replacing a grabbed inside word with more than one character keeps the
					// composition open instead of finishing it first.
					if (m_currentlyTypedText!=null)
					if (m_currentlyTypedText.m_sCurrentWord!=null )
					if (m_currentlyTypedText.m_sCurrentWord.length()>0&& str.length()>1)
						if (m_iSelectionState==SELECTION_STATE_SELECTED_INSIDE)
						{
							m_bNoFinishOnFinal = true;
						}	
					try
					{
						if (m_iSelectionState==SELECTION_STATE_SELECTED_INSIDE)
						{
							if (!m_bNoFinishOnFinal)
								m_ic.finishComposingText();
						}
					}
					catch (Exception e) 
					{
					}
					
					
					
					
					String strToSay =  str.trim();
					boolean bNotSequentialInput = false;
					m_ic.beginBatchEdit();
					// Applies the double-space period, punctuation pull-back and auto-space to a
					// one-element array, so the changed text comes back through ref[0].
					if (!m_bSpecialField)
					{
						String[] ref = new String[1];
						ref[0]= str;
						strToSay = processGrammatPreventGrab(ref, strToSay,bNotSequentialInput,arrCaps);
						
						str = ref[0];
						
					}
					m_iSelectionState = SELECTION_STATE_NONE;
				
					
					if (!str.equals(" "))
					{
						m_ic.commitText(str, 1);
					}
					else
					{	
						m_ic.commitText(" ", 1);
					}	
					
					if (arrCaps[0])
					{
						m_ICallback.autocaps();
					}
					
					m_ic.endBatchEdit();	
					
	
					if (!bEndsWithSpace)
					{	
						AdaptingController.Speech.getInstance(null).say(strToSay);
					}
					// The committed word stays tracked but passive, so the selection echo of this
					// commit can be recognised.
					m_currentlyTypedText.m_bActive = false;

					m_bTrailedFromInsideWord = false;
					
					// A commit shorter than the composed word makes the next leftward cursor event
					// expected.
					if (str.length()<m_currentlyTypedText.m_sCurrentWord.length())
					{
						m_currentlyTypedText.m_iExpectedDir = -1;
					}
					
					
					// Example: start 20 and "hello " (6 characters) give end 27; when
					// bEndsWithSpace or no-finish applies, the two extra make it 29.
					m_currentlyTypedText.m_iWordEnd = m_currentlyTypedText.m_iWordStart+str.length()+1;//Trace the ending blank as part of the word 
					m_currentlyTypedText.m_bExpectsCursorOver = true;
					m_currentlyTypedText.m_sCurrentWord = new String(str);
					m_currentlyTypedText.m_bInnerWord = false;

					
					if (m_bNoFinishOnFinal||bEndsWithSpace)
					{	
						m_currentlyTypedText.m_iWordEnd +=2;
					}
					
					
					m_bComposingText = false;
					m_bNoFinishOnFinal = false;
					m_bHasWordEnvelop = false;
					// The suggestion views close once a word is committed.
					m_screenManager.closeDisplaySessionForView("word.list");
					m_screenManager.closeDisplaySessionForView("words.grid");
	
				}
				else
				{
					// Composing path: each call replaces the composing text with the whole current
					// word.
					m_bCommitBlank  = false;
					ca.m_ICoreGate.forgetUndo();
					// Composing that starts from a grab never gets auto-space.
					boolean bFromSelectInside = ((m_iSelectionState > 0) || m_bSelectionInsideTheWord);
					if (m_ICallback!=null)
					{
						try
						{
							m_ICallback.remoteComposingText();
						} 
						catch (Exception e) 
						{
						}
					}	
					
					// Typing into a word grabbed from inside finishes that region and starts a new
					// composing word at the cursor.
					if (m_iSelectionState==SELECTION_STATE_SELECTED_INSIDE)
					{	
						m_ic.finishComposingText();
						m_iSelectionState = SELECTION_STATE_COMPOSING_ONLY;
						m_currentlyTypedText = null;
					}
					else
					if (m_iSelectionState==SELECTION_STATE_SELECTED_OUTSIDE)
					{
						m_bComposingText = true;
						if (m_currentlyTypedText!=null)
							m_currentlyTypedText.m_bActive = true;
						m_currentlyTypedText.m_bInnerWord = false;
						m_bSelectionInsideTheWord = false;
						m_iSelectionState = SELECTION_STATE_COMPOSING_ONLY;
					}
					
					// Passive monitors are dropped, and so is any monitor when nothing was
					// composing; a full grab then resets the cached cursor to where new text
					// starts.
					if (m_currentlyTypedText!=null)
						if (!m_currentlyTypedText.m_bActive)
						{
							m_currentlyTypedText = null;
						}	
					
					if (!m_bComposingText) 
					{	
						m_currentlyTypedText = null;
					}
					if (!m_bComposingText) 
						m_txtEditor.grab(true);
					if (m_iSelectionState<0)
						m_iSelectionState = SELECTION_STATE_COMPOSING_ONLY;
					// A new word starts at the cached cursor and ends after str; the auto-space
					// check in composing mode sets m_bCommitBlank rather than changing str.
					if (m_currentlyTypedText==null)
					{
						m_currentlyTypedText = new TypedTextMonitor();
						m_currentlyTypedText.m_bInnerWord = m_bSelectionInsideTheWord;
						m_currentlyTypedText.m_iWordStart  = m_CurrentMonitor.selectionStart;
						m_currentlyTypedText.m_iWordEnd = m_CurrentMonitor.selectionStart + str.length();
						m_currentlyTypedText.m_nExpectedCursorLimit = m_currentlyTypedText.m_iWordEnd;
						m_currentlyTypedText.m_sCurrentWord = str;
						m_currentlyTypedText.m_bCursorDetectedInside = false;
						
						if (!bFromSelectInside)
						{
							if (!m_bNoAutoSpace)
							if (bWordProgress)
							{
								str = checkAutospace(str, m_txtEditor.m_before, m_txtEditor.m_before.length(),true);
							}
						}
						
						m_bNoAutoSpace = false;
					}
					else	
					{
						// When continuing a word, its end is recomputed from its start, and the
						// direction records whether the text grew.
						m_currentlyTypedText.m_nExpectedCursorLimit = m_currentlyTypedText.m_iWordEnd;
						bDirection = str.length()>m_currentlyTypedText.m_sCurrentWord.length();
						m_currentlyTypedText.m_sCurrentWord = str;
						m_currentlyTypedText.m_iWordEnd = m_currentlyTypedText.m_iWordStart+m_currentlyTypedText.m_sCurrentWord.length();
						
					}
						
				
					
					
					m_iUpperCursorPos = m_currentlyTypedText.m_iWordEnd;
					m_bComposingText = true;//Anyway.
					
					m_ic.beginBatchEdit();
					// The blank is committed before the composing text so it lands ahead of the
					// word. Example: "hello" then typing "w" gives "hello " plus composing "w",
					// with the end one further.
					if (m_bCommitBlank)
					{
						
						m_ic.commitText(" ",1);
						++m_currentlyTypedText.m_iWordEnd;
					}
					
					m_ic.setComposingText(str,1);
					m_ic.endBatchEdit();
				
					m_IAdditionalRemoteTextWorker.composingText(str,isPasswordField()?IRemoteTextWorker.rendering.password:IRemoteTextWorker.rendering.usual);
					
					
					// Text ending in a space is not spoken.
					if (str.length()>0)
					{
						if (str.charAt(str.length()-1)!=' ')	
						{
							AdaptingController.Speech.getInstance(null).say(str);
						}
					}
					
				}//End if not final.
				
				// A final send keeps bDirection true, so the direction is set to +1 after every
				// commit.
				if (m_currentlyTypedText!=null)
					m_iUpperCursorPos = m_currentlyTypedText.m_iWordEnd;
				if (bDirection)
					m_currentlyTypedText.m_iProgressDirection = 1;
				else
					m_currentlyTypedText.m_iProgressDirection = -1;
				
			}
			catch (Exception e) 
			{
				StackTraceElement trace[] = e.getStackTrace();
				StringBuilder stb = new StringBuilder();
				for (StackTraceElement stackTraceElement : trace) 
				{
					stb.append(stackTraceElement.getMethodName()+" ");
					stb.append(stackTraceElement.getLineNumber());
					stb.append("\n\r");
				}
			}
		}
	}

	/**
	 * @param strRef Reference of the string to send further...
	 * @param strToSay String to pass to TTS output;
	 * @param bNotSequentialInput Whether continuous mode detected.
	 * @param bCaps Capitals pointer.
	 * @return TTS output string.
	 */
	private String processGrammatPreventGrab(String[] strRef,
			String strToSay, boolean bNotSequentialInput, boolean[] bCaps) 
	{
		String str= strRef[0];
		if (this.m_currentlyTypedText!=null)
		{	
			// A final text equal to the composed word, ignoring case, is not spoken again.
			if (strToSay.equalsIgnoreCase(m_currentlyTypedText.m_sCurrentWord))
			{
				strToSay = "";
			}
			if (!m_currentlyTypedText.m_bActive)//Possible prefix help.
			{
				m_currentlyTypedText = null;
			}
		}
		// A passive monitor is replaced by a zero-length one at the cursor, after a full grab so
		// the cursor position is current.
		if (m_currentlyTypedText == null)
		{
			m_txtEditor.grab(true);
			
				
			m_currentlyTypedText = new TypedTextMonitor();
			m_currentlyTypedText.m_iWordStart = m_CurrentMonitor.selectionStart;
			m_currentlyTypedText.m_iWordEnd = m_CurrentMonitor.selectionStart;
			
			
		}
		else
		if (!m_currentlyTypedText.m_bActive)
		{
			m_currentlyTypedText.m_iWordStart = m_CurrentMonitor.selectionStart;
			m_currentlyTypedText.m_iWordEnd = m_CurrentMonitor.selectionStart;
		}	
		
		
		// Only the last five characters before the cursor (flag 1) are needed for the space and
		// punctuation checks below.
		CharSequence seqBefore = this.m_ic.getTextBeforeCursor(5, 1);
		int len = seqBefore.length();
		boolean bHandled = false;
		
		//------------Special case of autospace-----------------
		if (str.length()==1)
		{
			char cChar = str.charAt(0);
			if (len>0)
			{
				char chrLast = seqBefore.charAt(len-1);
				// A space typed right after '.' asks for auto-capitals.
				if (cChar == ' ' && chrLast=='.')
				{
					bCaps[0] = true;
				}
			}
			String pattern = Character.toString(cChar);
			
						
			String[] re = {str};
			bHandled = trySingleSpaceAndDoubeTap(seqBefore, cChar, re);
			if (bHandled)
			{	
				str = re[0];
			}
			if (!bHandled)
			{	
				// Counts every space among the last five characters, not only consecutive ones; "a
				// b c " has three and drops capitals.
				int spacesCount = 0;
				for(int i = len-1; 0<=i; i--)
					if (' ' == seqBefore.charAt(i))
						++spacesCount;
				if (spacesCount>=3)
					removeUppercaseIfAny();
			}
			if (!bHandled)
			if (AUTOBACK_BEFORE_THIS_SYMB.contains(pattern))
			{
				int bl = seqBefore.length();
				if (bl>=2)
				{
					char cLastBefore = seqBefore.charAt(bl-1);
					char cPreLast = seqBefore.charAt(bl-2);
					if ((cLastBefore==' ') && Character.isLetter(cPreLast))
					{
						m_ic.deleteSurroundingText(1, 0);
						
						// Only '.', '!' and '?' give capitals; ',', ':' and ';' do not.
						bCaps[0] = AUTO_CAPS_FTER_THIS_SYMBOL_AND_SPACE.contains(pattern);
						if (m_currentlyTypedText!=null)
						{	
							// For a monitor still at zero length, the cached cursor moves back one
							// to account for the deleted space.
							if (m_currentlyTypedText.m_iWordEnd==m_currentlyTypedText.m_iWordStart)
							{
								m_CurrentMonitor.selectionStart-=1;
							}
						}
					
						str = str +' ';
						
						
					} 
				}
			}
		}
		else //Last word appended.(suggested)
		{
			// A multi-character text that ends in a space, such as a picked suggestion, also
			// starts the double-space timer.
			int iWordWasAppendedBySuggestion = str.length();
			if (iWordWasAppendedBySuggestion>1)
			{
				char cLast = str.charAt(iWordWasAppendedBySuggestion-1);
				if (cLast==' ')
				{
					m_lastSingleSpaceOccuered = System.currentTimeMillis();
				}
			}
			
		}
		
		
		
		
	
		// Outside composing, auto-space may put a blank in front of the committed text.
		if (!m_bComposingText)
		{	
			str = checkAutospace(str, seqBefore, len,false);
		}	
		
		try
		{
			str.charAt(0);
		}
		catch (Exception e) {
		}
		
		
		strRef[0] = str;
		return strToSay;
	}

	/**
	 * Adds a separating blank when the character before the cursor and the first character of str
	 * are both letters: in front of str for commits, or through m_bCommitBlank when composing.
	 * Example: "cat" before and final "dog" gives " dog". No-auto-space, special fields and inside
	 * or outside grabs skip it. Empty inputs or a missing monitor leave str unchanged, because the
	 * exception is caught.
	 */
	public String checkAutospace(String str, CharSequence seqBefore, int len,boolean bComposing)
	{
		m_bCommitBlank = false;
		try
		{
			if (!m_bNoAutoSpace&&!m_bSpecialField)
				if (!m_currentlyTypedText.m_bInnerWord && !m_bSelectionInsideTheWord&&m_iSelectionState!=SELECTION_STATE_SELECTED_OUTSIDE)
				{
					try
					{
						
					
					char cLast = seqBefore.charAt(len-1);
					char cFirst = str.charAt(0);
					if (Character.isLetter(cLast) && cLast!=' ' && Character.isLetter(cFirst) )
						if (str.charAt(0)!= ' ')
						{
							
							if (!bComposing)
								str = " "+str;
							else
								m_bCommitBlank  = true;
						}
					}
					catch(Exception e)
					{
						
					}
				}
		}
		catch (Exception e) 
		{
		}	
		return str;
	}

	/**
	 * Unshifts only when the engine is currently in capital case.
	 */
	private void removeUppercaseIfAny() 
	{
		CoreAdapter ca = CoreAdapter.getInstance(null);
		CoreFacade.IWordProcessingCB wpcb = ca.m_IWPCB;
		if (wpcb.isCapitalCase())
		{
			wpcb.UnShift("removeUppercaseIfAny");
		}
	}

	/**
	 * Only for a collapsed cursor with text before it. It joins the word left of the cursor with
	 * the legal characters right of it. Example: before "say hel" and after "lo world" give words
	 * ["hel", "say"], word "hello", start 4, end 9 and inside true.
	 */
	protected void selectWords() 
	{
		m_sCurrentWord = "";
		m_bWordCaptured = false;
		if (m_CurrentMonitor.selectionStart==m_CurrentMonitor.selectionEnd)
		{
			m_bSelectionInsideTheWord = false;
			m_txtEditor.grab(true);
			
			if (m_txtEditor.hasText())
			{
			
				if (m_txtEditor.getCharsCountBefore()>0)
				{	
					
					// Anchors the cache at the end of the before-snapshot, because
					// lookWordsBackward computes the word start from selectionEnd.
					m_CurrentMonitor.selectionStart = m_CurrentMonitor.selectionEnd = m_txtEditor.m_before.length();
					
					int iSelect = m_CurrentMonitor.selectionEnd;
					
					String sRest = lookForward(iSelect);
					
					//Default.....
					m_sCurrentWord = "";
					m_bSelectionInsideTheWord = false;
					m_iWordStart = -1;
					m_iWordEnd = -1;
					m_bWordCaptured  = false;
					m_words.clear();
					lookWordsBackward(iSelect, m_words);
					if (m_words.size()>0&&m_bWordCaptured)
					{	
						m_sCurrentWord  = m_words.get(0);
						m_sCurrentWord = m_sCurrentWord+sRest;
						m_iWordEnd = m_iWordStart+m_sCurrentWord.length();
					}
					if (m_sCurrentWord.length()>0)
						if (sRest.length()>0)
						{
							m_bSelectionInsideTheWord = true;
						}	
				}
			}
		}	
	}

	/**
	 * Collects legal characters after the cursor until whitespace, an illegal character or the end
	 * of the snapshot.
	 */
	private String lookForward(int iSelect) 
	{
		StringBuilder sbAfter = new StringBuilder();
		CharSequence after = m_txtEditor.m_after;
		int iForwrardEnd = after.length();
		for(int i = 0; i<iForwrardEnd; i++)
		{
			try
			{
				char cCh = after.charAt(i);
				if (cCh==' '||cCh == '\n'||cCh=='\r'|| cCh == '\t')
				{
					break;
				}
				else
				{
					if (CoreAdapter.getInstance(null).m_IWPCB.isLegalChar(cCh))
					{
						sbAfter.append(cCh);
					}
					else
					{
						break;
					}
				}
			}
			catch (Exception e) 
			{
				break;
			}
		}	
		return sbAfter.toString();
	}
	
	/**
	 * Swaps characters from both ends inward; lookWordsBackward collects words backwards and uses
	 * this to restore their order.
	 */
	String reverseString(String strBefore)
	{
		char[] p = strBefore.toCharArray();
		int len = p.length;
		int iHalf = len/2;
		for(int i = 0; i<iHalf; i++)
		{
			char cTemp = p[len-1-i];
			p[len-1-i]=p[i];
			p[i] = cTemp;
		}
		return String.valueOf(p);
	}
	
	/**
	 * Scans backwards in stages: 0 is before any letter, 1 is inside the nearest word, 2 is inside
	 * the word before it. Leading spaces in stage 0 mean the cursor follows a space, so words are
	 * collected only as context and none is captured. Example: "say " gives ["say"] and no
	 * capture; "say  " with two spaces stops at once with no words.
	 */
	private void lookWordsBackward(int iSelect, List<String> words) 
	{
		int iStage = 0;
		int numIter = 0;
		CharSequence before = m_txtEditor.m_before;
		int iStart = before.length()-1;
		m_bWordCaptured = false;
		StringBuilder sbWord = new StringBuilder();
		// The caller makes sure the before text is non-empty; an empty one would fail here,
		// outside the try.
		char cFirst = before.charAt(iStart);
		CoreAdapter ca = CoreAdapter.getInstance(null);
		if (cFirst == ' ' || ca.m_IWPCB.isLegalChar(cFirst))
		{
			boolean bNoNeedToCapture = false;
			int i;
			try
			{
				for( i = iStart; i>=0; --i)
				{
					char cCharToInspect = before.charAt(i);
					if (cCharToInspect == ' ')
					{
						++numIter;
						if (iStage==0)
						{
							if (numIter==2)
								break;
							bNoNeedToCapture = true;
						}	
						if (sbWord.length()>0)
						{
							String strCapturedWord = sbWord.toString();
							strCapturedWord = reverseString(strCapturedWord);
							words.add(strCapturedWord);
							sbWord.setLength(0);
							if (iStage==1)
							{
								if (!bNoNeedToCapture)
								{
									// The captured start is counted back from the cursor by the
									// word length.
									m_iWordStart = m_CurrentMonitor.selectionEnd-strCapturedWord.length();
									m_bWordCaptured = true;
								}
								iStage = 2;
							}
							// At most two words are collected.
							if (words.size()>=2)
								break;
						}
						if (numIter==2)
							break;
					}
					else
					if (cCharToInspect == '\n'||cCharToInspect=='\r'||cCharToInspect == '\t' || !ca.m_IWPCB.isLegalChar(cCharToInspect))
					{
						// A newline, tab or illegal character ends the scan; in stage 1 the word
						// starts just after it.
						if (iStage==1&&!bNoNeedToCapture)
						{	
							if (sbWord.length()>0)
							{
								m_iWordStart = i+1;
								m_bWordCaptured = true;
							}
						}
						break;
					}
					else
					{
						numIter = 0;
						if (iStage==0)
							iStage = 1;
						if (iStage>0)
							sbWord.append(cCharToInspect); 
					}
				}
				// A word still being built when the loop ends reached the start of the text, so a
				// captured word starts at offset 0.
				if (sbWord.length()>0)
				{
					String strCapturedWord = sbWord.toString();
					strCapturedWord = reverseString(strCapturedWord);
					words.add(strCapturedWord);
					if (i<0&&!bNoNeedToCapture)
					if (iStage==1)
					{
						m_iWordStart  = 0;
						m_bWordCaptured = true;
					}
				}
			}
			catch (Exception e) 
			{
			}
		}
	}
	
	void ComposeText(ExtractedText txt, int iToken)
	{
		
	}
	
	

		/**
		 * Snapshot of the text around the cursor: up to 300 characters after it, and before it
		 * either 300 characters or, on a full grab, enough to hold all of it.
		 */
		class EditorText
		{
			static final boolean DEBUG_PROFILE  = false;
			CharSequence m_before = "";
			CharSequence m_after = "";
			boolean m_bUpdated = false;
			int getCharsCountBefore()
			{
				int l = 0;
				try
				{
					l = m_before.length();
				}
				catch (Exception e) 
				{
				}
				return l;
			}
			
			int getCharsCountAfter()
			{
				int l = 0;
				try
				{
					l = m_after.length();
				}
				catch (Exception e) 
				{
				}
				return l;
			}
			
			boolean hasText()
			{
				return ( getCharsCountAfter()+getCharsCountBefore())>0;
			}
			
			/**
			 * Number of characters before the first NUL in the before text, or its whole length
			 * when there is none.
			 */
			int realLength() 
			{
				int l = m_before.length();
				int i = 0;
				for (i = 0; i < l; i++) 
				{
					if (m_before.charAt(i)=='\0')
						break;
				}
				return i;
			}
			
			int m_nLastBeforeLen = 0;
			/**
			 * Wraps grab in a batch edit and swallows its errors; returns itself so a navigation
			 * method can be chained.
			 */
			EditorText safeGrab(boolean bFull)
			{
				
				m_ic.beginBatchEdit();
				try
				{
					grab(bFull);
				}
				catch (Exception e) {
				}
				m_ic.endBatchEdit();
				
				return this;
			}
			
			/**
			 * Skips back over the word ending at the cursor, then over the separators before it,
			 * and returns the offset just past the previous word. Example: "one two" gives 3, the
			 * end of "one". It uses the length from the latest grab and stops at 0.
			 */
			int nextWordLeftEnd()
			{
				int i;
				
				for (i = m_nLastBeforeLen-1; i > 0; i--) 
				{
					char cSym = m_before.charAt(i);
					if (cSym == ' ')
					{
						break;
					}
					if (cSym == '\n')
					{
						break;
					}
					if (cSym == '\t')
					{
						break;
					}
					if (cSym == '\0')
					{
						break;
					}
					if (cSym == '\r')
					{
						break;
					}
				}
				
				for (; i > 0; i--)
				{
					m_ideb  = m_before.charAt(i);
					if (m_ideb != ' ' && m_ideb != '\n' && m_ideb != '\t' && m_ideb != '\0' && m_ideb != '\r')
					{
						i++;
						break;
					}
				}
				
				return i;
			}
			
			/**
			 * Skips the rest of the word at the cursor, then whitespace, then the next word, and
			 * returns the absolute offset just past that word. Example: before length 4 and after
			 * "ab cd ef" give 4 + 5 = 9, right after "cd".
			 */
			int nextWordRightBegin()
			{
				int nLen = this.m_after.length();
				
				int i = 0;
				
				for (i = 0; i < nLen; i++) 
				{
					if (m_after.charAt(i)==' ')
						break;
					if (m_after.charAt(i)=='\n')
						break;
					if (m_after.charAt(i)=='\t')
						break;
					if (m_after.charAt(i)=='\r')
						break;
				}
				
				for (; i < nLen; i++) 
				{
					if (m_after.charAt(i)==' ')
						continue;
					if (m_after.charAt(i)=='\n')
						continue;
					if (m_after.charAt(i)=='\t')
						continue;
					if (m_after.charAt(i)=='\r')
						continue;
					break;
				}
				
				for (; i < nLen; i++) 
				{
					if (m_after.charAt(i)==' ')
					{	
						break;
					}
					if (m_after.charAt(i)=='\n')
					{	
						break;
					}
					if (m_after.charAt(i)=='\t')
					{	
						break;
					}
					if (m_after.charAt(i)=='\r')
						break;
				}
				return m_nLastBeforeLen+i;
				
			}
			/**
			 * Holds the last character inspected by nextWordLeftEnd.
			 */
			int m_ideb = 0;
			/**
			 * Reads up to 300 characters after the cursor and 300 before it. When fewer than 300
			 * come back, the whole before text is there; a full grab then also sets the cached
			 * selection to that length, a collapsed cursor.
			 */
			void grab(boolean bFull) 
			{	
				try
				{
					if (m_ic==null)
					{
						m_after = "";
						m_before = "";
					}
					else	
					{
						m_after = m_ic.getTextAfterCursor(300, 0);
						if (m_after==null)
							m_after  = "";
						// Marks whether this grab also reset the cached cursor; _selectChanged
						// checks it after its callback.
						m_bUpdated = bFull;
						if (m_after==null)
						{
							m_after = "";
						}
						int nBefore = 300;
						
						m_before = m_ic.getTextBeforeCursor(300, 0);
						if (m_before==null)
							m_before = "";
						
						if (m_before.length()<nBefore)
						{
							m_nLastBeforeLen = m_before.length();
							// Partial grabs leave the cached selection alone, so callers can still
							// compare it with the new one.
							if (bFull)
								m_CurrentMonitor.selectionEnd = m_CurrentMonitor.selectionStart = m_nLastBeforeLen;
						}
						else
						{
							// Widen the request until the whole text before the cursor fits.
							if (bFull)
							while (true)
							{
								// Requests grow by a factor of four (1200, 4800 and so on) until
								// the answer is shorter than asked.
								nBefore *=4;
								m_before = m_ic.getTextBeforeCursor(nBefore, 0);
								if (m_before==null)
									return;
								if (m_before.length()<nBefore)
								{
									break;
								}
							}
							m_nLastBeforeLen = m_before.length();
							if (bFull)
								m_CurrentMonitor.selectionEnd = m_CurrentMonitor.selectionStart = m_nLastBeforeLen;
						}
					}
				}
				catch (Throwable t2) {
					throw t2;
				}
			}
		}
		/**
		 * Each send pushes the due time 20 ms forward and posts a run; earlier runs find the time
		 * not yet reached and do nothing, so a burst of moves gives one update about 20 ms after
		 * the last one.
		 */
		class UpdateRemoteTextJob implements Runnable
		{
			long m_lAppointedTime  = System.currentTimeMillis();
			long m_lDelay = 20;
			Handler m_handler = new Handler(); 
			void send()
			{
				m_lAppointedTime = System.currentTimeMillis()+m_lDelay;
				m_handler.postDelayed(this, m_lDelay);
			}
			@Override
			public void run() 
			{
				if (System.currentTimeMillis()>=m_lAppointedTime)
				{
					updateRemoteTextInfo();
				}
			}
		}
		
	/**
	 * Refreshes the snapshot without moving the cached cursor, then recomputes the header context.
	 */
	private void importRemoteText() 
	{
		try
		{
			m_txtEditor.grab(false);
			
			m_txtEditor.m_before.length();
		}
		catch (Exception e) 
		{
		}	
		TryAutoSpell();
	}

	/**
	 * True only while a word is grabbed and an active tracked word has non-empty text.
	 */
	@Called(callID  = "RemoteTextConnector.isGrabbed")
	boolean isAWordGrabbed()
	{
		boolean bGrabed = false;
		String str="";
		if (m_currentlyTypedText!=null && m_currentlyTypedText.m_bActive)
		{
			str = m_currentlyTypedText.m_sCurrentWord;
		}
		if (m_iSelectionState>=SELECTION_STATE_SELECTED_INSIDE&&str.length()>0) 
		{	
			bGrabed = true;
		}
		return bGrabed;
	}
	
	boolean getLockComposingTextRequest()
	{
		return m_bLockComposingText;
	}
	
	void setNoFinishOnnFinal() 
	{
		m_bNoFinishOnFinal = true;
	}
	
	boolean getHasWordEnvelop()
	{
		
		// Also true whenever the state is SELECTED_INSIDE, even when the envelope flag is clear.
		return m_bHasWordEnvelop || m_iSelectionState == SELECTION_STATE_SELECTED_INSIDE;
	}
	
	public void setDeadInterval() 
	{
	}
	public void byPass() 
	{
		
	}
	
	/**
	 * Null unless the tracked word is active.
	 */
	public String getLastComposingNotification()
	{
		String str = null;
		if (m_currentlyTypedText!=null && m_currentlyTypedText.m_bActive)
		{
			str = m_currentlyTypedText.m_sCurrentWord;
			
		}
		
		return str;
	}

	

	
	/**
	 * Reads the persisted monitor under the TEXT_MONITOR key and accepts it through
	 * setCurrentMonitor, which rejects a monitor without text.
	 */
	void tryRestoreLastMeanfulState()
	{
		
		try
		{
			ExtractedText monitorOrg = (ExtractedText) DataPersistExchange.getInstance().getExchangeData(RemoteTextConnector.class,TEXT_MONITOR_PERSISTENCE);
				if (monitorOrg!=null)
					setCurrentMonitor(monitorOrg,3);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
	}

	
	/**
	 * Lets TryAutoSpell run after a delay through a Handler.
	 */
	class TryAutoSpellJob implements Runnable
	{

		@Override
		public void run() 
		{
			TryAutoSpell();
		}
		
	}
	
	/**
	 * Applies the stored case to the UI state and rebuilds the layout; nothing happens when no
	 * case is set.
	 */
	class PosponedStateRebuild implements Runnable
	{
		UIState.l_case m_case;
		UIState m_state;
		UIState.mode m_mode;
		UIStateBuilder m_bld;

		@Override
		public void run() 
		{
			if (m_case!=null)
			{
				m_state.setCase(m_case);
				try
				{
					m_bld.Rebuild();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Passes the new connection on to the emoticons channel when one exists.
	 */
	public void updateIC(InputConnection ic)
	{
		m_ic = ic;
		EmoticonsChannel echl = EmoticonsChannel.getInstance();
		if (echl!=null)
		{
			echl.updateIC(ic);
		}
	}
	
	/**
	 * Within one batch, optionally replaces the composing text, then finishes it. The tracked word
	 * becomes passive and its end counts the following blank (start + length + 1), and the state
	 * goes back to NONE.
	 */
	@Called(callID = "RemoteTextConnector.finalzeComposing")
	public void finalizeComposing(String string)
	{
		m_ic.beginBatchEdit();
		if (string!=null)
		{
			m_ic.setComposingText(string, 1);
		}
		m_ic.finishComposingText();
		if (m_currentlyTypedText!=null)
		{
			m_bTrailedFromInsideWord = false;
			m_currentlyTypedText.m_bFrozen = false;
			m_currentlyTypedText.m_bActive = false;
			if (string!=null)
			{
				m_currentlyTypedText.m_iWordEnd = m_currentlyTypedText.m_iWordStart+string.length()+1;
			}
		}
		m_ic.endBatchEdit();
		m_bComposingText = false;
		m_iSelectionState = SELECTION_STATE_NONE;
		m_bSelectionInsideTheWord = false;
	}
	
	/**
	 * Finishes the composition, notifies the callback once, then drops the tracked word before the
	 * final send, so the ending text starts a new monitor anchored at the cursor.
	 */
	@Called(callID = "RemoteText.FinishCommit")
	public void finishComposeAndCommit(String strEndingText, String from)
	{
		m_ic.finishComposingText();
		if (m_currentlyTypedText!=null)
		{
			m_bTrailedFromInsideWord = false;
		}
		try
		{
			if (!m_bFctcCallback)
			{
				m_bFctcCallback = true;
				m_ICallback.finishComposingWithEndSymbol();
			}
		}
		catch (Exception e)
		{
			ExceptionTracer.dumpExceptionReport(e);
		}
		m_bFctcCallback = false;
		m_bComposingText = false;
		m_currentlyTypedText = null;
		sendingWordToRemoteEditor(strEndingText, true, "finishComposeAndCommit");
	}
	
	/**
	 * Service entry points that forward to the outer connector; connectToRemoteEditor must be
	 * called first to set the connection and field flags.
	 */
	@ModelStub
	class RemoteTextConnectionStub implements IRemoteTextConnectionService
	{

		@Override
		public void connectToRemoteEditor(InputConnection ic, EditorInfo ei) 
		{
			setEditorInfo(ei,ic);
		}
		
		

		@Override
		public boolean isGrabbed() 
		{
			return isAWordGrabbed();
		}
		

		@Override
		public void finishComposingText(String string) 
		{
			finalizeComposing(string);
		}
		

		@Override
		public void finishComposeAndCommit(String strEndingText,String from) 
		{
			RemoteTextConnector.this.finishComposeAndCommit(strEndingText,from);
		}



		@Override
		public void sendWordToRemoteEditor(String word, boolean b) 
		{
			sendingWordToRemoteEditor(word, b, "interface");
		}



		/**
		 * Re-reads the editor through updateRemoteTextInfo instead of using the passed text.
		 */
		@Override
		public void updateText(ExtractedText text, int token) 
		{

			if (m_CurrentMonitor==null)
			{
				if (m_ic!=null)
				{
					m_ic.getExtractedText(newRequest(), 1);
				}
			}
			
			updateRemoteTextInfo();
			
		}



			@Override
			public void beginDeadSeason() 
			{
				try
				{
					m_bDeadSeason = true;
				}
				catch (Exception e) {
				}
			}

			/**
			 * Only when a dead season is open: it resets the selection state, empties and
			 * deactivates the tracked word, and re-checks the header context 30 ms later.
			 */
			@Override
			public void endDeadSeason() 
			{
				if (m_bDeadSeason)
				{
					m_iSelectionState = -1;
					if (m_currentlyTypedText!=null)
					{
						m_currentlyTypedText.m_bActive = false;
						m_currentlyTypedText.m_sCurrentWord = "";
					
					}	
					m_bDeadSeason = false;
					new Handler().postDelayed(new TryAutoSpellJob(),30);
				
				}	
			}

			@Override
			public void eraseBatch() 
			{
				batchErase();
			}

		
//------------------------------Remote Text Moves--------------------------------------

			@Override
			public void cursorCharLeft()
			{
				_cursorCharLeft();
				m_updateRemoteTextJob.send();
			}
			
			@Override
			public void cursorCharRight()
			{
				_cursorCharRight();	
				m_updateRemoteTextJob.send();
			}
			
			@Override
			public void cursorWordLeft() 
			{
				_cursorWordLeft();
				m_updateRemoteTextJob.send();
			}

			@Override
			public void cursorWordRight() 
			{
				_cursorWordRight();
				m_updateRemoteTextJob.send();
			}
			
			@Override
			public void cursorUp() 
			{
				sendKey(KeyEvent.KEYCODE_DPAD_UP);
				m_updateRemoteTextJob.send();
			}


			@Override
			public void cursorDown() 
			{
				sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
				m_updateRemoteTextJob.send();
			}

			/**
			 * Returns the last nChars characters before the cursor. Example: "abcdef" and 3 give
			 * "def"; a larger count gives the whole snapshot.
			 */
			@Override
			public CharSequence getLastRemoteCharacters(int nChars)
			{
				m_txtEditor.grab(false);
				StringBuilder sbRes = new StringBuilder();
				int l = m_txtEditor.m_before.length();
				int iFrom = l - nChars;
				if (iFrom<0)
					iFrom = 0;
				for(int i = iFrom; i<l; i++)
				{
					char c = m_txtEditor.m_before.charAt(i);
					sbRes.append(c);
				}
				return sbRes;
			}

			
			
			@Override
			public void sendFromExternalSource(String strText) 
			{
				// Text is queued only while there is no connection; setEditorInfo sends the queue
				// later.
				if (m_ic==null)
				{
					m_listPosponed.add(strText);
				}	
			}

			@Override
			public void shift() 
			{
				sendKey(KeyEvent.KEYCODE_SHIFT_LEFT);
			}



			/**
			 * Re-checks the header context 50 ms later through TryAutoSpellJob.
			 */
			@Override
			public void checkCase() 
			{
				new Handler().postDelayed(new TryAutoSpellJob(),50);
			}


			
	}		
	
	/**
	 * The same dead-season and erase entry points as the stub, offered through another interface.
	 */
	class ManageRemoteText implements IRemoteTextManagement
	{
		@Override
		public void beginDeadSeason() 
		{
			try
			{
				m_bDeadSeason = true;
			}
			catch (Exception e) {
			}
		}

		@Override
		public void endDeadSeason() 
		{
			if (m_bDeadSeason)
			{
				m_iSelectionState = -1;
				if (m_currentlyTypedText!=null)
				{
					m_currentlyTypedText.m_bActive = false;
					m_currentlyTypedText.m_sCurrentWord = "";
				}	
				m_bDeadSeason = false;
				new Handler().postDelayed(new TryAutoSpellJob(),30);
			}	
		}

		@Override
		public void eraseBatch() 
		{
			batchErase();
		}
	}
	
	/**
	 * save hands out the live tracked word only while it is active; restore puts it back and marks
	 * its offsets as the composing region.
	 */
	class RemoteTextConnectionState implements IRemoteTextConnectionState
	{
		@Override
		public Object save()
		{
			return m_currentlyTypedText!=null && m_currentlyTypedText.m_bActive ? m_currentlyTypedText : null;
		}

		@Override
		public void restore(Object o)
		{
			if (o!=null)
			{
				m_currentlyTypedText = (TypedTextMonitor) o;
				if (m_ic!=null)
				{
					m_ic.setComposingRegion(m_currentlyTypedText.m_iWordStart, m_currentlyTypedText.m_iWordEnd);
				}
			}
		}
	}


	/**
	 * The order matters: the connection comes first, because field classification and the monitor
	 * request use it. Then the snapshot and replicator are refreshed, and only for real fields the
	 * header context is imported and queued texts are sent as final commits.
	 */
	private void setEditorInfo(EditorInfo remoteEditorInfo, InputConnection ic2)
	{
		m_ic = ic2;
		m_remoteEditorInfo.Set(remoteEditorInfo);
		if (m_ic!=null)
		{
			setCurrentMonitor(m_ic.getExtractedText(newRequest(), 1),1);
		}
		
		EmoticonsChannel echl = EmoticonsChannel.getInstance();
		if (echl!=null)
		{
			echl.updateIC(m_ic);
		}
		
		if (m_txtEditor!=null)
		{
			m_txtEditor.grab(false);
			if (m_IAdditionalRemoteTextWorker!=null)
			if (!isFakeEditor())
			{
				m_IAdditionalRemoteTextWorker.processCursorMoveEvent(m_txtEditor.m_before.toString(), m_txtEditor.m_after.toString(), isPasswordField()?IRemoteTextWorker.rendering.password:IRemoteTextWorker.rendering.usual);
			}
		}
		
		
		m_brief.m_pos  = m_txtEditor.m_before.length();
		if (!isFakeEditor())
		{	
			importRemoteText();
			m_save = m_ic;
			m_eiCorrect = remoteEditorInfo;
			try
			{
				for (String str : m_listPosponed)
				{
					this.sendingWordToRemoteEditor(str, true, "queue");
				}
				
			} 
			catch (Exception e)
			{
			}
			m_listPosponed.clear();
		}
	}

	public boolean isPasswordField() 
	{
		return m_remoteEditorInfo.isPassword();
	}

	public boolean doExpectedActionEnter() 
	{
		boolean bRes = this.m_remoteEditorInfo.doExpectedActionEnter();
		if (!bRes)
		{	
			finishComposeAndCommit("\n","doExpectedAction");
		}	
		return bRes;
	}

	

	/**
	 * Reports the auto-space policy of the field.
	 */
	public boolean isBlankPermitted() 
	{
		return isAutospace();
	}
	
	public boolean isAutocomplete()
	{
		return m_remoteEditorInfo.bAutoCompleteField && !m_remoteEditorInfo.bSearchField;
	}
	
	public boolean isMail() 
	{
		return m_remoteEditorInfo.bMail; 
	}

	public int getEditorActionId() 
	{
		return m_remoteEditorInfo. m_EditorInfo.actionId;
	}

	/**
	 * Uses actionId, or the action bits of imeOptions when actionId is 0 and those bits are not
	 * NONE.
	 */
	public void doEditorAction() 
	{
		int iActionId = m_remoteEditorInfo. m_EditorInfo.actionId;
		
		if (iActionId == 0 && (m_remoteEditorInfo. m_EditorInfo.imeOptions&EditorInfo.IME_MASK_ACTION)!=EditorInfo.IME_ACTION_NONE)
		{
			iActionId = m_remoteEditorInfo. m_EditorInfo.imeOptions&EditorInfo.IME_MASK_ACTION;
		}
		if (m_ic!=null)
		m_ic.performEditorAction(iActionId);
	}

	public String getActionLabel() 
	{
		return m_remoteEditorInfo. getActionLabel();
	}
	
	
	
	/**
	 * True when the field asks for no fullscreen or no extract UI; Set may have forced both flags.
	 */
	public boolean isFullScreenRequest()
	{
		boolean bLandscape = false;
		if ( (m_remoteEditorInfo.m_EditorInfo.imeOptions&EditorInfo.IME_FLAG_NO_FULLSCREEN)!=0)
		{
			bLandscape = true;
		}
		if ((m_remoteEditorInfo.m_EditorInfo.imeOptions&EditorInfo.IME_FLAG_NO_EXTRACT_UI)!=0)
		{
			bLandscape = true;
		}
		return bLandscape;
	}
	
	
	/**
	 * A field without an input class, or no connection, counts as fake; queued texts and the
	 * header import wait for a real one.
	 */
	public boolean isFakeEditor()
	{
		return m_remoteEditorInfo.iClass == InputType.TYPE_NULL ||m_ic==null ;
	}
	
	public boolean isSeacrhField()
	{
		 return m_remoteEditorInfo.bSearchField;
	}

	public boolean isWordProcessingRelevant() {
		return m_remoteEditorInfo.isWordProcessingRequired();
	}
	
	
	/**
	 * Finishes any composition first so the delete acts on committed text; on watch or wear
	 * layouts one character is deleted directly instead of sending the delete key.
	 */
	@Called(callID = "remoteText.backspace")
	public void backSpace()
	{
		this.m_ic.beginBatchEdit();
		
		if (m_currentlyTypedText!=null)
		{
			if (m_currentlyTypedText.m_sCurrentWord!=null)//Composing Mode
			if (m_iWordStart<m_iWordEnd)
			{	
				this.m_ic.finishComposingText();
			}	
		}
		
		if (!SKApplication.getInstance().getUIStateBuilder().isWatchOrWear())
		{	
			this.sendKey(KeyEvent.KEYCODE_DEL);
		}
		else
		{
			m_ic.deleteSurroundingText(1, 0);
		}
		this.m_ic.endBatchEdit();
	}	
	
	/**
	 * Sends a full press, down then up; nothing happens without a connection.
	 */
	private void sendKey(int iCode) 
	{
		if (m_ic!=null)
		{
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, iCode);
			m_ic.sendKeyEvent(down);
			KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, iCode);
			m_ic.sendKeyEvent(up);
		}	
		
	}

	public void noAutoSpace() 
	{
		m_bNoAutoSpace = true;
	}
	
	@Called(callID = "RemoteText.isPassword")
	boolean isPassword()
	{
		return this.m_remoteEditorInfo.isPassword();
		
	}
	
	boolean isURL() 
	{
		return this.m_remoteEditorInfo.isURL();
	}
	
	boolean isAddress()
	{
		return this.m_remoteEditorInfo.isURL() || this.m_remoteEditorInfo.bMail;
	}
	
	/**
	 * Uses the last 50 characters and returns the word only when they end in a letter; newlines
	 * and tabs count as spaces. Example: "see you" gives "you".
	 */
	@Called(callID = "RemoteText.Left")
	String getLeftWord()
	{
		String strLeftWord = null; 
		blindGrab(50);
		String str = m_txtEditor.m_before.toString();
		if (str!=null && str.length()>0)
		{	
			char cLast = str.charAt(str.length()-1);
			if (Character.isLetter(cLast))
			{
				str  =str.replace('\n', ' ');
				str  =str.replace('\t', ' ');
				String[] arr = str.split("\\ ");
				int len = arr.length;
				strLeftWord  = arr[len-1];
			}
		}
		return strLeftWord;
	}
	
	
	/**
	 * 
	 * @param n number of signs to grab.
	 */
	@Called(callID = "RemoteTText.grabBack")
	String blindGrab(int n) 
	{	
		m_txtEditor.grab(false);
		m_txtEditor.m_before.toString();
		int l = m_txtEditor.m_before.length();
		
		
		if (m_IAdditionalRemoteTextWorker!=null)
		{
			
			m_IAdditionalRemoteTextWorker.processCursorMoveEvent(m_txtEditor.m_before.toString() , m_txtEditor.m_after.toString(), isPasswordField()?IRemoteTextWorker.rendering.password:IRemoteTextWorker.rendering.usual);
		}
		if (l<=n)	
			return m_txtEditor.m_before.toString();
		
		 
		return m_txtEditor.m_before.subSequence(l-n, l).toString();
	}

	/**
	 * Asks the field directly for up to two characters after the cursor.
	 */
	@Called(callID = "RemoteTextConnector.canMoveForward")
	boolean canMoveRight() 
	{
		CharSequence after = m_ic.getTextAfterCursor(2, 0);
		return after.length()>0;
	}
	
	
	 
	
	/**
	 * Sends key code 21 only when the last snapshot has text before the cursor.
	 */
	void _cursorCharLeft()
	{
		if (m_txtEditor.m_before.length()==0)
			return;
		else 
			sendKey(21); 
		
	}

	/**
	 * Moves one character right from the freshly cached cursor, only when text follows it.
	 */
	void _cursorCharRight()
	{	
		m_txtEditor.grab(true);
		if (m_txtEditor.m_after.length()>0)
		{
			m_ic.setSelection(m_CurrentMonitor.selectionStart+1,m_CurrentMonitor.selectionStart+1);
			return;
		}	
	}

	void _cursorWordLeft() 
	{
		int iOffEnd = 0;
		if (m_txtEditor.m_before.length()==0)
		{
			return ;
		}	
		iOffEnd =m_txtEditor.safeGrab(true).nextWordLeftEnd();
		m_ic.setSelection(iOffEnd, iOffEnd);
	}

	void _cursorWordRight() 
	{
		int  iOffEnd = m_txtEditor.safeGrab(true). nextWordRightBegin();
		m_ic.setSelection(iOffEnd, iOffEnd);
	}

	/**
	 * A full grab moves the cached cursor to the real one; if the start changed, the same handling
	 * runs as for an editor selection event. The replicator is updated only while nothing is
	 * grabbed.
	 */
	public void updateRemoteTextInfo()
	{
		int iOldStart = this.m_CurrentMonitor.selectionStart;
		int iOldEnd = this.m_CurrentMonitor.selectionEnd;
		m_txtEditor.grab(true);
		
		if (m_CurrentMonitor.selectionStart!=iOldStart)
			_selectChanged(m_CurrentMonitor.selectionStart, m_CurrentMonitor.selectionEnd, iOldStart, iOldEnd);
		
		if (m_iSelectionState<=SELECTION_STATE_COMPOSING_ONLY)
		{	
			if (m_IAdditionalRemoteTextWorker!=null)
			m_IAdditionalRemoteTextWorker.processCursorMoveEvent(m_txtEditor.m_before.toString() , m_txtEditor.m_after.toString(), isPasswordField()?IRemoteTextWorker.rendering.password:IRemoteTextWorker.rendering.usual);
		}
	}
	
	
	/**
	 * Opens a dead season so the echoes of this edit are ignored. Without a grabbed active word,
	 * it deletes the run before the cursor: the word back to the last space, or the run of spaces
	 * when the text ends in one. Example: "hello world" loses "world" and "hello   " loses three
	 * spaces. Otherwise it commits empty text over the composing word.
	 */
	@Called(callID = "RemoteTextConnector.batchErase")
	public boolean batchErase() 
	{
	
		this.m_ic.beginBatchEdit();
		m_bDeadSeason = true;
		if (m_currentlyTypedText==null||!m_currentlyTypedText.m_bActive||m_iSelectionState<SELECTION_STATE_SELECTED_INSIDE)
		{
			m_txtEditor.grab(true);
			
				m_iSelectionState = SELECTION_STATE_NONE;
				m_currentlyTypedText = null;
				m_bSelectionInsideTheWord = false;
				char cch = ' ';
				int nBackSearchLength = 0;
				int l = m_txtEditor.m_before.length();
				boolean bEradicatingWord = true;
				if (l>0)
				{
					char ch = m_txtEditor.m_before.charAt(l-1);
					if (' '==ch)
					{
						bEradicatingWord = false;
					}
				}
				
				for(int i = l-1; i>=0;i--)
				{
					cch = m_txtEditor.m_before.charAt(i);
					if(bEradicatingWord)
					{	
						if (cch==' ')
						{
							break;
						}
						else
						{
							++nBackSearchLength;
						}
					}
					else
					{
						if (cch!=' ')
						{
							break;
						}
						else
						{
							++nBackSearchLength;
						}
					}
				}
				m_ic.deleteSurroundingText(nBackSearchLength, 0);
				this.m_ic.endBatchEdit();
				return true;
		}
		else
		{
			m_ic.commitText("", 1);
			this.m_ic.endBatchEdit();
			return true;
		}
	}
	
	/**
	 * Does nothing while the engine edits a word. Without an active word, it deletes back over
	 * trailing non-legal characters and then the run of legal ones; with letters legal and spaces
	 * not, "hi there " loses "there ". With an active word, it empties the composing text and
	 * gives the saved prefix back to the engine.
	 */
	public boolean removeOneWordAnyDistance()
	{
		boolean bRes = false;
		m_bTrailedFromInsideWord = false;
		CoreAdapter ca = CoreAdapter.getInstance(null);
		if ( !ca.m_IWPCB.isEditingAWord())
		{	
		
			m_ic.beginBatchEdit();
			ca.m_IWPCB.BreakChain();
			
			if (m_currentlyTypedText==null||!m_currentlyTypedText.m_bActive&&m_iSelectionState<SELECTION_STATE_SELECTED_INSIDE)
			{
				m_txtEditor.grab(true);
				
					m_iSelectionState = SELECTION_STATE_NONE;
					m_currentlyTypedText = null;
					m_bSelectionInsideTheWord = false;
					char cch = ' ';
					int nBackSearchLength = 0;
				
					boolean bEradicatingWord = false;
					
					CharSequence txt = m_txtEditor.m_before;
					int l = txt.length();
					for(int i = l-1; i>=0;i--)
					{
						cch = txt.charAt(i);
						if (ca.m_IWPCB.isLegalChar(cch))
						{
							bEradicatingWord= true;
						}
						else
						if(bEradicatingWord)
						{
							break;
						}	
						++nBackSearchLength;
					}
					ca.m_IWPCB.BreakChain();
					m_ic.deleteSurroundingText(nBackSearchLength, 0);
					this.m_ic.endBatchEdit();
				return true;
			}
			else
			{
				 
				m_iSelectionState = SELECTION_STATE_NONE;
				m_bHasWordEnvelop  = false;
				m_ic.setComposingText("", 1);
				m_currentlyTypedText.m_bActive = false;
				m_currentlyTypedText.m_sCurrentWord  = "";
				m_currentlyTypedText.m_iWordEnd =  m_currentlyTypedText.m_iWordStart ;
				m_txtEditor.grab(true);
				this.m_ic.endBatchEdit();
				
				m_bHasWordEnvelop  = false;
				m_ICallback.finalizeWordProcessingAndRendering(true);
				if (m_currentlyTypedText.m_strPrefix!=null)
				{
					ca.m_IWPCB.setPrefix(m_currentlyTypedText.m_strPrefix);
				}
				return true;
			}
		}
		return bRes;
	}	
	
	
	/**
	 * Saves a copy of the active word before finishing the composition, so restoreState can
	 * rebuild it after the layout change.
	 */
	public void onConfigurationChanged()
	{
		if (m_currentlyTypedText!=null)
			{
				if (m_currentlyTypedText.m_bActive)
						m_frozen = m_currentlyTypedText.copy();
			}
		
		if (m_ic!=null)
			{
				m_ic.finishComposingText();
			}
	}
	
	/**
	 * Re-marks the saved region as composing, optionally rewrites the word, restores state and
	 * cursor in one batch; bForget drops the saved copy even when nothing was restored.
	 */
	void restoreState(boolean bWord, boolean bForget)
	{
		if (m_frozen!=null)
		{
			m_currentlyTypedText = m_frozen;
			m_ic.beginBatchEdit();
			m_ic.setComposingRegion(m_currentlyTypedText.m_iWordStart, m_currentlyTypedText.m_iWordEnd);
			
			if (bWord)
				m_ic.setComposingText(m_currentlyTypedText.m_sCurrentWord,1);
			
			m_bComposingText = true;
			m_iSelectionState = m_frozen.m_iState;
			if (m_frozen.m_leftRemoteCursor>=0)
			{
				m_ic.setSelection(m_frozen.m_leftRemoteCursor, m_frozen.m_leftRemoteCursor);
			}
			m_ic.endBatchEdit();
		}
		if (bForget)
		{
			m_frozen = null;
		
		}
	} 

	void fullReset() 
	{
		m_currentlyTypedText = null;
		this.m_iSelectionState = SELECTION_STATE_NONE;
		m_frozen = null;
		
	}
	
	boolean afterOrientationChanged()
	{
		return m_frozen!=null;
	}

	/**
	 * Returns a copy only in SELECTED_OUTSIDE, the only state above SELECTED_INSIDE.
	 */
	public String getCapturedWord() 
	{
		String str = null;
		if (m_iSelectionState>SELECTION_STATE_SELECTED_INSIDE)
		{
			if (m_currentlyTypedText!=null)
			{
				str = new String(m_currentlyTypedText.m_sCurrentWord);
			}
		}
		return str;
	}
	/**
	 * Returns a copy only while the tracked word is active and composing.
	 */
	public String getCurrentlyComposedWord()
	{
		String str = null;
		{
			if (m_currentlyTypedText!=null&&m_currentlyTypedText.m_bActive&&m_bComposingText)
			{
				str = new String(m_currentlyTypedText.m_sCurrentWord);
			}
		}
		return str;
	}
	/**
	 * Search fields always count as normal, even though they are precise.
	 */
	public boolean isNormalField() 
	{
		return (!m_bSpecialField&&this.m_bCansSpellText)||this.m_bSearchField;
	}

	

	boolean isNumeric() 
	{
		return m_remoteEditorInfo.isNumeric();
	}

	boolean isAutospace() 
	{
		return m_remoteEditorInfo.isAutospace();
	}

	boolean isCalendar()
	{
		return m_remoteEditorInfo.isCalendarField();
	}
	
	boolean isPreciseField()
	{
		return m_remoteEditorInfo.isPreciseField();
	}
	
	/**
	 * Reuses one trailer while shift is held; after a release key the trailer is null and the next
	 * call creates a new one.
	 */
	@Called(callID = "Calls.RemoteCursor.select")
	void selectKeyAction(int key)
	{
		
		if (m_selectAction==null)
		{	
			m_selectAction  =  new SelectActionTrailer();
		}
		m_selectAction.sendKey(key);
	}
	
	boolean isTrailedfromGrabInsidetext()
	{
		return m_bTrailedFromInsideWord;
	}
	
	/**
	 * Moves relative to the cached cursor; the sum is not clamped to the text bounds.
	 */
	@Called(callID = "RemoteText.moveCursor")
	void requestMoveCursor(int delta)
	{
		Log.d("moveCurs", " delta "+delta);
		int iStart = this.m_CurrentMonitor.selectionStart;
		
		iStart+=delta;
		this.m_ic.setSelection(iStart, iStart);
	}

	@Called(callID = "RemoteText.isTextBehind")
	boolean isTextFieldBehind()
	{
		boolean bRet = m_remoteEditorInfo.bText || m_remoteEditorInfo.bPhone;
		return bRet;
	}
	
	
	/**
	 * Identifies the target field. equals needs the exact class and compares the text flag, id,
	 * package, field name and class, not m_iAction or m_pos; another must be non-null because
	 * getClass is called on it.
	 */
	static public class RemoteBrief implements Serializable
	{
		int m_id;
		boolean m_bText = false;
		String m_strPackage = "";
		int m_iClass = 0;
		String m_strFieldName = "";
		int m_iAction = 0;
		
		public int m_pos= 0;
		
		@Override
		public String toString()
		{
			return String.format("pkg:%s;id=%d;name=%s;class:%d;type=%d",m_strPackage,m_id,m_strFieldName,m_iClass,m_iAction);
		}
		
		@Override
		public int hashCode()
		{
			return toString().hashCode();
		}

		void setField(String strName)
		{
			m_strFieldName = strName!=null ? strName : "";
		}
		
		public boolean equals(Object another)
		{
			boolean bRet = false;
			Class c1 = another.getClass();
			Class c2 = RemoteBrief.class;
			if (c1.equals(c2))
			{
				RemoteBrief  p = (RemoteBrief) another;
				bRet = this.m_bText==p.m_bText&&this.m_id==p.m_id && this.m_strPackage.equals(p.m_strPackage);
				bRet = bRet && this.m_strFieldName.equals(p.m_strFieldName) && (this.m_iClass==p.m_iClass);
			}	
			
			return bRet;
		}
	}
	
}
