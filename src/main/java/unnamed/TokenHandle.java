/*
 * Wraps the id under which ResolverRegistry.authResults keeps an auth result.
 */
package unnamed;

/** The id under which a stored auth result can be found again. */
public final class TokenHandle {
    public final String id;

    public TokenHandle(String id) {
        this.id = id;
    }
}
