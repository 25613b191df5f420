package com.si.sk.ime.server;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.si.sk.ime.server.states.ViewSK;
import com.sk.ime.wearable.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.reflected.CallRef;
import utils.reflected.Called;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.IMapResourceValues;
import utils.reflected.IUnknown;
import utils.reflected.ReflectedClass;
import utils.reflected.propertyRef;
import utils.resources.Utilities;
import utils.resources.roleInView;

@roleInView(role = "manager")
public class SkScreenManager implements INewStateUpdated {

    /**
     * Shared by all instances and keyed by popup name. Lookups such as "symbol.min.half.view"
     * expect an entry under that exact key.
     */
    static LinkedHashMap<String, PopupHolder> m_mapHolders = new LinkedHashMap<>();

    /**
     * Saved column weights are kept separately for docked, free and emoticon layouts. isValid
     * marks that a copy has been stored.
     */
    private static MiniKbWeights m_miniKeyboardWeights = new MiniKbWeights();
    private static MiniKbWeights m_miniFreeKeyboardWeights = new MiniKbWeights();
    private static MiniKbWeights m_miniKeyboardEmoticonWeights = new MiniKbWeights();

    @propertyRef(sharingID = "config.properties.uiState")
    IDynamicProperty m_IUIState;

    @CallRef(callID = "Calls.ScreenManager.isWatchRound")
    IDynamicAction m_askIsWatchRound;

    IMapResourceValues m_mapSettingsParams;

    @propertyRef(sharingID = "config.properties.screen_manager.sk_views")
    IDynamicProperty m_propMapSkViews;

    UIState m_uiState;

    Context m_Context;
    float m_fDisplayHeight = 0;
    float m_fDisplayWidth = 0;
    MultiPopupHolder m_mainKb = new MultiPopupHolder();

    LinkedHashMap<String, IUnknownManagedView> m_unknownManagedViews = new LinkedHashMap<>();

    protected float m_fWordsViewHeight = 0;

    PlaceWordsView m_placeWordsView = new PlaceWordsView();

    int m_iCollapseState = 0;

    HashMap<String, PopupHolder> m_mapAdditionalViews = new HashMap<>();

    List<IUnknownManagedView> m_listSave = new LinkedList<>();

    /**
     * Set as the half view's restore job. It toggles with the view's current target, so it reopens
     * the view at that target when the holder is hidden and closes it when shown.
     */
    class RestoreHalf implements Runnable {
        @Override
        public void run() {
            PopupHolder holder = m_mapHolders.get("symbol.min.half.view");
            if (holder != null && holder.m_contentView != null) {
                PreciseHalfKBView viewTarget = (PreciseHalfKBView) holder.m_contentView;
                int target = viewTarget.getTarget();
                togglePreciseMiniHalfKB(target);
            }
        }
    }

    /**
     * Does nothing unless the manager is showing and a UI state is known. The content view is
     * created once and reused, so the word, format and callback are set again on every call.
     * Placement is computed only when the popup is not already shown; otherwise the view is just
     * redrawn.
     */
    public void displayAddWordToDictionaryView(String wordStr, IAddWordDecision IAddWord, String strFormat) {
        PopupHolder holder = m_mapHolders.get("addword.to.dictionary");
        if (isShowing()) {
            if (m_uiState == null)
                return;
            AddWordView viewTarget;
            if (holder.m_contentView == null) {
                holder.m_contentView = new AddWordView(m_Context);
                viewTarget = (AddWordView) holder.m_contentView;
                viewTarget.setFont(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
            }
            else
                viewTarget = (AddWordView) holder.m_contentView;
            viewTarget.setFormat(strFormat);
            viewTarget.setCallback(IAddWord);
            viewTarget.setWord(wordStr);
            viewTarget.setBackColor(Color.BLACK);
            viewTarget.setTextColor(Color.WHITE);
            viewTarget.setBorderColor(UrgentSharedData.KeyColors.getKeyColor());
            viewTarget.setTransparency(0);
            if (!holder.isShown()) {
                holder.m_contentView.setMinimumHeight((int) m_fWordsViewHeight);
                m_uiState.getOrientation();
                int nGravity = Gravity.TOP;
                holder.setVerticalGravity(nGravity);
                int[] placementKb = m_mainKb.getLocationAndSize();
                int[] placeWV = new int[2];
                m_placeWordsView.getWordsViewSelf().getLocationOnScreen(placeWV);
                float fW, fX;
                float fH = m_placeWordsView.getWordsViewSelf().getHeight();
                fX = placeWV[0];
                // y is measured from the display bottom to the bottom edge of the words view.
                // Example: display 400, view top 300, height 40 gives 60.
                float fY = m_fDisplayHeight - placeWV[1] - fH;
                fW = m_fDisplayWidth;
                // With overlap_kb the popup is only as wide as the main keyboard (placementKb[2])
                // rather than the full display.
                if (Utilities.querySettingsEntry(m_mapSettingsParams, "dialogs", "overlap_kb")) {
                    fY = m_fDisplayHeight - placeWV[1] - fH;
                    fW = placementKb[2];
                }
                viewTarget.setVisibility(View.VISIBLE);
                holder.setTransparent(true);
                holder.bottomShow(viewTarget, (int) fX, (int) fY, (int) fW, (int) fH, (int) m_fDisplayHeight, null);
                viewTarget.invalidate();
            } else
                viewTarget.invalidate();
        }
    }

    void sessionEnd() {
        dismiss();
    }

    /**
     * Rebuilds m_listSave from scratch with the managed views that have a popup holder under the
     * same key.
     */
    public void keepAdditionalViews() {
        m_mapAdditionalViews.clear();
        PopupHolder holder = m_mapHolders.get("addword.to.dictionary");
        m_listSave.clear();
        Set<Map.Entry<String, IUnknownManagedView>> set = m_unknownManagedViews.entrySet();
        for (Map.Entry<String, IUnknownManagedView> entry : set) {
            PopupHolder h = m_mapHolders.get(entry.getKey());//h is the object holding the popup
            if (h != null) {
                m_listSave.add(entry.getValue());
            }
        }
    }

    @Override
    public IUnknown queryInterface(Class c) {
        // Returns this only for its own class, IUnknown and INewStateUpdated; any other class
        // gives null.
        return !c.equals(this.getClass()) && !c.equals(IUnknown.class) && !c.equals(INewStateUpdated.class) ? null : this;
    }

    public void clearState() {
        m_iCollapseState = 0;
    }

    public void lockOperations(int iLock) {
    }

    /**
     * Only views that report a dependency on word popups are invalidated. If reading the view map
     * fails, the error is printed and no view is redrawn.
     */
    @Called(callID = "Calls.ScreenManager.wpUpdate")
    void wpStateChange()
    {
        //invalidate all the views that depend on the word popups
        try {
            Map<String, ViewSK> map = (Map<String, ViewSK>) m_propMapSkViews.get();
            Collection<ViewSK> views = map.values();
            for (ViewSK v : views) {
                if (v.isDepandantOnWP())
                    v.invalidate();
            }
        } catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper) {
            callExceptionWrapper.printStackTrace();
        }
    }

    @Called(callID = "Calls.ScreenManager.isPrecise")
    public static boolean isPrecise() {
        // Returns false when no half-view holder is registered.
        PopupHolder holder = m_mapHolders.get("symbol.min.half.view");
        return holder != null ? holder.isShown() : false;
    }

    /**
     * Returns -1 unless the half view is shown, otherwise its target. The holder must be
     * registered. The content view is created even when only queried.
     */
    public static int getPreciseMiniHalfKBMode() {
        int result = -1;
        PopupHolder holder = m_mapHolders.get("symbol.min.half.view");
        if (holder.m_contentView == null)
            holder.m_contentView = getHalfMiniKeyboardView();
        PreciseHalfKBView viewTarget = (PreciseHalfKBView) holder.m_contentView;
        if (holder.isShown())
            result = viewTarget.getTarget();
        return result;
    }

    /**
     * Unlike isPrecise, this checks whether the content view is attached to a parent, not the
     * holder's shown flag.
     */
    public boolean isPreciseTyping() {
        PopupHolder holder = m_mapHolders.get("symbol.min.half.view");
        return (holder != null) && holder.m_contentView != null && holder.m_contentView.getParent() != null;
    }

    public void togglePreciseMiniHalfKB(int iTarget) {
        // Numbers of the form -1 mean "nothing computed": a target of -1 always takes the dismiss
        // path below, and setPreciseMiniKbWeights returns -1 when the layout did not match.
        PopupHolder holder = m_mapHolders.get("symbol.min.half.view");
        if (holder.m_contentView == null)
            holder.m_contentView = getHalfMiniKeyboardView();
        PreciseHalfKBView viewTarget = (PreciseHalfKBView) holder.m_contentView;
        holder.m_restorJob = new RestoreHalf();

        float fWeightOfLeftMiddleColumn;
        // Grouping is (shown and same target) or (target is -1). Tapping the active target again
        // closes the half view; a different target retargets the open view instead.
        if (holder.isShown() && iTarget == viewTarget.getTarget() || (iTarget == -1)) {
            // Saved weights are restored only outside emoticon mode and only for the docking state
            // they were saved under.
            if (m_miniKeyboardWeights.isValid && m_uiState.getMode() != UIState.mode.emoticons && m_uiState.getDocking().equals(UIState.docking.docked)) {
                restoreMiniKbWeights();
            } else if (m_miniFreeKeyboardWeights.isValid && m_uiState.getMode() != UIState.mode.emoticons && m_uiState.getDocking().equals(UIState.docking.free)) {
                restoreMiniFreeKbWeights(true);
            }
            // The holder is dismissed before the replaced letters container is put back by
            // restoreComponentReplacemnet.
            holder.dismiss("symbol.min.half.view", "d28");
            m_mainKb.restoreComponentReplacemnet("symbol.min.half.view");
            viewTarget.reset();
        } else {
            // A fraction of 0 or below falls back to 1, meaning the full keyboard width.
            fWeightOfLeftMiddleColumn = getMiniKbWeightsCurrent();
            if (fWeightOfLeftMiddleColumn <= 0)
                fWeightOfLeftMiddleColumn = 1;
            // Weights are stored only while no valid copy exists and before
            // setPreciseMiniKbWeights changes them. Storing after that call, or on a second
            // toggle, would save the already narrowed weights and restoring would no longer undo
            // the change.
            if (!holder.isShown() && m_uiState.getMode() != UIState.mode.emoticons) {
                if (!m_miniKeyboardWeights.isValid && m_uiState.getDocking().equals(UIState.docking.docked)) {
                    storeMiniKbWeights();
                } else if (!m_miniFreeKeyboardWeights.isValid && m_uiState.getDocking().equals(UIState.docking.free)) {
                    storeMiniFreeKbWeights();
                }
                fWeightOfLeftMiddleColumn = setPreciseMiniKbWeights();
                if (fWeightOfLeftMiddleColumn <= 0)
                    fWeightOfLeftMiddleColumn = 1;
            }
            viewTarget.setTarget(iTarget);
            int[] arrXY = m_mainKb.getLocationAndSize();
            viewTarget.setBackgroundColor(Color.GRAY);
            viewTarget.setHighlightColor(Color.BLUE);
            viewTarget.setTransparency(0);
            viewTarget.dismissHighlighting();
            viewTarget.setLocked(false);
            viewTarget.setOnTouchListener(viewTarget);
            holder.setTransparent(true);
            // The view is attached only when first shown; an open view is just retargeted and
            // redrawn.
            if (!holder.isShown()) {
                if (m_uiState.getSplit().equals(UIState.split.split)) {
                    // In split mode the view is attached at 0,0 with size -1,-1, not at a computed
                    // box.
                    m_mainKb.attachDisplayView(0, holder.m_contentView, holder.m_contentView.hashCode(), 0, 0, -1, -1, holder);
                } else {
                    try {
                        ((Boolean) m_askIsWatchRound.exec()).booleanValue();
                    } catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper) {
                        callExceptionWrapper.printStackTrace();
                    }
                    // When the main keyboard has a typing_frame, the view replaces
                    // letters_container inside it. Otherwise it is laid over the keyboard at the
                    // computed box.
                    if (m_mainKb.m_contentView.findViewById(R.id.typing_frame) == null) {
                        int[] arrPos;
                        arrPos = computeSizeForHalfViewEmbedding(fWeightOfLeftMiddleColumn, arrXY);
                        m_mainKb.attachDisplayView(0, holder.m_contentView, holder.m_contentView.hashCode(), arrPos[0], arrPos[1], arrPos[2], arrPos[3], holder);
                    } else {
                        m_mainKb.replaceContentComponent("symbol.min.half.view", holder.m_contentView, R.id.typing_frame, R.id.letters_container, holder);
                    }
                }
            }
            holder.m_contentView.invalidate();
        }
    }

    /**
     * Returns {left, top, width, height}. If the round-watch query fails, the keyboard is treated
     * as not round.
     */
    private int[] computeSizeForHalfViewEmbedding(float fWeightOfLeftMiddleColumn, int[] arrXY) {
        int[] arrPos = new int[4];//left , top, width,height
        boolean bRound = false;
        try {
            bRound = ((Boolean) m_askIsWatchRound.exec()).booleanValue();
        } catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper) {
            callExceptionWrapper.printStackTrace();
        }
        if (!bRound) {
            // Left and top stay 0; the width is a fraction of the keyboard width. Example: 300 px
            // at 0.75 gives 225 px.
            arrPos[2] = (int) (arrXY[2] * fWeightOfLeftMiddleColumn);
            arrPos[3] = arrXY[3];
        } else {
            LinearLayout ll = (LinearLayout) m_mainKb.m_contentView.findViewById(R.id.letters_container);
            // On a round watch the box is based on letters_container instead. Example: left 40 and
            // width 200 give left 18 and width 250.
            arrPos[0] = (int) (ll.getLeft() * 0.45F);
            arrPos[1] = (int) ll.getY();
            arrPos[2] = (int) (ll.getWidth() * 1.25F);
            arrPos[3] = ll.getHeight();
        }
        return arrPos;
    }

    /**
     * Same as the dismiss branch of togglePreciseMiniHalfKB, applied only when the view is shown.
     */
    @Called(callID = "Calls.ScreenManager.dismissPrecise")
    private void dismissPreciseMiniHalfKB() {
        PopupHolder holder = m_mapHolders.get("symbol.min.half.view");
        if (holder.m_contentView == null)
            holder.m_contentView = getHalfMiniKeyboardView();
        PreciseHalfKBView viewTarget = (PreciseHalfKBView) holder.m_contentView;
        if (holder.isShown()) {
            if (m_miniKeyboardWeights.isValid && m_uiState.getMode() != UIState.mode.emoticons && m_uiState.getDocking().equals(UIState.docking.docked)) {
                restoreMiniKbWeights();
            } else if (m_miniFreeKeyboardWeights.isValid && m_uiState.getMode() != UIState.mode.emoticons && m_uiState.getDocking().equals(UIState.docking.free)) {
                restoreMiniFreeKbWeights(true);
            }
            holder.dismiss("symbol.min.half.view", "d29");
            m_mainKb.restoreComponentReplacemnet("symbol.min.half.view");
            viewTarget.reset();
        }
    }

    /**
     * Reloads the UI state first, since the split and handler checks below depend on it.
     */
    float setPreciseMiniKbWeights() {
        float fWeightOfLeftMiddleColumn;
        try {
            m_uiState = (UIState) m_IUIState.get();
        } catch (ReflectedClass.CallExceptionWrapper e) {
            e.printStackTrace();
        }
        fWeightOfLeftMiddleColumn = -1;
        UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
        View[] kbView = uiBuilder.getViews();
        if (kbView.length == 1) {
            ViewGroup kbLayout = (ViewGroup) kbView[0];
            LinearLayout leftView = (LinearLayout) kbLayout.findViewById(R.id.layout_1);
            LinearLayout middleView = (LinearLayout) kbLayout.findViewById(R.id.layout_2);
            LinearLayout rightView = (LinearLayout) kbLayout.findViewById(R.id.layout_3);
            LinearLayout leftViewEmoticons = (LinearLayout) kbLayout.findViewById(R.id.layout_emoticons);

            if (leftView != null && rightView != null && middleView != null && !m_uiState.getSplit().equals(UIState.split.split)) {
                LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
                LinearLayout.LayoutParams paramsMiddleView = (LinearLayout.LayoutParams) middleView.getLayoutParams();
                LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
                if (paramsLeftView.weight > 0 && paramsMiddleView.weight > 0 && paramsRightView.weight > 0) {
                    // The right column's weight is halved and the freed half is split between left
                    // and middle, so the total stays the same. Example: left 1, middle 1, right 2
                    // gives right 1, middle 1.5, left 1.5, and a returned fraction of 3/4 = 0.75.
                    float rightWeight = paramsRightView.weight / 2;
                    float middleWeight = paramsMiddleView.weight + rightWeight / 2;
                    float leftWeight = paramsLeftView.weight + rightWeight / 2;
                    paramsLeftView.weight = leftWeight;
                    paramsMiddleView.weight = middleWeight;
                    paramsRightView.weight = rightWeight;
                    fWeightOfLeftMiddleColumn = (paramsLeftView.weight + paramsMiddleView.weight) / (paramsLeftView.weight + paramsMiddleView.weight + paramsRightView.weight);

                    leftView.setLayoutParams(paramsLeftView);
                    middleView.setLayoutParams(paramsMiddleView);
                    rightView.setLayoutParams(paramsRightView);
                    kbLayout.invalidate();
                }
            } else if (m_uiState.getHandlerAlias().equals("emoticons")) {
                LinearLayout.LayoutParams paramsLeftViewEmoticons = (LinearLayout.LayoutParams) leftViewEmoticons.getLayoutParams();
                LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
                if (paramsLeftViewEmoticons.weight > 0 && paramsRightView.weight > 0) {
                    // The emoticon panel takes the whole freed half. Example: left 2, right 2
                    // gives right 1, left 3, and a fraction of 3/4 = 0.75.
                    float rightWeight = paramsRightView.weight / 2;
                    float leftWeight = paramsLeftViewEmoticons.weight + rightWeight;
                    paramsLeftViewEmoticons.weight = leftWeight;
                    paramsRightView.weight = rightWeight;
                    fWeightOfLeftMiddleColumn = paramsLeftViewEmoticons.weight / (paramsLeftViewEmoticons.weight + paramsRightView.weight);

                    leftViewEmoticons.setLayoutParams(paramsLeftViewEmoticons);
                    rightView.setLayoutParams(paramsRightView);
                    kbLayout.invalidate();
                }
            }
        }
        // With two views the layout is split. The right keyboard loses its middle column (weight
        // 0). Its popup is moved right and narrowed by the right column's width, which is read
        // before the weights change.
        if (kbView.length == 2) {
            View keybRight = uiBuilder.getViews()[1];//right hand side keyb
            LinearLayout middleView = (LinearLayout) keybRight.findViewById(R.id.layout_2);
            LinearLayout rightView = (LinearLayout) keybRight.findViewById(R.id.layout_3);
            int rightColumnWidth = rightView.getWidth();
            if (rightView != null && middleView != null && m_uiState.getSplit().equals(UIState.split.split)) {
                LinearLayout.LayoutParams paramsMiddleView = (LinearLayout.LayoutParams) middleView.getLayoutParams();
                LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
                if (paramsMiddleView.weight > 0 && paramsRightView.weight > 0) {
                    float rightWeight = paramsRightView.weight;
                    float middleWeight = 0;
                    paramsMiddleView.weight = middleWeight;
                    paramsRightView.weight = rightWeight;
                    middleView.setLayoutParams(paramsMiddleView);
                    rightView.setLayoutParams(paramsRightView);
                    keybRight.invalidate();
                }
            }
            FloatingView popupRight = m_mainKb.m_popups.get(Integer.valueOf(1));
            int[] sizeAndLocationRightHandSide = new int[2];
            keybRight.getLocationOnScreen(sizeAndLocationRightHandSide);
            // Popup y is measured from the bottom of the display. Example: display 400, view top
            // 250, height 150 gives 0.
            int iY = (int) m_fDisplayHeight - sizeAndLocationRightHandSide[1] - keybRight.getHeight();
            int iW = keybRight.getWidth() - rightColumnWidth;
            popupRight.update(sizeAndLocationRightHandSide[0] + rightColumnWidth, iY, iW, keybRight.getHeight());

            //left handside keyb
            View keybLeft = uiBuilder.getViews()[0];
            LinearLayout leftView = (LinearLayout) keybLeft.findViewById(R.id.layout_1);
            LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
            if (paramsLeftView.weight > 0) {
                float fLeftViewWeight = paramsLeftView.weight;

                paramsLeftView.weight = fLeftViewWeight;
                leftView.setLayoutParams(paramsLeftView);
                keybLeft.invalidate();
            }
            int[] sizeAndLocation = new int[2];
            Log.d("debug.floating", String.format(" %s %s", m_mainKb.m_popups.get(Integer.valueOf(0)).toString(), m_mainKb.m_popups.get(Integer.valueOf(1)).toString()));
            FloatingView fv1 = m_mainKb.m_popups.get(Integer.valueOf(0));
            FloatingView fv2 = m_mainKb.m_popups.get(Integer.valueOf(1));
            WindowManager.LayoutParams lp1 = fv1.getLayout();
            WindowManager.LayoutParams lp2 = fv2.getLayout();
            Log.d("debug.floating", String.format("  l1 %s \n l2 %s", lp1.toString(), lp2.toString()));
            keybLeft.getLocationOnScreen(sizeAndLocation);
            iY = (int) m_fDisplayHeight - sizeAndLocation[1] - keybLeft.getHeight();//y measured from the bottom of the display
            FloatingView popupLeft = m_mainKb.m_popups.get(Integer.valueOf(0));
            // The left popup's width is set to the screen x at which the right popup now starts.
            popupLeft.update(sizeAndLocation[0], iY, sizeAndLocationRightHandSide[0] + rightColumnWidth, keybLeft.getHeight());
        }
        return fWeightOfLeftMiddleColumn;
    }

    /**
     * Only unsplit, docked keyboards of mini or medium size are saved, and only when every column
     * weight is positive. Emoticon layouts are saved into their own slot.
     */
    void storeMiniKbWeights() {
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

            if (leftView != null && rightView != null && middleView != null && !m_uiState.getSplit().equals(UIState.split.split) && m_uiState.getDocking().equals(UIState.docking.docked) &&
                    (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium))) {
                LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
                LinearLayout.LayoutParams paramsMiddleView = (LinearLayout.LayoutParams) middleView.getLayoutParams();
                LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
                if (paramsLeftView.weight > 0 && paramsMiddleView.weight > 0 && paramsRightView.weight > 0) {
                    m_miniKeyboardWeights.leftWeight = paramsLeftView.weight;
                    m_miniKeyboardWeights.middleWeight = paramsMiddleView.weight;
                    m_miniKeyboardWeights.rightWeight = paramsRightView.weight;

                    m_miniKeyboardWeights.isValid = true;
                    kbLayout.invalidate();
                }
            } else if (leftViewEmoticons != null && rightView != null && !m_uiState.getSplit().equals(UIState.split.split) && m_uiState.getDocking().equals(UIState.docking.docked) &&
                    (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium))) {
                LinearLayout.LayoutParams paramsleftViewEmoticons = (LinearLayout.LayoutParams) leftViewEmoticons.getLayoutParams();
                LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
                if (paramsleftViewEmoticons.weight > 0 && paramsRightView.weight > 0) {
                    m_miniKeyboardEmoticonWeights.leftWeight = paramsleftViewEmoticons.weight;
                    m_miniKeyboardEmoticonWeights.rightWeight = paramsRightView.weight;

                    m_miniKeyboardEmoticonWeights.isValid = true;
                    kbLayout.invalidate();
                }
            }
        }
    }

}
