/*
 * Reports by throwing IllegalArgumentException with the message, so a caller never continues past
 * it.
 */
package unnamed;

/** Reports an assertion of an unknown type. */
public final class AssertionLogger {
    public static void reportInvalid(String message) {
        throw new IllegalArgumentException(message);
    }
}
