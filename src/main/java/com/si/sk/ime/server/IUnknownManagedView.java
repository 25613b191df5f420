/*
 * Managed view contract. It exposes the view, its touchability, preferred host and placement,
 * stacking hints, role and a data object, and lets views that share one motion event source pass
 * touch processing along.
 */
package com.si.sk.ime.server;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public interface IUnknownManagedView    {
View	getView();		/* View implementor */
boolean isTouchable();

String getDesiredHost();
/**
 * Receives an int array rdl and returns an int array of desired placement.
 */
int[] getDesiredPlacement( int[] rdl );
void background(boolean bStarting);
boolean isTopMost();

List<String> mustBeOverThisViews();

void composingText(String sComposing);

void stop();

String getRole();
void	blindSetDataObject(Object o);
Object getDataObject( );

/**
 * Multiple views share same motion event source
 */
boolean delegateTouchEventProcessing(View v,MotionEvent e);
}
