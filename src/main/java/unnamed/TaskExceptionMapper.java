/*
 * Passes a MappedException through unchanged; any other exception becomes code "unknown" with its
 * message, e.g. "offline" in SignInTest.
 */
package unnamed;

/** Maps a task's exception to a MappedException. */
public final class TaskExceptionMapper {
    public static MappedException map(Exception exception) {
        if (exception instanceof MappedException) {
            return (MappedException) exception;
        }
        return new MappedException("unknown", exception.getMessage());
    }
}
