/*
 * Unchecked exception that carries a string code for the caller next to its message.
 */
package unnamed;

/** A task failure mapped to a code for the caller. */
public final class MappedException extends RuntimeException {
    public final String code;

    public MappedException(String code, String message) {
        super(message);
        this.code = code;
    }
}
