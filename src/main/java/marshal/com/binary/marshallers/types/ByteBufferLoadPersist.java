/*
 * Serializes values into a little-endian ByteBuffer and reads them back, using one inner handler
 * class per value type. Every handler works on the enclosing instance's buffer and array.
 * Construction instantiates the listed handlers by reflection and registers each in a map under
 * every type code it reports, where a code is the hash of a class name. Writes call ControlSize
 * first so the backing array can grow. Reads must follow the same order and types as the writes.
 * Lists and object arrays put a type code before each element, and fall back to an optional
 * blind-marshaller collection for classes that have no registered handler.
 */
package marshal.com.binary.marshallers.types;

import java.util.List;
import java.lang.reflect.Constructor;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import marshal.com.binary.IMarshalObject;

public class ByteBufferLoadPersist implements ILoadPersistMasters {

	/**
	 * Sets the starting array size, the number of bytes ControlSize adds each time it grows the
	 * array, and the size of the fresh array Reset allocates.
	 */
	static int DEFAULT_SIZE = 100000;
	
	/**
	 * Init creates these handlers in this order. When two handlers claim the same code, the one
	 * listed later wins; for example, Integer is claimed by both persistIntArray and
	 * persistInteger, and ends up mapped to persistInteger.
	 */
	static Class[] IMPLEMENTERS = {
		ByteBufferLoadPersist.persistString.class,
		ByteBufferLoadPersist.persistBoolean.class,
		ByteBufferLoadPersist.persistByteArray.class,
		ByteBufferLoadPersist.persistDouble.class,
		ByteBufferLoadPersist.persistFloat.class,
		ByteBufferLoadPersist.persistIntArray.class,
		ByteBufferLoadPersist.persistList.class,
		ByteBufferLoadPersist.persistInteger.class,
		ByteBufferLoadPersist.persistLong.class,
		ByteBufferLoadPersist.persistShort.class,
		ByteBufferLoadPersist.persistShortArray.class,
		ByteBufferLoadPersist.persistString.class,
		ByteBufferLoadPersist.persistObjectArray.class,
		ByteBufferLoadPersist.persistNULL.class,
		         };
	
	/**
	 * Maps a type code (Utils.code of a class name) to the handler that reads and writes that
	 * type.
	 */
	HashMap<Integer, ILoadPersistType> m_Types = new HashMap<Integer, ILoadPersistType>();
	int N_IMPLEMENTERS = IMPLEMENTERS.length;
	/**
	 * m_array and m_Parcel are meant to share storage: ControlSize copies from m_array, and
	 * getBytes returns it.
	 */
	byte[] m_array;
	ByteBuffer m_Parcel;
	/**
	 * Stays null until AddBlindMarshalling is called, and that choice changes how list and array
	 * writes handle classes with no handler.
	 */
	IMarshallingCollection m_BlindMarshallers;

	
	ILoadPersistType findImplementer(final int id)
	{
		return m_Types.get(id);
	}
	
	@Override
	public ILoadPersistType findImplementer(Class c)
	{
		return findImplementer(Utils.code(c));
	}
	
	/**
	 * Takes the caller's buffer without resetting its position or byte order.
	 */
	public void setParcel(ByteBuffer buffer)
	{
		m_Parcel = buffer;
		m_array = buffer.array();
	}
	
	/**
	 * Returns the whole backing array, including the unused bytes past the current position. After
	 * ControlSize grows the array, this is the new, larger array.
	 */
	public byte[] getBytes()
	{
		return m_array;
	}
	
	/**
	 * Wrapping shares storage, so reads start at offset 0 of the caller's array, and any later
	 * writes modify that same array.
	 */
	public void setBytes(byte[] bytes)
	{
		m_array = bytes;
		m_Parcel = ByteBuffer.wrap(m_array);
		m_Parcel.order(ByteOrder.LITTLE_ENDIAN);

	}
	
	/**
	 * Grows the array by one DEFAULT_SIZE step when fewer than iRequired bytes remain. Example:
	 * with a 100000-byte array, position 99998 and iRequired 4, only 2 bytes remain. The data is
	 * copied into a 200000-byte array and the position is set back to 99998. Without restoring it,
	 * the next write would start at 0.
	 */
	public void ControlSize(int iRequired)
	{
		int iPos = m_Parcel.position();
		if (m_Parcel.remaining() < iRequired)
		{
			byte[] newBase = new byte[m_array.length + DEFAULT_SIZE];
			System.arraycopy(m_array, 0, newBase, 0, m_array.length);
			m_Parcel = ByteBuffer.wrap(newBase);
			m_Parcel.order(ByteOrder.LITTLE_ENDIAN);
			m_array = newBase;
			((Buffer) m_Parcel).position(iPos);
		}
		
	}
	
	// Inner-class constructors take the enclosing instance as their only parameter
	Constructor SelectConstructor(Constructor[] ctors)
	{		
		for (int i = 0; i < ctors.length ; i++)
		{
			Class args[] = ctors[i].getParameterTypes();
			
			// Matches only a constructor that takes exactly one ByteBufferLoadPersist parameter.
			// For an inner class, that parameter is the enclosing instance.
			if (args.length == 1)
			{
				
				if (args[0].equals(ByteBufferLoadPersist.class))
					return ctors[i];
				
			}
				
		}
		
		return null;		
	}
	
	/**
	 * For each listed class: choose its constructor, build it bound to this instance, ask it for
	 * its type codes, and register it once per code. Each registration is also printed to standard
	 * output.
	 */
	protected void Init() throws Exception
	{
		
		for (int i =  0; i < N_IMPLEMENTERS; i++)
		{
			
			Constructor[] ctors = IMPLEMENTERS[i].getDeclaredConstructors();
			Constructor ctor = null;
			
			try {
				ctor = this.SelectConstructor(ctors);
			}catch(Exception e)
			{
				continue;
			}
			
			
			// Passing this binds the handler to this instance, so it always reads the current
			// m_Parcel, even after setBytes, Reset or ControlSize replace the buffer.
			Object oImplemeneter = ctor.newInstance(this);			
			ISupportedTypes types = (ISupportedTypes)oImplemeneter ;
			
			int hashCodes[]=types.supportedTypes();

			ILoadPersistType lp = (ILoadPersistType) oImplemeneter;
			
			for (int j = 0; j < hashCodes.length; j++)
			{
				System.out.println(String.format("type %d object %s", hashCodes[j], String.valueOf(lp)));
				m_Types.put(hashCodes[j],lp);
			}
			
		}
		
		
	}
	
	/**
	 * Init failures are printed rather than thrown, so any handler after the failing one is left
	 * unregistered.
	 */
	public ByteBufferLoadPersist()
	{
		m_array = new byte[DEFAULT_SIZE];
		m_Parcel = ByteBuffer.wrap(m_array);
		m_Parcel.order(ByteOrder.LITTLE_ENDIAN);
		try {
			this.Init();
		}catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Unlike the default constructor, this one lets Init failures reach the caller.
	 */
	public ByteBufferLoadPersist(int iSize)
	throws Exception
	{
		m_array = new byte[iSize];
		m_Parcel = ByteBuffer.wrap(m_array);
		m_Parcel.order(ByteOrder.LITTLE_ENDIAN);
		this.Init();
	}
	
	/**
	 * Each handler reports the type codes that Init registers it under.
	 */
	interface  ISupportedTypes {

		public	int[] supportedTypes();
	}

	/**
	 * Writes a marker string through the String handler. Example: for java.lang.String the string
	 * written is "##classEntry=java.lang.String".
	 */
	@Override
	public void SetClassHeader(Class c) {
		String sHeader;
		sHeader = String.format("##classEntry=%s", c.getName());
		ILoadPersistType StringLoader = this.findImplementer(String.class);		
		System.out.println("ByteBufferLoadpers.. setHeader:" + sHeader);
		StringLoader.Write(sHeader);
	}

	@Override
	public void SetClassEnd(Class c) {
		String sHeader;
		sHeader= String.format("##classEntryEnd=%s", c.getName());
		ILoadPersistType StringLoader = this.findImplementer(String.class);
		StringLoader.Write(sHeader);		
	}

	/**
	 * Reads the next string and splits it on '='. For "##classEntry=java.lang.String" this returns
	 * "java.lang.String". For an end marker such as "##classEntryEnd=java.lang.String" the first
	 * term does not match, so it returns null.
	 */
	@Override
	public String ReadClassHeader() throws Exception {
		String s; 
		String[] terms;
		ILoadPersistType StringLoader = this.findImplementer(String.class);
		s = (String)StringLoader.Read();
		System.out.println("ByteBufferLoadpers.. ReadHeader:" + s);
		terms = s.split("\\=");
		if  (terms[0].equalsIgnoreCase("##classEntry"))
		{
			System.out.println("ByteBufferLoadpers.. ReadHeader:className" + terms[1]);

			s = terms[1];			
		}
		else
			s = null;
		
		return s;
	}
	
	@Override
	public void AddBlindMarshalling(IMarshallingCollection coll)
	{
		m_BlindMarshallers = coll;
	}
	
	/**
	 * Drops the written bytes and starts again at position 0 in a fresh array. Registered handlers
	 * and blind marshallers are kept.
	 */
	@Override
	public void Reset()
	{
		m_array = new byte[DEFAULT_SIZE];
		m_Parcel = ByteBuffer.wrap(m_array);
		m_Parcel.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	/**
	 * Replaces the buffer. When it has an accessible backing array, m_array follows it, so that
	 * getBytes and ControlSize use it.
	 */
	@Override
	public void setBuffer(ByteBuffer setter)
	{
		m_Parcel = setter;
		if (setter.hasArray())
			m_array = setter.array();
	}
	
	public Object getParcel()
	{
		return m_Parcel;
	}
	
	/**
	 * Writes one byte, 1 or 0, even though it reserves 4. Read treats only the byte value 1 as
	 * true.
	 */
	class persistBoolean implements ILoadPersistType, ISupportedTypes
	{
	
		public persistBoolean()
		{
		}

		public Object Read()
		{
			return new Boolean(m_Parcel.get() == 1);
		}

		@Override
		public void Write(Object o)
		{
			ControlSize(4);
			m_Parcel.put(  (byte)(((Boolean)o).booleanValue()? 1:0));

			
		}

		@Override
		public int[] supportedTypes() {
			return new int[]{Utils.code(boolean.class), Utils.code(Boolean.class)};
		}


		
	}
	
	/**
	 * Layout is a 16-bit length followed by the raw bytes. A Byte[] is unboxed first, so both
	 * forms produce identical bytes.
	 */
	class persistByteArray implements ILoadPersistType, ISupportedTypes
	{

		
		
		public Object Read()
		{
			
			int len = m_Parcel.getShort();
			byte[] res = new byte[len];
			m_Parcel.get(res);
			return res;
		}

		@Override
		public void Write(Object o) {
			byte[] o_;
			if (o instanceof Byte[])
			{
				Byte[] boxed = (Byte[]) o;
				o_ = new byte[boxed.length];
				for (int i = 0; i < boxed.length; i++)
					o_[i] = boxed[i];
			}
			else
				o_ = (byte[]) o;
			int len = 0;
			if (o_ != null)
				len = o_.length;
			
			ControlSize(2 + len);
			m_Parcel.putShort((short)len);
			m_Parcel.put(o_);
			
			
		}

		@Override
		public int[] supportedTypes() {
			return new int[]{Utils.code(byte[].class), Utils.code(Byte[].class)};
		}

		
	}
	
	class persistDouble implements ILoadPersistType, ISupportedTypes
	{
	

		
		
		public Object Read()
		{
			return new Double(m_Parcel.getDouble());
		}

		@Override
		public void Write(Object o)
		{
			ControlSize(8);
			m_Parcel.putDouble(((Double)o).doubleValue());

			
		}

		@Override
		public int[] supportedTypes() {
			return new int[]{Utils.code(double.class), Utils.code(Double.class)};
		}



	}
	
	class persistFloat implements ILoadPersistType, ISupportedTypes
	{
	

		
		
		public Object Read()
		{
			return new Float(m_Parcel.getFloat());
		}

		@Override
		public void Write(Object o)
		{
			ControlSize(4);
			m_Parcel.putFloat(((Float)o).floatValue());

			
		}

		@Override
		public int[] supportedTypes() {
			return new int[]{Utils.code(float.class), Utils.code(Float.class)};
		}


	}
	
	/**
	 * Layout is a 16-bit count followed by one 4-byte int per element. A null array writes count
	 * 0, which reads back as an empty array.
	 */
	class persistIntArray implements ILoadPersistType, ISupportedTypes
	{
	

		
		
		public Object Read()
		{
			
			int len = m_Parcel.getShort();
			int res[] = new int[len];
			for(int i = 0; i < len; i++)
			{
				res[i] = m_Parcel.getInt();
			}
			return res;
		}

		@Override
		public void Write(Object o)
		{
			int[] oList = (int[])o;
			int len= 0;
			
			if (o != null)
				len = oList.length;
			
			ControlSize(2);
			m_Parcel.putShort((short)len);
			for(int i = 0; i < len; i++)
			{
				ControlSize(4);
				m_Parcel.putInt(oList[i]);
			}
			
		}
		@Override
		public int[] supportedTypes() {
			return new int[]{Utils.code(int[].class), Utils.code(Integer.class)};
		}



	}
	
	class persistInteger implements ILoadPersistType, ISupportedTypes
	{


		@Override
		public Object Read()
		{
			return new Integer(m_Parcel.getInt());
		}

		@Override
		public void Write(Object o)
		{
			ControlSize(4);
			m_Parcel.putInt(((Integer)o).intValue());

			
		}

		@Override
		public int[] supportedTypes() {
			return new int[]{Utils.code(int.class), Utils.code(Integer.class)};
		}



	}
	
	/**
	 * Layout is a 16-bit count, then, for each element, a 4-byte type code followed by that
	 * element's payload.
	 */
	class persistList implements ILoadPersistType, ISupportedTypes
	{
	
		
		@Override
		public Object Read() throws Exception
		{
			int len = m_Parcel.getShort();
			
			ArrayList list = new ArrayList();
			for (int i = 0; i < len; i++)
			{
				// When the code has no handler, the blind marshaller for that code is used. If
				// m_BlindMarshallers returns none, nothing is added, so the list can come back
				// shorter than the count that was written.
				int iType = m_Parcel.getInt();
				ILoadPersistType ILP = findImplementer(iType);
				if (ILP != null)
					list.add(ILP.Read());
				else
				{
					IMarshalObject  IMarshal = m_BlindMarshallers.getImplementer(iType);
					if (IMarshal != null)
						list.add(IMarshal.Unmarshal());
				}
			}
			
			return list;
		}

		@Override
		public void Write(Object o)
		{
			ArrayList l = (ArrayList)o;
			int len = l.size();
			ControlSize(2);
			
			m_Parcel.putShort((short)len);
			
			for(int i = 0; i < len; i++)
			{
				Object oNext = l.get(i);
				// Reserves room for the 4-byte code only; each handler reserves space for its own
				// payload.
				ControlSize(4);
				// A null element is written under the Utils.Null code, which persistNULL decodes
				// as null with no payload.
				Class c = Utils.Null.class;
				
				if (oNext != null)
					c = oNext.getClass();
				
				int iCode = Utils.code(c);
				
				ILoadPersistType lp = findImplementer(iCode);
				
				if (lp != null)
				{
					m_Parcel.putInt(iCode);
					lp.Write(oNext);
				}
				else if (m_BlindMarshallers == null)
				{
					m_Parcel.putInt(Utils.code(Utils.Null.class));
				}
				else
				{
					if (m_BlindMarshallers != null)
					{
						// The code is written even if no marshaller is found for it, in which case
						// no payload follows the code.
						m_Parcel.putInt(iCode);
						IMarshalObject IMarshal = m_BlindMarshallers.getImplementer(iCode);
						if (IMarshal != null)
						{
							try {
								IMarshal.Marshal(oNext);
							}catch(Exception e)
							{
								e.printStackTrace();
								throw new RuntimeException(e);
							}
						}
							
						
					}
				}
				
							
			}
			
		}

		@Override
		public int[] supportedTypes() {
			return new int[]{Utils.code(List.class)};
		}


	}
	
	class persistLong implements ILoadPersistType, ISupportedTypes
	{
	
		
		public Object Read()
		{
			return new Long(m_Parcel.getLong());
		}

		@Override
		public void Write(Object o)
		{
			ControlSize(8);
			m_Parcel.putLong(((Long)o).longValue());


			
		}

		@Override
		public int[] supportedTypes() {
			return new int[]{Utils.code(long.class), Utils.code(Long.class)};
		}



	}
	
	/**
	 * The type code alone stands for null, so nothing is written or read after it.
	 */
	class persistNULL implements ILoadPersistType, ISupportedTypes
	{
	
		
		public Object Read() throws Exception
		{
			return null;
			
		}
		
		public int[] supportedTypes()
		{
			return new int[]{ Utils.code(Utils.Null.class) };
			
		}

		@Override
		public void Write(Object o) {
			
		}


	}
	
	/**
	 * Uses the same element layout as persistList. A slot with no decoder stays null, so the array
	 * keeps the length that was written.
	 */
	class persistObjectArray implements ILoadPersistType, ISupportedTypes
	{
	
		
		public Object Read() throws Exception
		{
			int len = m_Parcel.getShort();
			
			Object[] list = new Object[len];
			for (int i = 0; i < len; i++)
			{
				int iType = m_Parcel.getInt();
				ILoadPersistType ILP = findImplementer(iType);
				if (ILP != null)
					list[i] = ILP.Read();
				else
				{
					IMarshalObject  IMarshal = m_BlindMarshallers.getImplementer(iType);
					if (IMarshal != null)
						 list[i] = IMarshal.Unmarshal();
				}
			}
			
			return list;
		}

		@Override
		public void Write(Object o)
		{
			Object l[] = (Object[])o;
			int len = l.length;
			ControlSize(2);
			
			m_Parcel.putShort((short)len);
			
			for(int i = 0; i < len; i++)
			{
				Object oNext = l[i];
				ControlSize(4);
				Class c = Utils.Null.class;
				
				if (oNext != null)
					c = oNext.getClass();
				
				int iCode = Utils.code(c);
				
				ILoadPersistType lp = findImplementer(iCode);
				
				if (lp != null)
				{
					m_Parcel.putInt(iCode);					
					lp.Write(oNext);
				}
				else if (m_BlindMarshallers == null)
				{
					m_Parcel.putInt(Utils.code(Utils.Null.class));
				}
				else
				{
					if (m_BlindMarshallers != null)
					{						
						m_Parcel.putInt(iCode);
						IMarshalObject IMarshal = m_BlindMarshallers.getImplementer(iCode);
						if (IMarshal != null)
						{
							try {
								IMarshal.Marshal(oNext);
							}catch(Exception e)
							{
								e.printStackTrace();
								throw new RuntimeException(e);
							}
						}
							
						
					}
				}
				
							
			}
			
		}

		@Override
		public int[] supportedTypes() {
			return new int[]{ Utils.code( Object[].class) };
		}


	}
	
	class persistShort implements ILoadPersistType, ISupportedTypes
	{
	
		
		@Override
		public Object Read()
		{
			return new Short(m_Parcel.getShort());
		}

		@Override
		public void Write(Object o)
		{
			ControlSize(2);
			m_Parcel.putShort(((Short)o).shortValue());

			
		}

		@Override
		public int[] supportedTypes() {
			return new int[]{Utils.code(short.class), Utils.code(Short.class)};
		}



	}
	
	/**
	 * Layout is a 16-bit count followed by 2 bytes per element. A Short[] is unboxed first, so it
	 * encodes the same way as a short[].
	 */
	class persistShortArray implements ILoadPersistType, ISupportedTypes
	{
	

		
		
		public Object Read()
		{
			
			int len = m_Parcel.getShort();
			short res[] = new short[len];
			for(int i = 0; i < len; i++)
			{
				res[i] = m_Parcel.getShort();
			}
			return res;
		}

		@Override
		public void Write(Object o)
		{
			short[] oList;
			if (o instanceof Short[])
			{
				Short[] boxed = (Short[]) o;
				oList = new short[boxed.length];
				for (int i = 0; i < boxed.length; i++)
					oList[i] = boxed[i];
			}
			else
				oList = (short[])o;
			int len= 0;
			
			if (o != null)
				len = oList.length;
			
			ControlSize(2);
			m_Parcel.putShort((short)len);
			for(int i = 0; i < len; i++)
			{
				ControlSize(2);
				m_Parcel.putShort(oList[i]);
			}
			
		}

		@Override
		public int[] supportedTypes() {
			return new int[]{Utils.code(short[].class), Utils.code(Short[].class)};
		}

		
	}
	
	/**
	 * Layout is a 16-bit byte count followed by the bytes. Both getBytes and new String use the
	 * platform default charset, so the writer and reader need the same default.
	 */
	class persistString implements ILoadPersistType, ISupportedTypes
	{
	
		
		@Override
		public Object Read()
		{
			int len = m_Parcel.getShort();
			byte[] buffer = new byte[len];
			
			m_Parcel.get(buffer);
			
			
			System.out.println(String.format("Reading string short %d putbytes", len));
			return new String(buffer);
		}

		@Override
		public void Write(Object o)
		{
			String s = (String)o;		
			
			// the length prefix is the encoded byte count, as Read expects
			byte[] bytes = s.getBytes();
			int len =  bytes.length;
			
			ControlSize(len*2);
			System.out.println("ByteBufferLoadpers..StringToParcel" + s);
			m_Parcel.putShort((short)len);
			System.out.println(String.format("put short %d putbytes", len));
			m_Parcel.put(bytes);
			

			
		}

		@Override
		public int[] supportedTypes() {
			return new int[]{Utils.code(String.class)};
		}

		
	}
}
