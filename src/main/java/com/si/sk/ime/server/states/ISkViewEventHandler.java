/*
 * Touch listener contract for ViewSK handlers: drawing and size changes, state updates for a given
 * view, a key-pressed flag and an additional info provider.
 */
package com.si.sk.ime.server.states;

import android.graphics.Canvas;
import android.view.View;

public interface ISkViewEventHandler extends View.OnTouchListener
{
	public boolean isInterestedInWpState();
	public void onSizeChanged (int w, int h, int oldw, int oldh);
	public void onDraw (Canvas canvas) ;
	public void setView(ViewSK v);
	public void updateViewState(ViewSK view,UIState st);
	public void setIsKeyPressed(boolean d);
	public void setAdditionalInfoProvider(IUIStateAdditionalInfo p);
}
