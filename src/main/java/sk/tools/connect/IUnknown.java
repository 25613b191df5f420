package sk.tools.connect;

/**
 * An object asked for the interfaces it offers; null when it offers none of that type.
 */
public interface IUnknown {
	Object queryInterface(Class iface);
}
