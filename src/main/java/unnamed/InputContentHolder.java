package unnamed;

/** Holds the content that a keyboard commits. */
public final class InputContentHolder {
    public final Object source;

    public InputContentHolder(Object source) {
        this.source = source;
    }
}
