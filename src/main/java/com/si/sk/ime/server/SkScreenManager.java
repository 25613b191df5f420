/*
 * Places the keyboard input method's windows: the main keyboard as one floating popup, or two when
 * split; a fake split pair; bars, menus and dialogs held in the static m_mapHolders by string id;
 * managed custom views embedded in those popups; and the IME window's own height and y. A new
 * UIState arrives at onNewState or display and flows through envelopStateChange into
 * handleNewState. handleNewState converts the state's display percentages to pixels, places the
 * popups and sizes the IME window through arrangeIMEHeight and setIMEPosition, whose target
 * ControlImeWindow keeps re-applying. onConfigurationChange must supply the display size first,
 * and dismiss tears everything down again.
 */
package com.si.sk.ime.server;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.si.sk.ime.server.additional.RemoteTextReplicatorView;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.OverlayViewSK;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.reflected.CallRef;
import utils.reflected.ConfigModel;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.IGetStateDescription;
import utils.reflected.IMapResourceValues;
import utils.reflected.Initial;
import utils.reflected.InjectService;
import utils.reflected.InjectWorker;
import utils.reflected.ListenStateChange;
import utils.reflected.ReflectedClass;
import utils.reflected.creator;
import utils.reflected.propertyRef;
import utils.resources.Utilities;
import utils.resources.resourceSettings;
import utils.resources.roleInView;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import com.si.sk.ime.server.UIUtilities.IVisitView;
import com.si.sk.ime.server.UIUtilities.Visits;
import com.si.sk.ime.server.states.ViewSK;
import android.graphics.Color;
import com.si.sk.ime.server.UIUtilities.VisitInvalidateClass;
import RalveNex.com.CoreAdapter;
import android.graphics.Rect;
import android.os.Handler;
import com.si.sk.ime.server.emoticons.Emoticons;
import android.graphics.Bitmap;
import android.widget.ImageView;
import com.si.sk.ime.server.keyhandlers.GenericKeyHandler;
import utils.reflected.Called;
import utils.reflected.IUnknown;
import android.util.DisplayMetrics;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;
import android.graphics.BitmapFactory;
import java.util.Iterator;
import CyleVel.com.CoreFacade;
import android.annotation.SuppressLint;
import android.widget.HorizontalScrollView;
import CyleVel.com.MotionControlBase;
import CyleVel.com.interactions.Point2D;
import android.view.MotionEvent;
import android.view.WindowManager.LayoutParams;
import java.util.HashSet;

/**
 * Created once through getInstance_ and told of each new UIState through
 * INewStateUpdated.onNewState. Many entry points return early while m_bIsDisplayed is false;
 * display sets that flag and dismiss clears it.
 */
@roleInView(role = "manager")

public class SkScreenManager implements  INewStateUpdated
{
    @resourceSettings
    IMapResourceValues m_IMapSettingsContainer;
    /**
     * Settings map currently in force: either the root container or its entry for the current
     * state. Every Utilities.querySettingsEntry check (relocate, word_list, dialogs, symbols_bar,
     * symbol_row, bottom_bar) reads it, so they all follow the last querySettingsForState call.
     */
    IMapResourceValues m_mapSettingsParams;

    /**
     * Key of the add-word popup in m_mapHolders. BuildPopupsTable registers an empty holder under
     * it and displayAddWordToDictionaryView fills it.
     */
    public static final String       ADD_WORD_TO_DICTIONARY = "addword.to.dictionary";

    /**
     * View manager service used by the remote-cursor pad: accessView supplies the pad's managed
     * view, delegateTouchHere routes touches to it and cancelDelegate ends that routing.
     */
    @InjectService
    IViewManager m_IViewManager;

/*
*  ------ services injected into the screen manager
*/

    @CallRef(callID = "Bitmaps.Sectored.GenerateWH")
    IDynamicAction m_ISectoredBmp;

    /**
     * Executed by callNotifyRestoreVisible after display and after fromIcon. The null check there
     * lets the manager run without this call bound.
     */
    @CallRef(callID = "Calls.ScreenRestored")
    IDynamicAction                       m_IOnRestored;


    /**
     * Display worker. Its getResolution() scales the motion processor's centre radius (30 units)
     * and level (60 units) in display, and the radius again in resetZeroSectorRad.
     */
    @InjectWorker(referenceID = "workers.display")
    IDisplay m_IDisplay;


    /**
     * Call returning a Boolean that is cast directly from exec(). isWatchRound and
     * computeSizeForHalfViewEmbedding use it to switch to round-screen geometry.
     */
    @CallRef(callID = "Calls.ScreenManager.isWatchRound")
    IDynamicAction m_askIsWatchRound;


    /**
     * Executed at the start of every envelopStateChange, before managed views are saved and the
     * new state is laid out. A failure is only printed.
     */
    @CallRef(callID = "Calls.ScreenManager.prepareTyping")
    IDynamicAction              m_prepareTypingArea;


    /**
     * Shared map of ViewSK keys by name. wpStateChange walks its values and invalidates those that
     * report a dependence on the word popups.
     */
    @propertyRef(sharingID = "config.properties.screen_manager.sk_views")
    IDynamicProperty                      m_propMapSkViews;


    /**
     * Shared property holding the IME Window. handleNewState reads it once when m_wndIME is null,
     * setIMEPosition re-reads it on each call, and iconize and arrangeIMEHeight read it directly.
     */
    @propertyRef(sharingID = "config.properties.screen_manager.wndIME")
    IDynamicProperty m_IImeWnd;

    /**
     * Shared property holding the current UIState. Many methods refresh m_uiState from it instead
     * of trusting the last applied state, and init returns early while it is still null.
     */
    @propertyRef(sharingID = "config.properties.uiState")
    IDynamicProperty m_IUIState;

    /**
     * Position setting for the text replicator. The value over_words makes isWordsViewLower true,
     * which puts the replicator above the words view in formatWordsViewForNesting.
     */
    @propertyRef(sharingID = "properties.ScreenManager.rep_pos")
    IDynamicProperty<String> m_propertyReplicatorPos;

    /**
     * Last UIState applied by handleNewState; displayView, setIMEPosition and the weight helpers
     * refresh it as well. dismiss resets it to null, and setIMEPosition reloads it from m_IUIState
     * when it finds it null.
     */
    UIState                      m_uiState;
    /**
     * Docking, tallness, size, mode and split of the last laid-out state, written by
     * keepCriticalStateParams and querySettingsForState. noNeedsToChangeResizeContentViews
     * compares a new state with these to choose the cheap path in onNewState, and ofCompatableMode
     * compares the new mode with m_mode.
     */
    UIState.tallness         m_tallness;
    UIState.size             m_size;
    /**
     * init sets it false and handleNewState sets it true after its first BuildSizesMenuPopups
     * call, so the size-menu holder is rebuilt for the form factor once after each init.
     */
    boolean                  m_buildSizesMenuPopups         = false;
    UIState.docking          m_docking;
    UIState.mode             m_mode;
    UIState.split            m_split;
    /**
     * Four ints in the x, y, width, height order of MultiPopupHolder.getLocationAndSize.
     * handleNewState compares the keyboard's placement with them element by element to decide
     * whether the additional views need a pulse.
     */
    int m_keybPlacement[] = new int[4];

	/**
	 * Deferred runnables keyed by event id. While iconized, onNewState stores a
	 * PosponedStateChange under key 1 (INTERNAL_EVENT_POSPONE_NEW_STATE_ICONIC), and fromIcon
	 * removes and runs it; dismiss clears the map. A later state replaces an earlier one under the
	 * same key, so only one replay happens, and it reads the current state anyway.
	 */
	HashMap<Integer, Runnable> m_mapEventsOccured = new HashMap<>();

    /**
     * Replicator view of the managed view with role remote.text.view, kept whenever that view is
     * displayed or attached.
     */
    RemoteTextReplicatorView m_TextReplicatorView = null;

    /**
     * Display permission for one popup id. displayView refuses an id whose session exists and is
     * closed. An id with no session is allowed there, although getDisplaySessionPermission reports
     * false for it.
     */
    class DisplaySession
    {
        boolean b_displayPermission = true;
    }
    /**
     * Sessions for the INTIALIZATION_NAME_LIST ids, created open by BuildPopupsTable;
     * BuildSizesMenuPopups replaces the size menu's session with a new open one.
     */
    HashMap<String, DisplaySession>  m_mapDisplaySessions = new HashMap<String, DisplaySession>();

    /**
     * Timestamps of the last dismiss and the last display. isStableShowing treats the keyboard as
     * settled only once more than 500 ms have passed since m_lastDisplayTime.
     */
    long m_lastDismissTime = System.currentTimeMillis();
    long m_lastDisplayTime = System.currentTimeMillis();


    static final int INTERNAL_EVENT_POSPONE_NEW_STATE_ICONIC = 1;

    HashMap<String, WindowManager.LayoutParams> m_mapSavedParams = new HashMap<String, WindowManager.LayoutParams>();

    /**
     * Debug switches. DEBUG_OVERLAY gates a log in getOverlayView, and DEBUG_GRAPHICS, which is
     * on, logs bitmap sizes in displaySymbolNavigationView.
     */
    private static final boolean DEBUG              = false;
    private static final boolean DEBUG_DISPLAY      = false;


    private boolean DEBUG_OVERLAY=false;
    private static final boolean DEBUG_IME_HEIGHT=false;
    private static final boolean DEBUG_SIZES=false;
    private static final boolean DEBUG_ANCHOR = false;
    private static final boolean DEBUG_POPUPS = false;
    private static final boolean DEBUG_CANDRAW = false;
    private static final boolean DEBUG_TRAVEL = false;
    private static final boolean DEBUG_ICON = false;
    private static final boolean DEBUG_SIZE = true;
    public static final boolean DEBUG_IME = false;
    private static boolean DEBUG_GRAPHICS = true;

    /**
     * Touch listener of the iconized view, which also stores the icon's last position. iconize
     * creates it when it is null, placing the icon a quarter of the display height up at the
     * keyboard's x. MultiPopupHolder.dismiss clears it, so the next iconize starts from the
     * keyboard again rather than from where the icon was dragged.
     */
    IconTouchListener            m_iconDriver;
    /**
     * Copy of the IME window attributes taken by iconize before it shrinks the window; fromIcon
     * hands it back to setIMEPosition.
     */
    WindowManager.LayoutParams   m_layoutIconize;
    private int                  layout_emoticons;

    LayoutInflater               m_inflater = null;
    /**
     * Display size in pixels, assigned in onConfigurationChange. Until then both values are zero
     * and every percentage-to-pixel conversion yields zero.
     */
    float m_fDisplayHeight = 0;
    float                        m_fDisplayWidth = 0.0F;
    WindowManager                m_WindowManager = null;
    /**
     * Main keyboard. Role 0 is the whole keyboard, or the left half when split, and role 1 is the
     * right half. Role 0's container also holds the words frame above the keyboard frame.
     */
    MultiPopupHolder             m_mainKb = new MultiPopupHolder();
    /**
     * Overlay drawn above a split keyboard. init replaces it with a transparent, non-touchable
     * holder around an OverlayViewSK, and getOverlayView returns its content when the keyboard has
     * two popups.
     */
    PopupHolder                  m_holderOverlay = new PopupHolder();
    /**
     * Second two-popup keyboard built from the builder's fake views. displayFakeSplitView shows it
     * and RelocateKeyboardFakeSplitView moves it.
     */
    MultiPopupHolder             m_fakeSplitView = new MultiPopupHolder();
    /**
     * Whether the bottom bar is used. It is recomputed in several places: from the bottom_bar
     * setting in init and querySettingsForState, from the split in onNewState and handleNewState,
     * and from the builder's bottom-bar view in isBottomBar. In a handleNewState run, the last of
     * these decides.
     */
    boolean                      m_bButtomBar = true;
    /**
     * True when the word list is dynamically aligned and set to stay on the keyboard. It changes
     * the clamping in RelocateKeyboard and the word list's reference y in
     * alignAdditionViewsToKeyboardBounds.
     */
    boolean                      m_bWordListOnTopAlways = false;
    /**
     * Pairwise popup dependencies. removeDependencies detaches and clears them all, and
     * selectPendingThisDependant offers a newly shown holder to each of them.
     */
    List<PairDependence>         m_listPairDependences = new LinkedList<>();
    /**
     * querySettingsForState sets m_bSizeChanged. keepCriticalStateParams sets the docking and
     * tallness flags by comparing with the previous values, and sets them true on the first state,
     * when there is no previous value.
     */
    boolean                      m_bSizeChanged = false;
    boolean                      m_bDockingChanged = false;
    boolean                      m_bTallnessChanged = false;
    /**
     * Whether the text history (the remote text replicator) is shown. It switches the height
     * reserved above split halves between 2 and 1.5 words-view heights, and it also changes the
     * replicator's weights and wordsViewExceeed's factor.
     */
    boolean                      m_bShowTextHistory = true;
    /**
     * Holders shown before a state change. saveManagedViews fills it, and restoreOnStateChange in
     * envelopStateChange's finally block puts them back and clears it.
     */
    List<PopupHolder>            m_listRestore = new LinkedList<>();
    /**
     * Composite dependencies by name. clearCompositeDependencie removes each one and empties the
     * map.
     */
    HashMap<String, CompositeDependecy> m_mapComposits = new HashMap<>();
    /**
     * Managed custom views keyed by role, in insertion order. A later registration under the same
     * role replaces the earlier view.
     */
    LinkedHashMap<String, IUnknownManagedView> m_unknownManagedViews = new LinkedHashMap<>();
    /**
     * Bottom bar, words view and sizes menu heights in pixels. The constructor seeds the first two
     * from the words_view_height dimension, and handleNewState later derives them from the state's
     * percentages.
     */
    protected float              m_fBottomBarHeight = 0.0F;
    protected float              m_fWordsViewHeight = 0.0F;
    protected float              m_fSizesMenuViewHeight = 0.0F;
    /**
     * IME window, set by setIMEWindow, by handleNewState and on each setIMEPosition call.
     */
    Window                       m_wndIME = null;

    /**
     * Vertical offsets measured by CheckForOffset, -1 until measured. RelocateKeyboard adds
     * m_fYPortraitOffsetY into the y it saves, and restoreKeyboard puts the negated offset of the
     * current orientation into the window's y.
     */
    float m_fYLandscapeOffsetY = -1;

    float m_fYPortraitOffsetY = -1.f;
    /**
     * Set by CheckForOffset once it has stored the offset for that orientation.
     */
    boolean                      m_bPortraitOffsetGrabbed = false;
    boolean                      m_bLandscapeOffsetGrabbed = false;
    /**
     * True from the end of display until dismiss. It guards displayView, hideView, relocation and
     * most other calls, and display tests it first, so repeated display calls do nothing while the
     * keyboard shows.
     */
    boolean                      m_bIsDisplayed = false;
    /**
     * Base y of the IME window in arrangeIMEHeight and handleNewState.
     */
    float                        m_fNavigationBarHeight = 0.0F;

    int m_iExpectedIMEUpper = 0; // if wnd resize calculated, this is the upper
    /**
     * Taken from ViewConfiguration.hasPermanentMenuKey in init.
     */
    boolean                      m_bHasPermanentNavigationBar = false;

    /**
     * Bars and lists that ToggleShowKeyboard hides together with the keyboard. They are restored,
     * and the list cleared, when it shows the keyboard again; dismiss also clears the list.
     */
    LinkedList<PopupHolder> m_toggledBarsAndLists = new LinkedList<PopupHolder>();
    /**
     * The LayoutParams most recently passed to setIMEPosition. Its height feeds
     * IMEMAinWndLayoutChanged, arrangeIMEPositionByCallback and the size-menu placement in
     * displayView.
     */
    WindowManager.LayoutParams   m_currentIMEWndParam = null;
    /**
     * Measured window edges, -1 until measured and reset to -1 by onConfigurationChange.
     * m_iDetectedIMELower and m_iDetectedBottomBarLower come from the first layout callbacks.
     * arrangeIMEPositionByCallback derives m_iDetectedIMEBottomOffset from m_iDetectedIMELower,
     * and controlIMEOffsetBecauseNavigationBar uses it once it is not negative.
     */
    int m_iDetectedIMEBottomOffset = -1;
    int                          m_iDetectedBottomBarLower = -1;
    int                          m_iDetectedIMELower = -1;
    /**
     * Cache of the word_list/allign_kb_dynamic setting, refreshed by
     * isWordListDynamicallyAlignedTop.
     */
    private boolean              m_bDynamicallyAlligned = false;
    /**
     * display sets it true only around its onNewState call, so noKeyoardEnvelop does not treat a
     * keyboard that is not yet marked displayed as absent.
     */
    boolean m_bInitialSet = false; // a first loading of current state just prior KB is displayed
    UIState                      m_uiStateSaved = null;
    /**
     * Blocks showing. onNewState returns at once while it is true, and the keyboard and bottom bar
     * are shown only when it is false. display and ToggleShowKeyboard clear it; dismiss and
     * onConfigurationChange set it.
     */
    boolean m_bDontShow = true;
    /**
     * Visitor that builds the nested words view once and inserts it into the keyboard's forWords
     * frame whenever it has no parent; displayView and the replicator code use its views.
     */
    PlaceWordsView               m_placeWordsView = new PlaceWordsView();
    int m_iCollapseState = 0; // 0 = NORMAL (showing the keyboard), 1 COLLAPSED (hidden keyboard)
    /**
     * Enforcer of the IME window's y and height. setIMEPosition stops it and restarts it around
     * each change.
     */
    ControlImeWindow             m_windowController = new ControlImeWindow();
    /**
     * Target height and y that ControlImeWindow keeps re-applying, recorded by setIMEPosition.
     */
    int                          m_h = 0;
    int                          m_y = 0;
    WindowManager.LayoutParams   m_imeParams = null;
    HashMap<String, PopupHolder> m_mapAdditionalViews = new HashMap<>();
    /**
     * Managed views captured by keepAdditionalViews and redisplayed by restoreViews.
     */
    List<IUnknownManagedView>    m_listSave = new LinkedList<>();
    /**
     * Operation lock bits. Bit 1 makes the two-argument RelocateKeyboard return without moving the
     * keyboard.
     */
    int                          m_iLock = 0;
    /**
     * Saved layouts by id. savePositions stores the main keyboard under mainKb and each shown
     * holder under its id, displayView stores the symbol row under symbol_row while iconized, and
     * restoreFromSave applies the layouts and clears them.
     */
    LinkedHashMap<String, ViewGroup.LayoutParams[]> m_mapSaved = new LinkedHashMap<>();
    /**
     * Key tags whose views bound the remote cursor pad's horizontal extent in
     * getRemoteCursorEmbedRectangle.
     */
    int[]                        LETTER_KEYS = {0, 1, 2, 3, 4, 7};
    int[]                        FUNC_KEYS = {5, 6};

    /**
     * Display jobs keyed by managed-view role. doPosponedDisplay runs and clears them once the
     * keyboard shows, and MultiPopupHolder.dismiss clears them too. A job for a role replaces the
     * previous one.
     */
    HashMap<String,Runnable> m_queueDisplay = new HashMap<>();
    /**
     * Wait popup shown by bePatient and dismissed by thanksForPatience, which dismiss calls first.
     */
    PopupHolder                  m_loadingBePatient = new PopupHolder();

    Context                     m_Context;
public static final String KB_ID=ApplicationConfigData.ScreenManagerConstants.KB_PUPUP_ID;
/**
 * The same string is the callID of wordsViewExceeed.
 */
public static final String WORDS_VIEW_EXCEED="ScreenMananger.exceed";

    /**
     * Singleton instance created by getInstance_. The static isPrecise and
     * getPreciseMiniHalfKBMode read the static m_mapHolders instead of this instance.
     */
    static SkScreenManager sm_theInstance = null;


    /**
     * Popup ids that removeViewsShouldBeRemoved dismisses at every envelopStateChange.
     */
    static String[] REMOVE_ON_STATE_CHANGE={
            "symbol.min.half.view", "key.gesture.instructions"
    };

    /**
     * Ids of the popups inflated by BuildPopupsTable, parallel to RESOURSE_IDS: entry i of one
     * belongs to entry i of the other. The order also drives the placement loops and the dismiss
     * loops of displayView and ToggleShowKeyboard.
     */
    private static String[]       INTIALIZATION_NAME_LIST        = {
            "bottom.bar",
            "keyboard.size.menu",
            "word.list",
            "bar.symbols",
            "features.menu",
            "words.grid"
    };

    /**
     * Layouts for INTIALIZATION_NAME_LIST in the same order. The array is static and mutable:
     * BuildSizesMenuPopups overwrites the size menu's entry, index 1, with the watch or phone
     * layout, and the change persists for later BuildPopupsTable calls.
     */
    private static int[]     RESOURSE_IDS                   = { R.layout.bottom_bar,
            R.layout.sizes_menu,
            R.layout.words_view,
            R.layout.symbols_layout,
            R.layout.feature_menu,
            R.layout.words_view_grid};

    /**
     * A quarter inch; iconize sizes the icon with the same 0.25 factor on the screen dpi.
     */
    static final float         ICON_SIDE_OF_INCH              = 0.25f;

    /**
     * All popup holders by id. The map is static so the static isPrecise and
     * getPreciseMiniHalfKBMode and the icon listener can reach it, and the LinkedHashMap keeps
     * registration order for the loops that walk it. tryAttachCustomManagedView also adds holders
     * under managed-view roles.
     */
    static LinkedHashMap<String, PopupHolder> m_mapHolders                   = new LinkedHashMap<String, PopupHolder>();

    private static int DELTA = -5;

    /**
     * Column weights saved before the precise half keyboard narrows the layout, kept separately
     * for docked and free layouts and for their emoticon variants. isValid marks a stored set, and
     * the store methods fill a set only when all its weights are positive.
     */
    private static MiniKbWeights m_miniKeyboardWeights = new MiniKbWeights();
    private static MiniKbWeights m_miniFreeKeyboardWeights = new MiniKbWeights();
    private static MiniKbWeights m_miniKeyboardEmoticonWeights = new MiniKbWeights();
    private static MiniKbWeights m_miniFreeKeyboardEmoticonWeights = new MiniKbWeights();

    /**
     * Popup ids used as keys of m_mapHolders. Much of the code repeats these strings as literals,
     * so a changed value must also be changed at those places.
     */
    public static final String    BOTTOM_BAR                = "bottom.bar";
    public static final String    KEYBOARD_SIZE_MENU        = "keyboard.size.menu";
    public static final String    WORD_LIST                 = "word.list";
    public static final String    REMOTE_SELECT_VIEW        = "remote.select.view";
    public static final String    MAIN_WORD_FLAT_VIEW       = "symbol.mainword_flat.view";

    public static final String     WORD_GRID       = "words.grid";
    public static final String     SYMBOLS_BAR               = "bar.symbols";
    static public final String     SETTINGS_MENU             = "settings.menu";

    public static final String     FEATURES_MENU             = "features.menu";

    public static final String    PARTIALPRESS_SYMBOLS = "partialpress.symbols";
    public static final String    LONGPRESS_SYMBOLS= "longpress.symbols";
    public static final String    SYMBOLS_DIRECTION_NAVIGATE= "symbol.navigate.view";
    /**
     * Prefixed with the class's toString, which starts with the word class followed by the full
     * name, so the id cannot collide with the plain dotted ids.
     */
    public static final String    RESTORE_FROM_TO_NORMAL = SkScreenManager.class.toString() +
                                                                   "restore.normal";


    public static final String KEY_GESTURES_INSTRUCTIONS = "key.gesture.instructions";
    public static final String PRECISE_HALF_MINI_KB = "symbol.min.half.view";
    public static final String ICON__VIEW = "iconized.view";
    public static final String SYMBOL_ROW = "symbol.row";

    public static final String MINI_RESTORE_KEY_10 = SkScreenManager.class.toString()+ "restore.key_10";

    /**
     * Key and value of the dialogs setting that lets the long-press, add-word and grid popups
     * overlap the keyboard.
     */
    public static final String DIALOGS_KEY = "dialogs";
    public static final String DIALOGS_OVERLAP_KB = "overlap_kb";

    // settings keys and values
    static final String BOTTOM_BAR_KEY = "bottom_bar";
    /**
     * Setting keys and values passed as (key, value) to Utilities.querySettingsEntry, whose
     * boolean result the code reads as whether the key holds that value. Several call sites repeat
     * these strings as literals.
     */
    static final String BOTTOM_BAR_NONE = "none";
    static final String CONFIG_KEY_SYMBOLS_BAR = "symbols_bar";
    static final String CONFIG_VALUE_NEVER = "never";
    static final String IME_HEIGHT = "ime_height";
    static final String MAIN_WORD_FLAT_ENTRY = "main_word_flat";
    /**
     * Tag key under which a holder keeps its managed view; hideReturnShownHolders and
     * restoreTheseDismissedHolders read it as a literal.
     */
    static final String MANAGED_VIEW_TAG = "tag.mamaged.view";
    static final String RELOCATE_KEY = "relocate";
    static final String RELOCATE_NEVER = "never";
    static final String REPLICATOR_OVER_WORDS = "over_words";
    static final String SYMBOL_ROW_KEY = "symbol_row";
    static final String WL_ALLIGN_KB_DYNAMIC = "allign_kb_dynamic";
    static final String WORDS_VIEW_LAYOUT_CONTAINER = "forWords";
    static final String WORD_LIST_BOTTOM_ALWAYS = "bottom_always";
    static final String WORD_LIST_KEY = "word_list";
    static final String WORD_LIST_ON_KB_ALWAYS = "on_kb_always";


   /**
    * Private, so instances come from getInstance_. The constructor sets only the inflater, the
    * window manager and the initial heights; the injected fields are filled outside it, and init
    * runs later.
    */
   private SkScreenManager(Context context) {

        m_Context = context;
        m_inflater = (LayoutInflater) m_Context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);


        {
            // The dimension is truncated to whole pixels. The bottom bar starts at the words view
            // height, and init zeroes it when the bottom_bar setting is none.
            m_fBottomBarHeight=(int)m_Context.getResources().getDimension(R.dimen
                    .words_view_height);

            m_fWordsViewHeight = m_fBottomBarHeight;
            m_fSizesMenuViewHeight = (int)m_Context.getResources().getDimension(R.dimen.sizesmenu_view_height);
        }
        m_WindowManager = (WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE);

    }

/**
 * Prefix of the state-specific settings entry. Combined with the id from keepCriticalStateParams
 * it yields keys such as manager_mini.
 */
static final String     RESOURCE_QUERY_PREFIX      = "manager_";

    /**
     * Shows the word list through displayView. Any exception, including wrong_id, is printed and
     * swallowed.
     */
    public void createWordListView() {
        try {
            displayView( WORD_LIST);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Invalidates the leaf views collected by MultiPopupHolder.traverseSubviews, and only while
     * the keyboard is displayed.
     */
    public void refreshMainViews() {
        if (isShowing())
            m_mainKb.invalidateContent();
    }



    /**
     * Removes the position callbacks and layout links of every composite, then empties the map.
     */
    void clearCompositeDependencie() {
        Set<Map.Entry<String, CompositeDependecy>> set = m_mapComposits.entrySet();
        for (Map.Entry<String, CompositeDependecy> entry : set) {
            entry.getValue().remove();
        }
        m_mapComposits.clear();
    }

    /**
     * Calls stop on each registered managed view. A failure in one is printed and the loop goes on
     * with the next. The views stay registered in m_unknownManagedViews.
     */
    void stopUnknownManagedViews(boolean bFinally) {

    Collection<IUnknownManagedView> collManaged = m_unknownManagedViews.values();
    for ( IUnknownManagedView IView : collManaged) {
        // the remote text view is kept alive unless stopping finally
        if (!bFinally
                && IView.getRole().equals("remote.text.view"))
        {
            continue;
        }
        try {
            IView.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

    /**
     * Passes the same y offset to the FloatingView of every holder in m_mapHolders, shown or not.
     */
    void setOffsetInFloatingViews(int iOffsetY) {
        Set<Map.Entry<String, PopupHolder>> entriesHolder = m_mapHolders.entrySet();
        for ( Map.Entry<String, PopupHolder> entry :   entriesHolder) {
            PopupHolder holder = entry.getValue();
            holder.setOffsetY(iOffsetY);
        }
    }

    @ListenStateChange
    void handleStateChanged(IGetStateDescription stateDescription) {
    }

    /**
     * Builds the key from the state's mode alone, so states that differ only in size or docking
     * share it.
     */
    String keyFromState(UIState state) {
        UIState.mode _mode = state.getMode();
        String                     strKey = "" + _mode.toString();
        return strKey;
    }


    /**
     * Returns {keyboard weight, words weight} for dividing the main container. Defaults are 80/20,
     * or 75/25 on a round watch; the keydesk2wlist config overrides them. Example: config [70]
     * gives 70 and 30, or 29 when the symbol row shows, since that deduction applies only when the
     * config exists. If the second value fails to parse, the first stays applied and the words
     * weight keeps its default, so [70, x] gives 70 and 20.
     */
    float[] lookupKeyboard2wordsRatio() {
        float fkbWeight = 80;
        if (isWatchRound(false))
            fkbWeight= 75;

        float fWordsWeight =100-fkbWeight;
        String[] prop = SKApplication.getInstance().getUIStateBuilder().getConfigParameters
                ("keydesk2wlist");
        if (prop != null) {
            try {
                fkbWeight = Float.parseFloat(prop[0]);
                if (prop.length>1) {
                    fWordsWeight = Float.parseFloat(prop[1]);
                }
                else  {
                fWordsWeight = 100- fkbWeight;
                }
            } catch (Exception exc) {
                ;
            }
            if (UrgentSharedData.isShowSymbolRow)
                fWordsWeight-=1;
        }
        return new float[]{fkbWeight, fWordsWeight};
    }

    /**
     * Rebuilds the size-menu holder for the form factor. It finds the menu's index in
     * INTIALIZATION_NAME_LIST, swaps in the watch or phone layout when the state_parameters config
     * says so, inflates a new holder and opens a new display session for it. The new holder
     * replaces BuildPopupsTable's, and its m_strKey keeps the default. Any exception is printed,
     * and the loop ends at the menu's entry either way.
     */
    private void BuildSizesMenuPopups() {
        int index = 0;
        for (String sID : INTIALIZATION_NAME_LIST) {
            if (!sID.equals(KEYBOARD_SIZE_MENU)) {
                index++;
                continue;
            }
            try {

                UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
                if (uiBuilder != null) {
                    String[] currentConfig =
                            uiBuilder.getConfigParameters("state_parameters");
                    // the sizes menu layout depends on the form factor
                    if (currentConfig != null) {
                        // Only the first config value is tested. Other form factors keep the
                        // layout already in RESOURSE_IDS.
                        if (currentConfig[0].equals("watch"))
                            RESOURSE_IDS[index] = R.layout.sizes_menu_watch;
                        else
                        if (currentConfig[0].equals("phone"))
                        RESOURSE_IDS[index] = R.layout.sizes_menu_phone;
                    }
                }

                PopupHolder holder = new PopupHolder();
                holder.Init(RESOURSE_IDS[index]);
                m_mapHolders.put(sID, holder);
                m_mapDisplaySessions.put(sID, new DisplaySession());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
    }

    /**
     * Wraps the view, detached from any previous parent, in a new match-parent FrameLayout with
     * the given margins. The returned frame has no layout params of its own yet.
     */
    public FrameLayout envelopView
            (

                    View view,
                    int iLeftParams,
                    int iTopParams,
                    int iRightParams,
                    int iBottomParams) {
        // wraps the view in a full-size frame with the given margins
        FrameLayout fl = new FrameLayout(m_Context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = iLeftParams;
        params.rightMargin = iRightParams;
        params.topMargin = iTopParams;
        params.bottomMargin = iBottomParams;
        ViewGroup vRoot=(ViewGroup)view.getParent();
        if (vRoot!=null) {
            vRoot.removeView(view);
        }
        fl.addView(view, params);
        fl.setVisibility(View.VISIBLE);
        return fl;

    }


    /**
     * Creates a holder for each INTIALIZATION_NAME_LIST id with its inflated layout and an open
     * display session. It then adds empty holders for the ids whose content is built on demand.
     * Running it again replaces all these entries with fresh holders.
     */
    private void BuildPopupsTable() {
        int index = 0;
        for (String sID : INTIALIZATION_NAME_LIST) {
            PopupHolder holder = new PopupHolder();
            holder.m_strKey = sID;
            holder.Init(RESOURSE_IDS[index]);
            m_mapHolders.put(sID, holder);
            index++;
            m_mapDisplaySessions.put(sID, new DisplaySession());
        }

        // These holders start without content, which their display methods create lazily; two of
        // them use a passive FloatingView.
        m_mapHolders.put(LONGPRESS_SYMBOLS, new PopupHolder());
        m_mapHolders.put(PARTIALPRESS_SYMBOLS, new PopupHolder());
        m_mapHolders.put(KEY_GESTURES_INSTRUCTIONS, new PopupHolder());
        m_mapHolders.put(ADD_WORD_TO_DICTIONARY, new PopupHolder());
        m_mapHolders.put(SYMBOLS_DIRECTION_NAVIGATE,
                         new PopupHolder(new FloatingView(FloatingView.specialTypes.passive,m_WindowManager)));

        m_mapHolders.put(PRECISE_HALF_MINI_KB, new PopupHolder());
        m_mapHolders.put(MAIN_WORD_FLAT_VIEW,
                         new PopupHolder(new FloatingView(FloatingView.specialTypes.passive,m_WindowManager)));

        m_mapHolders.put(ICON__VIEW, new PopupHolder());
        m_mapHolders.put(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE, new PopupHolder());
    }


    /**
     * Runs after injection. It reads the UI state first; when none is available yet, it calls
     * ConfigModel.reinitAfter with UIStateBuilder and returns, leaving everything below undone. An
     * exception while reading is ignored, and setup then continues.
     */
    @Initial(strPropertiesID = "")
    void init() {
        UIState stateCurrent =null;
        try {
        stateCurrent=(UIState) m_IUIState.get();
        if (stateCurrent==null) {
            ConfigModel.reinitAfter(UIStateBuilder.class);
            return;
        }
    } catch (Exception ex) {

        }
        // The bottom bar is off when the bottom_bar setting is none, and its height then becomes
        // zero.
        m_bButtomBar=!
        Utilities.querySettingsEntry(m_mapSettingsParams,BOTTOM_BAR_KEY,
                                     BOTTOM_BAR_NONE);
        if (!m_bButtomBar) m_fBottomBarHeight=0;
        Log.d("screenmanager","build popups");
        // A failure while building holders is logged and setup continues, leaving m_mapHolders
        // partly filled.
        try {
            BuildPopupsTable();
        }
        catch(Exception e) {
            Log.d("screenmanager","build popups exc="+e.toString());
        }
        Log.d("screenmanager","build popups exc=>");
        Resources      resources = m_Context.getResources();
        // Looks up the platform's navigation bar height by resource name in the android package; 0
        // means the name was not found.
        int                  resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
                                                                  "android");
        if (resourceId > 0) {
            m_fNavigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        m_fNavigationBarHeight=0; // the navigation bar height is deliberately ignored
        m_bHasPermanentNavigationBar = ViewConfiguration.get(m_Context).hasPermanentMenuKey();
        m_holderOverlay = new PopupHolder();
        m_holderOverlay.m_contentView = new OverlayViewSK(m_Context);

        // The overlay is transparent and not touchable, so touches pass through to the keyboard
        // below it.
        int overlayFlags= m_holderOverlay.getFlags();
        m_holderOverlay.setFlags(overlayFlags|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        m_holderOverlay.setTransparent(true);

        // From here on the settings map is the injected root, until querySettingsForState selects
        // a state-specific entry.
        m_mapSettingsParams=m_IMapSettingsContainer;

        m_fakeSplitView = new MultiPopupHolder();
        try {
            // Failures are logged under sk_fatal_error with the stack trace, and init still
            // completes.
            querySettingsForState();
        } catch (Exception ex) {

            String strAdbMessage=String.format("?!  exception \n %s\n See stack \n", ex.getMessage());
            Log.d ("sk_fatal_error", strAdbMessage);
            ex.printStackTrace();
        }

        // Forces handleNewState to rebuild the size-menu holder on its next run.
        m_buildSizesMenuPopups=false;
    }

    WindowManager.LayoutParams proposeLayoutParametersToJustUpdate() {
        return null;
    }


    /**
     * Re-reads the current UIState, records its critical parameters and selects its settings
     * entry: manager_<size>, or manager_mini for a free keyboard, falling back to the root map. It
     * then recomputes the bottom-bar switch and the word-list-on-top flag from the chosen map.
     * With no state yet, it hands over to ConfigModel and returns before touching the flags.
     */
    public void querySettingsForState() {
        try {
            UIState stateCurrent =(UIState) m_IUIState.get();
            if (stateCurrent==null) {
                ConfigModel.reinitAfter(UIStateBuilder.class);
                return;
            }

            // Marks a size change on every call; the size itself is not compared.
            m_bSizeChanged=true;

            // settings specific to the current state, falling back to the defaults
            m_size = stateCurrent.getSize();
            // m_size must be assigned first, since keepCriticalStateParams builds the id from it.
            String strStateID = keepCriticalStateParams(stateCurrent);
            String query = RESOURCE_QUERY_PREFIX + strStateID;
            IMapResourceValues             IRes =
                    m_IMapSettingsContainer.getEntry(query);
            if (IRes != null) {
                m_mapSettingsParams = IRes;
            }
            else {
                m_mapSettingsParams = m_IMapSettingsContainer;
            }
        } catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper) {
            callExceptionWrapper.printStackTrace();
        }

        m_bButtomBar=!
                Utilities.querySettingsEntry(m_mapSettingsParams,BOTTOM_BAR_KEY,
                        BOTTOM_BAR_NONE);
        if (!m_bButtomBar) m_fBottomBarHeight=0;
        m_bWordListOnTopAlways = isWordListDynamicallyAlignedTop();
    }

    /**
     * Returns the id for the settings query: the size name, or mini whenever the docking is free.
     * It also records docking, tallness, mode and split as the last applied state and sets the
     * change flags. Example: going from docked to free sets m_bDockingChanged true and returns
     * mini whatever the size.
     */
    public String keepCriticalStateParams(UIState p_uiStateCurrent)
    {

        String strStateID=m_size.toString();
        if (p_uiStateCurrent.getDocking().equals(UIState.docking.free))
        {
            strStateID="mini";
        }
        if (m_docking != null) {
            if (p_uiStateCurrent.getDocking().equals(m_docking))
                m_bDockingChanged = false;
            else
                m_bDockingChanged = true;
        } else
            m_bDockingChanged = true;
        m_docking = p_uiStateCurrent.getDocking();

        if (m_tallness != null) {
            if (p_uiStateCurrent.getTallness().equals(m_tallness))
                m_bTallnessChanged = false;
            else
                m_bTallnessChanged = true;
        } else
            m_bTallnessChanged = true;
        m_tallness = p_uiStateCurrent.getTallness();

        m_mode=p_uiStateCurrent.getMode();
        m_split = p_uiStateCurrent.getSplit();

        return strStateID;
    }


    @creator(configProperties = "prop.context")
    private static SkScreenManager getInstance_(Context ctx) {
        if (sm_theInstance == null) {
            sm_theInstance = new SkScreenManager(ctx);
        }

        return sm_theInstance;
    }
    /**
     * Tears the keyboard down once an IME window is known. It hides the word list, drops
     * dependencies and shrinks the window to one pixel. It then marks the keyboard not displayed,
     * forgets the state, dismisses every holder plus the keyboard, overlay and fake split popups,
     * stops all managed views and the window enforcer, and blocks showing. The postponed events
     * and the wait popup are cleared in any case.
     */
    public void dismiss() {
        m_mapEventsOccured.clear();
        thanksForPatience("dismiss");
        if (m_wndIME != null) {
            try {
                // The word list is hidden while m_bIsDisplayed is still true, because hideView
                // returns early otherwise.
                hideView(WORD_LIST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            removeDependencies();
            WindowManager.LayoutParams params = m_wndIME.getAttributes();
            // A height of one pixel keeps the window present but empty, and setIMEPosition records
            // it as the new target.
            params.height = 1;
            setIMEPosition(params, "dismiss");
            m_bIsDisplayed = false;
            m_uiState=null;
            m_toggledBarsAndLists.clear();
            Set<Map.Entry<String, PopupHolder>> set = m_mapHolders.entrySet();
            for (Map.Entry<String, PopupHolder> entry : set) {
                PopupHolder holder = entry.getValue();
                holder.dismiss(entry.getKey(), "d4");
                // Pending view restore jobs are dropped, so nothing reappears after the dismiss.
                holder.m_restoreViewJob=null;
            }
            // true also stops the remote text view, which a state change keeps running.
            stopUnknownManagedViews(true);

            m_mainKb.dismiss();
            m_holderOverlay.dismiss("holder", "d2");
            m_fakeSplitView.dismiss();
            m_windowController.stop();
            m_bDontShow=true;
        }
    }

    /**
     * Replays a state change that arrived while iconized. It reads the state current at run time
     * rather than the queued one, and forces a view change.
     */
    class PosponedStateChange implements Runnable {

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
     * Returns the holder's content view, or null when the id has no holder; the resulting
     * exception is caught and printed.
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
     * Sets a touch listener on the holder's content. An unknown id or missing content is printed,
     * not thrown.
     */
    public void setOnTouchListener(String sID, View.OnTouchListener touchListener) {
        try {
            PopupHolder popup = m_mapHolders.get(sID);
            popup.m_contentView.setOnTouchListener(touchListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves a floating keyboard to (fX, fY), in pixels from the top left, clamped to the display,
     * and saves it as percentages with y measured up from the bottom. Docked keyboards, the lock
     * and the relocate=never setting leave it in place. Example on 1080x1920, keyboard 50% by 30%
     * (540x576), bars 100 px, portrait free: x 700 clamps to 540, and y 1300 clamps to
     * 1920-100-100-576 = 1144. The saved y is 1920-(1144+576)-100 plus the portrait offset.
     */
    public void RelocateKeyboard(float fX, float fY) {

        if (!m_bIsDisplayed) return;

        if (m_uiState == null) return;
        // relocation locked
        if ((m_iLock & 1) > 0) return;

        boolean bNever = Utilities.querySettingsEntry(m_mapSettingsParams, "relocate", "never");

        if (bNever) return;

        if (!m_uiState.getDocking().equals(UIState.docking.docked)) {

            float fWKeyb = (m_uiState.getWidth() * m_fDisplayWidth) / 100;
            float fHKeyb = (m_uiState.getHeight() * m_fDisplayHeight) / 100;

            // keep the keyboard inside the display bounds
            if ((fX + fWKeyb) > m_fDisplayWidth) {
                fX = m_fDisplayWidth - fWKeyb;
            }

            if (fX < 0)
                fX = 0;
            if (fY < 0)
                fY = 0;

            // The strip kept free below a portrait free keyboard is the words view height, or
            // nothing when the word list sits on the keyboard.
            float bottomLimit = m_fWordsViewHeight;
            if(m_bWordListOnTopAlways)
                bottomLimit = 0;

            float fYHeightLimit = m_fDisplayHeight - m_fBottomBarHeight;
            if (m_uiState.getOrientation().equals(UIState.orientation.portrait) && m_uiState.getDocking().equals(UIState.docking.free)) {
                fYHeightLimit = m_fDisplayHeight - m_fBottomBarHeight - bottomLimit;
            }

            if ((fY + fHKeyb) > fYHeightLimit) {
                fY = fYHeightLimit - fHKeyb;
            }


            // y is saved measured from the bottom
            float fYToSave = (m_fDisplayHeight - (fY + fHKeyb) - m_fBottomBarHeight) + m_fYPortraitOffsetY;

            // Percent of the display: 540 px of 1080 becomes x 50. The state builder then saves
            // the state; a save failure is printed and the move still happens.
            m_uiState.setX(100 * fX / m_fDisplayWidth);
            m_uiState.setY(100 * fYToSave / m_fDisplayHeight);

            Log.d("proposed", String.format("x %f y %f", m_uiState.getX(), m_uiState.getY()));

            try {
                SKApplication.getInstance().getUIStateBuilder().save();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the role-0 popup is moved; the dependent bars are realigned afterwards.
            m_mainKb.moveTo(0, (int) fX, (int) fY);

            alignAdditionViewsToKeyboardBounds();

        }
    }


    /**
     * Moves and resizes a floating keyboard, saving x, y, width and height as display percentages.
     * Unlike the two-argument form it ignores the lock, the relocate setting and the
     * word-list-on-top flag, and it reserves the words view height below a portrait free keyboard.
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

                // A single popup takes the whole rectangle.
                if (m_mainKb.m_popups.size() == 1)
                    m_mainKb.moveTo(0, (int) fX, (int) y, (int) fWKeyb, (int) fHKeyb);

                // A split keyboard keeps its halves at their panel widths, given in percent of the
                // display width. With 30% panels on a 1080 px display each half is 324 px. For a
                // keyboard at x 100 and 800 px wide, the left half starts at 100 and the right
                // half at 900-324 = 576, so it ends flush with the keyboard.
                if (m_mainKb.m_popups.size() == 2) {
                    float popupWidth = m_fDisplayWidth;
                    float fHLeftAbsoluteInDisplay = -1;
                    float fHRightAbsoluteInDisplay = -1;

                    fHLeftAbsoluteInDisplay = m_uiState.getLeftPanelWidth();
                    fHRightAbsoluteInDisplay = m_uiState.getRightPanelWidth();

                    // A negative panel width means none is set, and then neither half moves.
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
     * Same clamping and saving as the four-argument RelocateKeyboard, applied to the fake split
     * pair. Only a two-popup fake view is moved, and the bars are then realigned to it.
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


    /**
     * Whether the word list follows the keyboard's position, according to the
     * word_list/allign_kb_dynamic setting.
     */
    boolean isWordListDynamicallyAligned() {

        boolean bDynamicAllignment = Utilities.querySettingsEntry(m_mapSettingsParams, "word_list", "allign_kb_dynamic");
        return bDynamicAllignment;

    }

    /**
     * True only when the word list is both dynamically aligned and set to stay on the keyboard.
     * The first part is cached in m_bDynamicallyAlligned.
     */
    boolean isWordListDynamicallyAlignedTop() {

        m_bDynamicallyAlligned = Utilities.querySettingsEntry(m_mapSettingsParams, "word_list", "allign_kb_dynamic");
        return m_bDynamicallyAlligned && Utilities.querySettingsEntry(m_mapSettingsParams, "word_list", "on_kb_always");
    }


    /**
     * Hides the shown managed popups and shows them again, which places them against the
     * keyboard's new position.
     */
    private void pulseAdditionalViews() {

        LinkedList<PopupHolder> listActive = hideReturnShownHolders();

        restoreTheseDismissedHolders(listActive);
    }

    /**
     * Redisplays dismissed holders in two passes. The first pass redisplays managed views that are
     * not top-most, and redisplays holders without a managed view by their stored id; those
     * entries are then removed from the list. What is left are the top-most managed views, which
     * the second pass shows last so they end up above the rest.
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
     * Scans the shown holders other than the bottom bar. Holders without a managed view are only
     * tagged with their id and left shown. Holders with one are dismissed and returned for
     * restoreTheseDismissedHolders to show again.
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


    /**
     * Re-places the shown bars of INTIALIZATION_NAME_LIST around the keyboard's bounding box, then
     * asks each dependent holder's source for its placement; nothing happens while the keyboard is
     * hidden. Portrait, or a word list on top, aligns the bars to the keyboard's x and width.
     * Landscape spans them across the display and leaves the word list, grid and symbol bar alone.
     */
    private void alignAdditionViewsToKeyboardBounds() {

        // verticalRef is declared outside the loop, so an id for which no rule sets it reuses the
        // value left by the previous id.
        float verticalRef = 0;
        if (m_mainKb.isShown()) {

            int locations[] = m_mainKb.getLocationAndSize();

            if (m_uiState.getOrientation().equals(UIState.orientation.portrait) || m_bWordListOnTopAlways) {

                float oDif = m_fWordsViewHeight;
                float horizontalRef = locations[0];
                float brickWidth = locations[2];

                for (String strName : INTIALIZATION_NAME_LIST) {

                    if (strName.equals("bottom.bar")) continue;

                    // For a free keyboard the word list, grid and symbol bar sit on the bottom
                    // bar's top edge, or on the keyboard's top edge when the word list stays on
                    // the keyboard.
                    if (this.m_uiState.getDocking().equals(UIState.docking.free))
                        if (strName.equals("word.list") || strName.equals("words.grid") || strName.equals("bar.symbols")) {
                            verticalRef = m_fDisplayHeight - m_fBottomBarHeight;
                            if(m_bWordListOnTopAlways)
                                verticalRef = locations[1];
                        }

                    // With the keyboard collapsed, the word list drops to the bottom bar's top
                    // edge.
                    if (strName.equals("word.list")) {
                        if (this.m_iCollapseState == 1) {
                            verticalRef = m_fDisplayHeight - m_fBottomBarHeight;
                        }
                    }

                    PopupHolder holder = m_mapHolders.get(strName);
                    if (holder.m_popup.isShown()) {
                        if (strName.equals("words.grid")) {
                            // The grid sits one words-view height below the reference.
                            verticalRef -= this.m_fWordsViewHeight;
                        }
                        if (holder.m_popup.m_iGravityV == Gravity.TOP && strName.equals("word.list")) {
                            // A top-gravity word list uses its distance from the display bottom: a
                            // keyboard top at 1200 on a 1920 px display gives 720.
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

            // Dependants listed on the keyboard ask their source view for a placement derived from
            // the keyboard's location and size.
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


    /**
     * Realigns the shown bars to the fake split view's bounding box. In portrait each bar starts
     * from the fake view's top and is converted to a distance from the display bottom; free
     * docking puts the word list, grid and symbol bar on the bottom bar. In landscape only the
     * menus move, and y is converted only for top gravity. Width and height are passed as -1.
     */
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

    /**
     * Entry point for a new UI state. It does nothing while showing is blocked, and while iconized
     * it queues the change for fromIcon. A state equal to the last in docking, mode, tallness and
     * size, when not forced, only gets a redraw and a window resize. Any other state goes through
     * envelopStateChange.
     */
    @Override
    public void onNewState(UIState state, boolean bViewChanged) {

        if (m_bDontShow) return;

        // On the cheap and iconized paths this is the bottom-bar switch the finally block tests,
        // so a state that is not split dismisses the bottom bar there. handleNewState recomputes
        // the switch on the full path.
        m_bButtomBar = state.getSplit().equals(UIState.split.split);

        Log.d("screen_manager", String.format(" state %s curr mode %s", state.toString(), String.valueOf(m_mode)));

        try {
            // isIconized also counts the remote cursor pad as iconized.
            if (isIconized()) {
                // apply the state once the keyboard is shown again
                m_mapEventsOccured.put(1, new PosponedStateChange());
                return;
            }

            if (!bViewChanged && noNeedsToChangeResizeContentViews(state)) {

                Log.d("screen_manager", "on new state no resize");

                // Nothing is re-placed: the shown popups are only redrawn, the critical values
                // refreshed and the window resized.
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

            // Runs after both paths and after the iconized return, but not after the m_bDontShow
            // return, which lies outside the try.
            if (!m_bButtomBar) {

                m_mapHolders.get("bottom.bar").dismiss("common", "common");
                refreshThisClassViews(ViewSK.class);
            }

            // Rendering uses m_uiState, which the full path has set to the new state and the other
            // paths leave unchanged.
            updateRendering(m_uiState);

            controlRenderingDetails(state);
        }

    }

    void controlRenderingDetails(UIState state) { // colors emoticon zones or balances the column weights

        // Emoticons mode paints the zone layout and the emoticon-tagged groups with the key color.
        // special1 and special2 balance the two symbol columns by weight: a longest symbol string
        // of 3 characters on the left and 1 on the right gives weights 3 and 1.
        UIState.mode m = state.getMode();

        if (m.equals(UIState.mode.emoticons)) {

            try {
                // paint color of emoticons
                Visits.traversalVisit(this.m_mainKb.kbEnvelop, new VisitRenderEmoticons());
            } catch (Exception e) {
            }

        } else if (m.equals(UIState.mode.special1) || m.equals(UIState.mode.special2)) {

            // Collects the layout_1 and layout_2 columns and, for the ViewSK children of each, the
            // longest symbol string; those lengths become the column weights.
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

    /**
     * Visitor that gives the keyboard's key color to the zones layout and to any view group tagged
     * with a string containing emoticon. A color of 0 leaves the background alone. The visitor
     * never asks to stop.
     */
    class VisitRenderEmoticons implements IVisitView<Void> {

        boolean m_bFinish = false;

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

                        if (iColor != 0)
                            v.setBackground(new ColorDrawable(iColor));
                    }
                }

            }
            return null;
        }

        public boolean finished() {
            return m_bFinish;
        }
    }

    /**
     * Applies a state that needs relayout. In order it undoes content replacements, prepares the
     * typing area, remembers shown managed views, dismisses the per-state popups, cleans the
     * keyboard if the split changes, and lays out in handleNewState. The finally block then sizes
     * the window, restores the remembered popups, redisplays managed views after an incompatible
     * mode change and resets the keyboard/words weights. It runs even when the layout fails.
     */
    public void envelopStateChange(UIState state, boolean bViewChanged) {
        // Compatibility must be computed here, before handleNewState replaces m_mode with the new
        // mode.
        boolean bCompatable = ofCompatableMode(state);
        m_mainKb.restoreReplaced();

        try {
            m_prepareTypingArea.exec();
        } catch (ReflectedClass.CallExceptionWrapper e1) {
            e1.printStackTrace();
        }

        try {
            Log.d("screen_manager", "envelop " + bCompatable);
            // Shown popups are recorded before handleNewState may dismiss them, so
            // restoreOnStateChange can bring them back.
            saveManagedViews(state);
            removeViewsShouldBeRemoved();
            // m_split still holds the previous split here. A change drops the keyboard's popups
            // and containers, so the new view set is built from scratch.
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
            // The weights decide how role 0's container divides its height between the keyboard
            // frame and the words frame, for example 80 and 20.
            LinearLayout.LayoutParams kbEnvelopParams = (LinearLayout.LayoutParams) m_mainKb.kbEnvelop.getLayoutParams();
            LinearLayout.LayoutParams wrdEnvelopParams = (LinearLayout.LayoutParams) m_mainKb.m_wordsViewEnvelop.getLayoutParams();
            kbEnvelopParams.weight = weight[0];
            wrdEnvelopParams.weight = weight[1];
            m_mainKb.kbEnvelop.setLayoutParams(kbEnvelopParams);
            m_mainKb.m_wordsViewEnvelop.setLayoutParams(wrdEnvelopParams);

            // Watches and wear devices show no bottom bar.
            if (SKApplication.getInstance().getUIStateBuilder().isWatchOrWear())
                m_mapHolders.get("bottom.bar").dismiss("bottom.bar", "d10");
        }

    }


    /**
     * Transparent for an invisible state. Otherwise the skin picture when one is set, or else the
     * plain key color.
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
     * Visitor that clears backgrounds and repaints. The skin view and the emoticon grid and holder
     * become transparent, ViewSK keys are invalidated, and in emoticons mode every view other than
     * the main envelope loses its background. It visits the whole tree.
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
                String tag = (String) v.getTag();
                if (tag != null && (tag.equals("emoticonsGrid") || tag.equals("emoticonsHolder")))
                    v.setBackground(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
            }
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
        // The keyboard frame gets its background from m_uiState, then the visitor walks the main
        // envelope.
        selectBackground(this.m_mainKb.kbEnvelop, m_uiState);
        //use visit to cleanup and  update  inner views
        Visits.traversalVisit(m_mainKb.m_envelop, new TraversalRendering(this.m_uiState));
    }


    /**
     * Runs the display jobs queued while hidden, but only once the keyboard shows. A failing job
     * is ignored, and the queue is emptied either way.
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

    /**
     * Invalidates every view of the given class under the keyboard's origin view.
     */
    private void refreshThisClassViews(Class<?> classView) {
        Visits.traversalVisitViews((ViewGroup) m_mainKb.m_viewOrigin, new VisitInvalidateClass(classView));
    }

    /**
     * Invalidates the content of each shown holder, printing and skipping any that fails.
     */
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
        // Results against the previous mode: letters after special1, special1 after letters,
        // special2 after special1 and letters after special2 are compatible. Letters after
        // letters, and any change to or from emoticons, are not.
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

    /**
     * True when the keyboard shows and docking, mode, tallness and size all equal the last applied
     * values, compared by enum identity. Split and visibility are not compared.
     */
    private boolean noNeedsToChangeResizeContentViews(UIState state) {
        return isShowing() && state.getDocking() == m_docking && state.getMode() == m_mode &&
                state.getTallness() == m_tallness && state.getSize() == m_size;
    }

    /**
     * Records in m_listRestore the shown holders of registered managed views, plus the precise
     * half view when the new state is in letters mode.
     */
    private void saveManagedViews(UIState state) {
        Collection<IUnknownManagedView> collManaged = this.m_unknownManagedViews.values();
        m_listRestore.clear();
        for (IUnknownManagedView IView : collManaged) {
            PopupHolder holder = m_mapHolders.get(IView.getRole());
            if (holder != null) {
                if (holder.isShown())
                    m_listRestore.add(holder);
            }
        }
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
        // Dismisses the popups that belong to one state only; ids without a holder are skipped.
        for (String str : REMOVE_ON_STATE_CHANGE) {
            PopupHolder holderToRemove = m_mapHolders.get(str);
            if (holderToRemove != null)
                holderToRemove.dismiss(str, "d6");

        }
    }


    /**
     * Layout listener for the bottom bar window. In portrait, while the keyboard shows, it records
     * the bar's lower screen edge once (top y plus the reported height) and lets
     * arrangeIMEPositionByCallback correct the IME window.
     */
    public class BottomBarWndLayoutChanged
        implements ILayoutChanged
    {

        @Override
        public void changed( View v, int ix, int iY, int iw, int ih)
        {
            if( isShowing() )
            {
                if( !m_uiState.getOrientation().equals( UIState.orientation.landscape) )
                {
                    int[] arrPos = new int[2];

                    v.getLocationOnScreen( arrPos);
                    int i = arrPos[1];

                    if ( m_iDetectedBottomBarLower < 0)
                        m_iDetectedBottomBarLower = i + ih;

                    arrangeIMEPositionByCallback();
                }
            }
        }
    }

    /**
     * Runnable that dismisses each FloatingView of the given map when run.
     */
    static class ClearJob
        implements Runnable
    {

        Map<Integer, FloatingView> m_invalidPopups;
        Map<String, View> m_mapRemove;


        ClearJob( Map<Integer, FloatingView> mapPopups, Map<String, View> mapViews)
        {
            m_invalidPopups = mapPopups;
            m_mapRemove = mapViews;
        }

        @Override
        public void run()
        {
            for(FloatingView fv: m_invalidPopups.values() )
                fv.dismiss();
        }
    }


    /**
     * Lays out a new state. It refreshes settings and heights, attaches the builder's views on
     * first display or when they changed, and shows the bottom bar. It then converts the state's
     * percentages into keyboard pixels, sizes the monolithic keyboard or the split halves, and
     * pulses additional views when the keyboard moved. m_uiState becomes the new state first, so
     * everything below reads it.
     */
    private void handleNewState( UIState state, boolean bViewChanged, boolean bCompatable)
    {

        if ( !m_buildSizesMenuPopups)
        {
            BuildSizesMenuPopups();
            m_buildSizesMenuPopups = true;
        }

        UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();

        m_uiState = state;

        // Settings depend on the new state's size and docking, so they are selected after
        // m_uiState is set.
        querySettingsForState();

        // A split keyboard forces the bottom bar on, whatever the setting says.
        if ( state.getSplit().equals( UIState.split.split) )
        {
            m_bButtomBar = true;
        }

        ClearJob clear = null;


        CoreAdapter adapter = CoreAdapter.getInstance( null);
        // The IME window is fetched only once here; setIMEPosition re-reads it on every call.
        if(m_wndIME == null)
        {
            try
            {
                m_wndIME = (Window) m_IImeWnd.get();
            }
            catch ( ReflectedClass.CallExceptionWrapper e1)
            {
                e1.printStackTrace();
            }
        }
        // Once the core adapter is initialized, it is given the builder's key-to-character map.
        if ( adapter.IsInitialized())
        {

            try
            {
                adapter.m_IWPCB.setExternalCharsEncoder( uiBuilder.getKeysOfCharacters());
            }
            catch ( Exception e)
            {
                e.printStackTrace();
            }
        }

        // Emoticons take the place of the word list and the grid, so both are hidden.
        if( state.getMode().equals( UIState.mode.emoticons) )
        {

            try
            {
                hideView( "word.list" );
                hideView( "words.grid" );
            }
            catch ( Exception e)
            {
                e.printStackTrace();
            }

        }

        try
        {
            // A changed view set stops the managed views, except the remote text view, and
            // discards the fake split popups and views.
            if ( bViewChanged)
            {

                stopUnknownManagedViews(false);

                if ( m_fakeSplitView != null && m_fakeSplitView.m_popups != null)
                {
                    for(FloatingView fv: m_fakeSplitView.m_popups.values() )
                    {
                        fv.dismiss();
                    }
                    m_fakeSplitView.m_popups.clear();
                    m_fakeSplitView.m_views.clear();

                }

            }


            // Builder views go to the keyboard roles by index: 0 is the whole or left keyboard and
            // 1 the right half. Fake views fill the fake split pair the same way.
            if ( !m_bIsDisplayed || bViewChanged)
            {
                View groups[] = uiBuilder.getViews();

                for ( int i = 0; i < groups.length; i++)
                {
                    m_mainKb.addView( i, groups[ i]);
                }

                groups = uiBuilder.getFakeViews();
                if( groups != null)
                {
                    for ( int i = 0; i < groups.length; i++)
                    {
                        m_fakeSplitView.addView( i, groups[ i]);
                    }
                }

            }

            // Bottom bar height in pixels from the state's percentage, for example 5% of 1920 =
            // 96. It replaces the stored height only when the bar is used, and a difference from
            // the stored height marks the bar for resizing.
            float fBBarHeight = m_uiState.getBottomBarHeight() * m_fDisplayHeight / 100;

            boolean bottomBarChanged = false;
            if ( fBBarHeight != m_fBottomBarHeight)
            {
                bottomBarChanged = true;
            }

            if( m_bButtomBar)
            {
                m_fBottomBarHeight = fBBarHeight;
            }
            {
                // Words view height from the state's percentage, falling back to the
                // words_view_height dimension when that is zero or less. The sizes menu takes the
                // same height.
                float fWVHeight = m_uiState.getWordsViewBarHeight() * m_fDisplayHeight / 100;
                if ( fWVHeight <= 0)
                {
                    m_fWordsViewHeight = (int) m_Context.getResources().getDimension( R.dimen.words_view_height);
                }
                else
                    m_fWordsViewHeight = fWVHeight;
            }

            m_fSizesMenuViewHeight = m_fWordsViewHeight;

            float fBottomBarDisplayHeight = m_fBottomBarHeight;

            // The bar is dismissed so it can be shown again with the builder's view.
            PopupHolder holder = m_mapHolders.get( "bottom.bar" );
            holder.dismiss( "bottom.bar", "d10");

            // The builder's view set 1 supplies the bottom bar, and isBottomBar turns the bar
            // switch off when there is none.
            View[] noneDefaultBottomBarView = uiBuilder.getView( 1);
            if( isBottomBar( noneDefaultBottomBarView) )
            {
                if (noneDefaultBottomBarView == null)
                    fBottomBarDisplayHeight = 2;
                else
                    holder.m_contentView = noneDefaultBottomBarView[0];



                holder.dismiss( "bottom.bar", "d100");

                // The bar is shown across the full display width at the bottom. It subscribes to
                // its own layout so the IME window can be corrected once the bar's lower edge is
                // known.
                if( !m_bDontShow && !holder.isShown() )
                {
                    holder.InitialDisplay( 0, 0, (int) m_fDisplayWidth, (int) fBottomBarDisplayHeight);
                    if ( holder.m_contentView != null)
                    {
                        View m_contentView = holder.m_contentView;

                        try
                        {
                            Log.e( "screen_manager", " set replicator");
                            IReplicatesLayout IReplicator = (IReplicatesLayout) holder.m_contentView;
                            IReplicator.subscribe( new BottomBarWndLayoutChanged());

                        }
                        catch ( Exception e)
                        {
                            e.printStackTrace();
                        }

                        holder.m_contentView.invalidate();
                    }

                }

            }
            else
            {
                // Without a bottom bar view the bar is resized only when the views changed.
                bottomBarChanged = bViewChanged;
            }
            // Resizes the existing bar to the new height without moving it.
            if ( bottomBarChanged)
            {
                PopupHolder bbHolder = m_mapHolders.get( "bottom.bar" );
                if ( bbHolder.m_contentView != null)
                {
                    try
                    {
                        bbHolder.update( 0, 0, -1, (int) fBottomBarDisplayHeight);
                    }
                    catch ( Exception e)
                    {
                        e.printStackTrace();
                    }
                    bbHolder.m_contentView.invalidate();
                }

            }

            // State percentages to pixels; y includes the bottom bar and the height includes the
            // words view. y 5% and height 30% on 1920 px, with a 96 px bar and 100 px words view,
            // give y 192 and height 676. Docked keyboards then take the bottom bar into their
            // height and drop it from y, giving height 772 and y 96.
            float fYKeyb = state.getY() * m_fDisplayHeight / 100 + m_fBottomBarHeight;
            float fXKeyb = state.getX() * m_fDisplayWidth / 100;
            float fWKeyb = state.getWidth() * m_fDisplayWidth / 100;
            float fHKeyb = state.getHeight() * m_fDisplayHeight / 100 + m_fWordsViewHeight;


            Log.d( "proposed",
                    String.format( "state %s\n OnNew State x %f y %f %f %f\n", state.toString(), state.getX(), state.getY(), fWKeyb, fHKeyb));



            View kbView[] = uiBuilder.getViews();

            // A monolithic keyboard gets its zone and column weights before the popup is sized.
            if ( kbView.length == 1)
            {
                ViewGroup kbLayout = (ViewGroup) kbView[ 0];
                arrangeKBInternals( state, kbLayout);
            }

            if ( m_uiState.getDocking().equals( UIState.docking.docked) )
            {
                fHKeyb += m_fBottomBarHeight;
                fYKeyb -= m_fBottomBarHeight;
            }
            Log.d( "proposed", String.format( "new size %f %f \n", fHKeyb, m_fBottomBarHeight));

            if ( kbView.length == 1) // monolitic
            {
                try
                {

                    ViewGroup kbLayout = (ViewGroup) kbView[ 0];
                    arrangeKBInternals( state, kbLayout);

                    UIStateBuilder stateBuilder = SKApplication.getInstance().getUIStateBuilder();
                    HashMap<Integer, Integer> hMap = new HashMap<Integer, Integer>();
                    // The builder reports a weight per container id, and each weight is applied to
                    // the matching LinearLayout; their sum is only logged.
                    stateBuilder.queryLayout( hMap, kbLayout);

                    int nSummary = 0;
                    for ( Map.Entry<Integer, Integer> e: hMap.entrySet())
                    {
                        nSummary += e.getValue();
                        LinearLayout ll = (LinearLayout) kbLayout.findViewById( e.getKey());
                        if ( ll != null)
                        {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
                            Log.d( "proposed",
                                    String.format( " key %d val %d  \n", e.getKey(), e.getValue()));
                            params.weight = e.getValue();
                            ll.setLayoutParams( params);
                        }

                    }
                    Log.d( "proposed", String.format( "new size %d \n", nSummary));

                    // Symbol row height correction
                    LinearLayout symrowView = (LinearLayout) kbLayout.findViewById( R.id.layout_symbol_row);
                    // The shared setting shows or hides the symbol row. Except on a watch, showing
                    // it grows the keyboard by the row's weight in percent, capped at 8%: weight 5
                    // gives 676 x 1.05 = 709.8 px, and weight 10 is capped to a factor of 1.08.
                    if ( symrowView != null)
                    {
                        LinearLayout.LayoutParams symrowViewParams = (LinearLayout.LayoutParams) symrowView.getLayoutParams();
                        Log.d( "preferncce", "symbolRaw=" + UrgentSharedData.isShowSymbolRow);
                        if ( UrgentSharedData.isShowSymbolRow)
                        {
                            float symrowWeight = symrowViewParams.weight;

                            symrowView.setVisibility( View.VISIBLE);

                            String currentHandlerAlias = null;
                            UIState uiState = null;
                            try
                            {
                                uiState = (UIState) m_IUIState.get();
                                currentHandlerAlias = uiState.getHandlerAlias();
                            }
                            catch ( ReflectedClass.CallExceptionWrapper e)
                            {
                                e.printStackTrace();
                            }

                            if ( currentHandlerAlias != null && uiState != null
                                    && currentHandlerAlias.equals( "mini"))
                            {
                            }

                            boolean isWatch = false;
                            if ( uiBuilder != null)
                            {
                                String configParams[] = uiBuilder.getConfigParameters( "state_parameters");
                                if ( configParams != null && configParams[ 0].equals( "watch"))
                                    isWatch = true;
                            }

                            if ( !isWatch) // + regular resize with extra line
                            {
                                float fCoeff = (1 + symrowWeight / 100);
                                if( fCoeff > 1.08f )
                                {
                                    fCoeff = 1.08f;
                                }
                                Log.d( "proposed", String.format( "new coeff %f \n", fCoeff));
                                fHKeyb = fHKeyb * fCoeff;
                            }

                        }
                        else
                        {
                            symrowView.setVisibility( View.GONE);
                        }

                    }
                }
                catch ( Exception e)
                {
                    e.printStackTrace();
                }
            }



            // Shows the monolithic popup the first time, transparent and anchored to the bottom at
            // the computed rectangle, or updates it in place when it already shows. Blocked
            // showing leaves it untouched.
            if ( kbView.length == 1)
            {

                // don't recreate if already exist

                FloatingView keyb = m_mainKb.m_popups.get( 0);
                if ( keyb != null)
                {
                    if( !m_bDontShow )
                    {
                        keyb.m_View = (View) m_mainKb.m_views.get( 0);
                        if( !keyb.isShown() )
                        {
                            if( keyb.m_View != null )
                            {

                                keyb.setTransparent( true);
                                try
                                {
                                    keyb.AnchorToBottom( keyb.m_View, (int) fXKeyb, (int) fYKeyb, (int) fWKeyb,
                                            (int) fHKeyb, (int) m_fDisplayHeight, null);
                                }
                                catch ( Exception e)
                                {
                                    e.printStackTrace();
                                }
                                keyb.m_View.setVisibility( View.VISIBLE);
                            }
                        }
                        else
                        {
                            keyb.update( (int) fXKeyb, (int) fYKeyb, (int) fWKeyb, (int) fHKeyb);
                            keyb.setTransparent( true);
                        }

                    }
                }
            }

            // Two builder views mean a split keyboard, which showSplit places.
            if ( kbView.length == 2)
            { // start split display

                fYKeyb = showSplit( state, bViewChanged, uiBuilder, fXKeyb, fWKeyb, fHKeyb);
            }

            // Emoticons get the keyboard's current pixel size for their grid.
            if ( m_uiState.getMode().equals( UIState.mode.emoticons) )
            {
                Rect kbRect = getKeyboardRectangle();
                Emoticons.getInstance().setKBHeight( kbRect.height());
                Emoticons.getInstance().setKBWidth( kbRect.width());
            }

            // Both halves are invalidated only when a right half exists.
            if ( m_mainKb.m_views != null)
            {
                View leftView = (View) m_mainKb.m_views.get( 0);
                View rightView = (View) m_mainKb.m_views.get( 1);

                if ( leftView != null && rightView != null)
                {
                    leftView.invalidate();
                    rightView.invalidate();
                }
            }


            if ( m_fakeSplitView != null && m_fakeSplitView.m_views != null)
            {
                View leftView = (View) m_fakeSplitView.m_views.get( 0);
                View rightView = (View) m_fakeSplitView.m_views.get( 1);

                if ( leftView != null && rightView != null)
                {
                    leftView.invalidate();
                    rightView.invalidate();
                }
            }
            // A bar that ended up unused is dismissed; its content is redrawn either way.
            PopupHolder holderBottomBar = m_mapHolders.get( "bottom.bar" );
            if ( !m_bButtomBar && holderBottomBar.isShown() )
            {

                holderBottomBar.dismiss( "bottom.bar", "1111");
            }
            if ( holderBottomBar.m_contentView != null)
            {
                holderBottomBar.m_contentView.invalidate();
            }

            float fYOffset = 0;
            {
                if ( m_uiState.getOrientation() == UIState.orientation.portrait)
                    fYOffset = m_fYPortraitOffsetY;
                else
                    fYOffset = m_fYLandscapeOffsetY;
            }


            float fY = 0;
            float fHeight = 0;


            WindowManager.LayoutParams paramsIME = m_wndIME.getAttributes();
            fY = m_fBottomBarHeight;
            {
                paramsIME.y = (int) m_fNavigationBarHeight;
            }
            if ( fY < 5)
                paramsIME.y = 0;

            paramsIME.width = (int) m_fDisplayWidth;

            controlIMEOffsetBecauseNavigationBar( paramsIME);


            {

                if ( m_uiState.getDocking().equals( UIState.docking.docked) && !m_uiState.getVisibility().equals( UIState.visibility.invisible) )
                {
                    fHeight = fYKeyb + fHKeyb;

                    if ( m_uiState.getOrientation().equals( UIState.orientation.portrait) )
                    {
                        PopupHolder holder1 = m_mapHolders.get( "bar.symbols" );
                        fHeight += m_fWordsViewHeight; // place to symbols rect
                    }
                }


            }

            if( m_uiState.getDocking().equals( UIState.docking.free) &&
                    m_uiState.getOrientation().equals( UIState.orientation.portrait) )
            {

                fHeight += m_fWordsViewHeight;
            }

            UIState uiState = null;
            String currentHandlerAlias = null;
            try
            {
                uiState = (UIState) m_IUIState.get();
                currentHandlerAlias = uiState.getHandlerAlias();
            }
            catch ( ReflectedClass.CallExceptionWrapper e)
            {
                e.printStackTrace();
            }
            boolean isMini = false;
            if ( currentHandlerAlias != null && uiState != null
                    && currentHandlerAlias.equals( "mini"))
            {
                isMini = true;
            }

            boolean isWatch = false;
            if ( uiBuilder != null)
            {
                String configParams[] = uiBuilder.getConfigParameters( "state_parameters");
                if ( configParams != null && configParams[ 0].equals( "watch"))
                    isWatch = true;
            }

            if ( m_uiState.getDocking().equals( UIState.docking.docked) &&
                    !m_uiState.getVisibility().equals( UIState.visibility.invisible) &&
                    m_uiState.getOrientation().equals( UIState.orientation.landscape) && isMini) // specific for mini
            {
                if ( m_bShowTextHistory)
                    fHeight += 2 * m_fWordsViewHeight; // place to text history x2
                else
                    fHeight += 1.5 * m_fWordsViewHeight;

            }


            // The keyboard's current bounding box is compared with m_keybPlacement. A move
            // combined with an incompatible mode change pulses the additional views and resizes
            // the IME window.
            int[] place =  m_mainKb.getLocationAndSize();
            boolean same = true;
            for(int i = 0; i < place.length; i++)
            {
                if ( place[i] != m_keybPlacement[ i])
                {
                    same = false;
                    break;
                }
            }
            if ( !same && !bCompatable)
            {
                pulseAdditionalViews();

                try
                {
                    arrangeIMEHeight("newState");
                }
                catch (ReflectedClass.CallExceptionWrapper e)
                {
                    e.printStackTrace();
                }
            }


        }
        finally
        {
            if ( clear != null)
                new Handler().postDelayed( clear, 50);
        }
    }

    /**
     * Sets the bottom-bar switch as a side effect and returns it: off when the builder gives no
     * view array or its first entry is null, on otherwise.
     */
    private boolean isBottomBar( View[] noneDefaultBottomBarView)
    {
        m_bButtomBar = noneDefaultBottomBarView == null
                || noneDefaultBottomBarView[ 0] == null ? false : true;
        return m_bButtomBar;
    }

    /**
     * Places both halves of a split keyboard and returns the y used for them: 2 words-view heights
     * when the text history shows, else 1.5, so 200 px for a 100 px words view. Each half takes
     * its panel width. The left half starts at the keyboard's x and the right half ends at the
     * keyboard's right edge: x 100, width 800 and a 324 px right panel give 576.
     */
    private float showSplit( UIState state, boolean bViewChanged, UIStateBuilder uiBuilder, float fXKeyb,
            float fWKeyb, float fHKeyb)
    {
        if ( m_uiState.getSplit() != UIState.split.split && m_uiState.getMode() != UIState.mode.emoticons &&
                m_uiState.getDocking().equals( UIState.docking.free) )
        {
        }
        float fH = 1.5f * m_fWordsViewHeight;
        if ( m_bShowTextHistory)
            fH = 2 * m_fWordsViewHeight;
        float fYKeyb = fH;
        float fW = state.getRightPanelWidth() * m_fDisplayWidth / 100;
        float leftViewWidth = state.getLeftPanelWidth() * m_fDisplayWidth / 100;
        float leftViewHeight = fHKeyb;
        float leftViewLeft = fXKeyb;
        float leftViewTop = fYKeyb;

        float rightViewWidth = state.getRightPanelWidth() * m_fDisplayWidth / 100;
        float rightViewHeight = fHKeyb;
        float rightViewLeft = fXKeyb + fWKeyb - rightViewWidth;
        float rightViewTop = fYKeyb;

        FloatingView leftView = m_mainKb.m_popups.get( 0);
        if ( leftView != null)
        {
            if( !m_bDontShow )
            {
                // A view change re-attaches the left view and anchors its popup if it is hidden;
                // otherwise the popup is kept transparent and moved. It is updated again
                // afterwards in both cases.
                if ( bViewChanged)
                {
                    m_mainKb.addView( 0, uiBuilder.getViews()[ 0]);

                    {
                        if( !leftView.isShown() )
                            leftView.AnchorToBottom( leftView.m_View, (int) leftViewLeft, (int) leftViewTop,
                                    (int) leftViewWidth, (int) leftViewHeight,
                                    (int) m_fDisplayHeight,null);
                    }
                }
                else
                {
                    leftView.setTransparent( true);
                    leftView.update( (int) leftViewLeft, (int) leftViewTop, (int) leftViewWidth,
                            (int) leftViewHeight);
                }
                leftView.update( (int) leftViewLeft, (int) leftViewTop, (int) leftViewWidth,
                        (int) leftViewHeight);
            }
        }

        FloatingView rightView = m_mainKb.m_popups.get( 1);
        // The right half is handled the same way, except that blocked showing is not checked for
        // it.
        if ( rightView != null)
        {
            if ( bViewChanged)
            {
                m_mainKb.addView( 1, uiBuilder.getViews()[ 1]);
                rightView.setTransparent( true);
                if ( !rightView.isShown() )
                    rightView.AnchorToBottom( rightView.m_View, (int) rightViewLeft, (int) rightViewTop,
                            (int) rightViewWidth, (int) rightViewHeight,
                            (int) m_fDisplayHeight,null);


            }
            else
            {
                rightView.setTransparent( true);
                rightView.setTransparent( true);
            }

            rightView.update( (int) rightViewLeft, (int) rightViewTop, (int) rightViewWidth,
                    (int) rightViewHeight);
        }
        return fYKeyb;
    }

    /**
     * Sets the keyboard's internal weights. Docked: the zones and the bottom bar get the state's
     * height and bottom-bar percentages. Split: the left, right and middle panels get weights as
     * percent of the keyboard width. Otherwise the saved mini layout weights are restored.
     */
    private void arrangeKBInternals( UIState state, ViewGroup kbLayout)
    {
        LinearLayout zones = (LinearLayout) kbLayout.findViewById( R.id.layout_zones);
        LinearLayout bottom = (LinearLayout) kbLayout.findViewById( R.id.layout_bottombar);
        if ( zones != null && bottom != null)
        {
            LinearLayout.LayoutParams paramsZones = (LinearLayout.LayoutParams) zones.getLayoutParams();
            LinearLayout.LayoutParams paramsBottom = (LinearLayout.LayoutParams) bottom.getLayoutParams();
            if ( m_uiState.getDocking().equals( UIState.docking.docked) )
            {
                paramsZones.weight = state.getHeight();
                paramsBottom.weight = state.getBottomBarHeight();
            }
        }


        LinearLayout leftView = (LinearLayout) kbLayout.findViewById( R.id.layout_1);
        LinearLayout rightView = (LinearLayout) kbLayout.findViewById( R.id.layout_2);
        LinearLayout midView = (LinearLayout) kbLayout.findViewById( R.id.layout_3);

        if ( leftView != null && rightView != null && midView != null
                && m_uiState.getSplit().equals( UIState.split.split))
        {
            float left = state.getLeftPanelWidth();
            float right = state.getRightPanelWidth();

            if ( (left >= 0) && (right >= 0))
            {
                // Example on a 1080 px display: left 30, right 30 and width 80 give 324, 324 and
                // 864 px, so weights 37.5, 37.5 and 25. With width 50 the middle of 540 px is
                // raised to 648, giving weights 50, 50 and 0, so the panels do not overlap.
                float fWLeft = (left) / 100 * m_fDisplayWidth;
                float fWRight = (right) / 100 * m_fDisplayWidth;
                float fWMid = state.getWidth() / 100 * m_fDisplayWidth;

                if ( fWMid < fWLeft + fWRight)
                {
                    fWMid = fWLeft + fWRight;
                }

                left = (fWLeft / fWMid) * 100;
                right = (fWRight / fWMid) * 100;
                float spaceMid = ((1 - (fWLeft + fWRight) / fWMid)) * 100;

                LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView
                        .getLayoutParams();
                LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView
                        .getLayoutParams();
                LinearLayout.LayoutParams paramsMidView = (LinearLayout.LayoutParams) midView
                        .getLayoutParams();
                paramsLeftView.weight = left;
                paramsRightView.weight = right;
                paramsMidView.weight = spaceMid;
            }
        }
        else
        {
            restoreMiniKbLayout();
        }
    }

    /**
     * Puts back saved column weights when the precise half view is not shown and the size is mini
     * or medium. Docked states go to restoreMiniKbWeights and free states to
     * restoreMiniFreeKbWeights with view updates. Emoticons mode checks the emoticon weight sets
     * instead. Nothing happens without a valid saved set.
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

    /**
     * Shows the fake split halves at the given rectangles, each with the builder's fake view and a
     * fresh transparent activation. It returns at once when the pair already shows or has no
     * popups.
     */
    public void displayFakeSplitView(float leftViewWidth, float leftViewHeight, float leftViewLeft, float leftViewTop,
                                     float rightViewWidth, float rightViewHeight, float rightViewLeft, float rightViewTop) {
        UIStateBuilder	uiBuilder = SKApplication.getInstance().getUIStateBuilder();
        if (m_fakeSplitView == null || m_fakeSplitView.isShown() || m_fakeSplitView.m_popups == null) return;

        FloatingView leftView = m_fakeSplitView.m_popups.get(0);
        if (leftView != null) {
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

    /**
     * Runnable wrapper, so refreshCustomViews can be posted with a delay.
     */
    class RefreshCustomViews implements Runnable {

        @Override
        public void run() {
            refreshCustomViews();
        }
    }

    /**
     * Keeps top-most managed views above the keyboard. Those with their own popup window are
     * dismissed and then activated again at their source's placement, which adds their windows
     * after the others. Embedded ones are only brought to front. Failures while re-activating are
     * ignored.
     */
    private void refreshCustomViews() {
        Set<Map.Entry<String, PopupHolder>> setViews = m_mapHolders.entrySet();
        LinkedList<PopupHolder> listTopMost = new LinkedList<>();
        for (Map.Entry<String, PopupHolder> entry : setViews) {
            PopupHolder holder = entry.getValue();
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
     * Bounding rectangle of all keyboard popups in screen pixels, or null when their positions
     * cannot be read.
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


    /**
     * Handles a new display size. It dismisses everything at the old size, blocks showing, stores
     * the new size, forgets the measured edges and shrinks the IME window to one pixel across the
     * new width.
     */
    public void onConfigurationChange(int iWidth, int iHeight) {
        dismiss();
        m_bDontShow = true;
        m_fDisplayWidth = iWidth;
        m_fDisplayHeight = iHeight;
        m_iDetectedBottomBarLower = -1;
        m_iDetectedIMEBottomOffset = -1;
        m_iDetectedIMELower = -1;

        if (m_fDisplayHeight > m_fDisplayWidth) {
        }

        if (m_wndIME != null) {
            WindowManager.LayoutParams params = m_wndIME.getAttributes();
            params.y = 0;
            params.height = 1;
            params.width = (int) m_fDisplayWidth;
            params.x = 0;
            setIMEPosition(params, "onConfig");
        }

    }

    /**
     * Shows the keyboard for the given state, once. It unblocks showing, lays out through
     * onNewState with a forced view change, marks the keyboard displayed, sets the motion
     * processor's radii from the display resolution, calls the restore notification and runs the
     * queued display jobs. Calls made while displayed are ignored.
     */
    public void display(UIState State, String label) {
        if (!m_bIsDisplayed) {
                m_bDontShow = false;
                // The initial flag is set before onNewState and the displayed flag only after it,
                // since handleNewState adds the keyboard views while m_bIsDisplayed is false or
                // the views changed.
                m_bInitialSet = !m_bIsDisplayed;
                onNewState(State, true);
                m_bIsDisplayed = true;
                m_bInitialSet = false;
                m_lastDisplayTime = System.currentTimeMillis();
                try {
                    // Both radii scale with resolution: 30 and 60 times getResolution().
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
        return isShowing() && (System.currentTimeMillis() - m_lastDisplayTime) > 500;
    }

    boolean isShowing() {
        return m_bIsDisplayed;
    }

    /* dismisses the other low-priority bars; returns false if the requested one is already shown */
    boolean prepareToStartLowPriorityBar(String id) {
        boolean bRes = false;
        PopupHolder holder = m_mapHolders.get(id);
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

    /**
     * Shows the popup with the given id, positioned for the current state, and returns its content
     * view. It returns null while not displayed, while the keyboard is hidden and not collapsed
     * (the word list is exempt while iconized), or when the id's session is closed. An id without
     * a holder throws wrong_id. A shown id other than the word list and the grid is dismissed
     * instead, so repeated calls toggle it.
     */
    public View displayView(String sID) throws Exception {
        View viewRet = null;
        m_uiState = (UIState) m_IUIState.get();
        if (!m_bIsDisplayed) return viewRet;
        PopupHolder icon = m_mapHolders.get("iconized.view");
        boolean bAllowAnyway = false;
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
        // The word list is embedded in the keyboard's forWords frame rather than shown as a popup.
        // The first call builds it through the visitor and posts a custom-view refresh after 50
        // ms; later calls make it visible again.
        if (sID.equalsIgnoreCase("word.list")) {
            if (m_placeWordsView.m_viewWordList != null) {
                if (m_placeWordsView.m_viewWordList.getParent() != null)
                    m_placeWordsView.m_viewWordList.setVisibility(View.VISIBLE);
                viewRet = m_placeWordsView.getWordsViewSelf();
            } else {
                Visits.traversalVisitViews(m_mainKb.m_envelop, m_placeWordsView);
                new Handler().postDelayed(new RefreshCustomViews(), 50);
                viewRet = m_placeWordsView.getWordsViewSelf();
            }
        } else if (sID.equalsIgnoreCase("words.grid")) {
            // The loop dismisses the grid itself as well, so every call rebuilds it from a freshly
            // inflated layout.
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
            // -2 is the WRAP_CONTENT size.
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
                // On a watch or wear device configured as phone or watch, the grid's height
                // becomes visibleKbHeight() minus the bottom bar, and y moves down by the same
                // amount. The assignment inside the condition also records isWatch.
                if ((isWatch = uiBuilder.isWatchOrWear()) && values != null && (values[0].equals("phone") || values[0].equals("watch"))) {
                    fY += fH = visibleKbHeight() - m_fBottomBarHeight;
                }
            }
            // In portrait or on a watch, a floating keyboard with the dialogs overlap setting
            // moves the grid down by visibleKbHeight() plus the words height. Landscape takes the
            // word list's screen y and the bottom bar's key slot instead.
            if (orient.equals(UIState.orientation.portrait) || isWatch) {
                if (!m_uiState.getDocking().equals(UIState.docking.docked) &&
                        Utilities.querySettingsEntry(m_mapSettingsParams, "dialogs", "overlap_kb"))
                    fY += (visibleKbHeight() + m_fWordsViewHeight);
            } else {
                try {
                    int[] placementWL = new int[2];
                    m_placeWordsView.m_viewWordList.getLocationOnScreen(placementWL);
                    fY = placementWL[1];
                    fX = BottomBar.bottomKeysLeft;
                    fW = BottomBar.bottomKeysRight - BottomBar.bottomKeysLeft;
                } catch (Exception e) {
                }
            }

            // Dynamic alignment overrides all of this with the keyboard frame's x and width.
            if (Utilities.querySettingsEntry(m_mapSettingsParams, "word_list", "allign_kb_dynamic")) {
                fW = m_mainKb.kbEnvelop.getWidth();
                fX = placement[0];
                fY = placement[1] + fH;
            }

            // Converted from a top-based y to the distance from the display bottom, which
            // AnchorToBottom expects.
            fY = m_fDisplayHeight - fY;

            holder.m_contentView = m_inflater.inflate(R.layout.words_view_grid, null);

            // Watches and unsplit keyboards embed the grid inside the keyboard container, below
            // the words frame. A split keyboard shows the grid as its own popup.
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
            // A bottom bar lower than 5 px counts as absent.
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
	                    isWatch = values != null && values[0].equals("watch");
                    }

                    if (orient1.equals(UIState.orientation.portrait) || bAllignWLDynamic || isWatch) {
                        fX = placement[0];
                        // By precedence, (docked and not collapsed) or no bottom bar puts the row
                        // at the keyboard's top edge; otherwise it sits on the bottom bar.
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
                    // A new words view is inflated on each display. The holder is shown if hidden
                    // and then placed.
                    holder.m_contentView = m_inflater.inflate(R.layout.words_view, null);
                    if (!holder.isShown())
                        holder.InitialDisplay((int) fX, (int) fY, (int) fW, (int) fH);
                    holder.update((int) fX, (int) fY, (int) fW, (int) fH);
                    // While iconized, the row's layout is saved under symbol_row and its window is
                    // paused, so it comes back with the keyboard.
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
                // A shown bar is returned as it is, and the symbols_bar=never setting suppresses
                // the bar without an error.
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

                    // Portrait spans the display width, above a docked keyboard or on the bottom
                    // bar of a free one. Landscape uses the bottom bar's key slot at the bar's
                    // height.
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
                // Bottom and right gravity; x is the gap between the keyboard's right edge and the
                // display's right edge.
                holder.setVerticalGravity(Gravity.BOTTOM);
                holder.setHorizontalGravity(Gravity.RIGHT);
                int[] placement = m_mainKb.getLocationAndSize();
                float fFarLeft = m_fDisplayWidth - placement[0] - placement[2];
                float fX = fFarLeft;
                float fY = placement[1];

                float fWidth = placement[2];
                float fH = m_fSizesMenuViewHeight;
                float f = (float)holder.m_contentView.getWidth();
                {
                    // When the menu already shows, it is only re-placed and null is returned.
                    if (!prepareToStartLowPriorityBar(sID)) {
                        holder.update((int) fX, (int) fY, (int) fWidth, (int) fH);
                        return null;
                    }
                    // For an unsplit keyboard y is reduced by the IME window height, the menu
                    // height and 1.5 words heights: with 772, 100 and 100 px, y ends 1022 below
                    // the keyboard's top value.
                    if (!m_split.equals(UIState.split.split))
                        fY -= m_currentIMEWndParam.height + m_fSizesMenuViewHeight + m_fWordsViewHeight * 1.5;
                    // false selects Activate, which uses the coordinates as given instead of
                    // anchoring them to the bottom.
                    holder.InitialDisplay((int) fX, (int) fY, (int) fWidth, (int) fH, false);
                    Log.d("screen_manager.size", String.format("size menu x %f y %f\n", fX, fY));
                }
            }
            // The features menu sits at the keyboard's top right, sized by its content (-2 each
            // way).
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


    /**
     * Hides the popup with the given id and returns its content view. It returns null while not
     * displayed, throws wrong_id for an unknown id and access_denied for the bottom bar. Hiding
     * the word list puts it to sleep and closes the grid and the flat word view, rather than
     * dismissing the word list's holder.
     */
    public View hideView(String sID) throws Exception {
        View viewRet = null;
        if (!m_bIsDisplayed) return viewRet;
        PopupHolder holder = m_mapHolders.get(sID);
        m_uiState.getOrientation();
        m_uiState.getDocking();
        if (holder == null) throw new Exception("wrong_id");
        if (sID.equalsIgnoreCase("bottom.bar"))
            throw new Exception("access_denied");
        if (!holder.isShown()) {
            viewRet = holder.m_contentView;
        } else {
            if (sID.equals("bar.symbols")) {
                sID += "";
            }
            // The precise half view is swapped back out of the keyboard layout before its holder
            // is dismissed.
            if (sID.equals("symbol.min.half.view")) {
                m_mainKb.restoreComponentReplacemnet("symbol.min.half.view");
            }
            // The keyboard origin is made visible again when the grid goes.
            if (sID.equals("words.grid")) {
                m_mainKb.m_viewOrigin.setVisibility(View.VISIBLE);
            }
            if (sID.equals("word.list")) {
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

    /**
     * Layout listener for the IME's main window. In portrait, while the keyboard shows and after
     * setIMEPosition has run, it records the window's lower edge once (top y plus the requested
     * height) and lets arrangeIMEPositionByCallback correct the offset.
     */
    public class IMEMAinWndLayoutChanged implements ILayoutChanged {
        @Override
        public void changed(View v, int ix, int iY, int w, int h) {
            if (isShowing() && !m_uiState.getOrientation().equals(UIState.orientation.landscape)) {
                if (m_currentIMEWndParam != null) {
                    int[] arrPos = new int[2];
                    v.getLocationOnScreen(arrPos);
                    int y = arrPos[1];
                    if (m_iDetectedIMELower < 0) {
                        m_iDetectedIMELower = y + m_currentIMEWndParam.height;
                    }
                    arrangeIMEPositionByCallback();
                }
            }
        }
    }

    /**
     * Hides the word list by putting its text views to sleep; fromIcon and WordViewWakeUp wake
     * them again.
     */
    private void hideWordList(PopupHolder holder) {
        SkTextView.setSleep((ViewGroup) holder.m_contentView);
    }

    /**
     * bTop true hides the keyboard and false shows it, toggling only when the current state
     * differs. It then records 1 for hidden or 0 for shown and realigns the bars.
     */
    void collapse(boolean bTop) {
        if (m_mainKb.isShown()) {
            if (bTop) {
                ToggleShowKeyboard();
            }
        } else if (!bTop) {
            ToggleShowKeyboard();
        }
        m_iCollapseState = m_mainKb.isShown() ? 0 : 1;
        alignAdditionViewsToKeyboardBounds();
    }

    /**
     * Hides a shown keyboard or shows a hidden one. Hiding dismisses the popups and the bars other
     * than the bottom bar and the word list, remembering the bars; showing restores the popups and
     * the remembered bars. A call while not displayed runs dismiss instead, and showing without
     * keyboard views does nothing.
     */
    public void ToggleShowKeyboard() {
        if (!m_bIsDisplayed) {
            dismiss();
        } else {
            float fOffsetY = m_uiState.getOrientation() == UIState.orientation.portrait ? m_fYPortraitOffsetY : m_fYLandscapeOffsetY;
            m_bDontShow = false;
            WindowManager.LayoutParams params = m_wndIME.getAttributes();

            PopupHolder holderBottomBar = m_mapHolders.get("bottom.bar");
            int[] loc = new int[2];
            try {
                holderBottomBar.m_contentView.getLocationOnScreen(loc);
            } catch (Exception e) {
            }
            int bottomBarTop = loc[1];

            if (m_mainKb.isShown()) {
                m_toggledBarsAndLists.clear();
                m_mainKb.dismiss();
                // Window height from the bottom bar's top to the display bottom, for example
                // 1920-1820 = 100. If the bar's position cannot be read, its top counts as 0.
                params.height = (int) (m_fDisplayHeight - bottomBarTop);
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
                if (!m_mainKb.hasViews()) {
                    return;
                }
                float fHKeyb = m_mainKb.getHeight();

                m_iCollapseState = 0;
                if (m_uiState.getDocking().equals(UIState.docking.docked) && !m_uiState.getVisibility().equals(UIState.visibility.invisible)) {
                    // Docked and visible: the keyboard popup's height is added. Landscape then
                    // removes the bottom bar's height.
                    params.height = (int) (m_fDisplayHeight - bottomBarTop + fHKeyb);
                }
                if (m_uiState.getOrientation() == UIState.orientation.landscape && !m_uiState.getVisibility().equals(UIState.visibility.invisible)) {
                    params.height = (int) (params.height - m_fBottomBarHeight);
                }
                m_mainKb.restoreOnScreen();
                for (PopupHolder x : m_toggledBarsAndLists) {
                    x.restoreOnScreen();
                }
                m_toggledBarsAndLists.clear();
            }
            // arrangeIMEHeight computes the height anew from the state and applies it.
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
            params.y = (int) (-fOffsetY);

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
            if (m_iDetectedIMEBottomOffset >= 0) {
                params.y = m_iDetectedIMEBottomOffset;
            }
        }
    }

    public boolean isPopupViewShown(String strName) {
        PopupHolder holder = m_mapHolders.get(strName);
        return holder.isShown();
    }

    public boolean isKeyboardShown() {
        return m_mainKb.isShown();
    }

    private void setIMEPosition(WindowManager.LayoutParams param, String sWho) {
        try {
            if (SKApplication.getInstance().getUIStateBuilder().isWatchOrWear())
                param.height=1;
            m_windowController.stop();
            m_wndIME = (Window) m_IImeWnd.get();
            if (m_uiState == null) {
                m_uiState = (UIState) m_IUIState.get();
            }
            if (m_uiState.getVisibility().equals(UIState.visibility.invisible)) {
                param.height = 1;
            }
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
                m_iDetectedIMEBottomOffset = params.y - (int) (m_fDisplayHeight - m_iDetectedIMELower);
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
        if (numberViews == 1) {
            v = (OverlayViewSK) ((ViewGroup) m_mainKb.m_viewOrigin).findViewById(R.id.overlay_letters);
            v.bringToFront();
        } else if (numberViews == 2) {
            v = (OverlayViewSK) (m_holderOverlay.m_contentView);
        }
        return v;
    }

    public void removeOverlay() {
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
            float fMx = m_fDisplayHeight - placement[1] + m_fWordsViewHeight;
            float fY = fMx;
            float fH = placement[3] / 1.1f;
            float fW = fH;
            if (fW > m_fDisplayWidth)
                fW = m_fDisplayWidth;
            if (m_uiState.getOrientation().equals(UIState.orientation.landscape)) {
                fY -= m_fWordsViewHeight;
                fH = placement[3] / 1.2f;
                fW = placement[2] * 0.75f;
            }
            fX += (placement[2] - fW) / 2;
            if (Utilities.querySettingsEntry(m_mapSettingsParams, "dialogs", "overlap_kb")) {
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
        if (holder.isShown()) {
            holder.dismiss("displayInstructionsForKeyGestures", "d27");
        }

        if (!holder.isShown()) {
            float fPercentage = getMiniKbWeightsCurrent();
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
        // The text shows in a strip of the words view's height just above the keyboard.
        PopupHolder holder = m_mapHolders.get(MAIN_WORD_FLAT_VIEW);
        if (holder.m_contentView == null) {
            holder.m_contentView = new android.widget.TextView(m_Context);
        }
        android.widget.TextView view = (android.widget.TextView) holder.m_contentView;
        view.setText(str);
        if (!holder.isShown()) {
            int[] placement = m_mainKb.getLocationAndSize();
            holder.setTransparent(true);
            holder.bottomShow(view, placement[0], (int) (m_fDisplayHeight - placement[1]), placement[2], (int) m_fWordsViewHeight, (int) m_fDisplayHeight, null);
        }
        return view;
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
                float fY = m_fDisplayHeight - placeWV[1] - fH;
                fW = m_fDisplayWidth;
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
        return !c.equals(this.getClass()) && !c.equals(IUnknown.class) && !c.equals(INewStateUpdated.class) ? null : this;
    }

    public void clearState() {
        m_iCollapseState = 0;
    }

    public void lockOperations(int iLock) {
    }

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
        PopupHolder holder = m_mapHolders.get("symbol.min.half.view");
        return holder != null ? holder.isShown() : false;
    }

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

    public boolean isPreciseTyping() {
        PopupHolder holder = m_mapHolders.get("symbol.min.half.view");
        return (holder != null) && holder.m_contentView != null && holder.m_contentView.getParent() != null;
    }

    public void togglePreciseMiniHalfKB(int iTarget) {
        PopupHolder holder = m_mapHolders.get("symbol.min.half.view");
        if (holder.m_contentView == null)
            holder.m_contentView = getHalfMiniKeyboardView();
        PreciseHalfKBView viewTarget = (PreciseHalfKBView) holder.m_contentView;
        holder.m_restorJob = new RestoreHalf();

        float fWeightOfLeftMiddleColumn;
        if (holder.isShown() && iTarget == viewTarget.getTarget() || (iTarget == -1)) {
            if (m_miniKeyboardWeights.isValid && m_uiState.getMode() != UIState.mode.emoticons && m_uiState.getDocking().equals(UIState.docking.docked)) {
                restoreMiniKbWeights();
            } else if (m_miniFreeKeyboardWeights.isValid && m_uiState.getMode() != UIState.mode.emoticons && m_uiState.getDocking().equals(UIState.docking.free)) {
                restoreMiniFreeKbWeights(true);
            }
            holder.dismiss("symbol.min.half.view", "d28");
            m_mainKb.restoreComponentReplacemnet("symbol.min.half.view");
            viewTarget.reset();
        } else {
            fWeightOfLeftMiddleColumn = getMiniKbWeightsCurrent();
            if (fWeightOfLeftMiddleColumn <= 0)
                fWeightOfLeftMiddleColumn = 1;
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
            if (!holder.isShown()) {
                if (m_uiState.getSplit().equals(UIState.split.split)) {
                    m_mainKb.attachDisplayView(0, holder.m_contentView, holder.m_contentView.hashCode(), 0, 0, -1, -1, holder);
                } else {
                    try {
                        ((Boolean) m_askIsWatchRound.exec()).booleanValue();
                    } catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper) {
                        callExceptionWrapper.printStackTrace();
                    }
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

    private int[] computeSizeForHalfViewEmbedding(float fWeightOfLeftMiddleColumn, int[] arrXY) {
        int[] arrPos = new int[4];//left , top, width,height
        boolean bRound = false;
        try {
            bRound = ((Boolean) m_askIsWatchRound.exec()).booleanValue();
        } catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper) {
            callExceptionWrapper.printStackTrace();
        }
        if (!bRound) {
            arrPos[2] = (int) (arrXY[2] * fWeightOfLeftMiddleColumn);
            arrPos[3] = arrXY[3];
        } else {
            LinearLayout ll = (LinearLayout) m_mainKb.m_contentView.findViewById(R.id.letters_container);
            arrPos[0] = (int) (ll.getLeft() * 0.45F);
            arrPos[1] = (int) ll.getY();
            arrPos[2] = (int) (ll.getWidth() * 1.25F);
            arrPos[3] = ll.getHeight();
        }
        return arrPos;
    }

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
            popupLeft.update(sizeAndLocation[0], iY, sizeAndLocationRightHandSide[0] + rightColumnWidth, keybLeft.getHeight());
        }
        return fWeightOfLeftMiddleColumn;
    }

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
	
	void storeMiniFreeKbWeights() {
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
				float rightViewLeft = fXKeyb + fWKeyb - rightViewWidth;
				int[] sizeAndLocation = new int[2];
				kbLayoutLeft.getLocationOnScreen(sizeAndLocation);
				int iY = (int) m_fDisplayHeight - sizeAndLocation[1] - kbLayoutLeft.getHeight();
	
				float f = paramsLeftView.weight / (paramsLeftView.weight + paramsMiddleView.weight + paramsRightView.weight); 
				
				FloatingView keybLeft = m_mainKb.m_popups.get(0);
				if (updatesViews)
					keybLeft.update((int) leftViewLeft, iY, (int) leftViewWidth, (int) leftViewHeight);
	
				int[] sizeAndLocationRightHandSide = new int[2];
				kbLayoutRight.getLocationOnScreen(sizeAndLocationRightHandSide);
				iY = (int) m_fDisplayHeight - sizeAndLocationRightHandSide[1] - kbLayoutRight.getHeight();			
				
				float f1 = (paramsMiddleView.weight + paramsRightView.weight) / (paramsLeftView.weight + paramsMiddleView.weight + paramsRightView.weight); 
				FloatingView keybRight = m_mainKb.m_popups.get(1);
				if (updatesViews)
					keybRight.update((int) rightViewLeft, iY,
						(int) rightViewWidth, (int) rightViewHeight);
			}
		}
	}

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
						result = (paramsLeftView.weight + paramsMiddleView.weight)/(paramsLeftView.weight + paramsMiddleView.weight + paramsRightView.weight);
					}
				} else if (leftViewEmoticons != null && rightView != null 
						&& !m_uiState.getSplit().equals(UIState.split.split)
						&& (m_uiState.getSize().equals(UIState.size.mini) || m_uiState.getSize().equals(UIState.size.medium))) {
					LinearLayout.LayoutParams paramsleftViewEmoticons = (LinearLayout.LayoutParams) leftViewEmoticons.getLayoutParams();
					LinearLayout.LayoutParams paramsRightView = (LinearLayout.LayoutParams) rightView.getLayoutParams();
					if (paramsleftViewEmoticons != null && paramsRightView != null) {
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
					result = (paramsRightView.weight + paramsMiddleView.weight)/(paramsLeftView.weight + paramsMiddleView.weight + paramsRightView.weight);
				}
			}
		}
		
		return result;
	}
	
	public void restoreMiniKbWeightsAfterEmoticons() {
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
			
			if (null == m_iconDriver) {
				m_iconDriver = new IconTouchListener();
				int[] kbPlace = m_mainKb.getLocationAndSize();
				m_iconDriver.m_iYFinal = (int) (UrgentSharedData.sm_iDisplayHeight * .25F);
				m_iconDriver.m_iXFinal = kbPlace[0];
				if (isWatchRound(false)) {
					m_iconDriver.m_iXFinal += UrgentSharedData.sm_iDisplayWidth * .15F;
				}
			}
			
			PopupHolder icon = m_mapHolders.get("iconized.view");
			if ( null == icon || !icon.isShown() )
			{
				try {
					// Shrink the IME window while the icon is shown
					Window w = (Window) m_IImeWnd.get();
					m_layoutIconize = new WindowManager.LayoutParams();
					m_layoutIconize.copyFrom(w.getAttributes());
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.copyFrom(m_layoutIconize);
					params.height = 1;
					setIMEPosition(params, "icon");
				} catch (ReflectedClass.CallExceptionWrapper e) {
					e.printStackTrace();
				}

				Set<Map.Entry<String, PopupHolder>> popups = m_mapHolders.entrySet();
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
				Bitmap bmp = getBitmap("bar_icon_mini_keyboard");
				if (bmp != null)
					im.setImageBitmap(bmp);
				im.setOnTouchListener(m_iconDriver);
				
				icon.displayRaw(im, m_iconDriver.m_iXFinal, m_iconDriver.m_iYFinal, (int) (metrics.xdpi * .25F), (int) (metrics.ydpi * .25F), null);
			}
		}
		return;
	}

	class DisplayViewManagedJob implements Runnable
	{
		IUnknownManagedView m_IView;

		DisplayViewManagedJob(IUnknownManagedView IView)
		{
			m_IView = IView;
		}

		@Override
		public void run()
		{
			implementDisplayManagedView(m_IView);
		}
	};

	class RestoreCustom implements Runnable
	{
		IUnknownManagedView m_IView;

		RestoreCustom(IUnknownManagedView IView)
		{
			m_IView = IView;
		}

		@Override
		public void run()
		{
			displayCustomManagedView(m_IView);
		}
	};

	@Called(callID = "Calls.ScreenManager.stopRemoteCursor")
	void leaveRemoteCursorRendering()
	{
		PopupHolder pad = m_mapHolders.get(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
		pad.dismiss("", "d31");
		Log.d("remoteCursor", "leave rendering");
		m_IViewManager.cancelDelegate();
	}

	@Called(callID = "Calls.ScreenManager.isRemote")
	boolean isRemoteCursor()
	{
		PopupHolder pad = m_mapHolders.get(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
		return pad.isShown();
	}

	@Called(callID = "Calls.ScreenManager.refershRemoteCursor")
	void refershRemoteCursor()
	{

	}

	@Called(callID = "Calls.ScreenManager.doRemoteCursor")
	void renderRemoteMoveCursor()
	{
		if (isShowing())
		{
			PopupHolder pad = m_mapHolders.get(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
			if (pad != null)
			{
				pad.dismiss("", "d32");
			}
			displayRemoteCaretPad(pad);
		}
	}

	boolean isToEmbedRemoteCursor(UIState uiState)
	{
		boolean bIsSplit = uiState.getSplit().equals(UIState.split.not_split);
		return bIsSplit;
	}

	// horizontal extent of the letter keys, relative to the main keyboard
	int[] getRemoteCursorEmbedRectangle(UIStateBuilder builder)
	{
		int minX = 2000;
		int maxX = 0;
		int minY = 2000;
		int maxY = 0;
		int[] loc = new int[2];
		int[] arrPos = m_mainKb.getLocationAndSize();

		for (int i : LETTER_KEYS)
		{
			View v = builder.getKeyViewByTag(Integer.toString(i));
			v.getLocationOnScreen(loc);
			if (loc[0] < minX)
			{
				minX = loc[0];
			}
			if (loc[1] < minY)
			{
				minY = loc[1];
			}
			if (loc[0] + v.getWidth() > maxX)
			{
				maxX = loc[0] + v.getWidth();
			}
			if (loc[1] + v.getHeight() > maxY)
			{
				maxY = loc[1] + v.getHeight();
			}
		}
		return new int[]
		{ minX - arrPos[0], 0, maxX - minX, arrPos[3] };
	}

	private void displayRemoteCaretPad(PopupHolder pad)
	{
		pad.setTransparent(true);
		WindowManager.LayoutParams[] kbLayout = m_mainKb.getLayout();
		int iH = kbLayout[0].height;
		DisplayMetrics metrics = m_Context.getResources().getDisplayMetrics();
		int iW = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		IUnknownManagedView ICarriage = m_IViewManager.accessView(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
		if (pad.m_contentView == null)
		{
			pad.m_contentView = ICarriage.getView();
		}
		pad.m_contentView.setBackgroundDrawable(pad.m_contentView.getResources().getDrawable(R.drawable.mouse_arrows));
		int[] placement = ICarriage.getDesiredPlacement(new int[]
		{ 0, kbLayout[0].y, iW, iH });
		try
		{
			m_uiState = (UIState) m_IUIState.get();
		} catch (ReflectedClass.CallExceptionWrapper e1)
		{
			e1.printStackTrace();
		}
		if (isToEmbedRemoteCursor(m_uiState))
		{
			int[] params = getRemoteCursorEmbedRectangle(SKApplication.getInstance().getUIStateBuilder());
			m_mainKb.attachDisplayView(0, pad.m_contentView, 1299, params[0], params[1], params[2], params[3], pad);
		} else
		{
			pad.displayRaw(pad.m_contentView, placement[0], placement[1], placement[2], placement[3], null);
		}
		try
		{
			m_IViewManager.delegateTouchHere(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
			Log.d("remoteCursor", "touch delegated " + IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
		} catch (IViewManager.ExceptionUnknownDelegateTarget e)
		{
			e.printStackTrace();
		}
	}

	void fromIcon()
	{
		SkTextView.wakeUp((ViewGroup) m_placeWordsView.getWordsViewSelf());
		m_mainKb.lightResume();
		Set<Map.Entry<String, PopupHolder>> popups = m_mapHolders.entrySet();
		PopupHolder h = m_mapHolders.get("iconized.view");
		h.dismiss("iconized.view", "33");
		for (Map.Entry<String, PopupHolder> entry : popups)
		{
			if (!entry.getKey().equals("iconized.view"))
			{
				PopupHolder pad = entry.getValue();
				pad.lightResume();
			}
		}
		setIMEPosition(m_layoutIconize, "icon");
		callNotifyRestoreVisible();
		Runnable r = m_mapEventsOccured.remove(Integer.valueOf(1));
		if (r != null)
		{
			r.run();
		}
	}

	private void callNotifyRestoreVisible()
	{
		if (m_IOnRestored != null)
		{
			try
			{
				m_IOnRestored.exec();
			} catch (ReflectedClass.CallExceptionWrapper e)
			{
				e.printStackTrace();
			}
		}

	}

	void savePositions()
	{
		Set<Map.Entry<String, PopupHolder>> popups = m_mapHolders.entrySet();
		m_mapSaved.clear();
		m_mapSaved.put("mainKb", m_mainKb.getLayout());
		for (Map.Entry<String, PopupHolder> entry : popups)
		{
			PopupHolder h = entry.getValue();
			if (h.isShown())
			{
				m_mapSaved.put(entry.getKey(), h.getLayout());
			}
		}
	}

	@Called(callID = "ScreenManager.fromIcon")
	void restoreFromSave()
	{
		if (m_mapSaved.size() == 0)
		{
			return;
		}
		Set<Map.Entry<String, ViewGroup.LayoutParams[]>> params = m_mapSaved.entrySet();
		PopupHolder h = m_mapHolders.get("iconized.view");
		h.dismiss("iconized.view", "d29");
		for (Map.Entry<String, ViewGroup.LayoutParams[]> entry : params)
		{
			String strID = entry.getKey();
			ViewGroup.LayoutParams[] layouts = entry.getValue();
			if (strID.equals("mainKb"))
			{
				int index = 0;
				Set<Map.Entry<Integer, FloatingView>> set = m_mainKb.m_popups.entrySet();
				for (Map.Entry<Integer, FloatingView> fv : set)
				{
					FloatingView view = fv.getValue();
					if (index < layouts.length && layouts[index] != null)
					{
						view.setLayout((WindowManager.LayoutParams) layouts[index]);
						view.restoreOnScreen();
					}
					index++;
				}
			} else
			{
				PopupHolder pad = m_mapHolders.get(strID);
				pad.setLayoutParams(layouts[0]);
				pad.restoreOnScreen();
			}
		}
		m_mapSaved.clear();
	}

	@Called(callID = "ScreenManager.restore")
	void restore(String reason)
	{
		try
		{
			UIState state = (UIState) m_IUIState.get();
			if (state.getSize().equals(UIState.size.mini) && !state.getMode().equals(UIState.mode.emoticons))
			{
				restoreMiniKbLayout();
			}
		} catch (ReflectedClass.CallExceptionWrapper e1)
		{
			e1.printStackTrace();
		}

	}

	@Called(callID = "screenManager.custom.managed.view.inside")
	void displayCustomManagedViewInExisting(IUnknownManagedView IView)
	{
		if (!isShowing())
		{
			new Handler().postDelayed(new RestoreCustom(IView), 100);
		} else
		{
			PopupHolder h = m_mapHolders.get("iconized.view");
			if (!h.isShown())
			{
				try
				{
					UIState state = (UIState) m_IUIState.get();
					if (state.getMode().equals(UIState.mode.emoticons))
					{
						IView.background(true);
						displayCustomManagedView(IView);
					} else
					{
						if ("remote.text.view".equals(IView.getRole()))
						{
							m_TextReplicatorView = (RemoteTextReplicatorView) IView.getView();
							IView.background(true);
						}
						PopupHolder h1 = m_mapHolders.get(IView.getRole());
						if (h1 != null)
						{
							if (h1.isShown())
							{
								Log.d("switch", "dismiss holder");
								try
								{
									h1.dismiss(IView.getRole(), "d39");
									Log.d("switch", "detac from parent and pospon");
									View v = IView.getView();
									ViewGroup vg = (ViewGroup) v.getParent();
									vg.removeView(v);
									h1.m_ISource = IView;
								} catch (Exception ex)
								{
								}
							}// h1.shown
							if (state.getVisibility().equals(UIState.visibility.invisible) || !m_bShowTextHistory)
							{
								h1.dismiss(IView.getRole(), "d34");
							}
						} // h1!=null
						if (!state.getVisibility().equals(UIState.visibility.invisible) && (m_bShowTextHistory))
						{
							String strID = tryAttachCustomManagedView(IView, m_mainKb);
							if (strID != null)
							{
								if (!m_unknownManagedViews.containsKey(strID))
								{
									m_unknownManagedViews.put(strID, IView);
								}
								PopupHolder h11 = m_mapHolders.get(IView.getRole());
								if (h11 != null)
								{
									h11.m_restorJob = new RestoreCustom(IView);
								}
							}
						} // visible
					}// else of mode emoticon
				} catch (ReflectedClass.CallExceptionWrapper e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}

	public String tryAttachCustomManagedView(IUnknownManagedView IView, PopupHolder holder)
	{
		String strID = IView.getRole();
		int id = strID.hashCode();
		if (m_uiState.getSplit() != UIState.split.split)
		{
			View v = holder.m_contentView;
			if (v.getWidth() == 0 || v.getHeight() == 0)
			{
				strID = null;
			} else
			{
				Log.d("size", String.format("sizes %d %d", v.getWidth(), v.getHeight()));
				if (v.getClass().equals(FrameLayout.class))
				{
					View vTarget = v.findViewById(id);
					if (vTarget == null)
					{
						PopupHolder own = m_mapHolders.get(strID);
						if (own == null)
						{
							own = new PopupHolder(new FloatingView(m_WindowManager));
							m_mapHolders.put(strID, own);
						}
						IView.background(false);
						int[] hints = new int[]
						{ 0, 0, 0, 0 };
						ViewGroup.LayoutParams[] parentPlace = holder.getLayout();
						if (parentPlace == null)
						{
							return null;
						}
						hints[2] = parentPlace[0].width;
						hints[3] = parentPlace[0].height;
						hints = IView.getDesiredPlacement(hints);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(hints[2], hints[3]);
						params.leftMargin = hints[0];
						params.topMargin = hints[1];
						vTarget = IView.getView();
						ViewGroup vgParent = (ViewGroup) vTarget.getParent();
						if (vgParent != null)
						{
							vgParent.removeView(vTarget);
						}
						if ("remote.text.view".equals(IView.getRole()))
						{
							try
							{
								m_TextReplicatorView = (RemoteTextReplicatorView) IView.getView();
								UIState state = (UIState) m_IUIState.get();
								if (state.getVisibility().equals(UIState.visibility.invisible) || !m_bShowTextHistory)
								{
									vTarget.setVisibility(View.INVISIBLE);
								}
							} catch (ReflectedClass.CallExceptionWrapper e)
							{
								e.printStackTrace();
							}
						} else
						{
							vTarget.setVisibility(View.VISIBLE);
						}
						vTarget.setId(id);
						own.m_holderDelegate = holder;
						own.m_layoutDelegated = params;
						own.m_vgDeledatingContainer = holder.m_envelop;
						own.m_contentView = vTarget;
						own.m_ISource = IView;
						holder.attachDisplayView(vTarget, own.m_layoutDelegated);
					}
					vTarget.bringToFront();
					vTarget.setTag(IView);
				}
			}
		} // not split only
		return strID;
	}

	@Called(callID = "custom.managed.popup.on")
	void displayCustomManagedView(IUnknownManagedView IView)
	{
		if (!isShowing())
		{
			View v = IView.getView();
			ViewGroup vg = (ViewGroup) v.getParent();
			if (vg != null)
			{
				vg.removeView(v);
			}
			if (m_queueDisplay.containsKey(IView.getRole()))
			{
				m_queueDisplay.put(IView.getRole(), new DisplayViewManagedJob(IView));
			}
		} else
		{
			PopupHolder h = m_mapHolders.get("iconized.view");
			if (!h.isShown())
			{
				implementDisplayManagedView(IView);
			}
		}
	}

	private void implementDisplayManagedView(IUnknownManagedView IView)
	{
		String strName = IView.getRole();
		View v = IView.getView();
		m_unknownManagedViews.put(IView.getRole(), IView);
		try
		{
			if ("remote.text.view".equals(strName))
			{
				openDisplaySessionForView("word.list");
				m_TextReplicatorView = (RemoteTextReplicatorView) v;
				UIState state = (UIState) m_IUIState.get();
				if (state.getVisibility().equals(UIState.visibility.invisible))
				{
					ViewGroup vg = (ViewGroup) v.getParent();
					vg.removeView(v);
				} else
				{
					IView.background(true);
					displayView("word.list");
					if (v.getParent() != null)
					{
						ViewGroup parent = (ViewGroup) v.getParent();
						v.setVisibility(View.VISIBLE);
					} else
					{
						ViewGroup vg = (ViewGroup) Visits.traversalFindTag(m_placeWordsView.m_viewWordList,
								"replicator");
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						vg.addView(v, params);
						v.setVisibility(View.VISIBLE);
					}
					controlReplicatorEmbeddeding(m_placeWordsView.m_viewWordList);
				}
			} // replicator
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private PairDependence findDependence(PopupHolder anchor, PopupHolder dependant)
	{
		Iterator<PairDependence> iterator = m_listPairDependences.iterator();
		PairDependence dependence;
		while (iterator.hasNext())
		{
			dependence = iterator.next();
			if (dependence.isAboutThem(anchor, dependant))
			{
				return dependence;
			}
		}
		dependence = null;
		return dependence;
	}

	void selectPendingThisDependant(PopupHolder dependant, String strDependantName)
	{
		for (PairDependence dp : m_listPairDependences)
		{
			dp.select(dependant, strDependantName);
		}
	}

	// wraps the view into a new full size frame, detaching it from its former parent
	public FrameLayout envelopView(View view)
	{
		FrameLayout fl = new FrameLayout(m_Context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = 0;
		params.rightMargin = 0;
		ViewGroup vRoot = (ViewGroup) view.getParent();
		if (vRoot != null)
		{
			vRoot.removeView(view);
		}
		fl.addView(view, params);
		fl.setVisibility(View.VISIBLE);
		return fl;
	}

	// looks the drawable up by its field name in R.drawable
	public Bitmap getBitmap(String resourceName)
	{
		Bitmap result = null;
		int idRes = 0;
		try
		{
			idRes = R.drawable.class.getDeclaredField(resourceName.trim()).getInt(null);
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		if (idRes != 0)
		{
			result = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), idRes);
		}
		return result;
	}

	void tryRestoreManagedViews()
	{
		Set<Map.Entry<String, IUnknownManagedView>> unknownViews = m_unknownManagedViews.entrySet();
		for (Map.Entry<String, IUnknownManagedView> entry : unknownViews)
		{
			PopupHolder holder = m_mapHolders.get(entry.getKey());
			if (holder != null)
			{
				Log.d("size", String.format("tryRestoreManagedViews holder=" + holder.m_ISource));
				try
				{
					if (holder.m_ISource == null)
					{
						holder.m_ISource = entry.getValue();
					}
					holder.dismiss(holder.m_ISource.getRole(), "d41");
					Log.d("size", String.format("dismissed=" + holder));
					if (!holder.isShown())
					{
						displayCustomManagedViewInExisting(entry.getValue());
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	void arrangeIMEHeight(String label) throws ReflectedClass.CallExceptionWrapper
	{
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window w = (Window) m_IImeWnd.get();
		UIState state = (UIState) m_IUIState.get();
		if (state.getHandlerAlias().contains("mini"))
		{
		}
		params.copyFrom(w.getAttributes());
		params.width = (int) m_fDisplayWidth;
		float fHeight = m_fBottomBarHeight;
		params.y = (int) m_fNavigationBarHeight;
		if (fHeight < 5.0F)
		{
			params.y = 0;
		}
		controlIMEOffsetBecauseNavigationBar(params);
		String strIMEH = null;
		try
		{
			strIMEH = m_mapSettingsParams.getEntry("ime_height").getValues()[0];
		} catch (Exception e)
		{
		}
		if (strIMEH != null && strIMEH.equals("none"))
		{
		}
		if (noKeyoardEnvelop(state))
		{
			if (state.getSplit().equals(UIState.split.split))
			{
				fHeight = m_fBottomBarHeight;
			} else
			{
				fHeight = 1.0F;
			}
		} else
		{
			m_mainKb.getLocationAndSize();
			if (state.getSplit().equals(UIState.split.not_split))
			{
				fHeight = state.getHeight() * m_fDisplayHeight / 100.0F;
				UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
				if (uiBuilder != null)
				{
					String[] currentConfig = uiBuilder.getConfigParameters("state_parameters");
					if (currentConfig != null && currentConfig[0].equals("watch"))
					{
					}
				}
				try
				{
					View[] kbView = uiBuilder.getViews();
					if (kbView.length == 1)
					{
						fHeight = m_mainKb.getHeight();
						Log.d("proposed", String.format("kb fHeight=" + fHeight));
					}
				} catch (Exception e2)
				{
					e2.printStackTrace();
				}
				Log.d("proposed", String.format("kb +words view fHeight=" + fHeight));
			} else
			{
				fHeight = m_fBottomBarHeight;
				Log.d("proposed", String.format("bottom bar kb +words view fHeight=" + fHeight));
			}
		}
		params.height = (int) fHeight;
		Log.d("screen_manager", String.format("arrangeIME pos from %s y=%d height=%d", label, params.y,
				params.height));
		if (m_uiState.getVisibility().equals(UIState.visibility.invisible))
		{
			params.height = 2;
		}
		setIMEPosition(params, "arrangeIMEPos");
	}

	private boolean noKeyoardEnvelop(UIState state)
	{
		return !m_bInitialSet && !isShowing() || state.getVisibility() != UIState.visibility.visible || isIconized()
				|| state.getDocking() != UIState.docking.docked || state.getSplit().equals(UIState.split.split);
	}
	
	public void  restoreViews(  )
	{
	  for (IUnknownManagedView v : m_listSave)
	  {
	    displayCustomManagedViewInExisting ( v ) ;
	  }
	}
  String getSaveKey()
  {
    return String.format( "layout.%s.%s.%s",
                          m_uiState.getDocking().toString(),
                          m_uiState.getSize().toString(),
                          m_uiState.getSplit().toString()) ;
  }
  
  void keepLayout()
  {
    if((m_uiState.getSplit().equals(UIState.split.split ))==false)
    {
      getSaveKey();
    }
  }
  
  @Called(callID="Calls.ScreenManager.setZeroCenterRad")
  void setZeroSectorRadius(int nPixels)
  {
    CoreAdapter.getInstance(null).m_IMotionProcessor.setCenterRadius(nPixels);
  }
  
  @Called(callID="Calls.ScreenManager.resetZeroCenterRad")
  void resetZeroSectorRad()
  {
    CoreAdapter.getInstance(null).m_IMotionProcessor.setCenterRadius(
                          30.0f * m_IDisplay.getResolution() ) ;
  }
  
  void restoreOnStateChange() 
  {
    for(PopupHolder h : m_listRestore)
        h.restoreOnScreen();
    m_listRestore.clear();
  }
	
  boolean isIconized() 
  {
    boolean bRes = false;
    PopupHolder holderIcon = m_mapHolders.get("iconized.view");
    PopupHolder holderCursor = m_mapHolders.get(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
    bRes =                     ((holderIcon==null) ? false: holderIcon.isShown() )   
                             | ((holderCursor==null) ? false: holderCursor.isShown() ) ;
    return bRes;
  }

  public void setShowTextHistory(boolean value) 
  {
    m_bShowTextHistory = value;
    IUnknownManagedView IUnk = m_unknownManagedViews.get("remote.text.view") ;
    if ( null!=IUnk )
      implementDisplayManagedView( IUnk ) ;
  }

  public boolean getShowTextHistory()
  {
    return m_bShowTextHistory ;
  }
	
	
	@Called(callID="Calls.ScreenManager.CaseChanged")
	void caseChanged()
	{
		if ( isPrecise() )
		{
			PopupHolder holder = m_mapHolders.get( "symbol.min.half.view" );
			holder.m_contentView.invalidate() ;
			
		}
		else
		{
			Collection<PopupHolder> holders = m_mapHolders.values() ;
			for (PopupHolder holder : holders)
			{
				if (holder.isShown())
				{
					holder.m_contentView.invalidate() ;
				}
			}
		}
	}

	public int getWordsViewHeight() 
	{
		return( (int) m_fWordsViewHeight );
	}
	void removeDependencies()
	{
		for(PairDependence dep: m_listPairDependences)
			dep.remove();
		m_listPairDependences.clear();
		clearCompositeDependencie();
	}
	
	int checkConfig()
	{
		String currentHandlerAlias = null;
		UIState uiState =null;
		if(true)
		{
			try {
				 uiState = (UIState) m_IUIState.get(); 
				 currentHandlerAlias  = uiState.getHandlerAlias();
			} catch (ReflectedClass.CallExceptionWrapper e1) {
				e1.printStackTrace();
			}
			if(currentHandlerAlias!=null && uiState!=null)
			  if(currentHandlerAlias.contains("mini"))
					return 1 ;
			  else if(currentHandlerAlias.contains("letters"))
				  return 0 ;
		}
		return -1 ;
	}

	boolean isLandscape()
	{
		return m_fDisplayWidth > m_fDisplayHeight ;
	}


	class WordViewWakeUp extends VisualActionHook
	{

		WordViewWakeUp(PopupHolder holder)
		{
			super(holder);
		}
		
		
		
		@Override
		public void run() 
		{
			SkTextView.wakeUp((ViewGroup)m_holder.m_contentView) ;
			new Handler().postDelayed(new RefreshCustomViews(), 50);
			
		}
		
	}
	
	abstract  class VisualActionHook implements  Runnable 
	{

		VisualActionHook(PopupHolder holder)
		{
			m_holder = holder;
		}
		PopupHolder m_holder ; 

		
	}

	public void invalidateKey(int keyId) {
		Collection<ViewGroup> views = m_mainKb.m_views.values();
		for(View v : views)
			v.invalidate();
		
	}
	
	
	@SuppressLint("NewApi")
	void createFullOptionsView( View.OnClickListener sizeMenuClickListener  ) throws Exception
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.specview", "in CreateFullOptionsView ");
		 
		View view =  displayView("keyboard.size.menu") ;

		UIStateBuilder stateBuilder = SKApplication.getInstance().getUIStateBuilder() ;
		String[] currentConfig = stateBuilder.getConfigParameters("state_parameters") ;
		View aView;
		if(currentConfig != null)
		  if(currentConfig[0].equals("watch"))
		  {
		    aView = view.findViewById(R.id.full_docked_high_visible);
		    if (aView!=null)
		      aView.setVisibility(8);

		    aView = view.findViewById(R.id.medium_high_visible);
		    if (aView!=null)
		      aView.setVisibility(8);

		    aView = view.findViewById(R.id.medium_low_visible);
		    if (aView!=null)
		      aView.setVisibility(8);

		    aView = view.findViewById(R.id.mini_high_visible);
		    if (aView!=null)
		      aView.setVisibility(8);

            aView = view.findViewById(R.id.mini_low_visible);
            if (aView!=null)
              aView.setVisibility(8);
				
            aView = view.findViewById(R.id.split_medium_invisible);
            if (aView!=null)
              aView.setVisibility(8);

            aView = view.findViewById(R.id.split_small_visible);
            if (aView!=null)
              aView.setVisibility(8);

            aView = view.findViewById(R.id.split_medium_visible);
            if (aView!=null)
              aView.setVisibility(8);

            UIState uiState =stateBuilder.getUiState(); 
            if (uiState.getVisibility().equals(UIState.visibility.visible))
            {
              aView = view.findViewById(R.id.full_docked_low_visible);
              if (aView!=null)
                aView.setVisibility(8);

              aView = view.findViewById(R.id.mini_low_invisible);
              if (aView!=null)
                aView.setVisibility(0);

            }
            else
            {
              aView = view.findViewById(R.id.full_docked_low_visible);
              if (aView!=null)
                aView.setVisibility(0);
              
              aView = view.findViewById(R.id.mini_low_invisible);
              if (aView!=null)
                aView.setVisibility(8);
            }
		  }
		  else
		  {
				String initialHandler = stateBuilder.getInitialHandleAlias();

				if (initialHandler!=null) 
				{
					UIState uiState = stateBuilder.getUiState() ;
				
					if (initialHandler.contains("mini")) 
					{
					  aView = view.findViewById(R.id.full_docked_low_visible);
					  if (aView!=null)
					  {
					    if (uiState.getDocking().equals(UIState.docking.docked))
					    {
					      aView.setVisibility(8);

					      aView = view.findViewById(R.id.mini_low_visible);
					      if (aView!=null)
					        aView.setVisibility(0);

					      aView = view.findViewById(R.id.mini_low_invisible);
					      if (aView!=null)
					        aView.setVisibility(0);
					    }
					    else
					    {
  					      aView.setVisibility(0);

  						  if (uiState.getVisibility().equals(UIState.visibility.visible))
  						  {
  						    aView = view.findViewById(R.id.mini_low_visible);
  						    if (aView!=null)
  						      aView.setVisibility(8);
	
  						    aView = view.findViewById(R.id.mini_low_invisible);
  						    if (aView!=null)
  						      aView.setVisibility(0);
	
  						  }
  						  else
  						  {
  						    aView = view.findViewById(R.id.mini_low_visible);
  						    if (aView!=null)
  						      aView.setVisibility(0);

					        aView = view.findViewById(R.id.mini_low_invisible);
					        if (aView!=null)
					          aView.setVisibility(8);
	  					  }
					    }
					  }
					}   
					else 
					{
					  aView = view.findViewById(R.id.mini_low_visible);
					  if (aView!=null)
					    aView.setVisibility(8);

					  aView = view.findViewById(R.id.mini_low_invisible);
					  if (aView!=null)
					    aView.setVisibility(8);

	
					  aView = view.findViewById(R.id.full_docked_low_visible);
					  if (aView!=null)
					    aView.setVisibility(8);
					  aView = view.findViewById(R.id.microphone);
					  if (aView!=null)
					    aView.setVisibility(0);
					  aView = view.findViewById(R.id.split_medium_visible);
					  if (aView!=null)
					    aView.setVisibility(8);

					  if (!uiState.getSize().equals(UIState.size.mini)) 
					  {
					    aView = view.findViewById(R.id.full_docked_low_visible);
					    if (aView!=null)
					      aView.setVisibility(8);

					    UrgentSharedData.defaultKeyboardId = "sk_standard_qwerty";
					    aView = view.findViewById(R.id.mini_low_invisible);
					    if (aView!=null)
						    aView.setVisibility(0);

					    aView = view.findViewById(R.id.mini_low_visible);
					    if (aView!=null)
					      aView.setVisibility(0);
					  } 
					  else 
					  {
					    aView = view.findViewById(R.id.full_docked_low_visible);
					    if (aView!=null)
						      aView.setVisibility(0);

					    UrgentSharedData.defaultKeyboardId = "sk_standard_qwerty";
					    if (uiState.getVisibility().equals(UIState.visibility.visible)) {
					      aView = view.findViewById(R.id.mini_low_visible);
					      if (aView!=null)
					            aView.setVisibility(8);

					      aView = view.findViewById(R.id.mini_low_invisible);
					      if (aView!=null)
					            aView.setVisibility(0);

					    } 
					    else 
					    {
					      aView = view.findViewById(R.id.mini_low_visible);
					      if (aView!=null)
					        aView.setVisibility(0);

					      aView = view.findViewById(R.id.mini_low_invisible);
					      if (aView!=null)
					        aView.setVisibility(8);
					    }
					  }
					}
				} 
				else 
				{
				  aView = view.findViewById(R.id.split_medium_invisible);
				  if (aView!=null)
				    aView.setVisibility(8);

	            aView = view.findViewById(R.id.split_small_visible);
	            if (aView!=null)
	              aView.setVisibility(8);

	            aView = view.findViewById(R.id.split_medium_visible);
	            if (aView!=null)
	              aView.setVisibility(8);

	            aView = view.findViewById(R.id.full_docked_low_visible);
	            if (aView!=null)
	              aView.setVisibility(8);

              aView = view.findViewById(R.id.mini_low_invisible);
              if (aView!=null)
                aView.setVisibility(8);
			  }
		  }

		buildSizeMenuOptions((LinearLayout)view, sizeMenuClickListener );
		
	      if (CoreFacade.DEBUG_PRINT.USE_LOG)
	          CLog.d("debug.specview", "in CreateMoreOptions -- 2");
		ColorDrawable drawable = new ColorDrawable(Color.DKGRAY);
		if  ( UrgentSharedData.sm_TextBarTransparency) 
		  drawable.setAlpha(0);
		else
		  drawable.setAlpha(255);
		  
		view.setBackgroundDrawable(drawable);
      try {
    	  IWPSessionListener listener = (IWPSessionListener)SKApplication.getInstance().getCompositeListener( SKApplication.LISTENER_ROLES.WP_SESSION_LISTENER,
    	          IWPSessionListener.class );
        listener.sessionEnd();
      	} catch (Exception e) {
      		e.printStackTrace();
      	}
	}


	private void buildSizeMenuOptions(LinearLayout optionsLayout, View.OnClickListener onClick)
	{
		  int childCount = optionsLayout.getChildCount();
          if (CoreFacade.DEBUG_PRINT.USE_LOG)
              CLog.d("debug.specview", "in CreateFullOptionsView  childCount = " + childCount);
		  for (int i = 0; i < childCount; i++) 
		  {
			View v = optionsLayout.getChildAt(i);
			if (v instanceof ImageView) 
			{

				v.setOnClickListener(onClick);
			  
			  UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
			  UIState state = uiBuilder.getUiState();
			  String currentSelectionState ="";
			  
			  if(state.getDocking().equals(UIState.docking.docked))
			    currentSelectionState = state.getSize().toString()+"_"+
			                            state.getDocking().toString()+"_"+
			                            state.getTallness().toString()+"_"+
			                            state.getVisibility().toString();
			  // Order matters: each later assignment replaces the earlier one, so a split state
			  // (split_size_visibility, as the split options are named) overrides the docked
			  // string, and the free, not-split case has its own format without the docking part.
			  if(state.getSplit().equals(UIState.split.split))
			    currentSelectionState = state.getSplit().toString()+"_"+
			    state.getSize().toString()+"_"+
                state.getVisibility().toString();
			  
			  if(    state.getSplit().equals(UIState.split.not_split) 
			          && state.getDocking().equals(UIState.docking.free) )
			    currentSelectionState = state.getSize().toString()+"_"+
			                            state.getTallness().toString()+"_"+
			                            state.getVisibility().toString();;
			  
			  // The id of the option matching the current state is looked up by name in R.id
			  Integer id = -1;
			  try {
				id = R.id.class.getDeclaredField(currentSelectionState).getInt(null);
			  } catch (NoSuchFieldException e) {
				e.printStackTrace();
			  } catch (IllegalArgumentException e) {
				e.printStackTrace();
			  } catch (IllegalAccessException e) {
				e.printStackTrace();
			  }
			  
			  int viewId = v.getId();
			  
			  if(id==viewId){
			    v.setBackgroundColor(Color.WHITE);
			  }
			  else{
			    v.setBackgroundColor(Color.rgb(53, 53, 53));
			  }
			} 
			else 
			{
				// Traverse ViewGroup
				  if (v instanceof HorizontalScrollView) {
					  buildSizeMenuOptions((LinearLayout)((ViewGroup)v).getChildAt(0), onClick);
				      continue;
					  
				  } else if (v instanceof LinearLayout) {
					  buildSizeMenuOptions((LinearLayout) v, onClick);
				        continue;
				  }
			}
		  }
	}
	boolean isWordsViewLower()
	{
        boolean bRes = false;
        try
        {
            String str = m_propertyReplicatorPos.get();
            bRes = str.equals("over_words");
        }
        catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
        {
              callExceptionWrapper.printStackTrace();
        }
        return isWatchRound(bRes);
	}

    private boolean isWatchRound(boolean bRes)
    {
        if(!bRes)
        {
           try
           {
             bRes = (Boolean) m_askIsWatchRound.exec();
           }
           catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
            {
                callExceptionWrapper.printStackTrace();
            }
        }
        return bRes;
    }
	
  ViewGroup formatWordsViewForNesting(View viewWordsViewSelf)
	{
	  Log.d("words.embed", "call");
    LinearLayout ll = new LinearLayout(m_Context);
	  ll.setOrientation(1);
	  ll.setTag("container");
	  ll.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
	  FrameLayout flWords = new FrameLayout(m_Context) ;
	  flWords.setTag("words");
	  FrameLayout flReplicator = new FrameLayout(m_Context);
	  flReplicator.setTag("replicator");
	  boolean isWordsViewLower = false;
	  try
	  {
	    isWordsViewLower = isWordsViewLower();
	  } 
	  catch(Exception e)
	  {
	  }
	  Log.d("words.embed", "isWordsLower "+ isWordsViewLower);
	  
	  LinearLayout.LayoutParams lpWords = new LinearLayout.LayoutParams (
          LinearLayout.LayoutParams.MATCH_PARENT, 0);
	  
	  LinearLayout.LayoutParams lpReplicator= new LinearLayout.LayoutParams (
	      LinearLayout.LayoutParams.MATCH_PARENT, 0);
	  
	  lpWords.weight = 1.0f ;
	  lpReplicator.weight = m_bShowTextHistory ? 1.0f : 0.1f;
	  
	  FrameLayout.LayoutParams paramsWordLayout = new FrameLayout.LayoutParams(
	      FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
	  
	  flWords.addView(viewWordsViewSelf, paramsWordLayout) ;

      if(isWordsViewLower)
      {
        lpReplicator.gravity = Gravity.TOP;
        lpWords.gravity = Gravity.BOTTOM;
        if(m_bShowTextHistory)
          lpReplicator.weight = 1.2f;
        flReplicator.setLayoutParams(lpReplicator);
        flWords.setLayoutParams(lpWords);
      
      ll.addView(flReplicator, 0);
      ll.addView(flWords, 1);
      Log.d("words.embed", "words lower ");}
      else


	  {
	  	flReplicator.setLayoutParams(lpReplicator);
	  	lpWords.weight = 1.2f;
	  	flWords.setLayoutParams(lpWords);
      ll.addView(flWords, 0);
      ll.addView(flReplicator, 1);
	  	
	  }
	  
	  return  ll;
	}
	void controlReplicatorEmbeddeding(ViewGroup wordsList)
	{

	    FrameLayout fl    = (FrameLayout)Visits.traversalFindTag(wordsList, "replicator")   ;
	    LinearLayout.LayoutParams params  = (LinearLayout.LayoutParams) fl.getLayoutParams()  ;
	    if(!m_bShowTextHistory)
          params.weight = 0.1f;
        else
        {
            if(!isWordsViewLower())
              params.weight = 1.2f;
            else
              params.weight = 1.0f;
        } 
        fl.setLayoutParams(params);
	}
	
	 void _bePatient() 
	 {

	    if (!m_loadingBePatient.isShown()) 
	    {
	      View v = m_inflater.inflate(R.layout.wait_loading, null);

	      m_loadingBePatient.envelop(v);

	      float fDisplayWidth = CDisplay.getInstance().m_metric.widthPixels;
	      float fDisplayHeight = CDisplay.getInstance().m_metric.heightPixels;

	      int width = (int) (fDisplayWidth * .5);
	      int height = (int) (fDisplayHeight * .5);
	      int side = Math.min( width, height );
	      
	      int iX = (int) (m_fDisplayWidth - side) / 2;
	      int iY = (int) (m_fDisplayHeight - side) / 2;
	      Log.d("sequence", String.format("%d %d %d %d", iX, iY, side, side));
	      m_loadingBePatient.displayAsAlert(iX, iY, side, side, false);

	    }
	 }
	   void bePatient() {
		     _bePatient() ;

	    }

	 void thanksForPatience(String strLabel) 
	 {
	        m_loadingBePatient.dismiss("thanks", "thanks");
	    }

	 @Called(callID="ScreenMananger.exceed")
	 float wordsViewExceeed() 
	 {
		return !m_bShowTextHistory ? 1.6f : 1.0f;

	}

	
	interface IPopupPositionChanged {
		public void displayed(WindowManager.LayoutParams p);
		public void moved(WindowManager.LayoutParams p);
		public void hidden();
	}
	
	abstract class PairDependence
	{
		  PopupHolder m_anchor, m_dependant;
		  
		  String m_strNameAnchor = "", m_strNameDependant = "";
		  PairDependence( PopupHolder anchor, PopupHolder dependant )
		  {
			   m_anchor = anchor;
			   m_dependant = dependant;
		  }
		  PairDependence( PopupHolder anchor, String strDependantName )
		  {
			   m_anchor = anchor;
			   m_strNameDependant = strDependantName;
		  }
		  void unlink()
		  {
			   m_dependant.m_IOnPositionChanged = null;
			   m_anchor.m_IOnPositionChanged = null;
			   m_dependant.forceLayoutLink(null);
			   m_anchor.forceLayoutLink(null);
		  }
		  void select( PopupHolder holder, String strHolderName )
		  {
			   if ( m_strNameDependant.equals( strHolderName ) && m_dependant != null &&
			     !m_dependant.equals( holder ) )
			   {
			    m_dependant = holder;
			    m_dependant.m_IOnPositionChanged = getDependantCallback();
			    onDependantAttached();
			   }
		   }
		  boolean linkedShow( PopupHolder holder, String strHolderName, Integer...i_oParams )
		  {
			boolean bResult = false;
			   if ( m_strNameDependant.equals( strHolderName ) && m_dependant != null && !m_dependant.equals( holder ) )
			   {
				   m_dependant = holder;
				   m_dependant.m_IOnPositionChanged = getDependantCallback();
				   showDependant( i_oParams );   
				   bResult = true;
			   }
			  return bResult;
		  }
		  
		  abstract IPopupPositionChanged getDependantCallback();
		  abstract IPopupPositionChanged getAnchorCallback();
		  abstract void onDependantAttached();
		  abstract void showDependant( Integer[] i_oParams );
		  
		  @Override
		  public boolean equals( Object obj )
		  {
			  if ( obj == null || !obj.getClass().equals( getClass() ) )
				  return false;
			  PairDependence pd = (PairDependence)obj;
			  return m_anchor.equals(pd.m_anchor) && m_dependant.equals( pd.m_dependant );
		  }
		  boolean isAboutThem( PopupHolder anchor, PopupHolder dependant )
		  {
			  return m_anchor.equals(anchor) && m_dependant.equals( dependant );
		  }
		  boolean isDependantInPair( PopupHolder dependant )
		  {
			  return m_dependant.equals( dependant );
		  }
		  boolean isAnchorInPair( PopupHolder anchor )
		  {
			  return m_anchor.equals(anchor);
		  }
		  void remove()
		  {
			  m_dependant.forceLayoutLink(null);
			  m_anchor.forceLayoutLink(null);
			  if ( m_dependant != null )
				  m_dependant.m_IOnPositionChanged = null;
			  m_anchor.m_IOnPositionChanged = null;
		  }
		  
		  abstract void anchorDisplay( LayoutParams i_arrLayoutParams );
		  abstract void dependantDisplay( LayoutParams i_arrLayoutParams );
		  abstract void anchorMove( LayoutParams i_arrLayoutParams );
		  abstract void dependantMove( LayoutParams i_arrLayoutParams );
		  abstract void anchorHidden( );
		  abstract void dependHidden();
	}
	
	abstract class CompositeDependecy
	{
		List<String> m_listPending = new LinkedList<String>();
		List<PopupHolder> m_dependants = new LinkedList<PopupHolder>();
		PopupHolder m_anchor;
		CompositeDependecy( PopupHolder anchor, List<PopupHolder> dependants )
		{
			m_anchor = anchor;
			m_anchor.m_IOnPositionChanged = getAnchorCallback();
			for ( PopupHolder popup:dependants )
			{
				attachDependant(popup);
			}
		}
		CompositeDependecy( PopupHolder anchor, PopupHolder... dependant )
		{
			m_anchor = anchor;
			m_anchor.m_IOnPositionChanged = getAnchorCallback();
			for ( PopupHolder popup:dependant )
			{
				attachDependant(popup);
			}
		}	
		abstract IPopupPositionChanged getDependantCallback();
		abstract IPopupPositionChanged getAnchorCallback();
		
		abstract void anchorChange( LayoutParams i_wParams );
		abstract void dependantChanged( LayoutParams i_wParams );
		public void remove()
		{
			  remove(m_anchor);
			  for ( PopupHolder holder:m_dependants )
			  {
				  remove(holder);
			  }
		}
		void remove( PopupHolder holder )
		{
			 holder.m_IOnPositionChanged = null;
			 holder.forceLayoutLink(null);
		}
		void tryAttachDependant( PopupHolder holder )
		{
			if ( !m_dependants.contains( holder ) )
				m_dependants.add(holder);
		}
		private void attachDependant( PopupHolder popup )
		{
			m_dependants.add(popup);
			popup.m_IOnPositionChanged = getDependantCallback();
		}
	}
	
	class VerticalDependencyComposite extends CompositeDependecy
	{
		VerticalDependencyComposite( PopupHolder anchor, PopupHolder... dependant )
		{
			super(anchor, dependant);
		}
		@Override
		IPopupPositionChanged getDependantCallback() 
		{
			return null;
		}
		@Override
		IPopupPositionChanged getAnchorCallback()
		{
			return null;
		}
		@Override
		void dependantChanged(LayoutParams i_wParams) 
		{
			if ( !m_anchor.isShown() )
			{
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) m_anchor.getLayout()[0];
				arrangeDependants(params);			
			}
		}	
		public void arrangeDependants( LayoutParams params )
		{
			int iYLevel = params.y;
			for ( PopupHolder holder:m_dependants )
			{
				if ( holder.isShown() && !holder.isMinimized() )	
				{
					WindowManager.LayoutParams layoutDepandant = (WindowManager.LayoutParams) holder.getLayout()[0];
					iYLevel  += layoutDepandant.height;
					LayoutParams curr = new LayoutParams();
					curr.copyFrom(params);
					curr.y = iYLevel;
					holder.forceLayoutLink(curr);						
				}				
			}
		}
		@Override
		void anchorChange( LayoutParams params )
		{
			arrangeDependants( params );
		}
		class OnAnchorChanged implements IPopupPositionChanged
		{

				@Override
				public void displayed(LayoutParams i_arrLayoutParams) 
				{
					arrangeDependants(i_arrLayoutParams);							
				}

				@Override
				public void moved(LayoutParams i_arrLayoutParams)
				{
					if ( m_anchor.isShown() )
					{
						arrangeDependants(i_arrLayoutParams);
					}
				}

				@Override
				public void hidden(){}
		}
		class OnDependantChanged implements IPopupPositionChanged
		{
			@Override
			public void displayed(LayoutParams i_arrLayoutParams)
			{
				if ( m_anchor.isShown() )
				{						
					LayoutParams params = (LayoutParams) m_anchor.getLayout()[0];
					arrangeDependants(params);
				}	
			}

			@Override
			public void moved(LayoutParams i_arrLayoutParams) 
			{
				if ( m_anchor.isShown() )
				{						
					LayoutParams params = (LayoutParams) m_anchor.getLayout()[0];
					arrangeDependants(params);
				}		
			}

			@Override
			public void hidden() 
			{
				if ( m_anchor.isShown() )
				{						
					LayoutParams params = (LayoutParams) m_anchor.getLayout()[0];
					arrangeDependants(params);
				}
			}
				
		}
	}
	
	/*
	 * Keeps a dependant popup vertically attached to its anchor popup.
	 */
	class VerticalDependency extends PairDependence
	{
		  int m_dir = -1;//Up.
		  int m_iyOffset = 0;
		  int m_iDependantHeight = -1;
		  int m_iDependantWidth = -1;
		  int m_iDependantXOffset = 0;
		  VerticalDependency(  PopupHolder anchor, PopupHolder dependant )
		  {
			   super(anchor, dependant);
			   anchor.m_IOnPositionChanged = new AnchorCallback();
			   dependant.m_IOnPositionChanged = new DependantCallback();
		  }
		  
		  VerticalDependency(  PopupHolder anchor, String strDependantName )
		  {
			  super(anchor, strDependantName);
		  }
		  
		  @Override
		  void anchorDisplay( LayoutParams i_arrLayoutParams )//Means: I'm here, now behave accordingly!
		  {		   
			  try
			  {
				  LayoutParams layoutAnchor = i_arrLayoutParams; 
				   if ( m_dependant.isShown() )
				   {
					   WindowManager.LayoutParams layoutDependant = (WindowManager.LayoutParams) m_dependant.getLayout()[0];
					   layoutDependant.y = layoutAnchor.y + m_dir * layoutDependant.height + m_iyOffset * m_dir;
					   layoutDependant.gravity = layoutAnchor.gravity;
					   layoutDependant.x = layoutAnchor.x;
					   layoutDependant.width = layoutAnchor.width;
					   m_dependant.forceLayoutLink(layoutDependant);
				   }
			  }
			  catch ( Exception exc )
			  {
				  
			  }
		  }
		  
		  @Override
		  void dependantDisplay( LayoutParams i_arrLayoutParams )//Means: I'm here, now behave accordingly!
		  {
			  try
			  {
				  LayoutParams layoutAnchor = (LayoutParams) m_anchor.getLayout()[0]; 
				  if ( m_dependant.isShown() )
				  {
					  final LayoutParams layoutDependant = i_arrLayoutParams;
					  buildSetDependantLayout(layoutDependant, layoutAnchor);		  
				  }
			  }
			  catch ( Exception exc )
			  {
				  
			  }
		  }
		  
		  public void buildSetDependantLayout( WindowManager.LayoutParams layoutDependant, WindowManager.LayoutParams layoutAnchor )
		  {
			  if ( m_anchor.isShown() )
			  {
				  layoutDependant.y = layoutAnchor.y + m_dir * layoutDependant.height + m_iyOffset * m_dir;
			  }
			  else
			  {
				  layoutDependant.y = layoutAnchor.y + layoutAnchor.height - layoutDependant.height;
			  }
			  layoutDependant.gravity = layoutAnchor.gravity;
			  layoutDependant.x = layoutAnchor.x;
			  layoutDependant.width = layoutAnchor.width;
			  m_dependant.forceLayoutLink(layoutDependant);
		  }
		  
		  @Override
		  void anchorMove( LayoutParams i_arrLayoutParams )//Means: I'm here, now behave accordingly!
		  {
			  anchorDisplay( i_arrLayoutParams );
		  }
		  @Override
		  void dependantMove( LayoutParams i_arrLayoutParams )//Means: I'm here, now behave accordingly!
		  {
			  dependantDisplay( i_arrLayoutParams );
		  }
		  
		  @Override
		  void anchorHidden()
		  {
			  try
			  {
				  LayoutParams layoutAnchor = (LayoutParams) m_anchor.getLayout()[0]; 
				   if ( m_dependant.isShown() )
				   {
					   WindowManager.LayoutParams layoutDependant = (WindowManager.LayoutParams) m_dependant.getLayout()[0];
					   layoutDependant.y = layoutAnchor.y;
					   layoutDependant.gravity = layoutAnchor.gravity;
					   layoutDependant.x = layoutAnchor.x;
					   layoutDependant.width = layoutAnchor.width;
					   m_dependant.forceLayoutLink(layoutDependant);
				   }
			  }
			  catch ( Exception exc )
			  {
				  
			  }
		  }
		  @Override
		  void dependHidden(){}
		  @Override
		  IPopupPositionChanged getDependantCallback() 
		  {
			  return new DependantCallback();
		  }
		  @Override
		  IPopupPositionChanged getAnchorCallback() 
		  {
			  return new AnchorCallback();
		  }
		  @Override
		  void onDependantAttached() 
		  {
			  
		  }
		  @Override
		  void showDependant( Integer[] i_oParams ) 
		  {
			  LayoutParams layoutAnchor = (LayoutParams) m_anchor.getLayout()[0];
			  LayoutParams layoutDependant = new LayoutParams();
			  layoutDependant.copyFrom(layoutAnchor);
			  final int height = layoutAnchor.height;
			  if ( i_oParams != null )
			  {
				  if ( i_oParams.length > 0 )
					  m_iDependantHeight = i_oParams[0];
			  }
			  layoutDependant.height = m_iDependantHeight;
			  buildSetDependantLayout( layoutDependant, layoutAnchor );
			  if ( !m_dependant.isShown() )
				  m_dependant.show();
		  }
		  
		  class AnchorCallback implements IPopupPositionChanged
		  {
				@Override
				public void displayed(LayoutParams i_arrLayoutParams) 
				{
					anchorDisplay(i_arrLayoutParams);							
				}
	
				@Override
				public void moved(LayoutParams i_arrLayoutParams)
				{
					anchorMove(i_arrLayoutParams);
				}
	
				@Override
				public void hidden(){anchorHidden();}
		  }
		  
		  class DependantCallback implements IPopupPositionChanged
		  {
			@Override
			public void displayed(LayoutParams i_arrLayoutParams)
			{
				dependantDisplay(i_arrLayoutParams);	
			}

			@Override
			public void moved(LayoutParams i_arrLayoutParams) 
			{
				dependantMove(i_arrLayoutParams);		
			}

			@Override
			public void hidden() 
			{
				dependHidden();
			}
				
		  }
	
	}
	
	/**
	 * Sets the stored bitmap on the target image view.
	 */
	class RestoreMainWordView extends RestoreViewJob
	{
		RestoreMainWordView( Object data, View v )
		{
			super(data, v);
		}
		@Override
		public void run()
		{
			Bitmap bmp = (Bitmap)m_oData;
			ImageView im = (ImageView)m_view;
			im.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Base for jobs that apply stored data to a view when they are run.
	 */
	abstract class RestoreViewJob implements Runnable
	{
		Object m_oData;		
		View m_view;
		RestoreViewJob( Object data, View v )
		{
			m_oData = data;
			m_view = v;
		}
	}
	
	/*
	 * Drags the iconized view around and restores the keyboard when it is tapped.
	 */
	class IconTouchListener implements View.OnTouchListener
	{
		int m_iXFinal = -1;
		int m_iYFinal = -1;
		int m_iXStart = 0;
		int m_iYStart = 0;
		long m_lStartTime = System.currentTimeMillis();
		
		@Override
		public boolean onTouch( View v, MotionEvent event )
		{
			PopupHolder icon = SkScreenManager.m_mapHolders.get("iconized.view");
			MotionControlBase.MotionVector mv = ((MotionControl)MotionControlBase.accessInstance()).GetMotionInfo(v, event);
			if ( mv != null )
			{
				Point2D curr = mv.getRecentPoint();
				Point2D start = mv.getStartPoint();
				if ( mv.getActionResume() == -1 )
				{
					LayoutParams params = (LayoutParams) icon.getLayout()[0];
					m_iXStart = params.x;
					m_iYStart = params.y;
				}
				if ( mv.getActionResume() == 0 && mv.getCurrentSector() > 0 )
				{
					//throttle moves while dragging
					if ( System.currentTimeMillis() - m_lStartTime >= 100L )
					{
						m_lStartTime = System.currentTimeMillis();
						move( icon, curr, start );
					}
				}
				else if ( mv.getActionResume() == 1 )
				{
					if ( mv.getCurrentSector() == 0 )
						fromIcon();
					else
						move( icon, curr, start );
				}
			}
			return true;
		}
		
		public void move( PopupHolder icon, Point2D curr, Point2D start )
		{
			int dy = (int)(curr.y - start.y);
			int dx = (int)(curr.x - start.x);
			int iNewX = m_iXStart + dx;
			int iNewY = m_iYStart + dy;
			m_iXFinal = iNewX;
			m_iYFinal = iNewY;
			icon.moveTo( iNewX, iNewY );
		}
	}
	
	class PlaceWordsView implements IVisitView<Void>
	{
		ViewGroup m_viewWordList;
		ViewGroup m_wordsViewSelf;

		@Override
		public Void visit(View vCurr)
		{
			Object tag = vCurr.getTag();
			if ( tag != null && tag.equals("forWords") )
			{
				if ( m_viewWordList == null )
				{
					m_wordsViewSelf = (ViewGroup) m_inflater.inflate(R.layout.words_view, null);
					m_viewWordList = formatWordsViewForNesting(m_wordsViewSelf);
					m_viewWordList.setBackground(new ColorDrawable(Color.BLACK));
				}
				if ( m_viewWordList.getParent() == null )
				{
					FrameLayout vg = (FrameLayout)vCurr;					
					new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
					vg.addView(m_viewWordList);
				}
				
			}
			return null;
		}

		@Override
		public boolean finished() 
		{
			return false;
		}
		
		public View getWordsViewSelf()
		{
			return m_wordsViewSelf;
		}
		
	}
	
	class ReplaceTypingByHalf
	{
	}
	
	/*
	 * Periodically forces the IME window back to the stored y and height,
	 * polling quickly after a correction and slowly otherwise.
	 */
	class ControlImeWindow implements Runnable
	{
		static final int INTENSIVE_SCHEDULING_DELAY = 80;//ms
		static final int NORMAL_SCHEDULING_DELAY = 500;
		static final int MAX_INTENSIVE = 60;
		int m_counter = 0;
		boolean m_bRun = false;
		
		Handler m_Handler = new Handler();
		
		int m_period = INTENSIVE_SCHEDULING_DELAY;
		void run( int period )
		{
			m_period = period;
			m_Handler.postDelayed(ControlImeWindow.this, m_period);
			m_bRun = true;
		}
		void runCycle()
		{
			m_counter = 0;
			this.run( INTENSIVE_SCHEDULING_DELAY );
		}
		void stop()
		{
			m_bRun = false;
			m_counter = 0;
		}		
		@Override
		public void run()
		{
			if ( m_bRun )
			{
				WindowManager.LayoutParams params = m_wndIME.getAttributes();
				if ( params.y != m_y || params.height != m_h )
				{
					params.y = m_y;
					params.height = m_h;
					m_wndIME.setAttributes(params);
					m_counter = 0;
				}
				if ( (m_counter--) >= 0 )
				{
					m_Handler.postDelayed(ControlImeWindow.this, m_period);
				} 
				else
				{
					m_Handler.postDelayed(ControlImeWindow.this, NORMAL_SCHEDULING_DELAY);
				}
			}
		}
		
	}
	
	class PopupHolder {
		public String m_strKey = "?";
		int m_iResourceid;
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
				m_popupLayout = m_popup.getLayout();
				m_popup.dismiss();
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
			if( m_popup.m_View != null && !isShown() && m_bPaused ) {
				m_bPaused = false;
				m_popup.restoreOnScreen();
				onDisplay();
			}
		}
		
		ViewGroup.LayoutParams[] getLayout() {
			return m_layoutDelegated != null ? new ViewGroup.LayoutParams[] { m_layoutDelegated } :
				( m_popup == null ? null : new WindowManager.LayoutParams[] { m_popupLayout = m_popup.getLayout() });
		}
		
		// wraps the content view into a FrameLayout envelope, unless already wrapped or shown
		void envelop() {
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
					if( m_IOnPositionChanged != null ) {
						m_IOnPositionChanged.displayed(m_popupLayout);				
					}
					m_popupLayout = m_popup.getLayout();
				}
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
					if (m_holderDelegate != null) {
						m_holderDelegate.detach(v);
					} else if (m_vgDeledatingContainer != null) {
						m_vgDeledatingContainer.removeView(m_viewOrigin);
						m_vgDeledatingContainer = null;
					}
				}
				
				for( PopupHolder holder : m_mapHolders.values() ) {
					holder.m_listAttached.remove(m_contentView);
				}
			
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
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
			return m_popup != null && m_popup.isShown() ||   m_contentView != null && m_contentView.getParent() != null || m_vgDeledatingContainer != null;
		}
		
		public void restoreOnScreen()  {
			if(m_restorJob != null) {
				new Handler().postDelayed(m_restorJob, 80);
			} else {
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
				m_popup.setLayout((WindowManager.LayoutParams)layoutParams);
			} else {
				m_layoutDelegated = (FrameLayout.LayoutParams)layoutParams;
			}
			
		}



		public void moveVector(int idX, int idY) {
			if( m_popup != null && m_popup.isShown() ) {
				m_popup.move(idX, idY);
			}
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
			return m_popup.m_iGravityV;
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
			ViewGroup vgContainer = (ViewGroup)m_viewOrigin.findViewById(idLayoutContainer);
			if( vgContainer != null ) {
				View replaced = vgContainer.findViewById(idReplace);
				if( replaced != null ) {
					ViewGroup vg = (ViewGroup)vReplacing.getParent();
					Log.d("replace", "parent "+vg);
					if( vg != null ) {
						vg.removeView(vReplacing);
					}
					m_mapReplacements.put(strOrigin, new Replace(vgContainer, replaced, vReplacing));
					delegate.m_vgDeledatingContainer = vgContainer;
				}
			}			
		}
		
		void restoreComponentReplacemnet(String strOrigin) {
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
                kbEnvelop.addView(v, paramsLower);
                linear.addView(kbEnvelop, params);
                super.envelop(linear);
                m_viewOrigin = v;
            }
        }

        @Override
        void InitialDisplay(int iX, int iY, int iW, int iH) {
            if(!isShown()) {
                Set<Map.Entry<Integer, FloatingView>> set = m_popups.entrySet();
                for (Map.Entry<Integer, FloatingView> entry : set) {
                    entry.getValue().AnchorToBottom(m_views.get(entry.getKey()), iX, iY, iW, iH, (int) m_fDisplayHeight, null);
                }
                m_bShown = true;
            }
        }

        PopupHolder getPopupEnvelop() {
            Set<Map.Entry<Integer, FloatingView>> set = m_popups.entrySet();
            PopupHolder holder = null;
            for( Map.Entry<Integer, FloatingView> e : set ) {
                holder = new PopupHolder(e.getValue());
            }
            return holder;
        }

        void addView(int role,View view) {
            // The first view of role 0 builds the shared container, any other role (the right
            // half of a split keyboard) gets a frame of its own for its popup. If the role already
            // has a container, the leaf set is cleared and rebuilt below.
            FrameLayout fl = (FrameLayout) m_views.get(role);
            if(fl == null) {
                envelop(view);
                fl = role == 0 ? m_envelop : new FrameLayout(m_Context);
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
            if (viewOrigin != null && viewOrigin != view){
                viewOrigin.setVisibility(View.GONE);
            }
            View vFound = null;
            // The view of role 0 is placed in the keyboard frame, the others in their own; the popup
            // shows the role's container (a frame in the container is no window of its own).
            if (role == 0)
                fl = kbEnvelop;
            for( int i = 0 ; i < fl.getChildCount() ; i ++ ){
                if( fl.getChildAt(i).equals(view) ) {
                    vFound = view;
                    break;
                }
            }
            if(vFound == null ) {
                ViewGroup gv = (ViewGroup) view.getParent();
                if (gv != null ){
                    gv.removeView(view);
                }
                fl.addView(view, params);
            }
            view.setVisibility(View.VISIBLE);
            m_origins.put(role,view);
            traverseSubviews(view);
            m_viewOrigin = view;
            m_envelop = (FrameLayout) (m_contentView = m_views.get(0));
        }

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
            if( !isShown() ) {
                Collection<FloatingView> views = m_popups.values();
                for (FloatingView view : views) {
                    view.restoreOnScreen();
                }
            }
        }
        public void moveTo(int role,int fX, int fY) {
            m_popups.get(role).moveTo(fX,fY);
        }
        public void moveTo(int role,int fX, int fY,int fWKeyb, int fHKeyb) {
            m_popups.get(role).moveTo(fX,fY,fWKeyb,fHKeyb);
        }
        public void updateTo(int role,int fX, int fY,int fWKeyb, int fHKeyb) {
            m_popups.get(role).updateTo(fX,fY,fWKeyb,fHKeyb);
        }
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
                            v.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
        @Override
        public WindowManager.LayoutParams[] getLayout(){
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

        public void singleMode() {
            m_views.remove(1);
            m_origins.remove(1);
            m_popups.remove(1);
        }

        public void clean() {
            dismiss();
            m_views.clear();
            m_origins.clear();
            m_popups.clear();
        }
    }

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
