/*
 * Maps path strings onto app storage for IFSAccessExt. Reads first try a file under the root
 * directory, or the private files directory for paths with no folder. If that fails, the
 * same-named asset is copied to that location and the copy is opened. Writes delete and recreate
 * the target file. Zip archives live under the root directory, and a missing archive is extracted
 * from assets first. URLInputStream and openArchiveRead are serialized on m_syncAccess.
 */
package AndroidBridge;

import RalveNex.com.SharedPropertyPage;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.text.TextUtils;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.SKApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class StreamProvider implements IFSAccessExt {

	private Context m_ctx;
	/**
	 * When false, URLInputStream skips the local file and copies the asset again, which replaces
	 * any local file at that path.
	 */
	public boolean m_bTryFileFirst = true;
	Object m_syncAccess = new Object();

	public static final String APPLICATION_FOLDER = "/sk_keyboard/";
	public static final String CONTENT_FOLDER = "/sk_keyboard/content/";

	ArrayList<File> m_dirs = new ArrayList<File>();
	String m_sFileRemain = "";

	@Override
	public InputStream URLInputStream(String s) throws IOException {
		
		synchronized (m_syncAccess) {

			InputStream IStreamResult = null;
			String strRoot = SKApplication.getInstance().getRootDirectory();
			S_Path path = new S_Path(s);

			if (m_bTryFileFirst) {
				CLog.d("debug.FSA", "from " + path);
				IStreamResult = OpenStream(path, strRoot);
			}

			if (IStreamResult == null) {
				CLog.d("debug.dictionary.load", "From resource");
				// Reached when local lookup is disabled or the local open returned null.
				IStreamResult = CreateFromResourceAndOpen(path);
			}

			return IStreamResult;
		}
	}

	protected InputStream CreateFromResourceAndOpen(S_Path path) {
		// The 128000-byte buffer grows to the asset's available() size, capped at 200000. For
		// example, 150000 available gives a 150000-byte buffer, and 500000 gives 200000; larger
		// assets are copied over several reads.
		byte[] arrMediateBuffer = new byte[128000];
		// The context is taken lazily from the shared property page when the constructor left it
		// null.
		if (m_ctx == null)
			m_ctx = (Context) SharedPropertyPage
					.GetProperty(SharedPropertyPage.eProperties.context);

		try {
			// The destination is recreated, deleting any old file, before the asset is opened.
			FileOutputStream fos = buildCreatePath(path);
			if (fos == null)
				return null;

			// The asset is looked up by the original full path, with no separator conversion.
			InputStream fis = m_ctx.getAssets().open(path.m_sFullPath);
			int nAvail = fis.available();
			if (nAvail > 200000)
				nAvail = 200000;

			if (nAvail > arrMediateBuffer.length)
				arrMediateBuffer = new byte[nAvail];

			int iRead = 0;
			int iCount = 0;
			try {
				while ((iRead = fis.read(arrMediateBuffer)) > 0) {
					if (fos != null) {
						fos.write(arrMediateBuffer, 0, iRead);
						iCount += iRead;
					}
				}
			} catch (Exception ex) {
				CLog.d("debug.exception" ,"45 Message = "+ex.getMessage());
				fis.close();
				fos.close();
			}
			fos.flush();
			fos.close();
			fis.close();
		} catch (Exception ex) {
			CLog.d("debug.exception" ,"46 Message = "+ex.getMessage());
			return null;
		}

		System.gc();

		// The caller receives a file stream on the copy, opened the same way as a local read.
		return OpenStream(path,
				SKApplication.getInstance().getRootDirectory());
	}

	/**
	 * Never throws; any failure is logged and gives null.
	 */
	InputStream OpenStream(S_Path path, String strRoot) {

		InputStream stream = null;
		try {
			
			/**
			 * handle case when 
			 * read path starts with content/.. 
			 */
			if (!TextUtils.isEmpty(path.m_sDir) && path.m_sDir.startsWith("content/")) {
				String externalStoragePath = AndroidBridge.utils.load_persist.pref.AppContextHolder.get().getRootDirectory();
				String absoluteExternalStoragePath = externalStoragePath + path.m_sDir;
				File dirToCreate = new File(absoluteExternalStoragePath);
				
				File fileToRead = new File(absoluteExternalStoragePath, path.m_sFile);
				CLog.d("debug.dictionary.load"," content/ Open for read=" + fileToRead.getAbsolutePath());
				if (fileToRead.exists()) {
					return new FileInputStream(fileToRead);
				}
			}

			// A path with no folder part, such as "words.dat", is read from the app's private
			// files.
			if (path.m_sDir == null)
				stream = m_ctx.openFileInput(path.m_sFile);
			else {
				// The directory is created if missing, even on a read.
				File dir = TryToBuildPath(path);
				File f = new File(dir, path.m_sFile);

				stream = new FileInputStream(f);
				if (f.getPath().contains("personal"))
					CLog.d("debug.dictionary.load", "Open for read=" + f.getAbsolutePath() + "size=" + Integer.toString((int) f.length()));
			}

		} catch (Exception ex) {

			CLog.d("debug.exception" ,"47 Message = "+ex.getMessage());
			stream = null;
		}
		return stream;

	}

	protected FileOutputStream buildCreatePath(S_Path path) {

		FileOutputStream stream = null;
		File dir = null;

		dir = TryToBuildPath(path);

		try {

			File f = new File(dir, path.m_sFile);
			if (f.getPath().contains("personal"))
				CLog.d("debug.dictionary.load", "Open for write=" +  f.getAbsolutePath() + " exists=" + Boolean.toString(f.exists()));
			// Deleting first means the returned stream always starts on an empty file.
			if (f.exists()) {
				f.delete();
			}

			stream = new FileOutputStream(f);
		} catch (Exception ex) {
			CLog.d("debug.exception" ,"48 Message = "+ex.getMessage());
			stream = null;
		}
		return stream;
	}

	/**
	 * Set false on each TryToBuildPath call and true only when that call created the directory.
	 */
	boolean m_bSucess;

	public File TryToBuildPath(S_Path path) {

		File f = null;
		String sPath = path.m_sDir;
		try {

			m_bSucess = false;

			// For "dict/user.bin" this is the root directory plus "dict/"; with no folder it is
			// the private files directory.
			String sFullPath = sPath == null ? m_ctx.getFilesDir().getAbsolutePath()
					: AndroidBridge.utils.load_persist.pref.AppContextHolder.get()
					.getRootDirectory()
					+ sPath + "/";
			f = new File(sFullPath);
			if (!f.exists())
				m_bSucess = f.mkdirs();

		} catch (Exception ex) {
			CLog.d("debug.exception" ,"49 Message = "+ex.getMessage());
		}
		return f;
	}

	/**
	 * Not synchronized, and returns null instead of throwing when the file cannot be created.
	 */
	@Override
	public OutputStream URLOutputStream(String s) throws IOException {
		FileOutputStream stream = null;
		try {

			S_Path path = new S_Path(s);

			stream = buildCreatePath(path);

		} catch (Exception ex) {
			CLog.d("debug.exception" ,"50 Message = "+ex.getMessage());
		}

		return stream;
	}

	@Override
	public void searchLocallyFirst(boolean b) {
		m_bTryFileFirst = b;
	}

	@Override
	public boolean tryLocalFirst(boolean bIsIt) {
		return false;
	}

	class S_Path {
		public S_Path(String s) {
			m_sFullPath = s;
			String s1 = s.replace('\\', '/');
			int iSep = s1.lastIndexOf("/");
			m_sFile = s1;
			if (iSep > 0) {
				m_sDir = s1.substring(0, iSep);
				m_sFile = s1.substring(iSep + 1);
				m_arrDirectories = m_sDir.split("/");
			}
		}

		/**
		 * Chains the segments into one File and calls mkdir on the last level only, so it succeeds
		 * only when the parent directories already exist.
		 */
		public boolean validate() {

			int len = m_arrDirectories.length;
			File f = null;
			for (int i = 0; i < len; i++) {
				if (f == null) {
					f = new File(m_arrDirectories[i]);
				} else {
					f = new File(f, m_arrDirectories[i]);
				}
			}

			return f != null ? f.mkdir() : true;

		}

		public String m_sFullPath;
		public String m_sFile;
		public String m_sDir;
		public String[] m_arrDirectories;
	}

	public StreamProvider(Context ctx) {
		CLog.d("debug.stream", CoreFacade.DEBUG_PRINT.Format("StreamProvider -- constructor = [%d]", Integer.valueOf(this.hashCode())));
		m_ctx = ctx;
	}

	/**
	 * Resolved under the root directory; the ZipFile is opened only if the file exists or was just
	 * extracted, and null is returned otherwise.
	 */
	@Override
	public ZipFile openArchiveRead(String fileName) {
		ZipFile file = null;
		synchronized(m_syncAccess) {
			String externalStoragePath = AndroidBridge.utils.load_persist.pref.AppContextHolder.get()
					.getRootDirectory();
			File fRoot = new File(externalStoragePath);
			File fTarget = new File(fRoot, fileName);
			boolean bRead = false;
			if (fTarget.exists()) {
				bRead = true;
			} else {
				/*
				 * when the content file is not present on external
				 * storage load it on the fly.
				 */
				bRead = loadContentAssets(fileName, fTarget);
			}
			
			if (bRead) {
				try {
					file = new ZipFile(fTarget.getAbsoluteFile());
				} catch (ZipException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return file;
	}
	
	/**
	 * Creates the parent directories and copies the asset in 16384-byte chunks; returns true only
	 * after the whole copy completes.
	 */
	private boolean loadContentAssets(String assetName, File target) {
		InputStream is = null;
		try {
			is = m_ctx.getAssets().open(assetName);
			
			String strDir = target.getAbsoluteFile().getParent();
			File fDir = new File(strDir);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
			
			FileOutputStream fos = new FileOutputStream(target);
			
			byte[] buffer = new  byte[16384];
			int read  = 0;
			int total = 0;
			while((read = is.read(buffer)) > 0) {
				fos.write(buffer, 0, read);
				total += read;
			}
			fos.close();
			
			return true;
		} catch(IOException e) {
			if(is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			e.printStackTrace();
		}
		
		
		return false;
	}

	/**
	 * Opening a FileOutputStream truncates any existing archive; null is returned if the file
	 * cannot be created.
	 */
	@Override
	public ZipOutputStream openArchiveWrite(String mainDict) {
		ZipOutputStream stream = null;
		String externalStoragePath = AndroidBridge.utils.load_persist.pref.AppContextHolder.get()
				.getRootDirectory();
		File fRoot = new File(externalStoragePath);
		File fTarget = new File(fRoot, mainDict);
		S_Path path = new S_Path(fTarget.getAbsolutePath());
		path.validate();
		try {
			stream = new ZipOutputStream(new FileOutputStream(fTarget));
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		
		return stream;
	}

	/**
	 * Resolves under the root directory without checking or creating anything.
	 */
	@Override
	public File folder(String contentPath) {
		return new File(new File(AndroidBridge.utils.load_persist.pref.AppContextHolder.get()
					.getRootDirectory()), contentPath);
	}

}
