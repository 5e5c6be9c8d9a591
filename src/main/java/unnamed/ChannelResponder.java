/*
 * Single-method callback that takes true when the key event was handled.
 */
package unnamed;

/** Answers whether a key event was handled. */
public interface ChannelResponder {
    void respond(boolean handled);
}
