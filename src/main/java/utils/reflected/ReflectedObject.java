/*
 * Binds one object instance, held in a shared Reference, to its ReflectedClass description. It
 * hands out action and property handles that all point at that Reference, so they follow the
 * instance when reniew or revoke replace or clear it. m_initFlags is a bitmask tested by query and
 * set by addFlag. It is cleared to 0 when a non-null instance is present and set to all bits when
 * there is none, so query then returns true for every flag.
 */
package utils.reflected;

import java.util.ArrayList;
import java.util.List;

public class ReflectedObject {
	Reference m_instance;
	public static final int AUTO_INJECT = (1 << 11);
	public static final int EXPORT_ASYNC = (1 << 12);
	public static final int OBJECT_MESSAGING  = (1 << 13);
	public static final int STREAM_HANDLING = (1 << 14);
	static final int EXPORT_PROPS = (1 << 0);
	static final int IMPORT_PROPS = (1 << 1);
	static final int EXPORT_ACTS = (1 << 2);
	static final int IMPORT_ACTS = (1 << 3);
	static final int IMPORT_CLERKS = (1 << 4);
	static final int EXPORT_CLERKS = (1 << 5);
	static final int IMPORT_SERVICES = (1 << 6);
	static final int IMPLEMENT_SERVICES = (1 << 7);
	static final int IMPORT_EVENTS = (1 << 9);
	static final int IMPLEMENT_EVENTS = (1 << 10);
	/**
	 * All bits set means no instance yet; the constructor clears it when the object is non-null.
	 */
	int m_initFlags = 0xffffffff;
	public boolean m_bInUpdate = false;
	String m_strRoleInModel = null;
	private Class m_classReflected;

	ReflectedClass m_reflectedDef;
	public ReflectedObject(ReflectedClass reflectedClassDef, Object o){
		m_classReflected = reflectedClassDef.m_classReflected;
		m_strRoleInModel = reflectedClassDef.m_strRoleInModel;
		m_instance = new Reference (o);
		m_reflectedDef = reflectedClassDef;
		if(notNull()){
			m_initFlags = 0;
		}
	}
	
	boolean query(int FLAG){
		return (m_initFlags & FLAG) != 0;
	}
	void addFlag(int FLAG){
		m_initFlags |= FLAG;
	}

	boolean notNull(){
		return !m_instance.isNull();
	}
	
	/**
	 * -1 sets every bit, the same state as a new wrapper with no instance.
	 */
	void revoke(){
		m_initFlags = -1;
		m_instance.set(null);
	}
	/**
	 * The object is stored before the exact-class check, so on a mismatch the Reference already
	 * holds it when the exception is thrown. Subclasses count as a mismatch.
	 */
	void reniew(Object o) throws Exception{
		m_instance.set(o);
		if(o != null){
			if(!o.getClass().equals(m_classReflected)){
				throw new Exception ("typemismatch");
			}
			if(notNull()){
				m_initFlags = 0;
			}
		}
	}

	/**
	 * Returns null when no method matches the name and parameter types.
	 */
	public Reflected.DynamicAction getAction(String strName, Class [] sig) {
		String strKey = Reflected.buildMethodName(strName, sig);

		m_reflectedDef.m_mapMethodName.keySet();
		Reflected.DynamicActionDef def = m_reflectedDef.m_mapMethodName.get(strKey);

		return def == null? null : new Reflected.DynamicAction (def, m_instance);
	}

	/**
	 * Unlike getAction, this always returns a handle, even when no method matches and def is null.
	 */
	public Reflected.DynamicAction getMethodSlot(String strName, Class [] sig){
		String strKey = Reflected.buildMethodName(strName, sig);
		Reflected.DynamicActionDef def = m_reflectedDef.m_mapMethodName.get(strKey);
		return new Reflected.DynamicAction (def, m_instance);
	}

	/**
	 * Builds a new list on each call, with every handle bound to this object's Reference.
	 */
	public List <Reflected.DynamicAction> getAnnotatedActions(Class c){
		List<Reflected.DynamicActionDef> annotatedActions = m_reflectedDef.getAnnotatedActions(c);
		List <Reflected.DynamicAction> listExport = new ArrayList<Reflected.DynamicAction>();
		for(Reflected.DynamicActionDef def : annotatedActions){
			Reflected.DynamicAction act = new Reflected.DynamicAction (def, m_instance);
			listExport.add(act);
		}
		return listExport;
	}

	public List <Reflected.DynamicProperty> getAnnotatedProperties(Class c){
		List<Reflected.DynamicPropertyDef> annotatedProps = m_reflectedDef.getAnnotatedProperties(c);
		List <Reflected.DynamicProperty> listExport = new ArrayList<Reflected.DynamicProperty>();
		for(Reflected.DynamicPropertyDef def : annotatedProps){
			Reflected.DynamicProperty act = new Reflected.DynamicProperty <Object> (def, m_instance);
			listExport.add(act);
		}
		return listExport;
	}

	public Reflected.DynamicProperty getProperty(String strName) {
		Reflected.DynamicPropertyDef def = m_reflectedDef.m_mapPropertyName.get(strName);
		return def != null? new Reflected.DynamicProperty <Object> (def, m_instance) : null;
	}

	public Class getReflectedType() {
		return m_reflectedDef.m_classReflected;
	}

	/**
	 * Matches only an exact field type, through ReflectedClass.getPropertyDef.
	 */
	public Reflected.DynamicProperty getPropertyByType(Class cType) {
		Reflected.DynamicPropertyDef dpf = m_reflectedDef.getPropertyDef(cType);
		return dpf != null? new Reflected.DynamicProperty <Object> (dpf, m_instance) : null;
	}


	public Reference getReflectedInstance() {
		return m_instance;
	}
	
	public Class getReflectedClass() {
		return m_classReflected;
	}

}
