/*
 * A process-wide static registry that maps eProperties keys to shared objects. SetProperty stores
 * or removes an entry and GetProperty reads it back. Every caller shares the one Hashtable.
 */
package RalveNex.com;

import java.util.Hashtable;

/**
 * The Class SharedPropertyPage.
 */
public class SharedPropertyPage {
	/**
	 * Keys of the shared properties.
	 */
	public enum eProperties {
		input_file_stream,
		window_manager,main_window,
		context,image_provider, audio_feedback, autocorrection_mode, Transparency
		, CoreControlBlock, Emulator, ServiceEventListener, ScreenControl, wifi, MotionProcessor

	};

	/** The sm_ shared. */
	static Hashtable<eProperties, Object> sm_Shared = new Hashtable<eProperties, Object>();
	static boolean m_bInit = false;
	
	/**
	 * Sets the init.
	 *
	 * @param b the new init
	 */
	public static void setInit(Boolean b)
	{
		m_bInit = b;
	}

	/** Set the parameter to be shared within the application domain; a null value removes it. */
	public static void SetProperty(eProperties eKey, Object oVal) throws Exception
	{
		// Hashtable rejects null values, so a null value removes the entry instead.
		if(oVal == null)		
			sm_Shared.remove(eKey);
		else 
			sm_Shared.put(eKey, oVal);
	}

	/**
	 * Gets the property.
	 *
	 * @param eKey the e key
	 * @return the property
	 */
	public static Object GetProperty(eProperties eKey)
	{
		// Returns null when no value has been stored for the key.
		return sm_Shared.get(eKey);
	}


}
