/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a copy of the tree at one path, turned
 * back into objects by Gson.
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DataSnapshot {

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : FirebaseDatabase.GSON.fromJson(value, valueType);
    }

    /**
     * The children in key order; push() keys sort in the order they were made.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (String key : new TreeSet<>(value.getAsJsonObject().keySet())) {
                children.add(new DataSnapshot(key, value.getAsJsonObject().get(key)));
            }
        } else if (value != null && value.isJsonArray()) {
            for (int i = 0; i < value.getAsJsonArray().size(); i++) {
                children.add(new DataSnapshot(Integer.toString(i), value.getAsJsonArray().get(i)));
            }
        }
        return children;
    }
}
