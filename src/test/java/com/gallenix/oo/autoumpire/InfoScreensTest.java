/*
 * Checks the settings screen's three scoreboard switches and the text shown by the about and FAQ
 * screens. Settings are stored in the default SharedPreferences, so a switch turned off in
 * SettingsActivity changes how the next MainActivity starts.
 */
package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class InfoScreensTest extends AppTestBase {

    private static boolean keepsScreenOn(MainActivity main) {
        // Tests the window's keep-screen-on flag, which follows the stay-awake preference.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void settingsSwitchesStartOnAndTurnedOffChangeTheScoreboard() {
        MainActivity main = start(MainActivity.class, null).get();
        assertTrue(keepsScreenOn(main));
        // With default settings the scoreboard asks for Bluetooth to be turned on as it starts.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, nextStarted(main).getAction());

        SettingsActivity settings = start(SettingsActivity.class, null).get();
        String[] keys = {"pref_scoreboard_stayAwake", "pref_scoreboard_autoOnBluetooth", "pref_scoreboard_bluetoothFilter"};
        for (String key : keys) {
            assertTrue(((SwitchPreference) settings.findPreference(key)).isChecked());
        }
        ListView list = settings.getListView();
        // Clicking rows 0 and 1 turns off the first two switches. The filter switch at row 2 stays
        // on.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean(keys[0], true));
        assertFalse(prefs.getBoolean(keys[1], true));
        assertTrue(prefs.getBoolean(keys[2], false));

        // A new scoreboard reads the changed preferences: it no longer keeps the screen on and
        // sends no Bluetooth request.
        main = start(MainActivity.class, null).get();
        assertFalse(keepsScreenOn(main));
        assertNull(nextStarted(main));
    }

    @Test
    public void aboutAndFaqShowTheirText() {
        String about = find(start(AboutActivity.class, null).get().getWindow().getDecorView(), TextView.class)
                .getText().toString();
        assertEquals("Badminton Scoreboard\nVersion 1.0", about);
        String faq = find(start(FaqActivity.class, null).get().getWindow().getDecorView(), TextView.class)
                .getText().toString();
        assertTrue(faq.contains("Swipe up on a side to give it a point"));
    }
}
