/*
 * Holds a player's profile: local and global ids, nickname, login and activity times, linked
 * email, picture source and a visibility flag read by UserAdapter. toMap builds the field map used
 * for Firebase, and @Exclude keeps that method from being mapped as a property.
 */
package com.gallenix.oo.autoumpire;

import com.google.firebase.database.Exclude;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class User {

    int idLocal=0;
    String idGlobal="";
    String strNickname="";
    Date dateLastLogin;
    boolean boolFbLinked=false;
    String strFbEmail;
    String strCreator="";
    Date dateLastActivity=new Date();
    String strPicSrc="";
    boolean boolIsFemale=false;
    boolean Visible=true;

    public User(){}

    public User(String inputNickname){
        strNickname=inputNickname;
    }

    public User(String inputNickname, int id){
        strNickname=inputNickname;
        idLocal=id;
    }

    public Date updateActivityDate() {
        dateLastActivity = new Date();
        return dateLastActivity;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("idGlobal", idGlobal);
        result.put("strNickname", strNickname);
        result.put("dateLastLogin", dateLastLogin);
        result.put("dateLastActivity", dateLastActivity);
        // createdBy is taken from the signed-in Firebase user rather than strCreator, so a user
        // must be signed in.
        result.put("createdBy", HomeActivity.mAuth.getCurrentUser().getUid());

        return result;
    }
}
