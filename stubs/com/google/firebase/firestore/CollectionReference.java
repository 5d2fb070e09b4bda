/* Stand-in for Cloud Firestore (see FirebaseFirestore): a collection of documents by id. */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public final class CollectionReference {
    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    CollectionReference() {
    }

    /** The document with the given id, whether it exists or not. */
    public DocumentReference a(String id) {
        return new DocumentReference(documents, id);
    }
}
