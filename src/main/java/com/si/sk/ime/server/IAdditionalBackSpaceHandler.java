package com.si.sk.ime.server;

import java.util.List;

public interface IAdditionalBackSpaceHandler
{
	/**
	 * Receives the current composition and magic strings on backspace.
	 */
	boolean backspace(boolean bPasswordField, String compositionInfo, List<String> listMagicStrings);
}
