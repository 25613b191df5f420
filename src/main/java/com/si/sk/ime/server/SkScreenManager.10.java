package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;

import CyleVel.com.CoreFacade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.si.sk.ime.server.UIUtilities.Visits;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import utils.reflected.CallRef;
import utils.reflected.Called;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.InjectWorker;
import utils.reflected.ReflectedClass;
import utils.reflected.propertyRef;
import utils.resources.roleInView;

/**
 * This class is responsible for adding, removing, hiding, showing views which
 * are parts of screen.
 */
@roleInView(role="manager")
public class SkScreenManager implements INewStateUpdated {

	/**
	 * Static, so every instance shares the same holder registry.
	 */
	static LinkedHashMap<String, PopupHolder>   m_mapHolders =   new LinkedHashMap<String, PopupHolder> (); 
	LayoutInflater	m_inflater  = null;
	
	Context m_Context ;
	float m_fDisplayHeight  = 0;
	float m_fDisplayWidth   = 0;
	
	@InjectWorker(referenceID="workers.display")
	IDisplay               m_IDisplay;
	
	@propertyRef (sharingID = "config.properties.uiState")
	IDynamicProperty       m_IUIState ;
	
	@CallRef(callID="Calls.ScreenManager.isWatchRound")
	IDynamicAction         m_askIsWatchRound ;
	
	@propertyRef (sharingID = "properties.ScreenManager.rep_pos")
	IDynamicProperty<String>       m_propertyReplicatorPos ;
	
	UIState        m_uiState ;	
	MultiPopupHolder m_mainKb = new MultiPopupHolder();
	
	List<PairDependence>  m_listPairDependences = new LinkedList<PairDependence>();
	boolean m_bShowTextHistory = true;
	
	List<PopupHolder> m_listRestore = new LinkedList<PopupHolder>();
	LinkedHashMap<String, IUnknownManagedView> m_unknownManagedViews  = 
			new LinkedHashMap<String, IUnknownManagedView>();
	
	protected float m_fWordsViewHeight  = 0 ;

	PopupHolder m_loadingBePatient = new PopupHolder();
	
	public void  restoreViews(  )
	{
	  // Each saved view is shown again in its existing container, in saved order.
	  for (IUnknownManagedView v : m_listSave)
	  {
	    displayCustomManagedViewInExisting ( v ) ;
	  }
	}
	
  List<IUnknownManagedView> m_listSave =  new LinkedList<IUnknownManagedView>(); 
  String getSaveKey()
  {
    // The key is built from the toString of the docking, size and split states, in that order.
    return String.format( "layout.%s.%s.%s",
                          m_uiState.getDocking().toString(),
                          m_uiState.getSize().toString(),
                          m_uiState.getSplit().toString()) ;
  }
  
  void keepLayout()
  {
    if((m_uiState.getSplit().equals(UIState.split.split ))==false)
    {
      getSaveKey();
    }
  }
  
  @Called(callID="Calls.ScreenManager.setZeroCenterRad")
  void setZeroSectorRadius(int nPixels)
  {
    CoreAdapter.getInstance(null).m_IMotionProcessor.setCenterRadius(nPixels);
  }
  
  @Called(callID="Calls.ScreenManager.resetZeroCenterRad")
  void resetZeroSectorRad()
  {
    // The default centre radius is 30 scaled by the display resolution, so a resolution of 2.0
    // gives 60.
    CoreAdapter.getInstance(null).m_IMotionProcessor.setCenterRadius(
                          30.0f * m_IDisplay.getResolution() ) ;
  }
  
  void restoreOnStateChange() 
  {
    for(PopupHolder h : m_listRestore)
        h.restoreOnScreen();
    // Cleared so that each holder is restored only once per state change.
    m_listRestore.clear();
  }
	
  boolean isIconized() 
  {
    boolean bRes = false;
    PopupHolder holderIcon = m_mapHolders.get("iconized.view");
    PopupHolder holderCursor = m_mapHolders.get(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
    // The non-short-circuit | evaluates both operands. A holder that is not registered counts as
    // not shown.
    bRes =                     ((holderIcon==null) ? false: holderIcon.isShown() )   
                             | ((holderCursor==null) ? false: holderCursor.isShown() ) ;
    return bRes;
  }

  public void setShowTextHistory(boolean value) 
  {
    m_bShowTextHistory = value;
    // The text view is displayed again so the new history flag takes effect at once. Nothing
    // happens if it is not registered.
    IUnknownManagedView IUnk = m_unknownManagedViews.get("remote.text.view") ;
    if ( null!=IUnk )
      implementDisplayManagedView( IUnk ) ;
  }

  public boolean getShowTextHistory()
  {
    return m_bShowTextHistory ;
  }
	
	
	@Called(callID="Calls.ScreenManager.CaseChanged")
	void caseChanged()
	{
		// In precise mode only the symbol holder is redrawn, and it must already be registered
		// because the lookup result is used without a null check.
		if ( isPrecise() )
		{
			PopupHolder holder = m_mapHolders.get( "symbol.min.half.view" );
			holder.m_contentView.invalidate() ;
			
		}
		else
		{
			Collection<PopupHolder> holders = m_mapHolders.values() ;
			for (PopupHolder holder : holders)
			{
				if (holder.isShown())
				{
					holder.m_contentView.invalidate() ;
				}
			}
		}
	}

	class RefreshCustomViews implements  Runnable 
	{

		@Override
		public void run() {
			refreshCustomViews();

		}
		
	}

	public int getWordsViewHeight() 
	{
		// The fractional part is truncated.
		return( (int) m_fWordsViewHeight );
	}
	void removeDependencies()
	{
		for(PairDependence dep: m_listPairDependences)
			dep.remove();
		// Cleared after every dependence has removed itself, so none is removed twice.
		m_listPairDependences.clear();
		clearCompositeDependencie();
	}
	
	int checkConfig()
	{
		String currentHandlerAlias = null;
		UIState uiState =null;
		if(true)
		{
			try {
				 uiState = (UIState) m_IUIState.get(); 
				 currentHandlerAlias  = uiState.getHandlerAlias();
			} catch (ReflectedClass.CallExceptionWrapper e1) {
				e1.printStackTrace();
			}
			// "mini" is tested first, so an alias containing both words gives 1. Any other alias,
			// or a failed state read, gives -1.
			if(currentHandlerAlias!=null && uiState!=null)
			  if(currentHandlerAlias.contains("mini"))
					return 1 ;
			  else if(currentHandlerAlias.contains("letters"))
				  return 0 ;
		}
		return -1 ;
	}

	boolean isLandscape()
	{
		// A square display counts as not landscape.
		return m_fDisplayWidth > m_fDisplayHeight ;
	}


	class WordViewWakeUp extends VisualActionHook
	{

		WordViewWakeUp(PopupHolder holder)
		{
			super(holder);
		}
		
		
		
		@Override
		public void run() 
		{
			SkTextView.wakeUp((ViewGroup)m_holder.m_contentView) ;
			// Custom views refresh 50 ms after wake-up, posted on the looper of the calling
			// thread.
			new Handler().postDelayed(new RefreshCustomViews(), 50);
			
		}
		
	}
	
	abstract  class VisualActionHook implements  Runnable 
	{

		VisualActionHook(PopupHolder holder)
		{
			m_holder = holder;
		}
		PopupHolder m_holder ; 

		
	}

	public void invalidateKey(int keyId) {
		Collection<ViewGroup> views = m_mainKb.m_views.values();
		for(View v : views)
			v.invalidate();
		
	}
	
	
	@SuppressLint("NewApi")
	void createFullOptionsView( View.OnClickListener sizeMenuClickListener  ) throws Exception
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.specview", "in CreateFullOptionsView ");
		 
		View view =  displayView("keyboard.size.menu") ;

		UIStateBuilder stateBuilder = SKApplication.getInstance().getUIStateBuilder() ;
		String[] currentConfig = stateBuilder.getConfigParameters("state_parameters") ;
		View aView;
		// A null configuration skips all visibility changes and the options are built as inflated.
		if(currentConfig != null)
		  if(currentConfig[0].equals("watch"))
		  {
		    // 8 is View.GONE and 0 is View.VISIBLE. On a watch configuration most size options are
		    // hidden, and only the low full-docked or mini option is offered, depending on
		    // visibility.
		    aView = view.findViewById(R.id.full_docked_high_visible);
		    if (aView!=null)
		      aView.setVisibility(8);

		    aView = view.findViewById(R.id.medium_high_visible);
		    if (aView!=null)
		      aView.setVisibility(8);

		    aView = view.findViewById(R.id.medium_low_visible);
		    if (aView!=null)
		      aView.setVisibility(8);

		    aView = view.findViewById(R.id.mini_high_visible);
		    if (aView!=null)
		      aView.setVisibility(8);

            aView = view.findViewById(R.id.mini_low_visible);
            if (aView!=null)
              aView.setVisibility(8);
				
            aView = view.findViewById(R.id.split_medium_invisible);
            if (aView!=null)
              aView.setVisibility(8);

            aView = view.findViewById(R.id.split_small_visible);
            if (aView!=null)
              aView.setVisibility(8);

            aView = view.findViewById(R.id.split_medium_visible);
            if (aView!=null)
              aView.setVisibility(8);

            UIState uiState =stateBuilder.getUiState(); 
            if (uiState.getVisibility().equals(UIState.visibility.visible))
            {
              aView = view.findViewById(R.id.full_docked_low_visible);
              if (aView!=null)
                aView.setVisibility(8);

              aView = view.findViewById(R.id.mini_low_invisible);
              if (aView!=null)
                aView.setVisibility(0);

            }
            else
            {
              aView = view.findViewById(R.id.full_docked_low_visible);
              if (aView!=null)
                aView.setVisibility(0);
              
              aView = view.findViewById(R.id.mini_low_invisible);
              if (aView!=null)
                aView.setVisibility(8);
            }
		  }
		  else
		  {
				String initialHandler = stateBuilder.getInitialHandleAlias();

				// Without an initial handler alias the split and low size options are all hidden.
				if (initialHandler!=null) 
				{
					UIState uiState = stateBuilder.getUiState() ;
				
					if (initialHandler.contains("mini")) 
					{
					  aView = view.findViewById(R.id.full_docked_low_visible);
					  if (aView!=null)
					  {
					    if (uiState.getDocking().equals(UIState.docking.docked))
					    {
					      aView.setVisibility(8);

					      aView = view.findViewById(R.id.mini_low_visible);
					      if (aView!=null)
					        aView.setVisibility(0);

					      aView = view.findViewById(R.id.mini_low_invisible);
					      if (aView!=null)
					        aView.setVisibility(0);
					    }
					    else
					    {
  					      aView.setVisibility(0);

  						  if (uiState.getVisibility().equals(UIState.visibility.visible))
  						  {
  						    aView = view.findViewById(R.id.mini_low_visible);
  						    if (aView!=null)
  						      aView.setVisibility(8);
	
  						    aView = view.findViewById(R.id.mini_low_invisible);
  						    if (aView!=null)
  						      aView.setVisibility(0);
	
  						  }
  						  else
  						  {
  						    aView = view.findViewById(R.id.mini_low_visible);
  						    if (aView!=null)
  						      aView.setVisibility(0);

					        aView = view.findViewById(R.id.mini_low_invisible);
					        if (aView!=null)
					          aView.setVisibility(8);
	  					  }
					    }
					  }
					}   
					else 
					{
					  aView = view.findViewById(R.id.mini_low_visible);
					  if (aView!=null)
					    aView.setVisibility(8);

					  aView = view.findViewById(R.id.mini_low_invisible);
					  if (aView!=null)
					    aView.setVisibility(8);

	
					  aView = view.findViewById(R.id.full_docked_low_visible);
					  if (aView!=null)
					    aView.setVisibility(8);
					  aView = view.findViewById(R.id.microphone);
					  if (aView!=null)
					    aView.setVisibility(0);
					  aView = view.findViewById(R.id.split_medium_visible);
					  if (aView!=null)
					    aView.setVisibility(8);

					  if (!uiState.getSize().equals(UIState.size.mini)) 
					  {
					    aView = view.findViewById(R.id.full_docked_low_visible);
					    if (aView!=null)
					      aView.setVisibility(8);

					    // A side effect of building the menu: the default keyboard id is reset
					    // here.
					    UrgentSharedData.defaultKeyboardId = "sk_standard_qwerty";
					    aView = view.findViewById(R.id.mini_low_invisible);
					    if (aView!=null)
						    aView.setVisibility(0);

					    aView = view.findViewById(R.id.mini_low_visible);
					    if (aView!=null)
					      aView.setVisibility(0);
					  } 
					  else 
					  {
					    aView = view.findViewById(R.id.full_docked_low_visible);
					    if (aView!=null)
						      aView.setVisibility(0);

					    UrgentSharedData.defaultKeyboardId = "sk_standard_qwerty";
					    if (uiState.getVisibility().equals(UIState.visibility.visible)) {
					      aView = view.findViewById(R.id.mini_low_visible);
					      if (aView!=null)
					            aView.setVisibility(8);

					      aView = view.findViewById(R.id.mini_low_invisible);
					      if (aView!=null)
					            aView.setVisibility(0);

					    } 
					    else 
					    {
					      aView = view.findViewById(R.id.mini_low_visible);
					      if (aView!=null)
					        aView.setVisibility(0);

					      aView = view.findViewById(R.id.mini_low_invisible);
					      if (aView!=null)
					        aView.setVisibility(8);
					    }
					  }
					}
				} 
				else 
				{
				  aView = view.findViewById(R.id.split_medium_invisible);
				  if (aView!=null)
				    aView.setVisibility(8);

	            aView = view.findViewById(R.id.split_small_visible);
	            if (aView!=null)
	              aView.setVisibility(8);

	            aView = view.findViewById(R.id.split_medium_visible);
	            if (aView!=null)
	              aView.setVisibility(8);

	            aView = view.findViewById(R.id.full_docked_low_visible);
	            if (aView!=null)
	              aView.setVisibility(8);

              aView = view.findViewById(R.id.mini_low_invisible);
              if (aView!=null)
                aView.setVisibility(8);
			  }
		  }

		buildSizeMenuOptions((LinearLayout)view, sizeMenuClickListener );
		
	      if (CoreFacade.DEBUG_PRINT.USE_LOG)
	          CLog.d("debug.specview", "in CreateMoreOptions -- 2");
		ColorDrawable drawable = new ColorDrawable(Color.DKGRAY);
		// A transparent text bar gives a fully transparent background (alpha 0), otherwise opaque
		// dark grey (alpha 255).
		if  ( UrgentSharedData.sm_TextBarTransparency) 
		  drawable.setAlpha(0);
		else
		  drawable.setAlpha(255);
		  
		view.setBackgroundDrawable(drawable);
      try {
    	  // The session listener is told the session ended after the menu is built. Any failure is
    	  // printed and does not stop the menu.
    	  IWPSessionListener listener = (IWPSessionListener)SKApplication.getInstance().getCompositeListener( SKApplication.LISTENER_ROLES.WP_SESSION_LISTENER,
    	          IWPSessionListener.class );
        listener.sessionEnd();
      	} catch (Exception e) {
      		e.printStackTrace();
      	}
	}


	private void buildSizeMenuOptions(LinearLayout optionsLayout, View.OnClickListener onClick)
	{
		  int childCount = optionsLayout.getChildCount();
          if (CoreFacade.DEBUG_PRINT.USE_LOG)
              CLog.d("debug.specview", "in CreateFullOptionsView  childCount = " + childCount);
		  for (int i = 0; i < childCount; i++) 
		  {
			View v = optionsLayout.getChildAt(i);
			// Only ImageView children are treated as selectable size options and get the click
			// listener.
			if (v instanceof ImageView) 
			{

				v.setOnClickListener(onClick);
			  
			  UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
			  UIState state = uiBuilder.getUiState();
			  String currentSelectionState ="";
			  
			  // For a docked state the string is size_docking_tallness_visibility, each part taken
			  // from the enum's toString.
			  if(state.getDocking().equals(UIState.docking.docked))
			    currentSelectionState = state.getSize().toString()+"_"+
			                            state.getDocking().toString()+"_"+
			                            state.getTallness().toString()+"_"+
			                            state.getVisibility().toString();
			  // Order matters: each later assignment replaces the earlier one, so a split state
			  // overrides the docked string, and the free, not-split case has its own format
			  // without the docking part.
			  if(state.getSplit().equals(UIState.split.split))
			    currentSelectionState = state.getSplit().toString()+"_"+
			    state.getTallness().toString()+"_"+
                state.getVisibility().toString();
			  
			  if(    state.getSplit().equals(UIState.split.not_split) 
			          && state.getDocking().equals(UIState.docking.free) )
			    currentSelectionState = state.getSize().toString()+"_"+
			                            state.getTallness().toString()+"_"+
			                            state.getVisibility().toString();;
			  
			  // The id of the option matching the current state is looked up by name in R.id
			  Integer id = -1;
			  try {
				// The option matching the current state is found by turning the state string into
				// an R.id field name, so each option's view id must be named exactly like that
				// string. If no field has that name, id stays -1.
				id = R.id.class.getDeclaredField(currentSelectionState).getInt(null);
			  } catch (NoSuchFieldException e) {
				e.printStackTrace();
			  } catch (IllegalArgumentException e) {
				e.printStackTrace();
			  } catch (IllegalAccessException e) {
				e.printStackTrace();
			  }
			  
			  int viewId = v.getId();
			  
			  // The matching option is highlighted white and every other option gets dark grey, so
			  // a repeated call leaves exactly one option marked for the state at that moment.
			  if(id==viewId){
			    v.setBackgroundColor(Color.WHITE);
			  }
			  else{
			    v.setBackgroundColor(Color.rgb(53, 53, 53));
			  }
			} 
			else 
			{
				// Traverse ViewGroup
				  if (v instanceof HorizontalScrollView) {
					  // A HorizontalScrollView's first child is cast to LinearLayout, so the menu
					  // layout must nest its options in that form. Recursion reaches option icons
					  // at any depth.
					  buildSizeMenuOptions((LinearLayout)((ViewGroup)v).getChildAt(0), onClick);
				      continue;
					  
				  } else if (v instanceof LinearLayout) {
					  buildSizeMenuOptions((LinearLayout) v, onClick);
				        continue;
				  }
			}
		  }
	}
	boolean isWordsViewLower()
	{
        boolean bRes = false;
        try
        {
            String str = m_propertyReplicatorPos.get();
            bRes = str.equals("over_words");
        }
        catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
        {
              callExceptionWrapper.printStackTrace();
        }
        // True when the replicator position property is "over_words" or, failing that, when the
        // watch is round. A failed property read also falls back to the round-watch query.
        return isWatchRound(bRes);
	}

    private boolean isWatchRound(boolean bRes)
    {
        if(!bRes)
        {
           try
           {
             // exec returns an Object, so the result must be a Boolean or this cast throws.
             bRes = (Boolean) m_askIsWatchRound.exec();
           }
           catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
            {
                callExceptionWrapper.printStackTrace();
            }
        }
        return bRes;
    }
	
  ViewGroup formatWordsViewForNesting(View viewWordsViewSelf)
	{
	  Log.d("words.embed", "call");
    LinearLayout ll = new LinearLayout(m_Context);
	  // 1 is LinearLayout.VERTICAL.
	  ll.setOrientation(1);
	  // These tags are how the frames are found again later, for example "replicator" in
	  // controlReplicatorEmbeddeding.
	  ll.setTag("container");
	  ll.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
	  FrameLayout flWords = new FrameLayout(m_Context) ;
	  flWords.setTag("words");
	  FrameLayout flReplicator = new FrameLayout(m_Context);
	  flReplicator.setTag("replicator");
	  boolean isWordsViewLower = false;
	  try
	  {
	    isWordsViewLower = isWordsViewLower();
	  } 
	  catch(Exception e)
	  {
	  }
	  Log.d("words.embed", "isWordsLower "+ isWordsViewLower);
	  
	  LinearLayout.LayoutParams lpWords = new LinearLayout.LayoutParams (
          LinearLayout.LayoutParams.MATCH_PARENT, 0);
	  
	  LinearLayout.LayoutParams lpReplicator= new LinearLayout.LayoutParams (
	      LinearLayout.LayoutParams.MATCH_PARENT, 0);
	  
	  lpWords.weight = 1.0f ;
	  // Both frames have height 0 with weights, so the vertical space is split by weight. With
	  // history shown and words lower, the replicator gets 1.2 against 1.0, about 55% of the
	  // height. With history hidden it gets 0.1 against 1.0, about 9%.
	  lpReplicator.weight = m_bShowTextHistory ? 1.0f : 0.1f;
	  
	  FrameLayout.LayoutParams paramsWordLayout = new FrameLayout.LayoutParams(
	      FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
	  
	  flWords.addView(viewWordsViewSelf, paramsWordLayout) ;

      if(isWordsViewLower)
      {
        lpReplicator.gravity = Gravity.TOP;
        lpWords.gravity = Gravity.BOTTOM;
        if(m_bShowTextHistory)
          lpReplicator.weight = 1.2f;
        flReplicator.setLayoutParams(lpReplicator);
        flWords.setLayoutParams(lpWords);
      
      // In a vertical layout index 0 is on top, so the replicator sits above the words here, and
      // below them in the other branch.
      ll.addView(flReplicator, 0);
      ll.addView(flWords, 1);
      Log.d("words.embed", "words lower ");}
      else


	  {
	  	flReplicator.setLayoutParams(lpReplicator);
	  	lpWords.weight = 1.2f;
	  	flWords.setLayoutParams(lpWords);
      ll.addView(flWords, 0);
      ll.addView(flReplicator, 1);
	  	
	  }
	  
	  return  ll;
	}
	void controlReplicatorEmbeddeding(ViewGroup wordsList)
	{

	    // Relies on the "replicator" tag and the LinearLayout params set in
	    // formatWordsViewForNesting. Only the replicator weight changes, and the words frame keeps
	    // the weight it got when the container was built.
	    FrameLayout fl    = (FrameLayout)Visits.traversalFindTag(wordsList, "replicator")   ;
	    LinearLayout.LayoutParams params  = (LinearLayout.LayoutParams) fl.getLayoutParams()  ;
	    if(!m_bShowTextHistory)
          params.weight = 0.1f;
        else
        {
            if(!isWordsViewLower())
              params.weight = 1.2f;
            else
              params.weight = 1.0f;
        } 
        fl.setLayoutParams(params);
	}
	
	 void _bePatient() 
	 {

	    // Only inflates and shows the alert when it is not already on screen, so repeated calls
	    // never stack alerts.
	    if (!m_loadingBePatient.isShown()) 
	    {
	      View v = m_inflater.inflate(R.layout.wait_loading, null);

	      m_loadingBePatient.envelop(v);

	      float fDisplayWidth = CDisplay.getInstance().m_metric.widthPixels;
	      float fDisplayHeight = CDisplay.getInstance().m_metric.heightPixels;

	      // The side is half of the smaller display dimension taken from CDisplay. For 1080x1920
	      // that gives a side of 540, and with the same stored size the square is centred at x
	      // 270, y 690.
	      int width = (int) (fDisplayWidth * .5);
	      int height = (int) (fDisplayHeight * .5);
	      int side = Math.min( width, height );
	      
	      // The cast binds before the division, so this is integer division of the truncated
	      // difference.
	      int iX = (int) (m_fDisplayWidth - side) / 2;
	      int iY = (int) (m_fDisplayHeight - side) / 2;
	      Log.d("sequence", String.format("%d %d %d %d", iX, iY, side, side));
	      m_loadingBePatient.displayAsAlert(iX, iY, side, side, false);

	    }
	 }
	   void bePatient() {
		     _bePatient() ;

	    }

	 void thanksForPatience(String strLabel) 
	 {
	        m_loadingBePatient.dismiss("thanks", "thanks");
	    }

	 @Called(callID="ScreenMananger.exceed")
	 float wordsViewExceeed() 
	 {
		// The words view gets 1.6 when text history is hidden, otherwise 1.0.
		return !m_bShowTextHistory ? 1.6f : 1.0f;

	}

}
