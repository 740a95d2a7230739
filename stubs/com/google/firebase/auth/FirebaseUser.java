/*
 * Stand-in for Firebase Auth's FirebaseUser: the signed-in account as the Firebase Auth stand-in
 * made it.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The Facebook stand-in serves no pictures, so the photo address is empty, never null.
     */
    public Uri getPhotoUrl() {
        return Uri.EMPTY;
    }
}
