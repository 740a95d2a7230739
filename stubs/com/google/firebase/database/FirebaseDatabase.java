/*
 * Stand-in for Firebase Realtime Database, a server that cannot be reached here: a small working
 * replacement holding one in-memory tree per process. Values go in and come out through Gson, as
 * objects go to and from the server's JSON tree. Listeners are called on the main looper: a value
 * listener at once with the current value and again after every change at, above or under its
 * path; a single-value listener once.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FirebaseDatabase {

    static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Exclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private static FirebaseDatabase instance;

    private final JsonObject root = new JsonObject();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastPushTime;

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean single;

        Registration(List<String> path, ValueEventListener listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<String>()).child(path);
    }

    /**
     * Time-based like the server's keys, and one past the last key where the clock has not moved,
     * so a later key always sorts after an earlier one.
     */
    synchronized String nextPushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return String.format(Locale.ROOT, "-%019d", lastPushTime);
    }

    synchronized void setValue(List<String> path, JsonElement value) {
        JsonObject node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            JsonElement child = node.get(path.get(i));
            if (child == null || !child.isJsonObject()) {
                if (value == null) {
                    return;
                }
                child = new JsonObject();
                node.add(path.get(i), child);
            }
            node = child.getAsJsonObject();
        }
        if (value == null) {
            node.remove(path.get(path.size() - 1));
        } else {
            node.add(path.get(path.size() - 1), value);
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            if (isPrefix(registration.path, path) || isPrefix(path, registration.path)) {
                dispatch(registration);
            }
        }
    }

    synchronized void addListener(List<String> path, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(path, listener, single);
        registrations.add(registration);
        dispatch(registration);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registrations.remove(registration);
            }
        }
    }

    private void dispatch(final Registration registration) {
        if (registration.single) {
            registrations.remove(registration);
        }
        final DataSnapshot snapshot = new DataSnapshot(registration.path.isEmpty() ? null
                : registration.path.get(registration.path.size() - 1), valueAt(registration.path));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A listener removed after this change was made hears no more of it.
                if (registration.single || registrations.contains(registration)) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    private JsonElement valueAt(List<String> path) {
        JsonElement node = root;
        for (String segment : path) {
            if (!node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(segment);
            if (node == null) {
                return null;
            }
        }
        return node.deepCopy();
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }
}
