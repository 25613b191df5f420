package utils.reflected;

import java.util.Map;

/**
 * Named resource settings entries.
 */
public interface IMapResourceValues {
	IResourceSettingsEntry getEntry(String strID);
	boolean containsKey(String strKey);
	Map<String, IResourceSettingsEntry> get();
}
