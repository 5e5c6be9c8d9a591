/*
 * Any text that Long.parseLong rejects gives null instead of an exception, such as "12a", null or
 * a value that overflows a long.
 */
package unnamed;

/** Parses a long, or gives null when the text is not one. */
public final class LongParser {
    public static Long parse(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException notLong) {
            return null;
        }
    }
}
