/*
 * Immutable pair of a user's uid and tenant id, neither checked here.
 */
package unnamed;

/** A signed-in user. */
public final class AuthUserData {
    public final String uid;
    public final String tenantId;

    public AuthUserData(String uid, String tenantId) {
        this.uid = uid;
        this.tenantId = tenantId;
    }
}
