package com.si.sk.ime.server.wizard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.si.sk.ime.server.UrgentSharedData;
import com.sk.ime.wearable.R;

import java.util.ArrayList;

/**
 * Lists the contacts that have an e-mail address, one row per address, and sends the share text
 * to the checked ones through the user's mail app.
 */
public class ShareToEmail extends Activity implements View.OnClickListener {
	private ListView m_ContactList;
	private CheckBox m_SelectAll;
	private ProgressBar m_Progress;
	/** Rows as the adapter reads them: name, address, contact id. */
	private ArrayList<String[]> m_Contacts = new ArrayList<String[]>();
	/** Null until the contacts are loaded. */
	private ShaerToMailLazyAdapter m_Adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_mail);
		m_ContactList = (ListView) findViewById(R.id.contact_ListView);
		m_SelectAll = (CheckBox) findViewById(R.id.contactList_checkBox);
		m_Progress = (ProgressBar) findViewById(R.id.contactProgressBar);
		m_SelectAll.setOnClickListener(this);
		findViewById(R.id.shearBtn).setOnClickListener(this);
		findViewById(R.id.contactListClose).setOnClickListener(this);
		new LoadContacts().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contactList_checkBox:
			// A new adapter starts with every row checked or none, as the box now says.
			if (m_Adapter != null) {
				showContacts();
			}
			break;
		case R.id.shearBtn:
			sendMail();
			break;
		case R.id.contactListClose:
			finish();
			break;
		}
	}

	private void showContacts() {
		m_Adapter = new ShaerToMailLazyAdapter(getApplicationContext(), m_Contacts,
				m_SelectAll.isChecked());
		m_ContactList.setAdapter(m_Adapter);
	}

	/**
	 * Hands one e-mail, addressed to every checked contact, to the mail app, and closes. With none
	 * checked, only says so and closes.
	 */
	private void sendMail() {
		ArrayList<String[]> checked = (m_Adapter == null) ? new ArrayList<String[]>()
				: m_Adapter.getCheckedItems();
		if (checked.isEmpty()) {
			UrgentSharedData.sm_Environment.CustomToast(getString(R.string.you_have_chosen_0_contacts_you_can_send_from_menu_later));
			finish();
			return;
		}
		String[] addresses = new String[checked.size()];
		for (int i = 0; i < addresses.length; i++) {
			addresses[i] = checked.get(i)[1];
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.i_downloaded_si_evolution_alphabetical_keyboard_i_can_see_my_screen_while_texting_));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.it_s_the_fastest_and_the_most_comfortable_take_a_look_at_all_the_screen_space_i_m_saving_get_it_free));
		startActivity(Intent.createChooser(intent, null));
		finish();
	}

	// Reads the e-mail rows of the contacts provider, sorted by name, while the progress bar shows
	private class LoadContacts extends AsyncTask<Void, Void, ArrayList<String[]>> {
		@Override
		protected ArrayList<String[]> doInBackground(Void... params) {
			ArrayList<String[]> rows = new ArrayList<String[]>();
			Cursor cur = getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] { ContactsContract.Contacts.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Email.DATA,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID },
					null, null, ContactsContract.Contacts.DISPLAY_NAME);
			while (cur.moveToNext()) {
				rows.add(new String[] { cur.getString(0), cur.getString(1),
						String.valueOf(cur.getLong(2)) });
			}
			cur.close();
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList<String[]> rows) {
			m_Contacts = rows;
			m_Progress.setVisibility(View.GONE);
			showContacts();
		}
	}
}
