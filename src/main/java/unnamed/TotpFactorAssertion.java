/*
 * FactorAssertion carrying a one-time password; SignInTest stores these in
 * ResolverRegistry.assertions.
 */
package unnamed;

/** A second factor proved by a one-time password. */
public final class TotpFactorAssertion extends FactorAssertion {
    public final String code;

    public TotpFactorAssertion(String code) {
        this.code = code;
    }
}
