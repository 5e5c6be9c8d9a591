/*
 * Single-method sink that receives the value untyped, as Object.
 */
package unnamed;

/** Receives a successful task's value. Handed in by the caller. */
public interface Callback {
    void invoke(Object value);
}
