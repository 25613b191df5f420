/*
 * Wraps an AWS DynamoDBMapper to save, load, delete, scan and query annotated objects. Most
 * operations give an ITask to ThreadPooling.Allocate, start it with go(), block on optionalWait()
 * and return the task's result object. Nested result classes carry either the data or the caught
 * exceptions back to the caller. save first has Class2Table handle the object's class with
 * TableBuild as the listener, and on success TableBuild schedules a SaveTask. Scan and query
 * filters come from reflection over annotated properties, with values converted through the schema
 * type library and operators mapped through m_RangeExpressions, which the constructor fills.
 */
package com.amazon.dynamo.envelop;

import bridalia.com.AsynchronousTask;
import bridalia.com.ITask;
import bridalia.com.ITaskProgressReport;
import bridalia.com.ITaskSchedulingEvents;
import bridalia.com.IThreadCallback;
import bridalia.com.ThreadPooling;

import com.amazonaws.services.dynamodb.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBMapperConfig;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBQueryExpression;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBScanExpression;
import com.amazonaws.services.dynamodbv2.datamodeling.PaginatedList;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.lanbelor.utilities.Reflection;
import com.lanbelor.utilities.getters_setters;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All nested tasks that are handed m_mapper share the one DynamoDBMapper that the constructor
 * builds from the connection.
 */
public class Mapper  extends schematic 
{ ITaskSchedulingEvents m_IUserSchedulingObserver;
  /**
   * Progress reporter passed to ThreadPooling.Allocate by most operations; blindSave and
   * AsynchBatchLoad pass null instead.
   */
  ITaskProgressReport m_IUserProgressObserver;
  /**
   * Either argument may be null; the values are read when each operation is scheduled, so a later
   * call changes only operations started after it.
   */
  public void SetAsynchronousExecution ( ITaskSchedulingEvents IScheduling, ITaskProgressReport IProgressReport) 
  { this.m_IUserSchedulingObserver=IScheduling;
    this.m_IUserProgressObserver=IProgressReport;
  }

  DynamoDBMapperConfig m_saveLock = new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.CLOBBER);
  /**
   * Non-static, so run uses the enclosing Mapper's m_mapper and progress observer; objects must be
   * added before run schedules the batch load.
   */
  public class LoadBundle
  { AsynchronousTask m_async;
    ArrayList<Object> m_Objects = new ArrayList<Object>();
    public LoadBundle(ITaskSchedulingEvents events)
     { m_events = events;
     }
    /**
     * Returns this so that several addObject calls can be chained before run.
     */
    public LoadBundle addObject(Object o)
     { m_Objects.add(o);
       return this;
    }
    ITaskSchedulingEvents m_events;
    LoadBundle run ( )
    { AsyncBatchLoadTask task = new AsyncBatchLoadTask(m_mapper);
      m_async=ThreadPooling.Allocate(task, m_Objects, m_events, m_IUserProgressObserver).go();
      return this;
    }
    /**
     * Returns null when run was never called; otherwise it blocks through optionalWait and casts
     * the task result, which AsyncBatchLoadTask always fills in.
     */
    BatchLoadResult result ( )
    { if (m_async==null) return null;
      m_async.optionalWait();
      return (BatchLoadResult)m_async.getResult();
    }
  }
  /**
   * Either value may be left null; getDynamoDBFormat then leaves that side of the KeyPair unset,
   * as for a table with a hash key only.
   */
  public static class KeyValue
  { public Object m_oHashValue;
    public Object m_oRangeValue;
  }
  public static class KeySet
  { protected ArrayList<KeyValue> m_Keys = new ArrayList<KeyValue>();
    /**
     * Adds the entry first and returns it, so the caller sets the hash and range values on the
     * object that is already in the list.
     */
    public KeyValue addKeyValue()
     { KeyValue next = new KeyValue();
       this.m_Keys.add(next);
       return next;
    }
  }
  /**
   * Groups key sets by entity class; getDynamoDBFormat turns them into the per-class KeyPair lists
   * used by DynamoDBMapper batch loading.
   */
  public static class BatchLoadHelper
  { protected HashMap<Class,KeySet> m_Bundle = new HashMap<Class, KeySet>();
    /**
     * put replaces any key set already stored for the class, so a second call for the same class
     * drops the keys added through the first one.
     */
    public KeySet addKeySetFor ( Class c ) 
     { KeySet next = new KeySet();
       this.m_Bundle.put(c, next);
       return next;
    }
    /**
     * Builds one KeyPair list per class in map iteration order; for example, a class with two
     * KeyValue entries yields a list of two KeyPairs, and a class with an empty KeySet yields an
     * empty list.
     */
    HashMap<Class, java.util.List<com.amazonaws.services.dynamodbv2.datamodeling.KeyPair>> getDynamoDBFormat ( )
    { HashMap<Class, java.util.List<com.amazonaws.services.dynamodbv2.datamodeling.KeyPair>> res = new HashMap<Class, java.util.List<com.amazonaws.services.dynamodbv2.datamodeling.KeyPair>>();
      for ( Iterator<Map.Entry<Class, KeySet>> it=this.m_Bundle.entrySet().iterator();it.hasNext();)
      { ArrayList<com.amazonaws.services.dynamodbv2.datamodeling.KeyPair> pairs = new ArrayList<com.amazonaws.services.dynamodbv2.datamodeling.KeyPair>();
        Map.Entry<Class, KeySet> entry = it.next();
        Class cKey =entry.getKey();
        KeySet ks = entry.getValue();
        for ( KeyValue kv : ks.m_Keys)
        { com.amazonaws.services.dynamodbv2.datamodeling.KeyPair kp = new com.amazonaws.services.dynamodbv2.datamodeling.KeyPair();
          // Each KeyPair carries the hash value and the range value, whichever are present.
          if (kv.m_oHashValue!=null) kp.withHashKey(kv.m_oHashValue);
          if (kv.m_oRangeValue!=null) kp.withRangeKey(kv.m_oRangeValue);
          pairs.add(kp);
        }
        res.put(cKey, pairs);
      }
      return res;
    }
  }
  /**
   * Filled by AsyncBatchLoadTask: m_Result holds the batchLoad map keyed by table name, and
   * m_exception holds whatever batchLoad threw.
   */
  public class BatchLoadResult
  { Map<String, java.util.List<Object>> m_Result;
    Exception m_exception;
    public Map<String, java.util.List<Object>> getLoaded ()
     { return this.m_Result;
    }
    public Exception getException ( )
    { return this.m_exception;
    }
    /**
     * True only when a map was loaded and no exception was recorded; a failed load leaves m_Result
     * null, so the result is false.
     */
    public boolean isSuccess ( )
    {
      return this.m_Result!=null && this.m_exception==null;
    }
  }
  /**
   * Built either with a success count and the saved objects, or with a single exception; m_nFailed
   * stays 0 unless a caller sets it, as TableBuild does.
   */
  public class SaveResult
  { int m_nSuccess = 0;
    int m_nFailed = 0;
    ArrayList<Exception> m_exceptions = new ArrayList<Exception>();
    Collection<Object> m_saved;
    SaveResult ( int iSuccess, Collection<Object> saved)
    { m_saved = saved;
      m_nSuccess=iSuccess;
    }
    /**
     * Leaves both counts at 0 and m_saved null, so callers must check getExceptions to see the
     * failure.
     */
    public SaveResult(Exception e)
    { m_exceptions.add(e);
    }
    public int getSucess ( )
    { return this.m_nSuccess;
    }
    public int getFailures ( )
    { return this.m_nFailed;
    }
    public Collection<Object> getSaved ( )
    { return this.m_saved;
    }
    public Collection<Exception> getExceptions ( )
    { return this.m_exceptions;
    }
  }

  /**
   * A waitable flag: begin marks a result as pending, release clears the flag and wakes one thread
   * blocked in wait4Res on m_Sync.
   */
  class AsyncResult
  { Exception m_exc;
    AsyncResult ( )
    { 
    }
    volatile boolean m_bWaiting=false;
    Object m_Sync = new Object();
    /**
     * The flag is cleared before notify, so a thread that calls wait4Res after release returns at
     * once instead of waiting for a notify that has already happened.
     */
    void release ( )
    { this.m_bWaiting=false;
      synchronized (this.m_Sync)
      { this.m_Sync.notify();
      }
    }
    void begin ( )
    { this.m_bWaiting = true;
    }
    /**
     * Returns false only if the wait is interrupted; a notify, an elapsed timeout or a flag that
     * is already clear all give true, so true does not tell a result from a timeout, and a tout of
     * 0 waits without limit as Object.wait does.
     */
    boolean wait4Res ( long tout )
    { boolean res = false;
      if (this.m_bWaiting)
      { synchronized (this.m_Sync)
        { try { this.m_Sync.wait(tout); } catch (InterruptedException ie) { return res; }
          res=true;
        }
      } else if (!this.m_bWaiting) res=true;
      return res;
    }
  }
  //-------------------------------------------------------------------
  public static class DeleteResult
  { int m_iSuccess = -1;
    Exception m_Exceptions;
    DeleteResult(int i)
    { this.m_iSuccess=i; 
    }
    DeleteResult(Exception e)
    {  this.m_Exceptions=e;
    }
    /**
     * For example, DeleteResult(e) keeps -1 and reports false, while DeleteResult(0) for an empty
     * list reports true.
     */
    public boolean isSuccess ( )
    { return this.m_iSuccess>=0;
    }
    public Exception getException ( )
    { return this.m_Exceptions;
    }
    int getDeletedCount ( )
    { return this.m_iSuccess;
    }

  }
  //-------------------------------------------------------------------

  class TableBuild extends AsyncResult implements ITaskSchedulingEvents
  { DynamoTableInfo.CommitTableResult m_Res;
    Object m_o;
    AsynchronousTask m_AsyncTaskTable;
    AsynchronousTask m_AsyncTaskSave;
    ITaskSchedulingEvents m_externalListener;
    /**
     * HandleClass runs with this object as listener, and its AsynchronousTask is kept so that save
     * can wait on it; exceptions from HandleClass propagate out of the constructor.
     */
    TableBuild(Object o,ITaskSchedulingEvents events) throws Exception
    { this.m_o=o;
      this.m_externalListener=events;
      Class2Table builder = new Class2Table(m_connection);
      builder.HandleClass(o.getClass(), this,m_IUserProgressObserver);
      this.m_AsyncTaskTable=builder.m_AsyncTask;
      begin ( );
    }
    public void beginExecuting ( )
    { begin ( );
    }
    @Override
    public void result(Object o)
    { this.m_Res=(DynamoTableInfo.CommitTableResult)o;
      System.out.println("TableBuild.Result");
      release ( );
      ResumeOnResult ( );
    }
    /**
     * The exception check comes first because onException sets m_Res to null, and testing
     * m_Res.isSuccess() in that case would throw.
     */
    void ResumeOnResult ( )
    { 
      System.out.println("Mapper.TAbleBuild.ResumeOnResult exc="+this.m_exc);
      if (this.m_exc!=null)
      { SaveResult res = new SaveResult(0,null);
        res.m_nFailed=1;
        res.m_exceptions.add(this.m_exc);
        if (this.m_externalListener!=null) this.m_externalListener.result(res);
      }
      else
      if (this.m_Res.isSuccess())
      { System.out.println("Mapper.TAbleBuild.ResumeOnResult.m_Res.isSuccess()=true");
        // The save runs as a separate pooled task that is given the external listener, and save()
        // does not wait for it.
        this.m_AsyncTaskSave = ThreadPooling.Allocate(new SaveTask(m_mapper), this.m_o, this.m_externalListener,m_IUserProgressObserver);
        this.m_AsyncTaskSave.go();
      }
      else
      { SaveResult res = new SaveResult(0,null);
        res.m_nFailed=1;
        if (this.m_externalListener!=null) this.m_externalListener.result(res);
      }

      this.m_Res=this.m_Res;
    }
    @Override
    public void onException(Exception e) 
    { this.m_Res=null;
      this.m_exc=e;
      release ( );
      ResumeOnResult ( );
    }
  }
  //----------------------------------------------------------------
  class SaveTask implements ITask
  { SaveResult m_res;
    DynamoDBMapper m_mapper;
    SaveTask(DynamoDBMapper mapper)
    { m_mapper=mapper;
    }
    public Object exec(Object initObject,ITaskProgressReport reporter,IThreadCallback callback) throws Exception 
    { m_mapper.save(initObject);
      ArrayList<Object> saved = new ArrayList<Object>();
      saved.add(initObject);
      this.m_res = new SaveResult(1,saved);
      return m_res;
    }
  }
  //----------------------------------------------------------------
  class BatchSaveTask implements ITask
  { DynamoDBMapper m_mapper;
    BatchSaveTask(DynamoDBMapper mapper)
    { m_mapper=mapper;
    }
    @SuppressWarnings("unchecked")
    public Object exec(Object initObject,ITaskProgressReport reporter,IThreadCallback callback) throws Exception 
    { SaveResult res;
      try {
        List<Object> list = (List<Object>)initObject;
        m_mapper.batchSave(list);
        res=new SaveResult(list.size(), list);
        } catch (Exception e)
        { res = new SaveResult(e);
        }
      return res;
    }
  }
  //----------------------------------------------------------------
  public class LoadResult extends AsyncResult
  { Object m_oDownload;
    Collection<Exception> m_Occured = new ArrayList<Exception>();
    Map<String, Collection<Object>> m_batch;
    /**
     * The unchecked cast succeeds for any Map, which is then kept as m_batch while m_oDownload is
     * cleared; a loaded entity that is not a Map throws ClassCastException, is kept in
     * m_oDownload, and m_batch stays null.
     */
    LoadResult(Object o)
    { this.m_oDownload=o;
      try {
        this.m_batch = (Map<String,Collection<Object>>)o;
      m_oDownload=null;
      }
      catch (Exception e)
      { }
    }
    LoadResult(Map<String, Collection<Object>> batch)
    { this.m_batch=batch;
    }
    LoadResult(Exception e)
    { this.m_Occured.add(e);
    }
    /**
     * Returns the batch map when no single object is held, so a null load result also gives null
     * here.
     */
    public Object getLoaded ( )
    { return this.m_oDownload==null?this.m_batch:this.m_oDownload;
    }
    public Collection<Exception> getExceptions ( )
    {
      return this.m_Occured;
    }
    public Map<String, Collection<Object>> getBatchLoad ( )
    { return this.m_batch;
    }
    /**
     * False both for a single-object load and for a failed or null load.
     */
    public boolean isBatched ( )
    { return this.m_batch!=null;
    }
    /**
     * Both overloads return this so that exceptions can be chained onto a result.
     */
    LoadResult addExcptions ( Collection<Exception> coll )
    { this.m_Occured.addAll(coll);
      return this;
    }
    LoadResult addExcptions ( Exception e )
    { this.m_Occured.add(e);
      return this;
    }
  }
  //----------------------------------------------------------------
  DynamoDBConnection m_connection;
  DynamoDBMapper m_mapper;
  /**
   * buildTypeLib must run here because every scan and query converts values through
   * schema.sm_TypeLib; the operator map sends both "<-" and "AMONG" to IN, "{}" to CONTAINS and
   * "!{}" to NOT_CONTAINS.
   */
  public Mapper(DynamoDBConnection connection)
  { this.m_connection=connection;
    this.m_mapper = new DynamoDBMapper(connection.m_DB);
    this.getM_schema();
    schema.buildTypeLib ( );
    this.m_RangeExpressions.put(">", ComparisonOperator.GT.toString());
    this.m_RangeExpressions.put(">=", ComparisonOperator.GE.toString());
    this.m_RangeExpressions.put("<", ComparisonOperator.LT.toString());
    this.m_RangeExpressions.put("<=", ComparisonOperator.LE.toString());
    this.m_RangeExpressions.put("=", ComparisonOperator.EQ.toString());
    this.m_RangeExpressions.put("{}", ComparisonOperator.CONTAINS.toString());
    this.m_RangeExpressions.put("!{}", ComparisonOperator.NOT_CONTAINS.toString());
    this.m_RangeExpressions.put("<-", ComparisonOperator.IN.toString());
    this.m_RangeExpressions.put("AMONG", ComparisonOperator.IN.toString());
  }
  /**
   * Adds every zero-argument method named get plus sName or getget plus sName, ignoring case; for
   * example, "price" matches getPrice, GETPRICE and getGetPrice.
   */
  void getGetter ( String sName, Method[] methods, ArrayList<Method> result,String[] filter )
  { String sGet = "get"+sName;
    String sGetGet = "get"+sGet;
    for (Method m : methods )
    { String sMethodName = m.getName();
      if( (sMethodName.equalsIgnoreCase(sGet) ||
            sMethodName.equalsIgnoreCase(sGetGet) )  &&
        m.getParameterTypes().length==0 )
        result.add(m);
    }
  }

  /**
   * Create a class list of properties that match the annotations and fields.
   * @param annotations Each property must be annotated by one of these annotations.
   * @param c The class with the fields to process 
   * @param filter The names of the fields to query.
   * @return Returns a list of properties.
   * @throws Exception
   */
  List<getters_setters.property> getPropertyList ( Class[] annotations , Class c, String[] filter ) throws Exception 
  { Reflection refl = new Reflection(c);
    getters_setters props = refl.getProperties ();
    HashMap<String, getters_setters.property> filtered = props.filterByAnnotations (annotations);
    ArrayList<getters_setters.property> list = new ArrayList<getters_setters.property>();
    for (String s :  filter)
    { Set<Map.Entry<String,getters_setters.property>> set = filtered.entrySet();
      
        for ( Map.Entry<String, getters_setters.property> e : set )
        { 
          com.lanbelor.utilities.getters_setters.property p = e.getValue();
          DynamoDBAttribute attr = (DynamoDBAttribute) p.getAnnotation(DynamoDBAttribute.class);
          DynamoDBRangeKey key = (DynamoDBRangeKey) p.getAnnotation(DynamoDBRangeKey.class);
          String sKey = null;
          if (attr!=null) sKey = attr.attributeName();
          if (key!=null) sKey=key.attributeName();
          if (attr==null && key==null) continue;
          if (sKey.length()==0) sKey=e.getKey();
          if (sKey.equalsIgnoreCase(s)==false) continue;
          list.add(p);
        }

    } 
    return list;
  }
  /**
   * For each method carrying one of the annotations, a zero-argument non-void method has its
   * lowercased name stripped of a get, get_ or set prefix and is compared with Filter; a matched
   * getter is added directly.
   */
  void findGetMethodForThisAnnotations ( Class[] classes, Method[] methods, ArrayList<Method> result ,String[] Filter)
  { for (Method m : methods )
    { Annotation annotation = null;
      for ( Class c: classes )
      { annotation = m.getAnnotation(c);
        if (annotation!=null) break;
      }
      if (annotation==null) continue;
      String sName = m.getName().toLowerCase();

      if ( (m.getReturnType()!=void.class) && (m.getParameterTypes().length==0) )
      {
        boolean bGet=false;
        if (sName.indexOf("get")==0) { sName=sName.substring(3); bGet=true; }
        if (sName.indexOf("get_")==0){ sName=sName.substring(4); bGet=true; }
        if (sName.indexOf("set")==0) { sName=sName.substring(3); }
        if (sName.indexOf("set_")==0){ sName=sName.substring(3); }
        boolean bPassed=false;
        if (Filter!=null)
        for (String s : Filter)
        { if (s.equalsIgnoreCase(sName))
          { bPassed=true;
            if (bGet) result.add(m);
          }
        }
        // Skips the method when it had no match, or when it matched and was itself a getter; a
        // matched method without a get prefix falls through to getGetter. For example, an
        // annotated price() with Filter {"price"} makes getGetter add getPrice.
        boolean bProcessed = (bPassed)?(bPassed && bGet):true;
        if (bProcessed) continue;
      }
      // Also reached for annotated methods with a void return or with parameters, which pass their
      // whole lowercased name.
      getGetter (sName, methods,result,Filter );
    }
  }

  /**
   * Waits only on the table-creation task; the SaveTask started from TableBuild's callback is not
   * waited for, so the save outcome arrives only through events.
   */
  public void save(Object o,ITaskSchedulingEvents events) throws Exception
  {
    TableBuild tb = new TableBuild(o,events);
    tb.m_AsyncTaskTable.optionalWait();
  }
  /**
   * Skips table creation and passes no progress reporter; the SaveResult goes only to events, not
   * back to the caller.
   */
  public void blindSave(java.util.List<Object> list,ITaskSchedulingEvents events) throws Exception
  { AsynchronousTask task = ThreadPooling.Allocate(new BatchSaveTask(this.m_mapper),list,events,null);
    task.go().optionalWait();
  }
  /**
   * Same single-object SaveTask that save schedules after table creation, but run directly against
   * an existing table.
   */
  public void blindSave(Object o,ITaskSchedulingEvents events) 
  { AsynchronousTask task = ThreadPooling.Allocate(new SaveTask(this.m_mapper),o,events,null);
    task.go().optionalWait();
  }
  /**
   * Returns the task's result, a LoadResult whose batch map is reachable through getBatchLoad.
   */
  public Object load(java.util.List<Object> list,ITaskSchedulingEvents events) 
  { AsynchronousTask task = ThreadPooling.Allocate(new BatchLoadTask(),list,events,this.m_IUserProgressObserver);
    task.go();
    task.optionalWait();
    return task.getResult();
  }
  /**
   * LoadTask reads the object's hash and range key values and loads the stored item; a failure
   * comes back as a LoadResult holding the exception.
   */
  public Object load(Object o,ITaskSchedulingEvents events) 
  { AsynchronousTask task = ThreadPooling.Allocate(new LoadTask(),o,events,this.m_IUserProgressObserver);
    task.go();
    task.optionalWait();
    return task.getResult();
  }
  public static class Comparison
  { Object[] m_bounds;
    String msTerm; // operator key of m_RangeExpressions, e.g. <-, <, >, <=, >=
    public Comparison(String sTerm,Object[] bounds)
    { this.m_bounds=bounds;
      this.msTerm=sTerm;
    }
  }
  //----------------------------------------------------------------
  class AsynhronousDeleteTask implements ITask
  { DynamoDBMapper m_mapper;
    AsynhronousDeleteTask(DynamoDBMapper mapper)
    { this.m_mapper=mapper;
    }
    @SuppressWarnings("unchecked")
    @Override
    public Object exec(Object initObject, ITaskProgressReport reporter,IThreadCallback callback) throws Exception 
    { DeleteResult res;
      try {
        List<java.lang.Object> coll = (List<java.lang.Object>)initObject;
        m_mapper.batchDelete(coll);
        res = new DeleteResult(coll.size());
      }catch (Exception e)
      { res = new DeleteResult(e);
      }
      return res;
    }
  }
  /**
   * This deletes one or multiple objects from the object's db tables.
   * @param list
   * @param IScheduler
   * @return Returns a deletion result.
   */
  public DeleteResult deleteObjects(Collection<Object> list,ITaskSchedulingEvents IScheduler)
  { AsynhronousDeleteTask task  = new AsynhronousDeleteTask(this.m_mapper);
    // Any Collection that is not a List fails the task's cast and comes back as a DeleteResult
    // with that exception.
    AsynchronousTask async = ThreadPooling.Allocate(task,list,IScheduler,this.m_IUserProgressObserver);
    async.go().optionalWait();
    return (DeleteResult)async.getResult();
  }
  //----------------------------------------------------------------
  public class ScanningResult
  { PaginatedList<Object> m_Received;
    List<Exception> m_Exceptions = new ArrayList<Exception>();
    ScanningResult( )
    { 
    }
    ScanningResult(PaginatedList<String> coll)
    {
    }
    /**
     * Replaces any list stored before rather than appending to it.
     */
    ScanningResult addObjects ( PaginatedList<Object> coll )
    { this.m_Received=coll;
      return this;
    }
    ScanningResult addExcpetions ( List<Exception> coll )
    { this.m_Exceptions.addAll(coll);
      return this;
    }
    ScanningResult addExcpetion ( Exception e)
    { this.m_Exceptions.add(e);
      return this;
    }

    public PaginatedList<Object> getObjects ( )
    { return m_Received;
    }

    public List<Exception> getExceptions ( )
    { return m_Exceptions;
    }
  }
  //----------------------------------------------------------------
  class ScanningTask implements ITask
  { ScanningResult m_result = new ScanningResult();
    querySelect newQuery ( ) { return new querySelect ( ); }
    @SuppressWarnings("unchecked")
    @Override
    public Object exec(Object initObject, ITaskProgressReport reporter,IThreadCallback callback) throws Exception 
    {  try 
     { Selector sel = (Selector)initObject;
       this.m_result.addObjects(sel.int_select());
     } catch (Exception e) { m_result.addExcpetion(e); }

     return m_result;
    }

    @SuppressWarnings("unchecked")
    abstract class Selector
    { abstract PaginatedList<Object> int_select ( ) throws Exception;
    }
    class querySelect extends Selector
    { Class cObject;
      String[] fields;
      Comparison[] m_compare;
      @Override
      PaginatedList<Object> int_select() throws Exception {
        Class[] annotations = {DynamoDBAttribute.class,DynamoDBRangeKey.class };
        java.util.List<getters_setters.property> props = getPropertyList(annotations,this.cObject,this.fields);

        HashMap<String, com.amazonaws.services.dynamodbv2.model.Condition> filters = 
            new HashMap<String, com.amazonaws.services.dynamodbv2.model.Condition>();
        int index=0;
        for (getters_setters.property p : props )
        { Class<? extends Object> c = p.type();
          Object[] bounds = this.m_compare[index].m_bounds;
          AttributeValue[] avals = new AttributeValue[bounds.length];
          int ibounds=0;
          for ( Object o : bounds )
          { 
            // The type-library key is the hash code of the property type's class name, so that
            // type must have an entry; a failure here ends up in the ScanningResult exceptions.
            avals[ibounds]=schema.sm_TypeLib.get(c.getName().hashCode()).generate(m_compare[index].m_bounds[ibounds]);
            ibounds++;
          }
          String sComp = m_RangeExpressions.get(m_compare[index].msTerm);
          com.amazonaws.services.dynamodbv2.model.Condition cond =
                  new com.amazonaws.services.dynamodbv2.model.Condition().withComparisonOperator(sComp);
          cond.withAttributeValueList(avals);
          filters.put(this.fields[index], cond );
          index++;
        }
        DynamoDBScanExpression scan = new DynamoDBScanExpression ( );
        scan.setScanFilter(filters);
        // DynamoDBMapper.scan returns a PaginatedList whose further pages are fetched as the list
        // is iterated.
        return m_mapper.scan(cObject, scan);
      }
    }
    class simpleSelect extends Selector
    { Class cObject;
      String[] fields;
      Object[] values;
      @Override
      PaginatedList<Object> int_select( ) {
        ArrayList<Method> getters = new ArrayList<Method>();
        Method[] methods = cObject.getDeclaredMethods();
        Class[] annotations = {DynamoDBAttribute.class,DynamoDBRangeKey.class };
        findGetMethodForThisAnnotations(annotations,methods, getters,fields);

        HashMap<String, com.amazonaws.services.dynamodbv2.model.Condition> filters = 
            new HashMap<String, com.amazonaws.services.dynamodbv2.model.Condition>();
        int index=0;
        for (Method m : getters )
        { Class<?> c = m.getReturnType();
          AttributeValue av = schema.sm_TypeLib.get(c.getName().hashCode()).generate(values[index]);
          com.amazonaws.services.dynamodbv2.model.Condition cond =
                  new com.amazonaws.services.dynamodbv2.model.Condition().withComparisonOperator(ComparisonOperator.EQ.toString());
          cond.withAttributeValueList(av);
          filters.put(this.fields[index], cond );
        }
        DynamoDBScanExpression scan = new DynamoDBScanExpression ( );
        scan.setScanFilter(filters);
        return m_mapper.scan(cObject, scan);
      }
    }
  }
  /**
   * Blocks until the scan task finishes and returns its ScanningResult, which holds either the
   * paginated list or the exception raised.
   */
  public ScanningResult select( Class cObject, String[] fields, Comparison[] compare , ITaskSchedulingEvents events )
  { ScanningTask task = new ScanningTask();
    ScanningTask.querySelect select = task.newQuery();
    select.cObject=cObject;
    select.fields=fields;
    select.m_compare=compare;
    AsynchronousTask async = ThreadPooling.Allocate(task,select, (events==null)?this.m_IUserSchedulingObserver:events, m_IUserProgressObserver);
    async.go().optionalWait();
    return (ScanningResult)async.getResult();
  }
  /**
   * The field initializer runs before the constructor body, so the map exists when the constructor
   * fills it.
   */
  HashMap<String, String> m_RangeExpressions = new HashMap<String, String>();

  @SuppressWarnings("unchecked")
  public List<Object> query( Object o, String[] fields, String[] compare, Object[] values ) throws Exception
  { Class<?> cObject=o.getClass();
    Class[] annotations = {DynamoDBAttribute.class,DynamoDBRangeKey.class };
    java.util.List<getters_setters.property> props = getPropertyList(annotations,cObject,fields);

    HashMap<String, com.amazonaws.services.dynamodbv2.model.Condition> filters = 
        new HashMap<String, com.amazonaws.services.dynamodbv2.model.Condition>();
    int index=0;
    for (getters_setters.property p : props )
    { Class<? extends Object> c = p.type();

      getM_schema();
      AttributeValue av = schema.sm_TypeLib.get(c.getName().hashCode()).generate(values[index]);
      String sComp = m_RangeExpressions.get(compare[index]);
      com.amazonaws.services.dynamodbv2.model.Condition cond =
              new com.amazonaws.services.dynamodbv2.model.Condition().withComparisonOperator(sComp);
      cond.withAttributeValueList(av);
      filters.put(fields[index], cond );
      index++;
    }

    // withHashKeyValues takes the hash key from o's annotated hash key attribute, and the filters
    // built above serve as range key conditions.
    DynamoDBQueryExpression query  = new DynamoDBQueryExpression().withHashKeyValues(o).withRangeKeyConditions(filters);
    return m_mapper.query(cObject, query);
  }
  /**
   * Same batch load as LoadBundle, but for a list the caller already has and without a progress
   * reporter.
   */
  BatchLoadResult AsynchBatchLoad( java.util.List<Object> list,ITaskSchedulingEvents IScheduling) 
  { AsynchronousTask asyncTask = ThreadPooling.Allocate ( new AsyncBatchLoadTask(m_mapper),list,IScheduling,null);
    asyncTask.go().optionalWait();
    return (BatchLoadResult)asyncTask.getResult();
  }
  /**
   * A batchLoad exception leaves m_Result null and sets m_exception, so isSuccess reports false
   * instead of the exception leaving exec.
   */
  class AsyncBatchLoadTask implements ITask
  { BatchLoadResult m_LoadRes = new BatchLoadResult();
    DynamoDBMapper m_mapper;
    AsyncBatchLoadTask(DynamoDBMapper mapper)
    { m_mapper=mapper;
    }
    @SuppressWarnings("unchecked")
    public Object exec(Object initObject,ITaskProgressReport reporter,IThreadCallback callback) throws Exception 
    { try
      { java.util.List<Object> list = (java.util.List<Object>)initObject;
        this.m_LoadRes.m_Result = this.m_mapper.batchLoad(list);
      }catch (Exception e)
      { m_LoadRes.m_exception=e;
      }
      return m_LoadRes;
    }
  }
  class BatchLoadTask implements ITask
  { LoadResult m_result;
    @SuppressWarnings("unchecked")
    public Object exec(Object initObject,ITaskProgressReport reporter,IThreadCallback callback) throws Exception 
    { 
      try
      { java.util.List<Object> list = (java.util.List<Object>)initObject;
        // The cast picks the Object constructor, which stores the returned map as m_batch and
        // clears m_oDownload.
        this.m_result = new LoadResult ((Object) m_mapper.batchLoad(list));
        return this.m_result;
      }catch (Exception e)
      { this.m_result =  new LoadResult (e);
        return this.m_result;
      }
    }
  }
  //-----------------------------------------------------------------------------------
  class LoadTask implements ITask
  { public Object exec(Object initObject,ITaskProgressReport reporter,IThreadCallback callback) throws Exception 
    { LoadResult result;
      try
      { Object oRes = int_Load(initObject);
        result = new LoadResult(oRes);
      }catch (Exception e)
      { result = new LoadResult(e);
      }
      return result;
    }
    /**
     * Reads the DynamoDBHashKey and DynamoDBRangeKey properties of o; with several of one kind,
     * the last one read wins, and a class without a range key passes null. For example, a hash key
     * id of 7 gives load(c, 7, null).
     */
    Object int_Load(Object o) throws Exception 
    { Class c = o.getClass();
      Reflection refl = new Reflection(c);
      getters_setters props = refl.getProperties();
      HashMap<String, getters_setters.property> hash = props.filterByAnnotations(new Class[] { DynamoDBHashKey.class});
      HashMap<String, getters_setters.property> range = props.filterByAnnotations(new Class[] { DynamoDBRangeKey.class});

      java.util.Collection<getters_setters.property> hashVals = hash.values();
      java.util.Collection<getters_setters.property> rangeVals = range.values();

      Object o1=null,o2=null;
      // A read failure is swallowed, leaving the key null or the previous property's value.
      try {
        for ( getters_setters.property p : hashVals)
          o1 = p.get(o);
      } catch (Exception e) {}
      try {
        for ( getters_setters.property p : rangeVals)
          o2 = p.get(o);
      } catch (Exception e) {}

      return m_mapper.load(c,o1,o2);
    }
  }
  //----------------------------------------------------------------

}
