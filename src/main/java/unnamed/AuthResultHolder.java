/*
 * Immutable holder of the pending token that the second-factor step sends back.
 */
package unnamed;

/** The result of a first sign-in step, holding the pending token for the second factor. */
public final class AuthResultHolder {
    public final String pendingToken;

    public AuthResultHolder(String pendingToken) {
        this.pendingToken = pendingToken;
    }
}
