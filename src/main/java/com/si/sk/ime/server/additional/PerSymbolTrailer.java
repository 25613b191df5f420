package com.si.sk.ime.server.additional;

import com.si.sk.ime.server.IAdditionalTypeEventHandler;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.InjectableClerk;
import utils.reflected.ReflectedClass;
import utils.reflected.creator;

@InjectableClerk(workerID="BlindSymbolTrailing")
public class PerSymbolTrailer implements IAdditionalTypeEventHandler {

	@CallRef(callID="ScreenManager.MAIN_WORD_FLAT_VIEW.On")
	IDynamicAction m_IWordOn;
	
	@CallRef(callID="ScreenManager.MAIN_WORD_FLAT_VIEW.Off")
	IDynamicAction m_IWordOff;
	
	
	/**
	 * Symbols sent since the last word terminator. wordTerminated, or a backspace on the last
	 * symbol, empties it completely.
	 */
	StringBuilder m_builder=new StringBuilder();
		
	@creator(configProperties="")
	PerSymbolTrailer(){}
	

	@Override
	public void directSymbolSent(char c) {
		m_builder.append(c);
		try {
			// The whole accumulated text is resent on each symbol, not just the new character.
			m_IWordOn.exec(m_builder.toString(), false);
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}
	}

	@Override
	public void swipeCharNoSend(Character ch) {
	}

	@Override
	public void back(boolean passwordMode) {
		int cnt=m_builder.length();
		// With more than one symbol, drop the last one and resend the rest. With one or none, the
		// text is emptied and the word view is hidden, except in password mode.
		if(cnt==1) m_builder.setLength(0);
		if(cnt>1) {
			m_builder.setLength(cnt-1);
			try {
				m_IWordOn.exec(m_builder.toString(), false);
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}
		}
		else
			if(!passwordMode){
				try {
					m_IWordOff.exec();
				} catch (ReflectedClass.CallExceptionWrapper e) {
					e.printStackTrace();
					}
			}
	}

	@Override
	public void wordTerminated(Character terminator) {
		// Reset before hiding, so the next symbol starts a new trail even if the call fails.
		m_builder.setLength(0);
		try {
			m_IWordOff.exec();
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}
	}

}
