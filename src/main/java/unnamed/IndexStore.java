/*
 * Tracks indexed collections in a queue of backfill offsets and keeps the index entries built from
 * backfilled documents. nextCollection picks the head of the queue, and setOffset records progress
 * and moves that collection to the back, so collections take turns.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Indexed collections with their backfill offsets, least recently backfilled first, and the index entries. */
public final class IndexStore {
    /**
     * Insertion order forms the queue, with the least recently backfilled collection at its head.
     */
    private final LinkedHashMap<String, BackfillOffset> offsets = new LinkedHashMap<>();
    public final HashMap<DocumentPathKey, DocumentRecord> entries = new HashMap<>();

    public IndexStore(String... collections) {
        for (String collection : collections) {
            offsets.put(collection, BackfillOffset.INITIAL);
        }
    }

    public String nextCollection() {
        return offsets.isEmpty() ? null : offsets.keySet().iterator().next();
    }

    public BackfillOffset getOffset(String collection) {
        return offsets.get(collection);
    }

    public void setOffset(String collection, BackfillOffset offset) {
        // Removing before putting moves the collection to the end, because a plain put on an
        // existing key keeps its old place. For example, [a,b] after setOffset(a) becomes [b,a].
        offsets.remove(collection);
        offsets.put(collection, offset);
    }

    public void updateEntries(DocumentBatch batch) {
        for (Map.Entry<DocumentPathKey, DocumentRecord> entry : batch) {
            // Found documents are added or replaced, and missing or invalid ones are removed from
            // the index.
            if (entry.getValue().isFound()) {
                entries.put(entry.getKey(), entry.getValue());
            } else {
                entries.remove(entry.getKey());
            }
        }
    }
}
