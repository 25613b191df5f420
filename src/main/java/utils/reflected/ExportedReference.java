package utils.reflected;

/**
 * The slot behind a managed object's Reference, handed to callers outside the framework
 * (ConfigModel.getModelObjectRef); it follows the object as the model replaces or revokes it.
 */
public class ExportedReference<T> {
	T m_ref;

	public T get() {
		return m_ref;
	}

	public void set(T o) {
		m_ref = o;
	}
}
