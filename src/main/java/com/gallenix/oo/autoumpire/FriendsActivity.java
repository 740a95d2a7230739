/*
 * Sets up the friends screen: it loads all local users from the database, sorts them
 * newest-activity first, shows them in a list, and filters that list live from a search box. A
 * floating button opens a name dialog. A valid name is stored as a new local user, added to the
 * same list and re-sorted. Every change to the users list is followed by notifyDataSetChanged on
 * the adapter. The drawer menu finishes this screen, and most entries start another activity in
 * its place.
 */
package com.gallenix.oo.autoumpire;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "AUDebug Friends";
    /**
     * Local database handle. Its dbUser table supplies the initial friend list and receives each
     * new friend added through the dialog.
     */
    DBBadmintonMatchHandler db = new DBBadmintonMatchHandler(this);
    /**
     * Backing list for the list view. Search only flips each entry's Visible flag, while adding a
     * friend appends to it, so entries are never removed here.
     */
    List<User> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        init();
    }

    private void init(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.nav_friends).setChecked(true);
        navigationView.setNavigationItemSelectedListener(this);

        users.addAll(db.dbUser.getAllLocalUsers());
        // Compares o2 to o1, so users with the latest dateLastActivity come first. Every user
        // therefore needs a non-null dateLastActivity.
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                return o2.dateLastActivity.compareTo(o1.dateLastActivity);
            }
        });

        final ListView lv = findViewById(R.id.lvFriends);
        final UserAdapter userAdapter = new UserAdapter(super.getBaseContext(), users);
        lv.setAdapter(userAdapter);

        final EditText textEdit = findViewById(R.id.textSearch);
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Case-insensitive substring test on the nickname. Typing "an" makes "Dan" visible
                // and hides "Bob". Clearing the box makes every user visible again, because any
                // string contains the empty string.
                String strSearch = s.toString().toLowerCase();
                for (int i = users.size()-1; i >= 0; i--) {
                    String strNickname = users.get(i).strNickname.toLowerCase();
                    users.get(i).Visible = strNickname.contains(strSearch);
                    userAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FriendsActivity.this);
                builder.setTitle("My friend's name is");
                // The dialog's single text field. It is read only when OK is pressed.
                final EditText input = new EditText(FriendsActivity.this.getBaseContext());
                input.setTextColor(ContextCompat.getColor(FriendsActivity.this.getBaseContext(), R.color.colorAccent));
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = input.getText().toString();
                        // Accepts 2 to 30 characters: letters, digits, space, underscore or dash,
                        // with a letter or digit first and last. "Al" passes, but a one-letter
                        // name does not, because the pattern needs separate first and last
                        // characters.
                        if(!newName.matches("^[a-zA-Z0-9][a-zA-Z0-9 _-]{0,28}[a-zA-Z0-9]$")){//no match - some invalid string
                            // Matches names that start alphanumerically and have exactly one
                            // character outside the allowed set. "Bob!" lands here, while "ab!!"
                            // falls through to the later checks.
                            if(newName.matches("[a-zA-Z0-9][a-zA-Z0-9 _-]*[^a-zA-Z0-9 _-][a-zA-Z0-9 _-]*")){ // if contains one invalid character
                                Toast.makeText(FriendsActivity.this, "Invalid character found. Accepted characters: alphanumeric, spaces, dashes." ,Toast.LENGTH_LONG).show();
                            }
                            else if(newName.length() > 30){
                                // Reached by names longer than 30 characters with no single stray
                                // character, for example 31 letters.
                                Toast.makeText(FriendsActivity.this, "Name is too long (" + input.getText().toString().length() + " characters). Maximum 30." ,Toast.LENGTH_LONG).show();
                            }
                            else if(!newName.matches("^[a-zA-Z0-9].*")){
                                // For example " Ann" with a leading space fails the first pattern,
                                // has no stray character and is short enough, so it stops here.
                                Toast.makeText(FriendsActivity.this, "Name must start alphanumerically." ,Toast.LENGTH_LONG).show();
                            }
                            else if(!newName.matches(".*[a-zA-Z0-9]$")){
                                // For example "Ann-" passes the earlier checks but ends with a
                                // dash.
                                Toast.makeText(FriendsActivity.this, "Name must end alphanumerically." ,Toast.LENGTH_LONG).show();
                            }
                            else{
                                // Catches anything the earlier checks do not name, such as the
                                // one-character name "A".
                                Toast.makeText(FriendsActivity.this, "Invalid name." ,Toast.LENGTH_LONG).show();
                            }
                        }
                        else{ // valid name
                            User userTemp = new User(newName);
                            // Relies on HomeActivity.FacebookToken having been set by
                            // HomeActivity.onResume.
                            userTemp.strCreator = HomeActivity.FacebookToken.getUserId();
                            // A return of -1 is treated as the nickname already existing; any
                            // other value is used as the new row id.
                            long newUserId = db.dbUser.addUser(userTemp);
                            if(newUserId == -1){
                                Toast.makeText(FriendsActivity.this, "Name " + userTemp.strNickname + " already taken" ,Toast.LENGTH_LONG).show();
                            }
                            else{
                                // Narrows the long row id to the int idLocal field.
                                userTemp.idLocal = (int)newUserId;
                                users.add(userTemp);
                                Toast.makeText(FriendsActivity.this, userTemp.strNickname + " added" ,Toast.LENGTH_LONG).show();
                                // Re-sorts so the new user takes its place by dateLastActivity,
                                // rather than staying at the end of the list.
                                Collections.sort(users, new Comparator<User>() {
                                    @Override
                                    public int compare(User o1, User o2) {
                                        return o2.dateLastActivity.compareTo(o1.dateLastActivity);
                                    }
                                });
                                userAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses the dialog without reading the field, so nothing is stored.
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Finishing alone returns to the activity beneath. HomeActivity starts this screen without
        // finishing itself.
        if (id == R.id.nav_home) {
            finish();
        }
        else if (id == R.id.nav_new) {
            // Finishes first so the new screen replaces this one instead of stacking on top of it.
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
        else if (id == R.id.nav_logout) {
            finish();
            startActivity(new Intent(this, LogoutActivity.class));
        }
        else if (id == R.id.nav_friends) {
            // already viewing friends activity
        }
        else if (id == R.id.nav_settings) {
            finish();
            startActivity(new Intent(this, SettingsActivity.class));
        }
        else if (id == R.id.nav_about) {
            finish();
            startActivity(new Intent(this, AboutActivity.class));
        }
        else if (id == R.id.nav_about) {
            finish();
            startActivity(new Intent(this, AboutActivity.class));
        }
        else if (id == R.id.nav_faq) {
            finish();
            startActivity(new Intent(this, FaqActivity.class));
        }

        // The drawer closes after any choice, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
