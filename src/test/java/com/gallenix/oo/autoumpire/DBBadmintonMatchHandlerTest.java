/*
 * Tests the local match and user database on Robolectric's application context. Each test opens a
 * new handler and sets a static Facebook token, whose user id becomes the creator of every user
 * added. One test stores a doubles match and a singles match with global keys, then reads them
 * back as a full list, by key and as the newest match. The other test shows that a nickname can
 * repeat only under a different creator.
 */
package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBBadmintonMatchHandlerTest {

    private DBBadmintonMatchHandler db;

    @Before
    public void openDatabase() {
        db = new DBBadmintonMatchHandler(RuntimeEnvironment.getApplication());
        // addUser takes the creator from this static token; nicknamesAreUniquePerCreator replaces
        // the token to switch creator.
        HomeActivity.FacebookToken = new AccessToken("token", "1001");
    }

    private User addUser(String nickname) {
        User user = new User(nickname);
        user.strCreator = HomeActivity.FacebookToken.getUserId();
        // The returned row id becomes idLocal; a refused duplicate returns -1, as the second test
        // checks.
        user.idLocal = (int) db.dbUser.addUser(user);
        return user;
    }

    @Test
    public void matchesAreStoredAndReadBackWithTheirPlayers() {
        for (String nickname : new String[] {"Al", "Bo", "Cy", "Di"}) {
            addUser(nickname);
        }
        // On a new database Al, Bo, Cy and Di get rows 1 to 4; the constructor orders the ids
        // within each team, so Al and Bo read back as team one and Cy and Di as team two.
        Badminton.Match doubles = new Badminton.Match(2, 1, 4, 3);
        doubles.newGame();
        // The points go team 2, team 1, team 2, so team 2 wins 1-2, and t2score reads back as 2.
        doubles.incScore(true);
        doubles.incScore(false);
        doubles.incScore(true);
        doubles.endMatch();
        doubles.matchID = "-k1";
        db.addMatch(doubles);
        Badminton.Match singles = AppTestBase.playedMatch(1, 3, 0);
        singles.matchID = "-k2";
        db.addMatch(singles);

        List<Badminton.Match> all = db.getAllMatches();
        assertEquals(2, all.size());
        // The doubles match was added first and is expected first in the list.
        Badminton.Match read = all.get(0);
        assertEquals(doubles.matchId, read.matchId);
        assertEquals("-k1", read.matchID);
        assertEquals(Arrays.asList("Al", "Bo", "Cy", "Di"), Arrays.asList(read.userT1P1.strNickname,
                read.userT1P2.strNickname, read.userT2P1.strNickname, read.userT2P2.strNickname));
        assertEquals(4, read.userT2P2.idLocal);
        assertEquals(2, read.teamwon);
        assertEquals(doubles.lastGame().strProgress, read.lastGame().strProgress);
        assertEquals(2, read.lastGame().t2score);

        List<Badminton.Match> byKey = db.getMatchByGlobalID("-k2");
        assertEquals(1, byKey.size());
        assertEquals("Cy", byKey.get(0).userT2P1.strNickname);
        // A singles match has no second player, so its user object comes back with a null
        // nickname.
        assertNull(byKey.get(0).userT1P2.strNickname);
        assertEquals("-k2", db.getNewestMatch().matchID);
    }

    @Test
    public void nicknamesAreUniquePerCreator() {
        assertTrue(addUser("Al").idLocal > 0);
        assertEquals(-1, addUser("Al").idLocal);
        HomeActivity.FacebookToken = new AccessToken("token", "1002");
        assertTrue(addUser("Al").idLocal > 0);
        // Two Al rows are stored but only one is listed, so getAllLocalUsers returns only the
        // current token's users.
        assertEquals(1, db.dbUser.getAllLocalUsers().size());
    }
}
