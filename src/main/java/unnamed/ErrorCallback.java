/*
 * Single-method sink, and the outcome arrives untyped, as Object.
 */
package unnamed;

/** Receives the outcome of a failed authorization call. Handed in by the caller. */
public interface ErrorCallback {
    void invoke(Object value);
}
