/*
 * Activity that, on creation, sets up a stream provider and the persistent container, shows the
 * settings layout, records the terms as accepted and starts the setup wizard.
 */
package com.si.sk.ime.server;

import AndroidBridge.StreamProvider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.si.sk.ime.server.wizard.WizardMainScreenActivity;
import com.si.sk.ime.server.wizard.WizardUtils;
import com.sk.ime.wearable.R;

public class TelvaVel_2 extends Activity
{
  private static final String SK_URL = "http://www.keyboard.example";
	
  WebView m_GrantsView;
  StreamProvider m_oS;

    /**
     * The listener's onClick does nothing, so views given this listener react to no clicks.
     */
    ButtonClickListener m_ButtonsAlert = new ButtonClickListener();

  private static final boolean DEF_VAL_AUTOCORRECTION = true;
  private static final boolean DEF_VAL_AUDIOFEEDBACK = true;

  class ButtonClickListener implements View.OnClickListener
  {
    
   public void onClick(View vButton)
   {
   }   
   
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
   super.onCreate(savedInstanceState);
   m_oS = new StreamProvider(this);

   // The persistent container is initialised with this activity before the layout is set and the
   // terms flag is written.
   UrgentSharedData.LoadPersistContainerAccess.getContainer().Init(TelvaVel_2.this);

   setContentView(R.layout.automation_settings);

   WizardUtils.setTermsAccepted(getApplicationContext());


      // finish() is not called, so this activity stays under the wizard. The wizard gets the extra
      // "from" = "TelvaVel".
      Intent intent = new Intent(TelvaVel_2.this, WizardMainScreenActivity.class);
      intent.putExtra("from", "TelvaVel");
      startActivity(intent);

  }
  
    
  }
