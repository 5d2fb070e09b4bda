/* Stand-in for Cloud Firestore (see FirebaseFirestore): one document of the collection. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    /** Stores the fields as the whole document. */
    public Task<Void> a(Map<String, Object> fields) {
        // Kept only in memory for this process, unlike Firestore, which stores it on its server.
        synchronized (documents) {
            documents.put(id, new HashMap<>(fields));
        }
        return Task.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> fields;
        synchronized (documents) {
            fields = documents.get(id);
        }
        return Task.forResult(new DocumentSnapshot(fields == null ? null : new HashMap<>(fields)));
    }
}
