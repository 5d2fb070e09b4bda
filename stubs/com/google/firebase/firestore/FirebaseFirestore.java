/*
 * Stand-in for Cloud Firestore, a document store whose server can't be had here: a small working
 * replacement that keeps one collection of documents for the life of the process.
 */
package com.google.firebase.firestore;

public final class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final CollectionReference collection = new CollectionReference();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /** The collection of documents. */
    public CollectionReference a() {
        return collection;
    }
}
