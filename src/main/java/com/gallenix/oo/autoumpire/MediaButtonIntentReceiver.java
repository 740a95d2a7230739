package com.gallenix.oo.autoumpire;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Date;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    /**
     * These timestamps are static so they persist across receiver instances. Both start at 0, so
     * the first press in a new process is never filtered.
     */
    static private long dateInc = 0;
    static private long dateUndo = 0;

    SharedPreferences sharedPref;

    public MediaButtonIntentReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            Log.d("BLUETOOTH", "Triggered");

            if(sharedPref==null) sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (KeyEvent.ACTION_DOWN == event.getAction()) {
                Log.d("BLUETOOTH", Integer.toString(event.getKeyCode()));
                boolean bFilter = sharedPref.getBoolean("pref_scoreboard_bluetoothFilter", true);

                long dateNow = new Date().getTime();

                // Next and previous add a point to one side or the other. With the filter on, a
                // repeat within 3000 ms of the last increment is ignored, unless an undo came
                // after that increment.
                if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    if(!bFilter || dateNow-dateInc > 3000 || dateUndo>dateInc) MainActivity.incScore(true);
                    // The timestamp is updated even when the press was filtered. Held or repeated
                    // presses therefore keep extending the 3000 ms window.
                    dateInc = new Date().getTime();
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    if(!bFilter || dateNow-dateInc > 3000 || dateUndo>dateInc) MainActivity.incScore(false);
                    dateInc = new Date().getTime();
                }

                else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if(!bFilter || dateNow-dateUndo > 3000 || dateInc>dateUndo) MainActivity.undoScore();
                    dateUndo = new Date().getTime();
                }
            }
        }
    }
}
