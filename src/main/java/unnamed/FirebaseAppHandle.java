/*
 * Interns handles by name, so forName returns the same object for equal names and creates it on
 * first use. The method is synchronized, so two threads asking for a new name receive one handle.
 */
package unnamed;

import java.util.HashMap;

/** A named app of the sign-in SDK, one handle per name. */
public final class FirebaseAppHandle {
    private static final HashMap<String, FirebaseAppHandle> apps = new HashMap<>();
    public final String name;

    private FirebaseAppHandle(String name) {
        this.name = name;
    }

    public static synchronized FirebaseAppHandle forName(String name) {
        return apps.computeIfAbsent(name, FirebaseAppHandle::new);
    }
}
