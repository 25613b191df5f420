package com.amazon.dynamo.envelop;

import bridalia.com.AsynchronousTask;
import bridalia.com.ITask;
import bridalia.com.ITaskProgressReport;
import bridalia.com.ITaskSchedulingEvents;
import bridalia.com.IThreadCallback;
import bridalia.com.ThreadPooling;

import com.amazon.dynamo.envelop.DynamoTableInfo.AmazonTableInfoException;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.DeleteObjectsResult;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Owner;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supports uploading/downloading any type of file or download part in the given
 * file resolver from the bucket resolver. All the other communication events
 * follows this class within the public area to help keeping information flow
 * within this class.
 */
public class SimpleBucketTransactor
{
    public static String					START_FILE_SAVE			= "Object.transfer.save";
    public static String					START_UPLOADING			= "Object.transfer.upload.start";
    public static String					END_UPLOADING			= "Object.transfer.upload.end";
    public static String					START_DOWNLOADING		= "Object.transfer.download.start";
    public static String					END_DOWNLOADING			= "Object.transfer.upload.end";
    public static String					TRANSFER_EXCEPTION		= "Object.transfer.exception";
    public static String					END_FILE_SAVE			= "Object.transfer.save";
    /**
     * Remember that we operate as map resolver.-
     */
    IAccessFields							mFlds;
    /**
     * The record listener.- Ony operate is this is defined externally.-
     */
    DbRecordEvent							m_RecordEvent			= new DbRecordEvent();
    /**
     * In case we work asynchronously.- The following structures will help to
     * create an asynchronous data return once the request of data is given
     */
    ITaskSchedulingEvents					m_events;
    /**
     * Will add progress of the whole operation.-
     */
    ITaskProgressReport						m_report;
    /**
     * If the default behaviour is file then the file will have this default
     * extension.- This is the only rapid step to associate files.- The class
     * won't do anything on files.
     */
    String									m_sDefaultExtension		= "jpg";
    static public String					TAG_OBJECT_OWNER_ID		= "sk_cloud_sthree_object_owner_id";
    static public String					TAG_OBJECT_OWNER_NAME	= TAG_OBJECT_OWNER_ID;
    /**
     * The connection to the S3 service.
     */
    AmazonS3Client							m_connection;
    /**
     * Accepts the incoming stream of a downloaded object.
     */
    IIncomingStreamAcceptor					m_IFileListener;
    /**
     * If the default scenario is implemented then we will download files to
     * this directory
     */
    File									m_fAttendedDirectory;
    /**
     * File copy buffer.
     */
    byte[]									m_arrCopy				= new byte[32768];
    HashMap<String, String>					m_meta;
    /**
     * The default target bucket that will be used when nothing is specified.-
     */
    String									m_sBucket				= "";
    /**
     * Name of the field holding the bucket.
     */
    String									m_sBucketLink			= "bucket";
    /**
     * Name of the field holding the url.
     */
    String									m_sUrlLink				= "url";
    /**
     * Allows us to know what is gotten from the application.-
     */
    String									m_sLastGetKey			= null;
    /**
     * refers in order to do this process in background
     */
    boolean									m_bAutomatedTransfer	= false;
    /**
     * Progress events reported while listing a bucket.
     */
    public final String						SEND_REQUEST;
    public final String						RESPONSE_ARRIVAL;
    public final String						REQUEST_FAILURE;

    public
    SimpleBucketTransactor()
    {
	SEND_REQUEST = "bucket.request";
	RESPONSE_ARRIVAL = "bucket.response";
	REQUEST_FAILURE = "bucket.request.failed";
	try
	{
	    /**
	     * For file download we create a single thread that will have to do
	     * this.- IN case we need more than one then create many and use like
	     * server.-
	     */
	    ThreadPooling.assignDedicatedPool(AsyncFileStreamDownload.class, 1, 1);
	}
	catch(Exception _eexc)
	{
	    _eexc.printStackTrace();
	}
    }

    public void
    setDefaultExtension(String _snew)
    {
	this.m_sDefaultExtension = _snew;
    }

    public void
    AttachFileListener(IIncomingStreamAcceptor IFileListener)
    {
	this.m_IFileListener = IFileListener;
    }

    IRecordEvent
    getRecordEvent()
    {
	// Asking for the record event switches to record-driven transfer, so from here on AttachFile
	// parks its copy instead of uploading it.
	this.m_bAutomatedTransfer = true;
	return m_RecordEvent;
    }

    /**
     * IN the event of default operation [ i.-e there is no download stream
     * externally implemented.] then the directory will be where objects will be
     * downloaded to.- Also is the root parent of the given file upload
     * operation.-
     */
    public void
    setEndpoints(File fOutDirectory, String sBucket) throws BucketException
    {
	if(fOutDirectory != null)
	{
	    this.m_fAttendedDirectory = fOutDirectory;
	    // Missing directories are created with their parents; a failed creation throws with that
	    // directory attached. A null directory keeps the previous one.
	    if(!this.m_fAttendedDirectory.exists())
	    {
		if(!this.m_fAttendedDirectory.mkdirs())
		{
		    throw new BucketException("DIRECTORY BUILD FAILURE", this.m_fAttendedDirectory);
		}
	    }
	}
	// sBucket must not be null. A non-empty name is checked against S3, so Connect must already
	// have run.
	this.m_sBucket = new String(sBucket);
	this.CheckBucketExists(m_sBucket);

    }

    public void
    ImportRemoteFile(String sExtension) throws BucketException, AmazonTableInfoException
    {
	// A null extension falls back to the default, "jpg" unless changed.
	if(sExtension == null)
	{
	    sExtension = this.m_sDefaultExtension;
	}
	S3Object			oRemoteStream	= this.GetRemoteFileStream();
	if(oRemoteStream == null)
	{
	    return;
	}
	InputStream			intake = oRemoteStream.getObjectContent();
	if(intake != null)
	{
	    byte[]	arr = new byte[16384];
	    int		nread;
	    /**
	     * Will iterate over the output directory and we will compile the
	     * required file with the given extension
	     */
	    File		f= new File(m_fAttendedDirectory, this.m_sLastGetKey + "." + sExtension);
	    FileOutputStream
			o;
	    try
	    {
		o = new FileOutputStream(f);
	    }
	    catch(FileNotFoundException e)
	    {
		throw new BucketException("underlaying exception occured", e);
	    }
	    if(m_report!= null)
	    {
		m_report.progress(START_FILE_SAVE, this.m_sLastGetKey + "." + sExtension);
	    }
	    try
	    {
		// Stops when read returns 0 or -1.
		while((nread = intake.read(arr)) > 0)
		{
		    o.write(arr, 0, nread);
		}
	    }
	    catch(IOException e)
	    {
		try
		{
		    o.close();
		}
		catch(IOException e1)
		{
		    e1.printStackTrace();
		}
		try
		{
		    intake.close();
		}
		catch(IOException e1)
		{
		    e1.printStackTrace();
		}
		throw new BucketException("underlaying exception occured", e);
	    }
	    try
	    {
		o.close();
	    }
	    catch(IOException e)
	    {
		throw new BucketException("underlaying exception occured", e);
	    }
	    finally
	    {
		try
		{
		    intake.close();
		}
		catch(IOException e1)
		{
		    e1.printStackTrace();
		}
	    }
	    if(m_report!= null)
	    {
		m_report.progress(END_FILE_SAVE, this.m_sLastGetKey + "." + sExtension);
	    }
	}
    }

    /**
     * Will check the key at first.- if there is no key then no object can be
     * retrieved.
     */
    public S3Object
    GetRemoteFileStream() throws BucketException, AmazonTableInfoException
    {
	String	sBucket	= this.m_sBucket;
	String	sKey	= null;
	if(mFlds != null)
	{
	    sKey= (String) mFlds.getField(this.m_sUrlLink);
	    m_sLastGetKey = sKey;
	}
	else
	{
	    // Without fields the record event's key is used once and cleared, so a second call with no
	    // new key returns null.
	    m_sLastGetKey = this.m_RecordEvent.m_sGetKey;
	    this.m_RecordEvent.m_sGetKey = null;
	    sKey = m_sLastGetKey;
	}
	// No key means no request is made.
	if(sKey == null)
	{
	    return null;
	}
	/**
	 * Because we determined to use vector in path [ aka part of the key as
	 * a unit that is +1 by each slash] the key will reflect the actual
	 * structure but in reality thsi is not in the URI
	 */
	String	[] unit = sKey.split("\\/");
	if(unit.length > 1)
	{
	    sBucket = unit[1];
	    sKey	= unit[0];
	}
	return this.GetRemoteStream(sBucket, sKey);
    }
    /**
     * Returns the stream representing the configured object.- The exception
     * need to match the actual sithuation where the process is going to be
     * implemented.-
     */
    private S3Object
    GetRemoteStream(
	    String sBucket, 
	    String sKey
	) throws BucketException
    {
	try
	{	

	    // Lowercased before the request, so "Photos" and "photos" reach the same bucket.
	    sBucket = sBucket.toLowerCase();
	    if(m_report!= null)
	    {
		m_report.progress(START_DOWNLOADING, sBucket);
	    }
	    S3Object	oRemote = this.m_connection.getObject(new GetObjectRequest(sBucket, sKey));
	    if(m_report!= null)
	    {
		m_report.progress(END_DOWNLOADING, sBucket);
	    }
	    return oRemote;

	}
	catch (Exception ex)
	{
	    throw new BucketException("Underlaying Exception Received", ex);
	}
    }

    public
    void attachDataField(IAccessFields IAccess)
    {
        mFlds = IAccess;
    }

    /**
     * Will start the procedures that are required in order to upload objects.-
     */
    public void
    Connect(InputStream _iconfig) throws IOException
    {
	m_connection = new AmazonS3Client(new PropertiesCredentials(_iconfig));
	// the system property sk.s3.endpoint points the client at another S3 endpoint
	if(System.getProperty("sk.s3.endpoint") != null)
	    m_connection.setEndpoint(System.getProperty("sk.s3.endpoint"));
	try
	{
	    // The credentials stream is consumed and closed here, so the caller must not reuse it;
	    // close failures are ignored.
	    _iconfig.close();
	}catch(Exception e){}
	// Runs after the client exists because the bucket check needs it; the default empty bucket
	// sends no request.
	this.CheckBucketExists(m_sBucket);
    }

    private void
    CheckBucketExists(String _string)
    {
	// A null or empty name skips the check entirely, so no connection is needed then. A missing
	// bucket is created.
	if(_string != null && _string.length() > 0)
	{
	    if(!m_connection.doesBucketExist(_string))
	    {
		m_connection.createBucket(_string);
	    }
	}
    }
    /**
     * Creates a new read stream that will govern the file transer atributed to the
     * constructor.-
     */
    private InputStream
    createReadStream(File f) throws AmazonTableInfoException
    {
	FileInputStream		i = null;
	try
	{
	    i = new FileInputStream(f);
	}
	catch(FileNotFoundException e)
	{
	    // Null is returned when the file cannot be opened, unless the reporting call throws first.
	    DynamoTableInfo.AmazonTableInfoException.externalException(e);
	    return null;
	}
	return i;
    }
    /**
     * Will copy the given file into a temporary file which is the one
     * accepted by the bucket server.
     */
    File
    makeTempFile(File f) throws AmazonTableInfoException
    {
	// Suffix is the text after the last dot: "photo.tar.gz" gives ".gz". A name with no dot gives
	// the whole name, e.g. "data" gives ".data".
	String[]	ext= f.getName().split("\\.");
	String		sfinal= "";
	int 		len = ext.length;
	if(len> 0)
	{
	    sfinal = "." + ext[len-1];
	}
	try
	{
	    File		_duplicate = File.createTempFile("amazon_transact_temp", sfinal);
	    // The copy is removed only when the JVM exits, not after the upload.
	    _duplicate.deleteOnExit();
	    FileOutputStream fos = new FileOutputStream(_duplicate);
	    InputStream i =  this.createReadStream(f);
	    int nread;
	    // Copies through the shared 32768-byte buffer, so two copies must not run at the same time
	    // on one transactor.
	    while((nread = i.read(m_arrCopy))> 0)
	    {
		fos.write(m_arrCopy, 0, nread);
	    }
	    fos.close();
	    i.close();
	    return _duplicate;
	}
	catch(IOException e)
	{
	    DynamoTableInfo.AmazonTableInfoException.externalException(e);
	}
	return null;
    }
    /**
     * Will copy the given stream into a temporary file.
     */
    File
    makeTempFile(InputStream f) throws AmazonTableInfoException
    {
	try
	{
	    File		_duplicate = File.createTempFile("amazon_transact_temp", null);
	    _duplicate.deleteOnExit();
	    FileOutputStream fos = new FileOutputStream(_duplicate);
	    int nread;
	    while((nread = f.read(m_arrCopy))> 0)
	    {
		fos.write(m_arrCopy, 0, nread);
	    }
	    fos.close();
	    f.close();
	    return _duplicate;
	}
	catch(IOException e)
	{
	    DynamoTableInfo.AmazonTableInfoException.externalException(e);
	}
	return null;
    }
    /**
     * Will upload the file to the given bucket and key with the given metadata.
     */
    public UploadResult
    AttachFile(File f, HashMap<String, String> meta, String sBucket, String sKey) throws AmazonTableInfoException
    {
	UploadResult
		    oUploaded = null;
	// The source is copied before scheduling, so changes to f after this call do not reach the
	// upload.
	File _duplicate= makeTempFile(f);
	// Uploads now only when record-driven transfer is off and a scheduler is set. Otherwise, with
	// no fields attached, the copy waits in mTransfer for onDbrecordClosed, and null is returned.
	if(!this.m_bAutomatedTransfer && this.m_events != null)
	{
	    ITask 			upload = new AsyncUpload(sKey, sBucket, meta, this.m_connection);
	    AsynchronousTask		go = 
	    ThreadPooling.Allocate(upload, _duplicate, this.m_events, this.m_report).go();
	    oUploaded = (UploadResult) go.getResult();
	}
	else
	{
	    if(mFlds == null)
	    {
		/**
		 * There is no data field attached again.. So fallback on
		 * manual execution.-
		 */
		this.m_RecordEvent.mTransfer = _duplicate;
	    }
	}
	return oUploaded;
    }

    /**
     * Will upload the file to be associated with the given key 
     */
    public Object
    AttachFile(File f, HashMap<String, String> meta) throws AmazonTableInfoException
    {
	Object oUploaded = null;
	File _duplicate= makeTempFile(f);
	// Same rule as the bucket-and-key overload, with the destination taken from the attached
	// fields.
	if(!this.m_bAutomatedTransfer && this.m_events != null)
	{
	    String[]	to = this.CollectBucketUrlInfo();
	    ITask 			upload = new AsyncUpload(to[0], to[1], meta, this.m_connection);
	    AsynchronousTask		go = 
	    ThreadPooling.Allocate(upload, _duplicate, this.m_events, this.m_report).go();
	    oUploaded = go.getResult();
	}
	else
	{
	    if(mFlds == null)
	    {
		/**
		 * There is no data field attached again.. So fallback on
		 * manual execution.-
		 */
		this.m_RecordEvent.mTransfer = _duplicate;
	    }
	}
	return oUploaded;
    }

    /**
     * Will upload the file to be associated with the given key 
     */
    public Object
    AttachFile(File f) throws AmazonTableInfoException
    {
	return AttachFile(f, null);
    }

    public UploadResult
    AttachStream(InputStream f, HashMap<String, String> meta) throws AmazonTableInfoException
    {
	this.CollectBucketUrlInfo();
	String[]	to = this.CollectBucketUrlInfo();
	ITask 			upload = new AsyncUpload(to[0],to[1] , meta, this.m_connection);
	AsynchronousTask		go = 
	ThreadPooling.Allocate(upload, f, this.m_events, this.m_report).go();
	go.optionalWait();
	UploadResult o = (UploadResult) go.getResult();
	return o;
    }
    /**
     * Will upload an incoming stream 
     */
    public UploadResult
    AttachStream(InputStream f, HashMap<String, String> meta, String sBucket, String sURI) throws AmazonTableInfoException
    {
	ITask 			upload = new AsyncUpload(sURI, sBucket, meta, this.m_connection);
	AsynchronousTask		go = 
	ThreadPooling.Allocate(upload, f, this.m_events, this.m_report).go();
	go.optionalWait();
	UploadResult o = (UploadResult) go.getResult();
	return o;
    }
    /**
     * without further management then we will question the property in order to
     * setup the file
     */
    public UploadResult
    AttachStream(InputStream f) throws AmazonTableInfoException
    {
	return this.AttachStream(f, null);
    }

    void setAsynchronousScheduling(ITaskSchedulingEvents e, ITaskProgressReport rep)
    {
	this.m_events = e;
	this.m_report = rep;
	/**
	 * At this point we need to setup the number of threads that must be
	 * something of the order of 2 querying limit
	 */
	ThreadPooling.setup(2);
    }

    public void VerifyValidity()
    {
	this.CheckBucketExists(this.m_sBucket);
    }

    String[]
    CollectBucketUrlInfo() throws AmazonTableInfoException
    {
	String	sBucket = this.m_sBucket;
	String	sKey	= (String) mFlds.getField(this.m_sUrlLink);
	// The first path segment is the key and the second the bucket, so "img/photos" gives key "img"
	// and bucket "photos"; with no slash the configured bucket is kept.
	String[]	to			= sKey.split("\\/");
	String		sBucketRefined = sBucket;
	sKey= to[0];
	if(to.length > 1)
	{
	    sBucketRefined = to[1];
	}
	try
	{
	    // Whatever the bucket field returns, null included, replaces the path-derived bucket; only
	    // an exception keeps it.
	    sBucketRefined = (String) mFlds.getField(this.m_sBucketLink);
	}catch(Exception fff){}
        // Order is {key, bucket}, which is the argument order AsyncUpload takes.
        return new String[]{sKey, sBucketRefined};
    }
    /**
     * Will take the fields that were used to attach the object and will implement
     * the path to attach data to.- this will work in finding the
     * relative path to implement the attachment over the file provided that
     * the link bucket/url is defined.-
     */
    String[]
    ProcessBucketUrlInfo(Object[] arrData) throws AmazonTableInfoException
    {
	String	sBucket = this.m_sBucket;
	String	sKey = (String)arrData[0];
	String[]	to			= sKey.split("\\/");
	String		sBucketRefined = sBucket;
	sKey= to[0];
	if(to.length > 1)
	{
	    sBucketRefined = to[1];
	}
	try
	{
	    // An array with fewer than two entries or a non-String second entry keeps the path-derived
	    // bucket; a null second entry replaces it.
	    sBucketRefined = (String) arrData[1];
	}catch(Exception fff){}
        return new String[]{sKey, sBucketRefined};
    }

    public
    String getLinkUrl()
    {
	return this.m_sUrlLink;
    }

    public
    String getLinkBucket()
    {
	return this.m_sBucketLink;
    }
    /**
     * For some reason we are using the present class in the context of a third 
     * party.This last one will implement in the object the received values 
     * returning the accessor active within the bucket transactor.-
     */
    public IAccessFields
    attachToTableEmulator()
    {
	AccessFieldsImplFake	attach= new AccessFieldsImplFake();
	attach.m_admittedKeys= new String[]{m_sBucketLink, m_sUrlLink};
	this.mFlds	= attach;
	/**
	 * As automatic operation will be disabled we will say that none of
	 * them must behave in the asbolute form
	 */
	m_bAutomatedTransfer = false;
	return attach;
    }
    /**
     * Will implement the given listing inside the target bucket.-
     */
    public ObjectListing
    list(String sBucket, ITaskSchedulingEvents e, ITaskProgressReport rep) throws AmazonTableInfoException
    {
	GetBucketContentTask		get = new GetBucketContentTask(sBucket, null, null, this.m_connection);
	AsynchronousTask		go = 
	    ThreadPooling.Allocate(get, null, this.m_events, rep).go();
	go.optionalWait();
	return (ObjectListing) go.getResult();
    }
    /**
     * Will implement the given listing inside the bucket which is attached to
     * the given data field.- The action is on behalf of the bucket action.-
     */
    public ObjectListing
    list( ITaskSchedulingEvents e, ITaskProgressReport rep) throws AmazonTableInfoException
    {	
	GetBucketContentTask		get = 
	    new GetBucketContentTask(
		    (String)this.mFlds.getField(this.m_sBucketLink), 
		    (String)this.mFlds.getField(this.m_sUrlLink), 
		    null,
	    this.m_connection);
	AsynchronousTask		go = 
	    ThreadPooling.Allocate(get, null, this.m_events, rep).go();
	go.optionalWait();
	return (ObjectListing) go.getResult();
    }

    public AsyncBatchDeleteResult
    removeObjectsBatch(String sBucket, List<String> listIDs, ITaskSchedulingEvents e)
    {
	DeleteObjectsBatchTask	remove = new DeleteObjectsBatchTask(this.m_connection, sBucket, listIDs);
	AsynchronousTask go = 
	    ThreadPooling.Allocate(remove, null, e, null);
	    go.go();
	    go.optionalWait();
	return (AsyncBatchDeleteResult) go.getResult();    
    }

    public AsyncDeleteResult
    RemoveObject(String bucket, String sID, ITaskSchedulingEvents e)
    {
	RemoveObjectTask	remove = new RemoveObjectTask(this.m_connection, bucket, sID);
	AsynchronousTask go = 
	    ThreadPooling.Allocate(remove, null, e, null);
	    go.go();
	    go.optionalWait();
	return (AsyncDeleteResult) go.getResult();    
    }
    /**
     * FOr each object we make downloading.-
     */
    public AsyncSetDownloadTotally
    downloadObjects(List<SimpleBucketTransactor.downloadRequest>  requestList, ITaskSchedulingEvents e, ITaskProgressReport rep)
    {		this.m_report = rep;
    // rep replaces the instance reporter, so later uploads and downloads report to it too.
    AsyncFileStreamSetDownLoad fs = new AsyncFileStreamSetDownLoad( requestList,  this.m_connection, e);
    AsynchronousTask go =   ThreadPooling.Allocate(fs, null, this.m_events, this.m_report);
    go.go();
    go.optionalWait();
    return (AsyncSetDownloadTotally)go.getResult();    
    }

    public AsyncDownloadResult
    ImplementImportRemoteObject(String root, String bucket)
    {
	// Arguments are reordered to {bucket, root} for the array form.
	return ImplementImportRemoteObject(new String[]{bucket, root});
    }

    /**
     * Expects the bucket at index 0 and the key at index 1.
     */
    protected AsyncDownloadResult
    ImplementImportRemoteObject(String[] url) 
    {
	AsyncFileStreamDownload fs = new AsyncFileStreamDownload(url[0], url[1], this.m_connection);
	AsynchronousTask go = 
	    ThreadPooling.Allocate(fs, null, this.m_events, this.m_report);
	    go.go();
	    go.optionalWait();
	return (AsyncDownloadResult) go.getResult();
    }
    /**
     * Will remove an object inside the given bucket
     */
    class RemoveObjectTask implements ITask
    {
	AmazonS3Client 	m_connection;
	String		m_sBucket;
	String		m_sObject;

	RemoveObjectTask(AmazonS3Client cnt, String sBucket, String sObject)
	{
	    m_connection = cnt;
	    m_sBucket	= sBucket;
	    m_sObject	= sObject;
	}

	public Object exec(Object obj, ITaskProgressReport rep, IThreadCallback call) throws Exception
        {
	    AsyncDeleteResult result;
	    try
	    {
		this.m_connection.deleteObject(this.m_sBucket, this.m_sObject);
		result = new AsyncDeleteResult(this.m_sBucket, this.m_sObject);
	    }
	    catch(Exception e)
	    {
		result = new AsyncDeleteResult(this.m_sBucket, this.m_sObject, e);
	    }
	    return result;
        }        
    }

    /**
     * Will remove a batch of objects inside the given bucket
     */
    class DeleteObjectsBatchTask implements ITask
    {
	AmazonS3Client 	m_connection;
	String	m_sBucket;
	List<String> m_listIDs;

	@Override
	public Object exec(Object obj,
		ITaskProgressReport rep, IThreadCallback call) throws Exception
        {
	    DeleteObjectsRequest
		    req	= new DeleteObjectsRequest(this.m_sBucket);
	    /**
	     * We need to spawn the given collection of objects
	     */
	    String[]	ids = new String[this.m_listIDs.size()];
	    // The key list is copied into an array for the request; a later change to the list does
	    // not change it.
	    m_listIDs.toArray(ids);
	    req.withKeys(ids);
	    try
	    {
		return new AsyncBatchDeleteResult(this.m_connection.deleteObjects(req));
	    }
	    catch(Exception e)
	    {
		return new AsyncBatchDeleteResult(e);
	    }
        }

	DeleteObjectsBatchTask(AmazonS3Client cnt, String sBucket, List<String> lID)
	{
	    this.m_connection = cnt;
	    this.m_sBucket = sBucket;
	    this.m_listIDs = lID;
	}
    }

    public class AsyncBatchDeleteResult
    {
	DeleteObjectsResult	mNative;
	Exception 		mE;
	/**
	 * This is the gracious constructor
	 */
	AsyncBatchDeleteResult(DeleteObjectsResult res)
	{
	    mNative = res;    
	}

	AsyncBatchDeleteResult(Exception _e)
	{
	    mE= _e;
	}

	public Exception getException()
	{
	    return this.mE;
	}
	/**
	 * We have the delete object when no exception is there.-
	 */
	public	List<DeleteObjectsResult.DeletedObject>
	getDeletedObjects()
	{
	    try
	    {
		// A result built from an exception has no native result, so this returns null.
		return mNative.getDeletedObjects();
	    }
	    catch(Exception ex){}
	    return null;
	}
    }

    public class AsyncDeleteResult  extends SimpleBucketTransactor
    {
	String 		m_sBucket, m_sObject;
	Exception 	m_exception;

	public AsyncDeleteResult(String sBucket, String sObject)
	{
	    this.m_sBucket = sBucket;
	    this.m_sObject = sObject;
	}

	public AsyncDeleteResult(String sBucket, String sObject, Exception _e)
	{
	    this.m_sBucket = sBucket;
	    this.m_sObject = sObject;
	    this.m_exception= _e;
	}

	public String getBucket()
	{
	    return this.m_sBucket;
	}

	public String getObjectKey()
	{
	    return this.m_sObject;
	}

	public Exception getException()
	{
	    return this.m_exception;
	}
    }
    /**
     * Will list the content of the given bucket
     */
    class GetBucketContentTask extends TypicalBucketTaskData implements ITask
    {
	String m_sPrefix;

	GetBucketContentTask(String sBucket, String sURL, String sPrefix, AmazonS3Client AmzConnection)
	{
	    super(sBucket, sURL, AmzConnection);
	}
	public Object exec(Object obj,
		ITaskProgressReport report, IThreadCallback call
	)	{
	    if(report!= null)
	    {
		report.progress(SEND_REQUEST, this.m_sBucket);
	    }
	    ObjectListing o = null;
	    try
	    {
		if(m_sPrefix != null && m_sPrefix.length()>0)
		{
		    o = this.m_connection.listObjects(this.m_sBucket, m_sPrefix);
		}
		else
		{
		    o = this.m_connection.listObjects(this.m_sBucket);
		}
	    }
	    catch(Exception ex)
	    {
		if(report!= null)
		{
		    // After a failure RESPONSE_ARRIVAL is still reported and the listing returned is null.
		    report.progress(REQUEST_FAILURE, ex.getMessage());
		}
	    }
	    if(report!= null)
	    {
		report.progress(RESPONSE_ARRIVAL, this.m_sBucket);
	    }
	    return o;
	}	
    }

    public static
    class downloadRequest
    {
	String msBucket, msURI;

	downloadRequest(String sBucket, String sUri)
	{
	    this.msBucket = sBucket; 
	    this.msURI = sUri;
	}
    } 
    /**
     * Will be provided as given collection of objects which will have their
     * f internally assigned as well.-
     */
    class AsyncFileStreamSetDownLoad  implements ITask
    {
	List<downloadRequest>	mTasks;
	AsyncSetDownloadTotally	m_totally;
	int		m_implemented  = 0;
	ITaskSchedulingEvents m_Events;
	AmazonS3Client	m_connection;
	AsyncFileStreamSetDownLoad(List<downloadRequest> requets, AmazonS3Client newCnt, ITaskSchedulingEvents e){ 
	    /** Will redefine a new total*/
	    m_totally	= new AsyncSetDownloadTotally();
	    mTasks = requets; this.m_connection = newCnt; this.m_Events = e ;}

	public Object exec(Object obj,
		ITaskProgressReport reported, IThreadCallback call
	)throws Exception	{
	    AsyncDownloadResult result;
	    /**
	     * Will decide what to do in the case of finding more than one URI 
	     * refactored into a single bucket
	     */
	    for(downloadRequest r: this.mTasks)
	    {
		AsyncFileStreamDownload o = new AsyncFileStreamDownload(r.msBucket, r.msURI, m_connection);
		try
		{	    
		    // Each download failure is captured in its own result, so one bad object does not stop
		    // the set.
		    result = (AsyncDownloadResult) o.exec(obj, reported, call);
		}
		catch(Exception _except)
		{
		    result = new AsyncDownloadResult(r.msBucket, r.msURI, _except);
		}
		AsyncSetDownloadResult ats = new AsyncSetDownloadResult(result);
		if(this.m_Events != null)
		{
		    this.m_Events.result(ats);
		    /**
		     * Waits for the listener to continue the execution
		     */
		    boolean	b = ats.Wait();
		    /**
		     * Stops when the listener asked to stop
		     */
		    if(b && !(b  = b & ats.m_bContinue))
		    {
			break;
		    }
		}
		// Added after the listener answered, so when the loop breaks the current result is not in
		// the totals.
		m_totally.m_Results.add(result);
	    }
		return this.m_totally;
        }
    }

    public class AsyncSetDownloadResult
    {
	boolean		m_bContinue = true;
	boolean		m_bSignalled = false;
	protected Object
			m_Sync = new Object();
	/**
	 * Listener wait limit in milliseconds: 200000 ms is 200 seconds per downloaded object.
	 */
	long		m_lOut = 200000;
	
	AsyncDownloadResult
			m_res;

	AsyncSetDownloadResult(AsyncDownloadResult res)
	{
	    this.m_res = res;
	}
	/**
	 * Will prevent execution to continue further allowing in an asynchronous
	 * partition
	 */
	protected boolean
	Wait()
	{
	    long m_lStartWaiting = System.currentTimeMillis();
	    try
	    {
		synchronized(this.m_Sync)
		{
		    if(!this.m_bSignalled)
		    {
			this.m_Sync.wait(this.m_lOut);
		    }
		}
	    }
	    catch(Exception eeee){}
	    // True only when woken before m_lOut ran out, e.g. woken after 5000 ms gives true and a
	    // full 200000 ms wait gives false. A continueExecution call made before Wait starts is
	    // remembered, so Wait then returns at once.
	    return System.currentTimeMillis()-m_lStartWaiting < m_lOut;
	}

	public void
	    continueExecution() 
	{
	    synchronized(this.m_Sync)
	    {
		this.m_bSignalled = true;
		this.m_Sync.notify();
	    }  
	}

	public void
	    stop() 
	{
	    this.m_bContinue  = false;
	}
    }

    /**
     * The totally gathered as collection in this part.-
     */
    public class AsyncSetDownloadTotally
    {
	ArrayList<AsyncDownloadResult>	m_Results = new ArrayList<AsyncDownloadResult>();

	public ArrayList<AsyncDownloadResult>
	getResults(){ return this.m_Results;}
    }
    /**
     * Retrieves the given object as stream.
     */
    public class AsyncDownloadResult
    {
	InputStream	m_is;
	String		m_sUri, m_sBucket;
	Exception	m_exception;
	Map<String, String>
			m_meta = new HashMap<String, String>();
	/**
	 * Will read the configured object from remote bucket.
	 */
	AsyncDownloadResult( S3Object downloaded)
	{
	    this.m_sBucket = downloaded.getBucketName();
	    this.m_sUri = downloaded.getKey();
	    // The content stream stays open; whoever reads it must close it.
	    this.m_is	= downloaded.getObjectContent();
	    try
	    {
		// If user metadata cannot be read the map stays empty, not null.
		this.m_meta = downloaded.getObjectMetadata().getUserMetadata();
	    }
	    catch(Exception dd){}
	}

	AsyncDownloadResult(String sBucket, String sKey, Exception e)
	{
	    this.m_sBucket = sBucket;	    
	    this.m_sUri	= sKey;
	    this.m_exception = e;
	}
	/**
	 * In the case where we have an exception at all
	 */
	public Exception getExceptionOccured(){ return this.m_exception;}
	/**
	 * Will be the same .-
	 */
	public String getBucket(){ return this.m_sBucket;}
	/**
	 * Will allow us to get the URI 
	 */
	public String getUri(){ return this.m_sUri;}

	Map<String, String>
	getMetadata(){ return this.m_meta; }
	/**
	 * Get the actual steam to be read.-
	 * @return the stream inside the remote resolver
	 */
	public InputStream
	    getInputStream(){ return this.m_is;}
    }
    /**
     * Will implement the given asynchronous return state of the operation
     */
    class AsyncFileStreamDownload extends TypicalBucketTaskData implements ITask
    {
	AsyncFileStreamDownload(String sBucket, String sKey, AmazonS3Client cnt)
	{
	    super(sBucket, sKey, cnt);
	}
	public Object exec(Object obj,
		ITaskProgressReport reported, IThreadCallback call
	)throws BucketException	{
	    AsyncDownloadResult result;
	    try
	    {
		S3Object ob = GetRemoteStream(this.m_sBucket, this.m_sUrl);
		result = new AsyncDownloadResult(ob);
	    }
	    catch(Exception _except)
	    {
		// Errors never leave exec; they come back inside the result with bucket and key.
		result = new AsyncDownloadResult(this.m_sBucket, this.m_sUrl, _except);
	    }
	    return result;
        }
    }

    class AsyncUpload extends TypicalBucketTaskData implements ITask
    {
	HashMap<String, String>
		m_metadata;
	String
		m_sURL;
	String
		m_sBucket;

	/**
	 * The key comes first and the bucket second, the reverse of TypicalBucketTaskData.
	 */
	AsyncUpload (String sUrl, String sBucket, HashMap<String, String> data, AmazonS3Client cnt)
	{ 
	    super(sBucket, sUrl, cnt);
	    
	    this.m_sURL= sUrl; 
	    this.m_sBucket= sBucket; 
	    this.m_metadata = data;
	}

	public Object exec(Object obj,
		ITaskProgressReport reported, IThreadCallback call
	) throws AmazonTableInfoException	{ 
	    // A null payload uploads nothing and returns null.
	    UploadResult result= null;
	    if(obj!= null)
	    {
		m_sBucket = m_sBucket != null ? m_sBucket.toLowerCase() : null;
		File	file2Transfer;
		// Exact class match: a File subclass is not taken here and is cast to InputStream instead.
		if(obj.getClass().equals(File.class))
		{
		    file2Transfer = (File)obj;
		}
		else
		{
		    InputStream i = (InputStream) obj;
		    file2Transfer =  makeTempFile(i);
		}
		if(reported != null)
		{
		    try
		    {
			reported.progress(START_UPLOADING, obj);
		    }
		    catch(Exception e)
		    {
			
		    }
		}

		Bucket oProduction = null;
		/**
		 * If the bucket is defined then we need only to upload to that 
		 * which will permit us to reduce the time required for 
		 * uploading the given object.-
		 */
		if(this.m_sBucket != null && this.m_sBucket.length() > 0)
		{
		    // Bucket names are lowercased and '_' becomes '-' before any call, so "My_Photos" goes
		    // to "my-photos".
		    m_sBucket = m_sBucket.replace('_', '-');
		    if(!this.m_connection.doesBucketExist(this.m_sBucket))
		    {
			oProduction = this.m_connection.createBucket(this.m_sBucket);
			try
			{
			    Owner
				    oInitial = new Owner();
			    oInitial.setDisplayName("example-owner");
			    oProduction.setOwner(oInitial);
			    System.out.println("BUCKET NEW  Owner : " + oProduction.getOwner().getDisplayName());
			    System.out.println("BUCKET NEW  Owner ID: " + oProduction.getOwner().getId());
			}
			catch(Exception ee){}
		    }
		    else
		    {
			/**
			 * Will try to call the access control listed
			 */
			AccessControlList	acl = this.m_connection.getBucketAcl(this.m_sBucket);
			// The ACL is read only to print its owner.
			System.out.println("BUCKET Owner : " + acl.getOwner().getDisplayName());
			this.m_connection.getBucketAcl(this.m_sBucket);
			System.out.println("BUCKET ACl : " + this.m_connection.getBucketAcl(this.m_sBucket));
		    }
		}

		try
		{
		    PutObjectRequest
			     requ = new PutObjectRequest(this.m_sBucket, this.m_sUrl, file2Transfer);
		    ObjectMetadata 
			meta = new ObjectMetadata();
		    // Last-modified is the upload time; the caller's metadata map may be null.
		    meta.setLastModified(new Date());
		    meta.setUserMetadata(this.m_metadata);
		    requ.setMetadata(meta);
		    this.m_connection.putObject(requ);
		    /**
		     * End the process  now.-
		     */
		    result = new UploadResult(obj, oProduction, m_sBucket, this.m_sURL);
		    if(reported != null)
		    {
			reported.progress(END_UPLOADING, file2Transfer);
		    }
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		    // Failures are returned inside the result rather than thrown, so the caller must check
		    // success().
		    result = new UploadResult(ex, this.m_sBucket, this.m_sURL);
		    if(reported != null)
		    {
			reported.progress(TRANSFER_EXCEPTION, ex);
		    }
		}
	    }
	    return result;
	}
    }
    /**
     * The only field that is inherited is the source bucket which is the record bucket
     */
    private class TypicalBucketTaskData
    { 
		String m_sBucket;
		String m_sUrl;
		AmazonS3Client m_connection;
		/**
		 * Will allow gracius assignment of the fields
		 */
		TypicalBucketTaskData(String sBucket, String sURL, AmazonS3Client connection)
		{
		    this.m_sBucket = sBucket;
		    this.m_sUrl = sURL;
		    this.m_connection = connection;
		}
	}
	/**
	 * The custom result of the gotten upload result.
	 */
	static
	public class UploadResult
	{
		boolean 	m_bUploaded			= false;
		String 		m_sID, m_sBucket;
		Exception 	m_Exception;
		Bucket 		m_bucket;
		File	m_file;
	        InputStream m_is;
		/**
		 * the faulty constructor regard excepection amd defined file resolver
		 */
	    UploadResult(Exception e, String sBucket, String sID) 
	    { 
		this.m_sID 		= sID;
		this.m_sBucket	= sBucket;
		m_Exception	= e;	
	    }
	    /**
	     * The successfull uploaded with the given URI and the target bucket
	     */
	    UploadResult(Object file, Bucket bucket, String sBucket, String sID)
	    {
		this.m_sID 		= sID;
		this.m_sBucket	= sBucket;
		this.m_bucket	= bucket;
		try
		{
		    // A non-File argument makes the cast throw, so the stream is stored instead; either
		    // way the result counts as uploaded.
		    this.m_file = (File)file;
		}
		catch(Exception stream)
		{
		    this.m_is	= (InputStream) file;
		}
		m_bUploaded			= true;
	    }
	    public String getBucket(){ return this.m_sBucket;}
	    public String getID(){ return this.m_sID;}
	    public Bucket getBucketObject(){ return this.m_bucket;}
	    /**
	     * True only through the success constructor.
	     */
	    public boolean success(){ return this.m_bUploaded;}
	    public Exception getException(){ return this.m_Exception;}
	}
	/**
	 * THe record event which will allow to control the very record inside the
	 * database.-
	 */
	class DbRecordEvent  implements IRecordEvent
	{
	    /**
	     * The next key that can be viewed in order to be gotten.-
	     */
	    public String	m_sGetKey;
	    File	 mTransfer;
	    /** fell free to define the set of key that are read */
	    public String[] getAttendedFields()
	    {
		// Order matters: the record array then holds the url at index 0 and the bucket at index 1,
		// as ProcessBucketUrlInfo reads them.
		return new String[]{
			/**
			 * The field [ url ] will define the bucket in which data 
			 * must be uploaded to.
			 */
			m_sUrlLink,
			m_sBucketLink
		};
	    }
	    /**
	     * While in asynch. We implement the Diagnostics of the assigned file 
	     * it will serve as a mean of diferred execution.-
	     */
	    public boolean onDbrecordClosed(Object[] arr) throws Exception
	    {
			try
			{
			    // Uploads the copy that AttachFile left in mTransfer to the record's url and
			    // bucket. Without a scheduler nothing is sent, but true is still returned.
			    String[] to = SimpleBucketTransactor.this.ProcessBucketUrlInfo(arr);
			    if(m_events != null)
			    {
				ITask 			upload = 
				    new AsyncUpload(to[0], to[1], null, m_connection);
				AsynchronousTask		go = 
				ThreadPooling.Allocate(upload, mTransfer, m_events, m_report).go();
				go.optionalWait();
			    }
			    return true;
			}
			catch(Exception exc)
			{
			       throw new BucketException("sending file error", exc);
			}   
	    }
	    /**
	     * Will allow us to assign one sync file from remote path to local
	     */
	    public boolean 
	    onNewCursorPosition(Object[]	arr) throws Exception
	    {
		try
		{
		    SimpleBucketTransactor.this.ImplementImportRemoteObject(this.getDestination(arr));
		    return true;
		}
		catch(Exception eeee)
		{
		    throw new BucketException("Exception ", eeee);
		}
	    }

	    private void ImplementFileStreamDownload() 
	    throws FileNotFoundException, IOException, BucketException, AmazonTableInfoException
	    {
		/**
		 * Will indicate that we can make execution from this very moment.-
		 */
		if(m_events != null)
		{
		    // The scheduler is told work has begun before the remote read and gets a null result
		    // after it, as the completion signal.
		    m_events.beginExecuting();
		}
		if(m_IFileListener != null)
		{
		    S3Object inStream = SimpleBucketTransactor.this.GetRemoteFileStream();
		    InputStream		intake = inStream.getObjectContent();
		    if(m_report!= null)
		    {
			m_report.progress(START_FILE_SAVE, m_sGetKey );
		    }
		    // The listener owns the open stream and is given the key as the name.
		    m_IFileListener.onFileGot(intake, m_sGetKey);			    
		    if(m_report!= null)
		    {
			m_report.progress(END_FILE_SAVE, m_sGetKey );
		    }
		}
		else
		{
		    /**
		     * THe given method will imply the way the file is normally saved
		     */
		    SimpleBucketTransactor.this.ImportRemoteFile(SimpleBucketTransactor.this.m_sDefaultExtension);
		}
		/**
		 * We can consider the operation to be completed
		 */
		if(m_events != null)
		{
		    m_events.result(null);
		}
	    }

	    protected String []
	    getDestination(Object uri[]) throws AmazonTableInfoException
	    {
		if(uri!= null)
		{
		    String[] kb = SimpleBucketTransactor.this.ProcessBucketUrlInfo(uri);
		    return new String[]{kb[1], kb[0]};
		}
		else
		{
		    return new String[]{
			(String) mFlds.getField("bucket"),
			(String) mFlds.getField("url")
			};
		}
	    }
	    /**
	     * Will allow us to implement the the given download object in order to create
	     */
	    public AsyncDownloadResult
	    ImportRemoteObject() throws AmazonTableInfoException
	    {
		Object[]	uri = null;
		/**
		 * We need to find the returned URI in that case
		 */
		return ImplementImportRemoteObject(getDestination(uri));
	    }
	}
	/**
	 * used by the bucket transactor to signal that some data is entering the
	 * file and we can cancel the transfer of data.- It will be given as output
	 * the file be written from while returning
	 */
	public interface		  IIncomingStreamAcceptor
	{
	    /**
	     * Receives the open content stream of the object and its key.
	     */
	    void onFileGot(InputStream iFile, String name) throws FileNotFoundException, IOException;
	}	
	/**
	 * The internal excepection which may be changed in next possible
	 * implementation
	 */
	public static class BucketException extends Exception
	{
	    File		m_File;
	    Exception	m_chain;
	    String m_strError;
	    BucketException(String message)
	    {
		super(message);
	    }
	    BucketException(String message, File f) 
	    {
		super(message);
		this.m_File = f;
	    }
	    /**
	     * The wrapped exception is kept in m_chain and read through getUnderlayingException.
	     */
	    BucketException(String message, Exception e) 
	    {
		super(message);
	    	this.m_chain = e;
	    }
	    BucketException(String message, String e) 
	    {
		super(message);
	    	this.m_strError = e;
	    }
	    public File getWrongFile()
	    {
		return this.m_File;
	    }
	    public Exception getUnderlayingException()
	    {
		return this.m_chain;
	    }
	    public String getOtherErrorEvent()
	    {
		return this.m_strError;
	    }
	}


}
