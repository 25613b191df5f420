/*
 * Contract for the core loader. initCore and changeLingualSource are asynchronous calls whose
 * completion is tagged with the INIT_DONE and LANGUAGE_LOADED call IDs. isInitialized, isReady and
 * isRunning report the loader's state.
 */
package RalveNex.com;

import utils.reflected.AsyncCall;
import utils.reflected.ModelServiceProxy;

@ModelServiceProxy
/**
 * The Interface ICoreLoader.
 */
public interface ICoreLoader {
	
	/** The Constant INIT_DONE. */
	static final String INIT_DONE = "INITIALIZED.CONTINUE";
	
	/**
	 * Inits the core.
	 */
	@AsyncCall(callID=INIT_DONE)
	void initCore();	
	
	/** The Constant LANGUAGE_LOADED. */
	static final String LANGUAGE_LOADED = "LANGUAGE_LOADED";
	
	/**
	 * Change lingual source.
	 *
	 * @param _lang the lang
	 */
	@AsyncCall(callID=LANGUAGE_LOADED)
	void changeLingualSource(Language _lang);

	/**
	 * Checks if is initialized.
	 *
	 * @return true, if is initialized
	 */
	boolean isInitialized();
	
	/**
	 * Checks if is ready.
	 *
	 * @return true, if is ready
	 */
	boolean isReady();
	
	/**
	 * Checks if is running.
	 *
	 * @return true, if is running
	 */
	boolean isRunning();
}
