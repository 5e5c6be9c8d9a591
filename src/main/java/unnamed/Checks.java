/*
 * Static guards that throw at once: NullPointerException for null, and IllegalArgumentException
 * for a null or empty string.
 */
package unnamed;

/** Argument checks. */
public final class Checks {
    public static void checkNotNull(Object value) {
        if (value == null) throw new NullPointerException("null reference");
    }

    public static void checkNotEmpty(String value) {
        // Only length zero fails, so a string of spaces passes.
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
    }
}
