package utils.reflected;

/**
 * One resource settings entry: its values and its nested entries.
 */
public interface IResourceSettingsEntry extends IMapResourceValues {
	String[] getValues();
}
