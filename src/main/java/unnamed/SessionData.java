/*
 * Immutable holder for a second-factor session's key, interval, length, deadline and label;
 * SignInTest shows kind-5 completions caching it under its key and copying it into a SessionInfo.
 */
package unnamed;

/** A second-factor session that a task returns. */
public final class SessionData {
    public final String key;
    public final int interval;
    public final int length;
    public final long deadline;
    public final String label;

    public SessionData(String key, int interval, int length, long deadline, String label) {
        this.key = key;
        this.interval = interval;
        this.length = length;
        this.deadline = deadline;
        this.label = label;
    }
}
