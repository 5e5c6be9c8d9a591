/*
 * Holds only the database that a single-document lookup runs against.
 */
package unnamed;

import com.google.firebase.firestore.FirebaseFirestore;

/** A single-document lookup. */
public final class DocumentLookupRequest {
    public final FirebaseFirestore firestore;

    public DocumentLookupRequest(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }
}
