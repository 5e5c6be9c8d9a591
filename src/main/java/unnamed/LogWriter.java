/*
 * Formats the message with String.format and writes it through Log.d under the given tag.
 */
package unnamed;

import android.util.Log;

/** Writes a formatted debug line to the log. */
public final class LogWriter {
    public static void log(int level, String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
