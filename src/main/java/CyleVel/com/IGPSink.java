package CyleVel.com;

/**
 * Receives events from an IFiresEvent source. Fire collects the return value.
 */
public interface IGPSink {
	/**
	 * 
	 * @param e notification
	 * @return Object
	 */
	public  Object Fired(CoreFacade.NotificationEvent e);
}
