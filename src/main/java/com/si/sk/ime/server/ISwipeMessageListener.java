/*
 * IUnknown listener for swipe word fragments, deletions of a fragment's end character, and cleanup
 * with a selection list.
 */
package com.si.sk.ime.server;

import java.util.List;

import utils.reflected.IUnknown;

public interface ISwipeMessageListener extends IUnknown {

	void newWordFragment(String fragment);

	void deleteWordFragmentEndChar();

	void cleanUp(List<String> selection);
}
