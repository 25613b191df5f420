/*
 * Shows a singleton popup of language flags and switches the keyboard's current language when a
 * flag is tapped. `show` or `FastSwitch` captures the current language, the language map and a
 * callback into shared static state. `init` builds one flag unit per language plus a "SeeMore"
 * unit, and `showDialog` creates and attaches the dialog. `switchLang` stores the outgoing
 * language as the previous one, applies the new language, notifies the callback and reopens the
 * dialog with a progress view. The "SeeMore" unit opens the languages wizard, first fetching
 * grants over the network when no imported languages exist.
 */
package com.si.sk.ime.server;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import RalveNex.com.Language;

import CyleVel.com.MotionControlBase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.si.sk.ime.server.wizard.WizardLanguagesActivity;
import com.sk.ime.wearable.R;

import java.util.Map;

public class LangDialog extends AlertDialog.Builder {
	
	private static LangDialog instance = null;
	
	/**
	 * Static, so the callback passed by the latest `show` or `FastSwitch` call is the one
	 * `switchLang` notifies.
	 */
	private static ILanguageSet sink = null;
	private static Map<String,Language> sm_Languages;
	Language currentLang;
	private static View m_view;
	/**
	 * Last dialog created by `showDialog`; `show` checks it to avoid rebuilding while visible, and
	 * `dismissDialog` closes it.
	 */
	private static AlertDialog alertDialog; 
	/**
	 * Read by `FastSwitch` and written by `switchLang`, under the key of the same name, to
	 * remember the language active before the last switch.
	 */
	private SharedPreferences pref = AppContextHolder.get().getSharedPreferences("prevLang_sID", Context.MODE_PRIVATE);
	private static boolean isShowing = false;
	interface ILanguageSet{
		void done();
	}
	
	LanguageActivityRunner m_langRun = new LanguageActivityRunner();
	
	static {
		// Captured at class load; `getInstance` and `showDialog` read it again because the main
		// view may be set later.
		m_view = UrgentSharedData.sm_ViewCollection.m_MainView;								
	}
	
	
	/**
	 * Returns null while the main view is not yet available, and keeps trying on later calls until
	 * it is.
	 */
	public static LangDialog getInstance()
	{		
		if(instance == null)
		{
			m_view = UrgentSharedData.sm_ViewCollection.m_MainView;
			if(m_view!=null)
			{
				// The themed constructor is used only above SDK level 10.
				if(Build.VERSION.SDK_INT > 10)	
					instance = new LangDialog(m_view.getContext(), R.style.TrancsarentDialog);
				else
					instance = new LangDialog(m_view.getContext());
			}
			else
				CLog.d("debug.lang.dialog", "In LangDialog.getInstance() m_view is [null]");
		}
		 
		return instance;
	}
	
	public LangDialog(Context context) {
		super(context);
	}
	
	@SuppressLint("NewApi")
	public LangDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void show(ILanguageSet aSink)
	{	
		// A second call while the dialog is visible is ignored, so the sink and language map stay
		// as first captured.
		if(alertDialog==null || !alertDialog.isShowing())
		{
			currentLang = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage;
			sm_Languages = UrgentSharedData.INTERNATIONALIZATION.sm_Languages;
			sink = aSink;
			init();
			showDialog();					
		}
	}
	
	/**
	 * The stored previous sID is used when it is in the map and differs from the current one.
	 * Otherwise the loop leaves prevLang holding the sID of the last entry, in map order, that
	 * differs from the current one.
	 */
	public void FastSwitch(ILanguageSet aSink) {
		currentLang = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage;
		sm_Languages = UrgentSharedData.INTERNATIONALIZATION.sm_Languages;
		sink = aSink;
		String prevLang = pref.getString("prevLang_sID", "");
		
		// Example: with keys {A, B, C}, current A and nothing stored, the loop ends on the last
		// non-A entry in map order; if the map holds only A, `prevLang` keeps the stored value and
		// the lookup below returns null.
		if (!sm_Languages.containsKey(prevLang) || currentLang.m_sID.equals(prevLang)) {
			for (String name : sm_Languages.keySet()) {
				if(!currentLang.m_sID.equals(sm_Languages.get(name).m_sID))
				{
					prevLang = sm_Languages.get(name).m_sID;
				}
	
			}
		}
		
		switchLang(sm_Languages.get(prevLang));
	}
	
	
	private void showDialog(){
		
		m_view = UrgentSharedData.sm_ViewCollection.m_MainView;
		// Uses the singleton builder, so whatever view `init` or `initProgress` last set is what
		// appears.
		alertDialog = instance.create();
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.CENTER); 
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// Borrows the main view's window token so the dialog attaches to that view's window.
		lp.token = m_view.getWindowToken();
		lp.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.show();
	}	
	
	private View.OnClickListener SetLang = new View.OnClickListener() {

		
	    @Override public void onClick(View v) {		
	    	// Each flag carries its language sID under this tag; the extra unit carries "SeeMore".
	    	String langTag = v.getTag(R.id.lang_sID_tag).toString();
	    	CLog.d("debug.lang.dialog","in SetLang = " + langTag);
	    	if("SeeMore".equals( langTag))
	    	{
	    		Imports.ImportedLanguages importedLangs = UrgentSharedData.GRANTS
	    					.getImportedLanguages();
	    		// Opens the wizard directly when imported languages already exist; otherwise the
	    		// listener shows a spinner and opens it only after the grants request succeeds.
	    		if (importedLangs!=null && importedLangs.count() > 0)
	    			m_langRun.run();
	    		else
	    			WebGrantsController.getInstance(null).go(new RequestResultListener());
	    		
	    		dismissDialog();
	    	}
	    	else
	    		switchLang(sm_Languages.get(langTag));
	    }
	};
	
	private View.OnTouchListener on_touchImage = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (MotionControlBase.accessInstance() != null) {
				// Sector numbers come from `GetMotionInfo` for this view and event, and are only
				// compared below.
				MotionControlBase.MotionVector mv = ((MotionControl)MotionControlBase.accessInstance()).GetMotionInfo(v, event);
				try
				{
					
					// Pressing a flag enlarges it to the 90dp size used for the current language.
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
					    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(GetDP(90), GetDP(90));
					    lp.setMargins(0, 0, 0, 0);
					    v.setLayoutParams(lp);
					}
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
					{
						CLog.d("debug.lang.touch","inm_popUpSwipListener 2 v.getCurrentSector() = " + mv.getCurrentSector());
						// Releasing in sector 6, 7 or 8 closes the dialog; otherwise a non-current
						// flag returns to 70dp, while the current flag keeps its 90dp highlight.
						if(mv.getCurrentSector() == 6 || mv.getCurrentSector() == 7 || mv.getCurrentSector() == 8)
						{	
							dismissDialog();
						}	
						else if(!v.getTag(R.id.isCurrentLanguage_tag).equals("1"))
						{
						    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(GetDP(70), GetDP(70));
						    lp.setMargins(GetDP(10), 0, GetDP(10), 0);
						    v.setLayoutParams(lp);
						} 	
					}		              	
				}catch(Exception e){}			
			}
			// Returns false so the touch is not consumed and the click listener still receives the
			// tap.
			return false;
		}
	};
	
	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) m_view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popUpView = inflater.inflate(R.layout.lang_dialog, null);
		LinearLayout popUpLayout = (LinearLayout)popUpView.findViewById(R.id.lang_layout);
		CLog.d("debug.lang.dialog","in LangDialog sm_Languages.size()= "+sm_Languages.size());
		// Units appear in the map's key order, each labelled with its sID.
		for (String name : sm_Languages.keySet()) {
			CLog.d("debug.lang.dialog","in LangDialog name = "+name);
			LinearLayout.LayoutParams lp;
			View lang_dialog_unit = inflater.inflate(R.layout.lang_dialog_unit, null);
	    	ImageView imageLangFlag = (ImageView)lang_dialog_unit.findViewById(R.id.imageLangFlag);
	    	TextView textLangName = (TextView)lang_dialog_unit.findViewById(R.id.textLangName);
	    	
			imageLangFlag.setImageBitmap(sm_Languages.get(name).m_bmpFlag);
			imageLangFlag.setOnClickListener(SetLang); 
			imageLangFlag.setOnTouchListener(on_touchImage); 
			imageLangFlag.setTag(R.id.lang_sID_tag, sm_Languages.get(name).m_sID); 
			imageLangFlag.setTag(R.id.isCurrentLanguage_tag, "0"); 
		    lp = new LinearLayout.LayoutParams(GetDP(70), GetDP(70));
		    lp.setMargins(GetDP(10), 0, GetDP(10), 0);
		    imageLangFlag.setLayoutParams(lp);
		    //Highlight current language
		    if(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID.equals(sm_Languages.get(name).m_sID))
		    {
			    lp = new LinearLayout.LayoutParams(GetDP(90), GetDP(90));
			    lp.setMargins(0, 0, 0, 0);
			    imageLangFlag.setLayoutParams(lp);
			    imageLangFlag.setTag(R.id.isCurrentLanguage_tag, "1");
		    }
			textLangName.setText(sm_Languages.get(name).m_sID);
			popUpLayout.addView(lang_dialog_unit);
		}
		
		// The trailing unit is built like a normal flag but tagged "SeeMore", so `SetLang` routes
		// it to the wizard instead of `switchLang`.
		View lang_dialog_unit = inflater.inflate(R.layout.lang_dialog_unit, null);
    	ImageView imageLangFlag = (ImageView)lang_dialog_unit.findViewById(R.id.imageLangFlag);
    	TextView textLangName = (TextView)lang_dialog_unit.findViewById(R.id.textLangName);
    	
		Bitmap btm_SeeMore = BitmapFactory.decodeResource(this.getContext().getResources(), 
				 R.drawable.lang_seemore1); 
		imageLangFlag.setImageBitmap(btm_SeeMore);
		imageLangFlag.setOnClickListener(SetLang); 
		imageLangFlag.setOnTouchListener(on_touchImage); 
		imageLangFlag.setTag(R.id.lang_sID_tag, "SeeMore"); 
		imageLangFlag.setTag(R.id.isCurrentLanguage_tag, "0"); 
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(GetDP(70), GetDP(70));
	    lp.setMargins(GetDP(10), 0, GetDP(10), 0);
	    imageLangFlag.setLayoutParams(lp);
	    textLangName.setText("More Languages");
		popUpLayout.addView(lang_dialog_unit);

		setView(popUpView);
	}
	protected void initProgress(Language language) 
	{
		LayoutInflater inflater = (LayoutInflater) m_view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View progressView = inflater.inflate(R.layout.progress, null);
		TextView progressText = (TextView)progressView.findViewById(R.id.progressText);
		ImageView flag = (ImageView)progressView.findViewById(R.id.flag_imageView);
		flag.setImageBitmap(language.m_bmpFlag);
		progressText.setText(language.m_sID);
		
		// Replaces the builder's view, so the next `showDialog` shows the progress layout instead
		// of the flag list.
		setView(progressView);
		
	}
	
	private void switchLang(Language language)
	{
		try
		{					
			SharedPreferences.Editor edit = pref.edit();
			// Saves the outgoing language before `SetCurrent` changes it; `commit` writes
			// synchronously, so a following `FastSwitch` reads the new value.
			edit.putString("prevLang_sID", currentLang.m_sID);
	        edit.commit();
			CLog.d("debug.lang.dialog","in switchLang  language.m_sID = " + language.m_sID + "  prevLang_sID = "+  pref.getString("prevLang_sID", ""));
			UrgentSharedData.INTERNATIONALIZATION.SetCurrent(language.m_sID,"switchLang");
			// Runs the callback after the language is applied and before the list dialog closes.
			sink.done();
			dismissDialog();
			initProgress(language);
			showDialog();
		}catch(Exception e){}
	}
	
	private int GetDP(int size)
	{
		DisplayMetrics metrics = m_view.getContext().getResources().getDisplayMetrics();
		float dp = metrics.density;
		// Scales by screen density and truncates, e.g. 70 at density 1.5 gives 105 pixels.
		return (int)(size*dp);						
	}    
	protected void dismissDialog() {
		if(alertDialog!=null)
		{
			alertDialog.dismiss();
			alertDialog.cancel();
		}
	}

	/**
	 * Runs synchronously when called directly, not on another thread.
	 */
	class LanguageActivityRunner implements Runnable {
		@Override
		public void run() {
			Intent intent = new Intent(m_view.getContext(), WizardLanguagesActivity.class);   
			intent.addFlags(0x10000000); 
			m_view.getContext().startActivity(intent);
		}
	}
	
	class RequestResultListener implements ISuccesFailed<Void, Void>, Runnable
	{
		/**
		 * Bound to the thread that constructs the listener, so `run` executes there whichever
		 * thread reports the result.
		 */
		Handler m_hanlder = new Handler();
		boolean m_bOk = false;
		ProgressDialog mProgress;
		
		RequestResultListener()
		{
		 	// The spinner is shown as soon as the listener is built, before the request starts,
		 	// and is attached to the main view's window like the language dialog.
		 	mProgress = new ProgressDialog(m_view.getContext());
		    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    mProgress.setMessage(m_view.getContext().getResources().getString(R.string.please_wait));
		    mProgress.setIndeterminate(true);
		    mProgress.setCancelable(true);
		    try{
				WindowManager.LayoutParams lp = mProgress.getWindow().getAttributes();
				lp.token = m_view.getWindowToken();
				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		        mProgress.getWindow().setAttributes(lp);
		        mProgress.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			   
		        mProgress.show();
		    }catch(Exception e){e.printStackTrace();}
		}
		
		@Override
		public void onSuccess(Void t) {
			m_bOk = true;
			// Records success before posting, so `run` sees the flag when it executes.
			m_hanlder.post(this);
		}

		@Override
		public void onFailed(Void t) {
			m_hanlder.post(this);
		}

		@Override
		public void run() {
			mProgress.cancel();
			// Closes the spinner, then opens the wizard or shows a failure toast.
			if( m_bOk )
				m_langRun.run();
			else
				Toast.makeText(m_view.getContext(), "Unfortunatelly operation failed. Check network connection", Toast.LENGTH_LONG).show();
				
		}
}



}
