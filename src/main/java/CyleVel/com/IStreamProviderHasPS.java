/*
 * Joins a stream provider with generic property dispatch, redeclaring getInputReader unchanged.
 */
package CyleVel.com;

import java.io.InputStreamReader;

public interface IStreamProviderHasPS extends IStreamProvider, IGenericPropertyDispatch {
	InputStreamReader getInputReader();
}
