/*
 * Builds a case-insensitive map of properties for a class by scanning the declared methods of the
 * class and each superclass below Object, derived class first. Methods whose names start with get
 * or set, or that carry asProperty, become the getter or setter of a property keyed by the
 * lower-cased remainder or id. Callers then look properties up by name, type or annotation, and
 * read or write them on instances through property.get and set.
 */
package com.lanbelor.utilities;

import com.lanbelor.utilities.helper.ClassExplorer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


public class getters_setters {
	/**
	 * Bit flags for the direction argument of queryUniqueAnnotationMatch: bit 1 tests getters, bit
	 * 2 tests setters, and 3 tests both.
	 */
	static public int QUERY_GETTER=1;
	static public int QUERY_SETTER=2;
	static public int QUERY_GETTER_SETTER=QUERY_GETTER|QUERY_SETTER;
	/**
	 * One named property with at most one getter and one setter; its type comes from the getter's
	 * return or the setter's parameter, and its owner is the class whose accessor created it.
	 */
	public static class property
	{
		protected Method m_get,m_set;
		String m_sID;
		Class m_cOwner,m_cType;
		Object[] m_setterArgs=new Object[1];
		ArrayList<ISharedDataEvent> m_Events=new ArrayList<ISharedDataEvent>();
		ArrayList<Annotation> m_Annotations=new ArrayList<Annotation>();
		public boolean isGetter()
		{
			return m_get!=null;
		}
		public boolean isSetter()
		{
			return m_set!=null;
		}
		public void listenSet(ISharedDataEvent event)
		{
			if(!m_Events.contains(event))
				m_Events.add(event);
		}
		public void init()
		{
			
		}
		public String getID()
		{
			return m_sID;
		}
		property(String sID,Class cOwner,Class cType)
		{
			m_sID=sID;
			m_cOwner=cOwner;
			m_cType=cType;
		}
		boolean m_bSetterAccessible=false;
		/**
		 * Throws when no getter was found; otherwise it makes the method accessible on every call
		 * and invokes it on inst with no arguments.
		 */
		public Object get(Object inst) throws Exception
		{
			if(m_get==null)
				throw new Exception(String.format("?getter==null|property=%s;class=%s", m_sID,m_cOwner.getName()));
			m_get.setAccessible(true);
			m_get.getDeclaringClass();
			inst.getClass();
			return m_get.invoke(inst);
		}
		/**
		 * Accessibility is granted only on the first call, tracked by m_bSetterAccessible; later
		 * calls invoke directly with val as the single argument.
		 */
		public void set(Object inst, Object val) throws Exception
		{
			if(m_set==null)
				throw new Exception(String.format("?setter==null|property=%s;class=%s", m_sID,m_cOwner.getName()));
			
			if(!this.m_bSetterAccessible)
			{
				m_set.setAccessible(true);
				m_bSetterAccessible=true;
			}
			m_set.invoke(inst, val);
		}
		/**
		 * Looks on the getter first and falls back to the setter, so the getter's annotation wins
		 * when both carry one.
		 */
		public Annotation getAnnotation(Class c)
		{
			Annotation result=null;
			if(this.m_get!=null)
			{
				result=m_get.getAnnotation(c);
			}
			if(result==null&&this.m_set!=null)
			{
				result=m_set.getAnnotation(c);
			}
			return result;
		}
		public Class type()
		{
			return m_cType;
		}
		/**
		 * Skips annotations already equal to a stored one, so running it for both getter and
		 * setter merges the two sets.
		 */
		protected void handleAnnotations(Method m)
		{
			if(m!=null)
			{
				Annotation[] annotations=m.getAnnotations();
				for(Annotation ann:annotations)
				{
					if(m_Annotations.contains(ann))
						continue;
					m_Annotations.add(ann);
				}
			}
		}
		void tryAnnotations()
		{
			this.handleAnnotations(m_get);
			this.handleAnnotations(m_set);
		}
		public void stopListening(ISharedDataEvent event) {
			m_Events.remove(event);
		}
	}
	Map<String,property> m_propertyMap=new HashMap<String,property>();
	public getters_setters(Class c) throws Exception
	{
		// Stops before Object, so derived classes are scanned first and their entries hide
		// same-named entries of base classes.
		Class clCurr=c;
		while(true)
		{
			if(clCurr.equals(Object.class))
				break;
			AppendMap(clCurr);	
			clCurr=clCurr.getSuperclass();
		}
	}
	/**
	 * Returns the first property, in HashMap iteration order, for which ClassExplorer.IsInherited
	 * accepts its type together with c, or null; with several matches, the one returned follows
	 * that unspecified order.
	 */
	public property getPropertyByClass(Class c)
	{
		Iterator<property> iterator = m_propertyMap.values().iterator();  
		while (iterator.hasNext()) {  
			property prop=iterator.next();
			if(ClassExplorer.IsInherited(prop.m_cType, c))
				return prop;
		}
		return null;
	}
	/**
	 * Tests the getter when bit 1 is set, and then the setter when bit 2 is set and nothing has
	 * matched yet; returns the first selected property in HashMap iteration order, or null.
	 */
	public property queryUniqueAnnotationMatch(Class annotation,int direction)
	{
		Iterator<Map.Entry<String,property>> it=m_propertyMap.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<String,property> entry=it.next();
			property prop=entry.getValue();
			boolean bSelect=false;
			if((direction&1)!=0)
			{
				if(!bSelect)
				{
					if(prop.m_get!=null)
					{
						if(prop.m_get.getAnnotation(annotation)!=null)
							bSelect=true;
						else
							bSelect=false;
					}
				}
			}
			if((direction&2)!=0)
			{
				if(!bSelect)
				if(prop.m_set!=null)
				{
					if(prop.m_set.getAnnotation(annotation)!=null)
						bSelect=true;
					else
						bSelect=false;
				}
			}
			if(bSelect)
				return prop;
		}
		return null;
	}
	/**
	 * Keeps each property whose getter or setter carries at least one of the given annotations,
	 * under its original key; an empty array yields an empty map.
	 */
	public HashMap<String,property> filterByAnnotations(Class[] annotations)
	{
		HashMap<String, property> result=new HashMap<String,property>();
		Iterator<Map.Entry<String,property>> it=m_propertyMap.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<String,property> entry=it.next();
			property prop=entry.getValue();
			for(Class annotation:annotations)
			{
				boolean bSelect=false;
				if(prop.m_get!=null)
				{
					if(prop.m_get.getAnnotation(annotation)!=null)
						bSelect=true;
					else
						bSelect=false;
				}
				if(!bSelect)
				if(prop.m_set!=null)
				{
					if(prop.m_set.getAnnotation(annotation)!=null)
						bSelect=true;
					else
						bSelect=false;
				}
				if(bSelect)
				{
					result.put(entry.getKey(), prop);
				}
			}
		}
		return result;
	}
	public property getProperty(String s)
	{
		// A null name throws NullPointerException; otherwise the lookup is case-insensitive,
		// because all keys are stored in lower case.
		String s1=s.toLowerCase();
		return m_propertyMap.get(s1);
	}
	boolean isVoid(Class c)
	{
		return c.equals(Void.class)||c.equals(void.class);
	}
	private void AppendMap(Class c) throws Exception
	{
		Method[] methods=c.getDeclaredMethods();
	
		for(Method m:methods)
		{
			String sName=m.getName();
			sName=sName.toLowerCase();
			
			String sGetterName=null;
			String sSetterName=null;
			
			Class clReturn=m.getReturnType();
			Class[] sig=m.getParameterTypes();
			
			
			asProperty _prop=m.getAnnotation(asProperty.class);
			if(_prop==null)
			{
			// Later checks overwrite earlier ones, so any name starting with get or set keys on
			// the text after those three letters; get_x and set_x both key on _x.
			if(sName.indexOf("get")==0)
				sGetterName=sName.substring(3);
			if(sName.indexOf("get_")==0)
				sGetterName=sName.substring(4);
			if(sName.indexOf("get")==0)
				sGetterName=sName.substring(3);
			if(sName.indexOf("set_")==0)
				sSetterName=sName.substring(4);
			if(sName.indexOf("set")==0)
				sSetterName=sName.substring(3);
			}
			else
			{
				String sID=_prop.id();
				if(sID==null||sID.length()==0)
					throw new Exception(String.format("?asProperty.id().length==0|method=%s",m.toString()));
				// Non-void with no arguments becomes the getter under the lower-cased id; void with
				// one argument becomes the setter under it. Any other shape throws and aborts the
				// whole build.
				if(!isVoid(clReturn))
				{
					if(sig.length!=0)
						throw new Exception(String.format("!get_property(args.len==0)|id=%s;class=%s",sID,c.getName()));
					sGetterName=sID.toLowerCase();
				}
				else
				if(isVoid(clReturn)&&sig.length==1)
				{
					sSetterName=sID.toLowerCase();
				}
				else
				throw new Exception(String.format("!void get_property(args.len==1)|id=%s;class=%s",sID,c.getName()));
			}
			
			if(sGetterName!=null)
			{
				if(!isVoid(clReturn)&&sig.length==0)
				{
					property prop=m_propertyMap.get(sGetterName);
					if(prop!=null)
					{
						if(!prop.m_cOwner.equals(c))
							continue;//property belongs to derived class
					}
					// Example: with int getX() and void setX(long) in one class, only the getter
					// survives in either order. If the getter comes first, the setter is skipped
					// for its different type; if the setter comes first, the getter replaces its
					// entry.
					if(prop==null||!prop.m_cType.equals(clReturn))
					{
						prop=new property(sGetterName,c,clReturn);
						m_propertyMap.put(sGetterName, prop);
					}
					prop.m_get=m;
				}
			}
			else
			if(sSetterName!=null)
			{
				if(isVoid(clReturn)&&sig.length==1)
				{
					property prop=m_propertyMap.get(sSetterName);
					if(prop!=null)
					{
						if(!prop.m_cOwner.equals(c))
							continue;//property belongs to derived class
						if(prop.m_set!=null)
							continue;//don't have rights to override anything
						if(!prop.m_cType.equals(sig[0]))
							continue;
					}
					else
					{
						prop=new property(sSetterName,c,sig[0]);
						m_propertyMap.put(sSetterName, prop);
					}
					prop.m_set=m;
					prop.init();
				}
			}
		}
	}
}
