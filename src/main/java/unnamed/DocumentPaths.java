/*
 * Reads a document's path string off its key.
 */
package unnamed;

/** Paths of documents. */
public final class DocumentPaths {
    public static String pathOf(DocumentRecord document) {
        return document.key.path;
    }
}
