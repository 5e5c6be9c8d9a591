/*
 * Holds the returned documents as an untyped list, kept as given.
 */
package unnamed;

import java.util.List;

/** The documents that a query returned. */
public final class QueryResult {
    public final List documents;

    public QueryResult(List documents) {
        this.documents = documents;
    }
}
