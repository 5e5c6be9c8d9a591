/*
 * Throws AssertionError, which is an Error, so a catch of Exception does not stop it.
 */
package unnamed;

/** Fails on a state that should not happen. */
public final class AssertionUtil {
    public static void fail(String message) {
        throw new AssertionError(message);
    }
}
