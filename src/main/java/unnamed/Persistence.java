/*
 * Groups the index store with the document sources, the two parts a backfill session reaches
 * through.
 */
package unnamed;

/** The local store: its indexes and its documents. */
public final class Persistence {
    public final IndexStore indexStore;
    public final BackfillDependencies localDocuments;

    public Persistence(IndexStore indexStore, BackfillDependencies localDocuments) {
        this.indexStore = indexStore;
        this.localDocuments = localDocuments;
    }
}
