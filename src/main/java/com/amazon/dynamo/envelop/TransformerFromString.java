package com.amazon.dynamo.envelop;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;

/**
 * Transform value from string type to object of one of Primitive types.
 * This is actually a tiny class tht stores transformers that are able to convert string values to one of well known types.
 * The singleton is initialized only once and then keep for the app life.
 * Supported transformations are:
 *  Integer, Long, Float, Double, String, Boolean, Date.
 *  For any specific class (excluding types listed above) Wrapper type (see at "DateTransformer" implementation) must be
 *  used as method transform class to class.
 */
public class TransformerFromString
{
	/**
	 * Created on the first getInstance call and reused for every later call.
	 */
	static TransformerFromString sm_Transformer;
	//////////////////////////////////////////////////////////////////////////////
	//	Helpers to initialize data structrures
	private static Class[] WellKnownTransformable = {Integer.class, Long.class, Float.class, Double.class, String.class, Boolean.class, Date.class};
	private static Class[] Primitives = {Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE, String.class, Boolean.TYPE, Date.class};
	/**
	 * Long.getLong and Boolean.getBoolean take a String but read a system property rather than
	 * parse it, so they are skipped; the index matches WellKnownTransformable.
	 */
	private static String[] FilterOut = {"", "getLong", "", "", "", "getBoolean", ""};// static method names to skip; "" skips none
	//	Instance content: Class to function
	HashMap<Integer, TransformToObject> m_Transformers = new HashMap<Integer, TransformToObject>();
	//	Since primitive type conversion must give a way to transform primitive but return object to set value: (int&Integer, etc.)
	HashMap<Integer, Integer> m_Primitive2Transform = new HashMap<Integer, Integer>();
	//////////////////////////////////////////////////////////////////////////////
	//	Helper class to implement converter to instance. Classes listed above have a static
	//	method taking a string (e.g. "valueOf"). For everything else: Wrapper class (i.e. "DateTransformer" for Date type)
	//	must be implemented.
	public static class TransformToObject
	{
		protected TransformToObject()
		{
		}

		/**
		 * The method is invoked with a null target, so it must be static and take a single String.
		 */
		protected TransformToObject(Method m)
		{
			m_method = m;
		}

		protected void setOwnValueOf(Class c)
		{  // implement same functionality for non well known types.
			//valueOf(String.class)
			try
			{
				m_method = c.getDeclaredMethod("valueOf", String.class);
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
		}

		protected Method m_method = null;

		/**
		 * With no method set, the string is returned unchanged; this is how String fields are
		 * handled.
		 */
		public Object Transform(String sValue) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
		{
			Object oRet = null;
			if (m_method != null)
			{
				oRet = m_method.invoke(null, sValue);
			}
			else
			{
				oRet = sValue;
			}
			return oRet;
		}
	}

	/////////////////////////////////////////////////////////////////////////
	public static class FileTransformer extends TransformToObject
	{
		FileTransformer()
		{
			super();
			super.setOwnValueOf(FileTransformer.class);
		}

		/**
		 * Found by setOwnValueOf through getDeclaredMethod, so it may stay private.
		 */
		private static Object valueOf(String s)
		{
			File f = new File(s);
			if (f.isDirectory() && !f.exists())
			{
				f.mkdirs();
			}
			return f;
		}
	}
	/////////////////////////////////////////////////////////////////////////
	public static class DateTransformer extends TransformToObject
	{
		DateTransformer()
		{
			super();
			super.setOwnValueOf(DateTransformer.class);
		}

		/**
		 * Returns a DateWrapper, or null when the DateWrapper constructor throws.
		 */
		static Object valueOf(String s) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
		{
			DateWrapper wrapper = null;
			try
			{
				wrapper = new DateWrapper(s);
			}
			catch (Exception e)
			{
			}
			return wrapper;
		}

	}

	/////////////////////////////////////////////////////////////////////////
	private void InitializeTransformers()
	{
		int index = 0;
		for (Class c : WellKnownTransformable)
		{
			Find4ThisClass(c, index);
			// Maps a primitive name such as "int" to its wrapper name "java.lang.Integer", both as
			// name hash codes.
			m_Primitive2Transform.put(Primitives[index].getName().hashCode(), c.getName().hashCode());
			++index;
		}
		m_Transformers.put(File.class.getName().hashCode(), new FileTransformer());
		// Date has no static String-to-Date method, so the loop registers nothing for it; this
		// entry supplies the converter.
		m_Transformers.put(Date.class.getName().hashCode(), new DateTransformer());
		m_Transformers.put(DateWrapper.class.getName().hashCode(), new DateTransformer());
	}

	/**
	 * Registers the first static method of c that takes one String and returns c or its matching
	 * primitive, under both names. For Integer this can be parseInt or valueOf, depending on
	 * getDeclaredMethods order, which is unspecified.
	 */
	void Find4ThisClass(Class c, int index)
	{
		if (c.getName().equals(String.class.getName()))
		{
			m_Transformers.put(c.getName().hashCode(), new TransformToObject());
		}
		else
		{
			Method[] methods = c.getDeclaredMethods();
			for (Method m : methods)
			{
				if (Modifier.isStatic(m.getModifiers()))
				{
					Class cReturn = m.getReturnType();
					Class[] arrSig = m.getParameterTypes();
					if (!m.getName().equalsIgnoreCase(FilterOut[index]))
					{
						boolean bOK = cReturn.getName().equals(c.getName());
						if (!bOK)
						{
							try
							{
								bOK = Primitives[index].getName().equalsIgnoreCase(cReturn.getName());
							}
							catch (Exception e)
							{
							}
						}
						if (bOK && arrSig.length == 1 && arrSig[0].getName().equals(String.class.getName()))
						{
							TransformToObject transformer = new TransformToObject(m);
							m_Transformers.put(c.getName().hashCode(), transformer);
							m_Transformers.put(Primitives[index].getName().hashCode(), transformer);
							// Only the first matching method is kept.
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Get a transformer for specified class.
	 * 
	 * @param c
	 *            - class of type
	 * 
	 * @return instance of TransformToObject that can convert string value to instance of specified class. Supported classes:
	 *         Integer, Long, Float, Double, String, Boolean, Date, File
	 */
	public TransformToObject queryTransformer(Class c)
	{
		// Keys are class-name hash codes, so every put must use getName().hashCode() as well. A
		// class with no transformer yields null.
		int nCode = c.getName().hashCode();
		return m_Transformers.get(nCode);
	}

	/**
	 * Get an instance of singleton class to obtain transformers.
	 * 
	 * @return the instance.
	 */
	public static TransformerFromString getInstance()
	{
		if (sm_Transformer == null)
		{
			sm_Transformer = new TransformerFromString();
			sm_Transformer.InitializeTransformers();
		}
		return sm_Transformer;
	}
}
