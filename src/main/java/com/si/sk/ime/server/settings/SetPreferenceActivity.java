/*
 * Settings activity that opens PrefsFragment directly and will not host any other fragment.
 */
package com.si.sk.ime.server.settings;

import android.content.Intent;
import android.preference.PreferenceActivity;

public class SetPreferenceActivity extends PreferenceActivity{
 
    private static final String DefaultFragment = PrefsFragment.class.getName();
 
    @Override
    public Intent getIntent() {
        // Adds PrefsFragment as the fragment to show when the intent names none, and always sets
        // EXTRA_NO_HEADERS so no header list is shown.
        Intent modIntent = super.getIntent();
        String strFragName = modIntent.getStringExtra(EXTRA_SHOW_FRAGMENT);
        if( strFragName == null )
        	modIntent.putExtra(EXTRA_SHOW_FRAGMENT, DefaultFragment);
        modIntent.putExtra(EXTRA_NO_HEADERS, true);
        return modIntent;
    }
 
    @Override
    protected boolean isValidFragment(String fragmentName) 
    {
        // Only PrefsFragment's class name is accepted.
        return  fragmentName.equals(DefaultFragment);
    }
}
