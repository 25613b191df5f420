/*
 * Holds one Android Bitmap at a time: a blank image from GenerateImage, one decoded from a path
 * opened through IFSAccess, or one decoded from a caller's stream. getImage returns whichever was
 * set last.
 */
package AndroidBridge;

import CyleVel.com.IFSAccess;
import CyleVel.com.IImageProvider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.si.sk.ime.server.CLog;

import java.io.InputStream;
import java.io.OutputStream;

public class AndroidImageProvider  implements IImageProvider{

	Bitmap m_bmp;
	IFSAccess m_fsAccess;
	
	protected AndroidImageProvider(IFSAccess fs)
	{
		m_fsAccess = fs;
	}
	
	@Override
	public Object GenerateImage(int iWidth, int iHeight) {
		// ARGB_8888 uses 4 bytes per pixel, so a 100 x 50 image takes 20000 bytes.
		m_bmp  = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		
		return m_bmp;
	}

	public static AndroidImageProvider getInstance(IFSAccess fs)
	{
		return  new AndroidImageProvider(fs);
	}
	
	
	
	@Override
	public Object getImage() {
		return m_bmp;
	}


	@Override
	public void LoadFile(String strf) throws Exception {
		// Opened outside the try, so a failure to open the path propagates to the caller.
		InputStream is = m_fsAccess.URLInputStream(strf);
		try
		{
			// BitmapFactory.decodeStream returns null for data it cannot decode, leaving getImage
			// null.
			m_bmp = BitmapFactory.decodeStream(is);
		}
		catch (Exception ex)
		{
			CLog.e("debug.exception" ,"23 Message = "+ex.getMessage());
			CLog.e("debug.loading", "Exception>loading image "  + strf);
		}
		
	}

	@Override
	public void LoadStream(InputStream istream) throws Exception {
		// The caller's stream is closed after decoding; close errors are only logged.
		m_bmp = BitmapFactory.decodeStream(istream);
		try {
			istream.close();
		} catch (Exception e) {
			CLog.d("debug.exception", "24 Message = "+e.getMessage());
		}

	}

	@Override
	public void PersistFile(String sFile) throws Exception {
		
		
	}

	@Override
	public void PersistStream(OutputStream os) throws Exception {
		throw new Exception("Not Implemented");
	}

	@Override
	public void setCompression(String compression) {
	}


	

	
}
