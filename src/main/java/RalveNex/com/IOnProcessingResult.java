package RalveNex.com;

import CyleVel.com.CoreFacade;
import CyleVel.com.WordProcessingResult;

/**
 * The Interface IOnProcessingResult.
 */
public interface IOnProcessingResult {

	/**
	 * On eow.
	 *
	 * @param res the res
	 */
	void OnEow(WordProcessingResult res);

	/**
	 * On case.
	 *
	 * @param res the res
	 */
	void OnCase(WordProcessingResult res);
	
	/**
	 * On caps lock.
	 *
	 * @param res the res
	 */
	void OnCapsLock(WordProcessingResult res);

	/**
	 * On word complete.
	 * 
	 * @param res the res
	 */
	void OnWordComplete(WordProcessingResult res);

	/**
	 * Insert tab mark.
	 *
	 * @param res the res
	 */
	void InsertTabMark(WordProcessingResult res);

	/** Rewind */
	void OnRewind(WordProcessingResult res) throws CoreFacade.UnknownProcessingException;

	/**
	 * On special symbol.
	 *
	 * @param res the res
	 */
	void OnSpecialSymbol(WordProcessingResult res);

	/**
	 * On result backspace no wp.
	 *
	 * @param res the res
	 */
	void OnResultBackspaceNoWP(WordProcessingResult res);

	/**
	 * Use word.
	 */
	void OnUseWord();

	/**
	 * On result raw word no wp.
	 *
	 * @param res the res
	 */
	void OnResultRawWordNoWP(WordProcessingResult res);

	/**
	 * Query index.
	 *
	 * @return the int
	 */
	int QueryIndex();

	/**
	 * On result new word.
	 *
	 * @param res the res
	 */
	void OnResultNewWord(WordProcessingResult res);

	/**
	 * On result word found.
	 *
	 * @param res the res
	 */
	void OnResultWordFound(WordProcessingResult res);

	/**
	 * On result index changed.
	 *
	 * @param res the res
	 */
	void OnResultIndexChanged(WordProcessingResult res);

	/**
	 * On result next word predicted.
	 *
	 * @param res the res
	 */
	void onResultNextWordPredicted(WordProcessingResult res);

	/**
	 * On command.
	 *
	 * @param res the res
	 * @throws Exception the exception
	 */
	void OnCommand(WordProcessingResult res) throws Exception;

	/**
	 * On correction options.
	 *
	 * @param res the res
	 */
	void OnCorrectionOptions(WordProcessingResult res);

	/**
	 * On delete from dictionary.
	 *
	 * @param res the res
	 */
	void OnDeleteFromDictionary(WordProcessingResult res);

}
