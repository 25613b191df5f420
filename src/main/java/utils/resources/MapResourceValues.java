/*
 * Mutable map of named settings entries that can merge in other maps.
 */
package utils.resources;

import java.util.HashMap;
import java.util.Map;

import utils.reflected.IMapIntegratedValues;
import utils.reflected.IMapResourceValues;
import utils.reflected.IResourceSettingsEntry;

/**
 * 
 * The user map property class
 * 
 */
public class MapResourceValues implements IMapIntegratedValues{
	HashMap<String,IResourceSettingsEntry> m_mapEntries=new HashMap<String, IResourceSettingsEntry>();
	
	@Override
	public IResourceSettingsEntry getEntry(String str) {
		return m_mapEntries.get(str);
	}
	@Override
	public boolean containsKey(String strKey){
		return m_mapEntries.containsKey(strKey);
	}
	@Override
	public void append(IMapResourceValues other) {
		// Entries whose keys are already present are replaced by the other map's entries.
		m_mapEntries.putAll(other.get());
	}
	@Override
	public Map<String, IResourceSettingsEntry> get() {
		// Returns the live map, not a copy, so caller changes write through here.
		return m_mapEntries;
	}

}
