/*
 * Shows a share screen with Facebook, Twitter, e-mail and close buttons, and swaps each image
 * button's background while it is touched. The Facebook and Twitter buttons first run a background
 * connectivity check. On success, the Twitter path posts a status with a bundled image through
 * TwitterApp, or calls authorize when no access token is held and leaves the posting to
 * mTwLoginDialogListener. A successful token-path post records didShare in shared preferences.
 * When the activity is destroyed without that flag, an alarm is scheduled to reopen this screen
 * fourteen days later.
 */
package com.si.sk.ime.server.wizard;

import CyleVel.com.CoreFacade;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.UrgentSharedData;
import com.sk.ime.wearable.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import twitter4j.StatusUpdate;

public class ShareActivity extends Activity implements View.OnClickListener,
	View.OnTouchListener {
	
private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
private ProgressDialog progressDialog;
/**
 * Set once a connectivity check succeeds and cleared by dismissDialog; onWindowFocusChanged uses
 * it to close the progress dialog.
 */
private boolean dialog = false;
private Button closeShareBtn;
private ImageButton facbookShareBtn;
private ImageButton twitterShareBtn;
private ImageButton emailImageBtn;
private SharedPreferences.Editor editor;
/**
 * onWindowFocusChanged finishes the screen only when this and twitterSuccess are both true.
 */
private boolean facebookSuccess;
private boolean twitterSuccess;
/**
 * Preferences file read in onDestroy to decide whether to schedule the reopen alarm.
 */
private SharedPreferences Share;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_share);
	Share = getSharedPreferences("didShare", 0);
	initViews();
	// Only logs signing-certificate hashes and has no effect on the UI.
	printHashKey();
}
	
private void initViews() {
	facbookShareBtn = (ImageButton) findViewById(R.id.facebookImageBtn);
	twitterShareBtn = (ImageButton) findViewById(R.id.twitterImageBtn);
	emailImageBtn = (ImageButton) findViewById(R.id.emailImageBtn);
	closeShareBtn = (Button) findViewById(R.id.closeShareWindowsImageBtn);

	facbookShareBtn.setOnClickListener(this);
	facbookShareBtn.setOnTouchListener(this);
	twitterShareBtn.setOnClickListener(this);
	twitterShareBtn.setOnTouchListener(this);
	emailImageBtn.setOnClickListener(this);
	emailImageBtn.setOnTouchListener(this);
	closeShareBtn.setOnClickListener(this);
}
	@Override
	public void onClick(View v) {
		// request codes passed to the network check: 0 = Facebook, 1 = Twitter
		switch (v.getId()) {
		// The dialog is cancelable, so a back press or tap outside can close it before the check
		// returns.
		case R.id.facebookImageBtn:
			progressDialog = ProgressDialog.show(ShareActivity.this, "",
					getString(R.string.loading_facebook_));
			progressDialog.setCancelable(true);
			new isNetworkAvailable()
					.execute(new Integer[] { 0 });
			break;
		// The Twitter path shows no progress dialog of its own.
		case R.id.twitterImageBtn:
			new isNetworkAvailable()
					.execute(new Integer[] { 1 });
			break;
		case R.id.emailImageBtn:
			startActivity(new Intent(getApplicationContext(),
					ShareToEmail.class));
			break;
		case R.id.closeShareWindowsImageBtn:
			finish();
			break;
		}

	}
	
	/**
	 * Echoes the request code back as its result so onPostExecute knows which button started it.
	 * isNetwork carries the connectivity outcome from the background thread to the UI thread.
	 */
	private class isNetworkAvailable extends AsyncTask<Integer, Integer, Integer> {
		boolean isNetwork = false;
	    
		protected Integer doInBackground(Integer... params) {
	    	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

	        // With no active network the lookup is skipped and isNetwork stays false.
	        isNetwork = activeNetworkInfo != null;
	        if(isNetwork==false)
	        	return params[0];
	        try {
	        	// Only the exceptions from this address lookup turn the result false; a returned
	        	// address leaves it true.
	        	InetAddress.getByName("8.8.8.8");
			    isNetwork=true;
	        } 
	        catch (UnknownHostException e) {
	        	CLog.d("debug.exception", "99 Message = " + e.getMessage());
	        	CLog.d("debug.shimi","ping catch = ");
	        	isNetwork=false;
	        }
	        catch (IOException  e2) {
	        	CLog.d("debug.exception", "100 Message = " + e2.getMessage());
	        	CLog.d("debug.shimi","ping catch = ");
	        	isNetwork=false;
	        }
	        return params[0];
	    }

	    protected void onPostExecute(Integer result) {      
	        if (isNetwork) {
	        	dialog = true;
	        	// Code 1 (Twitter) posts; code 0 (Facebook) only sets dialog so the next focus
	        	// change closes its progress dialog.
	        	if (result.intValue() != 0) {
	        		SendMessageToTW();
	            }
	        } else {
	        	// Shown for either request code, and dismissDialog does nothing when no progress
	        	// dialog exists.
	        	UrgentSharedData.sm_Environment.CustomToast(getString(R.string.please_connect_to_a_network_and_try_again_later));
				dismissDialog();
	        }
	    }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity result closes the progress dialog, whatever its codes.
		dismissDialog();
	}
	
	
	
	
	/*Enables StrictMode TO allow the use of the network access in the UI thread*/
	
	public void SendMessageToTW() {
		try {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			mTwitter = new TwitterApp(this, CONSUMER_KEY, CONSUMER_SECRET);
		} catch(Exception ex) 		
		{
			CLog.d("debug.exception", "96 Message = " + ex.getMessage());
			CLog.d("debug.tw", CoreFacade.DEBUG_PRINT.Format("Exception->[%s]",ex.getMessage()));
		}
		
		
		
		// The listener must be set before authorize so the login outcome reaches
		// mTwLoginDialogListener.
		mTwitter.setListener(mTwLoginDialogListener);
		mTwitter.resetAccessToken();

		if (mTwitter.hasAccessToken()) {
			// Html.fromHtml turns the markup into plain text before it becomes the status body,
			// and share_image.png from assets is attached as media.
			String message = mTwitter.GetMessage();
			CLog.d("debug.tw", CoreFacade.DEBUG_PRINT.Format("mTwitter.hasAccessToken() == true ->[%s]", message.length()));
			try {
				StatusUpdate status = new StatusUpdate(String.valueOf(Html
						.fromHtml(message)));
				InputStream is = getAssets().open("share_image.png");
				status.setMedia("share_image.png", is);
				mTwitter.updateStatus(status);
				postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
				// twitterSuccess and the committed didShare flag are set only after updateStatus
				// returns without throwing.
				twitterSuccess=true;
				editor = Share.edit();
				editor.putBoolean("didShare", true);
				editor.commit();
			} catch (Exception e) {
				// Only exceptions whose message contains "duplicate" produce a toast; other
				// failures are just logged.
				if (e.getMessage() != null && e.getMessage().contains("duplicate")) {
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				}
				CLog.d("debug.exception", "97 Message = " + e.getMessage());
				CLog.d("debug.tw", CoreFacade.DEBUG_PRINT.Format("Exception->[%s]",e.getMessage()));
			}
			// The token is reset after every post attempt, successful or not.
			mTwitter.resetAccessToken();
		} else {
			CLog.d("debug.tw", CoreFacade.DEBUG_PRINT.Format("mTwitter.hasAccessToken() == false"));
			// No post happens here; onComplete in mTwLoginDialogListener posts after login.
			mTwitter.authorize();//1st twitter login 
		}
	}

	private enum MESSAGE {
		SUCCESS, DUPLICATE, FAILED, CANCELLED
	}

	private enum FROM {
		TWITTER_POST, TWITTER_LOGIN
	}

	/**
	 * Pairs not handled below, such as CANCELLED or a login DUPLICATE, show no toast.
	 */
	private void postAsToast(FROM twitterPost, MESSAGE success) {
		switch (twitterPost) {
		case TWITTER_LOGIN:
			switch (success) {
			case SUCCESS:
				UrgentSharedData.sm_Environment.CustomToast(getString(R.string.login_successful));
				break;
			case FAILED:
				UrgentSharedData.sm_Environment.CustomToast(getString(R.string.login_failed));
				break;
			}
			break;
		case TWITTER_POST:
			switch (success) {
			case SUCCESS:
				UrgentSharedData.sm_Environment	.CustomToast(getString(R.string.posted_successfully));
				break;
			case FAILED:
				UrgentSharedData.sm_Environment	.CustomToast(getString(R.string.posting_failed));
				break;
			case DUPLICATE:
				UrgentSharedData.sm_Environment.CustomToast(getString(R.string.posting_failed_because_of_duplicate_message_));
				break;
			}

		}

	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Called on both gaining and losing focus; once dialog is true, the next change closes the
		// progress dialog.
		if (dialog == true) {
			dismissDialog();
		}
		if(facebookSuccess && twitterSuccess){
			finish();
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the same touch go on to trigger onClick.
		switch (v.getId()) {
		case R.id.facebookImageBtn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				facbookShareBtn.setBackgroundResource(R.drawable.button_f_press);
			} else if (event.getAction() == MotionEvent.ACTION_UP	|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				facbookShareBtn.setBackgroundResource(R.drawable.button_f);
			}
			break;
		case R.id.twitterImageBtn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				twitterShareBtn.setBackgroundResource(R.drawable.button_t_press);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				twitterShareBtn.setBackgroundResource(R.drawable.button_t);
			}
			break;
		case R.id.emailImageBtn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				emailImageBtn.setBackgroundResource(R.drawable.button_e_press);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				emailImageBtn.setBackgroundResource(R.drawable.button_e);
			}
			break;
		}
		return false;
	}

	/**
	 * Does nothing if no dialog was ever shown, and dialog is only reset when one exists.
	 */
	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
			dialog = false;
		}
	}

	@Override
	protected void onDestroy(){
		// Reloads the preferences so a didShare written in this session is seen; without it the
		// reopen alarm is scheduled.
		Share = getSharedPreferences("didShare", 0);
		if(!Share.getBoolean("didShare", false)){
			restartShare();
		}
		super.onDestroy();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
              // Closes any progress dialog before the default back handling runs.
              dismissDialog();
              break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    // Schedules this screen to reopen later unless such an alarm is already pending
    private void restartShare(){
        long timeUntilAlarmInMillis = System.currentTimeMillis();
        long FOURTEEN_DAYS = 1209600000;
        // 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms, so the trigger time is now plus fourteen
        // days in wall-clock milliseconds.
        timeUntilAlarmInMillis += FOURTEEN_DAYS;

        Intent intentAlarm = new Intent(this, ShareActivity.class);
        // FLAG_NO_CREATE returns null unless a PendingIntent with request code 1 and an equal
        // intent already exists, so a non-null result means one is registered.
        boolean alarmRunning = (PendingIntent.getActivity(
                getApplicationContext(), 1, intentAlarm,
                PendingIntent.FLAG_NO_CREATE) != null);

        if (alarmRunning == false) {
            // FLAG_CANCEL_CURRENT replaces any matching PendingIntent before a new one is built.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    1, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) this
                    .getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            am.set(AlarmManager.RTC_WAKEUP, timeUntilAlarmInMillis,
                    pendingIntent);
        }
    }
    
    /**
     * Computes a SHA-1 digest of each signing certificate and logs it Base64-encoded under
     * debug.fb. Base64.DEFAULT appends a line break to each value. A missing package or digest
     * algorithm is only logged.
     */
    public void printHashKey() {

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                CLog.d("debug.fb",
                        "HashKey= "
                                + Base64.encodeToString(md.digest(),
                                        Base64.DEFAULT));

            }
        } catch (PackageManager.NameNotFoundException e) {
        	CLog.d("debug.exception","101 Message = " + e.getMessage());
            CLog.d("debug.fb", "HashKey Exception = " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
        	CLog.d("debug.exception","102 Message = " + e.getMessage());
            CLog.d("debug.fb", "HashKey Exception = " + e.getMessage());

        }
    }
    
	/**
	 * Stays null until SendMessageToTW creates it; the listener below dereferences it.
	 */
	private TwitterApp mTwitter = null;
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		// Posts like the token branch of SendMessageToTW but sets neither twitterSuccess nor
		// didShare, so onDestroy still schedules the reopen alarm after this path.
		public void onComplete(String value) {
			dismissDialog();
			try {
				String message = mTwitter.GetMessage();
				CLog.d("debug.tw", CoreFacade.DEBUG_PRINT.Format("onComlete->[%s][%d]", message, message.length()));
				StatusUpdate status = new StatusUpdate(String.valueOf(Html.fromHtml(message)));
				InputStream is = getAssets().open("share_image.png");
				status.setMedia("share_image.png", is);
				mTwitter.updateStatus(status);
				postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
			} catch (Exception e) {
				if (e.getMessage() != null && e.getMessage().contains("duplicate")) {
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				}
				CLog.d("debug.exception", "98 Message = " + e.getMessage());
				CLog.d("debug.tw", CoreFacade.DEBUG_PRINT.Format("Exception->[%s]",e.getMessage()));
			}
			mTwitter.resetAccessToken();
		}

		// A login failure shows the login-failed toast, logs the value and clears the token so the
		// next attempt starts fresh.
		public void onError(String value) {
			dismissDialog();
			postAsToast(FROM.TWITTER_LOGIN, MESSAGE.FAILED);
			CLog.e("TWITTER", value);
			mTwitter.resetAccessToken();
		}
   };
	
}
