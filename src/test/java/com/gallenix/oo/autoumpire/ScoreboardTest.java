/*
 * Drives MainActivity, the phone scoreboard, through touch gestures, buttons and its player
 * dialog, and checks score text, panel colours, the chart registry and submit toasts. The players,
 * score and side order are reached through static MainActivity members shared across instances. So
 * the side-swapping test restores them in a finally block, and the submit test sets players
 * directly. Each submit that fails shows its own toast and leaves the scoreboard open.
 */
package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScoreboardTest extends AppTestBase {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int background(MainActivity main, int id) {
        // Panels are plain colour drawables whose colour changes with which side scored last.
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void swipesAndButtonsScoreUndoResetAndChangeSides() {
        MainActivity main = start(MainActivity.class, null).get();
        View side1 = main.findViewById(R.id.tvP1Score);
        View side2 = main.findViewById(R.id.tvP2Score);

        // An upward fling (y from 300 to 50) gives that side a point. The score reads side 1
        // first.
        fling(side1, 300, 50);
        fling(side1, 300, 50);
        fling(side2, 300, 50);
        assertEquals("2-1", score(main));
        assertEquals(0xff000000, background(main, R.id.llP1));
        assertEquals(0xffff8800, background(main, R.id.llP2));
        assertEquals(2, MainActivity.plotProg.getRegistry().size());

        // A downward fling on side 2 takes back its point: 2-1 becomes 2-0.
        fling(side2, 50, 300);
        assertEquals("2-0", score(main));
        assertEquals(0xff669900, background(main, R.id.llP1));

        // Undo removes the latest remaining point, taking 2-0 to 1-0.
        main.findViewById(R.id.buttonUndo).performClick();
        assertEquals("1-0", score(main));

        // Changing sides swaps the shown order, so 1-0 reads 0-1, and a fling on side 1 now scores
        // for the team shown there.
        main.findViewById(R.id.buttonChangeSides).performClick();
        try {
            assertEquals("0-1", score(main));
            assertEquals(0xffff8800, background(main, R.id.llP2));
            fling(side1, 300, 50);
            assertEquals("1-1", score(main));
            assertEquals(0xff669900, background(main, R.id.llP1));
        } finally {
            // Side order is static state shared with later tests, so it is restored even if an
            // assertion fails.
            MainActivity.changeSides(null);
        }

        main.findViewById(R.id.buttonReset).performClick();
        assertEquals("0-0", score(main));
    }

    @Test
    public void tapShowsTheToolbar() {
        MainActivity main = start(MainActivity.class, null).get();
        View toolbar = main.findViewById(R.id.layoutToolbar);
        // The toolbar is hidden first, so a single tap on a score field is seen to show it again.
        toolbar.setVisibility(View.INVISIBLE);
        tap(main.findViewById(R.id.tvP2Score), 1);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void playerDialogListsSearchesPicksAndClears() {
        signInFromHome();
        DBBadmintonMatchHandler.DBUser users = new DBBadmintonMatchHandler(app).dbUser;
        users.addUser(new User("Cara Ng"));
        users.addUser(new User("Carl Fox"));
        users.addUser(new User("Dan Ho"));
        MainActivity main = start(MainActivity.class, null).get();

        main.findViewById(R.id.tvT1P1).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvFriends);
        // Five rows: the "-" entry, the signed-in user and the three added users.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("-", ((User) list.getAdapter().getItem(0)).strNickname);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textSearch)).setText("CAR");
        list = ShadowDialog.getLatestDialog().findViewById(R.id.lvFriends);
        int visible = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            User user = (User) list.getAdapter().getItem(i);
            assertEquals(user.strNickname.startsWith("Car"), user.Visible);
            visible += user.Visible ? 1 : 0;
        }
        assertEquals(2, visible);
        ShadowDialog.getLatestDialog().dismiss();

        pickPlayer(main, R.id.tvT1P1, "Carl Fox");
        pickPlayer(main, R.id.tvT2P2, "Dan Ho");
        assertEquals("Carl Fox", text(main, R.id.tvT1P1));
        assertEquals("Dan Ho", text(main, R.id.tvT2P2));
        // Picking a player also sets the static field that submit reads.
        assertEquals("Dan Ho", MainActivity.userT2P2.strNickname);
        pickPlayer(main, R.id.tvT2P1, "Carl Fox");
        // Carl on both teams makes submit refuse.
        main.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Invalid player selection", toast());
        // The "-" entry clears the slot: the label goes back to "Select Player" and the field to
        // null.
        pickPlayer(main, R.id.tvT1P1, "-");
        assertEquals("Select Player", text(main, R.id.tvT1P1));
        assertNull(MainActivity.userT1P1);
    }

    @Test
    public void submitRefusesTooSoonNoPlayerInvalidSelectionAndEmptyScore() {
        signInFromHome();
        DBBadmintonMatchHandler db = new DBBadmintonMatchHandler(app);
        for (String name : new String[] {"Bob Tan", "Cara Ng", "Dan Ho"}) {
            db.dbUser.addUser(new User(name));
        }
        User bob = db.dbUser.getUserByNickname("Bob Tan");
        User cara = db.dbUser.getUserByNickname("Cara Ng");
        User dan = db.dbUser.getUserByNickname("Dan Ho");
        MainActivity main = start(MainActivity.class, null).get();
        View submit = main.findViewById(R.id.buttonSubmit);

        submit.performClick();
        assertEquals("No player selected", toast());
        // The same user on both teams.
        MainActivity.userT1P1 = bob;
        MainActivity.userT2P1 = bob;
        submit.performClick();
        assertEquals("Invalid player selection", toast());
        MainActivity.userT2P1 = cara;
        // Team 1 has two players but team 2 has one.
        MainActivity.userT1P2 = dan;
        submit.performClick();
        assertEquals("Invalid player selection", toast());
        // Bob in a second slot of a full doubles line-up gets a different message.
        MainActivity.userT2P2 = bob;
        submit.performClick();
        assertEquals("Invalid player selected", toast());
        MainActivity.userT1P2 = null;
        MainActivity.userT2P2 = null;
        // With distinct singles players, a 0-0 score is refused.
        submit.performClick();
        assertEquals("Invalid score", toast());
        // A point followed by its undo leaves 0-0, which is still refused.
        MainActivity.incScore(false);
        MainActivity.undoScore();
        submit.performClick();
        assertEquals("Invalid score", toast());
        assertFalse(main.isFinishing());

        // With a match between Bob and Cara stored for today and one new point, submit refuses
        // with the too-short message and pushes nothing to the cloud.
        db.addMatch(playedMatch(bob.idLocal, cara.idLocal, 0));
        main = start(MainActivity.class, null).get();
        MainActivity.userT1P1 = bob;
        MainActivity.userT2P1 = cara;
        MainActivity.incScore(false);
        main.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(toast().startsWith("Your match cannot be so short!"));
        assertFalse(main.isFinishing());
        assertNull(readCloud("FacebookUsers/" + myFbId + "/matches").getValue(Object.class));
    }
}
