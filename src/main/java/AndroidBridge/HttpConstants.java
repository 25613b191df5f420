package AndroidBridge;

/**
 * Key strings for grants responses. Values must match the response field names exactly.
 */
public class HttpConstants {

	/**
	 * util class holding key values for grants responses
	 * 
	 */
	static public class GRANTS_RESPONSE_CONSTANTS
	{
		/**
		 * pump frequency id
		 */
		public static final String PUMP_FREQ_ID = "pump_freq";

		/**
		 * restriction id
		 */
		public static final String RESTRICTION_ID = "grants_restrict";

		/**
		 * restrictions duration
		 */
		public static final String GRANTS_DURATION_ID = "grants_dur";

		/**
		 * message or command id
		 */
		public static final String MESSAGE_COMMAND_ID = "message";

		/**
		 * rendering id
		 */
		public static final String RENDERING_ATTRIBUTE_ID = "rendering";

		/**
		 * url for rendering data
		 */
		public static final String RENDERING_URL = "url";

		/**
		 * text data for rendering
		 */
		public static final String RENDERING_TEXT = "text";

		/**
		 * html data for rendering
		 */
		public static final String RENDERING_HTML = "html";
		
		/**
		 * Ordinal of grant
		 */
		public static final String ORDINAL = "lup_id";
		
		/**
		 * Keys read from grants responses for the expiry action and the grant's initial time and
		 * tick.
		 */
		public static final String EXPIRATION_ACTION_ID = "on_expire";
		public static final String INITIAL_TIME = "grants_itime";
		public static final String INITIAL_TICK = "grants_itick";
	}

}
