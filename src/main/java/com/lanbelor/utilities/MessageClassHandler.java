/*
 * Wraps one reflected method as a handler that takes exactly one argument. The constructor rejects
 * a method if its parameter count is not one, if that parameter's type is an interface, or if it
 * lacks the given annotation; otherwise it makes the method accessible. The parameter type is the
 * trigger that isProcessorForType compares by exact equality, and handle invokes the method on the
 * instance it is given.
 */
package com.lanbelor.utilities;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class MessageClassHandler {
	Method m_handler;
	Class m_clArgType,m_classReturn;
	Object[] m_Args=new Object[1];
	Annotation[] m_annotations;
	MessageClassHandler(Method m,Class clAnn) throws Exception
	{
		Class[] clTypes=m.getParameterTypes();
		if(clTypes.length!=1)
			throw new Exception("?arg_number!=1");
		m_clArgType=clTypes[0];
		if(m_clArgType.isInterface())
			throw new CannotBeInterface("?handler_class");
		
		if(m.getAnnotation(clAnn)==null)
			throw new Exception("?annotation==null");
		
		m_handler=m;
		m_handler.setAccessible(true);
		m_annotations=m.getAnnotations();
	}
	public Class getOwnerClass()
	{
		return m_handler.getDeclaringClass();
	}
	/**
	 * Searches the declaring class's annotations, whereas getAnnotation searches the method's own
	 * cached annotations.
	 */
	public Annotation getOwnerAnnotation(Class c)
	{
		Class clOwner=m_handler.getDeclaringClass();
		Annotation[] annOwner=clOwner.getAnnotations();
		for(Annotation ann:annOwner)
		{
			if(ann.annotationType().equals(c))
				return ann;
		}
		return null;
	}
	public boolean isProcessorForType(Class c)
	{
		return m_clArgType.equals(c);
	}
	Annotation getAnnotation(Class clAnn)
	{
		for(Annotation ann:m_annotations)
		{
			if(ann.annotationType()==clAnn)
				return ann;
		}
		return null;
	}
	public Class getReturnType()
	{
		return this.m_classReturn;
	}
	public Object handle(Object inst,Object oData) throws Exception
	{
		return m_handler.invoke(inst,oData);
	}
	public Class getTriggerType()
	{
		return m_clArgType;
	}
}
