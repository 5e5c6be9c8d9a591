/*
 * Single-method sink, and each success call pushes one event to the engine.
 */
package unnamed;

/** The engine's sink of a status stream. */
public interface Channel {
    void success(Object event);
}
