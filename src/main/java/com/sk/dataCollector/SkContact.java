package com.sk.dataCollector;

import java.util.List;

/**
 * Filled by AddressCollector. Phones and IM stay null when the contact has none, while mails and
 * addresses are always set, possibly empty.
 */
public class SkContact {
	/**
	 * The provider _ID. It has no getter and is read only by toString.
	 */
	private String sId;
	private String strName;
	private List<String> listPhones;
	private List<String> listMails;
	private List<SkAddress> listAddresses;
	private List<SkInstantMessenger> listInstantMessengers;
	public List<String> getListMails() {
		return listMails;
	}
	public List<String> getListPhones() {
		return listPhones;
	}
	public String getStrName() {
		return strName;
	}
	public List<SkAddress> getListAddresses() {
		return listAddresses;
	}
	public List<SkInstantMessenger> getListInstantMessengers() {
		return listInstantMessengers;
	}
	public void setSId(String sId) {
		this.sId = sId;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	public void setListPhones(List<String> listPhones) {
		this.listPhones = listPhones;
	}
	public void setListMails(List<String> listMails) {
		this.listMails = listMails;
	}
	public void setListAddresses(List<SkAddress> listAddresses) {
		this.listAddresses = listAddresses;
	}
	public void setListInstantMessengers(
			List<SkInstantMessenger> listInstantMessengers) {
		this.listInstantMessengers = listInstantMessengers;
	}
	
	/**
	 * Each null list prints a "No ..." marker, but an empty list prints only its heading. For
	 * example, a contact without mails gives "Mail(s):" followed by nothing.
	 */
	@Override
	public String toString() {
		StringBuilder sbContact = new StringBuilder();
		sbContact.append("CONTACT [id=")
		.append(this.sId)
		.append("] name=")
		.append(this.strName)
		.append(" ");
		
		// Phone(s)
		if (this.listPhones == null)
			sbContact.append("No phone. ");
		else {
			sbContact.append("Phone(s):");
			for (String phone:this.listPhones) {
				sbContact
				.append(phone)
				.append(" ");
			}
		}
		
		// Mail(s)
		if (this.listMails == null)
			sbContact.append("No mail. ");
		else {
			sbContact.append("Mail(s):");
			for (String email:this.listMails) {
				sbContact
				.append(email)
				.append(" ");
			}
		}
		
		// Address(es)
		if (this.listAddresses == null)
			sbContact.append("No address. ");
		else {
			sbContact.append("Address(es):");
			for (SkAddress address:this.listAddresses) {
				sbContact
				.append(address.toString())
				.append(" ");
			}
		}
		
		// IM(s)
		if (this.listInstantMessengers == null)
			sbContact.append("No IM. ");
		else {
			sbContact.append("IM(s):");
			for (SkInstantMessenger im:this.listInstantMessengers) {
				sbContact
				.append(im.toString())
				.append(" ");
			}
		}
		
		return sbContact.toString();
	}
	
	
}
