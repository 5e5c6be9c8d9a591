/*
 * Holds stored documents by key and serves them either one at a time or in ordered pages for a
 * backfill.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The documents stored on the device. */
public final class LocalDocumentSource {
    public final HashMap<DocumentPathKey, DocumentRecord> documents = new HashMap<>();

    /** The collection's documents after the offset, in offset order, at most {@code count}. */
    public Map<DocumentPathKey, DocumentRecord> getDocuments(String collection, BackfillOffset offset, int count) {
        // A LinkedHashMap keeps the sorted order for the caller.
        LinkedHashMap<DocumentPathKey, DocumentRecord> found = new LinkedHashMap<>();
        // Keeps only documents of the collection that lie strictly after the offset, sorts them by
        // version then key, and takes the first count. With an offset at version 3 and key c/b, a
        // document at version 3 with key c/a is skipped, but one at version 4 with key c/a is
        // kept.
        documents.values().stream()
                .filter(document -> document.key.collection.equals(collection)
                        && BackfillOffset.fromDocument(document).compareWith(offset) > 0)
                .sorted((a, b) -> BackfillOffset.fromDocument(a).compareWith(BackfillOffset.fromDocument(b)))
                .limit(count)
                .forEach(document -> found.put(document.key, document));
        return found;
    }

    public DocumentRecord getDocument(DocumentPathKey key) {
        // An unknown key yields an invalid record, never null.
        return documents.getOrDefault(key, DocumentRecord.invalid(key));
    }
}
