/*
 * Lazily created single holder for the settings properties shared through ConfigModel.
 */
package com.si.sk.ime.server.settings;

import utils.reflected.ConfigModel;
import utils.reflected.IDynamicProperty;
import utils.reflected.propertyRef;

class SettingsData
{
	static private SettingsData sm_theInstance;
	
	private SettingsData() { }
	
	static SettingsData getInstance()
	{
		if( sm_theInstance == null ) {
			sm_theInstance = new SettingsData();
			try
			{
				// Registers the new instance with ConfigModel; a failure is printed and the
				// instance is still returned.
				ConfigModel.manageNonSingletoneObject( sm_theInstance );
			}
			catch(Exception ex) { ex.printStackTrace(); }
		}
		return sm_theInstance;
	}
	
	/**
	 * Property shared under the "letterLongPressEnabled" settings ID.
	 */
	@propertyRef( sharingID = "Properties.Settings.letterLongPressEnabled" )
	IDynamicProperty m_propLongPressEnabled;
}
