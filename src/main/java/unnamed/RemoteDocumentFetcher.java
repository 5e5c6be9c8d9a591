/*
 * Holds at most one unacknowledged write per document key and serves them in batch-ordered pages
 * per collection.
 */
package unnamed;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/** The pending writes not yet acknowledged, one per document. */
public final class RemoteDocumentFetcher {
    public final HashMap<DocumentPathKey, BatchEntry> writes = new HashMap<>();

    /** The collection's writes with a batch after {@code batchId}, in batch order, at most {@code count}. */
    public Map<DocumentPathKey, BatchEntry> fetch(int batchId, int count, String collection) {
        // The result is a HashMap, so the batch order used to choose entries is not kept in it.
        HashMap<DocumentPathKey, BatchEntry> found = new HashMap<>();
        // Takes only batches strictly after batchId. With batchId 4, writes at batches 3, 5 and 6,
        // and count 1, only the write at batch 5 is kept.
        writes.values().stream()
                .filter(entry -> entry.batchId > batchId && entry.document.key.collection.equals(collection))
                .sorted(Comparator.comparingInt(entry -> entry.batchId))
                .limit(count)
                .forEach(entry -> found.put(entry.document.key, entry));
        return found;
    }
}
