/*
 * Pairs the text before and after a position; toString shows them as [before][after].
 */
package com.si.sk.ime.server;

public class RemoteTextViewEventData 
{
	public RemoteTextViewEventData(String strBefore, String strAfter) 
	{
		m_Before = strBefore;
		m_After = strAfter;
	}
	
	public String m_Before;
	public String m_After;
	public String m_strCurrWord;
	
	public String toString()
	{
		return String.format("[%s][%s]", m_Before, m_After);
	}
}
