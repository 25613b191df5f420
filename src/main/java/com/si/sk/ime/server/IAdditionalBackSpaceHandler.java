package com.si.sk.ime.server;

import java.util.List;

public interface IAdditionalBackSpaceHandler
{
	/**
	 * Receives the current strChava and magic strings on backspace.
	 */
	boolean backspace(boolean bDoIt, String strChava, List<String> listMagicStrings);
}
