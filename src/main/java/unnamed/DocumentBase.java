/*
 * Base write that holds the target key and the new data, and NoDocumentEntry narrows it to a field
 * write.
 */
package unnamed;

import java.util.Map;

/** A write of a whole document; null data deletes it. */
public class DocumentBase {
    public final DocumentPathKey key;
    public final Map data;

    public DocumentBase(DocumentPathKey key, Map data) {
        this.key = key;
        this.data = data;
    }
}
