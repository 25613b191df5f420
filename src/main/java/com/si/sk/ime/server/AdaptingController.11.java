package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;
import InputMethod.api.thirdparty.ipc.ServiceCommunication;
import InputMethod.api.thirdparty.ipc.inputConnection.stub.Utilities;

import CyleVel.com.CoreFacade;
import CyleVel.com.WordProcessingResult;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import java.util.ArrayList;
import services.com.emmiters.text_transmission.ICustomTextTransmitter;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.inject_auto;
import utils.resources.roleInView;

/**
 * Implements InputMethod services controller
 */
@SuppressLint("DefaultLocale")
@ModelController
@PassiveInstance
@roleInView(role="controller")

public class AdaptingController extends InputMethodService implements  IOnCommand, IOnSizeChanged,
IOnProcessingResult, View.OnTouchListener, IMainUIControllerSink,IBroadcastAcceptor {
	
	static InputMethodEnvelop sm_InputMethodInterface=null;
 		static CoreAdapter m_RalveNex;

		
	  static String sendedMonkeyWord_="";
	  /**
	   * Used only by isClosingChars.
	   */
	  final static char [] CLOSING_EXPRESSION= new char[] {'}',']',')','?','!',','};

	WordProcessingResult m_LastAmbResult, m_LastPreResult;
	WordProcessingResult  m_oLastComposedResult;
	
	
	ICustomTextTransmitter m_IExternalTextTransmitter= null;		
	RemoteTextConnector m_observerText = RemoteTextConnector.getInstance();
	
    @inject_auto 
    SkScreenManager m_ScreenManager=null;

	
	WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection();
	int lastCandiatesNumber_;

	WordsViewRenderer m_WordsRenderer;
	
	 /**
	  * 0 means the last commit ended a sentence or was a bare space.
	  */
	 long lastWordCommitTime_;  
	 int printedSymbolsNumber_;
  
	  
	  int m_lastCommitReason;
	  /**
	   * Jobs run only on a source-2 commit and are cleared on any other.
	   */
	  ArrayList<Runnable> m_onCommitWord;
	  String m_sPrevMonkeyWord;

	
		/**
		 * A non-empty word goes to the external transmitter if one is set, otherwise to the remote
		 * editor when there is an input connection. Words with correction signs are dropped. An
		 * empty word commits an empty string or finalizes composing with "".
		 */
		private void IC_ComposingText(String word,String sComposer)
		{
			InputConnection ic = getCurrentInputConnection();
			 if (word.length()>0){
	    		
				 if (!WordContainsCorrectionSigns(word)){
			  		 if (m_IExternalTextTransmitter!=null)
			  		 {
			  		    if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.lsnap", CoreFacade.DEBUG_PRINT.Format("IC_ComposingText->word is [%s]",word));
			  		  
			  		   
			  			 m_IExternalTextTransmitter.Composing(word);
			  			
			  		 }
			  		 else if (ic!=null)
			  		 {
			  			if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.editor", CoreFacade.DEBUG_PRINT.Format("IC_ComposingText->word is [%s] from %s",word,sComposer));

			  				
			  		     RemoteTextConnector.getInstance().sendingWordToRemoteEditor(word,false,"ic_composing");
			  			
			  		 }

				 }
				 else{
					 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.editor", CoreFacade.DEBUG_PRINT.Format("IC_ComposingText->word contains rubbish"));
				 }
			 }
			 else {
			  		 if (m_IExternalTextTransmitter!=null)
			  		 {
			  			m_IExternalTextTransmitter.Commit(word);
			  		 }
			  		 else if (ic!=null)
			  		 {
			  			 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.editor", CoreFacade.DEBUG_PRINT.Format("(*)IC_ComposingText->res.sWord is null"));
			  			
				    m_observerText.finalizeComposing("");
			  		 }
			}
		}
		
  
		
		

      
	  void CommitWord(String sW,String label,int iSource) 
	 {  m_sPrevMonkeyWord=null;	
	      if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("@[%s]Inside CommitWord->[%s]",label,sW));
		  InputConnection ic = null;

		  printedSymbolsNumber_ = 0;

		 m_lastCommitReason = iSource;
		 int lenWord = sW.length();
		 
		 RemoteTextConnector connector = RemoteTextConnector.getInstance();
		 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", " **********in  CommitWord ***************** iSource = " + iSource );
		 // A lone space skips trimming and autospace so it can be committed as a space.
		 if(sW.equalsIgnoreCase(" "))
		 {
			  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("SHIFT", CoreFacade.DEBUG_PRINT.Format("@[%s]Inside sW.equalsIgnoreCase()->[%s]",label,sW));
		 }
		 else
		 {
			 // Sources above 1 are trimmed. Source 0 gains a trailing space when autospace is on.
			 // Source 1 is left as given. lenWord was taken before any change and is used only by
			 // the autospace branch, where sW is still unchanged.
			 if(iSource > 1)
				 sW = sW.trim();
			 else if (iSource == 0 
					  && connector.isAutospace())
			 {
				if(lenWord>0 && ' '!= sW.charAt(lenWord-1) ) // Autospace issue
			      { sW = sW + " ";
			        if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", " **********in (' ' != sW.charAt(lenWord - 1)*****************");
			      }
		     }
		 }
		 

        if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("@[%s]Inside AFTER TRIM CommitWord->[%s]",label,sW));


		 // These resets run even when isReadyForWork() is false and nothing gets committed.
		 lastCandiatesNumber_ = 0;    

		 ResetCorrectionMode();
		 
		 
		if ( isReadyForWork() )
		{
	          sendedMonkeyWord_ = "";
	          
	 		 if (m_IExternalTextTransmitter!=null && sW !=null )
	 		 {
	 			 // The transmitter always receives the word with one trailing space, added only if
	 			 // missing; an empty word is sent empty.
	 			 String send= sW;
	 			int len = send.length();
	 			 if(len > 0 && sW.charAt(len-1) != ' ')
	 				 send += ' ';
	 			 
	 			 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im", "CommitWord=>m_iExternalTransmitter : " + send);
	 			m_IExternalTextTransmitter.Commit(send);
	 		 }
	 		 
	 		 UrgentSharedData.sm_iAmbigErrorCount=0;

			ic = getCurrentInputConnection();
	 		 // With an external transmitter, ic is cleared so the text goes out only through the
	 		 // transmitter and the input-connection branch is skipped.
	 		 if (m_IExternalTextTransmitter!=null)
	 			 ic = null;
			
			
			  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "Commit word ["  + sW + "]");

			if (sW.length()!=0) 
			{
				connector.isPreciseField();
				 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "= BEFORE  setBackgroundDrawable ");
				  
				CoreFacade.IWordProcessingCB m_IWPCB = m_RalveNex.m_IWPCB;

				  UrgentSharedData.sm_StateDescription.m_bSystemAssiatnce = false;  

					m_IWPCB.setPreferredLettersMode(false);

				
				if (sW.trim().length()>0)
				{
					boolean st =UrgentSharedData.sm_StateDescription.getPrecise() || UrgentSharedData.sm_StateDescription.isDefaultWorkflowType();
					UrgentSharedData.sm_StateDescription.AddWordUseStatistics(st);
				}
				  
				CharSequence [] beforeCursor = new CharSequence[1];
				  
				boolean bOpenToolbarInconized = false;
				  
				if(sW.equalsIgnoreCase(" ")==true)
					{
					   bOpenToolbarInconized = true;
					}
						  
					if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "= BEFORE if (ic != null)   ic = " +
							String.valueOf(ic) + "[" + sW +"]");
				  if ( ic!=null  )
				  {
				     if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "= in  if (ic != null) 1 ");
					   	
					 boolean bBlankBefore= SpaceBeforeCursorIsDetected(beforeCursor);
					 String sBefore="";
					 // beforeCursor[0] may be left null, in which case sBefore stays empty and the
					 // checks that depend on it are skipped.
					 try{	sBefore = beforeCursor[0].toString();
					 }catch(Exception e)
					 {
						 ;
					 }
					 
					
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "= in  sBefore =  1 "+ sBefore + " bBlankBefore = "+bBlankBefore );
					
					  
					  
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "= in  if (ic != null) 3 [" + sW  + "]");
					   
						   
			          // The count is taken before the punctuation adjustment below, so it uses the
			          // length as passed in.
			          sm_InputMethodInterface.charactersSent(sW.length()); 
						   
							int len =sBefore.length();
							 boolean enterPoint =false;
							
							if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("====TEXT BEFORE CURSOR len= %d",len));

				 if (!connector.isPreciseField() )
				 {
					 
					 
					  
					 if (len>0)
					 {
						 
						 char cLastClosing= sBefore.charAt(len-1);
						 char cFirst = sW.charAt(0);
						 
						 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("===LAST CHAR BEFORE %c first %c isLetter %s",
								 cLastClosing,cFirst,Character.isLetter(cFirst)));
								 
						 if (Character.isLetter(cFirst )){
							 
						 }
							 
					 }
							 
					 
					// word to be committed
					  int textLen=sW.length();
					  if (textLen>0) 
					  { 
						  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("!!!!!!!!!!!!!!    TEXT LEN>0"));

						  // The timestamp is cleared when the word ends in ". ", "? " or "! ", or
						  // when the word is a lone space. Any other word ending in a space
						  // records the commit time, e.g. "hello " stores the current millis and
						  // "end. " stores 0.
						  if (sW.charAt(textLen-1)==' ')
						  { 
							 if (textLen>1)
							 {
								 if (sW.charAt(textLen-2) == '.' || sW.charAt(textLen-2) == '?' || sW.charAt(textLen-2) == '!') 
								 {
									 lastWordCommitTime_=0;
								 }
								 else
								 {
									 lastWordCommitTime_=System.currentTimeMillis();
								 }
							 }
							 else
							 {
								  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "" );
								  
								 lastWordCommitTime_=0;
							 }
						     
						  }
					     
					  
					    
					    
						if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format(" @@@@@@@ CharAt %c ",sW.charAt(0)));
							  
						  boolean isChar = (sW.charAt(0)=='.' || sW.charAt(0)=='?' || sW.charAt(0)==','
								    || sW.charAt(0)=='!' ||sW.charAt(0)=='\'');
							boolean langNotToSpace= !(
										UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID.equals("FR")
										);
					 int lenBefore=0;
					 char c=' ', c1 = 0;
						 // Punctuation only pulls back over a blank when the current language id
						 // is not "FR". It also needs at least two characters before the cursor: a
						 // single space with a non-space before it. Two spaces in a row leave the
						 // text as is.
						 if( isChar &&  beforeCursor[0] != null && langNotToSpace)
							 {
						      lenBefore = beforeCursor[0].length();
						     if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "in (isChar && beforeCursor[0]!=null&&langNotToSpace) lenBefore =" + lenBefore);
							
							  if (lenBefore >1)
						      {
							   c=beforeCursor[0].charAt(lenBefore-1);
							   c1 = beforeCursor[0].charAt(lenBefore-2);
						      if (c==' ' && c1!=' ') 
							   {				 enterPoint=true;
								  
								    
							   }
						      }
						   }
					  }
						   
				  // The blank is deleted before the word is sent, so the punctuation lands right
				  // after the previous word. For example, with "word " before the cursor and "."
				  // committed, the text becomes "word. ". The prefix is then set to ".".
				  if (enterPoint)
				  {  
					  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "@@@INSERT POINT@@@");
					  
					  // remove the blank before the punctuation mark
					    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
		                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_DEL));
	                   sW = sW.trim() + " ";
	                  m_RalveNex.m_IWPCB.setPrefix(".");
				  }
				   int iLen = sW.length();
				   if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit",CoreFacade.DEBUG_PRINT.Format("@Word len %d",iLen));

				   if (m_selectCandidates!=null)
				   {
					   String sMonkey=m_selectCandidates.getMonkeyWord();
					   
				       if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("UNDO",CoreFacade.DEBUG_PRINT.Format("Monkey %s",m_sPrevMonkeyWord));
					   if ( sMonkey!=null && sMonkey.length()>0 )
					   { 
						   sMonkey=null;
							   m_sPrevMonkeyWord=sMonkey;
						 
						   
					       if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("UNDO",CoreFacade.DEBUG_PRINT.Format("Monkey %s",m_sPrevMonkeyWord));
					       
					   }
				   }
				   if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit",CoreFacade.DEBUG_PRINT.Format("CommitWord:Len=%d",iLen));
					  
				   }
				
				
				  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("Sending =[%s]",sW));
				  
				  // Only source 2 runs the queued commit jobs. Every other source discards them
				  // unrun, so a job queued before a different kind of commit is lost.
				  if (2 == iSource)
					{
						if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("GRAB_WORD", "CommitWord");
						DoJobList(m_onCommitWord, "CommitWord");
					}
					else{
					   m_onCommitWord.clear();
					}
					  
					
				  
				  RemoteTextConnector.getInstance().sendingWordToRemoteEditor(sW,true,"Commit word");
					  
					  
					  
				  // The prefix is cleared only when a blank was already before the cursor and the
				  // commit is just a space.
				  if(bBlankBefore)
				  if(sW.equals(" "))
					  UrgentSharedData.INTERFACES.m_IWPCB.setPrefix(null);
				  // The last composed and prediction results belong to the word just committed and
				  // must not carry over to the next one.
				  m_oLastComposedResult=null;
				  m_LastAmbResult=null;
				  m_LastPreResult=null;
				  
				 //AutoShift start
				    boolean isShift = UrgentSharedData.INTERFACES.m_IWPCB.get_Shift("CommitWord");
						
						 boolean charToShift = (sW.charAt(0)=='.' || sW.charAt(0)=='?'
											
											|| sW.charAt(0)=='!' ||sW.charAt(0)=='\'');
						 
						 // Auto-shift is considered only after a pulled-back punctuation mark. The
						 // else branch belongs to the inner condition. So a comma, or any mark
						 // when autocaps is off, still gets the upper-and-blank check.
						 // beforeCursor[0] is non-null here because enterPoint required it.
						 if (enterPoint)
						 { if( charToShift
					        	 && isAutocaps()
					             )
					         {
						         if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.e("SHIFT", "SHIFT BECAUSE enterPoint");

						        if (!isShift ) {
						        	UrgentSharedData.INTERFACES.m_IWPCB.forceShift("CommitWord 1");
						        }
						
					         }
						 
				          else if (ShiftBecauseUpperAndBlank(beforeCursor[0].toString(),sW))  // Shift BECAUSE BLANK plus upper before cursor
				                {    
							    if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("SHIFT", CoreFacade.DEBUG_PRINT.Format("@[%s]Inside UpperSignBeforeCursor()->[%s] get_Shift= %s",
						    			          label,sW,Boolean.toString(isShift)));

							       if (!isShift )
							    	        {
							    	        	 
							    	        	UrgentSharedData.INTERFACES.m_IWPCB.forceShift("CommitWord 2");
							    	        }
							       
							    	   if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("SHIFT", CoreFacade.DEBUG_PRINT.Format("@[%s]Inside UpperSignBeforeCursor()(2)->[%s] get_Shift= %s",
				    			          label,sW,Boolean.toString(isShift)));
							        
				                 }
					 	}
				  
				  //Shift processing end
				  
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.e("debug.commit", " shift = " +
				UrgentSharedData.INTERFACES.m_IWPCB.get_Shift("")+ 
				"enterPoint = " +
				enterPoint + " charToShift = " +charToShift
				 );
				  
				}
				
				 CoreFacade.DEBUG_PRINT.Format("2 showSpecialView iconiuzed->[%s]",
 								Boolean.toString(bOpenToolbarInconized));
			}// if (sW.length()!=0)
			  
						
		 }//if (isReadyForWork()) 
		
	}
	

  private boolean isClosingChars(char c)
  {
	  boolean bRet=false;
	  for(Character curr: CLOSING_EXPRESSION)
	  {
		  if ( curr==c)
		  { bRet=true;
		     break;
		  }
		  
	  }
	  
	  return bRet;
  }
  
  private boolean BelongsToSpecSymbols(char symbol)
  {
	  boolean bRet=false;
	  int len=UrgentSharedData.specSymbols_.length();
	  int i =0;
	  
	  // Only characters before the last two of specSymbols_ are compared. A string shorter than
	  // three characters never matches.
	  for(i=0; i<len-2; i++)
	  {
		  if (symbol == UrgentSharedData.specSymbols_.charAt(i))
		    { bRet=true;
		    break;
		    }
	  }
	  
	  return bRet;
	  
  }
  
  private boolean BelongsToSpecOptions(char symbol)
  {
	    boolean bRet=false;
	    int len=UrgentSharedData.specOptions_.length();
	    int i =0;
	  
	   // The last character of specOptions_ is never compared. An empty string makes the loop run
	   // zero times and returns false.
	   for(i=0; i<len-1; i++)
	   {
		  if (symbol == UrgentSharedData.specOptions_.charAt(i))
		    { bRet=true;
		     break;
		    }
	   }
	  
	  return bRet;
  }
  

	/**
	 * Correction mode 2 is cleared before mode 1.
	 */
	private void ResetCorrectionMode() {
	
		SetCorrectionMode(2, false);

		SetCorrectionMode(1, false);

	}

	
    @Override
    public void accept(Intent it) {

    }


     public void DismissWordsRendering(String label) {
			// One try covers all three steps, so if hiding the grid throws, the candidates and
			// renderer are not cleared.
			try {
						m_ScreenManager.hideView("words.grid");
			            m_selectCandidates.clear();
			            m_WordsRenderer.clear();
		 } catch (Exception ex) {
		
		 }
		
		
	}

	
	
    
    private void StartConnection( ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE request)
	throws Exception
    {
	}
     
     
	
	private void connectToBCast( ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE request) {

	}
	
	
	@Override
public String getAcceptedAction(){
		if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("override", " in getAcceptedAction");

		// role() returns the same string, so both must change together.
		return "sk.broadcast.listener.server.service_request";
	} 
	
	@Override
	public String role() {
	    if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("override", " in role");

		return "sk.broadcast.listener.server.service_request";
	}


	

	private void manageDisplayForNewClientEvent(EditorInfo ei) {
	
	}
	
	/**
	 * Unrecognised commands are ignored. A null command throws.
	 */
	void DispatchCommand(String sCommand,Bundle bundle)
	{ 
		  if (sCommand.equals(Utilities.COMMAND_INIT))
		  {
			  setICBasedRemoteInterface();
		  }
		  else if (sCommand.equals(Utilities.COMMAND_END_SESSION))
		  {
			  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im.intercept","SESSION_END=");
			  
			  UrgentSharedData.sm_StateDescription.m_EditConnection.EndRemoteUI();
			  UrgentSharedData.sm_StateDescription.m_EditConnection.uiHidden();
			  EndUISession();
		  }
		  else if  (sCommand.equals(Utilities.COMMAND_HIDE_UI))
		  {
			m_ScreenManager.dismiss();
		  }
		  else if (sCommand.equals(Utilities.COMMAND_RESTORE_UI))
		  {
			// An active UI recreates the screen. A failure while extracting text is logged and
			// does not undo the screen. An inactive UI only requests display "0".
			if (UrgentSharedData.sm_StateDescription.m_EditConnection.m_bUIActive){
				try
				{
					createScreen("RUI");
					try{
						handleExtractTextOptions();
					}
					catch(Exception e)
					{ if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.extract" ," exception in extracting text="+e.getMessage());
					}
					
				}
				catch(Exception e)
				{if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.exception", "354 Message = "+e.getMessage());
				}
			 }
			else{
					requestDisplay("0");
				}
		  }
	}


	@Override
	public InputMethodService.InputMethodSessionImpl onCreateInputMethodSessionInterface() {
		return (InputMethodService.InputMethodSessionImpl) super.onCreateInputMethodSessionInterface();
	}
	
}
