/*
 * A process-wide mailbox, reached through the static instance, stores objects under a key made of
 * a class name and an aspect name. putExchangeData stores an object, getExchangeData removes only
 * entries flagged for it, and grabExchangeData always removes.
 */
package com.si.sk.ime.server;

import java.util.HashMap;

public class DataPersistExchange
{
	class DataNode
	{
		Object	m_Data;
		boolean m_bRemoveOnPeak = false;
	}
	HashMap<String, DataNode>	m_mail = new HashMap<>();

	int m_itarget = 0;
	
	// when bRemoveOnPeak is set, the first getExchangeData call removes the entry
	void putExchangeData(Class t, String strAspectName_, Object objData_, boolean bRemoveOnPeak)
	{
		// For example, class a.B with aspect x gives key a.B_x, and a second put with that key
		// replaces the earlier node.
		String strKey = t.getName() + "_" + strAspectName_;
		DataNode node = new DataNode();
		
		node.m_Data = objData_;


		node.m_bRemoveOnPeak = bRemoveOnPeak;
		m_mail.put(strKey, node);
	}

	public Object getExchangeData(Class t, String strAspectName) throws Exception
	{
		String strKey = t.getName() + "_" + strAspectName;
		DataNode node = m_mail.get(strKey);
		if (node == null)
			return null;
		if (node.m_bRemoveOnPeak)
		{
			m_mail.remove(strKey);
		}
		return node.m_Data;
	}
	public Object grabExchangeData(Class t, String strAspectName) throws Exception
	{
		String strKey = t.getName() + "_" + strAspectName;
		DataNode node = m_mail.get(strKey);
		if (node == null)
			return null;
		m_mail.remove(strKey);
		return node.m_Data;
	}

	static DataPersistExchange sm_TheInstance = new DataPersistExchange(); 
	
	public static DataPersistExchange getInstance()
	{
		return sm_TheInstance;
	}
}
