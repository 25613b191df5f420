package utils.reflected;

import java.lang.reflect.Method;

import bridalia.com.ITask;
import bridalia.com.ITaskProgressReport;
import bridalia.com.IThreadCallback;

/**
 * A method call run as a thread pool task; its result or exception goes to the task's events.
 */
public class AsyncMethodInvoke implements ITask {
	Object m_target;
	Method m_method;
	Object[] m_args;

	public AsyncMethodInvoke(Object target, Method m, Object[] args) {
		m_target = target;
		m_method = m;
		m_args = args;
	}

	@Override
	public Object exec(Object data, ITaskProgressReport iProgress, IThreadCallback callback) throws Exception {
		m_method.setAccessible(true);
		return m_method.invoke(m_target, m_args);
	}
}
