/*
 * Runs the platform speech recognizer once and forwards the top transcription to a shared call
 * looked up by name. onCreate fetches that call, onStart launches the recognizer with a locale
 * built from the current keyboard language, and onActivityResult sends the first result and closes
 * the activity.
 */
package com.si.sk.ime.server;

import InputMethod.api.thirdparty.ipc.ExpectedServices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.sk.ime.wearable.R;

import java.util.ArrayList;

import utils.reflected.ConfigModel;
import utils.reflected.IDynamicAction;

public class VoiceCallback extends Activity
{
	IDynamicAction m_interfaceSendText;
	/**
	 * Set after a successful launch, so the onStart that follows the recognizer's return does not
	 * launch it again.
	 */
	boolean m_bRecognizerStarted = false;
    ExpectedServices sm_ExpectedServices = new ExpectedServices();
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_interfaceSendText = ConfigModel.getSharedCall("Calls.Controller.transmitExternalText");
	}
	
	@Override
	protected void onStart()
	{
		if (m_bRecognizerStarted)
		{
			super.onStart();
			return;
		}
		String langCode = "en_US";
		if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null)
		{
			String lang = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID;
			CLog.d("debug.VoiceCallback", "in onStart lang = " + lang);

			// Builds the locale by stripping every Q and joining the lower- and upper-case forms:
			// QDE gives de_DE, FR gives fr_FR, and US keeps the default en_US.
			if(lang.contains("Q"))
			{
				lang = lang.replace("Q", "");
				if (!lang.equals("US"))
					langCode = lang.toLowerCase() + "_" + lang.toUpperCase();
			}
			else
			{
				if (!lang.equals("US"))
					langCode = lang.toLowerCase() + "_" + lang.toUpperCase();
			}
		}

		CLog.d("debug.VoiceCallback", "in onStart langCode = " + langCode);
		try
		{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, langCode);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, langCode);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, langCode);
			intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, langCode);
			startActivityForResult(intent,1);
			m_bRecognizerStarted = true;
		}
		catch (Exception e)
		{
			// If the recognizer intent cannot be launched, a toast is shown and the activity
			// closes.
			UrgentSharedData.sm_Environment.CustomToast(getString(R.string.your_device_doesn_t_support_speech_to_text));
			finish();
		}

		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{                               
            if (data != null)
            {
            	// A missing or empty result list throws inside the try and is printed, so nothing
            	// is sent; the activity finishes either way.
            	ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            	
            	try
				{
            		// will take the best match
					m_interfaceSendText.exec(new Object[]{(Object)text.get(0)});
				} catch (Exception e)
				{
					e.printStackTrace();
				}	
 
            }
        finish();
        
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
