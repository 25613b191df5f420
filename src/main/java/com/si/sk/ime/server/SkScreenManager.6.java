package com.si.sk.ime.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import com.si.sk.ime.server.keyhandlers.GenericKeyHandler;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.OverlayViewSK;
import com.si.sk.ime.server.states.UIState;
import com.sk.ime.wearable.R;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import utils.reflected.CallRef;
import utils.reflected.Called;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.IMapResourceValues;
import utils.reflected.ReflectedClass;
import utils.reflected.propertyRef;
import utils.resources.Utilities;
import utils.resources.roleInView;

@roleInView(role = "manager")
public class SkScreenManager implements INewStateUpdated {
    Context m_Context;
    @propertyRef(sharingID = "config.properties.screen_manager.wndIME")
    IDynamicProperty m_IImeWnd;
    @propertyRef(sharingID = "config.properties.uiState")
    IDynamicProperty m_IUIState;
    UIState m_uiState;
    /**
     * Static, so holders are shared by every instance.
     */
    static LinkedHashMap<String, PopupHolder> m_mapHolders = new LinkedHashMap<String, PopupHolder>();
    private static boolean DEBUG_GRAPHICS = true;
    private boolean DEBUG_OVERLAY = false;

    float m_fDisplayHeight = 0;
    float m_fDisplayWidth = 0;
    private static String[] INTIALIZATION_NAME_LIST = {"bottom.bar", "keyboard.size.menu", "word.list", "bar.symbols", "features.menu", "words.grid"};

    MultiPopupHolder m_mainKb = new MultiPopupHolder();
    PopupHolder m_holderOverlay = new PopupHolder();
    MultiPopupHolder m_fakeSplitView = new MultiPopupHolder();

    protected float m_fBottomBarHeight = 0;
    protected float m_fWordsViewHeight = 0;

    Window m_wndIME = null;
    float m_fYLandscapeOffsetY = -1;
    float m_fYPortraitOffsetY = -1;
    boolean m_bIsDisplayed = false;

    int m_iExpectedIMEUpper = 0; // if wnd resize calculated, this is the upper
    IMapResourceValues m_mapSettingsParams;

    /**
     * Holders hidden together with the keyboard and restored when it shows again.
     */
    LinkedList<PopupHolder> m_toggledBarsAndLists = new LinkedList<PopupHolder>();

    WindowManager.LayoutParams m_currentIMEWndParam = null;
    /**
     * -1 means not detected yet.
     */
    int m_iDetectedIMEBottomOffset = -1;
    int m_iDetectedIMELower = -1;

    HashMap<String, DisplaySession> m_mapDisplaySessions = new HashMap<String, DisplaySession>();

    @CallRef(callID = "Bitmaps.Sectored.GenerateWH")
    IDynamicAction m_ISectoredBmp;

    boolean m_bDontShow = true;
    int m_iCollapseState = 0; // 0 = NORMAL (showing the keyboard), 1 COLLAPSED (hidden keyboard)

    ControlImeWindow m_windowController = new ControlImeWindow();

    /**
     * Acts only in portrait while showing and once a window parameter has been applied.
     */
    public class IMEMAinWndLayoutChanged implements ILayoutChanged {
        @Override
        public void changed(View v, int ix, int iY, int w, int h) {
            if (isShowing() && !m_uiState.getOrientation().equals(UIState.orientation.landscape)) {
                if (m_currentIMEWndParam != null) {
                    int[] arrPos = new int[2];
                    v.getLocationOnScreen(arrPos);
                    int y = arrPos[1];
                    // The lower edge is recorded only once, from the first portrait layout while
                    // showing.
                    if (m_iDetectedIMELower < 0) {
                        m_iDetectedIMELower = y + m_currentIMEWndParam.height;
                    }
                    arrangeIMEPositionByCallback();
                }
            }
        }
    }

    private void hideWordList(PopupHolder holder) {
        SkTextView.setSleep((ViewGroup) holder.m_contentView);
    }

    void collapse(boolean bTop) {
        if (m_mainKb.isShown()) {
            // bTop hides a shown keyboard and !bTop shows a hidden one; any other combination does
            // not toggle.
            if (bTop) {
                ToggleShowKeyboard();
            }
        } else if (!bTop) {
            ToggleShowKeyboard();
        }
        // Taken from the real result, because the toggle can return without changing anything.
        m_iCollapseState = m_mainKb.isShown() ? 0 : 1;
        alignAdditionViewsToKeyboardBounds();
    }

    public void ToggleShowKeyboard() {
        if (!m_bIsDisplayed) {
            dismiss();
        } else {
            float fOffsetY = m_uiState.getOrientation() == UIState.orientation.portrait ? m_fYPortraitOffsetY : m_fYLandscapeOffsetY;
            m_bDontShow = false;
            WindowManager.LayoutParams params = m_wndIME.getAttributes();

            PopupHolder holderBottomBar = m_mapHolders.get("bottom.bar");
            int[] loc = new int[2];
            // If the location lookup fails, loc stays {0, 0}. The heights below then span the
            // whole display.
            try {
                holderBottomBar.m_contentView.getLocationOnScreen(loc);
            } catch (Exception e) {
            }
            int bottomBarTop = loc[1];

            if (m_mainKb.isShown()) {
                m_toggledBarsAndLists.clear();
                m_mainKb.dismiss();
                // Shrinks the window to run from the bottom bar's top to the display bottom.
                // Example: display 1920, bar top 1700 → 220.
                params.height = (int) (m_fDisplayHeight - bottomBarTop);
                // The bottom bar and word list stay. Every other listed holder must exist in the
                // map, or this loop throws. The ones that are shown are remembered and dismissed
                // so the show branch can restore them.
                for (String s : INTIALIZATION_NAME_LIST) {
                    if (s.equals("bottom.bar") || s.equals("word.list")) {
                        continue;
                    }
                    PopupHolder x = m_mapHolders.get(s);
                    if (x.isShown()) {
                        m_toggledBarsAndLists.add(x);
                        x.dismiss(s, "d24");
                    }
                }
            } else { // => Keyboard was hidden and now we show it again:
                // With no keyboard views nothing is restored, the height is not rearranged and the
                // collapse state is unchanged.
                if (!m_mainKb.hasViews()) {
                    return;
                }
                float fHKeyb = m_mainKb.getHeight();

                m_iCollapseState = 0;
                if (m_uiState.getDocking().equals(UIState.docking.docked) && !m_uiState.getVisibility().equals(UIState.visibility.invisible)) {
                    // Docked and visible: the window also covers the keyboard height.
                    params.height = (int) (m_fDisplayHeight - bottomBarTop + fHKeyb);
                }
                if (m_uiState.getOrientation() == UIState.orientation.landscape && !m_uiState.getVisibility().equals(UIState.visibility.invisible)) {
                    // In landscape the bottom bar height is taken off again.
                    params.height = (int) (params.height - m_fBottomBarHeight);
                }
                m_mainKb.restoreOnScreen();
                for (PopupHolder x : m_toggledBarsAndLists) {
                    x.restoreOnScreen();
                }
                m_toggledBarsAndLists.clear();
            }
            try {
                arrangeIMEHeight("toggle");
            } catch (ReflectedClass.CallExceptionWrapper e) {
                e.printStackTrace();
            }
        }
    }

    public void restoreKeyboard() {
        if (m_bIsDisplayed) {
            restoreMiniKbLayout();
            WindowManager.LayoutParams params = m_wndIME.getAttributes();
            params.height = (int) m_fBottomBarHeight;
            float fOffsetY = m_uiState.getOrientation() == UIState.orientation.portrait ? m_fYPortraitOffsetY : m_fYLandscapeOffsetY;
            // Can be overwritten just below by the navigation bar correction.
            params.y = (int) (-fOffsetY);

            // The UI state height is a percentage of the display. Example: 40 on 1920 → 768.
            float fHKeyb = m_uiState.getHeight() * m_fDisplayHeight / 100;
            if (m_uiState.getDocking() == UIState.docking.docked) {
                params.height = (int) (params.height + fHKeyb);
            }
            m_mainKb.restoreOnScreen();
            controlIMEOffsetBecauseNavigationBar(params);
            setIMEPosition(params, "restore");
        }
    }

    public void setIMEWindow(Window wnd, String sWho) {
        m_wndIME = wnd;
        // if no keyb showing -> set 1 pix height:
        if (!isShowing()) {
            ColorDrawable back = new ColorDrawable(Color.BLACK);
            m_wndIME.setBackgroundDrawable(back);
            WindowManager.LayoutParams params = m_wndIME.getAttributes();
            params.y = 0;
            params.height = 1;
            params.width = (int) m_fDisplayWidth;
            params.x = 0;

            setIMEPosition(params, "setIME from  " + sWho);
        }
    }

    public float getDisplayHeight() {
        return m_fDisplayHeight;
    }

    public float getDisplayWidth() {
        return m_fDisplayWidth;
    }

    protected void controlIMEOffsetBecauseNavigationBar(WindowManager.LayoutParams params) {
        if (!m_uiState.getOrientation().equals(UIState.orientation.portrait)) {
            params.y = 0;
        } else {
            // Applied only once a non-negative offset has been detected; otherwise the caller's y
            // stays.
            if (m_iDetectedIMEBottomOffset >= 0) {
                params.y = m_iDetectedIMEBottomOffset;
            }
        }
    }

    /**
     * strName must be registered in m_mapHolders.
     */
    public boolean isPopupViewShown(String strName) {
        PopupHolder holder = m_mapHolders.get(strName);
        return holder.isShown();
    }

    public boolean isKeyboardShown() {
        return m_mainKb.isShown();
    }

    private void setIMEPosition(WindowManager.LayoutParams param, String sWho) {
        try {
            // On watch or wear devices the window is always kept at 1 px height.
            if (SKApplication.getInstance().getUIStateBuilder().isWatchOrWear())
                param.height=1;
            // The controller is stopped before the new attributes are applied and its cycle is run
            // again afterwards.
            m_windowController.stop();
            // The window and UI state are re-read from the shared properties on every call, so
            // this replaces whatever setIMEWindow stored.
            m_wndIME = (Window) m_IImeWnd.get();
            if (m_uiState == null) {
                m_uiState = (UIState) m_IUIState.get();
            }
            if (m_uiState.getVisibility().equals(UIState.visibility.invisible)) {
                param.height = 1;
            }
            // Distance from the display top to the window top. Example: display 1920, y 0, height
            // 600 → 1320. Zero means the window reaches the display top; the callback then
            // collapses it to 1 px.
            m_iExpectedIMEUpper = (int) m_fDisplayHeight - (param.y + param.height);
            m_currentIMEWndParam = param;
            m_h = param.height;
            m_y = param.y;
            m_wndIME.setAttributes(param);
            m_windowController.runCycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int m_h = 0;
    int m_y = 0;

    public ILayoutChanged getMainWindowLayoutChangeListener() {
        return new IMEMAinWndLayoutChanged();
    }

    private void arrangeIMEPositionByCallback() {
        if (m_uiState.getOrientation().equals(UIState.orientation.landscape)) {
            return;
        }
        if (m_iDetectedIMELower >= 0)
            if (m_iDetectedIMEBottomOffset < 0) {
                WindowManager.LayoutParams params = m_wndIME.getAttributes();
                // params.y counts up from the display bottom, so the offset is the gap between the
                // requested y and where the window's lower edge actually landed. Example: display
                // 1920, window top on screen 1300, height 600 → lower 1900; with params.y 0 the
                // offset is 0 - (1920 - 1900) = -20.
                m_iDetectedIMEBottomOffset = params.y - (int) (m_fDisplayHeight - m_iDetectedIMELower);
                // Within 2 px the window counts as placed and is left alone. A negative offset
                // keeps the check above open, so the next layout callback measures again.
                if (Math.abs(m_iDetectedIMEBottomOffset) <= 2 && m_iExpectedIMEUpper != 0) {
                    return;
                }
                try {
                    if (m_iExpectedIMEUpper != 0) {
                        params.y = params.y + m_iDetectedIMEBottomOffset;
                        params.height = m_currentIMEWndParam.height;
                    } else {
                        params.height = 1;
                    }
                    setIMEPosition(params, "from callback");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }



    public OverlayViewSK getOverlayView() {
        int numberViews = m_mainKb.m_popups.size();
        if (DEBUG_OVERLAY) {
            Log.d("candraw", "numberViews=" + numberViews);
        }
        OverlayViewSK v = null;
        // One popup: the overlay lives inside the main keyboard view and is raised above its
        // siblings. Two popups: it has its own holder. Any other count gives null.
        if (numberViews == 1) {
            v = (OverlayViewSK) ((ViewGroup) m_mainKb.m_viewOrigin).findViewById(R.id.overlay_letters);
            v.bringToFront();
        } else if (numberViews == 2) {
            v = (OverlayViewSK) (m_holderOverlay.m_contentView);
        }
        return v;
    }

    public void removeOverlay() {
        // The separate overlay holder exists only in the two-popup layout.
        if (m_mainKb.m_popups.size() == 2) {
            m_holderOverlay.dismiss(null, "d26");
        }
    }

    public MultiPopupHolder getFakeSplitViews() {
        return m_fakeSplitView;
    }

    public void removeFakeSplitView() {
        m_fakeSplitView.dismiss();
    }

    void openDisplaySessionForView(String sID) {
        try {
            // An unknown ID throws inside the try; the error is logged and no session changes.
            DisplaySession session = m_mapDisplaySessions.get(sID);
            session.b_displayPermission = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void closeDisplaySessionForView(String sID) {
        try {
            DisplaySession session = m_mapDisplaySessions.get(sID);
            session.b_displayPermission = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean getDisplaySessionPermission(String sID) {
        if (m_mapDisplaySessions.containsKey(sID)) {
            DisplaySession session = m_mapDisplaySessions.get(sID);
            return session.b_displayPermission;
        }
        return false;
    }

    public void setKeyboardVisibilty(boolean bVisible) {
        if (m_mainKb != null) {
            m_mainKb.setVisibility(bVisible);
        }
    }

    public void setFakeSplitViewVisibilty(boolean bVisible) {
        if (m_fakeSplitView != null)
            m_fakeSplitView.setVisibility(bVisible);
    }

    public void displayLongPressView(int id, char pushedSymbol, boolean accentsOnly) {
        try {
            hideView("partialpress.symbols");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        m_mainKb.stopCustomViews();

        PopupHolder holder = m_mapHolders.get("longpress.symbols");
        LongPressView view = new LongPressView(m_Context, id, accentsOnly);
        holder.m_contentView = view;

        view.setOnTouchListener(view);
        view.setAccentID(pushedSymbol);
        view.setAccentsOnly(accentsOnly);
        view.setSymbolGroupID(id);
        view.setBackgroundColor(UrgentSharedData.KeyColors.getKeyColor());
        view.setHighlightColor(Color.BLUE);
        view.setTransparency(0);
        view.dismissHighlighting();

        if (!holder.isShown()) {
            int[] placement = m_mainKb.getLocationAndSize();
            float fX = placement[0];
            // placement[1] is the keyboard top on screen, so display minus it is the keyboard
            // top's distance from the bottom. Example: display 1920, top 1200, word view 100 →
            // 820.
            float fMx = m_fDisplayHeight - placement[1] + m_fWordsViewHeight;
            float fY = fMx;
            float fH = placement[3] / 1.1f;
            // Square popup, clamped to the display width.
            float fW = fH;
            if (fW > m_fDisplayWidth)
                fW = m_fDisplayWidth;
            if (m_uiState.getOrientation().equals(UIState.orientation.landscape)) {
                fY -= m_fWordsViewHeight;
                fH = placement[3] / 1.2f;
                fW = placement[2] * 0.75f;
            }
            // Centers the popup over the keyboard. Example: keyboard width 1080, popup 600 → x
            // shifted by 240.
            fX += (placement[2] - fW) / 2;
            if (Utilities.querySettingsEntry(m_mapSettingsParams, "dialogs", "overlap_kb")) {
                // With overlapping dialogs the popup sits at the bottom, on the keyboard's left
                // edge.
                fY = 0;
                fX = placement[0];
            }
            holder.setTransparent(true);
            holder.bottomShow(view, (int) fX, (int) fY, (int) fW, (int) fH, (int) m_fDisplayHeight, null);
            view.setLocked(false);
        } else {
            view.invalidate();
        }
    }

    public void displayPartialLongPressView(int id, char pushedSymbol, int x, int y) {
        PopupHolder holder = m_mapHolders.get("partialpress.symbols");
        PartialPressView view = null;
        // The partial-press view is created once and reused.
        if (holder.m_contentView == null) {
            view = new PartialPressView(m_Context);
            holder.m_contentView = view;
        } else {
            view = (PartialPressView) holder.m_contentView;
        }

        view.setSymbol(pushedSymbol);
        view.setBackgroundColor(Color.WHITE);
        view.setHighlightColor(Color.BLUE);
        view.setTextColor(Color.BLACK);
        view.setBorderColor(UrgentSharedData.KeyColors.getKeyColor());
        view.setTransparency(0);
        view.dismissHighlighting();

        if (!holder.isShown()) {
            int[] placement = m_mainKb.getLocationAndSize();
            float fX = x;
            float fMx = m_fDisplayHeight - y;
            float fY = fMx;
            // Square of a quarter of the keyboard height, centered on x and raised by a quarter of
            // its size. Example: height 400, x 500, y 1500, display 1920 → 100 px square at x 450,
            // bottom distance 445.
            float fW = placement[3] / 4.0f;
            float fH = fW;
            fX -= fW / 2;
            fY += fH / 4;
            holder.setTransparent(true);
            holder.bottomShow(view, (int) fX, (int) fY, (int) fW, (int) fH, (int) m_fDisplayHeight, null);
            view.invalidate();
        } else {
            view.invalidate();
        }
    }

    public void displayInstructionsForKeyGestures(GenericKeyHandler handler, Bitmap backBmp, int iKeyID) {
        PopupHolder holder = m_mapHolders.get("key.gesture.instructions");
        KeyGestureInstructions view = new KeyGestureInstructions(m_Context, handler, backBmp, iKeyID);
        holder.m_contentView = view;

        view.setOnTouchListener(view);
        // A shown instance is dismissed first so the newly built view gets attached.
        if (holder.isShown()) {
            holder.dismiss("displayInstructionsForKeyGestures", "d27");
        }

        if (!holder.isShown()) {
            float fPercentage = getMiniKbWeightsCurrent();
            // A non-positive weight falls back to the full keyboard width.
            if (fPercentage <= 0) fPercentage = 1;
            int[] arrXY = m_mainKb.getLocationAndSize();
            int iAbsX = arrXY[0];
            int iAbsY = (int) (m_fDisplayHeight - arrXY[1] - arrXY[3]);
            view.setBackgroundColor(UrgentSharedData.KeyColors.getKeyColor());
            m_mainKb.attachDisplayView(0, holder.m_contentView, "key.gesture.instructions".hashCode(), 0, 0, (int) (arrXY[2] * fPercentage), arrXY[3], holder);
        } else {
            view.invalidate();
        }
    }

    @Called(callID="ScreenManager.MAIN_WORD_FLAT_VIEW.Off")
    void hideMainWordView() {
        try {
            hideView("symbol.mainword_flat.view");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Strips trailing spaces and newlines and returns their count in arrTabCount[0], which needs
     * length ≥ 1. A remaining trailing '.', ',' or '!' is kept but adds one to the count. Example:
     * "Hi. \n" → "Hi.", count 3. "" → "", count 0.
     */
    String removeEndingTabs(String str, int[] arrTabCount) {
        int iLen = str.length();
        int iIndex = iLen - 1;
        arrTabCount[0] = 0;
        for (int i = iIndex; i >= 0; --i) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\n') {
                break;
            }
            ++arrTabCount[0];
        }
        String strRes = str.substring(0, iLen - arrTabCount[0]);
        if (strRes.length() > 0) {
            char cLast = strRes.charAt(strRes.length() - 1);
            if (cLast == '.' || cLast == ',' || cLast == '!') {
                ++arrTabCount[0];
            }
        }
        return strRes;
    }

    @Called(callID="ScreenManager.MAIN_WORD_FLAT_VIEW.On")
    View displayMainWordView(String str, boolean bIsEnglish) {
        return null;
    }

    public void displaySymbolNavigationView(View vBack, String strID, String strDirection,
                                            Map<Integer, String> mapData) {
        PopupHolder holder = m_mapHolders.get("symbol.navigate.view");
        if (holder.m_contentView == null) {
            ImageView view = new ImageView(m_Context);
            holder.m_contentView = view;
        }
        if (!holder.isShown()) {
            ImageView view = (ImageView) holder.m_contentView;
            view.setFocusable(false);
            int iW = vBack.getWidth();
            int iH = vBack.getHeight();
            int[] arrXY = new int[2];
            vBack.getLocationOnScreen(arrXY);
            int iX = arrXY[0] + iW / 2;
            int iY = arrXY[1] + iH / 2;

            // Square window sized 1.5 × the width of vBack and centered on vBack's center.
            // Example: width 80 → 120 px.
            int iWinW = (int) (iW * 1.5);
            int iWinH = (int) (iW * 1.5);

            try {

                Bitmap bmp = (Bitmap) m_ISectoredBmp.exec(new Object[]{strID, Color.BLACK, mapData, iWinW, iWinH});
                if (DEBUG_GRAPHICS) {
                    Log.d("navigation", String.format("BMP %s request %d %d =? %d %d", String.valueOf(bmp), iWinW, iWinH, bmp.getWidth(), bmp.getHeight()));
                }
                view.setImageBitmap(bmp);

                if (DEBUG_GRAPHICS) {
                    Log.d("navigation", String.format("drawable %s holder.m_contentView %s %d %d %d %d", String.valueOf(bmp), holder.m_contentView, iX, iY, iW, iW));
                }
            } catch (ReflectedClass.CallExceptionWrapper e) {
                e.printStackTrace();
            }
            // bottomShow expects the distance from the bottom of the display
            iY = (int) (m_fDisplayHeight - iY);
            holder.setTransparent(true);
            holder.bottomShow(holder.m_contentView, iX - iWinW / 2, iY - iWinH / 2, iWinW, iWinH, (int) m_fDisplayHeight, null);
            view.invalidate();
        }
    }
}
