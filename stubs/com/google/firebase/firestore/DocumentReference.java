// Stand-in for a Cloud Firestore document (not served here): writes it to the in-memory collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, this.collectionPath + "/" + id + "/" + collectionPath);
    }

    public Task<Void> set(Object data) {
        Exception refusal = firestore.refusal(collectionPath);
        if (refusal != null) {
            return Tasks.forException(refusal);
        }
        JsonObject json = FirebaseFirestore.GSON.toJsonTree(data).getAsJsonObject();
        // The device clock stands in for Firestore's server clock.
        long now = System.currentTimeMillis();
        // A @ServerTimestamp field left null (so left out by Gson) gets the time of the write.
        for (Class<?> type = data.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(ServerTimestamp.class) && !json.has(field.getName())) {
                    json.addProperty(field.getName(), now);
                }
            }
        }
        firestore.documents(collectionPath).put(id, json);
        return Tasks.forResult(null);
    }
}
