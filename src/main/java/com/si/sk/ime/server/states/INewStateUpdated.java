/*
 * Callback that receives a UIState together with a changed flag.
 */
package com.si.sk.ime.server.states;

import utils.reflected.IUnknown;

public interface INewStateUpdated extends IUnknown
{
	void onNewState(UIState state,boolean stateChanged);
}
