/*
 * Unchecked exception that names its failure by a string code next to the message.
 */
package unnamed;

/** A failed platform call, named by its code. */
public final class PlatformException extends RuntimeException {
    public final String code;

    public PlatformException(String code, String message) {
        super(message);
        this.code = code;
    }
}
