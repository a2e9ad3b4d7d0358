// Stand-in for Cloud Firestore queries (not served here): orderBy, startAfter and limit over an in-memory collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    /**
     * Only DESCENDING, while Firestore's Direction also has ASCENDING.
     */
    public enum Direction {
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private String orderField;
    private Direction direction;
    private DocumentSnapshot after;
    private long limit;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.orderField = orderField;
        query.direction = direction;
        query.after = after;
        query.limit = limit;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // Zero or a negative limit means no limit here, where Firestore rejects a limit that is
        // not positive.
        query.limit = limit;
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.after = snapshot;
        return query;
    }

    public Task<QuerySnapshot> get() {
        Exception refusal = firestore.refusal(path);
        if (refusal != null) {
            return Tasks.forException(refusal);
        }
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : firestore.documents(path).entrySet()) {
            // Ordering by a field leaves out the documents without it.
            if (orderField == null || entry.getValue().has(orderField)) {
                found.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        Comparator<DocumentSnapshot> order = new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                int result = orderField == null ? 0 : compareValues(a.data.getAsJsonPrimitive(orderField), b.data.getAsJsonPrimitive(orderField));
                result = result != 0 ? result : a.id.compareTo(b.id);
                return direction == Direction.DESCENDING ? -result : result;
            }
        };
        Collections.sort(found, order);
        List<QueryDocumentSnapshot> page = new ArrayList<>();
        for (QueryDocumentSnapshot document : found) {
            if ((after == null || order.compare(document, after) > 0) && (limit <= 0 || page.size() < limit)) {
                page.add(document);
            }
        }
        return Tasks.forResult(new QuerySnapshot(page));
    }

    private static int compareValues(JsonPrimitive a, JsonPrimitive b) {
        if (a.isNumber() && b.isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        // A number against a string compares as two strings here, while Firestore puts every
        // number before every string.
        return a.getAsString().compareTo(b.getAsString());
    }
}
