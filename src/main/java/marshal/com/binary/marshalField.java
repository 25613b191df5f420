/*
 * Adapts one reflected Field to marshalProperty. That Field is both getter and setter, and values
 * move through Field.get and Field.set. Each non-null read and every write is printed.
 */
package marshal.com.binary;

import java.lang.reflect.Field;

import marshal.com.binary.marshallers.types.ILoadPersistType;

public class marshalField extends marshalProperty<Field>{

	marshalField(ILoadPersistType IType, IMarshalClassDomain domain, Field get, Field set) {
		super(IType, domain, get, set);
		
	}

	@Override
	Object get( Object oContext ) throws Exception {

		Object res = m_getter.get(oContext);
		if( res != null){
			System.out.println(String.format("MarshalField getter %s value %s", String.valueOf(m_setter),String.valueOf(res)));
		}
		
		return res;
	}

	@Override
	void set( Object oContext, Object Value) throws Exception {
		System.out.println(String.format("MarshalField setter %s value %s", String.valueOf(m_setter),String.valueOf(Value)));
		m_setter.set(oContext, Value);
	}

	/**
	 * The marshalProperty constructor calls this after it assigns m_getter.
	 */
	@Override
	Class getType() {
		return m_getter.getType();
	}

}
