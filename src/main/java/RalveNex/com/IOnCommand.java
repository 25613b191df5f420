package RalveNex.com;

import CyleVel.com.WordProcessingResult;

/**
 * The Interface IOnCommand.
 */
public interface IOnCommand {

	/**
	 * Exec mode keys.
	 *
	 * @param res the res
	 */
	void ExecModeKeys(WordProcessingResult res);
	
	/**
	 * Tab mark.
	 *
	 * @param res the res
	 */
	void TabMark(WordProcessingResult res);
	
	/**
	 * Exec default mode.
	 *
	 * @param res the res
	 */
	void ExecDefaultMode(WordProcessingResult res);

	
}
