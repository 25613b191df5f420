package com.si.sk.ime.server;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import utils.reflected.Called;
import utils.reflected.ConfigModel;
import utils.reflected.IDynamicProperty;
import utils.reflected.ReflectedClass;
import utils.reflected.propertyRef;
import utils.resources.roleInView;

@roleInView(role = "manager")
public class SkScreenManager implements INewStateUpdated {

	/**
	 * Insertion order fixes the order in which holders are paused. The map is static, so it is
	 * shared by all instances.
	 */
	static LinkedHashMap<String, PopupHolder> m_mapHolders = new LinkedHashMap<String, PopupHolder>();

	/**
	 * Static, so the snapshots outlive any single manager instance.
	 */
	private static MiniKbWeights m_miniKeyboardWeights = new MiniKbWeights();
	private static MiniKbWeights m_miniFreeKeyboardWeights = new MiniKbWeights();
	private static MiniKbWeights m_miniKeyboardEmoticonWeights = new MiniKbWeights();
	private static MiniKbWeights m_miniFreeKeyboardEmoticonWeights = new MiniKbWeights();

	private int layout_emoticons;

	@propertyRef(sharingID = "config.properties.screen_manager.wndIME")
	IDynamicProperty m_IImeWnd;

	@propertyRef(sharingID = "config.properties.uiState")
	IDynamicProperty m_IUIState;

	IconTouchListener m_iconDriver;
	WindowManager.LayoutParams m_layoutIconize;
	UIState m_uiState;
	/**
	 * Stays 0 until set, so every percentage converted to pixels is 0 before then.
	 */
	float m_fDisplayHeight = 0.0F;
	float m_fDisplayWidth = 0.0F;
	MultiPopupHolder m_mainKb = new MultiPopupHolder();
	
	Context m_Context;
	
	void storeMiniFreeKbWeights() {
		try {
			// If the read fails, the previous m_uiState is kept, and it must not be null for the
			// checks below.
			m_uiState = (UIState) m_IUIState.get();
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}

		UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
		View[] kbView = uiBuilder.getViews();
		if (kbView.length == 1) {
			ViewGroup kbLayout = (ViewGroup) kbView[0];
			LinearLayout leftView = (LinearLayout) kbLayout.findViewById(R.id.layout_1); 
			LinearLayout middleView = (LinearLayout) kbLayout.findViewById(R.id.layout_2);
			LinearLayout rightView = (LinearLayout) kbLayout.findViewById(R.id.layout_3);
			LinearLayout leftViewEmoticons = (LinearLayout) kbLayout.findViewById(R.id.layout_emoticons);
																
			// Single view, unsplit, free, mini or medium: the three panel weights are saved.
			// Otherwise, the emoticon layout's two weights are saved.
			if (leftView != null && rightView != null && middleView != null 
					&& !m_uiState.getSplit().equals(UIState.split.split) && m_uiState.getDocking().equals(UIState.docking.free)
					&& (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium))) {
				LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
				LinearLayout.LayoutParams paramsMiddleView = (LinearLayout.LayoutParams) middleView.getLayoutParams();
				LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
				// A zero weight means the panel is not weight-sized. Storing only when all weights
				// are positive keeps an earlier valid snapshot.
				if (paramsLeftView.weight > 0 && paramsMiddleView.weight > 0 && paramsRightView.weight > 0) {
					m_miniFreeKeyboardWeights.leftWeight = paramsLeftView.weight;
					m_miniFreeKeyboardWeights.middleWeight = paramsMiddleView.weight;
					m_miniFreeKeyboardWeights.rightWeight = paramsRightView.weight;
					m_miniFreeKeyboardWeights.isValid = true;
					kbLayout.invalidate();
				}
			} else if (leftViewEmoticons != null && rightView != null 
				&& !m_uiState.getSplit().equals(UIState.split.split) && m_uiState.getDocking().equals(UIState.docking.free)
				&& (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium))) {
				LinearLayout.LayoutParams paramsleftViewEmoticons = (LinearLayout.LayoutParams) leftViewEmoticons.getLayoutParams();
				LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
				if (paramsleftViewEmoticons.weight > 0 && paramsRightView.weight > 0) {
					m_miniFreeKeyboardEmoticonWeights.leftWeight = paramsleftViewEmoticons.weight;
					m_miniFreeKeyboardEmoticonWeights.rightWeight = paramsRightView.weight;
					m_miniFreeKeyboardEmoticonWeights.isValid = true;
					kbLayout.invalidate();
				}
			}
		}
		
		if (kbView.length == 2) {
			ViewGroup kbLayoutLeft = (ViewGroup) kbView[0];
			ViewGroup kbLayoutRight = (ViewGroup) kbView[1];
			// In split mode the left panel lives in the first view, and the middle and right
			// panels in the second.
			LinearLayout leftView = (LinearLayout) kbLayoutLeft.findViewById(R.id.layout_1); 
			LinearLayout middleView = (LinearLayout) kbLayoutRight.findViewById(R.id.layout_2); 
			LinearLayout rightView = (LinearLayout) kbLayoutRight.findViewById(R.id.layout_3);
			if (leftView != null && rightView != null && middleView != null 
					&& m_uiState.getSplit().equals(UIState.split.split) && m_uiState.getDocking().equals(UIState.docking.free)
					&& (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium))) {
				LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
				LinearLayout.LayoutParams paramsMiddleView = (LinearLayout.LayoutParams) middleView.getLayoutParams();
				LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
				if (paramsLeftView.weight > 0 && paramsMiddleView.weight > 0 && paramsRightView.weight > 0) {
					// Pixel widths are recorded only in split mode.
					m_miniFreeKeyboardWeights.leftWidth = leftView.getWidth();
					m_miniFreeKeyboardWeights.middleWidth = middleView.getWidth();
					m_miniFreeKeyboardWeights.rightWidth = rightView.getWidth();
					m_miniFreeKeyboardWeights.leftWeight = paramsLeftView.weight;
					m_miniFreeKeyboardWeights.middleWeight = paramsMiddleView.weight;
					m_miniFreeKeyboardWeights.rightWeight = paramsRightView.weight;
					int[] leftLocation = new int[2];
					int[] rightLocation = new int[2];
					kbLayoutLeft.getLocationOnScreen(leftLocation);
					kbLayoutRight.getLocationOnScreen(rightLocation);
					m_miniFreeKeyboardWeights.isValid = true;
					kbLayoutLeft.invalidate();
					kbLayoutRight.invalidate();
				}
			}
		}
	}

	void restoreMiniKbWeights() {
		try {
			m_uiState = (UIState) m_IUIState.get();
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}
	}
	
	void restoreMiniFreeKbWeights(boolean updatesViews) {
		try {
			m_uiState = (UIState) m_IUIState.get();
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}
		
		UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
		View[] kbView = uiBuilder.getViews();
		if (kbView.length == 1) {
			ViewGroup kbLayout = (ViewGroup) kbView[0];
			LinearLayout leftView = (LinearLayout) kbLayout.findViewById(R.id.layout_1); 
			LinearLayout middleView = (LinearLayout) kbLayout.findViewById(R.id.layout_2);
			LinearLayout rightView = (LinearLayout) kbLayout.findViewById(R.id.layout_3);
			LinearLayout leftViewEmoticons = (LinearLayout) kbLayout.findViewById(R.id.layout_emoticons);
					
			if (leftView != null && rightView != null && middleView != null 
						&& !m_uiState.getSplit().equals(UIState.split.split) && m_uiState.getDocking().equals(UIState.docking.free)
						&& (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium))) {
					LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
					LinearLayout.LayoutParams paramsMiddleView = (LinearLayout.LayoutParams) middleView.getLayoutParams();
					LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
					if (paramsLeftView != null && paramsMiddleView != null && paramsRightView != null) {
						paramsLeftView.weight = m_miniFreeKeyboardWeights.leftWeight;
						paramsMiddleView.weight = m_miniFreeKeyboardWeights.middleWeight;
						paramsRightView.weight = m_miniFreeKeyboardWeights.rightWeight;
						// The weights are changed in place, but setLayoutParams is what makes the
						// panels lay out again.
						leftView.setLayoutParams(paramsLeftView);
						middleView.setLayoutParams(paramsMiddleView);
						rightView.setLayoutParams(paramsRightView);
						kbLayout.invalidate();
					}
				} else if (leftViewEmoticons != null && rightView != null 
						&& !m_uiState.getSplit().equals(UIState.split.split) && m_uiState.getDocking().equals(UIState.docking.free)
						&& (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium))) {
					LinearLayout.LayoutParams paramsleftViewEmoticons = (LinearLayout.LayoutParams) leftViewEmoticons.getLayoutParams();
					LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
					if (paramsleftViewEmoticons != null && paramsRightView != null) {
						paramsleftViewEmoticons.weight = m_miniFreeKeyboardEmoticonWeights.leftWeight;
						paramsRightView.weight = m_miniFreeKeyboardEmoticonWeights.rightWeight;
						leftViewEmoticons.setLayoutParams(paramsleftViewEmoticons);
						rightView.setLayoutParams(paramsRightView);
						kbLayout.invalidate();
					}
				}
		}
		
		if (kbView.length == 2) {
			ViewGroup kbLayoutLeft = (ViewGroup) kbView[0];
			ViewGroup kbLayoutRight = (ViewGroup) kbView[1];
			LinearLayout leftView = (LinearLayout) kbLayoutLeft.findViewById(R.id.layout_1); 
			LinearLayout middleView = (LinearLayout) kbLayoutRight.findViewById(R.id.layout_2); 
			LinearLayout rightView = (LinearLayout) kbLayoutRight.findViewById(R.id.layout_3);
			if (leftView != null && rightView != null && middleView != null 
					&& m_uiState.getSplit().equals(UIState.split.split) && m_uiState.getDocking().equals(UIState.docking.free)
					&& (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium))) {
				LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
				LinearLayout.LayoutParams paramsMiddleView = (LinearLayout.LayoutParams) middleView.getLayoutParams();
				LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
				if (paramsLeftView != null && paramsMiddleView != null && paramsRightView != null) {
					paramsLeftView.weight = m_miniFreeKeyboardWeights.leftWeight;
					paramsMiddleView.weight = m_miniFreeKeyboardWeights.middleWeight;
					paramsRightView.weight = m_miniFreeKeyboardWeights.rightWeight;
					leftView.setLayoutParams(paramsLeftView);
					middleView.setLayoutParams(paramsMiddleView);
					rightView.setLayoutParams(paramsRightView);
					kbLayoutLeft.invalidate();
					kbLayoutRight.invalidate();
				}
	
				// UI state values are percentages of the display size
				float fWKeyb = m_uiState.getWidth() * m_fDisplayWidth / 100;
				float fHKeyb = m_uiState.getHeight() * m_fDisplayHeight / 100;
				float fXKeyb = m_uiState.getX() * m_fDisplayWidth / 100;
				float leftViewWidth = m_uiState.getLeftPanelWidth()	* m_fDisplayWidth / 100;
				float leftViewHeight = fHKeyb;
				float leftViewLeft = fXKeyb;
				float rightViewWidth = m_uiState.getRightPanelWidth() * m_fDisplayWidth / 100;
				float rightViewHeight = fHKeyb;
				// Aligns the right half with the keyboard's right edge. For example, x 10%, width
				// 80% and right panel 30% of a 1000 px display give 100 + 800 - 300 = 600 px.
				float rightViewLeft = fXKeyb + fWKeyb - rightViewWidth;
				int[] sizeAndLocation = new int[2];
				kbLayoutLeft.getLocationOnScreen(sizeAndLocation);
				// Distance from the bottom of the display to the bottom of the left half. For
				// example, display 1000, top 700 and height 250 give 50.
				int iY = (int) m_fDisplayHeight - sizeAndLocation[1] - kbLayoutLeft.getHeight();
	
				float f = (float) paramsLeftView.weight / (float) (paramsLeftView.weight + paramsMiddleView.weight + paramsRightView.weight); 
				
				// Popup 0 is the left half and popup 1 the right. Split mode needs both in
				// m_mainKb.
				FloatingView keybLeft = m_mainKb.m_popups.get(0);
				// With updatesViews false only the weights are restored and the popups keep their
				// place.
				if (updatesViews)
					keybLeft.update((int) leftViewLeft, iY, (int) leftViewWidth, (int) leftViewHeight);
	
				int[] sizeAndLocationRightHandSide = new int[2];
				kbLayoutRight.getLocationOnScreen(sizeAndLocationRightHandSide);
				iY = (int) m_fDisplayHeight - sizeAndLocationRightHandSide[1] - kbLayoutRight.getHeight();			
				
				float f1 = (float) (paramsMiddleView.weight + paramsRightView.weight) / (float) (paramsLeftView.weight + paramsMiddleView.weight + paramsRightView.weight); 
				FloatingView keybRight = m_mainKb.m_popups.get(1);
				if (updatesViews)
					keybRight.update((int) rightViewLeft, iY,
						(int) rightViewWidth, (int) rightViewHeight);
			}
		}
	}

	/**
	 * Returns -1 when no layout matches. Unlike store and restore, the docking is not checked
	 * here.
	 */
	float getMiniKbWeightsCurrent() {
		float result = -1;
		
		try {
			m_uiState = (UIState) m_IUIState.get();
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}
		
		UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
		View[] kbView = uiBuilder.getViews();
		if (kbView.length == 1) {
			ViewGroup kbLayout = (ViewGroup) kbView[0];
			LinearLayout leftView = (LinearLayout) kbLayout.findViewById(R.id.layout_1); 
			LinearLayout middleView = (LinearLayout) kbLayout.findViewById(R.id.layout_2);
			LinearLayout rightView = (LinearLayout) kbLayout.findViewById(R.id.layout_3);
			LinearLayout leftViewEmoticons = (LinearLayout) kbLayout.findViewById(layout_emoticons);
					
			if (leftView != null && rightView != null && middleView != null 
					&& !m_uiState.getSplit().equals(UIState.split.split)
					&& (m_uiState.getSize().equals(UIState.size.mini)
						|| m_uiState.getSize().equals(UIState.size.medium))) {
					LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
					LinearLayout.LayoutParams paramsMiddleView = (LinearLayout.LayoutParams) middleView.getLayoutParams();
					LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
					if (paramsLeftView != null && paramsMiddleView != null && paramsRightView != null) {
						// Share of the left and middle panels, e.g. weights 1, 2, 1 give 0.75. If
						// all weights are 0 the float division gives NaN, not -1.
						result = (paramsLeftView.weight + paramsMiddleView.weight)/(paramsLeftView.weight + paramsMiddleView.weight + paramsRightView.weight);
					}
				} else if (leftViewEmoticons != null && rightView != null 
						&& !m_uiState.getSplit().equals(UIState.split.split)
						&& (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium))) {
					LinearLayout.LayoutParams paramsleftViewEmoticons = (LinearLayout.LayoutParams) leftViewEmoticons.getLayoutParams();
					LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
					if (paramsleftViewEmoticons != null && paramsRightView != null) {
						// Share of the emoticon panel, e.g. 2 and 1 give about 0.67.
						result = paramsleftViewEmoticons.weight / (paramsleftViewEmoticons.weight + paramsRightView.weight);
					}
				}
		}
		
		if (kbView.length == 2) {
			ViewGroup kbLayoutLeft = (ViewGroup) kbView[0];
			ViewGroup kbLayoutRight = (ViewGroup) kbView[1];
			LinearLayout leftView = (LinearLayout) kbLayoutLeft.findViewById(R.id.layout_1); 
			LinearLayout middleView = (LinearLayout) kbLayoutRight.findViewById(R.id.layout_2); 
			LinearLayout rightView = (LinearLayout) kbLayoutRight.findViewById(R.id.layout_3);
			if (leftView != null && rightView != null && middleView != null 
					&& m_uiState.getSplit().equals(UIState.split.split)
					&& (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium))) {
				LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
				LinearLayout.LayoutParams paramsMiddleView = (LinearLayout.LayoutParams) middleView.getLayoutParams();
				LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
				if (paramsLeftView != null && paramsMiddleView != null && paramsRightView != null) {
					// In split mode this is the share of the right-hand view, middle plus right.
					result = (paramsRightView.weight + paramsMiddleView.weight)/(paramsLeftView.weight + paramsMiddleView.weight + paramsRightView.weight);
				}
			}
		}
		
		return result;
	}
	
	public void restoreMiniKbWeightsAfterEmoticons() {
		// Reads m_uiState before any refresh, so an earlier call must have set it. Docked restores
		// the fixed weights and free restores the free ones. It does nothing when neither snapshot
		// is valid or the docking is neither docked nor free.
		if (!m_miniKeyboardWeights.isValid
				&& !m_miniKeyboardEmoticonWeights.isValid
				|| !m_uiState.getDocking().equals(
						UIState.docking.docked)) {
			if (!m_miniKeyboardWeights.isValid
					&& !m_miniKeyboardEmoticonWeights.isValid
					|| !m_uiState.getDocking().equals(
							UIState.docking.free)) {
				return;
			} else {
				restoreMiniFreeKbWeights(true);
			}
		} else {
			restoreMiniKbWeights();
		}
		
	}
	
	public void setPreciseMiniKbWeightsAfterEmoticons() {
		setPreciseMiniKbWeights();
	}
	
	public void storeMiniKbWeightsBeforeEmoticons() {
		// Returns when both snapshots are already valid or the docking is neither docked nor free.
		// While isPrecise() is true nothing is stored.
		if (m_miniKeyboardWeights.isValid
				&& m_miniKeyboardEmoticonWeights.isValid
				|| !m_uiState.getDocking().equals(
						UIState.docking.docked)) {
			if (m_miniKeyboardWeights.isValid
					&& m_miniKeyboardEmoticonWeights.isValid
					|| !m_uiState.getDocking().equals(
							UIState.docking.free)) {
				return;
			} else {
				if (!isPrecise())
					storeMiniFreeKbWeights();
			}
		} else {
			if (!isPrecise())
				storeMiniKbWeights();
		}
	}
	
	/**
	 * Returns null when the lookup throws, so callers must handle null.
	 */
	static PreciseHalfKBView getHalfMiniKeyboardView() {
		PreciseHalfKBView precise = null;
		try {
			precise = (PreciseHalfKBView) ConfigModel.getMutltiInstancedObject(PreciseHalfKBView.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return precise;
	}

	@Called(callID = "ScreenManager.iconize")
	void iconize() {
		if ( isShowing() )
		{
			DisplayMetrics metrics = m_Context.getResources().getDisplayMetrics();
			
			// The icon driver and its final position are created once, on the first iconize. Later
			// calls reuse that position, even if the keyboard has moved since.
			if (null == m_iconDriver) {
				m_iconDriver = new IconTouchListener();
				int[] kbPlace = m_mainKb.getLocationAndSize();
				// The icon sits at a quarter of the display height. On a round watch it is moved
				// in by 15% of the width, e.g. 60 px on a 400 px display.
				m_iconDriver.m_iYFinal = (int) (UrgentSharedData.sm_iDisplayHeight * .25F);
				m_iconDriver.m_iXFinal = kbPlace[0];
				if (isWatchRound(false)) {
					m_iconDriver.m_iXFinal += UrgentSharedData.sm_iDisplayWidth * .15F;
				}
			}
			
			PopupHolder icon = m_mapHolders.get("iconized.view");
			// Runs only when the icon is not already shown. A second call would otherwise save the
			// already shrunken attributes and pause the popups again.
			if ( null == icon || !icon.isShown() )
			{
				try {
					// Shrink the IME window while the icon is shown
					Window w = (Window) m_IImeWnd.get();
					m_layoutIconize = new WindowManager.LayoutParams();
					// The untouched window attributes are kept in m_layoutIconize. Only the
					// separate copy in params gets the 1 px height, so the saved layout still
					// holds the full size.
					m_layoutIconize.copyFrom(w.getAttributes());
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.copyFrom(m_layoutIconize);
					params.height = 1;
					setIMEPosition(params, "icon");
				} catch (ReflectedClass.CallExceptionWrapper e) {
					e.printStackTrace();
				}

				Set<Map.Entry<String, PopupHolder>> popups = m_mapHolders.entrySet();
				// The keyboard and every registered holder, the icon's own holder included, are
				// paused before the icon is drawn.
				m_mainKb.lightPause();
				for (Map.Entry<String, PopupHolder> entry: popups) {
					PopupHolder holder = entry.getValue();
					holder.lightPause();
				}
				if (null == icon.m_contentView) {
					ImageView imageV = new ImageView(m_Context);
					icon.m_contentView = imageV;
				}
				ImageView im = (ImageView) icon.m_contentView;
				// If the bitmap is missing, the view keeps whatever image it already had.
				Bitmap bmp = getBitmap("bar_icon_mini_keyboard");
				if (bmp != null)
					im.setImageBitmap(bmp);
				im.setOnTouchListener(m_iconDriver);
				
				// The icon is a quarter inch square: 0.25 times the dpi on each axis, e.g. 80 px
				// at 320 dpi.
				icon.displayRaw(im, m_iconDriver.m_iXFinal, m_iconDriver.m_iYFinal, (int) (metrics.xdpi * .25F), (int) (metrics.ydpi * .25F), null);
			}
		}
		return;
	}
}
