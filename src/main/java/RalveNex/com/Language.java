/*
 * Describes one language content bundle as an ILanguage. Its content, graphics and symbol-map
 * paths are derived from a root plus the language ID. Init derives those paths, loads the flag
 * bitmap through the shared image provider, then SAX-parses "passport.xml" into the CDetails
 * key/value table. Each failure is logged and swallowed, so the object stays usable with a null
 * flag or an empty details table.
 */
package RalveNex.com;

import CyleVel.com.CoreFacade;
import CyleVel.com.ILanguage;
import CyleVel.com.IProgress;

import android.graphics.Bitmap;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.UrgentSharedData;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class Language.
 */

public class Language extends DefaultHandler implements ILanguage  {
	
	/** The sm_ root. */
	public static final String sm_Root = "content/";
	
	/** The sm_ graphics. */
	public static final String sm_Graphics = "/rendering/";
	
	/** The sm_ settinfgs file. */
	public static final String sm_SettinfgsFile = "/symbolMap.xml";
	
	
	/** The m_s locale. */
	public String sm_Locale = "LATINE";
	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {return m_sID;}
	
	/** The m_s id. */
	public String m_sID = "US";
	
	/** The m_ b mp flag. */
	public Bitmap m_bmpFlag = null;
	// Content path
	/**
	 * Gets the content path.
	 *
	 * @return the content path
	 */
	public String getContentPath() { return m_sContentPath;}
	/**
	 * Gets the symbol path.
	 *
	 * @return the symbol path
	 */
	public String getSymbolPath() { return m_sSymbolMap;}
	
	/** The m_IProgress. */
	public IProgress m_IProgress;	
	
	/* (non-Javadoc)
	 * @see CyleVel.com.ILanguage#getProgressSink()
	 */
	@Override
	public IProgress getProgressSink() {
		return m_IProgress;
	}
	
	/** The m_s content path. */
	public String m_sContentPath;
	
	/** The m_s graphics path. */
	public String m_sGraphicsPath;
	
	/** The m_s symbol map. */
	public String m_sSymbolMap;
	
	/**
	 * The Class CDetails.
	 */
	public class CDetails {
		
		/** The m_ specs. */
		public Hashtable<String, String> m_Specs;
		
		/**
		 * Instantiates a new c details.
		 */
		public CDetails()
		{
			m_Specs = new Hashtable<String, String>();
		}
	}

	/**
	 * Instantiates a new language.
	 *
	 * @param sID the s id
	 * @param Root the root
	 */
	protected  Language(String sID, String Root)
	{
		// This constructor only derives paths from the given root; it never loads the flag or the
		// passport details. For example, Root "x/" with ID "FR" gives "x/FR", "x/FR/rendering/"
		// and "x/FR/symbolMap.xml".
		m_sID = sID;				
		m_sContentPath = Root + m_sID;
		m_sGraphicsPath = Root + m_sID +sm_Graphics; 		
		m_sSymbolMap  = Root + m_sID + sm_SettinfgsFile;
	}
	
	/** The m_ details. */
	CDetails m_Details = new CDetails();
	
	/**
	 * Gets the image.
	 *
	 * @param sKey the s key
	 * @return the image
	 */
	public Bitmap getImage(String sKey)
	{
		Bitmap bmpRes = null;
		try {
			// The image is read from "<content path>/graphics/<key>", and the flag file is loaded
			// again before the method returns.
			UrgentSharedData.ResourceAccess.sm_IImageProvider.LoadFile(m_sContentPath + "/graphics/" + sKey);
			bmpRes = (Bitmap)UrgentSharedData.ResourceAccess.sm_IImageProvider.getImage();
			UrgentSharedData.ResourceAccess.sm_IImageProvider.LoadFile(m_sContentPath +"/graphics/flag.png");
		} catch (Exception e) {

			// On any failure the result stays null.
			CLog.e("kelso", "getImage() EXEPTION!!!="+e.getMessage());
		}
		return bmpRes;
	}
	public Language(String _sID )
	{
		// A null ID skips Init, leaving ID "US" and all three paths null.
		if(_sID != null)
			Init(_sID);
	}
	protected void Init(String _sID)
	{	
		m_sID = _sID;	
		// With ID "US" this gives "content/US", "content/US/rendering/" and
		// "content/US/symbolMap.xml".
		m_sContentPath = sm_Root + m_sID;
		m_sGraphicsPath = sm_Root + m_sID + sm_Graphics;
		m_sSymbolMap = sm_Root + m_sID + sm_SettinfgsFile;
		try
		{	
			// The flag and the details are loaded in separate try blocks, so a missing flag leaves
			// m_bmpFlag null and the details still load.
			UrgentSharedData.ResourceAccess.sm_IImageProvider.LoadFile(m_sContentPath + "/graphics/flag.png");
			m_bmpFlag = (Bitmap)UrgentSharedData.ResourceAccess.sm_IImageProvider.getImage();
		} catch (Exception e) {
			CLog.d("debug.exception", "539 Message = "+e.getMessage());			
		}
		try
		{
			LoadDetails();
		} catch (Exception e) {
			CLog.d("debug.exception", "540 Message = "+e.getMessage());
		}
		
	}
	
	/**
	 * The Class CHandlePassport.
	 */
	class CHandlePassport	extends DefaultHandler
	{
		
		/** The m_ builder. */
		StringBuilder m_Builder = new StringBuilder();
		
		/**
		 * Instantiates a new c handle passport.
		 */
		public CHandlePassport()
		{}
		
		/** The m_i depth. */
		int m_iDepth  = 0;
		
		/** The m_s current. */
		String m_sCurrent = null;
		/**
		 * Uses the qualified name when the parser reports no local name. m_iDepth is only ever
		 * incremented, so only the first element read, the root, is skipped. The buffer is cleared
		 * at every start tag, so it holds only the text read since the most recent start.
		 */
		public void startElement(String uri, String sLocal, String sCannonic, Attributes attr)
		{
			if(sLocal == null || sLocal.length() ==0)
				sLocal = sCannonic;						
			m_Builder.setLength(0);			
			// The root element carries no detail of its own
			if(m_iDepth++ == 0)
			{
				m_sCurrent = null;
				return;
			}
			m_sCurrent = sLocal;						
		}

		/**
		 * Text can arrive in several chunks for one element, so the chunks are appended rather
		 * than assigned.
		 */
		public void characters(char[] arr, int iStart, int iCount)
		{
			m_Builder.append(arr,iStart, iCount);
		}
		public void endElement(String uri, String sLocal, String sCannonic)
		{
			// m_sCurrent is cleared after each store, so only the innermost element is recorded.
			// For <a><b>y</b></a> the table gets b=y, and the closing </a> stores nothing.
			if(m_sCurrent != null)
			{
				if(sLocal != null)
					if(sLocal.length()==0)
					{}
				String sContent = m_Builder.toString();
				// A repeated tag name overwrites the earlier value in the table.
				m_Details.m_Specs.put(m_sCurrent, sContent);
				CLog.d("debug.lang", CoreFacade.DEBUG_PRINT.Format("%s=%s",m_sCurrent, sContent));
				m_sCurrent = null;
			}
		}

	}
	
	/**
	 * Load details.
	 */
	void LoadDetails()
	{
		InputStream is = null; 
		try
		{
			// The passport is read from "<content path>/passport.xml" through the shared stream
			// provider.
			String sDir = m_sContentPath + "/passport.xml"; 
			CLog.d("debug.lang", CoreFacade.DEBUG_PRINT.Format("Load details "));
			is = UrgentSharedData.ResourceAccess.sm_IStreamProvider.URLInputStream(sDir);
			CLog.d("debug.lang", CoreFacade.DEBUG_PRINT.Format("dir=%s=%s",sDir,  String.valueOf(is)));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Keep the parser from resolving external entities where the parser supports it
			try {
				// setFeature throws on parsers that do not support a feature; that failure is
				// ignored and parsing still goes ahead.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e1) {
			}
			SAXParser parser = spf.newSAXParser();
			CHandlePassport ANDHandler = new CHandlePassport();
			// CHandlePassport is an inner class, so the parse fills this Language's m_Details
			// directly.
			parser.parse(is, ANDHandler);
		} catch (Exception e) {
			CLog.d("debug.exception", "541 Message = "+e.getMessage());
			CLog.d("debug.lang", CoreFacade.DEBUG_PRINT.Format("Exception parsing %s",e.getMessage()));

		};
		// If the stream was never opened, is is null and the resulting exception is caught and
		// logged.
		try {is.close();} 		
		catch (Exception e) {
			CLog.d("debug.exception", "542 Message = "+e.getMessage());
		;};
				
	}
	
	/**
	 * Gets the details.
	 *
	 * @return the details
	 */
	public CDetails getDetails()
	{	CLog.d("debug.lang", "getDetails()="+ m_Details);
		// Returns the live details object, so the caller sees and shares its table.
		return m_Details;
	}

	/* (non-Javadoc)
	 * @see CyleVel.com.ILanguage#getContentType()
	 */
	@Override
	public int getContentType() {
		// A Language reports content type -1, while Personal reports 2.
		return -1;
	}
}
