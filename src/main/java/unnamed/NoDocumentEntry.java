/*
 * Marks a field write, which BackfillDependencies merges onto found documents only.
 */
package unnamed;

import java.util.Map;

/** A write of some fields onto the stored document. */
public final class NoDocumentEntry extends DocumentBase {
    public NoDocumentEntry(DocumentPathKey key, Map data) {
        super(key, data);
    }
}
