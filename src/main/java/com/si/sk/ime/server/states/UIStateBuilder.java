/*
 * Turns a keyboard UI state into inflated and wired Android views. The current UIState is filled
 * from configuration and string resources, and its layout ids are inflated and cached process-wide
 * under a key built from those ids. Every key view found by walking the view tree then gets its
 * symbol string and an event handler looked up by theme and alias. Encoding keys also feed a
 * character-to-key map. Rebuild is the central entry: noRebuild first decides whether only the
 * case changed, in which case the existing views are just invalidated; otherwise the state's
 * parameter string is reloaded, saved undocked geometry restored, connectLinks run and the
 * composite state listener notified before m_prevState is snapshotted for the next comparison.
 * View wiring reads whatever addHandler has registered, so handlers need to be added before a
 * rebuild, and the first 'state_parameters' value both prefixes state resource names and can
 * select the handler theme and watch behaviour.
 */
package com.si.sk.ime.server.states;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.SkGenericLinearBottomBar;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.emoticons.Emoticons;
import com.si.sk.ime.server.keyhandlers.KeyHandlers;
import com.si.sk.ime.server.swipe.SwipeCalc;
import com.sk.ime.wearable.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.reflected.CallRef;
import utils.reflected.Called;
import utils.reflected.IDynamicAction;
import utils.reflected.IGetStateDescription;
import utils.reflected.IMapResourceValues;
import utils.reflected.IResourceSettingsEntry;
import utils.reflected.Initial;
import utils.reflected.PopulatesState;
import utils.reflected.ReadOnly;
import utils.reflected.SharedProperty;
import utils.reflected.creator;
import utils.resources.resourceSettings;
import utils.resources.roleInView;

@roleInView(role = "ui_state")
public class UIStateBuilder
{
	private static final boolean DEBUG_RESOURCE = false;
	private static final boolean	DEBUG_REBUILD	= false;
	static final boolean DEBUG						= false;
	/**
	 * Positions inside the four-float geometry array written by save and read by tryRestoreState:
	 * x at 0, y at 1, width at 2, height at 3.
	 */
	private static final int WIDTH_INDEX				= 2;
	private static final int HEIGHT_INDEX				= 3;
	private static final int X_COORD_INDEX				= 0;
	private static final int Y_COORD_INDEX				= 1;
	public static final int LEFT_POPUP = 0;
	public static final int RIGHT_POPUP = 1;
	
	/**
	 * addHandler rejects any theme outside this set with an Error; the static block fills it with
	 * the three theme names declared below before any instance exists.
	 */
	static Set<String> sm_setAdmittedThemes = new HashSet<String>();
	public static final String COMMON_HANDLER_THEME = "common";
    public static final String WATCH_ROUND_THEME = "watch_round";
	public static final String ITYPE_COMMON_THEME = "itype_common";
	static
	{
		sm_setAdmittedThemes.add(COMMON_HANDLER_THEME);
		sm_setAdmittedThemes.add(WATCH_ROUND_THEME);
		sm_setAdmittedThemes.add(ITYPE_COMMON_THEME);
	}

	public static final String UI_STATE_ID = UIState.class.toString()+"_shared";
	public static final String INFO_TAG_2_VIEW = "TAG_2_VIEW";
	public static final String THEME = "ui_theme";
	static final String CASE = "case";
	static final String SPLIT = "split";
	static final String SIZE = "size";
	static final String VISIBILITY = "visible";
	static final String MODE = "mode";
	static final String DOCKING = "docking";
	static final String WORDS_VIEW_COUNT = "words_view_count";
	public static final String STATE_PARAMS = "state_parameters";
	public static final String HANDLER_ALIAS_MINI = "mini";
	@SuppressWarnings("rawtypes")
	Class m_classStrings;
	@SuppressWarnings("rawtypes")
	Class 					m_classLayouts;
	@SuppressWarnings("rawtypes")
	Class					m_classDrawable;
	UIState					m_prevState;			

	/**
	 * Category to topic map served by AdditionlInfoProvider.getTopic; init stores m_mapViewsByTags
	 * itself under INFO_TAG_2_VIEW, so later refills of the tag map are visible through it.
	 */
	HashMap<String, HashMap<String, ? extends Object>> m_mapInfo =
	                                                              new HashMap<String, HashMap<String, ? extends Object>>();
	/**
	 * Injected resource settings; every config read goes through it via getConfigParameters, and
	 * initState calls it with no null check.
	 */
	@resourceSettings
	IMapResourceValues m_mapConfigProps;
	/**
	 * Keyed by view tag and refilled on every connection pass, after ConnectControlGroupToHandlers
	 * clears it.
	 */
	@SharedProperty(sharingID = "config.properties.screen_manager.sk_views")
	Map<String, ViewSK> m_mapView = new HashMap<String, ViewSK>();

	/**
	 * Defaults to the common theme name; initState replaces it with the first 'replicator' config
	 * value when one exists.
	 */
	@ReadOnly
	@SharedProperty(sharingID = "properties.ScreenManager.rep_pos")
	String m_strReplicatorPosition = COMMON_HANDLER_THEME;

	/**
	 * Lower-case character to key id for each symbol and accent of the encoding keys; connectLinks
	 * clears it at the start of every full rebuild, and a later key overwrites an earlier one for
	 * a shared character.
	 */
	@SharedProperty(sharingID = "States.MapSymbols2Keys")
	LinkedHashMap<Character, Integer> m_mapSymbols2KeyId = new LinkedHashMap<Character, Integer>();
	/**
	 * Key id (the numeric view tag) to the full symbol string loaded for it; this class only adds
	 * or overwrites entries, so ids from earlier layouts can remain.
	 */
	private LinkedHashMap<Integer, String> m_mapKeysToSet = new LinkedHashMap<Integer, String>();
	/**
	 * View number to the ViewGroups inflated for that view, one per layout id; the map comes from
	 * sm_LayoutStore and so can be shared with other builders.
	 */
	HashMap<Integer, ViewGroup[]> m_layout;
	/**
	 * When set, holds a single entry at key 0 with the two ViewGroups inflated from the state's
	 * split layout names.
	 */
	SparseArray<ViewGroup[]> m_fakeLayouts = null;
	Context m_Context;
	/**
	 * Marker inside a symbol string that makes interpretDataString show a drawable instead of
	 * text.
	 */
	String IMAGE_RESOURCE_ENTRY = "image=";
	/**
	 * Theme name to (handler id to handler); ids take forms such as 'letters.3' or
	 * 'mini.symrow.105', as built in ConnectControlsToHandlers.
	 */
	HashMap<String, Map<String, ISkViewEventHandler>> m_mapHandlers = new HashMap<String, Map<String, ISkViewEventHandler>>();
	/**
	 * An empty language makes the four-argument symbol lookup fall back to 'enus'.
	 */
	@SharedProperty(sharingID = "UIState.Language")
	String m_strLanguage = "";

	/**
	 * Cleared just before connectLinks in Rebuild and raised by ConnectControlGroupToHandlers when
	 * a column weight differs, which Rebuild then reports as a layout change.
	 */
	boolean m_layoutWeightsChanged = true;
	/**
	 * Geometry arrays keyed by persistence keys; save writes one under the full key and one under
	 * the key without its size segment.
	 */
	HashMap<String, float[]> m_mapSavedParameters = new HashMap<String, float[]>();
	/**
	 * Latest size other than full seen by Rebuild; a switch back to full keeps the earlier value.
	 */
	UIState.size m_lastSize = null;
	/**
	 * Key ids whose symbols feed m_mapSymbols2KeyId, read in init from the 'encoding_keys' string.
	 */
	ArrayList<Integer> m_encodingKeys = new ArrayList<Integer>();
	SwipeCalc m_swipeCalc = null;
	/**
	 * True only while replaceLanguage runs Rebuild for a different language, so noRebuild cannot
	 * skip that rebuild.
	 */
	boolean m_bLangChange = false;

	/**
	 * A key colour that is not configured stays white, and a font colour that is not configured
	 * stays 0, the fully transparent colour value.
	 */
	private static class KeyPalete implements IKeyPalete
	{
	    int mKeyColor = Color.WHITE;
	    int mKeyFontColor = 0;
	    
		@Override public int getKeyColor()     
		{
			return mKeyColor; 
		}
		
		@Override public int getKeyFontColor() 
		{ 
			return mKeyFontColor; 
		}
	}
	
	/**
	 * Weights reported by queryLayout, matched by index with CHECK_LAYOUT_CONTROLS: 25 for the
	 * bottom bar, 75 for the zones and 20 for the symbol row.
	 */
	int[] CONTROLLED_VALUES = new int[] {25, 75, 20};
	/**
	 * Four word views unless readWordRenderingRules reads an integer from 'words_view_count'.
	 */
	@SharedProperty(sharingID="config.properties.screen_manager.nwordsview_")
	int m_numberOfWordViews = 4;
	/**
	 * Lets inspectLayout write the keyboard id preference only on the first inflation that sees an
	 * 'id' config entry.
	 */
	boolean m_bFirstTime = true;

	int[] m_arrHiddenSpaceKeys;

	/**
	 * The live state; Rebuild fills it from resources, while BuildStateFromString replaces the
	 * object outright, so earlier holders keep the previous object.
	 */
	@SharedProperty(sharingID="config.properties.uiState")
	UIState m_State;
	
	Inspectors m_inspectors = new Inspectors();
	
	/**
	 * provides views by tags
	 */
	HashMap<String, ViewSK> m_mapViewsByTags = new HashMap<String, ViewSK>();
	/**
	 * Stays null unless key-color or key-font_color is configured.
	 */
	@SharedProperty(sharingID = "IKeyPalete.asProperty")
	IKeyPalete   m_keyPalete = null;

	/**
	 * Handed to every connected handler through setAdditionalInfoProvider, so handlers can read
	 * topics, symbol strings and config values from this builder.
	 */
	class AdditionlInfoProvider implements IUIStateAdditionalInfo
	{
		/**
		 * A missing category makes the chained get throw; the empty catch turns that into null,
		 * the same result as a missing topic.
		 */
		@Override
		public Object getTopic(String strCathegory, String strTopic)
		{
			Object o = null;
			try
			{
				o = m_mapInfo.get(strCathegory).get(strTopic);
			}
			catch(Exception e)
			{
			}

			return o;

		}

		/**
		 * Answers only for letters and special1 modes, using a clone of m_State with the requested
		 * mode so the live state keeps its own mode. idView is passed as the key order and the
		 * loop index as the view number, so with alias 'letters' view 0 answers; a missing
		 * resource propagates as an exception.
		 */
		@Override
		public String	getSymbolString(UIState.mode aMode, int idView) throws Exception
		{
			if (aMode.equals(UIState.mode.letters) || aMode.equals(UIState.mode.special1))
			{
				String strID;
				// try view numbers in turn; the first one with a handler section wins
				for (int i = 0 ; i < 2; i++)
				{
					UIState state = (UIState) m_State.clone();
					state.m_mode = aMode;
					strID = composeSymbolStringId(m_strLanguage, idView, i, state);
					if (strID != null)
					{
						String strValue = getSymbolStringFromResources(strID);
						return strValue;
					}
				}
			} 
			else
			{
				return null;
			}

			return null;
		}
		
		/**
		 * Raw values of the named settings entry, or null when the settings map is unset or has no
		 * such entry.
		 */
		@Override public String[] getConfigParameter
		(
			String paramName
		)
		{
			String[] result = null;

			if (m_mapConfigProps != null)
	        {
	            IResourceSettingsEntry entry = m_mapConfigProps.getEntry(paramName);
	            if (entry != null)
	            {
	                result = entry.getValues();
	            }
	        }

			return result;
		}
	}

	AdditionlInfoProvider m_additionalInfoProvider = new AdditionlInfoProvider();

	/**
	 * provides handler theme 
	 */
	String resolveHandlerTheme()
	{
		// 'ui_theme' wins over 'state_parameters'. Its first value becomes the theme only if
		// handlers were registered under it; otherwise 'common' is used. For example,
		// state_parameters 'watch_round' with handlers added for watch_round gives 'watch_round',
		// while a theme with no handlers gives 'common'.
		String[] params = getConfigParameters(THEME);
		if (params == null)
		{
			params = getConfigParameters(STATE_PARAMS);
		}
		if  (
					params != null
			&&	params[0] != null
			&&	m_mapHandlers.containsKey(params[0])
		)
		{
			return params[0];
		}

		return COMMON_HANDLER_THEME;
	}
	
	/**
	 * Sets hard defaults, then lets 'replicator', the colour entries and six state keys from the
	 * config override them, and clones the result into the static m_InitialState. Each override
	 * goes through the enum's valueOf, so a value naming no constant throws
	 * IllegalArgumentException out of this method, skipping later overrides and the snapshot.
	 */
	@Initial(strPropertiesID = "")
	void initState()
	{
		m_State = new UIState();
		m_State.setMode(UIState.mode.letters);
		m_State.setCase(UIState.l_case.lower);
		m_State.setDocking(UIState.docking.docked);
		m_State
			.setSplit(UIState.split.not_split);
		m_State.setVisibility(UIState.visibility.visible);
		m_State.setSize(UIState.size.full);
	    m_State.setTallness(UIState.tallness.low);
	    
		// A missing 'replicator' entry gives a null array and the indexing throws; the catch keeps
		// the common-theme default.
		try{
	        m_strReplicatorPosition = getConfigParameters("replicator")[0];
		}catch(Exception e){
			
		}

		try
		{
			tryReadColorPalete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


		// Only the first value of each entry is read; the literal keys match the CASE, SPLIT,
		// SIZE, VISIBILITY, MODE and DOCKING constants.
		if (m_mapConfigProps.containsKey("docking"))
	    {
	    	String docking = m_mapConfigProps.getEntry("docking").getValues()[0];
	    	m_State.setDocking(UIState.docking.valueOf(docking));
	    }
		if (m_mapConfigProps.containsKey("mode"))
	    {
	    	String _mode = m_mapConfigProps.getEntry("mode").getValues()[0];
	    	m_State.setMode(UIState.mode.valueOf(_mode));
	    }
		if (m_mapConfigProps.containsKey("size"))
	    {
	    	String _size = m_mapConfigProps.getEntry("size").getValues()[0];
	    	m_State.setSize(UIState.size.valueOf(_size));
	    }
		if (m_mapConfigProps.containsKey("case"))
	    {
	    	String _case = m_mapConfigProps.getEntry("case").getValues()[0];
	    	m_State.setCase(UIState.l_case.valueOf(_case));
	    }
		if (m_mapConfigProps.containsKey("visible"))
	    {
	    	String _visible = m_mapConfigProps.getEntry("visible").getValues()[0];
	    	m_State.setVisibility(UIState.visibility.valueOf(_visible));
	    }
		if (m_mapConfigProps.containsKey("split"))
	    {
	    	String _split = m_mapConfigProps.getEntry("split").getValues()[0];
	    	m_State.setSplit(UIState.split.valueOf(_split));
	    }

		try {
			m_InitialState = (UIState) m_State.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so the latest initState of any builder instance decides what getInitialState
	 * returns.
	 */
	static UIState m_InitialState = null;
	public UIState getInitialState()
	{
		return m_InitialState;
	}
	
	/**
	 * Builds the same config-set-prefixed state name that Rebuild uses and reads its
	 * 'handler_alias' attribute. The result is null until initState has stored a snapshot. A
	 * missing state resource throws an Error from getAttributeFromState, which these
	 * checked-exception catches do not stop.
	 */
	public String	getInitialHandleAlias()
	{
		String handlerName = null;
		if (m_InitialState!=null)
		{
			
			String strConfigSet = "";
			// if present, prefix the state with the configuration set.
			try {

				if (m_mapConfigProps.containsKey(STATE_PARAMS))
				{
					strConfigSet = m_mapConfigProps.getEntry(STATE_PARAMS).getValues()[0];
					strConfigSet += ".";
				}
			} catch (Exception e) {
				// reckognized as error - nullified.
				strConfigSet = "";
			}
			
			try {
				handlerName = getAttributeFromState(strConfigSet+m_InitialState.getState(), "handler_alias");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		return handlerName;
	}

	/**
	 * The state name becomes a string field name by turning dots into underscores. The value is
	 * read as 'key=value' pairs split on ';'; keys are lower-cased before comparison, values
	 * trimmed, and the last match wins. For example, 'Handler_Alias=mini ;size=full' asked for
	 * 'handler_alias' yields 'mini'. With no strings class the result is null, and an unknown
	 * state throws an Error.
	 */
	public String	getAttributeFromState(String stateName, String attributeName) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException
	{
		String attrToReturn = null;
		
		if (this.m_classStrings==null)
		{
			attrToReturn = null;
		}
		else
		{
			Integer stringID;
			String strID = stateName.replace('.', '_');

			try
			{
				stringID = m_classStrings.getDeclaredField(strID).getInt(null);
			}
			catch(Exception e)
			{
				throw new Error("the resource field not found " + strID);
			}

			String str = m_Context.getString(stringID);
			String[] ss = str.split("\\;");
			for(String s: ss)
			{
				String[] ss2 = s.split("\\=");	// ss2 is expected to have only 2 elements: Identifier and Value
				String symbolsID = ss2[0];

				symbolsID = symbolsID.toLowerCase(); // always compare with lowercase
				if (symbolsID.equals(attributeName))
				{
					attrToReturn =  ss2[1].trim();
				}
			}
		}
		
		return attrToReturn;
	}
	
	/**
	 * Shallow copy, so callers can change the returned map without touching the shared one; the
	 * cast holds because LinkedHashMap extends HashMap.
	 */
	public HashMap<Character, Integer> getKeysOfCharacters()
	{	
		return (HashMap<Character, Integer>)m_mapSymbols2KeyId.clone();
		
	}
	public HashMap<Integer, String> getCharactersOfKeys()
	{
		return (HashMap<Integer, String>)m_mapKeysToSet.clone();
	}
	
	public void setStateListener(INewStateUpdated IListener)
	{
// NOT IN USE
	}

	/**
	 * Looks the name up in the app's own R.string rather than the strings class given to init; an
	 * unknown name throws NoSuchFieldException.
	 */
	public String getSymbolStringFromResources(String strID) throws Exception
	{
		Integer stringID = R.string.class.getDeclaredField(strID).getInt(null);
		return m_Context.getString(stringID);
	}

	/**
	 * The context is stored before init because init builds the SwipeCalc from it and reads
	 * 'encoding_keys' through it.
	 */
	public UIStateBuilder(	Context context,
	                 @SuppressWarnings("rawtypes") Class clStrings,
	                 @SuppressWarnings("rawtypes") Class clLayouts,
	                 @SuppressWarnings("rawtypes") Class clDrawable
	)
	{
		m_Context = context;

		init(clStrings, clLayouts, clDrawable);
	}

	/**
	 * Can be called again to switch resource classes. Each call re-registers the tag map, fetches
	 * the composite listener for STATE_UPDATE_NOTIFICATION and appends the encoding keys to
	 * m_encodingKeys without clearing it.
	 */
	@SuppressWarnings("unchecked")
	public void init(	@SuppressWarnings("rawtypes") Class clStrings,
	                 	@SuppressWarnings("rawtypes") Class clLayouts,
	                 	@SuppressWarnings("rawtypes") Class clDrawable
	)
	{
		m_classStrings   = clStrings;
		m_classLayouts   = clLayouts;
		m_classDrawable  = clDrawable;

		m_swipeCalc = new SwipeCalc(m_Context);

		m_mapInfo.put(INFO_TAG_2_VIEW, m_mapViewsByTags);
		m_StateListener =
            (INewStateUpdated)SKApplication
	            .getInstance()
	            .getCompositeListener(
		            STATE_UPDATE_NOTIFICATION,
		            INewStateUpdated.class)
		        ;

		try
		{
			// Ids are joined by underscores, so '3_4_5' gives keys 3, 4 and 5; a non-numeric token
			// stops parsing there and keeps the ids read before it.
			String[] arrKeys = getSymbolStringFromResources("encoding_keys").split("\\_");
            for (String strKey : arrKeys)
            {
                Integer key = Integer.parseInt(strKey);
                m_encodingKeys.add(key);
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Flags a language change so noRebuild cannot skip the rebuild, runs Rebuild with exceptions
	 * discarded, then clears the flag; the same language goes through the usual skip rules. An
	 * Error from Rebuild, such as for a missing state resource, is not caught here and escapes
	 * before the flag is cleared.
	 */
	public void replaceLanguage(String strLanguage) throws Exception
	{
		if (m_strLanguage != null)
		{
			if (!strLanguage.equals(m_strLanguage))
			{
				m_bLangChange = true;
			}
		}
		else
		{
			m_bLangChange = true;
		}

		m_strLanguage = strLanguage;

		try
		{
			Rebuild();
		}
		catch(Exception e)
		{
			
		}
		
		m_bLangChange = false;

	}

	/**
	 * Joins orientation, docking, split, tallness and size with dots, so values printing as
	 * portrait, D, not_split, low and full give 'portrait.D.not_split.low.full'. Size comes last
	 * so save and tryRestoreState can cut it off to get a coordinates key that does not depend on
	 * size.
	 */
	String createsPersistenceKeys()
	{
		String orientation = m_State.getOrientation().toString();
        String docking = String.valueOf(m_State.getDocking());
        String split = String.valueOf(m_State.getSplit());
        String tallness = String.valueOf(m_State.getTallness());
        String size = String.valueOf(m_State.getSize());

        String sKey = orientation + "." +
            docking + "." +
            split + "." +
            tallness + "." +
            size;
        return sKey;
	}
	
	/**
	 * A docked keyboard stores no geometry. Otherwise x, y, width and height go under the full key
	 * and again under the key without its size segment, so 'portrait.D.not_split.low.full' also
	 * writes 'portrait.D.not_split.low' and a later size change can keep the position.
	 */
	public void save() throws Exception
	{
		if (!m_State.getDocking().equals(UIState.docking.docked))
		{
			float[] xywh = new float[]{
					m_State.getX(), 
					m_State.getY(), 
					m_State.getWidth(), 
					m_State.getHeight()
			};
			String sKeyForSize = createsPersistenceKeys();
			m_mapSavedParameters.put(sKeyForSize , xywh);
			
			int indexForSizeParam = sKeyForSize.lastIndexOf(".");
			if (indexForSizeParam>-1)
			{
				String sKeyForCoordinates = sKeyForSize.substring(0,indexForSizeParam);
				
				sKeyForCoordinates = sKeyForCoordinates.replace(".letters.",".base.");
				sKeyForCoordinates = sKeyForCoordinates.replace(".emoticons.",".base.");
				
				m_mapSavedParameters.put(sKeyForCoordinates , xywh);
			}
		}
	}

	public UIState.size getLastCustomSize()
	{
		return m_lastSize;
	}

	/**
	 * Class names of the state dimensions whose values differ from m_prevState, in a fixed order;
	 * null without a previous state, empty when nothing changed.
	 */
	List<String> getStateDelta()
	{
		List<String> list = new LinkedList<String>();

		if (m_prevState == null)
		{
			list = null;
		}
		else
		{
			if (!m_State.getMode().equals(m_prevState.getMode()))
			{
				list.add(UIState.mode.class.getName());
			}
			if (!m_State.getCase().equals(m_prevState.getCase()))
			{
				list.add(UIState.l_case.class.getName());
			}
			if (!m_State.getOrientation().equals(m_prevState.getOrientation()))
			{
				list.add(UIState.orientation.class.getName());
			}
			if (!m_State.getTallness().equals(m_prevState.getTallness()))
			{
				list.add(UIState.tallness.class.getName());
			}
			if (!m_State.getSize().equals(m_prevState.getSize()))
			{
				list.add(UIState.size.class.getName());
			}
			if (!m_State.getVisibility().equals(m_prevState.getVisibility()))
			{
				list.add(UIState.visibility.class.getName());
			}
			if (!m_State.getDocking().equals(m_prevState.getDocking()))
			{
				list.add(UIState.docking.class.getName());
			}
			if (!m_State.getSplit().equals(m_prevState.getSplit()))
			{
				list.add(UIState.split.class.getName());
			}

		}

		return list;

	}

	/**
	 * Decides whether Rebuild can keep the current views, and the order of the checks matters. A
	 * language change forces a rebuild. Next, a true answer from the precise-mode action allows a
	 * skip; a missing action or a failing call is ignored. A first build forces a rebuild. After
	 * that, no change or a change of case alone allows a skip, and any other difference rebuilds.
	 * The null check on m_prevState comes first because getStateDelta returns null without one.
	 */
	boolean noRebuild()
	{
		if (m_bLangChange)
		{
			return false;
		}

		try
		{
			Boolean bIsPrecise = (Boolean)m_IsPrecise.exec();
			if(bIsPrecise)
			{
				return true;
			}
		}
		catch(Exception e)
		{
			
		}

		if (m_prevState == null)
		{
			return false;
		}
		else
		{
			List<String> list = getStateDelta();
			if (list.size() == 0)
			{
				return true;
			}
			else if
			(
				list.size() == 1
			&&
				list.get(0).equals(UIState.l_case.class.getName())
			)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Either refreshes the existing views for a case change or rebuilds them from the resource
	 * string named by the current state. Both of these paths store a clone of m_State in
	 * m_prevState for the next noRebuild comparison.
	 */
	@Called(callID="UIState.Rebuild")
	public void Rebuild() throws Exception
	{
        if (noRebuild())
        {
        	// Work is needed only for a case change, or for a first call that precise mode
        	// skipped: the views are invalidated so they redraw with the new case, and the
        	// case-changed action fires. With no change at all nothing happens. The loop reads
        	// m_layout by keys 0 to size-1, matching how connectLinks numbers the views.
        	if 
        	(
        		(
        				m_prevState == null 
        			|| 
        				!m_prevState.getCase().equals(m_State.getCase())    			
        	    ) 
	    	)
	    	{
		    	m_prevState = (UIState) m_State.clone();
	            
	            int layoutCount = m_layout.size();
	            for (int i=0; i<layoutCount; i++)
	            {
		            ViewGroup vgArray[] = m_layout.get(i);
		            for (ViewGroup vg : vgArray)
		            {
		            	if (vg!=null)
		            	{
		            		vg.invalidate();
		            	}
		            }
	            }
	            m_ICaseChanged.exec();
	    	}
        	
			return;
        }


		// Replaced on every full rebuild, so getSwipeCalc hands out a new object afterwards.
		m_swipeCalc = new SwipeCalc(m_Context);
		String state = m_State.getState();

		String sID = createsPersistenceKeys();
		
		if (m_State.getSize() != UIState.size.full)
		{
			this.m_lastSize = m_State.getSize();
		}

		// The first 'state_parameters' value prefixes the state name: with value S and state
		// 'a.b', the resource field becomes 'S_a_b'. Any problem reading the entry means no
		// prefix.
		String strConfigSet = "";
		try
		{
			if (m_mapConfigProps.containsKey(STATE_PARAMS))
			{
				strConfigSet = m_mapConfigProps.getEntry(STATE_PARAMS).getValues()[0];
				strConfigSet += ".";
			}
		} 
		catch (Exception e)
		{
			strConfigSet = "";
		}
		
		state = strConfigSet+state;

		Field      fld;
		Integer    stringID;

		state = state.replace('.', '_');
		stringID = -1;
		try
		{
			fld = m_classStrings.getDeclaredField(state);
			stringID = fld.getInt(null);
			Log.d("state", state);
		}
		catch(Exception e)
		{
			// A state with no matching string resource is thrown as an Error, which callers
			// catching Exception do not stop.
			throw new Error("the resource field not found " + state);
		}

		// The resource string carries the state's parameters. The words bar height is reset before
		// Update, so afterwards it holds only what these parameters give it, or 0.
		String params = m_Context.getString(stringID);
		
		// reset the words view bar height
		this.m_State.setWordsViewBarHeight(0f);
		
		m_State.Update(params);

		// Kept to tell whether connectLinks swapped in a different layout map; a cache hit on the
		// same layout ids returns the same map object, which compares equal.
		HashMap<Integer, ViewGroup[]> vgOld = m_layout;

		try
		{
			// Geometry is restored before connectLinks, so handlers get the saved width and height
			// in onSizeChanged. The weight flag is cleared first so only weight changes made in
			// this pass count.
			tryRestoreState(sID);

			m_layoutWeightsChanged = false;
			connectLinks(m_strLanguage);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		boolean bLayoutChange;
		// A new layout map or a changed column weight is reported to the listener as a layout
		// change.
		if (!m_layout.equals(vgOld))
		{
			bLayoutChange = true;
		}
		else
		{
			bLayoutChange = false;
		}
		
		boolean m_layoutWeightsChanged = this.m_layoutWeightsChanged;

		try{
		
			if (m_layoutWeightsChanged)
			{
				bLayoutChange = true;
			}

			// Exceptions from the listener and from the logging loop are swallowed, which lets
			// m_prevState still be updated below.
			m_StateListener.onNewState(m_State, bLayoutChange);
		
			{
				for (int viewNumber = 0;
			        viewNumber < m_State.getLayoutID(m_classLayouts).size();
			        viewNumber++
				)
				{	
					ViewGroup[] vgs = m_layout.get(viewNumber);
					ViewSK v = (ViewSK)vgs[0].findViewById(R.id.key_10);
					if (v != null)
					{
						LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) v.getLayoutParams();
						float f = params2.weight;
						Log.d("ui_state", String.format("layout %f", f));
					}
				}
			}
		}
		catch(Exception e)
		{ 
		
		}
		
		m_prevState = (UIState) m_State.clone();
	}

	/**
	 * Reads the two keys save writes: coordinates under the key without its size segment, width
	 * and height under the full key. A size never saved before keeps the coordinates but takes
	 * width and height from the state parameters. Keys from createsPersistenceKeys hold four dots,
	 * so the substring branch runs for them.
	 */
	private void tryRestoreState(String sID) 
	{
		String sKeyForSize = sID;
		String sKeyForCoordinates = null;
		int indexForSizeParam = sKeyForSize.lastIndexOf(".");
	
		
		if (indexForSizeParam>-1)
		{
			sKeyForCoordinates = sKeyForSize.substring(0,indexForSizeParam);
		}
		
		sKeyForCoordinates = sKeyForCoordinates.replace(".letters.", ".base.");
		sKeyForCoordinates = sKeyForCoordinates.replace(".emoticons.", ".base.");
		
		if (m_mapSavedParameters.containsKey(sKeyForCoordinates))
		{
			float[] xywh = m_mapSavedParameters.get(sKeyForCoordinates);
			m_State.setX(xywh[X_COORD_INDEX]);
			m_State.setY(xywh[Y_COORD_INDEX]);
		}
		
		if (m_mapSavedParameters.containsKey(sKeyForSize))
		{
			float[] xywh = m_mapSavedParameters.get(sKeyForSize);
			// size - only without coordinates intervention
			m_State.setWidth(xywh[WIDTH_INDEX]);
			m_State.setHeight(xywh[HEIGHT_INDEX]);

			restoreOtherParams(xywh);
		}
	}

	private void restoreOtherParams(float[] xywh) 
	{

	}

	/**
	 * Replaces m_State with the state parsed from the representation and applies the string
	 * resource of the same name, with dots turned into underscores and no config-set prefix.
	 * Layouts, handlers and m_prevState are left as they are, and a missing resource throws an
	 * Error.
	 */
	public void BuildStateFromString(String strLanguage, String strRepresentation)
	throws Exception
	{
		m_State = UIState.getStatesOf(strRepresentation);

		String              state = strRepresentation;
		Field               fld;
		Integer             stringID;

		state = state.replace('.', '_');
		stringID = -1;
		try
		{
			fld = this.m_classStrings.getDeclaredField(state);
			fld.setAccessible(true);
			stringID = fld.getInt(null);
		}
		catch(Exception e)
		{
			throw new Error("the resource field not found " + state);
		}
		String params = m_Context.getString(stringID);
		m_State.Update(params);

	}

	/**
	 * Serialises layout ids into the cache key for sm_LayoutStore and sm_FakeLayoutStore, reading
	 * views by keys 0 to size-1. A single id is written followed by ';' and several ids as
	 * '{a|b}', so views [10] and [20,30] give '10;{20|30}'.
	 */
	private String intValues(SparseArray<int[]> vals)
	{
		String res = "";
		for (int i = 0; i < vals.size(); i++)
		{
			int[] valIds = vals.get(i);
			if (valIds.length > 1)
			{
				res = res + "{";
				int j = 0;
				for(int aVal: valIds)
				{
					res = res + aVal;
					j++;
					if (j < valIds.length)
					{
						res = res + "|";
					}
				}
				res = res + "}";
			}
			else
			{
				res = res + valIds[0] + ";";
			}
		}
		return res;
	}

	/**
	 * Leaves the current count when the entry is missing, empty or not an integer.
	 */
	void readWordRenderingRules()
	{
		String functionalBarRule[] = getConfigParameters(WORDS_VIEW_COUNT);
		if 
		(
				functionalBarRule == null 
			||
				functionalBarRule.length == 0
		)
		{
			return;
		}
		
		try
		{
			this.m_numberOfWordViews =  Integer.parseInt(functionalBarRule[0]);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public int getWordsNumberInWordList()
	{
		return m_numberOfWordViews;
	}

	/**
	 * Reports fixed weights for the control rows found in vg, not the weights in their layout
	 * params; a group holding the bottom bar and zones gets 25 and 75 under their ids. When the
	 * functional bar rule contains 'own', its 'when' condition is evaluated first.
	 */
	@SuppressWarnings("unused")
	public void queryLayout(Map<Integer, Integer> weights, ViewGroup vg) 
	{
		String functionalBarRule[] = getConfigParameters(STATE_FUNCTIONAL_BAR);
		//own_dockingClosed_when_splitClosed
		
		if (functionalBarRule!=null && functionalBarRule.length > 0 && functionalBarRule[0].contains("own"))
		{
			queryEnlargeConditions(functionalBarRule);
		}
		
		for (int i = 0; i < CHECK_LAYOUT_CONTROLS.length; i++)
		{
			LinearLayout ll = (LinearLayout)vg.findViewById(CHECK_LAYOUT_CONTROLS[i]);
			if (ll != null)
			{
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll.getLayoutParams();
				int weightInt = (int)lp.weight;
				int weight = CONTROLLED_VALUES[i];
				
				weights.put(CHECK_LAYOUT_CONTROLS[i], weight);
			}
		}
	}
	
	/**
	 * Called for each inflated layout. The first call that finds an 'id' config entry stores its
	 * first value as the 'settings.standard_keyboard' preference, and later calls only clear the
	 * flag again.
	 */
	private void inspectLayout(ViewGroup aView)
	{
		String id[] = getConfigParameters("id");
		
		if (id!=null)
		{
			String preference = (String)SKApplication.getPreference("settings.standard_keyboard");
			if(m_bFirstTime)
			{

				SKApplication.getInstance().setPreference("settings.standard_keyboard", id[0], null);
			}
			m_bFirstTime = false;
		}
	}

	/**
	 * Parses the "when" expression of a configuration parameter, in the form:
	 * 
	 * "...?when_docking_in_<docking>|<docking>" 
	 */
	private boolean queryEnlargeConditions(String[] functionalBarRule)
	{
		// The first value containing '?when_' that splits into exactly two parts on '?' decides
		// the result; with none, the result is true. For 'own?when_docking_in_docked', the part
		// after '?' goes to parseWhen.
		boolean bResult = true;
		for(String str: functionalBarRule)
		{
			if (str.contains("?when_"))
			{
				String[] ss = str.split("\\?");
				
				// condiftion:
				if (ss.length == 2)
				{
					return parseWhen(ss[1]);
				}
			}
		}

 		return bResult;
	}

	/**
	 * parses "? when" part and calls corresponding inspector to test the state.
	 */
	private boolean parseWhen(String sConditionSet)
	{
		// 'when_docking_in_docked|X' splits on '_in_' into the tester name 'when_docking' and the
		// option list; anything not giving exactly two parts, or naming no tester, yields false.
		String[] ss = sConditionSet.split("\\_in_");
		
		if (ss.length!=2)
		{
			// syntax error
			return false;
		}
		else
		{
			return m_inspectors.inspectWhen(this, ss[1], ss[0]);
		}
	}

	/**
	 * Picks up or builds the layouts for the current layout ids, then wires every key view. Both
	 * stores are static and keyed by intValues, so any builder asking for the same ids reuses the
	 * same inflated views and only the wiring is redone. Split layouts are built only on a store
	 * miss when view 0 has more than one id; otherwise m_fakeLayouts keeps its earlier value.
	 */
	private void connectLinks(String sLanguage) throws Exception
	{
		SparseArray<int[]> idLayout = m_State.getLayoutID(m_classLayouts);

		m_mapSymbols2KeyId.clear();

		if (sm_FakeLayoutStore.containsKey(intValues(idLayout)))
		{
			m_fakeLayouts = sm_FakeLayoutStore.get(intValues(idLayout));
		}
		else
		{
			// only one layout looked, in fact.
			int[] layouts = idLayout.get(0);
			boolean bSplit = (layouts.length > 1);
			if (bSplit)
			{
				connectFakeLayouts(sLanguage);
			}
		}

		if (sm_LayoutStore.containsKey(intValues(idLayout)))
		{
			m_layout = sm_LayoutStore.get(intValues(idLayout));
		}
		else
		{
			// On a cache miss each layout id is inflated without a parent; a failed inflation
			// leaves null in its slot and is only printed, and the new map is stored for later
			// reuse.
			LayoutInflater inflatter = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_layout = new HashMap<Integer, ViewGroup[]>();
			for (int viewNumber = 0; viewNumber < idLayout.size(); viewNumber++)
			{
				int[] layouts = idLayout.get(viewNumber);
				ViewGroup[] vgs = new ViewGroup[layouts.length];
				for (int layoutNumber = 0; layoutNumber < layouts.length; layoutNumber++)
				{
					try
					{
						vgs[layoutNumber] = (ViewGroup) inflatter.inflate(layouts[layoutNumber], null);
						inspectLayout(vgs[layoutNumber]);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				m_layout.put(viewNumber, vgs);
			}
			String state = m_State.toString();
			sm_LayoutStore.put(intValues(idLayout), m_layout);
		}

		// Runs on cache hits too, since handler choice depends on language, state and theme rather
		// than on the layout ids alone.
		ConnectControlGroupToHandlers(sLanguage, m_layout);

		// Debug...
		for (int viewNumber = 0;
	         viewNumber < idLayout.size();
	         viewNumber++
		)
		{
			ViewGroup[] vgs = m_layout.get(viewNumber);
			ViewSK v = (ViewSK)vgs[0].findViewById(R.id.key_10);
			if (v != null)
			{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
				float f = params.weight;
				Log.d("ui_state", String.format("layout %f", f));
			}
		}

	}



	/**
	 * Inflates the two split layouts named by the state, finding the names as fields of the
	 * layouts class; if either name is null or empty, m_fakeLayouts becomes null. The outcome,
	 * null included, is cached under the layout-id key, so the next connectLinks for the same ids
	 * takes the cached value without asking the state again.
	 */
	private void connectFakeLayouts(String sLanguage) throws NoSuchFieldException, IllegalAccessException, Exception
	{
		SparseArray<int[]> idLayout = m_State.getLayoutID(m_classLayouts);

		String strLayout;

		String [] strFakeSplitLayout = new String[]{
			m_State.getFakeSplitKeyboardLayout(0),
			m_State.getFakeSplitKeyboardLayout(1)
		};

		if
		(
			strFakeSplitLayout[0]==null
	    ||
	   		strFakeSplitLayout[1]==null
	   	||
	       	"".equals(strFakeSplitLayout[0])
	    ||
	       	"".equals(strFakeSplitLayout[1])
	    )
	    {
	    	m_fakeLayouts = null;
	    }
	    else
	    {
			m_fakeLayouts = new SparseArray<ViewGroup[]>();
			ViewGroup[] vgs = new ViewGroup[2];
			m_fakeLayouts.put(0, vgs);

			LayoutInflater inflatter = (LayoutInflater)
				m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			strLayout = m_State.getFakeSplitKeyboardLayout(0);

			Field fld = this.m_classLayouts.getDeclaredField(strLayout);
			fld.setAccessible(true);
			int multiId = fld.getInt(null);

			ViewGroup vg = (ViewGroup)inflatter.inflate(multiId, null);
			vgs[0] = vg; 

			connectFakeViews(sLanguage, vg);

			strLayout = m_State.getFakeSplitKeyboardLayout(1);

			fld = this.m_classLayouts.getDeclaredField(strLayout);
			fld.setAccessible(true);
			multiId = fld.getInt(null);

			ViewGroup vg1 = (ViewGroup)inflatter.inflate(multiId, null);
			vgs[1] = vg1; 

			connectFakeViews(sLanguage, vg1);
	    }

		sm_FakeLayoutStore.put(intValues(idLayout), m_fakeLayouts);
	}

	/**
	 * Creates a handler through the class's String constructor with args[index]; a failing
	 * constructor yields null, while an index past the end of args throws before the try.
	 */
	ISkViewEventHandler attachKeyHandler(
	Class keyHandlerClass, int index, String[] args)
	{
		String arg = args[index];

		ISkViewEventHandler handler = null;

		try
		{
			Constructor c = keyHandlerClass.getDeclaredConstructor(String.class);
			handler = 
				(ISkViewEventHandler)c.newInstance(arg);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return handler;
	}

	/**
	 * Indexed by key tag in connectFakeViews: tags 0 to 4 map to 'letters.0' to 'letters.4', tag 5
	 * to null and tag 6 to 'letters.7'; tags 7 and up fall outside the array.
	 */
	static final String[] LETTERS_KEY;
	static
	{
		LETTERS_KEY = new String[]{
				"letters.0",
				"letters.1",
				"letters.2",
				"letters.3",
				"letters.4",
				null, //key.5
			    "letters.7",
		};
	}
	
	/**
	 * Walks the split layout tree depth first. Each numeric-tagged key gets a handler chosen by
	 * alias: 'letters' takes LETTERS_KEY, and 'mini' creates 'mini.N' for tags 0 to 7 and 10,
	 * replacing the letters choice when both words appear. Symbols are read for view number 0. A
	 * failure skips only that key, and recursing into a child that is not a ViewGroup fails its
	 * cast and the outer catch moves on.
	 */
	private void connectFakeViews(String sLanguage, ViewGroup vg) throws Exception
	{
		ISkViewEventHandler IHandler;
		
		for (int i = 0; i < vg.getChildCount(); i++)
		{
			try
			{
				View v = vg.getChildAt(i);
				if (v != null)
				{
					if (v instanceof ViewSK)
					{
						ViewSK vSK = (ViewSK)v;
						String tagStr = (String)vSK.getTag();
						try
						{
							int tag = Integer.parseInt(tagStr);
							IHandler = null;


							if ( m_State.getHandlerAlias().trim().contains("letters"))
							{
								IHandler =   attachKeyHandler
								(
										KeyHandlers.class,
										tag,
									    LETTERS_KEY
								);
							}
							if (m_State.getHandlerAlias().trim().contains("mini"))
							{
								switch(tag)
								{
									case 0:
									{
										IHandler = new KeyHandlers("mini.0");
									}
									break;
									case 1:
									{
										IHandler = new KeyHandlers("mini.1");
									}
									break;
									case 2:
									{
										IHandler = new KeyHandlers("mini.2");
									}
									break;
									case 3:
									{
										IHandler = new KeyHandlers("mini.3");
									}
									break;
									case 4:
									{
										IHandler = new KeyHandlers("mini.4");
									}
									break;
									case 5:
									{
										IHandler = new KeyHandlers("mini.5");
									}
									break;
									case 6:
									{
										IHandler = new KeyHandlers("mini.6");
									}
									break;
									case 7:
									{
										IHandler = new KeyHandlers("mini.7");
									}
									break;
									case 10:
									{
										IHandler = new KeyHandlers("mini.10");
									}
									break;
									default:
									{

									}
									break;
								}
							}

							String symbols = getSymbolStringFromResources(
								sLanguage, tag, 0, m_State);
							interpretDataString(symbols, vSK);
							vSK.setEventHandler(IHandler);
							// Leaves the key with no touch listener or delegate from earlier use,
							// so input reaches it only through the handler set above.
							vSK.setOnTouchListener(null);
							vSK.setTouchDelegate(null);
							// A null handler throws here after the symbols and the null handler
							// were already set; the inner catch absorbs it.
							IHandler.updateViewState(vSK, m_State);
						}
						catch(Exception e)
						{
						}
					}
					connectFakeViews(sLanguage, (ViewGroup)v);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Gives '<language>_<alias>_<mode>_<case>_<order>' in lower case, taking the alias at
	 * viewNumber from the comma-separated handler alias. With alias 'letters,mini', view 1, mode
	 * letters, case lower and order 3, it returns '<language>_mini_letters_lower_3', and view 2
	 * returns null.
	 */
	String composeSymbolStringId
	(
		String language,
        int    iOrder,
        int    viewNumber,
        UIState state
	)
	{
		String result;
		if (m_strLanguage != null && language.length() == 0)
		{

		}

		// Mode and handler alias come from the state argument, while case comes from m_State.
		// A null result means this view number has no alias entry.
		String strHandlerBase = null; // section where to look for symbols
		String   strHandlerBaseArray[] = state.getHandlerAlias().trim().split(",");

		if (viewNumber >= strHandlerBaseArray.length)
		{
			return null;
		}
		strHandlerBase = strHandlerBaseArray[viewNumber].trim();
		String strMode;
		// An empty alias doubles the mode, so alias ',letters' at view 0 in letters mode gives
		// 'letters_letters'.
		if ("".equals(strHandlerBase) && strHandlerBase != null)
		{
			strMode = state.getMode().toString() + "_" + state.getMode().toString();
		}
		else
		{
			strMode = strHandlerBase + "_" + state.getMode().toString();
		}

		result =
			String
			.format("%s_%s_%s_%d",
			        language,
			        strMode,
			        m_State.getCase(),
			        iOrder
			).toLowerCase()
			;

		return result;

	}

	/**
	 * Lower-cases the character and prefixes the language when one is given: ('enus', 'E') gives
	 * 'enus_e_letter_accents', and an empty language gives 'e_letter_accents'.
	 */
	String composeAccentStringId
	(
	    String language,
	    Character c)
	{
		String result;
		if ("".equals(language) || language == null)
		{
			result =
				String.format("%c_letter_accents",
			        Character.toLowerCase(c));
		}
		else
		{
			result =
				String.format("%s_%c_letter_accents",
		        language,
		        Character.toLowerCase(c));
		}
		return result;

	}

	/**
	 * Makes at most two lookups, and a null or empty language becomes 'enus'. On a missing
	 * resource, special1 retries once with 'enus' and throws an Error if that fails too. Special2
	 * also retries with 'enus' but returns null when that fails. Every other mode throws an Error
	 * at once.
	 */
	String getSymbolStringFromResources
	(
	    String language,
	    int    iOrder,
	    int    viewNumber,
	    UIState state
	)
	throws Exception
	{
		String strID, symbols= null;
	
		if (language == null || language.length() == 0)
		{
			language = "enus";
		}
			
		strID = getID(language, iOrder, viewNumber, state);

		// on a missing resource, special modes fall back to the default language
		int attemptCount = 2;
		while(attemptCount-- > 0)
		{
			try
			{
				Integer stringID =
					R.string.class.getDeclaredField(strID).getInt(null);
				symbols = m_Context.getString(stringID);
				return symbols;
			}
			catch(Exception e)
			{
				if 
				(
						(
								attemptCount == 1 
							&& 
								state.getMode().equals(UIState.mode.special1)
						)
					||
						state.getMode().equals(UIState.mode.special2)
				) 
				{
						strID = getID("enus", iOrder, viewNumber, state);
				}
				else
				{
					e.printStackTrace();
					throw new Error(e);
				}
			}
		}

		return symbols;
	}

	/**
	 * The symbol-row test reads m_State's mode, not the state argument's. With special1 active,
	 * the row shown and order 2, an id ending in '_2' gains '_symbolrow'.
	 */
	private String getID(String language, int iOrder, int viewNumber, UIState state)
	{
		String strID = composeSymbolStringId(language, iOrder, viewNumber, state);

		// special modes with the symbol row shown use dedicated strings for its rows
		if 
		(
			(m_State.getMode().equals(UIState.mode.special1) 
					|| m_State.getMode().equals(UIState.mode.special2) 
					|| m_State.getMode().equals(UIState.mode.special3)) 
				&& 
					UrgentSharedData.isShowSymbolRow 
				&&
					iOrder >= 1 
				&&
					iOrder <= 2
		)
		{
			strID += "_symbolrow"; 
		}

		return strID;
	}

	/**
	 * Returns '' when no accent resource exists, logging that only when core logging is on; the
	 * language must be non-null because it is lower-cased first.
	 */
	private String getAccentsStringFromResources(String language, Character c) throws Exception
	{
		Field fld;
		Integer stringID;
		String res = "";
		
		String strID = composeAccentStringId(language.toLowerCase(), c);
		
		try
		{
			fld = R.string.class.getDeclaredField(strID);
			stringID = fld.getInt(null);
			res = m_Context.getString(stringID);
		}
		catch (Exception e)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d("states",
				       String
						.format("Accent string resource does not exist for character = %c",
						   c));
			}
		}
		return res;
	}
	
    /**
     * Clears the view maps and rewires every ViewGroup of every view. Then, for mini, letters or
     * split layouts, it applies column weights read from the string resource '<language>_<first
     * state_parameters value>_<alias>_<docking>_column_weights'. The value is floats split on ';',
     * such as '3;4;5' for left, middle and right columns. Non-positive values, a wrong count or a
     * missing resource leave the weights as they are.
     */
    void ConnectControlGroupToHandlers(String sLanguage, Map<Integer, ViewGroup[]> layout) throws Exception
    {
        m_mapViewsByTags.clear();
        m_mapView.clear();
        for (int viewNumber = 0; viewNumber < layout.size(); viewNumber++)
        {
            ViewGroup[] vgs = layout.get(viewNumber);
            for (ViewGroup vg : vgs)
            {
                this.ConnectControlsToHandlers(sLanguage, vg, viewNumber);
            	LinearLayout leftView   	=  (LinearLayout)vg.findViewById(R.id.layout_1);
            	LinearLayout middleView   	 =  (LinearLayout)vg.findViewById(R.id.layout_2);
            	LinearLayout rightView   	 =  (LinearLayout)vg.findViewById(R.id.layout_3);


            	
            	if
            	(
            			   leftView   != null
            			&& 
            			   rightView   != null
            		    &&
            			   middleView   != null
            			&&
            				!m_State
                				.getSplit()
                				.equals(UIState.split.split)
            			&&
            				m_State.getSize().equals(UIState.size.mini)
            	)
            	{

            		// Unsplit mini keyboard with all three columns: all three weights must be
            		// present and positive.
            		String[] sections = getConfigParameters("state_parameters");
            		
            		if (sections != null)
            		{
	            		String keyboardType = "";
		            	
		            	String colomnWeightStr = null;
		            	
						
			    		String currentHandlerAlias = m_State.getHandlerAlias();
               
						if 
						(
							currentHandlerAlias != null
	                    )
	                    {
	                    	keyboardType = currentHandlerAlias;
	                    }
            			
	            		try
	                	{
		                	colomnWeightStr = getSymbolStringFromResources(sLanguage+"_"+sections[0]+"_"+keyboardType+"_"+m_State.getDocking()+"_column_weights");
						}
	                	catch (Exception e)
	                	{
							e.printStackTrace();
						}
	                	
	                	if (colomnWeightStr!=null && !"".equals(colomnWeightStr))
	                	{
	  
		                	String[] columnWeights = colomnWeightStr.split(";");
		                	
	    					 if (columnWeights!=null && columnWeights.length == 3)
	    					 {
		    					 	try
		    					 	{
		    					 		float leftWeight        = Float.parseFloat(columnWeights[0]); 
										float middleWeight      = Float.parseFloat(columnWeights[1]);
										float rightWeight       = Float.parseFloat(columnWeights[2]);
										// cheap hack for Android WATCH.

										if (isWatchOrWear())
										{
											rightWeight = 5.5f;
										}

										// On a watch or wear target the right weight is already
										// 5.5 here. Any difference raises the flag, and
										// setLayoutParams runs while the flag is up, so after one
										// change in this pass every later group also reapplies its
										// params.
										if (leftWeight>0f && middleWeight>0f && rightWeight>0f)
										{
									        LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
									        LinearLayout.LayoutParams paramsRightView =  (LinearLayout.LayoutParams) rightView.getLayoutParams();
									        LinearLayout.LayoutParams paramsMiddleView =  (LinearLayout.LayoutParams) middleView.getLayoutParams();

									        if 
									        (
									        		paramsLeftView.weight != leftWeight
								        		||
								        			paramsRightView.weight != rightWeight
									        	||
									        		paramsMiddleView.weight != middleWeight
											){
										        m_layoutWeightsChanged = true;
										    }
									        paramsLeftView.weight =  leftWeight;
									        paramsRightView.weight =  rightWeight;
									        paramsMiddleView.weight =  middleWeight;
									        
									        if (m_layoutWeightsChanged)
									        {
										        leftView.setLayoutParams(paramsLeftView);
										        rightView.setLayoutParams(paramsRightView);
										        middleView.setLayoutParams(paramsMiddleView);
									        }
										}

		    					 	}
		            				catch(Exception e)
		            				{
		            					e.printStackTrace();
		            				}
	    					 }
	                	}
            		}
            	}
            	else if
            	(
            			   leftView   == null
            			&& 
            			   rightView   != null
            		    &&
            			   middleView   == null
            			&&
            				!m_State
                				.getSplit()
                				.equals(UIState.split.split)
            			&&
            				m_State.getSize().equals(UIState.size.mini)
            			&&
            				m_State.getMode().equals(UIState.mode.emoticons)
            								
            	)
            	{
            		// Unsplit mini emoticons layout with only a right column: two weights go to
            		// the emoticons panel and the right column, written into the existing params
            		// objects without setLayoutParams.
            		LinearLayout emoticonsView =  (LinearLayout)vg.findViewById(R.id.layout_emoticons);
            		
            		if (emoticonsView != null)
            		{

	            		String[] sections = getConfigParameters("state_parameters");
	            		
	            		if (sections != null)
	            		{
		            		String keyboardType = "";
			            	
			            	String colomnWeightStr = null;
			            	
							
				    		String currentHandlerAlias = m_State.getHandlerAlias();
	               
							if 
							(
								currentHandlerAlias != null
		                    )
		                    {
		                    	keyboardType = currentHandlerAlias;
		                    }
	            			
		            		try
		                	{
			                	colomnWeightStr = getSymbolStringFromResources(sLanguage+"_"+sections[0]+"_"+keyboardType+"_"+m_State.getDocking()+"_column_weights");
							}
		                	catch (Exception e)
		                	{
								e.printStackTrace();
							}
		                	
		                	if (colomnWeightStr!=null && !"".equals(colomnWeightStr))
		                	{
		  
			                	String[] columnWeights = colomnWeightStr.split(";");
			                	
		    					 if (columnWeights!=null && columnWeights.length == 2)
		    					 {
			    					 	try
			    					 	{
			    					 		float emoticonsWeight= Float.parseFloat(columnWeights[0]); 
											float rightWeight       = Float.parseFloat(columnWeights[1]);
											
											if (emoticonsWeight>0f && rightWeight>0f)
											{
										        LinearLayout.LayoutParams paramsEmoticonsView = (LinearLayout.LayoutParams) emoticonsView.getLayoutParams();
										        LinearLayout.LayoutParams paramsRightView =  (LinearLayout.LayoutParams) rightView.getLayoutParams();
	
										        if 
										        (
										        		paramsEmoticonsView.weight != emoticonsWeight
									        		||
									        			paramsRightView.weight != rightWeight
											        	
												){
											        m_layoutWeightsChanged = true;
											    }
										        paramsEmoticonsView.weight =  emoticonsWeight;
										        paramsRightView.weight =  rightWeight;
											}

			    					 	}
			            				catch(Exception e)
			            				{
			            					e.printStackTrace();
			            				}
		    					 }
		                	}
	            		}
            		}
            	}
            	else if
            	(
            			   leftView   != null
            			&& 
            			   rightView   == null
            		    &&
            			   middleView   != null
            			&&
            				!m_State
                				.getSplit()
                				.equals(UIState.split.split)
              			&&
              				m_State.getHandlerAlias().contains("letters")
            	)
            	{

            		// Unsplit layout with left and middle columns, no right column, and a letters
            		// alias. Any alias containing 'letters' is shortened to 'letters' in the
            		// resource name, and two weights are read.
            		String[] sections = getConfigParameters("state_parameters");
            		
            		if (sections != null)
            		{
	            		String keyboardType = "";
		            	
		            	String colomnWeightStr = null;
		            	
						
			    		String currentHandlerAlias = m_State.getHandlerAlias();
               
						if 
						(
							currentHandlerAlias != null
	                    )
	                    {
	                    	if (currentHandlerAlias.contains("letters"))
	                    	{
	                    		keyboardType = "letters";
	                    	}
	                    	else
	                    	{
	                    		keyboardType = currentHandlerAlias;
	                    	}
	                    }
            			
	            		try
	                	{
		                	colomnWeightStr = getSymbolStringFromResources(sLanguage+"_"+sections[0]+"_"+keyboardType+"_"+m_State.getDocking()+"_column_weights");
						}
	                	catch (Exception e)
	                	{
							e.printStackTrace();
						}
	                	
	                	if (colomnWeightStr!=null && !"".equals(colomnWeightStr))
	                	{
	  
		                	String[] columnWeights = colomnWeightStr.split(";");
		                	
	    					 if (columnWeights!=null && columnWeights.length == 2)
	    					 {
		    					 	try
		    					 	{
		    					 		float leftWeight        = Float.parseFloat(columnWeights[0]); 
										float middleWeight      = Float.parseFloat(columnWeights[1]);
										
										if (leftWeight>0f && middleWeight>0f)
										{
									        LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
									        LinearLayout.LayoutParams paramsMiddleView =  (LinearLayout.LayoutParams) middleView.getLayoutParams();
									        
									        if 
									        (
									        		paramsLeftView.weight != leftWeight
								        		||
								        			paramsMiddleView.weight != middleWeight
											){
										        m_layoutWeightsChanged = true;
										    }
									        paramsLeftView.weight =  leftWeight;
									        paramsMiddleView.weight =  middleWeight;
									        
									        if (m_layoutWeightsChanged)
									        {
										        leftView.setLayoutParams(paramsLeftView);
										        middleView.setLayoutParams(paramsMiddleView);
									        }
										}

		    					 	}
		            				catch(Exception e)
		            				{
		            					e.printStackTrace();
		            				}
	    					 }
	                	}
            		}
            	}
            	else if
            	(
            				m_State
                				.getSplit()
                				.equals(UIState.split.split)
            			&&
            				m_State.getHandlerAlias().contains("mini")
            			&&
            			(
            			   leftView   != null
            			|| 
            			(
            			   rightView   != null
            		    &&
            			   middleView   != null
            			)
            			)
            	)
            	{

            		// Split mini layout: three weights are read; the left one is applied when the
            		// left column exists, and the others when right and middle both exist, again
            		// without setLayoutParams.
            		String[] sections = getConfigParameters("state_parameters");
            		
            		if (sections != null)
            		{
	            		String keyboardType = "";
		            	
		            	String colomnWeightStr = null;
		            	
						
			    		String currentHandlerAlias = m_State.getHandlerAlias();
               
						if 
						(
							currentHandlerAlias != null
	                    )
	                    {
	                    	keyboardType = currentHandlerAlias;
	                    }
            			
	            		try
	                	{
		                	colomnWeightStr = getSymbolStringFromResources(sLanguage+"_"+sections[0]+"_"+keyboardType+"_"+m_State.getDocking()+"_column_weights");
						}
	                	catch (Exception e)
	                	{
							e.printStackTrace();
						}
	                	
	                	if (colomnWeightStr!=null && !"".equals(colomnWeightStr))
	                	{
	  
		                	String[] columnWeights = colomnWeightStr.split(";");
		                	
	    					 if (columnWeights!=null && columnWeights.length == 3)
	    					 {
		    					 	try
		    					 	{
		    					 		float leftWeight        = Float.parseFloat(columnWeights[0]); 
										float middleWeight      = Float.parseFloat(columnWeights[1]);
										float rightWeight       = Float.parseFloat(columnWeights[2]);
										
										if (leftWeight>0f && middleWeight>0f && rightWeight>0f)
										{
											if (leftView!=null)
											{
										        LinearLayout.LayoutParams paramsLeftView = (LinearLayout.LayoutParams) leftView.getLayoutParams();
										        if(paramsLeftView.weight != leftWeight)
										        {
												    m_layoutWeightsChanged = true;
												}
										        paramsLeftView.weight =  leftWeight;
											}
											
											if (rightView!=null && middleView!=null)
											{
										        LinearLayout.LayoutParams paramsRightView =  (LinearLayout.LayoutParams) rightView.getLayoutParams();
										        LinearLayout.LayoutParams paramsMiddleView  = (LinearLayout.LayoutParams)middleView.getLayoutParams();

										        if
										        (
										        		paramsRightView.weight != rightWeight
									        		||
									        			paramsMiddleView.weight != middleWeight
											        	
												){
											        m_layoutWeightsChanged = true;
											    }
											    paramsRightView.weight =  rightWeight;
												paramsMiddleView.weight =  middleWeight;
										    }

										}

		    					 	}
		            				catch(Exception e)
		            				{
		            					e.printStackTrace();
		            				}
	    					 }
	                	}
            		}
            	}
            }
        }
    }

    /**
     * Walks a layout tree depth first. Non-grid view groups are disabled and descended into; leaf
     * views fail the ViewGroup cast and fall through, as do grids. Each ViewSK is registered by
     * tag and given its symbols, and an encoding key also adds its characters and accents to the
     * map. The key is then connected to the handler '<alias>.<tag>' of the resolved theme, while
     * emoticon grids get a column count from the orientation.
     */
    void ConnectControlsToHandlers
       (
           String language, ViewGroup vGroup, int viewNumber
       )
       throws Exception
   {
       String              symbols;
       ISkViewEventHandler IHandler;
       String              strHandlerBase, strHandlerBaseInfo, strHandlerBaseArray[];
       strHandlerBaseInfo = null;
       strHandlerBase = null;

       int iChildren = vGroup.getChildCount();
       for (int i = 0; i < iChildren; i++)
       {
           View viewNext = vGroup.getChildAt(i);
           try
           {
               // Throws ClassCastException for leaf views; the catch below absorbs it so they
               // reach the key handling.
               ViewGroup vG = (ViewGroup) viewNext;
               if (!(viewNext instanceof GridView))
               {
                   if (viewNext instanceof SkGenericLinearBottomBar)
                   {

                       SkGenericLinearBottomBar ll = (SkGenericLinearBottomBar) viewNext;
                       ll.setEnabled(false);
                   }
                   if (viewNext instanceof LinearLayout)
                   {

                       LinearLayout ll = (LinearLayout) viewNext;
                       ll.setEnabled(false);
                   }
                   this.ConnectControlsToHandlers(language, vG, viewNumber);
                   continue;
               }
           } catch (ClassCastException e) { }
           catch (Exception e)
           {
           }

           {
               boolean validViewFound = false;

               try
               {
                   if (viewNext instanceof ViewSK)
                   {
                       validViewFound = true;
                   }

                   if (viewNext instanceof GridView)
                   {
                       validViewFound = true;
                   }

                   if (validViewFound == false)
                   {
                       continue;
                   }
               }
               catch (Exception e)
               {
                   continue;
               }

//We are here only if viewNext is either ViewSK or GridView -so, casting is
//safe.
               if (viewNext instanceof ViewSK)
               {
                   ViewSK view = (ViewSK) viewNext;
                   String strTag = (String) view.getTag();
                   m_mapView.put(strTag, view);

                   int iOrder = Integer.valueOf(strTag).intValue();

                   symbols = getSymbolStringFromResources(language, iOrder, viewNumber, m_State);

                   m_mapKeysToSet.put(iOrder, symbols);

                   // For an encoding key with symbols 'abc', each of a, b, c and every accent
                   // listed for them maps to this key id, and a later key holding the same
                   // character takes it over.
                   if (m_encodingKeys.contains(iOrder))
                   {
                       int len = symbols.length();
                       for (int j = 0; j < len; j++)
                       {
                           Character c = symbols.charAt(j);
                           c = Character.toLowerCase(c);
                           // c is key of the map

                           m_mapSymbols2KeyId.put(c, iOrder);

                           String accents = getAccentsStringFromResources(language, symbols.charAt(j));

                           if (accents != null && !"".equals(accents))
                           {
                               int accentsLen = accents.length();
                               for (int k = 0; k < accentsLen; k++)
                               {
                                   Character accentChar = accents.charAt(k);
                                   accentChar = Character.toLowerCase(accentChar);

                                   m_mapSymbols2KeyId.put(accentChar, iOrder);
                               }
                           }
                       }
                   }

                   interpretDataString(symbols, view);

                   strHandlerBase = null;
                   strHandlerBaseInfo = m_State.getHandlerAlias().trim();
                   strHandlerBaseArray = strHandlerBaseInfo.split(",");

                   // With fewer aliases than the view number needs, this returns from the whole
                   // call, leaving the remaining children of this group unconnected.
                   if (viewNumber >= strHandlerBaseArray.length)
                   {
                       return;
                   }

                   // An empty alias falls back to the mode name, so alias ',mini' connects view 0
                   // through '<mode>.<tag>'.
                   strHandlerBase = strHandlerBaseArray[viewNumber].trim();
                   if (strHandlerBase.length() == 0)
                   {
                       strHandlerBase = m_State.getMode().toString();
                   }
                   // Alias 'letters' and tag 3 give 'letters.3'.
                   String sID = String
                       .format("%s.%d",
                           strHandlerBase,
                           iOrder
                       ).toLowerCase()
                       ;
                   IHandler = m_mapHandlers.get(resolveHandlerTheme()).get(sID);

                   // Tags 100 to 199 without a plain handler are retried under the symbol-row id
                   // for the five aliases below, such as 'letters.symrow.105'; other aliases keep
                   // the first id and its null handler.
                   if (IHandler == null)
                   {
                       // keys 100..199 belong to the symbol row
                       if
                       (
                           strHandlerBase.equals("mini")
                       && iOrder >= 100
                       && iOrder < 200
                       )
                       {
                           sID = String
                               .format("%s.symrow.%d",
                                   strHandlerBase,
                                   iOrder
                               ).toLowerCase();
                       }

                       if
						   (
						   strHandlerBase.equals("letters")
						   && iOrder >= 100
						   && iOrder < 200
						   )
                       {
                           sID = String
                               .format("%s.symrow.%d",
                                   strHandlerBase,
                                   iOrder
                               ).toLowerCase();
                       }

                       if
						   (
						   strHandlerBase.equals("special1")
						   && iOrder >= 100
						   && iOrder < 200
						   )
                       {
                           sID = String
                               .format("%s.symrow.%d",
                                   strHandlerBase,
                                   iOrder
                               ).toLowerCase();
                       }

                       if
						   (
						   strHandlerBase.equals("special2")
						   && iOrder >= 100
						   && iOrder < 200
						   )
                       {
                           sID = String
                               .format("%s.symrow.%d",
                                   strHandlerBase,
                                   iOrder
                               ).toLowerCase();
                       }

                       if
						   (
						   strHandlerBase.equals("special3")
						   && iOrder >= 100
						   && iOrder < 200
						   )
                       {
                           sID = String
                               .format("%s.symrow.%d",
                                   strHandlerBase,
                                   iOrder
                               ).toLowerCase();
                       }

                       IHandler = m_mapHandlers.get(resolveHandlerTheme()).get(sID);
                   }

                   // Blanks the id only for the log line below; the handler is already chosen.
                   if (sID.contains("mini"))
                   {
                       sID = "";
                   }

                   if (CoreFacade.DEBUG_PRINT.USE_LOG)
                   {
                       CLog.d("states",
                           String.format("connected handler sID %s ISkViewEventHandler %s ",
                               sID, String.valueOf(IHandler)));
                   }

                   view.setEventHandler(IHandler);

                   try
                   {
                       String str = (String) view.getTag();
                       if (str != null)
                       {
                           m_mapViewsByTags.put(str, view);
                       }
                   } catch (Exception e)
                   {

                   }

                   // A null handler makes these calls throw and the catch absorbs it. Otherwise
                   // the handler gets the current state and the info provider, then the state size
                   // as ints with 0 for the last two arguments.
                   try
                   {
                       IHandler.updateViewState(view, m_State);
                       IHandler.setAdditionalInfoProvider(m_additionalInfoProvider);
                       IHandler.onSizeChanged((int) m_State.getWidth(),
                           (int) m_State.getHeight(),
                           0, 0);
                   } catch (Exception e)
                   {
                   }
               } //view instanceof ViewSK

               if (viewNext instanceof GridView)
               {
                   GridView gridView = (GridView) viewNext;
                   String strTag = (String) gridView.getTag();
                   // Three columns unless the orientation is portrait (6) or landscape (8).
                   int numColumnsInGrid = 3;

                   if (m_State.getOrientation().equals(UIState.orientation.portrait))
                   {
                       numColumnsInGrid = 6;
                   }

                   if (m_State.getOrientation().equals(UIState.orientation.landscape))
                   {
                       numColumnsInGrid = 8;
                   }

                   if ("emoticonsGrid".equals(strTag))
                   {
                       Emoticons.getInstance().setupEmoticonsGrid(numColumnsInGrid, gridView);
                   }

                   if ("emoticonsCategories".equals(strTag))
                   {
                       Emoticons.getInstance().setupEmoticonsCategories(gridView);
                   }
               } // view instanceof GridView
           }
       }  // for each view item.
   }

    /**
     * Plain symbol strings go straight to the view. A string holding 'image=' is split on '=' and
     * its second part names a field of the drawable class, so 'image=NAME' loads drawable NAME as
     * a bitmap; an unknown name throws NoSuchFieldException to the caller.
     */
    private void interpretDataString
    (
	    String symbols,
	    ViewSK view
    )
    throws Exception
    {
	    if (!symbols.contains(IMAGE_RESOURCE_ENTRY))
        {
	        view.setSymbolString(symbols);
        }
	    else
	    {
	        // image entry: the drawable is looked up by name
	        String[] split = symbols.split("\\=");
	        Field fld = m_classDrawable.getDeclaredField(split[1]);
	        Log.d("dot", split[1]);
	        int idRes = fld.getInt(null);
	        
	        Bitmap bmp = BitmapFactory.decodeResource(m_Context.getResources(), idRes);
	        view.setBitmap(bmp);
	    }
    }

	/**
	 * Process-wide layout cache keyed by intValues. This class never removes entries, so each
	 * distinct set of layout ids is inflated once and its views are reused by later rebuilds.
	 */
	static HashMap<String, HashMap<Integer, ViewGroup[]>> sm_LayoutStore
	                                                          = new HashMap<String, HashMap<Integer, ViewGroup[]>>();

	/**
	 * Split-layout counterpart of sm_LayoutStore; can hold null for ids whose state names no split
	 * layouts.
	 */
	static HashMap<String, SparseArray<ViewGroup[]>> sm_FakeLayoutStore
	                                                      = new HashMap<String, SparseArray<ViewGroup[]>>();

	public UIState getUiState()
	{
		return m_State;
	}

	/**
	 * Groups of view 0 only; getView gives any other view number.
	 */
	@SuppressWarnings("unchecked")
	public View[] getViews()
	{
		return m_layout.get(0);
	}

	/**
	 * Null when the current layouts have no split pair.
	 */
	public View[] getFakeViews()
	{
		return m_fakeLayouts != null ? m_fakeLayouts.get(0) : null;
	}

	public View[] getView(int viewNumber)
    {
        return m_layout.get(viewNumber);
    }

	/**
	 * Registers a handler under a theme and an id such as 'letters.3'. The theme must be an
	 * admitted name or an Error is thrown, and a second registration for the same id replaces the
	 * first. Only views connected afterwards see it.
	 */
	@SuppressWarnings("static-method")
	public void	 addHandler(
	String strHandlerTheme,
	String strID,
	ISkViewEventHandler IHandler
	)
	{

		if (!sm_setAdmittedThemes.contains(strHandlerTheme))
		{
			throw new Error("wrong theme "+strHandlerTheme);
		}

		Map<String, ISkViewEventHandler> map = 
			m_mapHandlers.get(strHandlerTheme);

		if (map == null)
		{
			m_mapHandlers.put(
				strHandlerTheme, (map = new HashMap<String,ISkViewEventHandler>())
			);
		}

		map.put(strID,IHandler);
	}

	public SwipeCalc getSwipeCalc()
	{
		return m_swipeCalc;
	}

    /**
     * Looks in the theme chosen by resolveHandlerTheme; null when no handlers are registered at
     * all.
     */
    public ISkViewEventHandler getHandler(String strID)
    {
        ISkViewEventHandler IHandler = null;

        if (m_mapHandlers != null && m_mapHandlers.size() > 0)
        {
            IHandler = m_mapHandlers.get(resolveHandlerTheme()).get(strID);
        }
        return IHandler;
    }

    /**
     * Case-insensitive lookup in the map built from encoding keys; -1 when no encoding key of the
     * current layout holds the character.
     */
    public int  getKeyIdByChar(Character c)
    {
        c = Character.toLowerCase(c);
    	int iKeyId = -1;
        if (m_mapSymbols2KeyId.containsKey(c))
        {
            iKeyId = m_mapSymbols2KeyId.get(c);
        }
        return iKeyId;
    }
    
    /**
     * Checks one kind of 'when_' condition against the builder's state; sSet is the text after
     * '_in_'.
     */
    interface ITester
    {
    	boolean test(String sSet, UIStateBuilder UIStateBuilder);
    }
    
    
    /**
     * testers and PARSE_WHEN_CONDITION are parallel arrays that the constructor pairs by index,
     * giving 'when_docking' mapped to DockingInspect; a new condition needs an entry at the same
     * index in both.
     */
    static class Inspectors
    {
    	static ITester[] testers;
    	static String[] PARSE_WHEN_CONDITION = new String[]{"docking"};
    	static
    	{
    		testers = new ITester[]
    		{
    			new DockingInspect()
    		};
    	}
    	
        Set<String> m_setKeys;
        Map<String, ITester> m_testers = new HashMap<String, ITester>();
        Inspectors()
        {
        	for(int i = 0; i < PARSE_WHEN_CONDITION.length; i++)
        	{
        		m_testers
        			.put
        			(	"when_"+PARSE_WHEN_CONDITION[i], 
        				testers[i]
        			);
        	}
        }
        
        boolean inspectWhen(UIStateBuilder builder, String strTarget, String strQuery)
        {
        	if (m_testers.containsKey(strQuery))
        	{
        		return m_testers.get(strQuery).test(strTarget, builder);
        	}
        	return false;
        }
    }
    
    /**
     * True when any non-empty option between '|' equals the current docking value's string, so
     * 'docked|' matches a docked state and the empty option is ignored.
     */
    static class DockingInspect implements ITester
    {
		@Override
		public boolean test(String sSet, UIStateBuilder builder) 
		{
			boolean bFound = false;
			String[] options = sSet.split("\\|");

        	for (String sOption: options)
        	{
        		if
        		(
        			!sOption.isEmpty()
        		)
        		{
            		if (builder.m_State.m_docking.toString().equals(sOption))
            		{
                		bFound = true;
                		break;
            		}
        		}
        	}

			return bFound;
		}
    }
    
    
    /**
     * A first 'state_parameters' value containing 'watch' decides; without such an entry, isWear
     * answers. ConnectControlGroupToHandlers uses it to set the right column weight to 5.5.
     */
    @Called(callID = "Config.isWatchOrWear")
    public boolean isWatchOrWear()
    {
    	boolean bResult = false;
        String[] params = getConfigParameters(STATE_PARAMS);

    	if (params != null && params[0] != null)
    	{
    		bResult = params[0].contains("watch");
    	}
    	else
    	{
    		if (isWear())
    		{
    			bResult = true;
    		}
    	}

    	return bResult;
    }
    
    /**
     * True for 'state_parameters' equal to 'watch_round', or for a watch entry whose second value
     * is 'round', such as ['watch', 'round'].
     */
    @Called(callID = "Calls.ScreenManager.isWatchRound")
    public boolean isRoundWatch()
    {
	    String[] params = getConfigParameters(STATE_PARAMS);
	    
	    if
	    (
	        params != null
	    &&
	        params[0] != null
	    &&
	    (
	    (
	        params[0].equals(WATCH_ROUND_THEME)
	    )
	    ||
	    (
	        params[0].contains("watch")
	    &&
	        params.length > 1
	    &&
	        params[1].equals("round")
	    )
	    )
	    )
	    {
	        return true;
	    }
	    return false;
    }
	
    /**
     * Every config read in this class passes through here; null means the entry or the settings
     * map is missing.
     */
    public String[] getConfigParameters
    (
            String paramName
    )
    {
        String[] result = null;

        if (m_additionalInfoProvider != null)
        {
            result = m_additionalInfoProvider.getConfigParameter(paramName);
        }

        return result;
    }
    
    /**
     * First 'rep_cursor' value as a float, or 0.5 when absent; a non-numeric value throws
     * NumberFormatException.
     */
    @Called(callID="Calls.Replicator.cursorPos")
    private float replicatorCursorShift()
    {
        String[] params = getConfigParameters(
        	"rep_cursor"
        );
        
        if 
        (
        	params != null
        &&
        	params.length > 0
        )
        {
	        return Float.parseFloat(params[0]);
		}
	        
		return 0.5f;
    }

    /**
     * Name under which init fetches the composite state listener.
     */
    public final static String STATE_UPDATE_NOTIFICATION = "STATE_CHANGED:" + String.valueOf(UIStateBuilder.class);
    public final static String STATE_KEYBOARD_TYPE = "keyboard_type";
    final static String STATE_FUNCTIONAL_BAR = "functional_bar";
    final static String PARAM_KEY_COLOR = "key-color";
    final static String PARAM_KEY_FONT_COLOR = "key-font_color";
    INewStateUpdated m_StateListener;

    @PopulatesState
    void rebuildState(IGetStateDescription IStateDescription)
    {
    }

    /**
     * Fired by Rebuild when the case changes without a full rebuild; Rebuild calls it with no null
     * check.
     */
    @CallRef(callID="Calls.ScreenManager.CaseChanged")
    IDynamicAction m_ICaseChanged;

    /**
     * Order must stay aligned with CONTROLLED_VALUES, which queryLayout reads at the same index.
     */
    static final int[] CHECK_LAYOUT_CONTROLS = new int[]{
        R.id.layout_bottombar,
        R.id.layout_zones,
        R.id.layout_symbol_row
    };


    public String getLanguage()
    {
        return this.m_strLanguage;
    }
    
    public View getKeyViewByTag(String  str)
    {
    	return m_mapViewsByTags.get(str);
    }

    /**
     * Enabled unless the first 'network_url' value is exactly 'none'; a missing or empty entry
     * counts as enabled.
     */
    @Called(callID="ConfigMap.isWebNetwork")
    boolean isNetworkEnabled()
    {
        String[] res = getConfigParameters("network_url");
        return res == null || res.length <= 0 || !res[0].equals("none");
    }

    /**
     * Defaults to lazy; a name that is no WebRequestConfig constant is printed and the default
     * kept.
     */
    @Called(callID="ConfigMap.WebRequestType")
    IStateKeys.WebRequestConfig webRequestType()
    {
        String[] res = getConfigParameters("web_request");
        IStateKeys.WebRequestConfig config = IStateKeys.WebRequestConfig.lazy;
        if (res != null && res.length > 0)
        {
            try
            {
                config = IStateKeys.WebRequestConfig.valueOf(res[0]);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
        }

        return config;
    }

    /**
     * Each 'wp_hideSpace' value is parsed as a byte, so values must lie in -128 to 127; null when
     * the entry is missing.
     */
    @Called(callID="ConfigMap.WP.hiddenSpaceKeys")
    byte[] hiddenSpaceKeys()
    {
        String params[] = getConfigParameters("wp_hideSpace");
        byte[] bytes = null;

        if (params != null)
        {
            bytes = new byte[params.length];
            for(int i = 0; i < bytes.length; i++)
            {
                bytes[i] = Byte.parseByte(params[i]);
            }
        }

        return bytes;
    }

    /**
     * Reads three decimal components from iStart and packs them as an opaque colour: ['rgb',
     * '255', '0', '0'] read from index 1 gives 0xFFFF0000.
     */
    int fromRGBParams
    (
        String[] params,
        int iStart
    )
    {
        if(LOG_COLOR)
        {
            Log.d("log_color", String.format
            (
                " fromRGBParams:\n start %d\n %s",
                iStart, Arrays.asList(params)
            ));
        }

        return Color
            .argb
            (
                255,
                Integer.parseInt(params[iStart]),
                Integer.parseInt(params[iStart + 1]),
                Integer.parseInt(params[iStart + 2])
            );
    }


    boolean LOG_COLOR = false;
    /**
     * Takes either 'rgb' followed by three components or a single signed decimal integer used as
     * the packed colour, so '-1' gives 0xFFFFFFFF.
     */
    int colorFromParams
    (
        String[] params
    )
    {
        if(LOG_COLOR)
        {
            Log.d("log_color", String.format(" fromRGBParams: %s", Arrays.asList(params)));
        }

        int iRes;

        if (params[0].equalsIgnoreCase("rgb"))
        {
            iRes = fromRGBParams(params, 1);
        }
        else
        {
            if(LOG_COLOR)
            {
                Log.d("log_color", String.format(" not rgb: [%s]", params[0]));
            }
            iRes = Integer.parseInt(params[0]);
            if(LOG_COLOR)
            {
                Log.d("log_color", String.format(" not rgb: [%d]", iRes));
            }
        }

        return iRes;
    }

    /**
     * A palette is created only when a colour entry exists, and it is published before parsing. A
     * parse failure, which initState prints, therefore leaves the shared palette holding only the
     * values set before the failure.
     */
    private void tryReadColorPalete()
    {
        String paramsKC []  = getConfigParameters(PARAM_KEY_COLOR);
        String paramsKFC [] = getConfigParameters(PARAM_KEY_FONT_COLOR);

        if (LOG_COLOR)
        {
            Log.d("log_color", "kc=" + String.valueOf(Arrays.asList(paramsKC)));
            Log.d("log_color", "kFc=" + String.valueOf(Arrays.asList(paramsKFC)));
        }

        if (paramsKFC != null || paramsKC != null)
        {
            KeyPalete  kp =  new KeyPalete();

            m_keyPalete = kp;

            if (paramsKC != null)
            {
                kp.mKeyColor = colorFromParams(paramsKC);
            }

            if (paramsKFC != null)
            {
            	kp.mKeyFontColor = colorFromParams(paramsKFC);
            }
        }
     }

	/**
	 * Used when the builder is created from properties. It stores only the context, so resource
	 * classes, SwipeCalc, state listener and encoding keys stay unset until init runs.
	 */
	@creator(configProperties = "prop.context")
	private UIStateBuilder(Context ctx)
	{
		m_Context = ctx;
	}

	/**
	 * 'wear' in 'target_hw' gives true, and so does a missing entry, which throws inside the try
	 * and reaches the final return; any other value gives false.
	 */
	@Called(callID = "ConfigMap.isWear")
	public boolean isWear()
	{
		try{
	        String[] params = getConfigParameters("target_hw");
	        return params[0].equals("wear");
		}catch(Exception e){
			
		}

		return true;
	}

    /**
     * Queried by noRebuild; a true result allows a rebuild to be skipped.
     */
    @CallRef(callID="Calls.ScreenManager.isPrecise")
	IDynamicAction m_IsPrecise;
}
