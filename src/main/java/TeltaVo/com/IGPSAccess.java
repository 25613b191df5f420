package TeltaVo.com;

/**
 * Inherits toRawRequest, so these queries can also be composed as XML.
 */
public interface IGPSAccess extends IWantsRawRequest 
{
	/**
	 * requests civilized street representation of the currently selected place 
	 */
	void street();
	
	/**
	 * requests the city where the place is within 
	 */
	void city();
}
