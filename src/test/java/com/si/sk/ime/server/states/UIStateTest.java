package com.si.sk.ime.server.states;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A new state tells its state string before any split is set: the keyboard starts unsplit.
 */
public class UIStateTest {

	@Test
	public void aNewStateTellsItsStateString() {
		assertEquals("letters.none.docked.portrait.not_split.full.low.visible", new UIState().getState());
	}
}
