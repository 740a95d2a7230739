/*
 * Shared setup and helpers for Robolectric tests that drive the app's screens. Before each test it
 * grants the app's permissions and signs out of Firebase and Facebook. It also clears the static
 * lists and the score the app keeps between screens, and sets system properties with a new
 * Facebook user id and a temporary graph folder. Helpers start activities with their intent
 * parcelled as Android does, create the services the app asked to start and destroy them after the
 * test, send touches, build finished matches and read cloud data back. Several helpers drain the
 * main looper themselves, because the app posts its callbacks there.
 */
package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Starts the app as its host would, with the stand-ins' settings for a new Facebook account per
 * test, and resets the static lists the app keeps between screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so it counts on across tests in the same JVM: each test gets a new user id, starting
     * at 100000.
     */
    private static int nextUserId = 100000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Application app;
    protected String myFbId;
    protected File graphDir;
    /**
     * Kept so that stopServices can destroy each service created during the test.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Each test starts signed out, which signInFromHome relies on when it expects Home to open
        // onboarding.
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        // These lists are static, so without clearing them one test's matches and users would show
        // up in the next test.
        HomeActivity.BadmintonMatches.clear();
        HomeActivity.BadmintonMatchesDisplayed.clear();
        HomeActivity.LocalUsers.clear();
        MainActivity.resetScore(false);
        myFbId = Integer.toString(nextUserId++);
        graphDir = tmp.newFolder("graph");
        // Set before any activity starts, so anything reading these properties during the test
        // sees this test's id and folder.
        System.setProperty("fb.userId", myFbId);
        System.setProperty("fb.userName", "Ann Lee");
        System.setProperty("fb.graphDir", graphDir.getPath());
    }

    @After
    public void stopServices() {
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity as Android does, with the intent marshalled across to it. */
    static <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        // A null intent goes straight to buildActivity.
        if (intent != null) {
            Parcel parcel = Parcel.obtain();
            // The activity gets a copy that went through a Parcel, as across processes, so extras
            // that cannot be marshalled fail here as they would on a device.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            intent = Intent.CREATOR.createFromParcel(parcel);
            // Extras are unparcelled later with this loader, so app classes inside them can be
            // found.
            intent.setExtrasClassLoader(activityClass.getClassLoader());
            parcel.recycle();
        }
        // setup runs the activity through create, start, postCreate, resume and visible; idle then
        // runs whatever they posted.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle();
        return controller;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Creates the services the app asked Android to start. */
    void createStartedServices() {
        Intent intent;
        // Each started intent is built as SendDataService, and the while loop also picks up
        // services started while an earlier one handles its command.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // startCommand(0, 1) delivers the intent with no flags and start id 1.
            services.add(Robolectric.buildService(SendDataService.class, intent).create().startCommand(0, 1));
        }
        idle();
    }

    void writeFriends(String json) throws Exception {
        // Writes the friends list to me/friends.json under the graph folder set in startHost,
        // creating the parent folder first because the temporary folder starts empty.
        File friends = new File(graphDir, "me/friends.json");
        friends.getParentFile().mkdirs();
        Files.write(friends.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Home opens onboarding; logging in there finishes it and Home resumes signed in. */
    ActivityController<HomeActivity> signInFromHome() {
        // Nobody is signed in yet, so the first activity Home starts must be onboarding.
        ActivityController<HomeActivity> home = start(HomeActivity.class, null);
        Intent onboardingIntent = nextStarted(home.get());
        assertEquals(OnboardingActivity.class.getName(), onboardingIntent.getComponent().getClassName());
        // Home is paused while onboarding covers it and resumed after onboarding finishes, as
        // Android does, so Home's onResume runs again with the user signed in.
        home.pause();
        OnboardingActivity onboarding = start(OnboardingActivity.class, onboardingIntent).get();
        // The first Button on onboarding is the login button; the click and the drain run the
        // login and the Firebase sign-in, and onboarding finishes only if both succeed.
        find(onboarding.getWindow().getDecorView(), Button.class).performClick();
        idle();
        assertTrue(onboarding.isFinishing());
        home.resume();
        idle();
        return home;
    }

    /** The first view of that type on a screen. */
    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, checking a parent before its children, and returns null when no
        // view in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A quick vertical drag, as a finger swipes. */
    static void fling(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        // Touches at the horizontal middle so the drag stays purely vertical.
        float x = view.getWidth() / 2f;
        // All three events share one down time and are 10 ms apart, so the whole distance is
        // covered in 20 ms, fast enough to count as a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** One tap, or two within the double-tap time; a lone tap is confirmed once that time passes. */
    static void tap(View view, int taps) {
        long down = SystemClock.uptimeMillis();
        // Each tap starts 100 ms after the one before, inside the double-tap timeout, so two taps
        // count as a double tap.
        for (int i = 0; i < taps; i++, down += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // Moving the clock on one second passes the double-tap timeout, so a lone tap is confirmed
        // and any pending handlers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Milliseconds in a day, as a long, so daysAgo * DAY is computed in long and cannot overflow.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** A one-game match between two local ids, team 1 winning 2-1, started daysAgo days ago. */
    static Badminton.Match playedMatch(int t1, int t2, int daysAgo) {
        // incScore(false) scores for team 1, so t1 gets two points and t2 one; if t1 is the larger
        // id, endMatch moves it to team two, and teamwon is then 2.
        Badminton.Match match = new Badminton.Match(t1, t2);
        match.newGame();
        match.incScore(false);
        match.incScore(true);
        match.incScore(false);
        match.endMatch();
        // Both dates are set to the same past time after endMatch, so the game has zero length;
        // for example, daysAgo 2 gives now minus 172800000 ms.
        match.games.get(0).startDate = new Date(System.currentTimeMillis() - daysAgo * DAY);
        match.games.get(0).endDate = match.games.get(0).startDate;
        return match;
    }

    static void pickPlayer(MainActivity main, int nameView, String nickname) {
        // Clicking the name view opens the players dialog; every item whose nickname matches gets
        // clicked, not only the first.
        main.findViewById(nameView).performClick();
        ListView players = ShadowDialog.getLatestDialog().findViewById(R.id.lvFriends);
        for (int i = 0; i < players.getAdapter().getCount(); i++) {
            if (nickname.equals(((User) players.getAdapter().getItem(i)).strNickname)) {
                players.performItemClick(null, i, 0);
            }
        }
    }

    /** What the cloud database holds at a path, read as the app reads it. */
    static DataSnapshot readCloud(String path) {
        // A one-element array holds the result, because the anonymous listener can only write to
        // effectively final locals.
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is called through the main looper, so draining it fills read[0] before the
        // return; read[0] stays null if the read is cancelled.
        idle();
        return read[0];
    }

    /** The scoreboard's two scores as shown, left side first. */
    static String score(MainActivity main) {
        // Read as displayed text, so scores 3 and 1 give "3-1".
        return ((TextView) main.findViewById(R.id.tvP1Score)).getText() + "-"
                + ((TextView) main.findViewById(R.id.tvP2Score)).getText();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
