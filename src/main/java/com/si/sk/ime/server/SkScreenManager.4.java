package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.si.sk.ime.server.emoticons.Emoticons;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import utils.reflected.IDynamicProperty;
import utils.reflected.ReflectedClass;
import utils.reflected.propertyRef;
import utils.resources.roleInView;

/**
 * <p> this class manages bottom bar, show and hide keyboard</p>
 *
 * @see FloatingView
 */
@roleInView(role = "manager")
public class SkScreenManager
    implements INewStateUpdated
{

    /**
     * Shared by all instances and keyed by popup name. A "bottom.bar" entry must be present before
     * handleNewState runs, because it is read without a null check.
     */
    static LinkedHashMap<String, PopupHolder> m_mapHolders = new LinkedHashMap<String, PopupHolder>();


    @propertyRef(sharingID = "config.properties.screen_manager.wndIME")
    IDynamicProperty m_IImeWnd;

    @propertyRef(sharingID = "config.properties.uiState")
    IDynamicProperty m_IUIState;

    UIState m_uiState;

    boolean m_buildSizesMenuPopups = false;
    /**
     * Compared element by element with m_mainKb.getLocationAndSize(). That array must not be
     * longer than four entries, or the comparison reads past this one.
     */
    int m_keybPlacement[] = new int[4];
    /**
     * Base for every percentage conversion. While it is 0, all computed sizes are 0.
     */
    float m_fDisplayHeight = 0;
    float m_fDisplayWidth = 0;


    MultiPopupHolder m_mainKb = new MultiPopupHolder();
    MultiPopupHolder m_fakeSplitView = new MultiPopupHolder();

    boolean m_bButtomBar = true;
    boolean m_bShowTextHistory = true;

    protected float m_fBottomBarHeight = 0;
    protected float m_fWordsViewHeight = 0;
    protected float m_fSizesMenuViewHeight = 0;
    Window m_wndIME = null;

    float m_fYLandscapeOffsetY = -1;
    float m_fYPortraitOffsetY = -1;

    boolean m_bIsDisplayed = false;


    float m_fNavigationBarHeight = 0;

    boolean m_bInitialSet = false;
    /**
     * While true, the keyboard, the bottom bar and the left split half are not shown.
     */
    boolean m_bDontShow = true;
    Context m_Context;


    /**
     * Subscribed to the bottom bar content view. While shown and not in landscape, it records the
     * bar's lower screen edge once and then re-places the IME.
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

                    // Only the first measurement is kept while the stored value is negative. A bar
                    // at y 1800 with height 120 stores 1920.
                    if ( m_iDetectedBottomBarLower < 0)
                        m_iDetectedBottomBarLower = i + ih;

                    arrangeIMEPositionByCallback();
                }
            }
        }
    }

    /**
     * Dismisses every popup in the given map when run. handleNewState posts it only when it is
     * non-null.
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
     * Applies a new UI state. bViewChanged means the builder's views were rebuilt and must be
     * re-added. bCompatable suppresses the IME height rearrangement at the end.
     */
    private void handleNewState( UIState state, boolean bViewChanged, boolean bCompatable)
    {

        // Sizes menu popups are built once, on the first state received.
        if ( !m_buildSizesMenuPopups)
        {
            BuildSizesMenuPopups();
            m_buildSizesMenuPopups = true;
        }

        UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();

        m_uiState = state;

        querySettingsForState();

        // isBottomBar reassigns m_bButtomBar further down in this method. This value therefore
        // only decides whether the bottom bar height is taken below, before that reassignment.
        if ( state.getSplit().equals( UIState.split.split) )
        {
            m_bButtomBar = true;
        }

        ClearJob clear = null;


        CoreAdapter adapter = CoreAdapter.getInstance( null);
        // The window is resolved lazily. After a failed lookup it stays null and is retried on the
        // next state.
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
        // The encoder is pushed only after the core is initialised. A failure is logged so layout
        // still proceeds.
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
            if ( bViewChanged)
            {

                // On a view change, old popups are dismissed and both maps cleared, so the addView
                // calls below start from an empty holder.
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

            // The new bar height is compared with the stored one before it is overwritten, so a
            // change can be detected. For example, 5% of 1920 px is 96 px.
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
                float fWVHeight = m_uiState.getWordsViewBarHeight() * m_fDisplayHeight / 100;
                // A zero or negative words-view percentage falls back to the dimension resource,
                // truncated to whole pixels.
                if ( fWVHeight <= 0)
                {
                    m_fWordsViewHeight = (int) m_Context.getResources().getDimension( R.dimen.words_view_height);
                }
                else
                    m_fWordsViewHeight = fWVHeight;
            }

            m_fSizesMenuViewHeight = m_fWordsViewHeight;

            float fBottomBarDisplayHeight = m_fBottomBarHeight;

            PopupHolder holder = m_mapHolders.get( "bottom.bar" );
            // The bar is dismissed first so that the display call below starts from a hidden popup
            // and is not skipped by the isShown check.
            holder.dismiss( "bottom.bar", "d10");

            View[] noneDefaultBottomBarView = uiBuilder.getView( 1);
            if( isBottomBar( noneDefaultBottomBarView) && (m_bInitialSet || bViewChanged) )
            {
                if (noneDefaultBottomBarView == null)
                    fBottomBarDisplayHeight = 2;
                else
                    holder.m_contentView = noneDefaultBottomBarView[0];



                holder.dismiss( "bottom.bar", "d100");

                // Nothing is shown while m_bDontShow is set, and a bar that is already shown is
                // left as is.
                if( !m_bDontShow && !holder.isShown() )
                {
                    holder.InitialDisplay( 0, 0, (int) m_fDisplayWidth, (int) fBottomBarDisplayHeight);
                    if ( holder.m_contentView != null)
                    {
                        View m_contentView = holder.m_contentView;

                        try
                        {
                            Log.e( "screen_manager", " set replicator");
                            // Content views that do not implement IReplicatesLayout fail this
                            // cast. The exception is caught and the bar is shown without the
                            // layout callback.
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
                // Without a bottom bar view, or outside the first set and view changes, the bar is
                // resized only when the views changed.
                bottomBarChanged = bViewChanged;
            }
            if ( bottomBarChanged)
            {
                PopupHolder bbHolder = (PopupHolder) m_mapHolders.get( "bottom.bar" );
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

            // State coordinates are percentages of the display. On a 1920 px tall display, y = 10
            // with a 96 px bottom bar gives 192 + 96 = 288. A height of 40 gives 768 plus the
            // words view height.
            float fYKeyb = state.getY() * m_fDisplayHeight / 100 + m_fBottomBarHeight;
            float fXKeyb = state.getX() * m_fDisplayWidth / 100;
            float fWKeyb = state.getWidth() * m_fDisplayWidth / 100;
            float fHKeyb = state.getHeight() * m_fDisplayHeight / 100 + m_fWordsViewHeight;


            m_fWordsViewHeight = 1;

            Log.d( "proposed",
                    String.format( "state %s\n OnNew State x %f y %f %f %f\n", state.toString(), state.getX(), state.getY(), fWKeyb, fHKeyb));



            View kbView[] = uiBuilder.getViews();

            if ( kbView.length == 1)
            {
                ViewGroup kbLayout = (ViewGroup) kbView[ 0];
                arrangeKBInternals( state, kbLayout);
            }

            // A docked keyboard grows down over the bottom bar: the height gains the bar and y
            // loses it, so 288 and 768 become 192 and 864 with a 96 px bar.
            if ( m_uiState.getDocking().equals( UIState.docking.docked) )
            {
                fHKeyb += m_fBottomBarHeight;
                fYKeyb -= m_fBottomBarHeight;
            }
            Log.d( "proposed", String.format( "new size %f %f \n", fHKeyb, m_fBottomBarHeight));

            // Monolithic layout. Row weights from queryLayout are applied by view id. Any
            // exception, including a failed cast, skips the rest of this block, including the
            // symbol-row factor.
            if ( kbView.length == 1) // monolitic
            {
                try
                {

                    ViewGroup kbLayout = (ViewGroup) kbView[ 0];
                    arrangeKBInternals( state, kbLayout);

                    UIStateBuilder stateBuilder = SKApplication.getInstance().getUIStateBuilder();
                    HashMap<Integer, Integer> hMap = new HashMap<Integer, Integer>();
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
                                // A first config parameter of "watch" keeps the height unchanged
                                // when the symbol row is shown.
                                if ( configParams != null && configParams[ 0].equals( "watch"))
                                    isWatch = true;
                            }

                            if ( !isWatch) // + regular resize with extra line
                            {
                                // The symbol row enlarges the keyboard by its weight taken as a
                                // percent, capped at 8%. A weight of 5 gives 1.05, so 864 px
                                // becomes 907 px. A weight of 12 would give 1.12 and is cut to
                                // 1.08.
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
                            // GONE removes the symbol row from the layout so that it takes no
                            // space.
                            symrowView.setVisibility( View.GONE);
                        }

                    }
                }
                catch ( Exception e)
                {
                    e.printStackTrace();
                }
            }



            if ( kbView.length == 1)
            {

                // don't recreate if already exist

                FloatingView keyb = (FloatingView) m_mainKb.m_popups.get( 0);
                // The popup is reused. On first display it is anchored to the bottom; afterwards
                // it is moved in place.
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

            if ( kbView.length == 2)
            { // start split display

                fYKeyb = showSplit( state, bViewChanged, uiBuilder, fXKeyb, fWKeyb, fHKeyb);
            }

            // Emoticons are sized from the keyboard rectangle only after the keyboard has been
            // placed above.
            if ( m_uiState.getMode().equals( UIState.mode.emoticons) )
            {
                Rect kbRect = getKeyboardRectangle();
                Emoticons.getInstance().setKBHeight( (int) kbRect.height());
                Emoticons.getInstance().setKBWidth( (int) kbRect.width());
            }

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
            PopupHolder holderBottomBar = m_mapHolders.get( "bottom.bar" );
            // The bar popup is removed once the builder no longer supplies a bottom bar view.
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


            // From here on m_wndIME must be non-null. The window sits above the navigation bar
            // unless the bottom bar is under 5 px, in which case y is 0. y and width are set
            // before controlIMEOffsetBecauseNavigationBar so that it sees and can adjust them.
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

                // The content height of a docked, visible keyboard runs from 0 to its bottom edge.
                // Portrait adds room for the symbols area.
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

            // In the mini handler, docked, visible and in landscape, extra room is kept for the
            // text history: two words-view heights, or 1.5 when history is off.
            if ( m_uiState.getDocking().equals( UIState.docking.docked) &&
                    !m_uiState.getVisibility().equals( UIState.visibility.invisible) &&
                    m_uiState.getOrientation().equals( UIState.orientation.landscape) && isMini) // specific for mini
            {
                if ( m_bShowTextHistory)
                    fHeight += 2 * m_fWordsViewHeight; // place to text history x2
                else
                    fHeight += 1.5 * m_fWordsViewHeight;

            }


            // The IME height is rearranged only when the keyboard placement differs from
            // m_keybPlacement and the caller did not mark the state compatible.
            // pulseAdditionalViews runs first.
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
            // Posted 50 ms later on the current thread's looper, so the dismissals run after this
            // pass has finished.
            if ( clear != null)
                new Handler().postDelayed( clear, 50);
        }
    }

    /**
     * Has a side effect: m_bButtomBar is overwritten here. It is true only when the array is
     * non-null and its first element is non-null. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean isBottomBar( View[] noneDefaultBottomBarView)
    {
        m_bButtomBar = noneDefaultBottomBarView == null
                || noneDefaultBottomBarView[ 0] == null ? false : true;
        return m_bButtomBar;
    }

    /**
     * Places the two split halves. Both start below a text history area of two words-view heights,
     * or 1.5 when history is off (200 or 150 px for a 100 px words view). The returned top
     * replaces the caller's keyboard y.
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
        // The right half is aligned to the keyboard's right edge. With x = 0, width 1080 and a
        // right panel of 30% (324 px), it starts at 756.
        float rightViewLeft = fXKeyb + fWKeyb - rightViewWidth;
        float rightViewTop = fYKeyb;

        FloatingView leftView = (FloatingView) m_mainKb.m_popups.get( 0);
        if ( leftView != null)
        {
            if( !m_bDontShow )
            {
                if ( bViewChanged)
                {
                    // On a view change the new left view is registered before it is anchored. The
                    // update that follows runs in both branches, so the position always matches
                    // the computed values.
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

        FloatingView rightView = (FloatingView) m_mainKb.m_popups.get( 1);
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
     * Sets layout weights from state percentages. When docked, the zones take the keyboard height
     * and the bottom bar its own share.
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

            // Negative panel widths leave the split weights untouched.
            if ( (left >= 0) && (right >= 0))
            {
                float fWLeft = (left) / 100 * m_fDisplayWidth;
                float fWRight = (right) / 100 * m_fDisplayWidth;
                float fWMid = state.getWidth() / 100 * m_fDisplayWidth;

                // The middle width is raised to at least the sum of both halves so spaceMid never
                // goes negative. With a 1000 px display, halves of 30% give 300 each, and a width
                // of 50% (500) is raised to 600, so the weights are 50, 50 and 0. With a width of
                // 80% (800) they are 37.5, 37.5 and 25.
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
            // Reached when any panel is missing or the state is not split.
            restoreMiniKbLayout();
        }
    }
}
