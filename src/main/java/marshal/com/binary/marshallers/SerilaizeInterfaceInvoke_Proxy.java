package marshal.com.binary.marshallers;

import java.nio.ByteBuffer;

import marshal.com.binary.MarshallingMaster;
import marshal.com.binary.marshallers.types.ByteBufferLoadPersist;
import marshal.com.binary.marshallers.types.Utils;

/**
 * Client side serializer for one interface: it encodes calls into a parcel and decodes replies.
 */
public class SerilaizeInterfaceInvoke_Proxy 
{
	Class m_Interface;
	InterfaceReflection m_Reflection=new InterfaceReflection();
	ByteBufferLoadPersist m_buffer= new ByteBufferLoadPersist();
	MarshallingMaster m_master = new MarshallingMaster(); 
	
	public void Init(Class Interface)
	{
		try
		{
			// Registers the call data type with the master, which writes through m_buffer.
			m_master.Update(new Class[]{PublicMethod.methodData.class}, m_buffer);
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		
		
		
		m_Reflection.Update(Interface, m_master);
		m_Interface=Interface;
	}
	
	/**
	 * Serialize a call by method name, deriving the
	 * signature from the classes of the arguments.
	 * @param sMethod
	 * @param arguments
	 * @param parcel
	 */
	public int serialize(String sMethod, Object[] arguments,ByteBuffer parcel)
	{
		
		
		int len=0;
		try
		{
			len = arguments.length;
		}
		catch(Exception e)
		{
			
		}
		
		Class[] signature = new Class[len];
		for(int i=0; i<len; ++i)
		{
			// The lookup matches only methods whose declared parameter types equal the runtime
			// classes of the arguments.
			signature[i]=arguments[i].getClass();
		}
		
		return serialize(sMethod, signature, arguments, parcel);
		
	}
	
	
	/**
	 * args may be null when there are no arguments; it is stored as is in m_Params.
	 */
	public int serialize(int id,ByteBuffer parcel, Object ...args)
	{
		int length;
		try
		{
			length=args.length;
		}
		catch(Exception e)
		{
			/*
			 * args may be null
			 */
		}
		return implementSerialize(id, args, parcel);
		
	}

	
	/**
	 * Generate a marshalable array, based on the 
	 * Method name and function.
	 * @param sMethod function name
	 * @param signature array of the function signatures.
	 * @param parcel buffer to user as a held of the parameters.
	 * @return
	 */
	public int serialize(String sMethod,Class[] signature,Object[] arguments,ByteBuffer parcel)
	{
	
		
		
		// Returns -1 for an unknown method and -2 for a marshalling failure; otherwise it returns
		// the method hash.
		int iCode=Utils.Method_ComputeHash(m_Interface,sMethod, signature);
		
		if(!m_Reflection.m_Methods.containsKey(iCode))
		{
			//unknown method
			return -1;
		}
		
		
		return implementSerialize(iCode, arguments, parcel);
		
		
	}
	
	
	
	/**
	 * id must be a registered hash. The arguments are stored in that method's shared call data
	 * before marshalling.
	 */
	public int implementSerialize(int id, Object[] arguments,ByteBuffer parcel)
	{
		PublicMethod.methodData mData = m_Reflection.m_Methods.get(id).m_Data;
		
		mData.m_Params=arguments;
		
		m_buffer.setParcel(parcel);
		
		try
		{
			//compose the marshalling stream of information
			m_master.Marshal(mData);			
			
			
		}
		catch(Exception e) 
		{
			//marshalling failed
			id=-2;
		}
		
		return id;	
	}
		
	
	///If the parcel contains an exception data it is thrown from here.
	public Object load(ByteBuffer parcel) throws MarshallingException
	{
		m_buffer.setParcel(parcel);
		Object []o = null;
		
		Object mData0;
		try
		{
			mData0=m_master.Unmarshal();
		}
		catch(Exception e)
		{
			return o;
		}
		
		if(mData0.getClass()==MarshallingExcpetion_Data.class)
		{
			throw new MarshallingException( (MarshallingExcpetion_Data) mData0 );
		}
		
		PublicMethod.methodData mdata = (PublicMethod.methodData) mData0;
		o = mdata.m_Return;
		return o;
		
	}
}
