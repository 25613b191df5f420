package InputMethod.api.thirdparty.com;

import sk.tools.connect.IUnknown;

public interface IMessageDispatcher extends IUnknown {
	/**
	 * These are compile-time constants and are inlined into callers, so changing one means
	 * recompiling every user.
	 */
	public final static int INTERNAL_EXCEPTION=0;
	public final static int PARSE_CONFIG_ERROR=0;
	public final static int NO_PARSER=0;
	public final static int ERROR_SHIFT=2;
	
	/**
	 * This method is used to get the type of the messages that this
	 * dispatcher supports
	 * 
	 * @return String, the type of the messages that this dispatcher
	 *         supports
	 */
	public String getSupportedMessageType();
	public int Dispatch(String msg);
	/**
	 * Nested classes in an interface are implicitly public and static.
	 */
	class WELL_KNOWN_DESTINATIONS{
	    public static final String ADVERTISEMENT_URL="SkMessaging.advertisement.url";
		public static final String GRANTS_COMMAND="SkMessaging.remote_control.command";
	}
	
}
