package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import com.si.sk.ime.server.UIUtilities.Visits;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import utils.reflected.IDynamicProperty;
import utils.reflected.IMapResourceValues;
import utils.reflected.InjectWorker;
import utils.reflected.propertyRef;
import utils.resources.Utilities;
import utils.resources.roleInView;

@roleInView(role = "manager")
public class SkScreenManager implements INewStateUpdated {

    /**
     * Every name here must have a holder in m_mapHolders, because prepareToStartLowPriorityBar
     * dismisses them by name with no null check.
     */
    private static String[] INTIALIZATION_NAME_LIST = {"bottom.bar", "keyboard.size.menu", "word.list", "bar.symbols",
            "features.menu", "words.grid"};

    /**
     * This map is static, so all instances share it. Its insertion order is the order
     * refreshCustomViews walks and re-activates top-most holders.
     */
    static LinkedHashMap<String, PopupHolder> m_mapHolders = new LinkedHashMap<String, PopupHolder>();
    private static MiniKbWeights m_miniKeyboardWeights = new MiniKbWeights();
    private static MiniKbWeights m_miniFreeKeyboardWeights = new MiniKbWeights();
    private static MiniKbWeights m_miniKeyboardEmoticonWeights = new MiniKbWeights();
    private static MiniKbWeights m_miniFreeKeyboardEmoticonWeights = new MiniKbWeights();

    @InjectWorker(referenceID = "workers.display") IDisplay m_IDisplay;
    @propertyRef(sharingID = "config.properties.uiState") IDynamicProperty m_IUIState;
    IMapResourceValues m_mapSettingsParams;
    LayoutInflater m_inflater = null;
    float m_fDisplayHeight = 0;
    float m_fDisplayWidth = 0;
    MultiPopupHolder m_mainKb = new MultiPopupHolder();
    MultiPopupHolder m_fakeSplitView = new MultiPopupHolder();
    protected float m_fBottomBarHeight = 0;
    protected float m_fWordsViewHeight = 0;
    protected float m_fSizesMenuViewHeight = 0;
    Window m_wndIME = null;
    boolean m_bIsDisplayed = false;
    WindowManager.LayoutParams m_currentIMEWndParam = null;
    int m_iDetectedIMEBottomOffset = -1;
    int m_iDetectedBottomBarLower = -1;
    int m_iDetectedIMELower = -1;
    UIState.split m_split;

    HashMap<String, DisplaySession> m_mapDisplaySessions = new HashMap<String, DisplaySession>();
    UIState m_uiState;
    long m_lastDisplayTime = System.currentTimeMillis();
    boolean m_bInitialSet = false; // a first loading of current state just prior KB is displayed
    boolean m_bDontShow = true;
    PlaceWordsView m_placeWordsView = new PlaceWordsView();
    int m_iCollapseState = 0;
    LinkedHashMap<String, ViewGroup.LayoutParams[]> m_mapSaved = new LinkedHashMap<String, ViewGroup.LayoutParams[]>();

    /**
     * Runs only when the half view holder exists and is hidden, and only for the mini and medium
     * sizes. Each mode and docking pair checks its own weights' isValid flag before restoring.
     * Docked always uses restoreMiniKbWeights, free always uses restoreMiniFreeKbWeights(true).
     */
    private void restoreMiniKbLayout() {
        PopupHolder holder = m_mapHolders.get("symbol.min.half.view");
        if (holder != null && !holder.isShown()) {
            if (!m_uiState.getMode().equals(UIState.mode.emoticons)) {

                if (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium)) {
                    if (m_uiState.getDocking().equals(UIState.docking.docked)) {
                        if (m_miniKeyboardWeights.isValid)
                            restoreMiniKbWeights();

                    } else if (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium)) {
                        if (m_uiState.getDocking().equals(UIState.docking.free)) {
                            if (m_miniFreeKeyboardWeights.isValid)
                                restoreMiniFreeKbWeights(true);
                        }
                    }
                }
            } else if (m_uiState.getMode().equals(UIState.mode.emoticons)) {
                if (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium)) {
                    if (m_uiState.getDocking().equals(UIState.docking.docked)) {
                        if (m_miniKeyboardEmoticonWeights.isValid)
                            restoreMiniKbWeights();

                    } else if (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium)) {
                          if (m_uiState.getDocking().equals(UIState.docking.free)) {
                            if (m_miniFreeKeyboardEmoticonWeights.isValid)
                              restoreMiniFreeKbWeights(true);
                          }
                    }
                }
            }
        }
    }

    public void displayFakeSplitView(float leftViewWidth, float leftViewHeight, float leftViewLeft, float leftViewTop,
                                     float rightViewWidth, float rightViewHeight, float rightViewLeft, float rightViewTop) {
        UIStateBuilder	uiBuilder = SKApplication.getInstance().getUIStateBuilder();
        // Returns early if the view is already shown. Otherwise m_popups must hold at least two
        // entries, because indexes 0 and 1 are read below.
        if (m_fakeSplitView == null || m_fakeSplitView.isShown() || m_fakeSplitView.m_popups == null) return;

        FloatingView leftView = m_fakeSplitView.m_popups.get(0);
        if (leftView != null) {
            // Dismissed before the view is swapped, so Activate shows the fake view transparently
            // in place of the old content.
            leftView.dismiss();
            leftView.m_View = uiBuilder.getFakeViews()[0];
            leftView.setTransparent(true);
            leftView.Activate(leftView.m_View,
                    (int) leftViewLeft, (int) leftViewTop, (int) leftViewWidth, (int) leftViewHeight, null);
        }
        FloatingView rightView = m_fakeSplitView.m_popups.get(1);
        if (rightView != null) {
            rightView.dismiss();
            rightView.m_View = uiBuilder.getFakeViews()[1];
            rightView.setTransparent(true);
            rightView.Activate(rightView.m_View,
                (int) rightViewLeft, (int) rightViewTop, (int) rightViewWidth, (int) rightViewHeight, null);
        }
    }

    class RefreshCustomViews implements Runnable {

        @Override
        public void run() {
            refreshCustomViews();
        }
    }

    private void refreshCustomViews() {
        Set<Map.Entry<String, PopupHolder>> setViews = m_mapHolders.entrySet();
        LinkedList<PopupHolder> listTopMost = new LinkedList<>();
        for (Map.Entry<String, PopupHolder> entry : setViews) {
            PopupHolder holder = entry.getValue();
            // Top-most holders with an attached popup are dismissed now and re-activated after the
            // loop, so they are added again last. The rest are only brought to front.
            if (holder.isShown() && holder.m_ISource != null && holder.m_ISource.isTopMost()) {
                if (holder.getAttachedPopupView() != null) {
                    holder.dismiss("REFRESH", "d9");
                    listTopMost.add(holder);
                }
                else {
                    holder.m_contentView.bringToFront();
                }
            }
        }
        for (PopupHolder holder : listTopMost) {
            int[] xywh = holder.m_ISource.getDesiredPlacement(m_mainKb.getLocationAndSize());
            // A failure while re-placing one holder is swallowed so the remaining holders are
            // still restored.
            try {
                if (!holder.isShown() && holder.m_holderDelegate == null) {
                    holder.activate(holder.m_contentView, xywh[0], xywh[1], xywh[2], xywh[3], null);
                } else if (holder.isShown() && holder.m_holderDelegate == null) {
                    holder.m_contentView.bringToFront();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null if the main keyboard cannot report its location. Width and height become right
     * and bottom: [0, 1200, 1080, 600] gives Rect(0, 1200, 1080, 1800).
     */
    public Rect getKeyboardRectangle() {
        Rect rect;
        try {
            int[] arrPos = m_mainKb.getLocationAndSize();
            rect = new Rect();
            rect.left = arrPos[0];
            rect.top = arrPos[1];
            rect.right = rect.left + arrPos[2];
            rect.bottom = rect.top + arrPos[3];
        } catch (Exception e) {
            e.printStackTrace();
            rect = null;
        }
        return rect;
    }


    public void onConfigurationChange(int iWidth, int iHeight) {
        // Popups are dismissed before the new size is stored. m_bDontShow stays true until the
        // next display().
        dismiss();
        m_bDontShow = true;
        m_fDisplayWidth = iWidth;
        m_fDisplayHeight = iHeight;
        // The detected offsets go back to -1, the value they start with, so values measured on the
        // old screen are not reused.
        m_iDetectedBottomBarLower = -1;
        m_iDetectedIMEBottomOffset = -1;
        m_iDetectedIMELower = -1;

        if (m_fDisplayHeight > m_fDisplayWidth) {
        }

        if (m_wndIME != null) {
            WindowManager.LayoutParams params = m_wndIME.getAttributes();
            params.y = 0;
            // The IME window is reset to the new full width, one pixel tall, at the origin.
            params.height = 1;
            params.width = (int) m_fDisplayWidth;
            params.x = 0;
            setIMEPosition(params, "onConfig");
        }

    }

    public void display(UIState State, String label) {
        if (!m_bIsDisplayed) {
                m_bDontShow = false;
                // Always true here, and only while the first onNewState runs; it is cleared again
                // two lines later.
                m_bInitialSet = !m_bIsDisplayed;
                onNewState(State, true);
                // Set after onNewState, so isShowing() still returns false while that first state
                // is applied.
                m_bIsDisplayed = true;
                m_bInitialSet = false;
                m_lastDisplayTime = System.currentTimeMillis();
                try {
                    // Radius and level scale with resolution; a resolution of 2 gives 60 and 120.
                    // A failure is only logged, so display still finishes.
                    CoreAdapter.getInstance(null).m_IMotionProcessor.setCenterRadius(30 * m_IDisplay.getResolution());
                    CoreAdapter.getInstance(null).m_IMotionProcessor.setLevel(60 * m_IDisplay.getResolution());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callNotifyRestoreVisible();
                doPosponedDisplay();
        }
    }

    boolean isStableShowing() {
        // Treats the keyboard as stable only after 500 ms have passed since the last display().
        return isShowing() && (System.currentTimeMillis() - m_lastDisplayTime) > 500;
    }

    boolean isShowing() {
        return m_bIsDisplayed;
    }

    /* dismisses the other low-priority bars; returns false if the requested one is already shown */
    boolean prepareToStartLowPriorityBar(String id) {
        boolean bRes = false;
        PopupHolder holder = m_mapHolders.get(id);
        // id must be registered, or holder is null here. Returns false without dismissing anything
        // when the bar is already shown.
        if (!holder.isShown()) {
            for (String sID : INTIALIZATION_NAME_LIST) {
                if (!sID.equals("word.list") && !sID.equals("bottom.bar") && !sID.equals(id)) {
                    holder = m_mapHolders.get(sID);
                    holder.dismiss(sID, "d11");
                }
            }
            bRes = true;
        }
        return bRes;
    }

    int visibleKbHeight() {
        int iRet = m_mainKb.kbEnvelop.getWidth();
        return iRet;
    }

    public View displayView(String sID) throws Exception {
        View viewRet = null;
        // The state is re-read from the shared property on each call, so hideView later sees the
        // latest value.
        m_uiState = (UIState) m_IUIState.get();
        if (!m_bIsDisplayed) return viewRet;
        PopupHolder icon = m_mapHolders.get("iconized.view");
        boolean bAllowAnyway = false;
        // The word list may still show while the iconized view is visible, even when the keyboard
        // is hidden.
        if (sID.equals("word.list") && icon.isShown()) bAllowAnyway = true;
        // avoid display if kb is hidden
        if (!bAllowAnyway && !isKeyboardShown() && m_iCollapseState != 1)
            return viewRet;
        // denied ?
        if (m_mapDisplaySessions.containsKey(sID) && !m_mapDisplaySessions.get(sID).b_displayPermission)
            return viewRet;

        PopupHolder holder = m_mapHolders.get(sID);
        if (holder == null) throw new Exception("wrong_id");
        m_uiState.getDocking();
        if (sID.equalsIgnoreCase("word.list")) {
            if (m_placeWordsView.m_viewWordList != null) {
                if (m_placeWordsView.m_viewWordList.getParent() != null)
                    m_placeWordsView.m_viewWordList.setVisibility(View.VISIBLE);
                viewRet = m_placeWordsView.getWordsViewSelf();
            } else {
                Visits.traversalVisitViews(m_mainKb.m_envelop, m_placeWordsView);
                // Custom views are refreshed 50 ms later on this thread's looper, after the word
                // list view has been found.
                new Handler().postDelayed(new RefreshCustomViews(), 50);
                viewRet = m_placeWordsView.getWordsViewSelf();
            }
        } else if (sID.equalsIgnoreCase("words.grid")) {
            for (String sIID : INTIALIZATION_NAME_LIST) {
                if (!sIID.equals("word.list") && !sIID.equals("bottom.bar") &&
                    m_mapHolders.get(sIID) != null) {
                    PopupHolder hlr = m_mapHolders.get(sIID);
                    hlr.dismiss(sIID, "d15");
                }
            }
            holder.m_contentView.setMinimumHeight((int) m_fWordsViewHeight);

            UIState.orientation orient = m_uiState.getOrientation();
            float fX = 0f;
            float fY = 0f;
            float fW = m_fDisplayWidth;
            // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT. It is replaced when the watch branch
            // below assigns fH.
            float fH = -2f;
            holder.setVerticalGravity(Gravity.BOTTOM);
            int[] placement = new int[2];
            m_mainKb.kbEnvelop.getLocationOnScreen(placement);
            fX = placement[0];
            fY = placement[1];
            fW = m_fDisplayWidth;
            boolean isWatch = false;
            UIStateBuilder	uiBuilder = SKApplication.getInstance().getUIStateBuilder();
            if (uiBuilder != null) {
                String values[] = uiBuilder.getConfigParameters("state_parameters");
                // isWatch is assigned before values is checked, so it follows isWatchOrWear() even
                // when values is null. values[0] needs a non-empty array.
                if ((isWatch = uiBuilder.isWatchOrWear()) && values != null && (values[0].equals("phone") || values[0].equals("watch"))) {
                    // Chained assignment: fH takes visibleKbHeight() minus the bottom bar height,
                    // and fY grows by the same amount. For example 300 - 60 gives fH 240 and moves
                    // fY down 240.
                    fY += fH = visibleKbHeight() - m_fBottomBarHeight;
                }
            }
            if (orient.equals(UIState.orientation.portrait) || isWatch) {
                if (!m_uiState.getDocking().equals(UIState.docking.docked) &&
                        Utilities.querySettingsEntry(m_mapSettingsParams, "dialogs", "overlap_kb"))
                    fY += (visibleKbHeight() + m_fWordsViewHeight);
            } else {
                try {
                    int[] placementWL = new int[2];
                    m_placeWordsView.m_viewWordList.getLocationOnScreen(placementWL);
                    // The word list may be absent in landscape; any failure keeps the keyboard
                    // envelope position found above.
                    fY = placementWL[1];
                    fX = BottomBar.bottomKeysLeft;
                    fW = BottomBar.bottomKeysRight - BottomBar.bottomKeysLeft;
                } catch (Exception e) {
                }
            }

            if (Utilities.querySettingsEntry(m_mapSettingsParams, "word_list", "allign_kb_dynamic")) {
                fW = m_mainKb.kbEnvelop.getWidth();
                fX = placement[0];
                fY = placement[1] + fH;
            }

            // Turns a top-based screen y into a distance from the bottom edge, to match the BOTTOM
            // gravity set above. A 1920 high display with fY 1400 gives 520.
            fY = m_fDisplayHeight - fY;

            // A fresh grid is inflated on each call, replacing the previous content view.
            holder.m_contentView = m_inflater.inflate(R.layout.words_view_grid, null);

            // On a watch, or when not split, the grid is attached inside the main keyboard.
            // Otherwise it gets its own popup at the computed place.
            boolean bInternal = isWatch || !m_uiState.getSplit().equals(UIState.split.split);
            if (bInternal) {
                m_mainKb.attachDisplayView(0, holder.m_contentView, 100, 0,
                        m_mainKb.m_wordsViewEnvelop.getHeight(),
                        m_mainKb.kbEnvelop.getWidth(),
                        m_mainKb.kbEnvelop.getHeight(), holder);
            } else {
                holder.InitialDisplay((int) fX, (int) fY, (int) fW, (int) fH);
            }
            viewRet = holder.m_contentView;
        } else if (holder.isShown()) {
            holder.dismiss("hideV", "d16");
            viewRet = holder.m_contentView;
        } else {
            // A bottom bar shorter than this many pixels counts as absent.
            float fEps = 5;
            if (sID.equalsIgnoreCase("symbol.row")) {
                for (String sIID : INTIALIZATION_NAME_LIST) {
                    if (!sIID.equals("bottom.bar") && !sIID.equals("symbol.row") &&
                        m_mapHolders.get(sIID) != null) {
                        PopupHolder hlr = m_mapHolders.get(sIID);
                        hlr.dismiss(sIID, "d16");
                    }
                }
                float fX = 0f;
                float fY = 0f;
                float fW = 0f;
                float fH = m_fWordsViewHeight;
                if (holder.isShown() && !holder.isMinimized()) {
                    viewRet = holder.m_contentView;
                } else {
                    holder.m_contentView.setMinimumHeight((int) m_fWordsViewHeight);

                    UIState.orientation orient1 = m_uiState.getOrientation();
                    holder.setVerticalGravity(Gravity.TOP);
                    int[] placement = m_mainKb.getLocationAndSize();
                    boolean bAllignWLDynamic = Utilities.querySettingsEntry(m_mapSettingsParams, "symbol_row", "allign_kb_dynamic");

                    boolean isWatch = false;
                    UIStateBuilder	uiBuilder = SKApplication.getInstance().getUIStateBuilder();
                    if (uiBuilder != null) {
	                    String values[] = uiBuilder.getConfigParameters("state_parameters");
	                    // Here watch detection rests only on the first config value, not on
	                    // isWatchOrWear().
	                    isWatch = values != null && values[0].equals("watch");
                    }

                    if (orient1.equals(UIState.orientation.portrait) || bAllignWLDynamic || isWatch) {
                        fX = placement[0];
                        // && binds tighter than ||: docked while not collapsed, or no usable
                        // bottom bar.
                        if (m_uiState.getDocking().equals(UIState.docking.docked) && m_iCollapseState != 1 ||
                            m_fBottomBarHeight < fEps)
                            fY = m_fDisplayHeight - placement[1];
                        else
                            fY = m_fBottomBarHeight;
                        fW = placement[2];
                    } else if (orient1.equals(UIState.orientation.landscape)) {
                        BottomBar bottomBar = BottomBar.getCurrentInstance();
                        if (bottomBar != null)
                            bottomBar.computeWordListSlot((int) m_fDisplayWidth, (int) m_fBottomBarHeight);
                        fX = BottomBar.bottomKeysLeft;
                        fW = BottomBar.bottomKeysRight - BottomBar.bottomKeysLeft;
                        fH = m_fBottomBarHeight;
                        // Without a bottom bar the row spans the full display width at the word
                        // view height.
                        if (m_fBottomBarHeight < fEps) {
                            fH = m_fWordsViewHeight;
                            fX = 0;
                            fW = m_fDisplayWidth;
                        }
                        fY = 0;
                    }
                    if (bAllignWLDynamic) {
                        fW = placement[2];
                        fX = placement[0];
                    }
                    holder.m_contentView = m_inflater.inflate(R.layout.words_view, null);
                    // InitialDisplay runs only the first time; update then applies the position on
                    // every call.
                    if (!holder.isShown())
                        holder.InitialDisplay((int) fX, (int) fY, (int) fW, (int) fH);
                    holder.update((int) fX, (int) fY, (int) fW, (int) fH);
                    // While iconized, the row layout is saved under "symbol_row" and the row is
                    // paused right after placement.
                    if (icon.isShown()) {
                        m_mapSaved.put("symbol_row", holder.getLayout());
                        holder.lightPause();
                    }
                    new Handler().postDelayed( new RefreshCustomViews(), 50);
                    viewRet = holder.m_contentView;
                }
            } else if (sID.equalsIgnoreCase("bar.symbols")) {
                for (String sIID : INTIALIZATION_NAME_LIST) {
                    if (!sIID.equals("word.list") && !sIID.equals("bottom.bar") &&
                        m_mapHolders.get(sIID) != null) {
                        PopupHolder hlr = m_mapHolders.get(sIID);
                        hlr.dismiss(sIID, "d19");
                    }
                }
                if (holder.isShown()) {
                    viewRet = holder.m_contentView;
                } else if (Utilities.querySettingsEntry(m_mapSettingsParams, "symbols_bar", "never")) {
                    viewRet = holder.m_contentView;
                } else {
                    holder.m_contentView.setMinimumHeight((int) m_fWordsViewHeight);
                    UIState.orientation orient1 = m_uiState.getOrientation();
                    float fX = 0f;
                    float fY = 0f;
                    float fW = 0f;
                    float fH = m_fWordsViewHeight;
                    holder.setVerticalGravity(Gravity.TOP);
                    int[] placementWL = new int[2];
                    if (m_placeWordsView.m_viewWordList != null)
                        m_placeWordsView.m_viewWordList.getLocationOnScreen(placementWL);
                    int[] placement = m_mainKb.getLocationAndSize();

                    if (orient1.equals(UIState.orientation.portrait)) {
                        fX = placement[0];
                        if (m_uiState.getDocking().equals(UIState.docking.docked))
                            fY = m_fDisplayHeight - placement[1];
                        else
                            fY = m_fBottomBarHeight;
                        fW = m_fDisplayWidth;
                    } else {
                        fX = BottomBar.bottomKeysLeft;
                        fW = BottomBar.bottomKeysRight - BottomBar.bottomKeysLeft;
                        fH = m_fBottomBarHeight;
                        fY = 0;
                    }
                    if (Utilities.querySettingsEntry(m_mapSettingsParams, "word_list", "allign_kb_dynamic")) {
                        fW = placement[2];
                        fX = placement[0];
                    }
                    holder.InitialDisplay((int) fX, (int) fY, (int) fW, (int) fH);
                    viewRet = holder.m_contentView;
                }
            } else if (sID.equals("keyboard.size.menu")) {
                holder.setVerticalGravity(Gravity.BOTTOM);
                holder.setVerticalGravity(Gravity.RIGHT);
                int[] placement = m_mainKb.getLocationAndSize();
                // Gap between the keyboard's right edge and the screen's right edge, for
                // right-anchored placement: 1080 - 100 - 800 = 180.
                float fFarLeft = m_fDisplayWidth - placement[0] - placement[2];
                float fX = fFarLeft;
                float fY = placement[1];

                float fWidth = placement[2];
                float fH = m_fSizesMenuViewHeight;
                float f = (float)holder.m_contentView.getWidth();
                {
                    // If the menu is already shown, it is only moved and null is returned.
                    if (!prepareToStartLowPriorityBar(sID)) {
                        holder.update((int) fX, (int) fY, (int) fWidth, (int) fH);
                        return null;
                    }
                    if (!m_split.equals(UIState.split.split))
                        fY -= m_currentIMEWndParam.height + m_fSizesMenuViewHeight + m_fWordsViewHeight * 1.5;
                    holder.InitialDisplay((int) fX, (int) fY, (int) fWidth, (int) fH, false);
                    Log.d("screen_manager.size", String.format("size menu x %f y %f\n", fX, fY));
                }
            }
            // This is a separate check, not part of the chain above. Afterwards every id in this
            // branch returns its content view.
            if (sID.equals("features.menu")) {
                if (!prepareToStartLowPriorityBar(sID))
                    return null;
                int[] placement = m_mainKb.getLocationAndSize();
                float fFarLeft = m_fDisplayWidth - placement[0] - placement[2];
                float fX = fFarLeft;
                float fY = placement[1];

                float fW = -2;
                float fH = -2;
                holder.InitialDisplay((int) fX, (int) fY, (int) fW, (int) fH);
            }
            viewRet = holder.m_contentView;
        }
        return viewRet;
    }


    public View hideView(String sID) throws Exception {
        View viewRet = null;
        if (!m_bIsDisplayed) return viewRet;
        PopupHolder holder = m_mapHolders.get(sID);
        // m_uiState must already have been set by display() or displayView(), or this throws.
        m_uiState.getOrientation();
        m_uiState.getDocking();
        if (holder == null) throw new Exception("wrong_id");
        // The bottom bar can never be hidden through this method.
        if (sID.equalsIgnoreCase("bottom.bar"))
            throw new Exception("access_denied");
        if (!holder.isShown()) {
            viewRet = holder.m_contentView;
        } else {
            if (sID.equals("bar.symbols")) {
                sID += "";
            }
            if (sID.equals("symbol.min.half.view")) {
                m_mainKb.restoreComponentReplacemnet("symbol.min.half.view");
            }
            if (sID.equals("words.grid")) {
                m_mainKb.m_viewOrigin.setVisibility(View.VISIBLE);
            }
            if (sID.equals("word.list")) {
                // Hiding the word list also dismisses the grid and the flat main-word view. Both
                // holders must be registered.
                m_mapHolders.get("words.grid").dismiss("words.grid", "d20");
                m_mapHolders.get("symbol.mainword_flat.view").dismiss("symbol.mainword_flat.view", "d22");
                hideWordList(holder);
            } else if (holder.isShown()) {
                holder.dismiss(sID, "d23");
            }
            viewRet = holder.m_contentView;
        }

        return viewRet;
    }


}
