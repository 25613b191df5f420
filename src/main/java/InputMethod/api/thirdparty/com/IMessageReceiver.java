package InputMethod.api.thirdparty.com;

import sk.tools.connect.IUnknown;

public interface IMessageReceiver<T> extends IUnknown {
	/**
	 * Returns the typed handler, which is a DefaultHandler for IXmlMessageReceiver.
	 */
	public T getReceiver();
	public void end();
	public String getAttendedEnvelop(); /*
										 * This field must denote a envelop-name.
										 * You can for example use your own field
										 * like "service xy..": Receivers
										 * registered in a msgSlot with common
										 * envelop-name get disconnected together
										 * in permanent receivership module.
										 */
	public final static int MESSAGE_PARSE_ERROR=0;
	/**
	 * This is inlined into callers at compile time, like the other constants here.
	 */
	public final static int ERROR_SHIFT=4;
}
