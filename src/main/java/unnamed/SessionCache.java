/*
 * One process-wide static map from key to SessionData.
 */
package unnamed;

import java.util.HashMap;

/** Sessions by key, for later calls. */
public final class SessionCache {
    public static final HashMap<String, SessionData> entries = new HashMap<>();
}
