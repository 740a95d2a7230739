/*
 * Keeps the match history and local user list in sync with Firebase, the local database and the
 * Facebook friends list. onCreate builds the list UI from static lists that outlive the activity,
 * loading local matches only on first creation. onResume reads the Facebook token and Firebase
 * user. If either is missing, it signs out and opens onboarding. Otherwise it listens to the
 * user's match-ID list: IDs not yet shown are taken from the local DB or fetched once from
 * Firebase, their players are stored as local users, and the match is saved and re-sorted. onPause
 * removes that listener again.
 */
package com.gallenix.oo.autoumpire;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "AUDebug home";

    /**
     * Static Firebase and Facebook handles, refreshed on every onResume. Other screens read them
     * too, for example FriendsActivity reads FacebookToken.
     */
    public static FirebaseAuth mAuth;
    public static FirebaseDatabase database;
    public static DatabaseReference refMatches;
    public static DatabaseReference refFacebookUsers;

    static final boolean bTestDevice = false;

    /**
     * Static, so it keeps its contents when this activity is recreated. onCreate checks its size
     * to choose init or reinit.
     */
    static List<Badminton.Match> BadmintonMatches = new ArrayList<>();
    /**
     * IDs of matches already in BadmintonMatches or already being fetched. matchesListener checks
     * it so no match is loaded twice.
     */
    static List<String> BadmintonMatchesDisplayed = new ArrayList<>();
    /**
     * Snapshot of all local users, refreshed on resume and after the Facebook friend sync.
     * gotMatchListener saves fetched matches only while it is non-empty.
     */
    static List<User> LocalUsers = new ArrayList<>();
    DBBadmintonMatchHandler dbMatches = new DBBadmintonMatchHandler(this);
    /**
     * Depends on declaration order: dbMatches must be initialized before this line reads its
     * dbUser.
     */
    DBBadmintonMatchHandler.DBUser dbUsers = dbMatches.dbUser;
    /**
     * Created once in init and reused by reinit. The static updateMatchesListView notifies it, so
     * init must run before any refresh.
     */
    static BadmintonMatchAdapter bmAdapter;

    public static AccessToken FacebookToken;

    ValueEventListener matchesListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // This method is called once with the initial value and again
            // whenever data at this location is updated.
            for (DataSnapshot currentChild : dataSnapshot.getChildren()) {
                // Each child's value is a match ID string, not the match itself.
                String currentMatchID = currentChild.getValue(String.class);
                if (!isMatchDisplayed(currentMatchID)) {

                    // Local copy first. A match found locally is added straight away, and the
                    // list is re-sorted and refreshed as for a fetched one.
                    List<Badminton.Match> currentMatch = dbMatches.getMatchByGlobalID(currentMatchID);
                    if (currentMatch.size() > 0) {
                        Log.d(TAG, "Found match " + currentMatchID + " from local DB");
                        BadmintonMatches.addAll(dbMatches.getMatchByGlobalID(currentMatchID));
                        updateMatchesListView();
                    } else {
                        Log.d(TAG, "Fetching match " + currentMatchID + " from Firebase DB");
                        // One-shot read of matches/<id>. The result arrives later in
                        // gotMatchListener.
                        refMatches.child(currentMatchID).addListenerForSingleValueEvent(gotMatchListener);
                    }

                    // Recorded before the async fetch completes, so a repeated snapshot during the
                    // fetch does not start a second fetch of the same match.
                    BadmintonMatchesDisplayed.add(currentMatchID);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // Failed to read value
        }

        // Linear scan with equals, so a null inMatchID is reported as not displayed.
        private boolean isMatchDisplayed(String inMatchID) {
            boolean isDisplayed = false;
            for (int i = 0; i < BadmintonMatchesDisplayed.size(); i++) {
                if (BadmintonMatchesDisplayed.get(i).equals(inMatchID)) {
                    isDisplayed = true;
                    break;
                }
            }
            return isDisplayed;
        }
    };

    ValueEventListener gotMatchListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A missing or unreadable node yields null, and that snapshot is then ignored.
            BadmintonMin.Match currentMatch = dataSnapshot.getValue(BadmintonMin.Match.class);
            if (currentMatch != null) {
                Badminton.Match tempmatch = currentMatch.toMatch();
                // The Firebase key becomes the match ID, and the same ID is recorded in
                // BadmintonMatchesDisplayed by matchesListener.
                tempmatch.matchID = dataSnapshot.getKey();

                tempmatch.updateUsersFromList(dbUsers.getAllUsers());

                // Added before the player ids are resolved. Because the same object is in the
                // list, the ids set below are visible through it.
                BadmintonMatches.add(tempmatch);

                // The labelled blocks only group the four player slots; none is used as a break
                // target. Each present slot is looked up by nickname and tagged with the umpire's
                // Facebook ID as creator. It then gets either a newly inserted local id or the
                // existing user's idLocal.
                main_red:
                {
                    user_red:
                    {
                        if (tempmatch.userT1P1 != null) {
                            User UserFromLocalDB = dbUsers.getUserByNickname(tempmatch.userT1P1.strNickname);
                            tempmatch.userT1P1.strCreator = currentMatch.umpire.strFacebookID;
                            if(UserFromLocalDB == null) {
                                // The long row id returned by addUser is narrowed to int.
                                tempmatch.t1p1id = (int) dbUsers.addUser(tempmatch.userT1P1);
                            }
                            else{
                                tempmatch.t1p1id = UserFromLocalDB.idLocal;
                            }
                        }
                    }
                    user_red_guest:
                    {
                        if (tempmatch.userT1P2 != null) {
                            User UserFromLocalDB = dbUsers.getUserByNickname(tempmatch.userT1P2.strNickname);
                            tempmatch.userT1P2.strCreator = currentMatch.umpire.strFacebookID;
                            if(UserFromLocalDB == null) {
                                tempmatch.t1p2id = (int) dbUsers.addUser(tempmatch.userT1P2);
                            }
                            else{
                                tempmatch.t1p2id = UserFromLocalDB.idLocal;
                            }
                        }
                    }
                    // Red team finished
                    //
                    // Blue team start
                    user_blue:
                    {
                        if (tempmatch.userT2P1 != null) {
                            User UserFromLocalDB = dbUsers.getUserByNickname(tempmatch.userT2P1.strNickname);
                            tempmatch.userT2P1.strCreator = currentMatch.umpire.strFacebookID;
                            if(UserFromLocalDB == null) {
                                tempmatch.t2p1id = (int) dbUsers.addUser(tempmatch.userT2P1);
                            }
                            else{
                                tempmatch.t2p1id = UserFromLocalDB.idLocal;
                            }
                        }
                    }
                    user_blue_guest:
                    {
                        if (tempmatch.userT2P2 != null) {
                            User UserFromLocalDB = dbUsers.getUserByNickname(tempmatch.userT2P2.strNickname);
                            tempmatch.userT2P2.strCreator = currentMatch.umpire.strFacebookID;
                            if(UserFromLocalDB == null) {
                                tempmatch.t2p2id = (int) dbUsers.addUser(tempmatch.userT2P2);
                            }
                            else{
                                tempmatch.t2p2id = UserFromLocalDB.idLocal;
                            }
                        }
                    }
                }
                // The match is written to the local DB only when at least one local user is known.
                // Either way, it stays in the in-memory list.
                if(LocalUsers.size() >= 1) {
                    dbMatches.addMatch(tempmatch);
                    Log.d(TAG, "User IDs " + tempmatch.t1p1id + ", " + tempmatch.t2p1id + ", " + tempmatch.t1p2id + ", " + tempmatch.t2p2id);

                    Log.d(TAG, "added match " + tempmatch.matchID + " at position " + BadmintonMatches.size());
                }
                // Re-sorts and refreshes the list, so the fetched match appears in date order.
                updateMatchesListView();
            }

        }

        @Override
        public void onCancelled(DatabaseError error) {
            // Failed to read value
        }
    };

    /**
     * Turns the Graph API friends response into User objects marked as Facebook-linked, with the
     * signed-in user as creator. They are merged into the local DB, then the LocalUsers snapshot
     * is reloaded.
     */
    GraphRequest.Callback handleFbFriendsResponse = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {

            try {
                List<User> tempUsers = new ArrayList<User>();

                JSONArray object = response.getJSONObject().getJSONArray("data");
                for (int i = 0; i < object.length(); i++) {
                    User tempUser = new User(object.getJSONObject(i).getString("name"));
                    tempUser.idGlobal = object.getJSONObject(i).getString("id");
                    tempUser.boolFbLinked = true;
                    tempUser.strCreator = FacebookToken.getUserId();
                    Log.d(TAG, "Syncing users");

                    // Picture is optional. When present, its URL is read from picture.data.url.
                    if(object.getJSONObject(i).optJSONObject("picture") != null){
                        tempUser.strPicSrc = object.getJSONObject(i).optJSONObject("picture").optJSONObject("data").getString("url");
                    }
                    tempUsers.add(tempUser);
                }
                // syncUsersToList returns the count of newly added users, which is only logged.
                Log.d(TAG, "Added " + Integer.toString(dbUsers.syncUsersToList(tempUsers)) + " new friends.");
                Log.d(TAG, "Syncing users");
                // Reloads from the DB so the snapshot includes the friends just merged.
                LocalUsers.clear();
                LocalUsers.addAll(dbUsers.getAllUsers());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        navigationView.setNavigationItemSelectedListener(this);

        // Empty static list means first creation in this process, so local matches are loaded.
        // Otherwise the existing lists and adapter are reattached to the new views.
        if(BadmintonMatches.size() == 0) {
            //first access
            init();
        }
        else{
            reinit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        // Re-read on every resume so a sign-in or sign-out in another screen is picked up here.
        mAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        FacebookToken = AccessToken.getCurrentAccessToken();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        refMatches = database.getReference("matches");
        refFacebookUsers = database.getReference("FacebookUsers");

        LocalUsers.clear();
        LocalUsers.addAll(dbUsers.getAllUsers());

        // Signed out if there is no Facebook token, its user id is the "" literal itself (a
        // reference test), or there is no Firebase user. Both services are logged out before
        // onboarding starts.
        if (FacebookToken == null || FacebookToken.getUserId() == "" || mAuth.getCurrentUser() == null) {
            mAuth.signOut();
            LoginManager.getInstance().logOut();

            welcomeNewUser();
        }
        else {
            //Get user's match list from Firebase and add it to the Badminton matches list and display the nicknames
            refFacebookUsers.child(FacebookToken.getUserId()).child("matches").addValueEventListener(matchesListener);

            // The row with local ID 1 is read as the signed-in user's record. currentUser is
            // non-null in this branch because of the check above.
            User me = dbUsers.getUserByLocalID(1);
            if(me == null){
                // With no record at ID 1, all local users are deleted before the signed-in user is
                // added from the Firebase profile.
                dbUsers.deleteAllUsers();

                User me1 = new User();
                me1.strNickname = currentUser.getDisplayName();
                me1.idGlobal = FacebookToken.getUserId();
                me1.strPicSrc = currentUser.getPhotoUrl() == null ? "" : currentUser.getPhotoUrl().toString();
                dbUsers.addUser(me1);
            }
            else{
                me.strNickname = currentUser.getDisplayName();
                me.idGlobal = FacebookToken.getUserId();
                me.strPicSrc = currentUser.getPhotoUrl() == null ? "" : currentUser.getPhotoUrl().toString();
                dbUsers.updateUser(me);
            }
        }

        // Runs asynchronously whenever a token was read. Its result lands in
        // handleFbFriendsResponse.
        if(FacebookToken != null) {
            new GraphRequest(
                    FacebookToken,
                    "me/friends?fields=name,picture",
                    new Bundle(),
                    HttpMethod.GET,
                    handleFbFriendsResponse).executeAsync();
        }
    }

    @Override
    protected void onPause() {

        // Uses the same test as onResume, so removal is attempted only on the path that attached
        // the listener.
        if (FacebookToken != null && FacebookToken.getUserId() != "" && mAuth.getCurrentUser() != null) {
            refFacebookUsers.child(FacebookToken.getUserId()).child("matches").removeEventListener(matchesListener);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void reinit(){
        final ListView lv = findViewById(R.id.lvMatchHistory);
        // Add new button in first row
        View headerView = getLayoutInflater().inflate(R.layout.badminton_match_new, null, false);
        // The header is not selectable and occupies position 0, which is why click positions are
        // shifted by one below.
        lv.addHeaderView(headerView, null, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, MainActivity.class));
            }
        });
        // Reuses the static adapter from init, which still wraps the static BadmintonMatches list.
        lv.setAdapter(bmAdapter);
        updateMatchesListView();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent MatchInfo = new Intent(HomeActivity.this, MatchInfoActivity.class);
                MatchInfo.putExtra("SelectedMatch", BadmintonMatches.get(position - 1)); // the first row is for the new match button, shift position indexing by one
                startActivity(MatchInfo);
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        Log.d(TAG, "Configuring AdRequest in production device");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The toast appears only when the ads SDK reports this device as a test device.
        if(adRequest.isTestDevice(this)){
            Toast.makeText(this, "This is a test device!!!" ,Toast.LENGTH_LONG).show();
        }

    }

    private void init(){
        final ListView lv = findViewById(R.id.lvMatchHistory);

        // Loads every locally stored match into the static list on first creation.
        BadmintonMatches.addAll(dbMatches.getAllMatches());
        for (int i = 0; i < BadmintonMatches.size(); i++){
            // Only IDs longer than one character are recorded as displayed, so only those block a
            // repeat load from Firebase.
            if(BadmintonMatches.get(i).matchID.length() > 1){
                BadmintonMatchesDisplayed.add(BadmintonMatches.get(i).matchID);
            }
        }


        // Add new button in first row
        View headerView = getLayoutInflater().inflate(R.layout.badminton_match_new, null, false);
        lv.addHeaderView(headerView, null, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, MainActivity.class));
            }
        });

        // The adapter wraps the static BadmintonMatches list, so later additions show after
        // notifyDataSetChanged.
        bmAdapter = new BadmintonMatchAdapter(super.getBaseContext(), BadmintonMatches);
        lv.setAdapter(bmAdapter);
        updateMatchesListView();

        LocalUsers.addAll(dbUsers.getAllUsers());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent MatchInfo = new Intent(HomeActivity.this, MatchInfoActivity.class);
                MatchInfo.putExtra("SelectedMatch", BadmintonMatches.get(position - 1)); // the first row is for the new match button, shift position indexing by one
                startActivity(MatchInfo);
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        Log.d(TAG, "Configuring AdRequest in production device");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if(adRequest.isTestDevice(this)){
            Toast.makeText(this, "This is a test device!!!" ,Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Unlike FriendsActivity, this menu never finishes the screen, so Home stays beneath
        // whatever it starts.
        if (id == R.id.nav_home) {
            // already viewing home activity
        }
        else if (id == R.id.nav_new) {
            startActivity(new Intent(this, MainActivity.class));
        }
        else if (id == R.id.nav_logout) {
            startActivity(new Intent(this, LogoutActivity.class));
        }
        else if (id == R.id.nav_friends) {
            startActivity(new Intent(this, FriendsActivity.class));
        }
        else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        else if (id == R.id.nav_about) {
            startActivity(new Intent(this, AboutActivity.class));
        }
        else if (id == R.id.nav_faq) {
            startActivity(new Intent(this, FaqActivity.class));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void welcomeNewUser(){
        // Starts onboarding without finishing this screen.
        startActivity(new Intent(this, OnboardingActivity.class));
    }

    /**
     * Sorts newest first by the first game's start date: a match started later is listed above an
     * earlier one. Every match needs at least one game, and init must already have created
     * bmAdapter.
     */
    static void updateMatchesListView(){
        Collections.sort(BadmintonMatches, new Comparator<Badminton.Match>() {
            @Override
            public int compare(Badminton.Match o1, Badminton.Match o2) {
                return o2.games.get(0).startDate.compareTo(o1.games.get(0).startDate);
            }
        });

        bmAdapter.notifyDataSetChanged();
    }
}
