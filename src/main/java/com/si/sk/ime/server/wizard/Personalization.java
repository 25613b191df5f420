/*
 * Shows a list of personalization sources (Contact, Sms, Gmail, Facebook, Twitter) plus a Clear
 * data row, each a view whose selection is kept as "1" or "0" in a view tag keyed by TagStatus.
 * Tapping a row toggles that tag and its check image. Gmail and Facebook rows also lock the other
 * rows, show a progress dialog and run the background connectivity task, which for Gmail goes on
 * into start_gmail and the authorization dialog. The start button's own tag switches it between
 * start mode ("0"), which returns the chosen sources as the activity result, and clear mode ("1"),
 * which asks for confirmation and deletes personal dictionary files. The shared ve, onClickView
 * and progressDialog fields carry a click's state into these later callbacks.
 */
package com.si.sk.ime.server.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.UrgentSharedData;
import com.sk.ime.wearable.R;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Personalization extends Activity {
	private Context context;
	private SharedPreferences personalizationText, twiter_name, facebook_id,
			prefs;
	private CheckBox faceBook_CheckBox;
	private GmailAuthDialog dialogAuth;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final int FACEBOOK_AUTHORIZATION_REQUEST_CODE = 1002;
	/** The system property naming the contacts feed's host (scheme, host and port, e.g. "http://127.0.0.1:8080"). */
	public static final String FEED_HOST_PROPERTY = "sk.contacts.feed.host";
	/**
	 * Resolved once, when the class loads, so the system property must be set before then; if it
	 * is unset, the built-in default host is used.
	 */
	public static final String API_REQUEST = System.getProperty(FEED_HOST_PROPERTY, "https://www.google.com") + "/m8/feeds/contacts/default/full?alt=json";
	public static final String CONSUMER_SECRET = "anonymous";
	public static final String CONSUMER_KEY = "anonymous";
	private static final String FACEBOOK_ID_P = "facebookId";
	private static final String TWITTER_NAME = "twitterName";
	public final String CHECKED = "1";
	public final String NOT_CHECKED = "0";
	private Button startButtonText;
	private EditText twitter_editText;
	private ImageView ve;
	private SharedPreferences.Editor editor;
	private String path;
	private static final String PERSONALIZATION_BTN_P = "personalizationBtn";
	private String facebookId;
	/**
	 * Source rows whose selection state and display name are stored as view tags under the
	 * TagStatus and TagName keys.
	 */
	private View Contact, Sms, Gmail, Facebook, Twitter, Clear_data;
	private ProgressDialog progressDialog;
	private TextView loding_textView;
	/**
	 * Resource ids used only as tag keys, so a row can hold both its name and its "1"/"0" status
	 * at once.
	 */
	private int TagName = R.id.PersonalizationTagName;
	private int TagStatus = R.id.PersonalizationTagStatus;
	/**
	 * The row last tapped, kept so the connectivity task can deselect it if no network is found.
	 */
	private View onClickView;
	private Handler handler = new Handler();

	@Override
	public void onBackPressed() {
		// Any open progress dialog is dismissed before the activity finishes.
		super.onBackPressed();
		dismissDialog();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalization);
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		twiter_name = getSharedPreferences("twitter", MODE_PRIVATE);
		facebook_id = getSharedPreferences("facebook", MODE_PRIVATE);
		personalizationText = getSharedPreferences("personalizationText",
				MODE_PRIVATE);
		twitter_editText = (EditText) findViewById(R.id.twitterEditText);
		twitter_editText.setText(twiter_name.getString(TWITTER_NAME, ""));
		faceBook_CheckBox = ((CheckBox) findViewById(R.id.faceBook_CheckBox));
		startButtonText = (Button) findViewById(R.id.startButtonText);
		startButtonText.setOnClickListener(Start);
		// "0" puts the start button in start mode; the Clear data row switches it to "1" (clear
		// mode).
		startButtonText.setTag("0");
		Contact = findViewById(R.id.Contact);
		// Contact is the only source selected by default, and initButton shows its check image to
		// match.
		Contact.setTag(TagStatus, "1");
		Contact.setTag(TagName, "Contact");
		// Tags must be set before initButton, because it uses the TagName tag as the key for the
		// saved description text.
		initButton(Contact, 0, getString(R.string.contact_personalization),
				getString(R.string.contact_personalization_description), false);

		Sms = findViewById(R.id.Sms_);
		Sms.setTag(TagStatus, "0");
		Sms.setTag(TagName, "Sms");
		initButton(Sms, 0, getString(R.string.sms_personalization),
				getString(R.string.sms_personalizationDescription), false);
		Gmail = findViewById(R.id.Gmail);
		Gmail.setTag(TagStatus, "0");
		Gmail.setTag(TagName, "Gmail");
		initButton(Gmail, 0, getString(R.string.gmail_personalization),
				getString(R.string.gmail_personalizationDescription), false);
		Facebook = findViewById(R.id.Facebook);
		Facebook.setTag(TagStatus, "0");
		Facebook.setTag(TagName, "Facebook");
		initButton(Facebook, 0, getString(R.string.facebook_personalization),
				getString(R.string.facebook_personalizationDescription), false);
		Twitter = findViewById(R.id.Twitter);
		Twitter.setTag(TagStatus, "0");
		Twitter.setTag(TagName, "Twitter");
		initButton(Twitter, 0, getString(R.string.twitter_personalization),
				getString(R.string.twitter_personalizationDescription), false);
		Clear_data = findViewById(R.id.Clear_data);
		Clear_data.setTag(TagStatus, "0");
		Clear_data.setTag(TagName, "Clear data");
		initButton(Clear_data, 0, getString(R.string.clear_personalization),
				getString(R.string.clear_personalizationDescription), false);
		// Keeps the keyboard hidden when the screen opens, even though the Twitter name field is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	protected void initButton(View button, int imageResource, String topText,
			String bottomText, boolean cheke) {
		TextView text = (TextView) button.findViewById(R.id.topButtonText);
		text.setText(topText);
		TextView text1 = (TextView) button.findViewById(R.id.bottomButtonText);
		// The lower text comes from the personalizationText preferences under the row's name,
		// falling back to bottomText, e.g. the key "Sms" for the Sms row.
		text1.setText(personalizationText.getString(button.getTag(TagName)
				+ "", bottomText));
		if (cheke) {
			text1.setTextColor(Color.BLUE);
		}
		// The Clear data row always shows its fixed description, whatever text has been saved for
		// it.
		if (button.getId() == R.id.Clear_data) {
			text1.setText(getString(R.string.clear_personalizationDescription));
		}
		// Contact also gets a visible check image and a different fallback text, matching its
		// preselected status.
		if (button.getId() == R.id.Contact) {
			ve = (ImageView) Contact.findViewById(R.id.rightButtonImage);
			ve.setVisibility(View.VISIBLE);
			text1.setText(personalizationText.getString(button.getTag(TagName)
					+ "", context.getString(R.string.get_local_contacts)));
		}
		button.setOnClickListener(is_slected);
	}

	// Toggles the selection state of a source and starts the connection check where needed
	private View.OnClickListener is_slected = new View.OnClickListener() {
		// The status tag is flipped before the switch, so each case below sees the new state; for
		// example, a first tap on Gmail turns "0" into "1" and then starts the connection check.
		public void onClick(View v) {
			CLog.d("debug.dev", "in onClick v= " + v.getId());
			onClickView = v;
			ve = (ImageView) v.findViewById(R.id.rightButtonImage);
			if (v.getTag(TagStatus).equals("1")) {
				v.setTag(TagStatus, "0");
				ve.setVisibility(View.GONE);
			} else {
				v.setTag(TagStatus, "1");
				ve.setVisibility(View.VISIBLE);
			}
			switch (v.getId()) {
			case R.id.Contact:
				// Choosing any source leaves clear mode, so the start button cannot delete data
				// while sources are selected.
				removeClearView();
				break;
			case R.id.Sms_:
				removeClearView();
				break;
			case R.id.Gmail:
				removeClearView();
				if (v.getTag(TagStatus).equals("1")) {
					clickAble(1, false);
					progressDialog = ProgressDialog.show(context, "",
							getString(R.string.conecting_to_gmail_));
					progressDialog.setCancelable(true);
					// Parameter 1 tells the task to go on to Gmail authorization when the network
					// check passes; the Facebook branch passes 0, so it only re-enables rows and
					// closes the progress dialog.
					new isNetworkAvailable().execute((new Integer[] { 1 }));
				}
				break;
			case R.id.Facebook:
				removeClearView();
				if (v.getTag(TagStatus).equals("1")) {
					clickAble(2, false);
					progressDialog = ProgressDialog.show(context, "",
							getString(R.string.conecting_to_facebook_));
					progressDialog.setCancelable(true);
					new isNetworkAvailable().execute((new Integer[] { 0 }));
				}
				break;
			case R.id.Twitter:
				// Unlike Gmail and Facebook, Twitter checks connectivity on the UI thread and
				// gives an immediate answer.
				if (isNetworkAvailable()) {
					// Spaces are removed before the length test, so a name made only of spaces
					// counts as empty and the row is deselected again.
					if (twitter_editText.getText().toString().replace(" ", "").length() < 1) {
						v.setTag(TagStatus, "0");
						ve.setVisibility(View.GONE);
						UrgentSharedData.sm_Environment.CustomToast(getString(R.string.please_enter_your_twitter_name));
						return;
					}
					if (v.getTag(TagStatus).equals("1")) {
						removeClearView();
					}
				} else {
					v.setTag(TagStatus, "0");
					ve.setVisibility(View.GONE);
					UrgentSharedData.sm_Environment.CustomToast(getString(R.string.please_connect_to_a_network_and_try_again_later));
				}
				break;
			case R.id.Clear_data:
				// The tap has already flipped Clear_data's status; if clear mode was on,
				// removeClearView leaves it and sets that status back to "0".
				if (startButtonText.getTag().equals("1")) {
					removeClearView();
				} else {
					// Entering clear mode deselects all five sources, so start and clear can never
					// both be pending.
					clearAllVes();
					startButtonText.setTag("1");
					startButtonText.setText(R.string._clear_all_data_);
					startButtonText.setBackgroundResource(R.drawable.clear_data_bgr);
				}
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener Start = new View.OnClickListener() {
		public void onClick(View arg0) {
			// In start mode the selected sources are returned; in clear mode the tap only opens
			// the delete confirmation.
			if(startButtonText.getTag().equals("0")){
			boolean Contact_ = (Contact.getTag(TagStatus).equals("1")) ? true : false;
			boolean Sms_ = (Sms.getTag(TagStatus).equals("1")) ? true : false;
			boolean Gmail_ = (Gmail.getTag(TagStatus).equals("1")) ? true : false;
			boolean Facebook_ = (Facebook.getTag(TagStatus).equals("1")) ? true: false;
			boolean Twitter_ = (Twitter.getTag(TagStatus).equals("1")) ? true : false;
			// The last two entries are always true, so the array always has seven flags in this
			// order, whatever the user chose.
			boolean[] services = { Contact_, Sms_, Gmail_, Facebook_, Twitter_, true, true };
			if (Contact_ | Sms_ | Gmail_ | Facebook_ | Twitter_) {

				Intent intent = new Intent();
				intent.putExtra("services", services);
				setResult(RESULT_OK, intent);

				if (Twitter_) {
					editor = twiter_name.edit();
					editor.putString(TWITTER_NAME,twitter_editText.getText().toString());
					editor.commit();
				}
				if (Facebook_) {
					editor = facebook_id.edit();
					editor.putString(FACEBOOK_ID_P, facebookId);
					editor.commit();
				}
				// Records that personalization was started, in the default preferences.
				prefs.edit().putBoolean(PERSONALIZATION_BTN_P, true).commit();
				UrgentSharedData.sm_Environment
						.CustomToast(getString(R.string.personalization_has_started_please_wait_for_notification_to_start_typing));
				// While the Facebook checkbox is ticked the activity stays open after the result
				// is set.
				if (!faceBook_CheckBox.isChecked()) {
					finish();
				}
			} else {
				UrgentSharedData.sm_Environment
						.CustomToast(getString(R.string.pleas_select_a_personalization_source_));
			}
			}else{
				ClearDataConfirmationDialog();
			}
		}
	};

	/**
	 * With buttonEnable false, it makes non-clickable every row whose index in the array differs
	 * from id; with true, it makes all six clickable again, whatever id is.
	 */
	private void clickAble(int id, boolean buttonEnable) {
		int[] services = { R.id.Contact, R.id.Sms_, R.id.Gmail, R.id.Facebook,
				R.id.Twitter, R.id.Clear_data };
		View view;
		if (!buttonEnable) {
			for (int i = 0; i < services.length; i++) {
				view = findViewById(services[i]);
				if (i != id) {
					view.setClickable(false);
				}

			}
		} else {
			for (int i = 0; i < services.length; i++) {
				view = findViewById(services[i]);
				view.setClickable(true);
			}
		}
	}

	/**
	 * Does nothing unless the start button is in clear mode; otherwise it restores start mode and
	 * deselects Clear data.
	 */
	private void removeClearView() {
		if (startButtonText.getTag().equals("1")) {
			ve = (ImageView) Clear_data.findViewById(R.id.rightButtonImage);
			ve.setVisibility(View.GONE);
			startButtonText.setTag("0");
			startButtonText.setText(R.string._start_personalization_);
			startButtonText.setBackgroundResource(R.drawable.round_in_out_bgr);
			Clear_data.setTag(TagStatus, "0");

		}
	}

	/**
	 * Only the five source rows are reset; the Clear data row and the start button are left
	 * unchanged.
	 */
	private void clearAllVes() {
		int[] services = { R.id.Contact, R.id.Sms_, R.id.Gmail, R.id.Facebook,
				R.id.Twitter };
		View view;
		for (int i = 0; i < services.length; i++) {
			view = findViewById(services[i]);
			ve = (ImageView) view.findViewById(R.id.rightButtonImage);
			ve.setVisibility(View.GONE);
			view.setTag(TagStatus, "0");
		}
	}

	/**
	 * Runs start_gmail on the thread that owns the handler, which was created with the activity.
	 */
	public void GmailThred() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				start_gmail();
			}
		});
	}

	/**
	 * Always returns null; its effect is to either finish the Gmail step at once or show the
	 * authorization dialog.
	 */
	private String[] start_gmail() {

		CLog.d("debug.dev", "in start_gmail 1");
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");

		// Stored values for both oauth_token and oauth_token_secret mean Gmail is already
		// authorized, so the rows are unlocked and the progress dialog closed with no dialog
		// shown.
		if (token != null && token.length() != 0 && secret != null
				&& secret.length() != 0) {
			CLog.d("debug.dev", "in start_gmail else 4");
			clickAble(1, true);
			dismissDialog();
		} else {
			CLog.d("debug.dev", "in start_gmail if 2");
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialogAuth = new GmailAuthDialog(context);
					dialogAuth.setCancelable(true);
					dialogAuth.setCanceledOnTouchOutside(true);
					dialogAuth.show();
					CLog.d("debug.dev", "in start_gmail after show3");
					dialogAuth
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface arg0) {
									// The stored tokens are read again after the dialog closes,
									// because the dialog is expected to have saved them.
									String token = prefs.getString(
											"oauth_token", "");
									String secret = prefs.getString(
											"oauth_token_secret", "");

									if (token != null && token.length() != 0
											&& secret != null
											&& secret.length() != 0) {
										UrgentSharedData.sm_Environment
												.CustomToast(getString(R.string.you_are_successfully_connected_to_gmail_press_start_to_start_personalization));
									} else {
										// If authorization did not produce both values, the Gmail
										// row is deselected so Start will not request Gmail.
										Gmail.setTag(TagStatus, "0");
										((ImageView) Gmail
												.findViewById(R.id.rightButtonImage))
												.setVisibility(View.GONE);
									}
									clickAble(1, true);
									dismissDialog();
								}
							});

				}
			});

		}

		return null;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Treats any active network entry as available, without checking whether it is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;

	}

	/**
	 * Does nothing before a progress dialog has first been shown; the field is never reset, so
	 * later calls dismiss the same dialog again.
	 */
	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}
	}

	// Checks connectivity in the background; a non-zero parameter continues with Gmail authorization
	private class isNetworkAvailable extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Written in doInBackground and read in onPostExecute; the AsyncTask framework orders
		 * these two steps.
		 */
		boolean isNetwork;

		@Override
		protected Integer doInBackground(Integer... params) {
			CLog.d("debug.update.personal","[-]in doInBackground params = "+ params[0]);
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			isNetwork = activeNetworkInfo != null;
			CLog.d("debug.update.personal","[+]in doInBackground params");
			if (!isNetwork) {
				CLog.d("debug.update.personal","No network");
				// The parameter is passed through unchanged as the result, so onPostExecute knows
				// whether the caller was Gmail (non-zero) or Facebook (zero).
				return params[0];
			}
			try {
				// Any UnknownHostException or IOException from this lookup marks the network as
				// unavailable, even when an active network entry exists.
				InetAddress.getByName("8.8.8.8");
				CLog.d("debug.dev","in try ping = ");
				isNetwork= true;
			} catch (UnknownHostException e) {
				CLog.d("debug.exception","88 Message = "+e.getMessage());
				CLog.d("debug.update.personal","ping catch = ");
				isNetwork= false;
			} catch (IOException e) {
				CLog.d("debug.exception","89 Message = "+e.getMessage());
				isNetwork= false;
				CLog.d("debug.update.personal","ping catch = ");
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (isNetwork) {
				CLog.d("debug.dev","in isNetwork result = "+ result);
				if (result != 0) {
					start_gmail();
				} else {
					clickAble(0, true);
					dismissDialog();
				}
			} else {
				CLog.d("debug.dev","in onPostExecute else result = "+ result);
				// Relies on onClickView and ve still pointing at the row that started the task;
				// the other rows were made non-clickable to keep them so.
				onClickView.setTag(TagStatus, "0");
				ve.setVisibility(View.GONE);
				UrgentSharedData.sm_Environment
						.CustomToast(getString(R.string.please_connect_to_a_network_and_try_again_later));
				// Index 0 is passed, but with true every row is made clickable again.
				clickAble(0, true);
				dismissDialog();
			}
		}
	}

	public void none(View v) {

	}

	/**
	 * Only logs a directory tree with a depth counter and file sizes; nothing is changed on disk.
	 */
	public void FileDiscovery(File f, int padding, String s) {
		// Each "/files" in s is removed before use; recursive calls pass an empty s together with
		// a non-null directory, so s is then not used.
		s=s.replace("/files", "");
		padding += 1;
		if (f == null) {
			f = new File(s);
		}
		if (f != null && f.isDirectory()) {
			CLog.d("debug.dev","in file!=null path= "+f.getAbsolutePath());
			File[] files = f.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						CLog.d("debug.dev","Directory name = "+file.getName()+" -- "+padding);
						FileDiscovery(file, padding, "");
					} else {
						CLog.d("debug.dev","file name = "+file.getName()+"  file size= "+file.length());
					}
				}
			}
		}
	}
	/**
	 * Nothing is deleted unless the user picks the positive button; the negative button only
	 * closes the dialog.
	 */
	private void ClearDataConfirmationDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirmation_title)
				.setMessage(
						R.string.are_you_shour_you_want_to_delete_your_personal_dictionary_)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Start mode is restored before deletion, so the button returns to
								// starting personalization.
								removeClearView();
								ClearAllData(null);
							}

						}).setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * A null argument starts at the fixed personal dictionary directory; subdirectories are walked
	 * recursively and only files are deleted, so the directory tree itself remains.
	 */
	private void ClearAllData(File f) {
		if (f == null) {
			path = "/data/data/com.si.sk.ime.server/files/personal/personal";
			f = new File(path);
		}
		if (f != null && f.isDirectory()) {
			CLog.d("debug.dev","in file!=null path= "+f.getAbsolutePath());
			File[] files = f.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						ClearAllData(file);
					} else {
						file.delete();
					}
				}
			}
		}
		// This runs at the end of every call, recursive ones included, so the toast is shown once
		// for each directory visited.
		UrgentSharedData.sm_Environment
		.CustomToast(getString(R.string._personal_dictionary_is_clear_you_can_repersonaliz_now_));
	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes the progress dialog before the default back-key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissDialog();
		}
		return super.onKeyDown(keyCode, event);

	}

}
