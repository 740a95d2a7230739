package com.gallenix.oo.autoumpire;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Scoreboard switches, kept in the default SharedPreferences that MainActivity and
 * MediaButtonIntentReceiver read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_scoreboard);
    }
}
