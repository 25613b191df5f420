/*
 * Creates objects by class name through reflection. For top-level classes it uses the first
 * declared constructor with no parameters; for inner classes it uses the first one with a single
 * parameter, filled with a host object. Both methods return null when loading or construction
 * fails or no matching constructor exists, and keep the failure message in m_sLastError.
 */
package CyleVel.com;

import java.lang.reflect.Constructor;

public class ObjectGenerator{
	String m_sLastError=null;	 
 	Object GenerateTopClassDefaultConstructor(String sName){
		Object o=null;
		try{
				Class<?> c=Class.forName(sName);
				Constructor[] arrConstructors=c.getDeclaredConstructors();
				for(int i=0;i<arrConstructors.length;i++){
						int iArgs=arrConstructors[i].getParameterTypes().length;
						if(iArgs==0) return arrConstructors[i].newInstance();
				}
		}catch(Exception e){
				CLog.log("debug.exception", "752 Message = "+e.getMessage());
				m_sLastError=e.getMessage();
		}
		
		return o;
	}
	
	Object GenerateEmbeddedClassDefaultConstructor(String sName,Object oHost){
		Object o=null;
		try{
				@SuppressWarnings("rawtypes")
				Class c=Class.forName(sName);
				Constructor[] arrConstructors=c.getDeclaredConstructors();
				for(int i=0;i<arrConstructors.length;i++){
						int iArgs=arrConstructors[i].getParameterTypes().length;
						// For a non-static inner class that single parameter is the enclosing
						// instance, so oHost must be of that type.
						if(iArgs==1) return arrConstructors[i].newInstance(oHost);
				}
		}catch(Exception e){
				CLog.log("debug.exception", "753 Message = "+e.getMessage());
				m_sLastError=e.getMessage();
		}
		
		return o;
	}	
}
