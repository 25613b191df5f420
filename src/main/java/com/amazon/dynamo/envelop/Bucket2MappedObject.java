package com.amazon.dynamo.envelop;

import bridalia.com.ITaskProgressReport;
import bridalia.com.ITaskSchedulingEvents;

import com.lanbelor.utilities.Reflection;
import com.lanbelor.utilities.getters_setters;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps a class's annotated fields and methods onto a bucket object: bucket name, object URI,
 * stream, metadata, and the preSave and postLoad hooks. The mapping is built once per class and
 * handed out as copies.
 */
public class Bucket2MappedObject
{
	/**
	 * This key is written after the field values, so a meta field with the same key is
	 * overwritten.
	 */
	private static final String SOURCE_CLASS = "bucket_mapping.class";	//this key is resereved for indiction of the source class

	/**
	 * Holds one prototype mapping per class and is guarded by synchronizing on itself.
	 */
	static HashMap<Class, Bucket2MappedObject> m_map = new HashMap<Class, Bucket2MappedObject>();
	HashMap<String, Field> m_mapMetaFields = new HashMap<String, Field>();
	boolean m_bInitilaized=true;
	Field m_FldBucket;
	Method m_PreSave,m_PostLoad;
	Field m_FldURI;
	Class m_StreamType;
	Field m_fldStream;
	
	Method m_getStream[]= new Method[2];	//1st element is the chosen accessor, 2nd a fallback candidate
	
	Method m_setStream[]= new Method[2];	//1st element is the chosen accessor, 2nd a fallback candidate
											
	SimpleBucketTransactor m_Transactor;	//transactor to get attached
	boolean m_bFelt = false;
	Object m_Src = null;	//source object we read data from in order to create its underlying representation
							// in the bucket
	
	HashMap<String, String> m_MetaData = new HashMap<String, String>();
	getters_setters m_propeties;
	
	protected Bucket2MappedObject(){}
	
	
	public Bucket2MappedObject duplicateData()
	{
		//copy the mapping description only - the source object and metadata are not shared
		Bucket2MappedObject make_copy = new Bucket2MappedObject();
		make_copy.m_mapMetaFields = (HashMap<String, Field>)m_mapMetaFields.clone();
		make_copy.m_FldBucket = this.m_FldBucket;
		make_copy.m_fldStream = this.m_fldStream;
		make_copy.m_FldURI = this.m_FldURI;
		make_copy.m_StreamType = this.m_StreamType;
		make_copy.m_PostLoad = this.m_PostLoad;
		make_copy.m_PreSave = this.m_PreSave;
		// The accessor arrays are shared with the prototype, not copied, so writing into them
		// affects every copy.
		make_copy.m_getStream = this.m_getStream;
		make_copy.m_setStream = this.m_setStream;
		make_copy.m_bInitilaized = this.m_bInitilaized;
		return make_copy;
	}
	
	/**
	 * A bucket field and a URI field are both needed to address an object.
	 */
	public boolean hasUpdatableBucket()
	{
		return m_FldBucket != null && m_FldURI != null;
	}
	
	public void setSrc(Object o)
	{
		this.m_Src = o;
		//eager fill
		if( hasUpdatableBucket())
		{
			TryFill();
		}
	}
	
	/**
	 * Rebuilds m_MetaData from the source's meta fields, with keys lower-cased and Dates wrapped
	 * in DateWrapper before toString. A null value, or a type with no string transformer, is
	 * skipped rather than failing the fill.
	 */
	void TryFill()
	{
		if( m_Src == null )
		{
			//not providing any meta
		}
		else 
		{
			// Holding the lock keeps a concurrent fill from interleaving its clear and put calls.
			synchronized( m_MetaData)
			{
				TransformerFromString tr = TransformerFromString.getInstance();
				Iterator<Map.Entry<String, Field>> it = this.m_mapMetaFields.entrySet().iterator();
				m_MetaData.clear();
				while(it.hasNext()) //transfer metadata
				{
					Map.Entry<String, Field> entry = it.next();
					Field f = entry.getValue();
					try
					{
						Object oRes = f.get(m_Src);
						Class clRes = oRes.getClass();
						if( tr.queryTransformer(clRes) == null)
						{
							throw new Exception("illegal_type:"+clRes);
						}
						if( clRes.equals(Date.class))
						{
							DateWrapper dateWrapper = new DateWrapper((Date)oRes);
							oRes = dateWrapper;
						}
						m_MetaData.put(entry.getKey().toLowerCase() , oRes.toString());
					}
					catch(Exception e)
					{
						//do nothing will try with next metadata value
					}
				}
				
				//put also the name of the class
				m_MetaData.put(SOURCE_CLASS , this.m_Src.getClass().getName());
			}
			m_bFelt = true;
		}
		
	}
	
	/**
	 * Only members declared by c are scanned, not those of its superclasses.
	 */
	protected void EstablishMapping( Class c )
	{
		try
		{
			Reflection refl = new Reflection(c);
			m_propeties = refl.getProperties();
		}
		catch(Exception e){e.printStackTrace();}
		Field[] flds = c.getDeclaredFields();
		for( Field f: flds)
		{
			BucketObjectMeta meta = f.getAnnotation(BucketObjectMeta.class);
			if( meta != null)
			{
				// Keys are stored lower-cased. Downloaded keys are looked up unchanged, so they
				// match only when they are lower-case.
				String sKey = meta.key().toLowerCase();
				this.m_mapMetaFields.put(sKey, f );
				f.setAccessible(true);
			}
			else
			{
				//enlist as stream, url and bucket
				if( m_fldStream == null)
				{
					// Only the first field annotated with BucketStream becomes the stream field.
					BucketStream bs = f.getAnnotation(BucketStream.class);
					if( bs != null)
					{
						m_fldStream = f;
						f.setAccessible(true);
						m_StreamType = f.getClass();
					}
				}
				bucketName name = f.getAnnotation(bucketName.class);
				
				// A field with a meta annotation is never taken as the stream, bucket or URI
				// field. If several fields carry the same annotation, the last one wins.
				if( name != null)
				{
					m_FldBucket = f;
					f.setAccessible(true);
				}
				else
				{
					objectURI uri = f.getAnnotation(objectURI.class);
					if( uri != null)
					{
						m_FldURI = f;
						f.setAccessible(true);
					}
				}
			}
		}
		
		//import methods
		Method methods[] = c.getDeclaredMethods();
		for( Method m:methods)
		{
			// When several methods carry a hook annotation, the last one wins. A hook method is
			// never considered as a stream accessor.
			preSave ps = m.getAnnotation(preSave.class);
			if( ps != null)
			{
				m_PreSave = m;
				m.setAccessible(true);
				continue;
			}
			postLoad pl = m.getAnnotation(postLoad.class);
			if( pl != null)
			{
				m_PostLoad = m;
				m.setAccessible(true);
				continue;
			}
			// Fields are all scanned before methods, so accessors are only searched when the class
			// has no BucketStream field.
			if( m_fldStream == null)	//no stream field was found - lookup for setters / getters
			{
				// heuristic: remember candidates while no accessor was chosen yet
				if( this.m_getStream[0] == null)
				{
					if( m.getReturnType().equals(InputStream.class))
					{
						m_getStream[1] = m;
					}
				}
				if( this.m_setStream[0] == null)
				{
					if( m.getReturnType().equals(Void.class) || m.getReturnType().equals(void.class))
					{
						Class[] sig =m.getParameterTypes();
						if( sig.length ==1 && sig[0].equals(InputStream.class))
						{
							m_setStream[1] = m;
						}
					}
				}
				
				//prefer methods annotated with BucketStream
				BucketStream nameStream = m.getAnnotation(BucketStream.class);
				if( nameStream != null)	//possible supplier of stream
				{
					Class clRetType = m.getReturnType();
					Class signature[] = m.getParameterTypes();
					// A setter needs a void return and exactly one parameter.
					if( (clRetType.equals(Void.class) || clRetType.equals(void.class)) && signature.length == 1)
					{
						if( signature[0].equals(InputStream.class))
						{
						}
						m_setStream[0] = m;
						m.setAccessible(true);
						continue;
					}
					// Because && binds tighter than ||, a method returning InputStream qualifies
					// with any parameters, while one returning File qualifies only with none.
					if(clRetType.equals(InputStream.class) || 
							clRetType.equals(File.class) && signature.length==0)
					{
						m_getStream[0] = m;
						m.setAccessible(true);
						continue;
					}
				}
			}
			
			// This runs after every method, so the first unannotated candidate is promoted to slot
			// 0 at once. An annotated method seen later still overwrites it.
			if( m_getStream[0] == null)
			{
				if( m_getStream[1] != null)
				{
					m_getStream[0]= m_getStream[1];
					m_getStream[0].setAccessible(true);
				}
			}
			if( m_setStream[0] == null)
			{
				if( m_setStream[1] != null)
				{
					m_setStream[0]= m_setStream[1];
					m_setStream[0].setAccessible(true);
				}
			}
		}
		m_bInitilaized=true;
	}
	
	/**
	 * The wrapped exception is kept in m_underlaying and is not passed to the superclass as its
	 * cause.
	 */
	public class Bucket2ObjectException extends Exception
	{
		Exception m_underlaying;
		Exception getUndeplayingException()
		{
			return m_underlaying;
		}
		
		Bucket2ObjectException( String sMessage, Exception e)
		{
			super(sMessage);
			m_underlaying = e;
		}
	}
	
	
	public void AttachTransactor( SimpleBucketTransactor tr )
	{
		this.m_Transactor = tr;
	}
	
	//browse all objects in the bucket 
	public void browse( String sBucket
				,ITaskSchedulingEvents events 
				) throws DynamoTableInfo.AmazonTableInfoException
	{
		// A transactor must be attached before browsing.
		this.m_Transactor.list(sBucket,events,null);
	}
	
	// result of a download together with the object it was mapped onto
	public class DownloadObjectMapResult
	{
		Object m_mapped = null;
		SimpleBucketTransactor.AsyncDownloadResult m_RawResult;
		
		DownloadObjectMapResult(SimpleBucketTransactor.AsyncDownloadResult result, Object mapped)
		{
			m_RawResult = result; 
			m_mapped = mapped;
		}
		
		public Exception getExceptionOccured()
		{
			return m_RawResult != null? m_RawResult.m_exception:null;
		}
		
		SimpleBucketTransactor.AsyncDownloadResult rawResult()
		{
			return m_RawResult;
		}
		
		public Object mapped()
		{
			return m_mapped;
		}
		
		public Object raw()
		{
			return m_RawResult;
		}
		
	}
	
	
	/**
	 * Receives the transactor's download result, copies the stream and metadata into m_Dest, and
	 * then passes a mapped result to the client.
	 */
	class DownloadScheduleSink implements ITaskSchedulingEvents
	{
		Object m_Dest;
		ITaskSchedulingEvents  m_IClient;
		
		DownloadScheduleSink(Object o, ITaskSchedulingEvents events)
		{
			this.m_Dest = o;
			this.m_IClient = events;
		}
		
		@SuppressWarnings("unchecked")
		void FromDownloaded(SimpleBucketTransactor.AsyncDownloadResult res) throws Exception
		{
			Object val;
			TransformerFromString transformer = TransformerFromString.getInstance();
			
			//first copy stream
			if( m_fldStream != null)
			{
				try {
					m_fldStream.set(m_Dest, res.m_is);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			else if( m_setStream[0] != null)
			{
				m_setStream[0].invoke(m_Dest, res.m_is);
			}
			Map<String, String> meta = res.m_meta;
			Iterator<Map.Entry<String, String>> it = meta.entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry<String, String> entry = it.next();
				String sKey = entry.getKey();
				Field f = m_mapMetaFields.get(sKey);
				if( f == null) 
					continue;
				val = entry.getValue();
				
				TransformerFromString.TransformToObject tr = transformer.queryTransformer( f.getType());
				if( tr == null)	//could not transform the field into a primitive type
				{
					throw new Exception( "illegal_type:"+val.getClass());
				}
				f.set( m_Dest, tr.Transform(val.toString()));
			}
			//call post load for the user to interpret the stream
			if( m_PostLoad != null)
			{
				// postLoad receives the stream as its only argument, so the hook must accept one
				// such parameter.
				m_PostLoad.invoke(m_Dest, res.m_is);
			}
		}
		
		@Override
		public void beginExecuting() {
			//do nothing - the real download is not a part of this class business - transactor handles it
		}

		@Override
		public void result(Object o) {
			SimpleBucketTransactor.AsyncDownloadResult resRaw = (SimpleBucketTransactor.AsyncDownloadResult)o;
			// Mapping errors are only printed; the client still gets the result, and exceptions
			// the client throws are swallowed.
			DownloadObjectMapResult res = new DownloadObjectMapResult( resRaw , m_Src);
			try
			{
			if( resRaw.getExceptionOccured() == null)
			{
				FromDownloaded( resRaw);
			}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if( m_IClient != null)
			{
				try
				{
					m_IClient.result( res );
				}
				catch( Exception e){};
			}
		}

		@Override
		public void onException(Exception e) {
			if( m_IClient != null)
			{
				try
				{
					m_IClient.onException(e);
				}
				catch( Exception ee){};
			}
		}
		
	}
	
	//download into the given object, bucket and URI are read from its annotated fields
	public DownloadObjectMapResult TransactDownload( Object o
								,ITaskSchedulingEvents IScheduling
								,ITaskProgressReport IReport ) 
	throws IllegalArgumentException, IllegalAccessException, DynamoTableInfo.AmazonTableInfoException
	{
		setSrc(o);	//assign destination object 
	
		DownloadScheduleSink listener = new DownloadScheduleSink( this.m_Src, IScheduling);
		// The bucket and URI fields must hold Strings.
		String sBucket = (String)m_FldBucket.get(m_Src);
		String sURL = (String)m_FldURI.get(m_Src);
		// The sink is installed before the import starts, so completion goes through
		// FromDownloaded.
		this.m_Transactor.setAsynchronousScheduling(listener, IReport);
		return new DownloadObjectMapResult( m_Transactor.ImplementImportRemoteObject(sURL, sBucket), m_Src);
	}
	
	//download - this instance of the mapper is a bounded object which will be used in the download
	public SimpleBucketTransactor.AsyncDownloadResult TransactDownload( ITaskSchedulingEvents IScheduling
			,ITaskProgressReport IReport) 
	throws IllegalArgumentException, IllegalAccessException, DynamoTableInfo.AmazonTableInfoException
	{
		DownloadScheduleSink listener = new DownloadScheduleSink( this.m_Src, IScheduling);
		String sBucket = (String)m_FldBucket.get(m_Src);
		String sURL = (String)m_FldURI.get(m_Src);
		this.m_Transactor.setAsynchronousScheduling(listener, IReport);
		return  m_Transactor.ImplementImportRemoteObject(sURL, sBucket);
	}

	//upload - this instance is already bounded
	public SimpleBucketTransactor.UploadResult TransactUpload(ITaskSchedulingEvents IScheduling,
			 ITaskProgressReport IReport) throws Exception
	{
		// Metadata is captured before preSave runs, so values that preSave changes are not in
		// m_MetaData for this upload.
		TryFill();	//first get what should be sent 
		 if (m_PreSave!=null)
		 {
			 m_PreSave.invoke(m_Src, null);
		 }
		Object oUri;
		Class clUriType;
		// With a stream field, its declared type decides; otherwise the runtime class of the
		// getter's result decides.
		if( m_fldStream != null)
		{
			oUri = m_fldStream.get(m_Src);	//could be file or stream		                 
			clUriType= m_fldStream.getType();
		}
		else
		{
			oUri = m_getStream[0].invoke(m_Src,null);
			clUriType = oUri.getClass();
		}
		File fileURI = null;
		// File and String values are uploaded as files; any other value is treated as an
		// InputStream.
		if( clUriType.equals(File.class))
		{
			fileURI = (File)oUri;
		}
		if( clUriType.equals(String.class))
		{
			fileURI = new File( (String)oUri);
		}
		
		if( IScheduling != null)
			this.m_Transactor.setAsynchronousScheduling(IScheduling, IReport);
		// An exception from the stream upload is passed on to the caller.
		if( fileURI == null)
			return this.m_Transactor.AttachStream((InputStream)oUri,m_MetaData
					,(String)this.m_FldBucket.get(m_Src)
					,(String)this.m_FldURI.get(m_Src));
		
		
		if(  fileURI != null)
		{
			return this.m_Transactor.AttachFile(fileURI,m_MetaData
					,(String)this.m_FldBucket.get(m_Src)
					,(String)this.m_FldURI.get(m_Src));
		}
		
		//no success to invoke stream and file methods
		return this.m_Transactor.AttachStream((InputStream)m_fldStream.get(m_Src),m_MetaData
				,(String)this.m_FldBucket.get(m_Src)
				,(String)this.m_FldURI.get(m_Src));
	}


	//upload - could be explicit with an object instance as data  
	public SimpleBucketTransactor.UploadResult TransactUpload( Object o,ITaskSchedulingEvents IScheduling,
			 ITaskProgressReport ireport) throws Exception
	{
		setSrc(o);
		return this.TransactUpload(IScheduling, ireport);
	}
	 
	 /**
	  * The mapping is built once per class under the cache lock. Callers always receive a copy, so
	  * the source object and metadata belong to each caller.
	  */
	 public static Bucket2MappedObject getClass2BucketMapper( Class c)
	{
		synchronized( m_map)
		{
			if( m_map.containsKey(c))
			{
				return m_map.get(c).duplicateData();
			}
			Bucket2MappedObject mapper = new Bucket2MappedObject();
			mapper.EstablishMapping(c);
			m_map.put(c, mapper);
			return mapper.duplicateData();
		}
	}

}
