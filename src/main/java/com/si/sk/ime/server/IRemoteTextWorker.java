/*
 * Worker that receives composing text, cursor moves and grabbed words, each with a rendering mode.
 */
package com.si.sk.ime.server;

public interface IRemoteTextWorker {
/**
 * Rendering mode: usual, precise or password.
 */
enum rendering {
	usual,
	precise,
	password
};
void composingText(String sText,rendering eRender);
void processCursorMoveEvent(String sBefore,String sAfter, rendering eRender);
void currentWordGrabbed(String sMorpheme, String sWhat,String sReplacer, rendering eRender);


}
