package CyleVel.com;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Creates the engine's objects. Implementors are registered under an index class, and
 * CreateInstance(Class, ..) builds the first implementor registered for the class asked for. The
 * engine itself, MainFrame, is the well-known implementer of CoreFacade. Objects that implement
 * IAccessesFactory are handed this factory once created.
 */
public class TaskFactory implements IFactoryAccess
{
	Hashtable<Class, ArrayList<Class>> m_Implementors = new Hashtable<Class, ArrayList<Class>>();
	ObjectGenerator m_Generator = new ObjectGenerator();

	TaskFactory()
	{
	}

	/**
	 * The arrays pair by position: implementors[i] is registered under indexes[i].
	 */
	public static TaskFactory getInstance(Class[] indexes, Class[] implementors)
	{
		TaskFactory tf = new TaskFactory();
		tf.InitWellKnownImplementers();
		for (int i = 0; i < indexes.length && i < implementors.length; i++)
			tf.register(indexes[i], implementors[i]);
		return tf;
	}

	void register(Class index, Class implementor)
	{
		ArrayList<Class> list = m_Implementors.get(index);
		if (list == null)
		{
			list = new ArrayList<Class>();
			m_Implementors.put(index, list);
		}
		list.add(implementor);
	}

	/**
	 * Empty when nothing is registered under the index.
	 */
	Class[] getImplementors(Class index)
	{
		ArrayList<Class> list = m_Implementors.get(index);
		return list == null ? new Class[0] : list.toArray(new Class[list.size()]);
	}

	@Override
	public void InitWellKnownImplementers()
	{
		register(CoreFacade.class, MainFrame.class);
	}

	/**
	 * Builds the implementor registered for the class, or the class itself when none is: through
	 * its no-argument constructor, or, with an initializer, through its one-argument constructor
	 * taking the initializer.
	 */
	@Override
	public Object CreateInstance(Class name, Object initializer) throws Exception
	{
		Class[] implementors = getImplementors(name);
		String sClass = implementors.length > 0 ? implementors[0].getName() : name.getName();
		Object o = initializer == null ? m_Generator.GenerateTopClassDefaultConstructor(sClass)
				: m_Generator.GenerateEmbeddedClassDefaultConstructor(sClass, initializer);
		if (o == null)
			throw new MainFrame.ComponentExceptionImp(sClass, "NOT_CREATED " + m_Generator.m_sLastError);
		if (o instanceof IAccessesFactory)
			((IAccessesFactory) o).setFactoryAccess(this);
		return o;
	}

	/**
	 * Builds the class named through the constructor that takes the classes of params, and only
	 * when it is a sfx. Returns null on any failure.
	 */
	@Override
	public Object CreateInstance(String name, Class sfx, Object[] params, ClassLoader classloader)
	{
		try
		{
			if (params == null)
				params = new Object[0];
			Class[] signature = new Class[params.length];
			for (int i = 0; i < params.length; i++)
				signature[i] = params[i].getClass();
			ClassInitializer ci = new ClassInitializer(loadClass(name, classloader), signature);
			if (ci.m_Constructor == null || !sfx.isAssignableFrom(ci.m_class))
				return null;
			Object o = ci.create(params);
			if (o instanceof IAccessesFactory)
				((IAccessesFactory) o).setFactoryAccess(this);
			return o;
		}
		catch (Exception e)
		{
			CLog.log("debug.exception", "TaskFactory.CreateInstance " + name + " " + e.getMessage());
			return null;
		}
	}

	/**
	 * The initializer of the class named by type, through its no-argument constructor; null when
	 * that class is not a name.
	 */
	@Override
	public ClassInitializer getInitializer(String type, Class name, ClassLoader classloader) throws Exception
	{
		ClassInitializer ci = new ClassInitializer(loadClass(type, classloader), new Class[0]);
		return name.isAssignableFrom(ci.m_class) ? ci : null;
	}

	Class loadClass(String sName, ClassLoader classloader) throws ClassNotFoundException
	{
		return classloader == null ? Class.forName(sName) : Class.forName(sName, true, classloader);
	}
}
