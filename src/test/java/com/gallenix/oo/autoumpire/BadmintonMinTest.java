/*
 * Checks the conversion from a full Badminton.Match to its compact BadmintonMin form and back,
 * with the user signed in through Home. One test builds a finished doubles match. It checks that
 * the compact form keeps both teams and records the signed-in user as umpire with their Firebase
 * uid, and that converting back restores players, winner, scores, dates and first server. The
 * other test shows that a side with no named players is dropped and that an open match stays
 * unconcluded with no winner. It also shows that after sign-out the restored creator is empty.
 */
package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

public class BadmintonMinTest extends AppTestBase {

    /**
     * Builds a local user that carries the given global id.
     */
    private static User user(String nickname, String fbId) {
        User user = new User(nickname);
        user.idGlobal = fbId;
        return user;
    }

    @Test
    public void matchBecomesTeamsWithTheUmpireAndComesBackWithPlayersAndWinner() {
        signInFromHome();
        Badminton.Match match = new Badminton.Match(1, 2, 3, 4);
        // Only Bo has a global id; after the round trip Bo's creator is empty, while the players
        // without one get the umpire's id as creator.
        match.userT1P1 = user("Al", "");
        match.userT1P2 = user("Bo", "2002");
        match.userT2P1 = user("Cy", "");
        match.userT2P2 = user("Di", "");
        match.newGame();
        // Both points go to team 2, so it wins 0-2, min.bConcluded is true and back.teamwon is 2.
        match.incScore(true);
        match.incScore(true);
        match.endMatch();

        BadmintonMin.Match min = new BadmintonMin.Match(match);
        assertTrue(min.bConcluded);
        assertEquals(2, min.teams.size());
        assertEquals("Bo", min.teams.get(0).players.get(1).strNickname);
        assertEquals("Di", min.teams.get(1).players.get(1).strNickname);
        assertEquals(myFbId, min.umpire.strFacebookID);
        assertEquals("Ann Lee", min.umpire.strNickname);
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), min.umpire.strID);

        Badminton.Match back = min.toMatch();
        assertEquals(2, back.teamwon);
        assertEquals("Cy", back.userT2P1.strNickname);
        assertEquals("2002", back.userT1P2.idGlobal);
        assertEquals("", back.userT1P2.strCreator);
        assertEquals(myFbId, back.userT2P2.strCreator);
        assertEquals(2, back.lastGame().t2score);
        assertEquals(2, back.lastGame().winner);
        assertEquals(match.lastGame().startDate, back.lastGame().startDate);
        assertEquals(1, back.lastGame().firstServer);
    }

    @Test
    public void aSideWithoutNamesMakesNoTeamAndAnOpenMatchHasNoWinner() {
        signInFromHome();
        Badminton.Match match = new Badminton.Match(1, 2);
        match.userT2P1 = user("Eve", "");
        match.newGame();
        match.incScore(false);
        // The game is given an end date but the match is never ended, so it stays open.
        match.lastGame().endDate = match.lastGame().startDate;
        BadmintonMin.Match min = new BadmintonMin.Match(match);
        assertFalse(min.bConcluded);
        // Only Eve's side has a name, so it is the one team, and it comes back as team 1.
        assertEquals(1, min.teams.size());
        Badminton.Match back = min.toMatch();
        assertEquals(0, back.teamwon);
        assertEquals("Eve", back.userT1P1.strNickname);
        assertNull(back.userT2P1);

        // After sign-out, a new conversion gives the restored players an empty creator.
        FirebaseAuth.getInstance().signOut();
        assertEquals("", new BadmintonMin.Match(match).toMatch().userT1P1.strCreator);
    }
}
