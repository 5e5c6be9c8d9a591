/*
 * Adds to the base request the second-factor proof, the pending token from the first step and the
 * tenant id, all fixed at construction.
 */
package unnamed;

/** Finishes a sign-in with a second factor. */
public final class MultiFactorRequest extends NeedConfirmationRequest {
    public final FactorAssertion assertion;
    public final String pendingToken;
    public final String tenantId;

    public MultiFactorRequest(FactorAssertion assertion, String pendingToken, String tenantId) {
        this.assertion = assertion;
        this.pendingToken = pendingToken;
        this.tenantId = tenantId;
    }
}
