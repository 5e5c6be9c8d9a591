/*
 * Tells the three read states apart using only data and version.
 */
package unnamed;

import java.util.Map;

/** A document as read: found with its data, known to be missing, or invalid (neither). */
public final class DocumentRecord {
    public final DocumentPathKey key;
    public final ReadVersion version;
    public final Map data;

    public DocumentRecord(DocumentPathKey key, ReadVersion version, Map data) {
        this.key = key;
        this.version = version;
        this.data = data;
    }

    public static DocumentRecord invalid(DocumentPathKey key) {
        // An invalid record has null data and version NONE, so it is neither found nor missing.
        return new DocumentRecord(key, ReadVersion.NONE, null);
    }

    public boolean isFound() {
        return data != null;
    }

    public boolean isMissing() {
        // A missing record needs null data and a version above NONE, such as version 7. Null data
        // at version NONE means invalid instead.
        return data == null && version.compareTo(ReadVersion.NONE) > 0;
    }
}
