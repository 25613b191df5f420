/*
 * Reads display metrics through the WindowManager of a Context, at construction and again on
 * update(), and keeps physical width and height in inches, density values and a dpi-based scale.
 * Init also stores the window manager in SharedPropertyPage and writes pixel height, width and
 * pixel diagonal into UrgentSharedData, which isLandscapeOrient reads back. The constructor is
 * private and marked @creator, so instances come from the injection framework. getInstance asks
 * ConfigModel for that object and returns null if the lookup throws.
 */
package com.si.sk.ime.server;

import RalveNex.com.SharedPropertyPage;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import utils.reflected.Called;
import utils.reflected.ConfigModel;
import utils.reflected.InjectableClerk;
import utils.reflected.creator;

@InjectableClerk(workerID = ApplicationConfigData.InjectedWorkers.CLERK_DISPLAY)
public class CDisplay implements IDisplay
{
	public static final int ORIENTATION_90 = 3; 
	public static final int ORIENTATION_270 = 1;
	
	public float		m_sizeX_inInc	= 1.f;
	public float		m_sizeY_inInc	= 1.f;
	
	public float 		width_inPixels = 1.f;
	
	WindowManager m_wManager;
	
	@Override
	@Called(callID = ApplicationConfigData.Calls.Display.update)
	public void update() 
	{
		// Re-reads metrics with the Context saved by the last Init.
		Init( m_ctx );
	}
	

	float m_fScale = 1.f;
	Context m_ctx;
	
	DisplayMetrics m_metric;
	
	@creator( configProperties = com.si.sk.ime.server.ApplicationConfigData.PROPERTY_CONTEXT)
	private CDisplay( Context ctx)
	{
		Init( ctx );
	}
	
	@Called(callID=ApplicationConfigData.Calls.Display.getResolution)
	public  float getAverageResolution() 
	{
			
		
			// STANDARD_SCALE divides the dpi-based scale from Init, and the smaller of that and
			// the system density wins. For example, xdpi = ydpi = 400 gives scale 4, 4 / 1.6 =
			// 2.5, and with density 2.625 the result is 2.5.
			float real_proportion = m_fScale / STANDARD_SCALE;
			return Math.min(m_fDensity, real_proportion) ;
	}
	
	public float getScale() 
	{
		return m_fScale;
	}

	@Called( callID = "size_inch" )
	float getDisplayDiagInc()
	{
		return getDiagInch();
	}
	
	public static CDisplay getInstance()
	{
		try {
			return 
			ConfigModel.getModelObjectRef(CDisplay.class).get();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	boolean isLandscapeOrient()
	{
		// Uses the shared values written by the most recent Init, not this object's fields.
		return UrgentSharedData.sm_iDisplayHeight < UrgentSharedData.sm_iDisplayWidth;
	}
	
	private float m_fProportionX = 1.f;
	private float m_fProportionY = 1.f;
	private static final float STANDARD_SCALE = 1.6f;
	float 		m_fDensity = 1.f;
	int 		m_idensityDpi = 0;
	
	float		m_widthInch = 0.f;
	float		m_heightInc = 0.f;
	
	void Init( Context ctx )
	{
		m_ctx = ctx;
		// Only a fallback: when a window manager is found, the scale is replaced below by the
		// geometric mean of xdpi/100 and ydpi/100.
		m_fScale = ctx.getResources().getDisplayMetrics().density;
		
		m_wManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		
		try
		{
			// A failure here is only logged; the metrics are still gathered.
			SharedPropertyPage.SetProperty( SharedPropertyPage.eProperties.window_manager , m_wManager );
		}
		catch(Exception e)
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG )
			{
				CLog.d("debug.exception", "437 Message = " +  e.getMessage());
			}
		}
		if( m_wManager != null )
		{
		    m_metric = new DisplayMetrics();
		    m_wManager.getDefaultDisplay().getMetrics(m_metric);
		    width_inPixels = m_metric.widthPixels;
		    
		    // Pixels over dots per inch: 1080 pixels at 400 xdpi is 2.7 inches.
		    m_sizeX_inInc = m_metric.widthPixels / m_metric.xdpi;
			m_sizeY_inInc = m_metric.heightPixels / m_metric.ydpi;
			
			m_fProportionX = m_metric.xdpi / 100.f;
			m_fProportionY = m_metric.ydpi / 100.f;
			
			m_fDensity = m_metric.density;
			m_idensityDpi = m_metric.densityDpi;
			
			m_fScale =  (float)Math.sqrt((double)(m_fProportionX*m_fProportionY));
			if(CoreFacade.DEBUG_PRINT.USE_LOG )
			{
				CLog.d("debug.loading", "d>DM density = " + Float.toString(m_metric.density) + 
	                ", densityDPI = " + Integer.toString(m_metric.densityDpi)  +
	                ", xDPI = " + Float.toString(m_metric.xdpi) +
	                ", yDPI = " + Float.toString(m_metric.ydpi) +
	                ", size = " + Integer.toString(m_metric.widthPixels) + " x " +
	                		      Integer.toString(m_metric.heightPixels) +                           
	                "  m_sizeX_inPix = " + Float.toString(m_sizeX_inInc) + 
	                "  m_sizeY_inPix = " + Float.toString(m_sizeY_inInc)
	                );
			}
		}
		
		Display dsp = m_wManager.getDefaultDisplay();
		
		dsp.getHeight();
		UrgentSharedData.sm_iDisplayHeight = dsp.getHeight();
		UrgentSharedData.sm_iDisplayWidth  = dsp.getWidth();
		
		// Diagonal in pixels: 1080 by 1920 gives about 2203.
		UrgentSharedData.sm_iScreenDiag = Math.sqrt( UrgentSharedData.sm_iDisplayHeight * 
				                UrgentSharedData.sm_iDisplayHeight + 
				                UrgentSharedData.sm_iDisplayWidth * 
				                UrgentSharedData.sm_iDisplayWidth );
	}

	@Override
	public float getResolution()
	{
		return getAverageResolution();
	}

	@Override
	public float getWidthInch() 
	{
		return m_sizeX_inInc;
	}
	
	@Override
	public float getHeightInch() 
	{
		return m_sizeY_inInc;
	}

	@Override
	public float getDiagInch() 
	{
		// 1080 by 1920 pixels at 400 dpi both ways gives 2.7 and 4.8 inches, a diagonal of about
		// 5.51 inches.
		return (float) Math.hypot(m_sizeX_inInc, m_sizeY_inInc);
	}

}
