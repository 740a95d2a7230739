package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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

        Badminton.Match stored = new Badminton.Match();
        assertTrue(stored.addGame(0b101L, 5));
        assertEquals(2, stored.lastGame().t1score);
        assertEquals(3, stored.lastGame().t2score);
    }
}
