/*
 * Forwards every IMarshalClassDomain call to the MarshalClassDomain given through Update. The map
 * entry can therefore exist before its domain is built. Update has to run before any other call,
 * or m_Domain is null.
 */
package marshal.com.binary;

import marshal.com.binary.marshallers.types.ILoadPersistMasters;

public class MarshalClassWrapper implements IMarshalClassDomain {

	MarshalClassDomain m_Domain;
	IMarshallingMaster m_Master;
	
	void Update( MarshalClassDomain domain){
		m_Domain = domain;		
	}

	@Override
	public void Connect(ILoadPersistMasters ILoadPersistMasters, IAdvise advisor){
		m_Domain.Connect(ILoadPersistMasters , advisor);
	}
	
	@Override
	public void Marshal(Object o) throws Exception {
		m_Domain.Marshal(o);
		
	}

	@Override
	public Object Unmarshal() throws Exception {
		return m_Domain.Unmarshal();
		
	}

	@Override
	public boolean setClass(Class c) throws Exception {
		return m_Domain.setClass(c);
	}

	
	
	
}
