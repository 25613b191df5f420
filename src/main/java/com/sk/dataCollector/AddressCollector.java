package com.sk.dataCollector;

import InputMethod.api.thirdparty.com.IThirdPartyEndHandShake;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import sk.tools.connect.IUnknown;

/**
 * This class collects user contacts & stores them in contacts ArrayList<SkContact>
 * Collected data available with getResult method
 *
 */
public class AddressCollector implements IThirdPartyEndHandShake {
	// Singleton instance declaration
	private static final AddressCollector instance = new AddressCollector();

	// ArrayList collecting result
	private List<SkContact> listContacts;

	// AccountManager collecting result
	private Account[] ownAccountsArray;
	
	// Framework stuff
	IUnknown m_IHost = null;
	/**
	 * Set by HandShake from the host. While it is null, the synchronous collect delivers no
	 * callback.
	 */
	IAsynchContactResult m_IResultReceiver = null;
	
	/**
	 * Private so that getInstance is the only way in; every caller shares one contacts list and
	 * one accounts array.
	 */
	private AddressCollector() { }
	
	// Singleton
	public static AddressCollector getInstance() {
		return instance;
	}

        /**
	 * Fills ArrayList of contacts informations
	 * @param ctx
	 */
	public void collect(Context ctx) {
		// Runs all queries on the calling thread, so the receiver below is called only after every
		// contact has been read.
		fillContactsList(ctx);

		// Framework stuff
		// Call client
		try {
			// Any exception thrown by the receiver is swallowed, so collect always returns
			// normally once the queries finish.
			if (m_IResultReceiver != null)
				m_IResultReceiver.result(listContacts);
		} catch (Exception ex) {}
	}

	
	/**
	 * Asynchron version
	 * @param ctx
	 */
	public void collect(Context ctx, IAsynchContactResult iResult) {
		// The queries run in doInBackground and iResult is called from onPostExecute, on the main
		// thread.
		new CollectContactsAsyncTask(ctx, iResult).execute();
	}
	
	/**
	 * Fills list of AccountManager informations
	 * @param ctx
	 */
	public void collectOwnAccounts(Context ctx) {
		fillAccountsArray(ctx);
	}
	
	private void fillAccountsArray(Context ctx) {
		AccountManager am = AccountManager.get(ctx);
		// Replaces the whole array on each call; getOwnAccountsArray returns whatever the last
		// call stored.
		ownAccountsArray = am.getAccounts();
	}
	
	/**
	 * Asynchron version
	 * @param ctx
	 * @param iResult
	 */
	public void collectOwnAccounts(Context ctx, IAsynchAccountResult iResult) {
		new CollectAccountsAsyncTask(ctx, iResult).execute();
	}
	
	/**
	 * Returns Android AccountManager result
	 * @return the collected accounts, or null if none were collected yet
	 */
	public Account[] getOwnAccountsArray() {
		return ownAccountsArray;
	}
	
	/**
	 * Runs one contacts query, then up to four queries per contact (phones, mails, addresses, IM).
	 * listContacts is replaced only when the contacts query returns at least one row.
	 */
	private void fillContactsList(Context ctx) {
		ContentResolver cr = ctx.getContentResolver();
		Cursor cur = cr
				.query(ContactsContract.Contacts.CONTENT_URI,
						null, null, null, null);
		int countRows = cur.getCount();
		if (countRows > 0) {
			// Sized from the row count, so the list does not grow while it fills.
			listContacts = new ArrayList<SkContact>(countRows);
			while (cur.moveToNext()) {
				SkContact contact = new SkContact();

				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				contact.setSId(id);

				String name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				contact.setStrName(name);
				
				// Collecting phone(s)
				if (Integer
						.parseInt(cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					// Phones are queried only when HAS_PHONE_NUMBER parses above zero. Otherwise
					// listPhones stays null, which SkContact.toString prints as "No phone."
					Cursor pCur = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { id }, null);
					int countPhones = pCur.getCount();
					List<String> listPhones = new ArrayList<String>(countPhones);
					while (pCur.moveToNext()) {
						String phoneNumber = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						listPhones.add(phoneNumber);
					}
					pCur.close();
					contact.setListPhones(listPhones);
				}
				
				// Collecting mail(s)
				Cursor emailCur = cr.query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID
								+ " = ?", new String[] { id }, null);
				int countEmails = emailCur.getCount();
				// Unlike phones, mails always get a list, which is empty when the contact has
				// none.
				List<String> listEmails = new ArrayList<String>(countEmails);
				while (emailCur.moveToNext()) {
					String email = emailCur
							.getString(emailCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

					listEmails.add(email);
				}
				emailCur.close();
				contact.setListMails(listEmails);
				
				// Collecting address(es)
				String addrWhere = ContactsContract.Data.CONTACT_ID
						+ " = ? AND " + ContactsContract.Data.MIMETYPE
						+ " = ?";
				// Data holds rows of every kind, so the MIME type filter keeps only postal address
				// rows of this contact.
				String[] addrWhereParams = new String[] {
						id,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
				Cursor addrCur = cr.query(
						ContactsContract.Data.CONTENT_URI, null,
						addrWhere, addrWhereParams, null);
				int countAddresses = addrCur.getCount();
				List<SkAddress> listAddresses = new ArrayList<SkAddress>(countAddresses);

				while (addrCur.moveToNext()) {
					SkAddress address = new SkAddress();
					
					String formattedAddress = addrCur
							.getString(addrCur
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
					address.setSFormattedAddress(formattedAddress);
					
					String poBox = addrCur.getString(addrCur
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
					address.setSPoBox(poBox);
					
					String street = addrCur.getString(addrCur
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
					address.setSStreet(street);
					
					String city = addrCur.getString(addrCur
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
					address.setSCity(city);
					
					String state = addrCur.getString(addrCur
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
					address.setSState(state);

					String postalCode = addrCur.getString(addrCur
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
					address.setSPostalCode(postalCode);
					
					String country = addrCur.getString(addrCur
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
					address.setSCountry(country);
					
					// TYPE is read as a string, so the provider's type code is kept as text.
					String type = addrCur.getString(addrCur
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
					address.setSType(type);
					
					listAddresses.add(address);

				}
				addrCur.close();
				contact.setListAddresses(listAddresses);
				
				// Collecting IM
				String imWhere = ContactsContract.Data.CONTACT_ID
						+ " = ? AND " + ContactsContract.Data.MIMETYPE
						+ " = ?";
				String[] imWhereParams = new String[] {
						id,
						ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE };
				Cursor imCur = cr.query(ContactsContract.Data.CONTENT_URI,
						null, imWhere, imWhereParams, null);
				int countInstantMessengers = imCur.getCount();
				// The IM list is set only when rows exist. Otherwise listInstantMessengers stays
				// null, which toString prints as "No IM."
				if (countInstantMessengers > 0) {
					List<SkInstantMessenger> listInstantMessengers = new ArrayList<SkInstantMessenger>(
							countInstantMessengers);
					while (imCur.moveToNext()) {
						SkInstantMessenger instantMessenger = new SkInstantMessenger();
						String imName = imCur
								.getString(imCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
						instantMessenger.setSName(imName);
						// The integer protocol id is turned into a name later by
						// SkInstantMessenger.getSProtocol.
						int protocolId = imCur
								.getInt(imCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
						instantMessenger.setIProtocolId(protocolId);

						listInstantMessengers.add(instantMessenger);
					}
					contact.setListInstantMessengers(listInstantMessengers);
				}
				// Closed outside the count check, so the cursor is released even when it has no
				// rows.
				imCur.close();

				// Add obtained contact to list
				listContacts.add(contact);
			}

		}
		cur.close();
	}

	/**
	 * Returns the shared list from the last collection that found contacts, or null if none has.
	 */
	public List<SkContact> getResult() {
		return listContacts;
	}
	
	// Framework stuff
	@Override
	public void HandShake(IUnknown gates) {
		// Kept so that later calls can query the host for other interfaces.
		m_IHost = gates;
		
		// Query the host for required implementations
		m_IResultReceiver = (IAsynchContactResult) m_IHost
				.queryInterface(IAsynchContactResult.class);
	}

	@Override
	public String[] requiredClasses() { return null; }

	@Override
	public String[] requiredClassData() { return null; }

	@Override
	public Object queryInterface(Class c) {
		// Answers only for its own class or IUnknown; any other interface gives null.
		if (c == this.getClass() || c == IUnknown.class) {
			return this;
		}
		return null;
	}
	
	/**
	 * Collects contacts asynchroniously
	 *
	 */
	private class CollectContactsAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private IAsynchContactResult iResultForCallBack;
		
		public CollectContactsAsyncTask(Context ctx, IAsynchContactResult iResult) {
			this.context = ctx;
			this.iResultForCallBack = iResult;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			fillContactsList(context);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Reads the shared listContacts after doInBackground has refilled it.
			iResultForCallBack.result(listContacts);
		}
		
	}
	
	/**
	 * Collects own accounts asynchroniously
	 *
	 */
	private class CollectAccountsAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private IAsynchAccountResult iResultForCallBack;
		
		public CollectAccountsAsyncTask(Context ctx, IAsynchAccountResult iResult) {
			this.context = ctx;
			this.iResultForCallBack = iResult;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			fillAccountsArray(context);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Reads the shared ownAccountsArray after doInBackground has replaced it.
			iResultForCallBack.result(ownAccountsArray);
		}
		
	}

	
}
