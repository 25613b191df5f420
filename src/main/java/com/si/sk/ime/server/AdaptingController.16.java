package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.ExtendedWordSearchInfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.si.sk.ime.server.additional.RemoteTextReplicatorView;
import com.sk.ime.wearable.R;
import java.util.HashMap;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.InjectWorker;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.ReflectedClass;
import utils.reflected.inject_auto;
import utils.resources.roleInView;

/**
 * Input method service acting as controller: it receives core results, candidate selection and
 * touch callbacks and passes them to the core, the candidate list and the remote text connector.
 */
@ModelController
@PassiveInstance
@roleInView (  role="controller" )
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService
implements IOnCommand, IOnSizeChanged, IOnProcessingResult,
 			View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor   {

	@inject_auto SkScreenManager m_ScreenManager=null;
	
	@InjectWorker ( referenceID="workers.cancellable_runner_factory" ) ICancellableRunnerFactory m_cancellableRunnerFactory;
	
	@InjectWorker ( referenceID="remote.text.view" ) IUnknownManagedView m_replicator;
	@CallRef (callID="Calls.ScreenManager.doRemoteCursor") IDynamicAction m_IRemoteCursorOn;
	
	private InputFieldCallback.DeleteCurrentWordDialog m_dlgDeleteWord;
	
	// word -> search info of the candidates offered for rendering
	HashMap<String,ExtendedWordSearchInfo>  m_mapSourceInfo4Rendering = new HashMap<String,ExtendedWordSearchInfo> ();

	// Static, so every instance of the service shares one core wrapper.
	static CoreAdapter m_RalveNex;

	WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection();
	
	
    // Runs a dynamic action later from a Handler, with the arguments fixed when the job is built.
    class PosponedActionExecutor implements Runnable { 
    	IDynamicAction  m_IAction;
    	Object []       m_args;
    			
    	/**
    	 * The arguments are copied into a new array, so later writes to the caller's array do not
    	 * change the deferred call. With no extra arguments, varargs gives an empty array, not
    	 * null; m_args stays null only when null is passed explicitly.
    	 */
    	public PosponedActionExecutor( IDynamicAction action, Object... args   ) {
    		 m_IAction = action;
    		 if ( args != null ) {
    		     m_args = new Object [ args.length ];
    		     for( int i=0;i<args.length;i++) {
    		    	 m_args[i] = args[i];
    		     }
    		 }
    	}
    	
        public @Override void run() {
           try {
   			 // Only CallExceptionWrapper is caught and printed; any other exception thrown by the
   			 // action reaches the Handler's looper.
   			 m_IAction.exec( m_args );
   		} catch (ReflectedClass.CallExceptionWrapper e) {
   			e.printStackTrace();
   		}
    	}
    }
    
    // Locks a word in the core, posted through a Handler so it runs after the current callback
    // returns.
    class LockWordJob implements Runnable {
    	 String m_sWord = "";
    	 LockWordJob( String s ) { m_sWord = s; }
    	 
         public @Override void run() {
         	CoreAdapter core = CoreAdapter.getInstance(null);
 			try {
 				// An empty string has length 0 and takes the else branch, so SetWord is called
 				// with "".
 				if ( (m_sWord.length() == 1) &&
 					 !(core.m_IWPCB.isLegalChar(m_sWord.charAt(0))) ) { // a single character the core does not accept
 					core.m_ICoreGate.FinalizeWP("Refused SetLockWordJob");
 					// The refused character is committed as plain text after the core's word
 					// processing is finalized, then the candidate rendering is dismissed.
 					RemoteTextConnector.getInstance().finishComposeAndCommit( m_sWord , "lockWordJ");
 					DismissWordsRendering( "Refused SetLockWordJob" );
 				} else {
 					core.ProcessResponse(core.m_IWPCB.SetWord(m_sWord, true));
 				}
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
         }
     }

   // After a word is chosen, decides whether the core must learn it or change its case, then
   // clears the candidates and schedules PostWordSelectedJob.
   class FinishComposingLoopBackJob  implements Runnable {
    	String m_strWord = "";
		ExtendedWordSearchInfo m_info;
    	 
    	FinishComposingLoopBackJob( String strWord, boolean bTrim ) {
    		// The info is looked up by the trimmed word when the job is built, not when it runs,
    		// so it reflects the map at posting time. m_strWord keeps the untrimmed text.
    		m_info = m_mapSourceInfo4Rendering.get( strWord.trim() );
    		m_strWord = strWord;
    	}
    	
		   @Override
		   public void run() {
		    	
				// Read before m_selectCandidates.clear() below, which would otherwise drop it.
				String monkey = m_selectCandidates.getMonkeyWord();
				// 0 means no change, 1 means the word was queued for adding in context, 2 means it
				// was accepted with forced caps.
				int iReason=0;
				String word = m_strWord.trim();
				// With no monkey word and a word that is not artificial, the reason stays 0 and
				// only the clearing below runs.
				if (   ( monkey == null || monkey.length() <=0 )&&
						!m_selectCandidates.isTheWordArtificial( word ) ) {
					// nothing to do
				} else {
					// Index 1 of the SearchAll result is read as dictionary membership.
					boolean isWordInDictionary = m_RalveNex.m_IWPCB.SearchAll( word  )[1];
					if ( !isWordInDictionary ) {
						 m_RalveNex.m_IWPCB.readyToAddInContext(  word   );
						 iReason = 1;
					} else {
						boolean bForced =   m_RalveNex.m_IWPCB.isForcedCaps();
						// Without rendering info, the core's forced-caps flag is kept as it is;
						// with info, the word must also have been rendered.
						if (  m_info != null ) {
							if (bForced && m_info.isWordRendered()  ) {
								bForced = true ;
						    } else {
						    	bForced = false;
						    }
						}
						
						String strSelected = m_selectCandidates.getSelectedWord();
		
						if ( bForced ) {
			                iReason = 2;	
		 				} else {
		 					 // the word is in the dictionary but differs in case from the candidates
		 					if ( ( word.equalsIgnoreCase(monkey) && !word.equals(monkey) ) ||
		 						 (  word.equalsIgnoreCase(strSelected) && !word.equals( strSelected ) ) ) {
		 					}
		 					boolean bChangeCase = false;
							if (bChangeCase ) {
								iReason = 2;
							    word = monkey;
		                    }
		 					
		 				} 
					}
				}
				
			     // Candidates and renderer are cleared whatever the reason. If the factory returns
			     // no runner, PostWordSelectedJob is skipped.
			     ICancellableRun runner=m_cancellableRunnerFactory.getRunner( PostWordSelectedJob.class );
			     m_selectCandidates.clear();
			     if ( m_WordsRenderer != null ) m_WordsRenderer.clear();
			     if ( runner != null ) {
					  runner.run( new PostWordSelectedJob( monkey, word, iReason  ),80);
				 }
		   }

    }
    
    
   class SelectWordLoopbackJob  extends FinishComposingLoopBackJob {
	   
	   SelectWordLoopbackJob( String strWord, boolean bTrim ) {
		   super( strWord, bTrim );
		   m_strWord = strWord;
	   }
	   
	   /**
	    * Order matters: explicit correction is reset before the base job clears the candidates.
	    * Then the untrimmed word goes to the remote editor, and only after the layout returns to
	    * normal is the chain finalized with the trimmed word.
	    */
	   @Override
	   public void   run() {
		   try {
			m_RalveNex.m_IWPCB.setExplictCorrection( -1 , false );
		} catch (CoreFacade.UnknownProcessingException e1) {
			e1.printStackTrace();
		}
		   super.run();
		   RemoteTextConnector.getInstance().sendingWordToRemoteEditor( m_strWord , true,  "SelectWordLoopbackJob" );
		   try {
			backToNormalLayout( false );
		} catch ( ReflectedClass.CallExceptionWrapper e1 ) {
			e1.printStackTrace();
		}
		 m_RalveNex.m_ICoreGate.forgetUndo();
          // Failures while finalizing the chain or setting the prefix are ignored.
          try {
              m_RalveNex.m_ICoreGate.FinalizeWordProcessingSetChain( m_strWord.trim() );
          	  m_RalveNex.m_IWPCB.setPrefix( m_strWord.trim()  );
          } catch (Exception e) {
          }
	   }
   }
   
	class InputFieldCallback implements IInputFieldCallback {
    	 
            @Override
            public void wordSelected(String str) { 
            	// new Handler() binds to the calling thread's Looper, so this must run on a thread
            	// that has one, normally the main thread.
            	Handler h =  new Handler();
            	m_selectCandidates.getSelectedWord();
            	h.post( new SelectWordLoopbackJob(str, false) );
            }
            @Override
            public void resetProcessing() {

               	Log.d( "select", "ResetProcessing" );

            	// Read before RebirthWP, so the new prediction depends on whether a word was being
            	// edited before the reset.
            	boolean  isProcessing = m_RalveNex.m_IWPCB.isEditingAWord();
            	m_RalveNex.m_ICoreGate.RebirthWP();
            	RemoteTextConnector.getInstance().removeCurrentlyTypedWord();
                DismissWordsRendering( "reset processing" );
                m_selectCandidates.clear();
                if ( isProcessing ) {
           			m_RalveNex.ProcessResponse(m_RalveNex.m_IWPCB.predictAnyWord());
                }
            }
            
            @Override
            public void setLockWord(String strTag) {
                Handler handler = new Handler();
                handler.post(  new LockWordJob( strTag ) );
            }

            @Override
            public void setLockDefaultWord() {
            	String strToLock = m_selectCandidates.getSelectedWord();
            	setLockWord(strToLock);
            }

            @Override
            public String getCurrentWord(){ 
				// Returns an empty string, not null, when no word is being edited.
				String res = m_RalveNex.m_IWPCB.isEditingAWord() ? m_selectCandidates.getSelectedWord() : "";
            	return res;
			}

            @Override
            public void terminate() {
                try {
                    m_RalveNex.m_ICoreGate.FinalizeWP("WP");
                    DismissWordsRendering("terminate");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
         
            
            @Override
            public void riseWord2Top( String str  ) {
               RemoteTextConnector.getInstance(). setNoFinishOnnFinal();
               DismissWordsRendering( "m_wordListener");
               CommitWord( str, "riseword2top", 2 );
               m_RalveNex.m_ICoreGate.forgetUndo();
               
               ExtendedWordSearchInfo ext;
               // When no word is being edited, the word is first set in the core and the fake
               // monkey info is used. A failure here abandons the action after the word is already
               // committed.
               if ( !m_RalveNex.m_IWPCB.isEditingAWord() ) {
               try {
					m_RalveNex.m_IWPCB.SetWord( str, true );
					ext =  m_RalveNex.m_IWPCB.getMonkeyWordFakeInfo(); // just not null
					  
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
               } else {
            	   // While editing, the rendered info is used, replaced by the fake monkey info
            	   // when str is the current monkey word. Exceptions here leave the map entry in
            	   // place.
            	   ext = m_mapSourceInfo4Rendering.get( str );
            	   try {
            	   if ( str.equals(    m_RalveNex.m_IWPCB.getMonkeyWord() )		) {
					ext = m_RalveNex.m_IWPCB.getMonkeyWordFakeInfo();
                   }
            	   } catch (Exception e) {

            	   }
				 
               }
               if ( ext != null && str != null) {
            	   int iRes = m_RalveNex.m_IWPCB.getRiseByPriorityPermission( ext );
            	   // A non-zero permission only shows a toast: -2 selects the misspelling message,
            	   // any other non-zero value the prediction message. Only 0 opens the
            	   // confirmation dialog.
            	   if ( iRes != 0 ) {
            		     String messageFormat=getResources().getString( 
            		    		 ( iRes == -2 )? R.string.refusing_rise_word_misspelling : R.string.refusing_rise_word_prediction );
            		     Toast toast = Toast.makeText( AdaptingController.this,
            		    		                       String.format( messageFormat, ext.getWord() ),
            		                                  Toast.LENGTH_LONG  );
            			 toast.show(); 
            	 	} else {
            	 		new RizeWordPriorityCurrentWordDialog( ext, str).show();
            	   }
               }
               
            }

            @Override
            public void deleteCurrentWord() {
            	// The word captured by the remote connector comes first; the selected candidate is
            	// the fallback.
            	String strGrabbed = RemoteTextConnector.getInstance().getCapturedWord();
          	    if ( strGrabbed == null ) {
          	       strGrabbed =  m_selectCandidates.getSelectedWord();
          	    }
            	DismissWordsRendering( "delete curr word" );
            	if ( strGrabbed != null ) {
            	boolean[] rr = m_RalveNex.m_IWPCB.SearchAll( strGrabbed );
            	// The confirmation dialog appears only for a word found in the dictionary.
            	if ( rr[1] ){
            		new DeleteCurrentWordDialog( strGrabbed ).show();
            	}
            	}
            }
            
            public void implementDeleteThisWord( String strGrabbed) {
            	// A null or empty word skips deletion, but word processing is still finalized and
            	// the chain broken.
            	if ( strGrabbed != null && strGrabbed.length()>0 ) {
               	    m_RalveNex.m_IWPCB.DeleteThisWord(strGrabbed);
            	    String str = "word removed: "  + strGrabbed;
                    Toast t = Toast.makeText(AdaptingController.this , str, Toast.LENGTH_LONG );
                     t.show();
                    m_RalveNex.m_IWPCB.Reset();
                    RemoteTextConnector.getInstance().finalizeComposing(strGrabbed);
                }
                try {
					m_RalveNex.m_ICoreGate.FinalizeWP( "delete curr word" );
				} catch (Exception e) {
				   e.printStackTrace();
				}
                m_RalveNex.m_IWPCB.BreakChain();
                
            	
            }

            @Override
            public void deleteThisWord( String strWord ) {
            	DismissWordsRendering( "delete curr word" );
            	if ( strWord != null ) {
                boolean[] rr = m_RalveNex.m_IWPCB.SearchAll( strWord );
            	if ( rr[1] ){
            		new DeleteCurrentWordDialog(  strWord  ).show();
            	  }
            	}
            }
            
            
            @Override
            public void mouseMode( int x) {
				try {
				 if ( m_RalveNex.m_IWPCB.isEditingAWord() ) {
					 String str = m_selectCandidates.getSelectedWord();
					 // A tap strictly inside the middle 30% of the display offers deletion instead
					 // of moving the cursor; with width 400 that is 140 < x < 260.
					 if ( x > m_ScreenManager.getDisplayWidth()*0.35 &&
						  x < m_ScreenManager.getDisplayWidth()*0.65 ) {
					    if ( m_RalveNex.m_IWPCB.canThisWordBeDeleted( str ) ) {
						   m_dlgDeleteWord = new DeleteCurrentWordDialog( str  ).show();
						   return;
					    }
					 }
				 }
				 
				
				 Log.d("cursor.move", "left "+m_replicator);
	  			 // Throws ClassCastException if the view is not a RemoteTextReplicatorView; the
	  			 // catch below only prints it.
	  			 RemoteTextReplicatorView replicator = (RemoteTextReplicatorView) m_replicator.getView(); 
	  			 replicator.moveCharsBasedOnXPos( x );
	  			 PosponedActionExecutor exec = new PosponedActionExecutor( m_IRemoteCursorOn );
	  			 Handler handler = new Handler();
	  			 // The remote cursor action runs 200 ms after the characters are moved.
	  			 handler.postDelayed(exec, 200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
     
            class DeleteCurrentWordDialog {
     		String   m_strTiltle="";
     		String   m_strMessage="";
     		String   m_sWord="";
     		AlertDialog m_dialog;
     		
     	            AlertDialog m_dlg;
     	            
     			DeleteCurrentWordDialog( String strWord ) {
     				m_sWord = strWord;
     			    m_strTiltle  = getResources().getString( R.string.confirm_word_delete);
     				m_strMessage = String.format( getResources().getString( R.string.word_delete_template), m_sWord );
     			}
     			
     			
     			DeleteCurrentWordDialog show() {
     				AlertDialog.Builder builder = new AlertDialog.Builder(AdaptingController.this);
     				
     				builder.setTitle(m_strTiltle);
     				builder.setMessage(m_strMessage);
     				builder.setPositiveButton( getResources().getString( R.string.yes ), new PositiveHandler());
     				builder.setNegativeButton( getResources().getString( R.string.no ), new NegativeHandler());

     				m_dlg = builder.create();     
     				
     				// A service has no activity window, so the dialog is attached to the
     				// keyboard's main view token as an attached dialog. FLAG_ALT_FOCUSABLE_IM
     				// keeps it from being treated as a target for this input method.
     				WindowManager.LayoutParams lp = m_dlg.getWindow().getAttributes();     
     				lp.token = UrgentSharedData.sm_ViewCollection.m_MainView.getWindowToken();     
     				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
     				m_dlg.getWindow().setAttributes(lp);     
     				m_dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );     
     				m_dlg.show();
     				
     				// The dialog closes by itself after 5000 ms if it has not been answered.
     				new Handler().postDelayed(new Dismiss(),5000);
     				// Returns itself so mouseMode can keep the dialog in m_dlgDeleteWord.
     				return this;
     			}
     			
     			public void dismiss() {
     				try {
         				   m_dlg.dismiss();
     				} catch (Exception e ) {
     					
     				}
     			}
     			
     			class PositiveHandler implements  android.content.DialogInterface.OnClickListener {
     				@Override
     				public void onClick(DialogInterface dialog, int which) {
     				   // The dialog is closed before the word is deleted and composing is
     				   // finalized.
     				   m_dlg.dismiss();
                       AdaptingController.InputFieldCallback.this.implementDeleteThisWord(m_sWord);
                       RemoteTextConnector.getInstance().finalizeComposing(null);

     				}
     			}
     			class NegativeHandler implements android.content.DialogInterface.OnClickListener {
     				@Override
     				public void onClick(DialogInterface dialog, int which) {
     				   m_dlg.cancel();
     				};
     			}
     			class Dismiss implements Runnable {
     		    @Override
     		    public void run() {
     		    	m_dlg.dismiss();
     				}
     		}   

     		
     			
     }
     
     
            class RizeWordPriorityCurrentWordDialog {
        		String   m_strTiltle="";
        		String   m_strMessage="";
        		String   m_sWord="";
        		ExtendedWordSearchInfo m_info=null;
        		String m_str=null;
        		AlertDialog m_dialog;
        		
        	           AlertDialog m_dlg;
        	            
        			/**
        			 * info must not be null, because getWord is called on it; riseWord2Top checks
        			 * this before building the dialog.
        			 */
        			RizeWordPriorityCurrentWordDialog(  ExtendedWordSearchInfo info, String str ) {
        			  m_info=info;
        			  m_str = str;
        				m_sWord = m_info.getWord();
        			    m_strTiltle  = getResources().getString( R.string.confirm_word_rizewordpriority);
        				// The message shows the word passed in, not the word from the info.
        				m_strMessage = String.format( getResources().getString( R.string.word_rizewordpriority_template), m_str );
        			}
        		
        			
        			void show() {
        				AlertDialog.Builder builder = new AlertDialog.Builder(AdaptingController.this);
        				
        				builder.setTitle(m_strTiltle);
        				builder.setMessage(m_strMessage);
        				builder.setPositiveButton( getResources().getString( R.string.yes ), new PositiveHandler());
        				builder.setNegativeButton( getResources().getString( R.string.no ), new NegativeHandler());

        				m_dlg = builder.create();     
        				
        				WindowManager.LayoutParams lp = m_dlg.getWindow().getAttributes();     
        				lp.token = UrgentSharedData.sm_ViewCollection.m_MainView.getWindowToken();     
        				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        				m_dlg.getWindow().setAttributes(lp);     
        				m_dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );     
        				m_dlg.show();
        				
        				new Handler().postDelayed(new Dismiss(),5000);
        			}
        			
        			
                    class PositiveHandler implements  android.content.DialogInterface.OnClickListener {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        				   // Priority is raised first, then the chain is finalized and the prefix
        				   // set with the same word.
        				   if (  m_info != null && m_str != null ) {
        				       m_RalveNex.m_IWPCB.rizeToTopByPriority( m_info  );
                               try {
            					m_RalveNex.m_ICoreGate.FinalizeWordProcessingSetChain(  m_str );
            					m_RalveNex.m_IWPCB.setPrefix( m_str );
                   			} catch (Exception e) {
                   				e.printStackTrace();
                   			}
        				    }
        				}
        			}
        			class NegativeHandler implements android.content.DialogInterface.OnClickListener {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        				   m_dlg.cancel();
        				};
        			}
        			class Dismiss implements Runnable {
        		    @Override
        		    public void run() {
        		    	try {
        		    	m_dlg.dismiss();
        		    	} catch  (Exception e ) {}
        				}
        		}   

        		
        			
        }
     

    };
   
	WordsViewRenderer m_WordsRenderer;

}
