/*
 * Keeps a file in memory for either reading or writing, with direction 1 for reading and -1 for
 * writing in m_iActive. setSource loads the whole file into a ByteArrayInputStream and starts an
 * empty ByteArrayOutputStream. commit writes the output buffer back to the file in the writing
 * direction; in any other direction it reloads the file into the input buffer. Positions, readers
 * and writers depend on the current direction. setSource, setPosition and setDirection call Fire
 * with "new", "pos" and "dir", and generateEvent builds the event arguments.
 */
package CyleVel.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;

// ------------------------------------------------------------------------------------------------------------------------------------------
class BinaryStreamProvider extends GenericStreamProvider
{
	File m_oSrcFile = null;

	ByteArrayInputStream m_bias;
	ByteArrayOutputStream m_boas;
	
	long m_length = 0;
	byte[] m_array = null;
	int m_iActive = -1;
	
		
	public InputStream getInputStream()
	{
		return (InputStream)m_bias;
	}
	
	public void setSource(String sFile) throws Exception
	{
		if (m_oSrcFile != null)
		{
			if (m_iActive == 1)
			{
				FileInputStream fis = new FileInputStream(m_oSrcFile);
				fis.close();
			}
			if (m_iActive == 1)
			{
				FileOutputStream fos = new FileOutputStream(m_oSrcFile, true);
				fos.close();
			}
		}

		m_oSrcFile = new File(sFile);

		// A missing file is created only when the direction is -1; otherwise the FileInputStream
		// below throws FileNotFoundException.
		if (!m_oSrcFile.exists() && -1 == m_iActive)
			m_oSrcFile.createNewFile();
				
		FileInputStream fis = new FileInputStream(m_oSrcFile);
		
		// The file length, cast to int, sizes the buffer, and m_length keeps that size for
		// read-position arithmetic.
		m_length = m_oSrcFile.length();
		m_array = new byte[(int)m_length];
		fis.read(m_array);
		fis.close();

		m_bias = new ByteArrayInputStream(m_array);
		m_array = null;
		
		m_boas = new ByteArrayOutputStream();
		
		Fire("new");
	}
	
	public long getPosition() throws Exception
	{
		// In the reading direction the position is the number of bytes consumed; for example, a
		// 100-byte file with 40 bytes still available is at 60. In any other direction it is the
		// number of bytes written so far.
		return (m_iActive == 1)? m_length - m_bias.available() : m_boas.size();
	}

	public void setPosition(long pos) throws IOException
	{
		if (m_iActive == 1)
		{
			// A fresh ByteArrayInputStream has its mark at the start, so reset followed by skip
			// gives an absolute position.
			m_bias.reset();
			m_bias.skip(pos);
		}
		else
		{
			FileInputStream fi = new FileInputStream(m_oSrcFile);
			fi.getChannel().position(pos);
			fi.close();
		}
		
		Fire("pos");
	}

	public OutputStream getOutputStream() 
	{
		return (OutputStream)m_boas;
	}

	public void commit() throws Exception
	{
		// In the writing direction the buffered bytes replace the file contents and a new empty
		// output buffer starts. Otherwise the file is reread so the input buffer reflects its
		// current contents from the start.
		if (-1 == m_iActive)
		{
			m_array = m_boas.toByteArray();
			m_boas.close();
		
			FileOutputStream fos = new FileOutputStream(m_oSrcFile);
			
			fos.write(m_array);
			fos.flush();
			fos.close();

			m_boas = new ByteArrayOutputStream();
		}
		else
		{
			FileInputStream fis = new FileInputStream(m_oSrcFile);
			fis.getChannel().position(0);

			m_length = m_oSrcFile.length();
			m_array = new byte[(int)m_length];
			fis.read(m_array);
			fis.close();
			
			m_bias = new ByteArrayInputStream(m_array);
		}
	}
	/**
	 * Every direction-dependent method checks this value; 1 reads and -1 writes.
	 */
	public void setDirection(int direction)
	{
		m_iActive = direction;

		Fire("dir"); 
	}
	public void dispose() throws Exception
	{
		// Committing first sends pending written bytes to the file.
		commit();
		
		FileOutputStream fos = new FileOutputStream(m_oSrcFile, true);
		fos.close();
	}
	
	public Method getMethod(String name)
	{
		// Both offset names resolve through reflection to getPosition; every other name yields
		// null.
		if (name == "write_offset" 
			|| name == "read_offset")
		{
			try
			{
				return getClass().getMethod("getPosition");
			}
			catch (NoSuchMethodException e)
			{
				return null;
			}
		}
		return null;
	}
	
	/**
	 * An offset is returned only when the direction fits: the write offset for -1 and the read
	 * offset for 1; otherwise the result is null. The reader class name wraps the input buffer,
	 * and any other name, including the writer class name, gets a new OutputStreamWriter on the
	 * output buffer.
	 */
	public Object onGet(String name)
	{
		Object o = null;
		
		if (name == "write_offset")
		{
			if (m_iActive == -1)
				o = m_boas.size();
		}
		else if (name == "read_offset")
		{
			if (m_iActive == 1)
				o = (int) (m_length - m_bias.available());
		}
		else if (name == InputStreamReader.class.getName())
			o = new InputStreamReader(m_bias);
		else
		{
			if (name == OutputStreamWriter.class.getName())
			{}
			o = new OutputStreamWriter(m_boas);
		}
		
		return o;
	}
	
	@Override
	protected CoreFacade.NotificationEvent generateEvent(Object ID)
	{
		// The arguments are the direction, the active buffer stream and a new reader or writer
		// wrapping that stream, in that order.
		Object[] Args = new Object[3];
		
		Args[0] = (Integer) m_iActive;
		Args[1] = (m_iActive == 1)? m_bias : m_boas;
		Args[2] = (m_iActive == 1)? onGet(InputStreamReader.class.getName()) 
								   : onGet(OutputStreamWriter.class.getName());
		return new CoreFacade.NotificationEvent(ID, Args);
	}
	
	public InputStreamReader getInputReader()
	{
		InputStreamReader reader = null;
		
		try 
		{
			// A reader is given only in the reading direction; otherwise the result is null.
			reader = (m_iActive == 1)? new InputStreamReader(m_bias) : null;
		} 
		catch (Exception e)
		{
			com.si.sk.ime.server.CLog.d("debug.exception", "600 Message = " + e.getMessage());
		}

		return reader;
	}

	public OutputStreamWriter getOutputWriter()
	{
		OutputStreamWriter writer = null;
		
		try
		{
			 // A writer is given only in the writing direction; otherwise the result is null.
			 writer = (m_iActive == -1)? new OutputStreamWriter(m_boas) : null;
		}
		catch(Exception e)
		{
			com.si.sk.ime.server.CLog.d("debug.exception", "601 Message = " + e.getMessage());
		}
		
		return writer;
	}
}
//-------------------------------------------------------------------------------------
