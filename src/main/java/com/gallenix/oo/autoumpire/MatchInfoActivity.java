/*
 * Shows one badminton match passed in the launching intent: player nicknames, the start date, and
 * for each played game the final score, two progress bars and a line plot of both sides' progress.
 * onCreate reads the match from the "SelectedMatch" extra and binds per-game views into arrays
 * where index i is game i+1. It fills the slots of every game in the list and hides the remaining
 * game layouts up to five. deleteMatch removes the match from the local database, refills
 * HomeActivity's static match list and its list view, then goes back.
 */
package com.gallenix.oo.autoumpire;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MatchInfoActivity extends AppCompatActivity {

    private static final String TAG = "AUDebug Info";

    /**
     * Set from the intent in onCreate and read again by deleteMatch for its matchId.
     */
    Badminton.Match selectedMatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the Up arrow in the toolbar; its press is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Ads
        AdView mAdView = findViewById(R.id.adView);
        Log.d(TAG, "Configuring AdRequest in production device");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Intent myintent = getIntent();
        // Null when the extra is missing; all view filling below is inside the null check, so the
        // layout then keeps its default content.
        selectedMatch = myintent.getParcelableExtra("SelectedMatch");

        // Five slots per array match the five game layouts; slot i holds the views for game i+1.
        TextView[] tvT1Score=new TextView[5];
        TextView[] tvT2Score=new TextView[5];
        ProgressBar[] progP1=new ProgressBar[5];
        ProgressBar[] progP2=new ProgressBar[5];
        LinearLayout[] layoutGame=new LinearLayout[5];
        XYPlot[] plotProg=new XYPlot[5];

        if (selectedMatch != null) {
            // Both first players' User objects must be present, since these log lines read their
            // nicknames.
            Log.d(TAG, "T1P1 id " + Integer.toString(selectedMatch.t1p1id) +" "+ selectedMatch.userT1P1.strNickname);
            Log.d(TAG, "T2P1 id " + Integer.toString(selectedMatch.t2p1id) +" "+ selectedMatch.userT2P1.strNickname);

            TextView tvStartDate = findViewById(R.id.tvStartDate);
            TextView tvT1P1 = findViewById(R.id.tvT1P1);
            TextView tvT2P1 = findViewById(R.id.tvT2P1);
            TextView tvT1P2 = findViewById(R.id.tvT1P2);
            TextView tvT2P2 = findViewById(R.id.tvT2P2);
            tvT1Score[0] = findViewById(R.id.tvT1G1Score);
            tvT2Score[0] = findViewById(R.id.tvT2G1Score);
            progP1[0] = findViewById(R.id.progT1G1);
            progP2[0] = findViewById(R.id.progT2G1);
            plotProg[0] = findViewById(R.id.plotG1);
            // Only game 1's views are bound before this point. Each further game's score and
            // progress views and its plot are bound only when games.size() passes the matching
            // threshold.
            if (selectedMatch.games.size() > 0) {
                tvT1Score[1] = findViewById(R.id.tvT1G2Score);
                tvT2Score[1] = findViewById(R.id.tvT2G2Score);
                progP1[1] = findViewById(R.id.progT1G2);
                progP2[1] = findViewById(R.id.progT2G2);
                plotProg[1] = findViewById(R.id.plotG2);

                if (selectedMatch.games.size() > 1) {
                    tvT1Score[2] = findViewById(R.id.tvT1G3Score);
                    tvT2Score[2] = findViewById(R.id.tvT2G3Score);
                    progP1[2] = findViewById(R.id.progT1G3);
                    progP2[2] = findViewById(R.id.progT2G3);
                    plotProg[2] = findViewById(R.id.plotG3);

                    if (selectedMatch.games.size() > 2) {
                        tvT1Score[3] = findViewById(R.id.tvT1G4Score);
                        tvT2Score[3] = findViewById(R.id.tvT2G4Score);
                        progP1[3] = findViewById(R.id.progT1G4);
                        progP2[3] = findViewById(R.id.progT2G4);
                        plotProg[3] = findViewById(R.id.plotG4);

                        if (selectedMatch.games.size() > 3) {
                            tvT1Score[4] = findViewById(R.id.tvT1G5Score);
                            tvT2Score[4] = findViewById(R.id.tvT2G5Score);
                            progP1[4] = findViewById(R.id.progT1G5);
                            progP2[4] = findViewById(R.id.progT2G5);
                            plotProg[4] = findViewById(R.id.plotG5);

                        }
                    }
                }
            }

            // All five game layouts are bound whatever the game count, because the loop after the
            // plotting hides each one past the last played game.
            layoutGame[0]=findViewById(R.id.layoutGame1);
            layoutGame[1]=findViewById(R.id.layoutGame2);
            layoutGame[2]=findViewById(R.id.layoutGame3);
            layoutGame[3]=findViewById(R.id.layoutGame4);
            layoutGame[4]=findViewById(R.id.layoutGame5);

            tvT1P1.setText(selectedMatch.userT1P1.strNickname);
            tvT2P1.setText(selectedMatch.userT2P1.strNickname);

            // Both second players' nicknames must be set to show the second-player row; otherwise
            // the row is set to GONE so a singles match shows one name per side.
            if(selectedMatch.userT1P2.strNickname!=null&&selectedMatch.userT2P2.strNickname!=null){
                tvT1P2.setText(selectedMatch.userT1P2.strNickname);
                tvT2P2.setText(selectedMatch.userT2P2.strNickname);
                findViewById(R.id.layoutP2).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.layoutP2).setVisibility(View.GONE);
            }
            // The date comes from the first game's startDate; with no games tvStartDate keeps its
            // layout text.
            if(selectedMatch.games.size()>0){
                // Pattern gives abbreviated weekday, two-digit day, abbreviated month, four-digit
                // year and 24-hour time, using the default locale.
                SimpleDateFormat displayFormat = new SimpleDateFormat("EEE dd MMM yyyy HH:mm");
                tvStartDate.setText(displayFormat.format(selectedMatch.games.get(0).startDate));
            }

            // graph
            LineAndPointFormatter series1Format = new LineAndPointFormatter(Color.parseColor("#669900"), null, null, null);

            // Team one's series uses the same color value as its winning bar tint below, and team
            // two's the same as its own.
            LineAndPointFormatter series2Format = new LineAndPointFormatter(Color.parseColor("#ff8800"), null, null, null);

            // Declared outside the loop so the hiding loop resumes at the first unplayed game
            // index.
            int gameno = 0;
            for (; gameno < selectedMatch.games.size(); gameno++) {
                // With Y_VALS_ONLY each value's x is its index in the array; playerProg(false)
                // feeds team one's series and playerProg(true) team two's.
                plotProg[gameno].addSeries(new SimpleXYSeries(selectedMatch.games.get(gameno).playerProg(false),
                        SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Series1"), series1Format);
                plotProg[gameno].addSeries(new SimpleXYSeries(selectedMatch.games.get(gameno).playerProg(true),
                        SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Series2"), series2Format);

                // Holds 0 through rallies, so rallies + 1 entries; e.g. rallies 3 gives [0, 1, 2,
                // 3]. It is final so the anonymous Format below can capture it.
                final List<Number> labels = new ArrayList<>();
                for (int j = 0; j <= selectedMatch.games.get(gameno).rallies; j++) {
                    labels.add(j);
                }
                plotProg[gameno].getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
                    public StringBuffer format(Object obj, @NonNull StringBuffer toAppendTo, @NonNull FieldPosition pos) {
                        // A tick's x value is rounded to pick its label; e.g. a tick at 2.4 rounds
                        // to 2 and prints labels.get(2), which is 2.
                        int i = Math.round(((Number) obj).floatValue());
                        return toAppendTo.append(labels.get(i));
                    }

                    // Only formatting is used by the axis, so parsing returns null.
                    public Object parseObject(String source, @NonNull ParsePosition pos) {
                        return null;
                    }
                });

                // Pattern "0" prints left-axis values without decimals, e.g. 12.0 as "12".
                plotProg[gameno].getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("0"));

                plotProg[gameno].getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setColor(Color.parseColor("#BBBBBB"));
                plotProg[gameno].getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getPaint().setColor(Color.parseColor("#BBBBBB"));

                layoutGame[gameno].setVisibility(View.VISIBLE);
                // "%2d" right-aligns team one's score and "%-2d" left-aligns team two's, so 5
                // shows as " 5" and "5 ", keeping both scores against the center.
                tvT1Score[gameno].setText(String.format("%2d",selectedMatch.games.get(gameno).t1score));
                tvT2Score[gameno].setText(String.format("%-2d",selectedMatch.games.get(gameno).t2score));

                // The score is scaled against 30 and rounded, so 21 gives 70 and 11 gives 37.
                progP1[gameno].setProgress(Math.round(selectedMatch.games.get(gameno).t1score*100/30f));
                progP2[gameno].setProgress(Math.round(selectedMatch.games.get(gameno).t2score*100/30f));

                // Turning team one's bar 180 degrees makes it fill from the opposite end to team
                // two's, so the two bars mirror each other.
                progP1[gameno].setRotation(180);

                // A bar is tinted only when the game's winner is also the match winner; e.g. with
                // teamwon 1, a game team one lost 18-21 matches neither branch and both bars keep
                // their default look.
                if (selectedMatch.games.get(gameno).t1score > selectedMatch.games.get(gameno).t2score && selectedMatch.teamwon==1) {
                    progP1[gameno].getProgressDrawable().setColorFilter(Color.parseColor("#ff669900"), PorterDuff.Mode.SRC_IN);
                    progP2[gameno].getProgressDrawable().setColorFilter(Color.parseColor("#ffAAAAAA"), PorterDuff.Mode.SRC_IN);
                } else if (selectedMatch.games.get(gameno).t1score < selectedMatch.games.get(gameno).t2score && selectedMatch.teamwon==2) {
                    progP2[gameno].getProgressDrawable().setColorFilter(Color.parseColor("#ffff8800"), PorterDuff.Mode.SRC_IN);
                    progP1[gameno].getProgressDrawable().setColorFilter(Color.parseColor("#ffAAAAAA"), PorterDuff.Mode.SRC_IN);
                }
            }

            // Hides layouts from games.size() to index 4; e.g. with 3 games, layouts 3 and 4
            // (games 4 and 5) are hidden.
            for(;gameno<=4;gameno++) {
                layoutGame[gameno].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated match_info menu shown.
        getMenuInflater().inflate(R.menu.match_info, menu);
        return true;
    }

    /**
     * This handles a menu item click. After a successful delete it reloads the shared match list
     * from the local database, so the home list shows the remaining matches, then returns to the
     * previous screen.
     */
    public void deleteMatch(MenuItem item){
        Log.d("AUDebug", "Deleting match " + Integer.toString(selectedMatch.matchId));
        DBBadmintonMatchHandler db = new DBBadmintonMatchHandler(MatchInfoActivity.this);
        // On a false result nothing is changed and only the toast is shown, leaving the user on
        // this screen.
        if (db.deleteMatch(selectedMatch.matchId)) {
            // The list object is emptied and refilled rather than replaced, and
            // updateMatchesListView runs only after the refill so it sees the remaining matches.
            HomeActivity.BadmintonMatches.clear();
            HomeActivity.BadmintonMatches.addAll(db.getAllMatches());
            HomeActivity.updateMatchesListView();
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Delete failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, returning to whichever screen opened this one; true marks the
        // navigation handled.
        super.onBackPressed();
        return true;
    }
}
