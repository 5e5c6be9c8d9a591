/*
 * Bundles the two sessions that one backfill run reads through, one for the index store and one
 * for documents, with the cap on documents for that run.
 */
package unnamed;

/** One index backfill run: at most {@code maxDocuments} documents. */
public final class BackfillJob {
    public final BackfillSession indexSession;
    public final BackfillSession documentSession;
    public final int maxDocuments;

    public BackfillJob(BackfillSession indexSession, BackfillSession documentSession, int maxDocuments) {
        this.indexSession = indexSession;
        this.documentSession = documentSession;
        this.maxDocuments = maxDocuments;
    }
}
