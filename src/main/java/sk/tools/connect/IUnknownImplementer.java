package sk.tools.connect;

/**
 * Base of the objects that answer queryInterface: subclasses say in queryInterface_Int which
 * interfaces they offer.
 */
public abstract class IUnknownImplementer implements IUnknown {
	@Override
	public Object queryInterface(Class iface) {
		return queryInterface_Int(iface);
	}

	protected abstract Object queryInterface_Int(Class iface);
}
