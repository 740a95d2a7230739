/*
 * Runs the live badminton scoreboard: two large score views take swipes (up adds a point to that
 * side, down undoes the last rally, tap toggles the toolbar), and static entry points let other
 * classes drive the same match without an activity instance. The match is held in the static
 * currentMatch, and every change pushes the last game's progress string and rally count through
 * SendDataService.sendGameUpdate before updateScore redraws the scores, colours and progress plot.
 * boolChangeSides only mirrors which team is drawn on which screen side; the match data stays
 * team-based. finishGame checks the player selection and score, stores the match in the local
 * database and under Firebase references held by HomeActivity, then resets and closes. A Bluetooth
 * headset profile proxy registers a media-button receiver when a headset is connected.
 */
package com.gallenix.oo.autoumpire;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.google.firebase.database.DatabaseReference;
import com.koushikdutta.ion.Ion;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    static final String TAG = "AUDebug Main";
    /**
     * Shared by all static methods and kept for the life of the process, so a recreated activity
     * shows the same match; resetScore is the only place that replaces it.
     */
    private static Badminton.Match currentMatch = new Badminton.Match();
    /**
     * Display-only flag: it swaps which team's score, names and pictures appear on the P1 and P2
     * sides, and it inverts the tag mapping in incScore(View) and setPlayer.
     */
    private static boolean boolChangeSides = false;
    static Button buttonReset, buttonSubmit;
    static User userT1P1, userT1P2, userT2P1, userT2P2;
    /**
     * These static views are assigned in onCreate, and the static drawing methods write to them
     * directly.
     */
    static TextView tvT1P1, tvT1P2, tvT2P1, tvT2P2, tvP1Score, tvP2Score;
    static ConstraintLayout layoutToolbar;
    static XYPlot plotProg;
    static LinearLayout llP1, llP2;
    private AudioManager mAudioManager;
    static ImageView imgT1P1, imgT1P2, imgT2P1, imgT2P2;
    /**
     * Names the MediaButtonIntentReceiver component; it is registered in onPostResume and
     * unregistered in both onPause and onDestroy so registration follows the visible lifetime.
     */
    private ComponentName mRemoteControlResponder;
    /**
     * Newest stored match, reloaded on every resume; finishGame uses its last game's end time to
     * refuse a new match finished too soon after it.
     */
    Badminton.Match LatestMatch;

    BluetoothAdapter mBluetoothAdapter;
    BluetoothHeadset mBluetoothHeadset;
    MediaButtonIntentReceiver mMediaButtonReceiver;

    /**
     * Request code sent with the enable-Bluetooth prompt.
     */
    int REQUEST_ENABLE_BT = 1;
    SharedPreferences sharedPref;

    /**
     * Loaded lazily by the first setPlayer call; index 0 always holds the "-" placeholder that
     * clears a slot.
     */
    List<User> users = new ArrayList<>();
    /**
     * Built during construction with the activity as its context, before onCreate runs.
     */
    DBBadmintonMatchHandler db = new DBBadmintonMatchHandler(this);

    private SendDataService mBoundService;


    /**
     * Set as soon as binding is requested, not when the connection arrives, so doUnbindService
     * unbinds exactly once per bind request.
     */
    private boolean mIsBound = false;

    void doBindService() {
        bindService(new Intent(this, SendDataService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * mBoundService stays null until the binder arrives and goes back to null on an unexpected
     * disconnect, so any use of it must check for null.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((SendDataService.LocalBinder) service).getService();

            Toast.makeText(MainActivity.this, "Service connected",
                    Toast.LENGTH_SHORT).show();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection with the service has been unexpectedly lost.
            mBoundService = null;
            Toast.makeText(MainActivity.this, "Service disconnected",
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Only defers to the superclass.
     */
    @Nullable
    @Override
    public ComponentName getCallingActivity() {
        return super.getCallingActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        llP1 = findViewById(R.id.llP1);
        llP2 = findViewById(R.id.llP2);
        tvP1Score = findViewById(R.id.tvP1Score);
        tvP2Score = findViewById(R.id.tvP2Score);
        // Left and right swipes are ignored on both score views; incScore reads this view's tag to
        // decide which team gets the point.
        tvP1Score.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            @Override
            public void onSwipeTop() {
                incScore(tvP1Score);
            }

            @Override
            public void onSwipeBottom() {
                undoScore();
            }

            @Override
            public void onSingleTap(){
                showHideButtons();
            }

            @Override
            public void onSwipeLeft() {
            }
            @Override
            public void onSwipeRight() {
            }
        });

        tvP2Score.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            @Override
            public void onSwipeTop() {
                incScore(tvP2Score);
            }

            @Override
            public void onSwipeBottom() {
                undoScore();
            }

            @Override
            public void onSingleTap(){
                showHideButtons();
            }

            @Override
            public void onSwipeLeft() {
            }
            @Override
            public void onSwipeRight() {
            }
        });

        // Both values are in density-independent units and the smaller wins, so the score fills
        // the height or 30% of the width. At 1080x1920 px and density 3 in portrait, H = 640 and W
        // = 108, giving 108; in landscape, H = 360 and W = 576, giving 360.
        float fontSizeH = getResources().getDisplayMetrics().heightPixels*1.0f / getResources().getDisplayMetrics().density;
        float fontSizeW = getResources().getDisplayMetrics().widthPixels*0.3f / getResources().getDisplayMetrics().density;

        tvP1Score.setTextSize(Math.min(fontSizeH,fontSizeW));
        tvP2Score.setTextSize(Math.min(fontSizeH,fontSizeW));

        layoutToolbar = findViewById(R.id.layoutToolbar);
        buttonReset = findViewById(R.id.buttonReset);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        plotProg = findViewById(R.id.plotProg);

        tvT1P1 = findViewById(R.id.tvT1P1);
        tvT1P2 = findViewById(R.id.tvT1P2);
        tvT2P1 = findViewById(R.id.tvT2P1);
        tvT2P2 = findViewById(R.id.tvT2P2);

        imgT1P1 = findViewById(R.id.ivT1P1);
        imgT1P2 = findViewById(R.id.ivT1P2);
        imgT2P1 = findViewById(R.id.ivT2P1);
        imgT2P2 = findViewById(R.id.ivT2P2);

        // updateScore creates a first game when the match has none, so lastGame() is non-null for
        // every later score call.
        showHideButtons();
        updateScore();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(mRemoteControlResponder == null) {
            mRemoteControlResponder = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        }

        // Null on devices without Bluetooth, which skips the whole Bluetooth setup below.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Only on the first creation, so a recreated activity, for example after rotation, does
        // not prompt again or ask for a second headset proxy.
        if (savedInstanceState == null) {
            // First incarnation of this activity.
            if (mBluetoothAdapter != null){
                if (!mBluetoothAdapter.isEnabled()
                        && sharedPref.getBoolean("pref_scoreboard_autoOnBluetooth", true)) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
                // The proxy arrives asynchronously in mProfileListener, which decides whether to
                // register the media-button receiver.
                mBluetoothAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.HEADSET);
            }
        }

        setImmersive();
        setScreenOn();

        // The score updates go through a static SendDataService method, so starting the service is
        // enough and no binding is made here.
        startService(new Intent(getBaseContext(), SendDataService.class));
    }

    @Override
    protected void onPause() {
        // Undoes the registration and keep-awake flag set in onPostResume, so they hold only while
        // the scoreboard is in front.
        mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Null when no headset was connected, or after the profile disconnected and the receiver
        // was already removed.
        if (mMediaButtonReceiver != null) {
            unregisterReceiver(mMediaButtonReceiver);
        }
        if (mBluetoothHeadset != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }

        super.onDestroy();
    }

    /**
     * The stay-awake preference is applied again on each resume, so a change in settings takes
     * effect on return, and LatestMatch is refreshed for the finishGame time check.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
        setScreenOn();

        // Retrieve latest match from database
        LatestMatch = db.getNewestMatch();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Reapplied on every focus change because the system bars can reappear, for example after
        // a dialog closes.
        setImmersive();
    }

    private void setImmersive()
    {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    private void setScreenOn(){
        // Defaults to true, so the screen stays on unless the preference is turned off.
        if(sharedPref.getBoolean("pref_scoreboard_stayAwake", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    /**
     * Java binds == tighter than ^, so the tag test is XORed with the side flag. Tag "2" unswapped
     * gives true^false = team 2; tag "2" swapped gives true^true = team 1; tag "1" swapped gives
     * false^true = team 2.
     */
    public static void incScore(View view) {
        // Tag 2 scores for player 2, swapped when the sides are changed
        currentMatch.incScore(Integer.parseInt(view.getTag().toString()) == 2 ^ boolChangeSides);
        // Sends after the change so the receiver always gets the updated progress and rally count.
        SendDataService.sendGameUpdate(currentMatch.lastGame().strProgress, currentMatch.lastGame().rallies);
        updateScore();
    }
    /**
     * Team-based, unlike incScore(View): true always scores for team 2 whichever side it is drawn
     * on.
     */
    static void incScore(boolean player2) {
        currentMatch.incScore(player2);   // Inc score for player 2
        SendDataService.sendGameUpdate(currentMatch.lastGame().strProgress, currentMatch.lastGame().rallies);
        updateScore();
    }
    /**
     * Flips only the display mapping; the match is untouched, and names and scores are redrawn on
     * their new sides.
     */
    public static void changeSides(View view) {
        boolChangeSides = !boolChangeSides;
        updatePlayers();
        updateScore();
    }
    void showHideButtons() {
        // Hides the toolbar only when it is visible and plotProg is null; otherwise it shows it
        // and brings it in front of the score views.
        if (layoutToolbar.getVisibility() != ConstraintLayout.VISIBLE || plotProg != null) {
            layoutToolbar.setVisibility(ConstraintLayout.VISIBLE);
            layoutToolbar.bringToFront();
        }
        else {
            layoutToolbar.setVisibility(ConstraintLayout.INVISIBLE);
        }
    }
    /**
     * The view argument is ignored.
     */
    public static void undoScore(View view){
        undoScore();
    }

    static void undoScore() {
        // Undo, send, then redraw, in the same order as a score, so the receiver sees the state
        // after the undo.
        currentMatch.undoLastRally();
        SendDataService.sendGameUpdate(currentMatch.lastGame().strProgress, currentMatch.lastGame().rallies);
        updateScore();
    }

    public static void resetScore(View view) {
        resetScore(true);
    }
    public static void resetScore(boolean updateScore) {
        // The four player slots are cleared as well, and an empty progress string with 0 rallies
        // is sent out. The new match gets its first game at once, so a score from the watch has a
        // game to go to even when the screen is not redrawn.
        currentMatch = new Badminton.Match();
        currentMatch.newGame();
        // finishGame passes false because the activity finishes right after, and no redraw is
        // needed.
        if (updateScore)
        {
            updateScore();
        }

        // The slots are cleared without calling updatePlayers, so the name and picture views keep
        // their old content until the next redraw.
        userT1P1 = null;
        userT1P2 = null;
        userT2P1 = null;
        userT2P2 = null;

        SendDataService.sendGameUpdate("", 0);
    }

    public static void updateScore() {
        Badminton.Game currGame = currentMatch.lastGame();

        // A finished game (winner != 0) is replaced on screen by a new game, so the final score of
        // a game is never shown here, and lastGame() is non-null from this point.
        if (currGame == null || currGame.winner != 0) {
            currentMatch.newGame();
            currGame = currentMatch.lastGame();
        }

        int p1score, p2score;

        // Scores are stored by team; when sides are swapped, team 2 is drawn on the P1 side.
        if (boolChangeSides) {
            p1score = currGame.t2score;
            p2score = currGame.t1score;
        }
        else {
            p1score = currGame.t1score;
            p2score = currGame.t2score;
        }

        tvP1Score.setText(Integer.toString(p1score));
        tvP2Score.setText(Integer.toString(p2score));

        // Before any rally both sides get black backgrounds with their own text colour (green for
        // P1, orange for P2); after a rally, the side that scored last gets its colour as
        // background and black text.
        if (currGame.rallies == 0) {
            tvP1Score.setTextColor(0xff669900);
            llP1.setBackgroundColor(0xff000000);
            tvP2Score.setTextColor(0xffff8800);
            llP2.setBackgroundColor(0xff000000);
        }
        else {
            int lastPlayerScored = currentMatch.lastPlayerScored();
            if (boolChangeSides) {
                // lastPlayerScored is given by team, so it is mirrored to a screen side: 1 maps to
                // 2, and any other value maps to 1.
                lastPlayerScored = lastPlayerScored==1 ? 2 : 1;
            }

            if (lastPlayerScored == 1) {
                llP1.setBackgroundColor(0xff669900);
                tvP1Score.setTextColor(0xff000000);
                llP2.setBackgroundColor(0xff000000);
                tvP2Score.setTextColor(0xffff8800);
            }
            else if (lastPlayerScored == 2) {
                tvP1Score.setTextColor(0xff669900);
                llP1.setBackgroundColor(0xff000000);
                tvP2Score.setTextColor(0xff000000);
                llP2.setBackgroundColor(0xffff8800);
            }
        }

        if (plotProg != null) {
            LineAndPointFormatter series1Format = new LineAndPointFormatter(Color.parseColor("#669900"), null, null, null);
            LineAndPointFormatter series2Format = new LineAndPointFormatter(Color.parseColor("#ff8800"), null, null, null);

            plotProg.clear();

            // Each series takes its side's colour, and the argument follows boolChangeSides, so
            // the plot lines stay with their screen sides after a swap.
            plotProg.addSeries(new SimpleXYSeries(currentMatch.lastGameProg(boolChangeSides), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Series1"), series1Format);
            plotProg.addSeries(new SimpleXYSeries(currentMatch.lastGameProg(!boolChangeSides), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Series2"), series2Format);

            // One label per rally from 0 to rallies; the formatter below rounds each axis value to
            // an index, so with 5 rallies a tick at 2.6 rounds to 3 and shows "3".
            final List<Number> labels = new ArrayList<>();
            for (int j = 0; j <= currGame.rallies; j++)
            {
                labels.add(j);
            }
            plotProg.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
                @Override public StringBuffer format(Object obj, @NonNull StringBuffer toAppendTo, @NonNull FieldPosition pos) {
                    int i = Math.round(((Number) obj).floatValue());
                    return toAppendTo.append(labels.get(i));
                }
                // Only formatting is used, so parsing is left unimplemented.
                @Override public Object parseObject(String source, @NonNull ParsePosition pos) {
                    return null;
                }
            });
            // The score axis shows whole numbers only.
            plotProg.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("0"));

            plotProg.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setColor(Color.parseColor("#BBBBBB"));
            plotProg.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getPaint().setColor(Color.parseColor("#BBBBBB"));

            plotProg.redraw();
        }
    }

    public void finishGame(View view) {

        if (LatestMatch != null) {
            Date NowDate = new Date();
            long millisInterval = NowDate.getTime() - LatestMatch.lastGame().endDate.getTime();
            int secInterval = (int)(millisInterval / 1000);

            // Refuses when fewer than 360 s have passed since the newest stored match ended. The
            // division is on longs, so it truncates. Ended 200 s ago: (360 - 200) / 60 = 2, plus
            // 1, tells the user 3 minutes.
            if (secInterval < 60 * 6) {
                Toast.makeText(MainActivity.this, "Your match cannot be so short! Try again in " + ((long)Math.floor((60 * 6L - secInterval)/60L) + 1) + " minutes", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // At least one player per team is required, which is enough for singles.
        if (userT1P1 == null || userT2P1 == null) {
            Toast.makeText(MainActivity.this, "No player selected", Toast.LENGTH_LONG).show();
            return;
        }

        // This happens before the checks below, so an attempt that is then rejected has still
        // stored these two users' activity dates.
        currentMatch.t1p1id = userT1P1.idLocal;
        currentMatch.t2p1id = userT2P1.idLocal;
        currentMatch.userT1P1 = userT1P1;
        currentMatch.userT2P1 = userT2P1;
        userT1P1.updateActivityDate();
        userT2P1.updateActivityDate();
        db.dbUser.updateUser(userT1P1);
        db.dbUser.updateUser(userT2P1);

        // Rejects the same user on both teams, or exactly one second slot filled: T1P2 set with
        // T2P2 empty gives false^true, which is rejected.
        if (userT1P1.idLocal == userT2P1.idLocal || (userT1P2 == null) ^ (userT2P2 == null)) {
            Toast.makeText(MainActivity.this, "Invalid player selection", Toast.LENGTH_LONG).show();
            return;
        }

        if (userT1P2 != null && userT2P2 != null) {
            currentMatch.t2p2id = userT2P2.idLocal;
            currentMatch.t1p2id = userT1P2.idLocal;
            currentMatch.userT1P2 = userT1P2;
            currentMatch.userT2P2 = userT2P2;
            userT1P2.updateActivityDate();
            userT2P2.updateActivityDate();
            db.dbUser.updateUser(userT1P2);
            db.dbUser.updateUser(userT2P2);

            // All six pairings of the four players must differ; the product test also rejects when
            // either second player has idLocal 0, for example 0 * 5 = 0.
            if (userT1P1.idLocal == userT1P2.idLocal || userT2P1.idLocal == userT2P2.idLocal
                    || userT1P1.idLocal == userT2P2.idLocal || userT2P1.idLocal == userT1P2.idLocal
                    || userT1P2.idLocal == userT2P2.idLocal || userT1P2.idLocal * userT2P2.idLocal == 0) {
                Toast.makeText(MainActivity.this, "Invalid player selected", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // An empty progress string means no rally was recorded in the last game.
        if (currentMatch.lastGame().strProgress.isEmpty()) {
            Toast.makeText(MainActivity.this, "Invalid score", Toast.LENGTH_LONG).show();
            return;
        }

        // Update players on central database
        currentMatch.endMatch();

        // push() creates a new child with a unique key; that key is then appended to the "matches"
        // list of each player whose strFacebookID is longer than 2 characters.
        BadmintonMin.Match tempMatch = new BadmintonMin.Match(currentMatch);
        DatabaseReference newGameRef = HomeActivity.refMatches.push();
        newGameRef.setValue(tempMatch);
        String matchKey = newGameRef.getKey();

        boolean umpireInPlay = false;
        for (int i = 0; i < tempMatch.teams.size(); i++) {
            for (int j = 0 ; j < tempMatch.teams.get(i).players.size(); j++) {
                if (tempMatch.teams.get(i).players.get(j).strFacebookID.length() > 2) {
                    HomeActivity.refFacebookUsers.child(tempMatch.teams.get(i).players.get(j).strFacebookID).child("matches").push().setValue(matchKey);
                    if (tempMatch.teams.get(i).players.get(j).strFacebookID.equals(HomeActivity.FacebookToken.getUserId())) {
                        umpireInPlay = true;
                    }
                }
            }
        }

        // The signed-in user gets the match key too when not among the players, so whoever kept
        // the score always has it in their list.
        if (!umpireInPlay) {
            HomeActivity.refFacebookUsers.child(HomeActivity.FacebookToken.getUserId()).child("matches").push().setValue(matchKey);
        }

        // Also sends an empty update, so the receiver is cleared as well.
        resetScore(false);
        finish();
    }

    /**
     * The tapped view's tag names the slot: 11, 12, 21 or 22 for team and player.
     */
    public void setPlayer(final View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final View playerView = getLayoutInflater().inflate(R.layout.content_friends, null);
        final AlertDialog alert = dialog.create();
        alert.setView(playerView);
        alert.setTitle("Select player");

        // Users are read from the database only once; later calls reuse the list and just set
        // Visible back to true to undo the last search filter.
        if (users.isEmpty()) {
            users.add(new User("-"));
            users.get(0).updateActivityDate();
            users.addAll(db.dbUser.getAllUsers());
        }
        else {
            for (int i = 0; i < users.size(); i++)
            {
                users.get(i).Visible = true;
            }
        }

        // Most recently active users come first, in descending dateLastActivity order, after the
        // "-" placeholder, which stays at position 0.
        Collections.sort(users.subList(1, users.size()), new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                // o2 is compared with o1 for descending order; sorting the subList writes through
                // to users and leaves index 0 in place.
                return o2.dateLastActivity.compareTo(o1.dateLastActivity);
            }
        });

        UserAdapter userAdapter = new UserAdapter(super.getBaseContext(), R.layout.content_friends, users);
        final ListView lvFriends = playerView.findViewById(R.id.lvFriends);
        ConstraintLayout layoutFriends = playerView.findViewById(R.id.layoutFriends);
        layoutFriends.setMinHeight(500);
        lvFriends.setAdapter(userAdapter);

        EditText textEdit = playerView.findViewById(R.id.textSearch);
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sets a fresh adapter and sets Visible by a case-insensitive
                // substring match on the nickname. An empty search matches everything; "an" hides
                // the "-" placeholder.
                String strSearch = s.toString().toLowerCase();

                UserAdapter userAdapter = new UserAdapter(MainActivity.super.getBaseContext(), R.layout.content_friends, users);
                ListView lvFriends = playerView.findViewById(R.id.lvFriends);
                lvFriends.setAdapter(userAdapter);

                for (int i = users.size()-1; i >= 0; i--)  {
                    String strNickname = users.get(i).strNickname.toLowerCase();
                    users.get(i).Visible = strNickname.contains(strSearch);
                    userAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        lvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view2, int position, long id) {
                // With sides swapped, the tag is mirrored to the other team: 11%20+10 = 21, 12
                // gives 22, 21%20+10 = 11, and 22 gives 12.
                int intTag = Integer.parseInt(view.getTag().toString());
                if (boolChangeSides)
                {
                    intTag = intTag%20 + 10;
                }

                if (intTag == 11) {
                    // Position 0 is the "-" placeholder added first in setPlayer, and choosing it
                    // clears the slot. The sort leaves the placeholder there.
                    if (position == 0) {
                        userT1P1 = null;
                    }
                    else userT1P1 = users.get(position);
                }
                else if (intTag == 12)  {
                    if (position == 0) {
                        userT1P2 = null;
                    }
                    else userT1P2 = users.get(position);
                }
                else if (intTag == 21) {
                    if (position == 0) {
                        userT2P1 = null;
                    }
                    else userT2P1 = users.get(position);
                }
                else if (intTag == 22) {
                    if (position == 0) {
                        userT2P2 = null;
                    }
                    else userT2P2 = users.get(position);
                }

                // Redraws names and pictures with the new selection before the dialog closes.
                updatePlayers();
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Does nothing until onCreate has bound the views; empty first slots read "Select Player" and
     * empty second slots read "-".
     */
    static void updatePlayers() {
        String t11 = "Select Player", t21 = "Select Player", t12 = "-", t22 = "-";
        if (tvT1P1 != null) {
            if (userT1P1 != null) {
                t11 = userT1P1.strNickname;
            }
            if (userT1P2 != null) {
                t12 = userT1P2.strNickname;
            }
            if (userT2P1 != null) {
                t21 = userT2P1.strNickname;
            }
            if (userT2P2 != null) {
                t22 = userT2P2.strNickname;
            }
            // Swapped: team 1's users go to the T2 views and team 2's to the T1 views.
            if (boolChangeSides) {
                tvT2P1.setText(t11);
                tvT2P2.setText(t12);
                tvT1P1.setText(t21);
                tvT1P2.setText(t22);

                // A picture is loaded with Ion only when strPicSrc is longer than 10 characters;
                // otherwise the default friends icon is shown.
                if (userT1P1 != null && userT1P1.strPicSrc.length() > 10)
                {
                    Ion.with(imgT2P1).load(userT1P1.strPicSrc);
                } else {
                    imgT2P1.setImageResource(R.mipmap.ic_friends);
                }
                if (userT1P2 != null && userT1P2.strPicSrc.length() > 10) {
                    Ion.with(imgT2P2).load(userT1P2 .strPicSrc);
                } else {
                    imgT2P2.setImageResource(R.mipmap.ic_friends);
                }
                if (userT2P1 != null && userT2P1.strPicSrc.length() > 10) {
                    Ion.with(imgT1P1).load(userT2P1 .strPicSrc);
                } else {
                    imgT1P1.setImageResource(R.mipmap.ic_friends);
                }
                if (userT2P2 != null && userT2P2.strPicSrc.length() > 10) {
                    Ion.with(imgT1P2).load(userT2P2 .strPicSrc);
                } else {
                    imgT1P2.setImageResource(R.mipmap.ic_friends);
                }
            } else {
                tvT1P1.setText(t11);
                tvT1P2.setText(t12);
                tvT2P1.setText(t21);
                tvT2P2.setText(t22);

                if (userT1P1 != null && userT1P1.strPicSrc.length() > 10) {
                    Ion.with(imgT1P1).load(userT1P1.strPicSrc);
                } else {
                    imgT1P1.setImageResource(R.mipmap.ic_friends);
                }
                if (userT1P2 != null && userT1P2.strPicSrc.length() > 10) {
                    Ion.with(imgT1P2).load(userT1P2 .strPicSrc);
                } else {
                    imgT1P2.setImageResource(R.mipmap.ic_friends);
                }
                if (userT2P1 != null && userT2P1.strPicSrc.length() > 10) {
                    Ion.with(imgT2P1).load(userT2P1 .strPicSrc);
                } else {
                    imgT2P1.setImageResource(R.mipmap.ic_friends);
                }
                if (userT2P2 != null && userT2P2.strPicSrc.length() > 10) {
                    Ion.with(imgT2P2).load(userT2P2 .strPicSrc);
                } else {
                    imgT2P2.setImageResource(R.mipmap.ic_friends);
                }
            }
        }
    }

    /**
     * Sends the current game again without changing it.
     */
    static void updateWear() {
        SendDataService.sendGameUpdate(currentMatch.lastGame().strProgress, currentMatch.lastGame().rallies);
    }

    /**
     * Overwrites the last game with the given progress and rally count and redraws, without
     * sending the update back out.
     */
    static void wearUpdate(String strProg, int intRallies) {
        currentMatch.lastGame().setProgress(strProg, intRallies);
        updateScore();
    }

    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                List<BluetoothDevice> pairedDevices = mBluetoothHeadset.getConnectedDevices();

                // The receiver is registered only if a headset is connected when the proxy
                // arrives; one connected later does not register it through this listener.
                if (pairedDevices.size() != 0){
                    mMediaButtonReceiver = new MediaButtonIntentReceiver();
                    IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                    mediaFilter.setPriority(0);
                    registerReceiver(mMediaButtonReceiver, mediaFilter);
                }
            }
        }

        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                // Cleared so onDestroy does not close a proxy that is already gone.
                mBluetoothHeadset = null;
                // The receiver is only registered when a headset was connected
                if (mMediaButtonReceiver != null) {
                    unregisterReceiver(mMediaButtonReceiver);
                    mMediaButtonReceiver = null;
                }
            }
        }
    };
}
