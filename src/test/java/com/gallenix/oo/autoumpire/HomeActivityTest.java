/*
 * Drives the home screen through sign-in, resume and navigation, and checks what it writes to the
 * local match database and the cloud, and what its match list shows. Every test signs in with
 * signInFromHome. Pausing and resuming the returned controller makes Home reload: friends in the
 * Graph reply become local users, and matches from the local store and from the user's cloud match
 * index are merged into the static HomeActivity lists. Those lists outlive an activity instance,
 * so a test that restarts Home clears them first. Later tests pass Home's next started Intent to
 * the scoreboard, match-info or logout screen, then resume Home to see the result.
 */
package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.List;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void signInFromOnboardingStoresTheUserAsLocalUserOne() {
        signInFromHome();
        // Local ID 1 is the first user row. Signing in must make the account itself that row, with
        // its Facebook ID as the global ID.
        User me = new DBBadmintonMatchHandler(app).dbUser.getUserByLocalID(1);
        assertEquals("Ann Lee", me.strNickname);
        assertEquals(myFbId, me.idGlobal);
    }

    @Test
    public void facebookFriendsBecomeLocalPlayersOnEveryResume() throws Exception {
        // This is the friends reply Home reads on resume. Each entry's id becomes a user's global
        // ID and its name becomes the nickname.
        writeFriends("{\"data\":[{\"id\":\"2002\",\"name\":\"Bob Tan\"}]}");
        ActivityController<HomeActivity> home = signInFromHome();
        DBBadmintonMatchHandler.DBUser users = new DBBadmintonMatchHandler(app).dbUser;
        User bob = users.getUserByNickname("Bob Tan");
        assertTrue(bob.boolFbLinked);
        assertEquals("2002", bob.idGlobal);
        // A user made from a friend records the signed-in account as its creator.
        assertEquals(myFbId, bob.strCreator);

        // The second reply renames id 2002 and adds id 2003, to show that friends are matched by
        // id, not by name.
        writeFriends("{\"data\":[{\"id\":\"2002\",\"name\":\"Bobby Tan\"},{\"id\":\"2003\",\"name\":\"Cara Ng\"}]}");
        home.pause().resume();
        idle();
        // The local ID is unchanged after the rename, so the row was updated in place, and the old
        // nickname no longer resolves.
        assertEquals(bob.idLocal, users.getUserByNickname("Bobby Tan").idLocal);
        assertNull(users.getUserByNickname("Bob Tan"));
        assertEquals("2003", users.getUserByNickname("Cara Ng").idGlobal);
        // Three users: the account, Bobby and Cara, so the rename added no duplicate row.
        assertEquals(3, HomeActivity.LocalUsers.size());
    }

    /**
     * A two-game match that another umpire submitted, the signed-in user against Eve, listed under
     * the user.
     */
    private String pushCloudMatchWithEve(int daysAgo) {
        Badminton.Match played = playedMatch(1, 2, daysAgo);
        // BadmintonTest.play builds the second game, and endGame closes it before it joins the
        // match's game list.
        Badminton.Game second = BadmintonTest.play("221");
        second.endGame();
        played.games.add(second);
        played.userT1P1 = new User("Ann Lee");
        // Only team 1's player carries the account's Facebook ID. Eve has no global ID and is
        // known only by nickname.
        played.userT1P1.idGlobal = myFbId;
        played.userT2P1 = new User("Eve Lim");
        // push() makes a fresh key under matches, and the match is stored in its BadmintonMin
        // form.
        DatabaseReference cloudMatch = FirebaseDatabase.getInstance().getReference("matches").push();
        cloudMatch.setValue(new BadmintonMin.Match(played));
        // Listing the key in the account's own match index is what makes Home fetch this match for
        // the user.
        FirebaseDatabase.getInstance().getReference("FacebookUsers").child(myFbId).child("matches").push()
                .setValue(cloudMatch.getKey());
        return cloudMatch.getKey();
    }

    @Test
    public void homeListsStoredAndCloudMatchesNewestFirstWithADateForEachDay() {
        ActivityController<HomeActivity> first = signInFromHome();
        // Home is paused, so the data written next reaches only the new Home started below.
        first.pause();
        DBBadmintonMatchHandler db = new DBBadmintonMatchHandler(app);
        db.dbUser.addUser(new User("Dan Ho"));
        Badminton.Match stored = playedMatch(1, 2, 2);
        // The stored match is two days old and the cloud one is from today, so order and two
        // distinct dates can be checked.
        db.addMatch(stored);

        String cloudKey = pushCloudMatchWithEve(0);

        // The app starts again: its lists are built anew from the local and the cloud database.
        HomeActivity.BadmintonMatches.clear();
        // Both lists are static and would still hold the first Home's entries.
        HomeActivity.BadmintonMatchesDisplayed.clear();
        HomeActivity home = start(HomeActivity.class, null).get();

        ListView list = home.findViewById(R.id.lvMatchHistory);
        // Three rows: a leading "New match" row, then the cloud match and the stored match. List
        // row n shows BadmintonMatches entry n-1.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("New match", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Newest first: today's cloud match comes before the two-day-old stored one.
        assertEquals(cloudKey, HomeActivity.BadmintonMatches.get(0).matchID);
        SimpleDateFormat day = new SimpleDateFormat("EEE dd MMM yyyy");
        // Each match row shows its first game's start day (weekday, day, month, year), and here
        // both rows show it.
        for (int row = 1; row <= 2; row++) {
            TextView date = list.getAdapter().getView(row, null, list).findViewById(R.id.tvStartDate);
            assertEquals(View.VISIBLE, date.getVisibility());
            assertEquals(day.format(HomeActivity.BadmintonMatches.get(row - 1).games.get(0).startDate), date.getText().toString());
        }
        // Row 1 is the cloud match, whose team 2 player is Eve.
        TextView eve = list.getAdapter().getView(1, null, list).findViewById(R.id.tvT2P1);
        assertEquals("Eve Lim", eve.getText().toString());
        // Two local matches: the stored one plus the cloud match that Home saved while loading it.
        assertEquals(2, db.getAllMatches().size());
        assertTrue(home.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void finishedMatchIsPushedToTheCloudThenListedAndStoredByHome() throws Exception {
        writeFriends("{\"data\":[{\"id\":\"2002\",\"name\":\"Bob Tan\"}]}");
        ActivityController<HomeActivity> home = signInFromHome();
        ListView list = home.get().findViewById(R.id.lvMatchHistory);
        // Row 0 is the "New match" row. Clicking it makes Home start the scoreboard, and that
        // Intent opens MainActivity next.
        list.getAdapter().getView(0, null, list).performClick();
        Intent scoreboard = nextStarted(home.get());
        home.pause();

        MainActivity main = start(MainActivity.class, scoreboard).get();
        createStartedServices();
        pickPlayer(main, R.id.tvT1P1, "Bob Tan");
        pickPlayer(main, R.id.tvT2P1, "Ann Lee");
        assertEquals("Bob Tan", ((TextView) main.findViewById(R.id.tvT1P1)).getText().toString());
        // Upward flings give side 1 one point and side 2 two, a 1-2 score.
        fling(main.findViewById(R.id.tvP1Score), 300, 50);
        fling(main.findViewById(R.id.tvP2Score), 300, 50);
        fling(main.findViewById(R.id.tvP2Score), 300, 50);
        main.findViewById(R.id.buttonSubmit).performClick();
        // The scoreboard finishing means submit accepted the match.
        assertTrue(main.isFinishing());

        DataSnapshot myMatches = readCloud("FacebookUsers/" + myFbId + "/matches");
        String key = myMatches.getChildren().iterator().next().getValue(String.class);
        // The same match key is indexed under the account and under Bob's Facebook ID, so both
        // players' indexes receive it.
        assertEquals(key, readCloud("FacebookUsers/2002/matches").getChildren().iterator().next().getValue(String.class));
        BadmintonMin.Match cloud = readCloud("matches/" + key).getValue(BadmintonMin.Match.class);
        // The cloud copy lists the account's team first, although the account played on team 2.
        assertEquals("Ann Lee", cloud.teams.get(0).players.get(0).strNickname);
        assertEquals("Bob Tan", cloud.teams.get(1).players.get(0).strNickname);

        home.resume();
        idle();
        // On resume Home fetches the indexed match, stores it locally and lists it below the "New
        // match" row.
        assertEquals(1, new DBBadmintonMatchHandler(app).getAllMatches().size());
        assertEquals(key, HomeActivity.BadmintonMatches.get(0).matchID);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void matchDetailsShowTheMatchAndItsDeleteLeavesTheOthersListed() {
        DBBadmintonMatchHandler db = new DBBadmintonMatchHandler(app);
        db.addMatch(playedMatch(7, 8, 2));
        ActivityController<HomeActivity> home = signInFromHome();
        home.pause();
        // The cloud match is pushed while Home is paused. Resume followed by idle loads it
        // alongside the stored one.
        pushCloudMatchWithEve(0);
        home.resume();
        idle();

        ((ListView) home.get().findViewById(R.id.lvMatchHistory)).performItemClick(null, 1, 0);
        MatchInfoActivity info = start(MatchInfoActivity.class, nextStarted(home.get())).get();
        assertEquals("Ann Lee", ((TextView) info.findViewById(R.id.tvT1P1)).getText().toString());
        assertEquals("Eve Lim", ((TextView) info.findViewById(R.id.tvT2P1)).getText().toString());
        // Scores are padded on the side away from the middle: team 1's value gets a leading space
        // and team 2's a trailing one.
        assertEquals(" 2", ((TextView) info.findViewById(R.id.tvT1G1Score)).getText().toString());
        assertEquals("1 ", ((TextView) info.findViewById(R.id.tvT2G1Score)).getText().toString());
        assertEquals("2 ", ((TextView) info.findViewById(R.id.tvT2G2Score)).getText().toString());
        // The detail date adds hours and minutes to the list's day format.
        assertEquals(new SimpleDateFormat("EEE dd MMM yyyy HH:mm").format(HomeActivity.BadmintonMatches.get(0).games.get(0).startDate),
                ((TextView) info.findViewById(R.id.tvStartDate)).getText().toString());

        ((Toolbar) info.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertTrue(info.isFinishing());
        List<Badminton.Match> left = db.getAllMatches();
        assertEquals(1, left.size());
        assertEquals(1, HomeActivity.BadmintonMatches.size());
        assertEquals(left.get(0).matchId, HomeActivity.BadmintonMatches.get(0).matchId);
    }

    @Test
    public void drawersOpenEachScreen() {
        // items[i] must open screens[i], so both arrays keep the same order.
        int[] items = {R.id.nav_new, R.id.nav_friends, R.id.nav_settings, R.id.nav_about, R.id.nav_faq, R.id.nav_logout};
        Class<?>[] screens = {MainActivity.class, FriendsActivity.class, SettingsActivity.class, AboutActivity.class,
                FaqActivity.class, LogoutActivity.class};
        HomeActivity home = signInFromHome().get();
        NavigationView homeNav = home.findViewById(R.id.nav_view);
        homeNav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Choosing Home while on Home starts nothing.
        assertNull(nextStarted(home));
        for (int i = 0; i < items.length; i++) {
            homeNav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
            // Home stays open beneath each screen it starts.
            assertFalse(home.isFinishing());
        }

        for (int i = 0; i < items.length; i++) {
            if (screens[i] == FriendsActivity.class) {
                continue;
            }
            // A fresh Friends screen is needed for each item, because every choice finishes it.
            FriendsActivity friends = start(FriendsActivity.class, null).get();
            ((NavigationView) friends.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted(friends).getComponent().getClassName());
            assertTrue(friends.isFinishing());
        }
        FriendsActivity friends = start(FriendsActivity.class, null).get();
        ((NavigationView) friends.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Choosing Home from Friends starts no screen but still finishes Friends.
        assertNull(nextStarted(friends));
        assertTrue(friends.isFinishing());
    }

    @Test
    public void logoutSignsOutOfBothAndHomeOpensOnboarding() {
        ActivityController<HomeActivity> home = signInFromHome();
        ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Intent logout = nextStarted(home.get());
        home.pause();
        // LogoutActivity signs out and finishes at once.
        assertTrue(start(LogoutActivity.class, logout).get().isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Both the Firebase user and the Facebook token are cleared.
        assertNull(AccessToken.getCurrentAccessToken());
        home.resume();
        // With no signed-in user, Home's resume opens onboarding.
        assertEquals(OnboardingActivity.class.getName(), nextStarted(home.get()).getComponent().getClassName());
    }
}
