/*
 * Event-firing stream provider base; dispose does nothing unless a subclass overrides it.
 */
package CyleVel.com;

public abstract class GenericStreamProvider extends FiresEvents implements
		IStreamProviderHasPS {

	public void dispose() throws Exception{
		
	}
	
	
}
