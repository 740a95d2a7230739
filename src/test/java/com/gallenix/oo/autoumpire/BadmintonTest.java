package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BadmintonTest {

    /** A game scored rally by rally: '1' a point for team 1, '2' for team 2. */
    static Badminton.Game play(String rallies) {
        Badminton.Game game = new Badminton.Game();
        for (char rally : rallies.toCharArray()) {
            game.incScore(rally == '2');
        }
        return game;
    }

    @Test
    public void progressKeepsEightRalliesPerCharWithTheNewestGroupFirst() {
        Badminton.Game game = play("211111121");
        assertEquals("\u0000\u0081", game.strProgress);
        assertEquals(7, game.t1score);
        assertEquals(2, game.t2score);
        assertEquals(1, game.lastPlayerScored());
        assertTrue(game.getBit(game.strProgress, 7));
        assertEquals(Arrays.<Number>asList(0, 1, 1, 1, 1, 1, 1, 1, 2, 2), game.playerProg(true));
        assertEquals(Arrays.<Number>asList(0, 0, 1, 2, 3, 4, 5, 6, 6, 7), game.playerProg(false));
    }

    @Test
    public void undoLeavesOnlyTheCharsThatItsRalliesNeed() {
        Badminton.Game game = play("111111121");
        assertTrue(game.undoLastRally());
        assertEquals("\u0080", game.strProgress);
        assertEquals(2, game.lastPlayerScored());
        assertEquals(7, game.t1score);
        assertEquals(1, game.t2score);
        Badminton.Game swapped = new Badminton.Game(game.invString(game.strProgress, game.rallies), game.rallies);
        assertEquals(1, swapped.t1score);
        assertEquals(7, swapped.t2score);

        Badminton.Game single = play("2");
        assertTrue(single.undoLastRally());
        assertEquals("", single.strProgress);
        assertFalse(single.undoLastRally());
        assertEquals(0, single.t2score);
    }

    @Test
    public void endMatchGivesTheWinnerAndPutsTheSmallerIdInTeamOne() {
        Badminton.Match singles = new Badminton.Match(5, 3);
        singles.userT1P1 = new User("Five");
        singles.userT2P1 = new User("Three");
        singles.newGame();
        singles.incScore(false);
        singles.incScore(true);
        singles.incScore(false);
        singles.endMatch();
        assertEquals(3, singles.t1p1id);
        assertEquals(5, singles.t2p1id);
        assertEquals("Three", singles.userT1P1.strNickname);
        assertEquals(2, singles.teamwon);
        assertEquals(2, singles.lastGame().winner);
        assertEquals(1, singles.lastGame().t1score);
        assertEquals(2, singles.lastGame().t2score);
        assertEquals(2, singles.lastPlayerScored());

        Badminton.Match doubles = new Badminton.Match(9, 1, 4, 2);
        assertEquals(1, doubles.t1p1id);
        assertEquals(9, doubles.t1p2id);
        doubles.newGame();
        doubles.incScore(true);
        doubles.endMatch();
        assertEquals(1, doubles.t1p1id);
        assertEquals(2, doubles.teamwon);
    }

    @Test
    public void gamesStopAtTheMatchLimit() {
        Badminton.Match match = new Badminton.Match(1, 2);
        assertTrue(match.addGame("\u0005", 3));
        assertEquals(2, match.teamwon);
        assertFalse(match.newGame());
        assertFalse(match.addGame("\u0001", 1));
        assertEquals(1, match.games.size());
        match.resetLastGame();
        assertEquals(0, match.lastGame().rallies);
    }

    @Test
    public void parcelKeepsPlayersGamesAndProgress() {
        Badminton.Match match = new Badminton.Match(7, 1, 2, 3, 4);
        match.userT1P1 = new User("Al");
        match.userT1P2 = null;
        match.userT2P1 = new User("Cy");
        match.matchID = "-k1";
        match.teamwon = 1;
        match.newGame();
        match.incScore(true);
        match.incScore(false);
        match.lastGame().endDate = new Date(1000);

        Parcel parcel = Parcel.obtain();
        match.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Badminton.Match copy = Badminton.Match.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.matchId);
        assertEquals(4, copy.t2p2id);
        assertEquals("Al", copy.userT1P1.strNickname);
        assertEquals("", copy.userT1P2.strNickname);
        assertEquals("-k1", copy.matchID);
        assertEquals(1, copy.teamwon);
        assertEquals(match.lastGame().strProgress, copy.lastGame().strProgress);
        assertEquals(1, copy.lastGame().t1score);
        assertEquals(1, copy.lastGame().t2score);
        assertEquals(new Date(1000), copy.lastGame().endDate);
        assertEquals(match.lastGame().startDate, copy.lastGame().startDate);
    }
}
