/*
 * Stand-in for Firebase Auth's AuthCredential: holds the Facebook access token it was made from.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String facebookToken;

    AuthCredential(String facebookToken) {
        this.facebookToken = facebookToken;
    }
}
