package com.si.sk.ime.server;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.si.sk.ime.server.UIUtilities.IVisitView;
import com.si.sk.ime.server.UIUtilities.VisitInvalidateClass;
import com.si.sk.ime.server.UIUtilities.Visits;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.ViewSK;
import com.sk.ime.wearable.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.ReflectedClass;
import utils.resources.roleInView;

@roleInView(role = "manager")
public class SkScreenManager implements INewStateUpdated {

    static String[] REMOVE_ON_STATE_CHANGE = { "symbol.min.half.view", "key.gesture.instructions"};

    static LinkedHashMap<String, PopupHolder> m_mapHolders = new LinkedHashMap<String, PopupHolder>();
    MultiPopupHolder m_mainKb = new MultiPopupHolder();

    List<PopupHolder> m_listRestore = new LinkedList<PopupHolder>();

    LinkedHashMap<String, IUnknownManagedView> m_unknownManagedViews = new LinkedHashMap<String, IUnknownManagedView>();
    UIState.docking m_docking;
    UIState.tallness m_tallness;
    UIState.size m_size;
    UIState.split m_split;
    UIState.mode m_mode;
    UIState m_uiState;
    @CallRef(callID = "Calls.ScreenManager.prepareTyping")
    IDynamicAction m_prepareTypingArea;


    HashMap<String, Runnable> m_queueDisplay = new HashMap<String, Runnable>();

    /**
     * Order matters. bCompatable is computed against the previous m_mode before handleNewState
     * runs. Replaced main keyboard content is restored before popups are saved and removed. The
     * finally block still runs the height, restore and weight steps when handling the new state
     * throws.
     */
    public void envelopStateChange(UIState state, boolean bViewChanged) {
        boolean bCompatable = ofCompatableMode(state);
        m_mainKb.restoreReplaced();

        try {
            m_prepareTypingArea.exec();
        } catch (ReflectedClass.CallExceptionWrapper e1) {
            e1.printStackTrace();
        }

        try {
            Log.d("screen_manager", "envelop " + bCompatable);
            saveManagedViews(state);
            removeViewsShouldBeRemoved();
            // m_split still holds the previous value here, so this catches a split toggle.
            if (!state.getSplit().equals(this.m_split)) { //split or un split the kb then clean the main keyboard content
                m_mainKb.clean();
            }
            handleNewState(state, bViewChanged, bCompatable);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            try {
                arrangeIMEHeight("onNewState:   finally");
            } catch (ReflectedClass.CallExceptionWrapper e) {
                e.printStackTrace();
            }
            keepMainKbLayoutState();
            restoreOnStateChange();
            if (!bCompatable) {//when mode changes, popups of one mode may have been dismissed
                //try to restore the popups that where shown before
                tryRestoreManagedViews();
            }
            //correct the weights of keyboard and wordsEnvelop
            float weight[] = lookupKeyboard2wordsRatio();
            // The casts assume both envelopes sit in a LinearLayout. Weight index 0 goes to the
            // keyboard envelope and index 1 to the words envelope.
            LinearLayout.LayoutParams kbEnvelopParams = (LinearLayout.LayoutParams) m_mainKb.kbEnvelop.getLayoutParams();
            LinearLayout.LayoutParams wrdEnvelopParams = (LinearLayout.LayoutParams) m_mainKb.m_wordsViewEnvelop.getLayoutParams();
            kbEnvelopParams.weight = weight[0];
            wrdEnvelopParams.weight = weight[1];
            m_mainKb.kbEnvelop.setLayoutParams(kbEnvelopParams);
            m_mainKb.m_wordsViewEnvelop.setLayoutParams(wrdEnvelopParams);

            // On watch or wear the bottom bar is dismissed after every state change. "bottom.bar"
            // must be registered in m_mapHolders, or get returns null here.
            if (SKApplication.getInstance().getUIStateBuilder().isWatchOrWear())
                m_mapHolders.get("bottom.bar").dismiss("bottom.bar", "d10");
        }

    }


    /**
     * Invisible states get a transparent background. Otherwise a positive skin picture resource is
     * used, else the flat key color.
     */
    void selectBackground(View v, UIState state) {
        if (state.getVisibility().equals(UIState.visibility.invisible)) {
            v.setBackground(new ColorDrawable(Color.TRANSPARENT));
        } else {
            int res = UrgentSharedData.KeyColors.getPicture();
            if (res > 0) {
                v.setBackgroundResource(res);
            } else { //skin with no background but single color.
                v.setBackground(new ColorDrawable(UrgentSharedData.KeyColors.getKeyColor()));
            }
        }

    }

    /**
     * Visits every view under the main envelope. finished() is always false, so the traversal
     * never stops early. The constructor stores the state in the outer m_uiState, which visit
     * reads.
     */
    class TraversalRendering implements IVisitView<Void> {


        TraversalRendering(UIState state) {
            m_uiState = state;
        }

        UIState m_state;

        @Override
        public Void visit(View v) {
            if (v.getId() == R.id.skin)
                v.setBackground(new ColorDrawable(Color.TRANSPARENT));
            if (v instanceof ViewSK)
                v.invalidate();
            try {
                // A tag that is not a String throws here; the exception is swallowed so the
                // traversal goes on.
                String tag = (String) v.getTag();
                if (tag != null && (tag.equals("emoticonsGrid") || tag.equals("emoticonsHolder")))
                    v.setBackground(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
            }
            // In emoticons mode every view except the main envelope becomes transparent.
            if (m_uiState.getMode().equals(UIState.mode.emoticons) && !v.equals(m_mainKb.m_envelop))
                v.setBackground(new ColorDrawable(Color.TRANSPARENT));
            return null;
        }

        @Override
        public boolean finished() {

            return false;
        }

    }


    /***
     * go over all views in keyboard:
     * 1. clean up last bg invalidate.
     * 2. choose back ground to fit:  none draw, skin bg, default color.
     * @param state
     */
    @SuppressWarnings("deprecation")
    public void updateRendering(UIState state) {
        if (state == null)
            state = m_uiState;
        selectBackground(this.m_mainKb.kbEnvelop, m_uiState);
        //use visit to cleanup and  update  inner views
        Visits.traversalVisit(m_mainKb.m_envelop, new TraversalRendering(this.m_uiState));
    }


    /**
     * Queued runnables run only while showing; otherwise they wait for a later call. One failing
     * runnable does not stop the rest. Entries share string keys, so a newer entry replaces an
     * older one, and run order is not defined.
     */
    private void doPosponedDisplay() {

        if (isShowing()) {
            for (Runnable r : m_queueDisplay.values()) {

                try {
                    r.run();
                } catch (Exception e) {
                }
            }
            m_queueDisplay.clear();
        }
    }

    private void refreshThisClassViews(Class<?> classView) {
        Visits.traversalVisitViews((ViewGroup) m_mainKb.m_viewOrigin, new VisitInvalidateClass(classView));
    }

    private void invalidateAllViewsInPopups() {
        Collection<PopupHolder> holders = m_mapHolders.values();
        for (PopupHolder holder : holders) {
            if (holder.isShown()) {
                try {
                    holder.m_contentView.invalidate();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * calculates if current and target states are of the same mode type
     * @param state
     * @return
     */
    boolean ofCompatableMode(UIState state) {
        // Compatible pairs are letters with special1, any two modes whose names contain "special",
        // and any special mode to letters. For example special2 to letters gives true, and letters
        // to letters gives false.
        UIState.mode m = state.getMode();
        boolean b = m.equals(UIState.mode.letters) && m_mode.equals(UIState.mode.special1)
                || m.equals(UIState.mode.special1) && m_mode.equals(UIState.mode.letters);
        if (!b)
            b = m.toString().contains("special") && m_mode.toString().contains("special");
        //in letters we don`t discriminate between type of letters
        if (!b)
            b = m.equals(UIState.mode.letters) && m_mode.toString().contains("special");
        return b;
    }

    private boolean noNeedsToChangeResizeContentViews(UIState state) {
        // Enum constants compared with ==; split is not part of the check.
        return isShowing() && state.getDocking() == m_docking && state.getMode() == m_mode &&
                state.getTallness() == m_tallness && state.getSize() == m_size;
    }

    private void saveManagedViews(UIState state) {
        Collection<IUnknownManagedView> collManaged = this.m_unknownManagedViews.values();
        // Cleared first so only popups shown at this change are restored.
        m_listRestore.clear();
        for (IUnknownManagedView IView : collManaged) {
            PopupHolder holder = m_mapHolders.get(IView.getRole());
            if (holder != null) {
                if (holder.isShown())
                    m_listRestore.add(holder);
            }
        }
        // In letters mode the swipe symbol view is kept for restore as well.
        if (state.getMode().equals(UIState.mode.letters)) {//symbol center view from swipe.
            PopupHolder holder = m_mapHolders.get("symbol.min.half.view");
            if (holder.isShown())
                m_listRestore.add(holder);

        }
    }

    /***
     * view should be removed on state change (e.g. mode change) here we remove them.
     * see field REMOVE_ON_STATE_CHANGE
     */
    private void removeViewsShouldBeRemoved() {
        for (String str : REMOVE_ON_STATE_CHANGE) {
            PopupHolder holderToRemove = m_mapHolders.get(str);
            // Names with no registered holder are skipped.
            if (holderToRemove != null)
                holderToRemove.dismiss(str, "d6");

        }
    }


}//class SkScreenManager
