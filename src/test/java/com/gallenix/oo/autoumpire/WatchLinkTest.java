/*
 * Checks the score exchange between the phone scoreboard, MainActivity, and the watch screen,
 * PlayerModeActivity, and also the watch's own gestures and ambient display. openScoreboard starts
 * the phone side with its started services, so a watch opened without a match follows the phone.
 * watchMatch instead hands the watch its own one-point match, in umpire or player mode. Tests call
 * idle after each change before reading the other device.
 */
package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WatchLinkTest extends AppTestBase {

    /** The watch's score as shown, without the last-scorer marker and padding. */
    private static String watch(PlayerModeActivity watch) {
        return watch.tvP1Score.getText().toString().replaceAll("[\u2022 ]", "") + "-"
                + watch.tvP2Score.getText().toString().replaceAll("[\u2022 ]", "");
    }

    private MainActivity openScoreboard() {
        MainActivity main = start(MainActivity.class, null).get();
        createStartedServices();
        return main;
    }

    private static Intent watchMatch(boolean umpireMode) {
        Badminton.Match match = new Badminton.Match();
        match.newGame();
        match.incScore(false);
        // The match already holds one point, which the watch shows as 1-0.
        return new Intent().putExtra("umpireMode", umpireMode).putExtra("match", match);
    }

    @Test
    public void phoneAndPairedWatchExchangeEveryScoreAndTheWatchSwapsSides() {
        MainActivity main = openScoreboard();
        // boolChangeSides makes the watch show the score reversed, so the phone's 0-1 reads 1-0
        // there.
        PlayerModeActivity watch = start(PlayerModeActivity.class, new Intent().putExtra("boolChangeSides", true)).get();
        try {
            MainActivity.incScore(false);
            idle();
            assertEquals("0-1", score(main));
            assertEquals("1-0", watch(watch));

            // incCounter(true) on the watch adds to the phone's first score: 0-1 becomes 1-1.
            watch.incCounter(true);
            idle();
            assertEquals("1-1", score(main));
            watch.incCounter(true);
            watch.undo();
            // The watch point that was added and undone leaves no trace on the phone.
            // incCounter(false) adds to the phone's second score, giving 1-2.
            watch.incCounter(false);
            idle();
            assertEquals("1-2", score(main));
            assertEquals("2-1", watch(watch));

            // A reset on the phone also clears the watch, and a later watch point reaches a newly
            // started scoreboard.
            MainActivity.resetScore(false);
            idle();
            assertEquals("0-0", watch(watch));
            watch.incCounter(true);
            idle();
            assertEquals("1-0", score(start(MainActivity.class, null).get()));
        } finally {
            // Side order is shared static state and is restored for later tests.
            MainActivity.changeSides(null);
        }
    }

    @Test
    public void pairedWatchStartedLaterResumesTheNewestScore() {
        MainActivity main = openScoreboard();
        MainActivity.incScore(false);
        MainActivity.incScore(true);
        MainActivity.incScore(true);
        idle();
        ActivityController<PlayerModeActivity> watch = start(PlayerModeActivity.class, new Intent());
        // A watch started after the phone's points opens at the newest score and last scorer, not
        // at 0-0.
        assertEquals("1-2", watch(watch.get()));
        assertEquals(2, watch.get().currentMatch.lastPlayerScored());

        watch.pause();
        MainActivity.incScore(false);
        idle();
        // A point made while the watch is paused is picked up on resume, so both read 2-2.
        watch.resume();
        idle();
        assertEquals("2-2", watch(watch.get()));
        assertEquals("2-2", score(main));
    }

    @Test
    public void umpireModeSwipesUpScoreSwipeDownAndDoubleTapUndo() {
        PlayerModeActivity watch = start(PlayerModeActivity.class, watchMatch(true)).get();
        assertEquals("1-0", watch(watch));
        // In umpire mode the side that scored last is highlighted. Ambient mode drops the colour
        // and exitAmbient brings it back.
        assertEquals(0xFF669900, ((ColorDrawable) watch.tvP1Score.getBackground()).getColor());
        fling(watch.tvP2Score, 300, 50);
        fling(watch.tvP2Score, 300, 50);
        assertEquals("1-2", watch(watch));
        // Two upward flings on side 2 make 1-2. A downward fling and a double tap each undo the
        // latest point, back to 1-0.
        fling(watch.tvP1Score, 50, 300);
        tap(watch.tvP2Score, 2);
        assertEquals("1-0", watch(watch));

        watch.enterAmbient(null);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) watch.tvP1Score.getBackground()).getColor());
        watch.exitAmbient();
        assertEquals(0xFF669900, ((ColorDrawable) watch.tvP1Score.getBackground()).getColor());
    }

    @Test
    public void playerModeSwipesUpForTeamTwoDownForTeamOneAndDoubleTapUndoes() {
        PlayerModeActivity watch = start(PlayerModeActivity.class, watchMatch(false)).get();
        View board = watch.findViewById(R.id.llScoreboard);
        // In player mode the whole board takes gestures: up scores for team 2 and down for team 1,
        // so from 1-0 one up and two downs make 3-1.
        fling(board, 300, 50);
        fling(board, 50, 300);
        fling(board, 50, 300);
        assertEquals("3-1", watch(watch));
        // A double tap undoes team 1's latest point, leaving 2-1 with team 1 again the last
        // scorer.
        tap(board, 2);
        assertEquals("2-1", watch(watch));
        assertEquals(1, watch.currentMatch.lastPlayerScored());
    }
}
