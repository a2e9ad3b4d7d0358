// Stand-in for a Cloud Firestore document snapshot (not served here): one stored document's data.
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

public class DocumentSnapshot {
    final String id;
    final JsonObject data;

    DocumentSnapshot(String id, JsonObject data) {
        this.id = id;
        this.data = data;
    }

    public <T> T toObject(Class<T> valueType) {
        return FirebaseFirestore.GSON.fromJson(data, valueType);
    }
}
