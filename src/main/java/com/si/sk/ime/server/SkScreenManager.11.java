package com.si.sk.ime.server;
import CyleVel.com.MotionControlBase;
import CyleVel.com.interactions.Point2D;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.si.sk.ime.server.UIUtilities.IVisitView;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.ViewSK;
import com.sk.ime.wearable.R;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import utils.resources.roleInView;

/**
 * Manages the IME popup windows, their positions and the layout dependencies between them.
 */
@roleInView(role = "manager")
public class SkScreenManager implements INewStateUpdated
{
	/**
	 * Static, so every manager shares the same name-to-holder map. Entries are looked up by names
	 * such as "iconized.view".
	 */
	static LinkedHashMap<String, PopupHolder> m_mapHolders = new LinkedHashMap<String, PopupHolder>();
	UIState m_uiState;
	LayoutInflater m_inflater = null;
	MultiPopupHolder m_mainKb = new MultiPopupHolder();
	Window m_wndIME = null;
	WindowManager.LayoutParams m_currentIMEWndParam = null;
	int m_iDetectedBottomBarLower = -1;
	int m_iDetectedIMELower = -1;
	int m_h = 0;
	int m_y = 0;
	
	interface IPopupPositionChanged
	{
		  void displayed( LayoutParams i_arrLayoutParams );
		  void moved( LayoutParams i_arrLayoutParams );
		  void hidden();
	}
	
	abstract class PairDependence
	{
		  PopupHolder m_anchor, m_dependant;
		  
		  String m_strNameAnchor = "", m_strNameDependant = "";
		  PairDependence( PopupHolder anchor, PopupHolder dependant )
		  {
			   m_anchor = anchor;
			   m_dependant = dependant;
		  }
		  PairDependence( PopupHolder anchor, String strDependantName )
		  {
			   m_anchor = anchor;
			   m_strNameDependant = strDependantName;
		  }
		  void unlink()
		  {
			   m_dependant.m_IOnPositionChanged = null;
			   m_anchor.m_IOnPositionChanged = null;
			   m_dependant.forceLayoutLink(null);
			   m_anchor.forceLayoutLink(null);
		  }
		  void select( PopupHolder holder, String strHolderName )
		  {
			   // Rebinding needs a dependant already set and a different holder with the matching
			   // name. The name-only constructor leaves m_dependant null, so such pairs are not
			   // rebound here.
			   if ( m_strNameDependant.equals( strHolderName ) && m_dependant != null &&
			     !m_dependant.equals( holder ) )
			   {
			    m_dependant = holder;
			    m_dependant.m_IOnPositionChanged = getDependantCallback();
			    onDependantAttached();
			   }
		   }
		  boolean linkedShow( PopupHolder holder, String strHolderName, Integer...i_oParams )
		  {
			boolean bResult = false;
			   if ( m_strNameDependant.equals( strHolderName ) && m_dependant != null && !m_dependant.equals( holder ) )
			   {
				   m_dependant = holder;
				   m_dependant.m_IOnPositionChanged = getDependantCallback();
				   showDependant( i_oParams );   
				   bResult = true;
			   }
			  return bResult;
		  }
		  
		  abstract IPopupPositionChanged getDependantCallback();
		  abstract IPopupPositionChanged getAnchorCallback();
		  abstract void onDependantAttached();
		  abstract void showDependant( Integer[] i_oParams );
		  
		  @Override
		  public boolean equals( Object obj )
		  {
			  // Equality needs the exact same subclass plus equal anchor and dependant.
			  if ( obj == null || !obj.getClass().equals( getClass() ) )
				  return false;
			  PairDependence pd = (PairDependence)obj;
			  return m_anchor.equals(pd.m_anchor) && m_dependant.equals( pd.m_dependant );
		  }
		  boolean isAboutThem( PopupHolder anchor, PopupHolder dependant )
		  {
			  return m_anchor.equals(anchor) && m_dependant.equals( dependant );
		  }
		  boolean isDependantInPair( PopupHolder dependant )
		  {
			  return m_dependant.equals( dependant );
		  }
		  boolean isAnchorInPair( PopupHolder anchor )
		  {
			  return m_anchor.equals(anchor);
		  }
		  void remove()
		  {
			  m_dependant.forceLayoutLink(null);
			  m_anchor.forceLayoutLink(null);
			  if ( m_dependant != null )
				  m_dependant.m_IOnPositionChanged = null;
			  m_anchor.m_IOnPositionChanged = null;
		  }
		  
		  abstract void anchorDisplay( LayoutParams i_arrLayoutParams );
		  abstract void dependantDisplay( LayoutParams i_arrLayoutParams );
		  abstract void anchorMove( LayoutParams i_arrLayoutParams );
		  abstract void dependantMove( LayoutParams i_arrLayoutParams );
		  abstract void anchorHidden( );
		  abstract void dependHidden();
	}
	
	abstract class CompositeDependecy
	{
		List<String> m_listPending = new LinkedList<String>();
		List<PopupHolder> m_dependants = new LinkedList<PopupHolder>();
		PopupHolder m_anchor;
		CompositeDependecy( PopupHolder anchor, List<PopupHolder> dependants )
		{
			m_anchor = anchor;
			// Callbacks come from the subclass. VerticalDependencyComposite returns null for both,
			// so building one clears the holders' callbacks, and stacking happens only through
			// anchorChange or arrangeDependants.
			m_anchor.m_IOnPositionChanged = getAnchorCallback();
			for ( PopupHolder popup:dependants )
			{
				attachDependant(popup);
			}
		}
		CompositeDependecy( PopupHolder anchor, PopupHolder... dependant )
		{
			m_anchor = anchor;
			m_anchor.m_IOnPositionChanged = getAnchorCallback();
			for ( PopupHolder popup:dependant )
			{
				attachDependant(popup);
			}
		}	
		abstract IPopupPositionChanged getDependantCallback();
		abstract IPopupPositionChanged getAnchorCallback();
		
		abstract void anchorChange( LayoutParams i_wParams );
		abstract void dependantChanged( LayoutParams i_wParams );
		public void remove()
		{
			  remove(m_anchor);
			  for ( PopupHolder holder:m_dependants )
			  {
				  remove(holder);
			  }
		}
		void remove( PopupHolder holder )
		{
			 holder.m_IOnPositionChanged = null;
			 holder.forceLayoutLink(null);
		}
		void tryAttachDependant( PopupHolder holder )
		{
			// Unlike attachDependant, this skips duplicates and leaves the holder's callback
			// untouched.
			if ( !m_dependants.contains( holder ) )
				m_dependants.add(holder);
		}
		private void attachDependant( PopupHolder popup )
		{
			m_dependants.add(popup);
			popup.m_IOnPositionChanged = getDependantCallback();
		}
	}
	
	class VerticalDependencyComposite extends CompositeDependecy
	{
		VerticalDependencyComposite( PopupHolder anchor, PopupHolder... dependant )
		{
			super(anchor, dependant);
		}
		@Override
		IPopupPositionChanged getDependantCallback() 
		{
			return null;
		}
		@Override
		IPopupPositionChanged getAnchorCallback()
		{
			return null;
		}
		@Override
		void dependantChanged(LayoutParams i_wParams) 
		{
			// Rearranges only while the anchor is hidden, and then uses the anchor's stored
			// layout.
			if ( !m_anchor.isShown() )
			{
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) m_anchor.getLayout()[0];
				arrangeDependants(params);			
			}
		}	
		public void arrangeDependants( LayoutParams params )
		{
			// Shown, non-minimized dependants stack from the anchor's y. Each one first adds its
			// own height, so heights 50 and 70 over anchor y 100 give y 150 and 220. Hidden or
			// minimized holders take no space.
			int iYLevel = params.y;
			for ( PopupHolder holder:m_dependants )
			{
				if ( holder.isShown() && !holder.isMinimized() )	
				{
					WindowManager.LayoutParams layoutDepandant = (WindowManager.LayoutParams) holder.getLayout()[0];
					iYLevel  += layoutDepandant.height;
					LayoutParams curr = new LayoutParams();
					// Every other field is copied from the anchor's params, so only y differs
					// between the stacked dependants.
					curr.copyFrom(params);
					curr.y = iYLevel;
					holder.forceLayoutLink(curr);						
				}				
			}
		}
		@Override
		void anchorChange( LayoutParams params )
		{
			arrangeDependants( params );
		}
		class OnAnchorChanged implements IPopupPositionChanged
		{

				@Override
				public void displayed(LayoutParams i_arrLayoutParams) 
				{
					arrangeDependants(i_arrLayoutParams);							
				}

				@Override
				public void moved(LayoutParams i_arrLayoutParams)
				{
					if ( m_anchor.isShown() )
					{
						arrangeDependants(i_arrLayoutParams);
					}
				}

				@Override
				public void hidden(){}
		}
		class OnDependantChanged implements IPopupPositionChanged
		{
			@Override
			public void displayed(LayoutParams i_arrLayoutParams)
			{
				if ( m_anchor.isShown() )
				{						
					LayoutParams params = (LayoutParams) m_anchor.getLayout()[0];
					arrangeDependants(params);
				}	
			}

			@Override
			public void moved(LayoutParams i_arrLayoutParams) 
			{
				if ( m_anchor.isShown() )
				{						
					LayoutParams params = (LayoutParams) m_anchor.getLayout()[0];
					arrangeDependants(params);
				}		
			}

			@Override
			public void hidden() 
			{
				if ( m_anchor.isShown() )
				{						
					LayoutParams params = (LayoutParams) m_anchor.getLayout()[0];
					arrangeDependants(params);
				}
			}
				
		}
	}
	
	/*
	 * Keeps a dependant popup vertically attached to its anchor popup.
	 */
	class VerticalDependency extends PairDependence
	{
		  int m_dir = -1;//Up.
		  int m_iyOffset = 0;
		  int m_iDependantHeight = -1;
		  int m_iDependantWidth = -1;
		  int m_iDependantXOffset = 0;
		  VerticalDependency(  PopupHolder anchor, PopupHolder dependant )
		  {
			   super(anchor, dependant);
			   // Any existing callbacks on both holders are replaced by this pair's callbacks.
			   anchor.m_IOnPositionChanged = new AnchorCallback();
			   dependant.m_IOnPositionChanged = new DependantCallback();
		  }
		  
		  VerticalDependency(  PopupHolder anchor, String strDependantName )
		  {
			  super(anchor, strDependantName);
		  }
		  
		  @Override
		  void anchorDisplay( LayoutParams i_arrLayoutParams )//Means: I'm here, now behave accordingly!
		  {		   
			  try
			  {
				  LayoutParams layoutAnchor = i_arrLayoutParams; 
				   // The dependant's stored layout object is edited in place and then forced. x,
				   // width and gravity always follow the anchor.
				   if ( m_dependant.isShown() )
				   {
					   WindowManager.LayoutParams layoutDependant = (WindowManager.LayoutParams) m_dependant.getLayout()[0];
					   // m_dir is -1 (up), so the dependant sits its own height plus the offset
					   // above the anchor. For example, anchor y 800, height 200 and offset 10
					   // give 800 - 200 - 10 = 590.
					   layoutDependant.y = layoutAnchor.y + m_dir * layoutDependant.height + m_iyOffset * m_dir;
					   layoutDependant.gravity = layoutAnchor.gravity;
					   layoutDependant.x = layoutAnchor.x;
					   layoutDependant.width = layoutAnchor.width;
					   m_dependant.forceLayoutLink(layoutDependant);
				   }
			  }
			  catch ( Exception exc )
			  {
				  
			  }
		  }
		  
		  @Override
		  void dependantDisplay( LayoutParams i_arrLayoutParams )//Means: I'm here, now behave accordingly!
		  {
			  try
			  {
				  LayoutParams layoutAnchor = (LayoutParams) m_anchor.getLayout()[0]; 
				  if ( m_dependant.isShown() )
				  {
					  final LayoutParams layoutDependant = i_arrLayoutParams;
					  buildSetDependantLayout(layoutDependant, layoutAnchor);		  
				  }
			  }
			  catch ( Exception exc )
			  {
				  
			  }
		  }
		  
		  public void buildSetDependantLayout( WindowManager.LayoutParams layoutDependant, WindowManager.LayoutParams layoutAnchor )
		  {
			  if ( m_anchor.isShown() )
			  {
				  layoutDependant.y = layoutAnchor.y + m_dir * layoutDependant.height + m_iyOffset * m_dir;
			  }
			  else
			  {
				  // With the anchor hidden, the dependant's bottom is aligned with the anchor's
				  // bottom. For example, anchor y 800 and height 300 with dependant height 200
				  // give 900.
				  layoutDependant.y = layoutAnchor.y + layoutAnchor.height - layoutDependant.height;
			  }
			  layoutDependant.gravity = layoutAnchor.gravity;
			  layoutDependant.x = layoutAnchor.x;
			  layoutDependant.width = layoutAnchor.width;
			  m_dependant.forceLayoutLink(layoutDependant);
		  }
		  
		  @Override
		  void anchorMove( LayoutParams i_arrLayoutParams )//Means: I'm here, now behave accordingly!
		  {
			  anchorDisplay( i_arrLayoutParams );
		  }
		  @Override
		  void dependantMove( LayoutParams i_arrLayoutParams )//Means: I'm here, now behave accordingly!
		  {
			  dependantDisplay( i_arrLayoutParams );
		  }
		  
		  @Override
		  void anchorHidden()
		  {
			  try
			  {
				  LayoutParams layoutAnchor = (LayoutParams) m_anchor.getLayout()[0]; 
				   if ( m_dependant.isShown() )
				   {
					   WindowManager.LayoutParams layoutDependant = (WindowManager.LayoutParams) m_dependant.getLayout()[0];
					   // The dependant takes over the anchor's y, so it occupies the anchor's
					   // place while the anchor is hidden.
					   layoutDependant.y = layoutAnchor.y;
					   layoutDependant.gravity = layoutAnchor.gravity;
					   layoutDependant.x = layoutAnchor.x;
					   layoutDependant.width = layoutAnchor.width;
					   m_dependant.forceLayoutLink(layoutDependant);
				   }
			  }
			  catch ( Exception exc )
			  {
				  
			  }
		  }
		  @Override
		  void dependHidden(){}
		  @Override
		  IPopupPositionChanged getDependantCallback() 
		  {
			  return new DependantCallback();
		  }
		  @Override
		  IPopupPositionChanged getAnchorCallback() 
		  {
			  return new AnchorCallback();
		  }
		  @Override
		  void onDependantAttached() 
		  {
			  
		  }
		  @Override
		  void showDependant( Integer[] i_oParams ) 
		  {
			  LayoutParams layoutAnchor = (LayoutParams) m_anchor.getLayout()[0];
			  LayoutParams layoutDependant = new LayoutParams();
			  // Working on a copy leaves the anchor's own layout object unchanged.
			  layoutDependant.copyFrom(layoutAnchor);
			  final int height = layoutAnchor.height;
			  if ( i_oParams != null )
			  {
				  // A passed height is kept in m_iDependantHeight, so later calls without
				  // parameters reuse it. The initial -1 equals MATCH_PARENT.
				  if ( i_oParams.length > 0 )
					  m_iDependantHeight = i_oParams[0];
			  }
			  layoutDependant.height = m_iDependantHeight;
			  buildSetDependantLayout( layoutDependant, layoutAnchor );
			  if ( !m_dependant.isShown() )
				  m_dependant.show();
		  }
		  
		  class AnchorCallback implements IPopupPositionChanged
		  {
				@Override
				public void displayed(LayoutParams i_arrLayoutParams) 
				{
					anchorDisplay(i_arrLayoutParams);							
				}
	
				@Override
				public void moved(LayoutParams i_arrLayoutParams)
				{
					anchorMove(i_arrLayoutParams);
				}
	
				@Override
				public void hidden(){anchorHidden();}
		  }
		  
		  class DependantCallback implements IPopupPositionChanged
		  {
			@Override
			public void displayed(LayoutParams i_arrLayoutParams)
			{
				dependantDisplay(i_arrLayoutParams);	
			}

			@Override
			public void moved(LayoutParams i_arrLayoutParams) 
			{
				dependantMove(i_arrLayoutParams);		
			}

			@Override
			public void hidden() 
			{
				dependHidden();
			}
				
		  }
	
	}
	
	/**
	 * Sets the stored bitmap on the target image view.
	 */
	class RestoreMainWordView extends RestoreViewJob
	{
		RestoreMainWordView( Object data, View v )
		{
			super(data, v);
		}
		@Override
		public void run()
		{
			Bitmap bmp = (Bitmap)m_oData;
			ImageView im = (ImageView)m_view;
			im.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Base for jobs that apply stored data to a view when they are run.
	 */
	abstract class RestoreViewJob implements Runnable
	{
		Object m_oData;		
		View m_view;
		RestoreViewJob( Object data, View v )
		{
			m_oData = data;
			m_view = v;
		}
	}
	
	/*
	 * Drags the iconized view around and restores the keyboard when it is tapped.
	 */
	class IconTouchListener implements View.OnTouchListener
	{
		int m_iXFinal = -1;
		int m_iYFinal = -1;
		int m_iXStart = 0;
		int m_iYStart = 0;
		long m_lStartTime = System.currentTimeMillis();
		
		@Override
		public boolean onTouch( View v, MotionEvent event )
		{
			PopupHolder icon = SkScreenManager.m_mapHolders.get("iconized.view");
			MotionControlBase.MotionVector mv = ((MotionControl)MotionControlBase.accessInstance()).GetMotionInfo(v, event);
			if ( mv != null )
			{
				Point2D curr = mv.getRecentPoint();
				Point2D start = mv.getStartPoint();
				// -1 marks the start of a gesture. The icon position is captured there because
				// every move is computed relative to it.
				if ( mv.getActionResume() == -1 )
				{
					LayoutParams params = (LayoutParams) icon.getLayout()[0];
					m_iXStart = params.x;
					m_iYStart = params.y;
				}
				if ( mv.getActionResume() == 0 && mv.getCurrentSector() > 0 )
				{
					//throttle moves while dragging
					if ( System.currentTimeMillis() - m_lStartTime >= 100L )
					{
						m_lStartTime = System.currentTimeMillis();
						move( icon, curr, start );
					}
				}
				else if ( mv.getActionResume() == 1 )
				{
					// A release in sector 0 counts as a tap and restores the keyboard. Any other
					// release applies the final drag position.
					if ( mv.getCurrentSector() == 0 )
						fromIcon();
					else
						move( icon, curr, start );
				}
			}
			// All touch events are consumed, so the icon view gets no clicks of its own.
			return true;
		}
		
		public void move( PopupHolder icon, Point2D curr, Point2D start )
		{
			int dy = (int)(curr.y - start.y);
			int dx = (int)(curr.x - start.x);
			// New position is the start position plus the finger delta. Start (40, 60) with a
			// finger move of (15, -20) gives (55, 40).
			int iNewX = m_iXStart + dx;
			int iNewY = m_iYStart + dy;
			m_iXFinal = iNewX;
			m_iYFinal = iNewY;
			icon.moveTo( iNewX, iNewY );
		}
	}
	
	class PlaceWordsView implements IVisitView<Void>
	{
		ViewGroup m_viewWordList;
		ViewGroup m_wordsViewSelf;

		@Override
		public Void visit(View vCurr)
		{
			Object tag = vCurr.getTag();
			if ( tag != null && tag.equals("forWords") )
			{
				// The words view is inflated once and reused. It is added again only when it has
				// no parent, so it is never attached twice.
				if ( m_viewWordList == null )
				{
					m_wordsViewSelf = (ViewGroup) m_inflater.inflate(R.layout.words_view, null);
					m_viewWordList = formatWordsViewForNesting(m_wordsViewSelf);
					m_viewWordList.setBackground(new ColorDrawable(Color.BLACK));
				}
				if ( m_viewWordList.getParent() == null )
				{
					FrameLayout vg = (FrameLayout)vCurr;					
					new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
					vg.addView(m_viewWordList);
				}
				
			}
			return null;
		}

		@Override
		public boolean finished() 
		{
			return false;
		}
		
		public View getWordsViewSelf()
		{
			return m_wordsViewSelf;
		}
		
	}
	
	class RestoreCustom implements Runnable
	{
		IUnknownManagedView m_IView;
		RestoreCustom( IUnknownManagedView IView )
		{
			m_IView = IView;
		}
		@Override
		public void run()
		{
			displayCustomManagedView(m_IView);
		}
	}
	
	class DisplayViewManagedJob implements Runnable
	{
		IUnknownManagedView m_IView;
		DisplayViewManagedJob( IUnknownManagedView IView )
		{
			m_IView = IView;
		}
		@Override
		public void run() 
		{
			implementDisplayManagedView(m_IView);					
		}		
	}
	
	class RefreshCustomViews implements Runnable
	{
		@Override
		public void run() 
		{
			refreshCustomViews();					
		}
		
	}
	
	class ReplaceTypingByHalf
	{
	}
	
	class RestoreHalf implements Runnable
	{		
		@Override
		public void run()
		{
			SkScreenManager.PopupHolder holder = SkScreenManager.m_mapHolders.get("symbol.min.half.view");
			// Nothing is restored if the half view was never registered or has no content yet.
			if ( holder == null || holder.m_contentView == null )
				return;
			PreciseHalfKBView viewTarget = (PreciseHalfKBView)holder.m_contentView;
				int target = viewTarget.getTarget();
				togglePreciseMiniHalfKB( target );
		}
	}
	
	public class IMEMAinWndLayoutChanged implements ILayoutChanged
	{
		@Override
		public void changed( View v, int ix, int iY, int iw, int ih )
		{
			if (!isShowing())
				return;
			// Landscape is skipped, and so is the case where no IME window params are stored yet.
			if ( !m_uiState.getOrientation().equals(UIState.orientation.landscape) && m_currentIMEWndParam != null )
			{
				int[] arrPos = new int[2];
				v.getLocationOnScreen(arrPos);
				final int i = arrPos[1];//iy
				// Recorded only once: window height plus on-screen top, e.g. 600 + 1200 = 1800.
				// Later layouts reuse it until it is set negative again.
				if ( m_iDetectedIMELower < 0 )
				{
					m_iDetectedIMELower = m_currentIMEWndParam.height  + i;
				}
				arrangeIMEPositionByCallback();
			}
		}	
	}
	
	public class BottomBarWndLayoutChanged implements ILayoutChanged
	{
		@Override
		public void changed( View v, int ix, int iY, int iw, int ih )
		{
			if (!isShowing())
				return;

			if ( !m_uiState.getOrientation().equals(UIState.orientation.landscape) )
			{
				int[] arrPos = new int[2];
				v.getLocationOnScreen(arrPos);
				final int i = arrPos[1];//iy
				// Recorded only once as the bar's on-screen top plus its height.
				if ( m_iDetectedBottomBarLower < 0 )
				{
					m_iDetectedBottomBarLower = i + ih;
				}
				arrangeIMEPositionByCallback();
			}
		}	
	}
	
	/*
	 * Periodically forces the IME window back to the stored y and height,
	 * polling quickly after a correction and slowly otherwise.
	 */
	class ControlImeWindow implements Runnable
	{
		static final int INTENSIVE_SCHEDULING_DELAY = 80;//ms
		static final int NORMAL_SCHEDULING_DELAY = 500;
		static final int MAX_INTENSIVE = 60;
		int m_counter = 0;
		boolean m_bRun = false;
		
		Handler m_Handler = new Handler();
		
		int m_period = INTENSIVE_SCHEDULING_DELAY;
		void run( int period )
		{
			m_period = period;
			m_Handler.postDelayed(ControlImeWindow.this, m_period);
			m_bRun = true;
		}
		void runCycle()
		{
			m_counter = 0;
			this.run( INTENSIVE_SCHEDULING_DELAY );
		}
		void stop()
		{
			m_bRun = false;
			m_counter = 0;
		}		
		@Override
		public void run()
		{
			// stop only clears the flag, so a post already queued still runs once, does nothing
			// and does not re-post, which ends the loop.
			if ( m_bRun )
			{
				WindowManager.LayoutParams params = m_wndIME.getAttributes();
				// Any drift of y or height from the stored m_y/m_h is written back and puts the
				// loop into the fast cadence again.
				if ( params.y != m_y || params.height != m_h )
				{
					params.y = m_y;
					params.height = m_h;
					m_wndIME.setAttributes(params);
					m_counter = 0;
				}
				// The post-decrement gives exactly one more check at m_period after m_counter is
				// set to 0, by runCycle or by a correction. From then on it polls every
				// NORMAL_SCHEDULING_DELAY, while m_counter keeps dropping below zero.
				if ( (m_counter--) >= 0 )
				{
					m_Handler.postDelayed(ControlImeWindow.this, m_period);
				} 
				else
				{
					m_Handler.postDelayed(ControlImeWindow.this, NORMAL_SCHEDULING_DELAY);
				}
			}
		}
		
	}
	
	class TraversalRendering implements IVisitView<Void>
	{
		UIState m_state;
		TraversalRendering( UIState state )
		{
			m_uiState = state;
		}
		@Override
		public Void visit(View v) 
		{
			if (v.getId() == R.id.skin)
				v.setBackground(new ColorDrawable(0));
			if ( v instanceof ViewSK )
				v.invalidate();
			// The cast sits in the try because a tag need not be a String. Such views are skipped.
			try
			{
				String tag = (String)v.getTag();
				if ( tag != null && ( tag.equals("emoticonsGrid") || tag.equals("emoticonsHolder") ) )
				{
					v.setBackground(new ColorDrawable(0));
				}
			}
			catch ( Exception e){}
			// In emoticons mode, every visited view except the main keyboard envelope gets a
			// transparent background.
			if (m_uiState.getMode().equals(UIState.mode.emoticons))
			{					
				if ( !v.equals( m_mainKb.m_envelop ) )
					v.setBackground(new ColorDrawable(0));
			}
			return null;
		}
		@Override
		public boolean finished() {
			return false;
		}		
	}
	
	static class ClearJob implements Runnable
	{
		 Map<Integer,FloatingView> m_invalidPopups;
		 Map<String, View> m_mapRemove;
		 ClearJob( Map<Integer, FloatingView> mapPopups, 
				 Map<String, View> mapViews )
		 {
			 m_invalidPopups = mapPopups;
			 m_mapRemove = mapViews;
		 }
		@Override
		public void run() {
			
			// Only the popups are dismissed here.
			for ( FloatingView fv:m_invalidPopups.values() )
			{
				fv.dismiss();
			}			
		}
	}

}
