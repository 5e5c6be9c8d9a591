/*
 * Single-method callback, and the reply arrives untyped, as Object.
 */
package unnamed;

/** Takes the engine's reply to a key event. */
public interface KeyEventHandler {
    void onKeyEventHandled(Object reply);
}
