package com.si.sk.ime.server;
import AndroidBridge.utils.ExceptionTracer;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import RalveNex.com.CoreAdapter;
import RalveNex.com.ICoreLoader;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.ExtendedWordSearchInfo;
import CyleVel.com.MotionControlBase;
import CyleVel.com.WordProcessingResult;
import CyleVel.com.interactions.Point2D;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Point;
import android.inputmethodservice.InputMethodService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import services.com.emmiters.text_transmission.ICustomTextTransmitter;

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
@roleInView(role="controller")

@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService  
								implements	IOnCommand
										  , IOnSizeChanged
										  , IOnProcessingResult
										  , View.OnTouchListener
										  , IMainUIControllerSink
										  ,  IBroadcastAcceptor 
{	

	/**
	 * Static, so every instance of this service shares one core adapter.
	 */
	static CoreAdapter m_RalveNex;

	@InjectService
	ICoreLoader m_ICoreLoader;

	@propertyRef(sharingID="MonekyWord.Display.LastAdded")
	IDynamicProperty m_ILastAddedChar;
	
	
	@CallRef(callID="Calls.ScreenManager.refershRemoteCursor")   
	IDynamicAction  m_IRemoteCursorRefresh;
	@InjectWorker(referenceID="workers.cancellable_runner_factory")
	ICancellableRunnerFactory m_cancellableRunnerFactory;
	
	public boolean fireKey(KeyEvent e)
	{
		return m_RalveNex.fireKey(e);
	}
	
	public boolean fireMotion(MotionControlBase.MotionVector e, Point2D relativeStart)
	{
		return m_RalveNex.fireMotion(e, relativeStart);
	}
	
	UIStateBuilder m_uiStateBuilder;
	
	private boolean DEBUGP_NEXT_PREDICTION = false; 

		
	HashMap<String, ExtendedWordSearchInfo>	m_mapSourceInfo4Rendering = new HashMap<String, ExtendedWordSearchInfo>();
	
	/**
	 * True when every char is a digit (Character.isDigit, so non-ASCII digits too) or appears in
	 * arrAdditionalSymbols. An empty label gives true. Example: "12-3" with {'-'} gives true,
	 * "12a" gives false.
	 */
	boolean isLegalForNumberBased(String label, char[] arrAdditionalSymbols)
	{
		char[] chars = label.toCharArray();
		
		for (char s : chars)
		{				
			if (!Character.isDigit(s))
			{
					boolean bSmbOk = false;
					for ( char symbol : arrAdditionalSymbols)
					{
						if (symbol == s)
						{
							 bSmbOk = true;
							 break;
						}
					}
					if (!bSmbOk)
					{
						return false;
					}				
			}
		}
		return true;
	}	
	
	ICustomTextTransmitter m_IExternalTextTransmitter = null;
	@inject_auto
 	SkScreenManager m_ScreenManager = null;


	WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection(); 
	WordsViewRenderer 	m_WordsRenderer;	
	
	/**
	 * Exceptions are logged and swallowed, so a render failure never aborts composing. Cause 0
	 * here; next-word lists use cause 1.
	 */
	private void renderThisWord(List<String>  lst)
	{
		try {
			renderWordList(lst, 0);
		 } catch (Exception e) {
		  if (CoreFacade.DEBUG_PRINT.USE_LOG)  CLog.d("debug.exception","204 Message = " +e.getMessage());
		  if (CoreFacade.DEBUG_PRINT.USE_LOG)  CLog.e("debug.words",CoreFacade.DEBUG_PRINT.Format("ComposingText.Exception->[%s]", e.getMessage()));
		 }
	}

	
	private boolean m_bPredictingNextWord;
	private boolean m_bPredictingNextWordForUndo;
	private boolean m_bNoIC_Compose;
	
	ArrayList<Runnable> m_onICComposingText;
	int m_lastCommitReason;
	
	/**
	 * Builds and renders the candidate list for the current word and sends the chosen word to the
	 * editor. Nothing past the renderer clear runs until the core loader is ready.
	 */
	void ComposingText(WordProcessingResult res, String sLabel, boolean bUpdateEditor) throws CoreFacade.UnknownProcessingException
	{ 
		
		if( !m_RalveNex.m_IWPCB.isEditingAWord())
		{	
			m_WordsRenderer.clear();
		}
	
		if (m_ICoreLoader.isReady()) {
			// A pending PostWordSelectedJob is cancelled so it does not run against the word now
			// being composed.
			ICancellableRun runner = m_cancellableRunnerFactory.getRunner(PostWordSelectedJob.class);
			if (runner != null)
			{
				runner.cancel();
			}
			
			DismissColorPickerView();		
	
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.v("debug.lsnap","************* in  ComposingText  2**********");

			String monkey = m_RalveNex.m_IWPCB.getMonkeyWord();
			int lenMonkey = monkey.length();
			
			// An empty word that is not a next-word prediction clears the editor's composing text
			// with "" and hides the list.
			if(lenMonkey == 0 && res.resCurrent != WordProcessingResult.Result.NextWordPrediction)
			{	
				sendWordToRemoteEditor(bUpdateEditor, "");
				DismissWordsRendering("ComposingText");		
				
			}
			else
			{
				RemoteTextConnector remoteText = RemoteTextConnector.getInstance();
				// Password and numeric fields get the raw word and finalize it; no candidate list
				// is built for them.
				if ((remoteText.isPasswordField() || remoteText.isNumeric()) && monkey != null && monkey.length() > 0)
		         {	 
					lenMonkey = monkey.length();
					String sW = monkey;
		
					RemoteTextConnector.getInstance().sendingWordToRemoteEditor(sW, true, "pass||num");					
					try
					{
						m_RalveNex.m_ICoreGate.FinalizeWP("wp");
					}
					catch(Exception e)
					{					
						e.printStackTrace();
					}
					
		         } // password or numeric field
				else
				{	
					if(CoreFacade.DEBUG_PRINT.USE_LOG) 
						CLog.v("debug.lsnap","************* in  ComposingText  3.5**********"); 
					
					String sWord = res.sWord;
		
					if(CoreFacade.DEBUG_PRINT.USE_LOG) 
						CLog.v("debug.lsnap","************* in  ComposingText  4**********");

					if(CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.v("debug.lsnap","************* in  ComposingText 4**********");

					List<ExtendedWordSearchInfo> list = UrgentSharedData.INTERFACES.m_IWPCB.getExtendedSearchInfo();

					// A lone artificially built entry counts as no suggestions: the list is
					// cleared and also takes the empty-list dismiss below.
					if(list.size() == 1 && list.get(0).getWhereFound() == ExtendedWordSearchInfo.ARTIFICIALLY_BUILT )
					{
						DismissWordsRendering("only artif");
						list.clear();
					}
					if(list.size() == 0)
					{
						DismissWordsRendering("empty list");
					}
					
					// numeric fields keep only the suggestions without letters
					if(remoteText.isNumeric() )
					{
						// Matches are gathered first and removed afterwards, because removing from
						// list inside this for-each would throw ConcurrentModificationException.
						LinkedList<ExtendedWordSearchInfo> containLetters =  new LinkedList<ExtendedWordSearchInfo>(); 
						for (ExtendedWordSearchInfo si: list)
						{
							String s = si.getWord();
							char [] chars = s.toCharArray();
							for(char c:chars)
							{
								if(Character.isLetter(c))
								{
									containLetters.add(si);
									break;
								}
							}
						}
							list.removeAll(containLetters);
					}			
				
					m_mapSourceInfo4Rendering.clear();
					try {
						Object o = m_ILastAddedChar.get();
						// A null or non-Character value throws here; the catch logs it and the
						// import is skipped for this call.
						char cLastAdded = (Character)o;
						m_selectCandidates.importSortedCandidatesList(list, monkey,  m_mapSourceInfo4Rendering, cLastAdded);
					} catch (Exception e) {				
						ExceptionTracer.dumpExceptionReport(e, "importSortedCandidatesList:\t");
						e.printStackTrace();
					} 
		
			
					List<String> listSelectedWords   = m_selectCandidates.getExportList();
					try {
						// Reset after use so the next call does not see the same last-added char
						// again.
						m_ILastAddedChar.set('\0');
					} catch (ReflectedClass.CallExceptionWrapper e1) {				
						e1.printStackTrace();
					} 
				
				
					if(CoreFacade.DEBUG_PRINT.USE_LOG) 
					{
						CLog.v("STATISTICS"," AFTER GAMES:LIST :" + listSelectedWords.toString());
					} 
					
					
				    String wordToTransfer = m_selectCandidates.getSelectedWord();
					// The list is shown only for non-password, non-autocomplete fields with a
					// non-empty word.
					if(!remoteText.isPasswordField() && res.sWord.length() > 0  && !remoteText.isAutocomplete())
					{
						m_ScreenManager.openDisplaySessionForView("word.list");
						m_ScreenManager.openDisplaySessionForView("words.grid");
						renderThisWord(listSelectedWords);
					}
								
					// Next-word predictions only render candidates and never send text to the
					// editor.
					if(! res.resCurrent.equals(WordProcessingResult.Result.NextWordPrediction))
					{	
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{
							CLog.d("shimi12", " in ComposingText  m_lastCommitReason = " + m_lastCommitReason + " sWord = " + sWord);
						} 
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{
							CLog.d("shimi12", " in ComposingText  m_lastCommitReason = " + m_lastCommitReason + " sWord.length() " + sWord.length());
						} 
						// checkForAutoAdd resets m_lastCommitReason, so after one call this branch
						// is skipped until a new reason is set.
						if(m_lastCommitReason != -1)
						{
							checkForAutoAdd(res);
						}

						if(CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("GRABBING", CoreFacade.DEBUG_PRINT.Format("before IC_COMPOSING_TEXT external transmnitter %s ", String.valueOf(m_IExternalTextTransmitter)));
					
						sendWordToRemoteEditor(bUpdateEditor, wordToTransfer);
						
						if (wordToTransfer.length() == 1) {
						  // Runs only when the word sent is a single char.
						  m_ScreenManager.invalidateKey(6);
						}
						
						if(CoreFacade.DEBUG_PRINT.USE_LOG) 
							CLog.v("debug.lsnap","*************after ic_composing**********");	
					}
				} // else - not a password or numeric field
			}
		}
		
	}


	private void checkForAutoAdd(WordProcessingResult res) {
			// A space is auto-added only for a non-empty word with commit reason 2.
			if(res.sWord.length() > 0 && m_lastCommitReason == 2)
			{	
				if(!(m_bPredictingNextWordForUndo  && m_bPredictingNextWord ))
				{  	res.sWord.charAt(0);
					boolean bNotAddSpace = false;
				 	boolean isInMiddle = false;
				 	boolean IsSymInLeft = false;
					boolean IsBlankInLeftAndNotInR = false; 
			    	char letterB =0, letterA =0;
					try 
					{
						 // 2 chars to know whether a blank or a symbol
						 // stands to the left of the cursor
						CharSequence textB = getCurrentInputConnection().getTextBeforeCursor(2, 0);
						 if( textB.length() > 0)
							      letterB =  textB.charAt(textB.length()-1);
						 CharSequence textA = getCurrentInputConnection().getTextAfterCursor(1, 0);
						 if( textA.length() > 0)
				     		  letterA =  textA.charAt(0);									 
						 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("shimi14","in leterB =  " +  letterB + " leterA = " + letterA);
						 // With no text before the cursor letterB stays 0, none of the rules below
						 // run, and the space is added.
						 if(letterB != 0)
						 {
							 // Any non-letter on the left, including whitespace and digits, sets
							 // this flag, so a blank on the left alone already suppresses the
							 // space.
							 if(!Character.isLetter(letterB)) IsSymInLeft = true;
							 if(letterA != 0)
							 {
								 if( Character.isWhitespace(letterB) == false && Character.isWhitespace(letterA)  == false)
									 isInMiddle = true;
								 if( Character.isWhitespace(letterB) && Character.isWhitespace(letterA)  == false)
									 IsBlankInLeftAndNotInR = true;
							 }
							 boolean isSymbolsModeKeyboardLayout = !(this.m_uiStateBuilder.getUiState().getMode().equals(UIState.mode.letters));
					    	// Any one of these conditions suppresses the automatic space.
					    	if((isInMiddle || IsSymInLeft || IsBlankInLeftAndNotInR  || m_bPredictingNextWordForUndo   || RemoteTextConnector.getInstance().getLockComposingTextRequest()   || UrgentSharedData.isAutoSpace() ==  false  || isSymbolsModeKeyboardLayout))
					    	{												
								 bNotAddSpace = true;
					    	}					
						 }
					}
					catch(Exception  e)
					{  }
					if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("shimi14","in isInMiddle =  " + isInMiddle + " IsSymInLeft = " + IsSymInLeft + " IsBlankInLeftAndNotInR " + IsBlankInLeftAndNotInR 
							+  " m_bPredictingNextWordForUndo = " + m_bPredictingNextWordForUndo);
					if(!bNotAddSpace)
					{
					  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.words","in bAddSpace ");
					  try {
							// The external transmitter takes precedence; the input connection is
							// used only when m_bNoIC_Compose is false.
							if(m_IExternalTextTransmitter != null)
								m_IExternalTextTransmitter.Commit(" ");			
							else if(!m_bNoIC_Compose)
								getCurrentInputConnection().commitText(" ", 1);
	
						} catch (Exception e) {
						}							   
					}
				  }
				} // AUTO ADD
	
		// While predicting for undo, the commit reason is kept, so a later call can still
		// auto-add. Otherwise it resets to -1, so an auto-add happens at most once per commit.
		if ( ! m_bPredictingNextWordForUndo)
		{
			m_lastCommitReason = -1;
		}
	}


	private void sendWordToRemoteEditor(boolean bUpdateEditor,
			String wordToTransfer) {
		if(!RemoteTextConnector.getInstance().getLockComposingTextRequest() )
		{
			// Sends when input-connection composing is allowed or an external transmitter is set.
			if(!m_bNoIC_Compose || (m_IExternalTextTransmitter !=null))
			{
			 if(CoreFacade.DEBUG_PRINT.USE_LOG)
				 CLog.d("GRABBING", CoreFacade.DEBUG_PRINT.Format("IC_COMPOSING_TEXT  word %s    predicting next %s ", String.valueOf(wordToTransfer), String.valueOf(m_onICComposingText), String.valueOf(m_bPredictingNextWordForUndo)));
			 if(CoreFacade.DEBUG_PRINT.USE_LOG)
			   CLog.v("debug.lsnap","************* wird 4composing**********" + wordToTransfer); 		  
			
	        // While m_bPredictingNextWordForUndo is set, neither the jobs nor the editor update
	        // run.
	        if(wordToTransfer != null && ! m_bPredictingNextWordForUndo)
	        {			        	  
	     	 	try {	     	 	 				     	 	 	
		     	 	 if(CoreFacade.DEBUG_PRINT.USE_LOG)   CLog.d("GRAB_REMOVE_REG",CoreFacade.DEBUG_PRINT.Format("IC_COMPOSING_TEXT  removing composing region")  );
		     		 // The queued jobs run before the composing text is set; if one throws, it is
		     		 // logged and composing still goes ahead.
		     		 DoJobList(m_onICComposingText, "CompoingText");			         			
		     	     }
	     	 	catch(Exception  e)
	     	 	{
	     	 	 if(CoreFacade.DEBUG_PRINT.USE_LOG)   CLog.d("GRABBING",CoreFacade.DEBUG_PRINT.Format(" DoJobList->Exception %s      ", e.getMessage())  );
	     	 	}
	     	 			       
				// With bUpdateEditor false the jobs above still run; only the editor update and
				// Say are skipped.
				if(bUpdateEditor)
				{ 
					IC_ComposingText(wordToTransfer,"ComposingText");
					Say(wordToTransfer);
				}
	        }
			}
		}
	}
	
	private void renderWordList(List<String> list, int iCause) throws Exception
	{
		

		m_selectCandidates.getSelectedWord(); 
		
		// A null or empty list clears the renderer and shows nothing.
		if(list == null || list.size() == 0 )
		{
		 	 m_WordsRenderer.clear(); 			  						 
			return;
		}

		ViewGroup view = (ViewGroup) m_ScreenManager.displayView("word.list");
		int iSize = list.size();
		if (iSize > 20)
		{
			iSize = 20;
		}
		String[] words = new String[iSize];
		List<String> lstKinKat = list;
		String[] words1 = lstKinKat.toArray(words);

		if(m_WordsRenderer == null)
		{
			m_WordsRenderer = new WordsViewRenderer(view, this, new InputFieldCallback()); 

		}

		m_WordsRenderer.setCause(iCause);
		m_WordsRenderer.setWords(words1);
	}

	/**
	 * True when any char is '\0'; an empty word gives false.
	 */
	private static boolean WordContainsCorrectionSigns(String sWord)
	{
		boolean bFound = false;
		int len = sWord.length();
		for(int i = 0; i < len; ++i)
		{
			if(sWord.charAt(i) == '\0')
			{
				bFound = true;
				break;
			}
		}
	    return bFound;
	}
	
    private void PrintCandidates(String[] arrCandidates)
    {    	
    	if(arrCandidates != null && arrCandidates.length != 0)
    	{
    		for(int i = 0; i < arrCandidates.length; ++i)
    		{
    			if(arrCandidates[i] != null && CoreFacade.DEBUG_PRINT.USE_LOG)
    				CLog.d("debug.words",CoreFacade.DEBUG_PRINT.Format("[%d] -- [%s]", ((Integer)(i + 1)), arrCandidates[i]));
    		}
    	}
    	else
    	{    		
    		if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.words",CoreFacade.DEBUG_PRINT.Format("*** No candidates ***"));
    	}
    }       
         
    /**
     * Returns 0 when either argument is null or measuring throws; the width is truncated to int.
     */
    private static int GetWidth(TextView txt, String sWord)
    {
    	int width = 0;
    	if(txt != null && sWord != null)
    	{
        	try {
    	    	width = (int)txt.getPaint().measureText(sWord);    		
    		} catch (Exception e) {
    			if(CoreFacade.DEBUG_PRINT.USE_LOG)  CLog.d("debug.exception","205 Message = " +e.getMessage());
    			if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.words","GetWidth->Exception " + e.toString());
    		}
    	}
    	return width;
    }
      
    /**
     * Returns the index range inside the first "(" and the first ")", end exclusive, or null.
     * Example: "ab(cd)e" gives x=3, y=5.
     */
    private Point GetSelection(String sWord)
    {
    	Point selection = null;
    	if(sWord != null && sWord.length() != 0)
    	{
    		int left = sWord.indexOf("(");
    		if(left != -1)
    		{
    			int right = sWord.indexOf(")");
    			if(right != -1)
    			{
    				selection = new Point();
    				selection.x = left + 1;
    				selection.y = right;   			
    			}
    		}
    	}
    	return selection;
    }    
   
    /**
     * True only when every char is '\0'; an empty word gives false. Example: "\0\0" gives true,
     * "\0a" gives false.
     */
    private boolean IsFullMonkey(String monkey)
    {
        boolean bFullMonkey = false;
        if(monkey == "" || monkey.length() == 0)
        	return bFullMonkey;
        
        int count = 0;
        char chWild = '\0'; 
        for(int i = 0; i < monkey.length(); ++i)
        {           
            chWild = monkey.charAt(i);
            if(chWild == '\0')
            	++count;            
        }
            
        if(count == monkey.length())
        	bFullMonkey = true; 
        
        return bFullMonkey;        
    }
    
    
    /**
     * Converts size in the given TypedValue unit to whole pixels, truncated. Example: dip 10 at
     * density 2.0 gives 20. Returns 0 when there are no resources.
     */
    int GetPixels(int unit, float size){
    	int pixel=0;
    	Resources r = AppContextHolder.get().getResources();
    	if(r!=null){
    		DisplayMetrics metrics = r.getDisplayMetrics();
    		pixel=(int)TypedValue.applyDimension(unit, size, metrics);
    	}
    	return pixel;
    }
 
 
  @Override
  public void onResultNextWordPredicted(WordProcessingResult res)
  {
      ArrayList<ExtendedWordSearchInfo> options = m_RalveNex.m_IWPCB.getExtendedSearchInfo();
      List<String>   nextWordList = new LinkedList<String>();
      if(this.DEBUGP_NEXT_PREDICTION)   Log.d("debug.next_word", "NEXT WORD option size" + options.size());
      if(options.size() == 0)
      {
    	  return;
      }
	  m_ScreenManager.openDisplaySessionForView("word.list");
	  m_ScreenManager.openDisplaySessionForView("words.grid");      
      for(ExtendedWordSearchInfo info : options)
      { 
         String strWord = info.getWord();
    
         if(nextWordList.contains(strWord))
        	 continue;
         nextWordList.add(info.getWord());
         // The check runs after the add, so at most 11 distinct words are kept; duplicates are
         // skipped before counting.
         if(nextWordList.size() > 10)
         {
        	 break;
         }
		
      }	
      try {
		renderWordList(nextWordList, 1);
      } catch (Exception e) {			
		e.printStackTrace();
      }   
 }
  
	
  @Override
  public void OnResultWordFound(WordProcessingResult res) 
  {
	 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.workflow",CoreFacade.DEBUG_PRINT.Format("OnResultWordFound  role=%d", res.m_indexOfWP));
	 UrgentSharedData.sm_bWordCompletion = false;
	 try {
		ComposingText(res, "OnResultWordFound", true);
	} catch (CoreFacade.UnknownProcessingException e) {
		
		if(CoreFacade.DEBUG_PRINT.USE_LOG)  CLog.d("debug.exception","209 Message = " +e.getMessage());
	}
	try {
		// The cursor refresh runs even when ComposingText threw.
		m_IRemoteCursorRefresh.exec();
	} catch (ReflectedClass.CallExceptionWrapper e) {
		e.printStackTrace();
	}
	 
  }

  @Override
  public void OnRewind(WordProcessingResult res) throws CoreFacade.UnknownProcessingException 
  {
	  TerminateCandidates();
	  
	 RemoteTextConnector  remoteText = RemoteTextConnector.getInstance();
	 // In password fields a rewind only deletes one char and clears the list; nothing is
	 // recomposed.
	 if(remoteText.isPasswordField())
	 {
		 remoteText.backSpace();
		  m_WordsRenderer.clear();		
	  } 
	  else
		  ComposingText(res, "Rewind", true);
  } 
  
  /**
   * Adds the view's screen offset to pt in place and returns the same object. Example: view at
   * (100,300), pt (5,5) becomes (105,305).
   */
  Point2D relateToView(Point2D pt, View v)
  {

	   int[] location = new int[2];

	  // location[0] = x, location[1] = y on screen
	  v.getLocationOnScreen(location);

    pt.x += location[0]; 
    pt.y += location[1];
    return pt;
  }

	   @Override
	   public  void OnSpecialSymbol(final WordProcessingResult res)
	   {
		   CommitWord(res.sWord,"6", 2);
	   }
		   
	  @Override
	  public int QueryIndex()
	  {
		 return 0;
	  }
	}
