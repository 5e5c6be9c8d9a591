/*
 * Process-wide static maps keyed by string id. Entries stay until some caller removes them,
 * because this class never clears them.
 */
package unnamed;

import java.util.HashMap;

/** Auth results, sign-in resolvers and factor assertions, each by id. */
public final class ResolverRegistry implements AuthPluginHost {
    public static final HashMap<String, AuthResultHolder> authResults = new HashMap<>();
    public static final HashMap<String, ResolverInfo> resolvers = new HashMap<>();
    public static final HashMap<String, FactorAssertion> assertions = new HashMap<>();
}
