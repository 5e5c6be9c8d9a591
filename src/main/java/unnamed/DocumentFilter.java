/*
 * Tests one field of a document for equality against a fixed value.
 */
package unnamed;

import java.util.Objects;

/** Matches found documents whose field holds the value. */
public final class DocumentFilter {
    public final String field;
    public final Object value;

    public DocumentFilter(String field, Object value) {
        this.field = field;
        this.value = value;
    }

    public boolean matches(DocumentRecord document) {
        // Missing and invalid documents never match. A found document that lacks the field matches
        // only a null value.
        return document.isFound() && Objects.equals(document.data.get(field), value);
    }
}
