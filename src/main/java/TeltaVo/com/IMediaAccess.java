package TeltaVo.com;

/**
 * Both queries declare TeltaVo_2.SKRapidDataException; toRawRequest gives their XML form.
 */
public interface IMediaAccess extends IWantsRawRequest 
{
	/**
	 * initiates query to system for operating movie list 
	 */
	void movies()throws TeltaVo_2.SKRapidDataException;
	
	/**
	 * initiates query to system for operating artists
	 */
	void artists()throws TeltaVo_2.SKRapidDataException;
	
	
	
}
