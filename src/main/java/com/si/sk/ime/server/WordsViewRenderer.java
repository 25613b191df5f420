/*
 * Shows up to four predicted words in fixed text views and, on request, the remaining words in a
 * grid opened through the screen manager, then turns motion-control gestures on those views into
 * callback actions. Every touch goes through MotionControl to get a MotionVector, and
 * BaseTouchProcessor.commonProcessTouch handles it by its action-resume value: -1 arms a 400 ms
 * long-press job, 0 can cancel that job, and 1 performs the action chosen by the gesture sector.
 * setWords fills the views and stores the extra words in moreWords, which the grid reads later, so
 * it must run before the grid is expanded. One PulseGridJob is shared by all posters, and each run
 * switches the grid between shown and hidden.
 */
package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;

import CyleVel.com.MotionControlBase;
import CyleVel.com.interactions.Point2D;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.ime.wearable.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import utils.reflected.ConfigModel;
import utils.reflected.ExportedReference;

public class WordsViewRenderer  {
	static final boolean DEBUG=false;
	static final boolean DEBUG_RENDER=false;
	static final boolean DEBUG_GRID=false;
	static final boolean DEBUG_LONG_PRESS=false;
	/** reference to central skmanager */
	private  ExportedReference<SkScreenManager> m_refScreenManager;
	  static final int MAX_WORDS_ACCEPTED=20;//misc parametrics
	  TextView tv1;
	  TextView tv2;
	  TextView tv3;
	  TextView tv4;
	  GridView gv;	
	  /**
	   * Holds tv1 to tv4 in display order; index 0 is drawn bold and, on round screens, indexes 0
	   * and 3 get opposite text alignment.
	   */
	  TextView tvs[];
	  Context m_context;
	/**
	 * Pending long-press job created by the latest -1 event; it is deactivated and dropped by
	 * movement into a non-zero sector or by the final event.
	 */
	LongPressAlert m_lpAlert =null;
	/**
	 * One instance serves as touch listener for all four text views and also handles the grid's
	 * touches, so its m_iEventValue phase state is shared by both.
	 */
	BaseTouchProcessor m_baseTouchProcessor = new BaseTouchProcessor(); 
	static final String TAG_RENDERED_WORD="rendered_word";
	static final String KEY_ATTACHED_VIEW="key.attached_view";
	ViewGroup m_vgInitialLayout=null;
	/**
	 * False when the first state parameter is "watch" or "itype"; a long press can delete a word
	 * only while this is true.
	 */
	boolean bIsTraditional=false;
	boolean m_bRound=false;
	/** words beyond the first four, shown in the grid */
	ArrayList<String> moreWords=null;

	/** cause of the last results delivered; non-zero renders the words in m_iColor */
	int m_iCause=0;
	IInputFieldCallback m_callback;

	
	/**
	 * Colour for words shown while m_iCause is non-zero; setCause resets it to opaque white, and
	 * it is also passed to the grid adapter.
	 */
	int m_iColor=0xffffffff;
	/**
	 * bool op which indicates if direction triggers one of the gesture actions*/
	boolean isProtectedDirection(int iSector){
		// Sectors 1, 3, 4, 5, 6, 7 and 8 trigger actions; sector 0 selects, and other sectors such
		// as 2 do nothing on release. Sector 6 matches both rebirth and lock-default, but
		// commonProcessTouch tests rebirth first, so 6 acts as rebirth.
		return (isRebirthDirection(iSector) || isLockWordDirection(iSector) || isLockDefaultWordDirection(iSector)|| isRizeWord2Top(iSector));
	}
	boolean isRebirthDirection(int iSector){
		return (iSector == 4 || iSector == 5 || iSector == 6);
	}
	boolean isRizeWord2Top(int iSector){
		return (iSector == 3);
	}
	/**
	 * bool op which indicates if direction is for lock the same word*/
	boolean isLockWordDirection(int iSector){
		return (iSector == 1 || iSector == 8) ;
	}
	boolean isLockDefaultWordDirection(int iSector){
		return (iSector == 7 || iSector == 6) ;
	}

	
	/**
	 * Keeps a position-to-view map that the grid adapter fills through the observer. On the -1
	 * event it finds the touched cell, stores it in the vector's custom tag, and later events of
	 * the same vector reuse that cell; the result is then passed to commonProcessTouch.
	 */
	class GridTouchListener implements View.OnTouchListener		{
		HashMap<Integer, View> m_mapPos2View=new HashMap<Integer, View>();
		ViewObserver m_viewObserver=new ViewObserver();
		class ViewObserver implements IGridViewObserver{
			@Override
			public void viewRequest(int pos, View v) {
				// A second report for the same position replaces the earlier view.
				m_mapPos2View.put(pos, v);
			}
			@Override
			public IGridViewObserver reset() {
				m_mapPos2View.clear();
				// Returning this lets the freshly cleared observer be handed straight to a new
				// adapter.
				return this;
			}
			
		}
		/**
		 * Hit-tests the vector's start point against each mapped view's on-screen rectangle, edges
		 * included: a view at (100,50) sized 80x40 matches x 100–180 and y 50–90. The first match
		 * in map iteration order is returned, or null when none matches.
		 */
		View findView(MotionControlBase.MotionVector vector){
			View ret = null;
			Point2D pt = vector.getStartPoint();
			int x = (int) pt.x, y = (int)pt.y;
			Collection<View> gridViews = m_mapPos2View.values();
			Iterator<View> iterator = gridViews.iterator();
			View currentView;
			while (iterator.hasNext()) {
				currentView = iterator.next();
				
				int[] coord = new int[2];
				currentView.getLocationOnScreen(coord);
				if (x >= coord[0] && x <= (coord[0]+currentView.getWidth()) 
						&& y >= coord[1] && y <= (coord[1] + currentView.getHeight())) {
					return currentView;
				}
			}
			return ret;
		}
		
		public boolean onTouch(View view, MotionEvent event) {
			boolean bRet=true;
			MotionControl mc = (MotionControl) MotionControlBase.accessInstance();

			// Without a motion-control instance the event is not consumed; in every other case
			// this listener returns true.
			if (mc == null) {
				return !bRet;
			}

			MotionControlBase.MotionVector vector = mc.GetMotionInfo(view, event);
			if (null == vector) {
				return bRet;
			}
			View pressedView = null;
			if (vector.getActionResume()==-1){
				pressedView = findView(vector);
                if (pressedView == null) {
					
					// Fallback with grid-relative coordinates; a point outside every cell gives a
					// position with no map entry, so pressedView stays null.
					int position = gv.pointToPosition((int)event.getX(), (int)event.getY());
					pressedView = m_mapPos2View.get(position);
				}
				if (pressedView != null) {//set the reference to the view
					vector.setCustomTag(getClass(), KEY_ATTACHED_VIEW, pressedView);
				}
			}else if (vector.getActionResume()==0 || vector.getActionResume()==1){

				pressedView  = (View)vector.getCustomTag(getClass(), KEY_ATTACHED_VIEW);
			}
		 	// pressedView may be null; on the final event commonProcessTouch then toggles the
		 	// grid, so releasing over an empty area closes it.
		 	m_baseTouchProcessor.commonProcessTouch(pressedView,vector,vector.getOwnSector());
		
			return bRet;
		
				
		}
		
		IGridViewObserver getViewAddObserver() {
			return m_viewObserver;
		}
	}
	
	/**
	 * A single PulseGridJob, so every post of it continues the same expand/collapse alternation.
	 */
	GridTouchListener m_gridTouchlistener = new GridTouchListener();
	PulseGridJob m_pulseGrid = new PulseGridJob(); 

		WordsViewRenderer(ViewGroup srcView,Context context,IInputFieldCallback callback) 
		{
			tv1=(TextView)srcView.findViewById(R.id.pred_word1);
			tv2=(TextView)srcView.findViewById(R.id.pred_word2);
			tv3=(TextView)srcView.findViewById(R.id.pred_word3);
			tv4=(TextView)srcView.findViewById(R.id.pred_word4);
			
			tvs=new TextView[]{tv1,tv2,tv3,tv4};
			m_vgInitialLayout=srcView;
			String sa[];
			sa= SKApplication.getInstance().getUIStateBuilder().getConfigParameters("state_parameters");
			// The config array must be non-null and non-empty; its first entry is lowercased in
			// place before the mode check.
			sa[0]=sa[0].toLowerCase(); 
			if (sa[0].equals("watch") || sa[0].equals("itype"))
				bIsTraditional=false;
			else
				bIsTraditional=true;
			
			handleLimitersVisibility(srcView);
			for (TextView tv:tvs)
				tv.setOnTouchListener(m_baseTouchProcessor);
			try {
				// If this fails, m_refScreenManager stays null and the grid jobs later fail inside
				// their own try blocks.
				this.m_refScreenManager = ConfigModel.getModelObjectRef(SkScreenManager.class);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			m_context = context;
			m_callback=callback;
		}
		
		/**
		 * Stores the round-watch result in m_bRound during the test itself; any exception is
		 * swallowed, leaving m_bRound false if the call failed. Round screens show black limiter
		 * views, other screens hide them. On round screens the views must be SkTextView, because
		 * the first gets alignment 1, the last gets -1 and the middle two keep theirs.
		 */
		private void handleLimitersVisibility(ViewGroup srcView) {
			try {
				View leftLimiter;
				View rightLimiter;
				leftLimiter=srcView.findViewById(R.id.words_phold_left);
				rightLimiter = srcView.findViewById(R.id.words_phold_right);
				if (m_bRound=(boolean)ConfigModel.getSharedCall("Calls.ScreenManager.isWatchRound").exec()){
					if (leftLimiter != null)
						leftLimiter.setVisibility(View.VISIBLE);
					if (rightLimiter != null) {
						rightLimiter.setVisibility(View.VISIBLE);
					}
					leftLimiter.setBackground(new ColorDrawable(android.graphics.Color.BLACK));
					rightLimiter.setBackground(new ColorDrawable(android.graphics.Color.BLACK));
					leftLimiter.invalidate();
					srcView.setBackground(new ColorDrawable(android.graphics.Color.BLACK));

					srcView.invalidate();
				}else {
					leftLimiter.setVisibility(View.GONE);
					rightLimiter.setVisibility(View.GONE);

				}
				} catch (Exception e) {
			}
			if (m_bRound) {
				int counter=0;
				for (TextView tv : tvs) {
					int iAllign=0;
					if (counter ==0)
						iAllign=1;
					else if (counter==3)
						iAllign=-1;
					counter++;
					if (iAllign==0)
						continue;
					((SkTextView)tv).allignText(iAllign);
				}
			}
		}
		/** 
		 * set word values.
		 */
		void setWords(String sa[]) {
			// Fills the four views from sa and sends the rest, sorted by length, to moreWords.
			// Example: ["a","bb","c","dddd","eee","ff"] shows a, bb, c, dddd and leaves moreWords
			// as ["ff","eee"]; the sort is stable, so words of equal length keep their order.
			for (TextView view:tvs)
				view.setText("");
			int iTotal=sa.length;
			int iMax=Math.min(sa.length,4);
			if (this.m_iCause>0){

			}
			int i;
			// Slots past the word count get an empty tag, which the select action ignores.
			for (i=0;i<4;i++){
				if (i >= iMax){
					tvs[i].setText("");
					tvs[i].setTag("");

					continue;
				}
				tvs[i].setTag(sa[i]);
				tvs[i].setText(sa[i]);
				tvs[i].setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tvs[i].getLayoutParams();
				params.width=0;
				// Layout width is set to the word's character count, so "hello" gives 5.
				params.width=(sa[i].length());
				tvs[i].setLayoutParams(params);
				// With cause 0, colours alternate white and light grey by index, and the first
				// word is bold.
				if (this.m_iCause==0){
					int iColor=0xffffffff;
					if (i % 2 == 1)
						iColor=0xffcccccc;
					tvs[i].setTextColor(iColor);
					if (i == 0){
						tvs[i].setTypeface(null,Typeface.BOLD);
					}
				}else
					tvs[i].setTextColor(m_iColor);
			}
			// Always a new list, left empty when four or fewer words were given.
			moreWords = new ArrayList<String>();
			if (iTotal > 4){
				for (i = 4; i < sa.length;i++){
					moreWords.add(sa[i]);	
				}
			if (moreWords.size() > 0){
					try {
						List<String> ls = (List<String>)moreWords;
	                    Collections.sort(ls,new compWords());
	                    if (ls != null){
	                    	moreWords = (ArrayList<String>) ls;
	                    }
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			}		
		
	}
	/** 
	 * set the supplied word as tag and text of the view
	 */
	private void setPredictedWord(TextView tv,String word) {
		
		tv.setTag(word);
		tv.setText(word);
				
	}

	/**
	 * Sets the "cause" of previous operation and resets the color of the visible words.
	 * @param iCause non-zero value makes the words render in the current color
	 */
	public void setCause(int iCause) {
		this.m_iCause=iCause;
	if (this.m_iCause==0){
		}
		m_iColor=0xffffffff;
		
	}
	/**
	 * Recursively searches the hierarchy below vg for a view with the given id.
	 */
	  View deepFindView(ViewGroup vg,int id){
		View vRes=null;
		int nChildren=vg.getChildCount();
		View vChild=null;
		for (int i=0;i<nChildren;i++){
			vChild=vg.getChildAt(i);
			if (vChild .getId()==id) 
				return vChild ;
			try {
				ViewGroup vgChild=(ViewGroup)vChild;
				vRes=vg.findViewById(id);
				if (vRes==null)
					vRes=this.deepFindView(vgChild,id);
					if (vRes==null)
						continue;
					else 
						break;
			}catch(Exception e){
				continue;
			}
		}
		return vRes;
	}
	/**
	 * Clears all the rendered word views.
	 */
	public void clear() {
		// Empty tags make any later select on these views do nothing; exceptions are swallowed.
		try {
			for (TextView tv:this.tvs){
				tv.setText("");
				tv.setTag("");
				tv.invalidate();
			}
		}catch(Exception e){
		}
	}

	
	/**
	 * The LongPressAlert class fires after a long press: it deletes the pressed
	 * word when allowed and otherwise switches to mouse mode.
	 *
	 */
	class LongPressAlert implements Runnable{
		MotionControlBase.MotionVector m_vector=null;
		boolean m_bActive=true;
		LongPressAlert(MotionControlBase.MotionVector vector){
			m_vector=vector;
		}
		@Override
		public void run() {
			if (this.m_bActive){
				String sTag=(String)m_vector.getCustomTag(WordsViewRenderer.class,WordsViewRenderer.TAG_RENDERED_WORD);
				boolean bCancelFlagLongPress=CoreAdapter.getInstance(null).m_IWPCB.
				canThisWordBeDeleted(sTag);
				if (bIsTraditional&& bCancelFlagLongPress){
						new Handler().post(new DeleteThisWordJob(sTag));
				
				}else{//fall to mouse mode
					new Handler().post(new MouseModeJob(this.m_vector));
				}
				this.m_bActive=false;
			}
		}
		@Override
		public String toString() {
	return "hashCode="+this.hashCode()+" m_bActive "+m_bActive;
		}
		
	}

	/**
	 * The GridFooterTouch class process touch events associated with the footer in the word view
	 *
	 */
	class GridFooterTouch implements View.OnTouchListener{
		public boolean onTouch(View view, MotionEvent event) {

			boolean bRet=false;

			MotionControl mc = (MotionControl) MotionControlBase.accessInstance();
			if (mc == null) {
				return bRet;
			}
			MotionControlBase.MotionVector vector = mc.GetMotionInfo(view, event);
			if (null != vector) {
				int iSector = vector.getOwnSector();
				if (vector.getActionResume()==-1) {
					bRet=true;
				}else if (vector.getActionResume()==0) {
					bRet=true;
				}else if (vector.getActionResume()==1){
					Log.d("sensitivity","sector=="+iSector);
					if (iSector == 3 || iSector == 0){
						try {
							ConfigModel.getModelObjectRef(SkScreenManager.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						 new Handler().postDelayed(m_pulseGrid,90);
					}
					bRet=true;
				}

			}

		 
			return bRet;
		}
	}

	/**
	 * The PulseGridJob class toggles the grid of additional words
	 * on the face of the keyboard.*/
	class PulseGridJob implements Runnable{
		View m_picView;
	
		Runnable m_implementer;
		PulseGridJob(){
			m_implementer =(Runnable) new ImplementExpand();
		}
		
		class ImplementExpand implements Runnable{
	
			@Override
			public void run() {
				try{
				if (m_picView!=null)
					m_picView.setBackgroundResource(R.drawable.bar_icon_bottom);

					SkScreenManager ssm;
					ssm =m_refScreenManager.get();
					// A new adapter is built over the current moreWords, and the observer is reset
					// so the position map is rebuilt from the cells it creates.
					View vWordsGrid=ssm.displayView("words.grid");
					gv = ((GridView) vWordsGrid.findViewById(R.id.grid));
					boolean isWatch=false;
					if (SKApplication.getInstance().getUIStateBuilder() != null){
						String[] uiStateDetails =  SKApplication.getInstance().getUIStateBuilder().getConfigParameters("state_parameters");
						if (uiStateDetails != null && uiStateDetails[0].equals("watch")) {
							isWatch=true;
						}
					}
					if (isWatch)
					gv.setAdapter(new WordsViewClickableArrayAdapter(m_context,
							R.layout.grid_text_watch, moreWords, m_gridTouchlistener.getViewAddObserver().reset(),  m_iColor));
					else
					gv.setAdapter(new WordsViewClickableArrayAdapter(m_context,
							R.layout.grid_text, moreWords, m_gridTouchlistener.getViewAddObserver().reset(),  m_iColor));
					
					gv.setOnTouchListener(m_gridTouchlistener);
					Rect krect = ssm.getKeyboardRectangle();
					int khight = krect.height();
					// On watches, row spacing is one ninth of the keyboard height: 360 gives 40.
					if(khight>0 && isWatch){
						gv.setVerticalSpacing(khight/9);
					}
					LinearLayout ll=(LinearLayout)vWordsGrid.findViewById(R.id.remove_wordgrid);
					// Each expand attaches a new footer listener.
					ll.setOnTouchListener(new GridFooterTouch());
				}catch(Exception e){
					e.printStackTrace();
				}
				finally{
				m_implementer =(Runnable) new ImplementCollapse();
				}
			}
			
		}
		class ImplementCollapse implements Runnable{

			@Override
			public void run() {
				try{

				if (m_picView!=null)
					m_picView.setBackgroundResource(R.drawable.bar_icon_bottom);

				SkScreenManager ssm;
					ssm =m_refScreenManager.get();
				ssm.hideView("words.grid");
				m_implementer =(Runnable) new ImplementExpand();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}

		@Override
		public void run() {
			m_implementer.run();
		}
	}
	
	public class DeleteCurrentWordJob  implements Runnable{
		public void run() {
			m_callback.deleteCurrentWord();
		}
	}

	

	
	public class PostSetLockDefaultWord  implements Runnable{
		public void run() {
			m_callback.setLockDefaultWord();
		}
	}
	
	class PostedRizeWord  implements Runnable{
		String m_str;
		public PostedRizeWord(String str) {
			m_str = str;
		}
		public void run() {
			m_callback.riseWord2Top(m_str);
		}
	}
	public class PostSetLockWord  implements Runnable{
		String m_strTarget ;
		PostSetLockWord(String strTarget ){
			this.m_strTarget=strTarget ;
		}
		public void run() {
			m_callback.setLockWord(m_strTarget);
		}
	}
	
	/**
	 * m_iEventValue records the last phase handled. It starts at 1, becomes -1 on a -1 event, 0 on
	 * movement over a view, and 1 on release; a release while it is already 1 or more is ignored,
	 * so repeated final events act once.
	 */
	class BaseTouchProcessor implements View.OnTouchListener{
		int m_iEventValue=1;
		public boolean onTouch(View v,MotionEvent ev) {
			boolean bRet=false;
			MotionControl mc = (MotionControl) MotionControlBase.accessInstance();
			if (mc == null) {
				return bRet;
			} 
			MotionControlBase.MotionVector vector = mc.GetMotionInfo(v, ev);
			if (vector != null) {
				int iSector = vector.getOwnSector();
				bRet =commonProcessTouch(v, vector, iSector);
			}
			
			
			return bRet;
			
		}

		public boolean commonProcessTouch(View v, MotionControlBase.MotionVector vector,
				int iSector) {
			boolean bRet = true;
			if (vector.getActionResume()==-1) {
				m_iEventValue=-1;
				// Replaces m_lpAlert; the timer is posted, and the event reported unconsumed, only
				// when there is a view whose tag can be stored.
				m_lpAlert=( new LongPressAlert(vector));
				Handler h=new Handler();
				if (v != null) {
					vector.setCustomTag( WordsViewRenderer.class, TAG_RENDERED_WORD,v.getTag());
					h.postDelayed(m_lpAlert, 400);
					bRet = false;
				}


			}else if (vector.getActionResume()==0) {
				if (v != null  && m_iEventValue <= 0 ){
					// Movement into any non-zero sector cancels the pending long press; staying in
					// sector 0 keeps it.
					if (iSector>0){
						if (m_lpAlert != null ) {
							m_lpAlert.m_bActive = false;
							m_lpAlert=null;
						}
					}
					m_iEventValue=0;
				bRet=false;
				}
			}else if (vector.getActionResume()==1){

				if (m_iEventValue>=1)
						return bRet;
				m_iEventValue=1;
				boolean bActive;
				// If the alert already fired, its m_bActive is false and the release does nothing.
				// With no alert, meaning it was cancelled or never armed, the release acts.
				if (m_lpAlert != null ) {
					bActive = m_lpAlert.m_bActive;
					m_lpAlert.m_bActive = false;
					m_lpAlert = null;
				} else {
					bActive = true;
				}
				if (!bActive) {
					return bRet;
				}

				// Releasing with no view toggles the grid after 100 ms.
				if (v == null) {
					new Handler().postDelayed(m_pulseGrid, 100);

					return bRet;
				}
				// Sector 0 selects the tag; 4–6 reset processing while a word is being edited,
				// else remove one word; 1 or 8 lock the tag; 7 toggles the grid; 3 raises the tag
				// to the top.
				if (iSector == 0){//select the word
					String s = (String) v.getTag();
					if (s != null && !"".equals(s)) {
						m_callback.wordSelected(s);
					}
				
				}else if (isProtectedDirection(iSector)){
					boolean bForDirection=true;
					
					if (isRebirthDirection(iSector)){
						if (CoreAdapter.getInstance(null).m_IWPCB.isEditingAWord())
							new Handler().post(new ResetWordProcessing());
						else
							RemoteTextConnector.getInstance().removeOneWordAnyDistance();
					}else if (isLockWordDirection(iSector)){
							String s = (String) v.getTag();
							new Handler().post(new PostSetLockWord(s));
					}else if (isLockDefaultWordDirection(iSector)){
						 new Handler().post(m_pulseGrid);
					}else if (isRizeWord2Top(iSector)){
						bForDirection=true;
						if (bForDirection){
							String s = (String) v.getTag();
							new Handler().post(new PostedRizeWord(s));
						}
					}
				}

			}//up cancels the pending long press

			return bRet;
		}
	}
	
	/**
	 * The swipe listener is fetched when the job is created. Cleanup with this class's name as
	 * label may fail silently, but resetProcessing always runs afterwards.
	 */
	public class ResetWordProcessing implements Runnable{
		ISwipeMessageListener m_ISwipeMessageListener=
			(ISwipeMessageListener)SKApplication.getInstance()
				.getCompositeListener(SKApplication.LISTENER_ROLES
				.WP_SWIPE_LISTENER, ISwipeMessageListener.class);
		
		public void run() {
			try {
				List<String> listActionLabels=new LinkedList<String>();
				listActionLabels.add(WordsViewRenderer.class.toString());
				m_ISwipeMessageListener.cleanUp(listActionLabels);
			} catch (Exception e1) {
			}
			m_callback.resetProcessing();
		}
	}
	
	class DeleteThisWordJob implements Runnable{
		String m_strWord="";
		DeleteThisWordJob(String sTag){
			this.m_strWord=sTag;
		}
		public void run() {
			m_callback.deleteThisWord(m_strWord);
		}
	}

	/**
	 * Passes the vector's most recent x to mouse mode, or 0 when there is no vector.
	 */
	public class MouseModeJob implements Runnable{
		int x = 0;
		MotionControlBase.MotionVector m_vector = null;
		MouseModeJob(MotionControlBase.MotionVector vector) {
			m_vector = vector;
		}
		public void run() {
			
			if (m_vector != null) {
				x=(int)m_vector.m_RecentPoint.x;	
			}
	
			m_callback.mouseMode(x);
		}


		
	}

		/**
		 * Orders strings by ascending length; equal lengths compare as 0.
		 */
		class compWords implements Comparator<String> {
		    @Override
		    	public int compare(String first, String second) {
		    		return ((first.length() > second.length()) ? 1 : (first.length() < second.length()) ? -1 : 0);
		    	}
		}
/**
 * The grid adapter reports each cell view with its position; reset clears the stored views and
 * returns the observer.
 */
public interface IGridViewObserver{
	void viewRequest(int pos,View v);
	IGridViewObserver reset();
}

		
}
