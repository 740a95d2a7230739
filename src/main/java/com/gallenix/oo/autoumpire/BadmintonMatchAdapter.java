/*
 * Renders each Badminton.Match of the list as one row: player nicknames, up to five games with a
 * score and a pair of progress bars each, and a date header above the first match of each day.
 * getView inflates the row layout only when no recycled view is passed. It fills the slots for the
 * games the match has and hides the others. It shows the date by comparing the first game's start
 * with midnight of the previous item's first game. Because rows are recycled, every visibility and
 * bar colour filter is set again or cleared on each call, so nothing from a row's earlier match is
 * left on screen.
 */
package com.gallenix.oo.autoumpire;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

class BadmintonMatchAdapter extends ArrayAdapter<Badminton.Match> {

    private static final String TAG = "AUDebug MatchAdapter";

    /**
     * Resource id 0 is passed because getView inflates R.layout.badminton_match itself instead of
     * relying on ArrayAdapter's default layout handling.
     */
    BadmintonMatchAdapter(Context context, List<Badminton.Match> matchs) {
        super(context, 0, matchs);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // The row layout has five game slots, so these arrays hold the views of slots 1 to 5 by
        // index; only the slots the current match uses are filled below.
        TextView[] tvT1Score = new TextView[5];
        TextView[] tvT2Score = new TextView[5];
        ProgressBar[] progP1 = new ProgressBar[5];
        ProgressBar[] progP2 = new ProgressBar[5];
        LinearLayout[] layoutGame = new LinearLayout[5];
        // For position 0 prevmatch stays a newly built Match with no earlier item behind it; the
        // position check in the date test later makes the first row always show its date.
        Badminton.Match match = getItem(position), prevmatch = new Badminton.Match();

        Log.d(TAG, "team won: " + Integer.toString(match.teamwon));
        Log.d(TAG, "t1p1id: " + Integer.toString(match.t1p1id));
        Log.d(TAG, "t2p1id: " + Integer.toString(match.t2p1id));
        Log.d(TAG, "usert1p1: " + Integer.toString(match.userT1P1.idLocal) + ", " + match.userT1P1.strNickname);
        Log.d(TAG, "usert2p1: " + Integer.toString(match.userT2P1.idLocal) + ", " + match.userT2P1.strNickname);
        Log.d(TAG, "score: " + Integer.toString(match.games.get(0).t1score) + "-" + Integer.toString(match.games.get(0).t2score));


        if (position > 0) {
            prevmatch = getItem(position - 1);
        }

        if (match != null) {
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.badminton_match, parent, false);
            }

            TextView tvStartDate = convertView.findViewById(R.id.tvStartDate);
            TextView tvT1P1 = convertView.findViewById(R.id.tvT1P1);
            TextView tvT2P1 = convertView.findViewById(R.id.tvT2P1);
            TextView tvT1P2 = convertView.findViewById(R.id.tvT1P2);
            TextView tvT2P2 = convertView.findViewById(R.id.tvT2P2);
            tvT1Score[0] = convertView.findViewById(R.id.tvT1G1Score);
            tvT2Score[0] = convertView.findViewById(R.id.tvT2G1Score);
            progP1[0] = convertView.findViewById(R.id.progT1G1);
            progP2[0] = convertView.findViewById(R.id.progT2G1);
            // The nested checks look up score and bar views only for slots below games.size(),
            // which is the same bound the filling loop uses, so that loop never reaches an unset
            // array entry.
            if (match.games.size() > 1) {
                tvT1Score[1] = convertView.findViewById(R.id.tvT1G2Score);
                tvT2Score[1] = convertView.findViewById(R.id.tvT2G2Score);
                progP1[1] = convertView.findViewById(R.id.progT1G2);
                progP2[1] = convertView.findViewById(R.id.progT2G2);
                if (match.games.size() > 2) {
                    tvT1Score[2] = convertView.findViewById(R.id.tvT1G3Score);
                    tvT2Score[2] = convertView.findViewById(R.id.tvT2G3Score);
                    progP1[2] = convertView.findViewById(R.id.progT1G3);
                    progP2[2] = convertView.findViewById(R.id.progT2G3);
                    if (match.games.size() > 3) {
                        tvT1Score[3] = convertView.findViewById(R.id.tvT1G4Score);
                        tvT2Score[3] = convertView.findViewById(R.id.tvT2G4Score);
                        progP1[3] = convertView.findViewById(R.id.progT1G4);
                        progP2[3] = convertView.findViewById(R.id.progT2G4);
                        if (match.games.size() > 4) {
                            tvT1Score[4] = convertView.findViewById(R.id.tvT1G5Score);
                            tvT2Score[4] = convertView.findViewById(R.id.tvT2G5Score);
                            progP1[4] = convertView.findViewById(R.id.progT1G5);
                            progP2[4] = convertView.findViewById(R.id.progT2G5);
                        }
                    }
                }
            }

            // All five containers are looked up, unlike the score views, because the slots the
            // match does not use still need hiding at the end.
            layoutGame[0] = convertView.findViewById(R.id.layoutGame1);
            layoutGame[1] = convertView.findViewById(R.id.layoutGame2);
            layoutGame[2] = convertView.findViewById(R.id.layoutGame3);
            layoutGame[3] = convertView.findViewById(R.id.layoutGame4);
            layoutGame[4] = convertView.findViewById(R.id.layoutGame5);

            // Populate the data into the template view using the data object
            tvT1P1.setText(match.userT1P1.strNickname);
            tvT2P1.setText(match.userT2P1.strNickname);
            // The second-player row is shown only when both teams have a second player with a
            // nickname; otherwise it is hidden explicitly so a recycled doubles row does not keep
            // showing players.
            if (match.userT1P2 != null && match.userT2P2 != null && match.userT1P2.strNickname != null && match.userT2P2.strNickname != null) {
                tvT1P2.setText(match.userT1P2.strNickname);
                tvT2P2.setText(match.userT2P2.strNickname);
                (convertView.findViewById(R.id.layoutP2)).setVisibility(View.VISIBLE);
            } else {
                (convertView.findViewById(R.id.layoutP2)).setVisibility(View.GONE);
            }

            // Check start date of current match vs that of previous match to see whether date needs to be displayed
            if (match.games.get(0) != null) {
                // startOfDay only matters when the previous item has a first game; otherwise it
                // keeps the current time, and the test below shows the date anyway.
                Calendar startOfDay = new GregorianCalendar();
                if (prevmatch.games.size() > 0) {
                    if (prevmatch.games.get(0)!= null) {
                        startOfDay.setTime(prevmatch.games.get(0).startDate);
                        // Resets hour, minute and second to zero, moving startOfDay to midnight at
                        // the start of the previous match's first-game day.
                        startOfDay.set(startOfDay.get(Calendar.YEAR), startOfDay.get(Calendar.MONTH),
                                startOfDay.get(Calendar.DATE), 0, 0, 0);
                    }
                }

                // Hides the date when this match began at or after that midnight. Example:
                // previous match at 14:00 and this one at 09:00 on the same day gives 09:00 >=
                // 00:00, so the date is hidden; a match from an earlier day falls before that
                // midnight and gets its own header.
                if (prevmatch.games.size() != 0 && prevmatch.games.get(0)!= null &&
                        match.games.get(0).startDate.compareTo(startOfDay.getTime()) >= 0 && position != 0) {
                    tvStartDate.setVisibility(View.GONE);
                } else {
                    // The pattern gives a short weekday name, a two-digit day, a short month name
                    // and a four-digit year, in the device's default locale.
                    tvStartDate.setText(new SimpleDateFormat("EEE dd MMM yyyy").format(match.games.get(0).startDate));
                    tvStartDate.setVisibility(View.VISIBLE);
                }
            }


            // For each game, update the score and progress bar
            for (int i = 0; i < match.games.size(); i++) {
                layoutGame[i].setVisibility(View.VISIBLE);
                // "%2d" pads team 1's score on the left and "%-2d" pads team 2's on the right, so
                // a 5-12 game shows " 5" and "12" and both scores line up against the middle.
                tvT1Score[i].setText(String.format("%2d", match.games.get(i).t1score));
                tvT2Score[i].setText(String.format("%-2d", match.games.get(i).t2score));
                // Progress is scaled to 30 points, the most a game can reach, and rounded; 21
                // points gives 70 and 11 gives 37.
                progP1[i].setProgress(Math.round(match.games.get(i).t1score * 100 / 30f));
                progP2[i].setProgress(Math.round(match.games.get(i).t2score * 100 / 30f));
                // Team 1's bar is turned half a turn so it fills from the opposite end to team 2's
                // bar.
                progP1[i].setRotation(180);

                // A bar is coloured only for games the match winner won; other games drop any
                // filter that the recycled view still had.
                if (match.games.get(i).t1score > match.games.get(i).t2score && match.teamwon == 1) {
                    progP1[i].getProgressDrawable().setColorFilter(Color.parseColor("#ff669900"), PorterDuff.Mode.SRC_IN);
                    progP2[i].getProgressDrawable().setColorFilter(Color.parseColor("#ffAAAAAA"), PorterDuff.Mode.SRC_IN);
                } else if (match.games.get(i).t1score < match.games.get(i).t2score && match.teamwon == 2) {
                    progP2[i].getProgressDrawable().setColorFilter(Color.parseColor("#ffff8800"), PorterDuff.Mode.SRC_IN);
                    progP1[i].getProgressDrawable().setColorFilter(Color.parseColor("#ffAAAAAA"), PorterDuff.Mode.SRC_IN);
                } else {
                    progP1[i].getProgressDrawable().clearColorFilter();
                    progP2[i].getProgressDrawable().clearColorFilter();
                }
            }

            // Hides the slots after the last game; a three-game match hides slots 4 and 5 (indices
            // 3 and 4).
            for (int i = match.games.size(); i <= 4; i++) {
                layoutGame[i].setVisibility(View.GONE);
            }
        }

        // Return the completed view to render on screen
        return convertView;
    }

}
