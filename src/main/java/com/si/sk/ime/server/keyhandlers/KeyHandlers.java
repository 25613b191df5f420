/*
 * Turns touches on the keyboard's key views into typed letters, symbol and function-key actions,
 * swipe traces and a two-finger drag that moves and resizes a split keyboard, and draws each key.
 * onTouch first forwards secondary pointers that land on another key, then records every pointer
 * in static tables shared by all instances, runs the two-finger split path when it applies, and
 * otherwise hands the event to a branch chosen by key name. Letter keys arm timed long and partial
 * press operations in keyDown and resolve them in keyUp_imp, where the letter is appended through
 * the core adapter or committed straight to the text connection; swipeDown, swipeMove and swipeUp
 * collect a trace whose keys go to handleSwipe. onDraw renders a key either from a bitmap with
 * icons around it or as a row of letter columns, using colours, visibility and case from the
 * current UI state.
 */
package com.si.sk.ime.server.keyhandlers;

import AndroidBridge.utils.ExceptionTracer;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import RalveNex.com.CoreAdapter;

import CyleVel.com.CoreFacade;

import android.gesture.GesturePoint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.IInputFieldCallback;
import com.si.sk.ime.server.LongPressView;
import com.si.sk.ime.server.RemoteTextConnector;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.si.sk.ime.server.states.ViewSK;
import com.si.sk.ime.server.swipe.SwipeCalc;
import com.sk.ime.wearable.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pointer tracking, split flags, keyboard rectangles and the press-operation maps are static, so a
 * gesture started on one key view is visible to the handler of every other. Each instance keeps
 * its own name, which picks the onTouch branch, plus a log ID, paints and swipe and move fields.
 */
public class KeyHandlers extends GenericKeyHandler {
    private boolean DEBUG = false;
    private boolean DEBUG_VALUES = false;

    /**
     * Taken from the static counter at construction, so the first handler built gets 0, the next
     * 1, and so on; it appears only in debug log lines.
     */
    private int keyHandlerID = -1;
    private static int keyHandlerCount = 0;

    public static final String KEY_BASENAME = "letters";

    /**
     * onTouch builds the name "letters." plus the dispatch key number and compares it with these
     * constants, so dispatch key 5 yields "letters.5" and takes the branch that drives backspace
     * and keyboard dragging.
     */
    public static final String KEY_LETTERS_3 = "letters.3";
    public static final String KEY_LETTERS_4 = "letters.4";
    public static final String KEY_LETTERS_1 = "letters.1";
    public static final String KEY_LETTERS_2 = "letters.2";
    public static final String KEY_LETTERS_0 = "letters.0";
    public static final String KEY_LETTERS_7 = "letters.7";
    public static final String KEY_LETTERS_5 = "letters.5";
    public static final String KEY_LETTERS_6 = "letters.6";//space
    public static final String KEY_LETTERS_8 = "letters.8"; //comma
    public static final String KEY_LETTERS_10 = "letters.10";//dot
    public static final String KEY_LETTERS_11 = "letters.11";//enter
    public static final String KEY_LETTERS_13 = "letters.13";//123/ABC switch
    public static final String KEY_LETTERS_16 = "letters.16";//Shift
    public static final String KEY_LETTERS_17 = "letters.17";//SmallBig
    public static final String KEY_LETTERS_19 = "letters.19";
    public static final String KEY_LETTERS_20 = "letters.20";
    /**
     * Unlike the others, this fragment is tested with contains on the handler's own name, not on
     * the built key name, so a handler whose name holds ".symrow." reaches the symbol-row branch
     * when the built name matched none of the earlier keys.
     */
    public static final String KEY_LETTERS_SYMROW = ".symrow.";
    public static final String KEY_LETTERS_SYMROW_0 = "letters.symrow.100";
    public static final String KEY_LETTERS_SYMROW_1 = "letters.symrow.101";
    public static final String KEY_LETTERS_SYMROW_2 = "letters.symrow.102";
    public static final String KEY_LETTERS_SYMROW_3 = "letters.symrow.103";
    public static final String KEY_LETTERS_SYMROW_4 = "letters.symrow.104";
    public static final String KEY_LETTERS_SYMROW_5 = "letters.symrow.105";
    public static final String KEY_LETTERS_SYMROW_6 = "letters.symrow.106";
    public static final String KEY_LETTERS_SYMROW_7 = "letters.symrow.107";
    public static final String KEY_LETTERS_SYMROW_8 = "letters.symrow.108";
    public static final String KEY_LETTERS_SYMROW_9 = "letters.symrow.109";

    /**
     * Delay in ms before a letter key's long-press job runs, passed to postDelayed in
     * createLongPressOperation; the partial press below fires after 250 ms, so on a held key the
     * partial-press popup comes well before the long press.
     */
    private static final long LONG_PRESS_TOUT = 1000;
    private static final long LONG_PRESS_PRECISE_TOUT = 250;

    /**
     * Minimum step in pixels, on either axis, between two points added to the swipe overlay path
     * in swipeMove_imp.
     */
    private static final float TOUCH_TOLERANCE = 10;

    private static final boolean DEBUG_SWIPE = false;

    public static IInputFieldCallback sm_InputFieldCallback;

    /**
     * isKeyPressed is read by onDraw to pick the pressed background colours; onTouch also sets and
     * clears it on down, up, cancel and swipe moves.
     */
    @Override
    public void setIsKeyPressed(boolean bValue) {
        isKeyPressed = bValue;
    }

    String m_strName = "";
    /**
     * Keyboard rectangle captured on the down of key 5; each later move places the keyboard at
     * this rectangle's origin plus the finger's raw offset from the down point.
     */
    Rect m_rectKB;
    /**
     * Static keyboard rectangle saved when a two-finger split starts; the moving rectangle
     * newKbRect is computed from it on every split move, and it is cleared when a pointer lifts
     * with two or fewer tracked.
     */
    static Rect m_rectKBOnSplit;
    static float originalViewX = 0;
    static float originalViewY = 0;
    MotionEvent m_currMotionEvent;
    View m_currView;
    /**
     * Rebuilt on each onDraw to cover the whole view, from (0,0) to its width and height.
     */
    Rect destRect = null;
    int m_counter = 0;

    /**
     * Sets the name, assigns the next log ID, creates the shared tables on first use and converts
     * the millimetre thresholds to pixels using the screen's horizontal density.
     */
    public KeyHandlers(String strName) {
        m_strName = strName;
        keyHandlerID = keyHandlerCount;
        keyHandlerCount++;

        // The press-operation maps and the pointer tables below are static, so only the first
        // handler creates them and later handlers reuse the same instances.
        if (m_LongPressOperationForKeys == null) {
            m_LongPressOperationForKeys = new HashMap<Integer, GenericKeyHandler.PressOperation>();
        }
        if (m_PartialPressOperationForKeys == null && m_PartialPressOperationForKeys == null) {
            m_PartialPressOperationForKeys = new HashMap<Integer, GenericKeyHandler.PressOperation>();
        }

        // Each handler starts with an empty swipe trace and no valid swipe; swipePaint is a blue 8
        // px anti-aliased stroke.
        currentGesturePoints = new ArrayList<GesturePoint>();
        swipeMovementValid = false;
        swipePaint = new Paint();
        swipePaint.setStyle(Paint.Style.STROKE);
        swipePaint.setStrokeWidth(8);
        int color = Color.BLUE;
        swipePaint.setColor(color);
        swipePaint.setAntiAlias(true);

        float xScreenDensity = SKApplication.getInstance().getResources().getDisplayMetrics().xdpi;
        // Converts the 3 mm field value to pixels: with an xdpi of 254 it becomes 3 / 25.4 × 254 +
        // 0.5 = 30.5 px, the move after which keys 6 to 17 call cancelAction.
        m_CancelAfterMoveDistance = m_CancelAfterMoveDistance / 25.4f * xScreenDensity + .5;

        // Pixel radius from resources: smaller moves on keys 5 to 17 return early without acting,
        // larger ones count as a drag.
        movementFilter = SKApplication.getInstance().getResources().getDimension(R.dimen.minimum_gesture_movement_radius);

        // millimetres to pixels
        minimumMultiTouchStartDistance /= 25.4f;
        // With an xdpi of 254 the 5 mm start distance becomes 5 / 25.4 × 254 + 0.5 = 50.5 px, the
        // summed travel of two fingers needed before a split drag begins.
        minimumMultiTouchStartDistance *= xScreenDensity;
        minimumMultiTouchStartDistance += .5f;

        // Created by the first handler only; every later handler records its pointers in the same
        // two arrays.
        if (motionInfoFromID == null) {
            motionInfoFromID = new SparseArray<MotionInfo>();
        }
        if (motionIdToView == null) {
            motionIdToView = new SparseArray<View>();
        }

        // Posted when a split relocation starts; updateKeyboardView reposts it every 70 ms while
        // the two-finger gesture lasts.
        mRelocateKeyboardRunnable = new Runnable() {
            @Override
            public void run() {
                updateKeyboardView();
            }
        };
    }


    /**
     * True once the finger has travelled more than movementFilter pixels from its down point,
     * using the m_MoveDistance that onTouch updates on each move.
     */
    boolean distanceMoved() {
        return m_MoveDistance > movementFilter;
    }

    /**
     * Lays out the fake split views for the current newKbRect, moves the fake view, then either
     * reschedules itself while two fingers are down or commits the final rectangle to the real
     * keyboard and swaps the fake view out. Panel widths come from the UI state as percentages of
     * the display width.
     */
    public void updateKeyboardView() {
        try {
            // The fake views come either as one layout holding left, right and middle panels or as
            // two separate left and right layouts; with no fake views there is nothing to move.
            View[] keyb = SKApplication.getInstance().getUIStateBuilder().getFakeViews();
            if (keyb == null) {
                return;
            }
            // Single layout: the panels get weights that are percentages of the keyboard width.
            // With a 1000 px display, 30% panels and an 800 px rectangle, each side panel is 300
            // px with weight 37.5, and the middle gets (1 − 600/800) × 100 = 25.
            if (keyb.length == 1) {
                LinearLayout kbLayout = (LinearLayout) keyb[0];


                LinearLayout leftView = (LinearLayout) kbLayout.findViewById(R.id.layout_1);
                LinearLayout rightView = (LinearLayout) kbLayout.findViewById(R.id.layout_2);
                LinearLayout middleView = (LinearLayout) kbLayout.findViewById(R.id.layout_3);
                float displayWidth = m_screenManager.getDisplayWidth();
                float leftPanelWidth = mCurrentState.getLeftPanelWidth();
                float rightPanelWidth = mCurrentState.getRightPanelWidth();
                // A negative panel width from the UI state stops the relocation and clears the
                // running flag, so a later split move can start it again.
                if ((leftPanelWidth < 0) ||
                        (rightPanelWidth < 0)) {
                    isRunningRelocation = false;
                    return;
                }
                leftWidth = leftPanelWidth / 100 * displayWidth;
                rightWidth = rightPanelWidth / 100 * displayWidth;

                float kbWidth = newKbRect.width();
                // The rectangle is widened to hold both side panels: with 300 px panels and a 500
                // px rectangle, the right edge moves out to left + 600 and the middle weight
                // becomes 0.
                if (kbWidth < leftWidth + rightWidth) {
                    kbWidth = leftWidth + rightWidth;
                    newKbRect.right = newKbRect.left + kbWidth;
                }
                float leftWeight = leftWidth / kbWidth * 100;
                float rightWeight = rightWidth / kbWidth * 100;
                float middleWeight = (1 - (leftWidth + rightWidth) / kbWidth) * 100;
                float totalWeight = leftWeight + rightWeight + middleWeight;
                float middleWidth = kbWidth * middleWeight / 100;
                if (DEBUG)
                    Log.d("multipointweight", "Runnable:\tleftWidth[" + (int) leftWeight + "]=" + (int) leftWidth + ", rightWidth[" + (int) rightWeight + "]=" + (int) rightWidth + ", middleWidth[" + (int) middleWeight + "]=" + (int) middleWidth + ",kbWidth=" + (int) kbWidth + ",totalWeight=" + (int) totalWeight);

                LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
                LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
                LinearLayout.LayoutParams paramsMiddleView = (LinearLayout.LayoutParams) middleView.getLayoutParams();
                paramsLeftView.weight = leftWeight;
                paramsRightView.weight = rightWeight;
                paramsMiddleView.weight = middleWeight;
            }

            // Two separate views: the left layout is pinned to the rectangle's left edge with the
            // left panel width, the right layout to its right edge with the right panel width,
            // both spanning the rectangle's height; the weights are only logged in this case.
            if (keyb.length == 2) {
                float displayWidth = m_screenManager.getDisplayWidth();
                float leftPanelWidth = mCurrentState.getLeftPanelWidth();
                float rightPanelWidth = mCurrentState.getRightPanelWidth();
                if ((leftPanelWidth < 0) ||
                        (rightPanelWidth < 0)) {
                    isRunningRelocation = false;
                    return;
                }
                leftWidth = leftPanelWidth / 100 * displayWidth;
                rightWidth = rightPanelWidth / 100 * displayWidth;

                float kbWidth = newKbRect.width();
                if (kbWidth < leftWidth + rightWidth) {
                    kbWidth = leftWidth + rightWidth;
                    newKbRect.right = newKbRect.left + kbWidth;
                }
                float leftWeight = leftWidth / kbWidth * 100;
                float rightWeight = rightWidth / kbWidth * 100;
                float middleWeight = (1 - (leftWidth + rightWidth) / kbWidth) * 100;
                float totalWeight = leftWeight + rightWeight + middleWeight;
                float middleWidth = kbWidth * middleWeight / 100;
                if (DEBUG)
                    Log.d("multipointweight", "Runnable:\tleftWidth[" + (int) leftWeight + "]=" + (int) leftWidth + ", rightWidth[" + (int) rightWeight + "]=" + (int) rightWidth + ", middleWidth[" + (int) middleWeight + "]=" + (int) middleWidth + ",kbWidth=" + (int) kbWidth + ",totalWeight=" + (int) totalWeight);

                LinearLayout leftViewLayout = (LinearLayout) keyb[0];
                float leftViewRight = newKbRect.left + leftWidth;
                leftViewLayout.setLeft((int) newKbRect.left);
                leftViewLayout.setRight((int) leftViewRight);
                leftViewLayout.setTop((int) newKbRect.top);
                leftViewLayout.setBottom((int) newKbRect.bottom);

                LinearLayout rightViewLayout = (LinearLayout) keyb[1];
                float rightViewLeft = newKbRect.right - rightWidth;
                rightViewLayout.setLeft((int) rightViewLeft);
                rightViewLayout.setRight((int) newKbRect.right);
                rightViewLayout.setTop((int) newKbRect.top);
                rightViewLayout.setBottom((int) newKbRect.bottom);

            }
        } catch (Exception e) {
            if (DEBUG)
                Log.d("multipoint", e.getMessage());
        }

        m_screenManager.RelocateKeyboardFakeSplitView(newKbRect.left, newKbRect.top, newKbRect.width(), newKbRect.height());
        m_screenManager.removeOverlay();

        // While a two-finger gesture lasts, the method reposts itself after 70 ms so the fake view
        // tracks the fingers; once a lift clears that flag, the next run moves the real keyboard
        // to the last rectangle, shows it, hides the fake view and clears isRunningRelocation.
        if (isMultipointGesture) {
            currentView.postDelayed(mRelocateKeyboardRunnable, 70);
        } else {
            isRunningRelocation = false;
            m_screenManager.RelocateKeyboard(newKbRect.left, newKbRect.top, newKbRect.width(), newKbRect.height());
            m_screenManager.setKeyboardVisibilty(true);
            m_screenManager.setFakeSplitViewVisibilty(false);
        }
    }


    /**
     * Readable action name for log lines; any action other than the seven listed gives an empty
     * string.
     */
    public String actionToString(int action) {
        String res = "";
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                res = "DOWN";
                break;
            case MotionEvent.ACTION_UP:
                res = "UP";
                break;
            case MotionEvent.ACTION_MOVE:
                res = "MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                res = "CANCEL";
                break;
            case MotionEvent.ACTION_OUTSIDE:
                res = "OUTSIDE";
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                res = "POINTER_DOWN";
                break;
            case MotionEvent.ACTION_POINTER_UP:
                res = "POINTER_UP";
                break;
        }
        return res;
    }

    /**
     * Folds pointer-down into ACTION_DOWN and pointer-up into ACTION_UP so the key logic treats a
     * second finger like a first; move, cancel and all other values pass through unchanged.
     */
    private int normalizeEventAction(int action) {
        int res = action;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                res = MotionEvent.ACTION_DOWN;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                res = MotionEvent.ACTION_UP;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Entry point for every touch on a key view. It forwards secondary pointers that start on
     * another key, keeps per-pointer records, handles the two-finger split drag, and otherwise
     * runs the branch for the key name; every return gives true, so the event is consumed.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {

        // A delegate that takes the event ends processing here, before any state of this handler
        // changes.
        if (tryDelegate(v, event)) {
            return true;
        }
        m_currView = v;
        char touchedSymbol = 0;
        CoreAdapter adapt = CoreAdapter.getInstance(null);
        // Until the core adapter is initialized, touches are consumed and ignored.
        if (!adapt.IsInitialized()) {
            return true;
        }
        if (event == null) {
            return true;
        } else {
            m_currMotionEvent = event;
            UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
            SwipeCalc swipeCalc = uiBuilder.getSwipeCalc();

            int[] loc = new int[2];
            v.getLocationOnScreen(loc);
            // The view's tag must be a numeric string; it is the key number, narrowed to a byte,
            // and a non-numeric tag makes parseInt throw out of onTouch.
            final byte byKeyValue = (byte) Integer.parseInt((String) v.getTag());
            m_currKey = byKeyValue;
            m_symb = getTouchSymbol(v, currentView.getSymbolString(), event);
            trySwipe(v, event, byKeyValue);
            int eventAction = event.getActionMasked();
            final int eventActionIndex = event.getActionIndex();
            final int eventID = event.getPointerId(eventActionIndex);
            // A pointer already tracked keeps the key it went down on, so a finger that slides
            // onto another key still reports its first key.
            MotionInfo mvInfo = motionInfoFromID.get(eventID);
            byte dispatchKey = byKeyValue;
            if ((mvInfo != null) && (mvInfo.keyNumber > -1)) {
                dispatchKey = (byte) mvInfo.keyNumber;
            }

            try {

                // Forwarding target for this pointer: set when a secondary pointer went down on
                // another key, and then used for all of that pointer's later events.
                View toDispatchView = motionIdToView.get(eventID);
                if (toDispatchView == null) {
                    v.getLocationOnScreen(loc);
                    float xRaw = event.getRawX();
                    float yRaw = event.getRawY();
                    switch (eventAction) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // a secondary pointer that lands on another key is forwarded to that key's view
                            int newDispatchKey = -1;
                            // Hit-tests the raw screen position against the zone list that
                            // swipeInit fills while the keys draw.
                            TouchInfo info = swipeCalc.zoneList.getCollectedTouchInfo((int) xRaw, (int) yRaw);
                            if (info != null) {
                                newDispatchKey = info.key();
                            }
                            if ((newDispatchKey != -1) && (newDispatchKey != dispatchKey)) {
                                // Only pointer IDs above 0 are forwarded; the first finger stays
                                // with the view it touched.
                                if (eventID > 0) {
                                    if (toDispatchView == null) {
                                        toDispatchView = swipeCalc.zoneList.getView((int) xRaw, (int) yRaw);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Forwarding: the mapping is stored so later moves and the lift of this pointer go
                // to the same view, the event is shifted by the difference between the two views'
                // screen positions and dispatched, and this handler does nothing more with it.
                if ((toDispatchView != null) && (toDispatchView != v)) {
                    motionIdToView.put(eventID, toDispatchView);
                    int[] locDispatch = new int[2];
                    toDispatchView.getLocationOnScreen(locDispatch);
                    int deltaX = locDispatch[0] - loc[0];
                    int deltaY = locDispatch[1] - loc[1];

                    if (DEBUG)
                        Log.d("multipointdispatch", "{" + keyHandlerID + "," + eventID + "," + v.getId() + "," + currentView.getId() + "} STARTED DISPATCH Action=" + actionToString(eventAction));
                    event.offsetLocation(deltaX, deltaY);
                    toDispatchView.dispatchTouchEvent(event);
                    if (DEBUG)
                        Log.d("multipointdispatch", "{" + keyHandlerID + "," + eventID + "," + v.getId() + "," + currentView.getId() + "} FINISHED DISPATCH Action=" + actionToString(eventAction));

                    return true;
                }

                // Per-pointer bookkeeping in screen coordinates, clamped to the display;
                // exceptions here are logged and the key logic below still runs.
                float displayWidth = m_screenManager.getDisplayWidth();
                float displayHeight = m_screenManager.getDisplayHeight();
                try {
                    switch (eventAction) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN: {
                            // lastDownTouchTime is static, so it holds the latest down on any key.
                            lastDownTouchTime = System.currentTimeMillis();
                            sm_MainCallback.stopContinousAction();
                            MotionInfo moveInfo = new MotionInfo();
                            v.getLocationOnScreen(loc);
                            moveInfo.originalViewX = loc[0];
                            moveInfo.originalViewY = loc[1];
                            float xGet = event.getX(eventActionIndex);
                            float yGet = event.getY(eventActionIndex);
                            float xRaw = event.getRawX();
                            float yRaw = event.getRawY();
                            // Screen position is the view's screen origin plus the local
                            // coordinate, clamped to the display: a view at x 900 with a local x
                            // of 150 on a 1000 px wide display gives 1000.
                            moveInfo.x = moveInfo.originalViewX + xGet;
                            moveInfo.y = moveInfo.originalViewY + yGet;
                            if (moveInfo.x < 0)
                                moveInfo.x = 0;
                            if (moveInfo.y < 0)
                                moveInfo.y = 0;
                            if (moveInfo.x > displayWidth)
                                moveInfo.x = displayWidth;
                            if (moveInfo.y > displayHeight)
                                moveInfo.y = displayHeight;
                            moveInfo.startX = moveInfo.x;
                            moveInfo.startY = moveInfo.y;
                            moveInfo.action = eventAction;
                            moveInfo.ID = eventID;
                            // keyNumber stores the key this pointer went down on; later events of
                            // this pointer use it as their dispatch key.
                            moveInfo.keyNumber = dispatchKey;
                            moveInfo.m_viewSrc = v;
                            int newDispatchKey = -1;
                            swipeCalc.zoneList.getCollectedTouchInfo((int) moveInfo.x, (int) moveInfo.y);
                            if (newDispatchKey > -1) {
                                moveInfo.keyNumber = newDispatchKey;
                                dispatchKey = (byte) newDispatchKey;
                            }
                            moveInfo.distance = 0;
                            moveInfo.dX = 0;
                            moveInfo.dY = 0;

                            motionInfoFromID.put(eventID, moveInfo);
                            if (DEBUG) Log.d("multipointaddremove",
                                    "{" + keyHandlerID + "," + eventID + "," + v.getId() + "}" + moveInfo.actionToString() + "\t[ID=" + moveInfo.ID + "] motionInfoFromID.size=" + motionInfoFromID.size() +
                                            ", Raw=(" + (int) xRaw + "," + (int) yRaw + ")" +
                                            ", Get=(" + (int) xGet + "," + (int) yGet + ")" +
                                            ", keyNumber=" + newDispatchKey + "[" + (int) dispatchKey + "]" +
                                            "\tADDED New ID");

                            // The second tracked pointer opens a two-finger gesture; with three or
                            // more the flags are left as they are.
                            if (motionInfoFromID.size() == 2) {
                                isMultipointGesture = true;
                                wasMultipointGesture = false;
                            }
                            // Any extra finger cancels every pending long and partial press on all
                            // keys in the shared maps.
                            if (motionInfoFromID.size() > 1) {
                                Set<Integer> keys = m_LongPressOperationForKeys.keySet();
                                for (int key : keys) {
                                    cancelLongPress(key, "DOWN ACTION / START OF GESTURE");
                                }
                                keys = m_PartialPressOperationForKeys.keySet();
                                for (int key : keys) {
                                    cancelPartialPress(key, "DOWN ACTION / START OF GESTURE");
                                }
                            }
                            // A lone finger starts a fresh gesture, so the input block left by an
                            // earlier split is lifted.
                            if (motionInfoFromID.size() == 1) {
                                wasInSplitting = false;
                            }
                        }
                        break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            // These checks run before the lifting pointer is removed, so size 2
                            // means one of two fingers is going up: a split in progress becomes
                            // wasInSplitting, which keeps the remaining finger from typing until
                            // it lifts too.
                            if (motionInfoFromID.size() == 2) {
                                if (splittingInProgress) {
                                    wasInSplitting = true;
                                }
                                splittingInProgress = false;
                            }
                            if (motionInfoFromID.size() <= 2) {
                                splittingInProgress = false;
                                splittingDistanceTraversed = false;
                                m_rectKBOnSplit = null;
                            }
                            if (motionInfoFromID.size() == 2) {
                                if (isMultipointGesture) {
                                    wasMultipointGesture = true;
                                } else {
                                    wasMultipointGesture = false;
                                }
                                isMultipointGesture = false;
                                isRunningRelocation = false;
                                m_rectKBOnSplit = null;
                            }
                            // With one or no tracked pointer before removal, both two-finger flags
                            // are cleared.
                            if (motionInfoFromID.size() <= 1) {
                                isMultipointGesture = false;
                                wasMultipointGesture = false;
                            }
                            // The final offset from the start point is stored, then the record is
                            // removed; a pointer with no record, such as one that went down while
                            // the core was not ready, is skipped.
                            MotionInfo moveInfo = motionInfoFromID.get(eventID);
                            if (moveInfo != null) {
                                v.getLocationOnScreen(loc);
                                float xGet = event.getX(eventActionIndex);
                                float yGet = event.getY(eventActionIndex);
                                moveInfo.xGet = xGet;
                                moveInfo.yGet = yGet;
                                moveInfo.x = moveInfo.originalViewX + xGet;
                                moveInfo.y = moveInfo.originalViewY + yGet;
                                if (moveInfo.x < 0) moveInfo.x = 0;
                                if (moveInfo.y < 0) moveInfo.y = 0;
                                if (moveInfo.x > displayWidth) moveInfo.x = displayWidth;
                                if (moveInfo.y > displayHeight) moveInfo.y = displayHeight;
                                moveInfo.action = eventAction;
                                moveInfo.dX = moveInfo.x - moveInfo.startX;
                                moveInfo.dY = moveInfo.y - moveInfo.startY;
                                motionInfoFromID.remove(eventID);
                                if (DEBUG) Log.d("multipointaddremove",
                                        "{" + keyHandlerID + "," + eventID + "," + v.getId() + "}" + moveInfo.actionToString() + ", keyNumber" + moveInfo.keyNumber + "\t[ID=" + moveInfo.ID + "] motionInfoFromID.size=" + motionInfoFromID.size() + "\tREMOVED Old ID");

                            }

                        }
                        break;
                        case MotionEvent.ACTION_MOVE: {
                            v.getLocationOnScreen(loc);
                            // One move event carries every active pointer, so each tracked one is
                            // updated from its own local coordinates plus the view origin saved at
                            // its down.
                            int numPoints = event.getPointerCount();
                            for (int i = 0; i < numPoints; i++) {
                                float xRaw = event.getRawX();
                                float yRaw = event.getRawY();
                                float xGet = event.getX(i);
                                float yGet = event.getY(i);
                                int aEventID = event.getPointerId(i);
                                MotionInfo moveInfo = motionInfoFromID.get(aEventID);
                                if (moveInfo != null) {
                                    moveInfo.xGet = xGet;
                                    moveInfo.yGet = yGet;
                                    moveInfo.x = moveInfo.originalViewX + xGet;
                                    moveInfo.y = moveInfo.originalViewY + yGet;
                                    if (DEBUG)
                                        Log.d("multipointActionMove-" + aEventID, "{" + keyHandlerID + "," + aEventID + "," + i + "," + v.getId() + "}" + ", moveInfo=(" + (int) moveInfo.x + "," + (int) moveInfo.y + "), Raw=(" + (int) xRaw + "," + (int) yRaw + "), Get=(" + (int) xGet + "," + (int) yGet + ")");
                                    if (moveInfo.x < 0) moveInfo.x = 0;
                                    if (moveInfo.y < 0) moveInfo.y = 0;
                                    if (moveInfo.x > displayWidth) moveInfo.x = displayWidth;
                                    if (moveInfo.y > displayHeight) moveInfo.y = displayHeight;
                                    moveInfo.action = eventAction;
                                    moveInfo.dX = moveInfo.x - moveInfo.startX;
                                    moveInfo.dY = moveInfo.y - moveInfo.startY;
                                    // distance is the straight-line travel from the down point: a
                                    // move of 30 px right and 40 px down gives 50.
                                    moveInfo.distance = (float) Math.sqrt(moveInfo.dX * moveInfo.dX + moveInfo.dY * moveInfo.dY);
                                }
                            }

                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    if (DEBUG)
                        Log.d("multipoint", "Exception = " + e.getMessage());
                    e.printStackTrace();
                }
                // From here on, pointer-down and pointer-up count as plain down and up.
                eventAction = normalizeEventAction(eventAction);
                if (eventAction == MotionEvent.ACTION_MOVE) {
                    int numberOfGestures = motionInfoFromID.size();
                    if (DEBUG)
                        Log.d("multipoint", "tnumberOfGestures=" + numberOfGestures);
                    long timeFromDown = System.currentTimeMillis() - lastDownTouchTime;
                    MotionInfo moveInfo0 = null;
                    MotionInfo moveInfo1 = null;
                    if (numberOfGestures > 1) {
                        // The pair is the first two tracked pointers in ascending ID order, so the
                        // split logic works whatever IDs the two fingers carry.
                        moveInfo0 = motionInfoFromID.valueAt(0);
                        moveInfo1 = motionInfoFromID.valueAt(1);
                        // The split start test uses the two fingers' summed travel: 30 px and 25
                        // px give 55 px, which passes a 50.5 px threshold; passing it once wipes
                        // the swipe overlay and trace and stops the key being drawn pressed.
                        float distanceDeltaBetweenTwoPointers = moveInfo0.distance + moveInfo1.distance;
                        if ((splittingDistanceTraversed == false) && (distanceDeltaBetweenTwoPointers > minimumMultiTouchStartDistance)) {
                            splittingDistanceTraversed = true;
                            kbOverlay.clearDrawing();
                            kbOverlay.invalidate();
                            isKeyPressed = false;
                            swipeMovementValid = false;
                            currentGesturePoints = new ArrayList<GesturePoint>();
                            swipeMarkedInitialPosition = false;
                        }
                    }

                    UIState uiState = uiBuilder.getUiState();
                    // The drag moves the keyboard only when the UI is in split state and the
                    // gesture does not follow an earlier split lift.
                    if (
                            (numberOfGestures > 1)
                                    && (splittingDistanceTraversed == true)
                                    && uiState.getSplit().equals(UIState.split.split)
                                    && (wasInSplitting == false)
                    ) {
                        // Runs once per split: cancels the presses on both fingers' keys,
                        // remembers where the keyboard was, and calls removeAllProcessing when the
                        // core is editing a word.
                        if (splittingInProgress == false) {
                            if (DEBUG)
                                Log.d("cancelLongPress", "SPLITTING IN PROGRESS");
                            cancelLongPress(moveInfo0.keyNumber, "splittingDistanceTraversed moveInfo0 [" + moveInfo0.keyNumber + "]");
                            cancelLongPress(moveInfo1.keyNumber, "splittingDistanceTraversed moveInfo1 [" + moveInfo1.keyNumber + "]");
                            if (m_rectKBOnSplit == null) {
                                // get keyboard position at start of gesture
                                m_rectKBOnSplit = m_screenManager.getKeyboardRectangle();
                            }
                            splittingInProgress = true;
                            if (CoreAdapter.getInstance(null).m_IWPCB.isEditingAWord()) {
                                sm_MainCallback.removeAllProcessing();
                            }
                        }
                        // The finger that started further right drives the right edge, whichever
                        // pointer ID it has.
                        if (moveInfo0.startX > moveInfo1.startX) {
                            moveInfoRight = moveInfo0;
                            moveInfoLeft = moveInfo1;
                        } else {
                            moveInfoRight = moveInfo1;
                            moveInfoLeft = moveInfo0;
                        }
                        if (DEBUG)
                            Log.d("multipointLRpostions", "lr=[" + moveInfoLeft.keyNumber + "," + moveInfoRight.keyNumber + "], Lx=" + (int) moveInfoLeft.x + ", Rx=" + (int) moveInfoRight.x);
                        if (newKbRect == null) {
                            newKbRect = new RectF();
                        }
                        // Edges follow their fingers: a keyboard from 100 to 700 with top 400 and
                        // height 300, left finger dX −50, right +80, dY 20 and 40, gives left 50,
                        // right 780, top 430 and bottom 730; left is clamped at 0 and right at the
                        // display width.
                        newKbRect.left = m_rectKBOnSplit.left + moveInfoLeft.dX;
                        if (newKbRect.left < 0) {
                            newKbRect.left = 0;
                        }
                        newKbRect.right = m_rectKBOnSplit.right + moveInfoRight.dX;
                        if (newKbRect.right > m_screenManager.getDisplayWidth()) {
                            newKbRect.right = m_screenManager.getDisplayWidth();
                        }
                        newKbRect.top = m_rectKBOnSplit.top + (moveInfoLeft.dY + moveInfoRight.dY) / 2;
                        newKbRect.bottom = newKbRect.top + m_rectKBOnSplit.height();

                        if (DEBUG)
                            Log.d("multipointresize", "lr=[" + moveInfoLeft.keyNumber + "," + moveInfoRight.keyNumber + "], dX=(" + (int) moveInfoLeft.dX + "," + (int) moveInfoRight.dX + ")\tnewKbRect=[l=" + (int) newKbRect.left + ",t=" + (int) newKbRect.top + ",w=" + (int) newKbRect.width() + ",h=" + (int) newKbRect.height() + "]\tm_rectKBOnSplit=[l=" + m_rectKBOnSplit.left + ",t=" + m_rectKBOnSplit.top + ",w=" + m_rectKBOnSplit.width() + ",h=" + m_rectKBOnSplit.height() + "]");
                        // The first split move shows the fake split view at the new rectangle,
                        // hides the real keyboard and posts the relocation runnable; later moves
                        // only update newKbRect, which the runnable reads.
                        if (isRunningRelocation == false) {
                            isRunningRelocation = true;
                            firstTimeDrawOnMove = false;

                            displayWidth = m_screenManager.getDisplayWidth();
                            float leftPanelWidth = mCurrentState.getLeftPanelWidth();
                            float rightPanelWidth = mCurrentState.getRightPanelWidth();
                            float leftWidth = leftPanelWidth / 100 * displayWidth;
                            float rightWidth = rightPanelWidth / 100 * displayWidth;
                            float kbWidth = newKbRect.width();
                            // Same widening as in updateKeyboardView, so the right panel of the
                            // fake view starts at left + kbWidth − rightWidth.
                            if (kbWidth < leftWidth + rightWidth) {
                                kbWidth = leftWidth + rightWidth;
                                newKbRect.right = newKbRect.left + kbWidth;
                            }
                            m_screenManager.displayFakeSplitView(leftWidth, newKbRect.height(), newKbRect.left, newKbRect.top, rightWidth, newKbRect.height(), newKbRect.left + kbWidth - rightWidth, newKbRect.top);
                            m_screenManager.setFakeSplitViewVisibilty(true);
                            m_screenManager.setKeyboardVisibilty(false);

                            currentView.post(mRelocateKeyboardRunnable);
                            if (DEBUG)
                                Log.d("multipointmove", "{" + keyHandlerID + "," + eventID + "," + v.getId() + "}\tSTARTED KEYBOARD RELOCATION ++++++++++++++++++++++++++++++++++++");
                            if (DEBUG)
                                Log.d("multipointsplitting", "{" + keyHandlerID + "," + eventID + "," + v.getId() + "}\tSTARTED KEYBOARD RELOCATION ++++++++++++++++++++++++++++++++++++");
                        }
                        // A split move is consumed here; no key branch sees it.
                        return true;
                    }
                }

                if (DEBUG) Log.d("singlePress", "{" + keyHandlerID + "," + eventID + "," + v.getId() + "}\t action=" + actionToString(eventAction) + ", keyNumber=" + dispatchKey + ". motionInfoFromID.size=" + motionInfoFromID.size());
                // After a split, moves and lifts only cancel pending presses, so the fingers that
                // dragged type nothing; the block ends when the last finger lifts.
                if (((eventAction == MotionEvent.ACTION_UP) || (eventAction == MotionEvent.ACTION_MOVE)) && (wasInSplitting == true)) {
                    for (int key : m_LongPressOperationForKeys.keySet()) {
                        cancelLongPress(key, "splittingInProgress=true");
                    }
                    for (int key : m_PartialPressOperationForKeys.keySet()) {
                        cancelPartialPress(key, "splittingInProgress=true");
                    }
                    if (motionInfoFromID.size() <= 1) {
                        if (eventAction == MotionEvent.ACTION_UP) {
                            wasInSplitting = false;
                        }
                    }
                } else {

                    // A negative dispatch key falls back to the handler's own name.
                    String keyNameStr = "letters";

                    if (dispatchKey > -1) {
                        keyNameStr += "." + dispatchKey;
                    } else {
                        keyNameStr = m_strName;
                    }
                    // The symbol under the finger is first read from the source view's symbol
                    // string, falling back to the current view's when the source is not a ViewSK;
                    // if the lookup throws, it stays 0.
                    String drawStr = currentView.getSymbolString();
                    String srcString = drawStr;
                    try {
                        ViewSK viewSrc = (ViewSK) v;
                        srcString = viewSrc.getSymbolString();
                    } catch (Exception ex) {
                    }
                    try {
                        touchedSymbol = getTouchSymbol(v, srcString, event);
                    } catch (Exception ex) {
                    }
                    // On lift the key is no longer drawn pressed, and the move offset from the
                    // down point is kept.
                    if (eventAction == MotionEvent.ACTION_UP) {
                        isKeyPressed = false;
                        final float dX = v.getX() - startX;
                        final float dY = v.getY() - startY;
                        m_dMotionRange = Math.sqrt(dX * dX + dY * dY);
                        m_MoveDx = event.getRawX() - startX;
                        m_MoveDy = event.getRawY() - startY;
                    }
                    // Down resets the move counters to the raw touch point, stops any continuous
                    // action and plays the click.
                    if (eventAction == MotionEvent.ACTION_DOWN) {
                        m_currKey = dispatchKey;
                        if (DEBUG_VALUES) {
                            Log.d("debug.values", " DOWN " + m_currKey + "handler " + keyNameStr);
                        }

                        sm_MainCallback.stopContinousAction();
                        isKeyPressed = true;
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        m_dMotionRange = 0;
                        m_MoveDistance = 0;
                        m_MoveDx = 0;
                        m_MoveDy = 0;
                        UrgentSharedData.EFFECTS.PlayClick();
                        // An open long-press popup is hidden unless it is locked; the
                        // partial-press popup is hidden on every down.
                        LongPressView vLongPress = (LongPressView) m_screenManager.getPopupView("longpress.symbols");
                        if ((vLongPress != null) && !vLongPress.getLocked()) {
                            try {
                                m_screenManager.hideView("longpress.symbols");
                                m_screenManager.hideView("partialpress.symbols");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            m_screenManager.hideView("partialpress.symbols");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // m_MoveDistance is measured from the raw down point, so 6 px right and 8 px
                    // down gives 10; distanceMoved and the cancel checks read it.
                    if (eventAction == MotionEvent.ACTION_MOVE) {
                        m_MoveDx = event.getRawX() - startX;
                        m_MoveDy = event.getRawY() - startY;
                        m_MoveDistance = (float) Math.sqrt(m_MoveDx * m_MoveDx + m_MoveDy * m_MoveDy);
                    }

                    if (eventAction == MotionEvent.ACTION_CANCEL) {
                        isKeyPressed = false;
                    }

                    // The symbol is re-read from the view that owns the dispatch key, which
                    // matters when a forwarded or slid finger reports a key other than v's;
                    // without such a view the earlier symbol is kept.
                    try {
                        touchedSymbol = requeryTouchSymbol(dispatchKey, touchedSymbol, event);
                    } catch (Exception ex) {
                        ExceptionTracer.dumpExceptionReport(ex);
                    }

                    m_currKey = dispatchKey;
                    // The letter key branches (1, 2, 3, 4, 0, 7) share one order: swipe tracking,
                    // both presses armed on down, and on a lift that was not a swipe the partial
                    // press resolved before the long press, so a precise symbol already entered
                    // stops the normal letter; swipeUp comes last because it clears
                    // swipeMovementValid.
                    if (keyNameStr.equals(KEY_LETTERS_1)) {
                        int keyId = 1;
                        swipeDown(event, keyId);
                        swipeMove(event);
                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            keyDown(keyId, touchedSymbol, longPress.long_press);
                            keyDown(keyId, touchedSymbol, longPress.partial_press);
                        }
                        if ((eventAction == MotionEvent.ACTION_UP) && (!swipeMovementValid)) {
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.partial_press);
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.long_press);
                        }
                        swipeUp(event);
                        requestInvalidatate();
                    } else if (keyNameStr.equals(KEY_LETTERS_2)) {
                        int keyId = 2;
                        swipeDown(event, keyId);
                        swipeMove(event);
                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            keyDown(keyId, touchedSymbol, longPress.long_press);
                            keyDown(keyId, touchedSymbol, longPress.partial_press);
                        }
                        if ((eventAction == MotionEvent.ACTION_UP) && (!swipeMovementValid)){
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.partial_press);
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.long_press);
                        }
                        swipeUp(event);
                        requestInvalidatate();
                        if ((kbOverlay != null) && (kbOverlay.getCanDraw() == true)) {
                            kbOverlay.invalidate();
                        }
                    } else if (keyNameStr.equals(KEY_LETTERS_3)) {
                        int keyId = 3;
                        try {
                            swipeDown(event, keyId);
                            swipeMove(event);
                        } catch (Exception ex) {
                            ExceptionTracer.dumpExceptionReport(ex, "KeyHAndlers." + keyId);
                        }
                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            if (DEBUG_VALUES) {
                                Log.d("debug.values", " DOWN 3 " + m_currKey + "handler " + keyNameStr);
                            }
                            keyDown(keyId, touchedSymbol, longPress.long_press);
                            keyDown(keyId, touchedSymbol, longPress.partial_press);
                        }
                        if ((eventAction == MotionEvent.ACTION_UP) && (!swipeMovementValid)){
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.partial_press);
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.long_press);
                        }
                        swipeUp(event);
                        requestInvalidatate();
                        if ((kbOverlay != null) && (kbOverlay.getCanDraw() == true)) {
                            kbOverlay.invalidate();
                        }
                    } else if (keyNameStr.equals(KEY_LETTERS_4)) {
                        int keyId = 4;
                        swipeDown(event, keyId);
                        swipeMove(event);
                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            keyDown(keyId, touchedSymbol, longPress.long_press);
                            keyDown(keyId, touchedSymbol, longPress.partial_press);
                        }
                        if ((eventAction == MotionEvent.ACTION_UP) && (!swipeMovementValid)) {
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.partial_press);
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.long_press);
                        }
                        swipeUp(event);
                        requestInvalidatate();
                        if ((kbOverlay != null) && (kbOverlay.getCanDraw() == true)) {
                            kbOverlay.invalidate();
                        }
                    } else if (keyNameStr.equals(KEY_LETTERS_0)) {
                        int keyId = 0;
                        swipeDown(event, keyId);
                        swipeMove(event);
                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            keyDown(keyId, touchedSymbol, longPress.long_press);
                            keyDown(keyId, touchedSymbol, longPress.partial_press);
                        }
                        if ((eventAction == MotionEvent.ACTION_UP) && (!swipeMovementValid)) {
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.partial_press);
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.long_press);
                        }
                        swipeUp(event);
                        requestInvalidatate();
                        if ((kbOverlay != null) && (kbOverlay.getCanDraw() == true)) {
                            kbOverlay.invalidate();
                        }
                    } else if (keyNameStr.equals(KEY_LETTERS_7)) {
                        int keyId = 7;
                        swipeDown(event, keyId);
                        swipeMove(event);
                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            keyDown(keyId, touchedSymbol, longPress.long_press);
                            keyDown(keyId, touchedSymbol, longPress.partial_press);
                        }
                        if ((eventAction == MotionEvent.ACTION_UP) && (!swipeMovementValid)) {
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.partial_press);
                            keyUp(keyId, adapt, dispatchKey, touchedSymbol, longPress.long_press);
                        }
                        swipeUp(event);
                        requestInvalidatate();
                        if ((kbOverlay != null) && (kbOverlay.getCanDraw() == true)) {
                            kbOverlay.invalidate();
                        }
                    } else if (keyNameStr.equals(KEY_LETTERS_5)) {

                        // Key 5 acts on tap through BackspaceDown and BackspaceUp and is a drag
                        // handle for the whole keyboard: a move beyond movementFilter cancels its
                        // long press and continuous action and places the keyboard at the down
                        // rectangle plus the raw offset.
                        int keyId = 5;
                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            m_rectKB = m_screenManager.getKeyboardRectangle();
                            sm_MainCallback.BackspaceDown();
                        }
                        if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
                            sm_MainCallback.BackspaceUp();
                        }

                        if (eventAction == MotionEvent.ACTION_MOVE) {
                            try {
                                requestInvalidatate();
                                if (!distanceMoved()) {
                                    return true;
                                }

                                cancelLongPress(keyId, "MOVE KEY 5");
                                sm_MainCallback.stopContinousAction();

                                m_screenManager.RelocateKeyboard(m_rectKB.left + m_MoveDx, m_rectKB.top + m_MoveDy);
                                return true;
                            } catch (Exception ex) {

                            }


                        }
                        requestInvalidatate();
                    } else if (keyNameStr.equals(KEY_LETTERS_6)) {
                        try {
                            if ((eventAction == MotionEvent.ACTION_UP) || (eventAction == MotionEvent.ACTION_CANCEL)) {
                                currentView.invalidate();
                            }
                            if (eventAction == MotionEvent.ACTION_MOVE) {
                                if (!distanceMoved()) {
                                    requestInvalidatate();
                                    return true;
                                }
                                if (m_MoveDistance > m_CancelAfterMoveDistance) {
                                    sm_MainCallback.cancelAction();
                                }
                            }
                        } catch (Exception ex) {
                        }
                        requestInvalidatate();
                        m_screenManager.invalidateKey(6);
                    } else if (keyNameStr.equals(KEY_LETTERS_8)) {//comma

                        // Down and up go to the main callback, and a move past the cancel distance
                        // calls cancelAction; the dot, enter, 13, 16 and 17 branches follow the
                        // same pattern with their own callbacks.
                        if (eventAction == MotionEvent.ACTION_DOWN)
                            sm_MainCallback.CommaBarDown();
                        try {
                            if (eventAction == MotionEvent.ACTION_UP) {
                                requestInvalidatate();
                                sm_MainCallback.CommaBarUp();
                            }
                            if (eventAction == MotionEvent.ACTION_MOVE) {
                                if (!distanceMoved()) {
                                    requestInvalidatate();
                                    return true;
                                }
                                if (m_MoveDistance > m_CancelAfterMoveDistance) {
                                    sm_MainCallback.cancelAction();
                                }
                            }
                        } catch (Exception ex) {
                        }

                        requestInvalidatate();

                    } else if (keyNameStr.equals(KEY_LETTERS_10)) {//dot

                        if (eventAction == MotionEvent.ACTION_DOWN)
                            sm_MainCallback.DotBarDown();
                        try {
                            if (eventAction == MotionEvent.ACTION_UP) {
                                requestInvalidatate();
                                sm_MainCallback.DotBarUp();
                            }
                            if (eventAction == MotionEvent.ACTION_MOVE) {
                                if (!distanceMoved()) {
                                    requestInvalidatate();
                                    return true;
                                }
                                if (m_MoveDistance > m_CancelAfterMoveDistance) {
                                    sm_MainCallback.cancelAction();
                                }
                            }
                        } catch (Exception ex) {
                        }

                        requestInvalidatate();
                        m_screenManager.invalidateKey(6);

                    } else if (keyNameStr.equals(KEY_LETTERS_11)) {//enter

                        if (eventAction == MotionEvent.ACTION_DOWN)
                            sm_MainCallback.EnterBarDown();
                        try {
                            if (eventAction == MotionEvent.ACTION_UP) {
                                requestInvalidatate();
                                sm_MainCallback.EnterBarUp();
                            }
                            if (eventAction == MotionEvent.ACTION_MOVE) {
                                if (!distanceMoved()) {
                                    requestInvalidatate();
                                    return true;
                                }
                                if (m_MoveDistance > m_CancelAfterMoveDistance) {
                                    sm_MainCallback.cancelAction();
                                }
                            }
                        } catch (Exception ex) {
                        }

                        requestInvalidatate();

                    } else if (keyNameStr.equals(KEY_LETTERS_13)) {//123/ABC switch

                        // Unlike the comma, dot and enter branches, this one redraws before the up
                        // check and returns on small moves without a further redraw.
                        if (eventAction == MotionEvent.ACTION_DOWN)
                            sm_MainCallback.SymbolsBarDown();
                        try {
                            requestInvalidatate();
                            if (eventAction == MotionEvent.ACTION_UP) {
                                requestInvalidatate();
                                sm_MainCallback.SymbolsBarUp();
                            }
                            if (eventAction == MotionEvent.ACTION_MOVE) {
                                if (!distanceMoved()) {
                                    return true;
                                }
                                if (m_MoveDistance > m_CancelAfterMoveDistance) {
                                    sm_MainCallback.cancelAction();
                                }
                            }
                        } catch (Exception ex) {
                        }

                    } else if (keyNameStr.equals(KEY_LETTERS_16)) {//Shift

                        if (eventAction == MotionEvent.ACTION_DOWN)
                            sm_MainCallback.ShiftBarDown();
                        try {
                            if (eventAction == MotionEvent.ACTION_UP) {
                                requestInvalidatate();
                                sm_MainCallback.ShiftBarUp();
                            }
                            if (eventAction == MotionEvent.ACTION_MOVE) {
                                if (!distanceMoved()) {
                                    return true;
                                }
                                if (m_MoveDistance > m_CancelAfterMoveDistance) {
                                    sm_MainCallback.cancelAction();
                                }
                            }
                        } catch (Exception ex) {
                        }
                    } else if (keyNameStr.equals(KEY_LETTERS_17)) {//Big/Small switch

                        if (eventAction == MotionEvent.ACTION_DOWN)
                            sm_MainCallback.BigSmallBarDown();
                        try {
                            if (eventAction == MotionEvent.ACTION_UP) {
                                requestInvalidatate();
                                sm_MainCallback.BigSmallBarUp();
                            }
                            if (eventAction == MotionEvent.ACTION_MOVE) {
                                if (!distanceMoved()) {
                                    return true;
                                }
                                if (m_MoveDistance > m_CancelAfterMoveDistance) {
                                    sm_MainCallback.cancelAction();
                                }
                            }
                        } catch (Exception ex) {
                        }
                    } else if (m_strName.contains(KEY_LETTERS_SYMROW)) {
                        // Symbol-row keys keep their own key number for the press maps but append
                        // with key byte 2.
                        int keyId = dispatchKey;
                        dispatchKey = 2;
                        swipeDown(event, keyId);
                        swipeMove(event);
                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            keyDown(keyId, touchedSymbol, longPress.long_press);
                            keyDown(keyId, touchedSymbol, longPress.partial_press);
                        }
                        if (eventAction == MotionEvent.ACTION_UP) {
                            if (!swipeMovementValid) {
                                try {
                                    // On a lift that was not a swipe, the symbol goes to the word
                                    // core when the main callback wants it and the core accepts
                                    // the char or it is a hyphen or apostrophe; otherwise
                                    // terminateWordWithThisSymbol ends the current word with it.
                                    Boolean bNeedWP = sm_MainCallback.isWPNeeded();
                                    Boolean bCallWP = bNeedWP;
                                    if (bCallWP) {
                                        bCallWP = adapt.m_IWPCB.isLegalChar(touchedSymbol) || touchedSymbol == '-' || touchedSymbol == '\'';

                                    }
                                    if (DEBUG_WP_COMM)
                                        Log.d("debug.wp_comm", String.format("call wp? Need %s result %s", bNeedWP.toString(), bCallWP.toString()));
                                    if (bCallWP)
                                    {
                                        // pressedSymbol is skipped when m_bSwiped is set, and the
                                        // flag is cleared either way.
                                        if (!m_bSwiped)
                                            m_IEvents.pressedSymbol(touchedSymbol);

                                        m_bSwiped = false;

                                        // The append is skipped when the motion vector carries the
                                        // generic long-press tag.
                                        if (m_currMotionVector.getCustomTag(GenericKeyHandler.class, "operations.long_press.generic") == null)
                                            adapt.ProcessResponse(adapt.m_IWPCB.Append(new byte[]{dispatchKey}, new char[]{touchedSymbol}, true));
                                    } else {
                                        try {
                                            sm_MainCallback.terminateWordWithThisSymbol(touchedSymbol);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                } catch (CoreFacade.SizeException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The key's press entries are deactivated and dropped; a missing entry
                            // throws, and the exception is only printed.
                            try {
                                if (m_LongPressOperationForKeys != null)
                                    m_LongPressOperationForKeys.get(keyId).m_bActive = false;
                                if (m_PartialPressOperationForKeys != null)
                                    m_PartialPressOperationForKeys.get(keyId).m_bActive = false;
                                if (m_LongPressOperationForKeys != null)
                                    m_LongPressOperationForKeys.remove(keyId);
                                if (m_PartialPressOperationForKeys != null)
                                    m_PartialPressOperationForKeys.remove(keyId);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        swipeUp(event);
                        requestInvalidatate();
                        if ((kbOverlay != null) && (kbOverlay.getCanDraw() == true)) {
                            kbOverlay.invalidate();
                        }
                    } else {
                        requestInvalidatate();
                    }
                }
            } finally {
                // release the dispatch target of a lifted secondary pointer
                switch (eventAction) {
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // eventAction may already be normalized here, so both raw and folded lift
                        // actions are listed; only pointers above 0 get a forwarding entry.
                        if (eventID > 0)
                            motionIdToView.remove(eventID);
                        break;
                    default:
                        break;
                }
            }
        }

        return true;
    }

    private void resetAllKeys() {
    }

    class ViewParameterInfo {
        float leftWidth = 0;
        float rightWidth = 0;
    }

    /**
     * Looks up the view that owns keyNumber and reads the symbol under the event from its symbol
     * string; a missing view or a null string returns the symbol passed in.
     */
    private char requeryTouchSymbol(byte keyNumber, char touchedSymbol, MotionEvent event) {
        char chRes = touchedSymbol;
        ViewSK view = getViewByKey(keyNumber);
        if (view != null) {
            String symbols = view.getSymbolString();
            if (symbols != null) {
                chRes = getTouchSymbol(view, symbols, event);
            }
        }
        return chRes;
    }

    /**
     * Only letter keys 1, 2, 3, 4, 0 and 7 get a long-press job: it records the symbol and current
     * key, replaces any earlier entry for that key, and is posted after 1000 ms on that key's
     * executor. Other key IDs are ignored.
     */
    @Override
    void createLongPressOperation(Runnable r, final int keyId, char symbol) {
        if ((keyId == 1) || (keyId == 2) || (keyId == 3) || (keyId == 4) || (keyId == 0) || (keyId == 7)) {
            final PressOperation aLongPressOperation = new PressOperation(r);

            aLongPressOperation.m_cSymb = symbol;
            aLongPressOperation.m_byKeyNumber = m_currKey;

            m_LongPressOperationForKeys.put(keyId, aLongPressOperation);


            m_longPressExecutor.get(keyId).postDelayed(aLongPressOperation, LONG_PRESS_TOUT);


        }
    }

    /**
     * Same key set and bookkeeping as the long press, posted after 250 ms; the runnable built in
     * keyDown shows the partial-press popup.
     */
    void createPartialPressOperation(Runnable r, final int keyId, char symb) {

        if ((keyId == 1) || (keyId == 2) || (keyId == 3) || (keyId == 4) || (keyId == 0) || (keyId == 7)) {

            PressOperation aPartialPressOperation = new PressOperation(r);
            aPartialPressOperation.m_byKeyNumber = m_currKey;
            aPartialPressOperation.m_cSymb = symb;

            m_PartialPressOperationForKeys.put(keyId, aPartialPressOperation);

            m_partialPressExecutor.get(keyId).postDelayed(m_PartialPressOperationForKeys.get(keyId), LONG_PRESS_PRECISE_TOUT);

        }

    }


    /**
     * Cancels the key's partial press first, then marks its long press inactive unless it already
     * ran; the entry stays in the map, and the posted job is not removed from its executor here.
     */
    private void cancelLongPress(int keyId, String label) {

        cancelPartialPress(keyId, "cancelLongPress");

        if ((m_LongPressOperationForKeys != null) && (m_LongPressOperationForKeys.get(keyId) != null)) {
            if (m_LongPressOperationForKeys.get(keyId).m_bDone == false) {
                m_LongPressOperationForKeys.get(keyId).m_bActive = false;
            }
        }

    }


    /**
     * Resolves one press type for key i through keyUp_imp, then removes that type's entry so the
     * next down starts clean.
     */
    public void keyUp(final int i, CoreAdapter adapt, byte byKeyValue, char touchedSymbol, longPress partialType) {
        if (DEBUG_VALUES) {
            Log.d("debug.values", String.format("up touched %c keyid  %d key number %d currkey %d , registered %s", touchedSymbol, i, byKeyValue, m_currKey, String.valueOf(m_LongPressOperationForKeys)));
        }

        keyUp_imp(i, adapt, byKeyValue, touchedSymbol, partialType);
        if (partialType.equals(longPress.long_press)) {
            m_LongPressOperationForKeys.remove(i);
        }
        if (partialType.equals(longPress.partial_press)) {
            m_PartialPressOperationForKeys.remove(i);
        }

    }

    /**
     * Decides what a lift of letter key i enters. The long-press path enters the tapped letter
     * unless the long press already ran, a split blocked input, or a precise symbol was just
     * entered; the partial-press path enters the precise symbol when its popup was showing and the
     * long press had not run.
     */
    public void keyUp_imp(final int i, CoreAdapter adapt, byte byKeyValue, char touchedSymbol, longPress partialType) {

        if (partialType.equals(longPress.long_press)) {

            if (m_LongPressOperationForKeys == null) {
                if (DEBUG) CLog.d("screen_manager", "m_LongPressOperationForKeys is NULL!!!!");
                return;
            }
            if (m_LongPressOperationForKeys.get(i) == null) {
                if (DEBUG)
                    CLog.d("screen_manager", "m_LongPressOperationForKeys.get(keyId=" + i + ")is NULL!!!!");
                return;
            }
            // A long press that already ran has handled the key, so the tap letter is not entered.
            if (m_LongPressOperationForKeys.get(i).m_bDone)
                return;

            m_LongPressOperationForKeys.get(i).m_bActive = false;

            // After a split no letter is entered, but the entry has already been deactivated.
            if (wasInSplitting) {
                return;
            }

            if (enteredPreciseSymbol != true) {
                try {
                    // A char the core does not accept, or a field that does not want word
                    // processing, is committed straight to the text connection after the current
                    // word is finalized.
                    if (!adapt.m_IWPCB.isLegalChar(touchedSymbol) || !sm_MainCallback.isWPNeeded()){
                        try {
                            adapt.m_ICoreGate.FinalizeWP("Invalid symbol touched in KeyHandlers-letters");
                            boolean bShift = CoreAdapter.getInstance(null).m_IWPCB.get_Shift("pass");
                            boolean bUpper = CoreAdapter.getInstance(null).m_IWPCB.get_Caps();
                            // Case is shift XOR caps: shift on and caps off gives upper case, so
                            // 'a' commits as 'A'; after UnShift, if that case differs from caps,
                            // an asynchronous case change is requested.
                            boolean boolCaps = bShift ^ bUpper;
                            if (boolCaps)
                                touchedSymbol = Character.toUpperCase(touchedSymbol);
                            else
                                touchedSymbol = Character.toLowerCase(touchedSymbol);
                            RemoteTextConnector.getInstance().finishComposeAndCommit(touchedSymbol + "", "keyHandlers");
                            CoreAdapter.getInstance(null).m_IWPCB.UnShift("pass");
                            if (boolCaps != bUpper)
                                sm_MainCallback.handleCaseChangeAsynch();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Letter keys fold into two key bytes: 1, 3 and 0 give 1, and 2, 4 and 7
                        // give 2, the same two groups that drawLettersKey insets on opposite
                        // sides; this append passes false, where the precise path passes true.
                        if (i == 1)
                            byKeyValue = 1;
                        if (i == 2)
                            byKeyValue = 2;
                        if (i == 3)
                            byKeyValue = 1;
                        if (i == 4)
                            byKeyValue = 2;
                        if (i == 0)
                            byKeyValue = 1;
                        if (i == 7)
                            byKeyValue = 2;
                        if (m_currMotionVector.getCustomTag(GenericKeyHandler.class, "operations.long_press.generic") == null) {
                            adapt.ProcessResponse(adapt.m_IWPCB.Append(new byte[]{byKeyValue}, new char[]{touchedSymbol}, false));
                            // The keys take the case of the next letter (shift XOR caps) when a
                            // letter changed it, as for the symbols above.
                            boolean bUpper = adapt.m_IWPCB.get_Shift("pass") ^ adapt.m_IWPCB.get_Caps();
                            // After the append, the UI case is compared with shift XOR caps, and
                            // an asynchronous case change is requested when they differ.
                            if (bUpper != UIState.l_case.upper.equals(SKApplication.getInstance().getUIStateBuilder().getUiState().getCase()))
                                sm_MainCallback.handleCaseChangeAsynch();
                        }
                    }
                } catch (CoreFacade.SizeException e) {
                    e.printStackTrace();
                }
            } else {
                enteredPreciseSymbol = false;
            }
        }

        // Partial-press path, which the letter branches run before the long-press path.
        if (partialType.equals(longPress.partial_press)) {
            if (m_PartialPressOperationForKeys == null) {
                if (DEBUG) CLog.d("screen_manager", "m_PartialPressOperationForKeys is NULL!!!!");
            } else if (m_PartialPressOperationForKeys.get(i) == null) {
                if (DEBUG)
                    CLog.d("screen_manager", "m_PartialPressOperationForKeys.get(keyId=" + i + ") is NULL!!!!");
            } else {
                // m_bDone means the 250 ms popup job ran; with the long press still pending, both
                // are deactivated, the popup is hidden and the touched symbol is appended as
                // precise.
                if (m_PartialPressOperationForKeys.get(i).m_bDone) {
                    if ((m_LongPressOperationForKeys != null) && (m_LongPressOperationForKeys.get(i) != null)) {
                        if (m_LongPressOperationForKeys.get(i).m_bDone == false) {
                            m_LongPressOperationForKeys.get(i).m_bActive = false;
                            m_PartialPressOperationForKeys.get(i).m_bActive = false;
                            try {
                                m_screenManager.hideView("partialpress.symbols");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (adapt.m_IWPCB.isLegalChar(touchedSymbol) && sm_MainCallback.isWPNeeded()){
                                    if (i == 1)
                                        byKeyValue = 1;
                                    if (i == 2)
                                        byKeyValue = 2;
                                    if (i == 3)
                                        byKeyValue = 1;
                                    if (i == 4)
                                        byKeyValue = 2;
                                    if (i == 0)
                                        byKeyValue = 1;
                                    if (i == 7)
                                        byKeyValue = 2;
                                    if (m_currMotionVector.getCustomTag(GenericKeyHandler.class, "operations.long_press.generic") == null)
                                        adapt.ProcessResponse(adapt.m_IWPCB.Append(new byte[]{byKeyValue}, new char[]{touchedSymbol}, true));
                                    enteredPreciseSymbol = true;
                                }
                            } catch (CoreFacade.SizeException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                } else {
                    // A tap shorter than the popup delay clears the flag, so the long-press path
                    // enters the normal letter.
                    enteredPreciseSymbol = false;

                }
                // The partial entry is deactivated in every case that reaches here.
                m_PartialPressOperationForKeys.get(i).m_bActive = false;
            }
        }
    }

    /**
     * Arms one press type for a letter key and, for each type, enters the pending letters of other
     * held keys through releasePressedKeys.
     */
    private void keyDown(int keyId, char touchedSymbol, longPress pressType) {
        final int key = keyId;
        final char symbol = touchedSymbol;
        if (pressType.equals(longPress.long_press)) {
            prepareLongPress(keyId, key, symbol);
            longPress lpType = longPress.long_press;
            if (DEBUG_VALUES) {
                Log.d("debug.values", String.format("down! touched %c keyid  %d key number %d  , registered %s", touchedSymbol, keyId, m_currKey, String.valueOf(m_LongPressOperationForKeys)));
            }
            releasePressedKeys(key, lpType);
        }
        if (pressType.equals(longPress.partial_press)) {
            // shows the partial-press popup centred over the touched symbol column
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    int[] locView = new int[2];
                    currentView.getLocationOnScreen(locView);
                    int[] locKB = new int[2];
                    kbOverlay.getLocationOnScreen(locKB);
                    int xPos = -1;
                    int yPos = locView[1];
                    String symbols = currentView.getSymbolString();
                    if (symbols != null) {
                        if (!"".equals(symbols)) {
                            int numSymbols = symbols.length();
                            int width = currentView.getWidth();
                            // Columns split the view width evenly: a 300 px view at screen x 100
                            // with three symbols has columns 100–200, 200–300 and 300–400, so a
                            // down at 250 puts the popup at 250; at 200 both of the first two
                            // columns match, and the later one, 250, wins.
                            for (int i = 0; i < numSymbols; i++) {
                                int leftSide = i * width / numSymbols + locView[0];
                                int rightSide = (i + 1) * width / numSymbols + locView[0];
                                if (startX >= leftSide && startX <= rightSide) {
                                    xPos = (leftSide + rightSide) / 2;
                                }
                            }
                            // When no column matched, the popup goes to half the view width, a
                            // view-local value; empty or null symbol strings use the raw down x
                            // instead.
                            if (xPos == -1) {
                                xPos = width / 2;
                            }
                            m_screenManager.displayPartialLongPressView(key, symbol, xPos, yPos);
                        } else {
                            m_screenManager.displayPartialLongPressView(key, symbol, (int) startX, yPos);
                        }
                    } else {
                        m_screenManager.displayPartialLongPressView(key, symbol, (int) startX, yPos);
                    }
                }
            };
            createPartialPressOperation(r, keyId, symbol);
            releasePressedKeys(key, longPress.partial_press);
        }
    }

    /**
     * Enters the letters of keys still held when another key goes down: each long-press entry for
     * a different key whose job has not run is resolved with keyUp_imp for lpType, then removed
     * from the long-press map.
     */
    public void releasePressedKeys(int exceptKey, longPress lpType) {
        if (lpType == longPress.long_press) {
            HashMap<Integer, PressOperation> m_LongPressOperationForKeys = KeyHandlers.m_LongPressOperationForKeys;
        } else {
            HashMap<Integer, PressOperation> m_PartialPressOperationForKeys = KeyHandlers.m_PartialPressOperationForKeys;
        }
        // Entries are read from the long-press map for both press types, and they are removed only
        // after the loop, because removing while iterating the entry set would throw
        // ConcurrentModificationException.
        Set<Map.Entry<Integer, PressOperation>> entrySet = KeyHandlers.m_LongPressOperationForKeys.entrySet();
        ArrayList<Integer> listOut = new ArrayList<Integer>();
        for (Map.Entry<Integer, PressOperation> e : entrySet) {
            int keyPending = e.getKey();
            PressOperation lpo = e.getValue();
            if (!lpo.m_bDone && keyPending != exceptKey) {
                listOut.add(keyPending);
                if (DEBUG_VALUES) {
                    Log.d("debug.values", "release pressed Send symb " + lpo.m_cSymb);
                }
                keyUp_imp(keyPending, CoreAdapter.getInstance(null), lpo.m_byKeyNumber, lpo.m_cSymb, lpType);
            }
        }
        for (Integer key : listOut) {
            KeyHandlers.m_LongPressOperationForKeys.remove(key);
        }
    }

    /**
     * Paints are fields reused on every draw; the drawing methods that change a text paint's size,
     * scale or typeface save and restore them.
     */
    Paint p_DrawBitMap_BG = new Paint();
    Paint p_DrawBitMap_BG1 = new Paint();
    Paint p_DrawBitMap_Bitmap = new Paint();
    Paint p_DrawBitMap_BorderLine = new Paint();
    Paint p_Letters_BG = new Paint();
    Paint p_Letters_BG1 = new Paint();
    Paint p_Letters_Bitmap = new Paint();
    Paint p_Letters_Frame = new Paint();
    Paint p_Letters_ZoneLine = new Paint();
    Paint p_Letters_text2 = new Paint();
    Paint p_Letters_text1 = new Paint();
    Paint p_VerticalLine = new Paint();
    Paint p_BorderLine = new Paint();
    Paint p_InvisibleLineOuter = new Paint();
    Paint p_InvisibleLineInner = new Paint();
    Paint p_DrawBitMap_Icon_Bitmap = new Paint();
    Paint p_Letters_Icon_text1 = new Paint();

    /**
     * Draws one key: picks a bitmap or a symbol string from the key ID and UI state, then renders
     * it with drawDrawBitMapKey or drawLettersKey; key 6 draws through drawSpaceBarKey, and a key
     * with neither draws nothing more.
     */
    @Override
    public void onDraw(Canvas cvs) {
        destRect = new Rect(0, 0, currentView.getWidth(), currentView.getHeight());
        Integer keyId = Integer.parseInt((String) currentView.getTag());
        boolean isVisible = true;
        // Each draw registers this view in the swipe zone list, which onTouch uses to hit-test
        // fingers.
        swipeInit(keyId);

        // The setting becomes an alpha: values over 240 snap to 255 and the result is inverted, so
        // 100 gives 155 and 245 gives 0, a fully transparent paint.
        int alphaTransparency = (Integer) UrgentSharedData.sm_StateDescription.accessTransparency().get();

        if (alphaTransparency > 240)
            alphaTransparency = 255;
        alphaTransparency = 255 - alphaTransparency;

        int keyColor = UrgentSharedData.KeyColors.getKeyColor();
        try {
            keyColor = UrgentSharedData.KeyColors.getKeyColor();
        } catch (Exception ex) {
        }

        UIState.l_case isUpperCaseSet = mCurrentState.getCase();
        Boolean isUpperCase = (isUpperCaseSet == UIState.l_case.upper);

        if (mCurrentState.getVisibility().equals(UIState.visibility.invisible))
            isVisible = false;


        // These keys stay drawn even when the UI state asks for invisible keys.
        if ((keyId == 6) || (keyId == 8) || (keyId == 10) || (keyId == 11) || (keyId == 13) || (keyId == 16) || (keyId == 17)) {
            isVisible = true;
        }

        Bitmap drawBitMap = null;

        // draw letters key
        String zoneExtraSymbol = "";
        int posExtraSymbol = 0;
        String drawStr;


        // Special case - function keys
        if ((keyId == 6) || (keyId == 11) || (keyId == 13) || (keyId == 16) || (keyId == 17) || (keyId == 20))
        {
            // Keys 6, 11, 13, 16, 17 and 20 take their content from state: key 6 draws through
            // drawSpaceBarKey, key 11 shows the action label from the text connector or else the
            // view's bitmap, and 13, 16 and 17 choose an icon by mode, caps or size.
            UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
            UIState uiState = uiBuilder.getUiState();

            drawStr = null;
            switch (keyId) {
                // Key 6 is drawn completely here; with drawStr and drawBitMap null, the checks
                // below return.
                case 6: {
                    drawStr = null;
                    String langCodeName = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getDetails().m_Specs.get("specifics");
                    Bitmap drawSpaceBitmap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_space3);
                    drawSpaceBarKey(drawSpaceBitmap, destRect, langCodeName, alphaTransparency, isKeyPressed, keyColor, cvs);

                }
                break;
                case 11: {
                    String actionLabel = null;
                    try {
                        actionLabel = RemoteTextConnector.getInstance().getActionLabel();
                    } catch (Exception ex) {
                        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "SelfDraw Exception=" + ex.toString());
                    }
                    if ((actionLabel == null) || ("".equals(actionLabel))) {
                        drawBitMap = currentView.getBitmap();
                    } else {
                        drawStr = actionLabel;
                    }
                }
                break;
                case 13: {
                    if (uiState.getMode().equals(UIState.mode.letters)) {
                        drawBitMap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_123_color);

                    } else {
                        drawBitMap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_abc);
                    }
                }
                break;
                case 16: {
                    if (uiState.getMode().equals(UIState.mode.letters)) {
                        if (UrgentSharedData.INTERFACES.m_IWPCB != null) {
                            if (UrgentSharedData.INTERFACES.m_IWPCB.get_Caps()) {
                                drawBitMap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_cap_pres);
                            } else {
                                drawBitMap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_shift);
                            }
                        } else {
                            drawBitMap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_shift);
                        }

                    } else {
                        drawBitMap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_sym);
                    }
                }
                break;
                case 17:
                    if (uiState.getSize().equals(UIState.size.full)) {
                        drawBitMap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_large);
                    } else {
                        drawBitMap = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_small);
                    }
                    break;
                // Key 20 is drawn as a letters key holding a single blank.
                case 20:
                    drawStr = " ";
                    drawBitMap = null;
                    break;
            }
        } else {

            drawStr = currentView.getSymbolString();
            drawBitMap = currentView.getBitmap();

        }
        // A bitmap wins over text; an empty or null string draws nothing more.
        if (drawBitMap != null) {
            drawDrawBitMapKey(drawBitMap, destRect, alphaTransparency, isVisible, isKeyPressed, keyColor, cvs, keyId);
        }
        else if ("".equals(drawStr) || drawStr == null) {
            return;
        } else {
            // draw letters
            Bitmap image = null;
            drawLettersKey(drawStr, destRect, zoneExtraSymbol, posExtraSymbol, alphaTransparency, isVisible, isKeyPressed, keyColor, isUpperCase, image, cvs, keyId);
        }
    }

    @Override
    public void onSizeChanged(int iW, int iH, int iOldW, int iOldH) {
    }

    /**
     * Fills the key background, draws the icon grid, then the bitmap as a tinted alpha mask in a
     * centred box with a 0.8 width-to-height ratio, and a top separator on some function keys.
     */
    private void drawDrawBitMapKey(Bitmap bitmapToDraw, Rect dest,
                                   int alphaTransparency,
                                   boolean isVisible, boolean isKeyPress, int color, Canvas canvas, Integer keyId) {
        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawDrawBitMapKey : BEGIN");

        float Fx;
        float Fy;
        float FH;
        float FW;
        float Bx;
        float By;
        float BW;
        float BH;
        float FHFactor;
        float TMRx;
        float TMTy;
        float TMLx;
        float TMBy;

        float cornerRadius;

        Fx = dest.left;
        Fy = dest.top;
        FH = dest.height();
        FW = dest.width();
        FHFactor = 2.0f;
        float halfHeight = FH / FHFactor;
        float halfWidth = FW / FHFactor;

        m_IDisplay.getResolution();

        // Setup drawing parameters

        float FrameBorderStrokeWidth = 2.0f;
        float TRx = 0;
        float TTy = 0;
        float TLx = 0;
        float TBy = 0;
        Bx = Fx + TLx;
        By = Fy + TTy;
        BW = dest.width() - (TRx + TLx);
        BH = dest.height() - (TTy + TBy);

        float BBy = By + BH;
        float BRx = Bx + BW;
        cornerRadius = 0;

        float TBorderFactor = 6.0f;

        // The inner box leaves a sixth of the width and height on each side, so it is two thirds
        // of the key in each direction.
        TMRx = BW / TBorderFactor;
        TMTy = BH / TBorderFactor;
        TMLx = BW / TBorderFactor;
        TMBy = BH / TBorderFactor;
        float BMx = Bx + TMLx;
        float BMy = By + TMTy;
        float BMW = BW - (TMRx + TMLx);
        float BMH = BH - (TMTy + TMBy);

        float bottomMy = BMy + BMH;
        float rightMx = BMx + BMW;

        int colorGradient1 = Color.rgb(238, 232, 205);
        int colorGradient2 = adjustColor(color, 0.14F);
        colorGradient1 = color;
        int colorGradient0 = 0;

        RectF rectBackground = new RectF(Bx, By, BRx, BBy);

        // Letter-style keys use the adjusted colour at rest and the key colour when pressed; the
        // listed function keys do the reverse.
        if ((keyId != 5) && (keyId != 8) && (keyId != 10) && (keyId != 11) && (keyId != 13) && (keyId != 16) && (keyId != 17) && (keyId != 19)) {
            // Back ground for letters key
            if (isKeyPress == true) {
                colorGradient0 = colorGradient1;
            } else {
                colorGradient0 = colorGradient2;
            }
        } else {
            // Back ground for function key
            if (isKeyPress == true) {
                colorGradient0 = colorGradient2;
            } else {
                colorGradient0 = colorGradient1;
            }
        }

        p_DrawBitMap_BG.setColor(colorGradient0);
        p_DrawBitMap_BG.setAntiAlias(true);

        if (isVisible == true) {
            canvas.drawRoundRect(rectBackground, cornerRadius, cornerRadius, p_DrawBitMap_BG);
        }

        // Icons are drawn in grey in every grid cell after the background and before the main
        // bitmap.
        drawIcons(dest, alphaTransparency, isVisible, isKeyPress, Color.GRAY, true, canvas, keyId, 0);

        p_DrawBitMap_Bitmap.setAntiAlias(true);
        p_DrawBitMap_Bitmap.setFilterBitmap(true);
        p_DrawBitMap_Bitmap.setDither(true);

        p_DrawBitMap_BorderLine.setColor(Color.GRAY);
        p_DrawBitMap_BorderLine.setStrokeWidth(FrameBorderStrokeWidth);
        p_DrawBitMap_BorderLine.setAlpha(alphaTransparency);


        float FBHDist = 0.8f;

        // Fit example: a 120×90 key has an 80×60 inner box, so the bitmap gets 48×60 at (36,15); a
        // 60×120 key has 40×80, a width of 64 overflows, so it becomes 40×50.
        float BMW1 = BMH * FBHDist;
        float BMH1 = BMH;
        if (BMW1 > BMW) {
            BMW1 = BMW;
            BMH1 = BMW1 / FBHDist;
        }

        BMx = Bx + (BW - BMW1) / 2;
        BMy = By + (BH - BMH1) / 2;
        RectF rectTop = new RectF(BMx, BMy, BMx + BMW1, BMy + BMH1);
        if (bitmapToDraw != null) {

            // Drawn unless the key is 5 and invisible; extractAlpha keeps only the shape, painted
            // in the adjusted font colour.
            if (isVisible == true || (isVisible == false && keyId != 5)) {
                Bitmap alpha = bitmapToDraw.extractAlpha();
                int mColor = UrgentSharedData.KeyColors.getKeyFontColor();
                p_DrawBitMap_Bitmap.setColor(adjustColor(mColor, 0.14F));

                canvas.drawBitmap(alpha, null, rectTop, p_DrawBitMap_Bitmap);
            }
        }
        // separator line on top of function keys
        if ((keyId == 8) || (keyId == 10) || (keyId == 11) || (keyId == 13) || (keyId == 16) || (keyId == 17) || (keyId == 19)) {
            p_DrawBitMap_BorderLine.setColor(Color.GRAY);
            canvas.drawLine(Fx + 0, Fy + 0, Fx + FW, Fy + 0, p_DrawBitMap_BorderLine);
        }

        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("dkeys", "drawDrawBitMapKey : END");
    }


    /**
     * Draws a key as symbols in equal columns over a coloured background or, when keys are
     * invisible, as an outline; text paint state is restored at the end.
     */
    private void drawLettersKey(String zoneSymbols, Rect dest,
                                String zoneExtraSymbol, int posExtraSymbol,
                                int alphaTransparency,
                                boolean isVisible, boolean isKeyPress, int color, boolean isUpperCase, Bitmap image, Canvas canvas, Integer keyId) {
        float Fx;
        float Fy;
        float Fw;
        float Fh;
        float Bx;
        float By;
        float BW;
        float BH;
        float BBy;
        float Hchar;
        float numChars;
        float CW;
        float Sx;
        float Sy;
        float TRx;
        float TTy;
        float TLx;
        float TBy;
        float fontSizeExtraSymbol;
        float extraSymbolOffsetY;
        float FrameBorderStrokeWidth = 3.0f;
        float ZoneLineStrokeWidth = 2.0f;
        float VerticalLineStrokeWidth1 = 3.0f;
        float BorderLineStrokeWidth = 2.0f;
        float cornerRadius;
        float fontSize;
        float InvisibleOuterLineStrokeWidth = 4.0f;
        float InvisibleInnerLineStrokeWidth = 1.0f;
        float LTy;
        float LBy;
        float TtW;
        float TWfactor;
        // Save old font size, scale and face
        float fSize1 = p_Letters_text1.getTextSize();
        float fScaleX1 = p_Letters_text1.getTextScaleX();
        Typeface ft1 = p_Letters_text1.getTypeface();
        float fSize2 = p_Letters_text2.getTextSize();
        float fScaleX2 = p_Letters_text2.getTextScaleX();
        Typeface ft2 = p_Letters_text2.getTypeface();

        UIStateBuilder stateBuilder = SKApplication.getInstance().getUIStateBuilder();
        UIState uiState = stateBuilder.getUiState();

        if (CoreFacade.DEBUG_PRINT.USE_LOG)
            CLog.d("dkeys18", "drawZonePreciseMode : DRAW (PRECISE) *** DRAW PRECISE KEYS ***");

        numChars = zoneSymbols.length();
        Fx = dest.left;
        Fy = dest.top;
        Fw = dest.width();
        Fh = dest.height();

        TRx = 0;
        TTy = 0;
        TLx = 0;
        TBy = 0;
        // The side inset is 15% of the key height in portrait and 35% in landscape: a 100 px tall
        // portrait key loses 15 px on the right for keys 1, 3 and 0 and on the left for 2, 4 and
        // 7.
        float TMHFactor = 0.15f;
        if (uiState.getOrientation().equals(UIState.orientation.landscape)) TMHFactor = 0.35f;
        if (keyId == 1 || keyId == 3 || keyId == 0) {
            TRx = Fh * TMHFactor;
        }
        if (keyId == 2 || keyId == 4 || keyId == 7) {
            TLx = Fh * TMHFactor;
        }
        Bx = Fx + TLx;
        By = Fy + TTy;
        BW = dest.width() - (TRx + TLx);
        BH = dest.height() - (TTy + TBy);

        BBy = By + BH;
        float rightBx = Bx + BW;

        // The font is 40% of the inner height, 35% for lower case on keys below 10, and 1.8 times
        // that for IDs 100 to 199, so a 100 px upper-case symbol-row key uses 72 px.
        fontSize = BH * 0.4f;
        if (!isUpperCase)
        {
            if (keyId < 10) {
                fontSize = BH * 0.35f;
            }
        }

        if (keyId >= 100 && keyId < 200)
        {
            fontSize *= 1.8f;
        }

        fontSizeExtraSymbol = BH * 0.25f;
        extraSymbolOffsetY = BH * 0.2f;

        CW = BW / numChars;
        Hchar = fontSize;

        cornerRadius = 0;


        LTy = BH * 0.2f;
        LBy = BH * 0.2f;

        int colorGradient1 = Color.rgb(238, 232, 205);
        int colorGradient2 = adjustColor(color, 0.14F);
        colorGradient1 = color;
        int colorGradient0 = 0;

        RectF rectBackground = new RectF(Fx, Fy, Fx + Fw, Fy + Fh);

        Shader shader_Background;
        // For keys 1, 2, 3, 4, 0, 7, 8, 11 and 20 both gradient stops get the key colour at rest
        // and the adjusted colour when pressed; other keys take the reverse, so each case paints
        // one flat colour over the whole key.
        if ((keyId == 1) || (keyId == 2) || (keyId == 3) || (keyId == 4) || (keyId == 0) || (keyId == 7) || (keyId == 8) || (keyId == 11) || (keyId == 20)) {
            // Background for letters
            if (isKeyPress == true) {
                colorGradient0 = colorGradient2;
                colorGradient1 = colorGradient2;
            }
            else {
                colorGradient0 = colorGradient1;
            }
            shader_Background = new LinearGradient(Bx, By, Bx, BBy,
                    new int[]{colorGradient0, colorGradient1},
                    new float[]{0.0f, 0.90f},
                    Shader.TileMode.CLAMP);
        } else {
            // Background for function key
            if (isKeyPress == true) {
                colorGradient0 = colorGradient1;
            }
            else {
                colorGradient0 = colorGradient2;
                colorGradient1 = colorGradient2;
            }
            shader_Background = new LinearGradient(Bx, By, Bx, BBy,
                    new int[]{colorGradient0, colorGradient1},
                    new float[]{0.0f, 0.90f},
                    Shader.TileMode.CLAMP);
        }

        p_Letters_BG.setShader(shader_Background);
        p_Letters_BG.setAlpha(alphaTransparency);
        p_Letters_BG.setAntiAlias(true);

        if (isVisible == true) {

            canvas.drawRoundRect(rectBackground, cornerRadius, cornerRadius, p_Letters_BG);

            // Drawing image
            if (image != null) {
                p_Letters_Bitmap.setAntiAlias(true);
                p_Letters_Bitmap.setFilterBitmap(true);
                p_Letters_Bitmap.setDither(true);

                float TBorderFactor = 6.0f;
                float TMRx = BW / TBorderFactor;
                float TMTy = BH / TBorderFactor;
                float TMLx = BW / TBorderFactor;
                float TMBy = BH / TBorderFactor;
                float BMx = Bx + TMLx;
                float BMy = By + TMTy;
                float BMW = BW - (TMRx + TMLx);
                float BMH = BH - (TMTy + TMBy);

                float bottomMy = BMy + BMH;
                float rightMx = BMx + BMW;
                float BMW1 = BMH * 0.8f;
                float BMH1 = BMH;
                if (BMW1 > BMW) {
                    BMW1 = BMW;
                    BMH1 = BMW1 / 0.8f;
                }
                BMx = Bx + (BW - BMW1) / 2;
                BMy = By + (BH - BMH1) / 2;

                RectF rectTop = new RectF(BMx, BMy, BMx + BMW1, BMy + BMH1);
                canvas.drawBitmap(image, null, rectTop, p_Letters_Bitmap);

            }

            // Drawing Frame
            p_Letters_Frame.setColor(Color.BLACK);
            p_Letters_Frame.setStrokeWidth(FrameBorderStrokeWidth);
            p_Letters_Frame.setAlpha(alphaTransparency);

            // Drawing ZoneLine
            p_Letters_ZoneLine.setColor(Color.GRAY);
            p_Letters_Frame.setStrokeWidth(ZoneLineStrokeWidth);

            shader_Background = new LinearGradient(Bx, By, Bx, BBy,
                    Color.GRAY, Color.LTGRAY,
                    Shader.TileMode.CLAMP);
            p_Letters_ZoneLine.setShader(shader_Background);
            p_Letters_ZoneLine.setAlpha(alphaTransparency);


            p_VerticalLine.setColor(Color.GRAY);
            p_VerticalLine.setStrokeWidth(VerticalLineStrokeWidth1);
            p_VerticalLine.setAlpha(alphaTransparency);


            // Drawing Border Line
            p_BorderLine.setColor(Color.GRAY);
            p_BorderLine.setStrokeWidth(BorderLineStrokeWidth);
            p_BorderLine.setAlpha(alphaTransparency);


            // Painting text with font size
            p_Letters_text1.setTextSize(fontSize);
            p_Letters_text1.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
            p_Letters_text1.setAlpha(alphaTransparency);
            p_Letters_text1.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
            p_Letters_text1.setAntiAlias(true);

            p_Letters_text2.setTextSize(fontSizeExtraSymbol);
            p_Letters_text2.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
            p_Letters_text2.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
            p_Letters_text2.setAlpha(alphaTransparency);
            p_Letters_text2.setAntiAlias(true);

            Rect textBounds = new Rect();
            String aSymbol = "w";
            p_Letters_text1.getTextBounds(aSymbol, 0, aSymbol.length() - 1, textBounds);
            float TmH = textBounds.height();
            float TmW = p_Letters_text1.measureText(aSymbol);
            float ratioHWText = TmH / TmW;
            TtW = BW / numChars;
            TWfactor = TtW / TmW;

            float lineHeight = TmH * (1.0f + ratioHWText);

            // squeeze the text horizontally when a wide glyph does not fit its column
            boolean isHeightConstrained = (TmW > 0.9F * TtW);

            // Squeeze example: a 30 px column with a 40 px wide "w" fails 40 ≤ 27, so the
            // horizontal scale becomes 30 / 40 = 0.75.
            if (isHeightConstrained) {
                p_Letters_text1.setTextScaleX(TWfactor);
                Hchar = fontSize;
            }
            for (int i = 0; i < numChars; i++) {

                String symbolToDraw = zoneSymbols.substring(i, i + 1);
                float symbolWidth = p_Letters_text1.measureText(symbolToDraw);

                // Each symbol is centred in its column: with an inner width of 300 and three
                // symbols the columns are 100 wide, so a 20 px symbol at i = 1 starts at Bx + 130;
                // the baseline sits a third of the font size below the vertical centre.
                Sx = CW / 2 + Bx - symbolWidth / 2 + i * CW;
                Sy = BH / 2 + By + Hchar / 3;
                if (isUpperCase) Sy = BH / 2 + By + Hchar / 3;
                // An apostrophe is lowered by an eighth of the font size.
                if (symbolToDraw.equals("'")) {
                    canvas.drawText(symbolToDraw, Sx, Sy + Hchar / 8, p_Letters_text1);
                } else {
                    if (keyId != 4) {
                        canvas.drawText(symbolToDraw, Sx, Sy, p_Letters_text1);
                    }
                    else {

                        // On key 4 an "@" is drawn at 41% of the inner height and raised by a
                        // fifth of the font size, then the size is set back to the value saved on
                        // entry.
                        if (symbolToDraw.equals("@")) {
                            fontSize = BH * 0.410f;
                            p_Letters_text1.setTextSize(fontSize);
                            canvas.drawText(symbolToDraw, Sx, Sy - Hchar / 5, p_Letters_text1);
                            p_Letters_text1.setTextSize(fSize1);
                        }
                        else {
                            canvas.drawText(symbolToDraw, Sx, Sy, p_Letters_text1);
                        }
                    }


                }

                p_Letters_text1.setTypeface(Typeface.DEFAULT);

                float TFx = Bx + (i + 1) * CW;
                float TFy = By + LTy;
                float BFy = By + BH - LBy;
                // Extra-symbol position 1 draws after column 1, position 2 after column 3 and
                // position 3 after column 2, centred on that column's left edge and shifted
                // further left for position 2.
                if ((posExtraSymbol == 1 && i == 1) ||
                        (posExtraSymbol == 2 && i == 3) ||
                        (posExtraSymbol == 3 && i == 2)) {
                    symbolToDraw = zoneExtraSymbol;

                    symbolWidth = p_Letters_text2.measureText(symbolToDraw);

                    float ESx = Bx - symbolWidth / 2 + i * CW;
                    if (posExtraSymbol == 2) {
                        ESx -= symbolWidth / 2;
                    }

                    if (symbolToDraw.equals("'")) {
                        p_Letters_text2.setTextSize(fontSize + 1);
                        p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);
                        extraSymbolOffsetY += BH*0.23f;
                    }
                    if (symbolToDraw.equals(".")) {
                        p_Letters_text2.setTextSize(fontSize + 1);
                        p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);

                        extraSymbolOffsetY -= BH*0.05f;
                    }
                    if (symbolToDraw.equals("-")) {
                        p_Letters_text2.setTextSize(fontSize + 1);
                        p_Letters_text2.setTypeface(Typeface.DEFAULT_BOLD);
                        extraSymbolOffsetY += BH*0.12f;
                    }

                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: symbolToDraw='" + symbolToDraw + "'" );
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: By=" + By + ", extraSymbolOffsetY=" + extraSymbolOffsetY + ", fontSize=" + fontSize );
                    float ESy = By + extraSymbolOffsetY;
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: ESy=" + ESy );
                    canvas.drawText(symbolToDraw, ESx, ESy, p_Letters_text2);
                }
            }
            // DrawBorderLineLeftToRight
            if ((keyId == 3) || (keyId == 4) || (keyId == 20)) {
                canvas.drawLine(Fx + 0, Fy, Fx + Fw, Fy + 0, p_BorderLine);
                canvas.drawLine(Fx + 0, Fy + Fh, Fx + Fw, Fy + Fh, p_BorderLine);

            }
            // Separator for letters
            if (keyId == 8) {
                p_BorderLine.setColor(Color.GRAY);
                canvas.drawLine(Fx + 0, Fy + 0, Fx + Fw, Fy + 0, p_BorderLine);
            }

        } else if (!isVisible) {

            p_InvisibleLineOuter.setColor(color);
            p_InvisibleLineOuter.setStrokeWidth(InvisibleOuterLineStrokeWidth);
            p_InvisibleLineOuter.setAlpha(alphaTransparency);
            p_InvisibleLineInner.setColor(Color.WHITE);
            p_InvisibleLineInner.setStrokeWidth(InvisibleInnerLineStrokeWidth);
            p_InvisibleLineInner.setAlpha(alphaTransparency);


            // InvisibleLineOuter
            canvas.drawLine(Fx + 0, Fy + 0, Fx + Fw, Fy + 0, p_InvisibleLineOuter);
            canvas.drawLine(Fx + Fw, Fy + 0, Fx + Fw, Fy + Fh, p_InvisibleLineOuter);
            if ((keyId == 0) || (keyId == 7)) {
                canvas.drawLine(Fx + Fw, Fy + Fh, Fx + 0, Fy + Fh, p_InvisibleLineOuter);
            }
            if ((keyId == 1) || (keyId == 3) || (keyId == 0)) {
                canvas.drawLine(Fx + 0, Fy + Fh, Fx + 0, Fy + 0, p_InvisibleLineOuter);
            }
            if ((keyId == 2) || (keyId == 4) || (keyId == 7)) {
                canvas.drawLine(Fx + 0, Fy + Fh, Fx + 0, Fy + 0, p_InvisibleLineOuter);
            }


            // InvisibleLineInner
            float ith = InvisibleOuterLineStrokeWidth / 2 + InvisibleInnerLineStrokeWidth;
            canvas.drawLine(Fx + 0 + ith, Fy + 0 + ith, Fx + Fw - ith, Fy + 0 + ith, p_InvisibleLineInner);
            canvas.drawLine(Fx + Fw - ith, Fy + 0 + ith, Fx + Fw - ith, Fy + Fh - ith, p_InvisibleLineInner);
            if ((keyId == 0) || (keyId == 7)) {
                canvas.drawLine(Fx + Fw - ith, Fy + Fh - ith, Fx + 0 + ith, Fy + Fh - ith, p_InvisibleLineInner);
            }

            if ((keyId == 1) || (keyId == 3) || (keyId == 0)) {
                canvas.drawLine(Fx + 0 + ith, Fy + Fh - ith, Fx + 0 + ith, Fy + 0 + ith, p_InvisibleLineInner);
            }
            if ((keyId == 2) || (keyId == 4) || (keyId == 7)) {
                canvas.drawLine(Fx + 0 + ith, Fy + Fh - ith, Fx + 0 + ith, Fy + 0 + ith, p_InvisibleLineInner);
            }
        }

        p_Letters_text1.setTextSize(fSize1); // Restore old font size
        p_Letters_text1.setTextScaleX(fScaleX1); // Restore old font Scale X
        p_Letters_text1.setTypeface(ft1);
        p_Letters_text2.setTextSize(fSize2); // Restore old font size
        p_Letters_text2.setTextScaleX(fScaleX2); // Restore old font Scale X
        p_Letters_text2.setTypeface(ft2);
    }

    /**
     * Draws up to eight icons or short strings in the outer cells of a 3×3 grid over the key; an
     * iconPosition above 0 limits it to that one cell. Content for each cell comes from a bitmap
     * map, then a spec map, then the default letters map, all indexed by getMapIndex.
     */
    protected void drawIcons(Rect dest,
                             int alphaTransparency,
                             boolean isVisible, boolean isKeyPress, int color, boolean isUpperCase, Canvas canvas, Integer keyId, Integer iconPosition) {
        RectF iconRect = null;
        Bitmap iconBitMap = null;
        String iconSymbols = null;
        float xOffset = 0;
        float yOffset = 0;
        float numChars;
        float CW;
        float Sx;
        float Sy;
        float fontSize;
        float Hchar;

        // Text is 28% of the key height (a third times 0.84), so a 90 px key gives 25.2 px; each
        // icon box is 70% of a grid cell.
        fontSize = dest.height() / 3.0f * 0.84f;
        Hchar = fontSize;
        p_DrawBitMap_Icon_Bitmap.setAntiAlias(true);
        p_DrawBitMap_Icon_Bitmap.setFilterBitmap(true);
        p_DrawBitMap_Icon_Bitmap.setDither(true);
        p_DrawBitMap_Icon_Bitmap.setAlpha(alphaTransparency);

        // Save old font size, scale and face
        float fSize1 = p_Letters_Icon_text1.getTextSize();
        float fScaleX1 = p_Letters_Icon_text1.getTextScaleX();
        Typeface ft1 = p_Letters_Icon_text1.getTypeface();

        p_Letters_Icon_text1.setTextSize(fontSize);
        p_Letters_Icon_text1.setColor(color);
        p_Letters_Icon_text1.setAlpha(alphaTransparency);
        p_Letters_Icon_text1.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
        p_Letters_Icon_text1.setAntiAlias(true);

        int mapIndex = getMapIndex(keyId);

        if (isVisible == true) {

            float iconWidth = dest.width() * 0.33333334f * 0.7f;
            float iconHeight = dest.height() * 0.33333334f * 0.7f;

            // the key is split into a 3x3 grid; positions 1..8 are the outer cells
            for (int mPosition = 1; mPosition < 9; mPosition++) {
                if (iconPosition > 0) {
                    if (mPosition != iconPosition)
                        continue;
                }

                // get icon Bitmap and icon symbols
                if (m_mapBitmap[mapIndex].containsKey(mPosition)) {
                    iconBitMap = m_mapBitmap[mapIndex].get(mPosition);
                } else {
                    iconSymbols = m_mapSpecs[mapIndex].get(mPosition);
                    if (iconSymbols == null) {
                        // get default icon symbols
                        iconSymbols = m_mapLetters.get(mPosition);
                    }
                }
                if (iconBitMap != null || iconSymbols != null) {

                    // Cells run counter-clockwise from the right middle. For a 90×90 key the cell
                    // is 30 px and the icon 21 px, so position 2 centres at (75,15) with the box
                    // (64.5,4.5)–(85.5,25.5).
                    switch (mPosition) {
                        case 1: // right column, middle row
                            Sx = dest.width() * 0.3333333f / 2 + dest.width() * 0.6666667f;
                            Sy = dest.height() * 0.33333334f / 2 + dest.height() * 1.0f / 3.0f;
                            iconRect = new RectF(Sx - iconWidth / 2 + xOffset, Sy - iconHeight / 2 + yOffset, Sx + iconWidth / 2 + xOffset, Sy + iconHeight / 2 - yOffset);
                            break;

                        case 2: // right column, top row
                            Sx = dest.width() * 0.3333333f / 2 + dest.width() * 0.6666667f;
                            Sy = dest.height() * 0.33333334f / 2;
                            iconRect = new RectF(Sx - iconWidth / 2 + xOffset, Sy - iconHeight / 2 + yOffset, Sx + iconWidth / 2 + xOffset, Sy + iconHeight / 2 - yOffset);
                            break;

                        case 3: // middle column, top row
                            Sx = dest.width() * 0.33333334f / 2 + dest.width() * 0.33333334f;
                            Sy = dest.height() * 0.33333334f / 2;
                            iconRect = new RectF(Sx - iconWidth / 2 + xOffset, Sy - iconHeight / 2 + yOffset, Sx + iconWidth / 2 + xOffset, Sy + iconHeight / 2 - yOffset);
                            break;
                        case 4: // left column, top row
                            Sx = dest.width() * 0.33333334f / 2;
                            Sy = dest.height() * 0.33333334f / 2;
                            iconRect = new RectF(Sx - iconWidth / 2 + xOffset, Sy - iconHeight / 2 + yOffset, Sx + iconWidth / 2 + xOffset, Sy + iconHeight / 2 - yOffset);
                            break;
                        case 5: // left column, middle row
                            Sx = dest.width() * 0.33333334f / 2;
                            Sy = dest.height() * 0.33333334f / 2 + dest.height() * 1.0f / 3.0f;
                            iconRect = new RectF(Sx - iconWidth / 2 + xOffset, Sy - iconHeight / 2 + yOffset, Sx + iconWidth / 2 + xOffset, Sy + iconHeight / 2 - yOffset);
                            break;
                        case 6: // left column, bottom row
                            Sx = dest.width() * 0.33333334f / 2;
                            Sy = dest.height() * 0.3333333f / 2 + dest.height() * 2.0f / 3.0f;
                            iconRect = new RectF(Sx - iconWidth / 2 + xOffset, Sy - iconHeight / 2 + yOffset, Sx + iconWidth / 2 + xOffset, Sy + iconHeight / 2 - yOffset);
                            break;

                        case 7: // middle column, bottom row
                            Sx = dest.width() * 0.33333334f / 2 + dest.width() * 0.33333334f;
                            Sy = dest.height() * 0.3333333f / 2 + dest.height() * 2.0f / 3.0f;
                            iconRect = new RectF(Sx - iconWidth / 2 + xOffset, Sy - iconHeight / 2 + yOffset, Sx + iconWidth / 2 + xOffset, Sy + iconHeight / 2 - yOffset);
                            break;


                        case 8: // right column, bottom row
                            Sx = dest.width() * 0.3333333f / 2 + dest.width() * 0.6666667f;
                            Sy = dest.height() * 0.3333333f / 2 + dest.height() * 2.0f / 3.0f;
                            iconRect = new RectF(Sx - iconWidth / 2 + xOffset, Sy - iconHeight / 2 + yOffset, Sx + iconWidth / 2 + xOffset, Sy + iconHeight / 2 - yOffset);
                            break;

                        default:

                            break;
                    }
                    if (iconRect != null) {
                        p_DrawBitMap_Icon_Bitmap.setColor(color);
                        // Bitmaps draw as alpha masks in the given colour; strings are split into
                        // equal columns inside the box and squeezed like drawLettersKey when wide.
                        if (iconBitMap != null) {
                            Bitmap alpha = iconBitMap.extractAlpha();
                            canvas.drawBitmap(alpha, null, iconRect, p_DrawBitMap_Icon_Bitmap);
                        } else if (iconSymbols != null && !"".equals(iconSymbols)) {

                            numChars = iconSymbols.length();
                            CW = iconRect.width() / numChars;

                            Rect textBounds = new Rect();
                            String aSymbol = "w";
                            p_Letters_Icon_text1.getTextBounds(aSymbol, 0, aSymbol.length(), textBounds);
                            float TmH = textBounds.height();
                            float TmW = p_Letters_Icon_text1.measureText(aSymbol);
                            float ratioHWText = TmH / TmW;
                            float TtW = iconRect.width() / numChars;
                            float TWfactor = TtW / TmW;

                            float lineHeight = TmH * (1.0f + ratioHWText);

                            boolean isHeightConstrained = (TmW > 0.9F * TtW);

                            if (isHeightConstrained) {
                                p_Letters_Icon_text1.setTextScaleX(TWfactor);
                                Hchar = fontSize;
                            }
                            for (int i = 0; i < numChars; i++) {
                                String symbolToDraw = iconSymbols.substring(i, (i + 1));
                                float symbolWidth = p_Letters_Icon_text1.measureText(symbolToDraw);
                                Sx = iconRect.left + CW / 2 - symbolWidth / 2 + i * CW;
                                Sy = iconRect.top + iconRect.height() / 2 + Hchar / 3;
                                if (isUpperCase) {
                                    Sy = iconRect.top + iconRect.height() / 2 + Hchar / 3;
                                }
                                if (symbolToDraw.equals("'")) {
                                    canvas.drawText(symbolToDraw, Sx, Sy + Hchar / 8, p_Letters_Icon_text1);
                                } else {
                                    canvas.drawText(symbolToDraw, Sx, Sy, p_Letters_Icon_text1);
                                }
                            }

                        }
                    }
                }

                // Cleared after each cell so content from one position does not carry into the
                // next.
                iconSymbols = null;
                iconBitMap = null;
            }
        }
        p_Letters_Icon_text1.setTextSize(fSize1); // Restore old font size
        p_Letters_Icon_text1.setTextScaleX(fScaleX1); // Restore old font Scale X
        p_Letters_Icon_text1.setTypeface(ft1);

    }

    /**
     * These wrappers report exceptions from the swipe steps and let onTouch continue.
     */
    private void swipeDown(MotionEvent event, int keyId) {
        try {
            swipeDown_imp(event, keyId);

        } catch (Exception ex) {
            ExceptionTracer.dumpExceptionReport(ex, "swipeDown");
        }
    }

    /**
     * Starts a swipe trace on the first finger's down: only pointer ID 0 counts, and the start
     * point is taken once per gesture, in screen coordinates for the trace and in overlay-local
     * ones for the drawn path.
     */
    private void swipeDown_imp(MotionEvent event, int keyId) {

        final int eventActionIndex = event.getActionIndex();
        final int eventID = event.getPointerId(eventActionIndex);
        kbOverlay = m_screenManager.getOverlayView();

        if (eventID > 0)
            return;

        final int eventAction = normalizeEventAction(event.getAction());

        if ((eventAction == MotionEvent.ACTION_DOWN)) {

            swipeStartKeyId = keyId;
            // swipeMarkedInitialPosition stays set until swipeUp or a split start clears it, so
            // later downs in the same gesture add no start point.
            if (swipeMarkedInitialPosition == false) {
                swipeMarkedInitialPosition = true;
                if (currentGesturePoints != null) {

                    int[] loc = new int[2];
                    currentView.getLocationOnScreen(loc);
                    final GesturePoint point = new GesturePoint(event.getX() + loc[0], event.getY() + loc[1], System.currentTimeMillis());
                    currentGesturePoints.add(point);
                    swipeStartPoint = point;
                    UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();

                    if (kbOverlay != null) {
                        int[] locKB = new int[2];
                        kbOverlay.getLocationOnScreen(locKB);
                        prevPathPointX = point.x - locKB[0];
                        prevPathPointY = point.y - locKB[1];
                        kbOverlay.setFirstPoint(prevPathPointX, prevPathPointY, AnimationUtils.currentAnimationTimeMillis());
                        numPathPoints = 1;
                        if (DEBUG_OVERLAY)
                            Log.d("overlay", "start  path[" + numPathPoints + "] = " + (int) point.x + ", " + (int) point.y);
                    }

                }
            }
        }
    }


    private void swipeMove(MotionEvent event) {
        try {
            swipeMove_imp(event);
        } catch (Exception ex) {
            ExceptionTracer.dumpExceptionReport(ex, "swipeMove");
        }
    }

    /**
     * Adds the first finger's screen position to the trace on each move. Once it leaves
     * SwipeCalc's minimum radius, the gesture becomes a swipe and the start key's long press is
     * cancelled; the drawn path grows only by steps of at least TOUCH_TOLERANCE.
     */
    private void swipeMove_imp(MotionEvent event) {
        final int eventActionIndex = event.getActionIndex();
        final int eventID = event.getPointerId(eventActionIndex);

        if (eventID > 0)
            return;

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isKeyPressed = false;
            UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
            SwipeCalc swipeCalc = uiBuilder.getSwipeCalc();
            if (currentGesturePoints != null) {

                int[] loc = new int[2];
                currentView.getLocationOnScreen(loc);
                final GesturePoint point = new GesturePoint(event.getX() + loc[0], event.getY() + loc[1], System.currentTimeMillis());

                currentGesturePoints.add(point);
                if (!swipeMovementValid && (swipeStartPoint != null) && (point != null)
                        && swipeCalc.isOutOfMinRadius(swipeStartPoint, point)) {

                    swipeMovementValid = true;
                    // cancel any potential long press actions
                    cancelLongPress(swipeStartKeyId, "swipeMove");
                }

                if (kbOverlay != null) {

                    int[] locKB = new int[2];
                    kbOverlay.getLocationOnScreen(locKB);

                    float currentPointX = point.x - locKB[0];
                    float currentPointY = point.y - locKB[1];

                    float dx = Math.abs(currentPointX - prevPathPointX);
                    float dy = Math.abs(currentPointY - prevPathPointY);

                    // Step example: from (100,50), a point at (105,58) moves 5 and 8 px and is
                    // skipped; (112,50) moves 12 px in x, is added, and becomes the new reference.
                    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

                        float midX = (prevPathPointX + currentPointX) / 2;
                        float midY = (prevPathPointY + currentPointY) / 2;

                        prevPathPointX = currentPointX;
                        prevPathPointY = currentPointY;

                        // Before the swipe is valid the reference point still advances, but
                        // nothing is drawn.
                        if (swipeMovementValid) {
                            if (DEBUG_OVERLAY)
                                Log.d("overlay", "start set visible =>add point");
                            kbOverlay.addPoint(currentPointX, currentPointY, AnimationUtils.currentAnimationTimeMillis());
                            kbOverlay.setCanDraw(true, "swipeMove_imp (swipeMovementValid==true)");
                            kbOverlay.setVisibility(View.VISIBLE);
                        }

                        numPathPoints++;
                        if (DEBUG)
                            Log.d("swipe", "swipeMove: path[" + numPathPoints + "] = " + (int) point.x + ", " + (int) point.y);
                    }
                }

            }
        }
    }

    /**
     * Ends a swipe on the first finger's lift: a valid trace gets its final point, the overlay
     * fades, the keys along the trace go to handleSwipe, and all press entries are dismissed. The
     * swipe state is reset and the overlay hidden whether or not the trace was valid.
     */
    private void swipeUp(MotionEvent event) {

        final int eventActionIndex = event.getActionIndex();
        final int eventID = event.getPointerId(eventActionIndex);

        if (eventID > 0)
            return;

        UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
        SwipeCalc swipeCalc = uiBuilder.getSwipeCalc();

        CoreAdapter adapt = CoreAdapter.getInstance(null);
        if (!adapt.IsInitialized()) {
            return;
        }
        final int eventAction = normalizeEventAction(event.getAction());
        if (eventAction == MotionEvent.ACTION_UP) {

            swipeMarkedInitialPosition = false;

            try {

                if (swipeMovementValid && (swipeCalc != null)) {
                    int[] loc = new int[2];
                    currentView.getLocationOnScreen(loc);
                    int[] locKB = new int[2];
                    kbOverlay.getLocationOnScreen(locKB);
                    final float currentPointX = event.getX() + loc[0] - locKB[0];
                    final float currentPointY = event.getY() + loc[1] - locKB[1];

                    kbOverlay.addPoint(currentPointX, currentPointY, AnimationUtils.currentAnimationTimeMillis());

                    kbOverlay.setCanDraw(true, "swipeUp (swipeCalc != null)");
                    kbOverlay.setFadeOut(true);
                    kbOverlay.invalidate();

                    // SwipeCalc maps the collected screen points to the keys they crossed.
                    List<GenericKeyHandler.TouchInfo> pressedButtons = swipeCalc.getPressedButtons(currentGesturePoints);
                    Log.d("swipe", "pressedButtons = " + pressedButtons.toString());
                    handleSwipe(m_adapter, pressedButtons);
                    // The slid keys had no key-up: their presses go, so the next key down does
                    // not enter them.
                    dismissAllLongPressOperaion();
                    if (swipeMovementValid) {
                        kbOverlay.setCanDraw(true, "swipeUp (swipeMovementValid==true)");
                        kbOverlay.invalidate();
                        kbOverlay.removeGestureGraphics();
                        m_screenManager.removeOverlay();
                    } else {
                        kbOverlay.clearDrawing();
                    }

                    resetPath = true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The reset sits in finally, so a failure in handleSwipe still leaves the next
                // gesture clean.
                swipeMovementValid = false;
                currentGesturePoints = new ArrayList<GesturePoint>();
                swipeMarkedInitialPosition = false;

                if (kbOverlay != null) {
                    kbOverlay.setVisibility(View.GONE);
                }
            }
        }

    }

    private void dismissAllLongPressOperaion()   {
        dismissPressOperations(m_LongPressOperationForKeys);
        dismissPressOperations(m_PartialPressOperationForKeys);
    }

    /**
     * Marks each operation inactive before clearing the map, so a job still posted keeps an
     * inactive flag after the map lets go of it.
     */
    private void dismissPressOperations(HashMap<Integer, PressOperation> mapPressOperations) {
        Collection<PressOperation> ppoCollection = mapPressOperations.values();
        PressOperation po;
        for (Iterator<PressOperation> itPPO = ppoCollection.iterator(); itPPO.hasNext(); ) {
            po = itPPO.next();
            po.m_bActive = false;
        }
        mapPressOperations.clear();
    }

    /**
     * Registers this handler and its view with the zone list at offset (0,0); it needs both the
     * calculator and the current view.
     */
    private void swipeInit(int keyId) {
        UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
        SwipeCalc swipeCalc = uiBuilder.getSwipeCalc();

        if (currentView != null) {
        }
        if ((swipeCalc != null) && (currentView != null)) {
            swipeCalc.zoneList.addView(this, currentView, 0, 0);
        }
    }

    /**
     * Finds the view for a key number under the TAG_2_VIEW topic; a failed lookup or a result that
     * is not a ViewSK gives null.
     */
    ViewSK getViewByKey(Byte byKey) {
        String strTopic = byKey.toString();
        ViewSK sk = null;
        try {
            sk = (ViewSK) m_additionalInfoProvider.getTopic("TAG_2_VIEW", strTopic);
        } catch (Exception ex) {
        }
        return sk;
    }

    @Override
    boolean hasLongPressJob() {
        return true;
    }

    /**
     * Hides the gesture instructions popup before calling the parent's language(); a failure to
     * hide is only printed.
     */
    @Override
    void language() {
        try {
            m_screenManager.hideView("key.gesture.instructions");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.language();
    }

    /**
     * Hides the gesture instructions popup, then asks the events interface to split the keyboard.
     */
    void splitKeyboard() {
        try {
            m_screenManager.hideView("key.gesture.instructions");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        m_IEvents.splitKeyboard();
    }

    void microphone() {
        m_IEvents.microphone();
    }

    void colorpicker() {
        m_IEvents.colorpicker();
    }

    //start multipoint--------------------------------
    class MotionInfo {
        /**
         * Per-pointer record kept in motionInfoFromID from down to lift; x and y are screen
         * positions clamped to the display, the start values are those of the down, and dX, dY and
         * distance measure travel from it.
         */
        public View m_viewSrc;
        public int ID = 0;
        public float x = 0;
        public float y = 0;
        /**
         * Latest coordinates local to the view the pointer went down on.
         */
        public float xGet = 0;
        public float yGet = 0;
        public int action = 0;
        /**
         * Key the pointer went down on; it is -1 until set, and then serves as the dispatch key
         * for the pointer's later events.
         */
        public int keyNumber = -1;
        public float distance = 0;
        public float dX = 0;
        public float dY = 0;
        public float startX = 0;
        public float startY = 0;
        /**
         * Screen origin of the source view at the down, added to later local coordinates so that
         * positions from different events can be compared.
         */
        public float originalViewX = 0;
        public float originalViewY = 0;


        public String actionToString() {
            String res = "";
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    res = "DOWN";
                    break;
                case MotionEvent.ACTION_UP:
                    res = "UP";
                    break;
                case MotionEvent.ACTION_MOVE:
                    res = "MOVE";
                    break;
                case MotionEvent.ACTION_CANCEL:
                    res = "CANCEL";
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    res = "OUTSIDE";
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    res = "POINTER_DOWN";
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    res = "POINTER_UP";
                    break;
            }
            return res;
        }


        /**
         * Distance from (x, y) to the latest local coordinates, so the point must be given in the
         * same view's coordinates.
         */
        float distanceFrom(float x, float y) {
            float dx = xGet - x;
            float dy = yGet - y;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Copies every field except m_viewSrc, which stays null in the copy.
         */
        @Override
        protected MotionInfo clone() {
            MotionInfo res = new MotionInfo();
            res.action = action;
            res.distance = distance;
            res.dX = dX;
            res.dY = dY;
            res.ID = ID;
            res.keyNumber = keyNumber;
            res.startX = startX;
            res.startY = startY;
            res.x = x;
            res.y = y;
            res.xGet = xGet;
            res.yGet = yGet;
            res.originalViewX = originalViewX;
            res.originalViewY = originalViewY;

            return res;
        }
    }

    /**
     * Static, so all handlers track the same pointers: the index is the pointer ID, and a record
     * exists from its down to its lift. The second array maps a secondary pointer ID to the view
     * it was forwarded to.
     */
    private static SparseArray<MotionInfo> motionInfoFromID = null;
    private static SparseArray<View> motionIdToView = null;
    /**
     * isMultipointGesture is set when a second pointer goes down and cleared when a lift leaves
     * fewer than two; wasMultipointGesture records whether it was set at the last two-to-one lift.
     * While the first is true, updateKeyboardView reschedules itself.
     */
    private static boolean isMultipointGesture = false;
    private static boolean wasMultipointGesture = false;
    static float distanceBetweenPointersInitial = 0;
    /**
     * The tracked pointers that drive the left and right keyboard edges, chosen by start x on each
     * split move.
     */
    MotionInfo moveInfoLeft = null;
    MotionInfo moveInfoRight = null;
    /**
     * Side panel widths in pixels as last computed by updateKeyboardView; -1 before its first run.
     */
    static float leftWidth = -1;
    static float rightWidth = -1;
    Runnable mRelocateKeyboardRunnable = null;


    /**
     * splittingInProgress is set on the first split move and cleared when a pointer lifts with two
     * or fewer tracked; wasInSplitting then blocks key input from the remaining finger until the
     * last one lifts or a fresh single down arrives.
     */
    static boolean splittingInProgress = false;
    static boolean wasInSplitting = false;

    /**
     * Set once the two fingers' summed travel passes the start distance; reset on a lift with two
     * or fewer tracked.
     */
    static boolean splittingDistanceTraversed = false;
    float minimumMultiTouchStartDistance = 5f; //mm, converted to pixels in the constructor
    /**
     * Target keyboard rectangle during a split, written by onTouch on each move and read by the
     * relocation runnable.
     */
    static RectF newKbRect = null;

    static long lastDownTouchTime = 0;

    /**
     * Guards the relocation start so the fake view is shown and the runnable posted once per
     * split.
     */
    static boolean isRunningRelocation = false;
    static boolean firstTimeDrawOnMove = false;


    //end multipoint--------------------------------

    int[] posExtraSymbolMap = new int[]{2, 2, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    public static String[] keysExtraSymbolMapDEQ = new String[]
            {"", "-", "5", "@", "~", "", "", "✏", "", "", "", "", ""};

    /**
     * Set when a lift enters a precise symbol from the partial-press popup, so the long-press path
     * of the same lift skips the tap letter.
     */
    boolean enteredPreciseSymbol = false;

    double m_dMotionRange = 0;

    /**
     * Move values from the raw down point: m_MoveDistance drives distanceMoved and the cancel
     * checks, while m_MoveDx and m_MoveDy drive the keyboard drag of key 5.
     */
    float m_MoveDistance = 0;
    float m_MoveDx = 0;
    float m_MoveDy = 0;

    /**
     * In millimetres until the constructor converts it to pixels.
     */
    double m_CancelAfterMoveDistance = 3;

    /**
     * Swipe state for the first finger: whether the start point is taken, whether the trace left
     * the minimum radius, the screen points collected, the start point, and the key the swipe
     * began on.
     */
    private boolean swipeMarkedInitialPosition = false;
    private boolean swipeMovementValid = false;
    private ArrayList<GesturePoint> currentGesturePoints = null;
    Paint swipePaint = null;
    private GesturePoint swipeStartPoint = null;
    private int swipeStartKeyId = 0;


    boolean resetPath = true;
    int numPathPoints = 0;
    /**
     * Overlay path state: the last point added, in overlay coordinates, and the number of points
     * counted so far.
     */
    float prevPathPointX = 0;
    float prevPathPointY = 0;

    /**
     * Move threshold in pixels, loaded from resources in the constructor.
     */
    private double movementFilter = 0;

    /**
     * Selects which press map and delay a call works on: long_press after 1000 ms, partial_press
     * after 250 ms.
     */
    enum longPress {
        long_press, partial_press
    }

}
