package com.google.firebase.firestore;

/** Stand-in for the database client; only its type is used here. */
public final class FirebaseFirestore {
}
