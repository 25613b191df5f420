/*
 * Static relay. Its prepare method, exposed under a call ID, forwards to the most recently
 * registered IPrepareTypingArea, which SkTypingContainer supplies.
 */
package com.si.sk.ime.server.states;

import android.content.Context;

import utils.reflected.Called;
import utils.reflected.UrgentComponent;
import utils.reflected.creator;

@UrgentComponent
public class UILayoutsConnectionHub
{
	static  IPrepareTypingArea sm_prepareTyping;

	@creator(configProperties = "prop.context")
	UILayoutsConnectionHub(Context context)
	{
	}

	@Called(callID = "Calls.ScreenManager.prepareTyping")
	void prepare()
	{
		try
		{
			// If no listener is set, the NullPointerException is caught and the call has no
			// effect. Any failure inside prepare is swallowed the same way.
			sm_prepareTyping.prepare();
		}
		catch(Exception ignored)
		{

		}
	}

	static {
		sm_prepareTyping=null;
	}

	static void setPrepareTypingListener(IPrepareTypingArea prepareTyping)
	{
		sm_prepareTyping = prepareTyping;
	}
}
