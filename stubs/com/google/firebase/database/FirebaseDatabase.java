// Stand-in for Firebase Realtime Database (not served here): one in-memory tree of values for the whole app.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    private final List<Listen> listens = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    private JsonElement root;
    private long lastPushId;

    public static FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * For tests and tries only (the real SDK has no such member): the database's rules refuse reads and
     * writes at the path and below it from now on, as they would a user without the right.
     */
    public void deny(String path) {
        denied.add(path);
    }

    boolean isDenied(String path) {
        for (String refused : denied) {
            if (path.equals(refused) || path.startsWith(refused + "/")) {
                return true;
            }
        }
        return false;
    }

    // Fixed width, so a later key always sorts after an earlier one.
    String pushKey() {
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        // Firebase push IDs are 20 characters built from the time and random characters. These are
        // a dash and 19 digits, too long to match the integer-key pattern, so they sort as
        // strings.
        return String.format(Locale.US, "-%019d", lastPushId);
    }

    JsonElement read(String path) {
        JsonElement node = root;
        for (String part : parts(path)) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(part) : null;
        }
        return node == null ? null : node.deepCopy();
    }

    void write(String path, JsonElement value) {
        root = put(root, parts(path), 0, prune(value));
        for (Listen listen : new ArrayList<>(listens)) {
            DataSnapshot snapshot = listen.query.snapshot();
            if (snapshot.value == null ? listen.last != null : !snapshot.value.equals(listen.last)) {
                deliver(listen, snapshot, false);
            }
        }
    }

    void listen(Query query, final ValueEventListener listener, boolean once) {
        if (isDenied(query.path)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(new DatabaseError());
                }
            });
            return;
        }
        Listen listen = new Listen(query, listener);
        if (!once) {
            listens.add(listen);
        }
        deliver(listen, query.snapshot(), once);
    }

    void unlisten(Query query, ValueEventListener listener) {
        for (Iterator<Listen> it = listens.iterator(); it.hasNext(); ) {
            Listen listen = it.next();
            if (listen.listener == listener && listen.query.path.equals(query.path)) {
                it.remove();
            }
        }
    }

    private void deliver(final Listen listen, final DataSnapshot snapshot, final boolean once) {
        listen.last = snapshot.value;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (once || listens.contains(listen)) {
                    listen.listener.onDataChange(snapshot);
                }
            }
        });
    }

    private static String[] parts(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static JsonElement put(JsonElement node, String[] parts, int i, JsonElement value) {
        if (i == parts.length) {
            return value;
        }
        JsonObject object = node != null && node.isJsonObject() ? node.getAsJsonObject() : new JsonObject();
        JsonElement child = put(object.get(parts[i]), parts, i + 1, value);
        if (child == null) {
            object.remove(parts[i]);
        } else {
            object.add(parts[i], child);
        }
        return object.size() == 0 ? null : object;
    }

    // Nulls and empty maps are not stored, as in the real database.
    private static JsonElement prune(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // A list stays a JSON array here, so paths into it read nothing. Firebase stores a list as
        // an object whose children are keyed 0, 1, 2 and so on.
        if (!value.isJsonObject()) {
            return value;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
            JsonElement child = prune(entry.getValue());
            if (child != null) {
                out.add(entry.getKey(), child);
            }
        }
        return out.size() == 0 ? null : out;
    }

    private static class Listen {
        final Query query;
        final ValueEventListener listener;
        JsonElement last;

        Listen(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
