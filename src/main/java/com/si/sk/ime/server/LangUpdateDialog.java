/*
 * Shows a singleton dialog listing the flags and sIDs of a given language table, with a title and
 * message about a language update and OK and Cancel buttons. `Show` rebuilds the builder's content
 * from the table and then creates a dialog attached to the main view's window. Both buttons only
 * dismiss the dialog.
 */
package com.si.sk.ime.server;

import RalveNex.com.Language;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.ime.wearable.R;

import java.util.Hashtable;

public class LangUpdateDialog extends AlertDialog.Builder {
	
	private static LangUpdateDialog instance = null;
	
	
	
	private static View m_view;
	private static AlertDialog alertDialog; 
	
	static {
		m_view = UrgentSharedData.sm_ViewCollection.m_MainView;								
		
	}
	
	/**
	 * Returns null while the main view is not yet available; a later call tries again.
	 */
	public static LangUpdateDialog getInstance()
	{		
		if(instance == null)
		{
			m_view = UrgentSharedData.sm_ViewCollection.m_MainView;
			if(m_view!=null)
			{
				instance = new LangUpdateDialog(m_view.getContext());
			}
			else
				CLog.d("debug.lang.dialog", "In LangDialog.getInstance() m_view is [null]");
		}
		 
		return instance;
	}
	
	public LangUpdateDialog(Context context) {
		super(context);
	}
	
	
	
	/**
	 * Each call reconfigures the same builder and creates a new dialog, so the latest table
	 * replaces the previous one in `alertDialog`.
	 */
	public void Show(Hashtable<String,Language> sm_Languages)
	{			
			init(sm_Languages);
			showDialog();							
	}
	
	

	
	private void showDialog(){
		
		m_view = UrgentSharedData.sm_ViewCollection.m_MainView;
		// Created from the singleton, so it carries the view, texts and buttons set by `init`.
		alertDialog = instance.create();
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.CENTER); 
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.token = m_view.getWindowToken();
			lp.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.show();
	}	
	
	
	private void init(Hashtable<String,Language> sm_Languages)
	{
		LayoutInflater inflater = (LayoutInflater) m_view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popUpView = inflater.inflate(R.layout.lang_dialog, null);
		LinearLayout popUpLayout = (LinearLayout)popUpView.findViewById(R.id.lang_layout);
		CLog.d("debug.lang.dialog","in LangDialog sm_Languages.size()= "+sm_Languages.size());
		// Units follow the table's key order; each shows a flag and the sID, with no click or
		// touch handling.
		for (String name : sm_Languages.keySet()) {
			CLog.d("debug.lang.dialog","in LangDialog name = "+name);
			View lang_dialog_unit = inflater.inflate(R.layout.lang_dialog_unit, null);
	    	ImageView imageLangFlag = (ImageView)lang_dialog_unit.findViewById(R.id.imageLangFlag);
	    	TextView textLangName = (TextView)lang_dialog_unit.findViewById(R.id.textLangName);
			imageLangFlag.setImageBitmap(sm_Languages.get(name).m_bmpFlag);
			textLangName.setText(sm_Languages.get(name).m_sID);
			popUpLayout.addView(lang_dialog_unit);
		}

		setView(popUpView);
		setTitle(R.string.there_is_a_new_language_update);
		setMessage(R.string.please_press_ok_to_download);
		
		// set a positive/yes button and create a listener
		setPositiveButton(R.string.ok,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog,int which) {
		        	// OK only dismisses the dialog; no download is started here.
		        	dialog.dismiss();
		        }
		    }
		);

		// set a negative/no button and create a listener
		setNegativeButton(R.string.cancel,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog,int which) {
		        	// Cancel behaves the same as OK, dismissing without any other action.
		        	dialog.dismiss();
		    }
		});
		setInverseBackgroundForced(true);
	}
	
	
	/**
	 * Acts only on the most recently created dialog, and does nothing before `Show` has run.
	 */
	protected void dismissDialog() {
		if(alertDialog!=null)
		{
			alertDialog.dismiss();
			alertDialog.cancel();
		}
	}

}
