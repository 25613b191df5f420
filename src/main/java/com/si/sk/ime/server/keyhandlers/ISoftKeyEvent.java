/*
 * Declares the soft-keyboard actions delivered as a model event: one no-argument method per
 * control key, plus methods that carry a character, a cursor step count or a key id with its
 * character.
 */
package com.si.sk.ime.server.keyhandlers;

import utils.reflected.IUnknown;
import utils.reflected.ModelEvent;

@ModelEvent
public interface ISoftKeyEvent extends IUnknown 
{
    /**
     * Built from String.valueOf on this interface's Class object, so the role text holds the fully
     * qualified interface name and changes if the interface is renamed or moved.
     */
    public static final String ROLE_EVENT = "SoftKeyEvent_in_"+String.valueOf(ISoftKeyEvent.class);

	 public void escape();
	 public void enter();
	 public void lockCurrent();
	 public void capslock();
	 public void shift();
	 
	 public void colorpicker();
	 public void changeTransparent();
	 
	 public void emoticons();
	 public void deleteCurrentWord();
	 public void backSpace();
	 public void cursorright(int n);
	 public void cursorleft(int n);

	 public void splitKeyboard(); 
	 public void space();
	 public void settings();  
	 public void language();  
	 public void sizeMenu();
	 public void microphone(); 
	 public void iconize();

	 public void dismissPreciseHalfKB();
	 public void precise();
	 public void endSwipe();
	 public void special();
	 public void toggleInvisible();
	 
	 public void swipeSpecialChar(char symb);
	 public void swipeCharacter(char symb);
	 public void wordEnd(char symb);
	 
	 public void longPressOnChar(byte keyId,char symb);
	 
	 public void pressedSymbol(char symb);
	 
}
