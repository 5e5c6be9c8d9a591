/*
 * Wraps one InputContentSource so it can be handed on as a single object.
 */
package unnamed;

/** Holds the content that a keyboard commits. */
public final class InputContentHolder {
    public final InputContentSource source;

    public InputContentHolder(InputContentSource source) {
        this.source = source;
    }
}
