/*
 * Builds the views that a backfill indexes by combining stored documents with pending writes.
 * applyOverlays copies pending writes from the fetcher into a caller's map without replacing
 * entries already there. computeViews then lays each write over its document and returns one view
 * per document.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** The stored documents and pending writes that a backfill reads, and the views made of them. */
public final class BackfillDependencies {
    public final LocalDocumentSource localSource;
    public final RemoteDocumentFetcher remoteFetcher;

    public BackfillDependencies(LocalDocumentSource localSource, RemoteDocumentFetcher remoteFetcher) {
        this.localSource = localSource;
        this.remoteFetcher = remoteFetcher;
    }

    /** Adds the pending writes of {@code keys} that {@code writes} does not hold yet. */
    public void applyOverlays(Map writes, Set keys) {
        for (Object key : keys) {
            BatchEntry write = remoteFetcher.writes.get(key);
            // putIfAbsent keeps whatever the map already holds for the key, and a key with no
            // pending write adds nothing.
            if (write != null) writes.putIfAbsent(key, write);
        }
    }

    /** The documents with their pending writes applied. */
    public Map<DocumentPathKey, DocumentRecord> computeViews(Map<DocumentPathKey, DocumentRecord> documents, Map<DocumentPathKey, BatchEntry> writes, Set changed) {
        HashMap<DocumentPathKey, DocumentRecord> views = new HashMap<>();
        for (DocumentRecord document : documents.values()) {
            BatchEntry write = writes.get(document.key);
            // A whole-document write replaces the stored data even when the document is missing or
            // invalid. If the write's data is null, isFound reports the resulting view as not
            // found.
            if (write != null && !(write.document instanceof NoDocumentEntry)) {
                document = new DocumentRecord(document.key, document.version, write.document.data);
            } else if (write != null && document.isFound()) {
                // The merge works on a copy, so the stored document's map is left unchanged.
                HashMap data = new HashMap(document.data);
                data.putAll(write.document.data);
                document = new DocumentRecord(document.key, document.version, data);
            }
            views.put(document.key, document);
        }
        return views;
    }
}
