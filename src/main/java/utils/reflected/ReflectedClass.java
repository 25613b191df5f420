/*
 * Builds, once per class, a reflective description of that class. The constructor scans the
 * class's annotations and picks a creation route: a @creator constructor, a static @creator
 * factory, or the first parameterless constructor. It indexes methods and fields from the class up
 * through its superclasses, by name and by annotation type, and records the class and its
 * annotated nested classes in ConfigModel's static maps. createInstance later follows the chosen
 * route, filling arguments from configured property names, shared values or parameter types. For
 * non-static nested classes it puts the owner's singleton instance first.
 */
package utils.reflected;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReflectedClass extends Reflected {
	/**
	 * Methods keyed by DynamicActionDef.getFullName(); ReflectedObject looks them up with keys
	 * from Reflected.buildMethodName(name, signature).
	 */
	HashMap <String, DynamicActionDef> m_mapMethodName = new HashMap <String, DynamicActionDef>();
	/**
	 * Fields keyed by their simple name, as stored in the constructor and read by
	 * ReflectedObject.getProperty.
	 */
	HashMap <String, DynamicPropertyDef> m_mapPropertyName = new HashMap <String, DynamicPropertyDef>();
	/**
	 * Annotation type to annotated methods; the constructor fills it and getAnnotatedActions adds
	 * entries for types asked about later.
	 */
	HashMap <Class, List <DynamicActionDef>> m_mapAnnMethod = new HashMap <Class, List<DynamicActionDef>> ();
	HashMap <Class, List <DynamicPropertyDef>> m_mapAnnProperty = new HashMap <Class, List <DynamicPropertyDef> > ();
	Constructor m_constructor = null;
	String [] m_arrProperties = {};
	/**
	 * True while createInstance runs; volatile so other threads read the current value.
	 */
	volatile boolean m_bIncreate = false;
	boolean m_bNested = false;
	boolean m_bStatic = false; 
	boolean m_bSingleton = false;
	String m_strRoleInModel = null;
	boolean m_bUrgent = false;
	boolean m_bPassiveInstansing = false;
	boolean m_b = false;
	
	Class [] m_arrNested = {};
	Annotation [] m_arrAnnotations;
	Class [] m_creatorSignature;
	DynamicActionDef m_createInstance; 


	ReflectedClass (Class c){
		m_classReflected = c;
		m_mapMethodName = new HashMap <String, DynamicActionDef>();
		m_mapPropertyName = new HashMap <String, DynamicPropertyDef>();
		m_mapAnnMethod = new HashMap <Class, List<DynamicActionDef>> ();
		m_mapAnnProperty = new HashMap <Class, List <DynamicPropertyDef> > ();
		
		m_bUrgent = c.getAnnotation(UrgentComponent.class) != null;

		// For member classes, getModifiers reports STATIC only on static nested classes; a
		// non-static one needs an owner instance in createInstance.
		if((c.getModifiers() & Modifier.STATIC) != 0){
			m_bStatic = true;
		}

		m_arrAnnotations = c.getAnnotations();
		if(c.getAnnotation(Singleton.class) != null){
			m_bSingleton = true;
		}

		RoleInModel role = (RoleInModel) c.getAnnotation(RoleInModel.class);
		if(role != null){
			m_strRoleInModel = role.roleId();
		}

		// A class annotated InjectableClerk is always treated as a singleton, and is registered
		// under a non-empty workerID.
		InjectableClerk clerkID = (InjectableClerk) c.getAnnotation(InjectableClerk.class);
		if(clerkID != null){
			m_bSingleton = true;
			String strID = clerkID.workerID();
			if(strID != null && strID.length() > 0){
				ConfigModel.m_mapClassByRole.put(strID, c);
			}
		}
		// Must run after m_arrAnnotations is assigned above, since it iterates that array.
		collectAnnotations();

		// The first @creator constructor found wins and ends the loop; otherwise the first
		// parameterless one seen is kept, e.g. constructors () and @creator (String) give
		// m_constructor (String) with signature [String].
		Constructor [] ctors = c.getDeclaredConstructors();
		Constructor ctorDef = null;
		for(Constructor ctor : ctors) {
			creator ann = (creator)ctor.getAnnotation(creator.class);
			if(ann == null){
				// remember the first parameterless constructor as fallback
				if(ctorDef != null){
					continue;
				}
				Class [] args = ctor.getParameterTypes();
				if(args != null && args.length != 0){
					continue;
				}
				ctorDef = ctor;
				continue;
			}
			m_constructor = ctor;
			String strProps = ann.configProperties();
			if(strProps != null && strProps.length() > 0){
				m_arrProperties = strProps.split("\\;");
			}
			m_creatorSignature = ctor.getParameterTypes();
			break;
		}
		if(m_constructor == null){
			m_constructor = ctorDef;
		}
		// Walks from the class up to but not including Object, so subclass members are met before
		// inherited ones.
		for(;c != null && c != Object.class; c = c.getSuperclass()){
			Method [] methods = c.getDeclaredMethods();
			Field [] flds = c.getDeclaredFields();

			for(Method m : methods){
				DynamicActionDef ms = new DynamicActionDef(m);

				// Only static methods declared on the reflected class itself can be factories;
				// finding one clears m_constructor so the factory route is used.
				if(c.equals(m_classReflected) && Modifier.isStatic(m.getModifiers())){
					creator ann = m.getAnnotation(creator.class);
					if(ann != null){
						m_createInstance = ms;
						String strProps = ann.configProperties();
						if(strProps != null && strProps.length() > 0){
							m_arrProperties = strProps.split("\\;");
						}
						m_constructor = null;

						m_creatorSignature = m.getParameterTypes();

					}
				}
				// The first method seen with a given full name is kept, so a subclass override
				// hides the superclass method.
				if(m_mapMethodName.containsKey(ms.getFullName())){
					continue;
				}
				m_mapMethodName.put(ms.getFullName(), ms);
				Annotation [] anns = m.getAnnotations();
				for(Annotation ann : anns){
					Class cAnn = ann.annotationType();
					// A @Called with an empty callID skips the rest of the loop body, so that
					// annotation is not indexed for this method.
					if(cAnn.equals(Called.class)){
						String strID = ((Called)ann).callID();
						if(strID == null || strID.length() == 0){
							continue;
						}
						ConfigModel.m_mapActionClasses.put(strID, m.getDeclaringClass());
					}
					List <DynamicActionDef>	list = null;
					try {
					list	= m_mapAnnMethod.get(cAnn);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(list == null){
						list = new LinkedList<DynamicActionDef>();
						m_mapAnnMethod.put(cAnn, list);
					}
					list.add(ms);
				}
			}

			// Each field's annotations append its property definition to the per-type lists, as
			// for methods.
			for(Field f : flds){
				DynamicPropertyDef ps = new DynamicPropertyDef(f);
				if(m_mapPropertyName.containsKey(ps.getFullName())){
					continue;
				}
				m_mapPropertyName.put(f.getName(), ps);
				Annotation [] anns = f.getAnnotations();
				for(Annotation annotation : anns){
					Class clAnnotation = annotation.annotationType();
					List <DynamicPropertyDef>	list = m_mapAnnProperty.get(clAnnotation);
					if(list == null){
						list = new LinkedList<DynamicPropertyDef>();
						m_mapAnnProperty.put(clAnnotation, list);
					}
					list.add(ps);
				}
			}
		}
		// m_arrNested keeps every nested class, but only annotated ones get their own
		// ReflectedClass, built recursively.
		Class [] nested = m_classReflected.getDeclaredClasses();
		m_arrNested = nested;
		for(Class cNested : nested){
			Annotation [] anns = cNested.getAnnotations();
			if (anns == null || anns.length == 0){
				continue;
			}

			Map <Class, List <ReflectedClass>> map = ConfigModel.m_mapNestedClasssesInfo.get(m_classReflected);
			if(map == null){
				map = new HashMap <Class, List <ReflectedClass>>();
				ConfigModel.m_mapNestedClasssesInfo.put(m_classReflected, map);
			}
			ReflectedClass rNested = new ReflectedClass (cNested);
			// A nested class with several annotations has the same ReflectedClass added under each
			// annotation type.
			for (Annotation annotation : anns){
				Class cType = annotation.annotationType();

				List <ReflectedClass> list = map.get(cType);
				if(list == null){
					list = new LinkedList <ReflectedClass>();
					map.put(cType, list);
				}
				// Records the owner so createInstance can supply the enclosing instance.
				rNested.m_ownerInfo = this;
				rNested.m_bNested = true;
		
				list.add(rNested);
			}
			ConfigModel.m_mapNestedClassses.put(cNested, rNested);
		}
	}

	private ReflectedClass m_ownerInfo;
	public ReflectedClass getOwner(){
		return m_ownerInfo;
	}

	/**
	 * Builds an instance along the route chosen by the constructor and wraps any failure in
	 * CallExceptionWrapper. The argument count comes from m_arrProperties, else from
	 * m_creatorSignature, else zero.
	 */
	Object createInstance(Map <String, Object> mapProperties, Map <Class, Object> mapByTypes, Map <String, Reference> mapRoles) throws CallExceptionWrapper  {
		Object [] args;
		Object instance = null;

		int len = 0;
		if(m_arrProperties != null && m_arrProperties.length > 0){
			len = m_arrProperties.length;
		} else if(m_creatorSignature != null){
			len = m_creatorSignature.length;
		}


		m_bIncreate = true;
		// Classes annotated PassiveInstance are not instantiated here; null is returned.
		if(m_classReflected.getAnnotation(PassiveInstance.class) != null){
			return instance;
		}
		try {
			int index = 0;
			args = new Object [len];
			
			if(m_arrProperties != null && m_arrProperties.length > 0){
				for(String str : m_arrProperties){
					// Entries of the form "shared@id" read ConfigModel.m_mapSharedProps, e.g.
					// "shared@key" takes the value stored under "key". Plain names read
					// mapProperties. Entries with '@' and any other prefix leave a null argument.
					String [] split = str.split("\\@");
					if(split.length > 1){
						if(split[0].equals("shared")){
							try {
								Object sharedValue = ConfigModel.m_mapSharedProps.get(split[1]);
								args[index] = sharedValue;
							} catch (Exception e) {
							}
						}
					} else {
						args[index] = mapProperties.get(str);
					}
					index++;
				}
			} else if(m_creatorSignature != null){
				// With no property list, each parameter is filled by an exact Class lookup in
				// mapByTypes; types not present there give null.
				for(Class c : m_creatorSignature){
					args[index] = mapByTypes.get(c);
					index++;
				}
			}
			if(m_createInstance != null){
				try {
					return m_createInstance.invoke(0, args);
				} catch (Exception e) {
					throw new CallExceptionWrapper (e);
				}
			} else if(m_constructor != null){
				m_constructor.setAccessible(true);
				// Non-static inner classes need the owner's singleton; it is created on demand,
				// and null is returned if it still cannot be found.
				if(m_ownerInfo != null && !m_bStatic){
					ReflectedObject ro = ConfigModel.m_mapSingletones.get(m_ownerInfo.m_classReflected);
					if(ro == null){
						try {
							ConfigModel.getObjectInstanceSingleton(m_ownerInfo.m_classReflected);
							ro = ConfigModel.m_mapSingletones.get(m_ownerInfo.m_classReflected);
						} catch (Exception e) {
							throw new CallExceptionWrapper (e);
						}
						if(ro == null){
							return instance;
						}
					}
					// inner class constructors take the owner instance first
					Object [] argsFull = new Object [args.length+1];
					argsFull[0] = ro.getReflectedInstance().get();
					System.arraycopy(args, 0, argsFull, 1, args.length);
					args = argsFull;
				}
				try {
					return m_constructor.newInstance(args);
				} catch (Exception e) {
					throw new CallExceptionWrapper (e);
				}
			}
			// Reached only when neither a factory nor a constructor was chosen. Inner classes use
			// the declared constructor that takes the owner type; others use the no-argument
			// newInstance.
			try {
				args = new Object []{};
				if(m_ownerInfo != null && !m_bStatic){
					ReflectedObject ro = ConfigModel.m_mapSingletones.get(m_ownerInfo.m_classReflected);
					if(ro == null){
						try {
							ConfigModel.getObjectInstanceSingleton(m_ownerInfo.m_classReflected);
							ro = ConfigModel.m_mapSingletones.get(m_ownerInfo.m_classReflected);
						} catch (Exception e) {
							throw new CallExceptionWrapper (e);
						}
					}
					Object [] argsFull = new Object [args.length+1];
					argsFull[0] = ro.getReflectedInstance().get();
					System.arraycopy(args, 0, argsFull, 1, args.length);
					args = argsFull;
					Constructor ctor = m_classReflected.getDeclaredConstructor(m_ownerInfo.m_classReflected);
					ctor.setAccessible(true);
					return ctor.newInstance(args);
				} else {
					instance = m_classReflected.newInstance();
				}
			} catch (Exception e) {
				throw new CallExceptionWrapper (e);
			}
		} finally {
			m_bIncreate = false;
		}
		return instance;
	}

	/**
	 * Appends this description to ConfigModel's list for each class-level annotation type.
	 */
	void collectAnnotations(){
		for(Annotation ann : m_arrAnnotations){
			List <ReflectedClass> list = ConfigModel.m_mapAnnotatedClasses.get(ann.annotationType());
			if(list == null){
				list = new LinkedList <ReflectedClass>();
				ConfigModel.m_mapAnnotatedClasses.put(ann.annotationType(), list);
			}
			list.add(this);
		}
	}

	/**
	 * Methods for an annotation type that was not indexed are found by scanning all methods; the
	 * result, even if empty, is cached. Callers share the cached list object.
	 */
	public List <DynamicActionDef> getAnnotatedActions(Class c){
		if(!m_mapAnnMethod.containsKey(c)){
			List <DynamicActionDef> list = new LinkedList <DynamicActionDef>();
			Collection <DynamicActionDef> vals = m_mapMethodName.values();
			for(DynamicActionDef da : vals){
				if(da.m_method.getAnnotation(c) == null){
					continue;
				}
				list.add(da);
			}
			m_mapAnnMethod.put(c, list);
		}
		return m_mapAnnMethod.get(c);
	}

	public List <DynamicPropertyDef> getAnnotatedProperties(Class c){
		if(!m_mapAnnProperty.containsKey(c)){
			List <DynamicPropertyDef> list = new LinkedList <DynamicPropertyDef>();
			Collection <DynamicPropertyDef> vals = m_mapPropertyName.values();
			for(DynamicPropertyDef dp : vals){
				if(dp.m_field.getAnnotation(c) == null){
					continue;
				}
				list.add(dp);
			}
			m_mapAnnProperty.put(c, list);
		}
		return m_mapAnnProperty.get(c);
	}

	/**
	 * Returns the first property whose declared type equals cType exactly, with no subtype match.
	 * Iteration follows HashMap order, so with several fields of that type which one is returned
	 * is not fixed.
	 */
	DynamicPropertyDef getPropertyDef(Class cType){
		Collection <DynamicPropertyDef> props = m_mapPropertyName.values();
		DynamicPropertyDef def = null;
		for(Iterator <DynamicPropertyDef> iterator = props.iterator(); iterator.hasNext();){
			def = iterator.next();
			if(def.m_type.equals(cType)){
				return def;
			}
		}
		return null;
	}

	/**
	 * Carries the failure from instance creation as its cause.
	 */
	public static class CallExceptionWrapper extends Exception {
		CallExceptionWrapper(Exception e) {
			super(e);
		}
	}

}
