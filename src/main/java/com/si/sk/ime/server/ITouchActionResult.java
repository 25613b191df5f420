/*
 * Touch action results: paired Down and Up handlers for the dot, comma, symbols, next-special,
 * big-small, Enter, Backspace and Shift bars. It also covers cancellation, input connection
 * access, case handling, word termination with a symbol, and stopping or removing processing.
 */
package com.si.sk.ime.server;

import android.view.inputmethod.InputConnection;

public interface ITouchActionResult {
	boolean isWPNeeded();
	void cancelAction();
	InputConnection getCurrentInputConnection();
	void handleCaseChangeAsynch();
	void terminateWordWithThisSymbol(Character character);
	void DotBarDown();
	void DotBarUp();
	void CommaBarDown();
	void CommaBarUp();
	void SymbolsBarDown();
	void SymbolsBarUp();
	void NextSpecialBarDown();
	void NextSpecialBarUp();
	void BigSmallBarDown();
	void BigSmallBarUp();
	void EnterBarUp();
	void EnterBarDown();
	void BackspaceUp();
	void BackspaceDown();
	void PreventGrabbing();
	void removeAllProcessing();
	void stopContinousAction();
	void ShiftBarUp();
	void ShiftBarDown();
	void DotUp();
	void DotDown();
}
