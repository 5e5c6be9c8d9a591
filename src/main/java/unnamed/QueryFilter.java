/*
 * Maps each document path to its list of filter entries.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The entries that a filter holds for each document path. */
public final class QueryFilter extends HashMap<String, List> {
    public List lookup(String path) {
        // An unknown path gives the shared immutable empty list, so callers can iterate it without
        // a null check but must not add to it.
        return getOrDefault(path, Collections.emptyList());
    }
}
