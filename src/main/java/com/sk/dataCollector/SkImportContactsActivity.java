package com.sk.dataCollector;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.sk.ime.wearable.R;

import java.util.List;

/**
 * Logs every collected contact under the tag "SkContact".
 */
public class SkImportContactsActivity extends Activity implements IAsynchContactResult {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		
		AddressCollector addressCollector = AddressCollector.getInstance();
		Log.d("SkImportContactsActivity", "Test Asynch");
		// This activity is both the Context and the receiver; result runs after the background
		// collection ends.
		addressCollector.collect(this, this);
	}

	@Override
	public void result(List<SkContact> listContacts) {
		displayContactsList(listContacts);
	}
	
	private void displayContactsList(List<SkContact> listContacts) {
		for (SkContact contact:listContacts) {
			Log.d("SkContact", contact.toString());
		}
	}
}
