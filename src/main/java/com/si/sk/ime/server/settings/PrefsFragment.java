/*
 * Builds the keyboard settings screen and ties each preference to the runtime state it controls.
 * onCreate reads the first "state_parameters" entry from the UI state builder to choose the phone
 * or watch preference XML, then attaches a listener to each preference key it finds. Most
 * listeners cast the new value, write it into shared runtime fields, and then delegate to
 * ChangePreferenceHandler, which stores it through SKApplication.setPreference with
 * PreferenceCallback attached. The layout list goes through initKbLayoutPreference, which also
 * calls the layout-change action held by the static Connector, while the layout category handler
 * saves the value and closes the hosting activity.
 */
package com.si.sk.ime.server.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.si.sk.ime.server.ITouchActionResult;
import com.si.sk.ime.server.RemoteTextConnector;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.SkScreenManager;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.WordListCandidatesForSelection;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.si.sk.ime.server.utilities.ModelConnector;
import com.sk.ime.wearable.R;

import java.util.Arrays;

import utils.reflected.CallRef;
import utils.reflected.ConfigModel;
import utils.reflected.ExportedReference;
import utils.reflected.IDynamicAction;

public class PrefsFragment extends PreferenceFragment{
    public static ITouchActionResult sm_MainCallback;
	
	/**
	 * Static, so every fragment instance shares a single connector and its layout-change action.
	 */
	static Connector sm_connector = new Connector();

	/**
	 * Passed to every SKApplication.setPreference call made from this fragment.
	 */
	PreferenceCallback 			m_callback 
										= new PreferenceCallback();
	ChangePreferenceHandler 	m_PrefHandler
										= new ChangePreferenceHandler();
	ChangeLayoutPreferenceHandler m_prefHandlerLayout = new ChangeLayoutPreferenceHandler();
	
	SettingsData sm_SettingsData = SettingsData.getInstance();
	/**
	 * One-element array holding the layout category key, read from resources when the fragment is
	 * built, so the application instance must already exist; PreferenceCallback always uses entry
	 * 0.
	 */
	String[] m_arrPreferenceLayout = { SKApplication.getInstance().getResources().getString(R.string.settings_layout_cat) }; 
	
	public PrefsFragment() 
	{
		Log.d("settings.fragment" , " layouts " + String.valueOf( Arrays.asList(m_arrPreferenceLayout) ) );
	}
	
	/**
	 * Gives each layout category key found on the current screen the handler that saves the value
	 * and then closes the activity; keys missing from the chosen XML are skipped.
	 */
	void attachPreferenceLayoutListeners()
	{
 		for( String s : this.m_arrPreferenceLayout )
 		{
 			Preference pref = findPreference(s);
			Log.d("settings.fragment" , " preference " + pref );
 			if(pref!=null) {
 				pref.setOnPreferenceChangeListener(m_prefHandlerLayout);
	       }
 		}
		
	}
	
	/**
	 * Attaches the generic save handler to every boolean key listed by SKApplication.
	 */
	void setBooleanValuesListeners( )
	{
		String[] arrListenerKeys = SKApplication.getBooleanPreferencesId();
		for ( String s : arrListenerKeys )
		{
			Preference pref = findPreference(s);
			pref.setOnPreferenceChangeListener(m_PrefHandler);
		}
	}	
	
	@SuppressWarnings("deprecation")
	@Override
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		boolean bIsPhone = false;
		boolean bIsWatch = false;
		UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
		if (uiBuilder != null)
		{
		    // Only entry 0 matters: "phone" or "watch" picks the XML, and anything else, or a
		    // missing builder or array, keeps the phone screen.
		    String[] saState = uiBuilder.getConfigParameters("state_parameters");
		    if (saState!=null)
		    {
		        if(saState[0].equals("phone"))
		            bIsPhone = true;
		        if(saState[0].equals("watch"))
		            bIsWatch = true;
		    }
		}

		int iResTotal = R.xml.preferences_phone;
		if (bIsPhone)
            iResTotal = R.xml.preferences_phone;
		if (bIsWatch)
		    iResTotal = R.xml.preferences_watch;
        // Must run before any findPreference call, since the lookups below search the hierarchy
        // this loads.
        addPreferencesFromResource(iResTotal);

		
		Preference nMaxAutoCorrect = findPreference("settings.max_auto_correct");
        if(nMaxAutoCorrect!=null){
        nMaxAutoCorrect.setOnPreferenceChangeListener 
        ( 
                new OnPreferenceChangeListener() 
                {
                    @Override
                    public boolean onPreferenceChange(Preference arg0, Object arg1) 
                    {
                        // The order is the same in every listener below: update the runtime field
                        // first, then persist through m_PrefHandler, then return true so the
                        // preference keeps the new value.
                        UrgentSharedData.MaxAutoCorrect = (Boolean)arg1;
                        m_PrefHandler.onPreferenceChange(arg0, arg1);
                        return true;
                    }
                }
        );		
        }
        	
		Preference vibrateClick = findPreference("setting.settings_vibrate_on_keypress");
		if(vibrateClick!=null){
		vibrateClick.setOnPreferenceChangeListener 
		(
				new OnPreferenceChangeListener() 
				{
					@Override
					public boolean onPreferenceChange(Preference arg0, Object arg1) 
					{
					    UrgentSharedData.vibrateClick = (Boolean)arg1;
						m_PrefHandler.onPreferenceChange(arg0, arg1);
						return true;
					}
				}
		);
		}
		
		Preference soundClick = findPreference("settings.settings_sound_on_keypress");
		if(soundClick!=null){
		soundClick.setOnPreferenceChangeListener
		(
				new OnPreferenceChangeListener() 
				{
					@Override
					public boolean onPreferenceChange(Preference arg0, Object arg1) 
					{
						UrgentSharedData.playClick = (Boolean)arg1;
						m_PrefHandler.onPreferenceChange(arg0, arg1);
						return true;
					}
				}				
		);
		}
		
		attachPreferenceLayoutListeners( );
		
		Preference nTextToSpeech = findPreference( "settings.settings_text_to_speech" );
		if(nTextToSpeech!=null){
		nTextToSpeech.setOnPreferenceChangeListener
		( 
				new OnPreferenceChangeListener() 
				{
					@Override
					public boolean onPreferenceChange(Preference arg0, Object arg1) 
					{
						UrgentSharedData.m_Voice.set((Boolean)arg1);
						m_PrefHandler.onPreferenceChange(arg0, arg1);
						return true;
					}
				}
		);
		}
		
		Preference nAutoCaps = findPreference( "settings.auto_caps");
		// The generic handler only persists the value; no runtime field is updated here.
		nAutoCaps.
			setOnPreferenceChangeListener
			(
					m_PrefHandler
			);


		Preference nAutospace = findPreference( "settings.autospace");
        if(nAutospace!=null){ 	 
        	nAutospace.
        		setOnPreferenceChangeListener
        		(
                    new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
                            UrgentSharedData.setAutoSpace((Boolean)newValue);
                            m_PrefHandler.onPreferenceChange(preference, newValue);
                            return true;
                        }
                    }

        		);
        }

		Preference nAutospace_URL = findPreference( "settings.autospace_url");
        if(nAutospace_URL!=null){
            nAutospace_URL.
                    setOnPreferenceChangeListener
                            (
                                    new OnPreferenceChangeListener() {
                                        @Override
                                        public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
                                            UrgentSharedData.setAutoSpaceURL((Boolean)newValue);
                                            m_PrefHandler.onPreferenceChange(preference, newValue);
                                            return true;
                                        }
                                    }

                            );
        }
		
		Preference nAutodot = findPreference( "settings.auto_dot");
        if(nAutodot != null ){         		
        	nAutodot.
        		setOnPreferenceChangeListener
        		(
                    new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
                            RemoteTextConnector.getInstance().setAutoDot((Boolean)newValue);
                            m_PrefHandler.onPreferenceChange(preference, newValue);
                            return true;
                        }
                    }

        		);
        }		
		 

		Preference nForwardPrediction = findPreference( "settings.forward_prediction");
        if(nForwardPrediction!=null){ 
        	nForwardPrediction.
        		setOnPreferenceChangeListener
        		(
                    new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
                            UrgentSharedData.setForwardPrediction((Boolean)newValue);
                            m_PrefHandler.onPreferenceChange(preference, newValue);
                            return true;
                        }
                    }
        		);
        }
		
		Preference nRareWords = findPreference( "settings.rare_words");
        if(nRareWords!=null){ 
        	nRareWords.
        		setOnPreferenceChangeListener
        		(
                    new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
                            WordListCandidatesForSelection.isSearchingRareWords = (Boolean)newValue;
                            m_PrefHandler.onPreferenceChange(preference, newValue);
                            return true;
                        }
                    }
        		
        		);
        }
		
		
		Preference nIgnoreUncorrectedWord = findPreference("setting.ignore_unicorrected_word" );
        if(nIgnoreUncorrectedWord!=null){ 
        	nIgnoreUncorrectedWord.
        		setOnPreferenceChangeListener
        		(
                    new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
                            WordListCandidatesForSelection.ignoreUniCorrected = (Boolean)newValue;
                            m_PrefHandler.onPreferenceChange(preference, newValue);
                            return true;
                        }
                    }
        		
        		);
        }
        

		Preference nShowSymbolRow = findPreference( "setting.show_symbol_row" );
		if( nShowSymbolRow != null ) {
			// Enabled when no UI builder exists or the device is neither a watch nor a wear
			// device.
			nShowSymbolRow.setEnabled( uiBuilder == null || !uiBuilder.isWatchOrWear() );
			nShowSymbolRow.setDefaultValue( false );
			nShowSymbolRow.setOnPreferenceChangeListener
			(
					new OnPreferenceChangeListener() 
					{
						@Override
						public boolean onPreferenceChange(Preference arg0, Object arg1) 
						{
							UrgentSharedData.isShowSymbolRow = (Boolean) arg1;
							//	show view if kb keyboard visible
							try
							{
								UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
								View[] keyboardView = uiBuilder.getViews();
								// The symbol row is changed only when the builder holds exactly
								// one view; with zero or several views, only the saved value
								// changes.
								if (keyboardView.length==1)
								{	
									LinearLayout 	layoutRow = (LinearLayout)((ViewGroup) keyboardView[0]).findViewById(R.id.layout_symbol_row);
									if (!uiBuilder.isWatchOrWear())
									{
									    if( UrgentSharedData.isShowSymbolRow ) layoutRow.setVisibility(View.VISIBLE);
									    else layoutRow.setVisibility(View.GONE);
									}
									else
									{
									    // On watch or wear devices the row stays hidden and the
									    // shared flag is forced back to false, whatever value the
									    // user chose.
									    layoutRow.setVisibility(View.GONE);
									    UrgentSharedData.isShowSymbolRow = false;
									}
								}
							}
							catch (Exception ex)
							{
								// A failure while updating the view is printed, and the new value
								// is still persisted below.
								ex.printStackTrace();
							}
							m_PrefHandler.onPreferenceChange( arg0, arg1 );
							return true;
						}
					}
			);
		}

		Preference nDefaultKeyboard = findPreference("settings.longpress");
		if( nDefaultKeyboard != null ) {
			nDefaultKeyboard.setOnPreferenceChangeListener
			(
					new OnPreferenceChangeListener() 
					{
						@Override
						public boolean onPreferenceChange(Preference arg0, Object arg1) 
						{
							try
							{
								// Writes into the shared dynamic property held by SettingsData
								// instead of a static field.
								sm_SettingsData.m_propLongPressEnabled.set(arg1);
							}
							catch(Exception ex) 
								{
									ex.printStackTrace();
								}
							m_PrefHandler.onPreferenceChange( arg0, arg1 );
							return true;
						}
					}
			);
		}


		Preference 			nSetTextHistory = findPreference("settings.text_history");
		if( nSetTextHistory != null ) {			
			nSetTextHistory.setOnPreferenceChangeListener
			(
					new OnPreferenceChangeListener() 
					{
						@Override
						public boolean onPreferenceChange(Preference arg0, Object arg1) 
						{
						    SkScreenManager screenMan = null;
						    try
                            {
                                // The screen manager is looked up through ConfigModel each time
                                // the value changes.
                                screenMan = ConfigModel.getModelObjectRef( SkScreenManager.class ).get();
                            }
                            catch(Exception ex ) 
                                { ex.printStackTrace(); }                            
							Boolean bValue = (Boolean)arg1;
							screenMan.setShowTextHistory(bValue); 
							
							m_PrefHandler.onPreferenceChange( arg0, arg1 );
							return true;
						}
					}
			);
		}
		
		ListPreference lstKeyboardsHolder 	= (ListPreference)findPreference("settings.standard_keyboard");
		ListPreference lstKeyboards			= (ListPreference)findPreference("settings.standard_keyboard");
		// On watch or wear devices the layout list is disabled; otherwise it is loaded with the
		// stored layout and given its listener.
		if( lstKeyboards !=null ) {
		    if (uiBuilder != null && uiBuilder.isWatchOrWear())
		    {
		      lstKeyboards.setEnabled(false);
		      Log.d("settings" , "default");
		    }
		    else
		        initKbLayoutPreference(lstKeyboards);
		}
		
		Preference	 	nSloppyOnFast		= findPreference("setting.slopy_on_fast");
		
		if( nSloppyOnFast != null ) {	
			try
			{

				// Copies the application's current value into this preference's own
				// SharedPreferences under its key and makes it the default, so the checkbox shows
				// the value the application holds.
				SharedPreferences settings1 = nSloppyOnFast.getSharedPreferences();
				SharedPreferences.Editor editor = settings1.edit();
				editor.putBoolean(nSloppyOnFast.getKey(), (Boolean)SKApplication.getPreference("setting.slopy_on_fast")); 
				editor.commit();
				
			}
			catch(Exception ex) 
			{
				ex.printStackTrace();
			}		
			nSloppyOnFast.setDefaultValue(SKApplication.getPreference("setting.slopy_on_fast"));
		
			nSloppyOnFast.setOnPreferenceChangeListener
			(
					new OnPreferenceChangeListener() 
					{
						@Override
						public boolean onPreferenceChange(Preference arg0, Object arg1) 
						{
							m_PrefHandler.onPreferenceChange( arg0, arg1 );
							return true;
						}
					}
			);
		}		

	}

	private void initKbLayoutPreference(ListPreference lstKeyboards) {
		Log.d("settings", "initKbLayoutPreference");
		// The stored layout is read under the key named by the setting_layout_key resource, so the
		// list opens showing that layout.
		String strLayout = (String) SKApplication.getPreference( SKApplication.getResourceString(R.string.setting_layout_key));
		if (lstKeyboards!=null)
		    lstKeyboards.setValue(strLayout);
		Log.d("settings", "initKbLayoutPreference. should be "+strLayout);
		lstKeyboards.setOnPreferenceChangeListener
		(
				new OnPreferenceChangeListener() 
				{
					@Override
					public boolean onPreferenceChange(Preference arg0, Object arg1) 
					{
					    // The new layout id is saved to shared data and stored before the
					    // layout-change action is called with it.
					    UrgentSharedData.defaultKeyboardId = (String)arg1;
						SKApplication.getInstance();
						SKApplication.setPreference( arg0.getKey(), (String)arg1, m_callback );
						//	Now recreate view of keyboard
						try 
						{
							SKApplication.getInstance().getUIStateBuilder().getUiState();
							SKApplication.setPreference(arg0.getKey(), arg1, m_callback  );
							// Calls the action bound to the ACTION_REQUEST_KB_LAYOUT_CHANGE call
							// ID with the new layout value.
							sm_connector.m_setKbLayout.call(arg1);
							
							try
							{
								// Has its own try, so a failure to hide "keyboard.size.menu" does
								// not affect the layout change already requested.
								ExportedReference<SkScreenManager> sm = 
										ConfigModel.getModelObjectRef(SkScreenManager.class);
								sm.get().hideView( "keyboard.size.menu" );
							}
							catch(Exception exA) { exA.printStackTrace(); };
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
						
						m_PrefHandler.onPreferenceChange( arg0, arg1 );
						return true;
					}
				}
		);
	} 
	
	class ChangePreferenceHandler implements Preference.OnPreferenceChangeListener
	{
		@Override
		public boolean onPreferenceChange(Preference arg0, Object arg1) 
		{
			// Stores any key and value through SKApplication; returning true lets the preference
			// keep the new value.
			SKApplication.setPreference( arg0.getKey(), arg1, m_callback );
			return true;
		}
	}
	
	class ChangeLayoutPreferenceHandler implements Preference.OnPreferenceChangeListener
	{
		@Override
		public boolean onPreferenceChange(Preference arg0, Object arg1) 
		{
			Log.d("settings.fragment" , String.format("pref key=%s value= %s" , arg0.getKey() , arg1.toString() ) );
			SKApplication.setPreference( arg0.getKey(), arg1, m_callback );
			// Closes the hosting activity once the layout category value has been saved.
			PrefsFragment.this.getActivity().finish();
			return true;
		}
	}	
	
	class PreferenceCallback implements IChangeSettingStateCallback
	{
		public void changeLayout( String strVal )
		{
	    	// Uses the layout category key as a ListPreference: sets the displayed value and then
	    	// stores it under that same key.
	    	String strCatName = PrefsFragment.this.m_arrPreferenceLayout[0];
	    	ListPreference prf = (ListPreference)PrefsFragment.this.findPreference(strCatName);
	    	prf.setValue(strVal);
	    	SKApplication.setPreference( strCatName, strVal, m_callback );
		}
	}

	/**
	 * The CallRef annotation ties m_setKbLayout to the layout-change call ID declared in
	 * IPreferenceRequest.
	 */
	static class Connector extends ModelConnector
	{		
		@CallRef(callID = IPreferenceRequest.ACTION_REQUEST_KB_LAYOUT_CHANGE )
		IDynamicAction m_setKbLayout;
		
	}



}
