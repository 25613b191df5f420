/*
 * Holds an extra word built during an input session from typed characters and word fragments,
 * reset at session begin and end. When it is empty and the core reports a word being edited, the
 * core's current word is taken first so new input extends it. Fragments are reported to the
 * connected listener with a label naming this class, and removeChar and addChar record the last
 * change in m_cLastAdded.
 */
package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;

import CyleVel.com.CoreFacade;

import java.util.LinkedList;
import java.util.List;

import utils.reflected.Called;
import utils.reflected.IUnknown;
import utils.reflected.SharedProperty;
import utils.reflected.creator;

public class AdditionWordRenderingData implements ISwipeMessageListener, IWPSessionListener {
	boolean DEBUG = false;
	
    @SharedProperty(sharingID = "MonekyWord.Display.LastAdded")
    char m_cLastAdded = 0;
    
	@SharedProperty(sharingID = "swipe_string")
	String m_strAdditionalMonkeyWord = "";

	IAdditionalDataArrived m_IEvent;

	@creator(configProperties = "")
	AdditionWordRenderingData() {
	}

	void connectInstance(IAdditionalDataArrived dataEvent) {
		m_IEvent = dataEvent;
	}

	public IUnknown queryInterface(Class c) {
		// Returns itself for the interfaces it implements and null for any other.
		if (c.equals(IUnknown.class) || c.equals(ISwipeMessageListener.class) || c.equals(IWPSessionListener.class)) {
			return this;
		}
		return null;
	}

	public void sessionBegin() {
		m_strAdditionalMonkeyWord = "";
		m_cLastAdded = 0;
	}

	public void sessionEnd() {
		m_strAdditionalMonkeyWord = "";
		m_cLastAdded = 0;
	}

	@Called(callID = "MonekyWord.Display.MinusChar")
	String removeChar() {
		if (m_strAdditionalMonkeyWord != null) {
			int len = m_strAdditionalMonkeyWord.length();
			// Character.MAX_VALUE marks a deletion, distinct from the 0 left by a reset.
			m_cLastAdded = Character.MAX_VALUE;
			// Fewer than two characters clears to empty, which also avoids substring(0, -1) on an
			// empty string.
			if (len < 2) {
				m_strAdditionalMonkeyWord = "";
			} else {
				m_strAdditionalMonkeyWord = m_strAdditionalMonkeyWord
						.substring(0, len - 1);
			}
		}
		return m_strAdditionalMonkeyWord;
	}

	@Called(callID = "MonekyWord.Display.AddChar")
	String addChar(char c) {
		CoreAdapter m_CoreAdapter = CoreAdapter.getInstance(SKApplication.getInstance());
		m_cLastAdded = c;
		if(m_CoreAdapter.m_IWPCB.isEditingAWord() && m_strAdditionalMonkeyWord.length() == 0) {
			try {
				// If the core lookup fails, the trace is printed and the character is still
				// appended.
				m_strAdditionalMonkeyWord += m_CoreAdapter.m_IWPCB.getMonkeyWord();
			} catch (CoreFacade.UnknownProcessingException e) {
				e.printStackTrace();
			}
		}
		m_strAdditionalMonkeyWord += c;
		return m_strAdditionalMonkeyWord;
	}

	public void newWordFragment(String fragment) {
		CoreAdapter m_CoreAdapter = CoreAdapter.getInstance(SKApplication.getInstance());
		
		if(m_CoreAdapter.m_IWPCB.isEditingAWord() && m_strAdditionalMonkeyWord.length() == 0) {								
			try {
				m_strAdditionalMonkeyWord += m_CoreAdapter.m_IWPCB.getMonkeyWord();
			} catch (CoreFacade.UnknownProcessingException e) {
				e.printStackTrace();
			}
		}
		m_strAdditionalMonkeyWord += fragment;
		List<String> list = new LinkedList<String>();
		list.add(AdditionWordRenderingData.class.toString());
		
		// Any exception from the listener, including one from an unset listener, is swallowed, and
		// the fragment stays appended.
		try {
			m_IEvent.updateWord(m_strAdditionalMonkeyWord, list);
		}
		catch(Exception e){			
		}
	}

	public String getAdditionalMonkeyWord() {
		return m_strAdditionalMonkeyWord;
	}

	public void deleteWordFragmentEndChar() {
		if (m_strAdditionalMonkeyWord != null) {
			int len = m_strAdditionalMonkeyWord.length();
			if (len < 2) {
				m_strAdditionalMonkeyWord = "";
			} else {
				 m_strAdditionalMonkeyWord = m_strAdditionalMonkeyWord.substring(0, len - 1);
			}
		}
	}

	public void cleanUp(List<String> listLabels) {
		m_strAdditionalMonkeyWord = "";
		try {
			// The label is added to the caller's list, and m_cLastAdded is reset only if
			// updateWord returns without throwing.
			listLabels.add(AdditionWordRenderingData.class.toString());
			m_IEvent.updateWord(m_strAdditionalMonkeyWord, listLabels);
			m_cLastAdded = 0;
		}
		catch(Exception e){			
		}
	}

	Character getLastAddedChar() {
		return m_cLastAdded;
	}
	
	@Called (callID="MonkeyWord.Display.clean")
	void clean(){
		m_strAdditionalMonkeyWord = "";
		m_cLastAdded = 0;
	}
}
