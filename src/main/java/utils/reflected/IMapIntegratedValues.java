package utils.reflected;

/**
 * Resource values that take in the entries of another map.
 */
public interface IMapIntegratedValues extends IMapResourceValues {
	void append(IMapResourceValues other);
}
