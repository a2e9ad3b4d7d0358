// Stand-in for Cloud Firestore (not served here): in-memory collections of documents for the whole app.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    // Dates are kept as epoch milliseconds, so they come back exactly and sort as numbers.
    static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(value.getTime());
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            return new Date(in.nextLong());
        }
    }.nullSafe()).create();
    private static FirebaseFirestore instance;

    // Collection path -> document id -> document data.
    private final Map<String, Map<String, JsonObject>> collections = new HashMap<>();
    private final List<String> denied = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * For tests and tries only (the real SDK has no such member): the rules refuse reads and writes in
     * the collection from now on, as they would a user without the right.
     */
    public void deny(String collectionPath) {
        denied.add(collectionPath);
    }

    // The refusal that a read or write in the collection meets, or null.
    Exception refusal(String collectionPath) {
        // A plain Exception, where the SDK fails with a FirebaseFirestoreException whose code is
        // PERMISSION_DENIED.
        return denied.contains(collectionPath) ? new Exception("PERMISSION_DENIED: Missing or insufficient permissions.") : null;
    }

    Map<String, JsonObject> documents(String collectionPath) {
        Map<String, JsonObject> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collectionPath, documents);
        }
        return documents;
    }
}
