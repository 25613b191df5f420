/*
 * Acts as the JDK dynamic proxy handler for the interface described by a ReflectedClass. Each call
 * on the generated proxy enters invoke under the m_oSync lock. Methods annotated AsyncCall are
 * submitted to ThreadPooling, with results and exceptions routed to a HandleAsyncResult for each
 * callID; other methods run at once on the object in m_implementer. m_implementer is not assigned
 * in this file and must be set before the proxy is used. detach clears it under the same lock.
 */
package utils.reflected;

import bridalia.com.ITaskSchedulingEvents;
import bridalia.com.ThreadPooling;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ServiceProxy implements InvocationHandler, Cloneable {
	Object m_IGenerated;
	Reference m_implementer;
	Object m_oSync = new Object();
	boolean m_bNoAsync = true;
	Hashtable <Integer, ConfigModel.HandleAsyncResult> m_mapPosponed = new Hashtable <Integer, ConfigModel.HandleAsyncResult>();
	HashMap <String, ConfigModel.HandleAsyncResult> m_mapHandlers = new HashMap <String, ConfigModel.HandleAsyncResult>();
	HashMap <Method, String> m_mapMethod2Name = new HashMap <Method, String>(); 
	ReflectedClass m_rc;
	/**
	 * Each AsyncCall method gets a handler keyed by its callID and built from its return type;
	 * methods sharing a callID end up sharing the handler created last.
	 */
	private ServiceProxy(ReflectedClass rc) {
		m_rc = rc;
		List <Reflected.DynamicActionDef> list = m_rc.getAnnotatedActions(AsyncCall.class);
		for(Reflected.DynamicActionDef def : list){
			Method m = def.m_method;
			AsyncCall call = m.getAnnotation(AsyncCall.class);
			String strID = call.callID();
			m_mapHandlers.put(strID, new ConfigModel.HandleAsyncResult (m.getReturnType()));
			m_mapMethod2Name.put(m, strID);
			if(m_mapHandlers.size() > 0){
				m_bNoAsync = false;
			}
		}
	}

	/**
	 * Returns true once the call is submitted, even if submission threw. The proxy call then
	 * returns null while the result reaches the handler later.
	 */
	boolean tryAsyncInvoke(Method m, Object [] args){
		boolean handled = false;
			String strID = m_mapMethod2Name.get(m);
			if(strID != null){
				ConfigModel.HandleAsyncResult handler = m_mapHandlers.get(strID);
				try {
					// The handler's counter goes to OnAsyncResult, which decrements it when the
					// call finishes either way.
					ThreadPooling.Allocate(new AsyncMethodInvoke (m_implementer.get(), m, args), null, new OnAsyncResult(handler, handler.getCounter()), null).go();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handled = true;
			}
		return handled;
	}

	/**
	 * rc.m_classReflected must be an interface, since it is passed as the proxy's only interface.
	 */
	static ServiceProxy newInstance(ReflectedClass rc) {

		ServiceProxy proxy = new ServiceProxy(rc);
		Class clInterface = rc.m_classReflected;
		proxy.m_IGenerated = Proxy.newProxyInstance(
				clInterface.getClassLoader(), new Class[] { clInterface },
				proxy);
		return proxy;
	}

	Object getProxy(){
		return m_IGenerated;
	}

	/**
	 * The lock serializes every proxy call and async submission. An InvocationTargetException is
	 * unwrapped so callers see the implementer's own exception.
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
	throws Throwable {
		synchronized (m_oSync) {
			Object result = null;
			if(m_bNoAsync || !tryAsyncInvoke(method, args)){
					try {
						result = method.invoke(m_implementer.get(), args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
			}
			return  result;
		}
	}

	public void detach() {
		synchronized(m_oSync){
			m_implementer.set(null);
		}
	}

	public Class getInterface() {
		return m_rc.m_classReflected;
	}

	/**
	 * Unknown callIDs are ignored; the listener is added to the handler's result list.
	 */
	public void addAsycHandlerResult(String strID, Reflected.DynamicAction da, ConfigModel.TempObjectInfo revokeInfo) throws Exception {
		ConfigModel.HandleAsyncResult handler = m_mapHandlers.get(strID);
		if(handler != null){
			handler.m_onResult.add(da, revokeInfo);
		}
	}

	public void addAsycHandlerExcpetion(String strID, Reflected.DynamicAction da, ConfigModel.TempObjectInfo revokeInfo) throws Exception {
		ConfigModel.HandleAsyncResult handler = m_mapHandlers.get(strID);
		if(handler != null){
			handler.m_onException.add(da, revokeInfo);
		}
	}
	class StateCase {
		Reference m_implementer;
		HashMap <String, String> m_mapParamsState = new HashMap<String, String>();
	}

	/**
	 * Returns -1 when no async handler exists for the ID.
	 */
	int getAsynchronousInvokeCount(String strID){
		ConfigModel.HandleAsyncResult handler = m_mapHandlers.get(strID);
		return handler != null? handler.getRunnningRequestNumber(): -1;
	}

	/**
	 * Decrements the run count before passing the result or exception to the handler.
	 */
	class OnAsyncResult implements ITaskSchedulingEvents {
		ConfigModel.HandleAsyncResult m_handler;
		ConfigModel.ActionRunCount m_actActionRunCount;

		OnAsyncResult(ConfigModel.HandleAsyncResult handler, ConfigModel.ActionRunCount actionRunCount) {
			m_handler = handler;
			m_actActionRunCount = actionRunCount;
		}
		public void beginExecuting() {

		}

		public void result(Object o) {
			m_actActionRunCount.minus();
			m_handler.onResult(o);
		}

		public void onException(Exception e) {
			m_actActionRunCount.minus();
			m_handler.onException(e);
		}
	}

}
