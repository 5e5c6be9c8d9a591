/*
 * Immutable outcome of one lookup: the database, the requested key, the document or null, whether
 * it came from the cache, and whether it has pending writes.
 */
package unnamed;

import com.google.firebase.firestore.FirebaseFirestore;

/** The outcome of a document lookup; {@code document} is null when it is missing. */
public final class LookupSnapshot {
    public final FirebaseFirestore firestore;
    public final DocumentPathKey key;
    public final DocumentRecord document;
    public final boolean fromCache;
    public final boolean hasPendingWrites;

    public LookupSnapshot(FirebaseFirestore firestore, DocumentPathKey key, DocumentRecord document, boolean fromCache, boolean hasPendingWrites) {
        this.firestore = firestore;
        this.key = key;
        this.document = document;
        this.fromCache = fromCache;
        this.hasPendingWrites = hasPendingWrites;
    }
}
