package com.si.sk.ime.server;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.si.sk.ime.server.states.INewStateUpdated;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import utils.resources.roleInView;

@roleInView(role = "manager")
public class SkScreenManager implements INewStateUpdated {
    Context m_Context;
    IconTouchListener m_iconDriver;
    public class MultiPopupHolder extends PopupHolder {
        public static final int LEFT_POPUP = 0;
        public static final int RIGHT_POPUP = 1;
        public LinkedHashMap<Integer, FloatingView> m_popups = new LinkedHashMap<Integer, FloatingView>();
        public HashMap<Integer, ViewGroup> m_views = new HashMap<Integer,ViewGroup>();
        private boolean m_bShown = false;
        public LinkedList<String> m_listDependant = new LinkedList<String>();
        public HashMap<Integer, View> m_origins = new HashMap<Integer, View>();
        FrameLayout kbEnvelop = null;
        FrameLayout m_wordsViewEnvelop;
        Set<View> m_subViews = new HashSet<>();

        public MultiPopupHolder() {
            super();
        }

        @Override
        void envelop(View v) {
            if(m_envelop == null) {
                // Builds the container only once, so later calls with another view reuse the
                // existing layout. It stacks a words frame above a keyboard frame. Both get height
                // 0 so the space is split by weight: weights[1] goes to the words frame and
                // weights[0] to the keyboard frame.
                float []weights = lookupKeyboard2wordsRatio();
                LinearLayout linear = new LinearLayout(m_Context);
                linear.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0);
                params.weight = weights[0];
                m_wordsViewEnvelop = new FrameLayout(m_Context);
                m_wordsViewEnvelop.setTag("forWords");
                LinearLayout.LayoutParams paramsUpperView = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0);
                paramsUpperView.weight = weights[1];
                linear.addView(m_wordsViewEnvelop, paramsUpperView);
                kbEnvelop = new FrameLayout(m_Context);
                FrameLayout.LayoutParams paramsLower = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                kbEnvelop.setTag("keyboard");
                // The given view fills the whole keyboard frame.
                kbEnvelop.addView(v, paramsLower);
                linear.addView(kbEnvelop, params);
                super.envelop(linear);
                m_viewOrigin = v;
            }
        }

        @Override
        void InitialDisplay(int iX, int iY, int iW, int iH) {
            // Anchors every popup only when none is on screen yet, which avoids placing them a
            // second time. The display height is cut to an int here.
            if(!isShown()) {
                Set<Map.Entry<Integer, FloatingView>> set = m_popups.entrySet();
                for (Map.Entry<Integer, FloatingView> entry : set) {
                    entry.getValue().AnchorToBottom(m_views.get(entry.getKey()), iX, iY, iW, iH, (int) m_fDisplayHeight, null);
                }
                m_bShown = true;
            }
        }

        PopupHolder getPopupEnvelop() {
            // The LinkedHashMap keeps insertion order, so this wraps the popup added last. It
            // returns null when there are no popups.
            Set<Map.Entry<Integer, FloatingView>> set = m_popups.entrySet();
            PopupHolder holder = null;
            for( Map.Entry<Integer, FloatingView> e : set ) {
                holder = new PopupHolder(e.getValue());
            }
            return holder;
        }

        void addView(int role,View view) {
            // The first view for a role builds the shared container. If the role already has a
            // container, the leaf set is cleared and rebuilt below.
            FrameLayout fl = (FrameLayout) m_views.get(role);
            if(fl == null) {
                envelop(view);
                fl = (FrameLayout) m_envelop;
            } else {
                m_subViews.clear();
            }
            FloatingView aFloatingView = m_popups.get(role);
            if(aFloatingView == null) {
                m_popups.put(role, aFloatingView =  new FloatingView(m_WindowManager));
            }
            m_views.put(role, fl);
            Log.d("debug.floating", String.format(" role %d, view %s",role, aFloatingView));
            m_popups.put(role,aFloatingView);
            aFloatingView.m_View = fl;
            View viewOrigin = m_origins.get(role);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            // A different view that held this role before is hidden with GONE, so it takes no
            // layout space.
            if (viewOrigin != null && viewOrigin != view){
                viewOrigin.setVisibility(View.GONE);
            }
            View vFound = null;
            // Whatever the role, the view is always placed in the keyboard frame.
            fl = kbEnvelop;
            for( int i = 0 ; i < fl.getChildCount() ; i ++ ){
                if( fl.getChildAt(i).equals(view) ) {
                    vFound = view;
                    break;
                }
            }
            if(vFound == null ) {
                // Android refuses to add a view that still has a parent, so it is detached from
                // its old parent first.
                ViewGroup gv = (ViewGroup) view.getParent();
                if (gv != null ){
                    gv.removeView(view);
                }
                fl.addView(view, params);
            }
            view.setVisibility(View.VISIBLE);
            m_origins.put(role,view);
            aFloatingView.m_View = fl;
            traverseSubviews(view);
            m_viewOrigin = view;
            // The container of role 0 stays the main content whichever role was just added.
            m_envelop = (FrameLayout) (m_contentView = m_views.get(0));
        }

        /**
         * Collects only leaf views; ViewGroups themselves are never added to the set.
         */
        void traverseSubviews(View v) {
            if(v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                int len = vg.getChildCount();
                for( int i = 0; i < len ; i ++ ) {
                    View vNext = vg.getChildAt(i);
                    traverseSubviews(vNext);
                }
            } else {
                if(!m_subViews.contains(v))
                    m_subViews.add(v);
            }
        }

        void invalidateContent() {
            for(View v : m_subViews) {
                v.invalidate();
            }
        }
        void stopCustomViews() {
            // Checks only direct children, and only tags whose runtime class is exactly
            // IUnknownManagedView. A failing stop is logged so the rest still get stopped.
            Collection<ViewGroup> coll = m_views.values();
            for(View v : coll){
                ViewGroup vg = (ViewGroup) v;
                int nChildren = vg.getChildCount();
                for( int i = 0; i < nChildren ; i ++ ){
                    View vCh = vg.getChildAt(i);
                    Object tag = vCh.getTag();
                    if( tag != null && tag.getClass().equals(IUnknownManagedView.class) ){
                        try {
                            IUnknownManagedView IView = (IUnknownManagedView) tag;
                            IView.stop();
                        } catch( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        void dismiss() {
            // Does nothing when no popup is shown. Otherwise it restores replaced views first,
            // then closes the popups, drops queued display tasks and stops managed views.
            if( isShown() ) {
                restoreReplaced();
                for (FloatingView fv : m_popups.values()) {
                    fv.dismiss();
                }
                m_queueDisplay.clear();
                lightPause();
                m_iconDriver = null;
                Collection<ViewGroup> coll = m_views.values();
                for (View v : coll) {
                    ViewGroup vg = (ViewGroup) v;
                    int nChildren = vg.getChildCount();
                    for (int i = 0; i < nChildren; i++) {
                        View vCh = vg.getChildAt(i);
                        Object tag = vCh.getTag();
                        if (tag != null && tag.getClass().equals(IUnknownManagedView.class)) {
                            try {
                                IUnknownManagedView IView = (IUnknownManagedView) tag;
                                IView.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void lightPause() {
            Collection<FloatingView> views = m_popups.values();
            for(FloatingView view : views) {
                view.dismiss();
            }
        }

        @Override
        void lightResume() {
            // Restores popups only while none of them is shown.
            if( !isShown() ) {
                Collection<FloatingView> views = m_popups.values();
                for (FloatingView view : views) {
                    view.restoreOnScreen();
                }
            }
        }
        public void moveTo(int role,int fX, int fY) {
            // The role must have a popup, otherwise get returns null and this call throws.
            m_popups.get(role).moveTo(fX,fY);
        }
        public void moveTo(int role,int fX, int fY,int fWKeyb, int fHKeyb) {
            m_popups.get(role).moveTo(fX,fY,fWKeyb,fHKeyb);
        }
        public void updateTo(int role,int fX, int fY,int fWKeyb, int fHKeyb) {
            m_popups.get(role).updateTo(fX,fY,fWKeyb,fHKeyb);
        }
        /**
         * Returns the box that holds every popup as {x, y, width, height}. For example, popups at
         * (0,100,200,50) and (200,100,300,60) give {0,100,500,60}. With no popups the origin stays
         * near Integer.MAX_VALUE and the size is negative.
         */
        public int[] getLocationAndSize() {
            int minX = Integer.MAX_VALUE - 2;
            int minY = Integer.MAX_VALUE - 2;
            int maxX = 0;
            int maxY = 0;
            Collection<FloatingView> floatings = m_popups.values();
            for(FloatingView fv : floatings) {
                int []arrPos = fv.getLocationAndSize();
                if(arrPos[0] < minX ) minX = arrPos[0];
                if(arrPos[1] < minY ) minY = arrPos[1];
                int iX = arrPos[0] + arrPos[2];
                int iY = arrPos[1] + arrPos[3];
                if( iX  > maxX ) maxX = iX;
                if( iY  > maxY ) maxY = iY;
            }
            return new int[]{minX,minY,maxX-minX,maxY-minY};
        }
        @Override
        public boolean isShown() {
            // True when any popup is shown. This also updates m_bShown to match.
            boolean isShownValue = false;
            Collection<FloatingView> floatings = m_popups.values();
            for(FloatingView fv : floatings) {
                if( fv.isShown()) {
                    isShownValue = true;
                    break;
                }
            }
            m_bShown = isShownValue;
            return m_bShown;
        }
        public boolean hasViews() {
            return m_views.size() > 0;
        }
        public float getHeight() {
            // Requires a popup for role 0.
            return m_popups.get(0).getLayout().height;
        }
        @Override
        public void restoreOnScreen() {
            Collection<FloatingView> fViews = m_popups.values();
            for( FloatingView fv : fViews ) {
                fv.restoreOnScreen();
            }
        }
        public void setVisibility(boolean visibility) {
            if (m_views != null) {
                for (View v : m_views.values()) {
                    if (v != null){
                        if( visibility ) {
                            v.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the space the views take in the layout.
                            v.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
        @Override
        public WindowManager.LayoutParams[] getLayout(){
            // The array is sized for every popup but filled only with shown ones. Hidden popups
            // leave null entries at the end.
            WindowManager.LayoutParams[] layoutParams = new WindowManager.LayoutParams[m_popups.size()];
            int index = 0;
            Set<Map.Entry<Integer, FloatingView>> entries = m_popups.entrySet();
            for( Map.Entry<Integer, FloatingView> e : entries ) {
                FloatingView val = e.getValue();
                if( val.isShown() ) {
                    layoutParams[index++] = val.getLayout();
                }
            }
            return layoutParams;
        }
        @Override
        public void detachAttachedViews(){

        }
        /* places a custom view inside the envelop of the given role */

        public void attachDisplayView(int i, View v, int id, int iX, int iY, int iW, int iH, PopupHolder holder) {
            // Detaches the view from any old parent, then places it at (iX, iY) with size iW by iH
            // using margins. This happens only when the role has a container. The holder records
            // the params and container so it can work through this holder.
            ViewGroup envelop = m_views.get(i);
            ViewGroup vg = (ViewGroup) v.getParent();
            if(vg != null) {
                vg.removeView(v);
            }
            if( envelop != null && v.getParent() == null ) {
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(iW, iH);
                params.leftMargin = iX;
                params.topMargin = iY;
                v.setVisibility(View.VISIBLE);
                v.setId(id);
                envelop.addView(v, params);
                holder.m_layoutDelegated = params;
                holder.m_vgDeledatingContainer = envelop;
                holder.m_holderDelegate = this;
            }
        }

        /**
         * Drops role 1 (RIGHT_POPUP) and keeps role 0.
         */
        public void singleMode() {
            m_views.remove(1);
            m_origins.remove(1);
            m_popups.remove(1);
        }

        public void clean() {
            // Dismisses before clearing, since dismiss walks the popups and views.
            dismiss();
            m_views.clear();
            m_origins.clear();
            m_popups.clear();
        }
    }

    /**
     * Measures how far a view's real screen Y is from the expected Y, stores it per orientation
     * and then closes the floating view. For example, an expected Y of 1200 and an actual Y of
     * 1176 store an offset of 24.
     */
    class CheckForOffset implements Runnable {
        boolean m_bPortrait = true;
        View m_V;
        int m_iExpectedY = 0;
        FloatingView m_floating;
        int [] m_pos = new int[2];

        CheckForOffset(View v, int iExpectedY, boolean bPortrait,FloatingView floating) {
            m_V = v;
            m_bPortrait = bPortrait;
            m_iExpectedY = iExpectedY;
            m_floating = floating;
        }
        @Override
        public void run() {
            m_V.getLocationOnScreen(m_pos);
            int iOffset = m_iExpectedY - m_pos[1];
            if( m_bPortrait ) {
                m_fYPortraitOffsetY = iOffset;
                m_bPortraitOffsetGrabbed = true;
            } else {
                m_fYLandscapeOffsetY = iOffset;
                m_bLandscapeOffsetGrabbed = true;
            }
            m_floating.dismiss();
        }
    }
    float m_fDisplayHeight = 0;

     class DisplaySession {
        boolean b_displayPermission = true;

    };
    WindowManager m_WindowManager = null;

    /**
     * The -1 values mean nothing has been measured yet. The grabbed flags show when a measured
     * offset is stored.
     */
    float m_fYLandscapeOffsetY = -1;
    float m_fYPortraitOffsetY = -1;
    boolean m_bPortraitOffsetGrabbed = false;
    boolean m_bLandscapeOffsetGrabbed = false;

    /**
     * Queued display tasks keyed by name; dismiss clears them all.
     */
    HashMap<String,Runnable> m_queueDisplay = new HashMap<>();
    /**
     * Runnable that removes one view from its group when it runs.
     */
    static class RemoveFromGroup implements Runnable {
         ViewGroup m_lout;
         View m_v;

        RemoveFromGroup(ViewGroup vg, View v) {
            m_lout = vg;
            m_v = v;
        }
        @Override
        public void run() {
            m_lout.removeView(m_v);
        }
    }

}
