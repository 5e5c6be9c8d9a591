/*
 * Orders backfill progress by version first, then path, then batch id.
 */
package unnamed;

/** How far a collection is backfilled: by read version, then document key, then batch id. */
public final class BackfillOffset {
    /**
     * INITIAL has the lowest version NONE, an empty path and batch -1, so any document with a
     * higher version, or the same version and a non-empty path, compares after it.
     */
    public static final BackfillOffset INITIAL = new BackfillOffset(ReadVersion.NONE, new DocumentPathKey(""), -1);
    public final ReadVersion readVersion;
    public final DocumentPathKey documentKey;
    public final int batchId;

    public BackfillOffset(ReadVersion readVersion, DocumentPathKey documentKey, int batchId) {
        this.readVersion = readVersion;
        this.documentKey = documentKey;
        this.batchId = batchId;
    }

    public static BackfillOffset fromDocument(DocumentRecord document) {
        // A document's offset gets batch -1, so it sorts before any offset with the same version
        // and key and a batch id above -1.
        return new BackfillOffset(document.version, document.key, -1);
    }

    /**
     * Compares field by field. For example, two offsets at version 5 fall through to their paths,
     * so "c/a" sorts before "c/b", and only an equal version and path reach the batch id.
     */
    public int compareWith(BackfillOffset other) {
        int result = readVersion.compareTo(other.readVersion);
        if (result == 0) result = documentKey.compareTo(other.documentKey);
        return result != 0 ? result : Integer.compare(batchId, other.batchId);
    }
}
