package com.gallenix.oo.autoumpire;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Date;

/**
 * Wear screen that shows and edits the score of the last game of a match, and mirrors it to the
 * paired device through the Wearable data layer under "/autoUmpire".
 */
public class PlayerModeActivity extends WearableActivity implements
        DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient mGoogleApiClient;
    TextView tvP1Score;
    TextView tvP2Score;
    boolean boolChangeSides;
    Badminton.Match currentMatch;
    Vibrator vibrator;
    /**
     * Static; each instance sets it from its own intent in onCreate.
     */
    private static boolean umpireMode = false;
    LinearLayout llScoreboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("AUEvent", "Player mode activity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_mode);

        // Enables Always-on
        setAmbientEnabled();

        Intent myintent = getIntent();
        // Null when started without a "match" extra; onConnected then creates a new match and
        // pulls the stored score.
        currentMatch = myintent.getParcelableExtra("match");

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Connects early, but onResume connects again, so the listener and the initial sync hang
        // off onConnected rather than onCreate.
        mGoogleApiClient.connect();

        // Instantiating objects
        llScoreboard = findViewById(R.id.llScoreboard);
        tvP1Score = findViewById(R.id.tvP1Score);
        tvP2Score = findViewById(R.id.tvP2Score);

        // Umpire mode gives each score its own tap target side by side; player mode uses one
        // vertical board where swipe direction picks the player.
        if (myintent.getBooleanExtra("umpireMode", false)) {
            // Initialising umpire mode
            umpireMode = true;
            Log.d("AUDebug", "Umpire mode");

            tvP1Score.setGravity(Gravity.CENTER_VERTICAL);
            tvP2Score.setGravity(Gravity.CENTER_VERTICAL);

            // Re-orientate score display
            llScoreboard.setOrientation(LinearLayout.HORIZONTAL);

            // Set up score tap listeners
            tvP1Score.setOnTouchListener((new OnSwipeTouchListener(PlayerModeActivity.this) {
                // Left score area: swipe up scores for player 1.
                public void onSwipeTop() {
                    Log.d("AUEvent","Swipe top");
                    incCounter(false);
                }

                public void onDoubleTapping() {
                    Log.d("AUEvent","Double tap");
                    undo();
                }

                public void onSwipeBottom() {
                    Log.d("AUEvent","Swipe down");
                    undo();
                }
            }));
            tvP2Score.setOnTouchListener(new OnSwipeTouchListener(PlayerModeActivity.this) {
                // Right score area: swipe up scores for player 2.
                public void onSwipeTop() {
                    Log.d("AUEvent","Swipe top");
                    incCounter(true);
                }

                public void onDoubleTapping() {
                    Log.d("AUEvent","Double tap");
                    undo();
                }

                public void onSwipeBottom() {
                    Log.d("AUEvent","Swipe down");
                    undo();
                }
            });
        } else { // Player mode
            umpireMode = false;
            llScoreboard.setOrientation(LinearLayout.VERTICAL);
            llScoreboard.setOnTouchListener(new OnSwipeTouchListener (PlayerModeActivity.this) {
                // Player mode: swipe up scores player 2, swipe down scores player 1, so undo is
                // only by double tap.
                public void onSwipeTop() {
                    Log.d("AUEvent","Swipe top");
                    incCounter(true);
                }

                public void onSwipeBottom() {
                    Log.d("AUEvent","Swipe down");
                    incCounter(false);
                }

                public void onDoubleTapping() {
                    Log.d("AUEvent","Double tap");
                    undo();
                }
            });
        }

        // Read initial side change
        boolChangeSides = myintent.getBooleanExtra("boolChangeSides",false);

        // Needed before any score change, because incCounter and undo vibrate first.
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        Log.d("AUEvent","Player mode activity onEnterAmbient");
        super.onEnterAmbient(ambientDetails);
        updateDisplay();
    }

    @Override
    public void onUpdateAmbient() {
        Log.d("AUEvent","Player mode activity onUpdateAmbient");
        super.onUpdateAmbient();
        updateDisplay();
    }

    @Override
    public void onExitAmbient() {
        Log.d("AUEvent","Player mode activity onExitAmbient");
        // The host has already left ambient when it calls this, so isAmbient() is false during
        // this redraw and the colours come back.
        updateDisplay();
        super.onExitAmbient();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d("AUEvent","onDataChanged");
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataItem item = event.getDataItem();
                // Only the score path is handled; "/autoUmpireSides" items, which this class also
                // writes, are ignored here.
                if (item.getUri().getPath().compareTo("/autoUmpire") == 0) {
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                    // Updates flagged boolFromWear are skipped once a match exists, because this
                    // class sets that flag on everything it sends and would otherwise re-apply its
                    // own echo. With no match yet, every update is passed on.
                    if ( !(dataMap.getBoolean("boolFromWear") && (currentMatch != null)) ) {
                        // Hack to avoid double commits without tracking by time stamps.
                        // We don't commit anything that we get back that came from ourself!!
                        Log.d("AUEvent", "Data changed!");
                        wearUpdate(dataMap.getString("strProgress"), dataMap.getInt("intRallies"));
                    }
                }
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
                // DataItem deleted
            }
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // The listener is registered only after connecting and removed again in onPause, so
        // updates are received only while the activity is resumed.
        Wearable.DataApi.addListener(mGoogleApiClient, this);

        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
                .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                        for (Node node : nodes.getNodes()) {

                        }

                        Uri webUri = new Uri.Builder().scheme("wear").path("/autoUmpire").build();

                        // Sides are sent on every connect, and so are resent after each resume.
                        updateSides(boolChangeSides);

                        // With no match handed over, the score is rebuilt on every connect from
                        // the newest stored data item rather than pushed out.
                        if (!getIntent().hasExtra("match")) {
                            // We must be in paired mode
                            currentMatch = new Badminton.Match();
                            currentMatch.newGame();

                            Wearable.DataApi.getDataItems(mGoogleApiClient, webUri)
                                    .setResultCallback(new ResultCallback<DataItemBuffer>() {
                                        @Override
                                        public void onResult(DataItemBuffer items) {
                                            // Keeps the newest timestamp so far; only items newer
                                            // than it are applied. Items come in any order, so an
                                            // older item can be applied first and then overwritten
                                            // by a newer one.
                                            long usedDate = 0;
                                            for (int i = 0; i < items.getCount(); i++) {
                                                // Values are read straight from the item's bytes,
                                                // which works because every item on this path is
                                                // written as a DataMap.
                                                DataMap map = DataMap.fromByteArray(items.get(i).getData());
                                                Log.d("WEAR APP", "The data is from: " + items.get(i).getUri().getAuthority());
                                                if (map.getLong("longDate") > usedDate) {
                                                    Log.d("AUDebug", "Resuming score..." + map.getInt("intRallies"));
                                                    wearUpdate(map.getString("strProgress"), map.getInt("intRallies"));
                                                    usedDate = map.getLong("longDate");
                                                }
                                            }
                                            items.release();
                                        }
                                    });
                        } else {
                            // We must be sending from a match resume. It is sent once; later
                            // connects resume the newest stored score as in paired mode.
                            updateScoreboard();
                            updateScore();
                            getIntent().removeExtra("match");
                        }
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("AUEvent","Player mode activity onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("AUEvent","Player mode activity onConnectionFailed"+result);
    }

    @Override
    protected void onPause() {
        Log.d("AUEvent","Player mode activity onPause");
        super.onPause();
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onResume() {
        Log.d("AUEvent","Player mode activity onResume");
        super.onResume();
        mGoogleApiClient.connect();
    }

    private void updateDisplay() {
        updateScore();
    }

    /**
     * For layout onClick handlers; the view's tag must be "1" or "2" as text, and any tag other
     * than "2" counts as player 1.
     */
    public void incCounter(View view) {
        incCounter(Integer.parseInt(view.getTag().toString()) == 2);
    }

    public void incCounter (boolean player2) {
        // A gesture that arrives before onConnected has created the match in paired mode is
        // ignored, without feedback.
        if (currentMatch == null) {
            return;
        }
        // Increment player score
        vibrator.vibrate(50); // tactile feedback
        currentMatch.incScore(player2);
        // The score is pushed before the screen redraws, so the peer receives every change made on
        // the watch.
        updateScoreboard();
        updateScore();
    }

    public void undo() {
        if (currentMatch == null) {
            return;
        }
        vibrator.vibrate(50);
        currentMatch.undoLastRally();
        updateScoreboard();
        updateScore();
    }

    public void updateScoreboard() {
        Log.d("AUEvent", "Sending...");

        // Uses the same path as the items read in onConnected, so the newest of these items is
        // what a later connect resumes from.
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/autoUmpire");
        // This is where we enter data to be transmitted to the other device
        putDataMapReq.getDataMap().putInt("intRallies", currentMatch.lastGame().rallies);
        putDataMapReq.getDataMap().putString("strProgress", currentMatch.lastGame().strProgress);
        // This last boolean tracks whether this is a pull or push to prevent an
        // abort of a score from accidentally overwriting anything newer
        putDataMapReq.getDataMap().putBoolean("boolFromWear", true);
        // write date/time so we can compare and see which is the newest score
        // to ensure we don't accidentally overwrite a newer scoreboard with an older one
        // when a connection is established
        putDataMapReq.getDataMap().putLong("longDate", new Date().getTime());

        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();

        // Urgent so the phone gets it at once rather than at the batched sync time.
        putDataReq.setUrgent();
        Wearable.DataApi
                .putDataItem(mGoogleApiClient, putDataReq);
    }

    // Syncs sides before score display begins
    public void updateSides(boolean newSides) {
        Log.d("AUEvent","Updating sides");
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/autoUmpireSides");
        // This is where we enter data to be transmitted to the other device
        putDataMapReq.getDataMap().putBoolean("boolChangeSides", newSides);
        // write date/time so the newest update can be identified
        putDataMapReq.getDataMap().putLong("longDate", new Date().getTime());

        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();

        putDataReq.setUrgent();
        Wearable.DataApi
                .putDataItem(mGoogleApiClient, putDataReq);
    }


    public void updateScoreboard(String strProg, int intRallies) {
        Log.d("AUEvent", "Sending...");

        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/autoUmpire");
        // This is where we enter data to be transmitted to the other device
        putDataMapReq.getDataMap().putInt("intRallies", intRallies);
        putDataMapReq.getDataMap().putString("strProgress", strProg);
        // This last boolean tracks whether this is a pull or push to prevent an
        // abort of a score from accidentally overwriting anything newer
        putDataMapReq.getDataMap().putBoolean("boolFromWear", true);
        // write date/time so we can compare and see which is the newest score
        // to ensure we don't accidentally overwrite a newer scoreboard with an older one
        // when a connection is established
        putDataMapReq.getDataMap().putLong("longDate", new Date().getTime());

        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();

        putDataReq.setUrgent();
        Wearable.DataApi
                .putDataItem(mGoogleApiClient, putDataReq);
    }


    /**
     * Redraws both scores, highlighting whoever scored last. Player mode pads the text to a
     * constant width: a trailing space below 10 and a leading marker or space, so "5" becomes " 5
     * ".
     */
    void updateScore() {
        // Updates display after increment or undo; there is nothing to show before a match exists
        if (currentMatch == null) {
            return;
        }

        int p1colour = 0xFF669900;
        int p2colour = 0xFFFF8800;
        // In ambient mode the highlight colour is white, so the display is monochrome.
        if(isAmbient()){
            p1colour = Color.WHITE;
            p2colour = Color.WHITE;
        }

        Badminton.Game currGame = currentMatch.lastGame();

        String p1s = Integer.toString(currGame.t1score);
        String p2s = Integer.toString(currGame.t2score);

        if (!umpireMode) {
            // Format score text to align and prevent resizing
            if (currGame.t1score < 10) {
                p1s += " ";
            }
            if (currGame.t2score < 10) {
                p2s += " ";
            }
        }

        // With no rallies there is no last scorer, so both scores get grey text on black.
        if (currGame.rallies == 0) { // There haven't been any scores yet
            // Show neutral status
            tvP1Score.setTextColor(0xff555555);
            tvP1Score.setBackgroundColor(0xff000000);
            tvP2Score.setTextColor(0xff555555);
            tvP2Score.setBackgroundColor(0xff000000);
            p1s = " " + p1s;
            p2s = " " + p2s;
        } else {
            int lastPlayerScored = currentMatch.lastPlayerScored();
            // set UI for last player to score

            if (lastPlayerScored == 1) {
                if (!umpireMode) {
                    // A bullet marks the last scorer. Umpire mode shows it by colour only.
                    p1s = "\u2022" + p1s; // Temporary score marker
                    p2s = " " + p2s;
                }

                tvP1Score.setBackgroundColor(p1colour);
                tvP1Score.setTextColor(0xFF000000);

                tvP2Score.setBackgroundColor(0xFF000000);
                tvP2Score.setTextColor(p2colour);

            } else if (lastPlayerScored == 2) {
                if (!umpireMode) {
                    p1s = " " + p1s;
                    p2s = "\u2022" + p2s;
                }

                tvP1Score.setTextColor(p1colour);
                tvP1Score.setBackgroundColor(0xFF000000);

                tvP2Score.setTextColor(0xFF000000);
                tvP2Score.setBackgroundColor(p2colour);
            }
        }

        // Now update score display
        tvP1Score.setText(p1s);
        tvP2Score.setText(p2s);
    }

    void wearUpdate(String strProg, int intRallies) {
        // Accept the received score update. Before the match exists it is left to onConnected,
        // which reads the same newest stored item.
        if (currentMatch == null) {
            return;
        }

        currentMatch.lastGame().setProgress(strProg, intRallies);
        updateScore();
    }
}
