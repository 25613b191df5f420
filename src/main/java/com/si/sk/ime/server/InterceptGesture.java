/*
 * Mutable gesture-intercept record: sector, area and end key default to -1, lock to false, and the
 * tooltip to empty.
 */
package com.si.sk.ime.server;

public class InterceptGesture {
	public int m_iSector = -1;
	public int m_iArea = -1;
	public boolean m_bLock = false;
	public int m_EndKey = -1;
	public String m_sEndMessage;
	public String m_sTooltip="";
}
