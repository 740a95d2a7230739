/*
 * Sends media-button broadcasts straight to MediaButtonIntentReceiver and checks how each key
 * changes the open scoreboard's score. The receiver's repeat filter follows the
 * pref_scoreboard_bluetoothFilter preference, which setFilter writes. The first test turns the
 * filter off so every press counts; the second keeps its default, on, to check the three-second
 * window.
 */
package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;

public class MediaButtonIntentReceiverTest extends AppTestBase {

    private void press(int action, int keyCode) throws InterruptedException {
        Thread.sleep(5);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, MediaButtonIntentReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        idle();
    }

    private void setFilter(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_scoreboard_bluetoothFilter", on).commit();
    }

    @Test
    public void headsetKeysScoreForEachTeamAndUndo() throws Exception {
        setFilter(false);
        MainActivity main = start(MainActivity.class, null).get();
        // Key 87 scores for side 2 (0-1), and key 88 for side 1.
        press(KeyEvent.ACTION_DOWN, 87);
        assertEquals("0-1", score(main));
        press(KeyEvent.ACTION_DOWN, 88);
        press(KeyEvent.ACTION_DOWN, 88);
        assertEquals("2-1", score(main));
        // Only key-down events count, so a key-up leaves 2-1.
        press(KeyEvent.ACTION_UP, 88);
        assertEquals("2-1", score(main));
        // Keys 85, 126 and 127 each undo one point, taking 2-1 back to 0-0.
        press(KeyEvent.ACTION_DOWN, 85);
        press(KeyEvent.ACTION_DOWN, 126);
        press(KeyEvent.ACTION_DOWN, 127);
        assertEquals("0-0", score(main));
    }

    @Test
    public void filterIgnoresARepeatWithinThreeSecondsUnlessUndoCameBetween() throws Exception {
        MainActivity main = start(MainActivity.class, null).get();
        // Past the window of any press made before.
        Thread.sleep(3100);
        press(KeyEvent.ACTION_DOWN, 87);
        // With the filter on, a scoring press within three seconds of the last counted one is
        // dropped. The second 87 and the 88 that follows both leave 0-1.
        press(KeyEvent.ACTION_DOWN, 87);
        press(KeyEvent.ACTION_DOWN, 88);
        assertEquals("0-1", score(main));
        // Undo is not filtered, and it clears the window, so the next 88 scores at once.
        press(KeyEvent.ACTION_DOWN, 85);
        assertEquals("0-0", score(main));
        press(KeyEvent.ACTION_DOWN, 88);
        assertEquals("1-0", score(main));

        // With the filter off, an 88 right after another still scores.
        setFilter(false);
        press(KeyEvent.ACTION_DOWN, 88);
        assertEquals("2-0", score(main));
    }
}
