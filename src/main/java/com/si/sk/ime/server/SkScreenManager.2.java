package com.si.sk.ime.server;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.si.sk.ime.server.UIUtilities.IVisitView;
import com.si.sk.ime.server.UIUtilities.Visits;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.ViewSK;
import com.sk.ime.wearable.R;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import utils.reflected.IDynamicProperty;
import utils.reflected.IMapResourceValues;
import utils.reflected.ReflectedClass;
import utils.reflected.propertyRef;
import utils.resources.Utilities;
import utils.resources.roleInView;

@roleInView(role="manager")
public class SkScreenManager implements INewStateUpdated {

    /**
     * The alignment loops walk this list in order. Every name except those skipped must have a
     * holder in m_mapHolders, or get() returns null and the loop throws.
     */
    private static String[] INTIALIZATION_NAME_LIST = new String[]{
            "bottom.bar", "keyboard.size.menu",
            "word.list", "bar.symbols", "features.menu",
            "words.grid"
    };

    class PosponedStateChange implements Runnable {

        /**
         * Reads the state current at run time, not the one that was postponed, and forces a full
         * view-changed update.
         */
        public void run() {
            UIState uiState = null;
            try {
                uiState = (UIState) m_IUIState.get();
                envelopStateChange(uiState, true);

            } catch (ReflectedClass.CallExceptionWrapper e) {

                e.printStackTrace();
            }
        }
    }


    /**
     * Static and insertion-ordered: every instance shares the same holders, and iteration follows
     * registration order.
     */
    static LinkedHashMap<String, PopupHolder> m_mapHolders = new LinkedHashMap<String, PopupHolder>();
    HashMap<Integer, Runnable> m_mapEventsOccured = new HashMap<Integer, Runnable>();

    IMapResourceValues m_mapSettingsParams;
    UIState m_uiState;
    UIState.mode m_mode;

    float m_fDisplayHeight = 0.f, m_fDisplayWidth = 0.0f;
    MultiPopupHolder m_mainKb = new MultiPopupHolder();
    MultiPopupHolder m_fakeSplitView = new MultiPopupHolder();
    boolean m_bButtomBar = true;
    boolean m_bWordListOnTopAlways = false;

    protected float m_fBottomBarHeight = 0.f;
    protected float m_fWordsViewHeight = 0.f;


    @propertyRef(sharingID = "config.properties.uiState")
    IDynamicProperty m_IUIState;

    /**
     * This offset is added to every saved Y. At its initial -1 it shifts each saved position down
     * by one pixel.
     */
    float m_fYPortraitOffsetY = -1.f;


    /**
     * An unknown id makes the lookup throw inside the try; the error is logged and null is
     * returned.
     */
    public View getPopupView(String sID) {
        View view = null;

        PopupHolder popupHolder = null;

        try {
            popupHolder = m_mapHolders.get(sID);
            view = popupHolder.m_contentView;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    /**
     * An unknown id is only logged; no listener is set.
     */
    public void setOnTouchListener(String sID, View.OnTouchListener touchListener) {
        try {
            PopupHolder popup = m_mapHolders.get(sID);
            popup.m_contentView.setOnTouchListener(touchListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean m_bDynamicallyAlligned = false;

    boolean m_bIsDisplayed = false;

    public void RelocateKeyboard(float fX, float fY) {

        // Dragging is ignored while hidden, before any state exists, while lock bit 1 is set, or
        // when the "relocate" setting is "never".
        if (!m_bIsDisplayed) return;

        if (m_uiState == null) return;
        // relocation locked
        if ((m_iLock & 1) > 0) return;

        boolean bNever = Utilities.querySettingsEntry(m_mapSettingsParams, "relocate", "never");

        if (bNever) return;

        // A docked keyboard is never moved; only free or other undocked states are relocated.
        if (!m_uiState.getDocking().equals(UIState.docking.docked)) {

            // Stored width and height are percentages of the display. Example: width 50 on a 1080
            // display gives 540 px.
            float fWKeyb = (m_uiState.getWidth() * m_fDisplayWidth) / 100;
            float fHKeyb = (m_uiState.getHeight() * m_fDisplayHeight) / 100;

            // keep the keyboard inside the display bounds
            if ((fX + fWKeyb) > m_fDisplayWidth) {
                // The right-edge clamp runs before the left-edge one, so a keyboard wider than the
                // display is pinned at x = 0.
                fX = m_fDisplayWidth - fWKeyb;
            }

            if (fX < 0)
                fX = 0;
            if (fY < 0)
                fY = 0;

            // In portrait free mode the words view height is kept clear below the keyboard, unless
            // the word list always sits on top.
            float bottomLimit = m_fWordsViewHeight;
            if(m_bWordListOnTopAlways)
                bottomLimit = 0;

            float fYHeightLimit = m_fDisplayHeight - m_fBottomBarHeight;
            if (m_uiState.getOrientation().equals(UIState.orientation.portrait) && m_uiState.getDocking().equals(UIState.docking.free)) {
                fYHeightLimit = m_fDisplayHeight - m_fBottomBarHeight - bottomLimit;
            }

            // The bottom clamp runs after the top clamp, so a keyboard taller than the free space
            // ends with a negative fY rather than being pushed back to 0.
            if ((fY + fHKeyb) > fYHeightLimit) {
                fY = fYHeightLimit - fHKeyb;
            }


            // y is saved measured from the bottom
            float fYToSave = (m_fDisplayHeight - (fY + fHKeyb) - m_fBottomBarHeight) + m_fYPortraitOffsetY;

            m_uiState.setX(100 * fX / m_fDisplayWidth);
            // Y is stored as a percent of display height, measured up from the bottom bar.
            // Example: display 1000, fY 400, keyboard height 300, bar 50 and offset -1 give 1000 -
            // 700 - 50 - 1 = 249, saved as 24.9.
            m_uiState.setY(100 * fYToSave / m_fDisplayHeight);

            Log.d("proposed", String.format("x %f y %f", m_uiState.getX(), m_uiState.getY()));

            try {
                // A failed save is only logged; the in-memory state and the on-screen move still
                // go ahead.
                SKApplication.getInstance().getUIStateBuilder().save();

            } catch (Exception e) {
                e.printStackTrace();
            }

            m_mainKb.moveTo(0, (int) fX, (int) fY);

            // Alignment reads the keyboard's new location, so it must run after moveTo.
            alignAdditionViewsToKeyboardBounds();

        }
    }


    /**
     * Takes an absolute pixel rectangle and also saves the size. Unlike the two-argument overload,
     * it skips the lock and "relocate" checks and always reserves the words view in portrait free
     * mode.
     */
    public void RelocateKeyboard(final float x, float y, float fW, float fH) {

        if (!m_bIsDisplayed) return;

        if (m_uiState == null) return;

        if (!m_uiState.getDocking().equals(UIState.docking.docked)) {

            float fX = x;
            float fWKeyb = fW;
            float fHKeyb = fH;

            // keep the keyboard inside the display bounds
            if ((fX + fWKeyb) > m_fDisplayWidth) {
                fX = m_fDisplayWidth - fWKeyb;
            }

            if (fX < 0)
                fX = 0;
            if (y < 0)
                y = 0;

            float fYHeightLimit = m_fDisplayHeight - m_fBottomBarHeight;

            if (m_uiState.getOrientation().equals(UIState.orientation.portrait) && m_uiState.getDocking().equals(UIState.docking.free))
                fYHeightLimit = m_fDisplayHeight - m_fBottomBarHeight - m_fWordsViewHeight;

            if ((y + fHKeyb) > fYHeightLimit) {
                y = fYHeightLimit - fHKeyb;
            }

            // y is saved measured from the bottom
            float fYToSave = (m_fDisplayHeight - (y + fHKeyb) - m_fBottomBarHeight) + m_fYPortraitOffsetY;

            m_uiState.setX(100 * fX / m_fDisplayWidth);
            m_uiState.setY(100 * fYToSave / m_fDisplayHeight);

            m_uiState.setWidth(fWKeyb / m_fDisplayWidth * 100);
            m_uiState.setHeight(fHKeyb / m_fDisplayHeight * 100);

            try {

                SKApplication.getInstance().getUIStateBuilder().save();

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                if (m_mainKb.m_popups.size() == 1)
                    m_mainKb.moveTo(0, (int) fX, (int) y, (int) fWKeyb, (int) fHKeyb);

                // Two popups split the keyboard. Panel widths are percentages of display width,
                // and the right popup's right edge meets the keyboard's. Example: right 30 on 1000
                // gives 300 px; x 100 and width 800 put it at 600.
                if (m_mainKb.m_popups.size() == 2) {
                    float popupWidth = m_fDisplayWidth;
                    float fHLeftAbsoluteInDisplay = -1;
                    float fHRightAbsoluteInDisplay = -1;

                    fHLeftAbsoluteInDisplay = m_uiState.getLeftPanelWidth();
                    fHRightAbsoluteInDisplay = m_uiState.getRightPanelWidth();

                    // A negative panel width leaves both popups where they were.
                    if (!(fHLeftAbsoluteInDisplay < 0 || fHRightAbsoluteInDisplay < 0)) {

                        float one = (fHLeftAbsoluteInDisplay / 100) * popupWidth;
                        float second = (fHRightAbsoluteInDisplay / 100) * popupWidth;

                        m_mainKb.moveTo(0, (int) fX, (int) y, (int) one, (int) fHKeyb);

                        // the second popup ends where the keyboard ends
                        float leftOfSecondPopupFree = (fX + fWKeyb) - second;

                        m_mainKb.moveTo(1, (int) leftOfSecondPopupFree, (int) y, (int) second, (int) fHKeyb);
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            alignAdditionViewsToKeyboardBounds();
        }
    }


    /**
     * Same clamping and saving as the four-argument RelocateKeyboard, but it moves the fake split
     * view, and only when it has exactly two popups.
     */
    public void RelocateKeyboardFakeSplitView(float fX, float y, float fW, float fH) {

        if (!m_bIsDisplayed) return;

        if (m_uiState == null) return;

        if (!m_uiState.getDocking().equals(UIState.docking.docked)) {


            float fWKeyb = fW;
            float fHKeyb = fH;

            // keep the keyboard inside the display bounds
            if ((fX + fWKeyb) > m_fDisplayWidth) {
                fX = m_fDisplayWidth - fWKeyb;
            }

            if (fX < 0)
                fX = 0;
            if (y < 0)
                y = 0;

            float fYHeightLimit = m_fDisplayHeight - m_fBottomBarHeight;

            if (m_uiState.getOrientation().equals(UIState.orientation.portrait)
                    && m_uiState.getDocking().equals(UIState.docking.free))
                fYHeightLimit = m_fDisplayHeight - m_fBottomBarHeight - m_fWordsViewHeight;

            if ((y + fHKeyb) > fYHeightLimit) {
                y = fYHeightLimit - fHKeyb;
            }

            // y is saved measured from the bottom
            float fYToSave = (m_fDisplayHeight - (y + fHKeyb) - m_fBottomBarHeight) + m_fYPortraitOffsetY;

            m_uiState.setX(100 * fX / m_fDisplayWidth);
            m_uiState.setY(100 * fYToSave / m_fDisplayHeight);

            m_uiState.setWidth(fWKeyb / m_fDisplayWidth * 100);
            m_uiState.setHeight(fHKeyb / m_fDisplayHeight * 100);

            try {

                SKApplication.getInstance().getUIStateBuilder().save();

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                if (m_fakeSplitView.m_popups.size() == 2) {

                    float popupWidth = m_fDisplayWidth;
                    float fHLeftAbsoluteInDisplay = -1;
                    float fHRightAbsoluteInDisplay = -1;

                    fHLeftAbsoluteInDisplay = m_uiState.getLeftPanelWidth();
                    fHRightAbsoluteInDisplay = m_uiState.getRightPanelWidth();

                    if (!(fHLeftAbsoluteInDisplay < 0 || fHRightAbsoluteInDisplay < 0)) {

                        float one = (fHLeftAbsoluteInDisplay / 100) * popupWidth;
                        float second = (fHRightAbsoluteInDisplay / 100) * popupWidth;

                        ViewGroup leftView;
                        ViewGroup rightView;
                        leftView = m_fakeSplitView.m_views.get(0);
                        m_fakeSplitView.moveTo(0, (int) fX, (int) y, (int) one, (int) fHKeyb);

                        // the second popup ends where the keyboard ends
                        rightView = m_fakeSplitView.m_views.get(1);
                        float leftOfSecondPopupFree = (fX + fWKeyb) - second;
                        m_fakeSplitView.moveTo(1, (int) leftOfSecondPopupFree, (int) y, (int) second, (int) fHKeyb);
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            alignAdditionViewsToFakeSplitView();
        }

    }


    boolean isWordListDynamicallyAppligend() {

        boolean bDynamicAllignment = Utilities.querySettingsEntry(m_mapSettingsParams, "word_list", "allign_kb_dynamic");
        return bDynamicAllignment;

    }

    /**
     * Side effect: caches the dynamic-alignment setting in m_bDynamicallyAlligned.
     */
    boolean isWordListDynamicallyAppligendTop() {

        m_bDynamicallyAlligned = Utilities.querySettingsEntry(m_mapSettingsParams, "word_list", "allign_kb_dynamic");
        return m_bDynamicallyAlligned && Utilities.querySettingsEntry(m_mapSettingsParams, "word_list", "on_kb_always");
    }


    /**
     * Dismisses the shown managed views and shows them again, which redoes their stacking.
     */
    private void pulseAdditionalViews() {

        LinkedList<PopupHolder> listActive = hideReturnShownHolders();

        restoreTheseDismissedHolders(listActive);
    }

    /**
     * Non-top-most managed views are redisplayed first and top-most ones last, so the latter end
     * up above. Holders with no managed view are shown by their "id" tag and count as done even
     * without one.
     */
    void restoreTheseDismissedHolders(List<PopupHolder> list) {

        List<PopupHolder> listDone = new LinkedList<PopupHolder>();
        for (PopupHolder holder : list) {
            IUnknownManagedView IView = (IUnknownManagedView) holder.getTag("tag.mamaged.view");
            if (IView != null) {
                if (!IView.isTopMost()) {
                    displayCustomManagedView(IView);
                    listDone.add(holder);
                }

            } else {
                String strName = (String) holder.getTag("id");

                if (strName != null) {
                    try {
                        displayView(strName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                listDone.add(holder);
            }
        }

        list.removeAll(listDone);

        // redisplay the remaining managed views
        for (PopupHolder holder : list) {
            IUnknownManagedView IView = (IUnknownManagedView) holder.getTag("tag.mamaged.view");
            if (IView != null) {
                displayCustomManagedView(IView);
            }
        }
    }

    /**
     * The bottom bar is never touched. Shown holders without a managed view stay visible and are
     * only tagged with their id; only managed ones are dismissed and returned.
     */
    public LinkedList<PopupHolder> hideReturnShownHolders() {
        Set<Map.Entry<String, PopupHolder>> set = m_mapHolders.entrySet();
        PopupHolder holder = null;

        LinkedList<PopupHolder> listActive = new LinkedList<PopupHolder>();

        for (Map.Entry<String, PopupHolder> e : set) {

            holder = e.getValue();
            if (holder.isShown()) {

                IUnknownManagedView view = (IUnknownManagedView) holder.getTag("tag.mamaged.view");
                String strID = e.getKey();

                if (!strID.equals("bottom.bar")) {

                    // only managed views are folded and returned; the others are just tagged
                    if (view == null) {
                        holder.setTag("id", strID);
                        continue;
                    }

                    holder.dismiss(strID, "d5");
                    listActive.add(holder);
                }

            }
        }
        return listActive;
    }


    private void alignAdditionViewsToKeyboardBounds() {

        float verticalRef = 0;
        if (m_mainKb.isShown()) {

            int locations[] = m_mainKb.getLocationAndSize();

            if (m_uiState.getOrientation().equals(UIState.orientation.portrait) || m_bWordListOnTopAlways) {

                float oDif = m_fWordsViewHeight;
                float horizontalRef = locations[0];
                float brickWidth = locations[2];

                // verticalRef is not reset for each name, so words.grid subtracts from whatever an
                // earlier name left. The order of INTIALIZATION_NAME_LIST therefore shapes the
                // result.
                for (String strName : INTIALIZATION_NAME_LIST) {

                    if (strName.equals("bottom.bar")) continue;

                    if (this.m_uiState.getDocking().equals(UIState.docking.free))
                        if (strName.equals("word.list") || strName.equals("words.grid") || strName.equals("bar.symbols")) {
                            verticalRef = m_fDisplayHeight - m_fBottomBarHeight;
                            if(m_bWordListOnTopAlways)
                                verticalRef = locations[1];
                        }

                    if (strName.equals("word.list")) {
                        if (this.m_iCollapseState == 1) {
                            verticalRef = m_fDisplayHeight - m_fBottomBarHeight;
                        }
                    }

                    PopupHolder holder = m_mapHolders.get(strName);
                    if (holder.m_popup.isShown()) {
                        if (strName.equals("words.grid")) {
                            verticalRef -= this.m_fWordsViewHeight;
                        }
                        if (holder.m_popup.m_iGravityV == Gravity.TOP && strName.equals("word.list")) {
                            // A top-gravity word list takes the keyboard's top edge as a distance
                            // from the display bottom.
                            verticalRef = m_fDisplayHeight - locations[1];
                        }
                        if (holder.m_popup.m_iGravityH == Gravity.RIGHT)
                            horizontalRef = locations[0];
                        holder.m_popup.update((int) horizontalRef, (int) verticalRef, (int) brickWidth, -1);
                    }
                }


            } else if (m_uiState.getOrientation().equals(UIState.orientation.landscape)) {

                float oDif = m_fWordsViewHeight;
                float horizontalRef = locations[0];
                verticalRef = locations[1];
                // In landscape the extra views span the full display width, and right-gravity ones
                // mirror the keyboard's x.
                float brickWidth = m_fDisplayWidth;

                for (String strName : INTIALIZATION_NAME_LIST) {

                    if (strName.equals("bottom.bar") || strName.equals("word.list") || strName.equals("words.grid") || strName.equals("bar.symbols"))
                        continue;

                    PopupHolder holder = m_mapHolders.get(strName);
                    if (holder.m_popup.isShown()) {
                        if (holder.m_popup.m_iGravityV == Gravity.TOP) {
                            verticalRef = m_fDisplayHeight - verticalRef;
                        }
                        if (holder.m_popup.m_iGravityH == Gravity.RIGHT)
                            horizontalRef = m_fDisplayWidth - locations[0] - locations[2];

                        holder.m_popup.update((int) horizontalRef, (int) verticalRef, (int) brickWidth, -1);
                    }
                }
            }

            // Dependent popups are placed by their own source from the keyboard's current
            // rectangle; unknown or hidden keys are skipped.
            List<String> list = m_mainKb.m_listDependant;
            for (String strKey : list) {

                PopupHolder h = m_mapHolders.get(strKey);
                if (h != null && h.isShown() && h.m_popup.isShown()) {
                    int[] iPlace = m_mainKb.getLocationAndSize();
                    if (h.m_ISource != null) {
                        int xywh[] = h.m_ISource.getDesiredPlacement(iPlace);
                        h.m_popup.update(xywh[0], xywh[1], xywh[2], xywh[3]);
                    }
                }
            }
        }


    }


    private void alignAdditionViewsToFakeSplitView() {

        if (m_uiState.getOrientation().equals(UIState.orientation.portrait)) {
            int locations[] = m_fakeSplitView.getLocationAndSize();


            float oDif = m_fWordsViewHeight;
            float horizontalRef = locations[0];
            float brickWidth = m_fDisplayWidth;

            for (String strName : INTIALIZATION_NAME_LIST) {

                float verticalRef = locations[1];

                if (strName.equals("bottom.bar")) continue;

                if (this.m_uiState.getDocking().equals(UIState.docking.free))
                    if (strName.equals("word.list") || strName.equals("words.grid") || strName.equals("bar.symbols")) {
                        verticalRef = m_fDisplayHeight - m_fBottomBarHeight;
                    }

                PopupHolder holder = m_mapHolders.get(strName);
                if (holder.isShown()) {

                    if (strName.equals("words.grid")) {

                        verticalRef -= this.m_fWordsViewHeight;

                    }

                    verticalRef = m_fDisplayHeight - verticalRef;

                    if (holder.getHorizontalGravity() == Gravity.RIGHT)
                        horizontalRef = m_fDisplayWidth - locations[0] - locations[2];

                    holder.update((int) horizontalRef, (int) verticalRef, -1, -1);
                }
            }
        }


        if (m_uiState.getOrientation().equals(UIState.orientation.landscape)) {

            int locations[] = m_fakeSplitView.getLocationAndSize();


            float oDif = m_fWordsViewHeight;
            float horizontalRef = locations[0], verticalRef = locations[1];
            float brickWidth = m_fDisplayWidth;

            for (String strName : INTIALIZATION_NAME_LIST) {

                if (strName.equals("bottom.bar") || strName.equals("word.list") || strName.equals("words.grid") || strName.equals("bar.symbols"))
                    continue;

                PopupHolder holder = m_mapHolders.get(strName);
                if (holder.isShown()) {
                    if (holder.getVerticalGravity() == Gravity.TOP) {

                        verticalRef = m_fDisplayHeight - verticalRef;
                    }
                    if (holder.getHorizontalGravity() == Gravity.RIGHT)
                        horizontalRef = m_fDisplayWidth - locations[0] - locations[2];
                    holder.update((int) horizontalRef, (int) verticalRef, -1, -1);
                }
            }
        }

    }

    class SaveMainLayout {
        UIState.size m_size;
        WindowManager.LayoutParams m_params[] = null;
    }

    void keepMainKbLayoutState() {

        SaveMainLayout saved = new SaveMainLayout();

        // At most the first two popup layouts are copied, and the size stays null if reading the
        // state fails.
        int number = m_mainKb.m_popups.size();

        saved.m_params = new WindowManager.LayoutParams[number];
        try {
            UIState state = (UIState) m_IUIState.get();
            saved.m_size = state.getSize();
        } catch (ReflectedClass.CallExceptionWrapper e) {
            e.printStackTrace();
        }

        if (number > 0) {
            saved.m_params[0] = m_mainKb.m_popups.get(0).getLayout();
            if (number > 1) {
                saved.m_params[1] = m_mainKb.m_popups.get(1).getLayout();
            }
        }
    }

    boolean m_bDontShow = true;
    int m_iCollapseState = 0;
    int m_iLock = 0;

    @Override
    public void onNewState(UIState state, boolean bViewChanged) {

        // No state is applied until m_bDontShow is cleared.
        if (m_bDontShow) return;

        // The bottom bar is kept only for the split state; any other split value dismisses it
        // below.
        m_bButtomBar = state.getSplit().equals(UIState.split.split);

        Log.d("screen_manager", String.format(" state %s curr mode %s", state.toString(), String.valueOf(m_mode)));

        try {
            if (isIconized()) {
                // apply the state once the keyboard is shown again
                m_mapEventsOccured.put(1, new PosponedStateChange());
                return;
            }

            // Fast path: same views and no resize needed, so the popups are only redrawn and the
            // IME height is rearranged.
            if (!bViewChanged && noNeedsToChangeResizeContentViews(state)) {

                Log.d("screen_manager", "on new state no resize");

                invalidateAllViewsInPopups();

                keepCriticalStateParams(state);

                try {
                    arrangeIMEHeight("new state - nothing to do");
                } catch (ReflectedClass.CallExceptionWrapper e) {
                    e.printStackTrace();
                }
                return;
            } else {
                Log.d("screen_manager", "envelop state change view changed=" + bViewChanged);
                envelopStateChange(state, bViewChanged);
            }
        } finally {

            if (!m_bButtomBar) {

                // This requires a "bottom.bar" holder to be registered; otherwise it throws from
                // inside finally.
                m_mapHolders.get("bottom.bar").dismiss("common", "common");
                refreshThisClassViews(ViewSK.class);
            }

            updateRendering(m_uiState);

            controlRenderingDetails(state);
        }

    }

    void controlRenderingDetails(UIState state) { // colors emoticon zones or balances the column weights

        UIState.mode m = state.getMode();

        if (m.equals(UIState.mode.emoticons)) {

            // Failures while painting emoticons are swallowed so the rest of the state update goes
            // on.
            try {
                // paint color of emoticons
                Visits.traversalVisit(this.m_mainKb.kbEnvelop, new VisitRenderEmoticons());
            } catch (Exception e) {
            }

        } else if (m.equals(UIState.mode.special1) || m.equals(UIState.mode.special2)) {

            // The column layouts must have LinearLayout parameters, or the casts below throw.
            VisitForColomnBallance columnVisitorSpec = new VisitForColomnBallance();
            Visits.traversalVisit(m_mainKb.m_envelop, columnVisitorSpec);

            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) columnVisitorSpec.m_layoutLeft.getLayoutParams();

            lp.weight = columnVisitorSpec.m_weightLeft;

            columnVisitorSpec.m_layoutLeft.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) columnVisitorSpec.m_layoutRight.getLayoutParams();
            lp.weight = columnVisitorSpec.m_weightRight;

            columnVisitorSpec.m_layoutRight.setLayoutParams(lp);
        }
    }

    class VisitRenderEmoticons implements IVisitView<Void> {

        boolean m_bFinish = false;

        /**
         * Only ViewGroups are painted: the zones layout, or any group whose String tag contains
         * "emoticon".
         */
        public Void visit(View v) {

            if (v instanceof ViewGroup) {

                // zones layout or a view tagged as emoticon gets the key color

                boolean bContains = false;

                if (v.getId() == R.id.layout_zones) {
                    bContains = true;
                }

                if (!bContains) {
                    Object objTag = v.getTag();
                    if (objTag != null)
                        if (objTag instanceof String) {
                            String sTag = (String) objTag;

                            if (sTag.contains("emoticon"))
                                bContains = true;
                        }

                }

                {
                    if (bContains) {
                        int iColor = UrgentSharedData.KeyColors.getKeyColor();

                        // A key color of 0, fully transparent in Android ARGB, leaves the existing
                        // background in place.
                        if (iColor != 0)
                            v.setBackground(new ColorDrawable(iColor));
                    }
                }

            }
            return null;
        }

        /**
         * m_bFinish is never set to true here, so the traversal is never cut short.
         */
        public boolean finished() {
            return m_bFinish;
        }
    }

}
