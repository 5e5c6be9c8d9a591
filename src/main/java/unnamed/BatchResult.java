/*
 * Result of one backfill step: the fetched documents as a DocumentBatch and the highest batch id
 * reached. It is built only through of, which wraps the given map without copying it.
 */
package unnamed;

import java.util.Map;

/** The documents of a backfill step and the highest batch id it fetched. */
public final class BatchResult {
    public final int batchId;
    public final DocumentBatch documents;

    private BatchResult(int batchId, DocumentBatch documents) {
        this.batchId = batchId;
        this.documents = documents;
    }

    public static BatchResult of(int batchId, Map<DocumentPathKey, DocumentRecord> documents) {
        return new BatchResult(batchId, new DocumentBatch(documents));
    }
}
