/*
 * Pairs an untyped core query object with the FirebaseFirestore instance it belongs to.
 */
package unnamed;

import com.google.firebase.firestore.FirebaseFirestore;

/** A query of a database. */
public final class FirestoreRef {
    public final Object coreQuery;
    public final FirebaseFirestore firestore;

    public FirestoreRef(Object coreQuery, FirebaseFirestore firestore) {
        this.coreQuery = coreQuery;
        this.firestore = firestore;
    }
}
