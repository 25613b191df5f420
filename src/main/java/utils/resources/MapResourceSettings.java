/*
 * Tree node of settings: a value array plus child entries keyed by name, filled in directly
 * through its package-visible fields.
 */
package utils.resources;

import java.util.HashMap;
import java.util.Map;

import utils.reflected.IResourceSettingsEntry;

public class MapResourceSettings implements IResourceSettingsEntry{
	String []m_arrValues;
	HashMap<String,IResourceSettingsEntry> m_mapEntries=new HashMap<String, IResourceSettingsEntry>();
	@Override
	public String[] getValues() {
		return m_arrValues;
	}
	@Override
	public IResourceSettingsEntry getEntry(String strID){
		return m_mapEntries.get(strID);
	}
	@Override
	public boolean containsKey(String strKey){
		return m_mapEntries.containsKey(strKey);
	}
	@Override
	public Map<String,IResourceSettingsEntry> get(){
		// Shallow copy: the map can be changed freely, but child entries stay shared.
		return (Map<String,IResourceSettingsEntry>) m_mapEntries.clone();
	}
	
}
