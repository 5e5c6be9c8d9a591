/*
 * Bundles a query's result with the query that produced it and its database, so a receiver can
 * read all three from one object.
 */
package unnamed;

import com.google.firebase.firestore.FirebaseFirestore;

/** A query's result, with the query and database it came from. */
public final class QueryResultSnapshot {
    public final FirestoreRef query;
    public final QueryResult result;
    public final FirebaseFirestore firestore;

    public QueryResultSnapshot(FirestoreRef query, QueryResult result, FirebaseFirestore firestore) {
        this.query = query;
        this.result = result;
        this.firestore = firestore;
    }
}
