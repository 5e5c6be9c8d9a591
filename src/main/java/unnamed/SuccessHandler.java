/*
 * Callback for a successful task's value; SignInTest registers one under kind 6.
 */
package unnamed;

/** Receives a successful task's value. Handed in by the caller. */
public interface SuccessHandler {
    void invoke(Object value);
}
