package com.si.sk.ime.server;

public interface IAdditionalTypeEventHandler
{
	/**
	 * endOfWord and pressedChar are boxed and may be null; symbol cannot be.
	 */
	void wordTerminated(Character endOfWord);
	void directSymbolSent(char symbol);
	void swipeCharNoSend(Character pressedChar);
	void back(boolean hasChars);
}
