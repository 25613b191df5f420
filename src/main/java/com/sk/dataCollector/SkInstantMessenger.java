package com.sk.dataCollector;

import android.provider.ContactsContract;

/**
 * One IM row: the handle from Im.DATA plus the provider's protocol id.
 */
public class SkInstantMessenger {
	/**
	 * Also the fallback name for any id that the switch does not list.
	 */
	private static final String PROTOCOL_CUSTOM = "Custom";
	private static final String PROTOCOL_AIM = "AIM";
	private static final String PROTOCOL_MSN = "MSN";
	private static final String PROTOCOL_YAHOO = "Yahoo";
	private static final String PROTOCOL_SKYPE = "Skype";
	private static final String PROTOCOL_QQ = "QQ";
	private static final String PROTOCOL_GOOGLE_TALK = "Gtalk";
	private static final String PROTOCOL_ICQ = "ICQ";
	private static final String PROTOCOL_JABBER = "Jabber";
	private static final String PROTOCOL_NETMEETING = "Netmeeting";
	
	private String sName;
	/**
	 * Defaults to 0, which is Im.PROTOCOL_AIM, so an unset id reads as "AIM".
	 */
	private int iProtocolId;
	public String getSName() {
		return sName;
	}
	public String getSProtocol() {
		String protocolName;
		// Maps ContactsContract Im protocol ids to display names. Any other id, including
		// PROTOCOL_CUSTOM, falls through to "Custom".
		switch (iProtocolId) {
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
				protocolName = PROTOCOL_AIM;
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
				protocolName = PROTOCOL_MSN;
				break;
	
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
				protocolName = PROTOCOL_YAHOO;
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
				protocolName = PROTOCOL_SKYPE;
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
				protocolName = PROTOCOL_QQ;
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
				protocolName = PROTOCOL_GOOGLE_TALK;
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
				protocolName = PROTOCOL_ICQ;
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
				protocolName = PROTOCOL_JABBER;
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING:
				protocolName = PROTOCOL_NETMEETING;
				break;
			default:
				protocolName = PROTOCOL_CUSTOM;
				break;
		}
		return protocolName;
	}
	public void setSName(String sName) {
		this.sName = sName;
	}
	public void setIProtocolId(int iProtocolId) {
		this.iProtocolId = iProtocolId;
	}
	
	@Override
	public String toString() {
		return "name=" + sName + " protocol=" + getSProtocol();
	}
}
