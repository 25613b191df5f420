/*
 * Builds a singleton table of converters from String to a target type, keyed by the hash code of
 * the target class name. For each well-known boxed type, a static method is picked by reflection
 * and registered under both the boxed and the primitive name. That method takes one String and
 * returns the type or its primitive. String gets an identity converter, and File and Date get
 * nested converters that wrap their own static valueOf. Callers get the table from getInstance,
 * look up a converter with queryTransformer, and call Transform.
 */
package com.lanbelor.utilities.helper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;

public class TransformerFromString {

	static TransformerFromString sm_Transformer;

	/**
	 * The three arrays are parallel, so entry i of Primitives and FilterOut belongs to entry i
	 * here, and all three must keep the same order and length.
	 */
	private static Class[] WellKnownTransformable = { Integer.class,
			Long.class, Float.class, Double.class, String.class, Boolean.class,
			Date.class };

	private static Class[] Primitives = { int.class, long.class, float.class,
			double.class, String.class, boolean.class, Date.class };

	/**
	 * Names of static methods to skip for each type; Long.getLong and Boolean.getBoolean take one
	 * String and return the boxed type, so without this they could be picked as converters.
	 */
	private static String[] FilterOut = { "", "getLong", "", "", "",
			"getBoolean", "" };

	public static class TransformToObject {
		protected Method m_method = null;

		protected TransformToObject(){		}
		
		protected TransformToObject(Method m) {
			m_method = m;
		}

		protected void setOwnValueOf(Class c) {
			try {
				// getDeclaredMethod also finds private methods, which lets the subclasses register
				// their private valueOf; on failure m_method stays null and Transform returns its
				// input unchanged.
				m_method = c.getDeclaredMethod("valueOf", new Class[] { String.class });
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}

		public Object Transform(String s) throws IllegalAccessException,
				IllegalArgumentException, InvocationTargetException {
			Object retVal = null;
			if (m_method == null) {
				retVal = s;
			} else
				retVal = m_method.invoke(null, new Object[] { s });
			return retVal;
		}
	}
	
	  public static class FileTransformer extends TransformToObject {
			FileTransformer(){
				super.setOwnValueOf(FileTransformer.class);
			}
			
			private static Object valueOf(String s){
				File f = new File(s);
				if (f.isDirectory() && !f.exists()) {
					f.mkdirs();
				}
				return f;
			}
			
		}
	  
	  public static class DateTransformer extends TransformToObject {
			DateTransformer(){
				super.setOwnValueOf(DateTransformer.class);
			}
			
			static Object valueOf(String s) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
				DateWrapper d = null;
				try {
					d = new DateWrapper(s);
				} catch (Exception e) {
				}
			return d;
			}
		}
	  
	HashMap<Integer, TransformToObject> m_Transformers = new HashMap<Integer, TransformToObject>();
	HashMap<Integer, Integer> m_Primitive2Transform = new HashMap<Integer, Integer>();
	
	private void InitializeTransformers() {
		
		int index = 0;
		for (Class c : WellKnownTransformable) {
			Find4ThisClass(c,index);
			m_Primitive2Transform.put(Primitives[index].getName().hashCode(),c.getName().hashCode());
			index++;
		}
		
		// These puts come after the loop, so they replace any entry it made under the same name.
		m_Transformers.put(File.class.getName().hashCode(),new FileTransformer());
		m_Transformers.put(Date.class.getName().hashCode(),new DateTransformer());
		m_Transformers.put(DateWrapper.class.getName().hashCode(),new DateTransformer());
	}

	void Find4ThisClass(Class c, int index) {
		if (c.getName().equals(String.class.getName())) {
			m_Transformers.put(c.getName().hashCode(),new TransformToObject());
			return;
		}
		Method[] methods = c.getDeclaredMethods();
		for (Method m : methods) {
			int iMod = m.getModifiers();
			boolean bStatic = Modifier.isStatic(iMod);
			if (!bStatic)
				continue;
			
			Class cReturn = m.getReturnType();
			Class[] arrSig = m.getParameterTypes();

			if (m.getName().equalsIgnoreCase(FilterOut[index]))
				continue;

			boolean bOK = cReturn.getName().equals(c.getName());
			if (!bOK) {
				try {
					bOK = Primitives[index].getName().equalsIgnoreCase(cReturn.getName());
				} catch (Exception e) {
				}
			}
			// The first declared method that passes all checks wins; getDeclaredMethods has no
			// fixed order, so when a type has several matches, which one is used is not fixed.
			if (bOK && arrSig.length == 1) {
				if (arrSig[0].getName().equals(String.class.getName())) {
					TransformToObject transformer = new TransformToObject(m);
					m_Transformers.put(c.getName().hashCode(),transformer);
					m_Transformers.put(Primitives[index].getName().hashCode(),transformer);					
					return;
				}
			}
		}
	}

	public TransformToObject queryTransformer(Class c) {
		int nCode = c.getName().hashCode();
		return m_Transformers.get(nCode);
	}

	public static TransformerFromString getInstance() {
		if (sm_Transformer == null) {
			sm_Transformer = new TransformerFromString();
			sm_Transformer.InitializeTransformers();
		}
		return sm_Transformer;
	}
}
