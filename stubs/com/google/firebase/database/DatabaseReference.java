/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree of
 * the FirebaseDatabase replacement.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Accepts any characters; the library throws on . # $ [ ].
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * Keys here are a dash and nineteen digits, not the library's twenty-character keys.
     */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        database.setValue(path, value == null ? null : FirebaseDatabase.GSON.toJsonTree(value));
    }

    public void addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
