/*
 * Client side of the binary call marshalling, plus a source generator for interface implementers.
 * invokeSync serializes a call into the transport's transaction buffer, sends it, blocks for the
 * reply and loads the result, routing any MarshallingException to the handler registered for the
 * interface. CreateImplementerCode emits Java source for a class whose methods each forward to
 * invokeSync with the method's hash, and whose constructor builds its own proxy on the shared
 * transport. Init, through createInstance, must run before either path, because both read the
 * serializer's interface and reflected methods.
 */
package marshal.com.binary.marshallers;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import marshal.com.binary.ITxRx;

public class MarshalInterfaceInvoke_Proxy 
{
	
	static final String THIS_PACKAGE=MarshalInterfaceInvoke_Proxy.class.getPackage().getName();

	
	
	/**
	 * Classes imported by the generated source, one import line each.
	 */
	static final String[] IMPORTS={ITxRx.class.getName(),ByteBuffer.class.getName(), MarshalInterfaceInvoke_Proxy.class.getName(),SerilaizeInterfaceInvoke_Proxy.class.getName()};
	
	/**
	 * Callback for marshalling errors of an interface.
	 */
	static interface IError
	{
		void exception(MarshallingException me);
	}
	
	/**
	 * Per-interface error handlers keyed by the interface class; every read and write locks this
	 * map.
	 */
	static HashMap<Class,IError> sm_ErrorHandler = new HashMap<Class, IError>();
	
	public static void RegisterExceptionHandler4Interface(IError onError, Class cl4Interface)
	{
		synchronized (sm_ErrorHandler) 
		{
			// A null handler removes the registration; otherwise the new handler replaces any
			// earlier one for that interface.
			if(onError==null)
			{
				sm_ErrorHandler.remove(cl4Interface);
				return;
			}
			sm_ErrorHandler.put(cl4Interface, onError);
		}
		
	}
	
	protected static void fireError(MarshallingException e,Class clMarshalled)
	{
		synchronized (sm_ErrorHandler) 
		{
			// With no handler registered the error is dropped; exceptions thrown by the handler
			// are swallowed, and the handler runs while the map lock is held.
			IError onError = sm_ErrorHandler.get(clMarshalled);
			if(onError==null)
			{
				return;
			}
			try
			{
				onError.exception(e);
			}
			catch(Exception eOnError)
			{
				//Ignore failures of the handler
			}
			
		}
		
	}

	
	
	/**
	 * Field name the generated source uses for the proxy each generated method forwards through.
	 */
	static final String WORKER_NAME="m_Marshaller";
	ITxRx m_TxRx;
	
	
	SerilaizeInterfaceInvoke_Proxy m_Serializer = new SerilaizeInterfaceInvoke_Proxy();
	
	public MarshalInterfaceInvoke_Proxy(Class cTxRx) throws InstantiationException, IllegalAccessException
	{
		// A null class leaves the transport unset; otherwise the class needs an accessible
		// no-argument constructor and must implement ITxRx.
		m_TxRx= (ITxRx) ((cTxRx==null)?(null):(cTxRx.newInstance()));
	}
	
	public MarshalInterfaceInvoke_Proxy()
	{}
	
	public ITxRx getTxRx()
	{
		return m_TxRx;
	}
	
	public SerilaizeInterfaceInvoke_Proxy getSerializer()
	{
		return m_Serializer;
	}
	
	public void setTxRx(ITxRx ITR)
	{
		m_TxRx=ITR;
	}
	
	
	void Init(Class Interface)
	{
		m_Serializer.Init(Interface);
	}
	
	/**
	 * Leaves the transport unset, so setTxRx must follow before any invoke, as the generated
	 * constructor does.
	 */
	public static MarshalInterfaceInvoke_Proxy createInstance(Class Interface)
	{
		MarshalInterfaceInvoke_Proxy oInst = new MarshalInterfaceInvoke_Proxy();
		oInst.Init(Interface);
		return oInst;
	}
	
	Object invokeSync(String sMethod, Object[] args)
	{
		Object o =null;
		
		// The signature is derived from the argument classes; -1 means unknown method and -2 a
		// marshalling failure, and in both cases nothing is sent and null is returned.
		int iCode=m_Serializer.serialize(sMethod, args, m_TxRx.getTx().InitTransactionBuffer(0));
		if(iCode<0)
		{
			return null;
		}
		
		m_TxRx.getTx().Send();
		
		
		try
		{
			// Blocks on receive; an error record in the reply goes to the interface's handler and
			// null is returned.
			o=m_Serializer.load(m_TxRx.getRx().receive());
		}
		catch (MarshallingException e)
		{
			fireError(e,m_Serializer.m_Interface);
		}
		return o;
	}
	
	public Object invokeSync(int idMethod, Object ...args)
	{
		
		// Addresses the method directly by its hash, which is the form the generated methods use.
		int iCode=m_Serializer.serialize(idMethod,m_TxRx.getTx().InitTransactionBuffer(0),args);
		
		Object o=null;
		
		if(iCode<0)
		{
			return null;
		}
		
		
		m_TxRx.getTx().Send();
		
		try
		{
			o=m_Serializer.load(m_TxRx.getRx().receive());
		}
		catch (MarshallingException e)
		{
			fireError(e,m_Serializer.m_Interface);
		}
		
		return o;
	}
	
	
	
	/**
	 * helper methods that generates the implemented methods.
	 * @param iCode
	 * @param m
	 * @param sb
	 */
	
	protected void AddMethodCode(int iCode, PublicMethod m, StringBuilder sb)
	{
		Class c;
		c=m.m_Method.getReturnType();	
		if(c==null)
		{
			c=Void.class;
		}
		
		sb.append("\n\t public \t"+c.getName()+"  ");
		
		String sName=m.m_Method.getName();
		sName+="(";
		sb.append(sName);
		
		String sParam;
		Class args[]=m.m_Method.getParameterTypes();
		
		int len=0;
		try
		{
			len=args.length;
		}
		catch(Exception e)
		{}
		
		String sList="";
		
		
		
		// One-element array lets generateParameter hand back the parameter name alongside the
		// declaration it returns.
		String param[]={""};
		
		for(int i=0; i<len; ++i)
		{
			if(i>0)
			{
				sb.append(',');
				sList+=",";
			}
			
			sParam=generateParameter(args[i], i,param);
			sb.append(sParam);
			sList+=param[0];
						
		}
		
		
		sb.append(")");
		sb.append(" ");
		sb.append("\n\t");
		sb.append('{');
		sb.append('\n');
		
		sb.append("\n\t\t");
		sb.append("\n\t\t Object oRes=null;\n");
		

		
		// E.g. int add(int,int) with hash 57 yields "public int add(int arg_0,int arg_1)" whose
		// body runs "oRes=m_Marshaller.invokeSync(57,arg_0,arg_1);" and then "return (int)oRes;".
		String sDo=String.format("\t\t oRes=%s.invokeSync(%d%s);\n", WORKER_NAME,iCode,(sList.length()==0)?"":(","+sList));
		sb.append(sDo);
		
		// Void methods get no return statement; Void.class covers the boxed form and the name
		// check covers primitive void.
		if(!c.equals(Void.class) && !c.getName().equalsIgnoreCase("void"))
		{
			String s=String.format("\t\t return (%s)oRes;\n\n",c.getName());
			sb.append(s);
		}
		
		sb.append('\t');
		sb.append('}');
	}
	
	protected String generateImpClassName()
	{
		// Appends _Imp to the full name and keeps the last dot segment, e.g. a.b.Calc gives
		// Calc_Imp.
		String sName = m_Serializer.m_Interface.getName();
		sName+="_Imp";
		
		String[] arrNames = sName.split("\\.");
		if(arrNames.length>0)
		{
			sName= arrNames[arrNames.length-1];
		}
		return sName;
	}
	
	/**
	 * Return a constructor code specific for the current instance.
	 */
	public String createConstructorCode(String sClass)
	{
		// The generated constructor hands its proxy the shared TxRx2Marshalling container, so
		// InitConnect or setImplementer must have run before generated methods are called; the
		// code is also echoed to standard output.
		String sRes = String.format("public %s()\n{\t\t%s=%s.createInstance(%s.class);\n\t\t%s.setTxRx(%s.getTxRx());\n\t\t\n}", sClass ,
													WORKER_NAME,
													this.getClass().getName(),
													m_Serializer.m_Interface.getName(),
													WORKER_NAME,
													TxRx2Marshalling.class.getName());
		System.out.print(" constructor code \n " + sRes);
		return sRes;
		
	}
	
	/**
	 * Builds source for a package-private class in sPack that implements the interface: imports,
	 * the proxy field, the constructor, then one forwarding method per reflected method in HashMap
	 * iteration order.
	 */
	public String CreateImplementerCode(String sPack)
	{
		
		StringBuilder build = new StringBuilder();
		build.append("package "+sPack +";\n");
		
		
		int len = IMPORTS.length;
		
		
		for(int i=0; i<len; ++i)
		{
			build.append("import ");
			build.append(IMPORTS[i]);
			build.append(';');
			build.append('\n');
		}
		
		
		String sClass = generateImpClassName();
		
		String sClassImp = String.format("class  %s implements %s\n{", sClass, m_Serializer.m_Interface.getName());
		build.append(sClassImp);
		
		build.append("\n\t");
		build.append(this.getClass().getName()+" "+WORKER_NAME+";\n\t\t");
		
		
		
		//place the constructor inside.
		build.append(createConstructorCode(sClass));
		
		build.append("\n\t");
		
		Iterator<Map.Entry<Integer,PublicMethod>> it = m_Serializer.m_Reflection.m_Methods.entrySet().iterator();
		Map.Entry<Integer,PublicMethod> entry;
		
		while(it.hasNext())
		{
			
			
			entry = it.next();
			AddMethodCode(entry.getKey(),entry.getValue(),build);
		}
		build.append("\n\n}");
		return build.toString();
	}


	
	protected String generateParameter(Class c,int iCount, String[] param)
	{
		
		String s= "arg_"+String.valueOf(iCount);
		param[0]=s;
		return c.getName()+" "+s;
		
		
	}
	
	
	
}
