/*
 * Android service that gathers text from on-device and online sources chosen by a boolean array
 * extra, turns it into newline-separated word pairs and hands them to a dictionary word-import
 * runner on a thread pool. onStartCommand stores the array in a static field and starts
 * Get_all_info, or flags one rerun if a run is already in progress. The background task drops the
 * online sources when no network is active, then getAllInfo walks the array in index order, each
 * getwords case appending to the static twoWordsBlob (free-text pairs) or twoWordsContact (name
 * and address pairs). Index 5 waits for the workflow state and then imports both accumulators, and
 * progress percentages go into the PersonalizationPragress preferences file. When the service is
 * destroyed it schedules its own next start 14 days later.
 */
package com.si.sk.ime.server.wizard;

import AndroidBridge.utils.FileUtil;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import CyleVel.com.CoreFacade;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import bridalia.com.ITask;
import bridalia.com.ITaskProgressReport;
import bridalia.com.IThreadCallback;
import bridalia.com.ThreadPooling;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.UrgentSharedData;
import com.sk.ime.wearable.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import services.com.Update.UpdateInfo;

public class PersonalizationService extends Service {

	private UpdateInfo updateNotification;

	/**
	 * Copied from a freshly built UpdateInfo and incremented by one before being written back into
	 * that same content.
	 */
	private long label;

	private SharedPreferences.Editor editor;

	/**
	 * Static so it survives across start commands: true while a Get_all_info task runs, and while
	 * true a new start only sets runSecondTime.
	 */
	private static boolean isWorking;

	/**
	 * Indices match the getwords cases (0 contacts, 1 SMS, 2 Gmail, 3 Facebook, 4 Twitter, 5 wait
	 * and import, 6 final progress). The array is shared by the task, personalizationFailed and
	 * restartService.
	 */
	private static boolean[] services;

	public static long time;

	/**
	 * Delay before retrying the network sources when a run starts offline.
	 */
	private static final int oneH_InMillis = 3600000;
	public static final long oneMinute = 50000;
	public static final long timeTwoWait_1 = 60000;
	public static final long timeTwoWait_10 = 600000;

	private Context context;
	
	private String CONSUMER_KEY = "anonymous";
	private String CONSUMER_SECRET = "anonymous";
	/**
	 * The host part can be replaced through the named system property; otherwise the default host
	 * is used.
	 */
	private String API_REQUEST = System.getProperty(Personalization.FEED_HOST_PROPERTY, "https://www.google.com") + "/m8/feeds/contacts/default/full?alt=json";
	private SharedPreferences prefs;
	
	private SharedPreferences PersonalizationPragress;
	/**
	 * Set to the number of services plus one in getAllInfo; setProgress uses its own parameter,
	 * not this field.
	 */
	private int percent;
	private SharedPreferences twiter_name;
	private SharedPreferences facebook_id;
	private SharedPreferences userMail;
	
	private SharedPreferences personalizationText;
	/**
	 * Both are reset at the start of every task run; get_twitter sets the flag and appends its
	 * label when no screen name is stored.
	 */
	private static boolean sendErrorNotifi;
	private static String notificationMesage;
	/**
	 * Set when a start command arrives during a run, so onPostExecute launches exactly one more
	 * run instead of stopping.
	 */
	private static boolean runSecondTime = false;
	private SharedPreferences btnState;
	/**
	 * Static accumulators of newline-separated pairs, cleared at the start of each getAllInfo
	 * pass.
	 */
	private static String twoWordsBlob = "";
	private static String twoWordsContact = "";
	
	/**
	 * Labels in the same order as getwords cases 0 to 4.
	 */
	public static String stringViews[] = { "Contact", "Sms", "Gmail",
		"Facebook", "Twitter" };
	public static long timeforPrint = 0;
	
	/* Collects the selected data (contacts, SMS, Gmail, Twitter...) given in the
	 * "services" extra and imports the resulting word pairs into the dictionary. */

	public void onCreate() {

		this.context = this;
		// The default preferences hold the OAuth token and secret that getGmail reads.
		prefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder
				.get());
		
			personalizationText = getSharedPreferences("personalizationText", 0);
		
		PersonalizationPragress = getSharedPreferences(
				"PersonalizationPragress", 0);
		// The "email" file holds the comma-separated addresses that getContacts adds as single
		// entries.
		userMail = getSharedPreferences(
				"email", 0);
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onDestroy() {
		
		// 14 days
		long interval = 1209600000;
		// 1209600000 ms is 14 × 24 × 3600 × 1000. With cancel false, restartService only sets the
		// alarm when no pending intent with request code 1 exists, so an hourly retry that is
		// already pending is kept.
		restartService(interval, false);
		CLog.d("debug.shimi", "in onDestroy PersonalizationService");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CLog.d("shimi", "in onStartCommand PersonalizationService");
		if (intent != null) {
			// After a sticky restart the system passes a null intent, so the array from the
			// previous start stays in use.
			services = intent.getBooleanArrayExtra("services");

		}

		if (!isWorking) {
			new Get_all_info().execute();
		} else {
			runSecondTime = true;
		}
		
		
		// Asks the system to recreate the service if it is killed; the null-intent branch above
		// handles that restart.
		return START_STICKY;
	}

	private void getAllInfo(boolean[] services2) {
		// Only this field is set; the setProgress calls pass their own divisor of 1.
		percent = services2.length + 1;
		CLog.d("debug.update.personal", "in getAllInfo " + services2);

		twoWordsBlob = "";
		twoWordsContact = "";
		// Order matters: index 5 imports whatever indices 0 to 4 have already appended, and index
		// 6 then writes the final 100.
		for (int i = 0; i < services2.length; i++) {

			if (services2[i]) {
				CLog.d("debug.update.personal", "in getAllInfo i= " + i);
				getwords(i);
			}
		}

	}

	private void getwords(int i) {
		CLog.d("debug.update.personal", CoreFacade.DEBUG_PRINT.Format("--- getwords -> [%d]",i));
		
		switch (i) {
		case 0:
			// getContacts returns the same string in both slots, so [1] matches the pair slot of
			// the other sources.
			String[] twoWordsContacts = getContacts();
			twoWordsContact += twoWordsContacts[1];

			// With a divisor of 1 the stored progress is 33.
			setProgress(33, 1);
			break;
		case 1:
			// Only the pair string [1] is kept; the raw SMS text in [0] is dropped.
			String[] twoWordsSms = get_sms();
			twoWordsBlob += twoWordsSms[1];
			break;
		case 2:
			// Gmail name and address pairs go to the contact accumulator, not the free-text one.
			String[] twoWordsGmail = getGmail();
			twoWordsContact += twoWordsGmail[1];
			setProgress(66, 1);
			break;
		// The Facebook index only advances progress to 99; no data is collected here.
		case 3:
			setProgress(99, 1);
			break;
		case 4:
			String[] twoWordsTwitter = get_twitter();
			twoWordsBlob += twoWordsTwitter[1];
			break;
			
			case 5:
				String workflowState = UrgentSharedData.WORKFLOW.getWorkflowState();
				long lWaitStart = System.currentTimeMillis();
				
				// Wait for a maximum of 15 minutes for the workflow to reach the alert or ready state
				while(System.currentTimeMillis() - lWaitStart < 15 * 60 * 1000){ /* re-check once in 2 sec. */
					// Polls every 2 seconds for at most 900000 ms, about 450 checks. An
					// interrupted sleep is only logged and polling goes on.
					workflowState = UrgentSharedData.WORKFLOW.getWorkflowState();
					
					if(workflowState.equals("WORKFLOW.ALERT") || workflowState.equals("WORKFLOW.READY"))
						break;
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						CLog.d("debug.exception",
								"90 Message = " + e.getMessage());
					}
				}
				
				// Checked again because the loop also ends on timeout, leaving the last polled
				// state in workflowState.
				if(workflowState.equals("WORKFLOW.ALERT") || workflowState.equals("WORKFLOW.READY")){
					// Lines from the stored file are added to the free-text pairs before
					// deduplication.
					twoWordsBlob = getAddedWords(twoWordsBlob);
			        CLog.d("debug.contacts.names", "sendBroadcast twoWordsBlob = "
							+ twoWordsBlob);
			        asyncLoadEntries();
				}
				else /* Update failed from reason */{
					// On timeout the contacts flag is cleared and the service stops without
					// importing anything.
					personalizationFailed("Contact,", 0);
			        this.stopSelf();
				}
			break;
			
			case 6:
				// Last case, so the missing break has no effect.
				setProgress(100, 1);
		}
	}

	private String getAddedWords(String words) {
        // Reads personalization2.txt from a folder named after the app under external storage. Its
        // text is appended with no separator; pairs from bildWords end with a newline, so the
        // file's first line becomes a new entry.
        String storagePath = Environment
                .getExternalStorageDirectory().getPath()
                + "/" + getString(R.string.app_name);
        String addedWords = FileUtil.readFromFile(storagePath, "personalization2.txt");
		return words + addedWords;
	}

	private void setProgress(int progress, int percent) {
		// The stored value uses integer division, e.g. 66 / 1 = 66.
		CLog.d("shimi", "in setProgress = " + progress / percent);

		this.editor = PersonalizationPragress.edit();
		this.editor.putInt("PersonalizationPragress", progress / percent);
		// commit writes synchronously on the background thread.
		this.editor.commit();
	}
	
	/** Imports the collected word pairs asynchronously */
	private void asyncLoadEntries() {
		// Builds the same deduplicated update content as sendBroadcast, but runs the import runner
		// on the thread pool instead of broadcasting an intent.
		UrgentSharedData.INTERNATIONALIZATION.ImportWordsJIT toWords = null;
		
		/* Build the update from file */
		updateNotification = new UpdateInfo(UpdateInfo.TOPICS.DICTIONARIES,
				UpdateInfo.STATUS.RAW_CONTENT);
		
		// get my label number
		label = updateNotification.m_Content.m_Label;
         /* Increment the number by one */
        label++;

        // Splitting on newlines and loading into a HashSet drops duplicate pairs and loses their
        // order. An empty blob still yields one empty-string entry.
        String[] twoWords = twoWordsBlob.split("\n");
        Set<String> bothSets = new HashSet<String>(Arrays.asList(twoWords));
        // drop duplicate entries
        twoWords = bothSets.toArray(new String[0]);
        CLog.d("debug.update.personal", "in sendBroadcast twoWords.length = "
                + twoWords.length);
        updateNotification.m_Content.m_NewWords = twoWords;

        // Contact pairs are deduplicated separately from free-text pairs.
        String[] twoContacts = twoWordsContact.split("\n");
        Set<String> bothSetsContacts = new HashSet<String>(
                Arrays.asList(twoContacts));
        twoContacts = bothSetsContacts.toArray(new String[0]);
        CLog.d("debug.update.personal",
                "in sendBroadcast twoContacts.length = " + twoContacts.length);
        updateNotification.m_Content.m_NewContacts = twoContacts;

        // put the updated label into the content
        updateNotification.m_Content.m_Label = label;
        
        // The runner is built from the filled content, so the words, contacts and new label must
        // all be set first.
        toWords = UrgentSharedData.INTERNATIONALIZATION.getWordsImportRunner(updateNotification.m_Content);
		
		/* Start a thread to import words Just In Time */
		ImportWordsJITScheduler importWordsJITScheduler = new ImportWordsJITScheduler();
		// Must be set before the pool runs the task, because exec calls m_run directly.
		importWordsJITScheduler.m_run = toWords;
				
		// The scheduler and runner go to the pool, and go() starts it, so the import does not
		// block the AsyncTask thread.
		ThreadPooling
			.Allocate(importWordsJITScheduler, null, toWords, null)
			.go();
	 }
	
	/**
	 * Adapts a Runnable to the pool's ITask interface; exec ignores its arguments and returns
	 * null.
	 */
	class ImportWordsJITScheduler implements ITask{
		Runnable m_run = null;
		@Override
		public Object exec(Object p, ITaskProgressReport reported, IThreadCallback cb) throws Exception {
			m_run.run();
			return null;
		}
    	
    };

	/**
	 * Same pair deduplication as asyncLoadEntries, but the content is sent as a broadcast intent
	 * and the total entry count is saved.
	 */
	private void sendBroadcast(String twoWordsBlob, String twoWordsContact) {
		updateNotification = new UpdateInfo(UpdateInfo.TOPICS.DICTIONARIES,
				UpdateInfo.STATUS.RAW_CONTENT);
		
		// get my label number
		label = updateNotification.m_Content.m_Label;
		
        /* Increment the number by one */
        label++;

        String[] twoWords = twoWordsBlob.split("\n");
        Set<String> bothSets = new HashSet<String>(
                Arrays.asList(twoWords));
        // drop duplicate entries
        twoWords = bothSets.toArray(new String[0]);
        CLog.d("debug.update.personal", "in sendBroadcast twoWords.length = "
                + twoWords.length);
        updateNotification.m_Content.m_NewWords = twoWords;

        String[] twoContacts = twoWordsContact.split("\n");
        Set<String> bothSetsContacts = new HashSet<String>(
                Arrays.asList(twoContacts));
        twoContacts = bothSetsContacts.toArray(new String[0]);
        CLog.d("debug.update.personal",
                "in sendBroadcast twoContacts.length = " + twoContacts.length);
        updateNotification.m_Content.m_NewContacts = twoContacts;

        // put the updated label into the content
        updateNotification.m_Content.m_Label = label;

		Intent broadcast_intent = updateNotification.toIntent();

		CLog.d("shimi", "Sending broadcast ");
		sendBroadcast(broadcast_intent);

        this.editor = PersonalizationPragress.edit();
        // Stores the combined deduplicated count, e.g. 40 word pairs and 12 contact pairs give 52.
        this.editor.putInt("PersonalizationPragressSize", twoWords.length + twoContacts.length);
        this.editor.commit();
	}
	
	/**
	 * Counts occurrences of each string, e.g. ["a","b","a"] gives {a=2, b=1}.
	 */
	private HashMap<String, Integer> countWords(String[] b) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();

		for (String s : b) {
			if (map.containsKey(s)) {
				int x = map.get(s);
				map.put(s, ++x);
			} else {
				map.put(s, 1);
			}

		}
		return map;
	}

	public String[] getContacts() {

		String twoWords = "";
		int counton = 0;
		// When nothing is stored, the default "," splits into an empty array and no address is
		// added.
		String[] emails = userMail.getString("email", ",").split(",");
		for (int i = 0; i < emails.length; i++) {
			CLog.d("shimi", "emails[i]= " + emails[i]);
			twoWords += emails[i] + "\n";
		}

		String[] temp = null;
		String[] projection;
		String contacts = "";

			projection = new String[] { ContactsContract.RawContacts.CONTACT_ID,
					ContactsContract.RawContacts.DELETED	};
			
			// RawContacts has one row per account entry, so one contact can be visited several
			// times; the HashSet in asyncLoadEntries later drops the repeated pairs.
			Cursor cur = 
					getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
							projection, null, null, null);
			
			CLog.d("debug.contacts.names", "cur.getCount() : "+cur.getCount());
			
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					
					counton++;
			        int index = cur.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
			        int id = cur.getInt(index);
					
					// Display name of the aggregate contact, or null when it has no Contacts row.
					contacts =  queryNameEntry(id);
					
					
					if (contacts != null) {
						
						temp = contacts.split(" "); /* split the row words */
						
						// Pairs are prefixed with a newline, so an empty line can appear; it is
						// dropped by the later split and set.
						twoWords += "\n"+bildContacts(contacts);
				
						
					}

					String [] projection1;
					if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB) {
						
						projection1 = new String[] {    
					            ContactsContract.CommonDataKinds.Email.DATA,       
					            ContactsContract.CommonDataKinds.Email.TYPE
					    };
					} else {
						projection1 = new String[] { 
								ContactsContract.CommonDataKinds.Email.DATA,
								ContactsContract.CommonDataKinds.Email.TYPE
						};
					}
					
					// Fetches the email rows of the same contact id, one query per raw contact
					// row.
					Cursor pCur = getContentResolver().query(
									ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									projection1,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
									+ "=?",
									new String[] { String
											.valueOf(id) }, null);

					if (pCur.moveToFirst()) {
						int phoneIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

						while (!pCur.isAfterLast()) {
							String address = pCur.getString(phoneIndex);
							if (address != null) {
								// Pairs each word of the contact's name with this address.
								twoWords += "\n"+bildContacts2(address, temp);
							}

							CLog.d("shimi", "Email " + address);
							pCur.moveToNext();
						}

					}
					// Closed after each contact so cursors do not pile up across the loop.
					pCur.close();

				}
			}
			
		// Both slots hold the same text so callers can index [1] like the other sources.
		String[] twoWordsContactss = new String[] {twoWords,twoWords};

		return twoWordsContactss;
	}

	/**
	 * Looks up the display name by contact _ID; the cursor is closed on both the found and the
	 * not-found path.
	 */
	private String queryNameEntry(int id) {
		String displayName;
		String ema[] = new String[] { ContactsContract.Contacts.DISPLAY_NAME,
		
		ContactsContract.Contacts.PHOTO_ID
		};
		
		
			Cursor displayNameCursor = getContentResolver()
					.query(ContactsContract.Contacts.CONTENT_URI,
							ema,
							ContactsContract.Contacts._ID
							+ "=?",
							new String[] { String
									.valueOf(id)},
							null);

		if (displayNameCursor.moveToFirst()) {

			// The cursor should move to one record, or fail
			displayName = displayNameCursor.getString(displayNameCursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

			displayNameCursor.close();

		} else {
			displayNameCursor.close();
			return null;
		}
		return displayName;
	}

	private String bildContacts2(String address, String[] names) {
		String contacts_two = "";

		for (int i = 0; i < names.length; i++) {
			if (!names[i].equals("")) {
				String two_contacts = names[i] + " " + address;
				contacts_two += two_contacts + "\n";

			}
		}
		return contacts_two;
	}

	private String bildContacts(String contacts) {
		if (contacts.contains("Dana")) {
			 CLog.d("debug.contacts.names",
			 "  ***in bildContacts *** contacts = " + contacts);
		}
		
		String contacts_two = "";

		String two_contacts;

		// Example for "Ann Marie Lee": the loop gives "Marie Ann", "Lee Marie" and "Lee Lee" for
		// the last word, and because there are three words the first-last pair "Ann Lee" is also
		// added.
		String[] temp2 = contacts.split(" "); /* split the row words */
		if (contacts.contains("Dana")) {
		  CLog.d("debug.contacts.names",
		  "  ***in bildContacts after split  *** contacts = " + contacts + " temp2.length = "
		  + temp2.length); }
		
		for (int i = 0; i < temp2.length; i++) {
			
			// Single-character words do not start a pair but can still be the first word of the
			// previous pair.
			if (temp2[i].length() > 1) {

				if (temp2.length > i + 1) {
					two_contacts = temp2[i + 1] + " " + temp2[i];
				} else {
					two_contacts = temp2[i] + " " + temp2[i];
				}


				contacts_two += two_contacts + "\n";
			}
		}
		// The first and last words are joined only for names of three or four words.
		if (temp2.length < 5 && temp2.length > 2) {
			two_contacts = temp2[0] + " " + temp2[temp2.length - 1];
			contacts_two += two_contacts + "\n";
		}
		if (contacts_two.contains("Dana")) {
			 CLog.d("debug.contacts.names", "  ***contacts_two = "
			 + contacts_two);
		}
		return contacts_two;
	}

	private String[] get_sms() {
		String temp = "";
		// Reads the SMS inbox content provider, which needs the SMS read permission.
		Uri uriSMSURI = Uri.parse("content://sms/inbox");
		Cursor cur = getContentResolver().query(uriSMSURI, null, null, null,
				null);
		while (cur.moveToNext()) {
			String body = cur.getString(cur.getColumnIndexOrThrow("body"));
			// Bodies are joined with spaces into one string, so the last word of one message pairs
			// with the first word of the next.
			temp += body + " ";
		}
		cur.close();

		return bildWords(temp);
	}

	protected String[] getGmail() {
		// A missing token or secret clears the Gmail flag and leaves both returned strings empty.
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");
		
		String contactsOneWords = "";
		String contactsTwoWords = "";
        if ((null == token || token.length() == 0) || (null == secret || secret.length() == 0)) {
				personalizationFailed("Gmail,", 2);
        }else {
		
		 OAuthConsumer consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY,
                 CONSUMER_SECRET);

        consumer.setTokenWithSecret(token, secret);
        try {
            // The request is signed with the stored token and secret before it is sent.
            String jsonOutput = doGet(API_REQUEST, consumer);
            JSONObject jsonResponse = new JSONObject(jsonOutput);

            // The contact name comes from feed.entry[].title.$t, and the addresses from the
            // entry's gd$email[].address.
            JSONObject feed = (JSONObject) jsonResponse.get("feed");

            JSONArray entries = feed.getJSONArray("entry");

            for (int i = 0; i < entries.length(); i++) {
                if (i > 1000) {
                    i = entries.length();

                }
                JSONObject entry = entries.getJSONObject(i);
                JSONObject title = entry.getJSONObject("title");

                if (null != title.getString("$t") && title.getString("$t").length() > 0) {
					String[] names = title.getString("$t").split(" ");
                    contactsOneWords += title.getString("$t");
                    contactsTwoWords += bildContacts(title.getString("$t"));
                    String email = "";
                    try {
                        // add the mail addresses of the contact
                        JSONArray mails = entry.getJSONArray("gd$email");
                        for (int j = 0; j < mails.length(); j++) {
                            JSONObject mail = mails.getJSONObject(j);
                            email += mail.getString("address") + " ";
                            contactsOneWords += mail.getString("address");
                            contactsTwoWords +=bildContacts2(mail.getString("address"), names);
                        }
                    } catch (Exception e) {
                        CLog.d("debug.exception",
                                "91 Message = " + e.getMessage());

                    }

                }
            }
        }catch (Exception e) {
            CLog.d("debug.exception",
                    "92 Message = " + e.getMessage());
            // On any request or parse failure the text gathered so far is returned.
            return new String[]{contactsOneWords, contactsTwoWords};
        }
		 }
        return new String[]{contactsOneWords, contactsTwoWords};
    }


	/**
	 * The message is not used. Clearing the flag also removes that source from the array
	 * restartService puts into the next alarm.
	 */
	private void personalizationFailed(String mesage, int place) {
		if (services != null) {
			services[place] = false;
		}
	}

	public String[] get_twitter() {
    	String temp = "";
		// Spaces are removed from the stored screen name before it is placed in the request URL,
		// which asks for up to 1000 statuses.
		twiter_name = getSharedPreferences("twitter", 0);
		if(twiter_name.getString("twitterName", "").length()>0){
		String url = System.getProperty(TwitterApp.HOST_PROPERTY, "https://api.twitter.com") + "/1/statuses/user_timeline.xml?&screen_name="
				+ twiter_name.getString("twitterName", "").replace(" ", "")
				+ "&count=1000";
		
			
			try {
				// Jsoup parses the XML response, and the text of each status element is joined
				// with spaces.
				Document doc = Jsoup.connect(url).get();
															
				int sizeList = doc.getElementsByTag("status").size();
				for (int i = 0; i < sizeList; i++) {
					if (i > 1000) {
						i = sizeList;

					}
					temp += doc.getElementsByTag("status").get(i)
							.getElementsByTag("text").text() + " ";
				}

			} catch (IOException e) {
				// On an I/O failure the Twitter flag is cleared, and an empty string goes to
				// bildWords, which returns no pairs.
				personalizationFailed("Twitter,", 4);
				CLog.d("debug.exception",
						"95 Message = " + e.getMessage());
				CLog.d("debug.shimi", "in GetTwitter IOException= "
						+ e.getMessage());
			}
		} else {
				sendErrorNotifi = true;
				// notificationMesage starts as "" in each run, so the first missing name gives
				// "Twitter,".
				notificationMesage = notificationMesage + "Twitter,";
			}
		return bildWords(temp);
	}

	/**
	 * Unsigned GET whose response lines are joined with no separators.
	 */
	private String getJson(String jsonUrl) throws Exception {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(jsonUrl);
		HttpResponse response = httpclient.execute(request);
		InputStream in = response.getEntity().getContent();

		CLog.d("debug.shimi", "Content-Length : " + in.available());

		BufferedReader rd = new BufferedReader(new InputStreamReader(in));
		
		StringBuilder ssb = new StringBuilder();
		String line;
		while ((line = rd.readLine()) != null)
			ssb.append(line);
		return ssb.toString();

	}

	/**
	 * Unlike getJson, the request is OAuth-signed. The status line is only logged, so the body is
	 * returned whatever the status.
	 */
	private String doGet(String url, OAuthConsumer consumer) throws Exception {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        CLog.d("gmail_oauth", "Requesting URL : " + url);
        // sign the request
        consumer.sign(request);
        // send the request
        HttpResponse response = httpclient.execute(request);
        CLog.d("gmail_oauth",
                "Statusline : " + response.getStatusLine());
        InputStream data = response.getEntity().getContent();
        // convert content stream to a String
        BufferedReader rd = new BufferedReader(new InputStreamReader(data));
        String line;
        StringBuilder responseBuilder = new StringBuilder();
        while ((line = rd.readLine()) != null) {
            responseBuilder.append(line);
        }
        return responseBuilder.toString();
    }
	 
	private String[] bildWords(String temp) {

		// Each adjacent pair of space-separated words becomes one line, so n words give n-1 pairs,
		// and an empty input gives no pairs.
		String[] temp2 = temp.split(" "); /* split the text into words */
		Matcher match1, match2;
		String two_words;
		String words_two = "";

		Pattern pattern1 = Pattern.compile("[^a-zA-Z0-9 ]");
		for (int i = 0; i < temp2.length - 1; i++) {
			two_words = temp2[i] + " " + temp2[i + 1];
			// strip the non alphanumeric characters from the word pair
			match1 = pattern1.matcher(two_words);
			// Characters outside letters, digits and space are removed one by one, e.g. "Hi, you"
			// becomes "Hi you". The first and last characters are never examined, and the
			// character right after a removed one is skipped.
			if (match1.find()) {
				for (int y = 1; y < two_words.length() - 1; y++) {
					char tempChar = two_words.charAt(y);
					String temp_string = tempChar + "";
					match2 = pattern1.matcher(temp_string);
					if (match2.find()) {
						two_words = two_words.substring(0, y)
								+ two_words.substring(y + 1, two_words.length());
					}
				}

			}
			words_two += two_words + "\n";
		}

		// Returns the raw text in [0] and the pairs in [1].
		String[] words = new String[] { temp, words_two };
		return words;
	}

	private void restartService(long interval, boolean cancel) {
		// A local value that hides the static field of the same name.
		long time = System.currentTimeMillis();
		Intent service_intent = new Intent(this, PersonalizationService.class);
		// FLAG_NO_CREATE returns null unless a matching pending intent with request code 1 already
		// exists.
		boolean alarmUp = (PendingIntent
				.getService(getApplicationContext(), 1, service_intent,
						PendingIntent.FLAG_NO_CREATE) != null);

		// A new alarm is set when none exists or when the caller forces it, and
		// FLAG_UPDATE_CURRENT replaces the extras with the current services array.
		if (!alarmUp || cancel) {
			service_intent.putExtra("services", services);
			PendingIntent pending_intent = PendingIntent.getService(this, 1,
					service_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// RTC_WAKEUP wakes the device at the wall-clock time now plus interval.
			alarmManager.set(AlarmManager.RTC_WAKEUP, time + interval,
					pending_intent);

		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Counts any active network, without checking whether it is connected.
		return activeNetworkInfo != null;
	}

	private class Get_all_info extends
			AsyncTask<Boolean, Boolean, String> {
		@Override
		protected String doInBackground(Boolean... params) {		
			// The flags are set on the worker thread as the run begins.
			isWorking = true;
			sendErrorNotifi = false;
			notificationMesage = "";
			if (isNetworkAvailable()) {
				if (services != null) {
					getAllInfo(services);
				}
			} else {
				// without network only the local sources run; the others are retried in an hour
				boolean retrySet = false;
				// Offline, indices 0 and above 4 stay as they are and the network sources 1 to 4
				// are cleared. The first enabled one schedules a forced retry in one hour.
				for (int i = 0; services != null && i < services.length; i++) {
					if (i == 0 || i > 4) {
						services[i] = services[i];
					} else {
						if (services[i] && !retrySet) {
							restartService(oneH_InMillis, true);
							retrySet = true;
						}
						services[i] = false;
					}
				}
				if (services != null) {
					getAllInfo(services);
				}
			}


			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. A start that arrived during the run triggers one more run;
			// otherwise stopSelf leads to onDestroy and its 14-day alarm.
			isWorking = false;
			if(runSecondTime){
				sendErrorNotifi = false;
				new Get_all_info().execute();
				runSecondTime=false;
			}else{
				CLog.d("debug.update.personal", CoreFacade.DEBUG_PRINT.Format("onPostExecute.Get_all_info()->progress()"));
				PersonalizationService.this.stopSelf();
			}
		
		}
	}
}
