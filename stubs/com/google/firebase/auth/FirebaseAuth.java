/*
 * Stand-in for Firebase Auth, a sign-in service that cannot be reached here. A Facebook credential
 * signs in when its token is the Facebook stand-in's current access token; the user's id is made
 * from the Facebook user id and the name is the Facebook account's (system property fb.userName).
 */
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || !token.getToken().equals(credential.facebookToken)) {
            return new Task<>(false);
        }
        String uid = UUID.nameUUIDFromBytes(("facebook:" + token.getUserId()).getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(uid, System.getProperty("fb.userName", ""));
        return new Task<>(true);
    }
}
