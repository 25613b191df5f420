package com.si.sk.ime.server;

import CyleVel.com.CoreFacade;

import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The Class FloatingView represent popup window with ability to create children popups.
 */
class FloatingView 
{
	/**
	 * Global switch read by validateTypeToken: when true every popup drops its token and becomes
	 * TYPE_SYSTEM_DIALOG.
	 */
	public static boolean NO_TOKEN = false;

	/**
	 * setPhoneType reads this map; a type without an entry makes intValue throw
	 * NullPointerException.
	 */
	static Map<type, Integer> sm_mapPopupType = new HashMap<type, Integer>();
	static
	{
		sm_mapPopupType.put(type.panel, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		sm_mapPopupType.put(type.system_dialog, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		sm_mapPopupType.put(type.systen_overlay, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
		sm_mapPopupType.put(type.phone, WindowManager.LayoutParams.TYPE_PHONE);
		sm_mapPopupType.put(type.system_error, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
	}

	WindowManager	m_manager;
	/**
	 * actual popup
	 */
	WindowManager.LayoutParams m_layouts = new WindowManager.LayoutParams();

	public static enum specialTypes {passive, active};

	int m_defaultType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
	/**
	 * By default the popup takes no focus and lets touches outside it reach the windows behind.
	 */
	int m_iFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
	
	boolean m_bShown = false;

	int m_iGravityV = Gravity.TOP;
	int m_iGravityH = Gravity.LEFT;
	boolean m_bTransparent = false;

	int m_iOffsetY = 0;
	
	public void setOffsetY(int iOffsetY_)
	{
		m_iOffsetY = iOffsetY_;
	}
	
	public void setGravityV(int iGravity)
	{
		m_iGravityV = iGravity;
	}
	public void setGravityH(int iGravity)
	{
		m_iGravityH = iGravity;
	}

	public void setTransparent(boolean b)
	{
		m_bTransparent = b;
	}
	
	public WindowManager.LayoutParams getLayout()
	{
		return m_layouts;
	}
	public void setLayout(WindowManager.LayoutParams layout)
	{
		m_layouts = layout;
	}
	
	WindowManager.LayoutParams m_layoutCollapse = null;
	/**
	 * Instantiates a new float view.
	 * A passive view is not touchable.
	 * @param type the type
	 * @param manager the manager
	 */
	FloatingView(specialTypes type, WindowManager manager)
	{
		m_manager = manager;
		// Passive popups receive no touches, so the touch-handling flags are cleared as well.
		if (type.equals(specialTypes.passive))
		{
			m_iFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			m_iFlags &= ~(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL );
		}
	}
	

	enum type {panel, phone, system_dialog, systen_overlay, system_error};
	
	/**
	 * Set the default window type from the given popup type.
	 * @param t
	 */
	public void setPhoneType(type t)
	{
		// Throws NullPointerException for a type missing from sm_mapPopupType.
		m_defaultType = sm_mapPopupType.get(t).intValue();
	}
	
	/**
	 * Instantiates a new float view.
	 * @param manager the manager
	 */
	public FloatingView(WindowManager manager)
	{
		m_manager = manager;
	}

	/**
	 * Create Floating View with generic properties.
	 * @param popUpLayout layout on view to popup
	 * @param iX coordinates of desired position in user coordinate system
	 * @param iY coordinates of desired position in user coordinate system
	 * @param popupWidth the popup width
	 * @param popupHeight the popup height
	 * @param bStrong - when true, popup type will be system dialog
	 */
	public void activate(View popUpLayout, int iX, int iY, int popupWidth, int popupHeight, boolean bStrong)
	{
		_activate(popUpLayout, iX, iY, popupWidth, popupHeight, null, bStrong);
	}

	public void RemoveNotFocusable()
	{
		m_iFlags &= ~(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
	public void RemoveInscreen()
	{
		m_iFlags &= ~(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}
	void TouchNotModal()
	{
		m_iFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	}
	/**
	 * RAW access to popup window flags!
	 * 
	 * @param flags
	 * the flags
	 */
	public void setFlags(int flags)
	{
		m_iFlags = flags;
	}
	public int getFlags()
	{	return m_iFlags;}
	/**
	 * Activate floating view with bound to the bottom edge.
	 * Unless vertical gravity is bottom, iY is flipped using the display height.
	 * 
	 * @param popUpLayout layout on view to popup
	 * @param iX the x coordinate
	 * @param iY coordinates of desired position in user coordinate system
	 * @param popupWidth the popup width
	 * @param popupHeight the popup height
	 * @param iDisplayHeight height of the display, used for flips
	 */
	public void AnchorToBottom(View popUpLayout, int iX, int iY, int popupWidth, int popupHeight, int iDisplayHeight, View.OnTouchListener IOnTouch)
	{
	
		// Stored so later update and updateTo calls flip y the same way.
		m_iDisplayHeight = iDisplayHeight;
		
		if (m_iGravityV == Gravity.BOTTOM )
			Activate( popUpLayout, iX, iY, popupWidth, popupHeight, IOnTouch);
		else
		{
			// Flips a top-based y to bottom-based: display 1920, iY 300, height 200 gives 1420.
			int iNewY = iDisplayHeight - iY - popupHeight;
					
			Activate( popUpLayout, iX,  iNewY, popupWidth, popupHeight, IOnTouch);
		}
	}
	
	
	/**
	 * Move the current position by specified increment
	 *  
	 * @param idX
	 *            the x increment.
	 * @param idY
	 *            the y increment.
	 */
	public void move(int idX, int idY)
	{
		// The view must already be added; updateViewLayout throws for a view the WindowManager
		// does not hold.
		m_layouts.x += idX;
		m_layouts.y += idY;

		m_manager.updateViewLayout(m_View, m_layouts);
		updateDependencies();
	}

	/**
	 * Move to the given position.
	 * 
	 * @param iX
	 *            the target x coordinate .
	 * @param iY
	 *            coordinates of desired position in user coordinate system
	 */
	public void moveTo(int iX, int iY)
	{
		m_layouts.x = iX;
		m_layouts.y = iY;
	
		m_manager.updateViewLayout(m_View, m_layouts);
		updateDependencies();
	}

	/**
	 * Same as Move to, including size change
	 * @param iX
	 *            the target x coordinate .
	 * @param iY
	 *            coordinates of desired position in user coordinate system
	 */
	public void moveTo(int iX, int iY, int iW, int iH)
	{
		m_layouts.x = iX;
		m_layouts.y = iY;
		m_layouts.width = iW;
		m_layouts.height = iH;
		
		m_manager.updateViewLayout(m_View, m_layouts);
		updateDependencies();
	}

	/**
	 * Keeps current content view and does not run updateViewLayout.
	 * @param iX
	 *            the target x coordinate .
	 * @param iY
	 *            coordinates of desired position in user coordinate system
	 */
	public void updateLayoutTo(int iX, int iY)
	{
		// While linked the layout belongs to link(), so position changes are ignored.
		if (m_bLinked)
			return;

		m_layouts.x = iX;
		m_layouts.y = iY;
		
		updateDependencies();
	}

	/**
	 * Keeps current content view and does not run updateViewLayout.
	 * @param iX
	 *            the target x coordinate .
	 * @param iY
	 *            coordinates of desired position in user coordinate system
	 */
	public void updateLayoutTo(int iX, int iY, int iW, int iH)
	{
		if (m_bLinked)
			return;

		// m_layouts can be null after setLayout(null); it is rebuilt with the current flags.
		if (m_layouts == null)
			m_layouts = new WindowManager.LayoutParams(m_defaultType, m_iFlags);
		
		m_layouts.x = iX;
		m_layouts.y = iY;
		m_layouts.width = iW;
		m_layouts.height = iH;
		
		// Only the params change here; update, display or restoreOnScreen must push them to the
		// window.
		validateTypeToken();
	}

	private void validateTypeToken()
	{
		// Without NO_TOKEN the main view's token is borrowed if none is set; with it the token is
		// cleared and the type forced.
		if (!NO_TOKEN)
		{
			if (m_layouts.token == null)
				m_layouts.token =  UrgentSharedData.CViewCollection.m_MainView.getWindowToken();
		}
		else
		{
			m_layouts.token = null;
			m_layouts.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
		}
	}
	/**
	 * updates the layout parms and set the view itself
	 * @param v
	 * 		the view to set as content view
	 * @param iX
	 *            the target x coordinate .
	 * @param iY
	 *            coordinates of desired position in user coordinate system
	 * @param iW
	 * @param iH
	 * @param bStrong - make popup type system dialog
	 */
	public void updateContentLayout(View v, int iX, int iY, int iW, int iH, boolean bStrong)
	{
		m_View = v;
		updateLayoutTo( iX, iY, iW, iH);
		// Set after updateLayoutTo so it holds for the next push; no window update is made here.
		if (bStrong)
			m_layouts.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
	}
	/**
	 * Refresh view
	 * @param iX
	 * @param iY
	 * @param iW
	 * @param iH
	 */
	public void update(int iX, int iY, int iW, int iH)
	{
		if (!m_bLinked)
		{
			if (this.m_layouts == null)
				m_layouts = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, m_iFlags);

			// A negative width, height, x or y keeps the current value.
			if (iW >= 0)
				m_layouts.width = iW;
			
			if (iH >= 0)
				m_layouts.height = iH;
			// The flip needs the final height: the new one if given, otherwise the current one.
			int iKeepHeight = iH;
			if (iH < 0)
				iKeepHeight  =  m_layouts.height;

			// Flip only after AnchorToBottom stored a display height and gravity is not bottom;
			// display 1000, iY 100, height 300 gives 600.
			if (iY >= 0 && m_iDisplayHeight > 0 && m_iGravityV != Gravity.BOTTOM)
				iY = m_iDisplayHeight - iY - iKeepHeight;
			
			if (iX >= 0)
				m_layouts.x = iX;

			// A flip that yields a negative y leaves y unchanged.
			if (iY >= 0)
			{
				// m_iOffsetY is added on each placement and subtracted again in
				// getLocationAndSize.
				int iDelta = m_iOffsetY;
				m_layouts.y = iY + iDelta;
			}
		}
		// The token is refreshed even while linked; failures are swallowed so the layout push
		// still happens.
		try
		{
			if (UrgentSharedData.CViewCollection.m_MainView.getWindowToken() != null)
			{
				m_layouts.token =  UrgentSharedData.CViewCollection.m_MainView.getWindowToken();
			}
			else
				m_layouts.token =  null;
		}
		catch (Exception e)
		{
		}
			
		validateTypeToken();
		m_manager.updateViewLayout(m_View, this.m_layouts);
		m_View.invalidate();
		
		// Any update ends the collapsed state, so isCollapsed reports false afterwards.
		m_layoutCollapse = null;
		updateDependencies();
	}

	/**
	 * Explicit placing to generic coordinate system.
	 * @param iX
	 * @param iY
	 * @param iW
	 * @param iH
	 */
	public void updateTo(int iX, int iY, int iW, int iH)
	{
		// Same placement rules as update, but nothing changes while linked and the view is not
		// invalidated.
		if (m_bLinked)
			return;

		if (iW >= 0)
			m_layouts.width = iW;
		
		if (iH >= 0)
			m_layouts.height = iH;
		int iKeepHeight = iH;
		if (iH < 0)
			iKeepHeight  =  m_layouts.height;

		if (iY >= 0 && m_iDisplayHeight > 0 && m_iGravityV != Gravity.BOTTOM)
			iY = m_iDisplayHeight - iY - iKeepHeight;
		
		if (iX >= 0)
			m_layouts.x = iX;

		if (iY >= 0)
		{
			int iDelta = m_iOffsetY;
			m_layouts.y = iY + iDelta;
		}
		if (UrgentSharedData.CViewCollection.m_MainView.getWindowToken() != null)
		{
			m_layouts.token =  UrgentSharedData.CViewCollection.m_MainView.getWindowToken();
		}
		else
			m_layouts.token =  null;
			
		m_layoutCollapse = null;
		validateTypeToken();
		m_manager.updateViewLayout(m_View, this.m_layouts);

		updateDependencies();
	}
	
	/**
	 * Show the view with an optional touch listener.
	 *
	 * @param v
	 *            An interactive view to show on popup.
	 * @param iX
	 * @param iY
	 * @param iW
	 * @param iH
	 * @param IOnTouch
	 *            a mean to track touches.
	 */
	public void Activate(View v, int iX, int iY, int iW, int iH, View.OnTouchListener IOnTouch)
	{
		_activate(v,  iX, iY, iW, iH, IOnTouch, false);
	}

	/**
	 * set new view and add it to the window manager
	 * @param v -  Interactive form to show.
	 * @param iX - relative position in screen coordinate system
	 * @param iY - relative position in screen coordinate system
	 * @param iW - size to use
	 * @param iH - size to use
	 * @param IOnTouch - touch listener, may be null
	 * @param bStrong - when true, popup type will be system dialog
	 */
	private void _activate(View v, int iX, int iY, int iW, int iH,
			View.OnTouchListener IOnTouch, boolean bStrong)
	{
		try
		{
			m_View = v;
			m_originView = v;
			if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("FLYING", String.format(" %d %d %d %d", iX, iY, iW, iH));
			// Linked popups keep the layout given to link(); only unlinked ones get fresh params.
			if (!m_bLinked)
			{
				m_layouts = new WindowManager.LayoutParams(m_defaultType, m_iFlags);
				m_layouts.x = iX;
				m_layouts.y = iY;
				m_layouts.width = iW;
				m_layouts.height = iH;
				UUID uuid = UUID.randomUUID();
				v.setId(uuid.toString().hashCode());
				// Both axes combine into gravity; x and y are then offsets from that corner.
				m_layouts.gravity =  m_iGravityV | m_iGravityH;
			}
			if (IOnTouch != null)
			{
				m_View.setOnTouchListener(IOnTouch);
			}

			// Cleared first so a stale token is not reused when the main view has none.
			m_layouts.token = null;
			if (UrgentSharedData.CViewCollection.m_MainView.getWindowToken() != null)
			{
				m_layouts.token =  UrgentSharedData.CViewCollection.m_MainView.getWindowToken();
			}
			
			if (CoreFacade.DEBUG_PRINT.USE_LOG) Log.d("POPUPS", String.format("manager.addView %d %d %d", m_layouts.y,m_layouts.height,  m_layouts.gravity)); 
			validateTypeToken();

			if (m_bTransparent)
				m_layouts.format = PixelFormat.TRANSPARENT;
			
			// Applied after validateTypeToken so a strong popup stays a system dialog.
			if (bStrong)
				m_layouts.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
			// After ommitFirstDisplay addView is skipped once and m_bShown stays false, so a later
			// restoreOnScreen adds the view.
			if (!m_bDontShowOnce)
			{
				m_manager.addView(v, m_layouts);
				Log.d("popups", String.format("  1 manager.add view %d %d", m_layouts.y, m_layouts.height)); 
				
				m_bShown = true;
			}
			updateDependencies();
			m_layoutCollapse = null;
		}
		catch (Exception e)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				Log.d("POPUPS", String.format("Exception %s", e.getMessage() ));
			e.printStackTrace();
		}
		// Reset outside the try so the skip covers exactly one activation, even on failure.
		m_bDontShowOnce = false;
	}
	
	/**
	 * Dismiss the popup window.
	 */
	public void dismiss()
	{
		try
		{
			// m_bShown is cleared before removal, so a failed removeViewImmediate still counts as
			// hidden; errors are swallowed.
			m_bShown = false;		m_manager.removeViewImmediate(m_View);
			
			m_layoutCollapse = null;
		}
		catch (Exception e)
		{
		}
	}
	
	public void restoreOnScreen()
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) Log.d("POPUPS", String.format("manager.RestoreOnScreen %d %d %d", m_layouts.y, m_layouts.height, m_layouts.gravity));
		m_layoutCollapse = null;
		// Shown: re-applies m_layouts in place; hidden: adds the view again.
		if(isShown())
			restorePosition();
		else
		{
			Log.d("popups", String.format("  2 (restore on screen) manager.add view %d %d", m_layouts.y, m_layouts.height));
			m_manager.addView(m_View, m_layouts);
			m_View.invalidate();
			m_bShown = true;
			updateDependencies();
		}
	}
	
	public int[] getLocationAndSize()
	{
		// y is reported without m_iOffsetY; y 250 with offset 50 reports 200.
		return new int[] {m_layouts.x, m_layouts.y - m_iOffsetY, m_layouts.width, m_layouts.height};
	}


	boolean isShown()
	{
		return m_bShown;
	}

	/**
	 * The view added to the window manager.
	 */
	View m_View;
	View	m_originView;
	
	/**
	 * parent container holding the original view and its children
	 */
	FrameLayout	 m_envelopView;
	/**
	 * used for bottom binding. (to flip)
	 */
	int 	m_iDisplayHeight = -1;
	
	/**
	 * skip adding the view on the next activation
	 */
	boolean m_bDontShowOnce = false;

	public void display(View v)
	{
		m_View = v;
		restoreOnScreen();
	}

	public void ommitFirstDisplay()
	{
		m_bDontShowOnce = true;
	}

	/**
	 * Pushes the given params without storing them; callers set m_layouts first, as addDependence
	 * does.
	 */
	void update(WindowManager.LayoutParams layout)
	{
		m_layoutCollapse = null;
		m_manager.updateViewLayout(m_View, layout);
		updateDependencies();
	}
	
	/**
	 * Sets the content view.
	 *
	 * @param v the new content view
	 */
	public void setContentView(View v)
	{
		// Without an envelope the window content is replaced by remove then add; with one only the
		// inner view is swapped and child views stay.
		if (this.m_envelopView == null)
		{
			dismiss();
			m_View = v;
			restoreOnScreen();
		}
		else
		{
			this.m_envelopView.removeView(m_originView);
			m_originView = v;
			this.m_envelopView.addView(m_originView);
		}
	}
	
		
	/**
	 * wrap the original view in a FrameLayout so sub views can be added
	 * with absolute coordinates.
	 */
	void envelop()
	{
		if (this.m_View == null || this.m_envelopView != null) // no view to envelop or already in place.
			return;
		// The view is re-parented into the FrameLayout, so the popup stays hidden until
		// restoreOnScreen or display adds it again.
		dismiss();
		
		m_envelopView = new FrameLayout(m_View.getContext());
		
	    FrameLayout.LayoutParams lpframe = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    lpframe.topMargin = 0;
	    lpframe.leftMargin = 0;
	    m_envelopView.addView(m_originView);
		this.m_View = m_envelopView;
		
	}

	/**
	 * add view to emulate new popup.
	 *
	 * @param v the v
	 * @param iXpos - relative to the screen
	 * @param iYpos - relative to the screen
	 * @param iWidth the i width
	 * @param iHeight the i height
	 * @return ID of the child. Can be used to move/remove it.
	 */
	String addChildView(View v, int iXpos, int iYpos, int iWidth, int iHeight)
	{
		// detach the view from any former parent
		ViewParent oParent = v.getParent();
		// A view can have only one parent; removeView failures are ignored.
		if (oParent != null)
		{
			try
			{
				((ViewGroup)oParent).removeView(v);
			}
			catch (Exception e)
			{	
			}
		}
		
		if (m_envelopView == null)
			envelop();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iWidth, iHeight );
		lp.leftMargin = iXpos;
		lp.topMargin = iYpos;

		// The UUID string is returned and its hashCode becomes the view id, so removeChildView and
		// moveChildView find it by rehashing.
		String strNewID = UUID.randomUUID().toString();
		int internalLogicalID = strNewID.hashCode();
		v.setId(internalLogicalID);

		m_envelopView.addView(v,  lp);
		
		Log.d("popups", String.format("  3 m_envelopView.add view %d %d", m_layouts.y, m_layouts.height));

		return strNewID;
	}
	
	/**
	 * Removes the child view.
	 *
	 * @param strID the ID returned by addChildView
	 */
	public boolean removeChildView(String strID)
	{
		boolean bSuccess = false;
		// False when nothing was enveloped or no child has that id.
		if (m_envelopView != null)
		{
			int internalLogicalID = strID.hashCode();
			
			View toRemove = m_envelopView.findViewById(internalLogicalID);
			if (toRemove != null)
			{
				m_envelopView.removeView(toRemove);
				bSuccess = true;
			}
		}
		return bSuccess;
	}
	
	public boolean moveChildView(String strID, int iNewX, int iNewY, int iNewWidth, int iNewHeight)
	{
		boolean bSuccess = false;
		if (m_envelopView != null)
		{
			int internalLogicalID = strID.hashCode();
			View toMove = m_envelopView.findViewById(internalLogicalID);
			if (toMove != null)
			{
				// Children from addChildView carry FrameLayout params, so the cast holds for their
				// ids.
				FrameLayout.LayoutParams lpframe = (FrameLayout.LayoutParams) toMove.getLayoutParams();
				lpframe.leftMargin = iNewX;
				lpframe.topMargin  = iNewY;
				lpframe.height = iNewHeight;
				lpframe.width = iNewWidth;
				m_envelopView.updateViewLayout(toMove, lpframe);
				bSuccess = true;
			}
		}
		return bSuccess;
	}
	
	/**
	 * make these two views depandent
	 *
	 * @param popup the popup
	 * @param vInnerCoordinates - the [x,y] offset where popup should be placed
	 * @param bVisiviityToo the b visiviity too
	 */
	void addDependence(FloatingView popup, int[] vInnerCoordinates, boolean bVisiviityToo)
	{
		// No-op until this popup has both a view and a layout.
		if (m_View == null || m_layouts == null)
			return;
		Synchronized oExisted =  m_mapDepandant.get(popup); 
		if (oExisted == null)
			oExisted = new Synchronized();
		// Adding the same popup again replaces its offset and visibility flag; vInnerCoordinates
		// needs at least two entries.
		oExisted.m_offset = vInnerCoordinates;
		oExisted.m_visibilityToo = bVisiviityToo;
		m_mapDepandant.put(popup, oExisted);

		// The dependent gets a copy of this layout shifted by the offset: x 100, y 40 with offset
		// [10, 5] gives 110, 45.
		WindowManager.LayoutParams dependantLayout = new WindowManager.LayoutParams();
		WindowManager.LayoutParams ownLayout = this.getLayout();
		if (ownLayout!= null)
			dependantLayout.copyFrom(ownLayout);
		
		dependantLayout.x += vInnerCoordinates[0];
		dependantLayout.y += vInnerCoordinates[1];

		popup.setLayout(dependantLayout);
		
		// With bVisiviityToo the dependent is shown or dismissed along with this popup.
		if (bVisiviityToo)
		{
			if (isShown())
			{
				if (!popup.isShown())
				{
					popup.restoreOnScreen();
				}
				else
				{
					popup.update(dependantLayout);
				}
			}
			else
			{
				popup.dismiss();
			}
		}
	}
	
	/**
	 * Dependencies must not form a cycle: a dependent's update and restoreOnScreen call its own
	 * updateDependencies.
	 */
	void updateDependencies()
	{
		Set<Map.Entry<FloatingView, Synchronized>> setAll =  m_mapDepandant.entrySet();
		Iterator<Map.Entry<FloatingView, Synchronized>> it = setAll.iterator(); 
		for (; it.hasNext();)
		{
			Map.Entry<FloatingView, Synchronized> entry = it.next();
			Synchronized oDependancy = entry.getValue();
			FloatingView dependantPopup = entry.getKey();
			WindowManager.LayoutParams dependantLayout = new WindowManager.LayoutParams();

			// Entries with a null offset are skipped.
			if (oDependancy.m_offset != null)
			{
				int[] vInnerCoordinates = oDependancy.m_offset;
				dependantLayout.copyFrom(this.getLayout());
				dependantLayout.x += vInnerCoordinates[0];
				dependantLayout.y += vInnerCoordinates[1];


				dependantPopup.setLayout(dependantLayout);

				if (oDependancy.m_visibilityToo)
				{
					if (isShown())
					{
						if (!dependantPopup.isShown())
						{
							dependantPopup.restoreOnScreen();
						}
						else
						{
							dependantPopup.update(dependantLayout);
						}
					}
					else
					{
						dependantPopup.dismiss();
					}
				}
			}
		}
	}
	
	void removeDependency(FloatingView dependantPopup)
	{
		m_mapDepandant.remove(dependantPopup);
	}
	
	class Synchronized
	{
		int[] m_offset ;
		boolean m_visibilityToo = true;

	}
	/**
	 * Keyed by popup identity, since FloatingView keeps Object equality.
	 */
	HashMap<FloatingView, Synchronized> m_mapDepandant = new HashMap<FloatingView, Synchronized>();
	
	// for linked/unlinked
	boolean m_bLinked = false;
	
	/**
	 * Use the given layout params; while linked, the update methods keep the layout unchanged.
	 * @param popupLayout
	 */
	public void link(WindowManager.LayoutParams popupLayout)
	{
		// The caller's params object is kept as is; later changes to it reach this popup on the
		// next push.
		m_layouts = popupLayout;
		
		m_manager.updateViewLayout(m_View, m_layouts);
		updateDependencies();

		m_bLinked = true;
	}
	
	public void unlink()
	{
		m_bLinked = false;
	}
	
	/**
	 * 
	 * @return
	 * 		true if collapsed
	 */
	public boolean isCollapsed()
	{
		return m_layoutCollapse != null;
	}
	/**
	 *  restore the position
	 */
	void restorePosition()
	{
		m_layoutCollapse = null;
		if (!isShown())
		{
			this.restoreOnScreen();
			return;
		}
		
		m_manager.updateViewLayout(m_View, m_layouts);
		m_View.invalidate();
	}
	
	/**
	 * collapse the window to 1x1
	 */
	void collapse()
	{
		// Repeated calls are no-ops while collapsed.
		if (m_layouts == null || m_layoutCollapse != null)
			return;
		
		// A shrunk copy is pushed and m_layouts stays intact, so restorePosition re-applies the
		// full size.
		m_layoutCollapse = new WindowManager.LayoutParams();
		m_layoutCollapse.copyFrom(m_layouts);
		m_layoutCollapse.width = 1;
		m_layoutCollapse.height = 1;
		m_manager.updateViewLayout(m_View, m_layoutCollapse);
		m_View.invalidate();
	}
	
}
