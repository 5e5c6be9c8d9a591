/*
 * Single-method sink for a sign-in outcome, passed untyped as Object.
 */
package unnamed;

/** Receives the boxed Result of a sign-in call. Handed in by the caller. */
public interface ResultSink {
    void invoke(Object value);
}
