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

@roleInView(role = "manager")

public class SkScreenManager implements  INewStateUpdated
{
    @resourceSettings
    IMapResourceValues m_IMapSettingsContainer;
    IMapResourceValues m_mapSettingsParams;

    public static final String       ADD_WORD_TO_DICTIONARY = "addword.to.dictionary";

    @InjectService
    IViewManager m_IViewManager;

/*
*  ------ services injected into the screen manager
*/

    @CallRef(callID = "Bitmaps.Sectored.GenerateWH")
    IDynamicAction m_ISectoredBmp;

    @CallRef(callID = "Calls.ScreenRestored")
    IDynamicAction                       m_IOnRestored;


    @InjectWorker(referenceID = "workers.display")
    IDisplay m_IDisplay;


    @CallRef(callID = "Calls.ScreenManager.isWatchRound")
    IDynamicAction m_askIsWatchRound;


    @CallRef(callID = "Calls.ScreenManager.prepareTyping")
    IDynamicAction              m_prepareTypingArea;


    @propertyRef(sharingID = "config.properties.screen_manager.sk_views")
    IDynamicProperty                      m_propMapSkViews;


    @propertyRef(sharingID = "config.properties.screen_manager.wndIME")
    IDynamicProperty m_IImeWnd;

    @propertyRef(sharingID = "config.properties.uiState")
    IDynamicProperty m_IUIState;

    @propertyRef(sharingID = "properties.ScreenManager.rep_pos")
    IDynamicProperty<String> m_propertyReplicatorPos;

    UIState                      m_uiState;
    UIState.tallness         m_tallness;
    UIState.size             m_size;
    boolean                  m_buildSizesMenuPopups         = false;
    UIState.docking          m_docking;
    UIState.mode             m_mode;
    UIState.split            m_split;
    int[]                    m_keybPlacement                = new int[4];

    HashMap<Integer, Runnable> m_mapEventsOccured = new HashMap();

    RemoteTextReplicatorView m_TextReplicatorView = null;

    class DisplaySession
    {
        boolean b_displayPermission = true;
    }
    HashMap<String, DisplaySession>  m_mapDisplaySessions = new HashMap<String, DisplaySession>();

    /**
     * Both times start at construction, so an interval measured before the first display or
     * dismiss counts from then.
     */
    long m_lastDismissTime = System.currentTimeMillis();
    long m_lastDisplayTime = System.currentTimeMillis();


    static final int INTERNAL_EVENT_POSPONE_NEW_STATE_ICONIC = 1;

    HashMap<String, WindowManager.LayoutParams> m_mapSavedParams = new HashMap<String, WindowManager.LayoutParams>();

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

    IconTouchListener            m_iconDriver;
    WindowManager.LayoutParams   m_layoutIconize;
    private int                  layout_emoticons;

    LayoutInflater               m_inflater = null;
    float                        m_fDisplayHeight = 0.0F;
    float                        m_fDisplayWidth = 0.0F;
    WindowManager                m_WindowManager = null;
    MultiPopupHolder             m_mainKb = new MultiPopupHolder();
    PopupHolder                  m_holderOverlay = new PopupHolder();
    MultiPopupHolder             m_fakeSplitView = new MultiPopupHolder();
    boolean                      m_bButtomBar = true;
    boolean                      m_bWordListOnTopAlways = false;
    List<PairDependence>         m_listPairDependences = new LinkedList<>();
    boolean                      m_bSizeChanged = false;
    boolean                      m_bDockingChanged = false;
    boolean                      m_bTallnessChanged = false;
    boolean                      m_bShowTextHistory = true;
    List<PopupHolder>            m_listRestore = new LinkedList<>();
    HashMap<String, CompositeDependecy> m_mapComposits = new HashMap<>();
    LinkedHashMap<String, IUnknownManagedView> m_unknownManagedViews = new LinkedHashMap<>();
    protected float              m_fBottomBarHeight = 0.0F;
    protected float              m_fWordsViewHeight = 0.0F;
    protected float              m_fSizesMenuViewHeight = 0.0F;
    Window                       m_wndIME = null;
    float                        m_fYLandscapeOffsetY = -1.0F;
    float                        m_fYPortraitOffsetY = -1.0F;
    boolean                      m_bPortraitOffsetGrabbed = false;
    boolean                      m_bLandscapeOffsetGrabbed = false;
    boolean                      m_bIsDisplayed = false;
    float                        m_fNavigationBarHeight = 0.0F;
    int                          m_iExpectedIMEUpper = 0;
    boolean                      m_bHasPermanentNavigationBar = false;
    LinkedList<PopupHolder>      m_toggledBarsAndLists = new LinkedList<>();
    WindowManager.LayoutParams   m_currentIMEWndParam = null;
    int                          m_iDetectedIMEBottomOffset = -1;
    int                          m_iDetectedBottomBarLower = -1;
    int                          m_iDetectedIMELower = -1;
    private boolean              m_bDynamicallyAlligned = false;
    boolean                      m_bInitialSet = false;
    UIState                      m_uiStateSaved = null;
    boolean                      m_bDontShow = true;
    PlaceWordsView               m_placeWordsView = new PlaceWordsView();
    int                          m_iCollapseState = 0;
    ControlImeWindow             m_windowController = new ControlImeWindow();
    int                          m_h = 0;
    int                          m_y = 0;
    WindowManager.LayoutParams   m_imeParams = null;
    HashMap<String, PopupHolder> m_mapAdditionalViews = new HashMap<>();
    List<IUnknownManagedView>    m_listSave = new LinkedList<>();
    int                          m_iLock = 0;
    LinkedHashMap<String, ViewGroup.LayoutParams[]> m_mapSaved = new LinkedHashMap<>();
    /**
     * Together, these two arrays split key indices 0 to 7 into letter keys and function keys.
     */
    int[]                        LETTER_KEYS = {0, 1, 2, 3, 4, 7};
    int[]                        FUNC_KEYS = {5, 6};
    HashMap<String, Runnable>    m_queueDisplay = new HashMap<>();
    PopupHolder                  m_loadingBePatient = new PopupHolder();

    Context                     m_Context;
public static final String KB_ID=ApplicationConfigData.ScreenManagerConstants.KB_PUPUP_ID;
public static final String WORDS_VIEW_EXCEED="ScreenMananger.exceed";

    static SkScreenManager sm_theInstance = null;


    /**
     * The views under these keys are removed whenever the UI state changes.
     */
    static String[] REMOVE_ON_STATE_CHANGE={
            "symbol.min.half.view", "key.gesture.instructions"
    };

    /**
     * This array is parallel to RESOURSE_IDS: the name at position i is inflated from the layout
     * at position i. Reordering or inserting in one array requires the same change in the other.
     */
    private static String[]       INTIALIZATION_NAME_LIST        = {
            "bottom.bar",
            "keyboard.size.menu",
            "word.list",
            "bar.symbols",
            "features.menu",
            "words.grid"
    };

    private static int[]     RESOURSE_IDS                   = { R.layout.bottom_bar,
            R.layout.sizes_menu,
            R.layout.words_view,
            R.layout.symbols_layout,
            R.layout.feature_menu,
            R.layout.words_view_grid};

    static final float         ICON_SIDE_OF_INCH              = 0.25f;

    /**
     * The map is static and shared by all instances. Its insertion order sets the order in which
     * holders are offset and dismissed.
     */
    static LinkedHashMap<String, PopupHolder> m_mapHolders                   = new LinkedHashMap<String, PopupHolder>();

    private static int DELTA = -5;
    private static MiniKbWeights m_miniKeyboardWeights = new MiniKbWeights();
    private static MiniKbWeights m_miniFreeKeyboardWeights = new MiniKbWeights();
    private static MiniKbWeights m_miniKeyboardEmoticonWeights = new MiniKbWeights();
    private static MiniKbWeights m_miniFreeKeyboardEmoticonWeights = new MiniKbWeights();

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
     * The class name prefix keeps this key from colliding with plain dotted view names.
     */
    public static final String    RESTORE_FROM_TO_NORMAL = SkScreenManager.class.toString() +
                                                                   "restore.normal";


    public static final String KEY_GESTURES_INSTRUCTIONS = "key.gesture.instructions";
    public static final String PRECISE_HALF_MINI_KB = "symbol.min.half.view";
    public static final String ICON__VIEW = "iconized.view";
    public static final String SYMBOL_ROW = "symbol.row";

    public static final String MINI_RESTORE_KEY_10 = SkScreenManager.class.toString()+ "restore.key_10";

    public static final String DIALOGS_KEY = "dialogs";
    public static final String DIALOGS_OVERLAP_KB = "overlap_kb";

    // settings keys and values
    static final String BOTTOM_BAR_KEY = "bottom_bar";
    static final String BOTTOM_BAR_NONE = "none";
    static final String CONFIG_KEY_SYMBOLS_BAR = "symbols_bar";
    static final String CONFIG_VALUE_NEVER = "never";
    static final String IME_HEIGHT = "ime_height";
    static final String MAIN_WORD_FLAT_ENTRY = "main_word_flat";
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


   private SkScreenManager(Context context) {

        m_Context = context;
        m_inflater = (LayoutInflater) m_Context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);


        {
            // The bottom bar borrows the words view height dimension, truncated to whole pixels.
            // The words view starts at that same height.
            m_fBottomBarHeight=(int)m_Context.getResources().getDimension(R.dimen
                    .words_view_height);

            m_fWordsViewHeight = m_fBottomBarHeight;
            m_fSizesMenuViewHeight = (int)m_Context.getResources().getDimension(R.dimen.sizesmenu_view_height);
        }
        m_WindowManager = (WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE);

    }

static final String     RESOURCE_QUERY_PREFIX      = "manager_";

    /**
     * Failures are printed and not passed to the caller.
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
     * Invalidation is skipped while nothing is showing.
     */
    public void refreshMainViews() {
        if (isShowing())
            m_mainKb.invalidateContent();
    }



    /**
     * Each composite is removed before the map is emptied, so no dependency is left attached but
     * unreachable.
     */
    void clearCompositeDependencie() {
        Set<Map.Entry<String, CompositeDependecy>> set = m_mapComposits.entrySet();
        for (Map.Entry<String, CompositeDependecy> entry : set) {
            entry.getValue().remove();
        }
        m_mapComposits.clear();
    }

    /**
     * Each stop is isolated, so one failing view does not prevent the others from stopping.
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
     * Every holder in the shared static map gets the same vertical offset.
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
     * The key is only the mode name. States that differ only in size, docking or tallness map to
     * the same key.
     */
    String keyFromState(UIState state) {
        UIState.mode _mode = (UIState.mode)state.getMode();
        String                     strKey = "" + _mode.toString();
        return strKey;
    }


    /**
     * Returns {keyboard weight, word list weight}. The defaults are 80/20, or 75/25 on a round
     * watch. A "keydesk2wlist" entry overrides them: ["70"] gives {70, 30} and ["70","25"] gives
     * {70, 25}.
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
                // A bad number or an empty array is ignored. If the first value fails to parse,
                // both defaults stand. If only the second fails, the new keyboard weight is kept
                // with the old words weight.
                ;
            }
            // The symbol row takes one point from the words weight, so ["70"] with the row shown
            // gives {70, 29}. This applies only when the config entry exists.
            if (UrgentSharedData.isShowSymbolRow)
                fWordsWeight-=1;
        }
        return new float[]{fkbWeight, fWordsWeight};
    }

    private void BuildSizesMenuPopups() {
        int index = 0;
        // The index tracks the position in INTIALIZATION_NAME_LIST, and RESOURSE_IDS is read at
        // the same position. Only the size menu holder is rebuilt, and it replaces any earlier
        // holder under that key.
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
                        // RESOURSE_IDS is static, so this substitution lasts for the rest of the
                        // process and affects every later lookup of this index. Form factors other
                        // than watch and phone keep R.layout.sizes_menu.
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
        // A view can have only one parent. It is detached first because addView would otherwise
        // throw.
        ViewGroup vRoot=(ViewGroup)view.getParent();
        if (vRoot!=null) {
            vRoot.removeView(view);
        }
        fl.addView(view, params);
        fl.setVisibility(View.VISIBLE);
        return fl;

    }


    /**
     * Only the names in INTIALIZATION_NAME_LIST get a layout and a display session. The holders
     * added afterwards start empty. The two passive floating views use m_WindowManager, so this
     * must run after the constructor has set it.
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
     * Without a UI state, initialization is handed to ConfigModel.reinitAfter for UIStateBuilder
     * and stops before any popup is built. An exception from the lookup is swallowed, and
     * initialization then goes on.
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
        m_bButtomBar=!
        Utilities.querySettingsEntry(m_mapSettingsParams,BOTTOM_BAR_KEY,
                                     BOTTOM_BAR_NONE);
        if (!m_bButtomBar) m_fBottomBarHeight=0;
        Log.d("screenmanager","build popups");
        try {
            BuildPopupsTable();
        }
        catch(Exception e) {
            Log.d("screenmanager","build popups exc="+e.toString());
        }
        Log.d("screenmanager","build popups exc=>");
        Resources      resources = m_Context.getResources();
        int                  resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
                                                                  "android");
        if (resourceId > 0) {
            m_fNavigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        m_fNavigationBarHeight=0; // the navigation bar height is deliberately ignored
        m_bHasPermanentNavigationBar = ViewConfiguration.get(m_Context).hasPermanentMenuKey();
        m_holderOverlay = new PopupHolder();
        m_holderOverlay.m_contentView = new OverlayViewSK(m_Context);

        // The overlay is made non-touchable, so touches pass through it to the windows below.
        int overlayFlags= m_holderOverlay.getFlags();
        m_holderOverlay.setFlags(overlayFlags|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        m_holderOverlay.setTransparent(true);

        // From here on, the root settings map is the one in use until querySettingsForState
        // selects a state-specific entry.
        m_mapSettingsParams=m_IMapSettingsContainer;

        m_fakeSplitView = new MultiPopupHolder();
        try {
            querySettingsForState();
        } catch (Exception ex) {

            String strAdbMessage=String.format("?!  exception \n %s\n See stack \n", ex.getMessage());
            Log.d ("sk_fatal_error", strAdbMessage);
            ex.printStackTrace();
        }

        m_buildSizesMenuPopups=false;
    }

    WindowManager.LayoutParams proposeLayoutParametersToJustUpdate() {
        return null;
    }


    public void querySettingsForState() {
        try {
            UIState stateCurrent =(UIState) m_IUIState.get();
            if (stateCurrent==null) {
                ConfigModel.reinitAfter(UIStateBuilder.class);
                return;
            }

            // Every query marks the size as changed, even if the size is the same as before.
            m_bSizeChanged=true;

            // settings specific to the current state, falling back to the defaults
            m_size = stateCurrent.getSize();
            String strStateID = keepCriticalStateParams(stateCurrent);
            // For example, free docking gives "manager_mini". When no entry matches, the root
            // settings container is used as is.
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

        // This is recomputed even when the state lookup failed, using whichever settings map is
        // current. When the bottom bar is off, its height is zeroed so it takes no space.
        m_bButtomBar=!
                Utilities.querySettingsEntry(m_mapSettingsParams,BOTTOM_BAR_KEY,
                        BOTTOM_BAR_NONE);
        if (!m_bButtomBar) m_fBottomBarHeight=0;
        m_bWordListOnTopAlways = isWordListDynamicallyAppligendTop();
    }

    public String keepCriticalStateParams(UIState p_uiStateCurrent)
    {

        // This reads the m_size field, not the passed state, so m_size must be set before the
        // call, as querySettingsForState does. Free docking always yields "mini", whatever the
        // size.
        String strStateID=m_size.toString();
        if (p_uiStateCurrent.getDocking().equals(UIState.docking.free))
        {
            strStateID="mini";
        }
        // On the first call, with no previous docking or tallness recorded, both are reported as
        // changed.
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
     * Teardown runs only when an IME window is set; the pending event map is cleared and the
     * patience view is dropped on every call.
     */
    public void dismiss() {
        m_mapEventsOccured.clear();
        thanksForPatience("dismiss");
        if (m_wndIME != null) {
            try {
                hideView(WORD_LIST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            removeDependencies();
            // The IME window is shrunk to a height of one pixel rather than removed. The word list
            // is hidden and dependencies are removed first, so neither outlives the window.
            WindowManager.LayoutParams params = m_wndIME.getAttributes();
            params.height = 1;
            setIMEPosition(params, "dismiss");
            m_bIsDisplayed = false;
            m_uiState=null;
            m_toggledBarsAndLists.clear();
            Set<Map.Entry<String, PopupHolder>> set = m_mapHolders.entrySet();
            for (Map.Entry<String, PopupHolder> entry : set) {
                PopupHolder holder = entry.getValue();
                holder.dismiss(entry.getKey(), "d4");
                // Clearing the restore job keeps a dismissed holder from being brought back by an
                // earlier scheduled restore.
                holder.m_restoreViewJob=null;
            }
            // Passing true stops every managed view, including the remote text view that a
            // non-final stop keeps alive.
            stopUnknownManagedViews(true);

            m_mainKb.dismiss();
            m_holderOverlay.dismiss("holder", "d2");
            m_fakeSplitView.dismiss();
            m_windowController.stop();
            m_bDontShow=true;
        }
    }

}
