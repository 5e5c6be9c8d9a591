/*
 * Iterates a map of documents by key in the map's own order, so a LinkedHashMap keeps its sorted
 * order. The map is held, not copied, so later changes to it show through.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

/** Documents by key. */
public final class DocumentBatch implements Iterable<Map.Entry<DocumentPathKey, DocumentRecord>> {
    private final Map<DocumentPathKey, DocumentRecord> documents;

    public DocumentBatch(Map<DocumentPathKey, DocumentRecord> documents) {
        this.documents = documents;
    }

    @Override
    public Iterator<Map.Entry<DocumentPathKey, DocumentRecord>> iterator() {
        return documents.entrySet().iterator();
    }

    public int size() {
        return documents.size();
    }
}
