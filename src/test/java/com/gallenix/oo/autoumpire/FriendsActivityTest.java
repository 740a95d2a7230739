/*
 * Drives the friends screen after signing in through Home. A friends file under the graph folder
 * supplies one friend, who is listed. Adding a name through the floating button's dialog shows a
 * toast, puts the name in the list ahead of the friend and stores it with the test user as
 * creator. The search box filters the list case-insensitively, and adding a name that is already
 * taken is refused. The second test enters names that each break one rule and checks the toast
 * text for each and that nothing is added.
 */
package com.gallenix.oo.autoumpire;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FriendsActivityTest extends AppTestBase {

    /**
     * Opens the add dialog from the floating button, types into its first text field and confirms;
     * draining the looper lets the add and its toast happen.
     */
    private static void addFriend(FriendsActivity friends, String name) {
        friends.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String visibleNames(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            User user = (User) list.getAdapter().getItem(i);
            // Search hides users through their Visible flag instead of removing them, so only
            // visible names are joined.
            names.append(user.Visible ? user.strNickname + ";" : "");
        }
        return names.toString();
    }

    @Test
    public void listsOwnPlayersSearchesAndAddsAFreeName() throws Exception {
        writeFriends("{\"data\":[{\"id\":\"2002\",\"name\":\"Bob Tan\"}]}");
        signInFromHome();
        FriendsActivity friends = start(FriendsActivity.class, null).get();
        ListView list = friends.findViewById(R.id.lvFriends);
        assertEquals("Bob Tan;", visibleNames(list));

        addFriend(friends, "Al Bo-2");
        assertEquals("Al Bo-2 added", toast());
        assertEquals("Al Bo-2;Bob Tan;", visibleNames(list));
        assertEquals(myFbId, new DBBadmintonMatchHandler(app).dbUser.getUserByNickname("Al Bo-2").strCreator);

        ((EditText) friends.findViewById(R.id.textSearch)).setText("TAN");
        assertEquals("Bob Tan;", visibleNames(list));

        addFriend(friends, "Bob Tan");
        assertEquals("Name Bob Tan already taken", toast());
        // Still two entries, Al Bo-2 and Bob Tan, because the duplicate was refused.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void nameChecksExplainEachRefusal() {
        signInFromHome();
        FriendsActivity friends = start(FriendsActivity.class, null).get();
        String[][] refusals = {
                {"Bob!", "Invalid character found. Accepted characters: alphanumeric, spaces, dashes."},
                {"abcdefghijklmnopqrstuvwxyzabcde", "Name is too long (31 characters). Maximum 30."},
                {" Ann", "Name must start alphanumerically."},
                {"Ann-", "Name must end alphanumerically."},
                {"A", "Invalid name."},
        };
        for (String[] refusal : refusals) {
            addFriend(friends, refusal[0]);
            assertEquals(refusal[1], toast());
        }
        assertEquals(0, ((ListView) friends.findViewById(R.id.lvFriends)).getAdapter().getCount());
    }
}
