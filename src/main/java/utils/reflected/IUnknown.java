package utils.reflected;

/**
 * An object asked for the interfaces it offers; null when it offers none of that type.
 */
public interface IUnknown {
	IUnknown queryInterface(Class iface);
}
