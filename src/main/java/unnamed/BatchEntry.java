/*
 * Pairs a document write with its batch id, which RemoteDocumentFetcher uses to filter and order
 * writes.
 */
package unnamed;

/** A pending write and the batch it belongs to. */
public final class BatchEntry {
    public final DocumentBase document;
    public final int batchId;

    public BatchEntry(DocumentBase document, int batchId) {
        this.document = document;
        this.batchId = batchId;
    }
}
