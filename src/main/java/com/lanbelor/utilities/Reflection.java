package com.lanbelor.utilities;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * aim of this class is: persistance caching of anythying you want to use frequently in runtime
 *
 */
public class Reflection {
	Constructor[] m_ctors;
	Method[] m_methods;
	Class m_classOwner;
	Field[] m_fields;
	getters_setters m_properties;
	Annotation[] m_Annotations;
	Class[] m_Interfaces;
	HashMap<Class,ArrayList<MessageClassHandler>> m_potentialHandlers=new HashMap<Class,ArrayList<MessageClassHandler>>();
	/**
	 * Constructors, methods, fields and interfaces are those declared by c itself; only the
	 * property map also covers superclasses.
	 */
	public Reflection(Class c) throws Exception
	{
		m_ctors=c.getDeclaredConstructors();
		m_methods=c.getDeclaredMethods();
		m_fields=c.getDeclaredFields();
		m_properties=new getters_setters(c);
		m_Annotations=c.getAnnotations();
		m_Interfaces=c.getInterfaces();
		m_classOwner=c;
	}
	public Class Reflected()
	{
		return m_classOwner;
	}
	/**
	 * seeks for annotation 'clAnn' in class hierarchy going down-top and return first match
	 * @param clAnn
	 * @return
	 */
	public Annotation queryAnnotation(Class clAnn)
	{
		Class clCurr=this.m_classOwner;
		
			// Walks superclasses only, stopping before Object; interfaces are never searched.
			while(!clCurr.equals(Object.class))
			{
				Annotation res=clCurr.getAnnotation(clAnn);
				if(res!=null)
					return res;
				clCurr=clCurr.getSuperclass();
			}
		return null;
	}
	/**
	 * 
	 * @param sig: must correspond to ctor specified or property type. Tries to find ctor first, then checks if signature is applicable by property type set
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public Object newInstance(Class[] sig,Object[] args) throws Exception
	{
		// An exact constructor match wins. Otherwise the no-arg constructor runs and each args[i]
		// goes to the property getPropertyByClass finds for sig[i], so two entries of one type
		// write the same property.
		Constructor ctor=getConstructor(sig);
		Object oInst;
		if(ctor!=null)
		{
			ctor.setAccessible(true);
			oInst=ctor.newInstance(args);
		}
		else
		{
			oInst=m_classOwner.newInstance();
			int index=0;
			for(Class c:sig)
			{
				getters_setters.property prop=getProperties().getPropertyByClass(c);
				if(prop==null)
					throw new Exception("unsupported_property_type="+c);
				prop.set(oInst, args[index]);
				++index;
			}
		}
		return oInst;
	}
	public Annotation getAnnotation(Class clType)
	{
		for(Annotation ann:m_Annotations)
		{
			if(ann.annotationType()==clType)
				return ann;
		}
		return null;
	}
	public getters_setters getProperties()
	{
		return m_properties;
	}
	/**
	 * returns declared methods of given class, which are of type "MessageClassHandler", grouped by their argument type
	 * @param clAnn
	 * @return
	 */
	public HashMap<Class,ArrayList<MessageClassHandler>> SelectHandlers(Class clAnn)
	{
		for(Method m:m_methods)
		{
			try {
				// The constructor throws for every unsuitable method and the empty catch turns
				// that into a silent skip; with clAnn null, getAnnotation throws, so nothing is
				// selected.
				MessageClassHandler handler=new MessageClassHandler(m,clAnn);
				Class c=handler.getTriggerType();
				
				ArrayList<MessageClassHandler> handlers=m_potentialHandlers.get(c);
				if(handlers==null)
				{
					handlers=new ArrayList<MessageClassHandler>();
					m_potentialHandlers.put(c, handlers);
				}
				
				if(clAnn!=null)
				{
					// The constructor already demanded clAnn, so this branch always runs: each
					// handler goes to index 0, reversing getDeclaredMethods order, which has no
					// fixed order anyway.
					if(handler.getAnnotation(clAnn)!=null)
					{
						//prioritize annotated method
						handlers.add(0, handler);
						continue;
					}
				}
				handlers.add(handler);
				
			} catch (Exception e) {
				
			}
		}
		return m_potentialHandlers;
	}
	/**
	 * Element-wise equals with no widening or boxing: int.class does not match Integer.class.
	 */
	boolean isEqSignature(Class[] sig,Class[] request)
	{
		int len1=sig.length;
		int len2=request.length;
		if(len1!=len2)
			return false;
		for(int i=0;i<len1;++i)
		{
			if(!sig[i].equals(request[i]))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * accesses void() constructor with setAccessible(true);
	 * @return
	 */
	public Constructor accessDefaultContructor()
	{
		int len=this.m_ctors.length;
		for(int i=0;i<len;++i)
		{
			Class[] sig=m_ctors[i].getParameterTypes();
			if(sig!=null)
				if(sig.length!=0)
					continue;
			m_ctors[i].setAccessible(true);
			return m_ctors[i];
		}
		return null;
	}
	public Constructor getConstructor(Class[] args)
	{
		int len=this.m_ctors.length;
		for(int i=0;i<len;++i)
		{
			Class[] sig=m_ctors[i].getParameterTypes();
			if(!isEqSignature(sig,args))
				continue;
			m_ctors[i].setAccessible(true);
			return m_ctors[i];
		}
		return null;
	}
	/**
	 * returns true if owner class implements or extends 'clInterface', or has a getter of that type
	 * @param clInterface
	 * @return
	 */
	public boolean isInterfaceAccessible(Class clInterface)
	{
		for(Class c:m_Interfaces)
		{
			if(c.equals(clInterface))
				return true;
		}
		try
		{
			// asSubclass throws ClassCastException when not assignable, which sends control to the
			// getter fallback.
			Class cRes=m_classOwner.asSubclass(clInterface);
			if(cRes!=null)
				return true;
		}
		catch(Exception e)
		{
			getters_setters.property getInterface=getProperties().getPropertyByClass(clInterface);
			if(getInterface!=null)
				if(getInterface.m_get!=null)
					return true;
			return false;
		}
		return false;
		
	}
	public Object getInterfaceAnyway(Object oInstance, Class clInterface)
	{
		for(Class c:m_Interfaces)
		{
			if(c.equals(clInterface))
				return oInstance;
		}
		try
		{
			// cast returns null for a null instance and throws for the wrong type; a missing
			// property or getter, or a failing getter, ends in null.
			oInstance=clInterface.cast(oInstance);
		}
		catch(Exception e)
		{
			try
			{
				getters_setters.property getInterface=getProperties().getPropertyByClass(clInterface);
				oInstance=getInterface.get(oInstance);
			}
			catch(Exception e2)
			{
				oInstance=null;
			}
		}
		return oInstance;
		
	}
}
