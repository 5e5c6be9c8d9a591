/*
 * Single callback that takes call arguments and reports its outcome to a ResultSink.
 */
package unnamed;

/** Finishes a sign-in that needs a second factor. */
public interface SignInResolver {
    void resolveSignIn(Object arguments, ResultSink result);
}
