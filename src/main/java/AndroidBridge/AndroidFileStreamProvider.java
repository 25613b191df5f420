/*
 * Wraps one source path as a readable or writable stream taken from the shared IFSAccess, where
 * direction 1 means reading and -1 means writing. setSource and setDirection each store their
 * value, call ValidateStreams to reopen the matching stream, then call Fire with "new" or "dir".
 * generateEvent packs the direction, the active stream and a new reader or writer into a
 * NotificationEvent. The IFSAccess is read from UrgentSharedData every time streams are validated,
 * so it must be set there before a source is given.
 */
package AndroidBridge;

import CyleVel.com.CoreFacade;
import CyleVel.com.GenericStreamProvider;
import CyleVel.com.IFSAccess;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.UrgentSharedData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;

public class AndroidFileStreamProvider extends GenericStreamProvider {

	int m_iDir = -1;
	IFSAccess m_fsAccess;
	InputStream m_is;
	OutputStream m_os;
	String m_Source;
	@Override
	protected CoreFacade.NotificationEvent generateEvent(Object ID) {
		// Fallback payload of direction and null, used when building a reader or writer throws,
		// for example when the chosen stream is still null.
		Object [] arrArgs = new Object [] {m_iDir,null };
		try {
			// Direction 1 picks the input side; every other value, including -1 and the 0 left by
			// dispose, picks the output side.
			arrArgs = new Object [] {m_iDir, m_iDir== 1 ? m_is : m_os,m_iDir== 1 ? new InputStreamReader(m_is): new OutputStreamWriter(m_os) };
		}
		catch (Exception ex)
		{
			CLog.d("debug.exception" ,"22 Message = "+ex.getMessage());
		}
		
		return new CoreFacade.NotificationEvent(ID, arrArgs);
		
	}

	@Override
	public void commit() throws Exception {
		// Flushes only when an output stream has been opened.
		if (m_os!=null)
			m_os.flush();
	}

	@Override
	public void dispose() throws Exception {
		// Closes only the stream that matches the current direction, then leaves direction 0,
		// which ValidateStreams does not act on.
		if (m_iDir==-1 && m_os!=null)
			m_os.close();
		if (m_iDir==1)
			m_is.close();
		m_iDir=0;
		
	}

	@Override
	public InputStreamReader getInputReader() {
		// Each call wraps the same stream in a new reader using the platform default charset.
		return new InputStreamReader(m_is);
	}

	@Override
	public InputStream getInputStream() {
		return m_is;
	}

	@Override
	public OutputStream getOutputStream() {
		return m_os;
	}

	@Override
	public OutputStreamWriter getOutputWriter() {
		
		return new OutputStreamWriter(m_os);
	}

	@Override
	public long getPosition() throws Exception {
		
		return 0;
	}

	@Override
	public void setDirection(int dir) {
		 // The direction is stored before validating so that ValidateStreams opens the stream for
		 // the new direction.
		 m_iDir = dir;
		ValidateStreams();
		Fire("dir");
	}

	@Override
	public void setPosition(long iPos) throws Exception {
		

	}

	
	protected void ValidateStreams()
		{
			try {
					// Refreshes m_fsAccess from shared data before any stream is opened.
					LinkToFS();
					// With no source set, nothing is opened; a direction set first takes effect
					// when setSource later validates.
					if (m_Source !=null)
					{
						if (m_iDir == 1 )
						{
							// Pending writes are flushed and the writer is closed before the same
							// source is reopened for reading.
							if(m_os!=null)
							{
								m_os.flush();
								m_os.close();
							}
							m_is= m_fsAccess.URLInputStream(m_Source);
						}
						else if (m_iDir == -1 )
						{
							// Switching to writing closes any input stream, then opens a new
							// output to m_Source.
							if (m_is !=null)
								m_is.close();
							m_os= m_fsAccess.URLOutputStream(m_Source);
						}
					}
				
				}
				catch (Exception ex)
				{
					// Failures are only logged, so the fields keep whatever streams were opened
					// before.
					CLog.d("debug.exception" ,"21 Message = "+ex.getMessage());
				}
			
			
		}

	@Override
	public void setSource(String sTarget) throws Exception {
		 m_Source = sTarget;
		 ValidateStreams();
		Fire("new");
	}


	@Override
	public Method getMethod(String code) {
		return null;
	}


	@Override
	public Object onGet(String sCommand) {
		return null;
	}


		public void LinkToFS()
		{
			m_fsAccess =  UrgentSharedData.ResourceAccess.sm_IStreamProvider;
		}

}
