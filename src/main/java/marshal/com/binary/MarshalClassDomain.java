package marshal.com.binary;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import marshal.com.binary.marshallers.types.ILoadPersistMasters;
import marshal.com.binary.marshallers.types.ILoadPersistType;
import marshal.com.binary.marshallers.types.Utils;

/**
 * Marshaller for one class. Both directions walk m_Map in the same order, so writer and reader
 * stay aligned field by field.
 */
public class MarshalClassDomain implements IMarshalClassDomain{

	Class m_c;
	Constructor m_defCtor = null;
	ArrayList<marshalField> m_Map;
	ILoadPersistMasters m_ILoadPersistMaster;
	IAdvise m_advisor;
	
	public MarshalClassDomain( ){
		m_Map = new ArrayList<marshalField>();
	}
	
	@Override
	public void Marshal( Object o )	throws Exception {

		// Layout: class header string, object code, then each mapped field in m_Map order (for an
		// interface or abstract class, the value's class name and that class's layout).
		ILoadPersistType StringLoader = m_ILoadPersistMaster.findImplementer(String.class);

		
		String s = "##classEntry=" + m_c.getName();
		StringLoader.Write(s);
		
		ILoadPersistType intWriter = m_ILoadPersistMaster.findImplementer(Integer.class);
		
		int code = Utils.objectCode(o);
		intWriter.Write(code);
		
		// A null object writes only the header and the code, so Unmarshal must stop right after
		// reading the code.
		if( code == Utils.OBJECT_NULL){
			return;
		}
		
		// An interface or abstract class can't be built back: its value is written by the domain of
		// its own class, after that class's name.
		if( Modifier.isAbstract(m_c.getModifiers())){
			StringLoader.Write(o.getClass().getName());
			m_advisor.advise(o.getClass()).Marshal(o);
			return;
		}

		//continue to marhsal each field
		for (int i = 0; i <m_Map.size() ; i++ ){

			//full marshalling process
			m_Map.get(i).persist(o);
		
		}
		
	}

	@Override
	public Object Unmarshal() throws Exception{
		String sClass = m_ILoadPersistMaster.ReadClassHeader();
		// An empty, missing or different header returns null before the code is read. The name
		// comparison ignores case.
		if (sClass == null || sClass.length() == 0 || !sClass.equalsIgnoreCase(m_c.getName())){
			return null;
		}
		

		ILoadPersistType intWriter = m_ILoadPersistMaster.findImplementer(Integer.class);
		
		// The code was written by Marshal through the same Integer implementer.
		int code = (Integer) intWriter.Read();
		if( code == Utils.OBJECT_NULL){
			return null;
		}
		
		// The value of an interface or abstract class is read by the domain of the class Marshal
		// named.
		if( Modifier.isAbstract(m_c.getModifiers())){
			String sImplementer = (String) m_ILoadPersistMaster.findImplementer(String.class).Read();
			return m_advisor.advise(Class.forName(sImplementer)).Unmarshal();
		}

		Object o = null;
		
		try {
			o = m_defCtor.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		
		//continue to un-marhsal each field
		for ( int i = 0; i <m_Map.size() ; i++ ){

			//full un-marshalling process
			m_Map.get(i).load(o);
		
		}
		
		return o;
	}
	
	@Override
	public boolean setClass( Class c) throws Exception {  
		
    	Field[] fields = c.getDeclaredFields();
    	
    	int nCount = fields.length;

    	m_c = c;
    	
    	Constructor[] constructors = m_c.getDeclaredConstructors();
    	
    	// Takes the first no-argument constructor found.
    	for ( int i = 0, len=constructors.length; i < len; i ++ ){
		    Class[] pType  = constructors[i].getParameterTypes();
		    if (pType.length == 0){
		    	m_defCtor = constructors[i];
		    	// Made accessible so private constructors can be used.
		    	m_defCtor.setAccessible(true); //service classes
		    	break;
		    }
    	}
    	//trap error
    	if (!c.isInterface() && m_defCtor == null){
    		throw new Exception ("no_default_constructor");
    	}
    	
    	for (int i = 0; i < nCount; i++ ){

    		Class<?> cPropertyType = fields[i].getType();
    		
    		try {
    			toBeMarshalled tn = fields[i].getAnnotation(toBeMarshalled.class);
                if ( tn == null ){ 
               	 continue;
                }
    		}catch( Exception e){
    			continue;
    		}
    		
    		fields[i].setAccessible(true); //service classes
		    
    		//autoconnect to all putative implementers
	    	ILoadPersistType ILoader = m_ILoadPersistMaster.findImplementer(cPropertyType);
	    	// For a type no loader takes, the advisor may register the field's class on demand,
	    	// which recurses into setClass for that type.
	    	IMarshalClassDomain IDomain = ILoader == null ? m_advisor.advise(cPropertyType) : null;

			System.out.println(String.format("property code %d MArshaller %s type persist %s",
					Utils.code(m_c),String.valueOf(ILoader), String.valueOf(IDomain)));
			
			
			//do not allow connection which is not feasible or not applicable
			if (ILoader == null && IDomain == null ){
				// Stops at the first field with neither a loader nor a domain; fields added before
				// it stay in m_Map.
				return false;
			}
			
	    	//init field marshalling
    		m_Map.add(new marshalField(ILoader, IDomain, fields[i], fields[i]));
		    		
    	}		
    	
    	return true;
    }

	@Override
	public void Connect(ILoadPersistMasters ILoadPersistMasters, IAdvise advise) {
	
		m_ILoadPersistMaster = ILoadPersistMasters;
		m_advisor = advise;
	}

}
