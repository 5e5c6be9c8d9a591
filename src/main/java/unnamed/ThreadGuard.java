/*
 * Throws IllegalStateException unless the calling thread's Looper is the main one; a thread with
 * no Looper also fails.
 */
package unnamed;

import android.os.Looper;

/** Refuses calls made off the main thread. */
public final class ThreadGuard {
    public static void check() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Must be called on the main thread");
    }
}
