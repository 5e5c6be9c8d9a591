/*
 * Immutable record of the app name, the first step's result and the factor session that a
 * second-factor sign-in resumes from.
 */
package unnamed;

/** What a second-factor sign-in resumes from. */
public final class ResolverInfo {
    public final String appName;
    public final AuthResultHolder authResult;
    public final FactorSession session;

    public ResolverInfo(String appName, AuthResultHolder authResult, FactorSession session) {
        this.appName = appName;
        this.authResult = authResult;
        this.session = session;
    }
}
