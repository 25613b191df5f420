package TeltaVo.com;

/**
 * Both queries declare TeltaVoClient.SKRapidDataException; toRawRequest gives their XML form.
 */
public interface IMediaAccess extends IWantsRawRequest 
{
	/**
	 * initiates query to system for operating movie list 
	 */
	void movies()throws TeltaVoClient.SKRapidDataException;
	
	/**
	 * initiates query to system for operating artists
	 */
	void artists()throws TeltaVoClient.SKRapidDataException;
	
	
	
}
