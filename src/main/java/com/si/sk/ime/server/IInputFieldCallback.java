/*
 * Input field callbacks for selecting, locking, deleting or raising words, setting mouse mode, and
 * terminating or resetting processing.
 */
package com.si.sk.ime.server;

public interface IInputFieldCallback {
void    wordSelected(String sSelectedWord) ;
void	setLockWord(String sSelectedWord);
String	getCurrentWord();
void	setLockDefaultWord();
void	mouseMode(int iMode);
void	terminate();
void 	deleteCurrentWord();
void 	resetProcessing();
void 	deleteThisWord(String sWord);
void 	riseWord2Top(String sWord);

}
