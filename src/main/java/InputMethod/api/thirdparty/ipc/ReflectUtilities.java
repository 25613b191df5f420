/*
 * Reflection helpers. One is a cached lookup of a class's no-argument constructor, made accessible
 * so non-public ones can be called. The other collects static String field values whose names
 * start with any given prefix, walking from the class up through its superclasses.
 */
package InputMethod.api.thirdparty.ipc;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ReflectUtilities {

	
	static Hashtable<Class, Constructor> map = new Hashtable<Class, Constructor>();

	public ReflectUtilities() {
	}
	
	public static Constructor getDefaultConstructor(Class c){
		synchronized(map){
			if (!map.containsKey(c)){
				Constructor[] ctors = c.getDeclaredConstructors();
				for (int i=0;i<ctors.length;i++){
					if (ctors[i].getParameterTypes().length ==0 ){
						ctors[i].setAccessible(true);
						map.put(c, ctors[i] );
						return ctors[i];
					}
				}
				// A class with no such constructor returns null and is not cached, so it is
				// searched again on each call.
				return null;
			}else{
				return map.get(c);
			}
		}
	}
	
	public static String[] getConstantStringsOfTemplateFromClass(Class  c ,String[] arrTemplate){
		List<String> list = new ArrayList<String>();
		Class currClass =c;

		while(currClass != null && !currClass.equals(Object.class)){
			Field[] flds =  currClass.getDeclaredFields();
			for (Field fld : flds ){
				if (Modifier.isStatic(fld.getModifiers())){
					for (String  strTemplate : arrTemplate){
						// A field matching two prefixes is added twice.
						if (fld.getName().startsWith(strTemplate)){
							if (fld.getType().equals(String.class)){
									
								try {
									list.add((String) fld.get(null));
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
								
							}
						}
					}
				}
			}
			currClass = currClass.getSuperclass();
		}
	
		String[] res = new String[list.size()];
		return list.toArray(res);
	}
	

}
