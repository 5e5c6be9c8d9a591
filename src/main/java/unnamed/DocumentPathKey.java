/*
 * Identifies a document by its path string and derives its collection once at construction.
 */
package unnamed;

/** A document's path, and its collection: the path up to the last '/'. */
public final class DocumentPathKey implements Comparable<DocumentPathKey> {
    public final String path;
    public final String collection;

    public DocumentPathKey(String path) {
        this.path = path;
        // For example, "users/alice" gives collection "users". A path with no '/' gives "",
        // because lastIndexOf returns -1 and max lifts it to 0.
        this.collection = path.substring(0, Math.max(0, path.lastIndexOf('/')));
    }

    @Override
    public boolean equals(Object other) {
        // Equality, hashing and ordering use only the path, since collection is derived from it.
        return other instanceof DocumentPathKey && path.equals(((DocumentPathKey) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int compareTo(DocumentPathKey other) {
        return path.compareTo(other.path);
    }
}
