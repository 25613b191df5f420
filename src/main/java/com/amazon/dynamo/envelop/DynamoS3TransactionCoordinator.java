/*
 * Runs a chain of per-object load or save steps, each pairing an optional S3 bucket transfer with
 * a DynamoDB mapper call, and advances them from asynchronous completion callbacks. Setup must run
 * first to supply the mapper, bucket transactor, external scheduling events and progress reporter.
 * Each TransactionElement links itself after the previous one, takes its own copy of the per-class
 * bucket mapping, and moves through m_iStage as TransactionRollScheduler receives results. S3
 * results move an element on to its DynamoDB step, and mapper results are recorded in the report
 * before the next element rolls. Failures are stored in the report and passed to the roll
 * listener.
 */
package com.amazon.dynamo.envelop;

import bridalia.com.ITaskProgressReport;
import bridalia.com.ITaskSchedulingEvents;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class made to coordinate processes / transactions between S3 storage and Dynamo.
 *
 */
public class DynamoS3TransactionCoordinator {
	Mapper m_mapper;
	SimpleBucketTransactor m_transactor;
	ITaskSchedulingEvents m_ISchedule;
	ITaskProgressReport m_IProgressReport;
	/**
	 * Per-class bucket mappings shared by every element built with this map; elements only work on
	 * duplicates of the stored entries.
	 */
	protected HashMap<Class, Bucket2MappedObject> m_object2BucketLink = new HashMap<Class, Bucket2MappedObject>() ;
	/**
	 * Receives the asynchronous results of the bucket and mapper calls the elements issue, and
	 * decides which step runs next.
	 */
	TransactionRollScheduler m_Schedule= new TransactionRollScheduler();
	protected ArrayList<TransactionElement> m_schedulingList = new ArrayList<TransactionElement>();  
	
	public void Setup(Mapper mapper, SimpleBucketTransactor transactor, ITaskSchedulingEvents ISchedule, ITaskProgressReport IProgressReport) {
		m_mapper=mapper;
		m_transactor=transactor;
		m_ISchedule=ISchedule;
		m_IProgressReport=IProgressReport;
	}
	class  LoadTransactionElement extends TransactionElement{
		boolean m_bFinal=false;
		
		/**
		 * Takes the first queued bucket job as the current one; on an empty queue the get throws,
		 * and the current job becomes null so that roll skips the download stage.
		 */
		void PrepareToS3transaction(){
			try{
				m_b2M=m_BucketJobs.get(0);
				m_BucketJobs.remove(0);
			}catch(Exception e){
				m_b2M=null;
			}
		}
		LoadTransactionElement(Object mapped, IOnTransactionRoll onRoll, HashMap<Class, Bucket2MappedObject> o2Bucket, SimpleBucketTransactor transactor, Mapper mapper, TransactionElement prev) {
			super(mapped,onRoll,o2Bucket,transactor,mapper,prev);
			if (m_b2M!=null){
				m_b2M.setSrc(mapped);
				m_b2M.AttachTransactor(m_transactor);
			}
		}
		/**
		 * With a bucket mapping, stage 0 downloads, the download result sets stage 1 and this
		 * rolls the mapper load, and the load result sets stage 2, which ends the element.
		 */
		void roll(){
			// Without an updatable bucket there is nothing to download, so the element goes
			// straight to the mapper load.
			if (m_iStage==0 && m_b2M==null){
				m_iStage++;
			}
			if (m_iStage==0){
				if (m_rollListener!=null){
					m_rollListener.onStartS3Operation(m_oMapped);
				}
				try{
					m_b2M.TransactDownload(m_Schedule,m_IProgressReport);
				}catch (Exception e){
					if (m_rollListener!=null){
						m_rollListener.onExceptionOccured(e, m_oMapped);
					}
					m_ISchedule.onException(e);
				}
			}
			else{
				// m_mapper is the element's own field, which hides the coordinator's; m_Schedule,
				// m_IProgressReport and m_ISchedule come from the enclosing coordinator.
				m_mapper.SetAsynchronousExecution(m_Schedule, m_IProgressReport);
				try{
					m_mapper.load(m_oMapped, m_Schedule);
				}catch (Exception e){
					m_ISchedule.onException(e);
				}
			}
		}
		boolean hasNextJob(){
			return m_iStage<2;
		}
		void onStageComplete(){
			m_iStage++;
		}
	}
	public class S3MappedObjectTransactionReport {
		TransactionResult m_Failed;
		ArrayList<TransactionResult> m_Processed = new ArrayList<TransactionResult>();
	    /**
	     * A report stays OK until onException stores a failed result.
	     */
	    public boolean isOK(){
	    	return m_Failed==null;
	    }
	    public ArrayList<TransactionResult> getProcessed(){
	    	// Returns a shallow copy, so callers can change the list without changing the report.
	    	return (ArrayList<TransactionResult>) m_Processed.clone();
	    }
	}
	
	class SaveTransactionElement extends TransactionElement {
		
		SaveTransactionElement(Object mapped, IOnTransactionRoll onRoll, HashMap<Class, Bucket2MappedObject> o2Bucket, SimpleBucketTransactor transactor, Mapper mapper, TransactionElement prev) {
			super(mapped,onRoll,o2Bucket,transactor,mapper,prev);
			if (m_b2M!=null){
				m_b2M.setSrc(mapped);	
				m_b2M.AttachTransactor(m_transactor);
			}
		}
		/**
		 * The upload runs before the DynamoDB save. With a mapping, stage 0 uploads, the upload
		 * result queues the mapping and sets stage 1, this then saves and sets stage 2, and the
		 * save result sets stage 3, ending the element. Without a mapping, the save sets stage 1
		 * and its result sets stage 2.
		 */
		void roll(){
			if (m_b2M!=null){
				if (m_rollListener!=null){
					m_rollListener.onStartS3Operation(m_oMapped);
				}
				try{
					m_b2M.TransactUpload(m_Schedule,m_IProgressReport);
				}catch (Exception e){
					if (m_rollListener!=null){
						m_rollListener.onExceptionOccured(e, m_oMapped);
					}
					m_ISchedule.onException(e);
				}
			}
			else{
					m_mapper.SetAsynchronousExecution(m_Schedule, m_IProgressReport);
					try{
						m_mapper.save(m_oMapped, m_Schedule);
						m_iStage++;
					}catch (Exception e){
						m_ISchedule.onException(e);
					}
			}
		}
		boolean hasNextJob(){
			return m_iStage<2;
		}
		void onStageComplete(){
			if (m_b2M!=null) {
				// Clearing m_b2M after queuing it makes the next roll take the save branch.
				m_BucketJobs.add(m_b2M);
				m_b2M=null;
			}
			m_iStage++;
		}
	}
	
	abstract public static class TransactionElement {
		TransactionElement m_Prev;
		TransactionElement m_Next;
		HashMap<Class, Bucket2MappedObject> m_object2BucketLink;
		Mapper m_mapper;
		SimpleBucketTransactor m_transactor;
		Bucket2MappedObject m_b2M;
		IOnTransactionRoll m_rollListener;
		Mapper.SaveResult m_SaveResult;
		SimpleBucketTransactor.UploadResult m_StreamUploadResult;
		Mapper.ScanningResult m_ScaningResult;
		SimpleBucketTransactor.AsyncDownloadResult m_StreamDownloadResult;
		Mapper.LoadResult m_ObjectLoadResult;
		Object m_bucketResult;
		Object m_oMapped=null;
		int m_iStage=0;
		String[] m_arrQueryFields;
		Mapper.Comparison[] m_arrCompare;
		Class m_Searched;
		Class m_classExpectedResut;
		ArrayList<Bucket2MappedObject> m_BucketJobs=new ArrayList<Bucket2MappedObject>();
		/**
		 * Sets prev's m_Next to this element, so elements built in order form the chain. The first
		 * element of a class fills the cache with a duplicate of a fresh mapping, and later ones
		 * duplicate the cached entry, so each element keeps a private copy. mapped must be
		 * non-null because its class is read.
		 */
		TransactionElement(Object mapped, IOnTransactionRoll onRoll, HashMap<Class, Bucket2MappedObject> o2Bucket, SimpleBucketTransactor transactor, Mapper mapper, TransactionElement prev) {
			m_Prev=prev;
			if (m_Prev!=null){
				m_Prev.m_Next=this;
			}
			m_object2BucketLink=o2Bucket;
			m_mapper=mapper;
			m_transactor=transactor;
			Class cl=mapped.getClass();
			m_b2M= m_object2BucketLink.get(cl);
			if (m_b2M==null){
				m_b2M=new Bucket2MappedObject();
				m_b2M.EstablishMapping(cl);
				m_object2BucketLink.put(cl, m_b2M.duplicateData());
			}
			else{
				m_b2M = m_b2M.duplicateData();
			}
			// A class with no updatable bucket gets no S3 step: with m_b2M null, both element
			// kinds go straight to the mapper.
			if (!m_b2M.hasUpdatableBucket()){
				m_b2M=null;
			}
			m_rollListener=onRoll;
			m_oMapped=mapped;
		}
		abstract void roll();
		abstract boolean hasNextJob();
		abstract void onStageComplete();
	}
	
	class TransactionRollScheduler implements ITaskSchedulingEvents{
		
		/**
		 * The element currently rolling; every incoming result is credited to it.
		 */
		TransactionElement m_TransactionChainElement;
		int m_iStage=0;
		S3MappedObjectTransactionReport m_Report = new S3MappedObjectTransactionReport();
		/**
		 * Collects the current element's S3 results as dependants until its mapper result closes
		 * the entry.
		 */
		TransactionResult m_currResult = new TransactionResult();
		@Override
		public void beginExecuting(){
		}
		
		@Override
		public void result(Object value) {
			Class classResult = value.getClass();
			// Upload or download finished. A dependant result is recorded only when a listener is
			// present, and the element then advances either way.
			if (classResult.equals(SimpleBucketTransactor.UploadResult.class) || classResult.equals(Bucket2MappedObject.DownloadObjectMapResult.class)){
				if (m_TransactionChainElement.m_rollListener!=null){
					m_TransactionChainElement.m_rollListener.onS3OperationComplete(value);
					IOnTransactionRoll.TransactionStage intent = new IOnTransactionRoll.TransactionStage();
					intent.m_MappedObjectsToBeProcessed = new Object[] {m_TransactionChainElement.m_oMapped};
					m_TransactionChainElement.m_rollListener.BeforeStartDynamoDBOperation(intent);
					TransactionResult tres = new TransactionResult();
						tres.m_FinalResult=value;
					m_currResult.m_Dependant.add(tres);				
				}
				ContinueRolling();			
			}
			// Results are matched by exact class. A mapper result closes the current element's
			// entry by filing it as processed, and a fresh TransactionResult starts for whatever
			// runs next.
			if (classResult.equals(Mapper.LoadResult.class)|| classResult.equals(Mapper.SaveResult.class)){
					if (m_TransactionChainElement.m_rollListener!=null){
						m_TransactionChainElement.m_rollListener.onS3OperationComplete(value);
					}
					IOnTransactionRoll.TransactionStage intent = new IOnTransactionRoll.TransactionStage();
					intent.m_PrevioulsyProcessedMappedObjects = new Object[] {m_TransactionChainElement.m_oMapped};
					intent.m_LastResult=value;
					if (m_TransactionChainElement.m_rollListener!=null){
						m_TransactionChainElement.m_rollListener.onTransactionStageComplete(intent);
					}
					m_currResult.m_FinalResult=value;
					m_currResult.m_TransactedObject = m_TransactionChainElement.m_oMapped;
					m_Report.m_Processed.add(m_currResult);
					m_currResult = new TransactionResult();
					// The chain moves to m_Next only when the element has no stage left; after the
					// last element nothing more is rolled.
					if (!ContinueRolling()){
						if (m_TransactionChainElement.m_Next!=null){
							m_TransactionChainElement=m_TransactionChainElement.m_Next;
							m_TransactionChainElement.roll();
						}
					}
			}
		}
		/**
		 * Marks the current stage done and rolls again if the element still has a stage, returning
		 * whether it did.
		 */
		private boolean ContinueRolling(){
			boolean bRes=false;
			m_TransactionChainElement.onStageComplete();
			if (m_TransactionChainElement.hasNextJob()){
				m_TransactionChainElement.roll();
				bRes=true;
			}
			return bRes;
		}
		@Override
		public void onException(Exception e) {
			m_currResult.m_Exception=e;
			m_currResult.m_TransactedObject=m_TransactionChainElement.m_oMapped;
			m_Report.m_Failed=m_currResult;
			if (m_TransactionChainElement.m_rollListener!=null){
				m_TransactionChainElement.m_rollListener.onExceptionOccured(e, m_TransactionChainElement.m_oMapped);
			}			
		}
	}
	public class TransactionResult {
    	Object m_FinalResult;
    	Exception m_Exception;
    	Object m_TransactedObject;
    	/**
    	 * S3 transfer results recorded for this object before its main mapper result.
    	 */
    	ArrayList<TransactionResult> m_Dependant = new  ArrayList<TransactionResult>();
    	public Object getMainTransactedObject(){
    		return m_TransactedObject;
    	}
    	public Object getMainResult(){
    		return m_FinalResult;
    	}
    	public Exception getException(){
    		return m_Exception;
    	}
    	public ArrayList<TransactionResult> getCompeletedBranches(){
    		return (ArrayList<TransactionResult>) m_Dependant.clone();
    	}		
	}
}
