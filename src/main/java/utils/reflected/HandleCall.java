package utils.reflected;

/**
 * The object that serves one interface of a connection point; a later instance joining the
 * point replaces it.
 */
public class HandleCall {
	Object m_implementer;

	public HandleCall(Object implementer) {
		m_implementer = implementer;
	}

	public void setImplementer(Object implementer) throws Exception {
		m_implementer = implementer;
	}
}
