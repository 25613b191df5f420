/*
 * Contacts service proxy: importContacts runs as a tagged asynchronous call, and getContacts
 * returns contacts keyed by string.
 */
package com.si.sk.ime.server;

import java.util.HashMap;
import java.util.Map;

import services.com.environment.contacts.Contact;

import utils.reflected.AsyncCall;
import utils.reflected.ModelServiceProxy;

@ModelServiceProxy
public interface IContacts {
	/**
	 * Call ID that the AsyncCall annotation on importContacts refers to.
	 */
	public String IMPORT_CONTACTS = "IContacts.Import.Async";
	@AsyncCall(callID=IMPORT_CONTACTS) Map<String,Contact> importContacts();
	HashMap<String,Contact> getContacts();
	
}
