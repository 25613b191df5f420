package utils.reflected;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handler behind the dynamic proxy of a ModelEvent interface. A call on the proxy reaches every
 * live listener in the order they were added; the last listener's result is returned.
 */
public class EventProxy implements InvocationHandler {
	Object m_Interface;
	ReflectedClass m_reflected;
	List<Reference> m_listListeners = new CopyOnWriteArrayList<>();

	private EventProxy(ReflectedClass rc) {
		m_reflected = rc;
	}

	static EventProxy newInstance(ReflectedClass rc) {
		EventProxy proxy = new EventProxy(rc);
		Class clInterface = rc.m_classReflected;
		proxy.m_Interface = Proxy.newProxyInstance(clInterface.getClassLoader(), new Class[] { clInterface }, proxy);
		return proxy;
	}

	/**
	 * The listener leaves the list when its object is revoked.
	 */
	void addInstance(Reference implementer, ConfigModel.TempObjectInfo revokeInfo) {
		m_listListeners.add(implementer);
		if (revokeInfo != null) {
			revokeInfo.addElementInList(implementer, m_listListeners);
		}
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass().equals(Object.class)) {
			return method.invoke(this, args);
		}
		Object result = null;
		for (Reference ref : m_listListeners) {
			Object listener = ref.get();
			if (listener != null) {
				method.setAccessible(true);
				result = method.invoke(listener, args);
			}
		}
		return result;
	}
}
