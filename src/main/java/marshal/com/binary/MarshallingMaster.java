/*
 * Registry of one MarshalClassWrapper per class, keyed by Utils.code, through which objects are
 * marshalled and unmarshalled against a shared ILoadPersistMasters. Update, addClass and the
 * Advise callback each create a domain through newMarshallingDomain. A domain's setClass can ask
 * Advise for the domains of its field types, and Advise may register them on demand. Marshal
 * writes a class header and then the domain's layout. Unmarshal reads that header back to choose
 * the domain.
 */
package marshal.com.binary;

import java.util.ArrayList;
import java.util.HashMap;

import marshal.com.binary.marshallers.types.ByteBufferLoadPersist;
import marshal.com.binary.marshallers.types.ILoadPersistMasters;
import marshal.com.binary.marshallers.types.ILoadPersistType;
import marshal.com.binary.marshallers.types.Utils;

@SuppressWarnings({"unchecked", "rawtypes"})
public class MarshallingMaster implements IMarshallingMaster, IMarshalObject {
//	append-only list of marshalling per class
	HashMap<Integer, MarshalClassWrapper> m_Marshallers = new HashMap<Integer, MarshalClassWrapper>();
	Class[] mClasses;
	ILoadPersistType m_StringLoader;
	ILoadPersistMasters m_ILoadPersistMasters;
	IAdvise m_advisor = new Advise();
	
	
	public  MarshallingMaster (){

	}
	
	public void  Update( Class[] Classes, ILoadPersistMasters ILoadPersist) throws Exception{
		
		mClasses = Classes;
		
		// With no master given, a new ByteBufferLoadPersist is created, and it is the one
		// registered at the end.
		if (ILoadPersist == null) {
			ILoadPersist = new ByteBufferLoadPersist(10000);
			
		}
		
		m_ILoadPersistMasters = ILoadPersist;
		
		for ( int i = 0; i < mClasses.length; i++ ){
			//prepare load persist interface for marshalling
			m_Marshallers.put(Utils.code(mClasses[i]), new MarshalClassWrapper());
		}
		//make connections
		for ( int i = 0; i < mClasses.length; i++ ){
			Class c = mClasses[i];
			newMarshallingDomain(c);
		}
		
		ILoadPersist.AddBlindMarshalling(this);
		//add to fallback marshalling
	}
	
	private void newMarshallingDomain(Class c) throws Exception {
		MarshalClassDomain domain = new MarshalClassDomain();
		domain.Connect(m_ILoadPersistMasters,m_advisor);
		
		//wrap domain
		MarshalClassWrapper wrapper = m_Marshallers.get(Utils.code(c));
		wrapper.Update(domain);
		domain.setClass(c);
	}

	@Override
	public boolean IsClassMarshaled(Class c) {

		return false;
	}


	// Any exception, such as no_default_constructor, removes the entry and returns null. A
	// setClass that returns false throws nothing, so that class stays registered.
	@Override
	public IMarshallingMaster addClass(Class c) {
		IMarshallingMaster result = this;
		try {
			m_Marshallers.put(Utils.code(c), new MarshalClassWrapper());
			newMarshallingDomain(c);
		} catch (Exception e) {
			m_Marshallers.remove(Utils.code(c));
			result = null;
		}
		
		return result;
	}

	
	// For an unregistered class the map gives null, reading m_Domain throws, and the catch leaves
	// the result null.
	@Override
	public IMarshalClassDomain getDomain(Class c ){

		MarshalClassDomain domain = null;
		
		try {
			domain = m_Marshallers.get(Utils.code(c)).m_Domain;
		}
		catch(Exception e){
			
		}
		
		return domain;
		
		
	}

	// A null o throws NullPointerException here. An unregistered class throws unknown_class before
	// anything is written.
	public void Marshal(Object o) throws Exception {
		
		Class c = o.getClass();
		MarshalClassWrapper marshaller = m_Marshallers.get(Utils.code(c));
		if ( marshaller == null){
			throw new Exception ("unknown_class");
		}
		System.out.println("marshaller for class " + c.getName());
		m_ILoadPersistMasters.SetClassHeader(c);
		marshaller.Marshal(o);

	}
	
	// With no header the result is null. A name that no class matches makes Class.forName throw
	// before the map is checked.
	public Object Unmarshal() throws Exception {
		
		String sClass = m_ILoadPersistMasters.ReadClassHeader(); 
		if (sClass == null){
			return null;
		}
		
		Class c  = Class.forName(sClass);
		
		MarshalClassWrapper marshaller = m_Marshallers.get(Utils.code(c));
		if ( marshaller == null){
			throw new Exception ("unknown_class");
		}
		
		return  marshaller.Unmarshal();
	}

	@Override
	public IMarshalObject getImplementer(Class c) {
		
		MarshalClassDomain domain = null;
		
		try {
			domain = m_Marshallers.get(Utils.code(c)).m_Domain;
		}
		catch(Exception e){
			
		}
		
		return domain;
		
		
	}

	// Same lookup as the Class overload, but with the code already computed. A code with no entry
	// gives null.
	@Override
	public IMarshalObject getImplementer(int iCode) {
		MarshalClassDomain domain = null;
		
		try {
			domain = m_Marshallers.get(iCode).m_Domain;
		}
		catch(Exception e){
			
		}
		
		return domain;

	}
	
	// Every domain, and the loaders of its fields, keep the master they were built with, so each
	// registered class is built again on this one.
	public void ConnectLoadPersist( ByteBufferLoadPersist transactor ){
		m_ILoadPersistMasters = transactor;
		// The values are copied first because addClass puts entries back into this same map.
		ArrayList<MarshalClassWrapper> built = new ArrayList<MarshalClassWrapper>(m_Marshallers.values());
		// Clearing the map makes each addClass build a fresh domain on the new master, rather than
		// reusing an old one.
		m_Marshallers.clear();
		for (MarshalClassWrapper wrapper : built){
			addClass(wrapper.m_Domain.m_c);
		}
		transactor.AddBlindMarshalling(this);
	}
	
	
	// It looks the class up, registers it when missing, and looks again. If registration failed,
	// the second lookup returns null. For example, a field type that was not in the Update list
	// gets its domain built right here.
	class Advise implements IAdvise{
		@Override
		public IMarshalClassDomain advise(Class c) {
			IMarshalClassDomain res = MarshallingMaster.this.getDomain(c);
			if(res == null )
				MarshallingMaster.this.addClass(c);
				
			return MarshallingMaster.this.getDomain(c);
		}
	}	
	
}
