package TeltaVo.com;

/**
 * property accepts any Object, but its value must fit the named property's type definition.
 */
public interface IHandledMessageResult extends IWantsRawRequest
{
	
	/** sets the property of the data instance.
	 * 
	 * @param sName - the full name of the property 
	 * @param sVal - value of the property that follows pattern compatible with the 
	 *  given property type definition.  
	 */
	void property ( String sName, Object sVal );
	
	/**	
	 * specifies whatever message has been handled 
	 * @param bHandled propagation allowed 
	 */
	void handled( boolean bHandled );
}
