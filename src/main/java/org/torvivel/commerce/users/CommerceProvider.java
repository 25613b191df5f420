/*
 * Keeps one shared CommerceProvider that holds a DynamoDBConnection and its Mapper, and forwards
 * skImeUser saves, loads and os_id queries to that mapper. Init sets m_connection, m_mapper and
 * m_bActivated together. CheckConnection retries Init with credentials from the IRepeat callback
 * while not activated, and throws if that still fails. Each public operation calls CheckConnection
 * first, then passes the mapper a new skImeOperationListener. The listener picks the result type
 * by its class and turns it into ICommerceResultIme callbacks.
 */
package org.torvivel.commerce.users;

import bridalia.com.ITaskSchedulingEvents;

import com.amazon.dynamo.envelop.DynamoDBConnection;
import com.amazon.dynamo.envelop.Mapper;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public class CommerceProvider{
	
	public interface IRepeat {
		InputStream getCredentialsInputStream();
	}
	
	public class NoConnectionException extends Exception {
		NoConnectionException(){
			super ("cannot establish connection");
			
		}
	}
	
	static private CommerceProvider sm_theInstance = null;
	IRepeat m_ICallback;
	boolean m_bActivated = false;
	DynamoDBConnection m_connection = null;
	
	/**
	 * Any exception from createConnection or the Mapper constructor is swallowed. m_bActivated
	 * then keeps its previous value, so a later CheckConnection can try again.
	 */
	private void Init (InputStream isCredentials){
		try {
			m_connection = DynamoDBConnection.createConnection(isCredentials);
			if (m_connection != null) {
				m_mapper = new Mapper(m_connection);
				m_bActivated = true;
			}
		} catch (Exception exc) {
		}
    	
	}
	
	public CommerceProvider(InputStream isCredentials, IRepeat ionTrouble){
		m_ICallback = ionTrouble;
		Init (isCredentials);
	}
	
	/**
	 * The arguments count only on the first call. Later calls ignore them and just recheck the
	 * connection, printing a failure rather than throwing it, and they still return the instance.
	 */
	public static CommerceProvider getInstance(InputStream isConnection, IRepeat IonTrouble ) {
		if (sm_theInstance == null) {
			sm_theInstance = new CommerceProvider (isConnection, IonTrouble);
		}else {
			try {
				sm_theInstance.CheckConnection();
			} catch (NoConnectionException e) {
				e.printStackTrace();
			}
		}
		return sm_theInstance;
		
	}
	
	/**
	 * A reconnect is tried only when not yet activated and a callback exists. With a null
	 * callback, an inactive provider throws on every call.
	 */
	void CheckConnection() throws NoConnectionException{
		if ((!m_bActivated) && (m_ICallback != null)){
			Init (m_ICallback.getCredentialsInputStream());
		}
		if (!m_bActivated) {
			throw (new NoConnectionException()); 
		}
		
	}
	
	class skImeOperationListener implements ITaskSchedulingEvents{
		ICommerceResultIme mICallback;
		
		skImeOperationListener(ICommerceResultIme ICallback){
			mICallback = ICallback;
		}
		
		// Reports only the first exception; returns true if there was one.
		boolean tryExceptions (Collection<Exception> exc){
			boolean bRet = false;
			if ((exc != null) && (exc.size() > 0)){
				for (Exception excCurr : exc) {
					mICallback.onFailed(excCurr);
					bRet = true;
					break;
				}
			}	
			return bRet;
		}
		
		@Override
		public void beginExecuting() {
		
		}
		
		@Override
		public void onException(Exception exc) {
			
		}

		@SuppressWarnings("unchecked")
		@Override
		public void result(Object orkestrationResult) {
			// Matching uses exact class equality, so a subclass of a result type matches no branch
			// and produces no callback.
			Class cRes = orkestrationResult.getClass();
			if (cRes.equals(Mapper.SaveResult.class)){
				Mapper.SaveResult sr = (Mapper.SaveResult) orkestrationResult;
				Collection<Exception> exc = sr.getExceptions();
				if (tryExceptions (exc)){
					return;
				}
				// Only the first saved object is reported. A save with no exceptions and an empty
				// or null saved list produces no callback at all.
				Collection<Object> saved = sr.getSaved();
				if ((saved != null) && saved.size() > 0){
					for (Object oSave : saved) {
						skImeUser psk = (skImeUser) oSave;
						mICallback.onSaved (psk);
						return;
					}
				}
			}
			if (cRes.equals(Mapper.LoadResult.class)) {
				Mapper.LoadResult sr = (Mapper.LoadResult) orkestrationResult;
				Collection<Exception> exc = sr.getExceptions();
				if (tryExceptions (exc)){
					return;
				}
				skImeUser psk = (skImeUser) sr.getLoaded();
				mICallback.onLoaded (psk);
				
			}
			
			if (cRes.equals(Mapper.ScanningResult.class)){
				Mapper.ScanningResult sr = (Mapper.ScanningResult) orkestrationResult;
				Collection<Exception> exc = sr.getExceptions();
				if (tryExceptions (exc)){
					return;
				}
				
				List<Object> saved = sr.getObjects();
				// An empty scan is reported as a single onNextScanningResult(null). Otherwise each
				// object is cast and delivered in its own call.
				if (saved.size() == 0){
					mICallback.onNextScanningResult(null);
				}else {
					for (Object oSave : saved) {
						mICallback.onNextScanningResult((skImeUser) oSave);
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Assigned only by a successful Init and null until then, which is why every operation runs
	 * CheckConnection before touching it.
	 */
	Mapper m_mapper;
	Object m_loadedObject;
	List<Object> m_scannedObjects;
	
	public void SaveImeUser (skImeUser user, ICommerceResultIme ICallback) throws NoConnectionException{
		CheckConnection();
		m_mapper.blindSave(user, new skImeOperationListener (ICallback));
	}
	
	public void LoadImeUser (skImeUser user, ICommerceResultIme ICallback) throws NoConnectionException{
		CheckConnection();
		m_mapper.load(user, new skImeOperationListener (ICallback));
	}
	
	public void queryByOsId (String sOSId, ICommerceResultIme ICallback) throws NoConnectionException{
		CheckConnection();
		// Builds a single "=" comparison against the os_id attribute. For example, sOSId "abc"
		// selects users whose os_id equals "abc".
		Mapper.Comparison query = new Mapper.Comparison("=", new String [] {sOSId});
		m_mapper.select (skImeUser.class, new String[]{"os_id"}, new Mapper.Comparison[]{query}, new skImeOperationListener (ICallback));
	}
	
}
