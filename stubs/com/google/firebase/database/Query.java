// Stand-in for Firebase Realtime Database queries (not served here): children in key order, endAt and limitToLast.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String endAt;
    private final int limit;

    Query(FirebaseDatabase db, String path, String endAt, int limit) {
        this.db = db;
        this.path = path;
        this.endAt = endAt;
        this.limit = limit;
    }

    // Children are always taken in key order here.
    public Query orderByKey() {
        return new Query(db, path, endAt, limit);
    }

    public Query limitToLast(int limit) {
        // Firebase throws for a limit of zero or less, but here such a limit keeps every child.
        return new Query(db, path, endAt, limit);
    }

    public Query endAt(String key) {
        return new Query(db, path, key, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    DataSnapshot snapshot() {
        JsonElement value = db.read(path);
        if (value != null && value.isJsonObject() && (endAt != null || limit > 0)) {
            JsonObject all = value.getAsJsonObject();
            List<String> keys = new ArrayList<>();
            for (String key : DataSnapshot.sortedKeys(all)) {
                if (endAt == null || DataSnapshot.compareKeys(key, endAt) <= 0) {
                    keys.add(key);
                }
            }
            JsonObject kept = new JsonObject();
            for (String key : keys.subList(limit > 0 ? Math.max(0, keys.size() - limit) : 0, keys.size())) {
                kept.add(key, all.get(key));
            }
            value = kept.size() == 0 ? null : kept;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1), value);
    }
}
