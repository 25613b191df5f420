/*
 * Keeps a static registry of trailer instances keyed by their type number; each new instance
 * registers itself, and invalidate or removeCase drops the entry.
 */
package com.si.sk.ime.server;

import java.util.HashMap;
import java.util.Map;

abstract public class CaseTrailer
{
	abstract int getType();
	abstract boolean isValid(Object objRefToServer_);

	boolean m_bValid = true;
	void invalidate()
	{
		m_bValid = false;
		sm_cases.remove(getType());
	}
	
	static Map<Integer, CaseTrailer> sm_cases = new HashMap<Integer, CaseTrailer>();
	public static CaseTrailer lookup(int iTrailerType)
	{
		return sm_cases.get(iTrailerType);
	}
	public static void removeCase(int iTrailerType)
	{
		sm_cases.remove(iTrailerType);
	}
	
	public CaseTrailer()
	{
		// getType runs before subclass fields are initialized, and a later instance of the same
		// type replaces the earlier one.
		sm_cases.put(getType(), this);
	}
}
