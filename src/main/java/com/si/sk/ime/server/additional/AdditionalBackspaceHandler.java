/*
 * Backspace hook that, outside password fields, passes 40 to the grab-back call and sends the
 * returned string to the word-view-on call with true; it always returns false.
 */
package com.si.sk.ime.server.additional;

import com.si.sk.ime.server.IAdditionalBackSpaceHandler;

import java.util.List;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.InjectableClerk;
import utils.reflected.ReflectedClass;
import utils.reflected.creator;

@InjectableClerk(workerID="Additional.Backspace")
public class AdditionalBackspaceHandler implements IAdditionalBackSpaceHandler {

	@CallRef(callID="RemoteTText.grabBack")
	IDynamicAction m_IGrabBack;

	@CallRef(callID="RemoteText.isPassword")
	IDynamicAction m_IIsPassword;
	
	@CallRef(callID="ScreenManager.MAIN_WORD_FLAT_VIEW.On")
	IDynamicAction m_IWordOn;
	
	@CallRef(callID="ScreenManager.MAIN_WORD_FLAT_VIEW.Off")
	IDynamicAction m_IWordOff;
	
	static final String RIGHT_CURSOR_LABEL="\ua300";
	
	@creator(configProperties="")
	AdditionalBackspaceHandler(){}
	
	@Override
	public boolean backspace(boolean bPasswordField, String compositionInfo, List<String> lstRemovedWords) {
		// In password fields nothing is fetched or shown.
		if(bPasswordField) return false;
		try {
			String strGrabTextBack40chars = (String)m_IGrabBack.exec(new Integer[]{40});
			// A null reply becomes an empty string, so the word-view call always gets a String.
			if(strGrabTextBack40chars==null) strGrabTextBack40chars="";
			m_IWordOn.exec(strGrabTextBack40chars, true);
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
