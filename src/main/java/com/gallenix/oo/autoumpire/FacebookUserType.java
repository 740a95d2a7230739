/*
 * Holds a Facebook user's Firebase id, given to the constructor.
 */
package com.gallenix.oo.autoumpire;

public class FacebookUserType {
    static class FacebookUser {
        String FirebaseID;

        FacebookUser(String inFirebaseID) {
            this.FirebaseID = inFirebaseID;
        }
    }
}
