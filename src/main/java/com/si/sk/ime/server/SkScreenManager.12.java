package com.si.sk.ime.server;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.si.sk.ime.server.UIUtilities.IVisitView;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.ViewSK;
import com.sk.ime.wearable.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import utils.reflected.IDynamicProperty;
import utils.reflected.ReflectedClass;
import utils.reflected.propertyRef;
import utils.resources.roleInView;

@roleInView(role="manager")
public class SkScreenManager implements INewStateUpdated {
	/**
	 * Shared by every manager instance. Insertion order is kept, and dismissSelf walks all holders
	 * here to drop its content view from their attached lists.
	 */
	static LinkedHashMap<String, PopupHolder > m_mapHolders = new LinkedHashMap<String, PopupHolder>();
	@propertyRef(sharingID="config.properties.uiState")
	IDynamicProperty				m_IUIState;
	
	
	LayoutInflater m_inflater = null; 
	
	float m_fDisplayHeight = 0;
	
	WindowManager m_WindowManager = null;
	
	Context m_Context;
	
	class SaveMainLayout {
		UIState.size m_size;
		WindowManager.LayoutParams [] m_params = null; 		
	}


	class PosponedStateChange implements Runnable {
		@Override
		public void run() {
			try {
				// The UI state is read when the job runs, not when it is posted, so the latest
				// state is applied.
				UIState state = (UIState)m_IUIState.get();
				envelopStateChange(state, true);
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}			
		}
	
	}

	
	interface IPopupPositionChanged {
		public void displayed(WindowManager.LayoutParams p);
		public void moved(WindowManager.LayoutParams p);
		public void hidden();
	}
	
	class PopupHolder {
		public String m_strKey = "?";
		int m_iResourceid;
		/**
		 * This initializer reads the outer m_WindowManager when the holder is built; the
		 * FloatingView constructor below replaces it.
		 */
		FloatingView m_popup = new FloatingView(m_WindowManager);
		View m_contentView;
		boolean m_bShown = false;
		boolean m_bMinimized;
		boolean m_bPaused = false;
		View.OnTouchListener  m_Touchlistener  = null;
		IUnknownManagedView m_ISource;
		FrameLayout m_envelop;
		LinkedList<View> m_listAttached = new LinkedList<View>();
		PopupHolder  m_holderDelegate;
		
		WindowManager.LayoutParams m_popupLayout;
		FrameLayout.LayoutParams m_layoutDelegated;
		View m_viewOrigin;
		boolean m_bForgetEnvelops = false;
		boolean m_bOmitFirst = false;
		public Runnable m_restorJob;
		boolean m_bPospone = false;
		IPopupPositionChanged m_IOnPositionChanged;
		RestoreViewJob m_restoreViewJob;
		ViewGroup m_vgDeledatingContainer;
		
		Map<String, Object> m_mapTags = new LinkedHashMap<String, Object>();
		
		void onDisplay() {
			if( m_onDisplay != null ) {
				m_onDisplay.run();
			}
		}
		
		
		public PopupHolder(FloatingView floatingView) {
			m_popup = floatingView;
		}
		
		PopupHolder() {}
		
		void minimize() {
			// Shrinks the window to 1x1 at the origin instead of dismissing it, so it stays
			// attached and can be updated back.
			update(0,0,1,1);
			m_bMinimized = true;
		}
		
		public void setOffsetY(int iOffsetY) {
			m_popup.setOffsetY(iOffsetY);
		}
		
		
		boolean isMinimized() {
			return m_bMinimized;
		}
		
		void lightPause() {
			if( isShown() && m_popup != null && m_popup.m_View != null ) {
				m_bPaused = true;
				// The layout is saved before dismissing so a later restore can reuse the same
				// position and size.
				m_popupLayout = m_popup.getLayout();
				m_popup.dismiss();
				// Delegated content sits inside another holder's container, so it must be removed
				// from there too, or it stays visible.
				if( m_vgDeledatingContainer != null ) {
					m_vgDeledatingContainer.removeView(m_contentView);
					m_vgDeledatingContainer = null;
				} else if( m_layoutDelegated != null && m_holderDelegate != null) {
					ViewGroup vg = (ViewGroup)m_contentView.getParent();
					if( vg != null  ) {
						vg.removeView(m_contentView);
					}
				}
			}
		}
		
		void lightResume() {
			// Resumes only a holder that lightPause or posponeDisplay marked as paused and that is
			// not shown by any route.
			if( m_popup.m_View != null && !isShown() && m_bPaused ) {
				m_bPaused = false;
				m_popup.restoreOnScreen();
				onDisplay();
			}
		}
		
		/**
		 * The delegated layout wins. In window mode this also refreshes m_popupLayout as a side
		 * effect.
		 */
		ViewGroup.LayoutParams[] getLayout() {
			return m_layoutDelegated != null ? new ViewGroup.LayoutParams[] { m_layoutDelegated } :
				( m_popup == null ? null : new WindowManager.LayoutParams[] { m_popupLayout = m_popup.getLayout() });
		}
		
		// wraps the content view into a FrameLayout envelope, unless already wrapped or shown
		void envelop() {
			// The FrameLayout test is by exact class, so a content view that is already an
			// envelope is not wrapped twice. A shown window is never re-wrapped.
			if( m_contentView != null && !m_popup.isShown() && !m_contentView.getClass().equals(FrameLayout.class) ) {
				m_viewOrigin = m_contentView;
				m_contentView = m_envelop = envelopView(m_contentView);
			}
		}
		
		
		
		void envelop(int iWidth, int iHeight, int iX , int iY ) {
			if( m_contentView != null && !m_popup.isShown() && !m_contentView.getClass().equals(FrameLayout.class) ) {
				m_viewOrigin = m_contentView;
				m_contentView = m_envelop = envelopView(m_contentView, iWidth, iHeight, iX, iY);
			}
		}
		void envelop(View v) {
			// Only builds an envelope when the holder has no content yet; v becomes the origin
			// view inside it.
			if( m_contentView == null && m_envelop == null ) {
				m_contentView = m_envelop = new FrameLayout(m_Context);
				FrameLayout.LayoutParams lpInner = new FrameLayout.LayoutParams(-1, -1);
				m_envelop.addView(v);
				m_viewOrigin = v;
			}
		}
		
		View.OnClickListener m_onClicklistener;

		VisualActionHook m_onDisplay;
		
		void	detachAttachedViews() {
			for( View v : m_listAttached ) {
				ViewGroup vg = (ViewGroup)v.getParent();
				if(vg != null) {
					vg.removeView(v);
				}
			}
		}
		
		
		void Init(int iResID)
		{
			m_iResourceid = iResID;
			m_contentView = m_inflater.inflate(m_iResourceid, null);
			
		}
		
		void InitialDisplay(int iX, int iY, int iW, int iH) {
			// Delegated holders are skipped, and m_bShown stops a second display.
			if( m_holderDelegate == null && !m_bShown ) {
				m_popup.AnchorToBottom(m_contentView, iX, iY, iW, iH, (int)m_fDisplayHeight, null);
				m_popupLayout = m_popup.getLayout();
				if( m_IOnPositionChanged != null ) {
					m_IOnPositionChanged.displayed(m_popupLayout);				
				}
				m_bShown = true;
				onDisplay();
			}
		}
		
		void InitialDisplay(int iX, int iY, int iW, int iH, boolean bAnchor2Bottom) {
			if( m_holderDelegate == null )  {
				if( !m_bShown ) {
					if( bAnchor2Bottom ) {
						m_popup.AnchorToBottom(m_contentView, iX, iY, iW, iH, (int)m_fDisplayHeight, null);
					} else {
						m_popup.Activate(m_contentView, iX, iY, iW, iH, null);
					}
					// In this overload the listener is called before m_popupLayout is refreshed,
					// so it receives the layout stored earlier (null on a first display).
					if( m_IOnPositionChanged != null ) {
						m_IOnPositionChanged.displayed(m_popupLayout);				
					}
					m_popupLayout = m_popup.getLayout();
				}
				// Runs on every call, even when the holder was already shown.
				onDisplay();
			}
		}
		
		void forgetEnvelopOnDismiss() {
			m_bForgetEnvelops = true;
		}
		
		protected void dismissSelf(String strOrigin) {
			try {
				
				if( m_popup != null && m_popup.isShown() ) {
					m_popupLayout = m_popup.getLayout();
					m_popup.dismiss();					
				}
				
				// The origin view is taken out of the envelope and the envelope dropped, so the
				// view removed below falls back to m_contentView.
				if( m_bForgetEnvelops ) {
					if( m_envelop != null && m_viewOrigin != null ) {
						m_envelop.removeView(m_viewOrigin);
					}
					m_envelop = null;
				} 
				
				View v = m_envelop == null ? m_contentView : m_envelop;
				if (v != null) {
					try {
						ViewGroup vg = (ViewGroup) v.getParent();
						if (vg != null) {
							vg.removeView(v);
						}

					} catch (Exception e) {

					}
					// A delegated view is also removed from the owning holder's attached list.
					if (m_holderDelegate != null) {
						m_holderDelegate.detach(v);
					} else if (m_vgDeledatingContainer != null) {
						m_vgDeledatingContainer.removeView(m_viewOrigin);
						m_vgDeledatingContainer = null;
					}
				}
				
				// Any holder that had this content attached forgets it.
				for( PopupHolder holder : m_mapHolders.values() ) {
					holder.m_listAttached.remove(m_contentView);
				}
			
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
			// Reset even when an exception was swallowed above.
			m_bShown = false;
		}

		private void detach(View v) {
			try {
				((ViewGroup) m_contentView).removeView(v);
				m_listAttached.remove(v);
			} catch (Exception e) {

			}
		}
		
		protected void stop(String strOrigin) {
			try {
				// Attached views are detached only when the window is not shown.
				if( !m_popup.isShown() ) {
					detachAttachedViews();	
				}
				dismissSelf(strOrigin);
				if( m_vgDeledatingContainer != null ) {
					m_vgDeledatingContainer.removeView(m_contentView);
				}
				m_vgDeledatingContainer = null;
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
			m_bShown = false;
		}
		void dismiss(String strOrigin, String tag) {
			
			// The layout is captured before stop() dismisses the window, so it survives for a
			// later restore.
			if(m_popup != null && m_popup.isShown() ) {
				m_popupLayout = m_popup.getLayout();
			}
			
			try { 
				stop(strOrigin);	
			} catch( Exception ex ) {
			}

			m_listAttached.clear();
			m_bShown = false;
		}
		
		public void update(int iX, int iY, int iW, int iH) {
			// Moves only a shown window, but the listener and the display hook fire either way.
			if( m_popup.m_bShown ) {
				m_popup.update(iX, iY, iW, iH);
				m_popupLayout = m_popup.getLayout();
			}
			if( m_IOnPositionChanged != null ) {
				m_IOnPositionChanged.displayed(m_popupLayout);				
			}
			onDisplay();
		}


		

		void attachDisplayView(View v, int accessoryId, int iX, int iY, int iWidth, int iHeight, PopupHolder popupAsked ) {
			// Android rejects a child that already has a parent, so only unparented views are
			// added. Recording the delegation lets popupAsked later dismiss and restore through
			// this envelope.
			if( m_envelop != null && v.getParent() == null ) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iWidth, iHeight);
				lp.leftMargin = iX;
				lp.topMargin = iY;
				v.setVisibility(View.VISIBLE);
				v.setId(accessoryId);
				m_envelop.addView(v, lp);
				if( popupAsked != null ) {
					popupAsked.m_layoutDelegated = lp;
					popupAsked.m_holderDelegate = this;
					popupAsked.m_vgDeledatingContainer = m_envelop;
				} 
			}
		}
		
		public boolean isShown() {
			// A holder counts as shown if its window is up, its content has a parent, or it is
			// placed in a delegating container.
			return m_popup != null && m_popup.isShown() ||   m_contentView != null && m_contentView.getParent() != null || m_vgDeledatingContainer != null;
		}
		
		public void restoreOnScreen()  {
			if(m_restorJob != null) {
				// Posted 80 ms later on a Handler tied to the calling thread's Looper, so this
				// must be called from a Looper thread.
				new Handler().postDelayed(m_restorJob, 80);
			} else {
				// A holder without its own window view is re-added to its owner's envelope with
				// the saved layout.
				if( m_popup.m_View == null && m_holderDelegate != null ) {
					ViewGroup vg = (ViewGroup)m_contentView.getParent();
					if( vg != null ) {
						vg.removeView(m_contentView);
					}
					m_holderDelegate.attachDisplayView(m_contentView, m_layoutDelegated);
				} else {
					m_popup.restoreOnScreen();
				}
				onDisplay();
			}
		}


		void show() {
			m_popup.restoreOnScreen();
			onDisplay();
		}


		


		void attachDisplayView(View v,  FrameLayout.LayoutParams lp) {
			if( m_envelop != null && v.getParent() == null ) {
				Log.d("size", String.format("custom view, sizes %d %d", lp.width, lp.height));
				m_envelop.addView(v, lp);
			}
		}



		public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
			if( m_popup.m_View != null ) {
				// The cast depends on the mode: window-backed holders need
				// WindowManager.LayoutParams, delegated ones need FrameLayout.LayoutParams. Any
				// other type throws ClassCastException.
				m_popup.setLayout((WindowManager.LayoutParams)layoutParams);
			} else {
				m_layoutDelegated = (FrameLayout.LayoutParams)layoutParams;
			}
			
		}



		public void moveVector(int idX, int idY) {
			if( m_popup != null && m_popup.isShown() ) {
				m_popup.move(idX, idY);
			}
			// Refreshed even when the window is not shown.
			m_popupLayout = m_popup.getLayout();
			if( m_IOnPositionChanged != null ) {
				m_IOnPositionChanged.displayed(m_popupLayout);
			}
		}

		public void moveTo(int iX, int iY) {
			if( m_popup != null && m_popup.isShown() ) {
				m_popup.moveTo(iX, iY);
			}
		}


		void posponeDisplay() {
			if( m_popup != null ) {
				m_popup.ommitFirstDisplay();
				// Marked paused so that lightResume shows it later.
				m_bPaused = true;
			}		
		}
		public int getFlags() {
			return m_popup.getFlags();
		}
		public void setFlags(int flag) {
			m_popup.setFlags(flag);
		}


		public void setTransparent(boolean bSet) {
			m_popup.setTransparent(bSet);
		}


		public int getHorizontalGravity() {
			return m_popup.m_iGravityH;
		}
		
		public int getVerticalGravity() {
			return m_popup.m_iDisplayHeight;
		}



		public void activate(View v, int iX, int iY, int iW, int iH, View.OnTouchListener onTouch) {
			m_popup.Activate(v, iX, iY, iW, iH, onTouch);	
			onDisplay();
		}



		public Object getAttachedPopupView() {
			return m_popup.m_View;
		}



		public void setVerticalGravity(int val) {
			m_popup.setGravityV(val);
		}



		public void setHorizontalGravity(int val) {
			m_popup.setGravityH(val);
		}

		public int[] position() {
			return m_popup.getLocationAndSize();
		}



		public void bottomShow(View v, int fX, int fY, int width, int height, int displayHeight, View.OnTouchListener onTouch) {
			m_popup.AnchorToBottom(v, fX, fY, width, height, displayHeight, onTouch);
			m_popupLayout = m_popup.getLayout();	
			if( m_IOnPositionChanged != null ) {
				m_IOnPositionChanged.displayed(m_popupLayout);
			}	
			onDisplay();
		}


		public void displayRaw(View v, int iX, int iY, int width, int height, View.OnTouchListener onTouch) {
			m_popup.Activate(v, iX, iY, width, height, onTouch);
			m_bShown = m_popup.isShown();
			m_popupLayout = m_popup.getLayout();
			if( m_IOnPositionChanged != null ) {
				m_IOnPositionChanged.displayed(m_popupLayout);
			}			
		}


		void forceLayoutLink(WindowManager.LayoutParams layoutParams) {
			m_popupLayout = layoutParams;
			if( m_popupLayout != null ) {
				m_popup.link(m_popupLayout);
			} else {
				m_popup.unlink();
			}
		}


		public boolean isCollapsed() {
			return m_popup.isCollapsed();
		}


		public void collapse() {
			m_popup.collapse();
		}


		public void setTag(String sTag, Object tag) {
			m_mapTags.put(sTag, tag);
		}
		
		Object getTag(String sTag) {
			return m_mapTags.get(sTag);
		}


		public void displayAsAlert(int iX, int iY, int iWidth, int iHeight, boolean bAlertWindow) {
			try {
				if( m_popup.m_manager == null ) {
					m_popup.m_manager  = m_WindowManager;
				}
				m_popup.updateContentLayout(m_envelop, iX, iY, iWidth, iWidth, bAlertWindow);
				m_popup.restoreOnScreen();	
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		HashMap<String, Replace> m_mapReplacements = new HashMap<String, Replace>();
		public void replaceContentComponent(String strOrigin, View vReplacing, int idLayoutContainer, int idReplace, PopupHolder delegate) {
			Log.d("replace", "Replace content");
			// The search runs in m_viewOrigin, so envelop must have set it first.
			ViewGroup vgContainer = (ViewGroup)m_viewOrigin.findViewById(idLayoutContainer);
			if( vgContainer != null ) {
				View replaced = vgContainer.findViewById(idReplace);
				if( replaced != null ) {
					ViewGroup vg = (ViewGroup)vReplacing.getParent();
					Log.d("replace", "parent "+vg);
					if( vg != null ) {
						vg.removeView(vReplacing);
					}
					// The Replace constructor swaps the views at once. A second replacement under
					// the same key overwrites the entry, and the earlier one can no longer be
					// restored from the map.
					m_mapReplacements.put(strOrigin, new Replace(vgContainer, replaced, vReplacing));
					delegate.m_vgDeledatingContainer = vgContainer;
				}
			}			
		}
		
		void restoreComponentReplacemnet(String strOrigin) {
			// Removing before restoring ensures each replacement is undone at most once.
			Replace rep = m_mapReplacements.remove(strOrigin);
			if( rep != null ) {
				rep.restore();
			}
		}
		
		void restoreReplaced() {
			Collection<Replace> collRestore = m_mapReplacements.values();
			for( Replace r : collRestore ) {
				try {
					r.restore();
				} catch (Exception e) {} 
			}
			m_mapReplacements.clear();
		}
		
		class Replace {
			ViewGroup  m_container;
			View m_viewReplaced;
			View m_replacing;
			ViewGroup.LayoutParams m_params;
			
			Replace(ViewGroup container, View replaced, View replacing ) {
				m_container = container;
				m_viewReplaced = replaced;
				m_replacing = replacing;
				// The replaced view's layout params are reused for both swaps. addView appends at
				// the end of the container, not at the original index.
				m_params = replaced.getLayoutParams();
				replace();
			}
			
			void replace() {
				Log.d("replace", "container "+ m_container + " removed "+ m_viewReplaced);
				m_container.removeView(m_viewReplaced);
				m_container.addView(m_replacing, m_params);
				Log.d("replace", "added "+ m_viewReplaced);
			}
			void restore() {
				m_container.removeView(m_replacing);
				m_container.addView(m_viewReplaced, m_params);				
			}
		}

	}
	
	abstract class VisualActionHook implements Runnable {
		PopupHolder m_holder; 
		VisualActionHook(PopupHolder holder) {
			m_holder = holder;
		}
	}
	
	/**
	 * Records the longest symbol string among ViewSK children of layout_1 and layout_2. finished()
	 * is always false, so the whole tree is visited.
	 */
	class VisitForColomnBallance implements IVisitView <Void> {
		LinearLayout m_layoutLeft, m_layoutRight;
		float 	m_weightRight = 0;
		float m_weightLeft = 0;
		
		@Override
		public Void visit(View v) {
			if (v.getId() == R.id.layout_1)  {
				m_layoutLeft = (LinearLayout) v;
			} 
			if (v.getId() == R.id.layout_2) {
				m_layoutRight = (LinearLayout) v;
			}

			if (v instanceof ViewSK) {
				ViewGroup vg = (ViewGroup) v.getParent();
				if (vg != null) {
					ViewSK skV = (ViewSK) v;
					int len = skV.getSymbolString().length();
					if (vg.getId() == R.id.layout_1) {
						if( len > m_weightLeft ) {
							m_weightLeft = len;
						}
					} else if (vg.getId() == R.id.layout_2) {                    
						if( len > m_weightRight ) {
							m_weightRight = len;
						}
					} 
				}
			}			
			return null;
		}
		@Override
		public boolean finished() {
			return false;
		}	
	}
	
	class VisitRenderEmoticons implements IVisitView <Void> {

		boolean m_bFinish = false;
		@Override
		public Void visit(View v) {
			if(v instanceof ViewGroup) {
				// A group counts as emoticon if its id is layout_zones or its String tag contains
				// "emoticon". A key color of 0 leaves the background unchanged.
				boolean bEmo = v.getId() == R.id.layout_zones;
				if( !bEmo ) {
					Object tag = v.getTag();
					bEmo = tag != null && tag instanceof String && ((String)tag).contains("emoticon"); 
				}
				if( bEmo ) {
					int color = UrgentSharedData.KeyColors.getKeyColor();
					if( color != 0 ) {
						v.setBackground(new ColorDrawable(color));
					}
				}
			}
			
			return null;
		}

		@Override
		public boolean finished() {
			return m_bFinish;
		}
		
	}
	
	abstract class RestoreViewJob implements Runnable {
		Object m_oData;
		View m_view;
		RestoreViewJob(Object oData, View v) {
			m_oData = oData;
			m_view = v;
		}
	};

	
}
