/*
 * Forwards the text around the cursor to an injected managed view. Each event masks the text with
 * asterisks under password rendering and clips it to 40 characters on each side. It then hands the
 * text to the view as a data object. Cursor moves also pass the view to the popup-on call, while a
 * grabbed current word only updates the data, and composing text goes to the view directly.
 */
package com.si.sk.ime.server.additional;

import android.util.Log;

import com.si.sk.ime.server.IRemoteTextWorker;
import com.si.sk.ime.server.IUnknownManagedView;
import com.si.sk.ime.server.RemoteTextViewEventData;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.InjectWorker;
import utils.reflected.InjectableClerk;
import utils.reflected.ReflectedClass;

@InjectableClerk(workerID="remote.text.replicator")
public class RemoteTextChangeActor implements IRemoteTextWorker {

	@InjectWorker(referenceID="remote.text.view")
	IUnknownManagedView m_IViewer;

	@CallRef(callID="screenManager.custom.managed.view.inside")
	IDynamicAction m_IInternalShow;

	@CallRef(callID="custom.managed.popup.on")
	IDynamicAction m_IDisplay;

	/**
	 * Log calls in this class run only when this is true.
	 */
	boolean DEBUG = false;
	@Override
	public void processCursorMoveEvent(String strSentenceBeforeCursor, String strSentenceAfterCursor, rendering render) {
		String strBefore=transformRendering(strSentenceBeforeCursor, render);
		String strAfter=transformRendering(strSentenceAfterCursor, render);

		// Keeps the 40 characters nearest the cursor: the tail of the before text and the head of
		// the after text, e.g. a 50-character before string keeps indices 10 to 49.
		final int strGrabBeforeAfter=40;
		int cnt=strBefore.length();
		if(cnt>strGrabBeforeAfter) strBefore=strBefore.substring(cnt-strGrabBeforeAfter, cnt);
		cnt=strAfter.length();
		if(cnt>strGrabBeforeAfter) strAfter=strAfter.substring(0, strGrabBeforeAfter);

		// With no viewer injected, the whole event is dropped, display call included.
		if(m_IViewer!=null){
			RemoteTextViewEventData modelData = new RemoteTextViewEventData(strBefore, strAfter);
			if(DEBUG)Log.d("RemoteTextChangeActor",modelData.toString());
			m_IViewer.blindSetDataObject(modelData);
			try {
				m_IDisplay.exec(m_IViewer);
				if(DEBUG) Log.d("RemoteTextChangeActor","m_IDisplay.exec->");
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Password rendering swaps each character for '*' and keeps the length, so "abc" becomes
	 * "***"; other renderings return word unchanged.
	 */
	String transformRendering(String word, rendering r){
		if(r.equals(rendering.password)){
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<word.length();i++)
				sb.append('*');
			word = sb.toString();
		}
		return word;
	}

	@Override
	public void composingText(String composingText, rendering render) {
		// Skipped when no viewer is injected.
		if(m_IViewer!=null)
			m_IViewer.composingText(transformRendering(composingText, render));
	}

	@Override
	public void currentWordGrabbed(String sentenceBeforeCursor,
		String sentenceAfterCursor,
		String currentWord,
		rendering render) {
		String strBefore=transformRendering(sentenceBeforeCursor, render);
		String strAfter=transformRendering(sentenceAfterCursor, render);

		// Same 40-character clipping as in processCursorMoveEvent.
		final int strGrabBeforeAfter=40;
		int cnt=strBefore.length();
		if(cnt>strGrabBeforeAfter) strBefore=strBefore.substring(cnt-strGrabBeforeAfter, cnt);
		cnt=strAfter.length();
		if(cnt>strGrabBeforeAfter) strAfter=strAfter.substring(0, strGrabBeforeAfter);

		if(m_IViewer!=null){
			RemoteTextViewEventData modelData = new RemoteTextViewEventData(strBefore, strAfter);
			modelData.m_strCurrWord =transformRendering(currentWord, render);
			// Only sets the data; unlike processCursorMoveEvent, this makes no display call.
			m_IViewer.blindSetDataObject(modelData);
		}		
	}

}
