/*
 * Immutable copy of a session handed to the caller; its constructor takes key last, unlike
 * SessionData, so arguments must be passed in this order.
 */
package unnamed;

/** The caller's copy of a session. */
public final class SessionInfo {
    public final int interval;
    public final int length;
    public final long deadline;
    public final String label;
    public final String key;

    public SessionInfo(int interval, int length, long deadline, String label, String key) {
        this.interval = interval;
        this.length = length;
        this.deadline = deadline;
        this.label = label;
        this.key = key;
    }
}
