/*
 * One mapped member of a class, whose value moves either through a nested class domain or through
 * a type loader.
 */
package marshal.com.binary;

import marshal.com.binary.marshallers.types.ILoadPersistType;

public abstract class marshalProperty <Reflection>{

	ILoadPersistType mILoadPersist;
	IMarshalClassDomain m_DelegatedDomain;
	Reflection m_getter;
	Reflection m_setter;
	Class m_Class;
	
	marshalProperty( ILoadPersistType IType, IMarshalClassDomain domain, Reflection get, Reflection set){
		mILoadPersist = IType;
		m_DelegatedDomain = domain;
		m_getter = get;
		m_setter = set;
		m_Class = getType();
	}
	
	abstract Object get( Object o ) throws Exception;
	
	abstract void set( Object o, Object oV ) throws Exception;
	
	abstract Class getType( );
	
	/**
	 * MarshalClassDomain.setClass only builds a domain when no loader is found, and it drops
	 * fields that have neither, so one of the two is set.
	 */
	void persist (Object o) throws Exception{
		if ( m_DelegatedDomain != null )
			m_DelegatedDomain.Marshal( get(o));
		else
			mILoadPersist.Write(get(o));
	}
	
	/**
	 * Values carry no names, so load has to run in the same member order that persist wrote them.
	 */
	void load(Object o) throws Exception{
		
		if (m_DelegatedDomain != null)
			set (o, m_DelegatedDomain.Unmarshal());
		else	
			set(o, mILoadPersist.Read());
	}
}
