/*
 * Wraps the persistence that a backfill reaches through and holds nothing else.
 */
package unnamed;

/** A session on the local persistence. */
public final class BackfillSession {
    public final Persistence persistence;

    public BackfillSession(Persistence persistence) {
        this.persistence = persistence;
    }
}
