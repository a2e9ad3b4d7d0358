// Stand-in for a Firebase Realtime Database location (not served here): reads and writes the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public Task<Void> setValue(Object value) {
        if (db.isDenied(path)) {
            return Tasks.forException(new DatabaseError().toException());
        }
        db.write(path, value == null ? null : FirebaseDatabase.GSON.toJsonTree(value));
        // Firebase completes this task once the server accepts the write, but here it is already
        // complete.
        return Tasks.forResult(null);
    }
}
